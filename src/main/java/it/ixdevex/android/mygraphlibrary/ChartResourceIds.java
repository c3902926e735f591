/*
 * Lists custom attribute ids for three chart views in the shape Android uses for styleable
 * resources: one int array per view, built from R.attr ids, followed by int constants that give
 * each attribute's position in that array. An array and its constants only work together. A
 * constant is a position, not an attribute id, so reading an attribute means taking the entry at
 * that position, for example the slot in a TypedArray read with that array. The constants are
 * written in alphabetical order while the arrays follow declaration order, so the two orders do
 * not line up by eye.
 */
package it.ixdevex.android.mygraphlibrary;

public final class ChartResourceIds {

    public static final class Styleable {

        /**
         * Fourteen bar-chart attributes sit at positions 0 to 13. Reordering or inserting an entry
         * shifts every later position, so each matching constant below must be updated too.
         */
        public static final int[] BaseBarChartView = new int[]{R.attr.mgl_barChartViewIsDoubleBars, R.attr.mgl_barChartFirstColor, R.attr.mgl_barChartSecondColor, R.attr.mgl_barChartHighlightColor, R.attr.mgl_barChartHighlightLastBar, R.attr.mgl_showThreshold, R.attr.mgl_threshold, R.attr.mgl_showThresholdOverFlow, R.attr.mgl_hideVerticalAxe, R.attr.mgl_unitLabel, R.attr.mgl_showingBarLabel, R.attr.mgl_showingZeroValues, R.attr.mgl_defaultBarNum, R.attr.mgl_bar_drawHorizontalLabels};
        /**
         * Each constant equals its attribute's position in the array above: mgl_barChartFirstColor
         * sits second in the array, so its index is 1, and mgl_barChartViewIsDoubleBars, listed
         * first, is 0.
         */
        public static final int BaseBarChartView_mgl_barChartFirstColor = 1;
        public static final int BaseBarChartView_mgl_barChartHighlightColor = 3;
        public static final int BaseBarChartView_mgl_barChartHighlightLastBar = 4;
        public static final int BaseBarChartView_mgl_barChartSecondColor = 2;
        public static final int BaseBarChartView_mgl_barChartViewIsDoubleBars = 0;
        public static final int BaseBarChartView_mgl_bar_drawHorizontalLabels = 13;
        public static final int BaseBarChartView_mgl_defaultBarNum = 12;
        public static final int BaseBarChartView_mgl_hideVerticalAxe = 8;
        public static final int BaseBarChartView_mgl_showThreshold = 5;
        public static final int BaseBarChartView_mgl_showThresholdOverFlow = 7;
        public static final int BaseBarChartView_mgl_showingBarLabel = 10;
        public static final int BaseBarChartView_mgl_showingZeroValues = 11;
        public static final int BaseBarChartView_mgl_threshold = 6;
        public static final int BaseBarChartView_mgl_unitLabel = 9;
        /**
         * Thirteen line-chart attributes sit at positions 0 to 12, and the constants below map
         * them; for example mgl_pointsRadius, last in the array, maps to 12.
         */
        public static final int[] BaseMultipleLineChartView = new int[]{R.attr.mgl_lineChartWidth, R.attr.mgl_mLUnitLabel, R.attr.mgl_isSinglePoint, R.attr.mgl_line_drawHorizontalLabels, R.attr.mgl_numLabelLines, R.attr.mgl_mVerticalGridsNum, R.attr.mgl_showVerticalLabelsUnderline, R.attr.mgl_useFixedVerticalScaling, R.attr.mgl_useNaN, R.attr.mgl_isShowingPoints, R.attr.mgl_defaultSegmentNum, R.attr.mgl_nanDefault, R.attr.mgl_pointsRadius};
        public static final int BaseMultipleLineChartView_mgl_defaultSegmentNum = 10;
        public static final int BaseMultipleLineChartView_mgl_isShowingPoints = 9;
        public static final int BaseMultipleLineChartView_mgl_isSinglePoint = 2;
        public static final int BaseMultipleLineChartView_mgl_lineChartWidth = 0;
        public static final int BaseMultipleLineChartView_mgl_line_drawHorizontalLabels = 3;
        public static final int BaseMultipleLineChartView_mgl_mLUnitLabel = 1;
        public static final int BaseMultipleLineChartView_mgl_mVerticalGridsNum = 5;
        public static final int BaseMultipleLineChartView_mgl_nanDefault = 11;
        public static final int BaseMultipleLineChartView_mgl_numLabelLines = 4;
        public static final int BaseMultipleLineChartView_mgl_pointsRadius = 12;
        public static final int BaseMultipleLineChartView_mgl_showVerticalLabelsUnderline = 6;
        public static final int BaseMultipleLineChartView_mgl_useFixedVerticalScaling = 7;
        public static final int BaseMultipleLineChartView_mgl_useNaN = 8;
        /**
         * Eight pie-chart attributes sit at positions 0 to 7, with thickness at 6 and touchEnabled
         * at 7.
         */
        public static final int[] BasePieChartView = new int[]{R.attr.mgl_centerFirstLabel, R.attr.mgl_centerSecondLabel, R.attr.mgl_dimensionFirstLabel, R.attr.mgl_dimensionSecondLabel, R.attr.mgl_typeFaceFirstLabel, R.attr.mgl_typeFaceSecondLabel, R.attr.mgl_thickness, R.attr.mgl_touchEnabled};
        public static final int BasePieChartView_mgl_centerFirstLabel = 0;
        public static final int BasePieChartView_mgl_centerSecondLabel = 1;
        public static final int BasePieChartView_mgl_dimensionFirstLabel = 2;
        public static final int BasePieChartView_mgl_dimensionSecondLabel = 3;
        public static final int BasePieChartView_mgl_thickness = 6;
        public static final int BasePieChartView_mgl_touchEnabled = 7;
        public static final int BasePieChartView_mgl_typeFaceFirstLabel = 4;
        public static final int BasePieChartView_mgl_typeFaceSecondLabel = 5;
    }
}
