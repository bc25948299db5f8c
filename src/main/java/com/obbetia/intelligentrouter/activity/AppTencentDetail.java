/*
 * Shows a fixed web page in a WebView with JavaScript enabled, and a progress bar fed by the
 * WebChromeClient that hides itself once a load reaches 100. The activity registers with DataCache
 * when created and hands itself to DataCache.finishActivity on the return button or the back key,
 * as the other pages do.
 */
package com.obbetia.intelligentrouter.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obbetia.intelligentrouter.common.DataCache;
import com.obbetia.intelligentrouter.entity.Constants;

/**
 * Introduction page of the "qierouter" app: its web page (Constants.TENCENT_WEB_URL) in a
 * WebView, with a progress bar shown while a page loads. Nothing is downloaded from here.
 */
public class AppTencentDetail extends Activity {

	private WebView webView;
	private ProgressBar progressBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.app_manager_tencent);
		DataCache.getInstance().addActivity(this);
		TextView title = (TextView) findViewById(R.id.title);
		title.setText(R.string.app_tencent);
		ImageButton returnBtn = (ImageButton) findViewById(R.id.return_btn);
		returnBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DataCache.getInstance().finishActivity(AppTencentDetail.this);
			}
		});

		progressBar = (ProgressBar) findViewById(R.id.myProgressBar);
		webView = (WebView) findViewById(R.id.webview);
		// JavaScript is needed by the page itself.
		webView.getSettings().setJavaScriptEnabled(true);
		// Links open in this WebView, not in a browser.
		webView.setWebViewClient(new WebViewClient());
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				progressBar.setProgress(newProgress);
				// Below 100 the bar shows again, so each link followed inside the WebView gets its
				// own progress run.
				progressBar.setVisibility(newProgress >= 100 ? View.GONE : View.VISIBLE);
			}
		});
		// Loaded only after both clients are set, so the first load's progress already reaches the
		// bar and its links stay in this view.
		webView.loadUrl(Constants.TENCENT_WEB_URL);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			DataCache.getInstance().finishActivity(this);
		}
		return super.onKeyDown(keyCode, event);
	}
}
