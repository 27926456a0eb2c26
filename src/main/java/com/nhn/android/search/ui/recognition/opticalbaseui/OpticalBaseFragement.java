/*
 * Base camera screen for optical recognition. It stacks preview surfaces beneath top and bottom
 * control bars, runs one render thread per surface, and drives the camera through numbered
 * messages on a Handler that createHandler installs in onCreate. At startup, onCreateView starts
 * the threads and, with autoStart, sends message 1 to prepare and configure. A surface callback
 * that reaches onSurfaceAvailable while not paused then posts message 0, which reads the flash
 * modes and shows a surface. onResume clears paused and requests the camera permission; onPause
 * sets paused and, on devices not blocked by DeviceUtils, closes the camera. Shots flow through
 * takeShotListener and gallery picks through onActivityResult to onImagePicked, with empty
 * protected hooks for subclasses at each step.
 */
package com.nhn.android.search.ui.recognition.opticalbaseui;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nhn.android.apptoolkit.AppCoreService;
import com.nhn.android.baseui.ScreenInfo;
import com.nhn.android.log.Logger;
import com.nhn.android.multimedia.device.CameraDeviceCompat;
import com.nhn.android.search.AppHelper;
import com.nhn.android.search.DeviceUtils;
import com.nhn.android.search.R;
import com.nhn.android.search.preference.ExifLoader;
import com.nhn.android.search.ui.AlertDialogFactory;
import com.nhn.android.search.ui.recognition.RecognitionFragment;
import com.nhn.android.system.PermissionResultListener;
import com.nhn.android.system.RuntimePermissions;
import com.nhn.android.system.SystemInfo;

/**
 * 광학 인식 UI의 베이스 클래스.<br/> - 카메라 Preview Controller<br/> - 프리 뷰 버튼 컨트롤<br/>
 * - 버튼 추가/삭제 제어<br/> - Loading처리<br/> - 촬영된 이미지 처리<br/>
 */

@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
public abstract class OpticalBaseFragement extends RecognitionFragment {
	protected TextureView textureView;
	protected SurfaceView surfaceView;
	protected SurfaceView surfaceView2;
	/**
	 * Render threads for surfaceView and surfaceView2. Each stays null when its surface view was
	 * null in onCreateView, and onDestroy stops both.
	 */
	private PreviewRenderThread firstThread = null;
	private PreviewRenderThread secondThread = null;

	/**
	 * Starts true so that surface callbacks arriving before onResume are rejected by
	 * onSurfaceAvailable. onResume clears it and onPause sets it again.
	 */
	protected boolean paused = true;
	protected int firstMode = 0;
	protected int secondMode = 0;
	/**
	 * flashOn holds the last result of setFlashMode. flashMode stays null until message 0 finds
	 * torch or on support, and toggleFlash shows a not-supported dialog while it is null.
	 */
	boolean flashOn;
	String flashMode;

	protected CameraDeviceCompat cameraDevice;

	protected Button flashButton = null;
	protected Button shutterButton = null;
	protected Button historyButton = null;
	protected Button galleryButton = null;
	protected Button helpButton = null;
	protected Button backButton = null;
	protected Button toggleButton = null;
	protected Button captureButton = null;
	protected Button focusButton = null;
	protected Button retryButton;
	protected ImageView loadingIcon;
	protected TextView hintText;

	/**
	 * When true, onCreateView sends message 1 right after starting the render threads.
	 */
	protected boolean autoStart = true;
	/**
	 * Selects the surface that setSurfaceVisible hides and shows: 1 for the first, 2 for the
	 * second. With the default 0 it changes nothing.
	 */
	protected int surfaceMode = 0;
	/**
	 * setCapturedBitmap recycles the previous bitmap before storing a new one. rotation defaults
	 * to 90 until a capture sets it.
	 */
	protected Bitmap capturedBitmap;
	protected int rotation = 90;

	private boolean inWidget = false;
	private boolean frontCamera = true;

	/**
	 * Holds the mode passed to the constructor, and -1 before that. updateUiState checks it for 1,
	 * 2 and 3 to pick which controls to show.
	 */
	protected int state = -1;

	/**
	 * While true, onResume returns before requesting the camera permission. A granted
	 * onPermissionResult clears it.
	 */
	protected boolean permissionPending = false;

	/**
	 * This Handler has no callback. createHandler replaces it in onCreate, so messages must not be
	 * sent before then.
	 */
	protected Handler handler = new Handler();

	protected View rootView = null;
	PreviewContainer previewContainer = null;

	public Intent intent;

	RotateAnimation loadingAnimation = null;

	/**
	 * Paired with showPopup, which hides the surfaces before opening the focus popup. Closing the
	 * popup shows them again.
	 */
	public PopupWindow.OnDismissListener dismissListener = new PopupWindow.OnDismissListener() {
		@Override
		public void onDismiss() {
			setSurfaceVisible(true);
		}
	};

