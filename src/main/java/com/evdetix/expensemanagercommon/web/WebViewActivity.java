package com.evdetix.expensemanagercommon.web;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.evdetix.expensemanagercommon.AppResources;

/**
 * Shows the web page whose address and title come with the WEB_VIEW_ACTION intent.
 */
public class WebViewActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WebView webView = new WebView(this);
		// Links followed on the page stay in this screen.
		webView.setWebViewClient(new WebViewClient());
		setContentView(webView);

		getActionBar().setTitle(getIntent().getStringExtra(getString(AppResources.StringIds.WEB_VIEW_TITLE_EXTRA)));
		webView.loadUrl(getIntent().getStringExtra(getString(AppResources.StringIds.WEB_VIEW_URL_EXTRA)));
	}
}
