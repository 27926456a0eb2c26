/*
 * Drives one fingerprint operation end to end: the mode and session key come from the launching
 * intent, and the first resume checks fingerprint support and starts the matching server init
 * task. A successful server reply is parsed into a UAF request, wrapped in JSON and sent to an
 * external UAF client activity with a request code (3 reg, 4 auth, 6 dereg, or 5 when the server
 * reply names a Dereg operation). onActivityResult pulls the client's reply, and handleResult
 * forwards its protocol message to the finishing task for that code. Every outcome, success
 * included, ends in reportErrorAndFinish, which optionally reports, sets the activity result and
 * finishes.
 */
package com.naver.android.fido;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.naver.android.fido.data.NaverFidoClientErrorDetailCode;
import com.naver.android.fido.data.NaverFidoErrorDetailCode;
import com.nhn.android.login.proguard.DeviceInfo;
import com.nhn.android.login.proguard.ErrorReporter;
import com.nhn.android.login.proguard.FidoConnector;
import com.nhn.android.login.proguard.FidoErrorCode;
import com.nhn.android.login.proguard.NetworkResultCode;
import com.nhn.android.login.proguard.ProgressAsyncTask;
import com.nhn.android.login.proguard.ProgressMessage;
import com.nhn.android.login.proguard.TaskResult;
import com.nhn.android.login.proguard.UafResponse;
import com.nhn.android.login.ui.NaverAppActiveCheckerActivity;

import org.json.JSONException;
import org.json.JSONObject;

/*
 * Runs the Naver FIDO registration, authentication and deregistration operations
 * selected by the "naverfido_mode" intent extra.
 */
public class NaverFidoActivity extends NaverAppActiveCheckerActivity {

	/**
	 * Set to this in readIntentExtras; the tasks and the result builder cast it to Activity, so
	 * onCreate must run before startOperation does.
	 */
	private Context context;

	/**
	 * Guards onResume so the flow starts once; it is saved and restored so a recreated activity
	 * does not restart the operation.
	 */
	private boolean started = false;
	/**
	 * Passed to startAuthWithData and finishAuth; it stays null for reg and dereg launches because
	 * those helpers put no session key extra.
	 */
	private String sessionKey = null;
	/**
	 * Compared case-insensitively in startOperation; unlike sessionKey it is not written to the
	 * saved instance state.
	 */
	private String mode = null;

	// debug running param
	private String debugUafMessage = "";

	// call the corresponding operation based on mode
	protected void startOperation ()
	{
		// hasEnrolledFingerprints also returns false when the device fails the capability checks
		// (below API 23, root files present, no secure lock, no sensor), so all of these end here
		// with NOT_FOUND_FINGERPRINT.
		if( !NaverFidoManager.hasEnrolledFingerprints(context) )
		{
			finishWithError( NaverFidoErrorDetailCode.NOT_FOUND_FINGERPRINT, NaverFidoClientErrorDetailCode.FIDO_CLIENT_NOT_EXECUTED);
		}
		else if ("auth".equalsIgnoreCase(mode)) {
			new InitAuthTask(context, ProgressMessage.PROGRESS_INIT_AUTH.getText(context)).execute();
		}
		else if ("reg".equalsIgnoreCase(mode)) {
			new InitRegTask(context, ProgressMessage.PROGRESS_INIT_REG.getText(context)).execute();
		}
		else if ("dereg".equalsIgnoreCase(mode)) {
			new InitDeregTask(context, ProgressMessage.PROGRESS_INIT_DEREG.getText(context)).execute();
		}

	}

