/*
 * Checked exception carrying a failure message plus a numeric code and flag that callers and
 * subclasses can inspect.
 */
package com.dornezo.server.exception;

public class OperationFailedException extends Exception {

	private static final long serialVersionUID = -715483855548747866L;

	/**
	 * With the message-only constructor these defaults remain: code 0, flag 1.
	 */
	private int mCode = 0;
	private int mFlag = 1;
	
	public OperationFailedException(String message) {
		super(message);
	}
	
	public OperationFailedException(String message, int code, int flag) {
		this(message);
		mCode = code;
		mFlag = flag;
	}
	
	public int getCode() {
		return mCode;
	}
	
	public int getFlag() {
		return mFlag;
	}
}
