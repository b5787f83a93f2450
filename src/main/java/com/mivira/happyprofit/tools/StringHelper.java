/*
 * Hashes a string's UTF-8 bytes with MD5; b & 0xff makes a negative byte like -1 print as ff, and
 * checked lookup failures become IllegalStateException.
 */
package com.mivira.happyprofit.tools;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class StringHelper {

	/** 32 位小写十六进制 MD5 */
	public static String MD5(String str) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException | java.io.UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
