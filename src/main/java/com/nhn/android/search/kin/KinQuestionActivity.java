/*
 * Edits a question's title, body, optional photo and optional voice recording, keeps them in the
 * shared QuestionDraft, and then hands off to KinPostQuestionActivity. A photo comes from the
 * camera, which writes to one fixed cache file, or from the gallery picker. Audio comes from
 * KinAudioRecordActivity. All of these results return through onActivityResult, keyed by request
 * codes 1, 2, 4 and 6. setPhotoPath checks the file extension, then decodes a downscaled and
 * EXIF-rotated preview into previewBitmap, which updatePhotoPreview and onDestroy recycle. Text
 * watchers keep the submit button's look in step with a five-character minimum, submitQuestion
 * performs the real check, and finish asks before throwing away input.
 */
package com.nhn.android.search.kin;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.nhn.android.apptoolkit.NetworkState;
import com.nhn.android.search.R;
import com.nhn.android.baseui.ScreenInfo;
import com.nhn.android.log.Logger;
import com.nhn.android.login.LoginManager;
import com.nhn.android.search.preference.AppPreferences;
import com.nhn.android.search.preference.ExifLoader;
import com.nhn.android.search.stats.NClickTracker;
import com.nhn.android.search.ui.common.AppStorage;
import com.nhn.android.search.ui.common.EffectActivity;
import com.nhn.android.system.RuntimePermissions;

import java.io.File;

public class KinQuestionActivity extends EffectActivity implements View.OnClickListener {

    /**
     * The decoded preview shown as imagePreview's background. It is recycled whenever the image is
     * replaced or removed, and in onDestroy, always after the background is unset so the view
     * never draws a recycled bitmap.
     */
    private Bitmap previewBitmap = null;
    private LoginManager loginManager = null;
    /**
     * The draft singleton fetched in onCreate; KinDirSelectActivity reads and writes the same
     * instance.
     */
    QuestionDraft postData;
    EditText contentInput;
    EditText titleInput;
    View imagePreview;
    Button submitButton;
    View photoButton;
    View soundButton;
    /**
     * The camera output path set by openCamera before the camera starts. onCameraResult uses it,
     * or recomputes the same fixed path from createCameraFile when it is null.
     */
    String photoPath;

    /**
     * Created during field initialization, so it posts to the looper of the thread that constructs
     * the activity; openGalleryPicker uses it to delay the picker.
     */
    Handler handler = new Handler();


    /**
     * Maps the EXIF orientation tag to clockwise degrees, for example ORIENTATION_ROTATE_90 to 90.
     * A null interface, mirrored or transposed values and a missing tag all give 0, which means no
     * rotation.
     */
    private int getExifRotation(final ExifInterface exifInterface) {
        if (exifInterface != null) {
            int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
            case ExifInterface.ORIENTATION_ROTATE_180:
                return 180;
            case ExifInterface.ORIENTATION_ROTATE_90:
                return 90;
            case ExifInterface.ORIENTATION_ROTATE_270:
                return 270;
            default:
                break;
            }
        }

