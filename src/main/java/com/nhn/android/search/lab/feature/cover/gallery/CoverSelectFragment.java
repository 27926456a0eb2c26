package com.nhn.android.search.lab.feature.cover.gallery;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.nhn.android.search.R;

import java.util.List;

/**
 * Album grid; its only action is choosing a package cover, and it saves nothing itself.
 */
public class CoverSelectFragment extends BaseGalleryFragment {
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
		// Unlike the other gallery fragments, this one fails fast when the host is not a
		// GalleryListener.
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
		// Every cell takes one of the three columns.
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
				// Clicks on anything other than a PackageCover are ignored.
				if (listener != null && item instanceof PackageCover) {
					listener.onPackageCoverSelected((PackageCover) item);
				}
			}
		};

		List coverList = LocalCoverScanner.buildAlbumList(LocalCoverScanner.scan(getContext()));
		adapter.setItems(coverList);
		
		list.setAdapter(adapter);
		list.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
			}
		});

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
}
