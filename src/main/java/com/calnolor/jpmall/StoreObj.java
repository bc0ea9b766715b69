/*
 * Builds a store entry from one JSON object of the store list. Every field is read as a string,
 * and numeric ones go through Integer.parseInt. A missing key or non-numeric text stops parsing at
 * that field and leaves the later fields at their defaults.
 */
package com.calnolor.jpmall;

import org.json.JSONObject;

public class StoreObj extends ListObj {
	
	public String description;
	public String contact;
	public String opening_hours;
	
	/**
	 * Declares its own image, hiding ListObj.image, so the constructor fills this field and
	 * ListObj.image keeps its empty default.
	 */
	public String image;
	public String logo = "";
	public int icon;
	
	public int x, y;
	public String floor, section, unit;
	public int status;
	public String shiok_info = "";
	
	public StoreObj(JSONObject jsonObject) {
		try {
			this.name = jsonObject.getString("name");
			this.id = Integer.parseInt(jsonObject.getString("id"));
			this.description = jsonObject.getString("description");
			this.category = Integer.parseInt(jsonObject.getString("category"));
			this.contact = jsonObject.getString("contact");
			this.opening_hours = jsonObject.getString("opening_hours");
			this.image = jsonObject.getString("image");
			this.logo = jsonObject.getString("logo");
			this.icon = Integer.parseInt(jsonObject.getString("icon"));
			this.x = Integer.parseInt(jsonObject.getString("x"));
			this.y = Integer.parseInt(jsonObject.getString("y"));
			this.floor = jsonObject.getString("floor");
			this.section = jsonObject.getString("section");
			this.unit = jsonObject.getString("unit");
			this.status = Integer.parseInt(jsonObject.getString("status"));
			this.shiok_info = jsonObject.getString("shiok_info");
			// Set last, so a store stays unsearchable if any earlier field failed to parse.
			this.searchable = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
}
