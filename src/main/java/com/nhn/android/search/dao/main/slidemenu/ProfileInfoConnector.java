/*
 * Keeps the signed-in member's profile and picture available to the UI. The profile is cached as
 * JSON in AppPreferences and the picture as one file in the app cache directory. load picks a path
 * by RETRIVE_TYPE: reuse the saved profile, show the cached picture and fetch once, or wipe and
 * refetch. A fetched profile is compared with the saved one to choose between downloading the
 * picture and reusing the cached file. Download results arrive on handler, and pictures reach
 * listeners through applyImage, which decodes the file and passes the bitmap and nickname to each
 * ImageListener.
 */
package com.nhn.android.search.dao.main.slidemenu;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.nhn.android.apptoolkit.databinder.DataDoc;
import com.nhn.android.apptoolkit.databinder.DefaultDataBinder;
import com.nhn.android.login.LoginManager;
import com.nhn.android.network.HttpFileDownload;
import com.nhn.android.search.dao.DefaultRequestHandler;
import com.nhn.android.search.dao.main.slidemenu.member.MemberProfileDoc;
import com.nhn.android.search.preference.AppPreferences;

import java.io.File;
import java.util.ArrayList;

public class ProfileInfoConnector {

	private DefaultDataBinder binder = null;
	private HttpFileDownload downloader = null;
	private Context context = null;
	private MemberProfileDoc profile = null;
	private ArrayList<ImageListener> imageListeners = new ArrayList<ProfileInfoConnector.ImageListener>();
	private boolean retrieved = false;
	private ProfileInfoConnector.ProfileListener profileListener = null;
	private Bitmap mainBitmap;
	private Bitmap subBitmap;
	/**
	 * Receives HttpFileDownload results: 200 shows the downloaded file, while 400 first deletes
	 * the cached file and bitmaps, so listeners get a null bitmap. Other codes are ignored. The
	 * handler is bound to the looper of the thread that builds the instance.
	 */
	final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 200:
				applyImage();
				break;
			case 400:
				clearImageCache();
				applyImage();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Message 1 passes subBitmap to profileListener when both are set; message 2 reports that the
	 * profile was cleared.
	 */
	private Handler uiHandler = new Handler(Looper.myLooper()) {
		public void handleMessage(Message msg) {
			if (msg.what == 1) {

				if (profileListener != null && subBitmap != null) {
					profileListener.onImageLoaded(subBitmap);
				}
			} else if (msg.what == 2) {

				if (profileListener != null) {
					profileListener.onProfileCleared();
				}
			}
			super.handleMessage(msg);
		}
	};

	private static ProfileInfoConnector instance = null;

	/**
	 * The context from the first call is kept for the life of the instance; contexts passed on
	 * later calls are ignored.
	 */
	public static ProfileInfoConnector getInstance(Context context) {
		synchronized (ProfileInfoConnector.class) {
			if (instance == null) {
				instance = new ProfileInfoConnector(context);
			}
			return instance;
		}
	}

	/**
	 * Only drops the static reference; the next getInstance builds a fresh instance with empty
	 * listeners and state.
	 */
	public static void release() {
		if (instance != null) {
			instance = null;
		}
	}

	public ProfileInfoConnector(Context ctx) {
		context = ctx;
	}

	/**
	 * An empty imageUrl also deletes the cached picture so an old one is not shown; a null profile
	 * clears everything.
	 */
	private void saveProfile(MemberProfileDoc profile) {
		this.profile = profile;
		if (profile != null) {
			Gson gson = new Gson();
			String json = gson.toJson(profile);
			AppPreferences.getInstance().putString("KeyProfileInfo", json);
			if(TextUtils.isEmpty(profile.imageUrl))
			clearImageCache();
		} else {
			clearProfile();
		}
	}

	private void downloadImage(String imageUrl) {
		if (!TextUtils.isEmpty(imageUrl)) {
			downloader = new HttpFileDownload(imageUrl, getImageCachePath(), handler, false, null);
			String cookies = LoginManager.getInstance().getCookie();
			// The login cookie is attached only to https addresses, matched case-insensitively on
			// the first eight characters.
			if(!TextUtils.isEmpty(cookies) && imageUrl.regionMatches(true, 0, "https://", 0, 8))
			downloader.setCookie(cookies);
			downloader.start();
		} else {
			applyImage();
		}
	}

	/**
	 * True when nothing is saved, when the URL differs, or when the cached file is gone; e.g. an
	 * equal URL with the file present gives false. Must run before saveProfile, since it reads the
	 * previously saved profile.
	 */
	private boolean isProfileChanged(String imageUrl) {

		String savedImageUrl = getImageUrl();
		boolean isChanged = true;

		if (savedImageUrl != null) {
			isChanged = !savedImageUrl.equals(imageUrl);
			isChanged = isChanged ? true : !isImageCached();
		}

		return isChanged;
	}

