/*
 * Hosts the search box screen, which shows two web-view fragments: an autocomplete list for the
 * typed text and a page of recent keywords with login controls. Typed text goes from
 * SuggestTextWatcher through requestSuggestList and showSuggestFor into the index fragment, and
 * setSuggestVisible switches which fragment's container is shown. Searches go through
 * SearchHandler, which opens the in-app browser and posts a LOGINCODE message that makes the
 * handler finish this activity. The call order is fixed: onCreate runs handleIntent, which builds
 * the handler, views and listeners in that order, and onPostCreate loads both fragment URLs.
 * Keyword history is read from a local SQLite file into KeywordHistory's static map and passed to
 * the keyword fragment as text; the file is deleted once that page reports it has loaded.
 */
package com.nhn.android.search.ui.control.searchwindow.suggest;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.nhn.android.data.ServerConfig;
import com.nhn.android.baseui.ScreenInfo;
import com.nhn.android.inappwebview.listeners.OnNaverLoginRequestHandler;
import com.nhn.android.log.Logger;
import com.nhn.android.login.LoginEventListener;
import com.nhn.android.login.LoginManager;
import com.nhn.android.search.R;
import com.nhn.android.search.preference.RequestSender;
import com.nhn.android.search.preference.AppPreferences;
import com.nhn.android.search.preference.LocationCookieManager;
import com.nhn.android.search.browser.BrowserIntentOptions;
import com.nhn.android.search.browser.BrowserLauncher;
import com.nhn.android.search.browser.multiwebview.MultiWebViewMode;
import com.nhn.android.search.crashreport.NativeCrashHandler;
import com.nhn.android.search.lab.logging.LogKeys;
import com.nhn.android.search.location.NLocationManager;
import com.nhn.android.search.location.GeoPoint;
import com.nhn.android.search.location.LocationResultListener;
import com.nhn.android.search.notification.PushCoreAgent;
import com.nhn.android.search.stats.NClickTracker;
import com.nhn.android.search.stats.SearchCountLog;
import com.nhn.android.search.stats.SpLogSession;
import com.nhn.android.search.ui.common.MainNavigator;
import com.nhn.android.search.ui.common.EffectActivity;
import com.nhn.android.search.ui.control.searchwindow.SearchWindow;
import com.nhn.android.search.ui.control.searchwindow.SearchConstants;
import com.nhn.android.search.ui.control.urlinput.KeyboardSliderLayout;
import com.nhn.android.system.RuntimePermissions;
import com.nhn.webkit.WebEngine;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

public class SearchWindowSuggestListActivity extends EffectActivity {
    private View rootView;
    protected SearchWindow searchWindow = null;
    protected SuggestIndexWebViewFragment suggestListFragment = null;	// suggest data를 보여주는 fragment
    protected SuggestKeywordWebViewFragment suggestWebFragment = null;	// 최근 검색어와 login 버튼등을 보여줌
    protected TextWatcher textWatcher;
    private Handler handler = null;
    protected String keyword = null;
    /**
     * Set to true once searchWithGnb starts a real search; from then on afterTextChanged returns
     * early, so the setKeywordText calls made during the search do not request new suggestions.
     */
    private boolean destroyTimer = false;
    /**
     * One of the LAUNCH_MODE_* values, chosen in handleIntent from the intent extras and copied to
     * searchWindow.searchMode in setupListeners.
     */
    protected int launchMode = 0;
    /**
     * Set in onPostCreate, which already calls resumeTimers, so the first onResume after creation
     * skips its own resumeTimers call and clears the flag; later resumes call it again.
     */
    private boolean skipResume = false;
    private KeyboardSliderLayout urlInputView;
    /**
     * Guards searchWithUrl so that repeated calls on this instance open the browser only once.
     */
    private boolean searchLaunched = false;
    
	/**
	 * Reloads both suggest URLs on login or logout so the fragments reflect the new session; other
	 * event codes are ignored.
	 */
	private LoginEventListener loginListener = new LoginEventListener() {
		@Override
		public void onLoginEvent(int event, String message) {
			switch (event) {
			case LoginManager.EVENT_LOGIN:
			case LoginManager.EVENT_LOGOUT:
				loadSuggestUrls(KeywordHistory.hasHistory());
				break;
			}
		}
	};	
    
