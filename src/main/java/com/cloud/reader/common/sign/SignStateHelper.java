/*
 * Ties the daily sign-in switch to LoginHelper's session check, read fresh on each call.
 */
package com.cloud.reader.common.sign;

import com.cloud.reader.zone.account.LoginHelper;

public class SignStateHelper {

	/** The sign-in of the day needs an account, so it is enabled once a session exists. */
	public static boolean isSignEnabled() {
		return LoginHelper.isLoggedIn();
	}
}