	/**
	 * Builds an intent aimed at a fixed package, action and UAF MIME type; the server's request is
	 * wrapped as {"uafProtocolMessage": uafMsg} and sent with empty channel bindings "{}".
	 */
	protected void launchUafIntent(String uafMsg, int requestType) throws JSONException
	{
		Intent uafIntent = null;
		JSONObject uaf = null;

		uafIntent = new Intent();

		uafIntent.setPackage ("com.nhn.android.search");
		uafIntent.setAction ("com.naver.intent.FIDO_OPERATION");
		uafIntent.setType ("application/fido.uaf_client+json");

		uafIntent.putExtra ("UAFIntentType", "UAF_OPERATION");
		uaf = new JSONObject ();
		uaf.put ("uafProtocolMessage", uafMsg);
		// Keeps the last message sent so it survives recreation through the saved instance state.
		debugUafMessage = uaf.toString();

		uafIntent.putExtra ("message", uaf.toString());
		uafIntent.putExtra ("channelBindings", "{}");

		// requestType comes back as requestCode in onActivityResult and decides in handleResult
		// which finishing task runs.
		startActivityForResult (uafIntent, requestType);
	}

	/**
	 * Used for success as well as errors; with no exception or message, a report is sent only if
	 * the detail code asks for one.
	 */
	private void finishWithError(NaverFidoErrorDetailCode naverFidoErrorDetailCode ,NaverFidoClientErrorDetailCode clientCode )
	{
		reportErrorAndFinish(naverFidoErrorDetailCode, clientCode, null, null, null);
	}
	private void reportErrorAndFinish(NaverFidoErrorDetailCode naverFidoErrorDetailCode ,NaverFidoClientErrorDetailCode clientCode, Exception exception, String message , String serverMsg )
	{
		// A report goes out if there is an exception, a non-empty message, or a detail code that
		// requests reporting; for example, NO_UAF_MSG passes the raw client message and is
		// therefore always reported.
		if( exception != null || naverFidoErrorDetailCode.needReportingNelo() || !TextUtils.isEmpty(message)){
			ErrorReporter.sendNeloError(context, DeviceInfo.getUserAgent(), ErrorReporter.ErrorGroup.FIDO, naverFidoErrorDetailCode, clientCode, message, exception);
		}

		// Turns the detail code, client code and server message into the result code and data
		// intent handed back to the caller.
		final NaverFidoOperationResult fidoResult = new NaverFidoOperationResult(context, naverFidoErrorDetailCode, clientCode, serverMsg);
		((Activity) context).setResult(fidoResult.getResultCode(), fidoResult.getIntentData());
		finish();
	}


	/**
	 * Called only after handleResponseError has accepted the reply (status "1200"); the reply is
	 * parsed a second time here to read the operation and request.
	 */
	private void handleServerResponse(TaskResult result, int requestType)
	{
		UafResponse uafResponse = null;
		try {
			uafResponse = new UafResponse(result.getData());
			// For a Dereg operation the request code becomes 5, so a successful client reply
			// starts a fresh InitRegTask instead of a server finish call.
			if (UafResponse.OperationType.Dereg.equals(uafResponse.getOperation())) {
				launchUafIntent(uafResponse.getUafRequest(), 5);
			}
			else {
				launchUafIntent(uafResponse.getUafRequest(), requestType);
			}
		}
		catch (JSONException ex) {
			// uafResponse stays null when the server data could not be parsed
			final String description = uafResponse == null ? null : uafResponse.getDescription();
			// Reported as a server error with an OK client code, since the client was never
			// launched; status and description print as null when parsing failed.
			reportErrorAndFinish(NaverFidoErrorDetailCode.SERVER_ERROR, NaverFidoClientErrorDetailCode.OK, ex,
                "status:" + (uafResponse == null ? null : uafResponse.getStatusCode()) + ", desc:" + description, description);
		}
	}

	@SuppressLint("ResourceAsColor")
	@Override
	public void onCreate (Bundle savedInstanceState) {
		super.onCreate (savedInstanceState);
		readIntentExtras();
	}

	private void readIntentExtras() {
		final Intent intent = getIntent();
		if( intent == null )
		{
			sessionKey = null;
		}
		else
		{
			// When the intent is null, mode stays null and startOperation starts no task after the
			// fingerprint check.
			sessionKey = intent.getStringExtra(NaverFidoManager.FIDO_INTENT_EXTRA_SESSION_KEY);
			mode =  intent.getStringExtra(NaverFidoManager.FIDO_INTENT_EXTRA_MODE);
		}
		// Assigned regardless of the intent, so context is set even when the extras are missing.
		context = this;
	}

