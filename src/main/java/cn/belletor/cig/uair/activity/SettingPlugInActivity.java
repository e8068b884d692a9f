/*
 * Hosts a three-page plugin settings screen: a download page, an online plugin page and a setting
 * page, shown in a ViewPager with one tab label per page. onCreate registers two receivers, builds
 * the views, creates the fragments and adapter, then wires the listeners, so later callbacks
 * depend on that order. The mCurrentPage index, updated by swipes and tab taps, routes activity
 * results and install broadcasts to the visible fragment. Leaving the screen asks for confirmation
 * while the online page reports an active download. A background-choice dialog, opened through
 * doClick, stores the choice in AppSettings and broadcasts a widget skin update.
 */
package cn.belletor.cig.uair.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.belletor.cig.uair.R;
import cn.belletor.cig.uair.activity.fragment.PlugInDownLoadFragment;
import cn.belletor.cig.uair.activity.fragment.PlugInFragment;
import cn.belletor.cig.uair.activity.fragment.PlugInSettingFragment;
import cn.belletor.cig.uair.app.AppSettings;
import cn.belletor.cig.uair.tts.LogHelper;
import cn.belletor.cig.uair.util.DateUtils;
import cn.belletor.cig.uair.view.CommonDialog;
import cn.belletor.cig.uair.view.NetworkChoiceDialog;
import cn.belletor.cig.uair.view.TextONOFFItemView;

import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.IOException;

import net.iaf.framework.app.AppContextHolder;

/**
 * Implements TextONOFFItemView.OnDoClickListener so a settings row can open the background-choice
 * dialog through doClick.
 */
public class SettingPlugInActivity extends FragmentActivity implements TextONOFFItemView.OnDoClickListener
{

    private ViewPager mViewPager;

    /**
     * Built in initListener and handed to chooseDialog in doClick; onCreate runs initListener
     * first, so it is non-null by the time any row can be clicked.
     */
    private RadioGroup.OnCheckedChangeListener checkLis;

    /**
     * Confirm-button handler for chooseDialog; reads curChecked, which checkLis writes.
     */
    private View.OnClickListener              confirmLis;

    /**
     * Created lazily on the first doClick call and reused for every later click.
     */
    private NetworkChoiceDialog               chooseDialog;

    /**
     * Both receivers are registered in onCreate and unregistered in onDestroy, so they live only
     * as long as the activity.
     */
    private BootReceiver                      mBootReceiver;

    private PlugInDownLoadFragment            mDownLoadFragment;

    private PlugInFragment                    mPlugInFragment;

    private PlugInSettingFragment             mPlugInSettingFragment;

    private PlugInAdapter                     mPlugInAdapter;

    private LinearLayout                      mHeadViewLeft;

    private TextView                          mTitle;

    private TextView                          mDownload;

    private TextView                          mOnline;

    private TextView                          mSetting;

    private CommonDialog                      mCommonDialog;

    private DownloadReceiver                  mDownloadReceiver;

    /**
     * Index is the page position: 0 download, 1 online, 2 setting, filled in initData; the adapter
     * and several handlers cast by these fixed indexes.
     */
    Fragment[]                                fragments                          = new Fragment[3];

    /**
     * One flag per page; when a flag is true, instantiateItem swaps in the fragment from fragments
     * and then clears the flag.
     */
    boolean[]                                 fragmentsUpdateFlag                = { false, false, false };

    /**
     * Must match the length of fragments and fragmentsUpdateFlag, because getItem and
     * instantiateItem index those arrays by the pager position.
     */
    private static final int                  COUNT                              = 3;

    /**
     * The page name is the key sent to MobclickAgent in onResume and onPause; ErrorFileName is the
     * log file that onBackPressed writes on failure.
     */
    public SettingPlugInActivity()
    {
        mPageName = "Settings/Plugin";
        this.ErrorFileName = "Plugin.txt";
    }

    /**
     * Page the user is on; set by onPageSelected and tvClick and read by onActivityResult and
     * BootReceiver.
     */
    private int          mCurrentPage = 0;

    private final String mPageName;

    private String       ErrorFileName;

    /**
     * Serves the three prebuilt fragments from the activity's array rather than creating new ones.
     */
    class PlugInAdapter extends FragmentPagerAdapter
    {

        FragmentManager fm;

        public PlugInAdapter(FragmentManager fm)
        {
            super(fm);
            this.fm = fm;

        }

        @Override
        public Fragment getItem(int position)
        {

            // Returns the shared instance, so callers such as onBackPressed get the same object
            // the pager shows; position must be 0 to 2.
            return fragments[position];
        }

        @Override
        public int getCount()
        {
            return SettingPlugInActivity.COUNT;
        }

