/*
 * Lets the user pick a bookmark folder and returns its id and name to the caller as the activity
 * result, or create a new folder first. onCreate builds a FolderAdapter marked with the folder id
 * passed in, then loadFolders requests the list. connectorListener hands the parsed list to the
 * adapter and swaps the progress area for the list. The adapter always ends with one extra add
 * row; tapping it opens a dialog whose add button validates the name and calls addFolder.
 * AddFolderListener then appends the created folder and scrolls to it. Both network listeners post
 * their view changes through runOnUiThread.
 */
package com.nhn.android.search.shortcut;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.nhn.android.apptoolkit.HttpJsonDataConnector;
import com.nhn.android.apptoolkit.JSONDataConnectorListener;
import com.nhn.android.search.R;
import com.nhn.android.search.dao.bookmark.AddFolderConnector;
import com.nhn.android.search.dao.bookmark.BookmarkConnector;
import com.nhn.android.search.dao.bookmark.FolderListConnector;
import com.nhn.android.search.dao.bookmark.filter.BookmarkFolder;
import com.nhn.android.search.dao.bookmark.filter.ResponseBase;
import com.nhn.android.search.dialog.ProgressDialogManager;
import com.nhn.android.search.stats.NClickTracker;
import com.nhn.android.search.ui.common.EffectActivity;

import java.util.List;

public class BookmarkFolderActivity extends EffectActivity implements AdapterView.OnItemClickListener {

    /**
     * Immutable row value holding the server folder id, display name and bookmark count. getView
     * gives id 0 the default badge drawable.
     */
    public static class Folder {

        public final int folderId;

        public final String folderName;
        
        public final int count;

        public Folder(int folderId, String folderName, int count) {
            this.folderId = folderId;
            this.folderName = folderName;
            this.count = count;
        }

    }

    /**
     * Lists the loaded folders followed by one trailing add row. folderId is the folder chosen
     * when the screen opened, and getView draws that row as selected.
     */
    public class FolderAdapter extends BaseAdapter {

        private Context context;

        /**
         * Stays null until setItems runs; getCount, getItem and hasFolderName treat null as an
         * empty list.
         */
        private List<Folder> folders;

        /**
         * The single add-row view, inflated once and reused. Its identity is what isAddItemView
         * compares against and what getView checks before recycling a view.
         */
        private View addItemView;

        private int folderId;

        public FolderAdapter(Context ctx, int folderId) {
            context = ctx;
            this.folderId = folderId;
        }

        /**
         * Appends to the same list object that setItems stored, so setItems must have run first.
         * The caller must notify the adapter afterwards.
         */
        public void addItem(Folder item) {
            folders.add(item);
        }

        /**
         * Stores the reference as given; the caller must call notifyDataSetChanged for the list to
         * redraw.
         */
        public void setItems(List<Folder> list) {
            folders = list;
        }

        public boolean isAddItemView(View view) {
            return addItemView == view;
        }

        /**
         * Exact, case-sensitive comparison through TextUtils.equals. Before the list loads it
         * returns false, so any name passes the duplicate check at that point.
         */
        public boolean hasFolderName(String folderName) {
            if (folders == null) {
                return false;
            }
            for (Folder f : folders) {
                if (TextUtils.equals(f.folderName, folderName)) {
                    return true;
                }
            }
            return false;
        }

        @Override
        public int getCount() {
            // The extra 1 is the add row, so the count is never below 1; for example, 3 folders
            // give 4 rows, with positions 0 to 2 for folders and 3 for the add row.
            int count = (folders == null) ? 0 : folders.size();
            return count + 1;
        }

