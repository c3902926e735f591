/*
 * Places a VerticalAppWidget through the shadow AppWidgetManager, runs the app scan, and then runs
 * the UpdateWidgetService request it started directly. The checks are the counts shown on the
 * rendered view and the activity a tap opens. The helpers app, started, install and run come from
 * Device.
 */
package it.ixdevex.timcheckapp.widget;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import it.ixdevex.timcheckapp.HomeActivity;
import it.ixdevex.timcheckapp.R;

import static it.ixdevex.timcheckapp.service.Device.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class VerticalAppWidgetTest {

    @Test
    public void scanRefreshesThePlacedWidgetWhoseTapOpensHome() {
        AppWidgetManager manager = AppWidgetManager.getInstance(app());
        // createWidget gives back the id under which the rendered view is fetched below.
        int id = shadowOf(manager).createWidget(VerticalAppWidget.class, R.layout.widget_vertical);
        // The result is not used here; the later call's first intent is then taken as the scan's
        // refresh request.
        started(UpdateWidgetService.class);
        install("com.one", "One", "android.permission.INTERNET");

        run("GET_APPS_ACTION_DB", null);

        Intent refresh = started(UpdateWidgetService.class).get(0);
        // Calling onHandleIntent directly renders the widget on the test thread.
        Robolectric.buildIntentService(UpdateWidgetService.class, refresh).create().get().onHandleIntent(refresh);
        View view = shadowOf(manager).getViewFor(id);
        // The scan stored com.one and the app itself (its launcher activity).
        assertEquals("App installate: 2", ((TextView) view.findViewById(R.id.widget_installed)).getText().toString());
        // No app is counted as running.
        assertEquals("App attive: 0", ((TextView) view.findViewById(R.id.widget_running)).getText().toString());

        // A click on the widget's root view should start HomeActivity with the is_widget extra
        // set.
        view.performClick();
        Intent home = shadowOf(app()).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        assertTrue(home.getBooleanExtra("is_widget", false));
    }
}
