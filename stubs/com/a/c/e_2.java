/*
 * Stand-in for com.a.c.e_2 of the obfuscated PDF library the app was built with (not to be had):
 * its colour constants, as the java.awt.Color values OpenPDF takes.
 */
package com.a.c;

import java.awt.Color;

public class e_2 {
	public static final Color b = new Color(192, 192, 192);
}
