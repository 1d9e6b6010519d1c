/*
 * Callback delivering a state code and a JSON array of search results.
 */
package com.galravio.company.interfas;

import org.json.JSONArray;

public interface CloudSearchResult {
	void Content(int state, JSONArray searchArr);
}
