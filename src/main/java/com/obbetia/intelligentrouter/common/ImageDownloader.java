/*
 * Downloads a file of known size into a target directory, resuming at byte offset pos. It writes
 * only the remaining file_size - pos bytes and reports integer progress percentages through a
 * DownloadProgressInterface callback. The callback's boolean return cancels the transfer.
 * createConnection sets up the same authenticated GET as IconDownloader. The outcome is SUCCESS
 * with the file name only when every expected byte was written; a short read or a cancel reports
 * FAIL.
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

public class ImageDownloader {

	/**
	 * Negative codes keep these results apart from the 0–100 percentages sent through the same
	 * callback.
	 */
	public static final int SUCCESS = -1;
	public static final int FAIL = -2;

	private static int readTimeOut = 10000;
	private static int connectTimeout = 10000;

	/**
	 * A malformed URL returns null; a failed connect still returns the opened connection.
	 */
	public static HttpURLConnection createConnection(String _strFileUrl, String auth_ke) {
		URL fileURL = null;
		try {
			fileURL = new URL(_strFileUrl);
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

				conn.setRequestProperty("connection", "keep-alive");
				conn.setRequestProperty("access_token", auth_ke);

				conn.setRequestProperty("Connection", "Close");
				conn.setRequestProperty("Content-Length", String.valueOf(0));

				Log.i("intelligentrouter", "createConnection download");
				conn.connect();

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return conn;
	}

	/**
	 * 
	 * @param _oUpdateProgress 下载进度回调
	 * @param _strFileUrl 下载地址
	 * @param auth_ke access_token
	 * @param _strFileName 文件名。
	 * @param file_size 文件大小
	 * @param file_path 保存目录
	 * @param pos 开始写入的位置
	 * @return 是否下载成功
	 */
	public static boolean download(DownloadProgressInterface _oUpdateProgress, String _strFileUrl, String auth_ke, String _strFileName, int file_size, String file_path, Integer pos) {
		String _strFilePath = file_path + File.separator + _strFileName;
		File newPath = new File(file_path);
		try {
			HttpURLConnection conn = null;
			// A null connection gets one more attempt before FAIL is reported.
			conn = createConnection(_strFileUrl, auth_ke);// 创建连接
			if (conn == null) {
				conn = createConnection(_strFileUrl, auth_ke);
			}
			if (conn != null) {
				try {
				DataInputStream inputStream = new DataInputStream(conn.getInputStream());
				try {
				// Reads in 24 KB chunks.
				byte rbuf[] = new byte[1024 * 24];
				int rlen = 0;

				// 是否取消了下载
				boolean isCancel = false;

				// 原来的百分比
				double old_percent = 0;
				// 格式化数字，节省空间
				NumberFormat formatter = new DecimalFormat("0.000");

				// 创建目录
				if (!newPath.exists()) {
					newPath.mkdirs();
				}

				// Bytes still to fetch. With file_size 1000 and pos 400, this is 600.
				int size = file_size - pos;

				// 创建空白的文件
				RandomAccessFile writer = new RandomAccessFile(_strFilePath, "rws");
				try {
				// Seeking without truncating keeps the bytes already saved before pos, which
				// allows resuming.
				writer.seek(pos);
				while (size > 0) {
					rlen = rbuf.length;
					// Caps each read at the remaining count so no more than file_size bytes are
					// written.
					if (rlen > size) {
						rlen = size;
					}

					rlen = inputStream.read(rbuf, 0, rlen);

					if (rlen <= 0) {
						break;
					}

					writer.write(rbuf, 0, rlen);
					size -= rlen;
					// Progress counts the resumed bytes as done. With file_size 1000, pos 400, and
					// 100 bytes read, size is 500 and percent is 50.
					double percent = (double) (file_size - size) / file_size * 100;

					// The callback fires only after progress grows by at least one point, which
					// limits calls to about one hundred.
					if (percent - old_percent < 1) {
						isCancel = false;
					} else {
						old_percent = percent;

						// A true return from the callback ends the loop, leaving size non-zero.
						isCancel = _oUpdateProgress.updateProgress((int) (percent), _strFileName);
						Log.i("intelligentrouter", "File percent:" + formatter.format(percent));
					}

					if (isCancel) {
						Log.i("intelligentrouter", "cancle FileDownloader ");
						break;
					}
				}
				} finally {
					writer.close();
				}
				inputStream.close();
				// A non-zero remainder means the stream ended early or the user cancelled, and
				// both cases report failure with an empty name.
				if (size != 0) {
					System.out.println("read error");
					conn.disconnect();
					_oUpdateProgress.updateProgress(-2, "");
					return false;
				}
				// 接收响应
				int res = conn.getResponseCode();
				conn.disconnect();
				Log.e("intelligentrouter", "response code:" + res);
				_oUpdateProgress.updateProgress(SUCCESS, _strFileName);
				return true;
				} finally {
					inputStream.close();
				}
				} finally {
					// Runs on every exit from the connected branch, including the early failure
					// return.
					conn.disconnect();
				}
			}
		} catch (Exception e) {
			Log.i("intelligentrouter", "download File fail,url:" + _strFileUrl);
			e.printStackTrace();
			_oUpdateProgress.updateProgress(FAIL, "");
			return false;
		}
		_oUpdateProgress.updateProgress(FAIL, "");
		return false;
	}
}
