/*
 * Shows a month grid of daily weather for the currently selected city, with the days that have
 * footmark records flagged. A month is requested by its first and last date; CalendarRepository
 * returns cached data at once (or null) and may later deliver server data through
 * XUpdateViewCalendar, and both paths end in updateCalendar, which builds a new CalendarAdapter.
 * The arrow buttons move the static jumpMonth offset away from today's year and month, which
 * initDate captures. resetDate returns to the current month on every resume. The parent fragment
 * must implement OnDateSelectedListener and be a WeatherRecorderFragment.
 */
package cn.belletor.cig.uair.activity.fragment;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.belletor.cig.uair.R;
import cn.belletor.cig.uair.controller.CalendarRepository;
import cn.belletor.cig.uair.controller.FootmarkService;
import cn.belletor.cig.uair.activity.adapter.CalendarAdapter;
import cn.belletor.cig.uair.app.CityAreaCache;
import cn.belletor.cig.uair.entity.CityArea;
import cn.belletor.cig.uair.entity.FootmarkCalendarEntity;
import cn.belletor.cig.uair.entity.XCalendarDay;
import cn.belletor.cig.uair.entity.XCalendarResult;

import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;

import net.iaf.framework.app.BaseFragment;
import net.iaf.framework.request.AsyncRequest;
import net.iaf.framework.exception.IException;

/**
 * 天气日历的Fragment,<br>
 * 返回的天气数据为XCalendarResult<br>
 */
public class CalendarFragment extends BaseFragment {

    private static final String mPageName = "Footprint/Calendar";

    private TextView topText = null; // 显示年月
    GridView mGridView = null; // 日历gridview
    CalendarAdapter calendarAdapter = null; // 日历gridview的adapter
    Context context;

    /**
     * Static, so the offset outlives this view and instance; initView checks it to decide between
     * loading directly and calling resetDate. Only the buttons change jumpMonth, and resetDate
     * sets both offsets back to 0.
     */
    private static int jumpMonth = 0; // 相对当前月的偏移,默认为0（即显示当前月）
    private static int jumpYear = 0; // 相对当前年的偏移,默认为0(即当前年)
    private int year_c = 0;
    private int month_c = 0;
    private int day_c = 0;
    private String currentDate = "";
    private FootmarkService mFootmarkController;

    private CalendarRepository mCalendarController; // 日历天气controller

    /**
     * Receives the server result after loadCalendar; a null result leaves whatever the grid
     * already shows.
     */
    private class XUpdateViewCalendar extends AsyncRequest.ResultCallback<XCalendarResult> {

        /**
         * Failures are ignored, so the grid keeps any cached data already shown.
         */
        @Override
        public void onException(IException ex) {

        }

        @Override
        public void onPostExecute(XCalendarResult result) {
            if (result == null) {
                Log.d("WeatherCalendar", "服务器数据没有过期或者出错");
            } else {
                // Catches any failure while reading the entity or its day array, so a malformed
                // result only logs.
                try {
                    XCalendarDay[] calendarDays = result.getCalendarEntity().getCalendarDays();
                    updateCalendar(calendarDays);
                } catch (Exception e) {
                    Log.d("WeatherCalendar", "服务器数据出错");
                }
            }
        }
    }

    /**
     * 获取日历天气，并且更新日历
     * 
     * @param mMonth
     */
    private void getXWeatherCalendar(int year, int mMonth) {
        Calendar calendar = Calendar.getInstance();
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        // Month is 1-based here and 0-based in Calendar, hence the minus one. Calendar is lenient,
        // so an offset month outside 1..12 rolls into a neighbouring year: month 0 becomes
        // December of the previous year, and month 13 becomes January of the next.
        calendar.set(year, mMonth - 1, 1);
        String starttime = format.format(calendar.getTime());
        // Days in the month after normalisation (28 to 31), used to build the inclusive last-day
        // date of the range.
        int endday = calendar.getActualMaximum(Calendar.DATE);
        calendar.set(year, mMonth - 1, endday);
        String endtime = format.format(calendar.getTime());

        // 获取当前城市
        CityArea cityArea;
        // If the index from MainFragment.getCurrentItem() fails the lookup, the preceding index is
        // tried; a failure there is not caught.
        try {
            cityArea = CityAreaCache.getInstance().getCityAreas().get(MainFragment.getCurrentItem());
        } catch (Exception e) {
            cityArea = CityAreaCache.getInstance().getCityAreas().get(MainFragment.getCurrentItem() - 1);
        }
        // The area id, not the display name, is the city key passed to the repository.
        String cityName = cityArea.getAreaid();

        // 显示城市名
        ((WeatherRecorderFragment) getParentFragment()).changeLocationTextView(cityArea.getCityname());

        // 先使用本地缓存数据，服务器数据在回调中更新
        XCalendarResult xcalendarResult = mCalendarController.loadCalendar(new XUpdateViewCalendar(), cityName,
                starttime, endtime);
        if (xcalendarResult != null) {
            try {
                XCalendarDay[] calendarDays = xcalendarResult.getCalendarEntity().getCalendarDays();
                Log.d("WeatherCalendar", "采用本地缓存数据");
                updateCalendar(calendarDays);
            } catch (Exception e) {
                Log.d("WeatherCalendar", "缓存数据出错");
            }
        }

    }

