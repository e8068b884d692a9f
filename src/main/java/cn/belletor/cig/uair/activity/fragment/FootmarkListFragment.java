/*
 * Shows one day's footmark timeline as a list: the day offset (0 for today) comes from the
 * fragment arguments or saved state, and a FootmarkTimeline turns stored, current, prediction and
 * weather data into display rows. Every adapter notifyDataSetChanged call rebuilds the shared
 * mAllFootmarkList from the timeline, redraws the list and may scroll to the current-location row.
 * Only today's page registers with the footmark recorder, whose callbacks feed location, database
 * and weather updates into the timeline. AQI prediction callbacks push their values into the
 * timeline without redrawing. A Handler refreshes the list about once a minute, aligned to minute
 * boundaries.
 */
package cn.belletor.cig.uair.activity.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.belletor.cig.uair.R;
import cn.belletor.cig.uair.controller.AqiDataService;
import cn.belletor.cig.uair.controller.AirQualityRepository;
import cn.belletor.cig.uair.activity.FootmarkDetailActivity;
import cn.belletor.cig.uair.app.AppSettings;
import cn.belletor.cig.uair.entity.AllWeatherAirInfo;
import cn.belletor.cig.uair.entity.FootmarkEntity;
import cn.belletor.cig.uair.entity.FootmarkEntity.FootmarkType;
import cn.belletor.cig.uair.entity.GetAQIPredictionByLocation;
import cn.belletor.cig.uair.entity.XAirQualityNearHoursResult;
import cn.belletor.cig.uair.entity.XAirQualityValuePrediction;
import cn.belletor.cig.uair.entity.XWeatherEntity;
import cn.belletor.cig.uair.service.UAirService;
import cn.belletor.cig.uair.util.AqiUtils;
import cn.belletor.cig.uair.util.FootmarkTimeline;
import cn.belletor.cig.uair.util.FootmarkRecorder;
import cn.belletor.cig.uair.util.DateUtils;
import cn.belletor.cig.uair.view.FootmarkCircle;
import cn.belletor.cig.uair.view.FootmarkCircle.StrokeType;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Calendar;

import net.iaf.framework.app.BaseFragment;
import net.iaf.framework.request.AsyncRequest;
import net.iaf.framework.exception.IException;

/**
 * @description 足迹列表
 */
@SuppressLint({ "InflateParams", "SimpleDateFormat", "ClickableViewAccessibility" })
public class FootmarkListFragment extends BaseFragment {
	/**
	 * 缺省的PreOrder的Key
	 */
	private static final String KEY_PreOrder = "key_preOrder";
	
	/**
	 * 文案，提示“记录中”
	 */
	private static final String HINT_RECORDING = "记录中";
	
	/**
	 * 文案，提示“停止记录”
	 */
	private static final String HINT_STOP_RECORDING = "停止记录";
	
	/** 足迹所在日相对于今天的偏移：今日为0 */
	private int mPreOrder;
	
	/** 每个页面的唯一标识 */
	private static final String mPageName = "Footprint/FootprintList";
	
	/** Context */
	private Activity mContext;
	
	/** 所有足迹列表（含各种提示） */
	private ArrayList<FootmarkEntity> mAllFootmarkList;
	
	/** 所有足迹列表的处理工具类 */
	private FootmarkTimeline mFootmarkListDataUtils;
		
	/** 空气质量数据获取组件 */
	private AqiDataService mAQIController;
	
	/** 空气质量近期小时预报数据获取组件 */
	private AirQualityRepository mAirQualityNearHoursController;
	
	/** 足迹记录器 */
	private FootmarkRecorder mFootmarkRecorder;
	
	/** 足迹列表视图组件 */
	private ListView mFootmarkListView;
	// Adapter over mAllFootmarkList; its overridden notifyDataSetChanged rebuilds that list from
	// the timeline first, so it must not be called before mFootmarkListDataUtils exists.
	private FootMarkAdapter mFootmarkAdpater;
	
	/** 足迹记录状态按钮 */
	private Button mRecorderStateButton;
	
	/** 按位置的AQI预测数据 */
	private GetAQIPredictionByLocation mAQIPredictionByLocation;
	
