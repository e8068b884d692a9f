/*
 * Checks two services that call the SOAP air service. AirInfoService gives the air at one point.
 * AqiDataService gives the AQI screen's past 24 hours, 48-hour forecast and tomorrow's
 * sub-indices. Each result must also be readable afterwards through the matching get method called
 * with the same arguments.
 */
package cn.belletor.cig.uair.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.text.SimpleDateFormat;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.belletor.cig.uair.TestEnv;
import cn.belletor.cig.uair.controller.WeatherApisTest.Reply;
import cn.belletor.cig.uair.entity.AQIHistory24Hour;
import cn.belletor.cig.uair.entity.AQIPrediction;
import cn.belletor.cig.uair.entity.AirQualityData;
import cn.belletor.cig.uair.entity.GetAQIPredictionByLocation;
import cn.belletor.cig.uair.entity.GetTomorrowPredictionByCity;
import cn.belletor.cig.uair.entity.MSRA_AirInfo;

/** The SOAP air service (api2.asmx): air at a point, and the AQI screen's history, forecast and tomorrow. */
@RunWith(RobolectricTestRunner.class)
public class SoapServicesTest {

    @Before
    public void setUp() {
        // Runs before every test, so each request below goes through what TestEnv.server() sets
        // up.
        TestEnv.server();
    }

    /**
     * Converts the hour string for the given offset to epoch millis, so history rows, whose times
     * are millis, can be compared with it.
     */
    private static long hourMillis(int offset) throws Exception {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(WeatherApisTest.hour(offset)).getTime();
    }

    @Test
    public void airAtAPointIsStoredWhereTheHomePageReadsIt() {
        AirInfoService service = new AirInfoService();
        Reply<MSRA_AirInfo> reply = new Reply<MSRA_AirInfo>();
        service.requestAirInfo(reply, "39.96", "116.30", "gps");
        MSRA_AirInfo air = reply.await();
        // The returned box spans 0.05 degrees each way around the point: 39.96 ± 0.05 gives 39.91
        // to 40.01, and 116.30 ± 0.05 gives 116.25 to 116.35.
        assertEquals(40.01, air.getLat_max(), 1e-9);
        assertEquals(39.91, air.getLat_min(), 1e-9);
        assertEquals(116.35, air.getLng_max(), 1e-9);
        assertEquals(116.25, air.getLng_min(), 1e-9);
        // The formatted publish time is the HH:mm part, characters 11 to 15, of the current hour's
        // yyyy-MM-dd HH:mm:ss string.
        assertEquals(WeatherApisTest.hour(0).substring(11, 16), air.getFormatPublishTime());
        assertTrue(air.getAQI() > 0 && air.getPM25() > 0);

        // The stored reading is found again for the same point and kind, while a point never
        // requested has nothing stored.
        assertEquals(air.getPM25(), service.getAirInfo("39.96", "116.30", "gps").getPM25());
        assertNull(service.getAirInfo("31.23", "121.47", "gps"));
    }

    @Test
    public void aqiScreenGetsTheLastDayTheNext48HoursAndTomorrow() throws Exception {
        AqiDataService service = new AqiDataService();
        Reply<AQIHistory24Hour> history = new Reply<AQIHistory24Hour>();
        Reply<GetAQIPredictionByLocation> prediction = new Reply<GetAQIPredictionByLocation>();
        Reply<GetTomorrowPredictionByCity> tomorrow = new Reply<GetTomorrowPredictionByCity>();
        // All three requests are sent before any await, and each has its own Reply.
        service.requestAqiHistory(history, "39.9042", "116.4074", "city");
        service.requestAqiPrediction(prediction, "39.9042", "116.4074", "city");
        service.requestTomorrowPrediction(tomorrow, "39.9042", "116.4074", "city");

        // the past 24 whole hours, oldest first, this hour last
        List<AirQualityData> past = history.await().getDataList();
        assertEquals(24, past.size());
        for (int i = 0; i < 24; i++) {
            // Row i lies i - 23 hours from now, so row 0 is 23 hours ago and row 23 is this hour.
            assertEquals(hourMillis(i - 23), past.get(i).getTime());
            assertTrue(past.get(i).get("aqi") > 0);
        }

        // the next 48 hours from the next one: the chart's first 6, the list's 8 spans of 6
        GetAQIPredictionByLocation next = prediction.await();
        assertEquals(6, next.getAQIPrediction6hoursList().get("pm25").size());
        // getPm25 counts forecast hours from 1: hour 1 is the list's first entry and hour 6 its
        // sixth. Hours 0 and 49 fall outside the 48 and give null.
        assertEquals(String.valueOf(next.getAQIPrediction6hoursList().get("pm25").get(0)), next.getPm25(1));
        assertEquals(String.valueOf(next.getAQIPrediction6hoursList().get("pm25").get(5)), next.getPm25(6));
        assertNull(next.getPm25(0));
        assertNull(next.getPm25(49));
        // The span list is built here for aqi before it is read. 48 hours in spans of 6 gives 8
        // spans.
        next.buildPrediction48hoursList("aqi");
        List<AQIPrediction> spans = next.getAQIPrediction48hoursList();
        assertEquals(8, spans.size());
        for (AQIPrediction span : spans) {
            assertTrue(span.getMaxAQI() >= span.getMinAQI() && span.getMinAQI() > 0);
        }

        // tomorrow's sub-indices
        GetTomorrowPredictionByCity day = tomorrow.await();
        assertTrue(day.getPM25() > 0 && day.getO3() > 0);

        // kept for the screen when offline
        assertEquals(24, service.getAqiHistory("39.9042", "116.4074", "city").getDataList().size());
        assertEquals(day.getPM25(), service.getTomorrowPrediction("39.9042", "116.4074", "city").getPM25());
    }
}
