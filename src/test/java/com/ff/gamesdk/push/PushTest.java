package com.ff.gamesdk.push;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.SystemClock;
import android.os.Vibrator;
import android.view.Gravity;
import android.widget.Toast;

import com.ff.gamesdk.FFSDK;
import com.ff.gamesdk.TestSupport;
import com.ff.gamesdk.config.Config;
import com.ff.gamesdk.model.PushMsgModel;
import com.ff.gamesdk.model.PushPayloadModel;
import com.ff.gamesdk.util.FileUtil;
import com.ff.stub.SdkServer;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.ConcurrentModificationException;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

/** The push service against the stand-in server and a real mosquitto broker. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {
	private Application app;
	private SdkServer server;
	private String pkg;
	private String broker;
	private ServiceController<FFPushService> sc;
	private final List<MqttClient> peers = new ArrayList<MqttClient>();

	@Before
	public void setUp() throws Exception {
		server = TestSupport.reset();
		broker = "tcp://127.0.0.1:" + TestSupport.broker();
		server.received.clear();
		app = RuntimeEnvironment.getApplication();
		pkg = app.getPackageName();
		Config.setAPPID(app, "100");
		FFPushService.isStop = true;
		FFPushService.clientId = "";
		FFPushService.alarmMsg = 0;
		FFPushService.allTopics = null;
		FFNetChangeReceiver.isConnected = false;
		Config.FILE_PUSH_TOPICS.delete();
		Config.FILE_PUSH_ID.delete();
		File[] counts = Config.FILE_PUSH_CONTENT.listFiles();
		for (int i = 0; counts != null && i < counts.length; i++) {
			counts[i].delete();
		}
	}

	@After
	public void tearDown() throws Exception {
		if (sc != null) {
			settle(); // a connect in flight ends before the service goes
			sc.destroy();
			settle(); // late replies reach the stopped service, which clears
			sc.get().clear();
		}
		for (MqttClient p : peers) {
			try {
				p.disconnectForcibly(0, 1000);
			} catch (Exception e) {
				// already gone (kicked by the service)
			}
		}
	}

	private static void settle() throws Exception {
		long end = System.currentTimeMillis() + 1000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
	}

	private void idle(long seconds) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}

	private Intent broadcast(String action, int index) {
		while (true) {
			try {
				int n = 0;
				for (Intent i : shadowOf(app).getBroadcastIntents()) {
					if (action.equals(i.getAction()) && n++ == index) {
						return i;
					}
				}
				return null;
			} catch (ConcurrentModificationException e) {
				// the MQTT thread broadcast meanwhile: look again
			}
		}
	}

	private boolean connected() {
		FFPushService s = sc.get();
		return s.mqttClient != null && s.mqttClient.isConnected() && FFPushService.allTopics != null;
	}

	/** Starts the service as PUSH_START does and waits until it is connected and has beaten. */
	private FFPushService startService(Intent start) throws Exception {
		sc = Robolectric.buildService(FFPushService.class, start).create().startCommand(0, 1);
		TestSupport.await("connected and beat", () -> connected() && server.count("/v1/push/heartbeat") > 0);
		return sc.get();
	}

	private FFPushService running() throws Exception {
		FFPushConfig.init(app, null);
		idle(3);
		return startService(shadowOf(app).getNextStartedService());
	}

	private MqttClient peer(String id) throws Exception {
		MqttClient c = new MqttClient(broker, id, new MemoryPersistence());
		MqttConnectOptions o = new MqttConnectOptions();
		o.setCleanSession(false);
		c.connect(o);
		peers.add(c);
		return c;
	}

	private void publish(String topic, String json) throws Exception {
		MqttClient c = peers.isEmpty() ? peer("peer" + System.nanoTime()) : peers.get(0);
		c.publish(topic, json.getBytes("UTF-8"), 1, false);
	}

	private static String msg(String p, String c, String tp, String pop, String tit, String url) throws Exception {
		return new JSONObject().put("p", p).put("c", c).put("tp", tp).put("pop", pop).put("tit", tit).put("msg", "m")
				.put("url", url).put("tid", "t" + tp).toString();
	}

	private List<Notification> notifications() {
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		return shadowOf(nm).getAllNotifications();
	}

	private String title(Notification n) {
		return String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE));
	}

	private void awaitTitle(final String title) throws Exception {
		TestSupport.await(title, () -> {
			for (Notification n : notifications()) {
				if (title.equals(title(n))) {
					return true;
				}
			}
			return false;
		});
	}

	private Toast awaitToast(final int before) throws Exception {
		TestSupport.await("a toast", () -> ShadowToast.shownToastCount() > before);
		return ShadowToast.getLatestToast();
	}

	private void onTop(boolean top) {
		List<ActivityManager.RunningTaskInfo> tasks = new ArrayList<ActivityManager.RunningTaskInfo>();
		if (top) {
			ActivityManager.RunningTaskInfo t = new ActivityManager.RunningTaskInfo();
			t.topActivity = new ComponentName(pkg, "com.ff.gamesdk.activity.FFDemoActivity1");
			tasks.add(t);
		}
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(tasks);
	}

	private void serviceRunning() {
		ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
		info.service = new ComponentName(pkg, FFPushService.class.getName());
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Arrays.asList(info));
	}

	/** Receives the next PUSH_RECEIVE_MSG broadcast after index n, waiting for it. */
	private Intent received(final int n) throws Exception {
		TestSupport.await("message " + n, () -> broadcast(FFPushConfig.PUSH_RECEIVE_MSG, n) != null);
		return broadcast(FFPushConfig.PUSH_RECEIVE_MSG, n);
	}

	@Test
	public void registerGameStartsServiceThatConnectsSubscribesAndBeats() throws Exception {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		FFSDK.ff_registerGame(a, "100", "portrait", false, null);
		String pushId = FileUtil.readFile(Config.FILE_PUSH_ID.getAbsolutePath());
		assertTrue(pushId.length() > 0);
		idle(0);
		assertNotNull("PUSH_PREPARE", broadcast(FFPushConfig.PUSH_ACTION_PREPARE, 0));
		idle(3);
		assertNotNull("PUSH_START", broadcast(FFPushConfig.PUSH_ACTION_START, 0));
		Intent start = shadowOf(app).getNextStartedService();
		assertEquals(FFPushConfig.PUSH_BIND_ACTION, start.getAction());

		startService(start);
		assertEquals(1, server.count("/v1/push/init"));
		assertEquals(pushId, FFPushService.clientId);
		assertEquals(60000, FFPushService.CHECK_BEAT_TIME);
		assertTrue(server.lastBody("/v1/push/heartbeat").contains("game\\/100"));
		publish("global/ffsdk", "{}");
		publish("game/100", "{}");
		assertEquals("global/ffsdk", received(0).getStringExtra(FFPushConfig.PUSH_MSG_TOPIC));
		assertEquals("game/100", received(1).getStringExtra(FFPushConfig.PUSH_MSG_TOPIC));
	}

	@Test
	public void messageBecomesCountedNotificationAndVibration() throws Exception {
		running();
		publish("game/100", msg(pkg, "", "1", "1", "News", ""));
		awaitTitle("News (1条)");
		Vibrator v = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);
		assertEquals(1000L, shadowOf(v).getMilliseconds());
		publish("game/100", msg(pkg, "ff1001", "1", "1", "News", ""));
		awaitTitle("News (2条)");
		publish("game/100", msg("com.other.game", "", "1", "1", "Other", ""));
		publish("global/ffsdk", msg(pkg, "ff9999", "1", "1", "Channel", ""));
		publish("game/100", msg(pkg, "", "2", "1", "Last", ""));
		awaitTitle("Last (1条)");
		assertEquals(2, notifications().size());
		for (Notification n : notifications()) {
			assertTrue(title(n), title(n).startsWith("News") || title(n).startsWith("Last"));
		}
	}

	@Test
	public void adAndUpdateMessagesShowToastsOrUpdateNotification() throws Exception {
		running();
		int toasts = ShadowToast.shownToastCount();
		publish("game/100", msg(pkg, "", "7", "0", "Ad", "http://127.0.0.1/ad"));
		Toast ad = awaitToast(toasts);
		assertEquals(Gravity.TOP, ad.getGravity() & Gravity.VERTICAL_GRAVITY_MASK);
		ad.getView().performClick();
		assertEquals("http://127.0.0.1/ad", shadowOf(app).getNextStartedActivity().getDataString());

		onTop(true);
		publish("game/100", msg(pkg, "", "7", "0", "Code", "http://127.0.0.1/code"));
		Toast bottom = awaitToast(toasts + 1);
		assertEquals(Gravity.BOTTOM, bottom.getGravity() & Gravity.VERTICAL_GRAVITY_MASK);

		onTop(false);
		publish("game/100", msg(pkg, "", "5", "2", "Update", ""));
		awaitTitle("Update (1条)");
		PushPayloadModel m = (PushPayloadModel) shadowOf(notifications().get(0).contentIntent).getSavedIntent()
				.getSerializableExtra(FFPushConfig.PUSH_EXTRA_MESSAGE);
		assertTrue(m.getUrl(), m.getUrl().startsWith(Config.WEB_DOMAIN + "/web/update/g/100/c/ff1001/"));
	}

	private static Intent arrived(String content) {
		Intent in = new Intent(FFPushConfig.PUSH_RECEIVE_MSG);
		in.putExtra(FFPushConfig.PUSH_MSG_TOPIC, "game/100");
		in.putExtra(FFPushConfig.PUSH_MSG_CONTENT, content);
		return in;
	}

	@Test
	public void tappingNotificationPostsFeedbackAndOpensUrlOrLauncherClearingResetsCount() throws Exception {
		app.sendBroadcast(arrived(msg(pkg, "", "1", "1", "Web", "http://127.0.0.1/old")));
		app.sendBroadcast(arrived(new JSONObject(msg(pkg, "", "1", "1", "Web", "http://127.0.0.1/news")).put("tid", "t1b").toString()));
		app.sendBroadcast(arrived(msg(pkg, "", "2", "1", "App", "")));
		awaitTitle("Web (2条)");
		awaitTitle("App (1条)");
		Notification web = null, launch = null;
		for (Notification n : notifications()) {
			if (title(n).startsWith("Web")) {
				web = n;
			} else {
				launch = n;
			}
		}
		web.contentIntent.send();
		TestSupport.await("feedback", () -> server.count("/v1/push/feedback") == 1);
		assertEquals("tid=t1b&type=1", server.lastBody("/v1/push/feedback"));
		assertEquals("http://127.0.0.1/news", shadowOf(app).getNextStartedActivity().getDataString());
		launch.contentIntent.send();
		TestSupport.await("feedback", () -> server.count("/v1/push/feedback") == 2);
		Intent started = shadowOf(app).getNextStartedActivity();
		assertEquals("com.ff.gamesdk.activity.FFDemoActivity1", started.getComponent().getClassName());

		launch.deleteIntent.send();
		idle(0);
		app.sendBroadcast(arrived(msg(pkg, "", "2", "1", "App", "")));
		idle(0);
		awaitTitle("App (1条)");
		assertEquals(0, notifications().stream().filter(n -> title(n).equals("App (2条)")).count());
	}

	@Test
	public void updateTopicResubscribesRunningService() throws Exception {
		running();
		serviceRunning();
		assertTrue(FFPushConfig.addPushTopic(app, "user/100/u1", pkg));
		FFPushConfig.BroadcastPushUpdateTopic(app);
		idle(4);
		Intent alarm = shadowOf(app).getNextStartedService();
		assertNotNull("PUSH_ALARM started the service", alarm);
		sc.withIntent(alarm).startCommand(0, 2);
		TestSupport.await("resubscribed", () -> FFPushService.allTopics.length == 3);
		publish("user/100/u1", "{}");
		assertEquals("user/100/u1", received(0).getStringExtra(FFPushConfig.PUSH_MSG_TOPIC));
	}

	@Test
	public void topicFileRules() throws Exception {
		FFPushConfig.addPushTopic(app, "global/ffsdk", "");
		FFPushConfig.addPushTopic(app, "user/100/a", pkg);
		FFPushConfig.addPushTopic(app, "user/100/b", pkg);
		FFPushConfig.addPushTopic(app, "user/100/b", pkg);
		FFPushConfig.addPushTopic(app, "user/200/x", "com.gone.game");
		FFPushConfig.addPushTopic(app, "user/300/y", "com.kept.game");
		PackageInfo kept = new PackageInfo();
		kept.packageName = "com.kept.game";
		shadowOf(app.getPackageManager()).installPackage(kept);
		assertTrue(FFPushConfig.fixTopic(app));
		assertArrayEquals(new String[] { "global/ffsdk", "user/100/b", "user/300/y" }, FFPushConfig.getPushTopics(app));
		assertTrue(FFPushConfig.deletePushTopic(app, "user/100/b", pkg));
		assertTrue(FFPushConfig.deletePushTopic(app, "user/300/y", pkg));
		assertArrayEquals(new String[] { "global/ffsdk", "user/300/y" }, FFPushConfig.getPushTopics(app));
	}

	@Test
	public void messengerSendsChatAndBindsTopic() throws Exception {
		FFPushConfig.addPushTopic(app, "user/100/me", pkg);
		FFPushService s = running();
		MqttClient sub = peer("sub" + System.nanoTime());
		final LinkedBlockingQueue<String> got = new LinkedBlockingQueue<String>();
		sub.subscribe("user/200/u9", 1, (t, m) -> got.add(t + " " + new String(m.getPayload(), "UTF-8")));
		Messenger messenger = new Messenger(s.onBind(new Intent(FFPushConfig.PUSH_BIND_ACTION)));

		PushMsgModel chat = new PushMsgModel();
		chat.setPname("200");
		chat.setToid("u9");
		chat.setFromid("me");
		chat.setC("hello \"you\"");
		chat.setExt("user/100/me");
		Message m = Message.obtain(null, FFPushService.MSG_SEND_CHAT_MSG);
		Bundle b = new Bundle();
		b.putParcelable("data", chat);
		m.setData(b);
		messenger.send(m);
		idle(0);
		assertEquals("user/200/u9 " + FFPushConfig.getSendChatMsg(chat), got.poll(10, TimeUnit.SECONDS));
		s.clear();
		m = Message.obtain(null, FFPushService.MSG_SEND_CHAT_MSG);
		m.setData(b);
		messenger.send(m);
		TestSupport.await("chat sent once connected again", () -> !got.isEmpty());
		assertEquals("user/200/u9 " + FFPushConfig.getSendChatMsg(chat), got.poll());

		m = Message.obtain(null, FFPushService.MSG_BIND_TOPIC);
		m.setData(b);
		messenger.send(m);
		idle(0);
		publish("user/100/me", "{}");
		publish("game/100", "{}");
		assertEquals("1", received(0).getStringExtra(FFPushConfig.PUSH_MSG_NOTIFY_CANCEL));
		assertEquals("0", received(1).getStringExtra(FFPushConfig.PUSH_MSG_NOTIFY_CANCEL));
	}

	@Test
	public void lostConnectionAndNetworkChangeReconnectBootPrepares() throws Exception {
		running();
		MqttClient kicker = peer(FFPushService.clientId);
		final long now = SystemClock.uptimeMillis();
		TestSupport.await("connection lost", () -> shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime().toMillis() <= now + 2000);
		idle(3);
		Intent restart = shadowOf(app).getNextStartedService();
		assertNotNull("restart after connection lost", restart);
		sc.withIntent(restart).startCommand(0, 2);
		TestSupport.await("reconnected", () -> server.count("/v1/push/heartbeat") == 2 && !kicker.isConnected());

		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		idle(3);
		restart = shadowOf(app).getNextStartedService();
		assertNotNull("restart after network change", restart);
		sc.withIntent(restart).startCommand(0, 3);
		TestSupport.await("reconnected", () -> server.count("/v1/push/init") == 3 && connected());

		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		idle(24);
		assertNotNull("PUSH_PREPARE", broadcast(FFPushConfig.PUSH_ACTION_PREPARE, 1));
		idle(3);
		assertEquals(FFPushConfig.PUSH_BIND_ACTION, shadowOf(app).getNextStartedService().getAction());
	}
}
