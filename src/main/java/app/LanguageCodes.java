package app;

/**
 * The app's language codes; slot 0 holds the default entry "appLanguageCodeDefault".
 */
public class LanguageCodes {
    public static String[] codes;
}
