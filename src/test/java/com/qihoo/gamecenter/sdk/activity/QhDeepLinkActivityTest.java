package com.qihoo.gamecenter.sdk.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The page a link opens: it brings up the game and ends. */
@RunWith(RobolectricTestRunner.class)
public class QhDeepLinkActivityTest {

	@Test
	public void aLinkBringsUpTheGamesLauncherActivityAndFinishes() {
		Application app = RuntimeEnvironment.getApplication();
		// the game's launcher activity, which every game's manifest declares
		ComponentName game = new ComponentName(app, Activity.class);
		// Without this activity and its MAIN/LAUNCHER filter, the package has no launcher activity
		// for the link page to bring up.
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(game);
		IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(game, launcher);

		// the system starts a link's page only when the manifest declares it
		shadowOf(app).checkActivities(true);
		app.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("game://" + app.getPackageName() + "/opengames?url=http://bbs.example/"))
				.setClassName(app, QhDeepLinkActivity.class.getName()).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
		// Takes the intent exactly as startActivity accepted it, so the page is built from what
		// the system would deliver.
		Intent link = shadowOf(app).getNextStartedActivity();
		QhDeepLinkActivity page = Robolectric.buildActivity(QhDeepLinkActivity.class, link).setup().get();
		// The page must start the game's launcher activity and finish itself in the same setup
		// pass.
		assertEquals(game, shadowOf(page).getNextStartedActivity().getComponent());
		assertTrue(page.isFinishing());
	}
}
