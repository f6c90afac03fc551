/*
 * Stand-in for Play services' sign-in library (com.google.android.gms.auth.api.signin), which is
 * not served: the signed-in account. This machine has one local account.
 */
package com.google.android.gms.auth.api.signin;

import android.accounts.Account;

public class GoogleSignInAccount {

	public static final String LOCAL_EMAIL = "user@localhost";

	private final String email;

	GoogleSignInAccount(String email) {
		this.email = email;
	}

	/**
	 * Set even without requestEmail, unlike Play services.
	 */
	public String getEmail() {
		return email;
	}

	public Account getAccount() {
		return new Account(email, "com.google");
	}
}
