/*
 * Holds the server's version-check reply: readable version names, the numeric version codes used
 * for comparison, and the download URL. parseJson fills it through the opt getters, so missing
 * keys become empty strings or 0 instead of throwing.
 */
package com.dornezo.setting;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckVersion {
	private String latestVersion;
	private String requiredMinVersion;
	private int latestVersionCode;
	private int requiredMinVersionCode;
	private String downloadUrl;

	public String getDownloadUrl() {
		return downloadUrl;
	}

	public void setDownloadUrl(String downloadUrl) {
		this.downloadUrl = downloadUrl;
	}

	public String getLatestVersion() {
		return latestVersion;
	}

	public void setLatestVersion(String latestVersion) {
		this.latestVersion = latestVersion;
	}

	public String getRequiredMinVersion() {
		return requiredMinVersion;
	}

	public void setRequiredMinVersion(String requiredMinVersion) {
		this.requiredMinVersion = requiredMinVersion;
	}

	public int getLatestVersionCode() {
		return latestVersionCode;
	}

	public void setLatestVersionCode(int latestVersionCode) {
		this.latestVersionCode = latestVersionCode;
	}

	public int getRequiredMinVersionCode() {
		return requiredMinVersionCode;
	}

	public void setRequiredMinVersionCode(int requiredMinVersionCode) {
		this.requiredMinVersionCode = requiredMinVersionCode;
	}

	/**
	 * If a code is missing it parses as 0. With both codes at 0, AboutUsActivity's comparisons are
	 * false for any non-negative installed code, so it reports the app as up to date.
	 */
	public static CheckVersion parseJson(JSONObject result) throws JSONException {
		CheckVersion checkVersion = new CheckVersion();
		checkVersion.setLatestVersion(result.optString("latestVersion"));
		checkVersion.setRequiredMinVersion(result.optString("requiredMinVersion"));
		checkVersion.setLatestVersionCode(result.optInt("latestVersionCode"));
		checkVersion.setRequiredMinVersionCode(result.optInt("requiredMinVersionCode"));
		checkVersion.setDownloadUrl(result.optString("downloadUrl"));
		return checkVersion;
	}
}
