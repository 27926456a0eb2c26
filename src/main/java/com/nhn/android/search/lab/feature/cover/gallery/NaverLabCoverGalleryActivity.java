/*
 * Hosts the cover gallery screen: a title bar with back, done and count views above one container
 * into which gallery fragments are stacked on the back stack. The fragments drive the activity
 * through GalleryListener callbacks to push folders, the weather cover, the package list and
 * package details, to set the title bar, and to hand back chosen items. saveItems turns those
 * items into a JSON array result and finishes. A back-stack listener tells the top-most gallery
 * fragment it is visible again and resets the title when the stack empties. Camera capture writes
 * to a file path kept across recreation and returns the scanned photo as the result.
 */
package com.nhn.android.search.lab.feature.cover.gallery;

import android.annotation.TargetApi;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.nhn.android.search.R;
import com.nhn.android.search.DeviceUtils;
import com.nhn.android.search.stats.NClickTracker;
import com.nhn.android.search.ui.common.EffectActivity;
import com.nhn.android.search.ui.common.PermissionDeniedHandler;
import com.nhn.android.system.RuntimePermissions;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class NaverLabCoverGalleryActivity extends EffectActivity implements GalleryListener {

    private FragmentManager fragmentManager;
    private TextView titleView;
    private TextView countView;
    private View nextButton;

    /**
     * Target file of the pending camera capture. It is saved in onSaveInstanceState and restored
     * in onCreate so the result can still be matched if the activity is recreated while the camera
     * runs, and it is cleared once request 1 returns.
     */
    private String photoPath;
    /**
     * Package keys passed in by the caller and forwarded to PackageSelectFragment, which marks
     * them selected and compares the current selection against them.
     */
    private String[] packageNames;
    private boolean hasWeatherCover;

    /**
     * Click-tracking codes for the back header and the done button, replaced by each
     * setTitleBarWithBack call; an empty or null code means no click is sent.
     */
    private String headerStatsCode;
    private String nextStatsCode;

    /**
     * Runs after every push or pop. It walks getFragments from the end toward index 0 and calls
     * onLeave on the first BaseGalleryFragment it meets, so the fragment uncovered by a pop can
     * restore its title bar and refresh its views, as PackageSelectFragment does after a detail
     * page closes.
     */
    private FragmentManager.OnBackStackChangedListener backStackListener = new FragmentManager.OnBackStackChangedListener() {
        @Override
        public void onBackStackChanged() {
            final int stackCount = fragmentManager.getBackStackEntryCount();
            List<Fragment> fragments = fragmentManager.getFragments();

            if (fragments != null && !fragments.isEmpty()) {
                int i = 1;
                Fragment target = null;
                // search from the top-most fragment down to the first gallery fragment
                while (fragments.size() - i >= 0) {
                    target = fragments.get(fragments.size() - i);
                    i++;

                    if (target != null && target instanceof BaseGalleryFragment) {
                        break;
                    }
                }

                if (target != null) {
                    ((BaseGalleryFragment) target).onLeave();
                }
            }

            // An empty stack leaves only the root fragment added in onCreate, which was never put
            // on the back stack, so its title and count state are restored here.
            if (stackCount == 0) {
                setTitleBarWithBack("네이버홈 커버 선택", false, "hcv.albback", null);
                setEditMode(false);
            }
        }
    };

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void applyTranslucentStatusBar() {
        if (DeviceUtils.isLollipopOrLater()) {
            final Window window = getWindow();
            // The status bar color only takes effect when the window draws system bar backgrounds
            // and the translucent status flag is off, hence this add and clear before setting it.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(0xff4b505b);
        }
    }

    private Fragment currentFragment() {
        return fragmentManager.findFragmentById(R.id.activity_cv_gallery_fragment);
    }

    @Override
    public void openWeatherCover() {
        // Fragments are added on top rather than replaced, so the one below keeps its views and
        // state and gets them back when this entry is popped.
        final FragmentTransaction ft = fragmentManager.beginTransaction();
        ft.add(R.id.activity_cv_gallery_fragment,
                WeatherCoverFragment.newInstance(hasWeatherCover)
        ).addToBackStack("weather");
        ft.commit();
    }

    @Override
    public void setIndex(int index) {
        // Zero or a negative index hides the count; for example, 3 shows the text "3".
        if (index <= 0) {
            countView.setVisibility(View.GONE);
        } else {
            countView.setVisibility(View.VISIBLE);
            countView.setText(index + "");
        }
    }

    @Override
    public void onPackageCoverSelected(PackageCover item) {
        final FragmentTransaction ft = fragmentManager.beginTransaction();
        ft.add(R.id.activity_cv_gallery_fragment,
                PackageDetailFragment.newInstance(item)
        ).addToBackStack("package_detail");
        ft.commit();
    }

    /**
     * Pushes a GalleryListFragment built from the four arguments onto the back stack.
     */
    @Override
    public void openFolder(String folderPath, String folderName, String backNclickCode, String editNclickCode) {
        final FragmentTransaction ft = fragmentManager.beginTransaction();
        ft.add(R.id.activity_cv_gallery_fragment,
                GalleryListFragment.newInstance(folderPath, folderName, backNclickCode, editNclickCode)
        ).addToBackStack("folder");
        ft.commit();
    }

    @Override
    public void saveItems(String type, List<GalleryItem> items) {
        final Intent intent = new Intent();

        final JSONArray array = new JSONArray();

        // A switch on a null String throws NullPointerException, so a null type, as the camera
        // path sends, becomes the empty type and takes the default branch.
        if (type == null) {
            type = "";
        }

        switch (type) {
            case "add_weather":
            case "remove_weather":
                break; // weather results carry no items
            default:
                if (items != null) {
                    for(int i = 0; i < items.size(); i++) {
                        // Each item is serialized with its list position, so the array keeps the
                        // order the caller chose.
                        array.put(items.get(i).toJson(this, i));
                    }
                }
        }

        // The result always carries both extras; for the weather types the array is just empty.
        intent.putExtra("extra_result", array.toString());
        intent.putExtra("extra_result_type", type);

        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void setTitleBarWithBack(String text, boolean showDone, String backKey, String nextKey) {
        titleView.setText(text);
        // showDone only controls whether the done button is shown; whether it responds is set
        // separately by setSaveEnabled.
        nextButton.setVisibility(showDone ? View.VISIBLE : View.GONE);
        headerStatsCode = backKey;
        nextStatsCode = nextKey;
    }

    @Override
    public void setEditMode(boolean enabled) {
        countView.setVisibility(enabled ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setSaveEnabled(boolean isEnabled) {
        nextButton.setEnabled(isEnabled);
    }

    @Override
    public void openPackageSelect() {
        final FragmentTransaction ft = fragmentManager.beginTransaction();
        ft.add(R.id.activity_cv_gallery_fragment, PackageSelectFragment.newInstance(packageNames))
                .addToBackStack("package");
        ft.commit();
    }

    @Override
    public void openCamera() {
        launchCamera();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent resultIntent) {
        super.onActivityResult(requestCode, resultCode, resultIntent);

        // 1 is the request code launchCamera passes to startActivityForResult.
        if (requestCode == 1) {
            // The photo is reported only after the media scanner has indexed the file. The scanner
            // callback's path builds the LocalCover, and saveItems then returns it and finishes.
            if (resultCode == RESULT_OK && !TextUtils.isEmpty(photoPath) && RuntimePermissions.isGrantedStorage(this)) {
                MediaScannerConnection.scanFile(this, new String[] { photoPath }, null, new MediaScannerConnection.OnScanCompletedListener() {
                    @Override
                    public void onScanCompleted(final String path, Uri uri) {
                        List<GalleryItem> photos = new ArrayList<GalleryItem>();
                        photos.add(new LocalCover(path, "ca"));
                        saveItems(null, photos);
                    }
                });
            }

            // Cleared on every result for this request, a cancel included, so the next
            // launchCamera makes a new file name.
            photoPath = null;
        }
    }

    @Override
    public void onBackPressed() {
        // The top gallery fragment may consume back, for example to confirm discarding changes.
        // Otherwise the default handling pops the back stack or, when it is empty, finishes.
        Fragment fragment = currentFragment();
        if (fragment == null || !(fragment instanceof BaseGalleryFragment)
                || !((BaseGalleryFragment) fragment).handleBackPress()) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("photo_path", photoPath);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cover_gallery);

        // Restores the pending capture path so a camera result that arrives after recreation still
        // finds its file.
        if (savedInstanceState != null) {
            photoPath = savedInstanceState.getString("photo_path");
        }

        final Intent intent = getIntent();
        if (intent != null && intent.hasExtra("extra_weathercover_exist")) {
            hasWeatherCover = intent.getBooleanExtra("extra_weathercover_exist", false);
        }

        if (intent != null && intent.hasExtra("extra_package_exists")) {
            packageNames = intent.getStringArrayExtra("extra_package_exists");
        }

        // The header acts like the back key after recording its current click code.
        findViewById(R.id.activity_cv_gallery_header)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!TextUtils.isEmpty(headerStatsCode)) {
                            NClickTracker.getInstance().sendClick(headerStatsCode);
                        }
                        NaverLabCoverGalleryActivity.this.onBackPressed();
                    }
                });

        titleView = (TextView) findViewById(R.id.title);
        nextButton = findViewById(R.id.activity_cv_gallery_next);
        countView = (TextView) findViewById(R.id.activity_cv_gallery_count);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Done asks the visible fragment to commit; the fragment decides whether and what
                // to pass to saveItems.
                final Fragment currentFragment =
                        fragmentManager.findFragmentById(R.id.activity_cv_gallery_fragment);

                if (currentFragment instanceof BaseGalleryFragment) {
                    ((BaseGalleryFragment) currentFragment).commit();
                }

                if (!TextUtils.isEmpty(nextStatsCode)) {
                    NClickTracker.getInstance().sendClick(nextStatsCode);
                }
            }
        });

        fragmentManager = getSupportFragmentManager();
        fragmentManager.addOnBackStackChangedListener(backStackListener);

        // On recreation the fragment manager restores the existing fragments itself, so adding the
        // root again would stack a duplicate.
        if (savedInstanceState == null) {
            final FragmentTransaction ft = fragmentManager.beginTransaction();
            ft.replace(R.id.activity_cv_gallery_fragment, CoverSelectFragment.newInstance());
            ft.commit();
        }

        if (DeviceUtils.isLollipopOrLater()) {
            applyTranslucentStatusBar();
        }
    }

    public void launchCamera() {
        RuntimePermissions.requestCamera(this, new RuntimePermissions.OnPermissionResult() {
            @Override
            public void onResult(int requestCode, boolean isAllGranted, String[] denyPermission) {

                if (isAllGranted) {
                    try {
                        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        // An existing photoPath, for example one restored after recreation, is
                        // reused so the camera writes to the same file the result handler expects.
                        if (null == photoPath) {
                            File mediaStorageDir = Environment
                                    .getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
                            if (!mediaStorageDir.exists()) {
                                mediaStorageDir.mkdir();
                            }

                            File subDirectory = new File(mediaStorageDir, "cover_photo");
                            if (!subDirectory.exists()) {
                                subDirectory.mkdir();
                            }

                            // The current time in milliseconds keeps each capture's file name
                            // distinct.
                            File file = new File(subDirectory,
                                    "COVER_CAMERA_" + System.currentTimeMillis() + ".jpg");
                            photoPath = file.getAbsolutePath();
                        }

                        final Uri uri = Uri.fromFile(new File(photoPath));

                        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);

                        startActivityForResult(intent, 1);
                    } catch (Throwable e) {
                        e.printStackTrace();
                        Toast.makeText(NaverLabCoverGalleryActivity.this, "실패", Toast.LENGTH_SHORT)
                                .show();
                    }

                } else {
                    PermissionDeniedHandler.onDenied(NaverLabCoverGalleryActivity.this, requestCode);
                }
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Checked on every start: the screen closes without storage permission, which
        // onActivityResult also requires before reporting a camera photo.
        if (!RuntimePermissions.isGrantedStorage(this)) {
            finish();
        }
    }

}
