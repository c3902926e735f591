/*
 * Keeps the local app database in step with the device and drives the notifications and widget
 * that depend on it, one queued Intent at a time. Each action in onHandleIntent runs a helper that
 * opens a BriteDatabase transaction, rewrites one or more of the whitelist, applications,
 * notificationApp and runningApp tables, and then refreshes notifications, the widget or
 * analytics. A whitelist update always leads to a full app rescan, because applyListScore reads
 * the whitelist table whenever an app row is built. Single-app updates write a notificationApp row
 * with id 101 or 102, and updateNotifications turns those rows into two summary notifications.
 * SharedPreferences hold timestamps, the table-initialised flag and the notification id counter.
 */
package it.ixdevex.timcheckapp.service;

import android.app.IntentService;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.os.Build;

import com.squareup.sqlbrite.BriteDatabase;

import log.timber.Logger;

import it.ixdevex.report.EventReporter;
import it.ixdevex.timcheckapp.R;
import it.ixdevex.timcheckapp.application.TimCheckApp;
import it.ixdevex.timcheckapp.bean.BufferHolder;
import it.ixdevex.timcheckapp.bean.FlagHolder;
import it.ixdevex.timcheckapp.bean.StringHolder;
import it.ixdevex.timcheckapp.utils.AppScoreCalculator;
import it.ixdevex.timcheckapp.utils.AppUtils;
import it.ixdevex.timcheckapp.core.NotificationHelper;
import it.ixdevex.timcheckapp.database.ApplicationValues;
import it.ixdevex.timcheckapp.database.NotificationValues;
import it.ixdevex.timcheckapp.widget.VerticalAppWidget;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import javax.inject.Inject;

import rx.Observable;
import rx.Observer;
import rx.Subscriber;
import rx.schedulers.Schedulers;

public class DBService extends IntentService {

    private static final String TAG = DBService.class.getSimpleName();

    @Inject BriteDatabase database;
    /**
     * Text handed to AppScoreCalculator when building app values and to NotificationHelper when an
     * app is added.
     */
    @Inject StringHolder appIdentity;
    @Inject SharedPreferences preferences;

    /**
     * Cold Observable: nothing runs until loadInstalledApps subscribes. Each subscription queries
     * launcher activities again and emits one ContentValues per activity whose package info could
     * be read. A package with several launcher activities is emitted several times, which is why
     * insertApplications skips duplicate package names.
     */
    private Observable<ContentValues> installedApps = Observable.create(new Observable.OnSubscribe<ContentValues>() {
        @Override
        public void call(Subscriber<? super ContentValues> subscriber) {

            // Lista delle app installate
            final PackageManager pm = getPackageManager();
            ContentValues values;
            Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
            mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            final List<ResolveInfo> allApps = pm.queryIntentActivities(mainIntent, 0);
            for (ResolveInfo app : allApps) {
                values = buildAppValues(app);
                // Checked after each build so that a subscriber that has left stops the scan
                // before receiving anything further.
                if (subscriber.isUnsubscribed())
                    return;
                // buildAppValues returns null when the package info lookup fails; such apps are
                // dropped rather than sent downstream.
                if (values != null) subscriber.onNext(values);
            }
            // onCompleted is what makes toList() in loadInstalledApps deliver the collected list,
            // so it must follow the loop.
            if (!subscriber.isUnsubscribed()) {
                subscriber.onCompleted();
            }
        }
    });