	private void requestProfile() {

		binder = new DefaultDataBinder(DataDoc.JSON);
		binder.getDataProfile().setRequestHandler(new DefaultRequestHandler(false, true));
		binder.open("https://profile.portal.example/api/common/getMyProfile.json", new MemberProfileDoc(), new DefaultDataBinder.DataBinderListener() {

			@Override
			public void onResult(int errCode, DefaultDataBinder binder) {
				// On any non-200 result the saved profile is kept, and its picture is shown or
				// downloaded.
				if (errCode == 200) {
					MemberProfileDoc profileDoc = (MemberProfileDoc) binder.getResultDoc();

					if (profileDoc == null) {
						clearProfile();
						applyImage();
					} else {
						boolean changed = isProfileChanged(profileDoc.imageUrl);
						saveProfile(profileDoc);
						if (changed) {
							clearImageCache();
							downloadImage(profileDoc.imageUrl);
						} else {
							loadImage();
						}

					}
				} else {
					loadImage();
				}
			}
		});
	}

	private String getImageCachePath() {
		String cachePath = null;

		if (context != null && context.getCacheDir() != null) {
			// A single fixed file name, so only one picture is cached at a time.
			cachePath = context.getCacheDir().getPath() + "/" + "cache_profileImg";
		}

		return cachePath;
	}

	private void loadImage() {
		String imageUrl = getImageUrl();
		// With no URL, or with the file already cached, whatever is on disk is shown; otherwise
		// the saved URL is downloaded.
		if (TextUtils.isEmpty(imageUrl) || isImageCached()) {
			applyImage();
		} else {
			downloadImage(imageUrl);
		}
	}

	private void applyImage() {
		Bitmap bitmap = null;
			String imagePath = getImageCachePath();

			if (imagePath != null) {
				try {
					// decodeFile yields null for a missing file, and listeners receive that as the
					// no-picture case.
					bitmap = BitmapFactory.decodeFile(imagePath);
					mainBitmap = bitmap;
				} catch (Exception e) {
					bitmap = null;
				}
			}
			if (imageListeners != null) {
				for (ImageListener listener : imageListeners) {
					listener.onImageReady(bitmap, getProfileName());
				}
			}

	}

	/**
	 * Overwrites profile; with nothing saved the JSON is null and profile becomes null.
	 */
	private MemberProfileDoc loadSavedProfile() {
		Gson gson = new Gson();
		String json = AppPreferences.getInstance().getString("KeyProfileInfo", (String) null);
		profile = gson.fromJson(json, MemberProfileDoc.class);
		return profile;
	}

	private void clearImageCache() {
		String imagePath = getImageCachePath();

		if (imagePath != null) {
			File f = new File(imagePath);
			if (f.exists()) {
				f.delete();
			}
		}

        // A recycled bitmap can no longer be drawn, so a listener still holding one from
        // onImageReady must drop it.
        if(mainBitmap != null){
            mainBitmap.recycle();
            mainBitmap = null;
        }

		if(subBitmap !=null){
			subBitmap.recycle();
			subBitmap = null;
		}
	}

	/**
	 * Falls back to the saved JSON when profile is not in memory, so this works right after
	 * construction.
	 */
	private String getImageUrl() {

		if (profile == null) {
			loadSavedProfile();
		}
		String imageUrl = null;

		if (profile != null) {
			imageUrl = profile.imageUrl;
		}
		return imageUrl;
	}

	private String getProfileName() {
		if (profile == null) {
			loadSavedProfile();
		}

		String profileName = null;

		if (profile != null) {
			profileName = profile.nickName;
		}

		return profileName;
	}

	private boolean isImageCached() {
		boolean isCached = false;
		String path = getImageCachePath();

		if (path != null) {
			File image = new File(path);
			isCached = image.exists();
		}
		return isCached;
	}

	/**
	 * RETRIVE_MAIN uses a saved profile without a network call. RETRIVE_ELSE shows the cached
	 * picture at once and requests only until retrieved is set. Any other type, including
	 * RETRIVE_LOGIN, wipes the saved profile and picture before requesting.
	 */
	public void load(RETRIVE_TYPE requestType) {
		loadSavedProfile();
		if (requestType == RETRIVE_TYPE.RETRIVE_MAIN) {
			if (profile != null) {
				loadImage();
				return;
			}
		} else if (requestType == RETRIVE_TYPE.RETRIVE_ELSE) {
			applyImage();

			if (retrieved) {
				return;
			} else {
				retrieved = true;
			}
		} else {
			clearProfile();
		}
		// Reached for RETRIVE_MAIN with no saved profile, for the first RETRIVE_ELSE, and for
		// every other type.
		requestProfile();
	}

	public void addImageListener(ImageListener listener) {

		if (imageListeners != null) {

			int index = imageListeners.indexOf(listener);

			if (index == -1) {
				imageListeners.add(listener);
			}
		}
	}

	public enum RETRIVE_TYPE {
		RETRIVE_MAIN,
		RETRIVE_ELSE,
		RETRIVE_LOGIN
	}

	public void setRetrieved(boolean data) {
		retrieved = data;
	}

	public void removeImageListener(ImageListener listener) {
		if (imageListeners != null) {
			imageListeners.remove(listener);
		}
	}

	public void clearImageListeners() {
		if (imageListeners != null) {
			imageListeners.clear();
		}
	}

	/**
	 * Also resets retrieved, so the next RETRIVE_ELSE fetches again.
	 */
	public void clearProfile() {
		AppPreferences.getInstance().remove("KeyProfileInfo");
		clearImageCache();
		profile = null;
		retrieved = false;
	}

	public static interface ImageListener {

		public void onImageReady(Bitmap bitmap, String name);

	}

	public interface ProfileListener {

		public void onProfileCleared();

		public void onImageLoaded(Bitmap bitmap);
	}
}
