/*
 * Shows a scrolling list of events loaded from the "events" table. onCreate builds an adapter over
 * listEvents, shows a progress dialog and sends one request with skip at 0. The reply arrives in
 * onCompletedWithResult, because this activity was passed to MyDataQuery as its listener. That
 * method dismisses the dialog, clears the list when the device is online, parses the JSON array
 * into ApfEvents rows and refreshes the adapter. onStart and onStop report this screen's lifecycle
 * to analytics.
 */
package com.ixdanex.apfnepal;

import android.app.ActionBar;
import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;
import com.ixdanex.apfnepal.databasehandler.MyDataQuery;
import com.ixdanex.apfnepal.databasehandler.ServerRequest;
import com.ixdanex.apfnepal.help.ApfEvents;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import org.json.JSONArray;

public class ApfEventsActivity extends Activity implements MyDataQuery.OnConnectionResult
{
	MyDataQuery dq;
	/**
	 * Backing list shared with the adapter, which reads it by position in getView, so each change
	 * must be followed by notifyDataSetChanged.
	 */
	ArrayList<ApfEvents> listEvents;
	ListView lv;
	ArrayAdapter<ApfEvents> adapter;
	ProgressDialog pd;
	boolean loading = false;
	int skip = 0;
	DisplayImageOptions option;
	ImageLoader loader;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{	
		super.onCreate(savedInstanceState);
		setContentView(R.layout.apfevents_activity);
		setTitle("Latest Events");
		ActionBar actionBar = getActionBar();
		actionBar.setHomeButtonEnabled(true);
		actionBar.setDisplayHomeAsUpEnabled(true);
		
		dq = new MyDataQuery(this, this);
		listEvents = new ArrayList<ApfEvents>();
		// Each row is built by getView: it inflates apfevents_row when there is no recycled view,
		// looks up the five text views and fills them from the event at that position.
		adapter = new ArrayAdapter<ApfEvents>(getApplicationContext(), R.layout.apfevents_row, listEvents)
		{
			@Override
			public View getView(int position, View convertView, ViewGroup parent) 
			{
				ViewHolderItem viewitem = new ViewHolderItem();
				if(convertView == null)
				{
					convertView = getLayoutInflater().inflate(R.layout.apfevents_row, null);		
				}
				
				viewitem.apfevent_name = (TextView) convertView.findViewById(R.id.apfevents_name);
				viewitem.apfevent_venue = (TextView) convertView.findViewById(R.id.apfevents_venue);
				viewitem.apfevent_desc = (TextView) convertView.findViewById(R.id.apfevents_desc);
				viewitem.apfevent_start = (TextView) convertView.findViewById(R.id.apfevents_startdate);
				viewitem.apfevent_end = (TextView) convertView.findViewById(R.id.apfevents_enddate);
				
				convertView.setTag(viewitem);
				
				ApfEvents n = listEvents.get(position);
				viewitem.apfevent_name.setText(n.getApfevents_name());
				viewitem.apfevent_venue.setText(n.getApfevents_venue());
				viewitem.apfevent_desc.setText(n.getApfevents_desc());
				// The date fields get a label and a line break in front, so a start date is shown
				// as "Start Date \n " followed by the value.
				viewitem.apfevent_start.setText("Start Date \n " + n.getApfevents_startdate());
				viewitem.apfevent_end.setText("End Date \n " + n.getApfevents_enddate());
								
				return convertView;
			}		
		};
		
		lv = (ListView) findViewById(R.id.apfEvents_ll);
		lv.setAdapter(adapter);
		
		initializeDialog();
		// skip is still 0 here, so this asks for the first page of events; the reply comes back
		// through onCompletedWithResult.
		dq.getDataRequest("events", skip);
	}
	
	private void initializeDialog()
	{
		pd = new ProgressDialog(this);
		pd.setIcon(R.drawable.ic_launcher);
		pd.setTitle("APF Events");
		pd.setMessage("Loading news please wait..");
		pd.show();
	}
	@Override
	protected void onStart() {
		super.onStart();
		// Analytics is started in onStart and stopped in onStop, so the tracked time matches when
		// this screen is visible.
		EasyTracker.getInstance().activityStart(this);
	}
	@Override
	protected void onStop() {
		super.onStop();
		EasyTracker.getInstance().activityStop(this);
	}
	@Override
	public void onCompletedWithResult(String table, String result) 
	{
		Log.i("ApfEventsActivity", " result = " +result);
		// pd is set in initializeDialog before the request is sent; the check only guards against
		// a reply that arrives with no dialog.
		if(pd != null)
			pd.dismiss();
		
		loading = false;
	
		// Fresh data is expected when online, so drop the old list first
		if(ServerRequest.isNetworkConnected(getApplicationContext()))
		{
			// When offline nothing is cleared, so parsed rows are appended after whatever is
			// already listed.
			if(listEvents.size() > 0)
				listEvents.clear();
			adapter.notifyDataSetChanged();
		}
		try{
			// A result that is not a JSON array, or an element ApfEvents cannot be built from,
			// drops into the empty catch and ends the method with no toast.
			JSONArray jarr = new JSONArray(result);
			Log.i("ApfEventsActivity", " count = " +jarr.length());
			// An empty array adds nothing and only shows a toast.
			if( jarr.length() > 0)
			{
				for(int i =  0; i < jarr.length(); i++)
				{
					ApfEvents av = new ApfEvents(jarr.getJSONObject(i));
					listEvents.add(av);
				}
				adapter.notifyDataSetChanged();
			}
			else{
				Toast.makeText(getApplicationContext(), "No data Available", Toast.LENGTH_LONG).show();
			}
		}catch(Exception e)
		{
			
		}
	}
	@Override
	public void onBackPressed() 
	{
		finish();
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Only the home/up button finishes the screen, but true is returned for every item, so all
		// menu selections are treated as handled.
		if(item.getItemId() == android.R.id.home)
			finish();
		return true;
	}
	
	/**
	 * Holds the five text views of one event row while getView fills them.
	 */
	static class ViewHolderItem
	{
		TextView apfevent_name, apfevent_venue, apfevent_desc, apfevent_start, apfevent_end;		
	}
}