	/** 空气质量逐小时预测值 */
	private XAirQualityValuePrediction[] mAirQualityValuePredictions;
	
	/** 是否是今天 */
	private boolean mIsToday = false;
	
	/** 是否自动滚动到当前位置 */
	private boolean mWillToScrollToCurrentLoc = true;
	
	/** 当前位置的标记 */
	private int mCurrentLocPosition = 0;
	
	/** 定时刷新列表 */
	private final Handler mHandler = new Handler();
	// Refresh period of one minute, in milliseconds; also used as the modulus that aligns each
	// refresh to the next whole minute.
	private final long UPDATE_INTERVAL = 60 * 1000;
	
	/**
	 * 静态工厂方法
	 */
	public static FootmarkListFragment newInstance(int aPreOrder) {
		// The day offset travels in the arguments bundle so it is still there when the system
		// re-creates the fragment.
		FootmarkListFragment fragment = new FootmarkListFragment();
		Bundle args = new Bundle();
		args.putInt(KEY_PreOrder, aPreOrder);
		fragment.setArguments(args);
		
		return fragment;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// 每隔1分钟由Handler监视并刷新列表
		mHandler.postDelayed(new Runnable() {
			// Runs first one full interval after onCreate, then reschedules itself while both
			// settings stay on; once either is off the chain stops, and nothing in this class
			// posts it again.
			public void run() {
				// 刷新列表
				if (mFootmarkAdpater != null) {
					// Null until onCreateView has built the adapter, so an early tick only skips
					// the redraw.
					mFootmarkAdpater.notifyDataSetChanged();
				}
				
				if (AppSettings.isLocation() && AppSettings.isFootmark()) {
					long mTimeInMillis = Calendar.getInstance().getTimeInMillis();
					// Time left until the next whole minute, e.g. now = 125,300 ms gives 125,300 %
					// 60,000 = 5,300, so the next run is in 54,700 ms.
					long mToNextUpdateTime = UPDATE_INTERVAL - mTimeInMillis % UPDATE_INTERVAL;
					// If this run landed in the first second after a minute boundary (e.g.
					// remainder 400 gives 59,600), wait a full 60,000 ms so the next run still
					// lands just past the following boundary.
					if (mToNextUpdateTime >= (UPDATE_INTERVAL - 1000)) {
						mToNextUpdateTime = UPDATE_INTERVAL;
					}
					mHandler.postDelayed(this, mToNextUpdateTime);
				}
			}
		}, UPDATE_INTERVAL);
		
		// First creation reads the factory argument; on re-creation the saved value wins, because
		// resetData may have changed the offset after the arguments were set.
		if (savedInstanceState == null) {
			mPreOrder = getArguments().getInt(KEY_PreOrder);
		} else {
			mPreOrder = savedInstanceState.getInt(KEY_PreOrder);
		}
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Keeps any offset set through resetData across re-creation.
		outState.putInt(KEY_PreOrder, mPreOrder);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_footmark_list, container, false);
		mContext = getActivity();
		
		// Controllers, the list and the timeline must exist before initView, because initView
		// builds the adapter over mAllFootmarkList and loads data through the timeline.
		mAQIController = new AqiDataService();
		mAirQualityNearHoursController = new AirQualityRepository();
		// 数据初始化
		mAllFootmarkList = new ArrayList<FootmarkEntity>();
		mFootmarkListDataUtils = new FootmarkTimeline();
		
		// 视图初始化
		initView(rootView);
		
