/*
 * Holds a chart label's text, text size and packed ARGB color through plain accessors.
 */
package it.ixdevex.android.mygraphlibrary.animation;

public class ChartLabel {

    private String text;
    private float size;
    /**
     * Defaults to opaque black: the top byte 0xFF is full alpha.
     */
    private int color = 0xFF000000;

    public String getText() {
        return text;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public float getSize() {
        return size;
    }

    public void setSize(float size) {
        this.size = size;
    }
}
