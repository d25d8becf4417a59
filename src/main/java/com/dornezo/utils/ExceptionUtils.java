package com.dornezo.utils;

import com.dornezo.server.exception.OperationFailedException;

import java.io.IOException;
import java.io.InterruptedIOException;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;

public class ExceptionUtils {

	/**
	 * The text shown to the user for a failed task: the server's message for
	 * OperationFailedException, otherwise a fixed text by kind of failure.
	 */
	public static String formatExceptionMessage(Exception e) {
		if (e instanceof OperationFailedException) {
			return StringUtils.isNull(e.getMessage()) ? "操作失败" : e.getMessage();
		} else if (e instanceof InterruptedIOException) {
			return "网络连接超时，请稍后重试";
		} else if (e instanceof ClientProtocolException) {
			return "服务器异常，请稍后重试";
		} else if (e instanceof IOException) {
			return "网络连接失败，请检查网络";
		} else if (e instanceof JSONException) {
			return "数据解析失败";
		}
		return "系统异常";
	}
}