	/**
	 * Both shot paths hand the camera's picture data to onPictureData, where the screens decode it
	 * and store it through setCapturedBitmap.
	 */
	CameraDeviceCompat.OnTakeShotListener takeShotListener = new CameraDeviceCompat.OnTakeShotListener() {
		@Override
		public void onTakeShot(byte[] data, Camera camera) {
			onPictureData(data, camera);
		}
	};

	protected void showFlashButton() {
		setFlashButtonVisible(true);
	}

	/**
	 * Caps the captured image size per camera id: id 0 gets 480 by 270, any other id 1280 by 800.
	 * mode becomes state.
	 */
	public OpticalBaseFragement(int cameraId, int mode) {
		super();

		cameraDevice = new CameraDeviceCompat();
		if (cameraId == 0)
			cameraDevice.setMaxImagePixcel(cameraId, 480, 270);
		else
			cameraDevice.setMaxImagePixcel(cameraId, 1280, 800);
		state = mode;

	}

	protected void onPrepare() {

	}

	protected void onCameraPrepared() {

	}
	
    /**
     * configureCamera sets up no surface when this returns false.
     */
    protected boolean hasFirstSurface() {
        return true;
    }

	protected void onCameraStarted() {

	}

    protected void onPreviewStarted() {

    }

    /** The user asked for a picture from the live preview; subclasses take it. */
    protected void onPreviewStopped() {

    }

	protected void onCameraStopped() {

	}

	protected void onCameraClosed() {

	}

	protected void onCaptureStart() {

	}

	protected void onPictureData(byte[] data, Camera camera) {

	}

	protected void onRawPictureData(byte[] data, Camera camera) {

	}

	protected boolean drawOverlay(Canvas canvas) {
		return false;
	}

	/**
	 * A true result makes onSurfaceAvailable post message 0.
	 */
	@SuppressLint("NewApi")
	protected abstract boolean onSurfaceReady(SurfaceView sv);

    protected abstract void startCameraPreview(final Camera camera,final SurfaceView sv, final int width, final int height, final boolean recordMode);


	/**
	 * Called by setCapturedBitmap after it has stored the new bitmap and rotation.
	 */
	protected void onBitmapCaptured(Bitmap bitmap, int rotation) {

	}

	/**
	 * Recycles the bitmap held before. Callers must not keep using that old bitmap, nor pass the
	 * bitmap already held, which would be recycled and then stored.
	 */
	protected void setCapturedBitmap(Bitmap bitmap, int rotation) {
		if (capturedBitmap != null) {
			capturedBitmap.recycle();
			capturedBitmap = null;
		}
		capturedBitmap = bitmap;
		this.rotation = rotation;
		onBitmapCaptured(bitmap, rotation);
	}

    /**
     * Returns true when an open focus popup was closed, so the caller can consume the event.
     * Otherwise it cancels any autofocus and returns false.
     */
    public boolean dismissPopupOrCancelFocus() {
        if (focusPopup != null && focusPopup.isOpen()) {
            dismissPopup();
            return true;
        }
        cameraDevice.cancelAutoFocus();
        return false;
    }

    public void onFocusLost() {

    }

	/**
	 * Only a positive result from the device counts as success. -1 also shows a short toast, while
	 * 0 or other negatives fail without one. Returns false without trying when the camera is not
	 * available.
	 */
	public boolean takeAutoFocusShot() {
		if (cameraDevice.isAvailable()) {
			int result = cameraDevice.takeAFShot(takeShotListener);
			if (result == -1) {
				AppHelper.showToast("\uce74\uba54\ub77c\uac00 \uc77c\uc2dc\uc801\uc73c\ub85c \ub3d9\uc791\ud558\uc9c0 \uc54a\uc2b5\ub2c8\ub2e4.", Toast.LENGTH_SHORT);
			}
			return result > 0;
		}
		return false;
	}

	/**
	 * Same result handling as takeAutoFocusShot, but goes through cameraDevice.takePicture instead
	 * of takeAFShot. Both deliver the data to takeShotListener.
	 */
	public boolean takePicture() {
		if (cameraDevice.isAvailable()) {
			int result = cameraDevice.takePicture(takeShotListener);
			if (result == -1) {
				AppHelper.showToast("\uce74\uba54\ub77c\uac00 \uc77c\uc2dc\uc801\uc73c\ub85c \ub3d9\uc791\ud558\uc9c0 \uc54a\uc2b5\ub2c8\ub2e4.", Toast.LENGTH_SHORT);
			}
			return result > 0;
		}
		return false;
	}

