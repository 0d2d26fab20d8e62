package cn.zaldanix.hd.processor;

import android.app.Activity;
import android.util.Log;

import cn.zaldanix.hd.http.HDJsonHttpResponseHandler;
import cn.zaldanix.hd.http.Response;
import cn.zaldanix.hd.model.MessageViewBean;

import org.apache.http.Header;

class MessageDetailProcessor$1 extends HDJsonHttpResponseHandler {

  final MessageDetailProcessor processor;
  final MessageViewBean bean;

  MessageDetailProcessor$1(MessageDetailProcessor processor, Activity activity, MessageViewBean bean) {
    super(activity);
    this.processor = processor;
    this.bean = bean;
  }

  @Override
  public final void handleResponse(Response response) {
    super.handleResponse(response);
    if(processor.sendMessageListener != null) {
      if(response.isSuccess()) {
        processor.sendMessageListener.onSendSuccess(bean, response.getData());
      } else {
        processor.sendMessageListener.onSendFailed(bean);
      }
      Log.d(processor.tag, "++++" + response.getData());
    }
  }

  @Override
  public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
    super.onFailure(statusCode, headers, responseString, throwable);
    if(processor.sendMessageListener != null) {
      processor.sendMessageListener.onSendFailed(bean);
    }
  }

  @Override
  public void onFinish() {
    super.onFinish();
    if(processor.sendMessageListener != null) {
      processor.sendMessageListener.onSendFinished();
    }
  }
}
