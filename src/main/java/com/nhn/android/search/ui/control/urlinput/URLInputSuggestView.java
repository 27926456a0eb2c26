/*
 * A LinearLayout showing two tabs, recent inputs and favorites, plus a suggest list that overlays
 * history matches while the user types. The constructor starts a background looper thread and
 * inflates the layout. The activity must then call setURLInputWindowGroup and then setupAdapters,
 * which loads history from UrlHistoryStore and selects the inputted tab. onInputChanged reduces
 * the text to a host and queries history; setTab hides the suggest list and shows the tab's
 * content or an empty screen. Picks from either list or the favorites grid leave the activity
 * through finishWithResult, and release stops the looper.
 */
package com.nhn.android.search.ui.control.urlinput;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.nhn.android.search.R;
import com.nhn.android.search.dao.bookmark.BookmarkDao;
import com.nhn.android.search.lab.FeatureLabManager;
import com.nhn.android.search.preference.AppPreferences;
import com.nhn.android.search.shortcut.AddFavoriteSiteActivity;
import com.nhn.android.search.shortcut.FavoriteSiteView;
import com.nhn.android.search.stats.NClickTracker;
import com.nhn.android.search.stats.StatsReporter;
import com.nhn.android.search.ui.control.urlinput.URLInputSuggestListItem.Type;
import com.nhn.android.search.ui.control.urlinput.history.UrlHistoryStore;
import com.nhn.webkit.UrlHelper;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class URLInputSuggestView extends LinearLayout implements AdapterView.OnItemClickListener {
    protected BookmarkDao bookmarkDao = null;
    /**
     * Recent history rows from loadInputHistory; replaced with a new list on each reload.
     */
    protected List<URLInputSuggestListItem> inputtedItems = null;
    protected ListView historyList = null;
    protected FavoriteSiteView favoriteView = null;
    protected ListView suggestList = null;
    protected InputHistoryAdapter adapter = null;
    protected SuggestAdapter suggestAdapter = null;
    /**
     * The selected tab. It stays null until setTab first runs, which is normally from
     * showSuggestions.
     */
    protected URLInputSuggestListItem.Type tab;
    protected URLInputActivity activity = null;
    protected Context context;
    protected View emptyInputtedView = null;
    protected View emptySettingView = null;
    protected FrameLayout listContainer = null;
    public String inputText = "";
    /**
     * The last host sent to queryInputHistory, so typing that gives the same host again skips the
     * query. It is reset to "" when the input reduces to nothing.
     */
    protected String lastQuery = null;
    public boolean initialized = false;
    protected Handler mainHandler = new Handler();
    Thread initThread;
    /**
     * Holds the length of the latest non-empty input; it is only written in this class.
     */
    int maxInputLength = Integer.MAX_VALUE;
    String lastInputText = null;
    private View inputtedTabView;
    private View favoriteTabView;
    /**
     * Read once in initialize before initLayout, because the layout colors depend on it.
     */
    private boolean secretMode;

    public URLInputSuggestView(Context context) {
        super(context);
        this.context = context;
        initialize();
    }

    public URLInputSuggestView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initialize();
    }

    /**
     * The result is set and the activity finished before statistics are sent. isFromSuggestList
     * separates picks from the typing overlay from picks in the tab list; bookmark picks also
     * report the URL through StatsReporter.
     */
    private void finishWithResult(URLInputSuggestListItem.Type type, boolean isFromSuggestList, String inputUrl) {
        Intent i = new Intent();
        i.putExtra("inputUrl", inputUrl);
        activity.setResult(android.app.Activity.RESULT_OK, i);
        activity.finish();
        if (type == Type.FAVORITE) {
            NClickTracker.getInstance().sendClick("wcu*u.pfselect");
        } else if (type == Type.BOOKMARK) {
            if (isFromSuggestList) {
                NClickTracker.getInstance().sendClick("wcu*u.pacbmk");
            }
            StatsReporter.sendEcEvent("bookmark", inputUrl);
        } else if (type == Type.INPUTTED) {
            if (isFromSuggestList) {
                NClickTracker.getInstance().sendClick("wcu*u.pacurl");
            } else {
                NClickTracker.getInstance().sendClick("wcu*u.prlist");
            }
        }
    }

    /**
     * 텍스트를 입력할 때마다 쿼리를 수행한다.
     */
    private void queryInputHistory(String text) {
        // Rows come from UrlHistoryStore.queryUrl. An exception while reading keeps the rows read
        // so far, and the cursor is closed in every case.
        List<URLInputSuggestListItem> matchedItems = new ArrayList<URLInputSuggestListItem>();
        Cursor cursor = UrlHistoryStore.getInstance().queryUrl(text);
        if (cursor != null) {
            try {
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    do {
                        String title = UrlHistoryStore.getTitle(cursor);
                        String url = UrlHistoryStore.getUrl(cursor);
                        long time = UrlHistoryStore.getCreatedDate(cursor);
                        matchedItems.add(new URLInputSuggestListItem(Type.INPUTTED, title, url, time));
                    } while (cursor.moveToNext());
                }
            } catch (Exception e) {
            } finally {
                cursor.close();
            }
        }
        suggestAdapter.setItems(matchedItems);
        matchedItems.clear();
        // When the list is already visible and the new result is empty, no refresh is sent.
        // Otherwise the adapter is notified, and the list is shown in every case.
        if (suggestList.getVisibility() == GONE || !suggestAdapter.isEmpty()) {
            suggestAdapter.notifyDataSetChanged();
        }
        suggestList.setVisibility(VISIBLE);

        // Any pending task is removed before a new one is posted, so at most one is queued. It
        // runs 300 ms later on the background looper and only clears delayedSearchTask. lastQuery
        // is recorded here so a repeat of the same host is skipped.
        if (delayedSearchTask != null) {
            handler.removeCallbacks(delayedSearchTask);
        }
        delayedSearchTask = new Runnable() {

            @Override
            public void run() {
                delayedSearchTask = null;
            }
        };
        this.lastQuery = text;
        handler.postDelayed(delayedSearchTask, 300);
    }

    /**
     * Both empty-state views reuse the same two text ids and get their own strings. Secret mode
     * switches them to dark colors.
     */
    private void setupEmptyViews() {
        this.emptyInputtedView = this.findViewById(R.id.url_input_empty_inputted);
        this.emptySettingView = this.findViewById(R.id.url_input_empty_setting);
        ((TextView) this.emptyInputtedView.findViewById(R.id.list_empty_txt1)).setText(R.string.url_input_empty_inputted_main);
        ((TextView) this.emptyInputtedView.findViewById(R.id.list_empty_txt2)).setText(R.string.url_input_empty_inputted_sub);
        ((TextView) this.emptySettingView.findViewById(R.id.list_empty_txt1)).setText(R.string.url_input_empty_setting_main);
        ((TextView) this.emptySettingView.findViewById(R.id.list_empty_txt2)).setText(R.string.url_input_empty_setting_sub);
        if(this.secretMode) {
            this.emptyInputtedView.setBackgroundColor(Color.parseColor("#323232"));
            this.emptySettingView.setBackgroundColor(Color.parseColor("#323232"));
            ((TextView) this.emptyInputtedView.findViewById(R.id.list_empty_txt1)).setTextColor(Color.parseColor("#999999"));
            ((TextView) this.emptyInputtedView.findViewById(R.id.list_empty_txt2)).setTextColor(Color.parseColor("#808080"));
            ((TextView) this.emptySettingView.findViewById(R.id.list_empty_txt1)).setTextColor(Color.parseColor("#999999"));
            ((TextView) this.emptySettingView.findViewById(R.id.list_empty_txt2)).setTextColor(Color.parseColor("#808080"));
        }

    }

    /**
     * Favorites are shown read-only, and a tap returns the URL as a FAVORITE pick.
     */
    private void setupFavorites() {
        this.favoriteView = (FavoriteSiteView) this.findViewById(R.id.url_favorite_view);
        this.favoriteView.setEditable(false);
        // In secret mode this uses the dark gray. Otherwise opaque white.
        this.favoriteView.setBackgroundColor(this.secretMode?Color.parseColor("#323232"):Color.WHITE);
        this.favoriteView.setOnItemClickListener(new FavoriteSiteView.OnItemClickListener() {
            public void onItemClick(String url) {
                URLInputSuggestListItem.Type type = Type.FAVORITE;
                finishWithResult(type, false, url);
            }
        });
        this.favoriteView.setOnAddClickListener(new FavoriteSiteView.OnAddClickListener() {
            public void onAddClick() {
                // Started through the activity with request 5008, so the result reaches
                // URLInputActivity.onActivityResult, which passes it to handleActivityResult and
                // on to favoriteView.
                Intent intent = new Intent(context, AddFavoriteSiteActivity.class);
                activity.startActivityForResult(intent, 5008);
                NClickTracker.getInstance().sendClick("wcu*u.pfadd");
            }
        });
    }

    /**
     * Each tab click sets the selection, switches the content with setTab and logs the click.
     */
    private void setupTabs() {
        this.inputtedTabView = this.findViewById(R.id.url_input_type_inputted);
        this.inputtedTabView.setOnClickListener(new OnClickListener() {
            public void onClick(View view) {
                setTabUI(Type.INPUTTED);
                setTab(Type.INPUTTED);

                inputtedTabView.setSelected(true);
                favoriteTabView.setSelected(false);

                // SP로그 클릭 이벤트
                NClickTracker.getInstance().sendClick("wcu*u.rlocalrecent");
            }
        });

        this.favoriteTabView = this.findViewById(R.id.url_input_type_favorite);
        this.favoriteTabView.setOnClickListener(new OnClickListener() {
            public void onClick(View view) {
                setTabUI(Type.FAVORITE);
                setTab(Type.FAVORITE);

                inputtedTabView.setSelected(false);
                favoriteTabView.setSelected(true);

                // SP로그 클릭 이벤트
                NClickTracker.getInstance().sendClick("wcu*u.rlocalbmk");
            }
        });
        if(this.secretMode) {
            this.findViewById(R.id.url_input_type_box).setBackgroundColor(Color.parseColor("#3C3C3C"));
            this.inputtedTabView.setBackgroundResource(R.drawable.tab_label_bg_focus_secret);
            ((TextView) this.inputtedTabView).setTextColor(this.context.getResources().getColorStateList(R.color.tab_label_txt_focus_secret));
            this.favoriteTabView.setBackgroundResource(R.drawable.tab_label_bg_focus_secret);
            ((TextView) this.favoriteTabView).setTextColor(this.context.getResources().getColorStateList(R.color.tab_label_txt_focus_secret));
        }

    }

    /**
     * Selects the tab view for INPUTTED or FAVORITE and clears the other one's selected state.
     */
    private void setTabUI(URLInputSuggestListItem.Type type) {
        View view = null;
        switch (type){
            case INPUTTED:
                view = inputtedTabView;
                favoriteTabView.setSelected(false);
                break;
            case FAVORITE:
                view = favoriteTabView;
                inputtedTabView.setSelected(false);
                break;
            default:
                break;
        }
        view.setSelected(true);
    }

    /**
     * Called from the activity's onStart; the null check covers a call made before setupFavorites.
     */
    public void refreshFavorites() {
        if (favoriteView != null) {
            favoriteView.refresh();
        }
    }

    /**
     * Both lists use this view as their click listener, and onItemClick tells them apart by
     * comparing the adapter view.
     */
    void initLayout(Context context) {
        final LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.act_url_input_suggest_view, this, true);

        listContainer = (FrameLayout) findViewById(R.id.url_list_container);
        historyList = (ListView) findViewById(R.id.url_input_inputted_list);
        historyList.setFooterDividersEnabled(true);
        historyList.setHeaderDividersEnabled(true);
        historyList.setOnItemClickListener(this);
        if(this.secretMode) {
            historyList.setBackgroundColor(Color.parseColor("#323232"));
            this.historyList.setDivider(this.getResources().getDrawable(R.drawable.bg_line));
        } else {
            historyList.setBackgroundColor(Color.WHITE);
            this.historyList.setDivider(this.getResources().getDrawable(R.drawable.list_divider));
        }

        this.historyList.setOnScrollListener(new AbsListView.OnScrollListener() {
            public void onScroll(AbsListView absListView, int i, int i1, int i2) {
            }

            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                // The log is sent when a drag starts.
                if (scrollState == SCROLL_STATE_TOUCH_SCROLL) {
                    NClickTracker.getInstance().sendClick("wcu*i.pscrl");
                }

            }
        });
        suggestList = (ListView) findViewById(R.id.url_input_suggest_list);
        if (FeatureLabManager.getInstance().isTurnedOn("SECRET")) {
            suggestList.setBackgroundColor(Color.parseColor("#323232"));
            suggestList.setDivider(getResources().getDrawable(R.drawable.bg_line));
        } else {
            suggestList.setBackgroundColor(Color.WHITE);
            suggestList.setDivider(getResources().getDrawable(R.drawable.list_divider));
        }

        suggestList.setFooterDividersEnabled(true);
        suggestList.setHeaderDividersEnabled(true);
        suggestList.setOnItemClickListener(this);

        setupTabs();
        // The container stays invisible until setTab calls showScreen, so no half-filled list is
        // shown before the adapters exist.
        listContainer.setVisibility(View.INVISIBLE);

        setupFavorites();

        setupEmptyViews();
    }

    /**
     * Each state makes exactly one of the container, the empty-history view and the
     * history-disabled view visible and removes the other two.
     */
    protected void showScreen(ScreenType screenState) {
        switch (screenState) {
            case MATCH_LIST :
                listContainer.setVisibility(View.VISIBLE);
                emptyInputtedView.setVisibility(View.GONE);
                emptySettingView.setVisibility(View.GONE);

                break;
            case EMPTY_INPUTTED :
                listContainer.setVisibility(View.GONE);
                emptyInputtedView.setVisibility(View.VISIBLE);
                emptySettingView.setVisibility(View.GONE);
                break;

            case EMPTY_INPUTTED_SETTING :
                listContainer.setVisibility(View.GONE);
                emptyInputtedView.setVisibility(View.GONE);
                emptySettingView.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }

    /**
     * 입력이 바뀔 때마다 호스트를 구해 최근 입력 기록을 쿼리한다.
     * http://, https://, ftp:// 는 제거한다.
     */
    public void onInputChanged(final String inputText) {

        String query = "";
        // http: 입력의 특수성 고려
        try {
            // 온전한 호스트만 구한다.
            query = new URL(inputText).getHost();
        } catch (Exception e1) {
            // 호스트를 구하지 못할 경우

            // 가공
            query = inputText.replaceAll("http:\\/\\/", "");
            query = query.replaceAll("https:\\/\\/", "");
            query = query.replaceAll("ftp:\\/\\/", "");

            // path제거 첫번째 슬래쉬 이후를 truncate
            int i = query.indexOf('/');
            // The test is i > 0, so text that starts with a slash is kept whole instead of
            // becoming empty.
            if (i > 0) {
                query = query.substring(0, i);
            }
        }
        // An empty host re-shows the current tab, which also hides the suggest list.
        if (TextUtils.isEmpty(query)) {
            lastQuery = "";
            setTab(tab);
        } else {
            synchronized (this) {
                // A null bookmarkDao means setupAdapters has not run yet. In that case only the
                // length is recorded and a refresh posted, and no query is made.
                if (bookmarkDao == null) {
                    // 조기 입력, 즉 세팅이 다 이루어지지도 않았을 때
                    if (TextUtils.isEmpty(inputText)) {
                        this.lastQuery = "";
                    }
                    if (!TextUtils.isEmpty(inputText))
                        maxInputLength = inputText.length();

                    new Handler().post(new Runnable() {
                        @Override
                        public void run() {
                            if (suggestAdapter != null) {
                                suggestAdapter.notifyDataSetChanged();
                            }
                        }
                    });
                    return;
                }


                // 이곳으로 왔을 때는 어댑터 초기화가 이루어진 이후이다.
                this.inputText = inputText;
                if (TextUtils.isEmpty(this.inputText)) {
                    this.lastQuery = "";
                } else {
                    // 입력이 진행 중일 때는 추천목록을 매칭시켜야한다.

                    // 가공
                    String matchQuery = inputText.replaceAll("http:\\/\\/", "");
                    matchQuery = matchQuery.replaceAll("https:\\/\\/", "");
                    matchQuery = matchQuery.replaceAll("ftp:\\/\\/", "");


                    // 주소일 때는 호스트만 사용한다.
                    if (UrlHelper.isWeb(matchQuery)) {
                        try {
                            matchQuery = new URL(matchQuery).getHost();
                        } catch (Exception e) {
                            // 푸터 path를 제거한다
                            int i = matchQuery.indexOf('/');
                            if (i > 0) {
                                matchQuery = matchQuery.substring(0, i);
                            }
                        }
                    }

                    // 인풋내 쿼리매칭..
                    if (matchQuery.getBytes().length > 1 && !matchQuery.equals(lastQuery)) {
                        queryInputHistory(matchQuery);
                    }
                    if (this.inputText != null) {
                        maxInputLength = this.inputText.length();
                    }
                }
                // 어댑터 갱신은 메인 스레드에서 한다.
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        if (suggestAdapter != null) {
                            suggestAdapter.notifyDataSetChanged();
                        }
                    }
                });
            }
        }
    }

    /**
     * 결과가 RESULT_OK일 때 즐겨찾기 뷰에 결과를 전달한다.
     */
    protected boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        boolean consumed = false;
        if (resultCode == android.app.Activity.RESULT_OK) {
            consumed = favoriteView.onActivityResult(requestCode, resultCode, data);
        }
        return consumed;
    }

    /**
     * historyList is nulled first, so nothing may touch it after release. Message 1 makes the
     * background looper quit, which ends initThread.
     */
    public void release() {
        historyList = null;
        if (adapter != null) {
            adapter.release();
        }
        if (suggestAdapter != null) {
            suggestAdapter.release();
        }
        if (handler!=null) {
            handler.sendEmptyMessage(1);
        }
        if (favoriteView != null) {
            favoriteView.resetSelection();
        }
    }

    /**
     * The handler field is assigned on the new thread after it starts, not before this method
     * returns. The method always returns true.
     */
    public boolean initialize() {
        this.secretMode = FeatureLabManager.getInstance().isTurnedOn("SECRET");
        this.initThread = new Thread() {
            @Override
            public void run() {
                // 지연 작업을 처리할 백그라운드 루퍼
                Looper.prepare();
                handler = new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        if (msg.what == 1) {
                            Looper.myLooper().quit();
                        }
                    }
                };
                Looper.loop();
            }
        };
        this.initThread.start();

        this.initLayout(this.context);
        this.initialized = true;
        return true;
    }

    /**
     * Each part is created only once, so repeated calls just re-run showSuggestions. activity must
     * already be set, or showSuggestions returns false.
     */
    public void setupAdapters() {
        if (bookmarkDao == null) {
            bookmarkDao = new BookmarkDao();
        }

        if (adapter == null) {
            adapter = new InputHistoryAdapter(context);
            historyList.setAdapter(adapter);
            historyList.setCacheColorHint(0);
        }

        if (suggestAdapter == null) {
            suggestAdapter = new SuggestAdapter(context);
            suggestList.setAdapter(suggestAdapter);
            historyList.setCacheColorHint(0);
        }
        showSuggestions();
    }


    /**
     * The suggest list is hidden first, even when the method then returns false. context is cast
     * to Activity, so this view must live in an Activity.
     */
    protected boolean showSuggestions() {
        suggestList.setVisibility(View.GONE);
        if (context == null ||
                ((Activity) context).isFinishing()) {
            return false;
        }

        if (activity == null || activity.isFinishing()) {
            //isFinishing()이 true면 window를 초기화 할 수 없음.
            return false;
        }

        // History must be loaded before setTab, which reads inputtedItems and would fail on null.
        loadInputHistory();
        setTab(Type.INPUTTED);
        setTabUI(Type.INPUTTED);
        return true;
    }


    /**
     * 최근 입력기록.
     * 세팅에서 보이기/숨기기를 결정할 수 있다.
     * <p/>
     * 입력기록은 데이터베이스로부터 로드된다.
     */
    public void loadInputHistory() {
        if (inputtedItems != null) {
            inputtedItems.clear();
        }
        inputtedItems = new ArrayList<URLInputSuggestListItem>();

        Cursor cursor = UrlHistoryStore.getInstance().getRecentHistory();
        if (cursor != null) {
            try {
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    do {
                        String title = UrlHistoryStore.getTitle(cursor);
                        String url = UrlHistoryStore.getUrl(cursor);
                        long time = UrlHistoryStore.getCreatedDate(cursor);
                        inputtedItems.add(new URLInputSuggestListItem(Type.INPUTTED, title, url, time));
                    } while (cursor.moveToNext());
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                cursor.close();
            }
        }
    }

    public URLInputSuggestListItem.Type getTab() {
        return this.tab;
    }

    /**
     * When the suggest list is hidden and the click hits the adapter's edit row,
     * UrlInputtedHistoryActivity opens with request 9100. Its OK result makes the activity reload
     * history. Any other click returns the clicked item's URL.
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        if (suggestList.getVisibility() == GONE && adapter.isEditView(view)) {
            if (context != null && context instanceof android.app.Activity) {
                android.app.Activity activity = (android.app.Activity) context;
                Intent intent = new Intent(activity, UrlInputtedHistoryActivity.class);
                activity.startActivityForResult(intent, 9100);
                NClickTracker.getInstance().sendClick("wcu*u.prdel");
            }
            return;
        } else {
            try {
                // Whichever list was clicked supplies the item, so both adapters must return
                // URLInputSuggestListItem from getItem.
                URLInputSuggestListItem item = (URLInputSuggestListItem) adapterView.getAdapter().getItem(i);
                if (item != null) {
                    String url = item.url;
                    finishWithResult(item.type, adapterView == suggestList, url);
                }

                return;
            } catch (Exception e) {
                e.printStackTrace();
                return;

            }
        }
    }

    /**
     * 탭을 선택하고, 스크린을 연결시킨다.
     */
    public void setTab(URLInputSuggestListItem.Type type) {
        List<URLInputSuggestListItem> matchedItems = null;
        if (suggestList.getVisibility() == VISIBLE) {
            suggestList.setVisibility(GONE);
        }
        tab = type;
        switch (type) {
            case INPUTTED :
                if (inputtedItems.isEmpty()) {
                    if (AppPreferences.getInstance().isUrlHistoryEnabled()) {
                        showScreen(ScreenType.EMPTY_INPUTTED);
                    } else {
                        showScreen(ScreenType.EMPTY_INPUTTED_SETTING);
                    }
                } else {
                    historyList.setVisibility(View.VISIBLE);
                    favoriteView.setVisibility(View.GONE);
                    matchedItems = this.inputtedItems;
                }
                break;
            case FAVORITE :
                historyList.setVisibility(View.GONE);
                favoriteView.setVisibility(View.VISIBLE);
                showScreen(ScreenType.MATCH_LIST);
                break;
            default:
                break;
        }

        if (matchedItems != null) {
            showScreen(ScreenType.MATCH_LIST);
            adapter.setItems(type, matchedItems);
            adapter.notifyDataSetChanged();
            // After new items, the list scrolls back to the first row below any header.
            historyList.setSelectionAfterHeaderView();
        }
    }

    /**
     * Must be called before setupAdapters, since showSuggestions and finishWithResult use this
     * activity.
     */
    void setURLInputWindowGroup(URLInputActivity activity) {
        this.activity = activity;
    }

    /**
     * Handler of the background looper. It is set by initThread once that thread runs and serves
     * the delayed search task and the quit message.
     */
    Handler handler;
    Runnable delayedSearchTask = null;
}
