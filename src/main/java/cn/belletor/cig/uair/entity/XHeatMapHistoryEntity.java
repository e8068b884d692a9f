/*
 * Keeps an ordered list of heat maps for successive moments and decodes the server's binary
 * history response into that form. parseBinary2Entity reads all seven pollutant values per grid
 * cell, while parseBinary2SingleEntity reads one value per cell for a named pollutant. Both share
 * the same framing, built from subBytes, the little-endian bytesToInt16 and the length check
 * isGridSizeValid. Both return a new XHeatMapHistoryEntity, leave the receiver's list untouched,
 * and return null instead of a partial result when parsing fails. getCacheTime and getUrl mirror
 * the BaseJsonEntity result classes, but this class does not extend BaseJsonEntity.
 */
package cn.belletor.cig.uair.entity;

import android.util.Log;

import cn.belletor.cig.uair.app.ApiConfig;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 热力图历史数据
 */
public class XHeatMapHistoryEntity implements Serializable {
    /**
     * 所有时刻的热力图
     */
    private List<XHeatMapEntity> heatMapHistory = new ArrayList<>();

    /**
     * 添加一个时刻的热力图
     *
     * @param heatMapEntity
     */
    public void addHeatMap(XHeatMapEntity heatMapEntity) {
        // The list keeps insertion order, so the parsers store heat maps in the order their frames
        // appear in the data.
        heatMapHistory.add(heatMapEntity);
    }

    public int getCacheTime() {
        return ApiConfig.getCacheTime();
    }

    public List<XHeatMapEntity> getHeatMaps() {
        return heatMapHistory;
    }

    public String getUrl() {
        return cn.belletor.cig.uair.app.ServerConfig.apiServerUrl + "/Weather/AQIInferenceHistory?";
    }

