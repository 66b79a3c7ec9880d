/*
 * Runs the detail screens under Robolectric against the local API server. Most tests open a list
 * from the home screen, tap a row, start the activity it asked for with follow and check what that
 * screen shows. The radio test scripts the media player's timing through ShadowMediaPlayer. The
 * photo test sends hand-built multi-touch events to TouchImageView to check the first fit, a pinch
 * zoom and a one-finger drag, all read back from the image matrix.
 */
package com.ixdanex.apfnepal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.galvedex.apfnepal.imagegallery.ApfimageSelectedActivity;
import com.galvedex.apfnepal.imagegallery.TouchImageView;
import com.galvedex.apfnepal.imagegallery.apfGallery_imgcoll;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** The screens opened from the lists: news story, album and photo, video player, radio. */
public class DetailsTest extends AppTest {

	@Test
	public void newsRowOpensTheWholeStory() throws Exception {
		Activity list = open(R.id.btn_home_news);
		// follow starts whatever intent the tap left behind, so the texts checked below come from
		// the extras the list put on it.
		tapRow(rows(list, R.id.ll_txtnews, 10), 0);
		Activity story = follow(list);
		assertTrue(story instanceof ApfNewsDescription);
		assertEquals("Medical camp in remote district", text(story.getWindow().getDecorView(), R.id.apfnewsdesc_title));
		assertEquals("2026-11-12 09:11:00", text(story.getWindow().getDecorView(), R.id.apfnewsdesc_date));
		assertTrue(text(story.getWindow().getDecorView(), R.id.apfnewsdesc_story)
				.endsWith("taking part throughout the day."));
		// The first story carries an image, so its image view stays visible rather than GONE.
		assertEquals(View.VISIBLE, story.findViewById(R.id.apfnewsdesc_img).getVisibility());
	}

	@Test
	public void albumOpensItsGridAndAPhotoAlone() throws Exception {
		Activity list = open(R.id.btn_home_photo);
		tapRow(rows(list, R.id.apfgallery_ll, 10), 0);
		Activity album = follow(list);
		assertTrue(album instanceof apfGallery_imgcoll);
		assertEquals("Album 1: Border security meeting held at headquarters", album.getTitle().toString());
		GridView grid = (GridView) album.findViewById(R.id.apfgallery_grid_view);
		// The grid's adapter has one cell per photo of the album, three here; cell 1 is the second
		// one.
		assertEquals(3, grid.getAdapter().getCount());
		View cell = grid.getAdapter().getView(1, null, grid);
		assertEquals("Photo 1.2", ((TextView) cell.findViewById(R.id.apfgallery_subimtitle)).getText().toString());

		grid.performItemClick(cell, 1, 1);
		Activity photo = follow(album);
		assertTrue(photo instanceof ApfimageSelectedActivity);
		// The photo screen takes the tapped photo's name as its title and shows the photo in a
		// TouchImageView.
		assertEquals("Photo 1.2", photo.getTitle().toString());
		assertTrue(photo.findViewById(R.id.apfgallery_subimg_desc_img) instanceof TouchImageView);
	}

	@Test
	public void videoRowOpensThePlayerOnlineOnly() throws Exception {
		Activity list = open(R.id.btn_home_video);
		ListView lv = rows(list, R.id.apfvideos_ll, 10);
		tapRow(lv, 0);
		Activity player = follow(list);
		assertEquals("Samarpan Rastra Ko Lagi", player.getTitle().toString());
		WebView web = (WebView) player.findViewById(R.id.apfvideo_player_web);
		// The row's video key ends up after the embed path, as ApfvideoPlayerActivity builds it.
		assertEquals("https://www.youtube.com/embed/Tu1vWx2Yz3a", shadowOf(web).getLastLoadedUrl());

		offline();
		// With no active network, the same tap must only show a toast and start nothing.
		tapRow(lv, 0);
		assertEquals("No internet connection", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(list).getNextStartedActivity());
	}

