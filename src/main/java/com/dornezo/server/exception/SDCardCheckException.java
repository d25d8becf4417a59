/*
 * Checked exception with a message and an int code that stays 0 unless the two-argument
 * constructor sets one, such as CODE_SDCARD_NOT_FOUND (-1).
 */
package com.dornezo.server.exception;

public class SDCardCheckException extends Exception {

	private static final long serialVersionUID = 6102115359903974727L;

	public static final int CODE_SDCARD_NOT_FOUND = -1;
	
	private int mCode = 0;
	
	public SDCardCheckException(String message) {
		super(message);
	}
	
	public SDCardCheckException(String message, int code) {
		this(message);
		mCode = code;
	}
	
	public int getCode() {
		return mCode;
	}
}
