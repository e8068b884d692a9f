/*
 * Loads a list of frequently asked questions and shows each question with its answer. onCreate
 * sets the layout, builds a FaqRepository, binds the header and list, and calls getFAQData, which
 * shows a progress bar and hands an FAQUpdateView callback to the repository. On success that
 * callback wraps the returned entries in an FAQAdapter and attaches it to the list, and on both
 * the result and exception paths it hides the progress bar. The header's left area closes the
 * screen; onResume and onPause report the page to the analytics agent.
 */
package cn.belletor.cig.uair.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.belletor.cig.uair.R;
import cn.belletor.cig.uair.controller.FaqRepository;
import cn.belletor.cig.uair.entity.FAQEntity;
import cn.belletor.cig.uair.entity.FAQResult;
import cn.belletor.cig.uair.view.MyUpdateProgressBar;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.umeng.analytics.MobclickAgent;

import net.iaf.framework.activity.BaseActivity;
import net.iaf.framework.request.AsyncRequest;
import net.iaf.framework.exception.IException;

public class FAQActivity extends BaseActivity {
	private static final String mPageName = "Feedback/FAQ";
	private FAQEntity[] faqEntities;
	private MyUpdateProgressBar mProgressDialog;
	TextView back;
	TextView title;
	FAQAdapter adapter;
	View feedback_title;
	private PullToRefreshListView refreshListView;
	private FaqRepository faqRepository;

	/**
	 * 获取FAQ数据
	 */
	private void getFAQData() {
		// Shown before the request starts; only FAQUpdateView hides it again, on both the
		// exception and the result path.
		mProgressDialog.show();
		faqRepository.requestFaq(new FAQUpdateView(this, refreshListView));
	}

	// 界面view初始化
	private void initView() {
		back = (TextView) findViewById(R.id.setting_head_back_text);
		title = (TextView) findViewById(R.id.setting_head_view_title);
		feedback_title = findViewById(R.id.setting_head_view_left);
		back.setText("反馈");
		title.setText("常见问题");
		refreshListView = (PullToRefreshListView) findViewById(R.id.pull_to_refresh_faq);
		// DISABLED turns off pull gestures, so the list loads once per onCreate and is never
		// refreshed by pulling.
		refreshListView.setMode(PullToRefreshBase.Mode.DISABLED);

		mProgressDialog = (MyUpdateProgressBar) findViewById(R.id.product_recommend_faq_pb);
		mProgressDialog.setTextContent("正在加载数据...");
		mProgressDialog.hide();
	}

	private void setListener() {
		feedback_title.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				FAQActivity.this.finish();
			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.product_recommend_faq);
		faqRepository = new FaqRepository();
		// initView must run before getFAQData, which uses mProgressDialog and refreshListView.
		initView();
		setListener();
		getFAQData();
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(FAQActivity.mPageName);
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(FAQActivity.mPageName);
		MobclickAgent.onResume(this);
	}

	class FAQAdapter extends BaseAdapter {
		private FAQEntity[] faqEntities;
		private LayoutInflater mInflater;

		public FAQAdapter(FAQEntity[] faqEntities, Context context) {
			this.faqEntities = faqEntities;
			mInflater = LayoutInflater.from(context);

		}

		@Override
		public int getCount() {
			return faqEntities.length;
		}

		@Override
		public Object getItem(int position) {
			return faqEntities[position];
		}

		@Override
		public long getItemId(int position) {
			// Row ids are just positions, so they stay stable only while the same array is shown.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Holder pattern: a row is inflated only when no recycled view is offered, and its two
			// TextViews are looked up once and kept in the tag; recycled rows reuse the stored
			// holder.
			FAQViewHolder holder = null;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.product_recommend_faq_item, null);
				holder = new FAQViewHolder(convertView);
				convertView.setTag(holder);
			} else {
				holder = (FAQViewHolder) convertView.getTag();
			}
			holder.tvQuestion.setText(faqEntities[position].getQuestion());
			holder.tvAnswer.setText(faqEntities[position].getAnswer());
			return convertView;
		}
	}

	class FAQViewHolder {
		TextView tvQuestion;
		TextView tvAnswer;

		public FAQViewHolder(View convertView) {
			tvQuestion = (TextView) convertView.findViewById(R.id.faq_question);
			tvAnswer = (TextView) convertView.findViewById(R.id.faq_answer);
		}
	}

	/**
	 * Non-static inner class, so it reaches the activity's mProgressDialog directly; getFAQData
	 * supplies ctx and the list.
	 */
	class FAQUpdateView extends AsyncRequest.ResultCallback<FAQResult> {
		private PullToRefreshListView refreshListView;
		private Context ctx;

		public FAQUpdateView(Context ctx, PullToRefreshListView refreshListView) {
			this.ctx = ctx;
			this.refreshListView = refreshListView;
		}

		@Override
		public void onException(IException ex) {
			mProgressDialog.hide();
		}

		@Override
		public void onPostExecute(FAQResult t) {
			// The adapter is replaced only when the result exists and its success flag is exactly
			// the string "true"; a null result, a missing flag or any other value leaves the list
			// as it was.
			if (t != null){
				if (t.getIsSuccess() != null) {
					if (t.getIsSuccess().equals("true")) {
						FAQAdapter adapter = new FAQAdapter(t.getFaqEntities(), ctx);
						refreshListView.setAdapter(adapter);
						adapter.notifyDataSetChanged();
					}
				}
			}
			mProgressDialog.hide();
	}
}
}
