/*
 * Exercises the account features end to end against a local SdkServer. Each test drives FFSDK
 * calls and checks the result map, the SDK state kept in Config and the stored account. It also
 * checks the request bodies the server recorded for each path. setUp resets the shared static
 * state before every test, so no test depends on another having run.
 */
package com.ff.gamesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.ff.gamesdk.activity.FFWebActivity;
import com.ff.gamesdk.config.Config;
import com.ff.gamesdk.model.FFAccountModel;
import com.ff.gamesdk.push.FFPushConfig;
import com.ff.gamesdk.util.FFExceptionHandler;
import com.ff.gamesdk.util.FileUtil;
import com.ff.gamesdk.util.JsonUtils;
import com.ff.gamesdk.util.SPUtil;
import com.ff.stub.SdkServer;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The account jobs, each from a game's call through FFPostRequest, DES3 and RSA to the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class AccountsTest {
	private SdkServer server;
	private Activity activity;

	@Before
	public void setUp() throws Exception {
		server = TestSupport.reset();
		server.received.clear();
		// These FFSDK fields are static and persist between tests, and initLayoutWH reads them, so
		// they are set back here.
		FFSDK.fullScreen = false;
		FFSDK.FFScreenOrientation = FFSDK.SCREEN_LANDSCAPE;
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	private Map login(String name, String pass, String quickMark) throws Exception {
		return TestSupport.result(cb -> FFSDK.ff_login(activity, name, pass, quickMark, cb));
	}

	/** Registers a new account and logs in with it; returns its name. */
	private String newLogin() throws Exception {
		// nanoTime makes each account name unique, so runs never collide with an existing account.
		String name = "u" + System.nanoTime();
		assertEquals("0", TestSupport.result(cb -> FFSDK.ff_register(activity, name, "pw1", cb)).get("code"));
		assertEquals("0", login(name, "pw1", "1").get("code"));
		return name;
	}

	@Test
	public void registerGameSetsUpAndPostsInstallStat() throws Exception {
		// Clearing the activation flag and the push files makes this run look like a first
		// install.
		SPUtil.setSP(activity, "KEY_ACTIVATED", false);
		Config.FILE_PUSH_ID.delete();
		Config.FILE_PUSH_TOPICS.delete();
		FFAccountModel stored = new FFAccountModel();
		stored.setUserid("7");
		stored.setAccount("kept");
		FFSDK.setAccount(activity, stored);
		List<Object> heard = new ArrayList<Object>();
		FFSDK.ff_registerGame(activity, "123", FFSDK.SCREEN_LANDSCAPE, (ok, msg, account) -> {
			heard.add(ok);
			heard.add(msg);
			heard.add(account.getAccount());
		});
		// The list is read right after the call, so the callback has already run by the time
		// ff_registerGame returns.
		assertEquals("[true, 初始化成功, kept]", heard.toString());
		assertEquals("123", Config.getAPPID());
		assertFalse(Config.DEVICE_ID.isEmpty());
		assertNotEquals(200, FFSDK.layoutW);
		assertFalse(FileUtil.readFile(Config.FILE_PUSH_ID.getAbsolutePath()).isEmpty());
		assertTrue(Arrays.asList(FFPushConfig.getPushTopics(activity)).contains("game/123"));
		// The install stat is posted asynchronously, so the test waits for the activation flag
		// before reading the body.
		TestSupport.await("install stat", () -> SPUtil.getSP(activity, "KEY_ACTIVATED", false));
		// The first call posts type=0 and sets KEY_ACTIVATED; the second, made with the flag set
		// and a null callback, posts type=1.
		assertEquals("type=0", server.lastBody("/v1/track/active"));
		FFSDK.ff_registerGame(activity, "123", FFSDK.SCREEN_LANDSCAPE, null);
		TestSupport.await("second install stat", () -> server.count("/v1/track/active") == 2);
		assertEquals("type=1", server.lastBody("/v1/track/active"));
	}

	@Test
	public void handshakeKeepsTokenAndRefusalResetsKey() throws Exception {
		Map ok = TestSupport.result(cb -> FFSDK.my_handshake(activity, cb));
		assertEquals("0", ok.get("code"));
		// The handshake sends the current random key; the token that comes back is 32 characters,
		// and a positive timestamp is stored.
		assertEquals("randkey=" + Config.RANDOM_KEY, server.lastBody("/v1/basic/handshake"));
		String token = Config.TOKEN;
		assertEquals(32, token.length());
		assertTrue(Config.TIME_STAMP > 0);
		server.received.clear();
		// While a token is held, a second handshake succeeds without any request, so received
		// stays empty.
		assertEquals("0", TestSupport.result(cb -> FFSDK.my_handshake(activity, cb)).get("code"));
		assertEquals(token, Config.TOKEN);
		assertTrue(server.received.isEmpty());

		FFSDK.resetSecureKey();
		server.refuseHandshakes = true;
		try {
			Map refused = TestSupport.result(cb -> FFSDK.my_handshake(activity, cb));
			assertEquals("1", refused.get("code"));
		} finally {
			// Reset in finally so a failed assertion does not leave the server refusing handshakes
			// for later tests.
			server.refuseHandshakes = false;
		}
		assertEquals("", Config.TOKEN);
		// After a refusal the token is emptied and the random key is replaced, so the last randkey
		// sent no longer matches Config.RANDOM_KEY.
		assertNotEquals("randkey=" + Config.RANDOM_KEY, server.lastBody("/v1/basic/handshake"));
	}

	@Test
	public void registerThenLoginBothWaysStoresAccount() throws Exception {
		String name = "u" + System.nanoTime();
		// &, = and + test form encoding, as the expected unlocklogin body shows.
		String pass = "p&w=1+";
		assertEquals("0", TestSupport.result(cb -> FFSDK.ff_register(activity, name, pass, cb)).get("code"));
		assertEquals("0", login(name, pass, "1").get("code"));
		assertEquals(name, FFSDK.getAccount(activity).getAccount());
		assertTrue(FFSDK.isLogined());
		FFSDK.setAccount(activity, null);
		// With quickMark "0", the login is posted to /v1/ffsdk/unlocklogin.
		Map unlocked = login(name, pass, "0");
		assertEquals("0", unlocked.get("code"));
		assertEquals("account=" + name + "&passwd=p%26w%3D1%2B", server.lastBody("/v1/ffsdk/unlocklogin"));
		assertEquals(JsonUtils.getValue((String) unlocked.get("data"), "userid"), FFSDK.getAccount(activity).getUserid());
		assertTrue(FFSDK.isLogined());

		FFSDK.setAccount(activity, null);
		// A wrong password gives code 1 and the server's message, and leaves an empty stored
		// account rather than null.
		Map bad = login(name, "p", "1");
		assertEquals("1", bad.get("code"));
		assertEquals("账号或密码错误", bad.get("message"));
		assertFalse(FFSDK.isLogined());
		assertEquals("", FFSDK.getAccount(activity).getAccount());
	}

	@Test
	public void autoLoginWithStoredDigitalAndAutokey() throws Exception {
		String name = newLogin();
		FFAccountModel stored = FFSDK.getAccount(activity);
		// Clearing the secure key and the stored account leaves only digital and autokey to log in
		// with.
		FFSDK.resetSecureKey();
		FFSDK.setAccount(activity, null);
		Map auto = TestSupport.result(cb -> FFSDK.ff_autoLogin(activity, cb, stored.getDigital(), stored.getAutokey()));
		assertEquals("0", auto.get("code"));
		assertEquals(name, FFSDK.getAccount(activity).getAccount());
		// The stored autokey is taken from this response's data.
		assertEquals(JsonUtils.getValue((String) auto.get("data"), "autokey"), FFSDK.getAccount(activity).getAutokey());
		assertTrue(FFSDK.isLogined());
	}

	@Test
	public void smsCodeLoginTakesTheSentCodeOnly() throws Exception {
		// Builds an 11-digit number starting with 13 that changes between runs.
		String phone = String.valueOf(13000000000L + System.nanoTime() % 1000000000L);
		assertEquals("0", TestSupport.result(cb -> FFSDK.ff_sendSms(activity, cb, phone)).get("code"));
		// lastSmsCode gives the code the server made for this phone, so no real SMS is needed.
		String code = server.lastSmsCode(phone);
		Map wrong = TestSupport.result(cb -> FFSDK.ff_loginCode(activity, cb, phone, "000000"));
		assertEquals("验证码错误", wrong.get("message"));
		Map right = TestSupport.result(cb -> FFSDK.ff_loginCode(activity, cb, phone, code));
		assertEquals("0", right.get("code"));
		assertEquals(phone, JsonUtils.getValue((String) right.get("data"), "phone"));
	}

	@Test
	public void tryPlayHistoryAndDelete() throws Exception {
		Map guest = TestSupport.result(cb -> FFSDK.ff_tryplay(activity, cb));
		assertEquals("0", guest.get("code"));
		String guestDigital = JsonUtils.getValue((String) guest.get("data"), "digital");
		String name = newLogin();
		// The history lists the guest first and then the named account, in the order they logged
		// in.
		assertEquals("[" + guestDigital + ", " + name + "]", history());
		assertEquals("0", TestSupport.result(cb -> FFSDK.ff_deleteHis(activity, guestDigital, cb)).get("code"));
		assertEquals("[" + name + "]", history());
		// Deleting the same entry again fails with code 1.
		assertEquals("1", TestSupport.result(cb -> FFSDK.ff_deleteHis(activity, guestDigital, cb)).get("code"));
	}

	/** This device's accounts as the SDK lists them: guests by digital, others by name. */
	private String history() throws Exception {
		Map his = TestSupport.result(cb -> FFSDK.ff_getLoginhistory(activity, cb));
		List<String> names = new ArrayList<String>();
		for (FFAccountModel m : JsonUtils.bindDataList((String) his.get("data"), FFAccountModel.class)) {
			// Guest account names start with "guest", so guests are shown by digital, the value
			// ff_tryplay returned.
			names.add(m.getAccount().startsWith("guest") ? m.getDigital() : m.getAccount());
		}
		return names.toString();
	}

	@Test
	public void switchAccountLogsOutClearsAndClosesWeb() throws Exception {
		newLogin();
		String token = Config.TOKEN, key = Config.RANDOM_KEY;
		AtomicReference<Integer> heard = new AtomicReference<Integer>();
		// Records the code given to the switch-account callback; the callback is cleared at the
		// end so later tests do not trigger it.
		FFSDK.ff_setSwitchAccountCallback((code, msg, map) -> heard.set(code));
		FFWebActivity web = Robolectric.buildActivity(FFWebActivity.class,
				new Intent().putExtra("url", server.url() + "/web/x")).setup().get();
		FFSDK.ff_switchAccount(web);
		// Switching from a web page finishes that page before the checks below run.
		assertTrue(web.isFinishing());
		assertEquals(Integer.valueOf(0), heard.get());
		assertFalse(FFSDK.isLogined());
		assertEquals("", FFSDK.getAccount(activity).getAccount());
		assertEquals("", Config.TOKEN);
		assertNotEquals(key, Config.RANDOM_KEY);
		// Logout is posted asynchronously, using the token saved before the switch.
		TestSupport.await("logout", () -> server.lastBody("/v1/ffsdk/logout") != null);
		assertEquals("token=" + token, server.lastBody("/v1/ffsdk/logout"));
		FFSDK.ff_setSwitchAccountCallback(null);
	}

	@Test
	public void gameAreaPayStrAndCustomPayUrl() throws Exception {
		FFSDK.ff_setGameArea("s1");
		assertEquals("s1", FFSDK.ff_getGameArea());
		FFSDK.ff_setGameArea(activity, "s0");
		assertEquals("s0", FFSDK.ff_getGameArea());
		// Setting an area with an activity also starts FFActivity; with no login, neither form
		// posts an areabind.
		assertEquals(FFActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		newLogin();
		FFSDK.ff_setGameArea("s2");
		TestSupport.await("area bind", () -> "area=s2".equals(server.lastBody("/v1/api/areabind")));
		FFSDK.ff_setGameArea(activity, "s3");
		TestSupport.await("area bind", () -> "area=s3".equals(server.lastBody("/v1/api/areabind")));
		// Once logged in, each area change posts one areabind, so exactly two are counted.
		assertEquals(2, server.count("/v1/api/areabind"));

		String withAll = FFSDK.ff_makePayStr("o1", "宝石", "6", "e x", "13", "c1", "n", "g1", true);
		// With the last argument true, the area and SDK id are appended; with false and an empty
		// area, the plain string is a prefix of the full one.
		assertTrue(withAll.endsWith("&area=s3&sdk_gid=" + SDKConfig.SDK_ID));
		FFSDK.ff_setGameArea("");
		String plain = FFSDK.ff_makePayStr("o1", "宝石", "6", "e x", "13", "c1", "n", "g1", false);
		assertTrue(withAll.startsWith(plain + "&"));
		JSONObject gdata = new JSONObject(plain.substring("gdata=".length()));
		assertEquals("%E5%AE%9D%E7%9F%B3", gdata.getString("gorderName"));
		// Text values inside gdata are URL-encoded: 宝石 becomes its UTF-8 percent form, and the
		// space in "e x" becomes +.
		assertEquals("e+x", gdata.getString("gorderExt"));

		Map pay = TestSupport.result(cb -> FFSDK.ff_getCustomPayUrl(activity, "o9", "Gem", "6", "", cb));
		assertEquals("0", pay.get("code"));
		String data = (String) pay.get("data");
		assertTrue(JsonUtils.getValue(data, "url").startsWith(server.url() + "/web/lebipay?"));
		// The custom pay URL points at the server's lebipay page, and orderData inside data is
		// JSON text that carries the order id.
		assertEquals("o9", JsonUtils.getValue(JsonUtils.getValue(data, "orderData"), "orderId"));
	}

	@Test
	@org.robolectric.annotation.Config(qualifiers = "w480dp-h800dp-mdpi")
	public void channelSdkConfigAndLayoutSizes() throws Exception {
		assertEquals("ff1001", FFSDK.ff_getChannel(activity));
		// conf0 holds a JSON array stored as a string; after escaping, it reads ["a.example"].
		String json = "{\"conf0\":\"[\\\"a.example\\\"]\",\"conf6\":\"x\"}";
		FFSDK.setSdkConfig(activity, json);
		assertEquals("[\"a.example\"]", FFSDK.getSdkConfig(activity).getConf0());
		// The stored text counts as unchanged and any other text as changed; an empty string
		// clears the config to null.
		assertFalse(FFSDK.isChangeSdkConfig(activity, json));
		assertTrue(FFSDK.isChangeSdkConfig(activity, "{}"));
		FFSDK.setSdkConfig(activity, "");
		assertNull(FFSDK.getSdkConfig(activity));

		FFSDK.initLayoutWH(activity);
		// The expected sizes come from the 480 by 800 dp qualifier on this test, under landscape,
		// portrait and full-screen settings in turn.
		assertEquals("466x373", FFSDK.layoutW + "x" + FFSDK.layoutH);
		FFSDK.FFScreenOrientation = FFSDK.SCREEN_PORTRAIT;
		FFSDK.initLayoutWH(activity);
		assertEquals("432x367", FFSDK.layoutW + "x" + FFSDK.layoutH);
		FFSDK.fullScreen = true;
		FFSDK.initLayoutWH(activity);
		assertEquals("460x780", FFSDK.layoutW + "x" + FFSDK.layoutH);
	}

	@Test
	public void uncaughtExceptionIsReportedThenHandedOn() throws Exception {
		Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
		AtomicReference<Throwable> handedOn = new AtomicReference<Throwable>();
		Field instance = FFExceptionHandler.class.getDeclaredField("instance");
		instance.setAccessible(true);
		// Clearing the singleton makes getInstance build a new handler, which records the lambda
		// installed next as its previous handler.
		instance.set(null, null);
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> handedOn.set(e));
		try {
			Thread.setDefaultUncaughtExceptionHandler(FFExceptionHandler.getInstance());
			Thread crash = new Thread(() -> {
				throw new IllegalStateException("boom-42");
			}, "crasher");
			crash.start();
			// join waits up to 15 seconds; the report is posted synchronously before the exception
			// is handed on, so both checks can run right after.
			crash.join(15000);
		} finally {
			Thread.setDefaultUncaughtExceptionHandler(before);
			// Restores the original default handler and clears the singleton so later code gets a
			// fresh instance.
			instance.set(null, null);
		}
		assertEquals("boom-42", handedOn.get().getMessage());
		String report = server.lastBody("/v1/track/error");
		// The thread name appears as its own form field, and the message appears inside the
		// encoded stack trace.
		assertTrue(report, report.contains("&thread=crasher&") && report.contains("boom-42"));
	}
}
