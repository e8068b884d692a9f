/*
 * Drives a general-settings screen for location, automatic updates, the update interval, the daily
 * update window and the network mode. initView reads each stored value from AppSettings into the
 * switches and the inflated update sub-panel. initListener builds the back handler and the two
 * network-dialog listeners. The doChecked and doClick callbacks open dialogs whose confirm actions
 * write back to AppSettings and, for interval, time-window and wifi-only changes, start
 * UAirService. curChecked holds the pending wifi-only choice from the moment the network dialog
 * opens until it is confirmed.
 */
package cn.belletor.cig.uair.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import cn.belletor.cig.uair.R;
import cn.belletor.cig.uair.app.AppSettings;
import cn.belletor.cig.uair.service.UAirService;
import cn.belletor.cig.uair.util.TimeUtils;
import cn.belletor.cig.uair.view.RadioDialog;
import cn.belletor.cig.uair.view.TextONOFFItemView;
import cn.belletor.cig.uair.view.TextONOFFView;
import cn.belletor.cig.uair.view.TipDialog;
import cn.belletor.cig.uair.view.WheelDialog;

import com.a.a.b_2;

import java.util.Formatter;

import net.iaf.framework.a.a_2;

public class BaseSettingActivity extends a_2 implements TextONOFFItemView.OnItemClickListener, TextONOFFView.OnCheckedListener {
	
	private TextONOFFItemView mTVInterval;
	private TextONOFFItemView mTVBegin;
	private TextONOFFItemView mTVEnd;
	private TextONOFFItemView mTVNet;
	private LinearLayout mHeadViewLeft;
	private View subView;
	private TextONOFFView mTextONOFFViewUpdate;
	private TextONOFFView mTextONOFFViewLocation;
	private TipDialog dialog;
	private RadioDialog netDialog;
	private RadioGroup.OnCheckedChangeListener checkLis;
	private View.OnClickListener confirmLis;

	/**
	 * Pending wifi-only choice for the network dialog: true means update only on WiFi. doClick
	 * seeds it from AppSettings, the radio listener changes it and confirmLis commits it.
	 */
	private boolean curChecked = false;
	
	private static final String mPageName = "Setting/General";

