/*
 * Downloads one file over HTTP GET into eventapp.apk, and reports progress and failure as local
 * broadcasts. onHandleIntent runs on the IntentService worker thread. It checks external storage,
 * takes the URL and target directory from the intent extras, copies the body in 1 KB chunks and
 * sends DOWNLOAD_PROGRESS after each read. Any exception leads to a cleanup that closes the
 * streams, deletes the partial file and sends DOWNLOAD_FAILED.
 */
package cn.zaldanix.hd.new_era.serv;

import android.app.IntentService;
import android.content.Intent;
import android.os.Environment;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;

import com.networkbench.agent.impl.instrumentation.NBSInstrumentation;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class DownloadUpdateServ extends IntentService{
	
	private LocalBroadcastManager broadcastManager ;
	public DownloadUpdateServ() {
		super("DownloadUpdateServ");
	 
	}

	@Override
	public IBinder onBind(Intent intent) {
		 
		return null;
	}

	@Override
	protected void onHandleIntent(Intent intent) {
	    broadcastManager = LocalBroadcastManager.getInstance(this);
		//判断SD卡是否存在并可以使用
		if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			 stopSelf();
			 return;
		}
		if (intent.hasExtra("download_path")) {
			String path = intent.getStringExtra("download_path");
			String saveApkPath ="";
			if (intent.hasExtra("save_apk_path")) {
				saveApkPath = intent.getStringExtra("save_apk_path");
			}else {
				saveApkPath = Environment.getExternalStorageDirectory()+"/download";
			}
			InputStream in = null;
			FileOutputStream out = null;
			try {
				URL url = new URL(path);
			    // 使用HttpURLConnection打开连接
				HttpURLConnection urlConn =  (HttpURLConnection) NBSInstrumentation.openConnection(url.openConnection());
				        //读取超时：读取流的输入的时间
						urlConn.setReadTimeout(5000);
						urlConn.setRequestMethod("GET");
						//获取文件总长度
						int totalLength=urlConn.getContentLength();
						//通过Http协议请求实现文件下载
						//首先获取一个字节输入流
						in= urlConn.getInputStream();
						//创建一个存文件的位置
						File file=new File(saveApkPath);
						if(!file.exists()){
							// mkdir creates only the last directory level. If its parent is
							// missing, opening the file below fails and the download ends in the
							// failure path.
							file.mkdir();
						}
					    //输出流
					    File apkFile = new File(saveApkPath,"eventapp.apk");
					    out = new FileOutputStream(apkFile);
					    //按块读取，并写入到输出流
						byte[] buffer = new byte[1024];
						//循环保存数据，并广播下载进度
						int total=0;
						while(true){
							int len=in.read(buffer);
							if(len>0){
								total+=len;
							}
							Intent progressIntent = new Intent("DOWNLOAD_PROGRESS");
							//算出下载的百分比；长度未知时下载中为0，结束为100
							int progress=totalLength>0 ? (int) (((float)total/(float)totalLength)*100) : (len>0 ? 0 : 100);
							progressIntent.putExtra("progress", progress);
							broadcastManager.sendBroadcast(progressIntent);
							// This is the end of the stream, and the final progress has already
							// been broadcast above.
							if(len<=0){
								//关闭流
								out.close();
								in.close();
								return;
							}
							out.write(buffer , 0 , len);
						}
			} catch (MalformedURLException e) {
				 e.printStackTrace();
			} catch (IOException e) {
				 e.printStackTrace();
			}
			// 下载失败：关闭流，删除不完整的文件，并广播失败
			try {
				if (out != null) {
					out.close();
				}
				if (in != null) {
					in.close();
				}
			} catch (IOException e) {
				 e.printStackTrace();
			}
			// out is non-null only if the file was opened, so a failure before that point leaves
			// no file to delete.
			if (out != null) {
				new File(saveApkPath,"eventapp.apk").delete();
			}
			broadcastManager.sendBroadcast(new Intent("DOWNLOAD_FAILED"));
		} else {
			stopSelf();
		}
	}
}
