/*
 * Acts on the dialog stored in the static DialogState.dialog field, not on a dialog passed in.
 */
package com.solretix.offers;

import android.view.View;

/**
 * 点击时关闭对话框
 */
final class DialogCloseListener implements View.OnClickListener {
	@Override
	public void onClick(View v) {
		DialogState.dialog.dismiss();
	}
}
