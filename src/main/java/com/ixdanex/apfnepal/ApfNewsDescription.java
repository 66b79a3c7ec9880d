/*
 * Shows one news story from the intent's extras. The title, date and story text go straight into
 * text views. The picture is fetched with Universal Image Loader, or its view is hidden when there
 * is no image. The up button and back both just finish the screen.
 */
package com.ixdanex.apfnepal;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.utils.L;

/**
 * The news story screen: shows the title, date, whole story and picture that ApfNewsActivity puts
 * on the intent.
 */
public class ApfNewsDescription extends Activity {

	ImageLoader loader;
	DisplayImageOptions option;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.apfnews_description);
		setTitle("News");
		ActionBar actionBar = getActionBar();
		actionBar.setHomeButtonEnabled(true);
		actionBar.setDisplayHomeAsUpEnabled(true);

		loader = ImageLoader.getInstance();
		loader.init(ImageLoaderConfiguration.createDefault(getApplicationContext()));
		// While the picture loads, the launcher icon stands in, and it also shows for an empty
		// URI; loaded pictures are kept in memory and on disc.
		option = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.ic_launcher)
				.showImageForEmptyUri(R.drawable.ic_launcher).cacheInMemory(true)
				.cacheOnDisc(true).build();
		// Turns off the image library's own log output.
		L.disableLogging();

		// The extra keys must match the sender's exactly, including the capital S of newsStory; a
		// missing extra gives null, which a TextView shows as empty text.
		Intent i = getIntent();
		((TextView) findViewById(R.id.apfnewsdesc_title)).setText(i.getStringExtra("newstitle"));
		((TextView) findViewById(R.id.apfnewsdesc_date)).setText(i.getStringExtra("newsdate"));
		((TextView) findViewById(R.id.apfnewsdesc_story)).setText(i.getStringExtra("newsStory"));
		ImageView img = (ImageView) findViewById(R.id.apfnewsdesc_img);
		String image = i.getStringExtra("image");
		// As in the news list, an empty image string hides the image view.
		if (image != null && image.length() > 0) {
			loader.displayImage(image, img, option);
		} else {
			// GONE rather than INVISIBLE, so the image takes no space in the layout and the story
			// moves up.
			img.setVisibility(View.GONE);
		}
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
		// Returns true for every item, so no menu item falls through to the superclass handling.
		return true;
	}
}
