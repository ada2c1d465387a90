/*
 * Handles incoming push-message broadcasts for the game. It reads a topic and JSON content from
 * the intent and binds the content to PushPayloadModel. It acts only when the market code is empty
 * or equals the manifest's market code, and the payload package equals this app's package. Types 0
 * to 6 and 9 broadcast a UI refresh, then either post a notification (pop "1") or, for type 5 with
 * pop "2", show an update toast in the foreground and fall back to a notification carrying the
 * update URL. Type 7 may notify, then shows a bottom toast in the foreground or an ad toast
 * otherwise.
 */
package com.ff.gamesdk.push;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;

import com.ff.gamesdk.model.PushPayloadModel;
import com.ff.gamesdk.network.RequestConstant;
import com.ff.gamesdk.util.BroadcastUtil;
import com.ff.gamesdk.util.JsonUtils;
import com.ff.gamesdk.util.LogDebugger;
import com.ff.gamesdk.util.ManifestUtil;
import com.ff.gamesdk.util.ResourceUtil;
import com.ff.gamesdk.util.StringUtils;
import com.ff.gamesdk.util.ToastUtil;
import com.ff.gamesdk.util.VibrateUtil;

import java.util.List;

public class FFPushGameReceiver extends BroadcastReceiver {

	private final String TAG = "FFPushGameReceiver";

