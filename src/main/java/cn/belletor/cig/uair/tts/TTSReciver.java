/*
 * Plays the daily scheduled weather announcement when the alarm broadcast arrives, and reschedules
 * that alarm after clock or date changes. On the clock action, onReceive checks the setting and
 * the network. TTS then creates a TTSTimmingPlayer unless today's date is already stored as done,
 * and fetchAqi is called for the first cached city. WeatherUpdateView hands the weather to the
 * player and asks AirInfoService for air info; UpdateViewCityInfo then speaks, stores today as
 * done and drops the player, and if the weather fetch fails, withoutData speaks cached weather
 * instead. The callbacks share the ttsPlayer and areaId fields that onReceive sets first.
 */
package cn.belletor.cig.uair.tts;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;
import android.widget.Toast;

import cn.belletor.cig.uair.app.AppSettings;
import cn.belletor.cig.uair.app.CityAreaCache;
import cn.belletor.cig.uair.controller.AirInfoService;
import cn.belletor.cig.uair.controller.WeatherService;
import cn.belletor.cig.uair.dao.CacheDao;
import cn.belletor.cig.uair.entity.CityArea;
import cn.belletor.cig.uair.entity.MSRA_AirInfo;
import cn.belletor.cig.uair.entity.SWA_WeatherEntity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import net.iaf.framework.app.AppContextHolder;
import net.iaf.framework.request.AsyncRequest;
import net.iaf.framework.util.NetworkUtils;
import net.iaf.framework.exception.IException;

public class TTSReciver extends BroadcastReceiver {

    /**
     * Action of the alarm broadcast; TTSUtil builds its alarm intent from its own constant with
     * the same string, so the two must stay equal or the alarm never reaches this branch.
     */
    public static final String ACIONT_TTS_UPDATA_DATA = "cn.belletor.cig.uair.tts.TTS_CLOCK";// 定时,播放语音

    private static final String TAG = "TTSReciver";
    private final String TYPE = "weather";
    /**
     * Set by TTS and read by both async callbacks; each path that speaks sets it back to null
     * afterwards, so later callbacks in the same run find nothing to do.
     */
    private TTSTimmingPlayer ttsPlayer;
    private WeatherService smartWeatherController = null;
    private AirInfoService msraController = null;
    /**
     * Area id of the city whose weather was requested; withoutData reads it back as the cache key
     * when the live fetch fails.
     */
    private String areaId = "";