		return rootView;
	}
	
	@Override
	public void onDestroy() {
		// 取消足迹变更通知
		if (mFootmarkRecorder != null) {
			// Detaches this page from the recorder so later location or weather callbacks do not
			// touch this fragment after it is destroyed.
			mFootmarkRecorder.setListener(null);
		}
		// A null token removes every pending callback, which stops the per-minute refresh chain.
		mHandler.removeCallbacksAndMessages(null);
		
		super.onDestroy();
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(mPageName);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		// 更新所有足迹的展示
		mFootmarkAdpater.notifyDataSetChanged();
		
		MobclickAgent.onPageStart(mPageName);
	}
	
	/**
	 * 根据偏移修改当前页或重新构建数据
	 * @param aPreOrder 相对于今天的天数偏移（今天为0）
	 */
	public void resetData(int aPreOrder) {
		// mIsToday is recomputed only when the offset changes; the recorder button and listener
		// set up in initView stay as they were.
		if (aPreOrder != mPreOrder) {
			mPreOrder = aPreOrder;
			
			if (mPreOrder == 0) {
				mIsToday = true;
			} else {
				mIsToday = false;
			}
		}
		
		// 重置数据
		if (mFootmarkListDataUtils != null) {
			// If the timeline is not already active for this offset, it is replaced by a fresh one
			// and fully reloaded; otherwise only its prediction footmarks are reloaded.
			if (!mFootmarkListDataUtils.isDayOffsetActive(mPreOrder)) {
				// 清空之前的数据，然后重新加载
				mFootmarkListDataUtils = new FootmarkTimeline();
				initFootmarkListData();
			} else {
				mFootmarkListDataUtils.loadPredictionFootmarks();
			}
			
			// A day switch turns auto-scroll back on even if the user had touched the list before.
			mWillToScrollToCurrentLoc = true;
			mFootmarkAdpater.notifyDataSetChanged();
		}
	}
	
	/**
	 * 视图初始化
	 */
	private void initView(View aRootView) {
		// Decides whether this page shows recorder state and listens for live updates.
		if (mPreOrder == 0) {
			mIsToday = true;
		} else {
			mIsToday = false;
		}
		// 视图初始化
		mRecorderStateButton = (Button) aRootView.findViewById(R.id.button_recorder);
		mFootmarkListView = (ListView) aRootView.findViewById(R.id.list_footmark);
		
		// The adapter holds the same list instance the timeline fills, so rebuilding that list is
		// enough to update the rows.
		mFootmarkAdpater = new FootMarkAdapter(mAllFootmarkList);
		mFootmarkListView.setAdapter(mFootmarkAdpater);
		mFootmarkListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int aPosition, long id) {
				// 点击跳转到详情页
				FootmarkEntity mFootmarkEntity = mAllFootmarkList.get(aPosition);
				// Only actual footmarks (in the way, stay, current) open the detail screen;
				// tapping a warning row does nothing.
				if (FootmarkType.IN_THE_WAY.equals(mFootmarkEntity.footmarkType)
						|| FootmarkType.STAY.equals(mFootmarkEntity.footmarkType)
						|| FootmarkType.CURRENT.equals(mFootmarkEntity.footmarkType)) {
					FootmarkDetailActivity.startActivity(mContext, mFootmarkEntity);
				}
			}
		});
		
		// 只有今天显示足迹记录信息
		if (mIsToday) {
			mRecorderStateButton.setVisibility(View.VISIBLE);
			if (AppSettings.isLocation()) {
				mRecorderStateButton.setText(HINT_RECORDING);
			} else {
				mRecorderStateButton.setText(HINT_STOP_RECORDING);
			}
			
			// 注册足迹记录监听
			mFootmarkRecorder = UAirService.getUpdateManager();
			// The recorder listener is registered only for today's page, and onDestroy clears it
			// whenever the recorder was assigned.
			mFootmarkRecorder.setListener(new OnRecorderUpdateListener());
			
			// 用户触摸列表后不再自动滚动
			mFootmarkListView.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// Any touch stops automatic scrolling to the current location; returning false
					// lets the ListView still handle scrolling and clicks.
					mWillToScrollToCurrentLoc = false;
					return false;
				}
			});
			// Auto-scroll starts enabled for today's page.
			mWillToScrollToCurrentLoc = true;
		} else {
			// Past days have no live recording, so the state button is hidden.
			mRecorderStateButton.setVisibility(View.GONE);
		}
		
		// 加载数据
		initFootmarkListData();
		// Fills mAllFootmarkList from the freshly loaded timeline and draws it.
		mFootmarkAdpater.notifyDataSetChanged();
	}

	/**
	 * 加载所选日期的数据
	 */
	private void initFootmarkListData() {
		// Guards against a timeline that was never created; in the shown flow it is always set
		// before this call.
		if (mFootmarkListDataUtils == null) {
			mFootmarkListDataUtils = new FootmarkTimeline();
		}
		// The offset must be set before refresh so the refresh loads the chosen day.
		mFootmarkListDataUtils.setDayOffset(mPreOrder);
		mFootmarkListDataUtils.refresh();
		
		//设置天气信息
		if(FootmarkRecorder.isRecent() && mIsToday && mFootmarkRecorder != null) {
			// Cached weather is applied only for today, only when the recorder reports recent
			// data, and only if a recorder was registered.
			mFootmarkListDataUtils.onWeatherUpdated(mFootmarkRecorder.getWeatherEntity());
		}
	}
	
	// Receives recorder events for today's page; each data event updates the timeline and then
	// redraws through the adapter.
	class OnRecorderUpdateListener implements FootmarkRecorder.RecorderListener {
		@Override
		public void onLocationSuccess() {
			// 定位成功时刷新当前足迹
			if (mIsToday) {
				// Reloads the current-location footmark and redraws, which may also auto-scroll to
				// it.
				mFootmarkListDataUtils.loadCurrentFootmark();
				mFootmarkAdpater.notifyDataSetChanged();
				
				// Predictions are requested only while none are held; if both the cache and the
				// network fail, the value stays null and the next location success tries again.
				if (mAirQualityValuePredictions == null) {
					// 向服务器获取最新的预测AQI
					getPredictedAQIData();
				}
			}
		}
		
		/**
		 * Shows a long toast asking the user to check the system settings, on today's page only.
		 */
		public void onLocException() {
			if (mIsToday) {
				Toast.makeText(mContext, "定位失败,请检查系统设置。", 
						Toast.LENGTH_LONG).show();
			}
		}
		
		/**
		 * Database errors are ignored here.
		 */
		public void onDbDataException() {
		}
		
		@Override
		public void onDbDataUpdateAfterLoc() {
			// The recorder wrote new data after a location fix, so stored footmarks are reloaded
			// from it.
			mFootmarkListDataUtils.loadStoredFootmarks();
			mFootmarkAdpater.notifyDataSetChanged();
		}
		
		public void onWeatherDataUpdateAfterLoc(AllWeatherAirInfo aEntity) {
			mFootmarkListDataUtils.onAirInfoUpdated(aEntity);
			mFootmarkAdpater.notifyDataSetChanged();
		}
		
		public void onWeatherDataException() { }
		
		@Override
		public void onRecorderStateChanged(boolean isRecording) {
			// Button text follows the recording state, and the list is redrawn in both cases.
			if (mIsToday) {
				if (isRecording) {
					mRecorderStateButton.setText(HINT_RECORDING);
					mFootmarkAdpater.notifyDataSetChanged();
				} else {
					mRecorderStateButton.setText(HINT_STOP_RECORDING);
					mFootmarkAdpater.notifyDataSetChanged();
				}
			}
		}

		@Override
		public void onWeatherXDataUpdateAfterLoc(XWeatherEntity aEntity) {
			// New weather data goes into the timeline, then the rows are rebuilt.
			mFootmarkListDataUtils.onWeatherUpdated(aEntity);
			mFootmarkAdpater.notifyDataSetChanged();
		}
	}
	
	/**
	 * 取得预测数据
	 */
	public void getPredictedAQIData(String curCityPinyin, String parentArea) {
		// 先设置视图数据，然后异步通信，接收通信后再刷新视图
		mAQIPredictionByLocation = mAQIController.getAqiPrediction(curCityPinyin, 
				parentArea, "city");
		// Cached prediction is set first so the timeline has data immediately; the async result
		// then replaces it.
		mAQIController.requestAqiPrediction(new GetAQIPredictionByLocationUpdateView(), 
				curCityPinyin, parentArea, "city");
	}
	
	/**
	 * 取得当前地区的逐小时预测数据
	 */
	private void getPredictedAQIData() {
		// Cached near-hours air quality for the current area id, read before the network request.
		XAirQualityNearHoursResult mValuePredictions = mAirQualityNearHoursController.getCachedAirQuality(
				AppSettings.getCurrentAreaId());
		// Accepts the cache only when the success flag is the string "true" and every level down
		// to the prediction array is non-null; otherwise the previous array is kept.
		if(mValuePredictions != null && mValuePredictions.getIsSuccess().equals("true") && 
				mValuePredictions.getPollutionNearHoursEntity() != null
				&& mValuePredictions.getPollutionNearHoursEntity().getAirQualityPrediction() != null
				&& mValuePredictions.getPollutionNearHoursEntity().getAirQualityPrediction().getAirQualityValuePredictions() != null) {
			mAirQualityValuePredictions = mValuePredictions.getPollutionNearHoursEntity().getAirQualityPrediction().getAirQualityValuePredictions();
		}
		// The network request is sent even when the cache hit, so fresher values can replace
		// cached ones.
		mAirQualityNearHoursController.loadAirQuality(new XAirQualityUpdateView(), AppSettings.getCurrentAreaId());
	}
	/**
	 * 获取到服务器的预测AQI
	 */
	private class GetAQIPredictionByLocationUpdateView extends AsyncRequest.ResultCallback<GetAQIPredictionByLocation> {
		@Override
		public void onPostExecute(GetAQIPredictionByLocation aResult) {
			// The new result is stored as the latest value and handed to the timeline.
			mAQIPredictionByLocation = aResult;
			mFootmarkListDataUtils.onAqiPredictionUpdated(mAQIPredictionByLocation);
		}
		@Override
		public void onException(IException exception) {
			// On failure the timeline gets whatever value is already held, which may be the cached
			// one or null.
			mFootmarkListDataUtils.onAqiPredictionUpdated(mAQIPredictionByLocation);
		}
	}
	
	/**
	 * 获取到服务器的预测空气质量值
	 */
	private class XAirQualityUpdateView extends AsyncRequest.ResultCallback<XAirQualityNearHoursResult> {
		@Override
		public void onException(IException exception) {
			// On failure the timeline still receives the currently held predictions, possibly
			// null.
			mFootmarkListDataUtils.onPm25PredictionsUpdated(mAirQualityValuePredictions);
		}
		
		@Override
		public void onPostExecute(XAirQualityNearHoursResult result) {
			// 得到预测数据后更新
			if (result != null && result.getIsSuccess().equals("true") && 
					result.getPollutionNearHoursEntity() != null
					&& result.getPollutionNearHoursEntity().getAirQualityPrediction() != null
					&& result.getPollutionNearHoursEntity().getAirQualityPrediction().getAirQualityValuePredictions() != null) {
				mAirQualityValuePredictions = result.getPollutionNearHoursEntity().getAirQualityPrediction().getAirQualityValuePredictions();
			}
			// Passed to the timeline even when the result was rejected, so the timeline always
			// gets the latest accepted array.
			mFootmarkListDataUtils.onPm25PredictionsUpdated(mAirQualityValuePredictions);
		}
	}
	
	/**
	 * @description 采用ViewHolder技术实现高效的列表
	 */
	class ViewHolder {
		/**
		 * Holder that caches a row's child views so recycled rows skip findViewById; it is stored
		 * in the row's tag.
		 */
		ImageView typeImageView;		// 类型
		TextView typeNameView;
		FootmarkCircle circleView;		// 时间轴圆圈
		
		TextView contentView;			// 内容
		TextView timeView;				// 时间
		
		LinearLayout pm25Layout;		// 空气质量
		TextView pm25View;
		RelativeLayout wayPm25Layout;	// 途中暴露
		TextView wayPm25DetailsView;
		
		View pm25WeatherWarningView;	// 空气质量天气预警
		
		LinearLayout calendarPM25Layout;	// 日程PM2.5
		TextView calendarPm25View;
		TextView calendarPm25TitleView;
		
		TextView weatherTextView;			// 天气状况
		ImageView weatherImageView;
		TextView weatherTemperatureView;	// 天气温度
	}
	
	/**
	 * @description 足迹适配器，数据加载等
	 */
	public class FootMarkAdapter extends BaseAdapter {
		/** 当前所有数据 */
		ArrayList<FootmarkEntity> mFootmarkItems;
		
		/**
		 * Keeps a reference, not a copy, to the list the timeline rebuilds in place.
		 */
		public FootMarkAdapter(ArrayList<FootmarkEntity> aFootmarkList) {
			mFootmarkItems = aFootmarkList;
		}
		
		/**
		 * 根据足迹类型返回圆圈的线型
		 */
		private StrokeType getCircleStrokeTypeByFootmarkType(FootmarkType aFootmarkType) {
			// Footmark types (in the way, stay, current) and any unmatched type give SOLID; only
			// calendar and weather warnings give DOTTED.
			StrokeType mFootmarkStrokeType = StrokeType.SOLID;
			if (FootmarkType.IN_THE_WAY.equals(aFootmarkType)) {
				mFootmarkStrokeType = StrokeType.SOLID;
			} else if (FootmarkType.STAY.equals(aFootmarkType)) {
				mFootmarkStrokeType = StrokeType.SOLID;
			}
			
			if (FootmarkType.CURRENT.equals(aFootmarkType)) {
				mFootmarkStrokeType = StrokeType.SOLID;
			}
			
			if (FootmarkType.CALENDAR_WARNING.equals(aFootmarkType)) {
				mFootmarkStrokeType = StrokeType.DOTTED;
			}
			
			if (FootmarkType.WEATHER_WARNING.equals(aFootmarkType)) {
				mFootmarkStrokeType = StrokeType.DOTTED;
			}
			
			return mFootmarkStrokeType;
		}

		@Override
		public int getCount() {
			// A null list counts as empty.
			return mFootmarkItems == null ? 0 : mFootmarkItems.size();
		}

		@Override
		public Object getItem(int position) {
			return mFootmarkItems == null ? null : mFootmarkItems.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Row ids are positions, so ids change whenever the list is rebuilt.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder mViewHolder = null;
			// Inflates and looks up child views only for a new row; a recycled row brings its
			// holder back through the tag.
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.item_footmark, null);
				
				mViewHolder = new ViewHolder();
				mViewHolder.typeImageView = (ImageView) convertView.findViewById(R.id.image_type);
				mViewHolder.typeNameView = (TextView) convertView.findViewById(R.id.text_typeName);
				mViewHolder.circleView = (FootmarkCircle) convertView.findViewById(R.id.view_circle);
				
				mViewHolder.contentView = (TextView) convertView.findViewById(R.id.text_content);
				mViewHolder.timeView = (TextView) convertView.findViewById(R.id.text_time);
				
				mViewHolder.pm25Layout = (LinearLayout) convertView.findViewById(R.id.layout_AQIPM25);
				mViewHolder.pm25View = (TextView) convertView.findViewById(R.id.text_PM25);
				mViewHolder.wayPm25Layout = (RelativeLayout) convertView.findViewById(R.id.layout_wayPm25);
				mViewHolder.wayPm25DetailsView = (TextView) convertView.findViewById(R.id.text_way_pm25);
				mViewHolder.pm25WeatherWarningView = convertView.findViewById(R.id.view_PM25_weatherWarning);
				
				mViewHolder.calendarPM25Layout = (LinearLayout) convertView.findViewById(R.id.layout_calendar_AQIPM25);
				mViewHolder.calendarPm25View = (TextView) convertView.findViewById(R.id.text_calendar_PM25);
				mViewHolder.calendarPm25TitleView = (TextView) convertView.findViewById(R.id.text_calendar_PM25_title);
				
				mViewHolder.weatherTextView = (TextView) convertView.findViewById(R.id.text_weather);
				mViewHolder.weatherImageView = (ImageView) convertView.findViewById(R.id.image_weather);
				mViewHolder.weatherTemperatureView = (TextView) convertView.findViewById(R.id.text_temperature);
				
				convertView.setTag(mViewHolder);
			} else {
				mViewHolder = (ViewHolder) convertView.getTag();
			}
			
			FootmarkEntity mFootmarkEntity = mFootmarkItems.get(position);
			
			mViewHolder.typeImageView.setImageResource(mFootmarkEntity.typeResId);
			mViewHolder.typeNameView.setText(mFootmarkEntity.typeName);
			mViewHolder.contentView.setText(mFootmarkEntity.getContent());
			//设置开始与结束时间
			String mTimeStr = "";
			// Time text: start "08:00" and end "09:30" gives "08:00-09:30"; only an end gives
			// "09:30"; a calendar warning whose start equals its end shows just "08:00"; no times
			// at all shows "--".
			boolean isSameTime = false;
			if(!TextUtils.isEmpty(mFootmarkEntity.getStartTimeStr())) {
				mTimeStr = mFootmarkEntity.getStartTimeStr();
			}
			if(FootmarkType.CALENDAR_WARNING.equals(mFootmarkEntity.footmarkType) && mFootmarkEntity.getEndTimeStr().equals(mFootmarkEntity.getStartTimeStr())) {
				isSameTime = true;
			}
			if(!TextUtils.isEmpty(mFootmarkEntity.getEndTimeStr()) && !isSameTime) {
				String mEndTimeStr = mFootmarkEntity.getEndTimeStr();
				if(TextUtils.isEmpty(mTimeStr)) {
					mTimeStr += mEndTimeStr;
				}else {
					mTimeStr += "-" + mEndTimeStr;
				}
			}
			mViewHolder.timeView.setText(TextUtils.isEmpty(mTimeStr)? "--" : mTimeStr);
			
			
			// The formatted value is shown in the PM2.5 column, while the calendar column below
			// uses the raw string.
			mViewHolder.pm25View.setText(AqiUtils.formatAqiString(mFootmarkEntity.PM25));
			//设置PM2.5的颜色
			int aPM = -1;
			// aPM stays -1 when parsing fails; that value picks the color and hides the PM2.5
			// value in the checks below, which need a value above 0.
			try {
				aPM = DateUtils.parseInt(mFootmarkEntity.PM25);
			}catch(Exception e) {
			}
			mViewHolder.pm25View.setTextColor(AqiUtils.getAqiColor(aPM));
			// Exposure text for in-the-way rows, built from the entity's inhaled-amount string.
			String mPm25DetailsStr = String.format("预计PM2.5吸入量%s微克。", mFootmarkEntity.getPm25InhaleStr());
			mViewHolder.wayPm25DetailsView.setText(mPm25DetailsStr);
			mViewHolder.calendarPm25View.setText(mFootmarkEntity.PM25);
			//设置日程PM2.5的颜色
			mViewHolder.calendarPm25View.setTextColor(AqiUtils.getAqiColor(aPM));
			
			mViewHolder.weatherTextView.setText(mFootmarkEntity.weatherPhenName);
			mViewHolder.weatherImageView.setImageResource(mFootmarkEntity.weatherPhenResId);
			mViewHolder.weatherTemperatureView.setText(mFootmarkEntity.weatherTempeture + "°");
			
			// Rows are recycled, so each branch sets the visibility of all four PM2.5 sections;
			// weather views are shown or hidden only in the calendar-warning branch.
			if (FootmarkType.STAY.equals(mFootmarkEntity.footmarkType)) {
				if(aPM > 0) {
					mViewHolder.pm25Layout.setVisibility(View.VISIBLE);
				}else {
					mViewHolder.pm25Layout.setVisibility(View.INVISIBLE);
				}
				mViewHolder.wayPm25Layout.setVisibility(View.GONE);
				mViewHolder.calendarPM25Layout.setVisibility(View.GONE);
				mViewHolder.pm25WeatherWarningView.setVisibility(View.GONE);
			} else if (FootmarkType.IN_THE_WAY.equals(mFootmarkEntity.footmarkType)) {
				mViewHolder.pm25Layout.setVisibility(View.GONE);
				mViewHolder.wayPm25Layout.setVisibility(View.VISIBLE);
				mViewHolder.calendarPM25Layout.setVisibility(View.GONE);
				mViewHolder.pm25WeatherWarningView.setVisibility(View.GONE);
			} else if (FootmarkType.CURRENT.equals(mFootmarkEntity.footmarkType)) {
				if(aPM > 0) {
					mViewHolder.pm25Layout.setVisibility(View.VISIBLE);
				}else {
					mViewHolder.pm25Layout.setVisibility(View.INVISIBLE);
				}
				mViewHolder.wayPm25Layout.setVisibility(View.GONE);
				mViewHolder.calendarPM25Layout.setVisibility(View.GONE);
				mViewHolder.pm25WeatherWarningView.setVisibility(View.GONE);
			} else if (FootmarkType.WEATHER_WARNING.equals(mFootmarkEntity.footmarkType)) {
				mViewHolder.pm25Layout.setVisibility(View.GONE);
				mViewHolder.wayPm25Layout.setVisibility(View.GONE);
				mViewHolder.calendarPM25Layout.setVisibility(View.GONE);
				mViewHolder.pm25WeatherWarningView.setVisibility(View.VISIBLE);
			}else if (FootmarkType.CALENDAR_WARNING.equals(mFootmarkEntity.footmarkType)) {
				mViewHolder.pm25Layout.setVisibility(View.GONE);
				mViewHolder.wayPm25Layout.setVisibility(View.GONE);
				mViewHolder.calendarPM25Layout.setVisibility(View.VISIBLE);
				if(aPM > 0) {
					mViewHolder.calendarPm25TitleView.setVisibility(View.VISIBLE);
					mViewHolder.calendarPm25View.setVisibility(View.VISIBLE);
				}else {
					mViewHolder.calendarPm25TitleView.setVisibility(View.GONE);
					mViewHolder.calendarPm25View.setVisibility(View.GONE);
				}
				// A calendar warning whose weather number is null or "99" keeps its weather space
				// but hides the text, icon and temperature.
				if(mFootmarkEntity.weatherPhenNo == null || mFootmarkEntity.weatherPhenNo.equals("99")) {
					mViewHolder.weatherTextView.setVisibility(View.INVISIBLE);
					mViewHolder.weatherImageView.setVisibility(View.INVISIBLE);
					mViewHolder.weatherTemperatureView.setVisibility(View.INVISIBLE);
				}else {
					mViewHolder.weatherTextView.setVisibility(View.VISIBLE);
					mViewHolder.weatherImageView.setVisibility(View.VISIBLE);
					mViewHolder.weatherTemperatureView.setVisibility(View.VISIBLE);
				}
				mViewHolder.pm25WeatherWarningView.setVisibility(View.GONE);
			}
			
			// 设置圆圈样式
			mViewHolder.circleView.setCircleType(getCircleStrokeTypeByFootmarkType(mFootmarkEntity.footmarkType));
			// The first row has no line above its circle; later rows draw the top line in the
			// style of the previous item, so the connector matches the row above.
			if (position == 0) {
				mViewHolder.circleView.setTopLineVisible(false);
			} else if (position > 0) {
				mViewHolder.circleView.setTopLineVisible(true);
				
				FootmarkEntity mPreFootmarkEntity = mAllFootmarkList.get(position - 1);
				StrokeType topStrokeType = getCircleStrokeTypeByFootmarkType(mPreFootmarkEntity.footmarkType);
				mViewHolder.circleView.setTopLineType(topStrokeType);
			}
			
			return convertView;
		}
		
		@Override
		public void notifyDataSetChanged() {
			// The list is rebuilt before the base notify so getCount and getView see the new rows;
			// every redraw then tries to scroll to the current location.
			mFootmarkListDataUtils.buildDisplayList(mAllFootmarkList);
			
			super.notifyDataSetChanged();
			
			// 滚动到当前位置
			scrollToCurrentLoc();
		}
	}

	/**
	 * 滚动到当前位置
	 */
	private void scrollToCurrentLoc() {
		// A negative index means there is no current-location row; scrolling also needs
		// auto-scroll still on and today's page.
		mCurrentLocPosition = mFootmarkListDataUtils.getCurrentIndex();
		if (mCurrentLocPosition >= 0 && mWillToScrollToCurrentLoc && mIsToday) {
			mFootmarkListView.setSelection(mCurrentLocPosition);
		}
	}
}