    /**
     * Layout read here: byte 0 is a status that must be 0, and byte 1 is the grid-ID length N in
     * bytes. Repeated frames follow. Each frame holds an 8-byte little-endian Unix time in seconds
     * and a 4-byte little-endian cell count. Each cell then has N bytes of UTF-16LE ID followed by
     * seven 2-byte values (PM2.5, PM10, NO2, SO2, CO, O3, AQI). Frames run until the data ends.
     */
    public XHeatMapHistoryEntity parseBinary2Entity(byte[] byteHeatMapHistory) {
        XHeatMapHistoryEntity xHeatMapHistoryEntity = new XHeatMapHistoryEntity();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Log.d("HeatMap", "开始解析二进制文件");
        try {
            // A null or empty array throws here and is caught below, so it also yields null.
            if (byteHeatMapHistory[0] == 0) {
                int offset = 0;//当前的偏移量，每次读取一段字节就更新一次偏移量
                int resLength = byteHeatMapHistory.length;//返回内容的总字节量
                // Java bytes are signed, so an ID length above 127 reads as negative; subBytes
                // then throws, and the catch returns null. A length of 16 holds an 8-character ID.
                byte byNameSize = byteHeatMapHistory[1];//这个字节表示网格点的名字长度（字节数）
                offset = 2;//开始读取正式数据
                // Each pass decodes one frame. Frames must end exactly at the end of the array: if
                // fewer bytes remain than a frame header needs, subBytes reads past the end and
                // throws, and the whole parse returns null.
                while (offset < resLength) {
                    long timestampSeconds = 0;//用于存储时间戳，
                    byte[] byTime = subBytes(byteHeatMapHistory, offset, 8);  //读取8个字节
                    for (int i = 0; i < byTime.length; i++) {
                        // Masking with 0xFFL stops sign extension and keeps the shift in long
                        // arithmetic, so byte i fills bits 8*i to 8*i+7. For example, bytes 0x10
                        // and 0x0E followed by six zeros give 0x0E10 = 3600.
                        timestampSeconds += (byTime[i] & 0xFFL) << (8 * i);//解析成正式的时间戳
                    }
                    // The stored seconds are shifted back by 28800 before formatting in the
                    // device's default time zone; multiplying by 1000 gives the milliseconds Date
                    // expects.
                    long dateC = timestampSeconds - 28800;//减去8小时（28800秒）
                    String time = sdf.format(new Date(dateC * 1000));//转换成字符串
                    offset += 8;
                    byte[] byGridSize = subBytes(byteHeatMapHistory, offset, 4); //读取网格点数量占用的字节（4个）
                    int iGridSize = 0;
                    /** 将byte数组转换为int数值 */
                    for (int i = 0; i < 4; i++) {
                        // The 4-byte count is little-endian, so bytes 0x2C, 0x01, 0, 0 give 300
                        // cells. A top byte of 0x80 or more makes the int negative, which
                        // isGridSizeValid rejects.
                        int n = ((byGridSize[i] & 0xff) << (8 * i));//　将每个字节依次转换成要移动的位数
                        iGridSize += n;
                    }
                    offset += 4;
                    // Each cell takes N + 14 bytes: its ID plus seven 2-byte values. The count is
                    // checked against the bytes left before the array is allocated, so a corrupt
                    // count cannot create an oversized array; with N = 16 and 300 cells, 9000
                    // bytes must remain.
                    if (!isGridSizeValid(iGridSize, byNameSize + 14, resLength - offset)) {
                        return null;
                    }
                    XHeatMapGridItem[] gridItems = new XHeatMapGridItem[iGridSize];
                    for (int i = 0; i < iGridSize; i++) {
                        byte[] byteGridId = subBytes(byteHeatMapHistory, offset, byNameSize); //读取网格点ID
                        // Each character takes two bytes, so N = 16 yields an 8-character ID,
                        // which is used as-is without trimming.
                        String strGridId = new String(byteGridId, "UTF-16LE");//解析成字符串
                        offset += byNameSize;
                        // Each value is an unsigned little-endian 16-bit number from 0 to 65535.
                        // The offset advances by 2 after each read, and this read order sets the
                        // wire order PM2.5, PM10, NO2, SO2, CO, O3, AQI.
                        int pm25 = bytesToInt16(subBytes(byteHeatMapHistory, offset, 2));
                        offset += 2;
                        int pm10 = bytesToInt16(subBytes(byteHeatMapHistory, offset, 2));
                        offset += 2;
                        int no2 = bytesToInt16(subBytes(byteHeatMapHistory, offset, 2));
                        offset += 2;
                        int so2 = bytesToInt16(subBytes(byteHeatMapHistory, offset, 2));
                        offset += 2;
                        int co = bytesToInt16(subBytes(byteHeatMapHistory, offset, 2));
                        offset += 2;
                        int o3 = bytesToInt16(subBytes(byteHeatMapHistory, offset, 2));
                        offset += 2;
                        int aqi = bytesToInt16(subBytes(byteHeatMapHistory, offset, 2));
                        offset += 2;
                        // The values become decimal strings because XHeatMapGridItem stores
                        // strings and parses them again in getPollutantValue; CO therefore arrives
                        // as a whole number here.
                        gridItems[i] = new XHeatMapGridItem(
                                strGridId,//网格点id
                                Integer.toString(pm25),//pm2.5
                                Integer.toString(pm10),//pm10
                                Integer.toString(no2),//no2
                                Integer.toString(so2),//so2
                                Integer.toString(co),//co
                                Integer.toString(o3),//o3
                                Integer.toString(aqi)//aqi
                        );
                    }
                    XHeatMapEntity heatMapEntity = new XHeatMapEntity(time, gridItems);
                    xHeatMapHistoryEntity.addHeatMap(heatMapEntity);
                }
            } else {
                return null;
            }
        } catch (Exception e) {
            // Any exception, including an out-of-range read, a negative ID length or a null input,
            // discards everything parsed so far.
            e.printStackTrace();
            return null;
        }
        return xHeatMapHistoryEntity;
    }

    /**
     * 从byte数组中取byte
     *
     * @param src
     * @param begin
     * @param count
     * @return
     */
    private byte[] subBytes(byte[] src, int begin, int count) {
        byte[] bs = new byte[count];
        // Copies count bytes starting at begin. A range past the end of src throws
        // ArrayIndexOutOfBoundsException, and a negative count throws NegativeArraySizeException;
        // the parsers' catch blocks turn both into null.
        for (int i = begin; i < begin + count; i++) bs[i - begin] = src[i];
        return bs;
    }

