/*
 * Backs a settings screen with toggles for animation, speech playback and timed playback, plus
 * rows that pick the speech voice, speech content and start time, check for app updates and clear
 * the cache. onCreate builds the views, fills them from AppSettings, then wires the header button
 * and two radio listeners. doClick and doChecked are the callbacks for row taps and toggle
 * changes. The radio listeners write mCurSpeech and mCurText as the user picks, and saveSeleted
 * persists them when a dialog is confirmed. Cache clearing is handed to mHandler, which resets the
 * size label and hides the progress bar.
 */
package cn.belletor.cig.uair.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import cn.belletor.cig.uair.R;
import cn.belletor.cig.uair.app.AppSettings;
import cn.belletor.cig.uair.controller.CacheCleaner;
import cn.belletor.cig.uair.tts.TTSController;
import cn.belletor.cig.uair.tts.TTSUtil;
import cn.belletor.cig.uair.util.CacheSizeUtils;
import cn.belletor.cig.uair.util.DateUtils;
import cn.belletor.cig.uair.util.UpdateHandler;
import cn.belletor.cig.uair.view.MyUpdateProgressBar;
import cn.belletor.cig.uair.view.RadioDialog;
import cn.belletor.cig.uair.view.TextONOFFItemView;
import cn.belletor.cig.uair.view.TextONOFFView;
import cn.belletor.cig.uair.view.TimePickerDialog;

import com.umeng.analytics.MobclickAgent;


import net.iaf.framework.activity.BaseActivity;
import net.iaf.framework.util.AppInfoUtil;
import net.iaf.framework.util.NetworkUtils;

public class SettingMoreActivity extends BaseActivity implements TextONOFFItemView.OnDoClickListener, TextONOFFView.OnCheckedListener{
    public static final String TAG = "SettingMoreActivity";

    private LinearLayout mHeadViewLeft;
	private TextView mTitle;
	private TextONOFFView mAnim;
	private TextONOFFView mAudio;
	private TextONOFFItemView mAudioS;
	private TextONOFFItemView mAudioT;
	private TextONOFFItemView mAudioTime;
	private TextONOFFItemView mVersionUpdate;
	private TextONOFFItemView mCache;
	private TextONOFFView mTiming;
	private CacheCleaner mCacheController;
	private UpdateHandler mUpdateHandler;
	private MyUpdateProgressBar mLoadingProgress;
	private View subView;
	private View timingView;
	private RadioDialog SpeechDailog;
	private RadioDialog TextDailog;
	
