/*
 * Caches the latest server version info in one shared instance and keeps the user's 'later'
 * refusals in a private SharedPreferences file: a count, a time and a refused version code.
 * requestVersionInfo answers from the cache by posting it to a new UpgradeHandler. With no cache,
 * it reads the app's own versionCode and hands that, the URL and a handler to a
 * VersionInfoGetRunner, run either on a new thread or inline. The handler relays a VersionInfo
 * message to the resolver, and doUpgrade opens the store page from the cached forced URL or from
 * the package name. init must be called before any preference method, since each one reads
 * mApplicationContext.
 */
package com.nhn.android.upgrade;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;

import java.util.Date;
import java.util.regex.Pattern;

/**
 * 업그레이드 버전 정보를 등록 및 제공하는 클래스
 */
public class UpgradeManager {

	final public static String PREFERENCE_NAME = "preferenceUpgrade";
	final public static String PREF_KEY_UGRADE_NO_COUNT = "keyUpgradeNoCount";
	final public static String PREF_KEY_UGRADE_NO_TIME = "keyUpgradeNoTime";
	final public static String PREF_KEY_UGRADE_NO_VERSION = "keyUpgradeNoVersion";
	final public static int UPGRADE_REFUSE_MAX_COUNT_FOR_SAME_VERSION = 3; // 최대 3번만 같은 버전에 대해서 '다음에 받기' 적용.

	/**
	 * Set only by init; every preference getter and setter dereferences it, so calling one of them
	 * first throws NullPointerException.
	 */
	Context mApplicationContext = null;

	/**
	 * 서버 버전 정보
	 */
	VersionInfo mServerVersionInfo = null;
	/**
	 * Created lazily by getInstance, but the public constructor still allows separate instances
	 * that do not share this cache.
	 */
	private static UpgradeManager mInstance = null;
	
	

	public static UpgradeManager getInstance() {

		if(mInstance == null) {
			mInstance = new UpgradeManager();
		}
		return mInstance;
	}
	
	


	/**
	 * Network timeout in milliseconds, 15 × 1000 = 15000 unless setNetworkTimeout replaces it.
	 */
	int mTimeoutMilliSecs = 15*1000;
	
	public void setNetworkTimeout(int timeoutMilliSecs) {

		mTimeoutMilliSecs = timeoutMilliSecs;
	}
	

	/**
	 * 도메인 타당성 검사 정규식
	 */
	private static final String URL_FIELD_CHARS = "([a-zA-Z0-9\\?&=\\:/_.\\+\\$\\-]|(%[^a-zA-Z]))";
	private static final Pattern URL_PATTERN = Pattern.compile("market://" + URL_FIELD_CHARS + "*%s" + URL_FIELD_CHARS + "*" );

	/**
	 * 인스턴스 생성
	 */
	public UpgradeManager() {
		super();
	}

	/**
	 * 초기화 작업
	 * 
	 * 반드시 설정될것!
	 * 
	 * @param applicationContext
	 *            application
	 */
	public void init(Context applicationContext){
		mApplicationContext = applicationContext;
	}

	
	/**
	 *  업그레이드버전 정보 resolver 정보
	 */
	public interface VersionInfoResolver {

		public void onInfo(boolean upgradeAvailable, int versionCode, String versionName, String forceddUrl);
	}
	
	public void clearLastRefusedCount() {
		
		// Resets only the refusal count to zero and leaves the stored refusal time and version as
		// they are.
		SharedPreferences pref = mApplicationContext.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putInt(PREF_KEY_UGRADE_NO_COUNT, 0);
		editor.commit();
	}
	
	public void clearVersionInfo() {
		synchronized(this) {
			
			mServerVersionInfo = null;
		}
	}

