/*
 * Checks the map's station APIs one area at a time: StationPollutionApi for current readings and
 * StationPollHisApi for each station's last 24 hours. The history test fetches current readings
 * first and requires each station's last history slot to match them. Each API keeps its result per
 * area id, so needsRefresh is false only for areas already fetched. An unknown area gives failure,
 * and nothing is kept for it.
 */
package cn.belletor.cig.uair.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.belletor.cig.uair.TestEnv;
import cn.belletor.cig.uair.controller.WeatherApisTest.Reply;
import cn.belletor.cig.uair.entity.XStationPollHisEntry;
import cn.belletor.cig.uair.entity.XStationPollHisResult;
import cn.belletor.cig.uair.entity.XStationPollHisSlot;
import cn.belletor.cig.uair.entity.XStationPollution;
import cn.belletor.cig.uair.entity.XStationPollutionResult;

/** The map's station markers (now) and their 24 h playback (history), per area. */
@RunWith(RobolectricTestRunner.class)
public class StationApisTest {

    @Before
    public void setUp() {
        // Runs before every test, so each request below goes through what TestEnv.server() sets
        // up.
        TestEnv.server();
    }

    /**
     * Fetches and returns one area's current stations. It is used for the area check and as the
     * reference for the history test.
     */
    private static XStationPollution[] stationsNow(String areaId) {
        Reply<XStationPollutionResult> reply = new Reply<XStationPollutionResult>();
        new StationPollutionApi().requestStationPollution(reply, areaId);
        return reply.await().getStationPollutionEntity().getStationPollutions();
    }

    @Test
    public void stationsNowAreOnlyTheRequestedAreas() {
        XStationPollution[] haidian = stationsNow("101010200");
        // Two stations in a fixed order, which the index-based checks below rely on.
        assertEquals(2, haidian.length);
        assertEquals("万柳", haidian[0].getStationName());
        assertEquals("39.987", haidian[0].getLat());
        assertEquals("116.287", haidian[0].getLng());
        assertEquals("北部新区", haidian[1].getStationName());
        // same hour, same profile: the station with the higher base reads higher
        assertTrue(haidian[0].getPollutantValue("PM25") > haidian[1].getPollutantValue("PM25"));

        // A new instance still sees the result stored by the request above, so the cache is shared
        // between instances. An area that was never fetched still needs a refresh.
        StationPollutionApi api = new StationPollutionApi();
        assertEquals("101010200", api.getCachedResult("101010200").getStationPollutionEntity().getAreaId());
        assertFalse(api.needsRefresh("101010200"));
        assertTrue(api.needsRefresh("101010100"));
    }

    @Test
    public void historyIsTheLast24HoursEndingWithTheStationsNow() {
        XStationPollution[] now = stationsNow("101010300");
        Reply<XStationPollHisResult> reply = new Reply<XStationPollHisResult>();
        new StationPollHisApi().requestStationPollHis(reply, "101010300");
        XStationPollHisEntry[] history = reply.await().getStationPollHisEntity().getStationPollHisEntries();

        // History entries come in the same order as the current stations, so index s pairs them.
        assertEquals(2, history.length);
        for (int s = 0; s < history.length; s++) {
            assertEquals(now[s].getStationName(), history[s].getNameCN());
            XStationPollHisSlot[] slots = history[s].getHistoryList();
            assertEquals(24, slots.length);
            for (int i = 0; i < 24; i++) {
                // Slot i is the hour i - 23 from now: slot 0 is 23 hours ago and slot 23 is the
                // current hour.
                assertEquals(WeatherApisTest.hour(i - 23), slots[i].getPublishTime());
            }
            // The newest slot carries the same AQI and PM2.5 as the current reading.
            assertEquals(now[s].getAqi(), slots[23].getAqi());
            assertEquals(now[s].getPm25(), slots[23].getPm25());
        }
        assertEquals("bj-aotizhongxin", history[0].getStationId());
        assertFalse(new StationPollHisApi().needsRefresh("101010300"));
    }

    @Test
    public void unknownAreaGivesNoStationsAndKeepsNoHistory() {
        Reply<XStationPollutionResult> now = new Reply<XStationPollutionResult>();
        new StationPollutionApi().requestStationPollution(now, "000000000");
        // Failure is reported as the string false with a message and no station entity.
        assertEquals("false", now.await().getIsSuccess());
        assertEquals("未找到该地区", now.result.getMessage());
        assertNull(now.result.getStationPollutionEntity());

        Reply<XStationPollHisResult> history = new Reply<XStationPollHisResult>();
        StationPollHisApi api = new StationPollHisApi();
        api.requestStationPollHis(history, "000000000");
        // For history, an unknown area gives a null result from await and nothing is cached, so it
        // still needs a refresh.
        assertNull(history.await());
        assertNull(api.getCachedResult("000000000"));
        assertTrue(api.needsRefresh("000000000"));
    }
}
