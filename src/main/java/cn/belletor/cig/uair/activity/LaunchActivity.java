/*
 * Shows a splash screen whose window background is the cached picture for today's solar term when
 * one exists, or else the bundled launch image, and downloads missing pictures in the background
 * for later launches. onCreate also starts UAirService, sends a login log through
 * LoginLogRepository, and starts RedirectThread, which runs location() and then posts
 * MSG_LAUNCH_FINISHED to myHandler after 2000 ms. location() writes coordinates, city name,
 * address and area id into AppSettings, which later screens read. When that message arrives, the
 * handler opens the guide tutorial on a first run, city selection if CityAreaCache is empty, or
 * else MainActivity; the city-selection result comes back through onActivityResult.
 */
package cn.belletor.cig.uair.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import cn.belletor.cig.uair.R;
import cn.belletor.cig.uair.app.AppSettings;
import cn.belletor.cig.uair.app.CityAreaCache;
import cn.belletor.cig.uair.controller.LoginLogRepository;
import cn.belletor.cig.uair.controller.SplashImageLoader;
import cn.belletor.cig.uair.controller.WeatherLocationApi;
import cn.belletor.cig.uair.entity.XAreaInfo;
import cn.belletor.cig.uair.entity.XLoginLog;
import cn.belletor.cig.uair.entity.XWeatherLocationResult;
import cn.belletor.cig.uair.service.UAirService;
import cn.belletor.cig.uair.util.ImageFileUtil;
import cn.belletor.cig.uair.util.LocationHelper;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.umeng.analytics.MobclickAgent;

import net.iaf.framework.exception.IException;
import net.iaf.framework.request.AsyncRequest;
import net.iaf.framework.util.LogUtil;

public class LaunchActivity extends Activity {
    // 标友盟页面名称, 可自定义
    private static final String mPageName = "Launch";
    /**
     * Request code passed to startActivityForResult for SelectCityActivity and matched again in
     * onActivityResult.
     */
    private static final int REQ_CODE_SELECT_CITY = 100;

    private LoginLogRepository mLoginLogController = new LoginLogRepository();
    private WeatherLocationApi mLocationController = new WeatherLocationApi();
    /**
     * Created in the constructor, with this activity passed to it, and used by onCreate to
     * download splash pictures.
     */
    private SplashImageLoader mSplashController;

    public LaunchActivity() {
        mSplashController = new SplashImageLoader(this);
    }

    private void checkSplashPic()
    {
    }

    /**
     * Started once in each onCreate; it only runs location() and schedules the redirect message.
     */
    RedirectThread redirectThread;

    /**
     * Created in onCreate on the UI thread, so handleMessage runs there even though RedirectThread
     * posts the message from its own thread.
     */
    private Handler myHandler;
    /**
     * The only message this handler acts on; onDestroy removes any pending copy.
     */
    private static final int MSG_LAUNCH_FINISHED = 10;

