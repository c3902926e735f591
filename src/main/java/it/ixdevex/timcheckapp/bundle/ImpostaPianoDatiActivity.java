package it.ixdevex.timcheckapp.bundle;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.SpannableString;

import it.ixdevex.report.EventReporter;
import it.ixdevex.timcheckapp.R;
import it.ixdevex.timcheckapp.application.TimCheckApp;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Activity che implementa la schermata principale per la visualizzazione e gestione del piano dati.
 */
public class ImpostaPianoDatiActivity extends AppCompatActivity {

    /**
     * Filled by the injection call in onCreate and must not be read before it.
     */
    SharedPreferences prefs;
    private Fragment currentFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //Injection dependencies
        TimCheckApp.getComponent().inject(this);

        setContentView(R.layout.activity_imposta_piano_dati_layout);

        // Tracciamento pagina
        EventReporter.putPageView("/Home/ImpostaPianoDati");

        // ToolBar
        setupToolbar();

        //estraggo eventuale extra
        boolean withHelp = getIntent().getBooleanExtra("show_dataplan_help", false);

        //determino se il servizio è attivo
        boolean dataPlanEnabled = prefs.getBoolean("pref_is_dataplan_enabled", false);

        // A fragment is added only on a fresh start. After recreation, the fragment manager
        // restores the existing one, and adding another would stack a second fragment in the
        // container.
        if(savedInstanceState == null){
            //determino se devo mostrare schermata di DATA PLAN o HELP
            if(dataPlanEnabled && !(dataPlanEnabled && withHelp) ) { //mostro IMPOSTA SETTINGS

                //attivo titolo ToolBar
                getSupportActionBar().setTitle(R.string.bundle_init_title);
                // The condition reduces to enabled && !withHelp: settings appear only when the
                // plan is enabled and help was not requested. Otherwise the help screen is shown.
                currentFragment = new BundleSettingsFragment();

                // Inserisci il fragment da visualizzare
                getSupportFragmentManager()
                        .beginTransaction()
                        .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
                        .replace(R.id.fragment_dataplan_container, currentFragment)
                        .commit();

            } else { // mostro HELP attivazione

                //Attivo titolo pagina
                getSupportActionBar().setTitle(R.string.bundle_ab_title);
                currentFragment = new BundleHelpFragment();
                // Inserisci il fragment da visualizzare
                getSupportFragmentManager()
                        .beginTransaction()
                        .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
                        .replace(R.id.fragment_dataplan_container, currentFragment)
                        .commit();
            }

        } else {

            //prendo fragment correntemente visualizzato
            currentFragment = getSupportFragmentManager().findFragmentById(R.id.fragment_dataplan_container);

            // On restore only the title needs fixing, because setupToolbar has already set the
            // help title.
            if (currentFragment != null && currentFragment.isAdded() && currentFragment instanceof BundleSettingsFragment) {

                // È visualizzato il fragment dei settings
                SpannableString s = new SpannableString(getResources().getString(R.string.bundle_init_title));
                getSupportActionBar().setTitle(s);
            }
        }
    }

    /**
     * Metodo per configurare la ToolBar.
     */
    private void setupToolbar() {
        // Add Toolbar to the activity
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));

        // Titolo della Toolbar iniziale
        SpannableString s = new SpannableString(getResources().getString(R.string.bundle_ab_title));


        // Inside onCreate, currentFragment is still null at this point, so on that path the help
        // title is always set first.
        if (currentFragment != null && currentFragment.isAdded() && currentFragment instanceof BundleSettingsFragment) {
            s = new SpannableString(getResources().getString(R.string.bundle_init_title));
        }

        //assegno titolo
        getSupportActionBar().setTitle(s);

        //Abilito pulsante UP
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context so the Calligraphy library can apply its fonts to inflated views.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    /**
     * Reached from the help fragment's menu item. It does nothing when the settings fragment is
     * already current, which avoids a repeated replace.
     */
    protected void showDataplanFragment(){

        // Inserisce il fragment dei settings se non è già quello visualizzato
        if (!(currentFragment != null && currentFragment instanceof BundleSettingsFragment && currentFragment.isAdded())){

            //assegno titolo
            getSupportActionBar().setTitle(R.string.bundle_init_title);

            currentFragment = new BundleSettingsFragment();
            // Inserisci il fragment da visualizzare
            getSupportFragmentManager()
                    .beginTransaction()
                    .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
                    .replace(R.id.fragment_dataplan_container, currentFragment)
                    .commit();
        }

    }

    /**
     * Mirror of showDataplanFragment for the help screen.
     */
    protected void showHelpFragment(){

        // Inserisce il fragment d'aiuto se non è già quello visualizzato
        if (!(currentFragment != null && currentFragment instanceof BundleHelpFragment && currentFragment.isAdded())){

            //Attivo titolo ToolBar
            getSupportActionBar().setTitle(R.string.bundle_ab_title);

            currentFragment = new BundleHelpFragment();
            // Inserisci il fragment da visualizzare
            getSupportFragmentManager()
                    .beginTransaction()
                    .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
                    .replace(R.id.fragment_dataplan_container, currentFragment)
                    .commit();
        }
    }
}
