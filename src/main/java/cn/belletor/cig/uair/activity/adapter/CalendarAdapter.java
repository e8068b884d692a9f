/*
 * Builds the day cells of a month grid for a footmark calendar. Each cell's data is a string
 * "year-month-day-lunar" computed up front, and getView splits it back to draw the solar and lunar
 * day and the footmark marker. When a FootmarkCalendarEntity exists for that day, getView also
 * draws its temperature range, weather icon and an AQI-graded background. getCalendar must run
 * first: it sets the month length and the leading-cell count dayOfWeek, which getweek uses to fill
 * dayNumber and getView uses to shade cells outside the month. The ten-argument constructor turns
 * a month offset into a target year and month, and clicks on marked days go to the fragment's
 * callbacks.
 */
package cn.belletor.cig.uair.activity.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.belletor.cig.uair.R;
import cn.belletor.cig.uair.activity.fragment.CalendarFragment;
import cn.belletor.cig.uair.entity.FootmarkCalendarEntity;
import cn.belletor.cig.uair.entity.WeatherPhenomena;
import cn.belletor.cig.uair.util.CalendarUtil;
import cn.belletor.cig.uair.util.DateUtils;
import cn.belletor.cig.uair.util.LunarCalendar;
import cn.belletor.cig.uair.util.SolarTermCalculator;
import cn.belletor.cig.uair.util.WeatherDictUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;

import net.iaf.framework.util.LogUtil;

public class CalendarAdapter extends BaseAdapter {
    private boolean isLeapyear = false; // 是否为闰年
    private int daysOfMonth = 0; // 某月的天数
    private int dayOfWeek = 0; // 具体某一天是星期几
    private int lastDaysOfMonth = 0; // 上一个月的总天数
    private Context context;
    private CalendarUtil calendarUtil = null;// self's tools lib
    private LunarCalendar lunarCalendar = null;
    private String[] dayNumber; // 一个gridview中的日期存入此数组中
    private Resources res = null;
    private Drawable drawable = null;
    private String currentYear = "";
    private String currentMonth = "";
    private String currentDay = "";
    /**
     * The pattern has no zero padding, so sys_month and sys_day look like "3" and "5". getweek
     * compares them with unpadded strings, so adding padding here would stop today from being
     * found.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-M-d");
    /**
     * Index into dayNumber of today's cell, or -1 when none was found. getView swaps the day
     * number for the today label at this position.
     */
    private int currentFlag = -1; // 用于标记当天
    private int[] schDateTagFlag = null; // 存储当月所有的日程日期
    private String showYear = ""; // 用于在头部显示的年份
    private String showMonth = ""; // 用于在头部显示的月份
    private String animalsYear = "";
    private String leapMonth = ""; // 闰哪一个月
    private String cyclical = ""; // 天干地支
    // 系统当前时间
    private String sysDate = "";
    private String sys_year = "";
    private String sys_month = "";
    private String sys_day = "";
    private CalendarFragment calendarFragment;
    /**
     * Per-day weather and AQI entities. getView scans this list for every cell, splitting each
     * entity date on "-" into year, month and day.
     */
    ArrayList<FootmarkCalendarEntity> arrayList;
    boolean isFootCalendar = false;
    /**
     * Zero-padded yyyy-MM-dd dates whose cells get the footmark marker and a click handler.
     */
    HashSet<String> footmarkFlagSet;
    SolarTermCalculator solarTerm;
    private int lastMonthOfYear, lastMonth;


    /**
     * Splits today's date, taken once at construction, into the year, month and day strings that
     * getweek compares against.
     */
    public CalendarAdapter() {
        this.sysDate = sdf.format(new Date()); // 当期日期
        sys_year = sysDate.split("-")[0];
        sys_month = sysDate.split("-")[1];
        sys_day = sysDate.split("-")[2];
    }

    public CalendarAdapter(Context context, Resources rs, int year_c, int month_c, int day_c) {
        this();
        this.context = context;
        calendarUtil = new CalendarUtil();
        lunarCalendar = new LunarCalendar();
        this.res = rs;
        currentYear = String.valueOf(year_c);
        currentMonth = String.valueOf(month_c);
        currentDay = String.valueOf(day_c);
        getCalendar(Integer.parseInt(currentYear),
                Integer.parseInt(currentMonth));
    }