    public DBService() {
        super(TAG);
        // Injection happens in the constructor, so the injected fields are set before any Intent
        // reaches onHandleIntent.
        TimCheckApp.getComponent().inject(this);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            // Intents are handled one after another on the IntentService worker thread, so these
            // database writes never overlap with each other inside this service.
            switch (intent.getAction()) {
                case "it.ixdevex.timcheckapp.UPDATE_WHITELIST_ACTION_DB": {
                    Logger.debug("UPDATE_WHITELIST_ACTION_DB received");
                    // Whitelist rows come from DownloadService as a parcelable list of
                    // ContentValues, each holding one package name.
                    ArrayList<ContentValues> contentValues = intent.getParcelableArrayListExtra("whitelist_extra_db");
                    if (!insertWhitelist(contentValues)) {
                        Logger.debug("UPDATE_WHITELIST_ACTION_DB Failed");

                        // A default of 0 means an app table that has never been stamped always
                        // counts as stale.
                        long lastApps = preferences.getLong("pref_apps_timestamp_last_update", 0);
                        // 86400000 ms is 24 hours. For example, last update at T and now T + 25 h
                        // triggers a rescan; now T + 2 h only logs.
                        if (System.currentTimeMillis() > lastApps + 86400000) {
                            Logger.debug("apps update needed");
                            // update APPS
                            Intent db_intent = new Intent(getApplicationContext(), DBService.class);
                            db_intent.setAction("it.ixdevex.timcheckapp.GET_APPS_ACTION_DB");
                            getApplicationContext().startService(db_intent);

                        } else
                            Logger.debug("apps: no update needed");

                    } else {
                        Logger.debug("UPDATE_WHITELIST_ACTION_DB Success");
                        // Only the success path stamps the whitelist timestamp, and it then always
                        // forces a rescan so that every stored app has the new whitelist applied.
                        preferences.edit().putLong("pref_wl_timestamp_last_update", System.currentTimeMillis()).apply();

                        Logger.debug("apps update needed");
                        // update APPS
                        Intent db_intent = new Intent(getApplicationContext(), DBService.class);
                        db_intent.setAction("it.ixdevex.timcheckapp.GET_APPS_ACTION_DB");
                        getApplicationContext().startService(db_intent);
                    }
                    break;
                }
                case "it.ixdevex.timcheckapp.GET_APPS_ACTION_DB": {
                    Logger.debug("GET_APPS_ACTION_DB received");
                    // Runs synchronously on this worker thread (see loadInstalledApps), so the
                    // whole rescan finishes before the next queued Intent.
                    loadInstalledApps();
                    break;
                }
                case "it.ixdevex.timcheckapp.REMOVE_APP_ACTION_DB": {
                    Logger.debug("REMOVE_APP_ACTION_DB received");
                    String packageName = intent.getStringExtra("it.ixdevex.timcheckapp.PACKAGE_NAME_EXTRA_DB");
                    // The notification row is looked up only after the app row has really been
                    // deleted; a failed delete leaves any notification in place.
                    if (!removeAppFromDb(packageName)) {
                        Logger.error("REMOVE_APP_ACTION_DB Failed");
                    } else {
                        // cancel notification
                        int notifId = removeNotifPackgFromDb(packageName);
                        // removeNotifPackgFromDb returns -1 when nothing was removed, so only a
                        // real stored id leads to cancelling a notification.
                        if (notifId > 0) {
                            NotificationHelper.cancelNotification(getApplicationContext(), notifId);
                        }
                        // refresh widget
                        updateAllWidgets();
                        // refresh metric analytics
                        EventReporter.putPageView("/Installed//" + packageName);
                    }
                    break;
                }
                case "it.ixdevex.timcheckapp.ADD_APP_ACTION_DB": {
                    Logger.debug("ADD_APP_ACTION_DB received");
                    String packageName = intent.getStringExtra("it.ixdevex.timcheckapp.PACKAGE_NAME_EXTRA_DB");

                    // The id is taken from the counter before the insert and is used up even if
                    // the insert fails. It is stored in the notification row so that a later
                    // REMOVE_APP can cancel this notification.
                    int notifId = nextNotificationId();
                    ContentValues values = insertAppToDb(packageName, notifId);
                    if (values != null) {
                        // show notification
                        NotificationHelper.showScoreNotification(getApplicationContext(), appIdentity.getText(), values, notifId);
                        // refresh widget
                        updateAllWidgets();
                        // refresh metric analytics
                        EventReporter.putPageView("/Installed//" + packageName);
                    } else {
                        Logger.error("ADD_APP_ACTION_DB Failed");
                    }
                    break;
                }
                case "it.ixdevex.timcheckapp.UPDATE_APP_ACTION_DB": {
                    Logger.debug("UPDATE_APP_ACTION_DB received");
                    String packageName = intent.getStringExtra("it.ixdevex.timcheckapp.PACKAGE_NAME_EXTRA_DB");

                    // Returns null when the package is not a launcher app, its info cannot be
                    // read, the update changed no row, or an exception occurred.
                    ContentValues values = updateAppToDb(packageName);
                    if (values != null) {
                        // Rebuilds both update summaries from every pending row rather than only
                        // this package's row.
                        updateNotifications();

                        // refresh metric analytics
                        EventReporter.putPageView("/Updated//" + packageName);
                    } else {
                        Logger.error("UPDATE_APP_ACTION_DB Failed");
                    }
                    break;
                }
                case "it.ixdevex.timcheckapp.UPDATE_RUNNINGS_ACTION_DB": {
                    Logger.debug("UPDATE_RUNNINGS_ACTION_DB received");
                    // Widgets are refreshed only after the running-app table was successfully
                    // rewritten.
                    if (!updateRunningList()) {
                        Logger.debug("UPDATE_RUNNINGS_ACTION_DB Failed");
                    } else {
                        // refresh widget
                        updateAllWidgets();
                    }
                    break;
                }
                case "it.ixdevex.timcheckapp.REMOVE_NOTIFICATION_ACTION_DB": {
                    Logger.debug("REMOVE_NOTIFICATION_ACTION_DB received");
                    // A missing extra gives -1, which removeNotifIdFromDb rejects without touching
                    // the database, so the action logs as failed.
                    int notifId = intent.getIntExtra("prefNotificationNumberExtra", -1);
                    if (!removeNotifIdFromDb(notifId)) {
                        Logger.error("REMOVE_NOTIFICATION_ACTION_DB Failed");
                    }
                    break;
                }
                case "it.ixdevex.timcheckapp.REMOVE_ALL_NOTIFICATION_ACTION_DB": {
                    Logger.debug("REMOVE_ALL_NOTIFICATION_ACTION_DB received");
                    // Id 0 is the "delete every notification row" case in removeNotifIdFromDb.
                    if (!removeNotifIdFromDb(0)) {
                        Logger.error("REMOVE_ALL_NOTIFICATION_ACTION_DB Failed");
                    }
                    break;
                }
                default:
                    Logger.debug("NOT IMPLEMENTED ACTION called");
                    break;
            }
        }
    }

    /**
     * Replace the stored white list with the one downloaded from remote.
     */
    private boolean insertWhitelist(ArrayList<ContentValues> contentValues) {
        // Success reflects only whether an exception was thrown; inserts returning a non-positive
        // row id are not counted but do not fail the call.
        boolean success = true;
        int startSize = contentValues.size();
        int total = 0;
        BriteDatabase.Transaction transaction = database.newTransaction();
        try {
            // The old list is cleared inside the same transaction, so if any step throws, the
            // end() in finally rolls back and the previous whitelist stays.
            database.delete("whitelist", null);
            for (int i = 0; i < startSize; i++) {
                ContentValues cValues = contentValues.get(i);
                if (database.insert("whitelist", cValues) > 0)
                    total++;
            }
            // Reached only if all inserts ran without exception; without this call end() would
            // discard both the delete and the inserts.
            transaction.markSuccessful();
            Logger.debug("inserted %d whiteList elems", total);
        } catch (Exception e) {
            Logger.error(e, " - updateWhiteList");
            success = false;
        } finally {
            transaction.end();
        }
        return success;
    }

    /**
     * Replace the stored applications with the given list,
     * marking the packages found in the white list.
     */
    private boolean insertApplications(List<ContentValues> contentValues) {
        // The whole applications table is replaced, so apps that are no longer installed disappear
        // on each rescan.
        int startSize = contentValues.size();
        int total = 0;
        BriteDatabase.Transaction transaction = database.newTransaction();
        // Tracks package names already written so that packages emitted once per launcher activity
        // end up as a single row; the first occurrence wins.
        HashSet<String> insertedPackages = new HashSet<>();
        try {
            database.delete("applications", null);
            for (int i = 0; i < startSize; i++) {
                ContentValues values = contentValues.get(i);
                String packageName = values.getAsString("packageName");
                if (!insertedPackages.contains(packageName)) {
                    applyListScore(packageName, values);
                    // A name is recorded only after a successful insert, so if one copy fails a
                    // later duplicate of the same package can still be inserted.
                    if (database.insert("applications", values) > 0) {
                        total++;
                        insertedPackages.add(packageName);
                    }
                } else {
                    Logger.debug("PACKAGE %s already inserted", packageName);
                }
            }

            // Both preferences are written before markSuccessful. The timestamp feeds the 24-hour
            // check in the whitelist branch of onHandleIntent.
            preferences.edit().putLong("pref_apps_timestamp_last_update", System.currentTimeMillis()).apply();
            preferences.edit().putBoolean("pref_appTableInitialized", true).apply();

            transaction.markSuccessful();
            Logger.debug("inserted %d app elems", total);
            return true;
        } catch (Exception e) {
            Logger.error(e, "updateWhiteList");
            return false;
        } finally {
            transaction.end();
        }
    }

    /**
     * Remove single app from DB
     *
     * @param packageName which is unique in android
     * @return true if success
     */
    private boolean removeAppFromDb(String packageName) {
        BriteDatabase.Transaction transaction = database.newTransaction();
        try {

            String whereClauseStmt = "packageName=?";
            // Commits only when at least one row matched; removing an unknown package returns
            // false and the caller skips the notification and widget work.
            if (database.delete("applications", whereClauseStmt, packageName) > 0) {
                Logger.debug("removeAppFromDb success");
                transaction.markSuccessful();
                return true;
            }
            Logger.debug("removeAppFromDb failed");
        } catch (Exception e) {
            Logger.error(e, " removeAppFromDb");
            return false;
        } finally {
            transaction.end();
        }
        return false;
    }

    /**
     * Check if package is in the white list
     *
     * @param packageName which is unique in android
     * @return true if the package is in the white list
     */
    private boolean isInWhitelist(String packageName) {
        boolean isInWhiteList = false;
        // Uses count(*) so that the query always yields one row, with 0 when the package is
        // absent.
        final String sql = "SELECT count(*) FROM whitelist WHERE packagename=?";

        Cursor cursor = database.query(sql, new String[]{packageName});
        try {
            if (cursor != null && cursor.moveToFirst()) {
                // Any positive count counts, so duplicate whitelist rows for a package still give
                // true.
                if (cursor.getInt(0) > 0) {
                    isInWhiteList = true;
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return isInWhiteList;
    }

    /**
     * Fetch a single app score
     *
     * @param packageName which is unique in android
     * @return app score
     */
    private int getAppScore(String packageName) {
        // -10 is returned when the package has no row; callers store it as prev_score, the same
        // value new apps start with.
        int score = -10;
        final String sql = "SELECT score FROM applications WHERE packagename=?";

        Cursor cursor = database.query(sql, new String[]{packageName});
        try {
            if (cursor != null && cursor.moveToFirst()) {
                // The score read here is the stored value, already adjusted by applyListScore, for
                // example -1 for a whitelisted app.
                score = cursor.getInt(cursor.getColumnIndex("score"));
                return score;
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return score;
    }

    /**
     * Get DB notification summary
     */
    private BufferHolder getNotificationSummary() {
        // pos counts titles whose score rose and len counts the others; BufferHolder carries both
        // lists and both counts to updateNotifications.
        int pos = 0, len = 0;
        BufferHolder holder = new BufferHolder();
        // Only rows written by updateAppToDb have is_updated set, and the newest come first. For
        // example, rows C(80, prev 60), B(40, prev 40), A(70, prev 50) give buffer "C, A" with pos
        // 2 and label "B" with len 1.
        Cursor cursor = database.query("SELECT * FROM notificationApp WHERE is_updated>0 ORDER BY _id DESC");
        try {
            StringBuffer buffer = new StringBuffer();
            StringBuffer label = new StringBuffer();
            while (cursor != null && cursor.moveToNext()) {
                int score = cursor.getInt(cursor.getColumnIndex("score"));
                int prev_score = cursor.getInt(cursor.getColumnIndex("prev_score"));
                // A separator is written before every title except the first of each list.
                if (score > prev_score) { // se lo score è aumentato
                    if (pos > 0)
                        buffer.append(", ");
                    buffer.append(cursor.getString(cursor.getColumnIndex("title")));
                    pos++;
                } else if (score <= prev_score) { // se lo score non è aumentato
                    if (len > 0)
                        label.append(", ");
                    label.append(cursor.getString(cursor.getColumnIndex("title")));
                    len++;
                }
            }
            holder.setPosition(pos);
            holder.setBuffer(buffer);
            holder.setLength(len);
            holder.setLabel(label);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return holder;
    }

    /**
     * Remove a single notification by id, or all notifications when the id is 0
     *
     * @param notifId which is unique single notification
     * @return true if success
     */
    private boolean removeNotifIdFromDb(int notifId) {
        // Negative ids are rejected up front, 0 clears the whole table and any positive id removes
        // only matching rows.
        if (notifId >= 0) {
            Logger.debug("-->removeNotifIdFromDb: %d", notifId);

            BriteDatabase.Transaction transaction = database.newTransaction();
            try {

                String whereClauseStmt = null;
                int deleted;
                // Deleting with a null where clause removes all rows; if the table is already
                // empty, deleted is 0 and the call reports failure.
                if (notifId == 0) {
                    deleted = database.delete("notificationApp", whereClauseStmt);
                } else {
                    whereClauseStmt = "notifId = ?";
                    deleted = database.delete("notificationApp", whereClauseStmt, String.valueOf(notifId));
                }
                if (deleted > 0) {
                    Logger.debug("removeNotifIdFromDb success (%d)", deleted);
                    transaction.markSuccessful();
                    return true;
                }
                Logger.debug("removeNotifIdFromDb failed");

            } catch (Exception e) {
                Logger.error(e, " removeNotifIdFromDb");

                return false;
            } finally {
                transaction.end();
            }
        }
        return false;
    }

    /**
     * Remove the notification of a package name
     *
     * @param packageName which is unique in android
     * @return the id of the removed notification, -1 on failure
     */
    private int removeNotifPackgFromDb(String packageName) {
        Logger.debug("-->removeNotifPackgFromDb: %s", packageName);

        BriteDatabase.Transaction transaction = database.newTransaction();
        Cursor cursor = null;
        try {
            // The id is read before the delete, since afterwards the row is gone. If several rows
            // share the package, the first row's id is returned while all of them are deleted.
            int id = -1;

            final String sql = "SELECT notifId FROM notificationApp WHERE packagename=?";

            cursor = database.query(sql, new String[]{packageName});
            if (cursor != null && cursor.moveToFirst()) {
                id = cursor.getInt(cursor.getColumnIndex("notifId"));
            }

            // Returns the id only when a row was deleted, so a package with no pending
            // notification yields -1.
            if (database.delete("notificationApp", "packagename = ?", packageName) > 0) {
                Logger.debug("removeNotifPackgFromDb success");
                transaction.markSuccessful();
                return id;
            }
            Logger.debug("removeNotifPackgFromDb failed");

        } catch (Exception e) {
            Logger.error(e, " removeNotifPackgFromDb");
            return -1;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            transaction.end();
        }
        return -1;
    }

    /**
     * Insert an app to DB, not overwriting and return complete data
     * to build notification
     *
     * @param packageName which is unique in android
     * @param notId the id of the notification to record
     * @return the complete v to notify user
     */
    private ContentValues insertAppToDb(String packageName, int notId) {

        // Returns null when the package is not a launcher app, its info cannot be read, the insert
        // is rejected or an exception is thrown; the transaction then rolls back.
        BriteDatabase.Transaction transaction = database.newTransaction();
        try {
            // trova lista delle applicazioni
            final PackageManager pm = getPackageManager();
            Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
            mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            final List<ResolveInfo> allApps = pm.queryIntentActivities(mainIntent, 0);

            ContentValues values = null;
            // Scans every launcher activity; if the package has several, values are built from the
            // last matching one.
            for (ResolveInfo app : allApps) {
                if (app.activityInfo.packageName.equals(packageName))
                    values = buildAppValues(app);
            }
            // The whitelist and signature rules run before the insert so that the stored score and
            // the notified score agree.
            if (values != null) applyListScore(packageName, values);
            if (values != null && database.insert("applications", values) > 0) {

                // record notification
                int scoreValue = values.getAsInteger("score");
                ContentValues notifValues = new NotificationValues.Builder()
                        .setPackageName(packageName)
                        .setTitle(values.getAsString("title"))
                        .setAdded(true).setUpdated(false)
                        .setNotifId(notId)
                        .setScore(scoreValue)
                        .setPrevScore(-10)
                        .build();

                // The insert result is not checked; the app row is committed even if this insert
                // returns a failure id.
                database.insert("notificationApp", notifValues);

                transaction.markSuccessful();
                Logger.debug("inserted app %s on DB", packageName);

                return values;

            } else {
                Logger.debug("Error inserting app %s on DB", packageName);
            }
        } catch (Exception e) {
            Logger.error(e, "updateWhiteList");
            return null;
        } finally {
            transaction.end();
        }
        return null;
    }

    /**
     * Updates an app to DB, overwriting old score and return complete data
     * to build notification
     *
     * @param packageName which is unique in android
     * @return the complete v to notify user
     */
    private ContentValues updateAppToDb(String packageName) {

        BriteDatabase.Transaction transaction = database.newTransaction();
        try {
            // trova lista delle applicazioni
            final PackageManager pm = getPackageManager();
            Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
            mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            final List<ResolveInfo> allApps = pm.queryIntentActivities(mainIntent, 0);

            // values is built fresh from the PackageManager, so all app columns are rewritten, not
            // only the score.
            ContentValues values = null;
            for (ResolveInfo app : allApps) {
                if (app.activityInfo.packageName.equals(packageName))
                    values = buildAppValues(app);
            }
            if (values != null) {
                applyListScore(packageName, values);
                // Must read the old score before the update below overwrites it; an absent row
                // gives -10.
                int prev_score = getAppScore(packageName);
                values.put("prev_score", prev_score);
                // update
                String whereClauseStmt = "packageName = ?";
                // Matches by package name, so the update succeeds only if the app was already
                // stored; an unknown package returns null and no notification row is written.
                if (database.update("applications", values, whereClauseStmt, packageName) > 0) {

                    // record notification
                    int scoreValue = values.getAsInteger("score");
                    // The row's notifId is the summary id: 102 when the score rose, 101 otherwise.
                    // For example, prev 50 and new 70 gives 102, prev 70 and new 70 gives 101,
                    // matching the split in getNotificationSummary.
                    ContentValues notifValues = new NotificationValues.Builder()
                            .setPackageName(packageName)
                            .setTitle(values.getAsString("title"))
                            .setAdded(false).setUpdated(true)
                            .setNotifId(scoreValue > prev_score ? 102 : 101)
                            .setScore(scoreValue)
                            .setPrevScore(prev_score)
                            .build();

                    // replace the pending notification of the package
                    whereClauseStmt = "packagename = ?";
                    // Deleting before inserting keeps at most one pending notification row per
                    // package, whether that row came from an add or an earlier update.
                    database.delete("notificationApp", whereClauseStmt, packageName);
                    database.insert("notificationApp", notifValues);

                    transaction.markSuccessful();
                    Logger.debug("updated app %s on DB", packageName);

                    return values;

                } else {
                    Logger.debug("Error updating app %s on DB", packageName);
                }
            } else {
                Logger.debug("app %s not found in PM", packageName);
            }
        } catch (Exception e) {
            Logger.error(e, " - updateAppToDb");
            return null;
        } finally {
            transaction.end();
        }
        return null;
    }

    /**
     * Applies the list rules to an app's values before they are stored, in the full scan and for
     * a single app alike.
     */
    private void applyListScore(String packageName, ContentValues values) {
        // Assumes both score and signatureLevel are present, as set by buildAppValues; a missing
        // key would fail to unbox.
        int score = values.getAsInteger("score");
        // Apps flagged with signatureLevel get a floor of 61: score 40 becomes 61 and score 75
        // stays 75.
        if (values.getAsBoolean("signatureLevel")) {
            int newScore = score <= 60 ? 61 : score;
            Logger.debug("-->App %s from score %d goes to %d", packageName, score, newScore);
            values.put("score", newScore);
        }
        // Checked last so that the whitelist always wins: a whitelisted app ends with score -1
        // even after being raised to 61 above.
        if (isInWhitelist(packageName)) {
            Logger.debug("APP %s is in Whitelist", packageName);
            values.put("whitelist", 1);
            values.put("score", -1);
        }
    }

    /**
     * Extract the new notification ID to be used
     *
     * @return a valid notification id
     */
    private int nextNotificationId() {
        // Counter persisted in preferences; the first id handed out is 1.
        int number = preferences.getInt("singleNotificationMessageNum", 0);
        number++;
        // 101 and 102 are the ids of the update summaries.
        if (number == 101) number = 103;
        // Once the counter reaches Integer.MAX_VALUE - 1, it restarts at 1 instead of growing
        // further.
        if (number + 1 >= Integer.MAX_VALUE)
            number = 1;
        preferences.edit().putInt("singleNotificationMessageNum", number).apply();
        return number;
    }

    /**
     * Notify notification summary of total changes to the application
     */
    private void updateNotifications() {
        // algoritmo di notifica delle applicazioni updated
        // cerco gli elementi dal DB il cui score è aumentato (+)
        BufferHolder holder = getNotificationSummary();
        // Both halves run on every call, so a summary whose list became empty is cancelled instead
        // of left showing stale titles.
        int pos = holder.getPosition();
        // Id 102 carries the apps whose score rose; the title is the count followed by a singular
        // or plural string, for example "3 " plus the plural string.
        if (holder.getBuffer() != null && pos > 0) {

            String message;
            String title;
            if (pos <= 1) {
                message = getString(R.string.notif_sum_more_perms_single);
                title = pos + " " + getString(R.string.notif_sum_title_update_single);
            } else {
                message = getString(R.string.notif_sum_more_perms_multi);
                title = pos + " " + getString(R.string.notif_sum_title_update_multi);
            }

            String titles = holder.getBuffer().toString();
            NotificationHelper.showAlertNotification(getApplicationContext(),
                    title, message, titles, 102);
        } else {
            // Cancelling when nothing rose clears a 102 notification left from an earlier update.
            NotificationHelper.cancelNotification(getApplicationContext(), 102);
        }

        // cerco gli elementi sul DB il cui score non è aumentato (-)
        int length = holder.getLength();
        // Id 101 carries the apps whose score did not rise, built the same way from the label list
        // and its count.
        if (holder.getLabel() != null && length > 0) {

            String message;
            String title;
            if (length <= 1) {
                message = getString(R.string.notif_sum_nomore_perms_single);
                title = length + " " + getString(R.string.notif_sum_title_update_single);
            } else {
                message = getString(R.string.notif_sum_nomore_perms_multi);
                title = length + " " + getString(R.string.notif_sum_title_update_multi);
            }

            String titles = holder.getLabel().toString();
            NotificationHelper.showAlertNotification(getApplicationContext(),
                    title, message, titles, 101);
        } else {
            NotificationHelper.cancelNotification(getApplicationContext(), 101);
        }
    }

    /**
     * Load the list of installed applications and insert into the DB
     */
    private void loadInstalledApps() {
        // Schedulers.immediate keeps the scan on the IntentService thread. toList gathers all
        // emissions and calls onNext once with the full list after onCompleted, so
        // insertApplications receives every app in one transaction.
        installedApps
                .subscribeOn(Schedulers.immediate())
                .toList()
                .subscribe(new Observer<List<ContentValues>>() {

                    @Override
                    public void onNext(List<ContentValues> contentValues) {
                        handleApps(contentValues);
                    }

                    public void handleApps(List<ContentValues> values) {
                        Logger.debug("onNext: generata lista di %d APPS", values.size());

                        // Widgets are refreshed only when the table replacement committed; an
                        // error in the Observable goes to onError and skips both.
                        if (insertApplications(values)) {

                            // Refresh all widgets
                            updateAllWidgets();

                        }
                    }

                    @Override
                    public void onCompleted() {
                        Logger.debug("onCompleted");
                    }

                    @Override
                    public void onError(Throwable e) {
                        Logger.error(e, " - onError");
                    }
                });
    }

    /**
     * Return a populated content values with all required info
     */
    private ContentValues buildAppValues(ResolveInfo app) {
        // Returns null when the package info cannot be read, whether through NameNotFoundException
        // or a null result; callers treat null as "skip this app".
        ContentValues val = null;
        String pkgName = app.activityInfo.packageName;
        Logger.debug("APP--> %s", pkgName);
        PackageInfo packageInfo = null;
        try {
            packageInfo = getPackageManager().getPackageInfo(pkgName, PackageManager.GET_PERMISSIONS);
        } catch (PackageManager.NameNotFoundException e) {
            Logger.error(e, " - getApps Error on %s", pkgName);
        }
        // The permission list requested above is what AppScoreCalculator reads to produce the
        // score and flags.
        if (packageInfo == null) {
            Logger.error("getApps: no packageInfo on %s", pkgName);
        } else {

            ApplicationInfo appInfo = app.activityInfo.applicationInfo;

            // Score, internet and signatureLevel columns all come from this single FlagHolder
            // result.
            FlagHolder holder = AppScoreCalculator.calculate(getApplicationContext(), packageInfo, appIdentity.getText());

            // Embedded is true only when the FLAG_SYSTEM bit is set. The description falls back to
            // an empty string, and prev_score starts at -10 like a fresh insert.
            val = new ApplicationValues.Builder()
                    .setPackageName(packageInfo.packageName)
                    .setTitle(appInfo.loadLabel(getPackageManager()).toString())
                    .setVersionName(packageInfo.versionName)
                    .setVersionCode(packageInfo.versionCode)

                    .setDescription(appInfo.loadDescription(getPackageManager()) != null ? appInfo.loadDescription(getPackageManager()).toString() : "")
                    // system app flag
                    .setEmbedded((appInfo.flags & ApplicationInfo.FLAG_SYSTEM) == ApplicationInfo.FLAG_SYSTEM)

                    .setScore(holder.getCount()).setPrevScore(-10)

                    .setInternet(holder.isEnabled())
                    .setSignatureLevel(holder.isVisible())

                    .build();
        }
        return val;
    }

    /**
     * Save to DB the set of running apps
     *
     * @return true if success
     */
    private boolean updateRunningList() {

        boolean success = true;

        // The usage-stats source is chosen only when the SDK is 21 or higher and this preference
        // is true; otherwise the running-app list from AppUtils is stored.
        boolean use_ustats = preferences.getBoolean("pref_ustats_implemented", false);

        // usage stats are only used from API 21
        if (!insertRunningListToDb(Build.VERSION.SDK_INT < 21 || !use_ustats ?
                AppUtils.getRunningApps(getApplicationContext()) :
                AppUtils.getRecentlyUsedApps(getApplicationContext()))) {
            success = false;
            Logger.error("updateRunningList: error inserting on DB");
        }
        return success;
    }

    /**
     * Insert data referred to running apps to the DB
     *
     * @param contentValues the list of content values to be stored
     * @return true if success
     */
    private boolean insertRunningListToDb(ArrayList<ContentValues> contentValues) {
        // Same replace-all pattern as insertWhitelist: delete and inserts share one transaction,
        // so an exception leaves the previous running list in place.
        boolean success = true;
        int startSize = contentValues.size();
        BriteDatabase.Transaction transaction = database.newTransaction();
        try {
            // Clearing first means apps that stopped running drop out of the table.
            database.delete("runningApp", null);
            Logger.debug("deleted all elems from runnings");
            int total = 0;
            for (int i = 0; i < startSize; i++) {
                ContentValues cValues = contentValues.get(i);
                if (database.insert("runningApp", cValues) > 0)
                    total++;
            }
            Logger.debug("inserted %d running elems", total);

            transaction.markSuccessful();

        } catch (Exception e) {
            Logger.error(e, "insertRunningListToDB");
            success = false;
        } finally {
            transaction.end();
        }
        return success;
    }

    /**
     * Request updates for all widgets.
     */
    private void updateAllWidgets() {
        // Any exception is swallowed after printing, so a widget failure never aborts the database
        // action that called it.
        try {
            Logger.debug("updateAllWidgets");

            AppWidgetManager wm = AppWidgetManager.getInstance(getApplicationContext());
            ComponentName widgetName = new ComponentName(getApplicationContext(), VerticalAppWidget.class);
            int[] widgetIds = wm.getAppWidgetIds(widgetName);
            // With no placed widgets nothing is redrawn.
            if (widgetIds.length > 0) {
                // onUpdate is called directly on a new provider instance with the current ids,
                // rather than through a broadcast.
                VerticalAppWidget vw = new VerticalAppWidget();
                vw.onUpdate(getApplicationContext(), wm, widgetIds);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
