/*
 * Shows the app catalogue in a list that follows the table, optionally narrowed by the embedded
 * column. onAttach injects the fields and reads the saved category, and onCreateView builds the
 * adapter and starts the query. filterByCategory stores a new category and restarts the query
 * while a view exists. showApps and readApps turn a reactive query into AppInfo lists on the main
 * thread, and ActiveAppsFragment uses them too.
 */
package it.ixdevex.timcheckapp;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.squareup.sqlbrite.BriteDatabase;
import com.squareup.sqlbrite.SqlBrite;

import java.util.ArrayList;
import java.util.List;

import log.timber.Logger;

import it.ixdevex.timcheckapp.adapter.ActivityListener;
import it.ixdevex.timcheckapp.application.TimCheckApp;
import it.ixdevex.timcheckapp.bean.AppInfo;
import it.ixdevex.timcheckapp.bean.StringHolder;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;

/**
 * Lists the apps of table applications, filtered by category (0 all, 1 installed, 2 embedded);
 * the category is kept in pref_curr_app_category.
 */
public class AllAppsFragment extends Fragment implements ActivityListener.PopupListener {
    BriteDatabase database;
    StringHolder textHolder;
    SharedPreferences prefs;

    private ActivityListener adapter;
    private Subscription subscription;
    /**
     * Read from preferences in onAttach and replaced by filterByCategory; loadApps turns it into
     * the where clause.
     */
    private int category;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        TimCheckApp.getComponent().inject(this);
        // Must follow inject, since prefs is null before it; a missing preference gives category
        // 0.
        category = prefs.getInt("pref_curr_app_category", 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_app_list, container, false);
        RecyclerView list = (RecyclerView) view.findViewById(R.id.appList);
        list.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new ActivityListener(new ArrayList<AppInfo>());
        adapter.setPopupListener(this);
        list.setAdapter(adapter);
        loadApps();
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (subscription != null) {
            subscription.unsubscribe();
        }
        adapter = null;
    }

    public void filterByCategory(int category) {
        this.category = category;
        prefs.edit().putInt("pref_curr_app_category", category).apply();
        // Without a view the adapter is null; the next onCreateView then uses the stored category.
        if (adapter != null) {
            loadApps();
        }
    }

    private void loadApps() {
        // Only one query stays active: the previous one is ended before the new filter starts.
        if (subscription != null) {
            subscription.unsubscribe();
        }
        // Any value other than 1 or 2 adds no filter, so 5, for example, lists every app just as 0
        // does.
        String where = category == 1 ? " WHERE embedded=0" : category == 2 ? " WHERE embedded=1" : "";
        subscription = showApps(database.createQuery("applications",
                "SELECT title, packageName, score FROM applications" + where + " ORDER BY title COLLATE NOCASE"),
                adapter, "getAllAppsQuery");
    }

    /**
     * Shows the rows of the query (title, packageName, score) in the adapter, again each time its
     * tables change, until the returned subscription is ended.
     */
    static Subscription showApps(Observable<SqlBrite.Query> query, final ActivityListener adapter, final String name) {
        return query
                .map(new Func1<SqlBrite.Query, List<AppInfo>>() {
                    @Override
                    public List<AppInfo> call(SqlBrite.Query query) {
                        // The cursor is read and closed inside map, before the list is handed over
                        // to the main thread.
                        return readApps(query.run());
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<List<AppInfo>>() {
                    @Override
                    public void call(List<AppInfo> apps) {
                        // Replaces the adapter's whole list each time the query emits.
                        adapter.setApps(apps);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable e) {
                        // After an error the stream ends, so the list stops updating until a new
                        // query is started.
                        Logger.warn(name + " %s", e != null ? e.toString() : "");
                    }
                });
    }

    /**
     * Reads title, packageName and score of each row and closes the cursor.
     */
    static List<AppInfo> readApps(Cursor cursor) {
        List<AppInfo> apps = new ArrayList<>();
        // query.run can return null; that case yields an empty list instead of an exception.
        if (cursor == null) {
            return apps;
        }
        try {
            while (cursor.moveToNext()) {
                // Columns are found by name, so the column order of the SELECT does not matter.
                apps.add(new AppInfo(cursor.getString(cursor.getColumnIndex("title")),
                        cursor.getString(cursor.getColumnIndex("packageName")),
                        cursor.getInt(cursor.getColumnIndex("score")), -1));
            }
        } finally {
            // Closing in finally releases the cursor even when reading a row throws.
            cursor.close();
        }
        return apps;
    }

    /**
     * Explains, once, why whitelisted apps show no risk level.
     */
    @Override
    public void showPopup() {
        showWhitelistPopup(getContext());
    }

    /**
     * Shared by both list fragments; the OK button, having no listener, only closes the dialog.
     */
    static void showWhitelistPopup(Context context) {
        new AlertDialog.Builder(context, R.style.AppCompatAlertDialogStyle)
                .setTitle(R.string.wl_popup_title)
                .setMessage(R.string.wl_popup_msg)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }
}
