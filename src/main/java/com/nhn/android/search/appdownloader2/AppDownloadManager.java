/*
 * Coordinates app APK downloads and installs them one at a time for a host activity. After
 * setActivity, start binds the shared DownloadRequest and registers receivers, and startDownload
 * hands URLs to it. The receivers turn start, add, complete and fail broadcasts into eventHandler
 * messages with what set to 0, 3, 1 and 2. A completed item goes from downloadList into queue
 * through addToQueue, and startNext and installApk launch the system installer while
 * installCancelled holds further installs back. onInstallResult then either puts the item on
 * installWaitList for a 30-second version poll on a background thread or treats the install as
 * cancelled, and release undoes start.
 */
package com.nhn.android.search.appdownloader2;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.NotificationCompat;

import com.nhn.android.log.Logger;
import com.nhn.android.login.R;
import com.nhn.android.search.download.DownloadRequest;
import com.nhn.android.search.preference.AppPreferences;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * App 다운로드 관리자 <br>
 * AppDownloaderActivity와 연동
 */

public class AppDownloadManager {
	/**
	 * Set by the constructor to the most recently created manager.
	 */
	static AppDownloadManager instance = null;

	/**
	 * 다운로드 완료이후 앱 인스톨 시작 시점 <br>
	 * 앱 인스톨 성공여부 판정 시작
	 */
	public boolean installChecked = false;

	/**
	 * 인스톨 취소 상태 <br>
	 * 설정되어 있으면 대기열의 다음 인스톨을 시작하지 않음
	 */
	public boolean installCancelled = false;

	/**
	 * 앱 인스톨 진행 여부
	 */
	public boolean installing = false;

	/**
	 * Message code sent to progressHandler whenever item statuses or lists change; the receivers
	 * and waitTask all send this same code.
	 */
	public static int progressMessage = 1;
	
	/**
	 * 아이템 등록, 삭제 등의 이벤트 발생시에 이를 처리하기 위한 핸들러 <br>
	 * 설정되면 다운로드, 기타 관련 이벤트 발생시에 이를 메시지 형태로 전달
	 */
	Handler eventHandler = null;
	/**
	 * Receives progressMessage after a download completes and on each waitTask poll; when null
	 * these updates are skipped.
	 */
	Handler progressHandler = null;

	/**
	 * 다운로드 프로세서가 속해 있는 activity
	 */
	Activity activity = null;

	/**
	 * 다운로드 큐. 각각의 다운로드 아이템을 등록하여 순차적 인스톨을 유도할 수 있다.
	 */
	public LinkedList<DownloadItem> queue = new LinkedList<DownloadItem>();

	/**
	 * 진행중인 다운로드 아이템들의 목록.
	 */
	public ArrayList<DownloadItem> downloadList = new ArrayList<DownloadItem>();

	public ArrayList<DownloadItem> finishedList = new ArrayList<DownloadItem>();

	/**
	 * Copies of items whose install start was detected; waitTask polls them until waitDeadline,
	 * and adds and scans lock on this list.
	 */
	public ArrayList<DownloadItem> installWaitList = new ArrayList<DownloadItem>();

	/**
	 * 노티 아이디별 다운로드 파일 경로
	 */
	public Map<Integer, String> downloadPaths = new HashMap<Integer, String>();

	/**
	 * 다운로드 파일이 삭제되거나 apk로 이름이 바뀌면 true로 설정
	 */
	public boolean installDone = false;

	/**
	 * 실제 현재 설치중인 apk 아이템 <br>
	 * 인스톨 취소시에 이 값이 null 이 된다.
	 */
	public DownloadItem currentItem = null;

	/**
	 * Epoch time in milliseconds after which waitTask stops polling. Each item that
	 * onInstallResult adds pushes it to 30 s from that moment, so one new install extends the wait
	 * for every listed item.
	 */
	public long waitDeadline = 0;

	/**
	 * 큐에 들어있는 아이템들간의 순차적인 인스톨을 유도하기 위한 노테이션
	 */
	public boolean sequential = true;

	/**
	 * 앱 선택 대기 여부 (openApp, selectApp에서 해제)
	 */
	public boolean selectionPending = false;

	/**
	 * Bound to the Looper of the thread that constructs the manager; startNext posts the install
	 * dialog through it so the dialog runs on that thread.
	 */
	Handler mainHandler = new Handler();

