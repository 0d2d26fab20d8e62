/*
 * Keeps one MQTT connection to a broker, subscribes it to every active tag stored in
 * PushTagManager, and rebroadcasts each arriving message inside the app package as a push-message
 * intent. Start intents drive it. START connects if not connected, RECONNECT connects, and
 * KEEP_ALIVE publishes a keep-alive; the service schedules and cancels alarms that fire the last
 * two. Connecting runs on an AsyncTask: success cancels any pending reconnect and starts
 * half-hourly keep-alives, while an MqttException with the network up schedules a retry 10 seconds
 * later. Two receivers, registered in onCreate only when a user is stored, handle tag subscribe
 * requests and connectivity changes.
 */
package cn.zaldanix.hd.push;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.IBinder;
import android.util.Log;

import cn.zaldanix.hd.MySharedPreferences;
import cn.zaldanix.hd.support.database.manage.PushTagManager;
import cn.zaldanix.hd.utils.IOSUtils;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

public class MQTTService extends Service implements MqttCallback {
	private final String tag = "MQTTService";

	/**
	 * Prefix for the intent actions below and for the MQTT client id built in connect; the action
	 * constants are computed once at class initialisation, so reassigning this later changes only
	 * the client id.
	 */
	public static String actionPrefix = "android";

	/**
	 * Public so PushServcieManager.startPushService can send it; it leads to reconnectIfNeeded.
	 */
	public static final String startAction = actionPrefix + ".START";

	static final String keepAliveAction = actionPrefix + ".KEEP_ALIVE";

	private static final String reconnectAction = actionPrefix + ".RECONNECT";

	private static final String stopAction = actionPrefix + ".STOP";

	// ~~~ mqtt
	MqttClient mqttClient;
	/**
	 * Fixed payload published by sendKeepAlive, built once in onCreate.
	 */
	private MqttMessage keepAliveMessage;
	/**
	 * Per-user topic, set in onCreate only when a user is stored, and the topic keep-alives are
	 * published to.
	 */
	private String topic; // mqtt消息subject

	// ~~~ network
	private static ConnectivityManager connectivityManager;
	/**
	 * Device id from IOSUtils.getDeviceId, prefixed with actionPrefix to form the MQTT client id.
	 */
	String clientId;

