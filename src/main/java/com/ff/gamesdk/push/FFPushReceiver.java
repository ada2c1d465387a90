/*
 * Drives the push service's start-up through chained, randomly delayed broadcasts. Boot schedules
 * PREPARE after 3 to 23 seconds, PREPARE schedules START after 1 to 3 seconds, and START or
 * QUICK_RESTART launch FFPushService when checkServiceState reports it as mine or stopped. Topic
 * print and update actions, ALARM and CHECK_BEAT forward a message code to the service. Every
 * action except print topic, boot and update topic is handled only when its PUSH_TARGET_PACKAGE
 * passes FFPushConfig.isSamePackageName. CLEAR resets a stored message count, and DO_COMMAND sends
 * feedback and opens the payload URL or the app's launcher activity.
 */
package com.ff.gamesdk.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.ff.gamesdk.model.PushPayloadModel;
import com.ff.gamesdk.network.FFPostRequest;
import com.ff.gamesdk.network.FFRequestExecutor;
import com.ff.gamesdk.network.RequestConstant;
import com.ff.gamesdk.util.BroadcastUtil;
import com.ff.gamesdk.util.LogDebugger;
import com.ff.gamesdk.util.StringUtils;

import java.util.Random;

public class FFPushReceiver extends BroadcastReceiver {
	private static int serviceState = -1;

