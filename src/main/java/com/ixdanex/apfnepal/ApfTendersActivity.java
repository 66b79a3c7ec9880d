/*
 * Lists e-tender items fetched page by page as JSON through the "tenders" data request, and opens
 * a tapped item as a local PDF or downloads it first. onCreate sets up the adapter over
 * listLibrary and requests skip 0. Each load-more event adds 10 to skip and requests again unless
 * a request is already pending. Results are parsed into Apflibrary items and appended unless their
 * id is already listed. Each row's icon depends on a seen flag that DatabaseHandler keeps per
 * tender id, and downloadListner stores that flag once a download finishes.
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
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;
import com.mantraidas.apfnepal.downloader.Downloader;
import com.ixdanex.apfnepal.databasehandler.DatabaseHandler;
import com.ixdanex.apfnepal.databasehandler.MyDataQuery;
import com.ixdanex.apfnepal.databasehandler.ServerRequest;
import com.ixdanex.apfnepal.databasehandler.Utilities;
import com.yuvi.pulltorefresh.LoadMoreListView;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;

public class ApfTendersActivity extends Activity implements MyDataQuery.OnConnectionResult,
		Downloader.onDownloadCompleteListner, AdapterView.OnItemClickListener {
	/**
	 * Each initializeDialog call overwrites this, leaving only the newest dialog reachable for
	 * dismissal.
	 */
	ProgressDialog pd;
	MyDataQuery dq;
	DatabaseHandler dh;
	LoadMoreListView lv;
	ArrayAdapter<Apflibrary> adapter;
	ArrayList<Apflibrary> listLibrary;
	/**
	 * True between sending a load-more request and receiving a result, so end-of-list events
	 * arriving meanwhile are ignored.
	 */
	boolean loading = false;
	/**
	 * Page offset: the first request sends 0 and each load-more adds 10, giving 10, 20, 30.
	 */
	int skip = 0;
	String fileName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.apflibrary);
		setTitle("E-Tenders");
		ActionBar actionBar = getActionBar();
		actionBar.setHomeButtonEnabled(true);
		actionBar.setDisplayHomeAsUpEnabled(true);
		dq = new MyDataQuery(this, this);
		dh = new DatabaseHandler(this);
		listLibrary = new ArrayList<Apflibrary>();
		adapter = new ArrayAdapter<Apflibrary>(getApplicationContext(),
				R.layout.apflibrary_row, listLibrary) {
			@Override
			public View getView(final int position, View convertView,
					ViewGroup parent) {
				// Inflates a row only when the list hands back no recycled view.
				if (convertView == null) {
					convertView = getLayoutInflater().inflate(
							R.layout.apflibrary_row, null);
				}
				Apflibrary n = listLibrary.get(position);
				ImageView img_dwnldoption = (ImageView) convertView
						.findViewById(R.id.apflibrary_row_img);
				TextView txt = (TextView) convertView
						.findViewById(R.id.apflibrary_row_txt);
				txt.setText(n.name);
				// Queries the tenders table once per row drawn, using the item id converted to a
				// string.
				if (dh.getSeen(Utilities.TABLE_TENDERS, String.valueOf(listLibrary.get(position).id))) {
					if (Utilities.LOG)
						Log.i("Apflibrary", "Seen = " + 1);
					img_dwnldoption.setImageResource(R.drawable.ic_action_read);
				} else {
					img_dwnldoption
							.setImageResource(R.drawable.ic_action_download);
				}
				return convertView;
			}

		};
		lv = (LoadMoreListView) findViewById(R.id.apflibrary_ll);
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(this);
		lv.setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {
			@Override
			public void onLoadMore() {
				if (!loading) {

					loading = true;
					// Raised before sending, so the first extra page starts at offset 10.
					skip = skip + 10;
					initializeDialog();
					dq.getDataRequest("tenders", skip);
				}
			}
		});
		initializeDialog();
		dq.getDataRequest("tenders", skip);
	}

	private void initializeDialog() {
		pd = new ProgressDialog(this);
		pd.setIcon(R.drawable.ic_launcher);
		pd.setTitle("E-Tenders");
		pd.setMessage("Loading Tenders please wait..");
		pd.show();
	}

	static class Apflibrary {
		String attachment;
		String name;
		int id;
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
		if (pd != null)
			pd.dismiss();
		loading = false;
		// Any exception while parsing stops the remaining items quietly; items already appended
		// are kept.
		try {
			JSONArray jarr = new JSONArray(result);
			// An empty array is taken as the end of the data.
			if (jarr.length() > 0) {
				for (int i = 0; i < jarr.length(); i++) {
					Apflibrary an = new Apflibrary();
					an.attachment = jarr.getJSONObject(i).getString(
							"attachment");
					an.name = jarr.getJSONObject(i).getString("name");
					an.id = jarr.getJSONObject(i).getInt("id");
					updateListdata(an);
				}
			} else {
				Toast.makeText(getApplicationContext(), "No more data",
						Toast.LENGTH_LONG).show();
			}
		} catch (Exception e) {
		}
	}

	private void updateListdata(Apflibrary av) {
		int j = 0;
		// append only if no listed item has the same id
		while (j < listLibrary.size() && listLibrary.get(j).id != av.id)
			j++;
		// j equals size only if the scan found no equal id: with ids 2 and 4 listed, a new 4 stops
		// at j = 1 and is skipped, while a new 9 reaches j = 2 and is added.
		if (j == listLibrary.size())
			listLibrary.add(av);
		adapter.notifyDataSetChanged();
		// Runs for every parsed item, even a skipped duplicate.
		lv.onLoadMoreComplete();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		showItem(position);

	}

	private void showItem(int position) {
		String link = listLibrary.get(position).attachment;
		Log.i("Apflibrary activity ", " download link  =  " + link);
		File file = Utilities.getSDPathFromUrl(link);
		// Whether a local copy exists is decided from the path derived from the link, before any
		// network check.
		if (!file.isFile()) {
			if (ServerRequest.isNetworkConnected(getApplicationContext())) {
				// Tested after connectivity, so an empty link while offline shows the connection
				// toast.
				if ("".equals(link))
					toast("Download not available.");
				else {
					// The position goes to the downloader and comes back in downloadListner to
					// identify the item.
					new Downloader(this, position, link, this)
							.execute();
				}
			} else
				toast("Oops !!! You need active internet connection to download.");
		} else {
			readFile(file);
		}
	}

	private void toast(String string) {
		Toast.makeText(this, string, Toast.LENGTH_LONG).show();
	}

	private void readFile(File file) {
		try {
			Intent i = new Intent(Intent.ACTION_VIEW);
			// Opened with the PDF MIME type whatever the file holds; no matching viewer raises
			// ActivityNotFoundException.
			i.setDataAndType(Uri.fromFile(file), "application/pdf");
			startActivity(i);
		} catch (ActivityNotFoundException ae) {
			toast("No application available to view this type of file. :(");
		}
	}

	@Override
	public void downloadListner(int position, String link, boolean result) {
		// Indexes listLibrary by the clicked position, which still names the same item since the
		// list is only ever appended to.
		int id = listLibrary.get(position).id;
		if (Utilities.LOG)
			Log.i("Apf Library", " id = " + listLibrary.get(position).id
					+ "bookname = " + listLibrary.get(position).name);
		// Marks the item seen when its download completed, and redraws the rows so getView draws
		// the read icon.
		dh.setSeen(Utilities.TABLE_TENDERS, result, String.valueOf(id));
		adapter.notifyDataSetChanged();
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
		// Every menu item is reported as handled, not only the home button.
		return true;
	}
}
