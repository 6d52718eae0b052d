/*
 * Shows the pile picked by a QR scan and, while the screen is started and the user is logged in,
 * polls the server every five seconds for the pile's state, switching the view between connected
 * and disconnected according to the first gun's status. The mPolling flag and the handler are
 * shared by the lifecycle methods and the poll callbacks: onStart starts the loop, onStop and
 * goToCharging end it, and scheduleNextPoll re-posts only while the flag is set. The Next button
 * works only in the connected state and opens the AC or DC charging screen depending on the gun
 * type. The back key and the toolbar back button both ask for confirmation before leaving.
 */
package com.lanmevia.chargestation.activity.charge;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.lanmevia.chargestation.AppContext;
import com.lanmevia.chargestation.R;
import com.lanmevia.chargestation.activity.assist.ActivityHelp;
import com.lanmevia.chargestation.api.APIForOkhttp;
import com.lanmevia.chargestation.base.BaseActivity;
import com.lanmevia.chargestation.bean.JsonGunChargeStatus;
import com.lanmevia.chargestation.bean.JsonPileScan;
import com.lanmevia.chargestation.util.GlobalResult;
import com.lanmevia.chargestation.util.GsonUtils;
import com.lanmevia.chargestation.view.EToolbar2;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

public class ActivitySingleGun extends BaseActivity implements View.OnClickListener {
    /**
     * Delay in milliseconds before the next poll, counted from the end of a response, so the real
     * interval is the request time plus 5000.
     */
    public static final int SINGLE_GUN_REFRESH = 5000;
    private TextView mPoint, mSn, mStyle, mCost, mPerformance, mTip, mConnect, mNext;
    private TextView mGun;
    private JsonPileScan.pileScan mQrScanInfo;
    private Handler handler;
    private JsonGunChargeStatus result;
    /**
     * True between onStart (logged in) and onStop or Next; scheduleNextPoll checks it so that a
     * late response cannot restart the loop.
     */
    private boolean mPolling;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_single_gun);
        setupView();
        setupData();
    }

    private void setupView() {
        mToolbar2 = (EToolbar2) findViewById(R.id.tj_toolbar2);
        mToolbar2.setTitle(getToolBarTitle());
        mToolbar2.getBackView().setOnClickListener(this);
        mPoint = (TextView) findViewById(R.id.point);
        mSn = (TextView) findViewById(R.id.sn);
        mStyle = (TextView) findViewById(R.id.style);
        mCost = (TextView) findViewById(R.id.cost);
        mPerformance = (TextView) findViewById(R.id.performance);
        mTip = (TextView) findViewById(R.id.activity_tip);
        mGun = (TextView) findViewById(R.id.activity_gun);
        mConnect = (TextView) findViewById(R.id.activity_connect);
        mNext = (TextView) findViewById(R.id.textview_next);
        if (mConnect != null && mNext != null) {
            mConnect.setOnClickListener(this);
            mNext.setOnClickListener(this);
            // Must follow setOnClickListener, because Android marks a view clickable when a
            // listener is set; this keeps Next disabled until a poll reports a connected gun.
            mNext.setClickable(false);
        }
    }

    private void setupData() {
        //DATA JsonQrScan
        mQrScanInfo = getIntent().getParcelableExtra("JsonQrScan");
        mPoint.setText(mQrScanInfo.pileInfor_2.stationName);
        mSn.setText(mQrScanInfo.pileInfor_2.pileSn);
        mStyle.setText(mQrScanInfo.pileInfor_2.pileName);
        mCost.setText(mQrScanInfo.pileInfor_2.stationAddress);
        // The no-argument Handler binds to the main looper here, so poll passes and their UI
        // updates run on the UI thread; it must exist before onStart posts to it.
        handler = new Handler();
    }

    @Override
    protected void onStart() {
        if (AppContext.getInstance().isLogin()) {
            mPolling = true;
            // Removing first keeps at most one pending pass, so a stop and start do not run two
            // loops at once.
            handler.removeCallbacks(runnable);
            handler.post(runnable);
        }
        super.onStart();
    }

    @Override
    protected void onStop() {
        mPolling = false;
        handler.removeCallbacks(runnable);
        super.onStop();
    }

    private void scheduleNextPoll() {
        if (mPolling) {
            // Clearing any queued pass before posting keeps exactly one pass pending.
            handler.removeCallbacks(runnable);
            handler.postDelayed(runnable, SINGLE_GUN_REFRESH);
        }
    }


    /**
     * One poll pass. Every outcome reschedules the next pass except an invalid token, so the loop
     * ends on that one.
     */
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // Each pass asks again for the same pile serial from the scan data; only the gun
            // status in the reply is used.
            mRequest = APIForOkhttp.getScanData(mQrScanInfo.pileInfor_2.pileSn, new StringCallback() {

                @Override
                public void onError(Call call, Exception e, int id) {
                    scheduleNextPoll();
                    Toast.makeText(ActivitySingleGun.this, R.string.common_tip_resultfail, Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onResponse(String string, int id) {
                    JsonPileScan result = GsonUtils.toBeanInt(JsonPileScan.class, string);
                    // An unparsable or empty reply is treated like a network failure: a toast,
                    // then another try.
                    if (result == null) {
                        Toast.makeText(ActivitySingleGun.this, R.string.common_tip_resultnull, Toast.LENGTH_SHORT).show();
                        scheduleNextPoll();
                    } else {
                        if (result.status == GlobalResult.OK.getStatus()) {
                            // Only the first gun in the list is checked; status codes 4, 5 or 7
                            // switch the view to the connected state, and any other code shows the
                            // disconnected state.
                            if (result.data.pileInfor_2.list.get(0).gunStatus == 4 || result.data.pileInfor_2.list.get(0).gunStatus == 5 || result.data.pileInfor_2.list.get(0).gunStatus == 7) {
                                mGun.setBackgroundResource(R.drawable.ico_charging_gun_connected);//连接图标
                                mTip.setText("连接成功，请点击下一步");//文本提示
                                mTip.setTextColor(ContextCompat.getColor(ActivitySingleGun.this, R.color.tj_text_content_0));//字体颜色
                                mConnect.setVisibility(View.GONE);//常见问题
                                mNext.setBackgroundResource(R.drawable.bg_main_button_lg_sprite_2);//下一步按钮框颜色
                                mNext.setClickable(true);//下一步按钮可用
                            } else{
                                mGun.setBackgroundResource(R.drawable.ico_charging_gun_disconnect);//断开图标
                                mTip.setText("请将充电枪与车辆充电口正确连接");//文本提示
                                mTip.setTextColor(ContextCompat.getColor(ActivitySingleGun.this, R.color.tj_text_content_9));//字体颜色
                                mConnect.setVisibility(View.VISIBLE);//常见问题
                                mNext.setBackgroundResource(R.drawable.bg_main_button_sm_black);//下一步按钮框颜色
                                mNext.setClickable(false);//下一步按钮不可用
                            }
                            scheduleNextPoll();
                        } else if (result.status == GlobalResult.TOKEN_INVALID.getStatus()) {
                            //Token失效时，去登录界面
                            handler.removeCallbacks(runnable);
                            // Login state is cleared before opening the login screen, so the user
                            // has to sign in again.
                            AppContext.getInstance().clearLoginState();
                            jumpToLogin(ActivitySingleGun.this, true);
                        } else {
                            Toast.makeText(ActivitySingleGun.this, result.message, Toast.LENGTH_SHORT).show();
                            scheduleNextPoll();
                        }
                    }
                }

                @Override
                public void onAfter(int id) {
                    super.onAfter(id);
                }
            });
        }
    };

    private void dialogTip() {
        // The dialog cannot be dismissed by tapping outside, so the user must pick OK (finish) or
        // Cancel (stay, polling goes on).
        new AlertDialog.Builder(ActivitySingleGun.this)
                .setTitle(R.string.common_dialog_tip)
                .setMessage("是否确定退出当前的操作？")
                .setCancelable(false)
                .setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                })
                .setNegativeButton(R.string.common_cancel, null)
                .create()
                .show();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the back key is intercepted; returning true consumes it, so the screen closes only
        // through the dialog.
        if (keyCode != KeyEvent.KEYCODE_BACK) return super.onKeyDown(keyCode, event);
        dialogTip();
        return true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.toolbar_back://返回
                dialogTip();
                break;
            case R.id.activity_connect://常见问题
                Intent intent = new Intent(this, ActivityHelp.class);
                startActivity(intent);
                break;
            case R.id.textview_next://下一步
                goToCharging();
                break;
        }
    }

    private void goToCharging() {
        // Polling is stopped before leaving, so a response that arrives late cannot change a
        // screen that is finishing.
        mPolling = false;
        handler.removeCallbacks(runnable);//下一步后取消刷新
        if (mQrScanInfo == null) {
            Toast.makeText(ActivitySingleGun.this, "参数错误，请返回重新连接！", Toast.LENGTH_SHORT).show();
            return;
        }

        //gunType 电枪类型（0:交流，其他:直流）
        if (mQrScanInfo.pileInfor_2.list.get(0).gunType == 0) {//交流
            Intent intent = new Intent(ActivitySingleGun.this, ActivityChargingAc.class);
            intent.putExtra("gunNum", 1);//判断是单枪还是双枪
            intent.putExtra("JsonQrScan", mQrScanInfo);
            intent.putExtra("key_charge_action", 0);
            startActivity(intent);
            finish();
        } else {//直流
            Intent intent = new Intent(ActivitySingleGun.this, ActivityChargingDc.class);
            intent.putExtra("gunNum", 1);//判断是单枪还是双枪
            intent.putExtra("JsonQrScan", mQrScanInfo);
            intent.putExtra("key_charge_action", 0);
            startActivity(intent);
            finish();
        }
    }
}
