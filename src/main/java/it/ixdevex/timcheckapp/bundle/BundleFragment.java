/*
 * Shows the home-screen data-plan widget: a pie chart of mobile traffic since the current bundle
 * period began, measured against the configured threshold. loadBundleSettings reads the settings
 * from SharedPreferences. A CursorLoader built in onCreateLoader sums device traffic from the
 * computed period start day onward. onLoadFinished passes that total to updateView, which redraws
 * the chart on the UI thread and caches traffic and threshold back into the preferences. A
 * ContentObserver on the provider's day table restarts the loader whenever traffic rows change,
 * and a tap on the widget opens either the settings screen or device statistics.
 */
package it.ixdevex.timcheckapp.bundle;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.format.DateFormat;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import it.ixdevex.android.mygraphlibrary.animation.ChartLabel;
import it.ixdevex.android.mygraphlibrary.chartview.PieChartView;
import it.ixdevex.timcheckapp.R;
import it.ixdevex.timcheckapp.application.TimCheckApp;
import it.ixdevex.timcheckapp.bundle.details.DeviceStatisticsActivity;
import it.ixdevex.timcheckapp.core.FormatUtils;
import it.ixdevex.timcheckapp.trafficmonitor.TrafficProviderNew;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

import log.timber.Logger;

/**
 * Fragment che implementa la schermata di base per la visualizzazione e la gestione del piano dati in Home.
 */
