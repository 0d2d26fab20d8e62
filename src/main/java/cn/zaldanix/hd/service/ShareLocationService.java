/*
 * Shares the device's location for one user and one event. Location callbacks keep the newest fix,
 * and a handler loop hands it to TeammatePositionProcessor every updateInterval milliseconds when
 * it differs from the fix last sent. The first start intent supplies uid, tid and subject and
 * posts an ongoing notification that opens MainActivity. onDestroy removes that notification,
 * stops location updates and drops pending loop messages.
 */
package cn.zaldanix.hd.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import cn.zaldanix.hd.R;
import cn.zaldanix.hd.activity.MainActivity;
import cn.zaldanix.hd.processor.TeammatePositionProcessor;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;

public class ShareLocationService extends Service implements
		TeammatePositionProcessor.ITeammateSendPosition, AMapLocationListener {

	TeammatePositionProcessor processor;
	/**
	 * Zero means not yet started: onStart reads the extras only while uid is 0.
	 */
	long tid = 0;
	long uid = 0;
	/**
	 * Updated by the AMapLocation callback only.
	 */
	Location lastLocation;
	/**
	 * Compared by reference, so any new callback object counts as unsent even at the same
	 * coordinates.
	 */
	Location lastSentLocation;
	// 当前的更新间隔
	int updateInterval = 5 * 1000;// 默认5秒
	private LocationManagerProxy locationManager;
	private NotificationManager notificationManager;
	private String subject;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		if (locationManager == null) {
			locationManager = LocationManagerProxy.getInstance(this);
		}
		// 最短更新时间间隔为5000毫秒，最小更新距离为10米
		locationManager.requestLocationUpdates(
				"lbs", 5000, 10, this);
		// The processor is a shared singleton; this service becomes its send listener, whose
		// callbacks below do nothing.
		processor = TeammatePositionProcessor.getInstance();
		processor.setContext(ShareLocationService.this);
		processor.setSendPositionListener(ShareLocationService.this);
		// Starts the loop at once; the first pass normally sends nothing because no fix has
		// arrived yet.
		handler.sendEmptyMessage(0);

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (notificationManager != null) {
			notificationManager.cancel(R.string.app_name);
		}
		if (locationManager != null) {
			// 移除定位请求
			locationManager.removeUpdates(this);
			// 销毁定位
			locationManager.destory();
		}
		locationManager = null;
		// Ends the send loop (its re-posting runnables carry what 0 too).
		handler.removeMessages(0);

	}

	@Override
	public void onSent() {
	}

	@Override
	public void onFailed() {
	}

	@Override
	public void onFinished() {
	}

	/**
	 * handler<br>
	 * 高德的定位和普通的定位在使用上有所不同，定位是在异步过程完成的 得在定位回调来完成位置更新
	 * <p>
	 * handler = 间隔一定时间每<code>updateInterval</code>毫秒 来执行<br>
	 * processor.sendPosition<br>
	 * 如果间隔时间候位置刷新了 则发送新位置
	 */
	final Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Sends only when a fix exists and it is not the same object as the one sent last.
			if (lastLocation != null
					&& !(lastSentLocation != null && lastLocation == lastSentLocation)) {
				lastSentLocation = lastLocation;
				processor.sendPosition(uid, tid, lastLocation);
			}
			// Each pass schedules the next one updateInterval milliseconds later, which keeps the
			// loop running.
			handler.postDelayed(new Runnable() {

				@Override
				public void run() {
					handler.sendEmptyMessage(0);
				}
			}, updateInterval);
		}

	};

	@Override
	public void onLocationChanged(AMapLocation location) {
		// Only this overload records fixes; the plain Location overload below ignores them.
		lastLocation = location;
	}

	@Override
	public void onLocationChanged(Location location) {
	}

	@Override
	public void onProviderDisabled(String provider) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	@Override
	public void onStart(Intent intent, int startId) {
		// Later start intents are ignored once uid is set; if the uid extra is missing, uid stays
		// 0 and the next start reads the extras again.
		if (uid == 0) {
			super.onStart(intent, startId);
			Bundle bundle;
			try {
				// A null intent throws here, and the service then stops itself.
				bundle = intent.getExtras();
			} catch (Exception ex) {
				ex.printStackTrace();
				stopSelf();
				return;
			}

			uid = bundle.getLong("uid", 0);
			tid = bundle.getLong("tid", 0);
			subject = bundle.getString("subject");

			Log.d("", "locationServer tid=" + tid);
			Log.d("", "locationServer subject=" + subject);
			notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
			Notification notification = new Notification(
					R.drawable.ic_launcher, "自动分享位置信息功能开启",
					System.currentTimeMillis());
			// The user cannot clear the notification; onDestroy cancels it using the same id.
			notification.flags |= Notification.FLAG_NO_CLEAR;
			Intent notificationIntent = new Intent(this, MainActivity.class);
			notificationIntent.putExtra("whichactivity", 3);
			notificationIntent.putExtra("tid", tid);
			notificationIntent.putExtra("subject", subject);
			Log.d("", "locationServer tid=" + tid);
			Log.d("", "locationServer subject=" + subject);
			// A time-based action makes each content intent distinct, so a new PendingIntent is
			// created instead of an earlier one being reused.
			notificationIntent.setAction(String.valueOf(System
					.currentTimeMillis()));
			PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
					notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			notification.setLatestEventInfo(this,
					getString(R.string.app_name), "自动分享您的位置信息",
					contentIntent);

			// R.string.app_name serves as the notification id, matching the cancel call in
			// onDestroy.
			notificationManager.notify(R.string.app_name, notification);
		}

	}

}
