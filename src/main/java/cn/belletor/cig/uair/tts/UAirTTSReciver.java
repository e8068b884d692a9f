/*
 * Schedules a daily broadcast alarm. When the alarm fires, it fetches weather for the first saved
 * city, then a second data set by coordinates, and hands both to a TTSControl to be spoken; if the
 * first request fails, it uses a locally cached weather record instead. onReceive gates on d.d(),
 * a connectivity check and a same-day date comparison, and TTS() creates the shared ttsControl
 * field that both callback classes need to be non-null with clockTTS set. WeatherUpdateView chains
 * into UpdateViewCityInfo, which speaks, passes today's date to d.a(String) and clears ttsControl.
 * On API 19 and later each alarm fires once, so the receive path schedules the next one through
 * repeatTTSAlarm.
 */
package cn.belletor.cig.uair.tts;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;
import android.widget.Toast;

import cn.belletor.cig.uair.a.ad;
import cn.belletor.cig.uair.a.s;
import cn.belletor.cig.uair.app.d;
import cn.belletor.cig.uair.dao.j;
import cn.belletor.cig.uair.entity.CityArea;
import cn.belletor.cig.uair.entity.MSRA_AirInfo;
import cn.belletor.cig.uair.entity.SWA_WeatherEntity;
import cn.belletor.cig.uair.util.ah;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import net.iaf.framework.a.b;
import net.iaf.framework.exception.IException;

public class UAirTTSReciver extends BroadcastReceiver {

	/**
	 * The receiver's action check, cancelling and scheduling all use this action, so their Intents
	 * and PendingIntents refer to the same alarm.
	 */
	private static final String ACIONT_TTS_UPDATA_DATA = "cn.belletor.cig.uair.tts.TTS_CLOCK";
	/**
	 * 1000*60*60*24 = 86,400,000 ms, used only as the setRepeating interval below API 19.
	 */
	private static final int UPDATE_DATA_PERIOD = 1000 * 60 * 60 * 24;// 一天
	/**
	 * Created by TTS() or TTSExact() with clockTTS true. The callbacks speak through it only while
	 * it is non-null with that flag set, and they set it to null after speaking or on an error, so
	 * a later callback on this receiver does nothing.
	 */
	TTSControl ttsControl;
	private static final String TAG = "UAirTTSReciver";
 
	/**
	 * Sent as the "type" key, together with areaId, when reading the cached weather record.
	 */
	private final String TYPE = "weather";
	/**
	 * Created on first use in onReceive and reused after that.
	 */
	private ad smartWeatherController = null;
	s msraController = null;
	/**
	 * Set to the first city's area id in onReceive just before the weather request, so
	 * withoutData() reads the cache for the same city the request asked for; it stays empty until
	 * then.
	 */
	private String areaId= "" ;
	 
	//委派模式。如果网络有问题，则直接播报本地缓存
  		class WeatherUpdateView extends net.iaf.framework.b.d<SWA_WeatherEntity> {
  			
