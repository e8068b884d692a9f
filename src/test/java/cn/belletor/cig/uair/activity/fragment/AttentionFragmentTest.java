/*
 * Drives the home screen of a MainActivity built with three saved cities: its pager of city pages,
 * sliding menu, favourites round trip, share sheet and the fish view. openFavourites takes the
 * intent MainActivity started for a result and builds FavoriteCityActivity from it.
 * returnFavourites then feeds that activity's result code and intent back to MainActivity, so each
 * change made in the favourites list must be followed by returnFavourites. serverWeather is also
 * used by AttentionDetailFragmentTest: it asks WeatherAreaIdApi for an area and waits for the
 * callback.
 */
package cn.belletor.cig.uair.activity.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Calendar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;

import cn.belletor.cig.uair.R;
import cn.belletor.cig.uair.TestEnv;
import cn.belletor.cig.uair.activity.FavoriteCityActivity;
import cn.belletor.cig.uair.activity.LaunchActivityTest;
import cn.belletor.cig.uair.activity.MainActivity;
import cn.belletor.cig.uair.app.AppSettings;
import cn.belletor.cig.uair.controller.WeatherAreaIdApi;
import cn.belletor.cig.uair.entity.XWeatherAreaIdResult;
import cn.belletor.cig.uair.entity.XWeatherEntity;
import cn.belletor.cig.uair.entity.XWeatherForecastDay;
import cn.belletor.cig.uair.util.AnimationController;
import cn.belletor.cig.uair.util.DateUtils;
import cn.belletor.cig.uair.util.WeatherDictUtil;
import cn.belletor.cig.uair.view.FishLayout;

import net.iaf.framework.request.AsyncRequest;

