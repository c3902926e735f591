package it.ixdevex.timcheckapp.statistics;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import it.ixdevex.timcheckapp.R;
import it.ixdevex.timcheckapp.application.TimCheckApp;
import it.ixdevex.timcheckapp.statistics.details.AppStatisticsActivity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * Shows up to four app icons for the current page of the statistics list, with previous and next
 * controls.
 */
public class AppLegendFragment extends Fragment {

    private ImageView appIcon1, appIcon2, appIcon3, appIcon4;
    private TextView loadingMessage;
    private LinearLayout appIconLayout;
    private ImageView controlPrev, controlNext;
    private RelativeLayout controlInfoLayout;
    private TextView controlInfo;

    private RelativeLayout appIcon1Container, appIcon2Container, appIcon3Container, appIcon4Container;

    OnDataChangeListener dataListener;

    /**
     * Static fields are shared by every instance, so a newer fragment's arguments overwrite those
     * of an older one.
     */
    private static ArrayList<String> appPackages;
    private static String appIndex;
    private static String appTotal;
    
    Context context;
    private final String dateFormatPattern = "dd MMM yyyy";


    /**
     * Activities that contain this fragment must implement this interface
     */
    public interface OnDataChangeListener {
        /**
         * direction carries the value from FilteredStatisticsActivity's previous or next direction
         * getters.
         */
        void onDataChanged(String currentIndex, int direction);
    }
    
    public static String getAppIndex() {
        return appIndex;
    }

    public static void setAppIndex(String index) {
        AppLegendFragment.appIndex = index;
    }
    

    public static String getAppTotal() {
        return appTotal;
    }

    public static void setAppTotal(String total) {
        AppLegendFragment.appTotal = total;
    }

    // Override the Fragment.onAttach() method to instantiate the OnDataChangeListener
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // This makes sure that the container activity has implemented
        // the callback interface. If not, it throws an exception
        FragmentActivity activity = getActivity();
        try {
            dataListener = (OnDataChangeListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnDataChangeListener");
        }
    }

    /**
     * Injection runs in the constructor, so the context field is set before onAttach and view
     * creation.
     */
    public AppLegendFragment() {
        // Required empty public constructor
        TimCheckApp.getComponent().inject(this);
    }


    /**
     * Arguments go through the Bundle so they survive fragment recreation; onCreate copies them back
     * into the static fields.
     */
    public static AppLegendFragment newInstance(ArrayList<String> appPackages, String index, String total) {
        AppLegendFragment fragment = new AppLegendFragment();
        Bundle args = new Bundle();
        args.putStringArrayList(ARG_PARAM1, appPackages);
        args.putString(ARG_PARAM2, index);
        args.putString(ARG_PARAM3, total);
        fragment.setArguments(args);
        return fragment;
    }


