/*
 * Contract for the server transport and the locally held session: form posts and multipart uploads
 * that return parsed JSON, plus reading, setting, storing and clearing the token and user profile.
 */
package com.dornezo.server.module;

import com.dornezo.account.entity.LoginBackUserInfo;
import com.dornezo.server.exception.OperationFailedException;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Map;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;
import org.json.JSONObject;

public interface IServerClient {
	/**
	 * In the shown implementation, needAuth makes the call fail locally, before any request is
	 * sent, when no usable token is held.
	 */
	public JSONObject postRequest(String url, Map<?, ?> map, boolean needAuth) throws ClientProtocolException,
	        IOException, JSONException, OperationFailedException;

	public JSONObject uploadFiles(String url,File file,int type) throws ClientProtocolException,
    IOException, JSONException;
	
	public String getAuthentication();

	public void clearAuthentication() throws FileNotFoundException, IOException;

	public boolean isLogined();

	public void storeUserData() throws FileNotFoundException, IOException;

	public void setAuthentication(String authentication) throws FileNotFoundException,
	        IOException;

	public void setUserInfo(LoginBackUserInfo entity) throws FileNotFoundException,
	        IOException;
	
	public LoginBackUserInfo getUserInfo();
	
	/**
	 * Same as setUserInfo, but the shown implementation also stores the user data immediately;
	 * setUserInfo leaves that to a later storeUserData call.
	 */
	public void setUserInfo2(LoginBackUserInfo entity) throws FileNotFoundException,
	        IOException;
}
