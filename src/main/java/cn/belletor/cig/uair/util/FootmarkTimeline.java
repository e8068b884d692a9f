/*
 * Builds the footmark timeline for one selected day by merging the footmarks stored for that day
 * with, on today only, weather-warning entries, calendar-event prediction entries and a
 * current-location entry. setDayOffset picks the day, and the update callbacks save the latest
 * weather, air-quality and AQI data and use them to fill predictions, warnings and the current
 * entry. refresh rebuilds these lists. buildDisplayList sorts everything by start-time string,
 * folds same-place stays under five minutes apart, drops short isolated stays and marks the last
 * trailing stay as CURRENT. Stored footmarks load only after setDayOffset has set a date.
 */
package cn.belletor.cig.uair.util;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import cn.belletor.cig.uair.app.AppSettings;
import cn.belletor.cig.uair.controller.FootmarkService;
import cn.belletor.cig.uair.entity.AllWeatherAirInfo;
import cn.belletor.cig.uair.entity.FootmarkEntity;
import cn.belletor.cig.uair.entity.FootmarkEntity.FootmarkType;
import cn.belletor.cig.uair.entity.GetAQIPredictionByLocation;
import cn.belletor.cig.uair.entity.SWA_DayWeatherInfo;
import cn.belletor.cig.uair.entity.SWA_EarlyWarningInfo;
import cn.belletor.cig.uair.entity.SWA_HourWeatherInfo;
import cn.belletor.cig.uair.entity.SWA_WeatherEntity;
import cn.belletor.cig.uair.entity.WeatherPhenomena;
import cn.belletor.cig.uair.entity.XAirQualityValuePrediction;
import cn.belletor.cig.uair.entity.XAlarmInfo;
import cn.belletor.cig.uair.entity.XWeatherEntity;
import cn.belletor.cig.uair.entity.XWeatherForecastDay;
import cn.belletor.cig.uair.entity.XWeatherForecastHour;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

/**
 * 足迹时间线
 * </p>
 * 将足迹日志、天气预警和预测足迹合并，生成最终的时间线
 *
 */
@SuppressLint("SimpleDateFormat")
public class FootmarkTimeline
{
    /**
     * Selected day as yyyy-MM-dd, written only by setDayOffset and null before its first call; it
     * keys the stored-footmark lookup, is stamped on warning footmarks and is matched against the
     * first ten characters of alarm times.
     */
    private String currentDate;

    /**
     * 3 * 60 * 1000 gives 180000 ms, three minutes.
     */
    private final int refreshIntervalMillis = 3 * 60 * 1000;

    // ------停留超过2分钟的停留点，才画为足迹
    private final int minStayMillis = 2 * 60 * 1000;

    // ------如果同位置的停留相隔不超过5分钟，就合并
    private final int mergeGapMillis = 5 * 60 * 1000;

    // ------是否显示今天
    private boolean isToday = false;

    // ------当前位置的索引
    private int currentIndex = 0;

    // ------最近一次读取后，新增的足迹数量
    private int addedCount = 0;

    // ------最近一次刷新后，天气等信息的引用
    private AllWeatherAirInfo airInfo;
    /**
     * Latest weather entity accepted by onWeatherUpdated; refreshWarnings and loadCurrentFootmark
     * read it again later, so it outlives a single update.
     */
    private XWeatherEntity weatherEntity;
    /**
     * Latest AQI prediction accepted by onAqiPredictionUpdated, reapplied by
     * loadPredictionFootmarks each time the prediction list is regenerated.
     */
    private GetAQIPredictionByLocation aqiPrediction;

    // ------合并后的全部足迹
    private ArrayList<FootmarkEntity> allFootmarks = new ArrayList<FootmarkEntity>();

    // ------存储中读取的足迹
    private ArrayList<FootmarkEntity> storedFootmarks = new ArrayList<FootmarkEntity>();

    // ------当前位置的足迹
    private ArrayList<FootmarkEntity> currentFootmarks = new ArrayList<FootmarkEntity>();

    // ------预警信息的足迹
    private ArrayList<FootmarkEntity> warningFootmarks = new ArrayList<FootmarkEntity>();

    // ------天气预告的足迹
    private ArrayList<FootmarkEntity> predictionFootmarks = new ArrayList<FootmarkEntity>();

    /**
     * Supplies the stored footmarks for one day, looked up by a yyyy-MM-dd string.
     */
    private FootmarkService footmarkDao = new FootmarkService();

