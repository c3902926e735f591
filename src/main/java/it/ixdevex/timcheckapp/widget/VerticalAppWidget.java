package it.ixdevex.timcheckapp.widget;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;

/**
 * Home-screen widget. DBService and TrafficMonitorService call onUpdate after each change; the
 * views are filled by UpdateWidgetService off the main thread.
 */
public class VerticalAppWidget extends AppWidgetProvider {

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        Intent intent = new Intent(context, UpdateWidgetService.class);
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIds);
        // The ids travel in the intent so the service updates exactly these widgets. A new intent
        // arrives for each onUpdate.
        context.startService(intent);
    }
}
