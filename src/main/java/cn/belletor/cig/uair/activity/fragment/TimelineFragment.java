/*
 * Shows the user's footmarks as a pull-to-refresh list of days, newest first, where each day row
 * holds an inner list of that day's footmark entries. The fragment keeps an inclusive window of
 * indices into the date list from FootmarkService; the first up to seven dates are loaded
 * synchronously when the view is created. Pulling down loads the next batch of newer dates and
 * pulling up loads the next batch of older ones, both asynchronously through
 * UpdateBatchFootmarkView. Every batch is merged into the shared key list and map that DayAdapter
 * reads, and resetView replaces the window with a selected date range. FootMarkAdapter renders
 * each entry's icon, time span, PM2.5 and weather blocks according to its footmark type.
 */
package cn.belletor.cig.uair.activity.fragment;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.belletor.cig.uair.R;
import cn.belletor.cig.uair.activity.FootmarkDetailActivity;
import cn.belletor.cig.uair.controller.FootmarkService;
import cn.belletor.cig.uair.entity.FootmarkEntity;
import cn.belletor.cig.uair.entity.FootmarkEntity.FootmarkType;
import cn.belletor.cig.uair.util.AqiUtils;
import cn.belletor.cig.uair.util.DateUtils;
import cn.belletor.cig.uair.util.FootmarkTimeline;
import cn.belletor.cig.uair.view.FootmarkCircle;
import cn.belletor.cig.uair.view.FootmarkCircle.StrokeType;

import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Map.Entry;

import net.iaf.framework.app.BaseFragment;
import net.iaf.framework.request.AsyncRequest;
import net.iaf.framework.exception.IException;
import net.iaf.framework.util.LogUtil;

public class TimelineFragment extends BaseFragment {

	/**
	 * Message code posted to mHandler when a pull-up finds no older dates left; the handler ends
	 * the refresh and shows a toast.
	 */
	private static final int LOAD_ALL = 0x100;

	/**
	 * Message code posted to mHandler when a pull-down finds no newer dates left.
	 */
	private static final int UPDATED = 0x101;

	/**
	 * Number of days loaded at start and the largest number of days added by one pull.
	 */
	private static final int INIT_NUM_OF_DAYS = 7;

	private static final String ARG_PARAM1 = "param1";
	private static final String ARG_PARAM2 = "param2";

	private String mParam1;
	private String mParam2;

	private PullToRefreshListView refreshListView;

	/**
	 * Inclusive bounds of the window of mFootmarkDates currently shown; both stay -1 while nothing
	 * has been shown, and lower indices are treated as newer dates.
	 */
	private int curShownLatestIdx = -1;
	private int curShownOldestIdx = -1;

	/**
	 * Sorts date keys in descending order; for fixed-width year-month-day strings, character order
	 * matches date order, so the newest day comes first.
	 */
	Comparator<String> dateReverseComparator = new Comparator<String>() {
		public int compare(String lhs, String rhs) {
			return rhs.compareTo(lhs);
		}
	};

	/**
	 * DayAdapter holds these same list and map objects, so mutating them and then calling
	 * notifyDataSetChanged refreshes the day list. Each key is a date string, and map holds that
	 * day's entries.
	 */
	List<String> key = new ArrayList<String>();
	Map<String, ArrayList<FootmarkEntity>> map = new HashMap<String, ArrayList<FootmarkEntity>>();

	private OnFragmentInteractionListener mListener;

	Context mContext;

	/**
	 * All footmark dates known to the service; the window indices point into this list.
	 */
	private List<String> mFootmarkDates;

	private FootmarkService mFootmarkController;
	private FootmarkTimeline mFootmarkListDataUtils;
	/**
	 * Parses date strings for FootmarkTimeline and formats today's date for the CURRENT-type
	 * check.
	 */
	private SimpleDateFormat sdf;
	private DayAdapter mDayAdapter;
	/**
	 * Page name reported to the Umeng analytics page start and end calls.
	 */
	private static String mPageName = "Timeline";