    // 返回不晚于给定时间（HH:mm）的最远整点，距现在的小时数；没有则为-1
    private int findHourOffset(String hourMin)
    {
    	// Stays -1 when no whole hour up to the end of today falls at or before hourMin, for
    	// example when hourMin is earlier than the next whole hour.
    	int offset = -1;
    	
    	// Checks each of the next 24 whole hours. Setting HOUR_OF_DAY past 23 relies on the
    	// lenient Calendar rolling into the next day; checking stops once a label falls on the next
    	// day. The last offset whose label is not after hourMin wins, so the result is the largest
    	// such offset among today's hours, not the first.
    	for (int hrOffset = 1, maxHr = 24; hrOffset <= maxHr; hrOffset++)
    	{
    		// A fresh Calendar on each pass keeps every offset measured from the present moment
    		// instead of adding up on one instance.
    		Calendar cal = Calendar.getInstance();
    		int today = cal.get(Calendar.DAY_OF_YEAR);
    		cal.set(Calendar.HOUR_OF_DAY, cal.get(Calendar.HOUR_OF_DAY) + hrOffset);
    		cal.set(Calendar.MINUTE, 0);
    		if (cal.get(Calendar.DAY_OF_YEAR) != today) { break; }
    		Date lineDate = cal.getTime();
    		SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
    		String lineStr = sdf.format(lineDate);
    		// Labels are zero-padded HH:mm, so string order equals time order. Example at 14:20
    		// with hourMin "17:30": offsets 1, 2 and 3 give 15:00, 16:00 and 17:00 and match,
    		// while offset 4 gives 18:00 and fails, so the result is 3. The "24:00" bound can
    		// never fail for an HH:mm label.
    		if (hourMin.compareTo(lineStr) >= 0 && lineStr.compareTo("24:00") < 0)
    		{
    			offset = hrOffset;
    		}
    	}
    	
    	// Callers treat only values above zero as usable offsets.
    	return offset;
    }
    
    // 停留点与移动点相邻，或停留时间足够长，才画为足迹
    private boolean isLongStay(ArrayList<FootmarkEntity> fpList, int fpIdx)
    {
        // fpIdx must be a valid index; mergeFootmarks passes it only while a stay is pending, when
        // it is at least 0.
        FootmarkEntity fp = fpList.get(fpIdx);
        // Any type other than STAY, or a null entry, falls through to false.
        if (fp != null && fp.footmarkType == FootmarkType.STAY)
        {
            FootmarkEntity fp_pre = fpIdx > 0 ? fpList.get(fpIdx - 1) : null;
            FootmarkEntity fp_nxt = fpIdx < fpList.size() - 1 ? fpList.get(fpIdx + 1) : null;
            // A stay directly next to a movement point is kept whatever its length.
            if (fp_pre != null && fp_pre.footmarkType == FootmarkType.IN_THE_WAY)
            {
                return true;
            }
            else if (fp_nxt != null && fp_nxt.footmarkType == FootmarkType.IN_THE_WAY)
            {
                return true;
            }
            else if (fp.getEndTime() - fp.getStartTime() >= minStayMillis)
            {
                // Example: a stay from 10:00:00 to 10:01:30 lasts 90000 ms, below the 120000 ms
                // minimum, so with no neighbouring movement point it is dropped.
                return true;
            }
        }

        return false;
    }

    // ------📌设置当前位置对应的足迹（仅今天）
    private void setCurrentFromAirInfo(AllWeatherAirInfo airInfo)
    {
        // The list holds only one current-location footmark, and each call replaces it.
        currentFootmarks.clear();

        FootmarkEntity fpCurr = new FootmarkEntity();
        fpCurr.setFootmarkType(FootmarkType.CURRENT);
        fpCurr.setContent(AppSettings.getCurrentAddress());

        // ------使用最后一次GPS定位的位置
        fpCurr.startLatitude = AppSettings.getCurrentLat();
        fpCurr.startLongitude = AppSettings.getCurrentLng();

        // ------开始、结束时间均为当前时间
        Long currentTime = Calendar.getInstance().getTimeInMillis();
        // Start and end are the same instant, so this entry has zero duration.
        fpCurr.setStartTime(currentTime);
        fpCurr.setEndTime(currentTime);

        // ------填入PM2.5
        fpCurr.PM25 = (airInfo == null) ? "--" : airInfo.getPM25();

        // ------将当前位置，插到顶部
        currentFootmarks.add(fpCurr);
    }

    // ------用AQI预测，填入预测足迹的PM2.5
    private void fillPm25FromAqiPrediction(GetAQIPredictionByLocation theaqiPrediction)
    {
    	// A null prediction leaves the footmarks untouched, and no "-1" markers are written.
    	if (predictionFootmarks == null || theaqiPrediction == null) {return;}

    	theaqiPrediction.getAQIPrediction6hoursList();
    
    	for (FootmarkEntity fp : predictionFootmarks)
        {
    		String fpTimeStr = fp.getStartTimeStr();
    		// The offset is the number of whole hours from now to the latest hour mark not after
    		// the footmark's start, e.g. 3 for a 17:30 event seen at 14:20, and it selects
    		// getPm25(3).
    		int hrOffset = findHourOffset(fpTimeStr);
    		if (hrOffset > 0 && theaqiPrediction.getPm25(hrOffset) != null)
    		{
    			fp.setPM25(theaqiPrediction.getPm25(hrOffset));
    		}
    		else
    		{
    			// "-1" marks that no prediction covered this time, which includes events already
    			// past or starting before the next whole hour.
    			fp.setPM25("-1");
    		}
        }
    }
    
