/*
 * Shows a paged, pull-to-refresh list of feedback entries of one type, taken from the intent extra
 * "feedback_type", and lets the user post new feedback of that type. onCreate reads the type and
 * builds the repository, initview binds the views and sets the title, and initListener wires the
 * listeners and starts the first load. getFeedbackContent asks the repository for a page at
 * feedback_skip/feedback_take; UpdateViewContent converts the reply and posts it to the handler,
 * which merges it into feedbackList and rebuilds the adapter. sendContent submits text through
 * addFeedback, and a successful submit reloads from the first page through getFeedbacksendContent.
 */
package cn.belletor.cig.uair.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.belletor.cig.uair.R;
import cn.belletor.cig.uair.controller.FeedbackRepository;
import cn.belletor.cig.uair.activity.adapter.FeedbackAdapter;
import cn.belletor.cig.uair.entity.AddFeedbackEntity;
import cn.belletor.cig.uair.entity.FeedbackEntity;
import cn.belletor.cig.uair.entity.FeedbackPraiseEntity;
import cn.belletor.cig.uair.entity.ProductRecommendEntity;
import cn.belletor.cig.uair.entity.XFeedbackContent;
import cn.belletor.cig.uair.entity.XFeedbackEntity;
import cn.belletor.cig.uair.entity.XFeedbackResult;
import cn.belletor.cig.uair.view.MyUpdateProgressBar;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import net.iaf.framework.app.AppContextHolder;
import net.iaf.framework.request.AsyncRequest.Callback;
import net.iaf.framework.request.AsyncRequest.ResultCallback;
import net.iaf.framework.util.NetworkUtils;
import net.iaf.framework.exception.IException;

public class ProdectRecommendActivity extends Activity {

	/**
	 * Passed to MobclickAgent as both page start and page end in onResume/onPause, so each start
	 * is paired with an end under the same name.
	 */
	private static final String mPageName = "Feedback/Detail";
	FeedbackAdapter feedbackAdapter;
	TextView back;
	FeedbackRepository mFeedbackController;
	PullToRefreshListView mListView;
	TextView title;

	EditText mContent;
	private Button mSend;
	private MyUpdateProgressBar mProgressDialog;
	/**
	 * Shared with every FeedbackAdapter built by the handler; the handler mutates this list in
	 * place and then sets a new adapter over it.
	 */
	List<ProductRecommendEntity> feedbackList = new ArrayList<ProductRecommendEntity>();
	
	/**
	 * Sent as the type for loading and posting, and parsed as an int by setTitle.
	 */
	String request_type = "";
	View feedback_title;
	/**
	 * Offset of the next page; each batch adds its size. Example: after a first page of 10, a
	 * pull-up requests skip=10, take=10. Any reload sets it back to 0.
	 */
	int feedback_skip = 0;
	int feedback_take = 10;
	/**
	 * Set true when a pull-down or post reload starts and cleared when a load finishes or fails;
	 * onPullDownToRefresh ignores pulls while it is true. Pull-up does not check it.
	 */
	private boolean isrefreshing;
	private InputMethodManager imm;