	@Override
	public void onRestoreInstanceState (Bundle savedInstanceState) {
		super.onRestoreInstanceState (savedInstanceState);

		// Restores the keys written by onSaveInstanceState; mode is not among them.
		if (savedInstanceState != null) {
			sessionKey = savedInstanceState.getString ("sessionKey");
			started = savedInstanceState.getBoolean ("isRunAlready");
			debugUafMessage = savedInstanceState.getString ("debugUafMsg");
		}
	}

	@Override
	public void onSaveInstanceState (Bundle outState) {
		super.onSaveInstanceState (outState);

		// These keys must match the ones read in onRestoreInstanceState.
		outState.putString ("sessionKey", sessionKey);
		outState.putBoolean ("isRunAlready", started);
		outState.putString ("debugUafMsg", debugUafMessage);
	}

	@Override
	protected void onActivityResult (int requestCode, int resultCode,  Intent data) {

		// resultCode is not used to decide the outcome; it is only forwarded to the FidoConnector
		// error report.
		super.onActivityResult (requestCode, resultCode, data);

		String message = null;
		final String errorMsg;
		final FidoErrorCode errorCode;
		final NaverFidoClientErrorDetailCode clientDetailCode;

		// 'data' may be null
		if(  data != null )
		{
			// When the errorCode extra is missing, 0xFF is passed to FidoErrorCode.fromCode; when
			// clientDetailCode is missing, the unknown-error detail code is used.
			errorCode = FidoErrorCode.fromCode( data.getShortExtra("errorCode", (short) 0xFF) );
			errorMsg = data.getStringExtra ("errorMsg");
			message = data.getStringExtra ("message");
			clientDetailCode = NaverFidoClientErrorDetailCode.fromDetailCode(data.getIntExtra("clientDetailCode",
                NaverFidoClientErrorDetailCode.FIDO_CLIENT_UNKNOWN_ERROR.getDetailCode()));
		}
		else
		{
			// With no data, the UNKNOWN error code leads to the default branch of handleResult's
			// error switch.
			errorCode = FidoErrorCode.UNKNOWN;
			errorMsg = null;
			clientDetailCode = NaverFidoClientErrorDetailCode.FIDO_CLIENT_UNKNOWN_ERROR;
		}
		handleResult(errorCode, errorMsg , message, clientDetailCode ,requestCode, resultCode);
	}

