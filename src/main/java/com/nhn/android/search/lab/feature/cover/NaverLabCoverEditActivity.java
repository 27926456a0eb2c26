/*
 * Runs the screen where the user edits the list of home covers: it loads the saved covers (or
 * rebuilds them from the saved instance state), previews the selected one, and lets the user
 * delete covers, add covers through the gallery screen, and pan or zoom local photos into a crop
 * frame. Previews go two ways: local photos are decoded into currentBitmap and shown in photoView
 * under the ZoomAttacher, and every other kind is drawn into coverImageView. Each pan or zoom is
 * written back into the LocalCover as a matrix, and saving later turns that matrix into a crop.
 * Confirming runs saveTask off the main thread, which renders each item to PNG files in the
 * private "cover_image" directory, then stores the list, deletes the files of removed covers and
 * finishes with a result. onCreate must set targetHeight and screenWidth before initViews builds
 * the adapter and restoreState fills it.
 */
package com.nhn.android.search.lab.feature.cover;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.media.ExifInterface;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.nhn.android.baseapi.CommonBaseFragmentActivity;
import com.nhn.android.baseui.ScreenInfo;
import com.nhn.android.search.R;
import com.nhn.android.search.DeviceUtils;
import com.nhn.android.search.SearchApplication;
import com.nhn.android.search.browser.download.DownloadWebListener;
import com.nhn.android.search.crashreport.CrashReporter;
import com.nhn.android.search.lab.feature.cover.gallery.CoverPhoto;
import com.nhn.android.search.lab.feature.cover.gallery.DefaultCover;
import com.nhn.android.search.lab.feature.cover.gallery.GalleryItem;
import com.nhn.android.search.lab.feature.cover.gallery.LocalCover;
import com.nhn.android.search.lab.feature.cover.gallery.NaverLabCoverGalleryActivity;
import com.nhn.android.search.lab.feature.cover.gallery.PackageCover;
import com.nhn.android.search.lab.feature.cover.gallery.PackageCoverGroup;
import com.nhn.android.search.lab.feature.cover.gallery.WeatherCover;
import com.nhn.android.search.preference.AppPreferences;
import com.nhn.android.search.proto.recog.SearchRecogPanelView;
import com.nhn.android.search.stats.NClickTracker;
import com.nhn.android.search.ui.edit.manage.SectionManageActivity;
import com.nhn.android.system.RuntimePermissions;
import com.nhn.android.widget.NaverSquareProgressBar;
import com.nhn.webkit.CookieManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import zoom.photo.view.attacher.ZoomAttacher;

/**
 * The activity state is split between the adapter (items, removed items, selected key) and the
 * fields here; isWeatherChanged and isLogoChanged only ever turn true, and together with the
 * adapter they decide in hasChanges whether leaving needs a confirmation.
 */
@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)
public class NaverLabCoverEditActivity extends CommonBaseFragmentActivity {

    /**
     * Horizontal layout manager of the cover strip; both item decorations ask it for positions.
     */
    private LinearLayoutManager layoutManager;
    /**
     * Holds the cover list, the selected key and the removed items; adapter position 0 is not a
     * cover, so cover index n sits at adapter position n + 1, as the get(adjacent - 1) lookup and
     * the click on position 1 rely on.
     */
    private CoverGalleryAdapter coverAdapter;

    /**
     * Shows coverAdapter.getSize() as text and is rewritten after every add, remove or filter.
     */
    private TextView countView;
    private RecyclerView coverList;
    /**
     * Its selected state is the pending value of the "keyLabCoverShowSpecialLogo" preference; it
     * is written to preferences only in saveCovers.
     */
    private View specialLogoToggle;

    /**
     * photoView previews only local photos through the zoom attacher; coverImageView previews
     * every other cover kind, and each show method clears the view it does not use.
     */
    private PhotoImageView photoView;
    private ImageView coverImageView;
    /**
     * Created in initViews on photoView; its display matrix is what gets stored in a LocalCover
     * and later converted to a crop rectangle in createCoverItems.
     */
    private ZoomAttacher attacher;

    private RequestQueue requestQueue;
    /**
     * The decoded local photo now on screen; every non-local show method sets it to null, which
     * makes setupZoom return early.
     */
    private Bitmap currentBitmap;

    /**
     * Both in pixels and set in onCreate: the crop frame is screenWidth wide and targetHeight
     * tall, and setupZoom and the crop math in createCoverItems both measure against it.
     */
    private float targetHeight;
    private float screenWidth;
    private boolean isWeatherChanged = false;
    private boolean isLogoChanged = false;
    private boolean isSectionManageShown = false;
    /**
     * Upper bound in pixels for either side of a decoded local photo, used both for the sample
     * size and for the extra down-scale in decodeLocalPhoto.
     */
    private final int maxImageSize = 2048;

