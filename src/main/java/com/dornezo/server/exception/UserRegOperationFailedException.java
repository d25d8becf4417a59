/*
 * Operation failure whose flag is checked against 5; isMobileComplaintForLoginId is true only when
 * the constructor received exactly that flag.
 */
package com.dornezo.server.exception;

public class UserRegOperationFailedException extends OperationFailedException {

	private static final long serialVersionUID = 5811163381954243913L;

	private static final int COMPLAINT_FLAG_ID = 5;
	
	public UserRegOperationFailedException(String message, int code, int flag) {
		super(message, code, flag);
	}
	
	public boolean isMobileComplaintForLoginId() {
		return getFlag() == COMPLAINT_FLAG_ID;
	}
}
