/*
 * Robolectric tests for FFUpgradeDialog, run against a JDK HttpServer on a free local port that
 * serves a fixed 5000-byte APK. setUp builds the dialog over a plain activity with a page URL and
 * version text, shows it, and keeps the WebView's shadow so that tests can read loaded URLs, the
 * registered page interface and the web clients. The download handler holds back its answer until
 * plateSeen is counted down, so the in-progress view state can be checked before the download
 * completes. tearDown dismisses the dialog and stops the server.
 */
package com.ff.gamesdk.dialog;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebView;
import android.widget.TextView;

import com.ff.gamesdk.FFSDK;
import com.ff.gamesdk.TestSupport;
import com.ff.gamesdk.activity.FFWebActivity;
import com.ff.gamesdk.config.Config;
import com.ff.gamesdk.util.MD5Util;
import com.ff.gamesdk.util.ResourceUtil;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

/** The upgrade dialog a game shows: its page, its bridge, the APK download, its web clients. */
@RunWith(RobolectricTestRunner.class)
public class UpgradeDialogTest {
	/**
	 * A fixed seed gives the same bytes on every run, so the saved file can be compared byte for
	 * byte.
	 */
	static final byte[] APK = new byte[5000];
	static {
		new java.util.Random(7).nextBytes(APK);
	}
	/**
	 * A count of one: a single countDown releases the waiting download handler.
	 */
	final CountDownLatch plateSeen = new CountDownLatch(1);
	HttpServer http;
	String base;
	Activity act;
	FFUpgradeDialog dialog;
	ShadowWebView web;

	@Before
	public void setUp() throws Exception {
		TestSupport.reset();
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		http.createContext("/game.apk", ex -> {
			try {
				// Waits at most 15 s so a failing test cannot block the server thread for ever; an
				// interrupt just goes on to send.
				plateSeen.await(15, TimeUnit.SECONDS);
			} catch (InterruptedException e) {
			}
			ex.sendResponseHeaders(200, APK.length);
			ex.getResponseBody().write(APK);
			ex.close();
		});
		http.start();
		base = "http://127.0.0.1:" + http.getAddress().getPort();
		act = Robolectric.buildActivity(Activity.class).setup().get();
		dialog = new FFUpgradeDialog(act, ResourceUtil.getStyleId(act, "FFDialogStyle"), base + "/up.html", "2.0");
		dialog.show();
		web = shadowOf(dialog.mWebView);
	}

	@After
	public void tearDown() {
		dialog.dismiss();
		http.stop(0);
	}

	private View view(String id) {
		return dialog.findViewById(ResourceUtil.getId(act, id));
	}

	private Intent awaitStarted() throws Exception {
		Intent[] it = new Intent[1];
		TestSupport.await("a started activity", () -> (it[0] = shadowOf(act).getNextStartedActivity()) != null);
		return it[0];
	}

	@Test
	public void showsPageThenDownloadsAndAsksToInstall() throws Exception {
		assertTrue(dialog.isShowing());
		assertEquals(base + "/up.html", web.getLastLoadedUrl());
		assertEquals("2.0", ((TextView) view("ff_upgrade_ver")).getText().toString());
		// The dialog object itself is registered as the ffsdk interface, so calling it here is
		// what the page would do.
		FFUpgradeDialog bridge = (FFUpgradeDialog) web.getJavascriptInterface("ffsdk");
		String url = base + "/game.apk";
		// The download is saved as Config.FILE_DOWN/<md5 of url>.apk; deleting it first ensures
		// the bytes read later come from this download.
		File file = new File(Config.FILE_DOWN, MD5Util.md5(url) + ".apk");
		file.delete();
		bridge.startDownload(url);
		// While downloading, the plate is shown and the WebView is made invisible.
		TestSupport.await("the plate", () -> view("ff_upgrade_plate").getVisibility() == View.VISIBLE);
		assertEquals(View.INVISIBLE, dialog.mWebView.getVisibility());
		plateSeen.countDown();
		// On completion the test expects an install intent with the APK MIME type for the saved
		// file, 100% progress text, the plate gone and the WebView visible again.
		Intent install = awaitStarted();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals(file.getAbsolutePath(), install.getData().getPath());
		assertArrayEquals(APK, Files.readAllBytes(file.toPath()));
		assertEquals("100%", ((TextView) view("ff_upgrade_pre")).getText().toString());
		assertEquals(View.GONE, view("ff_upgrade_plate").getVisibility());
		assertEquals(View.VISIBLE, dialog.mWebView.getVisibility());
	}

