/*
 * Static helpers that keep one tracked alert dialog and one tracked progress spinner for the login
 * screens. Showing either kind first dismisses the one already tracked in its static field, then
 * stores the new one. The confirm overloads all feed into the nine-argument showConfirmDlg, where
 * a button id of -1 leaves that button out. The progress overloads all feed into the four-argument
 * showProgressDlg. Exceptions from the dialog calls are logged and swallowed, so callers never see
 * them. The protected instance methods are thin wrappers over the same static calls.
 */
package com.nhn.android.login.ui.dialog;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.nhn.android.login.R;
import com.nhn.android.login.logger.Logger;
import com.nhn.android.login.proguard.LoginConfig;

public class NLoginTabletDialog {

	/**
	 * Lock for progressDialog. It is public, so other code can synchronize on the same object.
	 */
	public static Object mProgressDialogSync = new Object();

	/**
	 * The spinner currently tracked; null when none is shown or after hideProgressDlg has cleared
	 * it.
	 */
	private static ProgressDialog progressDialog = null;

	/**
	 * Lock for alertDialog, taken inside the class lock by showConfirmDlg.
	 */
	public static Object mAlertDialogSync = new Object();

	/**
	 * The most recent confirm dialog. hideConfirmDlg dismisses it but does not clear this field.
	 */
	private static AlertDialog alertDialog = null;

	/**
	 * Takes the class lock, then the progress lock. Returns true only when a tracked spinner
	 * existed and was hidden and dismissed without throwing. With no spinner it returns false. If
	 * a call throws, the field stays set and the result is false.
	 */
	public static boolean hideProgressDlg() {
		synchronized (NLoginTabletDialog.class) {
			boolean ret = false;
			synchronized (mProgressDialogSync) {
				if (null != progressDialog) {
					try {
						progressDialog.hide();
						progressDialog.dismiss();
						// Clearing the field makes a second call return false and lets
						// showProgressDlg skip the dismiss step.
						progressDialog = null;
						ret = true;
					} catch (Exception e) {
						Logger.logException(e);
					}
				}
			}
			return ret;
		}
	}

	/**
	 * A titleResID of -1 means no title. Otherwise the title string is resolved here, and the
	 * default OK and cancel labels are used.
	 */
	public static void showConfirmDlg(Context ctx, int titleResID,
			String message, DialogInterface.OnClickListener okListener,
			DialogInterface.OnClickListener cancelListener) {
		String title = null;
		if (-1 != titleResID) {
			title = ctx.getString(titleResID);
		}
		showConfirmDlg(ctx, title, message, R.string.nloginglobal_common_ok,
				okListener, R.string.nloginglobal_common_cancel, cancelListener);
	}

	public static void showConfirmDlg(Context ctx, String title,
			String message, int okButtonStringId,
			DialogInterface.OnClickListener okListener, int cancelButtonStringId,
			DialogInterface.OnClickListener cancelListener) {
		// Passing -1 as the neutral id means this overload never adds a neutral button.
		showConfirmDlg(ctx, title, message, okButtonStringId, okListener,
				cancelButtonStringId, cancelListener, -1, null);
	}

