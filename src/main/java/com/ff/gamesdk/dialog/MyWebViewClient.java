/*
 * Steers navigation in the upgrade page. http and https links load in the same view, other schemes
 * go to the system, and a page whose URL ends in .apk is opened in the external browser. A failed
 * load is replaced by a built-in notice page, and an SSL error cancels the load.
 */
package com.ff.gamesdk.dialog;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ff.gamesdk.util.LogDebugger;
import com.ff.gamesdk.util.StringUtils;

import java.net.URLDecoder;

/**
 * 处理页面上的超链接事件
 * 
 */
class MyWebViewClient extends WebViewClient {
	final FFUpgradeDialog dialog;

	MyWebViewClient(FFUpgradeDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onLoadResource(WebView view, String url) {
		super.onLoadResource(view, url);
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);
		dialog.sendMessage(1);
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		super.onPageStarted(view, url, favicon);
		LogDebugger.info("FFUpgradeDialog", "onPageStarted " + url);
		// The null check comes before toLowerCase, and lowercasing lets a URL such as .../game.APK
		// match as well.
		if (!StringUtils.isNull(url)
				&& url.toLowerCase().endsWith(".apk")) {
			dialog.openBrowser(url);
		} else {
			dialog.sendMessage(0);
		}
	}

	@Override
	public void onReceivedError(WebView view, int errorCode,
			String description, String failingUrl) {
		dialog.sendMessage(1);
		dialog.mWebView
				.loadData(
						"<html><head><meta content=\"text/html; charset=utf-8\" http-equiv=\"Content-Type\" /></head><body style='text-align:center;line-height:300px;'>网络连接超时，请检查网络或稍候再试！</body></html>",
						"text/html; charset=UTF-8", "UTF-8");
	}

	@Override
	public void onReceivedSslError(WebView view, SslErrorHandler handler,
			SslError error) {
		handler.cancel();
	}

	/**
	 * Always returns true, so WebView never follows a link by itself; http and https are loaded
	 * explicitly.
	 */
	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		Uri uri = Uri.parse(url);
		String scheme = uri.getScheme();
		if (url.startsWith("http:") || url.startsWith("https:")) {
			view.loadUrl(url);
		} else {
			try {
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				// An sms link with a body, such as sms:123?body=hi%20there, becomes SENDTO sms:123
				// with sms_body "hi there". Failures, such as no app for the scheme, are dropped.
				String[] temp = url.split("\\?body=");
				if (scheme.equalsIgnoreCase("sms") && temp.length > 1) {
					intent = new Intent(Intent.ACTION_SENDTO, Uri.parse(temp[0]));
					intent.putExtra("sms_body", URLDecoder.decode(temp[1]));
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				}
				view.getContext().startActivity(intent);
			} catch (Exception e) {
			}
		}
		return true;
	}
}