	/**
	 * Works in two phases: on NO_ERROR for codes 3, 4 and 6 it pulls uafProtocolMessage out of the
	 * client's message JSON, then it starts the task for that code. For example, code 4 with
	 * message {"uafProtocolMessage":"X"} runs AuthTask with "X".
	 */
	private void handleResult(FidoErrorCode errorCode, String errorMsg, String message, NaverFidoClientErrorDetailCode clientDetailCode , int requestCode, int resultCode) {
		String uafResponseMessage = null;

		String unknownErrMsg = "";
		if (FidoErrorCode.NO_ERROR.equals(errorCode)) {

			switch (requestCode) {
				case 3:
				case 4:
				case 6:
				{
					// A null or empty client message ends with NO_MSG before any JSON parsing.
					if (TextUtils.isEmpty(message) ) {
						finishWithError(NaverFidoErrorDetailCode.NO_MSG , clientDetailCode);
						return;
					}
					try{
						JSONObject msg = new JSONObject(message);
						// getString throws JSONException when the key is missing, which leads to
						// CLIENT_PARSING_ERROR; a present but empty value gives NO_UAF_MSG.
						uafResponseMessage = msg.getString("uafProtocolMessage");
						if (TextUtils.isEmpty(uafResponseMessage)) {
							reportErrorAndFinish(NaverFidoErrorDetailCode.NO_UAF_MSG , clientDetailCode,null,message ,null);
							return;
						}
					}
					catch (JSONException ex) {
						reportErrorAndFinish(NaverFidoErrorDetailCode.CLIENT_PARSING_ERROR, clientDetailCode ,ex,null, null);
						return;
					}
				}
			}

			switch (requestCode) {
				case 3:
					new RegTask(context, ProgressMessage.PROGRESS_REG.getText(context) ).execute(uafResponseMessage);
					return;
				case 4:
					new AuthTask(context, ProgressMessage.PROGRESS_AUTH.getText(context)).execute(uafResponseMessage);
					return;
				// Code 5 skips the extraction phase, so uafResponseMessage is null and
				// registration restarts from the server init step.
				case 5:
					new InitRegTask( context, ProgressMessage.PROGRESS_INIT_REG.getText(context) ).execute();
					return;
				case 6:
					new DeregTask(context, ProgressMessage.PROGRESS_DEREG.getText(context)).execute(uafResponseMessage);
					return;
			}
		}

		// error handling
		switch (errorCode) {
			// Reached when errorCode is not NO_ERROR, or when it is NO_ERROR with a request code
			// outside 3 to 6; these four codes break without setting a result or finishing.
			case NO_ERROR:
			case INSECURE_TRANSPORT:
			case WAIT_USER_ACTION:
			case UNSUPPORTED_VERSION:
				break;
			case USER_CANCELLED:
				finishWithError( NaverFidoErrorDetailCode.USER_CANCELLED , clientDetailCode );
				break;
			case NO_SUITABLE_AUTHENTICATOR:
				// Sends a device-side report through FidoConnector, then finishes with
				// NOT_FOUND_KEY; the "clientErrCd:<n>" message is non-empty, so the error reporter
				// fires as well.
				new FidoConnector((Activity) context).reportError(DeviceInfo.getDeviceModel(), null, errorCode.getCode(), message, uafResponseMessage, operationName(requestCode), resultCode);
				unknownErrMsg = "clientErrCd:" + clientDetailCode.getDetailCode() ;
				reportErrorAndFinish(NaverFidoErrorDetailCode.NOT_FOUND_KEY , clientDetailCode, null,unknownErrMsg, null );
				break;
			case FINGERPRINT_UNMATCHED:
				finishWithError( NaverFidoErrorDetailCode.FINGERPRINT_NOTMATCHED , clientDetailCode);
				break;
			case NO_NAVER_ACCOUNT:
				finishWithError( NaverFidoErrorDetailCode.NO_NAVER_ACCOUNT , clientDetailCode);
				break;
			default:
				// Any other client error takes the same two reporting steps as
				// NO_SUITABLE_AUTHENTICATOR but finishes with UNKNOWN_ERROR.
				new FidoConnector((Activity) context).reportError(DeviceInfo.getDeviceModel(), null, errorCode.getCode(), message, uafResponseMessage, operationName(requestCode), resultCode);
				unknownErrMsg = "clientErrCd:" + clientDetailCode.getDetailCode() ;
				reportErrorAndFinish(NaverFidoErrorDetailCode.UNKNOWN_ERROR , clientDetailCode , null, unknownErrMsg, null );
		}
	}

