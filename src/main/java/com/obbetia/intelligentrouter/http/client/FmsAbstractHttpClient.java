/*
 * Builds and sends HTTP requests to a cloud endpoint with Apache HttpClient, and turns JSON
 * replies into typed response objects. A client holds the endpoint, token, method, task id and
 * remote-mode key. request() folds these into the client's header list and returns an inner
 * FmsCloudRequest; path, header and content-type calls chain on it before execute, executeJson or
 * a verb shortcut sends it. In remote mode, outgoing bodies are Triple-DES encrypted and
 * ReadResponseContent decrypts or unpacks replies before Gson parses them. Static state is shared
 * by every instance: the list of in-flight requests that removeALlPrevReq aborts, the
 * handshake-failure flag that moves HTTPS GET and POST to FmsHttpConn, and a background sender
 * thread that execute starts once.
 */
package com.obbetia.intelligentrouter.http.client;

import android.annotation.SuppressLint;
import android.util.Base64;
import android.util.Log;

import com.google.gson.Gson;
import com.obbetia.intelligentrouter.common.DataCache;
import com.obbetia.intelligentrouter.common.MD5Utils;
import com.obbetia.intelligentrouter.common.TripleDESEncPlus;
import com.obbetia.intelligentrouter.common.ZLibUtils;
import com.obbetia.intelligentrouter.http.message.MessageRequest;
import com.obbetia.intelligentrouter.http.message.MessageResponse;
import com.obbetia.intelligentrouter.http.message.ResponseMessage;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.net.ssl.SSLHandshakeException;

import org.apache.http.Header;
import org.apache.http.HeaderElement;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpHead;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.HttpHostConnectException;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.client.DefaultRedirectHandler;
import org.apache.http.message.BasicHeaderElement;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;

@SuppressLint("DefaultLocale")
public class FmsAbstractHttpClient {
	/**
	 * Relative path of the remote-control endpoint. A request URI containing it is rewritten onto
	 * the configured HTTPS base, and its bodies are wrapped in MessageRequest/MessageResponse
	 * envelopes.
	 */
	private String REMOTE_REQUEST_URL = "remotectrl/rctrl/user/client_rctrl_request.do";
	public FmsCloud fmsCloud;
	/**
	 * Headers accumulate here across calls. Each FmsCloudRequest holds this same list, not a copy,
	 * so headers added on a request stay for later requests from this client.
	 */
	List<HeaderElement> headerList = new ArrayList<HeaderElement>();
	public String endpointURL;
	public String token;
	public boolean is_remote = false;
	public String secret_key;
	public String method;
	public String task_id;
	/**
	 * GET and POST requests sit here only while they execute, so removeALlPrevReq can abort them.
	 */
	public static List<HttpRequestBase> reqList = Collections.synchronizedList(new ArrayList<HttpRequestBase>());
	/**
	 * Set by the first SSLHandshakeException in any instance and never reset here. After that,
	 * every HTTPS GET or POST goes through FmsHttpConn.
	 */
	public static boolean isHandshakeFailed = false;
	
	/**
	 * Aborts on a background thread. The list is locked while it is iterated because a
	 * synchronized list does not guard iteration by itself.
	 */
	public static void removeALlPrevReq(){
		new Thread(new Runnable() {
			@Override
			public void run() {
				synchronized (reqList) {
					for (HttpRequestBase req : reqList) {
						req.abort();
					}
				}
			}
		}).start();
	}

	public FmsAbstractHttpClient() {
	}

	public FmsAbstractHttpClient(String endpointURL, boolean is_remote,
			String secretKey) {
		this(endpointURL, null, is_remote, secretKey);
	}

	public FmsAbstractHttpClient(String endpointURL, String token,
			boolean is_remote, String secretKey) {
		this.endpointURL = endpointURL;
		this.token = token;
		init(is_remote, secretKey);
	}

	public void setToken(String token) {
		this.token = token;
	}

	public void setEndpointURL(String url) {
		this.endpointURL = url;
	}

	public void setMethod(String method) {
		this.method = method;
	}

	public void setTaskID(String task_id) {
		this.task_id = task_id;
	}

