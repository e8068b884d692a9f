/*
 * Shows a launch screen that starts a background service, sets up analytics with reporting and
 * logging turned off, and then sends the user to the guidance tutorial, city selection or the main
 * screen. The onCreate method starts a RedirectThread. That thread creates geoController, starts a
 * one-shot location request, runs app initialization, and then posts MSG_LAUNCH_FINISHED to
 * myHandler on the main thread. The location callback arrives on its own schedule and stores
 * coordinates, city and address in AppSettings. It then asks geoController for a geo id, so
 * geoController must be assigned before location() runs.
 */
package cn.belletor.cig.uair.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import cn.belletor.cig.uair.controller.GeoController;
import cn.belletor.cig.uair.app.CityManager;
import cn.belletor.cig.uair.app.AppSettings;
import cn.belletor.cig.uair.entity.GEO_CityEntity;
import cn.belletor.cig.uair.service.UAirService;
import cn.belletor.cig.uair.util.LocationUtil;
import cn.belletor.cig.uair.util.AppInitializer;

import com.analytics.agent.AnalyticsAgent;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;

import net.iaf.framework.callback.ResultCallback;
import net.iaf.framework.log.LogUtil;
import net.iaf.framework.exception.IException;

public class SplashActivity extends Activity {
    /**
     * Reported as page start in onResume and as page end in onPause.
     */
    private static final String mPageName = "Launch";
    /**
     * Created in onCreate on the main thread, so the launch message posted from RedirectThread is
     * handled on the UI thread.
     */
    Handler myHandler;
    private static final int MSG_LAUNCH_FINISHED = 10;
    private static final int REQ_CODE_SELECT_CITY = 100;
    RedirectThread redirectThread;
    /**
     * Assigned on RedirectThread just before location() and read inside the location callback.
     */
    GeoController geoController;