        /**
         * After the base class restores or adds the fragment, a set update flag replaces it in one
         * transaction. The transaction removes the old fragment and adds the array's fragment
         * under the same tag and container, so the pager can still find it by tag.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position)
        {
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            String fragmentTag = fragment.getTag();

            if (fragmentsUpdateFlag[position]) {
                FragmentTransaction ft = this.fm.beginTransaction();
                ft.remove(fragment);
                // The modulo keeps the index inside the three-element array; for the positions 0
                // to 2 that getCount allows it equals position.
                fragment = fragments[position % fragments.length];
                ft.add(container.getId(), fragment, fragmentTag);
                ft.attach(fragment);
                ft.commit();

                fragmentsUpdateFlag[position % fragmentsUpdateFlag.length] = false;
            }

            return fragment;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_plug_in_view);
        // Listens for a custom install request that carries an APK file name; see
        // DownloadReceiver.
        mDownloadReceiver = new DownloadReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.plugin.action.INSTALL_SKIN_APK");
        this.registerReceiver(mDownloadReceiver, filter);

        mBootReceiver = new BootReceiver();
        filter = new IntentFilter();
        filter.addAction(Intent.ACTION_PACKAGE_ADDED);
        // Package-added broadcasts carry a package: data URI, and a filter without a data scheme
        // would not match them.
        filter.addDataScheme("package");
        registerReceiver(mBootReceiver, filter);
        // Order matters: initData needs mViewPager from initView, and initListener uses views from
        // initView and, at event time, the adapter from initData.
        initView();
        initData();
        initListener();
    }

    private void initListener()
    {
        checkLis = new RadioGroup.OnCheckedChangeListener()
        {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId)
            {
                // Starts true, so an unknown checked id is treated like the first option.
                boolean isChecked = true;
                try {
                    int radioButtonId = group.getCheckedRadioButtonId();
                    switch (radioButtonId) {
                        // First option maps to dialog index 0 and true, the second to index 1 and
                        // false; the boolean is later stored through AppSettings.setPluginBg.
                        case R.id.dialog_tts_1:
                            chooseDialog.setSelectedIndex(0);
                            isChecked = true;
                            break;

                        case R.id.dialog_tts_2:
                            chooseDialog.setSelectedIndex(1);
                            isChecked = false;
                            break;

                        default:
                            break;
                    }
                    // Kept in a field because the choice is applied only when the confirm button
                    // is pressed.
                    curChecked = isChecked;
                } catch (Exception e) {
                }
            }
        };

        confirmLis = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    Boolean isBg = curChecked;
                    // The setting, label and broadcast change only when the choice differs from
                    // the stored value; either way the dialog closes below.
                    if (AppSettings.isPluginBg() != isBg) {
                        AppSettings.setPluginBg(isBg);
                        if (!isBg) {
                            // settingview is the row captured in the first doClick call; its
                            // sub-text shows the label of the chosen option.
                            settingview.setContentsamllsubText("完全透明");
                        } else {
                            settingview.setContentsamllsubText("使用背景");
                        }
                        // Tells widget receivers to reload their skin; the ischange extra marks a
                        // real change.
                        Intent intent = new Intent();
                        intent.setAction("android.appwidget.action.UPDATE_WIDGET_SKIN");
                        intent.putExtra("ischange", true);
                        sendBroadcast(intent);
                    }

                    chooseDialog.dismiss();

                } catch (Exception e) {
                }

            }

        };
        // The header back area behaves like onBackPressed but skips the check for a dialog already
        // showing.
        mHeadViewLeft.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Position 1 is always the PlugInFragment, so the cast holds for the array built
                // in initData.
                PlugInFragment fragment = (PlugInFragment) mPlugInAdapter.getItem(1);
                if (fragment != null) {
                    boolean isDownLoading = fragment.isDownLoading();
                    if (isDownLoading) {
                        // Buttons are rebound on every press; "yes" finishes the activity and "no"
                        // only dismisses the dialog.
                        mCommonDialog.setPositiveButton("是", new View.OnClickListener() {
                            @Override
                            public void onClick(View v)
                            {
                                finish();
                            }
                        });
                        mCommonDialog.setNegativeButton("否", new View.OnClickListener() {
                            @Override
                            public void onClick(View v)
                            {
                                if (mCommonDialog != null && mCommonDialog.isShowing()) {
                                    mCommonDialog.dismiss();
                                }
                            }
                        });
                        mCommonDialog.show();
                    } else {
                        finish();
                    }
                } else {
                    finish();
                }

            }
        });

        // Entering the download or online page asks it to refresh its data; the setting page (2)
        // is not refreshed.
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int arg0) {
                mCurrentPage = arg0;
                checkTextViewColor(arg0);
                if (arg0 == 0) {
                    PlugInDownLoadFragment downFragment = (PlugInDownLoadFragment) mPlugInAdapter.getItem(0);
                    if (downFragment != null) {
                        downFragment.resetData();
                    }
                }
                if (arg0 == 1) {
                    PlugInFragment fragment = (PlugInFragment) mPlugInAdapter.getItem(1);
                    if (fragment != null) {
                        fragment.resetData();
                    }
                }
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }

        });

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Results go to the current page's fragment, since the activity cannot tell which page
        // started the request.
        Fragment fragment = mPlugInAdapter.getItem(mCurrentPage);
        if (fragment != null) {
            fragment.onActivityResult(requestCode, resultCode, data);
        }
        return;
    }

    private void initView()
    {
        mHeadViewLeft = (LinearLayout) findViewById(R.id.setting_head_view_left);
        mTitle = (TextView) findViewById(R.id.setting_head_view_title);
        mTitle.setText("小插件");
        this.mViewPager = (ViewPager) this.findViewById(R.id.activity_setting_plug_in_viewpager);
        this.mOnline = (TextView) this.findViewById(R.id.activity_setting_plug_in_tv_online);
        this.mDownload = (TextView) this.findViewById(R.id.activity_setting_plug_in_tv_down);
        this.mSetting = (TextView) this.findViewById(R.id.activity_setting_plug_in_tv_set);

    }

    private void initData()
    {
        // Each fragment is created once per activity instance and placed at the index its tab
        // expects.
        mPlugInSettingFragment = PlugInSettingFragment.getInstance();
        mPlugInFragment = PlugInFragment.getInstance(0);
        mDownLoadFragment = PlugInDownLoadFragment.getInstance(0);
        fragments[0] = mDownLoadFragment;
        fragments[1] = mPlugInFragment;
        fragments[2] = mPlugInSettingFragment;
        mPlugInAdapter = new PlugInAdapter(this.getSupportFragmentManager());
        mViewPager.setAdapter(mPlugInAdapter);
        // Not cancelable, so only its buttons can close the exit prompt.
        mCommonDialog = new CommonDialog(this);
        mCommonDialog.setTitle("贴心提示");
        mCommonDialog.setMessage("您有正在下载的皮肤，退出页面会取消下载，是否要退出?");
        mCommonDialog.setCancelable(false);
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        unregisterReceiver(mDownloadReceiver);
        unregisterReceiver(mBootReceiver);
    }

    private class DownloadReceiver extends BroadcastReceiver
    {

        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();
            // File name relative to the plugin directory; installAPK rejects names that resolve
            // outside it.
            String fileName = intent.getStringExtra("filename");
            Log.i("tagg", "action" + action);
            if ("android.plugin.action.INSTALL_SKIN_APK".equals(action)) {
                installAPK(fileName);
            }
        }

    }

    /**
     * Starts the system package installer for fileName inside the plugin directory, returning
     * early with only a log line when the resolved path escapes that directory.
     */
    public void installAPK(String fileName)
    {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        File baseDir = new File(DateUtils.getPluginDir(getApplicationContext()), "");
        File desFile = new File(DateUtils.getPluginDir(getApplicationContext()), fileName);
        if (!isInsideDir(baseDir, desFile)) {
            Log.i("tagg", "invalid plugin file: " + fileName);
            return;
        }
        // Needed because the activity is started from AppContextHolder's context rather than from
        // this Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // This MIME type makes the system route the file URI to the package installer.
        intent.setDataAndType(android.net.Uri.fromFile(desFile), "application/vnd.android.package-archive");
        AppContextHolder.getContext().startActivity(intent);
    }

