package it.ixdevex.android.mygraphlibrary.chartview;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;

/**
 * Abstract super-class for any views that wraps everything to metrics
 * details of chart views.
 */
abstract class BaseChartView extends View {

    protected DisplayMetrics metrics = new DisplayMetrics();
    protected Paint paint = new Paint();
    private WindowManager windowMgr;

    /**
     * @param context               Context
     * @param attr                  Define attribute
     */
    BaseChartView(Context context, AttributeSet attr) {
        super(context, attr);
        paint.setAntiAlias(true);

        windowMgr = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // readAttributes runs inside the superclass constructor, before subclass field
        // initialisers; fields it sets must not also have initialisers, or those will overwrite
        // them.
        readAttributes(attr);
    }

    /**
     * @param context               Context
     * @param attr                  Define attribute
     * @param style                 Define style of charts
     */
    BaseChartView(Context context, AttributeSet attr, int style) {
        super(context, attr, style);
        paint.setAntiAlias(true);

        windowMgr = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        readAttributes(attr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Metrics are refreshed on each measure, so subclasses must read density after calling
        // super.onMeasure.
        windowMgr.getDefaultDisplay().getMetrics(metrics);
    }

    /**
     * Read essential attributes
     *
     * @param attr                  Define attribute
     */
    abstract void readAttributes(AttributeSet attr);
}
