/*
 * Checks LogoItem.isValid against the local clock. It switches the default time zone to one where
 * it is now between 06:00 and 07:00, so a start time of 12:30 today is still ahead. The original
 * zone is restored in finally so that other tests keep theirs.
 */
package com.nhn.android.search.dao.main;

import static org.junit.Assert.assertFalse;

import com.nhn.android.search.dao.main.LogoConnector.LogoItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class LogoConnectorTest {

    /** A special logo whose window starts at 12:30 today is not shown in the morning. */
    @Test
    public void logoStartingAfterNoonIsNotShownInTheMorning() {
        TimeZone saved = TimeZone.getDefault();
        long now = System.currentTimeMillis();
        // a zone where it is now between 06:00 and 07:00
        int offset = 6 - (int) (now / 3600000 % 24);
        if (offset < -12) {
            offset += 24;
        }
        // %+03d writes a sign and two digits, giving for example GMT+03:00 or GMT-05:00.
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+03d:00", offset)));
        try {
            LogoItem logo = new LogoItem();
            // Today's date is formatted after the zone change, so it is today in that zone.
            logo.startTime = new SimpleDateFormat("yyyy-MM-dd").format(new Date(now)) + " 12:30";
            logo.endTime = "2099-01-01 12:30";
            logo.img = "http://img.example/logo.png";
            assertFalse(logo.isValid());
        } finally {
            TimeZone.setDefault(saved);
        }
    }
}
