package com.solretix.offers;

/** One value of an ad server reply. */
class ResponseData {
	private final String content;

	ResponseData(String content) {
		this.content = content;
	}

	String getContent() {
		return content;
	}
}