    /**
     * 初始化日历，得到当前年月
     */
    private void initDate() {
        Date now = new Date();
        // No zero padding, so splitting on "-" always yields three integer parts.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-M-d");
        currentDate = format.format(now);
        year_c = Integer.parseInt(currentDate.split("-")[0]);
        month_c = Integer.parseInt(currentDate.split("-")[1]);
        day_c = Integer.parseInt(currentDate.split("-")[2]);
    }

    /**
     * 初始化
     */
    private void initView(View view) {
        mGridView = (GridView) view.findViewById(R.id.calendar_gridview);
        topText = (TextView) view.findViewById(R.id.show_year_month);

        // A transparent selector hides the default highlight behind a touched cell.
        mGridView.setSelector(new ColorDrawable(Color.TRANSPARENT));// 去除gridView边框

        ImageView leftMonthBtn = (ImageView) view.findViewById(R.id.left_month); // 左右切换月份图标
        ImageView rightMonthBtn = (ImageView) view.findViewById(R.id.right_month);

        leftMonthBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                jumpMonth--; // 上个月
                getXWeatherCalendar(year_c + jumpYear, month_c + jumpMonth);

            }
        });

        rightMonthBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                jumpMonth++; // 下个月
                getXWeatherCalendar(year_c + jumpYear, month_c + jumpMonth);

            }
        });

        // 初始化操作
        if (jumpYear == 0 && jumpMonth == 0) {
            getXWeatherCalendar(year_c + jumpYear, month_c + jumpMonth);
        } else {
            resetDate();
        }

    }

    /**
     * 更新底部的TopText
     */
    private void showYearMonth() {
        // Requires calendarAdapter, which is set only by updateCalendar; the label shows the
        // adapter's year and month joined by a dot.
        topText.setText(calendarAdapter.getShowYear() + "." + calendarAdapter.getShowMonth());
    }

    /**
     * 更新日历数据
     * 
     * @param xcalendarDays
     */
    private void updateCalendar(XCalendarDay[] xcalendarDays) {
        ArrayList<FootmarkCalendarEntity> weatherlist = new ArrayList<FootmarkCalendarEntity>();
        for (XCalendarDay xcalendarday : xcalendarDays) {
            String date = xcalendarday.getTime();

            String daytemp = xcalendarday.getDayTemp();
            String nighttemp = xcalendarday.getNightTemp();
            String weather = xcalendarday.getWeather();
            // Pads a one-character weather code to two characters, for example "7" becomes "07"; a
            // null weather value would throw here.
            if (weather.length() == 1) {
                weather = "0" + weather;
            }

            String aqi = xcalendarday.getAqi();
            weatherlist.add(new FootmarkCalendarEntity(date, daytemp, nighttemp, weather, aqi));
        }
        // Footmark dates go into a set for lookup by the adapter; duplicates collapse.
        List<String> list = mFootmarkController.getDates();
        HashSet<String> footmarkDates = new HashSet<String>();
        for (String temp : list) {
            footmarkDates.add(temp);
        }
        // A new adapter is built on each update from the offsets, today's date and the weather
        // list, replacing the previous one.
        calendarAdapter = new CalendarAdapter(context, jumpMonth, jumpYear, year_c, month_c, day_c, weatherlist,
                footmarkDates, context.getResources(), CalendarFragment.this);
        mGridView.setAdapter(calendarAdapter);
        showYearMonth();

    }

    public CalendarFragment() {
    }

    @Override
    public void onAttach(Activity activity) {
        Log.i("info", "onAttach-----");
        super.onAttach(activity);
        // Replaced by the activity itself in onCreate, which runs after onAttach.
        context = activity.getApplicationContext();
    }

    public OnDateSelectedListener mCallbacks;

    // 日期选择回调接口
    public interface OnDateSelectedListener {
        void onDateSelected(String selectedDate);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i("info", "onCreate-----");
        context = getActivity();
        try {
            // A parent that does not implement the interface fails fast with a message naming it.
            mCallbacks = (OnDateSelectedListener) getParentFragment();
        } catch (ClassCastException e) {
            throw new ClassCastException(getParentFragment().toString()
                    + " must implement OnDateSelectedListener");
        }
        initDate();

        mCalendarController = new CalendarRepository();// 日历表数据更新事件controller
        mFootmarkController = new FootmarkService();// 日历表的重要标识controller
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.i("info", "onCreateView-----");
        View rootView = inflater.inflate(R.layout.footmark_calendar, container, false);
        initView(rootView);
        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(mPageName);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume jumps back to the current month; on first display this runs after initView
        // has already requested the month once.
        resetDate();
        MobclickAgent.onPageStart(mPageName);
    }

    public void resetDate() {

        // Skipped while detached; the null check skips loading before onCreateView has set up the
        // grid.
        if (isAdded()) {
            Log.i("info", "resetDate--------");
            Log.i("info", "change date------");
            initDate();
            jumpYear = 0;
            jumpMonth = 0;
            if (mGridView != null) {
                getXWeatherCalendar(year_c + jumpYear, month_c + jumpMonth);
            }
        }

    }
}
