package com.ixdanex.apfnepal.help;

import org.json.JSONObject;

/**
 * One photo album read from a JSON object; photo_coll is the raw JSON array of {name, image}.
 */
public class ApfGallery {
	
	int id;
	String title;
	String img;
	String photo_coll;

	public int getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getImg() {
		return img;
	}

	public String getPhoto_coll() {
		return photo_coll;
	}

	/**
	 * Each key is read in its own try block, as in ApfEvents: a missing key leaves only that field
	 * at its default.
	 */
	public ApfGallery(JSONObject jObj){
		
		try{
			id = jObj.getInt("id");
		}catch(Exception ex){}
	
		try{
			title = jObj.getString("title");
		}catch(Exception ex){}
	
		try{
			img = jObj.getString("img");
		}catch(Exception ex){}
	
		try{
			photo_coll = jObj.getString("photo");
		}catch(Exception ex){}
	}
}
