package it.ixdevex.ttracer;

import android.app.Application;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;

import collector.CollectorStandIn;
import it.ixdevex.config2.TracerTrigger;
import it.ixdevex.database.queue.DatabaseQueue;
import it.ixdevex.database.queue.ReadOperation;
import it.ixdevex.database.queue.WriteOperation;
import it.ixdevex.network.NetworkStatus;

import static org.robolectric.Shadows.shadowOf;

/** Shared test setup: the collector stand-in, the app's own start call, database reads. */
public class TracerTests {
    private static CollectorStandIn collector;

    /** The collector stand-in, started once; the library's default host points at it. */
    public static synchronized CollectorStandIn collector() throws Exception {
        if (collector == null) {
            collector = new CollectorStandIn(new File("target/collector-received"));
            System.setProperty("ttracer.collector.host", collector.hostAndPort());
            HttpsURLConnection.setDefaultSSLSocketFactory(collector.socketFactory());
        }
        return collector;
    }

    /** The library as the app's own start call (TimCheckApp.onCreate) left it, on Wi-Fi, with empty tracer tables. */
    public static Application start() throws Exception {
        collector();
        Application app = RuntimeEnvironment.getApplication();
        network(ConnectivityManager.TYPE_WIFI);
        execSql("DELETE FROM log");
        execSql("DELETE FROM sendQueue");
        return app;
    }

    /** Makes the given network type the connected one that the library sees. */
    public static void network(int type) throws Exception {
        Field cm = NetworkStatus.class.getDeclaredField("connectivityManager");
        cm.setAccessible(true);
        shadowOf((ConnectivityManager) cm.get(NetworkStatus.INSTANCE)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
    }

    public static void execSql(final String sql, final Object... args) {
        WriteOperation op = new WriteOperation() {
            @Override
            public void execute(SQLiteDatabase db) {
                db.execSQL(sql, args);
            }
        };
        DatabaseQueue.INSTANCE.enqueueWrite(op);
        op.acquire();
    }

    /** Rows of a query, as strings, once the writes queued before have run. */
    public static List<List<String>> rows(final String sql, final String... args) {
        execSql("SELECT 1");
        final List<List<String>> rows = new ArrayList<List<String>>();
        ReadOperation op = new ReadOperation() {
            @Override
            public void execute(SQLiteDatabase db) {
                Cursor c = db.rawQuery(sql, args);
                while (c.moveToNext()) {
                    List<String> row = new ArrayList<String>();
                    for (int i = 0; i < c.getColumnCount(); i++) row.add(c.getString(i));
                    rows.add(row);
                }
                c.close();
            }
        };
        DatabaseQueue.INSTANCE.enqueueRead(op);
        op.acquire();
        return rows;
    }

    /** Runs the main looper until the trigger's background task has finished. */
    public static void awaitTrigger() throws Exception {
        Field running = TracerTrigger.class.getDeclaredField("running");
        running.setAccessible(true);
        long end = System.currentTimeMillis() + 30000;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        } while ((Boolean) running.get(TracerTrigger.INSTANCE) && System.currentTimeMillis() < end);
    }

    public static int prefInt(Context context, String key) {
        return context.getSharedPreferences("ttracer.TTSharedPreference", Context.MODE_PRIVATE).getInt(key, -1);
    }
}