    /**
     * 判断网格点数量是否与剩余的字节数相符
     */
    private boolean isGridSizeValid(int gridSize, int itemSize, int remaining) {
        if (gridSize < 0 || itemSize <= 0 || remaining < 0) {
            return false;
        }
        // A count below 0 or a cell size of 0 or less fails outright. Multiplying in long keeps a
        // huge count from overflowing int and slipping past the check: 200,000,000 cells of 30
        // bytes is 6,000,000,000, which is beyond int range.
        return (long) gridSize * itemSize <= remaining;
    }

    /**
     * byte数组中取int数值，本方法适用于(低位在前，高位在后)的顺序
     */
    private int bytesToInt16(byte[] src) {
        int value = 0;
        int len = 2;
        for (int i = 0; i < len; i++) {
            // Only the first two bytes are used, low byte first, each masked so the result stays
            // between 0 and 65535. Bytes 0x2C, 0x01 give 44 + 256 = 300, and 0xFF, 0xFF give
            // 65535, never a negative number.
            int n = ((src[i] & 0xff) << (8 * i));
            value += n;
        }
        return value;
    }


    /**
     * 仅从历史数据中获取某一个污染物随时间变化的热力图
     *
     * @param byteHeatMapHistory
     * @return
     */
    public XHeatMapHistoryEntity parseBinary2SingleEntity(byte[] byteHeatMapHistory, String pollutant) {
        // Uses the same framing as parseBinary2Entity, except that each cell carries a single
        // 2-byte value after its ID, stored under the given pollutant name. Cells built this way
        // answer getPollutantValue only for that pollutant.
        XHeatMapHistoryEntity xHeatMapHistoryEntity = new XHeatMapHistoryEntity();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Log.d("HeatMap", "开始解析单一污染物二进制文件");
        try {
            if (byteHeatMapHistory[0] == 0) {
                Log.d("HeatMap", "服务器返回正确内容");
                int offset = 0;//当前的偏移量，每次读取一段字节就更新一次偏移量
                int resLength = byteHeatMapHistory.length;//返回内容的总字节量
                byte byNameSize = byteHeatMapHistory[1];//这个字节表示网格点的名字长度（字节数）
                offset = 2;//开始读取正式数据
                while (offset < resLength) {
                    long timestampSeconds = 0;//用于存储时间戳，
                    byte[] byTime = subBytes(byteHeatMapHistory, offset, 8);  //读取8个字节
                    for (int i = 0; i < byTime.length; i++) {
                        timestampSeconds += (byTime[i] & 0xFFL) << (8 * i);//解析成正式的时间戳
                    }
                    long dateC = timestampSeconds - 28800;//减去8小时（28800秒）
                    String time = sdf.format(new Date(dateC * 1000));//转换成字符串
                    offset += 8;
                    byte[] byGridSize = subBytes(byteHeatMapHistory, offset, 4); //读取网格点数量占用的字节（4个）
                    int iGridSize = 0;
                    /** 将byte数组转换为int数值 */
                    for (int i = 0; i < 4; i++) {
                        int n = ((byGridSize[i] & 0xff) << (8 * i));//　将每个字节依次转换成要移动的位数
                        iGridSize += n;
                    }
                    offset += 4;
                    // Here a cell is N + 2 bytes, so with N = 16, 300 cells need 5400 bytes
                    // remaining.
                    if (!isGridSizeValid(iGridSize, byNameSize + 2, resLength - offset)) {
                        return null;
                    }
                    XHeatMapGridItem[] gridItems = new XHeatMapGridItem[iGridSize];
                    for (int i = 0; i < iGridSize; i++) {
                        byte[] byteGridId = subBytes(byteHeatMapHistory, offset, byNameSize); //读取网格点ID
                        String strGridId = new String(byteGridId, "UTF-16LE");//解析成字符串
                        offset += byNameSize;
                        int value = bytesToInt16(subBytes(byteHeatMapHistory, offset, 2));
                        offset += 2;
                        // An unrecognised pollutant name leaves every value in the item null while
                        // parsing still succeeds; a null name throws in the constructor's switch,
                        // so the parse returns null.
                        gridItems[i] = new XHeatMapGridItem(strGridId, pollutant, Integer.toString(value));
                    }
                    XHeatMapEntity heatMapEntity = new XHeatMapEntity(time, gridItems);
                    xHeatMapHistoryEntity.addHeatMap(heatMapEntity);
                }
            } else {
                Log.d("HeatMap", "服务器返回错误内容");
                return null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return xHeatMapHistoryEntity;
    }
}
