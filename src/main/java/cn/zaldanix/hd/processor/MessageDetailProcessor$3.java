package cn.zaldanix.hd.processor;

import android.app.Activity;
import android.util.Log;

import cn.zaldanix.hd.GlobalContext;
import cn.zaldanix.hd.http.HDJsonHttpResponseHandler;
import cn.zaldanix.hd.http.Response;
import cn.zaldanix.hd.model.MessageViewBean;
import cn.zaldanix.hd.utils.IOSUtils;
import cn.zaldanix.hd.utils.JsonUtils;

import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

class MessageDetailProcessor$3 extends HDJsonHttpResponseHandler {

  final MessageDetailProcessor processor;

  MessageDetailProcessor$3(MessageDetailProcessor processor, Activity activity) {
    super(activity);
    this.processor = processor;
  }

  @Override
  public final void handleResponse(Response response) {
    super.handleResponse(response);
    System.out.println(response.getData());
    if(processor.getFromServListener != null) {
      if(response.isSuccess()) {
        List<MessageViewBean> list = JsonUtils.parseMessageViews(response.getData());
        Log.d(processor.tag, "size=" + list.size());
        if(list.size() > 0) {
          processor.getFromServListener.onFetched2(list);
        }
      } else {
        IOSUtils.showToastOnUiThread(GlobalContext.getInstance().getCurrentActivity(), response.getErrorMsg());
        processor.getFromServListener.onFetchFailed2();
      }
    }
  }

  @Override
  public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
    super.onFailure(statusCode, headers, throwable, errorResponse);
    if(processor.getFromServListener != null) {
      processor.getFromServListener.onFetchFailed2();
    }
  }

  @Override
  public void onFinish() {
    super.onFinish();
    if(processor.getFromServListener != null) {
      processor.getFromServListener.onFetchFinished2();
    }
  }
}
