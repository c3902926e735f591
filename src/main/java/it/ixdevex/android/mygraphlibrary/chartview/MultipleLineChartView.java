/*
 * Adds public setters to MultiLineChartView, each writing one inherited field directly with no
 * redraw request. Most mirror an attribute of the BaseMultipleLineChartView styleable group, but
 * setUseGraphAnimation and the two list setters have no matching attribute there. The constructors
 * forward to the parent unchanged.
 */
package it.ixdevex.android.mygraphlibrary.chartview;

import android.content.Context;
import android.util.AttributeSet;

import java.util.ArrayList;

public class MultipleLineChartView extends MultiLineChartView {
    public MultipleLineChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MultipleLineChartView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setNanDefault(long nanDefault) {
        this.nanDefault = nanDefault;
    }

    public void setDefaultSegmentNum(int defaultSegmentNum) {
        this.defaultSegmentNum = defaultSegmentNum;
    }

    public void setIsShowingPoints(boolean showingPoints) {
        this.showingPoints = showingPoints;
    }

    public void setUseNaN(boolean useNaN) {
        this.useNaN = useNaN;
    }

    public void setUseFixedVerticalScaling(boolean useFixedVerticalScaling) {
        this.useFixedVerticalScaling = useFixedVerticalScaling;
    }

    public void setShowVerticalLabelsUnderline(boolean showVerticalLabelsUnderline) {
        this.showVerticalLabelsUnderline = showVerticalLabelsUnderline;
    }

    /**
     * Corresponds to the mgl_mVerticalGridsNum attribute; the method and the field drop its m
     * prefix.
     */
    public void setVerticalGridsNum(int verticalGridsNum) {
        this.verticalGridsNum = verticalGridsNum;
    }

    public void setNumLabelLines(int numLabelLines) {
        this.numLabelLines = numLabelLines;
    }

    public void setDrawHorizontalLabels(boolean drawHorizontalLabels) {
        this.drawHorizontalLabels = drawHorizontalLabels;
    }

    public void setIsSinglePoint(boolean singlePoint) {
        this.singlePoint = singlePoint;
    }

    public void setUnitLabel(String unitLabel) {
        this.unitLabel = unitLabel;
    }

    /**
     * Named after mgl_lineChartWidth but writes the int field lineWidth.
     */
    public void setLineChartWidth(int lineWidth) {
        this.lineWidth = lineWidth;
    }

    /**
     * Stores the caller's list by reference into colors, and the next method does the same with
     * xLabels, so later edits to either list reach the chart.
     */
    public void setHorizontalLabelsColors(ArrayList<Integer> colors) {
        this.colors = colors;
    }

    public void setHorizontalLabels(ArrayList<String> xLabels) {
        this.xLabels = xLabels;
    }

    public void setPointsRadius(float pointsRadius) {
        this.pointsRadius = pointsRadius;
    }

    /**
     * No attribute in the BaseMultipleLineChartView group covers this flag; it is set from code.
     */
    public void setUseGraphAnimation(boolean animated) {
        this.animated = animated;
    }
}
