/*
 * Static helpers that reach the running application's context, system services, resources, package
 * data and main-thread handler without needing a Context argument. Nearly every method goes
 * through getContext, which returns the context stored by DefaultApplication and, when none is
 * stored yet, asks the platform for the current Application by reflection. Methods that touch the
 * handler, the app-state listener list or the network notifier cast that context to
 * DefaultApplication, so the app's Application class must be DefaultApplication or a subclass. The
 * toast helpers move to the main thread through that handler when called from another thread.
 */
package com.nhn.android.baseapi;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.Resources;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Base64;
import android.view.Display;
import android.view.WindowManager;
import android.widget.Toast;

import java.security.MessageDigest;
import java.util.List;

@SuppressWarnings("deprecation")
@SuppressLint("NewApi")
public class DefaultAppContext
{

    /**
     * Finds the running-process entry whose pid is this process's pid and reports whether its name
     * is exactly the package name, the name of the default process. A secondary process such as
     * "pkg:remote" gives false, and a list with no matching pid gives true.
     */
    public static boolean checkDefaultProcess() {
        ActivityManager am = (ActivityManager) getContext().getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> appList = am.getRunningAppProcesses();
        String packageName = getContext().getPackageName();

        for (int i = 0; i < appList.size(); i++) {
            ActivityManager.RunningAppProcessInfo app = appList.get(i);
            if (android.os.Process.myPid() != app.pid) {
                continue;
            }

            if (!app.processName.equals(packageName)) {
                return false;
            }

            return true;
        }
        return true;
    }

    /**
     * Builds the name "package:postfix" and tests whether this pid's process has exactly that
     * name. For package com.example.app and postfix "sync" it compares against
     * "com.example.app:sync". The result is false when no entry matches the pid.
     */
    public static boolean checkProcess(String _postFix)
    {
        boolean samePid = false;

        String fullProcessName = String.format("%s:%s", getContext().getPackageName(), _postFix);

        ActivityManager am = (ActivityManager) getContext().getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> appList = am.getRunningAppProcesses();

        for (int i = 0; i < appList.size(); i++) {
            ActivityManager.RunningAppProcessInfo app = appList.get(i);
            if (android.os.Process.myPid() != app.pid) {
                continue;
            }

            samePid = TextUtils.equals(app.processName, fullProcessName);

            break;
        }

        return samePid ? true : false;
    }

    public static ActivityManager getActivityManager() {
        return (ActivityManager) getContext().getSystemService(Context.ACTIVITY_SERVICE);
    }

    public static AlarmManager getAlarmManager() {
        return (AlarmManager) getContext().getSystemService(Context.ALARM_SERVICE);
    }

    /**
     * @return application's ApplicationInfo Object
     */
    public static ApplicationInfo getAppInfo()
    {
        ApplicationInfo info = null;

        try {
            PackageManager pkgMgr = getContext().getPackageManager();
            // GET_META_DATA makes the platform fill info.metaData, which getMetaData reads. Any
            // failure is swallowed, and null is returned.
            info = pkgMgr.getApplicationInfo(getContext().getPackageName(), PackageManager.GET_META_DATA);
        } catch (Exception e) {
        }

        return info;
    }