    private void setCurrentFromWeather(XWeatherEntity weatherEntity)
    {
        // Like the air-info variant, this rebuilds the list with one entry, but PM2.5 comes from
        // the weather entity's air quality.
        currentFootmarks.clear();

        FootmarkEntity fpCurr = new FootmarkEntity();
        fpCurr.setFootmarkType(FootmarkType.CURRENT);
        fpCurr.setContent(AppSettings.getCurrentAddress());

        // ------使用最后一次GPS定位的位置
        fpCurr.startLatitude = AppSettings.getCurrentLat();
        fpCurr.startLongitude = AppSettings.getCurrentLng();

        // ------开始、结束时间均为当前时间
        Long currentTime = Calendar.getInstance().getTimeInMillis();
        fpCurr.setStartTime(currentTime);
        fpCurr.setEndTime(currentTime);

        // ------填入PM2.5
        fpCurr.PM25 = "--";
        // PM2.5 stays "--" unless the entity, its air quality and its PM2.5 value are all present.
        if (weatherEntity != null && weatherEntity.getAirQuality() != null && weatherEntity.getAirQuality().getPm25() != null)
        {
            fpCurr.PM25 = weatherEntity.getAirQuality().getPm25();
        }


        // ------将当前位置，插到顶部
        currentFootmarks.add(fpCurr);
    }

    // ------用PM2.5预测值，填入预测足迹的PM2.5（仅6小时以内）
    private void fillPm25FromPredictions(XAirQualityValuePrediction[] thePredictions)
    {
        if (predictionFootmarks == null || thePredictions == null) {return;}

        for (FootmarkEntity fp : predictionFootmarks)
        {
            String fpTimeStr = fp.getStartTimeStr();
            int hrOffset = findHourOffset(fpTimeStr);
            // The array is indexed by the hour offset itself, and only offsets 1 to 5 are used; a
            // 17:30 event seen at 10:05 has offset 7 and gets "-1" even if the array holds more
            // entries.
            if (hrOffset > 0 && hrOffset < 6 && thePredictions[hrOffset].getPm25() != null)
            {
                fp.setPM25(thePredictions[hrOffset].getPm25());
            }
            else
            {
                fp.setPM25("-1");
            }
        }
    }

    // ------用空气质量、天气数据，更新预测出来的足迹
    private void fillWeatherFromAirInfo(AllWeatherAirInfo theAirInfo)
    {
    	// Returns when no air info has been saved yet, since loadPredictionFootmarks passes the
    	// field even while it is null.
    	if (predictionFootmarks == null || theAirInfo == null) {return;}
        
        for (FootmarkEntity fp : predictionFootmarks)
        {
            String hrMinStr = fp.getStartTimeStr();
            // Events without a start time string get no weather and keep whatever weather fields
            // they already had.
            if (TextUtils.isEmpty(hrMinStr)) { continue; }

            SWA_HourWeatherInfo hourWeather = null;
            // The day forecast serves as the fallback when no hourly slot brackets the event time.
            SWA_DayWeatherInfo dayWeather = theAirInfo.currentDayWeather;
            SWA_HourWeatherInfo[] hourWeatherArr = theAirInfo.weatherEntity == null ? null : theAirInfo.weatherEntity.getHourWeathers();
            // Hour forcast, we need find the closest prediction time
            if (hourWeatherArr != null)
            {
                String preTimeStr = "";
                // Looks for the slot whose time is at or before the event and whose successor is
                // after it. Example: with slots 13:00, 14:00 and 15:00, an event at 14:30 matches
                // at i = 2, so the 14:00 slot is used. An event before the first slot, or at or
                // after the last same-day slot, matches nothing and falls back to the day
                // forecast.
                for (int i = 0; i < hourWeatherArr.length; i++)
                {
                	String timeStr =  hourWeatherArr[i].getFormatForecastTime();
                    if(i > 0)
                    {
                        // If new time string is less than last one, means it is tomorrow's pridiction.
                        if (timeStr.compareTo(preTimeStr) < 0)
                        {
                            // Stops at the first decrease in time, so only the leading run of
                            // same-day slots is searched.
                            break;
                        }
                        // String time comparison, hh:mm
                        else if(!TextUtils.isEmpty(timeStr) && (hrMinStr.compareTo(timeStr) < 0) && (hrMinStr.compareTo(preTimeStr) >= 0))
                        {
                            hourWeather = hourWeatherArr[i-1];
                        }
                    }
                    // Kept so that the next slot can form the pair being tested.
                    preTimeStr = timeStr;
                }
            }

            // 填入天气信息
            WeatherPhenomena weatherPhenomena = null;
            String temperature = "--";
            if (hourWeather != null)
            {
                String weatherPhenomenaNo = hourWeather.getWeatherPhenomenonNo();
                weatherPhenomena = WeatherDictUtil.getWeatherPhenomena(weatherPhenomenaNo, hrMinStr);
                temperature = hourWeather.getTemperature();
            }
            else if (dayWeather != null)
            {
                String weatherPhenomenaNo = dayWeather.getWeatherPhenomenaNo(hrMinStr);
                weatherPhenomena = WeatherDictUtil.getWeatherPhenomena(weatherPhenomenaNo, hrMinStr);
                temperature = dayWeather.getTemperature(hrMinStr);
            }
            // When no phenomenon is found, the temperature is not written either, so the footmark
            // keeps any earlier weather.
            if (weatherPhenomena != null)
            {
                fp.weatherPhenNo = weatherPhenomena.getId();
                fp.weatherPhenName = weatherPhenomena.getName_ch();
                fp.weatherPhenResId = weatherPhenomena.getIcon_res();
                fp.weatherTempeture = temperature;
            }
        }
    }

