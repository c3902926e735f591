package it.ixdevex.timcheckapp.bundle.details;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.SpannableString;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;

import it.ixdevex.report.EventReporter;
import it.ixdevex.timcheckapp.R;
import it.ixdevex.timcheckapp.bundle.ImpostaPianoDatiActivity;
import it.ixdevex.timcheckapp.core.JulianDateConverter;
import it.ixdevex.timcheckapp.statistics.BaseGraphFragment;
import it.ixdevex.timcheckapp.statistics.FragmentSwapper;

import java.util.ArrayList;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Hosts the trend, graph and summary fragments and routes data between them through the two
 * listener interfaces.
 */
public class DeviceStatisticsActivity extends AppCompatActivity
        implements BundleGraphFragment.OnGraphDataListener, DevLegendFragment.OnDataChangeListener {
    BundleDetailFragment trendFragment;
    BaseGraphFragment graphFragment;
    DevLegendFragment summaryFragment;
    /**
     * Static, so the page count is shared by all instances and kept across activity recreation
     * within the process.
     */
    private static int pageCount;
    public static String appPackage;

    private final String analyticsPath="/Home/Statistics/App";
    private final long oneDayMillis=24*60*60*1000;

    public DeviceStatisticsActivity() {
        super();
    }



    /**
     * Number of query indexes shown at once; onRangeChanged sizes every range from this value.
     */
    public static int getWindowSize() {
        return 4;
    }

    public static int getPreviousDirection() {
        return 0;
    }

    public static int getNextDirection() {
        return 1;
    }

    public static int getPageCount() {
        return pageCount;
    }

    public static void setPageCount(int count) {
        pageCount = count;
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appPackage =getIntent().getStringExtra("appPackageExtra");
        setContentView(R.layout.fragment_show_bundle_history);

        setupToolbar();
        EventReporter.putPageView(analyticsPath);

        // Fragments are added only on a fresh start; after recreation the fragment manager
        // restores them and the fields stay null until a callback looks them up again.
        if (savedInstanceState == null) {
            trendFragment = (BundleDetailFragment)getSupportFragmentManager().findFragmentById(R.id.trend_replacer);
            if(trendFragment==null){
                trendFragment = BundleDetailFragment.newInstance(appPackage);
                FragmentSwapper.replaceFragment(getSupportFragmentManager(), trendFragment, R.id.trend_replacer);
            }
            graphFragment = (BaseGraphFragment)getSupportFragmentManager().findFragmentById(R.id.graph_replacer);
            if(graphFragment==null){
                graphFragment = BundleGraphFragment.newInstance(appPackage);
                FragmentSwapper.replaceFragment(getSupportFragmentManager(), graphFragment, R.id.graph_replacer);
            }
            summaryFragment = (DevLegendFragment)getSupportFragmentManager().findFragmentById(R.id.panel_replacer);
            if(summaryFragment==null){
                // Starts with an empty legend; onGraphDataReady fills it once the graph has data.
                summaryFragment = DevLegendFragment.newInstance(new ArrayList<String>(), "", "");
                FragmentSwapper.replaceFragment(getSupportFragmentManager(), summaryFragment,R.id.panel_replacer);
            }
        }
    }
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        SubMenu subMenu = menu.addSubMenu("");

        subMenu.add(R.string.menuHelp)
                .setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {

                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        Intent intentHelp = new Intent(getApplicationContext(), ImpostaPianoDatiActivity.class);
                        intentHelp.putExtra("show_dataplan_help", true);
                        // Both menu entries use request code 123, which onActivityResult matches
                        // to refresh the screen.
                        startActivityForResult(intentHelp, 123);
                        return true;
                    }
                });
        subMenu.add(R.string.menuBundle)
                .setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {

                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        Intent intentSettings = new Intent(getApplicationContext(), ImpostaPianoDatiActivity.class);
                        intentSettings.putExtra("show_dataplan_help", false);
                        startActivityForResult(intentSettings, 123);
                        return true;
                    }
                });
        MenuItem subMenuItem = subMenu.getItem();
        subMenuItem.setIcon(R.drawable.ic_action_overflow);
        subMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);

        return super.onCreateOptionsMenu(menu);
    }



    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The settings screen returns RESULT_OK once it has been shown, so only then are the
        // fragments reloaded.
        if (requestCode == 123
                && resultCode == Activity.RESULT_OK) {
            // ricarica frammenti
            refreshAll();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    //------------------------------------------------------------------------------------------------
    //private utils
    //------------------------------------------------------------------------------------------------
    private void setupToolbar(){
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        SpannableString s = new SpannableString(getResources().getString(R.string.show_bundle_history));
        getSupportActionBar().setTitle(s);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
    }



    //------------------------------------------------------------------------------------------------
    //callbacks
    //------------------------------------------------------------------------------------------------
    /*
    il grafico comunica l'indice della query e la direzione di spostamento
    (0 = indietro, 1 = avanti): calcolo l'intervallo di query da mostrare.
    */
    @Override
    public void onRangeChanged(String query, int panDirection) {
        try{
            // query is one based and toQueryIndex zero based. Panning back by 4 from query 10
            // gives to 5 and from 2; to is never below 3 so a full window stays in view.
            int toQueryIndex=Integer.valueOf(query)-1;
            int fromQueryIndex;
            switch (panDirection) {
                case 0:{
                    toQueryIndex = toQueryIndex - DeviceStatisticsActivity.getWindowSize() ;
                    if(toQueryIndex<3)
                        toQueryIndex=3;
                    fromQueryIndex = toQueryIndex - DeviceStatisticsActivity.getWindowSize() + 1;

                    if (fromQueryIndex < 0) {
                        fromQueryIndex = 0;
                    }

                    // The fragment is looked up again each time, because the field may be stale
                    // after recreation; if it is missing it is recreated and not given the range.
                    graphFragment = (BaseGraphFragment)getSupportFragmentManager().findFragmentById(R.id.graph_replacer);
                    if(graphFragment!=null){
                        graphFragment.showRange(fromQueryIndex, toQueryIndex);
                    }else{
                        graphFragment = BundleGraphFragment.newInstance(appPackage);
                        FragmentSwapper.replaceFragment(getSupportFragmentManager(), graphFragment, R.id.graph_replacer);
                    }
                    break;
                }
                case 1:{
                    int totalPages=getPageCount();
                    // The window moves forward by one width: from query 10, from becomes 9 before
                    // clamping.
                    fromQueryIndex=toQueryIndex - DeviceStatisticsActivity.getWindowSize() + 1 + DeviceStatisticsActivity.getWindowSize();

                    // from is clamped so the window ends at the last page: with 12 pages from is
                    // at most 8 and to at most 11. With fewer pages than the window from is 0.
                    if(fromQueryIndex>(totalPages -1-DeviceStatisticsActivity.getWindowSize() + 1))
                        fromQueryIndex=totalPages -1-DeviceStatisticsActivity.getWindowSize() + 1;
                    if(fromQueryIndex<0)
                        fromQueryIndex=0;

                    toQueryIndex=fromQueryIndex + DeviceStatisticsActivity.getWindowSize() -1;

                    if(toQueryIndex>(totalPages -1))
                        toQueryIndex=totalPages -1;

                    graphFragment = (BaseGraphFragment)getSupportFragmentManager().findFragmentById(R.id.graph_replacer);
                    if(graphFragment!=null){
                        graphFragment.showRange(fromQueryIndex, toQueryIndex);
                    }else{
                        graphFragment = BundleGraphFragment.newInstance(appPackage);
                        FragmentSwapper.replaceFragment(getSupportFragmentManager(), graphFragment, R.id.graph_replacer);
                    }
                    break;
                }
                default: {
                    break;
                }

            }
        }catch(Exception e){
            e.printStackTrace();
        }

    }

    public void refreshGraph(){
        graphFragment = (BaseGraphFragment)getSupportFragmentManager().findFragmentById(R.id.graph_replacer);
        if(graphFragment!=null){
            graphFragment.resetToDefaultPeriod();
        }else{
            graphFragment = BundleGraphFragment.newInstance(appPackage);
            FragmentSwapper.replaceFragment(getSupportFragmentManager(), graphFragment, R.id.graph_replacer);
        }
    }

    public void refreshTrend(){
        trendFragment = (BundleDetailFragment)getSupportFragmentManager().findFragmentById(R.id.trend_replacer);
        if(trendFragment!=null){
            trendFragment.reloadBundle();
        }else{
            trendFragment = BundleDetailFragment.newInstance(appPackage);
            FragmentSwapper.replaceFragment(getSupportFragmentManager(), trendFragment, R.id.trend_replacer);
        }
    }

    @Override
    public void onGraphDataReady(ArrayList<String> labels,String currentIndex, String totalIndex, int bundlePeriod, String lastEntry, long value){
        //informa summary
        summaryFragment = (DevLegendFragment)getSupportFragmentManager().findFragmentById(R.id.panel_replacer);
        if(summaryFragment!=null)
            summaryFragment.updateLegend(labels, currentIndex, totalIndex, bundlePeriod);
        else{
            summaryFragment = DevLegendFragment.newInstance(labels, currentIndex, totalIndex);
            FragmentSwapper.replaceFragment(getSupportFragmentManager(), summaryFragment, R.id.panel_replacer);
        }

        //informa trend
        trendFragment = (BundleDetailFragment)getSupportFragmentManager().findFragmentById(R.id.trend_replacer);
        if(trendFragment!=null){
            // lastEntry is YYYY:MM:DD; it is moved forward by the period and shown as day.month
            // for display.
            String legendToShow=shiftDateByPeriod(lastEntry, bundlePeriod);
            legendToShow=toDisplayDate(legendToShow);
            trendFragment.updateView(true, -1, -1, legendToShow,value);
        }
        else{
            trendFragment = BundleDetailFragment.newInstance(appPackage);
            FragmentSwapper.replaceFragment(getSupportFragmentManager(), trendFragment, R.id.trend_replacer);
        }
    }

    /**
     * Setting RESULT_OK tells the caller that the bundle settings may have changed.
     */
    private void refreshAll(){
        refreshGraph();
        refreshTrend();
        setResult(Activity.RESULT_OK);
    }

    //------------------------------------------------------------------------------------------------
    //aux
    //------------------------------------------------------------------------------------------------
    private String toDisplayDate(String date){
        try{
            String[] dateSplit=date.split(":");
            return dateSplit[2]+"."+dateSplit[1];
        }catch(Exception e){
            e.printStackTrace();
        }
        return "";
    }
    /**
     * Moves a YYYY:MM:DD date forward by the period: period 0 adds 0 days, 1 adds 6 and any other
     * value adds 27. The result has no leading zeros, e.g. 2024:3:9.
     */
    private String shiftDateByPeriod(String date, int period) {
        @SuppressWarnings("unused")
        int day, month, year;
        // Day, month and year go into the first three slots, the order the Julian converter is
        // given here; the other slots stay zero.
        int[] dateParts = { 0, 0, 0, 0, 0, 0, 0 };
        String[] dateSplit = date.split(":");
        year = Integer.parseInt(dateSplit[0]);
        month = Integer.parseInt(dateSplit[1]);
        day = Integer.parseInt(dateSplit[2]);
        dateParts[0] = day;
        dateParts[1] = month;
        dateParts[2] = year;

        double julianDay = JulianDateConverter.toJulianDay(dateParts);

        if (period == 0)
            julianDay = julianDay + 1 - 1;// +1(giorno successivo)
        else if (period == 1)
            julianDay = julianDay + 7 - 1;// +7(giorni successivo)
        else
            // period==2
            julianDay = julianDay + 28 - 1;// +28(mese successivo)

        int[] result = JulianDateConverter.fromJulianDay(julianDay);
        // costruisco la stringa YYYY:MM:DD
        String sYear = String.valueOf(result[2]);
        String sMonth = String.valueOf(result[1]);
        String sDay = String.valueOf(result[0]);
        return sYear + ":" + sMonth + ":" + sDay;
    }
}
