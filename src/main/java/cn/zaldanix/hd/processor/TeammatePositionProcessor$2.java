package cn.zaldanix.hd.processor;

import android.util.Log;

import cn.zaldanix.hd.GlobalContext;
import cn.zaldanix.hd.http.HDJsonHttpResponseHandler;
import cn.zaldanix.hd.http.Response;
import cn.zaldanix.hd.utils.IOSUtils;

import org.apache.http.Header;
import org.json.JSONArray;

class TeammatePositionProcessor$2 extends HDJsonHttpResponseHandler {

  final TeammatePositionProcessor processor;

  TeammatePositionProcessor$2(TeammatePositionProcessor processor) {
    super();
    this.processor = processor;
  }

  @Override
  public final void handleResponse(Response response) {
    if(processor.getPositionListener != null) {
      if(response.isSuccess()) {
        processor.getPositionListener.onLoaded(response.getData());
      } else {
        IOSUtils.showToastOnUiThread(GlobalContext.getInstance().getCurrentActivity(), response.getErrorMsg());
      }
      super.handleResponse(response);
    }
  }

  @Override
  public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
    Log.d("getPosition", "" + responseString);
    super.onFailure(statusCode, headers, responseString, throwable);
  }

  @Override
  public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
    Log.d("getPosition", errorResponse.toString());
    super.onFailure(statusCode, headers, throwable, errorResponse);
  }

  @Override
  public void onFinish() {
    if(processor.getPositionListener != null) {
      processor.getPositionListener.onFinished2();
    }
    super.onFinish();
  }
}
