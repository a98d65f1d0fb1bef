package com.quavidor.bangbang.view.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.quavidor.bangbang.R;
import com.quavidor.lib.view.BaseDialog;

/**
 * Dialog showing a web page (e.g. terms of use) with one button.
 */
public class WebDialog extends BaseDialog {
	private WebView mWebView;

	public WebDialog(Context context) {
		super(context);
		setDialogContentView(R.layout.ui_dialog_web);
		mWebView = (WebView) findViewById(R.id.ui_web_dialog_webview);
		// Links open inside the dialog rather than in a browser.
		mWebView.setWebViewClient(new WebViewClient());
	}

	public void init(String title, String buttonText, DialogInterface.OnClickListener listener) {
		setTitle(title);
		setButton1(buttonText, listener);
	}

	public void loadUrl(String url) {
		mWebView.loadUrl(url);
	}
}
