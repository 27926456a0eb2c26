/*
 * Builds a screen with a title bar and a list of shortcuts parsed from an XML resource. The list
 * sits between two thin dividers. Tapping a row's menu view toggles a config panel in that row,
 * and the panel's add button installs that row's shortcut and shows a toast. The row index travels
 * as a tag on the menu view, which getView refreshes on every bind.
 */
package com.nhn.android.search.setup;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nhn.android.baseui.ScreenInfo;
import com.nhn.android.search.R;
import com.nhn.android.search.stats.NClickTracker;
import com.nhn.android.search.ui.home.ShortcutHelper.ShortcutItem;
import com.nhn.android.widget.StackedViewActivity;

public class SetupAddShortcutActivity extends StackedViewActivity implements AdapterView.OnItemClickListener {

	private ListView shortcutList;

	/**
	 * The back button sends its click and finishes the activity.
	 */
	private void buildLayout() {
		TitleBarLayout titleLayout = new TitleBarLayout(this);
		titleLayout.setTitleText(getString(R.string.setup_shortcut_title), 13);
		titleLayout.setLeftButton(true, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NClickTracker.getInstance().sendClick("sas.back");
				finish();
			}
		});

		// The list uses no dividers of its own; separators come from each row's divider view and
		// the two dividers added around the list.
		shortcutList = new ListView(this);
		shortcutList.setVerticalFadingEdgeEnabled(false);
		shortcutList.setScrollingCacheEnabled(false);
		shortcutList.setDivider(null);
		shortcutList.setSelector(R.color.listview_selector);
		shortcutList.setOnItemClickListener(this);

		LinearLayout basePanel = new LinearLayout(this);
		basePanel.setOrientation(LinearLayout.VERTICAL);
		basePanel.addView(createDivider());
		basePanel.addView(shortcutList);
		basePanel.addView(createDivider());
		basePanel.setBackgroundColor(getResources().getColor(R.color.cmm_list_bg));
		// Only the top padding is set, 30dp converted to pixels.
		basePanel.setPadding(0, ScreenInfo.dp2px(30.0f), 0, 0);

		addEntry("SetupAddShortcut", titleLayout, basePanel, null);
	}

	private void populateShortcuts() {
		Resources res = getResources();
		// A null result is allowed; the adapter then reports zero rows.
		ShortcutItem[] items = ShortcutItem.parseShortcuts(this, res, R.xml.shortcuts);
		ShortcutAdapter shortcutAdapter = new ShortcutAdapter(this, items);
		shortcutList.setAdapter(shortcutAdapter);
	}

	private View createDivider() {
		ImageView divider = new ImageView(this);
		// The divider is full width and 0.5dp high.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, ScreenInfo.dp2px(0.5f));
		divider.setLayoutParams(params);
		divider.setBackgroundColor(Color.parseColor("#e0e0e0"));

		return divider;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The layout must exist first, because populateShortcuts sets the adapter on shortcutList.
		buildLayout();
		populateShortcuts();
	}

	/**
	 * shortcuts 항목을 표시할 Adapter type
	 * 
	 */
	private static class ShortcutAdapter extends BaseAdapter {

		// Views item
		private static class ViewHolder {
			/**
			 * Caches a row's child views so that binding a recycled row needs no lookups.
			 */
			public ViewHolder(TextView title, ImageView icon, View menu, View divider) {
				titleView = title;
				iconView = icon;
				menuView = menu;
				dividerView = divider;
			}

			public TextView titleView;

			public ImageView iconView;

			public View menuView;

			public View dividerView;
		}

		private Context context;

		/**
		 * May be null; getCount then returns 0, so getView is never asked for a row.
		 */
		private ShortcutItem[] items;

		private View.OnClickListener itemClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 리스트 선택시 동작(선택된 리스트 아이템 색상 처리하고 선택된 리스트 아이템의 하단에 다른 조치 UI로 변경됨)
				RelativeLayout parent = (RelativeLayout)v.getParent().getParent();
				// The row is taken as the grandparent of the tapped view; the config panel's
				// visibility decides whether the row opens or closes.
				if (parent.findViewById(R.id.shortcut_config_panel).getVisibility() == View.GONE) {
					parent.findViewById(R.id.shortcut_config_panel).setVisibility(View.VISIBLE);
					parent.findViewById(R.id.shortcut_config_panel).bringToFront();
					parent.setBackgroundColor(Color.parseColor("#edede5"));

					// The add button's listener is set again each time the panel opens.
					View shortcutAdd = parent.findViewById(R.id.shortcut_config_add);
					shortcutAdd.setOnClickListener(new View.OnClickListener() { // 바로가기 추가하기 클릭시 Shortcut install
																			// 요청
						@Override
						public void onClick(View v) {
							// The item index is read from the tag getView sets on shortcut_delete,
							// looked up two parents above the add button.
							int index = (Integer)((View)v.getParent().getParent()).findViewById(R.id.shortcut_delete).getTag();
							// The tag is the position stored by getView, so the installed shortcut
							// matches the row's current data.
							ShortcutItem item = items[index];
							item.install(context);
							Toast.makeText(context, "홈화면에 등록되었습니다.", Toast.LENGTH_SHORT).show();
						}
					});
				} else {
					// Closing hides the panel and restores the row's white background.
					parent.findViewById(R.id.shortcut_config_panel).setVisibility(View.GONE);
					parent.setBackgroundColor(Color.WHITE);
				}
			}
		};

		public ShortcutAdapter(Context context, ShortcutItem[] items) {
			this.context = context;
			this.items = items;
		}

		@Override
		public int getCount() {
			// A null array counts as an empty list.
			return items != null ? items.length : 0;
		}

		@Override
		public Object getItem(int position) {
			// A position out of range, or a null array, gives null instead of an exception.
			if (items == null || position < 0 || position >= items.length) {
				return null;
			}

			return items[position];
		}

		@Override
		public long getItemId(int position) {
			if (items == null || position < 0 || position >= items.length) {
				return 0;
			}

			// The row id is the item's hashCode; out-of-range positions give 0.
			return items[position].hashCode();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder views;

			if (convertView == null) {
				convertView = View.inflate(context, R.layout.setup_shortcut_item, null);
				// Divider visibility is set when a row is inflated and again on every bind below,
				// because a recycled row keeps the setting of its earlier position.
				if (position == getCount() - 1) {
					convertView.findViewById(R.id.shortcut_divider).setVisibility(View.GONE);
				}

				TextView titleView = (TextView)convertView.findViewById(R.id.shortcut_title);
				ImageView iconView = (ImageView)convertView.findViewById(R.id.shortcut_icon);
				View menuView = convertView.findViewById(R.id.shortcut_delete);
				View dividView = convertView.findViewById(R.id.shortcut_divider);
				// The click listener is attached once, when the row is inflated; a recycled row
				// keeps it.
				menuView.setOnClickListener(itemClickListener);

				views = new ViewHolder(titleView, iconView, menuView, dividView);
				convertView.setTag(views);
			} else {
				views = (ViewHolder)convertView.getTag();
			}

			views.titleView.setText(items[position].title);
			views.iconView.setImageResource(items[position].iconResId);
			// The position tag is rewritten on each bind, so a recycled row reports its current
			// position to the add button.
			views.menuView.setTag(position);
			views.dividerView.setVisibility(position == getCount() - 1 ? View.GONE : View.VISIBLE);
			return convertView;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

	}
}
