/*
 * Callback interface whose single method hands an implementer a plate string and an int amount.
 */
package com.galravio.company.net;

public interface SelectReslut {
	void result(String plate, int amount);
}
