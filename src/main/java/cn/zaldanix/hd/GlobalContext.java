/*
 * Application subclass that holds process-wide state. onCreate sets the static instance,
 * initializes the image loader, creates the notification center list, registers the download
 * receiver and records the device id and version. Static fields hold the logged-in user, loaded
 * lazily from MySharedPreferences, plus the open chat room id and app identifiers, which other
 * code reads and writes directly. The nested CompleteReceiver installs an update APK when the
 * download whose id is stored under "download_id" finishes and the file carries this app's package
 * name and signatures.
 */
package cn.zaldanix.hd;

import android.app.Activity;
import android.app.Application;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Vibrator;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import cn.zaldanix.hd.model.User;
import cn.zaldanix.hd.notification.INotificationCenter;
import cn.zaldanix.hd.utils.AlertUtil;
import cn.zaldanix.hd.utils.IOSUtils;
import cn.zaldanix.hd.utils.LogAbout;
import cn.zaldanix.hd.utils.VersionCheckUtil;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class GlobalContext extends Application {
	/**
	 * Set in onCreate. Before that, getInstance returns null and getCurrentUser passes null to
	 * loadUser.
	 */
	private static GlobalContext instance = null;
	private static User currentUser = null;

	private List<INotificationCenter> notificationCenters;
	private Vibrator vibrator;
	private Activity currentActivity = null;
	private static Long openChatRoomId;
	public static long timeOffset;
	public static String deviceId;
	public static String appName;
	public static String appChannel;
	public static String appVersion;

	public static long getLongPreference(String key, String pref_name, Context mContext) {
		SharedPreferences share = mContext.getSharedPreferences(pref_name, MODE_PRIVATE);
		// Returns -1 when the key is absent. CompleteReceiver also uses -1 as the default for the
		// intent extra, so an intent with no id matches only when no id was stored.
		return share.getLong(key, -1L);
	}

	public static Long getOpenChatRoomId() {
		return openChatRoomId;
	}

	public static String getMiddleAvatarUrl(long uid) {
		return String.format("http://www.forum.example/uc_server/avatar.php?uid=%d&size=middle", uid);
	}

	public static void putLongPreference(long mDowloadId, String key, String pref_name, Context mContext) {
		SharedPreferences share = mContext.getSharedPreferences(pref_name, MODE_PRIVATE);
		SharedPreferences.Editor edit_c = share.edit();
		edit_c.putLong(key, mDowloadId);
		// commit writes synchronously, so the id is on disk before this method returns.
		edit_c.commit();
	}

	public static void registerDownloadReceiver(Context context) {
		// The receiver object is created once and reused, so unregisterDownloadReceiver removes
		// the same instance that was registered.
		if (completeReceiver == null) {
			completeReceiver = new CompleteReceiver();
		}
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
		// PACKAGE_REMOVED broadcasts also reach onReceive, which ignores every action except
		// download complete.
		intentFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
		LogAbout.trace();
		context.registerReceiver(completeReceiver, intentFilter);
	}

	public static void setOpenChatRoomId(Long chatRoomId) {
		openChatRoomId = chatRoomId;
	}

	public static String getLargeAvatarUrl(long uid) {
		return String.format("http://www.forum.example/uc_server/avatar.php?uid=%d&size=large", uid);
	}

	public static void unregisterDownloadReceiver(Context context) {
		if (completeReceiver != null) {
			// completeReceiver stays set after unregistering, so a later registerDownloadReceiver
			// reuses it.
			context.unregisterReceiver(completeReceiver);
		}
	}

	public static GlobalContext getInstance() {
		return instance;
	}

	public static boolean isLoggedIn() {
		return getCurrentUser() != null;
	}

	public static User getCurrentUser() {
		// A load happens only when the field is null. Once a user is cached, later changes to the
		// stored user are not seen until clearCurrentUser resets the field. When loadUser returns
		// null because the stored uid is 0, the load is retried on the next call.
		if (currentUser == null) {
			currentUser = MySharedPreferences.loadUser(instance);
		}
		if (currentUser != null) {
			LogAbout.info();
		} else {
			LogAbout.debug();
		}
		return currentUser;

	}

	public static void clearCurrentUser() {
		// Only the cached copy is cleared. The next getCurrentUser reloads the stored user unless
		// saveUser(context, null) ran first.
		if (currentUser != null) {
			currentUser = null;
		}
	}

	public final void setCurrentActivity(Activity activity) {
		currentActivity = activity;
	}

	public final void addNotificationCenter(INotificationCenter nc) {
		notificationCenters.add(nc);
	}

	public final List<INotificationCenter> getNotificationCenters() {
		return notificationCenters;
	}

	public final void removeNotificationCenter(INotificationCenter nc) {
		notificationCenters.remove(nc);
	}

	public final Activity getCurrentActivity() {
		return currentActivity;
	}

	public final void vibrate() {
		// The system vibrator is fetched on first use and kept. Each call vibrates for 100 ms.
		if (vibrator == null) vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
		vibrator.vibrate(100);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		Context context = getApplicationContext();
		// Must run before any ImageLoader display call. LIFO order loads the most recently
		// requested images first, and denying multiple sizes keeps one in-memory bitmap per URI.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
				.denyCacheImageMultipleSizesInMemory().enableLogging().discCacheFileNameGenerator(new Md5FileNameGenerator())
				.tasksProcessingOrder(QueueProcessingType.LIFO).build();
		ImageLoader.getInstance().init(config);
		// Created here, so the notification center methods throw NullPointerException if called
		// before onCreate.
		notificationCenters = new ArrayList<INotificationCenter>();
		// Registered on the application itself, so it stays active for the life of the process
		// until a successful update install unregisters it.
		registerDownloadReceiver(this);
		deviceId = IOSUtils.getDeviceId(getApplicationContext());
		appVersion = IOSUtils.getVersionName(getApplicationContext());
	}

	// Installs the downloaded update APK once the download with the stored id completes.
	static class CompleteReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			LogAbout.trace();
			String action = intent.getAction();
			// An empty or null action shows a toast and returns, so the equals call below always
			// has a non-null action.
			if (TextUtils.isEmpty(action)) {
				AlertUtil.showToast("action为空", context);
				return;
			}
			assert action != null;
			if (action.equals(DownloadManager.ACTION_DOWNLOAD_COMPLETE)) {
				LogAbout.trace();
				long mDowloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
				long pre_downloadId = getLongPreference("download_id", "mSharedprename", context);
				LogAbout.trace();
				if (mDowloadId == pre_downloadId) {
					// downloadDirectory is public and static. When no caller has set it, the fixed
					// name is used and kept for later calls.
					if (TextUtils.isEmpty(downloadDirectory)) {
						downloadDirectory = "lvyehds";
					}
					// The path is the public external storage directory of that name plus a fixed
					// file name, so the download must have been saved there for the install to
					// find it.
					File file = Environment.getExternalStoragePublicDirectory(downloadDirectory);
					String apkPath = file.getAbsolutePath() + File.separator + "lvyehds.apk";
					LogAbout.trace();
					// The install runs, and the receiver is removed, only when the signature check
					// passes. Otherwise the receiver stays registered for later broadcasts.
					if (!TextUtils.isEmpty(apkPath) && isSignedLikeThisApp(apkPath, context)) {
						VersionCheckUtil.installApk(apkPath, context);
						unregisterDownloadReceiver(context);
					}

				}
			}
		}

		/**
		 * Returns true only when the archive parses, has at least one signature, declares this
		 * app's package name and has signatures equal, element by element in order, to the
		 * installed package's. A parse failure or a lookup exception gives false.
		 */
		private static boolean isSignedLikeThisApp(String apkPath, Context context) {
			try {
				PackageManager pm = context.getPackageManager();
				PackageInfo archive = pm.getPackageArchiveInfo(apkPath, PackageManager.GET_SIGNATURES);
				if (archive == null || archive.signatures == null || archive.signatures.length == 0) {
					return false;
				}
				PackageInfo installed = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
				return context.getPackageName().equals(archive.packageName)
						&& Arrays.equals(archive.signatures, installed.signatures);
			} catch (PackageManager.NameNotFoundException e) {
				return false;
			}
		}

	}

	/**
	 * Fades an image in over 500 ms the first time its URI loads successfully and shows it without
	 * animation after that. The URIs are kept in one static synchronized list shared by all
	 * instances, and this class never removes entries. The view is cast to ImageView, so the
	 * listener suits only ImageView targets.
	 */
	public static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

		static final List<String> displayedImageUrls = Collections.synchronizedList(new LinkedList<String>());

		@Override public final void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !displayedImageUrls.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImageUrls.add(imageUri);
				}
			}
		}
	}

	private static CompleteReceiver completeReceiver;
	/**
	 * CompleteReceiver reads this and sets it to a fixed name when it is null or empty.
	 */
	public static String downloadDirectory;
}
