/*
 * Shows the user's followed cities as pages of a ViewPager, each page an AttentionDetailFragment,
 * and layers a title bar, a weather stamp, a fish view, a weather animation and a blur layer over
 * the pages. Detail pages report each city's AQI, weather phenomenon id and share text through
 * OnAnimListener; these are cached in maps keyed by area id and applied to the shared views only
 * for the page on screen. Page and scroll events go through mHandler, which sets the blur and fade
 * levels in processBlur and, once the pager has been idle for a second, reapplies the animations.
 * The share button stitches the title, the page content and the fish view into one image, saves
 * it, and opens a share sheet whose text comes from the current city's share content. Helpers also
 * record today's weather and air readings for the first city in the footmark calendar.
 */
package cn.belletor.cig.uair.activity.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import cn.belletor.cig.uair.R;
import cn.belletor.cig.uair.app.AppSettings;
import cn.belletor.cig.uair.app.CityAreaCache;
import cn.belletor.cig.uair.controller.AirInfoService;
import cn.belletor.cig.uair.controller.FootmarkCalendarDao;
import cn.belletor.cig.uair.controller.WeatherService;
import cn.belletor.cig.uair.activity.FavoriteCityActivity;
import cn.belletor.cig.uair.entity.CityArea;
import cn.belletor.cig.uair.entity.FootmarkCalendarEntity;
import cn.belletor.cig.uair.entity.MSRA_AirInfo;
import cn.belletor.cig.uair.entity.SWA_AirInfo;
import cn.belletor.cig.uair.entity.SWA_DayWeatherInfo;
import cn.belletor.cig.uair.entity.SWA_HourWeatherInfo;
import cn.belletor.cig.uair.entity.SWA_WeatherEntity;
import cn.belletor.cig.uair.util.DateUtils;
import cn.belletor.cig.uair.util.DoubleClickGuard;
import cn.belletor.cig.uair.util.WeatherDictUtil;
import cn.belletor.cig.uair.view.BlurFrameLayout;
import cn.belletor.cig.uair.view.CirclePageIndicator;
import cn.belletor.cig.uair.view.FishLayout;
import cn.belletor.cig.uair.view.WeatherAnimLayout;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.system.text.ShortMessage;
import cn.sharesdk.tencent.qq.QQ;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.umeng.analytics.MobclickAgent;
import com.wangjie.refreshableview.NestScrollView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;

import net.iaf.framework.app.AppContextHolder;
import net.iaf.framework.util.LogUtil;

import org.json.JSONObject;

public class AttentionFragment extends Fragment implements ViewPager.OnPageChangeListener {

    /** 请求码 */
    private static final int REQ_CODE_FAVORITE_CITY = 100;
    /**
     * What codes handled by mHandler; both scroll messages carry the vertical offset in their data
     * bundle.
     */
    private static final int MSG_START_ANIMATION = 101;
    private static final int MSG_SCROLLVIEW_STOP = 111;
    private static final int MSG_SCROLLVIEW_STOP1 = 112;
    private static final int MSG_SCROLLVIEW_SCROLLING = 113;
    /**
     * Milliseconds the pager must stay idle before MSG_START_ANIMATION is handled.
     */
    private static final int ANIMATION_DELAY = 1000;

    private ViewPager view_pager;
    private ImageView img_stamp; // 天气印章
    private CirclePageIndicator circle_indicator;
    private ImageButton btn_more;
    private ImageButton btn_add_city;
    private ImageButton btn_share;
    private TextView txt_title;
    private RelativeLayout mTitle;

    /**
     * Built with the child fragment manager in onCreate, so the city pages are nested inside this
     * fragment.
     */
    private MyAdapter cityAdapter;
    /**
     * Cities from CityAreaCache, reloaded when the favorite city screen returns; the adapter,
     * setTitle and the handler index into it, so it must hold at least one city.
     */
    private ArrayList<CityArea> cityList = null;
    /**
     * Index of the page on screen; saved under "item" across recreation and clamped to the list
     * size after the city list changes.
     */
    private int nCurrnetItem = 0;

    /**
     * When true, the OnAnimListener callbacks cache their values without touching the fish or
     * weather animation; the idle handler message resets it to false.
     */
    private boolean isScrolling = false;

    /** 存储各城市的Fragment HashMap **/
    private HashMap<String, AttentionDetailFragment> mapFragment;
    /** 存储各城市对应的空气质量 */
    private HashMap<String, Integer> mapAQI;
    /** 存储各城市对应的天气现象id HashMap **/
    private HashMap<String, String> mapWeatherPhenomenaID;
    /** 存储各城市对应的分享天气 HashMap **/
    private HashMap<String, String> mapWeatherShareContent;
    /** 页面名称 */
    private static final String mPageName = "Home";

    private BlurFrameLayout mBlurFrameLayout; // 毛玻璃效果
    private WeatherAnimLayout mWeatherAnimLayout;
    private FishLayout mFishLayout;
    /**
     * Result of the last getSharePic run together with mPicPath; both are cleared on any failure,
     * and showShare, the save-to-gallery entry and QQshare all read them.
     */
    private Bitmap mBitmap;
    private String mPicPath = "";
    /**
     * Static, so every instance shares it; saveImageToGallery sets it and the caller reads it
     * right after the call.
     */
    private static boolean mGallerySaved = false;
    /**
     * Share text of the current city; the SMS part and the social part are split at its last '#'.
     * It is kept non-null.
     */
    private String mShareContent = "";

    /**
     * QQ SDK handle created in onCreate; onActivityResult forwards every result to it.
     */
    private Tencent mTencent;
    /**
     * Created in onCreateView, so the footmark helpers can only run once the view exists.
     */
    private FootmarkCalendarDao calendarController = null;
    private WeatherService smartWeatherController = null;
    private AirInfoService msraController = null;

    /**
     * Scroll view of the page last selected, taken in onPageSelected.
     */
    private ScrollView curScrollView = null;

    private void UpdateWeatherView() {
    }

