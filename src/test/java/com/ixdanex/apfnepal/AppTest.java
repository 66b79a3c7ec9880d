package com.ixdanex.apfnepal;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.ixdanex.apfnepal.databasehandler.Utilities;

import java.io.File;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.ApiServer;

/** Runs the app under Robolectric against the API stand-in in stubs/server, reached by proxy. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	static final String PORT = "apistub.port";

	static {
		if (System.getProperty(PORT) == null) {
			try {
				System.setProperty(PORT, String.valueOf(ApiServer.start(0).getAddress().getPort()));
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		}
	}

	@Before
	public void reachServer() {
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", System.getProperty(PORT));
	}

	@After
	public void clearDownloads() {
		File[] files = new File(Utilities.SD_PATH).listFiles();
		for (int i = 0; files != null && i < files.length; i++) {
			files[i].delete();
		}
	}

	static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** No active network; the proxy points at a closed port, so requests fail too. */
	static void offline() {
		ConnectivityManager cm = (ConnectivityManager) app()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
		System.setProperty("http.proxyPort", "9");
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Idles the main looper until the condition holds, as background work finishes. */
	static void waitFor(BooleanSupplier condition) {
		long deadline = System.currentTimeMillis() + 15000;
		while (true) {
			idle();
			if (condition.getAsBoolean()) {
				return;
			}
			assertTrue("timed out", System.currentTimeMillis() < deadline);
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	static <T extends Activity> T start(Class<T> cls, Intent intent) {
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	static <T extends Activity> T start(Class<T> cls) {
		return start(cls, new Intent(app(), cls));
	}

	/** Opens a screen the way the app does: the home screen's tile. */
	static Activity open(int tile) throws ClassNotFoundException {
		MainActivity home = start(MainActivity.class);
		home.findViewById(tile).performClick();
		return follow(home);
	}

	/** Starts the screen that the activity asked for last. */
	static Activity follow(Activity from) throws ClassNotFoundException {
		Intent next = shadowOf(from).getNextStartedActivity();
		@SuppressWarnings("unchecked")
		Class<? extends Activity> cls = (Class<? extends Activity>) Class
				.forName(next.getComponent().getClassName());
		return start(cls, next);
	}

	/** The list's rows, laid out, once it holds at least count of them. */
	static ListView rows(Activity a, int id, int count) {
		ListView lv = (ListView) a.findViewById(id);
		waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() >= count);
		return lv;
	}

	/** The row at position, as the screen's adapter draws it. */
	static View row(ListView lv, int position) {
		return lv.getAdapter().getView(position, null, lv);
	}

	/** A tap on the list's row at position. */
	static void tapRow(ListView lv, int position) {
		lv.performItemClick(row(lv, position), position, position);
	}

	static String text(View v, int id) {
		return ((android.widget.TextView) v.findViewById(id)).getText().toString();
	}
}
