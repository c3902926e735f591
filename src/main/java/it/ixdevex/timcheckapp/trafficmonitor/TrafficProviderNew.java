/*
 * Exposes two SQLite tables of the traffic database through content URIs. data_day maps to
 * trafficDaily and data_last to trafficLast, and each has a /# form that addresses one row by _id.
 * data_app_list is a query-only view that reads trafficDaily as distinct rows grouped by packName.
 * The static UriMatcher turns each URI into a code that every operation switches on, and an
 * unmatched URI throws. Every delete and update, and each insert that gets a row id, notifies
 * observers of the day and app-list URIs.
 */
package it.ixdevex.timcheckapp.trafficmonitor;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.net.Uri;

import it.ixdevex.timcheckapp.trafficmonitor.db.TrafficDbHelper;

public class TrafficProviderNew extends ContentProvider {

    private TrafficDbHelper dbHelper;

    // Traffic Providers

    private static String baseUri = "content://"+"it.ixdevex.trafficmonitor.traffic.trafficprovider";

    public static final Uri dayUri = Uri.parse(baseUri + "/data_day");
    public static final Uri lastUri = Uri.parse(baseUri + "/data_last");
    public static final Uri appListUri = Uri.parse(baseUri + "/data_app_list");


    private static final int URI_TRAFFDAY = 1;
    private static final int URI_TRAFFDAY_ID = 2;
    private static final int URI_TRAFFLAST = 3;
    private static final int URI_TRAFFLAST_ID = 4;
    private static final int URI_APPLIST = 5;

    private static final UriMatcher uriMatcher;

    static {
        // The # wildcard matches only a numeric path segment, so data_day/42 gives URI_TRAFFDAY_ID
        // while data_day/abc gives NO_MATCH.
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

        uriMatcher.addURI(dayUri.getAuthority(), "data_day", URI_TRAFFDAY);
        uriMatcher.addURI(dayUri.getAuthority(), "data_day/#", URI_TRAFFDAY_ID);
        uriMatcher.addURI(lastUri.getAuthority(), "data_last", URI_TRAFFLAST);
        uriMatcher.addURI(lastUri.getAuthority(), "data_last/#", URI_TRAFFLAST_ID);
        uriMatcher.addURI(appListUri.getAuthority(), "data_app_list", URI_APPLIST);

    }

    public TrafficProviderNew() {
    }