    /**
     * Argument keys
     */
    private static final String ARG_PARAM1 = "app_packages_key";
    private static final String ARG_PARAM2 = "app_index_key";
    private static final String ARG_PARAM3 = "app_tot_key";
    
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appPackages = getArguments().getStringArrayList(ARG_PARAM1);
        appIndex = getArguments().getString(ARG_PARAM2);
        appTotal = getArguments().getString(ARG_PARAM3);
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_legenda_layout, null);

        // View objects
        loadingMessage = (TextView) v.findViewById(R.id.loading_message);
        appIconLayout = (LinearLayout) v.findViewById(R.id.appIconLayout);
        controlInfo = (TextView) v.findViewById(R.id.controlInfo);
        controlInfoLayout = (RelativeLayout) v.findViewById(R.id.controlInfoLayout);
        controlPrev = (ImageView) v.findViewById(R.id.controlPrev);
        controlNext = (ImageView) v.findViewById(R.id.controlNext);
        controlPrev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dataListener.onDataChanged(getAppIndex(), FilteredStatisticsActivity.getPreviousDirection());

            }
        });
        controlNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dataListener.onDataChanged(getAppIndex(), FilteredStatisticsActivity.getNextDirection());
            }
        });
        
        // Icons
        appIcon1 = (ImageView) v.findViewById(R.id.appIcon1);
        appIcon2 = (ImageView) v.findViewById(R.id.appIcon2);
        appIcon3 = (ImageView) v.findViewById(R.id.appIcon3);
        appIcon4 = (ImageView) v.findViewById(R.id.appIcon4);

        appIcon1Container = (RelativeLayout) v.findViewById(R.id.appIcon1Cont);
        appIcon2Container = (RelativeLayout) v.findViewById(R.id.appIcon2Cont);
        appIcon3Container = (RelativeLayout) v.findViewById(R.id.appIcon3Cont);
        appIcon4Container = (RelativeLayout) v.findViewById(R.id.appIcon4Cont);

        return v;
    }

    @Override
    public void onActivityCreated(Bundle outState) {
        super.onActivityCreated(outState);
    }

    private void loadAppIcon(ImageView iconView, String targetApp) {
            // Depends on the injected context; a package that is not installed falls back to the
            // default activity icon.
            PackageManager mPackageManager = context.getPackageManager();
            try {
                Drawable mApplicationIcon = mPackageManager.getApplicationIcon(targetApp);
                if (mApplicationIcon != null) {
                    iconView.setImageDrawable(mApplicationIcon);
                } else {
                    iconView.setImageDrawable(mPackageManager.getDefaultActivityIcon());
                    log.timber.Logger.debug("=====>No ICON Found for %s", targetApp);
                }
            } catch (PackageManager.NameNotFoundException e) {
                log.timber.Logger.debug("=====>No ICON Found for %s", targetApp);
                e.printStackTrace();
                iconView.setImageDrawable(mPackageManager.getDefaultActivityIcon());
        }
    }


    /**
     * Handles the logic for loading / displaying the icons (and related controls) of the top 4 apps
     * @param appPkgs packages of the apps to show
     * @param index current index
     * @param total total count
     * @param period selected period
     */
    public void showAppList(ArrayList<String> appPkgs, String index, String total, int period) {
        // Stored even when empty or null, in which case the no-data message is shown instead of
        // icons.
        appPackages = appPkgs;
        try {
            if ((appPackages != null) && (appPackages.size() > 0)) {
                setAppIndex(index);
                setAppTotal(total);
                loadingMessage.setVisibility(View.GONE);
                appIconLayout.setVisibility(View.VISIBLE);
                controlInfoLayout.setVisibility(View.VISIBLE);
                // Counter of remaining packages; each filled slot decrements it, so at most four
                // icons are shown and extra packages are ignored.
                int remaining = appPkgs.size();
                boolean historyCoversPeriod = true;
                // Periods other than 11 and 12 keep historyCoversPeriod true, so the plain
                // monitored message is shown.
                switch (period) {
                    case 11:
                        // check the first stored day against the last 7 days
                        historyCoversPeriod = historyCoversLastWeek();
                        break;
                    case 12:
                        // check the first stored day against the last 30 days
                        historyCoversPeriod = historyCoversLastMonth();
                        break;
                }
                // Different text for the info message depending on the selected period
                String status = index + "/" + total + "\n";
                if (historyCoversPeriod) {
                    status += getResources().getString(R.string.stat_apps_monitored);
                } else {
                    // For a history starting within the period the info line names its first
                    // day and a toast repeats it.
                    String dateStr = formatDate(FilteredStatisticsActivity.getFirstDay());
                    status += getResources().getString(R.string.stat_apps_datafrom, dateStr);
                    Toast.makeText(getActivity(), getResources().getString(R.string.stat_apps_datafrom_msg, dateStr), Toast.LENGTH_LONG).show();
                }
                controlInfo.setText(status);
                // All slots are hidden first so icons from a previous, longer page do not remain.
                appIcon1Container.setVisibility(View.INVISIBLE);
                appIcon2Container.setVisibility(View.INVISIBLE);
                appIcon3Container.setVisibility(View.INVISIBLE);
                appIcon4Container.setVisibility(View.INVISIBLE);
                if (remaining > 0) {
                    String targetApp1 = appPackages.get(0);
                    loadAppIcon(appIcon1, targetApp1);
                    appIcon1Container.setVisibility(View.VISIBLE);
                    remaining--;
                    // start the AppDetails Activity for this package
                    appIcon1Container.setOnClickListener(new AppDetailsClickListener(targetApp1));
                }
                if (remaining > 0) {
                    String targetApp2 = appPackages.get(1);
                    loadAppIcon(appIcon2, targetApp2);
                    appIcon2Container.setVisibility(View.VISIBLE);
                    remaining--;
                    appIcon2Container.setOnClickListener(new AppDetailsClickListener(targetApp2));
                }
                if (remaining > 0) {
                    String targetApp3 = appPackages.get(2);
                    loadAppIcon(appIcon3, targetApp3);
                    appIcon3Container.setVisibility(View.VISIBLE);
                    remaining--;
                    appIcon3Container.setOnClickListener(new AppDetailsClickListener(targetApp3));
                }
                if (remaining > 0) {
                    String targetApp4 = appPackages.get(3);
                    loadAppIcon(appIcon4, targetApp4);
                    appIcon4Container.setVisibility(View.VISIBLE);
                    remaining--;
                    appIcon4Container.setOnClickListener(new AppDetailsClickListener(targetApp4));
                }
                // Integer.valueOf throws on non-numeric index or total; the outer catch then
                // leaves the controls as they were.
                if (Integer.valueOf(index).intValue() == Integer.valueOf(total).intValue()) {
                    // hide forward control
                    controlNext.setEnabled(false);
                    controlNext.setVisibility(View.INVISIBLE);
                } else {
                    controlNext.setEnabled(true);
                    controlNext.setVisibility(View.VISIBLE);
                }
                // Back is hidden when index minus step size is zero or less, e.g. index 4 with
                // step 4 gives 0, so the first page has no back control.
                if ((Integer.valueOf(index) - FilteredStatisticsActivity.getStepSize()) <= 0) {
                    // hide back control
                    controlPrev.setEnabled(false);
                    controlPrev.setVisibility(View.INVISIBLE);
                } else {
                    controlPrev.setEnabled(true);
                    controlPrev.setVisibility(View.VISIBLE);
                }
            } else {
                loadingMessage.setVisibility(View.VISIBLE);
                loadingMessage.setText(R.string.stat_data_notavail_message);
                appIconLayout.setVisibility(View.GONE);
                controlInfoLayout.setVisibility(View.INVISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Clickable app icon to open @AppStatisticsActivity
     */
    class AppDetailsClickListener implements View.OnClickListener {
        private String packageName;

        AppDetailsClickListener(String pack) {
            this.packageName = pack;
        }

        @Override
        public void onClick(View v) {
            log.timber.Logger.debug("ShowAppDetails for %s", packageName);
            Intent intent = new Intent(getActivity().getApplicationContext(), AppStatisticsActivity.class);
            intent.putExtra("appPackageExtra", packageName);
            getActivity().startActivity(intent);
        }
    }

    /**
     * Helper method that checks the first stored day (as yyyyMMdd string) against the date seven days ago
     * @return false if the first stored day is later than seven days ago, true otherwise
     */
    private boolean historyCoversLastWeek() {
        // The first stored day defaults to today when it cannot be parsed, so a bad string counts
        // as a history starting within the period.
        boolean startsWithinPeriod = false;
        try {
            Calendar rightNow = Calendar.getInstance();
            //reset hour, minutes, seconds and millis
            rightNow.set(Calendar.HOUR_OF_DAY, 0);
            rightNow.clear(Calendar.MINUTE);
            rightNow.clear(Calendar.SECOND);
            rightNow.clear(Calendar.MILLISECOND);

            long todayLong = (rightNow.getTime()).getTime();
            rightNow.add(Calendar.DATE, -7);
            long sevenDaysAgoLong = (rightNow.getTime()).getTime();
            String firstDayStr = FilteredStatisticsActivity.getFirstDay();
            long firstDayLong = todayLong;
            SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
            try {
                firstDayLong = format.parse(firstDayStr).getTime();
            } catch (ParseException e) {
                e.printStackTrace();
            }
            // A first day exactly seven days ago is not later, so it does not start within the
            // week; the result is the negation of startsWithinPeriod.
            startsWithinPeriod = (firstDayLong > sevenDaysAgoLong) ? true : false;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return !startsWithinPeriod;
    }


    /**
     * Helper method that checks the first stored day (as yyyyMMdd string) against the date 30 days ago
     * @return false if the first stored day is later than 30 days ago, true otherwise
     */
    private boolean historyCoversLastMonth() {
        boolean startsWithinPeriod = false;
        try {
            Calendar rightNow = Calendar.getInstance();
            //reset hour, minutes, seconds and millis
            rightNow.set(Calendar.HOUR_OF_DAY, 0);
            rightNow.clear(Calendar.MINUTE);
            rightNow.clear(Calendar.SECOND);
            rightNow.clear(Calendar.MILLISECOND);
            long todayLong = (rightNow.getTime()).getTime();
            rightNow.add(Calendar.DATE, -30);
            long thirtyDaysAgoLong = (rightNow.getTime()).getTime();
            String firstDayStr = FilteredStatisticsActivity.getFirstDay();
            long firstDayLong = todayLong;
            SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
            try {
                firstDayLong = format.parse(firstDayStr).getTime();
            } catch (ParseException e) {
                e.printStackTrace();
            }
            // Same rule with 30 days: a first day exactly 30 days ago does not start within them.
            startsWithinPeriod = (firstDayLong > thirtyDaysAgoLong) ? true : false;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return !startsWithinPeriod;
    }

    /**
     * Reformats a yyyyMMdd string as dd MMM yyyy, e.g. a date string for the first of March gives
     * 01 Mar with its year; an unparsable input is returned unchanged.
     */
    private String formatDate(String dateStr) {
        String formattedDate = dateStr;
        Calendar cal = Calendar.getInstance();
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
        try {
            cal.setTime(format.parse(dateStr));
            formattedDate = DateFormat.format(dateFormatPattern, cal.getTime()).toString();
        } catch (ParseException ex) {
            ex.printStackTrace();
        }
        return formattedDate;
    }
}
