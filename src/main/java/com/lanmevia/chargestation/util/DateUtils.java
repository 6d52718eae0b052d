/*
 * Formats dates for display: getTimeDifference turns a past moment into a relative label, and
 * dateToString gives a compact 14-digit timestamp.
 */
package com.lanmevia.chargestation.util;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtils {
    /**
     * The trailing long literal makes the final multiplication long; a week is 604,800,000 ms.
     */
    public static final long   WEEK_MILLIS = 7 * 24 * 60 * 60 * 1000l;
    public static final long   DAY_MILLIS = 24 * 60 * 60 * 1000l;
    public static final long   HOUR_MILLIS = 60 * 60 * 1000l;
    public static final long   MINUTE_MILLIS = 60 * 1000l;
    /**
     * 判断当前时间与某时间差
     *
     * @param commentDate 某时间
     * @return 当前时间与某时间差 日期|天|小时|分钟|刚刚
     */
    public static String getTimeDifference(Date commentDate) {
        String whenTime = "时间错误";
        try {
            DateFormat df = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
            Date curDate = new Date(System.currentTimeMillis());
            // For example, a diff of 3 h 20 min falls in the hour band and yields 3小时前, since the
            // division truncates. A future date gives a negative diff and lands in 刚刚, and a null
            // date throws inside the try and returns 时间错误.
            long diff = curDate.getTime() - commentDate.getTime();
            if (diff > WEEK_MILLIS) {
                whenTime = df.format(commentDate);
            } else if (diff <= WEEK_MILLIS && diff >= DAY_MILLIS) {
                whenTime = diff / DAY_MILLIS + "天前";
            } else if (diff < DAY_MILLIS && diff >= HOUR_MILLIS) {
                whenTime = diff / HOUR_MILLIS + "小时前";
            } else if (diff < HOUR_MILLIS && diff >= MINUTE_MILLIS) {
                whenTime = diff / MINUTE_MILLIS + "分钟前";
            } else {
                whenTime = "刚刚";
            }
        } catch (Exception e) {
        }
        return whenTime;
    }

    /**
     * 获取格式为yyyyMMddHHmmss的日期字符串
     */
    public static String dateToString(Date date) {

        // The fixed locale keeps the output the same whatever the device locale is.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA);

        return sdf.format(date);
    }

}
