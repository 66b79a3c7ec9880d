/*
 * Opens each list screen from its home tile and checks the rows the list shows, its paging when
 * scrolled to the end, and the cached rows when offline. The open, rows, row and text helpers come
 * from the shared base class; first chains them to read one view of row 0. The expected titles
 * follow the order in which ApiServer returns each table: newest published_date first, in pages of
 * skip and count.
 */
package com.ixdanex.apfnepal;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Each list screen, opened from its home tile, shows the stand-in server's rows. */
public class ListsTest extends AppTest {

	/** The text of the list's first row, once the list holds count rows. */
	static String first(int tile, int list, int count, int text) throws Exception {
		// The screen is opened through its tile, the helper waits until the list holds count rows,
		// and row 0's text view is returned as text.
		Activity a = open(tile);
		return text(row(rows(a, list, count), 0), text);
	}

	@Test
	public void newsShowsNewestFirstWithSnippets() throws Exception {
		ListView lv = rows(open(R.id.btn_home_news), R.id.ll_txtnews, 10);
		View top = row(lv, 0);
		assertEquals("Medical camp in remote district", text(top, R.id.textnews_txt_title));
		// The snippet is the description cut short and ended with "....."; row 6's description is
		// shorter than the cut, so it is shown whole.
		assertEquals("Medical camp in remote district. The for.....",
				text(top, R.id.textnews_txt_codesnippet));
		// id 6 has a description shorter than the snippet: it shows whole
		assertEquals("Short update.", text(row(lv, 6), R.id.textnews_txt_codesnippet));
	}

	@Test
	public void noticesShowTheirNumberedAttachments() throws Exception {
		View top = row(rows(open(R.id.btn_home_notice), R.id.apfNotice_ll, 10), 0);
		assertEquals("Notice about road safety week begins", text(top, R.id.apfnotice_txt_title));
		// Attachments are listed as the number, " . " and the name, starting at 1.
		assertEquals("1 . Notice 11", text(top, R.id.txt_title));
	}

	@Test
	public void eventsShowNameVenueAndDates() throws Exception {
		View top = row(rows(open(R.id.btn_home_events), R.id.apfEvents_ll, 5), 0);
		assertEquals("Sports week", text(top, R.id.apfevents_name));
		assertEquals("Halchowk ground", text(top, R.id.apfevents_venue));
		// Dates are shown as a label, a newline, then the date.
		assertEquals("Start Date \n 2027-01-02", text(top, R.id.apfevents_startdate));
	}

	@Test
	public void galleryShowsAlbums() throws Exception {
		assertEquals("Album 1: Border security meeting held at headquarters",
				first(R.id.btn_home_photo, R.id.apfgallery_ll, 10, R.id.apfgallery_txt));
	}

	@Test
	public void videosShowTitleAndEpisode() throws Exception {
		assertEquals("Samarpan Rastra Ko Lagi - Episode 12",
				first(R.id.btn_home_video, R.id.apfvideos_ll, 10, R.id.apfvideo_txt_title));
	}

	@Test
	public void libraryResultsAndTendersShowTheirRows() throws Exception {
		// Library, results and tenders use the same list and row layout, so the same view ids work
		// for all three screens.
		assertEquals("Handbook volume 1",
				first(R.id.btn_home_library, R.id.apflibrary_ll, 10, R.id.apflibrary_row_txt));
		assertEquals("Exam result list 1",
				first(R.id.btn_home_results, R.id.apflibrary_ll, 10, R.id.apflibrary_row_txt));
		assertEquals("Tender notice 1",
				first(R.id.btn_home_tender, R.id.apflibrary_ll, 10, R.id.apflibrary_row_txt));
	}

	@Test
	public void vacanciesShowValidDates() throws Exception {
		View top = row(rows(open(R.id.btn_home_vacancy), R.id.apfvaccancy_ll, 10), 0);
		assertEquals("Vacancy for Musician", text(top, R.id.apfvaccancy_title));
		// Both validity dates keep a trailing space after the date.
		assertEquals("Valid From \n 2026-12-11 ", text(top, R.id.apfvaccancy_validfrom));
		assertEquals("Valid Untill \n 2027-01-11 ", text(top, R.id.apfvaccancy_validto));
	}

	@Test
	public void scrollingToTheEndAddsTheNextPage() throws Exception {
		ListView lv = rows(open(R.id.btn_home_news), R.id.ll_txtnews, 10);
		// Selecting row 9, the last of the first page of ten, brings the list's end into view, and
		// LoadMoreListView then asks for the next page.
		lv.setSelection(9);
		// While loading, the footer counts in getCount, so 11 could be only the footer; 12 needs
		// real rows from page two, and row 10 is the first of them.
		waitFor(() -> lv.getAdapter().getCount() >= 12);
		assertEquals("Flood rescue teams deployed in the Terai",
				text(row(lv, 10), R.id.textnews_txt_title));
		// the other paged lists add their next page too
		int[][] lists = { { R.id.btn_home_notice, R.id.apfNotice_ll },
				{ R.id.btn_home_library, R.id.apflibrary_ll },
				{ R.id.btn_home_results, R.id.apflibrary_ll },
				{ R.id.btn_home_tender, R.id.apflibrary_ll },
				{ R.id.btn_home_vacancy, R.id.apfvaccancy_ll },
				{ R.id.btn_home_photo, R.id.apfgallery_ll } };
		for (int[] list : lists) {
			ListView more = rows(open(list[0]), list[1], 10);
			more.setSelection(9);
			// eleven rows, with the loading footer gone
			waitFor(() -> more.getAdapter().getCount() >= 11 && more.getFooterViewsCount() == 0);
		}
	}

	@Test
	public void videosPageByTen() throws Exception {
		ListView lv = rows(open(R.id.btn_home_video), R.id.apfvideos_ll, 10);
		lv.setSelection(9);
		// Rows 0 to 9 are the first page (episodes 12 down to 3), so row 10, the first row of the
		// second request, is episode 2.
		waitFor(() -> lv.getAdapter().getCount() >= 12);
		assertEquals("Samarpan Rastra Ko Lagi - Episode 2",
				text(row(lv, 10), R.id.apfvideo_txt_title));
	}

	@Test
	public void offlineListShowsTheCachedRows() throws Exception {
		// The first online visit loads ten news rows, which the offline visit then reads back.
		rows(open(R.id.btn_home_news), R.id.ll_txtnews, 10);
		offline();
		Activity again = start(ApfNewsActivity.class);
		ListView lv = rows(again, R.id.ll_txtnews, 10);
		assertEquals("Medical camp in remote district", text(row(lv, 0), R.id.textnews_txt_title));
		// the server is out of reach: its answer adds nothing
		waitFor(() -> "No more data".equals(ShadowToast.getTextOfLatestToast()));
		// The server cannot be reached and the screen reports "No more data", so the list keeps
		// exactly its ten cached rows and no footer.
		assertEquals(10, lv.getAdapter().getCount());
	}
}
