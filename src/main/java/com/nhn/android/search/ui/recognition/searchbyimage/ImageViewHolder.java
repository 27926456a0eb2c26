/*
 * Holds the six child views of one result row, looked up once when the row is inflated so binding
 * only sets values. The same holder serves both the plain and the detail layout. findViewById
 * gives null for any id a layout lacks, so a field can be null depending on which layout was
 * inflated.
 */
package com.nhn.android.search.ui.recognition.searchbyimage;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.nhn.android.search.R;

public class ImageViewHolder extends RecyclerView.ViewHolder {
    public final CheckBox checkBox;
    public final TextView dateView;
    public final TextView keywordView;
    public final TextView nameView;
    public final TextView subtitleView;
    public final ImageView thumbnail;

    public ImageViewHolder(View view) {
        super(view);
        this.thumbnail = (ImageView) view.findViewById(R.id.sbi_item_image);
        this.keywordView = (TextView) view.findViewById(R.id.sbi_item_keyword);
        this.nameView = (TextView) view.findViewById(R.id.sbi_item_title);
        this.subtitleView = (TextView) view.findViewById(R.id.sbi_item_subtitle);
        this.dateView = (TextView) view.findViewById(R.id.sbi_item_date);
        this.checkBox = (CheckBox) view.findViewById(R.id.select_checkbox);
    }
}
