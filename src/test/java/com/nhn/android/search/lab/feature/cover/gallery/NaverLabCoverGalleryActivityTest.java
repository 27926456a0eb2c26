/*
 * Robolectric tests that drive the cover gallery activity through its grid of sources and check
 * the JSON it returns in extra_result. Photos supplies the media-store rows, and open() builds a
 * fresh gallery with that album present on disk. tap, next and title act on the screen as a user
 * would, idling the main looper after each action so queued work lands before the next check.
 * open() and recreate replace the controller and gallery fields, so the helpers always act on the
 * latest instance.
 */
package com.nhn.android.search.lab.feature.cover.gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.nhn.android.search.R;
import com.nhn.android.search.lab.LabBrowserFeaturesTest;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;

@RunWith(RobolectricTestRunner.class)
public class NaverLabCoverGalleryActivityTest {

    /** The device's media store: two photos of one album. */
    public static class Photos extends ContentProvider {
        /**
         * The paths are static so that the provider instance Robolectric creates sees what open()
         * set. Each query returns one row per path, whatever selection or sort is asked.
         * MatrixCursor.addRow throws unless the projection has exactly two columns, matching the
         * two values per row.
         */
        static String[] paths;

        @Override public boolean onCreate() { return true; }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor c = new MatrixCursor(projection);
            for (String path : paths) {
                c.addRow(new Object[] {path, 1500000000L});
            }
            return c;
        }

        @Override public String getType(Uri uri) { return "image/jpeg"; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    /**
     * These two fields are replaced on each open() and after recreate, and the helpers read
     * gallery from here.
     */
    private ActivityController<NaverLabCoverGalleryActivity> controller;
    private NaverLabCoverGalleryActivity gallery;

    /** Opens the gallery as the cover editor's add button does. */
    private void open() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File album = new File(app.getCacheDir(), "trip");
        album.mkdirs();
        // b.jpg is listed before a.jpg, so the provider's order, not the file names, decides that
        // tile 1 of the album is paths[1].
        Photos.paths = new String[] {new File(album, "b.jpg").getPath(), new File(album, "a.jpg").getPath()};
        for (String path : Photos.paths) {
            // Creates an empty file at each listed path so that the path exists on disk.
            new FileOutputStream(path).close();
        }
        // Registers Photos under the media-store authority, so the gallery's media queries reach
        // it.
        Robolectric.setupContentProvider(Photos.class, MediaStore.AUTHORITY);
        Intent intent = new Intent(app, NaverLabCoverGalleryActivity.class)
                .putExtra("extra_weathercover_exist", false).putExtra("extra_package_exists", new String[0]);
        controller = Robolectric.buildActivity(NaverLabCoverGalleryActivity.class, intent).setup();
        gallery = controller.get();
        idle();
    }

