/*
 * Checks with Robolectric's native graphics that PieChartView paints its ChartLabel shares as a
 * ring of coloured arcs starting at twelve o'clock. Each test builds the view from layout
 * attributes, shows it at 200x200 through ChartScreen, sets a consumed and a remaining share, runs
 * 20 simulated seconds so the animation ends, then samples the bitmap by angle and radius with
 * at(). Transparent pixels, read as 0, mark the gap and the hole.
 */
package it.ixdevex.android.mygraphlibrary.chartview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;

import it.ixdevex.android.mygraphlibrary.R;
import it.ixdevex.android.mygraphlibrary.animation.ChartLabel;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PieChartViewTest {

    /**
     * Opaque ARGB values; the assertions compare sampled pixels with them exactly.
     */
    private static final int USED = Color.parseColor("#F8CA36");
    private static final int LEFT = Color.parseColor("#F0F0F0");

    /** As BundleFragment.createChartData builds them: consumed and remaining percentage. */
    private static ArrayList<ChartLabel> chartData(float percentage, float remaining) {
        // The consumed label comes first, and the tests expect its arc to start at twelve o'clock,
        // ahead of the remaining one.
        ArrayList<ChartLabel> data = new ArrayList<>();
        data.add(label(USED, percentage));
        data.add(label(LEFT, remaining));
        return data;
    }

    private static ChartLabel label(int color, float size) {
        ChartLabel label = new ChartLabel();
        label.setColor(color);
        label.setSize(size);
        return label;
    }

    /** Pixel at an angle (degrees clockwise from three o'clock) and a radius around the centre (100, 100). */
    private static int at(Bitmap drawn, double degrees, double radius) {
        // Screen y grows downward, so positive angles turn clockwise: 90 degrees at radius 50
        // reads pixel (100, 150), straight below the centre; the casts truncate.
        double a = Math.toRadians(degrees);
        return drawn.getPixel((int) (100 + radius * Math.cos(a)), (int) (100 + radius * Math.sin(a)));
    }

    @Test
    public void ringFromTheLayoutShowsTheConsumedShareAndFollowsNewData() {
        Activity activity = ChartScreen.open();
        PieChartView chart = new PieChartView(activity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.mgl_thickness, "30")
                .addAttribute(R.attr.mgl_centerFirstLabel, "60")
                .build());
        ChartScreen.show(activity, chart, 200, 200);
        // The thickness is checked in dp, so half of it, 15 dp times density, puts the sample
        // radius in the middle of the ring.
        float density = activity.getResources().getDisplayMetrics().density;

        chart.setData(chartData(60, 40));
        Bitmap drawn = ChartScreen.settleAndDraw(chart);

        // outer radius 98, ring 30 dp wide; 60 % runs clockwise from twelve to about eight o'clock
        double ring = 98 - 15 * density;
        // 60 % is 216 degrees, from -90 to 126, so three and six o'clock fall in the consumed arc
        // and nine o'clock in the remaining one.
        assertEquals(USED, at(drawn, 0, ring));
        assertEquals(USED, at(drawn, 90, ring));
        assertEquals(LEFT, at(drawn, 180, ring));
        // 20 dp inside the ring's inner edge lies the empty hole.
        assertEquals(0, at(drawn, 0, 98 - 35 * density));
        boolean labelInk = false;
        for (int x = 90; x < 110; x++) {
            for (int y = 90; y < 100; y++) {
                // Dark, nearly opaque ink tells the label apart from both slice colours, whose red
                // channel is above 200.
                labelInk |= Color.red(drawn.getPixel(x, y)) < 100 && Color.alpha(drawn.getPixel(x, y)) > 200;
            }
        }
        assertTrue("centre label drawn", labelInk);

        // 30 % ends at 18 degrees, so six o'clock now reads the remaining colour.
        chart.setData(chartData(30, 70));
        drawn = ChartScreen.settleAndDraw(chart);

        assertEquals(USED, at(drawn, 0, ring));
        assertEquals(LEFT, at(drawn, 90, ring));

        // shares given as fractions: every slice shrinks, and the total is below one
        chart.setData(chartData(0.6f, 0.4f));
        drawn = ChartScreen.settleAndDraw(chart);

        // At these two angles the fractions give the same colours as 60 and 40.
        assertEquals(USED, at(drawn, 90, ring));
        assertEquals(LEFT, at(drawn, 180, ring));
    }

    @Test
    public void nothingConsumedShowsNoSliverOfTheConsumedColour() {
        Activity activity = ChartScreen.open();
        PieChartView chart = new PieChartView(activity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.mgl_thickness, "30")
                .build());
        ChartScreen.show(activity, chart, 200, 200);
        double ring = 98 - 15 * activity.getResources().getDisplayMetrics().density;

        // BundleFragment with no threshold set
        chart.setData(chartData(0, 100));
        Bitmap drawn = ChartScreen.settleAndDraw(chart);

        // the 2 degree gap at twelve o'clock stays empty
        assertEquals(0, at(drawn, 271, ring));
        // The remaining share still fills the far side of the ring.
        assertEquals(LEFT, at(drawn, 90, ring));
    }
}
