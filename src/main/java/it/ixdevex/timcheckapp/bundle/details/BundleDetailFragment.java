/*
 * Shows the configured data bundle: its period as a daily, weekly or monthly label, its size
 * threshold, and, when asked, the amount left until a given date. Shared preferences are injected
 * in onAttach and read into static fields in onCreate, and the views are looked up in
 * onCreateView. onActivityCreated then fills the threshold panel or shows a not-available message,
 * depending on the bundleConfigured flag. updateView posts every view change to the UI thread, and
 * reloadBundle re-reads the preferences before redrawing.
 */
package it.ixdevex.timcheckapp.bundle.details;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import it.ixdevex.timcheckapp.R;
import it.ixdevex.timcheckapp.application.TimCheckApp;
import it.ixdevex.timcheckapp.core.FormatUtils;

public class BundleDetailFragment extends Fragment {

    /**
     * Package-private so the members injector in this package can assign it; it is set in onAttach
     * and must be non-null before onCreate reads from it.
     */
    SharedPreferences preferences;
    private String appPackage;
    private String firstDayOfMonth;
    private String currentMonthName;
    private TextView loadingMessage;
    private LinearLayout thresholdLayout;
    private RelativeLayout remainingContainer;
    private Context context;

    /**
     * Static, so every instance of this fragment shares the values last read by onCreate or
     * reloadBundle; the remaining-amount branch of updateView reads bundleThreshold from here
     * rather than from its arguments.
     */
    private static String bundleDate;
    private static int bundlePeriod;
    private static long bundleThreshold;

    private TextView titleLabel;
    private TextView periodText;
    private TextView amountText;
    private TextView untilText;
    private TextView amountLeftText;
    private TextView subtitleLabel;

