package cn.belletor.cig.uair.util;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.belletor.cig.uair.controller.FootmarkService;
import cn.belletor.cig.uair.entity.FootmarkEntity;
import cn.belletor.cig.uair.entity.FootmarkEntity.FootmarkType;

/**
 * A day's timeline as the timeline tab reads it (FootmarkTimeline.getFootmarksForDate over the stored
 * footmarks): in time order, stays at one place less than 5 minutes apart merged, short stays away from a
 * trip left out, the last stay shown as the current position.
 */
@RunWith(RobolectricTestRunner.class)
public class FootmarkTimelineTest {

    private static long today(int hour, int minute) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    private static FootmarkEntity footmark(FootmarkType type, String content, long start, long end) {
        FootmarkEntity footmark = new FootmarkEntity();
        footmark.setFootmarkType(type);
        footmark.setContent(content);
        footmark.setStartTime(start);
        footmark.setEndTime(end);
        footmark.setPM25("75");
        return footmark;
    }

    @Test
    public void daysFootmarksInOrder() {
        FootmarkService store = new FootmarkService();
        // stored out of order, as the recorder's updates may leave them
        store.saveFootmark(footmark(FootmarkType.STAY, "公司", today(10, 30), today(12, 0)));
        store.saveFootmark(footmark(FootmarkType.IN_THE_WAY, "家-公司", today(8, 40), today(9, 10)));
        store.saveFootmark(footmark(FootmarkType.STAY, "家", today(8, 23), today(8, 40)));
        store.saveFootmark(footmark(FootmarkType.STAY, "咖啡馆", today(10, 0), today(10, 1)));
        store.saveFootmark(footmark(FootmarkType.STAY, "家", today(8, 0), today(8, 20)));
        store.saveFootmark(footmark(FootmarkType.STAY, "公司", today(9, 10), today(9, 11)));

        ArrayList<FootmarkEntity> timeline = new FootmarkTimeline().getFootmarksForDate(new Date());
        StringBuilder shown = new StringBuilder();
        for (FootmarkEntity f : timeline) {
            shown.append(f.footmarkType).append(' ').append(f.getContent()).append(' ')
                    .append(f.getStartTimeStr()).append('-').append(f.getEndTimeStr()).append("; ");
        }
        assertEquals("STAY 家 08:00-08:40; IN_THE_WAY 家-公司 08:40-09:10; STAY 公司 09:10-09:11; "
                + "CURRENT 公司 10:30-12:00; ", shown.toString());
    }
}
