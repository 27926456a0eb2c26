/*
 * Handles new-window and close-window requests from a web view for the slide window feature.
 * onCreateWindow sorts each request. A script popup without a user gesture is blocked with a
 * snackbar when the popup-blocked preference is on or a confirmation is still open; otherwise it
 * opens through SlideWindowManager, after a confirm dialog below KitKat. Other requests open
 * directly, and too many open windows leave a request unhandled. pendingRequest and pendingWebView
 * carry state from onCreateWindow to the dialog listeners and the reload action. setActivity must
 * be called before any request, since the dialog, the snackbars and the window manager all use
 * that activity.
 */
package com.nhn.android.search.browser.slidewebview;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Build;
import android.support.design.widget.Snackbar;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.nhn.android.inappwebview.listeners.OnPopUpWindowListener;
import com.nhn.android.log.Logger;
import com.nhn.android.login.R;
import com.nhn.android.search.preference.AppPreferences;
import com.nhn.webkit.WebView;
import com.nhn.webkit.WindowRequest;

public class SlideWebViewPopUpWindowListener implements OnPopUpWindowListener {

    private FragmentActivity activity = null;
    /**
     * Copy of SlideWindowManager's window count, refreshed at the start of each onCreateWindow.
     */
    private int windowCount = 0;
    /**
     * Non-null only while the pre-KitKat confirm dialog awaits an answer; while it is set, further
     * script popups are blocked.
     */
    private WindowRequest pendingRequest = null;
    /**
     * Web view whose popup is pending or was blocked; the reload action of the unblocked snackbar
     * reloads it.
     */
    private WebView pendingWebView;

    /**
     * Both snackbars are kept so that the touch listener set in onCreateWindow can dismiss them.
     */
    private Snackbar blockedSnackbar;
    private Snackbar unblockedSnackbar;

    DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            switch (which) {
                case AlertDialog.BUTTON_POSITIVE:
                    if (pendingWebView != null) {
                        SlideWindowManager.getInstance().openUrlWithRequest(activity, pendingWebView.getUrl(), pendingRequest, pendingWebView);
                    } else {
                        SlideWindowManager.getInstance().openUrlWithRequest(activity, null, pendingRequest, null);
                    }
                    break;

                case AlertDialog.BUTTON_NEGATIVE:
                    if (pendingRequest != null) {
                        pendingRequest.cancel();
                    }
                    break;
            }