        return 0;
    }

    /**
     * Reads the DATA column of the first row from the picked content URI as a file path and passes
     * it to setPhotoPath, which rejects unsupported extensions. A cancelled pick leaves the draft
     * unchanged.
     */
    private void onAlbumResult(int resultCode, Intent data) {

        if (resultCode == RESULT_OK) {
            Uri uri = data.getData();
            if (uri != null) {
                String[] projection = {MediaStore.Images.Media.DATA};
                Cursor cursor = managedQuery(uri, projection, null, null, null);
                int columnIndex = cursor.getColumnIndexOrThrow(projection[0]);
                cursor.moveToNext();
                String imagePath = cursor.getString(columnIndex);
                setPhotoPath(imagePath);
                Logger.d("KinQuestionActivity", String.format("onResultAlbum url(%s)", imagePath));
            }
        }
    }

    /**
     * The camera writes to the EXTRA_OUTPUT file set in openCamera, so the returned intent is not
     * read.
     */
    private void onCameraResult(int resultCode, Intent data) {

        if (resultCode == RESULT_OK) {
            Logger.d("KinQuestionActivity", "onResultAlbum RESULT_OK");

            if (photoPath != null ) {
                setPhotoPath(photoPath);
                Logger.d("KinQuestionActivity", String.format("onResultAlbum url(%s)", photoPath));
            } else {
                File subpath = createCameraFile();
                photoPath = subpath.getAbsolutePath();
                setPhotoPath(photoPath);
                Logger.d("KinQuestionActivity", String.format("onResultAlbum2 url(%s)", photoPath));
            }
        }
    }

    /**
     * The sound button's selected state follows whether the recorder reported success.
     */
    private void onAudioResult(int resultCode, Intent data) {

        if (resultCode == RESULT_OK) {
            Toast.makeText(this, R.string.kin_record_sound_success, Toast.LENGTH_LONG).show();
            soundButton.setSelected(true);
        } else {
            soundButton.setSelected(false);
        }
    }

    /**
     * With no image attached, the dialog offers camera (0) and gallery (1); with an image attached
     * it adds delete at index 2. The camera opens only after the runtime camera permission is
     * granted; on a refusal nothing happens.
     */
    private void showImageAttachDialog() {

        Dialog attachDlg;
        if (TextUtils.isEmpty(postData.imagePath)) {
            attachDlg = new AlertDialog.Builder(this)
                    .setItems(R.array.community_photo, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            switch (which) {
                                case 0:
                                    RuntimePermissions.requestCamera(KinQuestionActivity.this, new RuntimePermissions.RequestCallback() {
                                        @Override
                                        public void requestPermissionResult(boolean success) {
                                            if (success) {
                                                openCamera();
                                            }
                                        }
                                    });
                                    break;

                                case 1:
                                    openGalleryPicker();
                                    break;
                            }
                        }
                    }).create();
        } else {

            String[] items = new String[] {
                    getResources().getStringArray(R.array.community_photo)[0],
                    getResources().getStringArray(R.array.community_photo)[1],
                    getResources().getString(R.string.kin_attached_photo_delete),
            };
            attachDlg = new AlertDialog.Builder(this)
                    .setItems(items, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            switch (which) {
                                case 0:
                                    RuntimePermissions.requestCamera(KinQuestionActivity.this, new RuntimePermissions.RequestCallback() {
                                        @Override
                                        public void requestPermissionResult(boolean success) {
                                            if (success) {
                                                openCamera();
                                            }
                                        }
                                    });
                                    break;

                                case 1:
                                    openGalleryPicker();
                                    break;

                                case 2:
                                    // Delete removes only the fixed camera cache file, even when
                                    // the image came from the gallery, then clears the path so
                                    // updatePhotoPreview hides and frees the preview.
                                    createCameraFile().delete();
                                    postData.imagePath = null;
                                    updatePhotoPreview();
                                    break;
                            }
                        }
                    }).create();
        }
        attachDlg.setTitle(getResources().getString(R.string.kin_attache_photo));
        attachDlg.setOnKeyListener(SearchKeyBlocker.getInstance());
        attachDlg.show();
    }

    private void openGalleryPicker() {
        hideKeyboard();
        // The picker starts 200 ms after hideKeyboard has been called, on handler's looper, with
        // request code 1.
        handler.postDelayed(new Runnable() {
            public void run() {
                Intent chooser = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(chooser, 1);
            }
        }, 200);
    }

    /**
     * Request code 2. Because photoPath is stored before the launch, onCameraResult knows where
     * the full-size image was written.
     */
    private void openCamera() {

        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        File subpath = createCameraFile();
        photoPath = subpath.getAbsolutePath();
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(photoPath)));
        startActivityForResult(intent, 2);
    }

    /**
     * Prefers AppStorage's cache root and falls back to the app's internal cache directory. The
     * file name is fixed, so each capture overwrites the previous one and the delete paths can
     * find it without any stored state.
     */
    private File createCameraFile() {
        File subpath = AppStorage.getCacheRoot(this);
        File file;
        if (subpath != null) {
            file = new File(subpath.getAbsolutePath(), "naversearch_camera.jpg");
        } else {
            file = new File(getCacheDir().getAbsolutePath(), "naversearch_camera.jpg");
        }
        return file;
    }

    private void showSoundAttachDialog() {
        if (TextUtils.isEmpty(postData.audioPath)) {

            // The tip shows until the user presses continue, which stores false under
            // keyKinAudioFirst and re-enters this method, so the recorder branch then runs. Cancel
            // leaves the flag set, so the tip appears again next time.
            if (AppPreferences.getInstance().getBoolean("keyKinAudioFirst", true) == true) {

                Dialog dlg = new AlertDialog.Builder(this)
                        .setMessage(R.string.kin_record_audio_tip)
                        .setPositiveButton(R.string.continue_ment, new AlertDialog.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                AppPreferences.getInstance().put("keyKinAudioFirst", Boolean.valueOf(false));
                                showSoundAttachDialog();
                            }
                        }).setNegativeButton(R.string.cancel, null).create();
                dlg.setTitle(getResources().getString(R.string.notice));
                dlg.setOnKeyListener(SearchKeyBlocker.getInstance());
                dlg.show();

                // The message view is looked up after show(), once the dialog's content exists.
                // The null check leaves the default alignment when the layout has no such view.
                TextView tv = ((TextView)dlg.findViewById(android.R.id.message));
                if (tv != null) {
                    tv.setGravity(Gravity.CENTER);
                }
            } else {
                hideKeyboard();
                Intent intent = new Intent(this, KinAudioRecordActivity.class);
                startActivityForResult(intent, 4);
            }
        } else {
            // With a recording attached, the menu offers listen (0), re-record (1) and delete (2).
            String[] attachItems = new String[] {
                    getResources().getString(R.string.listen),
                    getResources().getString(R.string.re_record),
                    getResources().getString(R.string.kin_sound_delete)
            };
            Dialog attachDlg;
			attachDlg = new AlertDialog.Builder(this)
			        .setItems(attachItems, new DialogInterface.OnClickListener() {
			        	@Override
			            public void onClick(DialogInterface dialog, int which) {
			                switch (which)
			                {
		                    case 0:
                                NClickTracker.getInstance().sendClick("knq.play");
			                	Intent intent = new Intent();
                				intent.setAction(android.content.Intent.ACTION_VIEW);
                				File file = new File(postData.audioPath);
                				Uri uri = Uri.fromFile(file);
                				intent.setDataAndType(uri, "audio/*");
                				startActivity(intent);
		                    	break;
	                    	
	                    case 1:
                            NClickTracker.getInstance().sendClick("knq.rrecord");
	                    	// Clearing audioPath makes the recursive call take the empty branch,
	                    	// which starts the recorder again.
	                    	postData.audioPath = null;
	                    	showSoundAttachDialog();
	                        break;
	                        
	                    case 2:
                            NClickTracker.getInstance().sendClick("knq.del");
			                	// Delete asks for confirmation. Confirming removes the file,
			                	// clears the path and deselects the sound button; cancel changes
			                	// nothing.
			                	new AlertDialog.Builder(KinQuestionActivity.this)
					                .setTitle(R.string.delete)
					                .setMessage(R.string.kin_delete_audio_tip)
					                .setPositiveButton(R.string.delete, new AlertDialog.OnClickListener() {
			
					                    @Override
					                    public void onClick(DialogInterface dialog, int which) {
			                    			new File(postData.audioPath).delete();
			                    			postData.audioPath = null;
			                    			soundButton.setSelected(false);
			                    			updatePhotoPreview();
					                    }
				                }).setNegativeButton(R.string.cancel, null).show();
	                        break;
	                        
						default:
							break;
			                }
			            }
			        }).create();
        	attachDlg.setTitle(getResources().getString(R.string.kin_sound_recoed_title));
	        attachDlg.setOnKeyListener(SearchKeyBlocker.getInstance());
	        attachDlg.show();
        }

    }

    /**
     * Hides the keyboard only for whichever of the two inputs holds focus; nothing is done if the
     * input method is inactive.
     */
    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null && imm.isActive()) {
            if (titleInput != null && titleInput.hasFocus())
                imm.hideSoftInputFromWindow(titleInput.getWindowToken(), 0);

            if (contentInput != null && contentInput.hasFocus())
                imm.hideSoftInputFromWindow(contentInput.getWindowToken(), 0);
        }
    }

    protected void initViews() {

        setContentView(R.layout.kin_q_edit);

        findViewById(R.id.kin_btn_confirm).setOnClickListener(this);
        findViewById(R.id.kin_btn_cancel).setOnClickListener(this);

        photoButton = findViewById(R.id.kin_btn_photo);
        soundButton = findViewById(R.id.kin_btn_sound);

        submitButton = (Button) findViewById(R.id.kin_btn_confirm);

        // One Toast is shared across overflows; cancel() followed by show() restarts it, so rapid
        // edits do not queue several copies.
        final Toast lengthWarning = Toast.makeText(this, R.string.kin_title_length_warning, Toast.LENGTH_LONG);
        TextWatcher titleWatcher = new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updateSubmitButton();
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Over 80 characters the title is cut to 80. For example, pasting 81 characters
                // leaves 80. The delete fires this watcher again, but 80 no longer exceeds the
                // limit, so it does not loop.
                int currentLength = s.length();
                if (currentLength > 80) {
                    lengthWarning.cancel();
                    lengthWarning.show();
                    s.delete(80, s.length());
                    // After truncation the cursor moves to the new end, since the deleted range
                    // may have held it.
                    titleInput.setSelection(s.length());
                }
            }
        };


        // The body has no length cap; its watcher only refreshes the submit button.
        TextWatcher contentWatcher = new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updateSubmitButton();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        };
        
        titleInput = (EditText) findViewById(R.id.kin_input_title);
        titleInput.addTextChangedListener(titleWatcher);

        contentInput = (EditText) findViewById(R.id.kin_input_content);
        contentInput.addTextChangedListener(contentWatcher);

        // Buttons start clickable, so with both inputs empty this first call switches the button
        // to its disabled look and installs the touch listener.
        updateSubmitButton();

        imagePreview = findViewById(R.id.kin_btn_preview);

        // A tap anywhere in the input container focuses the body and opens the keyboard.
        findViewById(R.id.kin_input_container).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                contentInput.requestFocus();
                setKeyboardVisible(true, contentInput);
            }
        });
        photoButton.setOnClickListener(this);
        soundButton.setOnClickListener(this);
    }

    /**
     * The extension check is case-sensitive, so "a.JPG" is rejected with an alert while "a.jpg" is
     * accepted. A null path clears the image. An accepted path is stored and the preview shown
     * first; the old bitmap is then released and a new one decoded.
     */
    public void setPhotoPath(final String path) {

        if (path != null) {
            boolean endsWith = path.endsWith(".jpg");
            if (!endsWith) {
                endsWith = path.endsWith(".bmp");
            }
            if (!endsWith) {
                endsWith = path.endsWith(".jpeg");
            }
            if (!endsWith) {
                endsWith = path.endsWith(".gif");
            }
            if (!endsWith) {
                endsWith = path.endsWith(".png");
            }

            if (endsWith) {

                postData.imagePath = path;
                updatePhotoPreview();

                if (previewBitmap != null) {
                    imagePreview.setBackgroundDrawable(null);
                    previewBitmap.recycle();
                    previewBitmap = null;
                }

                // EXIF is read from the full file before the downscaled decode, which does not
                // keep orientation.
                android.media.ExifInterface exif = (ExifInterface) ExifLoader.loadExif(postData.imagePath);
                
                BitmapFactory.Options opts = new BitmapFactory.Options();
                // A sample size of 8 reduces each side by 8, so a 4000x3000 photo decodes to
                // 500x375 pixels.
                opts.inSampleSize = 8;
                previewBitmap = BitmapFactory.decodeFile(postData.imagePath, opts);
                if (previewBitmap != null) {
                	int rotation = getExifRotation(exif);
                	if (rotation != 0) {
                		Matrix m = new Matrix();
	                	m.setRotate(rotation, (float) previewBitmap.getWidth() / 2, (float) previewBitmap.getHeight() / 2);
	                	// A 90-degree turn of a 500x375 bitmap gives 375x500. The identity check
	                	// keeps the code from recycling the bitmap it is about to keep if
	                	// createBitmap returns the same instance.
	                	Bitmap rotated = Bitmap.createBitmap(previewBitmap, 0, 0, previewBitmap.getWidth(), previewBitmap.getHeight(), m, true);
	                	if (previewBitmap != rotated) {
	                		previewBitmap.recycle();
	                		previewBitmap = rotated;
	                	}
                	}
                	
                    BitmapDrawable img = new BitmapDrawable(previewBitmap);
                    imagePreview.setBackgroundDrawable(img);
                }
            } else {
                // A rejected path leaves postData.imagePath and the preview as they were.
                AlertDialog.Builder alert = new AlertDialog.Builder(this);
                alert.setTitle(getString(R.string.kin_picture_jpg_not_support_title));
                alert.setMessage(getString(R.string.kin_picture_jpg_not_support));
                alert.setPositiveButton(getString(R.string.ok), null);
                alert.setOnKeyListener(SearchKeyBlocker.getInstance());
                alert.show();
            }
        } else {
            postData.imagePath = null;
            updatePhotoPreview();
        }
    }

    /**
     * Landscape uses SHOW_FORCED and portrait SHOW_IMPLICIT. A null editor does nothing, and
     * hiding uses the editor's window token.
     */
    public void setKeyboardVisible(boolean visible, final EditText editorView) {

        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (editorView != null) {
            if (visible) {
                editorView.requestFocus();
                if (ScreenInfo.isLandscape(this)) {
                    imm.showSoftInput(editorView, InputMethodManager.SHOW_FORCED);
                } else {
                    imm.showSoftInput(editorView, InputMethodManager.SHOW_IMPLICIT);
                }
            } else {
                imm.hideSoftInputFromWindow(editorView.getWindowToken(), 0);
            }
        }
    }

    protected void submitQuestion() {

        hideKeyboard();

        // Only the space character is removed before the length check, so "a b c d" counts as 4
        // and triggers the title warning. updateSubmitButton uses trim(), which keeps inner
        // spaces, so "a b c" enables the button yet is rejected here.
        final String title = titleInput.getText().toString().replaceAll(" ", "");
        final String content = contentInput.getText().toString().replaceAll(" ", "");

        int msgId = 0;
        // The title is checked first, so at most one message appears even when both fields are
        // short.
        if (title.length() < 5)
        {
            msgId = R.string.kin_warn_title;
        }
        else if (content.length() < 5)
        {
            msgId = R.string.kin_warn_usermessage;
        }
        if (msgId != 0) {
            new AlertDialog.Builder(this).setTitle(R.string.error).setMessage(msgId).setPositiveButton(R.string.ok, null).create().show();
        } else {

            // The hand-off below runs only when checkConnectivity returns true; the listener calls
            // submitQuestion again when it reports a connected state.
            if (NetworkState.checkConnectivity(this, true, new NetworkState.RetryListener() {

                @Override
                public void onResult(boolean networkState) {
                    if (networkState) {
                        submitQuestion();
                    }
                }
            })) {

                // A changed title invalidates the chosen directory and the recommendations
                if (TextUtils.isEmpty(postData.title) || (postData.title.compareTo(titleInput.getText().toString()) != 0)) {
                    postData.currentDir = null;
                    postData.manualSelection = false;
                    postData.selectedDirs.clear();
                }


                // The texts are stored as typed, spaces included. This comes after the comparison
                // above, which needs the previous title still in the draft.
                postData.title = titleInput.getText().toString();
                postData.content = contentInput.getText().toString();
                final int VIEW_REQ_CODE = 6;
                Intent intent = new Intent(this, KinPostQuestionActivity.class);
                // Request code 6; onActivityResult handles the outcome.
                startActivityForResult(intent, VIEW_REQ_CODE);
            }
        }
    }

    /**
     * Only the removal branch frees the bitmap. When an image is set, setPhotoPath decodes the
     * preview after this returns.
     */
    public void updatePhotoPreview() {
        if (postData.imagePath != null) {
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
    public void finish() {

        // Any typed text or attached file counts as input. When the window lacks focus the
        // activity closes without asking.
        if (contentInput.getText().length() > 0 || titleInput.getText().length() > 0 || !TextUtils.isEmpty(postData.imagePath) || (!TextUtils.isEmpty(postData.audioPath))) {
            if (hasWindowFocus()) {
                new AlertDialog.Builder(KinQuestionActivity.this)
                        .setTitle(R.string.cancel)
                        .setMessage(R.string.kin_discard_input_tip)
                        .setPositiveButton(R.string.discard, new AlertDialog.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Discard empties both fields and then calls finish again, which
                                // re-checks the attachment paths.
                                contentInput.setText("");
                                titleInput.setText("");
                                finish();
                            }
                        }).setNegativeButton(R.string.modify, new AlertDialog.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        }).show();
                
            } else {
                hideKeyboard();
                super.finish();
                overridePendingTransition(0, 0);
            }

        } else {
            hideKeyboard();
            super.finish();
            overridePendingTransition(0, 0);
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        switch (requestCode) {
            case 1:
                onAlbumResult(resultCode, data);
                break;
            case 2:
                onCameraResult(resultCode, data);
                break;
            case 4:
                onAudioResult(resultCode, data);
                break;
            case 6:
                if (resultCode == RESULT_OK) {
                    contentInput.setText("");
                    titleInput.setText("");
                    // The post screen reported success, so the fields are emptied first, which
                    // keeps finish from asking again; result code 2 goes to this activity's
                    // caller.
                    setResult(2);
                    finish();
                }
                else {
                    // Other results may carry an "attach" extra of "image" or "sound" to reopen
                    // the matching attach dialog here; any other value is ignored.
                    if (data != null && data.hasExtra("attach")) {
                        String type = data.getStringExtra("attach");
                        if (!TextUtils.isEmpty(type)) {
                            if (type.compareTo("image") == 0) {
                                showImageAttachDialog();
                            } else if (type.compareTo("sound") == 0) {
                                showSoundAttachDialog();
                            }
                        }
                    }
                }
                break;
        }
        // super is called for every request code, after the local handling.
        super.onActivityResult(requestCode, resultCode, data);

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.kin_btn_cancel:
                NClickTracker.getInstance().sendClick("knq.cancel");
                // Cancel goes through finish, so unsaved input still triggers the discard prompt.
                finish();
                break;
            case R.id.kin_btn_confirm:
                NClickTracker.getInstance().sendClick("knq.next");
                submitQuestion();
                break;
            case R.id.kin_btn_photo:
                NClickTracker.getInstance().sendClick("knq.photo");
                showImageAttachDialog();
                break;
            case R.id.kin_btn_sound:
                NClickTracker.getInstance().sendClick("knq.record");
                showSoundAttachDialog();
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // initViews runs before postData is assigned. Nothing it calls reads postData, and the
        // listeners that use postData can only fire after onCreate returns.
        initViews();

        // The draft is cleared each time this screen is created, and the instance is then kept in
        // postData.
        QuestionDraft.clearInstance();
        postData = QuestionDraft.getInstance();

        loginManager = LoginManager.getInstance();
    }

    @Override
    protected void onDestroy() {
        hideKeyboard();

        if (previewBitmap != null) {
            imagePreview.setVisibility(View.GONE);
            imagePreview.setBackgroundDrawable(null);
            previewBitmap.recycle();
            previewBitmap = null;
        }

        // If an image is attached, only the fixed camera cache file is deleted, whether the image
        // came from the camera or the gallery.
        if ( TextUtils.isEmpty(postData.imagePath) == false) {
            createCameraFile().delete();
            postData.imagePath = null;
        }

        // The recording file is deleted and its path cleared.
        if ( TextUtils.isEmpty(postData.audioPath) == false) {
            new File(postData.audioPath).delete();
            postData.audioPath = null;
        }


        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // After a 200 ms delay the keyboard opens for whichever input has focus; if neither does,
        // nothing happens.
        Handler mHandler = new Handler();
        mHandler.postDelayed(new Runnable() {
            public void run() {
                if (contentInput.hasFocus()) {
                    setKeyboardVisible(true, contentInput);
                } else if (titleInput.hasFocus()) {
                    setKeyboardVisible(true, titleInput);
                }
            }
        }, 200);

    }

    @Override
    public void onStart() {
        super.onStart();
        // The flag is written back into the launch intent, so this block runs once even though
        // onStart runs again after returning from the camera, picker or recorder. An "attached"
        // path takes priority over an "attach" type. The work is posted 100 ms later on
        // photoButton.
        if (!getIntent().getBooleanExtra("Is Initialized", false)) {

            photoButton.postDelayed(new Runnable() {

                @Override
                public void run() {
                    Intent intent = getIntent();
                    String type = intent.getStringExtra("attach");
                    String attach = intent.getStringExtra("attached");
                    if (!TextUtils.isEmpty(attach)) {
                        setPhotoPath(attach);
                    } else if (!TextUtils.isEmpty(type)) {
                        if (type.compareTo("image") == 0) {
                            showImageAttachDialog();
                        } else if (type.compareTo("sound") == 0) {
                            showSoundAttachDialog();
                        }
                    }
                }
            }, 100);

            getIntent().putExtra("Is Initialized", true);
        }
    }

    /**
     * Clickability serves as the state, so styles and listeners change only on a real transition,
     * not on every keystroke.
     */
    protected void updateSubmitButton() {

        String title = titleInput.getText().toString().trim();
        String detail = contentInput.getText().toString().trim();
        if (title.length() < 5 || detail.length() < 5) {
            if (submitButton.isClickable()) {
                submitButton.setClickable(false);
                submitButton.setTextColor(0xffd6f6d8);
                submitButton.setBackgroundResource(R.drawable.kin_btn_bg_gr_normal);
                // A touch on the disabled button still runs the check so the warning is shown
                submitButton.setOnTouchListener(new View.OnTouchListener() {

                    @Override
                    public boolean onTouch(View v, MotionEvent event) {

                        // In the disabled state an ACTION_DOWN runs submitQuestion, which shows
                        // the length warning, and returning true consumes the gesture so no click
                        // follows; other actions return false.
                        boolean result = false;

                        if (event.getAction() == MotionEvent.ACTION_DOWN) {
                            submitQuestion();
                            result = true;
                        }

                        return result;
                    }
                });
            }
        } else {
            if (!submitButton.isClickable()) {
                submitButton.setClickable(true);
                submitButton.setBackgroundResource(R.drawable.kin_btn_bg_gr_orange);
                submitButton.setTextColor(Color.WHITE);
                // Removing the touch listener lets the normal onClick path handle the enabled
                // button.
                submitButton.setOnTouchListener(null);
            }
        }
    }
}
