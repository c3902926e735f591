package it.ixdevex.timcheckapp.bundle;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.Spinner;
import android.widget.TextView;

import it.ixdevex.timcheckapp.R;
import it.ixdevex.timcheckapp.application.TimCheckApp;
import it.ixdevex.timcheckapp.core.FormatUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

/**
 * Settings screen for the data bundle: start date, period and threshold, each written to shared
 * preferences as soon as it changes.
 */
public class BundleSettingsFragment extends Fragment {

    SharedPreferences prefs;

    /**
     * These are static, so their values outlive one fragment instance and are shared by every
     * instance.
     */
    private static String selectedDate;
    private static int selectedPeriod; //0=giornaliero, 1 settimanale, 2 mensile
    private static long selectedThreshold;
    private String todayDate;

    private DatePicker datePicker;
    private Spinner periodSpinner;
    private Spinner thresholdSpinner;
    private TextView startLabel;
    private TextView periodLabel;
    private TextView thresholdLabel;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Injection must happen on attach, before onCreate reads prefs, or that read would hit a
        // null field.
        TimCheckApp.getComponent().inject(BundleSettingsFragment.this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

        todayDate = FormatUtils.getTodayString();
        // On first use the defaults are stored: today, period 0 and a threshold of 100*1024 =
        // 102400, the value index 0 maps to.
        if(!prefs.getBoolean("bundleConfigured",false)){
            selectedDate=todayDate;
            selectedPeriod=0;
            selectedThreshold=100*1024;

            prefs.edit().putString("bundleDate",selectedDate).apply();
            prefs.edit().putInt("bundlePeriod",selectedPeriod).apply();
            prefs.edit().putLong("bundleTh",selectedThreshold).apply();
        }else{
            // The fallbacks null, -1 and Long.MAX_VALUE are what the home check later treats as
            // not configured, except Long.MAX_VALUE, which is the unlimited value.
            selectedDate=prefs.getString("bundleDate",null);
            selectedPeriod=prefs.getInt("bundlePeriod", -1);
            selectedThreshold=prefs.getLong("bundleTh",Long.MAX_VALUE);
        }

        // Written after both branches, so from here on the stored values are read back instead of
        // reset.
        prefs.edit().putBoolean("bundleConfigured", true).apply();
        prefs.edit().putBoolean("pref_is_dataplan_enabled", true).apply();
        // Every choice is stored at once, so leaving by Back also tells the caller to refresh.
        getActivity().setResult(Activity.RESULT_OK);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.content_imposta_pianodati_init, null);

        //puntatori spinner
        startLabel = (TextView) v.findViewById(R.id.textStart);
        datePicker = (DatePicker)v.findViewById(R.id.datepicker);
        periodLabel = (TextView)v.findViewById(R.id.textPeriod);
        thresholdLabel = (TextView)v.findViewById(R.id.textThreshold);
        periodSpinner = (Spinner) v.findViewById(R.id.spinnerPeriod);
        periodSpinner.setOnItemSelectedListener(new PeriodSpinnerListener());
        // Setting the selection may fire the listener, which writes the same value back to prefs.
        periodSpinner.setSelection(selectedPeriod);
        thresholdSpinner = (Spinner) v.findViewById(R.id.spinnerThreshold);
        thresholdSpinner.setOnItemSelectedListener(new ThresholdSpinnerListener());
        // A stored threshold with no matching entry selects index 6; unlimited selects index 9.
        thresholdSpinner.setSelection(indexForThreshold(selectedThreshold));

        final Calendar c = Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
        Date date;
        try {
            // todayDate is parsed as yyyyMMdd; if that fails the current time is used, so the
            // picker cannot offer a start date after today.
            date = sdf.parse(todayDate);
        } catch (ParseException e) {
            e.printStackTrace();
            date = c.getTime();
        }
        datePicker.setMaxDate(date.getTime());

        // Only a null stored date reaches this branch; the picker then opens on the current day.
        if(selectedDate==null){//primo avvio
            selectedDate=todayDate;
            datePicker.init(c.get(Calendar.YEAR), c.get(Calendar.MONTH),c.get(Calendar.DAY_OF_MONTH),  new DatePickerListener());
        }
        else{//e' gia' stato avviato
            // selectedDate is yyyyMMdd, e.g. "20240315" gives year 2024, month index 2 and day 15;
            // the month is zero based in DatePicker, hence the minus one.
            datePicker.init(Integer.parseInt(selectedDate.substring(0, 4)), Integer.parseInt(selectedDate.substring(4, 6))-1, Integer.parseInt(selectedDate.substring(6, 8)),  new DatePickerListener());
        }

