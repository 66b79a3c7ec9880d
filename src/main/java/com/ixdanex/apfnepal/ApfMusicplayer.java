package com.ixdanex.apfnepal;

import android.app.ActionBar;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;
import com.ixdanex.apfnepal.databasehandler.ServerRequest;

import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Plays the latest audio item fetched from the server. The player and views are set up only in
 * onPostExecute, so buttonPlayPause, seekBarProgress and mediaPlayer stay null until that fetch
 * returns.
 */
public class ApfMusicplayer extends Activity implements View.OnClickListener,
		View.OnTouchListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnBufferingUpdateListener,
		MediaPlayer.OnPreparedListener {

	private ImageButton buttonPlayPause;
	private SeekBar seekBarProgress;
	private MediaPlayer mediaPlayer;
	/**
	 * Set on each play/pause press from getDuration(). It is the divisor for both seek bar
	 * progress and seeking.
	 */
	private int mediaFileLengthInMilliseconds; // this value contains the song
												// duration in milliseconds.
												// Look at getDuration() method
												// in MediaPlayer class

	private final Handler handler = new Handler();
	String musicUrl;
	String musicName;
	String musicMore;
	TextView musictitle;
	TextView remtime;
	ProgressDialog pd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("APF Radio");
		setContentView(R.layout.apfmusicplayer_activity);
		// Without a connection the fetch never runs, so initView is never called and no controls
		// get listeners.
		if (ServerRequest.isNetworkConnected(this)) {
			new asyncclass().execute();
		} else {
			toast("No internet Connection Available");
		}

		ActionBar actionBar = getActionBar();
		actionBar.setHomeButtonEnabled(true);
		actionBar.setDisplayHomeAsUpEnabled(true);
	}

	private void toast(String string) {
		Toast.makeText(this, string, Toast.LENGTH_SHORT).show();
	}

	private void initView() {
		buttonPlayPause = (ImageButton) findViewById(R.id.ButtonTestPlayPause);
		buttonPlayPause.setOnClickListener(this);
		musictitle = (TextView) findViewById(R.id.apfmusicplayer_title);
		musictitle.setText(musicName);

		TextView apfmusciMore_tv = (TextView) findViewById(R.id.apfmusicplayer_more);
		SpannableString content = new SpannableString(
				"For all audio music click here");
		content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
		apfmusciMore_tv.setText(content);
		apfmusciMore_tv.setOnClickListener(this);
		seekBarProgress = (SeekBar) findViewById(R.id.SeekBarTestPlay);
		// The bar holds a percentage, so 0–99 covers the whole track.
		seekBarProgress.setMax(99); // It means 100% .0-99
		seekBarProgress.setOnTouchListener(this);

		mediaPlayer = new MediaPlayer();
		mediaPlayer.setOnBufferingUpdateListener(this);
		mediaPlayer.setOnCompletionListener(this);
		mediaPlayer.setOnPreparedListener(this);

	}

	/**
	 * 
	 * Method which updates the SeekBar primary progress by current song playing
	 * position
	 */
	private void primarySeekBarProgressUpdater() {
		// Float division keeps the fraction before scaling. For example, 30000 ms of 120000 ms
		// gives 0.25 * 100 = 25.
		seekBarProgress
				.setProgress((int) (((float) mediaPlayer.getCurrentPosition() / mediaFileLengthInMilliseconds) * 100)); // This math construction give a percentage of "was playing"/"song length"
		if (mediaPlayer.isPlaying()) {
			// Reschedules itself once a second only while playing. Once paused or finished the
			// chain stops, and the next button press starts it again.
			Runnable notification = new Runnable() {
				public void run() {
					primarySeekBarProgressUpdater();
				}
			};
			handler.postDelayed(notification, 1000);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		EasyTracker.getInstance().activityStart(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		EasyTracker.getInstance().activityStop(this);
	}

	/**
	 * Async task class to get json by making HTTP call
	 * */
	public class asyncclass extends AsyncTask<Void, Void, String> {
		protected void onPreExecute() {
			initalizedialog(); // Showing progress dialog
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(Void... params) {
			String url = "http://apf.gov.np/apis/getLatestAudio";
			ServerRequest http = new ServerRequest();
			String jsonStr = http.requestGetHttp(url);
			return jsonStr;
		}

		/**
		 * Runs on the UI thread. The dialog is dismissed before parsing, and initView runs even if
		 * parsing fails, leaving the music fields as they were.
		 */
		protected void onPostExecute(String result) {
			Log.i("Apfmusicplayeractivity", "jsonresult = " + result);
			super.onPostExecute(result);
			if (pd != null) {
				pd.dismiss();
			}
			try {
				JSONArray jarr = new JSONArray(result);
				// Only the first entry of the returned array is used.
				JSONObject jobj = jarr.getJSONObject(0);
				musicUrl = jobj.getString("url");
				musicName = jobj.getString("title");
				musicMore = jobj.getString("more");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			initView();
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.apfmusicplayer_more) {
			openMoremusicLink();
		}
		if (v.getId() == R.id.ButtonTestPlayPause) {
			try {
				// This runs on every press. Any exception is printed and swallowed, and the
				// play/pause toggle below still runs. The first press only starts buffering, off
				// the UI thread; onPrepared then presses the button again.
				mediaPlayer.setDataSource(musicUrl);
				mediaPlayer.prepareAsync(); // might take long! (for buffering, etc)
				buttonPlayPause.setEnabled(false);
				return;
			} catch (Exception e) {
				e.printStackTrace();
			}
			// The total-time label is written only for a positive duration.
			mediaFileLengthInMilliseconds = mediaPlayer.getDuration(); // gets the song length in milliseconds from URL
			if (mediaFileLengthInMilliseconds > 0) {
				String totaltimeofmusic = getStringbreakdown(mediaFileLengthInMilliseconds);
				TextView total = (TextView) findViewById(R.id.apfmusicplayer_totaltime);
				total.setText(totaltimeofmusic);
			}
			/** Method which starts the mediaplayer to play the music specified in the url. */
			if (!mediaPlayer.isPlaying()) {
				mediaPlayer.start();
				buttonPlayPause.setImageResource(R.drawable.ic_action_pause);
			} else {
				mediaPlayer.pause();
				buttonPlayPause.setImageResource(R.drawable.ic_action_play);
			}
			// Starts, or after a pause runs once more, the one-second progress polling.
			primarySeekBarProgressUpdater();
		}

	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		buttonPlayPause.setEnabled(true);
		onClick(buttonPlayPause);
	}

	private void openMoremusicLink() {
		// The link is missing when the audio request failed.
		if (musicMore == null) {
			return;
		}
		Intent browserIntent = new Intent(Intent.ACTION_VIEW,
				Uri.parse(musicMore));
		startActivity(browserIntent);

	}

	/**
	 * method which takes the integer duration as parameter and break down into
	 * string format of time Hours, Minutes and Seconds.
	 */
	private String getStringbreakdown(int durationInMillis) {
		// Each unit is subtracted before the next is taken. For example, 3725000 ms gives 1 h,
		// leaving 125000, then 2 min, leaving 5000, then 5 s, so the result is "1 : 2 : 5" with no
		// zero padding.
		int millis = durationInMillis;
		long hours = TimeUnit.MILLISECONDS.toHours(millis);

		millis -= TimeUnit.HOURS.toMillis(hours);

		long minutes = TimeUnit.MILLISECONDS.toMinutes(millis);
		millis -= TimeUnit.MINUTES.toMillis(minutes);

		long seconds = TimeUnit.MILLISECONDS.toSeconds(millis);

		StringBuilder sb = new StringBuilder(64);
		sb.append(hours);
		sb.append(" : ");

		sb.append(minutes);
		sb.append(" : ");

		sb.append(seconds);
		return (sb.toString());
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (v.getId() == R.id.SeekBarTestPlay) {
			/*
			 * `SeekBar` touch is implemented to adjust the song progress by
			 * dragging the seek bar to improve the user experience
			 */
			if (mediaPlayer.isPlaying()) {
				SeekBar sb = (SeekBar) v;
				// The division by 100 happens first, in integers. For example, 185000 / 100 =
				// 1850, and 1850 * 40 = 74000 ms. Seeking happens only while playing.
				int playPositionInMillisecconds = (mediaFileLengthInMilliseconds / 100)
						* sb.getProgress();
				mediaPlayer.seekTo(playPositionInMillisecconds);
			}
		}
		// Returning false lets the SeekBar handle the touch itself and move its thumb.
		return false;
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		buttonPlayPause.setImageResource(R.drawable.ic_action_play);
		/**
		 * When media file is end/complete then onCompletion(MediaPlayer mp) is
		 * called. Here when the media file is completed the image button will
		 * be displayed to play again.
		 */
	}

	/**
	 * percent runs 0–100 and is drawn as the secondary progress on the 0–99 bar.
	 */
	@Override
	public void onBufferingUpdate(MediaPlayer mp, int percent) {
		/** Method which updates the seekbar secondary progress by current song
		 * loading from URL position**/ 
		seekBarProgress.setSecondaryProgress(percent);
	}

	/**
	 * The dialog cannot be cancelled, so it stays up until onPostExecute dismisses it.
	 */
	private void initalizedialog() {

		pd = new ProgressDialog(this);
		pd.setTitle("Please wait");
		pd.setIcon(R.drawable.ic_launcher);
		pd.setMessage("loading music please wait");
		pd.setCancelable(false);
		pd.show();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the progress polling and the audio, and frees the player.
		handler.removeCallbacksAndMessages(null);
		if (mediaPlayer != null) {
			mediaPlayer.release();
		}
	}

	public void onBackPressed() {
		this.finish();
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    int id = item.getItemId();

	    if (id == android.R.id.home) {
	        this.finish();
	    }

	    // Consumes every menu item, not only Home.
	    return true;
	}
}
