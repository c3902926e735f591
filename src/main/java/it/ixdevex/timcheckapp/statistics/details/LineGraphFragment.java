/*
 * Builds a day-by-day line chart of one app's mobile and wifi traffic totals. When the host
 * activity is created, a CursorLoader queries the day table for the package, sorted by day.
 * onLoadFinished hands the cursor to a background thread, which fills missing days with zeros,
 * pads the oldest and the current week out to whole weeks with the chart's no-data value, and
 * stores three parallel lists of equal length. showRange copies an index window of those lists and
 * scales it; showChart then posts the result to the UI thread and reports labels, shown position
 * and history length to the host through GraphDataListener. The static selectedPosition is shared
 * by all instances and holds the end of the last shown window, or -1 after a reset.
 */
package it.ixdevex.timcheckapp.statistics.details;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import it.ixdevex.android.mygraphlibrary.chartview.MultipleLineChartView;
import it.ixdevex.timcheckapp.R;
import it.ixdevex.timcheckapp.statistics.BaseGraphFragment;
import it.ixdevex.timcheckapp.trafficmonitor.TrafficProviderNew;
import it.ixdevex.timcheckapp.core.FormatUtils;
import it.ixdevex.timcheckapp.utils.AppUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;

/**
 * LineGraphFragment, extends it.ixdevex.timcheckapp.statistics.BaseGraphFragment<br>
 * and implements the loader callbacks, in order to make the async query through the internal db<br>
 * and to provide a line graph with the daily mobile and wifi consumption of an app
 */
