package com.nhn.android.search.browser.plugin;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Window;

import com.nhn.android.log.Logger;
import com.nhn.android.login.LoginManager;
import com.nhn.android.search.AppHelper;
import com.nhn.android.search.R;
import com.nhn.android.search.crashreport.CrashReporter;
import com.nhn.android.search.photoupload.LaunchTVBoardActivity;
import com.nhn.android.search.photoupload.PhotoFileUtils;
import com.nhn.android.search.ui.common.CommonUtil;
import com.nhn.webkit.WebServicePlugin;
import com.nhn.webkit.WebView;

import java.io.File;

public class PhotoUploadPlugin extends WebServicePlugin {

	public PhotoUploadPlugin(IWebServicePlugin parent) {
		this.parent = parent;
	}

	public IWebServicePlugin parent = null;
	
	@Override
	public boolean isMatchedURL(String url) {
		if(url.startsWith("naversearchapp://photoUpload")) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	public boolean processURL(WebView view, String url, Object arg) {
		Uri uri = Uri.parse(url);
		
		String loadUrl = uri.getQueryParameter("url");
		Bundle b = new Bundle();
		// The full link is kept so later steps can forward it and read user_id and
		// cancelCallbackFn from it.
		b.putString("uri", url);
		argsBundle = b;
		if(isValidUrl(loadUrl)) {
			webView.loadUrl(loadUrl);
			// The chooser opens 500 ms after the load call, posted on the same web view.
			webView.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					showPhotoChooser();					
				}
			}, 500);
			
		} else {
			showPhotoChooser();
		}
		
		return true;
	}
	
	
	WebView webView = null;
	public void showPhotoChooser() {
		final Activity parent = this.parent.getParentActivity();
		
		// Item order matters: the listener below maps index 0 to gallery, 1 to camera and 2 to
		// cancel.
		final CharSequence[] photoItems = { 
				parent.getResources().getString(R.string.gallery), 
				parent.getResources().getString(R.string.take_a_picture), 
				parent.getResources().getString(R.string.cancel) 
		};
		AlertDialog.Builder builder = new AlertDialog.Builder(parent);
		builder.setTitle("사진 등록");
		
		DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case 0:
					launchGallery();
					break;
				case 1:
					launchCamera();
					break;
				case 2:
					notifyCancel();
					break;
				}
			}

			private void launchCamera() {
				Activity parent = PhotoUploadPlugin.this.parent.getParentActivity();

				String action = MediaStore.ACTION_IMAGE_CAPTURE;
				Intent i = new Intent(action);

				// 준비된 호출자에서 복귀하게 되면 TVBoardLauncher를 수행하게 된다.
				// 한화면 뒤에서 정보를 전달 받아야하기 때문에 미리 temp. path를 만들어서
				// 포워딩해준다.
				File tempFile = PhotoFileUtils.createTempPhotoFile(parent);
				// The path is stored on the plugin because the camera result arrives later, in
				// handleActivityResult, which forwards it as photo_name.
				capturePath = tempFile.getAbsolutePath();
				PhotoFileUtils.preparePhotoFile(capturePath);
				i.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tempFile));
				// Unlike the gallery, the camera is started on the activity itself with request
				// 2013, so that activity's result must reach handleActivityResult.
				parent.startActivityForResult(i, 2013);
			}

			private void launchGallery() {
				String action = Intent.ACTION_PICK;
				Intent i = new Intent(action);
				String type = "image/*";
				i.setType(type);
				// The gallery result returns through the parent as request 1001.
				PhotoUploadPlugin.this.parent.startActivityForResultOnFr(i, 1001);
			}
		};
		builder.setItems(photoItems, listener);
		// Dismissing the dialog without choosing an item also counts as a cancel.
		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
			
			@Override
			public void onCancel(DialogInterface dialog) {
				notifyCancel();
				
			}
		});

		final AlertDialog alertDialog = builder.show();

		Window dialogWindow = alertDialog.getWindow();
		dialogWindow.setGravity(Gravity.CENTER);
	}
	
	/**
	 * Replaces the stored link that the result handling and notifyCancel read.
	 */
	public void setArgs(Bundle args) {
		argsBundle = args;
	}
	
	public void setWebView(WebView wv) {
		this.webView = wv;
	}
	
	Bundle argsBundle = null;
	String capturePath;

	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		
		boolean result = false;
		Activity a = parent.getParentActivity();
		
		switch(requestCode) {
		// Requests 2010 and 2013 share the camera path. If capturePath is null, a fresh temp file
		// is created and its path is forwarded instead, so the upload screen still gets a file
		// name.
		case 2010:
		case 2013:
			if (resultCode == Activity.RESULT_OK) {
				if(capturePath != null) {
					PhotoFileUtils.preparePhotoFile(capturePath);
					Intent i = new Intent(a, LaunchTVBoardActivity.class);
					i.putExtra("photo_mode", "mode_camera");
					i.putExtra("photo_name", capturePath);
					// argsBundle must already hold the link, set by processURL or setArgs, before
					// any result arrives here.
					i.putExtra("uri", argsBundle.getString("uri"));
					parent.startActivityForResultOnFr(i, 2011);
					result = true;
				} else {
					File f = PhotoFileUtils.createTempPhotoFile(a);
					capturePath = f.getAbsolutePath();
					PhotoFileUtils.preparePhotoFile(capturePath);
					Intent i = new Intent(a, LaunchTVBoardActivity.class);
					i.putExtra("photo_mode", "mode_camera");
					i.putExtra("photo_name", capturePath);
					i.putExtra("uri", argsBundle.getString("uri"));
					parent.startActivityForResultOnFr(i, 2011);
					result = true;
				}
			} else {
				result = false;
				notifyCancel();
			}
			break;
		case 1001: // 갤러리에서
			if (data != null) {
				// Only the presence of data is checked here, not resultCode. The returned URI is
				// turned into a file whose path is sent in album mode.
				File f = PhotoFileUtils.getFileFromUri(a, data.getData());															
				Intent i = new Intent(a, LaunchTVBoardActivity.class);		
				i.putExtra("photo_mode", "mode_album");	
				i.putExtra("uri", argsBundle.getString("uri"));
				i.putExtra("photo_name", f.getPath());
				parent.startActivityForResultOnFr(i, 2011);
				result = true;
			} else {
				notifyCancel();
				result = false;
			}
			break;
		case 2011: // 데이터 전송 처리후 돌아왔을때 처리

			// The upload screen returns the address to show in EXTRA_RESULT_URL. Without webView
			// the result is treated as a cancel.
			if (resultCode == Activity.RESULT_OK && webView != null) {
				String retUrl = data.getStringExtra("EXTRA_RESULT_URL");
				webView.loadUrl(retUrl);
				result = true;
			} else {
				notifyCancel();
				result = false;
			}
			break;
			
		case 2012:
			if (resultCode == Activity.RESULT_OK) {
				result = true;
				// checkUserIdMismatch returns true when the ids differ, so the chooser reopens
				// only when they match.
				boolean userIdMismatched = checkUserIdMismatch();
				if (!userIdMismatched) {
					showPhotoChooser();
					return result;
				}

			} else {
				// Any result other than OK finishes the activity, with ACTIVITY_RESULT set to
				// RESULT_OK on its intent.
				result = true;
				Intent i = new Intent();
				i.putExtra("ACTIVITY_RESULT", Activity.RESULT_OK);
				a.setIntent(i);
				a.finish();
			}
			// When the ids differ, the warning dialog is shown and true is still returned.
			break;

		}

		return result;
	}
	
	/**
	 * 전달받은 파라미터의 사용자 아이디와 앱에 로그인된 아이디가 다르면 알림을 띄우고 true를 반환한다.
	 * 
	 * @return
	 */
	public boolean checkUserIdMismatch() {
		boolean result = false;
		Uri myUri = Uri.parse(argsBundle.getString("uri"));
		String reqUserId = myUri.getQueryParameter("user_id");
		String loggedUserId = LoginManager.getInstance().getUserId();
		Logger.e("TT", ">>> param user_id : " + reqUserId + " , getUserID: " + loggedUserId);
		// A link without user_id counts as a match; otherwise the ids are compared ignoring case.
		boolean reqIdIsLoggedId = reqUserId == null || reqUserId.equalsIgnoreCase(loggedUserId); 
		if (!reqIdIsLoggedId) {
			AlertDialog.Builder builder = new AlertDialog.Builder(parent.getParentActivity());
			builder.setTitle("알림");
			builder.setMessage(String.format("포털 앱에 로그인한 \n아이디 (%s)가 \n작성 중인 아이디와 달라, \n입력한 내용이 유지되지 않습니다.", LoginManager.getInstance().getUserId()));
			builder.setPositiveButton("확인", new DialogInterface.OnClickListener() {
				
				public void onClick(DialogInterface dialog, int which) {

				}
			});
			builder.show();
			result = true;
		}
		return result;
	}

	public void notifyCancel() {

		// Nothing happens unless a link was stored. The script run is always
		// naverapp_photoUpload_response(); a cancelCallbackFn naming anything else is only
		// reported to CrashReporter, with the link and the view's original URL.
		String uri = argsBundle.getString("uri");
		if (TextUtils.isEmpty(uri) == false) {
			Uri myUri = Uri.parse(uri);
			if (myUri != null) {
				String callbackFn = myUri.getQueryParameter("cancelCallbackFn");
				if (webView != null) {
					CommonUtil.evaluateScript(webView, "javascript:naverapp_photoUpload_response()");
				} // 콜백이 기본값과 다른 경우 로그 기록
				if (TextUtils.isEmpty(callbackFn) == false && callbackFn.equals("naverapp_photoUpload_response") == false) {
					CrashReporter.getInstance(AppHelper.getContext()).reportIssue("SCHEME_ISSUE_CALLBACK_URL = " + uri + "\nCALLER_URL = " + (webView != null ? webView.getOriginalUrl() : null));
				}

			}
		}
	}
	
}
