/*
 * Lists notices requested through MyDataQuery under the "notices" table name, fetching a further
 * page by adding 10 to skip when the list reaches its end. Each notice row also shows its
 * attachments as numbered, tappable links. Results arrive in onCompletedWithResult, are turned
 * into ApfNotices and merged into listNotices by id before the adapter refreshes. Tapping an
 * attachment calls showItem, which opens a file already stored for that link as a PDF through
 * readFile, or starts a Downloader when none exists and the device is online. The loading flag and
 * skip are shared by the load-more listener and the result callback.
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
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;
import com.mantraidas.apfnepal.downloader.Downloader;
import com.ixdanex.apfnepal.databasehandler.MyDataQuery;
import com.ixdanex.apfnepal.databasehandler.ServerRequest;
import com.ixdanex.apfnepal.databasehandler.Utilities;
import com.ixdanex.apfnepal.help.ApfNotices;
import com.yuvi.pulltorefresh.LoadMoreListView;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ApfNoticeActivity extends Activity implements
		MyDataQuery.OnConnectionResult, Downloader.onDownloadCompleteListner {
	MyDataQuery dq;
	ArrayList<ApfNotices> listNotices;
	ArrayAdapter<ApfNotices> adapter;
	LoadMoreListView lv;
	/**
	 * Set when a load-more request is sent and cleared when any result arrives, so reaching the
	 * end of the list again cannot stack requests.
	 */
	boolean loading = false;
	/**
	 * Request offset: 0 for the first page, then 10, 20 and so on.
	 */
	int skip = 0;
	ProgressDialog pd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.apfnotice_activity);
		setTitle("Notices");
		ActionBar actionBar = getActionBar();
		actionBar.setHomeButtonEnabled(true);
		actionBar.setDisplayHomeAsUpEnabled(true);
		dq = new MyDataQuery(this, this);
		listNotices = new ArrayList<ApfNotices>();
		adapter = new ArrayAdapter<ApfNotices>(getApplicationContext(),
				R.layout.apfnotice_listrow, listNotices) {

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				ViewHolderItem viewitem = new ViewHolderItem();

				// A new row has its views looked up once and stored in its tag; a recycled row
				// reads them back from that tag.
				if (convertView == null) {
					convertView = getLayoutInflater().inflate(
							R.layout.apfnotice_listrow, null);

					viewitem.ll = (LinearLayout) convertView
							.findViewById(R.id.apfnotice_submenu_ll);
					viewitem.notice_title = (TextView) convertView
							.findViewById(R.id.apfnotice_txt_title);
					viewitem.notice_date = (TextView) convertView
							.findViewById(R.id.apfnotice_txt_date);
					convertView.setTag(viewitem);
				} else {
					viewitem = (ViewHolderItem) convertView.getTag();
				}
				ApfNotices n = listNotices.get(position);
				viewitem.notice_title.setText(n.getName());
				viewitem.notice_date.setText(n.getPublished());
				Log.i("Apfnoticeactivity ", " name = "+n.getName()+" date "+ n.getPublished());
				// A recycled row still holds the attachment links of the notice it showed before,
				// so they are cleared before this notice's links are added.
				viewitem.ll.removeAllViews();

				try {
					// The attachment string is read as a JSON array of objects with name and url;
					// each becomes a row numbered from 1, such as "1 . name". If parsing fails,
					// the stack trace is printed and no further links are added, leaving only
					// those added before the failure.
					JSONArray jarrys = new JSONArray(n.getAttachment());
					Log.i("ApfNoticeActivity",
							"subnotices" + n.getAttachment());
					/**
					 * help to make list of attachments, each title opening
					 * its own file
					 */
					for (int i = 0; i < jarrys.length(); i++) {
						JSONObject jobjs = jarrys.getJSONObject(i);
						LinearLayout lin = (LinearLayout) getLayoutInflater()
								.inflate(R.layout.apfnotice_row_submenu, null);
						TextView tv = (TextView) lin
								.findViewById(R.id.txt_title);
						tv.setText((i + 1) + " . " + jobjs.getString("name"));
						// A final local each iteration, so every listener keeps its own URL.
						final String attachmentLink = jobjs.getString("url");
						tv.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View arg0) {

								showItem(attachmentLink);
							}
						});

						viewitem.ll.addView(lin);
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
				return convertView;
			}
		};
		lv = (LoadMoreListView) findViewById(R.id.apfNotice_ll);
		lv.setAdapter(adapter);
		lv.setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {
			@Override
			public void onLoadMore() {
				if (!loading) {
					loading = true;
					skip = skip + 10; // next skip value
					initializeDialog();
					dq.getDataRequest("notices", skip);
				}
			}
		});
		initializeDialog();
		dq.getDataRequest("notices", skip);
	}

	private void initializeDialog() {
		pd = new ProgressDialog(this);
		pd.setIcon(R.drawable.ic_launcher);
		pd.setTitle("APF Notices");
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

	@Override
	public void onCompletedWithResult(String table, String result) {
		Log.i("ApfNotices Activity", " result = " + result);
		if (pd != null) {
			pd.dismiss();
		}
		loading = false;
		try {
			JSONArray jarr = new JSONArray(result);
			Log.i("ApfNewsActivity", " count = " + jarr.length());
			// Non-empty pages are merged item by item, and updateListdata also signals load-more
			// completion. An empty array shows a toast, while an unparsable result is dropped
			// silently; in both cases the list stays unchanged.
			if (jarr.length() > 0) {
				for (int i = 0; i < jarr.length(); i++) {
					ApfNotices an = new ApfNotices(jarr.getJSONObject(i));
					updateListdata(an);
				}

			} else {
				Toast.makeText(getApplicationContext(), "No more data",
						Toast.LENGTH_LONG).show();
			}
		} catch (Exception e) {

		}

	}

	/**
	 * Appends only when no listed notice has the same id: the scan ends with i equal to size
	 * exactly when nothing matched, for example i reaches 5 in a list of 5. The adapter refresh
	 * and load-more completion happen on every call.
	 */
	private void updateListdata(ApfNotices av) {

		int i = 0, size = listNotices.size();
		for (i = 0; i < size; i++) {
			if (listNotices.get(i).getId() == av.getId()) {
				break;
			}
		}
		if (i == size) {
			listNotices.add(av);
		}

		adapter.notifyDataSetChanged();
		lv.onLoadMoreComplete();
	}

	/**
	 * The checks run in this order. A file already stored for the link opens at once, even
	 * offline. Otherwise an offline device gets the connection toast, even for an empty link. Only
	 * an online device with a non-empty link starts a download, with index 0.
	 */
	private void showItem(String link) {
		Log.i("Apflibrary activity ", " download link  =  " + link);
		File file = Utilities.getSDPathFromUrl(link);
		if (!file.isFile()) {
			if (ServerRequest.isNetworkConnected(getApplicationContext())) {
				if ("".equals(link)) {
					toast("Download not available.");
				} else {
					new Downloader(this, 0, link, this).execute();
				}
			} else {
				toast("Oops !!! You need active internet connection to download.");
			}

		} else {
			readFile(file);
		}
	}

	/**
	 * The file is always offered as a PDF; if no installed app handles that type, startActivity
	 * throws ActivityNotFoundException and a toast is shown instead.
	 */
	private void readFile(File file) {

		try {
			// checks whether their is existing app or not to display the file
			// and display the file.
			Intent i = new Intent(Intent.ACTION_VIEW);
			i.setDataAndType(Uri.fromFile(file), "application/pdf");
			startActivity(i);
		} catch (ActivityNotFoundException e) {
			toast("No application available to view this type of file. :(");
		}

	}

	private void toast(String string) {
		Toast.makeText(getApplicationContext(), string, Toast.LENGTH_LONG).show();

	}

	@Override
	public void downloadListner(int index, String link, boolean completed) {
	}

	static class ViewHolderItem {
		TextView notice_title;
		TextView notice_date;
		TextView notice_submenu;
		LinearLayout ll;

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
