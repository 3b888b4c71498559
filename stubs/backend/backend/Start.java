package backend;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/**
 * The host's part of the start: Robolectric is the phone. Starts the backend stand-in, launches the
 * manifest's launcher activity, follows it to the activity it opens, lets the replies of the backend
 * arrive, and prints what the screen shows. Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void start() throws Exception {
		Backend.start();
		Context ctx = RuntimeEnvironment.getApplication();
		Intent launch = ctx.getPackageManager().getLaunchIntentForPackage(ctx.getPackageName());
		Activity screen = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName())
				.asSubclass(Activity.class), launch).setup().get();
		print(screen);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		Intent next = shadowOf(screen).getNextStartedActivity();
		if (next != null) {
			screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
					.asSubclass(Activity.class), next).setup().get();
		}
		for (int i = 0; i < 100; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(30);
		}
		print(screen);
	}

	private static void print(Activity a) {
		System.out.println("==== " + a.getClass().getSimpleName() + " ====");
		dump(a.getWindow().getDecorView(), "");
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			System.out.println("---- dialog ----");
			dump(dialog.getWindow().getDecorView(), "");
		}
	}

	private static void dump(View v, String indent) {
		if (v.getVisibility() != View.VISIBLE || (v.isLaidOut() && v.getHeight() == 0)) {
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			System.out.println(indent + ((TextView) v).getText());
		} else if (v instanceof AdapterView) {
			System.out.println(indent + "[" + v.getClass().getSimpleName() + ": "
					+ ((AdapterView<?>) v).getCount() + " items]");
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				dump(g.getChildAt(i), v instanceof AdapterView ? indent + "  " : indent);
			}
		}
	}
}
