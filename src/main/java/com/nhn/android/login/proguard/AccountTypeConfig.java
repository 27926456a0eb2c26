package com.nhn.android.login.proguard;

/**
 * Account type under which the shared sign-in accounts are kept in the AccountManager.
 */
public class AccountTypeConfig {
	public static String accountType = "com.nhn.android.login.account";
	public static String accountTypeName = "com.nhn.android.login.account";
}
