/*
 * Shows a single on/off toggle for the weather cover, starting from the state given to
 * newInstance. Taps only flip the toggle view's selected flag. commit reads that flag and asks the
 * host to add or remove the weather cover through saveItems, passing no items.
 */
package com.nhn.android.search.lab.feature.cover.gallery;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.nhn.android.search.R;

public class WeatherCoverFragment extends BaseGalleryFragment {
	private GalleryListener listener;
	private View toggleView;
	/**
	 * Initial state only, read in onCreate and applied in onCreateView. After that, the toggle
	 * view holds the live state.
	 */
	private boolean selected;
	
	public static WeatherCoverFragment newInstance(boolean enabled) {
		WeatherCoverFragment fragment = new WeatherCoverFragment();
		Bundle args = new Bundle();
		args.putBoolean("arg_current_onoff", enabled);
		fragment.setArguments(args);
		return fragment;
	}

	public WeatherCoverFragment() {
	}

	@Override
	public void commit() {
		if (listener != null) {
			// toggleView is assigned in onCreateView, so commit must run after the view is
			// created.
			boolean enabled = toggleView.isSelected();
			listener.saveItems(enabled ? "add_weather" : "remove_weather", null);
		}
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		if (context instanceof GalleryListener) {
			listener = (GalleryListener) context;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			// A missing argument reads as false.
			selected = getArguments().getBoolean("arg_current_onoff");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fr_cover_select_weather, container, false);
		
		toggleView = view.findViewById(R.id.toggle_view);
		toggleView.setSelected(selected);
		toggleView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// This local value shadows the field, so the field keeps its initial value.
				boolean selected = !toggleView.isSelected();
				toggleView.setSelected(selected);
			}
		});
		
		if (listener != null) {
			// Shows the done button, with the weather back and edit codes.
			listener.setTitleBarWithBack("현재 날씨", true, "hcv.wtrback", "hcv.wtredit");
            listener.setEditMode(false);
		}
		return view;
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// Cleared so that commit after detach saves nothing.
		listener = null;
	}
}
