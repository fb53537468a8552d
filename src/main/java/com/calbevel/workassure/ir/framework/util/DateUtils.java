/*
 * Formats the current time and parses strings using yyyy-MM-dd, HH:mm:ss and a combined pattern,
 * in the default time zone and locale. All formatting shares three static SimpleDateFormat
 * instances. The parse methods log failures and return null, and also return null for an empty
 * string.
 */
package com.calbevel.workassure.ir.framework.util;

import com.calbevel.workassure.ir.framework.logging.Logger;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public final class DateUtils {

    private static final String DATE_PATTERN = "yyyy-MM-dd";
    private static final String TIME_PATTERN = "HH:mm:ss";
    private static final String DATE_TIME_PATTERN = DATE_PATTERN + " " + TIME_PATTERN;
    private static final String TIME_SEPARATOR = ":";

    private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat(DATE_PATTERN);
    private static final SimpleDateFormat TIME_FORMAT = new SimpleDateFormat(TIME_PATTERN);
    private static final SimpleDateFormat DATE_TIME_FORMAT = new SimpleDateFormat(DATE_TIME_PATTERN);
    
    public static String formatNow() {
    	return DATE_TIME_FORMAT.format(Calendar.getInstance().getTime());
    }
    
    public static Date currentDate() {
    	return Calendar.getInstance().getTime();
    }
    
    public static String formatTime() {
    	return TIME_FORMAT.format(Calendar.getInstance().getTime());
    }
    
    public static String formatDate() {
    	return DATE_FORMAT.format(Calendar.getInstance().getTime());
    }
    
    public static String dayOfWeek() {
    	// Date.getDay gives 0 for Sunday through 6 for Saturday, so the result is "0" to "6".
    	return Integer.toString(Calendar.getInstance().getTime().getDay());
    }
    
    /**
     * Null is not equal to "", so a null input reaches parse, throws, is logged, and yields null.
     */
    public static Date parseDateTime(String dateTimeString) {
        try {
            if (!"".equals(dateTimeString)) {
                return DATE_TIME_FORMAT.parse(dateTimeString);
            }
        } catch (Exception e) {
            Logger.getRoot().errorWithCause(String.format("Failed to convert String <%s> to DateTime", dateTimeString), e);
        }
        return null;
    }

    /**
     * A null date returns null without logging.
     */
    public static String formatDateTime(Date dateTimeString) {
        try {
        	if (dateTimeString != null) {
        		return DATE_TIME_FORMAT.format(dateTimeString);
        	}
        } catch (Exception e) {
            Logger.getRoot().errorWithCause(String.format("Failed to convert date to String"), e);
        }
        return null;
    }

    public static Date parseDate(String dateString) {
        try {
            if (!"".equals(dateString)) {
                return DATE_FORMAT.parse(dateString);
            }
        } catch (Exception e) {
            Logger.getRoot().errorWithCause(String.format("Failed to convert String <%s> to Date", dateString), e);
        }
        return null;
    }

    /**
     * Only the time fields are parsed, so the date part is SimpleDateFormat's default day in the
     * default time zone.
     */
    public static Date parseTime(String timeString) {
        try {
            if (!"".equals(timeString)) {
                return TIME_FORMAT.parse(timeString);
            }
        } catch (Exception e) {
            Logger.getRoot().errorWithCause(String.format("Failed to convert String <%s> to Time", timeString), e);
        }
        return null;
    }

    /**
     * Returns hours*60 + minutes, ignoring anything after the second part. Example: "1:30" gives
     * 90, "2" gives 120, "1:30:45" gives 90, and "" gives 0. A null argument throws at equals.
     */
    public static int toMinutes(String timeString) {
        int result = 0;
        if (!timeString.equals("")) {
            String[] parts = timeString.split(TIME_SEPARATOR);
            if (parts.length > 0) {
                result = StringUtils.toIntOrZero(parts[0].trim()) * 60;
            }
            if (parts.length >= 2) {
                result += StringUtils.toIntOrZero(parts[1].trim());
            }
        }
        return result;
    }
}
