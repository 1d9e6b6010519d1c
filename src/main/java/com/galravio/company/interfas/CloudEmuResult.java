/*
 * Callback delivering a state, a GroupsFid string and a JSON array.
 */
package com.galravio.company.interfas;

import org.json.JSONArray;

public interface CloudEmuResult {
	void content(int state, String GroupsFid, JSONArray result);
}
