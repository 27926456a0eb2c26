/*
 * Covers the favourite-site list, its add form and drag reordering, all stored through the
 * HistoryDatabaseManager singleton. The add form writes the site itself and finishes with
 * RESULT_OK. The list shows the new site only after that result is passed to it by hand and the
 * main looper idles. Reordering is driven by raw MotionEvents on the RecyclerView grid, with event
 * times set so that a press becomes a long press before it moves. Each test starts from a released
 * database, so stored sites do not carry over between cases.
 */
package com.nhn.android.search.shortcut;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.EditText;
import android.widget.TextView;

import com.nhn.android.search.R;
import com.nhn.android.search.history.cache.HistoryDatabaseManager;
import com.nhn.android.testing.ViewTrees;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FavoriteSiteTest {

    @Before
    public void freshStore() {
        // the store is a process-wide singleton; each test gets a new database
        HistoryDatabaseManager.getInstance().release();
    }

    /**
     * Requests focus before setting the text, so the field is filled as if typed into. The id must
     * name an EditText.
     */
    private static void type(Activity activity, int id, String text) {
        EditText edit = (EditText) activity.findViewById(id);
        edit.requestFocus();
        edit.setText(text);
    }

    @Test
    public void favouriteIsAddedShownAndDeleted() {
        // The list starts empty, so the edit button starts disabled.
        ActivityController<FavoriteSiteActivity> list = Robolectric.buildActivity(FavoriteSiteActivity.class).setup();
        FavoriteSiteActivity sites = list.get();
        TextView edit = (TextView) sites.findViewById(R.id.edit_button);
        assertFalse(edit.isEnabled());

        // the empty view's add button opens the add form for a result
        sites.findViewById(R.id.btnAddShortcut).performClick();
        Intent request = shadowOf(sites).getNextStartedActivityForResult().intent;
        assertEquals(AddFavoriteSiteActivity.class.getName(), request.getComponent().getClassName());

        AddFavoriteSiteActivity add = Robolectric.buildActivity(AddFavoriteSiteActivity.class, request).setup().get();
        type(add, R.id.new_title, "Site");
        type(add, R.id.new_url, "m.site.example");
        // header_right is the save action. With valid input it stores the site and finishes
        // synchronously, so no looper idle is needed before the checks.
        add.findViewById(R.id.header_right).performClick();
        assertTrue(add.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());

        // Read straight from the database, before the list is told anything, which shows the form
        // did the write itself.
        List<FavoriteSiteView.FavoriteItem> stored = FavoriteSiteView.loadFavorites();
        assertEquals(1, stored.size());
        assertEquals("http://m.site.example", stored.get(0).url);
        assertEquals("Site", stored.get(0).title);

        // The list reloads only when it receives the form's result. The idle lets that reload
        // reach the adapter.
        shadowOf(sites).receiveResult(request, Activity.RESULT_OK, null);
        shadowOf(Looper.getMainLooper()).idle();
        // ViewTrees.first returns the first RecyclerView under the decor view. Its adapter is cast
        // to FavoriteSiteAdapter to read the items.
        FavoriteSiteAdapter adapter = (FavoriteSiteAdapter) ViewTrees.first(sites.getWindow().getDecorView(), RecyclerView.class).getAdapter();
        assertEquals(1, adapter.getItemCount());
        assertEquals("http://m.site.example", adapter.getItem(0).url);
        assertTrue(edit.isEnabled());

        // deleting in edit mode removes the row from the database
        edit.performClick();
        // Entering edit mode relabels the button with the complete title.
        assertEquals(sites.getString(R.string.title_complete), edit.getText().toString());
        // deleteItem writes through to the database at once, as the empty load right after shows.
        adapter.deleteItem(0, 0, 0);
        assertTrue(FavoriteSiteView.loadFavorites().isEmpty());
        // back leaves edit mode first
        sites.onBackPressed();
        // The first back press only leaves edit mode: the activity stays open and the label
        // returns to edit.
        assertFalse(sites.isFinishing());
        assertEquals(sites.getString(R.string.title_edit), edit.getText().toString());
    }

    /**
     * Builds a single-pointer event with downTime 0, matching the ACTION_DOWN sent at time 0, so
     * the event time alone sets how long the press has lasted. The event is recycled after
     * dispatch.
     */
    private static void touch(RecyclerView grid, int action, long time, float[] at) {
        MotionEvent event = MotionEvent.obtain(0, time, action, at[0], at[1], 0);
        grid.dispatchTouchEvent(event);
        event.recycle();
    }

    /**
     * Centre of a cell in the grid's coordinates, taken from its layout bounds; integer halves
     * round down for odd sizes.
     */
    private static float[] centre(View cell) {
        return new float[] {cell.getLeft() + cell.getWidth() / 2, cell.getTop() + cell.getHeight() / 2};
    }

    /** In edit mode a site held and dragged one row down takes that place; the sites in between move up one. */
    @Test
    public void siteDraggedOneRowDownTakesThatPlace() {
        // Six sites, a to f, inserted straight into the database so the list opens already filled.
        List<FavoriteSiteView.FavoriteItem> sites = new ArrayList<FavoriteSiteView.FavoriteItem>();
        for (String name : new String[] {"a", "b", "c", "d", "e", "f"}) {
            sites.add(new FavoriteSiteView.FavoriteItem(name, "http://" + name + ".site.example", 0, 0, null));
        }
        HistoryDatabaseManager.getInstance().insertSites(sites);
        FavoriteSiteActivity activity = Robolectric.buildActivity(FavoriteSiteActivity.class).setup().get();
        activity.findViewById(R.id.edit_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView grid = ViewTrees.first(activity.getWindow().getDecorView(), RecyclerView.class);
        FavoriteSiteAdapter adapter = (FavoriteSiteAdapter) grid.getAdapter();
        // The span count decides where one row down lands: with 4 columns, that is the cell at
        // index 4.
        int columns = ((GridLayoutManager) grid.getLayoutManager()).getSpanCount();
        List<String> expected = new ArrayList<String>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            expected.add(adapter.getItem(i).title);
        }
        // Expected order has the first site moved to index columns. With 4 columns, a b c d e f
        // becomes b c d e a f.
        expected.add(columns, expected.remove(0));

        // Children 0 and columns are the first cell and the cell directly below it in the grid.
        float[] first = centre(grid.getChildAt(0));
        float[] below = centre(grid.getChildAt(columns));
        // The move is timed 100 ms past the long-press timeout, so the press counts as held before
        // the finger moves.
        long held = ViewConfiguration.getLongPressTimeout() + 100;
        touch(grid, MotionEvent.ACTION_DOWN, 0, first);
        touch(grid, MotionEvent.ACTION_MOVE, held, below);
        // the grid lays the cells out anew, then the finger lifts where it stopped
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        touch(grid, MotionEvent.ACTION_UP, held + 100, below);
        shadowOf(Looper.getMainLooper()).idle();

        List<String> order = new ArrayList<String>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            order.add(adapter.getItem(i).title);
            // No item may still be flagged as dragging once the finger is up.
            assertFalse(adapter.getItem(i).isDragging());
        }
        assertEquals(expected, order);
    }

    @Test
    public void tooLongInputIsCutAndNotSaved() {
        // Built with no intent, unlike the add form opened from the list.
        AddFavoriteSiteActivity add = Robolectric.buildActivity(AddFavoriteSiteActivity.class).setup().get();
        StringBuilder title = new StringBuilder();
        // 201 characters, one over the 200-character limit.
        for (int i = 0; i < 201; i++) {
            title.append('t');
        }
        type(add, R.id.new_title, title.toString());
        type(add, R.id.new_url, "http://m.site.example/");
        add.findViewById(R.id.header_right).performClick();
        // The form stays open and nothing is stored, while the title is trimmed to 200 and the
        // toast is the bookmark form's format error text.
        assertFalse(add.isFinishing());
        assertEquals(add.getString(R.string.bookmark_input_format_error_title), ShadowToast.getTextOfLatestToast());
        assertEquals(200, ((EditText) add.findViewById(R.id.new_title)).getText().length());
        assertTrue(FavoriteSiteView.loadFavorites().isEmpty());
    }
}
