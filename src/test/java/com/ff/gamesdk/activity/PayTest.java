/*
 * Robolectric tests for payment. FFSDK pay calls start FFPayActivity or FFPayResultActivity, the
 * result screen shows the outcome and reports through an FFPayCallback, and FFPayWebActivity loads
 * a pay page and pays through its page-callable methods. PayTask and IpaynowPlugin are given their
 * next answer per test through setNextResult and setNextRespCode, and the server's recorded bodies
 * show which order was sent. setUp clears the statics the pay path keeps (the paying flag, both
 * registered callbacks and the next answers) because they persist across tests.
 */
package com.ff.gamesdk.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.ff.gamesdk.FFActivity;
import com.ff.gamesdk.FFSDK;
import com.ff.gamesdk.TestSupport;
import com.ff.gamesdk.base.FFBasePayWebActivity;
import com.ff.gamesdk.callback.FFPayCallback;
import com.ff.gamesdk.config.Config;
import com.ff.gamesdk.util.ResourceUtil;
import com.ff.stub.SdkServer;
import com.ipaynow.plugin.api.IpaynowPlugin;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Pay: the pay screen, the three ways through the billing stand-ins, the result screen, the pay web page. */
@RunWith(RobolectricTestRunner.class)
public class PayTest {
	/** What the pay callback heard: "S" or "F", code, message, data. */
	static String[] heard;

	/**
	 * Each callback replaces heard with a new array, so only the last answer is kept; tests set
	 * heard to null before another pay to tell a new answer from the old one.
	 */
	static final FFPayCallback CB = new FFPayCallback() {
		@Override
		public void onPaySuccess(Context c, String code, String msg, String data) {
			heard = new String[] { "S", code, msg, data };
		}

		@Override
		public void onPayFailed(Context c, String code, String msg, String data) {
			heard = new String[] { "F", code, msg, data };
		}
	};

	SdkServer server;
	Activity game;

