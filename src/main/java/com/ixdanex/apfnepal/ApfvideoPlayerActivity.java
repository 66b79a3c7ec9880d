/*
 * Loads the YouTube embed page for the video id in extra path into a WebView and titles the screen
 * with extra name. The up button and back both finish it.
 */
package com.ixdanex.apfnepal;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.os.Bundle;
import android.view.MenuItem;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * Plays one YouTube video, whose id comes as extra "path", in a WebView's embed page; the screen
 * is titled with extra "name".
 */
public class ApfvideoPlayerActivity extends Activity {

	WebView web;

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.apfvideo_player);
		setTitle(getIntent().getStringExtra("name"));
		ActionBar actionBar = getActionBar();
		actionBar.setHomeButtonEnabled(true);
		actionBar.setDisplayHomeAsUpEnabled(true);

		web = (WebView) findViewById(R.id.apfvideo_player_web);
		// The embed page's player runs on JavaScript, so it has to be enabled here.
		web.getSettings().setJavaScriptEnabled(true);
		web.setWebChromeClient(new WebChromeClient());
		// The id is appended as it is; a missing extra makes the string concatenation end in the
		// text null.
		web.loadUrl("https://www.youtube.com/embed/" + getIntent().getStringExtra("path"));
	}

	@Override
	public void onBackPressed() {
		finish();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
		}
		return true;
	}
}
