/*
 * Tests PluginPicActivity, the pager of full-size previews, reached in two ways. From an online
 * skin's detail, its pages come from the server's pictures and it opens at the preview that was
 * tapped. From the default skin in the downloaded tab, its pages show the app's own drawables.
 * open checks that the started intent targets PluginPicActivity and builds it. page finds a page's
 * image through the tag the pager's fragment adapter gives each page fragment.
 */
package cn.belletor.cig.uair.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cn.belletor.cig.uair.R;
import cn.belletor.cig.uair.TestEnv;
import cn.belletor.cig.uair.activity.fragment.PlugInFragmentTest;

/** The full-screen preview pager that a skin's detail opens. */
@RunWith(RobolectricTestRunner.class)
public class PluginPicActivityTest {

    @Before
    public void setUp() {
        TestEnv.newProcess();
    }

    @Test
    public void previewsOpenAtTheTappedOneShowTheServersPicturesAndATapCloses() {
        final Activity detail = PluginDetailActivityTest.openFromOnlineTab(1);
        // Waiting until the third preview has a click listener makes sure the tap below starts the
        // pic activity instead of hitting an inert view.
        TestEnv.idleUntil(() -> detail.findViewById(R.id.detail_plugin_image3).hasOnClickListeners(), 5000);
        detail.findViewById(R.id.detail_plugin_image3).performClick();
        FragmentActivity pics = open(shadowOf(detail).getNextStartedActivity());
        ViewPager pager = (ViewPager) pics.findViewById(R.id.activity__plugin_pic_viewpager);
        // Row 1 of the online tab has three previews; tapping the third one opens the pager at
        // position 2.
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(2, pager.getCurrentItem());
        final ImageView shown = page(pics, 2);
        // The picture arrives asynchronously, so the test waits for a drawable before checking
        // that the start button on the same page stays hidden.
        TestEnv.idleUntil(() -> shown.getDrawable() != null, 5000);
        assertEquals(View.GONE, ((View) shown.getParent()).findViewById(R.id.btn_start).getVisibility());
        // A tap on the picture itself closes the pager.
        shown.performClick();
        assertTrue(pics.isFinishing());
    }

    @Test
    public void theDefaultSkinShowsTheAppsOwnPictures() {
        // The online tab is not opened here: the downloaded tab's fragment is first, and its first
        // row is the default skin.
        SettingPlugInActivity screen = Robolectric.buildActivity(SettingPlugInActivity.class).setup().get();
        // Idling and then laying out gives the downloaded grid child views before getChildAt(0) is
        // called.
        TestEnv.idleFor(300);
        PlugInFragmentTest.layout();
        GridView downloaded = (GridView) screen.getSupportFragmentManager().getFragments().get(0).getView()
                .findViewById(R.id.plug_in_fragment_gridview);
        downloaded.getChildAt(0).findViewById(R.id.item_plug_in_iv).performClick();
        Activity detail = Robolectric.buildActivity(PluginDetailActivity.class, shadowOf(screen).getNextStartedActivity())
                .setup().get();
        assertEquals("默认皮肤 晨风出品!", PluginDetailActivityTest.text(detail, R.id.detail_plug_in_summay));
        // The default skin's button is invisible, so it offers no download, install or apply, and
        // its summary is fixed text rather than server data.
        assertEquals(View.INVISIBLE, detail.findViewById(R.id.detail_plugin_btn).getVisibility());
        detail.findViewById(R.id.detail_plugin_image2).performClick();
        FragmentActivity pics = open(shadowOf(detail).getNextStartedActivity());
        assertEquals(1, ((ViewPager) pics.findViewById(R.id.activity__plugin_pic_viewpager)).getCurrentItem());
        // getCreatedFromResId shows that page 1 was drawn from the bundled plugin_default_two
        // drawable, not from a downloaded picture.
        assertEquals(R.drawable.plugin_default_two, shadowOf(page(pics, 1).getDrawable()).getCreatedFromResId());
    }

    private static FragmentActivity open(Intent intent) {
        // Fails early with a clear message if the tap started some other activity.
        assertEquals(PluginPicActivity.class.getName(), intent.getComponent().getClassName());
        FragmentActivity pics = Robolectric.buildActivity(PluginPicActivity.class, intent).setup().get();
        // Layout lets the pager create its page fragments and their views before page looks them
        // up.
        PlugInFragmentTest.layout();
        return pics;
    }

    /** The picture of the pager's page at that position. */
    private static ImageView page(FragmentActivity pics, int position) {
        ViewPager pager = (ViewPager) pics.findViewById(R.id.activity__plugin_pic_viewpager);
        // android:switcher:<pager id>:<position> is the tag FragmentPagerAdapter gives each page
        // fragment, so this finds only pages the adapter has already created, and
        // findFragmentByTag returns null otherwise.
        return (ImageView) pics.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + pager.getId() + ":" + position).getView()
                .findViewById(R.id.img_guidance);
    }
}
