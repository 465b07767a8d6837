/*
 * Starts the app from its launcher entry under Robolectric and checks the screen it reaches.
 * startApp resolves the single launcher activity, answers the desktop-shortcut question it asks
 * with a button or by cancelling, waits for that activity to finish and builds the MainActivity it
 * started. The three tests show that only the positive answer sends an install-shortcut broadcast,
 * and that in every case the news tab lists ten articles between its header and footer. Each test
 * first makes sure the local HTTP server answers.
 */
package com.jalsatix.app.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.widget.ListView;
import android.widget.TableRow;
import android.widget.TextView;

import com.jalsatix.app.android.activitys.MainActivity;
import com.jalsatix.app.android.activitys.NewsActivity;
import com.jalsatix.app.android.activitys.R;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** Starts the app as the launcher does and prints what the main screen shows (README: 'start the app'). */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

	/**
	 * Action of the broadcast that asks the launcher to add an icon; counting these tells whether
	 * the answer created a shortcut.
	 */
	private static final String INSTALL_SHORTCUT = "com.android.launcher.action.INSTALL_SHORTCUT";

	@Before
	public void setUp() throws Exception {
		AppTestSupport.startStandIn();
	}

	/** Launcher intent → splash → answers the shortcut dialog with button (0: back) → MainActivity with the news. */
	static MainActivity startApp(int button) throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
		List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(launch, 0);
		// Exactly one launcher activity is expected, and its class is set on the intent so the
		// built activity gets the same intent a launcher would send.
		assertEquals(1, found.size());
		launch.setClassName(found.get(0).activityInfo.packageName, found.get(0).activityInfo.name);
		Class<? extends Activity> launcher = Class.forName(found.get(0).activityInfo.name).asSubclass(Activity.class);
		final Activity index = Robolectric.buildActivity(launcher, launch).setup().get();

		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("是否在桌面创建快捷方式？", shadowOf(dialog).getMessage().toString());
		// 0 matches no dialog button constant and is used here for pressing Back, which cancels
		// the dialog instead of clicking a button.
		if (button == 0) {
			dialog.cancel();
		} else {
			dialog.getButton(button).performClick();
		}
		// The splash finishes only after the answer has been handled, so the main looper is idled
		// until it is finishing before its next started intent is read.
		assertTrue(AppTestSupport.waitFor(() -> index.isFinishing()));
		Intent main = shadowOf(index).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		return Robolectric.buildActivity(MainActivity.class, main).setup().get();
	}

	private static long shortcutBroadcasts() {
		// Counts, among all broadcasts the application has sent in this test, only those with the
		// shortcut action.
		return shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
				.filter(i -> INSTALL_SHORTCUT.equals(i.getAction())).count();
	}

	@Test
	public void launcherStartsTheAppWithTheNews() throws Exception {
		MainActivity main = startApp(DialogInterface.BUTTON_POSITIVE);
		assertEquals(1, shortcutBroadcasts());

		NewsActivity news = AppTestSupport.child(main, "News");
		ListView list = (ListView) news.findViewById(R.id.newsMainListView);
		TableRow dots = (TableRow) news.findViewById(R.id.focus_cirlce_collection);
		// header + 10 articles of page 1 + footer; one dot per headline
		assertEquals(12, list.getAdapter().getCount());
		assertEquals(4, dots.getChildCount());
		// Header and footer are subtracted, so a count of 12 prints as 10 articles.
		System.out.println("MainActivity, tab 资讯 — " + dots.getChildCount() + " headlines, " + (list.getAdapter().getCount() - 2) + " articles:");
		for (int i = 1; i < list.getAdapter().getCount() - 1; i++) {
			TextView title = (TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.newsMainListItemTitle);
			System.out.println(title.getText());
		}
	}

	@Test
	public void cancelCreatesNoShortcutAndStillStarts() throws Exception {
		MainActivity main = startApp(DialogInterface.BUTTON_NEGATIVE);
		assertEquals(0, shortcutBroadcasts());
		assertEquals(12, ((ListView) AppTestSupport.child(main, "News").findViewById(R.id.newsMainListView)).getAdapter().getCount());
	}

	@Test
	public void backOnTheShortcutDialogStillStarts() throws Exception {
		MainActivity main = startApp(0);
		assertEquals(0, shortcutBroadcasts());
		assertEquals(12, ((ListView) AppTestSupport.child(main, "News").findViewById(R.id.newsMainListView)).getAdapter().getCount());
	}
}
