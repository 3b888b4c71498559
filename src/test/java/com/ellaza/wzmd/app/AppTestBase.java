package com.ellaza.wzmd.app;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.ellaza.wzmd.app.activity.MainActivity;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import backend.Backend;

/** Runs the app under Robolectric against the backend stand-in, started once per JVM and reset per test. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	/**
	 * Runs before the first test of each test class. Per-test state is handled by resetBackend
	 * below.
	 */
	@BeforeClass
	public static void startBackend() throws Exception {
		Backend.start();
	}

	/**
	 * Runs before every test so tables changed by one test start over. EntTest relies on this when
	 * it expects an empty favourites table.
	 */
	@Before
	public void resetBackend() throws Exception {
		Backend.reset();
	}

	/** Runs the main looper until the condition holds (HTTP replies arrive from loopj's threads). */
	protected static void waitFor(String what, Callable<Boolean> condition) throws Exception {
		// Gives up after 15 s, polling every 20 ms until then.
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			// Idle first: replies posted to the main thread only run here, so checking before
			// idling could miss them.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				// fail throws, so this ends the loop.
				fail("timed out waiting for " + what);
			}
			Thread.sleep(20);
		}
	}

	/** Starts the activity that `from` started last, as the system would. */
	@SuppressWarnings("unchecked")
	protected static <T extends Activity> T next(Activity from, Class<T> expected) {
		return startedBy(from, expected).setup().get();
	}

	/** The activity that `from` started last, not yet created. */
	private static <T extends Activity> ActivityController<T> startedBy(Activity from, Class<T> expected) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		// Checking the class name, not just null, makes a wrong navigation fail with the started
		// intent shown. getNextStartedActivity consumes the intent, so each call sees the next
		// one.
		if (intent == null || !expected.getName().equals(intent.getComponent().getClassName())) {
			fail("expected " + expected.getSimpleName() + " to be started, got " + intent);
		}
		return Robolectric.buildActivity(expected, intent);
	}

	/** MainActivity with the User tab (tab 3) shown. */
	protected static ActivityController<MainActivity> userTab() {
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		// Idle so the work the tab switch posted runs before callers look at the views.
		c.get().findViewById(R.id.Btn_tab_user).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return c;
	}

	/** Logged in as uid, taps that row of the User tab; the screen it started, not yet created. */
	protected static <T extends Activity> ActivityController<T> userRow(String uid, int row, Class<T> expected) {
		MainActivity main = userTab().get();
		login(main, uid);
		main.findViewById(row).performClick();
		return startedBy(main, expected);
	}

	/** Logged in as uid (or not: null), taps category pos (seed: 129 130 131 133 134 158) of the home grid; the list it started, not yet created. */
	protected static <T extends Activity> ActivityController<T> homeCate(String uid, int pos, Class<T> expected) throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		login(main, uid);
		final ListView home = (ListView) main.findViewById(R.id.xlistview);
		// Row 2 of the home list is the category grid, which is only filled once the categories
		// arrive.
		waitFor("home categories", () -> texts(home).contains("校园公告"));
		((GridView) home.getAdapter().getView(2, null, home)).performItemClick(null, pos, pos);
		return startedBy(main, expected);
	}

	/** Logs in as a user of the seed, as UserLoginActivity leaves it. */
	protected static void login(Activity any, String uid) {
		// Sets both the static field and the "UID" preference, since a screen may read either.
		MyApp.uid = uid;
		com.ellaza.wzmd.app.util.SharedPreferencesUtil.write(any, "UID", uid);
	}

	/** The message of the app's latest dialog (dialog.AlertDialog / ConfirmDialog). */
	protected static String alert() {
		return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.TextView_item_content)).getText().toString();
	}

	/** Row pos of a list as its adapter makes it (XListView: the header is row 0). */
	protected static View row(AdapterView<?> list, int pos) {
		return list.getAdapter().getView(pos, null, list);
	}

	protected static void clickRow(AdapterView<?> list, int pos) {
		// Passes the adapter's item id so handlers that use the id see what a real tap gives.
		list.performItemClick(row(list, pos), pos, list.getAdapter().getItemId(pos));
	}

	protected static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/** Opens a picker screen from the edit screen's row, taps the choice and hands the picker's result back. */
	protected static void pick(Activity edit, int row, Class<? extends Activity> picker, final String choice)
			throws Exception {
		edit.findViewById(row).performClick();
		Activity p = next(edit, picker);
		final ListView l = (ListView) p.findViewById(R.id.listview);
		waitFor(choice, () -> texts(l).contains(choice));
		int i = texts(l).indexOf(choice);
		l.performItemClick(l.getAdapter().getView(i, null, l), i, i);
		// The result is matched to the request by the intent the edit screen started, which is the
		// picker's own intent.
		shadowOf(edit).receiveResult(p.getIntent(), Activity.RESULT_OK, shadowOf(p).getResultIntent());
	}

	protected static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** The texts of the visible TextViews under the view, in order; lists give all their rows, scrolled into view or not. */
	protected static List<String> texts(View v) {
		List<String> out = new ArrayList<String>();
		collect(v, out);
		return out;
	}

	private static void collect(View v, List<String> out) {
		// Views that are not visible are skipped with everything under them, so text in a hidden
		// footer is not collected.
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView) {
			out.add(((TextView) v).getText().toString());
		}
		// Adapter views are walked through their adapters rather than their children, so rows
		// never laid out are included too. Each row is built fresh from a null convertView.
		if (v instanceof android.widget.AdapterView && ((android.widget.AdapterView<?>) v).getAdapter() != null) {
			android.widget.AdapterView<?> list = (android.widget.AdapterView<?>) v;
			for (int i = 0; i < list.getAdapter().getCount(); i++) {
				collect(list.getAdapter().getView(i, null, list), out);
			}
		} else if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				collect(g.getChildAt(i), out);
			}
		}
	}
}
