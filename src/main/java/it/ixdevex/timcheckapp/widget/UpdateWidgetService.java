/*
 * Runs on the IntentService worker thread for each request. It counts rows in applications (all of
 * them, and those with score above 60) and in runningApp through the injected BriteDatabase, and
 * reads this month's mobile traffic from preferences. It writes these values into one RemoteViews
 * and pushes that to every widget id in the intent. The constructor performs injection, so both
 * fields are set before onHandleIntent runs.
 */
package it.ixdevex.timcheckapp.widget;

import android.app.IntentService;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.widget.RemoteViews;

import com.squareup.sqlbrite.BriteDatabase;

import it.ixdevex.timcheckapp.HomeActivity;
import it.ixdevex.timcheckapp.R;
import it.ixdevex.timcheckapp.application.TimCheckApp;
import it.ixdevex.timcheckapp.core.FormatUtils;

/**
 * Fills the widgets given in EXTRA_APPWIDGET_IDS: installed and running apps, the share of
 * critical apps (score above 60) and this month's mobile traffic (pref traffCurrMob, KiB).
 * A tap opens HomeActivity with "is_widget".
 */
public class UpdateWidgetService extends IntentService {

    SharedPreferences preferences;
    BriteDatabase database;

    public UpdateWidgetService() {
        super(UpdateWidgetService.class.getSimpleName());
        TimCheckApp.getComponent().inject(this);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        int[] widgetIds = intent.getIntArrayExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS);

        int total = 0, critical = 0;
        // A single query returns both counts, in columns 0 and 1. An empty applications table
        // gives a total of 0, so the percentage below falls back to 0.
        Cursor cursor = database.query("SELECT count(*) as total, (SELECT count(*) FROM applications WHERE score>60) as critical FROM applications");
        try {
            if (cursor.moveToFirst()) {
                total = cursor.getInt(0);
                critical = cursor.getInt(1);
            }
        } finally {
            cursor.close();
        }
        int running = 0;
        cursor = database.query("SELECT count(*) FROM runningApp");
        try {
            if (cursor.moveToFirst()) running = cursor.getInt(0);
        } finally {
            cursor.close();
        }

        RemoteViews views = new RemoteViews(getPackageName(), R.layout.widget_vertical);
        views.setTextViewText(R.id.widget_installed, getString(R.string.widget_installed, total));
        views.setTextViewText(R.id.widget_running, getString(R.string.widget_running, running));
        // The percentage is an integer and is truncated: 7 critical out of 30 gives 700 / 30 = 23.
        views.setTextViewText(R.id.widget_critical, getString(R.string.widget_critical, total > 0 ? critical * 100 / total : 0));
        // traffCurrMob is in KiB, so 1536 becomes 1.5 shown in MB with one decimal.
        views.setTextViewText(R.id.widget_traffic, getString(R.string.widget_traffic,
                FormatUtils.formatSize(preferences.getLong("traffCurrMob", 0), 1, true, true)));

        Intent home = new Intent(this, HomeActivity.class);
        home.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        home.putExtra("is_widget", true);
        // Request code 0 with FLAG_UPDATE_CURRENT means every update reuses the same PendingIntent
        // and only refreshes its extras.
        views.setOnClickPendingIntent(R.id.widget_root,
                PendingIntent.getActivity(this, 0, home, PendingIntent.FLAG_UPDATE_CURRENT));

        // Every listed widget receives the same views.
        AppWidgetManager.getInstance(this).updateAppWidget(widgetIds, views);
    }
}
