/*
 * Shows a page in an embedded WebView. launch packs the url and title into the intent, and
 * onCreate reads them back before initView finds the views. initData then sets the header, the web
 * clients and the load. The progress bar tracks loading and hides once a page is complete.
 */
package com.quavidor.bangbang.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.quavidor.bangbang.R;
import com.quavidor.bangbang.view.HeaderLayout;
import com.quavidor.lib.activity.BaseActivity;

/**
 * Shows a web page (the "url" extra) under a header with the "title" extra and a back button.
 * Back goes back in the page history first.
 */
public class CommonWebActivity extends BaseActivity {
	private HeaderLayout mHeaderLayout;
	private WebView mWebView;
	private ProgressBar mProgressBar;
	private String mUrl;
	private String mTitle;

	public static void launch(Context context, String url, String title) {
		Intent intent = new Intent(context, CommonWebActivity.class);
		intent.putExtra("url", url);
		intent.putExtra("title", title);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ui_activity_common_web);
		// Either extra is null when the screen is started without launch; a null url skips the
		// load in initData, leaving the page blank.
		mUrl = getIntent().getStringExtra("url");
		mTitle = getIntent().getStringExtra("title");
		// initView must run first, because initData uses every view it finds.
		initView();
		initData();
	}

	@Override
	public void initView() {
		mHeaderLayout = (HeaderLayout) findViewById(R.id.ui_common_web_header);
		mWebView = (WebView) findViewById(R.id.ui_common_web_webview);
		mProgressBar = (ProgressBar) findViewById(R.id.ui_common_web_progress);
	}

	@Override
	public void initData() {
		mHeaderLayout.init(HeaderLayout.HeaderStyle.TITLE_LEFT_IMAGEBUTTON);
		mHeaderLayout.setTitleLeftImageButton(mTitle, R.drawable.ic_action_back_bg_selector,
				new HeaderLayout.onLeftImageButtonClickListener() {
					@Override
					public void onClick() {
						finish();
					}
				});
		// JavaScript is enabled so pages that need scripts work inside the view.
		mWebView.getSettings().setJavaScriptEnabled(true);
		// Links stay in this screen.
		mWebView.setWebViewClient(new WebViewClient());
		// Progress runs from 0 to 100. Below 100 the bar shows the value, and at 100 it is hidden,
		// so each new navigation brings it back.
		mWebView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				mProgressBar.setProgress(newProgress);
				mProgressBar.setVisibility(newProgress < 100 ? View.VISIBLE : View.GONE);
			}
		});
		if (mUrl != null) {
			mWebView.loadUrl(mUrl);
		}
	}

	@Override
	public void onBackPressed() {
		// canGoBack is false on the first page loaded, so back then closes the screen as usual.
		if (mWebView.canGoBack()) {
			mWebView.goBack();
		} else {
			super.onBackPressed();
		}
	}
}
