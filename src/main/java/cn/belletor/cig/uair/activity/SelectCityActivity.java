/*
 * Lets the user add a city to the saved favorites list in one of three ways: picking a search
 * suggestion, confirming typed text with the keyboard action, or tapping a grid of major cities
 * whose first cell stands for the device's current location. Each path appends to the list loaded
 * from CityAreaCache, saves the whole list back, and finishes with RESULT_OK and an intent
 * carrying "is_already_selected" and "areaid". The location cell depends on a two-stage lookup.
 * The Baidu location listener stores coordinates in AppSettings and asks WeatherLocationApi for
 * the matching area, and that callback fills locationCityArea. The flags isLocationFinished,
 * locationSuccess, isSelected and isRelocation are shared between the tap handlers and these
 * callbacks to decide whether a tap waits, retries or adds the city.
 */
package cn.belletor.cig.uair.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import cn.belletor.cig.uair.R;
import cn.belletor.cig.uair.app.AppSettings;
import cn.belletor.cig.uair.app.CityAreaCache;
import cn.belletor.cig.uair.controller.CityAreaDao;
import cn.belletor.cig.uair.controller.WeatherLocationApi;
import cn.belletor.cig.uair.entity.CityArea;
import cn.belletor.cig.uair.entity.XWeatherEntity;
import cn.belletor.cig.uair.entity.XWeatherLocationResult;
import cn.belletor.cig.uair.util.LocationHelper;
import cn.belletor.cig.uair.view.CommonDialog;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import net.iaf.framework.activity.BaseActivity;
import net.iaf.framework.exception.IException;
import net.iaf.framework.util.LogUtil;
import net.iaf.framework.request.AsyncRequest;

public class SelectCityActivity extends BaseActivity{

	/**
	 * Page name reported to MobclickAgent; the same value is passed to onPageStart in onResume and
	 * to onPageEnd in onPause.
	 */
	private static final String mPageName = "Favorites/AddCity";

	private ImageButton btn_comm_left1;

	private TextView txt_comm_title;

	private ImageButton btn_comm_right1;

	private AutoCompleteTextView edit_city;

	private GridView grid_city_list;

	private AutoCompleteAdapter searchAdapter;

	private CityAdapter cityAdapter;

	private CityAreaDao cityController;

	/**
	 * Favorites list taken from CityAreaCache in onCreate; every add path mutates it and then
	 * saves the whole list back through the cache.
	 */
	private ArrayList<CityArea> choosedCityList;

	/**
	 * Backs grid cell 0. onCreate starts it as an empty CityArea, so getAreaid() stays null until
	 * a stored area id or a successful lookup replaces it.
	 */
	private CityArea locationCityArea;


	private CommonDialog dialog;

	/**
	 * Becomes true once a location attempt has ended in success or failure, or when coordinates
	 * were already stored at start; until then a tap on the location cell only shows a "locating"
	 * toast.
	 */
	private boolean isLocationFinished = false;

	/**
	 * True only once an area id for the current position is known, either read from AppSettings in
	 * onCreate or set by the lookup callback.
	 */
	private boolean locationSuccess = false;

	/**
	 * Set by the first accepted tap so that repeated taps or late callbacks cannot add a city
	 * twice. It is cleared again only when a relocation fails.
	 */
	private boolean isSelected = false;
	
	/**
	 * Set when a location-cell tap restarts locating after a failure. The lookup callback then
	 * adds the city and finishes, and each failure path clears this flag together with isSelected.
	 */
	private boolean isRelocation = false;
	

	/**
	 * Suggestion adapter for edit_city: ArrayFilter fills mObjects with dao search results, and
	 * each row's own click handler adds the chosen city.
	 */
	private class AutoCompleteAdapter extends BaseAdapter implements Filterable {

		private LayoutInflater inflater;

		public AutoCompleteAdapter() {
			inflater = getLayoutInflater();
		}

		@Override
		public int getCount() {

			return mObjects.size();
		}

