/*
 * Talks to the server over two HTTP stacks: a shared Apache HttpClient for form POSTs and a fresh
 * commons-httpclient for each multipart upload, both returning parsed JSON. Session state is not
 * held here; every accessor casts the Application to MugeApplication and works on its user data,
 * which carries the token and profile. postRequest sends the token as an accessToken header. On
 * HTTP 403 it deletes the stored user data and throws LoginTokenErrorException. Other non-200
 * statuses become ClientProtocolException.
 */
package com.dornezo.server.moduleImpl;

import android.app.Activity;
import android.app.Application;
import android.util.Log;

import com.dornezo.account.entity.LoginBackUserInfo;
import com.dornezo.application.MugeApplication;
import com.dornezo.server.exception.LoginTokenErrorException;
import com.dornezo.server.exception.OperationFailedException;
import com.dornezo.server.module.IServerClient;
import com.dornezo.utils.StringUtils;
import com.dornezo.utils.UrlManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.methods.multipart.FilePart;
import org.apache.commons.httpclient.methods.multipart.MultipartRequestEntity;
import org.apache.commons.httpclient.methods.multipart.Part;
import org.apache.commons.httpclient.methods.multipart.StringPart;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class ServerClientImpl implements IServerClient {

	private static final String TAG = "Muge";

	/**
	 * Only the Application is kept, not the Activity; each session method casts it to
	 * MugeApplication, so another Application subclass would fail with ClassCastException.
	 */
	private Application application;
	/**
	 * Built once in the constructor and reused by every postRequest; its thread-safe connection
	 * manager lets several threads post concurrently.
	 */
	private HttpClient client;

	public ServerClientImpl(Activity con) {
		application = con.getApplication();
		getHttpClient();
	}

	private void getHttpClient() {

		HttpParams params = new BasicHttpParams();

		HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
		HttpProtocolParams.setContentCharset(params, "UTF-8");
		// Expect: 100-continue makes the client wait for the server's go-ahead before sending the
		// request body.
		HttpProtocolParams.setUseExpectContinue(params, true);
		HttpProtocolParams.setUserAgent(params, "Android");
		SchemeRegistry schReg = new SchemeRegistry();
		schReg.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
		schReg.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
		// Plain sockets on port 80 and default SSL sockets on 443 let both http and https URLs
		// share one pooled manager.
		ClientConnectionManager conMgr = new ThreadSafeClientConnManager(params, schReg);
		client = new DefaultHttpClient(conMgr, params);
		// Connect and socket-read timeouts are both 60 000 ms; exceeding either makes execute
		// throw an IOException.
		client.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 60000);// 设置http请求超时
																							// 单位毫秒
		client.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 60000);// 设置数据传输超时时常

	}
	
	public JSONObject postRequest(String url, Map<?, ?> params, boolean needAuth) throws ClientProtocolException,
	        IOException, JSONException, OperationFailedException {
		HttpPost request = new HttpPost(UrlManager.formatUrl(url));
		// The token check runs before any network work. A non-null token is attached below even
		// when needAuth is false.
		if (needAuth && StringUtils.isNull(getAuthentication())) {
			throw new LoginTokenErrorException("请先登录账号");
		}
		if (getAuthentication() != null) {
			request.setHeader("accessToken", getAuthentication());
		}

		request.setHeader("Content-Type", "application/x-www-form-urlencoded");
		// parse drops entries whose key or value StringUtils.isNull rejects, so optional
		// parameters can be left empty in the map.
		List<NameValuePair> list = parse(params);
		UrlEncodedFormEntity entity = new UrlEncodedFormEntity(list, "UTF-8");
		request.setEntity(entity);
		Log.d(TAG, "url-->" + UrlManager.formatUrl(url));
		// Reading the entity for this log works because UrlEncodedFormEntity is repeatable, so
		// execute can still send the same body.
		Log.d(TAG, "requst-->" + EntityUtils.toString(request.getEntity()));
		HttpResponse response = client.execute(request);

		// The body is read before the status is checked so the error branch can quote it; reading
		// it also consumes the entity.
		String retString = EntityUtils.toString(response.getEntity());
		if (response.getStatusLine().getStatusCode() == 200) {
			Log.d(TAG, "response-->(url:" + url + "):" + retString);
			// A 200 body that is not a JSON object surfaces as JSONException.
			return new JSONObject(retString);
		}else if(response.getStatusLine().getStatusCode() == 403){
			// Stored user data is deleted before the exception is thrown, so callers already see
			// the session cleared when they handle it.
			clearAuthentication();
			throw new LoginTokenErrorException("登陆失效，请重新登录");
		}
		else {
			// Any other status, for example 500, becomes ClientProtocolException with the status
			// code and raw body in its message.
			throw new ClientProtocolException("Server service is down, status code is:"
			        + response.getStatusLine().getStatusCode() + " Message is: " + retString);
		}

	}

	/**
	 * Values of any type are sent in their toString form, so Integer 3 becomes "3". A null map
	 * yields an empty list and an empty form body.
	 */
	private List<NameValuePair> parse(Map<?, ?> params) {
		List<NameValuePair> list = new ArrayList<NameValuePair>();
		if (params != null) {
			String key = null;
			String value = null;

			Iterator<?> it = params.entrySet().iterator();
			while (it.hasNext()) {
				Map.Entry<?, ?> entry = (Map.Entry<?, ?>) it.next();
				key = entry.getKey().toString();
				value = entry.getValue().toString();
				if (!StringUtils.isNull(key) && !StringUtils.isNull(value))
					list.add(new BasicNameValuePair(key, value));
			}
		}
		return list;
	}

	@Override
	public String getAuthentication() {
		// Read from the application's user data on every call, so a token set or cleared elsewhere
		// is seen at once.
		return ((MugeApplication) application)._getUserData().getAuthentication();

	}

	@Override
	public void clearAuthentication() throws FileNotFoundException, IOException {
		((MugeApplication) application)._deleteUserData();
	}

	@Override
	public boolean isLogined() {
		// Logged in means only that the stored token passes the StringUtils.isNull test; the
		// profile is not examined.
		return !StringUtils.isNull(((MugeApplication) application)._getUserData().getAuthentication()) ? true
		        : false;
	}

	@Override
	public void storeUserData() throws FileNotFoundException, IOException {
		((MugeApplication) application)._storeUserData();
	}

	/**
	 * The token is changed and then _storeUserData runs, so the token and profile are stored
	 * together.
	 */
	@Override
	public void setAuthentication(String authentication) throws FileNotFoundException,
	        IOException {
		((MugeApplication) application)._getUserData().setAuthentication(authentication);
		((MugeApplication) application)._storeUserData();

	}

	/**
	 * Changes only the in-memory profile; nothing is stored until storeUserData, setAuthentication
	 * or setUserInfo2 runs.
	 */
	@Override
	public void setUserInfo(LoginBackUserInfo userinfo) throws FileNotFoundException,
	        IOException {
		((MugeApplication) application)._getUserData().setUserdate(userinfo);
	}

	@Override
	public void setUserInfo2(LoginBackUserInfo userinfo) throws FileNotFoundException,
	        IOException {
		((MugeApplication) application)._getUserData().setUserdate(userinfo);
		((MugeApplication) application)._storeUserData();
	}

	@Override
	public LoginBackUserInfo getUserInfo() {
		return ((MugeApplication) application)._getUserData().getUserdate();
	}

	@Override
	public JSONObject uploadFiles(String url, File file,int type) throws ClientProtocolException,
	        IOException, JSONException {
		List<Part> partList = new ArrayList<Part>();
		// Multipart fields are "file" for the content and "type" as its decimal string.
		partList.add(new FilePart("file", file));
		partList.add(new StringPart("type",String.valueOf(type)));
		Part[] parts = partList.toArray(new Part[0]);
		// Unlike postRequest, the URL is not passed through UrlManager.formatUrl.
		PostMethod filePost = new PostMethod(url);
		if (getAuthentication() != null) {
			filePost.setRequestHeader("accessToken", getAuthentication());
		}
		filePost.setRequestEntity(new MultipartRequestEntity(parts, filePost
                .getParams()));
		// A new client per upload with a 5 s connect timeout; the shared client's 60 s settings do
		// not apply, and no read timeout is set here.
		org.apache.commons.httpclient.HttpClient client = new org.apache.commons.httpclient.HttpClient();
		client.getHttpConnectionManager().getParams().setConnectionTimeout(5000);
		// Here a 403 is not treated as token expiry. Any non-200 status ends in an unchecked
		// IllegalStateException, and stored data is left untouched.
		int status = client.executeMethod(filePost);
		Log.i("Other", "返回结果:" + status);
		if (status == HttpStatus.SC_OK) {
			System.out.println(filePost.getResponseCharSet());
			String result = new String(filePost.getResponseBodyAsString());
			// The connection is released only after the body has been copied into a string.
			filePost.releaseConnection();
			System.out.println("--" + result);
			return new JSONObject(result);
		} else {
			filePost.releaseConnection();
			throw new IllegalStateException("服务器状态异常");
		}

	}

}
