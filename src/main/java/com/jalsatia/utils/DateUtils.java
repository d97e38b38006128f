/*
 * Formats millisecond timestamps, either with a caller-given pattern or as a relative label for
 * display. getShowTime compares calendar fields of the post time and the current time in the
 * default zone. It chooses the coarsest unit whose field differs.
 */
package com.jalsatia.utils;

import android.text.format.DateFormat;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class DateUtils {
    private static final long TIME_OFFSET;

    private static final int HOUR_OFFSET;

    static
    {
        // Raw offset of the default zone, without daylight saving. HOUR_OFFSET is that offset in
        // whole hours; for example, 28800000 ms gives 8.
        TIME_OFFSET = TimeZone.getDefault().getRawOffset();
        HOUR_OFFSET = (int) (TIME_OFFSET / 3600000);
    }

    public static final CharSequence formatDate(long dateLong, String format)
    {
        Date date = new Date(dateLong);
        return DateFormat.format(format, date);
    }

    //时间转换
    public static String getShowTime(long postTime)
    {

        Date date = new Date(postTime);
        Date curDate = new Date();
        String time;
        // Anything within the last minute, or in the future, gets the just-now label.
        if (postTime + 1000 * 60 >= System.currentTimeMillis())
        {
            time = "刚刚";

        }
        else if (curDate.getYear() - date.getYear() > 0)
        { // 超过1年
            time = new SimpleDateFormat("yyyy-MM-dd").format(date);
        }
        else if (curDate.getMonth() - date.getMonth() > 3)
        { // 超过3个月
            time = new SimpleDateFormat("yyyy-MM-dd").format(date);
        }
        else if (curDate.getMonth() - date.getMonth() > 0)
        { // 超过1个月
            // Fields are compared one by one, not as elapsed time. A post from the 30th of last
            // month, read on the 2nd, shows as one month ago.
            time = (curDate.getMonth() - date.getMonth()) + "个月前";
        }
        else if (curDate.getDate() - date.getDate() > 0)
        { // 取天
            time = (curDate.getDate() - date.getDate()) + "天前";
        }
        else if (curDate.getHours() - date.getHours() > 0)
        { // 取小时
            time = (curDate.getHours() - date.getHours()) + "小时前";
        }
        else
        {
            // Reached only within the same hour; for example, 10:05 against 10:47 gives 42.
            time = (curDate.getMinutes() - date.getMinutes()) + "分钟前";
        }
        return time;
    }
}
