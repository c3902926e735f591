/*
 * Opens the detail screen for one app. It injects prefs, sets up the toolbar with an up button,
 * holds back the entry transition, and adds the detail fragment on first creation only.
 */
package it.ixdevex.timcheckapp;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;

import it.ixdevex.timcheckapp.application.TimCheckApp;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Hosts AppDetailFragment for the package in the extra appPackageExtra, handed on as the argument
 * arg_packName.
 */
public class SingleAppDetailActivity extends AppCompatActivity {
    SharedPreferences prefs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TimCheckApp.getComponent().inject(this);
        setContentView(R.layout.activity_single_app_detail);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // getSupportActionBar is non-null here because setSupportActionBar has just been called
        // with the toolbar.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The shared icon transition waits until AppDetailFragment has loaded the header.
        if (Build.VERSION.SDK_INT >= 21) {
            // Shared element transitions exist only from API 21, so older versions skip the
            // postponement.
            supportPostponeEnterTransition();
        }
        // After recreation the fragment manager restores the fragment itself; adding it again
        // would stack a second copy.
        if (savedInstanceState == null) {
            Bundle args = new Bundle();
            args.putString("arg_packName", getIntent().getStringExtra("appPackageExtra"));
            AppDetailFragment fragment = new AppDetailFragment();
            fragment.setArguments(args);
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fragment_single_app_container, fragment).commit();
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets Calligraphy apply its custom fonts to the views this
        // activity inflates.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }
}
