/*
 * Shows the rows of the deleted-app table in a list, one row per app with its title, icon and a
 * launch button tagged with the package name. The adapter owns a cursor from
 * DeletedAppTableManager, and each reload swaps in a fresh cursor for the current sort order and
 * then starts a LoadTask. On a background thread the task deletes rows whose package is installed
 * again. Back on the UI thread it requeries, swaps the cursor and hands the removed package names
 * to the listener. Only one task is tracked at a time: starting or reloading cancels the previous
 * one, and cancelLoad stops later tasks from doing work.
 */
package com.nhn.android.search.appmanager;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Handler;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.nhn.android.search.R;

import java.util.ArrayList;
import java.util.List;

public class DeletedAppAdapter extends CursorAdapter {
    DeletedAppTableManager tableManager = null;
    /**
     * Order used for every query here and in LoadTask; the null checks fall back to DeletedOrder.
     */
    DeletedAppTableManager.DeletedAppSortOrder sortOrder = null;

    /**
     * Cursor column positions, -1 until found; bindView reads them without checking.
     */
    int titleColumn = -1;
    int packageColumn = -1;
    int iconColumn = -1;
    OnClickListener clickListener = null;
    /**
     * Only checked for null in queryPackages; nothing is posted to it.
     */
    Handler handler = new Handler();
    /**
     * The task most recently started; cleared by cancelLoad, by reload, or by the task itself when
     * it is cancelled.
     */
    LoadTask loadTask = null;
    /**
     * Set by cancelLoad and not reset in this class, so afterwards every task returns null from
     * its background step and skips delivery.
     */
    boolean cancelled = false;

    public DeletedAppAdapter(Context context, DeletedAppTableManager tableManager, OnClickListener clickListener) {
        // No cursor yet; reload below supplies the first one.
        super(context, null);

        this.tableManager = tableManager;
        this.clickListener = clickListener;
        sortOrder = DeletedAppTableManager.DeletedAppSortOrder.DeletedOrder;
        reload();

        cacheColumnIndices(getCursor());
    }

    /**
     * Reads all three positions from a non-null cursor while any of them is still -1; once all are
     * found, later cursors are not read again, which relies on every cursor having the same table
     * layout.
     */
    private void cacheColumnIndices(Cursor cursor) {
        if (cursor != null &&
                (titleColumn == -1 || packageColumn == -1 || iconColumn == -1)) {
            titleColumn = cursor.getColumnIndex("title");
            packageColumn = cursor.getColumnIndex("packageName");
            iconColumn = cursor.getColumnIndex("icon");
        }
    }

    /**
     * Cancels any running task, swaps in a cursor for the current order, then starts a new filter
     * pass with no listener; changeCursor closes the old cursor.
     */
    private void reload() {
        if (loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
        }

        Cursor cursor = tableManager.queryDeletedApps(sortOrder);
        cacheColumnIndices(cursor);
        changeCursor(cursor);
        // When this pass removes something, it swaps the cursor again on completion.
        startLoad(null);
    }

    public void refresh() {
        if (sortOrder == null) {
            sortOrder = DeletedAppTableManager.DeletedAppSortOrder.DeletedOrder;
        }
        reload();
    }

    /**
     * The previous task is cancelled, so its result goes to onCancelled rather than onPostExecute;
     * the field then points at the new task.
     */
    public void startLoad(ResultListener listener) {
        if (loadTask != null) {
            loadTask.cancel(true);
        }

        loadTask = new LoadTask(listener);
        loadTask.execute(new Void[0]);
    }

    /**
     * Returns true only when a different non-null order was set and the list reloaded; null or the
     * current order does nothing and returns false.
     */
    public boolean setSortOrder(DeletedAppTableManager.DeletedAppSortOrder sortOrder) {
        boolean ret = false;
        if (sortOrder != null && this.sortOrder != sortOrder) {
            this.sortOrder = sortOrder;
            reload();
            ret = true;
        }
        return ret;
    }

