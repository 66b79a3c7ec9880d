/*
 * Drives the notice, library, results and vacancy screens under Robolectric against the local API
 * server. A first tap on an attachment starts a download. The test waits for the progress dialog
 * to close and checks that the file landed at the Utilities path and that nothing was opened yet.
 * A second tap must then fire a VIEW intent for that file as a PDF. Other cases cover the read
 * icon, downloads being kept apart by link rather than by id, and the toasts for a missing link or
 * no network.
 */
package com.ixdanex.apfnepal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.widget.ImageView;
import android.widget.ListView;

import com.ixdanex.apfnepal.databasehandler.Utilities;

import java.io.File;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** A tap downloads an attachment from the stand-in, the next tap opens it as a PDF. */
public class AttachmentsTest extends AppTest {

	/**
	 * Base of the attachment links served by the local API server, which requests reach through
	 * the proxy that AppTest sets.
	 */
	static final String FILES = "http://news-portal.example/files/";

	/** Waits for the download of link, then checks that a second tap opens it. */
	static void downloadedThenOpened(Activity a, String link, Runnable tap) {
		// The latest dialog is the download's progress dialog; onPostExecute dismisses it, so its
		// closing marks the end of the background work.
		Dialog progress = ShadowDialog.getLatestDialog();
		waitFor(() -> !progress.isShowing());
		File file = Utilities.getSDPathFromUrl(link);
		assertTrue(file.exists());
		// The first tap only downloads, so no activity may have been started yet.
		assertNull(shadowOf(a).getNextStartedActivity());
		tap.run();
		Intent view = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("application/pdf", view.getType());
		assertEquals(Uri.fromFile(file), view.getData());
	}

	@Test
	public void noticeAttachmentDownloadsThenOpens() throws Exception {
		Activity a = open(R.id.btn_home_notice);
		ListView lv = rows(a, R.id.apfNotice_ll, 10);
		// Notice rows start the download from a click on the title view, not from an item click on
		// the row.
		Runnable tap = () -> row(lv, 0).findViewById(R.id.txt_title).performClick();
		tap.run();
		downloadedThenOpened(a, FILES + "notice-11.pdf", tap);
	}

	@Test
	public void downloadedBookShowsTheReadIcon() throws Exception {
		Activity a = open(R.id.btn_home_library);
		ListView lv = rows(a, R.id.apflibrary_ll, 10);
		assertEquals(R.drawable.ic_action_download, icon(lv, 0));
		tapRow(lv, 0);
		downloadedThenOpened(a, FILES + "ebook-1.pdf", () -> tapRow(lv, 0));
		assertEquals(R.drawable.ic_action_read, icon(lv, 0));
	}

	@Test
	public void downloadedResultShowsTheReadIconAndTheBookWithItsIdStaysUnread() throws Exception {
		// The library list is opened first and kept, so its first row can still be checked after
		// the result download.
		ListView books = rows(open(R.id.btn_home_library), R.id.apflibrary_ll, 10);
		Activity a = open(R.id.btn_home_results);
		ListView lv = rows(a, R.id.apflibrary_ll, 10);
		tapRow(lv, 0);
		downloadedThenOpened(a, FILES + "result-1.pdf", () -> tapRow(lv, 0));
		assertEquals(R.drawable.ic_action_read, icon(lv, 0));
		// Downloader names the file from the link, and the result's link differs from the book's,
		// so the book with the same id keeps its download icon.
		assertEquals(R.drawable.ic_action_download, icon(books, 0));
	}

	static int icon(ListView lv, int position) {
		ImageView icon = (ImageView) row(lv, position).findViewById(R.id.apflibrary_row_img);
		// Robolectric's shadow records which resource the drawable was created from, which tells
		// the download icon and the read icon apart.
		return shadowOf(icon.getDrawable()).getCreatedFromResId();
	}

	@Test
	public void vacancyAttachmentDownloadsThenOpens() throws Exception {
		Activity a = open(R.id.btn_home_vacancy);
		ListView lv = rows(a, R.id.apfvaccancy_ll, 10);
		tapRow(lv, 1);
		downloadedThenOpened(a, FILES + "vacancy-10.pdf", () -> tapRow(lv, 1));
	}

	@Test
	public void emptyLinkOrOfflineOnlyToasts() throws Exception {
		Activity a = open(R.id.btn_home_vacancy);
		ListView lv = rows(a, R.id.apfvaccancy_ll, 10);
		// the newest vacancy has no attachment
		tapRow(lv, 0);
		assertEquals("Download not available.", ShadowToast.getTextOfLatestToast());

		// offline clears the active network and also points the proxy at a closed port, so nothing
		// can be fetched on this tap.
		offline();
		tapRow(lv, 1);
		assertEquals("Oops !!! You need active internet connection to download.",
				ShadowToast.getTextOfLatestToast());
		// No file appears and no viewer is started, so the offline tap ends with the toast alone.
		assertFalse(Utilities.checkFileExist(FILES + "vacancy-10.pdf"));
		assertNull(shadowOf(a).getNextStartedActivity());
	}
}