    /**
     * 路径切换使用
     *
     * @param ctx
     * @param jumpMonth 相对月份偏移
     * @param jumpYear
     * @param year_c    年份
     * @param month_c   月份
     * @param day_c     日
     */
    public CalendarAdapter(Context ctx, int jumpMonth, int jumpYear,
                           int year_c, int month_c, int day_c,
                           ArrayList<FootmarkCalendarEntity> arrayList, HashSet<String> set, Resources rs, CalendarFragment calendarFragment) {
        this();
        this.context = ctx;
        this.calendarUtil = new CalendarUtil();
        this.lunarCalendar = new LunarCalendar();
        this.res = rs;
        this.calendarFragment = calendarFragment;
        this.arrayList = arrayList;
        this.footmarkFlagSet = set;
        // Turns the month offset into a year and a month in 1..12. For month_c 11 and jumpMonth 3,
        // stepMonth is 14, which gives year_c + 1 and month 2. For month_c 10 and jumpMonth 2,
        // stepMonth is 12 and takes the first branch, giving year_c - 1 + 1 and month 12.
        int stepYear = year_c + jumpYear;
        int stepMonth = month_c + jumpMonth;
        if (stepMonth > 0) {
            // 往下一个月滑动
            if (stepMonth % 12 == 0) {
                stepYear = year_c - 1 + stepMonth / 12;
                stepMonth = 12;
            } else {
                stepYear = year_c + stepMonth / 12;
                stepMonth = stepMonth % 12;
            }
        } else {
            // 往上一个月滑动
            stepYear = year_c - 1 + stepMonth / 12;
            // For zero or negative offsets, Java's division and remainder both round toward zero.
            // Examples: stepMonth 0 gives year_c - 1 and month 12, stepMonth -1 gives year_c - 1
            // and month 11, and stepMonth -13 gives year_c - 2 and month 11.
            stepMonth = stepMonth % 12 + 12;
            if (stepMonth % 12 == 0) {
            }
        }

        currentYear = String.valueOf(stepYear);
        currentMonth = String.valueOf(stepMonth);
        currentDay = String.valueOf(day_c);
        // Created before getCalendar, which passes it to every getLunarDate call in getweek.
        solarTerm = new SolarTermCalculator(this.context);
        getCalendar(Integer.parseInt(currentYear),
                Integer.parseInt(currentMonth));
    }

