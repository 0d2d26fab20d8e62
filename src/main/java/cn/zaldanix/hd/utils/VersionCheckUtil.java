/*
 * Checks the server for a newer app version, offers the update in a dialog, and later downloads
 * and installs the package through DownloadManager. checkVersion keeps the activity and Handler in
 * static fields and reports to the Handler with message codes. A newer version stores the server's
 * download_url object in downloadUrls and shows the dialog, whose buttons send further codes to
 * the same Handler. checkAndDownload relies on downloadUrls from an earlier successful check: it
 * inspects the last stored download, then installs a finished file or starts a new one for the
 * app's channel.
 */
package cn.zaldanix.hd.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import cn.zaldanix.hd.GlobalContext;
import cn.zaldanix.hd.R;
import cn.zaldanix.hd.http.HDJsonHttpResponseHandler;
import cn.zaldanix.hd.http.HttpUtils;

import com.loopj.android.http.RequestParams;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 软件检测更新工具类.
 */
public class VersionCheckUtil
{

    /**
     * Set by each checkVersion call and read later by the dialog listeners, showUpdateDialog and
     * the toasts in checkAndDownload, so these use the activity and Handler of the latest call.
     */
    static Handler handler = null;
    static Activity currentActivity = null;
    static final String TAG = LogAbout.getTag();

    /**
     * Sends what 1 on failure (arg2 100, 101 or 102 only when mode is 2) and what 3 when there is
     * no newer version. A newer version sends nothing here and shows the dialog instead. Nothing
     * is requested when handler or activity is null.
     */
    public static void checkVersion(final Activity activity, final Handler handler, final int mode)
    {
        currentActivity = activity;
        // Assigned before the null check, so a call with a null handler also clears the static
        // field the listeners read.
        VersionCheckUtil.handler = handler;
        
        LogAbout.trace();
        if (handler != null && activity != null)
        {
            // Obtained before the request and filled in by whichever callback runs.
            final Message message = handler.obtainMessage();
            RequestParams params = new RequestParams();
            params.put("platform", "android");
            HttpUtils.get("http://huodongapi.hiking.example/index.php/other/appnewest", params, new HDJsonHttpResponseHandler()
            {
                @Override
                public void onFailure(int arg0, Header[] arg1, Throwable arg2, JSONArray response)
                {
                    super.onFailure(arg0, arg1, arg2, response);
                    LogAbout.trace();

                    message.what = 1;

                    // Only mode 2 sets a detail code; other modes send what 1 with arg2 left as
                    // obtained.
                    if (mode == 2)
                    {
                        message.arg2 = 102;
                    }
                    handler.sendMessage(message);
                }

                @Override
                public void onFailure(int arg0, Header[] arg1, Throwable arg2, JSONObject response)
                {
                    super.onFailure(arg0, arg1, arg2, response);

                    message.what = 1;

                    if (mode == 2)
                    {
                        message.arg2 = 102;
                    }
                    handler.sendMessage(message);
                }

                @Override
                public void onFailure(int arg0, Header[] arg1, String errorMsg, Throwable arg3)
                {
                    // Every failure arrives here first. The super call would hand it on to one of
                    // the overrides above, which already send the message, so it is not made.
                    LogAbout.trace();

                    message.what = 1;

                    if (mode == 2)
                    {
                        // The error text is matched exactly; any other text, or null, gives 102.
                        if (errorMsg != null && "socket time out".equals(errorMsg))
                        {
                            message.arg2 = 100;
                        }
                        else if (errorMsg != null && "can't resolve host".equals(errorMsg))
                        {
                            message.arg2 = 101;
                        }
                        else
                        {
                            message.arg2 = 102;
                        }
                    }
                    handler.sendMessage(message);
                }

                @Override
                public void onSuccess(int arg0, Header[] arg1, JSONObject response)
                {
                    super.onSuccess(arg0, arg1, response);

                    // The dialog is shown on this call's activity, and the Handler hears nothing
                    // until a dialog button is pressed.
                    if (hasNewVersion(response, activity))
                    {
                        saveDownloadUrls(response);
                        // forced true hides the cancel button, so the user can only confirm.
                        boolean updateForced = isForcedUpdate(response, activity);
                        showUpdateDialog(activity, response, !updateForced);
                    }else{
                        message.what = 3;
                        handler.sendMessage(message);
                    }
                }
            });
        }
    }

