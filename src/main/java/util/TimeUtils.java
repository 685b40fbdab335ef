/*
 * Turns millisecond durations and keypad digit lists into clock strings, and keypad digits into
 * milliseconds. toMillis and formatTimerDigits both go through toFields, so the entry shown and
 * the duration counted always agree. Every method is static and no state is kept.
 */
package util;

import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * Time formatting for the cooking screen: the elapsed-time clock and the timer keypad.
 * <p>
 * Keypad digits are held newest first (index 0 is the last digit typed), at most six, and read
 * as HHMMSS the way a microwave keypad does: typing 1, 2, 3 gives [3, 2, 1], which is 00:01:23.
 * Each two-digit field keeps what was typed, so "90" seconds stays 90 seconds.
 */
public final class TimeUtils {

    /** Number of keypad digits read: two each for hours, minutes and seconds. */
    private static final int MAX_DIGITS = 6;

    private TimeUtils() {
    }

    /**
     * Formats a duration as "H:MM:SS" when it reaches an hour, otherwise as "MM:SS".
     * Negative durations show as zero. E.g. 65,000 gives "01:05"; 3,723,000 gives "1:02:03".
     */
    public static String formatElapsedTime(long millis) {
        long totalSeconds = TimeUnit.MILLISECONDS.toSeconds(Math.max(0L, millis));
        long hours = totalSeconds / 3600;
        // The remainder after whole hours is split next, so 3,723 s leaves 123 s, which gives 2
        // minutes.
        long minutes = (totalSeconds % 3600) / 60;
        long seconds = totalSeconds % 60;
        if (hours > 0) {
            // Locale.US keeps ASCII digits whatever the device locale is.
            return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds);
        }
        return String.format(Locale.US, "%02d:%02d", minutes, seconds);
    }

    /**
     * The keypad entry as milliseconds. [3, 2, 1] (00:01:23) gives 83,000.
     */
    public static long toMillis(List<String> digits) {
        int[] fields = toFields(digits);
        // The long multipliers keep the sum in long. Fields may exceed 59, so 00:90:90 gives 5,400
        // + 90 = 5,490 s.
        long seconds = fields[0] * 3600L + fields[1] * 60L + fields[2];
        return TimeUnit.SECONDS.toMillis(seconds);
    }

    /**
     * The keypad entry as "HH:MM:SS", with untyped places shown as 0. [3, 2, 1] gives "00:01:23".
     */
    public static String formatTimerDigits(List<String> digits) {
        int[] fields = toFields(digits);
        return String.format(Locale.US, "%02d:%02d:%02d", fields[0], fields[1], fields[2]);
    }

    /**
     * Hours, minutes and seconds fields of the entry. Digit i (newest first) is place i counted
     * from the right of HHMMSS; digits past the sixth are ignored.
     */
    private static int[] toFields(List<String> digits) {
        // Places no digit reaches stay 0, so a null or empty list gives 00:00:00 and 0 ms.
        int[] places = new int[MAX_DIGITS];
        if (digits != null) {
            int count = Math.min(digits.size(), MAX_DIGITS);
            for (int i = 0; i < count; i++) {
                places[i] = digitValue(digits.get(i));
            }
        }
        // For [3, 2, 1], seconds = 2·10 + 3 = 23 and minutes = 0·10 + 1 = 1, while hours stay 0.
        int seconds = places[1] * 10 + places[0];
        int minutes = places[3] * 10 + places[2];
        int hours = places[5] * 10 + places[4];
        return new int[]{hours, minutes, seconds};
    }

    /**
     * Throws IllegalArgumentException for null, blank or multi-character input. Surrounding spaces
     * are trimmed first, so " 5" reads as 5. A null input becomes "", so the message names it
     * instead of a NullPointerException being thrown.
     */
    private static int digitValue(String digit) {
        String text = digit == null ? "" : digit.trim();
        if (text.length() != 1 || !Character.isDigit(text.charAt(0))) {
            throw new IllegalArgumentException("Not a keypad digit: " + digit);
        }
        return Character.digit(text.charAt(0), 10);
    }
}
