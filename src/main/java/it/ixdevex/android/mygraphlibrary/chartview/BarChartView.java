/*
 * Exposes setters that write straight into the bar-chart fields inherited from BaseBarChartView,
 * one per styleable attribute in ChartResourceIds plus the label list and label colors. None of
 * the setters calls invalidate or requests layout, so a changed value shows only when the base
 * class next reads the field. Both constructors pass the attribute set to the base class
 * unchanged.
 */
package it.ixdevex.android.mygraphlibrary.chartview;

import android.content.Context;
import android.util.AttributeSet;

import java.util.ArrayList;

public class BarChartView extends BaseBarChartView {
    public BarChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BarChartView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setDoubleBars(boolean doubleBars) {
        this.doubleBars = doubleBars;
    }

    public void setFirstColor(int firstColor) {
        this.firstColor = firstColor;
    }

    public void setSecondColor(int secondColor) {
        this.secondColor = secondColor;
    }

    public void setHighlightColor(int highlightColor) {
        this.highlightColor = highlightColor;
    }

    public void setHighlightLastBar(boolean highlightLastBar) {
        this.highlightLastBar = highlightLastBar;
    }

    public void setShowThreshold(boolean showThreshold) {
        this.showThreshold = showThreshold;
    }

    public void setThreshold(float threshold) {
        this.threshold = threshold;
    }

    public void setShowThresholdOverFlow(boolean showThresholdOverflow) {
        this.showThresholdOverflow = showThresholdOverflow;
    }

    /**
     * The method keeps the attribute spelling Axe while the field it sets is hideVerticalAxis.
     */
    public void setHideVerticalAxe(boolean hideVerticalAxis) {
        this.hideVerticalAxis = hideVerticalAxis;
    }

    public void setUnitLabel(String unitLabel) {
        this.unitLabel = unitLabel;
    }

    public void setShowingBarLabel(boolean showingBarLabel) {
        this.showingBarLabel = showingBarLabel;
    }

    public void setShowingZeroValues(boolean showingZeroValues) {
        this.showingZeroValues = showingZeroValues;
    }

    public void setDefaultBarNum(int defaultBarNum) {
        this.defaultBarNum = defaultBarNum;
    }

    public void setDrawHorizontalLabels(boolean drawHorizontalLabels) {
        this.drawHorizontalLabels = drawHorizontalLabels;
    }



    /**
     * Stores the caller's list itself in barColors, so later edits to that list change what the
     * chart reads.
     */
    public void setHorizontalLabelsColors(ArrayList<Integer> barColors) {
        this.barColors = barColors;
    }

    /**
     * Stores the caller's list by reference as well, with no check that its size matches
     * barColors.
     */
    public void setHorizontalLabels(ArrayList<String> labels) {
        this.labels = labels;
    }


}
