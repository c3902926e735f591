/*
 * Statistics screen built from three fragments: trend, traffic graph and app legend, each held in
 * its own container. A toolbar spinner selects the app category, saves it in preferences and
 * resets the graph. The graph reports new data through onGraphDataUpdated, which forwards it to
 * the legend. The legend's paging calls onDataChanged, which works out a range of up to four apps
 * and asks the graph to show it. A date picked in the reset dialog deletes older day rows on a
 * background thread and refreshes the graph on the UI thread. Fragments are looked up again by
 * container id each time, so these calls still work after the activity is recreated.
 */
package it.ixdevex.timcheckapp.statistics;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.Toast;

import it.ixdevex.report.EventReporter;
import it.ixdevex.timcheckapp.R;
import it.ixdevex.timcheckapp.application.TimCheckApp;
import it.ixdevex.timcheckapp.trafficmonitor.TrafficMonitor;
import it.ixdevex.timcheckapp.trafficmonitor.TrafficProviderNew;

import java.util.ArrayList;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class FilteredStatisticsActivity extends AppCompatActivity implements TrafficGraphFragment.OnGraphDataListener,
AppLegendFragment.OnDataChangeListener, ResetDialogFragment.ResetDateListener{



	/**
	 * Static, so every instance of this screen shares it, and setFirstDay changes it for all of
	 * them.
	 */
	private static String firstDay = "20131218";


	TrendFragment trendFragment;
	AppLegendFragment panelFragment;
	BaseGraphFragment graphFragment;
	private int selectedCategory;
	private Toolbar toolbar;
	SharedPreferences prefs;

	TrafficMonitor trafficMonitor;


	/**
	 * Page size used by onDataChanged; directions 0 and 1 match the previous and next cases of its
	 * switch.
	 */
	protected static int getStepSize() {
		return 4;
	}

	protected static int getPreviousDirection() {
		return 0;
	}

	protected static int getNextDirection() {
		return 1;
	}

	protected static String getFirstDay() {
		return firstDay;
	}

	protected static void setFirstDay(String newValue) {
		firstDay = newValue;
	}
	
	public int getSavedCategory() {
		return prefs.getInt("pref_curr_graph_app_category", 0);
	}

	protected void saveCategory(int cat) {
		prefs.edit().putInt("pref_curr_graph_app_category", cat).apply();

	}

	public FilteredStatisticsActivity(){
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Injection must come before setupCategorySpinner and showStatsAlertIfNeeded, which use
		// prefs and trafficMonitor.
		TimCheckApp.getComponent().inject(this);
		

		setContentView(R.layout.activity_show_statistics);
		this.toolbar  = (Toolbar) findViewById(R.id.toolbar);
		this.setSupportActionBar(toolbar);
		this.getSupportActionBar().setDisplayShowTitleEnabled(false);
		this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		// Fragments are added only on a fresh start; after recreation the fragment manager
		// restores them and the fields stay null until looked up by id.
		if (savedInstanceState == null) {
			// Check if the fragment is already there and reuse.
			trendFragment = (TrendFragment) getSupportFragmentManager().findFragmentById(R.id.trend_replacer);
			if(trendFragment == null){
				trendFragment = TrendFragment.newInstance();
				FragmentSwapper.replaceFragment(getSupportFragmentManager(), trendFragment, R.id.trend_replacer);
			}

			graphFragment = (BaseGraphFragment) getSupportFragmentManager().findFragmentById(R.id.graph_replacer);
			if(graphFragment == null){
				graphFragment = TrafficGraphFragment.newInstance("double");
				
				FragmentSwapper.replaceFragment(getSupportFragmentManager(), graphFragment, R.id.graph_replacer);

			}
			panelFragment = (AppLegendFragment) getSupportFragmentManager().findFragmentById(R.id.panel_replacer);
			if(panelFragment == null){
				panelFragment = AppLegendFragment.newInstance(new ArrayList<String>(), "","");
				FragmentSwapper.replaceFragment(getSupportFragmentManager(), panelFragment, R.id.panel_replacer);

			}

		}

		
		setupCategorySpinner();
		showStatsAlertIfNeeded();
		EventReporter.putPageView("/Home/Statistics");
		
	}

	@Override
	protected void attachBaseContext(Context newBase) {
		super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
	}

	private void showStatsAlertIfNeeded(){
		boolean alertMandatoryStats = prefs.getBoolean("showStatsAlert", true);
		// While fallback is enabled the alert appears once, as two long toasts in a row, and is
		// then suppressed. When fallback is off the key is removed, so its default of true returns
		// and the alert can show again if fallback is enabled later.
		if(trafficMonitor.isFallbackEnabled()){
			if(alertMandatoryStats){
				for(int i=0; i<2;i++){
					Toast.makeText(this, getString(R.string.stat_alert_stats), Toast.LENGTH_LONG).show();
				}
				prefs.edit().putBoolean("showStatsAlert", false).apply();
			}
		}else{
			if(!alertMandatoryStats){
				prefs.edit().remove("showStatsAlert").apply();

			}
		}
	}

	private void setupCategorySpinner(){
		ArrayAdapter<CharSequence> subtitleAdapter = ArrayAdapter.createFromResource(getApplicationContext(),
				R.array.app_trafficmon_subtitles, R.layout.spinner_dropdown_item);
		Spinner subtitleSpinner = new Spinner(getSupportActionBar().getThemedContext());
		subtitleSpinner.setAdapter(subtitleAdapter);
		// Added at index 0 so it takes the place of the hidden title.
		toolbar.addView(subtitleSpinner, 0);
		selectedCategory = getSavedCategory();

		// The saved selection is applied before the listener is attached.
		subtitleSpinner.setSelection(selectedCategory);
		subtitleSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> adapter, View view,int position, long id) {
				// The category is saved before the refresh, so the graph's reset reads the new
				// value.
				saveCategory(position);
				refreshGraph();

			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
	}

	private void showResetDialog(){
		ResetDialogFragment resetDialog = ResetDialogFragment.newInstance();
		resetDialog.show(getSupportFragmentManager(),"resetDialog");
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		// The empty-titled submenu appears as an overflow icon that always stays on the toolbar.
		SubMenu optionsMenu = menu.addSubMenu("" );


		optionsMenu.add(R.string.stat_reset_counters).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {

			@Override
			public boolean onMenuItemClick(MenuItem arg0) {
				showResetDialog();
				return true;
			}
		});


		MenuItem mOverMenuItem = optionsMenu.getItem();
		mOverMenuItem.setIcon(R.drawable.ic_action_overflow);
		mOverMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public void onGraphDataUpdated(ArrayList<String> packNameList, String currentPage, String totalString, int graphPeriod) {
		panelFragment = (AppLegendFragment) getSupportFragmentManager().findFragmentById(R.id.panel_replacer);
		if(panelFragment != null)
			panelFragment.showAppList(packNameList, currentPage, totalString, graphPeriod);
	}

	@Override
	public void onDataChanged( String currentIndex, int direction) {
		try{
			// A non-numeric index throws here, and the catch at the end leaves the graph
			// unchanged.
			int index = Integer.valueOf(currentIndex);
			int positionInPage = index % getStepSize();
			// positionInPage is kept in 1 to 4, so a multiple of 4 counts as the last item of its
			// page: index 8 gives 4, pageStart 4, and previous range 0 to 3.
			if(positionInPage == 0)positionInPage = getStepSize();
			switch (direction) {
				case 0: { // previous

					// With index 9: pageStart 8, previous range 4 to 7; with index 3: pageStart 0, nothing
					// is shown.
					int pageStart = index - positionInPage;
					int previousStart = pageStart - getStepSize();
					int previousEnd = pageStart - 1;
					if(previousStart >= 0){
						graphFragment = (BaseGraphFragment) getSupportFragmentManager().findFragmentById(R.id.graph_replacer);

						if(graphFragment != null)
							graphFragment.showRange( previousStart, previousEnd);
					}else{
						if(pageStart > 0){
							graphFragment = (BaseGraphFragment) getSupportFragmentManager().findFragmentById(R.id.graph_replacer);

							if(graphFragment != null)
								graphFragment.showRange( 0, previousEnd);
						}

					}
					break;
				}
				case 1:	{// next
					int nextStart = index + getStepSize();
					// The legend's total is a string parsed here; a non-numeric value ends in the
					// catch below.
					int appTotal = Integer.valueOf(AppLegendFragment.getAppTotal());
					// With index 8 and total 10: nextStart 12 exceeds 10, so the range is clipped
					// to 8 to 9.
					if(nextStart <= appTotal ){
						int nextEnd = nextStart  -1;
						graphFragment = (BaseGraphFragment) getSupportFragmentManager().findFragmentById(R.id.graph_replacer);
						if(graphFragment != null)
							graphFragment.showRange(index, nextEnd);
					}else{
						// When index already reaches the total, nothing is shown.
						if(index < appTotal ){
							int nextEnd = appTotal - 1;
							graphFragment = (BaseGraphFragment) getSupportFragmentManager().findFragmentById(R.id.graph_replacer);
							if(graphFragment != null)
								graphFragment.showRange(index, nextEnd);
						}

					}
					break;
				}
				default:
					break;
			}
		}catch(Exception e){e.printStackTrace(); }
	}

	public void refreshGraph(){
		graphFragment = (BaseGraphFragment) getSupportFragmentManager().findFragmentById(R.id.graph_replacer);
		// The period is reset only when the graph has data loaded.
		if(graphFragment != null)
			if(graphFragment.hasData())
				graphFragment.resetToDefaultPeriod();
	}
	@Override
	public void onDateSelected(final String date) {
		// The delete runs off the UI thread; the toast and the refresh are posted back with
		// runOnUiThread.
		Thread delete = new Thread(new Runnable() {
			@Override
			public void run() {
				try{
					final int deleted = deleteRecordsBefore(date);
					// No UI work is posted once the activity is finishing.
					if(!isFinishing()){

						runOnUiThread(new Runnable() {
							public void run() {
								try {

									if(deleted > 0){
										Toast.makeText(FilteredStatisticsActivity.this, "Deleted "+ deleted + " records", Toast.LENGTH_SHORT).show();
										// The graph is reloaded only when rows were actually
										// removed.
										refreshGraph();
									}else
										Toast.makeText(FilteredStatisticsActivity.this, "No records Deleted ", Toast.LENGTH_SHORT).show();

								}catch(Exception e){e.printStackTrace();}

							}
						});
					}
				}catch(Exception e){e.printStackTrace();}
			}
		});
		delete.start();

	}

	private int deleteRecordsBefore(String date){
		int deleted = 0;
		try{
			final Uri timeSliceByApp = TrafficProviderNew.dayUri;

			// Deletion includes the chosen day itself. A failure leaves the count at 0, which
			// shows the no-records toast.
			final String whereClause = "day <= ?";
			final String[] selectionArgs = new String[] {
					date
			};
			deleted = getContentResolver().delete(timeSliceByApp, whereClause, selectionArgs);
		}catch(Exception e){e.printStackTrace();}

		return deleted;
	}

}
