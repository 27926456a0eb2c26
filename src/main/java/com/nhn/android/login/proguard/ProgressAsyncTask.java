/*
 * Runs a request on a background thread while a modal spinner dialog is shown, and finishes the
 * host activity when the user cancels. onPreExecute shows the dialog. doInBackground calls
 * runTask, which hands the first parameter to the overridable processRequest, and onPostExecute
 * calls handleResult to dismiss the dialog. The cancelled flag, set by the dialog's cancel
 * listener, carries a cancellation across these steps. The dialog reference is read and replaced
 * only inside blocks synchronized on lock.
 */
package com.nhn.android.login.proguard;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;

import com.naver.android.fido.NaverFidoActivityResultCode;
import com.nhn.android.login.logger.Logger;

public class ProgressAsyncTask
extends AsyncTask<String, Void, Object>
{
  /**
   * Public, so outside code can synchronize on the same monitor that guards showing and dismissing
   * the dialog.
   */
  public Object lock = new Object();
  public Context context;
  private boolean cancelled = false;
  private String message;
  private ProgressDialog progressDialog = null;

  public ProgressAsyncTask(Context context, String message)
  {
    this.context = context;
    this.message = message;
  }

  /**
   * Returns true only if a dialog was open and has now been dismissed; a second call returns
   * false. Exceptions from dismissal are logged and also return false.
   */
  private boolean dismissProgress()
  {
    synchronized (this)
    {
      try
      {
        synchronized (this.lock)
        {
          if (this.progressDialog != null)
          {
            this.progressDialog.hide();
            this.progressDialog.dismiss();
            this.progressDialog = null;
            return true;
          }
        }
      }
      catch (Exception e)
      {
        Logger.logException(e);
      }
      return false;
    }
  }

  private boolean showProgress(Context context, String message, DialogInterface.OnCancelListener cancelListener)
  {
    try
    {
      synchronized (this.lock)
      {
        // Any earlier dialog is closed before the new one is created, so at most one dialog is
        // referenced at a time.
        if (this.progressDialog != null)
        {
          this.progressDialog.hide();
          this.progressDialog.dismiss();
        }
        this.progressDialog = new ProgressDialog(context);
        this.progressDialog.setIndeterminate(true);
        this.progressDialog.setMessage(message);
        this.progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        if (cancelListener != null) {
          this.progressDialog.setOnCancelListener(cancelListener);
        } else {
          // Default listener used when the caller passes none; it has the same effect as the
          // listener that onPreExecute supplies.
          this.progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener()
          {
            public void onCancel(DialogInterface dialog)
            {
              ProgressAsyncTask.this.cancelled = true;

              if ((ProgressAsyncTask.this.context instanceof Activity))
                ((Activity)ProgressAsyncTask.this.context).finish();
            }
          });
        }
        // Touches outside the dialog do not cancel it; any cancellation that does happen goes
        // through the cancel listener, which sets the cancelled flag.
        this.progressDialog.setCanceledOnTouchOutside(false);
        this.progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener()
        {
          public void onDismiss(DialogInterface dialog)
          {
          }
        });
        this.progressDialog.show();
        return true;
      }
    }
    catch (Exception e)
    {
      Logger.logException(e);
    }
    return false;
  }

  /**
   * Subclasses override this to do the work on the background thread. The default returns null, so
   * handleResult then receives null.
   */
  protected TaskResult processRequest(String param)
  {
    return null;
  }

  protected TaskResult runTask(String... params)
  {
      TaskResult result = null;
    // If the user cancelled before the work started, processRequest is skipped and the activity is
    // given a cancelled result and finished. The cast requires context to be an Activity, whereas
    // the listeners check the type first.
    if (this.cancelled)
    {
      ((Activity)this.context).setResult(NaverFidoActivityResultCode.RESULT_CANCELED.getValue());
      ((Activity)this.context).finish();
    }
    else
    {
      // Only params[0] is passed on and any further parameters are ignored; with no parameters,
      // processRequest receives null.
      if ((params != null) && (params.length > 0))
          result = processRequest(params[0]);
      else {
          result = processRequest(null);
      }
    }
    return result;
  }

  protected void handleResult(TaskResult result)
  {
    super.onPostExecute(result);
    dismissProgress();
    // A cancellation that arrived during the background work is handled here, after the dialog has
    // been dismissed.
    if (this.cancelled)
    {
      ((Activity)this.context).setResult(NaverFidoActivityResultCode.RESULT_CANCELED.getValue());
      ((Activity)this.context).finish();
    }
  }

  @Override
  protected TaskResult doInBackground(String... params)
  {
    return runTask(params);
  }

  @Override
  protected void onPostExecute(Object result)
  {
    // The AsyncTask result type is Object, so this cast relies on runTask returning either a
    // TaskResult or null.
    handleResult((TaskResult) result);
  }

  @Override
  protected void onPreExecute()
  {
    showProgress(this.context, this.message, new DialogInterface.OnCancelListener()
    {
      public void onCancel(DialogInterface dialog)
      {
        ProgressAsyncTask.this.cancelled = true;
        if ((ProgressAsyncTask.this.context instanceof Activity)) {
          ((Activity)ProgressAsyncTask.this.context).finish();
        }
      }
    });
    super.onPreExecute();
  }
}
