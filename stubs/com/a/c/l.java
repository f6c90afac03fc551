/*
 * Stand-in for com.a.c.l of the obfuscated PDF library the app was built with (not to be had):
 * hands every call on to OpenPDF's DocumentException.
 */
package com.a.c;

import com.lowagie.text.DocumentException;

public class l extends DocumentException {
}