    /**
     * @return Application Instance
     */
    public static Application getApplication()
    {
        Application application = null;

        try {
            // ActivityThread is tried first and AppGlobals only when that returns null. An
            // exception from the first attempt skips the second, and null is returned.
            application = getApplicationUsingReflection();
            if (application == null) {
                application = getApplicationUsingReflection2();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return application;
    }

    public static ConnectivityManager getConnectivityManager() {
        return (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    /**
     * @return applicaton context.
     */
    public static Context getContext()
    {
        // Uses the context that DefaultApplication stored in onCreate or setAppContext. Before
        // that, the context comes from reflection, which can return null.
        if (DefaultApplication.mApplicationContext != null) {
            return DefaultApplication.mApplicationContext;
        } else {
            return getApplication();
        }
    }

    public static String getCurrentProcessName()
    {
        String retVal = null;

        ActivityManager am = (ActivityManager) getContext().getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> appList = am.getRunningAppProcesses();

        // The result is the name of the entry whose pid matches this process, or null when no
        // entry does.
        for (int i = 0; i < appList.size(); i++) {
            ActivityManager.RunningAppProcessInfo app = appList.get(i);
            if (android.os.Process.myPid() != app.pid) {
                continue;
            }

            retVal = app.processName;
            break;
        }

        return retVal;
    }

    /**
     * @param id
     * @return drawable format
     */
    public static Drawable getDrawable(int id)
    {
        // Uses the single-argument form of Resources.getDrawable, which applies no theme.
        return resources().getDrawable(id);
    }

    public static String getFormattedString(int _id, Object... _args)
    {
        String strResFormat = getContext().getString(_id);
        // Example: a string resource "%d of %d" with the arguments 3 and 5 gives "3 of 5". The
        // formatting uses the default locale.
        return String.format(strResFormat, _args);
    }

    public static int getIdentifier(String resName, String defType)
    {
        // Looks names up only in this app's package and returns 0 when no resource named resName
        // of type defType exists.
        return resources().getIdentifier(resName, defType, getContext().getPackageName());
    }

    public static String getMetaData(String key)
    {
        String value = null;
        ApplicationInfo info = getAppInfo();

        // The result is null when the app info can't be read, when the manifest declares no
        // meta-data, when the key is absent, or when its value isn't a String.
        if (info != null && info.metaData != null) {
            value = info.metaData.getString(key);
        }

        return value;
    }

    public static PackageInfo getPackageInfo()
    {
        PackageInfo packageInfo = null;

        PackageManager pm = getContext().getPackageManager();
        try {
            // Exceptions such as NameNotFoundException are swallowed, and null is returned.
            packageInfo = pm.getPackageInfo(getContext().getPackageName(), PackageManager.GET_META_DATA);
        } catch (Exception e) {
        }

        return packageInfo;
    }

    /**
     * 소프트웨어 버튼을 포함한 실제 디바이스 전체 영역의 크기를 반환합니다.
     * <ul>
     * <li>getRawDisplaySize().x: 전체 영역의 너비</li>
     * <li>getRawDisplaySize().y: 전체 영역의 높이</li>
     * </ul>
     */
    public static Point getRawDisplaySize() {
        Display display = getWindowManager().getDefaultDisplay();
        Point point = new Point();

        // Display.getRealSize exists from API 17. On older releases the point stays (0, 0).
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            display.getRealSize(point);
        }

        return point;
    }

    public static String getSignatureDigest()
    {
        String signature = null;

        try {
            // Starts as "" so that a package whose signature array is empty returns "" rather than
            // null.
            signature = "";
            PackageManager ma = getContext().getPackageManager();
            PackageInfo pa = ma.getPackageInfo(getContext().getPackageName(), PackageManager.GET_SIGNATURES);

            // Each pass overwrites signature, so when there are several signing certificates only
            // the last one's digest is returned.
            for (Signature curSign : pa.signatures) {
                byte[] sa = curSign.toByteArray();

                MessageDigest md = MessageDigest.getInstance("SHA-1");
                // SHA-1 gives 20 bytes, which flag 0 (Base64.DEFAULT) encodes as 28 characters
                // followed by a newline.
                signature = Base64.encodeToString(md.digest(sa), 0);
            }

        } catch (Exception e) {
            // Any failure, such as a missing package or algorithm, returns null instead of the
            // partial "".
            e.printStackTrace();
            signature = null;
        }

        return signature;
    }

    @SuppressWarnings("SameParameterValue")
    public static int getStatusBarHeight()
    {
        // Looks up the framework's own dimen resource. Found resources have nonzero ids, so 0 is
        // returned when the platform doesn't define it.
        int resourceId = resources().getIdentifier("status_bar_height", "dimen", "android");
        int result = 0;
        if (resourceId > 0) {
            result = resources().getDimensionPixelSize(resourceId);
        }

        return result;
    }

    /**
     * @param _id
     * @return String format
     */
    public static String getString(int _id)
    {
        return getContext().getString(_id);
    }

    public static TelephonyManager getTelephonyManager() {
        return (TelephonyManager) getContext().getSystemService(Context.TELEPHONY_SERVICE);
    }

    public static WindowManager getWindowManager() {
        return (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
    }

    public static Handler handler()
    {
        // Requires the context to be a DefaultApplication. Its Handler was created in that class's
        // constructor, so work posted through it runs on the main looper.
        return ((DefaultApplication) getContext()).mHandler;
    }

    public static boolean isDebggable()
    {
        ApplicationInfo info = getContext().getApplicationInfo();

        // Reads the debuggable flag that the platform derives from the manifest. The showDevToast
        // overloads depend on it to show toasts only in debuggable builds.
        return (info.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0 ? true : false;
    }

    public static boolean isMainThread()
    {
        // A thread without a Looper has a null myLooper(), which never equals the main looper, so
        // the result is false.
        if (Looper.getMainLooper().equals(Looper.myLooper())) {
            return true;
        } else {
            return false;
        }
    }

    @SuppressWarnings("SameParameterValue")
    public static void notifyAppState(int _state)
    {
        // Listeners run synchronously on the caller's thread in registration order. Registering or
        // removing a listener from inside onStateChanged changes the LinkedList during iteration
        // and throws ConcurrentModificationException.
        for (OnAppStateListener listener : ((DefaultApplication) getContext()).mAppStateListenerList) {
            listener.onStateChanged(_state);
        }
    }

    public static void post(Runnable r)
    {
        handler().post(r);
    }

    public static void postDelayed(Runnable r, int delay)
    {
        // The delay is in milliseconds, as Handler.postDelayed expects.
        handler().postDelayed(r, delay);
    }

    /**
     * Appends with no duplicate check, so a listener registered twice is notified twice. Each
     * unregister call removes only one occurrence.
     */
    public static void registerAppStateListener(OnAppStateListener _listener)
    {
        ((DefaultApplication) getContext()).mAppStateListenerList.add(_listener);
    }

    public static void registerNetworkChangeListener(ConnectionNotifier.OnNetworkChangeListener _listener)
    {
        // The notifier is created, and its network monitor registered, only on the first
        // registration. Later calls only add the listener.
        if (((DefaultApplication) getContext()).mConnectionNotifier == null) {
            ((DefaultApplication) getContext()).mConnectionNotifier = new ConnectionNotifier(getContext());
            ((DefaultApplication) getContext()).mConnectionNotifier.registerNetworkMonitor(getContext());
        }

        ((DefaultApplication) getContext()).mConnectionNotifier.addListener(_listener);
    }

    public static Resources resources()
    {
        return getContext().getResources();
    }

    /**
     * TaskRunner를 Main Thread로 부터 수행시킨다. (수행시킬 Method를 생성후 start시킴)
     * 
     * @param _methodName
     *            : 수행시킬 Method 이름
     * @param _requestor
     *            : 수행시킬 Method를 가진 객체
     * @return : 수행된 TaskRunner
     */
    public static TaskRunner runOnJobTask(String _methodName, Object _requestor, boolean _inMain, Object... _params)
    {
        TaskRunner retVal = null;
        TaskRunner newTaskRunner = new TaskRunner();
        newTaskRunner.setParams(_params);

        // The thread starts only when setMethod accepts the requestor and method name. Otherwise
        // nothing runs and null is returned.
        if (newTaskRunner.setMethod(_requestor, _methodName)) {
            retVal = newTaskRunner;
            new Thread(retVal).start();
        }
        return retVal;
    }

    /**
     * TaskRunner를 Main Thread로 수행시킨다. (수행시킬 Method를 생성후 post시킴)
     * 
     * @param _methodName
     *            : 수행시킬 Method 이름
     * @param _requestor
     *            : 수행시킬 Method를 가진 객체
     * @return : 수행된 TaskRunner
     */
    public static TaskRunner runOnMainTask(String _methodName, Object _requestor, Object... _params)
    {
        TaskRunner newTaskRunner = new TaskRunner();
        newTaskRunner.setParams(_params);

        newTaskRunner.setMethod(_requestor, _methodName);
        // The runner goes through the main-looper handler, so it runs on a later main-thread turn
        // even when this is called from the main thread.
        handler().post(newTaskRunner);
        return newTaskRunner;
    }

    public static void showDevToast(int stringResId, int duration)
    {
        if (isDebggable()) {
            showToast(stringResId, duration);
        }
    }

    public static void showDevToast(String str, int duration)
    {
        if (isDebggable()) {
            showToast(str, duration);
        }
    }

    public static void showToast(int stringResId, int duration)
    {
        // From any thread other than the main one, the toast is posted through handler(). It then
        // appears later, and the caller doesn't wait for it.
        if (Thread.currentThread() != Looper.getMainLooper().getThread()) {
            handler().post(new Runnable()
            {
                public void run()
                {
                    Toast.makeText(getContext(), getString(stringResId), duration).show();
                }
            });
        } else {
            Toast.makeText(getContext(), getString(stringResId), duration).show();
        }
    }

    public static void showToast(String str, int duration)
    {
        // Uses the same main-thread rule as the resource-id overload, with the text already
        // resolved.
        if (Thread.currentThread() != Looper.getMainLooper().getThread()) {
            handler().post(new Runnable()
            {
                public void run()
                {
                    Toast.makeText(getContext(), str, duration).show();
                }
            });
        } else {
            Toast.makeText(getContext(), str, duration).show();
        }
    }

    public static void unregisterAppStateListener(OnAppStateListener _listener)
    {
        ((DefaultApplication) getContext()).mAppStateListenerList.remove(_listener);
    }

    /**
     * Expects an earlier registerNetworkChangeListener call, because mConnectionNotifier is
     * created only there.
     */
    public static void unregisterNetworkChangeListener(ConnectionNotifier.OnNetworkChangeListener _listener)
    {
        ((DefaultApplication) getContext()).mConnectionNotifier.removeListener(_listener);
    }

    protected static Application getApplicationUsingReflection() throws Exception
    {
        // Reflectively calls the static ActivityThread.currentApplication(), which is why invoke
        // gets a null target.
        return (Application) Class.forName("android.app.ActivityThread").getMethod("currentApplication")
                .invoke(null, (Object[]) null);
    }

    protected static Application getApplicationUsingReflection2() throws Exception
    {
        // Second route, which getApplication uses only when the first returns null. It calls the
        // static AppGlobals.getInitialApplication() the same way.
        return (Application) Class.forName("android.app.AppGlobals").getMethod("getInitialApplication")
                .invoke(null, (Object[]) null);
    }

}