	/**
	 * Use this factory method to create a new instance of this fragment using
	 * the provided parameters.
	 * 
	 * @param param1
	 *            Parameter 1.
	 * @param param2
	 *            Parameter 2.
	 * @return A new instance of fragment TimelineFragment.
	 */
	public static TimelineFragment newInstance(String param1, String param2) {
		TimelineFragment fragment = new TimelineFragment();
		Bundle args = new Bundle();
		args.putString(ARG_PARAM1, param1);
		args.putString(ARG_PARAM2, param2);
		// Arguments go into a Bundle rather than into constructor parameters because the framework
		// restores them after it recreates the fragment through the empty constructor.
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * Android needs a public no-argument constructor so that it can recreate the fragment.
	 */
	public TimelineFragment() {
	}

	/**
	 * Adapter for the inner list of one day; it holds that day's list from map, which may be null,
	 * and getCount then reports zero.
	 */
	class FootMarkAdapter extends BaseAdapter {

		ArrayList<FootmarkEntity> mFootmarkItems;

		public FootMarkAdapter(ArrayList<FootmarkEntity> footmarkItems) {
			mFootmarkItems = footmarkItems;
		}

		@Override
		public int getCount() {
			return (mFootmarkItems == null) ? 0 : mFootmarkItems.size();
		}

		@Override
		public Object getItem(int position) {
			return (mFootmarkItems == null) ? null : mFootmarkItems
					.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;

			// Rows are recycled, so the view lookups are done once per inflated row and cached in
			// the tag; every later bind must reset each visibility it depends on.
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.item_footmark, null);
				holder = new ViewHolder();
				holder.typeImageView = (ImageView) convertView
						.findViewById(R.id.image_type);
				holder.typeNameView = (TextView) convertView
						.findViewById(R.id.text_typeName);
				holder.circleView = (FootmarkCircle) convertView
						.findViewById(R.id.view_circle);
				holder.contentView = (TextView) convertView
						.findViewById(R.id.text_content);
				holder.timeView = (TextView) convertView
						.findViewById(R.id.text_time);
				holder.pm25Layout = (LinearLayout) convertView
						.findViewById(R.id.layout_AQIPM25);
				holder.pm25View = (TextView) convertView
						.findViewById(R.id.text_PM25);
				holder.wayPm25Layout = (RelativeLayout) convertView
						.findViewById(R.id.layout_wayPm25);
				holder.wayPm25DetailsView = (TextView) convertView
						.findViewById(R.id.text_way_pm25);
				holder.pm25WeatherWarningView = (View) convertView
						.findViewById(R.id.view_PM25_weatherWarning);
				holder.calendarPM25Layout = (LinearLayout) convertView
						.findViewById(R.id.layout_calendar_AQIPM25);
				holder.calendarPm25View = (TextView) convertView
						.findViewById(R.id.text_calendar_PM25);
				holder.calendarPm25TitleView = (TextView) convertView
						.findViewById(R.id.text_calendar_PM25_title);
				holder.weatherTextView = (TextView) convertView
						.findViewById(R.id.text_weather);
				holder.weatherImageView = (ImageView) convertView
						.findViewById(R.id.image_weather);
				holder.weatherTemperatureView = (TextView) convertView
						.findViewById(R.id.text_temperature);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			FootmarkEntity item = mFootmarkItems.get(position);

			// A CURRENT footmark dated before today is shown as a stay. This writes the new icon
			// and name into the entity itself, so the change lasts beyond this row.
			if (FootmarkType.CURRENT.equals(item.footmarkType)) {
				if (!item.date.equals(sdf.format(new Date()))) {
					item.typeResId = R.drawable.footmark_type_stay;
					item.typeName = "停留";
				}
			}

			holder.typeImageView.setImageResource(item.typeResId);
			holder.typeNameView.setText(item.typeName);

			holder.contentView.setText(item.getContent());

			String startTime = "";
			if (!TextUtils.isEmpty(item.getStartTimeStr())) {
				startTime = item.getStartTimeStr();
			}

			// A calendar warning whose start and end strings are equal shows only its start time.
			boolean sameTime = false;
			if (FootmarkType.CALENDAR_WARNING.equals(item.footmarkType)) {
				if (item.getEndTimeStr().equals(item.getStartTimeStr())) {
					sameTime = true;
				}
			}
			// Builds the time label. For start "A" and end "B" it gives "A-B". With no start it
			// gives "B". With no end, or with equal calendar times, it gives "A".
			String endTime = startTime;
			if (!TextUtils.isEmpty(item.getEndTimeStr()) && !sameTime) {
				endTime = item.getEndTimeStr();
				if (!TextUtils.isEmpty(startTime)) {
					endTime = startTime + "-" + endTime;
				} else {
					endTime = startTime + endTime;
				}
			}

			// Shows "--" when neither a start time nor an end time is available.
			String time = "";
			if (!TextUtils.isEmpty(endTime)) {
				time = endTime;
			} else {
				time = "--";
			}

			holder.timeView.setText(time);

			holder.pm25View.setText(AqiUtils.formatAqiString(item.PM25));
			// Any parse failure gives -1, which picks the AQI colour and leads the checks below to
			// hide the PM2.5 value; a value of 0 is hidden as well.
			int pm25Value = -1;
			try {
				pm25Value = DateUtils.parseInt(item.PM25);
			} catch (Exception e) {
				pm25Value = -1;
			}
			holder.pm25View.setTextColor(AqiUtils.getAqiColor(pm25Value));
			String description = String.format("预计PM2.5吸入量%s微克。",
					item.getPm25InhaleStr());
			holder.wayPm25DetailsView.setText(description);
			holder.calendarPm25View.setText(item.PM25);
			holder.calendarPm25View.setTextColor(AqiUtils
					.getAqiColor(pm25Value));

			holder.weatherTextView.setText(item.weatherPhenName);
			holder.weatherImageView.setImageResource(item.weatherPhenResId);
			holder.weatherTemperatureView.setText("" + item.weatherTempeture
					+ "°");

			// Each type branch sets all four PM2.5 and warning blocks so that a recycled row keeps
			// no block from its earlier type. INVISIBLE keeps the block's space while GONE removes
			// it.
			if (FootmarkType.STAY.equals(item.footmarkType)) {
				if (pm25Value > 0) {
					holder.pm25Layout.setVisibility(View.VISIBLE);
				} else {
					holder.pm25Layout.setVisibility(View.INVISIBLE);
				}
				holder.wayPm25Layout.setVisibility(View.GONE);
				holder.calendarPM25Layout.setVisibility(View.GONE);
				holder.pm25WeatherWarningView.setVisibility(View.GONE);
			} else if (FootmarkType.IN_THE_WAY.equals(item.footmarkType)) {
				holder.pm25Layout.setVisibility(View.GONE);
				holder.wayPm25Layout.setVisibility(View.VISIBLE);
				holder.calendarPM25Layout.setVisibility(View.GONE);
				holder.pm25WeatherWarningView.setVisibility(View.GONE);
			} else if (FootmarkType.CURRENT.equals(item.footmarkType)) {
				if (pm25Value > 0) {
					holder.pm25Layout.setVisibility(View.VISIBLE);
				} else {
					holder.pm25Layout.setVisibility(View.INVISIBLE);
				}
				holder.wayPm25Layout.setVisibility(View.GONE);
				holder.calendarPM25Layout.setVisibility(View.GONE);
				holder.pm25WeatherWarningView.setVisibility(View.GONE);
			} else if (FootmarkType.WEATHER_WARNING.equals(item.footmarkType)) {
				holder.pm25Layout.setVisibility(View.GONE);
				holder.wayPm25Layout.setVisibility(View.GONE);
				holder.calendarPM25Layout.setVisibility(View.GONE);
				holder.pm25WeatherWarningView.setVisibility(View.VISIBLE);
			} else if (FootmarkType.CALENDAR_WARNING
					.equals(item.footmarkType)) {
				holder.pm25Layout.setVisibility(View.GONE);
				holder.wayPm25Layout.setVisibility(View.GONE);
				holder.calendarPM25Layout.setVisibility(View.VISIBLE);
				if (pm25Value > 0) {
					holder.calendarPm25TitleView.setVisibility(View.VISIBLE);
					holder.calendarPm25View.setVisibility(View.VISIBLE);
				} else {
					holder.calendarPm25TitleView.setVisibility(View.GONE);
					holder.calendarPm25View.setVisibility(View.GONE);
				}

				// Weather views are shown for any weather code other than null or "99"; their
				// visibility is set only in this calendar-warning branch.
				if (item.weatherPhenNo != null
						&& !item.weatherPhenNo.equals("99")) {
					holder.weatherTextView.setVisibility(View.VISIBLE);
					holder.weatherImageView.setVisibility(View.VISIBLE);
					holder.weatherTemperatureView.setVisibility(View.VISIBLE);
				} else {
					holder.weatherTextView.setVisibility(View.INVISIBLE);
					holder.weatherImageView.setVisibility(View.INVISIBLE);
					holder.weatherTemperatureView.setVisibility(View.INVISIBLE);
				}

				holder.pm25WeatherWarningView.setVisibility(View.GONE);
			}

			holder.circleView
					.setCircleType(getCircleStrokeTypeByFootmarkType(item.footmarkType));

			// The first entry of a day has no connector above its circle. Every later entry draws
			// the connector with the stroke of the entry above it, so the line follows the
			// previous footmark's style.
			if (position == 0) {
				holder.circleView.setTopLineVisible(false);
			} else if (position > 0) {
				holder.circleView.setTopLineVisible(true);
				FootmarkCircle.StrokeType lastType = getCircleStrokeTypeByFootmarkType(mFootmarkItems
						.get(position - 1).footmarkType);
				holder.circleView.setTopLineType(lastType);
			}
			return convertView;
		}

		/**
		 * Warning types map to a dotted circle and every other type to a solid one, SOLID being
		 * the default.
		 */
		private FootmarkCircle.StrokeType getCircleStrokeTypeByFootmarkType(
				FootmarkEntity.FootmarkType type) {
			FootmarkCircle.StrokeType circleStrokeType = StrokeType.SOLID;

			if (FootmarkType.IN_THE_WAY.equals(type)) {
				circleStrokeType = StrokeType.SOLID;
			} else if (FootmarkType.STAY.equals(type)) {
				circleStrokeType = StrokeType.SOLID;
			}

			if (FootmarkType.CURRENT.equals(type)) {
				circleStrokeType = StrokeType.SOLID;
			}

			if (FootmarkType.CALENDAR_WARNING.equals(type)) {
				circleStrokeType = StrokeType.DOTTED;
			}

			if (FootmarkType.WEATHER_WARNING.equals(type)) {
				circleStrokeType = StrokeType.DOTTED;
			}

			return circleStrokeType;
		}

		@Override
		public void notifyDataSetChanged() {
			super.notifyDataSetChanged();
		}
	}

