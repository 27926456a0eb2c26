/*
 * Collects a device and app diagnostic report for support and hands it to a mail app. Support mode
 * is switched on by checkLogKeyFile. It looks for a key file in three external storage folders,
 * creates the working folders, and reads a server and an email address into shared static fields
 * through loadConfig. reportLog then builds the text report with createReport, writes it and
 * copied app files into LOG_PATH, zips that folder into DEFAULT_PATH and passes the zip to
 * sendEMail. finish ends the mode by deleting the key files and the whole working folder tree.
 */
package com.nhn.android.system;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.DhcpInfo;
import android.net.TrafficStats;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.StrictMode;
import android.provider.Settings;
import android.text.format.Formatter;
import android.util.DisplayMetrics;
import android.view.View;
import android.webkit.CookieManager;
import android.widget.Toast;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.StringTokenizer;

@SuppressLint("NewApi")
public class AppDetailReport {

    /**
     * Extra values for the report; createReport reads only the WebUA key and skips that line when
     * the key is absent.
     */
    public static Map<String, String> mAppInfo = new HashMap<String, String>();
    /**
     * Working folder on external storage. It holds the zip written by reportLog, which sits
     * outside LOG_PATH so the archive never contains itself.
     */
    public static File DEFAULT_PATH = new File(Environment.getExternalStorageDirectory().getAbsolutePath()
                                            + "/napp_cs/");
    /**
     * Subfolder of DEFAULT_PATH that gathers everything to be zipped: report.txt, copied app files
     * and screenshots, which FileUtils.captureToFile writes to this same path.
     */
    public static File LOG_PATH = new File(Environment.getExternalStorageDirectory().getAbsolutePath()
                                            + "/napp_cs/log/");
    public static AppDetailReport mInstance = null;
    /**
     * Set by loadConfig as soon as a key file is being read, and cleared by finish.
     */
    public static boolean mIsReportMode = false;

    public static String mServer = "";
    public static String mEmail = "";

    /**
     * Creates the shared instance on first call; reportLog builds a fresh instance instead of
     * using this one.
     */
    public static AppDetailReport getInstance() {
        if (mInstance == null) {
            mInstance = new AppDetailReport();
        }
        return mInstance;
    }

    public static boolean captureScreenToFile(View view) {
        return FileUtils.captureToFile(view, 100);
    }

