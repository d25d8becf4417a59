/*
 * Login-token failure; ServerClientImpl.postRequest throws it when a required token is absent and
 * when the server answers HTTP 403.
 */
package com.dornezo.server.exception;

/**
 * 
 * <p>登录失败异常</p>
 *
 */
public class LoginTokenErrorException extends OperationFailedException {

	private static final long serialVersionUID = -3195062298288422820L;

	public LoginTokenErrorException(String message) {
		super(message);
	}
	
	public LoginTokenErrorException(String message, int code, int flag) {
		super(message, code, flag);
	}
}
