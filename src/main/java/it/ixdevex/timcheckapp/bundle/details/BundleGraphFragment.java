/*
 * Draws a bar chart of mobile traffic for the configured bundle, with one bar per day, week or
 * 28-day period counted from the bundle start date. onCreate reads the bundle settings from
 * SharedPreferences, onCreateLoader turns the period code into days per bar, and buildCursorLoader
 * asks the traffic provider for per-period sums. onLoadFinished runs on a background thread: it
 * fills periods without traffic with zero bars up to the current period and picks the newest
 * window. showRange and selectRange cut out the visible window, and updateGraph draws it on the UI
 * thread and reports it to the hosting activity's OnGraphDataListener. The bundle settings, days
 * per bar and selected index are static, so every instance shares them.
 */
package it.ixdevex.timcheckapp.bundle.details;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import log.timber.Logger;
import it.ixdevex.android.mygraphlibrary.chartview.BarChartView;
import it.ixdevex.timcheckapp.R;
import it.ixdevex.timcheckapp.application.TimCheckApp;
import it.ixdevex.timcheckapp.core.FormatUtils;
import it.ixdevex.timcheckapp.core.JulianDateConverter;
import it.ixdevex.timcheckapp.statistics.BaseGraphFragment;
import it.ixdevex.timcheckapp.trafficmonitor.TrafficProviderNew;

import java.util.ArrayList;