	/**
	 * Shared by both fragments for login and logout requests coming from their pages.
	 */
	private OnNaverLoginRequestHandler loginRequestHandler = new OnNaverLoginRequestHandler() {
		@Override
		public boolean onRequestLogin(String loginUrl, boolean hideBeforeLogin, boolean useInAppBrowser) {
			// When a session already exists, only the pages are reloaded; otherwise the login
			// dialog opens with request code LOGINCODE. Both branches return true.
			if (LoginManager.getInstance().isLoggedIn()) {
				loadSuggestUrls(KeywordHistory.hasHistory());
			} else {
				LoginManager.getInstance().loginWithDialog(SearchWindowSuggestListActivity.this, LOGINCODE);
			}
			return true;
		}

		@Override
		public boolean onRequestLogout(String logoutUrl) {
			// Logs out only when a session exists, otherwise just reloads the pages; both branches
			// return false.
			if (LoginManager.getInstance().isLoggedIn()) {
				LoginManager.getInstance().requestLogout(SearchWindowSuggestListActivity.this);
			} else {
				loadSuggestUrls(KeywordHistory.hasHistory());
			}
			return false;
		}
	};    
    
    public static final int LAUNCH_MODE_DEFAULT = 0;
    public static final int LAUNCH_MODE_WIDGET = 1;
    public static final int LAUNCH_MODE_NOTIBAR = 2;

    private static final String TAG = "SearchWindowSuggestListActivity";    

    /**
     * Used as the login dialog request code and also as the handler message code that finishes
     * this activity after a search is launched.
     */
    private final static int LOGINCODE = 100;
    
    /**
     * Search callbacks installed on the search window by setupListeners; both paths open the
     * in-app browser with ONLOAD_OR_REPLACE and then post a message that closes this screen.
     */
    public class SearchHandler implements SearchConstants.SearchHelper {
        Activity activity;

        public SearchHandler(Activity activity) {
            this.activity = activity;
        }

        @Override
        public boolean searchWithUrl(Handler sendHandler, String url) {
            // The first call opens the URL, posts the finishing message and counts one search for
            // today; later calls do nothing, and every call returns true.
            if (searchLaunched == false) {
                searchLaunched = true;
                BrowserLauncher.openInAppBrowser(activity, url, MultiWebViewMode.ONLOAD_OR_REPLACE);
                handler.sendMessage(Message.obtain(handler, LOGINCODE));

                SearchCountLog.incrementToday();
            }
            
            return true;
        }
        
        @Override
        public boolean searchWithGnb(Handler sendHandler, String keyword, String tab) {
            Logger.d(TAG, "onSearch() keyword = " + keyword);
            
            boolean hide = true;

            if (tab != null && tab.equalsIgnoreCase("Q_BUILDER")) {
                hide = false;
                if (searchWindow != null) {
                    searchWindow.setKeywordText(keyword, false);
                }
            } else {
                // Set before setKeywordText, so the text change it causes is ignored by
                // SuggestTextWatcher.
                destroyTimer = true;
                if (searchWindow != null) {
                    searchWindow.setEnabled(false);
                    // Keywords ending in "!U" are not written back into the search box.
                    if(!keyword.endsWith("!U")) {
                        searchWindow.setKeywordText(keyword, false);
                    }
                }

                // history에서 처리되지 않은 경우에만 검색 페이지를 연다
                if (suggestListFragment.setHistory(keyword, tab) == false) {
                    // 페이지 열기
                    BrowserIntentOptions options = new BrowserIntentOptions();
                    // CLEAR_TOP with SINGLE_TOP lets an existing browser activity in the task be
                    // reused instead of stacking a new one on top of it.
                    options.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP;

                    BrowserLauncher.openSearchInAppBrowser(activity, keyword, tab, MultiWebViewMode.ONLOAD_OR_REPLACE, options);

                    handler.sendMessage(Message.obtain(handler, LOGINCODE));
                    
                    SearchCountLog.incrementToday();
                }
            }
            
            return hide;
        }
        
    }

