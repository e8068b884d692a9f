/*
 * Checks that FootmarkCalendarDao keeps one entry for today. A later save replaces the first, and
 * reading back returns every field of the later entry, including the public wind and pollutant
 * fields set after construction.
 */
package cn.belletor.cig.uair.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.belletor.cig.uair.entity.FootmarkCalendarEntity;

/** Today's calendar entry, saved by the home page and read back by the calendar. */
@RunWith(RobolectricTestRunner.class)
public class FootmarkCalendarDaoTest {

    @Test
    public void todaysEntryIsReplacedAndReadBack() {
        FootmarkCalendarDao dao = new FootmarkCalendarDao();
        // A fresh store must have no entry for today, so the later assertions see only what this
        // test saved.
        assertNull(dao.getTodayFootmark());
        dao.saveFootmark(new FootmarkCalendarEntity("x", "30", "20", "01", "80"));
        FootmarkCalendarEntity later = new FootmarkCalendarEntity("x", "31", "19", "02", "120");
        later.windDirection = "北风";
        later.windLevel = "3级";
        later.pm25 = "90";
        later.pm10 = "110";
        later.no2 = "40";
        // A separate DAO instance saves the second entry, so the replacement must go through
        // shared storage rather than a field of dao.
        new FootmarkCalendarDao().saveFootmark(later);

        FootmarkCalendarEntity today = dao.getTodayFootmark();
        // The date read back is today's in yyyy-MM-dd form, even though both entities were built
        // with x as their first argument.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()), today.getDate());
        assertEquals("31", today.getTemperatureHigh());
        assertEquals("19", today.getTemperatureLow());
        assertEquals("02", today.getWeatherHenomenaId());
        assertEquals("120", today.getAqi());
        assertEquals("北风", today.windDirection);
        assertEquals("3级", today.windLevel);
        assertEquals("90", today.pm25);
        assertEquals("110", today.pm10);
        assertEquals("40", today.no2);
    }
}
