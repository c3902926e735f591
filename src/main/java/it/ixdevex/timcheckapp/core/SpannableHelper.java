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
        int start = text.indexOf(placeholder);
        if (start >= 0) {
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
        String result = text.replace("{0}", sub0);
        if (sub1 != null) {
            result = result.replace("{1}", sub1);
        }
        SpannableString spannable = new SpannableString(result);
        boldFirst(spannable, result, text.indexOf("{0}"), sub0);
        if (sub1 != null) {
            // "{1}" moves by the length difference of the replaced "{0}" when it follows it
            int start = text.indexOf("{1}");
            int zero = text.indexOf("{0}");
            if (start >= 0 && zero >= 0 && zero < start) {
                start += sub0.length() - 3;
            }
            boldFirst(spannable, result, start, sub1);
        }
        return spannable;
    }

    private static void boldFirst(SpannableString spannable, String result, int start, String sub) {
        if (start >= 0 && start + sub.length() <= result.length()) {
            spannable.setSpan(new StyleSpan(Typeface.BOLD), start, start + sub.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }
}