        return v;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Up closes the screen only when all three values are set; otherwise the default
                // home handling runs.
                if((selectedDate!=null) && (selectedPeriod>=0) && (selectedThreshold>0)){
                    getActivity().setResult(Activity.RESULT_OK);
                    getActivity().finish();
                    return true;
                }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        // ADD HELP
        MenuItem mi = menu.add(R.string.menuHelp)
                .setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {

                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        // The help item acts only while the fragment is attached and its activity
                        // is not finishing, and it requires that activity to be an
                        // ImpostaPianoDatiActivity.
                        if (isAdded() && getActivity() != null && !getActivity().isFinishing()) {
                            ((ImpostaPianoDatiActivity) getActivity())
                                    .showHelpFragment();
                        }
                        return true;
                    }
                });
        mi.setIcon(R.drawable.ic_action_overflow);
        mi.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
    }

    /*==================================================================================================================*/
    /*
        PERIOD LISTENER
     */
    /*==================================================================================================================*/
    class PeriodSpinnerListener implements AdapterView.OnItemSelectedListener {
        public void onItemSelected(AdapterView<?> parent, View v, int pos,long id) {
            // Positions other than 0, 1 and 2 leave the previous period in place, and that value
            // is still written back.
            if(pos==0)
                selectedPeriod=0;
            else if(pos==1)
                selectedPeriod=1;
            else if(pos==2)
                selectedPeriod=2;

            prefs.edit().putInt("bundlePeriod",selectedPeriod).apply();
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    }

    /*==================================================================================================================*/
    /*
        THRESHOLD LISTENER
     */
    /*==================================================================================================================*/
    class ThresholdSpinnerListener implements AdapterView.OnItemSelectedListener {
        public void onItemSelected(AdapterView<?> parent, View v, int pos,long id) {
            selectedThreshold=thresholdForIndex(pos);
            prefs.edit().putLong("bundleTh",selectedThreshold).apply();
        }
        public void onNothingSelected(AdapterView<?> parent) {
        }
    }

    /*==================================================================================================================*/
    /*
        DATE LISTENER
     */
    /*==================================================================================================================*/
    class DatePickerListener implements DatePicker.OnDateChangedListener {
        public DatePickerListener() {
        }

        public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            try{
                final GregorianCalendar c=new GregorianCalendar(year, monthOfYear, dayOfMonth);
                // The zone offset of that date is added to the midnight local date, giving midnight
                // UTC of the picked day, so the day is read back in UTC.
                int    gmtOffset = c.getTimeZone().getOffset(c.getTimeInMillis());
                c.add(Calendar.MILLISECOND,  gmtOffset);
                c.setTimeZone(TimeZone.getTimeZone("UTC"));
                // Stored as yyyyMMdd, the same form onCreateView splits when it reopens the picker.
                selectedDate = DateFormat.format("yyyyMMdd",c).toString();
                prefs.edit().putString("bundleDate",selectedDate).apply();

            }catch(Exception e){
                e.printStackTrace();
            }
        }
    }

    /**
     * Maps a spinner position to a threshold; the values are multiples of 1024, so 100MB is stored
     * as 102400. Any index above 8 means unlimited, stored as Long.MAX_VALUE.
     */
    private long thresholdForIndex(int index){
        long threshold;
        if(index == 0)
            threshold=1024*100;//100MB
        else if(index == 1)
            threshold=1024*250;//250MB
        else if(index == 2)
            threshold=1024*500;//500MB
        else if(index == 3)
            threshold=1024*1024;//1GB
        else if(index == 4)
            threshold=1024*1024*2;//2GB
        else if(index == 5)
            threshold=1024*1024*3;//3GB
        else if(index == 6)
            threshold=1024*1024*4;//4GB
        else if(index == 7)
            threshold=1024*1024*5;//5GB
        else if(index == 8)
            threshold=1024*1024*10;//10GB
        else
            threshold=Long.MAX_VALUE;//unlim

        return threshold;
    }

    /**
     * Inverse of thresholdForIndex for the listed values, unlimited included; anything else falls
     * back to 6.
     */
    private int indexForThreshold(long threshold){
        int index=6;

        if(threshold==1024*100)//100MB
            index=0;
        else if(threshold==1024*250)//250MB
            index=1;
        else if(threshold==1024*500)//500MB
            index=2;
        else if(threshold==1024*1024)//1GB
            index=3;
        else if(threshold==1024*1024*2)//2GB
            index=4;
        else if(threshold==1024*1024*3)//3GB
            index=5;
        else if(threshold==1024*1024*4)//4GB
            index=6;
        else if(threshold==1024*1024*5)//5GB
            index=7;
        else if(threshold==1024*1024*10)//10GB
            index=8;
        else if(threshold==Long.MAX_VALUE)//unlim
            index=9;

        return index;
    }
}
