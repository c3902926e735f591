/*
 * Chooses between two app lists from the int extra "app_list_extra". The value 10, or a missing
 * extra, shows AllAppsFragment with a category spinner in the toolbar, and any other value shows
 * ActiveAppsFragment under a fixed title. Each spinner choice is passed to the fragment's
 * filterByCategory and, for the first three positions, reported as a page view.
 */
package it.ixdevex.timcheckapp;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import it.ixdevex.report.EventReporter;
import it.ixdevex.timcheckapp.application.TimCheckApp;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Shows either all apps, with a category filter in the toolbar, or the running apps.
 */
public class AppListActivity extends AppCompatActivity {

    private Toolbar toolbar;
    private int selectedCategory;

    private Fragment currentFragment;

    /**
     * Filled by the inject call in onCreate; setupCategoryFilter reads it, so injection has to run
     * first.
     */
    SharedPreferences preferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        TimCheckApp.getComponent().inject(this);
        setContentView(R.layout.activity_applist);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        if (getIntent().getIntExtra("app_list_extra", 10) == 10) {
            //Visualizzo tutte le app
            getSupportActionBar().setDisplayShowTitleEnabled(false);

            // On a fresh start the fragment is created and added; after recreation the fragment
            // manager restores the old one, which is looked up instead of adding a second copy.
            if (savedInstanceState == null) {
                currentFragment = new AllAppsFragment();

                getSupportFragmentManager()
                        .beginTransaction()
                        .replace(R.id.fragment_applist_container, currentFragment)
                        .commit();
            } else {
                currentFragment = getSupportFragmentManager().findFragmentById(R.id.fragment_applist_container);
            }
            //Mostro la tendina per la selezione delle categorie
            setupCategoryFilter();
        } else {
            getSupportActionBar().setDisplayShowTitleEnabled(true);
            getSupportActionBar().setTitle(R.string.app_list_run_title);

            if (savedInstanceState == null) {
                currentFragment = new ActiveAppsFragment();
                getSupportFragmentManager()
                        .beginTransaction()
                        .replace(R.id.fragment_applist_container, currentFragment)
                        .commit();
            } else {
                currentFragment = getSupportFragmentManager().findFragmentById(R.id.fragment_applist_container);
            }
            // Only the running-apps list reports its page view here; the all-apps list reports
            // through the spinner listener.
            EventReporter.putPageView("/Home/ApplicazioniAttive");
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with Calligraphy so the activity's views get its font handling.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    private void setupCategoryFilter() {
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(getApplicationContext(), R.array.app_category_filter_name, R.layout.spinner_dropdown_item);
        // Built with the action bar's themed context so it matches the toolbar's styling, then
        // inserted at index 0 ahead of the toolbar's other children.
        Spinner spinner = new Spinner(getSupportActionBar().getThemedContext());
        spinner.setAdapter(adapter);
        toolbar.addView(spinner, 0);

        // The stored position defaults to 0, the first entry; this activity only reads it.
        selectedCategory = preferences.getInt("pref_curr_app_category", 0);
        spinner.setSelection(selectedCategory);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Choices made while the running-apps fragment is shown are ignored, and positions
                // beyond 2 filter the list without reporting a page view.
                if (currentFragment != null && currentFragment instanceof AllAppsFragment) {
                    ((AllAppsFragment) currentFragment).filterByCategory(position);

                    if (position == 0) {
                        EventReporter.putPageView("/Home/TutteLeApplicazioni");
                    } else if (position == 1) {
                        //Applicazioni installate sul dispositivo
                        EventReporter.putPageView("/Home/ApplicazioniInstallate");
                    } else if (position == 2) {
                        //Applicazioni embedded
                        EventReporter.putPageView("/Home/ApplicazioniEmbedded");
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

}
