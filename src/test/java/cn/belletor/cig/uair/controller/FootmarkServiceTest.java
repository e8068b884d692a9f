/*
 * Checks that FootmarkService writes a stay footmark and reads it back by day. Saving the same
 * ongoing stay twice must update one row, not add a second. The stay helper builds each row, and
 * the test then reads the list of dates and today's rows.
 */
package cn.belletor.cig.uair.controller;

import static org.junit.Assert.assertEquals;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.belletor.cig.uair.entity.FootmarkEntity;

/** The location diary's rows in tb_footmark_list, as FootmarkRecorder saves them and the timeline reads them. */
@RunWith(RobolectricTestRunner.class)
public class FootmarkServiceTest {

    /**
     * Builds a STAY footmark at a fixed place and coordinates. Only the times and PM2.5 vary, so
     * two calls with the same start describe the same stay.
     */
    private static FootmarkEntity stay(long start, long end, String pm25) {
        FootmarkEntity fm = new FootmarkEntity();
        fm.setFootmarkType(FootmarkEntity.FootmarkType.STAY);
        fm.setContent("海淀区中关村");
        fm.setStartTime(start);
        fm.setEndTime(end);
        fm.setStartLongitude("116.2981");
        fm.setStartLatitude("39.9593");
        fm.setPM25(pm25);
        fm.setInhalePM25("1.5");
        return fm;
    }

    @Test
    public void savedStayIsReadBackAndTheSameStayIsMergedNotDuplicated() {
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        // The stay began ten minutes (600000 ms) ago, so start + 600000 is about now.
        long start = System.currentTimeMillis() - 600000;
        FootmarkService service = new FootmarkService();
        service.saveFootmark(stay(start, start + 300000, "85"));
        // the recorder saves the ongoing stay again five minutes later, without a PM2.5 yet
        service.saveFootmark(stay(start, start + 600000, null));

        // One date and one row: the second save, with the same start, was merged into the first.
        assertEquals(Collections.singletonList(today), service.getDates());
        ArrayList<FootmarkEntity> rows = service.getFootmarksByDay(today);
        assertEquals(1, rows.size());
        FootmarkEntity fm = rows.get(0);
        assertEquals(FootmarkEntity.FootmarkType.STAY, fm.footmarkType);
        assertEquals("海淀区中关村", fm.getContent());
        assertEquals(start, fm.getStartTime());
        // The merged row takes the later end time but keeps PM2.5 85 from the first save, so a
        // null PM2.5 does not overwrite a stored value.
        assertEquals(start + 600000, fm.getEndTime());
        assertEquals("85", fm.PM25);
        assertEquals("39.9593", fm.startLatitude);
        // Inhaled PM2.5 goes in as the string 1.5 and comes back as a double, hence the tolerance.
        assertEquals(1.5, fm.getPm25Inhale(), 1e-9);
    }
}
