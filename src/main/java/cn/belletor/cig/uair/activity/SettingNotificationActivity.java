/*
 * Shows and edits the notification preferences. Each stored preference is read from AppSettings
 * into on/off rows and item rows, and each change is written back when the user flips a switch or
 * confirms a dialog. onCreate runs initView, then initData, then initListener, because initData
 * writes into the rows that initView looks up, including the rows inflated as sub-views. Switch
 * changes arrive in doChecked and taps on item rows arrive in doClick; both branch on the sender's
 * view id. Some settings also send a broadcast with a numeric "type" extra after saving. The
 * reminder city, the two daily forecast times and the pollution threshold are edited in dialogs
 * whose confirm handlers do the saving.
 */
package cn.belletor.cig.uair.activity;

import android.app.NotificationManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.belletor.cig.uair.R;
import cn.belletor.cig.uair.app.CityAreaCache;
import cn.belletor.cig.uair.app.AppSettings;
import cn.belletor.cig.uair.entity.CityArea;
import cn.belletor.cig.uair.util.DateUtils;
import cn.belletor.cig.uair.view.TextONOFFItemView;
import cn.belletor.cig.uair.view.TextONOFFView;
import cn.belletor.cig.uair.view.TextInputDialog;
import cn.belletor.cig.uair.view.TimePickerDialog;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Formatter;

import net.iaf.framework.activity.BaseActivity;
import net.simonvt.numberpicker.NumberPicker;

/**
 * 功能描述:通知设置
 */
