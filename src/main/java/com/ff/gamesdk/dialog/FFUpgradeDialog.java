/*
 * Shows an upgrade web page in a square, centered dialog and lets that page drive the SDK through
 * a JavaScript object named ffsdk. Page calls that change the view post message codes, and
 * onHandleMessage carries them out. startDownload hands a DownloadApk to
 * FFRequestExecutor.doAsync. Its messages swap the web view for a progress panel and back, then
 * launch the package installer or open the URL in a browser. The static hasShowDialog flag is set
 * by show and cleared by dismiss of a showing dialog. onHandleMessage drops every message while
 * the flag is clear.
 */
package com.ff.gamesdk.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.ClipboardManager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ff.gamesdk.FFSDK;
import com.ff.gamesdk.activity.FFWebActivity;
import com.ff.gamesdk.base.FFBaseDialog;
import com.ff.gamesdk.config.Config;
import com.ff.gamesdk.network.FFRequestExecutor;
import com.ff.gamesdk.util.LogDebugger;
import com.ff.gamesdk.util.MD5Util;
import com.ff.gamesdk.util.PhoneUtils;
import com.ff.gamesdk.util.ResourceUtil;
import com.ff.gamesdk.util.SPUtil;
import com.ff.gamesdk.util.ToastUtil;

import java.io.File;

public class FFUpgradeDialog extends FFBaseDialog{
	private static final String TAG="FFUpgradeDialog";
	public static boolean hasShowDialog=false;
	Activity act;
    WebView mWebView;
    MyWebChromeClient mMyWebChromeClient;
    MyWebViewClient mMyWebViewClient;
    private LinearLayout ff_upgrade_plate;
    private TextView ff_upgrade_size;
    private TextView ff_upgrade_pre;
    private ProgressBar ff_upgrade_progress;
    private TextView ff_upgrade_ver;
    private String url="";
    private String version="";
    /**
     * Message codes passed through sendMessage; DownloadApk and the web clients use these same
     * fields.
     */
    final int MESSAGE_DISMISS=1002;
    final int MESSAGE_LOAD_URL=1003;
    final int MSG_DOWNLOAD_START=1004;
    final int MSG_DOWNLOAD_SUCCESS=1005;
    final int MSG_DOWNLOAD_ERROR=1006;
    final int MSG_DOWNLOAD_PERCENTAGE=1007;
	final int MSG_GO_BACK=2001;
	final int MSG_REFRESH=2002;
	
	/**
	 * The file name is the MD5 of the URL, so the same URL always maps to the same file under
	 * Config.FILE_DOWN. DownloadApk skips the request when that file exists, and the success
	 * handler uses this method to find it again.
	 */
	private File getDownFile(String url){
		return new File(Config.FILE_DOWN,MD5Util.md5(url)+".apk");
	}
	public FFUpgradeDialog(Activity act, int theme, String url, String version) {
		super(act, theme);
		this.act=act;
		this.url = url;
		this.version=version;
		setOwnerActivity(act);
		setCanceledOnTouchOutside(false);
	}
	
	@Override
	public void dismiss() {
		// Clearing the flag only when this instance is showing means dismiss on an unshown
		// instance, as called from show, does not free the slot held by the visible dialog.
		if(isShowing()){
			hasShowDialog=false;
		}
		super.dismiss();
	}
	
	/**
	 * With no page history, the back action closes the dialog.
	 */
	public void doGoBack() {
		if(mWebView!=null&&mWebView.canGoBack()){
            mWebView.goBack();
        }else{
        	ff_closeWeb();
        }
	}
	
	public void doRefresh() {
		if(mWebView!=null){
			mWebView.reload();
		}
	}
	
	/**
	 * 复制文本
	 * @param text 内容
	 */
	@JavascriptInterface
	public boolean ff_clipboard(String text){
		// Returns false if getting or setting the clipboard throws.
		boolean rlt=false;
		try{
			ClipboardManager clipboard=(ClipboardManager)act.getSystemService(Context.CLIPBOARD_SERVICE);
			clipboard.setText(text);
			rlt=true;
		}catch(Exception e){
			e.printStackTrace();
		}
		return rlt;
	}
	
	@JavascriptInterface
	public void ff_closeWeb(){
		// JavaScript interface methods run off the main thread, so view work is posted as a
		// message instead of being done here.
		sendMessage(MESSAGE_DISMISS);
	}
	
