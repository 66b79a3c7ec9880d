/*
 * Holds one event's id, name, venue, slug, description and start and end dates, filled from a JSON
 * object and exposed through plain getters and setters.
 */
package com.ixdanex.apfnepal.help;

import org.json.JSONObject;

public class ApfEvents {
	
	int id;
	String apfevents_name;
	String apfevents_venue;
	String apfevents_slug;
	String apfevents_desc;
	String apfevents_startdate;
	String apfevents_enddate;
	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getApfevents_name() {
		return apfevents_name;
	}

	public void setApfevents_name(String apfevents_name) {
		this.apfevents_name = apfevents_name;
	}

	public String getApfevents_slug() {
		return apfevents_slug;
	}

	public void setApfevents_slug(String apfevents_slug) {
		this.apfevents_slug = apfevents_slug;
	}

	public String getApfevents_desc() {
		return apfevents_desc;
	}

	public void setApfevents_desc(String apfevents_desc) {
		this.apfevents_desc = apfevents_desc;
	}

	public String getApfevents_venue() {
		return apfevents_venue;
	}

	public void setApfevents_venue(String apfevents_venue) {
		this.apfevents_venue = apfevents_venue;
	}

	public String getApfevents_startdate() {
		return apfevents_startdate;
	}

	public void setApfevents_startdate(String apfevents_startdate) {
		this.apfevents_startdate = apfevents_startdate;
	}

	public String getApfevents_enddate() {
		return apfevents_enddate;
	}

	public void setApfevents_enddate(String apfevents_enddate) {
		this.apfevents_enddate = apfevents_enddate;
	}

	/**
	 * Each key is read in its own try block, so a missing or wrongly typed key leaves only that
	 * field at its default (0 for id, null for the strings) while the other fields still load.
	 * org.json's getInt also accepts numeric text, so "id":"12" yields 12.
	 */
	public ApfEvents(JSONObject jObj){
		
		try{
			id = jObj.getInt("id");
		}catch(Exception ex){}
	
		try{
			apfevents_name = jObj.getString("name");
		}catch(Exception ex){}
		
		try{
			apfevents_venue = jObj.getString("venue");
		}catch(Exception ex){}
		
		try{
			apfevents_slug  = jObj.getString("slug");
		}catch(Exception ex){}
		
		try{
			apfevents_desc  = jObj.getString("description");
		}catch(Exception ex){}
		
		// Both dates are stored as the raw JSON strings, without any parsing.
		try{
			apfevents_startdate = jObj.getString("start_date");
		}catch(Exception ex){}
		
		try{
			apfevents_enddate = jObj.getString("end_date");
		}catch(Exception ex){}
		
		
	}
	
	
}
