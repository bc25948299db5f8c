/*
 * Uploads a bitmap as the user's portrait: toUploadPortrait encodes it as PNG, posts the bytes
 * with the user's access token and parses the JSON reply as an UploadPortraitResponse. When the
 * reply's status is 0, saveUserIconBitmap stores the returned portrait id in the cached user info,
 * persists that user through Database and writes the bitmap to the local portrait path. The method
 * returns 1 for any HTTP 200 reply, whatever the status inside, and -1 for other codes or a
 * failure.
 */
package com.obbetia.intelligentrouter.common;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.obbetia.intelligentrouter.http.message.UploadPortraitResponse;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class PortraitUpload {

	private static final String TAG = "SmartRouter,PortraitUpload";
	private static int requestTime = 0;
	private static int readTimeOut = 10000;
	private static int connectTimeout = 10000;
	public static int READ_BYTE = 8 * 1024;

	private static final String defaultUrl = DataCache.getInstance()
			.getConfig().getSkyHomeHttp()
			+ "/ucloud/user/portrait/upload_portrait.do";

	public PortraitUpload() {
	}

	public static int toUploadPortrait(Bitmap bitmap) {
		// Resets the static field; the local declared next shadows it, so the start time lives
		// only in this call.
		requestTime = 0;
		long requestTime = System.currentTimeMillis();
		HttpURLConnection conn = null;
		try {
			URL url = new URL(defaultUrl);
			conn = (HttpURLConnection) url.openConnection();

			// Streams the body in chunks of up to 128 KiB instead of buffering it to learn its
			// length.
			conn.setChunkedStreamingMode(128 * 1024);// 128K
			conn.setReadTimeout(readTimeOut); // millis 10*1000
			conn.setConnectTimeout(connectTimeout);

			conn.setDoInput(true);
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("connection", "keep-alive");

			conn.setRequestProperty("access_token",
					DataCache.getInstance().getUserInfo().getToken());
			boolean isCancel = false;
			// needRecycle is false, which keeps the bitmap usable for saveUserIconBitmap later.
			byte[] data = PortraitUpload.bmpToByteArray(bitmap, false);

			conn.setRequestProperty("Content-Length", String.valueOf(data.length));
			conn.setRequestProperty("Content-Type", "image/jpg");
			conn.connect();

			DataOutputStream dos = new DataOutputStream(conn.getOutputStream());
			dos.write(data);
			dos.flush();
			dos.close();

			if (isCancel) {
				conn.disconnect();
				return -1;
			}

			int res = conn.getResponseCode();
			long endtime = System.currentTimeMillis();
			// Whole seconds by integer division, e.g. 2500 ms gives 2.
			int spendTime = (int) ((endtime - requestTime) / 1000);
			if (true) {
				Log.e(TAG, "response code:" + res);
			}
			if (res == 200) {
				if (true) {
					Log.e(TAG, "request success");
				}
				InputStream input = conn.getInputStream();
				String s = Util.readString(input);
				input.close();
				Gson resGson = new Gson();
				// Gson yields null for an empty body, which the next check treats as an error.
				UploadPortraitResponse upResponse = resGson.fromJson(s, UploadPortraitResponse.class);
				if (upResponse == null) {
					Log.e(TAG, "request error,empty response");
				} else if (upResponse.getStatus() == 0) {
					// An IOException from saving reaches the catch below, so the call returns -1
					// even though the server accepted the upload.
					saveUserIconBitmap(bitmap, upResponse.getPortrait_id());
					if (true) {
						Log.e(TAG, "request error,code:"+upResponse.getPortrait_id());
					}
				} else {
					if (true) {
						Log.e(TAG, "request error,code:"+upResponse.getMsg());
					}
				}
				conn.disconnect();
				return 1;
			}
			conn.disconnect();
			if (true) {
				Log.e(TAG, "request error,code:"+res);
			}
		} catch (MalformedURLException e) {
			if (true) {
				Log.e(TAG, "request error,error:"+e.getMessage());
			}
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// Runs after either return too, so the connection is also closed on the exception
			// paths.
			if (conn != null) {
				conn.disconnect();
			}
		}
		return -1;
	}

	public int getRequestTime() {

		return requestTime;
	}

	/**
	 * return Bitmap to ByteArray
	 *
	 * @param needRecycle
	 * @return
	 */
	public static byte[] bmpToByteArray(final Bitmap bmp,
			final boolean needRecycle) {
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
		if (needRecycle) {
			// Recycling frees the pixels, so the caller must not use bmp afterwards.
			bmp.recycle();
		}

		byte[] result = output.toByteArray();
		try {
			output.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	private static void saveUserIconBitmap(Bitmap mBitmap, String portraitID)
			throws IOException {
		// A null or empty id returns before any state or file changes.
		if (TextUtils.isEmpty(portraitID)) {
			return;
		}
		// The user record is updated and saved before the file is written, so a failed write still
		// leaves the new id stored.
		DataCache.getInstance().getUserInfo().setPortrait_id(portraitID);
		Database.getInstance().addUser(DataCache.getInstance().getUserInfo());
		String pth = DataCache.getInstance().getConfig().getIconsPath();
		String savePath = DataCache.getInstance().portraitPath();
		File fpth = new File(pth);
		if (!fpth.exists()) {
			fpth.mkdirs();
		}
		File f = new File(savePath);
		// createNewFile does nothing if the file exists; FileOutputStream then truncates it.
		f.createNewFile();
		FileOutputStream fOut = new FileOutputStream(f);
		mBitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
		fOut.flush();
		fOut.close();
	}
}
