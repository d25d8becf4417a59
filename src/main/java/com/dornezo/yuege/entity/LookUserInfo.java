/*
 * A serializable pair of a user id and a URL, with plain getters and setters.
 */
package com.dornezo.yuege.entity;

import java.io.Serializable;

// 围观用户
public class LookUserInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	private int user_id;
	private String url;

	public int getUser_id() {
		return user_id;
	}

	public void setUser_id(int user_id) {
		this.user_id = user_id;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