    // 用空气质量、天气数据，更新预测出来的足迹
    private void fillWeatherFromWeather(XWeatherEntity theWeatherEntity)
    {
        if (predictionFootmarks == null || theWeatherEntity == null) {return;}

        for (FootmarkEntity fp : predictionFootmarks)
        {
            String fpTimeStr = fp.getStartTimeStr();
            if (TextUtils.isEmpty(fpTimeStr)) { continue; }

            XWeatherForecastDay dayWeather = null;
            // Only the first day of the five-day forecast is used as the fallback; it is read
            // again for every footmark, though it does not change inside the loop.
            if (theWeatherEntity.getWeather5dForecast() != null && theWeatherEntity.getWeather5dForecast().getDayWeatherArray() != null
                    && theWeatherEntity.getWeather5dForecast().getDayWeatherArray().length > 0)
            {
                dayWeather = theWeatherEntity.getWeather5dForecast().getDayWeatherArray()[0];
            }

            XWeatherForecastHour hourWeather = null;
            // Hourly slots come from the 12-hour forecast and are scanned with the same bracketing
            // rule as the air-info variant.
            XWeatherForecastHour[] hourWeatherArr = theWeatherEntity.getWeather12hForecast() == null ? null : theWeatherEntity.getWeather12hForecast().getHourWeathers();
            // Hour forcast, we need find the closest prediction time
            if (hourWeatherArr != null)
            {
                String preTimeStr = "";
                for (int j = 0; j < hourWeatherArr.length; j++)
                {
                    String timeStr = hourWeatherArr[j].getFormatForecastTime();
                    if (j > 0)
                    {
                        // If new time string is less than last one, means it is tomorrow's pridiction.
                        if (timeStr.compareTo(preTimeStr) < 0)
                        {
                            break;
                        }
                        // String time comparison, hh:mm
                        else if(!TextUtils.isEmpty(timeStr) && (fpTimeStr.compareTo(timeStr) < 0) && (fpTimeStr.compareTo(preTimeStr) >= 0))
                        {
                            hourWeather = hourWeatherArr[j - 1];
                        }
                    }
                    preTimeStr = timeStr;
                }
            }

            // 填入天气信息
            WeatherPhenomena weatherPhenomena = null;
            String temperature = "--";
            if (hourWeather != null)
            {
                String weatherPhenomenaNo = hourWeather.getWeatherPhenomenonNo();
                weatherPhenomena = WeatherDictUtil.getWeatherPhenomena(weatherPhenomenaNo, fpTimeStr);
                temperature = hourWeather.getTemperature();
            }
            else if (dayWeather != null)
            {
                String weatherPhenomenaNo = dayWeather.getWeatherPhenomenaNo(fpTimeStr);
                weatherPhenomena = WeatherDictUtil.getWeatherPhenomena(weatherPhenomenaNo, fpTimeStr);
                temperature = dayWeather.getTemperature(fpTimeStr);
            }
            if (weatherPhenomena != null)
            {
                fp.weatherPhenNo = weatherPhenomena.getId();
                fp.weatherPhenName = weatherPhenomena.getName_ch();
                fp.weatherPhenResId = weatherPhenomena.getIcon_res();
                fp.weatherTempeture = temperature;
            }
        }
    }

    // 停留点与移动点相邻，或停留时间足够长，才画为足迹
    private boolean isLongStayInAll(int fpIdx)
    {
        // Same test as isLongStay, but neighbours are taken from allFootmarks, where warning and
        // prediction entries sit among the stored points. Only IN_THE_WAY neighbours count, so
        // such an entry placed between a stay and a movement point stops the adjacency rule from
        // applying.
        FootmarkEntity fp = allFootmarks.get(fpIdx);
        if (fp != null && fp.footmarkType == FootmarkType.STAY)
        {
            FootmarkEntity fp_pre = fpIdx > 0 ? allFootmarks.get(fpIdx - 1) : null;
            FootmarkEntity fp_nxt = fpIdx < allFootmarks.size() - 1 ? allFootmarks.get(fpIdx + 1) : null;
            if (fp_pre != null && fp_pre.footmarkType == FootmarkType.IN_THE_WAY)
            {
                return true;
            }
            else if (fp_nxt != null && fp_nxt.footmarkType == FootmarkType.IN_THE_WAY)
            {
                return true;
            }
            else if (fp.getEndTime() - fp.getStartTime() >= minStayMillis)
            {
                return true;
            }
        }

        return false;
    }

