/*
 * Stand-in for Play services' sign-in library (com.google.android.gms.auth.api.signin), which is
 * not served: the sign-in intent starts the stand-in's SignInActivity.
 */
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;

public class GoogleSignInClient {

	private final Context context;

	GoogleSignInClient(Context context) {
		this.context = context;
	}

	public Intent getSignInIntent() {
		return new Intent(context, SignInActivity.class);
	}
}
