package com.nhn.android.search.ui.control.urlinput;

import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.TextView;

import com.nhn.android.search.R;
import com.nhn.android.search.browser.BrowserUtils;
import com.nhn.android.search.lab.FeatureLabManager;
import com.nhn.android.search.lab.logging.LogKeys;
import com.nhn.android.search.preference.AppPreferences;
import com.nhn.android.search.stats.NClickTracker;
import com.nhn.android.search.stats.SpLogSession;
import com.nhn.android.search.ui.common.EffectActivity;
import com.nhn.android.search.ui.control.urlinput.URLInputSuggestListItem.Type;

/**
 * URL 입력에 사용하는 인풋윈도우 액티비티.
 * <p/>
 * 바로가기(즐겨찾기, 최근 입력 기록)를 보여준다.
 * URL 입력 시, 과거 기록을 제안해준다.
 */
public class URLInputActivity extends EffectActivity {
    /** Broadcast by the input window's cancel button; this activity closes on it. */
    public static final String INTENT_IME_FINISH = "com.nhn.android.search.action.URL_INPUT_IME_FINISH";
    /**
     * Registered in onCreate and unregistered in onDestroy; the two calls must stay paired or
     * unregisterReceiver throws.
     */
    private final BroadcastReceiver imeFinishReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };
    public URLInputWindow urlInputWindow;
    public URLInputSuggestView suggestView;
    private View contentView;
    private KeyboardSliderLayout cursorView;
    /**
     * Handed to the input window in initViews; its callback deliberately does nothing with the
     * edited text.
     */
    URLInputActivity.EditTextChangeListener editTextChangeListener = new URLInputActivity.EditTextChangeListener() {
        @Override
        public void onEditTextChanged(Editable s) {

        }
    }
            ;

    /**
     * Needs urlInputWindow and suggestView already found by initViews, so it must run after them.
     */
    void addInputTextWatcher() {
        urlInputWindow.setURLInputWindowGroup(this);
        urlInputWindow.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // 제안목록 보여줌
                suggestView.onInputChanged(s.toString());
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // cursorView exists only when the tutorial-shown preference was true in initViews,
                // so the null check covers the usual case.
                if(cursorView!=null){
                    cursorView.hideHint(false);
                }
            }
        });
    }

    /**
     * setEditText runs before the watcher is added, so the initial text does not trigger a
     * suggestion query. suggestView.inputText is set by hand instead.
     */
    protected void initViews(final String inputUrl){
        LayoutInflater inflater = LayoutInflater.from(this);
        contentView = inflater.inflate(R.layout.act_url_input, null);
        setContentView(contentView);
        urlInputWindow = (URLInputWindow)findViewById(R.id.url_edit_view);
        urlInputWindow.setonEditTextChange(editTextChangeListener);
        suggestView = (URLInputSuggestView)findViewById(R.id.suggest_view);
        urlInputWindow.setEditText(inputUrl);
        suggestView.inputText = inputUrl;

        addInputTextWatcher();

        setupSuggestView();
        // setupSuggestView must come first: it gives the suggestion view this activity, and
        // without it showSuggestions returns false and no tab is shown.
        suggestView.setupAdapters();

        // The slider layout is added last to the root, so it is drawn above the other children.
        if(AppPreferences.getInstance().getBoolean(R.string.key_address_bar_tutorial_shown) && contentView instanceof ViewGroup){
            cursorView	=	new KeyboardSliderLayout(this);
            cursorView.setEditTextView(urlInputWindow.getEditText());
            cursorView.setCursorLocation(	LogKeys.urCode	);
            ViewGroup viewGroup	=	(ViewGroup)contentView;
            viewGroup.addView(cursorView);
        }
    }

    public void setInputFocus(boolean focus){
        urlInputWindow.requestInputFocus(focus);
    }

    /** UrlInputActivity에서 보여지는 SuggestView 컨트롤 초기화
     */
    void setupSuggestView() {
        suggestView.setURLInputWindowGroup(this);
    }

    public void logScreenView() {
        SpLogSession.getInstance().resumeSession(this);
    }

    @Override
    public void finish() {
        super.finish();
        // A zero transition after finish removes the exit animation.
        overridePendingTransition(0,0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The suggestion view sees the result first, and only RESULT_OK results can be consumed by
        // the favorites view. Request 9100 is the history editor started from the suggestion list;
        // its OK result reloads history and switches to the inputted tab.
        if (!suggestView.handleActivityResult(requestCode, resultCode, data)) {

            if (requestCode == 9100 && resultCode == RESULT_OK) {
                // UrlInputtedHistoryActivity의 수정사항 등을 반영
                suggestView.loadInputHistory();
                suggestView.setTab(Type.INPUTTED);
            }
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Page logging and count reset happen before super.onCreate, so they run even before the
        // window exists.
        SpLogSession.getInstance().sendPage(getClass().getSimpleName(), true);
        SpLogSession.getInstance().clearCounts();
        super.onCreate(savedInstanceState);
        BrowserUtils.applyStatusBarColor(this);
        registerReceiver(imeFinishReceiver, new IntentFilter(INTENT_IME_FINISH));

        final String inputUrl = "http://";

        Intent intent = getIntent();
        String urlFromIntent = intent.getStringExtra("inputUrl");
        if(!TextUtils.isEmpty(urlFromIntent)){
            initViews(urlFromIntent);
        }else{
            initViews(inputUrl);
        }

        // The Handler binds to the main looper. Focus and session resume run 100 ms after onCreate
        // returns, once the content view is set.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                setInputFocus(true);
                logScreenView();
            }
        }, 100);


        //최초에 실행된 시점의 클립보드에 URL이 있는지 확인
        ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        final View clipboardPreview = findViewById(R.id.clipboard_url_layout);
        // The preview starts hidden and becomes visible only for an http or https URL in the first
        // clipboard item that was not offered before.
        clipboardPreview.setVisibility(View.GONE);

        ClipData clip = clipboard.getPrimaryClip();
        if (clip != null && clip.getItemCount() > 0 && clip.getItemAt(0).getText() != null) {
            String clipboardText = clip.getItemAt(0).getText().toString();
            if (!TextUtils.isEmpty(clipboardText)) {
                clipboardText = clipboardText.trim();
                if (URLUtil.isHttpUrl(clipboardText) || URLUtil.isHttpsUrl(clipboardText)) {
                    // 이미 사용한 클립보드 URL이면 다시 보여주지 않는다.
                    if (clipboardText.equals(AppPreferences.getInstance().getString("keyUrlInputUsedClipURL", null))) {
                        overridePendingTransition(0,0);
                        return;
                    }
                    // The URL is stored before it is shown, so merely displaying it counts as used
                    // even if it is never tapped.
                    AppPreferences.getInstance().putString("keyUrlInputUsedClipURL", clipboardText);
                    if (FeatureLabManager.getInstance().isTurnedOn("SECRET")) {
                        clipboardPreview.setBackgroundColor(Color.parseColor("#4E667B"));
                        TextView text1 = (TextView) findViewById(R.id.clipboard_url_layout_text_1);
                        text1.setTextColor(Color.parseColor("#FFFFFF"));
                        TextView text2 = (TextView) findViewById(R.id.clipboard_url_layout_text_2);
                        text2.setTextColor(Color.parseColor("#74C2FF"));
                    }

                    clipboardPreview.setVisibility(View.VISIBLE);
                    // The trimmed URL rides on the view's tag and is read back in the click
                    // handler.
                    clipboardPreview.setTag(clipboardText);
                    TextView preview = (TextView) findViewById(R.id.clipboard_url_layout_text_2);
                    preview.setText(clipboardText);
                    clipboardPreview.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent i = new Intent();
                            // The clipboard URL is returned through the same "inputUrl" extra and
                            // RESULT_OK path as a suggestion pick.
                            i.putExtra("inputUrl", (String) v.getTag());
                            setResult(RESULT_OK, i);
                            URLInputActivity.this.finish();
                            NClickTracker.getInstance().sendClick("wcu*u.curl");
                        }
                    });
                }
            }
        }
        // Cancels the default enter animation on the normal path; the early return above does the
        // same.
        overridePendingTransition(0,0);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Must match the registerReceiver in onCreate. suggestView.release then quits its
        // background looper and frees the adapters.
        unregisterReceiver(imeFinishReceiver);
        suggestView.release();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs each time the screen becomes visible, for example after returning from
        // AddFavoriteSiteActivity, so the favorites grid shows current data.
        suggestView.refreshFavorites();
    }

    /**
     * Implemented by editTextChangeListener and passed to the input window through
     * setonEditTextChange.
     */
    interface EditTextChangeListener{
        void onEditTextChanged(Editable s);
    }
}
