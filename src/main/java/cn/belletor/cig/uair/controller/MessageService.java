/*
 * checkMessages gives a task to the inherited request method that fetches a MsgResult with an
 * empty parameter map, using a new NetworkDao built on each run.
 */
package cn.belletor.cig.uair.controller;

import cn.belletor.cig.uair.dao.NetworkDao;
import cn.belletor.cig.uair.entity.MsgResult;

import java.util.HashMap;

import net.iaf.framework.request.AsyncRequest;
import net.iaf.framework.exception.NetworkException;

public class MessageService extends AsyncRequest {

  public void checkMessages(Callback<MsgResult> callback) {
    request("check_msg", callback, new Task<Void, MsgResult>() {
      @Override
      public MsgResult run(Void... params) throws NetworkException {
        NetworkDao<MsgResult> dao = new NetworkDao<MsgResult>(new MsgResult(), true);
        return dao.fetch(new HashMap<String, String>(), true);
      }
    });
  }
}
