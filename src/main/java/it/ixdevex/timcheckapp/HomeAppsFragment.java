/*
 * Shows two app counts on the home screen: the rows in the applications table and the rows in the
 * runningApp table. Tapping either group opens AppListActivity. onAttach injects the database and
 * preferences. onCreateView fills both counters from saved state or from cached preference values,
 * and onViewCreated then subscribes to two SqlBrite count queries. Each query callback stores its
 * count in a field, caches it in preferences and posts a runnable that copies the field into its
 * TextView on the UI thread; both subscriptions are ended together in onDestroy.
 */
package it.ixdevex.timcheckapp;

import android.content.Context;
import rx.subscriptions.CompositeSubscription;
import rx.functions.Action1;
import rx.Subscription;
import log.timber.Logger;
import com.squareup.sqlbrite.SqlBrite;
import com.squareup.sqlbrite.BriteDatabase;
import android.support.v4.app.Fragment;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import it.ixdevex.timcheckapp.application.TimCheckApp;

public class HomeAppsFragment extends Fragment {
    /**
     * Latest running-app count, written by the runningApp query callback and read by
     * updateRunningRunnable and onSaveInstanceState.
     */
    private int mAppRun = 0;
    /**
     * Latest installed-app count, written by the applications query callback and read by
     * updateInstalledRunnable and onSaveInstanceState.
     */
    private int mAppInstalled = 0;
    /**
     * Both are set during onAttach, before onCreateView reads prefs and onViewCreated starts the
     * queries.
     */
    BriteDatabase database;
    SharedPreferences prefs;

    public HomeAppsFragment() {
    }

    /*GRAPHICS*/
    private TextView installedNumView;
    private View installedGroup;
    private TextView runningNumView;
    private View runningGroup;
    private View rootView;

    /**
     * Collects both query subscriptions so that onDestroy can end them with one call.
     */
    private CompositeSubscription subscriptions = new CompositeSubscription();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                  Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_home_apps, container, false);
        installedNumView = (TextView) rootView.findViewById(R.id.groupInstalledNum);
        runningNumView = (TextView) rootView.findViewById(R.id.groupRunningNum);

        installedGroup = rootView.findViewById(R.id.groupInstalled);
        installedGroup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(),AppListActivity.class);
                // Both groups open the same activity and differ only in this extra: 10 here, 11
                // for the running group.
                intent.putExtra("app_list_extra", 10);
                startActivity(intent);
            }
        });

        runningGroup = rootView.findViewById(R.id.groupRunning);
        runningGroup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), AppListActivity.class);
                intent.putExtra("app_list_extra", 11);
                startActivity(intent);
            }
        });

        // A restored instance shows the counts it saved in onSaveInstanceState. A fresh one shows
        // the last counts cached by the query callbacks, or 0 if none has been cached. Either way,
        // numbers are on screen before the queries emit.
        if (savedInstanceState != null) {
            mAppInstalled = savedInstanceState.getInt("mAppInstalled");
            installedNumView.setText(String.valueOf(mAppInstalled));

            mAppRun = savedInstanceState.getInt("mAppRun");
            runningNumView.setText(String.valueOf(mAppRun));
        } else {
            mAppInstalled = prefs.getInt("prefNumTotApps",0);
            installedNumView.setText(String.valueOf(mAppInstalled));

            mAppRun = prefs.getInt("prefNumRunApps",0);
            runningNumView.setText(String.valueOf(mAppRun));
        }
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Logger.debug("Init Queries");
        // Started only after the views exist, because the posted runnables write to
        // installedNumView and runningNumView.
        loadInstalledCount();
        loadRunningCount();

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onSaveInstanceState(Bundle outstate) {
        super.onSaveInstanceState(outstate);
        outstate.putInt("mAppInstalled",mAppInstalled);
        outstate.putInt("mAppRun", mAppRun);

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        TimCheckApp.getComponent().inject(this);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if(subscriptions != null) {
            subscriptions.unsubscribe();
        }
    }

    private void loadInstalledCount() {
        // SqlBrite emits a Query on subscribe and again each time the applications table changes
        // through this BriteDatabase, so the count is recomputed on every change.
        Subscription subscription = database.createQuery("applications",
                "SELECT count(*) FROM applications")
                .subscribe(new Action1<SqlBrite.Query>() {
                    @Override
                    public void call(SqlBrite.Query applicationQuery) {
                        Cursor cursor = applicationQuery.run();
                        try {
                            // Reset first so that a null or empty cursor gives 0. With 42 rows in
                            // applications, cursor.getInt(0) returns 42 and that becomes the field
                            // value.
                            mAppInstalled = 0;
                            if (cursor != null && cursor.moveToFirst()){
                                mAppInstalled = cursor.getInt(0);
                            }
                        } finally {
                            // Closed in finally so the cursor is released even if reading it
                            // throws.
                            if (cursor != null) {
                                cursor.close();
                            }
                        }
                        // The callback can fire after the fragment has detached, so the activity
                        // is checked before preferences are written or a runnable is posted.
                        if(isAdded() && !getActivity().isFinishing()) {
                            // Only a positive count is cached and shown; a count of 0 leaves both
                            // the stored preference and the on-screen number as they were.
                            if (mAppInstalled > 0) {
                                prefs.edit().putInt("prefNumTotApps", mAppInstalled).apply();
                                // The view is updated only through runOnUiThread because this
                                // callback need not run on the main thread.
                                getActivity().runOnUiThread(updateInstalledRunnable);
                            }
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable e) {
                        Logger.warn("getAppInstalledQuery %s", e != null ? e.toString() : "");
                    }
                });

        subscriptions.add(subscription);
    }

    private void loadRunningCount() {
        Subscription subscription = database.createQuery("runningApp",
                "SELECT count(*) FROM runningApp")
                .subscribe(new Action1<SqlBrite.Query>() {
                    @Override
                    public void call(SqlBrite.Query applicationQuery) {
                        Cursor cursor = applicationQuery.run();
                        try {
                            // Reset first, as for the installed count, so a missing or empty
                            // cursor yields 0.
                            mAppRun = 0;
                            if (cursor != null && cursor.moveToFirst()) {
                                mAppRun = cursor.getInt(0);
                            }
                        } finally {
                            if (cursor != null) {
                                cursor.close();
                            }
                        }
                        // Unlike the installed count, the running count is cached and shown even
                        // when it is 0.
                        if (isAdded() && !getActivity().isFinishing()) {
                            prefs.edit().putInt("prefNumRunApps", mAppRun).apply();
                            getActivity().runOnUiThread(updateRunningRunnable);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable e) {
                        Logger.warn("getAppRunningQuery %s", e != null ? e.toString() : "");
                    }
                });

        subscriptions.add(subscription);
    }

    private Runnable updateInstalledRunnable = new Runnable() {
        @Override
        public void run() {
            // Checked again at run time because the fragment may have detached between posting and
            // running; the > 0 test matches the guard in the callback.
            if(isAdded() && !getActivity().isFinishing() && (mAppInstalled>0)) {
                installedNumView.setText(String.valueOf(mAppInstalled));
            }
        }
    };

    private Runnable updateRunningRunnable = new Runnable() {
        @Override
        public void run() {
            if(isAdded() && !getActivity().isFinishing()) {
                runningNumView.setText(String.valueOf(mAppRun));
            }
        }
    };

}
