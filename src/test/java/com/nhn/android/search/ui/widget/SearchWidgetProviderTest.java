/*
 * Tests SearchWidgetProvider on widgets created through ShadowAppWidgetManager. Update and ranking
 * broadcasts are sent straight to onReceive, and the RemoteViews the shadow holds for the widget
 * are inspected. Static state in ReceiverRealTimeDataUpdate and SearchRealtimeRankingUpdateService
 * feeds the ranking row, so it is reset before each test. The tests also cover
 * calculateWidgetSize, the notification search bar drawn by QuickSearchBarProvider, and the
 * recognition buttons that go through WidgetProcessActivity.
 */
package com.nhn.android.search.ui.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.nhn.android.search.R;
import com.nhn.android.search.preference.AppPreferences;
import com.nhn.android.search.ui.recognition.RecognitionActivity;
import com.nhn.android.search.ui.widget.receiver.ReceiverRealTimeDataUpdate;
import com.nhn.android.search.ui.widget.service.SearchRealtimeRankingUpdateService;
import com.nhn.android.search.ui.widget.tool.WidgetProcessActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class SearchWidgetProviderTest {

    private Application app;
    private AppWidgetManager manager;
    private ShadowAppWidgetManager shadowManager;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        manager = AppWidgetManager.getInstance(app);
        shadowManager = shadowOf(manager);
        // These statics outlive a single test. Resetting them keeps one test's keywords, update
        // flag or rotation from showing in another.
        ReceiverRealTimeDataUpdate.keywords = null;
        ReceiverRealTimeDataUpdate.updating = false;
        SearchRealtimeRankingUpdateService.rotateIndex = -1;
    }

    /**
     * The broadcast is built the way the system would send it, with the one widget id, and is
     * handed directly to onReceive.
     */
    private void update(int id) {
        Intent intent = new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] {id});
        new SearchWidgetProvider().onReceive(app, intent);
    }

    @Test
    public void updateDrawsSearchBarAndRankingOnTallWidget() {
        int id = shadowManager.createWidget(SearchWidgetProvider.class, R.layout.widget_main_item);
        // a short widget shows only the search bar
        assertNotNull(shadowManager.getViewFor(id).findViewById(R.id.menu_search_btn));

        Bundle options = new Bundle();
        // A maximum height of 250 is set before the update so the layout drawn includes the
        // ranking frame.
        options.putInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT, 250);
        manager.updateAppWidgetOptions(id, options);
        ReceiverRealTimeDataUpdate.addKeywords(new ArrayList<String>(Arrays.asList("first", "second")));
        ReceiverRealTimeDataUpdate.setKeywordTime("2020-01-02T03:04:05+0000");
        // With keywords "first" and "second" and rotateIndex 1, the widget shows "second" as
        // keyword and "2" as its rank, which is one more than the index.
        SearchRealtimeRankingUpdateService.rotateIndex = 1;
        update(id);

        View view = shadowManager.getViewFor(id);
        assertEquals(View.VISIBLE, view.findViewById(R.id.ll_realtime_small_frame).getVisibility());
        assertEquals("second", ((TextView) view.findViewById(R.id.real_time_keyword)).getText().toString());
        assertEquals("2", ((TextView) view.findViewById(R.id.real_time_ranking)).getText().toString());
        // The status text is the keyword time followed by a fixed suffix, and only the suffix is
        // checked.
        assertTrue(((TextView) view.findViewById(R.id.real_time_status)).getText().toString().endsWith("기준"));
    }

    @Test
    public void rankErrorShowsItsMessage() {
        int id = shadowManager.createWidget(SearchWidgetProvider.class, R.layout.widget_main_item);
        Bundle options = new Bundle();
        options.putInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT, 250);
        manager.updateAppWidgetOptions(id, options);

        // The ranking broadcast carries ERROR 4, and the widget swaps its ranking for the error
        // view with its first message line.
        new SearchWidgetProvider().onReceive(app,
                new Intent("com.nhn.android.search.widget.action.REALTIME_WIDGET_UPDATE").putExtra("ERROR", 4));
        View view = shadowManager.getViewFor(id);
        assertEquals("인터넷 접속 상태를 확인해주세요.",
                ((TextView) view.findViewById(R.id.error_message_line1)).getText().toString());
        assertEquals(View.VISIBLE, view.findViewById(R.id.data_error).getVisibility());
    }

    @Test
    public void widgetSizeFollowsWidthAndKeepsStoredLayerForSmallChanges() {
        SearchWidgetProvider provider = new SearchWidgetProvider();
        // With second argument 7, a third argument of 0 gives NONE, while 250 and 280 both give
        // LAYER_3. The call (8, 900) gives LAYER_4.
        assertEquals(NaverWidgetProvider.WIDGET_SIZE_TYPE.NONE, provider.calculateWidgetSize(app, 7, 0));
        assertEquals(NaverWidgetProvider.WIDGET_SIZE_TYPE.LAYER_3, provider.calculateWidgetSize(app, 7, 250));
        assertEquals(NaverWidgetProvider.WIDGET_SIZE_TYPE.LAYER_3, provider.calculateWidgetSize(app, 7, 280));
        assertEquals(NaverWidgetProvider.WIDGET_SIZE_TYPE.LAYER_4, provider.calculateWidgetSize(app, 8, 900));
    }

    /** A widget widened from three cells to twice that width takes the widest layer. */
    @Test
    public void widgetResizedToDoubleWidthTakesWiderLayer() {
        SearchWidgetProvider provider = new SearchWidgetProvider();
        assertEquals(NaverWidgetProvider.WIDGET_SIZE_TYPE.LAYER_3, provider.calculateWidgetSize(app, 9, 300));
        // With second argument 9, doubling the third argument from 300 to 600 moves the result
        // from LAYER_3 to LAYER_4.
        assertEquals(NaverWidgetProvider.WIDGET_SIZE_TYPE.LAYER_4, provider.calculateWidgetSize(app, 9, 600));
    }

    /** Turned on in the settings, the notification search bar is drawn; its Search button opens the search window. */
    @Test
    public void notificationSearchBarIsDrawnAndItsBoxOpens() {
        // The preference must be on before refresh, and idling runs whatever the refresh posts to
        // the main looper.
        AppPreferences.getInstance().setQuickSearchBarEnabled(true);
        QuickSearchBarProvider.refresh(app);
        shadowOf(Looper.getMainLooper()).idle();
        // The posted notification is fetched from the shadow NotificationManager by the id the
        // refresh posted it under.
        Notification bar = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(131909);
        // Applying the RemoteViews into a FrameLayout parent gives real views whose texts can be
        // read and whose clicks fire their pending intents.
        View drawn = bar.contentView.apply(app, new FrameLayout(app));
        assertNotNull(drawn.findViewById(R.id.blank));
        assertEquals("Home", ((TextView) drawn.findViewById(R.id.search)).getText().toString());
        assertEquals("Search", ((TextView) drawn.findViewById(R.id.open)).getText().toString());
        drawn.findViewById(R.id.open).performClick();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(WidgetProcessActivity.class.getName(), opened.getComponent().getClassName());
        // The click opens WidgetProcessActivity with the action string "47000", not the search
        // screen directly.
        assertEquals("47000", opened.getAction());
    }

    /** The widget's recognition buttons say what they open, and open it. */
    @Test
    public void recognitionButtonsOpenWhatTheySay() {
        int id = shadowManager.createWidget(SearchWidgetProvider.class, R.layout.widget_main_item);
        // The update draws the button labels. Before it, the inflated layout's default texts would
        // be read.
        update(id);
        Button music = (Button) shadowManager.getViewFor(id).findViewById(R.id.menu_search_btn);
        assertEquals("Music", music.getText().toString());
        music.performClick();
        Intent tool = shadowOf(app).getNextStartedActivity();
        // The button's intent opens WidgetProcessActivity. Creating that activity with the intent
        // lets it forward to RecognitionActivity, and the forwarded intent is read from its
        // shadow.
        Intent recognition = shadowOf(Robolectric.buildActivity(WidgetProcessActivity.class, tool).create().get())
                .getNextStartedActivity();
        assertEquals(RecognitionActivity.class.getName(), recognition.getComponent().getClassName());
        assertEquals(RecognitionActivity.TYPE_MUSIC, recognition.getIntExtra(RecognitionActivity.EXTRA_RECOG_TYPE, 0));
        assertEquals("QR code", ((Button) shadowManager.getViewFor(id).findViewById(R.id.menu_contacts_btn)).getText().toString());
    }
}
