/*
 * Lists e-books from the "ebooks" table in pages of 10 and marks each row with a read or a
 * download icon. The icon depends on the seen flag kept in DatabaseHandler. Load-more follows the
 * same loading-flag and skip pattern as the other list screens, and updateListdata appends only
 * books with new ids. A click maps the book's attachment URL to a local file through Utilities. If
 * that file exists, a PDF viewer is opened; otherwise, when online with a non-empty link, a
 * Downloader is started. The download callback stores the seen flag for that book and refreshes
 * the rows.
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

public class ApfLibraryActivity extends Activity implements MyDataQuery.OnConnectionResult, Downloader.onDownloadCompleteListner, AdapterView.OnItemClickListener 
{
	/**
	 * Rows shown by the adapter; clicks and the download callback reach a book by its position in
	 * this list.
	 */
	ArrayList<Apflibrary> listLibrary;
	MyDataQuery dq;
	ArrayAdapter<Apflibrary> adapter;
	ProgressDialog pd;
	LoadMoreListView lv;
	boolean loading = false;
	int skip = 0;
	/**
	 * Stores a seen flag per book in TABLE_EBOOKS, keyed by the book id as a string; getView reads
	 * it and downloadListner writes it.
	 */
	DatabaseHandler dh;
	String fileName;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);	
		setContentView(R.layout.apflibrary);
		setTitle("Library");
		
		ActionBar actionBar = getActionBar();
		actionBar.setHomeButtonEnabled(true);
		actionBar.setDisplayHomeAsUpEnabled(true);
		
		dq = new MyDataQuery(this, this);
		dh = new DatabaseHandler(this);
		
		listLibrary = new ArrayList<Apflibrary>();
		adapter = new ArrayAdapter<Apflibrary>(getApplicationContext(), R.layout.apflibrary_row, listLibrary)
		{
			@Override
			public View getView(int position, View convertView, ViewGroup parent) 
			{
				if(convertView  == null)
				{
					convertView = getLayoutInflater().inflate(R.layout.apflibrary_row, null);
					
				}
				Apflibrary n = listLibrary.get(position);
				// The icon is set in both branches, so a recycled row never keeps the previous
				// book's icon.
				ImageView img_dwnldoption = (ImageView) convertView.findViewById(R.id.apflibrary_row_img);
				TextView txt = (TextView) convertView.findViewById(R.id.apflibrary_row_txt);
				txt.setText(n.name);
				
				// Already downloaded books show the read icon
				if(dh.getSeen(Utilities.TABLE_EBOOKS, String.valueOf(listLibrary.get(position).id)))
				{
					
					if(Utilities.LOG)
						Log.i("Apflibrary", "Seen = 1");
					img_dwnldoption.setImageResource(R.drawable.ic_action_read);
				}
					
					else
				img_dwnldoption.setImageResource(R.drawable.ic_action_download);
				return convertView;
			}
		};
		lv = (LoadMoreListView) findViewById(R.id.apflibrary_ll);
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(this);
		
		lv.setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() 
		{			
			@Override
			public void onLoadMore() 
			{
				if(!loading)
				{
					// Same guard as the gallery screen: one pending request at a time, with skip
					// moving 0, 10, 20 and so on.
					loading = true;
					skip+=10;
					initializeDialog();
					dq.getDataRequest("ebooks", skip);
				}
			}
		});
		initializeDialog();
		dq.getDataRequest("ebooks", skip);
		
	}
	
	private void initializeDialog()
	{
		pd = new ProgressDialog(this);
		pd.setIcon(R.drawable.ic_launcher);
		pd.setTitle("APF Library");
		pd.setMessage("Loading Library list please wait..");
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
	public void onCompletedWithResult(String table, String result) 
	{
		if(pd != null)
			pd.dismiss();
		loading = false;
		
		try{
			// Each element must have "attachment", "name" and "id"; a missing key throws into the
			// empty catch, and the remaining elements of that page are skipped.
			JSONArray jarr = new JSONArray(result);
			
			if(jarr.length() > 0)
			{
				for(int i = 0; i < jarr.length(); i++)
				{
					Apflibrary an = new Apflibrary();
					an.attachment = jarr.getJSONObject(i).getString("attachment");
					an.name = jarr.getJSONObject(i).getString("name");
					an.id = jarr.getJSONObject(i).getInt("id");
					
					updateListdata(an);
				}	
				
				
			}
			
			else
				Toast.makeText(getApplicationContext(), "No more data", Toast.LENGTH_LONG).show();
		}
			
		
		catch(Exception e)
		{}
		}

	// Appends the book unless one with the same id is already listed
	private void updateListdata(Apflibrary av) 
	{
		int j;
		
		for(j = 0; j < listLibrary.size(); j++)
		{
			if(listLibrary.get(j).id == av.id)
				break;
		}
		
		if( j == listLibrary.size())
		{
			listLibrary.add(av);
		}
		adapter.notifyDataSetChanged();
		// Called once per parsed book, so a page with no items ends without signalling load-more
		// complete.
		lv.onLoadMoreComplete();
}

	@Override
	public void onItemClick(AdapterView<?> parent, View view,int position, long id) 
	{			
		showItem(position);
	
	}
	
	private void showItem(int position)
{
	String link = listLibrary.get(position).attachment;

	Log.i("Apflibrary activity ", " download link  =  " + link);
	// Whether the URL's local file already exists decides between opening it and downloading it.
	File file = Utilities.getSDPathFromUrl(link);
	
	if(!file.isFile())
	{
		//Check Internet connection
			if(ServerRequest.isNetworkConnected(getApplicationContext()))
			{
				// An empty attachment string means the book has no download, so no Downloader is
				// created.
				if("".equals(link))
					toast("Download not available.");
				else
					new Downloader(this, position, link, this).execute();	
			}
				
			else
				toast("Oops !!! You need active internet connection to download.");
	
	}
	else
	{
		readFile(file);
	}
}

private void toast(String string) {
Toast.makeText(this, string, Toast.LENGTH_LONG).show();	
}

private void readFile(File file)
{
try{	
	Intent i = new Intent(Intent.ACTION_VIEW);
	// The file is offered to any app that handles the PDF MIME type; with none installed,
	// startActivity throws ActivityNotFoundException and the toast below is shown.
	i.setDataAndType(Uri.fromFile(file), "application/pdf");
	startActivity(i);
	
	}														
catch(ActivityNotFoundException e)
{
toast("No application available to view this type of file. :(");
}
}
	@Override
	public void downloadListner(int index, String link, boolean completed) {
		// index is the position given to Downloader; listLibrary is only appended to in this
		// class, so that position still refers to the same book.
		int id = listLibrary.get(index).id;

		if(Utilities.LOG)
			Log.i("Apf Library", " id = " + listLibrary.get(index).id + "bookname = " + listLibrary.get(index).name);
		// The completed flag is saved as the book's seen state, and the refresh lets getView
		// switch its icon between download and read.
		dh.setSeen(Utilities.TABLE_EBOOKS, completed, String.valueOf(id));
		adapter.notifyDataSetChanged();
		}
	
	/**
	 * Plain holder for one book as parsed from the server reply: its attachment URL, its numeric
	 * id and its display name.
	 */
	static class Apflibrary
	{
		String attachment;
		int id;
		String name;
	}

	@Override
	public void onBackPressed() {
		finish();
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if(item.getItemId() == android.R.id.home)
			finish();
		return true;
	}

}