	/**
	 * Created with the activity on the main thread, so list and adapter updates always run there.
	 * A message with what == 1 puts its batch at the top; any other value replaces the whole list
	 * with the batch when it is the first page, and adds a later page below the list.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				mProgressDialog.dismiss();
				List list = (List) msg.obj;
				
				// Adding the prepended batch to the offset keeps the next pull-up from re-fetching
				// entries that are already shown.
				feedback_skip =feedback_skip + list.size();
				feedbackList.addAll(0,list);
				feedbackAdapter = new FeedbackAdapter(AppContextHolder.getContext(),
						feedbackList, mFeedbackController);
				mListView.setAdapter(feedbackAdapter);
			} else {
				mProgressDialog.dismiss();
				List list = (List) msg.obj;
				// The first page (skip 0: open, pull-down, after a post) replaces the list; a later
				// page (pull-up) is added below it.
				if (feedback_skip == 0) {
					feedbackList.clear();
				}
				feedback_skip =feedback_skip + list.size();
				// A batch shorter than take means no further page; PULL_FROM_START turns pull-up
				// off until a reload sets BOTH again. Example: take 10, batch of 7 gives skip 7
				// and pull-up off.
				if(list.size() <feedback_take){
					mListView.setMode(Mode.PULL_FROM_START);
				}
				feedbackList.addAll(list);
				feedbackAdapter = new FeedbackAdapter(AppContextHolder.getContext(),
						feedbackList, mFeedbackController);
				mListView.setAdapter(feedbackAdapter);
				isrefreshing = false;
			}

		}
	};

	private void initListener() {
		// Focus expands the box to three lines and clears the hint; sendContent restores one line
		// and the hint after posting.
		mContent.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					mSend.setBackgroundResource(R.drawable.bg_feedback_praise_focus);
					mContent.setLines(3);
					mContent.setHint("");
				} else {
					mSend.setBackgroundResource(R.drawable.bg_feedback_praise);
				}
			}
		});

		feedback_title.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		mListView.setOnRefreshListener(new OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				Log.i("refrsh", "onPullDownToRefresh===============");
				if (isrefreshing == false) {
					// BOTH re-enables pull-up, which the handler may have turned off after a short
					// page.
					mListView.setMode(Mode.BOTH);
					feedback_skip = 0;
					feedback_take = 10;
					isrefreshing = true;
					getFeedbackContent();
				}

			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				Log.i("refrsh", "onPullUpToRefresh===============");
				// Loads the next page at the current offset and leaves isrefreshing untouched.
				getFeedbackContent();
			}
		});

		// Without a network only a toast is shown and no load is requested.
		if (NetworkUtils.isNetworkAvailable(AppContextHolder.getContext())) {
			getFeedbackContent();
		} else {
			Toast.makeText(this, "无法连接到网络", Toast.LENGTH_LONG).show();
		}
	}

	private void initview() {
		back = (TextView) findViewById(R.id.setting_head_back_text);
		title = (TextView) findViewById(R.id.setting_head_view_title);
		setTitle();

		mContent = (EditText) findViewById(R.id.etxt_feedcontent);
		feedback_title = findViewById(R.id.setting_head_view_left);
		mListView = (PullToRefreshListView) findViewById(R.id.pr_listview);
		mListView.setMode(Mode.BOTH);
		mListView.setRefreshing();
		mSend = (Button) findViewById(R.id.btn_addContent);
		mProgressDialog = (MyUpdateProgressBar) findViewById(R.id.product_recommend_pb);
		mProgressDialog.setTextContent("正在加载数据...");
		mProgressDialog.dismiss();
	}

	private void setTitle() {
		// getStringExtra returns null when the extra is absent, and parseInt then throws
		// NumberFormatException, as it does for non-numeric text. Values without a case leave the
		// layout's texts unchanged.
		int type = Integer.parseInt(request_type);
		switch (type) {
		case 1:
			back.setText("反馈");
			title.setText("关注列表");
			break;
		case 2:
			back.setText("反馈");
			title.setText("我的足迹");
			break;
		case 3:
			back.setText("反馈");
			title.setText("空气地图");
			break;
		case 5:
			back.setText("反馈");
			title.setText("数据刷新");
			break;
		case 8:
			back.setText("反馈");
			title.setText("其他问题");
			break;
		case 9:
			back.setText("反馈");
			title.setText("产品建议");
			break;
		default:
			break;

		}
	}

	public void getFeedbackContent() {
		// The response goes to UpdateViewContent, which dismisses the bar on failure or empty
		// results; otherwise the handler dismisses it.
		mProgressDialog.show();
		String type = request_type;
		String skip = feedback_skip + "";
		String take = feedback_take + "";
		mFeedbackController.loadFeedbackContent(new UpdateViewContent(ProdectRecommendActivity.this), type,skip,take);
	}


	public void sendContent(View v) {
		 // showSoftInput returns true when the request was handled; the keyboard is then hidden
		 // again through the field's window token, so it is closed before the post.
		 if(imm.showSoftInput(mContent,
		 InputMethodManager.SHOW_FORCED)){
		 imm.hideSoftInputFromWindow(mContent.getWindowToken(),0);
		 }
		
		String deviceId = FeedbackAdapter.getDeviceId();
		String feedbackType = request_type;
		String content = mContent.getText().toString();

		// toString never yields null here, so the check only rejects empty text; whitespace-only
		// text is still posted.
		if (content != null && !content.equals("")) {
			mProgressDialog.setTextContent("正在提交数据");
			mProgressDialog.show();
			
			mFeedbackController.addFeedback(new AddFeedbackContentUpdateView(this), feedbackType,content);
			// The box is reset as soon as the request is issued, before any result. Moving focus
			// to the send button runs the focus listener's false branch, which restores the
			// button's normal background.
			mContent.setText("");
			mContent.setLines(1);
			mContent.setHint("请留下您宝贵的意见或建议!");
			mSend.setFocusable(true);
			mSend.setFocusableInTouchMode(true);
			mSend.requestFocus();
		} else {
			Toast.makeText(getBaseContext(), "请输入反馈信息", Toast.LENGTH_LONG).show();
		}

	}

	public void getFeedbacksendContent() {
		// Same resets as a pull-down; with skip 0, the handler replaces the list, so the new post
		// appears in a fresh first page.
		mListView.setMode(Mode.BOTH);
		feedback_skip = 0;
		feedback_take =10;
		isrefreshing = true;
		getFeedbackContent();
	}

	@Override
	public void onBackPressed() {
		
		super.onBackPressed();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.product_recommend);

		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// Read before initview, because setTitle parses it, and before initListener, which starts
		// the first load with it.
		request_type = getIntent().getStringExtra("feedback_type");
		// Must exist before initListener, which may call getFeedbackContent at once.
		mFeedbackController = new FeedbackRepository();
		initview();
		initListener();
		
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(mPageName);
		MobclickAgent.onPause(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(mPageName);
		MobclickAgent.onResume(this);
	}

	//将服务器返回的结果封装成对象，更新列表
	private class UpdateViewContent extends ResultCallback<XFeedbackResult> {
		Context context;

		public UpdateViewContent(Context context) {
			this.context = context;
		}



		@Override
		public void onException(IException ex) {
			// Clearing the flag lets the next pull-down start a reload after a failure.
			mListView.onRefreshComplete();
			mProgressDialog.dismiss();
			isrefreshing = false;
			Toast.makeText(context, "请求失败", Toast.LENGTH_LONG).show();
		}

		@Override
		public void onPostExecute(XFeedbackResult result) {
			// Ends the pull indicator for every outcome; the progress bar stays up only when a
			// batch goes to the handler.
			mListView.onRefreshComplete();
			if(result!=null){
				// When the result is not a success, the progress bar is dismissed and the flag reset.
				if(!result.getIsSuccess().equals("true")){
					mProgressDialog.dismiss();
					isrefreshing = false;
				}else{
					XFeedbackEntity entity = result.getFeedbackEntity();
					// totalCount arrives as a string. Zero leaves the shown list as it is, even on
					// a reload from skip 0, and only shows the empty-list toast.
					if (Integer.parseInt(entity.getTotalCount())>0) {
						XFeedbackContent[] mXFeedbackContent = entity.getFeedbackContents();
						List<ProductRecommendEntity> list = new ArrayList<>();
						for (XFeedbackContent xfeedbackContent : mXFeedbackContent) {
							list.add(new ProductRecommendEntity(xfeedbackContent.getId(), xfeedbackContent.getDate(), 
									xfeedbackContent.getContent(), xfeedbackContent.getLikeCount(),xfeedbackContent.getAppVersion(),xfeedbackContent.getReply()));
						}
									
						Log.d("FeedbackContent", Integer.toString(list.size()));
						// what stays 0, so the handler takes the replace-or-append branch.
						Message message = Message.obtain();
						message.obj=list;
						handler.sendMessage(message);
							
					}else {
						mProgressDialog.dismiss();
						isrefreshing=false;
						Toast.makeText(context, "没有反馈信息，赶紧反馈一条吧",
								Toast.LENGTH_LONG).show();
					}
					
				}
			}else{
				mProgressDialog.dismiss();
				isrefreshing = false;	
			}
		
		}
	}


	/**
	 * Handles a FeedbackEntity reply like UpdateViewContent, but passes getEntities straight to
	 * the handler with what 0. A non-success reply only ends the pull indicator.
	 */
	private class GetSuggestionUpdateView implements Callback<FeedbackEntity> {
		Context context;

