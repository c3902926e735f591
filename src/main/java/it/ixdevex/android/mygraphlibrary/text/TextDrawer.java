package it.ixdevex.android.mygraphlibrary.text;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

public class TextDrawer {

    /**
     * Draws one word per line rather than wrapping to a width; x is the x coordinate of every
     * word.
     */
    public static void drawWrappedText(

            String text,
            float x,
            float y,
            Paint paint,
            Canvas canvas,
            float textSize
            )
    {
        // Consecutive spaces produce empty strings, which still take up an empty line.
        String[] words = text.split(" ");

        // The line step is 1.2 times the glyph height of "IA" at textSize. If that height is 20
        // px, lines are 24 px apart.
        int spacing = (int) (measureTextHeight("IA", textSize) * 1.2);



        // disegna riga per riga

        int accumulatoreDy = spacing;
        for (String word : words) {

            canvas.drawText(word, x, y + accumulatoreDy, paint);

            accumulatoreDy += spacing;
        }
    }


    private static int measureTextHeight(String text, float fontSize) {
        Rect bounds = new Rect();
        Paint p = new Paint();
        p.setTextSize(fontSize);
        p.getTextBounds(text, 0, text.length(), bounds);
        // The measurement uses a fresh Paint, so the typeface of the drawing paint is ignored.
        return (int) Math.ceil(bounds.height());
    }
}
