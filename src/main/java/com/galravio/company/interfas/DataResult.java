/*
 * Callback receiving a type code and a JSON array; DataService sends type 2, then 1.
 */
package com.galravio.company.interfas;

import org.json.JSONArray;

public interface DataResult {
	void content(int type, JSONArray result);
}
