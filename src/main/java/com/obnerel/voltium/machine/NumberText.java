package com.obnerel.voltium.machine;

/**
 * Turns numbers into text the way the game's language expects to read them, grouped with the
 * locale's separator.
 */
public final class NumberText {

    /** Where the current language code is read from. */
    private static volatile java.util.function.Supplier<String> language = () -> "en_us";
    private static String formatLanguage = "";
    private static java.util.Locale locale = java.util.Locale.ROOT;
    private static java.text.NumberFormat format = java.text.NumberFormat.getIntegerInstance(java.util.Locale.ROOT);

    private NumberText() {
    }

    /** Sets where the current language code is read from. */
    public static void language(java.util.function.Supplier<String> source) {
        language = source;
    }

    /**
     * Synchronized because update swaps the shared fields and a NumberFormat should not be used by
     * two threads at once.
     */
    public static synchronized String number(long value) {
        update();
        return format.format(value);
    }

    /** Formats a value with at most {@code places} fraction digits. */
    public static synchronized String decimal(double value, int places) {
        update();
        // Built fresh from the current locale on each call.
        var decimal = java.text.NumberFormat.getNumberInstance(locale);
        decimal.setMinimumFractionDigits(0);
        // Trailing zeros are dropped: 2.5 with two places reads as 2.5, not 2.50.
        decimal.setMaximumFractionDigits(places);
        return decimal.format(value);
    }

    private static void update() {
        // Language codes come as "de_de"; language tags want a dash.
        var chosen = language.get();
        // A null code keeps the previous locale; the formatter is only rebuilt when the code
        // changes.
        if (chosen != null && !chosen.equals(formatLanguage)) {
            formatLanguage = chosen;
            // "de_de" becomes "de-de", the German locale, which groups 1234567 as 1.234.567.
            locale = java.util.Locale.forLanguageTag(chosen.replace('_', '-'));
            format = java.text.NumberFormat.getIntegerInstance(locale);
        }
    }
}