	/**
	 * Must run before any request is executed, because execute and the remote checks read
	 * fmsCloud, is_remote and secret_key. Each call replaces fmsCloud with a newly initialized
	 * one.
	 */
	public void init(boolean pis_remote, String secretKey) {
		is_remote = pis_remote;
		secret_key = secretKey;
		fmsCloud = new FmsCloud(is_remote);
		fmsCloud.initialize();

	}

	/**
	 * Drops every element with this name, scanning backwards so removals don't shift unvisited
	 * indexes, then adds one. The header therefore keeps only its latest value.
	 */
	private void setHeader(String name, String value) {
		for (int i = headerList.size() - 1; i >= 0; i--) {
			if (headerList.get(i).getName().equals(name))
				headerList.remove(i);
		}
		headerList.add(new BasicHeaderElement(name, value));
	}

	/**
	 * Content-type is skipped only when an element equal in name and value is already present, so
	 * a different media type adds a second Content-type. Token, method and task_id replace any
	 * earlier value.
	 */
	public FmsCloudRequest request(String uri, String mediatypes) {
		BasicHeaderElement headerelement = new BasicHeaderElement(
				"Content-type", mediatypes);
		if (!headerList.contains(headerelement))
			headerList.add(headerelement);

		if (token != null) {
			setHeader("access_token", token);
		}
		if (method != null) {
			setHeader("method", method);
		}
		if (task_id != null) {
			setHeader("task_id", task_id);
		}

		return new FmsCloudRequest(uri, headerList);
	}

	public FmsCloudRequest request(String uri) {
		return request(uri, "application/json");
	}

	/**
	 * A fluent builder for one call on the shared header list. RequestUri can be rewritten by
	 * path() and by execute.
	 */
	@SuppressLint("DefaultLocale")
	public class FmsCloudRequest {
		String RequestUri;
		List<HeaderElement> headerList;

		private FmsCloudRequest(String Uri, List<HeaderElement> headerList) {
			RequestUri = Uri;
			this.headerList = headerList;
		}

		/**
		 * Joins with exactly one slash. For example, "a" plus "b" gives "a/b", and "a/" plus "/b"
		 * gives "a/b".
		 */
		public FmsCloudRequest path(String path) {
			if (!RequestUri.endsWith("/") && !path.startsWith("/"))
				RequestUri += "/";

			if (RequestUri.endsWith("/") && path.startsWith("/"))
				RequestUri = RequestUri.substring(0, RequestUri.length() - 1);

			RequestUri += path;

			return this;
		}

		public FmsCloudRequest ContentType(String Type) {
			BasicHeaderElement headerelement = new BasicHeaderElement(
					"Content-type", Type);
			if (!headerList.contains(headerelement))
				headerList.add(headerelement);
			return this;
		}

		public FmsCloudRequest ContentJson() {
			return ContentType("application/json");
		}

		public FmsCloudRequest Header(String name, String value) {
			BasicHeaderElement headerelement = new BasicHeaderElement(name,
					value);
			if (!headerList.contains(headerelement))
				headerList.add(headerelement);
			return this;
		}

