package com.ixdanex.apfnepal.help;

import org.json.JSONObject;

/**
 * One news item read from a JSON object of the news table.
 */
public class ApfNews {
	
	int id;
	String title;
	String slug;
	String desc;
	String published;
	String image;

	public int getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getSlug() {
		return slug;
	}

	public String getDesc() {
		return desc;
	}

	public String getPublished() {
		return published;
	}

	public String getImage() {
		return image;
	}

	/**
	 * Each key is read in its own try block, as in ApfEvents: a missing key leaves only that field
	 * at its default.
	 */
	public ApfNews(JSONObject jObj){
		
		try{
			id = jObj.getInt("id");
		}catch(Exception ex){}
	
		try{
			title = jObj.getString("title");
		}catch(Exception ex){}
	
		try{
			slug = jObj.getString("slug");
		}catch(Exception ex){}
	
		try{
			desc = jObj.getString("description");
		}catch(Exception ex){}
	
		try{
			published = jObj.getString("published_date");
		}catch(Exception ex){}
	
		try{
			image = jObj.getString("image");
		}catch(Exception ex){}
	}
}
