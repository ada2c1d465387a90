/*
 * Base for in-app web pages. init finds the ff_web view and lets initData fill url and title from
 * the intent. It then enables JavaScript, exposes this activity to pages as the object ffsdk and
 * sends non-http links to the system. Finally it shows the title and loads url when it is not
 * empty.
 */
package com.ff.gamesdk.base;

import android.content.Intent;
import android.net.Uri;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.ff.gamesdk.util.StringUtils;

public class FFBaseWebActivity extends FFBaseActivity {
	public WebView mWebView;
	public String url = "";
	public String title = "";

	@Override
	protected void init() {
		super.init();
		mWebView = (WebView) rootView.findViewById(getRId("ff_web"));
		// initData runs before the null check, so url and title are filled even when the layout
		// has no web view.
		initData();
		if (mWebView == null) {
			return;
		}
		WebSettings settings = mWebView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setSaveFormData(false);
		settings.setSupportZoom(false);
		mWebView.addJavascriptInterface(this, "ffsdk");
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// 网页链接留在本页打开,其他协议交给系统
				if (url.startsWith("http:") || url.startsWith("https:")) {
					return false;
				}
				try {
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					startActivity(intent);
				} catch (Exception e) {
					e.printStackTrace();
				}
				return true;
			}
		});
		TextView ff_txt_title = (TextView) rootView.findViewById(getRId("ff_txt_title"));
		if (ff_txt_title != null && !StringUtils.isNull(title)) {
			ff_txt_title.setText(title);
		}
		if (!StringUtils.isNull(url)) {
			mWebView.loadUrl(url);
		}
	}

	/**
	 * 布局加载后调用,子类重写时先调super;默认取intent中的url和title
	 */
	public void initData() {
		Intent data = getIntent();
		if (data != null) {
			if (data.getStringExtra("url") != null) {
				url = data.getStringExtra("url");
			}
			if (data.getStringExtra("title") != null) {
				title = data.getStringExtra("title");
			}
		}
	}

	/**
	 * 给url加参数,基类原样返回
	 */
	public String addUrlSuffix(String url) {
		return url;
	}

	@JavascriptInterface
	public void ff_closeWeb() {
		finish();
	}
}
