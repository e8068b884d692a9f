package cn.belletor.cig.uair.util;

import static org.junit.Assert.assertEquals;

import java.util.Calendar;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The lunar date and the solar terms that the home page, the widgets, the splash picture and the month grid
 * show, for days whose answers are known.
 */
@RunWith(RobolectricTestRunner.class)
public class LunarCalendarTest {

    private static Date day(int year, int month, int dayOfMonth) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, month - 1, dayOfMonth, 12, 0);
        return calendar.getTime();
    }

    @Test
    public void lunarDatesOfKnownDays() {
        LunarCalendar springFestival = new LunarCalendar(day(2024, 2, 10));
        assertEquals("正月初一", springFestival.getChineseDate());
        assertEquals("甲辰龙年", springFestival.getExtraInfo());
        // New Year's Eve of a year whose last month is long; before the festival the year is still the old one
        assertEquals("腊月三十", new LunarCalendar(day(2024, 2, 9)).getChineseDate());
        LunarCalendar eve = new LunarCalendar(day(2025, 1, 28));
        assertEquals("腊月廿九", eve.getChineseDate());
        assertEquals("甲辰龙年", eve.getExtraInfo());
        assertEquals("正月初一", new LunarCalendar(day(2025, 1, 29)).getChineseDate());
        // leap months: 2023 repeats the second month, 2025 the sixth
        assertEquals("二月三十", new LunarCalendar(day(2023, 3, 21)).getChineseDate());
        assertEquals("闰二月初一", new LunarCalendar(day(2023, 3, 22)).getChineseDate());
        assertEquals("三月初一", new LunarCalendar(day(2023, 4, 20)).getChineseDate());
        assertEquals("闰六月初一", new LunarCalendar(day(2025, 7, 25)).getChineseDate());
        assertEquals("七月初一", new LunarCalendar(day(2025, 8, 23)).getChineseDate());
        assertEquals("乙巳蛇年", new LunarCalendar(day(2025, 8, 23)).getExtraInfo());

        // the month grid (CalendarAdapter): month 0 and 13 are the neighbouring years' December and January;
        // a term day shows the term, a first day the month, other days the day; leapMonth is the shown year's
        LunarCalendar grid = new LunarCalendar();
        SolarTermCalculator terms = new SolarTermCalculator(RuntimeEnvironment.getApplication());
        assertEquals("腊月", grid.getLunarDate(2025, 0, 31, false, terms));
        assertEquals("小寒", grid.getLunarDate(2025, 13, 5, false, terms));
        assertEquals("初二", grid.getLunarDate(2024, 2, 11, false, terms));
        assertEquals("雨水", grid.getLunarDate(2024, 2, 19, false, terms));
        assertEquals("正月初十", grid.getLunarDate(2024, 2, 19, true, terms));
        grid.getLunarDate(2023, 5, 1, false, terms);
        assertEquals(2, grid.leapMonth);
        assertEquals("蛇", grid.animalsYear(2025));
        assertEquals("丙午", grid.cyclical(2026));
    }

    @Test
    public void solarTermsOfKnownDays() {
        // the 24 terms of 2025 (Beijing time), from 小寒 to 冬至
        int[][] days2025 = {{1, 5}, {1, 20}, {2, 3}, {2, 18}, {3, 5}, {3, 20}, {4, 4}, {4, 20}, {5, 5}, {5, 21},
                {6, 5}, {6, 21}, {7, 7}, {7, 22}, {8, 7}, {8, 23}, {9, 7}, {9, 23}, {10, 8}, {10, 23}, {11, 7},
                {11, 22}, {12, 7}, {12, 21}};
        for (int i = 0; i < 24; i++) {
            LunarCalendar lc = new LunarCalendar(day(2025, days2025[i][0], days2025[i][1]));
            assertEquals(days2025[i][0] + "-" + days2025[i][1], SolarTermCalculator.TERM_NAMES[i], lc.getSolarTerm());
            assertEquals("", new LunarCalendar(day(2025, days2025[i][0], days2025[i][1] - 1)).getSolarTerm());
        }
        // the splash picture names: today's term, else the next one (after 冬至 the next year's 小寒)
        LunarCalendar qingming = new LunarCalendar(day(2024, 4, 4));
        assertEquals("清明", qingming.getSolarTerm());
        assertEquals("qingming", qingming.getTodaySolarTerm());
        assertEquals("guyu", qingming.getNextSolarTerm());
        LunarCalendar before = new LunarCalendar(day(2025, 12, 20));
        assertEquals("", before.getTodaySolarTerm());
        assertEquals("dongzhi", before.getNextSolarTerm());
        LunarCalendar dongzhi = new LunarCalendar(day(2025, 12, 21));
        assertEquals("dongzhi", dongzhi.getTodaySolarTerm());
        assertEquals("xiaohan", dongzhi.getNextSolarTerm());
        assertEquals("lichun", new LunarCalendar(day(2026, 1, 25)).getNextSolarTerm());
    }
}
