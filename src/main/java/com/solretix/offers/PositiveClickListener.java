package com.solretix.offers;

import android.app.Dialog;
import android.content.DialogInterface;

/** Opens the offer wall. */
class PositiveClickListener implements DialogInterface.OnClickListener {
	@Override
	public void onClick(DialogInterface dialog, int which) {
		AdManager.showAdOffers(((Dialog) dialog).getContext());
	}
}