	@JavascriptInterface
	public void ff_goBack(){
		sendMessage(MSG_GO_BACK);
	}
	
	@JavascriptInterface
	public void ff_refresh(){
		sendMessage(MSG_REFRESH);
	}
	
	@JavascriptInterface
	public void ff_switchAccount(){
		FFSDK.ff_switchAccount(act);
	}
	
	protected int getColorId(String name) {
		return ResourceUtil.getColorId(act, name);
	}
	
	protected int getDrawableId(String name) {
		return ResourceUtil.getDrawableId(act, name);
	}
	
	protected int getId(String name) {
		return ResourceUtil.getId(act, name);
	}
	
	@JavascriptInterface
	public boolean getIsAutoLogin() {
		boolean rlt=SPUtil.getSP(act, "KEY_IS_AUTO_LOGIN", true);
		LogDebugger.println("getIsAutoLogin "+rlt);
		return rlt;
	}
	
	protected int getLayoutId(String name) {
		return ResourceUtil.getLayoutId(act, name);
	}
	
	/**
	 * 设备信息
	 */
	@JavascriptInterface
	public String getPhoneInfo() {
		return PhoneUtils.getPhoneInfo(act);
	}
	
	protected int getStringId(String name) {
		return ResourceUtil.getStringId(act, name);
	}
	
	protected int getStyleId(String name) {
		return ResourceUtil.getStyleId(act, name);
	}
	
