/*
 * Callback interface whose single method hands an implementer two ints, a type and a position.
 */
package com.galravio.company.net;

public interface ListListener {
	void result(int type, int position);
}
