/*
 * Shows a new version number and its prompt text, both passed as Intent extras, and closes when
 * onClose is invoked; page visits are reported to MobclickAgent between onResume and onPause.
 */
package cn.belletor.cig.uair.activity;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import cn.belletor.cig.uair.R;

import com.umeng.analytics.MobclickAgent;

import net.iaf.framework.activity.BaseActivity;

public class UpdateVersionSuccessActivity extends BaseActivity
{

    private String            version;
    private String            prompt;

    /**
     * Extra keys that the starting Intent must use for the version and prompt strings.
     */
    public static String KEY_VERSION = "key_version";
    public static String KEY_PROMPT  = "key_prompt";

    private TextView   mVersionTv;
    private TextView   mContentTv;

    private final String mPageName;

    /**
     * Empty defaults hold only until initData overwrites them with the Intent extras.
     */
    public UpdateVersionSuccessActivity()
    {
        mPageName = "UpdateVersionSuccess";
        version = "";
        prompt = "";
    }

    private void initData()
    {
        // getStringExtra returns null for a missing key, and setText then shows an empty label.
        version = getIntent().getStringExtra(KEY_VERSION);
        prompt = getIntent().getStringExtra(KEY_PROMPT);
        mVersionTv.setText(version);
        mContentTv.setText(prompt);
    }

    private void initView()
    {
        mVersionTv = (TextView) findViewById(R.id.update_version_success_version);
        mContentTv = (TextView) findViewById(R.id.update_version_success_content);
    }

    /**
     * Public with a View parameter so a view's click can close the screen.
     */
    public void onClose(View view)
    {
        this.finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because Android rejects window features requested after
        // the content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_update_version_success);
        // initView must run first because initData writes into the TextViews it finds.
        initView();
        initData();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
    }

    @Override
    protected void onPause()
    {
        super.onPause();

        // Closes the page timing started in onResume, keyed by mPageName.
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
