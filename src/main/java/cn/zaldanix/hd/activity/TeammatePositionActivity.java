/*
 * Shows the current user and the teammates of one tid on a map, and can send the user's own
 * position. A repeating handler message asks the shared processor for teammate positions. Its
 * onLoaded callback then adds or moves one marker per other user. Location updates started by
 * activate move a separate red marker for the user and keep lastLocation for manual sends.
 * onCreate needs a nonzero tid before it sets up the map, tips and timer; onPause stops location
 * updates and the timer, and onResume restarts both. A menu item starts or stops the sharing
 * service, whose running state is read back from the system's service list each time the menu is
 * built.
 */
package cn.zaldanix.hd.activity;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.zaldanix.hd.BaseSherlockFragmentActivity;
import cn.zaldanix.hd.GlobalContext;
import cn.zaldanix.hd.MySharedPreferences;
import cn.zaldanix.hd.R;
import cn.zaldanix.hd.model.User;
import cn.zaldanix.hd.processor.TeammatePositionProcessor;
import cn.zaldanix.hd.service.ShareLocationService;
import cn.zaldanix.hd.utils.AMapUtil;
import cn.zaldanix.hd.utils.IOSUtils;
import cn.zaldanix.hd.utils.JsonUtils;
import cn.zaldanix.hd.utils.TimeTool;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.SupportMapFragment;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.devspark.appmsg.AppMsg;
import com.networkbench.agent.impl.NBSAppAgent;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

/**
 * 队友位置页面：在地图上显示队友和自己的位置，并可共享自己的位置。
 * 
 * 判断service是否在运行，需要遍历所有的service
 */
