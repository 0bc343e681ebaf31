package com.brineto.gift.helper;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class TimeHelper {

    /**
     * Names the calendar day of ct as seen from now: 今天, 昨天, 前天, else "M月d日" (with the
     * year in front when it is another year).
     */
    public static String getRelativeTime(long ct, Calendar now) {
        Calendar time = (Calendar) now.clone();
        time.setTimeInMillis(ct);
        Calendar day = (Calendar) now.clone();
        String[] names = {"今天", "昨天", "前天"};
        for (String name : names) {
            if (sameDay(time, day)) {
                return name;
            }
            day.add(Calendar.DAY_OF_YEAR, -1);
        }
        String pattern = time.get(Calendar.YEAR) == now.get(Calendar.YEAR) ? "M月d日" : "yyyy年M月d日";
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.CHINA);
        format.setTimeZone(now.getTimeZone());
        return format.format(time.getTime());
    }

    private static boolean sameDay(Calendar a, Calendar b) {
        return a.get(Calendar.YEAR) == b.get(Calendar.YEAR)
                && a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR);
    }

    public static String getFormatTime(long ct) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date(ct));
    }
}
