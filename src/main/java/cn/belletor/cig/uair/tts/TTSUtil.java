/*
 * Schedules and cancels the alarm whose broadcast starts the daily spoken announcement. From
 * KitKat the alarm is exact and one-shot, so the receiver reschedules after each fire; earlier
 * versions repeat it every day. The trigger time comes from the H:M setting and moves to tomorrow
 * when today's time has passed, in which case today is also stored as done, or when the flag says
 * a play just started.
 */
package cn.belletor.cig.uair.tts;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import cn.belletor.cig.uair.app.AppSettings;
import cn.belletor.cig.uair.util.DateUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class TTSUtil {

    public static enum PlayerStatus{REQUSET,PLAY,FINISH};

    public static enum TTSType {
    REALTIME, SECONDDAYS, THRIDDAYS
    }

    private static String TAG = "TTS";

    /**
     * The repeat interval of the TTS alarm.
     */
    private static final int UPDATE_DATA_PERIOD = 86400000;

    /**
     * TTS timmer Action
     */
    private static final String ACIONT_TTS_UPDATA_DATA = "cn.belletor.cig.uair.tts.TTS_CLOCK";

    @SuppressLint("NewApi")
    public static void repeatTTSAlarm(Context context, int requestCode,
                                      int repeatFlag, long triggerAtTime) {

        try {
            AlarmManager alarmManager = (AlarmManager) context
                    .getSystemService(Context.ALARM_SERVICE);
            Intent intent = new Intent(ACIONT_TTS_UPDATA_DATA);
            // Intents match on action and request code, so each call refers to the same alarm and
            // AlarmManager replaces it rather than adding a second one.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, requestCode, intent, repeatFlag);
            if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.KITKAT) {
                // setExact fires once, so from KitKat the receiver reschedules on every fire.
                alarmManager.setExact(AlarmManager.RTC_WAKEUP, triggerAtTime,pendingIntent);
            }else{
                // Before KitKat one call repeats every 86400000 ms (24 × 60 × 60 × 1000, one day).
                alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, triggerAtTime,
                        UPDATE_DATA_PERIOD, pendingIntent);
            }
        } catch (Exception ex) {
            Log.e(TAG, "repeatTTSAlarm " + ex.getMessage());
            LogHelper.getInstance().infoSaveToSD("TTS_error.txt",
                    "repeatTTSAlarm " + ex.getMessage() + "\r\n");
        }
    }

    public static void cancleTTSAlarm(Context context) {
        cancleTTSAlarm(context, 0, PendingIntent.FLAG_CANCEL_CURRENT);
    }

    /**
     * Rebuilds a PendingIntent with the same action and request code as the scheduled one so that
     * cancel matches it.
     */
    public static void cancleTTSAlarm(Context context, int requestCode,
                                      int repeatFlg) {
        try {
            AlarmManager alarmManager = (AlarmManager) context
                    .getSystemService(Context.ALARM_SERVICE);
            Intent intent = new Intent(ACIONT_TTS_UPDATA_DATA);
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, requestCode, intent, repeatFlg);
            alarmManager.cancel(pendingIntent);

        } catch (Exception ex) {
            Log.e(TAG, "cancleTTSAlarm " + ex.getMessage());
            LogHelper.getInstance().infoSaveToSD("TTS_error.txt",
                    "cancleTTSAlarm " + ex.getMessage() + "\r\n");
        }

    }

    /**
     * triggerAtTime is an absolute wall-clock time in ms, used with request code 0 like the other
     * overloads.
     */
    public static void repeatTTSAlarm(Context context, long triggerAtTime) {

        repeatTTSAlarm(context, 0, PendingIntent.FLAG_CANCEL_CURRENT,
                triggerAtTime);
    }

    /**
     * 24-hour timestamp used to prefix every log entry.
     */
    public static String getCurTime(){
        SimpleDateFormat sDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String curTime = sDate.format(new Date());
        return curTime;
    }

    /**
     * Computes the next trigger from the stored time alone, without knowing whether a play just
     * happened; the receiver calls it after clock or date changes.
     */
    public static void repeatTTSAlarm(Context context) {

        try {
            String ttsTimerStr = AppSettings.getTtsTime();//10:50
            String[] hmStr = null;
            try {
                // Splits on an ASCII or full-width colon, e.g. "10:50" gives hour 10 and minute
                // 50.
                hmStr = ttsTimerStr.split("[:：]");
            } catch (Exception ex) {
                hmStr = ttsTimerStr.split("：");
            }

            int ttsH = DateUtils.parseInt(hmStr[0]);
            int ttsM = DateUtils.parseInt(hmStr[1]);

            Date date = new Date();
            Calendar c = Calendar.getInstance();
            c.setTime(date);
            // Worked example with 10:50: at 11:05 the hour is past, so today is marked done and
            // the trigger is tomorrow 10:50:00; at exactly 10:50 the minute test is > and fails,
            // so it stays today at 10:50:00; at 09:30 it is today 10:50:00.
            if (c.get(Calendar.HOUR_OF_DAY) > ttsH) {
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                String curDate = sdf.format(date);
                AppSettings.setTtsDone(curDate);
                c.add(Calendar.DATE, 1);
            } else if (c.get(Calendar.HOUR_OF_DAY) == ttsH) {
                if (c.get(Calendar.MINUTE) > ttsM) {
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                    String curDate = sdf.format(date);
                    AppSettings.setTtsDone(curDate);
                    c.add(Calendar.DATE, 1);
                }
            }

            // Applied after any day shift, so the date is today or tomorrow and the time is the
            // setting with seconds zeroed.
            c.set(Calendar.HOUR_OF_DAY, ttsH);
            c.set(Calendar.MINUTE, ttsM);
            c.set(Calendar.SECOND, 0);
            String logInfo = ("Android version : "+Build.VERSION.SDK_INT+"\r\n");
            // Log text only; the real exact-or-repeating choice is made in the four-argument
            // overload.
            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT){
                logInfo += "repeate status : more" + "\r\n";
            }else{
                logInfo += "repeate status : once" + "\r\n";
            }
            logInfo += "Timer : " + c.get(Calendar.YEAR) + "-" + (c.get(Calendar.MONTH) + 1) + "-" + c.get(Calendar.DAY_OF_MONTH) + "   " + c.get(Calendar.HOUR_OF_DAY) + ":" + c.get(Calendar.MINUTE) + ":" + c.get(Calendar.SECOND);
            logInfo += "\r\ncurTime : " + new SimpleDateFormat("yyyy-MM-dd hh:mm:ss").format(new Date())+"\r\n";

            LogHelper.getInstance().infoSaveToSD(logInfo);

            repeatTTSAlarm(context, 0, PendingIntent.FLAG_CANCEL_CURRENT,
                    c.getTimeInMillis());
        } catch (Exception ex) {
            Log.e(TAG, "repeatTTSAlarm " + ex.getMessage());
            LogHelper.getInstance().infoSaveToSD("TTS_error.txt",
                    "repeatTTSAlarm(Context context)" + " \r\n" + ex.getMessage() + "\r\n");
        }
    }

    /**
     * Called by the receiver after each alarm fire: flag true, meaning a player was just created,
     * goes straight to tomorrow without touching the done date, since the callbacks store it after
     * speaking; false lets the clock decide.
     */
    public static void repeatTTSAlarm(Context context,boolean flag) {

        try {
            String ttsTimerStr = AppSettings.getTtsTime();//"10:50"
            String[] hmStr = null;
            try {
                hmStr = ttsTimerStr.split("[:：]");
            } catch (Exception ex) {
                hmStr = ttsTimerStr.split("：");
            }

            int ttsH = DateUtils.parseInt(hmStr[0]);
            int ttsM = DateUtils.parseInt(hmStr[1]);

            Date date = new Date();
            Calendar c = Calendar.getInstance();
            c.setTime(date);
            if(flag){
                c.add(Calendar.DATE, 1);
            }else{
                if (c.get(Calendar.HOUR_OF_DAY) > ttsH) {
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                    String curDate = sdf.format(date);
                    AppSettings.setTtsDone(curDate);
                    c.add(Calendar.DATE, 1);
                } else if (c.get(Calendar.HOUR_OF_DAY) == ttsH) {
                    // Here the test is >=, so firing at exactly 10:50 with flag false marks today
                    // done and moves to tomorrow, where the one-argument overload would keep
                    // today.
                    if (c.get(Calendar.MINUTE) >= ttsM) {
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                        String curDate = sdf.format(date);
                        AppSettings.setTtsDone(curDate);
                        c.add(Calendar.DATE, 1);
                    }
                }
            }
            c.set(Calendar.HOUR_OF_DAY, ttsH);
            c.set(Calendar.MINUTE, ttsM);
            c.set(Calendar.SECOND, 0);
            String logInfo = "--onReceive--\r\n"+"Android version : "+Build.VERSION.SDK_INT+"\r\n";
                    if(Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT){
                        logInfo += "repeate status : more" + "\r\n";
                    }else{
                        logInfo += "repeate status : once" + "\r\n";
                    }
            logInfo += "Timer : " + c.get(Calendar.YEAR) + "-" + (c.get(Calendar.MONTH) + 1) + "-" + c.get(Calendar.DAY_OF_MONTH) + "   " + c.get(Calendar.HOUR_OF_DAY) + ":" + c.get(Calendar.MINUTE) + ":" + c.get(Calendar.SECOND);
                logInfo += "\r\ncurTime : " + new SimpleDateFormat("yyyy-MM-dd hh:mm:ss").format(new Date())+"\r\n";
            LogHelper.getInstance().infoSaveToSD(logInfo);

            repeatTTSAlarm(context, 0, PendingIntent.FLAG_CANCEL_CURRENT,
                    c.getTimeInMillis());
        } catch (Exception ex) {
            Log.e(TAG, "repeatTTSAlarm " + ex.getMessage());
            LogHelper.getInstance().infoSaveToSD("TTS_error.txt",
                    "repeatTTSAlarm(Context context, boolean flag)"  + " \r\n" + ex.getMessage() + "\r\n");
        }
    }

}
