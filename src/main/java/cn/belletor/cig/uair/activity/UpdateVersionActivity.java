/*
 * Shows an update prompt filled from intent extras, downloads the APK with SingleDownloader when
 * the update button is pressed, and opens the package installer once the download reports it is
 * finished. onCreate reads the extras and gives mHandler to the downloader. onUpdate builds a
 * DownloadFile and starts it. mHandler then receives DownloadFile messages: it updates the
 * progress views, restores the button on failure, or calls installApk when the download finishes.
 * When the mandatory flag is set, the close button is hidden and back is ignored.
 */
package cn.belletor.cig.uair.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.belletor.cig.uair.R;
import cn.belletor.cig.uair.app.AppSettings;
import cn.belletor.cig.uair.entity.DownloadFile;
import cn.belletor.cig.uair.util.SingleDownloader;

import com.umeng.analytics.MobclickAgent;

import java.io.File;

import net.iaf.framework.activity.BaseActivity;
import net.iaf.framework.util.NetworkUtils;

/**
 * 新版本提示: shows the version, size and changes that UpdateHandler found, downloads the APK with
 * SingleDownloader and hands it to the package installer.
 */
public class UpdateVersionActivity extends BaseActivity
{
    /**
     * Extras read in onCreate: KEY_VERSION, KEY_URL, KEY_SIZE and KEY_PROMPT as strings, and
     * KEY_ISMUSTUPDATE as a boolean that counts as false when absent.
     */
    public static String KEY_VERSION      = "key_version";
    public static String KEY_PROMPT       = "key_prompt";
    public static String KEY_URL          = "key_url";
    public static String KEY_ISMUSTUPDATE = "key_ismustupdate";
    public static String KEY_SIZE         = "key_size";

    /**
     * Page name that onResume and onPause pass to MobclickAgent's page start and end calls.
     */
    private static final String mPageName = "UpdateVersion";

    /**
     * version also names the downloaded file ("UAir_" + version), so a missing extra gives the
     * name "UAir_null".
     */
    private String  version;
    private String  url;
    private boolean isMustUpdate;

    private Button      mUpdateBtn;
    private ProgressBar mProgressBar;
    private TextView    mProgressTv;

    private SingleDownloader mDownloader;
    private DownloadFile     mDownloadFile;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_update_version);

        Intent intent = getIntent();
        version = intent.getStringExtra(KEY_VERSION);
        url = intent.getStringExtra(KEY_URL);
        isMustUpdate = intent.getBooleanExtra(KEY_ISMUSTUPDATE, false);

        ((TextView) findViewById(R.id.update_version_version)).setText("最新版本：" + version);
        ((TextView) findViewById(R.id.update_version_size)).setText("大小：" + intent.getStringExtra(KEY_SIZE));
        ((TextView) findViewById(R.id.update_version_content)).setText(intent.getStringExtra(KEY_PROMPT));
        mUpdateBtn = (Button) findViewById(R.id.update_version_btn_update);
        mProgressBar = (ProgressBar) findViewById(R.id.update_version_pro);
        mProgressTv = (TextView) findViewById(R.id.update_version_pro_number);
        // 强制更新时不能关闭
        if (isMustUpdate) {
            findViewById(R.id.update_version_btn_close).setVisibility(View.GONE);
        }

        // The handler is attached here, before any onUpdate call, because download states reach
        // the screen only through mHandler's messages.
        mDownloader = new SingleDownloader();
        mDownloader.setHandler(mHandler);
    }

    /** 立即更新 (android:onClick) */
    public void onUpdate(View view)
    {
        // Taps while a download is running are ignored, so a second DownloadFile is never started
        // on top of the first.
        if (mDownloader.isDownloading()) {
            return;
        }
        if (!NetworkUtils.isNetworkAvailable(this)) {
            showMsgToast("网络连接失败!");
            return;
        }
        // Swaps the button for the progress bar and percentage; the failure branch in mHandler
        // swaps them back so the user can retry.
        mUpdateBtn.setVisibility(View.GONE);
        mProgressBar.setVisibility(View.VISIBLE);
        mProgressTv.setVisibility(View.VISIBLE);
        mDownloadFile = new DownloadFile();
        // 不放在皮肤目录, 以免被当作已下载的皮肤
        mDownloadFile.path = getExternalFilesDir(null).getPath();
        // pluginId also serves as the file's base name: on finish the file is read back as
        // path/pluginId + ".apk", e.g. version 2.1 gives UAir_2.1.apk.
        mDownloadFile.pluginId = "UAir_" + version;
        mDownloadFile.downloadID = 0;
        mDownloadFile.downloadurl = url;
        mDownloadFile.downloadState = SingleDownloader.STATE_WAITING;
        mDownloader.start(mDownloadFile);
    }

    /** 以后再说 (android:onClick) */
    public void onClose(View view)
    {
        finish();
    }

    /**
     * Created in a field initializer while the activity is constructed on the main thread, so
     * handleMessage runs on the main looper and may touch views.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg)
        {
            // States are checked in order: failed, finished, then any other state counts as
            // progress.
            DownloadFile download = (DownloadFile) msg.obj;
            if (download.downloadState == SingleDownloader.STATE_FAILED) {
                mUpdateBtn.setVisibility(View.VISIBLE);
                mProgressBar.setVisibility(View.GONE);
                mProgressTv.setVisibility(View.GONE);
                showMsgToast("下载失败!");
            } else if (download.downloadState == SingleDownloader.STATE_FINISHED) {
                installApk(new File(download.path, download.pluginId + ".apk"));
            } else if (download.downloadState != SingleDownloader.STATE_STOPPED && download.totalSize > 0) {
                mProgressBar.setMax(download.totalSize);
                mProgressBar.setProgress(download.downloadSize);
                mProgressTv.setText((int) (download.downloadSize * 100.0f / download.totalSize) + "%");
            }
        }
    };

    /**
     * Marks the update in AppSettings, hands the file to the installer, and closes this screen.
     */
    private void installApk(File apk)
    {
        // 安装后下次检查到已是最新版本时显示一次更新成功
        AppSettings.setNewUpdate(true);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The installer starts in its own task, so it does not depend on this activity, which
        // finishes right after.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
        startActivity(intent);
        finish();
    }

    @Override
    public void onBackPressed()
    {
        // During a mandatory update, back does nothing.
        if (!isMustUpdate) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Stops the downloader whenever the screen is destroyed, including after installApk's
        // finish().
        mDownloader.stop();
    }

    @Override
    protected void onPause()
    {
        super.onPause();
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
}