	public boolean pickFromGallery() {
        try {
            // Request code 0x3E8 is 1000, the case that onActivityResult routes to
            // handleGalleryResult. Any failure to start the picker returns false.
            final Intent galleryIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            galleryIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivityForResult(galleryIntent, 0x3E8);
			return true;
        } catch (Exception e) {
            e.printStackTrace();
			return false;
        }
    }

	/**
	 * Reads the picked image's file path from the DATA column of the first cursor row, then turns
	 * its EXIF orientation into degrees. For example, ORIENTATION_ROTATE_270 gives 270, while a
	 * missing EXIF block or any other tag gives 0. A null data intent with RESULT_OK, or an empty
	 * cursor, throws here, and onActivityResult drops the exception.
	 */
	void handleGalleryResult(int resultCode,Intent data) {
        if (resultCode != Activity.RESULT_OK)
            return;

        Uri uri = data.getData();
        if (uri == null)
            return;

        String[] imageCaptureCondi = { MediaStore.Images.Media.DATA };

        Activity activity = getActivity();
        Cursor imageCursor = activity.managedQuery(uri,
                imageCaptureCondi, null, null, null);

        int imagePosition = imageCursor.getColumnIndexOrThrow(imageCaptureCondi[0]);
        imageCursor.moveToNext();
        String imagePath = imageCursor.getString(imagePosition);

        int rotation = 0;

        ExifInterface exif = (ExifInterface) ExifLoader.loadExif(imagePath);
        if (exif != null) {
            int orientation = exif.getAttributeInt(
                    ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);

            switch (orientation) {
            case ExifInterface.ORIENTATION_ROTATE_180:
                rotation = 180;
                break;
            case ExifInterface.ORIENTATION_ROTATE_90:
                rotation = 90;
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                rotation = 270;
                break;
            case ExifInterface.ORIENTATION_NORMAL:
            default:
                rotation = 0;
            }
        }
        onImagePicked(imagePath, rotation);
    }

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 1000:
			try {
				handleGalleryResult(resultCode, data);
			} catch (Throwable e) {
				// failures while reading the picked image are ignored
			}
			break;
		default:
			try {
				super.onActivityResult(requestCode, resultCode, data);
			} catch (Throwable e) {
				// ignored
			}
			break;
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public View getView() {
		View view = super.getView();
		if (view == null) {
			view = rootView;
		}
		return view;
	}

	protected void onHistoryButton() {
        Logger.d("WARNING","You must override onHistoryButton()");
	}

    /**
     * By default a picked image sends message 2, which becomes message 3 and shows the first
     * surface. Subclasses override this to use the path and rotation.
     */
    protected void onImagePicked(String imagePath,int rotation) {
        sendCaptureMessage();
    }

    @Override
    public void onPermissionResult(int requestCode, boolean granted) {
		super.onPermissionResult(requestCode, granted);

		if (granted) {
			permissionPending = false;
			sendFocusMessage();
		}
    }

    /**
     * Hides the first surface before showing the second, with a gc request in between, so only one
     * is visible. The second thread is then asked for a preview.
     */
    private void showSecondSurface() {
        if (firstThread != null) {
            firstThread.getSurfaceView().setVisibility(View.GONE);
        }
        com.nhn.android.apptoolkit.AppCoreService.getInstance().gc();
        if (secondThread != null) {
            secondThread.getSurfaceView().setVisibility(View.VISIBLE);
            secondThread.requestPreview();
        }
    }

    /**
     * Mirrors showSecondSurface: hides the second surface, shows the first and asks the first
     * thread for a capture.
     */
    private void showFirstSurface() {
        if (secondThread != null) {
            secondThread.getSurfaceView().setVisibility(View.GONE);
        }
        com.nhn.android.apptoolkit.AppCoreService.getInstance().gc();
		if (firstThread != null) {
			firstThread.getSurfaceView().setVisibility(View.VISIBLE);
			firstThread.requestCapture();
		}
    }

	/**
	 * When true, onCreateView adds surfaceView2 and its thread, configureCamera prepares it, and
	 * message 0 starts on it.
	 */
	protected boolean usesSecondSurface() {
		return false;
	}

	protected SurfaceView getSecondSurfaceView() {
		return surfaceView2;
	}

	/**
	 * Returns surfaceView, the first surface. getSecondSurfaceView returns surfaceView2.
	 */
	protected SurfaceView getSurfaceView() {
		return surfaceView;
	}

	/**
	 * Never returns null: a new empty Intent is returned when the public intent field is unset.
	 */
	protected Intent getIntentOrNew() {
		return intent == null ? new Intent() : intent;
	}

	protected View createPopupAnchor() {
		return null;
	}