	/**
	 * Shows the suggest container only when loadKeyword returns true and show is requested; with
	 * show false the keyword is loaded but visibility is left as it is.
	 */
	private void showSuggestFor(String keyword, boolean show) {
		if (suggestListFragment.loadKeyword(keyword) && show) {
			setSuggestVisible(true);
		}
	}

	/**
	 * The recent-keyword page always loads at once. The autocomplete page gets the inverse of
	 * visible as its second argument, so with no loaded history it receives true.
	 */
	private void loadSuggestUrls(boolean visible) {
		String webViewUrl = ServerConfig.searchSuggestUrl + "?version=1";
		suggestWebFragment.loadUrl(webViewUrl);

		webViewUrl = ServerConfig.wordCompleteUrl + "?target=main&version=1";
		suggestListFragment.loadOrDefer(webViewUrl, !visible);
	}
	
	/**
	 * Inflates the layout, configures the search window, and attaches both fragments in one
	 * transaction. When a history file exists, it hands the history text to the keyword fragment.
	 */
	private void initViews(boolean apiMode) {
        rootView = View.inflate(this, R.layout.layout_searchwindow_suggest, null);
	        
        setContentView(rootView);

	    Intent intent = getIntent();
	    // An ACTION_ASSIST launch forces apiMode on, whatever the caller passed.
	    if ( intent != null && TextUtils.equals(intent.getAction(), Intent.ACTION_ASSIST) ) {
	        apiMode = true;
	    }
	    
		searchWindow = (SearchWindow) findViewById(R.id.searchWindow);
		searchWindow.setEnabledState(apiMode);

		if (ScreenInfo.isLandscape(this)) {
		    // 가로 모드에서는 검색 컨테이너가 포커스를 받을 수 있게 한다.
		    View view = findViewById(R.id.searchContainer);
		    view.setFocusable(true);
		    view.setFocusableInTouchMode(true);
		}

		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		
		// setup suggest list fragment
		suggestListFragment = new SuggestIndexWebViewFragment();
		suggestListFragment.setLoginRequestHandler(loginRequestHandler);
		transaction.replace(R.id.suggestContainer1, suggestListFragment);
		suggestListFragment.setSearchWindow(searchWindow);
		
		// setup recent keyword fragment
		suggestWebFragment = new SuggestKeywordWebViewFragment();
		suggestWebFragment.setLoginRequestHandler(loginRequestHandler);
		transaction.replace(R.id.suggestContainer2, suggestWebFragment);
		suggestWebFragment.setSearchWindow(searchWindow);
		
		transaction.commit();
		
		// loadHistory fills the static map only when the keywordHistory.db file exists and has
		// rows. Its text then goes to the keyword fragment as migration data.
		if(KeywordHistory.loadHistory(this)) {
			String data = KeywordHistory.buildHistoryText();
			
			suggestWebFragment.setMigrationData(data);
			suggestWebFragment.setLoadListener(new SuggestKeywordWebViewFragment.LoadListener() {
				@Override
				public void onPageLoaded() {
					// The history is cleared 200 ms after the page reports it has loaded, and only
					// when the activity is not already finishing.
					if(!isFinishing()) {
						handler.postDelayed(new Runnable() {
							
							@Override
							public void run() {
								KeywordHistory.clearHistory(SearchWindowSuggestListActivity.this);
							}
						}, 200);
					}
				}							
			});
		}		
	}
	