    /**
     * 截图
     *
     * @param scrollView
     */
    public static Bitmap captureScrollContent(ScrollView scrollView) {
        // A null view gives null, which getSharePic treats as a failed screenshot.
        if (scrollView == null) {
            return null;
        }

        // The height is the sum of all child heights, so the whole scrollable content is drawn,
        // not just the visible window; a zero width or total height makes Bitmap.createBitmap
        // throw.
        int h = 0;
        Bitmap bitmap;
        // 获取scrollView实际高度
        for (int i = 0; i < scrollView.getChildCount(); i++) {
            h += scrollView.getChildAt(i).getHeight();
            // Children get a white background while drawing so the capture has a plain backdrop;
            // RGB_565 has no alpha channel anyway.
            scrollView.getChildAt(i).setBackgroundColor(
                    Color.parseColor("#ffffff"));
        }

        // 创建对应大小的bitmap
        bitmap = Bitmap.createBitmap(scrollView.getWidth(), h, Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bitmap);
        scrollView.draw(canvas);
        // Only the first child gets its drawable background back, which matches a ScrollView's
        // single child.
        scrollView.getChildAt(0).setBackgroundResource(R.drawable.bg_attention_scrollview);
        return bitmap;
    }

    /**
     * 获取分享图片
     */
    private void getSharePic() {
        //头部bitmap
        Bitmap headerBitmap = captureView(mTitle);
        //尾部bitmap
        Bitmap footerBitmap = captureView(mFishLayout);
        // Any missing piece clears mBitmap and mPicPath together, which showShare reads as failure
        // and reports with a toast.
        if (headerBitmap == null) {
            mBitmap = null;
            mPicPath = "";
            return;
        }
        if (footerBitmap == null) {
            mBitmap = null;
            mPicPath = "";
            return;
        }

        //中间bitmap
        AttentionDetailFragment item = (AttentionDetailFragment) view_pager.getAdapter().instantiateItem(view_pager,
                nCurrnetItem);
        // instantiateItem returns the page fragment for nCurrnetItem, reusing the one the pager
        // already holds, so this captures the page on screen.
        Bitmap contentBitmap = captureScrollContent(item.getScrollView());

        if (contentBitmap == null) {
            mBitmap = null;
            mPicPath = "";
            return;
        }

        // Width comes from the footer and height from header plus content, e.g. a 150 px header
        // and 2000 px of content give a 2150 px image; the footer adds no height.
        int w = footerBitmap.getWidth();
        int h = headerBitmap.getHeight() + contentBitmap.getHeight();

        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bitmap);

        // The footer keeps all but its bottom 130 px, e.g. 400 px becomes 270; a footer of 130 px
        // or less makes createBitmap throw.
        int cutHeight = footerBitmap.getHeight() - 130;
        Bitmap footerCrop = Bitmap.createBitmap(footerBitmap, 0, 0, w, cutHeight);

        // Drawing order matters: the footer crop is drawn last at the header's bottom edge, so it
        // covers the top of the content image.
        canvas.drawBitmap(headerBitmap, 0, 0, null);
        canvas.drawBitmap(contentBitmap, 0, headerBitmap.getHeight(), null);
        canvas.drawBitmap(footerCrop, 0, headerBitmap.getHeight(), null);

