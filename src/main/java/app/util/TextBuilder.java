/*
 * start, of and newBuilder each return a new StringBuilder holding the text. concat and its two
 * aliases append the string for res, looked up through BaseView.getString, and then the suffix to
 * the given builder, and return its whole text. The builder keeps what was appended: start("Size:
 * ") with a res of "MB" and the suffix "." gives "Size: MB.".
 */
package app.util;

import app.settings.theme.BaseView;

/**
 * Shorthands for building texts; the res forms append a string resource and a suffix.
 */
public class TextBuilder {
    public static StringBuilder start(String text) {
        return new StringBuilder(text);
    }

    public static StringBuilder of(String text) {
        return start(text);
    }

    public static StringBuilder newBuilder(String text) {
        return start(text);
    }

    public static String concat(int res, StringBuilder sb, String suffix) {
        return sb.append(BaseView.getString(res)).append(suffix).toString();
    }

    public static String withSuffix(int res, StringBuilder sb, String suffix) {
        return concat(res, sb, suffix);
    }

    public static String appendResString(int res, StringBuilder sb, String suffix) {
        return concat(res, sb, suffix);
    }
}
