package it.ixdevex.timcheckapp.service;

import android.app.Application;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PermissionInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.os.Looper;

import com.squareup.sqlbrite.BriteDatabase;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/** Test helper: apps on Robolectric's device, started services, DBService runs, table reads. */
public final class Device {

    /** A platform permission of signature|system level: an app holding it is a signature-level app. */
    public static final String SIGNATURE_PERMISSION = "android.permission.TEST_SIGNATURE";

    private Device() {
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Installs a package with the given permissions and one launcher activity labelled {@code title}. */
    public static PackageInfo install(String pkg, String title, String... permissions) {
        // The launcher entry shares the package's ApplicationInfo.
        PackageInfo info = replace(pkg, title, permissions);
        addLauncher(pkg, info.applicationInfo);
        return info;
    }

    /** Installs the package again (an update) with other permissions; the launcher entry stays. */
    public static PackageInfo replace(String pkg, String title, String... permissions) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.versionName = "1.0";
        info.requestedPermissions = permissions;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = title;
        shadowOf(app().getPackageManager()).installPackage(info);
        return info;
    }

    /** A launcher activity only: its package cannot be read. */
    public static void addLauncher(String pkg, String title) {
        ApplicationInfo appInfo = new ApplicationInfo();
        appInfo.packageName = pkg;
        appInfo.nonLocalizedLabel = title;
        addLauncher(pkg, appInfo);
    }

    private static void addLauncher(String pkg, ApplicationInfo appInfo) {
        ResolveInfo ri = new ResolveInfo();
        ri.activityInfo = new ActivityInfo();
        ri.activityInfo.packageName = pkg;
        ri.activityInfo.name = pkg + ".Main";
        ri.activityInfo.applicationInfo = appInfo;
        shadowOf(app().getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN, null).addCategory(Intent.CATEGORY_LAUNCHER), ri);
    }

    public static void defineSignaturePermission() {
        PermissionInfo pi = new PermissionInfo();
        pi.name = SIGNATURE_PERMISSION;
        // Signature plus the system flag: the level the DB service ranks as a signature app.
        pi.protectionLevel = PermissionInfo.PROTECTION_SIGNATURE | PermissionInfo.PROTECTION_FLAG_SYSTEM;
        shadowOf(app().getPackageManager()).addPermissionInfo(pi);
    }

    /**
     * Static, so started services are buffered across calls; intents for other classes wait for a
     * later call.
     */
    private static final List<Intent> startedServices = new ArrayList<>();
    private static Application startedBy;

    /** The services started for {@code service}, in order, taken from those started so far. */
    public static List<Intent> started(Class<?> service) {
        // Runs the main looper first so queued broadcasts have started their services.
        shadowOf(Looper.getMainLooper()).idle();
        // Robolectric builds a new Application for each test, so a changed application drops
        // intents left from an earlier test.
        if (startedBy != app()) {
            startedServices.clear();
            startedBy = app();
        }
        Intent i;
        while ((i = shadowOf(app()).getNextStartedService()) != null) startedServices.add(i);
        List<Intent> out = new ArrayList<>();
        for (Iterator<Intent> it = startedServices.iterator(); it.hasNext(); ) {
            ComponentName c = (i = it.next()).getComponent();
            if (c != null && c.getClassName().equals(service.getName())) {
                out.add(i);
                // Each intent is returned once; a later call sees only newer starts.
                it.remove();
            }
        }
        return out;
    }

    /** A created DBService (its database and preferences). */
    public static DBService service(Intent intent) {
        // Creates the service without handling the intent, just for its database and preferences.
        return Robolectric.buildIntentService(DBService.class, intent).create().get();
    }

    /** Runs one intent through a fresh DBService, as the system does; returns the service. */
    public static DBService run(Intent intent) {
        // A new service for each intent: state carries over only through the database and
        // preferences.
        DBService service = service(intent);
        service.onHandleIntent(intent);
        return service;
    }

    public static DBService run(String action, String pkg) {
        Intent intent = new Intent(app(), DBService.class).setAction("it.ixdevex.timcheckapp." + action);
        if (pkg != null) intent.putExtra("it.ixdevex.timcheckapp.PACKAGE_NAME_EXTRA_DB", pkg);
        return run(intent);
    }

    /** The rows of a query as ContentValues. */
    public static List<ContentValues> rows(BriteDatabase db, String sql, String... args) {
        List<ContentValues> out = new ArrayList<>();
        // The cursor is closed even when reading a row throws.
        try (Cursor c = db.query(sql, args)) {
            while (c.moveToNext()) {
                ContentValues v = new ContentValues();
                android.database.DatabaseUtils.cursorRowToContentValues(c, v);
                out.add(v);
            }
        }
        return out;
    }
}