    @Override
    public int delete(Uri uri, String where, String[] whereArgs) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        int res;
        switch (uriMatcher.match(uri)) {

            case URI_TRAFFDAY:
                res = db.delete("trafficDaily", where, whereArgs);
                break;
            case URI_TRAFFDAY_ID:
                // For an id URI, the caller's where and whereArgs are ignored and the last path
                // segment, for example "42", is bound as _id.
                res = db.delete("trafficDaily", "_id = ?", new String[]{uri.getLastPathSegment()});
                break;
            case URI_TRAFFLAST:
                res = db.delete("trafficLast", where, whereArgs);
                break;
            case URI_TRAFFLAST_ID:
                res = db.delete("trafficLast", "_id = ?", new String[]{uri.getLastPathSegment()});
                break;
            // data_app_list cannot be deleted from, so it lands here and throws.
            default:
                throw new UnsupportedOperationException("URI: " + uri + " not supported.");
        }
        // Only the day and app-list URIs are notified, whichever table changed.
        getContext().getContentResolver().notifyChange(dayUri, null);
        getContext().getContentResolver().notifyChange(appListUri, null);
        return res;
    }

    @Override
    public String getType(Uri uri) {
        String type;

        switch (uriMatcher.match(uri)) {
            case URI_TRAFFDAY:
            case URI_TRAFFLAST:
            case URI_APPLIST:
                // Collection URIs report the dir MIME type and id URIs the item type, both with
                // the same subtype.
                type = "vnd.android.cursor.dir/vnd.ixdevex.appdata";
                break;
            case URI_TRAFFDAY_ID:
            case URI_TRAFFLAST_ID:
                type = "vnd.android.cursor.item/vnd.ixdevex.appdata";
                break;
            default:
                throw new IllegalArgumentException("Unsupported URI: " + uri);
        }

        return type;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        long id = 0;
        Uri newUri = null;

        // Only the two collection URIs accept inserts; an id URI or data_app_list throws.
        switch (uriMatcher.match(uri)) {

            case URI_TRAFFDAY:
                id = db.insert("trafficDaily", null, values);
                // SQLiteDatabase.insert returns -1 on failure, so a negative id returns null
                // without notifying anyone. Otherwise the new row id is appended to the URI, for
                // example data_last/7.
                if (id >= 0) {
                    newUri = Uri.withAppendedPath(uri, String.valueOf(id));
                } else {
                    return null;
                }
                break;
            case URI_TRAFFLAST:
                id = db.insert("trafficLast", null, values);
                if (id >= 0) {
                    newUri = Uri.withAppendedPath(uri, String.valueOf(id));
                } else {
                    return null;
                }
                break;
            default:
                throw new UnsupportedOperationException("URI: " + uri + " not supported.");
        }
        getContext().getContentResolver().notifyChange(dayUri, null);
        getContext().getContentResolver().notifyChange(appListUri, null);
        return newUri;
    }

    @Override
    public boolean onCreate() {
        // Only constructs the helper; each operation opens the database itself when it asks the
        // helper for it.
        dbHelper = new TrafficDbHelper(getContext());
        return true;
    }


    @Override
    public Cursor query(Uri uri, String[] projection, String where, String[] whereArgs, String sortOrder) {
        SQLiteDatabase db;
        try {
            // If opening for writing fails with SQLiteException, the query falls back to a
            // read-only handle.
            db = dbHelper.getWritableDatabase();
        } catch (SQLiteException ex) {
            db = dbHelper.getReadableDatabase();
        }
        Cursor c;

        switch (uriMatcher.match(uri)) {

            case URI_TRAFFDAY:
                c = db.query("trafficDaily", projection, where, whereArgs, null, null, sortOrder);
                break;
            case URI_TRAFFDAY_ID:
                c = db.query("trafficDaily", projection,
                        "_id = ?", new String[]{uri.getLastPathSegment()}, null, null, sortOrder);
                break;
            case URI_TRAFFLAST:
                c = db.query("trafficLast", projection, where, whereArgs, null, null, sortOrder);
                break;
            case URI_TRAFFLAST_ID:
                c = db.query("trafficLast", projection,
                        "_id = ?", new String[]{uri.getLastPathSegment()}, null, null, sortOrder);
                break;
            case URI_APPLIST:
                // distinct set to true, with packName as GROUP BY, returns one row per package.
                // This lets aggregate columns such as the fragment's SUM(...) AS MOBILE_TOT total
                // each package, and no row limit is applied.
                c = db.query(true, "trafficDaily", projection, where,
                        whereArgs, "packName", null, sortOrder, null);
                break;
            default:
                throw new UnsupportedOperationException("URI: " + uri + " not supported.");
        }

        // The cursor is returned open, and closing it is left to the caller.
        return c;
    }

    @Override
    public int update(Uri uri, ContentValues values, String where, String[] whereArgs) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        int updated = 0;

        // As in delete, id URIs ignore where and whereArgs, and data_app_list throws.
        switch (uriMatcher.match(uri)) {

            case URI_TRAFFDAY:
                updated = db.update("trafficDaily", values, where, whereArgs);
                break;
            case URI_TRAFFDAY_ID:
                updated = db.update("trafficDaily", values,
                        "_id = ?", new String[]{uri.getLastPathSegment()});
                break;
            case URI_TRAFFLAST:
                updated = db.update("trafficLast", values, where, whereArgs);
                break;
            case URI_TRAFFLAST_ID:
                updated = db.update("trafficLast", values,
                        "_id = ?", new String[]{uri.getLastPathSegment()});
                break;
            default:
                throw new UnsupportedOperationException("URI: " + uri + " not supported.");
        }
        getContext().getContentResolver().notifyChange(dayUri, null);
        getContext().getContentResolver().notifyChange(appListUri, null);
        return updated;
    }
}
