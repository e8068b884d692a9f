/*
 * Turns weather data, air-quality data or plain text into speech and plays it. Each initView
 * overload starts a run only when the previous one has finished, checks the network, refreshes the
 * voice and forecast span through getTypes, builds the text with TextSynthesize and then starts a
 * new SimpleAsyncTask. The task calls TTSService.Synthesize in the background, then on the UI
 * thread writes the returned PCM into a fresh AudioTrack and plays it. The end of playback is
 * detected by a notification marker at the last frame. The isFinish and isPlaying flags are pushed
 * to an optional TTSCompleteListener through setStatus and setPlayStatus. cancelTask, setCancel
 * and forceCancel stop a run at different stages, and the shared isforceCancle flag tells the task
 * to skip synthesis or playback.
 */
package cn.belletor.cig.uair.tts;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import cn.belletor.cig.uair.app.d;
import cn.belletor.cig.uair.entity.MSRA_AirInfo;
import cn.belletor.cig.uair.entity.MSRA_CityInfo;
import cn.belletor.cig.uair.entity.SWA_WeatherEntity;

import java.text.SimpleDateFormat;
import java.util.Date;

import net.iaf.framework.a.b;

public class TTSControl {
    private final static String TAG = "TTSControl";
    /**
     * The encoding, mono channel and 16000 Hz rate must match the riff-16khz-16bit-mono-pcm format
     * requested from TTSService, or the audio plays at the wrong speed or pitch.
     */
    private final static int audioEncoding = AudioFormat.ENCODING_PCM_16BIT;
    private final static int channelConfiguration = AudioFormat.CHANNEL_CONFIGURATION_MONO;
    private final static int frequency = 16000;
    /**
     * True means idle; every initView overload starts only when it is true. It becomes false
     * during synthesis and playback, and true again on the end marker, on a failure or on a
     * cancel.
     */
    private boolean isFinish = true;// 播放状态，true播放完成
    private TTSCompleteListener completeListener;
    /**
     * Guards every listener call; it becomes true once setTTSCompleteListener is called.
     */
    private boolean hasListener = false;
    private TextSynthesize textS;// 文本生成类
    private Context context;
    /**
     * Weather entity stored by setSWE for a later run; initView() and initView(MSRA_AirInfo) clear
     * it after use, so each stored entity is spoken at most once.
     */
    private SWA_WeatherEntity swe;
    AudioTrack mAudioTrack;
    /**
     * These defaults equal case 0 of getTypes; all three values are passed to
     * TTSService.Synthesize.
     */
    String deviceLanguage = "zh-CN";
    String genderName = "Female";
    String voiceName = "Microsoft Server Speech Text to Speech Voice (zh-CN, HuihuiRUS)";
    String textToSynthesize;
    private TTSType type;// TTS播报时间
    private boolean isPlaying = false;// 是否在播放录音
    private SimpleAsyncTask curTask; // 播放线程
    public boolean clockTTS = false;
    public static  TTSControl instance;

    /**
     * The type stays REALTIME until the first getTypes call; the context is used only for Toast
     * messages.
     */
    public TTSControl(Context context) {
        this.context = context;
        type = TTSType.REALTIME;// 默认实时天气
        textS = new TextSynthesize();
    }

    /**
     * 获得当前时间
     */
    final String getCurTime()
    {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String curTime = formatter.format(new Date());
        return curTime;
    }

    // 更新播音人和播报时间
    private void getTypes() {
        // Maps the two integers read here to voice settings and a forecast span. Voice values
        // outside 0 to 3 and span values outside 0 to 2 fall back to case 0. For example,
        // voiceType 2 with time 1 gives the zh-CN Male voice and SECONDDAYS.
        int voiceType = d.f();
        int time = d.e();
        switch (voiceType) {
            case 0:
                deviceLanguage = "zh-CN";
                genderName = "Female";
                voiceName = "Microsoft Server Speech Text to Speech Voice (zh-CN, HuihuiRUS)";
                break;
            case 1:
                deviceLanguage = "zh-TW";
                genderName = "Female";
                voiceName = "Microsoft Server Speech Text to Speech Voice (zh-TW, Yating, Apollo)";
                break;
            case 2:
                deviceLanguage = "zh-CN";
                genderName = "Male";
                voiceName = "Microsoft Server Speech Text to Speech Voice (zh-CN, Kangkang, Apollo)";
                break;
            case 3:
                deviceLanguage = "zh-HK";
                genderName = "Male";
                voiceName = "Microsoft Server Speech Text to Speech Voice (zh-HK, Danny, Apollo)";
                break;
            default:
                deviceLanguage = "zh-CN";
                genderName = "Female";
                voiceName = "Microsoft Server Speech Text to Speech Voice (zh-CN, HuihuiRUS)";
                break;
        }
        switch (time) {
            case 0:
                type = TTSType.REALTIME;
                break;
            case 1:
                type = TTSType.SECONDDAYS;
                break;
            case 2:
                type = TTSType.THRIDDAYS;
                break;
            default:
                type = TTSType.REALTIME;
                break;
        }
    }

