/*
 * Stand-in for Play services' token service (com.google.android.gms.auth.GoogleAuthUtil), which
 * is not served: the Drive credential (GoogleAccountCredential) asks it for an access token. It
 * issues one token for the local account that the sign-in stand-in signs in, and refuses any other
 * account; the Drive stand-in (driveapi.DriveApiServer) accepts only the tokens issued here.
 */
package com.google.android.gms.auth;

import android.content.Context;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public final class GoogleAuthUtil {

	private static final Map<String, String> tokens = new ConcurrentHashMap<>();

	private GoogleAuthUtil() {
	}

	/**
	 * The scope is ignored here; Play services issues a token for the scope asked.
	 */
	public static String getToken(Context context, String accountName, String scope) throws GoogleAuthException {
		if (!GoogleSignInAccount.LOCAL_EMAIL.equals(accountName)) {
			throw new GoogleAuthException("BadUsername");
		}
		return tokens.computeIfAbsent(accountName, name -> UUID.randomUUID().toString());
	}

	public static void clearToken(Context context, String token) {
		tokens.values().remove(token);
	}

	public static boolean isIssued(String token) {
		return token != null && tokens.containsValue(token);
	}
}
