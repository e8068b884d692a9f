/*
 * Runs one background request through AsyncRequest: the task calls NetworkDao with an empty
 * parameter map and forceUpdate true, and the result or exception goes to the callback. Nothing is
 * read from or written to the cache.
 */
package cn.belletor.cig.uair.controller;

import cn.belletor.cig.uair.dao.NetworkDao;
import cn.belletor.cig.uair.entity.FAQResult;

import java.util.HashMap;

import net.iaf.framework.request.AsyncRequest;
import net.iaf.framework.exception.NetworkException;

/**
 * 常见问题列表，每次都从服务器读取
 */
public class FaqRepository extends AsyncRequest {

	private NetworkDao<FAQResult> networkDao = new NetworkDao<FAQResult>(new FAQResult());

	public void requestFaq(Callback<FAQResult> callback) {
		request("get_FAQ", callback, new Task<Void, FAQResult>() {
			@Override
			public FAQResult run(Void... params) throws NetworkException {
				return networkDao.fetch(new HashMap<String, String>(), true);
			}
		});
	}
}