	class ViewHolder {
		ImageView typeImageView;
		TextView typeNameView;
		FootmarkCircle circleView;
		TextView contentView;
		TextView timeView;
		LinearLayout pm25Layout;
		TextView pm25View;
		RelativeLayout wayPm25Layout;
		TextView wayPm25DetailsView;
		View pm25WeatherWarningView;
		LinearLayout calendarPM25Layout;
		TextView calendarPm25TitleView;
		TextView calendarPm25View;
		TextView weatherTextView;
		ImageView weatherImageView;
		TextView weatherTemperatureView;
	}

	/**
	 * This first context is the application context; onCreateView replaces it with the activity.
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mContext = activity.getApplicationContext();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			mParam1 = getArguments().getString(ARG_PARAM1);
			mParam2 = getArguments().getString(ARG_PARAM2);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_timeline, container,
				false);

		// The activity context is used both for inflating rows and for starting
		// FootmarkDetailActivity from item clicks.
		mContext = getActivity();
		// The service, the date list, the date format and the timeline helper must exist before
		// initView, because initView loads the first days synchronously through them.
		mFootmarkController = new FootmarkService();
		mFootmarkDates = mFootmarkController.getDates();
		sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINESE);
		mFootmarkListDataUtils = new FootmarkTimeline();

		initView(view);
		setListener();

		return view;
	}

	@Override
	public void onDetach() {
		super.onDetach();
		mListener = null;
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(mPageName);
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(mPageName);
	}

	public void onButtonPressed(Uri uri) {
		if (mListener != null) {
			mListener.onFragmentInteraction(uri);
		}
	}

	public interface OnFragmentInteractionListener {
		public void onFragmentInteraction(Uri uri);
	}

	/**
	 * Replaces the shown days with the span from the first to the last date of selectedDateList;
	 * an empty list changes nothing.
	 */
	public void resetView(ArrayList<String> selectedDateList) {
		resetFootmarkData(selectedDateList);
	}