public class BundleFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * These statics are shared by every instance: the last created view sets the chart and label.
     */
    private static Spannable bottomLabelText = null;
    /**
     * Label text sizes in pixels, read from dimension resources in onCreate and truncated to int
     * when applied to the chart labels.
     */
    private static float pieTextSize, unitLabelSize;
    /**
     * Grafico a torta del piano dati.
     */
    private static PieChartView pieChart;
    /**
     * Non-null once an observer has been registered on TrafficProviderNew.dayUri; onDetach
     * unregisters it but leaves the field set.
     */
    private ContentObserver trafficObserver = null;

    /**
     * Identificativo del loader del traffico.
     */
    private final int loaderId = 220;
    /**
     * Traffico mobile totale.
     */
    private long trafficMob = 0;
    /**
     * Soglia del bundle.
     */
    private long threshold;

    /**
     * Data d'inizio del bundle.
     */
    private String bundleDate;
    /**
     * Periodo del bundle.
     */
    private int period = -1;
    /**
     * Length of one bundle period in milliseconds, set by loadBundleSettings: 1, 7 or 28 days for
     * period codes 0, 1 or 2, and 0 for any other code.
     */
    private long periodMillis;
    /**
     * Copy of the "bundleConfigured" preference, refreshed in onActivityCreated and reloadBundle
     * before either decides whether to load data.
     */
    private boolean configured = false;

    /**
     * Views looked up in onCreateView; graphLayout, bottomLabel and loadingMessage switch
     * visibility between the loading state and the chart state.
     */
    private View graphLayout;
    private RelativeLayout bundleGroup;
    private TextView loadingMessage;
    private TextView bottomLabel;
    Typeface typeface;

    /**
     * Not assigned in this class; onActivityCreated, reloadBundle and updateView all use it, and
     * the injection call in onAttach runs before any of them.
     */
    SharedPreferences prefs;

    /**
     * bundleDate starts as "0" and keeps that value until loadBundleSettings reads the stored
     * start date.
     */
    public BundleFragment() {
        bundleDate = "0";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Stored in statics shared by all instances, so each new instance overwrites them with the
        // same resource values.
        pieTextSize = getActivity().getResources().getDimension(R.dimen.bundle_text_size_piechart);
        unitLabelSize = getActivity().getResources().getDimension(R.dimen.home_unit_label_size);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every resume reloads the settings and restarts the loader, so changes made on the
        // settings screen show up when the user comes back.
        reloadBundle();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
    }

    /**
     * Metodo che carica le impostazioni del bundle dalle preferenze.
     */
    private void loadBundleSettings() {
        Logger.debug("initBundle");

        // A missing key yields null; calculateStartDayLastBundle then fails to parse it, and
        // onCreateLoader keeps this value as the query's start day.
        bundleDate = prefs.getString("bundleDate", null);
        period = prefs.getInt("bundlePeriod", -1);
        // Period codes are 0 for a day, 1 for a week and 2 for a month; a month counts as exactly
        // 28 days, so code 2 gives 2,419,200,000 ms.
        if(period == 0) { //GIORNO
            periodMillis = 24L * 60 * 60 * 1000;
        } else if(period == 1){ //SETTIMANA
            periodMillis = 24L * 60 * 60 * 1000 * 7;
        } else if(period == 2){ //MESE
            periodMillis = 24L * 60 * 60 * 1000 * 28;
        } else {
            // Any other code, including the -1 default, leaves periodMillis at 0, and the modulo
            // in calculateStartDayLastBundle then throws ArithmeticException once any time has
            // elapsed.
            periodMillis = 0;
        }
        // Long.MAX_VALUE is the value updateView treats as no threshold: the chart then shows the
        // raw traffic size instead of a percentage.
        threshold = prefs.getLong("bundleTh",Long.MAX_VALUE);
    }

    /**
     * Metodo per ricaricare i dati del piano dati.
     */
    public void reloadBundle() {
        // Nothing happens until the plan is configured. restartLoader, unlike initLoader, forces
        // onCreateLoader to run again with the fresh settings.
        configured = prefs.getBoolean("bundleConfigured", false);
        if (configured) {
            loadBundleSettings();
            getActivity().getSupportLoaderManager().restartLoader(loaderId, null, BundleFragment.this);
            // Instanzio il content observer alla tabella
            if(trafficObserver == null){
                // The null check means repeated resumes register at most one observer from this
                // path; notifyForDescendants is false, so only changes notified on dayUri itself
                // fire it.
                trafficObserver = new TrafficObserver();
                getActivity().getContentResolver().registerContentObserver(TrafficProviderNew.dayUri, false, trafficObserver);
            }
        }
    }

    /**
     * Metodo per l'estrazione della data di inizio del periodo corrente del bundle.
     *
     * @return una stringa contenente la data di inizio del periodo corrente del bundle
     * @throws Exception Eccezione lanciata in caso di errori nell'estrazione della data
     */
    private String calculateStartDayLastBundle() throws Exception {
        // Rolls the stored start date forward by whole periods, so the result is the first day of
        // the period that contains today; that day becomes the lower bound of the loader's day
        // filter.
        Logger.debug("calculateStartDayLastBundle");

        //now
        GregorianCalendar gcalNow = new GregorianCalendar();
        // Today at 00:01 UTC: local 00:01 shifted by the zone's UTC offset, then counted in UTC
        // like the parsed start date.
        gcalNow.set(GregorianCalendar.HOUR_OF_DAY, 0);
        gcalNow.set(GregorianCalendar.MINUTE, 1);
        gcalNow.clear(GregorianCalendar.SECOND);
        gcalNow.clear(GregorianCalendar.MILLISECOND);
        gcalNow.add(GregorianCalendar.MILLISECOND, gcalNow.getTimeZone().getOffset(gcalNow.getTimeInMillis()));
        gcalNow.setTimeZone(TimeZone.getTimeZone("UTC"));
        Date dateNow = gcalNow.getTime();
        Logger.debug("NOW=%s", dateNow);
        //dateStartBundle
        String startDate;
        GregorianCalendar gcalStartBundle = new GregorianCalendar();
        SimpleDateFormat sdf_start_bundle = new SimpleDateFormat("yyyyMMdd");
        sdf_start_bundle.setTimeZone(TimeZone.getTimeZone("UTC"));
        Date dateStartBundle = sdf_start_bundle.parse(bundleDate);
        gcalStartBundle.setTime(dateStartBundle);
        dateStartBundle = gcalStartBundle.getTime();
        Logger.debug("dateStartBundle=%s", dateStartBundle);
        // Example with a 7-day period and a start date 10 days ago: elapsed is 10 days plus one
        // minute, the remainder is 3 days plus one minute, and 3 whole days are subtracted from
        // today, giving the day 7 days after the start.
        long elapsedMillis = dateNow.getTime() - dateStartBundle.getTime();
        // A start date in the future gives elapsed <= 0, and a start date still inside its first
        // period fails the next test; both cases keep bundleDate unchanged.
        if (elapsedMillis > 0) {
            if (elapsedMillis >= periodMillis) {
                long remainderMillis = elapsedMillis % periodMillis;
                // Integer division drops the extra minute that comes from the 00:01 time, so only
                // whole days are subtracted; gcalNow is now in UTC, so the formatted day is its
                // UTC date.
                gcalNow.add(GregorianCalendar.DAY_OF_MONTH, -(int) (remainderMillis / (1000L * 60 * 60 * 24)));
                startDate = DateFormat.format("yyyyMMdd", gcalNow).toString();
            } else {
                startDate = bundleDate;
            }

        } else {
            startDate = bundleDate;
        }
        Logger.debug("calculateStartDayLastBundle=%s", startDate);
        Toast.makeText(getContext(), "STARTDAYLASTBUNDLE: " + startDate, Toast.LENGTH_LONG);
        return startDate;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated without a parent, so its root layout parameters are not resolved
        // against the container.
        View widgetLayout = inflater.inflate(R.layout.fragment_home_bundle, null);
        loadingMessage = (TextView) widgetLayout.findViewById(R.id.loading_message);
        bundleGroup = (RelativeLayout) widgetLayout.findViewById(R.id.groupBundle);
        graphLayout = widgetLayout.findViewById(R.id.graph_layout);
        bottomLabel = (TextView) widgetLayout.findViewById(R.id.bottomLabel);
        // One bold span covers the whole bottom label from 0 to its length; the spannable is kept
        // in the shared static field.
        bottomLabelText = new SpannableString(bottomLabel.getText());
        bottomLabelText.setSpan(new StyleSpan(Typeface.BOLD), 0, bottomLabelText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        bottomLabel.setText(bottomLabelText, TextView.BufferType.SPANNABLE);
        pieChart = (PieChartView) graphLayout.findViewById(R.id.graph_layout);

        return widgetLayout;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // A fresh start keeps the chart hidden behind the loading message until the first
        // updateView; a restored instance shows the chart at once.
        if (savedInstanceState == null) {
            Logger.debug("savedInstanceStateBundle == null");
            configured = prefs.getBoolean("bundleConfigured", false);
            graphLayout.setVisibility(View.GONE);
            bottomLabel.setVisibility(View.GONE);
            loadingMessage.setVisibility(View.VISIBLE);
            if (configured) {
                Logger.debug("bundleConfigured");
                loadBundleSettings();
                // The traffic total cached by the last updateView is drawn right away, before the
                // loader delivers a fresh total.
                trafficMob = prefs.getLong("bundleTrMob", 0);
                updateView(false, trafficMob);
                // Se il loader esiste lo riavvio, altrimenti lo creo
                Loader<Cursor> loader = getActivity().getSupportLoaderManager().getLoader(loaderId);

                // With no loader for this id yet, initLoader creates one; an existing loader is
                // restarted so its query is rebuilt with the settings just loaded.
                if(loader  == null){
                    getActivity().getSupportLoaderManager().initLoader(loaderId, null, BundleFragment.this);
                } else {
                    getActivity().getSupportLoaderManager().restartLoader(loaderId, null, BundleFragment.this);
                }
                // Instanzio il content observer alla tabella
                trafficObserver = new TrafficObserver();
                getActivity().getContentResolver().registerContentObserver(TrafficProviderNew.dayUri, false, trafficObserver);
            } else {
                Logger.debug("!bundleConfigured");
                // While unconfigured, tapping the widget opens the settings screen with request
                // code 123.
                bundleGroup.setOnClickListener(new ConfigClickListener());
            }
        } else {
            Logger.debug("savedInstanceStateBundle != null");
            configured = prefs.getBoolean("bundleConfigured", false);

            loadingMessage.setVisibility(View.VISIBLE);
            if (configured) {
                Logger.debug("bundleConfigured");
                loadBundleSettings();
                graphLayout.setVisibility(View.VISIBLE);
                bottomLabel.setVisibility(View.VISIBLE);
                loadingMessage.setVisibility(View.GONE);
                trafficMob = prefs.getLong("bundleTrMob", 0);
                updateView(false, trafficMob);

                getActivity().getSupportLoaderManager().restartLoader(loaderId, null, BundleFragment.this);
                // Instanzio il content observer alla tabella
                trafficObserver = new TrafficObserver();
                getActivity().getContentResolver().registerContentObserver(TrafficProviderNew.dayUri, false, trafficObserver);
            } else {
                Logger.debug("!bundleConfigured");
                graphLayout.setVisibility(View.GONE);
                bottomLabel.setVisibility(View.GONE);
                bundleGroup.setOnClickListener(new ConfigClickListener());
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 123 is the request code both click listeners pass to startActivityForResult; only a
        // RESULT_OK reply triggers the reload.
        if( 123 == requestCode && Activity.RESULT_OK == resultCode){
            refreshIfActive();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Metodo che ricarica il piano dati se il fragment è attivo.
     */
    private void refreshIfActive() {
        if (isAdded()) { // Agisco solo se il fragment è visibile
            final FragmentActivity parentActivity = getActivity();
            if (parentActivity != null && !parentActivity.isFinishing()) {
                // Refresh situazione PIANO DATI
                reloadBundle();
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        TimCheckApp.getComponent().inject(this); // Injection dependencies
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Unregisters only if an observer was registered by onActivityCreated or reloadBundle.
        if(trafficObserver != null){
            getActivity().getContentResolver().unregisterContentObserver(trafficObserver);
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // The SUM expression adds mobileRx and mobileTx into a column named MOBILE_TOT, which is
        // the name onLoadFinished reads.
        Uri uri = TrafficProviderNew.appListUri;
        String[] projection = new String[]{
                "day",
                "packName",
                "SUM (mobileRx+mobileTx) AS MOBILE_TOT"
        };

        // If computing the start day throws, the stored bundleDate is used unchanged as the lower
        // bound.
        String day = bundleDate;
        try {
            day = calculateStartDayLastBundle();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The day filter compares yyyyMMdd strings, whose text order matches date order; "device"
        // contains no wildcard characters, so LIKE matches that name rather than a pattern.
        String[] selectionArgs = {day, "device"};

        return new CursorLoader(getActivity(),
                uri,
                projection,
                "day >= ? AND packName LIKE ?",
                selectionArgs,
                null);
    }

    @Override
    public void onLoadFinished(final Loader<Cursor> loader, final Cursor cursor) {
        // The cursor is read on a new background thread; updateView then posts all drawing back to
        // the UI thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                if ( isAdded() ){ // Agisco solo se il fragment è visibile
                    final FragmentActivity parentActivity = getActivity();
                    if (parentActivity != null && !parentActivity.isFinishing() ) {
                        try {
                            // Only results from this fragment's traffic loader are used; a null or
                            // empty cursor draws zero traffic.
                            if(loader.getId() == loaderId){
                                if(cursor != null){

                                    if(cursor.getCount() > 0){
                                        final int indexPackName = cursor.getColumnIndexOrThrow("packName");
                                        final int indexMobileTot = cursor.getColumnIndexOrThrow("MOBILE_TOT");
                                        long trafficMobile = 0;
                                        // Rows are scanned in order, and trafficMobile ends as the
                                        // last positive MOBILE_TOT value; for example, values 0,
                                        // 512, 0 give 512.
                                        while (cursor.moveToNext()) {
                                            cursor.getString(indexPackName);
                                            long mob = cursor.getLong(indexMobileTot);
                                            if (mob > 0) {
                                                trafficMobile = mob;
                                            }
                                        }
                                        updateView(false, trafficMobile);
                                    } else {
                                        updateView(false, 0);
                                    }
                                } else {
                                    updateView(false, 0);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            // On any read error the chart falls back to the total it last drew.
                            updateView(false, trafficMob);
                        }
                    }
                }
            }
        }).start();

    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Nothing to do
    }

    /**
     * Metodo che aggiorna il contenuto della widget.
     *
     * @param onStart flag non utilizzato
     * @param mobileTraffic il traffico dati mobile totale
     */
    public void updateView(boolean onStart, final long mobileTraffic) {
        // Callable from any thread: the isAdded and finishing checks skip the update once the
        // fragment or its activity is gone, and all view work runs inside runOnUiThread.
        try {
            if ( isAdded() ){ // Agisco solo se il fragment è visibile
                final FragmentActivity parentActivity = getActivity();
                if (parentActivity != null && !parentActivity.isFinishing() ) {
                    parentActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                loadingMessage.setVisibility(View.GONE);
                                graphLayout.setVisibility(View.VISIBLE);
                                bottomLabel.setVisibility(View.VISIBLE);

                                // Stored so that a loader error can redraw this value and so that
                                // it can be cached in the preferences below.
                                trafficMob = mobileTraffic;
                                // With no threshold, the chart is a 0/100 ring and the centre
                                // labels come from two formatSize calls that differ only in their
                                // flags.
                                if(threshold == Long.MAX_VALUE){
                                    String upperLabel = FormatUtils.formatSize(mobileTraffic, 0, true, false);
                                    String lowerLabel = FormatUtils.formatSize(mobileTraffic, 0, false, true);
                                    pieChart.setData(createChartData(0,100));
                                    pieChart.setCenterFirstLabel( upperLabel );
                                    pieChart.setDimensionFirstLabel((int)pieTextSize);
                                    pieChart.setTypeFaceFirstLabel(typeface.toString());
                                    pieChart.setCenterSecondLabel( lowerLabel );
                                    pieChart.setDimensionSecondLabel((int)unitLabelSize);
                                    pieChart.setTypeFaceSecondLabel(typeface.toString());
                                } else {
                                    // Example: 500,000,000 bytes against a 2,000,000,000 threshold
                                    // gives 25, drawn as slices of 25 and 75; 3,000,000,000 bytes
                                    // gives 150, drawn as a full ring while the label still reads
                                    // 150.
                                    long consumptionPercentage = (mobileTraffic * 100) / threshold;
                                    if (consumptionPercentage <= 100){
                                        pieChart.setData( createChartData(consumptionPercentage, 100-consumptionPercentage) );
                                    } else {
                                        pieChart.setData( createChartData(100, 0) );
                                    }
                                    pieChart.setCenterFirstLabel(String.valueOf((int)consumptionPercentage));
                                    pieChart.setDimensionFirstLabel((int)pieTextSize);
                                    pieChart.setTypeFaceFirstLabel(typeface.toString());
                                    pieChart.setCenterSecondLabel("%");
                                    pieChart.setDimensionSecondLabel((int)unitLabelSize);
                                }
                                pieChart.setTypeFaceFirstLabel(typeface.toString());
                                pieChart.setThickness(7.f);
                                // Once data has been drawn, tapping opens device statistics
                                // instead of the settings screen.
                                bundleGroup.setOnClickListener(new StatsClickListener());
                                bundleGroup.setEnabled(true);
                                // These cached values feed the immediate redraw in
                                // onActivityCreated on the next start.
                                prefs.edit().putLong("bundleTrMob", trafficMob).apply();
                                prefs.edit().putLong("bundleTh", threshold).apply();

                            } catch (Exception e) {
                                Logger.debug("updateView exception1: %s", e.getMessage());
                                e.printStackTrace();
                            }
                        }
                    });
                }
            }
        } catch (Exception e){
            Logger.debug("updateView exception2");
            e.printStackTrace();
        }
    }

    /**
     * Metodo che costruisce la rappresentazione grafica del traffico dati mobile dell'utenza in formato Torta.
     *
     * @param percentage percentuale di dati consumati
     * @param remainingPercentage percentuale restante
     * @return un riferimento alla rappresentazione grafica del traffico dati mobile in formato Torta
     */
    private ArrayList<ChartLabel> createChartData(float percentage, float remainingPercentage){

        // Slices are added with the used slice first and the remaining slice second, and sizes are
        // passed through unchanged; every caller in updateView passes two sizes that sum to 100.
        ArrayList<ChartLabel> chartData = new ArrayList<>();

        ChartLabel usedSlice = new ChartLabel();
        usedSlice.setColor(Color.parseColor("#F8CA36"));
        usedSlice.setSize(percentage);
        chartData.add(usedSlice);

        ChartLabel remainingSlice = new ChartLabel();
        remainingSlice.setColor(Color.parseColor("#F0F0F0"));
        remainingSlice.setSize(remainingPercentage);
        chartData.add(remainingSlice);

        return chartData;
    }

    /**
     * Observer per ascoltare le variazioni delle statistiche di traffico.
     */
    protected class TrafficObserver extends ContentObserver {

        /**
         * The no-argument Handler binds to the Looper of the thread that constructs it; here that
         * is the thread running the lifecycle callbacks, so onChange runs on that thread.
         */
        public TrafficObserver(){
            super(new Handler());
        }


        @Override
        public void onChange(boolean selfChange) {
            Logger.debug("TrafficObserver fired!");
            super.onChange(selfChange);

            // getActivity() can be null once the fragment is detached; the restart is skipped then.
            if(getActivity() != null){
                // Restarting reruns onCreateLoader, so the period start day is recomputed on every
                // traffic change.
                getActivity().getSupportLoaderManager().restartLoader(loaderId, null, BundleFragment.this);
            }
        }
    }

    /**
     * Classe per la gestione del click sul piano tariffario.
     */
    private class ConfigClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            Logger.debug("ShowBundleConfig");

            // Request code 123 is the code onActivityResult checks before reloading.
            Intent settings = new Intent(getActivity().getApplicationContext(), ImpostaPianoDatiActivity.class);

            getActivity().startActivityForResult(settings, 123);

        }
    }
    /**
     * Classe per la gestione del click sulle statistiche del traffico dati del piano tariffario.
     */
    private class StatsClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            Logger.debug("Show Stats Details for %s", "device");
            // Passes the same "device" name that the loader filters packName on.
            Intent details = new Intent(getActivity().getApplicationContext(), DeviceStatisticsActivity.class);
            details.putExtra("appPackageExtra", "device");
            getActivity().startActivityForResult(details, 123);
        }
    }
}