    @Override
    public int getCount() {
        // dayNumber exists only after getCalendar has run, which both constructors with arguments
        // do.
        return dayNumber.length;
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself. The cell's date string is read through getDateByClickItem.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    // create views
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        CalendarViewHolder calendarViewHolder;
        // Entries are unpadded, like year-3-5-lunar. Index 3 is the lunar text, so a lunar string
        // that contains "-" would show only its first part.
        String[] day_color = dayNumber[position].split("-");   // choose the right info from the dayNumber
        final String year = day_color[0];
        final String month = day_color[1];
        final String day = day_color[2];
        String lunarDay = day_color[3];

        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.calendar_foot_item, null);
            calendarViewHolder = new CalendarViewHolder();
            calendarViewHolder.lastMonth = (LinearLayout) convertView
                    .findViewById(R.id.last_month);
            calendarViewHolder.lunar_textView = (TextView) convertView
                    .findViewById(R.id.lunar_text);
            calendarViewHolder.solar_textView = (TextView) convertView
                    .findViewById(R.id.solar_text);
            calendarViewHolder.weather_image = (ImageView) convertView.findViewById(R.id.cw_img);
            calendarViewHolder.temperature_textView = (TextView) convertView.findViewById(R.id.ctemp_text);
            calendarViewHolder.comm_solar_textView = (TextView) convertView
                    .findViewById(R.id.foont_comm_solar_text);
            calendarViewHolder.currentMonth = (LinearLayout) convertView
                    .findViewById(R.id.current_month_layout);
            calendarViewHolder.footmark_flag = (ImageView) convertView.findViewById(R.id.footmark_mark);
            convertView.setTag(calendarViewHolder);
        } else {
            calendarViewHolder = (CalendarViewHolder) convertView.getTag();
        }
        // Pads month and day to two digits, so month 3 and day 5 become -03-05. This is the form
        // the keys in footmarkFlagSet must have.
        final String stdDay = year + "-" + (Integer.parseInt(month) < 10 ? "0" + month : month) + "-" + (Integer.parseInt(day) < 10 ? "0" + day : day);
        if (footmarkFlagSet.contains(stdDay)) {
            calendarViewHolder.footmark_flag.setVisibility(View.VISIBLE);
            // The listener reports the padded date to the fragment's callbacks. It is set or
            // cleared on every bind because a recycled cell keeps the listener of the day it
            // showed before.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    calendarFragment.mCallbacks.onDateSelected(stdDay);
                }
            });
        } else {
            calendarViewHolder.footmark_flag.setVisibility(View.INVISIBLE);
            convertView.setOnClickListener(null);
        }
        isFootCalendar = false;
        // Finds the first entity for this cell's day. The year is compared as text, but month and
        // day are compared as numbers through DateUtils.parseInt, so an entity month of 03 matches
        // month 3. The break keeps the first match when dates repeat.
        for (int i = 0; i < arrayList.size(); i++) {
            FootmarkCalendarEntity entity = arrayList.get(i);
            String[] date = entity.getDate().split("-");
            String footDay = date[2];
            String footMonth = date[1];
            String footYear = date[0];
            if (year.equals(footYear) &&
                    DateUtils.parseInt(month) == DateUtils.parseInt(footMonth) &&
                    DateUtils.parseInt(day) == DateUtils.parseInt(footDay)) {
                isFootCalendar = true;

                calendarViewHolder.temperature_textView.setText(entity.getTemperatureLow() + "°/" + entity.getTemperatureHigh() + "°");
                // A non-numeric AQI is logged and the cell gets the no-data AQI colour.
                try {
                    int aqi = Integer.parseInt(entity.getAqi());
                    LogUtil.d("aqi:" + aqi);
                    setBackgroundColor(calendarViewHolder.currentMonth, aqi);
                    // An alpha of 102 out of 255 leaves the AQI colour at 40 percent opacity over
                    // the cell.
                    calendarViewHolder.currentMonth.getBackground().setAlpha(102);// 0~255透明度值 
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                    setBackgroundColor(calendarViewHolder.currentMonth, -1);
                    calendarViewHolder.currentMonth.getBackground().setAlpha(102);
                }
                // The phenomenon's icon is shown unless its id is "99"; that case hides it after
                // the other visibilities are set.
                WeatherPhenomena tae = WeatherDictUtil.getWeatherPhenomena(entity.getWeatherHenomenaId(), true);
                calendarViewHolder.weather_image.setImageResource(tae.getIcon_res());
                if (lunarDay != null || lunarDay != "") {
                    calendarViewHolder.solar_textView.setText(day);
                    calendarViewHolder.lunar_textView.setText(lunarDay);
                }
                if (currentFlag == position) {
                    calendarViewHolder.solar_textView.setText("今天");
                }
                // Footmark days show solar_textView and hide the plain day number used by ordinary
                // cells. Every visibility is set on each bind so a recycled cell does not keep the
                // other layout.
                calendarViewHolder.comm_solar_textView.setVisibility(View.INVISIBLE);
                calendarViewHolder.solar_textView.setVisibility(View.VISIBLE);
                calendarViewHolder.weather_image.setVisibility(View.VISIBLE);
                calendarViewHolder.temperature_textView.setVisibility(View.VISIBLE);
                if (tae.getId().equals("99")) {
                    calendarViewHolder.weather_image.setVisibility(View.INVISIBLE);
                }
                break;
            } else {
                isFootCalendar = false;
            }
        }

        // Days without an entity fall back to the plain layout: day number and lunar text only,
        // with the common background at alpha 61 of 255, about 24 percent.
        if (!isFootCalendar) {
            calendarViewHolder.lunar_textView.setText(lunarDay);
            calendarViewHolder.comm_solar_textView.setText(day);
            calendarViewHolder.comm_solar_textView.setVisibility(View.VISIBLE);
            calendarViewHolder.solar_textView.setVisibility(View.INVISIBLE);
            calendarViewHolder.weather_image.setVisibility(View.INVISIBLE);
            calendarViewHolder.temperature_textView.setVisibility(View.INVISIBLE);
            calendarViewHolder.currentMonth.setBackgroundColor(res.getColor(R.color.footmark_common_bg));
            calendarViewHolder.currentMonth.getBackground().setAlpha(61);// 0~255透明度值
            if (currentFlag == position) {
                calendarViewHolder.comm_solar_textView.setText("今天");
            }
        }
        calendarViewHolder.lastMonth.getBackground().setAlpha(150);// 0~255透明度值
        // Cells outside dayOfWeek up to dayOfWeek + daysOfMonth keep the lastMonth overlay at
        // alpha 150. For example, with dayOfWeek 2 and 30 days, positions 0 and 1 are covered and
        // positions 2 to 31 are not.
        if (position < daysOfMonth + dayOfWeek && position >= dayOfWeek) {
            calendarViewHolder.lastMonth.setVisibility(View.INVISIBLE);
        } else {
            calendarViewHolder.lastMonth.setVisibility(View.VISIBLE);
        }
        // 标注日程事件的日期
        if ((schDateTagFlag != null) && (schDateTagFlag.length > 0)) {
            for (int i = 0; i < schDateTagFlag.length; i++) {
                if (schDateTagFlag[i] == position) {
                }
            }
        }
        return convertView;
    }

    private class CalendarViewHolder {
        ImageView weather_image;
        TextView lunar_textView, solar_textView, comm_solar_textView, temperature_textView;
        LinearLayout lastMonth, currentMonth;
        ImageView footmark_flag;
    }

    /**
     * 根据AQI等级设定背景颜色
     */
    private void setBackgroundColor(View view, int percent) {
        // Maps an AQI to a colour grade. -1 means no data; up to 50 is grade one; 51-100 is two;
        // 101-150 is three; 151-200 is four; 201-300 is five; anything higher is six. For example,
        // 120 gives grade_three, and negative values other than -1 land in grade one.
        if (percent == -1) {
            view.setBackgroundColor(res.getColor(R.color.grade_null));
        } else if (percent <= 50) {
            view.setBackgroundColor(res.getColor(R.color.grade_one));
        } else if (percent > 50 && percent <= 100) {
            view.setBackgroundColor(res.getColor(R.color.grade_two));
        } else if (percent > 100 && percent <= 150) {
            view.setBackgroundColor(res.getColor(R.color.grade_three));
        } else if (percent > 150 && percent <= 200) {
            view.setBackgroundColor(res.getColor(R.color.grade_four));
        } else if (percent > 200 && percent <= 300) {
            view.setBackgroundColor(res.getColor(R.color.grade_five));
        } else {
            view.setBackgroundColor(res.getColor(R.color.grade_six));
        }
    }

    /**
     * 将上月末尾、本月及下月开头的日期(年-月-日-农历)存入dayNumber
     *
     * @param year , month
     */
    private void getweek(int year, int month) {
        // Fills one entry per cell: dayOfWeek leading cells from the previous month, then each day
        // of this month. The array has exactly daysOfMonth + dayOfWeek slots, so the grid ends on
        // the month's last day.
        int j = 1;
        String lunarDay = "";

        dayNumber = new String[daysOfMonth + dayOfWeek];

        for (int i = 0; i < dayNumber.length; i++) {
            if (i < dayOfWeek) { // 前一个月
                // First leading day. With a 30-day previous month and dayOfWeek 2, temp is 29, so
                // cells 0 and 1 hold days 29 and 30, labelled with lastMonthOfYear and lastMonth.
                int temp = lastDaysOfMonth - dayOfWeek + 1;
                lunarDay = lunarCalendar.getLunarDate(year, month - 1, temp + i, false, solarTerm);//阴历
                dayNumber[i] = (lastMonthOfYear + "-" + lastMonth + "-" + (temp + i) + "-" + lunarDay);
            } else if (i < daysOfMonth + dayOfWeek) {  // 本月
                // Day number for cell i: with dayOfWeek 2, cell 2 is day 1 and cell 31 is day 30.
                String day = String.valueOf(i - dayOfWeek + 1); // 得到的日期
                lunarDay = lunarCalendar.getLunarDate(year, month, i - dayOfWeek + 1, false, solarTerm);//阴历
                dayNumber[i] = (year + "-" + month + "-"
                        + (i - dayOfWeek + 1) + "-" + lunarDay);
                // 对于当前月才去标记当前日期
                if (sys_year.equals(String.valueOf(year))
                        && sys_month.equals(String.valueOf(month))
                        && sys_day.equals(day)) {
                    // Reached only when year, month and day all equal the unpadded system date
                    // strings.
                    currentFlag = i;
                }
                // The header values depend only on year and month, so repeating these setters for
                // every day leaves the same result. The month is padded to two digits for display.
                setShowYear(String.valueOf(year));
                if (month < 10) {
                    setShowMonth("0" + String.valueOf(month));
                } else {
                    setShowMonth(String.valueOf(month));
                }
                setAnimalsYear(lunarCalendar.animalsYear(year));
                // A leapMonth of 0 is shown as an empty string; any other value is shown as its
                // number.
                setLeapMonth(lunarCalendar.leapMonth == 0 ? "" : String
                        .valueOf(lunarCalendar.leapMonth));
                setCyclical(lunarCalendar.cyclical(year));
            } else {  // 下一个月
                lunarDay = lunarCalendar.getLunarDate(year, month + 1, j, false, solarTerm);//阴历
                if (month == 12) {  // 对于12月份的处理
                    dayNumber[i] = ((year + 1) + "-" + (month + 1) + "-"
                            + (j) + "-" + lunarDay);
                } else {
                    dayNumber[i] = (year + "-" + (month + 1) + "-" + (j)
                            + "-" + lunarDay);
                }
                j++;
            }
        }
    }

    /**
     * 计算指定年月的日历数据
     *
     * @param year , month
     */
    public void getCalendar(int year, int month) {
        // Recomputes every month-dependent field and rebuilds dayNumber. It must run before
        // getCount or getView, and the grid only shows a new month after the adapter is notified.
        isLeapyear = calendarUtil.isLeapYear(year);              // 是否为闰年
        daysOfMonth = calendarUtil.daysInMonthOf(isLeapyear, month);  // 某月的总天数
        dayOfWeek = calendarUtil.firstWeekdayOf(year, month);         // 某月第一天为星期几
        lastDaysOfMonth = calendarUtil.daysInMonthOf(isLeapyear, month - 1);    // 上一个月的总天数
        Log.i("dayOfWeek", "第一天星期-------" + dayOfWeek);
        // Shifts the first-weekday value w to (w + 6) mod 7, which is one less with 0 wrapping to
        // 6. For example, 3 becomes 2 and 0 becomes 6. The result is the number of leading
        // previous-month cells.
        dayOfWeek += 6;
        if (dayOfWeek >= 7) {
            dayOfWeek -= 7;
        }
        Log.i("dayOfWeek", "此时星期-------" + dayOfWeek);
        // January's leading cells belong to December of the previous year: month 1 gives lastMonth
        // 12 and lastMonthOfYear year - 1.
        if (month == 1) {
            lastMonthOfYear = (year - 1);
        } else {
            lastMonthOfYear = year;
        }
        lastMonth = month == 1 ? 12 : month - 1;
        getweek(year, month);
    }

    public void matchScheduleDate(int year, int month, int day) {
    }

    /**
     * 点击每一个item时返回item中的日期(年-月-日)
     */
    public String getDateByClickItem(int position) {
        // Returns the full entry with the lunar text included, so callers splitting on "-" get
        // four parts.
        return dayNumber[position];
    }

    /**
     * 在点击gridView时，得到这个月中第一天的位置
     */
    public int getStartPositon() {
        // These positions are 7 past the dayNumber indices. With dayOfWeek 2 and 30 days, the
        // start is 9 and getEndPosition is 38, while the month itself occupies indices 2 to 31 of
        // dayNumber.
        return dayOfWeek + 7;
    }

    /**
     * 在点击gridView时，得到这个月中最后一天的位置
     */
    public int getEndPosition() {
        return (dayOfWeek + daysOfMonth + 7) - 1;
    }

    public String getShowYear() {
        return showYear;
    }

    public void setShowYear(String showYear) {
        this.showYear = showYear;
    }

    public String getShowMonth() {
        return showMonth;
    }

    public void setShowMonth(String showMonth) {
        this.showMonth = showMonth;
    }

    public String getAnimalsYear() {
        return animalsYear;
    }

    public void setAnimalsYear(String animalsYear) {
        this.animalsYear = animalsYear;
    }

    public String getLeapMonth() {
        return leapMonth;
    }

    public void setLeapMonth(String leapMonth) {
        this.leapMonth = leapMonth;
    }

    public String getCyclical() {
        return cyclical;
    }

    public void setCyclical(String cyclical) {
        this.cyclical = cyclical;
    }

    public void setDataList(ArrayList<FootmarkCalendarEntity> entityList) {
        // Replaces the entity list that getView scans; the grid redraws only after
        // notifyDataSetChanged.
        this.arrayList = entityList;
    }
}
