/*
 * Month-layout arithmetic: the weekday a month starts on, its day count, and the leap-year rule
 * the count depends on. Each call also stores its result in a field.
 */
package cn.belletor.cig.uair.util;

import java.util.Calendar;

public class CalendarUtil
{
    private int firstWeekday = 0;

    private int daysInMonth = 0;

    /**
     * 获取月份第一天是星期几, 周日:0,...周六:6
     */
    public int firstWeekdayOf(int year, int month)
    {
        Calendar c = Calendar.getInstance();
        // Month arrives 1-based and is shifted to Calendar's 0-based month, and Calendar's 1-based
        // DAY_OF_WEEK is lowered by one.
        c.set(year, month - 1, 1);
        firstWeekday = c.get(Calendar.DAY_OF_WEEK) - 1;
        return firstWeekday;
    }

    /**
     * 获取月份的总天数
     */
    public int daysInMonthOf(boolean isLeap, int month)
    {
        // A month outside 1–12 matches no case and returns the previous call's stored result, or 0
        // on a fresh instance.
        switch (month)
        {
            case 1:
            case 3:
            case 5:
            case 7:
            case 8:
            case 10:
            case 12:
            {
                daysInMonth = 31;
                break;
            }
            case 4:
            case 6:
            case 9:
            case 11:
            {
                daysInMonth = 30;
                break;
            }
            case 2:
            {
                daysInMonth = isLeap ? 29 : 28;
                break;
            }
        }
        return daysInMonth;
    }

    /**
     * 是否是闰年
     */
    public boolean isLeapYear(int year)
    {
        return (year % 100 == 0 && year % 400 == 0) || (year % 100 != 0 && year % 4 == 0);
    }
}
