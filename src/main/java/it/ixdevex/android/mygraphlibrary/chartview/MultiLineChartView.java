/*
 * Draws a chart of up to four line series keyed by index 0 to 3 on a square content area, with
 * each value animated by a SpringMotion that moves its current value toward a target. addSeries
 * creates or retargets the motions and posts animationRunnable, which steps every motion and
 * reposts itself every 20 ms while any is still moving, invalidating the view each time. onDraw
 * scales the vertical axis from the largest target plus 10% headroom, draws axes, horizontal grid
 * lines with labels, optional vertical grid lines and X labels, and then each series as a path
 * with point circles. All drawing shares the inherited paint, so each helper sets its own style,
 * color and text size before it draws.
 */
package it.ixdevex.android.mygraphlibrary.chartview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.animation.AnimationUtils;

import java.util.ArrayList;

import it.ixdevex.android.mygraphlibrary.ChartResourceIds;
import it.ixdevex.android.mygraphlibrary.animation.ChartSeries;
import it.ixdevex.android.mygraphlibrary.animation.SpringMotion;
import it.ixdevex.android.mygraphlibrary.text.TextDrawer;

/**
 * Series live in a list that is searched by their own index, not by position; readAttributes fills
 * the layout options, and onMeasure refreshes textSize, which the draw helpers read.
 */
class MultiLineChartView extends BaseChartView {

    protected float pointsRadius;
    protected boolean showingPoints;
    protected ArrayList<Integer> colors = null;
    protected int numLabelLines;
    protected boolean drawHorizontalLabels;
    protected boolean showVerticalLabelsUnderline;
    protected boolean useFixedVerticalScaling;
    public boolean useNaN;
    public long nanDefault;
    protected ArrayList<String> xLabels;
    protected int verticalGridsNum;
    protected boolean singlePoint;
    protected String unitLabel;
    protected boolean animated = true;
    /**
     * Number of equal horizontal segments across the content width: point i sits at i * width /
     * defaultSegmentNum, so with the default of 4 the fifth point lands on the right edge.
     */
    protected int defaultSegmentNum;
    protected int lineWidth;
    private float textSize = 12f;

    MultiLineChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    MultiLineChartView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    void readAttributes(AttributeSet attrs) {
        // With null attrs nothing is assigned here, so every field keeps its initializer.
        if (attrs != null) {
            TypedArray ta = null;
            try {
                //retrieve the value associated with your attributeName
                ta = this.getContext().obtainStyledAttributes(attrs, ChartResourceIds.Styleable.BaseMultipleLineChartView);
                lineWidth = ta.getDimensionPixelSize(ChartResourceIds.Styleable.BaseMultipleLineChartView_mgl_lineChartWidth, 6);
                unitLabel = ta.getString(ChartResourceIds.Styleable.BaseMultipleLineChartView_mgl_mLUnitLabel);
                if (unitLabel == null) unitLabel = "UNIT";
                singlePoint = ta.getBoolean(ChartResourceIds.Styleable.BaseMultipleLineChartView_mgl_isSinglePoint, false);
                drawHorizontalLabels = ta.getBoolean(ChartResourceIds.Styleable.BaseMultipleLineChartView_mgl_line_drawHorizontalLabels, false);
                numLabelLines = ta.getInt(ChartResourceIds.Styleable.BaseMultipleLineChartView_mgl_numLabelLines, 1);
                verticalGridsNum = ta.getInt(ChartResourceIds.Styleable.BaseMultipleLineChartView_mgl_mVerticalGridsNum, 0);
                showVerticalLabelsUnderline = ta.getBoolean(ChartResourceIds.Styleable.BaseMultipleLineChartView_mgl_showVerticalLabelsUnderline, true);
                useFixedVerticalScaling = ta.getBoolean(ChartResourceIds.Styleable.BaseMultipleLineChartView_mgl_useFixedVerticalScaling, true);
                useNaN = ta.getBoolean(ChartResourceIds.Styleable.BaseMultipleLineChartView_mgl_useNaN, false);
                showingPoints = ta.getBoolean(ChartResourceIds.Styleable.BaseMultipleLineChartView_mgl_isShowingPoints, true);
                defaultSegmentNum = ta.getInt(ChartResourceIds.Styleable.BaseMultipleLineChartView_mgl_defaultSegmentNum, 4);
                // The attribute is read as an int and widened to long, and it is later compared
                // against each motion's float target.
                nanDefault = ta.getInt(ChartResourceIds.Styleable.BaseMultipleLineChartView_mgl_nanDefault, -1);
                pointsRadius = ta.getDimensionPixelSize(ChartResourceIds.Styleable.BaseMultipleLineChartView_mgl_pointsRadius, 5);
            } catch (NullPointerException e) {
                e.printStackTrace();
            } finally {
                // Recycling in finally returns the TypedArray even when reading an attribute
                // throws.
                if (ta != null) ta.recycle();
            }
        }
    }

