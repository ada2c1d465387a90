/*
 * Robolectric tests that start the two demo activities and check that their buttons and start-up
 * steps reach the SDK the way a game would call it. setUp resets SDK state against the local
 * SdkServer. Each test then builds a demo activity and inspects the intents it started, the toasts
 * and the dialogs. Asynchronous SDK work is waited on with TestSupport.await, which idles the main
 * looper, so assertions run only after callbacks have been delivered.
 */
package com.ff.gamesdk;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.ff.gamesdk.activity.FFDemoActivity0;
import com.ff.gamesdk.activity.FFDemoActivity1;
import com.ff.gamesdk.activity.FFWebActivity;
import com.ff.gamesdk.dialog.FFOutDialog;
import com.ff.gamesdk.mi.QTMIViewManager;
import com.ff.gamesdk.util.ResourceUtil;
import com.ff.stub.SdkServer;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The two demo activities drive the SDK as a game would. */
@RunWith(RobolectricTestRunner.class)
public class DemoActivitiesTest {
	SdkServer server;

	@Before
	public void setUp() throws Exception {
		server = TestSupport.reset();
		// This flag is static and lives as long as the JVM, so it is cleared to start each test
		// from a known state, together with tearing down QTMIViewManager.
		FFOutDialog.hasShowDialog = false;
		QTMIViewManager.setMIDestroy();
	}

	/**
	 * Drains the activity's queue of started intents until one targets the given class, skipping
	 * any others; fails the test if the queue runs out first. Skipped intents are consumed, so a
	 * later call cannot find them.
	 */
	static Intent started(Activity a, Class<?> type) {
		for (Intent i; (i = shadowOf(a).getNextStartedActivity()) != null;) {
			if (i.getComponent() != null && type.getName().equals(i.getComponent().getClassName())) {
				return i;
			}
		}
		fail(type.getSimpleName() + " not started");
		return null;
	}

	/**
	 * Buttons are named ff_btn1 to ff_btn5, and the id is resolved from that name at run time
	 * through ResourceUtil.
	 */
	static View btn(Activity a, int n) {
		return a.findViewById(ResourceUtil.getId(a, "ff_btn" + n));
	}

	@Test
	public void demo1ButtonsDriveTheSdk() throws Exception {
		FFDemoActivity1 a = Robolectric.buildActivity(FFDemoActivity1.class).setup().get();
		// Init is asynchronous: await idles the looper until the success toast appears, after
		// which the test expects a web page at /web/game/g/10163/c/ff1001 on the server to have
		// been started.
		TestSupport.await("init toast", () -> ShadowToast.showedToast("初始化成功"));
		assertEquals(server.url() + "/web/game/g/10163/c/ff1001", started(a, FFWebActivity.class).getStringExtra("url"));

		btn(a, 2).performClick();
		started(a, FFActivity.class);
		btn(a, 3).performClick();
		String url = started(a, FFWebActivity.class).getStringExtra("url");
		assertTrue(url, url.startsWith(server.url() + "/web/customer/g/10163/c/ff1001?role="));
		btn(a, 4).performClick();
		assertTrue(ShadowDialog.getLatestDialog() instanceof FFOutDialog);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());

		// nanoTime makes a name that should not clash with accounts other tests created on the
		// same long-lived server.
		String name = "d" + System.nanoTime();
		TestSupport.result(cb -> FFSDK.ff_register(a, name, "pw1", cb));
		TestSupport.result(cb -> FFSDK.ff_login(a, name, "pw1", "1", cb));
		assertTrue(FFSDK.isLogin);
		// Logging out changes state and hides button 5 at once, while the logout request reaches
		// the server later, hence the await on its recorded body.
		btn(a, 5).performClick();
		assertFalse(FFSDK.isLogin);
		assertEquals(View.GONE, btn(a, 5).getVisibility());
		TestSupport.await("logout sent", () -> server.lastBody("/v1/ffsdk/logout") != null);
		// The switch is made from an unrelated activity, yet the test expects buttons 5 and 2 in
		// the demo activity to become visible again.
		FFSDK.ff_switchAccount(Robolectric.buildActivity(Activity.class).setup().get());
		assertEquals(View.VISIBLE, btn(a, 5).getVisibility());
		assertEquals(View.VISIBLE, btn(a, 2).getVisibility());
	}

	@Test
	public void demo0RegistersInitsAndShowsExitDialogAfterDelay() throws Exception {
		// Nothing is toasted right after setup; only after the main looper is advanced by one
		// second do the register and init toasts appear, followed by the exit dialog.
		Robolectric.buildActivity(FFDemoActivity0.class).setup();
		assertFalse(ShadowToast.showedToast("注册ok"));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		TestSupport.await("exit dialog", () -> ShadowDialog.getLatestDialog() instanceof FFOutDialog);
		assertTrue(ShadowToast.showedToast("注册ok"));
		assertTrue(ShadowToast.showedToast("初始化ok"));
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
	}
}