  			/**
  			 * Runs after the weather request succeeds. It picks coordinates, hands the weather to
  			 * ttsControl, then starts the UpdateViewCityInfo request; speaking happens in that
  			 * second callback, not here.
  			 */
  			@Override
  			public void onPostExecute(SWA_WeatherEntity result) {
  				FileHelper.getInstance().infoSaveToSD("Step.txt",getCurTime() + "\r\n" +"WeatherUpdateView onPostExecute() \r\n");
  				try {
	  				String longitude = result.getAreaInfo().getLongitude();
	  				String latitude = result.getAreaInfo().getLatitude();

	  				// Expects a non-empty city list; onReceive returns early on an empty list
	  				// before starting this request.
	  				CityArea firstCity = cn.belletor.cig.uair.app.b.b().a().get(0);

	  				// For the located city, the coordinates come from d.n() and d.o() instead of
	  				// from the weather result.
	  				if (firstCity.isLocateCity() ) {
	  					longitude = d.n();
	  					latitude = d.o();

	  				}
  				
	  				 // A null ttsControl means TTS() did not arm speaking, or an earlier step
	  				 // already spoke or failed, so nothing further happens.
	  				 if (ttsControl != null && ttsControl.clockTTS == true) {
	  					try {
		  					if (d.d()) {
		  						
								String TTSdate = d.a();
							    Date now = new Date();
							    String curReviewDate = new SimpleDateFormat("yyyy-MM-dd").format(now);
								// If today's yyyy-MM-dd string equals d.a(), the method returns
								// before storing the weather or starting the second request.
								if (curReviewDate.equals(TTSdate)) {
									return;
								}
								
								FileHelper.getInstance().infoSaveToSD("Step.txt",getCurTime() + "\r\n" + "WeatherUpdateView  onPostExecute " +"ttsControl.setSWE(result) \r\n" + getCurTime() +"\r\n");
								ttsControl.setSWE(result);
								
							}
		  					
		  					if (msraController == null) {
		  						msraController = new s();
		  					}
		  					// Started whenever clockTTS is set, even when d.d() is false; latitude
		  					// is passed before longitude.
		  					msraController.a(new UpdateViewCityInfo(), latitude, longitude, "gps");
	  					}catch (Exception e) {
							Log.e("wawa", "isTTS UpdateViewCityInfo  " + e.getMessage());
							// Clearing clockTTS and ttsControl makes any later callback on this
							// receiver skip speaking.
							ttsControl.clockTTS = false;
							ttsControl = null;
							FileHelper.getInstance().infoSaveToSD("TTS_error.txt",
									"WeatherUpdateView onPostExecute ttsControl \r\n" + e.getMessage() + "\r\n");
						}
	  				}
	  				
  				}catch (Exception e) {
					// The outer catch covers failures in reading the result or the city list, such
					// as get(0) on an empty list; it only logs and leaves ttsControl untouched.
					Log.e(TAG, "WeatherUpdateView " + e.getMessage());
					FileHelper.getInstance().infoSaveToSD("TTS_error.txt","WeatherUpdateView  onPostExecute \r\n" + e.getMessage() + "\r\n");
				}
  			}
  			@Override
  			public void onException(IException e) {
  				// A failed weather request falls back to speaking from the local cache through
  				// withoutData() instead of stopping.
  				FileHelper.getInstance().infoSaveToSD("Step.txt",getCurTime() + "\r\n" + "WeatherUpdateView onException() \r\n");
  				Log.e(TAG, "WeatherUpdateView onException" + e.getMessage());
  				FileHelper.getInstance().infoSaveToSD("TTS_error.txt","WeatherUpdateView onException \r\n" + e.getMessage() +"\r\n");
  				withoutData();  				
  			}
  		}
  		
  		//委派模式。获取城市名称，再进行播报
  		class UpdateViewCityInfo extends net.iaf.framework.b.d<MSRA_AirInfo> {
  			@Override
  			public void onPostExecute(MSRA_AirInfo result) {
  				FileHelper.getInstance().infoSaveToSD("Step.txt",getCurTime() + "\r\n" +"UpdateViewCityInfo onPostExecute() \r\n");
  				try {
	  				 if (ttsControl != null && ttsControl.clockTTS == true) {
	  					try {
		  					if (d.d()) {
		  						
								String TTSdate = d.a();
							    Date now = new Date();
							    SimpleDateFormat format1 = new SimpleDateFormat("yyyy-MM-dd");
								String curReviewDate = format1.format(now);
								if (curReviewDate.equals(TTSdate)) {
									return;
								}
								
								FileHelper.getInstance().infoSaveToSD("Step.txt", getCurTime() + "\r\n" +"UpdateViewCityInfo  onPostExecute " +"ttsControl.initView(result) \r\n" );
								// If initView throws, d.a(curReviewDate) is skipped and the catch
								// clears ttsControl instead, so the date is stored only after
								// speaking succeeds.
								ttsControl.initView(result);
								d.a(curReviewDate);
								ttsControl = null;
							}
		  					
	  					}catch (Exception e) {
							Log.e("wawa", "isTTS UpdateViewCityInfo  " + e.getMessage());
							ttsControl.clockTTS = false;
							ttsControl = null;
							FileHelper.getInstance().infoSaveToSD("TTS_error.txt",
									"UpdateViewCityInfo onPostExecute ttsControl\r\n" + e.getMessage() + "\r\n");
						}
	  				}
	  				
  				}catch (Exception e) {
					Log.e(TAG, "UpdateViewCityInfo " + e.getMessage());
					FileHelper.getInstance().infoSaveToSD("TTS_error.txt","UpdateViewCityInfo  onPostExecute \r\n" + e.getMessage() + "\r\n");
				}
  			}
  			
