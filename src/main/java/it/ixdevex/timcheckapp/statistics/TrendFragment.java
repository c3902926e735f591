/*
 * Shows how the device's traffic since the first day of the current month splits between mobile
 * data and Wi-Fi, as two percentages. onCreate fixes the start day and the month label,
 * onActivityCreated restarts loader 40, onCreateLoader queries the traffic provider for summed
 * totals, and onLoadFinished reads the cursor on a worker thread. showTrafficShare then posts the
 * result to the UI thread. The readThread and hasData fields are shared between the UI thread and
 * that worker, and each new load waits for the previous worker before starting another.
 */
package it.ixdevex.timcheckapp.statistics;

import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.app.Fragment;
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

/**
 * Fragment used to show traffic values and trend
 */

public class TrendFragment extends Fragment
        implements LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * Also checked in the load callback, so only results of this loader update the views.
     */
    private final int loaderId = 40;
    private LinearLayout appTraffLayout;
    private TextView appsTraffLabel;
    private TextView appsTraffValue;
    private TextView sysTraffLabel;
    private TextView sysTraffValue;

    /**
     * Lower bound for the day column in the query, set once in onCreate from FormatUtils.
     */
    private String fromDay;
    private String dayLabel;
    private boolean hasData;
    private Thread readThread;

    private TextView titleView;
    private TextView subtitleView;
    private TextView loadingMessage;

    public TrendFragment() {
    }

    public static TrendFragment newInstance() {
        TrendFragment fragment = new TrendFragment();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fromDay = FormatUtils.getFirstDayOfMonth();
        dayLabel = FormatUtils.getCurrentMonthName();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflated with a null parent, so the container's layout parameters are not applied to the
        // root view.
        View rootView = inflater.inflate(R.layout.fragment_trend_layout, null);

        appTraffLayout = (LinearLayout) rootView.findViewById(R.id.appTraffLayout);
        loadingMessage = (TextView) rootView.findViewById(R.id.loading_message);
        titleView = (TextView) rootView.findViewById(R.id.title3);
        titleClickView = (TextView) rootView.findViewById(R.id.title3);
        titleClickView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickCount++;
                // clickCount is static, so taps are counted across all instances and go back to 0
                // on the tenth.
                if (clickCount >= 10){ clickCount = 0;}
            }
        });
        subtitleView = (TextView) rootView.findViewById(R.id.title3);
        // titleView, titleClickView and subtitleView all refer to the same title3 view, so this
        // month name is the text that view shows.
        subtitleView.setText(dayLabel);
        sysTraffLabel = (TextView) rootView.findViewById(R.id.sysTraffLabel);
        appsTraffLabel = (TextView) rootView.findViewById(R.id.appsTraffLabel);

        appsTraffValue = (TextView) rootView.findViewById(R.id.appsTraffVal);
        sysTraffValue = (TextView) rootView.findViewById(R.id.sysTraffVal);

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);
        //Initializes the only loader of this fragment
        getActivity().getSupportLoaderManager().restartLoader(loaderId, null, this);
    }

    @Override
    public android.support.v4.content.Loader<Cursor> onCreateLoader(int id, Bundle args) {

        Uri uri = TrafficProviderNew.appListUri;
        // The summed mobile and Wi-Fi byte totals are aliased MOBILE_TOT and WIFI_TOT, the names
        // onLoadFinished looks up with getColumnIndexOrThrow.
        String[] projection = {"packName", "SUM (mobileRx+mobileTx) AS MOBILE_TOT", "SUM (wifiRx+wifiTx) AS WIFI_TOT"};
        String[] selectionArgs = {fromDay, "device"}; //start day and device data
        return new android.support.v4.content.CursorLoader(getActivity(), uri, projection, "day >= ? AND packName LIKE ?", selectionArgs, "MOBILE_TOT DESC");
    }

    @Override
    public void onLoadFinished(final android.support.v4.content.Loader<Cursor> loader, final Cursor cursor) {

        // The loader closes the previous cursor as soon as this returns, so the thread still
        // reading it must end first.
        AppUtils.awaitThread(readThread);
        //Reading the cursor off the UI thread
        readThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // The fragment may be detached, or its activity finishing, by the time this worker
                // runs, so it checks again before touching the cursor or views; if any check
                // fails, nothing is shown.
                if(isAdded()) {
                    if (getActivity() != null && !getActivity().isFinishing() && loader.getId() == loaderId) {

                        // A null or empty cursor goes straight to the not-available message.
                        if (cursor != null && cursor.getCount() > 0) {
                            //Getting columns positions
                            int pNameIndex = cursor.getColumnIndexOrThrow("packName");
                            int mobileTotIndex = cursor.getColumnIndexOrThrow("MOBILE_TOT");
                            int wifiTotIndex = cursor.getColumnIndexOrThrow("WIFI_TOT");

                            String currentPackage;
                            long mobile = 0,
                                    wifi = 0;
                            // Reset for each load; it becomes true only when some device row has a
                            // positive mobile or Wi-Fi total.
                            hasData = false;

                            // Rows not named device are skipped. For device rows a positive total
                            // replaces the previous one, so with several such rows the last
                            // positive value wins, while zero or negative totals keep the earlier
                            // value.
                            while (cursor.moveToNext()) {
                                currentPackage = cursor.getString(pNameIndex);
                                if (currentPackage.equalsIgnoreCase("device")) {

                                    long rowMobile = cursor.getLong(mobileTotIndex);
                                    if (rowMobile > 0) {
                                        if (!hasData) {
                                            hasData = true;
                                        }
                                        mobile = rowMobile;
                                    }
                                    long rowWifi = cursor.getLong(wifiTotIndex);
                                    if (rowWifi > 0) {
                                        if (!hasData) {
                                            hasData = true;
                                        }
                                        wifi = rowWifi;
                                    }

                                }
                            }

                            // Both totals start at 0 and are only replaced by positive values, so
                            // when hasData is true their sum is positive and the share division
                            // cannot divide by zero.
                            showTrafficShare(hasData, mobile, wifi);

                        } else {
                            showTrafficShare(false, 0, 0);
                        }
                    }
                }
            }
        });
        readThread.start();




    }

    /**
     * Can be called from any thread because it posts the view changes with runOnUiThread, after
     * checking that the fragment is still added and its activity is not finishing; any exception
     * is printed and dropped.
     */
    public void showTrafficShare(final boolean hasData, final long mobile, final long wifi) {

        try {
            if(isAdded()) {
                if (getActivity() != null && !getActivity().isFinishing()) {

                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            //Updating UI
                            if (hasData) {

                                loadingMessage.setVisibility(View.GONE);
                                appTraffLayout.setVisibility(View.VISIBLE);
                                // Floating-point share: mobile=2, wifi=1 gives 66.7.
                                double appsTraffPercVal = 100.0 * mobile / (mobile + wifi);
                                // The Wi-Fi share is the remainder: mobile=300, wifi=100 gives
                                // 75.0% and 25.0% once formatted with one decimal.
                                double sysTraffPercVal = 100.0 - appsTraffPercVal;

                                DecimalFormat df = new DecimalFormat("0.0");
                                appsTraffValue.setText(df.format(appsTraffPercVal).concat("%"));
                                sysTraffValue.setText(df.format(sysTraffPercVal).concat("%"));
                            } else {
                                // With no data the loading view is reused to show the
                                // not-available text, and the traffic layout is hidden.
                                loadingMessage.setText(getActivity().getString(R.string.stat_data_notavail_message));
                                loadingMessage.setVisibility(View.VISIBLE);
                                appTraffLayout.setVisibility(View.GONE);
                            }

                        }
                    });
                }
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    private TextView titleClickView;
    private static int clickCount = 0;

    /**
     * Nothing is cleared here, so the views keep the last shown percentages.
     */
    @Override
    public void onLoaderReset(final android.support.v4.content.Loader<Cursor> loader) {

    }
}
