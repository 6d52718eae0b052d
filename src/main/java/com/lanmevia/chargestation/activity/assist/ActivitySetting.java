/*
 * Runs the settings screen. It shows the app version and cache size, and each row opens a related
 * screen or action: help, license, cache clearing, update check, about, share, exit or a server
 * picker. The build flag from MyVersion.getVersion is read once in setupView into the version
 * field, and it controls whether the share row appears and which about screen opens. Clearing the
 * cache calls setupData again, so the shown size is refreshed once the tip closes.
 */
package com.lanmevia.chargestation.activity.assist;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanmevia.chargestation.AppContext;
import com.lanmevia.chargestation.R;
import com.lanmevia.chargestation.app.ManagerCache;
import com.lanmevia.chargestation.app.ManagerUpdate;
import com.lanmevia.chargestation.app.MyVersion;
import com.lanmevia.chargestation.base.BaseActivity;
import com.lanmevia.chargestation.util.CheckUtil;

/**
 * 设置
 */
public class ActivitySetting extends BaseActivity implements View.OnClickListener {

    private TextView mTextCacheSize;
    private TextView mTextVersion;
    private Context mContext;
    /**
     * Build flag from MyVersion, set in setupView; onClick compares it, so setupView must run
     * before any click is handled.
     */
    private String version;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        mContext = this;
        setupView();
        setupData();
    }

    private void setupView() {
        RelativeLayout mServer = (RelativeLayout) findViewById(R.id.layout_server);

        findViewById(R.id.toolbar_back).setOnClickListener(this);
        findViewById(R.id.layout_operation).setOnClickListener(this);
        findViewById(R.id.layout_license).setOnClickListener(this);
        findViewById(R.id.layout_cache).setOnClickListener(this);
        findViewById(R.id.layout_version).setOnClickListener(this);
        findViewById(R.id.layout_about).setOnClickListener(this);
        // The listener is set although the row is hidden just below, so the server picker opens
        // only if this row is made visible.
        mServer.setOnClickListener(this);

        version = MyVersion.getVersion(mContext);
        mServer.setVisibility(View.GONE);

        mTextVersion = (TextView) findViewById(R.id.activity_setting_textview_version);

        findViewById(R.id.activity_setting_textview_exit).setOnClickListener(this);

        mTextCacheSize = (TextView) findViewById(R.id.activity_setting_textview_cache_size);

        // 分享界面，仅特定版本显示
        RelativeLayout mShare = (RelativeLayout) findViewById(R.id.layout_share);
        // The constant comes first, so a null flag simply hides the row; only that exact flag
        // value shows and wires the share entry.
        if ("nj_njyx".equals(version)) {
            mShare.setVisibility(View.VISIBLE);
            mShare.setOnClickListener(this);
        } else {
            mShare.setVisibility(View.GONE);
        }
    }

    private void setupData() {
        mTextVersion.setText(getVersion());
        // The size from ManagerCache gets an MB suffix, so 12 is shown as 12MB.
        String cacheSize = ManagerCache.getCacheSize(this) + "MB";
        mTextCacheSize.setText(cacheSize);
    }

    private String getVersion() {
        String version = "当前版本：V1.0.0";
        try {
            PackageManager manager = mContext.getPackageManager();
            PackageInfo info = null;
            info = manager.getPackageInfo(mContext.getPackageName(), 0);
            // Unlike the about screen, only versionName is shown, so 1.2 gives V1.2; the fallback
            // text stays if the lookup throws.
            version = "当前版本：V" + info.versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return version;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.toolbar_back:
                finish();
                break;
            case R.id.layout_server:
                serverChooseDialog();
                break;
            case R.id.layout_operation:
                help();
                break;
            case R.id.layout_license:
                showLicense();
                break;
            case R.id.layout_cache:
                cleanCache();
                break;
            case R.id.layout_version:
                checkVersion();
                break;
            case R.id.layout_share:
                Intent intentShare = new Intent(this, ActivityQrCode.class);
                startActivity(intentShare);
                break;
            case R.id.layout_about:
                // Flagged builds open the HTML introduction; all others open the about screen.
                if (version.equals("nj_njyx")) {
                    Intent intentInt = new Intent(this, ActivityIntroduction.class);
                    startActivity(intentInt);
                } else {
                    Intent intent = new Intent(this, ActivityAbout.class);
                    startActivity(intent);
                }
                break;
            case R.id.activity_setting_textview_exit:
                exitApplication();
                break;
            default:
                break;
        }
    }

    private void cleanCache() {
        // Confirmation dialog; cancel only closes it, and the clearing, tip and delayed refresh
        // all live in the OK handler.
        AlertDialog dialog = new AlertDialog.Builder(mContext)
                .setMessage("你确定要删除缓存吗？")
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ManagerCache.cleanCache(mContext);
                        final AlertDialog tip = new AlertDialog.Builder(mContext)
                                .setMessage("操作完成！")
                                .create();
                        tip.show();
                        // Posted through a view so it runs on the UI thread: after 1000 ms the tip
                        // closes and setupData rereads the version and cache size.
                        mTextCacheSize.postDelayed(new Runnable() {
                                                       @Override
                                                       public void run() {
                                                           tip.dismiss();
                                                           setupData();
                                                       }
                                                   },
                                1000);

                    }
                }).create();
        dialog.show();
    }

    private void help() {
        Intent intent = new Intent(this, ActivityHelp.class);
        startActivity(intent);
    }

    private void showLicense() {
        Intent intent = new Intent(this, ActivityLicense.class);
        startActivity(intent);
    }

    private void checkVersion() {
        new ManagerUpdate(mContext, true).checkUpdate();
    }

    private void exitApplication() {
        new AlertDialog.Builder(mContext)
                .setTitle(R.string.common_dialog_tip)
                .setMessage("你确定要退出应用？")
                .setCancelable(true)
                .setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Sends the user to the home screen first, then kills this process and
                        // exits the VM, so no code after these calls runs and in-memory state is
                        // lost.
                        Intent intent = new Intent(Intent.ACTION_MAIN);
                        intent.addCategory(Intent.CATEGORY_HOME);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                        android.os.Process.killProcess(android.os.Process.myPid());
                        System.exit(0);
                    }
                })
                .setNegativeButton(R.string.common_cancel, null)
                .create().show();
    }

    private void serverChooseDialog() {
        // Labels for the dialog only; the chosen index is stored, not the text, so reordering
        // entries changes which mode each label selects.
        final String[] aUrls =
                {
                        "阿里云服务器(示例客户甲) api.server-a.example",
                        "内网服务器(开发者甲) 192.168.162.105",
                        "公网服务器(开发者甲) 203.0.113.1",
                        "内网服务器(测试) 192.168.1.21",
                        "公网服务器(测试) 203.0.113.2",
                        "阿里云服务器(示例客户乙) 203.0.113.3",
                        "203.0.113.4",
                        "阿里云服务器(示例客户丙) server-c.example",
                };

        final AppContext ac = AppContext.getInstance();
        // Current mode becomes the preselected item; -1 would leave none checked.
        final int index = ac.getWorkNetMode();

        new AlertDialog.Builder(this)
                .setTitle("请选择所选服务器")
                .setSingleChoiceItems(aUrls, index, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Picking the entry already in use only closes the dialog; a new choice is
                        // saved and the user is told to restart, since data is not refreshed here.
                        if (index != which) {
                            ac.setWorkNetMode(which);
                            String str = "服务器已更改，请<font color='red'>退出APP</font>重新进入刷新数据";
                            new AlertDialog.Builder(mContext)
                                    .setMessage(CheckUtil.textFromHtml(str))
                                    .setPositiveButton(R.string.common_ok, null)
                                    .create()
                                    .show();
                        }
                    }
                })
                .create()
                .show();
    }
}
