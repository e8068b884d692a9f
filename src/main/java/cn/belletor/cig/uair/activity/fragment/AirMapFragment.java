/*
 * Shows an air-quality map with two tabs: station markers that show pollutant readings, and a
 * pollutant heat map drawn as a ground overlay. Either tab can replay recent history. Map
 * callbacks and clicks lead into switchView, which picks the tab and the city.
 * setCenterAndLoadData then fetches the area's weather-favorite record, moves the camera to its
 * bounds, and calls drawStationMap or drawHeatMap. Each draw reads a repository cache first and
 * requests over the network only when needsRefresh says so. A main-looper MyHandler steps playback
 * frames every second and delays heat-map redraws after panning, sharing mCurrentTab, mPollutant,
 * the per-tab city selections and isCityChanged.
 */
package cn.belletor.cig.uair.activity.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import cn.belletor.cig.uair.R;
import cn.belletor.cig.uair.controller.WeatherFavoriteRepository;
import cn.belletor.cig.uair.controller.CityAreaDao;
import cn.belletor.cig.uair.controller.HeatMapRepository;
import cn.belletor.cig.uair.controller.HeatMapHistoryRepository;
import cn.belletor.cig.uair.controller.StationPollHisApi;
import cn.belletor.cig.uair.controller.StationPollutionApi;
import cn.belletor.cig.uair.controller.WeatherService;
import cn.belletor.cig.uair.activity.MainActivity;
import cn.belletor.cig.uair.app.AppSettings;
import cn.belletor.cig.uair.entity.CityArea;
import cn.belletor.cig.uair.entity.HeatMapCityEntity;
import cn.belletor.cig.uair.entity.HeatMapPointEntity;
import cn.belletor.cig.uair.entity.WeatherPhenomena;
import cn.belletor.cig.uair.entity.WindDirection;
import cn.belletor.cig.uair.entity.XCityInfo;
import cn.belletor.cig.uair.entity.XHeatMapEntity;
import cn.belletor.cig.uair.entity.XHeatMapHistoryEntity;
import cn.belletor.cig.uair.entity.XHeatMapResult;
import cn.belletor.cig.uair.entity.XStationPollHisEntity;
import cn.belletor.cig.uair.entity.XStationPollHisEntry;
import cn.belletor.cig.uair.entity.XStationPollHisResult;
import cn.belletor.cig.uair.entity.XStationPollHisSlot;
import cn.belletor.cig.uair.entity.XStationPollution;
import cn.belletor.cig.uair.entity.XStationPollutionEntity;
import cn.belletor.cig.uair.entity.XStationPollutionResult;
import cn.belletor.cig.uair.entity.XWeatherFavoriteEntity;
import cn.belletor.cig.uair.entity.XWeatherFavoriteResult;
import cn.belletor.cig.uair.util.AqiUtils;
import cn.belletor.cig.uair.util.Boundary;
import cn.belletor.cig.uair.util.SpatialUtil;
import cn.belletor.cig.uair.util.IntHolder;
import cn.belletor.cig.uair.util.WeatherDictUtil;
import cn.belletor.cig.uair.view.HeatMapProgressBar;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.GroundOverlayOptions;
import com.baidu.mapapi.map.LogoPosition;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.Projection;
import com.baidu.mapapi.map.UiSettings;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;
import com.baidu.mapapi.utils.CoordinateConverter;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.iaf.framework.app.BaseFragment;
import net.iaf.framework.request.AsyncRequest;
import net.iaf.framework.exception.IException;
import net.iaf.framework.exception.NoNetworkException;
import net.iaf.framework.util.LogUtil;

/**
 * [Description]<br/>
 * 地图Fragment，展示热力图和监测站的分布等<br/>
 */
public class AirMapFragment extends BaseFragment implements View.OnClickListener {

	/**
	 * Page name passed to the analytics agent's onPageStart in onResume and onPageEnd in onPause,
	 * so the two calls always pair on the same key.
	 */
	private static String mPageName = "Heapmap";
	/**
	 * Message codes dispatched by MyHandler.handleMessage. MSG_DISMISS_PROGRESS_DIALOG does
	 * nothing but close the dialog.
	 */
	private static final int MSG_DISMISS_PROGRESS_DIALOG = 500;
	private static final int MSG_PLAY_NEXT_HEAT_MAP = 400;// 热力图播放下一张热力图
	private static final int MSG_PLAY_NEXT_STATION_MAP = 700; // 监测站播放历史数据
	/**
	 * Posted 1600 ms after each map move finishes and removed at the start of the next finish, so
	 * a burst of pans redraws the heat map only once, after the last one settles.
	 */
	private static final int MSG_REDRAW_HEAT_MAP = 800;// 重新绘制热力图
	/**
	 * Created in onCreateView on the activity's main looper, so every message and runnable it
	 * handles runs on the UI thread.
	 */
	private MyHandler mHandler;

	private static final int TAB_HEAT_MAP = 0;// 热力图
	private static final int TAB_STATION = 1;// 监测点
	/**
	 * Decides what switchView shows, which redraw the pollutant buttons call, and whether a
	 * delayed MSG_REDRAW_HEAT_MAP does anything.
	 */
	private int mCurrentTab = TAB_STATION;
	/**
	 * Sizes historyBitmaps and historyHeatMapUtils. Playback itself uses a literal six frames in
	 * MyHandler and UpdateHeatMapHisView.
	 */
	private static final int TOTAL_TASK_COUNT = 6;// 热力图总次数
	private static int sRetryCount = 0;// 热力图重试次数

	private MapView mAirMapView;
	private BaiduMap mAirBaiduMap;
	private UiSettings mUiSettings;
	private RadioButton radio_heat_map, radio_station;
	private View layout_heat_map, layout_station, layout_topview;

	private CityAreaDao mCityController;
	private WeatherService mWeatherController;// 天气接口数据
	private WeatherFavoriteRepository mWeatherFavouriteController;
	private XWeatherFavoriteEntity mWeatherEntity;
	private StationPollutionApi mStationPollutionController;
	private HeatMapRepository mXHeatMapController;
	private StationPollHisApi mStationPollHisController;// 监测站历史数据的接口数据
	private HeatMapHistoryRepository mHeatMapHisController;// 热力图历史数据的接口数据
	/**
	 * Last station result. switchView reuses it to redraw markers when returning to the station
	 * tab with the same city, without a request.
	 */
	private XStationPollutionResult mStationPollutionResult;
	private XHeatMapResult mHeatMapResult;
	// 各种变量
	private String mCityName = "", mAreaid = "";
	private CheckBox btn_heat_map_select_city;
	private ImageButton btn_station_search_city;
	//是否城市改变了
	private boolean isCityChanged = false;
	
	//播放历史记录时 当前  点的经纬度信息
	private LatLng mCurrentHisNorthEast,mCurrentHisSouthWest,mCurrentCityNorthEast,mCurrentCitySouthWest;
	/**
	 * Viewport bounds recorded when a city change is consumed in onMapStatusChangeFinish and again
	 * when heat-map history playback starts.
	 */
	private LatLngBounds mCurrentCityBounds;
	/** 选择污染物类型start **/
	private TextView btn_select_pollution, btn_select_pollution_aqi,
			btn_select_pollution_pm25, btn_select_pollution_pm10,
			btn_select_pollution_no2, btn_select_pollution_so2,
			btn_select_pollution_co, btn_select_pollution_o3;
	private LinearLayout btn_select_pollution_list;
	/** 选择污染物类型end **/


	/** 站点图**/
	private TextView station_error_info,
					 station_current_city;
	private ImageButton station_btn_play;
	private LinearLayout station_search_city_layout;
	private AutoCompleteTextView station_edit_city;
	private HeatMapProgressBar station_progress_bar;
	
	/** 热力图 **/
	private TextView heat_txt_city_name,heat_txt_temperature_current,heat_txt_temperature_low,heat_txt_temperature_high,
					 heat_txt_humidity,heat_txt_wind_direction,heat_txt_wind_level,heat_txt_error_info;
	private ImageView heat_icon_weather;
	private GridView heat_grid_city_list;
	private ImageButton heat_btn_open,
						heat_btn_close,
						heat_btn_play;
	private HeatMapProgressBar heat_progress_bar;
	private View heat_layout_open,
				 heat_layout_aqi_indicator,
				 heat_layout_play,
				 heat_layout_select_city;
	
	//播放历史记录时 需要的变量
	private List<Bitmap> mHeatMaps;
	/**
	 * Bitmaps here are recycled and the array emptied in switchView when the heat tab's city
	 * differs from the station tab's city.
	 */
	private SparseArray<Bitmap> historyBitmaps;
	/**
	 * Filled with one IntHolder per index from 0 to TOTAL_TASK_COUNT - 1 in onCreate.
	 */
	private SparseArray<IntHolder> historyHeatMapUtils;
	/**
	 * Formats the start and end of the history window truncated to the hour, set up in onCreate.
	 */
	private SimpleDateFormat sdfHistory;
	
	//热力图和监测站切换，记录选择的城市的相关信息名称和ID以及选中的城市
	private String mHeatSelectedCityName = "";
	/**
	 * The heat tab's selection. switchView copies it to or from the station tab's selection, so
	 * both tabs follow the same city when the user switches.
	 */
	private String mHeatSelectedAreaId = "";
	private HeatMapCityEntity mHeatSelectedCity;
	private String mHeatSelectedLevelOneCityName = "";
	
	//热力图相关变量
	private CityAdapter mHeatCityAdapter = null;
	/**
	 * Cities that support the heat map, read once in onCreate and shown by CityAdapter in the
	 * selection grid.
	 */
	private ArrayList<HeatMapCityEntity> mHeatCityList = null;
	private InputMethodManager inputMethodManager = null;
	//热力图播放标志位
	private boolean isHeatMapPlaying = false;
	/**
	 * Index of the next heat-map frame. Zero means a press on play starts a fresh fetch; any other
	 * value resumes from that frame.
	 */
	private int mCurrentHeatMapPos = 0;
	
	//站点图相关变量
	private float mStationZoomSize = 15;
	/**
	 * Toggled by the station play button. MSG_PLAY_NEXT_STATION_MAP only advances while it is
	 * true, so clearing it pauses playback at mCurrentStationPos.
	 */
	private boolean isStationPlaying = false;
	private Map<String, Boolean> mStationHashMap = new HashMap<String, Boolean>();
	private Map<String, HeatMapPointEntity> mStationDataMap = new HashMap<String, HeatMapPointEntity>();
	
	/**
	 * Keyed by latitude and longitude joined as one string. True means the marker shows the
	 * detailed view with name and level, false the compact value view. initOverlay fills it and
	 * onMarkerClick toggles it.
	 */
	private Map<String, Boolean> mXStationHashMap = new HashMap<String, Boolean>();
	/**
	 * Same keys as mXStationHashMap, mapping each marker back to the station reading it shows.
	 */
	private Map<String, XStationPollution> mXStationDataMap = new HashMap<String, XStationPollution>();
	/**
	 * History for the current area. updateStationHistoryOverlay reads one slot per frame from each
	 * entry.
	 */
	private XStationPollHisEntity mStationPollHisEntity = null;
	/**
	 * Station frame index from 0 to 6. Like mCurrentHeatMapPos, zero makes the play button fetch
	 * history afresh.
	 */
	private int mCurrentStationPos = 0;
	
