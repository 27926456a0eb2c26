/*
 * Stores and reads per-user login data for accounts of one configured type in the Android
 * AccountManager. It covers tokens, a validity flag, the confident-id flags and encoded id, and a
 * signing count plus hash kept for the current effective id. Reads go through getUserDataWithRetry
 * and writes through setUserDataVerified, which write, pause and read back. Most writes happen
 * only when hasAccount finds the id, so an account must be added (setAccountOnManager, then
 * addAccount) before its user data can be saved. Other helpers find the authenticator package,
 * check that it is installed internally and signed like this app, and cap how many accounts may be
 * added.
 */
package com.nhn.android.login.proguard;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.accounts.AuthenticatorDescription;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.Toast;

import com.nhn.android.login.NLoginManager;
import com.nhn.android.login.logger.Logger;
import com.nhn.android.login.util.DeviceAppInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AccountUtil {

	/**
	 * Probes access with one read for a placeholder account; only a SecurityException counts as no
	 * access, and other exceptions propagate to the caller.
	 */
	public static boolean canAccessAccountManager(Context context) {
		boolean ret;
		try {
			AccountManager ac = AccountManager.get(context);
			ac.getUserData(new Account("test", AccountTypeConfig.accountType), "key_token");
			ret = true;
		} catch (SecurityException e) {
			Logger.logException(e);
			// The toast is posted to the UI thread only for an Activity; any failure while showing
			// it is swallowed so the method still returns false.
			if (context instanceof Activity)
				((Activity)context).runOnUiThread(new Runnable() {
					@Override
					public void run() {
						try {
							Toast.makeText(context, "[ACCOUNTMANAGER]Security exception.\nPlease check Google Account Manager setting.", Toast.LENGTH_LONG)
									.show();
						} catch (Exception e) {
							//not ui thread
						}
					}
				});
			ret = false;
		}
		return ret;
	}

	/**
	 * Returns the first account, in manager order, whose token passes isTokenValid, or null when
	 * no account passes or the account list cannot be read.
	 */
	public static String getValidAccountName() {
		Account[] accounts = getAccounts();
		if (accounts != null) {
			for (int i = 0; i < accounts.length; i++) {
				Account account = accounts[i];
				if (isTokenValid(account.name)) {
					return account.name;
				}
			}
		}
		return null;
	}

	/**
	 * Makes up to three reads and treats a null result as a failure, so a key that was never set
	 * costs all three reads. A missing key reads at cnt 0 with no pause, then at cnt 1 and cnt 2
	 * after 50 ms each, about 100 ms in all, and returns null.
	 */
	private static String getUserDataWithRetry(String accountId, String key) {
		Account account = new Account(accountId, AccountTypeConfig.accountType);
		String ret = null;
		int cnt = 0;
		while (ret == null && cnt < 3) {
			try {
				if (cnt > 0) {
					Logger.error("AccountUtil", "getUserDataRetry (key:" + key + "), fail (cnt:" + cnt + ")");
					try {
						Thread.sleep(50);
					} catch (Exception e) {
						Logger.logException(e);
					}
				}
				ret = AppGlobals.getAccountManager().getUserData(account, key);
			} catch (Exception e) {
				e.printStackTrace();
				// Any exception ends the retries at once and returns the current value, which is
				// null.
				break;
			}
			cnt++;

		}
		return ret;
	}

	/**
	 * Nothing is written for a null account or an empty key or value, so this cannot clear a key.
	 * If the read-back never matches after three writes, the method returns without any error
	 * signal, and callers cannot tell that the write did not take.
	 */
	private static void setUserDataVerified(Account account, String key, String value) {
		AccountManager am = AppGlobals.getAccountManager();
		if (account != null && (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value))) {
			int setUserDataRetryCount = 3;
			String cmpValue = null;
			int cnt = 0;
			// Each pass writes, waits 50 ms and reads back; the loop ends on the first equal read,
			// so at most three writes happen.
			while (!(cnt >= setUserDataRetryCount)) {
				if (cnt > 0) {
					Logger.error("AccountUtil", "isValidToken setUserData() fail (cnt:" + cnt + ")");
				}
				am.setUserData(account, key, value);
				try {
					Thread.sleep(50);
				} catch (Exception e){
					Logger.logException(e);
				}
				cmpValue = AppGlobals.getAccountManager().getUserData(account, key);
				if (LoginConfig.debugMode) {
					Logger.debug("AccountUtil", "cmpValue:" + cmpValue + ", value:" + value);
				}
				if (value.equals(cmpValue)) {
					break;
				}
				cnt++;
			}
		}
	}

	public static String getToken(String userId) {
		return getUserDataWithRetry(userId, "key_token");
	}

	public static String getTokenSecret(String userId) {
		return getUserDataWithRetry(userId, "key_tokensecret");
	}

	/**
	 * remove Account
	 */
	public static void removeAccount(Activity activity, String userid, boolean checkNaverAppToken) {
		// Passes null callbacks and handler, so the removal runs with no completion notice unless
		// checkNaverAppToken makes the call block.
		removeAccount(activity, userid, checkNaverAppToken, null, null, null);
	}

	/**
	 * checkNaverAppToken has two roles: it is forwarded to the token query, and it decides whether
	 * this method blocks until the AccountManager removal finishes.
	 */
	public static void removeAccount(final Activity activity, final String userid, final boolean checkNaverAppToken,
			final AccountManagerCallback<Boolean> callback, final AccountManagerCallback<Bundle> callbackForHoneycomb,
			final Handler callbackHandler) {
		if (LoginConfig.debugMode) {
			Logger.debug("AccountUtil", "removeAccount() userid:" + userid);
		}

		// When the Naver app is the authenticator, older versions of it get a token query request first
		String packageName = getAuthenticatorPackageName(activity);
		if ("com.nhn.android.search".equalsIgnoreCase(packageName)) {
			try {
				// only for Naver app versions below 475
				PackageInfo pinfo = activity.getPackageManager().getPackageInfo("com.nhn.android.search", 0);
				// The stored token and secret are read before the account is removed below, so the
				// query still sees them.
				if (pinfo.versionCode < 475) {
					LoginProcessor.requestTokenQuery(activity, userid, getToken(userid), getTokenSecret(userid),
							checkNaverAppToken, null);
				}
			} catch (NameNotFoundException e) {
				if (LoginConfig.debugMode) {
					Logger.logException(e);
				} else {
					Logger.error("AccountUtil", "naver app not found! " + e + ", e.msg:" + e.getMessage());
				}
			}
		}

		// remove the account
		AccountManager manager = AppGlobals.getAccountManager();
		Account account = new Account(userid, AccountTypeConfig.accountType);
		// Below API 22 the Boolean-result overload is used; from API 22 on, the Bundle-result
		// overload that takes the activity is used, and callbackForHoneycomb is the only callback
		// passed there.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP_MR1) {
			AccountManagerFuture<Boolean> result = manager.removeAccount(account, callback, callbackHandler);
			// block until the removal finishes
			if (checkNaverAppToken) {
				try {
					// getResult blocks the calling thread; any error from it is only logged, so a
					// failed removal is not reported to the caller.
					result.getResult();
				} catch (Exception e) {
					Logger.debug("AccountUtil", "removeAccount() error");
					Logger.logException(e);
				}
			}
		} else {
			AccountManagerFuture<Bundle> b = manager.removeAccount(account, activity, callbackForHoneycomb,
					callbackHandler);
			// block until the removal finishes
			if (checkNaverAppToken) {
				try {
					b.getResult();
				} catch (Exception e) {
					Logger.debug("AccountUtil", "removeAccount() error");
					Logger.logException(e);
				}
			}
		}
	}

	/**
    * confident_id 저장
    */
	public static void saveConfidentId(Context context, String userid, boolean hasConfidentId, String encodedId, boolean timestamp) {
		// Skipped entirely when no account of the configured type has this name. The timestamp is
		// whole seconds, for example 1,234,567 ms stored as "1234". The encodedId argument is
		// passed through encodeId again before it is stored.
		Account account = new Account(userid, AccountTypeConfig.accountType);

		if (hasAccount(userid)) {
			if (timestamp) {
				long timestamp_seconds = System.currentTimeMillis() / 1000L;
				setUserDataVerified(account, "timestamp_set_has_confident_id", String.valueOf(timestamp_seconds));
			}

			// A false flag is stored as "n" rather than removed, because setUserDataVerified
			// cannot write an empty value.
			setUserDataVerified(account, "has_confident_id", hasConfidentId ? "y" : "n");

			if (!TextUtils.isEmpty(encodedId)) {
				setUserDataVerified(account, "confident_id", encodeId(context, encodedId));
			}
		} else if (LoginConfig.debugMode) {
			Logger.debug("AccountUtil", "cannot save confident id. cause, no account!");
		}
	}

	/**
	 * Saves the confident-id flag ("y" or not) of each id in the map.
	 */
	public static void saveConfidentIdMap(Context context, HashMap<String, String> idMap) {
		// Any value other than "y" in any case, including null, saves a false flag. Every entry is
		// timestamped, and ids without an account are skipped inside saveConfidentId.
		if (idMap != null) {
			for (String k : idMap.keySet()) {
				String v = idMap.get(k);
				boolean isConfidentId = "y".equalsIgnoreCase(v);
				saveConfidentId(context, k, isConfidentId, null, true);
			}
		}
	}

	/**
	 * Writes only when the current effective id has an account, so the count is silently not
	 * stored otherwise.
	 */
	private static void saveFidoSigningCount(Integer fidoSigningCount) {
		String id = NLoginManager.getEffectiveId();
		if (hasAccount(id)) {
			Account account = new Account(id, AccountTypeConfig.accountType);
			setUserDataVerified(account, "key_fidosigningcnt_naverapp", String.valueOf(fidoSigningCount));
		}
	}

	/**
	 * Compares names exactly and case-sensitively; a null or empty id, or an unreadable account
	 * list, gives false.
	 */
	public static boolean hasAccount(String userId) {
		boolean ret = false;
		if (userId != null && (userId.length() != 0)) {
			Account[] accounts = getAccounts();
			if (accounts != null) {
				for (int i = 0; i < accounts.length; i++) {
					String name = accounts[i].name;
					if (userId.equals(name)) {
						ret = true;
						break;
					}
				}
			}
		}
		return ret;
	}

	/**
	 * Returns null instead of throwing when the lookup fails, so each caller checks for null.
	 */
	public static Account[] getAccounts() {
		Account[] accounts;
		try {
			accounts = AppGlobals.getAccountManager().getAccountsByType(AccountTypeConfig.accountType);
		} catch (Exception e) {
			e.printStackTrace();
			accounts = null;
		}
		return accounts;
	}

	/**
	 * Lists names from the whole account list filtered by type. A SecurityException reaches the
	 * caller, and getAllAccountIds turns it into an empty list.
	 */
	public static ArrayList<String> getAccountList(String exceptId) throws SecurityException {
		try {
			ArrayList<String> userList = new ArrayList<>();
			AccountManager am = AppGlobals.getAccountManager();
			Account[] accounts = am.getAccounts();

			if (accounts != null) {
				for (int i = 0; i < accounts.length; i++) {
					Account a = accounts[i];
					// The type is matched case-insensitively here, while getAccounts relies on
					// getAccountsByType. Accounts with a null name are skipped. A null or empty
					// exceptId excludes nothing.
					if (a.type.equalsIgnoreCase(AccountTypeConfig.accountType) && a.name != null) {
						if (TextUtils.isEmpty(exceptId)) {
							userList.add(a.name);
						} else if (!a.name.equals(exceptId)) {
							userList.add(a.name);
						}
						if (LoginConfig.debugMode) {
							// These debug reads go straight to the manager without retry and print
							// only whether each token or secret is present.
							Logger.debug("AccountUtil",
									"getAccountList [id:" + a.name
											+ "][valid:" + AppGlobals.getAccountManager().getUserData(a, "key_tokenvalid")
											+ "][token:" + (AppGlobals.getAccountManager().getUserData(a, "key_token") != null ? "***" : "null")
											+ "][secret:" + (AppGlobals.getAccountManager().getUserData(a, "key_tokensecret") != null ? "***" : "null")
											+ "]");
						}
					}
				}
			}

			return userList;
		} catch (SecurityException e) {
			throw e;
		}
	}

	/**
	 * Needs a stored token, and a missing validity flag counts as valid; only the exact value
	 * "invalid" fails.
	 */
	public static boolean isTokenValid(String id) {
		boolean ret = false;
		if (id != null && (id.length() != 0)) {
			String token = getToken(id);
			if (token != null) {
				String tokenvalid = getUserDataWithRetry(id, "key_tokenvalid");
				if (tokenvalid == null || !tokenvalid.equals("invalid")) {
					ret =  true;
				}
			}
		}
		return ret;
	}

	/**
	 * Not the negation of isTokenValid: the token is not checked. An account with no token and no
	 * flag gives false here and false from isTokenValid, while a null or empty id gives true.
	 */
	public static boolean isTokenInvalid(String id) {
		boolean ret = true;
		if (id != null && (id.length() != 0)) {
			String tokenvalid = getUserDataWithRetry(id, "key_tokenvalid");
			if (tokenvalid == null || !tokenvalid.equals("invalid")) {
				if (LoginConfig.debugMode) {
					Logger.info("AccountUtil", "Token is (ID:" + id + ").account is not null, tokenvalid : " + tokenvalid);
				}
				ret = false;
			}
		}
		return ret;
	}

	/**
	 * Only the flag changes to "invalid"; the token and secret stay stored, and nothing happens
	 * for an unknown id.
	 */
	public static void invalidateToken(String id) {
		if (LoginConfig.debugMode) {
			Logger.debug("AccountUtil", "invalidateToken() userid:" + id);
		}
		if (hasAccount(id)) {
			Account account = new Account(id, AccountTypeConfig.accountType);
			setUserDataVerified(account, "key_tokenvalid", "invalid");
		}
	}

	public static boolean setAccountOnManager(Context c, final String userId, final String token, final String tokenSecret) {
		if (LoginConfig.debugMode) {
			Logger.debug("AccountUtil", "setAccountOnManager() userId:" + userId
					+ ",token:" + (token != null ? "***" : "null")
					+ ",tokenSecret:" + (tokenSecret != null ? "***" : "null"));
		}

		boolean ok = false;
		// All three values must be non-null and non-empty; otherwise nothing is written and false
		// is returned.
		if (userId != null && userId.length() != 0 && ((token != null) && token.length() != 0) &&
				(tokenSecret != null && tokenSecret.length() != 0)) {
			try {
				Logger.debug("AccountUtil", "run on main thread?");
				((Activity)c).runOnUiThread(new Runnable() {
					@Override
					public void run() {
						addAccount(userId, token, tokenSecret);
					}
				});
			} catch (Exception e) {
				Logger.debug("AccountUtil", "service or application?");
				addAccount(userId, token, tokenSecret);
			}

			ok = true;

			try {
				// The 100 ms pause gives a posted add time to run before the debug reads below,
				// but this method does not wait for it.
				Thread.sleep(100);
			} catch (Exception e) {
				Logger.logException(e);
			}
		} else {
			Logger.error("AccountUtil", "empty id or token or tokensecret");
		}

		if (LoginConfig.debugMode) {
			if (ok) {
				Logger.debug("AccountUtil", "setAccountOnManager() result userid:" + userId);
				Logger.debug("AccountUtil", "setAccountOnManager() result token:" + (getToken(userId) != null ? "***" : "null"));
				Logger.debug("AccountUtil", "setAccountOnManager() result tokenSecret:" + (getTokenSecret(userId) != null ? "***" : "null"));
			}
		}
		return ok;
	}

	private static void addAccount(String userId, String token, String tokenSecret) {
		Account account = new Account(userId, AccountTypeConfig.accountType);
		// Existence is checked before the add so key_token_created is written only when the
		// account is new. addAccountExplicitly returns false for an existing name, and its result
		// is only logged, so the data below is written either way.
		boolean exist = AccountUtil.hasAccount(userId);

		boolean addAccountSuccess = AppGlobals.getAccountManager().addAccountExplicitly(account, null, null);
		if (LoginConfig.debugMode) {
			Logger.debug("AccountUtil", "addAccountExplicitly() adding account success???" + addAccountSuccess);
		}

		setUserDataVerified(account, "key_token", token);
		setUserDataVerified(account, "key_tokensecret", tokenSecret);
		setUserDataVerified(account, "key_tokenvalid", "valid");
		// Each timestamp call is made separately, so the changed and created values can differ
		// slightly.
		setUserDataVerified(account, "key_token_changed", DeviceAppInfo.getStrTimestamp());
		if(exist == false){
			setUserDataVerified(account, "key_token_created", DeviceAppInfo.getStrTimestamp());
		}
	}

	/**
	 * Picks out services by searching ResolveInfo.toString() for the service class name. It
	 * returns true at the first such service whose package is on internal storage and shares a
	 * signature with this app, and false when none qualifies.
	 */
	public static boolean hasAuthenticationService(Context context) {
		PackageManager packageManager = context.getPackageManager();
		Intent intent = new Intent("android.accounts.AccountAuthenticator");
		List<ResolveInfo> services = packageManager.queryIntentServices(intent, PackageManager.GET_META_DATA);

		for (ResolveInfo info : services) {
			String packageName = info.serviceInfo.packageName;
			String infoString = info.toString();
			if (infoString.contains("com.nhn.android.login.account.AuthenticationService")) {
				if (isInstalledOnInternalStorage(context, packageName)) {
					if (hasMatchingSignature(context, packageName)) {
						return true;
					}
				}
			}
		}
		return false;
	}

	// true only when the package is installed and not on external storage
	public static boolean isInstalledOnInternalStorage(Context context, String packageName) {
		// Any exception, such as the package not being installed, leaves the result false.
		boolean ok = false;
		try {
			PackageManager pm = context.getPackageManager();
			ApplicationInfo info = pm.getApplicationInfo(packageName, 0);
			boolean onExternal = (info.flags & ApplicationInfo.FLAG_EXTERNAL_STORAGE) > 0 ? true : false;
			if (LoginConfig.debugMode) {
				Logger.debug("AccountUtil", "packageName:" + packageName + ",isOnExternal:" + onExternal);
			}
			if (!onExternal) {
				ok = true;
			}
		} catch (Exception e) {
			Logger.logException(e);
		}
		return ok;
	}

	/**
	 * Compares every signature of this app with every signature of the other package and returns
	 * true at the first equal pair. Either package missing, or an error while comparing, gives
	 * false.
	 */
	private static boolean hasMatchingSignature(Context context, String packageName) {
		PackageManager pm = context.getPackageManager();

		int flagForSig = PackageManager.GET_SIGNATURES;

		PackageInfo pi1;
		PackageInfo pi2;

		String packageName1 = context.getPackageName();
		String packageName2 = packageName;
		try {
			pi1 = pm.getPackageInfo(packageName1, flagForSig);
			pi2 = pm.getPackageInfo(packageName2, flagForSig);
		} catch (NameNotFoundException nnfe) {
			Logger.error("AccountUtil", "[" + packageName1 + "] or [" + packageName2 + "] not installed");
			return false;
		}

		boolean ret = false;
		try {
			for (int i = 0; i < pi1.signatures.length; i++) {
				for (int j = 0; j < pi2.signatures.length; j++) {
					if (LoginConfig.debugMode) {
						Logger.info("AccountUtil", "[" + packageName1 + "] signatures:" + pi1.signatures[i].toCharsString());
						Logger.info("AccountUtil", "[" + packageName2 + "] signatures:" + pi2.signatures[j].toCharsString());
					}
					if (pi1.signatures[i].equals(pi2.signatures[j])) {
						Logger.info("AccountUtil", "signature same!!! (" + packageName1 + ", " + packageName2 + ")");
						ret = true;
						return ret;
					} else {
						Logger.info("AccountUtil", "signature not same!!! (" + packageName1 + ", " + packageName2 + ")");
					}
				}
			}
		} catch (Exception e) {
			Logger.logException(e);
		}
		return ret;
	}

	public static boolean isAccountCountBelowLimit(Context context) {
		boolean isPossible;
		try {
			int count = getAllAccountIds().size();
			// Counts every account of the configured type. With 2 accounts another may be added,
			// and with 3 or more it may not.
			isPossible = (count < 3);
		} catch (SecurityException e) {
			isPossible = false;
		}
		return isPossible;
	}

	public static boolean isAccountAllowed(Context context, String id) {
		boolean isAllowed;
		try {
			int count = getAllAccountIds().size();
			// Checks in order and stops at the first true: fewer than 3 accounts, the id already
			// exists, or its encoded form matches a stored confident id. With 3 accounts, a new id
			// is still allowed when one account stores confident_id equal to encodeId(id).
			isAllowed = (count < 3) || hasAccount(id) || hasConfidentIdMatch(context, id);
		} catch (SecurityException e) {
			isAllowed = false;
		}
		return isAllowed;
	}

	/**
	 * Only accounts whose has_confident_id flag is "y" are compared, because getConfidentId
	 * returns null for the others.
	 */
	private static boolean hasConfidentIdMatch(Context context, String id) {
		boolean contains = false;
		if (id != null && id.length() != 0) {
			Account[] accounts = getAccounts();
			String encodedConfident = encodeId(context, id);

			if (accounts != null) {
				for (int i = 0; i < accounts.length; i++) {
					String name = accounts[i].name;
					String confidentId = getConfidentId(name);
					if (!TextUtils.isEmpty(confidentId) && confidentId.equals(encodedConfident)) {
						contains = true;
						break;
					}
				}
			}
		}
		return contains;
	}

	public static ArrayList<String> getAllAccountIds() {
		ArrayList<String> userList;
		try {
			// A null exceptId excludes nothing, so every account name of the configured type is
			// returned; a SecurityException gives an empty list.
			userList = getAccountList(null);
		} catch (SecurityException e) {
			e.printStackTrace();
			userList = new ArrayList<>();
		}

		return userList;
	}

	private static String encodeId(Context context, String id) {
		return IdEncoder.encode(id);
	}

	/**
	 * Returns the largest parseable seconds timestamp across accounts, or 0 when none is set. For
	 * stored values "100", "abc" and "250", "abc" is skipped and 250 is returned.
	 */
	public static long getLatestConfidentIdTimestamp() {
		long ret = 0;

		ArrayList<String> ids = getAllAccountIds();
		for (String id : ids) {
			String userData = getUserDataWithRetry(id, "timestamp_set_has_confident_id");
			try {
				if (!TextUtils.isEmpty(userData)) {
					if (ret < Long.parseLong(userData)) {
						ret = Long.parseLong(userData);
					}
				}
			} catch (Exception ignored) {

			}
		}

		return ret;
	}

	public static boolean hasConfidentIdAccount() {
		ArrayList<String> ids = getAllAccountIds();
		boolean ret = false;
		for (String id : ids) {
			if (hasConfidentId(id)) {
				ret = true;
				break;
			}
		}

		return ret;
	}

	/**
	 * A missing flag reads as null, so it counts as false, as does "n".
	 */
	public static boolean hasConfidentId(String id) {
		String hasConfidentId = getUserDataWithRetry(id, "has_confident_id");
		return "y".equalsIgnoreCase(hasConfidentId);
	}

	private static String getConfidentId(String id) {
		String confidentId = null;
		if (hasConfidentId(id)) {
			confidentId = getUserDataWithRetry(id, "confident_id");
		}

		return confidentId;
	}

	/**
	 * Writes "0", which is non-empty, so setUserDataVerified does not skip it.
	 */
	public static void resetFidoSigningCount() {
		saveFidoSigningCount(0);
	}

	/**
	 * Returns null when there is no effective id, no stored count, or the stored text is not an
	 * integer.
	 */
	public static Integer getFidoSigningCount() {
		Integer ret = null;
		String id = NLoginManager.getEffectiveId();
		if (!TextUtils.isEmpty(id)) {
			String count = getUserDataWithRetry(id, "key_fidosigningcnt_naverapp");
			if (!TextUtils.isEmpty(count)) {
				try {
					ret = Integer.valueOf(count);
				} catch (Exception ignored) {

				}
			}
		}

		return ret;
	}

	/**
	 * A missing or unreadable count starts from 0, so the first increment stores 1. Without an
	 * account for the effective id, nothing is saved.
	 */
	public static void incrementFidoSigningCount() {
		int count = 0;
		Integer countInteger = getFidoSigningCount();
		if (countInteger != null) {
			count = countInteger;
		}
		count++;
		saveFidoSigningCount(count);
	}

	/**
	 * If several authenticators report the configured type, the last one in the array wins; if
	 * none does, the result is the empty string.
	 */
	public static String getAuthenticatorPackageName(Context context) {
		AccountManager manager = AccountManager.get(context);

		AuthenticatorDescription[] authDescriptions = manager.getAuthenticatorTypes();

		String packageStr = "";
		for (AuthenticatorDescription desc : authDescriptions) {
			if (desc.type.equals(AccountTypeConfig.accountType)) {
				packageStr = desc.packageName;
			}
		}
		return packageStr;
	}

	public static String getAuthenticatorLabel(Context context) {
		String authenticatorPackageName = getAuthenticatorPackageName(context);
		String label = "";
		if (authenticatorPackageName != null && authenticatorPackageName.length() > 0) {
			PackageManager packageManager = context.getPackageManager();

			ApplicationInfo applicationInfo = null;
			try {
				applicationInfo = packageManager.getApplicationInfo(authenticatorPackageName, 0);
			} catch (NameNotFoundException e) {
				applicationInfo = null;
			}
			// The label is cast to String, and the result is empty when the package has no
			// application info.
			label = (String)(applicationInfo != null ? packageManager.getApplicationLabel(applicationInfo) : "");
		}
		return label;
	}

	/**
	 * Storing a new hash also resets the signing count to 0. An empty hash is not written by
	 * setUserDataVerified, yet the count is still reset.
	 */
	public static void saveFidoHashValue(String fidohashvalue) {
		String id = NLoginManager.getEffectiveId();
		if (hasAccount(id)) {
			Account account = new Account(id, AccountTypeConfig.accountType);
			setUserDataVerified(account, "key_fidohashvalue_naverapp", fidohashvalue);
			resetFidoSigningCount();
		} else {
			Logger.error("AccountUtil", "this id is not NAVER ID");
		}
	}

	/**
	 * Returns null when there is no effective id or when the hash key is not set.
	 */
	public static String getFidoHashValue() {
		String id = NLoginManager.getEffectiveId();
		String ret = null;
		if (!TextUtils.isEmpty(id)) {
			ret = getUserDataWithRetry(id, "key_fidohashvalue_naverapp");
		}
		return ret;
	}
}
