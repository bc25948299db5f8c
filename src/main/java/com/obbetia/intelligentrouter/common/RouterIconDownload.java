/*
 * Downloads the picture for the current router model over HTTP GET and writes it to the icon path
 * held by DataCache. createConnection opens and connects the request, and download tries it twice
 * before streaming the body into the file. download returns true only after a 200 response has
 * been copied in full.
 */
package com.obbetia.intelligentrouter.common;

import android.annotation.SuppressLint;
import android.util.Log;

import java.io.DataInputStream;
import java.io.File;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

@SuppressLint("HandlerLeak")
public class RouterIconDownload {

	private static int readTimeOut = 10 * 1000;
	private static int connectTimeout = 10 * 1000;
	
	/**
	 * Built once when the class loads, from the configured host; download appends the router model
	 * as the type parameter.
	 */
	private static final String defaultUrl = DataCache.getInstance().getConfig().getSkyHomeHttp()+ "/ucloud/router/download_routerpic.do"+"?type=";

	/**
	 * Returns null when the URL can't be parsed or the connection can't be opened; if only
	 * connect() fails, the object is still returned.
	 */
	public static HttpURLConnection createConnection(String url) {
		URL fileURL = null;

		try {
			fileURL = new URL(url);
		} catch (Exception e1) {
			e1.printStackTrace();
		}

		HttpURLConnection conn = null;

		if (fileURL != null) {
			try {
				conn = (HttpURLConnection) fileURL.openConnection();
				conn.setDoInput(true);
				conn.setReadTimeout(readTimeOut);
				conn.setConnectTimeout(connectTimeout);
				conn.setDoInput(true);
				conn.setDoOutput(false);
				conn.setUseCaches(false);
				conn.setRequestMethod("GET");
				conn.connect();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return conn;
	}

	public static boolean download() {
		boolean result = false;
		String fn = DataCache.getInstance().routerIocnPath();
		// An empty path leaves nowhere to save, so nothing is fetched.
		if (fn.equals("")) {
			return false;
		}
		File newPath = new File(fn.substring(0, fn.lastIndexOf(File.separator)));
		HttpURLConnection conn = null;
		try {
			conn = createConnection(defaultUrl
					+ DataCache.getInstance().getmRouterStatus().getModel());
			// A null connection is tried once more with the same URL.
			if (conn == null) {
				conn = createConnection(defaultUrl
						+ DataCache.getInstance().getmRouterStatus().getModel());
			}

			if (conn != null) {
				int response = conn.getResponseCode();
				if (response == HttpURLConnection.HTTP_OK) {
					DataInputStream is = new DataInputStream(
							conn.getInputStream());
					try {
						byte[] rbuf = new byte[8192];
						if (!newPath.exists()) {
							newPath.mkdirs();
						}
						int rlen;
						// Mode rws writes each chunk through to storage. seek and setLength(0)
						// drop any older, longer file before the 8192-byte copy loop, which runs
						// until read returns 0 or less.
						RandomAccessFile writer = new RandomAccessFile(fn, "rws");
						try {
							writer.seek(0);
							writer.setLength(0);
							while (true) {
								rlen = rbuf.length;
								rlen = is.read(rbuf, 0, rlen);
								if (rlen <= 0) {
									break;
								}
								writer.write(rbuf, 0, rlen);
							}
						} finally {
							writer.close();
						}
					} finally {
						is.close();
						conn.disconnect();
					}

					Log.i("RouterIconDownload success", "response code: "
							+ response);
					conn.disconnect();
					return true;
				}
				// Any other status returns false and leaves the file untouched.
				conn.disconnect();
				Log.i("RouterIconDownload", "response code: " + response);
			}
		} catch (Exception e) {
			Log.i("RouterIconDownload", "download File fail,url:"
					+ defaultUrl);
			e.printStackTrace();
			if (conn != null) {
				conn.disconnect();
			}
		}

		return result;
	}
}
