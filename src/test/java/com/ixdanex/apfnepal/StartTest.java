/*
 * Starts whatever activity the manifest's launcher intent names, found through reflection, and
 * checks that it is the home screen with twelve visible, labelled tiles. It then clicks the events
 * tile and checks the screen it leads to, so a launcher or tile wiring that breaks fails here.
 */
package com.ixdanex.apfnepal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/** The start: the manifest's launcher activity shows its twelve tiles, and a tile opens its screen. */
public class StartTest extends AppTest {

	@Test
	public void launcherShowsTwelveTilesAndOpensAScreen() throws Exception {
		// The class comes from the package manager's launch intent rather than being named here,
		// so a changed launcher entry in the manifest is tested as well.
		Intent launch = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
		@SuppressWarnings("unchecked")
		Class<? extends Activity> cls = (Class<? extends Activity>) Class
				.forName(launch.getComponent().getClassName());
		Activity home = start(cls, launch);
		assertTrue(home instanceof MainActivity);

		List<String> tiles = new ArrayList<String>();
		int[] ids = { R.id.btn_home_call, R.id.btn_home_sms, R.id.btn_home_notice,
				R.id.btn_home_news, R.id.btn_home_events, R.id.btn_home_library,
				R.id.btn_home_results, R.id.btn_home_tender, R.id.btn_home_vacancy,
				R.id.btn_home_radio, R.id.btn_home_photo, R.id.btn_home_video };
		for (int id : ids) {
			View tile = home.findViewById(id);
			assertTrue(tile.isShown());
			// Each tile must be a ViewGroup whose first child is a TextView label; any other
			// layout fails this cast.
			tiles.add(((TextView) ((ViewGroup) tile).getChildAt(0)).getText().toString());
		}
		// The labels are printed so that the run's output lists the tiles.
		System.out.println("Home screen tiles: " + tiles);
		assertEquals(12, tiles.size());

		home.findViewById(R.id.btn_home_events).performClick();
		// The activity reached from the events click must be ApfEventsActivity with the title
		// "Latest Events".
		Activity events = follow(home);
		assertTrue(events instanceof ApfEventsActivity);
		assertEquals("Latest Events", events.getTitle().toString());
	}
}