        @Override
        public Object getItem(int position) {
            // Gives null for the add row's position, so callers must rule that row out first, as
            // onItemClick does with isAddItemView.
            return (folders == null || position >= folders.size()) ? null : folders.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0; onItemClick reads the folder through getItem instead.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            View returnView;

            // The last position is always the add row, whatever the list holds.
            if (position == getCount() - 1) {
                if (addItemView == null) {
                    addItemView = View.inflate(context, R.layout.favorite_folderitem_add, null);
                }
                returnView = addItemView;
            } else {
                TextView titleView, countView;
                View badgeView;

                // A recycled view may be the add row, which carries no ViewHolder tag. Reusing it
                // would break the cast below and would also move the shared add view, so a fresh
                // folder row is inflated instead.
                if (convertView == null || addItemView == convertView) {
                    View view = View.inflate(context, R.layout.favorite_folderitem, null);
                    titleView = (TextView) view.findViewById(R.id.title);
                    countView = (TextView) view.findViewById(R.id.count);
                    badgeView = view.findViewById(R.id.badge);
                    view.setTag(new ViewHolder(titleView, countView, badgeView));
                    returnView = view;
                } else {
                    ViewHolder viewHolder = (ViewHolder) convertView.getTag();
                    titleView = viewHolder.titleView;
                    countView = viewHolder.countView;
                    badgeView = viewHolder.badgeView;
                    returnView = convertView;
                }

                Folder folder = folders.get(position);

                // Caps the shown count; 999 displays as "999" and 1000 displays as "999+".
                String count = folder.count > 999 ? "999+" : folder.count + "";

                titleView.setText(folder.folderName);
                countView.setText(count);

                if (folder.folderId == 0) {
                    badgeView.setBackgroundResource(R.drawable.folderbook_default);
                } else {
                    badgeView.setBackgroundResource(R.drawable.folderbook);
                }
                // Selected state is set in both directions because a recycled view may still carry
                // another row's state.
                if (folder.folderId == folderId) {
                    titleView.setSelected(true);
                    countView.setSelected(true);
                    badgeView.setSelected(true);
                } else {
                    titleView.setSelected(false);
                    countView.setSelected(false);
                    badgeView.setSelected(false);
                }
            }
            return returnView;
        }

        /**
         * Caches a row's child views in its tag so recycled rows skip findViewById.
         */
        public class ViewHolder {

            private View badgeView;

            private TextView titleView;

            private TextView countView;

            public ViewHolder(TextView titleView, TextView countView, View badgeView) {
                this.titleView = titleView;
                this.countView = countView;
                this.badgeView = badgeView;
            }

        }
    }

    private FolderAdapter adapter;

    private ListView listView;

    /**
     * Returns at once; the response arrives in connectorListener.
     */
    private void loadFolders() {
        FolderListConnector connector = new FolderListConnector();
        connector.open(connectorListener);
    }

