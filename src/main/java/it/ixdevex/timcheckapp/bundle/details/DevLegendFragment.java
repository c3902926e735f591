/*
 * Shows the legend for the bundle chart: the date span of the visible window with the period
 * caption, up to four short day labels, and previous and next arrows. Labels arrive as
 * "year:month:day" strings, either in the arguments from newInstance or through updateLegend,
 * which also enables or hides the arrows from the current and total indices. A click on either
 * arrow sends the stored current index and a direction from DeviceStatisticsActivity to the host
 * activity through OnDataChangeListener. The index, total and labels are static, so all instances
 * share them.
 */
package it.ixdevex.timcheckapp.bundle.details;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import it.ixdevex.timcheckapp.R;
import it.ixdevex.timcheckapp.core.FormatUtils;
import it.ixdevex.timcheckapp.core.JulianDateConverter;

import java.util.ArrayList;

public class DevLegendFragment extends Fragment {

	@SuppressWarnings("unused")
	private static final String TAG = DevLegendFragment.class.getSimpleName();

	/**
	 * 1-based index of the last visible bar as a decimal string; the arrows pass it back
	 * unchanged.
	 */
	private static String selectedIndex;

	public static String getIndex() {
		return selectedIndex;
	}

	public static void setIndex(String index) {
		DevLegendFragment.selectedIndex = index;
	}

	private static String totalCount;

	public static void setTotal(String total) {
		DevLegendFragment.totalCount = total;
	}

	private TextView text1;
	private TextView text2;
	private TextView text3;
	private TextView text4;
	private RelativeLayout text1Container;
	private RelativeLayout text2Container;
	private RelativeLayout text3Container;
	private RelativeLayout text4Container;
	private Context context;

	private final String dateFormat = "dd MMM yyyy";

	private TextView loadingMessage;
	private LinearLayout appIconLayout;
	private RelativeLayout controlInfoLayout;
	private TextView controlInfo;
	private ImageView controlPrev;
	private ImageView controlNext;

	/**
	 * Gets the current index string and a direction constant from DeviceStatisticsActivity.
	 */
	public interface OnDataChangeListener {
		public void onRangeChanged(String graphEndIndex, int direction);
	}

	OnDataChangeListener listener;

