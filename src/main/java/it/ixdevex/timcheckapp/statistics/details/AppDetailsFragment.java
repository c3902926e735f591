/*
 * Panel that shows one app's icon, label, usage total and the date range of the days on screen.
 * Its previous and next arrows, and a date picker callback, ask the host activity to change the
 * shown period. The host must implement OnPeriodChangeListener; onAttach injects dependencies and
 * casts the activity to it. newInstance packs the package, days, index and total into arguments,
 * onCreate copies them into static fields shared by every instance, and updateData later replaces
 * them and refreshes the views. The index and total travel as strings and are parsed with
 * Integer.valueOf where numbers are needed.
 */
package it.ixdevex.timcheckapp.statistics.details;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import log.timber.Logger;
import it.ixdevex.timcheckapp.R;
import it.ixdevex.timcheckapp.application.TimCheckApp;
import it.ixdevex.timcheckapp.core.FormatUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;

public class AppDetailsFragment extends Fragment
        implements DatePickerDialog.OnDateSetListener {
    /**
     * Pattern for the range label, passed to Android's DateFormat: abbreviated weekday, two-digit
     * day and abbreviated month.
     */
    private final String dateFormatPattern = "EEE dd MMM";
    private ImageView appIcon;
    /**
     * Set by the injector in onAttach, then replaced in onCreateView by the inflated view's
     * context; loadAppIcon and getAppLabel use its PackageManager.
     */
    Context context;
    private TextView controlInfo;
    private RelativeLayout appIconContainer;
    private RelativeLayout appIconLayout;
    private RelativeLayout controlInfoLayout;
    private TextView appName;
    private TextView appHistory;
    /**
     * These fields are static, so every instance and the static getStartDate share the same days,
     * package, index and total; the last onCreate or updateData call wins.
     */
    private static ArrayList<String> days;
    private static String appPackage;
    private static String appIndex;
    private static String appTotal;
    private TextView loadingMessage;
    private final long dayMillis = 1000 * 60 * 60 * 24;
    private ImageView controlPrev;
    private ImageView controlNext;

    public static String getAppIndex() {
        return appIndex;
    }
    public static void setAppIndex(String index) {
        appIndex = index;
    }

    public static String getAppTotal () {
        return appTotal;
    }
    public static void setAppTotal (String total) {
        appTotal = total;
    }

    /**
     * Host activity, set in onAttach; the arrows and onDateSet report period changes through it.
     */
    OnPeriodChangeListener listener;

    @Override
    public void onAttach(Context activityContext) {
        super.onAttach(activityContext);
        TimCheckApp.getComponent().inject(this);
        FragmentActivity activity = getActivity();
        try {            //methods implemented by the container activity
            listener = (OnPeriodChangeListener) activity;
        } catch (ClassCastException e) {
            // A host that does not implement OnPeriodChangeListener fails here at attach time
            // rather than on the first click.
            throw new ClassCastException(activity.toString()
                    + " must implement OnDataChangeListener");
        }
    }

    /**
     * index and total are kept as strings and parsed only where a number is needed, in updateData
     * and getStartDate.
     */
    public static AppDetailsFragment newInstance(String appPack, ArrayList<String> appAgendaDays,String index, String total) {
        AppDetailsFragment fragment = new AppDetailsFragment();
        Bundle args = new Bundle();
        args.putString("app_pack_key", appPack);
        args.putStringArrayList("app_days_key", appAgendaDays);
        args.putString("app_index_key", index);
        args.putString("app_tot_key",total);
        fragment.setArguments(args);
        return fragment;
    }

    public AppDetailsFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments from newInstance overwrite the shared static fields each time any instance is
        // created or recreated.
        appPackage = getArguments().getString("app_pack_key");
        days = getArguments().getStringArrayList("app_days_key");
        appIndex = getArguments().getString("app_index_key");
        appTotal = getArguments().getString("app_tot_key");
    }
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.applegenda_fragment_layout, null);

        loadingMessage = (TextView) rootView.findViewById(R.id.loading_message);

        appIconLayout = (RelativeLayout) rootView.findViewById(R.id.appIconLayout);
        controlInfo = (TextView) rootView.findViewById(R.id.controlInfo);
        controlInfoLayout= (RelativeLayout) rootView.findViewById(R.id.controlInfoLayout);
        controlPrev = (ImageView) rootView.findViewById(R.id.controlPrev);
        controlNext = (ImageView) rootView.findViewById(R.id.controlNext);

        controlPrev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends the currently shown index with the previous-page action; the activity
                // computes the new range from it.
                listener.onPeriodChanged(getAppIndex(), AppStatisticsActivity.getPrevAction());
            }
        });



        controlNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onPeriodChanged(getAppIndex(), AppStatisticsActivity.getNextAction());
            }
        });

        appIcon = (ImageView) rootView.findViewById(R.id.appIcon);
        appIconContainer = (RelativeLayout) rootView.findViewById(R.id.appIconCont);
        appName = (TextView) rootView.findViewById(R.id.appName);
        appHistory = (TextView) rootView.findViewById(R.id.appHistory);

        context = rootView.getContext();
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Shows the app's icon, falling back to the default activity icon when the package cannot be
     * found or returns no icon.
     */
    private void loadAppIcon(ImageView appImageView, String appPackage) {

        PackageManager pm = context.getPackageManager();
        Drawable icon;
        try {

            icon = pm.getApplicationIcon(appPackage);
            if (icon != null) {

                appImageView.setImageDrawable(icon);

            } else {

                appImageView.setImageDrawable(pm.getDefaultActivityIcon());
                Logger.debug("=====>No ICON Found for %s", appPackage);
            }

        } catch (PackageManager.NameNotFoundException e) {

            Logger.debug("=====>No ICON Found for %s", appPackage);
            e.printStackTrace();
            appImageView.setImageDrawable(pm.getDefaultActivityIcon());
        }

    }

    /**
     * Returns the installed app's label, or the package name itself when the package cannot be
     * found.
     */
    private String getAppLabel(String appPackage) {

        String appName = appPackage;

        PackageManager packageManager = context.getPackageManager();
        try {
            appName = packageManager.getApplicationLabel(packageManager.getApplicationInfo(appPackage, 0)).toString();
        } catch (PackageManager.NameNotFoundException e) {
            Logger.debug("=====>No Name Found for %s", appPackage);
            e.printStackTrace();
        }

        return appName;
    }

    /**
     * Refreshes the panel for a new page. A null or empty day list shows the not-available
     * message; otherwise the panel shows the first and last day as a range, along with the icon,
     * label and total, and toggles the arrows. days is stored before the activity check, but index
     * and total are stored only when days is non-empty. newAppPackage is used for display and is
     * not stored in appPackage.
     */
    public void updateData(String newAppPackage, ArrayList<String> newDays, String index,String newAppTotal) {
        days = newDays;

        if (getActivity() != null) {
            try {
                if (AppDetailsFragment.days != null && AppDetailsFragment.days.size() > 0) {

                    setAppIndex(index);
                    setAppTotal(newAppTotal);

                    loadingMessage.setVisibility(View.GONE);
                    appIconLayout.setVisibility(View.VISIBLE);
                    controlInfoLayout.setVisibility(View.VISIBLE);

                    // The range label takes the first and last entries of days as given, without
                    // sorting.
                    int START_INDEX = 0;
                    int END_INDEX = days.size() - 1;

                    String startDay = days.get(START_INDEX);
                    String endDay = days.get(END_INDEX);

                    controlInfo.setText(formatDate(startDay) + " - " + formatDate(endDay));
                    loadAppIcon(appIcon, newAppPackage);

                    appName.setText(getAppLabel(newAppPackage));
                    appHistory.setText(getActivity().getResources().getString(R.string.stat_history, newAppTotal));
                    // The next arrow is hidden when the shown index equals the activity's current
                    // index, the upper bound the next-page math caps at.
                    if(Integer.valueOf(index) == AppStatisticsActivity.getCurrentIndex()) {
                        controlNext.setEnabled(false);
                        controlNext.setVisibility(View.INVISIBLE);
                    } else {
                        controlNext.setEnabled(true);
                        controlNext.setVisibility(View.VISIBLE);
                    }

                    // The previous arrow is hidden while index minus the page size is zero or
                    // less: with a page size of 7, index 7 hides it and index 8 shows it.
                    if(Integer.valueOf(index) - AppStatisticsActivity.getPageSize() <= 0) {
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
            } catch(Exception e) {
                e.printStackTrace();
            }


        }
    }

    /**
     * SimpleDateFormat uses the default locale and time zone, and its lenient default parsing
     * accepts out-of-range fields by rolling them over.
     */
    private String formatDate(String oldFormatDate) {

        String newFormatDate = oldFormatDate;

        Calendar cal = Calendar.getInstance();

        SimpleDateFormat oldFormatDateParser = new SimpleDateFormat("yyyyMMdd");

        // Reformat a yyyyMMdd day for display, keeping the input if it can't be parsed
        try {
            cal.setTime(oldFormatDateParser.parse(oldFormatDate));
            newFormatDate = DateFormat.format(dateFormatPattern, cal.getTime()).toString();
        } catch (ParseException pe) {
            pe.printStackTrace();
        }

        return newFormatDate;
    }


    /**
     * Implemented by the host. The first argument is a page index for the arrows but a yyyyMMdd
     * day for a picked date, and pageAction is one of the activity's prev, next or pick codes.
     */
    public interface OnPeriodChangeListener {
        public void onPeriodChanged(String date, int pageAction);
    }

    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        String dateSetFormatted;
        String todayDateFormatted;
        try {

            Calendar datetoSetCal = new GregorianCalendar(year, monthOfYear, dayOfMonth);

            dateSetFormatted = DateFormat.format("yyyyMMdd", datetoSetCal.getTime()).toString();
            Logger.debug("onDateSet: SET %s", dateSetFormatted);

            todayDateFormatted = FormatUtils.getTodayString();

            Calendar oldestDateCal = getStartDate();

            // When the total parses, both calendars sit at midnight, so the oldest allowed day
            // itself passes the before check.
            if ((Integer.valueOf(dateSetFormatted) <= Integer.valueOf(todayDateFormatted)) && !datetoSetCal.before(oldestDateCal)) {
                listener.onPeriodChanged(dateSetFormatted, AppStatisticsActivity.getPickAction());
            } else {
                //date after today or before the oldest date
                Toast.makeText(getActivity(), getString(R.string.stat_alert_date), Toast.LENGTH_LONG).show();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns midnight today moved back total minus one days: a total of 30 gives the day 29 days
     * ago, so the range covers 30 days including today. A null or non-numeric total is caught, and
     * the current time is returned unchanged.
     */
    public static Calendar getStartDate() {
        Calendar startDateCal=Calendar.getInstance();
        try {
            int daysBack = Integer.valueOf(getAppTotal()) - 1;

            startDateCal.set(Calendar.HOUR_OF_DAY, 0);
            startDateCal.clear(Calendar.MINUTE);
            startDateCal.clear(Calendar.SECOND);
            startDateCal.clear(Calendar.MILLISECOND);

            startDateCal.add(Calendar.DATE, -daysBack);
        } catch(NumberFormatException e) {
            e.printStackTrace();
        }

        return startDateCal;
    }
}
