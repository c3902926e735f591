/*
 * Shows per-app mobile traffic totals as a paged bar chart for today, the last seven days or the
 * last thirty days, with wifi totals as paired bars in double mode, limited to launcher or
 * non-launcher apps. Period buttons and resetToDefaultPeriod restart a CursorLoader on the
 * activity's loader manager. onLoadFinished reads the cursor on a new thread into totals and
 * packageNames, showRange copies one page into the selected lists, and showGraph posts that page
 * to the UI thread and to the host through OnGraphDataListener. The static currentPosition marks
 * the last item shown, so it is shared by every instance and is reset to -1 before new data is
 * paged from its start. A second loader finds the earliest stored day for the "device" rows and
 * hands it to the activity and to the preferences.
 */
package it.ixdevex.timcheckapp.statistics;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import it.ixdevex.android.mygraphlibrary.chartview.BarChartView;
import it.ixdevex.timcheckapp.R;
import it.ixdevex.timcheckapp.application.TimCheckApp;
import it.ixdevex.timcheckapp.bean.StringHolder;
import it.ixdevex.timcheckapp.core.FormatUtils;
import it.ixdevex.timcheckapp.trafficmonitor.TrafficProviderNew;

import java.util.ArrayList;
import java.util.List;

import log.timber.Logger;

public class TrafficGraphFragment extends BaseGraphFragment implements LoaderManager.LoaderCallbacks<Cursor> {
    SharedPreferences prefs;
    private TextView loadingMessage;
    private ImageView todayButton,weekButton,monthButton;
    private TextView todayLabel,weekLabel,monthLabel;
    private String todayDate,sevenDaysAgo,thirtyDaysAgo;
    /**
     * In double mode this holds two entries per package, mobile at index 2i and wifi at 2i+1;
     * otherwise it holds one mobile total per package. Index i of packageNames names the package
     * for those entries.
     */
    private ArrayList<Long> totals;
    private ArrayList<Long> selectedTotals;
    private ArrayList<String> packageNames;
    private ArrayList<String> selectedPackageNames;
    private String unitLabel;
    private OnGraphDataListener dataListener;
    /**
     * Set in onLoadFinished, and true only when some included package has a non-zero mobile or
     * wifi total, so an all-zero result is drawn as the no-data state.
     */
    boolean hasData;
    /**
     * Index of the last package on the current page, or -1 before any page is shown. It is static,
     * so all instances of this fragment read and move the same value.
     */
    private static int currentPosition;
    private String graphType;
    private View graphContainer;
    /**
     * 10 is today, 11 the last seven days and 12 the last thirty days; onCreateLoader and
     * updatePeriodButtons key on these values.
     */
    private int selectedPeriod = 10;
    /**
     * These ids are used with the activity's loader manager, where restarting an id replaces the
     * loader registered under it.
     */
    private final int barsLoaderId = 50;
    private final int firstDayLoaderId = 51;

    StringHolder deviceInfo;
    Context context;

    public static int getCurrentPosition() {
        return currentPosition;
    }

    public static void setCurrentPosition(int currentPosition) {
        TrafficGraphFragment.currentPosition = currentPosition;
    }

