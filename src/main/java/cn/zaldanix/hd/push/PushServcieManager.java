/*
 * Static helpers that start and stop MQTTService and ask it, through broadcasts kept inside the
 * app package, to subscribe or unsubscribe tags.
 */
package cn.zaldanix.hd.push;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import cn.zaldanix.hd.model.Event;
import cn.zaldanix.hd.support.database.manage.PushTagManager;

import java.util.ArrayList;
import java.util.List;

public class PushServcieManager {

	/*
	 * 停止推送Service。
	 */
	public static void stopPushService(Activity activity) {
		activity.stopService(new Intent(activity, MQTTService.class));
	}

	public static void startPushService(Context appContext) {
		// The START action makes the service connect only if it isn't connected already.
		appContext.startService(new Intent(appContext, MQTTService.class).setAction(MQTTService.startAction));
	}

	/**
	 * Handled by the service's subscribe receiver, which drops the request when the service is not
	 * connected.
	 */
	public static void sendSubscribe(Context context, ArrayList<String> tags) {
		Intent intent = new Intent("cn.zaldanix.hd.push.pushserver");
		intent.putStringArrayListExtra("subscribe_tags", tags);
		intent.putExtra("is_subscribe", true);
		intent.setPackage(context.getPackageName());
		context.sendBroadcast(intent);
	}

	/*
	 * 已参加活动的聊天室：缺少的标签像报名时一样建为启用并订阅；已有的（包括用户关掉的）不动。
	 */
	public static void addRoomTags(Context context, List<Event> events) {
		ArrayList<String> tags = new ArrayList<String>();
		for (Event event : events) {
			String tag = "eventapi_chatroom_" + event.getTid();
			// Only unknown tags are stored and sent; for example, with tids 7 and 9 where 7 is
			// already stored, only "eventapi_chatroom_9" is subscribed.
			if (!PushTagManager.hasTag(tag)) {
				PushTagManager.insertActiveTag(tag);
				tags.add(tag);
			}
		}
		// No broadcast goes out when every tag already existed.
		if (!tags.isEmpty()) {
			sendSubscribe(context, tags);
		}
	}

	/**
	 * Changes only the live subscription; PushTagManager's stored tags are not touched here.
	 */
	public static void sendUnsubscribe(Context context, ArrayList<String> tags) {
		Intent intent = new Intent("cn.zaldanix.hd.push.pushserver");
		intent.putStringArrayListExtra("subscribe_tags", tags);
		intent.putExtra("is_subscribe", false);
		intent.setPackage(context.getPackageName());
		context.sendBroadcast(intent);
	}

}
