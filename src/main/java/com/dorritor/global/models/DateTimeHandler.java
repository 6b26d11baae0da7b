package com.dorritor.global.models;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Formats the dates that the API sends as epoch seconds.
 */
public class DateTimeHandler {

    /**
     * Formats date (epoch seconds) with format, then appends the name of its weekday taken from
     * weekNames, which starts at Sunday.
     */
    public static String getDateAndWeekStringFromDate(long date, String format, String[] weekNames) {
        Date d = new Date(date * 1000L);
        String text = new SimpleDateFormat(format, Locale.US).format(d);
        if (weekNames != null && weekNames.length >= 7) {
            Calendar c = Calendar.getInstance();
            c.setTime(d);
            text += weekNames[c.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY];
        }
        return text;
    }
}
