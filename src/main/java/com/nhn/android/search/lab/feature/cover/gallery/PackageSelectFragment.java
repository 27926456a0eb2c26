/*
 * Lists the theme's cover packages in a two-column grid, with an optional horizontal row of folder
 * tabs that filters the grid, and lets the user toggle which packages are chosen. loadPackages
 * builds the folders and packages from CoverManager's theme and marks selections from the caller's
 * keys or from saved state. Every toggle recomputes whether the selection differs from the
 * starting keys and enables saving to match. Tapping a package's icon opens its detail page
 * through the listener, and done sends at most ten selected packages to saveItems. Back with
 * unsaved changes asks for confirmation before popping.
 */
package com.nhn.android.search.lab.feature.cover.gallery;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.nhn.android.search.R;
import com.nhn.android.search.lab.feature.cover.CoverLoader;
import com.nhn.android.search.lab.feature.cover.CoverManager;
import com.nhn.android.search.stats.NClickTracker;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class PackageSelectFragment extends BaseGalleryFragment {

    private RecyclerView folderList;
    private RecyclerView packageGrid;
    private GalleryListener listener;

    /**
     * Keys selected when the screen opened; the baseline that updateChangedState compares against.
     */
    private String[] initialPackages;

    /**
     * Folder tabs, led by an added entry. On these objects premium doubles as the tab's selected
     * flag and textColor as a count of the packages in the folder.
     */
    private List<CoverLoader.CoverImage> folders;
    /**
     * Holds every package and is what selection, saving, restoring and lookup use.
     */
    private List<PackageCover> allPackages;
    /**
     * The filtered subset the grid shows, so grid positions index into this list, not into
     * allPackages.
     */
    private List<PackageCover> visiblePackages;
    /**
     * Key of the chosen folder tab; empty or null shows every package.
     */
    private String selectedFolder;

    private RecyclerView.Adapter<FolderViewHolder> folderAdapter = new RecyclerView.Adapter<FolderViewHolder>() {
        @Override
        public FolderViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            final FolderViewHolder holder = FolderViewHolder.newInstance(parent);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    selectFolder(view);
                }
            });
            return holder;
        }

        @Override
        public void onBindViewHolder(FolderViewHolder holder, int position) {
            // The size check keeps a bind from failing if the list shrank before the adapter was
            // told.
            if (folders != null && folders.size() > position) {
                CoverLoader.CoverImage item = folders.get(position);
                holder.setItem(item);
            }
        }

        @Override
        public int getItemCount() {
            return folders == null ? 0 : folders.size();
        }
    };

    private RecyclerView.Adapter<PackageViewHolder> packageAdapter = new RecyclerView.Adapter<PackageViewHolder>() {
        @Override
        public PackageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            final PackageViewHolder holder = PackageViewHolder.newInstance(parent);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    togglePackage(view);
                }
            });
            holder.iconImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The grid finds the position of its rows, not of the icon inside one.
                    openPackageDetail(holder.itemView);
                }
            });
            return holder;
        }

        @Override
        public void onBindViewHolder(PackageViewHolder holder, int position) {
            if (visiblePackages != null && visiblePackages.size() > position) {
                holder.setItem(visiblePackages.get(position));
            }
        }

        @Override
        public int getItemCount() {
            return visiblePackages == null ? 0 : visiblePackages.size();
        }
    };


    /**
     * True when the current selection differs from initialPackages; it drives the save button and
     * the back confirmation.
     */
    private boolean changed = false;

    public static PackageSelectFragment newInstance(String[] packages) {
        final PackageSelectFragment fragment = new PackageSelectFragment();
        final Bundle arg = new Bundle();
        arg.putStringArray("arg_package_exists", packages);
        fragment.setArguments(arg);
        return fragment;
    }

    private void loadPackages(Context context, Bundle savedInstanceState) {
        initialPackages = getArguments().getStringArray("arg_package_exists");

        CoverLoader.CoverTheme theme = CoverManager.getInstance().getTheme(context);

        // The list is a new copy, but its CoverImage objects are the theme's own, so the reset and
        // counting below change those shared objects.
        folders = new ArrayList<CoverLoader.CoverImage>(theme.photos);

        Map<String, CoverLoader.CoverImage> foldersMap = new HashMap<>();

        if (folders != null) {
            for (CoverLoader.CoverImage pt : folders) {
                pt.textColor = 0;
                pt.premium = false;
                foldersMap.put(pt.key, pt);
            }

            // leading "all" entry, selected by default
            final CoverLoader.CoverImage all = new CoverLoader.CoverImage();
            all.premium = true;

            // The added entry takes index 0, so a theme with n folders gives n + 1 tabs.
            folders.add(0, all);
        }

        allPackages = new ArrayList<>();
        for (CoverLoader.CoverDetail detail : theme.details) {
            // A package's folder is the one whose key equals the detail's name; with no match spec
            // stays null and the package shows under every folder.
            CoverLoader.CoverImage spec = foldersMap.containsKey(detail.name)
                    ? foldersMap.get(detail.name) : null;

            if (spec != null) {
                spec.textColor ++; // counts the packages linked to this folder
            }

            allPackages.add(new PackageCover(detail, spec));
        }

        // A fresh start selects the caller's keys. After recreation the saved selection is used
        // instead, since it holds the user's unsaved toggles.
        if (savedInstanceState == null) {
            Set<String> exists = new HashSet<>();
            if (initialPackages != null) {
                exists.addAll(Arrays.asList(initialPackages));
            }

            for (PackageCover pk : allPackages) {
                if (exists.contains(pk.selectKey)) {
                    pk.selected = true;
                }
            }
        } else {
            if (savedInstanceState.containsKey("bundle_package_selected")) {
                final String[] selectedPackages = savedInstanceState
                        .getStringArray("bundle_package_selected");
                if (selectedPackages != null) {
                    Set<String> exists = new HashSet<>(Arrays.asList(selectedPackages));

                    for (PackageCover pk : allPackages) {
                        if (exists.contains(pk.selectKey)) {
                            pk.selected = true;
                        }
                    }
                }
                // Recomputes changed after restoring, so the save button and the back check match
                // the restored selection.
                updateChangedState();
            }
        }

        // Starts unfiltered, in step with the leading entry marked as chosen.
        visiblePackages = new ArrayList<>(allPackages);
    }

    private void setupFolderList(View rootView) {
        folderList = (RecyclerView) rootView.findViewById(R.id.package_select_folder_list);
        // Two or fewer entries means the leading entry plus at most one folder. With one folder
        // every package either belongs to it or has no folder, so filtering would change nothing
        // and the row is hidden.
        if (folders == null || folders.size() <= 2) {
            folderList.setVisibility(View.GONE);
            return;
        }

        folderList.setLayoutManager(
                new LinearLayoutManager(rootView.getContext(),
                        LinearLayoutManager.HORIZONTAL, false)
        );

        folderList.setAdapter(folderAdapter);
        folderList.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                // gap between folder tabs
                outRect.right = 8;
            }
        });
    }

    private void setupPackageGrid(View rootView) {
        packageGrid = (RecyclerView) rootView.findViewById(R.id.package_select_package_grid);
        packageGrid.setLayoutManager(
                new GridLayoutManager(rootView.getContext(), 2, LinearLayoutManager.VERTICAL, false)
        );
        packageGrid.setAdapter(packageAdapter);

        // A zero change duration makes a toggled row switch its selected look at once when
        // rebound.
        packageGrid.getItemAnimator().setChangeDuration(0L);
    }

    private void openPackageDetail(View view) {
        final int position = packageGrid.getChildAdapterPosition(view);
        // NO_POSITION, given for a row that is being removed or not yet laid out, is ignored.
        if (position != RecyclerView.NO_POSITION) {
            final PackageCover item = visiblePackages.get(position);
            if (listener != null) {
                listener.onPackageCoverSelected(item);
            }

            NClickTracker.getInstance().sendClick("hcv.pend");
        }
    }

    /**
     * The listed package with this key, or null.
     */
    PackageCover findPackage(String key) {
        // Linear search over every package; PackageDetailFragment uses it to find its item again
        // after recreation.
        for (PackageCover pk : allPackages) {
            if (pk.selectKey.equals(key)) {
                return pk;
            }
        }
        return null;
    }

    private void updateChangedState() {
        // Order and duplicates do not count: starting keys {a, b} with a and b selected give equal
        // sets and disable save, and then selecting c gives {a, b, c} and enables it.
        final Set<String> oldSets = new HashSet<String>();
        if (initialPackages != null && initialPackages.length > 0) {
            oldSets.addAll(Arrays.asList(initialPackages));
        }

        final Set<String> newSets = new HashSet<>();
        for (PackageCover pk : allPackages) {
            if (pk.selected == true) {
                newSets.add(pk.selectKey);
            }
        }

        this.changed = !oldSets.equals(newSets);
        if (listener != null) {
            listener.setSaveEnabled(changed);
        }
    }

    private void togglePackage(View view) {
        final int position = packageGrid.getChildAdapterPosition(view);
        if (position != RecyclerView.NO_POSITION) {
            final PackageCover item = visiblePackages.get(position);
            item.selected = !item.selected;
            // Only this row is rebound, and the save state is recomputed after each toggle.
            packageAdapter.notifyItemRangeChanged(position, 1);
            updateChangedState();

            NClickTracker.getInstance().sendClick("hcv.pselect");
        }
    }

    @Override
    public void onLeave() {
        if (listener != null) {
            listener.setTitleBarWithBack("커버 패키지 선택", true, "hcv.pback", "hcv.pedit");
        }

        if (packageAdapter != null && visiblePackages != null) {
            packageAdapter.notifyItemRangeChanged(0, visiblePackages.size());
            updateChangedState();
        }
    }

    @Override
    public void commit() {
        if (listener != null) {
            final List<GalleryItem> items = new ArrayList<>();

            // Reads from allPackages, so selections hidden by a folder filter are still saved.
            for (PackageCover item : allPackages) {
                if (item.selected) {
                    items.add(item);
                }
            }

            // More than 10 keeps the screen open with a notice. From 0 to 10 items, an empty
            // selection included, go to saveItems, which finishes the activity.
            if (items.size() > 10) {
                android.support.v7.app.AlertDialog.Builder ab =
                        new android.support.v7.app.AlertDialog.Builder(getContext());

                ab.setMessage("한 번에 선택 가능한\n이미지는 최대 10장입니다.");
                ab.setNegativeButton("닫기", null);
                ab.show();
            } else {
                listener.saveItems("package", items);
            }
        }
    }

    @Override
    public boolean handleBackPress() {
        // With changes pending, back is consumed and the dialog pops this page only on confirm;
        // without changes, returning false lets the activity pop it.
        if (changed == true) {

            android.support.v7.app.AlertDialog.Builder ab =
                    new android.support.v7.app.AlertDialog.Builder(getContext());

            ab.setMessage("패키지 선택을 취소하고 이전 화면으로 이동하시겠습니까?");
            ab.setPositiveButton("이전으로 이동", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    getFragmentManager().popBackStack();
                }
            });
            ab.setNegativeButton("취소", null);
            ab.show();

            return true;
        }

        return false;
    }

    public void filterPackages() {
        visiblePackages.clear();

        for (PackageCover item : allPackages) {
            // A package is skipped only when a folder is chosen and the package belongs to a
            // different one; packages with no folder always stay.
            if (!TextUtils.isEmpty(selectedFolder) && item.spec != null) {
                if (!selectedFolder.equals(item.spec.key)) {
                    continue;
                }
            }

            visiblePackages.add(item);
        }

        // The whole list is rebound, since rows may have moved or gone.
        packageAdapter.notifyDataSetChanged();
    }

    public void selectFolder(View view) {
        final int index = folderList.getChildAdapterPosition(view);
        if (index != RecyclerView.NO_POSITION) {
            final CoverLoader.CoverImage item = folders.get(index);
            // A null-safe comparison, so tapping the tab that is already chosen does nothing.
            if (selectedFolder == null ? item.key != null : !selectedFolder.equals(item.key)) {

                item.premium = true; // mark as selected
                for (CoverLoader.CoverImage other : folders) {
                    if (other != item) {
                        other.premium = false;
                    }
                }

                // Every tab is rebound so the previous tab's highlight clears.
                folderAdapter.notifyItemRangeChanged(0, folders.size());

                selectedFolder = item.key;
                filterPackages();
            }
        }
    }


    private static class FolderViewHolder extends RecyclerView.ViewHolder {

        public TextView textView;

        private FolderViewHolder(View itemView) {
            super(itemView);
            this.textView = (TextView) itemView.findViewById(R.id.package_select_folder_name);
        }

        public static FolderViewHolder newInstance(ViewGroup parent) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.cover_page_folder_tab_item, parent, false);
            return new FolderViewHolder(view);
        }

        public void setItem(CoverLoader.CoverImage item) {
            ((TextView) itemView.findViewById(R.id.package_select_folder_name))
                    .setText(item.name);
            itemView.setSelected(item.premium);
        }
    }

    private static class PackageViewHolder extends RecyclerView.ViewHolder {

        public ImageView iconImage;

        private PackageViewHolder(View itemView) {
            super(itemView);
            this.iconImage = (ImageView) itemView.findViewById(R.id.cover_gallery_package_icon);
        }

        public static PackageViewHolder newInstance(ViewGroup parent) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.cover_package_item, parent, false);
            return new PackageViewHolder(view);
        }

        public void setItem(PackageCover item) {
            Glide.with(itemView.getContext())
                    .load(item.iconUrl)
                    .asBitmap()
                    .placeholder(R.mipmap.package_empty_image)
                    .into(iconImage);

            ((TextView) itemView.findViewById(R.id.cover_gallery_package_title)).setText(item.title);

            // loadPackages raises the count once for each package it links to a folder, so a
            // non-null spec here has a count of at least one; in effect the link shows whenever
            // the package belongs to a folder.
            String linkUrl = item.spec != null && item.spec.textColor >= 1 ? item.linkUrl : "";
            ((TextView) itemView.findViewById(R.id.cover_gallery_package_url)).setText(linkUrl);
            itemView.findViewById(R.id.package_item_badge_image)
                    .setVisibility(item.exclusive ? View.VISIBLE : View.GONE);

            itemView.setSelected(item.selected);
        }
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        if (context instanceof GalleryListener) {
            this.listener = (GalleryListener) context;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.cover_gallery_package_select, container, false);

        // The done button starts disabled; when saved state is restored, updateChangedState inside
        // loadPackages sets it again to match.
        if (listener != null) {
            listener.setTitleBarWithBack("커버 패키지 선택", true, "hcv.pback", "hcv.pedit");
            listener.setIndex(0);
            listener.setSaveEnabled(false);
        }

        loadPackages(container.getContext(), savedInstanceState);

        setupFolderList(view);
        setupPackageGrid(view);

        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Only the keys are saved; loadPackages applies them again to freshly built packages on
        // recreation.
        final Set<String> selected = new HashSet<String>();
        for (PackageCover pk : allPackages) {
            if (pk.selected) {
                selected.add(pk.selectKey);
            }
        }
        outState.putStringArray("bundle_package_selected", selected.toArray(new String[0]));
    }
}
