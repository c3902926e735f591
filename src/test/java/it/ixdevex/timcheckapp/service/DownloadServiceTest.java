/*
 * Robolectric tests for DownloadService's whitelist download. A local WhitelistStandIn server
 * answers with a given reply and package list, and a system property points the download at its
 * URL. download() runs the service, then polls for the DBService intents the reply causes, since
 * they appear on the main thread after onHandleIntent returns. The first test runs the resulting
 * intent through DBService to store the whitelist, then runs the rescan that this starts and
 * checks the scores.
 */
package it.ixdevex.timcheckapp.service;

import android.content.ContentValues;
import android.content.Intent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.List;

import whitelist.WhitelistStandIn;

import static it.ixdevex.timcheckapp.service.Device.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The whitelist download from the stand-in server, through DBService to the app scores. */
@RunWith(RobolectricTestRunner.class)
public class DownloadServiceTest {

    /**
     * Clears the URL property after each test so it does not carry over into later tests in the
     * same JVM.
     */
    @After
    public void clearUrl() {
        System.clearProperty("timcheckapp.whitelist.url");
    }

    /** Downloads from a stand-in answering {@code reply}; returns the DBService intents started within a second. */
    private static List<Intent> download(String reply, String... packages) throws Exception {
        // try-with-resources closes the server even when an assertion inside fails.
        try (WhitelistStandIn standIn = new WhitelistStandIn(reply, List.of(packages))) {
            System.setProperty("timcheckapp.whitelist.url", standIn.baseUrl());
            Intent intent = new Intent(app(), DownloadService.class)
                    .setAction("it.ixdevex.timcheckapp.DOWNLOAD_WHITELIST_ACTION_NET");
            // onHandleIntent is called directly on a created service, without going through the
            // system.
            Robolectric.buildIntentService(DownloadService.class, intent).create().get().onHandleIntent(intent);
            List<Intent> out = Collections.emptyList();
            // The reply comes back on the main thread after onHandleIntent has returned: wait for
            // it, at most half a second once the stand-in has been asked.
            for (int i = 0, after = 0; i < 400 && out.isEmpty() && after < 20; i++) {
                Thread.sleep(25);
                if (standIn.requestCount() > 0) after++;
                // started() idles the main looper, which lets the reply callback run and start its
                // service.
                out = started(DBService.class);
            }
            // Each download must reach the server exactly once, whatever the reply.
            assertEquals(1, standIn.requestCount());
            return out;
        }
    }

    @Test
    public void downloadedPackagesReplaceTheWhitelistAndTheRescanScoresThemMinusOne() throws Exception {
        install("com.wl", "Listed", "android.permission.INTERNET");
        install("com.other", "Other", "android.permission.INTERNET");

        // The first DBService intent is the whitelist update; running it stores the downloaded
        // package and its timestamp.
        DBService s = run(download("OK", "com.wl").get(0));

        assertEquals(List.of("com.wl"), rows(s.database, "SELECT packagename FROM whitelist")
                .stream().map(r -> r.getAsString("packagename")).toList());
        assertTrue(s.preferences.getLong("pref_wl_timestamp_last_update", 0) > 0);
        // The update itself started a further DBService intent, the app rescan; running it scores
        // the apps against the new whitelist.
        run(started(DBService.class).get(0));
        List<ContentValues> apps = rows(s.database,
                "SELECT packageName, score, whitelist FROM applications WHERE packageName LIKE 'com.%' ORDER BY whitelist");
        assertEquals("com.other", apps.get(0).getAsString("packageName"));
        assertTrue(apps.get(0).getAsInteger("score") >= 0);
        assertEquals("com.wl", apps.get(1).getAsString("packageName"));
        assertEquals(-1, (int) apps.get(1).getAsInteger("score"));
        assertEquals(1, (int) apps.get(1).getAsInteger("whitelist"));
    }

    @Test
    public void aReplyOtherThanOkChangesNothing() throws Exception {
        // With a "KO" reply no DBService intent appears within the wait, although the request was
        // still made once.
        assertTrue(download("KO", "com.wl").isEmpty());
    }
}
