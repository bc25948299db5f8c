/*
 * Builds an Apache HttpClient over a thread-safe connection manager; initialize must run before
 * getClient, which returns null until then.
 */
package com.obbetia.intelligentrouter.http.client;

import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;

/**
 * The HTTP client of one request. Redirects are not followed: the caller handles a 302 itself.
 * Local and remote requests use the same settings.
 */
public class FmsCloud {
	/**
	 * Null until initialize; another initialize call replaces it.
	 */
	private HttpClient client;

	public FmsCloud(boolean isRemote) {
	}

	public void initialize() {
		HttpParams params = new BasicHttpParams();
		HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
		HttpProtocolParams.setContentCharset(params, HTTP.UTF_8);
		HttpProtocolParams.setHttpElementCharset(params, HTTP.UTF_8);
		HttpProtocolParams.setUseExpectContinue(params, true);
		// Both the connect and read timeouts are 60000 ms, i.e. 60 seconds.
		HttpConnectionParams.setConnectionTimeout(params, 60000);
		HttpConnectionParams.setSoTimeout(params, 60000);
		// 1024 * 1024 * 1 = 1048576 bytes of socket buffer.
		HttpConnectionParams.setSocketBufferSize(params, 1024 * 1024 * 1);
		HttpConnectionParams.setTcpNoDelay(params, true);
		SchemeRegistry scmreg = new SchemeRegistry();
		// Plain HTTP on port 80 and TLS on port 443 are the only schemes registered.
		scmreg.register(new Scheme("http", PlainSocketFactory
				.getSocketFactory(), 80));
		scmreg.register(new Scheme("https", SSLSocketFactory
				.getSocketFactory(), 443));
		// ThreadSafeClientConnManager lets several threads share this one client.
		DefaultHttpClient httpClient = new DefaultHttpClient(
				new ThreadSafeClientConnManager(params, scmreg), params);
		// The handler comes from FmsAbstractHttpClient.
		httpClient.setRedirectHandler(new FmsAbstractHttpClient.RedirectHandler());
		client = httpClient;
	}

	public HttpClient getClient() {
		return client;
	}
}
