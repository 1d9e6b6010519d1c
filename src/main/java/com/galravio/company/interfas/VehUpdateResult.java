/*
 * Callback delivering a state code with an updated JSON array.
 */
package com.galravio.company.interfas;

import org.json.JSONArray;

public interface VehUpdateResult {
	void content(int state, JSONArray result);
}