  			@Override
  			public void onException(IException e) {
  				FileHelper.getInstance().infoSaveToSD("Step.txt",getCurTime() + "\r\n" +"UpdateViewCityInfo onException() \r\n");
  				 if (ttsControl != null && ttsControl.clockTTS == true) {
  					try {
	  					if (d.d()) {
	  						
							String TTSdate = d.a();
						    Date now = new Date();
						    SimpleDateFormat format1 = new SimpleDateFormat("yyyy-MM-dd");
							String curReviewDate = format1.format(now);
							if (curReviewDate.equals(TTSdate)) {
								return;
							}
							
							FileHelper.getInstance().infoSaveToSD("Step.txt", getCurTime() + "\r\n" +"UpdateViewCityInfo  onException ttsControl.initView() \r\n" );
							ttsControl.initView();
							d.a(curReviewDate);
							ttsControl = null;
						}
  					
  					} catch (Exception e1) {
						Log.e("wawa", "isTTS UpdateViewCityInfo  " + e1.getMessage());
						ttsControl.clockTTS = false;
						ttsControl = null;
						FileHelper.getInstance().infoSaveToSD("TTS_error.txt",
								"UpdateViewCityInfo onException ttsControl \r\n" + e1.getMessage() + "\r\n");
					}
  				}
  				// Logged on every failure of the second request, whether or not anything was
  				// spoken above.
  				Log.e(TAG, "UpdateViewCityInfo onException " + e.getMessage());
  				FileHelper.getInstance().infoSaveToSD("TTS_error.txt","UpdateViewCityInfo onException \r\n" + e.getMessage() +"\r\n");
  			}
  		}

	/**
	 * Arms speaking for this alarm. It creates a fresh TTSControl with clockTTS set and returns
	 * true only when d.d() is true and today's yyyy-MM-dd string differs from d.a(). Otherwise, or
	 * on any exception, it returns false and leaves ttsControl as it was. onReceive starts the
	 * weather request only on true.
	 */
	private Boolean TTS(Context context) {
		try {
			FileHelper.getInstance().infoSaveToSD("Step.txt",getCurTime() +"\r\n"+"TTS() \r\n");
			if (d.d()) {
				
				String TTSdate = d.a();
			    Date now = new Date();
			    SimpleDateFormat format1 = new SimpleDateFormat("yyyy-MM-dd");
			    SimpleDateFormat format2 = new SimpleDateFormat("HH:mm");
				String curReviewDate = format1.format(now);
				String curHHmm = format2.format(now);			    
				if (curReviewDate.equals(TTSdate)) {
					return false;
				}
				ttsControl = new TTSControl(context);
				ttsControl.clockTTS = true;
				return true;
				
			}
		} catch (Exception e) {
			Log.e(TAG, "TTS " + e.getMessage());
			FileHelper.getInstance().infoSaveToSD("TTS_error.txt","TTS " + e.getMessage() + "\r\n");
		}
		return false;
	}