    private JSONDataConnectorListener connectorListener = new JSONDataConnectorListener() {

        @Override
        public void onResult(int responseCode, HttpJsonDataConnector conn) {
            Runnable task = null;

            // Closed first on every path; the parsed result is then read from the connector
            // object.
            conn.close();

            if (responseCode == 200) {

                FolderListConnector connector = (FolderListConnector) conn;
                ResponseBase baseData = connector.getNodeFilter();
                // Stays -1 when the code is missing or not numeric, which sends it down the error
                // branch.
                int returnCode = -1;
                try {
                    returnCode = Integer.parseInt(baseData.code);
                } catch (NumberFormatException e) {
                }
                // Only a server code of 0 fills the list. Any other code hides the progress area
                // and hands that code to BookmarkConnector.createContextTask.
                if (returnCode == 0) {
                    final List<Folder> folderList = connector.getFolders();

                    task = new Runnable() {
                        public void run() {
                            adapter.setItems(folderList);
                            adapter.notifyDataSetChanged();
                            findViewById(R.id.progressArea).setVisibility(View.GONE);
                            listView.setVisibility(View.VISIBLE);
                        }
                    };
                } else {
                    final int errorCode = returnCode;
                    task = new Runnable() {
                        public void run() {
                            findViewById(R.id.progressArea).setVisibility(View.GONE);
                            BookmarkConnector.createContextTask(getApplicationContext(), errorCode).run();
                        }
                    };
                }
            } else {
                // A non-200 HTTP status uses BookmarkConnector.createActivityTask with this
                // activity instead of the server code.
                task = new Runnable() {
                    public void run() {
                        findViewById(R.id.progressArea).setVisibility(View.GONE);
                        BookmarkConnector.createActivityTask(BookmarkFolderActivity.this, false).run();
                    }
                };
            }
            if (task != null)
                runOnUiThread(task);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.common_folder_activity);

        Intent intent = getIntent();
        // Defaults to 0, so with no extra the folder with id 0 is drawn as selected. onItemClick
        // returns the chosen id under the same key.
        int folderId = intent.getIntExtra("extra_folderid", 0);
        adapter = new FolderAdapter(BookmarkFolderActivity.this, folderId);

        listView = (ListView) findViewById(android.R.id.list);
        listView.setOnItemClickListener(this);
        listView.setAdapter(adapter);

        findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
                NClickTracker.getInstance().sendClick("bad.fcancel");
            }
        });

        // Sent only after the adapter is attached, so the response always has an adapter and list
        // to fill.
        loadFolders();
    }

    // 다이얼로그 뷰의 상위 뷰들이 가진 배경색을 superView 까지 제거한다.
    private void clearParentBackgrounds(View target, View superView) {
        // The direct parent is cleared unconditionally, so target must already be attached;
        // showAddFolderDialog calls this only after dialog.show(). The loop climbs until it clears
        // superView itself or runs out of parents.
        View parentView = (View) target.getParent();
        parentView.setBackgroundColor(Color.TRANSPARENT);
        if (parentView != superView) {
            do {
                parentView = (View) parentView.getParent();
                if (parentView == null) {
                    break;
                }
                parentView.setBackgroundColor(Color.TRANSPARENT);
            } while (parentView != superView);
        }
    }

    private void setupAddDialog(ViewGroup dialogView, final AlertDialog dialog) {

        // Asks for the soft keyboard to be shown as soon as the dialog opens.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

        final EditText editText = (EditText) dialogView.findViewById(R.id.favorite_add_edittext);

        final View clearBt = dialogView.findViewById(R.id.favorite_add_clear);
        clearBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editText.setText("");
            }
        });
        // The clear button shows only while the field has focus and text. Focus moves the cursor
        // to the end of the text, and losing focus moves it back to the start.
        editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    String text = editText.getText().toString();
                    if (!TextUtils.isEmpty(text)) {
                        clearBt.setVisibility(View.VISIBLE);
                        editText.setSelection(text.length());
                    }
                } else {
                    clearBt.setVisibility(View.GONE);
                    editText.setSelection(0);
                }
            }
        });

        final View addButton = dialogView.findViewById(R.id.add);
        // Starts disabled because the field starts empty; afterTextChanged enables it once any
        // character is typed.
        addButton.setEnabled(false);
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String folderName = editText.getText().toString();
                // On failure the dialog stays open with the typed text. On success it stays open
                // until AddFolderListener dismisses it.
                if (validateFolderName(editText, folderName)) {
                    addFolder(folderName, dialog);
                    NClickTracker.getInstance().sendClick("bad.nadd");
                }
            }
        });

        dialogView.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                NClickTracker.getInstance().sendClick("bad.ncancel");
            }
        });

        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (TextUtils.isEmpty(s.toString())) {
                    clearBt.setVisibility(View.GONE);
                } else {
                    clearBt.setVisibility(View.VISIBLE);
                }

                // The add button follows whether the field holds any text; the clear button
                // follows the same test just above.
                if (editText.getText().length() <= 0) {
                    addButton.setEnabled(false);

                } else if (editText.getText().length() > 0) {
                    addButton.setEnabled(true);
                }
            }
        });
    }

    /**
     * Holds the add dialog so it closes only after the server confirms the folder. On any failure
     * the dialog stays open for another try.
     */
    private class AddFolderListener implements JSONDataConnectorListener {

        private AlertDialog dialog;

        public AddFolderListener(AlertDialog dialog) {
            this.dialog = dialog;
        }

        @Override
        public void onResult(int responseCode, HttpJsonDataConnector conn) {
            Runnable task = null;
            if (responseCode == 200) {
                AddFolderConnector connector = (AddFolderConnector) conn;
                BookmarkFolder folder = (BookmarkFolder) connector.getNodeFilter();

                boolean isError = false;
                int returnCode = -1;
                try {
                    returnCode = Integer.parseInt(folder.code);
                } catch (NumberFormatException e) {
                }
                String folderName = folder.folderName;
                int folderId = 0;
                int folderCount = 0;

                // Both values must parse; Integer.valueOf throws NumberFormatException on null or
                // non-numeric text, which sets isError. If folderId fails, bookmarkCount is not
                // attempted.
                try {
                    folderId = Integer.valueOf(folder.folderId);
                    folderCount = Integer.valueOf(folder.bookmarkCount);
                } catch (NumberFormatException e) {
                    isError = true;
                }

                // Any nonzero code, empty name or unparsable number takes the error task with
                // returnCode. For example, code "0" with an empty name passes 0 to
                // createContextTask.
                if (returnCode != 0 || TextUtils.isEmpty(folderName) || isError) {
                    task = BookmarkConnector.createContextTask(getApplicationContext(), returnCode);
                } else {
                    // Built from the server's reply, not from the name the user typed.
                    final Folder result = new Folder(folderId, folderName, folderCount);

                    task = new Runnable() {
                        public void run() {
                            // The new folder lands just before the add row. setSelection on the
                            // last row scrolls to the bottom so it is in view, and transcript mode
                            // is then switched back off after addFolder turned it on.
                            dialog.dismiss();
                            adapter.addItem(result);
                            adapter.notifyDataSetInvalidated();
                            listView.setSelection(adapter.getCount() - 1);
                            listView.setTranscriptMode(ListView.TRANSCRIPT_MODE_DISABLED);
                        }
                    };
                }
            } else {
                // A non-200 HTTP status uses the same activity task as a failed folder load.
                task = BookmarkConnector.createActivityTask(BookmarkFolderActivity.this, false);
            }

            // Every result ends the progress dialog addFolder showed, before the task may finish
            // the screen.
            runOnUiThread(new Runnable() {
                public void run() {
                    ProgressDialogManager.getInstance().dismissAll();
                }
            });
            if (task != null) {
                runOnUiThread(task);
            }
        }
    }

    /**
     * Turns on always-scroll so the list follows the appended row. It then shows a progress dialog
     * that AddFolderListener dismisses on every result.
     */
    private void addFolder(String folderName, AlertDialog dialog) {

        listView.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);

        // Not cancelable, so back cannot dismiss it while the request is pending.
        ProgressDialogManager.getInstance().showDialog(BookmarkFolderActivity.this).setCancelable(false);

        AddFolderConnector connector = new AddFolderConnector();
        AddFolderListener listener = new AddFolderListener(dialog);
        connector.addFolder(listener, folderName);
    }

    /**
     * Returns true only for a name that is not already listed and has at most 100 characters; the
     * duplicate check comes first. A 120-character name shows a toast, is cut to its first 100
     * characters and returns false, so a second tap on add can pass.
     */
    private boolean validateFolderName(EditText editText, String newFolderName) {

        if (adapter.hasFolderName(newFolderName)) {
            Toast.makeText(BookmarkFolderActivity.this, R.string.favorite_exist_folder_name, Toast.LENGTH_SHORT).show();
        } else if (newFolderName.length() > 100) {
            Toast.makeText(BookmarkFolderActivity.this, R.string.favorite_folder_name_max_length, Toast.LENGTH_SHORT)
                    .show();
            String shorten = newFolderName.substring(0, 100);
            editText.setText(new String(shorten));
        } else {
            return true;
        }
        return false;
    }

    private void showAddFolderDialog() {
        final ViewGroup dialogView = (ViewGroup) View.inflate(BookmarkFolderActivity.this,
                R.layout.favorite_profile, null);
        final AlertDialog.Builder builder = new AlertDialog.Builder(BookmarkFolderActivity.this);
        builder.setView(dialogView);

        View superView = null;
        final AlertDialog dialog = builder.create();
        setupAddDialog(dialogView, dialog);
        dialog.show();
        // The decor view is read after show(), when the dialog view is attached, because
        // clearParentBackgrounds walks that attached chain of parents.
        superView = dialog.getWindow().getDecorView();
        clearParentBackgrounds(dialogView, superView);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // The add row is recognised by view identity, not by position.
        if (adapter.isAddItemView(view)) {
            showAddFolderDialog();
            NClickTracker.getInstance().sendClick("bad.fnew");
            return;
        } else {
            // Non-null here, because the add row, the only position with no folder, has already
            // returned above.
            Folder f = (Folder) adapter.getItem(position);
            Intent result = new Intent();
            result.putExtra("extra_folderid", f.folderId);
            result.putExtra("extra_foldername", f.folderName);
            setResult(Activity.RESULT_OK, result);
            finish();
            NClickTracker.getInstance().sendClick("bad.flist");
        }
    }

}
