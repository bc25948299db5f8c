/*
 * Downloads a file over HTTP GET into the configured download directory and reports through a
 * DownloadProgressInterface callback. The callback receives percentages, or byte counts when the
 * length is unknown, and then one final code: SUCCESS, FAIL or NOT_ENOUGH_SPACE. Each progress
 * call returns the caller's cancel flag, so cancelling is polled between buffer reads.
 */
package com.obbetia.intelligentrouter.common;

import android.util.Log;

import java.io.DataInputStream;
import java.io.File;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DecimalFormat;
import java.text.NumberFormat;

public class ApkDownloader {
	
	/**
	 * Both timeouts are in milliseconds.
	 */
	private static int readTimeOut = 10000;
	private static int connectTimeout = 10000;
	
	/**
	 * These are negative so they cannot be confused with a percentage or byte count passed through
	 * the same callback parameter.
	 */
	public static final int SUCCESS=-1;    //下载成功
	public static final int FAIL=-2;       //下载失败
	public static final int NOT_ENOUGH_SPACE=-3;  //可用空间不足

	/**
	 * Returns null only when the URL cannot be parsed. If connect() throws, the connection object
	 * already created is still returned.
	 */
	public static HttpURLConnection createConnection(String urlStr) {
		URL url = null;
		try {
			url = new URL(urlStr);
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		HttpURLConnection conn = null;
		if (url != null) {
			try {
				conn = (HttpURLConnection) url.openConnection();
				conn.setDoInput(true);
				conn.setReadTimeout(readTimeOut);
				conn.setConnectTimeout(connectTimeout);
				conn.setDoInput(true);
				conn.setDoOutput(false);
				conn.setUseCaches(false);
				conn.setRequestMethod("GET");
				conn.setRequestProperty("connection", "keep-alive");
				conn.setRequestProperty("Connection", "Close");
				conn.setRequestProperty("Content-Length", String.valueOf(0));
				conn.connect();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}

		return conn;
	}

	/**
	 * 下载APK安装包
	 */
	public static boolean download(DownloadProgressInterface progress, String urlStr, int size, int statPos,String apkName) {
		String saveAsFile = DataCache.getInstance().getConfig().getDefaultDownloadPath();
		String fileName = saveAsFile + File.separator + apkName;
		File path = new File(saveAsFile);
		try {
			HttpURLConnection conn = createConnection(urlStr);
			if (conn == null)
				conn = createConnection(urlStr);
			if (conn != null) {
				// A size of 0 means it is taken from Content-Length. A result under 1024,
				// including -1 when unknown, becomes 0 and selects the unknown-length loop.
				if (size == 0) {
					size = conn.getContentLength();
				}
				if (size < 1024)
					size = 0;
				
				/*
				 * 可用空间不足
				 */
				if(size>StorageUtil.getCurrentPathMemorySize()){
					conn.disconnect();
					progress.updateProgress(NOT_ENOUGH_SPACE, apkName);
					return false;
				}
				
				DataInputStream responseBody = new DataInputStream(conn.getInputStream());
				byte[] buffer = new byte[8192];
				int offset = statPos;
				int len =0;
				
				if (!path.exists()) {
					path.mkdirs();
				}
				boolean isCancel = false;
				double old_percent =0;
				NumberFormat format = new DecimalFormat("0.000");
				// "rws" writes content and metadata to storage on every write.
				RandomAccessFile accessFile = new RandomAccessFile(fileName, "rws");
				try {
				accessFile.seek(offset);
				// Skips statPos bytes of the response so the stream lines up with the file
				// position set by seek.
				int toSkip = offset;
				while (toSkip > 0) {
					int skipped = responseBody.skipBytes(toSkip);
					if (skipped <= 0)
						break;
					toSkip -= skipped;
				}
				// Reports the running byte total with the name "size" rather than the APK name,
				// which makes XunleiStart show it as a size. len stays 0 on this path.
				if (size == 0) {
					while (!isCancel) {
						int numRead = 0;
						int maxread = buffer.length;
						numRead = responseBody.read(buffer, 0, maxread);
						if (numRead > 0) {
							accessFile.write(buffer, 0, numRead);
							size += numRead;
							isCancel = progress.updateProgress(size, "size");
						} else {
							break;
						}
					}
				} else {
					int fileSize = size;
					len = fileSize - offset;
					int numRead = 0;
					while (len > 0) {
						if (isCancel) {
							Log.i( "ApkDownloader", "cancle ApkDownloader ");
							break;
						}
						int maxread = buffer.length;
						if (maxread > len) {
							maxread = len;
						}
						numRead = responseBody.read(buffer, 0, maxread);
						if (numRead > 0) {
							accessFile.write(buffer, 0, numRead);
							len -= numRead;
							// A report is sent only after a gain of at least one point. For
							// example, fileSize 1,000,000 with len 990,000 gives 1.0, which is
							// reported as 1.
							double percent = (double) (fileSize - len) / (double) fileSize * 100;
							if ((percent - old_percent) >= 1.0) {
								old_percent = percent;
								isCancel = progress.updateProgress((int)(percent), apkName);
								Log.i( "ApkDownloader", "File percent:" + format.format(percent));
							}
						} else {
							break;
						}
					}
				}
				} catch (Exception e) {
					accessFile.close();
					responseBody.close();
					conn.disconnect();
					throw e;
				}
				accessFile.close();
				responseBody.close();
				// A nonzero len means the stream ended before fileSize bytes arrived. Either that
				// or a cancel reports FAIL with an empty name.
				if (len != 0 || isCancel) {
					System.out.println("read error");
					conn.disconnect();
					progress.updateProgress(FAIL,"");
					return false;
				}
				// The response code is only logged and does not affect the result.
				int code = conn.getResponseCode();
				conn.disconnect();
				Log.e("ApkDownloader","response code:"+code);
				progress.updateProgress(SUCCESS, apkName);
				return true;
			}
		} catch (Exception ex) {
			Log.i("ApkDownloader",
					"download File fail,url:" + urlStr);
			ex.printStackTrace();

		}
		// Reached when the connection is null or an exception escapes. FAIL is reported with an
		// empty name.
		progress.updateProgress(FAIL,"");
		return false;
	}
}
