/*
 * Downloads a whole response body into a file with one GET request and reports the outcome through
 * a DownloadProgressInterface callback. createConnection builds the request with 10-second
 * timeouts and an access_token header and connects it. download tries to get a connection twice,
 * truncates the target file, copies the body until end of stream, and then reports SUCCESS with
 * the file name or FAIL with an empty name.
 */
package com.obbetia.intelligentrouter.common;

import android.util.Log;

import java.io.DataInputStream;
import java.io.File;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

public class IconDownloader {

    /**
     * Negative codes keep these results apart from any non-negative value the callback may also
     * receive.
     */
    public static final int SUCCESS = -1;
    public static final int FAIL = -2;

    private static int readTimeOut = 10000;
    private static int connectTimeout = 10000;

    /**
     * A malformed URL returns null. If connect() throws, the already-opened connection is still
     * returned, so failure then appears when download reads the input stream.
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
     * @param file_path 保存目录
     * @return 是否下载成功
     */
    public static boolean download(DownloadProgressInterface _oUpdateProgress, String _strFileUrl, String auth_ke,
            String _strFileName, String file_path) {
        // The target directory is created when missing before the file is opened.
        String _strFilePath = file_path + File.separator + _strFileName;
        File newPath = new File(file_path);
        HttpURLConnection conn = null;
        DataInputStream inputStream = null;
        RandomAccessFile writer = null;
        try {
            // A null connection gets one more attempt before the method gives up and reports FAIL.
            conn = createConnection(_strFileUrl, auth_ke);// 创建连接
            if (conn == null) {
                conn = createConnection(_strFileUrl, auth_ke);
            }
            if (conn != null) {
                inputStream = new DataInputStream(conn.getInputStream());
                byte rbuf[] = new byte[8192];
                int rlen = 0;
                if (!newPath.exists()) {
                    newPath.mkdirs();
                }

                // "rws" mode writes content and metadata to storage synchronously on each write.
                writer = new RandomAccessFile(_strFilePath, "rws");
                // Truncating to zero drops any older, longer file with the same name.
                writer.setLength(0);
                writer.seek(0);
                // The condition is always true, so the loop ends only when read returns zero or
                // -1.
                while ((rlen = rbuf.length) > 0) {
                    rlen = inputStream.read(rbuf, 0, rlen);
                    if (rlen <= 0) {
                        break;
                    }
                    writer.write(rbuf, 0, rlen);
                }
                writer.close();
                inputStream.close();

                // The response code is only logged; success is reported whenever the body was read
                // without an exception.
                int res = conn.getResponseCode();
                conn.disconnect();
                Log.e("intelligentrouter", "response code:" + res);
                _oUpdateProgress.updateProgress(SUCCESS, _strFileName);
                return true;
            }
        } catch (Exception e) {
            // Cleanup on failure closes whatever was opened before the exception and disconnects
            // before FAIL is reported.
            FileDownloader.closeQuietly(writer);
            FileDownloader.closeQuietly(inputStream);
            if (conn != null) {
                conn.disconnect();
            }

            Log.i("intelligentrouter", "download File fail,url:" + _strFileUrl);
            e.printStackTrace();
            _oUpdateProgress.updateProgress(FAIL, "");
            return false;
        }
        _oUpdateProgress.updateProgress(FAIL, "");
        return false;
    }
}