	// 接收PushServcieManager的订阅、取消订阅消息
	private BroadcastReceiver subscribeReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {

			System.out.println("recieved intent in PushService");
			String action = intent.getAction();
			// Requests are acted on only while connected; ones sent while disconnected are
			// dropped, though tags already stored as active are subscribed at the next connect.
			if ("cn.zaldanix.hd.push.pushserver".equalsIgnoreCase(action)
					&& isConnected()) {

				ArrayList<String> tags = intent
						.getStringArrayListExtra("subscribe_tags");
				// A request without this extra counts as a subscribe.
				boolean isSubscribe = intent.getBooleanExtra(
						"is_subscribe", true);

				if (tags != null) {
					try {
						if (isSubscribe)
							mqttClient.subscribe(tags.toArray(new String[] {}));
						else
							mqttClient.unsubscribe(tags.toArray(new String[] {}));
					} catch (Exception e) {
						e.printStackTrace();
					}

				}
			}

		}
	};

	// 接收网络变化消息
	private BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Log.d(tag, "Connectivity Changed");
			NetworkInfo info = (NetworkInfo) intent
					.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
			// A missing NetworkInfo counts as no connectivity; losing the network does nothing
			// here, since connectionLost handles a dropped session.
			boolean hasConnectivity = (info != null && info.isConnected()) ? true
					: false;

			if (hasConnectivity) {
				// 触发push消息提示更新
				Intent pushIntent = new Intent(
						"cn.zaldanix.hd.puhs.PushService.MESSAGE");
				// Injects a fixed "needupdate" message through the same broadcast path as broker
				// messages, so MyReceiver handles it like any other push.
				pushIntent
						.putExtra(
								"push_message",
								"{\"action\":\"needupdate\",\"module\":\"message\",\"fromuid\":-1,\"fromuser\":\"\",\"tid\":null,\"subject\":null}");
				// Restricting the package keeps the broadcast inside this app.
				pushIntent.setPackage(MQTTService.this.getPackageName());
				MQTTService.this.sendBroadcast(pushIntent);

				reconnectIfNeeded();
			}
		}
	};

	@Override
	public IBinder onBind(Intent i) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		Log.d(tag, "start MQTTService");
		clientId = IOSUtils.getDeviceId(this);
		keepAliveMessage = new MqttMessage("KPAL".getBytes());
		if (MySharedPreferences.loadUser(getApplicationContext()) != null) {
			// For example, uid 42 gives "eventapi_usermessage_42".
			topic = "eventapi_usermessage_"
					+ MySharedPreferences.loadUser(getApplicationContext())
							.getUid();
			// The user's own topic is one of the active tags the connection subscribes to.
			if (!PushTagManager.hasTag(topic)) {
				PushTagManager.insertActiveTag(topic);
			}
			// ~~~~~ network
			connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
			registerReceiver(connectivityReceiver, new IntentFilter(
					ConnectivityManager.CONNECTIVITY_ACTION));
			registerReceiver(subscribeReceiver, new IntentFilter(
					"cn.zaldanix.hd.push.pushserver"));

		}
	}

	@Override
	public void onDestroy() {
		Log.d(tag, "disconnect...");
		// Without a stored user, onCreate registers neither receiver, so unregistering throws; the
		// empty catch absorbs that.
		try {
			unregisterReceiver(connectivityReceiver);
			unregisterReceiver(subscribeReceiver);
		} catch (Exception e) {
		}
		// Alarms are cancelled before disconnecting so no pending RECONNECT or KEEP_ALIVE intent
		// starts the service again afterwards.
		cancelReconnect();
		cancelKeepAlives();
		disconnect();
		stopSelf();
	}

	@Override
	public void onStart(Intent intent, int startId) {
		// A null intent is ignored; any other action only reaches super.onStart.
		if (intent != null) {
			if (startAction.equals(intent.getAction())) {
				reconnectIfNeeded();
			} else if (reconnectAction.equals(intent.getAction())) {
				connect();
			} else if (keepAliveAction.equals(intent.getAction())) {
				sendKeepAlive();
			}
			super.onStart(intent, startId);
		}
	}

	/**
	 * 连接服务器
	 */
	private synchronized void connect() {
		new AsyncTask<Void, Void, Void>() {

			@Override
			protected Void doInBackground(Void... params) {
				Log.d(tag, "connect...");
				try {
					// The tasks run one after another: one queued behind a connect that succeeded
					// has nothing to do, and a lost or failed client is closed before its successor.
					if (isConnected()) {
						return null;
					}
					if (mqttClient != null) {
						mqttClient.close();
					}
					// For example, a device id "abc" gives the client id "androidabc".
					String mqttClientId = MQTTService.actionPrefix + clientId;
					// The broker address is a setting; the tests and the start point it at this machine.
					mqttClient = new MqttClient(
							System.getProperty("mqtt.broker", "tcp://203.0.113.10:1883"), mqttClientId,
							new MemoryPersistence());
					mqttClient.setCallback(MQTTService.this);
					MqttConnectOptions opt = new MqttConnectOptions();
					opt.setUserName("client");
					opt.setPassword("MQTT_PASSWORD".toCharArray());
					mqttClient.connect(opt);
					// Includes the user topic that onCreate inserted, plus any room tags added
					// through PushServcieManager.
					List<String> topics = PushTagManager.getActiveTags();
					mqttClient.subscribe(topics.toArray(new String[topics.size()]));
					// A successful connect clears a retry alarm that may still be pending before
					// the keep-alive alarm starts.
					cancelReconnect();
					startKeepAlives();
				} catch (MqttException e) {
					e.printStackTrace();
					// Without a network no retry is scheduled; the connectivity receiver calls
					// reconnectIfNeeded once the network returns.
					if (isNetworkConnected()) {
						scheduleReconnect();
					}
				}
				return null;
			}

		}.execute();

	}

	/**
	 * 断开与后台服务器的连接
	 */
	private synchronized void disconnect() {
		// Does nothing when there is no client or it is not connected; the client is not closed
		// here.
		if (isConnected()) {
			try {
				mqttClient.disconnect();
			} catch (MqttException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 使MQTT保持连接，否则会断开连接
	 */
	private synchronized void sendKeepAlive() {
		Log.d(tag, "keepAlive");
		if (isConnected()) {
			try {
				mqttClient.getTopic(topic).publish(keepAliveMessage);
			} catch (MqttException e) {
				e.printStackTrace();
			}
		}
	}

	final void reconnectIfNeeded() {
		if (!isConnected()) {
			Log.d(tag, "reconnection mqtt");
			connect();
		}
	}

	final boolean isConnected() {
		// False until the first connect has created a client.
		return mqttClient == null ? false : mqttClient.isConnected();
	}

	static boolean isNetworkConnected() {
		// Reads the manager that onCreate stores in the static field.
		NetworkInfo info = connectivityManager.getActiveNetworkInfo();
		return (info == null) ? false : info.isConnected();
	}

	// ~~~~ mqtt callback
	@Override
	public final void connectionLost(Throwable cause) {
		Log.d(tag, "connectionLost");
		// Keep-alives stop with the session; startKeepAlives starts them again after a successful
		// reconnect.
		cancelKeepAlives();
		if (isNetworkConnected()) {
			reconnectIfNeeded();
		}

	}

	@Override
	public final void deliveryComplete(IMqttDeliveryToken token) {

	}

	@Override
	public final void messageArrived(String topic, MqttMessage message) throws Exception {
		// The payload bytes are decoded with the platform default charset.
		String messageString = new String(message.getPayload());
		Log.d(tag, "messageArrived = " + messageString);
		Intent intent = new Intent("cn.zaldanix.hd.puhs.PushService.MESSAGE");
		intent.putExtra("push_message", messageString);
		intent.setPackage(getPackageName());
		sendBroadcast(intent);

	}

	/**
	 * 开启一个PendingIntent
	 */
	public final void scheduleReconnect() {
		Log.d(tag, "scheduleReconnect");
		long nextConnectTime = System.currentTimeMillis();
		Log.d(tag, "Rescheduling connection in 10000ms.");

		Intent i = new Intent();
		i.setClass(this, MQTTService.class);
		i.setAction(reconnectAction);
		// Request code 0 and the RECONNECT action give an intent equal to the one cancelReconnect
		// builds, so cancel matches it; the action differs from KEEP_ALIVE, so the two alarms
		// don't replace each other.
		PendingIntent pi = PendingIntent.getService(this, 0, i, 0);
		AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		// Fires 10000 ms after now, waking the device; setting it again with the same
		// PendingIntent replaces the earlier alarm.
		alarmManager.set(AlarmManager.RTC_WAKEUP, nextConnectTime + 10000L, pi);
	}

	/**
	 * 取消PendingIntent
	 */
	public final void cancelReconnect() {
		Log.d(tag, "cancelReconnect");
		Intent i = new Intent();
		i.setClass(this, MQTTService.class);
		i.setAction(reconnectAction);
		PendingIntent pi = PendingIntent.getService(MQTTService.this, 0, i, 0);
		AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		alarmManager.cancel(pi);
	}

	private void startKeepAlives() {
		Log.d(tag, "startKeepAlives");
		Intent i = new Intent();
		i.setClass(this, MQTTService.class);
		i.setAction(keepAliveAction);
		PendingIntent pi = PendingIntent.getService(this, 0, i, 0);
		AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		// First fires half an hour from now, then every half hour, each time delivering KEEP_ALIVE
		// to onStart.
		alarmManager
				.setRepeating(AlarmManager.RTC_WAKEUP, System
						.currentTimeMillis()
						+ AlarmManager.INTERVAL_HALF_HOUR,
						AlarmManager.INTERVAL_HALF_HOUR, pi);
	}

	/**
	 * 关闭Alarm
	 */
	private void cancelKeepAlives() {
		Log.d(tag, "stopKeepAlives");
		Intent i = new Intent();
		i.setClass(this, MQTTService.class);
		i.setAction(keepAliveAction);
		PendingIntent pi = PendingIntent.getService(this, 0, i, 0);
		AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		alarmManager.cancel(pi);
	}
}
