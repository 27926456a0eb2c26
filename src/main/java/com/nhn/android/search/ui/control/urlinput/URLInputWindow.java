/*
 * Provides the address bar of the URL input screen: a single-line field with clear and cancel
 * controls that decides on submit whether the text is a web address or a search keyword. init
 * inflates the layout before wiring listeners, since setupListeners needs the field. submitInput
 * hands its result to the owning URLInputActivity through setResult and finishes it, so
 * setURLInputWindowGroup must be called before any submission. A web address is also saved in the
 * URL history store and kept in the static lastUrl.
 */
package com.nhn.android.search.ui.control.urlinput;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextUtils.TruncateAt;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.nhn.android.baseui.ScreenInfo;
import com.nhn.android.log.Logger;
import com.nhn.android.search.R;
import com.nhn.android.search.setup.SetupPersonalInfoActivity;
import com.nhn.android.search.lab.FeatureLabManager;
import com.nhn.android.search.stats.AccessibilityHelper;
import com.nhn.android.search.stats.NClickTracker;
import com.nhn.android.search.stats.StatsReporter;
import com.nhn.android.search.ui.control.urlinput.history.UrlHistoryStore;
import com.nhn.webkit.UrlHelper;

public class URLInputWindow extends FrameLayout   {

    /**
     * Shared by all instances; holds the last submitted web address after its scheme was added.
     */
    public static String lastUrl = null;
    public  CustomEditText       editText;
    InputMethodManager           inputMethodManager;
    URLInputActivity             activity;
    public View                  actionView;
    RelativeLayout               suggestLayout;
    URLInputActivity.EditTextChangeListener editTextChangeListener;

    public URLInputWindow(Context context) {
        super(context);
        init(context);
    }

    public URLInputWindow(Context context, AttributeSet attrs){
        super(context, attrs);
        init(context);
    }

    public URLInputWindow(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        inputMethodManager = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
        inflateLayout(context);
        setupListeners();
    }
    
    @SuppressWarnings("unused")
    private void showKeyboard(boolean show){
    	Logger.d("URLInputWindow", "showKeyboard");

    	if (show) {
		if(ScreenInfo.isLandscape(getContext())){
	    		// Landscape forces the keyboard up, while portrait only asks for it implicitly.
	    		inputMethodManager.showSoftInput(editText, InputMethodManager.SHOW_FORCED);
	    	} else {
	    	
	          inputMethodManager.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
	    	}
    	} else{
            inputMethodManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    	}
    }
  
    private int getWidth2(){
        WindowManager wm = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        Display displ = wm.getDefaultDisplay();
        // Seventy percent of the display width, truncated, so a 1080-pixel display gives 756;
        // activity must be set before this is called.
        int width = (int) ( 0.7 * displ.getWidth());
        return width;
    }
    
