/*
 * Shows the plugin settings view and sets the subtext of its on/off item from the stored plugin
 * background flag. It also reports page start and end to the analytics library on resume and
 * pause.
 */
package cn.belletor.cig.uair.activity.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.belletor.cig.uair.R;
import cn.belletor.cig.uair.app.AppSettings;
import cn.belletor.cig.uair.view.TextONOFFItemView;

import com.umeng.analytics.MobclickAgent;

import net.iaf.framework.app.BaseFragment;

public class PlugInSettingFragment extends BaseFragment {

	private TextONOFFItemView mTextONOFFItemView;

	/**
	 * Takes no arguments, unlike PlugInFragment.
	 */
	public static PlugInSettingFragment getInstance() {
		PlugInSettingFragment plugInSettingFragment = new PlugInSettingFragment();
		return plugInSettingFragment;
	}

	/**
	 * The same key is passed to onPageStart and onPageEnd, so both calls are counted as one page.
	 */
	private static String mPageName = "PluginSetting";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.activity_plug_in_setting_view,
				null);
		mTextONOFFItemView = (TextONOFFItemView) view
				.findViewById(R.id.plug_in_setting_bg);
		// init runs before the subtext is set; the subtext reflects the stored flag only when the
		// view is created.
		mTextONOFFItemView.init();
		boolean checked = AppSettings.isPluginBg();
		if (checked) {
			mTextONOFFItemView.setContentsamllsubText("使用背景");
		} else {
			mTextONOFFItemView.setContentsamllsubText("完全透明");
		}

		return view;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	// it is used for the statistics about the page view.
	@Override
	public void onResume() {
		super.onResume();

		// Page view statistics
		MobclickAgent.onPageStart(mPageName);
	}

	@Override
	public void onPause() {
		super.onPause();

		// Page view statistics
		MobclickAgent.onPageEnd(mPageName);
	}

}