	/**
	 * Reads the launch flags from the intent, then runs setup in a required order: initHandler
	 * comes before initViews, because the load listener posts through the handler. setupListeners
	 * runs after initViews, because it needs searchWindow.
	 */
	private void handleIntent() {
		Logger.d(TAG, "init()");
		
		Intent intent = getIntent();

		boolean inWidget = intent.getBooleanExtra("inWidget", false);
		boolean inNotiBar = intent.getBooleanExtra("inNotiBar", false);
		boolean inFloating = intent.getBooleanExtra("inFloating", false);

        // When several flags are set, widget takes precedence over notification bar; a floating
        // launch keeps the default mode.
        if (inWidget == true) {
            launchMode = LAUNCH_MODE_WIDGET;
        } else if (inNotiBar == true) {
            launchMode = LAUNCH_MODE_NOTIBAR;
        } else {
            launchMode = LAUNCH_MODE_DEFAULT;
        }

        String action = intent.getAction();
        boolean isAssist = Intent.ACTION_ASSIST.equals(action);
        if (!isAssist) {
            isAssist = Intent.ACTION_SEARCH_LONG_PRESS.equals(action);
        }

        // Widget, notification bar, and assist or search-long-press launches initialize the push
        // agent before the views are set up.
        if (inWidget || inNotiBar || isAssist) {
			PushCoreAgent.initialize(getApplicationContext());
			LoginManager.getInstance().addLoginEventListener(null);
		}
        
        initHandler();
		// Any of the widget, notification bar or floating flags turns on apiMode for the search
		// window.
		initViews(inWidget || inNotiBar || inFloating);

		setupListeners();
		
		checkLocation();

		String keyword = intent.getStringExtra("Keyword");
		
		// An empty keyword goes to requestSuggestList(null), which only stores null and returns.
		// Nothing changes in the suggest view.
		if(TextUtils.isEmpty(keyword)) {
			requestSuggestList(null);
		} else {
			searchWindow.setKeywordText(keyword, true);
		}
		
        // 검색창이 위에서 내려오도록 한다.
		if (intent.getBooleanExtra("extra_top_slidein", false)) {
			// Starts the box shifted up by its own height and posts the slide back to zero, so the
			// animation runs after the view has been attached.
			searchWindow.setTranslationY(-getResources().getDimensionPixelSize(R.dimen.searchwindow_height));
			searchWindow.post(new Runnable() {
				@Override
				public void run() {
					searchWindow.animate().translationY(0).start();
				}
			});
		}
	}

