package com.solretix.android.offers.push;

/** The kinds of ad the SDK reports. */
public enum AdType {
	OFFER(2);

	private final int code;

	AdType(int code) {
		this.code = code;
	}

	public int getCode() {
		return code;
	}
}