	@Test
	public void radioPlaysPausesSeeksAndLinksToMore() throws Exception {
		String url = "http://news-portal.example/files/radio-48.wav";
		// the stream takes two seconds to buffer
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url),
				new ShadowMediaPlayer.MediaInfo(185000, 2000));
		// as on a device, setDataSource on a started player throws
		ShadowMediaPlayer[] created = new ShadowMediaPlayer[1];
		// The listener runs for each player the screen creates; the one-element array lets the
		// lambda hand back the shadow whose state is checked at the end.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> {
			shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
			created[0] = shadow;
		});
		MainActivity home = start(MainActivity.class);
		home.findViewById(R.id.btn_home_radio).performClick();
		ActivityController<ApfMusicplayer> screen = Robolectric
				.buildActivity(ApfMusicplayer.class, shadowOf(home).getNextStartedActivity()).setup();
		Activity radio = screen.get();
		TextView title = (TextView) radio.findViewById(R.id.apfmusicplayer_title);
		// The title comes from the server request, so waiting for it means the screen has its
		// stream information before play is pressed.
		waitFor(() -> "APF Radio programme, week 48".equals(title.getText().toString()));

		View play = radio.findViewById(R.id.ButtonTestPlayPause);
		long pressed = SystemClock.uptimeMillis();
		play.performClick();
		// the press returns before the stream has buffered, which goes on off the UI thread
		assertTrue(SystemClock.uptimeMillis() - pressed < 2000);
		// Idling the main looper's clock by two seconds lets the two-second preparation finish,
		// after which the button shows the pause icon.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals(R.drawable.ic_action_pause, shadowOf(((android.widget.ImageButton) play).getDrawable()).getCreatedFromResId());
		// 185000 ms is 0 hours, 3 minutes and 5 seconds, shown as hours : minutes : seconds.
		assertEquals("0 : 3 : 5", text(radio.getWindow().getDecorView(), R.id.apfmusicplayer_totaltime));
		SeekBar bar = (SeekBar) radio.findViewById(R.id.SeekBarTestPlay);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(37));
		// 37 of 185 seconds played is a fifth of the track, so the bar reads 20.
		assertEquals(20, bar.getProgress());

		// a touch on the bar seeks to its position
		bar.setProgress(60);
		// The down event makes the screen act on the 60 set just above; 60 percent of 185000 ms is
		// 111000 ms, and one second later 112000 ms still reads 60.
		bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(60, bar.getProgress());

		// A second press pauses, and the button goes back to the play icon.
		play.performClick();
		assertEquals(R.drawable.ic_action_play, shadowOf(((android.widget.ImageButton) play).getDrawable()).getCreatedFromResId());

		radio.findViewById(R.id.apfmusicplayer_more).performClick();
		Intent more = shadowOf(radio).getNextStartedActivity();
		assertEquals(Uri.parse("http://apf.gov.np/radio"), more.getData());

		// leaving the screen while it plays stops the audio and frees the player
		play.performClick();
		// Runs the screen through pause, stop and destroy; a released MediaPlayer is in the End
		// state, which the last check expects.
		screen.pause().stop().destroy();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals(ShadowMediaPlayer.State.END, created[0].getState());
	}

	@Test
	public void radioStaysOpenWhenTheServerDoesNotAnswer() throws Exception {
		// Points the proxy at closed port 9, so the radio's information request fails.
		System.setProperty("http.proxyPort", "9");
		Activity radio = open(R.id.btn_home_radio);
		// A click listener on the play button is taken as the sign that the screen has handled the
		// failed request; the title must stay empty and the activity must not finish.
		waitFor(() -> radio.findViewById(R.id.ButtonTestPlayPause).hasOnClickListeners());
		assertFalse(radio.isFinishing());
		assertEquals("", text(radio.getWindow().getDecorView(), R.id.apfmusicplayer_title));
	}

	static MotionEvent touch(int action, float... xy) {
		// Coordinates come in x, y pairs, one pair per pointer; for example, touch(ACTION_MOVE,
		// 50, 300, 650, 300) gives two pointers with ids 0 and 1.
		int n = xy.length / 2;
		MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
		for (int i = 0; i < n; i++) {
			props[i] = new MotionEvent.PointerProperties();
			props[i].id = i;
			props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xy[2 * i];
			coords[i].y = xy[2 * i + 1];
		}
		// Down time 0 and event time 10, with x and y precision 1 and zero for meta state,
		// buttons, device, edge flags, source and flags.
		return MotionEvent.obtain(0, 10, action, n, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
	}

	static float[] values(TouchImageView v) {
		float[] m = new float[9];
		// Reads the nine values from a copy of the view's image matrix; MSCALE_X and MTRANS_X
		// index into them.
		new Matrix(v.getImageMatrix()).getValues(m);
		return m;
	}

	@Test
	public void largePhotoOpensWholeThenPinchZoomsAndDragMovesIt() {
		Intent intent = new Intent(app(), ApfimageSelectedActivity.class)
				.putExtra("SELECTED_IMG_URL", "http://news-portal.example/files/photo-3.png");
		Activity photo = start(ApfimageSelectedActivity.class, intent);
		TouchImageView img = (TouchImageView) photo.findViewById(R.id.apfgallery_subimg_desc_img);
		// The 1200-pixel-wide photo has loaded once the drawable reports that width.
		waitFor(() -> img.getDrawable().getIntrinsicWidth() == 1200);
		// A view narrower than the photo makes fit scale it down.
		assertTrue(img.getWidth() > 0 && img.getWidth() < 1200);
		RectF drawn = new RectF(img.getDrawable().getBounds());
		img.getImageMatrix().mapRect(drawn);
		// The mapped bounds lie inside the view, within 0.01 of float slack, and fill it along at
		// least one axis, so the whole photo is shown as large as it fits.
		assertTrue(drawn.left >= -0.01f && drawn.top >= -0.01f
				&& drawn.right <= img.getWidth() + 0.01f && drawn.bottom <= img.getHeight() + 0.01f);
		assertTrue(Math.abs(drawn.width() - img.getWidth()) < 0.01f
				|| Math.abs(drawn.height() - img.getHeight()) < 0.01f);

		float fit = values(img)[Matrix.MSCALE_X];
		// ACTION_POINTER_DOWN with pointer index 1 in the index bits, meaning a second finger
		// lands.
		int second = MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
		img.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 100, 300));
		img.dispatchTouchEvent(touch(second, 100, 300, 400, 300));
		// The fingers' span grows from 300 to 600 and then to 900 pixels, a pinch of up to three
		// times and inside MAX_SCALE; the check asks only for more than 1.2 times the fit.
		img.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 50, 300, 650, 300));
		img.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 0, 300, 900, 300));
		assertTrue(values(img)[Matrix.MSCALE_X] > 1.2f * fit);

		img.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 0, 300));
		float x = values(img)[Matrix.MTRANS_X];
		// A new one-finger down resets the drag's reference point; moving 40 pixels right must
		// shift the translation by exactly 40, since no pinch is running.
		img.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 100, 100));
		img.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 140, 100));
		assertEquals(x + 40, values(img)[Matrix.MTRANS_X], 0.01f);
	}
}
