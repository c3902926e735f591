/*
 * Lists the apps, other than one excluded package, that request a given permission, under a header
 * describing that permission. onCreate reads the package and permission from the fragment
 * arguments; onCreateView builds the list, its header row and the adapter; onViewCreated
 * subscribes to a SqlBrite query on applications. Each emission walks the cursor and keeps the
 * rows whose package requests the permission according to PackageManager. It then stores them in
 * apps and posts updateListRunnable, which fills the adapter and header or shows the empty view.
 * The subscription is ended in onDestroy.
 */
package it.ixdevex.timcheckapp;

import android.content.Context;
import rx.Subscription;
import rx.subscriptions.CompositeSubscription;
import rx.functions.Action1;
import log.timber.Logger;
import com.squareup.sqlbrite.SqlBrite;
import com.squareup.sqlbrite.BriteDatabase;
import android.support.v4.app.Fragment;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import it.ixdevex.report.EventReporter;
import it.ixdevex.timcheckapp.adapter.PermissionAppAdapter;
import it.ixdevex.timcheckapp.application.TimCheckApp;
import it.ixdevex.timcheckapp.bean.AppInfo;
import it.ixdevex.timcheckapp.bean.ParcelableInfo;
import it.ixdevex.timcheckapp.bean.StringHolder;
import it.ixdevex.timcheckapp.utils.AppUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PermissionDetailFragment extends Fragment {
    /**
     * Package left out of the results; it is bound to the query's ? placeholder.
     */
    private String packName;
    /**
     * The permission being shown: its label is matched against requested permission names, and its
     * key, type and value fill the header.
     */
    private ParcelableInfo permission;
    private String query;

    StringHolder textHolder;
    BriteDatabase database;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        TimCheckApp.getComponent().inject(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Logger.debug("onCreate");
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // Arguments must be set before creation; getArguments() returns null when none were given,
        // and this line would then throw.
        packName = args.getString("arg_packName");
        permission = args.getParcelable("arg_permission");
        // the excluded package name is bound as a query argument
        query = "SELECT * FROM applications WHERE packageName!=?";
        Logger.debug("QUERY: %s", query);
        EventReporter.putPageView("/DettaglioRisorsa");
    }

    private ListView listView;
    LinearLayout emptyView;

    private View headerView;
    private PermissionAppAdapter adapter;
    /**
     * Last filtered list, replaced after each successful query pass and read by both the click
     * listener and updateListRunnable.
     */
    protected ArrayList<AppInfo> apps;
    private View rootView;

    private CompositeSubscription subscriptions = new CompositeSubscription();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger.debug("onCreateView");
        rootView = inflater.inflate(R.layout.fragment_permission_detail, container, false);

        this.listView = (ListView) rootView.findViewById(R.id.listView);
        this.emptyView = (LinearLayout) rootView.findViewById(R.id.noPermissions);

        // Created with no items; updateListRunnable supplies them through setItems.
        this.adapter = new PermissionAppAdapter(null);

        // Reuses a header already on the list; otherwise inflates one and adds it as
        // non-selectable. Either way the header takes position 0.
        if (listView.getHeaderViewsCount() > 0) {
            headerView = listView.findViewById(R.id.rootHeader);
        } else {
            headerView = View.inflate(getContext(), R.layout.perm_det_header, null);
            listView.addHeaderView(headerView, null, false);
        }

        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getContext(), SingleAppDetailActivity.class);
                // Positions count the header row, so 1 is subtracted: tapping position 3 opens
                // apps.get(2).
                intent.putExtra("appPackageExtra", apps.get(position - 1).packageName);
                getContext().startActivity(intent);
            }
        });
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Subscribed only once the list, header and empty view exist, since updateListRunnable
        // writes to them.
        loadApps();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if(subscriptions != null) {
            subscriptions.unsubscribe();
        }
    }

    //il runnable addetto a indicare la fine del run che aggiorna la listview
    private Runnable updateListRunnable = new Runnable() {
        @Override
        public void run() {
            // When detached or with no matching app, the else branch shows the empty view.
            if (isAdded() && !getActivity().isFinishing() && apps != null && !apps.isEmpty()) {
                adapter.setItems(apps);
                listView.setVisibility(View.VISIBLE);
                emptyView.setVisibility(View.GONE);
                // The header is filled only on this branch; the empty branch leaves it as it was.
                refreshHeader();
            } else {
                emptyView.setVisibility(View.VISIBLE);
                ((TextView) emptyView.findViewById(R.id.courtesyTxt)).setText(R.string.no_apps_permission);
            }
        }
    };

    private void loadApps() {
        // String.valueOf turns a null packName into the text "null", so the query then leaves out
        // only a package with that literal name.
        Subscription subscription = this.database.createQuery("applications", query, String.valueOf(packName))
                .subscribe(new Action1<SqlBrite.Query>() {
                    @Override
                    public void call(SqlBrite.Query applicationQuery) {
                        Logger.debug("getAppInfoQuery -> CALL");
                        Cursor cursor = applicationQuery.run();
                        try {
                            // A new list per emission, handed on once filled, so the adapter never
                            // shares a list with a running query.
                            ArrayList<AppInfo> found = new ArrayList<AppInfo>();
                            while (cursor != null && cursor.moveToNext()) {
                                String title = cursor.getString(cursor.getColumnIndex("title"));
                                String packageName = cursor.getString(cursor.getColumnIndex("packageName"));
                                int icon = -1;
                                int score = cursor.getInt(cursor.getColumnIndex("score"));
                                // Every row costs a PackageManager lookup, and all of them run
                                // inside this callback before the list is handed to the UI.
                                if (appRequestsPermission(permission.getLabel(), packageName))
                                {
                                    found.add(new AppInfo(title,packageName,score,icon));
                                }
                            }
                            // Reached only if the loop finishes. After an exception, apps keeps
                            // its previous list, and the runnable is still posted below.
                            apps = found;

                        } catch (Exception ex) {
                            Logger.error(ex, " - Error in getAppAllQuery");
                        } finally {
                            if (cursor != null) {
                                cursor.close();
                            }
                        }
                        Logger.debug("Voglio eseguire il runnable sul MT");
                        // The callback can fire after detachment, so the UI post is skipped while
                        // the fragment is not added or the activity is finishing.
                        if (isAdded() && !getActivity().isFinishing()) {
                            Logger.debug("Chiamo la post del runnable sul MT");
                            getActivity().runOnUiThread(updateListRunnable);
                        }else {
                            Logger.debug("Non posso eseguire il runnable sul MT");
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable e) {
                        Logger.warn(e.toString() + " - getAppAllQuery");
                    }
                });
        subscriptions.add(subscription);
    }

    private void refreshHeader() {
        Logger.debug("Sono nella refreshViewHeader");
        TextView nomePerm = (TextView) headerView.findViewById(R.id.nomePerm);
        nomePerm.setText(permission.getKey());
        ImageView icon = ((ImageView) headerView.findViewById(R.id.perm_icon));
        icon.setImageResource(AppUtils.getDetPermResourceId(getContext(), textHolder.getText(), permission.getType()));
        //**HEADER**/
        TextView textDescr = (TextView) headerView.findViewById(R.id.descrPerm);
        //not always visible
        View detailHeadContainer = headerView.findViewById(R.id.descrPermCont);
        String sottotitolo = permission.getValue();
        // The description row is shown only for a non-null value of nonzero length; otherwise the
        // whole container is hidden.
        if (sottotitolo != null && sottotitolo.length() > 0) {
            detailHeadContainer.setVisibility(View.VISIBLE);
            textDescr.setText(sottotitolo);
        } else {
            detailHeadContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Checks whether the given package requests the permission.
     *
     * @param permissionName
     * @return true if the app requests this permission
     */
    private boolean appRequestsPermission(String permissionName, String packageName) {
        PackageInfo packageInfo;
        List<String> permissionsUsed;
        try {
            // A package that PackageManager does not know is logged and treated as not requesting
            // the permission.
            packageInfo = getContext().getPackageManager().getPackageInfo(packageName,
                    PackageManager.GET_PERMISSIONS);
        } catch (PackageManager.NameNotFoundException e) {
            Logger.error(e, " - checkAppForPermission Error on %s", packageName);
            packageInfo = null;
        }
        if (packageInfo != null) {
            // requestedPermissions is null for a package that requests nothing; the list then
            // stays empty and the method returns false.
            String[] requestedPermissions = packageInfo.requestedPermissions;
            permissionsUsed = new ArrayList<String>();
            if (requestedPermissions != null) {
                Collections.addAll(permissionsUsed, requestedPermissions);
            }
            for (int k = 0; k < permissionsUsed.size(); k++) {
                // Only the last dot-separated segment is compared: "android.permission.CAMERA"
                // splits into android, permission and CAMERA, so it matches a permissionName of
                // CAMERA. A name without dots is compared whole.
                String[] parts = TextUtils.split(permissionsUsed.get(k), "\\.");
                if (parts[parts.length - 1].equals(permissionName)) {
                    Logger.debug("APP %s requires %s PERM", packageName, permissionName);
                    return true;
                }
            }
        } else {
            Logger.error("checkAppForPermission: no packageInfo on %s", packageName);
        }
        return false;
    }
}
