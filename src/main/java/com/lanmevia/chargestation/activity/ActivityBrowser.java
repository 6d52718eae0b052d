/*
 * Runs an in-app web page viewer driven by three intent extras: the URL to load, an optional
 * toolbar title and a flag for where the back icon goes. JavaScript is on, and link clicks load in
 * the same WebView instead of leaving the app. The hardware back key steps through page history
 * first and closes the screen only when no history is left.
 */
package com.lanmevia.chargestation.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.lanmevia.chargestation.MainActivity;
import com.lanmevia.chargestation.R;

/**
 * 内部浏览器
 */
public class ActivityBrowser extends Activity implements View.OnClickListener {

	public static final String KEY_URL = "key_url";
	public static final String KEY_TITLE = "key_title";
	/**
	 * When true, the toolbar back icon opens MainActivity before closing, so the user lands on the
	 * main screen.
	 */
	public static final String KEY_IS_TO_MAIN = "key_is_to_main";
	private WebView mWebView;
	private TextView mTextTitle;
	private boolean mIsToMain = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_browser);
		setupView();
		setupData();
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void setupView() {
		findViewById(R.id.toolbar_back).setOnClickListener(this);
		mTextTitle = (TextView) findViewById(R.id.toolbar_title);
		mWebView = (WebView) findViewById(R.id.webview);
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Loading the URL here and returning true keeps every clicked link inside this
				// WebView.
				view.loadUrl(url);
				return true;
			}
		});
	}

	private void setupData() {
		String url = getIntent().getStringExtra(KEY_URL);
		if (url == null) {
			// finish() does not return early, so the title and flag below are still read even with
			// no URL.
			finish();
		} else {
			mWebView.loadUrl(url);
		}
		String title = getIntent().getStringExtra(KEY_TITLE);
		if (title != null) {
			mTextTitle.setText(title);
		}
		// If the extra is missing it defaults to false, and back simply closes the screen.
		mIsToMain = getIntent().getBooleanExtra(KEY_IS_TO_MAIN, false);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.toolbar_back) {
			if (mIsToMain) {
				Intent intent = new Intent(this, MainActivity.class);
				startActivity(intent);
				finish();
			} else {
				finish();
			}

		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true uses up the key press, so the activity stays open while the page can
		// still go back.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && mWebView.canGoBack()) {
			mWebView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
