/*
 * Shows air-quality details for one area, using an AQIEntity that arrives as an intent extra or
 * from saved state. onCreate creates the data services and binds views, and setData fills in the
 * current readings with grade colors. getAirQualityData then draws the cached near-hours result
 * and asks AirQualityRepository to reload when the cache is expired; XUpdateView passes fresh
 * results to XUpdateAirQualityView, which fills the history chart, the future value chart, the
 * range list and the next-day values. Seven pollutant tabs, three visible at a time, set the
 * shared mPollutant field that every chart builder and the range adapter read. getData is a
 * separate AqiDataService path whose three callbacks share the count field.
 */
package cn.belletor.cig.uair.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import cn.belletor.cig.uair.R;
import cn.belletor.cig.uair.app.AppSettings;
import cn.belletor.cig.uair.controller.AirQualityRepository;
import cn.belletor.cig.uair.controller.AqiDataService;
import cn.belletor.cig.uair.entity.AQIEntity;
import cn.belletor.cig.uair.entity.AQIHistory24Hour;
import cn.belletor.cig.uair.entity.AQIPrediction;
import cn.belletor.cig.uair.entity.AirQualityData;
import cn.belletor.cig.uair.entity.GetAQIPredictionByLocation;
import cn.belletor.cig.uair.entity.GetTomorrowPredictionByCity;
import cn.belletor.cig.uair.entity.XAirQuality;
import cn.belletor.cig.uair.entity.XAirQualityNearHoursEntity;
import cn.belletor.cig.uair.entity.XAirQualityNearHoursResult;
import cn.belletor.cig.uair.entity.XAirQualityRangePrediction;
import cn.belletor.cig.uair.entity.XAirQualityRangePredictionHashMap;
import cn.belletor.cig.uair.entity.XAirQualityRangePredictionSingle;
import cn.belletor.cig.uair.entity.XAirQualityValuePrediction;
import cn.belletor.cig.uair.entity.XDailyAQIPrediction;
import cn.belletor.cig.uair.util.AqiUtils;
import cn.belletor.cig.uair.util.DateUtils;
import cn.belletor.cig.uair.view.AutoHeightListView;
import cn.belletor.cig.uair.view.ChartView;
import cn.belletor.cig.uair.view.ChartView.Viewstyle;

import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.iaf.framework.activity.BaseActivity;
import net.iaf.framework.exception.IException;
import net.iaf.framework.request.AsyncRequest;
import net.iaf.framework.util.LogUtil;
import net.iaf.framework.util.NetworkUtils;

/**
 * @Name AirQualityActivity
 * @Description 空气质量
 */
public class AirQualityActivity extends BaseActivity {
	/**
	 * Page name reported to MobclickAgent in pairs: onPageStart in onResume and onPageEnd in
	 * onPause.
	 */
	private static final String mPageName = "Home/AQI";

	/**
	 * Key used both for the intent extra and for the saved-state bundle entry that hold the
	 * serialized AQIEntity.
	 */
	public static String KEY_AQI_ENTITY = "aqi_entity";

	/**
	 * Plain fields show the current readings from mAQIEntity; the *_to fields show the next-day
	 * prediction filled by XUpdateAirQualityNextDayView or updateTomorrowAQIViewSuccess.
	 */
	private TextView txt_air_value, txt_pm25_value, txt_pm10_value,
			txt_NO2_value, txt_CO_value, txt_O3_value, txt_SO2_value,
			txt_pm25_value_to, txt_pm10_value_to, txt_NO2_value_to,
			txt_CO_value_to, txt_O3_value_to, txt_SO2_value_to, txt_comm_title,
			txt_address, txt_update_time, txt_attention, txt_air_des, txt_tips,
			txt_no_trend;
	private ImageButton btn_back;
	/**
	 * The lay_* sections are shown or hidden depending on whether data arrived, while
	 * container_ago and container_feature each receive a newly built ChartView on every redraw.
	 */
	private LinearLayout container_ago, container_feature, lay_ago_24,
			lay_future_6, lay_future_48, lay_feature_to;
	private ScrollView scroll_data;

	private AutoHeightListView list_feature, list_grade;
	/**
	 * Tab layouts in order AQI, PM25, PM10, NO2, CO, O3, SO2, so the list index matches the index
	 * UpdatePollutant and drawArrow use; the left and right arrow handlers toggle visibility
	 * through this list.
	 */
	private List<LinearLayout> mPM25Titles;
	/**
	 * Ten entries rather than seven because tabs four, six and seven each have two text lines;
	 * setTitleColor greys them all and then darkens the selected tab.
	 */
	private List<TextView> mPM25TitlesTextList;
	private LinearLayout txt_pm25_title, txt_pm25_title1, txt_pm25_title2,
			txt_pm25_title3, txt_pm25_title4, txt_pm25_title5,
			txt_pm25_title6, txt_pm25_title7;

	private TextView txt_pm25_title1_txt1, txt_pm25_title2_txt1,
			txt_pm25_title3_txt1, txt_pm25_title4_txt1, txt_pm25_title4_txt2,
			txt_pm25_title5_txt1, txt_pm25_title6_txt1, txt_pm25_title6_txt2,
			txt_pm25_title7_txt1, txt_pm25_title7_txt2;

	private ImageView left_img, right_img, arrow_left, arrow_middle, arrow_right;

	/**
	 * Index of the first of the three visible tabs; the arrow handlers keep it between 0 and 4, so
	 * the window index plus 2 never passes tab 6.
	 */
	private int PM25TitlePositionPoint;
	/**
	 * Index of the selected tab, kept between 0 and 6 by the arrow handlers and stored by
	 * drawArrow.
	 */
	private int PM25Titlepoint;

	private ImageView mLocationImage;
	private AQIEntity mAQIEntity;

	/**
	 * Hourly history rows for the AqiDataService path, replaced by the history callback or by the
	 * cached copy in getData.
	 */
	private List<AirQualityData> AQIHistory24HourList;
	private String latitude, longitude;

	/**
	 * Starts as an empty object in onCreate and is later replaced by the prediction callback
	 * result, which may be null.
	 */
	private GetAQIPredictionByLocation mGetAQIPredictionByLocation;
	private GetTomorrowPredictionByCity mGetTomorrowPredictionByCity;
	private MyListAdapter mAdapter;
	private AqiDataService mAQIController;

	private GradeColorListAdapter mGradeColorListAdapter;

	private String mDataUpdateTime;

	// 在onCreate中创建
	private AirQualityRepository mAirQualityNearHoursController;
	/**
	 * Stores the last successful near-hours entity received by XUpdateView.
	 */
	private XAirQualityNearHoursEntity mAirQualityNearHoursEntity;

	private AirQualityRangePredictionAdapter mAirQualityRangePredictionAdapter;
	/**
	 * Backing list for AirQualityRangePredictionAdapter; XUpdateAirQualityFutureRangeView clears
	 * and refills it before notifying the adapter.
	 */
	private List<XAirQualityRangePredictionHashMap> mAirQualityRangePredictionHashMaps;

	/**
	 * Counts completed AqiDataService callbacks; each of the three callbacks adds one on success
	 * or failure, and setNoTrendTip reads the running value.
	 */
	private int count = 0;

	/**
	 * Key of the selected pollutant, read by the future chart builders, by
	 * XAirQuality.getPollutantValue for history and by the range adapter when it binds rows.
	 */
	private String mPollutant = "AQI";

	/**
	 * Maps a tab index to a pollutant key in the same order as mPM25Titles; for example index 4
	 * gives "CO", and any index outside 0..6 falls back to "AQI".
	 */
	private void UpdatePollutant(int i) {
		switch (i) {
		case 0:
			mPollutant = "AQI";
			break;
		case 1:
			mPollutant = "PM25";
			break;
		case 2:
			mPollutant = "PM10";
			break;
		case 3:
			mPollutant = "NO2";
			break;
		case 4:
			mPollutant = "CO";
			break;
		case 5:
			mPollutant = "O3";
			break;
		case 6:
			mPollutant = "SO2";
			break;
		default:
			mPollutant = "AQI";
		}
	}

