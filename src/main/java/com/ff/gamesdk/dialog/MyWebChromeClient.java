/*
 * Routes the page's window-close, alert and confirm calls to the upgrade dialog. Close posts a
 * dismiss message, alerts become toasts, and confirms open a native dialog whose choices settle
 * the script's JsResult.
 */
package com.ff.gamesdk.dialog;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.ff.gamesdk.util.ResourceUtil;
import com.ff.gamesdk.util.ToastUtil;

/**
 * 处理JavaScript弹框消息
 * 
 */
@SuppressWarnings("deprecation")
class MyWebChromeClient extends WebChromeClient {
	final FFUpgradeDialog dialog;
	MyWebChromeClient(FFUpgradeDialog dialog){
		this.dialog=dialog;
	}
	
	// 页面请求关闭窗口时关闭对话框
    @Override
    public void onCloseWindow(WebView window) {
        dialog.sendMessage(dialog.MESSAGE_DISMISS);
    }

	/**
	 * 处理alert弹出框
	 */
	@Override
	public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
		if(null != message) {
			ToastUtil.showToast(dialog.act, message);
		}
		// Cancelling at once releases the script waiting on alert, and returning true stops
		// WebView from showing its own box.
		result.cancel();
		return true;
	}

	/**
	 * 对应js的confirm
	 */
	@Override
	public boolean onJsConfirm(WebView view, String url, String message,
			final JsResult result) {
		AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
		builder.setTitle(ResourceUtil.getStringId(dialog.act, "ff_string_pls_confirm"))
				.setMessage(message)
				.setPositiveButton(android.R.string.ok,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								result.confirm();
							}
						})
				.setNeutralButton(android.R.string.cancel,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								result.cancel();
							}
						});
		// Closing the box without a button also cancels, so the waiting script is not left without
		// an answer.
		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				result.cancel();
			}
		});
		builder.show();
		return true;
	}
}
