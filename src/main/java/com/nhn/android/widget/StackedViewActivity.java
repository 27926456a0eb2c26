/*
 * Activity that stacks panes, each made of an optional header view, a content view and an optional
 * footer view, placed in overlay, content and footer containers found in an inflated layout.
 * Adding an entry hides the current one and shows the new one. Removing an entry detaches its
 * views, calls its remove listener and shows whatever is now last in the vector. onCreate builds
 * the layout through setupContent and createLayout, which finds the containers that the add and
 * remove methods use.
 */
package com.nhn.android.widget;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nhn.android.guitookit.AutoFrameLayout;
import com.nhn.android.guitookit.DefineView;
import com.nhn.android.search.DeviceUtils;
import com.nhn.android.search.R;
import com.nhn.android.search.stats.AccessibilityHelper;
import com.nhn.android.search.ui.common.EffectActivity;

import java.util.Vector;

public class StackedViewActivity extends EffectActivity {
	protected View headerView = null;
	protected StackEntry currentEntry = null;
	protected FrameLayout overlayContainer = null;
	public FrameLayout contentContainer = null;
	public FrameLayout footerContainer = null;
    protected View rootView;
    static int addCount = 0;
	
	public class TitleBarLayout extends AutoFrameLayout {
		@DefineView(id = R.id.title_name)
		TextView titleText;
		@DefineView(id = R.id.title_left_btn)
		View leftButton;
		@DefineView(id = R.id.title_right_btn)
		TextView rightButton;
		@DefineView(id = R.id.title_icon_btn)
		ImageView iconButton;

		public TitleBarLayout(Context context) {
			super(context);
		}

		public TitleBarLayout(Context context, int defStyle){
			super(context,defStyle);
		}

		public void setTitleText(String text,int rule){
			titleText.setText(text);
	    	AccessibilityHelper.getInstance().setDescription(titleText, text);
			// The title's parent must be a RelativeLayout for this cast, and addRule adds to the
			// rules already set, so repeated calls accumulate rules.
			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) titleText.getLayoutParams();
			layoutParams.addRule(rule);
			titleText.setLayoutParams(layoutParams);
		}
		
		public void setRightButton(String text,boolean visible,OnClickListener listener){
			if(visible){
				rightButton.setVisibility(View.VISIBLE);
				rightButton.setText(text);
		    	AccessibilityHelper.getInstance().setDescription(rightButton, text);
				// A null listener keeps whatever click listener the button already had.
				if(listener!=null)
					rightButton.setOnClickListener(listener);
			}else{
				rightButton.setVisibility(View.GONE);					
			}
		}		
		
		public void setLeftButton(boolean visible,OnClickListener listener){
			if(visible){
				leftButton.setVisibility(View.VISIBLE);
		    	// getString here is the enclosing activity's, and it gives the left button the
		    	// close label as its accessibility description.
		    	AccessibilityHelper.getInstance().setDescription(leftButton, getString(R.string.app_close));
				if(listener!=null)
					leftButton.setOnClickListener(listener);
			}else{
				leftButton.setVisibility(View.GONE);
			}
		}				
		
		public void setIconButton(boolean visible,OnClickListener listener){
			if(visible){
				iconButton.setVisibility(View.VISIBLE);
				if(listener!=null)
					iconButton.setOnClickListener(listener);
			}else
				iconButton.setVisibility(View.GONE);			
		}
		
		@Override
		protected View onCreateView(Context context) {
			return inflateViewMaps(context, R.layout.search_title_layout);
		}

		@Override
		protected View onCreateView(Context context, int layout) {
			return inflateViewMaps(context, layout);
		}
		
		public void setEnableRButton(boolean enable){
			rightButton.setEnabled(enable);
		}
		
