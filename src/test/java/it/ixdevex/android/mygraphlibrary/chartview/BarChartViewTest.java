package it.ixdevex.android.mygraphlibrary.chartview;

import static org.junit.Assert.assertEquals;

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
public class BarChartViewTest {

    /**
     * Same colours as the first and second colour attributes in the layout below.
     */
    private static final int MOBILE = 0xFF1E88E5;
    private static final int WIFI = 0xFFFB8C00;

    /**
     * 400x300 with padding 40 left, 16 top: the plot is 360x284, so each of 4 slots is 90 wide,
     * a bar 54; the baseline is at y 300.
     */
    private BarChartView chart(Activity activity, Robolectric.AttributeSetBuilder layout) {
        BarChartView chart = new BarChartView(activity, layout.build());
        // Set before show, so the first layout already uses this padding.
        chart.setPadding(40, 16, 0, 0);
        ChartScreen.show(activity, chart, 400, 300);
        return chart;
    }

    @Test
    public void doubleBarsFromTheLayoutStandInTheirColoursAtTheirHeights() {
        Activity activity = ChartScreen.open();
        BarChartView chart = chart(activity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.mgl_barChartViewIsDoubleBars, "true")
                .addAttribute(R.attr.mgl_barChartFirstColor, "#FF1E88E5")
                .addAttribute(R.attr.mgl_barChartSecondColor, "#FFFB8C00")
                .addAttribute(R.attr.mgl_defaultBarNum, "4"));

        // TrafficGraphFragment: a mobile and a wifi value per package; axis top 40 for 30
        chart.setData(new ArrayList<>(Arrays.asList(30f, 10f)));
        chart.setUnitLabel("MB");
        Bitmap drawn = ChartScreen.settleAndDraw(chart);

        // mobile bar x 76..130 up to y 87, wifi bar x 132..186 up to y 229
        assertEquals(MOBILE, drawn.getPixel(103, 150));
        assertEquals(MOBILE, drawn.getPixel(103, 270));
        assertEquals(WIFI, drawn.getPixel(159, 270));
        // Above the wifi top the column is transparent.
        assertEquals(0, drawn.getPixel(159, 200));
    }

    @Test
    public void thresholdLineIsDrawnAtTheThresholdHeight() {
        Activity activity = ChartScreen.open();
        BarChartView chart = chart(activity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.mgl_barChartFirstColor, "#FF1E88E5"));

        // BundleGraphFragment with a bundle threshold of 3.6 GB, the last bar highlighted
        chart.setShowingBarLabel(true);
        chart.setHighlightLastBar(true);
        chart.setUnitLabel("GB");
        chart.setShowThreshold(true);
        chart.setThreshold(3.6f);
        chart.setShowThresholdOverFlow(true);
        chart.setData(new ArrayList<>(Arrays.asList(2f, 9f)));
        Bitmap drawn = ChartScreen.settleAndDraw(chart);

        // axis top 9: the threshold is at y 16 + 284 - 3.6 * 284 / 9 = 186.4
        assertEquals(Color.RED, drawn.getPixel(60, 186));
        // The 2 GB bar is 2 × 284 / 9 ≈ 63 px tall, so its top is near y 237. y 280 is inside it
        // and y 215 is above it.
        assertEquals(MOBILE, drawn.getPixel(103, 280));
        assertEquals(0, drawn.getPixel(103, 215));
        // y 150 is above the threshold at 186.4. That part of the highlighted 9 GB bar is expected
        // in rgb(230, 160, 87), not in the first colour.
        assertEquals(Color.rgb(230, 160, 87), drawn.getPixel(193, 150));
    }
}
