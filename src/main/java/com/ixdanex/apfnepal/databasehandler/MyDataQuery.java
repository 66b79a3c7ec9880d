/*
 * Loads content lists for a table, returning cached SQLite rows first and then refreshing them
 * from the server. getDataRequest(table, skip) reads a page through DatabaseHandler.getData and
 * reports it to the OnConnectionResult listener if it is non-empty. It then always starts an
 * AsyncCall that downloads the matching page, stores rows whose id is new, and reports the
 * downloaded array. One request can therefore reach the listener twice: first with cached rows,
 * then with server rows.
 */
package com.ixdanex.apfnepal.databasehandler;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class MyDataQuery {

	Context context;
	/**
	 * Listener that receives the table name and a JSON array as text.
	 */
	OnConnectionResult action;
	DatabaseHandler db;
	
	public MyDataQuery(Context context, OnConnectionResult action){
		this.context =context;
		this.action = action;
		db= new DatabaseHandler(context);
	}
	
	public void getDataRequest(String table, int skip){
		JSONArray jArr = db.getData(table, skip);

		// serve cached rows first, then refresh from the server
		if(jArr.length() > 0){
			action.onCompletedWithResult(table, jArr.toString());
		}
		queryOnline(table, skip);
			
	}
	
	/**
	 * Only goes online, with no cached result reported first. When there is no network, it shows a
	 * toast and the listener is never called.
	 */
	public void getDataRequest(String table, ArrayList<BasicNameValuePair> parameters){
		if(ServerRequest.isNetworkConnected(context)){
			trace("Performing online query");
			new AsyncCall(table, parameters).execute();
		}else{
			Toast.makeText(context, "No internet connection", Toast.LENGTH_SHORT).show();
		}
	}
	
	public void trace(String msg) {
		if(Utilities.debug){
		System.out.println(msg);
	}}
	
	@SuppressLint("NewApi") 
	public class AsyncCall extends AsyncTask<Void, Void, String> {
		String table;
		int skip;
		ArrayList<BasicNameValuePair> parameters;
		
		AsyncCall(String table, int skip){
			super();
			this.table=table;
			this.skip=skip;
		}
		
		AsyncCall(String table, ArrayList<BasicNameValuePair> parameters){
			super();
			this.table=table;
			this.parameters=parameters;
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
 
		@Override
		protected String doInBackground(Void... arg0) {
			ServerRequest request = new ServerRequest();
			String response = null;
			// The table name selects the endpoint; the path ends in offset and count, so news with
			// skip 10 requests getNews/10/10. Events always request the first 20. An unmatched
			// table leaves response null.
			if (Utilities.TABLE_NEWS.equals(table)){
				response = request.requestGetHttp(Utilities.BASE_URL + "getNews/" + skip + "/10");
			} else if (Utilities.TABLE_NOTICES.equals(table)) {
				response = request.requestGetHttp(Utilities.BASE_URL + "getNotices/" + skip + "/10");
			} else if (Utilities.TABLE_GALLERY.equals(table)) {
				response = request.requestGetHttp(Utilities.BASE_URL + "getGallery/" + skip + "/10");
			} else if (Utilities.TABLE_VIDEO.equals(table)) {
				response = request.requestGetHttp(Utilities.BASE_URL + "getVideos/" + skip + "/10");
            } else if (Utilities.TABLE_GETVACCANCY.equals(table)) {
				response = request.requestGetHttp(Utilities.BASE_URL + "getVacancies/" + skip + "/10");
            } else if (Utilities.TABLE_EVENTS.equals(table)) {
				response = request.requestGetHttp(Utilities.BASE_URL + "getEvents/0/20");
            }else if (Utilities.TABLE_EBOOKS.equals(table)) {
				response = request.requestGetHttp(Utilities.BASE_URL + "getEbooks/" + skip + "/10");
            }else if (Utilities.TABLE_RESULTS.equals(table)) {
				response = request.requestGetHttp(Utilities.BASE_URL + "getResults/" + skip + "/10");
            }else if (Utilities.TABLE_TENDERS.equals(table)) {
				response = request.requestGetHttp(Utilities.BASE_URL + "getTenders/" + skip + "/10");
            }
			return response;
		}
 
		@Override
		protected void onPostExecute(String result) {
			// Runs on the main thread once the download finishes, so the database writes and the
			// listener call happen there.
			saveDatabase(table, result);
		}
		
	}
	
	private void queryOnline(String table, int skip){
		new AsyncCall(table, skip).execute();
	}

	/**
	 * A null or unparsable response throws on the first line, and the listener then receives "[]".
	 * A failing element is skipped without stopping the rest. The listener gets the whole
	 * downloaded array, including rows that were already stored.
	 */
	private void saveDatabase(String table, String result) {
		try{
			JSONArray jArr= new JSONArray(result);

			int jArrLength = jArr.length();

			for(int i=0; i<jArrLength; i++){
				try {
					JSONObject jObj = jArr.getJSONObject(i);
					if(!db.existData(table, "id", jObj.getString("id"))){
						// New ebooks rows start with seen "0", so getSeen returns false until
						// setSeen marks them.
						if(table.equals(Utilities.TABLE_EBOOKS)){
							jObj.put("seen", "0");
						}
						db.saveData(table, jObj);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			action.onCompletedWithResult(table, jArr.toString());
		}catch(Exception e){
			e.printStackTrace();
			action.onCompletedWithResult(table, "[]");
		}
	}
	
	public interface OnConnectionResult{
		public void onCompletedWithResult(String table, String result);
	}
}