	private void initView(View view) {
		refreshListView = (PullToRefreshListView) view
				.findViewById(R.id.pull_to_refresh_timeline);
		// BOTH lets the list be pulled from the top for newer days and from the bottom for older
		// ones, and the proxies below label each end.
		refreshListView.setMode(PullToRefreshBase.Mode.BOTH);

		ILoadingLayout porxyFooterLayout = refreshListView.getLoadingLayoutProxy(false, true);
		porxyFooterLayout.setPullLabel("上拉加载更多历史足迹...");
		porxyFooterLayout.setReleaseLabel("放开加载更多历史足迹...");
		porxyFooterLayout.setRefreshingLabel("正在加载更多历史足迹...");

		ILoadingLayout porxyHeaderLayout = refreshListView.getLoadingLayoutProxy(true, false);
		porxyHeaderLayout.setPullLabel("下拉加载近期更新足迹...");
		porxyHeaderLayout.setReleaseLabel("放开加载近期更新足迹...");
		porxyHeaderLayout.setRefreshingLabel("正在加载近期更新足迹...");

		initFootmarkData();
	}

	private void setListener() {
		// Each pull either loads a batch asynchronously, with UpdateBatchFootmarkView completing
		// the refresh, or posts a message so that mHandler completes it.
		refreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// 展现当前组件中最新的下一组
						if (curShownLatestIdx <= 0) {
							mHandler.sendEmptyMessage(UPDATED);
						} else {
							// The step is seven or whatever remains above index 0. With latest at
							// 10 the dates in [3,10) are loaded and latest becomes 3. The next
							// pull loads [0,3), and after that the pull-down posts UPDATED.
							int nextLatestIdx;
							if (curShownLatestIdx - INIT_NUM_OF_DAYS >= 0) {
								nextLatestIdx = INIT_NUM_OF_DAYS;
							} else {
								nextLatestIdx = curShownLatestIdx;
							}
							List<String> toLoadDatelist = mFootmarkDates
									.subList(curShownLatestIdx - nextLatestIdx,
											curShownLatestIdx);
							curShownLatestIdx = curShownLatestIdx
									- nextLatestIdx;

							mFootmarkController.getBatchFootmarks(
									new UpdateBatchFootmarkView(),
									toLoadDatelist);
						}
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// Nothing older remains when the window is empty or its oldest index is
						// already the last index. With 10 dates, an oldest index of 9 exceeds 8,
						// so LOAD_ALL is posted.
						if (curShownOldestIdx == -1
								|| curShownOldestIdx > mFootmarkDates.size() - 2) {
							mHandler.sendEmptyMessage(LOAD_ALL);
						} else {
							// 展现当前组件中最老的下一组
							int nextOldestIdx = -1;
							// Moves to the first date not yet shown. With 10 dates and oldest at
							// 6, the start becomes 7; 7+7 exceeds 10, so the step is 3, dates
							// [7,10) load and oldest becomes 9.
							curShownOldestIdx += 1;
							if (curShownOldestIdx
									+ (INIT_NUM_OF_DAYS) <= mFootmarkDates
										.size()) {
								nextOldestIdx = (INIT_NUM_OF_DAYS);
							} else {
								nextOldestIdx = mFootmarkDates.size()
										- curShownOldestIdx;
							}
							List<String> toLoadDatelist = mFootmarkDates
									.subList(curShownOldestIdx, curShownOldestIdx
											+ nextOldestIdx);
							curShownOldestIdx = curShownOldestIdx
									+ nextOldestIdx - 1;

							mFootmarkController.getBatchFootmarks(
									new UpdateBatchFootmarkView(),
									toLoadDatelist);
						}

					}
				});
	}

	/**
	 * 初始化足迹列表
	 */
	private void initFootmarkData() {
		ArrayList<FootmarkEntity> footmarks = new ArrayList<FootmarkEntity>();

		// Loads at most seven days, or fewer when fewer dates exist; with no dates both window
		// indices stay -1.
		int initmax = INIT_NUM_OF_DAYS < mFootmarkDates.size() ? INIT_NUM_OF_DAYS
				: mFootmarkDates.size();
		for (int i = 0; i < initmax; i++) {
			// The newest shown index becomes 0 once any date exists, and curShownOldestIdx ends at
			// initmax-1 after one increment per day.
			if (i == 0) {
				curShownLatestIdx = 0;
			}
			key.add(mFootmarkDates.get(i));

			try {
				footmarks = mFootmarkListDataUtils.getFootmarksForDate(sdf
						.parse(mFootmarkDates.get(i)));
				// When the timeline helper returns no entries for a day, the first footmark the
				// service has for that day is shown instead.
				if (footmarks.size() == 0) {
					footmarks.add(mFootmarkController.getFootmarksByDay(
							mFootmarkDates.get(i)).get(0));
				}
			} catch (Exception e) {
				LogUtil.d(e.toString());
				// A failure while parsing the date or looking up entries leaves that day with an
				// empty inner list instead of aborting the load.
				footmarks = new ArrayList<FootmarkEntity>();
			}
			map.put(mFootmarkDates.get(i), footmarks);
			curShownOldestIdx++;
		}

		mDayAdapter = new DayAdapter(key, map);
		refreshListView.setAdapter(mDayAdapter);
	}

	/**
	 * Outer adapter with one row per date in key, each row showing the date and a nested list of
	 * that day's entries.
	 */
	class DayAdapter extends BaseAdapter {
		private Context context;
		private List<String> key;
		private Map<String, ArrayList<FootmarkEntity>> map;

		public DayAdapter(List<String> key,
				Map<String, ArrayList<FootmarkEntity>> map) {
			this.key = key;
			this.map = map;
		}

		@Override
		public int getCount() {
			return key.size();
		}

		@Override
		public Object getItem(int arg0) {
			return map.get(key.get(arg0));
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		@Override
		public View getView(final int position, View view, ViewGroup arg2) {
			DayViewHolder holder = null;
			if (view == null) {
				view = LayoutInflater.from(mContext).inflate(
						R.layout.fragment_timeline_daylistview, null);
				holder = new DayViewHolder(view);
				view.setTag(holder);
			} else {
				holder = (DayViewHolder) view.getTag();
			}
			holder.textDate.setText(key.get(position));
			// A new FootMarkAdapter is bound each time the row is shown, so the inner list always
			// reflects the current map entry.
			FootMarkAdapter footmarkAdapter = new FootMarkAdapter(
					map.get(key.get(position)));
			holder.listInner.setAdapter(footmarkAdapter);

			holder.listInner
					.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent,
								View itemView, int itemPosition, long id) {
							ArrayList<FootmarkEntity> entities = map.get(key
									.get(position));
							FootmarkEntity entity = entities.get(itemPosition);

							// Only trip, stay and current footmarks open the detail screen; both
							// warning types ignore clicks. The entry is looked up in map when the
							// click happens.
							if (FootmarkType.IN_THE_WAY
									.equals(entity.footmarkType)
									|| FootmarkType.STAY
											.equals(entity.footmarkType)
									|| FootmarkType.CURRENT
											.equals(entity.footmarkType)) {
								FootmarkDetailActivity.startActivity(mContext,
										entity);
							}
						}
					});
			// The inner list sits inside a row of the outer list, so its height is set to fit
			// every entry.
			setListViewHeightBasedOnChildren(holder.listInner);
			return view;
		}

		/**
		 * Sums the measured height of every child, adds the dividers and a fixed 15 pixels, and
		 * assigns the result as the list's layout height; without an adapter it does nothing.
		 */
		public void setListViewHeightBasedOnChildren(ListView listView) {
			ListAdapter listAdapter = listView.getAdapter();
			if (listAdapter == null) {
				return;
			}
			int totalHeight = 0;
			for (int i = 0, len = listAdapter.getCount(); i < len; i++) {
				// listAdapter.getCount()返回数据项的数目
				View listItem = listAdapter.getView(i, null, listView);
				// Arguments of 0 are unspecified MeasureSpecs, so each row reports its natural
				// size.
				listItem.measure(0, 0); // 计算子项View 的宽高
				totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
			}
			ViewGroup.LayoutParams params = listView.getLayoutParams();
			// Three rows of 100 px with a 2 px divider give 300 + 2·2 + 15 = 319 px.
			params.height = totalHeight
					+ (listView.getDividerHeight() * (listAdapter.getCount() - 1))
					+ 15;
			// listView.getDividerHeight()获取子项间分隔符占用的高度
			// params.height最后得到整个ListView完整显示需要的高度
			listView.setLayoutParams(params);
		}
	}

	class DayViewHolder {
		TextView textDate;
		ListView listInner;

		public DayViewHolder(View convertView) {
			textDate = (TextView) convertView
					.findViewById(R.id.daylistview_text_date);
			listInner = (ListView) convertView
					.findViewById(R.id.daylistview_footmarklist);
		}
	}

	/**
	 * Ends the pull-to-refresh animation for pulls that loaded nothing. The pull callbacks post a
	 * message, so completion runs later on the main looper.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {

			// Completes the refresh before the switch so that the header or footer retracts
			// whichever message arrived.
			refreshListView.onRefreshComplete();

			switch (msg.what) {
			case LOAD_ALL:
				showMsgToast("所有历史足迹加载完毕");
				break;
			case UPDATED:
				showMsgToast("没有更新的足迹了");
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Receives an asynchronous batch of dates mapped to their footmarks, merges it into the shared
	 * data, and ends the refresh whether the request succeeds or fails.
	 */
	private class UpdateBatchFootmarkView extends
			AsyncRequest.ResultCallback<Map<String, ArrayList<FootmarkEntity>>> {
		@Override
		public void onPostExecute(Map<String, ArrayList<FootmarkEntity>> result) {
			if (result != null && result.size() > 0) {
				for (Entry<String, ArrayList<FootmarkEntity>> entry : result
						.entrySet()) {
					key.add(entry.getKey());
					map.put(entry.getKey(), entry.getValue());
				}
				// Re-sorting keeps rows newest first whether the batch was newer or older than the
				// shown days. A date already in key would appear twice, while its map entry is
				// replaced.
				Collections.sort(key, dateReverseComparator);

				mDayAdapter.notifyDataSetChanged();
			}

			// The refresh is completed even for a null or empty result, so the loading indicator
			// never stays visible.
			refreshListView.onRefreshComplete();
		}

		@Override
		public void onException(IException e) {
			refreshListView.onRefreshComplete();
		}

	}

	/**
	 * The selection is read as newest date first and oldest date last, mirroring the order of
	 * mFootmarkDates.
	 */
	private void resetFootmarkData(ArrayList<String> selectedDateList) {
		if (selectedDateList.size() > 0) {
			String tmpLatestDate = selectedDateList.get(0);
			String tmpOldestDate = selectedDateList
					.get(selectedDateList.size() - 1);

			// The newest date is expected before the oldest one, so the scan stops at the oldest
			// match. A date that isn't found leaves its window index unchanged.
			for (int i = 0; i < mFootmarkDates.size(); i++) {
				if (mFootmarkDates.get(i).equals(tmpLatestDate)) {
					curShownLatestIdx = i;
				}
				if (mFootmarkDates.get(i).equals(tmpOldestDate)) {
					curShownOldestIdx = i;
					break;
				}
			}

			ArrayList<FootmarkEntity> selectedFootmarks = new ArrayList<FootmarkEntity>();
			// The window replaces the shown days entirely instead of being merged with them.
			key.clear();
			map.clear();

			for (int i = curShownLatestIdx; i < curShownOldestIdx + 1; i++) {
				key.add(mFootmarkDates.get(i));

				try {
					selectedFootmarks = mFootmarkListDataUtils
							.getFootmarksForDate(sdf
									.parse(mFootmarkDates.get(i)));
					if (selectedFootmarks.size() == 0) {
						selectedFootmarks
								.add(mFootmarkController.getFootmarksByDay(
										mFootmarkDates.get(i)).get(0));
					}
				} catch (Exception e) {
					LogUtil.d(e.toString());
					selectedFootmarks = new ArrayList<FootmarkEntity>();
				}
				map.put(mFootmarkDates.get(i), selectedFootmarks);
			}

			mDayAdapter.notifyDataSetChanged();

			ListView actualListView = refreshListView.getRefreshableView();
			// Scrolls toward the middle of the selection; for five selected dates that is position
			// 2.
			actualListView.smoothScrollToPosition(selectedDateList.size() / 2);
		}
	}
}
