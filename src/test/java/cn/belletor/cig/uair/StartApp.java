/*
 * A Robolectric test that drives the app step by step. launch resolves and opens the LAUNCHER
 * activity. follow takes the next intent the previous activity started and opens it, and
 * returnResult hands a finished picker's result to its caller. show prints the visible texts and
 * writes a PNG for each step. settle runs between steps so the looper and background requests can
 * finish. The walk needs the screens to start one another in this order and stops with an
 * AssertionError at the first screen that opens nothing.
 */
package cn.belletor.cig.uair;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.ListAdapter;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.LinkedHashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * The start (README): Robolectric as the app's host. Starts the replacement server, points ServerConfig at
 * it, gives the host a location (-Duair.location=lat,lng) and mounted storage, lets Robolectric create the Application from the
 * manifest, launches the manifest's LAUNCHER activity and follows the screens the app opens, as a user taps
 * through them. For each screen it prints the texts it shows and saves a screenshot under target/screens/.
 * Run with `mvn -q test -Pstart`; the default test run does not run it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class StartApp {

    /**
     * Relative to the process's working directory.
     */
    private final File screens = new File("target/screens");
    /**
     * Counter that prefixes screenshot names, so the files sort in visiting order.
     */
    private int screenNumber = 0;

    @Test
    public void start() throws Exception {
        // Started before any activity is launched, so the first requests already reach it.
        TestEnv.server();
        // The default location holds unless -Duair.location gives "lat,lng"; both parts must parse
        // as doubles.
        String[] location = System.getProperty("uair.location", "39.9593,116.2985").split(",");
        TestEnv.setLocation(Double.parseDouble(location[0]), Double.parseDouble(location[1]));
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        screens.mkdirs();
        System.out.println("Application: " + RuntimeEnvironment.getApplication().getClass().getName());

        // first start: splash, guide, city picker, main screen
        Activity launch = launch();
        Activity guide = follow(launch, "splash opens");
        ViewPager pager = (ViewPager) guide.findViewById(R.id.view_pager);
        // false jumps without a smooth scroll, so the last page shows without waiting for an
        // animation.
        pager.setCurrentItem(pager.getAdapter().getCount() - 1, false);
        settle(300);
        show(guide, "guide, last page");
        // clickVisible only finds a view whose whole parent chain is VISIBLE, so this fails if the
        // last page does not show the button.
        clickVisible(guide, R.id.btn_start);
        Activity picker = follow(guide, "guide's start button opens");
        AutoCompleteTextView search = (AutoCompleteTextView) picker.findViewById(R.id.edit_city);
        // Each query prints the suggestions the adapter holds after 500ms. The last query leaves
        // the 北京 results in place for the click below.
        for (String query : new String[] {"bj", "", "北京"}) {
            search.setText(query);
            settle(500);
            ListAdapter results = search.getAdapter();
            StringBuilder found = new StringBuilder();
            for (int i = 0; results != null && i < results.getCount(); i++) {
                found.append(results.getItem(i)).append(' ');
            }
            System.out.println("search \"" + query + "\": " + found.toString().trim());
        }
        show(picker, "city picker, searched 北京");
        // Clicks a freshly built row view for item 0; this picks a city only if the adapter gives
        // its rows a click listener.
        search.getAdapter().getView(0, null, (ViewGroup) search.getParent()).performClick();
        // The picker was started for a result, so the result is handed back by hand before the
        // guide can react to it.
        returnResult(picker, guide);
        Activity main = follow(guide, "picking a city returns, the guide opens");
        // Each tab button is clicked on the same main activity and given 1.5s for data before the
        // screenshot; its label comes from the button's own text.
        for (int tab : new int[] {R.id.btn_aqi_detail, R.id.btn_thermodynamic, R.id.btn_footmark, R.id.btn_attention}) {
            main.findViewById(tab).performClick();
            settle(1500);
            show(main, "main screen, tab " + ((TextView) main.findViewById(tab)).getText());
        }

        // the menu's rows
        for (int row : new int[] {R.id.one, R.id.two, R.id.three, R.id.five, R.id.six}) {
            // Every row must start a new activity; follow throws if one does not.
            main.findViewById(row).performClick();
            follow(main, "menu row opens");
        }

        // second start goes straight to the main screen
        follow(launch(), "second start opens");
    }

    private Activity launch() throws Exception {
        // setPackage limits the lookup to this app's own manifest.
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
        intent.setClassName(info.activityInfo.packageName, info.activityInfo.name);
        Activity activity = open(intent);
        show(activity, "launcher activity");
        // the splash waits before it redirects
        settle(500);
        // After the short settle, the main looper moves three more seconds of fake time so that
        // delayed redirects fire.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        return activity;
    }

    /** Opens the activity that {@code from} started last, shows it. */
    private Activity follow(Activity from, String what) throws Exception {
        settle(300);
        // getNextStartedActivity removes the intent from the queue, so each start is followed
        // once.
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null) {
            throw new AssertionError(from.getClass().getSimpleName() + " opened nothing (" + what + ")");
        }
        Activity activity = open(next);
        System.out.println(what + " " + activity.getClass().getSimpleName());
        show(activity, activity.getClass().getSimpleName());
        return activity;
    }

    private Activity open(Intent intent) throws Exception {
        // Reads the component name, which explicit intents carry.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup runs create, start, post-create and resume, and makes the activity visible.
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
        settle(1500);
        return controller.get();
    }

    /** Hands the finished child's result to its parent, as the host does. */
    private void returnResult(Activity child, Activity parent) {
        ShadowActivity shadow = shadowOf(child);
        // A picker that has not finished has no result to pass on, so the walk stops here.
        if (!child.isFinishing()) {
            throw new AssertionError(child.getClass().getSimpleName() + " did not finish");
        }
        // Takes the intent the parent started for a result, so receiveResult matches its request
        // code.
        Intent request = shadowOf(parent).getNextStartedActivityForResult().intent;
        shadowOf(parent).receiveResult(request, shadow.getResultCode(), shadow.getResultIntent());
    }

    private void clickVisible(Activity activity, int id) {
        View found = find(activity.getWindow().getDecorView(), id);
        if (found == null) {
            throw new AssertionError("no visible view " + activity.getResources().getResourceEntryName(id));
        }
        found.performClick();
    }

    private static View find(View view, int id) {
        // An invisible or gone view hides its whole subtree from the search.
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view.getId() == id) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                // Depth-first, so the first visible match in child order is returned.
                View found = find(group.getChildAt(i), id);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Lets background requests come back and the main looper run them. */
    private static void settle(long millis) {
        TestEnv.idleFor(millis);
    }

    /** Prints the texts a screen shows and saves its screenshot. */
    private void show(Activity activity, String title) throws Exception {
        View decor = activity.getWindow().getDecorView();
        // LinkedHashSet drops repeated texts and keeps the order they were first seen.
        Set<String> texts = new LinkedHashSet<String>();
        collect(decor, texts);
        screenNumber++;
        // Names look like "05-MainActivity".
        String name = String.format("%02d-%s", screenNumber, activity.getClass().getSimpleName());
        System.out.println("== " + name + " (" + title + "): " + String.join(" | ", texts));
        // A window that was never laid out has size 0; 360x640 matches the configured mdpi screen
        // in pixels.
        int width = decor.getWidth() > 0 ? decor.getWidth() : 360;
        int height = decor.getHeight() > 0 ? decor.getHeight() : 640;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // Native graphics mode draws real pixels, so the PNG shows the rendered screen.
        decor.draw(new Canvas(bitmap));
        FileOutputStream out = new FileOutputStream(new File(screens, name + ".png"));
        try {
            // The quality value 100 has no effect on PNG, which is lossless.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } finally {
            out.close();
        }
    }

    private static void collect(View view, Set<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            String text = ((TextView) view).getText().toString().trim();
            if (text.length() > 0) {
                // Line breaks are flattened so each screen prints on one line.
                texts.add(text.replace('\n', ' '));
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }
}