	@Before
	public void setUp() throws Exception {
		server = TestSupport.reset();
		heard = null;
		FFPayResultActivity.isPaying = false;
		FFPayResultActivity.setPayCallback(null);
		FFBasePayWebActivity.setFFPayCallback(null);
		PayTask.setNextResult(null, null);
		IpaynowPlugin.setNextRespCode(null);
		game = Robolectric.buildActivity(Activity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // no double click from earlier tests
	}

	/**
	 * Registers and logs in through the application context under a unique name, and returns the
	 * name so a test can log in again through the screen.
	 */
	static String login() throws Exception {
		String name = "p" + System.nanoTime();
		assertEquals("0", TestSupport.result(cb -> FFSDK.ff_register(app(), name, "pw1", cb)).get("code"));
		assertEquals("0", TestSupport.result(cb -> FFSDK.ff_login(app(), name, "pw1", "1", cb)).get("code"));
		return name;
	}

	static Context app() {
		return org.robolectric.RuntimeEnvironment.getApplication();
	}

	/**
	 * The looper is run once before looking, since the start may be posted; only the head of the
	 * queue is checked.
	 */
	Intent next(Activity from, Class<?> expected) throws Exception {
		TestSupport.await("a started activity", () -> true);
		Intent i = shadowOf(from).getNextStartedActivity();
		assertNotNull("nothing started, expected " + expected.getSimpleName(), i);
		assertEquals(expected.getName(), i.getComponent().getClassName());
		return i;
	}

	/** Runs a pay result screen to its end: the answer shown, then OK. Returns the screen's text. */
	String payToEnd(Intent i) throws Exception {
		ActivityController<FFPayResultActivity> c = Robolectric.buildActivity(FFPayResultActivity.class, i).setup();
		FFPayResultActivity r = c.get();
		// The answer text becomes visible only once the pay call has finished.
		TestSupport.await("the pay answer", () -> r.ff_txt_pay_result.getVisibility() == TextView.VISIBLE);
		String shown = r.ff_txt_pay_result.getText().toString();
		r.ff_btn_ok.performClick();
		TestSupport.await("the pay callback", () -> heard != null);
		assertTrue(r.isFinishing());
		// isPaying is checked only after the screen's whole lifecycle has run down.
		c.pause().stop().destroy();
		assertFalse(FFPayResultActivity.isPaying);
		return shown;
	}

	String str(String name) {
		return game.getString(ResourceUtil.getStringId(game, name));
	}

	@Test
	public void payViewShowsOrderAndEachWayGoesOnWithItsPtype() throws Exception {
		login();
		// Each button is paired with the ptype the result screen must receive; the same codes 0,
		// 11 and 13 later appear as payChannelType.
		String[][] ways = { { "ff_btn_pay_ali", "0" }, { "ff_btn_pay_un", "11" }, { "ff_btn_pay_wx", "13" } };
		for (String[] way : ways) {
			FFSDK.ff_payView(game, "o1", "Gold", "6", "ext", CB);
			Intent i = next(game, FFPayActivity.class);
			FFPayActivity p = Robolectric.buildActivity(FFPayActivity.class, i).setup().get();
			String order = ((TextView) p.findViewById(ResourceUtil.getId(p, "ff_txt_pay_order"))).getText().toString();
			assertTrue(order, order.contains("Gold") && order.contains("6"));
			p.findViewById(ResourceUtil.getId(p, way[0])).performClick();
			Intent r = next(p, FFPayResultActivity.class);
			assertEquals(way[1], r.getStringExtra("ptype"));
			assertEquals("o1", r.getStringExtra("orderId"));
			assertEquals("ext", r.getStringExtra("extInfo"));
			assertTrue(p.isFinishing());
		}
	}

	@Test
	public void payViewLoggedOutGoesThroughLoginFirst() throws Exception {
		String name = login();
		// Clearing the account logs the user out, so payView is expected to open login first and,
		// once login finishes, go on to the pay screen with the same order.
		FFSDK.setAccount(game, null);
		FFSDK.ff_payView(game, "o2", "Gold", "6", "ext", CB);
		FFActivity login = Robolectric.buildActivity(FFActivity.class, next(game, FFActivity.class)).setup().get();
		((EditText) login.findViewById(ResourceUtil.getId(login, "ff_edit_account"))).setText(name);
		((EditText) login.findViewById(ResourceUtil.getId(login, "ff_edit_password"))).setText("pw1");
		login.findViewById(ResourceUtil.getId(login, "ff_btn_login")).performClick();
		TestSupport.await("login", () -> login.isFinishing());
		assertEquals("o2", next(game, FFPayActivity.class).getStringExtra("orderId"));
	}

	@Test
	public void aliPayUnpaidFailsAndPaidSucceedsWithOrderData() throws Exception {
		login();
		// With no next result set, the pay ends unpaid: fail text, code -1, and data JSON holding
		// the order id, extInfo and channel type 0. The request body to the server carries the
		// order as gorderNo.
		FFSDK.ff_payByAli(game, "a1", "Gold", "6", "e1", CB);
		assertEquals(str("ff_string_pay_f"), payToEnd(next(game, FFPayResultActivity.class)));
		assertEquals("F", heard[0]);
		assertEquals("-1", heard[1]);
		JSONObject data = new JSONObject(heard[3]);
		assertEquals("a1", data.getString("orderId"));
		assertEquals("e1", data.getString("extInfo"));
		assertEquals("0", data.getString("payChannelType"));
		assertTrue(server.lastBody("/v1/sdkpay/send/alipay").contains("\"gorderNo\":\"a1\""));

		heard = null;
		// With setNextResult("9000", "ok") the test expects success with code 0 and the new order
		// id in the data.
		PayTask.setNextResult("9000", "ok");
		FFSDK.ff_payByAli(game, "a2", "Gold", "6", "e2", CB);
		assertEquals(str("ff_string_pay_s"), payToEnd(next(game, FFPayResultActivity.class)));
		assertEquals("S", heard[0]);
		assertEquals("0", heard[1]);
		assertEquals("a2", new JSONObject(heard[3]).getString("orderId"));

		heard = null;
		// Third case: an empty status with a null second value; the failure message is checked in
		// heard[2].
		PayTask.setNextResult("", null);
		FFSDK.ff_payByAli(game, "a3", "Gold", "6", "e3", CB);
		assertEquals(str("ff_string_pay_f"), payToEnd(next(game, FFPayResultActivity.class)));
		assertEquals("an empty answer fails, not pays again", str("ff_string_networkerrorinfo"), heard[2]);
	}

	@Test
	public void unionAndWeChatPayAnswerThroughIpaynow() throws Exception {
		login();
		// Union pay with no response code set fails, sends its order to the zypay endpoint and
		// reports channel 11; WeChat with response code "00" then succeeds with channel 13.
		FFSDK.ff_payByUN(game, "u1", "Gold", "6", "e", CB);
		assertEquals(str("ff_string_pay_f"), payToEnd(next(game, FFPayResultActivity.class)));
		assertEquals("F", heard[0]);
		assertEquals("11", new JSONObject(heard[3]).getString("payChannelType"));
		assertTrue(server.lastBody("/v1/sdkpay/send/zypay").contains("\"gorderNo\":\"u1\""));

		heard = null;
		IpaynowPlugin.setNextRespCode("00");
		FFSDK.ff_payByWX(game, "w1", "Gold", "6", "e", CB);
		assertEquals(str("ff_string_pay_s"), payToEnd(next(game, FFPayResultActivity.class)));
		assertEquals("S", heard[0]);
		assertEquals("13", new JSONObject(heard[3]).getString("payChannelType"));
	}

	@Test
	public void serverErrorFailsWithNetworkError() throws Exception {
		login();
		// A money value that is not a number is expected to draw a server error, reported to the
		// game as the network-error message.
		FFSDK.ff_payByAli(game, "bad", "Gold", "not money", "e", CB);
		assertEquals(str("ff_string_pay_f"), payToEnd(next(game, FFPayResultActivity.class)));
		assertEquals("F", heard[0]);
		assertEquals(str("ff_string_networkerrorinfo"), heard[2]);
	}

	@Test
	public void secondPayWhileOneRunsIsRefused() throws Exception {
		login();
		FFSDK.ff_payByAli(game, "a1", "Gold", "6", "e", CB);
		Intent i = next(game, FFPayResultActivity.class);
		// create() only, so this first screen stays in progress and keeps isPaying set.
		FFPayResultActivity first = Robolectric.buildActivity(FFPayResultActivity.class, i).create().get();
		assertTrue(FFPayResultActivity.isPaying);
		// A second screen made while paying finishes at once. Destroying it must leave the flag
		// set, which the third screen, refused the same way, proves.
		ActivityController<FFPayResultActivity> second = Robolectric.buildActivity(FFPayResultActivity.class, i).create();
		assertTrue(second.get().isFinishing());
		second.destroy();
		ActivityController<FFPayResultActivity> third = Robolectric.buildActivity(FFPayResultActivity.class, i).create();
		assertTrue("a refused pay must not free the running one", third.get().isFinishing());
		assertFalse(first.isFinishing());
	}

	@Test
	public void payWebPageCarriesOrderAndPaysThroughItsBridge() throws Exception {
		login();
		Intent i = new Intent(game, FFPayWebActivity.class).putExtra("url", server.url() + "/web/pay")
				.putExtra("sdkOrderId", "s1").putExtra("orderId", "g1").putExtra("pName", "Gold Bag")
				.putExtra("money", "6").putExtra("extInfo", "x y").putExtra("notifyUrl", "n");
		FFBasePayWebActivity.setFFPayCallback(CB);
		FFPayWebActivity w = Robolectric.buildActivity(FFPayWebActivity.class, i).setup().get();
		String loaded = shadowOf(w.mWebView).getLastLoadedUrl();
		String ugid = FFSDK.getAccount(game).getUser_game_id();
		// The page URL carries the token, then each extra form-encoded (spaces become +), the app
		// id, the user's game id and an empty uname.
		assertEquals(server.url() + "/web/pay?token=" + Config.TOKEN + "&sdkOrderId=s1&orderId=g1&pName=Gold+Bag&money=6"
				+ "&extInfo=x+y&notifyUrl=n&gid=" + Config.APP_ID + "&ugid=" + ugid + "&uname=", loaded);

		PayTask.setNextResult("9000", "ok");
		// A paid answer reaches the page as a loaded javascript:rechargeCallback URL that starts
		// with code 0.
		w.ff_alipay("b1", "Gold", "6", "e");
		TestSupport.await("rechargeCallback", () -> shadowOf(w.mWebView).getLastLoadedUrl().startsWith("javascript:rechargeCallback('0'"));
		// Unpaid and server-error answers show toasts, not page callbacks, so the last loaded URL
		// still refers to b1.
		w.ff_alipay("c1", "Gold", "6", "e");
		TestSupport.await("unpaid toast", () -> "用户中途取消".equals(ShadowToast.getTextOfLatestToast()));
		w.ff_alipay("c2", "Gold", "bad", "e");
		TestSupport.await("error toast", () -> str("ff_string_networkerrorinfo").equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(shadowOf(w.mWebView).getLastLoadedUrl().contains("b1"));
		// Each bridge method is paired with the channel type its callback JSON must carry. That
		// JSON is URL-encoded inside the loaded URL, hence %22 for quotes and %3A for the colon.
		String[][] bridge = { { "wx", "13" }, { "un", "11" }, { "pay", "0" } };
		for (String[] b : bridge) {
			if ("0".equals(b[1])) {
				PayTask.setNextResult("9000", "ok");
			} else {
				IpaynowPlugin.setNextRespCode("00");
			}
			String order = "b" + b[0];
			if ("wx".equals(b[0])) {
				w.ff_wxpay(order, "Gold", "6", "e");
			} else if ("un".equals(b[0])) {
				w.ff_unpay(order, "Gold", "6", "e");
			} else {
				w.ff_pay(order, "Gold", "6", "e", "0");
			}
			TestSupport.await(b[0] + " rechargeCallback", () -> shadowOf(w.mWebView).getLastLoadedUrl().contains(order));
			assertTrue(shadowOf(w.mWebView).getLastLoadedUrl().contains("%22payChannelType%22%3A%22" + b[1]));
		}

		// The page's own pay button opens the native pay screen with the page's order id and
		// extInfo.
		w.findViewById(ResourceUtil.getId(w, "ff_btn_pay")).performClick();
		Intent pay = next(w, FFPayActivity.class);
		assertEquals("g1", pay.getStringExtra("orderId"));
		assertEquals("x y", pay.getStringExtra("extInfo"));

		// Empty data is replaced by the page's extInfo x y, while the non-empty z is passed
		// through unchanged.
		w.onPaySuccess("0", "done", "");
		assertEquals("S,0,done,x y", String.join(",", heard));
		w.onPayFailed("-1", "no", "z");
		assertEquals("F,-1,no,z", String.join(",", heard));
		// Closing the page reports a failure with the cancel message and the page's extInfo.
		w.ff_closeWeb();
		assertEquals("F,-1," + str("ff_string_pay_fail_cancel") + ",x y", String.join(",", heard));
		assertTrue(w.isFinishing());
	}
}