	/**
	 * With true, posts message 5 one second later, which calls back here with false. With false,
	 * on devices not blocked by DeviceUtils, it asks the first render thread for a capture and, if
	 * a second surface view exists, sends message 3. Blocked devices do nothing. The non-blocked
	 * path requires firstThread.
	 */
	protected void scheduleRestart(boolean thread) {
		if (thread)
			handler.sendEmptyMessageDelayed(5, 1000);
		else if (!DeviceUtils.isBlocked()){
			firstThread.requestCapture();
			if (getSecondSurfaceView() != null)
				sendDoneMessage();
		}
	}

	protected void sendFocusMessage() {
		handler.sendEmptyMessage(1);
	}

	protected void sendCaptureMessage() {
		handler.sendEmptyMessage(2);
	}

	protected void sendDoneMessage() {
		handler.sendEmptyMessage(3);
	}

	/**
	 * Returning false keeps message 0 from choosing a flash mode, so toggleFlash shows the
	 * not-supported dialog.
	 */
	protected boolean supportsFlash() {
		return true;
	}

	/**
	 * Sets up the preview at full screen size, passing no Camera object. The first surface gets
	 * recordMode true; the second, only when usesSecondSurface, gets false.
	 */
	protected void configureCamera() {
		if (cameraDevice != null) {
			int width = ScreenInfo.getWidth(getActivity());
			int height = ScreenInfo.getHeight(getActivity());

            if (hasFirstSurface()) {
                startCameraPreview(null, getSurfaceView(), width, height, true);
                if (usesSecondSurface()) {
                    startCameraPreview(null, getSecondSurfaceView(), width, height, false);
                }
            }
		}
	}

