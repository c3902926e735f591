/*
 * Screen showing one app's traffic. The package comes from the appPackageExtra intent extra, and
 * three fragments fill the trend, graph and panel containers. The graph reports each shown page
 * through onGraphDataReady, which feeds the panel. The panel's arrows call onPeriodChanged, which
 * turns a page index into a start and end index for the graph. Static fields (appPackage,
 * currentIndex, the page size and the action codes) are read by the fragments through static
 * getters, and a preference flag keeps the monitoring alert from repeating while fallback counting
 * stays on.
 */
package it.ixdevex.timcheckapp.statistics.details;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.SpannableString;
import android.view.MenuItem;
import android.widget.Toast;

import it.ixdevex.report.EventReporter;
import it.ixdevex.timcheckapp.R;
import it.ixdevex.timcheckapp.application.TimCheckApp;
import it.ixdevex.timcheckapp.utils.AppUtils;
import it.ixdevex.timcheckapp.statistics.BaseGraphFragment;
import it.ixdevex.timcheckapp.statistics.FragmentSwapper;
import it.ixdevex.timcheckapp.trafficmonitor.TrafficMonitor;

import java.util.ArrayList;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class AppStatisticsActivity extends AppCompatActivity implements AppDetailsFragment.OnPeriodChangeListener, LineGraphFragment.GraphDataListener {
    BaseGraphFragment graphFragment;
    AppTrafficFragment trendFragment;
    AppDetailsFragment panelFragment;
    /**
     * Static, and written only through setCurrentIndex; the next-page math never lets a range end
     * after currentIndex - 1.
     */
    private static int currentIndex;

    // Read-only data
    private final String analyticsPath = "/Home/Statistics/App";
    private final String alertPreferenceKey = "showStatsAlert";
    private final static int prevAction = 0;
    private final static int nextAction = 1;
    private final static int pickAction = 2;
    SharedPreferences prefs;
    private final long alertIntervalMillis= 1000 * 60 * 60 * 24;
    public static String appPackage;
    TrafficMonitor trafficMonitor;

    public static int getPageSize() {
        return pageSize;
    }

    public static int getPrevAction() {
        return prevAction;
    }

    public static int getNextAction() {
        return nextAction;
    }

    public static int getPickAction() {
        return pickAction;
    }

    public static int getCurrentIndex() {
        return currentIndex;
    }

    public static void setCurrentIndex(int currentIndex) {
        AppStatisticsActivity.currentIndex = currentIndex;
    }

    /**
     * Number of indices in one graph page: a range covers pageSize entries from start to end
     * inclusive.
     */
    static final int pageSize = 7;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection must come first, because showStatsAlertOnce reads prefs and trafficMonitor.
        TimCheckApp.getComponent().inject(this);
        Intent intent = getIntent();
        appPackage = intent.getStringExtra("appPackageExtra");
        setContentView(R.layout.activity_show_app_statistics);
        setupToolbar();
        EventReporter.putPageView(analyticsPath);
        // Fragments are added only on first creation. After recreation the fragment manager
        // restores them, the fields here stay null, and later code finds the fragments again by
        // container id.
        if (savedInstanceState == null) {

            trendFragment = (AppTrafficFragment) getSupportFragmentManager().findFragmentById(R.id.trend_replacer);
            if (trendFragment == null) {
                trendFragment = AppTrafficFragment.newInstance(appPackage);
                FragmentSwapper.replaceFragment(getSupportFragmentManager(), trendFragment, R.id.trend_replacer);
            }

            graphFragment = (BaseGraphFragment) getSupportFragmentManager().findFragmentById(R.id.graph_replacer);
            if (graphFragment == null) {
                graphFragment = LineGraphFragment.newInstance(appPackage);
                FragmentSwapper.replaceFragment(getSupportFragmentManager(), graphFragment, R.id.graph_replacer);
            }

            panelFragment = (AppDetailsFragment) getSupportFragmentManager().findFragmentById(R.id.panel_replacer);
            if (panelFragment == null) {
                ArrayList<String> appAgendaDays = new ArrayList<>();
                panelFragment = AppDetailsFragment.newInstance(appPackage, appAgendaDays,"","");
                FragmentSwapper.replaceFragment(getSupportFragmentManager(), panelFragment, R.id.panel_replacer);
            }
        }

        showStatsAlertOnce();
        refreshGraph();

    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }


    /**
     * showStatsAlertOnce shows an alert about monitoring status, only once while the per-app fallback
     * counting (TrafficMonitor.isFallbackEnabled) is active
     */
    private void showStatsAlertOnce() {

        // A missing key reads as true, so the alert is on by default and again after the key is
        // removed.
        boolean alertEnabled = prefs.getBoolean(alertPreferenceKey, true);

        if (trafficMonitor.isFallbackEnabled()) {
            if (alertEnabled) {
                // The same long toast is queued twice, so it stays on screen for about two toast
                // durations.
                for (int i = 0; i < 2; i++) {

                    Toast.makeText(this, getString(R.string.stat_alert_stats), Toast.LENGTH_LONG).show();

                }
                // Cleared after showing, so the alert does not repeat while the fallback stays
                // enabled.
                prefs.edit().putBoolean(alertPreferenceKey, false).apply();
            }
        } else {

            // Once the fallback is off, removing the key lets the alert show again the next time
            // it is active.
            if (!alertEnabled) {
                prefs.edit().remove(alertPreferenceKey).apply();
            }
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;

        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
            handled = true;
        } else {
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    private void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // The title is the app's name from AppUtils for the static appPackage, so onCreate must
        // set appPackage first.
        SpannableString spannableString = new SpannableString(AppUtils.getAppName(this, appPackage));
        SpannableString subtitleString = new SpannableString(getResources().getString(R.string.show_statistics_subtitle));

        getSupportActionBar().setTitle(spannableString);
        getSupportActionBar().setSubtitle(subtitleString);


        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);


    }

    @Override
    public void onGraphDataReady(String appPackage, ArrayList<String> appTrafficDays, String shownIndex, String totalDaysCount) {
        panelFragment = (AppDetailsFragment) getSupportFragmentManager().findFragmentById(R.id.panel_replacer);
        if (panelFragment != null) {

            panelFragment.updateData(appPackage, appTrafficDays,shownIndex,totalDaysCount);

        } else {
            panelFragment = AppDetailsFragment.newInstance(appPackage, appTrafficDays,shownIndex,totalDaysCount);
            FragmentSwapper.replaceFragment(getSupportFragmentManager(), panelFragment, R.id.panel_replacer);
        }

    }

    /**
     * Moves the graph to the previous or next page of days.
     *
     * @param newDate current index of the shown period
     * @param pageAction previous, next or pick action
     */
    @Override
    public void onPeriodChanged(String newDate, int pageAction) {
        // newDate is parsed as a number and decremented to a zero-based index; a non-numeric value
        // throws and is only printed. The pick action matches no case, so a picked date changes
        // nothing here.
        int diff;
        int newCurrentIndex;
        try{
            int date = Integer.valueOf(newDate);

            date--;
            int END_INDEX;
            int START_INDEX;




            switch (pageAction) {
                case prevAction:

                    // The previous page ends a full page before the shown one, and an end below 6
                    // is raised to 6 by subtracting the negative difference. Example: index 20
                    // gives date 19, end 12 and start 6; index 10 gives date 9, end 2 raised to 6,
                    // and start 0.
                    END_INDEX = date - pageSize;   //end index for prev page
                    if (END_INDEX < 6) {
                        diff = (END_INDEX - 6);
                        END_INDEX -= diff;
                    }

                    START_INDEX = ((END_INDEX - pageSize) + 1);
                    if (START_INDEX < 0) {
                        START_INDEX = 0;
                    }

                    // If no graph fragment is present, a new one is added instead of showing the
                    // range, so the requested page is not applied in that case.
                    graphFragment = (BaseGraphFragment) getSupportFragmentManager().findFragmentById(R.id.graph_replacer);

                    if (graphFragment != null) {
                        graphFragment.showRange(START_INDEX, END_INDEX);
                    } else {
                        graphFragment = LineGraphFragment.newInstance(appPackage);
                        FragmentSwapper.replaceFragment(getSupportFragmentManager(), graphFragment, R.id.graph_replacer);
                    }

                    break;
                case nextAction:
                    newCurrentIndex = getCurrentIndex();



                    // The next page starts right after the shown index. The start is then capped
                    // so a full page still fits before currentIndex - 1, and the end is capped at
                    // currentIndex - 1. Example: index 10 with currentIndex 30 gives date 9, start
                    // 3 + 7 = 10 and end 16; with currentIndex 14, the start is capped at 7 and
                    // the end at 13.
                    START_INDEX = (date - pageSize) + 1;   //start index for prev page
                    START_INDEX += pageSize;                        //start index for next page
                    START_INDEX = START_INDEX < 0 ? 0 : START_INDEX;   //in case it is negative (i.e. less than one week)

                    if(START_INDEX > ((newCurrentIndex- 1)- pageSize)+1) {
                        START_INDEX = ((newCurrentIndex- 1)- pageSize)+1;
                    }
                    END_INDEX = (START_INDEX + pageSize) - 1;
                    END_INDEX = END_INDEX > (newCurrentIndex- 1) ? newCurrentIndex - 1 : END_INDEX;     //in case end is greater than current total




                    graphFragment = (BaseGraphFragment) getSupportFragmentManager().findFragmentById(R.id.graph_replacer);

                    if (graphFragment != null) {
                        graphFragment.showRange(START_INDEX, END_INDEX);
                    } else {
                        graphFragment = LineGraphFragment.newInstance(appPackage);
                        FragmentSwapper.replaceFragment(getSupportFragmentManager(), graphFragment, R.id.graph_replacer);
                    }

                    break;
            }

        }catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Looks the graph up by container id and resets it to its default period; does nothing if no
     * graph fragment is in that container yet.
     */
    public void refreshGraph() {
        graphFragment = (BaseGraphFragment) getSupportFragmentManager().findFragmentById(R.id.graph_replacer);
        if(graphFragment != null) {
            graphFragment.resetToDefaultPeriod();
        }
    }
}
