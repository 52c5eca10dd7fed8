/*
 * Encodes and decodes Base64 with the standard alphabet. encode packs each three bytes into four
 * characters and pads the tail with "=". decode reads the string in four-character groups through
 * decodeChar into a byte stream and skips whitespace between groups.
 */
package com.solretix.offers;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * 基本的base64编码与解码
 */
public class Base64Codec {

	private static final char[] ALPHABET = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/".toCharArray();

	/**
	 * Maps one character to its 6-bit value. '=' maps to 0 so that padded groups can still be
	 * summed, and any other character outside the alphabet throws a RuntimeException.
	 */
	private static int decodeChar(char c) {
		int ret;
		if ((c >= 'A') && (c <= 'Z')) {
			ret = c - 'A';
		} else if ((c >= 'a') && (c <= 'z')) {
			ret = c - 'a' + 26;
		} else if ((c >= '0') && (c <= '9')) {
			ret = c - '0' + 26 + 26;
		} else {
			switch (c) {
				case '+':
					ret = 62;
					break;
				case '/':
					ret = 63;
					break;
				case '=':
					ret = 0;
					break;
				default:
					throw new RuntimeException("unexpected code: " + c);
			}
		}
		return ret;
	}

	/**
	 * Encodes a byte array into BASE64
	 * 
	 * @param in
	 *        未编码的字节数组
	 * @return BASE64编码后的字符串
	 */
	public static String encode(byte[] in) {
		int iLen = in.length;
		StringBuffer sb = new StringBuffer(in.length * 3 / 2);
		int end = iLen - 3;
		int lineGroups = 0; // 当前已输出的4字符组数
		int ip = 0;
		while (ip <= end) {
			// Masking each byte with 0xFF stops negative bytes from sign-extending. For example,
			// bytes 0x4D 0x61 0x6E give 0x4D616E, which splits into the 6-bit values 19, 22, 5 and
			// 46, written as "TWFu".
			int d = ((in[ip] & 0xFF) << 16) | ((in[ip + 1] & 0xFF) << 8) | (in[ip + 2] & 0xFF);
			sb.append(ALPHABET[(d >> 18) & 0x3F]);
			sb.append(ALPHABET[(d >> 12) & 0x3F]);
			sb.append(ALPHABET[(d >> 6) & 0x3F]);
			sb.append(ALPHABET[d & 0x3F]);
			ip += 3;
			// 每输出15组字符后插入一个空格
			if (lineGroups++ >= 14) {
				sb.append(" ");
				lineGroups = 0;
			}
		}
		// One or two leftover bytes are zero-filled on the right. Two leftovers give three
		// characters plus "=", and one gives two characters plus "==", so "Ma" becomes "TWE=".
		if (ip == iLen - 2) {
			int d = ((in[ip] & 0xFF) << 16) | ((in[ip + 1] & 0xFF) << 8);
			sb.append(ALPHABET[(d >> 18) & 0x3F]);
			sb.append(ALPHABET[(d >> 12) & 0x3F]);
			sb.append(ALPHABET[(d >> 6) & 0x3F]);
			sb.append("=");
		} else if (ip == iLen - 1) {
			int d = (in[ip] & 0xFF) << 16;
			sb.append(ALPHABET[(d >> 18) & 0x3F]);
			sb.append(ALPHABET[(d >> 12) & 0x3F]);
			sb.append("==");
		}
		return sb.toString();
	}

	private static void decodeTo(String in, OutputStream out) throws IOException {
		int iLen = in.length();
		int ip = 0;
		while (ip < iLen) {
			// Any character at or below ' ' between groups is skipped. Each group is then read as
			// four characters, so a final group shorter than four makes charAt throw.
			while (ip < iLen && in.charAt(ip) <= ' ') {
				ip++;
			}
			if (ip == iLen)
				break;
			int i0 = (decodeChar(in.charAt(ip + 0)) << 18) + (decodeChar(in.charAt(ip + 1)) << 12) + (decodeChar(in.charAt(ip + 2)) << 6)
					+ (decodeChar(in.charAt(ip + 3)));
			out.write((i0 >> 16) & 0xFF);
			// "=" in the third place means the group holds one real byte, and "=" in the fourth
			// place means two. Decoding stops at the first padded group.
			if (in.charAt(ip + 2) == '=')
				break;
			out.write((i0 >> 8) & 0xFF);
			if (in.charAt(ip + 3) == '=')
				break;
			out.write(i0 & 0xFF);
			ip += 4;
		}
	}

	/**
	 * 解码BASE64码
	 * 
	 * @param in
	 * @return 解码后的字节数组
	 */
	public static byte[] decode(String in) {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		try {
			decodeTo(in, bos);
		} catch (IOException x) {
			// The IOException is rethrown unchecked, without a message or cause.
			throw new RuntimeException();
		}
		byte[] decodedBytes = bos.toByteArray();
		try {
			bos.close();
		} catch (IOException e) {
			System.err.println("Error while decoding BASE64: " + e.toString());
		}
		return decodedBytes;
	}

}
