/*
 * Turns a horizontal seek bar into a cursor slider for a text field: dragging away from the centre
 * posts steps to moveCursor, which moves the field's selection left or right within the text. The
 * bar rests at 50 of 100 and snaps back when released. The layout also shows a one-time slide hint
 * in portrait, fading it out on tap or after a delay, and shows or hides a hint view depending on
 * whether the measured height is below the portrait activity height. setEditTextView must be
 * called before the user drags, since updateRatio and moveCursor read the field.
 */
package com.nhn.android.search.ui.control.urlinput;

import android.animation.Animator;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.MeasureSpec;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;

import com.nhn.android.baseui.ScreenInfo;
import com.nhn.android.log.Logger;
import com.nhn.android.search.R;
import com.nhn.android.search.preference.AppPreferences;

public class KeyboardSliderLayout extends RelativeLayout {
	
	private Context context;
	
 	int screenWidth = 0;
 	int activityHeight = 0;
 	
 	int stateIdle = 0;
 	int stateHidden = 0;
 	int stateOne = 1;
 	int stateTwo = 2;
 	int stateThree = 3;
 	int stateFour = 4;
 	
 	int cursorOffset = 0;

    EditText inputField;
    int sliderMaxX = 0;
 	
    SeekBar seekBar;
    
    int sliderRange = 30;
    final int seekStep = 1; 
    boolean pendingHide = false;
    