	/**
	 * Same date check as TTS(), but it also requires ah.a to return true for the string from d.b()
	 * and the current HH:mm; because HH is 24-hour, 7:31 pm is passed as "19:31". It returns that
	 * result and creates ttsControl only when the result is true.
	 */
	private Boolean TTSExact(Context context) {
		try {
			if (d.d()) {
				String TTSdate = d.a();
			    Date now = new Date();
			    SimpleDateFormat format1 = new SimpleDateFormat("yyyy-MM-dd");
			    SimpleDateFormat format2 = new SimpleDateFormat("HH:mm");
				String curReviewDate = format1.format(now);
				String curHHmm = format2.format(now);	
				if (curReviewDate.equals(TTSdate)) {
					return false;
				}
				boolean isTTS = ah.a(d.b(), curHHmm); // 判断是否在可以提醒的时间内
				if (isTTS) {
					ttsControl = new TTSControl(context);
					ttsControl.clockTTS = true; // 闹钟提醒状态为true
				}
				return isTTS;
			}
		} catch (Exception e) {
			Log.e(TAG, "TTSExact " + e.getMessage());
			FileHelper.getInstance().infoSaveToSD("TTS_error.txt","TTSExact " + e.getMessage() + "\r\n");
		}
		return false;
	}

	/**
	 * 取消特定request_code的闹钟，如果没有，则初始化一个PendingIntent
	 * 
	 * @param context
	 */
	public static void cancleTTSAlarm(Context context) {
		// Request code 0 and FLAG_CANCEL_CURRENT are the same pair repeatTTSAlarm uses when
		// scheduling.
		cancleTTSAlarm(context, 0, PendingIntent.FLAG_CANCEL_CURRENT);
	}

	/**
	 * 取消特定request_code的闹钟,如果没有，则初始化一个PendingIntent
	 * 
	 * @param context
	 *            上下文
	 * @param requestCode
	 *            取消的请求id
	 * @param flag
	 *            PendingIntent的标志
	 */
	public static void cancleTTSAlarm(Context context, int requestCode,int flag) {
		try {
			AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
			Intent intent = new Intent(ACIONT_TTS_UPDATA_DATA);
 
			// am.cancel finds the scheduled alarm only if this PendingIntent matches it in action
			// and request code.
			PendingIntent sender = PendingIntent.getBroadcast(context,
					requestCode, intent, flag);
 
			am.cancel(sender);
 
		} catch (Exception e) {
			Log.e(TAG, "cancleTTSAlarm " + e.getMessage());
			FileHelper.getInstance().infoSaveToSD("TTS_error.txt","cancleTTSAlarm " + e.getMessage() +"\r\n");
		}
	}
	
