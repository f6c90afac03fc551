/*
 * Stand-in for Play services' auth library (com.google.android.gms.auth), which is not served:
 * the failure the token service reports, as the Drive credential (GoogleAccountCredential) catches it.
 */
package com.google.android.gms.auth;

public class GoogleAuthException extends Exception {

	public GoogleAuthException(String message) {
		super(message);
	}
}
