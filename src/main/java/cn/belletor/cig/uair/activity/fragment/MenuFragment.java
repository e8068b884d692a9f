/*
 * Shows a settings menu whose five rows each open a separate activity through one shared click
 * handler. It also reports page start and page end to MobclickAgent as the fragment resumes and
 * pauses. onCreateView inflates the layout and caches the host activity, then finds the rows
 * before attaching listeners, because the listeners need the found views.
 */
package cn.belletor.cig.uair.activity.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.belletor.cig.uair.R;
import cn.belletor.cig.uair.activity.AboutActivity;
import cn.belletor.cig.uair.activity.FeedbackActivity;
import cn.belletor.cig.uair.activity.SettingActivity;
import cn.belletor.cig.uair.activity.SettingNotificationActivity;
import cn.belletor.cig.uair.activity.SettingPlugInActivity;

import com.umeng.analytics.MobclickAgent;

public class MenuFragment extends Fragment implements View.OnClickListener {

	/**
	 * The same page name is passed in onResume and onPause, so each reported start has a matching
	 * end.
	 */
	private static final String mPageName = "Settings";

	private View mLayoutOne;
	private View mLayoutTwo;
	private View mLayoutThree;
	private View mLayoutFive;
	private View mLayoutSix;

	private Activity mActivity;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.layout_menu, null);
		// The host activity is cached before the click listeners are wired, so it is already set
		// by the time any onClick starts a menu target.
		mActivity = getActivity();
		this.initView(view);
		this.initListener();

		return view;
	}

	private void initListener() {
		mLayoutOne.setOnClickListener(this);
		mLayoutTwo.setOnClickListener(this);
		mLayoutThree.setOnClickListener(this);
		mLayoutFive.setOnClickListener(this);
		mLayoutSix.setOnClickListener(this);
	}

	private void initView(View view) {
		mLayoutOne = view.findViewById(R.id.one);
		mLayoutTwo = view.findViewById(R.id.two);
		mLayoutThree = view.findViewById(R.id.three);
		mLayoutFive = view.findViewById(R.id.five);
		mLayoutSix = view.findViewById(R.id.six);
	}

	@Override
	public void onClick(View v) {
		// The row's view id selects the target activity; any other id falls through and is
		// ignored.
		switch (v.getId()) {
		case R.id.one:
			Intent intent = new Intent(mActivity, SettingActivity.class);
			mActivity.startActivity(intent);
			break;
		case R.id.two:
			 Intent noticeIntent = new Intent(mActivity, SettingNotificationActivity.class);
			 mActivity.startActivity(noticeIntent);
			break;
		case R.id.three:
			 Intent plugInIntent = new Intent(mActivity, SettingPlugInActivity.class);
			 mActivity.startActivity(plugInIntent);
			break;
		case R.id.five:
			Intent feedbackIntent = new Intent(mActivity, FeedbackActivity.class);
			mActivity.startActivity(feedbackIntent);
			break;
		case R.id.six:
			Intent aboutIntent = new Intent(mActivity, AboutActivity.class);
			mActivity.startActivity(aboutIntent);
			break;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(mPageName);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Ending the page on every pause mirrors the start in onResume, so each time the menu is
		// visible it is reported as one start and end pair.
		MobclickAgent.onPageEnd(mPageName);
	}
}
