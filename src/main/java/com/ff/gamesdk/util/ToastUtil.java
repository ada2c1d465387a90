/*
 * Shows plain text toasts and custom icon toasts from any thread by posting all work to a Handler
 * on the main looper. showBottomToast and showADToast both go through showIconToast, which builds
 * its view with buildView and makes it open a URL when tapped. It then picks a system duration and
 * cancels early when a shorter time is asked for.
 */
package com.ff.gamesdk.util;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

/**
 * Toast提示,可在任意线程调用(统一切到主线程显示)
 */
public class ToastUtil {
	/**
	 * Default time for icon toasts and the limit for cancelling early; it matches the 3.5 seconds
	 * of Toast.LENGTH_LONG.
	 */
	private static final long LONG_MILLIS = 3500L;
	private static final Handler mHandler = new Handler(Looper.getMainLooper());

	/**
	 * The application context keeps a queued toast from holding an activity; the given context is
	 * used when there is no application context.
	 */
	private static Context appContext(Context context) {
		Context app = context.getApplicationContext();
		return app != null ? app : context;
	}

	public static void showToast(final Context context, final String msg) {
		if (context == null || msg == null) {
			return;
		}
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(appContext(context), msg, Toast.LENGTH_SHORT).show();
			}
		});
	}

	public static void showToast(Context context, int resId) {
		if (context == null) {
			return;
		}
		// getString resolves the id on the caller's thread, so an unknown id throws here and not
		// on the main thread.
		showToast(context, context.getString(resId));
	}

	/**
	 * 底部提示(图标+文字),点击打开url
	 */
	public static void showBottomToast(Context context, String msg, Drawable icon, String url) {
		showBottomToast(context, null, msg, icon, LONG_MILLIS, url);
	}

	/**
	 * 底部提示(图标+标题+文字),显示durationMillis毫秒,点击打开url
	 */
	public static void showBottomToast(Context context, String title, String msg, Drawable icon,
			long durationMillis, String url) {
		showIconToast(context, title, msg, icon, durationMillis, url, Gravity.BOTTOM);
	}

	/**
	 * 广告提示(顶部显示),点击打开url
	 */
	public static void showADToast(Context context, String title, String msg, Drawable icon, String url) {
		showIconToast(context, title, msg, icon, LONG_MILLIS, url, Gravity.TOP);
	}

	private static void showIconToast(final Context context, final String title, final String msg,
			final Drawable icon, final long durationMillis, final String url, final int gravity) {
		if (context == null) {
			return;
		}
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				final Context app = appContext(context);
				// A Toast made with new rather than makeText has no view, so setView must run
				// before show.
				final Toast toast = new Toast(app);
				View view = buildView(app, title, msg, icon);
				view.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The toast is closed first; nothing opens when url is null, empty or
						// "null".
						toast.cancel();
						if (!StringUtils.isNull(url)) {
							StringUtils.openURL(app, url);
						}
					}
				});
				toast.setView(view);
				// Placed 48 dp from the chosen top or bottom edge and centred across the screen.
				toast.setGravity(gravity | Gravity.CENTER_HORIZONTAL, 0, dp(app, 48));
				// The system offers only two lengths, so anything above 2000 ms asks for the long
				// one; for example 3500 gives LENGTH_LONG.
				toast.setDuration(durationMillis > 2000 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
				toast.show();
				// 比系统时长短时提前关闭
				if (durationMillis > 0 && durationMillis < LONG_MILLIS) {
					// For example, 2500 ms shows as LENGTH_LONG and is cancelled after 2500 ms; 0,
					// or 3500 and above, leaves the system length in place.
					mHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							toast.cancel();
						}
					}, durationMillis);
				}
			}
		});
	}

	private static View buildView(Context context, String title, String msg, Drawable icon) {
		int pad = dp(context, 10);
		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.HORIZONTAL);
		root.setGravity(Gravity.CENTER_VERTICAL);
		root.setPadding(pad, pad, pad, pad);
		GradientDrawable bg = new GradientDrawable();
		bg.setColor(0xE6333333);
		bg.setCornerRadius(dp(context, 8));
		root.setBackgroundDrawable(bg);

		if (icon != null) {
			ImageView img = new ImageView(context);
			img.setImageDrawable(icon);
			img.setScaleType(ImageView.ScaleType.FIT_CENTER);
			// The icon is fitted into a 40 dp square, with a gap before the text.
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(dp(context, 40), dp(context, 40));
			lp.rightMargin = pad;
			root.addView(img, lp);
		}

		LinearLayout texts = new LinearLayout(context);
		texts.setOrientation(LinearLayout.VERTICAL);
		// The title and message rows are added only when present, so a toast can show only its
		// icon.
		if (!StringUtils.isNull(title)) {
			TextView t = new TextView(context);
			t.setTextColor(Color.WHITE);
			t.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
			t.setTypeface(Typeface.DEFAULT_BOLD);
			t.setText(title);
			texts.addView(t);
		}
		if (!StringUtils.isNull(msg)) {
			TextView m = new TextView(context);
			m.setTextColor(Color.WHITE);
			m.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
			m.setText(msg);
			texts.addView(m);
		}
		root.addView(texts);
		return root;
	}

	private static int dp(Context context, int value) {
		// Converts dp to pixels and rounds; for example 10 dp at density 1.5 gives 15.5, which
		// truncates to 15 px.
		return (int) (value * context.getResources().getDisplayMetrics().density + 0.5f);
	}
}
