/*
 * Turns a stream of location fixes and PM2.5 readings into footmark records, each a stretch of
 * either staying in one place or moving. onLocationChanged keeps the previous and current fix and
 * classifies each new one with a five-state machine, using a 200 m distance threshold and a 30 m/s
 * speed limit. buildFootmark then either extends the current FootmarkEntity or replaces it with a
 * new one. onPm25Changed accepts only coordinates equal to the current fix, so a reading must
 * arrive after the fix it belongs to. It stores the reading on a stay record or adds an inhaled
 * amount to a moving one.
 */
package cn.belletor.cig.uair.util;

import android.util.Log;

import cn.belletor.cig.uair.entity.FootmarkEntity;
import cn.belletor.cig.uair.entity.Pm25InhaleEntity;

import java.util.Calendar;

public class FootmarkState {

    /**
     * The record being extended; buildFootmark replaces it whenever a new stay or move begins, so
     * a caller holding the old reference keeps the finished record.
     */
    private FootmarkEntity footmarkEntity = null;
    /**
     * Recreated by every buildFootmark call; onPm25Changed updates this same object for each
     * reading after a fix and adds it to the list only if the list does not already contain it.
     */
    private Pm25InhaleEntity pm25InhaleEntity = null;
    private double previousLatitude;
    private double previousLongitude;
    private long previousTime;
    private double currentLatitude;
    private double currentLongitude;
    private long currentTime;
    private double distance;
    private StateType previousStateType;
    private StateType currentStateType;
    /**
     * Anchor of the current stretch: while staying, distance is measured from here. It moves to
     * the previous fix whenever the state switches between staying and moving, or a jump is
     * rejected.
     */
    private double startLatitude;
    private double startLongitude;
    private long startTime;
    private boolean isFirstFix = true;
    private String content;
    private int previousPm25;
    private int currentPm25;
    /**
     * End of the interval already counted for inhalation; 0 means no reading has been counted yet.
     */
    private long pm25Time;

    // 角度转弧度
    private static double toRadians(double angdeg) {
        return Math.PI * angdeg / 180.0;
    }

    /**
     * 返回参数之间的实际距离
     *
     * @param lat_a 源纬度
     * @param lng_a 源经度
     * @param lat_b 目的纬度
     * @param lng_b 目的经度
     * @return 距离（米，取整）
     */
    public static double distanceMeters(double lat_a, double lng_a, double lat_b, double lng_b) {
        // Haversine great-circle distance on a sphere of the WGS-84 equatorial radius; two points
        // 0.001 degrees of latitude apart give about 111.3 m, stored as 111.0 after the step
        // below.
        double R = 6378137;

        lat_a = toRadians(lat_a);
        lng_a = toRadians(lng_a);

        lat_b = toRadians(lat_b);
        lng_b = toRadians(lng_b);

        double d = 2 * Math.asin(Math.sqrt(Math.pow(Math.sin((lat_a - lat_b) / 2), 2) //
                + Math.cos(lat_a) * Math.cos(lat_b) * Math.pow(Math.sin((lng_a - lng_b) / 2), 2)));

        d = d * R;

        // 整数除法，结果截断为整米
        d = Math.round(d * 10000) / 10000;

        return d;

    }

    /**
     * BEGIN outlasts the first fix only while each following fix is rejected as a jump; the first
     * accepted fix turns it into START_STAY or START_IN_THE_WAY.
     */
    enum StateType {
        BEGIN, // 开始标志
        START_IN_THE_WAY, // 开始在移动（开始时间，开始维度，开始经度，当前经纬时间）
        START_STAY, // 开始停止（开始时间，开始维度，开始经度，当前经纬时间）
        IN_THE_WAY, // 移动中（当前经纬度，当前时间，累加距离）
        STAY, // 停止（当前经纬度，当前时间）
    }