	/**
	 * These defaults are replaced in initView by the stored types; they index TTSSTypes (0 to 3)
	 * and TTSTTypes (0 to 2).
	 */
	private int mCurSpeech = 2;
	private int mCurText = 2;
	private String[] TTSSTypes = {"冰冰（职业）", "娜娜（柔美）", "大伟（暖男）", "小志（粤语）"};
	private String[] TTSTTypes = {"实时播报", "今明播报", "三天预报"};
	/**
	 * Current start time as "HH:mm" text, loaded from settings and updated when the time dialog
	 * confirms a new value; passed to initTimeDialog to preset the picker.
	 */
	private String ttsTime = "";
	private TimePickerDialog beginDialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settingmore_view);
		mUpdateHandler = new UpdateHandler(this, true);
		mCacheController = new CacheCleaner();
		// The progress bar starts hidden and is shown only while a cache clear is pending.
		mLoadingProgress = (MyUpdateProgressBar)findViewById(R.id.progress_loading);
		mLoadingProgress.setTextContent("清除缓存中...");
		mLoadingProgress.hide();
		// A failure in initView is only logged, and initListener still runs; initListener needs
		// mHeadViewLeft from initView, and the radio listeners it builds must exist before a
		// dialog is first opened.
		try {
			initView();
		} catch (Exception e) {
			Log.e("wawa", "initView " + e.getMessage());
		}
		initListener();
	};
	
	private void initListener(){
		mHeadViewLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
		// Maps the checked button to a voice index 0 to 3, with any other id falling back to 0;
		// the value is stored at once, before the dialog is confirmed.
		mSpeechGroupLis = new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (group.getCheckedRadioButtonId()) {
				case R.id.dialog_tts_1:
					mCurSpeech =0;
					break;
				
				case R.id.dialog_tts_2:
					mCurSpeech =1;
					break;
					
				case R.id.dialog_tts_3:
					mCurSpeech =2;
					break;
					
				case R.id.dialog_tts_4:
					mCurSpeech =3;
					break;

				default:
					mCurSpeech =0;
					break;
				}
                
            }
		};
		
		// Uses the same ids as the voice dialog but only three choices, so the content index is 0
		// to 2 with fallback 0.
		mTextGroupLis = new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (group.getCheckedRadioButtonId()) {
				case R.id.dialog_tts_1:
					mCurText =0;
					break;
				
				case R.id.dialog_tts_2:
					mCurText =1;
					break;
					
				case R.id.dialog_tts_3:
					mCurText =2;
					break;

				default:
					mCurText =0;
					break;
				}
                
            }
		};
	}
	
	@SuppressLint("InflateParams") private void initView() {
		mHeadViewLeft = (LinearLayout)findViewById(R.id.setting_head_view_left);
		mTitle = (TextView)findViewById(R.id.setting_head_view_title);
		mTitle.setText("更多设置");
		
		mAnim = (TextONOFFView)findViewById(R.id.activity_settingmore_anim);
		// Both sub-layouts are inflated without a parent and handed to their toggles through
		// attachSubView, so their rows must be found through subView and timingView rather than
		// the activity.
		subView = LayoutInflater.from(this).inflate(R.layout.activity_settingmore_tts,null);
		Log.e("wawa", "initView step 1");
		timingView = LayoutInflater.from(this).inflate(R.layout.activity_settingmore_tts_timing,null);
		Log.e("wawa", "initView step 2");
		mAudio = (TextONOFFView)findViewById(R.id.activity_settingmore_audio_switch);
		Log.e("wawa", "initView step 3");
		mTiming = (TextONOFFView)findViewById(R.id.activity_settingmore_timing_switch);
		Log.e("wawa", "initView step 4");
		mVersionUpdate = (TextONOFFItemView)findViewById(R.id.activity_settingmore_update);
		mCache = (TextONOFFItemView)findViewById(R.id.activity_settingmore_cache);
		mAudioS = (TextONOFFItemView)subView.findViewById(R.id.activity_settingmore_audio_s);
		mAudioT = (TextONOFFItemView)subView.findViewById(R.id.activity_settingmore_audio_t);
		mAudioTime = (TextONOFFItemView)timingView.findViewById(R.id.activity_settingmore_audio_begin);
		mAudioTime.showArrow();
		mAudio.attachSubView(subView);
		mTiming.attachSubView(timingView);
		mAudioT.showArrow();
		mVersionUpdate.showArrow();
		mCache.showArrow();
		mAudioS.showArrow();
		
		mAnim.setChecked(AppSettings.isOpenAnim());
		mAudio.setChecked(AppSettings.isTts());
		mTiming.setChecked(AppSettings.isTtsTiming());
		ttsTime = AppSettings.getTtsTime();
		mAudioTime.setContentsamllsubText(AppSettings.getTtsTime());
		String size;
		try {
			// Measures the folder that holds uair.db; if this throws, the cache row simply shows
			// no size.
			size = CacheSizeUtils.formatSize(CacheSizeUtils.getDirectorySize(getDatabasePath("uair.db").getParentFile()));
			mCache.setContentsamllsubText(size);
		} catch (Exception e) {
			e.printStackTrace();
		}
		String version = "V" + AppInfoUtil.getVersionName();
		mVersionUpdate.setContentsamllsubText(version);
		mCurSpeech = AppSettings.getTtsSpeechType();
		// A stored index outside the array throws here; onCreate catches it, so the remaining
		// lines of initView are skipped.
		mAudioS.setContentsamllsubText(TTSSTypes[mCurSpeech]);
		mCurText = AppSettings.getTtsTextType();
		mAudioT.setContentsamllsubText(TTSTTypes[mCurText]);
		// 关闭定时语音播报
		mAudio.setVisibility(View.GONE);
		mAudioTime.setVisibility(View.GONE);
		mTiming.setVisibility(View.GONE);
	}
	
	@Override
	public void doClick(TextONOFFItemView view) {
		switch (view.getId()) {
		case R.id.activity_settingmore_audio_s:
			initSDialog();
			break;
			
		case R.id.activity_settingmore_audio_t:
			initTDialog();
			break;
			
		case R.id.activity_settingmore_audio_begin:
			initTimeDialog(ttsTime);
			break;
		case R.id.activity_settingmore_update:
            if(!NetworkUtils.isNetworkAvailable(this)){
                Toast.makeText(this, "无法连接网络！", Toast.LENGTH_SHORT).show();
            }else{
            	mUpdateHandler.checkUpdate();
            }
			break;
		case R.id.activity_settingmore_cache:
			// Clears only when the label is not exactly "0"; the handler later writes "0KB", which
			// does not match, so another tap clears again.
			if(!mCache.getContentsmallsubText().equals("0"))
		       {
			mLoadingProgress.show();
			// Message 1 tells mHandler to clear; the clear runs later, when the handler processes
			// the message, not inside this tap.
			mHandler.sendEmptyMessage(1);
		       }
			break;
			
		default:
			break;
		}
	}

	@Override
	public void doChecked(TextONOFFView view, boolean isChecked) {
		switch (view.getId()) {
		case R.id.activity_settingmore_anim:
			AppSettings.setOpenAnim(isChecked);
			break;
		case R.id.activity_settingmore_audio_switch:
			AppSettings.setTts(isChecked);
			break;
		case R.id.activity_settingmore_timing_switch:
			// The setting is saved before scheduling, so it stays changed even if the alarm calls
			// below throw and the exception is dropped. Turning off cancels pending speech and the
			// alarm; turning on sets a repeating alarm.
			AppSettings.setTtsTiming(isChecked);
			try {
				Log.e("TTS", "isChecked "+isChecked);
				if (!isChecked) {
					TTSController.getInstance().forceCancelAll();
					TTSUtil.cancleTTSAlarm(this);
				} else {
					TTSUtil.repeatTTSAlarm(this);
				}
			} catch (Exception e) {
				
			}
			break;
		default:
			break;
		}
	}
	
	public void initSDialog() {
		try {
			// The dialog is built once and reused; later opens only reselect the current index,
			// which may be a pick made earlier but never confirmed.
			if (SpeechDailog == null) {
				SpeechDailog = new RadioDialog(this);
				SpeechDailog.setItems(TTSSTypes);
				SpeechDailog.setSelected(mCurSpeech);
				SpeechDailog.setCheckedListener(mSpeechGroupLis);
				SpeechDailog.setTitle("语音播报风格");
				SpeechDailog.setPositiveButton("确定", new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
							saveSeleted(false);
					}
				});
				
			} else {
				SpeechDailog.setSelected(mCurSpeech);
			}
			SpeechDailog.show();	
		} catch (Exception e) {
			
		}
		
	}
	
	public void initTDialog() {
		try {
			// Built once like the voice dialog, but with setTextItems for the content choices and
			// saveSeleted(true) on confirm.
			if (TextDailog == null) {
				TextDailog = new RadioDialog(this);
				TextDailog.setTextItems(TTSTTypes);
				TextDailog.setSelected(mCurText);
				TextDailog.setCheckedListener(mTextGroupLis);
				TextDailog.setTitle("语音播报内容");
				TextDailog.setPositiveButton("确定", new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						saveSeleted(true);
					}
				});
				
			} else {
				TextDailog.setSelected(mCurText);
			}
			TextDailog.show();
		} catch (Exception e) {
			
		}
		
	}
	
	@SuppressLint("DefaultLocale") public void initTimeDialog(String strTime) {
        String[] parts;
        // Expects "HH:mm". Text without ':' or '：' yields a single part, so parts[1] throws and the
        // dialog is not shown.
        try {
            // Example: "07:30" splits into "07" and "30", which DateUtils.parseInt turns into hour
            // and minute. A null strTime throws here and again in the fallback, so the method
            // returns.
            parts = strTime.split("[:：]");
        } catch (Exception e) {
			try {
				parts = strTime.split("：");
			} catch (Exception e2) {
				return;
			}
		}
        try {
			int hour = DateUtils.parseInt(parts[0]);
			int minute = DateUtils.parseInt(parts[1]);
			// The dialog is built once; its button reads the picker each time, and setHour and
			// setMinute below preset it on every open.
			if (beginDialog == null) {
				beginDialog = new TimePickerDialog(this, R.layout.dialog_setting_time, 0.4f);
				beginDialog.setTitle("设置开始时间");
				beginDialog.setCancelable(true);
				beginDialog.setPositiveButton("确定", new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						int hour = beginDialog.getHour();
						int minute = beginDialog.getMinute();
						// Example: hour 7 and minute 5 give "07:05". Only a change from the stored
						// time updates ttsTime, the label, the done marker and the stored time,
						// then reschedules the alarm; the dialog closes either way.
						final String format = String.format("%02d:%02d", hour, minute);
						if (!format.equals(AppSettings.getTtsTime())) {
							ttsTime = format;
							mAudioTime.setContentsamllsubText(format); 
							AppSettings.setTtsDone("2014-05-10");
							AppSettings.setTtsTime(format);
							TTSUtil.repeatTTSAlarm(SettingMoreActivity.this);
						}
						beginDialog.dismiss();
					}
				});
			}
			beginDialog.setHour(hour);
			beginDialog.setMinute(minute);
			beginDialog.show();
		} catch (Exception e) {
			
		}
        
    }

	@Override
	public void onResume() {
		super.onResume();
		// Page start here is paired with page end in onPause under the same mPageName.
		MobclickAgent.onPageStart(mPageName);
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(mPageName);
		MobclickAgent.onPause(this);
	}
	
	private static final String mPageName = "Setting/More";
	private RadioGroup.OnCheckedChangeListener mSpeechGroupLis;
	private RadioGroup.OnCheckedChangeListener mTextGroupLis;
	
	/**
	 * Created in a field initializer, so it uses the looper of the thread that constructs the
	 * activity. Only message 1 clears the cache, but any message resets the label to "0KB" and
	 * hides the progress bar.
	 */
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what==1) {
				mCacheController.clearCache();
			}
			try {
				mCache.setContentsamllsubText("0KB");
			} catch (Exception e) {
				e.printStackTrace();
			}
			mLoadingProgress.hide();
		};
	};
	
	/**
	 * Called from a dialog's confirm button, with isText choosing which one. An out-of-range index
	 * shows a retry prompt in the row but is still saved, and the dialog whose button made the
	 * call is dismissed.
	 */
	public void saveSeleted(boolean isText) {
		try {
			if (isText) {
				if (mCurText>-1&&mCurText<3) {
					mAudioT.setContentsamllsubText(TTSTTypes[mCurText]);
				}else {
					mAudioT.setContentsamllsubText("请重新选择");
				}
				AppSettings.setTtsTextType(mCurText);
				TextDailog.dismiss();
			}else {
				if (mCurSpeech>-1&&mCurSpeech<4) {
					mAudioS.setContentsamllsubText(TTSSTypes[mCurSpeech]);
				}else {
					mAudioS.setContentsamllsubText("请重新选择");
				}
				AppSettings.setTtsSpeechType(mCurSpeech);
				SpeechDailog.dismiss();
			}
		} catch (Exception e) {
		}
		
	}
}
