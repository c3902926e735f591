package it.ixdevex.timcheckapp;

import android.content.Context;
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

/**
 * Lists the apps, other than packName, that request the given permission, under a header
 * describing it.
 */
public class PermissionDetailFragment extends android.support.v4.b.q {
    private String packName;
    private ParcelableInfo permission;
    private String query;

    StringHolder repo;
    com.c.a.a_2 database;

    @Override
    public void a(Context context) {
        super.a(context);
        TimCheckApp.getComponent().inject(this);
    }

    @Override
    public void a(Bundle savedInstanceState) {
        g.a.a_2.b("onCreate");
        super.a(savedInstanceState);
        // Requires arguments with arg_packName and arg_permission; a missing bundle throws here.
        Bundle bu = g();
        packName = bu.getString("arg_packName");
        permission = bu.getParcelable("arg_permission");
        // the excluded package name is bound as a query argument
        query = "SELECT * FROM applications WHERE packageName!=?";
        g.a.a_2.b("QUERY: %s", query);
        EventReporter.putPageView("/DettaglioRisorsa");
    }

    private ListView listView;
    LinearLayout emptyView;

    private View headerView;
    private PermissionAppAdapter adapter;
    protected ArrayList<AppInfo> apps;
    private View rootView;

    private rx.h.b_2 subscriptions = new rx.h.b_2();

    @Override
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        g.a.a_2.b("onCreateView");
        rootView = inflater.inflate(R.layout.fragment_permission_detail, container, false);

        this.listView = (ListView) rootView.findViewById(R.id.listView);
        this.emptyView = (LinearLayout) rootView.findViewById(R.id.noPermissions);

        // Starts empty; the list is filled when the query callback posts updateListRunnable.
        this.adapter = new PermissionAppAdapter(null);

        // Reuses an existing header so a recreated view does not add a second one.
        if (listView.getHeaderViewsCount() > 0) {
            headerView = listView.findViewById(R.id.rootHeader);
        } else {
            headerView = View.inflate(h(), R.layout.perm_det_header, null);
            listView.addHeaderView(headerView, null, false);
        }

        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(h(), SingleAppDetailActivity.class);
                // Position 0 is the non-clickable header, so list rows are offset by one.
                intent.putExtra("appPackageExtra", apps.get(position - 1).packageName);
                h().startActivity(intent);
            }
        });
        return rootView;
    }

    @Override
    public void a(View view, Bundle savedInstanceState) {
        super.a(view, savedInstanceState);
        loadApps();
    }

    @Override
    public void s() {
        super.s();

        if(subscriptions != null) {
            subscriptions.g_();
        }
    }

    //il runnable addetto a indicare la fine del run che aggiorna la listview
    private Runnable updateListRunnable = new Runnable() {
        @Override
        public void run() {
            // When detached, the else branch shows the empty view instead of the list.
            if (m() && !i().isFinishing()) {
                adapter.setApps(apps);
                listView.setVisibility(View.VISIBLE);
                emptyView.setVisibility(View.GONE);
                refreshHeader();
            } else {
                emptyView.setVisibility(View.VISIBLE);
                TextView msg = ((TextView)emptyView.findViewById(R.id.courtesyTxt));
                msg.setText(R.string.no_apps_permission);
            }
        }
    };

    private void loadApps() {
        rx.l subscription = this.database.a("applications", query, String.valueOf(packName))
                .a(new rx.c.b_2<com.c.a.d_2.c_2>() {
                    @Override
                    public void a(com.c.a.d_2.c_2 applicationQuery) {
                        g.a.a_2.b("getAppInfoQuery -> CALL");
                        Cursor cursor = applicationQuery.a();
                        try {
                            // A new list per emission, so the adapter never shares a list with a
                            // running query.
                            apps = new ArrayList<AppInfo>();
                            while (cursor != null && cursor.moveToNext()) {
                                String title = cursor.getString(cursor.getColumnIndex("title"));
                                String packageName = cursor.getString(cursor.getColumnIndex("packageName"));
                                // No icon resource is stored; -1 marks it as absent.
                                int icon = -1;
                                int score = cursor.getInt(cursor.getColumnIndex("score"));
                                // Checks every row against PackageManager, so this work grows with
                                // the number of installed apps.
                                if (appRequestsPermission(permission.getLabel(), packageName))
                                {
                                    AppInfo appRow = new AppInfo(title,packageName,score,icon);
                                    apps.add(appRow);
                                }
                            }

                        } catch (Exception ex) {
                            g.a.a_2.a(ex, " - Error in getAppAllQuery");
                        } finally {
                            if (cursor != null) {
                                cursor.close();
                            }
                        }
                        g.a.a_2.b("Voglio eseguire il runnable sul MT");
                        if (m() && !i().isFinishing()) {
                            g.a.a_2.b("Chiamo la post del runnable sul MT");
                            i().runOnUiThread(updateListRunnable);
                        }else {
                            g.a.a_2.b("Non posso eseguire il runnable sul MT");
                        }
                    }
                }, new rx.c.b_2<Throwable>() {
                    @Override
                    public void a(Throwable e) {
                        g.a.a_2.c(e.toString() + " - getAppAllQuery");
                    }
                });
        subscriptions.a(subscription);
    }

    private void refreshHeader() {
        g.a.a_2.b("Sono nella refreshViewHeader");
        TextView nomePerm = (TextView) headerView.findViewById(R.id.nomePerm);
        nomePerm.setText(permission.getKey());
        ImageView icon = ((ImageView) headerView.findViewById(R.id.perm_icon));
        icon.setImageResource(AppUtils.getDetPermResourceId(h(), repo.getText(), permission.getType()));
        //**HEADER**/
        TextView textDescr = (TextView) headerView.findViewById(R.id.descrPerm);
        //not always visible
        View detailHeadContainer = headerView.findViewById(R.id.descrPermCont);
        String sottotitolo = permission.getValue();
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
            packageInfo = h().getPackageManager().getPackageInfo(packageName,
                    PackageManager.GET_PERMISSIONS);
        } catch (PackageManager.NameNotFoundException e) {
            g.a.a_2.a(e, " - checkAppForPermission Error on %s", packageName);
            packageInfo = null;
        }
        if (packageInfo != null) {
            String[] requestedPermissions = packageInfo.requestedPermissions;
            permissionsUsed = new ArrayList<String>();
            if (requestedPermissions != null) {
                Collections.addAll(permissionsUsed, requestedPermissions);
            }
            for (int k = 0; k < permissionsUsed.size(); k++) {
                // Compares only the part after the last dot, e.g. android.permission.CAMERA
                // matches CAMERA.
                String[] parts = TextUtils.split(permissionsUsed.get(k), "\\.");
                if (parts[parts.length - 1].equals(permissionName)) {
                    g.a.a_2.b("APP %s requires %s PERM", packageName, permissionName);
                    return true;
                }
            }
        } else {
            g.a.a_2.d("checkAppForPermission: no packageInfo on %s", packageName);
        }
        return false;
    }
}
