/*
 * Provides an Android bar chart view that reads its look from XML attributes, animates each value
 * with a spring and draws axes, grid lines, an optional red threshold line, bars and optional
 * labels. setData builds one spring per value, each going from 0 to its value, and posts
 * animationRunner, which steps every spring and redraws about every 20 ms until all springs have
 * settled. onDraw then draws the axes and grid, followed by either single bars or alternating
 * paired bars, using each spring's current value. drawBars, drawDoubleBars and drawGridLines each
 * pick the axis top from the same value brackets, so the bars and the grid agree only while those
 * brackets match. Every drawing step changes the shared inherited paint, so each one sets its own
 * style, colour and text size first.
 */
package it.ixdevex.android.mygraphlibrary.chartview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.util.AttributeSet;
import android.view.animation.AnimationUtils;

import java.math.BigDecimal;
import java.util.ArrayList;

import it.ixdevex.android.mygraphlibrary.ChartResourceIds;
import it.ixdevex.android.mygraphlibrary.animation.SpringAnimator;
import it.ixdevex.android.mygraphlibrary.text.TextDrawer;

/**
 * Holds the bar springs and the chart's top value between setData and onDraw; the rest of its
 * state comes from XML attributes or from subclasses through the protected fields.
 */
class BaseBarChartView extends BaseChartView
{
    /**
     * When true, bars are drawn as pairs: even indexes use firstColor and odd indexes use
     * secondColor.
     */
    protected boolean doubleBars;

    /**
     * Texts read by drawLabels; the label count, not the bar count, sets the width of each label
     * slot.
     */
    protected ArrayList<String> labels;

    protected int firstColor;

    protected int secondColor;

    protected int highlightColor;

    /**
     * Colours only the last bar with highlightColor, and only in single-bar mode.
     */
    protected boolean highlightLastBar;

    protected boolean showThreshold;

    /**
     * Rounded to one decimal place when read; it also raises the chart's top value so that the red
     * line stays inside the plot.
     */
    protected float threshold;

    /**
     * Lets the axis top grow past its bracket value when the data is larger, instead of clipping
     * to the bracket.
     */
    protected boolean showThresholdOverflow;

    protected boolean hideVerticalAxis;

    protected String unitLabel;

    protected boolean showingBarLabel;

    /**
     * When set, zero values are animated to 0.01 so that a thin bar still shows, and their labels
     * are still drawn.
     */
    protected boolean showingZeroValues;

    /**
     * Number of horizontal slots across the width; bar i starts in slot i, with slot width w /
     * defaultBarNum.
     */
    protected int defaultBarNum;

    protected boolean drawHorizontalLabels;

    /**
     * Per-label text colours indexed like labels; null draws every label in black.
     */
    protected ArrayList<Integer> barColors = null;

    /**
     * In pixels; reset to 12 times the screen density on each measure pass.
     */
    private float textSize = 12f;

    /**
     * Largest spring target, or the threshold if that is larger; computed from targets so the
     * scale stays fixed while bars grow.
     */
    private float maxValue = 0f;

    /**
     * One spring per data value, in data order; null until the first setData call.
     */
    private ArrayList<SpringAnimator> bars;