	/**
	 * Core confirm builder, and every other confirm overload ends here.
	 */
	public static void showConfirmDlg(Context ctx, String title,
			String message, int okButtonStringId,
			DialogInterface.OnClickListener okListener, int cancelButtonStringId,
			DialogInterface.OnClickListener cancelListener, int neutralButtonStringId,
			DialogInterface.OnClickListener neutralListener) {
		synchronized (NLoginTabletDialog.class) {
			synchronized (mAlertDialogSync) {
				try {
					// Dismissing the old dialog first leaves at most one dialog tracked. The old
					// reference is simply replaced below.
					if (null != alertDialog) {
						alertDialog.dismiss();
					}

					AlertDialog.Builder alert = new AlertDialog.Builder(ctx);
					// A null or empty title sets no title at all, rather than an empty title bar.
					if (null != title && title.length() > 0) {
						alert.setTitle(title);
					}

					alert.setMessage(message);
					// The positive button is always added. Its listener may be null, in which case
					// a click just closes the dialog.
					alert.setPositiveButton(okButtonStringId, okListener);

					// The -1 check matters for the one-button overloads. For example,
					// showConfirmDlgNoTitleOneBtn passes -1 here, so only OK appears.
					if (-1 != cancelButtonStringId) {
						alert.setNegativeButton(cancelButtonStringId,
								cancelListener);
					}

					if (-1 != neutralButtonStringId) {
						alert.setNeutralButton(neutralButtonStringId,
								neutralListener);
					}

					// The reference is stored before show(), so a later call can dismiss it even
					// if show() throws.
					alertDialog = alert.create();

					alertDialog.show();

				} catch (Exception e) {
					Logger.logException(e);
				}
			}
		}
	}

	/**
	 * Two buttons with a caller-chosen OK label and the default cancel label. The cancel listener
	 * is null, so cancel only closes the dialog.
	 */
	public static void showConfirmDlgNoTitle2Btn(Context ctx,
			int messageResID, int okButtonStringId,
			DialogInterface.OnClickListener okListener) {
		showConfirmDlg(ctx, null, ctx.getString(messageResID),
				okButtonStringId, okListener,
				R.string.nloginglobal_common_cancel, null);
	}

	public static void showConfirmDlgNoTitle2Btn(Context ctx,
			int messageResID,
			DialogInterface.OnClickListener okListener,
			DialogInterface.OnClickListener cancelListener) {
		showConfirmDlg(ctx, null, ctx.getString(messageResID),
				R.string.nloginglobal_common_ok, okListener,
				R.string.nloginglobal_common_cancel, cancelListener);
	}

	public static void showConfirmDlgNoTitle2Btn(Context ctx,
			String message,
			DialogInterface.OnClickListener okListener,
			DialogInterface.OnClickListener cancelListener) {
		showConfirmDlg(ctx, null, message,
				R.string.nloginglobal_common_ok, okListener,
				R.string.nloginglobal_common_cancel, cancelListener);
	}

	/**
	 * One-button variants pass -1 for cancel, so the dialog has only the default OK button.
	 */
	public static void showConfirmDlgNoTitleOneBtn(Context ctx,
			int messageResID) {
		showConfirmDlg(ctx, null, ctx.getString(messageResID),
				R.string.nloginglobal_common_ok, null, -1, null);
	}

	public static void showConfirmDlgNoTitleOneBtn(Context ctx, String message) {
		showConfirmDlg(ctx, null, message,
				R.string.nloginglobal_common_ok, null, -1, null);
	}

	public static void showConfirmDlgNoTitleOneBtn(Context ctx,
			String message,
			DialogInterface.OnClickListener okListener) {
		showConfirmDlg(ctx, null, message,
				R.string.nloginglobal_common_ok, okListener, -1, null);
	}

	/**
	 * The resource-id overloads resolve the message with ctx.getString and delegate to the String
	 * versions.
	 */
	public static boolean showProgressDlg(Context ctx, int messageResId,
			DialogInterface.OnCancelListener cancelListener) {
		return showProgressDlg(ctx, ctx.getString(messageResId),
				cancelListener);
	}

	public static boolean showProgressDlg(Context ctx, int messageResId,
			DialogInterface.OnCancelListener cancelListener,
			boolean blockBackTouch) {
		return showProgressDlg(ctx, ctx.getString(messageResId),
				cancelListener, blockBackTouch);
	}

	public static boolean showProgressDlg(Context ctx, String message,
			DialogInterface.OnCancelListener cancelListener) {
		// By default back and cancel are not blocked.
		return showProgressDlg(ctx, message, cancelListener, false);
	}

