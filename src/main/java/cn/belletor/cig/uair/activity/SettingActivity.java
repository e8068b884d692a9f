/*
 * Builds a settings screen that loads stored preferences from AppSettings into toggle and item
 * views and writes user changes back. onCreate prepares the update handler, cache cleaner and
 * progress overlay, then calls initView and initListener in that order. Toggle changes arrive in
 * doChecked and item taps in doClick; changes to the update interval, window or Wi-Fi-only mode
 * also start UAirService. The network dialog's pending choice sits in curChecked, written by the
 * radio listener and read by the confirm listener.
 */
package cn.belletor.cig.uair.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.Toast;

import cn.belletor.cig.uair.R;
import cn.belletor.cig.uair.app.AppSettings;
import cn.belletor.cig.uair.controller.CacheCleaner;
import cn.belletor.cig.uair.service.UAirService;
import cn.belletor.cig.uair.util.CacheSizeUtils;
import cn.belletor.cig.uair.util.DateUtils;
import cn.belletor.cig.uair.util.UpdateHandler;
import cn.belletor.cig.uair.view.CommonDialog;
import cn.belletor.cig.uair.view.MyUpdateProgressBar;
import cn.belletor.cig.uair.view.NetworkChoiceDialog;
import cn.belletor.cig.uair.view.TextONOFFItemView;
import cn.belletor.cig.uair.view.TextONOFFView;
import cn.belletor.cig.uair.view.TimePickerDialog;

import com.umeng.analytics.MobclickAgent;

import java.util.Formatter;

import net.iaf.framework.activity.BaseActivity;
import net.iaf.framework.util.NetworkUtils;
import net.iaf.framework.util.AppInfoUtil;

public class SettingActivity extends BaseActivity implements TextONOFFItemView.OnDoClickListener, TextONOFFView.OnCheckedChangeListener {
	/**
	 * Page name reported to MobclickAgent; onResume starts it and onPause ends it, so each visit
	 * is one page session.
	 */
	private static final String mPageName = "Setting/General";
	private TextONOFFView mTextONOFFViewUpdate,mTextONOFFViewLocation;
	private CommonDialog dialog;
	private TextONOFFItemView mCache;
	private TextONOFFItemView mVersionUpdate,mTVInterval,mTVBegin,mTVEnd,mTVNet;
	private TextONOFFView mAnim;
	private CacheCleaner mCacheController;
	private LinearLayout mHeadViewLeft;
	private View subView;
	private MyUpdateProgressBar mLoadingProgress;
	private NetworkChoiceDialog netDialog;
	/**
	 * Pending network choice from the dialog: true means update only on Wi-Fi, false means mobile
	 * networks are also allowed.
	 */
	private boolean curChecked = false;
	private UpdateHandler mUpdateHandler;
	
