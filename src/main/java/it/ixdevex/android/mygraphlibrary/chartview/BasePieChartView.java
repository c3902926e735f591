/*
 * Draws a ring, or a full disc, of coloured slices whose angles are proportional to their values,
 * with up to two text lines at the centre, and animates slices toward new values. setData builds
 * or updates ChartSlice objects and posts animationRunner, which steps each slice every 20 ms and
 * invalidates the view. onDraw then rebuilds each slice's path and hit region from the current
 * values. When touch is enabled, a tap that ends while no slice is moving is matched against the
 * stored regions and reported to the listener. XML attributes are read during construction, and
 * fonts come from a static two-entry cache shared by all instances.
 */
package it.ixdevex.android.mygraphlibrary.chartview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.Typeface;
import android.support.v4.util.LruCache;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.AnimationUtils;

import it.ixdevex.android.mygraphlibrary.ChartResourceIds;
import it.ixdevex.android.mygraphlibrary.animation.ChartLabel;
import it.ixdevex.android.mygraphlibrary.animation.ChartSlice;

import java.util.ArrayList;

/**
 * Base pie chart view
 *
 */
class BasePieChartView extends BaseChartView {

    /**
     * Single Path reused for every slice; drawSlices resets it at the start of each slice.
     */
    private final Path path = new Path();
    private Rect textBounds = new Rect();
    /**
     * Pixels per dp, copied from the display metrics on each measure; it stays 0 until the first
     * onMeasure, so the ring width and the label gap are scaled only after measuring.
     */
    private float density;
    /**
     * Where the finger went down; the tap is resolved on ACTION_UP against these coordinates, not
     * against where the finger lifted.
     */
    private float touchDownX;
    private float touchDownY;
    /**
     * -1 means no gesture is in progress.
     */
    private int pointerId = -1;

    /**
     * These label, size and typeface fields have no initializers, so the values readAttributes
     * stores during the superclass constructor survive; giving any of them an initializer would
     * overwrite those values once this class's constructor body runs.
     */
    protected String firstLabel;
    protected String secondLabel;

    protected int firstLabelSize;
    protected int secondLabelSize;

    protected String firstLabelTypeface;
    protected String secondLabelTypeface;

    /**
     * Ring width before scaling: onDraw multiplies it by density and caps the result at the outer
     * radius.
     */
    protected float thickness;

    protected boolean touchEnabled;

    /**
     * One ChartSlice per label, in the order given to setData; drawing, hit testing and animation
     * all walk it in that order.
     */
    private ArrayList<ChartSlice> slices = new ArrayList<>();
    private Region region;
    /**
     * Static, so shared by every instance; it holds at most two typefaces, and once a third name
     * is loaded the least recently used one is evicted and applyTypeface then leaves that label's
     * typeface unchanged.
     */
    private static LruCache<String, Typeface> fontCache = new LruCache<>(2);

    /**
     * Receives the tapped slice's target value, colour and label text.
     */
    public interface OnSliceSelectedListener {
        /**
         * Called when a slice is tapped
         *
         * @param target
         * @param color
         * @param label
         */
        void onSliceSelected(float target, int color, String label);
    }

    /**
     * When null, taps are still consumed but nothing is reported.
     */
    protected BasePieChartView.OnSliceSelectedListener sliceListener;

    /**
     * Only reads the cache and never loads a font, so a name missing from the cache keeps the
     * paint's current typeface, which is the default after onDraw's reset.
     */
    private static void applyTypeface(Paint paint, String fontName) {
        if (fontName != null && fontCache.get(fontName) != null) {
            paint.setTypeface(fontCache.get(fontName));
        }
    }

    /**
     * Constructor Methods
     *
     * @param context
     * @param attr
     */
    BasePieChartView(Context context, AttributeSet attr) {
        super(context, attr);
    }

    /**
     * Constructor Methods
     *
     * @param context
     * @param attr
     * @param style
     */
    BasePieChartView(Context context, AttributeSet attr, int style) {
        super(context, attr, style);
    }

