/*
 * Callback for vehicle groups; VehicleService passes state 0 when no vehicles exist.
 */
package com.galravio.company.interfas;

import org.json.JSONArray;

public interface EmuResult {
	void content(int state, JSONArray result);
}