	/**
	 * Tracks whether the station search bar is open. The search button toggles on it and
	 * hideSearchlayout resets it.
	 */
	boolean mStationIsClick = false;
	
	//站点图当前所选地市根据选择完之后填充
	private String mStationSelectedCityName = "";
	/**
	 * Area id of the station tab's city, set by displayCityStationData and copied to the heat tab
	 * by switchView.
	 */
	private String mStationSelectedAreaId = "";
	
	//污染物字段
	private String mPollutant = "AQI";
	
	/**
	 * 创建地图Fragment，城市为空时默认使用北京
	 */
	public static AirMapFragment newInstance(String cityName,String areaId) {
		// A null or empty city name falls back to the default city and its area id. Otherwise the
		// area id is stored exactly as passed.
		if(TextUtils.isEmpty(cityName)){
			cityName = "北京";
			areaId = "101010100";
		}
		AirMapFragment instance = new AirMapFragment();
		// 城市和区域默认
		Bundle bundle = new Bundle();
		// The name is trimmed, so " X " and "X" give the same stored city. The bundle is read back
		// in onCreate.
		bundle.putString("city_name", cityName.trim());
		bundle.putString("areaid", areaId);
		instance.setArguments(bundle);

		return instance;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 初始化城市和区域
		mCityName = getArguments().getString("city_name");
		// Keys match those written by newInstance. These two values are the fallback whenever a
		// tab has no selection of its own.
		mAreaid = getArguments().getString("areaid");

		// One controller per data source, each created here and cancelled in onDestroy.
		mCityController = new CityAreaDao();
		mWeatherController = new WeatherService();
		mStationPollutionController = new StationPollutionApi();
		mXHeatMapController = new HeatMapRepository();
		
		mStationPollHisController = new StationPollHisApi();
		mHeatMapHisController = new HeatMapHistoryRepository();
		mWeatherFavouriteController = new WeatherFavoriteRepository();
		
		//热力图
		mHeatMaps = new ArrayList<Bitmap>();
		// Capacity hint only. Entries are put by index.
		historyBitmaps = new SparseArray<Bitmap>(TOTAL_TASK_COUNT);
		historyHeatMapUtils = new SparseArray<IntHolder>(TOTAL_TASK_COUNT);
		// Pre-fills indices from 0 to 5 so later lookups by index never see a missing holder.
		for (int index = 0; index < TOTAL_TASK_COUNT; index++) {
			historyHeatMapUtils.put(index, new IntHolder());
		}
		// The pattern keeps the hour and writes zero minutes and seconds: a time of 14:37:12
		// formats as the same date with 14:00:00.
		sdfHistory = new SimpleDateFormat("yyyy-MM-dd HH:00:00");
		
		inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		// Returns null when mCityName has no heat-map support. switchView and getHeatData then
		// hide play and show the unsupported message.
		mHeatCityList = mCityController.getHeatMapCities();
		mHeatSelectedCity = mCityController.getHeatMapCityByName(mCityName);
		// Must follow mHeatCityList, which getCount and getView read.
		mHeatCityAdapter = new CityAdapter();
		//默认进入监测站分布
		mCurrentTab = TAB_STATION;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The layout is inflated without attaching, as onCreateView expects; the fragment manager
		// attaches the returned view.
		View view = inflater.inflate(R.layout.air_map_fragment, container,
				false);
		// The handler must exist before initViews, because the map status listener registered
		// there uses it.
		mHandler = new MyHandler(getActivity().getMainLooper());
		// initViews creates the map and the pollutant buttons, the next two find each tab's views,
		// and setListener runs last because it wires views found by all three.
		initViews(view);
		initStationView(view);
		initHeatView(view);
		setListener();
		return view;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pending requests are cancelled, so their callbacks never reach the destroyed views; the
		// progress dialog they would have closed is closed here.
		mWeatherController.cancel();
		// All six controllers are cancelled, so their callbacks never update views after the
		// fragment is destroyed.
		mWeatherFavouriteController.cancel();
		mStationPollutionController.cancel();
		mXHeatMapController.cancel();
		mStationPollHisController.cancel();
		mHeatMapHisController.cancel();
		dismissProgressDialog();
		// Drops pending playback, redraw and dismiss messages so none runs against the destroyed
		// map.
		mHandler.removeCallbacksAndMessages(null);
		// The map view's lifecycle is forwarded last, after everything that could still draw on it
		// has been stopped.
		mAirMapView.onDestroy();
	}

	@Override
	public void onPause() {
		super.onPause();
		// Ends analytics tracking for this page, then pauses the map view.
		MobclickAgent.onPageEnd(mPageName);
		mAirMapView.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Starts analytics tracking for this page, then resumes the map view, mirroring onPause.
		MobclickAgent.onPageStart(mPageName);
		mAirMapView.onResume();
	}