    /**
     * Compares canonical paths, which resolve ".." and symbolic links, and returns false if either
     * path cannot be resolved.
     */
    private static boolean isInsideDir(File baseDir, File file)
    {
        try {
            String basePath = baseDir.getCanonicalPath();
            String filePath = file.getCanonicalPath();
            // The trailing separator stops sibling names from matching: with base /data/plugins,
            // /data/plugins2/a.apk fails the prefix /data/plugins/, while /data/plugins/a.apk
            // passes. A name such as ../a.apk resolves to /data/a.apk and fails as well.
            String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
            return filePath.startsWith(prefix);
        } catch (IOException e) {
            return false;
        }
    }

    @Override
    protected void onPause()
    {
        super.onPause();

        // Ends the page timing opened in onResume so each visit is counted once.
        MobclickAgent.onPageEnd(mPageName);
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        MobclickAgent.onPageStart(mPageName);
        MobclickAgent.onResume(this);
    }

    private class BootReceiver extends BroadcastReceiver
    {

        @Override
        public void onReceive(Context context, Intent intent)
        {
            // After any package install, the current page refreshes so its list shows the new
            // install state; the setting page matches neither type and is left alone.
            if (intent.getAction().equals(Intent.ACTION_PACKAGE_ADDED)) {
                // 接收安装广播
                Log.i("tagg", "安装了:" + intent.getDataString() + "包名的程序");
                Fragment fragment = mPlugInAdapter.getItem(mCurrentPage);
                if (fragment != null) {
                    if (fragment instanceof PlugInDownLoadFragment) {
                        ((PlugInDownLoadFragment) fragment).resetData();
                    }
                    if (fragment instanceof PlugInFragment) {
                        ((PlugInFragment) fragment).resetData();
                    }
                }

            }
        }
    }