	/**
	 * Takes only the progress lock, not the class lock that hideProgressDlg also takes. Returns
	 * true unless one of the dialog calls threw.
	 */
	public static boolean showProgressDlg(Context ctx, String message,
			final DialogInterface.OnCancelListener cancelListener,
			boolean blockBackTouch) {

		synchronized (mProgressDialogSync) {
			boolean ret = true;
			try {

				// The old spinner is hidden and dismissed but not cleared, because the field is
				// overwritten just below.
				if (progressDialog != null) {
					progressDialog.hide();
					progressDialog.dismiss();
				}
				// Choosing the theme: a message such as "Loading" gets the platform's default
				// dialog theme. A null or empty message gets the library's own dialog theme style
				// instead.
				if (message != null && !message.isEmpty())
					progressDialog = new ProgressDialog(ctx);
				else
					progressDialog = new ProgressDialog(ctx,
							R.style.nloginresource_common_style_dialogtheme);

				progressDialog.setIndeterminate(true);
				progressDialog.setMessage(message);
				progressDialog
						.setProgressStyle(ProgressDialog.STYLE_SPINNER);

				// The flag only switches cancelability off. When it is false, the platform default
				// is left in place.
				if (blockBackTouch) {
					progressDialog.setCancelable(false);
				}

				if (null != cancelListener) {
					progressDialog.setOnCancelListener(cancelListener);
				} else {
					// With no caller listener, a placeholder that only logs in debug mode is
					// installed.
					progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
							if (LoginConfig.debugMode) {
								Logger.debug("NLoginTabletDialog", "onCancel");
							}

						}
					});
				}

				// A touch outside never cancels the spinner, whatever blockBackTouch is.
				progressDialog.setCanceledOnTouchOutside(false);
				progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        if (LoginConfig.debugMode) {
                            Logger.debug("NLoginTabletDialog", "onDismiss");
                        }

                    }
                });
				progressDialog.show();

			} catch (Exception e) {
				// On failure the field may already point to the new, unshown spinner.
				Logger.logException(e);
				ret = false;
			}

			return ret;
		}
	}

	/**
	 * Takes only mAlertDialogSync. The reference is kept, so calling this again, or calling
	 * showConfirmDlg, dismisses the same dialog again.
	 */
	protected void hideConfirmDlg() {
		synchronized (mAlertDialogSync) {
			try {
				if (null != alertDialog) {
					alertDialog.dismiss();
				}
			} catch (Exception e) {
				Logger.logException(e);
			}
		}
	}

	/**
	 * The protected variants below are instance methods that route into the static showConfirmDlg
	 * with -1 for cancel.
	 */
	protected void showConfirmDlgNoTitleOneBtn(Context ctx, int messageResID,
			int okButtonStringId,
			DialogInterface.OnClickListener okListener) {

		showConfirmDlg(ctx, null, ctx.getString(messageResID),
				okButtonStringId, okListener, -1, null);
	}

	protected void showConfirmDlgNoTitleOneBtn(Context ctx, String message,
			int okButtonStringId,
			DialogInterface.OnClickListener okListener) {

		showConfirmDlg(ctx, null, message,
				okButtonStringId, okListener, -1, null);
	}

	protected void showConfirmDlgOneBtn(Context ctx, int titleResId,
			int messageResID) {

		// Both the title and the message come from resources. The dialog has one OK button with no
		// listener.
		showConfirmDlg(ctx, ctx.getString(titleResId),
				ctx.getString(messageResID), R.string.nloginglobal_common_ok, null, -1,
				null);
	}

	protected void showConfirmDlgTitleOneBtn(Context ctx, int titleResId,
			String message) {

		showConfirmDlg(ctx, ctx.getString(titleResId), message,
				R.string.nloginglobal_common_ok, null, -1, null);
	}

	protected void showConfirmDlgTitleOneBtn(Context ctx, String title,
			String message) {

		showConfirmDlg(ctx, title, message, R.string.nloginglobal_common_ok, null,
				-1, null);
	}
}
