package com.ixdanex.apfnepal.help;

import org.json.JSONObject;

/**
 * One video read from a JSON object; key is the video's YouTube id.
 */
public class Apfvideo {
	
	int id;
	String title;
	String episode;
	String published_date;
	String thumbnail;
	String key;

	public int getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getEpisode() {
		return episode;
	}

	public String getPublished_date() {
		return published_date;
	}

	public String getThumbnail() {
		return thumbnail;
	}

	public String getKey() {
		return key;
	}

	/**
	 * Each key is read in its own try block, as in ApfEvents: a missing key leaves only that field
	 * at its default.
	 */
	public Apfvideo(JSONObject jObj){
		
		try{
			id = jObj.getInt("id");
		}catch(Exception ex){}
	
		try{
			title = jObj.getString("title");
		}catch(Exception ex){}
	
		try{
			episode = jObj.getString("episode");
		}catch(Exception ex){}
	
		try{
			published_date = jObj.getString("published_date");
		}catch(Exception ex){}
	
		try{
			thumbnail = jObj.getString("thumbnail");
		}catch(Exception ex){}
	
		try{
			key = jObj.getString("key");
		}catch(Exception ex){}
	}
}
