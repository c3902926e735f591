package it.ixdevex.report;

import it.ixdevex.config2.UserConsent;
import it.ixdevex.ttracer.AppContext;
import it.ixdevex.ttracer.AppDetails;

/**
 * The app's API for its own records: page views and named events, kept while the user-log gate
 * (USER_LOG or IMPLICIT_LOG with consent) is open.
 */
public class EventReporter {

    public static void putPageView(String page) {
        put("ttracer.pageView", page, "putPageView");
    }

    public static void putTTracerEvent(String event) {
        put("ttracer.event", event, "putTTracerEvent");
    }

    /**
     * Both public methods record at LEVEL_EVENT, so the user-log gate is asked at that level for
     * every record.
     */
    private static void put(String key, String value, String method) {
        // Callers may run before or without a successful start; nothing is recorded then.
        if (AppContext.getApplication() == null
                || !UserConsent.isUserLogEnabledAtLevel(TtracerReporter.LEVEL_EVENT)) return;
        // Unlike the metric records, these are keyed by the release id rather than the UDID, and
        // they carry EventReporter as their class.
        TtracerReporter.enqueue(TtracerReporter.entry(AppDetails.getReleaseId(), key, value,
                TtracerReporter.LEVEL_EVENT, EventReporter.class.getSimpleName(), method));
    }
}
