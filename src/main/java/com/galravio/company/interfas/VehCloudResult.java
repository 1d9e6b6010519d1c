/*
 * Callback delivering a state with JSON objects in a key-sorted TreeMap.
 */
package com.galravio.company.interfas;

import java.util.TreeMap;

import org.json.JSONObject;

public interface VehCloudResult {
	void content(int state, TreeMap<String, JSONObject> map);
}
