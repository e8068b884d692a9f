/*
 * Pages through footmark lists for at most seven days ending today, one FootmarkListFragment per
 * day in a ViewPager. The page count comes from the stored footmark start date: it counts the days
 * from the start up to today inclusive, capped at seven. The last page is always today, and
 * position p shows the day getPreOrder(p) days earlier. The prev and next buttons, the circle
 * indicator and the date label follow the selected page. A receiver for system time changes,
 * registered in initView and unregistered in onDestroyView, recomputes the pages and returns to
 * today.
 */
package cn.belletor.cig.uair.activity.fragment;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import cn.belletor.cig.uair.R;
import cn.belletor.cig.uair.app.AppSettings;
import cn.belletor.cig.uair.util.DateUtils;
import cn.belletor.cig.uair.view.CirclePageIndicator;

import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import net.iaf.framework.app.BaseFragment;
import net.iaf.framework.util.LogUtil;

/**
 * 足迹Fragment
 */
@SuppressLint("SimpleDateFormat")
public class FootmarkFragment extends BaseFragment implements ViewPager.OnPageChangeListener {

    private FootmarkAdapter mFootmarkApdater;
    /**
     * Fragment for the last page (today), captured in instantiateItem so it can be refreshed when
     * selected or reset.
     */
    private FootmarkListFragment mCurDayFootmarkListFragment;
    private CirclePageIndicator mPageIndicator;
    private ViewPager mViewPager;
    private ImageButton mPrevButton;
    private ImageButton mNextButton;
    private TextView mDateText;
    /**
     * 显示的天数（页数）
     */
    private int mPageCount;

    /**
     * 最多显示天数上限
     */
    private static final int MAX_PAGE_COUNT = 7;

    private static final String mPageName = "Footprint";
    private SystemTimeChangeBroadcastReceiver mSystemTimeChangeBroadReceiver;

    /**
     * getCount reads mPageCount directly, so notifyDataSetChanged must follow any change to it.
     */
    class FootmarkAdapter extends FragmentPagerAdapter {
        public FootmarkAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return mPageCount;
        }

        @Override
        public Fragment getItem(int position) {
            // Each page is created with its day offset from today rather than with its position.
            FootmarkListFragment mFootmarkListFragment = FootmarkListFragment.newInstance(getPreOrder(position));
            return mFootmarkListFragment;
        }

