/*
 * Shows one early-warning alert on a screen without a title bar: onCreate binds the icon, title,
 * content and time views, then initDate fills them from an XAlarmInfo passed in the starting
 * intent. onResume and onPause report the page to the analytics agent.
 */
package cn.belletor.cig.uair.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import cn.belletor.cig.uair.R;
import cn.belletor.cig.uair.entity.XAlarmInfo;

import com.umeng.analytics.MobclickAgent;

import net.iaf.framework.activity.BaseActivity;

public class EarlyWarnDialogActivity extends BaseActivity {
	private TextView mEarlyTitle, mEarlyContent, mEarlyTime; // 预警的主题、内容、时间
	private ImageView mEarlyWarningImage; //预警信息的图标
	private XAlarmInfo mAlarmInfo; //预警信息
	private final String mPageName = "EarlyWarnDialog";

	/**
	 * If the intent carries no "earlywarning" extra, the views keep the layout's defaults. The
	 * icon resource is chosen by XAlarmInfo from the alert's name code and level code.
	 */
	private void initDate() {
		// 获取intent对象
		Intent intent = this.getIntent();
		mAlarmInfo = (XAlarmInfo) intent.getSerializableExtra("earlywarning");
		if (mAlarmInfo != null) {
			mEarlyTitle.setText(mAlarmInfo.getTypeNameDec());
			mEarlyTime.setText(mAlarmInfo.getFormatPublishTime());
			mEarlyContent.setText(mAlarmInfo.getContent());
			String nameCode = mAlarmInfo.getNameCode();
			String levelCode = mAlarmInfo.getLevelCode();
			int res_id = mAlarmInfo.getRes_id(nameCode, levelCode);
			mEarlyWarningImage.setImageResource(res_id);
		}
	}

	private void initView() {
		mEarlyWarningImage = (ImageView) findViewById(R.id.activity_early_warn_view_icon);
		mEarlyTitle = (TextView) findViewById(R.id.activity_early_warn_view_title);
		mEarlyContent = (TextView) findViewById(R.id.activity_early_warn_view_content);
		mEarlyTime = (TextView) findViewById(R.id.activity_early_warn_view_time);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView; Android throws once content has
		// been added.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_early_warn_view);

		// initView runs first because initDate writes into the views it looks up.
		initView();
		initDate();
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(this.mPageName);
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(this.mPageName);
		MobclickAgent.onResume(this);
	}
}
