/*
 * Shows the page named by the "url" extra in a WebView with JavaScript enabled, with links kept
 * inside this view. The back key first steps through the page history and only closes the activity
 * when there is nothing left to go back to.
 */
package com.jalvano.activity.laba;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.jalvano.activity.BaseActivity;
import com.jalvano.activity.R;
import com.jalvano.application.BaBaApplication;

/**
 * 健康资讯详情：在WebView中打开"url"
 */
public class LaBaWebView extends BaseActivity {

	private WebView wv_laba;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_laba_webview);
		BaBaApplication.getInstance().addActivity(this);
		wv_laba = (WebView) findViewById(R.id.wv_laba);
		wv_laba.getSettings().setJavaScriptEnabled(true);
		// 链接在本页内打开
		wv_laba.setWebViewClient(new WebViewClient());
		// The extra is passed to loadUrl unchanged.
		wv_laba.loadUrl(getIntent().getStringExtra("url"));

		findViewById(R.id.tv_webview_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			// Back is consumed in both branches: it goes back in the page history when there is
			// any, and otherwise finishes the activity.
			if (wv_laba.canGoBack()) {
				wv_laba.goBack();
			} else {
				finish();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
