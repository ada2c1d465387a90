package org.cocos2dx.lua;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** Lua's "SendUserInfo" call, made from the GL thread, logs the parsed JSON on the UI thread. */
@RunWith(RobolectricTestRunner.class)
public class SendUserInfoTest {
	private String[] callFromLua(String arg) throws Exception {
		new AppInterface(Robolectric.buildActivity(Activity.class).setup().get());
		ShadowLog.clear();
		String[] got = new String[1];
		Thread gl = new Thread(() -> got[0] = AppInterface.callJava("SendUserInfo", arg, ""));
		gl.start();
		gl.join();
		return got;
	}

	private String logged(String tag) {
		for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
			if (item.tag.equals(tag)) {
				return item.msg;
			}
		}
		return null;
	}

	@Test
	public void sendUserInfoLogsParsedJsonOnUiThread() throws Exception {
		assertEquals("", callFromLua("{\"userid\":\"42\",\"area\":\"s1\"}")[0]);
		assertNull(logged("java==="));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("SendUserInfo", logged("java==="));
		assertEquals("{\"userid\":\"42\",\"area\":\"s1\"}", logged("json_obj_SendUserInfo=="));
	}

	@Test
	public void malformedJsonOnlyPrintsTrace() throws Exception {
		assertEquals("", callFromLua("{userid:")[0]);
		PrintStream err = System.err;
		ByteArrayOutputStream trace = new ByteArrayOutputStream();
		System.setErr(new PrintStream(trace, true));
		try {
			shadowOf(Looper.getMainLooper()).idle();
		} finally {
			System.setErr(err);
		}
		assertTrue(trace.toString().contains("JSONException"));
		assertEquals("SendUserInfo", logged("java==="));
		assertNull(logged("json_obj_SendUserInfo=="));
	}
}