	/**
	 * Handles messages that doClick posts after showing the progress overlay, so the clearing runs
	 * later from the main queue instead of inside the click callback.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			// Only message 1 clears the cache; any message still resets the label and hides the
			// progress.
			if (msg.what == 1) {
				mCacheController.clearCache();
			}

			try {
				// The label is set to "0KB" without measuring the directory again.
				mCache.setContentsamllsubText("0KB");
			} catch (Exception e) {
				e.printStackTrace();
			}
			mLoadingProgress.hideProgress();
		}
	};

	private void initListener() {
		mHeadViewLeft.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				SettingActivity.this.finish();
			}
		});
		// Maps the checked radio button to a pending choice: the first option gives false (mobile
		// allowed) and the second gives true (Wi-Fi only). Any other id leaves toWifi at true.
		checkLis =new RadioGroup.OnCheckedChangeListener() {
			
			@Override	
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				try{
					boolean toWifi = true;
					switch(group.getCheckedRadioButtonId()){
					case R.id.dialog_tts_1:
						netDialog.selectOption(0);
						toWifi = false;
						break;
					case R.id.dialog_tts_2:
						netDialog.selectOption(1);
						toWifi = true;
						break;
					}
					// Nothing is saved here; the stored value changes only when the confirm button
					// is pressed.
					curChecked = toWifi;
				}catch(Exception e){
					
				}
			}
		};
		confirmLis = new View.OnClickListener() {
			
			@Override
			public void onClick(View View) {
				try{
					Boolean set = curChecked;
					// Writes only when the choice differs from the stored value, so confirming an
					// unchanged choice just closes the dialog.
					if(AppSettings.isWifi() != set){
						AppSettings.setWifi(set);
						if(!set) mTVNet.setContentsamllsubText("允许在2g/3g/4g下更新");
						else {
							mTVNet.setContentsamllsubText("仅在WIFI下更新");
							// The service is started only when switching to Wi-Fi only; switching
							// to allow mobile networks starts nothing.
							SettingActivity.this.startService(new Intent(SettingActivity.this, UAirService.class));
						}
					}
					// An exception earlier in the try block skips this call and leaves the dialog
					// open, because the catch is empty.
					netDialog.dismiss();
				}catch(Exception e){
					
				}
			}
		};
	}
	private View.OnClickListener confirmLis;
	private RadioGroup.OnCheckedChangeListener checkLis;
	
	private void initView() {
		mTextONOFFViewLocation = (TextONOFFView) findViewById(R.id.basesetting_location);
		mTextONOFFViewUpdate = (TextONOFFView) findViewById(R.id.basesetting_update);
		mAnim = (TextONOFFView) findViewById(R.id.basesetting_anim);
		mCache = (TextONOFFItemView) findViewById(R.id.basesetting_cache);
		mVersionUpdate = (TextONOFFItemView) findViewById(R.id.basesetting_update_version);
		mHeadViewLeft = (LinearLayout) findViewById(R.id.setting_head_view_left);
		
		// The inflated layout has no parent and is handed to the update toggle; the interval,
		// begin, end and network items all live inside it.
		subView = LayoutInflater.from(this).inflate(R.layout.basesetting_update, null);
		mTVInterval = (TextONOFFItemView) subView.findViewById(R.id.baseseting_update_view_inteval);
		mTVBegin = (TextONOFFItemView) subView.findViewById(R.id.baseseting_update_view_begin);
		mTVEnd = (TextONOFFItemView) subView.findViewById(R.id.baseseting_update_view_end);
		mTVNet = (TextONOFFItemView) subView.findViewById(R.id.baseseting_update_view_net);

		mTextONOFFViewUpdate.setSubView(subView);
		mTextONOFFViewLocation.hideSubView();
		
		mAnim.setChecked(AppSettings.isOpenAnim());
		// Reports the size of the directory that holds the uair.db database; if measuring fails,
		// the label keeps its layout text.
		try {
			String cacheSize = CacheSizeUtils
					.formatSize(CacheSizeUtils.getDirectorySize(getDatabasePath("uair.db").getParentFile()));
			mCache.setContentsamllsubText(cacheSize);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		String versionText = "V"+AppInfoUtil.getVersionName();
		mVersionUpdate.setContentsamllsubText(versionText);
		
		dialog = new CommonDialog(SettingActivity.this);


		boolean data = AppSettings.isLocation();
		mTextONOFFViewLocation.setChecked(data);

		data = AppSettings.isUpdateData();
		mTextONOFFViewUpdate.setChecked(data);
		
		long interval = AppSettings.getUpdateDataInterval();
		mTVInterval.setContentsamllsubText(DateUtils.formatInterval(interval));
		String beginTime = AppSettings.getUpdateDataBegin();
		mTVBegin.setContentsamllsubText(beginTime);
		String endTime = AppSettings.getUpdateDataEnd();
		mTVEnd.setContentsamllsubText(endTime);
		// The network item shows one of the same two strings that confirmLis writes.
		if(AppSettings.isWifi())mTVNet.setContentsamllsubText("仅在WIFI下更新");
		else mTVNet.setContentsamllsubText("允许在2g/3g/4g下更新");
	}

	@Override
	public void doChecked(final TextONOFFView View, final boolean isChecked) {
		switch (View.getId()) {
		case R.id.basesetting_location:
			// Turning location off asks first and saves nothing until the user confirms; turning
			// it on is saved at once.
			if(!isChecked){
				dialog.setTitleText("信息提示");
				dialog.setMessage("关闭后，定位城市天气和足迹功能将失效，确定关闭吗？");
				dialog.setConfirmButton("确定", new View.OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						// isChecked is false on this branch, so confirming stores false.
						AppSettings.setLocation(isChecked);
						dialog.dismiss();
					}
				});
				dialog.setOnCancelListener(new DialogInterface.OnCancelListener(){

					@Override
					public void onCancel(DialogInterface dialog) {
						// On cancel the toggle goes back to its checked state, since the stored
						// value was never changed.
						View.setCheckedState(!isChecked, true);
					}

					});
				dialog.show();
			}else{
				AppSettings.setLocation(isChecked);
				View.setChecked(true);
			}
			break;
		case R.id.basesetting_update:
			// Saves the update toggle without starting the service.
			AppSettings.setUpdateData(isChecked);
			break;
		case R.id.basesetting_anim:
			AppSettings.setOpenAnim(isChecked);
		}
		
	}


	@Override
	public void doClick(final TextONOFFItemView view) {
		final int id = view.getId();
		String contentSub = view.getContentsmallsubText();
		String[] tTVsub_update_sections ;
		switch (id) { 
		case R.id.basesetting_update_version:
			if(!NetworkUtils.isNetworkAvailable(this)){
				Toast.makeText(this, "无法连接网络！", Toast.LENGTH_SHORT).show();
			}else{
				mUpdateHandler.checkUpdate();
			}
			break;
		case R.id.basesetting_cache:
			// The clear is skipped only when the label reads exactly "0".
			if(!mCache.getContentsmallsubText().equals("0")){
				mLoadingProgress.showProgress();
				// Posting the message lets this click return before the clearing runs in mHandler.
				mHandler.sendEmptyMessage(1);
			}
			break;
		case R.id.baseseting_update_view_inteval:
			final TimePickerDialog inteval = new TimePickerDialog(this, R.layout.dialog_setting_time, 0.4f);
			inteval.setTitleText("设置间隔时间");
			final String[] items = {"半小时" ,"1小时(推荐)", "2小时", "4小时", "6小时" };  
			// The label shows "1小时" without the recommendation suffix, so it is mapped back to the
			// list entry before the lookup; for example "1小时" becomes "1小时(推荐)" and gets index 1.
			if(contentSub.equals("1小时"))contentSub = "1小时(推荐)";
			inteval.setOptions(items,DateUtils.indexOf(contentSub,items));
			inteval.setConfirmButton("确定",new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					int i = inteval.getSelectedIndex();
					// Strips the suffix again for display, so the label and the list keep the same
					// mapping the next time.
					if(items[i].equals("1小时(推荐)"))view.setContentsamllsubText("1小时");
					else view.setContentsamllsubText(items[i]);
					// The chosen entry is turned into a stored interval, and the service is
					// started with the new setting.
					AppSettings.setUpdateDataInterval(DateUtils.parseInterval(items[i]));
					SettingActivity.this.startService(new Intent(SettingActivity.this, UAirService.class));
					inteval.dismiss();
				}
			});
			inteval.show();
			break;
		case R.id.baseseting_update_view_begin:
			 
			// The label must read "HH:MM"; text without a colon would make the index 1 access
			// throw.
			tTVsub_update_sections = contentSub.split(":");
			final int hourBegin = DateUtils.parseInt(tTVsub_update_sections[0]);
			final int minuteBegin = DateUtils.parseInt(tTVsub_update_sections[1]);
			final TimePickerDialog begin = new TimePickerDialog(this, R.layout.dialog_setting_time, 0.4f);
			begin.setTitleText("更新开始时间");
			begin.setConfirmButton("确定", new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					int beginHour = begin.getHour();
					int beginMinute = begin.getMinute();
					// Pads both parts to two digits, so hour 7 and minute 5 give "07:05".
					String beginTime = new Formatter().format("%02d", beginHour) + ":" + new Formatter().format("%02d", beginMinute);
					String endTime = AppSettings.getUpdateDataEnd();
					// A begin time equal to or later than the stored end is refused with a toast
					// and nothing is saved; the dialog closes either way.
					if(DateUtils.isLaterOrEqual(beginTime, endTime)){
						showMsgToast("更新开始时间不可以晚于或等于结束时间，请重新设置!");
					}else{
						view.setContentsamllsubText(beginTime);
						AppSettings.setUpdateDataBegin(beginTime);
						SettingActivity.this.startService(new Intent(SettingActivity.this, UAirService.class));
					}
					begin.dismiss();
				}
			});
			// The picker starts at the time parsed from the current label.
			begin.setHour(hourBegin);
			begin.setMinute(minuteBegin);
			begin.show();
			break;
		case R.id.baseseting_update_view_end:
			// Parses the label the same way as the begin item and has the same "HH:MM"
			// requirement.
			tTVsub_update_sections = contentSub.split(":");
			final int hourEnd =   DateUtils.parseInt(tTVsub_update_sections[0]);
			final int minuteEnd = DateUtils.parseInt(tTVsub_update_sections[1]);
			final TimePickerDialog end = new TimePickerDialog(this, R.layout.dialog_setting_time, 0.4f);
			end.setTitleText("更新结束时间");
			end.setConfirmButton("确定", new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					int endHour = end.getHour();
					int endMinute = end.getMinute();
					String endTime = new Formatter().format("%02d", endHour) + ":" + new Formatter().format("%02d", endMinute);
					String beginTime = AppSettings.getUpdateDataBegin();
					// Same check as for the begin time, with the new end compared against the
					// stored begin, so equal times are refused too.
					if(DateUtils.isLaterOrEqual(beginTime, endTime)){
						showMsgToast("更新结束时间不可以早于或等于开始时间，请重新设置!");
					}else{
						view.setContentsamllsubText(endTime);
						AppSettings.setUpdateDataEnd(endTime);
						SettingActivity.this.startService(new Intent(SettingActivity.this, UAirService.class));
					}
					end.dismiss();
				}
			});
			end.setHour(hourEnd);
			end.setMinute(minuteEnd);
			end.show();
			break;
		case R.id.baseseting_update_view_net:
			// The dialog is built once and reused; checkLis and confirmLis come from initListener,
			// which onCreate runs before any tap can reach here.
			if(netDialog == null) {
				netDialog = new NetworkChoiceDialog(this);
				boolean net = AppSettings.isWifi();
				String[] btnNames = { "允许在2g/3g/4g下更新", "仅在WIFI下更新" };
				//允许在3g/4g更新 是 0  ||  仅在WiFi下更新 是 1
				netDialog.setOptions(btnNames);
				netDialog.setTitleText("网络选择");
				netDialog.setFirstOptionChecked(!net);
				netDialog.setOnCheckedChangeListener(checkLis);
				netDialog.setConfirmButton("确定", confirmLis);
			}
			// Every time the dialog opens, its selection is reset from the stored setting,
			// dropping any unconfirmed choice from an earlier opening.
			boolean net = AppSettings.isWifi();
			netDialog.setFirstOptionChecked(net?false:true);
			// The listener may not fire when the shown option is already checked, so the pending
			// choice starts from the stored setting.
			curChecked = net;
			netDialog.show();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.basesetting_activity);
		// Used only by the version item to check for updates.
		mUpdateHandler = new UpdateHandler(this, true);
		mCacheController = new CacheCleaner();
		//清除缓存时：加个小菊花
		mLoadingProgress = (MyUpdateProgressBar) findViewById(R.id.basesetting_progress_loading);
		mLoadingProgress.setTextContent("清除缓存中...");
		// The overlay starts hidden and is shown only while the cache is being cleared.
		mLoadingProgress.hideProgress();
		
		//均为findViewById+默认设置
		initView();
		//添加监听
		initListener();
	}


	@Override
	public void onPause() {
		super.onPause();
		// Ends the page session that onResume started and pauses the agent for this activity.
		MobclickAgent.onPageEnd(mPageName);
		MobclickAgent.onPause(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Starts a page session under mPageName and resumes the agent for this activity.
		MobclickAgent.onPageStart(mPageName);
		MobclickAgent.onResume(this);
	}
	
}
