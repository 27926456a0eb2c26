package com.nhn.android.login.data;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

/**
 * Raw reply of one request to the sign-in server: how the request ended, the HTTP status, the
 * body as text and the cookies it set.
 */
public class ResponseData {

	/**
	 * How the request ended. Each failure names the login result it stands for; a finished
	 * request names none, so the code parsed from the body stays.
	 */
	public enum ResponseStat {
		STAT_OK(null),
		CANCEL(LoginResultType.CANCEL),
		CONNECTION_FAIL(LoginResultType.CONNECTION_FAIL),
		CONNECTION_TIMEOUT(LoginResultType.CONNECTION_TIMEOUT),
		NO_PEER_CERTIFICATE(LoginResultType.NO_PEER_CERTIFICATE),
		EXCEPTION(LoginResultType.UNKNOWN_FAIL);

		private LoginResultType relatedLoginResultType;

		ResponseStat(LoginResultType relatedLoginResultType) {
			this.relatedLoginResultType = relatedLoginResultType;
		}

		public LoginResultType getRelatedLoginResultType() {
			return relatedLoginResultType;
		}
	}

	public ResponseStat mStat = ResponseStat.STAT_OK;
	public int mStatusCode = 0;
	/**
	 * A request that gets no reply reads as an empty page.
	 */
	public String mContent = "";
	public List<String> mCookieList = null;
	public String mErrorDetail = null;
	public String mReqUrl = null;
	public String mXmlEncoding = "UTF-8";

	/**
	 * Reads the whole body with the charset named in the content type (UTF-8 when none is named).
	 */
	public void setResponseData(int statusCode, String mimeType, InputStream contentStream, List<String> cookieList) {
		mStat = ResponseStat.STAT_OK;
		mStatusCode = statusCode;
		mCookieList = cookieList;
		mXmlEncoding = getCharset(mimeType);

		if (contentStream == null) {
			mContent = "";
			return;
		}
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int read;
			while ((read = contentStream.read(buffer)) != -1) {
				out.write(buffer, 0, read);
			}
			mContent = new String(out.toByteArray(), mXmlEncoding);
		} catch (IOException e) {
			setResultCode(ResponseStat.CONNECTION_FAIL, e.toString());
		}
	}

	/**
	 * Marks the request as ended without a usable reply.
	 */
	public void setResultCode(ResponseStat stat, String errorDetail) {
		mStat = stat;
		mErrorDetail = errorDetail;
	}

	private static String getCharset(String mimeType) {
		if (mimeType != null) {
			for (String part : mimeType.split(";")) {
				part = part.trim();
				if (part.toLowerCase().startsWith("charset=")) {
					return part.substring("charset=".length()).replace("\"", "").trim();
				}
			}
		}
		return "UTF-8";
	}

	@Override
	public String toString() {
		return "mStat:" + mStat + ", mStatusCode:" + mStatusCode + ", mErrorDetail:" + mErrorDetail + ", mReqUrl:" + mReqUrl;
	}
}
