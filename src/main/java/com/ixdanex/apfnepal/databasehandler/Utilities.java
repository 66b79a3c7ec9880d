/*
 * Holds the table names, the table schema, the server base address and the debug switch shared by
 * the database classes. It also maps a URL to a file in an app folder on external storage.
 * createFilePath creates that folder when it is missing, so getSDPathFromUrl and checkFileExist
 * can both create the directory as a side effect.
 */
package com.ixdanex.apfnepal.databasehandler;

import android.os.Environment;

import java.io.File;

public class Utilities {
	
	public static final Boolean LOG = false;

	public static final String SD_PATH = Environment.getExternalStorageDirectory()
			+ "/apfnepal/";

	//table names
	public static final String TABLE_NEWS = "news";
	
	public static final String TABLE_NOTICES = "notices";
	
	public static final String TABLE_EBOOKS = "ebooks";
	
	public static final String TABLE_RESULTS = "results";
	
	public static final String TABLE_TENDERS = "tenders";
	
	public static final String TABLE_GETVACCANCY = "vaccancy";
	
	public static final String TABLE_GALLERY = "gallery";
	
	public static final String TABLE_EVENTS = "events";
	
	public static final String TABLE_VIDEO = "video";

	public static final String BASE_URL = "http://news-portal.example/apis/";

	/**
	 * Read by DatabaseHandler.onCreate. The keys are unquoted, which org.json accepts. Table keys
	 * must equal the TABLE_ constants, and field keys must equal the server's JSON keys, because
	 * saveData uses those keys as column names.
	 */
	public static final String DATABASES = "{news: {id:null,title:null,slug:null,description:null,published_date:null,image:null},notices: {id:null,name:null,published_date:null,attachment:null},ebooks: {id:null,name:null,attachment:null,seen:null},results: {id:null,name:null,attachment:null,seen:null},tenders: {id:null,name:null,attachment:null,seen:null},vaccancy: {id:null,name:null,attachment:null,ValidFrom:null,valid_till:null,description:null,published_date:null},gallery: {id:null,title:null,img:null,photo:null},events: {id:null,name:null,slug:null,description:null,venue:null,start_date:null,end_date:null},video:{id:null,title:null,slug:null,description:null,episode:null,published_date:null,key:null,thumbnail:null}}";

	/**
	 * When true, the trace methods in DatabaseHandler and MyDataQuery print their messages to
	 * standard output.
	 */
	public static final boolean debug = false;

	/**
	 * Takes the text after the last slash, so ".../files/a.pdf" gives "a.pdf". A URL with no slash
	 * is returned whole, and a null URL gives null.
	 */
	private static String getFileNameFromUrl(String url) {
		String s = null;
		try {
			s = url.substring(url.lastIndexOf("/") + 1);
		} catch (Exception e) {
		}
		return s;
	}

	public static File getSDPathFromUrl(String url) {
		return createFilePath(SD_PATH, getFileNameFromUrl(url));
	}

	public static boolean checkFileExist(String url) {
		File f = createFilePath(SD_PATH, getFileNameFromUrl(url));
		return f.exists();

	}

	private static File createFilePath(final String folder,
			final String filename) {
		File f = new File(folder);
		if (!f.exists()) {
			f.mkdirs();
		}
		return new File(f, filename);

	}
}
