package gallery;

import java.util.TimeZone;

public final class DateClassifier {

    public static DateGroup classify(long fileTs, long now) {

        // Whole days apart, with the sign dropped. Anything more than 8 full days apart is EARLIER
        // without a calendar check.
        long diffDays = Math.abs(fileTs - now) / (24 * 60 * 60 * 1000L);

        if (diffDays > 8) {
            return DateGroup.EARLIER;
        }

        TimeZone tz = TimeZone.getDefault();
        long fileDay = (fileTs + tz.getOffset(fileTs)) / (24 * 60 * 60 * 1000L);
        long today = (now + tz.getOffset(now)) / (24 * 60 * 60 * 1000L);

        // Calendar days in the default time zone (counted from 1970, so a new year does not
        // restart them). Equal gives TODAY; 3 apart gives LAST_7_DAYS.
        long diff = Math.abs(fileDay - today);

        if (diff == 0) return DateGroup.TODAY;

        if (diff < 7) return DateGroup.LAST_7_DAYS;

        return DateGroup.EARLIER;
    }
}
