/*
 * Stores JSON objects as rows in SQLite tables and reads them back as JSON arrays. onCreate builds
 * the tables from the JSON schema in Utilities.DATABASES, and saveData turns each JSON key into a
 * column value. getData, getVideos and findData run queries and pass the cursor to
 * getJSONFromCursor, which builds one JSONObject per row. Each data method opens the database and
 * closes it before returning, so no connection is held between calls. setSeen and getSeen keep a
 * per-row seen flag, matched on the server's id column.
 */
package com.ixdanex.apfnepal.databasehandler;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DatabaseHandler extends SQLiteOpenHelper {
	
	/**
	 * Raising this number makes SQLiteOpenHelper call onUpgrade on installs that already hold an
	 * older version.
	 */
	private static final int DATABASE_VERSION = 2;
	private static final String DATABASE_NAME = "rashifal";
	/**
	 * Local row key created as the first column of every table; getJSONFromCursor relies on it
	 * being column 0 when it skips that column.
	 */
	private static final String KEY_ID = "_ids";
	
	public DatabaseHandler(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}
	
	@Override
	public void onCreate(SQLiteDatabase db) {
		try{
			// Top-level keys are table names, and each nested object's keys are column names; the
			// null values are never read.
			JSONObject objDatabase = new JSONObject(Utilities.DATABASES);
			Iterator<String> keys_table = objDatabase.keys();

		    while( keys_table.hasNext() ){    
		    	String table_name = keys_table.next();
		    	// Each table has its own try block, so a table whose definition fails does not
		    	// stop the tables after it.
		    	try{
		    		JSONObject objTable = objDatabase.getJSONObject(table_name);
		    		// For notices, with fields id, name, published_date and attachment, the result
		    		// is the _ids autoincrement key followed by four TEXT columns. IF NOT EXISTS
		    		// lets onUpgrade rerun this over tables that are still present.
		    		String rawQuery = "CREATE TABLE IF NOT EXISTS `" + table_name + "`(`"+KEY_ID+"` INTEGER PRIMARY KEY AUTOINCREMENT";
		    		
		    		Iterator<String> keys_field = objTable.keys();
				    while( keys_field.hasNext() ){ // one TEXT column per field
				    	String field_name = keys_field.next();
				    	rawQuery += ", `"+ field_name +"` TEXT";
				    }
		
				rawQuery += " )"; // close the column list
				trace("onCreate query " + rawQuery);
			    db.execSQL(rawQuery);
		    	}catch(Exception e){e.printStackTrace();}
		    }
		}catch(Exception e){e.printStackTrace();}
	}
	
	/**
	 * Only the notices table is dropped and rebuilt, losing its rows. The other tables survive
	 * through IF NOT EXISTS with their existing columns.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Drop older table if existed
		db.execSQL("DROP TABLE IF EXISTS " + Utilities.TABLE_NOTICES);
		// Create tables again
		onCreate(db);
	}

	/**
	 * Each JSON key must name a column of the table; SQLiteDatabase.insert reports a failed insert
	 * by returning -1 rather than throwing.
	 */
	public void saveData(String table_name, JSONObject jsObj){
		
		trace("original Obj = " + jsObj.toString());

		SQLiteDatabase db = this.getWritableDatabase();
		
	    ContentValues values = new ContentValues();

	    Iterator<String> keys = jsObj.keys();

	    while( keys.hasNext() ){ // saving data fields
	    	String currentKey = keys.next();
		    String currentValue = "";
			try {currentValue = jsObj.getString(currentKey);} catch (JSONException e) {e.printStackTrace();}
		    values.put(currentKey, currentValue);
	    }
	    // Inserting Row
	    
	    db.insert(table_name, null, values);
	    db.close(); // Closing database connection
	}

	public JSONArray getData(String table, int skip) {
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor;
		// These five tables page 20 rows at a time in stored order. The others page 10 rows,
		// newest published_date first. Gallery, events and ebooks have no published_date column.
		// For example, skip 20 gives LIMIT 20,20, which is rows 21 to 40.
		if(table.equals("events") || table.equals("gallery") || table.equals("ebooks") || table.equals("results") || table.equals("tenders"))
		{
			cursor = db.rawQuery("SELECT * FROM " + table + " LIMIT " + skip + ",20" ,null);
		} else {
			cursor = db.rawQuery("SELECT * FROM " + table + " ORDER BY published_date DESC LIMIT " + skip + ",10" ,null);
		}
		JSONArray jArr = getJSONFromCursor(cursor);

		db.close();
		return jArr;
	}

    /**
     * Always returns the first 12 stored videos.
     */
    public JSONArray getVideos() {
        int skip = 0;
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor;
        cursor = db.rawQuery("SELECT * FROM " + Utilities.TABLE_VIDEO + " LIMIT " + skip + ",12" ,null);
        JSONArray jArr = getJSONFromCursor(cursor);
        Log.i("databasehandler", "homedata = " + jArr.toString());
        db.close();
        return jArr;
    }

    /**
     * A null key returns every row of the table. Otherwise value is bound as a query argument
     * rather than joined into the SQL.
     */
    public JSONArray findData(String table_name, String key, String value, int skip) {
		SQLiteDatabase db = this.getReadableDatabase();
		
		Cursor cursor;
		
		if(key == null){
			cursor = db.query(table_name, null, null, null, null, null, null, null);
		} else {
			cursor = db.query(table_name, null, key + "=?", new String[] {value}, null, null, null, null);
		}

		JSONArray retJSONArr = getJSONFromCursor(cursor);

		db.close();
		return retJSONArr;
	}

	/**
	 * Every value is read as a string. The cursor is closed here, so callers must not use it
	 * afterwards.
	 */
	private JSONArray getJSONFromCursor(Cursor cursor) {
		JSONArray retJSONArr = new JSONArray();
		// A cursor with no rows gives an empty array.
		if (cursor.moveToFirst()) {
		    do {
		        JSONObject jObj = new JSONObject();

		        String[] columnName = cursor.getColumnNames();

		        // column 0 is the local _ids key and is skipped
		        for( int i=1; i<cursor.getColumnCount(); i++){
			      String fkey=columnName[i];
			      String fval=cursor.getString(i);
			      try {
					jObj.put(fkey, fval);
				} catch (org.json.JSONException e) {
					e.printStackTrace();
				}
		        }

		        retJSONArr.put(jObj);

		    } while (cursor.moveToNext());
		}

		cursor.close();
		return retJSONArr;
	}

	/**
	 * True when at least one row matches; MyDataQuery uses this to skip ids that are already
	 * stored.
	 */
	public boolean existData(String table_name, String key, String value) {
		SQLiteDatabase db = this.getReadableDatabase();
		
		Cursor cursor = db.query(table_name, null, key + "=?", new String[] {value}, null, null, null, null);
		
		boolean ret = false;

		if (cursor.moveToFirst()) {
			ret = true;
		}
		cursor.close();db.close();
		
		return ret;
	}

	/**
	 * Removes the rows only; the tables and their columns remain.
	 */
	public void deleteAllData(String[] table_name) {
		SQLiteDatabase db = this.getWritableDatabase();
		
		for (String string : table_name) {
			db.delete(string, null, null);
		}
		db.close();
	}

	public void deleteDataByID(String table_name, String key, String value) {
		SQLiteDatabase db = this.getWritableDatabase();
		
		if(key == null){
			db.delete(table_name, null, null);
		} else {
			db.delete(table_name, key+"=?", new String[]{value});
		}
		db.close();
	}

	public void trace(String msg) {if(Utilities.debug){System.out.println(msg);}}

    /**
     * seen is a TEXT column, so SQLite stores 1 and 0 as the text "1" and "0", which is what
     * getSeen compares. Rows are matched on the server id column, not _ids.
     */
    public void setSeen(String table, boolean seen, String id) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues cv=new ContentValues();
        cv.put("seen",seen? 1 : 0);

        db.update(table, cv, "id = ?", new String[]{id});
        db.close();
    }

	public boolean getSeen(String table, String id) {
		SQLiteDatabase db = this.getReadableDatabase();

		boolean ret=false;

		Cursor cr= db.query(table,null,"id =?",new String[] {id},null,null,null);

		if (cr!=null && cr.moveToFirst()) {
			// True only when the stored value is exactly "1". A missing row or value gives false.
			if("1".equals(cr.getString(cr.getColumnIndex("seen")))) ret= true;
		}
		if (cr != null) cr.close();
		db.close();
		return ret;
	}
}