public class SettingNotificationActivity extends BaseActivity implements
		TextONOFFItemView.OnDoClickListener,
		TextONOFFView.OnCheckedChangeListener{

	/** 友盟页面统计 */
	private static final String mPageName = "Setting/Notification";
	
	private LinearLayout mHeadViewLeft;
	private TextONOFFItemView mDirtyNubmer;
	private TextONOFFItemView mLocation;
	private TextONOFFItemView mFirstTime;
	private TextONOFFItemView mSecondTime;
	private TextONOFFView mChange;
	private TextONOFFView mDayForecast;
	private TextONOFFView mDirty;
	private TextONOFFView mEarly;
	private TextONOFFView mQuite;
	private TextONOFFView mVoice;
	private TextONOFFView mExpandNoticeOpen;
	private TextONOFFView mExpandNotice;

	private TextView mtitle;

	/**
	 * Snapshot of the cached city list taken in initData; the city picker in doClick is built from
	 * it in the same order, so a picker index is also an index into this list.
	 */
	private ArrayList<CityArea> cityList;
	/**
	 * Inflated with no parent and attached beneath the day-forecast row; it holds the first and
	 * second time rows.
	 */
	private View subView;
	/**
	 * Attached beneath the pollution row; it holds the threshold row.
	 */
	private View dirtySubView;

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notificationsetting);
		// Order matters: initData dereferences fields that initView assigns.
		initView();
		initData();
		initListener();
	}

	private void initData() {
		cityList = CityAreaCache.getInstance().getCityAreas();
		// With exactly one city there is nothing to choose, so that city becomes the reminder city
		// and is stored at once; a located city is shown and saved under the label 定位 instead of
		// its name. With more cities, the saved reminder city text is shown as is.
		if(cityList.size() == 1){
			if (cityList.get(0).isLocateCity()) {
				mLocation.setContentsamllsubText("定位");
				AppSettings.setRemindCity("定位");
				AppSettings.setRemindCityId(cityList.get(0).getAreaid());
			} else {
				mLocation.setContentsamllsubText(cityList.get(0).getCityname());
				AppSettings.setRemindCity(cityList.get(0).getCityname());
				AppSettings.setRemindCityId(cityList.get(0).getAreaid());
			}
		}else{
			mLocation.setContentsamllsubText(AppSettings.getRemindCity());
		}
	

		mDayForecast.setChecked(AppSettings.isDayForecast(), AppSettings.isDayForecast());
		
		mExpandNotice.setChecked(AppSettings.isOpenNotice(), AppSettings.isOpenNotice());
		
		mExpandNoticeOpen.setChecked(AppSettings.isOpenExpand(), AppSettings.isOpenExpand());

		// The expanded-notice row starts hidden while the notice setting is off; doChecked shows
		// or hides it when the notice switch changes.
		if(!AppSettings.isOpenNotice()){
			mExpandNoticeOpen.setVisibility(View.GONE);
		}
		if(AppSettings.isForecastAirDirty()){
			mDirty.setChecked(AppSettings.isForecastAirDirty(), true);
		}else{
			mDirty.setChecked(AppSettings.isForecastAirDirty());
		}

		mDirtyNubmer.setContentsamllsubText(AppSettings.getCurrentSaveDirtyNumber());

		mEarly.setChecked(AppSettings.isEarlyNotice(), AppSettings.isEarlyNotice());


		mChange.setChecked(AppSettings.isChangeWeather(), AppSettings.isChangeWeather());

		mVoice.setChecked(AppSettings.isOpenVoice(), AppSettings.isOpenVoice());
		mQuite.setChecked(AppSettings.isQuite(),
				AppSettings.isQuite() == true ? true : false);
		// Each time row shows its saved time only while its slot is on, otherwise 关闭, the same
		// label the time dialogs write when a slot is turned off.
		if(AppSettings.isDayForecastTimeFirstOpen()){
			mFirstTime.setContentsamllsubText(AppSettings.getDayForecastTimeFirst());
		}else{
			mFirstTime.setContentsamllsubText("关闭");
		}
		if(AppSettings.isDayForecastTimeSecondOpen()){
			mSecondTime.setContentsamllsubText(AppSettings.getDayForecastTimeSecond());
		}else{
			mSecondTime.setContentsamllsubText("关闭");
		}

	}

	private void initListener() {
		mHeadViewLeft.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void initView() {
		mLocation = (TextONOFFItemView) findViewById(R.id.notification_setting_city);
		mExpandNotice = (TextONOFFView) findViewById(R.id.notification_setting_expendnoticesetting);
		mExpandNoticeOpen = (TextONOFFView) findViewById(R.id.notification_setting_expendopen);
		mDayForecast = (TextONOFFView) findViewById(R.id.notification_setting_time);
		
		mDirty = (TextONOFFView) findViewById(R.id.notification_setting_dirty);
		mEarly = (TextONOFFView) findViewById(R.id.notification_setting_early);
		mChange = (TextONOFFView) findViewById(R.id.notification_setting_change);
		mVoice = (TextONOFFView) findViewById(R.id.notification_setting_voice);
		mQuite = (TextONOFFView) findViewById(R.id.notification_setting_quite);
		mHeadViewLeft = (LinearLayout) findViewById(R.id.setting_head_view_left);
		mtitle = (TextView) findViewById(R.id.setting_head_view_title);
		
		// The two time rows are found through subView itself, then the whole sub-view is handed to
		// the day-forecast row through addSubView.
		subView = LayoutInflater.from(SettingNotificationActivity.this).inflate(R.layout.settingnotification_time, null);
		mFirstTime = (TextONOFFItemView) subView.findViewById(R.id.settingnotification_time_one);
		mSecondTime = (TextONOFFItemView) subView.findViewById(R.id.settingnotification_time_two);
		
		mDayForecast.addSubView(subView);
		
		dirtySubView = LayoutInflater.from(SettingNotificationActivity.this).inflate(R.layout.notification_dirty, null);
		mDirtyNubmer = (TextONOFFItemView) dirtySubView.findViewById(R.id.notification_dirty_value);
		mDirty.addSubView(dirtySubView);
		
		mtitle.setText("通知栏");
		mExpandNotice.setupListener();
		mExpandNoticeOpen.setupSwitch();
		mEarly.setupListener();
		mChange.setupSwitch();
		mChange.setupListener();
		mVoice.setupListener();
		mQuite.setupSwitch();
		mQuite.setupListener();
		mLocation.setupArrow();
		mLocation.setupSwitch();
	}

	@Override
	public void doChecked(TextONOFFView sender, boolean ischecked) {
		switch (sender.getId()) {
		case R.id.notification_setting_expendnoticesetting:
			AppSettings.setOpenNotice(ischecked);
			// Turning the notice on broadcasts an update and reveals the expanded row; turning it
			// off cancels the notification with id 7 through NotificationManager and hides the row
			// again.
			if(ischecked){
				Intent updateIntent = new Intent("android.airnotice.action.UPDATE_DATA");
				updateIntent.putExtra("type", 8);
				SettingNotificationActivity.this.sendBroadcast(updateIntent);
				mExpandNoticeOpen.setVisibility(View.VISIBLE);
				mExpandNoticeOpen.setupSwitch();
			}else{
				NotificationManager manager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
				manager.cancel(7);
				mExpandNoticeOpen.setVisibility(View.GONE);
			}
			break;
		case R.id.notification_setting_expendopen:
			AppSettings.setOpenExpand(ischecked);
			Intent expandIntent = new Intent("android.airnotice.action.UPDATE_DATA");
			expandIntent.putExtra("type",
					8);
			SettingNotificationActivity.this.sendBroadcast(expandIntent);
			break;
		case R.id.notification_setting_time:
			AppSettings.setDayForecast(ischecked);
			// If the forecast is switched on while both time slots are off, both slots are
			// reopened with 07:30 and 20:30 and the rows updated, so switching the forecast on
			// here never leaves both slots off.
			if(!AppSettings.isDayForecastTimeFirstOpen()&&
					!AppSettings.isDayForecastTimeSecondOpen()&& 
							ischecked){
				AppSettings.setDayForecastTimeFirstOpen(true);
				AppSettings.setDayForecastTimeSecondOpen(true);
				AppSettings.setDayForecastTimeFirst("07:30");
				AppSettings.setDayForecastTimeSecond("20:30");
				mFirstTime.setContentsamllsubText("07:30");
				mSecondTime.setContentsamllsubText("20:30");
			}
			
			// Sent whether the switch went on or off, after any slot defaults above are saved.
			Intent noticeIntent = new Intent("android.airnotice.action.SET_NOTICE");
			noticeIntent.putExtra("type", 6);
			SettingNotificationActivity.this.sendBroadcast(noticeIntent);
			break;
		case R.id.notification_setting_dirty:
			AppSettings.setForecastAirDirty(ischecked);
			break;
		case R.id.notification_setting_early:
			AppSettings.setEarlyNotice(ischecked);
			break;
		case R.id.notification_setting_change:
			AppSettings.setChangeWeather(ischecked);
			break;
		case R.id.notification_setting_voice:
			AppSettings.setOpenVoice(ischecked);
			break;
		case R.id.notification_setting_quite:
			AppSettings.setQuite(ischecked);
			break;
		default:
			break;
		}
	}

	@Override
	public void doClick(final TextONOFFItemView sender) {
		int id = sender.getId();
		switch (id) {
		case R.id.notification_setting_city:
			final TimePickerDialog city = new TimePickerDialog(
					SettingNotificationActivity.this, R.layout.dialog_setting_time, 0.4f);
			city.setTitle("提醒城市");
			// Labels follow cityList order, with 定位 used for the located entry, matching what
			// initData and the confirm handler write to the row.
			int cities = cityList.size();
			final String[] citys = new String[cities];
			for (int i = 0; i < cities; i++) {
				CityArea cityArea = cityList.get(i);
				if (cityArea.isLocateCity()) {
					citys[i] = "定位";
				} else {
					citys[i] = cityArea.getCityname();
				}
			}
			// Preselects the entry whose label equals the row's current text; if none matches, the
			// first entry stays selected.
			int selected = 0;
			String cityName = mLocation.getContentsmallsubText();
			for (int i = 0; i < citys.length; i++) {
				if (cityName.equals(citys[i])) {
					selected = i;
					break;
				}
			}
			city.setData(citys, selected);
			city.setPositiveButton("确定", new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					int index = city.getSelectedIndex();
					// For a located city the current area id from AppSettings is stored rather
					// than the list entry's area id.
					if (cityList.get(index).isLocateCity()) {
						AppSettings.setRemindCity("定位");
						AppSettings.setRemindCityId(AppSettings.getCurrentAreaId());
					} else {
						AppSettings.setRemindCity(cityList.get(index)
								.getCityname());
						AppSettings.setRemindCityId(cityList.get(index).getAreaid());
					}
					sender.setContentsamllsubText(citys[index]);
					// When the city changes, the stored change-weather and pollution dates are
					// both reset to 0000 before the update broadcast.
					AppSettings.setChangeWeatherCurrentDate("0000");
					AppSettings.setDirtyCurrentDate("0000");
					Intent cityIntent = new Intent("android.airnotice.action.UPDATE_DATA");
					cityIntent.putExtra("type",
							5);
					SettingNotificationActivity.this.sendBroadcast(cityIntent);
					city.dismiss();
				}
			});
			city.show();
			break;
		case R.id.notification_dirty_value:
			final TextInputDialog dialog4 = new TextInputDialog(
					SettingNotificationActivity.this, 0.4f);
			dialog4.setTitle("空气污染通知");
			dialog4.setPositiveButton("确认", new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The entered text is saved as a string and shown exactly as typed.
					String nubmer = dialog4.getInputText();
					AppSettings.setCurrentSaveDirtyNumber(nubmer);
					sender.setContentsamllsubText(nubmer);
					dialog4.dismiss();
				}
			});
			dialog4.show();
			break;
		case R.id.settingnotification_time_one:
			// The stored time is split on the colon to preset the dialog; for example 07:30 splits
			// into 07 and 30, which DateUtils.parseInt turns into the hour and minute.
			String timeFirst = AppSettings.getDayForecastTimeFirst();
			String[] ary = timeFirst.split(":");
			int hourF = DateUtils.parseInt(ary[0]);
			int minuteF = DateUtils.parseInt(ary[1]);

			final TimePickerDialog begin = new TimePickerDialog(
					SettingNotificationActivity.this, R.layout.dialog_setting_time, 0.4f);
			// The list holds two entries, index 0 for on (开启) and index 1 for off (关闭),
			// preselected from the slot's stored state; the hour and minute pickers start enabled
			// only when the slot is on.
			String[] type = new String[] { "开启", "关闭" };
			boolean isOn = AppSettings.isDayForecastTimeFirstOpen();
			int index = isOn ? 0 : 1;
			begin.setData(type, index);
			begin.setSwitchOn(isOn);
			begin.setTitle("第一次通知时间");
			begin.setHour(hourF);
			begin.setMinute(minuteF);
			begin.setPickerEnabled(isOn);
			begin.setScrollListener(new NumberPicker.OnScrollListener() {

				@Override
				public void onScrollStateChange(NumberPicker view, int scrollState) {
					// 0 表示滚动已停止
					if (scrollState == 0) {
						// When scrolling stops, value 0 enables the time pickers and sets the
						// switch on, value 1 disables both, so the pickers follow the on/off
						// choice.
						int value = view.getValue();

						if (value == 0) {
							begin.setPickerEnabled(true);
							begin.setSwitchOn(true);
						} else if (value == 1) {
							begin.setPickerEnabled(false);
							begin.setSwitchOn(false);
						}
					}
				}
			});
			begin.setPositiveButton("确定", new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					int index = begin.getSelectedIndex();
					// The slot's on/off state comes from the list index, not from the switch set
					// by the scroll listener.
					boolean isOn = (index == 0);

					int hour = begin.getHour();
					int minute = begin.getMinute();
					// Each part is padded to two digits, e.g. hour 7 and minute 5 give 07:05, the
					// same HH:mm form that is split when the dialog opens and compared with the
					// other slot.
					StringBuilder time = new StringBuilder();
					time.append(new Formatter().format("%02d", hour));
					time.append(":");
					time.append(new Formatter().format("%02d", minute));
					String temp = time.toString();
					// A time equal to the other slot's stored time is rejected with a toast. The
					// dialog still closes, leaving that time and the on/off choice unsaved.
					if(temp.equals(AppSettings.getDayForecastTimeSecond())){
						showMsgToast("两次通知时间不可以设置相同!");
						}else{
						AppSettings.setDayForecastTimeFirstOpen(isOn);
						// Turning this slot off while the other slot is also off turns the
						// day-forecast switch and setting off as well.
						if(isOn){
							sender.setContentsamllsubText(temp);
						}else{
							sender.setContentsamllsubText("关闭");
							if(!AppSettings.isDayForecastTimeSecondOpen()){
								mDayForecast.setChecked(false, true);
								AppSettings.setDayForecast(false);
							}
						}
						// The picked time is saved even when the slot is turned off, so reopening
						// the dialog presets the last chosen time.
						AppSettings.setDayForecastTimeFirst(temp);
						Intent noticeIntent = new Intent("android.airnotice.action.SET_NOTICE");
						// The type extra differs between slots: 0 here and 1 in the second-slot
						// handler.
						noticeIntent.putExtra("type", 0);
						SettingNotificationActivity.this.sendBroadcast(noticeIntent);
					}
					begin.dismiss();
				}
			});
			begin.show();
			break;
		case R.id.settingnotification_time_two:
			
			// Mirrors the first-slot case with roles swapped: it is preset from the second stored
			// time and rejects a time equal to the first slot's stored time.
			String timeSecond = AppSettings.getDayForecastTimeSecond();
			String[] arys = timeSecond.split(":");
			int hourS = DateUtils.parseInt(arys[0]);
			int minuteS = DateUtils.parseInt(arys[1]);
			
			final TimePickerDialog second = new TimePickerDialog(
					SettingNotificationActivity.this, R.layout.dialog_setting_time, 0.4f);
			second.setTitle("第二次通知时间");
			String[] types = new String[] { "开启", "关闭" };
			boolean isOns = AppSettings.isDayForecastTimeSecondOpen();
			int indexs = isOns ? 0 : 1;
			second.setData(types, indexs);
			second.setHour(hourS);
			second.setMinute(minuteS);
			second.setSwitchOn(isOns);
			second.setPickerEnabled(isOns);
			second.setScrollListener(new NumberPicker.OnScrollListener() {

				@Override
				public void onScrollStateChange(NumberPicker view, int scrollState) {
					// 0 表示滚动已停止
					if (scrollState == 0) {
						int value = view.getValue();

						if (value == 0) {
							second.setPickerEnabled(true);
							second.setSwitchOn(true);
						} else if (value == 1) {
							second.setPickerEnabled(false);
							second.setSwitchOn(false);
						}
					}
				}
			});
			second.setPositiveButton("确定", new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					int index = second.getSelectedIndex();
					boolean isOn = (index == 0);
					// 获取选中的时间
					int hour = second.getHour();
					int minute = second.getMinute();
					StringBuilder time = new StringBuilder();
					time.append(new Formatter().format("%02d", hour));
					time.append(":");
					time.append(new Formatter().format("%02d", minute));
					String temp = time.toString();
					if(temp.equals(AppSettings.getDayForecastTimeFirst())){
						showMsgToast("两次通知时间不可以设置相同!");
					}else{
						AppSettings.setDayForecastTimeSecondOpen(isOn);
						if(isOn){
							sender.setContentsamllsubText(temp);
						}else{
							// If the first slot is also off, the day-forecast switch and setting
							// are turned off too, as in the first-slot handler.
							sender.setContentsamllsubText("关闭");
							if(!AppSettings.isDayForecastTimeFirstOpen()){
								mDayForecast.setChecked(false, true);
								AppSettings.setDayForecast(false);
							}
						}
						AppSettings.setDayForecastTimeSecond(temp);
						Intent noticeIntent = new Intent("android.airnotice.action.SET_NOTICE");
						noticeIntent.putExtra("type", 1);
						SettingNotificationActivity.this.sendBroadcast(noticeIntent);
					}
					second.dismiss();
				}
			});
			second.show();
			break;
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Starts the analytics page record under mPageName; it is paired with the end call in
		// onPause.
		MobclickAgent.onPageStart(mPageName);
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Closes the page record opened in onResume.
		MobclickAgent.onPageEnd(mPageName);
		MobclickAgent.onPause(this);
	}

}