    /**
     * 判断是否有网络
     */
    private boolean hasInternet() {
        // Returns false when the first check fails, and also when the second check and d.A() are
        // both true; in every other case it returns true.
        if (!net.iaf.framework.e.d.a(b.a()))
            return false;
        else if (net.iaf.framework.e.d.b(b.a()) && d.A()) {
            return false;
        } else {
            return true;
        }
    }

    // 设置播放状态
    final void setPlayStatus(boolean status) {
        // Notifies the listener on every call, even when the value has not changed.
        isPlaying = status;
        if (hasListener) {
            completeListener.PalyStatus(isPlaying);
        }
    }

    // 设置是否播放完成
    final void setStatus(boolean status) {
        // Notifies the listener on every call, even when the value has not changed.
        isFinish = status;
        if (hasListener) {
            completeListener.Complete(isFinish);
        }
    }

    // 设置传递天气信息实体
    public void setSWE(SWA_WeatherEntity swe) {
        // Only logs the call and stores the entity; nothing is spoken until initView() or
        // initView(MSRA_AirInfo) runs.
        FileHelper.getInstance().infoSaveToSD(
                "Step.txt",
                getCurTime() +
                        "\r\n**TTSControl**\r\n setSWE(SWA_WeatherEntity mWeatherEntity) \r\n");
        this.swe = swe;
    }

    // 播放TTS序列
    public void initView() {
        try{
            FileHelper.getInstance().infoSaveToSD(
                    "Step.txt",
                    getCurTime() +
                            "\r\n**TTSControl**\r\n initView() \r\n");
            // A call made while a run is active is ignored without any message.
            if (isFinish) {
                // Marks the run as busy before the network check, so the listener sees the busy
                // state; the no-network branch sets it back to idle.
                setStatus(false);
                if (!hasInternet()) {
                    Toast.makeText(context, "无法连接网络", Toast.LENGTH_LONG).show();
                    setStatus(true);
                } else {
                    getTypes();
                    textToSynthesize = null;
                    // 如果实体不为空，首先生成文本
                    if (swe != null) {
                        // The entity is cleared after use, so a later initView() without a new
                        // setSWE call has no text and shows the empty-text Toast.
                        textToSynthesize = textS.getText(swe, type).trim();
                        swe = null;

                    }

                    FileHelper.getInstance().infoSaveToSD(
                            "Step.txt",
                            getCurTime() +
                                    "\r\n**TTSControl**\r\n textToSynthesize"+textToSynthesize+" \r\n");
                    if (textToSynthesize == null || textToSynthesize.isEmpty()) {
                        Toast.makeText(context, "The text to synthesize is empty!",
                                Toast.LENGTH_SHORT).show();
                        setStatus(true);
                        return;
                    }

                    // Clears any earlier forceCancel so it cannot stop this new run.
                    isforceCancle=false;
                    // A new task is created on every run because an AsyncTask instance can execute
                    // only once.
                    curTask = new SimpleAsyncTask(this);
                    curTask.execute();
                    setStatus(false);
                }

            }
        } catch (Exception e){
            // Any exception, for example one thrown while building the text, puts the control back
            // to idle so later calls are not locked out.
            setStatus(true);
        }

    }

    /**
     * Speaks the given entity and leaves the stored swe untouched; unlike the other overloads it
     * also reports isPlaying as false right after starting the task.
     */
    public void initView(SWA_WeatherEntity mWeatherEntity){
        try{
            FileHelper.getInstance().infoSaveToSD(
                    "Step.txt",
                    getCurTime() +
                            "\r\n**TTSControl**\r\n initView(SWA_WeatherEntity mWeatherEntity) \r\n");
            if (isFinish) {
                setStatus(false);
                if (!hasInternet()) {
                    Toast.makeText(context, "无法连接网络", Toast.LENGTH_LONG)
                            .show();
                    setStatus(true);
                } else {
                    getTypes();
                    textToSynthesize = textS.getText(mWeatherEntity, type)
                            .trim();
                    FileHelper.getInstance().infoSaveToSD(
                            "Step.txt",
                            getCurTime() +
                                    "\r\n**TTSControl**\r\n textToSynthesize"+textToSynthesize+" \r\n");
                    if (textToSynthesize == null || textToSynthesize.isEmpty()) {
                        Toast.makeText(context, "The text to synthesize is empty!",
                                Toast.LENGTH_SHORT).show();
                        setStatus(true);
                        return;
                    }

                    isforceCancle=false;
                    curTask = new SimpleAsyncTask(this);
                    curTask.execute();
                    setStatus(false);
                    setPlayStatus(false);
                }
            }
        } catch (Exception e){
            setStatus(true);
        }


    }