    /**
     * 开始定位, 并保存定位得到的经纬度、城市和地址
     */
    final void location(){
        // If either setting is false, no location is requested and the launch flow goes on with
        // whatever AppSettings already holds.
        if( AppSettings.isAutoLocationEnabled()&&AppSettings.isLocationAllowed()){
            LocationUtil.getInstance().setLocationOption( true);
            LocationUtil.getInstance().registerListener(new BDLocationListener() {

                @Override
                public void onReceiveLocation(BDLocation location) {
                    // Removing the listener on its first callback means each call to location()
                    // handles only one result.
                    LocationUtil.getInstance().unregisterListener( this);
                    int loactionResult = location.getLocType();

                    LogUtil.debug("loctype:"+loactionResult);
                    // Only these three location type codes are treated as a usable fix; any other
                    // code is just logged as a failure below.
                    if(61 == loactionResult||68 == loactionResult||161 == loactionResult){
                        AppSettings.setLongitude(String.valueOf(location.getLongitude()));
                        AppSettings.setLatitude(String.valueOf(location.getLatitude()));

                        // 拼接地址
                        String address = "";
                        // Street and street number are added only when a district exists: district
                        // "A", empty street and number "5" give "A5", while no district gives an
                        // empty address.
                        if (!TextUtils.isEmpty(location.getDistrict())) {
                            address += location.getDistrict();
                            if (!TextUtils.isEmpty(location.getStreet())) {
                                address += location.getStreet();
                            }

                            if (!TextUtils.isEmpty(location.getStreetNumber())) {
                                address += location.getStreetNumber();
                            }
                        }

                        String city = location.getCity();
                        if(!TextUtils.isEmpty(city)){
                            // A trailing 市 is cut off, so "北京市" is stored as "北京".
                            if(city.endsWith("市")){
                                city = city.substring( 0, city.length() -1);
                            }

                            AppSettings.setCity(city);
                        }

                        if(!TextUtils.isEmpty(address)) {
                            AppSettings.setAddress(address);
                        } else {
                            // 如果address没有解析成功, 则使用city做为address.
                            if(!TextUtils.isEmpty(city)) {
                                AppSettings.setAddress(city);
                            }
                        }

                        // Runs only after a good fix, using the coordinates just saved; city and
                        // address from the fix win, and geo data only fills them when they are
                        // still empty.
                        geoController.requestGeoCity(new ResultCallback<GEO_CityEntity>() {
                            @Override
                            public void onPostExecute(GEO_CityEntity entity) {
                                AppSettings.setGeoId(entity.getGeo().getId());
                                if(TextUtils.isEmpty(AppSettings.getCity())){
                                    AppSettings.setCity(entity.getGeo().getCity());
                                }

                                if(TextUtils.isEmpty(AppSettings.getAddress())){
                                    AppSettings.setAddress(entity.getGeo().getCity());
                                }
                            }

                            @Override
                            public void onException(IException exception) {
                                // A failed request is only printed, so the geo id stays at its
                                // previous value.
                                exception.printStackTrace();
                            }

                        },AppSettings.getLongitude(),AppSettings.getLatitude());
                    } else {
                        LogUtil.error("定位失败! loactionResult:"+loactionResult);
                    }
                }

            });

            LocationUtil.getInstance().start();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result other than RESULT_OK, for example backing out of city selection, finishes the
        // splash without opening the main screen.
        if(REQ_CODE_SELECT_CITY == requestCode){
            if(Activity.RESULT_OK == resultCode){
                startActivity(new Intent(SplashActivity.this, MainActivity.class));
            }

            this.finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AnalyticsAgent.setReportEnabled( false);
        AnalyticsAgent.setLoggingEnabled( false);
        AnalyticsAgent.init( this);

        // The service is started on every launch of this screen.
        Intent service=new Intent(this, UAirService.class);
        startService(service);



        // 欢迎页面启动结束
        myHandler=new Handler(){
            @Override
            public void handleMessage(Message msg){
                // The isFinishing check stops navigation when the splash was closed during the
                // delay.
                if(msg.what==MSG_LAUNCH_FINISHED && !SplashActivity.this.isFinishing())
                {
                	// Order: the tutorial comes first until it has been shown, then city selection
                	// when no cities are selected, otherwise the main screen.
                	if (!AppSettings.isGuidanceShown()) {
						
                		Intent intent = new Intent(SplashActivity.this,GuidanceTutorialsActivity.class);
						startActivity(intent);
						finish();
					} else {
                        // select city...
                        if(CityManager.getInstance().getSelectedCities().isEmpty()){
                            // The splash stays open here; onActivityResult finishes it once
                            // selection returns.
                            startActivityForResult(new Intent(SplashActivity.this,SelectCityActivity.class), REQ_CODE_SELECT_CITY);
                        } else {
                            Intent intent=new Intent(SplashActivity.this,MainActivity.class);

                            startActivity(intent);
                            finish();
                        }
					}
                }
            }
        };
        redirectThread = new RedirectThread(this);
        redirectThread.start();
    }

    class RedirectThread extends Thread{
        final SplashActivity activity;

        RedirectThread(SplashActivity activity){
            this.activity = activity;
        }

        @Override
        public void run(){
            // 启动后台定位功能
            activity.geoController = new GeoController();
            // Location is only started here, so the launch message does not wait for a fix.
            location();
            // Navigation waits for this call, because the message is sent only after it returns on
            // this thread.
            AppInitializer.getInstance().initialize();

            // The 200 ms delay counts from the end of initialization.
            myHandler.sendEmptyMessageDelayed(MSG_LAUNCH_FINISHED, 200);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        AnalyticsAgent.onPageEnd( mPageName);
        AnalyticsAgent.onPause( this);
    }

    @Override
    public void onResume() {
        super.onResume();
        AnalyticsAgent.onPageStart( mPageName);
        AnalyticsAgent.onResume( this);
    }

    @Override
    protected void onDestroy() {
        // Dropping the pending launch message keeps the handler from starting a screen after the
        // splash is destroyed.
        myHandler.removeMessages(MSG_LAUNCH_FINISHED);
        super.onDestroy();
    }
}
