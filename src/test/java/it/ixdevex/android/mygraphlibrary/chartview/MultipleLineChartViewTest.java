package it.ixdevex.android.mygraphlibrary.chartview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;

import it.ixdevex.android.mygraphlibrary.R;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MultipleLineChartViewTest {

    private static final int MOBILE = 0xFF1E88E5;
    private static final int WIFI = 0xFFFB8C00;

    /** 400x300 with padding 30 left, 16 top, 12 right, 20 bottom; lines 10 px thick. */
    private static MultipleLineChartView chart() {
        Activity activity = ChartScreen.open();
        MultipleLineChartView chart = new MultipleLineChartView(activity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.mgl_lineChartWidth, "10px")
                .build());
        chart.setPadding(30, 16, 12, 20);
        ChartScreen.show(activity, chart, 400, 300);
        return chart;
    }

    @Test
    public void seriesAreDrawnAtTheirValuesWithAGapAtTheNoDataDay() {
        MultipleLineChartView chart = chart();

        // LineGraphFragment: a week, mobile and wifi; a day with no data carries nanDefault
        chart.setUseNaN(true);
        // Read from the chart so the gap uses exactly the chart's own no-data marker.
        float noData = chart.nanDefault;
        chart.setHorizontalLabels(new ArrayList<>(Arrays.asList("Mon", "Tue", "Wed", "Thu", "Fri", "Sat", "Sun")));
        chart.setHorizontalLabelsColors(new ArrayList<>(Arrays.asList(
                Color.BLACK, Color.BLACK, Color.BLACK, Color.BLACK, Color.BLACK, Color.BLACK, Color.RED)));
        chart.setDrawHorizontalLabels(true);
        chart.setDefaultSegmentNum(6);
        chart.setUnitLabel("MB");
        chart.setIsSinglePoint(false);
        chart.addSeries(new float[]{20, 20, 20, 20, noData, 20, 20}, "mobile", MOBILE, 0);
        chart.addSeries(new float[]{5, 5, 5, 5, 5, 5, 5}, "wifi", WIFI, 1);
        Bitmap drawn = ChartScreen.settleAndDraw(chart);

        // plot 358 x 244 (a bottom padding kept for the labels), scale 0..50: a day every 59.7 px,
        // 20 at y 162.4 and 5 at y 235.6; the line is 10 px thick
        assertEquals(MOBILE, drawn.getPixel(119, 162));
        assertEquals(MOBILE, drawn.getPixel(119, 166));
        // x 238 is halfway from Thu (209) to Fri (268). The segment into the no-data day is not
        // drawn.
        assertNotEquals(MOBILE, drawn.getPixel(238, 162));
        // The wifi line has no gap, so it continues across the same x.
        assertEquals(WIFI, drawn.getPixel(238, 235));
    }

    @Test
    public void seriesKeepTheirIndexStayInsideTheScaleAndFollowLowerValues() {
        MultipleLineChartView chart = chart();
        chart.setHorizontalLabels(new ArrayList<>(Arrays.asList("Mon")));
        chart.setDrawHorizontalLabels(true);
        chart.setDefaultSegmentNum(6);
        chart.setUnitLabel("MB");

        // 1000 MB a day, the most a unit holds, added under the last index, then a series at 0
        float[] wifi = {1000, 1000, 1000, 1000, 1000, 1000, 1000};
        chart.addSeries(wifi, "wifi", WIFI, 3);
        chart.addSeries(new float[]{600, 600, 600, 600, 600, 600, 600}, "mobile", MOBILE, 0);
        Bitmap drawn = ChartScreen.settleAndDraw(chart);

        // plot 358 x 244, top 1200 and one step above it: 1000 at y 85.7, 600 at y 155.4, 300 at y 207.7
        assertEquals(WIFI, drawn.getPixel(119, 86));
        assertEquals(MOBILE, drawn.getPixel(119, 155));
        boolean labelInk = false;
        // Looks below the plot (bottom at 16 + 244 = 260), around the first point at x 30.
        for (int x = 20; x < 45; x++) {
            for (int y = 268; y < 295; y++) {
                labelInk |= Color.alpha(drawn.getPixel(x, y)) > 200;
            }
        }
        assertTrue("the single day label is drawn under the first point", labelInk);

        // Same index 0 as the 600 series. The asserts expect it replaced: the line at 300 and
        // nothing left at 155.
        chart.addSeries(new float[]{300, 300, 300, 300, 300, 300, 300}, "mobile", MOBILE, 0);
        drawn = ChartScreen.settleAndDraw(chart);

        assertEquals(MOBILE, drawn.getPixel(119, 208));
        assertNotEquals(MOBILE, drawn.getPixel(119, 155));
        // The series under index 3 is unaffected by the replacement.
        assertEquals(WIFI, drawn.getPixel(119, 86));
    }
}
