package it.ixdevex.android.mygraphlibrary.chartview;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import java.time.Duration;

import org.robolectric.Robolectric;

/** Puts a chart on a screen at a fixed size, lets its springs settle and draws it into a bitmap. */
final class ChartScreen {

    static Activity open() {
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    static void show(Activity activity, View chart, int width, int height) {
        activity.setContentView(chart, new ViewGroup.LayoutParams(width, height));
        // Runs the pending layout, so the chart has its 400x300 size before data is set.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static Bitmap settleAndDraw(View chart) {
        // Advances the paused main looper 20 s so the animations have reached their final values
        // before drawing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
        // The bitmap matches the laid-out size. createBitmap throws if either side is 0, i.e. if
        // layout never ran.
        Bitmap bitmap = Bitmap.createBitmap(chart.getWidth(), chart.getHeight(), Bitmap.Config.ARGB_8888);
        chart.draw(new Canvas(bitmap));
        return bitmap;
    }
}