	@Override
	public void onAttach(Context context) {

		super.onAttach(context);

		FragmentActivity activity = getActivity();
		try {
			// The host activity must implement OnDataChangeListener; otherwise attaching fails
			// with a message naming the activity.
			listener = (OnDataChangeListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement OnDataChangeListener");
		}
	}

	/**
	 * Replaced by onCreate and by each updateLegend call.
	 */
	private static ArrayList<String> labels;

	public static DevLegendFragment newInstance(ArrayList<String> labels,
			String currentIndex, String totalIndex) {
		DevLegendFragment fragment = new DevLegendFragment();
		Bundle args = new Bundle();
		args.putStringArrayList("app_packages_key", labels);
		args.putString("app_index_key", currentIndex);
		args.putString("app_tot_key", totalIndex);

		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle args = getArguments();
		// Overwrites the shared static state with this instance's arguments.
		labels = args.getStringArrayList("app_packages_key");
		selectedIndex = args.getString("app_index_key");
		totalCount = args.getString("app_tot_key");

	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.devlegenda_fragment_layout, null);
		loadingMessage = (TextView) view.findViewById(R.id.loading_message);
		appIconLayout = (LinearLayout) view.findViewById(R.id.appIconLayout);
		controlInfo = (TextView) view.findViewById(R.id.controlInfo);
		controlInfoLayout = (RelativeLayout) view
				.findViewById(R.id.controlInfoLayout);
		controlPrev = (ImageView) view.findViewById(R.id.controlPrev);
		controlNext = (ImageView) view.findViewById(R.id.controlNext);

		controlPrev.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The index is read at click time, so it reflects the latest updateLegend call.
				listener.onRangeChanged(DevLegendFragment.getIndex(),
						DeviceStatisticsActivity.getPreviousDirection());
			}
		});

		controlNext.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onRangeChanged(DevLegendFragment.getIndex(),
						DeviceStatisticsActivity.getNextDirection());
			}
		});

		text1 = (TextView) view.findViewById(R.id.text1);
		text2 = (TextView) view.findViewById(R.id.text2);
		text3 = (TextView) view.findViewById(R.id.text3);
		text4 = (TextView) view.findViewById(R.id.text4);
		text1Container = (RelativeLayout) view.findViewById(R.id.text1Cont);
		text2Container = (RelativeLayout) view.findViewById(R.id.text2Cont);
		text3Container = (RelativeLayout) view.findViewById(R.id.text3Cont);
		text4Container = (RelativeLayout) view.findViewById(R.id.text4Cont);

		context = view.getContext();

		return view;
	}

	/**
	 * "2024:3:5" becomes "5.3", day and month.
	 */
	private String formatDayMonth(String day) {
		String result = "";
		try {
			String[] dateParts = day.split(":");
			// A label with fewer than three parts throws here, and the empty result is returned.
			result = dateParts[2] + "." + dateParts[1];
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * Gives the day followed by the name of the month; getMonthName takes a zero-based
	 * month.
	 */
	private String formatDayMonthName(String day) {
		String result = "";
		try {
			String[] dateParts = day.split(":");
			result = dateParts[2] + " "
					+ FormatUtils.getMonthName(Integer.parseInt(dateParts[1]) - 1);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * Returns the last day covered by a bar starting on sDate. Period 0 adds nothing; 1 and 2 add
	 * 7 or 28 days minus one, e.g. a weekly bar from 2024:3:4 ends on 2024:3:10.
	 */
	private String shiftDate(String sDate, int period) {
		// toJulianDay gets a seven-slot array with day, month and year in slots 0 to 2 and zeros
		// after them.
		int[] dateParts = { 0, 0, 0, 0, 0, 0, 0 };

		String[] sParts = sDate.split(":");
		String sYear = sParts[0];
		String sMonth = sParts[1];
		String sDay = sParts[2];

		dateParts[0] = Integer.parseInt(sDay);
		dateParts[1] = Integer.parseInt(sMonth);
		dateParts[2] = Integer.parseInt(sYear);

		double doubleJD = JulianDateConverter.toJulianDay(dateParts);
		// Any period other than 0 or 1 takes the 28-day branch.
		if (period == 0) {
			doubleJD += 0;
		} else if (period == 1) {
			doubleJD += 7;
			doubleJD -= 1;
		} else {
			doubleJD += 28;
			doubleJD -= 1;
		}
		int[] resultParts = JulianDateConverter.fromJulianDay(doubleJD);

		// Builds the output in the same year:month:day order as the input.
		return resultParts[2] + ":" + resultParts[1] + ":" + resultParts[0];
	}

	/**
	 * Uses data as the new label list. With no labels it shows the not-available message and hides
	 * the day slots and controls. currentIndex and totalIndex must parse as integers; if they do
	 * not, the exception is caught after the texts are set and the arrows stay as they were.
	 */
	public void updateLegend(ArrayList<String> data, String currentIndex,
			String totalIndex, int period) {
		labels = data;
		try {
			if (labels != null && labels.size() > 0) {
				setIndex(currentIndex);
				setTotal(totalIndex);

				loadingMessage.setVisibility(View.GONE);
				appIconLayout.setVisibility(View.VISIBLE);
				controlInfoLayout.setVisibility(View.VISIBLE);

				// windowSize counts the labels still to place, and each of the four slots takes
				// one. Three labels fill slots 1 to 3 and leave slot 4 hidden, and labels beyond
				// the fourth are not shown.
				int windowSize = data.size();
				int len = labels.size();

				// The range runs from the first label to the end of the last bar, which
				// shiftDate finds from the period code.
				String infoText = formatDayMonthName(labels.get(0)) + " - "
						+ formatDayMonthName(shiftDate(labels.get(len - 1), period))
						+ "\n";
				infoText += getResources()
						.getString(R.string.bundle_period);
				controlInfo.setText(infoText);

				// All slots are hidden first so a slot left over from a longer window does not
				// keep an old date.
				text1Container.setVisibility(View.INVISIBLE);
				text2Container.setVisibility(View.INVISIBLE);
				text3Container.setVisibility(View.INVISIBLE);
				text4Container.setVisibility(View.INVISIBLE);

				if (windowSize > 0) {
					String day = formatDayMonth(labels.get(0));
					text1.setText(day);
					text1Container.setVisibility(View.VISIBLE);
					windowSize--;
				}

				if (windowSize > 0) {
					String day = formatDayMonth(labels.get(1));
					text2.setText(day);
					text2Container.setVisibility(View.VISIBLE);
					windowSize--;
				}

				if (windowSize > 0) {
					String day = formatDayMonth(labels.get(2));
					text3.setText(day);
					text3Container.setVisibility(View.VISIBLE);
					windowSize--;
				}

				if (windowSize > 0) {
					String day = formatDayMonth(labels.get(3));
					text4.setText(day);
					text4Container.setVisibility(View.VISIBLE);
					windowSize--;
				}

				// Next is hidden when the window already ends at the last bar, e.g. "12" of "12".
				if (Integer.valueOf(currentIndex).intValue() == Integer.valueOf(
						totalIndex).intValue()) {
					controlNext.setEnabled(false);
					controlNext.setVisibility(View.INVISIBLE);
				} else {
					controlNext.setEnabled(true);
					controlNext.setVisibility(View.VISIBLE);
				}

				// Previous is hidden when the window starts at the first bar: with a window of 4,
				// index "4" gives 0 and hides it, while "5" shows it.
				if ((Integer.valueOf(currentIndex).intValue() - DeviceStatisticsActivity
						.getWindowSize()) <= 0) {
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

}