    /**
     * A single AsyncTask instance; an AsyncTask can be executed only once, so saving can start at
     * most once per activity, and onBackPressed ignores back while its status is RUNNING.
     */
    private AsyncTask<GalleryItem, Void, List<GalleryItem>> saveTask = new AsyncTask<GalleryItem, Void, List<GalleryItem>>() {

        // Runs on the worker thread, which matters because createCoverItems blocks on Glide loads
        // and decodes whole photos.
        @Override
        protected List<GalleryItem> doInBackground(GalleryItem... galleryItems) {
            return processItems(galleryItems);
        }

        // Turns the adapter snapshot into the list to store, in the same order. index grows only
        // for items that are rendered, so with [LocalCover, WeatherCover, DefaultCover] the local
        // photo gets "0" and the default cover "1"; the index ends up in the PNG file names.
        protected List<GalleryItem> processItems(GalleryItem... galleryItems) {

            List<GalleryItem> result = new ArrayList<GalleryItem>();

            GalleryItem item;
            int index = 0;

            for (GalleryItem galleryItem : galleryItems) {
                item = galleryItem;
                // These three kinds are rendered into new PNG files; each may expand to zero or
                // more CoverPhoto entries, so an item that fails to load or decode drops out of
                // the stored list.
                if (item instanceof LocalCover || item instanceof DefaultCover || item instanceof PackageCover) {
                    List<CoverPhoto> coverItems = createCoverItems(item, "" + (index++));
                    result.addAll(coverItems);
                } else if (item instanceof PackageCoverGroup){
                    //자식 커버를 저장한다.
                    PackageCoverGroup group = (PackageCoverGroup) item;
                    // A group is kept as it is and followed by its children, so its existing files
                    // are reused instead of being written again.
                    result.add(group);
                    result.addAll(group.children);
                } else {
                    // Weather covers and already saved CoverPhoto items pass through unchanged.
                    result.add(item);
                }
            }

            return result;
        }

        // Runs back on the main thread once every item has been rendered.
        @Override
        protected void onPostExecute(List<GalleryItem> galleryItems) {
            saveAndFinish(galleryItems);
        }

        // Runs on the main thread before the background work: it shows the progress overlay, swaps
        // the cancel icon and disables OK so a second tap cannot reach saveCovers while the task
        // runs.
        @Override
        protected void onPreExecute() {
            NaverSquareProgressBar progressBar = (NaverSquareProgressBar) findViewById(R.id.progress_bar);
            progressBar.setProgressColor(Color.WHITE);

            findViewById(R.id.progress_layer).setVisibility(View.VISIBLE);
            findViewById(R.id.section_manage_progress).setVisibility(View.VISIBLE);
            ImageView ok_btn = ((ImageView) findViewById(R.id.section_manage_cancel));
            ok_btn.setImageResource(R.drawable.bg_banner_finish);
            findViewById(R.id.section_ok).setEnabled(false);
        }

        // The order matters: the new list is stored first, only then are the files of removed
        // covers deleted, and the activity finishes last.
        protected void saveAndFinish(List<GalleryItem> items) {
            CoverManager2.saveCovers(NaverLabCoverEditActivity.this, items);

            // Items recorded by markRemoved while the user deleted covers; their PNG files are no
            // longer part of the stored list.
            List<CoverPhoto> removedItems = coverAdapter.getRemovedItems();
            for (CoverPhoto item : removedItems) {
                try {
                    File file = new File(item.path);
                    if (file != null && file.exists()) {
                        file.delete();
                    }

                    // A group owns one file per child in addition to its own path, so each child
                    // file is deleted as well.
                    if (item instanceof PackageCoverGroup) {
                        //Group 하위 커버도 파일 삭제
                        for (PackageCoverGroup child : ((PackageCoverGroup)item).children) {
                            file = new File(child.path);
                            if (file != null && file.exists()) {
                                file.delete();
                            }
                        }
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                    try {
                        String json = CoverManager2.buildCoverJson(NaverLabCoverEditActivity.this, removedItems.toArray(new CoverPhoto[0]));
                        CrashReporter.getInstance(NaverLabCoverEditActivity.this).sendReport("clear removed", json, e);
                    } catch (Throwable exe) {
                        exe.printStackTrace();
                    }
                }
            }

            // When the activity is already finishing, no result is set and finish is not called
            // again.
            if (!isFinishing()) {
                Intent i = new Intent();
                // Tells the caller through the result intent that the covers were rewritten.
                i.putExtra("extra_out_is_changed", true);
                setResult(Activity.RESULT_OK, i);

                finish();
            }
        }
    };

    /**
     * Decodes in two passes: the first reads only the size, and the second decodes with a
     * power-of-two sample size that brings both sides to maxImageSize or below. A 5000x3000 photo
     * gives scale 1, 2, then 4, because 5000/2 = 2500 is still over 2048, so it decodes at about
     * 1250x750. Then the EXIF rotation is applied, along with a further down-scale if the decoder
     * still returned more than maxImageSize. Returns null only when decoding fails.
     */
    private Bitmap decodeLocalPhoto(LocalCover localPhoto) {
        // Removes the empty-state background that showEmptyState puts on the photo box.
        findViewById(R.id.photo_bg_box).setBackgroundDrawable(null);

        Bitmap bm;
        Bitmap workingBitmap;
        String photoPath = localPhoto.path;
        int orientation;

        BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
        // With inJustDecodeBounds only outWidth and outHeight are filled and no pixels are
        // allocated; the second pass reuses the same options object after turning this off.
        bitmapOptions.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(photoPath, bitmapOptions);

        int scale = 1;
        // Integer division, so a side equal to 2048 after division already stops the loop; a file
        // that cannot be read leaves both sizes at zero or below and the loop never runs.
        while (bitmapOptions.outWidth / scale > maxImageSize || bitmapOptions.outHeight / scale > maxImageSize) {
            scale *= 2;
        }

        bitmapOptions.inJustDecodeBounds = false;
        bitmapOptions.inSampleSize = scale;

        bm = BitmapFactory.decodeFile(photoPath, bitmapOptions);
        // decodeFile returns null for a missing or undecodable file; the callers treat null as "no
        // photo".
        if (bm == null) {
            // Saving decodes on the save task's worker thread, where no toast can be made.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(NaverLabCoverEditActivity.this, "이미지 로딩에 실패했습니다.", Toast.LENGTH_SHORT).show();
                }
            });
            return null;
        }

        double width = bm.getWidth();
        double height = bm.getHeight();

        Matrix mat = new Matrix();
        mat.reset();

        try {
            ExifInterface exif = new ExifInterface(photoPath);
            // A file without an orientation tag reads as ORIENTATION_NORMAL, which getExifRotation
            // maps to 0 degrees.
            orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            int rotation = getExifRotation(orientation);
            mat.setRotate(rotation);

            // The sample size is only a hint to the decoder, so the result can still be too big; a
            // 3000-pixel-wide result gets resizeScale = 2048 / 3000 ≈ 0.683, applied after the
            // rotation.
            if (width > maxImageSize || height > maxImageSize) {
                double maxSize = Math.max(width, height);
                float resizeScale = (float) maxImageSize / (int) maxSize;
                mat.postScale(resizeScale, resizeScale);
            }

            // With an identity matrix createBitmap can hand back the same bitmap, which is why bm
            // is recycled only when a new one was made.
            workingBitmap = Bitmap.createBitmap(bm, 0, 0, (int) width, (int) height, mat, true);
            if (workingBitmap != bm) {
                bm.recycle();
            }

            return workingBitmap;
        } catch (Throwable e) {
            e.printStackTrace();
        }

        // If reading EXIF or transforming fails, the decoded bitmap is returned without rotation
        // or down-scale.
        return bm;
    }

    /**
     * Writes one tag image of a package to a new PNG and wraps it as a PackageCoverGroup that
     * carries the package key, thumbnail and author data. The indicator color comes from the tag
     * when it holds a parseable hex value and is otherwise derived from the image. Any failure
     * returns null.
     */
    private CoverPhoto saveBitmapWithColor(Bitmap bitmap, CoverLoader.CoverTag color, boolean rec, String selectKey, String thumbUrl, String authorName, String authorLink, String index) {
        if (bitmap == null || bitmap.isRecycled()) {
            return null;
        }

        try {
            Integer dominantColor;
            String filePath;

            // getDir creates the private directory when it is missing; the exists check is a
            // second guard before writing into it.
            File cacheDir = getApplicationContext().getDir("cover_image", Context.MODE_PRIVATE);
            if (!cacheDir.exists()) {
                cacheDir.mkdir();
            }

            // The name joins the current milliseconds and the item index so that items saved in
            // the same millisecond get different files.
            File cacheFile = new File(cacheDir, "cover_file_" + System.currentTimeMillis() + "_" + index + ".png");
            if (!cacheFile.exists()) {
                cacheFile.createNewFile();
            }

            FileOutputStream fout = new FileOutputStream(cacheFile);
            // PNG is lossless, so the quality value 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fout);
            fout.flush();
            fout.close();

            filePath = cacheFile.getAbsolutePath();

            //--indicator color setting
            dominantColor = null;
            // The tag value is hex without the leading '#'; a value such as "1A2B3C" becomes
            // "#1A2B3C", and a malformed one throws and falls back to the computed color.
            if (!TextUtils.isEmpty(color.value)) {
                try {
                    dominantColor = Color.parseColor("#" + color.value);
                } catch (Throwable e) {
                    //서버 색상이 비정상인 경우
                    e.printStackTrace();
                    dominantColor = null;
                }
            }

            // Fallback color: the dominant color of the image, replaced by the label_home resource
            // color when CoverManager2 rates it as light.
            if (dominantColor == null) {
                dominantColor = CoverManager2.getDominantColor(bitmap);
                if (CoverManager2.isLightColor(dominantColor)) {
                    dominantColor = getResources().getColor(R.color.label_home);
                }
            }

            // Recycling happens only after both the PNG write and the color extraction, since both
            // read the pixels.
            if (rec) {
                bitmap.recycle();
            }

            PackageCoverGroup cover = new PackageCoverGroup(filePath, dominantColor, selectKey, thumbUrl, authorName, authorLink);
            return cover;
        } catch (Throwable e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Same file writing as saveBitmapWithColor but for local and default covers, and it builds a
     * plain CoverPhoto. A DefaultCover brings its own indicator color and almostWhite flag, while
     * a local photo gets the computed dominant color and almostWhite false. Returns null for a
     * missing or recycled bitmap or on any failure.
     */
    private CoverPhoto saveBitmapAsCover(Bitmap bitmap, GalleryItem item, boolean rec, String label, String index) {
        if (bitmap == null || bitmap.isRecycled()) {
            return null;
        }

        try {
            int dominantColor;
            String filePath;

            File cacheDir = getApplicationContext().getDir("cover_image", Context.MODE_PRIVATE);
            if (!cacheDir.exists()) {
                cacheDir.mkdir();
            }

            File cacheFile = new File(cacheDir, "cover_file_" + System.currentTimeMillis() + "_" + index + ".png");
            if (!cacheFile.exists()) {
                cacheFile.createNewFile();
            }

            FileOutputStream fout = new FileOutputStream(cacheFile);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fout);
            fout.flush();
            fout.close();

            filePath = cacheFile.getAbsolutePath();

            //--indicator color setting
            if (item instanceof DefaultCover) {
                DefaultCover defaultCover = (DefaultCover) item;
                dominantColor = defaultCover.dominantColor;
            } else {
                dominantColor = CoverManager2.getDominantColor(bitmap);
                if (CoverManager2.isLightColor(dominantColor)) {
                    dominantColor = getResources().getColor(R.color.label_home);
                }
            }

            if (rec) {
                bitmap.recycle();
            }

            // 레코드 생성
            boolean isAWCover = false;
            if (item instanceof DefaultCover) {
                isAWCover = ((DefaultCover)item).almostWhite;
            }
            // The record keeps the file path, the indicator color, the item's description, the
            // label passed in (file or resource name) and the almost-white flag.
            CoverPhoto cover = new CoverPhoto(filePath, dominantColor, item.description, label, isAWCover);
            return cover;
        } catch (Throwable e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * 각 아이템별 커버 데이터 생성
     */
    private List<CoverPhoto> createCoverItems(GalleryItem galleryItem, String itemIndex) {
        // Builds zero or more saved covers for one item on the worker thread: several for a
        // PackageCover (one per theme tag), at most one for a local or default cover, and none for
        // any other kind.
        List<CoverPhoto> results = new ArrayList<>();

        Bitmap bitmap = null;
        String label = null;
        // true for package tag images and local crops; a DefaultCover sets it to false, so the
        // bitmap it decodes is not recycled by saveBitmapAsCover.
        boolean recycle = true;

        if (galleryItem instanceof PackageCover) {
            CoverLoader.CoverDetail detail = null;
            List<CoverLoader.CoverTag> tags = null;

            PackageCover packageCover = (PackageCover) galleryItem;
            // Looks the package up by selectKey in the theme details; the first detail with an
            // equal key wins, and without a match the package produces no covers.
            List<CoverLoader.CoverDetail> details = CoverManager.getInstance().getTheme(this).details;
            for (CoverLoader.CoverDetail detailInfo : details) {
                if (packageCover.selectKey.equals(detailInfo.key)) {
                    detail = detailInfo;
                    tags = detailInfo.tags;
                    break;
                }
            }

            if (detail != null && tags != null) {
                //(임시추가커버의 경우, 저장 시점에서도 hide 처리)
                if (detail.locked) {
                    CoverManager.getInstance().hideCovers(new String[]{detail.key});
                }

                for (CoverLoader.CoverTag tag : tags) {
                    try {
                        String url = tag.key;
                        // get() blocks the worker thread until Glide delivers the bitmap; a tag
                        // that fails to load is skipped and the package simply yields fewer
                        // covers.
                        bitmap = Glide.with(this).load(url).asBitmap().into(-1, -1).get();

                        CoverPhoto coverPhoto = saveBitmapWithColor(bitmap, tag, recycle,
                                packageCover.selectKey, packageCover.thumbUrl, packageCover.authorName, packageCover.authorLink, itemIndex);
                        results.add(coverPhoto);
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
            }

            // Packages return here and never reach saveBitmapAsCover below.
            return results;
        } else if (galleryItem instanceof LocalCover) {
            LocalCover localPhoto = (LocalCover) galleryItem;
            File coverFile = new File(localPhoto.path);
            // The label of a local cover is the photo's file name.
            label = coverFile.getName();

            Bitmap localBitmap = decodeLocalPhoto(localPhoto);
            if (localBitmap == null || localBitmap.isRecycled()) {
                return results;
            }

            // Starts from the crop frame in screen pixels; both branches turn it into a rectangle
            // in the decoded bitmap's pixels.
            float width = ScreenInfo.getWidth(this);
            float height = getResources().getDimensionPixelSize(R.dimen.lab_cover_edit_target_bitmap_height);

            float x, y;

            //커버를 사용자가 편집하지 않은 경우(편집 전, 추가 커버의 경우)
            Matrix matrix = localPhoto.getMatrix();
            // Without a stored matrix the photo is center-cropped to the frame ratio. With a
            // 1080x600 frame (ratio 1.8), a 1000x1500 photo (ratio 0.67) is narrower, so height =
            // 1000 * 600 / 1080 ≈ 555, width = 1000 and y = (1500 - 555) / 2 ≈ 472. A 2000x500
            // photo (ratio 4) is kept whole.
            if (matrix == null) {
                float originalWidth = localBitmap.getWidth();
                float originalHeight = localBitmap.getHeight();

                x = 0;
                y = 0;
                if ((originalWidth / originalHeight) < (width / height)) {
                    //가로가 기준 사이즈보다 짧을 경우.
                    height = originalWidth * ((height / width));
                    width = originalWidth;
                    y = (originalHeight - height) / 2;
                } else {
                    //세로가 기준 사이즈보다 짧을 경우. 조절 필요 X
                    width = originalWidth;
                    height = originalHeight;
                }
            } else {
                // The stored matrix maps bitmap pixels to the view, so dividing by its scale goes
                // back to bitmap pixels. For scale 0.5, translation (-100, -200) and a 1080x600
                // frame: x = 200, y = 400, height = 1200 and width = 2160 + 400 = 2560. On a
                // 2048-wide bitmap the overflow branch then gives x = 256 and width = 1792.
                float[] matrixValues = new float[9];
                matrix.getValues(matrixValues);

                // 스케일을 가로 / 세로 동일한 스케일로 사용함.
                float scale = matrixValues[Matrix.MSCALE_X];
                // Only the size of the translation is used, so a pan that left the image offset in
                // the other direction gives the same crop.
                float xTrans = Math.abs(matrixValues[Matrix.MTRANS_X]);
                float yTrans = Math.abs(matrixValues[Matrix.MTRANS_Y]);
                x = xTrans / scale;
                y = yTrans / scale;
                height = height / scale;
                width = (width / scale) + 2 * x;

                // 처리 결과가 기존 범위 넘어갈 경우
                float bitmapWidth = localBitmap.getWidth();

                if (width > bitmapWidth) {
                    x = (width - bitmapWidth) / 2;
                    width = bitmapWidth - x;
                } else {
                    x = 0;
                }
            }

            // Cuts the computed rectangle out of the decoded photo; the float values are truncated
            // to whole pixels.
            bitmap = Bitmap.createBitmap(localBitmap, (int) x, (int) y, (int) width, (int) height);

        } else if (galleryItem instanceof DefaultCover) {
            DefaultCover defaultCover = (DefaultCover) galleryItem;

            // A bundled resource is preferred; otherwise the image is loaded from resUrl, and a
            // failed load leaves bitmap null so saveBitmapAsCover returns null and nothing is
            // added.
            if (defaultCover.resId != null) {
                bitmap = BitmapFactory.decodeResource(getResources(), defaultCover.resId);
            } else {
                try {
                    bitmap = Glide.with(this).load(defaultCover.resUrl).asBitmap().into(-1, -1).get();
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }

            label = defaultCover.resName;
            // Set only on this path; packages returned above and local crops keep true.
            recycle = false;
        }

        // Only LocalCover and DefaultCover reach this point. A null bitmap makes saveBitmapAsCover
        // return null, and then nothing is added.
        CoverPhoto coverPhoto = saveBitmapAsCover(bitmap, galleryItem, recycle, label, itemIndex);
        if (coverPhoto != null) {
            results.add(coverPhoto);
        }

        return results;
    }

    /**
     * Fills the list from one of two sources: on first creation the stored covers (merged and with
     * the first selected), and after recreation the JSON, crop matrices and selected key saved by
     * onSaveInstanceState. It also restores the logo toggle, then either selects and previews the
     * chosen item or shows the empty state. A shared network image is downloaded only on first
     * creation, so recreation does not add it twice.
     */
    private void restoreState(Bundle inState) {
        // The logo toggle starts from the stored preference, defaulting to off, and a value saved
        // in the state bundle can override it below.
        boolean showLabLogo = AppPreferences.getPreferences().getBoolean("keyLabCoverShowSpecialLogo", false);

        List<GalleryItem> items = null;
        String selectKey = null;
        GalleryItem selectedItem = null;
        if (inState == null) {
            //최초 로딩시
            items = CoverManager2.loadCovers(this, false);
            if (items != null && !items.isEmpty()) {
                // Duplicates are merged before the first item is taken as the selection.
                items = CoverManager2.mergeDuplicates(items);
                selectedItem = items.get(0);
                selectKey = selectedItem.selectKey;
            } else if (!CoverManager.getInstance().hasCachedData()) {
                CoverManager.getInstance().refreshIfStale(this, null, false);
            }
        } else {
            // onSaveInstanceState writes this key only for a non-empty list, and always together
            // with the matrix bundle, so matrixBundle is present whenever this branch runs.
            if (inState.containsKey("statebundle_json_raw")) {
                //최초 진입 후 재진입시

                int count = 0;
                String jsonRaw = inState.getString("statebundle_json_raw");
                items = CoverManager2.parseCovers(this, jsonRaw);
                Bundle matrixBundle = inState.getBundle("statebundle_matrix");
                selectKey = inState.getString("statebundle_selectedkey");

                // Crop matrices are given back to local photos by selectKey; count follows the
                // loop so items.get(count) is the current item, and if several items share the key
                // the last one is selected.
                for (GalleryItem item : items) {
                    if (item instanceof LocalCover) {
                        LocalCover localPhoto = (LocalCover) item;

                        if (matrixBundle.containsKey(localPhoto.selectKey)) {
                            Matrix matrix = new Matrix();
                            matrix.setValues(matrixBundle.getFloatArray(localPhoto.selectKey));
                            localPhoto.setMatrix(matrix);
                        }
                    }

                    if (item.selectKey.equals(selectKey)) {
                        selectedItem = items.get(count);
                    }
                    count++;
                }
            }

            // A saved toggle that differs from the preference counts as an unsaved change, so
            // leaving asks for confirmation.
            if (inState.containsKey("statebundle_special_log")) {
                boolean prefEnabled = inState.getBoolean("statebundle_special_log");
                if (prefEnabled != showLabLogo) {
                    showLabLogo = prefEnabled;
                    isLogoChanged = true;
                }
            }
        }

        specialLogoToggle.setSelected(showLabLogo);

        //커버 리스트 설정
        if (items != null && !items.isEmpty()) {
            coverAdapter.replaceItems(items);
            countView.setText("" + coverAdapter.getSize());

            if (!TextUtils.isEmpty(selectKey)) {
                if (selectedItem != null) {
                    coverAdapter.setSelectedKey(selectKey);
                    if (selectedItem instanceof LocalCover) {
                        final GalleryItem finalSelected = selectedItem;
                        // A local photo is selected through photoView.post, so the decode and zoom
                        // setup run after onCreate has returned and the view is attached.
                        photoView.post(new Runnable() {
                            @Override
                            public void run() {
                                coverAdapter.selectItem(finalSelected);
                            }
                        });
                    } else {
                        coverAdapter.selectItem(selectedItem);
                    }

                }
            }
            coverAdapter.notifyChanged();
        } else {
            countView.setText("0");
            showEmptyState();
        }

        // Only on first creation, so rotating the screen does not download and prepend the same
        // image again.
        if (inState == null && getIntent() != null && getIntent().hasExtra("extra_network_image")) {
            String networkImage = getIntent().getStringExtra("extra_network_image");
            if (!TextUtils.isEmpty(networkImage)) {
                downloadNetworkImage(networkImage);
            }
        }
    }

    /**
     * Previews a stored cover from its file and clears the photo view used for local photos.
     */
    private void showSavedCover(CoverPhoto item) {
        findViewById(R.id.photo_bg_box).setBackgroundDrawable(null);

        photoView.setImageDrawable(null);

        coverImageView.setImageURI(Uri.fromFile(new File(item.path)));
    }

    /**
     * Previews a default cover from its bundled resource or, when none is set, loads resUrl
     * through Glide center-cropped and caching the transformed result on disk.
     */
    private void showDefaultCover(DefaultCover item) {
        findViewById(R.id.photo_bg_box).setBackgroundDrawable(null);
        photoView.setImageDrawable(null);

        currentBitmap = null;

        if (item.resId != null) {
            coverImageView.setImageResource(item.resId);
        } else {
            Glide.with(coverImageView.getContext()).load(item.resUrl)
                .asBitmap().thumbnail(1f).centerCrop().diskCacheStrategy(DiskCacheStrategy.RESULT).into(coverImageView);
        }
    }

    /**
     * Sets up pan and zoom so the photo can fill the screenWidth x targetHeight frame. multiplex
     * fits the bitmap to the frame along its longer-relative side, and baseScale is the extra zoom
     * that covers the other side. With a 1080x600 frame, a 2000x1000 photo gets multiplex 0.54 and
     * baseScale ≈ 1.11, and a 1000x1500 photo gets multiplex 0.4 and baseScale 2.7. A stored
     * matrix is mapped back, otherwise the photo is centered; the resulting matrix is stored in
     * the item.
     */
    private void setupZoom(final LocalCover item, Matrix matrix) {
        if (currentBitmap == null || currentBitmap.isRecycled()) {
            return;
        }

        // Clears the scale and translation of the previous photo before new limits are set.
        attacher.reset();

        //-- 가장 큰 사이즈가 딱 떨어지는 사이즈
        double multiplex;
        double imageWidth;
        double imageHeight;
        // 화면을 꽉 채우는 기본 배율
        final double baseScale;

        double originalWidth = currentBitmap.getWidth();
        double originalHeight = currentBitmap.getHeight();

        //최대로 축소되었을 때 모서리에 딱 붙어서 제한되는 기준 사이즈
        if (originalWidth / originalHeight < screenWidth / targetHeight) {
            //가로가 기준 사이즈보다 짧을 경우. 사이즈 조절 필요
            multiplex = targetHeight / originalHeight;
            imageWidth = originalWidth * multiplex;
            imageHeight = targetHeight;
            baseScale = screenWidth / imageWidth;
        } else {
            //세로가 기준 사이즈보다 짧을 경우.
            multiplex = screenWidth / originalWidth;
            imageWidth = screenWidth;
            imageHeight = originalHeight * multiplex;
            baseScale = targetHeight / imageHeight;
        }

        // Zoom levels are 0.9, 1.5 and 5 times baseScale, so the user can shrink the photo
        // slightly below filling the frame; the touch listener below pulls it back.
        attacher.setScaleLevels(0.9f * (float) baseScale, 1.5f * (float) baseScale, 5f * (float) baseScale);

        // The stored scale is made relative to the fill scale and clamped to 1 to 5. For the
        // 1000x1500 case above, a stored scale of 0.8 gives 0.8 / (2.7 * 0.4) ≈ 0.74, clamped to
        // 1.
        if (matrix != null) {
            float[] v = new float[9];
            matrix.getValues(v);

            double scale  = v[Matrix.MSCALE_X];
            double x = (v[Matrix.MTRANS_X] / scale);
            double y = (v[Matrix.MTRANS_Y] / scale);

            float displayScale = (float) (scale / (baseScale * multiplex));
            if (displayScale < 1) {
                displayScale = 1;
            } else if (displayScale > 5) {
                displayScale = 5;
            }

            attacher.setScale(displayScale * (float) baseScale, false);

            //포인트 보정
            y = (imageHeight + y * multiplex) * (baseScale * displayScale) - targetHeight;
            x = baseScale * (x * multiplex) * displayScale + 0.5 * (imageWidth * baseScale * displayScale - screenWidth);

            attacher.translate((int) x, (int) y);

        } else {
            //최대한 맞춰서 위아래/좌우가 남지 않도록 조절.
            attacher.setScale((float) baseScale, false);

            //사이즈 조절된 이미지의 높이 = height * (screenWidth / width)
            attacher.translate(0.0f, (int) ((originalHeight * (screenWidth / originalWidth) - targetHeight) / 2.0));
        }

        photoView.setOnTouchListener(new View.OnTouchListener() {
            // When a gesture ends (UP or CANCEL) below baseScale, an animated return to baseScale
            // is posted, and the attacher handles that event between setBlockPost(true) and
            // setBlockPost(false); any other event goes straight to the attacher.
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                boolean result = false;
                boolean isSytemEvent = false;

                //원하는 최소 사이즈보다 작아서 강제 조절이 필요한 경우.(default 사이즈가 화면에 꽉 차게 하고 싶음.)
                int action = event.getActionMasked();
                switch (action) {
                    case android.view.MotionEvent.ACTION_CANCEL:
                    case android.view.MotionEvent.ACTION_UP:
                        isSytemEvent = true;
                        break;
                }

                if (isSytemEvent && (attacher.getScale() < (float) baseScale)) {

                    photoView.post(new Runnable() {
                        @Override
                        public void run() {
                            attacher.setScale((float) baseScale, true);
                        }
                    });

                    photoView.setBlockPost(true);
                    result = attacher.onTouch(v, event);
                    photoView.setBlockPost(false);
                } else {
                    result = attacher.onTouch(v, event);
                }

                return result;
            }
        });

        // The initial matrix is stored right away, so a photo the user never touches is still
        // cropped the way it was shown.
        if (item != null) {
            item.setMatrix(attacher.getDisplayMatrix());
        }
    }

    private void showPresetCover(PackageCover item) {
        findViewById(R.id.photo_bg_box).setBackgroundDrawable(null);
        photoView.setImageDrawable(null);
        currentBitmap = null;
        Glide.with(this).load(item.coverUrl).into(coverImageView);
        ((TextView) findViewById(R.id.label_copyright)).setText(item.authorName);
    }

    /**
     * Same preview as for a package cover, but loaded from the group's saved file path.
     */
    private void showCoverGroup(PackageCoverGroup item) {
        findViewById(R.id.photo_bg_box).setBackgroundDrawable(null);
        photoView.setImageDrawable(null);
        currentBitmap = null;
        Glide.with(this).load(item.path).into(coverImageView);
        ((TextView) findViewById(R.id.label_copyright)).setText(item.authorName);
    }

    /**
     * Downloads a shared image with Volley, writes it as a PNG into the download directory, asks
     * the media scanner to index it, and adds it as a selected local cover at the front of the
     * list. The progress layer stays visible until success, a write failure or a request error
     * hides it.
     */
    private void downloadNetworkImage(String imageUrl) {
        final View view = findViewById(R.id.progress_layer);
        view.setVisibility(View.VISIBLE);

        final String pageUrl = getIntent().getStringExtra("extra_network_image_page_url");

        // The image is saved as a PNG in the download directory, the media scanner is then asked
        // to index the file, and the file becomes a cover of the list.
        requestQueue = SearchApplication.getRequestQueue();
        ImageRequest request = new ImageRequest(imageUrl, new Response.Listener<Bitmap>() {

            // Runs on the main thread, so the toast and the adapter updates below are allowed
            // here.
            @Override
            public void onResponse(Bitmap bitmap) {
                FileOutputStream fos = null;
                File targetFile;
                try {
                    String parentPath = DownloadWebListener.getDownloadDirectory();

                    File parent = new File(parentPath);
                    if (!parent.exists()) {
                        parent.mkdir();
                    }

                    // Named with the current milliseconds, so two downloads get different names
                    // unless they finish in the same millisecond.
                    targetFile = new File(parent, "DCOVER_" + System.currentTimeMillis() + ".png");

                    if (!targetFile.exists()) {
                        targetFile.createNewFile();
                    }

                    fos = new FileOutputStream(targetFile);
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                } catch (IOException e) {
                    Toast.makeText(NaverLabCoverEditActivity.this, "이미지 로딩에 실패했습니다.", Toast.LENGTH_LONG).show();
                    view.setVisibility(View.GONE);
                    return;
                } finally {
                    if (fos != null) {
                        try {
                            fos.close();
                        } catch (IOException e) {
                            //ignore
                        }
                    }
                }

                String targetPath = targetFile.getAbsolutePath();

                String[] paths = new String[1];
                paths[0] = targetPath;

                // Indexes the new file so other apps can see it; nothing waits for the scan to
                // finish.
                MediaScannerConnection.scanFile(NaverLabCoverEditActivity.this, paths, null, new MediaScannerConnection.OnScanCompletedListener() {

                    @Override
                    public void onScanCompleted(String path, Uri uri) {
                    }
                });

                // The saved image goes first in the cover list and is shown, as a picked photo is.
                LocalCover downloaded = new LocalCover(targetPath, "ga");
                // The new cover goes to the front of the list and becomes the selection, as a
                // photo picked from the gallery does.
                coverAdapter.prependItems(downloaded);
                coverAdapter.selectItem(downloaded);
                coverAdapter.notifyChanged();
                countView.setText("" + coverAdapter.getSize());
                view.setVisibility(View.GONE);
            }
        }, 0, 0, ImageView.ScaleType.CENTER, null, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                view.setVisibility(View.GONE);
            }
        }) {

            // Sends the cookies the web view holds for the page the image came from; without a
            // page URL or any cookie the default headers are used.
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                String cookie = null;

                if (!TextUtils.isEmpty(pageUrl)) {
                    cookie = CookieManager.getInstance().getCookie(pageUrl);
                    if (!TextUtils.isEmpty(cookie)) {
                        Map<String, String> headers = new HashMap<String, String>();
                        headers.put("Cookie", cookie);
                        return headers;
                    }
                }

                return super.getHeaders();
            }
        };
        requestQueue.add(request);
    }

    /**
     * Shows a fixed sample temperature text over the weather background.
     */
    private void showWeatherCover() {
        findViewById(R.id.photo_bg_box).setBackgroundDrawable(null);
        photoView.setImageDrawable(null);
        currentBitmap = null;
        coverImageView.setImageResource(R.drawable.bg_empty_weather);
        ((TextView) findViewById(R.id.weather_temp)).setText("23°");
    }

    /**
     * On Lollipop and later, a status bar color only shows when the window draws the system bar
     * background and the translucent status flag is cleared, hence the flag changes before
     * setStatusBarColor.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void applyStatusBarColor(int color) {
        if (DeviceUtils.isLollipopOrLater()) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(color);
        }
    }

    /**
     * The stored matrix is read before setupZoom, which overwrites the item's matrix with the one
     * it builds. The change listener is detached while setupZoom resets and rescales the attacher,
     * and attached again afterwards so each later pan or zoom is written into the item.
     */
    private void showLocalPhoto(final LocalCover item) {
        final Matrix matrix = item.getMatrix();

        coverImageView.setImageDrawable(new ColorDrawable(Color.TRANSPARENT));
        // A photo that fails to decode gives null here; currentBitmap is then null and setupZoom
        // returns without touching the attacher.
        Bitmap targetBitmap = decodeLocalPhoto(item);

        //-- 가장 큰 사이즈가 딱 떨어지는 사이즈
        currentBitmap = targetBitmap;
        photoView.setImageBitmap(targetBitmap);

        attacher.setOnMatrixChangeListener(null);
        setupZoom(item, matrix);
        attacher.setOnMatrixChangeListener(new ZoomAttacher.OnMatrixChangeListener() {
            @Override
            public void onMatrixChanged(RectF rectF) {
                Matrix matrix = attacher.getDisplayMatrix();
                item.setMatrix(matrix);
            }
        });
    }

    /**
     * Sets the title from the feature name, with a fallback when it is empty, and wires OK and
     * cancel. OK finishes at once without changes, shows the limit dialog above 10 covers, asks
     * before deleting when covers are stored but the list is empty, and otherwise starts saving.
     */
    private void setupToolbar(String naverlabsName) {
        TextView title = (TextView)findViewById(R.id.section_manage_title);
        if (TextUtils.isEmpty(naverlabsName)) {
            naverlabsName = "샘플홈 커버";
        }
        title.setText(naverlabsName + " 등록");

        findViewById(R.id.section_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!hasChanges()) {
                    setResult(Activity.RESULT_OK);
                    finish();
                } else {
                    List<GalleryItem> items = coverAdapter.getItems();
                    if (items != null && items.size() > 10) {
                        CoverManager2.showLimitDialog(NaverLabCoverEditActivity.this);
                    }
                    else {
                        int coverCount = CoverManager2.getCoverCount(NaverLabCoverEditActivity.this);
                        // getCoverCount reports the stored covers, so this confirmation appears
                        // only when an empty list would replace stored covers.
                        if (coverCount > 0 && items.isEmpty()) {
                            //delete confirm
                            showDeleteConfirm();
                        } else {
                            saveCovers();
                        }

                        NClickTracker.getInstance().sendClick("hcv.ok");
                    }
                }
            }
        });

        // Cancel asks for confirmation only when hasChanges is true; confirming finishes without
        // saving.
        findViewById(R.id.section_manage_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (hasChanges()) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(NaverLabCoverEditActivity.this);
                    builder.setMessage("변경된 내용을 저장하지 않고 이동하시겠습니까?");
                    builder.setPositiveButton("바로이동", new DialogInterface.OnClickListener() {
                        @Override public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    });
                    builder.setNegativeButton("취소", null);
                    builder.show();
                } else {
                    finish();
                }

                NClickTracker.getInstance().sendClick("hcv.close");
            }
        });
    }

    /**
     * Shows the placeholder preview and resets the toolbar theme to the non-custom look; both the
     * empty list and the removal of the last selected cover lead here.
     */
    private void showEmptyState() {
        findViewById(R.id.photo_bg_box).setBackgroundResource(R.color.photo_collage_status_empty_bg);
        photoView.setImageDrawable(null);
        currentBitmap = null;
        coverImageView.setImageResource(R.drawable.bg_empty_photo);
        findViewById(R.id.label_place).setVisibility(View.GONE);
        findViewById(R.id.layer_layer).setVisibility(View.VISIBLE);
        CoverManager2.applyTheme(findViewById(R.id.toolbar_toolbar), (SearchRecogPanelView) findViewById(R.id.panel_lens), false);
    }

    /**
     * Finds the views, creates the zoom attacher, and builds the adapter with the screen's delete,
     * select and add behavior. It also sets up the strip decorations, posts the padding and zoom
     * setup until the layout has sizes, and wires the logo toggle. The section guide layer is
     * shown only until its preference flag has been set once.
     */
    private void initViews() {
        countView = (TextView) findViewById(R.id.photo_count);

        coverList = (RecyclerView) findViewById(R.id.photo_recyclerview);
        photoView = (PhotoImageView) findViewById(R.id.photo_photoview);
        coverImageView = (ImageView) findViewById(R.id.cover_imageview);
        // The attacher is created with photoView's block-observer flag turned on and turned off
        // again right after.
        photoView.setBlockObserver(true);
        attacher = new ZoomAttacher(photoView);
        photoView.setBlockObserver(false);

        layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);

        coverAdapter = new CoverGalleryAdapter(this) {
            @Override
            public void setItemChecked(int pos, boolean checked) {
                if (checked) {
                    //삭제 시 다른 아이템 선택
                    int adjacent = coverAdapter.getAdjacentPosition(pos);
                    if (adjacent == 0) {
                        //기본 커버로 대체 표시
                        showEmptyState();
                    } else {
                        //선택 아이템 표시
                        RecyclerView.ViewHolder vh = coverList.findViewHolderForAdapterPosition(adjacent);
                        if (vh != null) {
                            View cover = vh.itemView;
                            cover.performClick();
                        } else {
                            // The neighbour is scrolled out of view and has no row to click.
                            coverAdapter.selectItem(coverAdapter.getItems().get(adjacent - 1));
                            coverAdapter.notifyItemChanged(adjacent);
                        }
                    }
                }

                //아이템 삭제
                coverList.setItemAnimator(null);
                GalleryItem removedItem = coverAdapter.removeItemAt(pos);
                coverAdapter.markRemoved(pos);

                // Removing the weather cover counts as a change even though it has no file.
                if (removedItem instanceof WeatherCover) {
                    isWeatherChanged = true;
                }

                //카운트 업데이트
                int coverCount = coverAdapter.getSize();
                countView.setText("" + coverCount);

                NClickTracker.getInstance().sendClick("hcv.photodel");
            }

            @Override
            public void onItemSelected(GalleryItem item) {
                boolean isCustomCover = false;

                //디폴트 표시 끄기
                findViewById(R.id.label_place).setVisibility(View.GONE);
                findViewById(R.id.weather_temp).setVisibility(View.GONE);
                findViewById(R.id.label_copyright).setVisibility(View.GONE);

                if (item instanceof LocalCover) {
                    //로컬 이미지
                    LocalCover localPhoto = (LocalCover) item;
                    showLocalPhoto(localPhoto);
                } else if (item instanceof DefaultCover) {
                    // Default or Custom Cover
                    DefaultCover defaultCover = (DefaultCover) item;
                    showDefaultCover(defaultCover);
                    isCustomCover = defaultCover.almostWhite;
                } else if (item instanceof WeatherCover) {
                    findViewById(R.id.label_place).setVisibility(View.VISIBLE);
                    findViewById(R.id.weather_temp).setVisibility(View.VISIBLE);
                    showWeatherCover();
                } else if (item instanceof PackageCover) {
                    findViewById(R.id.label_place).setVisibility(View.VISIBLE);
                    findViewById(R.id.label_copyright).setVisibility(View.VISIBLE);
                    showPresetCover((PackageCover) item);
                } else if (item instanceof PackageCoverGroup) {
                    findViewById(R.id.label_place).setVisibility(View.VISIBLE);
                    findViewById(R.id.label_copyright).setVisibility(View.VISIBLE);
                    showCoverGroup((PackageCoverGroup) item);
                } else if (item instanceof CoverPhoto) {
                    CoverPhoto savedCover = (CoverPhoto)item;
                    showSavedCover(savedCover);
                    isCustomCover = savedCover.almostWhite;
                }

                if (isCustomCover) {
                    //거의 흰색 커스텀 커버인 경우.
                    findViewById(R.id.layer_layer).setVisibility(View.GONE);
                    findViewById(R.id.toolbar_foreground).setBackgroundResource(R.color.photo_collage_status_bg_custom);
                    CoverManager2.applyTheme(findViewById(R.id.toolbar_toolbar), (SearchRecogPanelView) findViewById(R.id.panel_lens), true);
                }
                else {
                    findViewById(R.id.layer_layer).setVisibility(View.VISIBLE);
                    findViewById(R.id.toolbar_foreground).setBackgroundResource(R.drawable.photo_collage_status_bg);
                    CoverManager2.applyTheme(findViewById(R.id.toolbar_toolbar), (SearchRecogPanelView) findViewById(R.id.panel_lens), false);
                }
            }

            // Opens the gallery screen with request code 2, telling it whether a weather
            // placeholder exists and which keys are already in the list. Without storage
            // permission it asks first and starts the gallery only from the grant callback; the
            // click is tracked only when permission was already granted.
            @Override
            public void onItemsChanged() {
                Intent i = new Intent(NaverLabCoverEditActivity.this, NaverLabCoverGalleryActivity.class);
                i.putExtra("extra_weathercover_exist", coverAdapter.hasPlaceholderItem());

                String[] itemKeys = coverAdapter.getItemKeys();
                i.putExtra("extra_package_exists", itemKeys);
                if (!RuntimePermissions.isGrantedStorage(NaverLabCoverEditActivity.this)) {
                    RuntimePermissions.requestStorage(NaverLabCoverEditActivity.this, new Function0<Unit>() {
                        @Override
                        public Unit invoke() {
                            startActivityForResult(i, 2);
                            return null;
                        }
                    });
                } else {
                    startActivityForResult(i, 2);
                    NClickTracker.getInstance().sendClick("hcv.photoadd");
                }
            }
        };

        coverList.setLayoutManager(layoutManager);
        coverList.addItemDecoration(new RecyclerView.ItemDecoration() {
            private final int marginStart = ScreenInfo.dp2px(10);
            private final int marginRight = ScreenInfo.dp2px(5);

            // Every cover gets a 5 dp right gap, the first gets a 10 dp left gap, and the last
            // gets 10 dp on the right instead of 5.
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);

                int position = layoutManager.getPosition(view);
                outRect.right = marginRight;
                if (position == 0) {
                    outRect.left = marginStart;
                } else if (position == coverAdapter.getItemCount() - 1) {
                    outRect.right = marginStart;
                }
            }
        });
        //뱃지
        coverList.addItemDecoration(new RecyclerView.ItemDecoration() {
            private Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.r001_ic_rep_badge);
            // Draws the badge at 10 dp from the top-left corner only while position 0 is visible
            // (or no position is reported, which gives -1), so the badge scrolls away with the
            // start of the strip.
            @Override
            public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
                int firstvisible = layoutManager.findFirstVisibleItemPosition();
                if (firstvisible < 1) {
                    int margin = ScreenInfo.dp2px(10);
                    c.drawBitmap(bitmap, margin, margin, new Paint());
                }
            }
        });
        coverList.setAdapter(coverAdapter);

        //화면이 다 구성된 후에,
        final View rootView = findViewById(R.id.naversearch_button);
        // Heights are 0 until layout has run, so the runnable posts itself again for that case.
        // photoView is then padded so the photo sits between the toolbar and the search button,
        // and the zoom is set up again for any photo already shown.
        rootView.post(new Runnable() {
            @Override
            public void run() {
                int toolbarHeight = findViewById(R.id.toolbar_area).getHeight();
                if (toolbarHeight == 0) {
                    //레이아웃 그려지지 않는 경우, 어쩔수 없다.
                    findViewById(R.id.toolbar_area).post(this);
                }

                int naversearchHeight = findViewById(R.id.naversearch_button).getHeight();
                if (naversearchHeight == 0) {
                    //레이아웃 그려지지 않는 경우, 어쩔수 없다.
                    findViewById(R.id.naversearch_button).post(this);
                }

                photoView.setPadding(0, toolbarHeight, 0, naversearchHeight);
                setupZoom(null, null);
            }
        });

        specialLogoToggle = findViewById(R.id.labicon_button);
        specialLogoToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                boolean selected = !view.isSelected();
                view.setSelected(selected);
                isLogoChanged = true;

                NClickTracker.getInstance().sendClick(selected ? "hcv.slon" : "hcv.sloff");
            }
        });

        // The section guide layer is shown only while the preference flag is unset, and the flag
        // is set as soon as it is shown; tapping the layer or pressing back hides it and restores
        // the status bar color.
        boolean isSectionAvailable = AppPreferences.getFlag(R.string.pref_key_cover_section_available);
        final View bar = findViewById(R.id.section_manage_layer);
        if (isSectionAvailable) {
            bar.setVisibility(View.GONE);
            if (DeviceUtils.isLollipopOrLater()) {
                applyStatusBarColor(SectionManageActivity.STATUS_BAR_COLOR);
            }
        } else {
            isSectionManageShown = true;
            bar.setVisibility(View.VISIBLE);
            if (DeviceUtils.isLollipopOrLater()) {
                applyStatusBarColor(Color.BLACK);
            }

            AppPreferences.setFlag(R.string.pref_key_cover_section_available, true);
            bar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    bar.setVisibility(View.GONE);
                    isSectionManageShown = false;
                    if (DeviceUtils.isLollipopOrLater()) {
                        applyStatusBarColor(SectionManageActivity.STATUS_BAR_COLOR);
                    }
                }
            });
        }
    }

    /**
     * Stores the logo choice, then runs saveTask on an array copy of the adapter's current items;
     * rendering and storing the list happen in the task.
     */
    private void saveCovers() {
        AppPreferences.getPreferences().putBoolean("keyLabCoverShowSpecialLogo", specialLogoToggle.isSelected());

        List<GalleryItem> items = coverAdapter.getItems();
        saveTask.execute(items.toArray(new GalleryItem[0]));
    }

    /**
     * Reports a change when either flag is set, when anything was removed, or when any LocalCover,
     * DefaultCover or PackageCover is still in the list. A list holding only a WeatherCover and
     * stored CoverPhoto items, with nothing removed and no flag set, gives false.
     */
    private boolean hasChanges() {
        boolean changed = true;
        if (isWeatherChanged == changed || isLogoChanged == changed) {
            return changed;
        }

        if (coverAdapter != null) {
            List<CoverPhoto> removedItems = coverAdapter.getRemovedItems();
            if (removedItems != null && removedItems.size() > 0) {
                return changed;
            }

            List<GalleryItem> items = coverAdapter.getItems();
            for (GalleryItem item : items) {
                if (item instanceof LocalCover || item instanceof DefaultCover || item instanceof PackageCover) {
                    return changed;
                }
            }
        }

        return false;
    }

    /**
     * Maps the three EXIF rotation values to degrees; every other value, including the mirrored
     * orientations, gives 0.
     */
    public int getExifRotation(int orientation) {
        int rotation = 0;
        if(orientation == ExifInterface.ORIENTATION_ROTATE_90) {
            rotation = 90;
        } else if(orientation == ExifInterface.ORIENTATION_ROTATE_180) {
            rotation = 180;
        } else if(orientation == ExifInterface.ORIENTATION_ROTATE_270) {
            rotation = 270;
        }

        return rotation;
    }

    /**
     * Asks before saving an empty list; confirming saves, which stores the empty list and deletes
     * the removed covers' files, and cancel only closes the dialog.
     */
    public void showDeleteConfirm() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("등록된 커버를 모두 삭제하시겠습니까?\n삭제 시 기본 초록창으로 돌아갑니다.");
        builder.setPositiveButton("삭제", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                saveCovers();
            }
        });
        builder.setNegativeButton("취소", null);
        builder.show();
    }

    /**
     * Handles the gallery result (request code 2) by its result type: add or remove the weather
     * cover, sync package covers by key, or prepend newly chosen covers. After a change the first
     * cover (adapter position 1) is clicked, retrying until its row exists, or the empty state is
     * shown. A failure is reported with the raw result string.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        String result = null;
        if (requestCode == 2) {
            //사진선택 완료
            if (resultCode == Activity.RESULT_OK) {
                try {
                    result = data.getStringExtra("extra_result");
                    String resultType = data.getStringExtra("extra_result_type");
                    if ("add_weather".equals(resultType)) {
                        //날씨 정보 추가
                        coverAdapter.prependItems(new GalleryItem[]{new WeatherCover()});
                        isWeatherChanged = true;
                    } else if ("remove_weather".equals(resultType)) {
                        coverAdapter.removePlaceholderItem();
                        isWeatherChanged = true;
                    } else if ("package".equals(resultType)) {
                        //임시 커버 목록 동기화
                        List<GalleryItem> packageItems = CoverManager2.parseCovers(NaverLabCoverEditActivity.this, result);
                        if (packageItems == null || packageItems.isEmpty()) {
                            coverAdapter.removeKeyedItems();
                        } else {
                            Set<String> newKeys = new HashSet<>();
                            final String[] oldKeys = coverAdapter.getItemKeys();
                            Set<String> oldKeySet = new HashSet<>(Arrays.asList(oldKeys));

                            for (GalleryItem item : packageItems) {
                                newKeys.add(item.selectKey);
                                if (!oldKeySet.contains(item.selectKey)) {
                                    boolean restored = coverAdapter.restoreItemByKey(item.selectKey);
                                    if (!restored) {
                                        //새로 추가. 리스트 첫째에 삽입
                                        coverAdapter.prependItems(new GalleryItem[]{item});
                                    }
                                }
                            }

                            for (String key : oldKeys) {
                                if (!newKeys.contains(key)) {
                                    coverAdapter.removeItemByKey(key);
                                }
                            }
                        }
                    } else {
                        // Newly chosen covers are prepended in their given order; an empty result
                        // returns before the list is refreshed, so the selection and count stay as
                        // they were.
                        List<GalleryItem> results = CoverManager2.parseCovers(NaverLabCoverEditActivity.this, result);
                        if (results == null || results.isEmpty()) {
                            return;
                        }
                        coverAdapter.prependList(results);
                    }

                    coverAdapter.notifyChanged();
                    int coverCount = coverAdapter.getSize();

                    //리스트 첫째 선택 처리.
                    if (coverCount > 0) {
                        coverList.post(new Runnable() {
                            @Override
                            public void run() {
                                // Position 1 is the first cover; the runnable posts itself again
                                // until the view holder exists after the refresh.
                                RecyclerView.ViewHolder vh = coverList.findViewHolderForAdapterPosition(1);
                                if (vh != null) {
                                    vh.itemView.performClick();
                                } else {
                                    coverList.post(this);
                                }
                            }
                        });
                    } else {
                        //커버가 지워진 경우 EmptyState 표시
                        showEmptyState();
                    }
                    countView.setText("" + coverCount);
                } catch (final Throwable e) {
                    e.printStackTrace();

                    try {
                        CrashReporter.getInstance(this).sendReport("gallery taken", result, e);
                    } catch (Throwable exe) {
                        exe.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Back is ignored while saveTask is running. Otherwise the section guide is dismissed first if
     * shown, then unsaved changes ask for confirmation like cancel, and with no changes the
     * default back handling runs.
     */
    @Override
    public void onBackPressed() {
        if (saveTask.getStatus() != AsyncTask.Status.RUNNING) {
            if (isSectionManageShown) {
                //섹션 설정 안내가 아직 보여지는 경우
                findViewById(R.id.section_manage_layer).setVisibility(View.GONE);
                isSectionManageShown = false;
                if (DeviceUtils.isLollipopOrLater()) {
                    applyStatusBarColor(SectionManageActivity.STATUS_BAR_COLOR);
                }
            } else {
                if (hasChanges()) {
                    //경고창으로 저장하지 않고 이동할지 묻는다.
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setMessage("변경된 내용을 저장하지 않고 이동하시겠습니까?");
                    builder.setPositiveButton("바로이동", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    });
                    builder.setNegativeButton("취소", null);
                    builder.show();
                } else {
                    super.onBackPressed();
                }
            }
        }
    }

    /**
     * The frame sizes must be set before initViews, whose posted setupZoom reads them. initViews
     * must run before restoreState, which fills the adapter and toggle it creates. setupToolbar
     * comes last.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.naverlab_cover_edit_layout);

        targetHeight = getResources().getDimensionPixelSize(R.dimen.lab_cover_edit_target_bitmap_height);
        screenWidth = ScreenInfo.getWidth(this);

        initViews();
        restoreState(savedInstanceState);

        Intent i = getIntent();
        setupToolbar(i.getStringExtra("extra_feature_name"));
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        List<GalleryItem> coverItems = coverAdapter.getItems();
        if (!coverItems.isEmpty()) {
            String coverJson = CoverManager2.buildCoverJson(this, coverItems);
            outState.putString("statebundle_json_raw", coverJson);
            outState.putString("statebundle_selectedkey", coverAdapter.getSelectedKey());

            Bundle matrixBundle = new Bundle();

            for (GalleryItem item : coverItems) {
                if (item instanceof LocalCover) {
                    LocalCover localPhoto = (LocalCover) item;
                    Matrix matrix = localPhoto.getMatrix();

                    if (matrix != null) {
                        float[] v = new float[9];
                        matrix.getValues(v);
                        matrixBundle.putFloatArray(item.selectKey, v);
                    }
                }
            }

            outState.putBundle("statebundle_matrix", matrixBundle);
        }

        outState.putBoolean("statebundle_special_log", specialLogoToggle.isSelected());
    }

    //권한 체크
    @Override
    protected void onStart() {
        // When storage permission or login is missing, local photos (without storage) and weather
        // covers (without login) are dropped from the list, since those kinds are not allowed. If
        // the selected item was dropped, the first cover is selected, and an emptied list shows
        // the empty state.
        super.onStart();

        if (!RuntimePermissions.isGrantedStorage(this) || !AppPreferences.getPreferences().isLoggedIn()) {
            if (coverAdapter == null) {
                return;
            }

            List<GalleryItem> items = coverAdapter.getItems();
            if (items == null || items.isEmpty()) {
                return;
            }

            List<GalleryItem> tempItems = new ArrayList<>();
            boolean change = false;
            //권한 없는 로컬 이미지 처리
            boolean storageDenied = !RuntimePermissions.isGrantedStorage(this);
            //로그인 없는 날씨 커버 처리
            boolean loginDenied = !AppPreferences.getPreferences().isLoggedIn();

            String selectKey = coverAdapter.getSelectedKey();
            boolean isReset = false;
            for (GalleryItem item : items) {
                // && binds tighter than ||, so this reads as (storage denied and local photo) or
                // (login denied and weather cover).
                if (storageDenied && item instanceof LocalCover || loginDenied && item instanceof WeatherCover) {
                    //권한 없거나, 로그인 안되어 있는 경우 비허용 타입은 등록하지 않는다.
                    if (item.selectKey.equals(selectKey)) {
                        isReset = true;
                    }

                    change = true;
                    continue;
                }
                tempItems.add(item);
            }

            if (change) {
                coverAdapter.replaceItems(tempItems);

                int size = coverAdapter.getSize();
                countView.setText("" + size);
                if (size == 0) {
                    //리스트가 빈경우 EmptyState 표시
                    showEmptyState();
                } else if (isReset){
                    //삭제된 아이템 선택한 경우 리스트 첫째 선택
                    coverAdapter.selectItemAt(0);
                }
                coverAdapter.notifyChanged();
            }
        }
    }
}
