/*
 * Callback receiving one chosen login history entry as a string.
 */
package com.galravio.company.interfas;

public interface LoginResult {
	void result(String content);
}
