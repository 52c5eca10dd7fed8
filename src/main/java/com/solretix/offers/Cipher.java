package com.solretix.offers;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * The ad server protocol's cipher: UTF-8 text XORed with the MD5 digest of the key, in BASE64.
 * A reply body is that text's bytes. Null in gives null out.
 */
public class Cipher {

	public static String encrypt(String text, String key) {
		if (text == null || key == null) {
			return null;
		}
		return Base64Codec.encode(xor(utf8(text), key));
	}

	public static String decrypt(String text, String key) {
		if (text == null || key == null) {
			return null;
		}
		try {
			return new String(xor(Base64Codec.decode(text), key), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Decodes a reply body. */
	public static String decodeBytes(byte[] body, String key) {
		if (body == null) {
			return null;
		}
		try {
			return decrypt(new String(body, "UTF-8"), key);
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Decodes one layer of a reply's text. */
	public static String decodeText(String text, String key) {
		return decrypt(text, key);
	}

	private static byte[] xor(byte[] data, String key) {
		byte[] mask;
		try {
			mask = MessageDigest.getInstance("MD5").digest(utf8(key));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
		byte[] out = new byte[data.length];
		for (int i = 0; i < data.length; i++) {
			out[i] = (byte) (data[i] ^ mask[i % mask.length]);
		}
		return out;
	}

	private static byte[] utf8(String text) {
		try {
			return text.getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
