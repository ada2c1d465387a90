/*
 * Base screen for the SDK's activities: on creation it fixes the orientation from FFSDK, inflates
 * a layout whose name comes from the class name, and overlays a centered progress bar that starts
 * hidden. A main-thread Handler turns integer message codes into UI actions, and codes it does not
 * know go to onHandleMessage. The sendMessage helpers and doAsync let work run on a shared
 * two-thread pool and report back to that Handler. Lifecycle callbacks keep a few
 * running/destroyed flags, and a set of helpers look up resource ids by name through ResourceUtil.
 */
package com.ff.gamesdk.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ff.gamesdk.FFSDK;
import com.ff.gamesdk.util.BroadcastUtil;
import com.ff.gamesdk.util.LogDebugger;
import com.ff.gamesdk.util.ResourceUtil;
import com.ff.gamesdk.util.ToastUtil;

import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class FFBaseActivity extends Activity {
	public static final int SHOW_PROGRESS = 0;
	public static final int REFRESH = 1;

	public static final int REMOVE_PROGRESS = 3;

	public static final int NETWORK_ERROR = 4;

	public static final int REFRESH_LIST = 5;

	public static final int UPDATE_UI = 6;
	
	protected String TAG = this.getClass().getSimpleName();
	public Context mContext;
	public RelativeLayout rootView;

	protected LayoutInflater mLayoutInflater;
	/**
	 * Static and shared by every instance; the first onCreate fills it, and init, getStringArray
	 * and getDrawableImg read it.
	 */
	private static Resources mResources;
	/**
	 * startedFlag is set in onStart and nothing here clears it; runningFlag is true from
	 * onStart/onResume until onPause/onStop; destroyFlag turns true in onDestroy and is reset by
	 * the next onStart.
	 */
	protected boolean startedFlag = false;
	protected boolean runningFlag = true;
	protected boolean destroyFlag = false;
	/**
	 * While true, each onResume calls onUpdateSomeData, whose base version clears it again; a
	 * subclass that overrides that method must clear it itself or the call repeats on every
	 * resume.
	 */
	protected boolean updateSomeFlag = false;

	/**
	 * init reads this only at its end, so a subclass must set it before super.onCreate runs; when
	 * true the content plate keeps the size its layout gives it.
	 */
	protected boolean isFullActivity = false; // 是否全屏幕显示 默认false
	protected boolean isSingleActivity = false; // 是否单个activity显示,默认false
	protected boolean processingFlag = false;
	

	private String mClassName;
	private int mLayoutResId;

	/**
	 * One pool shared by every activity: at most two tasks run at once and the rest wait in its
	 * queue.
	 */
	private static ExecutorService mThreadPool = Executors
			.newFixedThreadPool(2);

	private static String mError = "Error";

	/**
	 * 在onCreate中调用,按类名初始化布局
	 */
	protected void init() {
		mClassName = this.getClass().getSimpleName();
		LogDebugger.info(TAG, "onCreateView " + mClassName);
		// The last 8 characters are cut off and the rest is lower-cased, so "FFLoginActivity" (15
		// characters, 15 - 8 = 7) gives layout "fflogin"; a class name shorter than 8 characters
		// makes substring throw, and onCreate catches it.
		int classNameLength = mClassName.length();
		int lyStrIndex = classNameLength - 8;
		String layoutNameStr = mClassName.toLowerCase(Locale.ENGLISH)
				.substring(0, lyStrIndex);
		// getIdentifier gives 0 when no layout has that name; inflating id 0 throws, which leaves
		// the activity with no content view.
		mLayoutResId = mResources.getIdentifier(
							layoutNameStr, 
							"layout", 
							this.getPackageName());
		mLayoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// The named layout's root must be a RelativeLayout, or the cast throws.
		rootView = (RelativeLayout) mLayoutInflater.inflate(mLayoutResId, null,
				false);
		setContentView(rootView);
		
		// rootView is passed only to build layout params; the bar is attached at the end of this
		// method with a copy of those params centered in the parent.
		mShowPlant = (LinearLayout) mLayoutInflater.inflate(getLayoutId("ff_bar_layout"),rootView, false);
		mShowText = (TextView) mShowPlant.findViewById(getRId("ff_txt_bar"));
		android.widget.RelativeLayout.LayoutParams lparams = new android.widget.RelativeLayout.LayoutParams(mShowPlant.getLayoutParams());
        lparams.addRule(RelativeLayout.CENTER_IN_PARENT);
		// A tap on the progress bar hides it and closes the activity, so a stuck wait can be
		// abandoned.
		mShowPlant.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mShowPlant.setVisibility(View.INVISIBLE);
				finish();
			}
		});
        mShowPlant.setVisibility(View.INVISIBLE);
        rootView.addView(mShowPlant,lparams);
		if(!isFullActivity){
			setContentViewSize();
		}

	}

	/**
	 * 设置内容区域大小
	 */
	protected void setContentViewSize() {
		// When both sizes are 200, FFSDK is asked to compute layoutW/layoutH from this activity
		// before they are applied.
		if (FFSDK.layoutW ==200 && FFSDK.layoutH ==200) {
			FFSDK.initLayoutWH(FFBaseActivity.this);
		}
		// The layout must contain a LinearLayout with id ff_plate_content whose parent is a
		// RelativeLayout, since RelativeLayout params replace its own.
		ff_plate_content = (LinearLayout) findViewById(getRId("ff_plate_content"));
		android.widget.RelativeLayout.LayoutParams lparams = new android.widget.RelativeLayout.LayoutParams(
				FFSDK.layoutW, FFSDK.layoutH);
		lparams.addRule(RelativeLayout.CENTER_IN_PARENT);
		ff_plate_content.setLayoutParams(lparams);
	}

	protected LinearLayout ff_plate_content;
	LinearLayout mShowPlant;
	TextView mShowText;

    /**
     * Created while the activity is constructed on the main thread, so every message runs there
     * even when a worker thread sent it.
     */
    public Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case UPDATE_UI:
                    updateUI();
                    break;
                case REFRESH:
                    onRefresh();
                    break;
                case REFRESH_LIST:
                    onRefreshList();
                    break;
                case SHOW_PROGRESS:
                    // SHOW_PROGRESS, REMOVE_PROGRESS and NETWORK_ERROR all act on the overlay made
                    // in init, so they need init to have finished.
                    mShowPlant.setVisibility(View.VISIBLE);
                    break;
                case REMOVE_PROGRESS:
                    mShowPlant.setVisibility(View.INVISIBLE);
                    break;
                case NETWORK_ERROR:
                    mShowPlant.setVisibility(View.INVISIBLE);
                    ToastUtil.showToast(mContext, getString(getStringId("ff_string_networkerrorinfo")));
                    break;
                // Codes outside 0–6, such as subclass codes, arrive here.
                default:
                    onHandleMessage(msg);
            }
        }
    };

	/**
	 * Runs on the shared pool, off the main thread; the runnable must send UI changes back through
	 * sendMessage.
	 */
	protected void doAsync(Runnable postRunnable) {
		mThreadPool.execute(postRunnable);
	}

	public final void sendMessage(int what) {
		mHandler.sendMessage(mHandler.obtainMessage(what));
	}

	protected final void sendMessage(int what, Object obj) {
		mHandler.sendMessage(mHandler.obtainMessage(what, obj));
	}

	protected final void sendMessageDelayed(int what, Object obj, long time) {
		mHandler.sendMessageDelayed(mHandler.obtainMessage(what, obj), time);
	}

	protected final void sendMessageDelayed(int what, long time) {
		mHandler.sendMessageDelayed(mHandler.obtainMessage(what), time);
	}

	protected final void sendMessage(int what, int arg1, int arg2) {
		mHandler.sendMessage(mHandler.obtainMessage(what, arg1, arg2));
	}

	protected final void sendMessage(int what, int arg1, int arg2, Object obj) {
		mHandler.sendMessage(mHandler.obtainMessage(what, arg1, arg2, obj));
	}

	protected final void sendMessageDelayed(int what, int arg1, int arg2,
			long time) {
		mHandler.sendMessageDelayed(mHandler.obtainMessage(what, arg1, arg2),
				time);
	}

	protected final void removeMessages(int what) {
		mHandler.removeMessages(what);
	}

	protected void onRefresh() {
	}

	protected void onRefreshList() {

	}

	protected void handleFuncClick() {

	}

	protected void onHandleMessage(Message msg) {

	}

	protected void doBack() {
		finish();
	}

	/**
	 * A null view, or an input method manager that is not active, leaves the keyboard unchanged.
	 */
	protected void hideKeyboard(View v) {
		if (v != null) {
			InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
			if (imm != null && imm.isActive()) {// 隐藏软键盘
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
			}
		}
	}

	protected void showKeyBoard(View v) {
		if (v != null) {
			InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
			if (imm != null && imm.isActive()) {// 显示软键盘
				imm.showSoftInput(v, 0);
			}
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		// Set only once, from the first activity created, and then shared.
		if(mResources == null){
			mResources = getResources();
		}
		// Chosen before init so the layout is inflated in the requested orientation; any value
		// other than SCREEN_LANDSCAPE gives portrait.
		if (FFSDK.FFScreenOrientation.equals(FFSDK.SCREEN_LANDSCAPE)) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);// 横屏
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);// 竖屏
		}

		// Errors in init are printed and swallowed, so the activity stays open with whatever part
		// of the layout got set up.
		try {
			init();// 初始化布局
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		runningFlag = true;
		destroyFlag = false;
		startedFlag = true;
		LogDebugger.info(TAG, "onStart " + mClassName);
	}

	@Override
	public void onStop() {
		super.onStop();
		runningFlag = false;
		LogDebugger.info(TAG, "onStop " + mClassName);
	}

	@Override
	public void onResume() {
		super.onResume();
		LogDebugger.info(TAG, "onResume " + mClassName + " updateSomeFlag "
				+ updateSomeFlag);
		runningFlag = true;
		if (updateSomeFlag) {
			onUpdateSomeData();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		runningFlag = false;
		LogDebugger.info(TAG, "onPause " + mClassName);
	}


	@Override
	public void onDestroy() {
		super.onDestroy();
		destroyFlag = true;
		LogDebugger.info(TAG, "onDestroy " + mClassName);
		// 强制回收内存
		System.gc();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed and sent to doBack, which finishes by default; subclasses override
		// doBack to change this.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			doBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	public void onPrepareData() {

	}

	public void onRefreshTopbar() {

	}

	public void onUpdateSomeData() {
		updateSomeFlag = false;
	}

	public void updateUI() {
		// Reached through UPDATE_UI, so any thread can refresh the top bar via callUpdateUI.
		onRefreshTopbar();
	}

	/*
	 * 要求主线程刷新UI
	 */
	public void callUpdateUI() {
         sendMessage(UPDATE_UI);
	}

	/*
	 * 发送刷新UI的广播
	 */
	public void sendBroadcastUpdateUI() {
		// Other receivers pick this up through BroadcastUtil with action FF_BROADCAST_UPDATE_UI;
		// nothing in this class registers for it.
		Intent intent = new Intent("FF_BROADCAST_UPDATE_UI");
		BroadcastUtil.sendBroadcast(mContext, intent);
	}
	
	protected void setUpdateSome(boolean onOff) {
		updateSomeFlag = onOff;
	}

	protected String[] getStringArray(int id) {
		return mResources.getStringArray(id);
	}

	protected Drawable getDrawableImg(int id) {
		return mResources.getDrawable(id);
	}

	/**
	 * These lookups resolve a resource name to its id through ResourceUtil with this activity as
	 * context.
	 */
	protected int getDrawableId(String basename) {
		return ResourceUtil.getDrawableId(this, basename);
	}

	protected int getStringId(String basename) {
		return ResourceUtil.getStringId(this, basename);
	}

	protected int getLayoutId(String basename) {
		return ResourceUtil.getLayoutId(this, basename);
	}

	protected int getColorId(String basename) {
		return ResourceUtil.getColorId(this, basename);
	}

	protected int getStyleId(String basename) {
		return ResourceUtil.getStyleId(this, basename);
	}

	protected int getRId(String basename) {
		return ResourceUtil.getId(this, basename);
	}
}
