/*
 * Downloads an APK from a URL passed in the start intent, shows its progress in one notification,
 * and then opens the system installer. onStartCommand builds the notification and starts a
 * background thread. That thread writes the file and signals the handler, which redraws or
 * finalizes the notification on the thread that created the service. curProgress and builder are
 * shared between the two threads. The fixed notification ID makes every update replace the same
 * entry.
 */
package com.lanmevia.chargestation.service;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Vibrator;
import android.support.v4.content.FileProvider;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.widget.Toast;

import com.lanmevia.chargestation.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class UpdateService extends Service {

	/**
	 * Message codes the download thread sends to the handler; only the what field is used, and no
	 * data travels with them.
	 */
	private static final int MSG_DOWNLOAD_FINISH=30000;
	private static final int MSG_DOWNLOAD_PROGRESS=30001;
    /**
     * The download and the install step both build the same path from this name inside
     * getExternalFilesDir(null), so the name ties the two together.
     */
    private static final String FILE_NAME = "ChargeStation.apk";
    private static final int  NOTIFICATION_ID = 124;

	private NotificationCompat.Builder builder;
	
	private int curProgress = 0;
	
	private boolean isCancel = false;
	
	private NotificationManager mNotificationManager = null;
	
	private String mApkUrl;

	/**
	 * Created by the no-argument constructor during field initialization, so it binds to the
	 * looper of the thread constructing the service, and messages sent from the download thread
	 * are handled there.
	 */
	private final Handler handler=new Handler(){

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case MSG_DOWNLOAD_FINISH:

				//获取存储的路径
				File file=new File(getApplicationContext().getExternalFilesDir(null), FILE_NAME);
				if(!file.exists()){
					Toast.makeText(getApplicationContext(),"文件不存在，无法安装",Toast.LENGTH_SHORT).show();
					return;
				}

				Intent corporatInstallIntent=new Intent();
				corporatInstallIntent.setAction(Intent.ACTION_VIEW);

				if (Build.VERSION.SDK_INT >= 24) {
					Log.e("install=========","service>7.0");
					Uri apkUri=FileProvider.getUriForFile(getApplicationContext(),"com.lanmevia.chargestation.fileprovider",file);
					corporatInstallIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
					corporatInstallIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					corporatInstallIntent.setDataAndType(apkUri, "application/vnd.android.package-archive");
				} else {
					Log.e("install=========","service<7.0");
					corporatInstallIntent.setAction(Intent.ACTION_INSTALL_PACKAGE);
					corporatInstallIntent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
					corporatInstallIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				}
				
				PendingIntent mPendingIntent = PendingIntent.getActivity(UpdateService.this, 0,  
						corporatInstallIntent, 0);  
				
				builder.setContentTitle("下载完成");
				builder.setProgress(100, 100, false);
				builder.setContentText("下载完成,已下载100%");
				builder.setContentIntent(mPendingIntent);
				mNotificationManager.notify(NOTIFICATION_ID, builder.build());
				
				Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);  
				vibrator.vibrate(100);
				
				//完成下载关闭服务
				stopSelf();

				startActivity(corporatInstallIntent);

				break;

			case MSG_DOWNLOAD_PROGRESS:

				builder.setContentText("正在下载,已下载"+curProgress+"%");
				builder.setProgress(100, curProgress, false);
				mNotificationManager.notify(NOTIFICATION_ID, builder.build());

				break;

			default:
				break;
			}
		}
	};
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();

	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// The builder is recreated on every start command, so each start resets the notification
		// to 0% before a new download begins.
		mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		
		builder = new NotificationCompat.Builder(getApplicationContext());
		builder.setSmallIcon(R.drawable.ico_login_logo);
		builder.setProgress(100, 0, false);
		builder.setNumber(0);
		builder.setAutoCancel(true);
		
		if (intent == null) {
			//intent为空时无法下载,这里关闭后台服务
			builder.setContentTitle("下载失败");
			builder.setContentText(getString(R.string.load_failed_try_agin));
			
			stopSelf();
		} else {

			builder.setTicker(getString(R.string.load_new_app));
			builder.setContentTitle(getString(R.string.loading_app));
			builder.setContentText(getString(R.string.loading_app_please_waitting));
			
			// The extra is read only when present; otherwise mApkUrl keeps whatever an earlier
			// start command stored.
			if (intent.getStringExtra("apk_url") != null) {

				mApkUrl = intent.getStringExtra("apk_url");

			}

			downloadApp(mApkUrl);

		}
		
		mNotificationManager.notify(NOTIFICATION_ID, builder.build());

		// Keeps the default Service result, which lets the system restart the service with a null
		// intent, the case handled above.
		return super.onStartCommand(intent, flags, startId);
	}
	
	
	
	private void downloadApp(final String destUrl){
		
		// onStartCommand runs on the main thread, which must not do network I/O, so the download
		// runs on a fresh thread; each start command spawns another one.
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				FileOutputStream fos = null;
				InputStream is = null;
				HttpURLConnection conn = null;
				int progress = 0;

				try {
					URL url = new URL(destUrl);
					conn = (HttpURLConnection) url.openConnection();
					conn.setConnectTimeout(5000);
					conn.connect();
					// 获取文件大小
					long length = conn.getContentLength();

					// 获取输入流
					is = conn.getInputStream();

					File file = new File(getApplicationContext().getExternalFilesDir(null), FILE_NAME);
					// 删除原来的
					if (file.exists()) {
						file.delete();
					}
					// 输出流
					fos = new FileOutputStream(file);

					// 缓冲数组
					byte[] buffer = new byte[1024];
					int len;
					// 当前进度
					long progressData = 0;
					while ((len = is.read(buffer)) != -1 && !isCancel) {
						fos.write(buffer, 0, len);
						progressData += len;
						if (curProgress != 0) {
							progress = curProgress;
						}
						// Percent of the declared length; for example, 1024 of 2048 bytes gives
						// 50. An update is sent only when the value rises and stays at or below
						// 100, so there is at most one per percent step.
						curProgress = (int) (((float) progressData / length) * 100);

						if(curProgress<=100 && curProgress>progress){

							handler.sendEmptyMessage(MSG_DOWNLOAD_PROGRESS);

						}

						// With a known length, the loop stops as soon as the byte count reaches
						// it, and the finish message is sent from inside the loop.
						if (length > 0 && progressData >= length) {

							//下载完成，通知安装
							handler.sendEmptyMessage(MSG_DOWNLOAD_FINISH);
							break;
						}
					}
					fos.flush();

					// getContentLength returns -1 when the server gives no length, so in that case
					// the finish message waits until the stream is exhausted.
					if (length <= 0 && !isCancel) {
						//未知文件大小，读取结束后通知安装
						handler.sendEmptyMessage(MSG_DOWNLOAD_FINISH);
					}

				} catch (Exception e) {
					e.printStackTrace();
					// Failure is reported through the handler so the notification update and
					// stopSelf run on the handler's thread.
					handler.post(new Runnable() {
						@Override
						public void run() {
							builder.setContentTitle("下载失败");
							builder.setContentText(getString(R.string.load_failed_try_agin));
							builder.setProgress(0, 0, false);
							mNotificationManager.notify(NOTIFICATION_ID, builder.build());
							stopSelf();
						}
					});
					
				} finally {
					if (fos != null) {
						try {
							fos.close();
						} catch (IOException e1) {
							e1.printStackTrace();
						}
					}
					if (is != null) {
						try {
							is.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}

					if (conn != null) {
						conn.disconnect();

					}

				}
			}
		}).start();
		
	}
}