    /**
     * Builds the text from weather, air quality and city data; this overload writes no Step.txt
     * traces.
     */
    public void initView(SWA_WeatherEntity mWeatherEntity, MSRA_AirInfo mAirEntity, MSRA_CityInfo cityInfo) {
        try{
            if (isFinish) {
                setStatus(false);
                if (!hasInternet()) {
                    Toast.makeText(context, "无法连接网络", Toast.LENGTH_LONG)
                            .show();
                    setStatus(true);
                } else {
                    getTypes();
                    textToSynthesize = textS.getText(mWeatherEntity, mAirEntity, cityInfo, type)
                            .trim();

                    if (textToSynthesize == null || textToSynthesize.isEmpty()) {
                        Toast.makeText(context, "The text to synthesize is empty!",
                                Toast.LENGTH_SHORT).show();
                        setStatus(true);
                        return;
                    }
                    isforceCancle=false;
                    curTask = new SimpleAsyncTask(this);
                    curTask.execute();
                    setStatus(false);

                }
            }
        }catch (Exception e){
            setStatus(true);
        }
    }

    /**
     * Uses weather-only text when the air data is null, and combined weather and air text
     * otherwise.
     */
    public void initView(SWA_WeatherEntity mWeatherEntity, MSRA_AirInfo mAirEntity) {
        try {
            if (isFinish) {
                setStatus(false);
                if (!hasInternet()) {
                    Toast.makeText(context, "无法连接网络", Toast.LENGTH_LONG)
                            .show();
                    setStatus(true);
                } else {
                    getTypes();
                    if (mAirEntity == null) {
                        textToSynthesize = textS.getText(mWeatherEntity, type)
                                .trim();
                    } else {
                        textToSynthesize = textS.getText(mWeatherEntity,
                                mAirEntity, type).trim();
                    }

                    if (textToSynthesize == null || textToSynthesize.isEmpty()) {
                        Toast.makeText(context, "The text to synthesize is empty!",
                                Toast.LENGTH_SHORT).show();
                        setStatus(true);
                        return;
                    }
                    isforceCancle=false;
                    curTask = new SimpleAsyncTask(this);
                    curTask.execute();
                    setStatus(false);
                }
            }
        }catch (Exception e){
            setStatus(true);
        }
    }

    /**
     * Combines the stored weather entity with the air data when one was set through setSWE and
     * then clears it; otherwise it speaks the air data alone.
     */
    public void initView(MSRA_AirInfo mAirEntity) {
        try{
            FileHelper.getInstance().infoSaveToSD(
                    "Step.txt",
                    getCurTime() +
                            "\r\n**TTSControl**\r\n initView(MSRA_AirInfo result) \r\n");
            if (isFinish) {
                setStatus(false);
                if (!hasInternet()) {
                    Toast.makeText(context, "无法连接网络", Toast.LENGTH_LONG)
                            .show();
                    setStatus(true);
                } else {
                    getTypes();
                    if (swe != null) {
                        textToSynthesize = textS.getText(swe, mAirEntity, type)
                                .trim();
                        swe = null;
                    } else {
                        textToSynthesize = textS.getText(mAirEntity).trim();
                    }
                    FileHelper.getInstance().infoSaveToSD(
                            "Step.txt",
                            getCurTime() +
                                    "\r\n**TTSControl**\r\n textToSynthesize"+textToSynthesize+" \r\n");
                    if (textToSynthesize == null || textToSynthesize.isEmpty()) {
                        Toast.makeText(context, "The text to synthesize is empty!",
                                Toast.LENGTH_SHORT).show();
                        setStatus(true);
                        return;
                    }

                    isforceCancle=false;
                    curTask = new SimpleAsyncTask(this);
                    curTask.execute();
                    setStatus(false);
                }
            }
        }catch(Exception e){
            setStatus(true);
        }

    }