	/**
	 * backButton, historyButton, galleryButton, helpButton, flashButton and retryButton get
	 * listeners directly, so the inflated layout must contain all of them.
	 */
	void bindViews(View rootView) {
		backButton = (Button) rootView.findViewById(R.id.button_back);
		historyButton = (Button) rootView.findViewById(R.id.history);
        galleryButton = (Button) rootView.findViewById(R.id.gallery);
        helpButton = (Button) rootView.findViewById(R.id.help);

		flashButton = (Button) rootView.findViewById(R.id.button_flash);
		retryButton = (Button) rootView.findViewById(R.id.button_retry);
		loadingIcon = (ImageView) rootView.findViewById(R.id.capture_loading_icon);
		toggleButton = (Button) rootView.findViewById(R.id.button_toggle);
		captureButton = (Button) rootView.findViewById(R.id.button_capture);
		focusButton = (Button) rootView.findViewById(R.id.button_focus);
        hintText = (TextView) rootView.findViewById(R.id.capture_tip_text);

		backButton.setOnClickListener(new View.OnClickListener() {

		    @Override
		    public void onClick(View v) {
		        getActivity().onBackPressed();
		    }
		});


	    historyButton.setOnClickListener(new View.OnClickListener() {
		    @Override
		    public void onClick(View v) {
			    onHistoryButton();
		    }
	    });

        // Opening the gallery goes through the storage permission first. pickFromGallery runs only
        // on a grant.
        galleryButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					requestStoragePermission();
				}
			});

        helpButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            }
        });

		// Stays hidden until showFlashButton or updateUiState makes it visible.
		flashButton.setVisibility(View.GONE);
        flashButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					toggleFlash();
				}
			});

        // Retry calls onCameraStopped, returns the controls to state 1 and reopens the focus
        // popup.
        retryButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onCameraStopped();
                updateUiState(1);
                reopenPopup();
            }
        });
    }

    /**
     * Hides with INVISIBLE rather than GONE, so the button keeps its layout space. It also stays
     * hidden while cameraDevice is null.
     */
    protected void setFlashButtonVisible(boolean b) {
        if (flashButton != null) {
            flashButton.setVisibility(cameraDevice != null && b ? View.VISIBLE : View.INVISIBLE);
        }
    }

    /**
     * Flips the flash when message 0 found a supported mode. Otherwise shows a dialog and leaves
     * flashOn unchanged.
     */
    protected void toggleFlash() {
		if (flashMode != null) {
			setFlashMode(!flashOn);
		} else {
			AlertDialog.Builder builer = new AlertDialog.Builder(getActivity());
			builer.setIconAttribute(android.R.attr.alertDialogIcon);
			builer.setTitle(R.string.selflash_not_supported_title);
			builer.setMessage(R.string.selflash_not_supported);
			builer.setPositiveButton(R.string.confirm, null);
			builer.show();
		}
    }
    
    /**
     * Turning on uses the mode chosen in message 0 (torch or on); turning off uses FLASH_MODE_OFF.
     * flashOn and the button's selected state end up true only when on was requested and setFlash
     * did not throw. So on=false gives false, and on=true with a throwing setFlash also gives
     * false. Needs flashButton to be bound.
     */
    protected void setFlashMode(boolean on) {
        boolean success = false;
        if (cameraDevice != null && flashMode != null) {

            String mode = flashMode;
            if (!on)
                mode = Camera.Parameters.FLASH_MODE_OFF;

            try {
                cameraDevice.setFlash(mode);
                success = on;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        flashOn = success;
        flashButton.setSelected(success);
    }

	/**
	 * Ignores surfaces while paused. When the subclass reports the surface ready, posts message 0
	 * and returns true to the render thread's callback.
	 */
	protected boolean onSurfaceAvailable(SurfaceView sv) {
		if (!paused) {
			if (onSurfaceReady(sv)) {
				handler.sendEmptyMessage(0);

				return true;
			}
		}
		return false;
	}

	/**
	 * Replaces the callback-less Handler created with the field, which would drop every message.
	 * The codes are: 0 surface ready (camera open, flash modes read), 1 prepare and configure, 2
	 * capture (forwarded as 3), 3 show first surface, 5 delayed restart.
	 */
	protected void createHandler() {
		handler = new Handler(new Handler.Callback() {

			@Override
			public boolean handleMessage(Message msg) {
				switch (msg.what) {
				case 1:
					onPrepare();
					onCaptureStart();
					configureCamera();
					break;
				case 2:
					sendDoneMessage();
					break;
				case 3:
					showFirstSurface();
					onCameraStarted();
                    onCameraPrepared();
					break;
				case 0:
					// the surface is ready and the camera open, so its flash modes can be read
					if (supportsFlash() && cameraDevice.isAvailable()) {
						// Torch is preferred unless SystemInfo disables it, falling back to
						// FLASH_MODE_ON. When neither is available, flashMode keeps its earlier
						// value, which is null on the first run.
						if (!SystemInfo.isCameraFlashTorchDisabled() && cameraDevice.isFlashAvailable(Camera.Parameters.FLASH_MODE_TORCH)) {
							flashMode = Camera.Parameters.FLASH_MODE_TORCH;
						} else {
							if (cameraDevice.isFlashAvailable(Camera.Parameters.FLASH_MODE_ON)) {
								flashMode = Camera.Parameters.FLASH_MODE_ON;
							}
						}
					}
					// Dual-surface screens start on the second surface; all others start on the
					// first.
					if (usesSecondSurface()) {
						showSecondSurface();
					} else {
						showFirstSurface();
					}
					onCameraStarted();
                    onCameraPrepared();
					break;
				// Sent by scheduleRestart(true) one second after a configuration change.
				case 5:
					scheduleRestart(false);
					break;
				}

				// Returns true for every code, so unknown codes are consumed without effect.
				return true;
			}
		});
	}

	protected void reopenPopup() {
		showPopupDefault();
	}

	/**
	 * 0 when the camera only works in landscape, -1 when it follows the device rotation.
	 */
	protected int getCameraRotation() {
		return !SystemInfo.isCameraSupportRotation() ? 0 : -1;
	}

	/**
	 * startPreview is tried only after open succeeds. If either fails, shows a toast and returns
	 * null.
	 */
	protected CameraDeviceCompat openCamera(SurfaceView sv) {
		if (cameraDevice.open() && cameraDevice.startPreview(getActivity(), sv)) {
			return cameraDevice;
		}
		AppHelper.showToast(R.string.camera_open_failed, Toast.LENGTH_SHORT);
		return null;
	}

	/**
	 * onCameraClosed runs after close, and only when a device object exists.
	 */
	protected void closeCamera() {

		if (cameraDevice != null) {
			cameraDevice.close();
			onCameraClosed();
		}
	}

    /**
     * Does nothing once the activity is finishing. The confirm button depends on dType: RETRY_HOME
     * resets the controls to state 1, RETRY_CAMERASCHENE_HOME reopens the focus popup, and DEFAULT
     * gets no button. Cancelling the dialog finishes the activity.
     */
    public void showFailDialog(String sTitle, String sMessage,
			FailDialogType dType) {

    	if (!getActivity().isFinishing()) {
			hideLoading();

			AlertDialog.Builder builer = new AlertDialog.Builder(getActivity());
			builer.setIconAttribute(android.R.attr.alertDialogIcon);
			builer.setTitle(sTitle);
			builer.setMessage(sMessage);
			if (dType == FailDialogType.FAIL_DIALOG_RETRY_HOME_TYPE)
				builer.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
							int which) {

						updateUiState(1);
					}
				});
			else if (dType == FailDialogType.FAIL_DIALOG_RETRY_CAMERASCHENE_HOME_TYPE)
				builer.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
							int which) {
						reopenPopup();
					}
				});

			builer.create();
			AlertDialog alertDialog = builer.show();

			alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener(){
				@Override
				public void onCancel(DialogInterface dialog) {
					finishActivity();
				}
			});
		}

	}

	/**
	 * Empty layout that createLayout places in the capture container. Subclasses can return their
	 * own view instead.
	 */
	protected View createPreviewPlaceholder() {
		RelativeLayout root = new RelativeLayout(getActivity().getBaseContext());
		return root;
	}

	/**
	 * Inflates capture_base and places topLayout in the guide container, the placeholder in the
	 * capture container and bottomLayout in the menu container.
	 */
	ViewGroup createLayout(LayoutInflater inflater, View topLayout, View placeHolder, View bottomLayout) {
		FrameLayout baseLayout = (FrameLayout) inflater.inflate(R.layout.capture_base, null);
		FrameLayout captureContainer = (FrameLayout) baseLayout.findViewById(R.id.capture_container);
		FrameLayout guideContainer = (FrameLayout) baseLayout.findViewById(R.id.capture_guide_container);
		FrameLayout menuContainer = (FrameLayout) baseLayout.findViewById(R.id.capture_menu_container);
		guideContainer.addView(topLayout);
		captureContainer.addView(placeHolder);
		menuContainer.addView(bottomLayout);

		return baseLayout;
	}

	/**
	 * true paints both overlay bars black; false clears them. It reads the containers through
	 * getView, so rootView's fallback applies.
	 */
	void setOverlayBackground(boolean b) {
		FrameLayout guideContainer = (FrameLayout) getView().findViewById(R.id.capture_guide_container);
		FrameLayout menuContainer = (FrameLayout) getView().findViewById(R.id.capture_menu_container);

		if (b) {
			guideContainer.setBackgroundColor(Color.BLACK);
			menuContainer.setBackgroundColor(Color.BLACK);
		} else {
			// fully transparent white
			guideContainer.setBackgroundColor(0x00FFFFFF);
			menuContainer.setBackgroundColor(0x00FFFFFF);
		}
	}

	public void hideLoading() {
		loadingIcon.setVisibility(View.GONE);
		loadingIcon.clearAnimation();
	}

	public void finishActivity() {
		getActivity().finish();
	}

	/**
	 * Asks the first render thread for a preview before closing the camera. firstThread must
	 * exist.
	 */
	protected void pauseCamera() {
		firstThread.requestPreview();
		closeCamera();
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Each window focus change requests a gc before the normal dispatch.
		RelativeLayout rootView = new RelativeLayout(getActivity()) {

			@Override
			public void dispatchWindowFocusChanged(boolean hasFocus) {
				com.nhn.android.apptoolkit.AppCoreService.getInstance().gc();

				super.dispatchWindowFocusChanged(hasFocus);
			}
		};
		rootView.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));

		// The preview container goes in first, so the second surface and the control overlay added
		// after it draw above it.
		PreviewContainer prevContainer = new PreviewContainer(getActivity());
		rootView.addView(prevContainer, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		((RelativeLayout.LayoutParams) prevContainer.getLayoutParams()).addRule(
				RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);

		// Blocked devices render into a TextureView. With the base getSurfaceView, surfaceView
		// then stays null, so no render thread starts, autoStart is not applied, and the texture
		// listener alone drives onSurfaceAvailable with a null view.
		if (!DeviceUtils.isBlocked()) {
			surfaceView = prevContainer.surfaceView;
		} else {
			textureView = prevContainer.textureView;
			textureView.setSurfaceTextureListener( new TextureView.SurfaceTextureListener() {
				@Override
				public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int i, int i2) {
					onSurfaceAvailable(null);
				}

				@Override
				public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int i, int i2) {

				}

				@Override
				public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
					return false;
				}

				@Override
				public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {

				}
			});
		}

		// Created only for dual-surface screens and stacked over the preview container.
		if (usesSecondSurface()) {
			surfaceView2 = new SurfaceView(getActivity());
			rootView.addView(surfaceView2, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			((RelativeLayout.LayoutParams) surfaceView2.getLayoutParams()).addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
		}

		View bottomView = LayoutInflater.from(getActivity()).inflate(R.layout.btn_capturebar, null);
		View topView = LayoutInflater.from(getActivity()).inflate(R.layout.capture_ocr_top, null);

		ViewGroup composite = createLayout(
				inflater,
				topView,
				createPreviewPlaceholder(),
				bottomView);

		// Added last, above every surface, before bindViews looks up the buttons inside it.
		rootView.addView(composite, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

		bindViews(rootView);

		if (getSurfaceView() != null) {
			SurfaceCallback callback = new SurfaceCallback() {

				@Override
				public boolean onSurfaceCreated(SurfaceView sv) {
					return onSurfaceAvailable(sv);
				}

			};

			this.rootView = rootView;
			if (getSurfaceView() != null) {
				// Both threads share one callback, so creation of either surface goes through
				// onSurfaceAvailable.
				firstThread = new PreviewRenderThread(getSurfaceView(), true);
				firstThread.setCallback(callback);
				firstThread.start();
			}

			if (getSecondSurfaceView() != null) {
				secondThread = new PreviewRenderThread(getSecondSurfaceView(), false);
				secondThread.setCallback(callback);
				secondThread.start();
			}

			if (autoStart) {
				sendFocusMessage();
			}
		} else {
			Logger.e("WARNING","SurfaceView isn't assigned.If you want to camera,Do override getSurfaceView()!");
		}

		// Assigned again here so getView's fallback also works when no surface view exists.
		this.rootView = rootView;
		return rootView;
	}

	@Override
	public void onDestroy() {
		cameraDevice.close();

		if (firstThread != null) {
			firstThread.stopRender();
		}

		if (secondThread != null) {
			secondThread.stopRender();
		}

		super.onDestroy();
	}

	public void onPreviewSize(int previewWidth, int previewHeight){

	}

	@Override
	public void onPause() {
		// Set first so that surface callbacks arriving after this are rejected by
		// onSurfaceAvailable.
		paused = true;
        if(!DeviceUtils.isBlocked())
		    pauseCamera();
		super.onPause();
		com.nhn.android.apptoolkit.AppCoreService.getInstance().gc();
	}

	protected void onCameraPrepareStarting() { }

	@Override
	public void onResume() {
		super.onResume();

		paused = false;

		com.nhn.android.apptoolkit.AppCoreService.getInstance().gc();

		// When the camera cannot rotate (getCameraRotation returns 0), only landscape continues.
		// In portrait, mode is 1, which differs from 0, so the method returns before requesting
		// the camera permission.
		int config = getResources().getConfiguration().orientation;
		// 0: landscape, 1: portrait
		int mode = config == Configuration.ORIENTATION_LANDSCAPE ? 0 : 1;
		int rotation = getCameraRotation();
		if (rotation != -1 && mode != rotation) {
			return;
		}

        if (RuntimePermissions.isCameraRequestPending(getActivity())) {
            return;
        }

		if (permissionPending)
			return;

        // Sends message 1 for either result, so preparation runs after the permission prompt in
        // both cases.
        RuntimePermissions.requestCamera(getActivity(), new PermissionResultListener() {
            @Override
            public void onResult(int i, boolean granted) {

                if (granted) {
					sendFocusMessage();
                } else {
                    sendFocusMessage();
                }

            }
        });
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Ignored while paused. A restart is scheduled one second later only when the new
		// orientation suits the camera: always for a rotating camera (-1), and only in landscape
		// for a fixed one.
		if (!paused) {
			int config = getResources().getConfiguration().orientation;
			// 0: landscape, 1: portrait
			int screenOrientation = config == Configuration.ORIENTATION_LANDSCAPE ? 0 : 1;
			int rotation = getCameraRotation();
			if (rotation == -1 || screenOrientation == rotation) {
				scheduleRestart(true);
			}
		}
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The handler must exist before super.onCreate and before onCreateView sends its first
		// message.
		createHandler();
		int rotation = getCameraRotation();
		AlertDialogFactory.getInstance().applyOrientation(getActivity(), rotation);
		super.onCreate(savedInstanceState);
		// getIntentOrNew never returns null, so this check always passes, and a missing extra
		// reads as false.
		if (getIntentOrNew() != null)
			inWidget = getIntentOrNew().getBooleanExtra("InWidget", false);
		frontCamera = true;
	}

	protected void showPopupDefault() {
		showPopup(frontCamera);
	}

	/**
	 * Does nothing while a popup is already open. Hides the surfaces first; dismissListener shows
	 * them again on close. An exception from open is printed and dropped.
	 */
	protected void showPopup(boolean front) {
		if (focusPopup != null && focusPopup.isOpen()) return;
		setSurfaceVisible(false);
		final FragmentActivity activity = getActivity();

		View anchor = createPopupAnchor();
		frontCamera = front;
		focusPopup = new FocusPopup(activity, anchor, frontCamera);

		focusPopup.setDismissListener(dismissListener);

		View view = getActivity().getWindow().getDecorView();
		try{
			focusPopup.open(view);
		} catch(Exception e) {
			e.printStackTrace();
		}
	}

	protected void dismissPopup() {
		if (focusPopup != null && focusPopup.isOpen()) {
			focusPopup.close();
		}
	}

	/**
	 * Touches only the surface chosen by surfaceMode. The root turns black while that surface is
	 * hidden and transparent when it is shown. Showing the second surface also calls onFrameDone
	 * on the second thread.
	 */
	protected void setSurfaceVisible(boolean b) {
		SurfaceView sv1 = getSurfaceView();
		SurfaceView sv2 = getSecondSurfaceView();
		if (b) {
			if (surfaceMode == 1 && sv1 != null) {
				sv1.setVisibility(View.VISIBLE);
				rootView.setBackgroundColor(Color.TRANSPARENT);
			}

			if (surfaceMode == 2 && sv2 != null) {
				sv2.setVisibility(View.VISIBLE);
				rootView.setBackgroundColor(Color.TRANSPARENT);

				if (secondThread != null) {
					secondThread.onFrameDone();
				}
			}
		} else {
			if (surfaceMode == 1 && sv1 != null) {
				rootView.setBackgroundColor(Color.BLACK);
				sv1.setVisibility(View.GONE);
			}
			if (surfaceMode == 2 && sv2 != null) {
				rootView.setBackgroundColor(Color.BLACK);
				sv2.setVisibility(View.GONE);
			}
		}
	}

	public static enum FailDialogType {
		FAIL_DIALOG_DEFAULT,
		FAIL_DIALOG_RETRY_HOME_TYPE,
		FAIL_DIALOG_RETRY_CAMERASCHENE_HOME_TYPE;
	}

    FocusPopup focusPopup;

	protected void requestStoragePermission() {
        RuntimePermissions.requestStorage(getActivity(), new PermissionResultListener() {
            @Override
            public void onResult(int i, boolean granted) {

				if (granted) {
					pickFromGallery();
				}

            }
        });
    }

	/**
	 * Updates the capture controls: 0 initial, 1 and 2 preview, 3 loading, 4 hint hidden.
	 */
	protected void updateUiState(int uiState) {

		// Values outside 0 to 4 change nothing. In state 0, retry stays hidden only for state 1,
		// and flash is enabled here but disabled in the preview states.
		switch (uiState) {
            case 0:
				retryButton.setVisibility(state == 1 ? View.GONE : View.VISIBLE);
                loadingIcon.setVisibility(View.GONE);
				loadingIcon.clearAnimation();
				if (focusButton != null)
					focusButton.setVisibility(View.GONE);
				captureButton.setVisibility(View.GONE);

				backButton.setVisibility(View.VISIBLE);
				flashButton.setVisibility(View.VISIBLE);

				flashButton.setEnabled(true);
				setOverlayBackground(false);
				if (hintText != null)
					hintText.setVisibility(View.VISIBLE);
                break;

            case 1:
            case 2:
				retryButton.setVisibility(View.GONE);
                loadingIcon.setVisibility(View.GONE);
				loadingIcon.clearAnimation();
                focusButton.setVisibility(View.VISIBLE);
                // For state 3, uiState 1 keeps capture invisible and uiState 2 shows it. Every
                // other state hides focus and shows capture.
                if (state == 3) {
                    focusButton.setVisibility(View.VISIBLE);
					if (uiState == 1) {
						captureButton.setVisibility(View.INVISIBLE);
					} else {
						captureButton.setVisibility(View.VISIBLE);
					}
				} else {
                	focusButton.setVisibility(View.INVISIBLE);
                    captureButton.setVisibility(View.VISIBLE);
                }
				backButton.setVisibility(View.VISIBLE);
				backButton.setEnabled(true);

				flashButton.setVisibility(View.VISIBLE);
				flashButton.setEnabled(false);

				setOverlayBackground(true);
				if (hintText != null) {
					// The hint text shows only for states 2 and 3.
					if (state == 2 || state == 3)
						hintText.setVisibility(View.VISIBLE);
					else
						hintText.setVisibility(View.INVISIBLE);
				}
				break;

            case 3:
				retryButton.setVisibility(View.GONE);
                captureButton.setVisibility(View.GONE);
                loadingIcon.setVisibility(View.VISIBLE);
                // Spins the loading icon a full turn every 700 ms around its centre, linearly and
                // without end. hideLoading or states 0 to 2 clear it.
                RotateAnimation rotate = new RotateAnimation(0, 360,
                        Animation.RELATIVE_TO_SELF, 0.5f,
                        Animation.RELATIVE_TO_SELF, 0.5f);
                rotate.setInterpolator(new LinearInterpolator());
                rotate.setRepeatCount(Animation.INFINITE);
                rotate.setDuration(700);
                loadingIcon.startAnimation(rotate);

                loadingAnimation = rotate;

				backButton.setVisibility(View.INVISIBLE);
				flashButton.setVisibility(View.INVISIBLE);

				focusButton.setVisibility(View.INVISIBLE);

				setOverlayBackground(true);

				if (hintText != null)
					hintText.setVisibility(View.INVISIBLE);

				break;
			case 4: {

				if (hintText != null)
					hintText.setVisibility(View.INVISIBLE);

				setOverlayBackground(true);
				break;
			}
        }

	}

}
