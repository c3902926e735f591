package it.ixdevex.timcheckapp.application;

import android.app.Application;
import android.util.Log;

import com.evernote.android.job.e_2;

import it.ixdevex.logging.AppContext;
import it.ixdevex.logging.LogConfig;
import it.ixdevex.exception.ReportException;
import it.ixdevex.timcheckapp.ErrorReporter;
import it.ixdevex.timcheckapp.R;
import it.ixdevex.timcheckapp.SplashActivity;
import it.ixdevex.timcheckapp.di.AppComponent;
import it.ixdevex.timcheckapp.di.AppComponentBuilder;
import it.ixdevex.timcheckapp.di.AppModule;
import it.ixdevex.timcheckapp.di.NetworkModule;
import it.ixdevex.timcheckapp.di.ReceiverModule;
import it.ixdevex.timcheckapp.di.SensorModule;
import it.ixdevex.timcheckapp.di.StorageModule;
import it.ixdevex.timcheckapp.job.JobCreatorImpl;

import g.a.a_2;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;

public class TimCheckApp extends Application {

    /**
     * Set once in onCreate; callers reading it before the application is created get null.
     */
    private static AppComponent component;

    @Override
    public void onCreate() {
        super.onCreate();

        //initialize AppContext
        try {

            // Failure here is only logged, so the app goes on without the logging context and
            // splash activity.
            AppContext.init(this,
                            false,
                            LogConfig.CRASH_LOG,
                            LogConfig.SILENT_LOG,
                            LogConfig.IMPLICIT_LOG,
                            LogConfig.WIFI_ONLY,
                            LogConfig.DEBUG_MODE);

            AppContext.setSplashActivity(SplashActivity.class);
        } catch (ReportException e) {
            a_2.a(e, " - Look at the details of the logcat");
        }


        // Initialize Caligraphy library (custom fonts library).
        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
                .setDefaultFontPath("century_gothic.ttf")
                .setFontAttrId(R.attr.fontPath)
                .build()
        );

        // setup the application component
        component = AppComponentBuilder.builder()
                .appModule(new AppModule(this))
                .networkModule(new NetworkModule())
                .storageModule(new StorageModule())
                .sensorModule(new SensorModule())
                .receiverModule(new ReceiverModule())
                .build();


        //CrashReport log
        a_2.a(new CrashReportingTree());


        //Job Manager Initialization
        e_2.a(this)
           .a(new JobCreatorImpl());


    }

    public static AppComponent getComponent() {
        return component;
    }


    /**
     * A tree which logs important information for crash reporting.
     */
    private static class CrashReportingTree extends a_2.a_3 {
        /**
         * Verbose and debug messages are dropped; every other level is logged, and only errors and
         * warnings carrying a throwable are reported as such.
         */
        @Override
        protected void a(int priority, String tag, String message, Throwable t) {
            if (priority == Log.VERBOSE || priority == Log.DEBUG) {
                return;
            }

            ErrorReporter.log(priority, tag, message);

            // A log call without a throwable is only logged, never reported as an error or
            // warning.
            if (t != null) {
                if (priority == Log.ERROR) {
                    ErrorReporter.reportError(t);
                } else if (priority == Log.WARN) {
                    ErrorReporter.reportWarning(t);
                }
            }
        }
    }

}
