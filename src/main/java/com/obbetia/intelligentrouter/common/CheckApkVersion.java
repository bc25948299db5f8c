/*
 * Asks the server for the newest app version for the device language and, on HTTP 200, parses the
 * XML reply into an ApkVersionItem stored in DataCache. The result is 1 when a version with a
 * non-empty download URL was stored, and -1 for any other status, an empty URL, or a malformed URL
 * or I/O failure. The request blocks, so it must be called off the Android main thread.
 */
package com.obbetia.intelligentrouter.common;

import android.util.Log;

import com.obbetia.intelligentrouter.entity.ApkVersionItem;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Locale;

/**
 * 检测是否有新的版本
 */
public class CheckApkVersion {
	private static final String TAG = "SmartRouter,CheckApkVersion";
	private static int requestTime = 0;
	private static int readTimeOut = 10 * 1000; // 读取超时
										 
	private static int  connectTimeout = 10 * 1000; // 超时时间
	public static int READ_BYTE = 8 * 1024; // 写入缓存
	/**
	 * This is built when the class is first loaded, so DataCache's config must be ready before any
	 * use of this class.
	 */
	private static final String defaultUrl = DataCache.getInstance().getConfig().getSkyHomeHttp()
			+ "/fcloud/client/clientVersion.do?osName=Android&language=";
	

	public static int toCheckApkVersion() {
		// requestTime is static and is reset to 0 on each check; getRequestTime reads that shared
		// value.
		requestTime = 0;
		long startTime = System.currentTimeMillis();
		// The language code, such as "en", is appended as the language query parameter and also
		// copied into the parsed item.
		String language = Locale.getDefault().getLanguage();
		try {
			String urls = defaultUrl + language;
			URL url = new URL(urls);
			HttpURLConnection conn = (HttpURLConnection) url
					.openConnection();
			//设置模式为流的方式，注意，这里的流并不是文件流，而是数据流
			conn.setChunkedStreamingMode(128 * 1024);
			conn.setReadTimeout(readTimeOut);
			conn.setConnectTimeout(connectTimeout);
			//设置此 URL连接 doInput 的字段 true 以允许输入，有默认值 true
			conn.setDoInput(true);
			//设置此 URL连接 doOutput 的字段 true 以允许输出，有默认值 false
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			//POST请求方式，默认"GET"
			conn.setRequestMethod("POST");
			conn.setRequestProperty("connection", "keep-alive");
			conn.setRequestProperty("Content-Length", "0");
			//连接
			conn.connect();
			int res = conn.getResponseCode();
			long elapsedSeconds = (int)((System.currentTimeMillis() - startTime)/1000L);
			Log.e(TAG, "response code:" + res);
			if (res == 200) {
				Log.e(TAG, "request success");
				InputStream input = conn.getInputStream();
				try {
				
				String response = Util.readString(input);
				
				ApkVersionItem item = Util.xmlParseCheckVersion(response);
				item.language = language;
				
				// An empty URL counts as no update, and the item is not cached.
				if ("".equals(item.url)){
					return -1;
				}
				Log.i(TAG, "desc: "+item.desc);
				Log.i(TAG, "url: "+item.url);
				Log.i(TAG, "level: "+item.level);
				Log.i(TAG, "size: "+item.size);
				
				DataCache.getInstance().setmApkVersionItem(item);
				
				conn.disconnect();
				return 1;
				} finally {
					input.close();
					conn.disconnect();
				}
			} else {
				conn.disconnect();
				Log.e(TAG, "request error,code:"+res);
				
			}

		} catch (MalformedURLException e) {
			Log.e(TAG, "request error,error:"+e.getMessage());
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return -1;
	}
	
	
	public int getRequestTime () {
		return requestTime;
	}
}
