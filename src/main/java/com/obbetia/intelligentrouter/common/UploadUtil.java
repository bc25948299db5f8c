/*
 * Sends one block of a local file, starting at a given offset, to an HTTP endpoint by POST. It
 * returns the block size on success or -1 on failure, so a caller can add the result to offset
 * before the next call. The uploadFile path sends a body made of a 4-byte big-endian length, JSON
 * metadata carrying the block's MD5 from getFileBlockMd5, and then the raw block, capped at
 * MAX_BLOCK_SIZE. The uploadFileToCloud path sends only the raw block, sized by Util.getBlockSize,
 * and checks error_code in the reply. In both paths the DownloadProgressInterface reports progress
 * and can stop a non-thumbnail upload.
 */
package com.obbetia.intelligentrouter.common;

import android.util.Log;

import com.google.gson.Gson;
import com.obbetia.intelligentrouter.http.message.ResponseMessage;
import com.obbetia.intelligentrouter.http.message.UploadMetaRequest;
import com.obbetia.intelligentrouter.http.message.UploadMetaResponse;

import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.MessageDigest;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.UUID;

public class UploadUtil {
    private static final String TAG = "UploadFile";
    /**
     * Random once per class load; it appears only in the Content-Type header that toUploadFile
     * sends.
     */
    private static final String BOUNDARY =  UUID.randomUUID().toString();
    private static final String CONTENT_TYPE = "application/octet-stream";
    /**
     * Read size for each file read and MD5 update, 8192 bytes; it is public and mutable, and every
     * loop reads its current value.
     */
    public static int READ_BYTE = 1024*8;								 
    /**
     * That is 262,144 bytes; it applies only in toUploadFile and only when is_thumb is "0".
     */
    public static int MAX_BLOCK_SIZE = 256*1024;			 //每次分块上传的最大块大小
    /**
     * This pair of 10-second timeouts is used by toUploadFile; the 30-second read and 60-second
     * connect pair below is used by toUploadFileCloud.
     */
    private static int readTimeOut = 10 * 1000; 											 //读取超时 毫秒
    private static int connectTimeout = 10 * 1000; 										 //超时
    private static int readTimeOut_30 = 30 * 1000; 										 //读取超时 毫秒
    private static int connectTimeout_60 = 60 * 1000; 								//超时
  
