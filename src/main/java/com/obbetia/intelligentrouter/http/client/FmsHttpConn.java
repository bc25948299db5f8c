/*
 * Sends one HTTPS request and packs its status, headers and body text into a minimal HttpResponse.
 * excute builds an SSLContext around MyX509TrustManager and installs its socket factory as the
 * process-wide default. It then opens the connection with MyHostnameVerifier, sets a JSON content
 * type and the caller's headers, writes an optional UTF-8 body, and copies the results into
 * MyHttpResponse. Both helper classes log what they see and then defer to the platform default
 * trust manager and hostname verifier. Any exception raised during the request is caught and
 * printed, so the caller always gets a response object; parts never reached keep their defaults:
 * status 0, a null status line, no headers and an empty body.
 */
package com.obbetia.intelligentrouter.http.client;

import android.util.Log;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.apache.http.Header;
import org.apache.http.HeaderElement;
import org.apache.http.HeaderIterator;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.ParseException;
import org.apache.http.ProtocolVersion;
import org.apache.http.StatusLine;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.params.HttpParams;

public class FmsHttpConn {

	/**
	 * url must use https, since the opened connection is cast to HttpsURLConnection; an http URL
	 * throws ClassCastException, which the catch below swallows. Each element of rspHeaders is
	 * sent as a request header, and postStr, when non-null, becomes the request body.
	 */
	public HttpResponse excute(String url, String method, List<HeaderElement> rspHeaders, String postStr) {
		MyHttpResponse retRsp = new MyHttpResponse();
		String retVal = "";
		Header[] headers = null;
		HttpsURLConnection conn = null;
		InputStreamReader in = null;
		try {

			MyX509TrustManager xtm = new MyX509TrustManager();
			MyHostnameVerifier hnv = new MyHostnameVerifier();

			SSLContext sslContext = SSLContext.getInstance("SSL");
			// A null key-manager array means no client certificate is offered; only server trust
			// is configured.
			sslContext.init(null, new X509TrustManager[] { xtm }, new SecureRandom());
			if (sslContext != null) {
				// This replaces the default factory for every HttpsURLConnection opened later in
				// the process, not only this one.
				HttpsURLConnection.setDefaultSSLSocketFactory(sslContext.getSocketFactory());
			}
			Log.v("", "postUrl:" + url);
			URL obj = new URL(url);
			conn = (HttpsURLConnection) obj.openConnection();
			conn.setHostnameVerifier(hnv);
			conn.setRequestProperty("Accept", "*/*");
			conn.setRequestProperty("Content-Type", "application/json");
			conn.setRequestMethod(method);
			// 60000 ms, i.e. 60 seconds, applies separately to connecting and to each blocking
			// read.
			int timeout = 60000;
			conn.setConnectTimeout(timeout);
			conn.setReadTimeout(timeout);

			conn.setDoInput(true);
			conn.setDoOutput(postStr != null);
			conn.setInstanceFollowRedirects(true);
			// These run after the fixed Accept and Content-Type values, and setRequestProperty
			// replaces by name, so a caller header named Content-Type wins; a null list throws
			// here and is caught.
			for (HeaderElement h : rspHeaders) {
				conn.setRequestProperty(h.getName(), h.getValue());
			}
			conn.connect();

			// The body goes out after connect as UTF-8 bytes, and the stream is closed before
			// getResponseCode reads the reply.
			if (postStr != null) {
				DataOutputStream out = new DataOutputStream(conn.getOutputStream());
				Log.v("", "postStr:" + postStr);
				byte[] bypes = postStr.getBytes("UTF-8");
				out.write(bypes);
				out.flush();
				out.close(); // flush and close
			}

			Integer statusCode = conn.getResponseCode();
			retRsp.setStatusCode(statusCode);
			Log.v("", "statusCode:" + statusCode + ", msg:" + conn.getResponseMessage() + ", len:" + conn.getContentLength());

			// HttpURLConnection can report the status line under a null key, which is why getName
			// below maps null to an empty string.
			Map<String, List<String>> headerList = conn.getHeaderFields();
			headers = new Header[headerList.size()];
			int index = 0;
			for (final String key : headerList.keySet()) {
				final List<String> value = headerList.get(key);
				// Only the first value of a multi-valued header survives, e.g. two Set-Cookie
				// lines yield just the first; getElements returns null.
				Header header = new Header() {
					@Override
					public String getValue() { return value.size() > 0 ? value.get(0) : ""; }
					@Override
					public String getName() { return key == null ? "" : key; }
					@Override
					public HeaderElement[] getElements() throws ParseException { return null; }
				};
				headers[index++] = header;
			}
			// HttpURLConnection throws FileNotFoundException from getInputStream for error
			// statuses such as 404, so the error stream is read instead and the error body still
			// reaches the caller. If getErrorStream returns null, the reader constructor throws
			// and the body stays empty.
			InputStream is = null;
			try {
				is = conn.getInputStream();
			} catch (FileNotFoundException e) {
				is = conn.getErrorStream();
			}
			
			
			in = new InputStreamReader(is, "utf-8");
			BufferedReader buffer = new BufferedReader(in);
			String inputLine = "";
			// readLine drops line terminators, so a body "a\nb" is stored as "ab".
			while ((inputLine = buffer.readLine()) != null) {
				retVal += inputLine;
			}
			in.close();
			conn.disconnect();
			Log.v("", "returnVal:" + retVal);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Runs on success and failure alike, so the reader and connection are released even
			// when an exception skipped the close above.
			try {
				if (in != null)
					in.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			if (conn != null)
				conn.disconnect();
		}
		// 返回结果字符
		if (headers == null)
			headers = new Header[0];
		for (Header header : headers) {
			Log.d("", "https conn rsp header -> " + header.getName() + " => " + header.getValue());
		}
		// headers is non-null here: an exception before the header copy leaves it null, and it was
		// then replaced by an empty array, so getAllHeaders on a response from excute never
		// returns null.
		retRsp.setHeaders(headers);
		// On failure retVal is still "", giving a zero-byte entity rather than a null one.
		retRsp.setEntity(retVal);
		return retRsp;
	}

	/**
	 * Wraps the first X509TrustManager produced by the default TrustManagerFactory and delegates
	 * every check to it; the constructor throws KeyStoreException when none exists, which excute
	 * catches.
	 */
	class MyX509TrustManager implements X509TrustManager {

		private final X509TrustManager defaultTrustManager;

		MyX509TrustManager() throws GeneralSecurityException {
			TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			// A null KeyStore makes the factory load the platform's default trusted certificates.
			tmf.init((KeyStore) null);
			X509TrustManager found = null;
			for (TrustManager tm : tmf.getTrustManagers()) {
				if (tm instanceof X509TrustManager) {
					found = (X509TrustManager) tm;
					break;
				}
			}
			if (found == null) {
				throw new KeyStoreException("No X509TrustManager available");
			}
			defaultTrustManager = found;
		}

		@Override
		public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
			defaultTrustManager.checkClientTrusted(chain, authType);
		}

		/**
		 * Prints the first certificate and the auth type, then delegates, so an untrusted chain
		 * still fails with CertificateException.
		 */
		@Override
		public void checkServerTrusted(X509Certificate[] cert, String authType) throws CertificateException {
			if (cert != null && cert.length > 0) {
				System.out.println("cert: " + cert[0].toString() + ", authType: " + authType);
			}
			defaultTrustManager.checkServerTrusted(cert, authType);
		}

		@Override
		public X509Certificate[] getAcceptedIssuers() {
			return defaultTrustManager.getAcceptedIssuers();
		}
	}

