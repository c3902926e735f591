/*
 * Prepares the application process in two stages: attachBaseContext builds the dependency graph
 * from five modules and stores it in the static component, then onCreate starts the tracing
 * context, sets the default font, plants the crash-reporting log tree and registers the job
 * creator with the job manager. Other classes reach the graph through getComponent.
 * CrashReportingTree turns Logger calls made after it is planted into ErrorReporter entries and,
 * for errors and warnings carrying a throwable, into reports.
 */
package it.ixdevex.timcheckapp.application;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import com.evernote.android.job.JobManager;

import it.ixdevex.ttracer.AppContext;
import it.ixdevex.ttracer.TTracerFeature;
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

import log.timber.Logger;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;

public class TimCheckApp extends Application {

    /**
     * Set once in attachBaseContext; callers reading it before the application is created get null.
     */
    private static AppComponent component;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);

        // Set up here, before onCreate: the manifest's receivers inject themselves in their
        // constructors, and a host may create them before the application's onCreate.
        component = AppComponentBuilder.builder()
                .appModule(new AppModule(this))
                .networkModule(new NetworkModule())
                .storageModule(new StorageModule())
                .sensorModule(new SensorModule())
                .receiverModule(new ReceiverModule())
                .build();
    }

    @Override
    public void onCreate() {
        super.onCreate();

        //initialize AppContext
        try {

            // If start throws ReportException, the ignoreActivity call is skipped and the failure
            // is only logged, so the font, the log tree and the job creator are still set up.
            AppContext.start(this,
                            false,
                            TTracerFeature.CRASH_LOG,
                            TTracerFeature.SILENT_LOG,
                            TTracerFeature.IMPLICIT_LOG,
                            TTracerFeature.WIFI_ONLY,
                            TTracerFeature.DEBUG_MODE);

            AppContext.ignoreActivity(SplashActivity.class);
        } catch (ReportException e) {
            // This runs before CrashReportingTree is planted below, so this error does not reach
            // ErrorReporter through that tree.
            Logger.error(e, " - Look at the details of the logcat");
        }


        // Initialize Calligraphy library (custom fonts library).
        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
                .setDefaultFontPath("century_gothic.ttf")
                .setFontAttrId(R.attr.fontPath)
                .build()
        );

        //CrashReport log
        Logger.plant(new CrashReportingTree());


        //Job Manager Initialization
        JobManager.create(this)
           .addJobCreator(new JobCreatorImpl());


    }

    /**
     * Static so that any class can reach the graph without holding a reference to this application
     * instance.
     */
    public static AppComponent getComponent() {
        return component;
    }


    /**
     * A tree which logs important information for crash reporting.
     */
    private static class CrashReportingTree extends Logger.Tree {
        @Override
        protected void log(int priority, String tag, String message, Throwable t) {
            // VERBOSE and DEBUG priorities stop here; INFO and higher are passed on to
            // ErrorReporter.log as text.
            if (priority == Log.VERBOSE || priority == Log.DEBUG) {
                return;
            }

            ErrorReporter.log(priority, tag, message);

            // A throwable produces a report only at ERROR or WARN; with INFO or ASSERT it is
            // dropped and only the text logged above is kept.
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
