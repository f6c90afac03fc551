/*
 * Stand-in for the maker's licence and trial library (com.evdetix.trial), which can't be had:
 * the licence lookup for an unlock package. No licence server can be reached here, so every
 * lookup is refused.
 */
package com.evdetix.trial;

import android.content.Context;

public class SettingsLookup {

	public static String lookup(String packageName, Context context) {
		return null;
	}
}
