package it.ixdevex.timcheckapp.core;

import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StyleSpan;

/**
 * Replaces the placeholders "{n}" of a text with substrings shown in bold.
 */
public class SpannableHelper {

    /**
     * Replaces "{index}" in text by sub, in bold.
     */
    public static Spannable highlightPlaceholderAt(String text, String sub, int index) {
        SpannableString result = new SpannableString(text);
        String placeholder = "{" + index + "}";
        // Every occurrence is replaced, but only the first is bolded.
        int start = text.indexOf(placeholder);
        if (start >= 0) {
            // start stays valid after replace, because the text before the first placeholder does
            // not change.
            result = new SpannableString(text.replace(placeholder, sub));
            result.setSpan(new StyleSpan(Typeface.BOLD), start, start + sub.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return result;
    }

    /**
     * Replaces "{0}" by sub0 and, when sub1 is not null, "{1}" by sub1, both in bold.
     */
    public static Spannable highlightPlaceholders(String text, String sub0, String sub1) {
        int start0 = text.indexOf("{0}");
        // start0 was measured before "{1}" is replaced. Example: "{1} of {0}" with sub1 "10" moves
        // start0 from 7 to 7 + 2 - 3 = 6.
        String result = text.replace("{0}", sub0);
        int start1 = -1;
        if (sub1 != null) {
            start1 = result.indexOf("{1}");
            result = result.replace("{1}", sub1);
            // a "{1}" before "{0}" moves sub0 by the length difference
            if (start1 >= 0 && start1 < start0) {
                start0 += sub1.length() - 3;
            }
        }
        SpannableString spannable = new SpannableString(result);
        bold(spannable, start0, sub0);
        if (sub1 != null) {
            bold(spannable, start1, sub1);
        }
        return spannable;
    }

    /**
     * A negative start means the placeholder was absent, so nothing is bolded.
     */
    private static void bold(SpannableString spannable, int start, String sub) {
        if (start >= 0) {
            spannable.setSpan(new StyleSpan(Typeface.BOLD), start, start + sub.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }
}
