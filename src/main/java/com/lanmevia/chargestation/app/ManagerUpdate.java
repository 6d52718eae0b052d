/*
 * Checks the server for a newer APK and installs it. checkUpdate starts an OkHttp request, and the
 * callback parses the reply, prefixes the download path with the root URL and compares the server
 * versionCode with the installed one. If the server version is newer, a dialog offers cancel
 * (which exits the process for forced updates), an in-app download with progress, or a background
 * download through UpdateService. The in-app download runs on its own thread, writes
 * ChargeStation.apk to the external files directory, and posts progress and completion to a
 * Handler that updates the dialog and then launches the system installer.
 */
package com.lanmevia.chargestation.app;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.widget.Toast;

import com.lanmevia.chargestation.R;
import com.lanmevia.chargestation.api.APIForOkhttp;
import com.lanmevia.chargestation.api.ChargeStationURL;
import com.lanmevia.chargestation.bean.JsonUpdate;
import com.lanmevia.chargestation.service.UpdateService;
import com.lanmevia.chargestation.util.GlobalResult;
import com.lanmevia.chargestation.util.GsonUtils;
import com.zhy.http.okhttp.callback.Callback;
import com.zhy.http.okhttp.callback.StringCallback;
import com.zhy.http.okhttp.request.RequestCall;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import okhttp3.Call;

/**
 * 版本更新管理
 */
public class ManagerUpdate {
	private Context mContext;
	/**
	 * When false the check runs silently with no waiting, latest-version or failure dialogs,
	 * though the update prompt still appears.
	 */
	private boolean isShow = false;
	/**
	 * Set by the download dialog's cancel button and polled by the download thread on each chunk;
	 * it is never reset to false.
	 */
	private boolean isCancel=false;
    /**
     * Kept so that cancelling the waiting dialog can cancel the request in flight.
     */
    protected RequestCall mRequest;

	/**
	 * 下载完成
     */
	private static final int MSG_DOWNLOAD_FINISH = 30000;
	/**
	 * 下载进度
     */
	private static final int MSG_DOWNLOAD_PROGRESS = 30001;

	/**
	 * 这里是 apk 下载放置的文件名称
     */
	private static final String FILE_NAME = "ChargeStation.apk";
	/**
	 * 进度条
     */
	private ProgressDialog progressDialog;
	/**
	 * 当前进度
     */
	private int curProgress;

	/**
	 * 构造
	 * 这里的context一定要是Activity的对象，否则对话框会因为Context的原因使其显示不出来
     */
	public ManagerUpdate(Context context, boolean isShow) {
		this.mContext = context;
		this.isShow = isShow;
	}

	/**
	 * 检查更新
     */
	public void checkUpdate() {
		if (isShow) {
			showCheckDialog();
		}
		// The request is stored after the dialog is shown; the dialog's cancel listener checks
		// mRequest for null before cancelling.
		mRequest = APIForOkhttp.getVersion(mResponse);
	}


