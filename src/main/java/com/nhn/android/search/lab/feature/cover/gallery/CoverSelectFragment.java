/*
 * Builds a three-column grid of entry tiles and passes each tap to the host activity through
 * GalleryListener, which onAttach requires the context to implement. onCreateView assembles the
 * tiles in a fixed order: a camera tile, the first cover from CoverManager, a package tile only
 * when CoverManager reports a theme, a weather tile, and then the album items from
 * LocalCoverScanner. commit does nothing here. onLeave and onCreateView both set the title bar to
 * the selection title, with no done button and the same back code.
 */
package com.nhn.android.search.lab.feature.cover.gallery;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nhn.android.search.R;
import com.nhn.android.search.lab.feature.cover.CoverManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * First step of the gallery: tiles for the camera, the server's covers, the packages and the
 * weather cover, then one per photo album. It saves nothing itself.
 */
public class CoverSelectFragment extends BaseGalleryFragment {
	/**
	 * Set in onAttach and cleared in onDetach, so every use checks it for null.
	 */
	private GalleryListener listener;
	private CoverGridAdapter adapter;

	public CoverSelectFragment() {
	}

	public static CoverSelectFragment newInstance() {
		CoverSelectFragment fragment = new CoverSelectFragment();
		Bundle args = new Bundle();
		fragment.setArguments(args);
		return fragment;
	}
    
    @Override
    public void commit() {

    }
    
    @Override
    public void onLeave() {
        if (listener != null) {
            listener.setTitleBarWithBack("예시홈 커버 선택", false, "hcv.albback", null);
        }
    }

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// If the context does not implement GalleryListener, attaching throws, so the listener is
		// non-null from attach until detach.
		if (context instanceof GalleryListener)
			listener = (GalleryListener) context;
		else
			throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fr_cover_select_grid, container, false);
		
		RecyclerView list = (RecyclerView) view.findViewById(R.id.list);
		GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 3);
		// Every position spans one column, so each tile fills one of the three cells in a row.
		layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
			@Override
			public int getSpanSize(int position) {
				return 1;
			}
		});

		list.setLayoutManager(layoutManager);
		
		adapter = new CoverGridAdapter(list) {
			@Override
			protected void onItemClick(GalleryItem item) {
				// An album lists its photos, the server's first cover lists the server's covers,
				// and the other tiles open the packages, the weather cover or the camera.
				if (listener == null) {
					return;
				}
				// A SourceTile matches none of the instanceof checks, so its selectKey decides:
				// "camera" opens the camera, and the "package" tile falls through to the last
				// branch.
				if (item instanceof PackageCover) {
					listener.onPackageCoverSelected((PackageCover) item);
				} else if (item instanceof LocalCover) {
					// Opens the parent directory of the cover's file with the item description as
					// the folder name. For example, /sdcard/DCIM/a.jpg opens /sdcard/DCIM.
					listener.openFolder(new File(((LocalCover) item).path).getParent(), item.description, "hcv.albback", null);
				} else if (item instanceof DefaultCover) {
					// "defaults" is the folder path that GalleryListFragment recognises and lists
					// CoverManager's covers for, instead of scanning local files.
					listener.openFolder("defaults", "기본 커버", "hcv.albback", null);
				} else if (item instanceof WeatherCover) {
					listener.openWeatherCover();
				} else if ("camera".equals(item.selectKey)) {
					listener.openCamera();
				} else {
					listener.openPackageSelect();
				}
			}
		};

		List<GalleryItem> coverList = new ArrayList<GalleryItem>();
		coverList.add(new SourceTile("camera", R.drawable.btn_lab_search_camera_black));
		// getCovers must return at least one cover, since only index 0 is shown here. Tapping that
		// cover opens the full list.
		coverList.add(CoverManager.getInstance().getCovers(getContext())[0]);
		// The package tile appears only when CoverManager returns a theme for this context.
		if (CoverManager.getInstance().getTheme(getContext()) != null) {
			coverList.add(new SourceTile("package", R.drawable.cover_gallery_placeholder_icon));
		}
		coverList.add(new WeatherCover());
		// Album tiles follow the fixed tiles, in the order buildAlbumList returns them.
		coverList.addAll(LocalCoverScanner.buildAlbumList(LocalCoverScanner.scan(getContext())));
		adapter.setItems(coverList);
		
		list.setAdapter(adapter);
		list.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
			}
		});

		// Turns edit mode off, so the title bar has no edit action on this step.
		if (listener != null) {
			listener.setTitleBarWithBack("예시홈 커버 선택", false, "hcv.albback", null);
			listener.setEditMode(false);
		}
		return view;
	}

	@Override
	public void onDetach() {
		super.onDetach();
		listener = null;
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
	}

	/**
	 * A tile that opens another way to pick covers, drawn with its icon.
	 */
	static class SourceTile extends GalleryItem {
		/**
		 * Drawable resource id that bindImage shows as the tile image.
		 */
		private final int icon;

		SourceTile(String key, int icon) {
			// The key serves as both selectKey and description, and the tile is not editable.
			super(key, false, key);
			this.icon = icon;
		}

		@Override
		GalleryItem withUniqueKey(long uniqueId) {
			throw new UnsupportedOperationException();
		}

		@Override
		protected String getType() {
			// The type is the key itself, so it is "camera" or "package" for the tiles built in
			// onCreateView.
			return selectKey;
		}

		@Override
		public void bindImage(ImageView imageView) {
			imageView.setImageResource(icon);
		}
	}
}
