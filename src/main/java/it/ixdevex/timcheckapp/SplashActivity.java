package it.ixdevex.timcheckapp;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * Launcher entry: opens HomeActivity and closes itself. The tracing library skips its start and
 * stop tracking for this activity (AppContext.ignoreActivity in TimCheckApp).
 */
public class SplashActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startActivity(new Intent(this, HomeActivity.class));
        // Finished at once, so Back from HomeActivity does not return here.
        finish();
    }
}
