package com.ixdanex.apfnepal.help;

import org.json.JSONObject;

/**
 * One vacancy read from a JSON object; the dates stay as the raw strings from the JSON.
 */
public class ApfVaccancy {
	
	int id;
	String name;
	String description;
	String validfrom;
	String valid_till;
	String attachment;

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getDescription() {
		return description;
	}

	public String getValidfrom() {
		return validfrom;
	}

	public String getValid_till() {
		return valid_till;
	}

	public String getAttachment() {
		return attachment;
	}

	/**
	 * Each key is read in its own try block, as in ApfEvents: a missing key leaves only that field
	 * at its default.
	 */
	public ApfVaccancy(JSONObject jObj){
		
		try{
			id = jObj.getInt("id");
		}catch(Exception ex){}
	
		try{
			name = jObj.getString("name");
		}catch(Exception ex){}
	
		try{
			description = jObj.getString("description");
		}catch(Exception ex){}
	
		try{
			validfrom = jObj.getString("ValidFrom");
		}catch(Exception ex){}
	
		try{
			valid_till = jObj.getString("valid_till");
		}catch(Exception ex){}
	
		try{
			attachment = jObj.getString("attachment");
		}catch(Exception ex){}
	}
}