    /**
     * Tab-label click handler. setCurrentItem also fires onPageSelected when the page changes,
     * which refreshes the page; the color and index are set here as well so a tap on the current
     * tab still updates them.
     */
    public void tvClick(View v) {
        switch (v.getId()) {
            case R.id.activity_setting_plug_in_tv_down:

                mViewPager.setCurrentItem(0);
                checkTextViewColor(0);
                mCurrentPage = 0;
                break;
            case R.id.activity_setting_plug_in_tv_online:

                mViewPager.setCurrentItem(1);
                checkTextViewColor(1);
                mCurrentPage = 1;
                break;
            case R.id.activity_setting_plug_in_tv_set:

                mViewPager.setCurrentItem(2);
                checkTextViewColor(2);
                mCurrentPage = 2;
                break;

            default:
                break;
        }
    }

    /**
     * The selected tab gets the highlight color and the other two the plain color; positions
     * outside 0 to 2 change nothing.
     */
    private void checkTextViewColor(int position) {
        if (position == 0) {
            mDownload.setTextColor(0xFFC77B7A);
            mOnline.setTextColor(0xFF666666);
            mSetting.setTextColor(0xFF666666);
        } else if (position == 1) {
            mDownload.setTextColor(0xFF666666);
            mOnline.setTextColor(0xFFC77B7A);
            mSetting.setTextColor(0xFF666666);
        } else if (position == 2) {
            mDownload.setTextColor(0xFF666666);
            mOnline.setTextColor(0xFF666666);
            mSetting.setTextColor(0xFFC77B7A);

        }
    }

    /**
     * Set only on the first doClick, so the confirm handler always updates that first row.
     */
    private TextONOFFItemView settingview;

    /**
     * Last choice from the radio group; starts false until the user picks an option.
     */
    private boolean           curChecked = false;

    /**
     * Builds the dialog once, then resets its checked state to the stored setting before every
     * show, so a choice that was never confirmed does not carry over.
     */
    @Override
    public void doClick(TextONOFFItemView view)
    {
        if (chooseDialog == null) {
            settingview = view;
            chooseDialog = new NetworkChoiceDialog(this);
            chooseDialog.setOptions(new String[] { "使用背景", "完全透明" });
            chooseDialog.setCheckedChangeListener(checkLis);
            chooseDialog.setTitle("皮肤背景色");
            chooseDialog.setChecked(AppSettings.isPluginBg());
            chooseDialog.setPositiveButton("确定", confirmLis);
        }
        chooseDialog.setChecked(AppSettings.isPluginBg());

        chooseDialog.show();
    }

    @Override
    public void onBackPressed()
    {

        // When the exit prompt is already showing, back does nothing here. Otherwise it prompts
        // during an active download or finishes.
        try {
            if (!mCommonDialog.isShowing()) {
                PlugInFragment fragment = (PlugInFragment) mPlugInAdapter.getItem(1);
                if (fragment != null) {
                    boolean isDownLoading = fragment.isDownLoading();
                    if (isDownLoading) {
                        mCommonDialog.setPositiveButton("是", new View.OnClickListener() {
                            @Override
                            public void onClick(View v)
                            {
                                finish();
                            }
                        });
                        mCommonDialog.setNegativeButton("否", new View.OnClickListener() {
                            @Override
                            public void onClick(View v)
                            {
                                if (mCommonDialog != null && mCommonDialog.isShowing()) {
                                    mCommonDialog.dismiss();
                                }
                            }
                        });
                        mCommonDialog.show();

                    } else {
                        finish();
                    }
                } else {
                    finish();
                }
            }
        } catch (Exception e) {
            // Any failure, such as an unexpected fragment type in the cast, is logged to
            // ErrorFileName and the activity still finishes so the user is not stuck.
            LogHelper.getInstance().infoSaveToSD(ErrorFileName, "onBackPressed() " + e.getMessage());
            finish();
        }

    }

}
