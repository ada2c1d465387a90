/*
 * Keeps a floating icon on the game's activity. getInstance creates the single instance and
 * remembers the latest activity passed in that is not an SDK screen. setNeedShow and setMIDestroy
 * post their view work to that activity's UI thread, where addFloatView puts an ImageView in the
 * top-left of the content frame and removeFloatView takes it out. Clicking the icon opens the user
 * page for the stored userid through FFSDK.ff_showWebDialog.
 */
package com.ff.gamesdk.mi;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.ff.gamesdk.FFSDK;
import com.ff.gamesdk.base.FFBaseActivity;
import com.ff.gamesdk.config.Config;
import com.ff.gamesdk.network.RequestConstant;
import com.ff.gamesdk.util.LogDebugger;
import com.ff.gamesdk.util.ManifestUtil;
import com.ff.gamesdk.util.ResourceUtil;

/**
 * 游戏界面上的悬浮图标,点击打开用户中心
 */
public class QTMIViewManager {
	private static final String TAG = "QTMIViewManager";

	private static QTMIViewManager mInstance;
	private static Activity mHost;// 游戏的Activity
	private static ImageView mFloatView;// 只在UI线程读写

	String account = "";
	String userid = "";

	public static synchronized QTMIViewManager getInstance(Context context) {
		if (mInstance == null) {
			mInstance = new QTMIViewManager();
		}
		// SDK自己的界面不做宿主
		if (context instanceof Activity && !(context instanceof FFBaseActivity)) {
			mHost = (Activity) context;
		}
		return mInstance;
	}

	public void setMiUserInfo(String account, String userid) {
		this.account = account;
		this.userid = userid;
	}

	/**
	 * true显示悬浮图标(只加一次),false移除
	 */
	public static void setNeedShow(final boolean isShow) {
		// Copied so that a host change during the call has no effect; with no host yet, the
		// request is dropped rather than queued.
		final Activity host = mHost;
		if (host == null) {
			return;
		}
		host.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (isShow) {
					addFloatView(host);
				} else {
					removeFloatView();
				}
			}
		});
	}

	/**
	 * 移除悬浮图标,不再记住宿主
	 */
	public static void setMIDestroy() {
		// Cleared first so that a later setNeedShow(true) finds no host and does nothing.
		Activity host = mHost;
		mHost = null;
		if (host != null) {
			host.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					removeFloatView();
				}
			});
		}
	}

	private static void addFloatView(final Activity host) {
		// If the icon is already attached to this host there is nothing to do, so repeated show
		// calls keep one icon; a detached icon is simply replaced by a new one.
		if (mFloatView != null && mFloatView.getParent() != null) {
			if (mFloatView.getContext() == host) {
				return;
			}
			removeFloatView();// 宿主换了,移到新宿主上
		}
		FrameLayout content = (FrameLayout) host.findViewById(android.R.id.content);
		if (content == null) {
			return;
		}
		ImageView view = new ImageView(host);
		view.setImageResource(ResourceUtil.getDrawableId(host, "ff_icon_float"));
		view.setContentDescription(host.getString(ResourceUtil.getStringId(host, "ff_string_float_desc")));
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Read at click time, so setMiUserInfo calls made after the icon appears still
				// take effect.
				String uid = mInstance == null ? "" : mInstance.userid;
				String url = RequestConstant.getUserUrl(Config.getAPPID(host), ManifestUtil.getMarketCode(host), uid);
				LogDebugger.info(TAG, "open " + url);
				FFSDK.ff_showWebDialog(host, url);
			}
		});
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT,
				Gravity.TOP | Gravity.LEFT);
		content.addView(view, lp);
		mFloatView = view;
	}

	private static void removeFloatView() {
		if (mFloatView != null) {
			ViewGroup parent = (ViewGroup) mFloatView.getParent();
			if (parent != null) {
				parent.removeView(mFloatView);
			}
			mFloatView = null;
		}
	}
}
