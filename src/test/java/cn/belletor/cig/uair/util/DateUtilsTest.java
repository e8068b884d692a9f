package cn.belletor.cig.uair.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The date and number rules the jobs rest on: the server's publish dates (plugin detail), its numbers (AQI,
 * PM2.5, times "HH:mm"), the update interval labels (settings) and the update / quiet-hours windows
 * (UAirService, SetNoticeService).
 */
@RunWith(RobolectricTestRunner.class)
public class DateUtilsTest {

    @Test
    public void serverDatesNumbersAndIntervalLabels() {
        // midnight in Beijing is still the previous day in UTC: the date shown is the server's (+0800) day
        assertEquals("2015-01-01", DateUtils.formatPublishDate("/Date(1420041600000+0800)/"));
        assertEquals("2016-03-01", DateUtils.formatPublishDate("2016-03-01T00:00:00"));
        assertEquals("", DateUtils.formatPublishDate(null));

        assertEquals(-12, DateUtils.parseInt("-12"));
        for (String bad : new String[] {"", "12.5", "--", null}) {
            try {
                DateUtils.parseInt(bad);
                fail("parsed " + bad);
            } catch (NumberFormatException expected) {
                // callers catch it and show "--"
            }
        }

        String[] items = {"半小时", "1小时(推荐)", "2小时", "4小时", "6小时"};
        assertEquals(30 * 60 * 1000L, DateUtils.parseInterval(items[0]));
        assertEquals(60 * 60 * 1000L, DateUtils.parseInterval(items[1]));
        assertEquals("半小时", DateUtils.formatInterval(DateUtils.parseInterval(items[0])));
        assertEquals("6小时", DateUtils.formatInterval(DateUtils.parseInterval(items[4])));
        assertEquals(1, DateUtils.indexOf("1小时(推荐)", items));
        assertEquals(0, DateUtils.indexOf("3小时", items));
    }

    private static String hhmm(int minutes) {
        return String.format("%02d:%02d", minutes / 60, minutes % 60);
    }

    @Test
    public void timeWindows() {
        Calendar now = Calendar.getInstance();
        int minute = now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE);
        // both ends count
        assertTrue(DateUtils.isNowBetween(hhmm(minute), hhmm(minute)));
        assertTrue(DateUtils.isNowBetween(hhmm(Math.max(0, minute - 1)), hhmm(Math.min(1439, minute + 1))));
        assertTrue(DateUtils.isNowBetween("00:00", "23:59"));
        if (minute >= 2) {
            assertFalse(DateUtils.isNowBetween("00:00", hhmm(minute - 2)));
        } else {
            assertFalse(DateUtils.isNowBetween(hhmm(minute + 2), "23:59"));
        }
        // the quiet hours: notices only from 08:00 to 22:00
        assertEquals(minute >= 8 * 60 && minute <= 22 * 60, DateUtils.isNowBetween("08:00", "22:00"));

        // the settings refuse an update window whose begin is not before its end
        assertTrue(DateUtils.isLaterOrEqual("22:00", "22:00"));
        assertTrue(DateUtils.isLaterOrEqual("22:00", "07:05"));
        assertFalse(DateUtils.isLaterOrEqual("07:05", "22:00"));
        assertFalse(DateUtils.isLaterOrEqual("9:30", "10:00"));
    }
}
