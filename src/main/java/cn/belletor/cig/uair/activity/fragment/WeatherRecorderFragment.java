/*
 * Hosts a calendar and a timeline child fragment in one container and switches between them with
 * two radio buttons. onCreate loads the footmark dates and the tab to open before onCreateView
 * builds the view, so initFragment can show the restored tab at once. Both children are added once
 * per view creation and then only shown or hidden, with the radio buttons checked by hand to
 * match. When the calendar reports a date, a window of nearby dates is handed to the timeline and
 * the timeline tab is shown.
 */
package cn.belletor.cig.uair.activity.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.TextView;

import cn.belletor.cig.uair.R;
import cn.belletor.cig.uair.controller.FootmarkService;
import cn.belletor.cig.uair.app.CityAreaCache;
import cn.belletor.cig.uair.entity.CityArea;

import java.util.ArrayList;
import java.util.List;

import net.iaf.framework.app.BaseFragment;

public class WeatherRecorderFragment extends BaseFragment implements CalendarFragment.OnDateSelectedListener {

    private RadioButton mCalendarButton;
    private RadioButton mTimelineButton;
    private ImageButton mFootmarkTodayButton;

    /**
     * Holds TAB_CALENDAR or TAB_TIMELINE; onSaveInstanceState persists it so a recreated fragment
     * reopens the same tab.
     */
    public int mCurrentTab;
    private final int TAB_CALENDAR = 1;
    private final int TAB_TIMELINE = 3;
    private final String KEY_CURRENT_TAB = "key_current_tab";
    /**
     * Positions taken before the selected date; the window is end-exclusive, so it holds up to
     * three dates before, the date itself, and two after.
     */
    private static final int HALF_DAY_RANGE = 3;
    private ArrayList<String> footmarkDateList;
    private SparseArray<Fragment> mMapFraments;