	@Test
	public void failedDownloadToastsAndOpensBrowser() throws Exception {
		// No context is registered for /missing.apk, so the JDK server answers 404. The test
		// expects the URL to be opened in a browser, a network-error toast and the plate hidden.
		String url = base + "/missing.apk";
		new File(Config.FILE_DOWN, MD5Util.md5(url) + ".apk").delete();
		dialog.startDownload(url);
		Intent browser = awaitStarted();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals(url, browser.getDataString());
		TestSupport.await("the toast", () -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals(act.getString(ResourceUtil.getStringId(act, "ff_string_networkerrorinfo")),
				ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, view("ff_upgrade_plate").getVisibility());
	}

	@Test
	public void bridgeCalls() throws Exception {
		// ff_clipboard returns true and places the text as the first clip item.
		assertTrue(dialog.ff_clipboard("code-123"));
		ClipboardManager cm = (ClipboardManager) act.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("code-123", cm.getPrimaryClip().getItemAt(0).getText().toString());
		assertTrue(dialog.getPhoneInfo().contains(act.getPackageName()));
		dialog.setIsAutoLogin(false);
		assertFalse(dialog.getIsAutoLogin());
		dialog.setIsAutoLogin(true);
		assertTrue(dialog.getIsAutoLogin());

		dialog.openBrowser("http://example.com/a");
		assertEquals("http://example.com/a", shadowOf(act).getNextStartedActivity().getDataString());
		dialog.openFFWeb("http://example.com/b");
		Intent web2 = shadowOf(act).getNextStartedActivity();
		assertEquals(FFWebActivity.class.getName(), web2.getComponent().getClassName());
		assertEquals("http://example.com/b", web2.getStringExtra("url"));

		// -1 marks "not called"; ff_switchAccount is expected to invoke the registered callback
		// with code 0 before returning.
		AtomicInteger switched = new AtomicInteger(-1);
		FFSDK.ff_setSwitchAccountCallback((code, msg, data) -> switched.set(code));
		dialog.ff_switchAccount();
		assertEquals(0, switched.get());

		// Refresh and back run through the main looper, so await idles it until the shadow has
		// counted them.
		dialog.ff_refresh();
		TestSupport.await("reload", () -> web.getReloadInvocations() == 1);
		web.setCanGoBack(true);
		dialog.ff_goBack();
		TestSupport.await("go back", () -> web.getGoBackInvocations() == 1);
		assertTrue(dialog.isShowing());
		// With no history, back closes the dialog; a new dialog can then still be shown, and
		// tearDown dismisses that one.
		web.setCanGoBack(false);
		dialog.ff_goBack();
		TestSupport.await("closed", () -> !dialog.isShowing());
		dialog = new FFUpgradeDialog(act, ResourceUtil.getStyleId(act, "FFDialogStyle"), base + "/up2.html", "2.1");
		dialog.show();
		assertTrue(dialog.isShowing());
	}

	@Test
	public void webClients() throws Exception {
		WebView wv = dialog.mWebView;
		// The same result object serves both alert and confirm; the test expects it to read true
		// once the confirm's positive button is pressed.
		JsResult res = new JsResult(r -> {});
		// A page alert is shown as a toast, not as a dialog.
		web.getWebChromeClient().onJsAlert(wv, "", "hello", res);
		TestSupport.await("the alert toast", () -> "hello".equals(ShadowToast.getTextOfLatestToast()));
		web.getWebChromeClient().onJsConfirm(wv, "", "sure?", res);
		AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals("sure?", shadowOf(confirm).getMessage().toString());
		confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		TestSupport.await("the confirm answer", () -> res.getResult());

		// Even with an upper-case .APK ending, the page start is expected to hand the URL to a
		// view intent.
		web.getWebViewClient().onPageStarted(wv, "http://example.com/x.APK", null);
		assertEquals("http://example.com/x.APK", shadowOf(act).getNextStartedActivity().getDataString());
		// An sms: link becomes ACTION_SENDTO for the number alone, with the decoded body moved
		// into sms_body: hi%20there becomes hi there.
		web.getWebViewClient().shouldOverrideUrlLoading(wv, "sms:10086?body=hi%20there");
		Intent sms = shadowOf(act).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertEquals("sms:10086", sms.getDataString());
		assertEquals("hi there", sms.getStringExtra("sms_body"));

		// An error on the dialog's page is expected to load local HTML that holds a timeout
		// message.
		web.getWebViewClient().onReceivedError(wv, -2, "down", base + "/up.html");
		assertTrue(web.getLastLoadData().data.contains("网络连接超时"));
	}
}
