/*
 * Sends three kinds of feedback request: praising a feedback entry, adding a feedback item, and
 * querying a page of feedback by type. Each public method wraps a parameter map in a named
 * background task. The map carries the call's own fields plus the same five client fields, which
 * the task fills in when it runs. Results come back only through the callback, and nothing is
 * cached here.
 */
package cn.belletor.cig.uair.controller;

import cn.belletor.cig.uair.app.DeviceInfo;
import cn.belletor.cig.uair.dao.NetworkDao;
import cn.belletor.cig.uair.dao.NetworkRequest;
import cn.belletor.cig.uair.entity.AddFeedbackEntity;
import cn.belletor.cig.uair.entity.FeedbackPraiseEntity;
import cn.belletor.cig.uair.entity.XFeedbackResult;

import java.util.HashMap;
import java.util.Map;

import net.iaf.framework.request.AsyncRequest;
import net.iaf.framework.exception.NetworkException;
import net.iaf.framework.exception.NoNetworkException;

public class FeedbackRepository extends AsyncRequest {
	
	/**
	 * Two fields use NetworkRequest and one uses NetworkDao; both types offer a fetch taking the
	 * parameter map and a boolean.
	 */
	private NetworkRequest<XFeedbackResult> feedbackDao = null;
	private NetworkDao<FeedbackPraiseEntity> praiseDao = null;
	private NetworkRequest<AddFeedbackEntity> addFeedbackDao = null;
	
	public FeedbackRepository() {		
		feedbackDao = new NetworkRequest<XFeedbackResult>(new XFeedbackResult());
		praiseDao = new NetworkDao<FeedbackPraiseEntity>(new FeedbackPraiseEntity());
		addFeedbackDao = new NetworkRequest<AddFeedbackEntity>(new AddFeedbackEntity());
	}

	//点赞
	public void praiseFeedback(Callback<FeedbackPraiseEntity> callback, String id) {
		// The id given after the task object is read as s[0] and sent under the key FeedbackId.
		executeTask("praise_Feedback", callback, new Task<String, FeedbackPraiseEntity>() {
			@Override
			public FeedbackPraiseEntity run(String... s) throws NetworkException {
				Map<String, String> params = new HashMap<String, String>();
				params.put("FeedbackId", s[0]);
				params.put("os", "Android");
				params.put("secretCode","AndroidXiaoYu");
				params.put("udid", DeviceInfo.getAndroidId());
				params.put("osVersion", DeviceInfo.getOsVersion());
				params.put("appVersion", DeviceInfo.getAppVersion());
				return praiseDao.fetch(params, true);
			}
		}, id);
	}
	
	//反馈与建议-添加
	public void addFeedback(Callback<AddFeedbackEntity> callback,String type,String content) {
		// Unlike the other two calls, this one goes through submitTask and passes false as the
		// second fetch argument; type and content arrive as s[0] and s[1].
		submitTask("add_Feedback_content", callback, new Task<String, AddFeedbackEntity>() {
			@Override
			public AddFeedbackEntity run(String... s) throws NoNetworkException {
				Map<String, String> params = new HashMap<String, String>();
				params.put("Type", s[0]);
				params.put("Content", s[1]);
				params.put("os", "Android");
				params.put("secretCode","AndroidXiaoYu");
				params.put("udid", DeviceInfo.getAndroidId());
				params.put("osVersion", DeviceInfo.getOsVersion());
				params.put("appVersion", DeviceInfo.getAppVersion());
				return addFeedbackDao.fetch(params, false);
			}
		}, type,content);
	}
	
	//反馈与建议-查询
	public void loadFeedbackContent(Callback<XFeedbackResult> callback,String type,String skip,String take) {
		// Type, skip and take arrive as s[0] to s[2] and are sent as strings exactly as given, so
		// the paging values are not checked here.
		executeTask("get_Feedback_Content", callback, new Task<String, XFeedbackResult>() {
			@Override
			public XFeedbackResult run(String... s) throws NoNetworkException {
				Map<String, String> params = new HashMap<String, String>();
				params.put("Type", s[0]);
				params.put("Skip", s[1]);
				params.put("Take", s[2]);
				params.put("os", "Android");
				params.put("secretCode","AndroidXiaoYu");
				params.put("udid", DeviceInfo.getAndroidId());
				params.put("osVersion", DeviceInfo.getOsVersion());
				params.put("appVersion", DeviceInfo.getAppVersion());
				return feedbackDao.fetch(params, true);
			}
		}, type,skip,take);
	}

}