	@Override
	public void onReceive(Context context, Intent data) {
		// A null intent or action is dropped, and any action other than PUSH_RECEIVE_MSG is
		// ignored below.
		if (data == null || data.getAction() == null) {
			return;
		}
		LogDebugger.info(TAG, "onReceive" + data.getAction());
		if (FFPushConfig.PUSH_RECEIVE_MSG.equals(data.getAction())) {
			String topic = data.getStringExtra(FFPushConfig.PUSH_MSG_TOPIC);
			String content = data
					.getStringExtra(FFPushConfig.PUSH_MSG_CONTENT);
			LogDebugger.info(TAG,
					"onReceive content "
							+ (content == null ? "null" : content));
			// Both extras are required; if either fails StringUtils.isNull the message is only
			// logged.
			if (StringUtils.isNull(topic) || StringUtils.isNull(content)) {
				LogDebugger.info(TAG, "onReceive topic || content == null");
			} else {
				PushPayloadModel model = JsonUtils.bindData(
						content, PushPayloadModel.class);
				if (model != null) {
					String marketCode = model.getC();
					// An empty market code applies to every market
					if (StringUtils.isNull(marketCode)
							|| marketCode.equals(ManifestUtil
									.getMarketCode(context))) {
						String p = model.getP();
						String packageName = context.getPackageName();
						LogDebugger.info(TAG, "p " + p + " packageName "
								+ packageName);
						// Only the app whose package equals the payload's p field handles the
						// message; all others drop it silently.
						if (packageName.equals(p)) {
							String type = model.getTp();
							if ("0".equals(type) || "1".equals(type)
									|| "2".equals(type) || "3".equals(type)
									|| "4".equals(type) || "5".equals(type)
									|| "6".equals(type) || "9".equals(type)) {
								// Sent for every accepted type in this group before pop is
								// checked, so it fires even when pop matches neither branch.
								BroadcastUtil.sendBroadcast(context, new Intent(
										"FF_BROADCAST_UPDATE_UI"));
								String pop = model.getPop();
								if ("1".equals(pop)) {
									showNotification(context, model);
								} else if ("2".equals(pop) && "5".equals(type)) {
									// The version segment is the versionName prefixed with "v",
									// e.g. versionName 1.2.0 gives "v1.2.0".
									String url = RequestConstant
											.getWebUpdateUrl(
													context,
													"v"
															+ ManifestUtil
																	.getApkVersionName(context));
									try {
										String packageName2 = context
												.getPackageName();
										ActivityManager activityManager = (ActivityManager) context
												.getSystemService(Context.ACTIVITY_SERVICE);
										// getRunningTasks(1) yields at most the top task; its top
										// activity's package equal to ours means the app is in the
										// foreground.
										List<ActivityManager.RunningTaskInfo> runningTaskInfos = activityManager
												.getRunningTasks(1);
										if (!runningTaskInfos.isEmpty()) {
											String topPackage = runningTaskInfos
													.get(0).topActivity
													.getPackageName();
											if (packageName2.equals(topPackage)) {
												Drawable drawable = context
														.getResources()
														.getDrawable(
																ResourceUtil
																		.getDrawableId(
																				context,
																				"qt_icon_msg_4"));
												ToastUtil
														.showBottomToast(
																context,
																model.getMsg(),
																drawable, url);
												// Returning skips the notification fallback, so a
												// foreground app sees only the toast.
												return;
											}
										}
									} catch (Exception e) {
										e.printStackTrace();
									}
									// Storing the URL on the model lets the tap intent's
									// DO_COMMAND handling in FFPushReceiver open it with
									// ACTION_VIEW.
									model.setUrl(url);
									showNotification(context, model);
								}
							} else if ("7".equals(type)) {
								// The notification is independent of the toast; a type 7 message
								// with pop "1" gets both.
								if ("1".equals(model.getPop())) {
									showNotification(context, model);
								}
								String url = model.getUrl();
								try {
									String packageName2 = context
											.getPackageName();
									ActivityManager activityManager = (ActivityManager) context
											.getSystemService(Context.ACTIVITY_SERVICE);
									List<ActivityManager.RunningTaskInfo> runningTaskInfos = activityManager
											.getRunningTasks(1);
									if (!runningTaskInfos.isEmpty()) {
										String topPackage = runningTaskInfos
												.get(0).topActivity
												.getPackageName();
										if (packageName2.equals(topPackage)) {
											Drawable drawable = context
													.getResources()
													.getDrawable(
															ResourceUtil
																	.getDrawableId(
																			context,
																			"qt_icon_code"));

											ToastUtil.showBottomToast(context,
													model.getTit(),
													model.getMsg(), drawable,
													3 * 1000L, url);

											return;
										}
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
								// Reached when the app is not on top or the foreground check
								// threw.
								Drawable drawable = context.getResources()
										.getDrawable(
												ResourceUtil.getDrawableId(
														context, "qt_icon_ad"));
								ToastUtil.showADToast(context, model.getTit(),
										model.getMsg(), drawable, url);
							}
						}
					}
				}
			}
		}
	}

	/**
	 * 显示通知
	 * 
	 * @param context
	 */
	public void showNotification(Context context, PushPayloadModel model) {
		// The id and count are kept per saveKey; the id is read and written back unchanged, while
		// the count grows by one per message, e.g. stored 2 becomes 3 and the title reads "Title
		// (3条)".
		String saveKey = model.getSaveKey();
		int nid = FFPushFileUtil.getPushMsgNId(context, saveKey);

		int count = FFPushFileUtil.getPushMsgCount(context, saveKey) + 1;

		FFPushFileUtil.setPushMsgNId(context, saveKey, nid);
		FFPushFileUtil.setPushMsgCount(context, saveKey, count);

		NotificationManager nm = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = new Notification(context
				.getApplicationInfo().icon, model.getTit(),
				System.currentTimeMillis());

		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		Intent deleteIntent = new Intent(FFPushConfig.PUSH_ACTION_CLEAR);
		deleteIntent.putExtra(FFPushConfig.PUSH_TARGET_PACKAGE,
				context.getPackageName());
		deleteIntent.putExtra(FFPushConfig.PUSH_EXTRA_MESSAGE, model);
		// Using nid as both the request code and the notification id makes repeat messages with
		// the same saveKey replace the shown notification rather than stack.
		notification.deleteIntent = PendingIntent.getBroadcast(context, nid,
				deleteIntent, 0);
		Intent data = new Intent(FFPushConfig.PUSH_ACTION_DO_COMMAND);
		data.putExtra(FFPushConfig.PUSH_TARGET_PACKAGE,
				context.getPackageName());
		data.putExtra(FFPushConfig.PUSH_EXTRA_MESSAGE, model);

		// FLAG_UPDATE_CURRENT refreshes the extras of an existing matching PendingIntent, so a tap
		// delivers the latest model.
		PendingIntent contentIntent = PendingIntent.getBroadcast(context, nid,
				data, PendingIntent.FLAG_UPDATE_CURRENT);
		notification.setLatestEventInfo(context, model.getTit() + " (" + count
				+ "条)", model.getMsg(), contentIntent);
		notification.number = count;
		notification.flags = Notification.FLAG_AUTO_CANCEL;
		nm.notify(nid, notification);
		VibrateUtil.Vibrate(context, 1000L);// 震动推送
	}
}
