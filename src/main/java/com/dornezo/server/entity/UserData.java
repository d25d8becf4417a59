/*
 * Serializable bean pairing a user profile with an authentication token string; both start null
 * and change only through the plain setters, which accept any value without checks.
 */
package com.dornezo.server.entity;

import com.dornezo.account.entity.LoginBackUserInfo;

import java.io.Serializable;

public class UserData  implements Serializable{
	private static final long serialVersionUID = 1L;
	private LoginBackUserInfo userdate;
	private String authentication;
	public LoginBackUserInfo getUserdate() {
		return userdate;
	}
	public void setUserdate(LoginBackUserInfo userdate) {
		this.userdate = userdate;
	}
	public String getAuthentication() {
		return authentication;
	}
	public void setAuthentication(String authentication) {
		this.authentication = authentication;
	}
}
