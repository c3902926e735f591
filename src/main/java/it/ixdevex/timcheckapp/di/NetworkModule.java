package it.ixdevex.timcheckapp.di;

import android.content.Context;
import android.database.sqlite.SQLiteOpenHelper;

import rx.schedulers.Schedulers;

import it.ixdevex.timcheckapp.database.DatabaseHelper;

/**
 * Supplies the SQLite helper, the SqlBrite instance and the database built from both.
 */
public final class NetworkModule {

    SQLiteOpenHelper provideSQLiteOpenHelper(Context context) {
      return new DatabaseHelper(context);
    }

    com.c.a.d_2 provideSqlBrite() {
        // Messages from SqlBrite are written under the Database tag.
        return new com.c.a.d_2.a_2().a(new com.c.a.d_2.b_2() {
            @Override public void a(String message) {
                g.a.a_2.a("Database").a(message);
            }
        }).a();
    }

    com.c.a.a_2 provideBriteDatabase(com.c.a.d_2 sqlBrite, SQLiteOpenHelper helper) {
        // Database work is given the io scheduler from RxJava.
        return sqlBrite.a(helper, Schedulers.io());
    }
}
