/*
 * Shows one package cover's details (icon, preview, author, link, expiry and exclusive badge) with
 * a toggle that flips its selection. It works on the same PackageCover object that
 * PackageSelectFragment's list holds, so a toggle here changes that list directly. When this page
 * is popped, onLeave there redraws the rows and rechecks the save state. The object itself is not
 * saved with the fragment: only its key goes into the arguments, and after recreation the object
 * is looked up again in the restored package list.
 */
package com.nhn.android.search.lab.feature.cover.gallery;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.nhn.android.search.R;

public class PackageDetailFragment extends BaseGalleryFragment {

    private PackageCover item;
    private GalleryListener listener;
    private View selectView;

    /**
     * The item is held by reference for this instance only; its selectKey in the arguments
     * survives recreation, when the field starts out null again.
     */
    public static PackageDetailFragment newInstance(PackageCover item) {
        final PackageDetailFragment fragment = new PackageDetailFragment();
        fragment.item = item;
        final Bundle args = new Bundle();
        args.putString("arg_package_key", item.selectKey);
        fragment.setArguments(args);
        return fragment;
    }

    private void loadImage(ImageView view, String url) {
        Glide.with(getContext())
                .load(url)
                .asBitmap()
                .placeholder(new ColorDrawable(0xffe6e6e6))
                .into(view);
    }

    /**
     * There is nothing to save from this page, and onCreateView hides the done button through
     * setTitleBarWithBack.
     */
    @Override
    public void commit() {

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
        final View view = inflater.inflate(R.layout.cover_gallery_package_detail, container, false);

        if (item == null) {
            // Recreated by the system: the package is taken again from the package list below,
            // which is restored first, so the toggle still flips the object that list holds.
            for (Fragment fragment : getFragmentManager().getFragments()) {
                if (fragment instanceof PackageSelectFragment) {
                    item = ((PackageSelectFragment) fragment).findPackage(getArguments().getString("arg_package_key"));
                }
            }
        }

        ImageView iconView = (ImageView) view.findViewById(R.id.cover_gallery_package_icon);
        ImageView thumbView = (ImageView) view.findViewById(R.id.cover_gallery_package_img);

        loadImage(iconView, item.iconUrl);
        loadImage(thumbView, item.thumbUrl);

        final TextView authorName = (TextView) view.findViewById(R.id.cover_gallery_package_name);
        authorName.setText(item.authorName);

        final TextView link = (TextView) view.findViewById(R.id.cover_gallery_package_link);
        link.setText(item.linkUrl);

        final TextView openLink = (TextView) view.findViewById(R.id.cover_gallery_package_source);
        final String text = openLink.getText().toString();
        SpannableString spannableString= new SpannableString(text);
        // Underlines the whole label text taken from the layout, from 0 to its full length.
        spannableString.setSpan(new UnderlineSpan(), 0, text.length(), 0);
        openLink.setText(spannableString);

        view.findViewById(R.id.cover_gallery_package_source_frame)
                .setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                // The chooser lets the user pick which app opens the package link.
                intent.setData(Uri.parse(item.linkUrl));
                startActivity(Intent.createChooser(intent, "Open link"));
            }
        });

        TextView expiration = (TextView) view.findViewById(R.id.cover_gallery_package_expire);
        expiration.setText(item.getExpireText());

        final View exclusiveBadge = view.findViewById(R.id.package_detail_badge_image);
        exclusiveBadge.setVisibility(item.exclusive ? View.VISIBLE : View.GONE);

        selectView = view.findViewById(R.id.cover_gallery_package_select);
        selectView.setSelected(item.selected);
        selectView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Flips the shared object, so the package list sees the new state when it is shown
                // again.
                item.selected = !item.selected;
                view.setSelected(item.selected);
            }
        });

        if (listener != null) {
            // Uses the package title, hides the done button and sets "hcv.peback" as the back
            // click code.
            listener.setTitleBarWithBack(item.title, false, "hcv.peback", null);
            listener.setEditMode(false);
        }

        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }
}
