package cn.belletor.cig.uair.activity.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;

import cn.belletor.cig.uair.R;
import cn.belletor.cig.uair.TestEnv;
import cn.belletor.cig.uair.activity.FavoriteCityActivity;
import cn.belletor.cig.uair.activity.LaunchActivityTest;
import cn.belletor.cig.uair.activity.MainActivity;

/** Job B8: the home page with a page per city. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AttentionFragmentTest {

    private FragmentActivity main;

    @Before
    public void setUp() {
        LaunchActivityTest.newProcess();
        LaunchActivityTest.saveCities("北京", "上海", "广州");
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestEnv.idleFor(1500);
    }

    @Test
    public void explore() {
        long t0 = System.currentTimeMillis(); System.out.println("EXPLORE start");
        ViewPager pager = (ViewPager) main.findViewById(R.id.view_pager);
        System.out.println("EXPLORE title " + title() + " pages " + pager.getAdapter().getCount());
        pager.setCurrentItem(1);
        TestEnv.idleFor(1200);
        System.out.println("EXPLORE title " + title());

        main.findViewById(R.id.btn_more).performClick();
        System.out.println("EXPLORE menu " + ((SlidingFragmentActivity) main).getSlidingMenu().isMenuShowing());
        main.findViewById(R.id.btn_more).performClick();

        TestEnv.idleFor(600);
        main.findViewById(R.id.btn_add_city).performClick();
        Intent fav = shadowOf(main).getNextStartedActivityForResult().intent;
        System.out.println("EXPLORE fav " + fav.getComponent().getClassName());
        shadowOf(main).receiveResult(fav, Activity.RESULT_OK, new Intent().putExtra("position", 2));
        TestEnv.idleFor(500);
        System.out.println("EXPLORE after pos title " + title() + " item " + pager.getCurrentItem());

        main.findViewById(R.id.btn_share).performClick();
        System.out.println("EXPLORE toast " + ShadowToast.getTextOfLatestToast());
        AlertDialog sheet = ShadowAlertDialog.getLatestAlertDialog();
        System.out.println("EXPLORE sheet " + sheet);
        if (sheet != null) {
            for (int i = 0; i < sheet.getListView().getAdapter().getCount(); i++) {
                System.out.println("EXPLORE item " + sheet.getListView().getAdapter().getItem(i));
            }
        }
    }

    private String title() {
        return ((TextView) main.findViewById(R.id.txt_title)).getText().toString();
    }
}
