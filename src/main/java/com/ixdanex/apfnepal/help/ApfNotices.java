package com.ixdanex.apfnepal.help;

import org.json.JSONObject;

/**
 * One notice read from a JSON object; attachment is the raw JSON array of {name, url}.
 */
public class ApfNotices {
	
	int id;
	String name;
	String published;
	String attachment;

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getPublished() {
		return published;
	}

	public String getAttachment() {
		return attachment;
	}

	/**
	 * Each key is read in its own try block, as in ApfEvents: a missing key leaves only that field
	 * at its default.
	 */
	public ApfNotices(JSONObject jObj){
		
		try{
			id = jObj.getInt("id");
		}catch(Exception ex){}
	
		try{
			name = jObj.getString("name");
		}catch(Exception ex){}
	
		try{
			published = jObj.getString("published_date");
		}catch(Exception ex){}
	
		try{
			attachment = jObj.getString("attachment");
		}catch(Exception ex){}
	}
}
