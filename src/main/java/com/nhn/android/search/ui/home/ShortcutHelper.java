/*
 * Builds home-screen shortcuts described in R.xml.shortcuts. parseShortcuts turns each shortcut
 * element's child texts into a ShortcutItem, dropping entries whose title, drawable or intent URI
 * is missing or cannot be resolved. showShortcutDialog lists the items in a multi-choice dialog
 * with primary items pre-checked. Its OK button installs the checked items by broadcasting the
 * launcher's INSTALL_SHORTCUT action, and each button sends its click code through NClickTracker.
 */
package com.nhn.android.search.ui.home;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.Intent.ShortcutIconResource;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.nhn.android.log.Logger;
import com.nhn.android.search.R;
import com.nhn.android.search.preference.AppPreferences;
import com.nhn.android.search.stats.NClickTracker;

import org.xmlpull.v1.XmlPullParser;

import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

public class ShortcutHelper {

    
    public static class ShortcutItem {
        
        
        
        /**
         * Position among the items already accepted when this one was created (list.size()), not
         * its position in the XML.
         */
        final int index;
        public final boolean primary;
        public final String title;
        public final String serviceCode;
        public final String nClicks;
        public final int iconResId;
        public final Intent intent;
        
        ShortcutItem(int index , String pTitle, String pServiceCode ,String pNClick, int pIconResId , boolean primary ,Intent pIntent) {
            this.index = index;
            this.title = pTitle;
            this.serviceCode = pServiceCode;
            this.nClicks = pNClick;
            this.iconResId = pIconResId;
            this.primary = primary;
            this.intent = pIntent;
        }
        
        /**
         * Returns null for null resources, an empty title, icon name or URI, a drawable name that
         * getIdentifier cannot find (it returns 0), or a URI that fails to parse. serviceCode is
         * added as an intent extra only when it is non-empty.
         */
        static ShortcutItem create(Context context , Resources resources, int index , String title, String serviceCode, String nClicks, String resIconName ,  boolean primary , String intentUrl) {
            
            // ミニマムチェック
            if(resources == null) {
                return null;
            }
            if(  TextUtils.isEmpty(title)  
                    || TextUtils.isEmpty(resIconName) 
                    || TextUtils.isEmpty(intentUrl)) {
                return null;
            }            
            int res = 0;            
            Intent intent = null;
            
            try {
                res = resources.getIdentifier(resIconName, "drawable", context.getPackageName());
                // URI_INTENT_SCHEME accepts the "intent:" form, which carries action, component
                // and extras in the URI itself.
                intent = Intent.parseUri(intentUrl, Intent.URI_INTENT_SCHEME );
                if (!TextUtils.isEmpty(serviceCode)) {
                    intent.putExtra("serviceCode", serviceCode);
                }
            } catch (URISyntaxException e) {
                e.printStackTrace();
                return null;
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
            
            
            if(res == 0 || intent == null ) {
                return null;
            }
            
            return new ShortcutItem(index ,title, serviceCode ,nClicks, res, primary, intent);
        }

        /**
         * Passes a copy because addShortcutByResource adds flags to the intent it receives; the
         * stored intent stays unchanged.
         */
        public void install(Context context) {
            addShortcutByResource(context, title, iconResId, new Intent(intent));
        }
        
        /**
         * Pull-parser loop. START_TAG remembers the element name, TEXT stores the text into the
         * field that name selects, and the END_TAG of "shortcut" builds an item and resets the
         * fields. An exception stops parsing and returns the items collected so far.
         */
        public static ShortcutItem[] parseShortcuts(Context context, Resources resource, int parserId) {

            XmlResourceParser parser = resource.getXml(parserId);

            String cursor = null;

            String title = null;
            String servicecode = null;
            String nclicks = null;
            String drawablename = null;
            boolean primary = false;
            String intenturi = null;

            List<ShortcutItem> list = new ArrayList<ShortcutItem>();
            
            int xpp_state;
            do {
                try {
                    // The event type is read before parser.next(), so the END_DOCUMENT event is
                    // seen once and then ends the loop.
                    xpp_state = parser.getEventType();
                    switch (xpp_state) {
                        case XmlPullParser.START_TAG: {
                            cursor = parser.getName();
                            break;
                        }
                        case XmlPullParser.END_TAG: {
                            if (TextUtils.equals(parser.getName(), "shortcut")) {
                                ShortcutItem shortcut = ShortcutItem.create(context , resource
                                        , list.size(), title, servicecode,  nclicks
                                        ,drawablename, primary, intenturi);
                                if(shortcut != null) {
                                    list.add(shortcut);
                                }
                                title = null;
                                servicecode = null;
                                drawablename = null;
                                primary = false;
                                intenturi = null;
                                cursor = null;
                            }
                            // Cleared on every end tag so whitespace text between elements is not
                            // stored into the previous field.
                            cursor = null;
                            break;
                        }
                        case XmlPullParser.TEXT: {
                            if (TextUtils.equals(cursor, "title")) {
                                title = parser.getText();
                            } else if (TextUtils.equals(cursor, "servicecode")) {
                                servicecode = parser.getText();
                            }else if (TextUtils.equals(cursor, "nclicks")) {
                                nclicks = parser.getText();
                            }else if (TextUtils.equals(cursor, "drawablename")) {
                                drawablename = parser.getText();
                            }else if (TextUtils.equals(cursor, "primary")) {
                                String sPrimary = parser.getText();
                                if(!TextUtils.isEmpty(sPrimary)) {
                                    // Only the exact lower-case text "true" marks an item primary.
                                    if(TextUtils.equals("true", sPrimary)) {
                                        primary = true;
                                    }
                                }
                            } else if (TextUtils.equals(cursor, "intenturi")) {
                                // Only the intent URI is trimmed; the other values are kept
                                // exactly as read.
                                intenturi = parser.getText().trim();
                            }
                            break;
                        }
                        default:
                            break;
                    }
                    parser.next();
                } catch (Exception e) {
                    e.printStackTrace();                    
                    break;
                }   
            } while (xpp_state != XmlPullParser.END_DOCUMENT);
            

            parser.close();
            return list.toArray(new ShortcutItem[0]);
        }        
    }
    
