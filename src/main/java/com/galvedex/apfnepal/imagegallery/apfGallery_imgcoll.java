/*
 * Displays a grid of images described by a JSON array passed in the intent, and opens a tapped
 * image in ApfimageSelectedActivity. onCreate reads the title and JSON string, sets up the image
 * loader, fills imggroup through Populate_imageGroup, and only then builds the adapter over that
 * same list. Because of this order, the grid cells and the click handler index the same entries by
 * position.
 */
package com.galvedex.apfnepal.imagegallery;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixdanex.apfnepal.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.utils.L;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class apfGallery_imgcoll extends Activity{

	String imagetitle;
	String imagecoll;
	GridView gridView;
	List<ImageGroup> imggroup;
	ArrayAdapter<ImageGroup> adapter;
	
	ImageLoader loader;
	DisplayImageOptions option;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.apfgallery_gridimage);
		imagetitle = getIntent().getStringExtra("imagetitle");
		imagecoll = getIntent().getStringExtra("Imagelist");
		
		loader = ImageLoader.getInstance();
		loader.init(ImageLoaderConfiguration.createDefault(getApplicationContext()));
		option = new DisplayImageOptions.Builder()
			.showStubImage(R.drawable.ic_launcher)
			.showImageForEmptyUri(R.drawable.ic_launcher)
			.cacheInMemory(true)
			.cacheOnDisc(true)
			.build();
		L.disableLogging();
		setTitle(imagetitle);
		imggroup = new ArrayList<ImageGroup>();
		Populate_imageGroup();
		gridView = (GridView)findViewById(R.id.apfgallery_grid_view);
		// Each cell reuses convertView when one is offered, otherwise inflates apfgallery_subimg,
		// then fills the caption and image from imggroup at the cell's position.
		adapter = new ArrayAdapter<ImageGroup>(this, R.layout.apfgallery_subimg, imggroup){
			public View getView(int position, View convertView, android.view.ViewGroup parent) {
				if(convertView == null){
					convertView = getLayoutInflater().inflate(R.layout.apfgallery_subimg, null);
				}
				
				ImageView subimg = (ImageView)convertView.findViewById(R.id.apfgallery_subimg);
				
				ImageGroup imgg = imggroup.get(position);
				
				TextView subimtitle = (TextView)convertView.findViewById(R.id.apfgallery_subimtitle);
				subimtitle.setText(imgg.img_name);
				loader.displayImage(imgg.img_url, subimg, option);
				
				
				return convertView;
			};
		};
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				startAnotheractivity(position);
			}
		});
		
	}
	
	private void startAnotheractivity(int pos){
		
		// Passes the tapped entry's name and URL under the two keys that ApfimageSelectedActivity
		// reads back.
		Intent i = new Intent(this, ApfimageSelectedActivity.class);
		i.putExtra("SELECTED_IMAGE", imggroup.get(pos).img_name);
		i.putExtra("SELECTED_IMG_URL", imggroup.get(pos).img_url);
		startActivity(i);
	}
	
	/**
	 * Parses imagecoll into ImageGroup entries, taking name and image from each object; for
	 * example [{"name":"A","image":"u"}] gives one entry captioned A. Any error, including a
	 * missing extra, is swallowed, which leaves the grid empty or holding only the entries read
	 * before the failure.
	 */
	private void Populate_imageGroup(){
		
		try{
			JSONArray jarr = new JSONArray(imagecoll);
			for(int i=0; i<jarr.length(); i++){
				JSONObject jObj = jarr.getJSONObject(i);
				ImageGroup imggrp = new ImageGroup();
				imggrp.img_name = jObj.getString("name");
				imggrp.img_url = jObj.getString("image");
				
				imggroup.add(imggrp);
			}
		}catch(Exception ex){}
		
	}
	
	/**
	 * Holder pairing a caption with its image URL.
	 */
	static class ImageGroup{
		String img_name;
		String img_url;
	}
	
}