public class TeammatePositionActivity extends BaseSherlockFragmentActivity
		implements TeammatePositionProcessor.ITeammateGetPosition,
		TeammatePositionProcessor.ITeammateSendPosition,
		AMapLocationListener, AMap.OnInfoWindowClickListener,
		AMap.OnMapLoadedListener, AMap.OnMarkerClickListener,
		AMap.OnMarkerDragListener, LocationSource {
	private static final String TAG = TeammatePositionActivity.class
			.getSimpleName();
	/**
	 * Singleton shared with other code; onCreate registers this screen as both its fetch listener
	 * and its send listener.
	 */
	TeammatePositionProcessor processor;
	// 高德地图类
	AMap map;

	// 定位类，定位完成后在此回调
	private LocationManagerProxy locationManager;

	/**
	 * Passed with every fetch and send and handed to the sharing service; onCreate closes the
	 * screen when it is 0.
	 */
	long tid;
	private String subject;

	/**
	 * Latest fix from onLocationChanged. It is null until the first fix, and while null a manual
	 * send is refused and onDestroy saves no camera state.
	 */
	private AMapLocation lastLocation;
	private CameraPosition cameraPosition;
	// 自定义的我的位置按钮
	private ImageView locationButton;
	// 显示第一次使用的提示
	RelativeLayout tipsLayout;
	/**
	 * Set in onCreateOptionsMenu. It shows a progress view while a manual send runs, and
	 * onFinished clears that view.
	 */
	private MenuItem refreshItem;

	// 每5分钟请求一次队友位置
	int refreshInterval = 300000;
	// 默认的缩放等级
	private final int defaultZoom = 17;
	// 地图上显示的所有Marker
	private List<Marker> markers = new ArrayList<Marker>();
	/**
	 * The user's own marker, created on the first fix and moved afterwards. It is kept out of
	 * markers, so indexOfUser never matches it.
	 */
	Marker myMarker = null;

	/**
	 * Each message fetches positions once, then posts a Runnable that sends message 0 after
	 * refreshInterval. One seed message from onCreate or onResume therefore yields a fetch every
	 * five minutes.
	 */
	final Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// 通知获取位置
			processor.fetchPosition(tid);

			// 开启新的定时器
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					handler.sendEmptyMessage(0);
				}
			}, refreshInterval);
		}
	};
	// 是否共享我的位置
	private boolean shareLocation = false;

	// 获取某个用户的索引，-2：没找到，0~N:成功找到
	private int indexOfUser(User user) {
		// Linear scan that compares the user, through isSameUser, with the User stored as each
		// marker's object.
		for (int i = 0; i < markers.size(); i++) {
			if (user.isSameUser((User) markers.get(i).getObject())) {
				return i;
			}
		}
		return -2;
	}

	@Override
	public final void onPositionFetchFinished() {
	}

	@Override
	public final void onLoaded(JSONObject entry) {
		Log.d(TAG, "loadDataSuccess=" + entry.toString());
		// A null list leaves the map unchanged. Users missing from a response keep their old
		// markers, because nothing is ever removed here.
		List<User> users = JsonUtils.parseLocationList(entry);
		if (users != null) {
			Log.d(TAG, "users=" + users.size());
			for (int i = 0; i < users.size(); i++) {
				User u = users.get(i);
				// The title has two lines: the user name, then the time of the user's timestamp
				// relative to now.
				String tp = TimeTool.formatRelativeTime(u.getTimestamp());
				String title = u.getUsername() + "\n" + tp;
				LatLng latLng = new LatLng(u.getLatitude(), u.getLongitude());

				// 忽略自己
				if (u.getUid() != GlobalContext.getCurrentUser().getUid()) {
					// 如果marker列表里面没有该用户，则新标明一个点；
					// 如果有相同的，替换之
					int index = indexOfUser(u);
					// -2 is the only not-found value, so any index from 0 up passes. For example,
					// a match on the third stored marker returns 2, and that marker is moved in
					// place rather than duplicated.
					if (index > -2) {
						// 有用户，修改该用户的坐标即可
						markers.get(index).setPosition(latLng);
						markers.get(index).setTitle(title);
					} else {
						// Hue 120 gives teammates a colour distinct from the red of myMarker. The
						// User is attached as the marker object so that indexOfUser can find it on
						// later loads.
						Marker marker = map.addMarker(new MarkerOptions()
								.position(latLng)
								.title(title)
								.icon(BitmapDescriptorFactory
										.defaultMarker(120.0F)));
						marker.setObject(u);
						markers.add(marker);
					}
				}
			}
		}
	}

	@Override
	public void activate(LocationSource.OnLocationChangedListener listener) {
		// Created lazily because deactivate destroys the proxy and nulls the field, so each
		// activate after a pause gets a fresh proxy.
		if (locationManager == null) {
			locationManager = LocationManagerProxy.getInstance(this);
		}
		// 网络定位，最短间隔5000毫秒，距离间隔10米
		locationManager.requestLocationUpdates("lbs", 5000, 10, this);
	}

	@Override
	public final void onSent() {
		IOSUtils.showToastOnUiThread(this,
				"\u540c\u6b65\u4f4d\u7f6e\u6210\u529f");
	}

	@Override
	public final void onFailed() {
		IOSUtils.showToastOnUiThread(this,
				"\u540c\u6b65\u4f4d\u7f6e\u5931\u8d25");
	}

	@Override
	public final void onFinished() {
		// Null when the options menu has not been built yet.
		if (refreshItem != null) {
			refreshItem.setActionView(null);
		}
	}

	@Override
	public void deactivate() {
		// Updates are removed before the proxy is destroyed. The field is nulled in every case, so
		// the next activate recreates the proxy.
		if (locationManager != null) {
			locationManager.removeUpdates(this);
			locationManager.destory();
		}
		locationManager = null;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		NBSAppAgent.setLicenseKey("YOUR_NBS_LICENSE_KEY")
				.withLocationServiceEnabled(true).start(this);

		((TextView) getSupportActionBar().getCustomView().findViewById(android.R.id.title))
				.setText("\u961f\u53cb\u4f4d\u7f6e");
		getSupportActionBar().setDisplayShowCustomEnabled(true);
		setContentView(R.layout.localtion_map);

		// The listeners are set on a shared singleton, so other code can replace them later;
		// onOptionsItemSelected re-registers the send listener before each manual send.
		processor = TeammatePositionProcessor.getInstance();
		processor.setContext(getApplicationContext());
		processor.setGetPositionListener(this);
		processor.setSendPositionListener(this);

		// 获取某个活动的tid（伴随id），获取当前所有定位
		tid = getIntent().getLongExtra("tid", 0);
		subject = getIntent().getStringExtra("subject");
		// The tid reads 0 when the extra is absent. The map, timer and buttons are then left unset,
		// so the screen closes rather than offer a menu that needs them.
		if (tid == 0) {
			IOSUtils.showToastOnUiThread(this, "\u53c2\u6570\u9519\u8bef");
			finish();
			return;
		}
		Log.d("", "event tid = " + tid);

		// 初始化地图Fragment
		if (map == null) {
			map = ((SupportMapFragment) getSupportFragmentManager()
					.findFragmentById(R.id.map)).getMap();
			// Listeners, location updates and the camera restore are set up only when isMapReady
			// accepts the map.
			if (AMapUtil.isMapReady(this, map)) {
				final UiSettings uiSettings = map.getUiSettings();

				// 设置代理类监听器
				map.setLocationSource(this);
				map.setInfoWindowAdapter(new CustomInfoWindowAdapter());
				// 添加点击marker监听事件
				map.setOnMarkerClickListener(this);
				// 添加点击infoWindow监听事件
				map.setOnInfoWindowClickListener(this);
				map.setOnMarkerDragListener(this);
				map.setOnMapLoadedListener(this);

				// 设置指南针按钮显示、隐藏
				uiSettings.setCompassEnabled(true);
				// 设置比例尺控件显示
				uiSettings.setScaleControlsEnabled(true);

				// Starts location updates directly; the listener argument is ignored by activate,
				// so null is passed.
				activate(null);

				// 获取缩放和设置中心点
				float zoom = MySharedPreferences.getPrefs(
						getApplicationContext()).getFloat("zoom",
						defaultZoom);
				// lat and lng were stored as ints through degreesToMicroDegrees in onDestroy and
				// are converted back here. A saved lat of 0 counts as no saved position, and the
				// camera is then left where it is.
				int lat = MySharedPreferences
						.getPrefs(getApplicationContext()).getInt("lat", 0);
				int lng = MySharedPreferences
						.getPrefs(getApplicationContext()).getInt("lng", 0);
				if (lat != 0) {
					LatLng dotLatLng = new LatLng(
							AMapUtil.microDegreesToDegrees(lat),
							AMapUtil.microDegreesToDegrees(lng));
					cameraPosition = new CameraPosition.Builder()
							.target(dotLatLng).zoom(zoom).bearing(0).tilt(0)
							.build();
					map.animateCamera(
							CameraUpdateFactory.newCameraPosition(cameraPosition),
							1000, null);
				}
			}
		}

		/**
		 * 提示文字在首次加载时才显示
		 */
		tipsLayout = (RelativeLayout) findViewById(R.id.rl_tips);
		// The tips stay visible until the user taps them once, which stores hasknowit as true.
		boolean hasknown = MySharedPreferences.getPrefs(getApplicationContext())
				.getBoolean("hasknowit", false);
		if (hasknown) {
			tipsLayout.setVisibility(View.GONE);
		} else {
			tipsLayout.setVisibility(View.VISIBLE);
		}

		tipsLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				tipsLayout.setVisibility(View.GONE);
				MySharedPreferences.getEditor(getApplicationContext()).putBoolean(
						"hasknowit", true).commit();
			}
		});
		locationButton = (ImageView) findViewById(R.id.my_location);
		locationButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Before the first fix there is no own marker, so the button does nothing.
				if (myMarker != null) {
					/**
					 * 自定义的我的位置按钮：保持当前缩放等级，移动到我的位置
					 */
					CameraPosition position = new CameraPosition.Builder()
							.target(myMarker.getPosition())
							.zoom(map.getCameraPosition().zoom).bearing(0)
							.tilt(0).build();
					// The 10 ms animation makes the move almost instant, unlike the 1000 ms used
					// for marker clicks.
					map.animateCamera(
							CameraUpdateFactory.newCameraPosition(position),
							10, null);
				}
			}
		});

		// 启动定位定时器
		handler.sendEmptyMessage(0);

		// 显示伴随名称
		AppMsg.makeText(this, subject, AppMsg.STYLE_CONFIRM).show();
	}

	/**
	 * 菜单：刷新、切换
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.location_map_menu, menu);

		refreshItem = menu.findItem(R.id.menu_refresh);

		/**
		 * 如果有服务在运行，加上√
		 */
		MenuItem item = menu.findItem(R.id.menu_share_location);
		// Searches the running services for the sharing service's class name. The checkmark and
		// shareLocation therefore follow the actual service state each time the menu is built, and
		// not a stored flag.
		ActivityManager myManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningServiceInfo> runningService = myManager
				.getRunningServices(Integer.MAX_VALUE);
		boolean hasStart = false;
		for (int i = 0; i < runningService.size(); i++) {
			if (("cn.zaldanix.hd.service.ShareLocationService").equals(
					runningService.get(i).service.getClassName())) {
				hasStart = true;
				break;
			}
		}
		if (hasStart) {
			item.setIcon(R.drawable.btn_check_on_normal);
			shareLocation = true;
		} else {
			item.setIcon(R.drawable.btn_check_off_normal);
			shareLocation = false;
		}

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The processor is shared: no send result may reach this finished screen.
		processor.setSendPositionListener(null);

		// 保存当前缩放等级和我的位置
		if (lastLocation != null) {
			// The zoom comes from the live camera, but the saved centre is the last fix and not
			// the camera target.
			float zoom = map.getCameraPosition().zoom;
			MySharedPreferences.getEditor(getApplicationContext()).putFloat("zoom",
					zoom).commit();
			MySharedPreferences.getEditor(getApplicationContext()).putInt("lat",
					AMapUtil.degreesToMicroDegrees(lastLocation.getLatitude()))
					.commit();
			MySharedPreferences.getEditor(getApplicationContext()).putInt("lng",
					AMapUtil.degreesToMicroDegrees(lastLocation.getLongitude()))
					.commit();
		}
	}

	@Override
	public void onInfoWindowClick(Marker arg0) {
	}

	@Override
	public void onLocationChanged(Location arg0) {
	}

	/**
	 * 更新我的位置标记；用标题来显示定位时间
	 */
	@Override
	public void onLocationChanged(AMapLocation amapLocation) {
		System.out
				.println("=========================================================================");
		this.lastLocation = amapLocation;
		LatLng latLng = new LatLng(amapLocation.getLatitude(),
				amapLocation.getLongitude());
		// The displayed time is when this callback ran, not a time taken from the fix itself.
		String tp = TimeTool.formatRelativeTime(new Date().getTime());
		String title = GlobalContext.getCurrentUser().getUsername() + "\n" + tp;

		// The first fix creates the red marker; later fixes only move it and renew its title.
		if (myMarker == null) {
			myMarker = map.addMarker(new MarkerOptions()
					.position(latLng)
					.title(title)
					.icon(BitmapDescriptorFactory
							.defaultMarker(BitmapDescriptorFactory.HUE_RED)));
		} else {
			myMarker.setPosition(latLng);
			myMarker.setTitle(title);
		}
	}

	@Override
	public void onMapLoaded() {
	}

	@Override
	public boolean onMarkerClick(Marker marker) {
		// 当点击的时候，地图移动到该点
		CameraPosition position = new CameraPosition.Builder()
				.target(marker.getPosition()).zoom(map.getCameraPosition().zoom)
				.bearing(0).tilt(0).build();
		map.animateCamera(CameraUpdateFactory.newCameraPosition(position),
				1000, null);
		// Returning false leaves the map's default marker-click handling in place after the camera
		// move.
		return false;
	}

	@Override
	public void onMarkerDrag(Marker marker) {

	}

	@Override
	public void onMarkerDragEnd(Marker marker) {

	}

	@Override
	public void onMarkerDragStart(Marker marker) {

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
		case R.id.menu_refresh: {
			// The fetch runs even without a fix, so teammates still refresh while the own send is
			// refused with a toast.
			processor.fetchPosition(tid);

			if (lastLocation == null) {
				IOSUtils.showToastOnUiThread(this,
						"\u4e0d\u80fd\u591f\u83b7\u53d6\u60a8\u7684\u4f4d\u7f6e\uff0c\u8bf7\u786e\u8ba4\u60a8\u5df2\u7ecf\u5f00\u59cb\u4e86GPS");
				break;
			}
			// The progress view stays until the processor calls onFinished.
			refreshItem.setActionView(R.layout.indeterminate_progress_action);
			// The share service may have taken the shared send listener since onCreate.
			processor.setSendPositionListener(this);
			processor.sendPosition(GlobalContext.getCurrentUser().getUid(),
					tid, lastLocation);
			break;
		}
		case R.id.menu_tip:
			tipsLayout.setVisibility((tipsLayout.getVisibility() == View.VISIBLE ? View.GONE
					: View.VISIBLE));
			break;
		case R.id.menu_map_type_wx:
			map.setMapType(AMap.MAP_TYPE_SATELLITE);
			break;
		case R.id.menu_map_type_pt:
			map.setMapType(AMap.MAP_TYPE_NORMAL);
			break;
		case R.id.menu_share_location:
			// Flips the flag that onCreateOptionsMenu seeded from the service scan. Starting the
			// service passes uid, tid and subject; stopping it needs only the class.
			shareLocation = !shareLocation;
			if (shareLocation) {
				item.setIcon(R.drawable.btn_check_on_normal);

				Intent intent = new Intent(this, ShareLocationService.class);
				intent.putExtra("uid", GlobalContext.getCurrentUser().getUid());
				intent.putExtra("tid", tid);
				intent.putExtra("subject", subject);
				startService(intent);
			} else {
				item.setIcon(R.drawable.btn_check_off_normal);
				Intent intent = new Intent(this, ShareLocationService.class);
				stopService(intent);
			}
			break;
		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * 避免内存泄露
	 */
	@Override
	protected void onPause() {
		super.onPause();
		// Stops location updates and drops queued timer messages; onResume restarts both when map
		// is set.
		deactivate();
		handler.removeMessages(0);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Restarts what onPause stopped; the timer's first message from onCreate is replaced.
		if (map != null) {
			activate(null);
			handler.removeMessages(0);
			handler.sendEmptyMessage(0);
		}
	}

	@Override
	public void onProviderDisabled(String arg0) {

	}

	@Override
	public void onProviderEnabled(String arg0) {

	}

	@Override
	public void onStatusChanged(String arg0, int arg1, Bundle arg2) {
	}

	/**
	 * 自定义infowindow窗口 contentView替代内容
	 */
	class CustomInfoWindowAdapter implements AMap.InfoWindowAdapter {

		// 个性化Marker的InfoWindow 是图片那个样式
		private final View windowView = getLayoutInflater().inflate(
				R.layout.custom_info_window, null);
		// 个性化Marker的InfoWindow 是内容那个样式
		private final View contentsView = getLayoutInflater().inflate(
				R.layout.custom_info_contents, null);

		/**
		 * @param marker
		 *            传参Marker对象
		 * @param contentsView
		 *            传参Marker的InfoWindow内容部分
		 */
		private void fillWindow(Marker marker, View contentsView) {
			// 清除InfoWindow标题图标
			((ImageView) contentsView.findViewById(R.id.badge))
					.setImageResource(0);
			String title = marker.getTitle();
			TextView titleUi = ((TextView) contentsView.findViewById(R.id.title));
			if (title != null) {
				// Spannable字符串 通过SpannedString
				// 或SpannableString对象setSpan添加effects
				SpannableString titleText = new SpannableString(title);
				// Colours the whole title red, covering both the name line and the time line.
				titleText.setSpan(new ForegroundColorSpan(Color.RED), 0,
						titleText.length(), 0);
				titleUi.setText(titleText);

			} else {
				titleUi.setText("");
			}
			String snippet = marker.getSnippet();
			TextView snippetUi = ((TextView) contentsView
					.findViewById(R.id.snippet));
			if (snippet != null) {
				SpannableString snippetText = new SpannableString(snippet);
				// Fixed character ranges 0 to 10 and 12 to 21 get magenta and blue.
				snippetText.setSpan(new ForegroundColorSpan(Color.MAGENTA), 0,
						10, 0);
				snippetText.setSpan(new ForegroundColorSpan(Color.BLUE), 12, 21,
						0);
				snippetUi.setText(snippetText);
			} else {
				snippetUi.setText("");
			}
		}

		@Override
		public View getInfoContents(Marker marker) {
			// The same view object is returned on every call and refilled for the marker being
			// shown.
			fillWindow(marker, contentsView);
			return contentsView;

		}

		@Override
		public View getInfoWindow(Marker marker) {
			// The window view comes from custom_info_window and is filled in the same way as the
			// contents view.
			fillWindow(marker, windowView);
			return windowView;
		}
	}
}
