/*
 * Shows a web page inside the app: the URL and header title come from the launching intent's
 * DETAIL_URL and TITLE extras, and the header's back view closes the screen.
 */
package com.briratec.yys.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.briratec.yys.R;

/**
 * Shows the page at DETAIL_URL in the app, under the title TITLE.
 */
public class WebViewActivity extends Activity implements View.OnClickListener {
	public static final String DETAIL_URL = "detail_url";
	public static final String TITLE = "title";
	public static final String FLAG = "flag";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_webview_details);
		((TextView) findViewById(R.id.activity_head_title)).setText(getIntent().getStringExtra(TITLE));
		findViewById(R.id.activity_head_back).setOnClickListener(this);
		WebView webView = (WebView) findViewById(R.id.wv_strategy_details);
		// A plain WebViewClient keeps the links the page follows inside this WebView instead of
		// handing them to another app.
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(getIntent().getStringExtra(DETAIL_URL));
	}

	@Override
	public void onClick(View v) {
		// The header's back view is the only view given this listener, so any click ends the
		// screen.
		finish();
	}
}