		/**
		 * type must be a ResponseMessage subtype with a no-argument constructor, because the
		 * result is cast and may be created by newInstance. Returns null for a null response, and
		 * also when parsing fails on an HTTP 200.
		 */
		public <T> T ReadResponseContent(HttpResponse response, Class<T> type) {
			T ret = null;
			if (response == null) {
				Log.i("intelligentrouter", "ReadResponseContent response is null "
						+ RequestUri);
				return null;
			}

			StatusLine sl = response.getStatusLine();

			try {
				
				Log.i("intelligentrouter","response status: " + String.valueOf(sl.getStatusCode()) + " " + sl.getReasonPhrase());

				String respjson = EntityUtils.toString(response.getEntity(),
						"UTF-8");
				String tmpRespJson = null;
				Gson gson;

				if (is_remote) {
					// A missing X-encrypt header counts as encrypted.
					boolean isEncrypt = true;
					for (Header item : response.getAllHeaders()) {
						if (item.getName().equals("X-encrypt")) {
							isEncrypt = Boolean.valueOf(item.getValue());
							break;
						}
					}

					if (isEncrypt) {
						String key = secret_key;
						// For this one fixed key, the real key is the Base64 of an MD5-based
						// digest of it.
						if(secret_key.equals("<DEFAULT_SECRET_KEY>")){
							key = new String(Base64.encode(MD5Utils.Md5WithSixtyByte(secret_key).getBytes(), Base64.DEFAULT));
						}						
						
						// A failed decrypt is ignored, and the undecrypted text is parsed as it
						// is.
						try {
							respjson = TripleDESEncPlus.decrypt(key, respjson);
						} catch (Exception e) {						
						}

						// The remote-control reply is an envelope whose response field holds
						// Base64 JSON, which is decoded further down.
						if (RequestUri.contains(REMOTE_REQUEST_URL)) {
							gson = new Gson();
							MessageResponse msgRes = gson.fromJson(respjson,
									MessageResponse.class);
							tmpRespJson = msgRes.getResponse();
						}
					} else {
						// Unencrypted replies carry their payload in the envelope as Base64 of
						// zlib data, which itself inflates to Base64 of UTF-8 JSON.
						gson = new Gson();
						MessageResponse msgRes = gson.fromJson(respjson,
								MessageResponse.class);
						tmpRespJson = msgRes.getResponse();
						if (tmpRespJson != null) {
							byte[] decodeContent = Base64.decode(tmpRespJson, Base64.DEFAULT);
							byte[] deData = ZLibUtils.decompress(decodeContent);
							String respJson = new String(deData);
							byte[] msg = Base64.decode(respJson, Base64.DEFAULT);
							respjson = new String(msg,
									"UTF-8");
						}

						tmpRespJson = null; // no encrypt, no need to re-parse
											// response
					}
				}
				gson = new Gson();

				if (tmpRespJson == null) {
					ret = gson.fromJson(respjson, type);
				} else {
					tmpRespJson =new String(Base64.decode(tmpRespJson, Base64.DEFAULT), "UTF-8");
					ret = gson.fromJson(tmpRespJson, type);
					// A non-"0" error_code in the envelope payload forces status 403, whatever the
					// HTTP status was.
					if (ret != null
							&& ((ResponseMessage) ret).getError_code() != null
							&& !((ResponseMessage) ret).getError_code().equals(
									"0")) {
						((ResponseMessage) ret).setStatusCode(403);
					}
				}

				if (tmpRespJson != null) {
					Log.i("intelligentrouter\"" + method + "\" " , "Response after decrypt "
							+ tmpRespJson);
				} else {
					Log.i("intelligentrouter", "Response after decrypt "
							+ respjson);
				}

				// An empty body parses to null, so a blank instance is made to carry the HTTP
				// status.
				if (ret == null){
					ret = type.newInstance();
				}
				// A status already set by the payload, such as the 403 above, is kept. Otherwise
				// the HTTP status is copied.
				if (((ResponseMessage) ret).getStatusCode() == 0){
					if (sl.getStatusCode() == 200) {
						((ResponseMessage) ret).setStatusCode(sl.getStatusCode());
					} else {
						((ResponseMessage) ret).setStatusCode(sl.getStatusCode());
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				if (ret == null){
					try {
						ret = type.newInstance();
					} catch (Exception e1) {
						e1.printStackTrace();
					}
				}
				// On failure, a 200 yields null, and any other status yields an object carrying
				// only that status.
				if (sl.getStatusCode() == 200) {
					return null;
				} else {
					((ResponseMessage) ret).setStatusCode(sl.getStatusCode());
				}
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
			}

			return ret;
		}

		/**
		 * Returns null on any exception, and also for a method other than GET, POST, PUT, HEAD or
		 * DELETE, because the null resp then fails the status check and is caught.
		 */
		public HttpResponse execute(String method, HttpParams params,
				HttpEntity data) {
			// Starts the shared sender thread on the first call; the lock keeps two callers from
			// both starting it.
			synchronized (stbview) {
				if (!stbview.isAlive()){
					stbview.start();
				}
			}
			HttpResponse resp = null;
			HttpUriRequest hhead = null;
			try {
				if (RequestUri.contains(REMOTE_REQUEST_URL)) {
					String url = DataCache.getInstance().getConfig().getSkyHomeHttps();
					if (!url.endsWith("/") && !REMOTE_REQUEST_URL.startsWith("/")) {
						url += "/";
					}

					if (url.endsWith("/") && REMOTE_REQUEST_URL.startsWith("/")) {
						url = url.substring(0, url.length() - 1);
					}
					url += REMOTE_REQUEST_URL;
					
					RequestUri = url;				}
			
				if(method.toUpperCase().equals("GET")) {
					HttpGet hget = new HttpGet(RequestUri);
					for (HeaderElement he : headerList) {
						hget.addHeader(he.getName(), he.getValue());
					}

					if (params != null)
						hget.setParams(params);
					hhead = hget;
					reqList.add(hget);
					// The handshake failure is checked twice so that the request that trips the
					// flag is retried at once over FmsHttpConn.
					if(RequestUri.startsWith("https")){
						if(!isHandshakeFailed)
							try {
								resp = fmsCloud.getClient().execute(hget);
							} catch (SSLHandshakeException e) {
								isHandshakeFailed = true;
							}
						// once a handshake has failed, https requests go through FmsHttpConn
						if(isHandshakeFailed)
							resp = new FmsHttpConn().excute(RequestUri, method, headerList, null);
					}
					else
						resp = fmsCloud.getClient().execute(hget);
				} else if (method.toUpperCase().equals("POST")) {
					HttpPost hpost = new HttpPost(RequestUri);
					for (HeaderElement he : headerList) {
						hpost.addHeader(he.getName(), he.getValue());
					}

					if (params != null)
						hpost.setParams(params);

					if (data != null)
						hpost.setEntity(data);

					hhead = hpost;
					reqList.add(hpost);
					if(RequestUri.startsWith("https")){
						if(!isHandshakeFailed)
							try{
								resp = fmsCloud.getClient().execute(hpost);
							} catch (SSLHandshakeException e) {
								isHandshakeFailed = true;
							}
						if(isHandshakeFailed)
							resp = new FmsHttpConn().excute(RequestUri, method, headerList, EntityUtils.toString(data));
					}
					else
						resp = fmsCloud.getClient().execute(hpost);
				}  else if (method.toUpperCase().equals("PUT")) {
					// PUT, HEAD and DELETE are not put in reqList, so removeALlPrevReq cannot
					// abort them. They also never use the FmsHttpConn fallback.
					HttpPut httpput = new HttpPut(RequestUri);
					for (HeaderElement he : headerList) {
						httpput.addHeader(he.getName(), he.getValue());
					}

					if (params != null)
						httpput.setParams(params);

					if (data != null)
						httpput.setEntity(data);

					resp = fmsCloud.getClient().execute(httpput);

				} else if (method.toUpperCase().equals("HEAD")) {
					hhead = new HttpHead(RequestUri);
					for (HeaderElement he : headerList) {
						hhead.addHeader(he.getName(), he.getValue());
					}
					if (params != null)
						((HttpHead)hhead).setParams(params);

					resp = fmsCloud.getClient().execute(hhead);
				} else if (method.toUpperCase().equals("DELETE")) {
					hhead = new HttpDelete(RequestUri);
					for (HeaderElement he : headerList) {
						hhead.addHeader(he.getName(), he.getValue());
					}

					if (params != null)
						((HttpDelete)hhead).setParams(params);

					resp = fmsCloud.getClient().execute(hhead);
				}
				
				
				// Follows a single 302 with a GET to its Location. The first entity is consumed so
				// its connection can be released.
				if(resp.getStatusLine().getStatusCode()==302){
					String reUrl = resp.getFirstHeader("Location").getValue();
					Log.d("", "redirect to new url: "+reUrl);
					if (resp.getEntity() != null)
						resp.getEntity().consumeContent();
					HttpGet hget = new HttpGet(reUrl);
					resp = fmsCloud.getClient().execute(hget);
				}
				
			} catch (HttpHostConnectException e) {
				e.printStackTrace();
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			} finally{
				// Untracks the request whether it succeeded, failed or was aborted.
				if(hhead!=null)
					reqList.remove(hhead);
			}

			return resp;
		}

		public HttpResponse execute(String method, HttpEntity data) {
			return execute(method, null, data);
		}

		public HttpResponse execute(String method, HttpParams params) {
			return execute(method, params, null);
		}

		public HttpResponse execute(String method) {
			return execute(method, null, null);
		}

		/**
		 * Serializes data with Gson and sends it as a UTF-8 body. Any failure returns null.
		 */
		public HttpResponse executeJson(String method, Object data) {
			HttpResponse resp = null;

			try {
				Gson gson = new Gson();				
				String json = gson.toJson(data);
				
				Log.i("GatewayMobile", "Post/Put: " + json);
				
				if (is_remote) {
					String jsonB = json;
					// Only the remote-control endpoint wraps the JSON in a MessageRequest before
					// it is encrypted.
					if (RequestUri.contains(REMOTE_REQUEST_URL)) {
						MessageRequest msgReq = new MessageRequest();
						msgReq.setMessage(json);
						Gson gsonB = new Gson();
						jsonB = gsonB.toJson(msgReq);
					}
				
					String key = secret_key;
					if(secret_key.equals("<DEFAULT_SECRET_KEY>")){
						key = new String(Base64.encode(MD5Utils.Md5WithSixtyByte(secret_key).getBytes(), Base64.DEFAULT),"UTF-8");
					}	
					String jsonEnc = TripleDESEncPlus.encrypt(key, jsonB);
				
					resp = execute(method, new StringEntity(jsonEnc,"UTF-8"));
				} else {
					resp = execute(method, new StringEntity(json,"UTF-8"));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			return resp;
		}

		public HttpResponse get() {
			return execute("GET");
		}

		public HttpResponse postJson(Object data) {
			return executeJson("POST", data);
		}

		public HttpResponse putJson(Object data) {
			return executeJson("PUT", data);
		}

		public HttpResponse head() {
			return execute("HEAD");
		}

		public void delete() {
			execute("DELETE");
		}
	}
	
	/**
	 * Refuses every redirect so the sender thread's client never follows them.
	 */
	public static class RedirectHandler extends DefaultRedirectHandler {

		@Override
		public boolean isRedirectRequested(HttpResponse response,
				HttpContext context) {
			return false;
		}
		
	}
	
	private static HttpClient stbclient = null;
	/**
	 * A single slot of pending work. The sender takes it and clears it under the stbview lock.
	 */
	private static HttpPost stbpost = null;
	/**
	 * Loops forever. When nothing is pending, it waits up to one second on its own monitor before
	 * checking the slot again.
	 */
	private static Thread stbview = new Thread(){
		@Override
		public void run() {
			stbclient = getStbClient();
			while (true) {
				try {
					process();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		
		private void process() throws Exception{
			HttpPost hpost = null;
			HttpResponse resp = null;
			synchronized (stbview) {
				hpost = stbpost;
				stbpost = null;
				if(hpost==null){
					stbview.wait(1000);
					return;
				}
			}
			try {								
				resp = stbclient.execute(hpost);
				// The reply is discarded, and aborting in finally releases the connection even
				// after an error.
				resp.setEntity(null);
			} catch (Exception e1) {		
				e1.printStackTrace();
			} finally{
				try {
					hpost.abort();
				} catch (Exception e2) {

				}
			}
		}
	};	
	
	/**
	 * HTTP/1.1, UTF-8, expect-continue, 60-second connect and read timeouts, a 1 MiB socket buffer
	 * and no Nagle delay, with redirects turned off.
	 */
	private static HttpClient getStbClient(){
		HttpParams param_engine = new BasicHttpParams();
		HttpProtocolParams
		.setVersion(param_engine, HttpVersion.HTTP_1_1);
		HttpProtocolParams.setContentCharset(param_engine,
				HTTP.UTF_8);
		HttpProtocolParams.setHttpElementCharset(param_engine,
				HTTP.UTF_8);
		HttpProtocolParams.setUseExpectContinue(param_engine,
				true);
		HttpConnectionParams.setConnectionTimeout(
				param_engine, 60000);
		HttpConnectionParams.setSoTimeout(param_engine,
				60000);
		HttpConnectionParams.setSocketBufferSize(
				param_engine, 1024 * 1024 * 1);
		HttpConnectionParams.setTcpNoDelay(param_engine,
				true);
		DefaultHttpClient client = new DefaultHttpClient(param_engine);
		client.setRedirectHandler(new RedirectHandler());
		return client;
	}
}
