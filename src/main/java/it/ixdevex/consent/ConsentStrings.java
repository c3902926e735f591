/*
 * Supplies the user-facing text for the consent and crash dialogs, in Italian when the default
 * locale's language is Italian and in English otherwise, with the app name from AppDetails used as
 * name and dialog title.
 */
package it.ixdevex.consent;

import it.ixdevex.ttracer.AppDetails;

import java.util.Locale;

public class ConsentStrings {

    private static boolean isItalian() {
        // The default locale is read again on every call, so a locale change while the app runs
        // shows up in the next string asked for.
        String language = Locale.getDefault().getLanguage();
        // Locale.ITALIAN.toString() is "it" and getLanguage() returns only the language code, so a
        // default of it_CH also matches.
        return Locale.ITALIAN.toString().equals(language);
    }

    // ========== NOMI ==========

    public static String getAppName() {
        return AppDetails.getAppName();
    }

    // ========== CONSENT DIALOG ==========

    public static String getConsentQuestion() {
        if (isItalian()) {
            return "Vuoi contribuire al miglioramento dell'applicazione inviando informazioni anonime sull'utilizzo?";
        } else {
            return "Do you want to contribute to improve the application by sending anonymous usage information?";
        }
    }

    // ========== CRASH DIALOG ==========

    public static String getDialogTitle() {
        return AppDetails.getAppName();
    }

    public static String getCrashMessage() {
        if (isItalian()) {
            // The crash text is the consent question with one sentence in front about the
            // unexpected quit.
            return "L'applicazione si è chiusa inaspettatamente. Vuoi contribuire al miglioramento dell'applicazione inviando informazioni anonime sull'utilizzo?";
        } else {
            return "The application has unexpectedly quit. Do you want to contribute to improve the application by sending anonymous usage information?";
        }
    }

    public static String getYesLabel() {
        return isItalian() ? "Sì" : "Yes";
    }

    public static String getOnlyThisTimeLabel() {
        return isItalian() ? "Solo questa volta" : "Only this time";
    }

    public static String getYesAlwaysLabel() {
        return isItalian() ? "Sì, sempre" : "Yes, always";
    }

    public static String getNoLabel() {
        return isItalian() ? "No, non inviare" : "No, don't send";
    }
}
