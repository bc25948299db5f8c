/*
 * Downloads an account's portrait. download serialises a DownloadPortraitRequest to JSON and opens
 * a connection to the portrait endpoint through createConnection, trying a second time if the
 * first returns null. It writes the JSON body and, on HTTP 200, streams the response into the
 * account's portrait file. It returns true only after the whole body is copied; a missing account
 * or icons path, a non-200 reply or any exception gives false, and a half-written file is deleted.
 */
package com.obbetia.intelligentrouter.common;

import android.annotation.SuppressLint;
import android.util.Log;

import com.google.gson.Gson;
import com.obbetia.intelligentrouter.http.message.DownloadPortraitRequest;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;

@SuppressLint("HandlerLeak")
public class PortraitDownload {
	private static int readTimeOut = 10000;
	private static int connectTimeout = 10000;
	/**
	 * Built once when the class is initialised, so DataCache's config must already be available at
	 * first use of this class.
	 */
	private static final String defaultUrl = DataCache.getInstance()
			.getConfig().getSkyHomeHttp()
			+ "/ucloud/user/portrait/download_portrait.do";
	

	/**
	 * Returns null only when the URL cannot be parsed; if connect fails after opening, the
	 * unconnected object is still returned and the failure shows up when the caller writes to it.
	 */
	public static HttpURLConnection createConnection(String url,
			String auth, int contentLength) {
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
				conn.setReadTimeout(readTimeOut); // millis 10 * 1000
				conn.setConnectTimeout(connectTimeout); 
				conn.setDoInput(true);
				conn.setDoOutput(true);
				conn.setUseCaches(false);
				conn.setRequestMethod("GET");
				conn.setRequestProperty("connection", "keep-alive");
				conn.setRequestProperty("access_token", auth);
				conn.setRequestProperty("Connection", "Close");
				conn.setRequestProperty("Content-Length",
						String.valueOf(contentLength));
				conn.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
				Log.i("intelligentrouter", "createConnection download");
				conn.connect();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return conn;
	}

	public static boolean download(String account, String portraitID) {
		if (account == null) {
			return false;
		}
		if (portraitID == null) {
			portraitID = "";
		}
		String fn = DataCache.getInstance().portraitPath(account);
		if (DataCache.getInstance().getConfig().getIconsPath() == null) {
			return false;
		}
		File newPath = new File(DataCache.getInstance().getConfig()
				.getIconsPath());
		String auth = DataCache.getInstance().getUserInfo().getToken();
		DownloadPortraitRequest request = new DownloadPortraitRequest();
		// Keeps the part before the first underscore, e.g. "123_45" becomes "123"; an id without
		// an underscore is kept whole.
		portraitID = portraitID.split("_")[0];
		request.setPortrait_id(portraitID);
		Gson gson = new Gson();
		byte[] requestBytes = null;
		try {
			requestBytes = gson.toJson(request).getBytes("utf-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}

		try {
			HttpURLConnection conn = createConnection(defaultUrl,
					auth, requestBytes.length);
			if (conn == null) {
				conn = createConnection(defaultUrl,
						auth, requestBytes.length);
			}
			if (conn != null) {

				DataOutputStream dos = new DataOutputStream(
						conn.getOutputStream());
				dos.write(requestBytes);
				dos.flush();
				int response = conn.getResponseCode();
				if (response != HttpURLConnection.HTTP_OK) {
					conn.disconnect();
					Log.i("PortraitDownload", "response code: " + response);
					return false;
				}

				DataInputStream is = new DataInputStream(conn.getInputStream());
				byte[] rbuf = new byte[8 * 1024];
				RandomAccessFile writer = null;
				boolean done = false;
				try {
					// 创建图标目录
					if (!newPath.exists()) {
						newPath.mkdirs();
					}

					// 下载
					writer = new RandomAccessFile(fn, "rws");

					// 开始下载
					int rlen = 0;
					// Truncates any earlier portrait so a shorter download leaves no old trailing
					// bytes.
					writer.setLength(0);
					writer.seek(0);
					while (true) {
						rlen = rbuf.length;
						rlen = is.read(rbuf, 0, rlen);
						if (rlen <= 0) {
							break;
						}
						writer.write(rbuf, 0, rlen);
					}
					// Set only after the read loop reaches end of stream; the finally block uses
					// it to delete the partial file, and the exception then reaches the outer
					// catch, which returns false.
					done = true;
				} finally {
					try {
						if (writer != null) {
							writer.close();
						}
						is.close();
					} finally {
						conn.disconnect();
						if (!done && writer != null) {
							new File(fn).delete();
						}
					}
				}
				Log.i("PortraitDownload success", "response code: " + response);
				return true;
			}
		} catch (Exception e) {
			Log.i("PortraitDownload", "download File fail,url:" + defaultUrl);
			e.printStackTrace();
		}
		return false;
	}
}
