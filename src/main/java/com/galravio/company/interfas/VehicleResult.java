/*
 * Callback receiving the vehicle JSON array; VehicleService always passes state 1.
 */
package com.galravio.company.interfas;

import org.json.JSONArray;

public interface VehicleResult {
	void content(int state, JSONArray result);
}
