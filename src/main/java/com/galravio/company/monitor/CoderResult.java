/*
 * Callback receiving an address and a code, "1" if found, "0" if not.
 */
package com.galravio.company.monitor;

public interface CoderResult {
	void address(String content, String code);
}
