/*
 * Collects the final settings of a question draft, uploads its photo and audio attachments and
 * registers the question. The draft comes from QuestionDraft's shared instance and is shown by
 * initViews; the category screen, bounty wheel and two context menus edit it. submitQuestion
 * validates the draft and starts a background thread. That thread shrinks and rotates the photo if
 * needed, then sends the first upload. Each upload result comes back through uploadListener and is
 * handled on the main thread, which starts the next step in the order photo, audio, registration,
 * while the progress dialog's bar and title follow along.
 */
package com.nhn.android.search.kin;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.nhn.android.data.ServerConfig;
import com.nhn.android.apptoolkit.ListConnection;
import com.nhn.android.apptoolkit.ListConnectionHandler;
import com.nhn.android.apptoolkit.NetworkState;
import com.nhn.android.log.Logger;
import com.nhn.android.login.LoginManager;
import com.nhn.android.search.R;
import com.nhn.android.search.browser.BrowserLauncher;
import com.nhn.android.search.dao.kin.KinPointList;
import com.nhn.android.search.dao.kin.KinQuestionRegistrar;
import com.nhn.android.search.dialog.ProgressDialogManager;
import com.nhn.android.search.preference.AppPreferences;
import com.nhn.android.search.preference.ExifLoader;
import com.nhn.android.search.stats.NClickTracker;
import com.nhn.android.search.ui.common.AppStorage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * The draft must be set before initViews runs, because initViews reads its title, content, flags
 * and paths straight away.
 */
public class KinPostQuestionActivity extends FragmentActivity {
	/**
	 * Created on the first valid submit and reset on each later one, so the cancel and back
	 * handlers of the progress dialog only work once a submit has happened.
	 */
	private KinQuestionRegistrar uploader;
	private LoginManager loginManager;

	/**
	 * Built when the activity is constructed, so the runnables posted to it from upload callbacks
	 * and the worker thread run on the thread that owns the views and dialogs.
	 */
	Handler mainHandler = new Handler();

	TextView titleView;
	TextView contentView;
	View imagePreview;
	View photoButton;
	View soundButton;
	Button okButton;

	TextView pointsView;
	TextView wheelValueView;
	TextView publicIdView;
	TextView under14View;

	QuestionDraft draft;

	private ProgressDialog progressDialog = null;

	/**
	 * The number of server calls in the current submit: 1 for registration, plus 1 for a photo and
	 * 1 for audio. Each successful upload adds 100 / uploadSteps to the bar, so with both
	 * attachments the photo and audio each add 33, and registration then jumps it to 100.
	 */
	int uploadSteps = 0;
	/**
	 * The preview's backing bitmap, kept so it can be recycled when the image is replaced or
	 * cleared.
	 */
	private Bitmap previewBitmap = null;
	