    /**
     * The package name is kept in the arguments bundle under appPack, which outlives recreation of
     * the fragment and is read back in onCreate.
     */
    public static BundleDetailFragment newInstance(String pack) {
        BundleDetailFragment f = new BundleDetailFragment();
        Bundle args = new Bundle();
        args.putString("appPack", pack);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Injection has to happen here because onAttach runs before onCreate, and onCreate
        // dereferences preferences.
        TimCheckApp.getComponent().inject(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appPackage = getArguments().getString("appPack");
        firstDayOfMonth = FormatUtils.getFirstDayOfMonth();
        currentMonthName = FormatUtils.getCurrentMonthName();
        preferences.getBoolean("bundleConfigured", false);
        // Missing keys yield a null date, period -1 and threshold -1; updateView shows period -1
        // as monthly, since only 0 and 1 get their own label.
        bundleDate = preferences.getString("bundleDate", null);
        bundlePeriod = preferences.getInt("bundlePeriod", -1);
        bundleThreshold = preferences.getLong("bundleTh", -1);
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    @SuppressWarnings("deprecation")
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.devtrend_fragment_layout, null);
        loadingMessage = (TextView)view.findViewById(R.id.loading_message);
        thresholdLayout = (LinearLayout) view.findViewById(R.id.bundleSoglieLayout);
        remainingContainer = (RelativeLayout) view.findViewById(R.id.residuoCont);

        periodText = (TextView) view.findViewById(R.id.period);
        amountText = (TextView) view.findViewById(R.id.amount);
        titleLabel = (TextView) view.findViewById(R.id.label1);
        untilText = (TextView) view.findViewById(R.id.until);
        amountLeftText = (TextView) view.findViewById(R.id.amountLeft);
        subtitleLabel = (TextView) view.findViewById(R.id.label2);

        context = view.getContext();
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The saved state makes no difference here: both branches act only on the bundleConfigured
        // flag.
        boolean bundleConfigured = preferences.getBoolean("bundleConfigured", false);
        if (savedInstanceState == null) {
            if (bundleConfigured){
                // With calculateRemain false only the period and threshold are drawn, so the empty
                // until text and the zero traffic are not used.
                updateView(false,bundlePeriod,bundleThreshold,"",0);
            } else {
                loadingMessage.setText(getActivity().getString(R.string.stat_data_notavail_message));
                loadingMessage.setVisibility(View.VISIBLE);
                thresholdLayout.setVisibility(View.GONE);
            }
        } else {
            if (bundleConfigured){
                updateView(false,bundlePeriod,bundleThreshold,"",0);
            } else {
                loadingMessage.setText(getActivity().getString(R.string.stat_data_notavail_message));
                loadingMessage.setVisibility(View.VISIBLE);
                thresholdLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Does nothing unless the fragment is attached to a live activity, and otherwise runs its work
     * in a Runnable on the UI thread, so it may be called from a background thread. With
     * calculateRemain false and the flag set it fills the threshold panel; with calculateRemain
     * true it fills the remaining panel whatever the flag says; in every other case it shows the
     * not-available message.
     */
    public void updateView(final boolean calculateRemain, final int period, final long threshold, final String until, final long usedTraffic) {
        try {
        if(isAdded() && getActivity() != null && !getActivity().isFinishing()) {
            getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    try {
                        // The flag is read again inside the Runnable because it may have changed
                        // between posting and running.
                        boolean configured = preferences.getBoolean("bundleConfigured", false);
                        if(!calculateRemain && configured){
                            loadingMessage.setVisibility(View.GONE);
                            thresholdLayout.setVisibility(View.VISIBLE);

                            if(period == 0){
                                periodText.setText(getActivity().getResources().getString(R.string.bundle_daily));
                            } else if(period == 1){
                                periodText.setText(getActivity().getResources().getString(R.string.bundle_weekly));
                            } else {
                                periodText.setText(getActivity().getResources().getString(R.string.bundle_monthly));
                            }
                            // Long.MAX_VALUE stands for an unlimited bundle and is shown as text
                            // instead of a formatted size.
                            if(threshold == Long.MAX_VALUE){
                                amountText.setText(getActivity().getResources().getString(R.string.bundle_unlimited));
                            } else {
                                String number = FormatUtils.formatSize(threshold, 0, true, true);
                                amountText.setText(number);
                            }
                        } else {
                            if(calculateRemain){
                                // Compares the static bundleThreshold, not the threshold argument,
                                // so the bundle must already have been loaded through onCreate or
                                // reloadBundle.
                                if((bundleThreshold != Long.MAX_VALUE)) {
                                    remainingContainer.setVisibility(View.VISIBLE);
                                    untilText.setText(getActivity().getResources().getString(R.string.bundle_until) + " " + until);
                                    long remain = bundleThreshold - usedTraffic;
                                    // Traffic past the threshold shows as zero: threshold 1000 and
                                    // used 1500 give -500, which is clamped to 0.
                                    if (remain < 0) remain = 0;
                                    String number = FormatUtils.formatSize(remain, 0, true, true);
                                    amountLeftText.setText(number);
                                } else {
                                    remainingContainer.setVisibility(View.VISIBLE);
                                    untilText.setText(getActivity().getResources().getString(R.string.bundle_until) + " " + until);
                                    amountLeftText.setText(getActivity().getResources().getString(R.string.bundle_unlimited));
                                }
                            } else {
                                loadingMessage.setText(getActivity().getString(R.string.stat_data_notavail_message));
                                loadingMessage.setVisibility(View.VISIBLE);
                                thresholdLayout.setVisibility(View.GONE);
                            }
                        }
                    } catch(Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Refreshes the static bundle fields from preferences and redraws the threshold panel; the
     * remaining panel is not touched.
     */
    public void reloadBundle(){
        bundleDate = preferences.getString("bundleDate", null);
        bundlePeriod = preferences.getInt("bundlePeriod", -1);
        bundleThreshold = preferences.getLong("bundleTh", -1);
        updateView(false,bundlePeriod,bundleThreshold,"",0);
    }
}