	/**
	 * Wires the text watcher and search callbacks into the search window, makes the logo open the
	 * main screen, and copies launchMode into the window's searchMode.
	 */
	void setupListeners(){
	    textWatcher = new SuggestTextWatcher();
        searchWindow.addTextWatcher(textWatcher);

        SearchHandler searchHandler = new SearchHandler(this);
        searchWindow.setSearchHelper(searchHandler);
        searchWindow.setOnLogoClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MainNavigator.goToMain(SearchWindowSuggestListActivity.this);
                NClickTracker.getInstance().sendClick("sch.naver");
            }
        });

        searchWindow.searchMode = launchMode;
        
        searchWindow.editText.setHint(R.string.gnb_search_hint);
        searchWindow.setSearchFocus(true, false, false);
	}
	
    /**
     * 입력된 keyword에 따라 suggest list를 보여주거나 숨긴다.
     */  
  public void requestSuggestList( String keyword ) {
	  Logger.d(TAG, "requestSuggestList() keyword = " + keyword);
      
      this.keyword = keyword;
      
      // A null keyword is only stored. A non-empty one shows suggestions; for example "ab" becomes
      // showSuggestFor("ab", true). An empty string hides the container and then loads "" without
      // showing it.
      if (this.keyword == null)
           return;

      if (TextUtils.isEmpty(this.keyword) == false) {
          showSuggestFor(keyword, true);
          return;
      } 
      setSuggestVisible(false);
      showSuggestFor("", false);
  }	
  
  /**
   * Feeds every edit of the search box into requestSuggestList and hides the slider hint while
   * typing.
   */
  protected class SuggestTextWatcher implements TextWatcher {
	  @Override
      public void afterTextChanged(Editable s) {
          if(destroyTimer)
          {
              Logger.d(TAG, "afterTextChanged() mDestroyTimer is true return");
              return;
          }

          // A null Editable is treated as "", which hides the suggest list rather than leaving it
          // as it was.
          keyword = s == null ? "" : s.toString();
          Logger.d(TAG, "afterTextChanged() mKeyword = " + keyword);
          requestSuggestList(keyword);
      }

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
    	  // urlInputView exists only when the previewUrlBar preference is on, so the null check
    	  // covers the case where it is off.
    	  if(urlInputView != null)
          {
              urlInputView.hideHint(false);
          }
      }
  }
  
	/**
	 * Acts only when the visibility actually changes. INVISIBLE keeps the container's layout
	 * space. With the Naver web engine, the hidden fragment's web view is paused and the shown one
	 * resumed, so only one of them runs at a time.
	 */
	public void setSuggestVisible(boolean show) {
		View suggestContainer = findViewById(R.id.suggestContainer1);
	
		if (show) {
			if(suggestContainer.getVisibility() != View.VISIBLE) {
				// suggest를 보여준다
			    suggestContainer.setVisibility(View.VISIBLE);

			    if(WebEngine.isNaverWebView() == true) {
				    suggestWebFragment.pauseWebView();
				    suggestListFragment.resumeWebView();
			    }
			}
		} else {
			if(suggestContainer.getVisibility() != View.INVISIBLE) {
				// suggest를 숨긴다
				suggestContainer.setVisibility(View.INVISIBLE);
				
				if(WebEngine.isNaverWebView() == true) {
				    suggestListFragment.pauseWebView();
		            suggestWebFragment.resumeWebView();
				}
			}
		}
	}
    
    /**
     * The callback finishes the activity on a LOGINCODE message unless it is already finishing,
     * and returns false for every message.
     */
    void initHandler() {
        handler = new Handler(new Handler.Callback() {
            public boolean handleMessage(Message msg) {
                if (SearchWindowSuggestListActivity.this != null && !SearchWindowSuggestListActivity.this.isFinishing()) {
                    switch (msg.what) {
                        case LOGINCODE:
                            SearchWindowSuggestListActivity.this.finish();
                    }
                }
                return false;
            }
        });
    }
  
    /**
     * With location enabled and permission granted, requests a fix and passes it to the request
     * sender and location cookie. With permission missing, it only logs. With location disabled,
     * it clears the location cookie.
     */
    public void checkLocation() {
        Logger.i("LocationTest", "\n\n\n\n\nSearchWindowSuggestListActivity | checkLocation()=====");
        if (AppPreferences.getInstance().isUseLocation() == true) {
            Logger.i("LocationTest", "SearchWindowSuggestListActivity | useLocation = true");
            Logger.i("LocationTest", "SearchWindowSuggestListActivity | Need to call getLastNGeoPoint()");

            if (RuntimePermissions.isGrantedLocation(this)) {
                Logger.i("LocationTest",
                        "SearchWindowSuggestListActivity | have location perm. call getLastNGeoPoint() ThreadID="
                                + Thread.currentThread().getId());

                NLocationManager.getInstance(this).requestLocation(new LocationResultListener() {
                    @Override
                    public void onLocationResult(GeoPoint location) {
                        Logger.i("LocationTest", "SearchWindowSuggestListActivity | checkLastLocation() onLocationResult()====");

                        // The result can arrive after the screen has started finishing; in that
                        // case it is logged and dropped.
                        if (SearchWindowSuggestListActivity.this == null || SearchWindowSuggestListActivity.this.isFinishing()) {
                            Logger.w("LocationTest",
                                    "SearchWindowSuggestListActivity | SearchWindowSuggestListActivity is not valid! Ignore the Location!");
                        } else {
                            Logger.i("LocationTest", "SearchWindowSuggestListActivity | Location=" + (location == null ? "Null" : "(" + location.latitude + ":" + location.longitude + ")"));

                            // A null fix leaves the previously stored location and cookie
                            // unchanged.
                            if (location != null) {
                                double latitude = location.latitude;
                                double longitude = location.longitude;
                                RequestSender.getInstance().setLocation(latitude, longitude);
                                LocationCookieManager.refreshLocation(true);
                            }
                        }
                    }
                });
                Logger.i("LocationTest", "SearchWindowSuggestListActivity | getLastNGeoPoint called__ ThreadID="
                        + Thread.currentThread().getId());
            } else {
                Logger.w("LocationTest",
                        "SearchWindowSuggestListActivity | DO NOT HAVE LOCATION PERM! Won't call getLastNGeoPoint()");
            }
        } else {
            Logger.w("LocationTest", "SearchWindowSuggestListActivity | use Location = false. CLEAR COOKIE.");

            LocationCookieManager.clearLocationCookie();
        }
    }  	

	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(0, 0);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
    public void onConfigurationChanged(Configuration newConfig) {
		Logger.d(TAG, "onConfigurationChanged()");
		// configChanges가 등록된 activity는 orientation이 바뀌었을때 불린다.
		super.onConfigurationChanged(newConfig);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Logger.d(TAG, "onCreate()");
	    // The page view is reported and the session counts are cleared before super.onCreate runs.
	    SpLogSession.getInstance().sendPage(this.getClass().getSimpleName(), true);
	    SpLogSession.getInstance().clearCounts(); 
	    
		super.onCreate(savedInstanceState);
		
		// The enter animation is suppressed unless the caller sets keepInAnim.
		if (!getIntent().getBooleanExtra("keepInAnim", false)) {
			overridePendingTransition(0, 0);
		}		

		handleIntent();
		
		// 설정에서 상시 사용되는지 체크.
		boolean isUse = AppPreferences.getInstance().isEnabled(R.string.previewUrlBar);
        // The slider overlay is added only when the preference is on and the root view can hold
        // children. The overlay is given the search EditText so it can place the cursor.
        if(isUse && rootView instanceof ViewGroup) {
            urlInputView = new KeyboardSliderLayout(this);
            // 슬라이드로 커서 이동하는 view의 edittextview를 알아야 위치를 알 수 있다.
            urlInputView.setEditTextView(searchWindow.getEditText());
            urlInputView.setCursorLocation(LogKeys.seCode);
            ((ViewGroup)rootView).addView(urlInputView);
        }
        
        // Registered here and removed in onDestroy, so login events reach this screen only while
        // it exists.
        LoginManager.getInstance().addLoginEventListener(loginListener);		
	}

	@Override
	public void onDestroy() {
		Logger.d(TAG, "onDestroy()");
		
		searchWindow.removeTextWatcher(textWatcher);
		LoginManager.getInstance().removeLoginEventListener(loginListener);
		
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		Logger.d(TAG, "onKeyDown() keyCode = " + keyCode);

		boolean handled = false;
		
		// The hardware search key opens the keyboard with the cursor at the end of the text and
		// reports the key as not handled. Other keys go to the superclass.
		if (keyCode == KeyEvent.KEYCODE_SEARCH) {
			searchWindow.showKeyboard(true);
			searchWindow.editText.setSelection(searchWindow.editText.length());
		} else {
			handled = super.onKeyDown(keyCode, event);
		}

		return handled;
	}

	@Override
	protected void onNewIntent(Intent intent) {
		Logger.d(TAG, "onNewIntent()");

		// Only replaces the intent that getIntent returns; handleIntent is not run again here.
		setIntent(intent);

		super.onNewIntent(intent);
	}

	@Override
	protected void onPause() {
		super.onPause();
		
        // WebView.pauseTimers pauses timers for every web view in the process, not only this
        // fragment's.
        suggestWebFragment.getWebView().pauseTimers();	
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// Together with the resumeTimers call below, this makes the onResume that follows skip its
		// duplicate resume.
		skipResume = true;

        suggestWebFragment.getWebView().resumeTimers();	
        // With the Naver engine, the autocomplete container starts hidden, which also pauses its
        // web view and resumes the keyword view.
        if(WebEngine.isNaverWebView() == true) {
            setSuggestVisible(false);
        }
        
		// url 로딩은 나중에 한다.
        loadSuggestUrls(KeywordHistory.hasHistory());
	}

    @Override
    protected void onResume() {
        super.onResume();
        if(skipResume == false) {
        	suggestWebFragment.getWebView().resumeTimers();
        } else {
            skipResume = false;
        }        
        
        // Gives NLocationManager a chance to show any location dialog it left pending.
        NLocationManager.getInstance(this).retryPendingDialog();
    }
		
	@Override
	protected void onStart() {
		super.onStart();
		
		// The suggest URL is recorded for crash reports only between onStart and onStop.
		NativeCrashHandler.getInstance().saveSearchSuggestUrl(ServerConfig.searchSuggestUrl);
	}

	@Override
	protected void onStop() {
		super.onStop();
		
		NativeCrashHandler.getInstance().removeSearchSuggestUrl();
	}
	
	
    /**
     * Static history shared across instances, mapping keyword to an MM.dd date. Rows are read
     * newest first, so insertion order keeps the newest keywords first. A repeated keyword keeps
     * its first, newest position, but put replaces its value with the later, older row's date.
     */
    static class KeywordHistory {
        static LinkedHashMap<String, String> history;

        static boolean hasHistory() {
			if (history != null && !history.isEmpty()) {
				return true;
			}
			return false;
        }

        /**
         * Returns true only when the file exists and the query gives at least one row. Any
         * exception, including a bad time value, is caught and reported as false.
         */
        static boolean loadHistory(Context context) {
            boolean succ = false;

            {
                SQLiteOpenHelper sqh = null;
                try {
        			String[] dbs = context.databaseList();
        			// Returns false as soon as the last listed name is checked without a match; a
        			// match breaks out and the file is opened. When the list is empty, the loop
        			// body never runs.
        			for(int i=0; i<dbs.length; i++) {
        				if(TextUtils.equals(dbs[i], "keywordHistory.db")) {
        				    break;
        				}
        				if(i == (dbs.length - 1)) {
        				    return false;
        				}
        			}
        			
                    // Version 1 with empty create and upgrade callbacks, so the file is only read
                    // as it is.
                    sqh = new SQLiteOpenHelper(context, "keywordHistory.db", null, 1) {
                        @Override
                        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                        }

                        @Override
                        public void onCreate(SQLiteDatabase db) {
                        }
                    };
                    SQLiteDatabase db = null;
                    Cursor cursor = null;
                    try {
                        db = sqh.getReadableDatabase();
                        // Only rows with search_type 'A' are read, ordered by search_time
                        // descending.
                        cursor = db.query("generalKeywordHistory", null, "search_type='A'", null, null, null, "search_time DESC");
                        if (cursor.moveToFirst()) {
							history = new LinkedHashMap<String, String>();
                            int kwdx = cursor.getColumnIndex("search_keyword");
                            int timx = cursor.getColumnIndex("search_time");
                            SimpleDateFormat sdf = new SimpleDateFormat("MM.dd");
                            do {
                                String keyword = cursor.getString(kwdx);
                                // search_time is stored as a millisecond string; for example
                                // "86400000" formats as 01.02 in a UTC zone.
                                String time = sdf.format(new Date(Long.parseLong(cursor.getString(timx))));
                                history.put(keyword, time);
                            } while (cursor.moveToNext());

                            succ = true;
                        }
                    } finally {
                        if (cursor != null) {
                            cursor.close();
                        }
                        if (db != null) {
                            db.close();
                        }
                    }
                } catch (Throwable t) {
                    // 어떤 오류든 실패로 처리한다
                    succ = false;
                }
            }
            return succ;
        }

        /**
         * Joins the entries as comma-separated object literals, for example {keyword:"a\"b",
         * date:"03.15"}, and returns null when the map is null or empty.
         */
        static String buildHistoryText() {
            String data = null;
            
			if (history != null && !history.isEmpty()) {
				StringBuffer sb = new StringBuffer();
				for (Map.Entry<String, String> ent : history.entrySet()) {
					if (sb.length() > 0) {
						sb.append(", ");
					}
					sb.append('{');
					// Backslashes are escaped before quotes, so the backslash added for a quote is
					// not escaped again.
					sb.append("keyword:\"").append(String.valueOf(ent.getKey()).replace("\\", "\\\\").replace("\"", "\\\"")).append("\"");
					sb.append(", ");
					sb.append("date:\"").append(ent.getValue()).append("\"");
					sb.append('}');
				}

				if (sb.length() > 0) {
					data = sb.toString();
				}
			}
            
            return data;
        }

        /**
         * Clears and drops the static map and then deletes the database file. Any exception is
         * swallowed, which leaves the remaining steps undone.
         */
        static void clearHistory(Context context) {
            try {
    			history.clear();
    			history = null;
                context.deleteDatabase("keywordHistory.db");
            } catch (Throwable t) {
                // 삭제 실패는 무시한다
            }
        }
    }	
}
