/*
 * Turns a login server's XML reply into result and account fields, then writes the outcome to
 * stored preferences. setResponseData stores or copies the response, and parseResponseContent
 * parses the XML through parseXmlString, parseXmlStream and parseNodeChildren, filling
 * mLoginResultInfo and mAccountInfo. It then lays the result type from mStat over the parsed code.
 * Callers next run processAfterLogin, prcessAfterRefreshCookie or processAfterLogout, which
 * resolve ids and update login state, cookies and stored results. Both inner classes also convert
 * to and from pipe-separated strings in matching field order.
 */
package com.nhn.android.login.data;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.nhn.android.login.logger.Logger;
import com.nhn.android.login.proguard.AppGlobals;
import com.nhn.android.login.proguard.HttpClientBuilder;
import com.nhn.android.login.proguard.LoginConfig;
import com.nhn.android.login.proguard.LoginPreferenceManager;
import com.nhn.android.login.proguard.LoginResultState;
import com.nhn.android.login.proguard.AccountIdUtil;
import com.nhn.android.login.proguard.AccountSyncHelper;
import com.nhn.android.login.util.CookieUtil;
import com.nhn.android.login.util.DeviceAppInfo;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class LoginResult extends ResponseData {
	
    private final String logTag = "LoginResult";

	public AccountInfo mAccountInfo = new AccountInfo();

	public LoginResultInfo mLoginResultInfo = new LoginResultInfo();

	/**
	 * Parsing runs first and the status-derived type is applied after it. applyResult ignores a
	 * null type, so a code parsed from a <code> element stays only when mStat gives no related
	 * type.
	 */
	private void parseResponseContent() {
		if (mContent == null) {
			Logger.error(logTag, "error : mContent is null !!");
		} else {
			if (LoginConfig.debugMode == true) {
				Logger.info(logTag, "encoding?" + mXmlEncoding);
			}

			try {
				parseXmlString(mContent, mXmlEncoding);
			} catch (Exception ex) {
				applyResult(LoginResultType.XML_PARSING_FAIL, null);
			}

			applyResult(mStat.getRelatedLoginResultType(), null);
		}
	}

	/**
	 * The key is stored only when all three parsed parts are present and each is longer than four
	 * characters. For example, a key name of "k1" makes the method return without storing
	 * anything.
	 */
	private void saveRsaKey(Context context) {
		// null 체크
		LoginResultInfo info = mLoginResultInfo;
		if (info.mRsaKeyName == null || info.mRsaEvalue == null
				|| info.mRsaNvalue == null)
			return;
		// 문자 길이 체크
		if (info.mRsaKeyName.length() <= 4 || info.mRsaEvalue.length() <= 4
				|| info.mRsaNvalue.length() <= 4)
			return;

		if(context == null) {
			Logger.error(logTag, "[processAfterLogin()] cannot save RSAKey cause context is null");
		}
		
		HttpClientBuilder clientBuilder = new HttpClientBuilder(context);
		clientBuilder.saveRsaKey(info.mRsaKeyName, info.mRsaEvalue,
				info.mRsaNvalue);
		return;
	}

	/**
	 * A null argument leaves its field unchanged, so a caller can update only the code or only the
	 * text. The error code is always taken from the result type, so the two stay consistent.
	 */
	private void applyResult(LoginResultType resultCode, String resultString) {
		if (resultCode != null) {
			mLoginResultInfo.mResultCode = resultCode;
			mLoginResultInfo.mErrorMsgCode = resultCode.getErrorCode();
		} 

		if (resultString != null) {
			mLoginResultInfo.mResultText = resultString; 
		}
	}

	/**
	 * Result fields read from the response. The no-argument constructor starts at UNKNOWN_FAIL
	 * with no error, so a response that is never parsed still reads as a failure.
	 */
	public class LoginResultInfo
	{
		public LoginResultType mResultCode;
		public String mServerTimestamp;
		public String mDeviceTimestamp;
		public String mResultText;
		public String mResultTitle;
		public String mRedirectUrl;
		public String mInfoURL;
		public String mInfoName;
		public String mSubInfoURL;
		public String mSubInfoName;
		public String mInAppViewUrl;
		public String mResultToken;
		public String mResultTokenSecret;
		public String mRsaEvalue;
		public String mRsaNvalue;
		public String mRsaKeyName;
		public LoginErrorCode mErrorMsgCode;
		
		LoginResultInfo() {
			mResultCode = LoginResultType.UNKNOWN_FAIL; 
			mErrorMsgCode = LoginErrorCode.COMMON_ERROR_NONE; 
		}

		/**
		 * Reads the "code|server|device|" form written by toStringForSerialization. split drops
		 * trailing empty strings, so missing timestamps become "". For example, "X|100|" gives a
		 * server timestamp of "100" and a device timestamp of "".
		 */
		public LoginResultInfo(String str)
		{
			String [] arr = str.split("\\|");

			mResultCode = LoginResultType.fromString(arr[0]);
			mServerTimestamp = arr.length > 1 ? arr[1] : "";
			mDeviceTimestamp = arr.length > 2 ? arr[2] : "";
		}
		
		public boolean isInternalErrorOccured() {
			return mResultCode.isInternalErrorOccured(); 
		}

		/**
		 * A result counts as a failure only when it is neither a success nor an internal error. An
		 * internal error, such as a cancel, is therefore not reported as a failed login.
		 */
		public boolean isLoginFail() {
			return mResultCode.isLoginSuccess() || mResultCode.isInternalErrorOccured() ? false : true;
		}
		
		public boolean isLoginSuccess() {
			return mResultCode.isLoginSuccess(); 
		}
		
		public boolean isNeedShowWebView() {
			return mResultCode.isNeedShowWebView(); 
		}

		@Override
		public String toString() {
			return "mResultCode:" + mResultCode + ",mServerTimestamp:" + mServerTimestamp + ",mDeviceTimeStamp:" + mDeviceTimestamp;
		}

		/**
		 * Each field is followed by "|" and nulls are written as empty strings, matching what the
		 * string constructor expects.
		 */
		public String toStringForSerialization() {
			StringBuilder sb = new StringBuilder();
			sb.append(mResultCode.toString()).append("|");
			sb.append(mServerTimestamp == null ? "" : mServerTimestamp).append("|");
			sb.append(mDeviceTimestamp == null ? "" : mDeviceTimestamp).append("|");
			return sb.toString();
		}
	}

	/**
	 * Account identity and flags. The string constructor and toStringForSerialization use the same
	 * ten-field order: id, effective id, full id, four flags, birthday, me2day id and private
	 * sign.
	 */
	public class AccountInfo {
		
		private String resultId;

		public String mEffectiveId;
		
		public String mNaverFullId;
		
		public String mConfidentId;
		
		public boolean mIsJunior = false;
		
		public boolean mIsAdult  = false;

		public boolean mIsRealname  = false;
		
		private boolean nbpTermsAgreed = false;
		
		public String mPrivateSign;
		
		public String mBirthday;
		
		private String me2dayId;
		
		public AccountInfo() {

		}
 
		/**
		 * At least seven fields are required. Fields eight to ten are optional because split drops
		 * trailing empty values, so a record with empty birthday, me2day id and sign splits into
		 * only seven elements. A flag becomes true only for the exact text "true".
		 */
		public AccountInfo (String str) {
			String [] arr = str.split("\\|");
			resultId = arr[0];
			Logger.debug(logTag, "arr[0]: " + arr[0]);
			mEffectiveId = arr[1];
			mNaverFullId = arr[2];
		
			mIsJunior = "true".equals(arr[3]);
			mIsAdult = "true".equals(arr[4]);
			mIsRealname = "true".equals(arr[5]);
			nbpTermsAgreed = "true".equals(arr[6]);
			mBirthday = arr.length > 7 ? arr[7] : "";
			me2dayId = arr.length > 8 ? arr[8] : "";
			mPrivateSign = arr.length > 9 ? arr[9] : "";
		}

		@Override
		public String toString() {
			return "mResultId:" + resultId + "(eid:" + mEffectiveId + " ,fid:" + mNaverFullId + ")" +
					", mIsJunior:" + mIsJunior +
					", mIsAdult:" + mIsAdult +
					", mIsRealname:" + mIsRealname +
					", mBirthday:" + mBirthday +
					", mMe2DayID:" + me2dayId +
					", mPrivateSign:" + mPrivateSign;
		}

		/**
		 * Nulls are written as empty strings and booleans as "true" or "false", so the string
		 * constructor can read every field back.
		 */
		public String toStringForSerialization() {
			StringBuilder sb = new StringBuilder();
			sb.append(resultId == null ? "" : resultId).append("|");
			sb.append(mEffectiveId == null ? "" : mEffectiveId).append("|");
			sb.append(mNaverFullId == null ? "" : mNaverFullId).append("|");
			sb.append(mIsJunior).append("|");
			sb.append(mIsAdult).append("|");
			sb.append(mIsRealname).append("|");
			sb.append(nbpTermsAgreed).append("|");
			sb.append(mBirthday == null ? "" : mBirthday).append("|");
			sb.append(me2dayId == null ? "" : me2dayId).append("|");
			sb.append(mPrivateSign == null ? "" : mPrivateSign).append("|");
			return sb.toString();
		}
	}

	/**
	 * Order matters here. The full id prefers a client id in Naver format, then a server id longer
	 * than two characters, then the client id. The effective id comes from the server id, falls
	 * back to the client id, and is reduced through AccountIdUtil only when it is in Naver format.
	 */
	private void resolveAccountIds(String fullIdFromClient) {
		// The server id is the starting point for the effective id. The checks below replace it
		// only when it is empty.
		mAccountInfo.mEffectiveId = mAccountInfo.resultId;
		if (AccountIdUtil.isDomainIdFormat(fullIdFromClient)) {
			mAccountInfo.mNaverFullId = fullIdFromClient;
		} else if (mAccountInfo.resultId != null && mAccountInfo.resultId.length() > 2) {
			// resultId에 있는 아이디를 full id로 판단한다.
			mAccountInfo.mNaverFullId = mAccountInfo.resultId;
		} else {
			mAccountInfo.mNaverFullId = fullIdFromClient;
		}

		// This covers an empty client id that reached the last branch.
		if (mAccountInfo.mNaverFullId == null || mAccountInfo.mNaverFullId.length() == 0) {
			mAccountInfo.mNaverFullId = mAccountInfo.resultId;
		}
		
		if (mAccountInfo.mEffectiveId == null || mAccountInfo.mEffectiveId.length() == 0) {
			mAccountInfo.mEffectiveId = fullIdFromClient;
		}
		
		if (AccountIdUtil.isDomainIdFormat(mAccountInfo.mEffectiveId)) {
			mAccountInfo.mEffectiveId = AccountIdUtil.getEffectiveId(mAccountInfo.mEffectiveId);
		}
	}
	
	/**
	 * The four listed sections are read in order, and only the first element of each name is
	 * passed on. A missing section makes item(0) null, which parseNodeChildren ignores. If a tag
	 * appears in more than one section, the later section overwrites the earlier value. If the
	 * parser does not support the entity features, the exception is ignored and parsing goes
	 * ahead.
	 */
	private void parseXmlStream(InputStream istream) throws SAXException,
			IOException, Exception {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// 외부 엔티티는 처리하지 않는다
		try {
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (ParserConfigurationException e) {
			// 이 파서는 해당 기능을 지원하지 않음
		}
		DocumentBuilder builder = factory.newDocumentBuilder();
		Document document = builder.parse(istream);
		Element root = document.getDocumentElement();
		String[] nodeNames = { "loginInfo", "additionalUserInfo", "oauth", "rsakey" };

		for (int i = 0; i < nodeNames.length; ++i) {
			NodeList nodeList = root.getElementsByTagName(nodeNames[i]);
			if (nodeList != null) {
				parseNodeChildren(nodeList.item(0));
			}
		}

	}

	private void parseXmlString(String xmlString, String encoding) throws SAXException, IOException, Exception {
		// The string is re-encoded with the encoding from the response so that the parser reads
		// the same bytes.
		InputStream is = new ByteArrayInputStream(xmlString.getBytes(encoding));
		parseXmlStream(is);
	}

	/**
	 * Only direct element children are read. The value is the node value of each element's first
	 * child, or "" when the element has no child. The patterns contain no regex metacharacters, so
	 * matches works as exact equality here. Unknown tags are skipped.
	 */
	private void parseNodeChildren(Node parentNode) {
		if (parentNode == null)
			return;

		NodeList childNodeList = parentNode.getChildNodes();
		int length = childNodeList.getLength();
		for (int i = 0; i < length; ++i) {
			Node currentNode = childNodeList.item(i);
			Node child = currentNode.getFirstChild();
			if (currentNode.getNodeType() == Node.ELEMENT_NODE) {
				String tagString = currentNode.getNodeName();
				String value = child != null ? child.getNodeValue() : "";
				if (tagString.matches("code")) {
					mLoginResultInfo.mResultCode = LoginResultType.fromString(value);
				} else if (tagString.matches("text")) {
					mLoginResultInfo.mResultText = value;
				} else if (tagString.matches("title")) {
					mLoginResultInfo.mResultTitle = value;
				} else if (tagString.matches("redirect_url") || tagString.matches("redirect_uri")) {
					mLoginResultInfo.mRedirectUrl = value;
				} else if (tagString.matches("inapp_view")) {
					// A query marker is added according to whether a query already exists. For
					// example, "a?x=1" becomes "a?x=1&appclose=on" and "a" becomes
					// "a?appclose=on".
					if (value.contains("?"))
						mLoginResultInfo.mInAppViewUrl = value + "&appclose=on";
					else
						mLoginResultInfo.mInAppViewUrl = value + "?appclose=on";
				} else if (tagString.matches("timestamp")) {
					mLoginResultInfo.mServerTimestamp = value;
					// The device time is taken in seconds at parse time, so it is paired with the
					// server timestamp from the same response.
					mLoginResultInfo.mDeviceTimestamp = Long.toString(System.currentTimeMillis() / 1000);
				} else if (tagString.matches("token")) {
					mLoginResultInfo.mResultToken = value;
				} else if (tagString.matches("token_secret")) {
					mLoginResultInfo.mResultTokenSecret = value;
				} else if (tagString.matches("rsa-evalue")) { 
					mLoginResultInfo.mRsaEvalue = value;
				} else if (tagString.matches("rsa-nvalue")) {
					mLoginResultInfo.mRsaNvalue = value;
				} else if (tagString.matches("rsa-keyname")) {
					mLoginResultInfo.mRsaKeyName = value;
				} else if (tagString.matches("id")) {
					mAccountInfo.resultId = value;
				} else if (tagString.matches("birthday")) {
					mAccountInfo.mBirthday = value;
				} else if (tagString.matches("private_sign")) {
					mAccountInfo.mPrivateSign = value;
				} else if (tagString.matches("junior")) {
					// The flag is true only for "yes", in any case. Any other text, including an
					// empty value, gives false.
					mAccountInfo.mIsJunior = value.equalsIgnoreCase("yes") ? true : false;
				} else if (tagString.matches("adult")) {
					mAccountInfo.mIsAdult = value.equalsIgnoreCase("yes") ? true : false;
				} else if (tagString.matches("realname")) {
					mAccountInfo.mIsRealname = value.equalsIgnoreCase("yes") ? true : false;
				} else if (tagString.matches("me2day")) {
					mAccountInfo.me2dayId = value;
				} else if (tagString.matches("nbpterms")) {
					mAccountInfo.nbpTermsAgreed = value.equalsIgnoreCase("yes") ? true : false;
				} else if (tagString.matches("confidential_id")) {
					mAccountInfo.mConfidentId = value;
				}
			}
		}
	}

	/**
	 * The branches cover every case, because isLoginFail already excludes both success and
	 * internal errors. Exactly one state is written, and a cancel gets its own internal-error
	 * state.
	 */
	private void updateLoginState() {
    	LoginResultInfo resultInfo = mLoginResultInfo;
		LoginPreferenceManager pref = AppGlobals.getPreferenceManager();

		if (resultInfo.isLoginFail()) {
			pref.setLoginState(LoginResultState.LOGIN_FAIL);
		} else if (resultInfo.isLoginSuccess()) {
			pref.setLoginState(LoginResultState.LOGIN_SUCCESS);
		} else if (resultInfo.isInternalErrorOccured()) {
			if (LoginResultType.CANCEL.equals(resultInfo.mResultCode)) {
				pref.setLoginState(LoginResultState.INTERNAL_ERROR_CANCEL);
			} else {
				pref.setLoginState(LoginResultState.INTERNAL_ERROR);
			}
		}
	}

    /**
     * Returns false when no result info is present.
     */
    public boolean isLoginFail() {
    	if (mLoginResultInfo != null) {
    		return mLoginResultInfo.isLoginFail(); 
    	} 
    	 
    	return false; 
    }
	
    public boolean isLoginSuccess() {
    	if (mLoginResultInfo != null) {
    		return mLoginResultInfo.isLoginSuccess();
    	}
    	return false;
    }
	
	
	/**
	 * Ids are resolved from the server id alone. With a login cookie present, the stored result is
	 * replaced only when this reply is a success for the same effective id as the stored one. An
	 * internal error, or no usable stored result, leaves storage unchanged.
	 */
	public void prcessAfterRefreshCookie(Context context) {

		LoginPreferenceManager pref = new LoginPreferenceManager(context);

		LoginResult previousResult = pref.getLoginResult();

		resolveAccountIds(mAccountInfo.resultId);

		if (CookieUtil.isExistLoginCookie() == false) {
			if (previousResult != null
					&& !TextUtils.isEmpty(previousResult.mAccountInfo.mEffectiveId)) {

			}
		} else {
			if (previousResult == null || TextUtils.isEmpty(previousResult.mAccountInfo.mEffectiveId) 
					|| mLoginResultInfo.isInternalErrorOccured() 
			) {
				return;
			} 
			
			if (isLoginSuccess()) {
				if (previousResult.mAccountInfo.mEffectiveId.equals(mAccountInfo.mEffectiveId)) {
					pref.saveLoginResult(this);
				}
			} else if (isLoginFail()) {
			}
		}
	}

	/**
	 * The order matters. Ids are resolved before the RSA key is saved and the account is synced,
	 * so the sync receives the final effective id. When the caller reports success, the result and
	 * state are saved unless the reply is a failure while a login cookie still exists. A parsed
	 * success also records the user hash and refresh time and clears the auto-login flag.
	 */
	public void processAfterLogin (Context context, boolean isLoginSucceed,
								   boolean isHiddenLogin, String userId, LoginType loginType ) {
		LoginPreferenceManager pref = new LoginPreferenceManager(context);

		resolveAccountIds(userId);
		saveRsaKey(context);
		
		// The sync runs even when isLoginSucceed is false.
		AccountSyncHelper.syncAccount(context, mAccountInfo.mEffectiveId, mAccountInfo.mConfidentId);
		if (isLoginSucceed) {
			
			if (isLoginFail() && CookieUtil.isExistLoginCookie()) {
				
			} else {
				pref.saveLoginResult(this);
				updateLoginState();

				if (loginType != null) {
					pref.setLastLogin(mAccountInfo.mNaverFullId, loginType);
				} 
			}
			if (isLoginSuccess()) {
				pref.setUserHash(mAccountInfo.mEffectiveId);
				pref.setRefreshTime(DeviceAppInfo.getTimestamp());
				if (pref.isAutoLoginFlag()) {
					pref.setAutoLoginFlag(false);
				}
			}

            // Stored in seconds, like the parsed device timestamp.
            pref.setLastCheckTime(System.currentTimeMillis()/1000);
		}

	}

	/**
	 * A successful logout marks the state as failed, stores this result, blanks the stored
	 * password for userId, sets the expire time, clears the user hash and removes the login
	 * cookie. A hidden logout also sends a local broadcast. Any exception from that broadcast is
	 * logged instead of thrown.
	 */
	public void processAfterLogout(Context context, boolean isLogoutSucceed, boolean isHiddenLogout, String userId, LoginType loginType) {
        LoginPreferenceManager pref = new LoginPreferenceManager(context);

		if (isLogoutSucceed) {
			pref.setLoginState(LoginResultState.LOGIN_FAIL);
			pref.saveLoginResult(this);
        
			if (userId != null && userId.length() > 0) {
                pref.setEncryptedPassword(userId, "");
			}

			pref.setExpireTime(DeviceAppInfo.getTimestamp());
			pref.setUserHash("");

            CookieUtil.removeNaverLoginCookie();
		}

		if (isHiddenLogout) {
			try {
				LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("com.nhn.android.nid.logout.finished").setPackage(context.getPackageName()));
            } catch (Exception e) {
				Logger.logException(e);
            }
		}
	}

	/**
	 * The response is parsed as soon as the base class has stored it.
	 */
	@Override
	public void setResponseData(int stat, String mimeType, InputStream contentStream, List<String> cookieList ) {
		super.setResponseData(stat, mimeType, contentStream, cookieList );
		
		parseResponseContent();		
	}

	/**
	 * Copies every field parsed by the base class from another response, then parses it. A
	 * response obtained elsewhere can therefore be read as a login result.
	 */
	public void setResponseData(ResponseData data) {
		mStat = data.mStat;
		mStatusCode = data.mStatusCode;
		mContent = data.mContent;
		mCookieList = data.mCookieList;
		mErrorDetail = data.mErrorDetail;
		mXmlEncoding = data.mXmlEncoding;
		
		parseResponseContent();
	}

	@Override
	public String toString() {
		return super.toString() + "\n -- \nmAccountInfo: (" + mAccountInfo.toString() + ")" + ", mLoginResultInfo: (" + mLoginResultInfo.toString() + ")" ;
	}

}
