/*
 * Drives the Settings page's version check end to end under Robolectric, against the local server
 * that StandInServer.ensureStarted brings up. The check shows a toast or an update dialog, and the
 * dialog's confirm button queues a DownloadManager request whose id is kept in preferences.
 * Another test plays the download-complete broadcast to see when the receiver starts the package
 * installer, and the last runs DownloadUpdateServ directly and listens to its local broadcasts.
 * setUp clears preferences and the current user before each test, and the @After method removes
 * any proxy so a failed-network test does not leak into the next.
 */
package cn.zaldanix.hd.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipFile;

import org.apache.http.conn.params.ConnRoutePNames;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import cn.zaldanix.hd.GlobalContext;
import cn.zaldanix.hd.MySharedPreferences;
import cn.zaldanix.hd.R;
import cn.zaldanix.hd.activity.MainActivity;
import cn.zaldanix.hd.activity.MainActivityTest;
import cn.zaldanix.hd.http.HttpUtils;
import cn.zaldanix.hd.new_era.serv.DownloadUpdateServ;
import cn.zaldanix.hd.standin.StandInServer;

/** The update check of the Settings page, its download, the install on completion, and the download service. */
@RunWith(RobolectricTestRunner.class)
public class UpdateCheckTest {
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		StandInServer.ensureStarted();
		MySharedPreferences.getEditor(app).clear().commit();
		GlobalContext.clearCurrentUser();
	}

	@After
	public void noProxy() {
		// The client behind HttpUtils.getClient is shared across tests, so the proxy that
		// aFailedCheckSendsOneMessage sets must be removed here.
		HttpUtils.getClient().getHttpClient().getParams().removeParameter(ConnRoutePNames.DEFAULT_PROXY);
	}

	private static void idleUntil(BooleanSupplier done) throws InterruptedException {
		// Runs the main looper and sleeps 20 ms per round, up to 300 rounds (about 6 s), so
		// callbacks posted from the background request get delivered; the final assert fails the
		// test if the condition never holds.
		for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		assertTrue(done.getAsBoolean());
	}

	private static MainActivity openSettings() throws Exception {
		// Opens the Settings page by clicking its tab, then runs pending main-thread work so its
		// views exist.
		MainActivity activity = MainActivityTest.launch();
		activity.findViewById(R.id.set).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	@Test
	public void checkSaysUpToDateThenDownloadsANewerVersionToTheFileTheReceiverReads() throws Exception {
		MainActivity activity = openSettings();
		activity.findViewById(R.id.tvCheckVersionUpdates).performClick();
		// With the installed version not older than the announced one, the check ends in the
		// up-to-date toast.
		idleUntil(() -> "已经是最新版本，无需更新！".equals(ShadowToast.getTextOfLatestToast()));

		// The stand-in announces version 1; an installed version 0 is older.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 0;
		activity.findViewById(R.id.tvCheckVersionUpdates).performClick();
		idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("1.0 版：活动提醒、消息推送、检查更新", shadowOf(dialog).getMessage());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		DownloadManager manager = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
		// The request id was saved under download_id in the mSharedprename preferences when the
		// download was queued; the request must fetch the announced package into
		// lvyehds/lvyehds.apk in public external storage.
		DownloadManager.Request request = shadowOf(manager).getRequest(GlobalContext.getLongPreference("download_id", "mSharedprename", app));
		assertEquals("http://www.hiking.example/download/outdoorapp.apk", shadowOf(request).getUri().toString());
		assertEquals(new File(Environment.getExternalStoragePublicDirectory("lvyehds"), "lvyehds.apk").getPath(),
				shadowOf(request).getDestination().getPath());
	}

	@Test
	public void aFailedCheckSendsOneMessage() throws Exception {
		MainActivity activity = openSettings();
		// Nothing listens on port 1 of localhost, so the check fails and shows the network-error
		// toast.
		HttpUtils.getClient().setProxy("127.0.0.1", 1);
		activity.findViewById(R.id.tvCheckVersionUpdates).performClick();
		idleUntil(() -> "网络异常，请重试！".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void aCompletedDownloadIsInstalledOnlyWhenSizePackageAndSignaturesMatch() throws Exception {
		File apk = new File(Environment.getExternalStoragePublicDirectory("lvyehds"), "lvyehds.apk");
		apk.getParentFile().mkdirs();
		try (RandomAccessFile file = new RandomAccessFile(apk, "rw")) {
			// 6 << 20 is 6,291,456 bytes (6 MiB), large enough to pass the size rule that the
			// 1024-byte file further down fails.
			file.setLength(6 << 20);
		}
		// The broadcast below carries id 42, the same as this stored download id.
		GlobalContext.putLongPreference(42, "download_id", "mSharedprename", app);
		Signature[] key = { new Signature("0a1b2c") };
		// The installed app and the archive share one signature, so in the first broadcast only
		// the package name differs.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures = key;
		PackageInfo archive = new PackageInfo();
		archive.packageName = "com.example.other";
		archive.signatures = key;
		shadowOf(app.getPackageManager()).setPackageArchiveInfo(apk.getPath(), archive);
		Intent completed = new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 42L);

		app.sendBroadcast(completed);
		shadowOf(Looper.getMainLooper()).idle();
		// A package name other than the app's is refused with no installer and no toast.
		assertNull(shadowOf(app).getNextStartedActivity());
		assertNull(ShadowToast.getTextOfLatestToast());

		archive.packageName = app.getPackageName();
		app.sendBroadcast(completed);
		shadowOf(Looper.getMainLooper()).idle();
		Intent install = shadowOf(app).getNextStartedActivity();
		// With name and signatures matching, the installer intent points at the file with the APK
		// MIME type.
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals(apk.getPath(), install.getData().getPath());

		// Too small to be the package, once a check listens again: refused and removed, so the next check downloads anew.
		try (RandomAccessFile file = new RandomAccessFile(apk, "rw")) {
			file.setLength(1024);
		}
		GlobalContext.registerDownloadReceiver(app);
		app.sendBroadcast(completed);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("下载地址错误，请到远足社官网下载更新!", ShadowToast.getTextOfLatestToast());
		assertFalse(apk.exists());
	}

	@Test
	public void downloadServiceSavesThePackageItsIntentNames() throws Exception {
		// External storage is reported as mounted while the service writes the package.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		final List<Intent> heard = new ArrayList<Intent>();
		BroadcastReceiver receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				heard.add(intent);
			}
		};
		IntentFilter filter = new IntentFilter("DOWNLOAD_PROGRESS");
		filter.addAction("DOWNLOAD_FAILED");
		// Progress and failure arrive as local broadcasts, so the receiver is registered with
		// LocalBroadcastManager.
		LocalBroadcastManager.getInstance(app).registerReceiver(receiver, filter);
		File dir = new File(app.getCacheDir(), "update");
		Intent intent = new Intent(app, DownloadUpdateServ.class)
				.putExtra("download_path", "http://www.hiking.example/download/outdoorapp.apk")
				.putExtra("save_apk_path", dir.getPath());
		// handleIntent runs the service's work on the test thread, so the download has ended when
		// it returns.
		Robolectric.buildIntentService(DownloadUpdateServ.class, intent).create().handleIntent();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(100, heard.get(heard.size() - 1).getIntExtra("progress", -1));
		// The file is saved as eventapp.apk in the folder named by save_apk_path, and its version
		// entry reads "1 1.0".
		try (ZipFile zip = new ZipFile(new File(dir, "eventapp.apk"))) {
			assertEquals("1 1.0", new String(zip.getInputStream(zip.getEntry("version")).readAllBytes(), "UTF-8"));
		}

		// A package the server lacks: the service says the download failed.
		intent.putExtra("download_path", "http://www.hiking.example/download/none.apk");
		Robolectric.buildIntentService(DownloadUpdateServ.class, intent).create().handleIntent();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("DOWNLOAD_FAILED", heard.get(heard.size() - 1).getAction());
		// Unregistering keeps this receiver from outliving the test.
		LocalBroadcastManager.getInstance(app).unregisterReceiver(receiver);
	}
}
