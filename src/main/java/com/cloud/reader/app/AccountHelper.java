/*
 * Reads the account from LoginHelper on each call; nothing is cached here.
 */
package com.cloud.reader.app;

import com.cloud.reader.zone.account.LoginHelper;

public class AccountHelper {

	/** The signed-in account that requests carry. */
	public static String getAccount() {
		return LoginHelper.getAccount();
	}
}