	/**
	 * A null array leaves the list and its visibility unchanged. Rows read mPollutant only when
	 * they bind, so notifying the adapter also re-renders them for a newly chosen pollutant.
	 */
	private void XUpdateAirQualityFutureRangeView(
			XAirQualityRangePrediction[] airQualityRangePredicts) {
		if (airQualityRangePredicts != null) {
			mAirQualityRangePredictionHashMaps.clear();
			for (int i = 0; i < airQualityRangePredicts.length; i++)
				mAirQualityRangePredictionHashMaps
						.add(new XAirQualityRangePredictionHashMap(
								airQualityRangePredicts[i]));
			lay_future_48.setVisibility(View.VISIBLE);
			mAirQualityRangePredictionAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Builds a new chart for each call and removes the old one first, so the container holds
	 * exactly one chart; no view style is set here, unlike the history chart.
	 */
	private void XUpdateAirQualityFutureValueView(
			XAirQualityValuePrediction[] airQualityValuePredicts) {
		lay_future_6.setVisibility(View.VISIBLE);
		@SuppressWarnings("deprecation")
		ChartView featureView = new ChartView(this);
		featureView.setData(getAirQualityFutureXScale(airQualityValuePredicts),
				getAirQualityFutureYScale(airQualityValuePredicts, mPollutant),
				getAirQualityFutureData(airQualityValuePredicts, mPollutant));
		container_feature.removeAllViews();
		container_feature.addView(featureView);
	}

	/**
	 * The X labels, Y scale and data all come from the same array, so the three have matching
	 * lengths; FullLine draws history as a solid line.
	 */
	private void XUpdateAirQualityHistoryView(XAirQuality[] airQualityData) {
		lay_ago_24.setVisibility(View.VISIBLE);
		@SuppressWarnings("deprecation")
		ChartView agoView = new ChartView(this);
		agoView.setData(getAirQualityHistoryXScale(airQualityData),
				getAirQualityHistoryYScale(airQualityData, mPollutant),
				getAirQualityHistoryData(airQualityData, mPollutant));
		agoView.setViewStyle(Viewstyle.FullLine);
		container_ago.removeAllViews();
		container_ago.addView(agoView);
	}

	/**
	 * Texts are set before any number is parsed, so a bad value still leaves all six texts shown
	 * but stops the colors from that point on, and the exception is only logged. CO is parsed as a
	 * decimal and rounded for grading, so "1.6" is graded as 2; the others must parse as integers.
	 */
	private void XUpdateAirQualityNextDayView(
			XDailyAQIPrediction dailyAQIPredict) {
		lay_feature_to.setVisibility(View.VISIBLE);
		try {
			txt_pm25_value_to
					.setText(AqiUtils.formatAqiString(dailyAQIPredict
							.getPm25()));
			txt_pm10_value_to
					.setText(AqiUtils.formatAqiString(dailyAQIPredict
							.getPm10()));
			txt_NO2_value_to.setText(AqiUtils.formatAqiString(dailyAQIPredict
					.getNo2()));
			txt_CO_value_to.setText(AqiUtils.formatAqiString(dailyAQIPredict
					.getCo()));
			txt_O3_value_to.setText(AqiUtils.formatAqiString(dailyAQIPredict
					.getO3()));
			txt_SO2_value_to.setText(AqiUtils.formatAqiString(dailyAQIPredict
					.getSo2()));

			setGradeBackgroundColor(txt_pm25_value_to,
					Integer.parseInt(dailyAQIPredict.getPm25()));
			setGradeBackgroundColor(txt_pm10_value_to,
					Integer.parseInt(dailyAQIPredict.getPm10()));
			setGradeBackgroundColor(txt_NO2_value_to,
					Integer.parseInt(dailyAQIPredict.getNo2()));
			setGradeBackgroundColor(txt_CO_value_to,
					(int) Math.round(Double.parseDouble(dailyAQIPredict.getCo())));
			setGradeBackgroundColor(txt_O3_value_to,
					Integer.parseInt(dailyAQIPredict.getO3()));
			setGradeBackgroundColor(txt_SO2_value_to,
					Integer.parseInt(dailyAQIPredict.getSo2()));
		} catch (Exception e) {
			LogUtil.d(e.toString());
		}
	}

	/**
	 * A null entity changes nothing. Each part is checked on its own, so a missing history still
	 * lets the predictions draw; sections are only made visible here and never hidden.
	 */
	private void XUpdateAirQualityView(
			XAirQualityNearHoursEntity aAirQualityNearHoursEntity) {
		if (aAirQualityNearHoursEntity != null) {
			txt_pm25_title.setVisibility(View.VISIBLE);
			// 历史
			if (aAirQualityNearHoursEntity.getHistoryAirQualities() != null)
				XUpdateAirQualityHistoryView(aAirQualityNearHoursEntity
						.getHistoryAirQualities());
			// 未来
			if (aAirQualityNearHoursEntity.getAirQualityPrediction() != null) {
				if (aAirQualityNearHoursEntity.getAirQualityPrediction()
						.getAirQualityValuePredictions() != null)
					XUpdateAirQualityFutureValueView(aAirQualityNearHoursEntity
							.getAirQualityPrediction()
							.getAirQualityValuePredictions());
				if (aAirQualityNearHoursEntity.getAirQualityPrediction()
						.getAirQualityRangePredictions() != null)
					XUpdateAirQualityFutureRangeView(aAirQualityNearHoursEntity
							.getAirQualityPrediction()
							.getAirQualityRangePredictions());
			}
			if (aAirQualityNearHoursEntity.getDailyAQIPrediction() != null)
				XUpdateAirQualityNextDayView(aAirQualityNearHoursEntity
						.getDailyAQIPrediction());
		}
	}

	/**
	 * Converts the absolute tab index into a slot within the visible window: with the window at 2,
	 * index 3 gives slot 1 and shows the middle arrow. A slot outside 0..2 leaves the arrows as
	 * they were; the selection is still stored and the colors redrawn.
	 */
	private void drawArrow(int temp) {
		int position = temp - PM25TitlePositionPoint;
		if (position == 0) {
			arrow_left.setVisibility(View.VISIBLE);
			arrow_middle.setVisibility(View.GONE);
			arrow_right.setVisibility(View.GONE);
		}
		if (position == 1) {
			arrow_left.setVisibility(View.GONE);
			arrow_middle.setVisibility(View.VISIBLE);
			arrow_right.setVisibility(View.GONE);
		}
		if (position == 2) {
			arrow_left.setVisibility(View.GONE);
			arrow_middle.setVisibility(View.GONE);
			arrow_right.setVisibility(View.VISIBLE);
		}
		PM25Titlepoint = temp;
		setTitleColor();
	}

	/**
	 * Unboxes the 6-hour prediction values for the given type into an int array in list order, for
	 * ChartView.setData.
	 */
	private int[] getAQIFeature48HourPM25Data(String type) {
		int[] data = new int[mGetAQIPredictionByLocation
				.getAQIPrediction6hoursList().get(type).size()];

		for (int i = 0; i < mGetAQIPredictionByLocation
				.getAQIPrediction6hoursList().get(type).size(); i++) {

			data[i] = mGetAQIPredictionByLocation.getAQIPrediction6hoursList()
					.get(type).get(i);

		}

		return data;
	}

	/**
	 * Copies the prediction time labels, which give the X axis of the dashed prediction chart.
	 */
	private String[] getAQIFeature48HourXScale() {

		String[] data = new String[mGetAQIPredictionByLocation
				.getPredictionTimeList().size()];

		for (int i = 0; i < mGetAQIPredictionByLocation.getPredictionTimeList()
				.size(); i++) {

			data[i] = mGetAQIPredictionByLocation.getPredictionTimeList()
					.get(i);

		}

		return data;
	}

	/**
	 * The maximum starts at 0, so if every value is negative or the list is empty the scale stays
	 * at 0, 50, 100.
	 */
	private String[] getAQIFeature48HourYScale(String type) {
		List<String> yScale = new ArrayList<String>();
		int maxValue = 0;

		ArrayList<Integer> dataList = mGetAQIPredictionByLocation
				.getAQIPrediction6hoursList().get(type);
		for (int i = 0; i < dataList.size(); i++) {
			if (dataList.get(i) > maxValue) {
				maxValue = dataList.get(i);
			}
		}

		return getYScale(yScale, maxValue);
	}

	/**
	 * Reads each history row's value for the type key in list order; its body matches
	 * getAQIHistory24HourPM25Data.
	 */
	private int[] getAQIHistory24HourData(String type) {
		int[] data = new int[AQIHistory24HourList.size()];

		for (int i = 0; i < AQIHistory24HourList.size(); i++) {

			data[i] = AQIHistory24HourList.get(i).get(type);

		}

		return data;
	}

	private int[] getAQIHistory24HourPM25Data(String type) {
		int[] data = new int[AQIHistory24HourList.size()];

		for (int i = 0; i < AQIHistory24HourList.size(); i++) {

			data[i] = AQIHistory24HourList.get(i).get(type);

		}

		return data;
	}

	/**
	 * X labels come straight from each row's datetime string, one per data point.
	 */
	private String[] getAQIHistory24HourXScale() {

		String[] data = new String[AQIHistory24HourList.size()];

		for (int i = 0; i < AQIHistory24HourList.size(); i++) {

			data[i] = AQIHistory24HourList.get(i).getDatetime();

		}

		return data;
	}

	/**
	 * The maximum is seeded from the first row rather than 0; an empty list leaves 0 and gives the
	 * three-label scale.
	 */
	private String[] getAQIHistory24HourYScale(String type) {
		List<String> yScale = new ArrayList<String>();
		int maxValue = 0;

		for (int i = 0; i < AQIHistory24HourList.size(); i++) {
			if (i == 0) {
				maxValue = AQIHistory24HourList.get(i).get(type);
			} else {
				if (maxValue < AQIHistory24HourList.get(i).get(type)) {
					maxValue = AQIHistory24HourList.get(i).get(type);
				}
			}
		}
		return getYScale(yScale, maxValue);
	}

	/**
	 * Shows the cached result for the area first, then asks the repository to refresh when it
	 * reports that the cache entry is missing or expired. Nothing happens when the area id is null. Each title tap
	 * calls this to rebuild the charts for the new mPollutant.
	 */
	private void getAirQualityData() {
		// The id is read once and used for both the cache lookup and the reload, so both refer to
		// the same area.
		String areaID = mAQIEntity.getAreaId();
		if (mAQIEntity.getAreaId() != null) {

			// 加载缓存
			XAirQualityNearHoursResult aAirQuality = mAirQualityNearHoursController
					.getCachedAirQuality(areaID);
			if (aAirQuality != null) {
				// Exceptions from drawing the cached result are only logged, so the expiry check
				// below still runs.
				try {
					txt_update_time.setText("更新自"
							+ aAirQuality.getUpdateTime());
					XUpdateAirQualityView(aAirQuality
							.getPollutionNearHoursEntity());
				} catch (Exception e) {
					LogUtil.d(e.toString());
				}
			}
			// XUpdateView redraws only when the reload reports success; a fresh cache means no
			// request and the cached drawing stays as is.
			if (mAirQualityNearHoursController.isAirQualityExpired(areaID)) {
				mAirQualityNearHoursController.refreshAirQuality();
				mAirQualityNearHoursController.loadAirQuality(
						new XUpdateView(), areaID);
			}

		}
	}

	/**
	 * Produces one chart point per prediction for the selected pollutant. CO arrives as a decimal
	 * string, so it is parsed as a double and rounded ("0.4" gives 0); an unknown key gives all
	 * zeros.
	 */
	private int[] getAirQualityFutureData(
			XAirQualityValuePrediction[] airQualityPredictions, String pollutant) {
		int[] data = new int[airQualityPredictions.length];
		for (int i = 0; i < airQualityPredictions.length; i++) {
			switch (pollutant) {
			case "AQI":
				data[i] = Integer.parseInt(airQualityPredictions[i].getAqi());
				break;
			case "PM25":
				data[i] = Integer.parseInt(airQualityPredictions[i].getPm25());
				break;
			case "PM10":
				data[i] = Integer.parseInt(airQualityPredictions[i].getPm10());
				break;
			case "NO2":
				data[i] = Integer.parseInt(airQualityPredictions[i].getNo2());
				break;
			case "SO2":
				data[i] = Integer.parseInt(airQualityPredictions[i].getSo2());
				break;
			case "CO":
				data[i] = (int) Math.round(Double.parseDouble(airQualityPredictions[i].getCo()));
				break;
			case "O3":
				data[i] = Integer.parseInt(airQualityPredictions[i].getO3());
				break;
			default:
				data[i] = 0;
				break;
			}
		}
		return data;
	}

	/**
	 * One X label per prediction, taken from its future-hour string.
	 */
	private String[] getAirQualityFutureXScale(
			XAirQualityValuePrediction[] airQualityPredictions) {
		String[] data = new String[airQualityPredictions.length];
		for (int i = 0; i < airQualityPredictions.length; i++) {
			data[i] = airQualityPredictions[i].getFutureHour();
		}
		return data;
	}

	/**
	 * Finds the largest predicted value for the selected pollutant, starting from 0, and hands it
	 * to getYScale; an unknown key keeps 0 and so yields 0, 50, 100.
	 */
	private String[] getAirQualityFutureYScale(
			XAirQualityValuePrediction[] airQualityPredictions, String pollutant) {

		String[] yScale;
		List<String> listYScale = new ArrayList<String>();
		int maxValue = 0;

		switch (pollutant) {
		case "AQI":
			for (int i = 0; i < airQualityPredictions.length; i++) {
				if (maxValue < Integer.parseInt(airQualityPredictions[i]
						.getAqi()))
					maxValue = Integer.parseInt(airQualityPredictions[i]
							.getAqi());
			}
			break;
		case "PM25":
			for (int i = 0; i < airQualityPredictions.length; i++) {
				if (maxValue < Integer.parseInt(airQualityPredictions[i]
						.getPm25()))
					maxValue = Integer.parseInt(airQualityPredictions[i]
							.getPm25());
			}
			break;
		case "PM10":
			for (int i = 0; i < airQualityPredictions.length; i++) {
				if (maxValue < Integer.parseInt(airQualityPredictions[i]
						.getPm10()))
					maxValue = Integer.parseInt(airQualityPredictions[i]
							.getPm10());
			}
			break;
		case "NO2":
			for (int i = 0; i < airQualityPredictions.length; i++) {
				if (maxValue < Integer.parseInt(airQualityPredictions[i]
						.getNo2()))
					maxValue = Integer.parseInt(airQualityPredictions[i]
							.getNo2());
			}
			break;
		case "SO2":
			for (int i = 0; i < airQualityPredictions.length; i++) {
				if (maxValue < Integer.parseInt(airQualityPredictions[i]
						.getSo2()))
					maxValue = Integer.parseInt(airQualityPredictions[i]
							.getSo2());
			}
			break;
		case "CO":
			for (int i = 0; i < airQualityPredictions.length; i++) {
				if (maxValue < Integer.parseInt(airQualityPredictions[i]
						.getCo()))
					maxValue = Integer.parseInt(airQualityPredictions[i]
							.getCo());
			}
			break;
		case "O3":
			for (int i = 0; i < airQualityPredictions.length; i++) {
				if (maxValue < Integer.parseInt(airQualityPredictions[i]
						.getO3()))
					maxValue = Integer.parseInt(airQualityPredictions[i]
							.getO3());
			}
			break;
		default:
		}
		yScale = getYScale(listYScale, maxValue);
		return yScale;
	}

	/**
	 * Each point comes from XAirQuality.getPollutantValue, which takes the same key strings as
	 * mPollutant.
	 */
	private int[] getAirQualityHistoryData(XAirQuality[] airQualityData,
			String pollutant) {
		int[] data = new int[airQualityData.length];
		for (int i = 0; i < airQualityData.length; i++) {
			data[i] = airQualityData[i].getPollutantValue(pollutant);
		}

		return data;
	}

	/**
	 * Turns each "yyyy-MM-dd HH:mm:ss" publish time into "HH:mm", so a time of 13:05:00 becomes
	 * "13:05". A value that fails to parse leaves an empty label, keeping the label count equal to
	 * the point count.
	 */
	private String[] getAirQualityHistoryXScale(XAirQuality[] airQualityData) {
		String[] data = new String[airQualityData.length];

		SimpleDateFormat dfrmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		SimpleDateFormat dfrmt1 = new SimpleDateFormat("HH:mm");

		for (int i = 0; i < airQualityData.length; i++) {
			String time = "";
			try {
				Date nowDatetime;
				nowDatetime = dfrmt.parse(airQualityData[i].getPublishTime());
				time = dfrmt1.format(nowDatetime);
			} catch (Exception e) {
				e.printStackTrace();
			}

			data[i] = time;
		}
		return data;
	}

	/**
	 * The maximum starts at 0 and uses the same getPollutantValue lookup as the data, so the scale
	 * covers every plotted point.
	 */
	private String[] getAirQualityHistoryYScale(XAirQuality[] airQualityData,
			String pollutant) {
		String[] yScale;
		List<String> listYScale = new ArrayList<String>();

		int maxValue = 0;

		for (int i = 0; i < airQualityData.length; i++) {
			if (maxValue < airQualityData[i].getPollutantValue(pollutant) )
				maxValue = airQualityData[i].getPollutantValue(pollutant);
		}
		yScale = getYScale(listYScale, maxValue);
		return yScale;
	}

	/**
	 * Online, sends three requests whose callbacks draw the history, the predictions and
	 * tomorrow's values. Offline, each cached result from AqiDataService is fetched twice (once
	 * for the null check, once for use) and drawn with the "aqi" type, and then a no-internet
	 * toast is shown.
	 */
	private void getData() {
		latitude = mAQIEntity.getLat();
		longitude = mAQIEntity.getLon();

		if (NetworkUtils.isNetworkAvailable(this)) {
			mAQIController.requestAqiHistory(new AQIHistory24HourUpdateView(),
					latitude, longitude, "city");
			mAQIController.requestAqiPrediction(
					new GetAQIPredictionByLocationUpdateView(), latitude,
					longitude, "city");
			mAQIController.requestTomorrowPrediction(
					new GetTomorrowAQIPredictionByLocationUpdateView(),
					latitude, longitude, "city");
		} else {

			if (mAQIController.getAqiHistory(latitude, longitude,
					"city") != null) {
				AQIHistory24HourList = mAQIController.getAqiHistory(latitude,
						longitude, "city").getDataList();
				updateAQIHistory24HourViewSuccess("aqi");
			}
			if (mAQIController.getAqiPrediction(latitude, longitude,
					"city") != null) {
				mGetAQIPredictionByLocation = mAQIController.getAqiPrediction(
						latitude, longitude, "city");
				updateAQIFeatire48HourViewSuccess("aqi");
			}
			if (mAQIController.getTomorrowPrediction(latitude, longitude,
					"city") != null) {
				mGetTomorrowPredictionByCity = mAQIController
						.getTomorrowPrediction(latitude, longitude,
								"city");
				updateTomorrowAQIViewSuccess();
			}
			Toast.makeText(AirQualityActivity.this,
					getResources().getString(R.string.err_no_internet),
					Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * 根据最大值生成纵轴刻度
	 */
	private String[] getYScale(List<String> yScale, int maxValue) {
		// Every scale starts with 0, 50 and 100, then adds 50-step labels up to the band that
		// contains maxValue. For example 120 gives 0..150, 260 gives 0..300, and anything above
		// 450 stops at 500. Values of 100 or less, including negatives, keep three labels. The
		// passed list is appended to, so callers pass a new empty list.
		yScale.add("0");
		yScale.add("50");
		yScale.add("100");

		if (maxValue > 100 && maxValue <= 150) {
			yScale.add("150");
		} else if (maxValue > 150 && maxValue <= 200) {
			yScale.add("150");
			yScale.add("200");
		} else if (maxValue > 200 && maxValue <= 300) {
			yScale.add("150");
			yScale.add("200");
			yScale.add("250");
			yScale.add("300");
		} else if (maxValue > 300 && maxValue <= 350) {
			yScale.add("150");
			yScale.add("200");
			yScale.add("250");
			yScale.add("300");
			yScale.add("350");
		} else if (maxValue > 350 && maxValue <= 400) {
			yScale.add("150");
			yScale.add("200");
			yScale.add("250");
			yScale.add("300");
			yScale.add("350");
			yScale.add("400");
		} else if (maxValue > 400 && maxValue <= 450) {
			yScale.add("150");
			yScale.add("200");
			yScale.add("250");
			yScale.add("300");
			yScale.add("350");
			yScale.add("400");
			yScale.add("450");
		} else if (maxValue > 450) {
			yScale.add("150");
			yScale.add("200");
			yScale.add("250");
			yScale.add("300");
			yScale.add("350");
			yScale.add("400");
			yScale.add("450");
			yScale.add("500");
		}

		return listToArray(yScale);
	}

	private void initView() {
		mLocationImage = (ImageView) findViewById(R.id.image_locatioin);
		// The location marker is shown only when the entity reports that it came from the device's
		// location.
		mLocationImage
				.setVisibility(mAQIEntity.isLocation() ? View.VISIBLE : View.GONE);
		txt_address = (TextView) findViewById(R.id.txt_address);
		txt_update_time = (TextView) findViewById(R.id.txt_update_time);

		txt_air_value = (TextView) findViewById(R.id.txt_air_value);

		txt_pm25_value = (TextView) findViewById(R.id.txt_pm25_value);
		txt_pm25_value.getPaint().setFakeBoldText(true);
		txt_pm10_value = (TextView) findViewById(R.id.txt_pm10_value);
		txt_pm10_value.getPaint().setFakeBoldText(true);

		txt_NO2_value = (TextView) findViewById(R.id.txt_NO2_value);
		txt_NO2_value.getPaint().setFakeBoldText(true);
		txt_CO_value = (TextView) findViewById(R.id.txt_co_value);
		txt_CO_value.getPaint().setFakeBoldText(true);
		txt_O3_value = (TextView) findViewById(R.id.txt_o3_value);
		txt_O3_value.getPaint().setFakeBoldText(true);
		txt_SO2_value = (TextView) findViewById(R.id.txt_SO2_value);
		txt_SO2_value.getPaint().setFakeBoldText(true);
		txt_pm25_value_to = (TextView) findViewById(R.id.txt_pm25_value_to);
		txt_pm25_value_to.getPaint().setFakeBoldText(true);

		txt_pm10_value_to = (TextView) findViewById(R.id.txt_pm10_value_to);
		txt_pm10_value_to.getPaint().setFakeBoldText(true);
		txt_NO2_value_to = (TextView) findViewById(R.id.txt_NO2_value_to);
		txt_NO2_value_to.getPaint().setFakeBoldText(true);
		txt_CO_value_to = (TextView) findViewById(R.id.txt_co_value_to);
		txt_CO_value_to.getPaint().setFakeBoldText(true);
		txt_O3_value_to = (TextView) findViewById(R.id.txt_o3_value_to);
		txt_O3_value_to.getPaint().setFakeBoldText(true);
		txt_SO2_value_to = (TextView) findViewById(R.id.txt_SO2_value_to);
		txt_SO2_value_to.getPaint().setFakeBoldText(true);

		// The tab row stays hidden until some trend data is drawn; XUpdateAirQualityView and the
		// success handlers show it.
		txt_pm25_title = (LinearLayout) findViewById(R.id.txt_pm25_title);
		txt_pm25_title.setVisibility(View.GONE);

		txt_pm25_title1 = (LinearLayout) findViewById(R.id.txt_pm25_title1);
		txt_pm25_title2 = (LinearLayout) findViewById(R.id.txt_pm25_title2);

		txt_pm25_title3 = (LinearLayout) findViewById(R.id.txt_pm25_title3);
		txt_pm25_title4 = (LinearLayout) findViewById(R.id.txt_pm25_title4);
		txt_pm25_title5 = (LinearLayout) findViewById(R.id.txt_pm25_title5);
		txt_pm25_title6 = (LinearLayout) findViewById(R.id.txt_pm25_title6);
		txt_pm25_title7 = (LinearLayout) findViewById(R.id.txt_pm25_title7);

		// Each tab sets its pollutant, moves the arrow to its own index and then redraws from the
		// cache through getAirQualityData. mPollutant must be set before that call because the
		// chart builders read it.
		txt_pm25_title1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				PM25Titlepoint = 0;
				mPollutant = "AQI";
				drawArrow(0);
				getAirQualityData();
			}
		});
		txt_pm25_title2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mPollutant = "PM25";
				drawArrow(1);
				getAirQualityData();
			}
		});
		txt_pm25_title3.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mPollutant = "PM10";
				drawArrow(2);
				getAirQualityData();
			}
		});
		txt_pm25_title4.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mPollutant = "NO2";
				drawArrow(3);
				getAirQualityData();
			}
		});
		txt_pm25_title5.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mPollutant = "CO";
				drawArrow(4);
				getAirQualityData();
			}
		});
		txt_pm25_title6.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mPollutant = "O3";
				drawArrow(5);
				getAirQualityData();
			}
		});
		txt_pm25_title7.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mPollutant = "SO2";
				drawArrow(6);
				getAirQualityData();
			}
		});

		txt_pm25_title1_txt1 = (TextView) findViewById(R.id.txt_pm25_title1_txt1);
		txt_pm25_title2_txt1 = (TextView) findViewById(R.id.txt_pm25_title2_txt1);

		txt_pm25_title3_txt1 = (TextView) findViewById(R.id.txt_pm25_title3_txt1);
		txt_pm25_title4_txt1 = (TextView) findViewById(R.id.txt_pm25_title4_txt1);
		txt_pm25_title4_txt2 = (TextView) findViewById(R.id.txt_pm25_title4_txt2);

		txt_pm25_title5_txt1 = (TextView) findViewById(R.id.txt_pm25_title5_txt1);
		txt_pm25_title6_txt1 = (TextView) findViewById(R.id.txt_pm25_title6_txt1);
		txt_pm25_title6_txt2 = (TextView) findViewById(R.id.txt_pm25_title6_txt2);
		txt_pm25_title7_txt1 = (TextView) findViewById(R.id.txt_pm25_title7_txt1);
		txt_pm25_title7_txt2 = (TextView) findViewById(R.id.txt_pm25_title7_txt2);

		mPM25Titles.add(txt_pm25_title1);
		mPM25Titles.add(txt_pm25_title2);
		mPM25Titles.add(txt_pm25_title3);
		mPM25Titles.add(txt_pm25_title4);
		mPM25Titles.add(txt_pm25_title5);
		mPM25Titles.add(txt_pm25_title6);
		mPM25Titles.add(txt_pm25_title7);

		mPM25TitlesTextList.add(txt_pm25_title1_txt1);
		mPM25TitlesTextList.add(txt_pm25_title2_txt1);
		mPM25TitlesTextList.add(txt_pm25_title3_txt1);
		mPM25TitlesTextList.add(txt_pm25_title4_txt1);
		mPM25TitlesTextList.add(txt_pm25_title4_txt2);
		mPM25TitlesTextList.add(txt_pm25_title5_txt1);
		mPM25TitlesTextList.add(txt_pm25_title6_txt1);
		mPM25TitlesTextList.add(txt_pm25_title6_txt2);
		mPM25TitlesTextList.add(txt_pm25_title7_txt1);
		mPM25TitlesTextList.add(txt_pm25_title7_txt2);

		left_img = (ImageView) findViewById(R.id.left_img);
		right_img = (ImageView) findViewById(R.id.right_img);
		arrow_left = (ImageView) findViewById(R.id.arrow_left);
		arrow_right = (ImageView) findViewById(R.id.arrow_right);
		arrow_middle = (ImageView) findViewById(R.id.arrow_middle);

		// Moves the selection one tab left, stopping at 0. When the selection moves just left of
		// the window (window 2, selection 2 to 1), the window shifts left by one and only tabs
		// 1..3 are shown; the pollutant is then updated and the charts redrawn.
		left_img.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				PM25Titlepoint--;
				if (PM25Titlepoint <= 0)
					PM25Titlepoint = 0;
				if (PM25TitlePositionPoint == PM25Titlepoint + 1
						&& PM25Titlepoint >= 0) {
					PM25TitlePositionPoint--;
					for (int i = 0; i < 7; i++) {
						mPM25Titles.get(i).setVisibility(View.GONE);
					}
					for (int i = PM25TitlePositionPoint; i < PM25TitlePositionPoint + 3; i++)
						mPM25Titles.get(i).setVisibility(View.VISIBLE);
				}
				UpdatePollutant(PM25Titlepoint);
				drawArrow(PM25Titlepoint);
				getAirQualityData();
			}
		});
		// Moves the selection one tab right, stopping at 6. When it reaches the slot just past the
		// window (window 0, selection 2 to 3), the window shifts to 1 and tabs 1..3 are shown with
		// the right arrow; the window therefore never passes 4.
		right_img.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				PM25Titlepoint++;
				if (PM25Titlepoint >= 6)
					PM25Titlepoint = 6;
				if (PM25TitlePositionPoint + 3 == PM25Titlepoint
						&& PM25Titlepoint < 7) {
					PM25TitlePositionPoint++;
					for (int i = 0; i < 7; i++) {
						mPM25Titles.get(i).setVisibility(View.GONE);
					}
					for (int i = PM25TitlePositionPoint; i < PM25TitlePositionPoint + 3; i++)
						mPM25Titles.get(i).setVisibility(View.VISIBLE);
				}
				UpdatePollutant(PM25Titlepoint);
				drawArrow(PM25Titlepoint);
				getAirQualityData();
			}
		});

		lay_ago_24 = (LinearLayout) findViewById(R.id.lay_ago_24);
		lay_future_6 = (LinearLayout) findViewById(R.id.lay_feature_6);
		lay_future_48 = (LinearLayout) findViewById(R.id.lay_feature_48);
		lay_feature_to = (LinearLayout) findViewById(R.id.lay_feature_to);

		list_feature = (AutoHeightListView) findViewById(R.id.list_feature);
		list_grade = (AutoHeightListView) findViewById(R.id.list_grade);
		list_feature.setMaxHeight(1000);
		list_grade.setMaxHeight(1000);
		// mAdapter is notified by the 48-hour prediction path, while list_feature shows the
		// range-prediction rows.
		mAdapter = new MyListAdapter(this);
		mAirQualityRangePredictionAdapter = new AirQualityRangePredictionAdapter(
				this);
		mGradeColorListAdapter = new GradeColorListAdapter(this);
		list_feature.setAdapter(mAirQualityRangePredictionAdapter);
		list_grade.setAdapter(mGradeColorListAdapter);

		container_ago = (LinearLayout) findViewById(R.id.container_ago);
		container_feature = (LinearLayout) findViewById(R.id.container_feature);

		scroll_data = (ScrollView) findViewById(R.id.scroll_data);
		// Resets the scroll position to the top of the data.
		scroll_data.scrollTo(0, 0);
		scroll_data.smoothScrollTo(0, 0);
		txt_comm_title = (TextView) findViewById(R.id.txt_comm_title);
		txt_comm_title.setText("空气质量");
		txt_attention = (TextView) findViewById(R.id.txt_attention);
		btn_back = (ImageButton) findViewById(R.id.btn_back);
		// The attention text and the back button both close the screen with the same slide
		// animation.
		txt_attention.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.push_left_in,
						R.anim.push_left_out);
			}
		});
		btn_back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.push_left_in,
						R.anim.push_left_out);
			}
		});

		txt_air_des = (TextView) findViewById(R.id.txt_air_des);
		txt_tips = (TextView) findViewById(R.id.txt_tips);
		txt_no_trend = (TextView) findViewById(R.id.txt_no_trend);
		// Must come last because setData writes to views bound above.
		setData();
	}

	/**
	 * Copies the list into an array of the same order and size.
	 */
	private String[] listToArray(List<String> yScale) {
		String[] data = new String[yScale.size()];
		for (int i = 0; i < yScale.size(); i++) {
			data[i] = yScale.get(i);
		}
		return data;
	}

	/**
	 * 设置背景色和描述
	 * 
	 * @param view
	 * @param value
	 */
	private void setBacgroundColorAndText(TextView view, int value) {
		// Bands: up to 50, then 51..100, 101..150, 151..200 and 201..300 each get their own
		// background and label; above 300 gets level six. For example 120 gives level 3 with
		// "轻度污染".
		if (value <= 50) {
			view.setBackgroundResource(R.drawable.bg_aqi_level_1);
			view.setText("优");
		} else if (value > 50 && value <= 100) {
			view.setBackgroundResource(R.drawable.bg_aqi_level_2);
			view.setText("良");
		} else if (value > 100 && value <= 150) {
			view.setBackgroundResource(R.drawable.bg_aqi_level_3);
			view.setText("轻度污染");
		} else if (value > 150 && value <= 200) {
			view.setBackgroundResource(R.drawable.bg_aqi_level_4);
			view.setText("中度污染");
		} else if (value > 200 && value <= 300) {
			view.setBackgroundResource(R.drawable.bg_aqi_level_5);
			view.setText("重度污染");
		} else if (value > 300) {
			view.setBackgroundResource(R.drawable.bg_aqi_level_6);
			view.setText("危险");
		}
	}

	/**
	 * Grade colors are applied first, then texts. A value of -1 shows "--", and for pollutants
	 * also greys the text, while the background color from setGradeBackgroundColor stays.
	 */
	private void setData() {
		// 设置颜色
		setTextColor(txt_air_value, mAQIEntity.getAvgValue());
		setGradeBackgroundColor(txt_pm25_value, mAQIEntity.getPM25());
		setGradeBackgroundColor(txt_pm10_value, mAQIEntity.getPM10());
		setGradeBackgroundColor(txt_NO2_value, mAQIEntity.getNO2());
		setGradeBackgroundColor(txt_CO_value, mAQIEntity.getCO());
		setGradeBackgroundColor(txt_O3_value, mAQIEntity.getO3());
		setGradeBackgroundColor(txt_SO2_value, mAQIEntity.getSO2());
		// 设置背景色和描述
		setBacgroundColorAndText(txt_air_des, mAQIEntity.getAvgValue());
		// 设置提示信息
		setTips(txt_tips, mAQIEntity.getAvgValue());
		txt_address.setText("" + mAQIEntity.getAddress());
		// 设置数值 -1表示--
		if (mAQIEntity.getAvgValue() == -1) {
			txt_air_value.setText("--");
		} else {
			txt_air_value.setText(AqiUtils.formatAqi(mAQIEntity.getAvgValue()));
		}

		if (mAQIEntity.getPM25() == -1) {
			txt_pm25_value.setText("--");
			txt_pm25_value.setTextColor(getResources().getColor(R.color.gray));
		} else {
			txt_pm25_value.setText(AqiUtils.formatAqi(mAQIEntity.getPM25()));
		}

		if (mAQIEntity.getPM10() == -1) {
			txt_pm10_value.setText("--");
			txt_pm10_value.setTextColor(getResources().getColor(R.color.gray));
		} else {
			txt_pm10_value.setText(AqiUtils.formatAqi(mAQIEntity.getPM10()));
		}

		if (mAQIEntity.getNO2() == -1) {
			txt_NO2_value.setText("--");
			txt_NO2_value.setTextColor(getResources().getColor(R.color.gray));
		} else {
			txt_NO2_value.setText(AqiUtils.formatAqi(mAQIEntity.getNO2()));
		}

		if (mAQIEntity.getO3() == -1) {
			txt_O3_value.setText("--");
			txt_O3_value.setTextColor(getResources().getColor(R.color.gray));
		} else {
			txt_O3_value.setText(AqiUtils.formatAqi(mAQIEntity.getO3()));
		}

		if (mAQIEntity.getSO2() == -1) {
			txt_SO2_value.setText("--");
			txt_SO2_value.setTextColor(getResources().getColor(R.color.gray));
		} else {
			txt_SO2_value.setText(AqiUtils.formatAqi(mAQIEntity.getSO2()));
		}

		if (mAQIEntity.getCO() == -1) {
			txt_CO_value.setText("--");
			txt_CO_value.setTextColor(getResources().getColor(R.color.gray));
		} else {
			txt_CO_value.setText(AqiUtils.formatAqi(mAQIEntity.getCO()));
		}

	}

	/**
	 * 显示无趋势数据的提示
	 * 
	 * @param count
	 */
	private void setNoTrendTip(int count) {
		// 计数为2且历史数据和预测数据的视图都隐藏时显示提示
		if (count == 2 && lay_ago_24.getVisibility() == View.GONE
				&& lay_future_6.getVisibility() == View.GONE
				&& lay_future_48.getVisibility() == View.GONE) {
			txt_no_trend.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 根据数值设置文字颜色
	 * 
	 * @param txt
	 * @param aqiValue
	 */
	private void setTextColor(TextView txt, int aqiValue) {
		// Same band edges as setGradeBackgroundColor, but applied to the text color: 75 gives
		// grade_two, and anything above 300 gives grade_six.
		if (aqiValue <= 50) {
			txt.setTextColor(getResources().getColor(R.color.grade_one));
		} else if (aqiValue > 50 && aqiValue <= 100) {
			txt.setTextColor(getResources().getColor(R.color.grade_two));
		} else if (aqiValue > 100 && aqiValue <= 150) {
			txt.setTextColor(getResources().getColor(R.color.grade_three));
		} else if (aqiValue > 150 && aqiValue <= 200) {
			txt.setTextColor(getResources().getColor(R.color.grade_four));
		} else if (aqiValue > 200 && aqiValue <= 300) {
			txt.setTextColor(getResources().getColor(R.color.grade_five));
		} else {
			txt.setTextColor(getResources().getColor(R.color.grade_six));
		}
	}

	/**
	 * 根据不同的数值展示AQI不同的提示
	 */
	private void setTips(TextView txt, int aqiValue) {
		// Picks one of six tip strings with the same band edges; for example 180 gives aqi_tips_4.
		if (aqiValue <= 50) {
			txt.setText(getString(R.string.aqi_tips_1));
		} else if (aqiValue > 50 && aqiValue <= 100) {
			txt.setText(getString(R.string.aqi_tips_2));
		} else if (aqiValue > 100 && aqiValue <= 150) {
			txt.setText(getString(R.string.aqi_tips_3));
		} else if (aqiValue > 150 && aqiValue <= 200) {
			txt.setText(getString(R.string.aqi_tips_4));
		} else if (aqiValue > 200 && aqiValue <= 300) {
			txt.setText(getString(R.string.aqi_tips_5));
		} else {
			txt.setText(getString(R.string.aqi_tips_6));
		}

	}

	private void setTitleColor() {
		// Greys every tab text, then darkens only the selected tab's lines. Both arrows are shown
		// first and then made INVISIBLE at the ends (selection 0 or 6), which keeps their layout
		// space so the row does not shift.
		for (TextView view : mPM25TitlesTextList) {
			view.setTextColor(0xFF7E7E7E);
		}
		left_img.setVisibility(View.VISIBLE);
		right_img.setVisibility(View.VISIBLE);

		if (PM25Titlepoint == 0) {

			txt_pm25_title1_txt1.setTextColor(0xFF2A2A2A);
			left_img.setVisibility(View.INVISIBLE);
		}
		if (PM25Titlepoint == 1) {

			txt_pm25_title2_txt1.setTextColor(0xFF2A2A2A);
		}

		if (PM25Titlepoint == 2) {

			txt_pm25_title3_txt1.setTextColor(0xFF2A2A2A);
		}

		if (PM25Titlepoint == 3) {

			txt_pm25_title4_txt1.setTextColor(0xFF2A2A2A);
			txt_pm25_title4_txt2.setTextColor(0xFF2A2A2A);
		}

		if (PM25Titlepoint == 4) {

			txt_pm25_title5_txt1.setTextColor(0xFF2A2A2A);
		}

		if (PM25Titlepoint == 5) {

			txt_pm25_title6_txt1.setTextColor(0xFF2A2A2A);
			txt_pm25_title6_txt2.setTextColor(0xFF2A2A2A);
		}
		if (PM25Titlepoint == 6) {
			txt_pm25_title7_txt1.setTextColor(0xFF2A2A2A);
			txt_pm25_title7_txt2.setTextColor(0xFF2A2A2A);

			right_img.setVisibility(View.INVISIBLE);
		}

	}

	/**
	 * 
	 * @param type
	 */
	private void updateAQIFeatire48HourViewSuccess(String type) {

		// Rebuilds the 48-hour list for the type before notifying mAdapter, so its rows reflect
		// that type.
		if (mGetAQIPredictionByLocation.getAQIPrediction48hoursList() != null
				&& mGetAQIPredictionByLocation.getAQIPrediction48hoursList()
						.size() > 0) {
			mGetAQIPredictionByLocation.buildPrediction48hoursList(type);
			mAdapter.notifyDataSetChanged();

		}

		// Draws the 6-hour prediction as a dashed line only when the type has values; otherwise
		// the sections keep their current visibility.
		if (mGetAQIPredictionByLocation.getAQIPrediction6hoursList().get(type) != null
				&& mGetAQIPredictionByLocation.getAQIPrediction6hoursList()
						.get(type).size() > 0) {
			txt_pm25_title.setVisibility(View.VISIBLE);
			lay_future_6.setVisibility(View.VISIBLE);
			lay_future_48.setVisibility(View.VISIBLE);
			@SuppressWarnings("deprecation")
			ChartView featureView = new ChartView(
					AirQualityActivity.this);

			featureView.setData(getAQIFeature48HourXScale(),
					getAQIFeature48HourYScale(type),
					getAQIFeature48HourPM25Data(type));

			featureView.setViewStyle(Viewstyle.DashLine);
			container_feature.removeAllViews();
			container_feature.addView(featureView);
		}

	}

	/**
	 * Hides both prediction sections so that setNoTrendTip can see them as gone.
	 */
	private void updateAQIFeature48HourViewFail() {
		lay_future_6.setVisibility(View.GONE);
		lay_future_48.setVisibility(View.GONE);
	}

	private void updateAQIHistory24HourViewFail() {
		lay_ago_24.setVisibility(View.GONE);

	}

	private void updateAQIHistory24HourViewSuccess(String type) {

		// Draws only when exactly 24 hourly rows are present; any other non-empty count leaves the
		// section untouched.
		if (AQIHistory24HourList.size() == 24) {
			txt_pm25_title.setVisibility(View.VISIBLE);
			lay_ago_24.setVisibility(View.VISIBLE);
			@SuppressWarnings("deprecation")
			ChartView agoView = new ChartView(
					AirQualityActivity.this);
			agoView.setData(getAQIHistory24HourXScale(),
					getAQIHistory24HourYScale(type),
					getAQIHistory24HourPM25Data(type));
			agoView.setViewStyle(Viewstyle.FullLine);
			container_ago.removeAllViews();
			container_ago.addView(agoView);
		}
	}

	private void updateTime() {
		// Shows the current time as the update time and also stores it through AppSettings.
		mDataUpdateTime = DateUtils.formatNow("HH:mm");
		txt_update_time.setText("更新自" + mDataUpdateTime);
		AppSettings.setAqiLatestTime(mDataUpdateTime);
	}

	private void updateTomorrowAQIViewFail() {
		// 请求接口失败，隐藏视图
		lay_feature_to.setVisibility(View.GONE);
	}

	private void updateTomorrowAQIViewSuccess() {
		// Integer values are turned into text by concatenating them with an empty string, and
		// their grade backgrounds follow.
		lay_feature_to.setVisibility(View.VISIBLE);

		txt_pm25_value_to.setText("" + mGetTomorrowPredictionByCity.getPM25());
		txt_pm10_value_to.setText("" + mGetTomorrowPredictionByCity.getPM10());
		txt_NO2_value_to.setText("" + mGetTomorrowPredictionByCity.getNO2());
		txt_CO_value_to.setText("" + mGetTomorrowPredictionByCity.getCO());
		txt_O3_value_to.setText("" + mGetTomorrowPredictionByCity.getO3());
		txt_SO2_value_to.setText("" + mGetTomorrowPredictionByCity.getSO2());

		setGradeBackgroundColor(txt_pm25_value_to,
				mGetTomorrowPredictionByCity.getPM25());
		setGradeBackgroundColor(txt_pm10_value_to,
				mGetTomorrowPredictionByCity.getPM10());
		setGradeBackgroundColor(txt_NO2_value_to, mGetTomorrowPredictionByCity.getNO2());
		setGradeBackgroundColor(txt_CO_value_to, mGetTomorrowPredictionByCity.getCO());
		setGradeBackgroundColor(txt_O3_value_to, mGetTomorrowPredictionByCity.getO3());
		setGradeBackgroundColor(txt_SO2_value_to, mGetTomorrowPredictionByCity.getSO2());
	}

	/**
	 * Rows for the 48-hour prediction list. getCount and getView read mGetAQIPredictionByLocation
	 * each time, so the adapter follows whichever result object the activity holds.
	 */
	public class MyListAdapter extends BaseAdapter {

		private Context mContext;
		private LayoutInflater inflater;

		public MyListAdapter(Context mContext) {
			this.mContext = mContext;
			inflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			return mGetAQIPredictionByLocation.getAQIPrediction48hoursList()
					.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// Reuses a recycled row's holder so that the five child views are looked up only once
			// per inflated row.
			Holder holder = null;
			if (convertView == null) {
				holder = new Holder();
				convertView = inflater.inflate(R.layout.air_quality_item, null);
				holder.txt_date = (TextView) convertView
						.findViewById(R.id.txt_date);
				holder.txt_hig = (TextView) convertView
						.findViewById(R.id.txt_hig);
				holder.txt_highest = (TextView) convertView
						.findViewById(R.id.txt_highest);

				holder.txt_lowest = (TextView) convertView
						.findViewById(R.id.txt_lowest);
				holder.txt_low = (TextView) convertView
						.findViewById(R.id.txt_low);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}
			AQIPrediction data = mGetAQIPredictionByLocation
					.getAQIPrediction48hoursList().get(position);

			// Each row shows a date range followed by the highest and lowest AQI, each with its
			// own grade background.
			holder.txt_date.setText(data.getStartDate() + "-"
					+ data.getEndDate() + " :");
			holder.txt_hig.setText("最高");
			int maxAQI = data.getMaxAQI();
			int minAQI = data.getMinAQI();
			holder.txt_highest.setText("" + maxAQI);
			holder.txt_low.setText("最低");
			holder.txt_lowest.setText("" + minAQI);
			setGradeBackgroundColor(holder.txt_highest, data.getMaxAQI());
			setGradeBackgroundColor(holder.txt_lowest, data.getMinAQI());
			return convertView;
		}

		class Holder {
			TextView txt_date, txt_hig, txt_highest, txt_low, txt_lowest;
		}
	}

	/**
	 * Static, so it keeps no reference to the activity; it always shows a single legend row.
	 */
	public static class GradeColorListAdapter extends BaseAdapter {

		private LayoutInflater inflater;

		public GradeColorListAdapter(Context mContext) {
			inflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			return 1;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Holder holder = null;
			if (convertView == null) {
				holder = new Holder();
				convertView = inflater.inflate(
						R.layout.air_quality_grade_item, null);
				holder.txt_grade_one = (TextView) convertView
						.findViewById(R.id.txt_grade_one);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}

			// Passes a color resource id as a background resource, which paints the grade_one
			// color.
			holder.txt_grade_one.setBackgroundResource(R.color.grade_one);
			return convertView;
		}

		class Holder {
			TextView txt_grade_one;
		}
	}

	@Override
	public void onBackPressed() {
		 // Only delegates, so back keeps the default behaviour without the slide animation used by
		 // the on-screen buttons.
		 super.onBackPressed();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Services and lists are created before initView because initView fills mPM25Titles and
		// setData reads mAQIEntity.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_air_quality);
		mAQIController = new AqiDataService();
		mAirQualityNearHoursController = new AirQualityRepository();

		// initial all objects
		mPM25Titles = new ArrayList<LinearLayout>();
		mPM25TitlesTextList = new ArrayList<TextView>();
		PM25Titlepoint = 0;
		PM25TitlePositionPoint = 0;

		AQIHistory24HourList = new ArrayList<AirQualityData>();
		mGetAQIPredictionByLocation = new GetAQIPredictionByLocation();
		mGetTomorrowPredictionByCity = new GetTomorrowPredictionByCity();

		mAirQualityRangePredictionHashMaps = new ArrayList<XAirQualityRangePredictionHashMap>();

		// On recreation the saved entity is used instead of the intent extra; a missing entity
		// becomes an empty AQIEntity so initView and getAirQualityData have an object to read.
		if (savedInstanceState == null) {
			mAQIEntity = (AQIEntity) getIntent().getSerializableExtra(
					AirQualityActivity.KEY_AQI_ENTITY);
		} else {
			mAQIEntity = (AQIEntity) savedInstanceState
					.getSerializable(KEY_AQI_ENTITY);
		}

		if (mAQIEntity == null) {
			mAQIEntity = new AQIEntity();
		}

		initView();
		// Placeholder until the cached or fresh result supplies its own update time.
		txt_update_time.setText("更新自--:--");
		// Request data
		getAirQualityData();
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(mPageName);
		MobclickAgent.onPause(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(mPageName);
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Stores the entity under the same key that onCreate reads back.
		outState.putSerializable(KEY_AQI_ENTITY, mAQIEntity);
	}

	/**
	 * Both outcomes add one to count and re-check the no-trend tip, so a failure counts toward the
	 * total just as a success does.
	 */
	private class AQIHistory24HourUpdateView
			extends
				AsyncRequest.ResultCallback<AQIHistory24Hour> {

		@Override
		public void onException(IException e) {
			updateAQIHistory24HourViewFail();
			count++;
			setNoTrendTip(count);
		}

		@Override
		public void onPostExecute(AQIHistory24Hour mAQIHistory24Hour) {
			// An empty list hides the history section; otherwise the history is drawn as AQI,
			// whatever tab is selected.
			AQIHistory24HourList = mAQIHistory24Hour.getDataList();

			if (!AQIHistory24HourList.isEmpty()) {
				updateAQIHistory24HourViewSuccess("aqi");

			} else {
				updateAQIHistory24HourViewFail();
			}
			count++;
			setNoTrendTip(count);
		}

	}

	private class GetAQIPredictionByLocationUpdateView
			extends
				AsyncRequest.ResultCallback<GetAQIPredictionByLocation> {

		@Override
		public void onException(IException e) {
			updateAQIFeature48HourViewFail();
			count++;
			setNoTrendTip(count);

		}

		@Override
		public void onPostExecute(GetAQIPredictionByLocation result) {

			// The result may be null, so the 48-hour list is built only after the null check. The
			// chart is drawn only when both the 6-hour and 48-hour lists are non-empty.
			AirQualityActivity.this.mGetAQIPredictionByLocation = result;
			if (mGetAQIPredictionByLocation != null)
				mGetAQIPredictionByLocation.buildPrediction48hoursList("aqi");
			if (mGetAQIPredictionByLocation != null
					&& !mGetAQIPredictionByLocation
							.getAQIPrediction6hoursList().isEmpty()
					&& !mGetAQIPredictionByLocation
							.getAQIPrediction48hoursList().isEmpty()) {

				updateAQIFeatire48HourViewSuccess("aqi");
			} else {
				updateAQIFeature48HourViewFail();
			}
			count++;
			setNoTrendTip(count);
		}

	}

	// 第二天预测
	private class GetTomorrowAQIPredictionByLocationUpdateView
			extends
				AsyncRequest.ResultCallback<GetTomorrowPredictionByCity> {

		@Override
		public void onException(IException e) {
			updateTomorrowAQIViewFail();
			count++;
			setNoTrendTip(count);
		}

		@Override
		public void onPostExecute(GetTomorrowPredictionByCity mTomorrowAQI) {

			mGetTomorrowPredictionByCity = mTomorrowAQI;

			// A null result hides the next-day section; otherwise it is filled with the new
			// values.
			if (mGetTomorrowPredictionByCity != null) {
				updateTomorrowAQIViewSuccess();
			} else {
				updateTomorrowAQIViewFail();
			}
			count++;
			setNoTrendTip(count);
		}

	}

	/**
	 * Failures are ignored, so a failed reload leaves whatever the cache drew.
	 */
	private class XUpdateView
			extends
				AsyncRequest.ResultCallback<XAirQualityNearHoursResult> {

		@Override
		public void onException(IException e) {

		}

		@Override
		public void onPostExecute(XAirQualityNearHoursResult result) {
			// The success flag is compared as the string "true"; any other value leaves the screen
			// unchanged.
			if (result.getIsSuccess().equals("true")) {

				txt_update_time.setText("更新自" + result.getUpdateTime());

				XAirQualityNearHoursEntity aAirQualityNearHoursEntity = result
						.getPollutionNearHoursEntity();
				mAirQualityNearHoursEntity = aAirQualityNearHoursEntity;

				XUpdateAirQualityView(aAirQualityNearHoursEntity);

			}
		}

	}

	/**
	 * Rows for the range predictions. Each row looks up the entry for mPollutant at bind time,
	 * parses its max and min as integers, formats them with AqiUtils.formatAqi and colors them by
	 * grade.
	 */
	public class AirQualityRangePredictionAdapter extends BaseAdapter {

		private LayoutInflater inflater;

		public AirQualityRangePredictionAdapter(Context mContext) {
			inflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			return mAirQualityRangePredictionHashMaps.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			Holder holder = null;
			if (convertView == null) {
				holder = new Holder();
				convertView = inflater.inflate(R.layout.air_quality_item, null);
				holder.txt_date = (TextView) convertView
						.findViewById(R.id.txt_date);
				holder.txt_hig = (TextView) convertView
						.findViewById(R.id.txt_hig);
				holder.txt_highest = (TextView) convertView
						.findViewById(R.id.txt_highest);

				holder.txt_lowest = (TextView) convertView
						.findViewById(R.id.txt_lowest);
				holder.txt_low = (TextView) convertView
						.findViewById(R.id.txt_low);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}

			XAirQualityRangePredictionHashMap dataHashMap = mAirQualityRangePredictionHashMaps
					.get(position);
			// Only the start value "7" is padded to "07"; other start and end values are shown as
			// given.
			String startVaule = dataHashMap.getStartHour();
			if (startVaule.equals("7"))
				startVaule = "07";
			holder.txt_date.setText(startVaule + "-"
					+ dataHashMap.getEndHour() + " :");
			holder.txt_hig.setText("最高");
			// The pollutant map returns plain objects, so each entry is cast to
			// XAirQualityRangePredictionSingle before its max and min strings are read.
			int maxAQI = Integer
					.parseInt(((XAirQualityRangePredictionSingle) dataHashMap
							.getPollutantHashMap().get(mPollutant)).getMaxValue());
			int minAQI = Integer
					.parseInt(((XAirQualityRangePredictionSingle) dataHashMap
							.getPollutantHashMap().get(mPollutant)).getMinValue());
			holder.txt_highest.setText(AqiUtils.formatAqi(maxAQI));
			holder.txt_low.setText("最低");
			holder.txt_lowest.setText(AqiUtils.formatAqi(minAQI));
			setGradeBackgroundColor(holder.txt_highest, maxAQI);
			setGradeBackgroundColor(holder.txt_lowest, minAQI);
			return convertView;
		}

		class Holder {
			TextView txt_date, txt_hig, txt_highest, txt_low, txt_lowest;
		}
	}

	/***
	 * 根据数值设置文字的背景色
	 * 
	 * @param txt
	 * @param pm25Value
	 */
	public void setGradeBackgroundColor(TextView txt, int pm25Value) {
		// Bands are up to 50, 51..100, 101..150, 151..200, 201..300 and above 300. For example 75
		// gives grade_two and 301 gives grade_six; values of 50 or less, including negatives, get
		// grade_one.
		if (pm25Value <= 50) {
			txt.setBackgroundColor(getResources().getColor(R.color.grade_one));
		} else if (pm25Value > 50 && pm25Value <= 100) {
			txt.setBackgroundColor(getResources().getColor(R.color.grade_two));
		} else if (pm25Value > 100 && pm25Value <= 150) {
			txt.setBackgroundColor(getResources().getColor(R.color.grade_three));
		} else if (pm25Value > 150 && pm25Value <= 200) {
			txt.
			setBackgroundColor(getResources().getColor(R.color.grade_four));
		} else if (pm25Value > 200 && pm25Value <= 300) {
			txt.setBackgroundColor(getResources().getColor(R.color.grade_five));
		} else {
			txt.setBackgroundColor(getResources().getColor(R.color.grade_six));
		}

	}
}