    private ArrayList<ChartSeries> series;

    /**
     * Add series
     *
     * @param values      array of value of series
     * @param legendTitle legend title of series
     * @param color       color of series represented
     * @param index       index of series: the index range is 0-3 for 4 series
     */
    public void addSeries(float[] values, String legendTitle, int color, int index) {
        // Indices outside 0 to 3 are ignored without any change or redraw.
        if (index < 0 || index > 3) return;
        if (series == null || series.size() == 0) {
            series = new ArrayList<ChartSeries>();
            ChartSeries newSeries = new ChartSeries();
            newSeries.setTitle(legendTitle);
            newSeries.setColor(color);
            newSeries.setVisible(showingPoints);
            newSeries.setIndex(index);
            updatePoints(values, newSeries);
            // The list was just created empty, so its size is 0 and the first series is appended
            // at position 0 whatever its index; later lookups match on getIndex, so position does
            // not matter.
            if (series.size() <= index) {
                series.add(newSeries);
            } else {
                series.set(index, newSeries);
            }
        } else {
            boolean found = false;
            for (ChartSeries s : series) {
                // An existing series keeps its title; only values, color and point visibility are
                // replaced.
                if (index == s.getIndex()) {
                    updatePoints(values, s);
                    s.setColor(color);
                    s.setVisible(showingPoints);
                    found = true;
                    this.invalidate();
                    break;
                }
            }
            if (!found) {
                ChartSeries newSeries = new ChartSeries();
                newSeries.setTitle(legendTitle);
                newSeries.setColor(color);
                newSeries.setVisible(showingPoints);
                newSeries.setIndex(index);
                updatePoints(values, newSeries);
                // No series holds this index, so it joins the others wherever they stand.
                series.add(newSeries);
            }
        }
        this.invalidate();
        // Removing pending callbacks before posting keeps a single animation loop running, even
        // when addSeries is called several times in a row.
        removeCallbacks(animationRunnable);
        post(animationRunnable);
    }

    private void updatePoints(float[] values, ChartSeries s) {
        long now = AnimationUtils.currentAnimationTimeMillis();
        // Reusing the motions when the length is unchanged lets an animated series move from where
        // it currently stands toward the new values instead of restarting from zero.
        if (s.getMotions() != null && s.getMotions().length == values.length) {
            SpringMotion[] motions = s.getMotions();
            for (int i = 0; i < values.length; i++) {
                // Without animation the current value jumps to the target, so the next draw shows
                // the final value at once.
                if (!animated) {
                    motions[i].setCurrent(values[i], now);
                }
                motions[i].setTarget(values[i], now);
            }
        } else {
            // A different length replaces every motion, and when animated each new point starts at
            // 0 and rises to its value.
            SpringMotion[] motions = new SpringMotion[values.length];
            for (int i = 0; i < values.length; i++) {
                motions[i] = new SpringMotion(10f, 0.8f);
                if (!animated) {
                    motions[i].setCurrent(values[i], now);
                } else {
                    motions[i].setCurrent(0, now);
                }
                motions[i].setTarget(values[i], now);
            }
            s.setMotions(motions);
        }
    }

