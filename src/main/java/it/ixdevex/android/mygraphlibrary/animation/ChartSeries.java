/*
 * Describes one chart series: a title, an ARGB color, an index, a visibility flag and an array of
 * SpringMotion objects.
 */
package it.ixdevex.android.mygraphlibrary.animation;

public class ChartSeries {

    private String title;
    private int color = 0xff33B5E5;
    private int index;
    /**
     * Stored and returned as the same array reference, so changes made through the getter, or by
     * the caller after setMotions, reach this series.
     */
    private SpringMotion[] motions;

    private boolean visible;


    public void setTitle(String title) {
        this.title = title;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public SpringMotion[] getMotions() {
        return motions;
    }

    public void setMotions(SpringMotion[] motions) {
        this.motions = motions;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }
}