		public GetSuggestionUpdateView(Context context) {
			this.context = context;
		}

		@Override
		public void onCancelled() {

		}

		@Override
		public void onException(IException ex) {
			mListView.onRefreshComplete();
			mProgressDialog.dismiss();
			isrefreshing = false;
			Toast.makeText(context, "请求失败", Toast.LENGTH_LONG).show();
		}

		@Override
		public void onPostExecute(FeedbackEntity entity) {
			mListView.onRefreshComplete();
			if(entity!=null){
				if ("true".equals(entity.getIsSuccess())) {
					if (entity.getEntities().size() > 0) {
						Message message = Message.obtain();
						message.obj=entity.getEntities();
						handler.sendMessage(message);
							
					}else {
						mProgressDialog.dismiss();
						isrefreshing=false;
						Toast.makeText(context, "没有反馈信息，赶紧反馈一条吧",
								Toast.LENGTH_LONG).show();
					}
				}
			}else{
				mProgressDialog.dismiss();
				isrefreshing = false;	
			}
		
		}

		@Override
		public void onPreExecute() {

		}

	}

	/**
	 * Posts its batch with what 1, so the handler puts it at the top of the list. It never touches
	 * the pull indicator or isrefreshing.
	 */
	private class GetSendSuggestionUpdateView implements Callback<FeedbackEntity> {
		Context context;

