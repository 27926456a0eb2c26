/*
 * Feeds a RecyclerView with the user's search history, optionally grouped into today, yesterday,
 * last week and the week before, each group under a tappable header that expands or collapses it.
 * loadHistory pulls every item from HistoryLoader, drops anything older than two weeks when
 * grouping, and records where each group starts in allItems. buildDisplayList then turns allItems
 * plus the per-group expanded flags into visibleItems, the rows the RecyclerView actually shows.
 * The adapter is its own click listener: row taps go to OnHistoryItemClickListener, header taps
 * toggle a group and rebuild, and the close button deletes an entry from the database and patches
 * both lists and the group indexes in place. loadHistory must run before the RecyclerView asks for
 * counts, since visibleItems starts null.
 */
package com.nhn.android.search.history;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.RecyclerView.Adapter;
import android.support.v7.widget.RecyclerView.ViewHolder;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.nhn.android.search.R;
import com.nhn.android.search.history.ListSeparationData.SeparationType;
import com.nhn.android.search.history.cache.HistoryDatabaseManager;
import com.nhn.android.search.stats.AccessibilityHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class HistoryAdapter extends Adapter<ViewHolder> implements View.OnClickListener {
    private Context context;

    /**
     * Items from HistoryLoader in load order; in grouped mode only those at or after the two-week
     * boundary remain, and the group indexes point into this list.
     */
    private List<SearchHistoryItem> allItems;

    /**
     * Rows actually displayed: ListSeparationData headers interleaved with the SearchHistoryItems
     * of expanded groups, or a plain copy of allItems when grouping is off.
     */
    private List<HistoryItem> visibleItems;

    /**
     * Expanded state of each group's header; true shows that group's items.
     */
    private boolean todayChecked = false;

    private boolean yesterdayChecked = false;

    private boolean lastWeekChecked = false;

    private boolean lastTwoWeekChecked = false;

    private boolean groupByDate = true;

    /**
     * Index in allItems of the first item of each group, or -1 when the group has no items;
     * buildDisplayList puts the group's header just before that item.
     */
    private int todayIndex, yesterdayIndex, lastWeekIndex, lastTwoWeekIndex;

    private OnHistoryItemClickListener itemClickListener;

    private OnHistoryChangedListener changeListener;

    private RecyclerView recyclerView;

    /**
     * Today's date, formatted at load time and shown beside the TODAY header.
     */
    private String dateText;

    /**
     * When true, getItemCount adds one footer row after visibleItems, which getItemViewType
     * reports as type 3.
     */
    private boolean hasFooter = false;

    public HistoryAdapter(Context context, RecyclerView recyclerView) {
        this(context, recyclerView, null);
    }

    /**
     * A null listener hides every row's close button (see createItemViewHolder), so rows cannot be
     * deleted from this adapter.
     */
    public HistoryAdapter(Context context, RecyclerView recyclerView, OnHistoryChangedListener listener) {
        this.context = context;
        this.recyclerView = recyclerView;
        this.changeListener = listener;
        this.recyclerView.addOnScrollListener(new RecyclerScrollListener(this));
    }

    /**
     * View types: 1 for a history item, 2 for a group header, and 3 for any position past
     * visibleItems, which can only be the footer.
     */
    @Override
    public int getItemViewType(int position) {
        if (position >= visibleItems.size()) {
            return 3;
        }
        HistoryItem item = visibleItems.get(position);
        if (item instanceof ListSeparationData) {
            return 2;
        } else {
            return 1;
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ViewHolder viewHolder = null;
        switch (viewType) {
            case 1:
                viewHolder = createItemViewHolder(parent);
                break;

            case 2:
                viewHolder = createSeparatorViewHolder(parent);
                break;

            case 3:
                View v = LayoutInflater.from(context).inflate(R.layout.recycler_footer_layout, parent, false);
                v.setBackgroundColor(Color.WHITE);
                viewHolder = new FooterViewHolder(v);
                break;
        }

        // Every row, whatever its type, clicks through to onClick, which tells rows apart by view
        // id and by the item type at the position.
        viewHolder.itemView.setOnClickListener(this);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        switch (holder.getItemViewType()) {
            case 1:
                bindItem((SearchHistoryItem) visibleItems.get(position), (ItemViewHolder) holder);
                break;

            case 2:
                ListSeparationData item = (ListSeparationData) visibleItems.get(position);
                bindSeparator(item, (SeparatorViewHolder) holder);
                break;

            default:
                break;
        }
    }

    public void setOnItemClickListener(OnHistoryItemClickListener listener) {
        itemClickListener = listener;
    }

    public void setGroupByDate(boolean group) {
        groupByDate = group;
    }

    /**
     * filtered=false is a fresh load that resets the expanded flags from the data, while
     * filtered=true keeps the current flags. Calling with grouping off leaves the group indexes as
     * they were.
     */
    public void loadHistory(boolean filtered) {
        allItems = HistoryLoader.loadAll();
        // Ungrouped mode shows every item with no headers and hides the list entirely when there
        // is nothing to show.
        if (groupByDate == false) {
            visibleItems = new ArrayList<HistoryItem>(allItems);
            if (allItems.isEmpty()) {
                recyclerView.setVisibility(View.GONE);
            } else {
                recyclerView.setVisibility(View.VISIBLE);
            }
        } else {
            long now = System.currentTimeMillis();
            // Takes the local time of day of now, using the raw zone offset, and subtracts it,
            // which gives 00:00 local time. The raw offset leaves daylight saving out.
            long today = now - (now + Calendar.getInstance().getTimeZone().getRawOffset()) % (24 * 60 * 60 * 1000);
            long yesterDay = today - (24 * 60 * 60 * 1000);
            // Boundaries count back from today's midnight: yesterday starts 1 day earlier, last
            // week 7 days earlier and the cutoff 14 days earlier. Example: with today at 00:00 on
            // day D, an item from day D-3 is below yesterDay but not below lastWeek, so it joins
            // LAST_WEEK.
            long lastWeek = yesterDay - (6 * 24 * 60 * 60 * 1000L);
            long lastTwoweek = lastWeek - (7 * 24 * 60 * 60 * 1000);
            dateText = new SimpleDateFormat("yyyy년 MM월 dd일").format(new Date(today));

            // -1 marks a group with no items yet; the loop below fills in each group's first
            // index.
            todayIndex = yesterdayIndex = lastWeekIndex = lastTwoWeekIndex = -1;
            int index = 0;
            while (index < allItems.size()) {
                SearchHistoryItem item = allItems.get(index);
                // Only the item at index 0 can open a group, so on a fresh load the group holding
                // that item starts expanded and every other group that has items starts collapsed.
                boolean checked = (index == 0) ? true : false;

                // older items are dropped; the next item then takes this index
                if (item.getTimestamp() < lastTwoweek) {
                    allItems.remove(item);
                    continue;
                }

                // Boundaries are tested oldest first, so each item lands in exactly one group, and
                // the first item met for a group fixes that group's start. Example: timestamps [D,
                // D, D-1, D-5] give todayIndex 0, yesterdayIndex 2, lastWeekIndex 3 and
                // lastTwoWeekIndex -1.
                if (item.getTimestamp() < lastWeek) {
                    if (lastTwoWeekIndex == -1) {
                        lastTwoWeekIndex = index;
                        lastTwoWeekChecked = filtered ? lastTwoWeekChecked : checked;
                    }
                } else if (item.getTimestamp() < yesterDay) {
                    if (lastWeekIndex == -1) {
                        lastWeekIndex = index;
                        lastWeekChecked = filtered ? lastWeekChecked : checked;
                    }
                } else if (item.getTimestamp() < today) {
                    if (yesterdayIndex == -1) {
                        yesterdayIndex = index;
                        yesterdayChecked = filtered ? yesterdayChecked : checked;
                    }
                } else if (item.getTimestamp() >= today) {
                    if (todayIndex == -1) {
                        todayIndex = index;
                        todayChecked = filtered ? todayChecked : checked;
                    }
                }
                index++;
            }
            buildDisplayList(filtered);
        }
    }

    /**
     * Walks allItems once, emitting a group's header just before the item at that group's start
     * index, then the item itself only if its group is expanded. Headers are always emitted, so a
     * collapsed group still shows its header.
     */
    public void buildDisplayList(boolean filtered) {
        visibleItems = new ArrayList<HistoryItem>();
        for (int i = 0; i < allItems.size(); i++) {
            if (i == lastTwoWeekIndex) {
                visibleItems.add(new ListSeparationData(SeparationType.LAST_TWOWEEK, lastTwoWeekChecked));
            } else if (i == lastWeekIndex) {
                visibleItems.add(new ListSeparationData(SeparationType.LAST_WEEK, lastWeekChecked));
            } else if (i == yesterdayIndex) {
                visibleItems.add(new ListSeparationData(SeparationType.YESTERDAY, lastWeekChecked));
            } else if (i == todayIndex) {
                visibleItems.add(new ListSeparationData(SeparationType.TODAY, todayChecked));
            }

            // Membership comes from position: an item reads the flag of the first group, tested
            // from the two-week group down to today, whose start index is at or before it. This
            // matches the timestamp groups only when allItems runs newest first. Example:
            // todayIndex 0, yesterdayIndex 2 and i=3 read yesterdayChecked.
            final boolean checked;
            if (lastTwoWeekIndex != -1 && i >= lastTwoWeekIndex) {
                checked = lastTwoWeekChecked;
            } else if (lastWeekIndex != -1 && i >= lastWeekIndex) {
                checked = lastWeekChecked;
            } else if (yesterdayIndex != -1 && i >= yesterdayIndex) {
                checked = yesterdayChecked;
            } else if (todayIndex != -1 && i >= todayIndex) {
                checked = todayChecked;
            } else {
                // Reached only when i comes before every recorded group start; such items are
                // shown.
                checked = true;
            }

            if (checked) {
                visibleItems.add(allItems.get(i));
            }
        }
    }

    /**
     * Rebuilds the rows from the current allItems and expanded flags without reloading; the
     * RecyclerView still has to be notified by the caller.
     */
    public void refreshList() {
        buildDisplayList(true);
    }

    public int getHistoryCount() {
        return allItems != null ? allItems.size() : 0;
    }

    @Override
    public int getItemCount() {
        return visibleItems.size() + (hasFooter == true ? 1 : 0);
    }

    /**
     * Empties both in-memory lists only; nothing is deleted from the database and no change is
     * notified here.
     */
    public void clearHistory() {
        allItems.clear();
        visibleItems.clear();
    }

    @Override
    public void onClick(View v) {
        // Clicks during a running add or remove animation are ignored, so a position read from a
        // row that is still animating out is never used.
        if (recyclerView.getItemAnimator().isRunning() == true) {
            return;
        }

        if (v.getId() == R.id.history_close_btn) {
            // The close button sits two levels below the row's root view, which is the view the
            // RecyclerView has a position for; a negative position means the row is no longer
            // bound.
            View item = (View) v.getParent().getParent();
            int position = recyclerView.getChildAdapterPosition(item);
            if (position < 0) {
                return;
            }
            SearchHistoryItem historyItem = (SearchHistoryItem) visibleItems.get(position);
            // The lists change only if the database delete reports success; the entry is matched
            // in the database by its keyword.
            if (HistoryDatabaseManager.getInstance().deleteByUrl(historyItem.getKeyword()) == true) {
                int separatorPosition = -1;
                boolean isCascadeItem = false;
                // Cascade means the deleted item was the only visible item under its header:
                // either it is the last row with a header just above, or it has headers both above
                // and below, and then its header must go too. Example: rows [TODAY, a, YESTERDAY,
                // b]; deleting a at position 1 finds headers at 0 and 2, so TODAY is removed as
                // well.
                if (groupByDate == true) {
                    if (position == visibleItems.size() - 1) {
                        isCascadeItem = visibleItems.get(position - 1) instanceof ListSeparationData;
                    } else if (visibleItems.get(position - 1) instanceof ListSeparationData){
                        isCascadeItem = visibleItems.get(position + 1) instanceof ListSeparationData;
                    }
                }
                // The allItems index is read before removal because the group indexes refer to
                // allItems, not to visible positions.
                int removedIndex = allItems.indexOf(historyItem);
                visibleItems.remove(historyItem);
                allItems.remove(historyItem);
                todayIndex = shiftIndex(todayIndex, removedIndex, isCascadeItem);
                yesterdayIndex = shiftIndex(yesterdayIndex, removedIndex, isCascadeItem);
                lastWeekIndex = shiftIndex(lastWeekIndex, removedIndex, isCascadeItem);
                lastTwoWeekIndex = shiftIndex(lastTwoWeekIndex, removedIndex, isCascadeItem);
                notifyItemRemoved(position);
                // The header sat one row above the deleted item, so after that removal it is still
                // at position - 1.
                if (isCascadeItem == true) {
                    separatorPosition = position - 1;
                    visibleItems.remove(separatorPosition);
                    notifyItemRemoved(separatorPosition);
                }
                if (changeListener != null) {
                    changeListener.onChanged(this);
                }
            }
        } else {
            // A row tap resolves the row's adapter position to an item; a header tap flips that
            // group's expanded flag.
            HistoryItem historyItem = visibleItems.get(recyclerView.getChildAdapterPosition(v));
            if (historyItem instanceof SearchHistoryItem) {
                SearchHistoryItem item = (SearchHistoryItem) historyItem;
                if (itemClickListener != null) {
                    itemClickListener.onItemClicked(item.getTitle(), item.getKeyword(), item);
                }
            } else if (historyItem instanceof ListSeparationData) {
                ListSeparationData item = (ListSeparationData) historyItem;
                boolean updateScrollPos = false;
                switch (item.getType()) {
                    case TODAY:
                        todayChecked = !todayChecked;
                        updateScrollPos = todayChecked;
                        break;
                    case YESTERDAY:
                        yesterdayChecked = !yesterdayChecked;
                        updateScrollPos = yesterdayChecked;
                        break;
                    case LAST_WEEK:
                        lastWeekChecked = !lastWeekChecked;
                        updateScrollPos = lastWeekChecked;
                        break;
                    case LAST_TWOWEEK:
                        lastTwoWeekChecked = !lastTwoWeekChecked;
                        updateScrollPos = lastTwoWeekChecked;
                        break;
				default:
					break;
                }
                // The whole list is rebuilt and redrawn because expanding or collapsing inserts or
                // removes a whole group of rows at once.
                refreshList();
                notifyDataSetChanged();
                // Only on expanding: scrolls by the header's top minus the RecyclerView's own
                // scroll Y, moving the tapped header toward the top so the newly shown items come
                // into view.
                if (updateScrollPos == true && v != null) {
                    int top = v.getTop();
                    int offset = top - recyclerView.getScrollY();
                    recyclerView.smoothScrollBy(0, offset);
                }
            }
        }
    }

    /**
     * Adjusts one group's start after allItems lost the element at removedIndex. A group starting
     * at the removed item becomes -1 when emptied; otherwise its start stays, since the next item
     * slides into that index. Later starts move down one. Example: removedIndex 3 turns a start of
     * 5 into 4 and leaves 2 unchanged.
     */
    private int shiftIndex(int groupIndex, int removedIndex, boolean emptied) {
        if (groupIndex == removedIndex && emptied) {
            return -1;
        }
        return groupIndex > removedIndex ? groupIndex - 1 : groupIndex;
    }

    private ItemViewHolder createItemViewHolder(ViewGroup parent) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.list_item_layout, parent, false);
        // Deleting needs a change listener: without one the close button is hidden and never wired
        // to onClick.
        if (changeListener != null) {
            itemView.findViewById(R.id.history_close_btn).setOnClickListener(this);
        } else {
        	itemView.findViewById(R.id.history_close_btn).setVisibility(View.GONE);
        }
        ItemViewHolder viewHolder = new ItemViewHolder(itemView,
                                                       (TextView) itemView.findViewById(R.id.list_text),
                                                       (TextView) itemView.findViewById(R.id.list_subtext),
                                                       (ImageView) itemView.findViewById(R.id.list_icon));

        return viewHolder;
    }

    private SeparatorViewHolder createSeparatorViewHolder(ViewGroup parent) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.list_separator_layout, parent, false);
        SeparatorViewHolder viewHolder = new SeparatorViewHolder(itemView,
                                                                 (TextView) itemView.findViewById(R.id.list_text),
                                                                 (TextView) itemView.findViewById(R.id.list_separator_subtext),
                                                                 (ToggleButton) itemView.findViewById(R.id.list_separator_toggle));
        return viewHolder;
    }

    /**
     * Picks the header label and expanded flag by group type. Only TODAY has a sub-label, shown as
     * ", " plus the date from loadHistory; every other type sets an empty one, so a recycled
     * holder never keeps an earlier date.
     */
    private void bindSeparator(ListSeparationData item, SeparatorViewHolder holder) {
        int stringRes = -1;
        String subText = null;
        boolean checked = false;
        switch (item.getType()) {
            case TODAY:
                stringRes = R.string.separator_text_today;
                subText = dateText;
                checked = todayChecked;
                break;
            case YESTERDAY:
                stringRes = R.string.separator_text_yesterday;
                checked = yesterdayChecked;
                break;
            case LAST_WEEK:
                stringRes = R.string.separator_text_last_week;
                checked = lastWeekChecked;
                break;
            case LAST_TWOWEEK:
                stringRes = R.string.separator_text_two_week;
                checked = lastTwoWeekChecked;
                break;
			default:
				break;
        }
        holder.labelView.setText(stringRes);
        holder.checkBox.setChecked(checked);
        if (TextUtils.isEmpty(subText) == false) {
            holder.subLabelView.setText(", " + subText);
        } else {
            holder.subLabelView.setText("");
        }

        // Accessibility text combines the label with the expanded state.
        AccessibilityHelper.getInstance().setDescriptionWithState(holder.itemView, stringRes, checked);
    }

    /**
     * The title falls back to the keyword when there is no display name (see
     * SearchHistoryItem.getTitle), and the keyword is shown again as the subtitle.
     */
    private void bindItem(SearchHistoryItem item, ItemViewHolder holder) {
        TextView titleView = holder.titleView;
        TextView subTitleView = holder.subtitleView;
        ImageView iconView = holder.thumbnailView;

        titleView.setText(item.getTitle());
        subTitleView.setText(item.getKeyword());

        byte[] thumbnailBytes = item.getThumbnailBytes();
        Bitmap thumbnail = item.getThumbnail();
        // Decodes the stored bytes lazily, only when no usable bitmap exists (none yet, or already
        // recycled), and caches the result on the item so later binds reuse it.
        if ((thumbnail == null || thumbnail.isRecycled() == true) && thumbnailBytes != null) {
            thumbnail = HistoryLoader.decodeBitmap(thumbnailBytes);
            if (thumbnail != null) {
                item.setThumbnail(thumbnail);
            }
        }

        // A missing thumbnail or a failed decode falls back to the default history icon.
        if (thumbnail != null && thumbnail.isRecycled() == false) {
            iconView.setImageBitmap(thumbnail);
        } else {
            iconView.setImageResource(R.drawable.history_default);
        }
    }

    /**
     * Receives a tapped history row's title, keyword and the item itself.
     */
    public interface OnHistoryItemClickListener {
        public void onItemClicked(String title, String keyword, SearchHistoryItem item);
    }

    /**
     * Called after a row has been deleted through its close button.
     */
    public interface OnHistoryChangedListener {
        public void onChanged(HistoryAdapter adapter);
    }
}
