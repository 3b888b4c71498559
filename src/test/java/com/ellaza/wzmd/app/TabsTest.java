package com.ellaza.wzmd.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.KeyEvent;

import com.ellaza.wzmd.app.activity.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** J2: the bottom bar switches between the four tabs; back warns first, and only a second back within 2 s exits. */
public class TabsTest extends AppTestBase {

	private static final int[] TABS = { R.id.Btn_tab_question, R.id.Btn_tab_message, R.id.Btn_tab_found, R.id.Btn_tab_user };
	private static final int[] TITLES = { R.string.app_name, R.string.bottom_hot, R.string.employ_title, R.string.user };

	@Test
	public void tabsSwitchAndBackWarnsBeforeExit() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		for (int i : new int[] { 1, 2, 3, 0 }) {
			main.findViewById(TABS[i]).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			// the shown tab's nav title leads what the container shows; the hidden tabs' views are gone
			assertEquals(main.getString(TITLES[i]), texts(main.findViewById(R.id.contanierMain)).get(0));
			assertTrue(main.findViewById(TABS[i]).isSelected());
		}

		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertEquals(main.getString(R.string.app_exit), toast());
		Thread.sleep(2100); // the rule reads the wall clock
		main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertFalse("a back more than 2 s later only warns again", main.isFinishing());
	}

	@Test
	public void tabsSwitchAfterRecreate() throws Exception {
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		c.get().findViewById(TABS[2]).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		MainActivity main = c.recreate().get(); // e.g. the phone turned
		assertTrue(main.findViewById(TABS[2]).isSelected());
		main.findViewById(TABS[1]).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(main.getString(TITLES[1]), texts(main.findViewById(R.id.contanierMain)).get(0));
		assertFalse(main.findViewById(TABS[2]).isSelected());
	}
}
