package com.naver.android.fido;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.naver.android.fido.data.NaverFidoClientErrorDetailCode;
import com.naver.android.fido.data.NaverFidoErrorDetailCode;

import org.json.JSONObject;

import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.RSAPublicKeySpec;

import javax.crypto.Cipher;

/**
 * Outcome of one FIDO operation. NaverFidoActivity builds it and returns it as its activity
 * result; the caller rebuilds it from onActivityResult and hands it on to the page.
 */
public class NaverFidoOperationResult {
	private static final String EXTRA_DETAIL_CODE = "detailCode";
	private static final String EXTRA_CLIENT_DETAIL_CODE = "clientDetailCode";
	private static final String EXTRA_ERROR_MSG = "errorMsg";

	private final int resultCode;
	private final int detailCode;
	private final int clientDetailCode;
	private final String errorMsg;

	/**
	 * The server's message, when given, is shown in place of the detail code's own text.
	 */
	public NaverFidoOperationResult(Context context, NaverFidoErrorDetailCode detail, NaverFidoClientErrorDetailCode clientCode, String serverMsg) {
		this.resultCode = detail.getResultCode();
		this.detailCode = detail.getDetailCode();
		this.clientDetailCode = clientCode.getDetailCode();
		this.errorMsg = TextUtils.isEmpty(serverMsg) ? detail.getErrMsg(context) : serverMsg;
	}

	/**
	 * Reads a result returned by NaverFidoActivity. Without data the detail is unknown.
	 */
	public NaverFidoOperationResult(int resultCode, Intent data) {
		this.resultCode = resultCode;
		if (data != null) {
			this.detailCode = data.getIntExtra(EXTRA_DETAIL_CODE, NaverFidoErrorDetailCode.UNKNOWN_ERROR.getDetailCode());
			this.clientDetailCode = data.getIntExtra(EXTRA_CLIENT_DETAIL_CODE, NaverFidoClientErrorDetailCode.FIDO_CLIENT_UNKNOWN_ERROR.getDetailCode());
			this.errorMsg = data.getStringExtra(EXTRA_ERROR_MSG);
		} else {
			this.detailCode = NaverFidoErrorDetailCode.UNKNOWN_ERROR.getDetailCode();
			this.clientDetailCode = NaverFidoClientErrorDetailCode.FIDO_CLIENT_UNKNOWN_ERROR.getDetailCode();
			this.errorMsg = null;
		}
	}

	public int getResultCode() {
		return resultCode;
	}

	public Intent getIntentData() {
		Intent intent = new Intent();
		intent.putExtra(EXTRA_DETAIL_CODE, detailCode);
		intent.putExtra(EXTRA_CLIENT_DETAIL_CODE, clientDetailCode);
		intent.putExtra(EXTRA_ERROR_MSG, errorMsg);
		return intent;
	}

	/**
	 * JSON for the page: the codes and message in clear, and "encData", the codes with the
	 * current time encrypted (RSA, PKCS#1) with the page's public key given as hex exponent and
	 * modulus, as hex.
	 */
	public String getRSAEncodedJsonMsg(String exponentHex, String modulusHex) throws Exception {
		String payload = resultCode + "|" + detailCode + "|" + clientDetailCode + "|" + System.currentTimeMillis();

		RSAPublicKeySpec spec = new RSAPublicKeySpec(new BigInteger(modulusHex, 16), new BigInteger(exponentHex, 16));
		PublicKey key = KeyFactory.getInstance("RSA").generatePublic(spec);
		Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		cipher.init(Cipher.ENCRYPT_MODE, key);
		byte[] encrypted = cipher.doFinal(payload.getBytes("UTF-8"));

		StringBuilder hex = new StringBuilder();
		for (byte b : encrypted) {
			hex.append(String.format("%02x", b & 0xff));
		}

		JSONObject json = new JSONObject();
		json.put("resultCode", resultCode);
		json.put("detailCode", detailCode);
		json.put("clientDetailCode", clientDetailCode);
		json.put("message", errorMsg == null ? "" : errorMsg);
		json.put("encData", hex.toString());
		return json.toString();
	}
}
