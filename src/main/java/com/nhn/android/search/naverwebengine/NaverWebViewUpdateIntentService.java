/*
 * Installs or refreshes the web engine's native files on the IntentService worker thread, then
 * reports a result code through an optional ResultReceiver passed in the "result_receiver" extra.
 * It checks free space first, then skips work when the stored version already matches the engine
 * package's versionCode. Otherwise it unzips the engine package's zip asset into files/webkit on a
 * first install, or into files/webkit_new when a complete install already exists. On success it
 * records the package version under the installed or temp preference key, and on failure it
 * deletes the target directory.
 */
package com.nhn.android.search.naverwebengine;

import android.app.IntentService;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.os.ResultReceiver;
import android.text.TextUtils;

import com.nhn.android.log.Logger;
import com.nhn.webkit.WebEngine;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class NaverWebViewUpdateIntentService extends IntentService {

    // result codes: 2 = installed or already current, 3 = failure, 5 = not enough free space
    @Override
    protected void onHandleIntent(Intent intent) {
        Logger.d("NaverWebViewUpdateIntentService", "update service start");
        int resultCode;
        ResultReceiver receiver = intent.getParcelableExtra("result_receiver");
        // Space is checked before the version, so a low-space device gets 5 even when the stored
        // version is already current.
        if (!hasEnoughSpace()) {
            resultCode = 5;
        } else if (WebEngineVersions.isSavedVersionCurrent(this)) {
            resultCode = 2;
        } else {
            try {
                boolean isAlreadyInstalled = WebEngineVersions.hasInstalledAssets(getApplicationContext());
                PackageManager pm = this.getPackageManager();
                String filesPath  = this.getFilesDir().getAbsolutePath();
                if (TextUtils.isEmpty(filesPath)) {
                    filesPath = "/data/data/com.nhn.android.search/files";
                }

                String dirPath;
                // With a complete install already in webkit, the new files go to webkit_new and
                // the files in webkit are left untouched.
                if (isAlreadyInstalled) {
                    dirPath = filesPath + "/webkit_new";
                } else {
                    dirPath = filesPath + "/webkit";
                }

                File dirFile = new File(dirPath);
                if (!dirFile.exists()) {
                    dirFile.mkdirs();
                }
                // If the engine package is not installed, this throws NameNotFoundException, which
                // the catch below turns into result 3.
                Resources resources = pm.getResourcesForApplication(WebEngine.NAVER_WEBENGINE_PKGNAME);
                PackageInfo pInfo = pm.getPackageInfo(WebEngine.NAVER_WEBENGINE_PKGNAME, 0);

                resultCode = extractAssets(dirPath, resources.getAssets());
                // The version written to the temp key is not read by isSavedVersionCurrent, which
                // compares only the installed key.
                if (resultCode == 2) {
                    if (isAlreadyInstalled) {
                        WebEngineVersions.saveTempVersion(getBaseContext(), pInfo.versionCode);
                    } else {
                        WebEngineVersions.saveInstalledVersion(getBaseContext(), pInfo.versionCode);
                    }
                } else {
                    // Removes the partly extracted output so that a later run starts from an empty
                    // directory.
                    deleteRecursively(dirFile);
                }
            } catch (Exception e) {
                Logger.d("NaverWebViewUpdateIntentService", "update service fail");
                resultCode = 3;
            }
        }
        if(receiver != null) {
            receiver.send(resultCode, null);
        }
    }

    public static String libraryName = "libhiggs_web_engine.so";

    public static String pakName = "content_shell.pak";

    public static String zipName = "web_engine.zip";

    /**
     * 30 * 1024 = 30720 bytes per read.
     */
    private static int bufferSize = 30 * 1024;

    /**
     * Returns 2 only when every zip entry is written out, otherwise 3. Each entry is written as a
     * file directly under directoryPath, and no parent directories are created for entry names.
     */
    private int extractAssets(String directoryPath, AssetManager assets) {
        int result = 2;
        BufferedOutputStream bufferedOutputStream = null;
        ZipInputStream zipInputStream = null;
        boolean setToDefault = false;
        try {
            BufferedInputStream bufferedInputStream = new BufferedInputStream(assets.open(zipName));

            zipInputStream = new ZipInputStream(bufferedInputStream);
            byte[] buf = new byte[bufferSize];
            ZipEntry zipEntry;

            while ((zipEntry = zipInputStream.getNextEntry()) != null) {
                Logger.i("higgs_update", "[unzip] " + zipEntry.getName());
                bufferedOutputStream = null;

                try {
                    // refuse entries that would resolve outside the target directory
                    File entryFile = new File(directoryPath + "/" + zipEntry.getName());
                    // Example: with directoryPath /files/webkit, the entry "../x" resolves to
                    // /files/x, which lacks the prefix "/files/webkit/", so extraction stops with
                    // result 3. The appended separator keeps a sibling such as /files/webkit2 from
                    // matching.
                    if (!entryFile.getCanonicalPath().startsWith(new File(directoryPath).getCanonicalPath() + File.separator)) {
                        throw new IOException("Invalid zip entry: " + zipEntry.getName());
                    }
                    bufferedOutputStream = new BufferedOutputStream(new FileOutputStream(directoryPath + "/" + zipEntry.getName()));

                    int readCount = 0;
                    // read returns -1 at the end of the current entry. A zero count is treated as
                    // a failure: it sets setToDefault and throws, and the outer catch sets 3.
                    while ((readCount = zipInputStream.read(buf)) != -1) {
                        if (readCount > 0) {
                            bufferedOutputStream.write(buf, 0, readCount);
                        } else {
                            Logger.d("higgs_update", "[unzip] " + zipEntry.getName() + " cannot be unzipped.");
                            setToDefault = true;
                            throw new IOException();
                        }
                    }

                    bufferedOutputStream.flush();
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    result = 3;
                    break;
                } finally {
                    if (bufferedOutputStream != null) {
                        bufferedOutputStream.close();
                    }
                }
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            result = 3;
        } catch (IOException e) {
            e.printStackTrace();
            result = 3;
        } catch (Exception e) {
            e.printStackTrace();
            result = 3;
        } finally {
            // The zip stream is closed here unless a zero-length read set setToDefault.
            if (!setToDefault && zipInputStream != null) {
                try {
                    zipInputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return result;
    }

    /**
     * Deletes only the direct children, then the directory itself.
     */
    private void deleteRecursively(File file) {
        if (file.isDirectory()) {
            File[] containFiles = file.listFiles();
            for (File containFile : containFiles) {
                containFile.delete();
            }
        }
        file.delete();
    }

    /**
     * Requires strictly more than minFreeSpace bytes. A null files dir counts as 0 bytes, and any
     * exception gives false.
     */
    private boolean hasEnoughSpace() {
        try {
            File path = getApplicationContext().getFilesDir();

            long size = path != null ? path.getFreeSpace() : 0l;

            if (size > minFreeSpace) {
                return true;
            }

            return false;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 120 * 1024 * 1024 = 125829120 bytes, which still fits in int arithmetic before widening.
     */
    private static long minFreeSpace = 120 * 1024 * 1024;

    /**
     * The no-argument constructor lets the system create the service. The string names the worker
     * thread.
     */
    public NaverWebViewUpdateIntentService() {
        super("naver_webview_update_service");
    }

    public NaverWebViewUpdateIntentService(String name) {
        super(name);
    }
}
