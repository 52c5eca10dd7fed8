package com.solretix.offers;

import android.content.DialogInterface;

/** Closes the dialog. */
class DismissDialogListener implements DialogInterface.OnClickListener {
	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
