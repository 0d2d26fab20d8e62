package cn.zaldanix.hd.processor;

import android.app.Activity;
import android.util.Log;

import cn.zaldanix.hd.http.HDJsonHttpResponseHandler;
import cn.zaldanix.hd.http.Response;
import cn.zaldanix.hd.model.Event;
import cn.zaldanix.hd.utils.IOSUtils;
import cn.zaldanix.hd.utils.JsonUtils;

import org.apache.http.Header;
import org.json.JSONObject;

class MyEventProcessor$1 extends HDJsonHttpResponseHandler {

  final MyEventProcessor processor;

  MyEventProcessor$1(MyEventProcessor processor, Activity activity) {
    super(activity);
    this.processor = processor;
  }

  @Override
  public final void handleResponse(Response response) {
    super.handleResponse(response);
    if(processor.eventListener != null) {
      Log.d("", "getCurrentEventFromServ" + response.toString());
      if(response.isSuccess()) {
        Event event = JsonUtils.parseCurrentEvent(response.getData());
        processor.eventListener.onLoaded(event);
      } else {
        IOSUtils.showToastOnUiThread(processor.activity, response.getErrorMsg());
      }
    }
  }

  @Override
  public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
    super.onFailure(statusCode, headers, throwable, errorResponse);
    if(errorResponse != null) {
      Log.e("onFailure", errorResponse.toString());
    }
  }

  @Override
  public void onFinish() {
    super.onFinish();
    if(processor.eventListener != null) {
      processor.eventListener.onFinished();
    }
  }
}
