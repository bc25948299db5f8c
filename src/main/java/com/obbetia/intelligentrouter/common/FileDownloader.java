/*
 * Downloads one block of a remote file into a local file at a given byte offset, so that repeated
 * calls can resume or continue a download. download POSTs a JSON request through createConnection
 * and reads a reply made of a length-prefixed JSON header followed by the block bytes.
 * downloadFormCloud GETs through createConnection2 and reads up to one block straight from the
 * body. Both write through a RandomAccessFile positioned at offset and report progress to the
 * updater, which can cancel by returning true. Both return the block length on success or -1 on
 * failure.
 */
package com.obbetia.intelligentrouter.common;

import android.util.Log;

import com.google.gson.Gson;
import com.obbetia.intelligentrouter.http.message.DownLoadRequest;
import com.obbetia.intelligentrouter.http.message.DownLoadResponse;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;
import java.text.NumberFormat;

public class FileDownloader {
	/**
	 * Timeouts in milliseconds used by createConnection; the _60 and _10 pair below are used by
	 * createConnection2.
	 */
	private static int readTimeOut = 10000; // 10 seconds
	private static int connectTimeout = 10000; // 10 seconds
	private static int readTimeOut_60 = 60000; // 60 seconds
	private static int connectTimeout_10  = 10000; // 10 seconds
	
	/**
	 * Read buffer size for downloadFormCloud; download uses the same 8192 value as a literal.
	 */
	public static int READ_BYTE = 8*1024;
	