		public GetSendSuggestionUpdateView(Context context) {
			this.context = context;
		}

		@Override
		public void onCancelled() {

		}

		@Override
		public void onException(IException ex) {
			mProgressDialog.dismiss();
			Toast.makeText(context, "请求失败", Toast.LENGTH_LONG).show();
		}

		@Override
		public void onPostExecute(FeedbackEntity entity) {

			if(entity!=null){
				if ("true".equals(entity.getIsSuccess())) {
					if (entity.getEntities().size() > 0) {
						Message message = Message.obtain();
						message.what=1;
						message.obj = entity.getEntities();
						handler.sendMessage(message);
					} else {
						mProgressDialog.dismiss();
						Toast.makeText(context, "没有反馈信息，赶紧反馈一条吧",
								Toast.LENGTH_LONG).show();
					}
				}
			}		
		
		}

		@Override
		public void onPreExecute() {

		}

	}

	/**
	 * Drives one like button: onPreExecute swaps the icon for the spinner, and every other
	 * callback swaps them back.
	 */
	public class GetFeedbackPraiseUpdateView implements
			Callback<FeedbackPraiseEntity> {
		Context context;
		ProgressBar mProgressBar;
		ImageView image;
		TextView likeCount;

		public GetFeedbackPraiseUpdateView(Context context, ImageView image,
				ProgressBar mProgressBar,TextView likeCount) {
			this.image = image;
			this.context = context;
			this.mProgressBar = mProgressBar;
			this.likeCount = likeCount;
		}

		@Override
		public void onCancelled() {
			mProgressBar.setVisibility(View.INVISIBLE);
			image.setVisibility(View.VISIBLE);

		}

		@Override
		public void onException(IException ex) {
			mProgressBar.setVisibility(View.INVISIBLE);
			image.setVisibility(View.VISIBLE);
			Toast.makeText(context, "点赞不成功，请检查网络", Toast.LENGTH_LONG).show();
		}

		@Override
		public void onPostExecute(FeedbackPraiseEntity entity) {
			mProgressBar.setVisibility(View.INVISIBLE);
			image.setVisibility(View.VISIBLE);
			if (entity != null) {
				if ("true".equals(entity.getIsSuccess())) {	
					image.setImageResource(R.drawable.praise);
					image.setClickable(false);
					// The count is parsed from the shown text, so "5" becomes "6". Non-numeric
					// text makes parseInt throw.
					int count = Integer.parseInt(likeCount.getText().toString());
					count = count+1;
					likeCount.setText(count+"");
				} else {
					image.setImageResource(R.drawable.un_praise);
					image.setClickable(true);
				}
			}
		}

		@Override
		public void onPreExecute() {
			mProgressBar.setVisibility(View.VISIBLE);
			image.setVisibility(View.INVISIBLE);
		}

	}

	/**
	 * Receives the addFeedback result started by sendContent; the progress bar it showed stays up
	 * through the reload on success.
	 */
	private class AddFeedbackContentUpdateView implements Callback<AddFeedbackEntity> {
		Context context;

		public AddFeedbackContentUpdateView(Context context) {
			this.context = context;
		}

		@Override
		public void onCancelled() {

		}

		@Override
		public void onException(IException ex) {
			// The typed text was already cleared in sendContent, so it is not restored here.
			mProgressDialog.dismiss();
			Toast.makeText(context, "反馈失败", Toast.LENGTH_LONG).show();
		}

		@Override
		public void onPostExecute(AddFeedbackEntity entity) {
	
			if(entity!=null && "true".equals(entity.getIsSuccess())){
				// Only a successful submit reloads. A failed or null result dismisses the
				// progress bar and shows an error.
				getFeedbacksendContent();
			}else{
				mProgressDialog.dismiss();
				Toast.makeText(context, "反馈失败", Toast.LENGTH_LONG).show();
			}

		}

		@Override
		public void onPreExecute() {

		}

	}
}
