/*
 * Callback carrying a state code, a data string and a group name.
 */
package com.galravio.company.interfas;

public interface CloudEmuClick {
	void state(int state, String data, String GroupName);
}