    /**
     * After the drop queryDeletedApps finds no table and returns null, so refresh empties the
     * list.
     */
    public void clearAll() {
        if(tableManager != null) {
            tableManager.dropTable();
            refresh();
        }
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        String title = cursor.getString(titleColumn);

        TextView titleView = (TextView)view.findViewById(R.id.app_name);
        titleView.setText(title);

        String pkgname = cursor.getString(packageColumn);
        // The package name rides on the button tag so the one shared click listener can tell which
        // row was pressed.
        Button launchButton = (Button)view.findViewById(R.id.launch_button);
        launchButton.setTag(pkgname);
        launchButton.setOnClickListener(clickListener);

        // Decoded on every bind; a row stored without an icon gives null, which clears any image
        // left on a reused view.
        byte[] iconData = cursor.getBlob(iconColumn);
        Bitmap icon = iconData != null ? BitmapFactory.decodeByteArray(iconData, 0, iconData.length) : null;
        ImageView iconView = (ImageView) view.findViewById(R.id.app_icon);
        iconView.setImageBitmap(icon);
    }

    public void cancelLoad() {
        cancelled = true;
        if (loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
        }
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup group) {
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent; bindView fills it.
        View view = inflater.inflate(R.layout.word_app_manage_deleted_app_item, null);
        return view;
    }

    /**
     * Background pass that finds listed packages that are now installed, deletes their rows, and
     * on success requeries and reports them.
     */
    public class LoadTask extends AsyncTask<Void, Void, List<String>> {
        private ResultListener listener = null;

        public LoadTask(ResultListener listener) {
            this.listener = listener;
        }

        // Packages that are installed again are removed from the deleted-app table.
        private List<String> filterPackages(Cursor cursor) {
            // Stays null when no package matches, so a pass that removes nothing delivers null and
            // skips both the requery and the listener.
            List<String> deletedList = null;
            if (cursor != null && cursor.getCount() > 0
                    && mContext != null && tableManager != null) {
                // The constructor's query may have found no table and left the indices unset; this
                // cursor fills them.
                if (packageColumn == -1) {
                    cacheColumnIndices(cursor);
                }
                if (cursor.moveToFirst()) {
                    do {
                        String pkgname = cursor
                                .getString(packageColumn);
                        // A non-null result from AppManagerUtils.getInstalledApp counts as
                        // installed.
                        if (AppManagerUtils.getInstalledApp(mContext, pkgname) != null) {
                            if (deletedList == null) {
                                deletedList = new ArrayList<String>();
                            }
                            deletedList.add(pkgname);
                        }
                    } while (cursor.moveToNext());
                }
                // Rows are deleted after the cursor walk. Example: rows for a, b and c with only b
                // installed give the list [b], and only b's row is deleted.
                if (deletedList != null) {
                    for (int i = 0; i < deletedList.size(); ++i) {
                        tableManager.deleteByPackageName(deletedList.get(i));
                    }
                }
            }
            return deletedList;
        }

        /**
         * Runs on the worker thread with its own cursor, closed here and separate from the one the
         * list shows.
         */
        protected List<String> queryPackages(Void... params) {
            List<String> deleteList = null;
            if (!cancelled
                    && handler != null
                    && tableManager != null) {
                if (sortOrder == null) {
                    sortOrder = DeletedAppTableManager.DeletedAppSortOrder.DeletedOrder;
                }
                Cursor cursor = tableManager.queryDeletedApps(sortOrder);
                if(cursor != null) {
                    deleteList = filterPackages(cursor);
                    cursor.close();
                }
            }
            return deleteList;
        }

        /**
         * Runs on the UI thread; a null result or a set cancelled flag leaves the shown cursor as
         * it is.
         */
        protected void deliverResult(List<String> pkglist) {
            super.onPostExecute(pkglist);
            if(!cancelled && pkglist != null) {
                if (sortOrder == null) {
                    sortOrder = DeletedAppTableManager.DeletedAppSortOrder.DeletedOrder;
                }
                // Requerying picks up the rows deleted in the background; changeCursor closes the
                // old cursor.
                Cursor newCursor = tableManager.queryDeletedApps(sortOrder);
                changeCursor(newCursor);
                if(listener != null) {
                    listener.onResult(pkglist);
                }
            }
        }

        /**
         * Clears the field only if no newer task has replaced this one.
         */
        protected void clearTask(List<String> pkglist) {
            if (loadTask == this) {
                loadTask = null;
            }
        }

        @Override
        protected List<String> doInBackground(Void... params) {
            return queryPackages(params);
        }

        @Override
        protected void onCancelled(List<String> strings) {
            clearTask(strings);
        }

        @Override
        protected void onPostExecute(List<String> strings) {
            deliverResult(strings);
        }
    }

    public interface ResultListener {
        void onResult(List<String> pklist);
    }
}
