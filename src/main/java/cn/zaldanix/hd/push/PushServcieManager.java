package cn.zaldanix.hd.push;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;

public class PushServcieManager {

	/*
	 * 停止推送Service。
	 */
	public static void stopPushService(Activity activity) {
		activity.stopService(new Intent(activity, MQTTService.class));
	}

	public static void startPushService(Context appContext) {
		appContext.startService(new Intent(appContext, MQTTService.class).setAction(MQTTService.startAction));
	}

	public static void sendSubscribe(Context context, ArrayList<String> tags) {
		Intent intent = new Intent("cn.zaldanix.hd.push.pushserver");
		intent.putStringArrayListExtra("subscribe_tags", tags);
		intent.putExtra("is_subscribe", true);
		intent.setPackage(context.getPackageName());
		context.sendBroadcast(intent);
	}

	public static void sendUnsubscribe(Context context, ArrayList<String> tags) {
		Intent intent = new Intent("cn.zaldanix.hd.push.pushserver");
		intent.putStringArrayListExtra("subscribe_tags", tags);
		intent.putExtra("is_subscribe", false);
		intent.setPackage(context.getPackageName());
		context.sendBroadcast(intent);
	}

}