    public static void resetCurrentPosition() {
        currentPosition = -1;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        TimCheckApp.getComponent().inject(this);
        FragmentActivity activity = getActivity();
        // The host activity must implement OnGraphDataListener, or attaching fails with a
        // ClassCastException that names the activity.
        try {
            dataListener = (OnGraphDataListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnGraphDataListener");
        }
    }

    /**
     * The graph type is kept in the arguments, and "double" turns on paired mobile/wifi bars.
     * onCreate reads these arguments, so instances must come from this method.
     */
    public static TrafficGraphFragment newInstance(String fragmentGraphType){
        TrafficGraphFragment fragment = new TrafficGraphFragment();
        Bundle args = new Bundle();
        args.putString("graph_type_key", fragmentGraphType);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        graphType = getArguments().getString("graph_type_key");
        // The date bounds are computed once here, so the today, week and month queries keep them
        // until the fragment is created again.
        todayDate = FormatUtils.getTodayString();
        resetCurrentPosition();
        sevenDaysAgo = FormatUtils.getDateSevenDaysAgo();
        Logger.debug("Seven Days Ago:      %s ",sevenDaysAgo );
        thirtyDaysAgo = FormatUtils.getDateThirtyDaysAgo();
        Logger.debug("Thirty Days Ago:     %s ",thirtyDaysAgo );
    }

    @Override
    public void onSaveInstanceState(Bundle outState){
        super.onSaveInstanceState(outState);
        outState.putString("unitLabel",unitLabel);
    }

    /**
     * Highlights the button for period 10, 11 or 12 and leaves all three buttons unchanged for any
     * other value.
     */
    private void updatePeriodButtons(int selectedPeriod){

        if (selectedPeriod == 10) {
            todayButton.setBackgroundResource(R.drawable.period_btn_sel);
            weekButton.setBackgroundResource(R.drawable.period_btn_normal);
            monthButton.setBackgroundResource(R.drawable.period_btn_normal);

        } else if (selectedPeriod == 11) {
            todayButton.setBackgroundResource(R.drawable.period_btn_normal);
            weekButton.setBackgroundResource(R.drawable.period_btn_sel);
            monthButton.setBackgroundResource(R.drawable.period_btn_normal);
        } else if (selectedPeriod == 12){

            todayButton.setBackgroundResource(R.drawable.period_btn_normal);
            weekButton.setBackgroundResource(R.drawable.period_btn_normal);
            monthButton.setBackgroundResource(R.drawable.period_btn_sel);

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView;
        rootView = inflater.inflate(R.layout.fragment_bargraph_layout,null);

        graphContainer = rootView.findViewById(R.id.graph_layout);
        loadingMessage = (TextView)rootView.findViewById(R.id.loading_message);

        // View.findViewById returns the view itself when its id matches, so chartView is
        // graphContainer cast to BarChartView.
        BarChartView chartView = (BarChartView)graphContainer.findViewById(R.id.graph_layout);
        if (graphType.contentEquals("double")) {
            chartView.setDoubleBars(true);
            chartView.setDefaultBarNum(8);
            chartView.setFirstColor(ContextCompat.getColor(getContext(), R.color.stats_mobile_color));
            chartView.setSecondColor(ContextCompat.getColor(getContext(), R.color.stats_wifi_color));
            chartView.setShowingBarLabel(false);
        }

        todayButton = (ImageView)rootView.findViewById(R.id.btnToday);
        weekButton = (ImageView)rootView.findViewById(R.id.btnWeek);
        monthButton = (ImageView)rootView.findViewById(R.id.btnMonth);

        todayLabel = (TextView)rootView.findViewById(R.id.txtToday);
        weekLabel = (TextView)rootView.findViewById(R.id.txtWeek);
        monthLabel = (TextView)rootView.findViewById(R.id.txtMonth);

        // A new fragment starts on period 10, so the today button is highlighted first.
        updatePeriodButtons(selectedPeriod);

        todayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A click on the period already selected does nothing. Otherwise the position goes
                // back to -1, so the new totals are paged from their first package, and the
                // restarted bars loader builds the new period's query in onCreateLoader.
                if (selectedPeriod != 10) {
                    selectedPeriod = 10;
                    resetCurrentPosition();
                    getActivity().getSupportLoaderManager().restartLoader(barsLoaderId, null, TrafficGraphFragment.this);
                    updatePeriodButtons(selectedPeriod);
                }
            }
        });

        weekButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectedPeriod != 11) {
                    selectedPeriod = 11;
                    resetCurrentPosition();
                    getActivity().getSupportLoaderManager().restartLoader(barsLoaderId, null, TrafficGraphFragment.this);
                    updatePeriodButtons(selectedPeriod);

                }
            }
        });

        monthButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectedPeriod != 12) {
                    selectedPeriod = 12;
                    resetCurrentPosition();

                    getActivity().getSupportLoaderManager().restartLoader(barsLoaderId, null, TrafficGraphFragment.this);
                    updatePeriodButtons(selectedPeriod);

                }

            }
        });

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);


        // On a fresh start the chart stays hidden behind the loading message until showGraph has
        // data; after a restore the graph container is shown at once.
        if (savedInstanceState == null){
            graphContainer.setVisibility(View.GONE);
            loadingMessage.setVisibility(View.VISIBLE);
        }else{
            graphContainer.setVisibility(View.VISIBLE);
            loadingMessage.setVisibility(View.GONE);
        }
    }

    /**
     * Rows whose packName is "device", ordered by day ascending, so the first row carries the
     * earliest stored day.
     */
    private CursorLoader createDeviceLoader(){
        Uri baseUri = TrafficProviderNew.dayUri;
        String[] projection = { "packName", "day"};
        String[] selectArgs = new String[] {"device"};
        return new CursorLoader(getActivity(), baseUri, projection, "packName = ?", selectArgs, "day ASC");
    }

    /**
     * Only today's rows, with the mobile and wifi totals each computed as received plus sent
     * bytes, largest mobile total first.
     */
    private CursorLoader createTodayLoader(){
        Uri baseUri = TrafficProviderNew.dayUri;
        String[] projection = {"packName", "(mobileRx+mobileTx) AS MOBILE_TOT",
                "(wifiRx+wifiTx) AS WIFI_TOT" };
        String[] selectArgs = new String[] {todayDate};
        return new CursorLoader(getActivity(), baseUri, projection, "day = ?", selectArgs, "MOBILE_TOT DESC");
    }


    /**
     * Sums received plus sent bytes over days strictly after sevenDaysAgo; the month loader below
     * does the same after thirtyDaysAgo. Both sort by MOBILE_TOT descending, so the first page
     * holds the largest mobile totals.
     */
    private CursorLoader createWeekLoader() {
        Uri baseUri = TrafficProviderNew.appListUri;
        String[] projection = {"packName", "SUM (mobileRx+mobileTx) AS MOBILE_TOT",
                "SUM (wifiRx+wifiTx) AS WIFI_TOT"};
        String[] selectArgs = new String[] {sevenDaysAgo};
        return new CursorLoader(getActivity(), baseUri, projection, "day > ?", selectArgs, "MOBILE_TOT DESC");
    }

    private CursorLoader createMonthLoader() {

        Uri baseUri = TrafficProviderNew.appListUri;
        String[] projection = {"packName", "SUM (mobileRx+mobileTx) AS MOBILE_TOT",
                "SUM (wifiRx+wifiTx) AS WIFI_TOT"};
        String[] selectArgs = new String[] {thirtyDaysAgo};
        return new CursorLoader(getActivity(), baseUri, projection, "day > ?", selectArgs, "MOBILE_TOT DESC");
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Returns null for an unknown id, or for a selectedPeriod outside 10 to 12.
        switch (id) {
            case barsLoaderId:
                switch (selectedPeriod) {
                    case 10:
                        return createTodayLoader();
                    case 11:
                        return createWeekLoader();
                    case 12:
                        return createMonthLoader();

                }
                break;
            case firstDayLoaderId:
                return createDeviceLoader();

        }
        return null;
    }

    @Override
    public void onLoadFinished(final Loader<Cursor> loader, final Cursor cursor) {

        // Reading the cursor and filtering packages run on a new thread; all changes to the views
        // go through showGraph, which posts them to the UI thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Work stops silently if, by the time the thread runs, the fragment has been
                // detached or the activity is finishing.
                if (isAdded() && getActivity() != null) {
                    boolean activityIsFinishing = getActivity().isFinishing();
                    try {
                        if (!activityIsFinishing) {

                            switch (loader.getId()) {
                                case barsLoaderId:
                                    Logger.debug("LOADER DATI");

                                    if (cursor != null) {
                                        hasData = false;
                                        // An empty cursor shows the no-data message, and this
                                        // break leaves the switch, so the code after this block is
                                        // skipped.
                                        if (cursor.getCount() <= 0) {
                                            showGraph(false, null, null, null);
                                            break;
                                        }
                                        int packNameColIndex, mobileTotColIndex, wifiTotColIndex;
                                        long currentMobileTot, currentWifiTot;
                                        String currentPackageName;
                                        packNameColIndex = cursor.getColumnIndexOrThrow("packName");
                                        mobileTotColIndex = cursor.getColumnIndexOrThrow("MOBILE_TOT");
                                        wifiTotColIndex = cursor.getColumnIndexOrThrow("WIFI_TOT");


                                        ArrayList<Long> totalsTmp = new ArrayList<Long>();
                                        ArrayList<String> packageNamesTmp = new ArrayList<String>();

                                        // Rows are read as mobile/wifi pairs in double mode;
                                        // single mode keeps one total, the mobile one, per name.
                                        while (cursor != null && cursor.moveToNext()) {
                                            currentPackageName = cursor.getString(packNameColIndex);

                                            // Packages outside the current category are dropped
                                            // before their totals are read, so totals and
                                            // packageNames hold only shown packages, in cursor
                                            // order.
                                            if (isPackageIncluded(currentPackageName)) {
                                                currentMobileTot = cursor.getLong(mobileTotColIndex);
                                                currentWifiTot = cursor.getLong(wifiTotColIndex);
                                                if (currentMobileTot > 0 || currentWifiTot > 0) {
                                                    hasData = true;
                                                }
                                                totalsTmp.add(Long.valueOf(currentMobileTot));
                                                // Example in double mode: included rows A (mobile
                                                // 300, wifi 50) and B (mobile 100, wifi 0) give
                                                // totals [300, 50, 100, 0] and packageNames [A, B].
                                                if (graphType.contentEquals("double")) {
                                                    totalsTmp.add(Long.valueOf(currentWifiTot));
                                                }

                                                Logger.debug("DAY=%s PACKAGE=%s MOBILETOT=%d WIFITOT=%d", ""
                                                        , currentPackageName
                                                        , currentMobileTot
                                                        , currentWifiTot);

                                                packageNamesTmp.add(currentPackageName);
                                            }
                                        }


                                        // A non-empty list is refilled in place under its own
                                        // lock; a missing or empty list is replaced by a new one.
                                        if (totals != null && totals.size() > 0) {
                                            synchronized (totals) {
                                                totals.clear();
                                                totals.addAll(totalsTmp);
                                            }
                                        } else {
                                            totals = new ArrayList<Long>();
                                            totals.addAll(totalsTmp);
                                        }

                                        if (packageNames != null && packageNames.size() > 0) {
                                            synchronized (packageNames) {
                                                packageNames.clear();
                                                packageNames.addAll(packageNamesTmp);
                                            }
                                        } else {
                                            packageNames = new ArrayList<String>();
                                            packageNames.addAll(packageNamesTmp);
                                        }
                                        // The page runs from the item after currentPosition to
                                        // step-size items later. After a reset to -1 with a step
                                        // size of 5, that is items 0 to 4, and showRange clamps
                                        // the end to the last package.
                                        int startRange = getCurrentPosition() + 1;
                                        int endRange = getCurrentPosition() + FilteredStatisticsActivity.getStepSize();
                                        showRange(startRange, endRange);
                                        break;
                                    }
                                    // Reached only when the cursor is null.
                                    showGraph(false, null, null, null);
                                    break;
                                case firstDayLoaderId:
                                    Logger.debug("LOADER for FIRSTDAY");
                                    String firstDayStr = null;
                                    // Only the first row is read, and it holds the earliest day
                                    // because of the ascending sort in createDeviceLoader.
                                    if (cursor != null && cursor.getCount() > 0) {
                                        int dayColIndex = cursor.getColumnIndexOrThrow("day");
                                        cursor.moveToFirst();
                                        firstDayStr = cursor.getString(dayColIndex);
                                        if (firstDayStr != null) {
                                            FilteredStatisticsActivity.setFirstDay(firstDayStr);
                                            prefs.edit().putString("firstdayInDb", firstDayStr).apply();
                                            Logger.debug("FirstDay in DB:%s", firstDayStr);
                                        }
                                    }
                                    break;
                                default:
                                    Logger.warn("Invalid LOADER");
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }

    /**
     * The category comes from the host activity cast to FilteredStatisticsActivity, so this
     * fragment works only inside that activity.
     */
    private boolean isPackageIncluded(String currentPackageName){
        boolean isIncluded = false;

        // category 0 shows launcher apps, any other category shows the remaining packages
        if (((FilteredStatisticsActivity)getActivity()).getSavedCategory() == 0){
            isIncluded = isLauncherApp(currentPackageName);
        }else{
            isIncluded = isNotLauncherApp(currentPackageName);
        }
        return isIncluded;
    }

    /**
     * True only when the name differs, ignoring case, from deviceInfo's text and some activity
     * that answers ACTION_MAIN with CATEGORY_LAUNCHER belongs to that package. The package manager
     * is queried again for each row.
     */
    private boolean isLauncherApp(String currentPackageName){
        boolean isLauncherApp = false;
        Intent launcherIntent;
        if (!currentPackageName.equalsIgnoreCase(deviceInfo.getText()) ){
            launcherIntent = new Intent(Intent.ACTION_MAIN,null);
            launcherIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            List<ResolveInfo> resolveInfos = context.getPackageManager().queryIntentActivities(launcherIntent, 0);

            for (ResolveInfo info:resolveInfos){
                if (currentPackageName.equals(info.activityInfo.packageName)){
                    isLauncherApp = true;
                    break;
                }
            }
        }

        return isLauncherApp;
    }

    /**
     * Null, "device" and deviceInfo's text return false here, so those rows never count as
     * non-launcher apps. Any other name is true unless it owns a launcher activity.
     */
    private boolean isNotLauncherApp(String currentPackageName){
        if (currentPackageName == null || currentPackageName.equalsIgnoreCase("device") ||
                currentPackageName.equalsIgnoreCase(deviceInfo.getText()) ){return false;}
        boolean isNotLauncherApp = true;
        Intent launcherIntent;
        launcherIntent = new Intent(Intent.ACTION_MAIN,null);
        launcherIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        List<ResolveInfo> resolveInfos = context.getPackageManager().queryIntentActivities(launcherIntent, 0);
        for (ResolveInfo info:resolveInfos){
            if (currentPackageName.equals(info.activityInfo.packageName)){
                isNotLauncherApp = false;
                break;
            }
        }
        return isNotLauncherApp;
    }

    @Override
    public void showRange(int startRange, int endRange){
        startRange = clampIndex(startRange);
        endRange = clampIndex(endRange);
        if (startRange >= 0 && endRange >= 0){
            fillSelectedRange(startRange,endRange);
            ArrayList<Float> sizes = FormatUtils.scaleSizeValues(selectedTotals, null, 0L, false, 0L);
            unitLabel = FormatUtils.getLargestUnit(selectedTotals, null, 0L, false, 0L);
            showGraph(hasData, sizes, unitLabel, selectedPackageNames);
        }else{
            showGraph(false,null,null,null);
        }
    }

    @Override
    public void resetToDefaultPeriod(){
        selectedPeriod = 10;
        resetCurrentPosition();
        getActivity().getSupportLoaderManager().restartLoader(barsLoaderId, null, TrafficGraphFragment.this);
        getActivity().getSupportLoaderManager().restartLoader(firstDayLoaderId, null, this);
        updatePeriodButtons(selectedPeriod);
    }

    /**
     * In double mode with startRange 1 and endRange 2, j runs over 2 and 3, then 4 and 5, adding
     * the mobile and wifi entries of packages 1 and 2. Indices must already be clamped, since an
     * out-of-range i throws. currentPosition becomes endRange, so the next page starts after it.
     */
    private void fillSelectedRange(int startRange, int endRange){
        if (selectedTotals != null) {
            selectedTotals.clear();
        } else {
            selectedTotals = new ArrayList<Long>();
        }
        if (selectedPackageNames != null){
            selectedPackageNames.clear();
        }else{
            selectedPackageNames = new ArrayList<String>();
        }
        boolean isDoubleGraph = graphType.contentEquals("double");

        for (int i=startRange; i <= endRange; i++) {
            if (isDoubleGraph) {
                for (int j=i*2; j < ((i*2)+2); j++) {
                    selectedTotals.add(totals.get(j));
                }
            } else {
                selectedTotals.add(totals.get(i));
            }
            selectedPackageNames.add(packageNames.get(i));
        }
        setCurrentPosition(endRange);

    }

    /**
     * Returns -1 when either list is null, when their sizes don't match the layout (twice as many
     * totals in double mode), or when position is negative. A position past the end becomes the
     * last index, so 7 with five packages gives 4, and with no packages this gives -1.
     */
    private int clampIndex(int position){
        if (totals == null || packageNames == null || ((graphType != null && graphType.contentEquals("double")) ?
                (totals.size() != (packageNames.size()*2)) : (totals.size() != packageNames.size()))){ position = -1;}
        else{
            if ((position < 0) || (position >= packageNames.size())){
                if (position >= packageNames.size()){
                    position=packageNames.size()-1;
                }else position=-1;
            }
        }
        return position;
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        //NOTHING

    }

    /**
     * The packageNames parameter shadows the field, so the total count is read from
     * TrafficGraphFragment.this.packageNames.
     */
    private void showGraph(final boolean hasData, final ArrayList<Float> barValues,
                           final String graphUnitLabel, final ArrayList<String> packageNames){
        try{
            if  (isAdded() && getActivity() != null &&
                    !getActivity().isFinishing() ) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                    try{
                        if (hasData) {
                            BarChartView chartView = (BarChartView) graphContainer.findViewById(R.id.graph_layout);
                            chartView.setData(barValues);
                            chartView.setUnitLabel(graphUnitLabel);

                            graphContainer.setVisibility(View.VISIBLE);
                            loadingMessage.setVisibility(View.GONE);
                            // currentPage is the last shown index plus one, so "5" after items 0
                            // to 4, and totPage is the number of included packages; in the no-data
                            // branch both are reported as "0".
                            dataListener.onGraphDataUpdated(packageNames,
                                    String.valueOf(getCurrentPosition() + 1),
                                    String.valueOf(TrafficGraphFragment.this.packageNames.size()),
                                    TrafficGraphFragment.this.selectedPeriod);
                        } else {
                            graphContainer.setVisibility(View.GONE);
                            loadingMessage.setVisibility(View.VISIBLE);
                            loadingMessage.setText(getActivity().getString(R.string.stat_data_notavail_message));
                            dataListener.onGraphDataUpdated(packageNames,
                                    String.valueOf(0),
                                    String.valueOf(0),
                                    TrafficGraphFragment.this.selectedPeriod);
                        }
                    }catch(Exception e){e.printStackTrace();}
                    }
                });
            }
        } catch(Exception e){e.printStackTrace();}
    }

    public interface OnGraphDataListener {
        public void onGraphDataUpdated(ArrayList<String> packageNames, String currentPage,String totPage, int graphPeriod);
    }
}
