/*
 * Sends the queries of the statistics and data-plan screens to TrafficProviderNew through the
 * application's ContentResolver and compares whole results. The rows helper flattens each row into
 * "column=value" text, so a single equality checks the columns, their aliases, their order and the
 * row order together. The tests also cover deleting by day, reading and updating single rows
 * through the item URI the insert returns, the item MIME type, and which observers are told of
 * each write.
 */
package it.ixdevex.timcheckapp.trafficmonitor;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static it.ixdevex.timcheckapp.AppHost.day;
import static org.junit.Assert.assertEquals;

/** The statistics and data-plan screens' queries (gaps/bundle-stats.md 5) against the provider. */
@RunWith(RobolectricTestRunner.class)
public class TrafficProviderNewTest {

    ContentResolver resolver;

    @Before
    public void setUp() {
        resolver = RuntimeEnvironment.getApplication().getContentResolver();
    }

    /**
     * Only mobileRx and wifiRx are set. The sums below come out as plain numbers, so the unset Tx
     * columns read as 0, not null.
     */
    Uri insert(String day, String pack, int mobileRx, int wifiRx) {
        ContentValues values = new ContentValues();
        values.put("day", day);
        values.put("packName", pack);
        values.put("mobileRx", mobileRx);
        values.put("wifiRx", wifiRx);
        return resolver.insert(TrafficProviderNew.dayUri, values);
    }

    /** Every row as "col=value ..." joined, so a test compares whole answers. */
    List<String> rows(Uri uri, String[] projection, String where, String[] args, String order) {
        List<String> rows = new ArrayList<>();
        try (Cursor c = resolver.query(uri, projection, where, args, order)) {
            while (c.moveToNext()) {
                StringBuilder row = new StringBuilder();
                for (int i = 0; i < c.getColumnCount(); i++) {
                    // Column names come from the projection aliases, and getString renders the
                    // numbers as text.
                    row.append(i == 0 ? "" : " ").append(c.getColumnName(i)).append('=').append(c.getString(i));
                }
                rows.add(row.toString());
            }
        }
        return rows;
    }

    @Test
    public void answersTheScreensQueries() {
        insert(day(0), "device", 15, 2);
        insert(day(2), "device", 100, 0);
        insert(day(0), "com.a", 3, 7);
        insert(day(2), "com.a", 0, 20);
        insert(day(0), "com.b", 50, 0);
        // Per-package sums over both days: device mobile 15 + 100 = 115 and Wi-Fi 2; com.a mobile
        // 3 and Wi-Fi 7 + 20 = 27; com.b mobile 50. They are sorted by MOBILE_TOT descending.
        String[] sums = {"packName", "SUM (mobileRx+mobileTx) AS MOBILE_TOT", "SUM (wifiRx+wifiTx) AS WIFI_TOT"};

        // Today's rows (TrafficGraphFragment), one per package.
        assertEquals(Arrays.asList("packName=com.b MOBILE_TOT=50", "packName=device MOBILE_TOT=15",
                        "packName=com.a MOBILE_TOT=3"),
                rows(TrafficProviderNew.dayUri, new String[]{"packName", "(mobileRx+mobileTx) AS MOBILE_TOT"},
                        "day = ?", new String[]{day(0)}, "MOBILE_TOT DESC"));
        // data_app_list sums per package (week, month, trend, app traffic).
        assertEquals(Arrays.asList("packName=device MOBILE_TOT=115 WIFI_TOT=2",
                        "packName=com.b MOBILE_TOT=50 WIFI_TOT=0", "packName=com.a MOBILE_TOT=3 WIFI_TOT=27"),
                rows(TrafficProviderNew.appListUri, sums, "day > ?", new String[]{day(7)}, "MOBILE_TOT DESC"));
        // BundleGraphFragment puts its GROUP BY into the selection of data_day.
        assertEquals(Arrays.asList("day=" + day(2) + " MOBILE_TOT=100", "day=" + day(0) + " MOBILE_TOT=15"),
                rows(TrafficProviderNew.dayUri, new String[]{"day", "SUM (mobileRx+mobileTx) AS MOBILE_TOT"},
                        "packName LIKE ?  GROUP BY day", new String[]{"device"}, "day ASC"));

        // The reset of the history (FilteredStatisticsActivity) and single rows by id.
        assertEquals(2, resolver.delete(TrafficProviderNew.dayUri, "day <= ?", new String[]{day(1)}));
        // The delete above removed the two day(2) rows, which leaves the three rows of day(0);
        // this insert makes four.
        Uri item = insert(day(0), "com.c", 1, 1);
        ContentValues values = new ContentValues();
        values.put("wifiTx", 9);
        // An item URI limits the update to that one row, so the count is 1 even with no selection.
        assertEquals(1, resolver.update(item, values, null, null));
        assertEquals(Arrays.asList("packName=com.c wifiTx=9"),
                rows(item, new String[]{"packName", "wifiTx"}, null, null, null));
        assertEquals("vnd.android.cursor.item/vnd.ixdevex.appdata", resolver.getType(item));
        assertEquals(1, resolver.delete(item, null, null));
        // Deleting the item brings the table back to the three day(0) rows.
        assertEquals(3, rows(TrafficProviderNew.dayUri, null, null, null, null).size());
    }

    @Test
    public void everyWriteNotifiesTheDayAndAppListObservers() {
        final List<String> seen = new ArrayList<>();
        for (final Uri uri : new Uri[]{TrafficProviderNew.dayUri, TrafficProviderNew.appListUri}) {
            // With a null handler, onChange is called on the notifying thread, so seen is complete
            // when the writes return.
            resolver.registerContentObserver(uri, false, new ContentObserver(null) {
                @Override
                public void onChange(boolean selfChange) {
                    seen.add(uri.getLastPathSegment());
                }
            });
        }
        ContentValues last = new ContentValues();
        last.put("packName", "device");
        // A write to the last-counter table also notifies the day and app-list observers.
        resolver.insert(TrafficProviderNew.lastUri, last);
        resolver.update(insert(day(0), "device", 1, 0), last, null, null);
        resolver.delete(TrafficProviderNew.lastUri, null, null);
        // Four writes (insert last, insert day, update item, delete last), each reported as
        // data_day and then data_app_list.
        assertEquals(Arrays.asList("data_day", "data_app_list", "data_day", "data_app_list", "data_day",
                "data_app_list", "data_day", "data_app_list"), seen);
    }
}
