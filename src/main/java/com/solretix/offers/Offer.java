package com.solretix.offers;

/** One offer of the wall. Offers not yet installed sort before installed ones. */
class Offer implements Comparable<Offer> {
	String adId;
	String name;
	String description;
	String score;
	String iconUrl;
	String downloadUrl;
	String packageName;
	/** NOT_INSTALLED, DOWNLOADED or INSTALLED. */
	String status = "NOT_INSTALLED";

	@Override
	public int compareTo(Offer other) {
		return Boolean.compare("INSTALLED".equals(status), "INSTALLED".equals(other.status));
	}
}