    /**
     * Speaks the caller's text as given; getTypes still runs so the chosen voice applies.
     */
    public void initView(String test) {
        try{
            if (isFinish) {
                setStatus(false);
                if (!hasInternet()) {
                    Toast.makeText(context, "无法连接网络", Toast.LENGTH_LONG)
                            .show();
                    setStatus(true);
                } else {
                    getTypes();

                    textToSynthesize = test.trim();

                    if (textToSynthesize == null || textToSynthesize.isEmpty()) {
                        Toast.makeText(context, "The text to synthesize is empty!",
                                Toast.LENGTH_SHORT).show();
                        setStatus(true);
                        return;
                    }
                    isforceCancle=false;
                    curTask = new SimpleAsyncTask(this);
                    curTask.execute();
                    setStatus(false);
                }
            }
        }catch(Exception e){
            setStatus(true);
        }

    }
    /**
     * Does nothing if no task has ever started. Cancelling the AsyncTask makes the framework call
     * onCancelled instead of onPostExecute, so a run still synthesizing never reaches playback.
     * The listener is then told the control is idle.
     */
    public void cancelTask() {
        try {
            if (curTask != null) {
                curTask.cancel(true);
                if (isPlaying && mAudioTrack != null) {
                    mAudioTrack.pause();
                    mAudioTrack.stop();
                }
                setPlayStatus(false);
                setStatus(true);
            }
        } catch (Exception e) {

        }
    }


    // 手动暂停播放
    public void  setCancel(){
        // Acts only while a run is active and audio is playing; during synthesis it does nothing.
        // It clears isPlaying directly, without a PalyStatus callback.
        if (isFinish) {

        } else {
            if (isPlaying) {
                if (isPlaying) {
                    if (mAudioTrack != null) {
                        mAudioTrack.pause();
                        mAudioTrack.stop();
                        setStatus(true);
                        isPlaying = false;
                    }
                }
            }
        }
    }

    // 判断播放是否结束
    public boolean getIsStart() {
        // Returns true when no run is active.
        return isFinish;
    }

    // 判断是否在播放录音
    public boolean getPlayStatus() {
        return isPlaying;
    }

    /**
     * Replaces any earlier listener; from now on both callbacks fire on every status change.
     */
    public void setTTSCompleteListener(TTSCompleteListener listener) {
        hasListener = true;
        completeListener = listener;
    }
     /**
      * Shared between the UI-thread methods and the task, which reads it before synthesis and
      * again at each step of starting playback.
      */
     boolean isforceCancle=false;
    /**
     * Returns false when idle or when an exception occurs. During synthesis it cancels the task
     * and sets isforceCancle. During playback it stops the track. In every other active case it
     * returns true, including when nothing was playing and no task exists.
     */
    public boolean forceCancel() {
        try {
            if (isFinish) {
                return false;
            } else {
                if (!isPlaying) {
                    if (curTask != null) {
                        curTask.cancel(true);
                        isforceCancle = true;
                        setStatus(true);
                        return true;
                    }
                } else {
                    if (mAudioTrack != null) {
                        mAudioTrack.pause();
                        mAudioTrack.stop();
                        setStatus(true);
                        isPlaying = false;
                    }
                }
                return true;
            }
        } catch (Exception e) {
            return false;

        }
    }

    /**
     * Holds the latest synthesized audio; doInBackground writes it and onPostExecute reads it.
     */
    byte[] audioBuffer;

