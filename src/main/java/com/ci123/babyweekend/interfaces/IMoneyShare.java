/*
 * Single-method callback whose onExit takes no arguments and returns nothing.
 */
package com.ci123.babyweekend.interfaces;

public interface IMoneyShare {
	void onExit();
}