		@Override
		public Object getItem(int position) {
			// The widget sees the city name as the item, not the CityArea itself.
			return mObjects.get(position).getCityname();
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			Holder holder = null;
			if (view == null) {
				holder = new Holder();
				view = inflater.inflate(R.layout.search_city_item, null);
				holder.txt_city = (TextView) view.findViewById(R.id.txt_city);
				holder.txt_province = (TextView) view
						.findViewById(R.id.txt_province);
				view.setTag(holder);

			} else {
				holder = (Holder) convertView.getTag();

			}

			final CityArea area = mObjects.get(position);
			holder.txt_city.setText(area.getCityname());
			holder.txt_province.setText(area.getProvince());

			// A new listener is set on every bind, so a recycled row always captures the area it
			// currently shows rather than the one it was first created for.
			view.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					
					if (isSelected) {
						return;
					}
					isSelected = true;

					edit_city.setText(area.getCityname());
					edit_city.setSelection(area.getCityname().length());
					edit_city.dismissDropDown();
					boolean isaddedArea = false;

					// Duplicates are matched by area id but entries flagged as the located city
					// are ignored. If Beijing is saved only as the located city, tapping Beijing
					// still adds it as a regular entry and returns is_already_selected false.
					for (CityArea savedArea : choosedCityList) {
						if (savedArea.getAreaid().equals(area.getAreaid())
								&& !savedArea.isLocateCity()) {
							isaddedArea = true;
							break;
						}
					}
					if (!isaddedArea) {
						choosedCityList.add(area);
						CityAreaCache.getInstance().saveCityAreas(
								choosedCityList);
					} else {
						// Nothing is saved here, yet the result is still RESULT_OK with
						// is_already_selected true, so the caller receives the id of the city that
						// is already present.
						showMsgToast(area.getCityname() + "已被收藏");
					}

					Intent returnIntent = new Intent();
					returnIntent.putExtra("is_already_selected", isaddedArea);
					returnIntent.putExtra("areaid", area.getAreaid());
					setResult(RESULT_OK, returnIntent);
					finish();

				}
			});

			return view;
		}

		/**
		 * Current suggestions; assigned only in publishResults, so it is null until the first
		 * filtering completes.
		 */
		private ArrayList<CityArea> mObjects;

		private ArrayFilter mFilter;

		@Override
		public Filter getFilter() {
			if (mFilter == null) {
				mFilter = new ArrayFilter();
			}
			return mFilter;
		}

		/**
		 * Filter runs performFiltering on a worker thread and publishResults on the UI thread, so
		 * the dao search stays off the main thread while the list swap happens where views may be
		 * touched.
		 */
		private class ArrayFilter extends Filter {

			@Override
			protected FilterResults performFiltering(CharSequence prefix) {
				FilterResults results = new FilterResults();

				// An empty or whitespace-only input (null when the text is cleared) gives an empty list
				// without querying the dao.
				if (prefix == null || TextUtils.isEmpty(prefix.toString().trim())) {
					results.count = 0;
					results.values = new ArrayList<CityArea>();
				} else {
					ArrayList<CityArea> cities = cityController
							.searchCities(prefix.toString().trim());
					results.count = cities.size();
					results.values = cities;
				}
				return results;
			}

			@SuppressWarnings("unchecked")
			@Override
			protected void publishResults(CharSequence constraint,
					FilterResults results) {
				// The list is replaced wholesale. An empty result signals invalidation instead of
				// a data change.
				mObjects = (ArrayList<CityArea>) results.values;
				if (results.count > 0) {
					notifyDataSetChanged();
				} else {
					notifyDataSetInvalidated();
				}
			}

		}

		private class Holder {
			TextView txt_city;
			TextView txt_province;
		}
	}

	/**
	 * Grid adapter in which cell 0 is the location entry backed by locationCityArea and cell n
	 * shows cityList.get(n - 1); for example, position 3 shows the third major city, at index 2.
	 */
	private class CityAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		private ArrayList<CityArea> cityList;

		public CityAdapter() {
			inflater = getLayoutInflater();
			// Major cities are read once when the adapter is built; cityController must already
			// exist at that point.
			cityList = cityController.getMajorCities();
		}

		@Override
		public int getCount() {

			// The first cell is the "auto locate" entry
			return cityList.size() + 1;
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
		public View getView(final int position, View convertView, ViewGroup parent) {

			Holder holder = null;
			View view = convertView;

			if (view == null) {
				holder = new Holder();
				view = inflater.inflate(R.layout.city_item, null);
				holder.txt_cityname = (TextView) view
						.findViewById(R.id.txt_cityname);
				holder.img_cityicon = (ImageView) view
						.findViewById(R.id.img_cityicon);
				holder.img_choosed = (ImageView) view
						.findViewById(R.id.img_choosed);
				view.setTag(holder);
			} else {
				holder = (Holder) view.getTag();
			}
			// For position 0 the area is read at bind time. onPostExecute replaces
			// locationCityArea and calls notifyDataSetChanged, so the rebind hands the click
			// listener the new object.
			final CityArea area = position == 0 ? locationCityArea : cityList
					.get(position - 1);

			if (position == 0) {
				holder.txt_cityname.setText("自动定位");
				holder.img_cityicon.setVisibility(View.VISIBLE);
				holder.img_cityicon
						.setImageResource(R.drawable.icon_heat_map_location);
			} else {
				holder.txt_cityname.setText(area.getCityname());
				holder.img_cityicon.setVisibility(View.VISIBLE);
				holder.img_cityicon.setImageResource(area.getCityIcon());
			}

			// Cells already chosen show a check mark and lose their click listener. The location
			// cell is judged by the AppSettings flag, while other cells are judged by membership
			// in choosedCityList.
			if ((position == 0 && AppSettings.isLocationSelected())
					|| (position != 0 && choosedCityList.contains(area))) {
				holder.img_choosed.setVisibility(View.VISIBLE);
				view.setOnClickListener(null);
			} else {
				holder.img_choosed.setVisibility(View.GONE);
				view.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (isSelected) {
							return;
						}

						// With location enabled, a tap before any result only toasts, and a tap
						// after a failure marks isSelected and isRelocation and restarts locating
						// so the lookup callback completes the add. With location disabled, a
						// toast explains the state and the city is added only if an earlier lookup
						// succeeded.
						if (position == 0) {
							if (AppSettings.isLocation()) {

								if (!isLocationFinished) {
									showMsgToast("正在定位中");
									return;
								}
								if (!locationSuccess) {
									isSelected=true;
									isRelocation=true;
									locationUtil.start();
									return;
								}
							}else{
								
								// A null area id means no location has been resolved, because
								// locationCityArea is still the empty object made in onCreate.
								if (locationCityArea.getAreaid() != null) {
									showMsgToast("您已关闭定位功能，仅显示最后一次保留的地点。如需更新，请修改您的设置!");
								} else {
									showMsgToast("您已关闭定位功能。如需添加，请修改您的设置!");
									
								}
								
								if (!isLocationFinished
										|| !locationSuccess) {
									return;
								}
							}
							
							AppSettings.setLocationSelected(true);

						}


						// Reached for any unchecked major city, and for the location cell only
						// when a successful result exists; the flag is raised before finish so a
						// second tap while closing is ignored.
						isSelected = true;

						choosedCityList.add(area);
						notifyDataSetChanged();
						CityAreaCache.getInstance()
								.saveCityAreas(choosedCityList);
						Intent returnIntent = new Intent();
						returnIntent.putExtra("is_already_selected", false);
						returnIntent.putExtra("areaid", area.getAreaid());
						setResult(RESULT_OK, returnIntent);

						finish();

					}
				});

			}

			return view;
		}

		private class Holder {
			TextView txt_cityname;
			ImageView img_cityicon;
			ImageView img_choosed;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.select_city);

		initView();

		setListener();

		// Must be created before new CityAdapter() below, whose constructor calls getMajorCities
		// on it.
		cityController = new CityAreaDao();

		mWeatherByLocationController = new WeatherLocationApi();

		locationCityArea = new CityArea();

		locationUtil = LocationHelper.getInstance();
		locationListener = new MyLocationListener();
		// Loaded before either adapter is attached, because getView and the click handlers read
		// it.
		choosedCityList = CityAreaCache.getInstance().getCityAreas();
		edit_city.setThreshold(1);

		searchAdapter = new AutoCompleteAdapter();
		edit_city.setAdapter(searchAdapter);
		cityAdapter = new CityAdapter();
		grid_city_list.setAdapter(cityAdapter);
		// The listener is registered before any start call below, so the first fix reaches it.
		locationUtil.addListener(locationListener);

		// On the first visit with location enabled a "locating" dialog is shown. Cancelling it
		// clears the first-select flag, so a later success no longer adds the city automatically.
		if (AppSettings.isFirstSelect()) {
			if (AppSettings.isLocation()) {
				dialog.show();
				locationUtil.start();
			}
		}
		
		// Stored coordinates count as a finished attempt. A stored area id is reused directly
		// without any network call; otherwise only the area lookup is re-requested from those
		// coordinates.
		if(!TextUtils.isEmpty(AppSettings.getCurrentLng())&&!TextUtils.isEmpty(AppSettings.getCurrentLat())){
			isLocationFinished=true;
			if (TextUtils.isEmpty(AppSettings.getCurrentAreaId())) {
				mWeatherByLocationController.fetchWeatherLocation(new XCityUpdateView(),
						String.valueOf(AppSettings.getCurrentLat()),
						String.valueOf(AppSettings.getCurrentLng()));
			} else {
				locationSuccess=true;
				locationCityArea = new CityArea();
				locationCityArea.setAreaid(AppSettings.getCurrentAreaId());
				locationCityArea.setCityname(AppSettings.getCurrentCityName());
				locationCityArea.setLocateCity(true);
			}
			
		}else if(AppSettings.isLocation()&&!AppSettings.isFirstSelect()){
			locationUtil.start();
		}
		if((TextUtils.isEmpty(AppSettings.getCurrentLng())
				||TextUtils.isEmpty(AppSettings.getCurrentLat()))&&AppSettings.isLocation()){
			
			locationUtil.start();
		}

	}

	private void initView() {
		btn_comm_left1 = (ImageButton) findViewById(R.id.btn_comm_left1);
		txt_comm_title = (TextView) findViewById(R.id.txt_comm_title);
		btn_comm_right1 = (ImageButton) findViewById(R.id.btn_comm_right1);
		edit_city = (AutoCompleteTextView) findViewById(R.id.edit_city);
		grid_city_list = (GridView) findViewById(R.id.grid_city_list);
		txt_comm_title.setText("添加城市");
		btn_comm_left1.setImageResource(R.drawable.btn_back);
		btn_comm_right1.setVisibility(View.GONE);
		dialog = new CommonDialog(this);
		dialog.setTitleText("提示");
		dialog.setMessageText("正在定位");
		// Cancelling only hides the dialog and ends first-select mode; locating continues, but
		// onPostExecute will no longer add the city and close the screen by itself.
		dialog.setNegativeButton("取消", new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AppSettings.setFirstSelect(false);
				dialog.dismiss();
			}
		});
	}

	private void setListener() {
		btn_comm_left1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();

			}
		});

		edit_city.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {

				// Only action id 6 from this field is handled; any other action returns false so
				// the default editor handling still runs.
				if (v.getId() == R.id.edit_city && actionId == 6) {

					if (TextUtils.isEmpty(edit_city.getText().toString().trim())) {
						return true;
					}
					// Exact lookup by trimmed name. No match, like empty text, consumes the action
					// and leaves the screen open.
					CityArea searchCity = cityController
							.findCityByName(edit_city.getText().toString()
									.trim());
					if (searchCity == null) {
						return true;
					}
					boolean isaddedArea = false;

					// Same duplicate rule as the suggestion rows: located-city entries do not
					// count as already saved.
					for (CityArea savedArea : choosedCityList) {
						if (savedArea.getAreaid().equals(
								searchCity.getAreaid())
								&& !savedArea.isLocateCity()
								) {
							isaddedArea = true;
							break;
						}
					}

					if (!isaddedArea) {
						choosedCityList.add(searchCity);
						CityAreaCache.getInstance().saveCityAreas(
								choosedCityList);
					} else {
						showMsgToast(searchCity.getCityname() + "已被收藏");
					}

					Intent returnIntent = new Intent();
					returnIntent
							.putExtra("is_already_selected", isaddedArea);
					returnIntent.putExtra("areaid", searchCity.getAreaid());
					setResult(RESULT_OK, returnIntent);
					finish();

				}

				return false;
			}
		});

	}

	@Override
	protected void onDestroy() {

		super.onDestroy();
		// Removes the listener from the shared LocationHelper so later fixes are not delivered to
		// this destroyed activity.
		locationUtil.removeListener(locationListener);
		// Dismissed here so the dialog's window is not left attached after the activity is gone.
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();

		}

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

	private LocationHelper locationUtil;

	private MyLocationListener locationListener;

	private WeatherLocationApi mWeatherByLocationController;
	
	private Handler mHandler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			Intent returnIntent = new Intent();
			returnIntent.putExtra("is_already_selected", false);
			returnIntent.putExtra("areaid", locationCityArea.getAreaid());
			setResult(RESULT_OK, returnIntent);

			finish();
		}
	};

	/**
	 * Receives fixes from LocationHelper. An accepted fix stores coordinates, district, city name
	 * and address in AppSettings and starts the area lookup; any other type records a failed
	 * attempt.
	 */
	private class MyLocationListener implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			int loactionResult = location.getLocType();
			LogUtil.debug("loctype:" + loactionResult);

			// Location types accepted as a usable fix
			if (BDLocation.TypeGpsLocation == loactionResult || 68 == loactionResult
					|| BDLocation.TypeNetWorkLocation == loactionResult) {
				AppSettings.setCurrentLng(String.valueOf(location
						.getLongitude()));
				AppSettings.setCurrentLat(String
						.valueOf(location.getLatitude()));

				AppSettings.setCurrentDistrict(location.getDistrict());

				String address = "";
				if (!TextUtils.isEmpty(location.getDistrict())) {
					address = address + location.getDistrict();
					if (!TextUtils.isEmpty(location.getStreet())) {
						address = location.getStreet();
					}

				}

				String currentCity = location.getCity();
				
				if (!TextUtils.isEmpty(currentCity)) {
					// A trailing 市 is stripped before storing, so "北京市" is saved as "北京".
					if (currentCity.endsWith("市")) {
						currentCity = currentCity.substring(0,
								currentCity.length() - 1);
					}
					AppSettings.setCurrentCityName(currentCity);
				}

				// If no address could be built, the city name is stored as the address instead.
				if (!TextUtils.isEmpty(address)) {
					AppSettings.setCurrentAddress(address);
				} else if (!TextUtils.isEmpty(currentCity)) {

					AppSettings.setCurrentAddress(currentCity);
				}

				isLocationFinished = true;
				// Arguments go latitude first, then longitude, matching the call in onCreate.
				mWeatherByLocationController.fetchWeatherLocation(
						new XCityUpdateView(),
						String.valueOf(location.getLatitude()),
						String.valueOf(location.getLongitude()));

			} else {
				// Failure path: the first-visit dialog is closed and the attempt is marked
				// finished but unsuccessful, so the next location-cell tap starts a relocation.
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
				LogUtil.error("定位失败! loactionResult:"
						+ loactionResult);
				
				showMsgToast("定位失败，请检查系统设置。");
				// Only a relocation started by a tap clears isSelected, which re-enables taps on
				// the grid and the suggestions.
				if (isRelocation) { isRelocation = false; isSelected = false; }
				isLocationFinished = true;
				locationSuccess = false;

			}

		}

	}

	/**
	 * Callback for the coordinate-to-area lookup. onException and the catch block in onPostExecute
	 * both mark the attempt finished without success, dismiss the dialog and end first-select
	 * mode.
	 */
	private class XCityUpdateView extends
			AsyncRequest.ResultCallback<XWeatherLocationResult> {

		@Override
		public void onException(IException ex) {
			isLocationFinished = true;
			locationSuccess = false;
			ex.printStackTrace();
			showMsgToast("定位失败，请检查网络设置。");
			if (isRelocation) { isRelocation = false; isSelected = false; }
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}

			AppSettings.setFirstSelect(false);

		}

		@Override
		public void onPostExecute(XWeatherLocationResult result) {
			try {

				XWeatherEntity weatherEntity = result.getWeatherEntity();
				locationCityArea = new CityArea();

				locationCityArea
						.setAreaid(weatherEntity.getAreaInfo().getAreaID());
				locationCityArea
						.setCityname(weatherEntity.getAreaInfo().getCityCN());
				locationCityArea.setProvince(weatherEntity.getAreaInfo()
						.getProvinceCN());

				locationCityArea.setLocateCity(true);

				// Once an area is known, the listener is removed so later fixes do not trigger
				// further lookups.
				locationUtil.removeListener(locationListener);
				isLocationFinished = true;
				locationSuccess = true;

				// Persisting the id lets the next onCreate take the stored-id branch without
				// calling the lookup again.
				AppSettings.setCurrentAreaId(weatherEntity.getAreaInfo()
						.getAreaID());
				
				// Name and address are filled from the lookup only when the location listener left
				// them empty, for example when the lookup started from coordinates stored earlier.
				if (TextUtils.isEmpty(AppSettings.getCurrentCityName())) {

					AppSettings.setCurrentCityName(weatherEntity.getAreaInfo()
							.getCityCN());
				}

				if (TextUtils.isEmpty(AppSettings.getCurrentAddress())) {

					AppSettings.setCurrentAddress(weatherEntity.getAreaInfo()
							.getProvinceCN());
				}

				LogUtil.debug("location success");
				LogUtil.debug("areaid:"
						+ locationCityArea.getAreaid());
				LogUtil.debug("city:"
						+ locationCityArea.getCityname());
				LogUtil.debug("province:"
						+ locationCityArea.getProvince());

				cityAdapter.notifyDataSetChanged();
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}

				// On the first visit the located city is added and the screen closes without a
				// tap; this branch takes precedence over isRelocation. When neither flag is set,
				// only the location cell is refreshed and the user must tap it.
				if (AppSettings.isFirstSelect()) {
					AppSettings.setFirstSelect(false);

					choosedCityList.add(locationCityArea);
					cityAdapter.notifyDataSetChanged();
					AppSettings.setLocationSelected(true);

					CityAreaCache.getInstance().saveCityAreas(choosedCityList);
					Intent returnIntent = new Intent();
					returnIntent.putExtra("is_already_selected", false);
					returnIntent.putExtra("areaid", locationCityArea.getAreaid());
					setResult(RESULT_OK, returnIntent);

					finish();
				}
				
				
				else if(isRelocation){
					choosedCityList.add(locationCityArea);
					cityAdapter.notifyDataSetChanged();
					AppSettings.setLocationSelected(true);

					CityAreaCache.getInstance().saveCityAreas(choosedCityList);
					Intent returnIntent = new Intent();
					returnIntent.putExtra("is_already_selected", false);
					returnIntent.putExtra("areaid", locationCityArea.getAreaid());
					setResult(RESULT_OK, returnIntent);

					finish();
				}
				

			} catch (Exception e) {
				// Any exception while reading the result, such as missing area info, is handled
				// like a failed lookup.
				isLocationFinished = true;
				locationSuccess = false;
				e.printStackTrace();

				showMsgToast("服务器暂时遇到了一点小问题，请稍后再试。");
				if (isRelocation) { isRelocation = false; isSelected = false; }

				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
				AppSettings.setFirstSelect(false);
			}
		}

	}
}
