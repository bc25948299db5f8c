/*
 * Fetches cloud thumbnails for a batch of files in one POST request and caches the decoded
 * bitmaps. download sends a JSON list of paths built by getThumbRequest, then parses a binary
 * reply whose entries refer back to files by list index. It stores each image through saveThumb
 * and returns the indices it stored.
 */
package com.obbetia.intelligentrouter.service;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.google.gson.Gson;
import com.obbetia.intelligentrouter.common.Database;
import com.obbetia.intelligentrouter.entity.FileInfo;
import com.obbetia.intelligentrouter.http.message.GenerateListRequest;
import com.obbetia.intelligentrouter.http.message.GenerateRequest;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class ThumbDownloader
{
	private static int readTimeOut = 10000; // 读取超时
	private static int connectTimeout = 10000; // 超时时间

	/**
	 * The cache key joins path and byte size with no separator, so "/a.jpg" of 1024 bytes becomes
	 * "/a.jpg1024"; ThumbService builds the same key when checking for an existing thumb.
	 */
	private static void saveThumb(Bitmap thumb, FileInfo file)
	{
		String path = file.filePath + String.valueOf(file.fileSize);
		Database.getInstance().setCloudThumb(path, thumb);
	}

	/**
	 * Request entries keep the order of listFile, which matters because the reply refers to files
	 * by their position in this list.
	 */
	private static GenerateListRequest getThumbRequest(List<FileInfo> listFile)
	{
		GenerateListRequest request = new GenerateListRequest();
		List<GenerateRequest> thumbList = new ArrayList<GenerateRequest>();
		request.setList(thumbList);
		if(listFile == null || listFile.size() == 0)
		{
			return request;
		}
		for(FileInfo file:listFile)
		{
			GenerateRequest thumbRequest = new GenerateRequest();
			thumbRequest.setPath(file.filePath);
			thumbList.add(thumbRequest);
		}
		return request;
	}

	/**
	 * Returns the indices whose image bytes were fully read and decoded; a non-200 status returns
	 * an empty list and an I/O error returns whatever was gathered before it.
	 */
	public static List<Integer> download(String url, String auth,
			List<FileInfo> listFile)
	{
		List<Integer> downloadedThumb = new ArrayList<Integer>();
		HttpURLConnection conn = null;
		try
		{
			URL fileURL = new URL(url);
			if(fileURL == null)
			{
				return downloadedThumb;
			}
			conn = (HttpURLConnection) fileURL
					.openConnection();

			Gson gson = new Gson();
			GenerateListRequest request = getThumbRequest(listFile);
			String strJson = gson.toJson(request);
			byte[] byteReq = strJson.getBytes("utf-8");

			conn.setDoInput(true);
			conn.setReadTimeout(readTimeOut);
			conn.setConnectTimeout(connectTimeout);
			conn.setDoInput(true);
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("connection", "keep-alive");
			conn.setRequestProperty("access_token", auth);
			conn.setRequestProperty("method", "generate_list");

			conn.setRequestProperty("Connection", "Close");
			conn.setRequestProperty("Content-Length",
					String.valueOf(byteReq.length));
			conn.connect();

			DataOutputStream dos = new DataOutputStream(conn.getOutputStream());
			dos.write(byteReq);
			dos.flush();
			
			int response = conn.getResponseCode();
			if (response == HttpURLConnection.HTTP_OK)
			{
				DataInputStream is = new DataInputStream(conn.getInputStream());
				byte[] rbuf = new byte[8192];
				// The reply begins with a big-endian entry count and one status byte, followed by
				// entries of index, image size and image bytes.
				int num = is.readInt();
				byte ret = is.readByte();
				Bitmap bitmap = null;
				for (int i = 0; i < num; ++i)
				{
					int uid = is.readInt();
					int size = is.readInt();
					if (size < 0)
					{
						Log.e("GatewayMobile", "invalid thumb size: " + size);
						break;
					}
					// A zero size means no thumbnail for that index, and it is not reported as
					// downloaded.
					if (size != 0)
					{
						System.out.printf(
								"downloading thumb list index=%d, thumb SIZE=%d\n",
								uid, size);
						ByteArrayOutputStream imgStream = new ByteArrayOutputStream(
								Math.min(size, rbuf.length));
						int rlen;
						// Reads at most one buffer at a time; a 20000-byte image takes reads of
						// 8192, 8192 and 3616 bytes when each read fills its request.
						while (size > 0)
						{
							rlen = rbuf.length > size ? size : rbuf.length;
							rlen = is.read(rbuf, 0, rlen);
							if (rlen <= 0)
							{
								break;
							}
							imgStream.write(rbuf, 0, rlen);
							size -= rlen;
						}
						// A short read leaves the stream misaligned for the next entry, so parsing
						// stops here and only earlier entries are returned.
						if (size != 0)
						{
							// something wrong
							Log.e("GatewayMobile", "read error,remain size: "
									+ size);
							break;
						}
						byte[] imgData = imgStream.toByteArray();
						try
						{
							bitmap = BitmapFactory.decodeByteArray(imgData, 0,
									imgData.length);
						}
						catch (OutOfMemoryError e)
						{
							Log.e("GatewayMobile", "decode thumb failed, index=" + uid);
							// Skipping is possible because this image's bytes were already
							// consumed, so the next entry still starts at the right position.
							continue;
						}
						// 将图片保存到缓存中
						if (uid >= 0 && uid < listFile.size())
						{
							saveThumb(bitmap, listFile.get(uid));
						}
						downloadedThumb.add(uid);
					}
				}
				is.close();
				dos.close();
				conn.disconnect();
				return downloadedThumb;
			}
			else
			{
				conn.disconnect();
				Log.i("intelligentrouter", "thumbdownloader download fail,response is: " + response);
				return downloadedThumb;
			}
		}
		catch (OutOfMemoryError e)
		{
			e.printStackTrace();
			return downloadedThumb;
		}
		catch (IOException e)
		{
			Log.i("GatewayMobile", "download image fail,url:" + url);
			e.printStackTrace();
			return downloadedThumb;
		}
		finally
		{
			if (conn != null)
			{
				conn.disconnect();
			}
		}
	}
}