    /**
     * Returns null without showing anything when no shortcut parsed. Otherwise it sets
     * "keyShoutcutInstalled2" to true before showing, so the flag is set even if the user cancels.
     * ok and cancel are click codes sent by the matching buttons.
     */
    public static Dialog showShortcutDialog(Activity activity, String ok, String cancel) throws NameNotFoundException {
        Logger.d("SearchHomePag", "showQueryDialog()");        
        
        ShortcutItem[] shortcuts =  ShortcutItem.parseShortcuts(activity, activity.getResources(), R.xml.shortcuts);
        if (shortcuts.length == 0) {
            return null;
        }
        
        AppPreferences.getInstance().putBoolean("keyShoutcutInstalled2", true);
        
        
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(R.string.shortcut_dialog_title);

        ShortcutAdapter adapter = new ShortcutAdapter(activity, shortcuts);
        builder.setAdapter(adapter, null);
        builder.setPositiveButton(R.string.open, new ShortcutPositiveListener(activity, ok));
        builder.setNegativeButton(R.string.cancel, new ShortcutNegativeListener(cancel));

        AlertDialog dialog = builder.create();
        // Multiple-choice mode is set on the created dialog's ListView, so row taps toggle checks
        // that ShortcutPositiveListener reads later; no item listener is needed.
        dialog.getListView().setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);

        
        
        dialog.show();
        return dialog;
    }    
    
    /**
     * Loads the drawable at the launcher's large-icon density and scales it to a square of the
     * launcher's icon size. resId must name a bitmap drawable, because the result is cast to
     * BitmapDrawable.
     */
    private static Bitmap loadLauncherIcon(Context context, int resId) {
        Resources resources = context.getResources();
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        int dpi = am.getLauncherLargeIconDensity();
        int size = am.getLauncherLargeIconSize();
        Drawable iconDrawable = resources.getDrawableForDensity(resId, dpi);
        
        Bitmap icon = ((BitmapDrawable) iconDrawable).getBitmap();
        return Bitmap.createScaledBitmap(icon, size, size, true);
    }
    
    
    /**
     * Sends a bitmap icon unless the resource is the app's own icon, in which case a resource
     * reference is sent instead. The passed intent gets NEW_TASK and RESET_TASK_IF_NEEDED added.
     * "duplicate" false asks the launcher not to add a second copy.
     */
    public static void addShortcutByResource(Context context, String strName, int nDrawableToken, Intent shortcutIntent) {
        Bitmap icon = null;
        int idAppIconRes = context.getApplicationInfo().icon;
        if (nDrawableToken != idAppIconRes) {
            icon = loadLauncherIcon(context, nDrawableToken);
        }

        shortcutIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);

