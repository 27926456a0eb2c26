/*
 * Routes page opening for the multi-page in-app browser. Each page is an InAppBrowserFragment
 * tagged with its page name, while the page list, current name, selected index and history live in
 * the MultiWebViewManager2 singleton. init must supply the FragmentManager before anything else.
 * open picks a path by mode, openIntentInFragment and openPage build fragments from a URL or a
 * saved bundle, and captureCurrentPage stores state, title and screenshot for the switcher.
 * Volume-key actions work on the current fragment's WebView.
 */
package com.nhn.android.search.browser.multiwebview;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;

import com.nhn.android.baseui.ScreenInfo;
import com.nhn.android.search.R;
import com.nhn.android.search.browser.InAppBrowserActivity;
import com.nhn.android.search.browser.InAppBrowserFragment;
import com.nhn.android.search.browser.slidewebview.SlideWebViewPopUpWindowListener;
import com.nhn.android.search.dao.ServiceUrls;
import com.nhn.android.search.lab.feature.volume.VolumeKeyActions;
import com.nhn.android.search.ui.common.AppStorage;
import com.nhn.android.system.FileUtils;
import com.nhn.webkit.WebEngine;
import com.nhn.webkit.WebView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;

public class MultiWebViewManager implements VolumeKeyActions
{
    /**
     * Cleared to null by release.
     */
    public static MultiWebViewManager instance = null;

    /**
     * Resolved through AppStorage when clearSavedPages wipes the screenshot directory.
     */
    static String screenshotDir = "/images/screenshots";
    static String shotPrefix = "/shot_";

    String pendingUrl = "";
    public int containerId = 0;
    public Activity activity = null;
    /**
     * Set by init; every fragment transaction and tag lookup goes through it, so those methods
     * fail until init has run.
     */
    FragmentManager fragmentManager = null;
    SlideWebViewPopUpWindowListener slideController = null;

    /**
     * Checks that each saved page bundle can still be read, and wipes all saved pages, the
     * screenshot directory and the saved page-list preferences if any cannot. Runs only for the
     * ANDROID_WEBVIEW engine. Returns 1 when a wipe happened, otherwise 0, including when no files
     * starting with "page" exist.
     */
    public static int clearSavedPages(final Context context)
    {
        boolean wiped = false;

        if (WebEngine.mEngineType != WebEngine.WEBVIEW_TYPE.ANDROID_WEBVIEW)
            return 0;

        String [] pageList = null;
        File savedDir = context.getFilesDir();

        if (savedDir != null)
        {
            pageList = savedDir.list(new FilenameFilter()
            {

                @Override
                public boolean accept(File dir, String name)
                {
                    return name.startsWith("page");
                }
            });
        }

        if (pageList != null && pageList.length > 0)
        {
            try
            {
                // Each load serves only as a readability check; the first exception ends the loop
                // and triggers the wipe, even if earlier files loaded.
                for (int i = 0, size = pageList.length; i < size; i++)
                {
                    Bundle bundle = MultiWebViewManager2.loadBundle(context, pageList[i]);

                    Boolean value = bundle.getBoolean("IS_FROM_ADDVIEW", false);
                    bundle.clear();
                }
            } catch (Exception e)
            {
                // 저장된 페이지를 읽을 수 없으면 저장된 페이지와 스크린샷을 모두 지운다.
                for (int i = 0, size = pageList.length; i < size; i++)
                {
                    File path = new File(savedDir, pageList[i]);
                    boolean result = path.delete();
                }

                File shotDir = AppStorage.getDataDirWithFallback(context, screenshotDir, true);

                try
                {
                    FileUtils.delete(shotDir);
                } catch (IOException e1)
                {
                    e1.printStackTrace();
                }

                // Resets the saved list to "NONE" with no titles and index -1, so the preferences
                // match the now empty storage.
                SharedPreferences p = context.getSharedPreferences("SAVED_WEBVIEW", Activity.MODE_PRIVATE);
                SharedPreferences.Editor editor = p.edit();
                editor.putString("WEBVIEW_NAME_LIST", "NONE");
                editor.putString("WEBVIEW_TITLE_LIST", null);
                editor.putInt("WEBVIEW_LAST_INDEX", -1);
                editor.commit();

                wiped = true;
            }
        }

        return wiped ? 1 : 0;
    }

