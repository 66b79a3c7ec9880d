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

import java.util.function.BooleanSupplier;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.ApiServer;

/** Runs the app under Robolectric against the API stand-in in stubs/server, reached by proxy. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	static {
		if (System.getProperty("http.proxyPort") == null) {
			try {
				int port = ApiServer.start(0).getAddress().getPort();
				System.setProperty("http.proxyHost", "127.0.0.1");
				System.setProperty("http.proxyPort", String.valueOf(port));
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		}
	}

	static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	static void online(boolean on) {
		ConnectivityManager cm = (ConnectivityManager) app()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (!on) {
			shadowOf(cm).setActiveNetworkInfo(null);
		}
	}

	/** Idles the main looper until the condition holds, as background work finishes. */
	static void waitFor(BooleanSupplier condition) {
		long deadline = System.currentTimeMillis() + 15000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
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
		shadowOf(Looper.getMainLooper()).idle();
		return lv;
	}

	static String text(View v, int id) {
		return ((android.widget.TextView) v.findViewById(id)).getText().toString();
	}
}