    /**
     * Both upload methods reset this to 0; their local variable of the same name holds the start
     * time instead.
     */
    private static int requestTime = 0;
	  /**
     * 上传文件
     * @param notice
     * @param filePath
     * @param RequestURL
     * @return
     */
    public static long uploadFile(DownloadProgressInterface notice,String filePath,String RequestURL,String auth
    		,String targetPath,long offset,String is_thumb) {
    	// The File constructor sits outside the try, so a null filePath throws
    	// NullPointerException to the caller. Any other exception from toUploadFile, for example
    	// from a null is_thumb, is caught and turned into -1.
    	File file = new File(filePath);
    	
    	if (file.getPath() == null || file==null|| !file.exists()) {
			Log.i("intelligentrouter","文件不存在");
			return -1;
		}
    	if (RequestURL == null) {
    		Log.i("GatewayMobile", "url 是空的:");
    		return -1;
		}
    	
    	try {
			Log.i(TAG, "请求的URL="+RequestURL);
			Log.i(TAG, "请求的fileName="+file.getName());
			Log.i(TAG, "请求的offset="+offset);
			
			return toUploadFile(notice,file,RequestURL,auth,targetPath,offset,is_thumb);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return -1;
	       
    }
    
    /**
     * 上传文件
     * @param notice
     * @param filePath
     * @param RequestURL
     * @return
     */
    public static long uploadFileToCloud(DownloadProgressInterface notice,String filePath,String RequestURL,String auth
    		,String targetPath,long offset,String is_thumb) {
    	// Same checks as uploadFile, but it delegates to the raw-block upload with longer
    	// timeouts.
    	File file = new File(filePath);
    	
    	if (file.getPath() == null || file==null|| !file.exists()) {
			Log.i("intelligentrouter","文件不存在");
			return -1;
		}
    	if (RequestURL == null) {
    		Log.i("intelligentrouter", "url 是空的:");
    		return -1;
		}
    	
    	try {
			Log.i(TAG, "请求的URL="+RequestURL);
			Log.i(TAG, "请求的fileName="+file.getName());
			Log.i(TAG, "请求的offset="+offset);
			
			return toUploadFileCloud(notice, file, RequestURL, auth, targetPath, offset, is_thumb);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return -1;
	       
    }
    
    /**
     * Writes value big-endian into buffer[offset..offset+3]; for example, 300 (0x12C) becomes 00
     * 00 01 2C.
     */
    private static void intToBytes(int value, byte[] buffer, int offset){
		buffer[offset+3] = (byte)(value&0xff);  //最低位 
		buffer[offset+2] = (byte)((value>>8)&0xff); 
		buffer[offset+1] = (byte)((value>>16)&0xff); 
		buffer[offset]  = (byte)((value>>24)&0xff);  //最高位
	}
	/**
	 * 在块粒度上计算MD5值
	 * @param file		文件
	 * @param block_size	块大小
	 * @param offset 		偏移量
	 * @return
	 */
	public static String getFileBlockMd5(File file,long block_size,long offset)
	{
		// Set to null when opening, reading or hashing throws.
		String strMd5 = "abcdefghijklmnopqrstuvw";
		RandomAccessFile reader = null;
		try {
			
			 reader = new RandomAccessFile(file, "r");
			 reader.seek(offset);
			
			 long curLen = offset;
		     byte[] bytes = new byte[READ_BYTE];
		     
		     // Each read is capped at READ_BYTE and shrinks on the last pass so it never crosses
		     // offset+block_size. Example: block_size 20000 reads 8192, 8192 and then 3616 bytes.
		     long remain_read = READ_BYTE;
		     if(block_size<READ_BYTE)
		     {
		    	 remain_read = block_size;
		     }
			 MessageDigest md5Digest = null;
			 md5Digest = MessageDigest.getInstance("MD5");
			 while (true) {
                 int len = reader.read(bytes, 0, (int)remain_read);
                 if(len==-1)
	           	 {
	           		
	           		break;
	           	 }
                 curLen = curLen + len;
                 
                 if((block_size+offset-curLen)<READ_BYTE)
                 {
                	 remain_read = block_size+offset-curLen;
                 }
                 else
                 {
                	 remain_read = READ_BYTE;
                 }
                
                 if(md5Digest!=null)
                 {
                	 md5Digest.update(bytes,0,len);
                	
                 }
                 // If the file ends before the block does, the hash covers only the bytes up to
                 // the end of the file.
                 if(curLen>=file.length())
                 {
                	
                	 break;
                 }
                 if(curLen>=(offset+block_size))
                 {
                	
                	 break;
                 }
             }
			 reader.close();
			
			 if(md5Digest!=null )
			 {
				 // This hex string is what toUploadFile sends as block_md5.
				 strMd5 = MD5.byteArrayToHexString(md5Digest.digest());
				
				 Log.i("intelligentrouter","file upload,getFileBlockMd5: "+strMd5);
			 }

			}catch(   Exception   e )
			{   
				e.printStackTrace();
				strMd5 = null;
				if (reader != null) { try { reader.close(); } catch (IOException ignored) { } }
				
			 }
		return strMd5; 
	}
	
	 private static long toUploadFile(DownloadProgressInterface notice,File file, String RequestURL,String auth
	    		,String targetPath,long offset,String is_thumb) {
		 	RandomAccessFile reader = null;
		    String result = null;
		    UploadUtil.requestTime = 0;
		    boolean isCancel = false;
		    DataOutputStream dos = null;
		    Log.i("tag targetPath", targetPath);
		    Log.i("tag file.length()", String.valueOf(file.length()));
		    Log.i("tag offset", String.valueOf(offset));
		    long requestTime = System.currentTimeMillis();
		    java.net.URL url = null;
		    HttpURLConnection conn = null;
		   
			  try {
				  url = new URL(RequestURL);
				 
				  conn = (HttpURLConnection) url.openConnection();
				  // Chunked streaming sends the body in 128 KiB chunks as it is written, instead
				  // of buffering the whole block in memory.
				  conn.setChunkedStreamingMode(1024*128);
				  conn.setReadTimeout(readTimeOut);
				  conn.setConnectTimeout(connectTimeout);
				  conn.setDoInput(true);
				  conn.setDoOutput(true);
				  conn.setUseCaches(false);
				 
				  conn.setRequestMethod("POST");
				  
				  conn.setRequestProperty("access_token",auth);
				  conn.setRequestProperty("connection", "keep-alive");			  
				  // setRequestProperty replaces the earlier value, so only one access_token header
				  // is sent.
				  conn.setRequestProperty("access_token", auth);
				  //分块上传
				  conn.setRequestProperty("method", "upload_meta");
				 
				  reader = new RandomAccessFile(file, "r");
				  reader.seek(offset);
				
				 long curLen = offset;
			     byte[] bytes = new byte[READ_BYTE];
			     long remain_read = READ_BYTE;
			     double old_percent = 0;
			     double percent = 0;
			     NumberFormat formatter = new DecimalFormat("0.000");
			     
			     // The block is the rest of the file from offset; only non-thumbnails ("0") are
			     // capped. Example: for a 1,000,000-byte file, offset 0 sends 262,144 bytes, while
			     // offset 786,432 sends the remaining 213,568. A null is_thumb throws here.
			     long block_size = file.length() - offset;
			     //非缩略图时分块上传
			     if(is_thumb.equals(String.valueOf(0)))
			     {
			    	 if(block_size>MAX_BLOCK_SIZE)
			    	 {
			    		
			    		 block_size = MAX_BLOCK_SIZE;
			    	 }
			     }
			     
			     if(block_size<READ_BYTE)
			     {
			    	 remain_read = block_size;
			     }
			     
			     //分块信息写在请求体的开头
			     UploadMetaRequest upRequest = new UploadMetaRequest();
			     // The same byte range is hashed before the connection opens, so the file is read
			     // twice. If hashing fails, -1 is returned and finally still closes the reader and
			     // the connection.
			     String md5 = getFileBlockMd5(file,block_size,offset);
			     if (md5 == null) {
			    	 return -1;
			     }
			     
			     upRequest.setBlock_md5(md5);
			     upRequest.setBlock_size(String.valueOf(block_size));
			     upRequest.setFile_size(String.valueOf(file.length()));
			     upRequest.setOffset(String.valueOf(offset));
			     upRequest.setOndup("newcopy");
			     upRequest.setIs_thumb(is_thumb) ;		  
				 upRequest.setPath(targetPath);
				 
				 Gson gson = new Gson();
	             String request = gson.toJson(upRequest);
	             byte[] byRequest;
	             // Encoding to bytes first makes the length prefix and Content-Length count bytes
	             // rather than characters.
	             byRequest = request.getBytes("UTF-8");
	             // Counts the 4-byte prefix, the JSON and the block bytes that follow in the same
	             // body.
	             conn.setRequestProperty("Content-Length", String.valueOf(byRequest.length+4+block_size));
				 conn.setRequestProperty("Content-Type", CONTENT_TYPE + ";"+"boundary=" + BOUNDARY);
				 conn.connect();
				  
				  dos = new DataOutputStream(conn.getOutputStream());			    
				 
				  //先写4字节的请求长度，再写请求内容
				  byte[] byLength = new byte[4];
				  // Body layout: the 4-byte JSON length, then the JSON, then the block bytes
				  // streamed by the loop below.
				  UploadUtil.intToBytes(byRequest.length, byLength, 0);			
				  dos.write(byLength);
				  
				  dos.write(byRequest);
				
				  dos.flush();	
				  
				  while (true) {
	                
	                 // remain_read follows the same arithmetic as getFileBlockMd5, so the bytes
	                 // sent match the bytes hashed.
	                 int len = reader.read(bytes, 0,(int)remain_read);
	                 if(len==-1)
	                 {
	                	
	                	break;
	                 }
	              
	                 curLen = curLen + len;
	                 
	                 // The percentage is over the whole file, not the block, and the callback
	                 // fires only after at least one more point has been reached. Example: in a
	                 // 1,000,000-byte file from offset 0, 8192 bytes is 0.82% and gives no call,
	                 // while 16384 bytes is 1.64% and does.
	                 percent = (double)curLen/file.length()*100;
	                 if (percent - old_percent >= 1) {
	                	 old_percent = percent;
	                	
	                	 isCancel = notice.updateProgress(curLen, "");
	                	 Log.i("intelligentrouter","upload percent:"+formatter.format(percent));
	                	
					}
	                 
	                 dos.write(bytes, 0, len);
	                 dos.flush();
	                 if((offset+block_size-curLen)<READ_BYTE)
	                 {
	                	 remain_read = offset+block_size-curLen;
	                 }
	                 else
	                 {
	                	 remain_read = READ_BYTE;
	                 }
	                 
	                 // A cancel returned by the callback is honoured only for non-thumbnails; it
	                 // is checked after the current buffer has been written.
	                 if(isCancel&&is_thumb.equals(String.valueOf(0)))
	                 {
	                	
	        			 Log.i("intelligentrouter","upload complete");  
	                	
	                	 break;
	                 }
	                 
	                 if(curLen>=file.length())
	                 {
	        			 Log.i("intelligentrouter","upload complete");  
	                	 break;
	                 }
	                 if(curLen>=(offset+block_size))
	                 {
	                	 
	        			 Log.i("intelligentrouter","upload complete");  
	        			 
	                	 break;
	                 }
	                
	               
 
	             }
				 reader.close();
			     //如果在上传过程中，点击停止上传按钮了，则直接关闭
			     if (isCancel&&is_thumb.equals(String.valueOf(0))) {
			    	 conn.disconnect();
					 return -1;
				}
			    // getResponseCode finishes sending the request and blocks until the status line
			    // arrives, or until the read timeout.
			    int res = conn.getResponseCode();		
			    
			    long total_time =  ((int) ((System.currentTimeMillis() - requestTime) / (long) 1000));
			    Log.i(TAG, "response code:"+res);
			   
			    if(res==200)
			    {	
			    	
			    	
			    	 Log.i(TAG, "request success");
			         // The whole response body is read and parsed as UploadMetaResponse; the
			         // server filename, or null, is handed to updateProgress with position 0.
			         InputStream input = conn.getInputStream();
			         // The response JSON is read until the end of the stream.
			         String s = Util.readString(input);
			    
			         Gson resGson = new Gson();
			         
			         UploadMetaResponse upResponse = resGson.fromJson(s, UploadMetaResponse.class);
			     
			         result = upResponse != null ? upResponse.getFilename() : null;
			         notice.updateProgress(0, result);
			         Log.i(TAG, "result : "+ result);
			         conn.disconnect();	
			         // Success returns block_size, the bytes this request covered, not the total
			         // uploaded so far.
			         return block_size;
			         
			          
			    }
			    else
			    {
			    	
			    	conn.disconnect();
			    	// A status other than 200 falls through to -1.
			    	Log.i(TAG, "request error,code:"+res);
			    }   
			    
	        } catch (MalformedURLException e) {
	        	
	            Log.i(TAG, "request error,error:"+e.getMessage());
	        	
	            e.printStackTrace();
	        } catch (IOException e) {
	            e.printStackTrace();
	        } finally {
	            // finally also runs after the early returns; closing the reader a second time and
	            // disconnecting again cause no error.
	            if (reader != null) { try { reader.close(); } catch (IOException e) { } }
	            if (conn != null) { conn.disconnect(); }
	        }
		
		  return -1;
	    }
	 
	 
	
	 	private static long toUploadFileCloud(DownloadProgressInterface notice,File file, String RequestURL,String auth
	    		,String targetPath,long offset,String is_thumb) {
		 	RandomAccessFile reader = null;
		    String result = null;
		    UploadUtil.requestTime = 0;
		    boolean isCancel = false;
		    Log.i("tag_targetPath", targetPath);
		    Log.i("tag_file.length()", String.valueOf(file.length()));
		    Log.i("tag_offset", String.valueOf(offset));
		    long requestTime = System.currentTimeMillis();

		    java.net.URL url = null;
		    HttpURLConnection conn = null;	   
			  try {
				 
				  url = new URL(RequestURL);
				 
				  conn = (HttpURLConnection) url.openConnection();
				  conn.setChunkedStreamingMode(1024*128);
				  // Same request setup as toUploadFile, but with longer timeouts and no "method"
				  // header.
				  conn.setReadTimeout(readTimeOut_30);
				  conn.setConnectTimeout(connectTimeout_60);
				  conn.setDoInput(true);
				  conn.setDoOutput(true);
				  conn.setUseCaches(false);
				  conn.setRequestMethod("POST");
				  
				  conn.setRequestProperty("access_token",auth);
				  conn.setRequestProperty("connection", "keep-alive");			  
				  conn.setRequestProperty("access_token", auth);
				 
				  reader = new RandomAccessFile(file, "r");
			
				  reader.seek(offset);
			
				 long curLen = offset;
			     byte[] bytes = new byte[READ_BYTE];
			     long remain_read = READ_BYTE;
			     double old_percent = 0;
			     double percent = 0;
			     NumberFormat formatter = new DecimalFormat("0.000");
			     // Here the cap for non-thumbnails comes from Util.getBlockSize on the file length
			     // rather than from MAX_BLOCK_SIZE.
			     long BLOCK_SIZE = Util.getBlockSize(file.length());
			     long block_size = file.length() - offset;
			     //非缩略图时分块上传
			     if(is_thumb.equals(String.valueOf(0)))
			     {
			    	 if(block_size>BLOCK_SIZE)
			    	 {
			    		
			    		 block_size = BLOCK_SIZE;
			    	 }
			     }
			     
			     if(block_size<READ_BYTE)
			     {
			    	 remain_read = block_size;
			     }
			     
			    //设置传输大小
			     long content_len = block_size;
			     conn.setRequestProperty("Content-Length", String.valueOf(content_len));
				  conn.setRequestProperty("Content-Type",CONTENT_TYPE );
				 conn.connect();
				  DataOutputStream dos = new DataOutputStream(conn.getOutputStream());
				  while (true) {
	                
	                 int len = reader.read(bytes, 0,(int)remain_read);
	                 if(len==-1)
	                 {
	                	break;
	                 }
	               
	                 curLen = curLen + len;
	                 
	                 percent = (double)curLen/file.length()*100;
	                 if (percent - old_percent >= 1) {
	                	 old_percent = percent;
	                	
	                	 isCancel = notice.updateProgress(curLen, "");
	                	 Log.i("intelligentrouter","upload percent:"+formatter.format(percent));
	        			
					}
	                 dos.write(bytes, 0, len);
	                 dos.flush();
	                 if((offset+block_size-curLen)<READ_BYTE)
	                 {
	                	 remain_read = offset+block_size-curLen;
	                 }
	                 else
	                 {
	                	 remain_read = READ_BYTE;
	                 }
	                 
	                 // As in toUploadFile, only non-thumbnail uploads stop on cancel.
	                 if(isCancel&&is_thumb.equals(String.valueOf(0)))
	                 {
	                	
	        			 Log.i("intelligentrouter","upload cancel");  
	                	
	                	 break;
	                 }
	                 
	                 if(curLen>=file.length())
	                 {
	        			 Log.i("intelligentrouter","upload complete");  
	        			 
	                	 break;
	                 }
	                 if(curLen>=(offset+block_size))
	                 {
	                	 
	        			 Log.i("intelligentrouter","upload complete");  
	        			 
	                	 break;
	                 }
	                
	             }
				 reader.close();
				
			     //如果在上传过程中，点击停止上传按钮了，则直接关闭
			     if (isCancel&&is_thumb.equals(String.valueOf(0))) {
			    	 conn.disconnect();
					 return -1;
				}
			    int res = conn.getResponseCode();	
			  
			    long total_time =  ((int) ((System.currentTimeMillis() - requestTime) / (long) 1000));
			    Log.e(TAG, "toUploadFileCloud response code:"+res);
			    
			    if(res==200)
			    {			    	
			    	
			    	 Log.e(TAG, "request success");
			         InputStream input = conn.getInputStream();
			         String s = Util.readString(input);
			         Gson resGson = new Gson();
			         
			         ResponseMessage upResponse = resGson.fromJson(s, ResponseMessage.class);
			     
			         // result is never assigned in this method, so the callback always gets null
			         // as the name here.
			         notice.updateProgress(0, result);
			         if (upResponse != null) {
			        	 Log.e(TAG, "error_code : "+ upResponse.getError_code()+" error_msg:"+upResponse.getError_msg());
			        	 // An HTTP 200 still counts as failure when the reply carries an
			        	 // error_code other than "0".
			        	 if (upResponse.getError_code() != null && !upResponse.getError_code().equals("0")) {
			        		 conn.disconnect();
			        		 return -1;
			        	 }
			         }
			         conn.disconnect();	
			         // HTTP 200 with no error_code or error_code "0" is success.
			         return block_size;
			          
			    }
			    else
			    {
			    	
			    	conn.disconnect();
			    	Log.e(TAG, "request error,code:"+res);
			    }
	        } catch (MalformedURLException e) {
	        	
	            Log.e(TAG, "request error,error:"+e.getMessage());
	            e.printStackTrace();
	        } catch (IOException e) {
	            e.printStackTrace();
	        } finally {
	            if (reader != null) { try { reader.close(); } catch (IOException e) { } }
	            if (conn != null) { conn.disconnect(); }
	        }
		
		  return -1;
	    }
    
	/**
	 * Returns the static counter, which this class only ever sets to 0.
	 */
	public int getRequestTime(){
		return requestTime;
	}
}