    @Override
    public void onReceive(Context context, Intent intent) {

        try {
            saveLogs(TTSUtil.getCurTime() + "\r\n" + "onReceive()" + " \r\n");
            String action = intent.getAction();

            String logInfo = "";
            logInfo = "Receive Time : " + new SimpleDateFormat("yyyy-MM-dd hh:mm:ss").format(new Date()) + "\r\n";
            logInfo += "Action : " + action + "\r\n";
            saveReceiveActionLogs(logInfo + "\r\n");

            if (ACIONT_TTS_UPDATA_DATA.equals(action)) {
                // 闹钟
                if (AppSettings.isTtsTiming()) {
                    // Records whether TTS created a player; it is passed to repeatTTSAlarm, where
                    // true moves the next alarm straight to tomorrow and false lets the current
                    // time decide.
                    boolean status = false;
                    if (!hasInternet()) {
                        saveLogs(" Pls check your net ! \r\n");
                        // From KitKat the alarm is one-shot (setExact), so every fire must
                        // schedule the next one. Below KitKat, setRepeating already repeats daily.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                            TTSUtil.repeatTTSAlarm(context, status);
                        }
                    } else {
                        boolean mNet = NetworkUtils.isMobileNetwork(context);
                        boolean mWifi = AppSettings.isWifi();
                        // Goes ahead unless the wifi-only setting is on while the device is on
                        // mobile data.
                        if ((mWifi && !mNet) || (!mWifi)) {
                            status = TTS(context); //ttsPlayer -- TTSTimmingPlayer
                            if (status) {
                                //buffer array list of city
                                ArrayList<CityArea> cityAreas = CityAreaCache.getInstance().getCityAreas();
                                // With no cached city there is nothing to look up. Returning here
                                // also skips the play-status log, so the alarm is rescheduled first.
                                if (cityAreas.size() == 0) {
                                    //no buffer data
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                                        TTSUtil.repeatTTSAlarm(context, status);
                                    }
                                    return;
                                }
                                if (smartWeatherController == null) {
                                    smartWeatherController = new WeatherService();
                                }
                               //select the first city
                               areaId = cityAreas.get(0).getAreaid();
                                //get the weather of the first city
                                smartWeatherController.fetchAqi(new WeatherUpdateView(),cityAreas.get(0).getAreaid());

                            }
                            // Logged for each networked attempt, including false when timing is
                            // off or today is already marked done.
                            saveErrorLogs(logInfo + " play status : " + status + "\r\n");
                        } else {
                            Toast.makeText(context, "请检查网络 ", Toast.LENGTH_LONG).show();
                            saveErrorLogs(logInfo + " Pls check your net !\r\n");
                        }
                        // Reached as soon as fetchAqi has been started, not finished: the next
                        // alarm is scheduled right away and the spoken result arrives later
                        // through the callbacks.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                            TTSUtil.repeatTTSAlarm(context, status);
                        }
                    }
                }
            } else if (action.equals(Intent.ACTION_TIME_CHANGED) || action.equals(Intent.ACTION_DATE_CHANGED)) {
                // Overwrites the stored done date with a fixed earlier date, so the check in TTS
                // no longer blocks today; repeatTTSAlarm(context) then marks today done again only
                // if the set time has already passed, and schedules the next alarm.
                AppSettings.setTtsDone("2014-05-10");
                TTSUtil.repeatTTSAlarm(context);
            }
        } catch (Exception ex) {
            // A null action fails the first equals test without throwing, then throws at
            // action.equals and ends up logged here.
            Log.e(TAG, "onReceive " + ex.getMessage());
            saveErrorLogs("onReceive " + ex.getMessage() + "\r\n");
        }
    }


    /**
     * Decides whether today's announcement should run: true, with a fresh player, only when timing
     * is on and the stored done date differs from today's yyyy-MM-dd string; any exception yields
     * false. It does not mark the day done; the speaking callbacks do that.
     */
    private Boolean TTS(Context context) {
        try {
            saveLogs(TTSUtil.getCurTime() + "\r\n" + "TTS()" + " \r\n");
            if (AppSettings.isTtsTiming()) {
                String ttsDateStr = AppSettings.getTtsDate();
                Date date = new Date();
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                String curDate = sdf.format(date);
                if (curDate.equals(ttsDateStr)) {
                    return false;
                } else {
                    ttsPlayer = new TTSTimmingPlayer(context);
                    // The callbacks use the player only while clockTTS is true; their catch blocks
                    // clear it to stop the chain.
                    ttsPlayer.clockTTS = true;
                    return true;
                }
            }else{
                return false;
            }
        } catch (Exception ex) {
            Log.e(TAG, "TTS " + ex.getMessage());
            saveErrorLogs("TTS " + ex.getMessage() + "\r\n");
        }
        return false;
    }

    //callback
    private class WeatherUpdateView extends AsyncRequest.ResultCallback<SWA_WeatherEntity>{
        /**
         * Failure path: the player gets no fresh weather, so withoutData speaks whatever is cached
         * under areaId.
         */
        @Override
        public void onException(IException exception) {
            Log.e(TAG, "WeatherUpdateView onException" + exception.getMessage());
            saveErrorLogs("WeatherUpdateView onException " + "\r\n" + exception.getMessage() + "\r\n");
            //get data with cache
            withoutData();
        }

        @Override
        public void onPostExecute(SWA_WeatherEntity result) {
            saveLogs("WeatherUpdateView onPostExecute()" + " \r\n");
            try {
                 String lng = result.getAreaInfo().getLongitude();
                 String lat = result.getAreaInfo().getLatitude();
                 // Rereads the first cached city, the one onReceive requested, and for a located
                 // city swaps in the saved device position so air info is looked up there.
                 if(CityAreaCache.getInstance().getCityAreas().get(0).isLocateCity()){
                     lng = AppSettings.getCurrentLng();
                     lat = AppSettings.getCurrentLat();
                 }

                 // Does nothing if the player is gone or unflagged, for example after another path
                 // already spoke and cleared it.
                 if (ttsPlayer != null) {
                     if (ttsPlayer.clockTTS) {
                         try {
                             if (AppSettings.isTtsTiming()) {
                                 String ttsDateStr = AppSettings.getTtsDate();
                                 Date date = new Date();
                                 SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                                 String curDate = sdf.format(date);
                                 // Rechecks today against the done date; if today was marked done
                                 // meanwhile, it returns before storing weather or requesting air
                                 // info.
                                 if (curDate.equals(ttsDateStr)) {
                                    return;//nothing here
                                 }else{
                                     saveLogs("WeatherUpdateView  onPostExecute ttsPlayer.setSWE(result)" + " \r\n" + TTSUtil.getCurTime() + "\r\n");
                                     // Only stores the weather; speech waits for air info so
                                     // UpdateViewCityInfo can speak both together.
                                     ttsPlayer.setSWE(result);
                                 }
                             }
                             // update air info
                             if(msraController == null){
                                 msraController = new AirInfoService();
                             }
                             // Arguments go lat then lng; the reply goes to UpdateViewCityInfo,
                             // which speaks on success and on failure alike.
                             msraController.requestAirInfo(new UpdateViewCityInfo(), lat, lng, "gps");
                         } catch (Exception ex) {
                             Log.e("wawa", "isTTS UpdateViewCityInfo" + "  " + ex.getMessage());
                             // Clearing the player makes every later callback for this run skip.
                             ttsPlayer.clockTTS = false;
                             ttsPlayer = null;
                             saveLogs("WeatherUpdateView onPostExecute ttsPlayer " + "\r\n" + ex.getMessage() + "\r\n");
                         }
                     }
                 }
            } catch (Exception ex) {
                Log.e(TAG, "WeatherUpdateView " + ex.getMessage());
                //save error logs
                saveErrorLogs("WeatherUpdateView  onPostExecute " + "\r\n" + ex.getMessage() + "\r\n");
            }
            return;
        }
    }
    /**
     * Speaks cached weather after the live fetch failed; nothing happens on a cache miss, with
     * timing off, or when today is already done. After speaking, today is stored as done and the
     * player dropped, so no later callback repeats it.
     */
    private void withoutData(){
        saveLogs(TTSUtil.getCurTime() + "\r\n" + "withoutData()" + " \r\n");
        //read the cached weather data
        SWA_WeatherEntity result = getDayCacheFromLoacal();
        if (result != null) {
            try{
                if (AppSettings.isTtsTiming()) {
                    String ttsDateStr = AppSettings.getTtsDate();
                    Date date = new Date();
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                    String curDate = sdf.format(date);
                    if(curDate.equals(ttsDateStr)){
                        //nothing to do
                    }else{
                        saveLogs("withoutData  ttsPlayer.text2Speech(result)" + " \r\n");
                        // The weather-only overload, since no air info was requested on this path.
                        ttsPlayer.text2Speech(result);
                        AppSettings.setTtsDone(curDate);
                        ttsPlayer = null;
                    }
            }

            } catch(Exception ex){
                ttsPlayer.clockTTS = false;
                ttsPlayer = null;
                saveErrorLogs("withoutData  ttsPlayer \r\n" + ex.getMessage() + "\r\n");
            }
        }
    }
    //callback
    private class UpdateViewCityInfo extends AsyncRequest.ResultCallback<MSRA_AirInfo> {
        /**
         * Air info failed: speak the weather stored by setSWE without air info, then mark today
         * done.
         */
        @Override
        public void onException(IException exception) {
            saveLogs("UpdateViewCityInfo onException()" + " \r\n");
            if (ttsPlayer != null) {
                if (ttsPlayer.clockTTS) {
                    try {
                        if (AppSettings.isTtsTiming()) {
                            String ttsDateStr = AppSettings.getTtsDate();
                            Date date = new Date();
                            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                            String curDate = sdf.format(date);
                            if (curDate.equals(ttsDateStr)) {
                                return;//nothing here
                            }else{
                                saveLogs("UpdateViewCityInfo  onException ttsPlayer.text2Speech()" + " \r\n");
                                // The cast is needed because a bare null would match both
                                // text2Speech overloads; this one still combines the weather held
                                // by setSWE.
                                ttsPlayer.text2Speech((MSRA_AirInfo) null);
                                AppSettings.setTtsDone(curDate);
                                ttsPlayer = null;
                            }
                        }
                    } catch (Exception ex) {
                        Log.e("wawa", "isTTS UpdateViewCityInfo" + "  " + ex.getMessage());
                        ttsPlayer.clockTTS = false;
                        ttsPlayer = null;
                        saveErrorLogs("UpdateViewCityInfo onException ttsPlayer " + "\r\n" + ex.getMessage() + "\r\n");

                    }
                }
            }
            // Logged whether or not anything was spoken.
            Log.e(TAG, "UpdateViewCityInfo onException " + exception.getMessage());
            saveErrorLogs("UpdateViewCityInfo onException " + "\r\n" + exception.getMessage() + "\r\n");

        }

        /**
         * Last step of the chain: speaks the held weather with this air info, then stores today as
         * done so any later alarm or callback the same day does nothing.
         */
        @Override
        public void onPostExecute(MSRA_AirInfo result) {
            saveLogs("UpdateViewCityInfo onPostExecute()" + " \r\n");
            try {

                if (ttsPlayer != null) {
                    if (ttsPlayer.clockTTS) {
                        try {
                            if (AppSettings.isTtsTiming()) {
                                String ttsDateStr = AppSettings.getTtsDate();
                                Date date = new Date();
                                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                                String curDate = sdf.format(date);
                                if (curDate.equals(ttsDateStr)) {
                                    return;//nothing here
                                }else{
                                    saveLogs("UpdateViewCityInfo  onPostExecute ttsPlayer.text2Speech(result)" + " \r\n");
                                    ttsPlayer.text2Speech(result);
                                    AppSettings.setTtsDone(curDate);
                                    ttsPlayer = null;
                                }
                            }
                        } catch (Exception ex) {
                            Log.e("wawa", "isTTS UpdateViewCityInfo" + "  " + ex.getMessage());
                            ttsPlayer.clockTTS = false;
                            ttsPlayer = null;
                            saveLogs("UpdateViewCityInfo onPostExecute ttsPlayer" + "\r\n" + ex.getMessage() + "\r\n");
                        }
                    }
                }
            } catch (Exception ex) {
                Log.e(TAG, "UpdateViewCityInfo " + ex.getMessage());
                saveErrorLogs("UpdateViewCityInfo  onPostExecute " + "\r\n" + ex.getMessage() + "\r\n");
            }
        }
    }

    /**
     * Looks up cached weather by areaid, the key WeatherService.fetchAqi saves under. Returns
     * null on a miss or any exception.
     */
    private SWA_WeatherEntity getDayCacheFromLoacal() {
        saveLogs("getDayCacheFromLoacal()" + " \r\n");
        SWA_WeatherEntity sweReturn = null;
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("areaid", areaId);
        try {
            CacheDao<SWA_WeatherEntity> rcDao = new CacheDao<SWA_WeatherEntity>(new SWA_WeatherEntity());
            // A failing query or cast is caught below and turned into null, the same result as a
            // cache miss.
            sweReturn = (SWA_WeatherEntity)rcDao.query(params);
            if (sweReturn != null) {
                saveLogs("getDayCacheFromLoacal()" +" swaWeatherEntity != null" +" \r\n");
            } else {
                saveLogs("getDayCacheFromLoacal()" +" swaWeatherEntity = null"+" \r\n");
            }
        } catch (Exception ex) {
            sweReturn = null;
        }
        return sweReturn;
    }
    /**
     * True when a network is up, except on mobile data while the wifi-only setting is on;
     * onReceive treats false as no network and only reschedules.
     */
    private boolean hasInternet() {
        /**
         * Check Network Available
         */
        if (NetworkUtils.isNetworkAvailable(AppContextHolder.getContext())) {
            if (NetworkUtils.isMobileNetwork(AppContextHolder.getContext())
                    && AppSettings.isWifi()) {
                return false;
            }
            return true;
        }
        return false;
    }

    //Save Error Logs
    protected void saveErrorLogs(String content) {
        // Each entry is prefixed with the 24-hour time from getCurTime; errors go to
        // TTS_error.txt, step traces to Step.txt and received actions to TTSReceiveAction.txt.
        LogHelper.getInstance().infoSaveToSD("TTS_error.txt",TTSUtil.getCurTime()+"\r\n"+content+"\r\n");
    }

    protected void saveLogs(String content) {
        LogHelper.getInstance().infoSaveToSD("Step.txt",  TTSUtil.getCurTime()+"\r\n"+content+"\r\n");
    }

    protected void saveReceiveActionLogs(String content){
        LogHelper.getInstance().infoSaveToSD("TTSReceiveAction.txt",  TTSUtil.getCurTime()+"\r\n"+content+"\r\n");
    }
}
