package com.nhn.android.search.preference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.nhn.android.search.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppPreferencesTest {

    /** A resource id stands for the key of its entry name; an unset key falls back to the resource of that name. */
    @Test
    public void resourceIdsReadTheKeyOfTheirEntryName() {
        AppPreferences prefs = AppPreferences.getInstance();
        // The app start recorded the first install version by id; the by-key reader sees it.
        assertEquals(811, AppPreferences.getInt(R.string.pref_key_firstInstallVersion));
        assertEquals(811, prefs.getInt("pref_key_firstInstallVersion", 0));
        assertFalse(prefs.isExistingUser());

        AppPreferences.setInt(R.string.pref_key_firstInstallVersion, 700);
        assertTrue(prefs.isExistingUser());

        // Unset: the integer resource of the same name is the default.
        prefs.remove("pref_key_firstInstallVersion");
        assertEquals(-1, AppPreferences.getInt(R.string.pref_key_firstInstallVersion));
        assertFalse(prefs.isExistingUser());

        // The lab switch is written by its literal id and read by its name.
        AppPreferences.put(2131166462, Boolean.TRUE);
        assertTrue(AppPreferences.getBoolean(R.string.pref_key_use_quickmenu));
        assertTrue(prefs.getBoolean("pref_key_use_quickmenu", false));
    }

    /** Values stored under another type are still read: text flags and ints read as longs. */
    @Test
    public void readsValuesStoredUnderAnotherType() {
        AppPreferences prefs = AppPreferences.getInstance();
        prefs.putString("flag", "true");
        assertTrue(prefs.getBoolean("flag", false));
        prefs.putInt("count", 7);
        assertEquals(7L, prefs.getLong("count", 0L));
        prefs.putString("number", "12");
        assertEquals(12, prefs.getInt("number", 0));
        prefs.putString("bad", "x");
        assertEquals(3, prefs.getInt("bad", 3));
    }

    /** The last location is kept as text and read back; a half-written one reads as none. */
    @Test
    public void lastLocationRoundTrip() {
        AppPreferences prefs = AppPreferences.getInstance();
        prefs.setLastLocation(new GeoLocation(37.5, 127.25));
        GeoLocation loc = prefs.getLastLocation();
        assertEquals(37.5, loc.getLatitude(), 0);
        assertEquals(127.25, loc.getLongitude(), 0);

        prefs.remove("keyLastLongitude");
        assertEquals(null, prefs.getLastLocation());
    }
}
