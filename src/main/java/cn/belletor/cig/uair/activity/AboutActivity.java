/*
 * Shows the about screen: onCreate inflates the layout, initView binds the header, link texts and
 * version label, and initListener makes the header's left area close the screen. Each public on...
 * method takes a View and opens one fixed web address through an ACTION_VIEW intent. onResume and
 * onPause report this page's start and end to the analytics agent under a single page name.
 */
package cn.belletor.cig.uair.activity;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.belletor.cig.uair.R;

import com.umeng.analytics.MobclickAgent;

import net.iaf.framework.activity.BaseActivity;

public class AboutActivity extends BaseActivity {
	private TextView mTitle, mPrivacy, mTerms, mVersionName, dataSupport, ttsSupport;
	private LinearLayout mHeadViewLeft;
	/**
	 * Page name passed to both onPageStart and onPageEnd; the two calls must use the same string
	 * so the analytics agent can pair them.
	 */
	private final String mPageName = "Settings/About";

	private void initListener() {
		mHeadViewLeft.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				AboutActivity.this.finish();
			}});
		
	}

	private void initView() {
		mHeadViewLeft=(LinearLayout)findViewById(R.id.setting_head_view_left);
		mTitle=(TextView)findViewById(R.id.setting_head_view_title);
		mTitle.setText("关于我们");
		mPrivacy=(TextView)findViewById(R.id.activity_privacy_statement);
		mTerms=(TextView)findViewById(R.id.activity_about_terms);
		mVersionName=(TextView)findViewById(R.id.activity_about_version_number);
		
		// Underlines the privacy, terms and data-source texts; setFlags replaces the paint's flag
		// set with just this one flag.
		mPrivacy.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG );
		mTerms.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG );
		
		mVersionName.setText(getVersionName());
		
		dataSupport = (TextView)this.findViewById(R.id.activity_about_urban_air);
		dataSupport.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG );
	}
	
	/**
	 * Reads this package's own versionName and prefixes it, so a versionName of "2.3" becomes
	 * "Android 2.3"; if the package lookup throws, it prints the trace and returns the empty
	 * string, which leaves the label blank.
	 */
	public String getVersionName() {
		PackageManager packageManager = getPackageManager();
		String packageName = getPackageName();
		String versionName = "";

		   try {
			PackageInfo packageInfo = packageManager.getPackageInfo(packageName, 0);
			   versionName = "Android " + packageInfo.versionName;
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}

		return versionName;
		 }
	
	public void onBing(View v) {
		Uri uri = Uri.parse("http://cn.bing.com/?form=BTES11 =zh-CN");
		// The same ACTION_VIEW pattern repeats in each handler below; startActivity throws
		// ActivityNotFoundException when no installed app can handle the URI.
		Intent it = new Intent(Intent.ACTION_VIEW, uri);
		startActivity(it);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about_view);
		
		// initView must follow setContentView, because findViewById only finds views once the
		// layout is set, and initListener must follow initView, which assigns mHeadViewLeft.
		initView();
		initListener();
	}
	
	public void onLine(View v) {
		Uri uri = Uri.parse("http://online.msn.com.cn/");
		Intent it = new Intent(Intent.ACTION_VIEW, uri);
		startActivity(it);
	}

	public void onMainPage(View v) {
		Uri uri = Uri.parse("http://research.example/projects/default.aspx");
		Intent it = new Intent(Intent.ACTION_VIEW, uri);
		startActivity(it);
	}

	public void onOxford(View v) {
		Uri uri = Uri.parse("https://www.azure.cn/cognitive-services/zh-cn/speech-api");
		Intent it = new Intent(Intent.ACTION_VIEW, uri);
		startActivity(it);
	}

	public void onTerms(View v) {
		Uri uri = Uri.parse("http://www.terms.example/zh-cn/services-agreement");
		Intent it = new Intent(Intent.ACTION_VIEW, uri);
		startActivity(it);
	}

	public void onPrivacyStatement(View v) {
		Uri uri = Uri.parse("http://www.privacy.example/zh-cn/Default.aspx");
		Intent it = new Intent(Intent.ACTION_VIEW, uri);
		startActivity(it);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(this.mPageName);
		MobclickAgent.onPause(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(this.mPageName);
		MobclickAgent.onResume(this);
	}
}
