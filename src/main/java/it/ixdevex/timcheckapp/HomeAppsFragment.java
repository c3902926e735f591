package it.ixdevex.timcheckapp;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import it.ixdevex.timcheckapp.application.TimCheckApp;

/**
 * Shows the installed and running app counts, seeded from saved state or preferences and then
 * refreshed from live database queries.
 */
public class HomeAppsFragment extends android.support.v4.b.q {
    private int mAppRun = 0;
    private int mAppInstalled = 0;
    com.c.a.a_2 database;
    SharedPreferences prefs;

    public HomeAppsFragment() {
    }

    /*GRAPHICS*/
    private TextView installedNumView;
    private View installedGroup;
    private TextView runningNumView;
    private View runningGroup;
    private View rootView;

    private rx.h.b_2 subscriptions = new rx.h.b_2();

    @Override
    public View a(LayoutInflater inflater, ViewGroup container,
                  Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_home_apps, container, false);
        installedNumView = (TextView) rootView.findViewById(R.id.groupInstalledNum);
        runningNumView = (TextView) rootView.findViewById(R.id.groupRunningNum);

        installedGroup = rootView.findViewById(R.id.groupInstalled);
        installedGroup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(h(),AppListActivity.class);
                intent.putExtra("app_list_extra", 10);
                a(intent);
            }
        });

        runningGroup = rootView.findViewById(R.id.groupRunning);
        runningGroup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(h(), AppListActivity.class);
                intent.putExtra("app_list_extra", 11);
                a(intent);
            }
        });

        // Saved state wins over preferences so a rotation keeps the last live counts instead of
        // the older persisted ones.
        if (savedInstanceState != null) {
            mAppInstalled = savedInstanceState.getInt("mAppInstalled");
            installedNumView.setText(String.valueOf(mAppInstalled));

            mAppRun = savedInstanceState.getInt("mAppRun");
            runningNumView.setText(String.valueOf(mAppRun));
        } else {
            // prefs must already be injected here; injection happens in the attach callback, which
            // runs before view creation.
            mAppInstalled = prefs.getInt("prefNumTotApps",0);
            installedNumView.setText(String.valueOf(mAppInstalled));

            mAppRun = prefs.getInt("prefNumRunApps",0);
            runningNumView.setText(String.valueOf(mAppRun));
        }
        return rootView;
    }

    @Override
    public void a(View view, Bundle savedInstanceState) {
        super.a(view, savedInstanceState);
        // The queries start after the view exists because their callbacks write into the count
        // TextViews.
        g.a.a_2.b("Init Queries");
        loadInstalledCount();
        loadRunningCount();

    }

    @Override
    public void e() {
        super.e();
    }

    @Override
    public void e(Bundle outstate) {
        super.e(outstate);
        // Only the two counts are kept; the views are rebuilt and refilled from these values on
        // recreation.
        outstate.putInt("mAppInstalled",mAppInstalled);
        outstate.putInt("mAppRun", mAppRun);

    }

    @Override
    public void a(Context context) {
        super.a(context);
        // Fills database and prefs, which view creation and the queries read.
        TimCheckApp.getComponent().inject(this);
    }

    @Override
    public void q() {
        super.q();
    }

    @Override
    public void s() {
        super.s();

        if(subscriptions != null) {
            // Unsubscribes every query so callbacks stop reaching a destroyed fragment.
            subscriptions.g_();
        }
    }

    private void loadInstalledCount() {
        rx.l subscription = database.a("applications",
                "SELECT count(*) FROM applications")
                .a(new rx.c.b_2<com.c.a.d_2.c_2>() {
                    @Override
                    public void a(com.c.a.d_2.c_2 applicationQuery) {
                        Cursor cursor = applicationQuery.a();
                        try {
                            // Reset first so an empty or null cursor leaves a count of zero, not a
                            // stale value.
                            mAppInstalled = 0;
                            if (cursor != null && cursor.moveToFirst()){
                                mAppInstalled = cursor.getInt(0);
                            }
                        } finally {
                            if (cursor != null) {
                                cursor.close();
                            }
                        }
                        // Skips persisting and UI work once the fragment is detached or the
                        // activity is finishing.
                        if(m() && !i().isFinishing()) {
                            // A zero installed count is never persisted or shown, so the last
                            // positive value stays on screen.
                            if (mAppInstalled > 0) {
                                prefs.edit().putInt("prefNumTotApps", mAppInstalled).apply();
                                // The query callback may run off the main thread, so the view
                                // update is posted to the UI thread.
                                i().runOnUiThread(updateInstalledRunnable);
                            }
                        }
                    }
                }, new rx.c.b_2<Throwable>() {
                    @Override
                    public void a(Throwable e) {
                        g.a.a_2.c("getAppInstalledQuery %s", e != null ? e.toString() : "");
                    }
                });

        subscriptions.a(subscription);
    }

    private void loadRunningCount() {
        rx.l subscription = database.a("runningApp",
                "SELECT count(*) FROM runningApp")
                .a(new rx.c.b_2<com.c.a.d_2.c_2>() {
                    @Override
                    public void a(com.c.a.d_2.c_2 applicationQuery) {
                        Cursor cursor = applicationQuery.a();
                        try {
                            mAppRun = 0;
                            if (cursor != null && cursor.moveToFirst()) {
                                mAppRun = cursor.getInt(0);
                            }
                        } finally {
                            if (cursor != null) {
                                cursor.close();
                            }
                        }
                        if (m() && !i().isFinishing()) {
                            // Unlike the installed count, zero running apps is persisted and
                            // shown.
                            prefs.edit().putInt("prefNumRunApps", mAppRun).apply();
                            i().runOnUiThread(updateRunningRunnable);
                        }
                    }
                }, new rx.c.b_2<Throwable>() {
                    @Override
                    public void a(Throwable e) {
                        g.a.a_2.c("getAppRunningQuery %s", e != null ? e.toString() : "");
                    }
                });

        subscriptions.a(subscription);
    }

    private Runnable updateInstalledRunnable = new Runnable() {
        @Override
        public void run() {
            // Checked again because the fragment may have detached between posting and running.
            if(m() && !i().isFinishing() && (mAppInstalled>0)) {
                installedNumView.setText(String.valueOf(mAppInstalled));
            }
        }
    };

    private Runnable updateRunningRunnable = new Runnable() {
        @Override
        public void run() {
            if(m() && !i().isFinishing()) {
                runningNumView.setText(String.valueOf(mAppRun));
            }
        }
    };

}
