/*
 * Stand-in for com.a.c.v of the obfuscated PDF library the app was built with (not to be had):
 * hands every call on to OpenPDF's Image.
 */
package com.a.c;

import com.lowagie.text.Image;

import java.io.IOException;

public class v {
	private final Image image;

	private v(Image image) {
		this.image = image;
	}

	public static v a(String path) throws IOException {
		return new v(Image.getInstance(path));
	}

	public Image image() {
		return image;
	}
}
