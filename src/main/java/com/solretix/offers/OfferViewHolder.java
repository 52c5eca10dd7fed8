/*
 * Holds one list row's child views and the position last bound to it, so reused rows skip lookups.
 */
package com.solretix.offers;

import android.widget.ImageView;
import android.widget.TextView;

class OfferViewHolder {
	int position = -1;

	TextView nameText;
	TextView scoreText;
	TextView descriptionText;
	TextView downloadButton;
	TextView installButton;
	TextView freeDownloadText;
	ImageView icon;
}