    private void buildFootmark() {
        // A fresh sample per fix makes the readings after this fix fill a new list entry instead
        // of overwriting the previous fix's entry.
        pm25InhaleEntity = new Pm25InhaleEntity();
        // When the very first record, a stay opened at BEGIN, turns out to be the start of a move,
        // the same entity becomes a moving record and keeps its start time and point.
        if (StateType.START_IN_THE_WAY.equals(currentStateType) && StateType.BEGIN.equals(previousStateType)) {
            footmarkEntity.setFootmarkType(FootmarkEntity.FootmarkType.IN_THE_WAY);
            footmarkEntity.setDistance(footmarkEntity.distance + distance);
            footmarkEntity.setEndTime(currentTime);
            footmarkEntity.setEndLatitude(String.valueOf(currentLatitude));
            footmarkEntity.setEndLongitude(String.valueOf(currentLongitude));
            footmarkEntity.setContent(footmarkEntity.getContentInTheWay());
        } else if (StateType.START_IN_THE_WAY.equals(currentStateType) && !StateType.BEGIN.equals(previousStateType)) {
            // Any later start of a move opens a fresh record, running from the anchor that
            // onLocationChanged has just set to the previous fix, to the current fix.
            footmarkEntity = new FootmarkEntity();
            footmarkEntity.setFootmarkType(FootmarkEntity.FootmarkType.IN_THE_WAY);
            footmarkEntity.setDate(DateUtils.formatNow("yyyy-MM-dd"));
            footmarkEntity.setDistance(footmarkEntity.distance + distance);
            footmarkEntity.setStartTime(startTime);
            footmarkEntity.setStartLatitude(String.valueOf(startLatitude));
            footmarkEntity.setStartLongitude(String.valueOf(startLongitude));
            footmarkEntity.setEndTime(currentTime);
            footmarkEntity.setEndLatitude(String.valueOf(currentLatitude));
            footmarkEntity.setEndLongitude(String.valueOf(currentLongitude));
            footmarkEntity.setContent(footmarkEntity.getContentInTheWay());
        } else if (StateType.IN_THE_WAY.equals(currentStateType)) {
            // Continued movement adds the leg from the previous fix to the running distance.
            footmarkEntity.setDistance(footmarkEntity.distance + distance);
            footmarkEntity.setEndTime(currentTime);
            footmarkEntity.setEndLatitude(String.valueOf(currentLatitude));
            footmarkEntity.setEndLongitude(String.valueOf(currentLongitude));
            footmarkEntity.setContent(footmarkEntity.getContentInTheWay());
        } else if (StateType.START_STAY.equals(currentStateType) && !StateType.BEGIN.equals(previousStateType)
                || StateType.BEGIN.equals(currentStateType)) {
            // && binds tighter than ||, so this branch runs for a START_STAY that follows a move
            // or a stay, and for every BEGIN, meaning the first fix and each rejected jump before
            // any move; each one opens a new stay record from the anchor.
            footmarkEntity = new FootmarkEntity();
            footmarkEntity.setFootmarkType(FootmarkEntity.FootmarkType.STAY);
            footmarkEntity.setDate(DateUtils.formatNow("yyyy-MM-dd"));
            footmarkEntity.setContent(content);
            footmarkEntity.setStartTime(startTime);
            footmarkEntity.setStartLatitude(String.valueOf(startLatitude));
            footmarkEntity.setStartLongitude(String.valueOf(startLongitude));
            footmarkEntity.setEndTime(currentTime);
            footmarkEntity.setEndLatitude(String.valueOf(currentLatitude));
            footmarkEntity.setEndLongitude(String.valueOf(currentLongitude));
        } else if (StateType.STAY.equals(currentStateType) || StateType.START_STAY.equals(currentStateType)
                && StateType.BEGIN.equals(previousStateType)) {
            // A continuing stay, or the first stay after BEGIN, which reuses the record opened at
            // BEGIN, only moves the end time and end point; distance is not added while staying.
            footmarkEntity.setEndTime(currentTime);
            footmarkEntity.setContent(content);
            footmarkEntity.setEndLatitude(String.valueOf(currentLatitude));
            footmarkEntity.setEndLongitude(String.valueOf(currentLongitude));
        }
    }

