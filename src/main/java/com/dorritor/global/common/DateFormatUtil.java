/*
 * Converts between Date and String through one shared SimpleDateFormat whose pattern is reapplied
 * on every call. Formatting uses a localized pattern resource when ResourceConfig.localDateFormat
 * is set, while the two-argument String2Date always parses with the fixed pattern.
 */
package com.dorritor.global.common;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DateFormatUtil {
	static String DEFAULT_DATE_FORMAT = "yyyy-MM-dd";
	
	@SuppressLint("SimpleDateFormat")
	private static SimpleDateFormat simpleDateFormat_ = new SimpleDateFormat();

	public static String Date2String(Context context, Date date) {
		String fmt = DEFAULT_DATE_FORMAT;
		// Zero means no resource ID has been assigned, so the fixed yyyy-MM-dd pattern stays.
		if(ResourceConfig.localDateFormat != 0){
			fmt = context.getString(ResourceConfig.localDateFormat);
		}		
		simpleDateFormat_.applyPattern(fmt);
		return simpleDateFormat_.format(date);
	}

    public static Date String2Date(Context context, String dateString) {
        return String2Date(context, dateString, DEFAULT_DATE_FORMAT);
    }
	
	public static Date String2Date(Context context, String dateString, String dateFormat) {
		Date date = null;
		simpleDateFormat_.applyPattern(dateFormat);
		try {
			date = simpleDateFormat_.parse(dateString);
		} catch (ParseException e) {
			Log.d(DateFormatUtil.class.getSimpleName(), "Can't parse date. [dateString: " + dateString + ", dateFormat: " + dateFormat + "]");
		}
		// Null when the string does not match the pattern; the failure is only logged at debug
		// level.
		return date;
	}	
	
	public static class ResourceConfig {
		public static int localDateFormat;
	}
}