    /**
     * Writes the view's drawing cache as a JPEG at path with quality 20, and a cropped, half-scale
     * thumbnail at path + "thumb" with quality 50. Any Exception or Error, such as running out of
     * memory, is printed and swallowed, keeping whatever files were already written.
     */
    static void saveViewThumbnail(String path, View view)
    {
        view.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_LOW);
        view.setDrawingCacheEnabled(true);

        Bitmap bmp = view.getDrawingCache();

        if (bmp != null)
        {
            try
            {
                Matrix m = new Matrix();
                m.reset();
                // Applies only to the thumbnail; the full image is written unscaled.
                m.setScale(0.5f, 0.5f);

                FileOutputStream f = null;

                File full_file = new File(path);

                String thumb_path = path +"thumb";
                File thumb_file = new File(thumb_path);

                if (full_file != null)
                {
                    f = new FileOutputStream(full_file);
                    bmp.compress(Bitmap.CompressFormat.JPEG, 20, f);
                    f.close();
                }

                Bitmap thumb;

                //세로모드일때
                if (bmp.getWidth() < bmp.getHeight())
                {
                    // Portrait crop from the top-left at full width, with a height of 0.9206349
                    // times the width, then halved. A 1080x1920 cache gives a 1080x994 crop stored
                    // at about 540x497.
                    thumb = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), (int)(bmp.getWidth()*0.9206349f), m, false);
                    if (thumb != null)
                    {
                        if (thumb_file != null)
                        {
                            f = new FileOutputStream(thumb_file);
                            thumb.compress(Bitmap.CompressFormat.JPEG, 50, f);
                            f.close();
                        }

                        thumb.recycle();
                    }
                } else  {
                    //가로모드일때는 높이에서 40dp를 뺀 크기로 crop 해 준다.

                    int statusBarHeight = ScreenInfo.dp2px(40);

                    // Landscape crop where both sides derive from the height minus 40dp. A
                    // 1920x1080 cache at density 3 gives 1080-120 = 960, a 960x883 crop stored at
                    // about 480x441.
                    thumb = Bitmap.createBitmap(bmp, 0, 0, bmp.getHeight() - statusBarHeight, (int)((bmp.getHeight() - statusBarHeight)*0.9206349f), m, false);
                    if (thumb != null)
                    {
                        if (thumb_file != null)
                        {
                            f = new FileOutputStream(thumb_file);
                            thumb.compress(Bitmap.CompressFormat.JPEG, 50, f);
                            f.close();
                        }

                        thumb.recycle();
                    }
                }