    /**
     * The key files are removed so a later checkLogKeyFile does not switch the mode back on.
     * Deleting DEFAULT_PATH also removes LOG_PATH and any earlier zip; a failed delete is only
     * logged, and the flag is already cleared by then.
     */
    public static void finish(Context context) {
        Toast.makeText(context, "C/S Mode finished ...", Toast.LENGTH_LONG).show();
        mIsReportMode = false;
        deleteKeyFile();
        try {
            FileUtils.delete(DEFAULT_PATH);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Looks in the storage root, Download and one fixed subfolder, in that order, and uses only
     * the first key file found. Returns false and leaves the mode unchanged when none exists.
     */
    public static boolean checkLogKeyFile() {
        String sdcard = Environment.getExternalStorageDirectory().getAbsolutePath();
        boolean result = false;
        String[] PATHS = { sdcard + "/", sdcard + "/Download/", sdcard + "/Naver/" };
        for (String path : PATHS) {
            File keyFile = new File(path, "naverapp.cskey");
            if (keyFile.exists()) {
                // mkdir creates one level only, so DEFAULT_PATH must be made before LOG_PATH
                // inside it. When DEFAULT_PATH already exists, none of these folders is created
                // here.
                if (!DEFAULT_PATH.exists()) {
                    DEFAULT_PATH.mkdir();
                    LOG_PATH.mkdir();

                    File destPath = new File(Environment.getExternalStorageDirectory().getAbsolutePath()
                                                 + "/Android/data/com.nhn.android.search/files/");

                    if (!destPath.exists()) {
                        destPath.mkdir();
                    }
                }
                result = loadConfig(keyFile);
                break;
            }
        }
        return result;
    }

    /**
     * Copies the app database folder and the app's external files folder into LOG_PATH, merging
     * their contents there. Each copy is tried on its own, so a failure in the first does not skip
     * the second.
     */
    public static void copyFiles(Context context) {
        // 1. database
        File dbPath = new File("/data/data/com.nhn.android.search/databases");
        try {
            FileUtils.copyDir(dbPath, LOG_PATH);
        } catch (IOException e) {
            e.printStackTrace();
        }

        // 2. /Android/data
        try {
            FileUtils.copyDir(context.getExternalFilesDir(null), LOG_PATH);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    static boolean loadConfig(File keyFile) {
        try {
            String line = null;
            mIsReportMode = true;
            DataInputStream dis = new DataInputStream(new FileInputStream(keyFile));
            try {
                line = dis.readLine();
                while (line != null) {
                    StringTokenizer st = new StringTokenizer(line);
                    if (st.hasMoreTokens()) {
                        String token = st.nextToken(" ");
                        if (token.equalsIgnoreCase("server")) {
                            mServer = st.nextToken().trim();
                        } else if (token.equalsIgnoreCase("email")) {
                            mEmail = st.nextToken().trim();
                        }
                    }
                    line = dis.readLine();
                }
            } finally {
                dis.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mIsReportMode;
    }

    /**
     * Removes the key file from every searched location, not just the first one that
     * checkLogKeyFile found.
     */
    public static void deleteKeyFile() {
        String sdcard = Environment.getExternalStorageDirectory().getAbsolutePath();
        String[] PATHS = { sdcard + "/", sdcard + "/Download/", sdcard + "/Naver/" };
        for (String path : PATHS) {
            File keyFile = new File(path, "naverapp.cskey");
            if (keyFile.exists()) {
                keyFile.delete();
            }
        }
    }

    /**
     * The report is written first so it is inside LOG_PATH when the folder is zipped. attachFile
     * stays null if zipping fails, and the mail is then started without an attachment.
     */
    public static void reportLog(final Context context) {

        AppDetailReport report = new AppDetailReport();
        String reportStr = report.createReport(context);
        String attachFile = null;

        File logFile = new File(DEFAULT_PATH, "naverapp.cslog");
        FileOutputStream fos;
        try {
            // A failed write is ignored; the report text still goes into the mail body.
            fos = new FileOutputStream(new File(LOG_PATH, "report.txt"));
            fos.write(reportStr.getBytes("UTF-8"));
            fos.close();
        } catch (Exception e) {
        }

        String destPath = Environment.getExternalStorageDirectory().getAbsolutePath()
                          + "/Android/data/"
                          + context.getPackageName()
                          + "/files/";

        try {
            // /Android/data/<package>/files
            FileUtils.copyDir(new File(destPath), LOG_PATH);
        } catch (IOException e) {
            e.printStackTrace();
        }

        try {
            // The zip goes to DEFAULT_PATH, the parent of LOG_PATH, so the walk never reaches the
            // zip itself.
            FileUtils.zipDirectory(LOG_PATH, logFile);
            attachFile = logFile.getAbsolutePath();
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // The mail is only started when at least one account of type com.google exists. Any
            // exception here is swallowed and no mail is started.
            AccountManager am = AccountManager.get(context);
            Account[] accounts = am.getAccountsByType("com.google");
            if (accounts.length > 0) {
                sendEMail(context, mEmail, reportStr, attachFile);
            }
        } catch (Exception e) {

        }
    }

    public static boolean post(final Context c, String url, String attachFile) {
        return false;
    }

    /**
     * Opens a fixed compose activity with the recipient, a fixed subject, the body and an optional
     * attachment given as a file URI. NEW_TASK lets a non-activity context start it. Returns false
     * on any exception, such as the target app being absent. Returns true once the activity is
     * started, not when the mail is sent.
     */
    public static boolean sendEMail(Context context, String to, String body,
                                    String attach) {
        try {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("message/rfc822");
            intent.setClassName("com.google.android.gm",
                                "com.google.android.gm.ComposeActivityGmail");
            intent.putExtra(Intent.EXTRA_EMAIL, new String[] { to });
            intent.putExtra(Intent.EXTRA_SUBJECT, "NaverApp CS");
            intent.putExtra(Intent.EXTRA_TEXT, body);
            if (attach != null) {
                intent.putExtra(Intent.EXTRA_STREAM,
                                Uri.parse("file://" + attach));
            }
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    /**
     * Appends 'title : value' with a CRLF line end; a null value leaves nothing after the colon.
     */
    private void addLine(StringBuilder sb, String title, Object value) {
        sb.append(title);
        sb.append(" : ");
        if (value != null) {
            sb.append(value.toString());
        }

        sb.append("\r\n");
    }

    /**
     * Boolean overload; the value prints as true or false.
     */
    private void addLine(StringBuilder sb, String title, boolean value) {
        sb.append(title);
        sb.append(" : ");
        sb.append(value);
        sb.append("\r\n");
    }

    /**
     * Builds the report as CRLF-separated 'title : value' lines in a fixed order. The sections
     * that read settings, network state or preferences each catch their own failures. A failing
     * section leaves out its lines while the rest still appear.
     */
    public String createReport(Context context) {

        StringBuilder report = new StringBuilder();
        NetworkInfo.CarrierInfo carrierInfo = NetworkInfo.getCarrierInfo(context);

        addLine(report, "Carrier", carrierInfo.carrierName);
        addLine(report, "Roaming", carrierInfo.isRoaming);
        addLine(report, "AirPlanMode", NetworkInfo.isAirplainMode(context));
        addLine(report, "Rooting ", isKernelRooting() ? "YES" : "NO");
        addLine(report, "OS", String.format("%s; %s; %s - %s",
                                            Build.MODEL,
                                            Build.VERSION.CODENAME,
                                            Build.VERSION.RELEASE, Build.MANUFACTURER));
        addLine(report, "LCS DeviceID", DeviceID.getUniqueDeviceId(context));
        addLine(report, "Launcher", LauncherInfo.getCurrenrHomeScreenLauncher(context));
        addLine(report, "Locale", Locale.getDefault());

        // The automatic time settings are read from Settings.Global from API 17 and from
        // Settings.System before that. A value of 1 prints YES and any other value prints NO; if
        // the first setting is missing, neither line is added.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            try {
                int autoTimeZone = Settings.Global.getInt(context.getContentResolver(), Settings.Global.AUTO_TIME_ZONE);
                int autoTime = Settings.Global.getInt(context.getContentResolver(), Settings.Global.AUTO_TIME);

                addLine(report, "AutoTimeZone", autoTimeZone == 1 ? "YES" : "NO");
                addLine(report, "AutoTime", autoTime == 1 ? "YES" : "NO");
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            try {
                int autoTimeZone = Settings.System.getInt(context.getContentResolver(), Settings.System.AUTO_TIME_ZONE);
                int autoTime = Settings.System.getInt(context.getContentResolver(), Settings.System.AUTO_TIME);

                addLine(report, "AutoTimeZone", autoTimeZone == 1 ? "YES" : "NO");
                addLine(report, "AutoTime", autoTime == 1 ? "YES" : "NO");
            } catch (Settings.SettingNotFoundException e) {
                e.printStackTrace();
            }
        }

        try {
            String linkType = NetworkInfo.getConnectedNetwork(context);
            addLine(report, "LinkType", linkType);

            // Only a WIFI link adds access point and DHCP details. The addresses are packed ints
            // turned into dotted form, and a null DhcpInfo skips them.
            if (linkType.equals("WIFI")) {
                addLine(report, "WIFI AP", NetworkInfo.getWifiAPName(context));
                DhcpInfo dhcpInfo = NetworkInfo.getDhcpInfo(context);
                if (dhcpInfo != null) {
                    addLine(report, "IP Address", Formatter.formatIpAddress(dhcpInfo.ipAddress));
                    addLine(report, "Gateway", Formatter.formatIpAddress(dhcpInfo.gateway));
                    addLine(report, "Netmask", Formatter.formatIpAddress(dhcpInfo.netmask));
                    addLine(report, "DNS1", Formatter.formatIpAddress(dhcpInfo.dns1));
                    addLine(report, "Lease Time", dhcpInfo.leaseDuration);
                }
            } else if (linkType.equals("MOBILE")) {

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // For example, 1080 x 1920 [density= 3.000000,densityDpi= 480].
        addLine(report, "Display", String.format("%d x %d [density= %f,densityDpi= %d]",
                                                 dm.widthPixels, dm.heightPixels, dm.density, dm.densityDpi));

        addLine(report, "Memory(Free/Busy)/Tot", String.format("(%d/%d)/%d",
                                                               StorageInfo.getFreeMemory(),
                                                               StorageInfo.getBusyMemory(),
                                                               StorageInfo.getTotalMemory()));

        // Free and total are joined as raw numbers, free/total, unlike the SD card line below,
        // which formats them into readable sizes.
        addLine(report, "Internal Storage", "" +
                StorageInfo.getFree(context, Environment.getRootDirectory())
                + "/"
                + StorageInfo.getTotal(context, Environment.getRootDirectory()));

        addLine(report, "Data Storage", "" +
                StorageInfo.getFree(context, Environment.getDataDirectory())
                + "/"
                + StorageInfo.getTotal(context, Environment.getDataDirectory()));

        if (StorageInfo.hasStorage(false)) {
            long sdFree = StorageInfo.getSDCardFree();
            long sdTot = StorageInfo.getSDCardTot();
            addLine(report, "SDCard", Formatter.formatFileSize(context, sdFree) + "/"
                    + Formatter.formatFileSize(context, sdTot));
        }

        String webUa = mAppInfo.get("WebUA");
        if (webUa != null) {
            addLine(report, "Webview UA", webUa);
        }

        SharedPreferences prefs = context.getSharedPreferences((String) null, Context.MODE_PRIVATE);

        // Times missing from the preferences default to 0, so they print the epoch start in the
        // device time zone.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd HHmmss");
        try {
            // 프로세스 시작시간
            long pTime = prefs.getLong("prefProcessStartTime", 0);
            addLine(report, "App Process STime", sdf.format(new Date(pTime)));

            // Main Activity 시작시간
            long mTime = prefs.getLong("keyActiveAppStartTime", 0);
            addLine(report, "Main STime", sdf.format(new Date(mTime)));
        } catch (Exception e) {
        }

        // Mobile Rx,Tx
        addLine(report, "Mobile Rx", String.format("%d/%d",
                                                   TrafficStats.getMobileRxBytes(), TrafficStats.getTotalRxBytes()));
        // Like the Rx line above, this prints mobile bytes over total bytes since boot;
        // TrafficStats gives -1 where a counter is not supported.
        addLine(report, "Mobile Tx", String.format("%d/%d",
                                                   TrafficStats.getMobileTxBytes(), TrafficStats.getTotalTxBytes()));

        // Cookies are read for one fixed host only, and the line is skipped when that host has
        // none.
        String cookieString = CookieManager.getInstance().getCookie("naver.com");
        if (cookieString != null) {
            addLine(report, "Naver Cookie", cookieString);
        }

        // VmPolicy, ThreadPolicy
        addLine(report, "StrictMode VmPolicy", StrictMode.getVmPolicy() == StrictMode.VmPolicy.LAX);
        // This line and the VmPolicy line print true only when the current policy is the LAX
        // constant object itself, compared by reference.
        addLine(report, "StrcitMode ThreadPolicy", StrictMode.getThreadPolicy() == StrictMode.ThreadPolicy.LAX);

        return report.toString();
    }

    // TODO : 루팅 여부 처리를 위함. 좀더 효율적인 방법이 없을까?
    boolean isKernelRooting() {
        // Counts the device as rooted when launching su succeeds, and destroys the started process
        // at once. Any exception, such as su not being found, gives false.
        boolean rooting = true;
        try {
            Process process = Runtime.getRuntime().exec("su");
            process.destroy();
        } catch (Exception e) {
            rooting = false;
        }
        return rooting;
    }
}
