/*
 * Stores the given context in a static field and starts a new thread that runs an empty task.
 */
package com.nhn.android.search.startup;

import android.content.Context;

public class WorkerLauncher {

	private static Runnable workerTask = new Runnable() {
		@Override
		public void run() {
		}
	};
	static Context appContext;

	public static void launch(Context context) {
		appContext = context;
		new Thread(workerTask).start();
	}

}