    public FootmarkEntity getFootmarkEntity() {
        return footmarkEntity;
    }

    /**
     * Longitude comes first here, unlike in distanceMeters and onPm25Changed; content is copied
     * only into stay records.
     */
    public void onLocationChanged(double longitude, double latitude, String content) {
        Log.i("FootmarkLoc", longitude + " " + latitude + " " + content);
        // 判断开始地点和结束地点状态
        this.content = content;
        // The first fix seeds start, previous and current with the same point and time, and opens
        // a stay record through the BEGIN branch of buildFootmark.
        if (isFirstFix) {
            isFirstFix = false;
            startLatitude = latitude;
            startLongitude = longitude;
            startTime = Calendar.getInstance().getTimeInMillis();
            previousStateType = StateType.BEGIN;
            previousLatitude = latitude;
            previousLongitude = longitude;
            previousTime = startTime;
            currentStateType = StateType.BEGIN;
            currentTime = startTime;
            currentLongitude = longitude;
            currentLatitude = latitude;
            distance = 0;
            buildFootmark();
            return;
        } else {
            // 上次地点和时间，上次的状态，当前实时需要跟这些进行比较
            previousLatitude = currentLatitude;
            previousLongitude = currentLongitude;
            previousTime = currentTime;
            previousStateType = currentStateType;
            // 当前时间，经纬度，状态
            currentLatitude = latitude;
            currentLongitude = longitude;
            currentTime = Calendar.getInstance().getTimeInMillis();
            // 计算两点之间的距离：停留时与开始点比较，移动时与上一个点比较
            if (StateType.BEGIN.equals(previousStateType) || StateType.START_STAY.equals(previousStateType)
                    || StateType.STAY.equals(previousStateType)) {
                // While staying, small drifts are not summed: the state flips to moving only once
                // a fix is 200 m from the anchor. While moving, each leg is measured on its own,
                // so a single leg under 200 m ends the move.
                distance = distanceMeters(startLatitude, startLongitude, currentLatitude, currentLongitude);
            } else {
                distance = distanceMeters(previousLatitude, previousLongitude, currentLatitude, currentLongitude);
            }
            // 当实际移动距离达到200米才开始判断
            if (distance >= 200) { // 如果距离大于200米，就是移动，立即算速度
                // distance * 1000 over milliseconds gives metres per second; example: 300 m in
                // 10000 ms is 30 m/s, not above the limit, so it counts as a move. After a stay,
                // the distance runs from the anchor but the time only from the previous fix.
                double speed = distance * 1000 / (currentTime - previousTime);
                Log.i("FootmarkLoc", "Speed: " + speed + " m/s");
                if (speed > 30) { // 速度大于30米每秒，判定为“不靠谱”的两个点，将开始点设置为上一个点
                    // A too-fast jump is not recorded as a move; the anchor moves to the previous
                    // fix, and the jumped-to point becomes the end of a stay record.
                    startLatitude = previousLatitude;
                    startLongitude = previousLongitude;
                    startTime = previousTime;
                    // 设置地点状态
                    currentStateType = previousStateType == StateType.BEGIN ? StateType.BEGIN : StateType.START_STAY; // 保留BEGIN标志
                    buildFootmark();
                    return;
                }
                // 根据上次的状态判断移动状态
                if (StateType.BEGIN.equals(previousStateType)) { // 从BEGIN开始的移动
                    currentStateType = StateType.START_IN_THE_WAY;
                } else if (StateType.START_IN_THE_WAY.equals(previousStateType) // 继续移动
                        || StateType.IN_THE_WAY.equals(previousStateType)) {
                    currentStateType = StateType.IN_THE_WAY;
                } else if (StateType.START_STAY.equals(previousStateType) || StateType.STAY.equals(previousStateType)) {
                    // A move that leaves a stay starts at the last fix still counted as staying.
                    startLatitude = previousLatitude;
                    startLongitude = previousLongitude;
                    startTime = previousTime;
                    // 上一个状态为停留时，设置为移动起点
                    currentStateType = StateType.START_IN_THE_WAY;
                }
            } else { // 静止状态
                if (StateType.BEGIN.equals(previousStateType)) { // 从BEGIN开始的静止
                    currentStateType = StateType.START_STAY;
                } else if (StateType.START_IN_THE_WAY.equals(previousStateType) // 由移动转为静止
                        || StateType.IN_THE_WAY.equals(previousStateType)) {
                    // A stay that ends a move starts at the last fix still counted as moving.
                    startLatitude = previousLatitude;
                    startLongitude = previousLongitude;
                    startTime = previousTime;
                    currentStateType = StateType.START_STAY;
                } else if (StateType.START_STAY.equals(previousStateType) || StateType.STAY.equals(previousStateType)) {
                    currentStateType = StateType.STAY;
                }
            }
            Log.i("FootmarkLoc", "footmarkState--currentStateType:" + currentStateType.name() + ",lastStateType:" + previousStateType.name());
            // buildFootmark must run after the state and anchor updates above, since it reads all
            // of them.
            buildFootmark();
        }
    }

