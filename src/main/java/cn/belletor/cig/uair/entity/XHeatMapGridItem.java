/*
 * Holds one heat-map grid cell: its grid ID and its PM2.5, PM10, SO2, NO2, CO, O3 and AQI values
 * as strings. A cell comes from Gson through the annotated fields or from either constructor.
 * getPollutantValue turns the chosen value into the int that XHeatMapEntity colours. The
 * constructor and getPollutantValue use the same pollutant keys: AQI, PM25, PM10, NO2, SO2, CO and
 * O3.
 */
package cn.belletor.cig.uair.entity;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 热力图中的网格点
 * 包含了ID和各个污染物对应的值
 */
public class XHeatMapGridItem implements Serializable {

    /**
     * Sets only the named pollutant and leaves the other six null, so such a cell can be read back
     * only for that pollutant. An unrecognised name sets no value at all, and a null name throws
     * NullPointerException from the string switch.
     */
    public XHeatMapGridItem(String id, String pollutant, String value) {
        gridId = id;
        switch (pollutant) {
            case "AQI":
                aqi = value;
                break;
            case "PM25":
                pm25 = value;
                break;
            case "PM10":
                pm10 = value;
                break;
            case "NO2":
                no2 = value;
                break;
            case "SO2":
                so2 = value;
                break;
            case "CO":
                co = value;
                break;
            case "O3":
                o3 = value;
                break;
        }
    }

    /**
     * The argument order is PM25, PM10, NO2, SO2, CO, O3, AQI, the same order in which
     * parseBinary2Entity reads the values.
     */
    public XHeatMapGridItem(String id, String PM25, String PM10, String NO2, String SO2, String CO, String O3, String AQI) {
        gridId = id;
        pm25 = PM25;
        pm10 = PM10;
        no2 = NO2;
        so2 = SO2;
        co = CO;
        o3 = O3;
        aqi = AQI;
    }

    public String getGridId() {
        return gridId;
    }

    /**
     * 该网格点的ID
     */
    @SerializedName("Id")
    private String gridId;
    /**
     * 该网格点的PM2.5对应的值
     */
    @SerializedName("PM25")
    private String pm25;
    /**
     * 该网格点的PM10对应的值
     */
    @SerializedName("PM10")
    private String pm10;
    /**
     * 该网格点的SO2对应的值
     */
    @SerializedName("SO2")
    private String so2;
    /**
     * 该网格点的NO2对应的值
     */
    @SerializedName("NO2")
    private String no2;
    /**
     * 该网格点的CO对应的值
     */
    @SerializedName("CO")
    private String co;
    /**
     * 该网格点的O3对应的值
     */
    @SerializedName("O3")
    private String o3;
    /**
     * 该网格点的AQI对应的值
     */
    @SerializedName("AQI")
    private String aqi;

    /**
     * 根据当前的网格点、污染物和对应的值，返回结果
     *
     * @param pollutant
     * @return
     */
    public int getPollutantValue(String pollutant) {
        // An unrecognised pollutant returns -1, which XHeatMapEntity draws as transparent. CO
        // alone is parsed as a decimal and rounded, so "1.6" gives 2. Every other value must be an
        // integer string, and a null or non-numeric value throws.
        int value = -1;
        switch (pollutant) {
            case "AQI":
                value = Integer.parseInt(aqi);
                break;
            case "PM25":
                value = Integer.parseInt(pm25);
                break;
            case "PM10":
                value = Integer.parseInt(pm10);
                break;
            case "NO2":
                value = Integer.parseInt(no2);
                break;
            case "SO2":
                value = Integer.parseInt(so2);
                break;
            case "CO":
                value = (int) Math.round(Double.parseDouble(co));
                break;
            case "O3":
                value = Integer.parseInt(o3);
                break;
        }
        return value;
    }
}
