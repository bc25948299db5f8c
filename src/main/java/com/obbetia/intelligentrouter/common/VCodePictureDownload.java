/*
 * Downloads an image by GET from an endpoint built from the cached config's base address plus a
 * codeId query parameter, and decodes it into a Bitmap. createConnection sets up and connects the
 * request. getCodeBitmap tries it up to twice, reads the whole body into memory, and returns null
 * on a bad URL, a non-200 status, an undecodable body or any exception.
 */
package com.obbetia.intelligentrouter.common;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.net.HttpURLConnection;
import java.net.URL;

@SuppressLint("HandlerLeak")
public class VCodePictureDownload {

	private static int readTimeOut = 10 * 1000; // 读取超时 毫秒
	private static int connectTimeout = 10 * 1000; // 超时

	/**
	 * Built once when the class initialises, so DataCache's config must already be available and
	 * later config changes are not seen.
	 */
	private static final String defaultUrl = DataCache.getInstance()
			.getConfig().getSkyHomeHttp()
			+ "/ucloud/randImage/code.do";

	/**
	 * Returns null only when the URL cannot be parsed or openConnection throws; if setup or
	 * connect throws later, the unconnected object is still returned.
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
				
				// 设置应用程序要从网络连接读取数据
				conn.setDoInput(true);
				// 不向网络连接写数据（保持 GET 请求）
				conn.setDoOutput(false);
				// 不使用缓存
				conn.setUseCaches(false);
				// 连接方式
				conn.setRequestMethod("GET");

				conn.connect();

			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return conn;
	}

	public static Bitmap getCodeBitmap(String codeId) {
		Bitmap bitmap = null;
		String url = defaultUrl + "?codeId=" + codeId;
		HttpURLConnection conn = null;
		DataInputStream is = null;
		try {
			conn = createConnection(url);
			// The retry runs only when the first call returned null, which happens only in those
			// two cases.
			if (conn == null) {
				conn = createConnection(url);
			}

			if (conn == null) {
				return bitmap;
			}
			final int response = conn.getResponseCode();
			if (response == 200) {

				is = new DataInputStream(
						(conn.getInputStream()));
				byte[] rbuf = new byte[8192];

				ByteArrayOutputStream outStream = new ByteArrayOutputStream();
				while (true) {
					int rlen = rbuf.length;
					rlen = is.read(rbuf, 0, rlen);
					// read returns -1 at end of stream, which ends the loop.
					if (rlen <= 0) {
						break;
					}

					outStream.write(rbuf, 0, rlen);
				}
				outStream.close();
				is.close();
				Log.i("VCodePictureDownload success", "response code: "
						+ response);
				conn.disconnect();
				byte[] byBitmapHex = outStream.toByteArray();
				// decodeByteArray returns null when the bytes are not a decodable image, so a 200
				// reply can still yield null.
				bitmap = BitmapFactory.decodeByteArray(byBitmapHex, 0,
						byBitmapHex.length);
				return bitmap;
			} else {
				conn.disconnect();
				Log.i("VCodePictureDownload", "response code: " + response);
			}

		} catch (Exception e) {
			Log.i("VCodePictureDownload", "download File fail,url:" + url);
			e.printStackTrace();
			if (is != null) {
				try {
					is.close();
				} catch (Exception e2) {
					e2.printStackTrace();
				}
			}
			if (conn != null) {
				conn.disconnect();
			}
		}

		return bitmap;
	}

}
