/*
 * Robolectric tests for the SDK's screens, driven through FFSDK calls made from a plain activity
 * that plays the game. setUp resets SDK state against SdkServer, clears the stored SDK config and
 * the static exit-dialog flag, and rebuilds QTMIViewManager for the fresh activity. The helpers
 * register accounts, turn the next started intent into a running activity, fill in the login form
 * and search the content view for the float icon. Server request counts and recorded bodies show
 * what was sent, and await lets asynchronous answers land before each assertion.
 */
package com.ff.gamesdk;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.ff.gamesdk.activity.FFDemoActivity1;
import com.ff.gamesdk.activity.FFWebActivity;
import com.ff.gamesdk.config.Config;
import com.ff.gamesdk.dialog.FFOutDialog;
import com.ff.gamesdk.mi.QTMIViewManager;
import com.ff.gamesdk.util.ResourceUtil;
import com.ff.stub.SdkServer;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The SDK's screens: login, exit dialog, web page, float icon, restart. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
	SdkServer server;
	Application app;
	Activity game;

	@Before
	public void setUp() throws Exception {
		server = TestSupport.reset();
		app = RuntimeEnvironment.getApplication();
		FFOutDialog.hasShowDialog = false;
		// An empty config means no conf entries apply; the exit-dialog and web-page tests then set
		// their own JSON.
		FFSDK.setSdkConfig(app, "");
		QTMIViewManager.setMIDestroy();
		game = Robolectric.buildActivity(Activity.class).setup().get();
		QTMIViewManager.getInstance(game);
	}

	/**
	 * Registers a fresh account with password pw1 and returns its name; any code other than "0"
	 * fails the test.
	 */
	static String newAccount() throws Exception {
		String name = "p" + System.nanoTime();
		assertEquals("0", TestSupport.result(cb -> FFSDK.ff_register(RuntimeEnvironment.getApplication(), name, "pw1", cb)).get("code"));
		return name;
	}

	static void login(Activity a) throws Exception {
		String name = newAccount();
		assertEquals("0", TestSupport.result(cb -> FFSDK.ff_login(a, name, "pw1", "1", cb)).get("code"));
	}

	/**
	 * Checks only the head of the started-intent queue, then builds and sets up that activity from
	 * the same intent, so the screen runs with the extras the SDK put in.
	 */
	static <T extends Activity> T next(Activity from, Class<T> type) {
		Intent i = shadowOf(from).getNextStartedActivity();
		assertNotNull("nothing started", i);
		assertEquals(type.getName(), i.getComponent().getClassName());
		return Robolectric.buildActivity(type, i).setup().get();
	}

	static View find(Activity a, String id) {
		return a.findViewById(ResourceUtil.getId(a, id));
	}

	static void enter(FFActivity s, String account, String password) {
		((EditText) find(s, "ff_edit_account")).setText(account);
		((EditText) find(s, "ff_edit_password")).setText(password);
		find(s, "ff_btn_login").performClick();
	}

	/**
	 * Only direct children of the content view are searched, matched by content description; null
	 * means the icon is not attached, which the tests treat as hidden.
	 */
	static View floatIcon(Activity a) {
		ViewGroup content = (ViewGroup) a.findViewById(android.R.id.content);
		for (int i = 0; i < content.getChildCount(); i++) {
			if ("用户中心".equals(content.getChildAt(i).getContentDescription())) {
				return content.getChildAt(i);
			}
		}
		return null;
	}

	@Test
	public void loginScreenLogsInAndCloses() throws Exception {
		String name = newAccount();
		final Map got = new HashMap();
		FFSDK.ff_loginView(game, (code, msg, map) -> {
			got.put("code", code);
			got.putAll(map);
		});
		FFActivity s = next(game, FFActivity.class);
		// The count is taken before the two blank-field attempts, so the equality below proves
		// that neither of them sent a login request.
		int logins = server.count("/v1/ffsdk/login");
		enter(s, "", "pw1");
		TestSupport.await("toast", () -> "账号不能为空".equals(ShadowToast.getTextOfLatestToast()));
		enter(s, name, "");
		TestSupport.await("toast", () -> "密码不能为空".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(logins, server.count("/v1/ffsdk/login"));
		TextView msg = (TextView) find(s, "ff_txt_login_msg");
		// A wrong password keeps the screen open and shows the server's message in the inline text
		// view, without calling the game back.
		enter(s, name, "wrong");
		TestSupport.await("the server's message", () -> "账号或密码错误".equals(msg.getText().toString()));
		assertEquals(View.VISIBLE, msg.getVisibility());
		assertFalse(s.isFinishing());
		assertTrue(got.isEmpty());
		enter(s, name, "pw1");
		TestSupport.await("login", () -> got.containsKey("code"));
		assertEquals(0, got.get("code"));
		// The callback's userid must equal the stored account's game user id, and the test expects
		// it to begin with g.
		assertEquals(FFSDK.getAccount(app).getUser_game_id(), got.get("userid"));
		assertTrue(((String) got.get("userid")).startsWith("g"));
		assertTrue(FFSDK.isLogin);
		assertTrue(s.isFinishing());
	}

	@Test
	public void setGameAreaLoggedOutLogsInFirstAndLoginViewLoggedInAnswersAtOnce() throws Exception {
		String name = newAccount();
		// Setting an area while logged out opens the login screen first; once login succeeds, the
		// area bind is sent with the body area=s9.
		FFSDK.ff_setGameArea(game, "s9");
		enter(next(game, FFActivity.class), name, "pw1");
		TestSupport.await("area bound", () -> "area=s9".equals(server.lastBody("/v1/api/areabind")));
		final Map got = new HashMap();
		// Now logged in, loginView answers through the callback straight away and starts no
		// activity, as the null check confirms.
		FFSDK.ff_loginView(game, (code, msg, map) -> got.putAll(map));
		assertEquals(FFSDK.getAccount(app).getUser_game_id(), got.get("userid"));
		assertNull(shadowOf(game).getNextStartedActivity());
	}

	@Test
	public void exitDialogShowsPictureOpensLinkQuitsAndCloses() throws Exception {
		login(game);
		// Login has already happened, so showing the float icon is expected to work here; the exit
		// dialog later hides it.
		FFSDK.setMIShow(true);
		TestSupport.await("float icon", () -> floatIcon(game) != null);
		String link = server.url() + "/web/exit/a", pic = server.url() + "/web/exit/p.png";
		// conf6 is a JSON string nested inside the config JSON and its values carry a url: prefix.
		// The link is written with escaped slashes and the picture without, and the assertions
		// expect both to come back as plain URLs.
		String conf6 = "{\"title\":\"url:exit\",\"link\":\"url:" + link.replace("/", "\\/") + "\",\"pic\":\"url:" + pic + "\"}";
		FFSDK.setSdkConfig(app, new JSONObject().put("conf6", conf6).toString());
		AtomicBoolean quit = new AtomicBoolean();
		FFSDK.ff_outView(game, () -> quit.set(true));
		FFOutDialog d = (FFOutDialog) ShadowDialog.getLatestDialog();
		assertTrue(d.isShowing());
		View img = d.findViewById(ResourceUtil.getId(game, "ff_img_out"));
		// Only the prefix of the URI that ImageLoader is loading for the view is compared.
		assertTrue(ImageLoader.getInstance().getLoadingUriForView((android.widget.ImageView) img).startsWith(pic));
		// Tapping the picture is expected to start a browser view intent for the link and to hide
		// the float icon.
		img.performClick();
		final Intent[] view = new Intent[1];
		TestSupport.await("link opened", () -> (view[0] = shadowOf(game).getNextStartedActivity()) != null);
		assertEquals(Intent.ACTION_VIEW, view[0].getAction());
		assertEquals(link, view[0].getDataString());
		TestSupport.await("float icon hidden", () -> floatIcon(game) == null);
		// The quit button runs the game's callback and dismisses the dialog.
		d.findViewById(ResourceUtil.getId(game, "ff_btn_out")).performClick();
		assertTrue(quit.get());
		assertFalse(d.isShowing());

		// A null quit callback is accepted. Back and the top-bar close button each dismiss the
		// dialog, and afterwards the static shown flag is false again.
		FFSDK.ff_outView(game, null);
		d = (FFOutDialog) ShadowDialog.getLatestDialog();
		assertTrue(d.isShowing());
		d.onBackPressed();
		assertFalse(d.isShowing());
		FFSDK.ff_outView(game, null);
		d = (FFOutDialog) ShadowDialog.getLatestDialog();
		assertTrue(d.isShowing());
		d.findViewById(ResourceUtil.getId(game, "ff_topbar_img_right")).performClick();
		assertFalse(d.isShowing());
		assertFalse(FFOutDialog.hasShowDialog);
	}

	FFWebActivity web(String url) {
		FFSDK.ff_showWebDialog(game, url);
		return next(game, FFWebActivity.class);
	}

	@Test
	public void webPageAddsTokenInSdkDomainAndCloses() throws Exception {
		// Config.TOKEN is static, so setting it makes the appended token query predictable; the
		// test expects this host to get the token with no conf0 entry.
		Config.TOKEN = "tk1";
		FFWebActivity w = web("http://www.sdkvendor.example/page");
		assertEquals("http://www.sdkvendor.example/page?token=tk1", shadowOf(w.mWebView).getLastLoadedUrl());
		w.ff_closeWeb();
		assertTrue(w.isFinishing());
	}

	@Test
	public void webPageTokenOnlyForConf0Hosts() throws Exception {
		Config.TOKEN = "tk2";
		// conf0 lists extra hosts that get the token: m.partner.test matches partner.test and the
		// token joins the existing query with &, while other.test is left unchanged.
		FFSDK.setSdkConfig(app, new JSONObject().put("conf0", "[\"partner.test\"]").toString());
		assertEquals("http://m.partner.test/a?b=1&token=tk2", web("http://m.partner.test/a?b=1").url);
		assertEquals("http://other.test/a", web("http://other.test/a").url);
	}

	@Test
	public void floatIconShowsAfterLoginHidesAndOpensPlayerPage() throws Exception {
		// Before login, asking for the icon must not attach it; an always-true condition makes
		// await idle the looper just once.
		FFSDK.setMIShow(true);
		TestSupport.await("idle", () -> true);
		assertNull(floatIcon(game));
		login(game);
		FFSDK.setMIShow(true);
		TestSupport.await("float icon", () -> floatIcon(game) != null);
		// A click on the icon opens a player page on the server whose URL ends with /u/ and the
		// account's userid.
		floatIcon(game).performClick();
		TestSupport.await("idle", () -> true);
		String url = next(game, FFWebActivity.class).url;
		assertTrue(url, url.startsWith(server.url() + "/web/user/"));
		assertTrue(url, url.endsWith("/u/" + FFSDK.getAccount(app).getUserid()));
		FFSDK.setMIShow(false);
		TestSupport.await("float icon hidden", () -> floatIcon(game) == null);
	}

	@Test
	public void restartStartsLauncherAndClosesCaller() throws Exception {
		// The test expects the demo launcher FFDemoActivity1 to be started and the calling
		// activity to be finishing.
		FFSDK.ff_restartGame(game);
		Intent i = shadowOf(game).getNextStartedActivity();
		assertEquals(FFDemoActivity1.class.getName(), i.getComponent().getClassName());
		assertTrue(game.isFinishing());
	}
}
