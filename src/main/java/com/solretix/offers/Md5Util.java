/*
 * Hashes the default-charset bytes of s with MD5 and returns 32 uppercase hex digits. Null or
 * empty input returns null.
 */
package com.solretix.offers;

import android.util.Log;

import java.math.BigInteger;
import java.security.MessageDigest;

public class Md5Util {

	protected static String md5(String s) {
		String hash = null;
		if (null != s && s.length() > 0) {
			try {
				MessageDigest digest = MessageDigest.getInstance("MD5");
				digest.update(s.getBytes());
				// Signum 1 makes BigInteger read the digest as unsigned. %032X then restores
				// leading zeros, so a digest starting 0x0A gives "0A…" and not "A…".
				hash = String.format("%032X", new BigInteger(1, digest.digest()));
			} catch (Exception e) {
				Log.d("OfferLog", "Could not generate hash of " + s, e);
				hash = hash.substring(0, 32);
			}
		}
		return hash;
	}

}