	// returns true when the response was an error and the activity has been finished
	protected boolean handleResponseError(Activity ctx,  TaskResult result ) {

		// Starts as true and turns false only for status "1200"; the do-while(false) lets each
		// error branch break out to the single return after the activity has been finished.
		boolean bError = true;
		String message = null;
		String serverMessage = null;
		do
		{
			if( result == null || NetworkResultCode.SUCCESS != result.getResultCode() ) {
				// The diagnostic text is built only for a non-null result, for example
				// "error:<code name>, desc:<detail>status code:<code>".
				message = result == null ? null : "error:" + result.getResultCode().name() + ", desc:" + result.getDetail() + "status code:" + result.getCode();
	            reportErrorAndFinish(NaverFidoErrorDetailCode.CONNECTION_ERROR,NaverFidoClientErrorDetailCode.FIDO_CLIENT_NOT_EXECUTED, result == null ? null : result.getException(),message, null );
				break;
			}
			else
			{
				try
				{
					UafResponse response = new UafResponse( result.getData() );
					// Server status strings are mapped to detail codes: 1401 NEED_LOGIN, 1404
					// NOT_FOUND_KEY, 1498 INVALID_SESSION_KEY and 1000 SHOW_SERVER_MESSAGE, each
					// passing the description as the server message.
					if( "1200".equals(response.getStatusCode()))
					{
						bError = false;
					}
					else if( "1401".equals(response.getStatusCode()))
					{
						// 로그인이 필요함
						reportErrorAndFinish( NaverFidoErrorDetailCode.NEED_LOGIN , NaverFidoClientErrorDetailCode.FIDO_CLIENT_NOT_EXECUTED, null,null,response.getDescription() );
						break;
					}
					else if ( "1404".equals( response.getStatusCode() ) )
					{
						reportErrorAndFinish( NaverFidoErrorDetailCode.NOT_FOUND_KEY , NaverFidoClientErrorDetailCode.FIDO_CLIENT_NOT_EXECUTED, null,null,response.getDescription() );
						break;
					}
					else if( "1498".equals(response.getStatusCode()  ))
					{
						// 세션키 timeout
						reportErrorAndFinish( NaverFidoErrorDetailCode.INVALID_SESSION_KEY , NaverFidoClientErrorDetailCode.FIDO_CLIENT_NOT_EXECUTED , null, null, response.getDescription() );
						break;
					}
					else if( "1000".equals(response.getStatusCode() ))
					{
						reportErrorAndFinish( NaverFidoErrorDetailCode.SHOW_SERVER_MESSAGE , NaverFidoClientErrorDetailCode.FIDO_CLIENT_NOT_EXECUTED, null,null,response.getDescription() );
						break;
					}
					else
					{
						// Unlisted statuses become SERVER_ERROR, with a diagnostic such as "{
						// uafStatusCd:1500, desc:... }" and the description returned to the
						// caller.
						message = "{ uafStatusCd:" + response.getStatusCode() + ", desc:" + response.getDescription() + " }";
						serverMessage = response.getDescription();
						reportErrorAndFinish( NaverFidoErrorDetailCode.SERVER_ERROR , NaverFidoClientErrorDetailCode.FIDO_CLIENT_NOT_EXECUTED, null,message, serverMessage );
						break;
					}
				}
				catch( Exception e )
				{
					// Any exception raised while parsing the reply, JSONException included, ends
					// as SERVER_ERROR with the exception reported.
					reportErrorAndFinish( NaverFidoErrorDetailCode.SERVER_ERROR , NaverFidoClientErrorDetailCode.FIDO_CLIENT_NOT_EXECUTED,e,null, null );
					break;
				}
			}
		}while(false);

		return bError;
	}

	/**
	 * Names the operation for the FidoConnector error report; codes 5 and 6 both map to "Dereg",
	 * and any other code gives "unknown".
	 */
	private String  operationName(int requestType){

		String operName = "unknown";
		switch (requestType) {
			case 3:
				operName = "Reg";
				break;
			case 4:
				operName = "Auth";
				break;
			case 5:
				operName = "Dereg";
				break;
			case 6:
				operName = "Dereg";
				break;
		}

		return operName;
	}


	@Override
	public void onResume ()
	{
		super.onResume ();
		if( started == false ) {
			// The flag is set before starting, so later resumes, such as returning from the UAF
			// client, do not start the flow again.
			started = true;
			startOperation();
		}
	}

	@Override
	public void onPause ()
	{
		super.onPause ();
	}

	/**
	 * Asks the server to begin registration; an accepted reply launches the client with request
	 * code 3.
	 */
	class InitRegTask extends ProgressAsyncTask {
		public InitRegTask( Context context, String progressText) {
			super(context, progressText);
		}

		@Override
		protected TaskResult processRequest(String param ) {
			super.processRequest( param );
			FidoConnector connector = new FidoConnector((Activity) context);
			return connector.startRegistration ();
		}

		@Override
		protected void handleResult (TaskResult result ) {
			super.handleResult(result);
			// Each task follows the same pattern: handleResponseError finishes the activity on any
			// failure, and only an accepted reply goes on to the next step.
			if( ! handleResponseError( (Activity) context, result ) )
			{
				handleServerResponse(result, 3);
			}
		}