	/**
	 * 创建http请求连接
	 * 
	 * @param url
	 *            url地址
	 * @param auth
	 *            连接认证
	 * @param contentLen
	 *            读取的长度
	 */
	public static HttpURLConnection createConnection(String url, String auth,
			int contentLen) {
		// Exceptions are only printed, so callers get null for a malformed URL, or a connection
		// whose setup stopped partway if opening or connecting failed.
		HttpURLConnection conn =  null;
		URL fileURL = null;
		try {
			fileURL = new URL(url);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		if(fileURL !=null)
		{
			try {
				conn = (HttpURLConnection) fileURL.openConnection();
				conn.setDoInput(true);
				conn.setReadTimeout(readTimeOut);
				conn.setConnectTimeout(connectTimeout);
				conn.setDoInput(true);
				conn.setDoOutput(true);
				conn.setUseCaches(false);
				conn.setRequestMethod("POST");
				conn.setRequestProperty("connection", "keep-alive");
				conn.setRequestProperty("access_token", auth);
				conn.setRequestProperty("method", "download");
				conn.setRequestProperty("Connection", "Close");
				Log.i("GatewayMobile","createConnection download");
				// download passes the exact byte length of the JSON body it writes, so this header
				// matches what is sent.
				conn.setRequestProperty("Content-Length", String.valueOf(contentLen));
				conn.connect();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
			// 在设置Connection的各种property时，一定要在conn.connect()上面！！！

		return conn;
	}
	/**
	 * 下载文件
	 * 
	 * @param url
	 *            下载文件地址
	 * @param serverfilepath
	 *            云端文件路径
	 * @param auth
	 *            http认证
	 * @param filename
	 *            下载文件的名字
	 * @param filesize
	 *            下载文件的大小
	 * @param path
	 *            保存文件路径
	 * @return -1：下载文件错误 >=0:下载文件的大小
	 */

	public static int download(DownloadProgressInterface updater, String url, String serverFilePath,
			String auth, String fileName, long fileSize,
			String path, long offset) {
		// Stays -1 unless a 200 reply's header is parsed and the whole block is read.
		int block_size = -1;
		String fullPath = path + File.separator
				+ fileName;
		// The directory is cut at the last "/", e.g. path "/sdcard/dl" with fileName "a.bin" gives
		// "/sdcard/dl"; if the full path has no "/", substring throws before the try block.
		String dir = fullPath.substring(0, fullPath.lastIndexOf("/"));
		File newPath = new File(dir);
		DownLoadRequest request = new DownLoadRequest();
		// The server is asked to start the block at this offset, and the local file is written
		// from the same offset.
		request.setOffset(String.valueOf(offset));
		request.setPath(serverFilePath);
		Gson gson = new Gson();
		MessageDigest md5Digest = null;
		try {
			// The digest is only logged next to the server's MD5; if MD5 is unavailable, hashing
			// is skipped.
			md5Digest = MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException e1) {
			e1.printStackTrace();
		}
		byte[] byteRequest = null;
		try {
			byteRequest = gson.toJson(request).getBytes("utf-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}

		HttpURLConnection conn = null;
		DataInputStream dataInput = null;
		RandomAccessFile writer = null;
		try {
			// Retried once if no connection object was returned; a null byteRequest throws here
			// and ends in the catch with -1.
			conn = FileDownloader.createConnection(url, auth, byteRequest.length);
			if (conn == null){
				conn = FileDownloader.createConnection(url, auth, byteRequest.length);
			}
			if (conn != null) 
			{
				DataOutputStream dos = new DataOutputStream(
						conn.getOutputStream());
				dos.write(byteRequest);
				dos.flush();
				int response = conn.getResponseCode();
				if (response == 200) 
				{
					dataInput = new DataInputStream(
							conn.getInputStream());
					byte[] rbuf = new byte[8192];
					if (!newPath.exists()) {
						newPath.mkdirs();
					}
					boolean isCancel = false;
					double old_percent = 0;
					NumberFormat formatter = new DecimalFormat("0.000");
					// "rws" writes content and metadata synchronously on each write; seeking
					// instead of truncating keeps bytes already downloaded before offset.
					writer = new RandomAccessFile(fullPath, "rws");
					writer.seek(offset);
					
					// Reply layout: a 4-byte big-endian length, that many UTF-8 JSON bytes
					// describing the block, then the raw block bytes.
					int bodyJsonLen = dataInput.readInt();
					byte[] bodyJsonByte = readBody(dataInput, bodyJsonLen);
					Gson bodyGson = new Gson();
					String bodyString = new String(bodyJsonByte,"UTF-8");
					DownLoadResponse downResponse = bodyGson.fromJson(bodyString,DownLoadResponse.class);
					block_size = Util.getInteger(downResponse.getBlock_size());
					
					int size = block_size;
					while (size > 0) {
						int rlen = rbuf.length;
						
						// Caps each read at the bytes left in the block, e.g. block 10000 reads up
						// to 8192, then up to 1808, so nothing past the block is consumed.
						if (rlen > size) {
							rlen = size;
						}
						rlen = dataInput.read(rbuf, 0, rlen);
						if (rlen > 0) {
							writer.write(rbuf, 0, rlen);
							size -= rlen;
							offset += rlen;
							if(md5Digest!=null)
								md5Digest.update(rbuf,0,rlen);
							// Percent is measured against the whole file, e.g. fileSize 1,000,000
							// gives 0.819% after one 8192-byte read and 1.638% after two, which
							// triggers the first report.
							double percent = (double) offset
									/ (double) fileSize * 100;
							// The updater and log run only when progress has grown by at least one
							// point since the last report, so cancellation is seen only at those
							// moments.
							if (percent - old_percent >= 1) {
								old_percent = percent;
								if (updater != null)
									isCancel = updater.updateProgress(offset, "");
								Log.i("intelligentrouter", "download File percent:"
										+ formatter.format(percent)
										+ "block size:" + block_size);
							}
							if (isCancel) {
								Log.i("intelligentrouter",
										"download cancle FileDownloader ");
								break;
							}
						} else {
							// A read returning 0 or end of stream stops the loop with size still
							// above zero, which leads to -1.
							break;
						}
					}
					writer.close();
					dataInput.close();
					// size is nonzero after cancellation or a short stream; bytes already written
					// stay in the file even though -1 is returned.
					if (size != 0) {
						System.out.println("read error");
						conn.disconnect();
						block_size = -1;
					}
					else
					{
						if(md5Digest!=null)
						{
							// The hash covers only this block's bytes and is logged, not compared,
							// so it never changes the result.
							String strMd5 = MD5.byteArrayToHexString(md5Digest.digest());
							Log.i("intelligentrouter", "download,compute md5: "+ strMd5+" download md5:"+downResponse.getBlock_md5());
						}
						conn.disconnect();
					}
				} 
				else 
				{
					conn.disconnect();
					Log.i("intelligentrouter",
							"download fail,response is: " + response);
					block_size = -1;
				}
			}
		} catch (Exception e) {
			// Any exception, including an early end during readInt or a JSON parse error, closes
			// what was opened and returns -1.
			Log.i("intelligentrouter", "download File fail,url:" + url);
			e.printStackTrace();
			closeQuietly(writer);
			closeQuietly(dataInput);
			if (conn != null)
				conn.disconnect();
			block_size = -1;
		}
		return block_size;
	}
	
	/**
	 * Reads up to len bytes and returns fewer if the stream ends first; len 0 gives an empty
	 * array, and a negative len throws, which download turns into -1.
	 */
	private static byte[] readBody(DataInputStream in, int len) throws IOException {
		if (len < 0) {
			throw new IOException("invalid body length: " + len);
		}
		int chunk = Math.min(len, 8192);
		ByteArrayOutputStream out = new ByteArrayOutputStream(chunk);
		byte[] buf = new byte[chunk];
		int remaining = len;
		while (remaining > 0) {
			int n = in.read(buf, 0, Math.min(buf.length, remaining));
			if (n < 0) {
				break;
			}
			out.write(buf, 0, n);
			remaining -= n;
		}
		return out.toByteArray();
	}

	/**
	 * Close failures are only printed so cleanup in catch blocks cannot throw.
	 */
	static void closeQuietly(Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * GET variant with no request body; contentLen is not used, and the read timeout is 60 seconds
	 * instead of 10.
	 */
	public static HttpURLConnection createConnection2(String url, String auth,
			int contentLen) {
		HttpURLConnection conn =  null;
		URL fileURL = null;
		try {
			fileURL = new URL(url);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		if(fileURL !=null)
		{
			try {
				conn = (HttpURLConnection) fileURL.openConnection();
				conn.setReadTimeout(readTimeOut_60);
				conn.setConnectTimeout(connectTimeout_10);
				conn.setDoInput(true);
				conn.setDoOutput(false);
				conn.setUseCaches(false);
				conn.setRequestMethod("GET");
				conn.setRequestProperty("connection", "keep-alive");
				conn.setRequestProperty("access_token", auth);
				conn.connect();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
			// 在设置Connection的各种property时，一定要在conn.connect()上面！！！

		return conn;
	}
	/**
	 * 下载文件
	 * 
	 * @param url
	 *            下载文件地址
	 * @param auth
	 *            http认证
	 * @param filename
	 *            下载文件的名字
	 * @param filesize
	 *            下载文件的大小
	 * @param path
	 *            保存文件路径
	 * @return -1：下载文件错误 >=0:下载文件的大小
	 */

	public static int downloadFormCloud(DownloadProgressInterface updater, String url,
			String auth, String fileName, long fileSize,
			String path, long offset) {
		Log.i("tag downloadFormCloud","name:"+fileName+",url"+url);
		String fullPath = path + File.separator
				+ fileName;
		String dir = fullPath.substring(0, fullPath.lastIndexOf("/"));
		File newPath = new File(dir);
		HttpURLConnection conn = null;
		// Bytes still missing, capped at the block size for this file, e.g. 2,000,000 remaining
		// with a smaller block size reads just one block.
		long length = fileSize - offset;
		int BLOCK_SIZE = Util.getBlockSize(fileSize);
		if(length > BLOCK_SIZE)
			length = BLOCK_SIZE;
		
		int result;
		// Fits in an int because it is capped at an int block size; if offset exceeds fileSize it
		// is negative, the loop is skipped and -1 follows.
		int size = (int)length;
		DataInputStream dataInput = null;
		RandomAccessFile writer = null;
		try {
			conn = FileDownloader.createConnection2(url, auth, size);
			if (conn == null){
				conn = FileDownloader.createConnection2(url, auth, size);
			}
			if (conn != null) 
			{
				// The request carries no offset, so the bytes read are the first size bytes of the
				// response body, written into the file starting at offset.
				dataInput = new DataInputStream(conn.getInputStream());
				byte[] rbuf = new byte[READ_BYTE];
				if (!newPath.exists()) {
					newPath.mkdirs();
				}
				boolean isCancel = false;
				double old_percent = 0;
				NumberFormat formatter = new DecimalFormat("0.000");
				writer = new RandomAccessFile(fullPath, "rws");
				writer.seek(offset);
				
				while (size > 0) {
					int rlen = rbuf.length;
					if (rlen > size) {
						rlen = size;
					}
					rlen = dataInput.read(rbuf, 0, rlen);
					if (rlen > 0) {
						writer.write(rbuf, 0, rlen);
						size -= rlen;
						offset += rlen;
						double percent = (double) offset
								/ (double) fileSize * 100;
						if (percent - old_percent >= 1) {
							old_percent = percent;
							if (updater != null)
								isCancel = updater.updateProgress(offset, "");
							Log.i("downloadFormCloud", "downloadFormCloud File percent:"
									+ formatter.format(percent)
									+ "block size:" + length);
						}
						if (isCancel) {
							Log.i("downloadFormCloud",
									"downloadFormCloud cancle FileDownloader ");
							break;
						}
					} else {
						break;
					}
				}
				writer.close();
				dataInput.close();
				if (size != 0) {
					Log.i("downloadFormCloud","downloadFormCloud download File fail,url:" + url);
					conn.disconnect();
					result = -1;
					return result;
				}
				// The status is checked only after the body was consumed; a non-200 status gives
				// -1 even though bytes were written.
				int response = conn.getResponseCode();
				if (response == 200) 
				{ 
					conn.disconnect();
					// Returns the planned block length; when offset equals fileSize this is 0.
					result = (int)length;
					return result;
				} 
				else 
				{
					conn.disconnect();
					conn = null;
					Log.i("tag downloadFormCloud",
							"downloadFormCloud download fail,response is: " + response);
					result = -1;
					return result;
				}
			}
		} catch (Exception e) {
			Log.i("tag downloadFormCloud", "downloadFormCloud download File fail,url:" + url);
			e.printStackTrace();
			closeQuietly(writer);
			closeQuietly(dataInput);
			conn.disconnect();
			result = -1;
			return result;
		}
		// Reached when both connection attempts returned null.
		result = -1;
		return result;
	}

}