	/**
	 * Prints the requested host and the session's peer host, then returns whatever the default
	 * hostname verifier decides.
	 */
	class MyHostnameVerifier implements HostnameVerifier {

		@Override
		public boolean verify(String hostname, SSLSession session) {
			System.out.println("Warning: URL Host: " + hostname + " vs. " + session.getPeerHost());
			return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
		}
	}

	/**
	 * Stores only entity, headers and status; every other HttpResponse setter discards its input
	 * and the remaining getters return null or false. For example, getFirstHeader("Content-Type")
	 * returns null even when that header arrived, so callers must scan getAllHeaders.
	 */
	class MyHttpResponse implements HttpResponse {
		
		HttpEntity rspEntity;
		Header[] rspHeaders;
		int statusCode;
		StatusLine statusLine;

		@Override
		public HttpEntity getEntity() { return rspEntity; }

		@Override
		public Header[] getAllHeaders() { return rspHeaders; }

		@Override
		public ProtocolVersion getProtocolVersion() { return null; }

		/**
		 * Ignores its argument; only the String overload below stores an entity.
		 */
		@Override
		public void setEntity(HttpEntity entity) { }

		@Override
		public void addHeader(Header header) { }

		@Override
		public void addHeader(String name, String value) { }

		@Override
		public boolean containsHeader(String name) { return false; }

		@Override
		public Header getFirstHeader(String name) { return null; }

		@Override
		public Header[] getHeaders(String name) { return null; }

		@Override
		public Header getLastHeader(String name) { return null; }

		@Override
		public HeaderIterator headerIterator() { return null; }

		@Override
		public HeaderIterator headerIterator(String name) { return null; }

		@Override
		public void removeHeader(Header header) { }

		@Override
		public void removeHeaders(String name) { }

		@Override
		public void setHeader(Header header) { }

		@Override
		public void setHeader(String name, String value) { }

		@Override
		public void setHeaders(Header[] headers) { this.rspHeaders = headers; }

		@Override
		public HttpParams getParams() { return null; }

		@Override
		public void setParams(HttpParams params) { }

		@Override
		public Locale getLocale() { return null; }

		@Override
		public StatusLine getStatusLine() { return statusLine; }

		@Override
		public void setLocale(Locale loc) { }

		@Override
		public void setReasonPhrase(String reason) throws IllegalStateException { }

		/**
		 * Sets statusCode and builds a StatusLine whose getStatusCode reads that field; its reason
		 * phrase and protocol version are null. Until this runs, getStatusLine returns null.
		 */
		@Override
		public void setStatusCode(int code) throws IllegalStateException { 
			this.statusCode = code;
			this.statusLine = new StatusLine() {
				
				@Override
				public String getReasonPhrase() { return null; }
				
				@Override
				public ProtocolVersion getProtocolVersion() { return null; }
				
				@Override
				public int getStatusCode() { return statusCode; }
			};
		}
		
		@Override
		public void setStatusLine(StatusLine statusline) { }
		@Override
		public void setStatusLine(ProtocolVersion ver, int code) { }
		@Override
		public void setStatusLine(ProtocolVersion ver, int code, String reason) { }

		public int getStatusCode() { return statusCode; }

		/**
		 * Encodes the text as UTF-8 into a ByteArrayEntity; excute always passes a non-null
		 * string, and a null argument would throw.
		 */
		public void setEntity(String entity){
			try {
				rspEntity = new ByteArrayEntity(entity.getBytes("UTF-8"));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
	}

}