	/**
	 * 인스톨 이후 설치 결과를 확인하기 위한 스레드
	 */
	Thread waitThread;

	/**
	 * Download entry shared by downloadList, queue and installWaitList; lookups in these lists go
	 * through equals rather than object identity.
	 */
	public class DownloadItem {
		/**
		 * 다운로드 아이템의 그룹 아이디
		 */
		public int groupId = 0;

		/**
		 * 다운로드 아이템의 노티 아이디
		 */
		public int notificationId = -1;

		/**
		 * 다운로드 아이템의 패키지명
		 */
		public String packageName = "";

		/**
		 * 다운로드 완료 후 인스톨을 시도하기 위한 다운로드된 APK 파일의 경로
		 */
		public String filePath = "";

		/**
		 * 설치 완료 확인에 사용하는 패키지의 버전명
		 */
		public String versionName = "";

		/**
		 * 다운로드 아이템의 상태
		 */
		public int status = 0;

		public DownloadItem() {
		}

		/**
		 * Field-by-field copy used when an item is re-queued or added to the wait list, so the
		 * stored item is a separate object from currentItem; a null argument leaves the defaults.
		 */
		public DownloadItem(DownloadItem item) {
			if (item != null) {
				this.groupId = item.groupId;
				this.notificationId = item.notificationId;
				this.packageName = item.packageName;
				this.filePath = item.filePath;
				this.versionName = item.versionName;
				this.status = item.status;
			}
		}

		/**
		 * Two items match when their file paths are equal ignoring case, or, if this item's
		 * notification id is not -1, when the ids are equal. indexOf calls the probe's equals, so
		 * a probe with only notificationId set finds by id, and a probe left at -1
		 * (startInstallFor) finds by path only. The argument must be a DownloadItem.
		 */
		@Override
		public boolean equals(Object obj) {
			boolean result = false;
			if (this.notificationId != -1) {
				result = this.filePath.equalsIgnoreCase(((DownloadItem) obj).filePath)
						|| (this.notificationId == ((DownloadItem) obj).notificationId);
			} else {
				result = this.filePath.equalsIgnoreCase(((DownloadItem) obj).filePath);
			}

			return result;
		}
	}

	public AppDownloadManager() {
		instance = this;
	}

	/**
	 * Callbacks required by bind and unbind; both are empty, so connection changes have no effect
	 * here.
	 */
	private DownloadRequest.ConnectionListener downloadListener = new DownloadRequest.ConnectionListener() {

		@Override
		public void onDisconnected() {
		}

		@Override
		public void onConnected() {
		}
	};

	private CompleteReceiver completeReceiver;
	private FailReceiver failReceiver;
	private StartReceiver startReceiver;
	private AddReceiver addReceiver;

	/**
	 * Must run after setActivity, since binding and registration go through the activity. Each
	 * filter needs its action plus the custom data scheme and the download host with any port, so
	 * only broadcasts whose data URI has that form arrive; the complete and fail receivers read
	 * the notification id from that URI.
	 */
	private void registerReceivers() {
		downloader = DownloadRequest.getInstance();
		downloader.bind(activity, downloadListener);

		// 다운로드 완료 핸들러
		completeReceiver = new CompleteReceiver();
		IntentFilter completeFilter = new IntentFilter("com.nhn.android.search.download.ACTION_DOWNLOAD_COMPLETED");
		completeFilter.addDataScheme("naverappdownload");
		completeFilter.addDataAuthority("download", null);
		
		activity.registerReceiver(completeReceiver, completeFilter);

		// 다운로드 실패 핸들러
		failReceiver = new FailReceiver();
		IntentFilter filter = new IntentFilter("com.nhn.android.search.download.ACTION_DOWNLOAD_FAILED");
		filter.addDataScheme("naverappdownload");
		filter.addDataAuthority("download", null);
		activity.registerReceiver(failReceiver, filter);

		// 다운로드 시작 핸들러
		startReceiver = new StartReceiver();
		IntentFilter startFilter = new IntentFilter("com.nhn.android.search.download.ACTION_DOWNLOAD_START");
		startFilter.addDataScheme("naverappdownload");
		startFilter.addDataAuthority("download", null);
		activity.registerReceiver(startReceiver, startFilter);

		// 다운로드 추가 핸들러
		addReceiver = new AddReceiver();
		IntentFilter addFilter = new IntentFilter("com.nhn.android.search.download.ACTION_DOWNLOAD_ADD");
		addFilter.addDataScheme("naverappdownload");
		addFilter.addDataAuthority("download", null);
		activity.registerReceiver(addReceiver, addFilter);

	}