            pendingRequest = null;
            pendingWebView = null;
        }
    };

    DialogInterface.OnCancelListener dialogCancelListener = new DialogInterface.OnCancelListener() {
        @Override
        public void onCancel(DialogInterface dialog) {
            if (pendingRequest != null) {
                pendingRequest.cancel();
            }
            pendingRequest = null;
            pendingWebView = null;
        }
    };

    /**
     * Both buttons share dialogClickListener, which tells them apart by its which argument.
     */
    private void showConfirmDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage(R.string.slidewindow_popup_confirm_message);
        builder.setPositiveButton(R.string.confirm, dialogClickListener);
        builder.setNegativeButton(R.string.cancel, dialogClickListener);
        builder.setCancelable(true);
        builder.setOnCancelListener(dialogCancelListener);
        builder.show();

    }

    // popup 차단했을 때
    public Snackbar showBlockedSnackbar(final Activity activity) {
        String message = "팝업이 차단된 상태입니다. 팝업 차단을 해제 해 주시기 바랍니다.";
        Snackbar snackbar = Snackbar.make(activity.findViewById(android.R.id.content), message, Snackbar.LENGTH_LONG);
        // The action turns the popup-blocked preference off and follows up with the second
        // snackbar, which offers a reload.
        snackbar.setAction("해제", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppPreferences.getInstance().setPopupBlocked(false);
                showUnblockedSnackbar(activity);
            }
        });

        snackbar.setCallback(new Snackbar.Callback() {
            @Override
            public void onShown(Snackbar transientBottomBar) {
                super.onShown(transientBottomBar);
            }

            @Override
            public void onDismissed(Snackbar snackbar, int event) {
                super.onDismissed(snackbar, event);

            }
        });
        // Background and text colours are overridden on the snackbar's own view;
        // showUnblockedSnackbar repeats the same styling.
        View snackbarView = snackbar.getView();
        snackbarView.setBackgroundColor(Color.parseColor("#323232"));
        TextView text = (TextView) snackbarView.findViewById(R.id.snackbar_text);
        text.setTextColor(Color.WHITE);

        snackbar.show();
        blockedSnackbar = snackbar;
        return snackbar;
    }

    public void setActivity(FragmentActivity activity) {
        this.activity = activity;
    }

    public Snackbar showUnblockedSnackbar(final Activity activity) {
        String message = "팝업 차단이 해제되었습니다.\n화면 새로고침을 하시겠습니까?";
        Snackbar snackbar = Snackbar.make(activity.findViewById(android.R.id.content), message, Snackbar.LENGTH_LONG);
        snackbar.setAction("새로고침", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reloads the page whose popup was blocked; if pendingWebView has since been
                // cleared, the tap does nothing.
                if (pendingWebView != null) {
                    pendingWebView.reload();
                }
            }
        });

        snackbar.setCallback(new Snackbar.Callback() {
            @Override
            public void onShown(Snackbar transientBottomBar) {
                super.onShown(transientBottomBar);
            }

            @Override
            public void onDismissed(Snackbar snackbar, int event) {
                super.onDismissed(snackbar, event);
            }
        });
        View snackbarView = snackbar.getView();
        snackbarView.setBackgroundColor(Color.parseColor("#323232"));
        TextView text = (TextView) snackbarView.findViewById(R.id.snackbar_text);
        text.setTextColor(Color.WHITE);

        snackbar.show();
        unblockedSnackbar = snackbar;
        return snackbar;
    }

    @Override
    public void onCloseWindow(WebView window) {
        Logger.d("SlideWebViewPopUpWindowListener", "onCloseWindow");
        // Only windows tagged with an Integer slide index are closed. An untagged window is
        // ignored, and a tag of another type fails the cast.
        if (window != null) {
            if (window.getTag() != null) {
                int slideIndex = (int) window.getTag();
                Logger.d("SlideWebViewPopUpWindowListener", "slideIndex : " + slideIndex);
                // Inside a SlideWindowActivity the activity closes itself and the index is only
                // logged; elsewhere the manager closes the window by its index.
                if (activity != null && activity instanceof SlideWindowActivity) {
                    ((SlideWindowActivity) activity).closeSlideWindow();
                } else {
                    SlideWindowManager.getInstance().closeWindow(slideIndex);
                }
            }
        }
    }

    @Override
    public boolean onCreateWindow(WebView view, final WindowRequest request) {

        Logger.d("SlideWebViewPopUpWindowListener", "onCreateWindow");

        windowCount = SlideWindowManager.getInstance().getWindowCount();
        // Forgets snackbars from earlier requests. The touch listener reads these fields, so it
        // only dismisses snackbars shown from here on.
        blockedSnackbar = null;
        unblockedSnackbar = null;
        // The stored web view is kept only while a confirmation is outstanding; otherwise it is
        // reset for this request.
        if (pendingRequest == null) {
            pendingWebView = null;
        }

        // Script-opened dialog popups without a user gesture go through the blocking and limit
        // checks; every other request goes to the last branch.
        if (request.isDialog() == true && request.isUserGesture() == false) {
            if (AppPreferences.getInstance().isPopupBlocked() == true || pendingRequest != null) {
                if (pendingRequest == null) {
                    // The first blocked page is stored so the reload action can refresh it. While
                    // a confirmation is pending, that request's web view is kept instead.
                    pendingWebView = view;
                }

                // Any touch on the page dismisses whichever snackbar is current; returning false
                // lets the web view still handle the touch.
                view.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        if (blockedSnackbar != null) {
                            blockedSnackbar.dismiss();
                        }

                        if (unblockedSnackbar != null) {
                            unblockedSnackbar.dismiss();
                        }
                        return false;
                    }
                });

                // 팝업을 차단해 놓은 상태
                showBlockedSnackbar(activity);
                // Cancelling the request and returning true marks it as handled, so no window
                // opens.
                request.cancel();
                return true;

            } else if (windowCount < 3) {

                // Below KitKat the request is parked and the user is asked first; the dialog
                // listeners then finish or cancel it.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                    pendingRequest = request;
                    pendingWebView = view;

                    showConfirmDialog();
                } else {
                    if (view != null) {
                        SlideWindowManager.getInstance().openUrlWithRequest(activity, view.getUrl(), request, view);
                    } else {
                        SlideWindowManager.getInstance().openUrlWithRequest(activity, null, request, null);
                    }
                }
                return true;
            }

        } else if (windowCount <= 3) {

            // The two limits differ. With 3 windows open, a user-initiated request still opens
            // here, while a script popup fails the < 3 check above and falls through to return
            // false.
            SlideWindowManager.getInstance().openUrlWithRequest(activity, view.getUrl(), request, view);

            return true;
        }

        // False leaves the request unhandled; this is reached when the window count is too high
        // for the request's branch.
        return false;
    }

}
