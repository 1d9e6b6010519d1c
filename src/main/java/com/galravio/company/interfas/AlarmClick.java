/*
 * Callback carrying a state code and a vehicle id string.
 */
package com.galravio.company.interfas;

public interface AlarmClick {
	void content(int state, String VehId);
}