	private void initViews(View root) {
		// 切换tab
		radio_heat_map = (RadioButton) root.findViewById(R.id.radio_heat_map);
		radio_station = (RadioButton) root.findViewById(R.id.radio_station);

		// -------地图
		mAirMapView = (MapView) root.findViewById(R.id.air_mapview);
		// Logo moved to the top left; the scale bar and zoom buttons are hidden.
		mAirMapView.setLogoPosition(LogoPosition.logoPostionleftTop);
		mAirMapView.showScaleControl(false);
		mAirMapView.showZoomControls(false);

		mAirBaiduMap = mAirMapView.getMap();
		//启用定位功能，并设置定位显示
		try{
			if(AppSettings.isLocation()){
				mAirBaiduMap.setMyLocationEnabled(true);
				CoordinateConverter converter = new CoordinateConverter();
			    converter.from(CoordinateConverter.CoordType.COMMON);
			    converter.coord(new LatLng(Double.parseDouble(AppSettings.getCurrentLat()),Double.parseDouble(AppSettings.getCurrentLng())));
			    LatLng desLatLng = converter.convert();
				MyLocationData locData = new MyLocationData.Builder().latitude(desLatLng.latitude).longitude(desLatLng.longitude).build();
				mAirBaiduMap.setMyLocationData(locData);
			}
		}catch(Exception exp){
			//错误不理
		}
		
		//获取UI动作的管理器
		mUiSettings = mAirBaiduMap.getUiSettings();
		//设置是否允许俯视手势
		mUiSettings.setOverlookingGesturesEnabled(false);

		// Loading the map sets isCityChanged and runs switchView. The first camera move that
		// follows then draws the station data in onMapStatusChangeFinish.
		mAirBaiduMap.setOnMapLoadedCallback(new BaiduMap.OnMapLoadedCallback() {

			@Override
			public void onMapLoaded() {
				// isCityChanged is a one-shot flag. onMapStatusChangeFinish consumes it, and
				// setCenterAndLoadData skips its own drawing while it is set.
				isCityChanged = true;
				switchView();
			}
		});

		mAirBaiduMap
				.setOnMapStatusChangeListener(new BaiduMap.OnMapStatusChangeListener() {

					@Override
					public void onMapStatusChangeStart(MapStatus arg0) {
					}

					@Override
					public void onMapStatusChangeFinish(MapStatus mapStatus) {
						// Cancels the redraw queued by the previous move, so only the move that
						// finishes last triggers a heat-map redraw.
						mHandler.removeMessages(MSG_REDRAW_HEAT_MAP);

						// The finished viewport is stored even when no city changed, so
						// drawHeatMap and the history request see the current corners.
						mCurrentCityNorthEast = mapStatus.bound.northeast;
						mCurrentCitySouthWest = mapStatus.bound.southwest;
						// 初始化底图时候进行地图的设置
						if (isCityChanged) {
							// Cleared first so later pans within the same city do not redraw the
							// station map or reset mCurrentCityBounds.
							isCityChanged = false;
							mCurrentCityBounds = mapStatus.bound;
							if (mCurrentTab == TAB_STATION) {
								drawStationMap();
								try {
									// If mWeatherEntity has not loaded yet, the resulting
									// exception is caught below and only logged. The next
									// setCenterAndLoadData will draw instead.
									mStationPollutionResult = mStationPollutionController.getCachedResult(mWeatherEntity.getAreaId());
									if (mStationPollutionController.needsRefresh(mWeatherEntity.getAreaId())) {
										mStationPollutionController.requestStationPollution(new XUpdateViewStation(),mWeatherEntity.getAreaId());
									} else {
										Log.d("AirMap", "使用了站点图缓存");
										initOverlay(mStationPollutionResult.getStationPollutionEntity());
									}
								} catch (Exception exp) {
									Log.d("AirMap", exp.toString());
								}
							}
						}
						// Queued on every tab, but MyHandler only redraws when the heat tab is
						// active at the time it fires.
						mHandler.sendEmptyMessageDelayed(MSG_REDRAW_HEAT_MAP,
								1600);
					}

					@Override
					public void onMapStatusChange(MapStatus arg0) {

					}
				});

		// ---------页面控件
		btn_heat_map_select_city = (CheckBox) root
				.findViewById(R.id.btn_heat_map_select_city);
		btn_station_search_city = (ImageButton) root
				.findViewById(R.id.btn_station_search_city);
		layout_heat_map = (View) root.findViewById(R.id.layout_heat_map);
		layout_station = (View) root.findViewById(R.id.layout_station);
		layout_topview = (View) root.findViewById(R.id.layout_topview);
		
		btn_select_pollution = (TextView) root
				.findViewById(R.id.btn_select_pollution);
		btn_select_pollution_aqi = (TextView) root
				.findViewById(R.id.btn_select_pollution_aqi);
		btn_select_pollution_aqi.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// mPollutant is the key passed to getPollutantValue, to heat-map rendering and to
				// the history request. Each of the seven dropdown buttons sets it, relabels the
				// selector, closes the list and redraws only the active tab.
				mPollutant = "AQI";
				btn_select_pollution.setText("AQI");
				btn_select_pollution_list.setVisibility(View.GONE);
				if(mCurrentTab == TAB_STATION){
					changeStationPollution();
				} else if(mCurrentTab == TAB_HEAT_MAP){
					changeHeatMapPollution();
				}
			}
		});
		
		btn_select_pollution_pm25 = (TextView) root
				.findViewById(R.id.btn_select_pollution_pm25);
		btn_select_pollution_pm25.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mPollutant = "PM25";
				btn_select_pollution.setText("PM25");
				btn_select_pollution_list.setVisibility(View.GONE);
				if(mCurrentTab == TAB_STATION){
					changeStationPollution();
				} else if(mCurrentTab == TAB_HEAT_MAP){
					changeHeatMapPollution();
				}
			}
		});

		btn_select_pollution_pm10 = (TextView) root
				.findViewById(R.id.btn_select_pollution_pm10);
		btn_select_pollution_pm10.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mPollutant = "PM10";
				btn_select_pollution.setText("PM10");
				btn_select_pollution_list.setVisibility(View.GONE);
				if(mCurrentTab == TAB_STATION){
					changeStationPollution();
				} else if(mCurrentTab == TAB_HEAT_MAP){
					changeHeatMapPollution();
				}
			}
		});

		btn_select_pollution_no2 = (TextView) root
				.findViewById(R.id.btn_select_pollution_no2);
		btn_select_pollution_no2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mPollutant = "NO2";
				btn_select_pollution.setText("NO2");
				btn_select_pollution_list.setVisibility(View.GONE);
				if(mCurrentTab == TAB_STATION){
					changeStationPollution();
				} else if(mCurrentTab == TAB_HEAT_MAP){
					changeHeatMapPollution();
				}
			}
		});

		btn_select_pollution_so2 = (TextView) root
				.findViewById(R.id.btn_select_pollution_so2);
		btn_select_pollution_so2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mPollutant = "SO2";
				btn_select_pollution.setText("SO2");
				btn_select_pollution_list.setVisibility(View.GONE);
				if(mCurrentTab == TAB_STATION){
					changeStationPollution();
				} else if(mCurrentTab == TAB_HEAT_MAP){
					changeHeatMapPollution();
				}
			}
		});

		btn_select_pollution_co = (TextView) root
				.findViewById(R.id.btn_select_pollution_co);
		btn_select_pollution_co.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mPollutant = "CO";
				btn_select_pollution.setText("CO");
				btn_select_pollution_list.setVisibility(View.GONE);
				if(mCurrentTab == TAB_STATION){
					changeStationPollution();
				} else if(mCurrentTab == TAB_HEAT_MAP){
					changeHeatMapPollution();
				}
			}
		});

		btn_select_pollution_o3 = (TextView) root
				.findViewById(R.id.btn_select_pollution_o3);
		btn_select_pollution_o3.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Unlike the other pollutant buttons, this one also clears isCityChanged, so the
				// next finished map move is not treated as a new city.
				isCityChanged = false;
				mPollutant = "O3";
				btn_select_pollution.setText("O3");
				btn_select_pollution_list.setVisibility(View.GONE);
				if(mCurrentTab == TAB_STATION){
					changeStationPollution();
				} else if(mCurrentTab == TAB_HEAT_MAP){
					changeHeatMapPollution();
				}
			}
		});

		btn_select_pollution_list = (LinearLayout) root
				.findViewById(R.id.btn_select_pollution_list);
		// The dropdown starts hidden. The selector above toggles it between VISIBLE and GONE.
		btn_select_pollution_list.setVisibility(View.GONE);
		btn_select_pollution.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (btn_select_pollution_list.getVisibility() == View.VISIBLE) {
					btn_select_pollution_list.setVisibility(View.GONE);
				} else {
					btn_select_pollution_list.setVisibility(View.VISIBLE);
				}

			}
		});
	}
	
	//初始化站点图相关控件
	private void initStationView(View root){
		station_error_info = (TextView) root.findViewById(R.id.station_error_info);
		station_current_city = (TextView) root.findViewById(R.id.station_current_city);
		station_search_city_layout =(LinearLayout) root.findViewById(R.id.station_search_city_layout);
		station_edit_city = (AutoCompleteTextView) station_search_city_layout.findViewById(R.id.station_edit_city);
		// Filtering starts after one typed character.
		station_edit_city.setThreshold(1);
		// The adapter's filter queries CityAreaDao by district, so suggestions are districts
		// matching the typed text.
		AutoCompleteAdapter adapter = new AutoCompleteAdapter();
		station_edit_city.setAdapter(adapter);
		
		station_progress_bar = (HeatMapProgressBar)root.findViewById(R.id.station_progress_bar);
		// Both progress bars start empty and are reset to zero whenever playback ends or stops.
		station_progress_bar.setProgress(0);
		
		station_btn_play = (ImageButton) root.findViewById(R.id.station_btn_play);
	}
	
	private void initHeatView(View root){
		heat_layout_select_city = (View)root.findViewById(R.id.heat_layout_select_city);
		heat_grid_city_list = (GridView)root.findViewById(R.id.heat_grid_city_list);
		
		heat_layout_open = (View)root.findViewById(R.id.heat_layout_open);
		heat_btn_open = (ImageButton)root.findViewById(R.id.heat_btn_open);
		
		heat_layout_aqi_indicator = (View)root.findViewById(R.id.heat_layout_aqi_indicator);
		heat_btn_close = (ImageButton)root.findViewById(R.id.heat_btn_close);
		heat_txt_city_name = (TextView)root.findViewById(R.id.heat_txt_city_name);
		heat_txt_temperature_current = (TextView)root.findViewById(R.id.heat_txt_temperature_current);
		heat_icon_weather = (ImageView)root.findViewById(R.id.heat_icon_weather);
		heat_txt_temperature_low = (TextView)root.findViewById(R.id.heat_txt_temperature_low);
		heat_txt_temperature_high = (TextView)root.findViewById(R.id.heat_txt_temperature_high);
		heat_txt_humidity = (TextView)root.findViewById(R.id.heat_txt_humidity);
		heat_txt_wind_direction = (TextView)root.findViewById(R.id.heat_txt_wind_direction);
		heat_txt_wind_level = (TextView)root.findViewById(R.id.heat_txt_wind_level);
		
		heat_btn_play = (ImageButton)root.findViewById(R.id.heat_btn_play);
		heat_progress_bar = (HeatMapProgressBar)root.findViewById(R.id.heat_progress_bar);
		
		
		heat_layout_play = (View)root.findViewById(R.id.heat_layout_play);
		heat_txt_error_info = (TextView)root.findViewById(R.id.heat_txt_error_info);
		
		//init
		heat_layout_open.setVisibility(View.VISIBLE);
		// The AQI legend starts collapsed. heat_btn_open and heat_btn_close swap it with the open
		// button.
		heat_layout_aqi_indicator.setVisibility(View.GONE);
		heat_grid_city_list.setAdapter(mHeatCityAdapter);
		heat_progress_bar.setProgress(0);
	}

	/**
	 * Closes the keyboard and the station search bar, empties the field and resets
	 * mStationIsClick. It runs on map clicks, tab switches, city display and when the fragment is
	 * shown again.
	 */
	private void hideSearchlayout() {
		if(inputMethodManager != null){
			if(inputMethodManager.isActive()){
				// The keyboard is hidden only when the input method reports it is active.
				inputMethodManager.hideSoftInputFromWindow(station_edit_city.getApplicationWindowToken(), 0);
			}
		}
		if(station_search_city_layout != null){
			station_search_city_layout.setVisibility(View.GONE);
			station_edit_city.setText("");
			mStationIsClick = false;
		}
	}

	private void switchView() {
		int index;
		// Both branches stop the other tab's playback and clear the map before drawing, so
		// overlays from the old tab never stay behind.
		switch (mCurrentTab) {
		case TAB_HEAT_MAP: //切换到热力图
			// The help overlay is shown only once: the flag is saved after the first heat-tab
			// visit. The host activity must be a MainActivity.
			if (!AppSettings.isHeatMapHelped()) {
				MainActivity activity = (MainActivity) getActivity();
				activity.showHeatMapHelpLayout();
				AppSettings.setHeatMapHelped(true);
			}
			radio_heat_map.setChecked(true);
			radio_station.setChecked(false);
			btn_heat_map_select_city.setVisibility(View.VISIBLE);
			btn_station_search_city.setVisibility(View.GONE);
			layout_heat_map.setVisibility(View.VISIBLE);
			layout_station.setVisibility(View.GONE);
			layout_topview.setVisibility(View.GONE);

			// Station playback stops here, so its frames are not drawn over the heat map.
			stopStationPlay();
			mAirBaiduMap.clear();
			hideSearchlayout();
			
			// Three cases. With no heat selection yet, the station's city (or the fragment city)
			// is adopted and drawn over the current viewport. If the heat city equals the station
			// city, it is redrawn in place. Otherwise cached history bitmaps are freed and
			// getHeatData re-centres on the station's city.
			if(TextUtils.isEmpty(mHeatSelectedCityName)){
				mHeatSelectedCityName = TextUtils.isEmpty(mStationSelectedCityName) ? mCityName : mStationSelectedCityName;
				mHeatSelectedAreaId = mStationSelectedAreaId;
				mHeatSelectedCity = mCityController.getHeatMapCityByName(mHeatSelectedCityName);
				heat_txt_city_name.setText(mHeatSelectedCityName);
				if(mHeatSelectedCity == null){
					heat_layout_play.setVisibility(View.GONE);
					heat_txt_error_info.setVisibility(View.VISIBLE);
					heat_txt_error_info.setText(mHeatSelectedCityName + "暂不支持热力图");
				} else {
					heat_layout_play.setVisibility(View.VISIBLE);
					heat_txt_error_info.setVisibility(View.GONE);
				}
				// Stores the first-level city name for the chosen city, as returned by
				// CityAreaDao.
				mHeatSelectedLevelOneCityName = mCityController.getDistrictName(mHeatSelectedCityName);
				drawHeatMap();
			} else {
				// Here the heat city was chosen earlier. A match with the station city means the
				// camera is already on it, so only the overlay is redrawn.
				if(mHeatSelectedCityName.equals(mStationSelectedCityName)){
					heat_txt_city_name.setText(mHeatSelectedCityName);
					if(mHeatSelectedCity == null){
						heat_layout_play.setVisibility(View.GONE);
						heat_txt_error_info.setVisibility(View.VISIBLE);
						heat_txt_error_info.setText(mHeatSelectedCityName + "暂不支持热力图");
					} else {
						heat_layout_play.setVisibility(View.VISIBLE);
						heat_txt_error_info.setVisibility(View.GONE);
					}
					mHeatSelectedLevelOneCityName = mCityController.getDistrictName(mHeatSelectedCityName);
					drawHeatMap();
				} else {
					// Recycles each cached bitmap before dropping the references, releasing its
					// pixel memory at once.
					for(index = 0;index < historyBitmaps.size();index++){
						Bitmap bmp = historyBitmaps.get(index);
						if(bmp != null && !bmp.isRecycled()){
							bmp.recycle();
						}
					}
					historyBitmaps.clear();
					mHeatSelectedCityName = mStationSelectedCityName;
					mHeatSelectedAreaId = mStationSelectedAreaId;
					mHeatSelectedCity = mCityController.getHeatMapCityByName(mHeatSelectedCityName);
					getHeatData();
				}
			}
			break;
		// Shows the station controls and hides the heat controls, then picks which city's markers
		// to draw.
		case TAB_STATION: //切换到监测站分布图
			radio_heat_map.setChecked(false);
			radio_station.setChecked(true);
			btn_heat_map_select_city.setVisibility(View.GONE);
			btn_station_search_city.setVisibility(View.VISIBLE);
			layout_heat_map.setVisibility(View.GONE);
			layout_station.setVisibility(View.VISIBLE);
			layout_topview.setVisibility(View.VISIBLE);
			
			// Stops heat-map playback and restores the gestures and selector it locked.
			stopPlay();
			mAirBaiduMap.clear();
			
			// With no station selection yet, the heat city or else the fragment city is used. A
			// matching heat city redraws the cached markers without a request. A different one
			// reloads through getStationData, after copying the heat selection when there is one.
			if(TextUtils.isEmpty(mStationSelectedCityName)){
				mStationSelectedCityName = TextUtils.isEmpty(mHeatSelectedCityName) ? mCityName : mHeatSelectedCityName;
				mStationSelectedAreaId = TextUtils.isEmpty(mHeatSelectedAreaId) ? mAreaid : mHeatSelectedAreaId;
				Log.d("TAB_THERMODYNAMIC", "首次进入" + mCityName);
				setFirstLocation(mStationSelectedCityName);
			} else {
				if(mStationSelectedCityName.equals(mHeatSelectedCityName)){
					if(mStationPollutionResult != null){
						initOverlay(mStationPollutionResult.getStationPollutionEntity());
					}
				} else {
					if(TextUtils.isEmpty(mHeatSelectedCityName)){
						getStationData();
					} else {
						mStationSelectedCityName = mHeatSelectedCityName;
						mStationSelectedAreaId = mHeatSelectedAreaId;
						getStationData();
					}
				}
			}
		}
	}
	
	/**
	 * Looks up mCityName, not the cityName argument, which only sets mStationSelectedCityName. It
	 * tries a district match first, then a city-name match followed by that city's first-level
	 * districts, and finally the default city with an error message.
	 */
	public void setFirstLocation(String cityName){
		if(mCityController == null){
			return;
		}
		mStationSelectedCityName = cityName;
		ArrayList<CityArea> cityList = mCityController
				.findCitiesByDistrict(mCityName);
		// The first district match is taken, so for several matches only index 0 is shown.
		if (cityList.size() > 0) {
			CityArea area = cityList.get(0);
			if (area != null) {
				displayCityStationData(area);
			}
		} else {
			// No district matched, so the name is tried as a city. Its first-level city name is
			// then looked up as a district to find the area to show.
			cityList = mCityController.findCitiesByCityName(mCityName);
			if (cityList.size() > 0) {
				CityArea area = cityList.get(0);
				if (area != null) {
					ArrayList<CityArea> cityList2 = mCityController
							.findCitiesByDistrict(area.getOneLevelCityname());
					if (cityList2.size() > 0) {
						CityArea area2 = cityList2.get(0);
						displayCityStationData(area2);
					}
				}
			}else{
				// Neither lookup matched, so mCityName itself is replaced by the default city
				// before showing its data and the error text.
				mCityName = "北京";
				cityList = mCityController.findCitiesByDistrict(mCityName);
				if (cityList.size() > 0) {
					CityArea area = cityList.get(0);
					if (area != null) {
						displayCityStationData(area);
					}
				}
				station_error_info.setVisibility(View.VISIBLE);
				station_error_info.setText("对不起，小鱼暂时没有找到该地点的空气质量数据，试试看其他地方吧");
			}
		}
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		// On becoming visible again, the city grid is closed, heat playback is reset and the
		// search bar is hidden. The null check skips this before the views exist.
		if (!hidden) {
			if (btn_heat_map_select_city != null) {
				btn_heat_map_select_city.setChecked(false);
				heat_layout_select_city.setVisibility(View.GONE);
				stopPlay();
			}
			hideSearchlayout();
		}
		super.onHiddenChanged(hidden);
	}

	/**
	 * 设置城市和名字
	 */
	public void setCityName(String cityName, String areaid) {
		// Same name: nothing happens. Before onCreate the controller is null and the call is
		// ignored. Otherwise both tabs' selections are wiped and switchView re-resolves from the
		// new city on the station tab.
		if (!this.mCityName.equals(cityName)) {
			if (mCityController != null) {
				this.mCityName = cityName;
				this.mAreaid = areaid;
				
				mHeatSelectedCityName = "";
				mHeatSelectedAreaId = "";
				mStationSelectedCityName = "";
				mStationSelectedAreaId = "";
				
				mAirBaiduMap.clear();
				// Forcing the station tab makes switchView take its no-selection path, which calls
				// setFirstLocation with the new city.
				mCurrentTab = TAB_STATION;
				switchView();
			}
		}
	}
	
	/**
	 * All three paths apply the city. With location turned off, a toast first tells the user only
	 * the last saved place is shown.
	 */
	public void setCityName(final String cityName, final String areaid,boolean checkLocationFlag) {
		if(checkLocationFlag){
			if(AppSettings.isLocation()){
				setCityName(cityName,areaid);
			} else {
				showMsgToast("您已关闭定位功能，仅显示最后一次保留的地点。如需更新，请修改您的设置!");
				setCityName(cityName,areaid);
			}
		} else {
			setCityName(cityName,areaid);
		}
	}

	/**
	 * 以给定经纬度为中心，按站点图缩放级别显示地图
	 */
	public void setCenter(double latitude, double longitude) {
		// Moves the camera at once, without animation, to the given point at the station zoom of
		// 15.
		LatLng center = new LatLng(latitude, longitude);
		MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory.newMapStatus(new MapStatus.Builder()
				.target(center).zoom(mStationZoomSize).build());
		mAirBaiduMap.setMapStatus(mapStatusUpdate);
	}

	/**
	 * 清除地图覆盖物及站点缓存
	 */
	public void clear() {
		// Removes every overlay and empties all four marker maps, so stale keys cannot match
		// markers added later.
		mAirBaiduMap.clear();
		mStationHashMap.clear();
		mStationDataMap.clear();
		mXStationHashMap.clear();
		mXStationDataMap.clear();
	}
	
	/**
	 * Every control with an id handled in onClick routes to this fragment. Touch, editor, marker
	 * and map-click listeners are set separately below.
	 */
	private void setListener() {
		radio_heat_map.setOnClickListener(this);
		radio_station.setOnClickListener(this);
		btn_heat_map_select_city.setOnClickListener(this);
		btn_station_search_city.setOnClickListener(this);
		station_btn_play.setOnClickListener(this);
		heat_btn_open.setOnClickListener(this);
		heat_btn_close.setOnClickListener(this);
		heat_btn_play.setOnClickListener(this);
		
		heat_layout_select_city.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// A press that reaches the grid's container closes the grid and unchecks its
				// toggle. Returning false leaves the event unconsumed.
				switch(event.getAction()){
					case MotionEvent.ACTION_DOWN:
						if(heat_layout_select_city.getVisibility() == View.VISIBLE){
							heat_layout_select_city.setVisibility(View.GONE);
							btn_heat_map_select_city.setChecked(false);
						}
						break;
					case MotionEvent.ACTION_MOVE:
						break;
					case MotionEvent.ACTION_UP:
						break;
				}
				return false;
			}
		});
		
		station_edit_city.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// Only the keyboard's done action is handled. Non-blank text becomes the station
				// city, and isCityChanged makes the following camera move draw it. Done is
				// consumed even when the text is blank.
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					String cityName = station_edit_city.getText().toString().trim();
					if (!TextUtils.isEmpty(cityName)) {
						mStationSelectedCityName = cityName;
						if(inputMethodManager.isActive()){
							inputMethodManager.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
						}
						station_edit_city.dismissDropDown();
						isCityChanged = true;
						getStationData();
					}
					return true;
				}
				return false;
			}
		});
		
		mAirBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {

			@Override
			public boolean onMarkerClick(Marker marker) {
				LatLng latLng = marker.getPosition();

				// Built from the marker's position in the same way as in initOverlay, so the
				// tapped marker finds its station entry.
				String key = "" + latLng.latitude + "" + latLng.longitude;
				XStationPollution entity = mXStationDataMap.get(key);

				// Markers with no entry, such as history frames or the heat overlay, fall through
				// to the map's default handling.
				if (entity == null) {
					return false;
				}
				// Compact markers are swapped for the detailed view with name and level, and
				// detailed ones back to the compact value. The tapped marker is removed after a
				// replacement is added at the same position, so the key stays valid.
				if (!mXStationHashMap.get(key)) {
					View contentView = LayoutInflater.from(getActivity())
							.inflate(R.layout.sitemap_item2, null);
					TextView txt_stationname = (TextView) contentView
							.findViewById(R.id.station_name);
					TextView txt_level_des = (TextView) contentView
							.findViewById(R.id.aqi_des);
					contentView.setBackgroundResource(getBitmapAQIResid(entity.getPollutantValue(mPollutant)));
					String stationName = entity.getStationName();
					int stationNameLength = stationName.trim().length();
					// Names longer than five characters are split after the fourth. A
					// seven-character name becomes four characters, a line break, then three.
					if (stationNameLength > 5) {
						stationName = stationName.substring(0, 4)
								+ "\n"
								+ stationName.substring(4,
										stationNameLength);
						txt_stationname.setText(stationName);
					} else {
						txt_stationname.setText(stationName);
					}
					txt_level_des.setText(getLevel(entity.getPollutantValue(mPollutant)));
					// Marked detailed before the overlay is built, so the next tap on this
					// position takes the compact branch.
					mXStationHashMap.put(key, true);
					BitmapDescriptor bitmapDescriptor = BitmapDescriptorFactory
							.fromBitmap(getViewBitmap(contentView));
					// 构建MarkerOption，用于在地图上添加Marker
					MarkerOptions option = new MarkerOptions().position(
							latLng).icon(bitmapDescriptor);
					mAirBaiduMap.addOverlay(option);
				} else {
					mXStationHashMap.put(key, false);
					View contentView = LayoutInflater.from(getActivity())
							.inflate(R.layout.sitemap_item, null);
					TextView txt_aqi = (TextView) contentView
							.findViewById(R.id.aqi);
					// A reading of 0 shows as "--", and getBitmapAQIResid gives it the neutral
					// background.
					txt_aqi.setText(entity.getPollutantValue(mPollutant) == 0 ? "--" : entity.getPollutantValue(mPollutant)+"");
					txt_aqi.setBackgroundResource(getBitmapAQIResid(entity.getPollutantValue(mPollutant)));
					// 生成一个BitmapDescriptor对象，用于加载图片
					BitmapDescriptor bitmapDescriptor = BitmapDescriptorFactory
							.fromBitmap(getViewBitmap(contentView));
					// 构建MarkerOption，用于在地图上添加Marker
					MarkerOptions option = new MarkerOptions().position(
							latLng).icon(bitmapDescriptor);
					mAirBaiduMap.addOverlay(option);
				}
				// 删除旧的Marker
				marker.remove();
				// Returning true consumes the click, so the map does not also handle it.
				return true;
			}
		});
		
		mAirBaiduMap.setOnMapClickListener(new BaiduMap.OnMapClickListener() {
			
			@Override
			public void onMapClick(LatLng arg0) {
				// Any tap on the map outside markers closes the station search bar and keyboard.
				hideSearchlayout();
			}
			
			@Override
			public boolean onMapPoiClick(MapPoi arg0) {
				return false;
			}
		});
	}
	/**
	 * [切换污染物类型]<br/>
	 */
	private void changeStationPollution(){
		// Markers and their maps are cleared first because each marker image bakes in the previous
		// pollutant's value. drawStationMap then redraws from the cache when it is fresh.
		mAirBaiduMap.clear();
		mXStationHashMap.clear();
		mXStationDataMap.clear();
		drawStationMap();
	}
	
	/**
	 * [切换污染物类型]<br/>
	 */
	private void changeHeatMapPollution(){
		// The heat overlay is cleared and rebuilt for the new pollutant over the current viewport.
		mAirBaiduMap.clear();
		drawHeatMap();
	}
	
	/**
	 * [更新站点Overlay]<br/>
	 */
	private void updateStationHistoryOverlay() {
		// Redraws every station for frame mCurrentStationPos. Frames 0 to 5 read history slots 0,
		// 4, 8, 12, 16 and 20.
		if (mStationPollHisEntity != null) {
			mAirBaiduMap.clear();
			for(XStationPollHisEntry hisEntry : mStationPollHisEntity.getStationPollHisEntries()){
				double latitude = Double.parseDouble(hisEntry.getLat());
				double longitude = Double.parseDouble(hisEntry.getLng());
				LatLng latlng = new LatLng(latitude, longitude);
				// 生成Marker显示的视图
				View contentView = LayoutInflater.from(getActivity()).inflate(
						R.layout.sitemap_item, null);
				TextView txt_aqi = (TextView) contentView
						.findViewById(R.id.aqi);
				XStationPollHisSlot slot;
				try{
					// A missing or too-short history array throws here. The -1 slot that replaces
					// it shows "--" on the neutral background.
					slot = hisEntry.getHistoryList()[mCurrentStationPos * 4];
				}catch(Exception exp){
					slot = new XStationPollHisSlot(-1);
				}
				txt_aqi.setText(slot.getPollutantValue(mPollutant) == -1 ? "--" : slot.getPollutantValue(mPollutant)+"");
				txt_aqi.setBackgroundResource(getBitmapAQIResid(slot.getPollutantValue(mPollutant)));
				// 生成一个BitmapDescriptor对象，用于加载图片
				BitmapDescriptor bitmapDescriptor = BitmapDescriptorFactory
						.fromBitmap(getViewBitmap(contentView));
				// 构建MarkerOption，用于在地图上添加Marker
				MarkerOptions option = new MarkerOptions().position(latlng)
						.icon(bitmapDescriptor);
				mAirBaiduMap.addOverlay(option);
			}
			
		}
	}
	
	/**
	 * [播放历史监测站污染物]<br/>
	 */
	private void playHistoryStationPollution(){
		// Locked for the same reason as the heat map playback. stationPlayFinished, the cancel
		// listener and a failed request unlock it.
		btn_select_pollution.setClickable(false);
		// The history cache is keyed by area id, so mWeatherEntity must have been loaded by
		// setCenterAndLoadData first. On refresh, playback starts in XUpdateViewStationPollHis.
		if(mStationPollHisController.needsRefresh(mWeatherEntity.getAreaId()) ){
			dismissProgressDialog();
			showProgressDialogCancel("正在获取历史监测站读数...",
					new DialogInterface.OnCancelListener() {

						@Override
						public void onCancel(DialogInterface dialog) {
							btn_select_pollution.setClickable(true);
							mStationPollHisController.cancel();
							mCurrentStationPos = 0;
							station_progress_bar.setProgress(0);
							station_btn_play.setImageResource(R.drawable.play);
							station_progress_bar.invalidate();
						}
					});
			mStationPollHisController.requestStationPollHis( new XUpdateViewStationPollHis(),mWeatherEntity.getAreaId() );
		} else{
			// Fresh cache: playback starts right away from frame 0 with no dialog.
			mStationPollHisEntity = mStationPollHisController.getCachedResult(mWeatherEntity.getAreaId()).getStationPollHisEntity();
			mCurrentStationPos = 0;
			mHandler.sendEmptyMessage(MSG_PLAY_NEXT_STATION_MAP);
		}
	}
	
	/**
	 * [监测站播放结束]<br/>
	 */
	private void stationPlayFinished(){
		// Resets position, progress and icon, unlocks the selector and redraws the live station
		// markers.
		mCurrentStationPos = 0;
		station_progress_bar.setProgress(0);
		station_btn_play.setImageResource(R.drawable.play);
		station_progress_bar.invalidate();
		btn_select_pollution.setClickable(true);
		drawStationMap();
	}
	
	// ----监测点信息------------------------------------------------------------------------
	/**
	 * [绘制监测站分布图]<br/>
	 */
	private void drawStationMap(){
		// Does nothing until setCenterAndLoadData has loaded mWeatherEntity. Any exception from
		// the controllers is only logged.
		if(mWeatherEntity != null){
			try {
				mStationPollutionResult = mStationPollutionController.getCachedResult(mWeatherEntity.getAreaId());
				if (mStationPollutionController.needsRefresh(mWeatherEntity.getAreaId())) {
					// Any open dialog is closed before the new one opens, so only one is shown at
					// a time. Cancelling it aborts the request.
					dismissProgressDialog();
					showProgressDialogCancel("正在获取监测站读数...",
							new DialogInterface.OnCancelListener() {

								@Override
								public void onCancel(DialogInterface dialog) {
									mStationPollutionController.cancel();
								}
							});
					mStationPollutionController.requestStationPollution(new XUpdateViewStation(),mWeatherEntity.getAreaId());
				} else {
					Log.d("AirMap", "使用了站点图缓存");
					initOverlay(mStationPollutionResult.getStationPollutionEntity());
				}
			} catch (Exception exp) {
				Log.d("AirMap", exp.toString());
			}
		}
	}
	
	/**
	 * [根据AQI值返回显示Linearlayout背景]<br/>
	 *
	 * @param aqi
	 */
	private int getBitmapAQIResid(int aqi){
		// Upper bounds are inclusive: 50 is first level, 51 second, and 301 or more sixth. Zero
		// and negatives, including the -1 used for missing history, get the neutral drawable.
		if (0 < aqi && aqi <= 50) { // 代表优级
			return R.drawable.aqi_first_level;    
		} else if (50 < aqi && aqi <= 100) {// 代表良好
			return R.drawable.aqi_second_level;  
		} else if (100 < aqi && aqi <= 150) { // 代表轻度污染
			return R.drawable.aqi_three_level;
		} else if (150 < aqi && aqi <= 200) {// 代表中度污染
			return R.drawable.aqi_four_level;
		} else if (200 < aqi && aqi <= 300) {// 代表重度污染
			return R.drawable.aqi_five_level;
		} else if (300 < aqi) {// 代表严重污染
			return R.drawable.aqi_six_level;
		} else {// 无
			return R.drawable.aqi_level;
		}
	}
	
	/**
	 * [根据AQI值返回等级]<br/>
	 *
	 * @param aqi
	 */
	private String getLevel(int aqi){
		// Uses the same bands as getBitmapAQIResid, so a marker's text level always matches its
		// background colour.
		if (0 < aqi && aqi <= 50) { // 代表优级
			return "优";
		} else if (50 < aqi && aqi <= 100) {// 代表良好
			return "良";
		} else if (100 < aqi && aqi <= 150) { // 代表轻度污染
			return "轻度污染";
		} else if (150 < aqi && aqi <= 200) {// 代表中度污染
			return "中度污染";
		} else if (200 < aqi && aqi <= 300) {// 代表重度污染
			return "重度污染";
		} else if (300 < aqi) {// 代表严重污染
			return "严重污染";
		} else {// 无
			return "无";
		}
	}

	/**
	 * view转成bitmap对象
	 * 
	 * @param view
	 */
	public static Bitmap getViewBitmap(View view) {
		// Renders a view that was never attached. Measuring with UNSPECIFIED lets it take its
		// natural size, and layout places it at the origin before the drawing cache is built.
		view.setDrawingCacheEnabled(true);
		view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
		view.buildDrawingCache();

		// Returns a bitmap built from the drawing cache, which BitmapDescriptorFactory then turns
		// into a marker icon.
		return Bitmap.createBitmap(view.getDrawingCache());
	}

	// 初始化监测点
	private void initOverlay(XStationPollutionEntity statioinPollutionEntity) {
		// A null entity leaves the map unchanged. Otherwise all overlays are cleared and one
		// compact marker is added per station, with its value formatted by AqiUtils.
		if(statioinPollutionEntity != null){
			mAirBaiduMap.clear();
			for (XStationPollution entity : statioinPollutionEntity.getStationPollutions()) {
				double latitude = Double.parseDouble(entity.getLat());
				double longitude = Double.parseDouble(entity.getLng());
				LatLng latlng = new LatLng(latitude, longitude);
				// 生成Marker显示的视图
				View contentView = LayoutInflater.from(getActivity()).inflate(
						R.layout.sitemap_item, null);
				TextView txt_aqi = (TextView) contentView
						.findViewById(R.id.aqi);
				txt_aqi.setText(AqiUtils.formatAqi(entity.getPollutantValue(mPollutant)));
				txt_aqi.setBackgroundResource(getBitmapAQIResid(entity.getPollutantValue(mPollutant)));
				// 生成一个BitmapDescriptor对象，用于加载图片
				BitmapDescriptor bitmapDescriptor = BitmapDescriptorFactory
						.fromBitmap(getViewBitmap(contentView));
				// 构建MarkerOption，用于在地图上添加Marker
				MarkerOptions option = new MarkerOptions().position(latlng)
						.icon(bitmapDescriptor);
				// 在地图上添加Marker，并显示
				Marker marker = (Marker) mAirBaiduMap.addOverlay(option);
				// The key comes from the added marker's own position, the same source
				// onMarkerClick reads. For example, latitude 39.9 and longitude 116.4 give the key
				// "39.9116.4".
				String keyTmp = "" + marker.getPosition().latitude + ""
						+ marker.getPosition().longitude;
				mXStationHashMap.put(keyTmp, false);
				mXStationDataMap.put(keyTmp, entity);
			}
		}
	}
	
	/**
	 * [更新XWeatherInfo]<br/>
	 */
	private void updateXWeatherInfo(){
		if(mWeatherEntity != null){
			// 获得天气数据中的温度，湿度等信息，并更新热力图天气显示
			WeatherPhenomena weatherPhenomena = new WeatherPhenomena("99", "--", "--");// 获取天气现象
			// Every field defaults to "--" and is replaced only by a non-empty value from
			// mWeatherEntity.
			String temp = "--";
			String temp_low = "--";
			String temp_high = "--";
			String sd = "--";
			if(!TextUtils.isEmpty(mWeatherEntity.getTemp())){
				temp = mWeatherEntity.getTemp();
			}
			if(!TextUtils.isEmpty(mWeatherEntity.getDayTemp())){
				temp_high = mWeatherEntity.getDayTemp();
			}
			if(!TextUtils.isEmpty(mWeatherEntity.getNightTemp())){
				temp_low = mWeatherEntity.getNightTemp();
			}
			if(!TextUtils.isEmpty(mWeatherEntity.getHumidity())){
				sd = mWeatherEntity.getHumidity();
			}
			
			heat_txt_temperature_current.setText(temp);
			Log.d("AirMap", "当前气温" + temp);
			// The icon, wind direction and wind level come from constant inputs, so these three do
			// not change with mWeatherEntity.
			heat_icon_weather.setImageResource(weatherPhenomena.getIcon_res());
			heat_txt_temperature_low.setText(temp_low);
			heat_txt_temperature_high.setText(temp_high);
			heat_txt_humidity.setText(sd);
			WindDirection windDirection = WeatherDictUtil.getWindDirection("");// 风向
			heat_txt_wind_direction.setText(windDirection.getName_ch());
			heat_txt_wind_level.setText(WeatherDictUtil.getWindLevel("").getName_ch());// 风速
		}
	}

	private class MyHandler extends Handler {

		public MyHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			// Runs on the main looper, so it may touch the map and views directly.
			switch (msg.what) {
			case MSG_PLAY_NEXT_HEAT_MAP:
				if(isHeatMapPlaying){
					// Shows frame mCurrentHeatMapPos, then schedules the next one a second later.
					// Progress with six frames reads 16, 33, 50, 66, 83 and 100. When paused, the
					// message does nothing and the position is kept for resuming.
					if(mCurrentHeatMapPos >= mHeatMaps.size()){
						heatMapPlayFinished();
					} else {
						updateHeatMapHistoryOverlay();
						heat_progress_bar.setProgress((int) ((mCurrentHeatMapPos + 1) / (float) mHeatMaps.size() * 100));
						station_progress_bar.invalidate();
						Log.d("HeatMapHis", "mCurrentHeatMapPos:" + mCurrentHeatMapPos);
						mCurrentHeatMapPos++;
						
						// Only one chain of these messages should run. stopPlay removes pending
						// ones before playback restarts from zero.
						mHandler.sendEmptyMessageDelayed(MSG_PLAY_NEXT_HEAT_MAP, 1000);
					}
				}
				break;
			case MSG_PLAY_NEXT_STATION_MAP:
				if(isStationPlaying){
					// Station playback always runs six frames: at position 6 it finishes,
					// otherwise it draws, advances and re-posts after 1000 ms.
					if(mCurrentStationPos >= 6){
						stationPlayFinished();
					} else {
						updateStationHistoryOverlay();
						// For example, position 2 gives (3 / 6) * 100 = 50 percent.
						station_progress_bar.setProgress((int) ((mCurrentStationPos + 1) / (float) 6 * 100));
						station_progress_bar.invalidate();
						Log.d("StationPollHis", "mCurrentStationPos:" + mCurrentStationPos);
						mCurrentStationPos++;
						
						mHandler.sendEmptyMessageDelayed(MSG_PLAY_NEXT_STATION_MAP, 1000);
					}
				}
				break;
			case MSG_REDRAW_HEAT_MAP:
				// A redraw queued while on the station tab is ignored if the user is still there
				// when it fires.
				if(mCurrentTab == TAB_HEAT_MAP){
					drawHeatMap();
				}
				break;
			case MSG_DISMISS_PROGRESS_DIALOG:
				dismissProgressDialog();
				break;
			default:
				break;
			}
		}
	}

	private void setCenterAndLoadData(
			XWeatherFavoriteResult xweatherFavoritesResult) {
		// Null results or an empty entity array leave the map untouched. Otherwise the first
		// entity becomes mWeatherEntity and the heat-tab weather panel is refreshed.
		if(xweatherFavoritesResult != null){
			if(xweatherFavoritesResult.getWeatherFavoriteEntity() != null){
				XWeatherFavoriteEntity[] xWeatherFavoriteEntity = xweatherFavoritesResult.getWeatherFavoriteEntity();
				if(xWeatherFavoriteEntity.length > 0){
					mWeatherEntity = xWeatherFavoriteEntity[0];
					
					updateXWeatherInfo();
					
					if(mWeatherEntity.getCityInfo() != null){
						XCityInfo xCityInfo = mWeatherEntity.getCityInfo();
						// 1.拼装spn的经纬度
						LatLng sw = new LatLng(Double.parseDouble(xCityInfo
								.getLatMin()), Double.parseDouble(xCityInfo
								.getLngMin()));
						LatLng ne = new LatLng(Double.parseDouble(xCityInfo
								.getLatMax()), Double.parseDouble(xCityInfo
								.getLngMax()));
						// 2.地图中心点移动
						LatLngBounds spnLatLngBounds = new LatLngBounds.Builder()
								.include(sw).include(ne).build();
						// The camera animates to the bounds made from the city's min and max
						// latitude and longitude strings.
						MapStatusUpdate mapstatus = MapStatusUpdateFactory.newLatLngBounds(spnLatLngBounds);
						mAirBaiduMap.animateMapStatus(mapstatus);

						// With isCityChanged set, drawing waits for onMapStatusChangeFinish after
						// the animation. Otherwise the current tab is drawn now over the viewport
						// as it is at this moment.
						if (!isCityChanged) {
							if (mCurrentTab == TAB_STATION) {
								drawStationMap();
							} else if (mCurrentTab == TAB_HEAT_MAP) {
								drawHeatMap();
							}
						}
					}
				}
			}
		}
	}
	
	/**
	 * [根据地市ID进行加载站点图或热力图数据]<br/>
	 */
	private void setCenterAndLoadData(final String areaId){
		Log.d("AirMap",areaId);
		// The stored favorite is used directly when present. Otherwise the request's callback,
		// SetCenterUpdateView, feeds the result into the other overload.
		XWeatherFavoriteResult xweatherFavoritesResult = mWeatherFavouriteController.getFavorite(areaId);
		if(xweatherFavoritesResult != null){
			setCenterAndLoadData(xweatherFavoritesResult);
		} else {
			mWeatherFavouriteController.requestFavorite(new SetCenterUpdateView(),areaId);
		}
	}

	/**
	 * 根据所选城市查找并显示监测站数据
	 */
	public void getStationData() {
			// Only district matches are accepted here. The first one is shown, and no match only
			// shows a toast, leaving the map as it was.
			ArrayList<CityArea> cityList = mCityController
					.findCitiesByDistrict(mStationSelectedCityName);
		if (cityList.size() > 0) {
			CityArea area = cityList.get(0);
			if (area != null) {
				displayCityStationData(area);
			}
		} else {
			showMsgToast("空气地图不支持该城市");
		}
	}
	
	/**
	 * [显示城市点的相关监测数据]<br/>
	 *
	 * @param area
	 */
	private void displayCityStationData(CityArea area){
		// The station selection is recorded even if no main city is found below, in which case
		// nothing is drawn.
		mStationSelectedCityName = area.getCityname();
		mStationSelectedAreaId = area.getAreaid();
		
		CityArea  cityMain =mCityController.getMainCityArea(area.getCityname());
		if(cityMain != null){
			final String areaid = cityMain.getAreaid();
			if(areaid != null){
				station_current_city.setText(area.getCityname());
				// Tapping the city label re-centres and reloads the same area through
				// setCenterAndLoadData.
				station_current_city.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View view) {
						setCenterAndLoadData(areaid);
					}
				});
				
				hideSearchlayout();
				
				// Loads by the main city's area id, not the district's own id, which was recorded
				// above.
				setCenterAndLoadData(areaid);
			}
		}
	}
	
	/**
	 * 绘制热力图
	 */
	private void drawHeatMap() {
		// The request covers the viewport as it is now, so zooming or panning changes the cache
		// key and may trigger a new fetch.
		mCurrentCityNorthEast = mAirBaiduMap.getMapStatus().bound.northeast;
		mCurrentCitySouthWest = mAirBaiduMap.getMapStatus().bound.southwest;
		
		String north = Double.toString(mCurrentCityNorthEast.latitude);
		String south = Double.toString(mCurrentCitySouthWest.latitude);
		String east = Double.toString(mCurrentCityNorthEast.longitude);
		String west = Double.toString(mCurrentCitySouthWest.longitude);
		// The level is computed from the four corner coordinates and sent as a string with them.
		int level = SpatialUtil.levelOf(mCurrentCityNorthEast.latitude,mCurrentCitySouthWest.latitude,
										mCurrentCityNorthEast.longitude,mCurrentCitySouthWest.longitude);
		mHeatMapResult = mXHeatMapController.getCachedResult(north, south, east,
				west, Integer.toString(level));
		// Fetches when the cache is stale or missing. Otherwise the cached entity is drawn at once
		// without a dialog.
		if (mXHeatMapController.needsRefresh(north, south, east,
				west, Integer.toString(level)) || mHeatMapResult == null) {
			dismissProgressDialog();
			showProgressDialogCancel("正在绘制热力图...", new DialogInterface.OnCancelListener() {
				
				@Override
				public void onCancel(DialogInterface dialog) {
					mXHeatMapController.cancel();
				}
			});
			mXHeatMapController.requestHeatMap(new XUpdateViewHeatMap(),north,south,east,west,Integer.toString(level));
		} else {
			Log.d("AirMap", "使用了热力图缓存");
			XUpdateHeatMapView(mHeatMapResult.getHeatMapEntity());
		}
	}
	
	/**
	 * [静态热力图]<br/>
	 *
	 * @param heatMapEntity
	 */
	private void XUpdateHeatMapView(XHeatMapEntity heatMapEntity) {
		// The data's bounds are projected to screen pixels, and a bitmap of that pixel size is
		// rendered and laid over those same bounds.
		if (heatMapEntity != null) {
			Boundary boundary = heatMapEntity.getBoundary();
			
			LatLng southwest = new LatLng(boundary.minLat, boundary.minLng);
			LatLng northeast = new LatLng(boundary.maxLat, boundary.maxLng);
			Projection projection = mAirBaiduMap.getProjection();
			Point southwestPoint = projection.toScreenLocation(southwest);
			Point northeastPoint = projection.toScreenLocation(northeast);
			
			// Screen y grows downward, so height is the southwest y minus the northeast y. For
			// example, southwest (100, 900) and northeast (700, 300) give 600 by 600 pixels.
			int bmWidth = northeastPoint.x - southwestPoint.x;// 得到px
			int bmHeight = southwestPoint.y - northeastPoint.y;
			
			Log.d("HeatMap", "bmWidth" + bmWidth);
			Log.d("HeatMap", "bmHeight" + bmHeight);
			
			Bitmap bitmapThermo = heatMapEntity.getHeatMap(bmWidth, bmHeight, southwestPoint.x,
					northeastPoint.y, mPollutant,projection);
			if (bitmapThermo != null) {
				LatLngBounds boundsThermo = new LatLngBounds.Builder()
						.include(northeast)
						.include(southwest).build();
				BitmapDescriptor bitmapDescriptorThermo = BitmapDescriptorFactory
						.fromBitmap(bitmapThermo);
				OverlayOptions ooGroundThermo = new GroundOverlayOptions()
						.positionFromBounds(boundsThermo)
						.image(bitmapDescriptorThermo).transparency(0.8f);
				// The map is cleared only once a bitmap exists, so a null render keeps whatever
				// was already drawn.
				mAirBaiduMap.clear();
				mAirBaiduMap.addOverlay(ooGroundThermo);
				Log.d("HeatMap", "添加完成");
			}
		}
	}
	
	private class XUpdateViewHeatMap extends AsyncRequest.ResultCallback<XHeatMapResult>{

		@Override
		public void onException(IException e) {
			e.printStackTrace();
			showErrorToast(e);
			dismissProgressDialog();
		}

		@Override
		public void onPostExecute(XHeatMapResult heatMapResult) {
			dismissProgressDialog();
			// Success is the string "true" from the response. Other results only close the dialog.
			if(heatMapResult != null && heatMapResult.getIsSuccess().equals("true")){
				Log.d("HeatMap","接收到热力图数据");
				mHeatMapResult = heatMapResult;
				XUpdateHeatMapView(mHeatMapResult.getHeatMapEntity());
			}
		}
	}
	
	private class XUpdateViewStation extends
			AsyncRequest.ResultCallback<XStationPollutionResult> {

		@Override
		public void onException(IException e) {
			dismissProgressDialog();
			e.printStackTrace();
			//根据不同的异常进行响应显示，没有网络显示无网提示，否则显示数据异常提示
			station_error_info.setVisibility(View.VISIBLE);
			// A missing network shows its own message. Any other failure shows the generic no-data
			// text.
			if(e instanceof NoNetworkException){
				station_error_info.setText("无法连接到网络");
			} else {
				station_error_info.setText("对不起，小鱼暂时没有找到该地点的空气质量数据，试试看其他地方吧");
			}
		}

		@Override
		public void onPostExecute(XStationPollutionResult stationPollutionResult) {
			dismissProgressDialog();
			// Only a "true" success replaces mStationPollutionResult and redraws the markers.
			if (stationPollutionResult.getIsSuccess().equals("true")) {
				mStationPollutionResult = stationPollutionResult;
				initOverlay(mStationPollutionResult.getStationPollutionEntity());
			}
		}
	}

	/**
	 * [Description]<br/>
	 * SetCenterUpdateView<br/>
	 */
	private class SetCenterUpdateView extends
			AsyncRequest.ResultCallback<XWeatherFavoriteResult> {

		/**
		 * Failures are ignored: the camera and data stay as they were.
		 */
		@Override
		public void onException(IException e) {
		}

		@Override
		public void onPostExecute(
				XWeatherFavoriteResult xweatherFavoritesResult) {
			// Routes the fetched favorite into the same path used when it was already stored.
			setCenterAndLoadData(xweatherFavoritesResult);
		}
	}
	
	/**
	 * [Description]<br/>
	 * XUpdateViewStationPollHis<br/>
	 */
	private class XUpdateViewStationPollHis extends AsyncRequest.ResultCallback<XStationPollHisResult>{

		@Override
		public void onException(IException e) {
			LogUtil.log(e.toString());
			// Playback stops, the selector is unlocked and the user is told.
			dismissProgressDialog();
			stopStationPlay();
			showMsgToast("获取历史监测站读数失败");
		}

		@Override
		public void onPostExecute(XStationPollHisResult xStationPollHisResult) {
			dismissProgressDialog();
			try{
				// On success, playback starts from frame 0. A result that is not "true" closes the
				// dialog and nothing more.
				if(xStationPollHisResult.getIsSuccess().equals("true")){
					Log.d("StationPollHis","获取站点历史数据成功");
					mStationPollHisEntity = xStationPollHisResult.getStationPollHisEntity();
					mCurrentStationPos = 0;
					mHandler.sendEmptyMessage(MSG_PLAY_NEXT_STATION_MAP);
				}
			} catch(Exception exp){
				LogUtil.log(exp.toString());
			}
		}
	}
	
	/**
	 * [Description]<br/>
	 *  XUpdateViewHeatMapHis<br/>
	 */
	private class XUpdateViewHeatMapHis extends AsyncRequest.ResultCallback<XHeatMapHistoryEntity>{

		@Override
		public void onException(IException e) {
			// Playback stops, the selector is unlocked and the user is told.
			dismissProgressDialog();
			stopPlay();
			showMsgToast("获取历史热力图数据失败");
		}

		@Override
		public void onPostExecute(XHeatMapHistoryEntity xHeatMapHistoryResult) {
			// Frame building, dialog dismissal and playback start all happen in
			// UpdateHeatMapHisView.
			Log.d("HeatMapHis","获取热力图历史数据成功");
			UpdateHeatMapHisView(xHeatMapHistoryResult);
		}
	}

	/**
	 * Suggests districts for the station search. The filter replaces mObjects, and each row click
	 * selects that district directly.
	 */
	private class AutoCompleteAdapter extends BaseAdapter implements Filterable {
		private LayoutInflater inflater;
		private ArrayList<CityArea> mObjects = new ArrayList<CityArea>();
		private ArrayFilter mFilter;

		public AutoCompleteAdapter() {
			inflater = LayoutInflater.from(getActivity());
		}

		public int getCount() {
			// mObjects is null after a blank query, which counts as zero rows.
			return mObjects == null ? 0 : mObjects.size();
		}

		public Object getItem(int position) {
			return mObjects.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		private class Holder {
			TextView txt_city;
			TextView txt_province;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			Holder holder = null;
			if (convertView == null) {
				holder = new Holder();
				convertView = inflater.inflate(R.layout.search_city_item, null);
				holder.txt_city = (TextView) convertView.findViewById(R.id.txt_city);
				holder.txt_province = (TextView) convertView.findViewById(R.id.txt_province);

				// Only the city name is shown. The province text view is hidden when each row is
				// first inflated.
				holder.txt_province.setVisibility(View.GONE);

				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}

			// Rows are reused through the holder, so the click listener is replaced on every bind
			// to point at the current position's area.
			final CityArea area = mObjects.get(position);
			holder.txt_city.setText(area.getCityname());

			//点击地点搜索列表项后切换到该地点的监测站数据显示
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Closes the keyboard, puts the chosen name in the field with the cursor at
					// its end, and loads its station data.
					if(inputMethodManager.isActive()){
						inputMethodManager.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
					}
					station_edit_city.setText(area.getCityname());
					station_edit_city.setSelection(area.getCityname()
							.length());
					station_edit_city.dismissDropDown();
					displayCityStationData(area);
				}
			});
			return convertView;
		}

		private class ArrayFilter extends Filter {
			@Override
			protected FilterResults performFiltering(CharSequence prefix) {
				FilterResults results = new FilterResults();
				// Filter runs this off the main thread. A null or blank prefix gives no results,
				// so mObjects becomes null.
				if (prefix == null) {
					prefix = "";
				}
				// 如果前缀为空或者空格直接置为null
				if (TextUtils.isEmpty(prefix.toString().trim())) {
					results.count = 0;
					results.values = null;
				} else {
					// 在这里查找城市数据是否存在
					ArrayList<CityArea> cityList = mCityController
							.findCitiesByDistrict(prefix.toString().trim());
					// Matches come from the same district lookup used by getStationData.
					results.count = cityList.size();
					results.values = cityList;
				}

				return results;
			}

			@Override
			protected void publishResults(CharSequence constraint,
					FilterResults results) {
				// Results with rows refresh the list. An empty or null result invalidates it,
				// which closes the dropdown.
				mObjects = (ArrayList<CityArea>) results.values;
				if (results.count > 0) {
					AutoCompleteAdapter.this.notifyDataSetChanged();
				} else {
					AutoCompleteAdapter.this.notifyDataSetInvalidated();
				}
			}
		}

		@Override
		public Filter getFilter() {
			// Built on first use and reused by every later query.
			if (mFilter == null) {
				mFilter = new ArrayFilter();
			}
			return mFilter;
		}
	}

	/**
	 * 热力图gridview展示所有支持所有城市
	 * [Description]<br/>
	 * CityAdapter<br/>
	 */
	private class CityAdapter extends BaseAdapter {

		/**
		 * Lists every city in mHeatCityList. getItem returns the position, not the city.
		 */
		private LayoutInflater inflater;
		
		public CityAdapter() {
			inflater = getActivity().getLayoutInflater();
		}
		
		@Override
		public int getCount() {
			return mHeatCityList.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		
		private class Holder{
			TextView txt_cityname;
			ImageView img_cityicon;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Holder holder = null;
			if(convertView == null){
				holder = new Holder();
				convertView = inflater.inflate(R.layout.heat_map_city_item, null);
				holder.txt_cityname = (TextView)convertView.findViewById(R.id.txt_cityname);
				holder.img_cityicon = (ImageView)convertView.findViewById(R.id.img_cityicon);
				convertView.setTag(holder);
			} else {
				holder = (Holder)convertView.getTag();
			}
			
			final HeatMapCityEntity entity = mHeatCityList.get(position);
			holder.txt_cityname.setText(entity.getCityName());
			holder.img_cityicon.setImageResource(entity.getCityIcon());
			
			convertView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// A tap selects that city for the heat tab: the grid closes, playback resets,
					// the map clears, and getHeatData re-centres. isCityChanged defers drawing to
					// the camera move.
					isCityChanged = true;
					mHeatSelectedCity = entity;
					String cityName = "";
					String areaId = "";
					// With a null entity, the current city name and area id from AppSettings are
					// used instead.
					if(mHeatSelectedCity == null){
						cityName = AppSettings.getCurrentCityName();
						areaId = AppSettings.getCurrentAreaId();
					} else {
						cityName = mHeatSelectedCity.getCityName();
						areaId = mHeatSelectedCity.getAreaId();
					}
					heat_layout_select_city.setVisibility(View.GONE);
					btn_heat_map_select_city.setChecked(false);
					stopPlay();
					mHeatSelectedCityName = cityName;
					mHeatSelectedAreaId = areaId;
					mAirBaiduMap.clear();
					getHeatData();
				}
			});
			return convertView;
		}
	}
	
	/**
	 * [历史热力图结束]<br/>
	 */
	private void heatMapPlayFinished(){
		// Resets position, progress and icon, frees the frame list, unlocks the selector, redraws
		// the live heat map and turns gestures back on except rotation and overlooking.
		mCurrentHeatMapPos = 0;
		heat_progress_bar.setProgress(0);
		heat_btn_play.setImageResource(R.drawable.play);
		heat_progress_bar.invalidate();
		mHeatMaps.clear();
		btn_select_pollution.setClickable(true);
		drawHeatMap();
		mUiSettings.setAllGesturesEnabled(true);
		mUiSettings.setRotateGesturesEnabled(false);
		mUiSettings.setOverlookingGesturesEnabled(false);
	}

	@Override
	public void onClick(View view) {
		// Handles every view registered in setListener. Other ids fall through with no action.
		switch (view.getId()) {
			case R.id.radio_station: 
				if (mCurrentTab != TAB_STATION) {
					// Leaving the heat tab also closes its city grid.
					if(btn_heat_map_select_city.isChecked()){
						btn_heat_map_select_city.setChecked(false);
						heat_layout_select_city.setVisibility(View.GONE);
					}
					mCurrentTab = TAB_STATION;
					switchView();
				}
				break;
			case R.id.radio_heat_map:
				if (mCurrentTab != TAB_HEAT_MAP) {
					mCurrentTab = TAB_HEAT_MAP;
					switchView();
				}
				break;
			case R.id.station_btn_play: //监测站历史数据播放
				// Each press flips isStationPlaying. Position 0 starts a fresh run with a data
				// fetch, any other position resumes by posting the next frame.
				isStationPlaying = !isStationPlaying ? true : false;
				if(isStationPlaying){
					station_btn_play.setImageResource(R.drawable.pause);
					if(mCurrentStationPos == 0){
						playHistoryStationPollution();
					} else {
						mHandler.sendEmptyMessage(MSG_PLAY_NEXT_STATION_MAP);
					}
				} else {
					station_btn_play.setImageResource(R.drawable.play);
				}
				break;
			case R.id.btn_station_search_city: //监测站站点查找
				// First press opens the search bar with a focused field and forced keyboard. The
				// next press closes it and empties the field.
				if(!mStationIsClick){
					station_edit_city.requestFocus();
					inputMethodManager.showSoftInput(station_edit_city, InputMethodManager.SHOW_FORCED); 
					station_search_city_layout.setVisibility(View.VISIBLE);
					mStationIsClick = true;
				} else{
					inputMethodManager.hideSoftInputFromWindow(station_edit_city.getApplicationWindowToken(), 0);
					station_edit_city.clearFocus();
					station_edit_city.setText("");
					station_search_city_layout.setVisibility(View.GONE);
					mStationIsClick = false;
				}
				break;
			case R.id.btn_heat_map_select_city: //触发热力图城市选择下拉菜单
				// The CheckBox has already toggled when onClick fires, so its new state drives the
				// grid's visibility.
				boolean isChecked = btn_heat_map_select_city.isChecked();
				
				heat_layout_select_city.setVisibility(isChecked ? View.VISIBLE : View.GONE);
				break;
				
			case R.id.heat_btn_play: //开始播放或暂停播放热力图
				// Same scheme as the station button: position 0 fetches and builds frames, any
				// other position resumes.
				isHeatMapPlaying = isHeatMapPlaying ? false : true;
				if(isHeatMapPlaying){
					heat_btn_play.setImageResource(R.drawable.pause);
					if(mCurrentHeatMapPos == 0){
						playHistoryHeatMap();
					} else {
						mHandler.sendEmptyMessage(MSG_PLAY_NEXT_HEAT_MAP);
					}
				} else {
					heat_btn_play.setImageResource(R.drawable.play);
				}
				break;
			case R.id.heat_btn_open: //打开AQI指标描述
				heat_layout_open.setVisibility(View.GONE);
				heat_layout_aqi_indicator.setVisibility(View.VISIBLE);
				break;
			case R.id.heat_btn_close: //关闭指标描述
				heat_layout_open.setVisibility(View.VISIBLE);
				heat_layout_aqi_indicator.setVisibility(View.GONE);
				break;
		}
	}
	
	/**
	 * [切换时或页面加载时的天气信息和热力图具体信息获取]<br/>
	 */
	private void getHeatData(){
		// Updates the label and play controls for the chosen city, then re-centres and loads by
		// its area id.
		heat_txt_city_name.setText(mHeatSelectedCityName);
		if(mHeatSelectedCity == null){
			heat_layout_play.setVisibility(View.GONE);
			heat_txt_error_info.setVisibility(View.VISIBLE);
			heat_txt_error_info.setText(mHeatSelectedCityName + "暂不支持热力图");
		} else {
			heat_layout_play.setVisibility(View.VISIBLE);
			heat_txt_error_info.setVisibility(View.GONE);
		}
		setCenterAndLoadData(mHeatSelectedAreaId);
	}
	
	/**
	 * [重置热力图控件]<br/>
	 */
	private void stopPlay(){
		// Resets heat playback to its idle state. Switching tabs, showing the fragment, choosing a
		// heat city and a failed history request call it.
		heat_btn_play.setImageResource(R.drawable.play);
		isHeatMapPlaying = false;
		heat_progress_bar.setProgress(0);
		heat_progress_bar.invalidate();
		mCurrentHeatMapPos = 0;
		// Only heat map messages are cancelled; station playback keeps running.
		mHandler.removeMessages(MSG_PLAY_NEXT_HEAT_MAP);
		// The selector and the gestures come back as in heatMapPlayFinished.
		btn_select_pollution.setClickable(true);
		mUiSettings.setAllGesturesEnabled(true);
		mUiSettings.setRotateGesturesEnabled(false);
		mUiSettings.setOverlookingGesturesEnabled(false);
	}
	
	/**
	 * Resets the station playback as stopPlay does the heat map's, and unlocks the selector.
	 */
	private void stopStationPlay(){
		isStationPlaying = false;
		mHandler.removeMessages(MSG_PLAY_NEXT_STATION_MAP);
		mCurrentStationPos = 0;
		station_progress_bar.setProgress(0);
		station_btn_play.setImageResource(R.drawable.play);
		station_progress_bar.invalidate();
		btn_select_pollution.setClickable(true);
	}
	
	/**
	 * [播放历史热力图]<br/>
	 */
	private void playHistoryHeatMap(){
		// The pollutant selector is locked during playback because the frames are fetched for one
		// pollutant. Finishing, stopping or cancelling playback, or a failed request, unlocks it.
		btn_select_pollution.setClickable(false);
		
		// The window runs from the same hour 24 hours ago to the current hour. At 14:37 it spans
		// the previous day 14:00:00 to today 14:00:00.
		Date nowTime = new Date();
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(nowTime);
		String endTime = sdfHistory.format(calendar.getTime());
		calendar.add(Calendar.HOUR_OF_DAY, -24);
		String startTime = sdfHistory.format(calendar.getTime());
		mCurrentCityNorthEast = mAirBaiduMap.getMapStatus().bound.northeast;
		mCurrentCitySouthWest = mAirBaiduMap.getMapStatus().bound.southwest;
		// The viewport at the start of playback sets both the request bounds and the cache key.
		mCurrentCityBounds = mAirBaiduMap.getMapStatus().bound;
		int  level = SpatialUtil.levelOf(mCurrentCityNorthEast.latitude,mCurrentCitySouthWest.latitude,
				mCurrentCityNorthEast.longitude,mCurrentCitySouthWest.longitude);
		final String north = Double.toString(mCurrentCityNorthEast.latitude);
		final String south = Double.toString(mCurrentCitySouthWest.latitude);
		final String east = Double.toString(mCurrentCityNorthEast.longitude);
		final String west = Double.toString(mCurrentCitySouthWest.longitude);
		// The history cache is keyed by bounds, window, pollutant and level. A stale entry
		// triggers a request whose callback builds the frames.
		if (mHeatMapHisController.needsRefresh(north, south, east,
				west, startTime, endTime, mPollutant, Integer.toString(level))) {
			dismissProgressDialog();
			showProgressDialogCancel("正在获取历史热力图...",new DialogInterface.OnCancelListener() {
						
						@Override
						public void onCancel(DialogInterface dialog) {
							mHeatMapHisController.cancel();
							mCurrentHeatMapPos = 0;
							heat_progress_bar.setProgress(0);
							heat_btn_play.setImageResource(R.drawable.play);
							heat_progress_bar.invalidate();
							btn_select_pollution.setClickable(true);
						}
					});
			mHeatMapHisController.requestHeatMapHistory(new XUpdateViewHeatMapHis(),north, south, east, west, startTime, endTime, mPollutant, Integer.toString(level));
		} else {
			Log.d("HeatMapHis", "用了历史热力图缓存数据");
			// Even from cache a dialog is shown, because building the frames on the worker thread
			// takes time. The thread closes it when done.
			XHeatMapHistoryEntity heatMapHistoryEntity = mHeatMapHisController.getCachedHistory(north, south, east, west, startTime, endTime, mPollutant, Integer.toString(level));
			dismissProgressDialog();
			showProgressDialogCancel("正在绘制历史热力图...",new DialogInterface.OnCancelListener() {
				
				@Override
				public void onCancel(DialogInterface dialog) {
					mHeatMapHisController.cancel();
					mCurrentHeatMapPos = 0;
					heat_progress_bar.setProgress(0);
					heat_btn_play.setImageResource(R.drawable.play);
					heat_progress_bar.invalidate();
					btn_select_pollution.setClickable(true);
				}
			});
			UpdateHeatMapHisView(heatMapHistoryEntity);
		}
	}
	
	/**
	 * [加载历史热力图]<br/>
	 * @param heatMapHistoryEntity
	 */
	private void UpdateHeatMapHisView(final XHeatMapHistoryEntity heatMapHistoryEntity){
		// Bitmaps are built on a new thread for each call. The map, the views, the dialog and the
		// toast are touched only in runnables posted to the main-looper handler, which also plays
		// the frames through MSG_PLAY_NEXT_HEAT_MAP.
		new Thread(){
			public void run() { 
				// A null history posts a full reset and an error toast to the main thread instead
				// of starting playback.
				if(heatMapHistoryEntity != null){
					mHeatMaps.clear();
					List<XHeatMapEntity> heatMaps = heatMapHistoryEntity.getHeatMaps();
					int size = heatMaps.size();
					Log.d("HeatMap", "历史热力图个数" + size);
					// Six frames are sampled at even steps across the history list. For example,
					// 24 entries give an offset of 4, so indices 0, 4, 8, 12, 16 and 20 are used.
					// An empty list samples nothing, and playback then finishes at once.
					int offset = size / 6;
					// Six frames are taken at even steps through the history list. For example, 24
					// entries give an offset of 4, so indices 0, 4, 8, 12, 16 and 20 are used. An
					// empty list takes nothing, and playback then finishes at once.
					for (int index = 0 ; index < 6 && index * offset < size; index++) {
						mHandler.post(new Runnable() {
							public void run() {
								mAirBaiduMap.clear();
							}
						});
						XHeatMapEntity heatMapEntity = heatMaps.get(index * offset);
						// Frames with no grid items are skipped, so fewer than six bitmaps may
						// play, and progress divides by the real count.
						if(heatMapEntity.getHeatMapGridItems().length != 0){
							Boundary boundary = heatMapEntity.getBoundary();
							mCurrentHisSouthWest = new LatLng(boundary.minLat,boundary.minLng);
							mCurrentHisNorthEast = new LatLng(boundary.maxLat,boundary.maxLng);
							
							// Each frame is rendered for the projection at this moment, the reason
							// gestures are locked once playback begins.
							Projection projection = mAirBaiduMap.getProjection();
							
							Point startScreenPoint = projection
									.toScreenLocation(mCurrentHisSouthWest);
							Point endScreenPoint = projection
									.toScreenLocation(mCurrentHisNorthEast);
							
							// Width and height are found as in XUpdateHeatMapView, with height
							// inverted because screen y grows downward.
							int bmWidth = endScreenPoint.x - startScreenPoint.x;// 得到px
							int bmHeight = startScreenPoint.y - endScreenPoint.y;
							
							Log.d("HeatMapHis", "bmWidth" + bmWidth);
							Log.d("HeatMapHis", "bmHeight" + bmHeight);
							
							Bitmap bitmap = heatMapEntity.getHeatMap(bmWidth,bmHeight,startScreenPoint.x,endScreenPoint.y,mPollutant,projection);
							if(bitmap != null){
								mHeatMaps.add(bitmap);
							}
						}
					}
					mHandler.post(new Runnable() {
						public void run() {
							mCurrentHeatMapPos = 0;
							dismissProgressDialog();
							// Gestures stay off during playback because each bitmap was rendered for
							// the current screen projection. heatMapPlayFinished and stopPlay turn
							// them back on.
							mUiSettings.setAllGesturesEnabled(false);
							// The first frame message is posted only after every bitmap has been
							// built, so the handler never reads a list that is still growing.
							mHandler.sendEmptyMessage(MSG_PLAY_NEXT_HEAT_MAP);
						}
					});
				} else {
					mHandler.post(new Runnable() {
						public void run() {
							dismissProgressDialog();
							isHeatMapPlaying = false;
							mCurrentHeatMapPos = 0;
							heat_progress_bar.setProgress(0);
							heat_btn_play.setImageResource(R.drawable.play);
							heat_progress_bar.invalidate();
							btn_select_pollution.setClickable(true);
							showMsgToast("获取历史热力图数据失败");
						}
					});
				}
			}
		}.start();
	}
	
	/**
	 * [更新热力图Overlay]<br/>
	 */
	private void updateHeatMapHistoryOverlay(){
		// Every frame is placed at mCurrentHisNorthEast and mCurrentHisSouthWest, which hold the
		// boundary of the last frame built.
		BitmapDescriptor bitmapDescriptorThermo = BitmapDescriptorFactory
				.fromBitmap(mHeatMaps.get(mCurrentHeatMapPos));
		LatLngBounds boundsThermo = new LatLngBounds.Builder()
				.include(mCurrentHisNorthEast)
				.include(mCurrentHisSouthWest).build();
		OverlayOptions ooGroundThermo = new GroundOverlayOptions()
				.positionFromBounds(boundsThermo)
				.image(bitmapDescriptorThermo).transparency(0.8f);
		// Clearing first leaves a single heat overlay per step, so frames replace each other
		// instead of stacking.
		mAirBaiduMap.clear();
		mAirBaiduMap.addOverlay(ooGroundThermo);
		Log.d("HeatMapHis", "添加完成" + mCurrentHeatMapPos);
	}
}