    BaseBarChartView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    BaseBarChartView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    /**
     * Rounds half up through the float's decimal string, so the result follows the printed digits,
     * e.g. 7.25f becomes "7.25", then 7.3. NaN or an infinite value makes the BigDecimal
     * constructor throw; that exception is caught and the value is returned unrounded.
     */
    private static float roundFloat(float value, int numberOfDecimalPlace)
    {
        try
        {
            BigDecimal bd = new BigDecimal(Float.toString(value));
            bd = bd.setScale(numberOfDecimalPlace, BigDecimal.ROUND_HALF_UP);
            value = bd.floatValue();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return value;
    }

    /**
     * Reads every bar-chart attribute in one pass; with null attrs the fields keep their Java
     * defaults, for example defaultBarNum stays 0.
     */
    @Override
    void readAttributes(AttributeSet attrs)
    {
        if (attrs != null)
        {
            TypedArray a = null;
            try
            {
                // The TypedArray obtained here is recycled in the finally block, including after a
                // caught exception.
                a = getContext().obtainStyledAttributes(attrs, ChartResourceIds.Styleable.BaseBarChartView);
                doubleBars = a.getBoolean(ChartResourceIds.Styleable.BaseBarChartView_mgl_barChartViewIsDoubleBars, false);
                firstColor = a.getColor(ChartResourceIds.Styleable.BaseBarChartView_mgl_barChartFirstColor, Color.rgb(0, 153, 204));
                secondColor = a.getColor(ChartResourceIds.Styleable.BaseBarChartView_mgl_barChartSecondColor, Color.rgb(230, 160, 87));
                highlightColor = a.getColor(ChartResourceIds.Styleable.BaseBarChartView_mgl_barChartHighlightColor, Color.rgb(230, 160, 87));
                highlightLastBar = a.getBoolean(ChartResourceIds.Styleable.BaseBarChartView_mgl_barChartHighlightLastBar, false);
                showThreshold = a.getBoolean(ChartResourceIds.Styleable.BaseBarChartView_mgl_showThreshold, false);
                // Float.MIN_VALUE is the smallest positive float and marks "not set". That
                // sentinel becomes 0; any other value is rounded to one decimal, e.g. 7.26 becomes
                // 7.3.
                threshold = a.getFloat(ChartResourceIds.Styleable.BaseBarChartView_mgl_threshold, Float.MIN_VALUE);
                threshold = (threshold == Float.MIN_VALUE) ? 0 : roundFloat(threshold, 1);
                showThresholdOverflow = a.getBoolean(ChartResourceIds.Styleable.BaseBarChartView_mgl_showThresholdOverFlow, false);
                hideVerticalAxis = a.getBoolean(ChartResourceIds.Styleable.BaseBarChartView_mgl_hideVerticalAxe, false);
                unitLabel = a.getString(ChartResourceIds.Styleable.BaseBarChartView_mgl_unitLabel);
                if (unitLabel == null)
                {
                    unitLabel = "UNIT";
                }
                showingBarLabel = a.getBoolean(ChartResourceIds.Styleable.BaseBarChartView_mgl_showingBarLabel, false);
                showingZeroValues = a.getBoolean(ChartResourceIds.Styleable.BaseBarChartView_mgl_showingZeroValues, false);
                defaultBarNum = a.getInt(ChartResourceIds.Styleable.BaseBarChartView_mgl_defaultBarNum, 4);

                drawHorizontalLabels = a.getBoolean(ChartResourceIds.Styleable.BaseBarChartView_mgl_bar_drawHorizontalLabels, false);
            }
            catch (NullPointerException e)
            {
                e.printStackTrace();
            }
            finally
            {
                if (a != null)
                {
                    a.recycle();
                }
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Gives text the same physical size on every screen, e.g. 24 px at density 2.
        textSize = 12f * metrics.density;
    }

    /**
     * Replaces the chart data and restarts the grow animation. values must hold at least one
     * element, because findMaxValue reads the first target.
     */
    public void setData(ArrayList<Float> values)
    {
        long millis = AnimationUtils.currentAnimationTimeMillis();
        int size = values.size();

        // Every branch below builds a fresh list in which each spring starts at 0 at the same
        // timestamp, so all bars grow from the baseline again whatever the old bar count was.
        if (bars == null)
        {
            bars = new ArrayList<SpringAnimator>();
            for (Float value : values)
            {
                SpringAnimator spring = new SpringAnimator(20.0f, 1.0f);
                spring.setCurrent(0, millis);
                // A target of 0.01 instead of 0 leaves a sliver of a bar, e.g. 1 px when h is 400
                // and the axis top is 4.
                if (showingZeroValues && value == 0f)
                {
                    spring.setTarget(0.01f, millis);
                }
                else
                {
                    spring.setTarget(value, millis);
                }
                bars.add(spring);
            }
        }
        else
        {
            if (bars.size() > size)
            {
                bars = new ArrayList<SpringAnimator>();
                for (Float value : values)
                {
                    SpringAnimator spring = new SpringAnimator(20.0f, 1.0f);
                    spring.setCurrent(0, millis);
                    if (showingZeroValues && value == 0f)
                    {
                        spring.setTarget(0.01f, millis);
                    }
                    else
                    {
                        spring.setTarget(value, millis);
                    }
                    bars.add(spring);
                }
            }
            else if (bars.size() < size)
            {
                bars = new ArrayList<SpringAnimator>();
                for (Float value : values)
                {
                    SpringAnimator spring = new SpringAnimator(20.0f, 1.0f);
                    spring.setCurrent(0, millis);
                    if (showingZeroValues && value == 0f)
                    {
                        spring.setTarget(0.01f, millis);
                    }
                    else
                    {
                        spring.setTarget(value, millis);
                    }
                    bars.add(spring);
                }
            }
            else
            {
                bars = new ArrayList<SpringAnimator>();
                for (Float value : values)
                {
                    SpringAnimator spring = new SpringAnimator(20.0f, 1.0f);
                    spring.setCurrent(0, millis);
                    if (showingZeroValues && value == 0f)
                    {
                        spring.setTarget(0.01f, millis);
                    }
                    else
                    {
                        spring.setTarget(value, millis);
                    }
                    bars.add(spring);
                }
            }
        }
        // Taken from the new targets before any animation step, so the axis does not rescale while
        // bars grow.
        maxValue = findMaxValue(bars);

        invalidate();
        // Removing any pending runner before posting keeps one animation loop running, not one
        // loop per setData call.
        removeCallbacks(animationRunner);
        post(animationRunner);
    }

    @Override
    public void onDraw(Canvas canvas)
    {
        try
        {
            canvas.save();

            // Moves the origin to the padded content corner; from here on, x = 0 is the vertical
            // axis and y = h is the baseline.
            canvas.translate(this.getPaddingLeft(), this.getPaddingTop());

            float w = getWidth() - this.getPaddingLeft() - this.getPaddingRight();
            float h = getHeight() - this.getPaddingTop() - this.getPaddingBottom();

            // Removes one more bottom padding from the plot height; drawLabels then centres the
            // labels in that band, at h plus half the bottom padding.
            if (drawHorizontalLabels)
            {
                h -= this.getPaddingBottom();
            }

            drawAxes(canvas, w, h, maxValue);

            if (doubleBars)
            {
                drawDoubleBars(canvas, w, h, maxValue);
            }
            else
            {
                drawBars(canvas, w, h, maxValue);
            }

            canvas.restore();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Scans the spring targets, seeding with the first one. With showThreshold on, it returns the
     * threshold when that is larger, e.g. targets {3, 8} and threshold 10 give 10.
     */
    private float findMaxValue(ArrayList<SpringAnimator> bars)
    {
        boolean firstIndex = true;
        float max = bars.get(0).getTarget();
        for (SpringAnimator sa : bars)
        {
            if (!firstIndex)
            {
                if (sa.getTarget() > max)
                {
                    max = sa.getTarget();
                }
            }
            firstIndex = false;
        }
        if (showThreshold)
        {
            if (threshold > max)
            {
                max = threshold;
            }
        }
        return max;
    }

    /**
     * Draws one bar per spring, scaled against a rounded axis top. With showThreshold, the top is
     * the bracket value, e.g. mv = 150 gives 120, or 150 when overflow is allowed. Without it, the
     * top is a larger ceiling, e.g. mv = 150 gives 200.
     */
    private void drawBars(Canvas canvas, float w, float h, float mv)
    {
        float maxValue = 0;
        if (showThreshold)
        {
            if (mv >= 1000)
            {
                maxValue = 1200;
                maxValue = showThresholdOverflow ? Math.max(mv, maxValue) : maxValue;
            }
            else if (mv >= 500)
            {
                maxValue = 600;
                maxValue = showThresholdOverflow ? Math.max(mv, maxValue) : maxValue;
            }
            else if (mv >= 250)
            {
                maxValue = 300;
                maxValue = showThresholdOverflow ? Math.max(mv, maxValue) : maxValue;
            }
            else if (mv >= 100)
            {
                maxValue = 120;
                maxValue = showThresholdOverflow ? Math.max(mv, maxValue) : maxValue;
            }
            else if (mv >= 10)
            {
                maxValue = 12;
                maxValue = showThresholdOverflow ? Math.max(mv, maxValue) : maxValue;
            }
            else if (mv >= 4)
            {
                maxValue = 5;
                maxValue = showThresholdOverflow ? Math.max(mv, maxValue) : maxValue;
            }
            else if (mv >= 2)
            {
                maxValue = 3;
                maxValue = showThresholdOverflow ? Math.max(mv, maxValue) : maxValue;
            }
            else if (mv >= 1)
            {
                maxValue = 2;
                maxValue = showThresholdOverflow ? Math.max(mv, maxValue) : maxValue;
            }
            else
            {
                maxValue = 10;
                maxValue = showThresholdOverflow ? Math.max(mv, maxValue) : maxValue;
            }
        }
        else
        {
            // Same brackets as the non-threshold branch of drawGridLines; a change here needs the
            // same change there and in drawDoubleBars.
            maxValue = mv >= 500 ? 800 : (mv >= 250 ? 400 : (mv >= 100 ? 200 : (mv >= 50 ? 80 : (mv >= 10 ? 40 : (mv >= 5 ? 8 : 4)))));
        }

        paint.setColor(firstColor);
        paint.setStyle(Paint.Style.FILL);

        int size = bars != null ? bars.size() : 0;

        // Example: w = 400 and defaultBarNum = 4 give dx = 100, a bar width of 60 and a first bar
        // from x = 40 to 100, so each bar is right-aligned in its slot with a 40 px gap on its
        // left.
        float dx = w / defaultBarNum;
        float width = dx * 0.6f;
        float x = dx - width;

        for (int i = 0; i < size; i++)
        {
            float current = bars.get(i).getCurrent();
            // Heights scale linearly from the baseline, e.g. h = 400, current = 60 and an axis top
            // of 200 give a 120 px bar, drawn from y = 280 down to 400.
            float height = h * current / maxValue;
            float x0 = x + i * dx;

            paint.setStyle(Paint.Style.FILL);

            // The colour is changed only before the last bar, so the bars before it keep
            // firstColor.
            if (i == size - 1 && highlightLastBar)
            {
                paint.setColor(highlightColor);
            }
            canvas.drawRect(x0, h - height, x0 + width, h, paint);

            // Labels appear only once a bar's spring has finished, so they show the final value
            // and do not flicker while the bar grows.
            if (showingBarLabel && bars.get(i).isFinished())
            {
                drawBarValue(canvas, current, x0, h - height - 4, paint);
            }
        }
    }

    /**
     * Same scaling as drawBars, but consecutive bars form pairs that meet at the slot boundary.
     */
    private void drawDoubleBars(Canvas canvas, float w, float h, float mv)
    {
        float maxValue = 0;
        if (showThreshold)
        {
            if (mv >= 1000)
            {
                maxValue = 1200;
                if (showThresholdOverflow)
                {
                    maxValue = Math.max(mv, maxValue);
                }
            }
            else if (mv >= 500)
            {
                maxValue = 600;
                if (showThresholdOverflow)
                {
                    maxValue = Math.max(mv, maxValue);
                }
            }
            else if (mv >= 250)
            {
                maxValue = 300;
                if (showThresholdOverflow)
                {
                    maxValue = Math.max(mv, maxValue);
                }
            }
            else if (mv >= 100)
            {
                maxValue = 120;
                if (showThresholdOverflow)
                {
                    maxValue = Math.max(mv, maxValue);
                }
            }
            else if (mv >= 10)
            {
                maxValue = 12;
                if (showThresholdOverflow)
                {
                    maxValue = Math.max(mv, maxValue);
                }
            }
            else if (mv >= 4)
            {
                maxValue = 5;
                if (showThresholdOverflow)
                {
                    maxValue = Math.max(mv, maxValue);
                }
            }
            else if (mv >= 2)
            {
                maxValue = 3;
                if (showThresholdOverflow)
                {
                    maxValue = Math.max(mv, maxValue);
                }
            }
            else if (mv >= 1)
            {
                maxValue = 2;
                if (showThresholdOverflow)
                {
                    maxValue = Math.max(mv, maxValue);
                }
            }
            else
            {
                maxValue = 10;
                if (showThresholdOverflow)
                {
                    maxValue = Math.max(mv, maxValue);
                }
            }
        }
        else
        {
            if (mv >= 500)
            {
                maxValue = 800;
            }
            else if (mv >= 250)
            {
                maxValue = 400;
            }
            else if (mv >= 100)
            {
                maxValue = 200;
            }
            else if (mv >= 50)
            {
                maxValue = 80;
            }
            else if (mv >= 10)
            {
                maxValue = 40;
            }
            else if (mv >= 5)
            {
                maxValue = 8;
            }
            else
            {
                maxValue = 4;
            }
        }

        paint.setStyle(Paint.Style.FILL);

        int size = bars != null ? bars.size() : 0;

        float dx = w / defaultBarNum;
        float width = dx * 0.6f;
        for (int i = 0; i < size; i++)
        {
            float current;
            float height;
            float x;
            // Odd indexes are the second bar of a pair. Example with dx = 100 and width 60: bar 0
            // spans 40 to 100 and bar 1 spans 102 to 162, a 2 px gap across the boundary.
            if (((i + 1) % 2) == 0)
            {
                paint.setColor(secondColor);
                current = bars.get(i).getCurrent();
                x = 2 + i * dx;
                height = h * current / maxValue;
            }
            else
            {
                paint.setColor(firstColor);
                current = bars.get(i).getCurrent();
                x = dx - width + i * dx;
                height = h * current / maxValue;
            }

            paint.setStyle(Paint.Style.FILL);

            canvas.drawRect(x, h - height, x + width, h, paint);

            if (showingBarLabel && bars.get(i).isFinished())
            {
                // The label sits a full text height above the bar top, where drawBars uses a fixed
                // 4 px.
                drawBarValue(canvas, current, x, h - height - textSize, paint);
            }
        }
    }

    /**
     * Draws the vertical axis (unless hidden) and the baseline, then the grid lines, then the
     * bottom labels when those are enabled.
     */
    private void drawAxes(Canvas canvas, float w, float h, float maxValue)
    {
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.GRAY);
        paint.setTextSize(textSize);
        // Stroke width 0 asks Canvas for a one-pixel hairline whatever the scale.
        paint.setStrokeWidth(0);
        if (!hideVerticalAxis)
        {
            canvas.drawLine(0, 0, 0, h, paint);
        }
        canvas.drawLine(0, h, w, h, paint);

        drawGridLines(canvas, w, h, maxValue);

        if (drawHorizontalLabels)
        {
            drawLabels(canvas, h, w);
        }
    }

    /**
     * Picks a grid step and an axis top from the same brackets as the bar methods. Example with
     * showThreshold: mv = 150 gives a step of 20 and a top of 120, so grid lines fall at 20, 40 …
     * 120. Without threshold, mv = 150 gives a step of 50 and a top of 200.
     */
    private void drawGridLines(Canvas canvas, float w, float h, float mv)
    {
        float distance = 4, maxValue = 0;

        if (showThreshold)
        {
            if (mv >= 1000)
            {
                distance = 200;
                maxValue = 1200;
                if (showThresholdOverflow)
                {
                    maxValue = Math.max(mv, maxValue);
                }
            }
            else if (mv >= 500)
            {
                distance = 100;
                maxValue = 600;
                if (showThresholdOverflow)
                {
                    maxValue = Math.max(mv, maxValue);
                }
            }
            else if (mv >= 250)
            {
                distance = 50;
                maxValue = 300;
                if (showThresholdOverflow)
                {
                    maxValue = Math.max(mv, maxValue);
                }
            }
            else if (mv >= 100)
            {
                distance = 20;
                maxValue = 120;
                if (showThresholdOverflow)
                {
                    maxValue = Math.max(mv, maxValue);
                }
            }
            else if (mv >= 10)
            {
                distance = 2;
                maxValue = 12;
                if (showThresholdOverflow)
                {
                    maxValue = Math.max(mv, maxValue);
                }
            }
            else if (mv >= 4)
            {
                distance = 1;
                maxValue = 5;
                if (showThresholdOverflow)
                {
                    maxValue = Math.max(mv, maxValue);
                }
            }
            else if (mv >= 2)
            {
                distance = 0.5f;
                maxValue = 3;
                if (showThresholdOverflow)
                {
                    maxValue = Math.max(mv, maxValue);
                }
            }
            else if (mv >= 1)
            {
                distance = 0.5f;
                maxValue = 2;
                if (showThresholdOverflow)
                {
                    maxValue = Math.max(mv, maxValue);
                }
            }
            else
            {
                distance = 2;
                maxValue = 10;
                if (showThresholdOverflow)
                {
                    maxValue = Math.max(mv, maxValue);
                }
            }
        }

        else
        {
            if (mv >= 500)
            {
                distance = 200;
                maxValue = 800;
            }
            else if (mv >= 250)
            {
                distance = 100;
                maxValue = 400;
            }
            else if (mv >= 100)
            {
                distance = 50;
                maxValue = 200;
            }
            else if (mv >= 50)
            {
                distance = 20;
                maxValue = 80;
            }
            else if (mv >= 10)
            {
                distance = 10;
                maxValue = 40;
            }
            else if (mv >= 5)
            {
                distance = 2;
                maxValue = 8;
            }
            else
            {
                distance = 1;
                maxValue = 4;
            }
        }

        float unitLabelY = 0;

        // The threshold is drawn as its own red line at its height, between grid steps or on one.
        if (showThreshold)
        {
            // Maps the threshold to a y position the same way bar heights are mapped, e.g.
            // threshold 50, top 120 and h 360 give y = 210.
            float ty = h - (threshold * h / maxValue);
            paint.setStrokeWidth(4);
            paint.setColor(Color.RED);
            canvas.drawLine(0, ty, w, ty, paint);
            paint.setStrokeWidth(0);
        }

        // Width of the top value's label text; major grid lines reach this far left of the axis,
        // into the padding, to sit under their labels.
        float labelWidth = measureText("" + (int) maxValue),
            lineLeft;
        unitLabelY = 4;
        // Steps up from the first step to the axis top. With overflow allowed, the top may not be
        // a multiple of the step, and the last line then falls below it.
        for (float y = distance; y <= maxValue; y += distance)
        {
            float lineY = h - (y * h / maxValue);
            boolean majorLine = false;
            // The step sizes used above are all whole numbers or 0.5, which floats hold exactly,
            // so each step is a multiple of distance and every grid line counts as major.
            if ((y % (distance <= 0 ? 1 : distance)) == 0)
            {
                majorLine = true;
            }

            boolean thresholdY = false;
            // A grid step that equals the threshold exactly is drawn red as well.
            if (showThreshold && (y == threshold))
            {
                thresholdY = true;
            }

            lineLeft = (majorLine ? -labelWidth : 0);
            float lineRight = (majorLine || thresholdY ? w : 0);

            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(Color.GRAY);

            if (thresholdY)
            {
                paint.setStrokeWidth(4);
                paint.setColor(Color.RED);

            }
            canvas.drawLine(lineLeft, lineY, lineRight, lineY, paint);
            paint.setStrokeWidth(0);

            if (majorLine)
            {
                paint.setTextAlign(Align.LEFT);
                if (showThreshold)
                {
                    // With a threshold shown, labels keep their decimal part, e.g. "0.5" or
                    // "20.0", because threshold steps can be 0.5; otherwise they are cut to
                    // integers.
                    canvas.drawText("" + y, lineLeft - 2, lineY - 4, paint);
                }
                else
                {
                    canvas.drawText("" + (int) y, lineLeft - 2, lineY - 4, paint);
                }
                // Records the y of the last major label, which is the topmost one, so the unit
                // label is drawn at that height.
                unitLabelY = lineY - 4;
            }
        }

        paint.setColor(Color.GRAY);
        paint.setTextSize(textSize);
        paint.setTextAlign(Align.LEFT);
        // With no major line drawn, unitLabelY keeps its start value of 4, putting the unit text
        // near the top.
        canvas.drawText(unitLabel, 44, unitLabelY, paint);
    }

    /**
     * Sets the text size first because the shared paint may still hold another size from an
     * earlier drawing step.
     */
    private float measureText(String text)
    {
        paint.setTextSize(textSize);
        return paint.measureText(text);
    }

    private void drawBarValue(Canvas canvas, float value, float x, float y, Paint paint)
    {
        // Hides labels for bars whose current value is exactly 0 unless showingZeroValues is set;
        // a 0.01 target then prints as "0.0".
        if ((value != 0) || showingZeroValues)
        {
            paint.setStyle(Paint.Style.STROKE);
            paint.setTextSize(textSize);
            paint.setTextAlign(Align.LEFT);
            canvas.drawText(String.valueOf(roundFloat(value, 1)), x, y, paint);
        }
    }

    private void drawLabels(Canvas canvas, float h, float w)
    {
        // Splits the width into one slot per label, which is independent of defaultBarNum. Labels
        // sit at a quarter of the slot for paired bars and at its middle otherwise, e.g. dx = 100
        // puts label 1 at x = 125 or 150.
        float labelY = h + (this.getPaddingBottom() / 2);
        int barNum = labels.size();

        if (barNum > 0)
        {
            paint.setTextAlign(Align.LEFT);
            paint.setStrokeWidth(0);

            float dx = w / barNum;

            for (int i = 0; i < barNum; i++)
            {
                float x = doubleBars ? dx / 4 + i * dx : dx / 2 + i * dx;
                String label = labels.get(i);

                if (barColors == null)
                {
                    paint.setColor(Color.BLACK);
                }
                else
                {
                    paint.setColor(barColors.get(i));
                }

                TextDrawer.drawWrappedText(label, x, labelY, paint, canvas, textSize);
            }
        }
    }

    /**
     * Runs on the UI thread through post. It steps every spring to the same timestamp and, while
     * any spring is unfinished, schedules itself again 20 ms later.
     */
    private final Runnable animationRunner = new Runnable()
    {
        @Override
        public void run()
        {
            boolean done = true;
            long millis = AnimationUtils.currentAnimationTimeMillis();

            for (SpringAnimator spring : bars)
            {
                spring.step(millis);
                // done stays true only if every spring reports finished after this step.
                done = (!spring.isFinished()) ? false : done;
            }

            if (!done)
            {
                postDelayed(this, 20);
            }

            // Redraws after every step, including the last one, so the final resting heights and
            // the labels get drawn.
            invalidate();
        }
    };
}