        Intent addIntent = new Intent();
        addIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
        addIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, strName);

        // A missing or recycled bitmap falls back to EXTRA_SHORTCUT_ICON_RESOURCE.
        if (icon != null && !icon.isRecycled()) {
            addIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON, icon);
        } else {
            addIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, ShortcutIconResource.fromContext(context, nDrawableToken));
        }

        addIntent.putExtra("duplicate", false);
        addIntent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");

        context.sendBroadcast(addIntent);
    }    

    /**
     * Like addShortcutByResource but with a bitmap and duplicate flag from the caller, and no
     * resource fallback.
     */
    public static void addShortcut(Context context, String strName, Bitmap icon ,boolean duplicate, Intent shortcutIntent) {
        shortcutIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);

        Intent addIntent = new Intent();
        addIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
        addIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, strName);
        addIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON, icon);
        addIntent.putExtra("duplicate", duplicate);
        addIntent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
        
        context.sendBroadcast(addIntent);
    }    
    
    // ショートカットを作成する
    private static String installAllShortcuts(Context context, ShortcutItem[] shortcuts){
        // Returns the service codes joined with commas, for example "A,B". The toast appears only
        // when there is at least one item, before the broadcasts are sent. A null serviceCode is
        // appended as the text "null".
        String installCode = new String();
        int length = shortcuts.length;
        if (length > 0) {
            Toast toast = Toast.makeText(context.getApplicationContext(), R.string.install_shortcut_message, Toast.LENGTH_SHORT);
            toast.show();
        }
        
        for (ShortcutItem shortcut : shortcuts) {
            addShortcutByResource(context, shortcut.title, shortcut.iconResId, shortcut.intent);
            if (!TextUtils.isEmpty(installCode)) {
                installCode += ",";
            }
            installCode += shortcut.serviceCode;
        }
                
        return installCode;
    }


    /**
     * Rows of the shortcut dialog: one checkable title per shortcut, primary ones checked first.
     */
    static class ShortcutAdapter extends ArrayAdapter<String> {

        /**
         * Same order as the titles passed to the superclass, so a list position indexes this
         * array.
         */
        final ShortcutItem[] shortcuts;

        ShortcutAdapter(Activity activity, ShortcutItem[] shortcuts) {
            super(activity, android.R.layout.simple_list_item_multiple_choice, titles(shortcuts));
            this.shortcuts = shortcuts;
        }

        private static List<String> titles(ShortcutItem[] shortcuts) {
            List<String> titles = new ArrayList<String>();
            for (ShortcutItem item : shortcuts) {
                titles.add(item.title);
            }
            return titles;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = super.getView(position, convertView, parent);
            // Pre-checks primary rows only when the row view is newly created, so rebinding a
            // recycled view does not override the user's choice.
            if (parent instanceof ListView && convertView == null && shortcuts[position].primary) {
                ((ListView) parent).setItemChecked(position, true);
            }
            return view;
        }
    }

    /**
     * Installs the checked shortcuts and sends the "added" click code.
     */
    static class ShortcutPositiveListener implements DialogInterface.OnClickListener {

        private final Activity activity;
        private final String clickCode;

        ShortcutPositiveListener(Activity activity, String clickCode) {
            this.activity = activity;
            this.clickCode = clickCode;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            ListView listView = ((AlertDialog) dialog).getListView();
            ShortcutAdapter adapter = (ShortcutAdapter) listView.getAdapter();
            // Checked positions are list positions, which equal indices into adapter.shortcuts.
            SparseBooleanArray checked = listView.getCheckedItemPositions();
            List<ShortcutItem> selected = new ArrayList<ShortcutItem>();
            for (int i = 0; i < adapter.shortcuts.length; i++) {
                if (checked != null && checked.get(i)) {
                    selected.add(adapter.shortcuts[i]);
                }
            }
            // Installs only the checked items. The click code is sent even when nothing was
            // checked, in which case no toast is shown.
            installAllShortcuts(activity, selected.toArray(new ShortcutItem[0]));
            NClickTracker.getInstance().sendClick(clickCode);
        }
    }

    /**
     * Sends the "cancelled" click code.
     */
    static class ShortcutNegativeListener implements DialogInterface.OnClickListener {

        private final String clickCode;

        ShortcutNegativeListener(String clickCode) {
            this.clickCode = clickCode;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Only records the click code; the AlertDialog button dismisses the dialog itself.
            NClickTracker.getInstance().sendClick(clickCode);
        }
    }
}
