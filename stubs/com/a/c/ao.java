/*
 * Stand-in for com.a.c.ao of the obfuscated PDF library the app was built with (not to be had):
 * hands every call on to OpenPDF's Rectangle.
 */
package com.a.c;

import com.lowagie.text.Rectangle;

public class ao extends Rectangle {

	public ao(float llx, float lly, float urx, float ury) {
		super(llx, lly, urx, ury);
	}

	public ao(Rectangle rect) {
		super(rect);
	}

	public float ap() {
		return getLeft();
	}

	public float aq() {
		return getRight();
	}

	public float as() {
		return getTop();
	}

	public float at() {
		return getBottom();
	}
}