                bmp.recycle();
            } catch (final Exception e)
            {
                e.printStackTrace();
            } catch(Error e)
            {
                e.printStackTrace();
            }

            view.setDrawingCacheEnabled(false);
        }
    }

    /**
     * Delegates to the ScreenShotLoader singleton bound to the application context.
     */
    static void saveWebViewThumbnail(String path, WebView webview )
    {
        ScreenShotLoader rep = ScreenShotLoader.getInstance(webview.getContext().getApplicationContext());
        rep.captureWebView( path, webview);
    }

    /**
     * Resets MultiWebViewManager2's current page and drops the activity, the fragment manager and
     * the static instance, so this object cannot run fragment transactions afterwards.
     */
    public void release()
    {
        MultiWebViewManager2.getInstance().resetCurrent();

        fragmentManager = null;
        activity = null;
        instance = null;

        System.gc();
    }

    /**
     * init must have run first, since slideController is created there.
     */
    public void attachActivity(Activity act)
    {
        slideController.setActivity( (FragmentActivity) act);
    }

    public MultiWebViewManager(Activity act)
    {
        activity = act;
    }

    /**
     * Opens the intent as a new page with a generated name, placed using MultiWebViewManager2's
     * selected index.
     */
    public void openIntent(Intent intent)
    {
        String newFragmentName = MultiWebViewManager2.getInstance().generateName();
        int currentPage = MultiWebViewManager2.getInstance().selectedIndex;

        openIntentInFragment(intent, newFragmentName, currentPage);
    }

    public void openIntentInFragment(Intent intent, final String newFragmentName, final int currentPage)
    {
        // The current page is pushed before anything changes, so restoreLastPage can return to it.
        if (MultiWebViewManager2.getInstance().currentPageName != null)
            MultiWebViewManager2.getInstance().historyStack.push(MultiWebViewManager2.getInstance().currentPageName);

        Uri uri = intent.getData();

        // A trusted-host URI in an InAppBrowserActivity only registers a new home page and
        // releases the activity's web views; no fragment is created.
        if (uri != null && ServiceUrls.isTrustedHost(uri.toString()) && activity instanceof InAppBrowserActivity)
        {
            String name = MultiWebViewManager2.getInstance().newHomeName();
            MultiWebViewManager2.getInstance().addPage(name, currentPage);
            ((InAppBrowserActivity)activity).releaseWebViews();
        }
        else
        {
            // The fragment's tag is newFragmentName, which later lookups by page name rely on.
            InAppBrowserFragment fragment = new InAppBrowserFragment();

            fragment.pageCacheEnabled = true;
            fragment.pendingBundle = intent.getBundleExtra("EXTRA_FILE_UPLOAD");
            fragment.setReferer(intent.getStringExtra("refererUrl"));

            if (uri == null)
            {
                // Without a data URI, the URL comes from the "loadUrl" extra.
                fragment.addPendingUrl(intent.getStringExtra("loadUrl"));
            } else

                fragment.addPendingUrl(uri.toString());

            fragment.initialIntent = intent;
            fragment.setPopUpWindowListener(this.slideController);

            FragmentTransaction transaction = fragmentManager.beginTransaction();
            // Replaces R.id.web_content rather than containerId; commitAllowingStateLoss lets this
            // run even after the activity has saved its state.
            transaction.replace(R.id.web_content, fragment, newFragmentName);
            transaction.show(fragment);
            transaction.commitAllowingStateLoss();

            // Registered only after the commit, with currentPage, which open passes as -1 for ADD.
            MultiWebViewManager2.getInstance().addPage(newFragmentName, currentPage);
        }
    }

    /**
     * Must run before open, openPage, removeController or any lookup, since they all use
     * fragmentManager. It also creates the popup listener handed to each new fragment.
     */
    public void init(FragmentManager fManager, int containerId)
    {
        this.fragmentManager = fManager;
        this.containerId = containerId;

        slideController = new SlideWebViewPopUpWindowListener();
    }

    /**
     * Builds an intent carrying the optional upload bundle and referer, then routes by mode. ADD
     * and REPLACE open the URL as a new page, ADD with index -1 and REPLACE at the selected index.
     * ONLOAD loads the URL into the current page by name, and ONLOAD_OR_REPLACE does the same when
     * a current page exists but otherwise acts as REPLACE. LAST reopens the current page with no
     * URL.
     */
    public void open(MultiWebViewMode mode, String url, Bundle fileUploadParams, String referer)
    {
        Intent intent = new Intent();

        if (fileUploadParams != null)
            intent.putExtra("EXTRA_FILE_UPLOAD", fileUploadParams);

        if (!TextUtils.isEmpty(referer))
            intent.putExtra("refererUrl", referer);

        Uri uri = null;
        try
        {
            // A parse failure is printed and leaves uri null.
            uri = Uri.parse(url);
        } catch (Exception e)
        {
            e.printStackTrace();
        }

        String targetFragmentTag = MultiWebViewManager2.getInstance().currentPageName;

        switch (mode)
        {
            case ADD:
                intent.setData(uri);
                openIntentInFragment(intent, MultiWebViewManager2.getInstance().generateName(), -1);
                break;

            case ONLOAD:
                openPage(targetFragmentTag, url, true, true);
                break;

            case REPLACE:
                intent.setData(uri);
                openIntent(intent);
                break;

            case ONLOAD_OR_REPLACE:
                if (targetFragmentTag == null)
                {
                    intent.setData(uri);
                    openIntent(intent);
                } else
                {
                    openPage(targetFragmentTag, url, true, true);
                }
                break;

            case LAST:
                openPage(targetFragmentTag, null, true, true);
                break;

            default:
                break;
        }
    }

    /**
     * The argument is passed as a page name, not loaded as a URL; restoreLastPage calls this with
     * history names. Without forceNew, nothing is rebuilt if that page is already current.
     */
    public void openUrl(String url) {
        openPage(url, null, false, true);
    }

    /**
     * For a home page in an InAppBrowserActivity, only makes it current. Otherwise it removes the
     * controller fragment when bCheckCurrent is set, and rebuilds the page fragment when forced,
     * given a URL, or switching to another page.
     */
    public void openPage(String name, String pendingUrl, boolean forceNew, boolean bCheckCurrent) {
        if( !TextUtils.isEmpty(name) && MultiWebViewManager2.getInstance().isHomePage(name)
                && activity instanceof InAppBrowserActivity)
        {
            MultiWebViewManager2.getInstance().setCurrentPage(name);
            ((InAppBrowserActivity)activity).releaseWebViews();
        }
        else
        {
            if (bCheckCurrent){
                removeController();
            }

            if (forceNew || pendingUrl != null || !MultiWebViewManager2.getInstance().isCurrentPage(name)) {
                String lastName     = MultiWebViewManager2.getInstance().currentPageName;
                int currentPage     = MultiWebViewManager2.getInstance().selectedIndex;
                int totalPageCount  = MultiWebViewManager2.getInstance().getPageCount();

                MultiWebViewManager2.PageEntry entry = MultiWebViewManager2.getInstance().getEntryByName(name);
                // Fallbacks for an unknown name. With no current page and a valid selected index,
                // it takes the entry at that index; else, with a current page, that page's entry;
                // else, with no pages at all, a fresh name. Example: no current name, index 2 and
                // five pages give entry 2, but no current name, index -1 and three pages match no
                // branch, so name stays as passed.
                if (entry == null)
                {
                    if (lastName == null && currentPage != -1
                            && totalPageCount > currentPage) {
                        entry = MultiWebViewManager2.getInstance().getEntry(currentPage);

                        if (entry != null) {
                            name = entry.name;
                        }
                    } else if (lastName != null) {
                        entry = MultiWebViewManager2.getInstance().getEntryByName(lastName);

                        if (entry != null) {
                            name = entry.name;
                        }
                    } else if (totalPageCount <= 0 && lastName == null) {
                        entry = null;
                        name = MultiWebViewManager2.getInstance().generateName();
                    }
                }

                // A resolved home entry is not restored into a fragment; a new page with a
                // generated name is made instead.
                if (entry != null && MultiWebViewManager2.getInstance().isHomePage(entry.name)) {
                    entry = null;
                    name = MultiWebViewManager2.getInstance().generateName();
                }

                Intent intent = new Intent();

                if (entry != null) {
                    // The saved bundle reaches the fragment as the "SAVE_STATE" extra of its
                    // initial intent.
                    intent.putExtra("SAVE_STATE", entry.getBundle());
                }

                InAppBrowserFragment fragment = new InAppBrowserFragment();

                fragment.pageCacheEnabled = true;
                fragment.initialIntent = intent;

                if (pendingUrl != null) {
                    fragment.addPendingUrl(pendingUrl);
                }

                fragment.setPopUpWindowListener(this.slideController);

                FragmentTransaction transaction = fragmentManager.beginTransaction();
                // Tagged with the page name so saveCurrentState and getCurrentFragment can find
                // it.
                transaction.replace(containerId, fragment, name);
                transaction.commitAllowingStateLoss();

                // A null name is replaced by a generated one before registration. New pages are
                // added at the previously selected index, and existing ones just become current.
                if (entry == null) {
                    if (name == null) {
                        name = MultiWebViewManager2.getInstance().generateName();
                    }

                    MultiWebViewManager2.getInstance().addPage(name, currentPage);
                } else {
                    MultiWebViewManager2.getInstance().setCurrentPage(name);
                }
            }
        }
    }

    /**
     * Removes the MultiWebViewControlFragment tagged "controller", if one is attached.
     */
    public void removeController ()
    {
        MultiWebViewControlFragment controlFragment = (MultiWebViewControlFragment)fragmentManager.findFragmentByTag("controller");

        if( controlFragment != null )
        {
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.remove(controlFragment);
            transaction.commitAllowingStateLoss();
        }
    }

    /**
     * Pops the history and saves the page list before opening, so the stored list already reflects
     * the pop. Returns false only when popHistory gives null.
     */
    public boolean restoreLastPage() {
        String lastPage = MultiWebViewManager2.getInstance().popHistory();

        MultiWebViewManager2.getInstance().savePageList();

        boolean restored = false;

        if (lastPage != null) {
            openUrl(lastPage);
            restored = true;
        }

        return restored;
    }

    /**
     * Stores the current fragment's saved-state bundle in a file keyed by the page name. It does
     * nothing when there is no current page or no fragment with that tag.
     */
    public void saveCurrentState()
    {
        String name = MultiWebViewManager2.getInstance().currentPageName;

        if(MultiWebViewManager2.getInstance().currentPageName != null )
        {
            InAppBrowserFragment fragment = (InAppBrowserFragment)fragmentManager.findFragmentByTag( name );
            if(fragment != null)
            {
                Bundle bundle = fragment.getSavedStateBundle();
                MultiWebViewManager2.saveBundle(activity.getApplicationContext(), bundle, name );
            }
        }
    }

    /**
     * Returns null when no fragment carries the current page name; every caller in this class
     * checks for that.
     */
    public InAppBrowserFragment getCurrentFragment()
    {
        String name = MultiWebViewManager2.getInstance().currentPageName;
        Fragment fragment = fragmentManager.findFragmentByTag( name );
        return (InAppBrowserFragment) fragment;
    }

    public void reload()
    {
        if( getCurrentFragment() == null)
            return;

        WebView webview = getCurrentFragment().getWebView();
        if(webview != null )
        {
            webview.reload();
        }
    }

    /**
     * Saves state first, then records the screenshot path and title on the current entry and saves
     * the page list before the image is written. The title falls back from the fragment's page
     * title to its last page title, then to the WebView's own title. A live WebView is captured
     * through ScreenShotLoader; otherwise sourceView's drawing cache is saved.
     */
    public void captureCurrentPage(View sourceView)
    {
        saveCurrentState();

        InAppBrowserFragment fragment = getCurrentFragment();
        WebView current = null;
        if(fragment != null )
        {
            current = fragment.getWebView();
        }

        String name = MultiWebViewManager2.getInstance().currentPageName;
        // Prefix plus page name, so each page maps to a single screenshot path.
        String ssFileName = MultiWebViewManager2.getInstance().screenshotPrefix + name;
        MultiWebViewManager2.PageEntry entry = MultiWebViewManager2.getInstance().getEntryByName(name);

        if(entry != null )
        {
            entry.screenshotPath = ssFileName;

            if( fragment != null && current != null)

            {
                String realTitle = fragment.getPageTitle();
                if( TextUtils.isEmpty(realTitle))
                {
                    realTitle = fragment.getLastPageTitle();
                    if(TextUtils.isEmpty(realTitle))
                    {
                        realTitle = current.getTitle();
                    }
                }

                entry.title = realTitle;
            }
        }

        MultiWebViewManager2.getInstance().savePageList();

        if( current != null )
            MultiWebViewManager.saveWebViewThumbnail(ssFileName, current );
        else
            MultiWebViewManager.saveViewThumbnail(ssFileName, sourceView);
    }

    /**
     * Goes back in history, or finishes the activity when the WebView is missing or cannot go
     * back.
     */
    @Override
    public void onVolumeUpPage()
    {
        if( getCurrentFragment() == null)
            return;

        WebView webview = getCurrentFragment().getWebView();
        if (webview != null && webview.canGoBack() )
        {
            webview.goBack();
        } else
        {
            if(activity != null )
            activity.finish();
        }
    }

    @Override
    public void onVolumeDownTopBottom()
    {
        if( getCurrentFragment() == null)
            return;

        WebView webview = getCurrentFragment().getWebView();
        if(webview != null )
        {
            // getMaxScroll serves as the bottom scroll position.
            webview.scrollTo(0, webview.getMaxScroll());
        }

    }

    @Override
    public void onVolumeDownPage()
    {
        if( getCurrentFragment() == null)
            return;

        WebView webview = getCurrentFragment().getWebView();
        if(webview != null )
        {
            if (webview.canGoForward() )
            {
                webview.goForward();
            }
        }
    }

    /**
     * Animates scrollY up by 60% of the screen height, stopping at 0, lasting 1 ms per 4 px. With
     * a 1920 px screen the step is 1152: from 2000 the target is 848 over 288 ms, and from 500 it
     * is 0 over 125 ms.
     */
    @Override
    public void onVolumeUpShort()
    {
        if( getCurrentFragment() == null)
            return;

        WebView webview = this.getCurrentFragment().getWebView();
        if (webview != null && activity != null )
        {
            int pageHeight = (int) (ScreenInfo.getHeight(activity) * 0.6f);
            int value = webview.getNativeScrollY();
            int destValue;

            if (value >= pageHeight)
                destValue = value - pageHeight;
            else
                destValue = 0;

            int height = value - destValue;

            int duration = height / 4;

            ObjectAnimator objectAnimator = ObjectAnimator.ofInt(webview, "scrollY", webview.getNativeScrollY(), destValue)
                    .setDuration(duration);     // 위로 이동

            objectAnimator.start();
        }
    }

    /**
     * Scrolls down by 60% of the screen height, capped at getMaxScroll. With a 1920 px screen,
     * scrollY 4500 and a maximum of 5000, the target is 5000, so 500 px over 125 ms.
     */
    @Override
    public void onVolumeDownShort()
    {
        if( getCurrentFragment() == null)
            return;

        WebView webview = this.getCurrentFragment().getWebView();
        if(webview != null && activity != null)
        {
            int webViewHeight = webview.getMaxScroll();
            int pageHeight = (int) (ScreenInfo.getHeight(activity) * 0.6f);
            int destValue , height ,
                duration;

            if (pageHeight + webview.getNativeScrollY() <= webViewHeight)
                destValue = pageHeight + webview.getNativeScrollY();
            else
                destValue = webViewHeight;

            height = destValue - webview.getNativeScrollY();
            duration = height / 4;

            ObjectAnimator objectAnimator = ObjectAnimator.ofInt(webview, "scrollY", webview.getNativeScrollY(), destValue)
                    .setDuration(duration);     //아래로 이동

            objectAnimator.start();
        }
    }

    @Override
    public void onVolumeUpTopBottom()
    {
        if( getCurrentFragment() == null)
            return;

        WebView webview = this.getCurrentFragment().getWebView();
        if(webview != null )
        {
            webview.goTop();
        }
    }
}
