/*
 * Performs a blocking HTTP GET and returns the body as one string. It returns an empty string on a
 * non-200 status or on any failure before reading starts.
 */
package com.dornezo.server.moduleImpl;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class MyHttpClient {
        
    public static String   sendGet(String geturl){
    	
    	StringBuilder sb = null;
    	HttpURLConnection conn = null;
    	InputStream is = null;  
        
    	try {
			//创建一个URL对象
			URL url = new URL(geturl);
			//打开一个HttpURLConnection连接
			conn = (HttpURLConnection) url.openConnection();
			//设置超时间时
			conn.setReadTimeout(25000);
			// Connect timeout is 60 s and read timeout 25 s; expiry throws inside the try, so the
			// caller gets an empty or partial string, not an exception.
			conn.setConnectTimeout(60000);
			
			//设置请求方式
			conn.setRequestMethod("GET");
			int responseCode = conn.getResponseCode();
		
			//若请求响应响应码为200，说明请求成功
			if(responseCode == 200){
				is = conn.getInputStream();
				BufferedReader reader = new BufferedReader(new InputStreamReader(is,"utf-8"));
				sb = new StringBuilder();
				String line = null;
				while((line=reader.readLine())!=null){
					// readLine strips line terminators, so a body of "a\nb" comes back as "ab".
					sb.append(line);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally{
			try {
				if(is!= null)
					is.close();
				if(conn !=null)
					conn.disconnect();
			} catch (IOException e) {
				e.printStackTrace();
			}

		}
		// 读取中途出错时返回已读到的部分
		return sb != null?sb.toString():"";
	}
}