    // ------📌将天气预警，添加成足迹
    private void addWarningsFromAirInfo(AllWeatherAirInfo airInfo)
    {
        // On null info or an empty warning array, the method returns before clearing, so warnings
        // already in the list are kept.
        if (airInfo == null) {return;}
        SWA_EarlyWarningInfo[] warningInfoList = airInfo.earlyWaringInfos;
        if (warningInfoList == null || warningInfoList.length <= 0) {return;}
        warningFootmarks.clear();
        for (int i = 0; i < warningInfoList.length; i++)
        {
            SWA_EarlyWarningInfo warningInfo = warningInfoList[i];

            FootmarkEntity fp = new FootmarkEntity();
            fp.setFootmarkType(FootmarkType.WEATHER_WARNING);
            fp.setContent(warningInfo.getTypeNameDec());
			// Stamped with the selected day, not with the warning's own date.
			fp.setDate(currentDate);
            // The publish time string becomes this entry's sort key in buildDisplayList.
            fp.setStartTimeStr(warningInfo.getFormatPublishTime());
            fp.setTypeResId(warningInfo.getRes_id());

            warningFootmarks.add(fp);
        }
    }

    // 将当天的天气预警，添加成足迹
    private void addWarningsFromWeather(XWeatherEntity theWeatherEntity)
    {
        // When the entity has no alarms, the list is left as it is.
        if (theWeatherEntity != null
                && theWeatherEntity.getAlarmInfo() != null
                && theWeatherEntity.getAlarmInfo().length > 0)
        {
            XAlarmInfo[] warningInfoList = theWeatherEntity.getAlarmInfo();
            warningFootmarks.clear();
            for (int i = 0; i < warningInfoList.length; i++)
            {
                XAlarmInfo warningInfo = warningInfoList[i];
                // The first ten characters are compared with currentDate, so alarm times must
                // begin with a yyyy-MM-dd date; alarms from other days are skipped.
                String yyymd = warningInfo.getTime().substring(0,10);
                
                if(currentDate.equals(yyymd) == false)
                {
                	continue;
                }
                
                FootmarkEntity fp = new FootmarkEntity();
                fp.setFootmarkType(FootmarkType.WEATHER_WARNING);
                fp.setContent(warningInfo.getTypeNameDec());
			    fp.setDate(currentDate);
                fp.setStartTimeStr(warningInfo.getFormatPublishTime());
                fp.setTypeResId(warningInfo.getRes_id());

                warningFootmarks.add(fp);
            }
        }
    }

    // ------刷新预警信息（仅今天）
    private void refreshWarnings()
    {
        // Warnings are rebuilt here from the saved airInfo and weatherEntity, and on other days the
        // list stays empty.
        warningFootmarks.clear();
        if (isToday)
        {
            // ------预警信息
            this.addWarningsFromAirInfo(airInfo);
            // addWarningsFromWeather clears the list whenever the weather entity has any alarms,
            // even ones from other days, so the air-info warnings added just before survive only
            // when that entity is null or has no alarms.
            this.addWarningsFromWeather(weatherEntity);
        }
    }