    /**
     * It reads attributes
     *
     * @param attr
     */
    @Override
    void readAttributes(AttributeSet attr) {
        // With no attribute set, as for a view built in code, every field keeps its Java default:
        // null labels, zero sizes, zero thickness and touch disabled.
        if (attr != null) {
            TypedArray a = null;
            try {
                a = getContext().obtainStyledAttributes(attr, ChartResourceIds.Styleable.BasePieChartView);

                firstLabel = a.getString(ChartResourceIds.Styleable.BasePieChartView_mgl_centerFirstLabel);
                secondLabel = a.getString(ChartResourceIds.Styleable.BasePieChartView_mgl_centerSecondLabel);
                // Missing attributes fall back to 10 px for each label size, 0.5 for thickness and
                // false for touch.
                firstLabelSize = a.getDimensionPixelSize(ChartResourceIds.Styleable.BasePieChartView_mgl_dimensionFirstLabel, 10);
                secondLabelSize = a.getDimensionPixelSize(ChartResourceIds.Styleable.BasePieChartView_mgl_dimensionSecondLabel, 10);
                firstLabelTypeface = a.getString(ChartResourceIds.Styleable.BasePieChartView_mgl_typeFaceFirstLabel);
                secondLabelTypeface = a.getString(ChartResourceIds.Styleable.BasePieChartView_mgl_typeFaceSecondLabel);

                // Loading here, once per name, keeps asset reads out of onDraw.
                loadFont(firstLabelTypeface);
                loadFont(secondLabelTypeface);

                thickness = a.getFloat(ChartResourceIds.Styleable.BasePieChartView_mgl_thickness, 0.5f);
                touchEnabled = a.getBoolean(ChartResourceIds.Styleable.BasePieChartView_mgl_touchEnabled, false);
            } catch(NullPointerException e) {
                // Fields not yet read when the exception is thrown keep their Java defaults.
                e.printStackTrace();
            } finally {
                if (a != null) {
                    // The TypedArray is recycled on every path, including after the caught
                    // exception.
                    a.recycle();
                }
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // super.onMeasure fills metrics first, so the density read here is the current display's.
        density = metrics.density;
    }

    /**
     * Sets data to fields
     *
     * @param labels
     */
    public void setData(ArrayList<ChartLabel> labels) {
        long now;

        now = AnimationUtils.currentAnimationTimeMillis();

        // A change in slice count rebuilds the whole list, and new slices start at their target,
        // so they appear at full size without animating; with the same count only the targets
        // move, while colours and labels switch at once. Example: going from 3 labels to 4
        // rebuilds all four slices, while 3 to 3 animates each slice from its current value to the
        // new size.
        if (slices == null || slices.size() != labels.size()) {
            slices = new ArrayList<>();
            for (ChartLabel labelItem : labels) {
                float target = labelItem.getSize();
                int color = labelItem.getColor();
                String label = labelItem.getText();
                ChartSlice slice = new ChartSlice(10f, 0.8f);

                // Current equals target, so the slice is not moving until a later setData changes
                // its target.
                slice.setCurrent(target, now);
                slice.setTarget(target, now);
                slice.setColor(color);
                slice.setLabel(label);

                slices.add(slice);
            }
        } else {
            for (int i = 0; i < slices.size(); i++) {
                slices.get(i).setTarget(labels.get(i).getSize(), now);
                slices.get(i).setColor(labels.get(i).getColor());
                slices.get(i).setLabel(labels.get(i).getText());
            }
        }

        invalidate();
        // Removing before posting keeps a single animation loop running even when setData is
        // called repeatedly.
        removeCallbacks(animationRunner);
        post(animationRunner);
    }

    @Override
    public void onDraw(Canvas canvas) {
        float outerRadius;
        float innerRadius;
        float sliceGap;
        float centerX;
        float centerY;

        canvas.drawColor(Color.TRANSPARENT);
        // Reset clears the colour, style, text size and typeface left by the previous frame's
        // labels.
        paint.reset();
        paint.setAntiAlias(true);

        // The centre lies at half the view's width and half its height.
        centerX = getWidth() / 2;
        centerY = getHeight() / 2;
        // The radius fits the smaller half-dimension less a 2 px margin; example: a 200 × 300 view
        // gives centre (100, 150) and outer radius 98.
        outerRadius = (centerX < centerY ? centerX : centerY) - 2f;
        // With thickness 20 and density 2 the ring is 40 px wide, so the inner radius is 58; if
        // thickness × density exceeds 98 the inner radius becomes 0 and the slices are full
        // wedges.
        innerRadius = outerRadius - (thickness * density > outerRadius ? outerRadius : thickness * density);
        // Used by drawSlices as degrees, not pixels.
        sliceGap = 2f;

        drawSlices(canvas, centerX, centerY, outerRadius, innerRadius, sliceGap);
        drawCenterLabels(canvas, centerX, centerY);
    }

    /**
     * Draws slices
     *
     * @param canvas
     * @param centerX
     * @param centerY
     * @param outerRadius
     * @param innerRadius
     * @param sliceGap
     */
    private void drawSlices(Canvas canvas, float centerX, float centerY, float outerRadius, float innerRadius, float sliceGap) {
        // 270 degrees is the top of the circle, since Android measures angles clockwise from three
        // o'clock, so the first slice starts at twelve o'clock.
        float currentRotate = 270f;
        // Totals use targets, not current values, so mid-animation slices can sum to more or less
        // than 360 degrees. If the sum is 0 every angle becomes NaN or infinite.
        float totalValue = 0;

        for (ChartSlice cs : slices) {
            totalValue = totalValue + cs.getTarget();
        }

        for (ChartSlice cs : slices) {
            path.reset();
            paint.setColor(cs.getColor());

            // Example: targets 1 and 3 at rest give a total of 4, so the first slice spans 90
            // degrees: the outer arc starts at 272 and sweeps 88, the inner arc starts at 360 and
            // sweeps back -88, and the next slice starts at 360.
            float rotateAngle = 360f * (cs.getCurrent() / totalValue);

            // Outer arc starts sliceGap degrees late and stops at the slice end, leaving a 2
            // degree gap before each slice.
            path.arcTo(new RectF(centerX - outerRadius, centerY - outerRadius, centerX + outerRadius, centerY + outerRadius), currentRotate + sliceGap, rotateAngle - sliceGap);
            // Sweeping the inner arc backwards makes it start at the outer arc's end, so closing
            // the path yields one ring segment instead of a crossed shape.
            path.arcTo(new RectF(centerX - innerRadius, centerY - innerRadius, centerX + innerRadius, centerY + innerRadius), currentRotate + sliceGap + (rotateAngle - sliceGap), -(rotateAngle - sliceGap));

            path.close();

            // Store the region
            region = new Region((int) (centerX - outerRadius), (int) (centerY - outerRadius),
                    (int) (centerX + outerRadius), (int) (centerY + outerRadius));

            // Clipping to the slice's bounding square gives a region covering exactly the slice
            // shape, which getSliceFromTouch uses for hit testing.
            region.setPath(path, region);

            cs.setPath(path);
            // Regions are rebuilt on every frame, so hit tests use the geometry last drawn.
            cs.setRegion(region);
            // A slice no wider than the gap, such as a zero share, would be drawn backwards into
            // the gap as a sliver of its colour.
            if (rotateAngle > sliceGap) {
                canvas.drawPath(path, paint);
            }
            // Advances by the full angle, gap included, so the next slice starts where this one
            // ends.
            currentRotate += rotateAngle;
        }
    }

    /**
     * It draws two labels at the center of the chart
     *
     * @param canvas
     * @param centerX
     * @param centerY
     */
    private void drawCenterLabels(Canvas canvas, float centerX, float centerY) {
        float firstLabelWidth;
        float secondLabelWidth;

        // The second label is drawn only when the first one exists.
        if (firstLabel != null) {
            paint.setColor(Color.BLACK);
            paint.setStyle(Paint.Style.FILL_AND_STROKE);
            paint.setTextSize(firstLabelSize);

            applyTypeface(paint, firstLabelTypeface);

            firstLabelWidth = paint.measureText(firstLabel);

            // The first label's baseline sits on the centre line, so its text lies above the
            // centre.
            canvas.drawText(firstLabel, centerX - (firstLabelWidth / 2), centerY, paint);
            if (secondLabel != null) {
                paint.setTextSize(secondLabelSize);

                applyTypeface(paint, secondLabelTypeface);

                secondLabelWidth = paint.measureText(secondLabel);
                int secondHeight = measureTextHeight(secondLabel, paint);

                // The second label's baseline sits its own bounds height plus 4 dp below the
                // centre, leaving a gap under the first label; it keeps the black fill set for the
                // first label.
                canvas.drawText(secondLabel, centerX - (secondLabelWidth / 2), centerY + secondHeight + (4f * density), paint);
            }
        }
    }

    /**
     * Measures text height to draw
     *
     * @param text
     * @param paint
     */
    private int measureTextHeight(String text, Paint paint) {
        // Reuses the textBounds field instead of allocating a Rect on each frame.
        paint.getTextBounds(text, 0, text.length(), textBounds);
        return textBounds.height();
    }

    /**
     * It loads font typeface
     */
    private void loadFont(String fontName) {
        // Only on a cache miss: a name such as "Name" loads the asset file fonts/Name-Family.otf.
        if (fontName != null && fontCache.get(fontName) == null) {
            Typeface typeface = Typeface.createFromAsset(getContext().getAssets(),
                    String.format("fonts/%s-Family.otf", fontName));
            fontCache.put(fontName, typeface);
        }
    }

    /**
     * It handles touch events
     *
     * @param event
     * @return
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!touchEnabled) {
            // With touch disabled, View's default handling applies and no slice is ever reported.
            return super.onTouchEvent(event);
        } else {
            final int action = event.getAction();
            switch (action & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN: {
                    final float x = event.getX();
                    final float y = event.getY();

                    touchDownX = x;
                    touchDownY = y;
                    pointerId = event.getPointerId(0);
                    break;
                }
                case MotionEvent.ACTION_CANCEL: {
                    pointerId = -1;
                    break;
                }
                case MotionEvent.ACTION_UP: {
                    pointerId = -1;

                    // Taps that end while any slice is still moving are dropped.
                    if (!isAnimating()) {
                        ChartSlice touchedSlice = getSliceFromTouch();

                        if (touchedSlice != null && sliceListener != null) {
                            sliceListener.onSliceSelected(touchedSlice.getTarget(), touchedSlice.getColor(), touchedSlice.getLabel());
                        }
                    }

                    break;
                }
            }
            // Every event is consumed, so the view keeps the gesture after ACTION_DOWN and
            // receives the matching ACTION_UP.
            return true;
        }
    }

    /**
     * It returns true if animation is moving
     *
     * @return boolean
     */
    private boolean isAnimating() {
        boolean animating = false;

        for (ChartSlice cs : slices) {
            if (cs.isMoving()) {
                animating = true;
                break;
            }
        }

        return animating;
    }

    /**
     * Returns touched slice if it exists
     *
     * @return ChartSlice
     */
    private ChartSlice getSliceFromTouch() {

        // Returns the first slice whose region holds the touch-down point; a tap in a gap, in the
        // hole or outside the ring gives null.
        for (ChartSlice cs : slices) {
            if (cs.getRegion().contains((int) touchDownX, (int) touchDownY)) {
                return cs;
            }
        }

        return null;
    }

    private Runnable animationRunner = new Runnable() {

        @Override
        public void run() {
            boolean needNewFrame = false;
            // Each run moves every slice to the current animation time and reposts itself after 20
            // ms while any slice is still moving.
            long currentTime = AnimationUtils.currentAnimationTimeMillis();

            for (ChartSlice cs : slices) {
                cs.step(currentTime);
                if (cs.isMoving()) {
                    needNewFrame = true;
                }
            }

            if (needNewFrame) {
                postDelayed(this, 20);
            }

            // Invalidating on the final run as well draws the settled positions once motion stops.
            invalidate();
        }
    };
}
