/*
 * Stand-in for Play services' sign-in screen, which is not served: it signs in the one local
 * account of this machine and answers with it.
 */
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class SignInActivity extends Activity {

	static final String EXTRA_EMAIL = "email";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setResult(RESULT_OK, new Intent().putExtra(EXTRA_EMAIL, GoogleSignInAccount.LOCAL_EMAIL));
		finish();
	}
}