	@Override
	protected void initWH(Context context) {
		// When both layout sizes equal 200, they are first computed with FFSDK.initLayoutWH.
		if(FFSDK.layoutW == 200 && FFSDK.layoutH == 200) {
			FFSDK.initLayoutWH(context);
		}
		Window window = getWindow();
		WindowManager.LayoutParams layoutParams = window.getAttributes();
		// The dialog is a square of the smaller side: 1080 by 720 gives 720 by 720.
		layoutParams.width = FFSDK.layoutW < FFSDK.layoutH?FFSDK.layoutW:FFSDK.layoutH;
		layoutParams.height = layoutParams.width;
		layoutParams.gravity = Gravity.CENTER;
		window.setAttributes(layoutParams);
	}
	
	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
	}
	
	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		setContentView(getLayoutId("ff_dialog_upgrade"));
		initWH(getContext());
		mWebView = (WebView) findViewById(getId("ff_upgrade_web"));
		mWebView.setBackgroundColor(Color.TRANSPARENT);
		WebSettings settings = mWebView.getSettings();
		settings.setSavePassword(false);
		settings.setSaveFormData(false);		
		settings.setSupportZoom(false);
		settings.setJavaScriptEnabled(true);
		// Registers this dialog as window.ffsdk, so every @JavascriptInterface method here can be
		// called from the loaded page.
		mWebView.addJavascriptInterface(this, "ffsdk");
		mMyWebViewClient=new MyWebViewClient(this);
		mWebView.setWebViewClient(mMyWebViewClient);
		mMyWebChromeClient=new MyWebChromeClient(this);
		mWebView.setWebChromeClient(mMyWebChromeClient);
		mWebView.setHorizontalScrollBarEnabled(false);
		mWebView.setVerticalScrollBarEnabled(false);
		mWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		mWebView.setScrollbarFadingEnabled(false);
		mWebView.loadUrl(url);
		
		ff_upgrade_plate=(LinearLayout)findViewById(getId("ff_upgrade_plate"));
		ff_upgrade_size=(TextView)findViewById(getId("ff_upgrade_size"));
		ff_upgrade_pre =(TextView)findViewById(getId("ff_upgrade_pre"));
		ff_upgrade_progress =(ProgressBar)findViewById(getId("ff_upgrade_progress"));
		ff_upgrade_ver=(TextView)findViewById(getId("ff_upgrade_ver"));
		ff_upgrade_ver.setText(version);
		ff_upgrade_progress.setMax(100);
	}

	@Override
	protected void onHandleMessage(Message msg) {
		// After dismissal the flag is false, so late messages, such as progress from a running
		// download, are ignored.
		if(hasShowDialog==false){
			return;
		}
		switch (msg.what) {
			case MESSAGE_DISMISS: {
	        	sendMessage(1);
	        	dismiss();
	        	break;
	        }
	        case MESSAGE_LOAD_URL:{
	        	mWebView.loadUrl(url);
				break;
	        }
	        case MSG_GO_BACK:{
	        	doGoBack();
				break;
	        }
	        case MSG_REFRESH:{
	        	doRefresh();
				break;
	        }
	        case MSG_DOWNLOAD_START:{
	        	// The progress panel replaces the web view while downloading; success and error
	        	// switch them back.
	        	mWebView.setVisibility(View.INVISIBLE);
	        	ff_upgrade_plate.setVisibility(View.VISIBLE);
	        	break;
	        }
	        case MSG_DOWNLOAD_SUCCESS:{
	        	// Forces 100%, since the last progress report may have been below it.
	        	ff_upgrade_pre.setText("100%");
	            ff_upgrade_progress.setProgress(100);
	        	mWebView.setVisibility(View.VISIBLE);
	        	ff_upgrade_plate.setVisibility(View.GONE);
	            DownloadObj req=(DownloadObj)msg.obj;
	        	// req.url is the URL given to startDownload, so this resolves to the same file
	        	// DownloadApk wrote.
	        	File file=getDownFile(req.url);
				// 启动系统安装程序安装下载好的apk
				if(file.exists()) {
					// Opens the APK with the package-archive MIME type so the system installer
					// handles it. A failure to start the installer is only logged.
					try {
						Intent it = new Intent(Intent.ACTION_VIEW);
						it.setDataAndType(Uri.fromFile(file),
								"application/vnd.android.package-archive");
						act.startActivity(it);
					} catch(Exception e) {
						e.printStackTrace();
					}
				}
	        	break;
	        }
	        case MSG_DOWNLOAD_ERROR:{
	        	ToastUtil.showToast(act, getStringId("ff_string_networkerrorinfo"));
				mWebView.setVisibility(View.VISIBLE);
	        	ff_upgrade_plate.setVisibility(View.GONE);
				// msg.obj is the download URL, which is handed to the external browser as a
				// fallback.
				if(msg.obj != null) {
					openBrowser((String)msg.obj);
				}
	        	break;
	        }
	        case MSG_DOWNLOAD_PERCENTAGE:{
	        	DownloadObj req=(DownloadObj)msg.obj;
	        	// Shows the raw byte count against the total already formatted by
	        	// FileUtil.FormetFileSize.
	        	ff_upgrade_size.setText(req.downSize+"/"+ req.fileSize);
	            ff_upgrade_pre.setText(req.downPer+"%");
	            ff_upgrade_progress.setProgress(req.downPer);
	        	break;
	        }
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is consumed so it cannot close the dialog. The page closes it through
		// ff_closeWeb, or through ff_goBack when there is no history.
		if(keyCode == KeyEvent.KEYCODE_BACK) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	
	/**
	 * 用系统浏览器打开网址
	 */
	@JavascriptInterface
	public void openBrowser(String openUrl) {
		try {
			Intent intent = new Intent(Intent.ACTION_VIEW,
					Uri.parse(openUrl));
			act.startActivity(intent);
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 在FFWebActivity中打开网页
	 * @param openUrl
	 */
	@JavascriptInterface
	public void openFFWeb(String openUrl){
		try {
			Intent intent = new Intent(act, FFWebActivity.class);
			intent.putExtra("url", openUrl);
			act.startActivity(intent);
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	@JavascriptInterface
	public void setIsAutoLogin(boolean isAuto) {
		LogDebugger.println("setIsAutoLogin "+isAuto);
		SPUtil.setSP(act, "KEY_IS_AUTO_LOGIN", isAuto);
	}
	
	/**
	 * 显示dialog
	 */
	@Override
	public void show() {
		LogDebugger.println("FFUpgradeDialog hasShowDialog="+hasShowDialog);
		// A show while the flag is set does not display this dialog and calls dismiss instead. If
		// super.show throws, the flag is reset so a later show can run.
		if(hasShowDialog==false){
			hasShowDialog=true;
			try {
              super.show();
            } catch (Exception e){
              hasShowDialog=false;
            }
		}else{
			dismiss();
		}
		
	}
	
	/**
	 * 开始下载
	 * @param openUrl 下载的地址
	 */
	@JavascriptInterface
	public void startDownload(String openUrl) {
		// Runs asynchronously; its results arrive through onHandleMessage.
		File file = getDownFile(openUrl);
		FFRequestExecutor.doAsync(new DownloadApk(this,file,openUrl));
	}

}