        /*
         * 通过返回POSITION_NONE， 可以刷新view，使notiflyDataSetChange生效，对ViewPager+ fragment有效
         * @see android.support.v4.view.PagerAdapter#getItemPosition(java.lang.Object)
         */
        @Override
        public int getItemPosition(Object object) {
            // Marks every page as changed so that notifyDataSetChanged re-instantiates them all
            // after the page count changes.
            return PagerAdapter.POSITION_NONE;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The superclass may return a fragment kept from before, created for an old page
            // count, so its day offset is re-applied here.
            FootmarkListFragment result = (FootmarkListFragment) super.instantiateItem(container, position);
            LogUtil.e("instantiateItem--position:" + position);
            result.resetData(getPreOrder(position));
            if (position == mPageCount - 1) {
                mCurDayFootmarkListFragment = result;
            }
            return result;
        }

        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
            // Button visibility depends on the page count, so it is refreshed after every data
            // change.
            updatePreNextButtonVisible();
        }
    }

    /**
     * 页码对应的日期距今天的天数
     */
    private int getPreOrder(int position) {
        // Reverses positions so that the last page is today: with 5 pages, position 4 gives 0 and
        // position 0 gives 4 days ago.
        int diffDay = mPageCount - 1 - position;
        return diffDay;
    }

    /**
     * 页码对应的日期文字
     */
    private String getDateStrByPosition(int position) {
        String result = null;
        Calendar calendar = Calendar.getInstance();
        // Moves back by the page's offset in days from the current time.
        calendar.add(Calendar.DAY_OF_YEAR, 0 - getPreOrder(position));
        SimpleDateFormat df = new SimpleDateFormat("MM月dd日 ");
        result = df.format(calendar.getTime());
        return result;
    }

    /**
     * 获取数据
     */
    private void getViewPageData() {
        // 没有记录足迹起始日期时，以现在为起始日期
        if (!AppSettings.hasFootmark()) {
            // The first use records the current time as the start, which gives a single page.
            AppSettings.setFootmarkStartDate(Calendar.getInstance().getTimeInMillis());
        }
        long startDate = AppSettings.getFootmarkStartDate();
        long now = Calendar.getInstance().getTimeInMillis();

        // If the clock was moved back before the stored start, the start is clamped to now so the
        // loop below can still match today.
        if (startDate > now) {
            AppSettings.setFootmarkStartDate(now);
            startDate = now;
        }

        int resPageNum = 0;
        String nowday = DateUtils.formatNow("yyyy-MM-dd");
        // Compares formatted dates, so the time of day is ignored. A start two days ago matches at
        // i = 2 and gives 3 pages; a start seven or more days ago never matches and leaves 0.
        for (int i = 0; i < MAX_PAGE_COUNT; i++) {
            Calendar footmarkCalendar = Calendar.getInstance();
            footmarkCalendar.setTimeInMillis(startDate);
            footmarkCalendar.add(Calendar.DAY_OF_YEAR, i);
            String footmarkDay = DateUtils.formatDate(footmarkCalendar.getTimeInMillis(), "yyyy-MM-dd");
            if (nowday.equals(footmarkDay)) {
                resPageNum = i + 1;
                break;
            }
        }
        // No match within the window means the history spans at least seven days, so the cap is
        // used.
        if (resPageNum <= 0) {
            resPageNum = MAX_PAGE_COUNT;
        }
        mPageCount = resPageNum;
        mPageIndicator.setTotalCount(mPageCount);
        // 刷新数据
        mFootmarkApdater.notifyDataSetChanged();
    }

    /**
     * 初始化UI，获取资源
     */
    private void initView(View rootView) {
        mPrevButton = (ImageButton) rootView.findViewById(R.id.button_prev);
        mNextButton = (ImageButton) rootView.findViewById(R.id.button_next);
        mDateText = (TextView) rootView.findViewById(R.id.text_date);
        mPageIndicator = (CirclePageIndicator) rootView.findViewById(R.id.circle_indicator);
        mViewPager = (ViewPager) rootView.findViewById(R.id.view_pager);

        mPrevButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                moveToPrePage();
            }
        });
        mNextButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                moveToNextPage();
            }
        });

        // Still 0 on the first call; getViewPageData sets the real count below.
        mPageIndicator.setTotalCount(mPageCount);

        mFootmarkApdater = new FootmarkAdapter(getChildFragmentManager());
        mViewPager.setAdapter(mFootmarkApdater);
        // The adapter must be attached before getViewPageData notifies it, and the count must be
        // known before selecting the last page.
        mViewPager.setOnPageChangeListener(this);
        getViewPageData();
        mViewPager.setCurrentItem(mPageCount - 1);
        mDateText.setText(getDateStrByPosition(mPageCount - 1));

        mSystemTimeChangeBroadReceiver = new SystemTimeChangeBroadcastReceiver();
        IntentFilter mIntentFilter = new IntentFilter();
        mIntentFilter.addAction(Intent.ACTION_TIME_CHANGED);
        // Only ACTION_TIME_CHANGED is registered, so a change of date from a clock adjustment
        // triggers resetView.
        getActivity().registerReceiver(mSystemTimeChangeBroadReceiver, mIntentFilter);

    }

    public void moveToNextPage() {
        // Bounds checks keep the buttons from moving past the first or last page.
        if (mViewPager.getCurrentItem() < mPageCount - 1) {
            mViewPager.setCurrentItem(mViewPager.getCurrentItem() + 1);
        }
    }

    public void moveToPrePage() {
        if (mViewPager.getCurrentItem() > 0) {
            mViewPager.setCurrentItem(mViewPager.getCurrentItem() - 1);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View result = inflater.inflate(R.layout.fragment_footmark, container, false);
        initView(result);
        return result;
    }

    @Override
    public void onDestroyView() {
        // Unregisters with the same activity used in initView so the receiver does not outlive the
        // view.
        if (mSystemTimeChangeBroadReceiver != null) {
            getActivity().unregisterReceiver(mSystemTimeChangeBroadReceiver);
        }
        super.onDestroyView();
    }

    /*
     * (non-Javadoc)
     * @see
     * android.support.v4.view.ViewPager.OnPageChangeListener#onPageScrolled(int, float, int)
     */
    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {
    }

    /*
     * (non-Javadoc)
     * @see android.support.v4.view.ViewPager.OnPageChangeListener#onPageSelected(int)
     */
    @Override
    // 页面滑动监听函数
    public void onPageSelected(int position) {
        LogUtil.e("onPageSelected--position:" + position);
        mPageIndicator.setCurrentItem(position);
        mDateText.setText(getDateStrByPosition(position));
        // Reloads today's list when its page becomes selected.
        if (position == mPageCount - 1 && mCurDayFootmarkListFragment != null) {
            mCurDayFootmarkListFragment.resetData(getPreOrder(position));
        }
        updatePreNextButtonVisible();
    }

    /*
     * (non-Javadoc)
     * @see android.support.v4.view.ViewPager.OnPageChangeListener#onPageScrollStateChanged(int)
     */
    @Override
    public void onPageScrollStateChanged(int arg0) {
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

    public void resetView() {
        // Skipped before the view exists; recomputes the count, then jumps to today and reloads
        // today's list.
        if (mViewPager != null) {
            getViewPageData();
            mViewPager.setCurrentItem(mPageCount - 1);
            mDateText.setText(getDateStrByPosition(mPageCount - 1));
            if (mCurDayFootmarkListFragment != null) {
                mCurDayFootmarkListFragment.resetData(getPreOrder(mPageCount - 1));
            }
        }
    }

    /**
     * 跳转到今天的足迹
     */
    public void showTodayFootmark() {
        if (mViewPager != null) {
            mViewPager.setCurrentItem(mPageCount - 1);
        }
    }

    /**
     * 更新上一个下一个按钮的显示状态
     */
    public void updatePreNextButtonVisible() {
        int curPageIndex = mViewPager.getCurrentItem();
        // A single page hides both buttons; otherwise each edge page hides only the button that
        // points past it.
        if (mPageCount == 1 || curPageIndex == mPageCount - 1) {
            mNextButton.setVisibility(View.INVISIBLE);
        } else {
            mNextButton.setVisibility(View.VISIBLE);
        }
        if (mPageCount == 1 || curPageIndex == 0) {
            mPrevButton.setVisibility(View.INVISIBLE);
        } else {
            mPrevButton.setVisibility(View.VISIBLE);
        }
    }

    class SystemTimeChangeBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            LogUtil.e("SystemTimeChangeBroadcastReceiver:" + action);
            if (Intent.ACTION_TIME_CHANGED.equals(action)) {
                resetView();
            }
        }
    }
}
