/*
 * Builds and runs an exit dialog. On creation it inflates the exit layout, reads a config string
 * from the SDK settings to pick a picture and a link for an image view, and wires up the quit and
 * close buttons. Quitting calls the static quit callback when one is set; otherwise it finishes
 * the activity and ends the process. The activity and callback are static, so each new instance or
 * setter replaces them for every instance, and the static hasShowDialog flag stops a second dialog
 * from showing while one is up.
 */
package com.ff.gamesdk.dialog;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;

import com.ff.gamesdk.FFSDK;
import com.ff.gamesdk.base.FFBaseDialog;
import com.ff.gamesdk.callback.FFQuitCallback;
import com.ff.gamesdk.mi.QTMIViewManager;
import com.ff.gamesdk.model.SdkConfigModel;
import com.ff.gamesdk.util.ImageLoaderUtil;
import com.ff.gamesdk.util.LogDebugger;
import com.ff.gamesdk.util.ResourceUtil;
import com.ff.gamesdk.util.StringUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

public class FFOutDialog extends FFBaseDialog {

	private static final String TAG = " FFOutDialog";

	private ImageView ff_img_out;

	/**
	 * Static and overwritten by the constructor and setMainActivity; every resource lookup and the
	 * link opening use it, so it must be set before onCreate runs.
	 */
	public static Activity act;

	public static FFQuitCallback mFFQuitCallback;

	String e_url = "";

	String e_pic = "";
	public static boolean hasShowDialog = false;

	public FFOutDialog(Activity act, int theme, FFQuitCallback callback) {

		super(act, theme);

		this.act = act;
		this.setOwnerActivity(act);
		this.mFFQuitCallback = callback;

	}

	public static void setFFQuitCallback(FFQuitCallback callback) {
		FFOutDialog.mFFQuitCallback = callback;
	}

	private void hideKeyboard(View v) {
		if ((v == null) || (act == null)) {
			return;
		}
		InputMethodManager imm = (InputMethodManager) act
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		if ((imm != null) && (imm.isActive())) {
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
		}
	}

	private void init(View v) {
		SdkConfigModel sdkInfo = FFSDK.getSdkConfig(act);
		if (sdkInfo != null) {
			String url = sdkInfo.getConf6();

			if (!StringUtils.isNull(url)) {

				// The link target is taken from the second "url:" entry, the picture from the one after it
				int urlBegin, urlEnd, tempS;

				// Each value runs from just after "url:" up to the next quote. For example, in
				// url:A"url:L"url:P" the second "url:" is at 6, the quote after it is at 11, and
				// e_url becomes substring(10, 11) = "L".
				tempS = url.indexOf("url:", url.indexOf("url:") + 4);
				urlBegin = tempS;
				tempS = url.indexOf("\"", tempS + 1);
				urlEnd = tempS;
				if (urlEnd > urlBegin && urlBegin > 0) {
					e_url = url.substring(urlBegin + 4, urlEnd);
					if (e_url.length() > 0) {
						e_url = e_url.replace("\\/", "/");
					}

				}

				// The search continues past the link's "url:", so the picture entry must come
				// after it; in the example above it finds index 12 and the quote at 17, giving
				// e_pic = "P".
				tempS = url.indexOf("url:", urlBegin + 4);
				urlBegin = tempS;

				tempS = url.indexOf("\"", tempS + 1);
				urlEnd = tempS;
				// urlBegin > 0 rejects a failed search (-1); urlEnd > urlBegin rejects a missing
				// closing quote.
				if (urlEnd > urlBegin && urlBegin > 0) {
					e_pic = url.substring(urlBegin + 4, urlEnd);
					if (e_pic.length() > 0) {
						e_pic = e_pic.replace("\\/", "/");
					}
				}

				ff_img_out = (ImageView) v
						.findViewById(ResourceUtil.getId(act, "ff_img_out"));

				if (!StringUtils.isNull(e_pic)) {
					try {
						ImageLoaderUtil.init(act);
						// Removes any remaining backslashes and surrounding spaces before loading;
						// a loading exception is only printed, and the dialog still shows.
						e_pic = e_pic.replace("\\", "").trim();
						ImageLoader
								.getInstance().displayImage(e_pic, ff_img_out);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				if (!StringUtils.isNull(e_url)) {
					ff_img_out.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// The link is opened on a new thread rather than on the click thread.
							new Thread() {
								public void run() {
									StringUtils.openURL(act, e_url);
									FFSDK.setMIShow(false);
								}
							}.start();

						}
					});
				}

			}
		}
		v.findViewById(ResourceUtil.getId(act, "ff_btn_out"))
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// isPressed ignores repeated taps while a handler is running;
						// onAttachedToWindow clears it each time the dialog is attached.
						if (!isPressed) {
							isPressed = true;

							if (mFFQuitCallback != null) {
								mFFQuitCallback.onQuit();

							} else {
								// With no callback the process is killed, so the dismiss below is
								// reached only when a callback handled the quit.
								QTMIViewManager.setMIDestroy();
								if (act != null) {
									act.finish();
								}
								android.os.Process.killProcess(android.os.Process
										.myPid());
								System.exit(0);
							}
							dismiss();

							isPressed = false;
						}

					}
				});
		v.findViewById(ResourceUtil.getId(act, "ff_topbar_img_right"))
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {

						if (!isPressed) {

							isPressed = true;
							doClose();
							isPressed = false;
						}

					}
				});

	}

	boolean isPressed = false;

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();

		isPressed = false;

	}

	@Override
	public void dismiss() {
		// The flag is cleared only when this instance is showing, so dismissing an instance that
		// never showed leaves another instance's flag in place.
		if (isShowing()) {
			hasShowDialog = false;
		}
		super.dismiss();
	}
	
	public void doClose(){
		hasShowDialog=false;
		this.dismiss();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		View v = factory.inflate(ResourceUtil.getLayoutId(act, "ff_out_layout"), null);

		this.setContentView(v);

		initWH(act);
		init(v);

		hideKeyboard(v);

	}

	@Override
	protected void onHandleMessage(Message msg) {
		if (hasShowDialog) {
			int requestcode = msg.what;

		}
	}
	
	@Override
	public void show() {
		LogDebugger.println(TAG+" hasShowDialog="+hasShowDialog);
		// hasShowDialog is static and cleared when the shown dialog goes away (dismiss); while it
		// is set, show() dismisses instead of showing.
		if (!hasShowDialog) {
			hasShowDialog=true;
			
			super.show();
			
			
		} else {
			dismiss();
		}

	}

	/**
	 * These helpers resolve resource names against the static activity, not against the dialog's
	 * own context.
	 */
	protected int getLayoutId(String name) {
		return ResourceUtil.getLayoutId(act, name);
	}

	protected int getRId(String name) {
		return ResourceUtil.getId(act, name);
	}

	protected int getDrawableId(String name) {
		return ResourceUtil.getDrawableId(act, name);
	}

	protected int getStringId(String name) {
		return ResourceUtil.getStringId(act, name);
	}

	protected int getColorId(String name) {
		return ResourceUtil.getColorId(act, name);
	}

	protected int getStyleId(String name) {
		return ResourceUtil.getStyleId(act, name);
	}

	public static void setMainActivity(Activity act) {
		FFOutDialog.act = act;
	}
}
