/*
 * Shows a paged gallery list where each row has a title and, optionally, a cover image loaded by
 * Universal Image Loader. onCreate sets up the loader and adapter, wires item clicks and
 * load-more, and asks for the "gallery" table at offset 0. Each load-more raises skip by 10 and
 * sends one request, guarded by the loading flag until onCompletedWithResult answers. Results are
 * merged through updateListdata, which skips ids already listed. Tapping a row opens
 * apfGallery_imgcoll with that item's title and photo collection.
 */
package com.ixdanex.apfnepal;

import android.app.ActionBar;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;
import com.ixdanex.apfnepal.databasehandler.MyDataQuery;
import com.ixdanex.apfnepal.help.ApfGallery;
import com.galvedex.apfnepal.imagegallery.apfGallery_imgcoll;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.utils.L;
import com.yuvi.pulltorefresh.LoadMoreListView;

import java.util.ArrayList;

import org.json.JSONArray;

///Photo Gallery Class
public class ApfGalleryActivity extends Activity implements MyDataQuery.OnConnectionResult

{
	MyDataQuery dq;
	ArrayList<ApfGallery> listGallery;
	LoadMoreListView lv;
	ArrayAdapter<ApfGallery> adapter;
	ProgressDialog pd;
	
	/**
	 * Set true when a load-more request goes out and reset in onCompletedWithResult, so a second
	 * scroll to the bottom cannot send an overlapping request.
	 */
	boolean loading = false;
	/**
	 * Offset sent with each request: 0 on start, then 10, 20 and so on, one step per load-more.
	 */
	int skip = 0;
	DisplayImageOptions option;
	ImageLoader loader;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.apfgallery);
		setTitle("Latest Photo Gallery");
		ActionBar actionBar = getActionBar();
		actionBar.setHomeButtonEnabled(true);
		actionBar.setDisplayHomeAsUpEnabled(true);
		
		// The shared loader must be initialised before any getView call uses displayImage on it.
		loader = ImageLoader.getInstance();
		loader.init(ImageLoaderConfiguration.createDefault(getApplicationContext()));
		// The launcher icon is shown while an image loads and when the URI is empty, and loaded
		// images are kept in the memory and disk caches.
		option = new DisplayImageOptions.Builder()
										.showStubImage(R.drawable.ic_launcher)
										.showImageForEmptyUri(R.drawable.ic_launcher)
										.cacheInMemory(true).cacheOnDisc(true)
										.build();
		
		L.disableLogging();								
		
		dq = new MyDataQuery(this, this);
		listGallery = new ArrayList<ApfGallery>();		
		
		adapter = new ArrayAdapter<ApfGallery>(getApplicationContext(), R.layout.apfgallery_row, listGallery)
		{

			@Override
			public View getView(int position, View convertView, ViewGroup parent) 
			{
				ViewHolderItem viewitem = new ViewHolderItem();
				if(convertView == null)
				{
					convertView = getLayoutInflater().inflate(R.layout.apfgallery_row, null);
				}
				viewitem.apfgallery_title = (TextView) convertView.findViewById(R.id.apfgallery_txt);
				viewitem.apfgallery_img = (ImageView) convertView.findViewById(R.id.apfgallery_img);
				convertView.setTag(viewitem);
				
				ApfGallery n = listGallery.get(position);
				
				viewitem.apfgallery_title.setText(n.getTitle());
				// Visibility is set in both branches because a recycled row may arrive hidden or
				// shown from an earlier item; an empty image string hides the view entirely.
				if(n.getImg().length() > 0)
				{
					viewitem.apfgallery_img.setVisibility(View.VISIBLE);
					loader.displayImage(n.getImg(), viewitem.apfgallery_img, option);
				}
				else
					viewitem.apfgallery_img.setVisibility(View.GONE);
			
				return convertView;
			}
		};
				
		lv = (LoadMoreListView) findViewById(R.id.apfgallery_ll);
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() 
		{

			@Override
			public void onItemClick(AdapterView<?> arg0,View v, int position, long id) 
			{
				Intent i = new Intent(ApfGalleryActivity.this, apfGallery_imgcoll.class);
				// The clicked item's title and photo collection travel as extras under the keys
				// "imagetitle" and "Imagelist".
				i.putExtra("imagetitle", listGallery.get(position).getTitle());
				i.putExtra("Imagelist" , listGallery.get(position).getPhoto_coll());
				Log.i("ApfgalleryActivity", "photolist = " + listGallery.get(position).getPhoto_coll());
				startActivity(i);
			}
		});
		lv.setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() 
		{
			@Override
			public void onLoadMore() 
			{
				// For example, the first load-more sets skip to 10 and asks for "gallery" at
				// offset 10; further calls are ignored until that reply comes back.
				if(!loading)
				{
					loading = true;
					skip+=10;
					initializeDialog();
					dq.getDataRequest("gallery", skip);
				}
			}
		});
		initializeDialog();
		dq.getDataRequest("gallery", skip);
				
	}
		private void initializeDialog()
	{
		pd = new ProgressDialog(this);
		pd.setIcon(R.drawable.ic_launcher);
		pd.setTitle("Apf Photo Gallery");
		pd.setMessage("Loading Gallery please wait..");
		pd.show();
	}


@Override
protected void onStart() 
{
	super.onStart();
	EasyTracker.getInstance().activityStart(this);
}

@Override
protected void onStop()
{
	super.onStop();
	EasyTracker.getInstance().activityStop(this);
}

@Override
public void onCompletedWithResult(String table, String result) {
	if(pd != null)
		pd.dismiss();
	
	// Clearing the flag lets the next load-more send a request, whether or not this reply parsed.
	loading = false;
	try{
		JSONArray jarr = new JSONArray(result);
		if( jarr.length() > 0)
		{
			for(int i =  0; i < jarr.length(); i++)
			{
				ApfGallery agallery = new ApfGallery(jarr.getJSONObject(i));
				updateListdata(agallery);
			}
			// Only reached when the page had items; an empty page shows the toast and leaves the
			// list's load-more state as it was.
			lv.onLoadMoreComplete();
		}
		else
			toast("No more data");
	}catch(Exception e)
	{
		
	}
}

// Adds the item unless one with the same id is already listed
private void updateListdata(ApfGallery av)
{
	// Linear scan by id: with ids [3, 5] listed, an item with id 5 stops at j = 1 and is not
	// added, while id 7 runs to j = 2, equals the size, and is appended.
	int j;
	for(j = 0; j < listGallery.size(); j++)
	{
		if(listGallery.get(j).getId() == av.getId())
			break;
	}
	
	if(j == listGallery.size())
		listGallery.add(av);
	
	// Runs for every parsed item, even a duplicate, so the list view is refreshed once per
	// element.
	adapter.notifyDataSetChanged();
	
}
private void toast(String string) {
	Toast.makeText(this.getApplicationContext(), string, Toast.LENGTH_LONG).show();	
}
@Override
public void onBackPressed() 
{
	finish();
}

@Override
public boolean onOptionsItemSelected(MenuItem item) {
	if(item.getItemId() == android.R.id.home)
		finish();
	return true;
}
static class ViewHolderItem
{
	TextView apfgallery_title;
	ImageView apfgallery_img;
	HorizontalScrollView hs;
	
}
}
