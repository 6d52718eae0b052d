/*
 * Shows the settings screen: each row and the exit text share one click handler that opens the
 * help, license or about screens, runs an update check, confirms exit or opens a server picker.
 * The version line is read from the package manager when the screen is created. The server picker
 * reads and writes the chosen index through the shared AppContext instance.
 */
package com.lanmevia.chargestation.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanmevia.chargestation.AppContext;
import com.lanmevia.chargestation.R;
import com.lanmevia.chargestation.app.ManagerUpdate;
import com.lanmevia.chargestation.base.EBaseActivity;

/**
 * 设置
 */
public class ActivitySetting extends EBaseActivity implements View.OnClickListener{
	/**
	 * Set to this activity in onCreate, then used for the package lookup, the update manager and
	 * the exit dialog.
	 */
	private Context mContext;
	private ImageView back;
	private RelativeLayout mOperation;
	private RelativeLayout mLicense;
	private RelativeLayout mVersion;
	private RelativeLayout mAbout;
	private RelativeLayout mServer;
	private TextView mtextVersion;
	private TextView mExit;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		mContext = this;
		// setupView must run first, because setupData writes into mtextVersion, which setupView
		// looks up.
		setupView();
		setupData();
	}
	
	private void setupView() {
		back = (ImageView)findViewById(R.id.toolbar_back);
		mOperation = (RelativeLayout)findViewById(R.id.layout_operation);
		mLicense = (RelativeLayout)findViewById(R.id.layout_license);
		mVersion = (RelativeLayout)findViewById(R.id.layout_version);
		mAbout = (RelativeLayout)findViewById(R.id.layout_about);
		mServer = (RelativeLayout)findViewById(R.id.layout_server);
		
		back.setOnClickListener(this);
		mOperation.setOnClickListener(this);
		mLicense.setOnClickListener(this);
		mVersion.setOnClickListener(this);
		mAbout.setOnClickListener(this);
		mServer.setOnClickListener(this);
		
		// The server row keeps its listener but is hidden; a GONE view takes no taps, so
		// serverChooseDialog runs only if the row is shown again.
		mServer.setVisibility(View.GONE);
		
		mtextVersion = (TextView)findViewById(R.id.activity_setting_textview_version);
		mExit = (TextView)findViewById(R.id.activity_setting_textview_exit);
		mExit.setOnClickListener(this);
	}
	
	private void setupData() {
		mtextVersion.setText(getVersion());
	}
	
	/**
	 * Falls back to the V1.0.0 text if the lookup throws; with versionName "2.3.1" the result is
	 * "当前版本：V2.3.1".
	 */
	private String getVersion() {
		String version = "当前版本：V1.0.0";
		try {
			PackageManager manager = mContext.getPackageManager();
		    // Flags 0 ask for basic info about this app's own package, which includes versionName.
		    PackageInfo info = manager.getPackageInfo(mContext.getPackageName(), 0);
		    version = "当前版本：V"+info.versionName;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return version;
	}
	
	@Override
	public void onClick(View view) {
		// Each id here is registered in setupView; a view with any other id is ignored.
		switch(view.getId()) {
		case R.id.toolbar_back:				//返回键
			finish();
			break;
		case R.id.layout_server:			//服务器地址选择
			serverChooseDialog();
			break;
		case R.id.layout_operation:			//操作说明
			help();
			break;
		case R.id.layout_license:			//软件使用协议
			showLicense();
			break;
		case R.id.layout_version:			//检查版本更新
			checkVersion();
			break;
		case R.id.layout_about:				//关于
			Intent intent = new Intent(this, ActivityAbout.class);
			startActivity(intent);
			break;
		case R.id.activity_setting_textview_exit:	//退出应用
			exitApplication();
			break;
		}
	}
	
	private void help() {
		Intent intent = new Intent(this, ActivityHelp.class);
		startActivity(intent);
	}
	
	private void showLicense() {
		Intent intent = new Intent(this, ActivityLicense.class);
		startActivity(intent);
	}
	
	/**
	 * 检查版本更新
	 */
	private void checkVersion() {
		// A new ManagerUpdate is built on each tap, with this activity as its context.
		ManagerUpdate manager = new ManagerUpdate(mContext, true);
		manager.checkUpdate();
	}
	
	private void exitApplication() {
		new AlertDialog.Builder(mContext)
        .setTitle(R.string.common_dialog_tip)
        .setMessage("你确定要退出应用？")
        .setCancelable(true)
        .setPositiveButton(R.string.common_ok,new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            	// The home intent brings the launcher forward before the process is ended, so the
            	// user lands on the home screen rather than on an earlier activity.
            	Intent intent = new Intent(Intent.ACTION_MAIN);
				intent.addCategory(Intent.CATEGORY_HOME);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				ActivitySetting.this.startActivity(intent);
				android.os.Process.killProcess(android.os.Process.myPid());
				System.exit(0);
            }
        })
        .setNegativeButton(R.string.common_cancel,null)
        .create()
        .show();
	}
	
	private void serverChooseDialog() {
		// An entry's position in this array is the index stored as the work-net mode.
		String[] URLS = {
				"阿里云服务器(示例公司甲) api.charge.example",
				"内网服务器(张三) 192.168.162.26",
				"公网服务器(张三) 203.0.113.171",
				"内网服务器(测试) 192.168.1.21",
				"公网服务器(测试) 203.0.113.168",
				"阿里云服务器(示例公司乙) 203.0.113.130",
				"203.0.113.229"
				};
		final AppContext appContext = AppContext.getInstance();
		// Preselects the saved entry; a mode of 2 highlights the third label.
		final int index = appContext.getWorkNetMode();
		new AlertDialog.Builder(this)
				.setTitle("请选择所选服务器")
				.setSingleChoiceItems(URLS, index,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								// Picking the entry that is already selected only closes the list.
								// Any other pick saves the new index and shows a notice asking for
								// a restart, with 退出APP shown in red by Html.fromHtml.
								if (index != which) {
									appContext.setWorkNetMode(which);
									String serverChangedMessage = "服务器已更改，请<font color='red'>退出APP</font>重新进入刷新数据" ;
									new AlertDialog.Builder(mContext)
							        .setMessage(Html.fromHtml(serverChangedMessage))
							        .setPositiveButton(R.string.common_ok,null)
							        .create()
							        .show();
								}
							}
						})
				.create().show();
	}

}
