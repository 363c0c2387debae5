/*
 * Keeps the sign-in answer's fields in the private "login" preferences file and reads them back
 * one at a time. save writes the token, sessionId, paySignKey, account and three binding flags
 * from a JSON answer, and isLoggedIn only checks that a token is stored. The getters share one
 * file, whether they take a Context or use ApplicationInit.instance.
 */
package com.cloud.reader.zone.account;

import android.content.Context;
import android.content.SharedPreferences;

import com.cloud.reader.ApplicationInit;

import org.json.JSONObject;

/**
 * The signed-in session, kept in SharedPreferences.
 */
public class LoginHelper {
	static final String LOGIN_URL = "https://reader.example/service/guestlogin.ashx";

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences("login", Context.MODE_PRIVATE);
	}

	private static SharedPreferences prefs() {
		return prefs(ApplicationInit.instance);
	}

	/** Saves the session of a sign-in answer. */
	static void save(JSONObject session) {
		// Missing keys are saved as empty strings or false. apply writes to disk later, but the
		// in-memory values change at once, so isLoggedIn sees them right away.
		prefs().edit().putString("token", session.optString("token"))
				.putString("sessionId", session.optString("sessionId"))
				.putString("paySignKey", session.optString("paySignKey"))
				.putString("account", session.optString("account"))
				.putBoolean("boundPhone", session.optBoolean("boundPhone"))
				.putBoolean("boundAccount", session.optBoolean("boundAccount"))
				.putBoolean("hasPassword", session.optBoolean("hasPassword")).apply();
	}

	public static boolean isLoggedIn() {
		return prefs().getString("token", null) != null;
	}

	public static String getToken(Context context) {
		return prefs(context).getString("token", null);
	}

	public static String getSessionId() {
		return prefs().getString("sessionId", null);
	}

	public static String getAccount() {
		return prefs().getString("account", null);
	}

	public static String getPaySignKey() {
		// Unlike the other strings, a missing sign key reads as "" rather than null.
		return prefs().getString("paySignKey", "");
	}

	public static boolean hasBoundPhone() {
		return prefs().getBoolean("boundPhone", false);
	}

	public static boolean hasBoundAccount() {
		return prefs().getBoolean("boundAccount", false);
	}

	public static boolean hasSetPassword() {
		return prefs().getBoolean("hasPassword", false);
	}
}