	/**
	 * Tells listeners which package is being installed once installCheckTask sees the installer's
	 * progress screen; does nothing if a cancel has already cleared currentItem.
	 */
	private void sendInstallStart() {
		if (currentItem != null) {
			Intent intent = new Intent();
			intent.setAction("com.nhn.android.search.INSTALL_START");
			intent.putExtra("package_name", currentItem.packageName);
			activity.sendBroadcast(intent);

		}
	}

	/**
	 * Runs on installCheckThread after each installApk. Below API 21 it waits 1 s, then polls the
	 * top task every 500 ms until the installer's progress activity is on top, which sets
	 * installChecked, or until onInstallResult clears installing. From API 21 on it returns at
	 * once. wait on the Runnable's own monitor acts as an interruptible sleep, so an interrupt
	 * ends the task.
	 */
	private Runnable installCheckTask = new Runnable() {

		@Override
		public void run() {
			// API 21 미만에서만 최상위 activity로 인스톨 진행 여부 확인
			if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP) {
				try {
					synchronized (this) {
						this.wait(1000);
					}
				} catch (InterruptedException e) {
					return;
				}
				ActivityManager am = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);

				Logger.d("APPDOWNLOADER", "install check start" + installChecked);
				while (!installChecked && installing) {
					try {
						synchronized (this) {
							this.wait(500);
						}
					} catch (InterruptedException e) {
						return;
					}
					// Only the first entry, the foreground task, is compared.
					List<ActivityManager.RunningTaskInfo> taskInfo = am.getRunningTasks(50);
					if (taskInfo.get(0).topActivity.getClassName().equalsIgnoreCase(
							"com.android.packageinstaller.InstallAppProgress")) {
						installChecked = true;
						Logger.d("APPDOWNLOADER", "install check end1" + installChecked);
						sendInstallStart();
						return;
					}

				}
				Logger.d("APPDOWNLOADER", "install check end2" + installChecked);
			}
		}
	};

	Thread installCheckThread;
	/**
	 * True while waitTask runs, so onInstallResult does not start a second wait thread; items
	 * added meanwhile are picked up by the running loop.
	 */
	boolean checkRunning = false;

	/**
	 * Polls every 2 s while installWaitList is non-empty and waitDeadline has not passed. For each
	 * waited item it finds the matching downloadList entry and sets status 2 when the installed
	 * version name equals the expected one. Otherwise, including a missing package or a failed
	 * lookup, it sets 1, then signals progressHandler. Status is written to the downloadList item,
	 * not the wait-list copy.
	 */
	private Runnable waitTask = new Runnable() {

		@Override
		public void run() {
			checkRunning = true;
			boolean expired = false;
			PackageManager packageManager = activity.getPackageManager();
			PackageInfo packageInfo = null;
			while (!expired && !installWaitList.isEmpty()) {

				synchronized (installWaitList) {

					int count = installWaitList.size();
					int itemIndex = -1;
					DownloadItem updateItem = null;
					DownloadItem targetItem = null;

					for (int i = 0; i < count; i++) {
						// 완료된 아이템에 대한 상태 정보 업데이트

						updateItem = installWaitList.get(i);
						if (updateItem != null) {

							synchronized (downloadList) {
							itemIndex = downloadList.indexOf(updateItem);
							if (itemIndex != -1) {
								targetItem = downloadList.get(itemIndex);
								try {
									packageInfo = packageManager.getPackageInfo(targetItem.packageName, 0);
									if (packageInfo.versionName.equalsIgnoreCase(targetItem.versionName)) {
										targetItem.status = 2;
									} else {
										targetItem.status = 1;
									}
								} catch (NameNotFoundException e) {
									// 설치되지 않은 경우
									targetItem.status = 1;
								} catch (Exception e) {
									targetItem.status = 1;
								}

							}
							}

						}

					}

				}

				if (progressHandler != null) {
					progressHandler.sendEmptyMessage(progressMessage);
				}

				try {
					synchronized (this) {
						// The deadline is checked only after this sleep, so polling can run up to
						// about 2 s past waitDeadline.
						this.wait(2000);
					}
				} catch (InterruptedException e) {
				}
				// 30초 이상 대기 상태일 경우 대기 프로세스 종료
				expired = waitDeadline < System.currentTimeMillis() ? true : false;
			}
			
			// After the loop ends, items still at status 1 become 4 and items at 2 keep their
			// status. Example: one waited item whose version matched (2) and one never installed
			// (1) end as 2 and 4.
			if (!installWaitList.isEmpty()) {
				// 대기 시간 안에 설치가 확인되지 않은 항목에 대해 상태 업데이트

				int count = installWaitList.size();
				DownloadItem item = null;
				for (int i = 0; i < count; i++) {
					item = installWaitList.get(i);
					if (item != null) {
						synchronized (downloadList) {
						int index = downloadList.indexOf(item);
						if (index != -1) {
							item = downloadList.get(index);
							if (item.status == 1) {
								item.status = 4;
							}
						}
						}
					}
				}

				if (progressHandler != null) {
					// 상태에 대한 다운로드 리스트 상태 업데이트
					progressHandler.sendEmptyMessage(progressMessage);
				}
			}
			
			checkRunning = false;

		}
	};

	int counter = 0;

	private DownloadRequest downloader;

	/**
	 * Folder under external storage where installApk and deleteDownloadFile look for files named
	 * after the URL's last path segment.
	 */
	String downloadDir = Environment.getExternalStorageDirectory() + "/Download";

	/**
	 * @param url
	 * @param digest
	 * @return int downloadId
	 */
	public int startDownload(String url, String digest) {
		// Returns the id from DownloadRequest.download, or -1 when start has not bound a
		// downloader or release has cleared it.
		int ret = -1;
		synchronized (this) {
			// A B-cookie stored in preferences takes precedence; otherwise a fixed default is
			// used. The cookie is appended after '&', so url is expected to already carry a query
			// string.
			String lcs = AppPreferences.getInstance().getString("keyLCSBCookieData", "");
			String urlWithCookie;
			if (lcs.length() > 0) { // LCS 에 BCookie가 설정되어 있으면 우선으로 사용
				String lcsCookie = "NNB=" + lcs + ";path=/;domain=.naver.com";
				urlWithCookie = url + "&bcookie=" + lcsCookie;
			} else {
				urlWithCookie = url + "&bcookie=" + "NNB=IPXN2JNZNJ3VC;path=/;domain=.naver.com";
			}

			if (downloader != null) {
				ret = downloader.download(activity, urlWithCookie, 65536,
						digest, "application/vnd.android.package-archive");

			}

		}
		return ret;
	}

	/**
	 * AppDownloadManager 설정 시작
	 */
	public void start() {
		// Call after setActivity; release reverses it.
		registerReceivers();
	}

	/**
	 * 다운로드 노티 표시
	 * 
	 * @param id
	 * @param notiText
	 */
	public void showDownloadNotification(int id, String notiText) {
		// id is both the notification id and the PendingIntent request code, so each download gets
		// its own entry that opens AppDownloaderActivity. Calling again with the same id replaces
		// the notification, and FLAG_UPDATE_CURRENT refreshes the intent.
		String ns = Context.NOTIFICATION_SERVICE;
		NotificationManager mNotificationManager = (NotificationManager) activity.getSystemService(ns);
		String notiMsg = String.format("[%s] 다운로드중..", notiText);
		int icon = android.R.drawable.ic_menu_info_details;
		long when = System.currentTimeMillis();

		NotificationCompat.Builder builder = new NotificationCompat.Builder(activity);
		builder.setSmallIcon(icon);
		builder.setTicker(notiMsg);
		builder.setWhen(when);
		builder.setContentTitle(activity.getText(R.string.app_name));
		builder.setContentText(notiMsg);
		Intent i = new Intent(activity, AppDownloaderActivity.class);

		PendingIntent contentIntent = PendingIntent.getActivity(activity, id, i,
				PendingIntent.FLAG_UPDATE_CURRENT);
		builder.setContentIntent(contentIntent);

		mNotificationManager.notify(id, builder.build());

	}

	public void setActivity(Activity activity) {
		this.activity = activity;
	}

	public void setEventHandler(Handler handler) {
		this.eventHandler = handler;
	}

	/**
	 * 인스톨 확인 dialog <br>
	 * 확인을 누르면 현재 아이템의 인스톨을 다시 시도
	 * 
	 * @param activity
	 */
	public void showInstallDialog(final AppDownloaderActivity activity) {
		// The dialog is built on the stored activity, not on the parameter; OK calls retryInstall,
		// which reinstalls currentItem if it is still set.
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(this.activity);
		alertDialog.setMessage(this.activity.getResources().getString(2131165939));
		alertDialog.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				retryInstall();
			}
		});
		alertDialog.show();
	}

	/**
	 * 다운로드된 파일을 삭제
	 */
	public boolean deleteDownloadFile(String filePath) {
		// Derives two candidate names from the last path segment of filePath, cut at the last '?':
		// the raw download name, and that name minus its last two characters plus .apk. Example:
		// ".../foo-1?x=1" gives downloadDir + "/foo-1" and downloadDir + "/foo.apk". The writable
		// raw file is deleted first, else the apk. Either deletion marks installDone; false means
		// neither was found writable.
		String rawPath = "";
		String apkPath = "";
		boolean result = true;
		int n = filePath.lastIndexOf('/');
		int dq = filePath.lastIndexOf('?');
		if (dq == -1) {
			dq = filePath.length();
		}
		if (n < filePath.length()) {
			rawPath = downloadDir + filePath.substring(n, dq);
			apkPath = downloadDir + filePath.substring(n, dq - 2) + ".apk";
		}
		File rawFile = new File(rawPath);
		File apkFile = new File(apkPath);

		if (rawFile != null && rawFile.exists() && rawFile.canWrite()) {
			rawFile.delete();
			markInstallDone();
		} else if (apkFile != null && apkFile.exists() && apkFile.canWrite()) {
			apkFile.delete();
			markInstallDone();
		} else {
			result = false;
		}
		return result;
	}

	/**
	 * index must be valid for downloadList. Cancels the notification and the download under the
	 * item's notification id, removes the entry and returns that id.
	 */
	public int removeItem(int index) {
		String ns = Context.NOTIFICATION_SERVICE;
		NotificationManager mNotificationManager = (NotificationManager) activity.getSystemService(ns);

		synchronized (downloadList) {
		int notiId = downloadList.get(index).notificationId;
		mNotificationManager.cancel(notiId);
		downloader.cancel(activity, notiId);
		downloadList.remove(index);
		return notiId;
		}
	}

	/**
	 * 다운로드 완료 노티 표시
	 * 
	 * @param id
	 * @param notiText
	 */
	public void showCompleteNotification(int id, String notiText) {
		// Tapping sends the notification-clicked broadcast instead of opening an activity. id
		// doubles as request code so each notification keeps its own PendingIntent, and
		// auto-cancel dismisses it on tap.
		synchronized (this) {
			String ns = Context.NOTIFICATION_SERVICE;
			NotificationManager mNotificationManager = (NotificationManager) activity.getSystemService(ns);
			int icon = android.R.drawable.ic_menu_info_details;
			long when = System.currentTimeMillis();
			String contentTitle = "NAVER";
			Intent i = new Intent("com.nhn.android.search.download.ACTION_NOTIFICATION_CLICKED");

			NotificationCompat.Builder builder = new NotificationCompat.Builder(activity);
			builder.setSmallIcon(icon);
			builder.setTicker(notiText);
			builder.setWhen(when);
			builder.setAutoCancel(true);
			builder.setContentTitle(contentTitle);
			builder.setContentText(notiText);

			PendingIntent contentIntent = PendingIntent.getBroadcast(activity, id, i,
					PendingIntent.FLAG_UPDATE_CURRENT);
			builder.setContentIntent(contentIntent);

			mNotificationManager.notify(id, builder.build());

		}

	}

	public void setProgressHandler(Handler handler) {
		progressHandler = handler;
	}

	/**
	 * filePath 기준으로 대기중인 인스톨 항목을 찾아내어 인스톨을 시도함
	 * 
	 * @param filePath
	 */
	public void startInstallFor(String filePath) {
		// The probe keeps notificationId -1, so queued items match by file path only. The match
		// becomes currentItem and leaves the queue. The special-cased package first gets the
		// confirmation dialog, and any other package installs directly. If no queued item has this
		// path, nothing happens.
		DownloadItem item = new DownloadItem();
		item.filePath = filePath;
		int selIndex = queue.indexOf(item);
		if (selIndex != -1) {
			currentItem = queue.get(selIndex);
			queue.remove(item);
			if (currentItem.packageName.equalsIgnoreCase("com.nhn.android.search")) {
				// 설치 시도
				showInstallDialog((AppDownloaderActivity) activity);
			} else {
				installApk(currentItem.filePath);
				if (currentItem.packageName.equals("com.nhn.android.appstore")) {
				}
			}
		}
	}

	public boolean isInstallDone() {
		return installDone;
	}

	public void markInstallDone() {
		this.installDone = true;
	}

	/**
	 * Builds the same raw and .apk candidate paths as deleteDownloadFile, but cuts at the first
	 * '?' and requires the last '/' to be past index 0. When neither file is readable it moves
	 * straight on to startNext.
	 */
	void installApk(String filePath) {
		synchronized (this) {
			Uri uri = null;
			String apkPath = null;
			String rawPath = null;
			int n = filePath.lastIndexOf('/');
			int dq = filePath.indexOf('?');
			if (dq == -1)
				dq = filePath.length();
			if (n < filePath.length() && n > 0) {
				rawPath = downloadDir + filePath.substring(n, dq);
				apkPath = downloadDir + filePath.substring(n, dq - 2) + ".apk";
			}

			if (rawPath != null && apkPath != null) {
				File rawFile = new File(rawPath);
				File apkFile = new File(apkPath);
				if (!(rawFile.exists() && rawFile.canRead()) && !(apkFile.exists() && apkFile.canRead())) {
					startNext();
					return;
				}
				// Until onInstallResult clears installCancelled, addToQueue appends instead of
				// starting an install and startNext stays idle. installing keeps
				// installCheckTask's loop alive. The raw file is preferred over the .apk.
				installCancelled = true;
				installing = true;
				if (rawFile != null && rawFile.exists() && rawFile.canRead()) {
					Intent intent = new Intent(Intent.ACTION_VIEW);
					uri = Uri.fromFile(rawFile);
					intent.setDataAndType(uri, "application/vnd.android.package-archive");
					activity.startActivityForResult(intent, 5000);
				} else if (apkFile != null && apkFile.exists() && apkFile.canRead()) {
					Intent intent = new Intent(Intent.ACTION_VIEW);
					uri = Uri.fromFile(apkFile);
					intent.setDataAndType(uri, "application/vnd.android.package-archive");
					activity.startActivityForResult(intent, 5000);
				}
				// Reset after launching so installCheckTask starts from an unconfirmed state for
				// this item.
				installChecked = false;

				installCheckThread = new Thread(null, installCheckTask, "installCheck");
				installCheckThread.start();

			}
		}

	}

	/**
	 * Requires start to have run, because the downloader is unbound without a check. Clears lists,
	 * handlers and currentItem. installCheckTask returns when interrupted, and waitTask stops
	 * because installWaitList is now empty.
	 */
	public void release() {
		if (completeReceiver != null) {
			activity.unregisterReceiver(completeReceiver);
		}
		if (failReceiver != null) {
			activity.unregisterReceiver(failReceiver);
		}
		if (startReceiver != null) {
			activity.unregisterReceiver(startReceiver);
		}
		if (addReceiver != null) {
			activity.unregisterReceiver(addReceiver);
		}
		downloader.unbind(activity, downloadListener);
		downloader = null;
		startReceiver = null;
		completeReceiver = null;
		failReceiver = null;
		installWaitList.clear();
		finishedList.clear();
		currentItem = null;
		queue.clear();
		downloadList.clear();
		this.eventHandler = null;
		this.progressHandler = null;
		if (waitThread != null) {
			waitThread.interrupt();
			waitThread = null;
		}

		if (installCheckThread != null) {
			installCheckThread.interrupt();
			installCheckThread = null;
		}
	}

	/**
	 * Removes and returns the queue head, or null when empty.
	 */
	public DownloadItem pollNext() {
		return queue.poll();
	}

	/**
	 * 다운로드 큐에서 다음걸 꺼냄 <br>
	 * 꺼낸것이 인스톨 package
	 */
	public void startNext() {
		// Does nothing while installCancelled is set or the queue is empty. The special-cased
		// package is re-appended as a copy rather than installed here. In sequential mode [S, A]
		// becomes [A, S'], so A installs and [S'] remains. A lone [S] becomes [S'], S' is polled
		// again, and the install dialog is posted on mainHandler.
		synchronized (this) {
			if (!queue.isEmpty() && !this.installCancelled) {
				currentItem = pollNext();
				if (currentItem.packageName.equalsIgnoreCase("com.nhn.android.search")) {
					// Non-sequential mode installs the new head only if it is a different package;
					// otherwise currentItem stays the polled item and nothing starts.
					if (!sequential) {
						enqueue(new DownloadItem(currentItem));
						if (!queue.peek().packageName.equalsIgnoreCase("com.nhn.android.search")) {
							// 다음 아이템이 com.nhn.android.search 가 아니면 꺼내서 인스톨
							currentItem = pollNext();
							installApk(currentItem.filePath);
						}
					} else {
						// 시리얼 인스톨 조건일 때는 항목과 관계없이 일단 뒤로 보낸 뒤 다음 항목을 꺼냄
						enqueue(new DownloadItem(currentItem));
						currentItem = pollNext();
						if (currentItem.packageName.equalsIgnoreCase("com.nhn.android.search")) {

							mainHandler.post(new Runnable() {
								@Override
								public void run() {
									showInstallDialog((AppDownloaderActivity) activity);
								}
							});

						} else {
							installApk(currentItem.filePath);
						}

					}
				} else {
					installApk(currentItem.filePath);
				}
			}
		}
	}

	/**
	 * A cancelled install clears currentItem, so after a cancel this does nothing.
	 */
	public void retryInstall() {
		if (currentItem != null) {
			installApk(currentItem.filePath);
		}
	}

	/**
	 * 앱 인스톨의 결과가 돌아왔을때 이를 처리하기 위한 핸들러
	 * 
	 * @return boolean
	 */
	public boolean onInstallResult() {
		// Called when the installer activity returns. Clearing installing also ends
		// installCheckTask's poll loop. Within this class only installCheckTask sets
		// installChecked, and only below API 21.
		synchronized (this) {
			this.installCancelled = false;
			this.installing = false;

			if (installChecked) {
				// 인스톨 시작 확인되었음..
				// 대기 리스트에 등록해 두고 30초 동안 설치된 버전명을 확인하는 방식
				installChecked = false;

				// A copy of the confirmed item joins installWaitList with a deadline 30000 ms
				// ahead, its notification is cancelled, waitTask starts unless running, and
				// startNext moves on to the next queued item.
				if (currentItem != null) {

					synchronized (installWaitList) {
						waitDeadline = System.currentTimeMillis() + 30000;
						installWaitList.add(new DownloadItem(currentItem));
					}

					String ns = Context.NOTIFICATION_SERVICE;
					NotificationManager mNotificationManager = (NotificationManager) activity.getSystemService(ns);
					mNotificationManager.cancel(currentItem.notificationId);

					if (!checkRunning) {
						waitThread = new Thread(null, waitTask, "installCheck");
						waitThread.start();
					}

					startNext();

				}
			} else {
				// Treated as cancelled: installCancelled holds the queue until a new download is
				// added, the check thread is interrupted and currentItem is cleared.
				installCancelled = true;
				if (installCheckThread != null && installCheckThread.isAlive()) {
					installCheckThread.interrupt();
				}
				currentItem = null;
				Logger.d("APPDOWNLOADER", "Install canceled");
			}

		}

		return true;
	}

	/**
	 * 다운로드 완료 핸들러 <br>
	 * 노티 아이디를 활용..
	 */
	private class CompleteReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {

			// The notification id is the last path segment of the broadcast URI and must be
			// numeric. If downloadPaths has a path for it with a '-' in its last 8 characters, any
			// existing .apk of that name is deleted and the file is renamed to it. For example,
			// ".../foo-2" becomes ".../foo.apk". The path entry is dropped either way.
			int notiId = Integer.parseInt(intent.getData().getLastPathSegment());
			DownloadItem item = new DownloadItem();
			item.notificationId = notiId;
			if (downloadPaths.containsKey(notiId)) {
				String downloadPath = downloadPaths.get(notiId);
				if (downloadPath.lastIndexOf('-') >= (downloadPath.length() - 8)) {
					// 접미사가 붙은 다운로드 파일일 경우에 이를 apk 이름으로 되돌려 주어야 함
					String apkFileAlt = downloadPath.substring(0, downloadPath.lastIndexOf('-')) + ".apk";

					File file = new File(apkFileAlt);
					if (file != null && file.exists()) { // 일단 이전 파일 삭제
						file.delete();
					}
					file = new File(downloadPath);
					if (file != null && file.exists()) { // 이름을 수정해서 APK 파일로 변경
						file.renameTo(new File(apkFileAlt));
					}
					markInstallDone();
				}
				downloadPaths.remove(notiId);
			}

			// The probe matches by notification id; a found item goes to addToQueue for install.
			// The notification is cancelled by id whether or not an item was found.
			int idx = -1;
			if ((idx = downloadList.indexOf(item)) != -1) {
				item = downloadList.get(idx);
				addToQueue(item);
			}

			String ns = Context.NOTIFICATION_SERVICE;
			NotificationManager mNotificationManager = (NotificationManager) activity.getSystemService(ns);
			mNotificationManager.cancel(item.notificationId);

			if (progressHandler != null) {
				progressHandler.sendEmptyMessage(progressMessage);
			}
			// Event 1 carries the broadcast URI.
			if (eventHandler != null) {
				Message msg = new Message();
				msg.what = 1;
				msg.obj = intent.getData();
				eventHandler.sendMessage(msg);
			}
			return;
		}

	}

	/**
	 * 인스톨 취소 상태이면 대기열 끝에 넣고, 아니면 대기열 맨 앞에 넣은 뒤 다음 인스톨을 시작
	 * 
	 * @param item
	 */
	public void addToQueue(DownloadItem item) {
		// While an install is running or was cancelled, the item waits at the tail; otherwise it
		// goes to the head and startNext installs it at once.
		synchronized (this) {
			if (installCancelled) {
				enqueue(item);
			} else {
				queue.addFirst(item);
				startNext();
			}
		}
	}

	private class FailReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Removes the failed item from downloadList and, 500 ms later, sends event 2 with the
			// URI, the index the item had (arg1) and its group id (arg2). Nothing is sent when no
			// item has that notification id.
			synchronized (downloadList) {
				int notiId = Integer.parseInt(intent.getData().getLastPathSegment());
				DownloadItem item = new DownloadItem();
				item.notificationId = notiId;
				int idx = 0;
				int groupId = 0;
				if ((idx = downloadList.indexOf(item)) != -1) {
					groupId = downloadList.get(idx).groupId;
					downloadList.remove(item);

					if (eventHandler != null) {
						Message msg = new Message();
						msg.what = 2;
						msg.obj = intent.getData();
						msg.arg1 = idx;
						msg.arg2 = groupId;
						eventHandler.sendMessageDelayed(msg, 500); // 0.5초 후에 처리
					}

				}
			}

		}

	}

	/**
	 * 다운로드가 시작될 때의 핸들러
	 */
	private class StartReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Event 0 carries the broadcast URI.
			if (eventHandler != null) {
				Message msg = new Message();
				msg.what = 0;
				msg.obj = intent.getData();
				eventHandler.sendMessage(msg);
			}

		}

	}
	
	/**
	 * 다운로드가 추가될 때의 핸들러
	 */
	private class AddReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// A new download clears installCancelled so that its completion can start an install
			// through addToQueue; event 3 carries the URI.
			installCancelled = false;
			if (eventHandler != null) {
				Message msg = new Message();
				msg.what = 3;
				msg.obj = intent.getData();
				eventHandler.sendMessage(msg);
			}

		}

	}
	
	/**
	 * 다운로드 아이템의 현재 상태 반환
	 * 
	 * @param id
	 * @return state, 다운로더가 없으면 -1
	 */
	public int getDownloadStatus(int id) {
		if (downloader == null) {
			return -1;
		}
		return downloader.getStatus(activity, id);
	}

	/**
	 * Appends to the tail and returns the new queue length.
	 */
	public int enqueue(DownloadItem item) {
		queue.offer(item);
		return queue.size();
	}
}