		public void setTitle(String name){
			setTitleText(name, RelativeLayout.CENTER_IN_PARENT);
		}
	}
	
	public interface OnRemoveListener{
		public void onRemoved();
	}
	
	public class StackEntry{
		/**
		 * Default label only; addEntry stores its label in tag and name instead.
		 */
		public String label = "완료";
		public View overlayView = null;
		public View contentView = null;
		public View footerView = null;
		public OnRemoveListener listener = null;
		/**
		 * removeEntry matches entries by this field.
		 */
		public String tag;
		public String name;
		
		StackEntry(View contentView,String tag,String name){
			this.contentView = contentView;
			this.name = name;
			this.tag = tag;
		}
		
		public void setVisibility(int visibility){
			if(overlayView!=null)
				overlayView.setVisibility(visibility);
			if(contentView!=null)
				contentView.setVisibility(visibility);
			if(footerView!=null)
				footerView.setVisibility(visibility);
		}
	}
	
	public void setFooterView(View footerView){
		
	}
	
	public void setTitleView(View titleView){
		
	}
	
	protected void setupContent(Bundle saveInstance){
    	// createLayout can be overridden; the default fills the container fields that addEntry and
    	// removeEntry rely on.
    	rootView = createLayout();
		setContentView(rootView);		
	}	
	
    protected void onHeaderReady(View headerView){
    	
    }
	
    protected View createLayout() {
		FrameLayout container = (FrameLayout) LayoutInflater.from(this).inflate(R.layout.common_stack_container_layout, null);
		headerView = container.findViewById(R.id.header_container);
		contentContainer = (FrameLayout) container.findViewById(R.id.content_container);
		overlayContainer = (FrameLayout) container.findViewById(R.id.overlay_container);
		footerContainer = (FrameLayout) container.findViewById(R.id.sticker_group_container);
		// Subclasses receive the header view here once every container field is set.
		onHeaderReady(headerView);
		
		return container;
	}
	
	/**
	 * Stack order: after any removal, the last element becomes the visible entry.
	 */
	protected Vector<StackEntry> entries= new Vector<StackEntry>();
	public boolean addEntry(String label,View header,View content,View footer){
		return addEntry(label, header, content, footer, null);
	}
	
	public boolean addEntry(String label,View header,View content,View footer,OnRemoveListener listener){
		// The label serves as both tag and name, so removeEntry(label) finds this entry.
		StackEntry se = new StackEntry(content, label, label);
		se.overlayView = header;
		se.footerView = footer;
		se.listener = listener;
		entries.add(se);
		
		try{
			// Hiding uses INVISIBLE, so hidden entries keep their layout space in the containers.
			if(currentEntry!=null)
				currentEntry.setVisibility(View.INVISIBLE);
			if(header!=null)
				overlayContainer.addView(header);
			// content must be non-null and have no parent; otherwise the exception is printed, and
			// the entry stays in the vector without becoming current.
			contentContainer.addView(content);
			if(footer!=null)
				footerContainer.addView(footer);
			currentEntry = se;
			addCount++;
		}catch(Exception e){
			e.printStackTrace();
		}
		// Returns true even when adding the views threw.
		return true;
	}
	
	public boolean removeEntry(String label){
		for(int i=0;i<entries.size();i++){
			// Labels match by content, so a label built at runtime finds its entry; null matches null.
			if(TextUtils.equals(entries.get(i).tag, label)){
				StackEntry se = entries.get(i);
				if(se.overlayView!=null)
					overlayContainer.removeView(se.overlayView);
				contentContainer.removeView(se.contentView);
				if(se.footerView!=null){
					// The footer is cast to ViewGroup and emptied after it is detached, so a
					// footer removed by label must be a ViewGroup.
					footerContainer.removeView(se.footerView);
					ViewGroup vg = (ViewGroup)se.footerView;
					vg.removeAllViews();
				}
				if(se.listener!=null)
					se.listener.onRemoved();
				entries.remove(i);
				// Whichever entry is now last becomes current and visible, even when the removed
				// entry was not the top one.
				if(entries.size()>0){
					currentEntry = entries.lastElement();
					currentEntry.setVisibility(View.VISIBLE);
				}
				return true;
			}
		}
		return false;
	}
	
	public boolean removeLastEntry(){
		if(entries.size()>0){
			StackEntry se = entries.lastElement();
			if(se.overlayView!=null)
				overlayContainer.removeView(se.overlayView);
			contentContainer.removeView(se.contentView);
			if(se.footerView!=null){
				// Unlike removeEntry, this leaves the footer's children in place.
				footerContainer.removeView(se.footerView);
			}
			if(se.listener!=null)
				se.listener.onRemoved();
			entries.remove(se);
			if(entries.size()>0){
				currentEntry = entries.lastElement();
				currentEntry.setVisibility(View.VISIBLE);
			}
			return true;
		}
		return false;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setupContent(savedInstanceState);
		
		if(DeviceUtils.isLollipopOrLater()) {
			Window window = getWindow();
			// The status bar colour takes effect only when system-bar backgrounds are drawn and
			// translucent status is cleared, so both flag changes come first.
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

			window.setStatusBarColor(getResources().getColor(R.color.transparent_statusbar));
		}
	}
}