    /**
     * Keeps the download_url object, read by channel name in checkAndDownload; a missing key or
     * one that is not an object keeps the previous value.
     */
    static void saveDownloadUrls(JSONObject json)
    {
        if (json != null && json.has("download_url"))
        {
            try
            {
                downloadUrls = json.getJSONObject("download_url");
            } catch (JSONException e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * Stays null until a check finds a newer version with a download_url object, and
     * checkAndDownload downloads nothing while it is null.
     */
    public static JSONObject downloadUrls = null;

    static boolean isForcedUpdate(JSONObject json, Context context)
    {
        boolean result = false;

        // A missing or unreadable forced key counts as optional, so the cancel button is shown.
        if (json != null && context != null && json.has("forced"))
        {
            try
            {
                result = json.getBoolean("forced");
            } catch (JSONException e)
            {
                e.printStackTrace();
            }
        }

        return result;
    }

    static boolean hasNewVersion(JSONObject json, Context context)
    {
        boolean result = false;
        if (json != null && context != null && json.has("version_code"))
        {
            int localVersionCode = PackageInfoUtil.getVersionCode(context);
            // -1 from PackageInfoUtil means the local code is unknown and gives false. Example:
            // local 12 and server 13 give true, while equal codes give false.
            if (localVersionCode != -1)
            {
                try
                {
                    int serverVersionCode = json.getInt("version_code");
                    result = localVersionCode < serverVersionCode;
                } catch (JSONException e)
                {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

    /**
     * 下载apk的用户行为的响应处理.
     */
    private static DialogInterface.OnClickListener positiveListener = new DialogInterface.OnClickListener()
    {

        // Sends what 2 through the handler stored by the latest checkVersion; starting the
        // download is left to whoever receives it.
        @Override
        public void onClick(DialogInterface dialog, int which)
        {
            if (handler != null)
            {
                Message msg = handler.obtainMessage();
                msg.what = 2;
                handler.sendMessage(msg);
            }
        }

    };

    /**
     * Sends what 4 on cancel, also through the latest stored handler.
     */
    private static DialogInterface.OnClickListener negativeListener = new DialogInterface.OnClickListener()
    {

        @Override
        public void onClick(DialogInterface dialog, int which)
        {
            if (handler != null)
            {

                Message message = handler.obtainMessage();
                message.what = 4;
                handler.sendMessage(message);
            }
        }
    };

    /**
     * 显示要求更新的Dialog.
     * 
     * @param context
     *            used to show the dialog on the screen.
     * @param showCancel
     *            为true时显示取消按钮.
     */
    static void showUpdateDialog(Context context, JSONObject json, boolean showCancel)
    {
        // With a null context or json no dialog appears, and what 0 goes to the stored handler
        // instead.
        if (context != null && json != null)
        {
            String updateLog = context.getResources().getString(R.string.update_info);
            if (json.has("change_log"))
            {
                try
                {
                    updateLog = json.getString("change_log");
                } catch (JSONException e)
                {
                    e.printStackTrace();
                }
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(context).setMessage(updateLog)
                    .setPositiveButton("确认更新", positiveListener);
            if (showCancel)
                builder.setNegativeButton("取消", negativeListener);
            AlertDialog dialog = builder.create();
            // Back presses and outside touches cannot close the dialog, so only its buttons close
            // it; without showCancel only confirm is left.
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(false);
            dialog.show();

        }
        else
        {
            if (handler != null)
            {
                Message msgNoUpdate = handler.obtainMessage();
                msgNoUpdate.what = 0;
                handler.sendMessage(msgNoUpdate);
            }
        }
    }

    /**
     * 安装apk,提示用户安装.
     * 
     * @param filePath
     *            路径.
     * @param context
     *            Context.
     */
    public static void installApk(String filePath, Context context)
    {
        if (!TextUtils.isEmpty(filePath) && context != null)
        {
            File file = new File(filePath);
            if (file != null && file.exists())
            {
                
                try
                {
                    // The value FileUtil.availableBytes returns for the file must be at least 5 *
                    // 1024 * 1024 = 5,242,880. A smaller value or an exception counts as a bad
                    // download, and the file is deleted after a toast.
                    long size = FileUtil.availableBytes(file);
                    LogAbout.trace();
                    if(size<5*1024*1024){
                        AlertUtil.showToast("下载地址错误，请到远足社官网下载更新!", GlobalContext.getInstance());
                        file.delete();
                        return;
                    }
                } catch (Exception e1)
                {
                    e1.printStackTrace();
                    AlertUtil.showToast("下载地址错误，请到远足社官网下载更新!", GlobalContext.getInstance());
                    file.delete();
                    return;
                }
                // The file must carry this app's package name and the same set of signatures as
                // the installed app, or it is deleted too.
                if (!hasSameSignature(file, context))
                {
                    AlertUtil.showToast("下载地址错误，请到远足社官网下载更新!", GlobalContext.getInstance());
                    file.delete();
                    return;
                }
                Intent intent = new Intent(Intent.ACTION_VIEW);
                // NEW_TASK is needed because context need not be an Activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setDataAndType(Uri.parse("file://" + file.toString()),
                        "application/vnd.android.package-archive");
                context.startActivity(intent);
                // Ends this app's own process right after handing the file to the installer, so
                // nothing after this call runs.
                android.os.Process.killProcess(android.os.Process.myPid());
            }
        }
    }

    
    /**
     * Decides from the state of the download stored under download_id whether a fresh download is
     * needed; otherwise it toasts that state or installs the finished file. Toasts go to
     * currentActivity from the last checkVersion call, not to the argument. A null activity leads
     * to no download.
     */
    public static void checkAndDownload(Activity activity)
    {
        boolean downloadable = false;
        if (activity != null)
        {
            DownloadManager manager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);

            // When no record matches this id, the query finds no row and a new download follows.
            long downloadID = GlobalContext.getLongPreference("download_id", "mSharedprename", activity);
            if (manager != null)
            {
                DownloadManager.Query query = new DownloadManager.Query().setFilterById(downloadID);
                Cursor cursor = manager.query(query);
                if (cursor != null && cursor.moveToFirst())
                {
                    int status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
                    int reason = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_REASON));

                    // Statuses without a listed case also start a new download.
                    switch (status)
                    {
                        // 下载暂停
                        case DownloadManager.STATUS_PAUSED:
                            // Any other reason starts a new download.
                            switch (reason)
                            {
                                case DownloadManager.PAUSED_WAITING_TO_RETRY:
                                    AlertUtil.showToast("下载已暂停，正在等待重试！", currentActivity);
                                    break;
                                case DownloadManager.PAUSED_WAITING_FOR_NETWORK:
                                    AlertUtil.showToast("下载已暂停，请检查网络连接！", currentActivity);
                                    break;
                                case DownloadManager.PAUSED_QUEUED_FOR_WIFI:
                                    AlertUtil.showToast("下载已暂停，请检查网络连接！", currentActivity);
                                    break;
                                case DownloadManager.PAUSED_UNKNOWN:
                                    AlertUtil.showToast("下载已暂停，请等待重试或以其他方式下载更新！", currentActivity);
                                    break;
                                default:
                                    downloadable = true;
                                    break;
                            }
                            break;
                        // 下载延迟
                        case DownloadManager.STATUS_PENDING:
                            AlertUtil.showToast("更新正在下载！", currentActivity);
                            break;
                        // 正在下载
                        case DownloadManager.STATUS_RUNNING:
                            AlertUtil.showToast("更新正在下载！", currentActivity);
                            break;
                        // 下载完毕
                        case DownloadManager.STATUS_SUCCESSFUL:
                            if (TextUtils.isEmpty(GlobalContext.downloadDirectory))
                            {
                                GlobalContext.downloadDirectory = "lvyehds";
                            }
                            // The same path getAbslutePath builds: the public external directory
                            // named by downloadDirectory (default lvyehds) plus lvyehds.apk.
                            String soureFN = Environment.getExternalStoragePublicDirectory(GlobalContext.downloadDirectory).getAbsolutePath() + File.separator
                                    + "lvyehds.apk";
                            // A successful record whose file has since been removed leads to a new
                            // download.
                            if (!new File(soureFN).exists())
                            {
                                downloadable = true;
                            }
                            else
                            {
                                // 文件已下载,提示安装
                                if (null != currentActivity)
                                {
                                    String path = getAbslutePath();
                                    installApk(path, currentActivity);
                                }
                            }
                            break;
                        // 下载失败
                        case DownloadManager.STATUS_FAILED:
                            // Unlisted codes start a new download.
                            switch (reason)
                            {
                                case DownloadManager.ERROR_FILE_ERROR:
                                    downloadable = true;
                                    break;
                                case DownloadManager.ERROR_INSUFFICIENT_SPACE:
                                    AlertUtil.showToast("请检查存储设备是否还有剩余空间！", currentActivity);
                                    downloadable = true;
                                    break;
                                case DownloadManager.ERROR_FILE_ALREADY_EXISTS:
                                    AlertUtil.showToast("文件已存在，请查看下载列表!", currentActivity);
                                    break;
                                case DownloadManager.ERROR_UNHANDLED_HTTP_CODE:
                                    AlertUtil.showToast("服务器错误，请到官网下载更新。", currentActivity);
                                    break;
                                case DownloadManager.ERROR_HTTP_DATA_ERROR:
                                    downloadable = true;
                                    break;
                                case DownloadManager.ERROR_DEVICE_NOT_FOUND:
                                    AlertUtil.showToast("请检查存储设备是否连接!", currentActivity);
                                    break;
                                case DownloadManager.ERROR_TOO_MANY_REDIRECTS:
                                    AlertUtil.showToast("服务器错误，请到官网下载更新。", currentActivity);
                                    break;
                                // ERROR_BLOCKED
                                case 1010:
                                    downloadable = true;
                                    break;
                                case DownloadManager.ERROR_CANNOT_RESUME:
                                    AlertUtil.showToast("开始重新下载更新!", currentActivity);
                                    downloadable = true;
                                    break;
                                case DownloadManager.ERROR_UNKNOWN:
                                    AlertUtil.showToast("未知错误，请到官网下载更新。", currentActivity);
                                    downloadable = false;
                                    break;
                                default:
                                    downloadable = true;
                                    break;
                            }
                            break;
                        default:
                            downloadable = true;
                            break;
                    }

                }
                else
                {
                    // 没有找到下载记录,需要重新下载
                    downloadable = true;
                }
                // Closed on every path once the status has been read.
                if (cursor != null)
                {
                    cursor.close();
                }
            }
            else
            {
                // 无法查询下载状态时直接下载
                downloadable = true;
            }

        }

        if (downloadable)
        {
            // The channel's entry in downloadUrls is used, else the default entry; with neither,
            // nothing is downloaded and no message is shown.
            String channelName = PackageInfoUtil.getChannelName();
            LogAbout.trace();
            if (downloadUrls != null)
            {
                if (!downloadUrls.has(channelName))
                {
                    if (downloadUrls.has("default"))
                        channelName = "default";
                    else
                        return;
                }

                try
                {
                    String downloadUrl = downloadUrls.getString(channelName);
                    // The URL must pass RegExpValidatorUtils.isUrl before it reaches the download.
                    if (RegExpValidatorUtils.isUrl(downloadUrl))
                    {
                        DownloadUpdateUtil.downloadApk(activity, downloadUrl, "lvyehds");
                    }
                    else
                    {
                        AlertUtil.showToast("下载地址错误，请到远足社官网下载更新!", GlobalContext.getInstance());
                    }
                } catch (JSONException e1)
                {
                    e1.printStackTrace();
                }
            }
        }
    }
    /**
     * 判断apk与当前应用的包名和签名是否一致.
     */
    private static boolean hasSameSignature(File file, Context context)
    {
        // Gives false when either package info is missing, when the archive has no signatures or a
        // different package name, and on any exception, such as this package not being found.
        try
        {
            PackageManager pm = context.getPackageManager();
            PackageInfo archive = pm.getPackageArchiveInfo(file.getAbsolutePath(), PackageManager.GET_SIGNATURES);
            PackageInfo installed = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            if (archive == null || archive.signatures == null || archive.signatures.length == 0
                    || installed == null || installed.signatures == null
                    || !context.getPackageName().equals(archive.packageName))
            {
                return false;
            }
            // Compared as sets, so order and repeated entries don't matter, but both sides must
            // hold the same signatures.
            Set<Signature> archiveSigs = new HashSet<Signature>(Arrays.asList(archive.signatures));
            Set<Signature> installedSigs = new HashSet<Signature>(Arrays.asList(installed.signatures));
            return archiveSigs.equals(installedSigs);
        } catch (Exception e)
        {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 前提：已经下载成功
     * @return 文件绝对路径,文件不存在时为null
     */
    private static String getAbslutePath(){
        // Applies the same directory default as checkAndDownload, so both resolve to one file.
        if (android.text.TextUtils.isEmpty(GlobalContext.downloadDirectory))
        {
            GlobalContext.downloadDirectory = "lvyehds";
        }
        String soureFN = Environment.getExternalStoragePublicDirectory(GlobalContext.downloadDirectory)
                .getAbsolutePath() + File.separator + "lvyehds.apk";
        LogAbout.trace();
        // Returns null when the file is gone, and installApk then does nothing.
        if(!TextUtils.isEmpty(soureFN)&&new File(soureFN).exists()){
            return soureFN;
        }else{
            return null;
        }
    }
    
}
