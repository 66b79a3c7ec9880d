/*
 * Shows one gallery image full size: reads the image title and URL from the launching intent, sets
 * the title, and loads the URL into a TouchImageView through the ImageLoader singleton with memory
 * and disk caching enabled.
 */
package com.galvedex.apfnepal.imagegallery;

import android.app.Activity;
import android.os.Bundle;

import com.ixdanex.apfnepal.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.utils.L;

public class ApfimageSelectedActivity extends Activity{
	
	ImageLoader loader;
	DisplayImageOptions option;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.apfgallery_subimg_desc);
		String img_name = getIntent().getStringExtra("SELECTED_IMAGE");
		setTitle(img_name);
		String img_url = getIntent().getStringExtra("SELECTED_IMG_URL");
		loader = ImageLoader.getInstance();
		loader.init(ImageLoaderConfiguration.createDefault(getApplicationContext()));
		// While loading, and when the URL extra is absent or empty, the launcher icon is shown in
		// place of the picture.
		option = new DisplayImageOptions.Builder()
			.showStubImage(R.drawable.ic_launcher)
			.showImageForEmptyUri(R.drawable.ic_launcher)
			.cacheInMemory(true)
			.cacheOnDisc(true)
			.build();
		
		L.disableLogging();
		TouchImageView img_view = (TouchImageView) findViewById(R.id.apfgallery_subimg_desc_img);
		loader.displayImage(img_url, img_view, option);
		
	}
	
	@Override
	public void onBackPressed() {
		// Back only finishes this activity.
		finish();
	}
	
}