    void setupListeners(){
        editText.setOnKeyListener(new OnKeyListener() {
            
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only key-up submits, so one Enter press gives one submission, and returning true
                // stops further handling of that event.
                if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_UP) {
                    // Perform action on key press
                    submitInput();
                    return true;
                }
                return false;
            }
        });
        
        editText.setEllipsize( TruncateAt.END );
        editText.setSingleLine();
        editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                // In landscape the suggestion area is shown only while the field has focus; in
                // portrait focus brings up the keyboard and leaves the suggestion area alone.
                if (hasFocus) {
                    if (ScreenInfo.isLandscape(getContext())) {
                        Logger.d("URLInputWindow", "landscape");
                        suggestLayout.setVisibility(View.VISIBLE);

                    } else {
                        Logger.d("URLInputWindow", "!-- landscape");
                        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(getContext().INPUT_METHOD_SERVICE);
                        imm.showSoftInput(v.findFocus(), InputMethodManager.SHOW_IMPLICIT);
                    }
                } else {
                    Logger.d("URLInputWindow", "lose Focus");
                    if (ScreenInfo.isLandscape(getContext())) {
                        suggestLayout.setVisibility(View.GONE);
                    }
                }

            }

        });

    }
    
    void inflateLayout(Context context){
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = null;
        // The lab flag chooses between two layouts, and both must contain every id looked up
        // below.
        if (FeatureLabManager.getInstance().isTurnedOn("SECRET")) {
        	layout = inflater.inflate(R.layout.url_input_window_secret, this, true);
        } else {
        	layout = inflater.inflate(R.layout.url_input_window, this, true);
        }
        editText = (CustomEditText) layout.findViewById(R.id.edittext);
        // The shortcut and browser buttons from the layout are hidden in this window.
        layout.findViewById(R.id.add_shortcut).setVisibility(View.GONE);
        layout.findViewById(R.id.goto_browser).setVisibility(View.GONE);

        suggestLayout = (RelativeLayout) layout.findViewById( R.id.suggest_layout );
        suggestLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), SetupPersonalInfoActivity.class);
                getContext().startActivity(intent);
            }
        });
        actionView = findViewById( R.id.action_cancel );
        actionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel only sends a broadcast with the URLInputActivity finish action; this view
                // closes nothing itself.
                Intent intent = new Intent(URLInputActivity.INTENT_IME_FINISH);
                getContext().sendBroadcast(intent);
            }
        });

        View clearTextBtn = findViewById( R.id.clear_btn);
        AccessibilityHelper.getInstance().setDescriptionFromResource(clearTextBtn, R.string.empty);
        clearTextBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                editText.setText("");
                URLInputWindow.this.requestInputFocus(false);
            }
        });


        editText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Focus in touch mode is enabled on every touch, and returning false lets the
                // field still handle the touch, such as placing the cursor.
                editText.setFocusable(true);
                editText.setFocusableInTouchMode(true);
                view.performClick();
                return false;
            }
        });

        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The clear button is visible only while the field has text, whatever changed it.
                if( !TextUtils.isEmpty(editable)) {
                    clearTextBtn.setVisibility(VISIBLE);
                } else {
                    clearTextBtn.setVisibility(GONE);
                }
            }
        });
    }

    /**
     * 입력창에 TextWatcher를 추가한다.
     * 
     * @param watcher TextWatcher
     */
    public void addTextChangedListener(TextWatcher watcher) {
        editText.addTextChangedListener(watcher);
    }

    public void requestInputFocus( boolean enable) {
        if(enable) {
            Logger.d("URLInputWindow", "requestUrlInputFocus");
            editText.requestFocus();
        }
    }
    
 
    public void submitInput(){

        String url = editText.getText().toString().trim();
        // The input is trimmed before the empty check, so input made only of spaces counts as
        // empty.
        if(url == null || url.length() == 0){
            Toast.makeText(getContext(), "입력해주세요", Toast.LENGTH_SHORT).show();
        } else {

            // The keyboard is hidden before the activity is finished.
            inputMethodManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);

            url = url.trim();
        	StatsReporter.sendEcEvent("address", url);
            
        	// Text that UrlHelper does not accept as a web address goes back as a search keyword,
        	// tagged with its source.
        	if(!UrlHelper.isWebStrict(url)){	
                Intent data = new Intent();
                data.putExtra("EXTRA_SEARCH_TEXT_SOURCE", "mob_add");
                data.putExtra("EXTRA_KEYWORD",url);
                activity.setResult(Activity.RESULT_OK,data);
                activity.finish();
                NClickTracker.getInstance().sendClick("wcu*u.ngo");
    		}else{
                if( !( url.toLowerCase().startsWith("http://") || url.toLowerCase().startsWith("https://") || url.toLowerCase().startsWith("ftp://") )  ){
                    url = "http://" + url;
                }
                // Both lastUrl and the stored history entry hold the address with its scheme.
                lastUrl = url;
                //수동 입력 url 저장
                UrlHistoryStore.getInstance().insertUrl(url, System.currentTimeMillis());

                Intent data = new Intent();
                data.putExtra("inputUrl", url);
                activity.setResult(Activity.RESULT_OK,data);
                activity.finish();
                NClickTracker.getInstance().sendClick("wcu*u.pgo");
    		}
        }
    }

    public EditText getEditText(){
        return editText;
    }

    public String getInputText(){
        return editText.getText().toString();
    }
    
    public void setEditText(String text){
        editText.setText(text);
        // Places the cursor after the last character, at 3 for abc.
        editText.setSelection(editText.length());
    }

    void setURLInputWindowGroup(URLInputActivity activity){
        this.activity = activity;
    }

    public void setonEditTextChange(
            URLInputActivity.EditTextChangeListener editTextChangeListener) {
        this.editTextChangeListener = editTextChangeListener;
    }

    
}