/** The home page (a page per city, menu, favourites, share) and the fish on it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AttentionFragmentTest {

    /**
     * Built once per test in setUp.
     */
    private FragmentActivity main;
    /**
     * The city pager, one page per saved city in saved order.
     */
    private ViewPager pager;

    @Before
    public void setUp() {
        TestEnv.newProcess();
        // Clears the AnimationController singleton by reflection, so the next instance registers
        // against this test's preferences.
        try { // the animation setting's listener belongs to the previous test's preferences
            Field f = AnimationController.class.getDeclaredField("instance");
            f.setAccessible(true);
            f.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        // Set before the activity is built, which then opens with three saved cities.
        AppSettings.setFavoriteHelped(true);
        TestEnv.saveCities("北京", "上海", "广州");
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        pager = (ViewPager) main.findViewById(R.id.view_pager);
        TestEnv.idleFor(1500);
    }

    @Test
    public void pagesPerCityWithStampMenuAndFavourites() {
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals("北京", text(R.id.txt_title));
        assertEquals(stampOf("101010100"), resId((ImageView) main.findViewById(R.id.img_stamp)));
        swipeTo(1);
        assertEquals("上海", text(R.id.txt_title));
        assertEquals(stampOf("101020100"), resId((ImageView) main.findViewById(R.id.img_stamp)));

        // "more" opens and closes the menu
        SlidingFragmentActivity sliding = (SlidingFragmentActivity) main;
        main.findViewById(R.id.btn_more).performClick();
        assertTrue(sliding.getSlidingMenu().isMenuShowing());
        main.findViewById(R.id.btn_more).performClick();
        assertFalse(sliding.getSlidingMenu().isMenuShowing());

        // "add city": a row tap in the favourites opens that city's page
        Activity favourites = openFavourites();
        rows(favourites).getChildAt(3).performClick(); // header, 北京, 上海, 广州
        returnFavourites(favourites);
        // The returned result moves the pager to 广州 at index 2.
        assertEquals(2, pager.getCurrentItem());
        assertEquals("广州", text(R.id.txt_title));

        // set as home there (long-press menu): the pages follow the new order, the home page shows
        favourites = openFavourites();
        rows(favourites).getChildAt(2).performLongClick();
        AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
        shadowOf(menu.getListView()).performItemClick(0); // 设为主页
        returnFavourites(favourites);
        // After set as home, the order is 上海, 北京, 广州, and the pager shows index 0.
        assertEquals(0, pager.getCurrentItem());
        assertEquals("上海", text(R.id.txt_title));
        swipeTo(1);
        assertEquals("北京", text(R.id.txt_title));

        // the city on screen deleted there, then back: the page before it shows
        swipeTo(2);
        favourites = openFavourites();
        favourites.findViewById(R.id.btn_edit).performClick();
        TestEnv.idleFor(100);
        // Row 3 is 广州, the page on screen, tapped in edit mode. With two pages left, the pager
        // falls back to index 1, 北京.
        rows(favourites).getChildAt(3).findViewById(R.id.btn_delete).performClick();
        favourites.findViewById(R.id.btn_back).performClick();
        returnFavourites(favourites);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
        assertEquals("北京", text(R.id.txt_title));
    }

    @Test
    public void shareTakesAScreenshotAndOffersGallerySmsAndQq() {
        File gallery = DateUtils.getWeatherPicDir(main, "weatherpic");
        main.findViewById(R.id.btn_share).performClick();
        AlertDialog sheet = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView entries = sheet.getListView();
        assertEquals(3, entries.getAdapter().getCount());
        assertEquals("截图至相册", entries.getAdapter().getItem(0));
        // Opening the sheet alone has already saved one screenshot to the gallery directory.
        assertEquals(1, gallery.list().length); // the screenshot handed to the sheet

        shadowOf(entries).performItemClick(0);
        assertEquals("保存成功！", ShadowToast.getTextOfLatestToast());
        // Saving to the gallery adds a second file, and every file must be non-empty.
        assertEquals(2, gallery.list().length);
        for (File picture : gallery.listFiles()) {
            assertTrue(picture.length() > 0);
        }

        main.findViewById(R.id.btn_share).performClick();
        shadowOf(((AlertDialog) ShadowDialog.getLatestDialog()).getListView()).performItemClick(1);
        Intent sms = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        String body = sms.getStringExtra("sms_body");
        XWeatherEntity beijing = serverWeather("101010100");
        // The message starts with the city, then carries the current temperature and AQI. It ends
        // with today's day wind direction name, the wind force and the tag.
        assertTrue(body, body.startsWith("北京,当前"));
        assertTrue(body, body.contains("," + beijing.getMeteorology().getTemperature() + "°,空气指数"
                + beijing.getAirQuality().getAqi() + ","));
        XWeatherForecastDay today = beijing.getWeather5dForecast().getDayWeatherArray()[0];
        assertTrue(body, body.endsWith(WeatherDictUtil.getWindDirection(today.getWindDirectionDayNo()).getName_ch()
                + today.getWindForceDayNo() + "级。 #小鱼天气#"));

        main.findViewById(R.id.btn_share).performClick();
        shadowOf(((AlertDialog) ShadowDialog.getLatestDialog()).getListView()).performItemClick(2);
        // Choosing QQ, the third entry, ends in the toast saying QQ is missing or too old.
        assertEquals("QQ 版本过低或者没有安装，需要升级或安装QQ才能使用！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void fishStandsAtTheCitysAqiCirclesOnTapAndFollowsTheAnimationSetting() {
        ImageView fish = (ImageView) main.findViewById(R.id.fish_image);
        View season = main.findViewById(R.id.season_image);
        assertEquals(View.VISIBLE, fish.getVisibility());
        // Rotation is compared exactly, with a delta of 0.
        assertEquals(angleOf(serverWeather("101010100")), fish.getRotation(), 0);
        swipeTo(2);
        assertEquals(angleOf(serverWeather("101280101")), fish.getRotation(), 0);
        // month % 12 / 3 maps December, January and February to 0 (winter); March to May to 1;
        // June to August to 2; September to November to 3.
        int month = Calendar.getInstance().get(Calendar.MONTH) + 1;
        int[] animated = {R.drawable.winter, R.drawable.spring, R.drawable.summer, R.drawable.autumn};
        int[] still = {R.drawable.winter_0, R.drawable.spring_00, R.drawable.summer_0, R.drawable.autumn_1};
        assertEquals(animated[month % 12 / 3], resId(season.getBackground()));

        // a tap on the fish (through the page above it) plays the circle
        View fishArea = page().findViewById(R.id.view_fish_anim);
        assertTrue(fishArea.isClickable());
        fishArea.performClick();
        // The circle animation replaces the fish's background drawable.
        assertEquals(R.drawable.fish_circle, resId(fish.getBackground()));

        // animations switched off: still season, no circle, the fish area no longer takes taps
        AppSettings.setOpenAnim(false);
        // Gives the setting's listener time to run on the main looper.
        TestEnv.idleFor(100);
        assertEquals(still[month % 12 / 3], resId(season.getBackground()));
        assertFalse(fishArea.isClickable());
        fishArea.performClick();
        // With animations off, the tap changes nothing: the background stays the still frame and
        // the rotation stays at the city's angle.
        assertEquals(R.drawable.fish_move_01, resId(fish.getBackground()));
        assertEquals(angleOf(serverWeather("101280101")), fish.getRotation(), 0);

        // and on again
        AppSettings.setOpenAnim(true);
        TestEnv.idleFor(100);
        assertEquals(animated[month % 12 / 3], resId(season.getBackground()));
        // Turning animations on again restores the moving fish and the clickable area.
        assertEquals(R.drawable.fish_move, resId(fish.getBackground()));
        assertTrue(fishArea.isClickable());
    }

    private Activity openFavourites() {
        // Besides the 500 ms rule, idling also lets earlier work on the main looper finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(550)); // taps closer than 500 ms count as one
        main.findViewById(R.id.btn_add_city).performClick();
        // Peeking leaves the intent queued, so returnFavourites can take it with
        // getNextStartedActivityForResult.
        Intent intent = shadowOf(main).peekNextStartedActivityForResult().intent;
        assertEquals(FavoriteCityActivity.class.getName(), intent.getComponent().getClassName());
        Activity favourites = Robolectric.buildActivity(FavoriteCityActivity.class, intent).setup().get();
        TestEnv.idleFor(500);
        return favourites;
    }

    private void returnFavourites(Activity favourites) {
        // The favourites screen must finish by itself; the result is only delivered afterwards.
        assertTrue(favourites.isFinishing());
        Intent request = shadowOf(main).getNextStartedActivityForResult().intent;
        // Hands MainActivity the request it made along with the favourites' result code and
        // intent, as the system would on return.
        shadowOf(main).receiveResult(request, shadowOf(favourites).getResultCode(),
                shadowOf(favourites).getResultIntent());
        TestEnv.idleFor(300);
    }

    private static ListView rows(Activity favourites) {
        // Unwraps the pull-to-refresh wrapper to the ListView, whose child 0 is the header row.
        return ((PullToRefreshListView) favourites.findViewById(R.id.list_favorite_city)).getRefreshableView();
    }

    /** Swipes to the page and lets the pager settle for the fish's delay. */
    private void swipeTo(int page) {
        pager.setCurrentItem(page);
        // Idles 0.5 s, then advances the main looper another 1.1 s so the fish's delayed update
        // has run.
        TestEnv.idleFor(500);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
    }

    /** The view of the page on screen. */
    private View page() {
        // Asks the adapter for the item at the current position and returns its fragment's view.
        return ((Fragment) pager.getAdapter().instantiateItem(pager, pager.getCurrentItem())).getView();
    }

    private String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    private static int resId(ImageView view) {
        return resId(view.getDrawable());
    }

    private static int resId(Drawable drawable) {
        // Returns the resource id the shadow drawable was created from.
        return shadowOf(drawable).getCreatedFromResId();
    }

    private static int stampOf(String areaId) {
        return WeatherDictUtil.getPhenomenaResId(serverWeather(areaId).getMeteorology().getWeatherPhenomenaNo());
    }

    /** Where a fish stands for the city's AQI (FishLayoutTest checks the angles themselves). */
    private float angleOf(XWeatherEntity weather) {
        // Builds a separate FishLayout only to read the rotation that setAqi gives for the city's
        // AQI.
        FishLayout other = new FishLayout(main);
        other.setAqi(Integer.parseInt(weather.getAirQuality().getAqi()));
        return other.findViewById(R.id.fish_image).getRotation();
    }

    /** The city's weather as the server gives it, asked through the app's weather controller. */
    public static XWeatherEntity serverWeather(String areaId) {
        // A one-element array lets the anonymous callback hand its result back to this method.
        final XWeatherAreaIdResult[] reply = new XWeatherAreaIdResult[1];
        new WeatherAreaIdApi().fetchWeatherAreaId(new AsyncRequest.ResultCallback<XWeatherAreaIdResult>() {
            @Override
            public void onPostExecute(XWeatherAreaIdResult result) {
                reply[0] = result;
            }
        }, areaId);
        // Waits up to 5000 ms for the callback. A reply without a weather entity would make the
        // return value null.
        TestEnv.idleUntil(() -> reply[0] != null, 5000);
        return reply[0].getWeatherEntity();
    }
}
