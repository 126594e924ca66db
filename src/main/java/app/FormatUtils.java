/*
 * Turns raw numbers into display strings: item counts with a unit word picked for the app
 * language, byte sizes as megabytes with one decimal, and millisecond durations in three clock
 * layouts. Unit words come from BaseView.getString by id. Megabyte text goes through one shared
 * static DecimalFormat, which resetFormatter replaces.
 */
package app;

import app.settings.theme.BaseView;

import java.text.DecimalFormat;

public class FormatUtils {
    public static DecimalFormat decimalFormat;

    static {
        decimalFormat = new DecimalFormat("0.0");
    }

    public static String formatItemCount(int itemCount) {
        return itemCount + " " + BaseView.getString(getItemsUnit(itemCount));
    }

    public static String formatMegabytes(long bytes) {
        // Binary megabytes: 1572864 bytes is 1.5 and prints "1.5"; the "0.0" pattern always keeps
        // one fraction digit, so 0 bytes prints "0.0".
        double mb = (double) bytes / (1024.0 * 1024.0);
        return decimalFormat.format(mb) + " " + BaseView.getString(StringIds.unit_megabytes);
    }

    /**
     * Returns the value at the index of the first equal key, so a duplicate key resolves to the
     * earliest one. A null argument or a length mismatch also yields null, which a caller cannot
     * tell from a missing key or a stored null.
     */
    public static String lookupValue(String key, String[] keys, String[] values) {
        if (key == null) return null;
        if (keys == null) return null;
        if (values == null) return null;
        if (keys.length != values.length) return null;
        for (int i = 0; i < keys.length; i++) {
            if (key.equals(keys[i])) {
                return values[i];
            }
        }
        return null;
    }

    public static void resetFormatter() {
        // Discards settings changed on the old instance through the public field; code still
        // holding the old reference keeps using it.
        decimalFormat = new DecimalFormat("0.0");
    }

    // Picks the plural form of "item" that fits the count in the app language.
    public static int getItemsUnit(int itemCount) {
        String appLanguage = BaseView.getAppLanguage();
        if ("ru".equals(appLanguage)) {
            if (itemCount == 0) {
                return StringIds.items_ov;
            }
            // Last two digits of 10 to 20 take items_ov whatever the last digit, so 112 gives
            // items_ov while 22 does not.
            int lastTwo = itemCount % 100;
            if (lastTwo >= 10 && lastTwo <= 20) {
                return StringIds.items_ov;
            }
            int lastDigit = itemCount % 10;
            // For example, 21 gives item, 23 gives items_a and 25 gives items_ov. A negative count
            // has a negative remainder and falls through to items_ov.
            if (lastDigit == 1) {
                return StringIds.item;
            }
            if (lastDigit >= 2 && lastDigit <= 4) {
                return StringIds.items_a;
            }
            return StringIds.items_ov;
        } else {
            // Any other language, including null, treats only exactly 1 as singular, so 0 takes
            // items_ov.
            if (itemCount == 1) {
                return StringIds.item;
            }
            return StringIds.items_ov;
        }
    }

    // H:MM:SS.mmm
    public static String formatTimestamp(long millis) {
        // Hours do not wrap at 24: 3723004 ms splits into 1, 2, 3 and 4 and prints "1:02:03.004".
        int msecInt = (int) (millis % 1000);
        millis /= 1000;
        int secInt = (int) (millis % 60);
        millis /= 60;
        int minutesInt = (int) (millis % 60);
        int hoursInt = (int) (millis / 60);

        String time = hoursInt + ":";
        if (minutesInt < 10) {
            time += "0";
        }
        time += minutesInt + ":";
        if (secInt < 10) {
            time += "0";
        }
        time += secInt + ".";
        if (msecInt < 100) {
            time += "0";
        }
        if (msecInt < 10) {
            time += "0";
        }
        return time + msecInt;
    }

    // [H:]MM:SS
    public static String formatShortTime(long millis) {
        // Milliseconds are dropped by integer division, not rounded, so 59999 ms prints "00:59".
        millis /= 1000;
        int secInt = (int) (millis % 60);
        millis /= 60;
        int minutesInt = (int) (millis % 60);
        int hoursInt = (int) (millis / 60);

        String time = "";
        if (hoursInt > 0) time = hoursInt + ":";
        if (minutesInt < 10) {
            time += "0";
        }
        time += minutesInt + ":";
        if (secInt < 10) {
            time += "0";
        }
        return time + secInt;
    }

    // [H:]MM:SS.mmm
    public static String formatTimestampOptionalHours(long millis) {
        // Same split as formatTimestamp, but the hours field is left out when zero, so 63004 ms
        // prints "01:03.004".
        int msecInt = (int) (millis % 1000);
        millis /= 1000;
        int secInt = (int) (millis % 60);
        millis /= 60;
        int minutesInt = (int) (millis % 60);
        int hoursInt = (int) (millis / 60);

        String time = "";
        if (hoursInt > 0) time = hoursInt + ":";
        if (minutesInt < 10) {
            time += "0";
        }
        time += minutesInt + ":";
        if (secInt < 10) {
            time += "0";
        }
        time += secInt + ".";
        if (msecInt < 100) {
            time += "0";
        }
        if (msecInt < 10) {
            time += "0";
        }
        return time + msecInt;
    }

}
