/*
 * Shows one folder of covers in a four-column grid, and hands the adapter's items to the host when
 * commit is called. The folder path from newInstance chooses the source: "defaults" lists
 * CoverManager's covers, "all" lists every scanned local photo, and any other value keeps the
 * local photos whose parent directory equals it. The tap callback here only updates the host's
 * save button. commit stamps each item with a unique key before calling GalleryListener.saveItems.
 * A back press while the adapter has items asks for confirmation before popping the back stack.
 */
package com.nhn.android.search.lab.feature.cover.gallery;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.nhn.android.baseui.ScreenInfo;
import com.nhn.android.search.R;
import com.nhn.android.search.lab.feature.cover.CoverManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class GalleryListFragment extends BaseGalleryFragment {
	/**
	 * Either one of the special values "defaults" or "all", or an absolute directory path compared
	 * against each photo's parent.
	 */
	private String folderPath;
	private String folderName;
    /**
     * Codes passed to the title bar for its back and edit actions.
     */
    private String backNclickCode;
    private String editNclickCode;
	/**
	 * Unlike in CoverSelectFragment, a host without GalleryListener is accepted here, and every
	 * call then becomes a no-op.
	 */
	private GalleryListener listener;
    private GalleryAdapter adapter;

	public static GalleryListFragment newInstance(String folderPath, String folderName,
                                                  String backNclickCode, String editNclickCode) {
		GalleryListFragment fragment = new GalleryListFragment();
		Bundle args = new Bundle();
		args.putString("arg_folder_path", folderPath);
		args.putString("arg_folder_name", folderName);
        args.putString("arg_back_nclick", backNclickCode);
        args.putString("arg_edit_nclick", editNclickCode);
		fragment.setArguments(args);
		return fragment;
	}

	public GalleryListFragment() {
	}
	
	@Override
	public void commit() {
		// Without a listener, commit saves nothing.
		if (listener != null) {
            List<GalleryItem> list = adapter.getItems();
            if (list != null && !list.isEmpty()) {
                for (int i = 0; i < list.size(); i++) {
                    GalleryItem item = list.get(i);
                    // The items come from CoverManager or LocalCoverScanner as DefaultCover or
                    // LocalCover, and both return a new copy rather than throwing. For example,
                    // "/p/a.jpg" becomes "1234|/p/a.jpg". The clock is read per item, so prefixes
                    // can differ within one list.
                    GalleryItem newItem = item.withUniqueKey(System.currentTimeMillis());
                    if (item != newItem) {
                        // Writes into the list returned by getItems, and that same list is what
                        // gets saved.
                        list.set(i, newItem);
                    }
                }
            }
            // A null type marks an item list for the host, and the list is passed on even when
            // empty or null.
            listener.saveItems(null, list);
		}
	}
    
    @Override
    public boolean handleBackPress() {
        // Returning true consumes the back press and leaves the decision to the dialog. With no
        // items, false lets the host handle the back press.
        if (adapter.getItems() != null && !adapter.getItems().isEmpty()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            builder.setMessage("이미지 선택을 취소하고 이전 화면으로 이동하시겠습니까?");
            builder.setPositiveButton("이전으로 이동", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Only the confirm button leaves. "취소" has no handler and just closes the
                    // dialog.
                    getFragmentManager().popBackStack();
                }
            });
            builder.setNegativeButton("취소", null);
            builder.show();
            return true;
        }
        return false;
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
			folderPath = getArguments().getString("arg_folder_path");
			folderName = getArguments().getString("arg_folder_name");
            backNclickCode = getArguments().getString("arg_back_nclick");
            editNclickCode = getArguments().getString("arg_edit_nclick");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fr_cover_select_list, container, false);
		
		RecyclerView list = (RecyclerView) view.findViewById(R.id.list);
		// Four columns, each item one span, because no SpanSizeLookup is set.
		GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 4);
		list.setLayoutManager(layoutManager);
		
		adapter = new GalleryAdapter() {
			@Override
			protected void onItemClick(GalleryItem item) {
				if (listener != null) {
					// Save is enabled only while the adapter reports items after the tap.
					listener.setSaveEnabled(getItems() != null && !getItems().isEmpty());
				}
			}
		};
		
		LocalCover[] covers = LocalCoverScanner.scan(getContext());
		List<DefaultCover> defaultCovers = new ArrayList<DefaultCover>();
		List<GalleryItem> coverList = new ArrayList<GalleryItem>();
		// Covers from CoverManager keep their given order and skip the sort below.
		if ("defaults".equals(folderPath)) {
			DefaultCover[] packageCovers = CoverManager.getInstance().getCovers(getContext());
			for (int i = 0; i < packageCovers.length; i++) {
				coverList.add(packageCovers[i]);
			}
		} else {
            if ("all".equals(folderPath)) {
                for (LocalCover cover : covers) {
                    coverList.add(cover);
                }
            } else {
				for (int i = 0; i < covers.length; i++) {
                    File file = new File(covers[i].path);
					// Matches only when the strings are identical. CoverSelectFragment passes
					// File.getParent of a cover path, which for an absolute path such as
					// /sdcard/DCIM/a.jpg equals this form: /sdcard/DCIM.
					String fileFolder = file.getParentFile().getAbsolutePath();
					if (folderPath.equals(fileFolder)) {
						coverList.add(covers[i]);
					}
				}
			}
			// Sorts by path in descending order, because b is compared with a. For example,
			// /d/b.jpg comes before /d/a.jpg. Pairs of different subclasses compare as equal.
			Collections.sort(coverList, new Comparator<GalleryItem>() {
				@Override
				public int compare(GalleryItem a, GalleryItem b) {
					if (a instanceof LocalCover && b instanceof LocalCover) {
						return ((LocalCover) b).path.compareTo(((LocalCover) a).path);
					}
					if (a instanceof DefaultCover && b instanceof DefaultCover) {
						return ((DefaultCover) b).resUrl.compareTo(((DefaultCover) a).resUrl);
					}
					return 0;
				}
			});
		}
		adapter.setItems(coverList);
		
		list.setAdapter(adapter);
		list.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
			}
		});

        float screenWidth = ScreenInfo.getWidth(getContext());
        // Enlarges the list by 1.5 pixels across the screen width. On a 1080-pixel screen the
        // scale is 1081.5 / 1080, about 1.0014. A zero width would divide by zero.
        float scale = (1.5F + screenWidth) / screenWidth;
        list.setScaleX(scale);
        list.setScaleY(scale);

		if (listener != null) {
			// Shows the done button. Save stays disabled until a tap enables it.
			listener.setTitleBarWithBack(folderName, true, backNclickCode, editNclickCode);
            listener.setIndex(0);
            listener.setSaveEnabled(false);
		}
		return view;
	}

	@Override
	public void onDetach() {
		super.onDetach();
		listener = null;
	}
}