    // 合并同一段时间的足迹
    public ArrayList<FootmarkEntity> mergeFootmarks (ArrayList<FootmarkEntity> timeline_original)
    {
        // 按照开始时间排序，准备处理同一时间的足迹
        ArrayList<FootmarkEntity> timeline = new ArrayList<FootmarkEntity>();

        // The caller's list is sorted in place by start time string, so it is reordered as a side
        // effect.
        Collections.sort(timeline_original, new Comparator<FootmarkEntity>()
        {
            @Override
            public int compare(FootmarkEntity object1,
                               FootmarkEntity object2)
            {
                int timeComp = object1.getStartTimeStr().compareTo(object2.getStartTimeStr());
                if (timeComp == 0)
                {
                    // 对于同一时间的足迹，停留点排在移动点之前
                    if (object1.footmarkType == FootmarkType.STAY && object2.footmarkType == FootmarkType.IN_THE_WAY)
                    {
                        timeComp = -1;
                    }
                    else if (object1.footmarkType == FootmarkType.IN_THE_WAY && object2.footmarkType == FootmarkType.STAY)
                    {
                        timeComp = 1;
                    }
                    else
                    {
                        // Remaining ties are ordered by content; entries equal in time and content
                        // compare as equal, and the stable sort keeps them in input order.
                        timeComp = object1.getContent().compareTo(object2.getContent());
                    }
                }
                return timeComp;
            }
        });

        // 上一个停留点
        FootmarkEntity lastFootmark = null;

        // 上一个停留点的索引
        int lastFootmarkIdx = -1;

        // A single pass keeps at most one pending stay. A stay at the same place within five
        // minutes of the pending one's end takes over its start time and becomes the pending stay,
        // so the earlier entry is dropped. A different stay, or any non-stay, flushes the pending
        // stay if isLongStay accepts it.
        for (int i = 0; i < timeline_original.size(); i++)
        {
            FootmarkEntity footmark = timeline_original.get(i);
            if (footmark.footmarkType == FootmarkType.STAY)
            {
                // 第一个滞留点：记录
                if (lastFootmark == null)
                {
                    lastFootmarkIdx = i;
                }
                // 判断是否重合
                else if (footmark.getContent().equals(lastFootmark.getContent())
                        && (footmark.getStartTime() - lastFootmark.getEndTime() < mergeGapMillis))
                {
                    // Example: stays at the same place from 10:00 to 10:01 and from 10:03 to 10:06
                    // are 2 minutes apart, under 5, so the second becomes 10:00 to 10:06 and only
                    // it can reach the timeline. The entity's start time is changed in place.
                    footmark.setStartTime(lastFootmark.getStartTime());

                    lastFootmarkIdx = i;
                }
                else
                {
                    // 上一个停留点足够长，加入时间线
                    if (this.isLongStay(timeline_original, lastFootmarkIdx))
                    {
                        timeline.add(lastFootmark);
                    }

                    // 更新最后一个滞留点索引
                    lastFootmarkIdx = i;
                }
            }
            else
            {
                if (lastFootmark != null && this.isLongStay(timeline_original, lastFootmarkIdx))
                {
                    timeline.add(lastFootmark);
                }

                timeline.add(footmark);

                // Non-stay entries are always copied through, and setting footmark to null below
                // leaves no pending stay after this pass.
                lastFootmarkIdx = -1;

                // 非停留点之后，重新开始记录停留点
                footmark = null;
            }

            // 记录最后一个停留点
            lastFootmark = footmark;
        }

        // Flushes a stay that is still pending at the end of the list.
        if (lastFootmark != null && this.isLongStay(timeline_original, lastFootmarkIdx))
        {
            timeline.add(lastFootmark);
        }

        // 最后一个停留点（其后没有移动点），画为当前位置
        for (int i = timeline.size() - 1; i >= 0; i--)
        {
            // Scanning from the end, types other than STAY and IN_THE_WAY are skipped. The first
            // STAY found becomes CURRENT, but if an IN_THE_WAY is reached first, nothing changes.
            FootmarkEntity fp = timeline.get(i);
            if (fp.footmarkType == FootmarkType.STAY)
            {
                fp.setFootmarkType(FootmarkType.CURRENT);
                break;
            }
            else if (fp.footmarkType == FootmarkType.IN_THE_WAY)
            {
                break;
            }
        }

        return timeline;
    }

    // 从数据库，读取某天的记录，并生成足迹
    public ArrayList<FootmarkEntity> getFootmarksForDate(Date date)
    {
        ArrayList<FootmarkEntity> footmarks = new ArrayList<FootmarkEntity>();

        // ------将所有足迹，按照顺序添加到列表中
        SimpleDateFormat displayFormat_dayFormat = new SimpleDateFormat("yyyy-MM-dd");
        // Unlike loadStoredFootmarks, this reads any given date and uses no instance state apart
        // from the service.
        String dateStr = displayFormat_dayFormat.format(date);
        ArrayList<FootmarkEntity> fpList = footmarkDao.getFootmarksByDay(dateStr);
        footmarks.addAll(fpList);

        // ------将停留超时的长停留点，同位置重合的停留点进行合并
        footmarks = this.mergeFootmarks(footmarks);

        return footmarks;
    }

    // 从存储、预警、预测、GPS更新，生成完整的足迹
    public void refresh() {
        // ------清空旧列表
        allFootmarks.clear();

        // ------从数据库缓存，读取之前读取的足迹
        this.loadStoredFootmarks();

        // 预警信息的足迹
        this.refreshWarnings();

        // 预测生成后续的足迹
        this.loadPredictionFootmarks();

        // 天气数据等，更新现在的足迹
        this.loadCurrentFootmark();
    }

    public void setDayOffset(int dayOffset)
    {
    	// ------今天
        if (dayOffset == 0)
        {
            this.isToday = true;
        }
        else
        {
            this.isToday = false;
        }

        // 往前数dayOffset天的日期：yyyy-MM-dd
        Calendar calendar = Calendar.getInstance();
        // Example: an offset of 1 gives yesterday's date with isToday false, and a negative offset
        // gives a future date. Only the day state changes here; the lists are rebuilt on the next
        // refresh or buildDisplayList.
        calendar.add(Calendar.DAY_OF_YEAR, -dayOffset);
        Date displayDate = calendar.getTime();
        SimpleDateFormat displayFormat_dayFormat = new SimpleDateFormat("yyyy-MM-dd");
        String dateStr = displayFormat_dayFormat.format(displayDate);


        this.currentDate = dateStr;
    }

