/*
 * Supplies the database stack: a DatabaseHelper as the SQLiteOpenHelper, a SqlBrite that logs
 * verbosely under the Database tag, and a BriteDatabase wrapping that helper. Each method builds a
 * new object per call.
 */
package it.ixdevex.timcheckapp.di;

import android.content.Context;
import com.squareup.sqlbrite.SqlBrite;
import com.squareup.sqlbrite.BriteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import rx.schedulers.Schedulers;

import log.timber.Logger;

import it.ixdevex.timcheckapp.database.DatabaseHelper;

public final class NetworkModule {

    SQLiteOpenHelper provideSQLiteOpenHelper(Context context) {
      return new DatabaseHelper(context);
    }

    SqlBrite provideSqlBrite() {
        return new SqlBrite.Builder().logger(new SqlBrite.Logger() {
            @Override public void log(String message) {
                Logger.tag("Database").verbose(message);
            }
        }).build();
    }

    BriteDatabase provideBriteDatabase(SqlBrite sqlBrite, SQLiteOpenHelper helper) {
        // Schedulers.io() makes SqlBrite deliver query notifications on RxJava's I/O scheduler.
        return sqlBrite.wrapDatabaseHelper(helper, Schedulers.io());
    }
}