	@Override
	public void onReceive(Context context, final Intent data) {
		// Logs the action (or null) with this package and returns without acting.
		if (data == null || data.getAction() == null) {
			LogDebugger.info(
					"GSPushReceiver",
					"onReceive " + (data == null ? null : data.getAction()) + " package"
							+ context.getPackageName());
			return;
		}
		if (FFPushConfig.PUSH_ACTION_PRINT_TOPIC.equals(data.getAction())) {
			int serviceState = FFPushConfig.checkServiceState(context,
					FFPushService.class.getName(), context.getPackageName());
			// Only PUSH_SERVICE_MINE forwards the print request; any other state ignores it.
			if (serviceState == FFPushConfig.PUSH_SERVICE_MINE) {
				Intent i = new Intent(FFPushConfig.PUSH_ACTION_ALARM);
				i.putExtra(FFPushConfig.PUSH_TARGET_PACKAGE, context
						.getPackageName());
				i.putExtra(FFPushConfig.PUSH_EXTRA_NAME_ALARM_MSG, FFPushService.MSG_PRINT_STATE);
				BroadcastUtil.sendBroadcast(context, i);
			}

		} else if (Intent.ACTION_BOOT_COMPLETED.equals(data.getAction())) {
			// The total delay is 3000 plus a value in 0 to 19999, so 3000 to 22999 ms; the random
			// seed is the current time.
			long delayMillis = 3000;
			delayMillis += new Random(System.currentTimeMillis()).nextInt(20000);
			Intent intent = new Intent(FFPushConfig.PUSH_ACTION_PREPARE);
			intent.putExtra(FFPushConfig.PUSH_TARGET_PACKAGE, context
					.getPackageName());
			BroadcastUtil.sendBroadcastDelayed(context, intent, delayMillis);
		} else if (FFPushConfig.PUSH_ACTION_UPDATE_TOPIC.equals(data.getAction())) {
			int serviceState = FFPushConfig.checkServiceState(context,
					FFPushService.class.getName(), context.getPackageName());
			if (serviceState == FFPushConfig.PUSH_SERVICE_MINE) {
				// The delay falls in 500 to 1999 ms before the update-topic alarm reaches the
				// service.
				long delayMillis = 500;
				delayMillis += new Random(System.currentTimeMillis())
						.nextInt(1500);
				Intent i = new Intent(FFPushConfig.PUSH_ACTION_ALARM);
				i.putExtra(FFPushConfig.PUSH_TARGET_PACKAGE, context
						.getPackageName());
				i.putExtra(FFPushConfig.PUSH_EXTRA_NAME_ALARM_MSG, FFPushService.MSG_UPDATE_TOPIC);
				BroadcastUtil.sendBroadcastDelayed(context, i, delayMillis);
			}

		} else {
			String target_package = data
					.getStringExtra(FFPushConfig.PUSH_TARGET_PACKAGE);
			LogDebugger.println("PushReceiver " + data.getAction()
					+ " target_package " + target_package);
			// All remaining actions are handled only when the target package passes this check;
			// otherwise the broadcast is only logged.
			if (FFPushConfig.isSamePackageName(context, target_package)) {
				if (FFPushConfig.PUSH_ACTION_PREPARE.equals(data.getAction())) {
					long delayMillis = 1000;
					// PREPARE waits 1000 to 2999 ms before sending START to the same package.
					delayMillis += new Random(System.currentTimeMillis())
							.nextInt(2000);
					Intent intent = new Intent(FFPushConfig.PUSH_ACTION_START);
					intent.putExtra(FFPushConfig.PUSH_TARGET_PACKAGE,
							context.getPackageName());
					BroadcastUtil.sendBroadcastDelayed(context, intent,
							delayMillis);
					LogDebugger.println("PushReceiver  delayMillis "
							+ delayMillis);
				} else if (FFPushConfig.PUSH_ACTION_START.equals(data.getAction())) {
					int serviceState = FFPushConfig.checkServiceState(context,
							FFPushService.class.getName(),
							context.getPackageName());
					// Mine and stopped both lead to a start, PUSH_SERVICE_START only logs, and any
					// other state does nothing.
					if (serviceState == FFPushConfig.PUSH_SERVICE_MINE || serviceState == FFPushConfig.PUSH_SERVICE_STOP) {
						Intent intent = new Intent(
								FFPushConfig.PUSH_BIND_ACTION);
						// The intent is pinned to the target package only when one was given;
						// otherwise it stays implicit.
						if (!StringUtils.isNull(target_package)) {
							intent.setPackage(target_package);
						}
						context.startService(intent);
						LogDebugger.println("PushReceiver  serviceState "
								+ serviceState);
					} else if (serviceState == FFPushConfig.PUSH_SERVICE_START) {
						LogDebugger
								.println("PushReceiver push service is started!  serviceState "
										+ serviceState);
					}
				} else if (FFPushConfig.PUSH_ACTION_QUICK_RESTART.equals(data
						.getAction())) {
					int serviceState = FFPushConfig.checkServiceState(context,
							FFPushService.class.getName(),
							context.getPackageName());
					if (serviceState == FFPushConfig.PUSH_SERVICE_MINE || serviceState == FFPushConfig.PUSH_SERVICE_STOP) {
						FFPushService.actionQuickReStart(context);
						LogDebugger.println("PushReceiver  serviceState "
								+ serviceState);
					} else if (serviceState == FFPushConfig.PUSH_SERVICE_START) {
						LogDebugger
								.println("PushReceiver push service is started!  serviceState "
										+ serviceState);
					}
				} else if (FFPushConfig.PUSH_ACTION_CHECK_BEAT.equals(data
						.getAction())) {
					// CHECK_BEAT and ALARM both pass the int alarm message to the service,
					// defaulting to 0 when the extra is absent.
					FFPushService
							.actionReceiverStart(
									context,
									data.getIntExtra(
											FFPushConfig.PUSH_EXTRA_NAME_ALARM_MSG, 0));
				} else if (FFPushConfig.PUSH_ACTION_ALARM.equals(data.getAction())) {
					FFPushService
							.actionReceiverStart(
									context,
									data.getIntExtra(
											FFPushConfig.PUSH_EXTRA_NAME_ALARM_MSG, 0));
				} else if (FFPushConfig.PUSH_ACTION_CLEAR.equals(data.getAction())) {
					PushPayloadModel model = (PushPayloadModel) data
							.getSerializableExtra(FFPushConfig.PUSH_EXTRA_MESSAGE);
					if (model != null) {
						// Reached from the notification's delete intent; it resets the count that
						// FFPushGameReceiver.showNotification increments for the same saveKey.
						FFPushFileUtil.resetMsgCount(context,
								model.getSaveKey());
					}
				} else if (FFPushConfig.PUSH_ACTION_DO_COMMAND.equals(data
						.getAction())) {
					PushPayloadModel model = (PushPayloadModel) data
							.getSerializableExtra(FFPushConfig.PUSH_EXTRA_MESSAGE);
					if (model != null) {
						// 推送消息反馈
						String urlParams = "tid=" + model.getTid() + "&type="
								+ model.getTp();
						FFPostRequest request = new FFPostRequest(
								RequestConstant.getPushFeedbackUrl(),
								urlParams);
						FFRequestExecutor.doAsync(request);

						// 处理推送
						Intent i = null;
						// A non-empty payload URL wins; the launcher activity is used only when
						// there is none.
						if (!StringUtils.isNull(model.getUrl())) {
							i = new Intent(Intent.ACTION_VIEW,
									Uri.parse(model.getUrl()));
						} else {
							String className = "";
							// If there is no launch intent, the resulting exception is swallowed
							// and className stays empty, so nothing is launched.
							try {
								PackageManager pm = context.getPackageManager();
								Intent intent = pm
										.getLaunchIntentForPackage(context
												.getPackageName());
								className = intent.getComponent()
										.getClassName();
							} catch (Exception e) {
							}
							if (!StringUtils.isNull(className)) {
								i = new Intent();
								i.setClassName(context.getPackageName(),
										className);
								i.setAction(Intent.ACTION_MAIN);
								i.addCategory(Intent.CATEGORY_LAUNCHER);
							}
						}

						// With neither a URL nor a launcher class, the tap only prints a line.
						if (i == null) {
							System.out
									.println("PUSH_ACTION_DO_COMMAND i == null ");
						} else {
							try {
								// FLAG_ACTIVITY_NEW_TASK is needed because a receiver's context is
								// not an Activity.
								i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								context.startActivity(i);
							} catch (Exception ex) {
								ex.printStackTrace();
							}
						}
					}
				}
			}
		}
	}
}