    private TextView tvLocation;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_weather_recorder, container, false);
        initView(view);
        return view;
    }

    private void initView(View view) {
        mCalendarButton = (RadioButton) view.findViewById(R.id.button_calendar);
        mTimelineButton = (RadioButton) view.findViewById(R.id.button_timeline);
        mFootmarkTodayButton = (ImageButton) view.findViewById(R.id.btn_today);
        tvLocation = (TextView) view.findViewById(R.id.text_calendar_location);

        List<CityArea> cityAreas = CityAreaCache.getInstance().getCityAreas();
        // Picks the city for the main screen's current page; the cached list must have an entry at
        // that index, or get throws.
        CityArea cityArea = cityAreas.get(MainFragment.getCurrentItem());
        tvLocation.setText(cityArea.getCityname());

        mMapFraments = new SparseArray<Fragment>(2);
        // mCurrentTab was already set in onCreate, which runs before onCreateView, so a restored
        // tab is shown instead of the default.
        initFragment(mCurrentTab);
        setListener();
    }

    private void initFragment(int tab) {
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();

        // Remove any child fragments left over from a previous state.
        List<Fragment> allFragments = getChildFragmentManager().getFragments();
        if (allFragments != null) {
            for (Fragment fragment: allFragments) {
                transaction.remove(fragment);
            }
        }

        // Fresh children are made on every view creation and share one container; switching only
        // shows and hides them, so each keeps its state while hidden.
        TimelineFragment timelineFragment = new TimelineFragment();
        CalendarFragment calendarFragment = new CalendarFragment();
        mMapFraments.put(TAB_CALENDAR, calendarFragment);
        mMapFraments.put(TAB_TIMELINE, timelineFragment);

        transaction.add(R.id.layout_container, calendarFragment);
        transaction.add(R.id.layout_container, timelineFragment);
        transaction.commitAllowingStateLoss();
        // Applies the adds at once so both children are attached before showFrament calls
        // resetDate on the calendar.
        getChildFragmentManager().executePendingTransactions();
        showFrament(tab);
    }

    private void setListener() {

        mCalendarButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignoring taps on the current tab keeps a repeated tap from resetting the
                // calendar.
                if (mCurrentTab != TAB_CALENDAR) {
                    showFrament(TAB_CALENDAR);
                }
            }
        });

        mTimelineButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCurrentTab != TAB_TIMELINE) {
                    showFrament(TAB_TIMELINE);
                }
            }
        });
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FootmarkService service = new FootmarkService();
        footmarkDateList = service.getDates();

        if (savedInstanceState == null) {
            mCurrentTab = TAB_CALENDAR;
        } else {
            mCurrentTab = savedInstanceState.getInt(KEY_CURRENT_TAB, TAB_CALENDAR);
        }
    }

    @Override
    public void onDateSelected(String date) {
        showCorrespondingTimelineFragment(date);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(KEY_CURRENT_TAB, mCurrentTab);
    }

    private void showCorrespondingTimelineFragment(String selectedDate) {
        // Linear search for the first equal entry; position stays -1 when the date is not in the
        // list.
        int position = -1;
        for (int i = 0; i < footmarkDateList.size(); i++) {
            if (selectedDate.equals(footmarkDateList.get(i))) {
                position = i;
                break;
            }
        }

        // With ten dates, position 5 gives start 2 and end 8 (indices 2 to 7); position 1 clamps
        // start to 0 with end 4; position 9 clamps end to 10 with start 6; a missing date (-1)
        // gives start 0 and end 2.
        int start = position - HALF_DAY_RANGE >= 0 ? position - HALF_DAY_RANGE : 0;
        int end = position + HALF_DAY_RANGE <= footmarkDateList.size() ? position + HALF_DAY_RANGE : footmarkDateList.size();
        // subList is a view over the backing list, so the window is copied into its own list
        // before the timeline gets it.
        ArrayList<String> subList = new ArrayList<String>(footmarkDateList.subList(start, end));

        Fragment timelineFragment = mMapFraments.get(TAB_TIMELINE);
        Fragment calendarFragment = mMapFraments.get(TAB_CALENDAR);

        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        transaction.show(timelineFragment);
        transaction.hide(calendarFragment);
        mTimelineButton.setChecked(true);
        mCalendarButton.setChecked(false);
        mCurrentTab = TAB_TIMELINE;

        ((TimelineFragment) timelineFragment).resetView(subList);
        // commitAllowingStateLoss lets the switch go through even after state was saved;
        // executePendingTransactions then applies it at once.
        transaction.commitAllowingStateLoss();
        getChildFragmentManager().executePendingTransactions();
    }

    /**
     * Shows one child and hides the other in one transaction and updates both buttons and
     * mCurrentTab; opening the calendar also calls resetDate on it every time.
     */
    private void showFrament(int tab) {
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        Fragment calendarFragment = mMapFraments.get(TAB_CALENDAR);
        Fragment timelineFragment = mMapFraments.get(TAB_TIMELINE);
        switch (tab) {
            case TAB_CALENDAR:
                transaction.show(calendarFragment);
                transaction.hide(timelineFragment);
                mTimelineButton.setChecked(false);
                mCalendarButton.setChecked(true);
                mCurrentTab = TAB_CALENDAR;
                ((CalendarFragment) calendarFragment).resetDate();
                break;
            case TAB_TIMELINE:
                transaction.show(timelineFragment);
                transaction.hide(calendarFragment);
                mTimelineButton.setChecked(true);
                mCalendarButton.setChecked(false);
                mCurrentTab = TAB_TIMELINE;
                break;
        }
        transaction.commitAllowingStateLoss();

        // Run the committed transaction immediately
        getChildFragmentManager().executePendingTransactions();
    }

    public void changeLocationTextView(String location) {
        tvLocation.setText(location);
    }

    /**
     * 重置当前界面
     */
    public void resetView() {
        // Does nothing before the view is built, while mMapFraments is still null, or while the
        // timeline is showing; otherwise re-shows the calendar, which resets its date.
        if (null != mMapFraments
                && TAB_CALENDAR == mCurrentTab) {
            showFrament(TAB_CALENDAR);
        }
    }
}
