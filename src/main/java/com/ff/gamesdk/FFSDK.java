/*
 * Provides the static entry points a game calls for setup, account login, web pages, payment and
 * exit, and keeps login, layout and game-area state in static fields that all callers share. Most
 * network calls first run my_handshake, which makes sure a random 3DES key and a server token
 * exist. The body is then encrypted with Config.RANDOM_KEY and posted through FFRequestExecutor,
 * and the reply map goes back to the caller's FF_RequestCallback. Login replies are decrypted and
 * stored through setAccount, which also sets isLogin. Payment and login screens are opened as
 * activities, and payment callbacks are handed over through static setters before each start.
 */
package com.ff.gamesdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.DisplayMetrics;

import com.ff.gamesdk.activity.FFPayActivity;
import com.ff.gamesdk.activity.FFPayResultActivity;
import com.ff.gamesdk.activity.FFWebActivity;
import com.ff.gamesdk.base.FFBaseWebActivity;
import com.ff.gamesdk.callback.FFCallback;
import com.ff.gamesdk.callback.FFInitCallback;
import com.ff.gamesdk.callback.FFLoginCallback;
import com.ff.gamesdk.callback.FFPayCallback;
import com.ff.gamesdk.callback.FFQuitCallback;
import com.ff.gamesdk.callback.FF_RequestCallback;
import com.ff.gamesdk.config.Config;
import com.ff.gamesdk.dialog.FFOutDialog;
import com.ff.gamesdk.mi.QTMIViewManager;
import com.ff.gamesdk.model.FFAccountModel;
import com.ff.gamesdk.model.SdkConfigModel;
import com.ff.gamesdk.network.FFPostRequest;
import com.ff.gamesdk.network.FFRequestExecutor;
import com.ff.gamesdk.network.RequestConstant;
import com.ff.gamesdk.push.FFPushConfig;
import com.ff.gamesdk.util.DESUtil;
import com.ff.gamesdk.util.EncoderUtil;
import com.ff.gamesdk.util.FFExceptionHandler;
import com.ff.gamesdk.util.FileUtil;
import com.ff.gamesdk.util.IMEIUtil;
import com.ff.gamesdk.util.ImageLoaderUtil;
import com.ff.gamesdk.util.JsonUtils;
import com.ff.gamesdk.util.LogDebugger;
import com.ff.gamesdk.util.ManifestUtil;
import com.ff.gamesdk.util.RSAUtil;
import com.ff.gamesdk.util.RandomUtil;
import com.ff.gamesdk.util.ResourceUtil;
import com.ff.gamesdk.util.SPUtil;
import com.ff.gamesdk.util.StringUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class FFSDK {

	/**
	 * Only SCREEN_LANDSCAPE is compared against in initLayoutWH, so any other orientation string,
	 * this one included, takes the portrait branch.
	 */
	public static final String SCREEN_PORTRAIT = "portrait";
	public static final String SCREEN_LANDSCAPE = "landscape";
	/**是否登录了**/
	public static boolean isLogin = false;
	/**playsdk 是否正在升级**/
	protected static boolean isUpdateing = false;
	/**是否正在注册游戏**/
	protected static boolean isRegister = false;
	/**游戏存档的唯一对象**/
	protected static Object GAME_SAVE_LOAD_BOJ = new Object();
	/**
	 * Read by initLayoutWH and replaced on each registration with the orientation passed to
	 * ff_registerGame.
	 */
	public static String FFScreenOrientation = SCREEN_LANDSCAPE;
	
	/**
	 * When true, initLayoutWH sizes the layout to the whole screen minus margins instead of to the
	 * fixed ratio box.
	 */
	public static boolean fullScreen = false;
	/**
	 * 200 by 200 is the starting value, and checkLayoutWH reads it as not yet computed; screenW
	 * and screenH hold the screen size swapped to match FFScreenOrientation.
	 */
	public static int layoutW = 200,layoutH = 200,screenW = 200,screenH = 200;
	/**
	 * 切换账号回调
	 **/
	public static FFCallback ff_switch_callback;
	/**注册游戏
	 * 参数activity ：加载默认画面的Activity
	 * 参数callback ：回调方法
	 **/
	public static void ff_registerGame(Activity activity , String appid,String screenOrientation, final FFInitCallback callback){
		// Always resets fullScreen, so a fullScreen setting from an earlier registration does not
		// carry over.
		fullScreen = false;
		ff_registerGame(activity, appid,  screenOrientation, true,callback);
	}
	/**
	 * 注册游戏
	 * @param :appid is appid
	 * @param :isfullScreen 是否全屏布局
	 */
	public static void ff_registerGame(Activity activity ,String appid,String screenOrientation, boolean showWindow, boolean isfullScreen , final FFInitCallback callback){
		// fullScreen has to be set before delegating, because initLayoutWH reads it inside the
		// main overload.
		fullScreen = isfullScreen;
		ff_registerGame(activity, appid,  screenOrientation, showWindow,callback);
	}
	
	/**注册游戏
	 * activity ：加载默认画面的Activity
	 * showWindow：是否弹出加载中窗口
	 * callback ：回调方法
	 * **/
	public static void ff_registerGame(final Activity activity ,String appid,String screenOrientation, boolean showWindow,  final FFInitCallback callback){
		// Validates the activity, initializes SDKConfig on every call and then runs the one-time
		// setup. The steps are app id, device id, orientation, layout, install stats, image
		// loader, push topic, push init, the init callback and the crash handler. Each is wrapped
		// so a failure in one does not skip the rest.
		if(activity == null)
			throw new IllegalArgumentException("Activity is null.");
		// Runs even when a registration is already in progress, so SDK_ID is available before the
		// isRegister guard.
		SDKConfig.init(activity);
		LogDebugger.println("SDK_ID=" + SDKConfig.SDK_ID);
		// isRegister only blocks re-entry while this block runs; it is cleared again at the end,
		// so a later call registers again.
		if(!isRegister){
			isRegister = true;
			try {
				Config.setAPPID(activity, appid);
				Config.DEVICE_ID = IMEIUtil.getDeviceIdAndroidId(activity);
				FFScreenOrientation = screenOrientation;
				initLayoutWH(activity);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Any login state left over from earlier is dropped; a login after registration sets
			// it again through setAccount.
			isLogin = false;
			// Sends "type=0" until the KEY_ACTIVATED flag is stored as true, and "type=1" after
			// that.
			final String param = !SPUtil.getSP(activity, "KEY_ACTIVATED", false) ? "type=0" : "type=1";
			// The install-stat request runs off the calling thread, and its errors are swallowed
			// so registration never waits on or fails because of it.
			FFRequestExecutor.doAsync(new Runnable() {
				@Override
				public void run() {
					try {
							RequestUtil.appInstallStat(activity, param);
					} catch (Exception e) {
					}
				}
			});
			try {
				ImageLoaderUtil.init(activity);
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				if(FFPushConfig.fixTopic(activity))
					FFPushConfig.BroadcastPushUpdateTopic(activity);
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				FFPushConfig.init(activity, null);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Cleared before the callback is posted, so the game can safely call ff_registerGame
			// again from inside its init callback.
			isRegister = false;
			setUpdateing(false);
			if(callback != null){
				// The callback is posted to the UI thread and gets the stored account; its fields
				// are empty strings when nothing has been saved.
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						callback.callback(true, "初始化成功", getAccount(activity));
					}
				});
			}
			try {
				// Installed last, after the callback has been queued, and replaces any default
				// handler the game set earlier.
				Thread.setDefaultUncaughtExceptionHandler(FFExceptionHandler.getInstance()); 
			} catch (Exception e) {
			}
		}
	}
	
	/**
	 * 获取渠道编码
	 **/
	public static String ff_getChannel(Context activity){
		// Reads the market code through ManifestUtil; the activity argument may be any Context.
		return ManifestUtil.getMarketCode(activity);
	}
	/**
	 * 数字账号登录
	 * @param :digital 数字账号
	 * @param :autokey 密码
	 * **/
	public static void ff_autoLogin(final Context activity,final FF_RequestCallback callback,final String digital ,final String autokey){
		// Logs in with a stored digital account and autokey. The handshake runs first. The three
		// values are encoded, 3DES-encrypted with the session key and posted. A code "0" reply
		// with data is decrypted, stored as the current account and reported as a fresh map.
		if(activity == null || callback == null )
			throw new IllegalArgumentException("Parameter is null.");
		// Read before the handshake so the same device id goes into the request body.
		final String imei = IMEIUtil.getDeviceIdAndroidId(activity);
		my_handshake(activity, new FF_RequestCallback() {
			@Override
			public void callback(Map map) {
				if(map != null && map.get("code") !=null && "0".equals(map.get("code"))){
					// getFullUri with a null second argument returns the encoded value unchanged,
					// so each field is just its encoded form.
					String content = "digital=" + FFSDK.getFullUri(EncoderUtil.encode(digital), null) + "&device=" + FFSDK.getFullUri(EncoderUtil.encode(imei), null) + "&autokey=" + FFSDK.getFullUri(EncoderUtil.encode(autokey), null);
					String contentEn = null;
					try {
						// If encryption throws, an empty body is still posted, and the server's
						// error reply reaches the callback through the normal path.
						contentEn = DESUtil.des3encrypt(content, Config.RANDOM_KEY);
					} catch (Exception e) {
						e.printStackTrace();
						contentEn = "";
					}
					FFRequestExecutor.doAsync(new FFPostRequest(RequestConstant.getAutoLoginUrl(),
							contentEn) {
						@Override
						protected void onSuccess(Map ff_dataMap) {
							if (ff_dataMap != null && ff_dataMap.get("code") != null && "0".equals(ff_dataMap.get("code"))) {
								String dataStr = (String) ff_dataMap.get("data");
								if (!StringUtils.isNull(dataStr)) {
									try {
										// The reply data is encrypted with the same RANDOM_KEY the
										// handshake registered with the server, so it must not
										// have been reset in between.
										dataStr = DESUtil.des3decrypt(dataStr, Config.RANDOM_KEY);
										Map map = new HashMap();
										FFAccountModel model = new FFAccountModel();
										model.setUserid(JsonUtils.getValue(dataStr, "userid"));
										model.setAccount(JsonUtils.getValue(dataStr, "account"));
										model.setAutokey(JsonUtils.getValue(dataStr, "autokey"));
										model.setDigital(JsonUtils.getValue(dataStr, "digital"));
										model.setPhone(JsonUtils.getValue(dataStr,"phone"));
										model.setUser_game_id(JsonUtils.getValue(dataStr, "user_game_id"));
										// Storing the account sets isLogin to true only if the
										// decrypted userid is non-empty.
										setAccount(activity, model);
										map.put("code", ff_dataMap.get("code"));
										map.put("message", ff_dataMap.get("message"));
										// The caller gets the decrypted JSON text in "data", not
										// the encrypted string the server sent.
										map.put("data", dataStr);
										QTMIViewManager.getInstance(activity).setMiUserInfo(model.getAccount(), model.getUserid());// 小米游戏联运的用户信息
										callback.callback(map);
										return;
									} catch (Exception e) {
										// On a decryption or parse failure the server map is
										// changed to code "-1" with the exception message, then
										// passed on by the call below.
										ff_dataMap.put("code", "-1");
										ff_dataMap.put("message", "" + e.getMessage());
									}
								}
							}
							// Also reached for non-zero codes and empty data, which hand the
							// server map over unchanged.
							callback.callback(ff_dataMap);
						}
						@Override
						protected void onFailure(Map ff_dataMap) {
							callback.callback(ff_dataMap);
						}
					});
				}else{
					// A failed handshake passes its own map, whose code is not "0", straight to
					// the caller.
					callback.callback(map);
				}
			}
		});
	}
	/**
	 * 普通登录
	 * @param :account 账号
	 * @param :Password 密码
	 * @param :QuickMark 锁定机标示，1为是，0为否
	 * **/
	public static void ff_login(final Context activity,final String account ,final String password, final String quickMark, final FF_RequestCallback callback){
		// Same flow as ff_autoLogin, but with account and password. quickMark must not be null:
		// "1" selects the login URL, and any other value selects the unlock-login URL.
		if(activity == null || callback == null )
			throw new IllegalArgumentException("Parameter is null.");
		my_handshake(activity, new FF_RequestCallback() {
			@Override
			public void callback(Map map) {
				if(map != null && map.get("code") !=null && "0".equals(map.get("code"))){
					String content = "account=" + FFSDK.getFullUri(EncoderUtil.encode(account), null) + "&passwd=" + FFSDK.getFullUri(EncoderUtil.encode(password), null);
					String contentEn = null;
					try {
						contentEn = DESUtil.des3encrypt(content, Config.RANDOM_KEY);
					} catch (Exception e) {
						e.printStackTrace();
						contentEn = "";
					}
					// For example, quickMark "0" posts to getUnlockLoginUrl, while "1" posts to
					// getLoginUrl.
					FFRequestExecutor.doAsync(new FFPostRequest(quickMark.equals("1") ? RequestConstant.getLoginUrl() : RequestConstant.getUnlockLoginUrl(),
							contentEn) {
						@Override
						protected void onSuccess(Map ff_dataMap) {
							if (ff_dataMap != null && ff_dataMap.get("code") != null && "0".equals(ff_dataMap.get("code"))) {
								String dataStr = (String) ff_dataMap.get("data");
								if (!StringUtils.isNull(dataStr)) {
									try {
										dataStr = DESUtil.des3decrypt(dataStr, Config.RANDOM_KEY);
										Map map = new HashMap();
										FFAccountModel model = new FFAccountModel();
										model.setUserid(JsonUtils.getValue(dataStr, "userid"));
										model.setAccount(JsonUtils.getValue(dataStr, "account"));
										model.setAutokey(JsonUtils.getValue(dataStr, "autokey"));
										model.setDigital(JsonUtils.getValue(dataStr, "digital"));
										model.setPhone(JsonUtils.getValue(dataStr, "phone"));
										model.setUser_game_id(JsonUtils.getValue(dataStr, "user_game_id"));
										setAccount(activity, model);
										map.put("code", ff_dataMap.get("code"));
										map.put("message", ff_dataMap.get("message"));
										map.put("data", dataStr);
										QTMIViewManager.getInstance(activity).setMiUserInfo(model.getAccount(), model.getUserid());// 小米游戏联运的用户信息
										callback.callback(map);
										return;
									} catch (Exception e) {
										ff_dataMap.put("code", "-1");
										ff_dataMap.put("message", "" + e.getMessage());
									}
								}
							}
							callback.callback(ff_dataMap);
						}
						@Override
						protected void onFailure(Map ff_dataMap) {
							callback.callback(ff_dataMap);
						}
					});
				}else{
					callback.callback(map);
				}
			}
		});
	}
	/****
	 * 发送验证码
	 * ***/
	public static void ff_sendSms(Context activity, final FF_RequestCallback callback, final String phone){
		// Only the context is checked here; the phone and callback go unchecked to
		// FFSendSmsCallback, which runs after the handshake.
		if( activity == null  )
			throw new IllegalArgumentException("Parameter is null.");
		my_handshake(activity, new FFSendSmsCallback(phone, callback));
	}
	/**
	 * 验证码登录
	 * @param :phone 手机账号
	 * @param :vcode 验证码
	 * **/
	public static void ff_loginCode(final Context activity ,final FF_RequestCallback callback,final String phone ,final String vcode){
		if(activity == null || callback == null )
			throw new IllegalArgumentException("Parameter is null.");
		// The device id is read now and captured in the callback object that runs once the
		// handshake finishes.
		final String imei = IMEIUtil.getDeviceIdAndroidId(activity);
		my_handshake(activity, new FFLoginCodeCallback(phone, vcode, imei, callback));
	}
	/**
	 * 注册
	 * @param :account 账号
	 * @param :Password 密码
	 * **/
	public static void ff_register(final Context activity,final String account ,final String password,final FF_RequestCallback callback){
		if(activity == null || callback == null )
			throw new IllegalArgumentException("Parameter is null.");
		my_handshake(activity, new FFRegisterCallback(account, password, callback));
	}
	/**
	 * 是否修改SdkConfig
	 * **/
	public static boolean isChangeSdkConfig(Context a,String cjson){
		// A missing stored config reads as "", so any non-empty cjson counts as changed. For
		// example, stored "" and cjson "{}" gives true, and stored "" and cjson "" gives false.
		String oldJson = SPUtil.getSP(a, "ff_sdk_configs_json", "");
		return !oldJson.equals(cjson);
	}
	/**
	 * 保存SdkConfig
	 * @param cjson
	 */
	public static void setSdkConfig(Context a,String cjson){
		// With a null context nothing is stored and no error is raised.
		if (a != null) {
			SPUtil.setSP(a, "ff_sdk_configs_json", cjson);
		}
	}
	
	/**
	 * 删除历史记录
	 * @param context is Activity
	 * @param digital 数字账号
	 * @param callback is FF_RequestCallback
	 */
	
	public static void ff_deleteHis(final Context activity ,final String digital, final FF_RequestCallback callback){
		// The digital account and callback are handed to FFDeleteHisCallback, which only runs
		// after a successful handshake.
		if(activity == null || callback == null )
			throw new IllegalArgumentException("Parameter is null.");
		my_handshake(activity, new FFDeleteHisCallback(digital, callback));
	}
	/**
	 * 试玩
	 * @param :activity 当前显示的Activity
	 * **/
	public static void ff_tryplay(final Context activity, final FF_RequestCallback callback){
		// Posts an empty, unencrypted body after the handshake and passes the server reply through
		// without decrypting it.
		if( activity == null  )
			throw new IllegalArgumentException("Parameter is null.");
		my_handshake(activity, new FF_RequestCallback() {
			@Override
			public void callback(Map map) {
				if(map != null && map.get("code") !=null && "0".equals(map.get("code"))){
					FFRequestExecutor.doAsync(new FFPostRequest(RequestConstant.getTryPlayUrl(),
							"") {
						@Override
						protected void onSuccess(Map ff_dataMap) {
							callback.callback(ff_dataMap);
						}
						@Override
						protected void onFailure(Map ff_dataMap) {
							callback.callback(ff_dataMap);
						}
					});
				}else{
					callback.callback(map);
				}
			}
		});
	}
	/**
	 * 切换账号
	 * @param :a 当前显示的Activity
	 * **/
	public static void ff_switchAccount(final Activity a){
		// Logs out on the client side. It sends a logout for the current token, clears the shared
		// account file, key, token and stored account, hides the floating view, closes an SDK web
		// activity and notifies ff_switch_callback with code 0.
		if(a == null )
			throw new IllegalArgumentException("Parameter is null.");
		if(!StringUtils.isNull(Config.TOKEN)){
			// The token is built into the request body here, before resetSecureKey below clears
			// Config.TOKEN; the reply is not observed.
			FFRequestExecutor.doAsync(new FFPostRequest(RequestConstant.getLogoutUrl(), "token=" + Config.TOKEN));
		}
		FileUtil.writerFile(Config.FILE_SHARE_ACCOUNT.getAbsolutePath(), "");
		// A new random key and an empty token force the next network call to do a full handshake.
		resetSecureKey();
		setAccount(a, null);
		setMIShow(false);
		// Only SDK web activities are finished; a game activity passed in stays open.
		if(a instanceof FFBaseWebActivity){
			a.finish();
		}
		if(ff_switch_callback != null){
			ff_switch_callback.callback(0, "", null);
		}
	}
	/**
	 * 重启游戏，打开应用的启动Activity
	 **/
	public static void ff_restartGame(Activity activity){
		// Starts the package's launcher activity again in a new task and finishes the current one.
		if(activity == null)
			throw new IllegalArgumentException("Parameter is null.");
		String launcherClass = "";
		try {
			// If the package has no launch intent, the exception is swallowed and launcherClass
			// stays empty, so nothing is started and the activity is not finished.
			launcherClass = activity.getPackageManager().getLaunchIntentForPackage(activity.getPackageName()).getComponent().getClassName();
		} catch (Exception e) {
		}
		try {
			if(!StringUtils.isNull(launcherClass)){
				Intent intent = new Intent();
				intent.setClassName(activity.getPackageName(), launcherClass);
				intent.setAction(Intent.ACTION_MAIN);
				intent.addCategory(Intent.CATEGORY_LAUNCHER);
				// CLEAR_TOP together with NEW_TASK reuses an existing instance of the launcher
				// activity and clears the activities above it.
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				activity.startActivity(intent);
				activity.finish();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * 设置回调
	 **/
	public static void ff_setSwitchAccountCallback(FFCallback callback){
		// Only one switch callback is kept; each call replaces the previous one, and null turns
		// notification off.
		ff_switch_callback = callback;
	}
	/**
	 * 显示web页面
	 **/
	public static void ff_showWebDialog(final Activity a,final String url){
		// Opens FFWebActivity with the URL as the "url" extra; the start is posted to the UI
		// thread so it can be called from request callbacks.
		LogDebugger.println("FFSDK.ff_showWebDialog()");
		if( a == null )
			throw new IllegalArgumentException("Parameter is null.");
		a.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Intent intent = new Intent(a, FFWebActivity.class);
				intent.putExtra("url", url);
				a.startActivity(intent);
			}
		});
	}
	/**
	 * 打开游戏中心网页
	 **/
	public static void ff_gamecenter(Activity a){
		// The game-center URL is built from the stored app id and the channel code from the
		// manifest.
		ff_showWebDialog(a, RequestConstant.getGameUrl(Config.getAPPID(a), ManifestUtil.getMarketCode(a)));
	}
	/**
	 * 打开客服网页
	 **/
	public static void ff_callCustomer(Activity a, String roleName, String serverName, String extInfo){
		// Role, server and extra info go into the customer-service URL together with the app id
		// and channel.
		ff_showWebDialog(a, RequestConstant.getCustomerUrl(Config.getAPPID(a), ManifestUtil.getMarketCode(a), roleName, serverName, extInfo));
	}
	/**
	 * 显示登入dialog
	 * @param :a 当前显示的Activity
	 * **/
	public static void ff_loginView(final Activity a,final FFLoginCallback callback){
		// When not logged in, the login activity is shown on the UI thread and reports through the
		// callback later. When already logged in, the callback runs at once on the calling thread
		// with code 0.
		if( a == null )
			throw new IllegalArgumentException("Parameter is null.");
		LogDebugger.println("FFSDK.ff_loginView()");
		if(!isLogin){
			a.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					FFActivity.show(a, callback);
				}
			});
		}else{
			if (callback != null) {
				FFAccountModel account = getAccount(a);
				Map map = new HashMap();
				// The "userid" entry given to the game is the stored user_game_id, not the
				// account's userid.
				String userGameId = account.getUser_game_id();
				map.put("userid",userGameId);
				LogDebugger.info("userid", userGameId);
				callback.callback(0, "", map);
			}
		}
	}
	/**
	 * 显示退出dialog
	 * @param :a 当前显示的Activity
	 * **/
	public static void ff_outView(final Activity a,final FFQuitCallback callback){
		// Shows the exit dialog on the UI thread with the FFDialogStyle style; the quit callback
		// is handled by the dialog.
		if(a == null )
			throw new IllegalArgumentException("Parameter is null.");
		LogDebugger.println("FFSDK.ff_outView()");
		a.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				new FFOutDialog(a, ResourceUtil.getStyleId(a, "FFDialogStyle"), callback).show();
			}
		});
	}
	/**
	 * 显示支付界面，未登录时先登录
	 * @param :a 当前显示的Activity
	 * **/
	public static void ff_payView(final Activity a,final String orderNo,final String gOrderName,
			final String gOrderMoney,final String gOrderExtra,final FFPayCallback payCB){
		// Opens the payment screen with the order data as extras, after logging in first if
		// needed.
		if (a == null) {
			throw new IllegalArgumentException("Parameter is null.");
		}
		if (isLogin) {
			LogDebugger.println("FFSDK.ff_payView()");
			a.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Intent intent = new Intent(a, FFPayActivity.class);
					intent.putExtra("orderId", orderNo);
					intent.putExtra("pName", gOrderName);
					intent.putExtra("money", gOrderMoney);
					intent.putExtra("extInfo", gOrderExtra);
					// The callback is stored statically before the activity starts, so the pay
					// screen can find it; a second payment started before the first ends replaces
					// it.
					FFPayActivity.setPayCallback(payCB);
					a.startActivity(intent);
				}
			});
		} else {
			// After a successful login this calls ff_payView again, which checks isLogin once more
			// before opening the payment screen.
			ff_loginView(a, new FFLoginCallback() {
				@Override
				public void callback(int resultCode, String resultMsg, Map parameter) {
					if (resultCode == 0) {
						ff_payView(a, orderNo, gOrderName, gOrderMoney, gOrderExtra, payCB);
					}
				}
			});
		}
	}
	/**
	 * 支付宝充值
	 * @param :a 当前显示的Activity
	 * **/
	public static void ff_payByAli(Activity a,String orderNo,String gOrderName,
			String gOrderMoney,String gOrderExtra,final FFPayCallback payCB){
		// Opens FFPayResultActivity directly, with no login check and no UI-thread posting, so it
		// must be called on the main thread. The pay-type extra is the only difference from the
		// other two direct pay methods.
		if (a == null) {
			throw new IllegalArgumentException("Parameter is null.");
		}
		Intent intent = new Intent(a, FFPayResultActivity.class);
    	intent.putExtra("orderId", orderNo);
    	intent.putExtra("pName", gOrderName);
    	intent.putExtra("money", gOrderMoney);
    	intent.putExtra("extInfo", gOrderExtra);
    	intent.putExtra("ptype", "0");
    	
    	FFPayResultActivity.setPayCallback(payCB);
    	
		a.startActivity(intent);
	}
	/**
	 * 银联充值
	 * @param :a 当前显示的Activity
	 * **/
	public static void ff_payByUN(Activity a,String orderNo,String gOrderName,
			String gOrderMoney,String gOrderExtra,final FFPayCallback payCB){
		// Same as ff_payByAli except for the ptype extra.
		if (a == null) {
			throw new IllegalArgumentException("Parameter is null.");
		}
		Intent intent = new Intent(a, FFPayResultActivity.class);
    	intent.putExtra("orderId", orderNo);
    	intent.putExtra("pName", gOrderName);
    	intent.putExtra("money", gOrderMoney);
    	intent.putExtra("extInfo", gOrderExtra);
    	intent.putExtra("ptype", "11");
    	
    	FFPayResultActivity.setPayCallback(payCB);
    	
		a.startActivity(intent);
	}
	/**
	 * 微信充值
	 * @param :a 当前显示的Activity
	 * **/
	public static void ff_payByWX(Activity a,String orderNo,String gOrderName,
			String gOrderMoney,String gOrderExtra,final FFPayCallback payCB){
		// Same as ff_payByAli except for the ptype extra.
		if (a == null) {
			throw new IllegalArgumentException("Parameter is null.");
		}
		Intent intent = new Intent(a, FFPayResultActivity.class);
    	intent.putExtra("orderId", orderNo);
    	intent.putExtra("pName", gOrderName);
    	intent.putExtra("money", gOrderMoney);
    	intent.putExtra("extInfo", gOrderExtra);
    	intent.putExtra("ptype", "13");
    	
    	FFPayResultActivity.setPayCallback(payCB);
    	
		a.startActivity(intent);
	}
	/**
	 * Pay Msg
	 * **/
	public static void ff_getPayMsg(Context a,final String payUrl, final String payStr, final FF_RequestCallback callback){
		// Encrypts the caller's prepared payStr with the session key after the handshake, posts it
		// to payUrl, and returns the server map without decrypting it.
		if (a == null || callback == null) {
			throw new IllegalArgumentException("Parameter is null.");
		}
		my_handshake(a, new FF_RequestCallback() {
			@Override
			public void callback(Map map) {
				if(map != null && map.get("code") !=null && "0".equals(map.get("code"))){
					String contentEn = null;
					try {
						contentEn = DESUtil.des3encrypt(payStr, Config.RANDOM_KEY);
					} catch (Exception e) {
						e.printStackTrace();
						contentEn = "";
					}
					FFRequestExecutor.doAsync(new FFPostRequest(payUrl,
							contentEn) {
						@Override
						protected void onSuccess(Map ff_dataMap) {
							callback.callback(ff_dataMap);
						}
						@Override
						protected void onFailure(Map ff_dataMap) {
							callback.callback(ff_dataMap);
						}
					});
				}else{
					callback.callback(map);
				}
			}
		});
	}
	/**
	 * 获取自定义支付地址，返回数据已解密
	 * **/
	public static void ff_getCustomPayUrl(Activity a,String orderNo,String gOrderName,
			String gOrderMoney,String gOrderExtra,final FF_RequestCallback callback){
		// Unlike ff_getPayMsg, a code "0" reply here is decrypted. The caller then gets a new map
		// holding code "0" and the decrypted text under "data", with no "message".
		if (a == null) {
			throw new IllegalArgumentException("Parameter is null.");
		}
		String userid = "";
		String userGameId = "";
		// getAccount returns a model for any non-null context, so the ids are whatever is stored,
		// or empty strings when no one is logged in.
		if (getAccount(a) != null) {
			userid = getAccount(a).getUserid();
			userGameId = getAccount(a).getUser_game_id();
		}
		// The pay string is built before the handshake, so it uses the game area as set at this
		// moment; sdk_gid is left out.
		final String payStr = ff_makePayStr(orderNo, gOrderName, gOrderMoney, gOrderExtra, "", userid, "", userGameId, false);
		final String url = RequestConstant.getCustomPayUrl();
		my_handshake(a, new FF_RequestCallback() {
			@Override
			public void callback(Map map) {
				if(map != null && map.get("code") !=null && "0".equals(map.get("code"))){
					String contentEn = null;
					try {
						contentEn = DESUtil.des3encrypt(payStr, Config.RANDOM_KEY);
					} catch (Exception e) {
						e.printStackTrace();
						contentEn = "";
					}
					FFRequestExecutor.doAsync(new FFPostRequest(url, contentEn) {
						@Override
						protected void onSuccess(Map ff_dataMap) {
							if (ff_dataMap != null && ff_dataMap.get("code") != null && "0".equals(ff_dataMap.get("code"))) {
								String dataStr = (String) ff_dataMap.get("data");
								if (!StringUtils.isNull(dataStr)) {
									try {
										String decrypted = DESUtil.des3decrypt(dataStr, Config.RANDOM_KEY);
										Map map = new HashMap();
										map.put("code", "0");
										map.put("data", decrypted);
										callback.callback(map);
										return;
									} catch (Exception e) {
										ff_dataMap.put("code", "-1");
										ff_dataMap.put("message", "" + e.getMessage());
									}
								}
							}
							callback.callback(ff_dataMap);
						}
						@Override
						protected void onFailure(Map ff_dataMap) {
							callback.callback(ff_dataMap);
						}
					});
				}else{
					callback.callback(map);
				}
			}
		});
	}
	/**
	 * 拼接支付参数：gdata为订单JSON，可附加分区和sdk_gid
	 * **/
	public static String ff_makePayStr(String orderNo, String orderName, String orderMoney, String orderExtra,
			String payChannelType, String consumerId, String consumerName, String userGameId, boolean withSdkId){
		// Builds "gdata=<json>" and then adds "&area=" and "&sdk_gid=" when they apply. Name,
		// extra and consumer name are encoded, the other fields are sent as given, and each null
		// becomes "".
		JSONObject json = new JSONObject();
		try {
			json.put("gorderNo", orderNo == null ? "" : orderNo);
			json.put("gorderName", orderName == null ? "" : EncoderUtil.encode(orderName));
			json.put("gorderAmt", orderMoney == null ? "" : orderMoney);
			json.put("gorderExt", orderExtra == null ? "" : EncoderUtil.encode(orderExtra));
			json.put("payChannelType", payChannelType == null ? "" : payChannelType);
			json.put("consumerId", consumerId == null ? "" : consumerId);
			json.put("consumerName", consumerName == null ? "" : EncoderUtil.encode(consumerName));
			json.put("ugid", userGameId == null ? "" : userGameId);
		} catch (Exception e) {
			e.printStackTrace();
			// If any put throws, the whole result becomes an empty string rather than partial
			// order data.
			json = null;
		}
		String payStr;
		if (json == null) {
			payStr = "";
		} else {
			payStr = "gdata=" + json.toString();
			// For example, with area "s1" and withSdkId true, the result is
			// "gdata={...}&area=<encoded s1>&sdk_gid=<SDK_ID>"; with an empty area and false, it
			// is just "gdata={...}".
			String area = ff_getGameArea();
			if (!StringUtils.isNull(area)) {
				payStr += "&area=" + EncoderUtil.encode(area);
			}
			if (withSdkId) {
				payStr += "&sdk_gid=" + SDKConfig.SDK_ID;
			}
		}
		return payStr;
	}
	/**
	 * 获取当前账号
	 * **/
	public static FFAccountModel getAccount(Context a){
		// Returns null only for a null context; otherwise a new model built from the six stored
		// keys, each defaulting to "".
		if (a == null) {
			return null;
		}
		
		FFAccountModel model = new FFAccountModel();
		model.setUserid(SPUtil.getSP(a, "KEY_USER_USERID", ""));
		model.setDigital(SPUtil.getSP(a, "KEY_USER_DIGITAL", ""));
		model.setAutokey(SPUtil.getSP(a, "KEY_USER_AUTOKEY", ""));
		model.setAccount(SPUtil.getSP(a, "KEY_USER_ACCOUNT", ""));
		model.setPhone(SPUtil.getSP(a, "KEY_USER_PHONE", ""));
		model.setUser_game_id(SPUtil.getSP(a, "KEY_USER_USER_GAME_ID", ""));
		
		return model;
	}
	public static void setAccount(Context a,FFAccountModel model){
		if (a == null) {
			return ;
		}
		// A null model clears all six keys and logs out. Otherwise each field is stored through
		// string concatenation, so a null field is stored as the text "null".
		if (model == null) {
			SPUtil.setSP(a, "KEY_USER_USERID", "");
			SPUtil.setSP(a, "KEY_USER_DIGITAL", "");
			SPUtil.setSP(a, "KEY_USER_AUTOKEY", "");
			SPUtil.setSP(a, "KEY_USER_ACCOUNT", "");
			SPUtil.setSP(a, "KEY_USER_PHONE", "");
			SPUtil.setSP(a, "KEY_USER_USER_GAME_ID", "");
			isLogin = false;
		} else {
			SPUtil.setSP(a, "KEY_USER_USERID", ""+model.getUserid());
			SPUtil.setSP(a, "KEY_USER_DIGITAL", ""+model.getDigital());
			SPUtil.setSP(a, "KEY_USER_AUTOKEY", ""+model.getAutokey());
			SPUtil.setSP(a, "KEY_USER_ACCOUNT", ""+model.getAccount());
			SPUtil.setSP(a, "KEY_USER_PHONE", ""+model.getPhone());
			SPUtil.setSP(a, "KEY_USER_USER_GAME_ID", ""+model.getUser_game_id());
			// Login state follows only the user id: an empty or missing id leaves isLogin false
			// even after values are stored.
			if (StringUtils.isNull(model.getUserid())) {
				isLogin = false;
			} else {
				isLogin = true;
			}
		}
	}
	/**
	 * Get Loginhistory
	 * **/
	public static void ff_getLoginhistory(Context a, final FF_RequestCallback callback){
		// Encrypts an empty body with the session key after the handshake and passes the server
		// reply through undecrypted.
		if (a == null || callback == null) {
			throw new IllegalArgumentException("Parameter is null.");
		}
		my_handshake(a, new FF_RequestCallback() {
			@Override
			public void callback(Map map) {
				if(map != null && map.get("code") !=null && "0".equals(map.get("code"))){
					String content = "";
					String contentEn = null;
					try {
						contentEn = DESUtil.des3encrypt(content, Config.RANDOM_KEY);
					} catch (Exception e) {
						e.printStackTrace();
						contentEn = "";
					}
					FFRequestExecutor.doAsync(new FFPostRequest(RequestConstant.getLoginhistoryUrl(),
							contentEn) {
						@Override
						protected void onSuccess(Map ff_dataMap) {
							callback.callback(ff_dataMap);
						}
						@Override
						protected void onFailure(Map ff_dataMap) {
							callback.callback(ff_dataMap);
						}
					});
				}else{
					callback.callback(map);
				}
			}
		});
	}
	
	/**
	 * 游戏分区接口
	 */
	static String gameArea = "";
	/**
	 * 获取游戏分区
	 */
	public static String ff_getGameArea() {
		return gameArea;
	}
	/**
	 * 设置游戏分区,登录后回调FFCallback设置
	 */
	public static void ff_setGameArea(Activity activity, String pArea) {
		// The area is stored before the null check, so even a call that throws updates it.
		gameArea = pArea;
		if(activity == null)
			throw new IllegalArgumentException("Parameter is null.");
		// When logged out, the area is sent only after a login that reports code 0; a failed login
		// keeps it stored locally but never sends it.
		if(isLogin){
			ff_setGameArea(gameArea);
		}else{
			ff_loginView(activity, new FFLoginCallback() {
				@Override
				public void callback(int resultCode, String resultMsg, Map parameter) {
					if (resultCode == 0) {
						ff_setGameArea(gameArea);
					}
				}
			});
		}
	}
	
	/**
	 * 设置游戏分区,已登录时提交到服务器
	 */
	public static void ff_setGameArea(String gameArea) {
		// Sends the area only when logged in and non-empty. The request reuses the current session
		// key without a handshake and is not awaited.
		FFSDK.gameArea = gameArea;
		if (isLogin && !StringUtils.isNull(gameArea)) {
			String content = "area=" + EncoderUtil.encode(FFSDK.gameArea);
			String contentEn = null;
			try {
				contentEn = DESUtil.des3encrypt(content, Config.RANDOM_KEY);
			} catch (Exception e) {
				e.printStackTrace();
				contentEn = "";
			}
			FFRequestExecutor.doAsync(new FFPostRequest(RequestConstant.getAreaBindUrl(), contentEn));
		}
	}

	/**
	 * 握手：已有密钥和token时直接成功，否则获取公钥，用RSA上传随机密钥并换取token
	 */
	public static void my_handshake(final Context c,final FF_RequestCallback call){
		// Calls back at once, on the caller's thread, when a key and token already exist.
		// Otherwise it starts from a fresh key: fetches the public key, sends the key
		// RSA-encrypted, then decrypts the reply to get the token and server timestamp.
		if (c == null || call == null) {
			throw new IllegalArgumentException("Parameter is null.");
		}
		if(!StringUtils.isNull(Config.RANDOM_KEY) && !StringUtils.isNull(Config.TOKEN)){
			 Map successedMap = new HashMap();
			 successedMap.put("code", "0");
			 successedMap.put("message", "");
			 // The token goes into the "data" text as-is, without JSON quotes.
			 successedMap.put("data", "{\"token\" : "+Config.TOKEN+"}");
			 call.callback(successedMap);
		}else{
			// A fresh handshake first regenerates the key and clears the token and isLogin, so
			// starting one logs the user out in memory.
			resetSecureKey();
			// Used when the handshake reply cannot be decrypted or has a non-zero code; its code
			// "1" makes callers skip their request.
			final Map fail_map = new HashMap();
			fail_map.put("code", "1");
			fail_map.put("message", "");
			fail_map.put("data", "");
			FFRequestExecutor.doAsync(new FFPostRequest(RequestConstant.getPublickeyUrl(),"") {
				@Override
				protected void onSuccess(Map dataMap) {
					if(dataMap != null && dataMap.get("code") !=null && "0".equals(dataMap.get("code"))){
						String data = (String)dataMap.get("data");
						// The random key that later encrypts every request body is the value
						// wrapped here with the server's public key from "data".
						String content = "randkey=" + FFSDK.getFullUri(EncoderUtil.encode(Config.RANDOM_KEY), null);
						String contentEn = RSAUtil.rsaEncrypt(content, data);
						FFRequestExecutor.doAsync(new FFPostRequest(RequestConstant.getHandShakeUrl(),
								contentEn) {
							@Override
							protected void onSuccess(Map ff_dataMap) {
								if (ff_dataMap != null && ff_dataMap.get("code") != null && "0".equals(ff_dataMap.get("code"))) {
									String dataStr = (String) ff_dataMap.get("data");
									try {
										dataStr = DESUtil.des3decrypt(dataStr, Config.RANDOM_KEY);
										Config.TOKEN = JsonUtils.getValue(dataStr, "token");
										Map map = new HashMap();
										map.put("code", "0");
										map.put("message", "");
										map.put("data", "{\"token\" : "+Config.TOKEN+"}");
										// A missing or non-numeric timestamp falls back to 0
										// through str2Long's default.
										Config.TIME_STAMP = StringUtils.str2Long(JsonUtils.getValue(dataStr, "timestamp"), 0L);
										call.callback(map);
										return;
									} catch (Exception e) {
										e.printStackTrace();
										// A decryption failure reports fail_map but does not reset
										// the key, so a token read before the failure stays set.
										call.callback(fail_map);
									}
								}else{
									resetSecureKey();
									call.callback(fail_map);
								}
							}

							@Override
							protected void onFailure(Map ff_dataMap) {
								// Network failures reset the key and pass the transport's own map,
								// which callers check for code "0".
								resetSecureKey();
								call.callback(ff_dataMap);
							}
						});
					}else{
						resetSecureKey();
						call.callback(dataMap);
					}
				}
				@Override
				protected void onFailure(Map dataMap) {
					resetSecureKey();
					call.callback(dataMap);
				}
			});
		}
	}
	/**
	 * 重置随机密钥、token和登录状态
	 * */
	public static void resetSecureKey() {
		// Each call replaces the key, so anything encrypted with the old key can no longer be
		// decrypted here.
		Config.RANDOM_KEY = RandomUtil.getRandomKey();
		Config.TOKEN = "";
		isLogin = false;
	}
	public static void setUpdateing(boolean isUpdate) {
		FFSDK.isUpdateing = isUpdate;
	}
	
	public static void setMIShow(boolean isShow){
		// Hiding is always applied; showing is applied only while logged in and is ignored
		// otherwise.
		LogDebugger.info("setMIShow", "isShow " + isShow + " isLogin " + isLogin);
		if(!isShow || isLogin)
			QTMIViewManager.setNeedShow(isShow);
	}
	
	/**
	 * 检查宽高 长200 高200 表示没有初始化
	 * **/
	public static void checkLayoutWH(final Context activity) {
		// The 200 by 200 starting value means the layout has not been computed yet, so it is
		// computed here on first use.
		if(FFSDK.layoutW == 200 && FFSDK.layoutH == 200)
			initLayoutWH(activity);
	}
	/**
	 * 根据屏幕尺寸和方向计算布局宽高
	 * **/
	public static void initLayoutWH(final Context activity) {
		// In landscape, the box height is 7/9 of the shorter screen side and its width 5/4 of that
		// height; in portrait, the width is 9/10 of the shorter side and the height 17/20 of that
		// width. screenW and screenH are swapped to match the orientation.
		DisplayMetrics dm = activity.getResources().getDisplayMetrics();
		int swidth = dm.widthPixels;
		int sheigh = dm.heightPixels;
		LogDebugger.info("initLayoutWH", "widthPixels " + swidth + " heightPixels " + sheigh + " " + FFScreenOrientation);
		screenW = swidth;
		screenH = sheigh;
		int root_margin_size = activity.getResources().getDimensionPixelSize(ResourceUtil.getDimenId(activity, "ff_root_margin_size"));
		int w = 200,h = 200;
		// Landscape example at 1920x1080: swidth becomes 1080, h = 1080*7/9 = 840, w = 840*5/4 =
		// 1050. screenW and screenH stay 1920 and 1080.
		if (FFScreenOrientation.equals(SCREEN_LANDSCAPE)) {
			if (screenW < screenH) {
				int screen = screenH;
				screenH = screenW;
				screenW = screen;
			}
			if (swidth >= sheigh) {
				swidth = sheigh;
			}
				h = swidth * 7 / 9;
				w = h * 5 / 4;
		} else {
			// Portrait example at 1080x1920: sheigh becomes 1080, w = 1080*9/10 = 972, h =
			// 972*17/20 = 826 after integer division. screenW and screenH stay 1080 and 1920.
			if (screenH < screenW) {
				int screen = screenH;
				screenH = screenW;
				screenW = screen;
			}
			if (sheigh >= swidth) {
				sheigh = swidth;
			}
				w = sheigh * 9 / 10;
				h = w * 17 / 20;
		}
		// Full screen uses the swapped screen size minus the ff_root_margin_size margin on both
		// sides; for example, 1920x1080 with a 20 px margin gives 1880x1040.
		if (fullScreen) {
			layoutW = screenW - root_margin_size * 2;
			layoutH = screenH - root_margin_size * 2;
		} else {
			layoutW = w;
			layoutH = h;
		}
		LogDebugger.info("initLayoutWH", "layoutW " + w + " layoutH " + h + " " + FFScreenOrientation);
	}
	public static String getFullUri(String baseUri, String extUri){
		// A null extUri returns baseUri unchanged, which is how every call in this class uses it.
		if (extUri != null) {
			baseUri += extUri;
		}
		return baseUri;
	}
	
	public static SdkConfigModel getSdkConfig(Context a){
		// Returns null when no config has been saved through setSdkConfig; otherwise JsonUtils
		// binds the stored JSON to SdkConfigModel.
		SdkConfigModel m = null;
		String str = SPUtil.getSP(a, "ff_sdk_configs_json", "");
		if (!StringUtils.isNull(str)) {
			m = JsonUtils.bindData(str, SdkConfigModel.class);
		}
		return m;
	}
	/**
	 * Reflects the in-memory flag only, so it reads false after a handshake or registration resets
	 * it, even if an account is still stored.
	 */
	public static boolean isLogined(){
		return isLogin;
	}
	
}
