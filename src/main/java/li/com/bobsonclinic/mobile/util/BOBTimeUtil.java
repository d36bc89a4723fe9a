/*
 * Static helpers that format, parse and compare times with SimpleDateFormat in the device's
 * default time zone, plus relative-age text and Monday-to-Sunday week bounds. Each call builds its
 * own formatter, so no formatter state is shared between calls.
 */
package li.com.bobsonclinic.mobile.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class BOBTimeUtil {

    /**
     * 取得標準時間字串
     *
     * @return 標準時間字串(yyyy-MM-dd HH:mm:ss)
     */
    public static String getStandardTime(long time) {
        // The pattern is all numeric, so the locale does not change the printed fields; the time
        // zone comes from the device default.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
                Locale.TAIWAN);
        return sdf.format(new Date(time));
    }

    /**
     * 取得現在標準時間字串
     *
     * @return 標準時間字串(yyyy-MM-dd HH:mm:ss)
     */
    public static String getNowDateString() {
        return getStandardTime(getlongTime());
    }


    /**
     * 取得long時間
     *
     * @return
     */
    public static long getlongTime() {
        return System.currentTimeMillis();
    }


    public static String formatDate(String dateString, SimpleDateFormat format) {
        // The input must start in the yyyy-MM-dd HH:mm:ss shape; a string that fails to parse,
        // such as a date without a time, yields an empty string instead of an exception.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String dateFormated = "";
        try {
            /* format the date to ur desired pattern */
            dateFormated = format.format(formatter.parse(dateString));
        } catch (ParseException e) {
        }
        return dateFormated;
    }

    public static Date toDate(String dateString) {
        return toDate(dateString, null);
    }

    public static Date toDate(String dateString, SimpleDateFormat format) {
        if (format == null) {
            format = new SimpleDateFormat("yyyy-MM-dd");
        }
        try {
            return format.parse(dateString);
        } catch (ParseException e) {
        }
        // A string that fails to parse returns the current time, so a caller cannot tell bad input
        // from now.
        return new Date();
    }

    public static boolean isSameDay(long date1, long date2) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
        Date currentDate1 = new Date(date1);
        Date currentDate2 = new Date(date2);
        // Days are compared by their yyyyMMdd text in the default time zone, so two instants an
        // hour apart across local midnight count as different days.
        return sdf.format(currentDate1).equals(sdf.format(currentDate2));
    }

    public static String getArticleEditTimeString(long updateTime) {
        // updateTime is in seconds while currentTimeMillis is in milliseconds, hence the division.
        // For example, diff 5400 gives hour 1 and the text 1小時前, and diff 45 gives 0分鐘前. Months
        // count as 30 days and years as 365, and a future updateTime makes diff negative, which
        // lands in the minutes branch.
        long diff = System.currentTimeMillis() / 1000 - updateTime;
        long minute = diff / 60;
        long hour = diff / 3600; //60 x 60
        long day = diff / 86400; //24 x 60 x 60
        long month = diff / 2592000; //30 x 24 x 60 x 60
        long year = diff / 31536000; //365 x 24 x 60 x 60
        if (diff < 3600) {
            return minute + "分鐘前";
        } else if (diff < 86400) {
            return hour + "小時前";
        } else if (diff < 2592000) {
            return day + "天前";
        } else if (diff < 31536000) {
            return month + "個月前";
        } else {
            return year + "年前";
        }

    }


    public static String getWeeklyPeriod(long time) {
        SimpleDateFormat sdf = new SimpleDateFormat("M/dd");
        SimpleDateFormat sdf2 = new SimpleDateFormat("dd");
        Calendar c = Calendar.getInstance();
        c.setFirstDayOfWeek(Calendar.MONDAY);
        c.setTimeInMillis(time);
        // Calendar.DAY_OF_WEEK counts Sunday as 1, so subtracting one and mapping Sunday's 0 to 7
        // numbers Monday 1 through Sunday 7.
        int dayofWeek = c.get(Calendar.DAY_OF_WEEK) - 1;
        if (dayofWeek == 0) {
            dayofWeek = 7;
        }

        Calendar startDate = Calendar.getInstance();
        startDate.setFirstDayOfWeek(Calendar.MONDAY);
        // Steps are fixed multiples of 86,400,000 ms, at most six days or 518,400,000, which fits
        // in an int. For a Wednesday (3) the start is 2 days back and the end 4 days ahead, each
        // keeping the original time of day.
        startDate.setTimeInMillis(c.getTimeInMillis() - (dayofWeek - 1) * 24 * 60 * 60 * 1000);

        Calendar endDate = Calendar.getInstance();
        endDate.setFirstDayOfWeek(Calendar.MONDAY);
        endDate.setTimeInMillis(c.getTimeInMillis() + (7 - dayofWeek) * 24 * 60 * 60 * 1000);
        // Only the start shows a month, so for a week that spans two months the end shows just its
        // day number.
        return sdf.format(Long.valueOf(startDate.getTimeInMillis())) + "-" + sdf2.format(Long.valueOf(endDate.getTimeInMillis()));
    }

    /**
     * 以星期為單位，抓星期一的日期
     *
     * @param time
     * @return
     */
    public static String getFirstDayOfWeek(long time) {
        // The quoted T00:00 is literal text, so the output is Monday's date followed by midnight
        // whatever the input's time of day.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'00:00");
        Calendar c = Calendar.getInstance();
        c.setFirstDayOfWeek(Calendar.MONDAY);
        c.setTimeInMillis(time);
        int dayofWeek = c.get(Calendar.DAY_OF_WEEK) - 1;
        if (dayofWeek == 0) {
            dayofWeek = 7;
        }
        Calendar startDate = Calendar.getInstance();
        startDate.setFirstDayOfWeek(Calendar.MONDAY);
        startDate.setTimeInMillis(c.getTimeInMillis() - (dayofWeek - 1) * 24 * 60 * 60 * 1000);
        return sdf.format(Long.valueOf(startDate.getTimeInMillis()));
    }

    /**
     * 以星期為單位，抓星期日的日期
     *
     * @param time
     * @return
     */
    public static String getlastDayOfWeek(long time) {
        // The literal T24:00 follows Sunday's date, which is reached by adding 7 minus dayofWeek
        // days.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'24:00");
        Calendar c = Calendar.getInstance();
        c.setFirstDayOfWeek(Calendar.MONDAY);
        c.setTimeInMillis(time);
        int dayofWeek = c.get(Calendar.DAY_OF_WEEK) - 1;
        if (dayofWeek == 0) {
            dayofWeek = 7;
        }
        Calendar endDate = Calendar.getInstance();
        endDate.setFirstDayOfWeek(Calendar.MONDAY);
        endDate.setTimeInMillis(c.getTimeInMillis() + (7 - dayofWeek) * 24 * 60 * 60 * 1000);
        return sdf.format(Long.valueOf(endDate.getTimeInMillis()));
    }

}
