/*
 * Runs an AsyncTask that holds its target only through a WeakReference, so a running task does not
 * keep the target reachable. Each lifecycle step fetches the target again and skips the subclass
 * hook when it has been collected; doInBackground then returns null. The overrides are final, so
 * subclasses work through runInBackground and the onTarget hooks.
 */
package com.nhn.android.search.ui.common;

import android.os.AsyncTask;

import java.lang.ref.WeakReference;

public abstract  class WeakAsyncTask<Params, Progress, Result, WeakTarget > extends AsyncTask<Params, Progress, Result> {	
	protected WeakReference<WeakTarget> targetRef;
	
	public WeakAsyncTask(WeakTarget target) {
		targetRef = new WeakReference<WeakTarget>(target);
	}

	protected abstract Result runInBackground(WeakTarget ref, Params... params);
	
	protected void onTargetPostExecute(WeakTarget ref, Result res) {		
	}
	
	protected void onTargetPreExecute(WeakTarget ref) {		
	}
	
	@Override
	protected final Result doInBackground(Params... params) {
		WeakTarget target  = targetRef.get();
		
		if(target != null) {
			return runInBackground(target, params);
		}
				
		return null;
	}
	
	@Override
	protected final void onPostExecute(Result result) {
		// Fetched again because the target can be collected after the background work finished.
		WeakTarget target  = targetRef.get();
		if(target != null) {
			onTargetPostExecute(target, result);
		}
	}
	
	@Override
	protected final void onPreExecute() {
		WeakTarget target  = targetRef.get();
		if(target != null) {
			onTargetPreExecute(target);
		}
	}
}