	/**
	 * 업그레이드 수행
	 */
	public boolean doUpgrade(Context ctx) {

		Uri uri = null;
		// 1. 마켓 링크가 이미 있으면 그것으로 마켓 시작
		String marketUrl = "";
		// A forced URL is used only when info is cached and the URL is non-empty; an empty string
		// falls through to the package-name link.
		if(mServerVersionInfo != null && mServerVersionInfo.mForceddURL != null && mServerVersionInfo.mForceddURL.length() > 0) {
			
			marketUrl = mServerVersionInfo.mForceddURL;
			uri = Uri.parse( marketUrl );
		}
		// 2. 서버 버전 정보가 없거나 마켓 링크가 없으면 패키지 이름으로 마켓 시작
		else {
			marketUrl = String.format("market://details?id=%s", ctx.getPackageName());
			uri = Uri.parse(marketUrl);
		}

		Intent i = new Intent(Intent.ACTION_VIEW, uri );
		// NEW_TASK lets the store be launched when ctx is an application or other non-Activity
		// context.
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK );

		boolean handled = false;
		try {

			// If no installed app handles the market scheme, startActivity throws and the method
			// returns false instead of crashing.
			ctx.startActivity( i );
			handled = true;
		}
		catch(Exception ex ) {
			// 실행할 수 없으면 false 반환
		}

