package com.dornezo.utils;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class StringUtils {

	/**
	 * True for null, "" and "null" (what optString gives for a JSON null).
	 */
	public static boolean isNull(String str) {
		return str == null || str.length() == 0 || "null".equals(str);
	}

	/**
	 * MD5 of the UTF-8 bytes as 32 lower-case hex digits.
	 */
	public static String strToMD5(String str) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * True when the password breaks the rule of R.string.wrong_psw: 6 to 16 letters or digits.
	 */
	public static boolean isMatchPsw(String psw) {
		return psw == null || !psw.matches("[A-Za-z0-9]{6,16}");
	}
}