    /**
     * Hides the hint view only while pendingHide is set.
     */
    Handler hideHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			if(pendingHide) {
				hintView.setVisibility(View.GONE);
			}
			return false;
		}
	});
    
    Handler moveHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			// msg.what carries the signed step; for example -6 moves the cursor six characters
			// left.
			moveCursor(msg.what);

			return false;
		}
	});
    
    private OnSeekBarChangeListener seekListener = new OnSeekBarChangeListener() {
		@Override
		public void onProgressChanged(SeekBar arg0, int progress, boolean fromUser) {
			if (fromUser) {
				int offset = 0;
				int direction = 0;
				
				// Progress 40 to 59 is a dead zone around the resting value of 50; below it moves
				// left, 60 and above moves right.
				if(progress<40)
					direction = -1;
				else if (60 <= progress)
					direction = 1;
	
		    	updateRatio();	
		    	
				if(direction !=0)
				{								
					// Steps grow with distance from the centre: under 20 gives 3, under 30 gives
					// 6, under 40 gives 9, and 40 or more gives 12. Progress 75 gives distance 25
					// and a move of +6; progress 10 gives distance 40 and a move of -12.
					int distance = Math.abs(progress - 50);
					
					if(distance < 20) {
						offset = 3;
					} else if(distance < 30) {
						offset = 6;
					} else if(distance < 40) {
						offset = 9;
					} else {
						offset = 12;
					}

					// One message per progress change, so a single drag moves the cursor several
					// times as the bar travels.
					moveHandler.sendEmptyMessage(offset * direction);
				}
			}

		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
			cursorOffset = seekBar.getProgress();			
		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {

			if(!pendingHide) {
				// Returning to the centre means the next drag starts from the dead zone again.
				seekBar.setProgress(50);
				cursorOffset = 0;
			}

		}
	};
    

    public KeyboardSliderLayout(Context context) {
		super(context);
        initView(context);
	}


	View hintView;
    private View slideHint;
    private View hintArrow;
    
	private String cursorLocation;
	private void initView(Context context) {
    	this.context = context;
    	LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.keyboard_slider_layout, this);
        hintView = layout.findViewById(R.id.hint_view);
        
        seekBar = (SeekBar) findViewById(R.id.multitouch_area);
        // A 0 to 100 range resting at 50 lets the listener measure distance from the centre in
        // either direction.
        seekBar.setMax(100);
        seekBar.setProgress(50);
        seekBar.setOnSeekBarChangeListener(seekListener);
        
        slideHint = layout.findViewById(R.id.slide_hint);
        hintArrow = layout.findViewById(R.id.hint_arrow);


        slideHint.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				fadeOutHint(0, true);
			}
		});

        // Must be read before updateLayoutMetrics, which branches on it; the field's initializer
        // of -1 runs before this constructor body, so this value stands.
        orientation = getResources().getConfiguration().orientation;

        // Must run before updateLayoutMetrics, which subtracts the status bar height from the
        // screen height.
        loadStatusBarHeight();
        updateLayoutMetrics();
	}
	
	private void updateRatio() {
    	int totalLength = inputField.getText().length();

    	// Tiers by text length: under 10 characters gives 0.01 and 1 step, under 50 gives 0.05 and
    	// 2, under 100 gives 0.15 and 3, and longer text gives 0.25 and 3; both values are static,
    	// so all instances share them.
    	if(totalLength <10) {
    		ratio = 0.01f;
	    	ratioSteps = 1;
		} else if(totalLength <50) {
    		ratio = 0.05f;
	    	ratioSteps = 2;
		} else if(totalLength <100){
    		ratio = 0.15f;
	    	ratioSteps = 3;
		} else {
    		ratio = 0.25f;
	    	ratioSteps = 3;

		}

		Logger.d(TAG, "ratio = " + ratio);
	}


    private static int ratioSteps = 3;
    private static float ratio = 0.15f;
    
    int statusBarHeight;
    private void loadStatusBarHeight() {
    	// getIdentifier returns 0 when the platform has no such dimension, which leaves the height
    	// at 0.
    	int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        statusBarHeight = 0;
        if( resourceId > 0 ) {
        	statusBarHeight = getResources().getDimensionPixelSize(resourceId);        
        }
	}

	private void updateLayoutMetrics() {
		// Landscape hides both hints at once and keeps the previous metrics; portrait may show the
		// first-run hint and recomputes width, usable height and slider limit, so a
		// 1080-pixel-wide screen gives sliderMaxX of 1080 minus 60dp in pixels.
		if (orientation == Configuration.ORIENTATION_LANDSCAPE) {

			if(hintView != null) {
				hintView.setVisibility(View.GONE);
			}
			hideHint(false);

		} else {
            showFirstRunHint();

			screenWidth = ScreenInfo.getWidth(context);
	        activityHeight = ScreenInfo.getHeight(context) - statusBarHeight;
	        sliderMaxX = screenWidth - ScreenInfo.dp2px(60);
        }

    }


    private void showFirstRunHint() {
          // The flag is stored before the hint is shown, so the hint appears only on the first
          // portrait layout that finds it unset.
          if(!AppPreferences.getBoolean(R.string.key_url_input_slider_hint )) {
            AppPreferences.put(R.string.key_url_input_slider_hint, true);
            slideHint.setVisibility(View.VISIBLE);
            
			// The arrow fades in after 800 ms over 400 ms, and the whole hint starts fading out
			// 5.8 seconds after being shown unless it was tapped earlier.
			hintArrow.animate().setStartDelay(800).setDuration(400).alpha(1).start();
			
            new Handler().postDelayed(new Runnable() {
				
				@Override
				public void run() {
					fadeOutHint(0, true);
				}
			}, 5800);
            
        } else {
			hideHint(false);
        }
	}

    public void hideHint(boolean ani){
    	fadeOutHint(0, ani);
    }
    
	private void fadeOutHint(int delay, boolean run) {
		
		// A hint that is already gone is skipped, so repeated calls do not start the animation
		// again.
		if (slideHint != null && slideHint.getVisibility() == View.GONE)
			return;
		
		if(run) {
			// Fades to transparent over 400 ms and only then removes the view from layout.
			slideHint.animate().setStartDelay(delay).setDuration(400).alpha(0).setListener(new Animator.AnimatorListener() {
				
				@Override
				public void onAnimationStart(Animator animator) {
				}
				
				@Override
				public void onAnimationRepeat(Animator animator) {
				}
				
				@Override
				public void onAnimationEnd(Animator animator) {
					slideHint.setVisibility(View.GONE);	
				}
				
				@Override
				public void onAnimationCancel(Animator animator) {
				}
 			}).start();			
		} else {
			slideHint.setVisibility(View.GONE);	
		}
	}
    
    int orientation = -1;
    
    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
    	super.onConfigurationChanged(newConfig);
    	this.orientation = newConfig.orientation;
    	updateLayoutMetrics();
    }
    
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// In landscape the hint view stays hidden, so measurement goes straight to the parent
		// class.
		if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			return;
		}

		int proposedheight = MeasureSpec.getSize(heightMeasureSpec);
		int actualHeight = getHeight();
		
		Logger.d(TAG, "proposedheight=" + proposedheight +", actualHeight=" + actualHeight + ", maxActivityHeight=" + activityHeight + ", statusbarheight=" + statusBarHeight);
		
		// A proposed height below the portrait activity height means the window has been shrunk,
		// as by the soft keyboard; 1000 against 1800 shows the hint view, while 1800 makes it
		// invisible but keeps its space.
		if(activityHeight > proposedheight) {			
			if(hintView != null)
				hintView.setVisibility(View.VISIBLE);
		} else {
			if (hintView != null)
				hintView.setVisibility(View.INVISIBLE);
		}
		
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
    
	public void setCursorLocation(String cursorLocation) {
		this.cursorLocation = cursorLocation;
	}
    
    public void setEditTextView(EditText editText)
    {
    	inputField = editText;
		if (inputField instanceof CustomEditText) {
			((CustomEditText) inputField).setSoftKeyboardBackKeyListener(new CustomEditText.AbstractSoftKeyboardBackKeyListener() {
				@Override
				public void onBackKeyPressed() {
					// Back first hides the slide hint while the hint view is showing; once the
					// hint view is gone, back hides this whole layout.
					if (KeyboardSliderLayout.this.hintView.getVisibility() == View.GONE) {
						KeyboardSliderLayout.this.setVisibility(View.GONE);
					} else {
						fadeOutHint(0, false);
					}
				}
			});
		}
    }

	private static final String TAG = "KeyboardSliderLayout";
    
    private int moveCursor(int offset) {
    	int retVal = offset;
    	
    	if(inputField!=null)
    	{				
    		int totalIdx = inputField.getText().length();
    		int cursorIdx = inputField.getSelectionStart();
    		int afterCursorIdx = cursorIdx + offset;

    		Logger.d(TAG, "moveCursor, total=" + totalIdx + ", cursorPoint=" + cursorIdx + ", offset=" + offset + ", afterCursorPoint=" + afterCursorIdx);

    		// A move past the start snaps to 0 and past the end snaps to the text length, but only
    		// when the cursor is not already at that edge; otherwise the move is dropped and 0
    		// returned. With 20 characters and the cursor at 2, -6 lands on 0; with the cursor at
    		// 0, -3 returns 0 and leaves it.
    		if (afterCursorIdx < 0 && cursorIdx > 0) {
    			afterCursorIdx = 0;
    		} else if (totalIdx < afterCursorIdx && cursorIdx < totalIdx) {
    			afterCursorIdx = totalIdx;
    		} else if (afterCursorIdx < 0) {
    			retVal = 0;
    			return retVal;
    		} else if (totalIdx < afterCursorIdx) {
    			retVal = 0;
    			return retVal;
    		}

    		// Returns the requested offset once the selection is set, even if it was clamped; a
    		// failing setSelection is printed and gives 0.
    		try {
    			inputField.setSelection(afterCursorIdx);
    			return retVal;
    		} catch (Exception e) {
    			e.printStackTrace();
    		}
	 	}
    	return 0;
    }
}
