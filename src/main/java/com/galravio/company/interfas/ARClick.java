/*
 * Callback carrying a state code and the chosen vehicle's JSON object.
 */
package com.galravio.company.interfas;

import org.json.JSONObject;

public interface ARClick {
	void content(int state, JSONObject vehicle);
}