    private static void idle() {
        // Runs the tasks queued on the main looper, so that posted UI work has happened before the
        // next step.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps a tile of the grid on screen. */
    private void tap(int position) {
        RecyclerView list = (RecyclerView) gallery.getSupportFragmentManager()
                .findFragmentById(R.id.activity_cv_gallery_fragment).getView().findViewById(R.id.list);
        // Measuring and laying out by hand gives the RecyclerView a size in the test. Without it
        // no view holders are bound and findViewHolderForAdapterPosition returns null.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        idle();
    }

    private String title() {
        return ((TextView) gallery.findViewById(R.id.title)).getText().toString();
    }

    private void next() {
        gallery.findViewById(R.id.activity_cv_gallery_next).performClick();
        idle();
    }

    @Test
    public void aPhotoOfAnAlbumBecomesTheCover() throws Exception {
        open();
        tap(3); // camera, server covers, weather, then the album
        // The album tile opens a grid of its photos, titled with the folder name, trip.
        assertEquals("trip", title());
        // Picked and dropped again: nothing to save.
        tap(0);
        tap(0);
        // Tapping tile 0 twice picks it and then drops it, and with nothing picked the next button
        // is disabled.
        assertFalse(gallery.findViewById(R.id.activity_cv_gallery_next).isEnabled());
        tap(1);
        assertTrue(gallery.findViewById(R.id.activity_cv_gallery_next).isEnabled());
        next();
        assertTrue(gallery.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(gallery).getResultCode());
        // The result is a JSON array of picks, and a photo pick keeps its file path under
        // detail.path.
        JSONArray result = new JSONArray(shadowOf(gallery).getResultIntent().getStringExtra("extra_result"));
        assertEquals(1, result.length());
        assertEquals(Photos.paths[1], result.getJSONObject(0).getJSONObject("detail").getString("path"));
    }

    @Test
    public void aServerCoverOrTheWeatherIsChosenFromItsTile() throws Exception {
        open();
        tap(1);
        assertEquals("기본 커버", title());
        // Inside the server covers' grid, tile 2 is picked and returned with type default.
        tap(2);
        next();
        JSONArray result = new JSONArray(shadowOf(gallery).getResultIntent().getStringExtra("extra_result"));
        assertEquals("default", result.getJSONObject(0).getString("type"));

        // open() replaces controller and gallery with a fresh activity, so the weather case starts
        // again from the first grid.
        open();
        tap(2);
        assertEquals("현재 날씨", title());
        // toggle_view picks the weather cover, and the result reports it through
        // extra_result_type.
        gallery.findViewById(R.id.toggle_view).performClick();
        next();
        assertEquals("add_weather", shadowOf(gallery).getResultIntent().getStringExtra("extra_result_type"));
    }

    @Test
    public void confirmingBackFromAnAlbumReturnsToTheFirstGrid() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        open();
        tap(3);
        tap(1);
        // Back from the album after a pick brings up an AlertDialog, whose positive button
        // confirms going back.
        gallery.onBackPressed();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // No activity is started, the back stack is empty and CoverSelectFragment is shown again,
        // so confirming stays inside the gallery.
        assertNull(shadowOf(gallery).getNextStartedActivity());
        assertEquals(0, gallery.getSupportFragmentManager().getBackStackEntryCount());
        assertTrue(gallery.getSupportFragmentManager().findFragmentById(R.id.activity_cv_gallery_fragment) instanceof CoverSelectFragment);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // a sandbox of its own: the theme it loads stays out of the other cases
    public void aPackagesIconOpensItsDetailAlsoAfterRecreation() throws Exception {
        // Writes a cached cover list whose theme has one package keyed spring into the cache
        // directory before open(). This gives the package grid one entry.
        try (FileWriter out = new FileWriter(new File(RuntimeEnvironment.getApplication().getCacheDir(), "default_cover.dat"))) {
            out.write("{\"timestamp\":1,\"theme\":{\"timestamp\":1,\"photos\":[],\"details\":[{\"key\":\"spring\","
                    + "\"thumbnailUrl\":\"Spring\",\"description\":\"20991231\",\"tags\":[{\"key\":\"http://127.0.0.1:1/s.png\"}]}]}}");
        }
        open();
        tap(2); // camera, server covers, then the packages
        RecyclerView grid = (RecyclerView) gallery.findViewById(R.id.package_select_package_grid);
        grid.measure(0, 0);
        grid.layout(0, 0, 1000, 2000);
        // The package icon, rather than the whole row, opens the detail screen. Its title is the
        // value of the package's thumbnailUrl field.
        grid.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.cover_gallery_package_icon).performClick();
        idle();
        assertEquals("Spring", title());
        // Turned and recreated: the detail shows the package again, and its toggle picks it in the list.
        controller.recreate();
        gallery = controller.get();
        idle();
        assertEquals("Spring", title());
        // cover_gallery_package_select picks the package, and going back to the grid keeps that
        // pick for next().
        gallery.findViewById(R.id.cover_gallery_package_select).performClick();
        gallery.onBackPressed();
        idle();
        next();
        JSONArray result = new JSONArray(shadowOf(gallery).getResultIntent().getStringExtra("extra_result"));
        // A package pick is returned with the package's key in select_key.
        assertEquals("spring", result.getJSONObject(0).getString("select_key"));
    }

    @Test
    @Config(shadows = LabBrowserFeaturesTest.ShadowMediaScanner.class)
    public void aCameraShotBecomesTheCover() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        open();
        tap(0);
        // Tile 0 starts an ACTION_IMAGE_CAPTURE intent with an output URI instead of opening a
        // grid.
        Intent camera = shadowOf(gallery).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        String shot = ((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath();
        // An OK result with no data intent is enough. The gallery sets its result with the file at
        // EXTRA_OUTPUT as the single pick.
        shadowOf(gallery).receiveResult(camera, Activity.RESULT_OK, null);
        idle();
        JSONArray result = new JSONArray(shadowOf(gallery).getResultIntent().getStringExtra("extra_result"));
        assertEquals(shot, result.getJSONObject(0).getJSONObject("detail").getString("path"));
        assertEquals("ca", result.getJSONObject(0).getString("desc"));
    }
}