	/**
	 * 隐藏进度显示框
     */
	private void hideCheckDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
	}

	/**
	 * 这里显示一个进度条的dialog，让用户等待，取消时同时取消请求
     */
    private void showCheckDialog() {
        // Also assigns progressDialog, which startDownload later replaces with the download
        // progress dialog.
        progressDialog = ProgressDialog.show(mContext, null, "正在获取最新版本信息..", true, true, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {

                if(mRequest!=null){
                    mRequest.cancel();
                }

            }
        });
    }

	/**
	 * 回调处理结果
     */

	private Callback<String> mResponse = new StringCallback() {
		@Override
		public void onResponse(String response, int id) {
			// A null bean means the body could not be parsed.
			JsonUpdate result = GsonUtils.toBean(JsonUpdate.class, response);
			// 数据错误
			if (result == null) {
				Toast.makeText(mContext, "服务器数据错误！", Toast.LENGTH_LONG).show();
				return;
			} else if (result.status != GlobalResult.OK.getStatus()) {
				Toast.makeText(mContext, result.message, Toast.LENGTH_LONG).show();
				return;
			}

			// An OK status with no data returns quietly, even when isShow is set.
			if (result.data == null) {
				return;
			}
			//完善下载地址
			result.data.newPath = ChargeStationURL.getRootURL() + result.data.newPath;
			// newPath has already been prefixed with ChargeStationURL.getRootURL() above, so every
			// later step uses the full URL.
			onFinishCheck(result);
		}

		@Override
		public void onError(Call call, Exception e, int id) {
			if (isShow) {
				showFailedDialog();
			}
		}

		@Override
		public void onAfter(int id) {
			super.onAfter(id);
			// Runs after both success and error, so the waiting dialog is closed in either case.
			hideCheckDialog();
		}
	};



	/**
	 * 完成检查更新信息
     */
	private void onFinishCheck(JsonUpdate infor) {
		// The update prompt does not depend on isShow; only the already-latest notice does.
		if (haveNew(infor)) {
			showUpdateInfo(infor);
		} else {
			if (isShow){
				showLatestDialog();
			}
		}
	}

	/**
	 * 判断是否有更新
     */
	private boolean haveNew(JsonUpdate infor) {
		boolean haveNew = false;
		if (infor != null) {
			int versioncode = 0;
			try {
				PackageManager manager = mContext.getPackageManager();
				PackageInfo info = manager.getPackageInfo(mContext.getPackageName(), 0);
				// If the package lookup fails, versioncode stays 0, so any server code above 0
				// counts as new.
				versioncode = info.versionCode;

			} catch (Exception e) {
				e.printStackTrace();
			}
			// 服务器上发布的apk版本号
			int serviceCode = infor.data.versionCode;
			// 版本判断
			if (versioncode < serviceCode) {
				// Only a strictly higher server code counts: installed 12 against server 13 gives
				// true, 13 against 13 gives false.
				haveNew = true;
			}
		}
		return haveNew;
	}

	/**
	 * 有可更新的版本，就在这里提示一下
     */
	private void showUpdateInfo(final JsonUpdate infor) {
		String msg = "发现新版本V" + infor.data.versionName + ",你现在要更新新版本吗?";
        // forceEnable == 1 marks a forced update, which gets stronger wording and makes cancel
        // exit the process.
        if (infor.data.forceEnable==1){
            msg="发现新版本V"+infor.data.versionName+",为了不影响你的正常使用,请立即更新.";
        }
		new AlertDialog.Builder(mContext).setTitle("提示").setMessage(msg)
				.setNegativeButton(R.string.common_cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (infor.data.forceEnable==1){
                        // Ends the process, so a forced update cannot be skipped by pressing
                        // cancel.
                        System.exit(0);
                    }

					}
				}).setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						startDownload(infor);
					}
		}).setNeutralButton("后台更新", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// Passes only the URL, under the extra key "apk_url"; from here the download
				// continues in UpdateService and no progress dialog is shown.
				serviceDownload(infor.data.newPath);
			}
		}).show();
	}

	private void serviceDownload(String url){
		Intent intent = new Intent(mContext, UpdateService.class);
		//以apk_url  为健健值为url 传递数据
		intent.putExtra("apk_url", url);
		//启动上面指定的Intent
		//Service 使用startService 启动
		mContext.startService(intent);
	}

	/**
	 * 当前已经是最新版本
     */
	private void showLatestDialog() {
		new AlertDialog.Builder(mContext).setMessage("已经是最新版本了")
				.setPositiveButton(R.string.common_ok, null).show();
	}

	/**
	 * 检查更新失败
     */
	private void showFailedDialog() {
		new AlertDialog.Builder(mContext).setMessage("网络异常，无法获取新版本信息")
				.setPositiveButton(R.string.common_ok, null).show();
	}

	/**
	 * 开始下载
     */
    private void startDownload(final JsonUpdate infor) {
		// A horizontal 0–100 dialog that the back key cannot cancel; only its Cancel button stops
		// the download.
		progressDialog = new ProgressDialog(mContext);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progressDialog.setMax(100);
		progressDialog.setTitle("新版本V" + infor.data.versionName);
        progressDialog.setCancelable(false);
        progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "取消" ,new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            // The download thread stops at its next chunk; the partial file stays on disk and no
            // install follows.
            isCancel=true;
            }
        });

		progressDialog.setProgress(0);
		progressDialog.show();

		downloadApp(infor.data.newPath);
	}

	/**
	 * 在这里使用了handler更新下载进度，下载完成后安装
     */
	private final Handler handler = new Handler() {
		// The Handler is built without a Looper, so it uses the Looper of the thread that
		// constructs this object; the download thread's progress and finish messages arrive here.
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_DOWNLOAD_FINISH: // 下载完毕
				progressDialog.dismiss();
                // Checks the file on disk before installing, since the download thread only sends
                // a message to signal completion.
                File file = new File(mContext.getExternalFilesDir(null), FILE_NAME);
				if (!file.exists()) {
					Toast.makeText(mContext, "指定的路径目录文件不存在", Toast.LENGTH_SHORT).show();
				} else {
					installApk(file);
				}
				break;
			case MSG_DOWNLOAD_PROGRESS: // 下载进度
                // Reads the shared curProgress field, which the download thread may already have
                // advanced past the value that triggered this message.
                progressDialog.setProgress(curProgress);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 下载并安装APK
     */
	private void downloadApp(final String  destUrl) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				HttpURLConnection conn = null;
				InputStream in = null;
				FileOutputStream out = null;
				try {
					URL url = new URL(destUrl);
					conn = (HttpURLConnection) url.openConnection();
					conn.setConnectTimeout(5 * 1000);
					conn.connect();

					// This is -1 when the server sends no length; finish is then signalled after
					// the loop instead of inside it.
					long fileLength = conn.getContentLength();

					in = conn.getInputStream();


					File file = new File(mContext.getExternalFilesDir(null), FILE_NAME);
					if (file.exists()) {
						// Removes any earlier APK so the new download starts from an empty file.
						file.delete();
					}
					out = new FileOutputStream(file);

					byte[] buffer = new byte[1024];
					int len;
					long readLength = 0L;
					while ((len = in.read(buffer)) != -1) {
						// Checked before writing, so a cancel discards the chunk just read and
						// sends no finish message.
						if (isCancel){
							break;
						}
						out.write(buffer, 0, len);
						readLength += len;
						// 计算当前下载进度百分比
						curProgress = (int) (((float) readLength / fileLength) * 100);
						// 每次增长通知Handle改变下载进度
						handler.sendEmptyMessage(MSG_DOWNLOAD_PROGRESS);
						// 下载完毕后，通知安装
						if (fileLength > 0 && readLength >= fileLength) {
							// Progress is readLength / fileLength as a percentage, e.g. 500,000 of
							// 2,000,000 bytes gives 25. Finish is sent once the advertised length
							// is reached.
							handler.sendEmptyMessage(MSG_DOWNLOAD_FINISH);
							break;
						}
					}

					out.flush();
					// 服务器未提供文件长度时，读取结束后再通知安装
					if (fileLength <= 0 && !isCancel) {
						// A known-length download already sent finish inside the loop, so this
						// guard keeps finish from being sent twice.
						handler.sendEmptyMessage(MSG_DOWNLOAD_FINISH);
					}
				} catch (Exception e) {
					e.printStackTrace();
					// UI work is posted to the handler because this catch block runs on the
					// download thread.
					handler.post(new Runnable() {
						@Override
						public void run() {
							if (progressDialog != null) {
								progressDialog.dismiss();
							}
							Toast.makeText(mContext, "下载失败，请稍后重试", Toast.LENGTH_LONG).show();
						}
					});
				} finally {
					if (null != out) {
						try {
							out.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					if (null != in) {
						try {
							in.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					if (null != conn) {
						conn.disconnect();
					}
				}
			}
		}
		).start();
	}

	/**
	 * 安装apk
	 */
	private void installApk(File file) {
		Log.e("install=========","manager");
		Intent i = new Intent();
		i.setAction(Intent.ACTION_VIEW);
		if (Build.VERSION.SDK_INT>=24){
			Log.e("install=========","service>7.0");
			Uri contentUri = FileProvider.getUriForFile(mContext, "com.lanmevia.chargestation.fileprovider", file);
			i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			i.setDataAndType(contentUri,"application/vnd.android.package-archive");
		}else {
			Log.e("install=========","service<7.0");
			// Below API 24 the action becomes ACTION_INSTALL_PACKAGE with a plain file Uri.
			i.setAction(Intent.ACTION_INSTALL_PACKAGE);
			i.setDataAndType(Uri.fromFile(file),"application/vnd.android.package-archive");
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		// FLAG_ACTIVITY_NEW_TASK is set in both branches, which lets this start even from a
		// non-Activity context.
		mContext.startActivity(i);
	}
}