	/**
	 * Must run after initView, because it attaches a handler to mHeadViewLeft, which initView
	 * looks up.
	 */
	private void initListener(){
		mHeadViewLeft.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		checkLis = new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				try{
					boolean checked = false;
				    // The first radio maps to index 0 (allow mobile data, false) and the second to
				    // index 1 (WiFi only, true); any other id is treated as WiFi only.
				    switch (group.getCheckedRadioButtonId()) {
				    case R.id.dialog_tts_1:
				    	netDialog.setCheckedIndex(0);
				      break;
				    case R.id.dialog_tts_2:
				    	netDialog.setCheckedIndex(1);
				    	checked = true;
				      break;
				    default:
				    	checked = true;
				      break;
				    }
				    curChecked = checked;
				} catch(Exception e) {
				}
			}
		};
		confirmLis = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				try{
					Boolean checked = curChecked;
					// Writes only when the choice differs from the stored value, so confirming an
					// unchanged selection neither saves nor restarts the service.
					if(AppSettings.isWifiOnly() != checked){
						AppSettings.setWifiOnly(checked);
						if(!checked) {
							//允许网络下更新
							mTVNet.setContentsamllsubText("允许在2g/3g/4g下更新");
						}else{
							mTVNet.setContentsamllsubText("仅在WIFI下更新");
							// The service is started only when switching to WiFi-only; switching
							// to mobile data just saves the flag and updates the label.
							startService(new Intent(BaseSettingActivity.this, UAirService.class));
						}
					}
					netDialog.dismiss();
				} catch(Exception e) {
				}
				
			}
		};
	}

	private void initView(){
		mTextONOFFViewLocation = (TextONOFFView) findViewById(R.id.basesetting_location);
		mTextONOFFViewUpdate = (TextONOFFView) findViewById(R.id.basesetting_update);
		mHeadViewLeft = (LinearLayout) findViewById(R.id.setting_head_view_left);
		// The update sub-panel is inflated separately and handed to the update switch as its
		// expandable view, so its four items are found through subView, not the activity layout.
		subView = LayoutInflater.from(this).inflate(R.layout.basesetting_update, null);
		mTVInterval = (TextONOFFItemView) subView.findViewById(R.id.baseseting_update_view_inteval);
		mTVBegin = (TextONOFFItemView) subView.findViewById(R.id.baseseting_update_view_begin);
		mTVEnd = (TextONOFFItemView) subView.findViewById(R.id.baseseting_update_view_end);
		mTVNet = (TextONOFFItemView) subView.findViewById(R.id.baseseting_update_view_net);
		mTextONOFFViewUpdate.setExpandView(subView);
		
		mTextONOFFViewLocation.init();
		dialog = new TipDialog(this);
		boolean location = AppSettings.isLocationEnabled();
		mTextONOFFViewLocation.setChecked(location);
		boolean update = AppSettings.isUpdateEnabled();
		mTextONOFFViewUpdate.setChecked(update);
		long interval = AppSettings.getUpdateInterval();
		mTVInterval.setContentsamllsubText(TimeUtils.formatInterval(interval));
		String beginTime = AppSettings.getBeginTime();
		mTVBegin.setContentsamllsubText(beginTime);
		String endTime = AppSettings.getEndTime();
		mTVEnd.setContentsamllsubText(endTime);
		
		// The net item has no stored label, so the same two strings used by the network dialog are
		// chosen from the flag.
		if(AppSettings.isWifiOnly()) {
			mTVNet.setContentsamllsubText("仅在WIFI下更新");
		} else {
			mTVNet.setContentsamllsubText("允许在2g/3g/4g下更新");
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// initView comes before initListener; see initListener for why that order is required.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.basesetting_activity);
		initView();
		initListener();
	}

	@Override
	public void onPause() {
		super.onPause();
		b_2.b(mPageName);
		b_2.a(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		b_2.a(mPageName);
		b_2.b(this);
	}

	@Override
	public void doChecked(final TextONOFFView textONOFFView,final boolean isChecked) {
		switch (textONOFFView.getId()) {
		case R.id.basesetting_location:
			// Turning location off needs confirmation, while turning it on is saved at once.
			if (!isChecked){
				dialog.setTitle("信息提示");
				dialog.setMessage("关闭后，定位城市天气和足迹功能将失效，确定关闭吗？");
				dialog.setPositiveButton("确定",new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						AppSettings.setLocationEnabled(isChecked);
						dialog.dismiss();
					}
				});
				dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						// Cancelling puts the switch back to its former state (isChecked false
						// gives true), so the UI does not show "off" while the setting stays on.
						textONOFFView.setChecked(Boolean.valueOf(!isChecked), true);
					}
				});
				dialog.show();
			}else{
				AppSettings.setLocationEnabled(isChecked);
				textONOFFView.setChecked(true);
			}
			break;

		case R.id.basesetting_update:
			AppSettings.setUpdateEnabled(isChecked);
			break;
		}
	}

	
	@Override
	public void doClick(final TextONOFFItemView view) {
		int id = view.getId();
		String name =view.getContentsmallsubText();
		switch (id) {
		case R.id.baseseting_update_view_inteval:
			final WheelDialog inteval = new WheelDialog(this,R.layout.dialog_setting_time,0.4f);
			inteval.setTitle("设置间隔时间");
			final String[] items = new String[] { "半小时","1小时(推荐)","2小时","4小时","6小时" };
			// The item stores "1小时" without the recommended suffix, so it is mapped back to the
			// list label before looking up the index. For example, a stored "1小时" selects index 1.
			inteval.setItems(items, TimeUtils.indexOfItem(name.equals("1小时")?"1小时(推荐)":name, items));
			inteval.setPositiveButton("确定",new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					int index = inteval.getSelectedIndex();
					// Strips the suffix again before display, so later lookups keep working
					// through the mapping above.
					if(items[index].equals("1小时(推荐)")){
						view.setContentsamllsubText("1小时");
					}else{
						view.setContentsamllsubText(items[index]);
					}
					
					long newInterval = TimeUtils.parseInterval(items[index]);
					AppSettings.setUpdateInterval(newInterval);
					startService(new Intent(BaseSettingActivity.this, UAirService.class));
					inteval.dismiss();
				}
			});
			inteval.show();
			break;

		case R.id.baseseting_update_view_begin:
			// Assumes the item text has the "HH:mm" form; text without a colon makes fields[1]
			// throw.
			String[] fields =  name.split(":");
			final int hour = TimeUtils.parseTimeField(fields[0]);
			final int minute = TimeUtils.parseTimeField(fields[1]);
			final WheelDialog begin = new WheelDialog(this,R.layout.dialog_setting_time,0.4f);
			begin.setTitle("更新开始时间");
			begin.setPositiveButton("确定",new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					int selectedHour = begin.getHour();
					int selectedMinute = begin.getMinute();
					// Both fields are zero-padded, so hour 8 and minute 5 become "08:05", the same
					// form the split above expects.
					String newBegin = new Formatter().format("%02d", selectedHour)+":"+new Formatter().format("%02d", selectedMinute);
					// The candidate is checked against the stored end time; when the check is
					// true, only a toast appears and nothing is saved. The dialog closes in both
					// cases.
					if (TimeUtils.isAtOrAfter(newBegin, AppSettings.getEndTime())) {
						showMsgToast("更新开始时间不可以晚于或等于结束时间，请重新设置!");
					} else{
						view.setContentsamllsubText(newBegin);
						AppSettings.setBeginTime(newBegin);
						startService(new Intent(BaseSettingActivity.this, UAirService.class));
					}
					begin.dismiss();
				}
			});
			begin.setHour(hour);
			begin.setMinute(minute);
			begin.show();
			break;

		case R.id.baseseting_update_view_end:
			String[] fields2 = name.split(":");
			final int hour2= TimeUtils.parseTimeField(fields2[0]);
			final int minute2 = TimeUtils.parseTimeField(fields2[1]);
			final WheelDialog  end= new WheelDialog(this,R.layout.dialog_setting_time,0.4f);
			end.setTitle("更新结束时间");
			end.setPositiveButton("确定",new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					int selectedHour = end.getHour();
					int selectedMinute = end.getMinute();
					String newEnd = new Formatter().format("%02d", selectedHour)+":"+new Formatter().format("%02d", selectedMinute);
					// Mirrors the begin check with the arguments reversed: the stored begin time
					// against the new end time.
					if (TimeUtils.isAtOrAfter(AppSettings.getBeginTime(), newEnd)) {
						showMsgToast("更新结束时间不可以早于或等于开始时间，请重新设置!");
					} else{
						view.setContentsamllsubText(newEnd);
						AppSettings.setEndTime(newEnd);
						startService(new Intent(BaseSettingActivity.this, UAirService.class));
					}
					end.dismiss();
				}
			});
			end.setHour(hour2);
			end.setMinute(minute2);
			end.show();
			break;
			
		case R.id.baseseting_update_view_net:
			// The dialog is built and wired to checkLis and confirmLis only once, then reused on
			// later clicks.
			if(netDialog == null) {
				netDialog = new RadioDialog(this);
				boolean checked = AppSettings.isWifiOnly();
				final String[] netItems = new String[] { "允许在2g/3g/4g下更新","仅在WIFI下更新" };
				netDialog.setItems(netItems);
				netDialog.setTitle("网络选择");
				netDialog.setChecked(!checked);
				netDialog.setOnCheckedChangeListener(checkLis);
				netDialog.setPositiveButton("确定",confirmLis);
			}
			// Refreshed on every open, so a selection left unconfirmed earlier is discarded and
			// curChecked again matches the stored flag.
			boolean checked = AppSettings.isWifiOnly();
			netDialog.setChecked(checked ? false : true);
			curChecked = checked;
			netDialog.show();
			break;
		}
	}
}