	final String getCurTime() 
	{
	    // Builds the 24-hour yyyy-MM-dd HH:mm:ss timestamp that prefixes each Step.txt entry.
	    return new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date()); 
	}
	
	/**
	 * Reads one cached weather record matching areaId and TYPE through the j DAO. It returns null
	 * both when nothing matches and when the lookup throws, so a null result covers either case.
	 */
	private SWA_WeatherEntity getDayCacheFromLoacal(){
		FileHelper.getInstance().infoSaveToSD("Step.txt",getCurTime() + "\r\n"+"getDayCacheFromLoacal() \r\n");
		Map<String, String> params = new HashMap<String, String>();
		params.put("areaid", areaId);
		params.put("type", TYPE);
		SWA_WeatherEntity swaWeatherEntity;
		
		try {
			j<SWA_WeatherEntity> baseDao = new j<SWA_WeatherEntity>(new SWA_WeatherEntity());
			swaWeatherEntity = baseDao.d(params);
			if (swaWeatherEntity != null) {
				FileHelper.getInstance().infoSaveToSD("Step.txt",getCurTime() + "\r\n"+"getDayCacheFromLoacal() swaWeatherEntity != null \r\n");
			} else {
				FileHelper.getInstance().infoSaveToSD("Step.txt",getCurTime() + "\r\n"+"getDayCacheFromLoacal() swaWeatherEntity = null \r\n");
			}
		} catch (Exception e) {
			swaWeatherEntity = null;
		}
		return swaWeatherEntity;
	}
	
	//本地缓存播报
	final void withoutData() 
	{
		// Fallback used after the weather request fails. When a cached record exists, d.d() is
		// true and today's yyyy-MM-dd differs from d.a(), it calls initView with the cached
		// weather, passes today's date to d.a(String) and clears ttsControl. An empty cache makes
		// it do nothing. It relies on TTS() having created ttsControl earlier in the same chain.
		FileHelper.getInstance().infoSaveToSD("Step.txt",getCurTime() +"\r\n" + "withoutData() \r\n");
		SWA_WeatherEntity result = getDayCacheFromLoacal();
		if (result != null) {
			
			try {
				  if (d.d()) {

						String TTSdate = d.a();
						Date now = new Date();
						
						SimpleDateFormat format1 = new SimpleDateFormat(
								"yyyy-MM-dd");
						String curReviewDate = format1.format(now);
						if (!curReviewDate.equals(TTSdate)) {
							
							FileHelper.getInstance().infoSaveToSD("Step.txt", getCurTime() + "\r\n" +"withoutData  ttsControl.initView(result) \r\n" );
							ttsControl.initView(result);
							d.a(curReviewDate);
							ttsControl = null;

						}

					}
			} catch (Exception e) {
				ttsControl.clockTTS = false;
				ttsControl = null;
				FileHelper.getInstance().infoSaveToSD("TTS_error.txt","withoutData  ttsControl \r\n"+e.getMessage()+"\r\n");
			}
		}
	}
	
	/**
	 * 取消并重新设置闹钟，Field: requestCode， use default 0
	 * 
	 * @param context
	 */
	public static void repeatTTSAlarm(Context context) {

		// Computes the next alarm time from the HH:mm string returned by d.b(). For "07:30" at
		// 08:15, hour 8 is past 7, so today's date goes to d.a(String) and the alarm moves to
		// tomorrow at 07:30:00; at 06:50 it stays today at 07:30:00. Minutes decide only when the
		// hours are equal, and an equal minute keeps today. Any parse failure skips scheduling
		// through the outer catch.
		try {
			String exactHHMM = d.b();
			int hour, minute;
			String[] exactHHMMArray;

			// 获取被提醒的时刻
			try {
				// With neither ':' nor '：' the array has one element, so reading index 1 throws and the outer
				// catch leaves no alarm set.
				exactHHMMArray = exactHHMM.split("[:：]"); // 中文和英文冒号
			} catch (Exception e) {
				exactHHMMArray = exactHHMM.split("：");
			}

			// Integer.valueOf throws NumberFormatException on non-digits or surrounding spaces,
			// such as " 7"; the outer catch then logs and schedules nothing.
			hour = Integer.valueOf(exactHHMMArray[0]);
			minute = Integer.valueOf(exactHHMMArray[1]);	
			Date now = new Date();

			final Calendar c = Calendar.getInstance();
			c.setTime(now);

			// 如果此时的小时数大于提醒时间的小时数，说明已经过了提醒时间，那么将播报时间改为明天，然后添加到日历
			if (c.get(Calendar.HOUR_OF_DAY) > hour) {
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
				d.a(sdf.format(now));
				c.add(Calendar.DAY_OF_MONTH, 1);
			} else if (c.get(Calendar.HOUR_OF_DAY) == hour) {
				if (c.get(Calendar.MINUTE) > minute) {
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
					d.a(sdf.format(now));
					c.add(Calendar.DAY_OF_MONTH, 1);

				}
			}

			// Only hour, minute and second are set here; the milliseconds keep the value taken
			// from now.
			c.set(Calendar.HOUR_OF_DAY, hour);
			c.set(Calendar.MINUTE, minute);
			c.set(Calendar.SECOND, 0);
			String logInfo = "";
			logInfo = logInfo + "Android version : " + Build.VERSION.SDK_INT
					+ "\r\n";
			// The logged status mirrors the branch in the four-argument repeatTTSAlarm: below API
			// 19 the alarm repeats daily, and from 19 on it fires once.
			if (Build.VERSION.SDK_INT < 19) {
				logInfo = logInfo + "repeate status : " + "more" + "\r\n";
			} else {
				logInfo = logInfo + "repeate status : " + "once" + "\r\n";
			}

			logInfo = logInfo + "Timer : " + c.get(Calendar.YEAR) + "-"
					+ (c.get(Calendar.MONTH) + 1) + "-"
					+ c.get(Calendar.DAY_OF_MONTH);
			logInfo = logInfo + "   " + c.get(Calendar.HOUR_OF_DAY) + ":"
					+ c.get(Calendar.MINUTE) + ":" + c.get(Calendar.SECOND);

			// hh is the 12-hour clock with no AM/PM marker, so 14:05 is logged as 02:05.
			SimpleDateFormat curSdf = new SimpleDateFormat(
					"yyyy-MM-dd hh:mm:ss");
			String curtime = curSdf.format(new Date());
			logInfo = logInfo + "\r\n" + "curTime : " + curtime + "\r\n";
			FileHelper.getInstance().infoSaveToSD(logInfo);
			repeatTTSAlarm(context, 0, PendingIntent.FLAG_CANCEL_CURRENT,c.getTimeInMillis());
		} catch (Exception e) {
			Log.e(TAG, "repeatTTSAlarm " + e.getMessage());
			FileHelper.getInstance().infoSaveToSD("TTS_error.txt","repeatTTSAlarm(Context context) \r\n" + e.getMessage() +"\r\n");
		}
	}

	/**
	 * @param context
	 * @param requestCode
	 *            =0 请求码
	 * @param flag
	 *            PendingIntent的标志
	 * @param millis
	 *            重设闹钟的时间 一定是UTC时间
	 */
	@SuppressLint("NewApi")
	public static void repeatTTSAlarm(Context context, int requestCode,int flag, long millis) {
		try {
			AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
			Intent intent = new Intent(ACIONT_TTS_UPDATA_DATA);
			PendingIntent sender = PendingIntent.getBroadcast(context,requestCode, intent, flag);
 
			// From API 19 on, setExact fires once at millis on the wall clock, waking the device,
			// so onReceive must schedule every following run itself. Below 19, setRepeating fires
			// again every UPDATE_DATA_PERIOD starting from millis.
			if (android.os.Build.VERSION.SDK_INT >= 19) {
				am.setExact(AlarmManager.RTC_WAKEUP, millis,sender);
			} else {
				am.setRepeating(AlarmManager.RTC_WAKEUP, millis,UPDATE_DATA_PERIOD, sender);
			}
 
		} catch (Exception e) {
			Log.e(TAG, "repeatTTSAlarm " + e.getMessage());
			FileHelper.getInstance().infoSaveToSD("TTS_error.txt","repeatTTSAlarm " + e.getMessage() + "\r\n");
		}
	}

	/**
	 * Shorthand using request code 0 and FLAG_CANCEL_CURRENT; millis is wall-clock time in
	 * milliseconds since the epoch, as RTC_WAKEUP expects.
	 */
	public static void repeatTTSAlarm(Context context, long millis) {
		repeatTTSAlarm(context, 0, PendingIntent.FLAG_CANCEL_CURRENT, millis);
	}

	/**
	 * Called after each alarm on API 19 and later. With flag true (TTS() armed speaking), the
	 * alarm always moves to tomorrow at d.b()'s time without calling d.a(String). With flag false
	 * it follows repeatTTSAlarm(Context), except that an equal minute also moves to tomorrow: for
	 * "07:30" at 07:30:04 the hours match and 30 >= 30, so the alarm is set for tomorrow at
	 * 07:30:00.
	 */
	private static void repeatTTSAlarm(Context context, boolean flag) {

		try {
			String exactHHMM = d.b();
			int hour, minute;
			String[] exactHHMMArray;

			// 获取被提醒的时刻
			try {
				exactHHMMArray = exactHHMM.split("[:：]"); // 中文和英文冒号
			} catch (Exception e) {
				exactHHMMArray = exactHHMM.split("：");
			}

			hour = Integer.valueOf(exactHHMMArray[0]);
			minute = Integer.valueOf(exactHHMMArray[1]);
			Date now = new Date();
			final Calendar c = Calendar.getInstance();
			c.setTime(now);

			if (flag) {
				// Only the day changes here, and hour, minute and second are set below; Calendar
				// rolls month ends, so the 31st of a 31-day month becomes the 1st.
				c.add(Calendar.DAY_OF_MONTH, 1);
			} else {
				if (c.get(Calendar.HOUR_OF_DAY) > hour) {
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
					d.a(sdf.format(now));
					c.add(Calendar.DAY_OF_MONTH, 1);
				} else if (c.get(Calendar.HOUR_OF_DAY) == hour) {
					if (c.get(Calendar.MINUTE) >= minute) {
						SimpleDateFormat sdf = new SimpleDateFormat(
								"yyyy-MM-dd");
						d.a(sdf.format(now));
						c.add(Calendar.DAY_OF_MONTH, 1);

					}
				}
			}

			c.set(Calendar.HOUR_OF_DAY, hour);
			c.set(Calendar.MINUTE, minute);
			c.set(Calendar.SECOND, 0);
			String logInfo = "";
			logInfo = logInfo + "--onReceive--" + "\r\n";
			logInfo = logInfo + "Android version : " + Build.VERSION.SDK_INT
					+ "\r\n";
			if (Build.VERSION.SDK_INT < 19) {
				logInfo = logInfo + "repeate status : " + "more" + "\r\n";
			} else {
				logInfo = logInfo + "repeate status : " + "once" + "\r\n";
			}

			logInfo = logInfo + "Timer : " + c.get(Calendar.YEAR) + "-"
					+ (c.get(Calendar.MONTH) + 1) + "-"
					+ c.get(Calendar.DAY_OF_MONTH);
			logInfo = logInfo + "   " + c.get(Calendar.HOUR_OF_DAY) + ":"
					+ c.get(Calendar.MINUTE) + ":" + c.get(Calendar.SECOND);

			SimpleDateFormat curSdf = new SimpleDateFormat(
					"yyyy-MM-dd hh:mm:ss");
			String curtime = curSdf.format(new Date());
			logInfo = logInfo + "\r\n" + "curTime : " + curtime + "\r\n";
			FileHelper.getInstance().infoSaveToSD(logInfo);
			
			repeatTTSAlarm(context, 0, PendingIntent.FLAG_CANCEL_CURRENT, c.getTimeInMillis());
		} catch (Exception e) {
			Log.e(TAG, "repeatTTSAlarm " + e.getMessage());
			FileHelper.getInstance().infoSaveToSD("TTS_error.txt","repeatTTSAlarm(Context context, boolean flag) \r\n" + e.getMessage() +"\r\n");	
		}
	}

	/**
	 * Handles the alarm action and time or date changes. For the alarm it does nothing unless
	 * d.d() is true. It then either only reschedules, or arms speaking through TTS(), starts the
	 * weather request for the first saved city and reschedules with hasPlay. A TIME_SET or
	 * DATE_CHANGED broadcast resets the stored date and recomputes the alarm from the configured
	 * time.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		try {
			// Stays false unless TTS() arms speaking; it is passed to repeatTTSAlarm, where true
			// moves the alarm straight to tomorrow.
			boolean hasPlay = false;
			FileHelper.getInstance().infoSaveToSD("Step.txt",getCurTime() +"\r\n"+"onReceive() \r\n");		

			String action = intent.getAction();// 操作类型
			// ---------------写日志文件---------------
			SimpleDateFormat curSdf = new SimpleDateFormat(
					"yyyy-MM-dd hh:mm:ss");
			String curtime = "Receive Time : " + curSdf.format(new Date())
					+ "\r\n";
			curtime = curtime + "Action : " + action + "\r\n";
			FileHelper.getInstance().infoSaveToSD("TTSReceiveAction.txt",curtime + "\r\n");
			// ----------------------------------------

			if (ACIONT_TTS_UPDATA_DATA.equals(action)) {
				if (d.d()) { // 如果打开AirTTS
					// No request is made in this branch. On API 19 and later only the next
					// one-shot alarm is set, since below 19 the repeating alarm keeps firing on
					// its own.
					if (!hasInternet()) {
						FileHelper.getInstance().infoSaveToSD("Step.txt",getCurTime() +"\r\n"+" Pls check your net ! \r\n");	
						if (Build.VERSION.SDK_INT >= 19) {
							repeatTTSAlarm(context, false);
						}
					} else {
						boolean hasWiFi = net.iaf.framework.e.d.b(context); // 是否是wifi
						boolean isWiFiPlay = d.A(); // WIFI播报开关
						// Equivalent to !(isWiFiPlay && hasWiFi): the request path is skipped only
						// when both are true.
						if ((isWiFiPlay && !hasWiFi) || !isWiFiPlay) {
							hasPlay = TTS(context); // 判断是否播报天气，如果需要，则进行网络请求，获取天气数据，然后播报TTS
							if (hasPlay) {

								ArrayList<CityArea> arrayList = cn.belletor.cig.uair.app.b.b().a();
								if (arrayList.size() == 0) {
									// Returning here skips the rescheduling below, so on API
									// 19+ the next alarm is set first.
									if (Build.VERSION.SDK_INT >= 19) {
										repeatTTSAlarm(context, hasPlay);
									}
									return;
								}

								if (smartWeatherController == null) {
									smartWeatherController = new ad();
								}
								// Stored before the request so withoutData() can read the cache
								// for this same city if the request fails.
								areaId = arrayList.get(0).getAreaid();
								
								// Returns before anything is spoken; the callbacks run later and
								// share this receiver's ttsControl and areaId fields.
								smartWeatherController.a(new WeatherUpdateView(), arrayList.get(0).getAreaid());
								
							} 
							FileHelper.getInstance().infoSaveToSD(curtime + " play status : " + hasPlay + "\r\n");
						} else {
							Toast.makeText(context, "请检查网络 ", Toast.LENGTH_LONG).show();
							FileHelper.getInstance().infoSaveToSD(curtime+ " Pls check your net !"+"\r\n");
						}

						// Runs after both branches above, including when speaking was not armed,
						// so the chain of one-shot alarms continues.
						if (Build.VERSION.SDK_INT >= 19) {
							repeatTTSAlarm(context, hasPlay);
						}
					}
				}
			} else if (action.equals("android.intent.action.TIME_SET")|| action.equals("android.intent.action.DATE_CHANGED")) {
				// Overwrites the value the same-day checks compare d.a() against with a fixed
				// string, then recomputes the alarm for the changed clock or date.
				d.a("2014-05-10");
				repeatTTSAlarm(context);
			}

		} catch (Exception e) {
			Log.e(TAG, "onReceive " + e.getMessage());
			FileHelper.getInstance().infoSaveToSD("TTS_error.txt","onReceive " + e.getMessage() + "\r\n");
		}
	}
 
	/**
	 * Returns false when net.iaf.framework.e.d.a(b.a()) is false. When that check is true, it
	 * returns false only if d.A() and net.iaf.framework.e.d.b(b.a()) are both true, and true
	 * otherwise. Both checks use b.a(), not the Context onReceive was given.
	 */
	private boolean hasInternet() {
		return net.iaf.framework.e.d.a(b.a()) ? (d .A() && net.iaf.framework.e.d
				.b(b.a())) ? false : true : false;
	}
}