    private Runnable animationRunnable = new Runnable() {
        @Override
        public void run() {
            long time = AnimationUtils.currentAnimationTimeMillis();
            boolean moving = false;
            // series is non-null here because the runnable is only posted from addSeries after the
            // list exists.
            for (ChartSeries s : series) {
                for (SpringMotion m : s.getMotions()) {
                    // Every motion is stepped with the same timestamp, so all series advance
                    // together within a frame.
                    m.step(time);
                    if (m.isMoving() && animated)
                        moving = true;
                }
            }
            // The loop stops reposting once nothing moves, or at once when animated is false, but
            // the invalidate below still draws the last stepped values.
            if (moving) {
                postDelayed(this, 20);
            }
            MultiLineChartView.this.invalidate();
        }
    };

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        final float coef = 1.0f;
        //WRAP_CONTENT    
        int w = this.getMeasuredWidth();
        int h = this.getMeasuredHeight();
        int hPadding = getPaddingLeft() + getPaddingRight();
        int vPadding = getPaddingTop() + getPaddingBottom();
        // With coef at 1 the content area becomes square: for a 600 by 400 measure with no padding
        // the width is wider, so w becomes bestW = 400 and the view measures 400 by 400.
        int bestH = (int) ((w - hPadding) / coef) + vPadding;
        int bestW = (int) ((h - vPadding) * coef) + hPadding;
        if (w - hPadding > h - vPadding) {
            w = bestW;
        } else {
            h = bestH;
        }
        //EXACTLY    
        w = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.EXACTLY ? this.getMeasuredWidth() : w;
        h = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY ? this.getMeasuredHeight() : h;
        setMeasuredDimension(w, h);
        // Text is 12 density-independent pixels, e.g. 24 px at density 2.
        textSize = metrics.density * 12f;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        try {
            int gridStep;
            int verticalGrids;
            float width, height;
            // After this translate, (0, 0) is the top-left of the content area, so grid labels
            // drawn at negative x fall into the left padding.
            canvas.translate(getPaddingLeft(), getPaddingTop());
            width = getWidth() - getPaddingLeft() - getPaddingRight();
            height = getHeight() - getPaddingTop() - getPaddingBottom();
            if (drawHorizontalLabels) {
                // The band of numLabelLines times the bottom padding is kept below the axis for
                // the X labels; drawVerticalGridLines and toYCoordinate subtract the same amount
                // so all three agree.
                height -= numLabelLines * this.getPaddingBottom();
            }
            // The maximum comes from the targets, so the scale jumps to its final size while the
            // lines are still animating.
            float max = maxValue(series);
            max *= 1.10f;
            final int highBandTop = 800;
            final int middleBandTop = 200;
            // In fixed mode the scale snaps to a bucket. For example, a data max of 300 becomes
            // 330 after headroom, which selects a 400 top with steps of 100; above 800 the top
            // rises in steps of 200. Thresholds are checked from largest to smallest, so the order
            // of the branches matters.
            if (useFixedVerticalScaling) {
                if (max >= 500f) {
                    verticalGrids = Math.max(highBandTop, (int) Math.ceil(max / 200f) * 200);
                    gridStep = 200;
                } else if (max >= 250f) {
                    verticalGrids = 400;
                    gridStep = 100;
                } else if (max >= 100f) {
                    verticalGrids = middleBandTop;
                    gridStep = 50;
                } else if (max >= 50f) {
                    verticalGrids = 80;
                    gridStep = 20;
                } else if (max >= 10f) {
                    verticalGrids = 40;
                    gridStep = 10;
                } else if (max >= 5f) {
                    verticalGrids = 8;
                    gridStep = 2;
                } else {
                    verticalGrids = 4;
                    gridStep = 1;
                }
            } else {
                // Proportional mode uses the headroomed max as the top, e.g. a max of 60 becomes
                // 66 with a step of round(66 / 6) = 11.
                verticalGrids = (int) max;
                gridStep = gridStep(max);
                // A top of 0 or 1, such as when there are no series and max is 0, falls back to 2
                // units with a step of 1 so that the scale never divides by zero.
                if (verticalGrids <= 1) {
                    verticalGrids = 2;
                    gridStep = 1;
                }
            }
            drawGrid(canvas, width, height, verticalGrids, gridStep);
            if (series != null && series.size() > 0) {
                for (ChartSeries s : series) {
                    drawSeries(canvas, verticalGrids, gridStep, s);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void drawGrid(Canvas canvas, float width, float height, int verticalGrids, final int gridStep) {
        paint.setStyle(Style.STROKE);
        paint.setColor(Color.GRAY);
        paint.setTextSize(textSize);
        paint.setStrokeWidth(0f);
        //drawAxis    
        canvas.drawLine(0, height, width, height, paint);
        canvas.drawLine(0, 0, 0, height, paint);
        //draw grid labels
        drawGridLabels(canvas, width, height, verticalGrids, gridStep);
        //      draw X axis labels
        if (this.drawHorizontalLabels) {
            drawXLabels(canvas, height);
        }
    }

    private void drawGridLabels(Canvas canvas, float width, float height, int verticalGrids, final int gridStep) {
        float topLabelY = 4;
        // One extra step is added above the top so the highest value has room under the top line;
        // drawSeries adds the same step so points match these labels.
        verticalGrids += gridStep;
        int gridPeriod = gridStep;
        float digitSize = measureText(verticalGrids + "");
        // Each unit gets a line, but only multiples of the step are drawn across the width and
        // labelled; the others run from 0 to 0. For 400 with step 100, units go to 500 and labels
        // read 100 to 500, with 100 at one fifth of the height.
        for (int i = 1; i <= verticalGrids; i++) {
            final float y = height - (i * height / verticalGrids);
            // A step that rounds to 0, for example proportional max 2.5 giving round(0.42), is
            // treated as 1 so the modulo never divides by zero.
            boolean axisLabel = i % (gridPeriod > 0 ? gridPeriod : 1) == 0;
            final float lineLeft = (axisLabel && showVerticalLabelsUnderline) ? -digitSize : 0;
            final float textLeft = (axisLabel) ? -digitSize : 0;
            canvas.drawLine(lineLeft, y, (axisLabel) ? width : 0, y, paint);
            paint.setTextAlign(Align.LEFT);
            if (axisLabel) {
                canvas.drawText(i + "", textLeft - 2, y - 4, paint);
                // Ends as the y of the highest label, where the unit label and the vertical grid
                // lines start.
                topLabelY = y - 4f;
            }
        }
        paint.setColor(Color.GRAY);
        paint.setTextSize(textSize);
        canvas.drawText(unitLabel, 10, topLabelY, paint);
        // Adding 4 back moves the start from the label baseline to the topmost labelled grid line.
        if (this.verticalGridsNum > 0)
            drawVerticalGridLines(canvas, paint, 4 + topLabelY);
    }

    private float measureText(final String s) {
        // The text size is reset because the shared paint may hold another size from an earlier
        // draw.
        paint.setTextSize(textSize);
        return paint.measureText(s);
    }

    private void drawXLabels(Canvas canvas, float height) {
        // Labels start one text height below the X axis, inside the band reserved in onDraw.
        final float padding = textSize;
        float y = height + padding;
        // xLabels must be set before drawing when horizontal labels are on; a single label stands
        // at the left edge, under the first point. colors, when present, needs an entry for each
        // label.
        if (xLabels.size() > 0) {
            paint.setTextAlign(Align.CENTER);
            for (int i = 0; i < xLabels.size(); i++) {
                float x = toLabelXCoordinate(i);
                String txt = xLabels.get(i);
                if (colors == null)
                    paint.setColor(Color.BLACK);
                else
                    paint.setColor(colors.get(i));
                TextDrawer.drawWrappedText(txt, x, y, paint, canvas, textSize);
            }
        }
    }

    private void drawVerticalGridLines(Canvas canvas, Paint paint, float firstYline) {
        paint.setStyle(Style.STROKE);
        paint.setColor(Color.GRAY);
        paint.setTextSize(textSize);
        paint.setStrokeWidth(0f);
        //draw vertical grid lines
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float height = getHeight() - getPaddingTop() - getPaddingBottom();
        if (drawHorizontalLabels) {
            height -= numLabelLines * this.getPaddingBottom();
        }
        int verticalInterval = this.verticalGridsNum;
        for (int i = 1; i <= verticalInterval; i++) {
            // Lines sit at i * width / N for i from 1, so none overlaps the Y axis; for N = 4 and
            // a width of 400 they fall at 100, 200, 300 and 400.
            final float x = i * width / verticalInterval;
            canvas.drawLine(x, firstYline, x, height, paint);
        }
    }

    private void drawSeries(Canvas canvas, int verticalGrids, int step, ChartSeries chartSeries) {
        // Adding the step matches the scale used by drawGridLabels, so each point lines up with
        // its label.
        verticalGrids += step;
        Path path = buildPath(verticalGrids, chartSeries);
        //draw series line
        paint.setStyle(Style.STROKE);
        paint.setStrokeWidth(lineWidth);
        paint.setStrokeCap(Paint.Cap.ROUND);
        int color = chartSeries.getColor();
        paint.setColor(color);
        paint.setAntiAlias(true);
        canvas.drawPath(path, paint);
        //draw point circles if points are shown
        if (chartSeries.isVisible()) {
            SpringMotion[] motions = chartSeries.getMotions();
            boolean isSinglePoint = motions.length == 1;
            for (int i = 0; i < motions.length; i++) {
                float x = toXCoordinate(i);
                float y = toYCoordinate(motions[i].getCurrent(), verticalGrids);
                // Rings are gray in general and take the series color for a one-point series or
                // when both useNaN and singlePoint are set.
                if (!isSinglePoint && (!(useNaN && singlePoint))) {
                    paint.setColor(Color.GRAY);
                } else {
                    paint.setColor(color);
                }
                // Points whose target equals nanDefault are hidden; the check uses the target, so
                // the point disappears as soon as its value is set, even while its motion is still
                // moving.
                if (!useNaN || useNaN && motions[i].getTarget() != nanDefault) {
                    canvas.drawCircle(x, y, pointsRadius, paint);
                    paint.setColor(Color.WHITE);
                    // A white circle of half the radius over the filled circle leaves a ring in
                    // the chosen color.
                    canvas.drawCircle(x, y, pointsRadius / 2, paint);
                }
            }
        }
    }

    private float toXCoordinate(float x) {
        return (getWidth() - getPaddingLeft() - getPaddingRight()) / ((float) defaultSegmentNum) * x;
    }

    private float toLabelXCoordinate(float x) {
        // n labels spread evenly from edge to edge, e.g. 5 labels over 400 px land at 0, 100, 200,
        // 300 and 400.
        return (getWidth() - getPaddingLeft() - getPaddingRight()) / ((float) Math.max(xLabels.size() - 1, 1)) * x;
    }

    private float toYCoordinate(float y, float verticals) {
        float h = getHeight() - getPaddingTop() - getPaddingBottom();
        if (drawHorizontalLabels) {
            h -= numLabelLines * this.getPaddingBottom();
        }
        if (verticals > 0) {
            // Values map linearly from the bottom: with h of 500 and 500 units, a value of 100
            // lands at 400; 0 or fewer units leaves every value on the bottom line.
            h -= y / verticals * h;
        }
        return h;
    }

    private float maxValue(ArrayList<ChartSeries> series) {
        float max = 0;
        if (series != null && series.size() > 0) {
            for (ChartSeries s : series) {
                for (SpringMotion motion : s.getMotions()) {
                    if (motion.getTarget() > max) max = motion.getTarget();
                }
            }
        }
        return max;
    }

    private int clampIndex(int i, int length) {
        // Keeps a neighbour index inside the array, e.g. for length 5 an index of -1 becomes 0 and
        // 6 becomes 4.
        if (i > length - 1) {
            i = length - 1;
        } else if (i < 0) {
            i = 0;
        }
        return i;
    }

    /**
     * Builds the series line through each motion's current value. The control weight is 0, so the
     * first control point equals the start point and the second the end point, and every cubicTo
     * renders as a straight segment. Raising the weight bends the curve using the neighbours at
     * i-1 and i+2, which clampIndex keeps inside the array at both ends.
     */
    private Path buildPath(float verticalGrids, ChartSeries chartSeries) {
        Path path = new Path();
        //set the start path relative to x and y start point
        SpringMotion[] motions = chartSeries.getMotions();
        float x0 = toXCoordinate(0);
        // A series needs at least one value, because the start point reads motions[0].
        float y0 = toYCoordinate(motions[0].getCurrent(), verticalGrids);
        path.moveTo(x0, y0);
        for (int i = 0; i < motions.length - 1; i++) {
            x0 = toXCoordinate(i);
            y0 = toYCoordinate(motions[i].getCurrent(), verticalGrids);
            float x = toXCoordinate(i + 1);
            float y = toYCoordinate(motions[clampIndex(i + 1, motions.length)].getCurrent(), verticalGrids);
            // When useNaN is on and either end of a segment holds the nanDefault target, the pen
            // moves without drawing, which leaves a gap in the line.
            if (useNaN && (motions[i].getTarget() == nanDefault || motions[clampIndex(i + 1, motions.length)].getTarget() == nanDefault)) {
                //not execute cubicto
                path.moveTo(x, y);
            } else {
                //controlPoints set by vector math
                float weight = 0.0f;
                float control1X = x0 + (x - toXCoordinate(clampIndex(i - 1, motions.length))) * weight;
                float control1Y = y0 + (y - toYCoordinate(motions[clampIndex(i - 1, motions.length)].getCurrent(), verticalGrids)) * weight;
                float control2X = x - (toXCoordinate(clampIndex(i + 2, motions.length)) - x0) * weight;
                float control2Y = y - (toYCoordinate(motions[clampIndex(i + 2, motions.length)].getCurrent(), verticalGrids) - y0) * weight;
                path.cubicTo(control1X, control1Y, control2X, control2Y, x, y);
            }
        }
        return path;
    }

    private int gridStep(float max) {
        // Aims for about six labelled steps over the scale, e.g. 66 gives a step of 11.
        return Math.round(max / 6);
    }
}