		return handled;
	}
	
	
	public int getLastRefusedCount() {
		SharedPreferences pref = mApplicationContext.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
		
		int lastCount = pref.getInt(PREF_KEY_UGRADE_NO_COUNT, 0); 
		return lastCount;
	}
	
	
	public int getLastRefusedVersion() {
		SharedPreferences pref = mApplicationContext.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
		
		// Returns -1 when no refused version has been stored.
		int lastVersion = pref.getInt(PREF_KEY_UGRADE_NO_VERSION, -1); 
		return lastVersion;
	}
	
	
	
	public long getLastUpgradeRefuseTime() {

		SharedPreferences pref = mApplicationContext.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
		
		// Returns 0 when no refusal time has been stored.
		long lastTime = pref.getLong(PREF_KEY_UGRADE_NO_TIME, 0); 
		return lastTime;
	}
	
	
	public String getServerVersionName() {
		
		// Returns an empty string when no info is cached.
		return mServerVersionInfo != null ? mServerVersionInfo.mVersionName : "";
	}
	
	public boolean has24HoursPassedFromLastRefuse() {

		long onedayMilliSecs = 24*60*60*1000; /* 하루*/
		Date now = new Date();
		// Adds 86,400,000 ms to the stored time. With no stored time the default 0 makes the
		// result true for any real clock, and a refusal stored at time T returns true only after T
		// + 86,400,000.
		long lastRefuseTime = getLastUpgradeRefuseTime() + onedayMilliSecs/* 하루*/;
		return lastRefuseTime < now.getTime();
	}
	
	public boolean hasValidInfo() {
		
		return mServerVersionInfo != null;
	}
	
	public void increaseLastRefusedCount() {
		SharedPreferences pref = mApplicationContext.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		// Reads the current value through getLastRefusedCount and writes it back plus one, so a
		// count of 2 becomes 3.
		int lastCount = getLastRefusedCount();
		
		editor.putInt(PREF_KEY_UGRADE_NO_COUNT, lastCount + 1);
		editor.commit();
	}
	
	/**
	 * 업그레이드 여부 
	 */
	public boolean isUpgradeAvailable() {
		
		// Returns false when no info is cached.
		return mServerVersionInfo != null ? mServerVersionInfo.mUpgradeAvailable : false;
	}
	
	/**
	 * 서버 버전 정보에 대한 핸들러
	 */
	public class UpgradeHandler extends Handler {
		
		/**
		 * Cleared by stop, so messages still queued are dropped without calling back.
		 */
		VersionInfoResolver mResolver = null;
		
		UpgradeHandler(VersionInfoResolver  resolver) {
			// The no-argument Handler constructor binds to the calling thread's Looper, so the
			// request methods must run on a thread that has one.
			super();
			
			mResolver = resolver; 
		}
		
		/**
		 * 사용한 후 핸들러 정지
		 */
		public void stop() {
			mResolver = null;
		}


		@Override
		public void handleMessage(Message msg) {
			
			// msg.obj must be a VersionInfo or null; any other object throws ClassCastException.
			VersionInfo info = (VersionInfo)msg.obj;
			if(mResolver != null) {
				if(info != null) {
					mResolver.onInfo(info.mUpgradeAvailable, info.mVersionCode, info.mVersionName, info.mForceddURL);
				}
				else {
					// A null payload reaches the resolver as no upgrade, version 0 and empty
					// strings.
					mResolver.onInfo(false, 0, "", "");
				}
			}
		}
		
	};
	
	public void setLastRefusedVersion(int version) {
		
		SharedPreferences pref = mApplicationContext.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putInt(PREF_KEY_UGRADE_NO_VERSION, version);
		editor.commit();
	}
	
	public void setLastUpgradeRefuseTime(Date time) {
		SharedPreferences pref = mApplicationContext.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
		// A null time means now.
		if(time == null) time = new Date();

		SharedPreferences.Editor editor = pref.edit();
		editor.putLong(PREF_KEY_UGRADE_NO_TIME, time.getTime());
		editor.commit();
	}
	/**
	 * 서버 버전 정보를 클라이언트 저장
	 */
	public void updateInfo(boolean upgradeAvailable, int versionCode, String versionName, String forceddUrl) {
		synchronized(this) {
			// Replaces the cache under the same lock that clearVersionInfo uses, so later
			// requestVersionInfo calls answer from it without creating a runner.
			mServerVersionInfo = new VersionInfo(this, upgradeAvailable, versionCode, versionName, forceddUrl);
		}
	}
	
	
	/**
	 * 서버 버전 정보 요청 (클라이언트에 등록된 버전 정보 우선 요청)
	 * 
	 * @param resolver 버전 정보에 대한 응답자. NULL 일 수 있다.
	 * @param url 버전 정보를 요청할 URL
	 * @param asyncSearch 비동기 조회 여부
	 * @return 응답 핸들러, 요청 실패 시 null
	 */
	public UpgradeHandler requestVersionInfo(Context ctx, VersionInfoResolver resolver, String url, boolean asyncSearch) {
		UpgradeHandler resultHandler = null;
		
		if(mServerVersionInfo != null) {
			
			resultHandler = new UpgradeHandler(resolver);
			// The message is queued, so even cached info reaches the resolver on the handler's
			// looper after this method returns.
			resultHandler.sendMessage( Message.obtain(resultHandler, 0, mServerVersionInfo));
		}
		else {
			int versionCode = 0;
			UpgradeHandler updateHandler = null;
			
			// 버전 정보 요청!
			try {
				// Reads the installed app's own versionCode; a lookup failure, or any exception
				// thrown while building or running the runner, makes the method return null.
				versionCode = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionCode;
				updateHandler = new UpgradeHandler(resolver);
				VersionInfoGetRunner managedUpdator = new VersionInfoGetRunner(this, versionCode, updateHandler, url);
				if(asyncSearch) {
					// When asyncSearch is true the runner gets its own thread; when false it runs
					// inline, and the caller waits until run returns.
					new Thread( managedUpdator ).start();
				}
				else {
					managedUpdator.run();
				}
			}
			catch(Exception ex ) {
				
				return null;
			}
			resultHandler = updateHandler;
		}
		
		return resultHandler;
	}
	
	public UpgradeHandler requestVersionInfoFromNetwork(Context ctx, VersionInfoResolver resolver, String url, boolean asyncSearch) {
		
		// Dropping the cache forces requestVersionInfo into the branch that builds a runner.
		clearVersionInfo();
		return requestVersionInfo(ctx, resolver, url, asyncSearch);
	}

}
