/*
 * Shows a paged list of news items requested through MyDataQuery under the "news" table name and
 * opens a detail screen for a tapped row. onCreate sets up the image loader, the adapter over
 * listNews and the list callbacks, then asks for the first page with skip 0. Results come back to
 * onCompletedWithResult, which turns each JSON object into an ApfNews and merges it into listNews
 * by id. The load-more listener and the result callback share the loading flag and skip, so a
 * further page is requested only while no earlier load-more is pending.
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
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;
import com.ixdanex.apfnepal.databasehandler.MyDataQuery;
import com.ixdanex.apfnepal.help.ApfNews;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.utils.L;
import com.yuvi.pulltorefresh.LoadMoreListView;

import java.util.ArrayList;

import org.json.JSONArray;

public class ApfNewsActivity extends Activity implements
		MyDataQuery.OnConnectionResult {

	/**
	 * Created with this activity as both context and result listener; every page request goes
	 * through it.
	 */
	MyDataQuery dq;
	ArrayList<ApfNews> listNews;
	ArrayAdapter<ApfNews> adapter;
	LoadMoreListView lv;
	/**
	 * Set when a load-more request is sent and cleared when a result arrives.
	 */
	boolean loading = false;
	/**
	 * Offset sent with each request: 0 for the first page, then 10, 20, 30 as each load-more adds
	 * 10.
	 */
	int skip = 0;
	ProgressDialog pd;
	DisplayImageOptions option;
	ImageLoader loader;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.apfnews_activity);
		setTitle("Latest News");
		ActionBar actionBar = getActionBar();
		actionBar.setHomeButtonEnabled(true);
		actionBar.setDisplayHomeAsUpEnabled(true);

		loader = ImageLoader.getInstance();
		loader.init(ImageLoaderConfiguration.createDefault(getApplicationContext()));
		
		// Rows show the launcher icon while an image loads and when its URL is empty, and loaded
		// images are kept in memory and on disk.
		option = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.ic_launcher)
				.showImageForEmptyUri(R.drawable.ic_launcher).cacheInMemory(true)
				.cacheOnDisc(true).build();
		
		L.disableLogging();

		dq = new MyDataQuery(this, this);
		listNews = new ArrayList<ApfNews>();
		adapter = new ArrayAdapter<ApfNews>(getApplicationContext(),
				R.layout.apfnews_row, listNews) {

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				ViewHolderItem viewitem = new ViewHolderItem();

				if (convertView == null) {
					convertView = getLayoutInflater().inflate(
							R.layout.apfnews_row, null);

				}
				// ViewHolder pattern
				viewitem.tv_title = (TextView) convertView
						.findViewById(R.id.textnews_txt_title);
				viewitem.tv_date = (TextView) convertView
						.findViewById(R.id.textnews_txt_date);
				viewitem.tv_codesnip = (TextView) convertView
						.findViewById(R.id.textnews_txt_codesnippet);
				viewitem.img_news = (ImageView) convertView.findViewById(R.id.img_news);
				convertView.setTag(viewitem);
				ApfNews n = listNews.get(position);
				viewitem.tv_title.setText(n.getTitle());
				viewitem.tv_date.setText(n.getPublished());
				// Descriptions over 40 characters are cut to the first 40 plus "....."; shorter
				// ones show whole.
				if (n.getDesc().length() > 40) {
					viewitem.tv_codesnip.setText(n.getDesc().substring(0, 40)
							+ ".....");
				} else {
					viewitem.tv_codesnip.setText(n.getDesc());
				}
				// An item without an image sets the view to GONE, so a recycled row does not keep
				// an earlier picture or its space.
				if (n.getImage().length() > 0) {
					viewitem.img_news.setVisibility(View.VISIBLE);
					loader.displayImage(n.getImage(), viewitem.img_news, option);
				} else {
					viewitem.img_news.setVisibility(View.GONE);
				}

				return convertView;
			}
		};
		lv = (LoadMoreListView) findViewById(R.id.ll_txtnews);
		lv.setAdapter(adapter);
		// Position indexes listNews directly because the adapter is backed by that same list.
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View arg1, int position,
					long arg3) {

				Intent i = new Intent(getApplicationContext(),
						ApfNewsDescription.class);
				i.putExtra("newstitle", listNews.get(position).getTitle());
				i.putExtra("newsdate", listNews.get(position).getPublished());
				i.putExtra("newsStory", listNews.get(position).getDesc());
				i.putExtra("image", listNews.get(position).getImage());
				i.putExtra("newsslug", listNews.get(position).getSlug());
				startActivity(i);

			}

		});
		lv.setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {
			@Override
			public void onLoadMore() {
				// Reaching the end again while a page is loading does nothing, and skip advances
				// only when a request is actually sent.
				if (!loading) {
					loading = true;
					skip = skip + 10; // next skip value
					initializeDialog();
					dq.getDataRequest("news", skip);
				}
			}
		});
		// The first request does not set loading, so only load-more requests are guarded by it.
		initializeDialog();
		dq.getDataRequest("news", skip);

	}

	
	
	private void initializeDialog() {
		pd = new ProgressDialog(this);
		pd.setIcon(R.drawable.ic_launcher);
		pd.setTitle("APF News");
		pd.setMessage("Loading news please wait..");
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

	/**
	 * Result callback. It dismisses the dialog and clears loading first. Every page's rows are
	 * added; updateListdata skips an id that is already listed. Parse errors are
	 * silently ignored.
	 */
	@Override
	public void onCompletedWithResult(String table, String result) {

		Log.i("ApfNewsActivity", " result = " + result);
		if (pd != null) {
			pd.dismiss();
		}
		loading = false;
		try {
			JSONArray jarr = new JSONArray(result);
			Log.i("ApfNewsActivity", " count = " + jarr.length());
			if (jarr.length() > 0) {
				for (int i = 0; i < jarr.length(); i++) {
					ApfNews anews = new ApfNews(jarr.getJSONObject(i));
					updateListdata(anews);
				}
				lv.onLoadMoreComplete();
			} else {
				Toast.makeText(getApplicationContext(), "No more data",
						Toast.LENGTH_LONG).show();
			}
		} catch (Exception e) {

		}

	}

	/**
	 * Linear scan by id: if no listed item matches, the loop runs to the end and i equals size, so
	 * the item is appended. With three items and no match, i ends at 3 and the row is added; a
	 * match at index 1 leaves i at 1 and nothing is added. The adapter refresh and load-more
	 * completion run on every call, whether or not anything was added.
	 */
	private void updateListdata(ApfNews av) {

		int i = 0, size = listNews.size();
		for (i = 0; i < size; i++) {
			if (listNews.get(i).getId() == av.getId()) {
				break;
			}
		}
		if (i == size) {
			listNews.add(av);
		}

		adapter.notifyDataSetChanged();
		lv.onLoadMoreComplete();
	}

	static class ViewHolderItem {
		TextView tv_title;
		TextView tv_date;
		TextView tv_codesnip;
		ImageView img_news;
	}

	@Override
	public void onBackPressed() {
		this.finish();
	}

	/**
	 * Home behaves like Back, and every item is reported as handled by returning true.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		if (id == android.R.id.home) {
			this.finish();
		}

		return true;
	}

}
