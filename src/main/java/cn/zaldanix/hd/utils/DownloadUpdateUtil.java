/*
 * Queues an APK download through the system DownloadManager after checking the context, the URL
 * and the network. It records the directory, the URL and a derived name in GlobalContext, then
 * persists the returned download id. A failure to enqueue shows a toast instead.
 */
package cn.zaldanix.hd.utils;

import android.annotation.TargetApi;
import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import cn.zaldanix.hd.GlobalContext;

import java.io.File;

public class DownloadUpdateUtil {

	/**
	 * DownloadManager needs API level 11, which the target annotation declares.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public static void downloadApk(Context context,String downloadUrl,String saveDir) {
		// Nothing happens without a network.
		if (context == null || TextUtils.isEmpty(downloadUrl)
				|| !NetworkUtils.isNetworkAvailable(context)) {
			return;
		}
		if(TextUtils.isEmpty(saveDir))
			saveDir="outdoorapp";
		// These globals are set before enqueue, so they hold the new values even when enqueue
		// fails. With the default directory, appName becomes outdoorappoutdoorapp.
		GlobalContext.downloadDirectory=saveDir;
		GlobalContext.appChannel=downloadUrl;
		GlobalContext.appName=saveDir+"outdoorapp";
		DownloadManager mDownloadManager = (DownloadManager) context
				.getSystemService(Context.DOWNLOAD_SERVICE);
		DownloadManager.Request request = new DownloadManager.Request(
				Uri.parse(downloadUrl));
		// This path is taken as given and is relative unless saveDir is absolute; the download
		// location itself comes from setDestinationInExternalPublicDir below.
		File dir=new File(saveDir);
		if(!dir.exists()||!dir.isDirectory()){
			dir.mkdirs();
		}
		// The file name is always lvyehds.apk, the name the completion receiver and
		// VersionCheckUtil look for, so every download targets the same name.
		request.setDestinationInExternalPublicDir(saveDir,
				"lvyehds" + ".apk");
		// 设置通知栏的标题
		request.setTitle("户外助手");
		request.setDescription("下载更新");
		request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);// 在通知栏显示下载进度，完成后仍显示
		request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE
				| DownloadManager.Request.NETWORK_WIFI);

		// 漫游网络下不下载
		request.setAllowedOverRoaming(false);
		request.setMimeType("application/vnd.android.package-archive");
		try {
			long downId = mDownloadManager.enqueue(request);
			LogAbout.trace();
			// The id returned by enqueue is persisted through GlobalContext with the names
			// download_id and mSharedprename.
			GlobalContext.putLongPreference(downId,
					"download_id", "mSharedprename",
					context);
		} catch (Exception e) {
			e.printStackTrace();
			AlertUtil.showToast("请确认下载功能处于启用状态！",
					GlobalContext.getInstance());
		}
	}
}
