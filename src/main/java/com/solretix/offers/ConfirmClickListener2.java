package com.solretix.offers;

/** Closes the dialog. */
class ConfirmClickListener2 extends DismissClickListener2 {
}
