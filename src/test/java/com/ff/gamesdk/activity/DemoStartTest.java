/*
 * A single smoke test: after resetting SDK state, the launcher demo activity is built, and buttons
 * ff_btn1 to ff_btn5 plus the area field must each exist and be visible.
 */
package com.ff.gamesdk.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.ff.gamesdk.TestSupport;
import com.ff.gamesdk.util.ResourceUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The demo app starts: the launcher activity shows its five buttons and the area field. */
@RunWith(RobolectricTestRunner.class)
public class DemoStartTest {
	@Test
	public void launcherShowsButtonsAndAreaField() throws Exception {
		TestSupport.reset();
		FFDemoActivity1 a = Robolectric.buildActivity(FFDemoActivity1.class).setup().get();
		// Ids are resolved from names at run time, so a missing view gives null and the assertion
		// message names the button.
		for (int i = 1; i <= 5; i++) {
			Button b = (Button) a.findViewById(ResourceUtil.getId(a, "ff_btn" + i));
			assertNotNull("ff_btn" + i, b);
			assertEquals(View.VISIBLE, b.getVisibility());
		}
		EditText area = (EditText) a.findViewById(ResourceUtil.getId(a, "ff_edit_area"));
		assertNotNull(area);
		assertEquals(View.VISIBLE, area.getVisibility());
	}
}