		@Override
		protected void onPostExecute(Object result) {
			handleResult((TaskResult) result);
		}
	}

	/**
	 * Sends the client's registration response to the server; acceptance finishes with RESULT_OK
	 * through finishWithError.
	 */
	class RegTask extends ProgressAsyncTask {

		public RegTask( Context context, String progressText) {
			super(context, progressText);
		}

		@Override
		protected TaskResult processRequest( String param ) {

			super.processRequest( param );
			FidoConnector connector = new FidoConnector((Activity) context);
			return connector.finishRegistration(param);
		}

		@Override
		protected void handleResult (TaskResult result ) 	{
			super.handleResult(result);
			if( ! handleResponseError( (Activity) context, result ) ) {
				finishWithError( NaverFidoErrorDetailCode.RESULT_OK, NaverFidoClientErrorDetailCode.OK );
			}
		}

		@Override
		protected void onPostExecute(Object result) {
			handleResult((TaskResult) result);
		}
	}

	class AuthTask extends ProgressAsyncTask {
		public AuthTask( Context context, String progressText) {
			super(context, progressText);
		}

		@Override
		protected TaskResult processRequest( String param ) {
			super.processRequest( param );
			FidoConnector connector = new FidoConnector((Activity) context);
			// Sends the client's authentication response together with the session key from the
			// launching intent.
			return connector.finishAuth(param, sessionKey);
		}

		@Override
		protected void handleResult (TaskResult result ) {
			super.handleResult(result);
			if( ! handleResponseError( (Activity) context, result ) ) {
				finishWithError( NaverFidoErrorDetailCode.RESULT_OK, NaverFidoClientErrorDetailCode.OK );
			}
		}
		@Override
		protected void onPostExecute(Object result) {
			handleResult((TaskResult) result);
		}
	}


	class DeregTask extends ProgressAsyncTask {
		public DeregTask( Context context, String progressText) {
			super(context, progressText);
		}
		@Override
		protected TaskResult processRequest( String param ) {
			super.processRequest( param );
			FidoConnector connector = new FidoConnector((Activity) context);
			// Sends the client's dereg response; the second argument is null.
			return connector.deregister(param, null);
		}
		@Override
		protected void handleResult (TaskResult result ) {
			super.handleResult(result);
			if( ! handleResponseError( (Activity) context, result ) ) {
				finishWithError( NaverFidoErrorDetailCode.RESULT_OK, NaverFidoClientErrorDetailCode.OK );
			}
		}
		@Override
		protected void onPostExecute(Object result) {
			handleResult((TaskResult) result);
		}
	}

	class InitAuthTask extends ProgressAsyncTask {
		public InitAuthTask( Context context, String progressText) {
			super(context, progressText);
		}
		@Override
		protected TaskResult processRequest( String param ) {
            super.processRequest( param );
			FidoConnector connector = new FidoConnector((Activity) context);
		    // Begins authentication with the session key; an accepted reply launches the client
		    // with request code 4.
		    return connector.startAuthWithData(sessionKey );
		}
		@Override
		protected void handleResult (TaskResult result ) {
			super.handleResult(result);
			if( ! handleResponseError( (Activity) context, result ) ) {
				handleServerResponse(result, 4);
			}
		}
		@Override
		protected void onPostExecute(Object result) {
			handleResult((TaskResult) result);
		}
	}

	class InitDeregTask extends ProgressAsyncTask {
		public InitDeregTask( Context context, String progressText ) {
			super(context, progressText);
		}
		@Override
		protected TaskResult processRequest( String param ) {
			super.processRequest( param );
			FidoConnector connector = new FidoConnector ((Activity) context);
			// Dereg begins with startAuth; an accepted reply launches the client with code 6, or 5
			// when handleServerResponse sees a Dereg operation.
			return connector.startAuth();
		}
		@Override
		protected void handleResult (TaskResult result ) {
			super.handleResult(result);
			if( ! handleResponseError( (Activity) context, result ) ) {
				handleServerResponse(result, 6);
			}
		}
		@Override
		protected void onPostExecute(Object result) {
			handleResult((TaskResult) result);
		}
	}
}
