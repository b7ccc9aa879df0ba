package gallery;

import java.util.Calendar;

public final class DateClassifier {

    public static DateGroup classify(long fileTs, long now) {

        // Whole days apart, with the sign dropped. Anything more than 8 full days apart is EARLIER
        // without a calendar check.
        long diffDays = Math.abs(fileTs - now) / (24 * 60 * 60 * 1000L);

        if (diffDays > 8) {
            return DateGroup.EARLIER;
        }

        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(fileTs);
        int y1 = cal.get(Calendar.DAY_OF_YEAR);
        cal.setTimeInMillis(now);
        int y2 = cal.get(Calendar.DAY_OF_YEAR);

        // Days of the year in the default time zone. Equal gives TODAY; 3 apart gives LAST_7_DAYS.
        int diff = Math.abs(y1 - y2);

        if (diff == 0) return DateGroup.TODAY;

        if (diff < 7) return DateGroup.LAST_7_DAYS;

        return DateGroup.EARLIER;
    }
}