    private void location(){
        // Locates only when location is enabled and isFirstSelect() holds; otherwise nothing is
        // written here and the redirect uses whatever AppSettings already holds.
        if(AppSettings.isLocation()&&AppSettings.isFirstSelect()){
            LocationHelper.getInstance().setNeedAddress(true);
            LocationHelper.getInstance().addListener(new BDLocationListener() {
                @Override
                public void onReceiveLocation(BDLocation location) {
                    // Removes itself first so this listener handles only one fix, even if
                    // LocationHelper reports again.
                    LocationHelper.getInstance().removeListener(this);
                    int locationResult = location.getLocType();
                    LogUtil.debug("loctype:" + locationResult);
                    // Only GPS, network and type code 68 count as a usable fix; any other type is
                    // only logged as a warning.
                    if (BDLocation.TypeGpsLocation == locationResult
                            || 68 == locationResult
                            || BDLocation.TypeNetWorkLocation == locationResult) {
                        AppSettings.setCurrentLng(String.valueOf(location.getLongitude()));
                        AppSettings.setCurrentLat(String.valueOf(location.getLatitude()));
                        // addr ends as the street when both district and street are present, as
                        // the district alone when there is no street, and empty when there is no
                        // district; for example, district A and street B give B.
                        String addr = "";
                        String district = "";
                        if (!TextUtils.isEmpty(location.getDistrict())) {
                            district = location.getDistrict();
                            addr = addr + district;
                            String street = "";
                            if (!TextUtils.isEmpty(location.getStreet())) {
                                street = location.getStreet();
                                addr = street;
                            }
                        }
                        String city = location.getCity();
                        if (!TextUtils.isEmpty(city)) {
                            String temp = "";
                            // Drops one trailing 市 from the city name, so 北京市 is stored as 北京; a
                            // name without it is stored unchanged.
                            if (city.endsWith("市")) {
                                temp = city.substring(0, city.length() - 1);
                            } else {
                                temp = city;
                            }
                            city = temp;
                            AppSettings.setCurrentCityName(city);
                        }
                        // The address falls back to the trimmed city name when addr is empty; if
                        // both are empty the stored address is left as it was.
                        if (!TextUtils.isEmpty(addr)) {
                            AppSettings.setCurrentAddress(addr);
                        } else if (!TextUtils.isEmpty(city)) {
                            AppSettings.setCurrentAddress(city);
                        }
                        // Looks up the weather area for the coordinates just saved; the lat and
                        // lng arguments are read back from AppSettings.
                        mLocationController.fetchWeatherLocation(new AsyncRequest.ResultCallback<XWeatherLocationResult>() {
                            @Override
                            public void onPostExecute(XWeatherLocationResult xWeatherLocationRes) {
                                try {
                                    // A success flag other than "true" is turned into an exception
                                    // so it shares the catch path; a null flag or a missing entity
                                    // also ends there through a NullPointerException.
                                    if (!xWeatherLocationRes.getIsSuccess().equals("true")) {
                                        throw new Exception();
                                    }

                                    XAreaInfo dto = xWeatherLocationRes.getWeatherEntity().getAreaInfo();
                                    AppSettings.setCurrentAreaId(dto.getAreaID());
                                    // The area's Chinese city name fills the city and the address
                                    // only when they are still empty, so values from the fix take
                                    // priority.
                                    if(TextUtils.isEmpty(AppSettings.getCurrentCityName())){
                                        AppSettings.setCurrentCityName(dto.getCityCN());
                                    }
                                    if(TextUtils.isEmpty(AppSettings.getCurrentAddress())){
                                        AppSettings.setCurrentAddress(dto.getCityCN());
                                    }
                                } catch (Exception e) {

                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onException(IException e) {

                                e.printStackTrace();
                            }
                        }, AppSettings.getCurrentLat(), AppSettings.getCurrentLng());

                    } else {
                        LogUtil.warn("定位失败! loactionResult:" + locationResult);
                    }

                }
            });
        // The start call is inside the guard, so no location request is made when the settings
        // check fails.
        LocationHelper.getInstance().start();
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result for this request code finishes the launcher; only RESULT_OK also opens
        // MainActivity, so a cancelled city selection leaves the app.
        if (REQ_CODE_SELECT_CITY == requestCode) {
            if (RESULT_OK == resultCode) {
                Intent intent = new Intent(LaunchActivity.this, MainActivity.class);
                startActivity(intent);
            }

            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // for umeng
        MobclickAgent.setDebugMode(false);
        // Automatic duration tracking is off, so page timing comes only from the onPageStart and
        // onPageEnd calls in onResume and onPause.
        MobclickAgent.openActivityDurationTrack(false);

        // title is empty on days that are not a solar term; when set, it names the cached file as
        // "/" + title + ".jpg".
        String title = SplashImageLoader.getTodaySolarTerm();
        String screenSize = SplashImageLoader.getScreenSize(this);


            try{
                if (!TextUtils.isEmpty(title)) {

                    Log.d("SPLASH", "今天的节气是：" + title);

                    // A cached picture for today's term becomes the background at once; otherwise
                    // the default is shown and a download starts, which SplashUpdateView saves for
                    // a later launch.
                    Bitmap bmpDrawing = ImageFileUtil.loadBitmap("/" + title + ".jpg", this);
                    if (null != bmpDrawing) {
                        Log.d("SPLASH", "显示当天节气图片。");
                        getWindow().setBackgroundDrawable(new BitmapDrawable(bmpDrawing));
                    }
                    else {
                        Log.d("SPLASH", "启动下载当天节气图片。");
                        mSplashController.loadSplashPic(new SplashUpdateView(this, title), title, screenSize);
                        //Keep Default Launch Background
                        getWindow().setBackgroundDrawable(getResources().getDrawable(R.drawable.launch_bg));
                    }

                }
                else {

                    getWindow().setBackgroundDrawable(getResources().getDrawable(R.drawable.launch_bg));

                    // On other days the default background shows, and the next term's picture is
                    // prefetched if it is not cached, so it is ready when that day comes.
                    title = SplashImageLoader.getNextSolarTerm();

                    Log.d("SPLASH", "今天不是节气,下一个节气是：" + title);
                    Bitmap bmpDrawing = ImageFileUtil.loadBitmap("/" + title + ".jpg", this);
                    if (null != bmpDrawing) {
                        Log.d("SPLASH", "下一个节气图片已缓存。");
                    }
                    else {
                        Log.d("SPLASH", "启动下载下一个节气图片。");
                        mSplashController.loadSplashPic(new SplashUpdateView(this, title), title, screenSize);
                    }
                }
            }
            catch (Exception e) {
                // Any failure while choosing or loading the picture falls back to the bundled
                // launch background.
                getWindow().setBackgroundDrawable(getResources().getDrawable(R.drawable.launch_bg));
            }
        this.startService(new Intent(this, UAirService.class));
        this.myHandler = new Handler() {
            public void handleMessage(Message msg) {

                switch (msg.what) {
                    case MSG_LAUNCH_FINISHED:
                        // Skips the redirect if the activity is already finishing, for example
                        // because the user left during the delay.
                        if (LaunchActivity.this.isFinishing()) {
                            break;
                        }
                        if(!AppSettings.isGuided()){//判断是否第一次启动
                            Intent intent = new Intent(LaunchActivity.this,GuidanceTutorialsActivity.class);
                            LaunchActivity.this.startActivity(intent);
                            LaunchActivity.this.finish();

                        }
                        else{
                            // With no saved cities the user must pick one first; the launcher
                            // stays open so that onActivityResult can choose the next screen.
                            if (CityAreaCache.getInstance().getCityAreas().isEmpty()) {
                                Intent intent = new Intent(LaunchActivity.this, SelectCityActivity.class);
                                startActivityForResult(intent, REQ_CODE_SELECT_CITY);


                            } else{
                                Intent intent = new Intent(LaunchActivity.this, MainActivity.class);
                                LaunchActivity.this.startActivity(intent);
                                LaunchActivity.this.finish();
                            }
                        }

                        break;
                }
            }
        };

        // The result of the login log request is ignored, since both LoginLogUpdateView callbacks
        // are empty.
        mLoginLogController.addLoginLog(new LoginLogUpdateView());
        redirectThread = new RedirectThread();
        redirectThread.start();
    }


    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(mPageName);
        MobclickAgent.onPause(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(mPageName);
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onDestroy() {
        // Drops a pending redirect so the handler cannot start another activity after this one is
        // destroyed.
        myHandler.removeMessages(MSG_LAUNCH_FINISHED);
        super.onDestroy();
    }


    private class LoginLogUpdateView extends AsyncRequest.ResultCallback<XLoginLog> {

        @Override
        public void onException(IException e) {

        }

        @Override
        public void onPostExecute(XLoginLog obj) {

        }

    }

    /**
     * Receives a downloaded splash bitmap and stores it under the solar-term name so a later
     * launch can find it; errors are ignored.
     */
    private class SplashUpdateView extends AsyncRequest.ResultCallback<Bitmap> {

        private Context mContext;
        private String solarTermInShort;

        public SplashUpdateView(Context context, String solarTermInShort) {
            this.mContext = context;
            this.solarTermInShort = solarTermInShort;
        }

        @Override
        public void onException(IException e) {

        }

        @Override
        public void onPostExecute(Bitmap t) {
            // Saved as title + ".jpg", the same name onCreate loads with a leading slash.
            ImageFileUtil.saveBitmap(t, solarTermInShort + ".jpg", mContext);
        }

    }

    class RedirectThread extends Thread {

        @Override
        public void run() {
            // Prepares a looper for this worker thread before location() registers its listener
            // and starts the request.
            Looper.prepare();
            location();

            // The 2000 ms delay is counted from when location() returns, and the message is
            // handled on the UI thread that owns myHandler.
            myHandler.sendEmptyMessageDelayed(MSG_LAUNCH_FINISHED, 2000);
        }
    }

}
