package it.ixdevex.timcheckapp;

import android.app.Activity;
import android.app.Dialog;
import android.app.IntentService;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import static org.robolectric.Shadows.shadowOf;

/** Test host: starts the app from its launcher and runs what it starts, as Android would. */
public final class AppHost {

    private AppHost() {
    }

    /** Starts the launcher activity and follows it to the Home screen. */
    public static ActivityController<HomeActivity> launch() {
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent next = shadowOf(splash).getNextStartedActivity();
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class, next).setup();
        settle();
        return home;
    }

    /**
     * Lets the app's work finish: runs the intent services it started, then the main looper, and
     * waits for the database queries on the io scheduler, until nothing is left.
     */
    public static void settle() {
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        // At most 20 rounds. When services keep starting, it stops after the last round without
        // failing.
        for (int round = 0; round < 20; round++) {
            boolean ran = false;
            Intent service;
            while ((service = app.getNextStartedService()) != null) {
                runService(service);
                ran = true;
            }
            // The main looper is idled before the sleep and again after it, so results posted back
            // from the io threads during the 50 ms also run.
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            ShadowLooper.idleMainLooper();
            // Returns only on a round that ran no service and after round 3. Even with nothing to
            // do, that is four rounds, about 200 ms of sleep.
            if (!ran && round > 2) {
                return;
            }
        }
    }

    /**
     * Lets the app work (loaders, debounced observers, worker threads) until the check's assertions
     * hold; the last failure is thrown.
     */
    public static void until(Runnable check) {
        for (int i = 0; ; i++) {
            settle();
            // Moves the main looper's clock 20 ms ahead, so delayed and debounced posts fire.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                check.run();
                return;
            } catch (AssertionError e) {
                // 101 attempts. Only an AssertionError is retried; any other exception from the
                // check fails at once.
                if (i == 100) {
                    throw e;
                }
            }
            try {
                Thread.sleep(30);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    public static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    /** yyyyMMdd of today less daysAgo days. */
    public static String day(int daysAgo) {
        // With daysAgo 1 this gives yesterday. Locale.US keeps the digits ASCII.
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_MONTH, -daysAgo);
        return new SimpleDateFormat("yyyyMMdd", Locale.US).format(calendar.getTime());
    }

    /** A field of a view or fragment, read as the screen holds it. */
    public static Object field(Object owner, String name) {
        // getDeclaredField sees only one class's own fields, so the superclasses are searched in
        // turn. The first match from the subclass up wins.
        for (Class<?> c = owner.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(owner);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("no field " + name);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static void runService(Intent intent) {
        try {
            // Needs an explicit component. An intent without one throws NullPointerException here.
            Class cls = Class.forName(intent.getComponent().getClassName());
            // Only IntentService subclasses are run. Other started services are taken off the
            // queue and dropped.
            if (IntentService.class.isAssignableFrom(cls)) {
                Robolectric.buildIntentService(cls, intent).create().handleIntent().destroy();
            }
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The text of every shown TextView on the screen and in the dialogs that are showing. */
    public static List<String> visibleText(Activity activity) {
        List<String> text = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), text);
        // Dialogs that were shown and then dismissed are also returned here, hence the isShowing
        // check.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                collect(dialog.getWindow().getDecorView(), text);
            }
        }
        return text;
    }

    private static void collect(View view, List<String> text) {
        // isShown is false when the view or any ancestor is hidden, so a hidden subtree is skipped
        // as a whole.
        if (!view.isShown()) {
            return;
        }
        // An empty TextView adds nothing.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            text.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), text);
            }
        }
    }
}