    class SimpleAsyncTask extends
    AsyncTask<Void, Void, Exception> {

        /**
         * Keeps a reference to the outer control so the background work can read the current text
         * and voice fields.
         */
        final  TTSControl ttsControl;SimpleAsyncTask(TTSControl control){
            this.ttsControl=control;
        }

        @Override
        protected Exception doInBackground(Void... params) {
            try {
                // The requested format must agree with the AudioTrack settings defined as class
                // constants.
                String outputFormat = "riff-16khz-16bit-mono-pcm";

                // If a force cancel came before the background work began, no synthesis request is
                // sent; the null buffer then leads onPostExecute into its failure branch.
                if(!isforceCancle) {
                    audioBuffer = TTSService.Synthesize( ttsControl.textToSynthesize,
                            outputFormat, ttsControl.deviceLanguage, ttsControl.genderName, ttsControl.voiceName);
                }else{
                    audioBuffer=null;
                }
                // Exceptions are returned instead of thrown so that onPostExecute can handle them
                // on the UI thread.
                return null;
            } catch (Exception ex) {
                return ex;
            }
        }

        @Override
        protected void onPostExecute(Exception result) {
            FileHelper.getInstance().infoSaveToSD(
                    "Step.txt",
                    getCurTime() +
                            "\r\n**TTSControl**\r\n **SimpleAsyncTask**\r\n onPostExecute "+"\r\n");
            try {
                boolean res = false;
                // Success requires no exception and a non-empty audio buffer.
                if (result == null && audioBuffer != null && audioBuffer.length != 0) {
                    res = true;
                }


                if (res) {
                    if(!isforceCancle) {
                        // The previous track is released before a new one is built, which frees
                        // its native resources.
                        if (mAudioTrack != null) {
                            mAudioTrack.release();
                            mAudioTrack = null;
                        }
                        FileHelper.getInstance().infoSaveToSD(
                                "Step.txt",
                                getCurTime() +
                                        "\r\n**TTSControl**\r\n **SimpleAsyncTask**\r\n onPostExecute result = " + res + "\r\n");
                        // MODE_STATIC with a buffer sized to the whole clip means the audio is
                        // loaded by a single write and then played. For example, 64000 bytes hold
                        // 32000 frames, which is 2 seconds at 16000 Hz, so the marker below sits
                        // at frame 32000.
                        mAudioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, frequency,
                                channelConfiguration, audioEncoding, audioBuffer.length,
                                AudioTrack.MODE_STATIC);

                        // 16位单声道，帧数为字节数的一半，标记在末尾
                        mAudioTrack
                                .setNotificationMarkerPosition(audioBuffer.length / 2);

                        // Reaching the end marker is what marks the run finished and not playing;
                        // the periodic callback does the same.
                        mAudioTrack
                                .setPlaybackPositionUpdateListener(new AudioTrack.OnPlaybackPositionUpdateListener() {

                                    @Override
                                    public void onPeriodicNotification(
                                            AudioTrack track) {
                                        setPlayStatus(false);
                                        setStatus(true);
                                        FileHelper.getInstance().infoSaveToSD(
                                                "Step.txt",
                                                getCurTime() +
                                                        "\r\n**TTSControl**\r\n **SimpleAsyncTask**\r\n onPostExecute play stop" + "\r\n");

                                    }

                                    @Override
                                    public void onMarkerReached(AudioTrack track) {
                                        setPlayStatus(false);
                                        setStatus(true);

                                        FileHelper.getInstance().infoSaveToSD(
                                                "Step.txt",
                                                getCurTime() +
                                                        "\r\n**TTSControl**\r\n **SimpleAsyncTask**\r\n onPostExecute play stop" + "\r\n");

                                    }
                                });
                        // The flag is checked again here and before play, so a force cancel that
                        // arrives mid-setup stops playback from starting.
                        if(!isforceCancle) {


                            mAudioTrack.write(audioBuffer, 0, audioBuffer.length);
                            if(!isforceCancle) {
                                mAudioTrack.play();
                                FileHelper.getInstance().infoSaveToSD(
                                        "Step.txt",
                                        getCurTime() +
                                                "\r\n**TTSControl**\r\n **SimpleAsyncTask**\r\n onPostExecute play start" + "\r\n");
                                // Logs the spoken text under a Timing or realTime header. A
                                // boolean second argument selects the (String, Boolean) overload.
                                // Resetting clockTTS makes the next run log as realTime unless a
                                // caller sets it again.
                                FileHelper.getInstance().infoSaveToSD(textToSynthesize, clockTTS);
                                clockTTS=false;
                                // isPlaying becomes true only after play starts, while isFinish
                                // stays false until the end marker.
                                setPlayStatus(true);
                            }
                        }
                    }
                } else {
                    FileHelper.getInstance().infoSaveToSD(
                            "Step.txt",
                            getCurTime() +
                                    "\r\n**TTSControl**\r\n **SimpleAsyncTask**\r\n onPostExecute result = " + res + "\r\n");
                    // On failure the control returns to idle; isPlaying is left unchanged.
                    setStatus(true);
                }
            } catch (IllegalArgumentException ex) {
                // Catches IllegalArgumentException, which the AudioTrack constructor throws for
                // parameters it does not accept.
                Log.e(TAG, "IllegalArgumentException! \n" + ex.getMessage());
                setStatus(true);
                setPlayStatus(false);
            } catch (Exception ex)

            {
                Log.e(TAG, "playing Error occured! \n" + ex.getMessage());
                setStatus(true);
                setPlayStatus(false);
            }
        }
    }

    /**
     * Complete receives each isFinish change and PalyStatus receives each isPlaying change.
     */
    public interface TTSCompleteListener {
        public abstract void Complete(boolean isFinish);
        public abstract void PalyStatus(boolean isPlay);
    }

    /**
     * 
     * TTS sequence type for real time weather，2 days weather, 3 days weather
     *
     */
    public enum TTSType {
        /**
         * Passed to TextSynthesize.getText to choose how many days of weather the text covers.
         */
        REALTIME, SECONDDAYS, THRIDDAYS;
    }

}
