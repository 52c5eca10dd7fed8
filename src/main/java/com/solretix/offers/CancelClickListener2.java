package com.solretix.offers;

/** Closes the dialog. */
class CancelClickListener2 extends DismissClickListener2 {
}