	/**
	 * Maps the EXIF orientation tag to a clockwise angle of 0, 90, 180 or 270. A null EXIF, a
	 * missing tag or any other orientation value, such as a mirrored one, gives 0, so callers skip
	 * rotating.
	 */
	private int getExifRotation(ExifInterface exif) {
        int degrees = 0;
        if (exif != null) {
            int exifOrientaion = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL); 
            switch (exifOrientaion) {
            case ExifInterface.ORIENTATION_ROTATE_90 : 
                degrees = 90; 
                break; 
            case ExifInterface.ORIENTATION_ROTATE_180 : 
                degrees = 180; 
                break; 
            case ExifInterface.ORIENTATION_ROTATE_270 : 
                degrees = 270; 
                break; 
            }
        }
        return degrees;
	}
	
	/**
	 * Scales the source to the largest size that fits inside the destination box while keeping its
	 * aspect ratio, using the smaller of the two scale factors. Example: 1000x500 into 480x800
	 * gives factors 0.48 and 1.6, so the width becomes 480 and the height 0.48*500 = 240.
	 */
	private Rect calculateFitRect(int srcWidth, int srcHeight, int dstWidth, int dstHeight) {
		int viewWidth = dstWidth;
		int viewHeight = dstHeight;
		float ratioWidth = (float) viewWidth / (float) srcWidth;
		float ratioHeight = (float) viewHeight / (float) srcHeight;
		if (ratioWidth > ratioHeight) {
			viewHeight = dstHeight;
			viewWidth = (int) (ratioHeight * srcWidth);
		} else {
			viewWidth = dstWidth;
			viewHeight = (int) (ratioWidth * srcHeight);
		}
		Rect framePosition = new Rect(0, 0, viewWidth, viewHeight);
		return framePosition;
	}

	/**
	 * Writes the bitmap as a JPEG at quality 80 to a fixed file name and returns its absolute
	 * path, or null on an IOException. Because the name never changes, each call overwrites the
	 * previous output.
	 */
	private String saveResizedBitmap(Bitmap resizedBitmap) {
		FileOutputStream fos = null;
		File writableFile = null;

		try {
			// Uses the app's images directory when there is one and falls back to the internal
			// cache directory otherwise.
			File outputDir = AppStorage.getImagesDir(this);
			if (outputDir != null) {
				writableFile = new File(outputDir.getAbsolutePath(), "naversearch_resized.bmp");
			} else {
				writableFile = new File(getCacheDir().getAbsolutePath(), "naversearch_resized.bmp");
			}

			writableFile.createNewFile();

			fos = new FileOutputStream(writableFile);
			resizedBitmap.compress(Bitmap.CompressFormat.JPEG, 80, fos);

			if (fos != null) {
				fos.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}

		return writableFile.getAbsolutePath();
	}

	/**
	 * Only type 0 builds a dialog, and any other value does nothing. The dialog is stored in
	 * progressDialog, which every result handler and the ProgressHandler update.
	 */
	private void showProgressDialog(int type) {
		switch (type) {
			case 0 :
				progressDialog = new ProgressDialog(this);
				progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
				progressDialog.setTitle(R.string.loading);
				progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Cancelling aborts both uploads and sets skip-next-result, so the next
						// result from the uploader is dropped rather than moving the chain on;
						// this only happens when uploader.isFinished() returns true.
						if (uploader.isFinished()) {
							uploader.cancelAudio();
							uploader.cancelPhoto();
							uploader.setSkipNextResult(true);
							progressDialog.dismiss();
						}
					}
				});
				progressDialog.setMax(100);
				// Consumes the search key. The back key is also consumed unless
				// uploader.isFinished() is true; in that case the uploads are cancelled as with
				// the Cancel button, and returning false lets the dialog's default back handling
				// dismiss it.
				progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
					public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
						boolean result = false;
						switch (keyCode) {
							case KeyEvent.KEYCODE_SEARCH :
								result = true;
								break;
							case KeyEvent.KEYCODE_BACK :
								result = true;
								if (uploader.isFinished()) {
									uploader.cancelAudio();
									uploader.cancelPhoto();
									uploader.setSkipNextResult(true);
									result = false;
								}
								break;
						}
						return result;
					}
				});
				progressDialog.show();
				break;
		}
	}

	/**
	 * Receives every uploader result and reposts it to mainHandler, because the handlers below
	 * touch dialogs and views. Any type other than 0, 1 or 2 is ignored.
	 */
	KinQuestionRegistrar.KinRegisterListener uploadListener = new KinQuestionRegistrar.KinRegisterListener() {
		@Override
		public void onRegisterResult(final int type, final int code, final String result) {
			Logger.i("KinPostQuestionActivity", "type=" + type + " code=" + code + " result=" + result);
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					// 0: photo upload, 1: audio upload, 2: question registration
					switch (type) {
						case 0 : 
							handlePhotoResult(type, code, result);
							break;
						case 1 : 
							handleAudioResult(type, code, result);
							break;
						case 2 : 
							handleRegisterResult(type, code, result);
							break;
					}
				}
			});
		}
	};

	/**
	 * Result of the photo upload. Code 100 resets the bar, and 200 advances it and starts the next
	 * step: the audio upload if the draft has audio, otherwise registration. Code 400 closes the
	 * progress and shows the upload-failure alert, and any other code is ignored.
	 */
	void handlePhotoResult(int type, int code, String result) {
		switch (code) {
			case 200 :
				if (progressDialog != null) {
					progressDialog.setProgress(progressDialog.getProgress() + (100 / uploadSteps));
				}
				if (!TextUtils.isEmpty(draft.audioPath)) {
					try {
						progressHandler.sendEmptyMessage(STEP_AUDIO);
						// An IOException while starting the audio upload is treated as an audio
						// failure with code 400.
						uploader.uploadAudio(draft.audioPath, draft.aacEncoded, null);
					} catch (IOException e) {
						e.printStackTrace();
						handleAudioResult(1, 400, null);
					}
				} else {
					progressHandler.sendEmptyMessage(STEP_COMPLETE);
					uploader.register(draft);
				}
				break;
			case 100 :
				// init 
				if (progressDialog != null) {
					progressDialog.setProgress(0);
				}
				break;
			case 400 :
				if (progressDialog != null) {
					progressDialog.dismiss();
					progressDialog.hide();
				}
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle(getString(R.string.kin_alert_upload_fail_title));
				builder.setMessage(getString(R.string.kin_alert_upload_fail_message));
				builder.setPositiveButton(getString(R.string.ok), null);
				builder.show();
				break;
		}
	}

	/**
	 * Result of the audio upload. Success always goes on to registration, since audio is the last
	 * attachment in the chain.
	 */
	void handleAudioResult(int type, int code, String result) {
		switch (code) {
			case 200 :
				if (progressDialog != null) {
					progressDialog.setProgress(progressDialog.getProgress() + (100 / uploadSteps));
				}
				progressHandler.sendEmptyMessage(STEP_COMPLETE);
				uploader.register(draft);
				break;
			case 100 :
				// init 
				if (progressDialog != null) {
					progressDialog.setProgress(0);
				}
				break;
			case 400 :
				if (progressDialog != null) {
					progressDialog.dismiss();
					progressDialog.hide();
				}
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle(getString(R.string.kin_image_modify_failed));
				builder.setMessage(getString(R.string.kin_camera_image_modify_error_resend));
				builder.setPositiveButton(getString(R.string.ok), null);
				builder.show();
				break;
		}
	}

	/**
	 * Created at field initialization, so its messages are handled on the main thread even when
	 * they are sent from the upload thread.
	 */
	private ProgressHandler progressHandler = new ProgressHandler();
	
	/**
	 * Turns the STEP_* messages into the progress dialog's title, so that the title names the step
	 * about to run. It uses progressDialog without a null check, so it relies on
	 * showProgressDialog having run first.
	 */
	private class ProgressHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case STEP_COMPLETE :
					progressDialog.setTitle(R.string.kin_upload_modify_image);
					break;
				case STEP_PHOTO:
					progressDialog.setTitle(R.string.kin_upload_image);
					break;
				case STEP_AUDIO :
					progressDialog.setTitle(R.string.kin_contact_uploading_question_audio);
					break;
			}
			super.handleMessage(msg);
		}
	}

	/**
	 * Final result of the chain. On 200 the result string is appended to ServerConfig.kinWebUrl
	 * and opened in the in-app browser, the activity finishes with RESULT_OK, and the draft stays
	 * as it is. Codes 220 and 230 and any other code each close the progress and show their own
	 * failure message.
	 */
	void handleRegisterResult(int type, int code, String result) {
		switch (code) {
			case 200 :
				if (progressDialog != null) {
					progressDialog.setProgress(100);
				}
				if (progressDialog != null) {
					progressDialog.dismiss();
					progressDialog.hide();
				}
				setResult(RESULT_OK);
				BrowserLauncher.openInAppBrowser(this, ServerConfig.kinWebUrl+result);
				finish();
				break;
			case 100 :
				// init 
				if (progressDialog != null) {
					progressDialog.setProgress(0);
				}
				break;
			case 220 :
				if (progressDialog != null) {
					progressDialog.dismiss();
					progressDialog.hide();
				}
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle(getString(R.string.kin_question_post_failed));
				builder.setMessage(getString(R.string.kin_question_post_error));
				builder.setPositiveButton(getString(R.string.ok), null);
				builder.show();
				break;
			case 230 :
				if (progressDialog != null) {
					progressDialog.dismiss();
					progressDialog.hide();
				}
				builder = new AlertDialog.Builder(this);
				builder.setTitle(getString(R.string.kin_question_post_failed));
				builder.setMessage(getString(R.string.kin_question_post_pending));
				builder.setPositiveButton(getString(R.string.ok), null);
				builder.show();
				break;
			default :
				if (progressDialog != null) {
					progressDialog.dismiss();
					progressDialog.hide();
				}
				builder = new AlertDialog.Builder(this);
				builder.setTitle(getString(R.string.kin_question_post_failed));
				builder.setMessage(getString(R.string.kin_camera_network_error_resend));
				builder.setPositiveButton(getString(R.string.ok), null);
				builder.show();
				break;
		}
	}

	/**
	 * Below 15 points, only a deferred-question alert is shown. Otherwise the choices are "no
	 * point" plus steps of 5 up to 30% of the balance, capped at 100. Example: 200 points gives a
	 * cap of 60, so there are 13 entries (none, 5 through 60); 15 points gives a cap of 4, so "no
	 * point" is the only entry.
	 */
	private void showWheelDialog(int points) {
		if (points < 15) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.kin_question_deferred);
			builder.setMessage(R.string.kin_question_deferred_message);
			builder.setPositiveButton(R.string.ok, null);
			builder.show();
		} else {
			WheelDialogFragment<String> wheelDialog = new WheelDialogFragment<String>(String.format("%s %,d\ufffd\ufffd\ufffd", getResources().getString(R.string.kin_bounty_label), points));

			ArrayList<String> values = new ArrayList<String>(20);
			values.add(getResources().getString(R.string.no_point));

			int maxPoints = (int) (points * 0.3);
			if (maxPoints > 100) {
				maxPoints = 100;
			}
			for (int point = 5; point <= maxPoints; point += 5) {
				values.add(getResources().getString(R.string.points_unit_label) + point);
			}

			FragmentManager fm = getSupportFragmentManager();
			FragmentTransaction ft = fm.beginTransaction();
			// Removes a wheel still registered under the same tag, so that repeated taps never
			// stack two dialogs.
			Fragment prev = fm.findFragmentByTag("KinWheelFragment");
			if (prev != null) {
				ft.remove(prev);
			}
			ft.addToBackStack(null);

			wheelDialog.setItems(values);
			wheelDialog.setListener(new WheelDialogFragment.ItemSelectListener<String>() {
				@Override
				public void onItemChosen(WheelDialogFragment<String> dialog, String item) {
					// Remembered so that the next time the wheel opens, this entry is preselected.
					selectedValue = item;
					try {
					// Keeps only the digits of the label. A label with no digits leaves an empty
					// string, which fails to parse, so the bounty becomes 0 and the view shows the
					// no-point text.
					draft.point = Integer.parseInt(item.replaceAll("[^0-9]",""));
					} catch (NumberFormatException e) {
						draft.point = 0;
					}

					if (draft.point == 0) {
						wheelValueView.setText(R.string.no_point);
					} else {
						wheelValueView.setText(item);
					}

					dialog.dismiss();
				}
			});

			wheelDialog.show(fm, "KinWheelFragment");
			wheelDialog.selectItem(selectedValue);
		}
	}

	/**
	 * The last chosen wheel label, or null before any choice, in which case selectItem receives
	 * null.
	 */
	String selectedValue = null;

	/**
	 * With no draft or no category, the button is made unclickable and styled as disabled. A touch
	 * listener still routes ACTION_DOWN to submitQuestion, so the tap produces the "select a
	 * category" alert. Once a category exists, the normal style returns and the touch listener is
	 * removed.
	 */
	private void updateOkButton() {
		if (draft == null || draft.currentDir == null) {
			okButton.setClickable(false);
			okButton.setTextColor(0xFFD6F6D8);
			okButton.setBackgroundResource(R.drawable.btn_bk_disable);
			okButton.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					boolean result = false;
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						submitQuestion();
						result = true;
					}
					return result;
				}
			});
		} else {
			okButton.setClickable(true);
			okButton.setBackgroundResource(R.drawable.btn_bk);
			okButton.setTextColor(Color.WHITE);
			okButton.setOnTouchListener(null);
		}
	}

	/**
	 * Checks connectivity first. If the network is down, the retry listener calls loadPoints again
	 * once it is available. Otherwise it fetches the user's point balance with a global progress
	 * dialog shown, and on status 200 opens the bounty wheel with that balance. The list is closed
	 * after either outcome.
	 */
	private void loadPoints() {
		if (NetworkState.checkConnectivity(this, true, new NetworkState.RetryListener() {
			@Override
			public void onResult(boolean network) {
				if (network) {
					loadPoints();
				}
			}
		})) {
			ProgressDialogManager.getInstance().showProgressDialog(this, 0, null);

			final KinPointList pointList = new KinPointList();
			pointList.create(false);
			pointList.request(loginManager.getUserId(), new ListConnectionHandler() {
				@Override
				public void onProgress(int percent, Object userData) {
				}

				@Override
				public void onResult(int statusCode, ListConnection conn) {
					ProgressDialogManager.getInstance().dismissAll();
					if (statusCode == 200) {
						showWheelDialog(pointList.getPoint());
					} else {
						Toast.makeText(KinPostQuestionActivity.this, R.string.point_error_loading, Toast.LENGTH_LONG).show();
					}
					pointList.close();
				}
			});
		}
	}

	/**
	 * Checks run in this order: category chosen, network (the retry listener calls submitQuestion
	 * again), logged in, then trimmed content length. Empty content gets one toast and 1 to 4
	 * characters get another, so 5 is the minimum. Only then are the uploader and progress set up
	 * and the worker thread started. The method always returns false.
	 */
	private boolean submitQuestion() {
		if (draft.currentDir == null) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.kin_category_not_selected);
			builder.setMessage(R.string.kin_rule_category_must_be_selected);
			builder.setPositiveButton(R.string.ok, null);
			builder.show();
		} else if (NetworkState.checkConnectivity(this, true, new NetworkState.RetryListener() {
			@Override
			public void onResult(boolean network) {
				if (network) {
					submitQuestion();
				}
			}
		})) {
			if (!LoginManager.getInstance().isLoggedIn()) {
				Toast.makeText(this, getString(R.string.kin_camera_favorites_login), Toast.LENGTH_SHORT).show();
			} else {
				int contentsLength = draft.content.trim().length();
				if (contentsLength == 0) {
					Toast.makeText(this, getString(R.string.kin_camera_favorites_content), Toast.LENGTH_SHORT).show();
				} else if (contentsLength < 5) {
					Toast.makeText(this, getString(R.string.kin_camera_favorites_auto), Toast.LENGTH_SHORT).show();
				} else {
					if (uploader == null) {
						uploader = new KinQuestionRegistrar();
					} else {
						uploader.reset();
					}
					// Counts the calls for this submit before any upload starts, because the
					// result handlers divide by it.
					uploadSteps = 1;

					if (!TextUtils.isEmpty(draft.imagePath)) {
						uploadSteps++;
					}
					if (!TextUtils.isEmpty(draft.audioPath)) {
						uploadSteps++;
					}

					try {
						// Clears a skip flag that an earlier cancel may have left set, so this
						// run's first result is handled.
						uploader.setSkipNextResult(false);
						uploader.setListener(uploadListener);
						showProgressDialog(0);

						if (!TextUtils.isEmpty(draft.imagePath)) {
							progressHandler.sendEmptyMessage(STEP_PHOTO);
						}

						// Runs off the main thread because attachResizedImage decodes and
						// re-encodes the image. The first step is the photo if there is one, else
						// audio, else registration directly. Later steps are chained by the result
						// handlers, not by this thread.
						Thread uploadThread = new Thread() {
							@Override
							public void run() {
								try {
									if (!TextUtils.isEmpty(draft.imagePath)) {
										attachResizedImage();
									} else {
										if (!TextUtils.isEmpty(draft.audioPath)) {
											progressHandler.sendEmptyMessage(STEP_AUDIO);
											uploader.uploadAudio(draft.audioPath, draft.aacEncoded, null);
										} else {
											progressHandler.sendEmptyMessage(STEP_COMPLETE);
											uploader.register(draft);
										}
									}
								} catch (Exception e) {
									e.printStackTrace();
									mainHandler.post(new Runnable() {
										@Override
										public void run() {
											handlePhotoResult(0, 400, null);
										}
									});
								}
							}
						};
						uploadThread.start();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}

		return false;
	}

	/**
	 * Message codes sent to ProgressHandler, one for each step of the chain.
	 */
	private static final int STEP_COMPLETE = 0;
	private static final int STEP_PHOTO = 1;
	private static final int STEP_AUDIO = 2;

	/**
	 * Runs on the upload thread. It rewrites draft.imagePath to a resized or rotated copy where
	 * needed, rejects files over 500 KB (512000 bytes), and otherwise starts the photo upload. The
	 * returned value is false only for the size rejection.
	 */
	private boolean attachResizedImage() throws IOException {
		BitmapFactory.Options bmpFactoryOptions = new BitmapFactory.Options();
		// Reads only the image dimensions, so this first decode returns no bitmap.
		bmpFactoryOptions.inJustDecodeBounds = true;
		Bitmap bmp = BitmapFactory.decodeFile(draft.imagePath, bmpFactoryOptions);

		int width = bmpFactoryOptions.outWidth;
		int height = bmpFactoryOptions.outHeight;
		ExifInterface exif = (ExifInterface)ExifLoader.loadExif(draft.imagePath);

		int inSampleSize = 1;
		int size = width * height;

		// Images above 480x800 pixels (384000) are decoded at a power-of-two subsample picked from
		// the pixel ratio: 2 or 3 gives 1, 4 to 7 gives 2, 8 to 15 gives 4, and 16 or more gives
		// 8. Example: 2048x1536 = 3145728 gives ratio 8, so 4; 4000x3000 gives ratio 31, which
		// falls to default, so 8.
		if (size > 480 * 800) {
			switch (size/(480 * 800)) {
				default:
				case 16:
					inSampleSize = 8;
					break;
				case 15:
				case 14:
				case 13:
				case 12:
				case 11:
				case 10:
				case 9:
				case 8:
					inSampleSize = 4;
					break;
				case 7:
				case 6:
				case 5:
				case 4:
					inSampleSize = 2;
					break;
				case 3:
				case 2:
					inSampleSize = 1;
					break;
				case 1:
					inSampleSize = 1;
					break;
			}

			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inSampleSize = inSampleSize;

			bmp = BitmapFactory.decodeFile(draft.imagePath, options);

			if (bmp != null) {
				// Fits the decoded image into both a portrait and a landscape 480x800 box and
				// keeps the larger result. Example: 1000x500 fits as 480x240 in portrait and
				// 800x400 in landscape, so 800x400 is used.
				Rect portraitRect = calculateFitRect(bmp.getWidth(), bmp.getHeight(), 480, 800);
				Rect landscapeRect = calculateFitRect(bmp.getWidth(), bmp.getHeight(), 800, 480);

				int fitWidth = 0;
				int fitHeight = 0;

				if (portraitRect.width() * portraitRect.height() > landscapeRect.width() * landscapeRect.height()) {
					fitWidth = portraitRect.width();
					fitHeight = portraitRect.height();
				} else {
					fitWidth = landscapeRect.width();
					fitHeight = landscapeRect.height();
				}

				Logger.d("KnowledgeInToTheQuestionActivity", String.format("Image Width:%d, Height:%d, Resize (%d, %d)", bmp.getWidth(), bmp.getHeight(), fitWidth, fitHeight));

				if (fitWidth > 0 && fitHeight > 0) {
					Bitmap fitBitmap = Bitmap.createScaledBitmap(bmp, fitWidth, fitHeight, true);

					int degrees = getExifRotation(exif);

					if (degrees != 0 && fitBitmap != null) {
						Matrix imageMatrix = new Matrix();
						imageMatrix.setRotate(degrees, (float) bmp.getWidth()/2, (float) bmp.getHeight()/2);
						Bitmap rotatedBitmap = Bitmap.createBitmap(fitBitmap, 0, 0, fitWidth, fitHeight, imageMatrix, true);
						// createBitmap can return its source unchanged, so the scaled bitmap is
						// only recycled when a new one was produced.
						if (fitBitmap != rotatedBitmap) {
							fitBitmap.recycle();
							fitBitmap = rotatedBitmap;
						}
					}
					if (fitBitmap != null) {
						String fitFilePath = saveResizedBitmap(fitBitmap);
						if (!TextUtils.isEmpty(fitFilePath)) {
							draft.imagePath = fitFilePath;
						}
					}
				}
				bmp.recycle();
			} else {
				Logger.e("KnowledgeInToTheQuestionActivity", "decode fail");
			}
		} else {
			// Small images are only re-encoded when EXIF asks for rotation; otherwise the original
			// file is uploaded as is.
			int degrees = getExifRotation(exif);
			if (degrees != 0) {
				Logger.d("KnowledgeInToTheQuestionActivity", "degrees = "+degrees);
				bmp = BitmapFactory.decodeFile(draft.imagePath);
				if (bmp != null) {
					Matrix imageMatrix = new Matrix();
					imageMatrix.setRotate(degrees, (float) bmp.getWidth()/2, (float) bmp.getHeight()/2);
					Bitmap rotatedBitmap = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), imageMatrix, true);
					String rotatedFilePath = saveResizedBitmap(rotatedBitmap);
					if (!TextUtils.isEmpty(rotatedFilePath)) {
						draft.imagePath = rotatedFilePath;
					}
					bmp.recycle();
					rotatedBitmap.recycle();
				}
			}
		}

		boolean result = true;

		// The size limit applies to whichever file the draft now points at, either the original or
		// the rewritten copy.
		File file = new File(draft.imagePath);
		if (file.length() > 500 * 1024 ) {
			Logger.d( "ModifyImageAndSendPost", "GetAttachFile Length = " + new File(draft.imagePath).length());
			postUploadFailAlert(R.string.kin_alert_500kb_message);
			result = false;
		} else {
			if (!uploader.uploadPhoto(draft.imagePath, null)) {
				postUploadFailAlert(R.string.kin_alert_upload_fail_message);
			}
		}
		return result;
	}

	/** Called from the upload thread: closes the progress and shows the failure on the main thread. */
	private void postUploadFailAlert(final int messageId) {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				if (progressDialog != null) {
					progressDialog.dismiss();
					progressDialog.hide();
				}
				AlertDialog.Builder builder = new AlertDialog.Builder(KinPostQuestionActivity.this);
				builder.setTitle(getString(R.string.kin_alert_upload_fail_title));
				builder.setMessage(getString(messageId));
				builder.setPositiveButton(getString(R.string.ok), null);
				builder.show();
			}
		});
	}

	/**
	 * Inflates the layout, wires every control and fills the views from the draft. The photo and
	 * sound buttons finish the activity with RESULT_CANCELED and an "attach" extra of "image" or
	 * "sound" for the caller to act on. Tapping the title or content simply finishes the activity,
	 * so the caller can handle editing.
	 */
	protected void initViews() {
		setContentView(R.layout.kin_post_question);
		Button btnToDirect = (Button)findViewById(R.id.direct_btn_right);
		btnToDirect.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				NClickTracker.getInstance().sendClick("knq.direct");
				Intent i = new Intent(getApplicationContext(),KinDirSelectActivity.class);
				KinPostQuestionActivity.this.startActivity(i);
			}
		});
		
		((Button) findViewById(R.id.btn_finish)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NClickTracker.getInstance().sendClick("knq.back");
				finish();
			}
		});
		
		findViewById(R.id.photo_extra).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NClickTracker.getInstance().sendClick("knq.points");
				loadPoints();
			}
		});

		findViewById(R.id.label_public_id).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NClickTracker.getInstance().sendClick("knq.idset");
				// Registering, opening and unregistering at once means the menu opens only on a
				// tap, never on a long press.
				registerForContextMenu(v);
				openContextMenu(v);
				unregisterForContextMenu(v);
			}
		});
		
		findViewById(R.id.label_under14).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NClickTracker.getInstance().sendClick("knq.14ans");
				registerForContextMenu(v);
				openContextMenu(v);
				unregisterForContextMenu(v);
			}
		});

		okButton = (Button) findViewById(R.id.btn_ok);
		okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NClickTracker.getInstance().sendClick("knq.ok");
				submitQuestion();
			}
		});
		titleView = (TextView) findViewById(R.id.title_value);
		titleView.setText(draft.title);
		titleView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		contentView = (TextView) findViewById(R.id.content_value);
		contentView.setText(draft.content);

		contentView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NClickTracker.getInstance().sendClick("knq.cont");
				finish();
			}
		});

		imagePreview = findViewById(R.id.imageview_preview);
		photoButton = findViewById(R.id.imageview_photo);
		soundButton = findViewById(R.id.imageview_sound);

		photoButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NClickTracker.getInstance().sendClick("knq.photo");
                Intent i = new Intent();
                i.putExtra("attach", "image");
				KinPostQuestionActivity.this.setResult(RESULT_CANCELED, i);
				KinPostQuestionActivity.this.finish();
			}
		});

		soundButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NClickTracker.getInstance().sendClick("knq.record");
                Intent i = new Intent();
                i.putExtra("attach", "sound");
                KinPostQuestionActivity.this.setResult(RESULT_CANCELED, i);
                KinPostQuestionActivity.this.finish();
			}
		});

		pointsView = (TextView) findViewById(R.id.summary_value_points);
		wheelValueView = (TextView) findViewById(R.id.summary_value_wheel);
		publicIdView = (TextView) findViewById(R.id.summary_value_public_id);
		under14View = (TextView) findViewById(R.id.summary_value_under14);

		if (draft.publicId) {
			publicIdView.setText(R.string.id_public);
		} else {
			publicIdView.setText(R.string.id_private);
		}

		if (draft.allowUnder14) {
			under14View.setText(R.string.under14_allow);
		} else {
			under14View.setText(R.string.under14_block);
		}

		if (!TextUtils.isEmpty(draft.imagePath)) {
			setImagePath(draft.imagePath);
		}
		if (!TextUtils.isEmpty(draft.audioPath)) {
			soundButton.setSelected(true);
		}
	}

	/**
	 * Accepts only paths ending in .jpg, .bmp, .jpeg, .gif or .png, checked case-sensitively; any
	 * other path gets a format alert and leaves the draft unchanged. A null path clears the image.
	 * The preview is decoded at one eighth of full size and rotated by EXIF, and the previous
	 * preview bitmap is detached and recycled first.
	 */
	public void setImagePath(String imageUri) {
		if (imageUri != null) {
			boolean isValid = imageUri.endsWith(".jpg");
			if (!isValid) {
				isValid = imageUri.endsWith(".bmp");
			}
			if (!isValid) {
				isValid = imageUri.endsWith(".jpeg");
			}
			if (!isValid) {
				isValid = imageUri.endsWith(".gif");
			}
			if (!isValid) {
				isValid = imageUri.endsWith(".png");
			}
			if (isValid) {
				draft.imagePath = imageUri;
				updateImageView();
				if (previewBitmap != null) {
					imagePreview.setBackgroundDrawable(null);
					previewBitmap.recycle();
					previewBitmap = null;
				}
				ExifInterface exif = (ExifInterface)ExifLoader.loadExif(draft.imagePath);
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inSampleSize = 8;
				previewBitmap = BitmapFactory.decodeFile(draft.imagePath, options);
				if (previewBitmap != null) {
					int degrees = getExifRotation(exif);
					if (degrees != 0) {
						Matrix imageMatrix = new Matrix();
						imageMatrix.setRotate(degrees, (float) previewBitmap.getWidth() / 2, (float) previewBitmap.getHeight() / 2);
						Bitmap rotatedBitmap = Bitmap.createBitmap(previewBitmap, 0, 0, previewBitmap.getWidth(), previewBitmap.getHeight(), imageMatrix, true);
						if (previewBitmap != rotatedBitmap) {
							previewBitmap.recycle();
							previewBitmap = rotatedBitmap;
						}
					}
					imagePreview.setBackgroundDrawable(new BitmapDrawable(previewBitmap));
				}
			} else {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle(getString(R.string.kin_alert_upload_fail_title));
				builder.setMessage(getString(R.string.kin_alert_not_support_format));
				builder.setPositiveButton(getString(R.string.ok), null);
				builder.show();
			}
		} else {
			draft.imagePath = null;
			updateImageView();
		}
	}

	/**
	 * Shows or hides the preview and the photo button's selected state based only on whether
	 * draft.imagePath is null. Clearing it also recycles the preview bitmap.
	 */
	public void updateImageView() {
		if (draft.imagePath != null) {
			imagePreview.setVisibility(View.VISIBLE);
			photoButton.setSelected(true);
		} else {
			imagePreview.setVisibility(View.GONE);
			photoButton.setSelected(false);
			if (previewBitmap != null) {
				previewBitmap.recycle();
				previewBitmap = null;
			}
			imagePreview.setBackgroundDrawable(null);
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		boolean result = false;
		switch (item.getItemId()) {
			case R.string.id_public :
				publicIdView.setText(R.string.id_public);
				draft.publicId = true;
				AppPreferences.getInstance().put("keyKinPublicId", Boolean.valueOf(draft.publicId));
				result = true;
				break;
			case R.string.id_private :
				publicIdView.setText(R.string.id_private);
				draft.publicId = false;
				AppPreferences.getInstance().put("keyKinPublicId", Boolean.valueOf(draft.publicId));
				result = true;
				break;
			case R.string.under14_allow :
				under14View.setText(R.string.under14_allow);
				draft.allowUnder14 = true;
				AppPreferences.getInstance().put("keyKinUnder14", Boolean.valueOf(draft.allowUnder14));
				result = true;
				break;
			case R.string.under14_block :
				under14View.setText(R.string.under14_block);
				draft.allowUnder14 = false;
				AppPreferences.getInstance().put("keyKinUnder14", Boolean.valueOf(draft.allowUnder14));
				result = true;
				break;
			default :
				result = super.onContextItemSelected(item);
				break;
		}

		return result;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		draft = QuestionDraft.getInstance();
		draft.publicId = AppPreferences.getInstance().getBoolean("keyKinPublicId", true);
		draft.allowUnder14 = AppPreferences.getInstance().getBoolean("keyKinUnder14", false);

		loginManager = LoginManager.getInstance();

		initViews();

		uploadSteps = 0;
		updateOkButton();
		
		if(draft.currentDir==null){
			Intent secondIntent = new Intent(getApplicationContext(), KinDirSelectActivity.class);
			this.startActivity(secondIntent);
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		// Both menus use group 1 as a single-choice checkable group, with the draft's current
		// value checked.
		if (v.getId() == R.id.label_public_id) {
			menu.setHeaderTitle(R.string.id);
			MenuItem publicItem = menu.add(1, R.string.id_public, 0, R.string.id_public);
			MenuItem privateItem = menu.add(1, R.string.id_private, 1, R.string.id_private);
			menu.setGroupCheckable(1, true, true);
            if (draft.publicId) {
                publicItem.setChecked(true);
            } else {
                privateItem.setChecked(true);
            }
		} else if (v.getId() == R.id.label_under14) {
			menu.setHeaderTitle(R.string.under14);
			MenuItem allowItem = menu.add(1, R.string.under14_allow, 0, R.string.under14_allow);
			MenuItem blockItem = menu.add(1, R.string.under14_block, 1, R.string.under14_block);
			menu.setGroupCheckable(1, true, true);
            if (draft.allowUnder14) {
                allowItem.setChecked(true);
            } else {
                blockItem.setChecked(true);
            }
		}

		super.onCreateContextMenu(menu, v, menuInfo);
	}

	@Override
	protected void onResume() {
        updateOkButton();
		if (draft != null && draft.currentDir != null) {
			pointsView.setText(draft.currentDir.toString());
		} else {
			pointsView.setText(R.string.kin_rule_category_must_be_selected);
		}
		super.onResume();
	}
}
