package com.alrafen.localization;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.util.Log;

import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/** Provides access to perform localization changes. */
public class LocalizationManager {

    /** Implemented by users of the LocalizationManager who want to be
     * informed that a language change has taken place. */
    public interface LanguageChangedListener {
        /** Language was changed. */
        void languageChanged();
    }

    private static final String TAG = LocalizationManager.class.getName();

    // define preference names
    private static final String SAVED_LANGUAGE = "savedlanguage";
    private static final String LANGUAGE = "language";

    /**
     * Supported language codes. On startup, any device language other than these two falls back to
     * ENGLISH.
     */
    public static final String FRENCH = "fr";
    public static final String ENGLISH = "en";

    // The language currently being used.
    private String currentLanguage;

    // Maintains listeners currently listening for language changes.
    private Set<LanguageChangedListener> languageChangedListeners =
            new HashSet<LanguageChangedListener>();

    /** Add a listener.
     * @param listener Listener to add.
     * */
    public void addLanguageChangedListener (LanguageChangedListener listener) {
        // The set is a HashSet, so adding the same listener twice has no extra effect, and the
        // order in which listeners are told of a change is not defined.
        languageChangedListeners.add(listener);
    }

    /** Remove a listener.
     * @param listener Listener to remove.
     * */
    public void removeLanguageChangedListener (LanguageChangedListener listener) {
        languageChangedListeners.remove(listener);
    }

    /**
     * Apply the application's language at startup.
     * Uses the last saved language if set, otherwise the device language
     * when supported, falling back to English.
     * @param context The Android Context for localization.
     * */
    public void applyStartupLanguage (Context context) {
        // A saved code is applied as it is, without checking it against the supported languages.
        String preferredLanguage = getSavedLanguage(context);

        if (preferredLanguage != null) {
            changeLanguage(preferredLanguage, context);
        } else {
            String languageCode = context.getResources().getConfiguration().locale.getLanguage();

            // Example: a device set to "de" starts in "en".
            if (!LocalizationManager.ENGLISH.equals(languageCode) && !LocalizationManager.FRENCH.equals(languageCode)) {
                languageCode = LocalizationManager.ENGLISH;
            }

            changeLanguage(languageCode, context);
        }
    }

    /**
     * Change the Android app's language.
     * @param languageCode The ISO code of the language to use.
     * @param context The Android Context for localization.
     * */
    public void changeLanguage (String languageCode, Context context) {
        Configuration config = context.getResources().getConfiguration();
        Locale desiredLocale = new Locale(languageCode);
        // Also sets the JVM default locale, so Locale-dependent formatting follows the app
        // language.
        Locale.setDefault(desiredLocale);
        config.locale = desiredLocale;
        context.getResources().updateConfiguration(config, context.getResources().getDisplayMetrics());

        Log.d(TAG, "Changing language to " + languageCode);
        // Saved before listeners run, so getCurrentLanguage already returns the new code inside
        // languageChanged.
        saveLanguage(languageCode, context);

        // inform any registered listeners that the language changed.
        for (LanguageChangedListener listener : languageChangedListeners) {
            // Listeners must not add or remove listeners from here, because the set is being
            // iterated.
            listener.languageChanged();
        }
    }

    /** Get the current language.
     * @return The current language being used.
     * */
    public String getCurrentLanguage () {
        // Null until changeLanguage or applyStartupLanguage has run.
        return currentLanguage;
    }

    private void saveLanguage (String languageCode, Context context) {
        SharedPreferences prefs = context.getSharedPreferences(SAVED_LANGUAGE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(LANGUAGE, languageCode);
        // apply() writes in the background, but the in-memory value below is updated at once.
        editor.apply();
        currentLanguage = languageCode;
    }

    private String getSavedLanguage (Context context) {
        SharedPreferences prefs = context.getSharedPreferences(SAVED_LANGUAGE, Context.MODE_PRIVATE);
        // Null when no language has been saved yet, which sends startup to the device language.
        String languageCode = prefs.getString(LANGUAGE, null);
        return languageCode;
    }
}
