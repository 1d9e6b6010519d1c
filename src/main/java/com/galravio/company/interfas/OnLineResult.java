/*
 * Callback carrying a state, a string map and an online-or-offline string.
 */
package com.galravio.company.interfas;

import java.util.Map;

public interface OnLineResult {
	void content(int state, Map<String, String> map, String online_off);
}
