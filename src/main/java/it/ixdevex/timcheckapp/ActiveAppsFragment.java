/*
 * Shows the running apps in a list that refreshes when either table changes. Injection in onAttach
 * must happen before onCreateView, which uses database. The query subscription opened there is
 * ended in onDestroyView. The popup callback reuses the dialog of AllAppsFragment.
 */
package it.ixdevex.timcheckapp;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.squareup.sqlbrite.BriteDatabase;

import java.util.ArrayList;
import java.util.Arrays;

import it.ixdevex.timcheckapp.adapter.ActivityListener;
import it.ixdevex.timcheckapp.application.TimCheckApp;
import it.ixdevex.timcheckapp.bean.AppInfo;
import it.ixdevex.timcheckapp.bean.StringHolder;

import rx.Subscription;

/**
 * Lists the apps of table applications that table runningApp holds (the running apps); the
 * list follows both tables.
 */
public class ActiveAppsFragment extends Fragment implements ActivityListener.PopupListener {
    BriteDatabase database;
    StringHolder textHolder;
    SharedPreferences prefs;

    private ActivityListener adapter;
    private Subscription subscription;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Runs before onCreateView, so the injected database is already set when the query is
        // built.
        TimCheckApp.getComponent().inject(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_app_list, container, false);
        RecyclerView list = (RecyclerView) view.findViewById(R.id.appList);
        list.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new ActivityListener(new ArrayList<AppInfo>());
        adapter.setPopupListener(this);
        list.setAdapter(adapter);
        // Naming both tables makes the query run again whenever the app catalogue or the running
        // set changes; the name string tags any logged error.
        subscription = AllAppsFragment.showApps(database.createQuery(Arrays.asList("applications", "runningApp"),
                "SELECT title, packageName, score FROM applications WHERE packageName IN"
                        + " (SELECT packagename FROM runningApp) ORDER BY title COLLATE NOCASE"),
                adapter, "getActiveAppsQuery");
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (subscription != null) {
            // Stops deliveries to the adapter of a destroyed view; a later onCreateView opens a
            // fresh subscription.
            subscription.unsubscribe();
        }
        // Drops the reference to the old view's adapter.
        adapter = null;
    }

    @Override
    public void showPopup() {
        AllAppsFragment.showWhitelistPopup(getContext());
    }
}
