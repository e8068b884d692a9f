/*
 * Runs an intro pager with one picture per page; the last page has a start button. MyAdapter
 * creates a MyFragment for each position. Each fragment keeps its page index across recreation,
 * decodes its own bitmap, and frees it when its view is destroyed. The start button marks the
 * intro as done and opens MainActivity, or first SelectCityActivity when no city areas are cached.
 * The city result comes back to this activity's onActivityResult, which opens the main screen on
 * success and closes the intro either way.
 */
package cn.belletor.cig.uair.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import cn.belletor.cig.uair.R;
import cn.belletor.cig.uair.app.AppSettings;
import cn.belletor.cig.uair.app.CityAreaCache;
import cn.belletor.cig.uair.util.DoubleClickGuard;

import com.umeng.analytics.MobclickAgent;

import net.iaf.framework.activity.BaseFragmentActivity;

public class GuidanceTutorialsActivity extends BaseFragmentActivity {

    private ViewPager view_pager;

    /**
     * Request code used both by the fragment's startActivityForResult call and by
     * onActivityResult.
     */
    private static final int REQ_CODE_SELECT_CITY = 100;

    /**
     * Page images; their count sets the number of pages, and the last index gets the start button.
     */
    private static int[] drawables = {R.drawable.guide1, R.drawable.guide2, R.drawable.guide3};
    private static final String mPageName = "Guidance";

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Results with any other request code fall through without finishing.
        if (REQ_CODE_SELECT_CITY == requestCode) {
            if (RESULT_OK == resultCode) {
                Intent intent = new Intent(GuidanceTutorialsActivity.this, MainActivity.class);
                startActivity(intent);
            }
            // Finishes whatever the result, so backing out of city selection also leaves the
            // intro.
            finish();
            return;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.guidance_tutorials);
        view_pager = (ViewPager) findViewById(R.id.view_pager);
        view_pager.setAdapter(new MyAdapter(getSupportFragmentManager()));
    }

    public static class MyFragment extends Fragment {

        private int num;
        private Bitmap defBmp;

        public static MyFragment newInstance(int num) {
            MyFragment myFragment = new MyFragment();
            Bundle bundle = new Bundle();
            bundle.putInt("num", num);
            myFragment.setArguments(bundle);
            return myFragment;
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // The index comes from the arguments on first creation and from the saved state after
            // recreation, so the page keeps its image.
            if (savedInstanceState == null) {
                num = getArguments().getInt("num");
            } else {
                num = savedInstanceState.getInt("num");
            }
        }

        @Override
        public void onSaveInstanceState(Bundle outState) {
            super.onSaveInstanceState(outState);
            outState.putInt("num", num);
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.guidance_tutorials_item, container, false);
            ImageView imageView = (ImageView) view.findViewById(R.id.img_guidance);
            Button button = (Button) view.findViewById(R.id.btn_start);

            try {
                // A decode failure is only printed, and the image view is left empty.
                defBmp = BitmapFactory.decodeResource(getResources(), drawables[num]);
                imageView.setImageBitmap(defBmp);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Only the last page, num 2 with three images, shows the button.
            if (num == drawables.length - 1) {
                button.setVisibility(View.VISIBLE);
                button.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        // Rapid repeat taps are ignored, so the next screen is not opened twice.
                        if (DoubleClickGuard.isDoubleClick()) {
                            return;
                        }

                        // The guided flag is set before branching, so it applies whichever screen
                        // opens next.
                        AppSettings.setGuided(true);
                        if (CityAreaCache.getInstance().getCityAreas().isEmpty()) {
                            AppSettings.setFirstSelect(true);
                            Intent intent = new Intent(getActivity(), SelectCityActivity.class);
                            // Started through the activity rather than the fragment, so the result
                            // reaches the activity's onActivityResult with request code 100
                            // unchanged.
                            getActivity().startActivityForResult(intent, REQ_CODE_SELECT_CITY);
                        } else {
                            Intent intent = new Intent(getActivity(), MainActivity.class);
                            startActivity(intent);
                            getActivity().finish();
                        }
                    }
                });
            } else {
                button.setVisibility(View.GONE);
                // Any other page hides the button and drops its listener.
                button.setOnClickListener(null);
            }
            return view;
        }

        @Override
        public void onDestroyView() {
            super.onDestroyView();
            // The bitmap is recycled when the view goes away; if the page returns, onCreateView
            // decodes a fresh one.
            if (defBmp != null && !defBmp.isRecycled()) {
                defBmp.recycle();
                defBmp = null;
            }
        }

    }

    private class MyAdapter extends FragmentPagerAdapter {

        public MyAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return drawables.length;
        }

        @Override
        public Fragment getItem(int position) {
            // Creates a new fragment for each position, carrying the index in its arguments.
            return MyFragment.newInstance(position);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(GuidanceTutorialsActivity.mPageName);
        MobclickAgent.onPause(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(GuidanceTutorialsActivity.mPageName);
        MobclickAgent.onResume(this);
    }
}
