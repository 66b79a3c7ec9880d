/*
 * Drives the home screen through its call and SMS tiles, options menu, back key and offline start,
 * and checks what each action records: the SMS the shadow SmsManager captured, the intent the
 * activity asked to start, the latest dialog or toast, or the rows left in the news cache. Each
 * test starts MainActivity afresh through the shared base class. The sms helper opens a new dialog
 * on every call, so one home screen can send several messages in a row. Tests that need no network
 * call offline() before the action they check.
 */
package com.ixdanex.apfnepal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.telephony.SmsManager;
import android.view.View;
import android.widget.EditText;

import com.ixdanex.apfnepal.databasehandler.DatabaseHandler;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

/** The home screen's actions: call, SMS, the options menu and back. */
public class HomeTest extends AppTest {

	/** Opens the SMS dialog, picks option, types text and presses "Send SMS". */
	static AlertDialog sms(MainActivity home, int option, String text) {
		home.findViewById(R.id.btn_home_sms).performClick();
		// getLatestDialog returns the dialog shown most recently, so it must be read right after
		// the click that opens it.
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		dialog.findViewById(option).performClick();
		((EditText) dialog.findViewById(R.id.smsalert_edt_staffid)).setText(text);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		// The dialog is returned so that callers can look at its views after sending, such as the
		// id field's hint and visibility.
		return dialog;
	}

	/**
	 * Reads what the shadow SmsManager recorded for the last text sent; the empty-id test relies
	 * on this being null when nothing was sent.
	 */
	static ShadowSmsManager.TextSmsParams lastSms() {
		return shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
	}

	@Test
	public void smsSendsTheOptionsCodeWithTheId() {
		MainActivity home = start(MainActivity.class);
		// Each option sends its own code, a space and the typed id, all to 1114: for example
		// radiostr with "4711" gives "TRA 4711".
		sms(home, R.id.radiostr, "4711");
		assertEquals("1114", lastSms().getDestinationAddress());
		assertEquals("TRA 4711", lastSms().getText());
		assertEquals("SMS Sent!", ShadowToast.getTextOfLatestToast());
		sms(home, R.id.radiorct, "88");
		assertEquals("RCT 88", lastSms().getText());
		sms(home, R.id.radiospc, "4711");
		assertEquals("PMT 4711", lastSms().getText());
	}

	@Test
	public void smsHelpHidesTheIdAndAnEmptyIdOnlyToasts() {
		MainActivity home = start(MainActivity.class);
		// With the recruitment option and no id, the only result is a toast; the field's hint is
		// also switched to ask for a recruitment number.
		AlertDialog dialog = sms(home, R.id.radiorct, "");
		assertEquals("Please Put in recruitment number", ShadowToast.getTextOfLatestToast());
		assertNull(lastSms());
		EditText id = (EditText) dialog.findViewById(R.id.smsalert_edt_staffid);
		assertEquals(" Recruitment number here", id.getHint().toString());

		// The help option hides the id field and sends the bare code "HLP" even though no id was
		// typed.
		dialog = sms(home, R.id.radiohelp, "");
		assertEquals(View.GONE, dialog.findViewById(R.id.smsalert_edt_staffid).getVisibility());
		assertEquals("HLP", lastSms().getText());
	}

	@Test
	public void callTileCalls1114() {
		MainActivity home = start(MainActivity.class);
		home.findViewById(R.id.btn_home_call).performClick();
		// getNextStartedActivity hands back the intent the activity asked to start, without
		// running anything, so the dial action and number can be checked directly.
		Intent call = shadowOf(home).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals(Uri.parse("tel:1114"), call.getData());
	}

	@Test
	public void aboutShowsTheInformation() {
		MainActivity home = start(MainActivity.class);
		shadowOf(home).clickMenuItem(R.id.action_information);
		assertEquals("About APF Nepal",
				shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).getTitle().toString());
	}

	@Test
	public void rateOpensTheStoreOrElseTheWebPage() {
		MainActivity home = start(MainActivity.class);
		shadowOf(home).clickMenuItem(R.id.action_rating);
		// With the shadow's default settings the first attempt, the market URI, starts without a
		// matching app.
		assertEquals(Uri.parse("market://details?id=com.ixdanex.apfnepal"),
				shadowOf(home).getNextStartedActivity().getData());

		// no store app: only a browser takes the web address
		Intent web = new Intent(Intent.ACTION_VIEW,
				Uri.parse("http://play.google.com/store/apps/details?id=com.ixdanex.apfnepal"));
		ResolveInfo browser = new ResolveInfo();
		browser.activityInfo = new ActivityInfo();
		browser.activityInfo.packageName = "browser";
		browser.activityInfo.name = "Browser";
		// Only the web intent gets a resolving app. With checkActivities(true), starting an intent
		// that nothing resolves throws, so the market intent fails and the screen falls back to
		// the web address.
		shadowOf(app().getPackageManager()).addResolveInfoForIntent(web, browser);
		shadowOf(app()).checkActivities(true);
		shadowOf(home).clickMenuItem(R.id.action_rating);
		assertEquals(web.getData(), shadowOf(home).getNextStartedActivity().getData());
	}

	@Test
	public void refreshEmptiesTheCacheOnlyOnline() throws Exception {
		// The news table is filled directly through DatabaseHandler, so any clearing done by
		// refresh shows up in getData's length.
		DatabaseHandler db = new DatabaseHandler(app());
		JSONObject row = new JSONObject("{id:1,title:t,published_date:'2026-01-01'}");
		db.saveData("news", row);
		MainActivity home = start(MainActivity.class);
		shadowOf(home).clickMenuItem(R.id.action_refresh);
		assertEquals(0, db.getData("news", 0).length());

		// The row is saved again so that the offline refresh can show that it leaves the cache
		// untouched.
		db.saveData("news", row);
		offline();
		shadowOf(home).clickMenuItem(R.id.action_refresh);
		assertEquals("Need Internet Connection to refresh...", ShadowToast.getTextOfLatestToast());
		assertEquals(1, db.getData("news", 0).length());
	}

	@Test
	public void backAsksBeforeClosing() {
		MainActivity home = start(MainActivity.class);
		home.onBackPressed();
		AlertDialog ask = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals("Do you want to close the Application ?",
				shadowOf(ask).getMessage().toString());
		// The negative button only closes the question; the positive one, on a second back press,
		// finishes the activity.
		ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		assertFalse(home.isFinishing());
		home.onBackPressed();
		((AlertDialog) ShadowAlertDialog.getLatestDialog())
				.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(home.isFinishing());
	}

	@Test
	public void offlineHomeWarnsAndRadioOnlyToasts() {
		// The connection is dropped before the screen starts, so the warning toast comes from
		// startup itself.
		offline();
		MainActivity home = start(MainActivity.class);
		assertEquals("No internet connection available", ShadowToast.getTextOfLatestToast());
		home.findViewById(R.id.btn_home_radio).performClick();
		assertEquals("You need the internet connection", ShadowToast.getTextOfLatestToast());
		// Offline, the radio tile shows a toast and asks to start nothing.
		assertNull(shadowOf(home).getNextStartedActivity());
	}
}
