package com.nostra13.universalimageloader.core.download;

import android.content.Context;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.entity.BufferedHttpEntity;

import java.io.IOException;
import java.io.InputStream;

/**
 * Replacement of universal-image-loader 1.8.6's HttpClientImageDownloader (same package and name,
 * so it shadows the jar's copy), written from the app's callers: StartActivity builds it with
 * (Context, HttpClient), and ImagePagerActivity calls the static setAuthToken, which the jar's
 * class lacks. Network images are fetched with the given HttpClient and carry the token in the
 * access_token header, as the app's other router requests do.
 */
public class HttpClientImageDownloader extends BaseImageDownloader {

	private static volatile String sAuthToken;

	private HttpClient httpClient;

	public HttpClientImageDownloader(Context context, HttpClient httpClient) {
		super(context);
		this.httpClient = httpClient;
	}

	/**
	 * The token sent with every later image request; null or "" sends none.
	 */
	public static void setAuthToken(String token) {
		sAuthToken = token;
	}

	@Override
	protected InputStream getStreamFromNetwork(String imageUri, Object extra) throws IOException {
		HttpGet httpRequest = new HttpGet(imageUri);
		String token = sAuthToken;
		if (token != null && token.length() > 0) {
			httpRequest.addHeader("access_token", token);
		}
		HttpResponse response = httpClient.execute(httpRequest);
		HttpEntity entity = response.getEntity();
		BufferedHttpEntity bufHttpEntity = new BufferedHttpEntity(entity);
		return bufHttpEntity.getContent();
	}
}