        // mBitmap is set before saving so the file holds this image; a failed save clears it
        // again.
        mBitmap = bitmap;
        // 存储图片
        File file = saveImageToSdcard(getActivity(), mBitmap);
        // The file is null when writing failed; the screenshot then counts as failed.
        if (file == null) {
            mBitmap = null;
            mPicPath = "";
            return;
        }
        mPicPath = file.getAbsolutePath();
    }

    public File saveImageToSdcard(Context context, Bitmap bitmap) {
        // Writes into the weatherpic directory; mkdir creates only the last path level, so the
        // parent must already exist.
        File dir = DateUtils.getWeatherPicDir(context, "weatherpic");
        if (!dir.exists()) {
            dir.mkdir();
        }

        // Names come from the current millisecond, so two saves in the same millisecond write to
        // the same file. Write errors are printed and give null.
        String alterPicName = System.currentTimeMillis() + ".png";
        File file = new File(dir, alterPicName);
        try {
            FileOutputStream fis = new FileOutputStream(file);
            // compress returns false when encoding fails; the stream is still flushed and closed
            // before null is returned.
            boolean written = bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fis);
            fis.flush();
            fis.close();
            if (!written) {
                return null;
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        return file;
    }

    /**
     * 以字符串的MD5值作为缓存键
     */
    public static String hashKeyForDisk(String key) {
        // An MD5 digest is 16 bytes, so the key is 32 hex characters; if MD5 is unavailable the
        // decimal String.hashCode is used instead, which is shorter and may start with a minus
        // sign.
        String cacheKey;
        try {
            final MessageDigest mDigest = MessageDigest.getInstance("MD5");
            mDigest.update(key.getBytes());
            cacheKey = bytesToHexString(mDigest.digest());
        } catch (NoSuchAlgorithmException e) {
            cacheKey = String.valueOf(key.hashCode());

        }
        return cacheKey;
    }

    /**
     * 字节数组转换为十六进制字符串，每个字节两位
     */
    private static String bytesToHexString(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < bytes.length; i++) {
            // Masking with 0xFF turns the signed byte into 0 to 255, e.g. byte -1 gives "ff"
            // rather than "ffffffff"; a value below 16 such as 10 gives "a", padded here to "0a"
            // so every byte takes two characters.
            String bit = Integer.toHexString(0xFF & bytes[i]);
            if (bit.length() == 1) {
                sb.append('0');
            }
            sb.append(bit);
        }
        return sb.toString();
    }

    private void initView(View v) {
        // Only looks views up and fills the indicator and title; the adapter and listeners are
        // attached in setListener, which onCreateView calls right after.
        mBlurFrameLayout = (BlurFrameLayout) v.findViewById(R.id.blur);
        mFishLayout = (FishLayout) v.findViewById(R.id.view_fish);
        mWeatherAnimLayout = (WeatherAnimLayout) v.findViewById(R.id.view_weatherAnim);
        btn_add_city = (ImageButton) v.findViewById(R.id.btn_add_city);
        btn_more = (ImageButton) v.findViewById(R.id.btn_more);
        btn_share = (ImageButton) v.findViewById(R.id.btn_share);
        txt_title = (TextView) v.findViewById(R.id.txt_title);
        circle_indicator = (CirclePageIndicator) v.findViewById(R.id.circle_indicator);
        view_pager = (ViewPager) v.findViewById(R.id.view_pager);
        img_stamp = (ImageView) v.findViewById(R.id.img_stamp);
        mTitle = (RelativeLayout) v.findViewById(R.id.layout_title);

        // cityList must already be loaded by onCreate, and setTitle indexes it with nCurrnetItem.
        circle_indicator.setTotalCount(cityList.size());
        circle_indicator.setCurrentItem(nCurrnetItem);
        setTitle();

        // Indicator spacing is 5 dp converted to pixels with the screen density, e.g. 10 px at
        // density 2.0.
        final float density = AppContextHolder.getInstance().density;
        circle_indicator.setSpacing(5.0f * density);
    }

    /**
     * 保存城市的当天的天气现象数据到数据库.<br>
     *
     * @param weatherEntity 天气数据
     */
    private void saveTodayCalendarFootmark(SWA_WeatherEntity weatherEntity) {
        // A null entity is passed straight to saveFootmark as null.
        if (weatherEntity == null) {
            calendarController.saveFootmark(null);
        } else {
            // Today's stored record is updated in place when present, so fields not set here, such
            // as pm10 and no2, keep their values.
            FootmarkCalendarEntity footmarkInfo = calendarController
                    .getTodayFootmark();
            if (null == footmarkInfo) {
                footmarkInfo = new FootmarkCalendarEntity();
            }

            // Placeholders stored when data is missing: "99" for the phenomenon, "--" for
            // temperatures and air values, "0" for wind.
            String weatherPhenomenaId = "99";
            String currentTempHigh = "--";
            String currentTempLow = "--";
            String currentAQI = "--";
            String currentPM25 = "--";
            String currentWindDirection = "0";
            String currentWindForce = "0";

            // Only the first hour entry and the first day entry are read; unless every array is
            // non-null and non-empty the weather fields stay at their placeholders.
            if (weatherEntity != null
                    && null != weatherEntity.getDayWeathers()
                    && null != weatherEntity.getDayWeathers().getDayWeathers()
                    && weatherEntity.getDayWeathers().getDayWeathers().length > 0
                    && null != weatherEntity.getHourWeathers()
                    && weatherEntity.getHourWeathers().length > 0) {
                final SWA_HourWeatherInfo requestedHourWeather = weatherEntity.getHourWeathers()[0];
                final SWA_DayWeatherInfo requestedDayWeatherInfo = weatherEntity.getDayWeathers().getDayWeathers()[0];

                if (requestedHourWeather != null && requestedDayWeatherInfo != null) {
                    // 填充相关数据
                    String tmp = "";
                    tmp = requestedHourWeather.getWeatherPhenomenonNo();
                    // 天气现象
                    weatherPhenomenaId = TextUtils.isEmpty(tmp) ? "99" : tmp;

                    tmp = requestedDayWeatherInfo.getTemperatureDay();
                    // 温度高
                    currentTempHigh = TextUtils.isEmpty(tmp) ? "--" : tmp;

                    tmp = requestedDayWeatherInfo.getTemperatureNight();
                    // 温度低
                    currentTempLow = TextUtils.isEmpty(tmp) ? "--" : tmp;

                    // 风向
                    currentWindDirection = requestedDayWeatherInfo
                            .getCurrentWindDirection();
                    // 风力
                    currentWindForce = requestedDayWeatherInfo
                            .getCurrentWindForce();
                }
            }

            // Air values are read separately from the forecast arrays, so a response with air info
            // but no forecast still stores AQI and PM2.5.
            if (weatherEntity != null) {
                final SWA_AirInfo requestedAirInfo = weatherEntity.getAirInfo();
                if (requestedAirInfo != null) {
                    String tmp = "";
                    tmp = requestedAirInfo.getAQI();
                    // AQI
                    currentAQI = TextUtils.isEmpty(tmp) ? "--" : tmp;

                    tmp = requestedAirInfo.getPm25();
                    // PM2.5
                    currentPM25 = TextUtils.isEmpty(tmp) ? "--" : tmp;
                }
            }

            footmarkInfo.weatherHenomenaId = weatherPhenomenaId;
            footmarkInfo.temperatureLow = currentTempLow;
            footmarkInfo.temperatureHigh = currentTempHigh;
            footmarkInfo.windDirection = currentWindDirection;
            footmarkInfo.windLevel = currentWindForce;
            footmarkInfo.aqi = currentAQI;
            footmarkInfo.pm25 = currentPM25;

            calendarController.saveFootmark(footmarkInfo);
        }
    }

    /**
     * 保存城市的当天的pm数据到数据库.<br>
     *
     * @param airInfo 空气质量数据
     */
    private void saveTodayCalendarFootmark(MSRA_AirInfo airInfo) {
        // Merges MSRA readings into today's footmark; a reading of 0 becomes "--", and "--" never
        // overwrites, so e.g. PM2.5 of 35 stores "35" while 0 keeps whatever PM2.5 was stored
        // before.
        FootmarkCalendarEntity footmarkInfo = calendarController.getTodayFootmark();
        if (null == footmarkInfo) {
            footmarkInfo = new FootmarkCalendarEntity();
        }

        String currentPM25 = "--";
        String currentPM10 = "--";
        String currentNO2 = "--";
        if (airInfo != null) {
            int tmp = -999;
            tmp = airInfo.getPM25();
            // PM2.5
            currentPM25 = 0 == tmp ? "--" : String.valueOf(tmp);

            tmp = airInfo.getPM10();
            // PM10
            currentPM10 = 0 == tmp ? "--" : String.valueOf(tmp);

            tmp = airInfo.getNO2();
            // NO2
            currentNO2 = 0 == tmp ? "--" : String.valueOf(tmp);
        }

        if (!"--".equals(currentPM25)) {
            footmarkInfo.pm25 = currentPM25;
        }

        if (!"--".equals(currentPM10)) {
            footmarkInfo.pm10 = currentPM10;
        }

        if (!"--".equals(currentNO2)) {
            footmarkInfo.no2 = currentNO2;
        }
        // Saved even when airInfo is null, which writes the record back unchanged or stores a
        // fresh one.
        calendarController.saveFootmark(footmarkInfo);
    }

    private void saveFoodMark() {
        // Only the first city in the list is recorded; the weather footmark is saved before the
        // air footmark, so a nonzero MSRA PM2.5 replaces the one from the weather service.
        SWA_WeatherEntity weatherEntity = smartWeatherController.getWeather(cityList.get(0).getAreaid());
        saveTodayCalendarFootmark(weatherEntity);
        if (weatherEntity != null) {
            // 经度
            String lat = weatherEntity.getAreaInfo().getLongitude();
            // 纬度
            String lon = weatherEntity.getAreaInfo().getLatitude();

            // For the located city the stored GPS position replaces the area's coordinates.
            if (true == cityList.get(0).isLocateCity()) {
                // 如果是定位城市，则需要使用GPS获取经纬度
                lat = AppSettings.getCurrentLng();
                lon = AppSettings.getCurrentLat();
            }

            // The air service is queried by position with the "gps" type, and its result is merged
            // by the MSRA overload.
            MSRA_AirInfo airInfo = msraController.getAirInfo(lon, lat, "gps");
            saveTodayCalendarFootmark(airInfo);
        }
    }

    public static void saveImageToGallery(Context context, Bitmap bmp) {
        // Cleared first so any early return leaves the flag false for the caller.
        mGallerySaved = false;
        File dir = DateUtils.getWeatherPicDir(context, "weatherpic");
        if (!dir.exists()) {
            dir.mkdir();
        }

        // Named by the current millisecond, so two saves in the same millisecond write one file.
        String alterPicName = System.currentTimeMillis() + ".jpg";
        File file = new File(dir, alterPicName);
        try {
            FileOutputStream fis = new FileOutputStream(file);
            boolean written = bmp.compress(Bitmap.CompressFormat.JPEG, 100, fis);
            fis.flush();
            fis.close();
            if (!written) {
                return;
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return;
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }

        // 其次把文件插入到系统图库
        try {
            // A failed gallery insert is only printed; the file stays on disk and the flag still
            // ends true.
            MediaStore.Images.Media.insertImage(context.getContentResolver(),
                    file.getAbsolutePath(), alterPicName, null);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        // 最后通知图库更新
        context.sendBroadcast(new Intent(
                Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://"
                + file.getAbsolutePath())));
        // Set only after the write, the gallery insert attempt and the media scanner broadcast
        // have all run.
        mGallerySaved = true;

    }

    private void setListener() {
        // The adapter is attached here, after initView, and the fragment listens for page changes
        // to drive the title, blur and animations.
        view_pager.setAdapter(cityAdapter);
        view_pager.setOnPageChangeListener(this);

        btn_add_city.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A second tap in quick succession is ignored so the city screen opens once.
                if (DoubleClickGuard.isDoubleClick()) {
                    return;
                }

                Intent intent = new Intent(getActivity(),
                        FavoriteCityActivity.class);
                // Started through the parent fragment, so the result comes back to the parent,
                // which has to pass it on for onActivityResult here to see REQ_CODE_FAVORITE_CITY.
                getParentFragment().startActivityForResult(intent,
                        REQ_CODE_FAVORITE_CITY);
                getActivity().overridePendingTransition(R.anim.push_right_in,
                        R.anim.push_right_out);
            }
        });

        // The host activity must be a SlidingFragmentActivity, or the cast in the handler fails.
        btn_more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity) getActivity()).toggle();
            }
        });

        btn_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The screenshot is built synchronously first, since showShare refuses to open
                // while mBitmap or mPicPath is empty.
                takeScreenShot(getActivity());
                showShare();

            }
        });
    }


    private void setTitle() {
        // Reads nCurrnetItem rather than the pager, so callers update the index first.
        CityArea cityinfo = cityList.get(nCurrnetItem);
        // A city with no area id resets the fish to AQI 0, sets the weather animation to
        // phenomenon "33" and hides the stamp.
        if (TextUtils.isEmpty(cityinfo.getAreaid())) {
            mFishLayout.setAqi(0);
            mWeatherAnimLayout.setWeatherPhenomena("33");
            img_stamp.setVisibility(View.GONE);
        } else {
            img_stamp.setVisibility(View.VISIBLE);
        }
        // The located city shows the stored current address with a location icon on the left;
        // other cities show their name with no icon.
        if (true == cityinfo.isLocateCity()) {
            txt_title.setText(AppSettings.getCurrentAddress());
            Drawable drawableLeft = null;
            if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
                drawableLeft = getResources().getDrawable(R.drawable.icon_attention_location);
            } else {
                drawableLeft = getResources().getDrawable(R.drawable.icon_attention_location);
            }
            txt_title.setCompoundDrawablesWithIntrinsicBounds(drawableLeft, null, null, null);
        } else {
            txt_title.setText(cityinfo.getCityname());
            txt_title.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        }

    }

    /**
     * 显示分享
     */
    private void showShare() {
        // A missing bitmap or empty path means getSharePic failed.
        if (mBitmap == null || mPicPath.equals("")) {
            Toast.makeText(getActivity(), "截图失败，请重新分享!", Toast.LENGTH_SHORT).show();
            return;
        }

        // The built-in SMS and QQ entries are hidden and replaced by custom entries below, next to
        // a save-to-gallery entry.
        ShareSDK.initSDK(getActivity());
        OnekeyShare oks = new OnekeyShare();
        // 关闭sso授权
        oks.disableSSOWhenAuthorize();
        // 隐藏短信
        oks.addHiddenPlatform(ShortMessage.NAME);
        // 隐藏QQ
        oks.addHiddenPlatform(QQ.NAME);

        Bitmap logo = BitmapFactory.decodeResource(getResources(), R.drawable.save);
        String label = "截图至相册";
        // 设置自定义的外部回调
        oks.setCustomerLogo(logo, logo, label, new View.OnClickListener() {
            public void onClick(View v) {
                // Saves the image the last screenshot left in mBitmap and picks the toast from the
                // static flag that saveImageToGallery sets.
                if (mBitmap == null) {
                    Toast.makeText(getActivity(), "保存失败！", Toast.LENGTH_SHORT).show();
                } else {
                    saveImageToGallery(getActivity(), mBitmap);
                    if (mGallerySaved) {
                        Toast.makeText(getActivity(), "保存成功！", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(getActivity(), "保存失败！", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
        // 自定义短信
        Bitmap logos = BitmapFactory.decodeResource(getResources(),
                R.drawable.logo_shortmessage);
        String label2 = "短信";
        // 设置自定义的外部回调
        oks.setCustomerLogo(logos, logos, label2, new View.OnClickListener() {
            public void onClick(View v) {
                String strSmsBody = "";
                // The SMS body is everything up to and including the last '#', e.g. "A#B#C" gives
                // "A#B#"; with no '#' it is empty.
                int iPos = mShareContent.lastIndexOf("#");
                if (iPos != -1) {
                    strSmsBody = mShareContent.substring(0, iPos + 1);
                }
                Intent smsIntent = new Intent(Intent.ACTION_SENDTO, Uri
                        .parse("smsto:"));
                smsIntent.putExtra("sms_body", strSmsBody);
                // Opens the messaging app with an empty recipient and the body prefilled.
                startActivity(smsIntent);
            }
        });
        // 自定义QQ
        Bitmap logo2 = BitmapFactory.decodeResource(getResources(),
                R.drawable.logo_qq);
        String label3 = "QQ";
        // 设置自定义的外部回调
        oks.setCustomerLogo(logo2, logo2, label3, new View.OnClickListener() {
            public void onClick(View v) {
                QQshare();
            }
        });

        oks.setTitle(getString(R.string.share));
        String shareContent = "";
        // The share text is what follows the last '#', so "A#B#C" gives "C"; with no '#' the text
        // is empty.
        int iPos = mShareContent.lastIndexOf("#");
        int iLeng = mShareContent.length();
        if (iPos != -1) {
            shareContent = mShareContent.substring(iPos + 1, iLeng);
        }
        // text是分享文本，所有平台都需要这个字段
        oks.setText(shareContent);
        // 分享功能得到的图片
        oks.setImagePath(mPicPath);// 确保SDcard下面存在此张图片
        // 启动分享GUI
        oks.show(getActivity());
    }

    /**
     * 截图
     *
     * @param activity
     */
    private void takeScreenShot(Activity activity) {
        getSharePic();
    }

    /**
     * 分享到qq
     */
    public void QQshare() {
        // Shares the saved screenshot by its local path, so it needs a successful getSharePic
        // first; the outcome arrives in BaseUiListener.
        Bundle params = new Bundle();
        params.putString("imageLocalUrl", mPicPath);
        params.putString("appName", "小鱼天气");
        params.putInt("req_type", 5);
        mTencent.shareToQQ(getActivity(), params, new BaseUiListener());
    }

    /**
     * Reports QQ share errors and cancellation with toasts; completion shows nothing.
     */
    class BaseUiListener implements IUiListener {

        protected void doComplete(JSONObject values) {

        }

        @Override
        public void onComplete(Object response) {

        }

        @Override
        public void onError(UiError e) {
            // A null error shows nothing; a null detail falls back to a message asking the user to
            // install or upgrade QQ.
            if (e != null) {
                String error = e.errorDetail;
                if (error == null) {
                    error = "QQ 版本过低或者没有安装，需要升级或安装QQ才能使用！";
                }
                Toast.makeText(getActivity(), error, Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onCancel() {
            Toast.makeText(getActivity(), "取消分享", Toast.LENGTH_SHORT).show();
        }
    }

    public Bitmap captureView(View view) {
        // Clearing focus and the pressed state keeps highlights out of the capture.
        view.clearFocus();
        view.setPressed(false);

        // The drawing cache is forced on for the capture, and the old setting is restored at the
        // end.
        boolean willNotCache = view.willNotCacheDrawing();
        view.setWillNotCacheDrawing(false);

        // Set the drawing cache background color to white
        // for the duration of this operation
        int color = view.getDrawingCacheBackgroundColor();
        view.setDrawingCacheBackgroundColor(Color.WHITE);
        // A cache built with another background color is dropped so the rebuild uses white.
        if (color != Color.WHITE) {
            view.destroyDrawingCache();
        }

        view.buildDrawingCache();
        Bitmap cacheBitmap = view.getDrawingCache();
        if (cacheBitmap == null) {
            return null;
        }

        // A copy is taken because destroyDrawingCache below releases the cache bitmap.
        Bitmap bitmap = Bitmap.createBitmap(cacheBitmap);

        // Restore the view
        view.destroyDrawingCache();
        view.setWillNotCacheDrawing(willNotCache);
        view.setDrawingCacheBackgroundColor(color);

        return bitmap;
    }

    public int getCurrentItem() {
        return nCurrnetItem;
    }

    /** {@inheritDoc} */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Runs only for a successful return from the favorite city screen; every other result goes
        // straight to the QQ forwarding below.
        if (REQ_CODE_FAVORITE_CITY == requestCode && Activity.RESULT_OK == resultCode) {//选择好城市后
            Intent intent = new Intent();
            // Broadcasts the "UPDATE_HOME" action to any receiver listening for it, so they can
            // react to the new city list.
            intent.setAction("android.appwidget.action.UPDATE_HOME");
            getActivity().sendBroadcast(intent);
            // The list is reloaded and the adapter notified; because getItemPosition returns
            // POSITION_NONE, every page is rebuilt.
            cityList = CityAreaCache.getInstance().getCityAreas();
            circle_indicator.setTotalCount(cityList.size());
            cityAdapter.notifyDataSetChanged();

            Log.i("SelectCity", "Notified");
            // The new index is 0 when "to_home" is set, otherwise the "position" extra defaulting
            // to the old index; with no data the pager's own index is used.
            if (data != null) {
                final boolean isOpenHome = data.getBooleanExtra("to_home",
                        false);
                if (isOpenHome) {
                    nCurrnetItem = 0;
                } else {
                    final int tmp = data.getIntExtra("position",
                            nCurrnetItem);
                    nCurrnetItem = tmp;
                }
            } else {
                nCurrnetItem = view_pager.getCurrentItem();
            }

            // Clamped to the last city, e.g. index 4 with 3 cities becomes 2, so the list must
            // hold at least one city.
            if (nCurrnetItem >= cityList.size()) {
                nCurrnetItem = cityList.size() - 1;
            }

            view_pager.setCurrentItem(nCurrnetItem);
            setTitle();
        }
        // Every result, not just the city one, is forwarded so the QQ SDK can deliver its share
        // callbacks.
        mTencent.onActivityResult(requestCode, resultCode, data);
    }

    /** {@inheritDoc} */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtil.d("AttentionFragment onCreate");
        mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", getActivity().getApplicationContext());
        // The list, adapter and maps are set up here, before onCreateView, because initView and
        // the adapter read them.
        cityList = CityAreaCache.getInstance().getCityAreas();
        cityAdapter = new MyAdapter(getChildFragmentManager());
        mapAQI = new HashMap<String, Integer>();
        mapWeatherPhenomenaID = new HashMap<String, String>();
        mapWeatherShareContent = new HashMap<String, String>();
        // Restores the page index that onSaveInstanceState stored under "item".
        if (savedInstanceState != null) {
            nCurrnetItem = savedInstanceState.getInt("item", 0);
        }
    }

    /** {@inheritDoc} */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        LogUtil.d("AttentionFragment onCreateView");
        View View = inflater.inflate(R.layout.attention_fragment, container, false);
        initView(View);
        setListener();
        // Created after the view, so the footmark helpers are only ready once onCreateView has
        // run.
        calendarController = new FootmarkCalendarDao();
        return View;
    }

    /** {@inheritDoc} */
    @Override
    public void onDestroy() {
        super.onDestroy();
        LogUtil.d("AttentionFragment onDestroy");
    }

    /** {@inheritDoc} */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        LogUtil.d("AttentionFragment onDestroyView");
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // Clears the support Fragment's private child fragment manager by reflection, so the next
        // getChildFragmentManager call builds a new one; a missing field or access failure is
        // rethrown as RuntimeException.
        try {
            Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
            childFragmentManager.setAccessible(true);
            childFragmentManager.set(this, null);

        } catch (NoSuchFieldException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // Any state change cancels a pending start; only state 0, idle, schedules a new one after
        // ANIMATION_DELAY, so animations restart one second after the pager settles.
        mHandler.removeMessages(MSG_START_ANIMATION);
        if (state == 0) {
            mHandler.sendEmptyMessageDelayed(MSG_START_ANIMATION,
                    ANIMATION_DELAY);
        }
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {
    }

    @Override
    public void onPageSelected(int position) {
        LogUtil.i("onPageSelected:" + position);

        // 设置城市位置指示器
        circle_indicator.setCurrentItem(position);
        // Stored before setTitle, which reads it.
        nCurrnetItem = position;

        setTitle();
        String areaId = cityList.get(position).getAreaid();
        AttentionDetailFragment item = (AttentionDetailFragment) view_pager.getAdapter().instantiateItem(view_pager,
                nCurrnetItem);
        // The blur layer is made visible and processBlur then sets its level from the new page's
        // scroll offset, so switching to a scrolled page keeps its blur.
        if (item != null) {
            curScrollView = item.getScrollView();

            if (mBlurFrameLayout.getVisibility() == View.INVISIBLE) {
                mBlurFrameLayout.setVisibility(View.VISIBLE);
            }

            if (curScrollView != null) {
                processBlur(curScrollView);
            }
        }

        // The stamp changes only once this city's phenomenon has been reported; otherwise the
        // previous image stays.
        if(mapWeatherPhenomenaID.containsKey(areaId)){
            img_stamp.setImageResource(WeatherDictUtil.getPhenomenaResId(mapWeatherPhenomenaID.get(areaId)));
        }

        // Taken from the cache that onGetShareWeather fills.
        mShareContent = mapWeatherShareContent.get(areaId);
        // 分享内容尚未加载时保持为空串
        if (mShareContent == null) {
            mShareContent = "";
        }
        Log.i("tagg", "content" + mShareContent);
    }

    /** {@inheritDoc} */
    @Override
    public void onPause() {
        super.onPause();
        // Analytics page timing is paired between onResume and onPause under mPageName.
        MobclickAgent.onPageEnd(mPageName);
    }

    /** {@inheritDoc} */
    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(mPageName);
    }

    /** {@inheritDoc} */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Save the current index.
        outState.putInt("item", nCurrnetItem);
        super.onSaveInstanceState(outState);
    }

    public void processBlur(ScrollView scrollView) {
        // Uses the view's current vertical scroll offset.
        processBlur(scrollView.getScrollY());
    }

    public void processBlur(int yPosition) {
        // Above API 16 the blur layer follows the scroll: under 100 px it is hidden, up to 200 px
        // alpha 0.3, up to 300 px 0.4, up to 400 px 0.5 with fish and stamp at 0.2, and beyond
        // that 0.6; e.g. y = 250 gives 0.4.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
            if (yPosition < 100) {
                mFishLayout.setAlpha(1f);
                img_stamp.setAlpha(1f);
                mBlurFrameLayout.setVisibility(View.INVISIBLE);
                // The season animation restarts only when the user enabled animations; every other
                // band stops it.
                if (AppSettings.isOpenAnim())
                    mFishLayout.updateSeason();
            } else if (yPosition <= 200) {
                if (mBlurFrameLayout.getVisibility() == View.INVISIBLE) {
                    mBlurFrameLayout.setVisibility(View.VISIBLE);
                }
                mFishLayout.setAlpha(1f);
                img_stamp.setAlpha(1f);
                mBlurFrameLayout.setAlpha(0.3f);
                mFishLayout.stopSeasonAnimation();
            } else if (yPosition <= 300) {
                if (mBlurFrameLayout.getVisibility() == View.INVISIBLE) {
                    mBlurFrameLayout.setVisibility(View.VISIBLE);
                }
                mFishLayout.setAlpha(1f);
                img_stamp.setAlpha(1f);
                mBlurFrameLayout.setAlpha(0.4f);
                mFishLayout.stopSeasonAnimation();
            } else if (yPosition <= 400) {
                if (mBlurFrameLayout.getVisibility() == View.INVISIBLE) {
                    mBlurFrameLayout.setVisibility(View.VISIBLE);
                }
                mFishLayout.setAlpha(0.2f);
                img_stamp.setAlpha(0.2f);
                mBlurFrameLayout.setAlpha(0.5f);
                mFishLayout.stopSeasonAnimation();
            } else {
                if (mBlurFrameLayout.getVisibility() == View.INVISIBLE) {
                    mBlurFrameLayout.setVisibility(View.VISIBLE);
                }
                // This band leaves the stamp's alpha at whatever the previous band set.
                mFishLayout.setAlpha(0.2f);
                mBlurFrameLayout.setAlpha(0.6f);
                mFishLayout.stopSeasonAnimation();
            }
        } else {
            // On API 16 and below there is no blur; only the fish and stamp fade, to 0.8, 0.5 and
            // 0.2 over the same 100 px bands.
            if (yPosition < 100) {
                mFishLayout.setAlpha(1f);
                img_stamp.setAlpha(1f);
                if (AppSettings.isOpenAnim()) {
                    mFishLayout.updateSeason();
                }
            } else if (yPosition <= 200) {
                mFishLayout.setAlpha(0.8f);
                img_stamp.setAlpha(0.8f);
                mFishLayout.stopSeasonAnimation();
            } else if (yPosition <= 300) {
                mFishLayout.setAlpha(0.5f);
                img_stamp.setAlpha(0.5f);
                mFishLayout.stopSeasonAnimation();
            } else {
                mFishLayout.setAlpha(0.2f);
                img_stamp.setAlpha(0.2f);
                mFishLayout.stopSeasonAnimation();
            }
        }

    }


    /**
     * 跳到预警城市
     *
     * @param position 第几个
     */
    public void toEarlyWarnCity(int position) {
        // Clamps to the last city; setCurrentItem triggers onPageSelected when the page changes,
        // which updates nCurrnetItem before setTitle reads it.
        if (position >= cityList.size()) {
            position = cityList.size() - 1;
        }
        view_pager.setCurrentItem(position);
        setTitle();
    }

    /**
     * Created on the thread that builds the fragment, normally the main thread, so every message
     * below updates views there.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // Runs once the pager has been idle for ANIMATION_DELAY; it reapplies the current
            // city's cached AQI and phenomenon, skipping any not yet reported.
            if (msg.what == MSG_START_ANIMATION) {

                isScrolling = false;
                String areaId = cityList.get(nCurrnetItem).getAreaid();
                if (mapAQI.containsKey(areaId)) {
                    mFishLayout.setAqi(mapAQI.get(areaId));
                    mFishLayout.updateSeason();
                }
                if (mapWeatherPhenomenaID.containsKey(areaId)) {
                    mWeatherAnimLayout.setWeatherPhenomena(mapWeatherPhenomenaID.get(areaId));
                }
            }
            if (msg.what == MSG_SCROLLVIEW_STOP) {
                // Both scroll messages carry the offset under "YPostion", spelled exactly as the
                // senders spell it.
                int yPosition = msg.getData().getInt(
                        "YPostion");
                processBlur(yPosition);
            }

            if (msg.what == MSG_SCROLLVIEW_SCROLLING) {
                int yPosition = msg.getData().getInt(
                        "YPostion");
                processBlur(yPosition);
            }
        }
    };

    /**
     * 城市详情页的动画与分享内容回调
     */
    interface OnAnimListener {
        /**
         * Each callback carries the area id so the host can cache the value per city and apply it
         * only when that city is on screen.
         */
        void onFishAnimChange(String areaId, int aqi);

        void onFishClick(String areaId);

        void onGetShareWeather(String areaId, String shareContent);

        void onWeatherAnimChange(String areaId, String weatherPhenoType);
    }

    /**
     * ViewPager的适配器
     *
     */
    private class MyAdapter extends FragmentStatePagerAdapter {

        public MyAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            // Page count follows cityList, which onActivityResult replaces.
            return cityList.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Called each time the pager attaches a page, so arguments are refreshed even for
            // fragments restored from saved state.
            AttentionDetailFragment fragment = (AttentionDetailFragment) super.instantiateItem(container,
                    position);
            final CityArea cityArea = cityList.get(position);
            String cityName = cityArea.getCityname();

            // For the located city, once both the current address and area id are stored, they
            // replace the entry's name and area id; setAreaid changes the CityArea inside
            // cityList, so later lookups by area id see the located area.
            if (true == cityArea.isLocateCity()) {
                if (!TextUtils.isEmpty(AppSettings.getCurrentAddress())
                        && !TextUtils.isEmpty(AppSettings.getCurrentAreaId())) {
                    cityName = AppSettings.getCurrentAddress();
                    cityArea.setAreaid(AppSettings.getCurrentAreaId());
                }
            }

            fragment.setArguments(cityArea.getAreaid(), cityName, cityArea
                    .isLocateCity());
            return fragment;
        }

        @Override
        public Fragment getItem(int position) {
            LogUtil.i("getItem:" + position);

            final CityArea cityArea = cityList.get(position);
            String cityName = cityArea.getCityname();

            if (true == cityArea.isLocateCity()) {
                if (!TextUtils.isEmpty(AppSettings.getCurrentAddress())
                        && !TextUtils.isEmpty(AppSettings.getCurrentAreaId())) {
                    cityName = AppSettings.getCurrentAddress();
                    cityArea.setAreaid(AppSettings.getCurrentAreaId());
                }
            }

            // Created on first use and kept for the life of this fragment.
            if (mapFragment == null) {
                mapFragment = new HashMap<String, AttentionDetailFragment>();
            }

            // The key joins area id, display name and locate flag, then MD5-hashes them, e.g. area
            // "A", name "B", flag false hash "ABfalse"; a change in any of the three yields a new
            // page.
            String cacheKey = cityArea.getAreaid() + cityName
                    + cityArea.isLocateCity();
            cacheKey = hashKeyForDisk(cacheKey);

            // A cached fragment is returned as is, keeping the listeners attached when it was
            // first made.
            if (mapFragment.containsKey(cacheKey)) {
                Log.i("ViewPager", "old areaId: " + cityArea.getAreaid()
                        + " areaName: " + cityName + " "
                        + cityArea.isLocateCity());
                return mapFragment.get(cacheKey);
            } else {
                Log.i("ViewPager", "new areaId: " + cityArea.getAreaid()
                        + " areaName: " + cityName + " "
                        + cityArea.isLocateCity());
            }

            final AttentionDetailFragment fragment = AttentionDetailFragment.newInstance(cityArea.getAreaid(),
                    cityName, cityArea.isLocateCity());

            mapFragment.put(cacheKey, fragment);

            // Touches apply the blur directly from the page's current scroll offset.
            fragment.setOnScolling(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (fragment.getScrollView() != null) {
                        processBlur(fragment.getScrollView());
                    }

                    Bundle data = new Bundle();
                    data.putInt("YPostion", fragment.getScrollView()
                            .getScrollY());
                    Message msg = mHandler.obtainMessage();
                    msg.what = MSG_SCROLLVIEW_STOP;
                    msg.setData(data);
                    return false;
                }
            });

            fragment.setOnScrollListener(new NestScrollView.OnScrollListener() {
                @Override
                public void onScrollChanged(int x, int y, int oldX, int oldY) {
                    // Every scroll change is posted as MSG_SCROLLVIEW_SCROLLING so processBlur
                    // runs on the handler's thread.
                    Bundle data = new Bundle();
                    data.putInt("XPostion", x);
                    data.putInt("YPostion", y);

                    Message msg = mHandler.obtainMessage();
                    msg.what = MSG_SCROLLVIEW_SCROLLING;
                    msg.obj = fragment.getScrollView();
                    msg.setData(data);
                    mHandler.sendMessage(msg);
                }

                // A stop posts MSG_SCROLLVIEW_STOP with the final offset.
                public void onScrollStopped(int yPostion) {
                    Log.e("onScroll  ", " onScrollStopped  " + yPostion);
                    Bundle data = new Bundle();
                    data.putInt("YPostion", yPostion);

                    Message msg = mHandler.obtainMessage();
                    msg.what = MSG_SCROLLVIEW_STOP;
                    msg.obj = fragment.getScrollView();
                    msg.setData(data);
                    mHandler.sendMessage(msg);
                }

                public void onScrolling() {
                }
            });

            fragment.setOnAnimListener(new OnAnimListener() {
                @Override
                public void onWeatherAnimChange(String areaId,
                                                String weatherPhenoType) {
                    if (TextUtils.isEmpty(weatherPhenoType) && mapWeatherPhenomenaID.containsKey(areaId)) {
                    }
                    // Cached before the page check, so switching to this city later shows it
                    // through onPageSelected or the idle animation message.
                    mapWeatherPhenomenaID.put(areaId, weatherPhenoType);
                    // Views change only when this area is the page on screen and isScrolling is
                    // false.
                    if (cityList.get(view_pager.getCurrentItem()).getAreaid().equals(areaId)) {
                        if (!isScrolling) {
                            mWeatherAnimLayout.setWeatherPhenomena(weatherPhenoType);
                            img_stamp.setImageResource(WeatherDictUtil.getPhenomenaResId(weatherPhenoType));
                        }
                    }
                }

                @Override
                public void onGetShareWeather(String areaId,
                                              String shareContent) {
                    // Stored even for pages not on screen, so onPageSelected finds it later.
                    mapWeatherShareContent.put(areaId, shareContent);
                    if (cityList.get(view_pager.getCurrentItem()).getAreaid().equals(areaId)) {
                        mShareContent = shareContent;
                    }
                }

                @Override
                public void onFishAnimChange(String areaId, int aqi) {
                    if (aqi >= 0 && mapWeatherPhenomenaID.containsKey(areaId)) {
                    }
                    // Cached per area; the fish is updated only for the city on screen.
                    mapAQI.put(areaId, aqi);
                    if (cityList.get(view_pager.getCurrentItem()).getAreaid().equals(areaId)) {
                        if (!isScrolling) {
                            mFishLayout.setAqi(aqi);
                            mFishLayout.updateSeason();
                        }
                    }

                }

                @Override
                public void onFishClick(String areaId) {
                    // Plays the fish animation only when the tap came from the city on screen.
                    if (cityList.get(view_pager.getCurrentItem()).getAreaid().equals(areaId)) {
                        mFishLayout.playCircleAnimation();
                    }
                }

            });
            return fragment;
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes notifyDataSetChanged remove and rebuild every page, so a
            // reordered or shortened city list shows no stale page.
            return POSITION_NONE;
        }
    }

}