public class BundleGraphFragment extends BaseGraphFragment implements
		LoaderManager.LoaderCallbacks<Cursor> {

	@SuppressWarnings("unused")
	private static final String TAG = BundleGraphFragment.class
			.getSimpleName();
	/**
	 * A final int with a constant initializer is a compile-time constant, which is what lets it
	 * serve as a case label in onCreateLoader and onLoadFinished as well as the id given to
	 * restartLoader.
	 */
	private final int loaderId = 150;

	/**
	 * Index of the last bar in the shown window, set by selectRange; -1 means no window has been
	 * chosen. Because it is static it outlives an instance, so onCreate and resetToDefaultPeriod
	 * clear it.
	 */
	private static int selectedIndex;
	public static int getSelectedIndex() {
		return selectedIndex;
	}

	public static void setSelectedIndex(int selectedIndex) {
		BundleGraphFragment.selectedIndex = selectedIndex;
	}

	public static void resetSelectedIndex() {
		BundleGraphFragment.selectedIndex = -1;
	}

	/**
	 * True when at least one period in the latest load had traffic above zero; passed by showRange
	 * to updateGraph to choose between bars and the no-data message.
	 */
	boolean hasData;
	private View graphLayout;
	private TextView loadingMessage;
	private String graphType;
	SharedPreferences preferences;
	private String currentDate;
	/**
	 * Bundle start as yyyyMMdd; buildCursorLoader slices characters 0 to 8 of it into a SQLite
	 * date.
	 */
	private static String bundleDate;
	/**
	 * Period code: 0 daily, 1 weekly, 2 for 28 days. It is -1 when the bundle is marked configured
	 * but no period is stored, and then onCreateLoader returns no loader.
	 */
	private static int bundlePeriod;
	/**
	 * Long.MAX_VALUE is the fallback when no threshold is stored, and updateGraph treats it as "no
	 * threshold line".
	 */
	private static long bundleThreshold;

	/**
	 * Full series of per-period totals, one per label in single mode and two per label in double
	 * mode, rebuilt after each load.
	 */
	private ArrayList<Long> values;
	private ArrayList<String> labels;
	private ArrayList<Long> selectedValues;
	private ArrayList<String> selectedLabels;
	/**
	 * Days summed into one bar, set from bundlePeriod in onCreateLoader; the SQL and
	 * formatWeekDate must both use the same value so labels match the bars.
	 */
	private static int daysPerBar;
	private String unitLabel;

	/**
	 * Receives the visible labels, the 1-based index of the last visible bar, the number of bars,
	 * the period code, and the newest label and total of the full series.
	 */
	public interface OnGraphDataListener {
		public void onGraphDataReady(ArrayList<String> labels, String currentIndex,
				String totalIndex, int bundlePeriod, String lastEntry, long value);
	}

	OnGraphDataListener listener;

	@Override
	public void onAttach(Context context) {

		super.onAttach(context);

		// onCreate reads preferences, so this injection has to run before it.
		TimCheckApp.getComponent().inject(this);

		FragmentActivity activity = getActivity();
		// The host activity must implement OnGraphDataListener; otherwise attaching fails with a
		// message naming the activity.
		try {
			listener = (OnGraphDataListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement OnGraphDataListener");
		}
	}

	/**
	 * The graph type "double" selects paired bars in onCreateView and selectRange; any other value
	 * gives single bars.
	 */
	public static BundleGraphFragment newInstance(String graphType) {
		BundleGraphFragment fragment = new BundleGraphFragment();
		Bundle args = new Bundle();
		args.putString("graph_type_key", graphType);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		currentDate = FormatUtils.getTodayString();

		// Without a configured bundle the chart starts today, uses daily bars and a fixed default
		// threshold instead of reading the stored keys.
		if (preferences.getBoolean("bundleConfigured", false) == false) {
			bundleDate = currentDate;
			bundlePeriod = 0;
			bundleThreshold = 256 * 1000;			
		} else {
			bundleDate = preferences.getString("bundleDate", null);
			bundlePeriod = preferences.getInt("bundlePeriod", -1);
			bundleThreshold = preferences.getLong("bundleTh", Long.MAX_VALUE);
		}



		// Expects the arguments set by newInstance, which carry the graph type.
		Bundle args = getArguments();
		graphType = args.getString("graph_type_key");

		currentDate = FormatUtils.getTodayString();

		// Clears a window left by an earlier instance, since the index is static.
		resetSelectedIndex();

	}



	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("unitLabel", unitLabel);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.device_bargraph_frag_layout, null);

		graphLayout = view.findViewById(R.id.graph_layout);
		loadingMessage = (TextView) view.findViewById(R.id.loading_message);

		// findViewById checks the view itself first, and graphLayout already has this id, so this
		// returns graphLayout cast to BarChartView.
		BarChartView graph = (BarChartView) graphLayout
				.findViewById(R.id.graph_layout);
		// Double mode draws two coloured bars per label. Both modes show
		// DeviceStatisticsActivity.getWindowSize() bars at a time and keep bar labels off until
		// updateGraph has data.
		if (graphType != null && graphType.contentEquals("double")) {
			graph.setDoubleBars(true);
			graph.setDefaultBarNum(DeviceStatisticsActivity.getWindowSize());
			graph.setFirstColor(getResources().getColor(
					R.color.stats_mobile_color));
			graph.setSecondColor(getResources().getColor(
					R.color.stats_wifi_color));
			graph.setShowingBarLabel(false);
		} else {

			graph.setDoubleBars(false);
			graph.setDefaultBarNum(DeviceStatisticsActivity.getWindowSize());
			graph.setFirstColor(getResources().getColor(
					R.color.stats_mobile_color));
			graph.setShowingBarLabel(false);
		}

		graph.setHideVerticalAxe(true);

		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// A fresh start shows the loading message until the first load finishes; a restored
		// fragment shows the chart area right away.
		if (savedInstanceState == null) {
			graphLayout.setVisibility(View.GONE);
			loadingMessage.setVisibility(View.VISIBLE);
		} else {
			graphLayout.setVisibility(View.VISIBLE);
			loadingMessage.setVisibility(View.GONE);
		}
		// restartLoader discards any earlier result, so each creation queries again with the
		// current static settings.
		getActivity().getSupportLoaderManager().restartLoader(loaderId, null, this);
	}

	/**
	 * Queries the day table for rows whose packName matches "device" and sums mobile receive and
	 * send traffic per period.
	 */
	private CursorLoader buildCursorLoader() {
		Uri contentUri = TrafficProviderNew.dayUri;
		int nDays = daysPerBar;

		// For 20240301 this gives 2024-03-01, the form julianday accepts; bundleDate must be at
		// least eight characters long.
		String startDate = bundleDate.substring(0, 4) + "-"
				+ bundleDate.substring(4, 6) + "-"
				+ bundleDate.substring(6, 8);

		// Period number of each day counted from the bundle start date
		String periodIndex = "(( julianday( substr(day,  1, 4) "
				+ "|| '-' || substr(day,  5, 2) "
				+ "|| '-' || substr(day,  7, 2) "
				+ ") - julianday('"
				+ startDate
				+ "')) / "
				+ nDays
				+ " )";

		// WEEK_NUM rounds the real period index down. The CASE truncates values at or above zero
		// and subtracts one from negative fractions, so with weekly bars from 2024-03-01 the day
		// 2024-03-10 gives 9/7, which becomes 1, and 2024-02-27 gives -3/7, which becomes -1.
		// TODAY_W_N is the truncated period of the current moment, and JD_START repeats the start
		// date's Julian Day on every row.
		String projection[] = {
				"SUM (mobileRx+mobileTx) AS MOBILE_TOT",

				"CASE WHEN " + periodIndex
						+ ">= 0 THEN "
						+ "CAST(" + periodIndex + " AS INTEGER) "
						+ "WHEN +" + periodIndex
						+ " <> CAST( " + periodIndex + " AS INTEGER) "
						+ "THEN CAST(" + periodIndex + " AS INTEGER) - 1 "
						+ "ELSE " + periodIndex
						+ " END AS WEEK_NUM",

				"cast ((( julianday('now') - julianday('"
						+ startDate + "')" + ") / "
						+ nDays
						+ " ) "
						+ " AS INTEGER) AS TODAY_W_N",

				"julianday('" + startDate + "')"
						+ " AS JD_START",

		};


		// GROUP BY travels inside the selection string. The ascending WEEK_NUM order is what the
		// gap filling in onLoadFinished depends on.
		String selectionArgs[] = { "device" };

		return new CursorLoader(
				getActivity(),
				contentUri,
				projection,
				"packName LIKE ? " + " GROUP BY WEEK_NUM",
				selectionArgs, "WEEK_NUM ASC");
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		switch (id) {

		case loaderId:
			// Codes 0, 1 and 2 map to 1, 7 and 28 days per bar, and any other code yields no
			// loader. daysPerBar must be set here before buildCursorLoader reads it.
			switch (bundlePeriod) {
			case 0:
				daysPerBar = 1;
				break;
			case 1:
				daysPerBar = 7;
				break;
			case 2:
				daysPerBar = 28;
				break;
			default:
				return null;
			}
			return buildCursorLoader();
		default:
			break;
		}
		return null;
	}

	
	@Override
	public void onLoadFinished(final Loader<Cursor> loader, final Cursor cursor) {

		// Cursor reading and list building run off the UI thread. View changes go through
		// updateGraph, which posts them to the UI thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				if (isAdded()) {
					if (getActivity() == null)
						return;
					if (getActivity().isFinishing()) {
						return;
					}

					
					
					try {
						switch (loader.getId()) {

						case loaderId:

							Logger.debug("LOADER DATI");
							if (cursor != null) {
								hasData = false;
								int nMax = 0;
								if (cursor.getCount() > 0) {

									String weekOfDay = "";
									int row = 0;

									int mobileColumnIndex = cursor
											.getColumnIndexOrThrow("MOBILE_TOT");
									int weekNumColumnIndex = cursor
											.getColumnIndexOrThrow("WEEK_NUM");
									int todayNumColumnIndex = cursor
											.getColumnIndexOrThrow("TODAY_W_N");
									int jdStartColumnIndex = cursor
											.getColumnIndexOrThrow("JD_START");

									ArrayList<Long> newValues = new ArrayList<Long>();
									ArrayList<String> newLabels = new ArrayList<String>();

									long tot = 0;
									int nextWeek = 0;
									
									double jdStart = 0;
									
									cursor.moveToFirst();

									// The first row fixes where the series begins. Its period,
									// negative for traffic before the start date, becomes the
									// first bar, and its TODAY_W_N, the same on every row, bounds
									// the last bar.
									tot = cursor.getLong(mobileColumnIndex);
									nextWeek = cursor.getInt(weekNumColumnIndex);
									nMax = cursor.getInt(todayNumColumnIndex);
									jdStart = cursor.getDouble(jdStartColumnIndex) ;
									// Subtracting 2400000.5 moves the SQLite Julian Day to the
									// Modified Julian Day scale, and formatWeekDate adds whole
									// periods to that base.
									jdStart -= 2400000.5;

									if (tot > 0)
										hasData = true;
									row = nextWeek;
									newValues.add(tot);
									weekOfDay = formatWeekDate(nextWeek, jdStart);
									newLabels.add(weekOfDay);

									row++;

									// Walks periods up to today's, adding zero bars for gaps and
									// after the last row. Example: rows for period 0 with 5 and
									// period 2 with 3, with today in period 3, give values [5, 0,
									// 3, 0] labelled periods 0 to 3.
									while (row <= nMax) {

										if (cursor.moveToNext()) {
											nextWeek = cursor
													.getInt(weekNumColumnIndex);
											tot = cursor
													.getLong(mobileColumnIndex);
										} else {
											// When the rows run out, the current period counts as
											// present with no traffic.
											nextWeek = row;
											tot = 0;
										}

										// Fill the periods without traffic with zero
										while (row < nextWeek && row < nMax) {
											newValues.add((long) 0);
											weekOfDay = formatWeekDate(
													row,
													jdStart);
											newLabels.add(weekOfDay);
											row++;
										}

										if (tot > 0)
											hasData = true;

										newValues.add(tot);
										weekOfDay = formatWeekDate(
												nextWeek,
												jdStart);
										newLabels.add(weekOfDay);

										row++;

									}

									// A list that is absent or empty is replaced by a new one. A
									// filled list is cleared and refilled inside its own lock.
									if (values == null
											|| (values != null && values.size() <= 0)) {
										values = new ArrayList<Long>();
										values.addAll(newValues);
									} else {
										synchronized (values) {
											values.clear();
											values.addAll(newValues);
										}
									}

									if (labels == null
											|| (labels != null && labels.size() <= 0)) {
										labels = new ArrayList<String>();
										labels.addAll(newLabels);
									} else {
										synchronized (labels) {
											labels.clear();
											labels.addAll(newLabels);
										}
									}

									
									// Shows the newest window: with 10 bars and a window of 4 it
									// shows bars 6 to 9, and with fewer bars than the window it
									// starts at 0.
									int lastEntry = values.size() - 1;
									DeviceStatisticsActivity.setPageCount(values
											.size());
									
									int startIndex;
									if ((lastEntry
											- DeviceStatisticsActivity.getWindowSize() + 1) >= 0)
										startIndex = lastEntry
												- DeviceStatisticsActivity
														.getWindowSize() + 1;
									else
										startIndex = 0;
										

									showRange(startIndex, lastEntry);
									
									// When no period had traffic, the no-data view takes the place
									// of the chart.
									if (!hasData) {
										updateGraph(false, null,null,null);
									} else {

										showRange(startIndex, lastEntry);
									}

									// Store the latest mobile traffic and the threshold
									long trafficMobile = values.get(lastEntry);
									// Each value goes out through its own asynchronous apply. The
									// newest period's total is stored even when it is zero.
									preferences.edit().putLong("bundleTrMob", trafficMobile).apply();									
									preferences.edit().putLong("bundleTh", bundleThreshold).apply();



								} else {
									// An empty cursor still updates the view, which then shows the
									// no-data message.
									updateGraph(false, null,null,null);
								}
							} else {
								updateGraph(false, null,null,null);
								return;
							}
							break;

						default:
							Logger.warn("Invalid LOADER");
							break;
						}

					} catch (Exception e) {
						e.printStackTrace();
						// Any failure while reading the cursor ends in the no-data state.
						updateGraph(false, null,null,null);
						
					}
				}
			}
		}).start();
	}

	/**
	 * Clamps both ends with normalizeIndex, copies that window out, scales it against
	 * bundleThreshold and picks one unit for the whole window, then draws. If either end is
	 * rejected as -1, the chart is cleared.
	 */
	@Override
	public void showRange(int startIndex, int endIndex) {

		startIndex = normalizeIndex(startIndex);
		endIndex = normalizeIndex(endIndex);

		if (startIndex >= 0 && endIndex >= 0) {

			selectRange(startIndex, endIndex);

			ArrayList<Float> scaledValues = FormatUtils.scaleSizeValues(
					selectedValues, null, bundleThreshold, false, 0L);

			// Setting label
			unitLabel = FormatUtils.getLargestUnit(selectedValues, null,
					bundleThreshold, false, 0L);

			updateGraph(hasData, scaledValues, unitLabel, selectedLabels);

		} else {
			updateGraph(false, null,null,null);
		}

	}

	/**
	 * Rereads the bundle settings without the unconfigured defaults that onCreate uses, so missing
	 * keys give a null date, period -1 and no threshold, and then reloads.
	 */
	@Override
	public void resetToDefaultPeriod() {

		bundleDate = preferences.getString("bundleDate", null);
		bundlePeriod = preferences.getInt("bundlePeriod", -1);
		bundleThreshold = preferences.getLong("bundleTh", Long.MAX_VALUE);

		resetSelectedIndex();

		getActivity().getSupportLoaderManager().restartLoader(loaderId, null,
				this);
	}


	/**
	 * Both ends are inclusive and must already be valid label indices. In double mode label i owns
	 * values 2i and 2i+1, so the range 1..2 copies values 2 to 5.
	 */
	private void selectRange(int startIndex, int endIndex) {

		if (selectedValues != null) {
			selectedValues.clear();
		} else {
			selectedValues = new ArrayList<Long>();
		}
		if (selectedLabels != null) {
			selectedLabels.clear();
		} else {
			selectedLabels = new ArrayList<String>();
		}

		boolean isDouble = false;
		if (graphType.contentEquals("double")) {
			isDouble = true;
		}

		for (int i = startIndex; i <= endIndex; i++) {
			if (isDouble) {
				int n = i * 2;
				for (int k = n; k < n + 2; k++) {
					selectedValues.add(values.get(k));
				}
			} else {
				selectedValues.add(values.get(i));
			}
			selectedLabels.add(labels.get(i));
		}

		setSelectedIndex(endIndex);

	}

	/**
	 * Returns -1 when the lists are missing or their sizes do not fit the graph type. An index
	 * past the end is clamped to the last label and a negative one becomes -1: with 5 labels, 7
	 * gives 4 and -2 gives -1.
	 */
	private int normalizeIndex(int position) {
		if (values == null || labels == null) {
			return -1;
		}

		if (graphType != null && graphType.contentEquals("double")) {
			if (values.size() != labels.size() * 2) {
				position = -1;
			}
		} else {
			if (values.size() != labels.size()) {
				position = -1;
			}
		}

		if (position < 0 || position >= labels.size()) {
			if (position >= labels.size()) {
				position = labels.size() - 1;
			} else {
				position = -1;
			}
		}
		return position;
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {

	}

	/**
	 * Can be called from any thread. After checking that the fragment is attached and the activity
	 * is not finishing, it posts the drawing to the UI thread. The labels parameter is the visible
	 * window, while BundleGraphFragment.this.labels is the full series used for counts and the
	 * newest entry.
	 */
	private void updateGraph(final boolean hasData, final ArrayList<Float> data, final String unit, final ArrayList<String> labels) {
		try {
			if (isAdded()) {
				if (getActivity() == null)
					return;
				if (getActivity().isFinishing()) {
					return;
				}
				
				getActivity().runOnUiThread(new Runnable() {				
				@Override
				public void run() {
					
					
					try {

						if (hasData) {
							BarChartView graph = (BarChartView) graphLayout
									.findViewById(R.id.graph_layout);
							graph.setShowingBarLabel(true);
							
							int nLabels = BundleGraphFragment.this.labels.size();
							
							// The last bar is highlighted only while the window ends at the newest
							// period, e.g. selected index 9 with 10 labels.
							if ( (getSelectedIndex()+ 1 >= nLabels) ) {
								graph.setHighlightLastBar(true);
						} else {
								graph.setHighlightLastBar(false);
						}


							graph.setUnitLabel(unit);
							// A stored threshold is converted into the window's unit so the line
							// sits on the same scale as the bars.
							if (bundleThreshold < Long.MAX_VALUE) {
								graph.setShowThreshold(true);
								graph.setThreshold(FormatUtils.convertSizeToUnit(
										bundleThreshold, unit));
								graph.setShowThresholdOverFlow(true);
							}  else {
								graph.setShowThreshold(false);
							}
							graph.setData(data);
							graphLayout.setVisibility(View.VISIBLE);
							loadingMessage.setVisibility(View.GONE);
							
							// The index is reported 1-based, so a window ending at index 9 of 10
							// bars reports "10" of "10".
							listener.onGraphDataReady(labels, String
									.valueOf(getSelectedIndex() + 1), String
									.valueOf(nLabels), bundlePeriod, BundleGraphFragment.this
									.labels.get(nLabels - 1),
									BundleGraphFragment.this.values
											.get(nLabels - 1));


						} else {
							graphLayout.setVisibility(View.GONE);
							loadingMessage.setVisibility(View.VISIBLE);
							loadingMessage
									.setText(getActivity()
											.getString(
													R.string.stat_data_notavail_message));
							int nLabels = BundleGraphFragment.this.labels.size();
							// The no-data report sends "0" for both indices but still passes the
							// newest label and total of the full series.
							listener.onGraphDataReady(labels, String
									.valueOf(0), String
									.valueOf(0), bundlePeriod, BundleGraphFragment.this
									.labels.get(nLabels-1),
									BundleGraphFragment.this.values
											.get(nLabels-1));

						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Turns a period number into the first day of that period and formats it as year:month:day
	 * without zero padding, e.g. "2024:3:8"; the legend splits these labels on the colons. It
	 * returns an empty string if the conversion throws.
	 */
	private String formatWeekDate(int weekNum, double jdBase) {
		String result = "";
		try {
			double jDayNumber = jdBase + (daysPerBar * weekNum);

			int[] dateParts = JulianDateConverter.fromJulianDay(jDayNumber);

			int day = dateParts[0];
			int month = dateParts[1];
			int year = dateParts[2];

			result = year + ":" + month + ":" + day;

		} catch (Exception e) {
			e.printStackTrace();
		}
		Logger.debug("getDayMonthYearFromJDM: weekNum=%d, ddMMYYYY=%s", weekNum, result);

		return result;
	}


}