    /**
     * Latitude comes before longitude here, and both arrive as text.
     */
    public void onPm25Changed(String latitude, String longitude, int pm25) {
        // 判断location回调回来的位置与pm25真正的位置是否在同一个点
        if (!latitude.equals(currentLatitude + "") || !longitude.equals(currentLongitude + "")) {
            // Coordinates are compared as strings with the default text of the stored doubles, so
            // the caller must pass exactly that text; a reading for an earlier fix is dropped.
            return;
        }
        previousPm25 = currentPm25;
        currentPm25 = pm25;
        // 没有足迹时不修改
        if (footmarkEntity != null) {
            // 上次为停留状态时，从上次定位时间开始计算吸入量 (only for the fix's first reading: a second one,
            // e.g. the cached weather then the fresh one, must not count the interval again)
            if ((StateType.STAY.equals(previousStateType) || StateType.START_STAY.equals(previousStateType))
                    && pm25Time != currentTime || pm25Time == 0) {
                // After a stay, or before any reading at all, there is no earlier reading on the
                // way, so the interval runs from the last fix with a flat concentration.
                previousPm25 = pm25;
                pm25Time = previousTime;
            }
            // A stay record keeps only the latest reading as its value; nothing is integrated
            // while staying, though pm25Time still advances.
            if (footmarkEntity.footmarkType.equals(FootmarkEntity.FootmarkType.STAY)) {
                footmarkEntity.setPM25(currentPm25 + "");
            } else if (footmarkEntity.footmarkType.equals(FootmarkEntity.FootmarkType.IN_THE_WAY)) {
                double speed = 0.1;// 假设的呼吸速率
                // Trapezoid rule over the minutes since pm25Time at the fixed rate. Example:
                // 120000 ms with readings 40 then 60 gives 2 × 0.1 × 50 = 10, and 65 % of that,
                // 6.5, is added to the lung total.
                double pmInhale = (currentTime - pm25Time + 0.0)
                        / 60000 * speed * (previousPm25 + currentPm25) / 2;
                footmarkEntity.setInhalePM25(footmarkEntity.inhalePM25 + pmInhale + "");
                footmarkEntity.setLungPM25(footmarkEntity.lungPM25 + pmInhale * 0.65 + "");

                if (pm25InhaleEntity != null) {
                    // The sample holds the time elapsed since the anchor and the running inhaled
                    // total truncated to int, so readings after the same fix overwrite one sample.
                    pm25InhaleEntity.setTime(currentTime - startTime);
                    pm25InhaleEntity.setPm25((int) footmarkEntity.inhalePM25);
                    if (!footmarkEntity.getPm25InhaleList().contains(pm25InhaleEntity))
                        footmarkEntity.getPm25InhaleList().add(pm25InhaleEntity);
                }
            }
            // Marks the interval as counted up to this fix, so a further reading for the same fix
            // adds nothing to a moving record.
            pm25Time = currentTime;
        }
    }
}