public class LineGraphFragment extends BaseGraphFragment implements LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * Shown while loading and whenever showChart reports no data, in which case it also carries
     * the not-available message.
     */
    private TextView loadingMessageView;

    /**
     * Every place in this class that shows graphLayout hides loadingMessageView, and the reverse,
     * so exactly one of the two is visible.
     */
    private View graphLayout;

    /**
     * Load mode checked by the read thread: only a value equal to defaultLoadState builds the
     * series, and any other value reports no data. onCreate and resetToDefaultPeriod both set it
     * back to the default.
     */
    private int loadState = 10;
    /**
     * Same view object as graphLayout (see onCreateView); configured in configureChart and fed its
     * series in showChart.
     */
    private MultipleLineChartView chartView;

    /**
     * mobileTotals, wifiTotals and dayLabels are parallel: index i holds the mobile total, the
     * wifi total and the yyyyMMdd label of one day. The visible lists hold only the window copied
     * by copyVisibleRange.
     */
    private ArrayList<Long> mobileTotals, wifiTotals, visibleMobileTotals, visibleWifiTotals;
    /**
     * Copied from the chart's nanDefault and stored for padded days outside the recorded history,
     * as opposed to the 0 stored for recorded days that have no row.
     */
    private long noDataValue;
    /**
     * weekdayLabels are the seven fixed axis names set in onCreate; dayLabels are the dates of the
     * full series and visibleDayLabels those of the current window.
     */
    private ArrayList<String> weekdayLabels, dayLabels, visibleDayLabels;
    /**
     * Matched by index to weekdayLabels: black for the first five names, red for the last two.
     */
    private ArrayList<Integer> labelColors;

    /**
     * Unit chosen by FormatUtils.getLargestUnit for the values currently shown; written to the
     * saved state in onSaveInstanceState.
     */
    private String unitLabel;

    /**
     * startDate is today's day string and marks the last real day of the series: rows dated later
     * are skipped, zero filling stops there, and the trailing padding starts after it.
     */
    private String startDate, endDate;

    // data listener to get the label and values to write the textual stats
    LineGraphFragment.GraphDataListener listener;

    /**
     * The only load mode that builds the series; loadState is compared against it and reset to it.
     */
    private final int defaultLoadState = 10;

    /**
     * Read from the arguments in onCreate; bound to the loader query and passed back unchanged to
     * the listener.
     */
    private String packageName;

    /**
     * Static, so all instances of this fragment share it: the upTo index of the last copied
     * window, or -1 after a reset. The listener receives it plus one.
     */
    private static int selectedPosition;

    // id used to trigger the loader
    private int loaderId = 150;
    /**
     * Count of no-data days added before the oldest row and after startDate; each side adds 0 to
     * 6, so it ranges from 0 to 12.
     */
    private int paddedDayCount;
    /**
     * Number of real days in the series (dayLabels size minus paddedDayCount), sent to the
     * listener as historyDays.
     */
    private int historyDayCount;
    /**
     * True once any loaded row has a positive mobile or wifi total; when it stays false, showRange
     * shows the no-data message even though the lists were filled.
     */
    boolean hasData;

    /**
     * True while the visible window holds at most one mobile value other than noDataValue; handed
     * to the chart in showChart when NaN mode is on.
     */
    boolean singlePoint;

    // the thread reading the last delivered cursor
    private Thread readThread;

    public static int getSelectedPosition() {
        return selectedPosition;
    }

    /**
     * Written by copyVisibleRange with the upper end of each copied window.
     */
    public static void setSelectedPosition(int selectedPosition) {
        LineGraphFragment.selectedPosition = selectedPosition;
    }

    /**
     * -1 marks that no window has been copied yet.
     */
    public static void resetSelectedPosition() {
        LineGraphFragment.setSelectedPosition(-1);
    }


    // interface implemented in the host activity, that allows to notify
    // the data ready event and write the textual stats in the layout
    public interface GraphDataListener {
        /**
         * dayLabels are the labels of the visible days and can be null when no data is available;
         * shownIndex is the 1-based position of the last visible day in the full series;
         * historyDays is the count of real days. Both counts arrive as strings and are "0" when no
         * data is available.
         */
        public void onGraphDataReady(String packageName, ArrayList<String> dayLabels, String shownIndex, String historyDays);

    }

    // check the implementation from the host activity
    @Override
    public void onAttach(Context activity) {
        // The listener is taken from getActivity() rather than from the Context argument; once
        // super.onAttach returns, the host activity is available. A host that does not implement
        // GraphDataListener makes attaching fail.
        super.onAttach(activity);
        final FragmentActivity parentActivity;
        parentActivity = getActivity();
        try {
            this.listener = (LineGraphFragment.GraphDataListener) parentActivity;
        } catch (ClassCastException e) {
            // Rethrown with a message that names the host, so the failing activity is visible in
            // the crash.
            throw new ClassCastException(parentActivity.toString() + " must implement OnGraphDataListener");
        }
    }

    // instantiate the fragment and pass the name of the monitored app, by
    // packaging it in the arguments bundle
    public static LineGraphFragment newInstance(String packageName){
        LineGraphFragment fragment = new LineGraphFragment();
        Bundle args = new Bundle();
        // The key must match the one read in onCreate, which builds the whole query from this
        // value.
        args.putString("graph_type_key", packageName);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

        // Reads the package name stored by newInstance under the same key; every later query and
        // listener call uses it.
        packageName = getArguments().getString("graph_type_key");
        loadState = defaultLoadState;

        // set the reference dates used while filling the data
        startDate = FormatUtils.getTodayString();
        endDate = FormatUtils.getCurrentWeekId();

        // reset the selected position
        LineGraphFragment.resetSelectedPosition();

        // Axis names are filled only when the page size is 7, so for any other page size the chart
        // receives empty label and color lists.
        weekdayLabels = new ArrayList<String>();

        labelColors = new ArrayList<Integer>();
        // Names and colors are appended in pairs, so index i of weekdayLabels always lines up with
        // index i of labelColors.
        if (AppStatisticsActivity.getPageSize() == 7) {
            // set the date labels, starting from monday to sunday, with
            // RED color for sat and sun
            weekdayLabels.add(getResources().getString(R.string.stat_monday));
            labelColors.add(Color.BLACK);
            weekdayLabels.add(getResources().getString(R.string.stat_tuesday));
            labelColors.add(Color.BLACK);
            weekdayLabels.add(getResources().getString(R.string.stat_wednesday));
            labelColors.add(Color.BLACK);
            weekdayLabels.add(getResources().getString(R.string.stat_thursday));
            labelColors.add(Color.BLACK);
            weekdayLabels.add(getResources().getString(R.string.stat_friday));
            labelColors.add(Color.BLACK);
            weekdayLabels.add(getResources().getString(R.string.stat_saturday));
            // The last two names of the week get red.
            labelColors.add(Color.RED);
            weekdayLabels.add(getResources().getString(R.string.stat_sunday));
            labelColors.add(Color.RED);
        }
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Only the unit label is added to the saved state; the series are rebuilt by the loader
        // after recreation.
        super.onSaveInstanceState(outState);
        // save the unit label in the instance state
        outState.putString("unitLabel", unitLabel);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflated with a null parent, so the root takes no layout params from the container; the
        // fragment manager attaches it afterwards.
        View rootView = inflater.inflate(
                R.layout.linegraph_fragment_layout, null);
        graphLayout = rootView.findViewById(R.id.graph_layout);

        loadingMessageView = (TextView) rootView.findViewById(R.id.loading_message);

        // View.findViewById returns the view itself when its own id matches, so this finds
        // graphLayout again: chart and container are one object, and that view must be a
        // MultipleLineChartView for the cast to succeed.
        chartView = (MultipleLineChartView) graphLayout.findViewById(R.id.graph_layout);
        configureChart();

        return rootView;
    }

    private void configureChart() {

        // noDataValue is copied from the chart right after NaN mode is switched on, so the padded
        // values built later carry the same marker the chart uses for missing points.
        chartView.setUseNaN(true);
        noDataValue = chartView.nanDefault;

        // Passes the weekday names and their colors built in onCreate; the chart gets empty lists
        // when the page size is not 7.
        chartView.setHorizontalLabels(weekdayLabels);
        chartView.setHorizontalLabelsColors(labelColors);

        chartView.setDrawHorizontalLabels(true);

        // set the default number of segments for the xAxis
        chartView.setDefaultSegmentNum(AppStatisticsActivity.getPageSize() - 1);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // On a fresh start the loading message stays visible until showChart swaps it for the
        // chart; after recreation the chart is shown at once while the loader runs again.
        super.onActivityCreated(savedInstanceState);

        // check if we have already the data loaded
        if (savedInstanceState == null) {
            // hide the layouts
            graphLayout.setVisibility(View.GONE);
            loadingMessageView.setVisibility(View.VISIBLE);
        } else {
            // otherwise recover the old state of the layouts
            graphLayout.setVisibility(View.VISIBLE);
            loadingMessageView.setVisibility(View.GONE);
        }

        // start the loader to make the async queries
        FragmentActivity parentActivity = getActivity();
        // restartLoader drops any loader already registered under loaderId together with its data
        // and calls onCreateLoader, so every activity creation runs the query anew and
        // onLoadFinished rebuilds the series.
        parentActivity.getSupportLoaderManager().restartLoader(loaderId, null, this);


    }

    // build the CursorLoader with the daily totals of the monitored app
    private CursorLoader buildCursorLoader() {

        Uri uri = TrafficProviderNew.dayUri;

        // The two totals are summed in SQL and aliased MOBILE_TOT and WIFI_TOT; onLoadFinished
        // looks columns up by these exact aliases, so renaming one means changing both places.
        String[] colsToQueryForDayTotals = {"day", "packName", "(mobileRx+mobileTx) AS MOBILE_TOT", "(wifiRx+wifiTx) AS WIFI_TOT"};
        // The package name is bound to the ? placeholder of the selection instead of being pasted
        // into the string.
        String[] selectionArgs = new String[]{packageName};
        // The ascending day order matters: the read thread takes the first row as the oldest day
        // and fills gaps by assuming each row is at or after the next expected day.
        return new CursorLoader(
                getActivity(),
                uri,
                colsToQueryForDayTotals,
                "packName = ?",
                selectionArgs,
                // order entries in ascending order by date value
                "day ASC");
    }

    // implement the loader callback, which allows to define the CursorLoader
    // and fill the cursor with the appropriate columns
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        return buildCursorLoader();
    }

    // called when the Loading has finished and the data is ready
    @Override
    public void onLoadFinished(final Loader<Cursor> loader, final Cursor cursor) {
        // The loader closes the previous cursor as soon as this returns, so the thread still
        // reading it must end first.
        AppUtils.awaitThread(readThread);
        // process the data in a separate thread; the chart is updated on the UI thread
        readThread = new Thread(new Runnable() {
            public void run() {
                // When the fragment is detached or the activity is finishing, the thread ends
                // without showing anything and without notifying the listener.
                if (isAdded() && getActivity() != null && !getActivity().isFinishing())
                    try {
                        // Only cursors from this fragment's own loader id are processed; any other
                        // loader produces no output.
                        if (loader.getId() == loaderId) {
                            if (cursor != null) {
                                if (loadState == defaultLoadState) {
                                    // Reset before reading, so a reload whose rows all have zero
                                    // totals ends with the no-data message instead of a flat
                                    // chart.
                                    hasData = false;
                                    // if no data is found, show the message onscreen
                                    if (cursor.getCount() <= 0) {
                                        // An empty result reports no data through showChart with
                                        // null series.
                                        showChart(false, null, null, null, null);
                                    } else
                                        try {

                                            // store the column id for each one among the selected columns which
                                            // will be read from the database
                                            int appCol = cursor.getColumnIndexOrThrow("packName");
                                            int dayCol = cursor.getColumnIndexOrThrow("day");
                                            int mobileCol = cursor.getColumnIndexOrThrow("MOBILE_TOT");
                                            int wifiCol = cursor.getColumnIndexOrThrow("WIFI_TOT");

                                            // new values to be stored
                                            ArrayList<Long> newMobileTotals = new ArrayList<>();
                                            // The series is built in local lists and copied into
                                            // the fields only at the end, so a failure before that
                                            // point leaves the stored series as it was.
                                            ArrayList<Long> newWifiTotals = new ArrayList<>();
                                            ArrayList<String> newDayLabels = new ArrayList<>();

                                            // move cursor to the first (oldest) element
                                            cursor.moveToFirst();

                                            // The first row is the oldest day because the query
                                            // sorts by day ascending; the count is positive here,
                                            // so moveToFirst lands on a row.
                                            String pack = cursor.getString(appCol);
                                            String day = cursor.getString(dayCol);
                                            long mobile = cursor.getLong(mobileCol);
                                            long wifi = cursor.getLong(wifiCol);

                                            // One positive total in any row is enough for hasData,
                                            // which later decides between chart and no-data
                                            // message.
                                            if (mobile > 0 || wifi > 0) {
                                                hasData = true;
                                            }

                                            // paddedDayCount counts both the leading padding added
                                            // here and the trailing padding added after the real
                                            // data. historyDayCount is later derived from it, so
                                            // both switches must add to it and neither may reset
                                            // it.
                                            paddedDayCount = 0;

                                            // the chart shows whole weeks from MONDAY to SUNDAY:
                                            // pad the oldest week back to its first day with no-data values
                                            String paddedDay = day;
                                            // The switch treats value 2 as the first day of the
                                            // week, needing no leading padding; each later value
                                            // adds one more padded day, up to six for value 1.
                                            // Example: value 5 adds three no-data days, namely the
                                            // three days before the oldest one. The default covers
                                            // 2 and any unexpected value.
                                            switch (FormatUtils.getDayOfWeek(day)) {
                                                case 3:
                                                    paddedDayCount += 1;
                                                    newMobileTotals.add(noDataValue);
                                                    newWifiTotals.add(noDataValue);
                                                    // Each padded label is the day before the previous
                                                    // one, so the labels walk backwards from the oldest
                                                    // real day.
                                                    paddedDay = getPreviousDay(paddedDay);
                                                    newDayLabels.add(paddedDay);

                                                    break;
                                                case 4:
                                                    paddedDayCount += 2;

                                                    newMobileTotals.add(noDataValue);
                                                    newWifiTotals.add(noDataValue);
                                                    paddedDay = getPreviousDay(paddedDay);
                                                    newDayLabels.add(paddedDay);

                                                    newMobileTotals.add(noDataValue);
                                                    newWifiTotals.add(noDataValue);
                                                    paddedDay = getPreviousDay(paddedDay);
                                                    newDayLabels.add(paddedDay);

                                                    break;
                                                case 5:
                                                    paddedDayCount += 3;

                                                    newMobileTotals.add(noDataValue);
                                                    newWifiTotals.add(noDataValue);
                                                    paddedDay = getPreviousDay(paddedDay);
                                                    newDayLabels.add(paddedDay);

                                                    newMobileTotals.add(noDataValue);
                                                    newWifiTotals.add(noDataValue);
                                                    paddedDay = getPreviousDay(paddedDay);
                                                    newDayLabels.add(paddedDay);

                                                    newMobileTotals.add(noDataValue);
                                                    newWifiTotals.add(noDataValue);
                                                    paddedDay = getPreviousDay(paddedDay);
                                                    newDayLabels.add(paddedDay);

                                                    break;
                                                case 6:
                                                    paddedDayCount += 4;
                                                    newMobileTotals.add(noDataValue);
                                                    newWifiTotals.add(noDataValue);
                                                    paddedDay = getPreviousDay(paddedDay);
                                                    newDayLabels.add(paddedDay);

                                                    newMobileTotals.add(noDataValue);
                                                    newWifiTotals.add(noDataValue);
                                                    paddedDay = getPreviousDay(paddedDay);
                                                    newDayLabels.add(paddedDay);

                                                    newMobileTotals.add(noDataValue);
                                                    newWifiTotals.add(noDataValue);
                                                    paddedDay = getPreviousDay(paddedDay);
                                                    newDayLabels.add(paddedDay);

                                                    newMobileTotals.add(noDataValue);
                                                    newWifiTotals.add(noDataValue);
                                                    paddedDay = getPreviousDay(paddedDay);
                                                    newDayLabels.add(paddedDay);

                                                    break;
                                                case 7:
                                                    paddedDayCount += 5;

                                                    newMobileTotals.add(noDataValue);
                                                    newWifiTotals.add(noDataValue);
                                                    paddedDay = getPreviousDay(paddedDay);
                                                    newDayLabels.add(paddedDay);

                                                    newMobileTotals.add(noDataValue);
                                                    newWifiTotals.add(noDataValue);
                                                    paddedDay = getPreviousDay(paddedDay);
                                                    newDayLabels.add(paddedDay);

                                                    newMobileTotals.add(noDataValue);
                                                    newWifiTotals.add(noDataValue);
                                                    paddedDay = getPreviousDay(paddedDay);
                                                    newDayLabels.add(paddedDay);

                                                    newMobileTotals.add(noDataValue);
                                                    newWifiTotals.add(noDataValue);
                                                    paddedDay = getPreviousDay(paddedDay);
                                                    newDayLabels.add(paddedDay);

                                                    newMobileTotals.add(noDataValue);
                                                    newWifiTotals.add(noDataValue);
                                                    // The last label is derived without updating
                                                    // paddedDay, since no further padding follows in
                                                    // this case.
                                                    newDayLabels.add(getPreviousDay((paddedDay)));

                                                    break;
                                                case 1:
                                                    paddedDayCount += 6;

                                                    newMobileTotals.add(noDataValue);
                                                    newWifiTotals.add(noDataValue);
                                                    paddedDay = getPreviousDay(paddedDay);
                                                    newDayLabels.add(paddedDay);

                                                    newMobileTotals.add(noDataValue);
                                                    newWifiTotals.add(noDataValue);
                                                    paddedDay = getPreviousDay(paddedDay);
                                                    newDayLabels.add(paddedDay);

                                                    newMobileTotals.add(noDataValue);
                                                    newWifiTotals.add(noDataValue);
                                                    paddedDay = getPreviousDay(paddedDay);
                                                    newDayLabels.add(paddedDay);

                                                    newMobileTotals.add(noDataValue);
                                                    newWifiTotals.add(noDataValue);
                                                    paddedDay = getPreviousDay(paddedDay);
                                                    newDayLabels.add(paddedDay);

                                                    newMobileTotals.add(noDataValue);
                                                    newWifiTotals.add(noDataValue);
                                                    paddedDay = getPreviousDay(paddedDay);
                                                    newDayLabels.add(paddedDay);

                                                    newMobileTotals.add(noDataValue);
                                                    newWifiTotals.add(noDataValue);
                                                    newDayLabels.add(getPreviousDay(paddedDay));

                                                    break;

                                                default:
                                                    break;
                                            }

                                            // Labels are yyyyMMdd strings, so the string sort is a
                                            // date sort: for value 5 the order D-1, D-2, D-3
                                            // becomes D-3, D-2, D-1 before D is appended. The
                                            // padded values need no reordering because all of them
                                            // are noDataValue.
                                            if (paddedDayCount > 1) {
                                                // the padded days were added newest first:
                                                // sort them in ascending order
                                                Collections.sort(newDayLabels);
                                            }

                                            // store the first element
                                            newMobileTotals.add(mobile);
                                            // The oldest real day lands right after the leading
                                            // padding, at index paddedDayCount, for example index
                                            // 3 when three days were padded.
                                            newWifiTotals.add(wifi);
                                            log.timber.Logger.debug("INSERTED OLDEST DAY=" + day + " PACKAGE=" + pack + "MOBILETOT=" + mobile + " WIFITOT=" + wifi);
                                            // Passing startDate as the bound below makes
                                            // getNextDay return null once a day reaches startDate;
                                            // if the oldest row is already startDate or later,
                                            // nextDate starts as null and no further rows or zero
                                            // days are added.
                                            newDayLabels.add(day);

                                            // since the first element has already a valid date,
                                            // retrieve the next day to keep the data continuous
                                            String nextDate = getNextDay(day, startDate);

                                            // for each day between the oldest and the effective current day,
                                            // check if the day read from the cursor corresponds to the next day,
                                            // starting from the oldest date detected
                                            while (cursor.moveToNext() && nextDate != null) {
                                                // extract the current element
                                                pack = cursor.getString(appCol);
                                                // Rows dated after startDate fail the check below
                                                // and are skipped; a yyyyMMdd string fits in an int,
                                                // so the numeric comparison follows date order.
                                                day = cursor.getString(dayCol);

                                                // consider only days up to the start date
                                                if ((Integer.valueOf(day) <= Integer.valueOf(startDate))) {
                                                    // check if there is a gap between consecutive days returned from DB:
                                                    // if any, fill the gap elements with zero values,
                                                    // in order to obtain a continuous data array
                                                    while ((!day.equalsIgnoreCase(nextDate)) && nextDate != null) {
                                                        // Example: with nextDate at D+1 and the row at D+3,
                                                        // the days D+1 and D+2 get zero totals and labels,
                                                        // then nextDate reaches D+3, matches the row and
                                                        // ends the loop.
                                                        newMobileTotals.add(0L);
                                                        newWifiTotals.add(0L);
                                                        newDayLabels.add(nextDate);
                                                        log.timber.Logger.debug("INSERTED MISSED DAY=" + nextDate + " PACKAGE=" + pack + "MOBILETOT=" + mobile + " WIFITOT=" + wifi);
                                                        // move to NEXT DAY
                                                        nextDate = getNextDay(nextDate, startDate);
                                                    }

                                                    // The row's own totals are read only after the gap
                                                    // is filled, so the zero days come before it in all
                                                    // three lists.
                                                    mobile = cursor.getLong(mobileCol);
                                                    wifi = cursor.getLong(wifiCol);
                                                    if (mobile > 0 || wifi > 0) {
                                                        hasData = true;
                                                    }

                                                    newMobileTotals.add(mobile);
                                                    newWifiTotals.add(wifi);
                                                    log.timber.Logger.debug("INSERTED DAY=" + day + " PACKAGE=" + pack + "MOBILETOT=" + mobile + " WIFITOT=" + wifi);
                                                    // After this add nextDate equals the row's day, so
                                                    // the step below moves it to the following day, or
                                                    // to null once startDate has been stored, which ends
                                                    // the outer loop.
                                                    newDayLabels.add(day);


                                                    // increase nextDate to the next day to consider
                                                    nextDate = getNextDay(nextDate, startDate);
                                                }
                                            }

                                            // fill the remaining days up to the start date with zero values
                                            while (nextDate != null) {
                                                // Covers the days after the newest row up to and
                                                // including startDate. Example: newest row D and
                                                // startDate D+2 append zero days D+1 and D+2; the
                                                // next call gets D+2 with bound D+2 and returns
                                                // null.
                                                newMobileTotals.add(0L);
                                                newWifiTotals.add(0L);
                                                newDayLabels.add(nextDate);

                                                log.timber.Logger.debug("INSERTED MISSED DAY=" + nextDate + " PACKAGE=" + pack + "MOBILETOT=" + mobile + " WIFITOT=" + wifi);
                                                // move to NEXT DAY
                                                nextDate = getNextDay(nextDate, startDate);
                                            }

                                            // pad the current week forward, from the day after
                                            // the start date to its last day, with no-data values
                                            switch (FormatUtils.getDayOfWeek(startDate)) {
                                                // Value 2 gets six no-data days after startDate, and
                                                // each later value one fewer, down to one day for
                                                // value 7; value 1 closes the week and gets none.
                                                // Example: value 4 adds the four days after
                                                // startDate.
                                                case 2:
                                                    paddedDayCount += 6;
                                                    // INSERT PADDED DATA
                                                    newMobileTotals.add(noDataValue);
                                                    newWifiTotals.add(noDataValue);
                                                    // A null bound makes getNextDay advance with no
                                                    // limit, so the padding can run past today.
                                                    day = getNextDay(startDate, null);
                                                    newDayLabels.add(day);

                                                    newMobileTotals.add(noDataValue);
                                                    newWifiTotals.add(noDataValue);
                                                    day = getNextDay(day, null);
                                                    newDayLabels.add(day);

                                                    newMobileTotals.add(noDataValue);
                                                    newWifiTotals.add(noDataValue);
                                                    day = getNextDay(day, null);
                                                    newDayLabels.add(day);

                                                    newMobileTotals.add(noDataValue);
                                                    newWifiTotals.add(noDataValue);
                                                    day = getNextDay(day, null);
                                                    newDayLabels.add(day);

                                                    newMobileTotals.add(noDataValue);
                                                    newWifiTotals.add(noDataValue);
                                                    day = getNextDay(day, null);
                                                    newDayLabels.add(day);

                                                    newMobileTotals.add(noDataValue);
                                                    newWifiTotals.add(noDataValue);
                                                    newDayLabels.add(getNextDay(day, null));

                                                    break;
                                                case 3:
                                                    paddedDayCount += 5;

                                                    newMobileTotals.add(noDataValue);
                                                    newWifiTotals.add(noDataValue);
                                                    day = getNextDay(startDate, null);
                                                    newDayLabels.add(day);

                                                    newMobileTotals.add(noDataValue);
                                                    newWifiTotals.add(noDataValue);
                                                    day = getNextDay(day, null);
                                                    newDayLabels.add(day);

                                                    newMobileTotals.add(noDataValue);
                                                    newWifiTotals.add(noDataValue);
                                                    day = getNextDay(day, null);
                                                    newDayLabels.add(day);

                                                    newMobileTotals.add(noDataValue);
                                                    newWifiTotals.add(noDataValue);
                                                    day = getNextDay(day, null);
                                                    newDayLabels.add(day);

                                                    newMobileTotals.add(noDataValue);
                                                    newWifiTotals.add(noDataValue);
                                                    newDayLabels.add(getNextDay(day, null));

                                                    break;
                                                case 4:
                                                    paddedDayCount += 4;
                                                    newMobileTotals.add(noDataValue);
                                                    newWifiTotals.add(noDataValue);
                                                    day = getNextDay(startDate, null);
                                                    newDayLabels.add(day);

                                                    newMobileTotals.add(noDataValue);
                                                    newWifiTotals.add(noDataValue);
                                                    day = getNextDay(day, null);
                                                    newDayLabels.add(day);

                                                    newMobileTotals.add(noDataValue);
                                                    newWifiTotals.add(noDataValue);
                                                    day = getNextDay(day, null);
                                                    newDayLabels.add(day);

                                                    newMobileTotals.add(noDataValue);
                                                    newWifiTotals.add(noDataValue);
                                                    newDayLabels.add(getNextDay(day, null));

                                                    break;
                                                case 5:
                                                    paddedDayCount += 3;
                                                    newMobileTotals.add(noDataValue);
                                                    newWifiTotals.add(noDataValue);
                                                    day = getNextDay(startDate, null);
                                                    newDayLabels.add(day);

                                                    newMobileTotals.add(noDataValue);
                                                    newWifiTotals.add(noDataValue);
                                                    day = getNextDay(day, null);
                                                    newDayLabels.add(day);

                                                    newMobileTotals.add(noDataValue);
                                                    newWifiTotals.add(noDataValue);
                                                    newDayLabels.add(getNextDay(day, null));

                                                    break;
                                                case 6:
                                                    paddedDayCount += 2;
                                                    newMobileTotals.add(noDataValue);
                                                    newWifiTotals.add(noDataValue);
                                                    day = getNextDay(startDate, null);
                                                    newDayLabels.add(day);

                                                    newMobileTotals.add(noDataValue);
                                                    newWifiTotals.add(noDataValue);
                                                    newDayLabels.add(getNextDay(day, null));

                                                    break;
                                                case 7:
                                                    paddedDayCount += 1;
                                                    newMobileTotals.add(noDataValue);
                                                    newWifiTotals.add(noDataValue);
                                                    newDayLabels.add(getNextDay(startDate, null));

                                                    break;
                                                default:
                                                    break;
                                            }

                                            // update the stored arrays
                                            if (mobileTotals != null && (mobileTotals.size() > 0)) {
                                                // clear and insert the new value
                                                synchronized (mobileTotals) {
                                                    // A stored non-empty list is cleared and refilled in
                                                    // place under a lock on that list, so code holding
                                                    // the same list object sees the new contents; a
                                                    // missing or empty list is replaced by a new one
                                                    // instead.
                                                    mobileTotals.clear();
                                                    mobileTotals.addAll(newMobileTotals);
                                                }
                                            } else {
                                                mobileTotals = new ArrayList<Long>();
                                                mobileTotals.addAll(newMobileTotals);
                                            }

                                            if ((wifiTotals != null) && (wifiTotals.size() > 0)) {
                                                // clear and insert the new value
                                                synchronized (wifiTotals) {
                                                    wifiTotals.clear();
                                                    wifiTotals.addAll(newWifiTotals);
                                                }
                                            } else {
                                                wifiTotals = new ArrayList<Long>();
                                                wifiTotals.addAll(newWifiTotals);
                                            }

                                            if (dayLabels != null && (dayLabels.size() > 0)) {
                                                // clear and insert the new value
                                                synchronized (dayLabels) {
                                                    dayLabels.clear();
                                                    dayLabels.addAll(newDayLabels);
                                                }
                                            } else {
                                                dayLabels = new ArrayList<String>();
                                                dayLabels.addAll(newDayLabels);

                                            }

                                            // historyDayCount is the list size minus every padded
                                            // day, clamped at 0. It is passed to the listener as
                                            // historyDays. For example, 3 leading and 4
                                            // trailing padded days in a 21-entry list give 14.
                                            historyDayCount = (dayLabels.size() - paddedDayCount) >= 0 ? dayLabels.size() - paddedDayCount : 0;
                                            // For example, 21 entries give lastIndex 20.
                                            int lastIndex = dayLabels.size() - 1;


                                            // AppStatisticsActivity receives the full series
                                            // length.
                                            AppStatisticsActivity.setCurrentIndex(dayLabels.size());

                                            // The first window covers the last pageSize entries:
                                            // with 21 entries and a page size of 7, startIndex is
                                            // 14 and the window 14..20 is the current week; with
                                            // fewer entries than the page size it starts at 0.
                                            int startIndex = (lastIndex - AppStatisticsActivity.getPageSize() + 1) >= 0 ? lastIndex - AppStatisticsActivity.getPageSize() + 1 : 0;

                                            // Axis labels and segment count are applied again
                                            // before the first window is shown.
                                            configureChart();

                                            // set the values from BEGIN to END
                                            showRange(startIndex, lastIndex);

                                        } catch (Exception e) {
                                            // A failure while reading or building reports no data;
                                            // lists not yet replaced keep their previous contents.
                                            e.printStackTrace();

                                            // an exception occurred while retrieving values:
                                            // report the absence of data
                                            showChart(false, null, null, null, null);
                                        }
                                } else {
                                    // load state not handled: report the absence of data
                                    showChart(false, null, null, null, null);
                                }
                            } else {
                                // no cursor: report the absence of data
                                showChart(false, null, null, null, null);
                            }
                        }
                    } catch (Exception e) {
                        // Catches failures raised outside the inner block, such as from getCount,
                        // and likewise reports no data.
                        e.printStackTrace();
                        showChart(false, null, null, null, null);
                    }
            }
        });
        readThread.start();
    }

    // fill the structures that refer to ONLY THE PERIOD
    // THAT IS IN THAT MOMENT BEING PRESENTED ON SCREEN;
    // (from, upTo) defines the visible range
    @Override
    public void showRange(int from, int upTo) {
        // Both ends are clamped against the stored lists: an end past the last index becomes the
        // last index, while a negative end or mismatched list sizes give -1, which reports no
        // data. Example: showRange(14, 25) on 21 entries shows 14..20.
        final int clampedFrom, clampedUpTo;

        clampedFrom = clampIndex(from);
        clampedUpTo = clampIndex(upTo);

        if (clampedFrom >= 0 && clampedUpTo >= 0) {
            // copyVisibleRange also sets singlePoint and selectedPosition, which showChart reads,
            // so it has to run before showChart.
            copyVisibleRange(clampedFrom, clampedUpTo);
            // Each series is scaled with the other visible list passed as the second argument and
            // with the same NaN mode and noDataValue.
            ArrayList<Float> scaledMobileTotals = FormatUtils.scaleSizeValues(visibleMobileTotals, visibleWifiTotals, 0, chartView.useNaN, noDataValue);
            ArrayList<Float> scaledWifiTotals = FormatUtils.scaleSizeValues(visibleWifiTotals, visibleMobileTotals, 0, chartView.useNaN, noDataValue);
            // unit label for the visible values
            unitLabel = FormatUtils.getLargestUnit(visibleMobileTotals, visibleWifiTotals, 0, chartView.useNaN, noDataValue);
            // hasData for the whole series, not the contents of the window, decides whether the
            // chart or the no-data message appears.
            showChart(hasData, scaledMobileTotals, scaledWifiTotals, unitLabel, visibleDayLabels);
        } else {
            showChart(false, null, null, null, null);
        }
    }

    // reset the view to the default period and reload the data
    @Override
    public void resetToDefaultPeriod() {

        // Restores the default load mode and clears the selected position, then restarts the
        // loader so onLoadFinished rebuilds the series and shows the latest window again.
        loadState = defaultLoadState;
        // reset the selected position
        LineGraphFragment.resetSelectedPosition();
        // restart the loader
        FragmentActivity parentActivity = getActivity();
        parentActivity.getSupportLoaderManager().restartLoader(loaderId, null, this);

    }

    // copy the visible values in the range from <- from / upTo <- upTo
    private void copyVisibleRange(int from, int upTo) {

        // The visible lists are reused across calls: cleared when present, created on first use.
        if (visibleMobileTotals != null)
            visibleMobileTotals.clear();
        else
            visibleMobileTotals = new ArrayList<Long>();

        if (visibleWifiTotals != null)
            visibleWifiTotals.clear();
        else
            visibleWifiTotals = new ArrayList<Long>();

        if (visibleDayLabels != null)
            visibleDayLabels.clear();
        else
            visibleDayLabels = new ArrayList<String>();

        long currCellValue;
        int realValueCount = 0;

        // Starts true and turns false once a second mobile value other than noDataValue is seen;
        // only mobile values are counted, and with NaN mode off it stays true.
        singlePoint = true;

        // Both ends are inclusive: from 14 to 20 copies seven entries. The indices must already be
        // clamped, because get throws for an index outside the lists.
        while (from <= upTo) {

            // register the current value for the mobileTotals
            currCellValue = mobileTotals.get(from);
            visibleMobileTotals.add(currCellValue);
            // register the current value for the wifiTotals
            visibleWifiTotals.add(wifiTotals.get(from));
            // retrieve the date label too
            visibleDayLabels.add(dayLabels.get(from));

            // start counting to detect single point
            if (chartView.useNaN && (currCellValue != noDataValue)) {
                // Example: a window whose mobile values are all noDataValue except one keeps
                // singlePoint true; a second real value makes it false.
                realValueCount++;
                if (realValueCount > 1)
                    singlePoint = false;
            }

            from++;

        }

        // register the current upTo as the current selected position
        LineGraphFragment.setSelectedPosition(upTo);

    }

    // clamp the index to comply with
    // the actual array size (if it changes)
    private int clampIndex(int index) {
        // Returns the index unchanged when it fits, the last index when it is too large, and -1
        // when it is negative or when the three stored lists are missing or differ in size.
        // Example with 21 entries: 25 gives 20, -3 gives -1, 5 gives 5.
        int validIndex = index;

        if (mobileTotals != null && dayLabels != null  && wifiTotals != null && wifiTotals != null
                && mobileTotals.size() == dayLabels.size() && wifiTotals.size() == dayLabels.size() && mobileTotals.size() == wifiTotals.size()) {

            // clamp the values according to the actual array size
            if (index < 0 || (index >= dayLabels.size())) {
                if (index >= dayLabels.size())
                    validIndex = dayLabels.size() - 1;
                else
                    // when < 0, set the index to -1 to validate the error
                    validIndex = -1;
            }
        } else
            // invalidate the index since the subordinate array sizes mismatch
            // USE -1 to notify, as an alternative to return null
            validIndex = -1;
        return validIndex;
    }

    /**
     * Nothing to release here: the series live in copied lists, not in the cursor.
     */
    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }

    /**
     * The view work runs through runOnUiThread, so this can be called from the read thread; when
     * the fragment is detached or the activity is finishing nothing is shown and the listener is
     * not called. With dataAvailable false every other argument may be null.
     */
    private void showChart(final boolean dataAvailable, final ArrayList<Float> mobileDataPoints, final ArrayList<Float> wifiDataPoints, final String currUnitLabel, final ArrayList<String> dataLabels) {

        try {
            if (isAdded() && getActivity() != null && !getActivity().isFinishing())
                getActivity().runOnUiThread(new Runnable() {
                    public void run() {
                        try {
                            if (dataAvailable) {


                                // copy the values into primitive arrays
                                int count = 0;

                                // The arrays take the length of the longer list; slots left over
                                // in the shorter one stay 0, and null elements also become 0.
                                float[] mobileArray = new float[Math.max(mobileDataPoints.size(), wifiDataPoints.size())];
                                float[] wifiArray = new float[mobileArray.length];

                                for (Float val : mobileDataPoints) {
                                    mobileArray[count++] = val != null ? val : 0;
                                }

                                count = 0;
                                for (Float val : wifiDataPoints) {
                                    wifiArray[count++] = val != null ? val : 0;
                                }

                                graphLayout.setVisibility(View.VISIBLE);
                                loadingMessageView.setVisibility(View.GONE);

                                chartView.setUnitLabel(currUnitLabel);

                                // The single-point flag computed by copyVisibleRange is passed
                                // only in NaN mode.
                                if (chartView.useNaN)
                                    chartView.setIsSinglePoint(singlePoint);

                                // add data points
                                chartView.addSeries(mobileArray, "mobile", getActivity().getResources().getColor(R.color.stats_mobile_color), 0);
                                // Mobile is added as series 0 and wifi as series 1, each with its
                                // color resource; the listener then gets the selected position
                                // plus one, e.g. 21 for a window ending at index 20, and
                                // historyDayCount.
                                chartView.addSeries(wifiArray, "wifi", getActivity().getResources().getColor(R.color.stats_wifi_color), 1);

                                // update model with values
                                listener.onGraphDataReady(packageName, dataLabels, String.valueOf(LineGraphFragment.getSelectedPosition()+1), String.valueOf(historyDayCount));

                            } else {
                                // the data are not available: hide the graph
                                graphLayout.setVisibility(View.GONE);
                                // The listener receives whatever dataLabels was passed, which can
                                // be null, and "0" for both counts.
                                loadingMessageView.setVisibility(View.VISIBLE);
                                // display the message
                                loadingMessageView.setText(getActivity().getString(R.string.stat_data_notavail_message));

                                // update model with empty values (data not available)
                                listener.onGraphDataReady(packageName, dataLabels, String.valueOf(0), String.valueOf(0));

                            }

                        } catch (Exception e) {
                            // Exceptions on the UI thread are only printed, so a failure here
                            // leaves the views as they were.
                            e.printStackTrace();
                        }
                    }
                });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Returns the day after currDayInHistory as yyyyMMdd, or null when lastDayInHistory is set and
     * not later than currDayInHistory, or when parsing fails. The bound is compared as strings,
     * which matches date order for yyyyMMdd. Example with bound D+2: D+1 gives D+2 and D+2 gives
     * null, so callers include the bound day and stop after it. A null bound never stops.
     */
    private String getNextDay(String currDayInHistory, String lastDayInHistory) {
        String nextDayInHistory = null;

        log.timber.Logger.debug("getNextDayInHistory: currDayInHistory=" + currDayInHistory);
        // no next day once the last day has been reached or passed

        if (!(lastDayInHistory!=null) || lastDayInHistory.compareTo(currDayInHistory) > 0) {

            // move to the next date
            Calendar calendar = Calendar.getInstance();
            // Adding one day through Calendar rolls over month and year ends correctly.
            SimpleDateFormat dayFormat = new SimpleDateFormat("yyyyMMdd");
            try {
                calendar.setTime(dayFormat.parse(currDayInHistory));
                calendar.add(Calendar.DATE, 1);
                nextDayInHistory = DateFormat.format("yyyyMMdd", calendar.getTime()).toString();
            } catch (ParseException e) {
                // A parse failure leaves the result null, which ends the callers' fill loops.
                e.printStackTrace();
            }
            log.timber.Logger.debug("getNextDayInHistory: nextDayInHistory=" + nextDayInHistory);
        }
        return nextDayInHistory;
    }

    /**
     * Returns the day before currDayInHistory as yyyyMMdd, with no bound; the result is null when
     * the input cannot be parsed.
     */
    private String getPreviousDay(String currDayInHistory) {

        log.timber.Logger.debug("getNextDayInHistory: currDayInHistory=%s", currDayInHistory);
        String prevDayInHistory = null;

        // move to the previous date
        Calendar calendar = Calendar.getInstance();
        SimpleDateFormat dayFormat = new SimpleDateFormat("yyyyMMdd");
        try {
            calendar.setTime(dayFormat.parse(currDayInHistory));
            // Subtracting through Calendar crosses month and year starts correctly.
            calendar.add(Calendar.DATE, -1);
            prevDayInHistory = DateFormat.format("yyyyMMdd", calendar.getTime()).toString();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        log.timber.Logger.debug("getPrevDayInHistory: prevDayInHistory=%s", prevDayInHistory);

        return prevDayInHistory;
    }

}
