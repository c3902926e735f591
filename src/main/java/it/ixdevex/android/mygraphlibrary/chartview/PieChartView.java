/*
 * Gives BasePieChartView public setters for its center labels, ring thickness, touch handling and
 * slice listener, each assigning one inherited field with no redraw request. Apart from the
 * listener, each setter matches one attribute of the BasePieChartView styleable group.
 */
package it.ixdevex.android.mygraphlibrary.chartview;

import android.content.Context;
import android.util.AttributeSet;

public class PieChartView extends BasePieChartView {

    public PieChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PieChartView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setCenterFirstLabel(String centerFirstLabel) {
        this.firstLabel = centerFirstLabel;
    }

    public void setCenterSecondLabel(String centerSecondLabel) {
        this.secondLabel = centerSecondLabel;
    }

    /**
     * Label sizes are taken as ints, while the thickness below is a float.
     */
    public void setDimensionFirstLabel(int dimensionFirstLabel) {
        this.firstLabelSize = dimensionFirstLabel;
    }

    public void setDimensionSecondLabel(int dimensionSecondLabel) {
        this.secondLabelSize = dimensionSecondLabel;
    }

    /**
     * The typeface arrives as a String, not a Typeface object; how it is resolved is up to the
     * base class.
     */
    public void setTypeFaceFirstLabel(String typeFaceFirstLabel) {
        this.firstLabelTypeface = typeFaceFirstLabel;
    }

    public void setTypeFaceSecondLabel(String typeFaceSecondLabel) {
        this.secondLabelTypeface = typeFaceSecondLabel;
    }

    public void setThickness(float thickness) {
        this.thickness = thickness;
    }

    public void setTouchEnabled(boolean touchEnabled) {
        this.touchEnabled = touchEnabled;
    }
    public void setOnSliceSelectedListener(OnSliceSelectedListener listener) {
        this.sliceListener = listener;
    }

}
