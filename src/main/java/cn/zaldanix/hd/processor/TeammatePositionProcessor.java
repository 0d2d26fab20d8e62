/*
 * Shares a team member's location with the server and fetches a team's positions back as raw JSON.
 * One shared instance holds a Context and two listener slots. Each request builds a fresh handler
 * that reads the matching listener when the response comes in. The send path reports success,
 * failure and finish, while the fetch path reports the loaded data and finish and only logs
 * failures.
 */
package cn.zaldanix.hd.processor;

import android.content.Context;
import android.location.Location;
import android.util.Log;

import cn.zaldanix.hd.GlobalContext;
import cn.zaldanix.hd.http.HDJsonHttpResponseHandler;
import cn.zaldanix.hd.http.HttpUtils;
import cn.zaldanix.hd.http.Response;
import cn.zaldanix.hd.utils.AMapUtil;
import cn.zaldanix.hd.utils.IOSUtils;

import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class TeammatePositionProcessor {

	/**
	 * Created lazily on the first getInstance call and shared by all callers.
	 */
	private static TeammatePositionProcessor instance = null;

	public static TeammatePositionProcessor getInstance() {
		if (instance == null) {
			instance = new TeammatePositionProcessor();
		}

		return instance;
	}

	private Context context;

	public final void setContext(Context context) {
		this.context = context;
	}

	ITeammateSendPosition sendPositionListener;

	public static interface ITeammateSendPosition {
		void onSent();

		void onFailed();

		void onFinished();
	}

	public final void setSendPositionListener(ITeammateSendPosition listener) {
		this.sendPositionListener = listener;
	}

	/**
	 * Latitude and longitude go through AMapUtil.degreesToMicroDegrees rather than being sent as
	 * raw degrees. The sender's name comes from GlobalContext's current user, so a user must be
	 * set before calling, and location must not be null.
	 */
	public final void sendPosition(long uid, long tid, Location location) {
		RequestParams params = new RequestParams();
		params.put("uid", "" + uid);
		params.put("tid", "" + tid);
		params.put("lat", ""
				+ AMapUtil.degreesToMicroDegrees(location.getLatitude()));
		params.put("lng", ""
				+ AMapUtil.degreesToMicroDegrees(location.getLongitude()));
		Log.d("", "lat=" + AMapUtil.degreesToMicroDegrees(location.getLatitude()));
		Log.d("", "lng=" + AMapUtil.degreesToMicroDegrees(location.getLongitude()));
		params.put("name", GlobalContext.getCurrentUser().getUsername());
		HttpUtils.post("http://api.example/index.php/position/sendposition", params,
				new SendPositionHandler(this));
	}

	ITeammateGetPosition getPositionListener;

	public static interface ITeammateGetPosition {
		void onLoaded(JSONObject object);

		void onPositionFetchFinished();
	}

	public final void setGetPositionListener(ITeammateGetPosition listener) {
		this.getPositionListener = listener;
	}

	public final void fetchPosition(long tid) {
		RequestParams params = new RequestParams();
		params.put("tid", "" + tid);
		HttpUtils.post("http://api.example/index.php/position/getposition", params,
				new FetchPositionHandler(this));
	}

	private static class SendPositionHandler extends HDJsonHttpResponseHandler {

		final TeammatePositionProcessor processor;

		SendPositionHandler(TeammatePositionProcessor processor) {
			super();
			this.processor = processor;
		}

		/**
		 * Chooses onSent or onFailed from isSuccess alone and passes no data to the listener.
		 */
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

		/**
		 * Both failure overloads, the plain-text body and the JSON array body, map to onFailed.
		 */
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

	private static class FetchPositionHandler extends HDJsonHttpResponseHandler {

		final TeammatePositionProcessor processor;

		FetchPositionHandler(TeammatePositionProcessor processor) {
			super();
			this.processor = processor;
		}

		/**
		 * Passes the JSON data to onLoaded on success and toasts the error on GlobalContext's
		 * current activity otherwise. The base handler's handleResponse runs afterwards, and only
		 * when a listener is set.
		 */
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

		/**
		 * Fetch failures are only logged before deferring to the base handler, and no listener
		 * method is called here.
		 */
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

		/**
		 * The listener hears onPositionFetchFinished before the base handler's own finish logic
		 * runs.
		 */
		@Override
		public void onFinish() {
			if(processor.getPositionListener != null) {
				processor.getPositionListener.onPositionFetchFinished();
			}
			super.onFinish();
		}
	}
}