    // 天气更新，仅今天，才刷新信息
    public void onAirInfoUpdated(AllWeatherAirInfo theAirInfo)
    {
        // Ignored on any day but today, and for info not about the current date. The info is saved
        // before filling, so a later loadPredictionFootmarks can apply it again.
        if (theAirInfo == null || !isToday || theAirInfo.isCurrentDateInfo() == false) { return; }

        // 保存天气信息
        airInfo = theAirInfo;

        // 用空气质量、天气数据，更新预测出来的足迹
        this.fillWeatherFromAirInfo(airInfo);

        // 设置当前位置对应的足迹
        this.setCurrentFromAirInfo(theAirInfo);

        // ------预警信息
        this.addWarningsFromAirInfo(theAirInfo);
    }

    // AQI预测更新，仅今天，才刷新信息
    public void onAqiPredictionUpdated(GetAQIPredictionByLocation aqiPre)
    {
        // The prediction is applied and kept, so predictions regenerated later also get these
        // values from it.
        if (aqiPre == null || !isToday) { return; }

        aqiPrediction = aqiPre;

        // 用空气质量更新预测出来的足迹
        this.fillPm25FromAqiPrediction(aqiPre);
    }
    
    public void onWeatherUpdated(XWeatherEntity theWeatherEntity)
    {
        // Uses the same filtering as onAirInfoUpdated. loadPredictionFootmarks does not apply this
        // entity again, so its weather reaches only the prediction footmarks present now, while
        // warnings and the current footmark read the saved field later.
        if (theWeatherEntity == null || !isToday || theWeatherEntity.isCurrentDateInfo() == false) { return; }

        // 保存天气信息
        weatherEntity = theWeatherEntity;

        // 用空气质量、天气数据，更新预测出来的足迹
        this.fillWeatherFromWeather(theWeatherEntity);

        // 设置当前位置对应的足迹
        this.setCurrentFromWeather(theWeatherEntity);

        // ------预警信息
        this.addWarningsFromWeather(theWeatherEntity);
    }

    // PM2.5预测更新，仅今天，才刷新信息
    public void onPm25PredictionsUpdated(XAirQualityValuePrediction[] pm25Predictions)
    {
        // The array is not stored, so prediction footmarks regenerated later do not receive these
        // values.
        if (pm25Predictions == null || !isToday) { return; }

        // 用PM2.5预测，更新预测出来的足迹
        this.fillPm25FromPredictions(pm25Predictions);
    }

    public void loadStoredFootmarks()
    {
        // Nothing loads until setDayOffset has set a date.
        if (currentDate == null)
        {
            return;
        }

        // 从数据库缓存，读取之前读取的足迹
        int previousCount = storedFootmarks.size();
        storedFootmarks.clear();
        // The field is replaced by the list the service returns.
        storedFootmarks = footmarkDao.getFootmarksByDay(currentDate);
        // Example: 8 stored footmarks before and 11 now give 3; after switching to a day with
        // fewer entries, the count is negative.
        addedCount = storedFootmarks.size()- previousCount;
    }

    //============================================================================================
    // 显示用足迹列表
    //============================================================================================

