package cn.zaldanix.hd.processor;

import android.util.Log;

import cn.zaldanix.hd.GlobalContext;
import cn.zaldanix.hd.http.HDJsonHttpResponseHandler;
import cn.zaldanix.hd.http.Response;
import cn.zaldanix.hd.model.MessageListBean;
import cn.zaldanix.hd.utils.IOSUtils;
import cn.zaldanix.hd.utils.JsonUtils;

import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

class MessageListProcessor$1 extends HDJsonHttpResponseHandler {

  final MessageListProcessor processor;

  MessageListProcessor$1(MessageListProcessor processor) {
    super();
    this.processor = processor;
  }

  @Override
  public final void handleResponse(Response response) {
    super.handleResponse(response);
    if(processor.getFromServListener != null) {
      if(response.isSuccess()) {
        List<MessageListBean> list = JsonUtils.parseMessageList(response.getData());
        if(list.size() > 0) {
          processor.getFromServListener.onFetched(list);
        }
      } else {
        processor.getFromServListener.onFetchFailed();
        IOSUtils.showToastOnUiThread(GlobalContext.getInstance().getCurrentActivity(), response.getErrorMsg());
      }
    }
  }

  @Override
  public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
    super.onFailure(statusCode, headers, throwable, errorResponse);
    if(errorResponse != null) {
      Log.e("onFailure", errorResponse.toString());
    }
    if(processor.getFromServListener != null) {
      processor.getFromServListener.onFetchFailed();
    }
  }

  @Override
  public void onFinish() {
    super.onFinish();
    if(processor.getFromServListener != null) {
      processor.getFromServListener.onFetchFinished();
    }
  }

  @Override
  public void onStart() {
    super.onStart();
  }
}
