package cn.zaldanix.hd.processor;

import android.content.Context;
import android.location.Location;
import android.util.Log;

import cn.zaldanix.hd.GlobalContext;
import cn.zaldanix.hd.http.HttpUtils;
import cn.zaldanix.hd.utils.AMapUtil;

import com.loopj.android.http.RequestParams;

import org.json.JSONObject;

public class TeammatePositionProcessor {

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
		Context context = this.context;
		HttpUtils.post("http://api.example/index.php/position/sendposition", params,
				new TeammatePositionProcessor$1(this));
	}

	ITeammateGetPosition getPositionListener;

	public static interface ITeammateGetPosition {
		void onLoaded(JSONObject object);

		void onFinished2();
	}

	public final void setGetPositionListener(ITeammateGetPosition listener) {
		this.getPositionListener = listener;
	}

	public final void fetchPosition(long tid) {
		RequestParams params = new RequestParams();
		params.put("tid", "" + tid);
		Context context = this.context;
		HttpUtils.post("http://api.example/index.php/position/getposition", params,
				new TeammatePositionProcessor$2(this));
	}


}
