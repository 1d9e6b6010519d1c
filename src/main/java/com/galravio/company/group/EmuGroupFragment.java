/*
 * Builds the grouped list before handing it to the base setList. For each group it moves matching
 * vehicles out of a working copy into a header row with its member count, followed by those
 * members. Vehicles that no group claimed are appended at the end.
 */
package com.galravio.company.group;

import android.content.Context;

import com.galravio.company.net.SelectReslut;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 企业全部车辆页：每个分组一行组名（车辆数），其后是该组的车辆；不在任何分组里的车辆排在最后
 */
public class EmuGroupFragment extends GroupFragment {

	public void setList(Context context, JSONArray arrayEmu, JSONArray array, SelectReslut selectReslut) {
		JSONArray rows = new JSONArray();
		JSONArray rest = new JSONArray();
		for (int i = 0; i < array.length(); i++) {
			rest.put(array.optJSONObject(i));
		}
		try {
			for (int g = 0; g < arrayEmu.length(); g++) {
				JSONObject group = arrayEmu.optJSONObject(g);
				JSONArray ids = group.optJSONArray("vehicles");
				JSONArray members = new JSONArray();
				// Each id takes at most one vehicle, and a vehicle removed here cannot join a
				// later group; ids [5,9] where only 5 exists give a header ending in (1).
				for (int i = 0; ids != null && i < ids.length(); i++) {
					for (int v = 0; v < rest.length(); v++) {
						if (rest.optJSONObject(v).optString("A").equals(ids.optString(i))) {
							members.put(rest.remove(v));
							break;
						}
					}
				}
				rows.put(new JSONObject().put("C", group.optString("name") + "(" + members.length() + ")"));
				for (int i = 0; i < members.length(); i++) {
					rows.put(members.opt(i));
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		for (int i = 0; i < rest.length(); i++) {
			rows.put(rest.opt(i));
		}
		setList(context, rows, selectReslut);
	}
}
