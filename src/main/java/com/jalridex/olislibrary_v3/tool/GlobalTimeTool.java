/*
 * Formats and parses times with four shared SimpleDateFormat patterns (date-time with
 * milliseconds, date-time, date only, and hour:minute), all read in one configurable time zone.
 * Each method that uses a formatter first sets the current timeZoneId on it, so a setTimeZone call
 * takes effect on the next call. Long arguments are epoch milliseconds, with -1 meaning now.
 * String arguments use an empty string to mean now. Date-returning methods format and then parse
 * again, which drops every field finer than the pattern, and return null when parsing throws
 * ParseException.
 */
package com.jalridex.olislibrary_v3.tool;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class GlobalTimeTool {

    /**
     * Shared formatters with no zone fixed at construction; their zone is reapplied from
     * timeZoneId on every use.
     */
    public static SimpleDateFormat dateFormatCST_sss = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
    public static SimpleDateFormat dateFormatCST = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    public static SimpleDateFormat dateFormatCST_date = new SimpleDateFormat("yyyy-MM-dd");
    public static SimpleDateFormat dateFormatCST_time = new SimpleDateFormat("HH:mm");
    /**
     * Resolved through TimeZone.getTimeZone on each call; an ID it cannot understand yields GMT.
     */
    private static String timeZoneId = "GMT+8:00";

    /**
     * Affects every later call of every method here, because the ID is read fresh each time rather
     * than cached in the formatters.
     */
    public static void setTimeZone(String tz) {
        timeZoneId = tz;
    }

    public static String getGlobalTimesss(long UnixTime) {
        dateFormatCST_sss.setTimeZone(TimeZone.getTimeZone(timeZoneId));
        // Only -1 selects the current time; 0 and other negatives are real instants.
        // DateFormat.format receives the long boxed as a Number and treats it as epoch
        // milliseconds.
        if (UnixTime != -1L) {
            return dateFormatCST_sss.format(UnixTime);
        } else {
            return dateFormatCST_sss.format(new Date());
        }
    }

    /**
     * Parses with the seconds-level pattern, so the input must look like yyyy-MM-dd HH:mm:ss. An
     * empty string formats now and parses it back, giving the current second with milliseconds set
     * to zero.
     */
    public static Date getGlobalTimeDatesss(String dateCST) {
        dateFormatCST.setTimeZone(TimeZone.getTimeZone(timeZoneId));
        Date date = null;
        try {
            if (!"".equals(dateCST)) {
                date = GlobalTimeTool.dateFormatCST.parse(dateCST);
            } else {
                date = GlobalTimeTool.dateFormatCST.parse(GlobalTimeTool.dateFormatCST.format(new Date()));
            }
        } catch (ParseException e) {
            // The failure is only printed; date stays null and is returned, so callers must check
            // for null.
            e.printStackTrace();
        }
        return date;
    }

    public static String getGlobalTime(long UnixTime) {
        dateFormatCST.setTimeZone(TimeZone.getTimeZone(timeZoneId));
        if (UnixTime != -1L) {
            return dateFormatCST.format(UnixTime);
        } else {
            return dateFormatCST.format(new Date());
        }
    }

    /**
     * Round-trips the input through getGlobalTimeDate and this pattern, which normalises it. The
     * default lenient parse turns hour 25 into 01 on the following day.
     */
    public static String getGlobalTime(String dateCST) {
        dateFormatCST.setTimeZone(TimeZone.getTimeZone(timeZoneId));
        if (!"".equals(dateCST)) {
            return dateFormatCST.format(getGlobalTimeDate(dateCST));
        }
        return dateFormatCST.format(new Date());
    }

    public static Date getGlobalTimeDate(String dateCST) {
        dateFormatCST.setTimeZone(TimeZone.getTimeZone(timeZoneId));
        Date date = null;
        try {
            if (!"".equals(dateCST)) {
                date = GlobalTimeTool.dateFormatCST.parse(dateCST);
            } else {
                date = GlobalTimeTool.dateFormatCST.parse(GlobalTimeTool.dateFormatCST.format(new Date()));
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date;
    }

    /**
     * Truncates an instant to whole seconds: an instant ending in .789 seconds comes back ending
     * in .000, because the pattern has no millisecond field.
     */
    public static Date getGlobalTimeDate(long UnixTime) {
        dateFormatCST.setTimeZone(TimeZone.getTimeZone(timeZoneId));
        Date date = null;
        try {
            if (UnixTime != -1L) {
                date = GlobalTimeTool.dateFormatCST.parse(GlobalTimeTool.dateFormatCST.format(new Date(UnixTime)));
            } else {
                date = GlobalTimeTool.dateFormatCST.parse(GlobalTimeTool.dateFormatCST.format(new Date()));
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date;
    }

    public static String getGlobalTime_time(long UnixTime) {
        dateFormatCST_time.setTimeZone(TimeZone.getTimeZone(timeZoneId));
        if (UnixTime != -1L) {
            return dateFormatCST_time.format(UnixTime);
        } else {
            return dateFormatCST_time.format(new Date());
        }
    }

    /**
     * Parses through getGlobalTimeDate rather than the HH:mm pattern, so the input must be a full
     * yyyy-MM-dd HH:mm:ss string; only hour and minute are returned.
     */
    public static String getGlobalTime_time(String dateCST) {
        dateFormatCST_time.setTimeZone(TimeZone.getTimeZone(timeZoneId));
        if (!"".equals(dateCST)) {
            return dateFormatCST_time.format(getGlobalTimeDate(dateCST));
        } else {
            return dateFormatCST_time.format(new Date());

        }
    }

    /**
     * Parses hour and minute only, so the date part of the result falls back to the epoch's, not
     * today's. An empty string therefore gives the current hour and minute on that epoch day.
     */
    public static Date getGlobalTimeDate_time(String dateCST) {
        dateFormatCST_time.setTimeZone(TimeZone.getTimeZone(timeZoneId));
        Date date = null;
        try {
            if (!"".equals(dateCST)) {
                date = GlobalTimeTool.dateFormatCST_time.parse(dateCST);
            } else {
                date = GlobalTimeTool.dateFormatCST_time.parse(GlobalTimeTool.dateFormatCST_time.format(new Date()));
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date;
    }

    /**
     * Keeps only the hour and minute of the instant, on the epoch day, as in the string overload
     * above.
     */
    public static Date getGlobalTimeDate_time(long UnixTime) {
        dateFormatCST_time.setTimeZone(TimeZone.getTimeZone(timeZoneId));
        Date date = null;
        try {
            if (UnixTime != -1L) {
                date = GlobalTimeTool.dateFormatCST_time.parse(GlobalTimeTool.dateFormatCST_time.format(new Date(UnixTime)));
            } else {
                date = GlobalTimeTool.dateFormatCST_time.parse(GlobalTimeTool.dateFormatCST_time.format(new Date()));
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date;
    }

    public static String getGlobalTime_date(long UnixTime) {
        dateFormatCST_date.setTimeZone(TimeZone.getTimeZone(timeZoneId));
        if (UnixTime != -1L) {
            return dateFormatCST_date.format(UnixTime);
        } else {
            return dateFormatCST_date.format(new Date());
        }
    }

    /**
     * Expects a full date-time string, parsed through getGlobalTimeDate, and returns only its
     * yyyy-MM-dd part.
     */
    public static String getGlobalTime_date(String dateCST) {
        dateFormatCST_date.setTimeZone(TimeZone.getTimeZone(timeZoneId));
        if (!"".equals(dateCST)) {
            return dateFormatCST_date.format(getGlobalTimeDate(dateCST));
        } else {
            return dateFormatCST_date.format(new Date());

        }
    }

    /**
     * Parses date-only input to midnight of that day in timeZoneId.
     */
    public static Date getGlobalTimeDate_date(String dateCST) {
        dateFormatCST_date.setTimeZone(TimeZone.getTimeZone(timeZoneId));
        Date date = null;
        try {
            if (!"".equals(dateCST)) {
                date = GlobalTimeTool.dateFormatCST_date.parse(dateCST);
            } else {
                date = GlobalTimeTool.dateFormatCST_date.parse(GlobalTimeTool.dateFormatCST_date.format(new Date()));
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date;
    }

    /**
     * Formats the instant's date and parses it back, giving midnight of that day in timeZoneId.
     * Passing -1 means today.
     */
    public static Date getGlobalTimeDate_date(long UnixTime) {
        dateFormatCST_date.setTimeZone(TimeZone.getTimeZone(timeZoneId));
        Date date = null;
        try {
            if (UnixTime != -1L) {
                date = GlobalTimeTool.dateFormatCST_date.parse(GlobalTimeTool.dateFormatCST_date.format(new Date(UnixTime)));
            } else {
                date = GlobalTimeTool.dateFormatCST_date.parse(GlobalTimeTool.dateFormatCST_date.format(new Date()));
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date;
    }

    /**
     * 取得該日期是星期幾
     *
     * @param calendar
     * @return String
     */
    public static String getDayOfWeek(Calendar calendar) {
        String dayOfWeek = "";
        // The day comes from the calendar's own time zone, not timeZoneId. Each DAY_OF_WEEK
        // constant maps to a one-character label.
        int day = calendar.get(Calendar.DAY_OF_WEEK);
        switch (day) {
            case Calendar.MONDAY:
                dayOfWeek = "一";
                break;
            case Calendar.TUESDAY:
                dayOfWeek = "二";
                break;
            case Calendar.WEDNESDAY:
                dayOfWeek = "三";
                break;
            case Calendar.THURSDAY:
                dayOfWeek = "四";
                break;
            case Calendar.FRIDAY:
                dayOfWeek = "五";
                break;
            case Calendar.SATURDAY:
                dayOfWeek = "六";
                break;
            case Calendar.SUNDAY:
                dayOfWeek = "日";
                break;
            default:
                break;
        }
        return dayOfWeek;
    }
}
