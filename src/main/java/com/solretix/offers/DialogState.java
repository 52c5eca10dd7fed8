package com.solretix.offers;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.view.View;

/** The full-screen ad's dialog, its view and its bitmap, closed and freed by the dismiss listeners. */
class DialogState {
	static Dialog dialog;
	static View adView;
	static Bitmap adBitmap;
}