    /**
     * 将足迹合并显示
     *
     * @param resultList the result list
     */
    public void buildDisplayList(ArrayList<FootmarkEntity> resultList)
    {
        // ------从数据库缓存，读取之前读取的足迹
        this.loadStoredFootmarks();

        // 合并足迹
        allFootmarks.clear();
        // On other days the display holds only stored footmarks, since the warning and prediction
        // lists are added for today only.
        allFootmarks.addAll(storedFootmarks);

        // 存储中最后一个足迹，用于定位当前位置
        FootmarkEntity fpForComp = null;

        if (isToday)
        {
            if (storedFootmarks.size() > 0)
            {
                // The last stored footmark in load order marks where the current position sits
                // once everything is sorted.
                fpForComp = storedFootmarks.get(storedFootmarks.size() - 1);
            }

            // 加入预警信息
            allFootmarks.addAll(warningFootmarks);

            // 加入预测信息
            allFootmarks.addAll(predictionFootmarks);
        }

        // 按照开始时间排序，准备处理同一时间的足迹
        Collections.sort(allFootmarks, new Comparator<FootmarkEntity>()
        {
            @Override
            public int compare(FootmarkEntity object1,
                               FootmarkEntity object2)
            {
                // Same ordering as mergeFootmarks; warnings sort by publish time, and predictions
                // by their own start time strings, among the stored points.
                int timeComp = object1.getStartTimeStr().compareTo(object2.getStartTimeStr());
                if (timeComp == 0)
                {
                    // 对于同一时间的足迹，停留点排在移动点之前
                    if (object1.footmarkType == FootmarkType.STAY && object2.footmarkType == FootmarkType.IN_THE_WAY)
                    {
                        timeComp = -1;
                    }
                    else if (object1.footmarkType == FootmarkType.IN_THE_WAY && object2.footmarkType == FootmarkType.STAY)
                    {
                        timeComp = 1;
                    }
                    else
                    {
                        timeComp = object1.getContent().compareTo(object2.getContent());
                    }
                }
                return timeComp;
            }
        });

        // 更新当前位置的索引
        if (fpForComp == null)
        {
            currentIndex = 0;
        }
        else
        {
            // currentIndex is a position in the sorted allFootmarks before stays are merged or
            // dropped, so it need not match a position in resultList; indexOf returns the first
            // element equal to the last stored footmark.
            currentIndex = allFootmarks.indexOf(fpForComp);
        }

        // 同一位置相隔不超过5分钟的停留点，合并为一条
        if (resultList != null)
        {
            // 清空结果列表
            resultList.clear();

            // 上一个停留点
            FootmarkEntity lastFootmark = null;

            // 上一个停留点的索引
            int lastFootmarkIdx = -1;

            // Uses the same one-pending-stay folding as mergeFootmarks, but output goes into
            // resultList and length checks use neighbours in allFootmarks. With a null resultList,
            // only allFootmarks and currentIndex are updated.
            for (int i = 0; i < allFootmarks.size(); i++)
            {
                FootmarkEntity footmark = allFootmarks.get(i);
                if (footmark.footmarkType == FootmarkType.STAY)
                {
                    // 第一个滞留点：记录
                    if (lastFootmark == null)
                    {
                        lastFootmarkIdx = i;
                    }
                    // 判断是否重合
                    else if (footmark.getContent().equals(lastFootmark.getContent())
                            && (footmark.getStartTime() - lastFootmark.getEndTime() < mergeGapMillis))
                    {
                        footmark.setStartTime(lastFootmark.getStartTime());

                        lastFootmarkIdx = i;
                    }
                    else
                    {
                        // 上一个停留点足够长，加入结果
                        if (this.isLongStayInAll(lastFootmarkIdx))
                        {
                            resultList.add(lastFootmark);
                        }

                        // 更新最后一个滞留点索引
                        lastFootmarkIdx = i;
                    }
                }
                else
                {
                    if (lastFootmark != null && this.isLongStayInAll(lastFootmarkIdx))
                    {
                        resultList.add(lastFootmark);
                    }

                    resultList.add(footmark);

                    lastFootmarkIdx = -1;

                    // 非停留点之后，重新开始记录停留点
                    footmark = null;
                }

                // 记录最后一个停留点
                lastFootmark = footmark;
            }

            if (lastFootmark != null && this.isLongStayInAll(lastFootmarkIdx))
            {
                resultList.add(lastFootmark);
            }
        }

        // 最后一个停留点（其后没有移动点），画为当前位置
        if (resultList != null)
        {
            // Same trailing-stay marking as in mergeFootmarks.
            for (int i = resultList.size() - 1; i >= 0; i--)
            {
                FootmarkEntity fp = resultList.get(i);
                if (fp.footmarkType == FootmarkType.STAY)
                {
                    fp.setFootmarkType(FootmarkType.CURRENT);
                    break;
                }
                else if (fp.footmarkType == FootmarkType.IN_THE_WAY)
                {
                    break;
                }
            }
        }
    }

    public boolean isDayOffsetActive(int dayOffset)
    {
        // 往前数dayOffset天的日期：yyyy-MM-dd
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_YEAR, -dayOffset);
        Date displayDate = calendar.getTime();
        SimpleDateFormat displayFormat_dayFormat = new SimpleDateFormat("yyyy-MM-dd");
        String dateStr = displayFormat_dayFormat.format(displayDate);

        // Example: after setDayOffset(2), isDayOffsetActive(2) is true and isDayOffsetActive(0) is
        // false. Before any setDayOffset, currentDate is null and isToday is false, so every
        // nonzero offset returns true and 0 returns false.
        if (currentDate == null || currentDate.equals(dateStr))
        {
            boolean newIsToday = dayOffset == 0;
            if (isToday == newIsToday)
            {
                return true;
            }
            else
            {
                return false;
            }
        }
        else
        {
            return false;
        }
    }

    /**
     * 生成预测足迹（仅今天）
     *
     */
    public void loadPredictionFootmarks()
    {
        // The old list is cleared and then, for today, replaced by the calendar reader's list, so
        // on other days it stays empty.
        predictionFootmarks.clear();

        if (isToday) {
            predictionFootmarks = CalendarEventReader.readCalendarEvents();

            // Both fills use the values saved by the update callbacks and do nothing while those
            // are still null.
            this.fillWeatherFromAirInfo(airInfo);

            this.fillPm25FromAqiPrediction(aqiPrediction);
        }
    }

    // 刷新当前位置的足迹（仅今天）
    public void loadCurrentFootmark()
    {
        currentFootmarks.clear();

        if (isToday)
        {
            // For today, the current footmark is rebuilt only when FootmarkRecorder.isRecent()
            // holds, using the saved weather entity; if none is saved, its PM2.5 is "--".
            if (FootmarkRecorder.isRecent())
            {
                this.setCurrentFromWeather(weatherEntity);
            }
        }
    }

    public int getCurrentIndex()
    {
        // Set by buildDisplayList; 0 before its first run or when no stored footmark exists.
        return currentIndex;
    }

}
