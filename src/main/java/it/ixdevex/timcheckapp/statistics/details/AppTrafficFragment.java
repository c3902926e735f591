/*
 * Shows, for one app package, how its traffic since the start of the current month splits between
 * mobile and Wi-Fi, as two percentages. newInstance stores the package name in the arguments, and
 * onCreate reads it back together with the month start and month name. onActivityCreated then
 * starts loader 140, whose CursorLoader sums the app's rows from the provider's app-list URI.
 * onLoadFinished reads the cursor on a worker thread held in readThread, and showTrafficSplit
 * posts the result to the UI thread, either filling in the two percentage labels or showing a
 * not-available message.
 */
package it.ixdevex.timcheckapp.statistics.details;

import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.app.Fragment;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import it.ixdevex.timcheckapp.R;
import it.ixdevex.timcheckapp.core.FormatUtils;
import it.ixdevex.timcheckapp.trafficmonitor.TrafficProviderNew;
import it.ixdevex.timcheckapp.utils.AppUtils;

import java.text.DecimalFormat;

public class AppTrafficFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * Identifies this fragment's loader; onLoadFinished ignores cursors delivered by a loader with
     * any other id.
     */
    private final int loaderId = 140;
    private String dayFilter;
    private String monthTitle;

    private TextView titleView;
    private TextView subtitleView;
    private TextView headerView;
    private TextView sysTrafficLabel;
    private TextView appsTrafficLabel;
    private TextView appsTrafficValue;
    private TextView sysTrafficValue;
    private TextView loadingMessage;
    private LinearLayout appTrafficLayout;

    private String appPackName;
    /**
     * Set on the worker thread while the cursor is read: it becomes true once any row has a
     * positive mobile or Wi-Fi total.
     */
    private boolean hasData;
    /**
     * The last reader thread started by onLoadFinished, kept so that the next delivery can wait on
     * it before it starts another one.
     */
    private Thread readThread;

    /**
     * The package name travels in the arguments Bundle under "appPack", which onCreate reads back.
     * A fragment created any other way has null arguments, and onCreate then throws a
     * NullPointerException.
     */
    public static AppTrafficFragment newInstance(String packName){
        AppTrafficFragment instance = new AppTrafficFragment();

        Bundle args = new Bundle();
        args.putString("appPack",packName);

        instance.setArguments(args);
        return instance;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate( savedInstanceState);

        appPackName = getArguments().getString("appPack");

        // Both values are fixed when the fragment is created: the filter is the lower bound for
        // the loader's day >= ? condition, and the month name becomes the header text.
        dayFilter = FormatUtils.getFirstDayOfMonth();
        monthTitle = FormatUtils.getCurrentMonthName();
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);

    }

    // Builds the view hierarchy of the fragment
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_trend_layout, null);

        appTrafficLayout = (LinearLayout) v.findViewById(R.id.appTraffLayout);
        loadingMessage = (TextView) v.findViewById(R.id.loading_message);
        titleView = (TextView) v.findViewById(R.id.title3);
        subtitleView = (TextView) v.findViewById(R.id.title3);
        headerView = (TextView) v.findViewById(R.id.title3);

        headerView.setText(monthTitle);

        sysTrafficLabel = (TextView) v.findViewById(R.id.sysTraffLabel);
        appsTrafficLabel = (TextView) v.findViewById(R.id.appsTraffLabel);
        appsTrafficValue = (TextView) v.findViewById(R.id.appsTraffVal);
        sysTrafficValue = (TextView) v.findViewById(R.id.sysTraffVal);

        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // restartLoader creates a fresh loader through onCreateLoader even when one with this id
        // already exists, so the totals are queried again each time the activity is created.
        getActivity().getSupportLoaderManager().restartLoader(loaderId, null, this);

    }


    // Creates the loader for the mobile and wifi totals of the app since dayFilter
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {

        // The app-list URI makes the provider run a distinct query over the daily table grouped by
        // packName. The SUMs below therefore total each package's rows, and with the packName
        // condition the result has at most one row.
        Uri baseUri = TrafficProviderNew.appListUri;

        String[] projection = {"packName",
                "SUM (mobileRx+mobileTx) AS MOBILE_TOT",
                "SUM (wifiRx+wifiTx) AS WIFI_TOT"};
        // The package name is matched exactly, so only this package's rows are summed.
        String whereClause = "day >= ? AND packName = ?";
        String[] whereValues = {dayFilter,appPackName};
        String sortOrder = "MOBILE_TOT DESC";

        return new CursorLoader(getActivity(), baseUri, projection, whereClause, whereValues, sortOrder);
    }

    // Called when the loader has delivered its cursor
    @Override
    public void onLoadFinished(final Loader<Cursor> loader, final Cursor cursor) {

        // The loader closes the previous cursor as soon as this returns, so the thread still
        // reading it must end first.
        AppUtils.awaitThread(readThread);
        readThread = new Thread(new Runnable() {
            @Override
            public void run() {

                // The worker may run after the fragment is detached or while the activity is
                // finishing; in that case nothing is read or shown.
                if (AppTrafficFragment.this.isAdded()
                        && getActivity() != null
                        && !getActivity().isFinishing()
                        && loader.getId() == loaderId) {

                    // A null or empty cursor is shown as the not-available message rather than as
                    // 0% and 0%.
                    if (cursor != null) {
                        if (cursor.getCount() > 0) {

                            int packNameColIndex = cursor.getColumnIndexOrThrow("packName");
                            int mobileColIndex = cursor.getColumnIndexOrThrow("MOBILE_TOT");
                            int wifiColIndex = cursor.getColumnIndexOrThrow("WIFI_TOT");


                            long mobileEntry = 0;
                            long wifiEntry = 0;
                            hasData = false;

                            // A fresh cursor starts before the first row, so moveToNext visits
                            // every row. A later row's positive total overwrites an earlier one,
                            // while zero or negative totals keep the previous value. Example: one
                            // row with MOBILE_TOT 300 and WIFI_TOT 0 gives mobileEntry 300,
                            // wifiEntry 0 and hasData true.
                            while (cursor.moveToNext()) {

                                String packName = cursor.getString(packNameColIndex);

                                    long mob = cursor.getLong(mobileColIndex);
                                    if (mob > 0) {
                                        mobileEntry =mob;
                                        if (!hasData) hasData = true;
                                    }
                                    long wifi = cursor.getLong(wifiColIndex);
                                    if (wifi > 0) {
                                        wifiEntry = wifi;
                                        if (!hasData) hasData = true;
                                    }

                            }


                            showTrafficSplit(hasData,mobileEntry,wifiEntry);

                        }else{
                            showTrafficSplit(false,0,0);
                        }
                    }else{
                        showTrafficSplit(false,0,0);
                    }
                }
            }
        });
        readThread.start();
    }

    // Called when the loader is reset
    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }

    /**
     * Called from the reader thread, so the views are touched only inside runOnUiThread. The call
     * does nothing when the fragment is no longer added or the activity is gone or finishing.
     * Exceptions from the checks or from posting are printed and swallowed.
     */
    public void showTrafficSplit(final boolean dataLoaded, final long mobile, final long wifi){

        try {
            if (AppTrafficFragment.this.isAdded() && getActivity() != null && !getActivity().isFinishing()) {

                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (dataLoaded) {

                            appTrafficLayout.setVisibility(View.VISIBLE);
                            loadingMessage.setVisibility(View.GONE);

                            DecimalFormat formatter = new DecimalFormat("0.0");

                            double appsPerc = 0;
                            double sysTraffPerc = 0;
                            try {

                                // appsTrafficValue receives the mobile share of the combined total
                                // and sysTrafficValue the Wi-Fi share. Example: mobile 300 and
                                // wifi 700 give a total of 1000, then 30.0 and 70.0, shown as
                                // "30.0%" and "70.0%" by the one-decimal formatter.
                                long traffTot = (mobile+wifi);
                                appsPerc = (100.0*mobile)/traffTot;
                                sysTraffPerc = 100-appsPerc;

                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            appsTrafficValue.setText(formatter.format(appsPerc).concat("%"));
                            sysTrafficValue.setText(formatter.format(sysTraffPerc).concat("%"));

                        } else {

                            // Without data, the layout holding the two percentages is hidden and
                            // the loading text is replaced by the not-available message.
                            loadingMessage.setText(getActivity().getString(R.string.stat_data_notavail_message));
                            loadingMessage.setVisibility(View.VISIBLE);
                            appTrafficLayout.setVisibility(View.GONE);

                        }
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
