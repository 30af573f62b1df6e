/*
 * Adapts a JSON array of objects to the wheel adapter interface, showing each object's "name"
 * field as the item text, with the array length as the item count.
 */
package com.ci123.babyweekend.timepickers;

import org.json.JSONArray;
import org.json.JSONObject;

public class StringWheelAdapter implements WheelAdapter{

	JSONArray jsonArray;
	
	public StringWheelAdapter(JSONArray jsonArray) {
		super();
		this.jsonArray = jsonArray;
	}
	@Override
	public String getItem(int index) {
		// An index outside 0 to count-1 returns null instead of reading the array.
		if(index>=0 && index<getItemsCount()) {
			JSONObject obj = jsonArray.optJSONObject(index);
            String name = obj.optString("name");
            return name;
		}
        return null;
	}

	@Override
	public int getItemsCount() {
		return jsonArray.length();
	}

	@Override
	public int getMaximumLength() {
		return jsonArray.length();
	}

}
