/*
 * Lists vacancy notices fetched page by page as JSON through the "vaccancy" data request, and
 * opens a notice's attachment as a PDF or downloads it when no local copy exists. onCreate wires
 * the adapter over listVaccancy, a click listener and a load-more listener, then requests skip 0.
 * Each load-more adds 10 to skip and requests again unless a request is pending.
 * onCompletedWithResult builds an ApfVaccancy from each JSON object and appends those whose id
 * isn't listed yet. Rows show the name, the description and shortened valid-from and valid-till
 * strings.
 */
package com.ixdanex.apfnepal;

import android.app.ActionBar;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;
import com.mantraidas.apfnepal.downloader.Downloader;
import com.ixdanex.apfnepal.databasehandler.MyDataQuery;
import com.ixdanex.apfnepal.databasehandler.ServerRequest;
import com.ixdanex.apfnepal.databasehandler.Utilities;
import com.ixdanex.apfnepal.help.ApfVaccancy;
import com.yuvi.pulltorefresh.LoadMoreListView;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;

public class ApfVaccancyActivity extends Activity implements
		MyDataQuery.OnConnectionResult, Downloader.onDownloadCompleteListner {
	ProgressDialog pd;
	MyDataQuery dq;
	LoadMoreListView lv;
	ArrayAdapter<ApfVaccancy> adapter;
	ArrayList<ApfVaccancy> listVaccancy;
	/**
	 * Set when a load-more request goes out and cleared by any result, so extra end-of-list events
	 * don't start another request.
	 */
	boolean loading = false;
	/**
	 * Offset per request: 0 for the first page, then raised by 10 on each load-more.
	 */
	int skip = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.apfvaccancy);
		setTitle("Latest Vacancy");
		ActionBar actionBar = getActionBar();
		actionBar.setHomeButtonEnabled(true);
		actionBar.setDisplayHomeAsUpEnabled(true);
		dq = new MyDataQuery(this, this);
		listVaccancy = new ArrayList<ApfVaccancy>();
		adapter = new ArrayAdapter<ApfVaccancy>(getApplicationContext(),
				R.layout.apfvaccancy_row, listVaccancy) {
			@Override
			public View getView(final int position, View convertView,
					ViewGroup parent) {
				// A fresh holder is made and re-tagged on every call, and all four views are
				// looked up by id each time.
				ViewHolderItem viewitem = new ViewHolderItem();

				if (convertView == null) {
					convertView = getLayoutInflater().inflate(
							R.layout.apfvaccancy_row, null);
				}
				viewitem.apfvaccancy_title = (TextView) convertView
						.findViewById(R.id.apfvaccancy_title);
				viewitem.apfvaccancy_desc = (TextView) convertView
						.findViewById(R.id.apfvaccancy_desc);
				viewitem.apfvaccancy_validfrom = (TextView) convertView
						.findViewById(R.id.apfvaccancy_validfrom);
				viewitem.apfvaccancy_validto = (TextView) convertView
						.findViewById(R.id.apfvaccancy_validto);
				convertView.setTag(viewitem);
				ApfVaccancy n = listVaccancy.get(position);
				viewitem.apfvaccancy_title.setText(n.getName());
				viewitem.apfvaccancy_desc.setText(n.getDescription());
				// Keeps the first 11 characters of the value; a string shorter than 11 throws
				// StringIndexOutOfBoundsException.
				viewitem.apfvaccancy_validfrom.setText("Valid From \n "
						+ (n.getValidfrom()).substring(0, 11));
				viewitem.apfvaccancy_validto.setText("Valid Untill \n "
						+ (n.getValid_till()).substring(0, 11));
				return convertView;
			}

		};
		lv = (LoadMoreListView) findViewById(R.id.apfvaccancy_ll);
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				showItem(position);

			}
		});
		lv.setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {
			@Override
			public void onLoadMore() {
				if (!loading) {

					loading = true;
					// Raised before sending, so the second page asks for offset 10.
					skip = skip + 10;
					initializeDialog();
					dq.getDataRequest("vaccancy", skip);
				}
			}
		});
		initializeDialog();
		dq.getDataRequest("vaccancy", skip);
	}

	// ###########HELPER CLASS############3
	static class ViewHolderItem {
		TextView apfvaccancy_title;
		TextView apfvaccancy_desc;
		TextView apfvaccancy_validfrom;
		TextView apfvaccancy_validto;
	}

	private void initializeDialog() {
		pd = new ProgressDialog(this);
		pd.setIcon(R.drawable.ic_launcher);
		pd.setTitle("APF Vaccancy");
		pd.setMessage("Loading Vaccancies details, please wait..");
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
		// Logs the raw response on every completion.
		Log.i("ApfVaccancyActivity", " result = " + result);
		if (pd != null)
			pd.dismiss();
		loading = false;
		// A parse or constructor failure ends the loop silently; items appended before it remain.
		try {
			JSONArray jarr = new JSONArray(result);
			if (jarr.length() > 0) {
				for (int i = 0; i < jarr.length(); i++) {
					// Each array element is passed whole to the ApfVaccancy constructor.
					ApfVaccancy avacan = new ApfVaccancy(
							jarr.getJSONObject(i));
					updateListdata(avacan);

				}
				// Called once after the whole page, and only when the array had items.
				lv.onLoadMoreComplete();
			} else {
				Toast.makeText(getApplicationContext(), "No more data",
						Toast.LENGTH_LONG).show();
			}
		} catch (Exception e) {
		}
	}

	private void updateListdata(ApfVaccancy av) {
		int j = 0;
		// append only if no listed item has the same id
		while (j < listVaccancy.size() && listVaccancy.get(j).getId() != av.getId())
			j++;
		// j equals size only when no listed id matched: with ids 1 and 6 listed, a new 6 stops at
		// j = 1 and is dropped, while a new 8 reaches j = 2 and is appended.
		if (j == listVaccancy.size())
			listVaccancy.add(av);
		adapter.notifyDataSetChanged();
	}

	private void showItem(int position) {
		String link = listVaccancy.get(position).getAttachment();
		Log.i("Apflibrary activity ", " download link  =  " + link);
		File file = Utilities.getSDPathFromUrl(link);
		// The local copy is looked for at a path derived from the link, so an existing file opens
		// even offline.
		if (!file.isFile()) {
			if (ServerRequest.isNetworkConnected(getApplicationContext())) {
				// Reached only when connected, so an empty link while offline shows the connection
				// message.
				if ("".equals(link))
					toast("Download not available.");
				else {
					new Downloader(this, position, link, this)
							.execute();
				}
			} else
				toast("Oops !!! You need active internet connection to download.");
		} else {
			readFile(file);
		}
	}

	private void readFile(File file) {
		try {
			Intent i = new Intent(Intent.ACTION_VIEW);
			// Always sent as a PDF; without a viewer for that type, ActivityNotFoundException is
			// caught and a toast is shown.
			i.setDataAndType(Uri.fromFile(file), "application/pdf");
			startActivity(i);
		} catch (ActivityNotFoundException ae) {
			toast("No application available to view this type of file. :(");
		}
	}

	/**
	 * Uses the application context, unlike the other two list screens, so the toast is not tied to
	 * this activity.
	 */
	private void toast(String string) {
		Toast.makeText(getApplicationContext(), string, Toast.LENGTH_LONG)
				.show();
	}

	@Override
	public void downloadListner(int position, String link, boolean result) {

	}

	@Override
	public void onBackPressed() {
		finish();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == android.R.id.home) {
			finish();
		}
		// Returns true for any menu item, whether or not it was the home button.
		return true;
	}

}
