/*
 * Shows a paged list of videos fetched through MyDataQuery, with thumbnails loaded by Universal
 * Image Loader. onCreate sets up the loader, the adapter and the list callbacks, then shows a
 * progress dialog and requests offset 0. Scrolling to the end asks for the next page. Every server
 * reply arrives in onCompletedWithResult, which clears the loading flag and merges the parsed
 * entries into listvideo, the list the adapter draws from. Tapping a row opens the player activity
 * with that entry's title and key, if a network is present.
 */
package com.ixdanex.apfnepal;

import android.app.ActionBar;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;
import com.ixdanex.apfnepal.databasehandler.MyDataQuery;
import com.ixdanex.apfnepal.databasehandler.ServerRequest;
import com.ixdanex.apfnepal.help.Apfvideo;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.utils.L;
import com.yuvi.pulltorefresh.LoadMoreListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class ApfvideoActivity extends Activity implements MyDataQuery.OnConnectionResult{
	
	LoadMoreListView lv;
	ImageLoader loader;
	DisplayImageOptions option;
	/**
	 * Holds the same list the adapter was built on, so entries added by updateListdata appear
	 * after notifyDataSetChanged; getView and the click handler both index into it by row
	 * position.
	 */
	List<Apfvideo> listvideo;
	MyDataQuery dq;
	ProgressDialog pd;
	/**
	 * Offset of the most recent page requested; it is raised before each load-more request and
	 * never lowered.
	 */
	int skip=0;
	boolean loading=false;
	ArrayAdapter<Apfvideo> adapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	    setContentView(R.layout.apfvideo_activity);
	    setTitle("Latest Videos");
	    ActionBar actionBar = getActionBar();
		actionBar.setHomeButtonEnabled(true);
		actionBar.setDisplayHomeAsUpEnabled(true);
		loader = ImageLoader.getInstance();
		// The loader is a process-wide singleton and must be initialised before getView calls
		// displayImage on it.
		loader.init(ImageLoaderConfiguration.createDefault(getApplicationContext()));
		
		option = new DisplayImageOptions.Builder()
					.showStubImage(R.drawable.ic_launcher)
					.showImageForEmptyUri(R.drawable.ic_launcher).cacheInMemory(true)
					.cacheOnDisc(true)
					.build();
		
		L.disableLogging();
		dq = new MyDataQuery(this,this);
		listvideo = new ArrayList<Apfvideo>();
		adapter = new ArrayAdapter<Apfvideo>(getApplicationContext(), R.layout.apfvideo_row, listvideo){
			
			@Override
			public View getView(final int position, View convertView, ViewGroup parent) {
				// A row view is inflated only when the list has none to recycle, but the holder is
				// rebuilt and its views looked up again on every call.
				ViewHolderItem viewitem = new ViewHolderItem();
				if(convertView==null)
					convertView = getLayoutInflater().inflate(R.layout.apfvideo_row, null);
				viewitem.apfvideo_title=(TextView)convertView.findViewById(R.id.apfvideo_txt_title);
				viewitem.apfvideo_date=(TextView)convertView.findViewById(R.id.apfvideo_txt_date);
				viewitem.apfvideo_thumbnail=(ImageView)convertView.findViewById(R.id.apfvideo_img_thumbnail);
				
				convertView.setTag(viewitem);
				Apfvideo n = listvideo.get(position);
				viewitem.apfvideo_title.setText(n.getTitle()+" - Episode "+n.getEpisode());
  				viewitem.apfvideo_date.setText(n.getPublished_date());
				// the first row shows a larger thumbnail
				loader.displayImage(position==0?n.getThumbnail().replace("/default.jpg", "/mqdefault.jpg"):n.getThumbnail(),viewitem.apfvideo_thumbnail, option);
				return convertView;
			}
			
		};
		lv= (LoadMoreListView)findViewById(R.id.apfvideos_ll);
		lv.setAdapter(adapter);
		
		lv.setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {
			
			@Override
			public void onLoadMore() {
				// Offsets step by 10, so requests go 0, 10, 20 and so on. loading is cleared only
				// in onCompletedWithResult, so two page requests never overlap.
				if(!loading){
					loading=true;
					skip+=10;
					dq.getDataRequest("video", skip);
				}
			}
		});
		
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if(ServerRequest.isNetworkConnected(getApplicationContext()))
					startActivity(new Intent(getApplicationContext(), ApfvideoPlayerActivity.class).putExtra("name", listvideo.get(position).getTitle()).putExtra("path", listvideo.get(position).getKey()));
				else
					toast("No internet connection");
			}
		});
		// The dialog is shown before the first request so the reply can dismiss it; later pages
		// reuse the same, already dismissed, dialog.
		initializeDialog();
		dq.getDataRequest("video", 0);
	}
	
	protected void toast(String text) {
		Toast.makeText(getApplicationContext(), text, Toast.LENGTH_SHORT).show();
	}

	static class ViewHolderItem{
		TextView apfvideo_title, apfvideo_date;
		ImageView apfvideo_thumbnail;
	}

	private void initializeDialog() {
		pd = new ProgressDialog(this);
		pd.setIcon(R.drawable.ic_launcher);
		pd.setTitle("Samarpan Rastra Ko Lagi");
		pd.setMessage("Loading Videos please wait..");
		pd.show();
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
	
	@Override
	public void onCompletedWithResult(String table, String result) {
		if(pd!=null)
			pd.dismiss();
		
		// Clearing the flag here, whatever the reply holds, lets the next scroll to the end send
		// another request even after an empty page.
		loading=false;
		
		try {
			JSONArray jarr= new JSONArray(result);
			// An empty array only shows a toast, and onLoadMoreComplete is called only when rows
			// arrived; any parse error is swallowed, and entries added before it stay listed.
			if(jarr.length()>0){
				for (int i = 0; i < jarr.length(); i++) {
					Apfvideo av =new Apfvideo(jarr.getJSONObject(i));
					updateListdata(av);
				}
				lv.onLoadMoreComplete();
			}
			else
				toast("No more data");
		} catch (Exception e) {
		}
		 
	}

	// adds the video unless one with the same id is already listed
	private void updateListdata(Apfvideo av) {
		// j ends equal to the list size only when no id matched; with three entries and a match at
		// index 1, j stops at 1 and nothing is added.
		int j=0;
		for (j = 0; j < listvideo.size(); j++) {
			if(listvideo.get(j).getId()==av.getId()){
				break;
			}
		}
		
		if(j==listvideo.size()){
			listvideo.add(av);
		}
		// Runs even for a duplicate, so every parsed entry triggers a refresh of the list.
		adapter.notifyDataSetChanged();
	}

	
	@Override
	public void onBackPressed() {
		finish();
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The home arrow closes the screen, and true is returned for every item, so no menu item
		// is passed on.
		if(item.getItemId()==android.R.id.home){
			finish();
		}
		return true;
	}
	
}
