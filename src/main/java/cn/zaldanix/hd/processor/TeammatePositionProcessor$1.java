package cn.zaldanix.hd.processor;

import android.util.Log;

import cn.zaldanix.hd.http.HDJsonHttpResponseHandler;
import cn.zaldanix.hd.http.Response;

import org.apache.http.Header;
import org.json.JSONArray;

class TeammatePositionProcessor$1 extends HDJsonHttpResponseHandler {

  final TeammatePositionProcessor processor;

  TeammatePositionProcessor$1(TeammatePositionProcessor processor) {
    super();
    this.processor = processor;
  }

  @Override
  public final void handleResponse(Response response) {
    super.handleResponse(response);
    if(processor.sendPositionListener != null) {
      TeammatePositionProcessor.ITeammateSendPosition listener = processor.sendPositionListener;
      response.getData();
      if(response.isSuccess()) {
        listener.onSent();
      } else {
        listener.onFailed();
      }
    }
  }

  @Override
  public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
    super.onFailure(statusCode, headers, responseString, throwable);
    if(processor.sendPositionListener != null) {
      processor.sendPositionListener.onFailed();
    }
  }

  @Override
  public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
    super.onFailure(statusCode, headers, throwable, errorResponse);
    Log.e("", errorResponse.toString());
    if(processor.sendPositionListener != null) {
      processor.sendPositionListener.onFailed();
    }
  }

  @Override
  public void onFinish() {
    super.onFinish();
    if(processor.sendPositionListener != null) {
      processor.sendPositionListener.onFinished();
    }
  }
}
