/*
 * Checks how WebEngineChecker, WebEngineLoader and WebEngineHelper decide between the Android
 * WebView and the separate engine package. The decision depends on the package installed in the
 * shadow package manager, the two files unpacked under filesDir/webkit, and the version recorded
 * by WebEngineVersions. It also checks that WebEngineDataManager finds a local storage file by
 * host in a folder.
 */
package com.nhn.android.search.ui.webengine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageInfo;

import com.nhn.android.search.naverwebengine.NaverWebViewUpdateIntentService;
import com.nhn.android.search.naverwebengine.WebEngineVersions;
import com.nhn.webkit.WebEngine;
import com.nhn.webkit.WebEngineDataManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WebEngineHelperTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private void installEnginePackage(int versionCode) {
        PackageInfo info = new PackageInfo();
        info.packageName = WebEngine.NAVER_WEBENGINE_PKGNAME;
        info.versionCode = versionCode;
        // The package is installed in Robolectric's package manager under the engine's package
        // name with the given version code.
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    private void unpack(String name) throws Exception {
        File dir = new File(app.getFilesDir(), "webkit");
        dir.mkdirs();
        // Only the file's presence matters, so a single byte is written to it.
        FileOutputStream out = new FileOutputStream(new File(dir, name));
        out.write(1);
        out.close();
    }

    private String checkUpdate() {
        final List<String> result = new ArrayList<String>();
        WebEngineHelper.checkUpdate(app, new WebEngineHelper.LoadListener() {
            @Override
            public void onUpdateChecked() {
                result.add("checked");
            }

            @Override
            public void onUpdateCheckFailed(int code) {
                result.add("failed " + code);
            }
        });
        // Reading index 0 needs the listener to have been called before checkUpdate returns.
        // Otherwise the list is empty and get(0) throws.
        return result.get(0);
    }

    /** The Android WebView is used until both engine files are unpacked; an unpacked engine matching the installed package counts as checked. */
    @Test
    public void engineIsUsedOnlyWhenUnpackedAndCurrent() throws Exception {
        // With no engine package installed, the checker reports it unavailable and the loader
        // keeps the Android WebView.
        WebEngineChecker.init(app, true);
        assertFalse(WebEngineChecker.isAvailable());
        assertTrue(WebEngineLoader.shouldUseAndroidWebView());

        installEnginePackage(201);
        assertTrue(WebEngineChecker.isAvailable());
        unpack(NaverWebViewUpdateIntentService.libraryName);
        // The library file alone is not enough. Only once the pak file is also present does the
        // loader leave the Android WebView.
        assertTrue(WebEngineLoader.shouldUseAndroidWebView());
        unpack(NaverWebViewUpdateIntentService.pakName);
        assertFalse(WebEngineLoader.shouldUseAndroidWebView());
        assertTrue(WebEngineChecker.isXWalkInstalled());

        // Unpacked from another version of the package: the update check fails.
        WebEngineVersions.saveInstalledVersion(app, 200);
        // The recorded version 200 differs from the installed 201, so the check fails with code 3.
        // Recording 201 makes it pass.
        assertEquals("failed 3", checkUpdate());
        WebEngineVersions.saveInstalledVersion(app, 201);
        assertEquals("checked", checkUpdate());
        // Reset forgets the unpacked version.
        WebEngineHelper.resetWebEngine(app);
        // After the reset, the check fails with the same code as a mismatched version.
        assertEquals("failed 3", checkUpdate());
    }

    /** A missing or older engine package makes the settings screen offer its download. */
    @Test
    public void loaderOffersDownloadForMissingOrOldPackage() {
        final List<String> offered = new ArrayList<String>();
        WebEngineHelper.WebEngineListener listener = new WebEngineHelper.WebEngineListener() {
            @Override
            public void startDownload(String packageName, String url) {
                offered.add(packageName);
            }

            @Override
            public void onError(String desc) {
            }
        };
        // Setting a listener on a fresh loader makes it offer the download at once when the
        // package is missing, taking the count from 0 to 1.
        new WebEngineLoader().setListener(listener);
        assertEquals(1, offered.size());

        installEnginePackage(101);
        new WebEngineLoader().setListener(listener);
        // Version 101 is offered again, taking the count to 2. Version 205 leaves the count at 2.
        assertEquals(2, offered.size());

        installEnginePackage(205);
        new WebEngineLoader().setListener(listener);
        assertEquals(2, offered.size());
        assertEquals(WebEngine.NAVER_WEBENGINE_PKGNAME, offered.get(0));
    }

    /** The engines' local storage file is found in its folder; a folder that isn't there finds nothing. */
    @Test
    public void localStorageFileIsFoundOnlyInAFolderThatIsThere() throws Exception {
        unpack("https_web.portal.example_0.localstorage");
        String folder = new File(app.getFilesDir(), "webkit").getPath();
        // The match is by host inside the file name, and the returned value is the folder path
        // joined to the file name with a slash.
        assertEquals(folder + "/https_web.portal.example_0.localstorage", WebEngineDataManager.findFile(folder, "web.portal.example"));
        assertNull(WebEngineDataManager.findFile(folder + "/none", "web.portal.example"));
        // This makes no assertion, so the test only requires the sync not to throw.
        WebEngineDataManager.syncLocalStorage2(app);
    }
}
