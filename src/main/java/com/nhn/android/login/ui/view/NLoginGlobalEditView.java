/*
 * Wraps an EditText and a clear button into one input field for an ID or password, configured from
 * XML attributes or from defaults. The constructors reduce the attributes to a hint, a password
 * flag, a keyboard name and a length cap, and initView applies them. Text events pass through this
 * view to a single external TextWatcher, and each change also refreshes the clear button. The
 * field's text and focus survive state save and restore in a Bundle.
 */
package com.nhn.android.login.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nhn.android.login.R;
import com.nhn.android.login.logger.Logger;

/**
 * ID, PASSWORD editable view
 */
public class NLoginGlobalEditView extends LinearLayout implements TextWatcher,
		View.OnClickListener, View.OnFocusChangeListener {

	private Context context = null;
	private RelativeLayout container = null;
	private EditText editText = null;
	private ImageButton clearButton = null;
	/**
	 * Only one external watcher is kept; addTextChangedListener replaces it, and null detaches it.
	 */
	private TextWatcher textWatcher = null;
	/**
	 * The Handler binds to the looper of the thread that constructs the view and is used only for
	 * the delayed keyboard display.
	 */
	private Handler handler = new Handler();

	/**
	 * Constructor
	 * 
	 * @param ctx
	 *            Context
	 */
	public NLoginGlobalEditView(Context ctx) {
		super(ctx);
		// The code defaults are an empty hint, no password, english keyboard and a 26-character
		// cap.
		initView(ctx, "", false, "english", 26);
	}

	/**
	 * Constructor
	 * 
	 * @param ctx
	 *            Context
	 * @param attrs
	 *            AttributeSet
	 */
	public NLoginGlobalEditView(Context ctx, AttributeSet attrs) {
		super(ctx, attrs);

		TypedArray typedArray = ctx.obtainStyledAttributes(attrs,
				R.styleable.NLoginGlobalEditView);

		String hint = typedArray.getString(R.styleable.NLoginGlobalEditView_nloginattr_hint);
		boolean isPassword = typedArray.getBoolean(
				R.styleable.NLoginGlobalEditView_nloginattr_is_password, false);

		String keyboard = typedArray.getString(R.styleable.NLoginGlobalEditView_nloginattr_keyboard);
		int maxLength = 26;
		String maxLengthStr = typedArray.getString(R.styleable.NLoginGlobalEditView_nloginattr_max_length);

		if (hint == null) {
			hint = "";
		}

		// The short codes en, ko and num map to full names. A null value becomes english, and any
		// other value passes through unchanged, so it matches neither input-type branch in
		// initView.
		if (keyboard == null || keyboard.equals("en")) {
			keyboard = "english";
		} else if (keyboard.equals("ko")) {
			keyboard = "korean";
		} else if (keyboard.equals("num")) {
			keyboard = "numeric";
		}

		// A missing attribute gives null, and a non-numeric one gives text that fails to parse;
		// both throw and fall back to 26. For example, "12" gives 12 and "abc" gives 26.
		try {
			maxLength = Integer.parseInt(maxLengthStr);
		} catch (Exception e) {
			maxLength = 26;
		}

		// Every attribute is read before the recycle, so initView works only on plain values.
		typedArray.recycle();
		initView(ctx, hint, isPassword, keyboard, maxLength);
	}

	/**
	 * Update visibility of clear button
	 */
	private void updateClearButton() {

		if (clearButton == null || editText == null) {
			return;
		}

		String str = editText.getText().toString();

		// The button shows only while there is text: "a" makes it VISIBLE, and "" makes it GONE.
		if (str.length() > 0) {
			this.clearButton.setVisibility(View.VISIBLE);
		} else {
			this.clearButton.setVisibility(View.GONE);
		}
	}

	/**
	 * Init layout
	 * 
	 * @param ctx
	 *            Context
	 * @param hint
	 *            String
	 * @param isPassword
	 *            boolean
	 * @param keyboard
	 *            String
	 * @param maxLength
	 *            int
	 */
	private void initView(Context ctx, String hint, boolean isPassword,
			String keyboard, int maxLength) {
		this.context = ctx;

		LayoutInflater layoutInflater = (LayoutInflater) getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		addView(layoutInflater.inflate(R.layout.nloginresource_view_editview,
				this, false));

		// The structure is found by position: child 0 of this view must be the RelativeLayout, and
		// its child 0 must be the EditText, so reordering the layout breaks these casts.
		this.container = (RelativeLayout) getChildAt(0);
		this.clearButton = (ImageButton) findViewById(R.id.nloginresource_editview_clear_btn);
		this.clearButton.setOnClickListener(this);

		this.editText = (EditText) this.container.getChildAt(0);
		this.editText.setHint(hint);
		this.editText.addTextChangedListener(this);
		this.editText.setOnFocusChangeListener(this);
		// The keyboard name is sent to the input method as "defaultInputmode=<name>", for example
		// defaultInputmode=korean.
		this.editText.setPrivateImeOptions("defaultInputmode=" + keyboard);
		// This replaces all IME options, so the password branch must OR in its DONE action
		// afterwards instead of setting it.
		this.editText.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);

		if (isPassword) {
			editText.setImeOptions(editText.getImeOptions()
					| EditorInfo.IME_ACTION_DONE);
			this.editText.setInputType(InputType.TYPE_CLASS_TEXT
					| InputType.TYPE_TEXT_VARIATION_PASSWORD);
			this.editText.setTransformationMethod(new PasswordTransformationMethod());
		} else if (keyboard.equalsIgnoreCase("english")) {
			this.editText.setInputType(InputType.TYPE_CLASS_TEXT
					| InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
		} else if (keyboard.equalsIgnoreCase("numeric")) {
			this.editText.setInputType(InputType.TYPE_CLASS_NUMBER);
		}

		// setFilters replaces every filter from the layout with this single length cap.
		this.editText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
				maxLength) });

		updateClearButton();
	}

	/**
	 * Set the external TextWatcher
	 */
	public void addTextChangedListener(TextWatcher watcher) {
		this.textWatcher = watcher;
	}

	/**
	 * The external watcher is notified first, then the clear button is updated from the new text.
	 */
	@Override
	public void afterTextChanged(Editable s) {

		if (this.textWatcher != null) {
			this.textWatcher.afterTextChanged(s);
		}

		updateClearButton();
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int cnt, int after) {

		if (this.textWatcher != null) {
			this.textWatcher.beforeTextChanged(s, start, cnt, after);
		}
	}

	/**
	 * @return Editable
	 */
	public Editable getText() {
		return this.editText.getText();
	}

	@Override
	public void onClick(View v) {

		// Clearing the text also returns focus to the field, so the user can type again at once.
		if (this.clearButton == v) {
			this.editText.setText("");
			this.editText.requestFocus();

			if (this.textWatcher != null) {
				this.textWatcher.afterTextChanged(this.editText.getText());
			}
		}
	}

	@Override
	protected void onFinishInflate() {
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		if (v == this.editText) {
			updateClearButton();
		}
	}

	@Override
	protected void onRestoreInstanceState(Parcelable state) {

		try {
			// Only a Bundle written by onSaveInstanceState carries these keys; any other state
			// goes straight to the superclass.
			if (state instanceof Bundle) {
				Bundle bundle = (Bundle) state;

				super.onRestoreInstanceState(bundle.getParcelable("instanceState"));

				this.editText.setText(bundle.getString("textview_str"));

				// Focus comes back without the keyboard, because setFocus(false) posts nothing.
				if (bundle.getBoolean("isFocused")) {
					setFocus(false);
				}
			} else {
				super.onRestoreInstanceState(state);
			}
		} catch (Exception e) {
			Logger.logException(e);
		}

	}

	@Override
	protected Parcelable onSaveInstanceState() {
		// The superclass state is nested under "instanceState" beside the text and focus flag, and
		// onRestoreInstanceState unpacks the same three keys.
		Bundle bundle = new Bundle();

		bundle.putParcelable("instanceState", super.onSaveInstanceState());
		bundle.putString("textview_str", this.editText.getText().toString());
		bundle.putBoolean("isFocused", this.editText.isFocused());

		return bundle;
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

		if (this.textWatcher != null) {
			this.textWatcher.onTextChanged(s, start, before, count);
		}
	}

	/**
	 * Set enable or disable
	 * 
	 * @param enabled
	 *            boolean
	 */
	public void setEnabledGlobalEditView(boolean enabled) {
		this.editText.setClickable(enabled);
		this.editText.setEnabled(enabled);
		this.editText.setFocusable(enabled);
		this.editText.setFocusableInTouchMode(enabled);

		// Enabling shows the clear button even when the field is empty, until the next text or
		// focus change calls updateClearButton.
		if (enabled) {
			this.clearButton.setVisibility(View.VISIBLE);
		} else {
			this.clearButton.setVisibility(View.GONE);
		}
	}

	/**
	 * Focus to editview and show keyboard
	 */
	public void setFocus(boolean bShowKeyboard) {
		this.editText.requestFocus();

		if (bShowKeyboard) {
			// The keyboard request runs 200 ms after requestFocus, posted through the handler
			// rather than called directly.
			this.handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					InputMethodManager inputManager = (InputMethodManager) NLoginGlobalEditView.this.context
							.getSystemService(Context.INPUT_METHOD_SERVICE);

					inputManager.showSoftInput(editText,
							InputMethodManager.SHOW_IMPLICIT);
				}
			}, 200);
		}
	}

	/**
	 * Set OnEditorActionListener
	 * 
	 * @param l
	 *            OnEditorActionListener
	 */
	public void setOnEditorActionListener(TextView.OnEditorActionListener l) {
		this.editText.setOnEditorActionListener(l);
	}

	/**
	 * Set text to editview
	 * 
	 * @param text
	 *            String
	 */
	public void setText(String text) {
		this.editText.setText(text);
	}
}
