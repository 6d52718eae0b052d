/*
 * Shows a two-gun charging pile, keeps polling the pile's gun states and lets the user pick a gun
 * before starting a charge. The scan data from the launching intent fills the station fields and
 * marks guns that are already busy at launch. onStart then posts a runnable that requests fresh
 * scan data for the pile, and each callback reposts it after DOUBLE_GUN_REFRESH ms for as long as
 * mPolling stays set. Each response redraws both gun icons, the tip and the Next button from the
 * occupancy flags and the polled statuses. A lone usable gun is chosen automatically; when both
 * are usable the user taps one. Next stops polling and opens the AC or DC charging screen for
 * mGunNum, closing this one.
 */
package com.lanmevia.chargestation.activity.charge;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanmevia.chargestation.AppContext;
import com.lanmevia.chargestation.R;
import com.lanmevia.chargestation.activity.assist.ActivityHelp;
import com.lanmevia.chargestation.api.APIForOkhttp;
import com.lanmevia.chargestation.base.BaseActivity;
import com.lanmevia.chargestation.bean.JsonPileScan;
import com.lanmevia.chargestation.util.GlobalResult;
import com.lanmevia.chargestation.util.GsonUtils;
import com.lanmevia.chargestation.view.EToolbar2;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

/**
 * Acts as the click listener for the toolbar back view, both gun rows, the help link and Next;
 * onClick dispatches on the view id.
 */
public class ActivityDoubleGun extends BaseActivity implements View.OnClickListener {
    //5s刷新数据
    public static final int DOUBLE_GUN_REFRESH = 5000;
    private TextView mPoint, mSn, mStyle, mCost, mPerformance;
    private TextView mTip, mGunInfor;
    private TextView mGunA, mGunB;
    private RelativeLayout mRelateGunA, mRelateGunB;
    private LinearLayout mLinearTip;
    private ImageView mCheckA, mCheckB;
    private TextView mConnect, mNext;

    /**
     * Holds the gun states from the latest successful poll; entry 0 is gun A and entry 1 is gun B.
     */
    private List<JsonPileScan.pileScan.pileInfor.gunlist> mGunList;
    /**
     * Set to true only in setupData, for guns busy at launch. Polling only ever clears these
     * flags, on gunStatus 3 or 7.
     */
    private boolean isGunAOccupy = false, isGunBOccupy = false;//当前枪禁用标志位
    /**
     * True once the user taps a gun row, and it keeps the both-usable poll branch from redrawing
     * over that choice. Every other poll branch and showGunDisconnected clear it.
     */
    private boolean isChoose = false;//当前枪是否被选中
    private Handler handler;
    /**
     * Holds whether polling is wanted; scheduleNextPoll reposts the runnable only while this is
     * true.
     */
    private boolean mPolling;
    private String mPileSn;
    private String mTextTip;
    /**
     * Holds the launch scan data; goToCharging passes it on unchanged and reads the gun type from
     * it, not from mGunList.
     */
    private JsonPileScan.pileScan mQrScanData;
    private SpannableString spanATip, spanBTip;

    /**
     * Holds 1 for gun A and 2 for gun B; goToCharging reads list index mGunNum - 1.
     */
    private int mGunNum = 1;//默认枪 A

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_double_gun);
        // setupView must run first, because setupData writes into the views that setupView looks
        // up.
        setupView();
        setupData();
    }

    private void setupView() {
        mToolbar2 = (EToolbar2) findViewById(R.id.tj_toolbar2);
        mToolbar2.setTitle(getToolBarTitle());
        // onClick handles the toolbar_back id by showing the exit confirmation dialog.
        mToolbar2.getBackView().setOnClickListener(this);

        mPoint = (TextView) findViewById(R.id.point);
        mSn = (TextView) findViewById(R.id.sn);
        mStyle = (TextView) findViewById(R.id.style);
        mCost = (TextView) findViewById(R.id.cost);
        mPerformance = (TextView) findViewById(R.id.performance);
        mTip = (TextView) findViewById(R.id.activity_tip);
        mGunInfor = (TextView) findViewById(R.id.gun_inf);

        mGunA = (TextView) findViewById(R.id.gunA);
        mGunB = (TextView) findViewById(R.id.gunB);

        mLinearTip = (LinearLayout) findViewById(R.id.layout_double);
        mRelateGunA = (RelativeLayout) findViewById(R.id.layout_gunA);
        mRelateGunB = (RelativeLayout) findViewById(R.id.layout_gunB);

        // setOnClickListener turns clickability back on, so setClickable(false) must come after
        // it. The rows become clickable only when a poll finds both guns usable and neither busy.
        if (mRelateGunA != null && mRelateGunB != null) {
            mRelateGunA.setOnClickListener(this);
            mRelateGunB.setOnClickListener(this);
            mRelateGunA.setClickable(false);
            mRelateGunB.setClickable(false);
        }

        //得到两枪的集合
        mGunList = new ArrayList<>();

        mCheckA = (ImageView) findViewById(R.id.checkA);
        mCheckB = (ImageView) findViewById(R.id.checkB);
        mConnect = (TextView) findViewById(R.id.activity_connect);
        mNext = (TextView) findViewById(R.id.textview_next);
        if (mConnect != null && mNext != null) {
            mConnect.setOnClickListener(this);
            mNext.setOnClickListener(this);
            // Next stays unclickable until a gun is selected, either by a tap or automatically by
            // the poll.
            mNext.setClickable(false);
        }
    }

    private void setupData() {
        // The extra must be present, because the lines below read its fields without a null check.
        mQrScanData = getIntent().getParcelableExtra("JsonQrScan");
        //站点名称
        mPoint.setText(mQrScanData.pileInfor_2.stationName);
        //桩号
        mSn.setText(mQrScanData.pileInfor_2.pileSn);
        //桩型号
        mStyle.setText(mQrScanData.pileInfor_2.pileName);
        // mCost shows the station address.
        mCost.setText(mQrScanData.pileInfor_2.stationAddress);
        //桩号
        mPileSn = mQrScanData.pileInfor_2.pileSn;

        // The connect prompt is reused by every state in which no gun is usable.
        mTextTip = "请将充电枪与车辆充电口正确连接";
        //内容布局，高亮显示某些内容
        SpannableString spanTip = new SpannableString("该类型电桩自带 2 把充电枪可供使用（枪1、枪2）:");
        // The spans split the 26-character string into three runs. Indices 0–8 (the text up to the
        // space before the digit) are 12sp in the content colour. Index 8 (the digit) is 14sp in
        // the theme colour. Indices 9–26 are 12sp again. Changing the text means recounting these
        // indices.
        spanTip.setSpan(new AbsoluteSizeSpan(12, true), 0, 8, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanTip.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this, R.color.tj_text_content_3)), 0, 8, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanTip.setSpan(new AbsoluteSizeSpan(14, true), 8, 9, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanTip.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this, R.color.tj_theme)), 8, 9, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanTip.setSpan(new AbsoluteSizeSpan(12, true), 9, 26, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanTip.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this, R.color.tj_text_content_3)), 9, 26, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        mGunInfor.setText(spanTip);

        // Both tips are 18 characters long, which matches the fixed indices used in spanGun.
        spanATip = spanGun("车辆与 枪1 连接成功，请点击下一步");
        spanBTip = spanGun("车辆与 枪2 连接成功，请点击下一步");


        // The list must hold at least two guns. A gun with gunStatus 4 and gunConn 1 at launch is
        // marked busy and drawn disabled until a poll releases it.
        if (mQrScanData.pileInfor_2.list.get(0).gunStatus == 4 && mQrScanData.pileInfor_2.list.get(0).gunConn == 1) {
            mGunA.setCompoundDrawablesWithIntrinsicBounds(null, null, null, ContextCompat.getDrawable(this, R.drawable.ico_charging_gun_disabled));
            isGunAOccupy = true;
        }

        if (mQrScanData.pileInfor_2.list.get(1).gunStatus == 4 && mQrScanData.pileInfor_2.list.get(1).gunConn == 1) {
            mGunB.setCompoundDrawablesWithIntrinsicBounds(null, null, null, ContextCompat.getDrawable(this, R.drawable.ico_charging_gun_disabled));
            isGunBOccupy = true;
        }

        // The no-argument Handler binds to the looper of the thread creating it, here the main
        // thread. It is made in onCreate, so it exists before onStart posts to it.
        handler = new Handler();
    }

    /**
     * Styles the text in three runs like the gun-count text, with fixed ranges 0–4, 4–6 and 6–18.
     * In the two tips, range 4–6 is the gun label, shown at 14sp in the theme colour. The string
     * must be at least 18 characters long, or setSpan throws IndexOutOfBoundsException.
     */
    public SpannableString spanGun(String str) {
        SpannableString span = new SpannableString(str);
        span.setSpan(new AbsoluteSizeSpan(12, true), 0, 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        span.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this, R.color.tj_text_content_3)), 0, 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        span.setSpan(new AbsoluteSizeSpan(14, true), 4, 6, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        span.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this, R.color.tj_theme)), 4, 6, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        span.setSpan(new AbsoluteSizeSpan(12, true), 6, 18, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        span.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this, R.color.tj_text_content_3)), 6, 18, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        return span;
    }

    @Override
    protected void onStart() {
        // Polling starts only for a logged-in user. post runs the first request at once rather
        // than after the delay, and every onStart that follows an onStop restarts the loop.
        if (AppContext.getInstance().isLogin()) {
            mPolling = true;
            handler.post(runnable);
        }
        super.onStart();
    }

    @Override
    protected void onStop() {
        // mPolling is cleared first, so a response that arrives after onStop does not reschedule;
        // scheduleNextPoll checks the flag.
        mPolling = false;
        handler.removeCallbacks(runnable);
        super.onStop();
    }

    private void scheduleNextPoll() {
        if (mPolling) {
            // Removing callbacks before postDelayed keeps at most one run queued on this handler,
            // even when a callback's reschedule overlaps the post from onStart.
            handler.removeCallbacks(runnable);
            handler.postDelayed(runnable, DOUBLE_GUN_REFRESH);
        }
    }

    /**
     * Shows the given gun as not connected and disables Next, with the connect tip.
     */
    private void showGunDisconnected(TextView gun) {
        gun.setCompoundDrawablesWithIntrinsicBounds(null, null, null, ContextCompat.getDrawable(this, R.drawable.ico_charging_gun_disconnect));
        mTip.setVisibility(View.VISIBLE);
        mTip.setText(mTextTip);
        mConnect.setVisibility(View.VISIBLE);
        mLinearTip.setVisibility(View.GONE);
        mNext.setBackgroundResource(R.drawable.bg_main_button_sm_black);
        mNext.setClickable(false);
        isChoose = false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key shows the exit confirmation instead of leaving; other keys go to the
        // superclass.
        if (keyCode != KeyEvent.KEYCODE_BACK) return super.onKeyDown(keyCode, event);
        dialogTip();
        return true;
    }

    private void dialogTip() {
        // The dialog cannot be dismissed by back or an outside touch. Only OK finishes the screen;
        // Cancel just closes the dialog, and polling carries on.
        new AlertDialog.Builder(this).setTitle(R.string.common_dialog_tip)
                .setMessage("是否确定退出当前的操作？")
                .setCancelable(false)
                .setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                })
                .setNegativeButton(R.string.common_cancel, null)
                .create().show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.toolbar_back:
                dialogTip();
                break;
            // Selecting gun A sets isChoose, which keeps later both-usable polls from undoing the
            // choice, and enables Next.
            case R.id.layout_gunA:
                mCheckA.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.btn_checkbox_active));
                mCheckB.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.btn_checkbox_normal));
                mGunNum = 1;
                isChoose = true;
                mNext.setBackgroundResource(R.drawable.bg_main_button_lg_sprite_2);
                mNext.setClickable(true);
                break;
            // This mirrors gun A, with mGunNum set to 2.
            case R.id.layout_gunB:
                mCheckB.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.btn_checkbox_active));
                mCheckA.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.btn_checkbox_normal));
                mGunNum = 2;
                isChoose = true;
                mNext.setBackgroundResource(R.drawable.bg_main_button_lg_sprite_2);
                mNext.setClickable(true);
                break;
            case R.id.activity_connect:
                // Polling is not stopped here. It pauses through onStop if the help screen hides
                // this one, and resumes in onStart.
                Intent intent = new Intent(this, ActivityHelp.class);
                startActivity(intent);
                break;
            case R.id.textview_next:
                // This is reached only while Next is clickable, that is, after a gun has been
                // selected.
                goToCharging();
                break;
            default:
                break;
        }
    }

    private void goToCharging() {
        // Polling stops before the null check, so after the error toast no further polls run until
        // the next onStart.
        mPolling = false;
        handler.removeCallbacks(runnable);
        if (mQrScanData == null) {
            Toast.makeText(this, "参数错误，请返回重新连接！", Toast.LENGTH_SHORT).show();
            return;
        }
        // gunType 0 opens ActivityChargingAc and any other value opens ActivityChargingDc. With
        // mGunNum 2, index 1 (gun B) is read.
        if (mQrScanData.pileInfor_2.list.get(mGunNum - 1).gunType == 0) {
            //交流
            Intent intent = new Intent(ActivityDoubleGun.this, ActivityChargingAc.class);
            // Both branches pass the same three extras, and both finish this screen after starting
            // the next; only the target class differs.
            intent.putExtra("gunNum", mGunNum);
            intent.putExtra("JsonQrScan", mQrScanData);
            intent.putExtra("key_charge_action", 0);
            startActivity(intent);
            //关闭前页
            finish();
        } else {
            //直流
            Intent intent = new Intent(ActivityDoubleGun.this, ActivityChargingDc.class);
            intent.putExtra("gunNum", mGunNum);
            intent.putExtra("JsonQrScan", mQrScanData);
            intent.putExtra("key_charge_action", 0);
            startActivity(intent);
            //关闭前页
            finish();
        }
    }

    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // Every outcome except an invalid token ends in scheduleNextPoll. The loop therefore
            // continues only through these callbacks, never through a fixed timer.
            mRequest = APIForOkhttp.getScanData(mPileSn, new StringCallback() {

                @Override
                public void onError(Call call, Exception e, int id) {
                    // A failed request shows a toast and retries after the usual delay.
                    scheduleNextPoll();
                    Toast.makeText(ActivityDoubleGun.this, R.string.common_tip_resultfail,
                            Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onResponse(String json, int id) {
                    JsonPileScan result = GsonUtils.toBeanInt(JsonPileScan.class, json);
                    // An unparseable body shows a toast and still reschedules, so polling goes on.
                    if (result == null) {
                        Toast.makeText(ActivityDoubleGun.this, R.string.common_tip_resultnull,
                                Toast.LENGTH_SHORT).show();
                        scheduleNextPoll();
                        return;
                    }
                    // Status 4026 is handled exactly like OK.
                    if (result.status == GlobalResult.OK.getStatus() || result.status == 4026) {

                        // The polled list replaces mGunList. The code below reads indices 0 and 1,
                        // so the response must list at least two guns.
                        mGunList = result.data.pileInfor_2.list;

                        // The branches go by the occupancy flags first and the statuses second. A
                        // gun counts as usable when its gunStatus is 4, 5 or 7.
                        if (!isGunAOccupy && !isGunBOccupy) {
                            //枪Ａ与枪Ｂ均已连接
                            if ((mGunList.get(0).gunStatus == 4 || mGunList.get(0).gunStatus == 5 || mGunList.get(0).gunStatus == 7) &&
                                    (mGunList.get(1).gunStatus == 4 || mGunList.get(1).gunStatus == 5 || mGunList.get(1).gunStatus == 7)) {
                                //双枪可选
                                if (!isChoose) {
                                    mGunA.setCompoundDrawablesWithIntrinsicBounds(null, null, null, ContextCompat.getDrawable(ActivityDoubleGun.this, R.drawable.ico_charging_gun_connected));
                                    mGunB.setCompoundDrawablesWithIntrinsicBounds(null, null, null, ContextCompat.getDrawable(ActivityDoubleGun.this, R.drawable.ico_charging_gun_connected));
                                    mTip.setVisibility(View.GONE);
                                    mConnect.setVisibility(View.GONE);
                                    mLinearTip.setVisibility(View.VISIBLE);
                                    mCheckA.setVisibility(View.VISIBLE);
                                    mCheckB.setVisibility(View.VISIBLE);
                                    mRelateGunA.setClickable(true);
                                    mRelateGunB.setClickable(true);
                                    mNext.setBackgroundResource(R.drawable.bg_main_button_sm_black);
                                    mNext.setClickable(false);
                                }
                            } else {
                                // A lone usable gun is selected without a tap: mGunNum is set and
                                // Next enabled. isChoose is cleared, so the user is asked again if
                                // both guns later become usable. For example, A with status 5 and
                                // B with status 3 selects gun 1.
                                if ((mGunList.get(0).gunStatus == 4 || mGunList.get(0).gunStatus == 5 || mGunList.get(0).gunStatus == 7)) {
                                    //只有枪Ａ可以冲，则默认选择枪Ａ并立即充电
                                    mGunA.setCompoundDrawablesWithIntrinsicBounds(null, null, null, ContextCompat.getDrawable(ActivityDoubleGun.this, R.drawable.ico_charging_gun_connected));
                                    mGunB.setCompoundDrawablesWithIntrinsicBounds(null, null, null, ContextCompat.getDrawable(ActivityDoubleGun.this, R.drawable.ico_charging_gun_disconnect));
                                    mTip.setVisibility(View.VISIBLE);
                                    mTip.setText(spanATip);
                                    mConnect.setVisibility(View.GONE);
                                    mLinearTip.setVisibility(View.GONE);
                                    mCheckA.setVisibility(View.GONE);
                                    mCheckB.setVisibility(View.GONE);
                                    mRelateGunA.setClickable(false);
                                    mRelateGunB.setClickable(false);
                                    mNext.setBackgroundResource(R.drawable.bg_main_button_lg_sprite_2);
                                    mNext.setClickable(true);
                                    mGunNum = 1;
                                    isChoose = false;
                                } else if ((mGunList.get(1).gunStatus == 4 || mGunList.get(1).gunStatus == 5 || mGunList.get(1).gunStatus == 7)) {
                                    //只有枪Ｂ可以冲，则默认选择枪Ｂ并立即充电
                                    mGunA.setCompoundDrawablesWithIntrinsicBounds(null, null, null, ContextCompat.getDrawable(ActivityDoubleGun.this, R.drawable.ico_charging_gun_disconnect));
                                    mGunB.setCompoundDrawablesWithIntrinsicBounds(null, null, null, ContextCompat.getDrawable(ActivityDoubleGun.this, R.drawable.ico_charging_gun_connected));
                                    mTip.setVisibility(View.VISIBLE);
                                    mTip.setText(spanBTip);
                                    mConnect.setVisibility(View.GONE);
                                    mLinearTip.setVisibility(View.GONE);
                                    mCheckA.setVisibility(View.GONE);
                                    mCheckB.setVisibility(View.GONE);
                                    mRelateGunA.setClickable(false);
                                    mRelateGunB.setClickable(false);
                                    mNext.setBackgroundResource(R.drawable.bg_main_button_lg_sprite_2);
                                    mNext.setClickable(true);
                                    mGunNum = 2;
                                    isChoose = false;
                                } else {
                                    //两枪均未连接，提示连接充电枪
                                    mGunA.setCompoundDrawablesWithIntrinsicBounds(null, null, null, ContextCompat.getDrawable(ActivityDoubleGun.this, R.drawable.ico_charging_gun_disconnect));
                                    mGunB.setCompoundDrawablesWithIntrinsicBounds(null, null, null, ContextCompat.getDrawable(ActivityDoubleGun.this, R.drawable.ico_charging_gun_disconnect));
                                    mTip.setVisibility(View.VISIBLE);
                                    mConnect.setVisibility(View.VISIBLE);
                                    mLinearTip.setVisibility(View.GONE);
                                    mCheckA.setVisibility(View.GONE);
                                    mCheckB.setVisibility(View.GONE);
                                    mRelateGunA.setClickable(false);
                                    mRelateGunB.setClickable(false);
                                    mNext.setBackgroundResource(R.drawable.bg_main_button_sm_black);
                                    mNext.setClickable(false);
                                    mTip.setText(mTextTip);
                                    isChoose = false;
                                }
                            }
                        } else if (!isGunAOccupy && isGunBOccupy) {
                            // Only gun B is busy, so the checkboxes are hidden and only gun A can
                            // be offered.
                            mCheckA.setVisibility(View.GONE);
                            mCheckB.setVisibility(View.GONE);
                            mRelateGunA.setClickable(false);
                            mRelateGunB.setClickable(false);
                            // If A is usable it is selected automatically; otherwise
                            // showGunDisconnected resets the tip, the help link and Next.
                            if ((mGunList.get(0).gunStatus == 4 || mGunList.get(0).gunStatus == 5 || mGunList.get(0).gunStatus == 7)) {
                                mGunA.setCompoundDrawablesWithIntrinsicBounds(null, null, null, ContextCompat.getDrawable(ActivityDoubleGun.this, R.drawable.ico_charging_gun_connected));
                                mTip.setVisibility(View.VISIBLE);
                                mTip.setText(spanATip);
                                mConnect.setVisibility(View.GONE);
                                mLinearTip.setVisibility(View.GONE);
                                mNext.setBackgroundResource(R.drawable.bg_main_button_lg_sprite_2);
                                mNext.setClickable(true);
                                mGunNum = 1;
                                isChoose = false;
                            } else {
                                showGunDisconnected(mGunA);
                            }

                            // B is released only on status 3 (drawn disconnected) or 7 (drawn
                            // connected); any other status keeps it disabled. For example, with B
                            // busy at launch, a poll with A=4 and B=3 selects gun 1 and clears
                            // isGunBOccupy. The next poll with the same statuses then takes the
                            // only-A path of the first branch.
                            if (mGunList.get(1).gunStatus == 3) {//充电枪断开
                                mGunB.setCompoundDrawablesWithIntrinsicBounds(null, null, null, ContextCompat.getDrawable(ActivityDoubleGun.this, R.drawable.ico_charging_gun_disconnect));
                                isGunBOccupy = false;
                            } else if (mGunList.get(1).gunStatus == 7) {
                                mGunB.setCompoundDrawablesWithIntrinsicBounds(null, null, null, ContextCompat.getDrawable(ActivityDoubleGun.this, R.drawable.ico_charging_gun_connected));
                                isGunBOccupy = false;
                            } else {
                                mGunB.setCompoundDrawablesWithIntrinsicBounds(null, null, null, ContextCompat.getDrawable(ActivityDoubleGun.this, R.drawable.ico_charging_gun_disabled));
                            }

                        } else if (!isGunBOccupy && isGunAOccupy) {
                            // Only gun A is busy; this mirrors the previous branch, with B as the
                            // only gun on offer.
                            mCheckA.setVisibility(View.GONE);
                            mCheckB.setVisibility(View.GONE);
                            mRelateGunA.setClickable(false);
                            mRelateGunB.setClickable(false);
                            if ((mGunList.get(1).gunStatus == 4 || mGunList.get(1).gunStatus == 5 || mGunList.get(1).gunStatus == 7)) {
                                mGunB.setCompoundDrawablesWithIntrinsicBounds(null, null, null, ContextCompat.getDrawable(ActivityDoubleGun.this, R.drawable.ico_charging_gun_connected));
                                mTip.setVisibility(View.VISIBLE);
                                mTip.setText(spanBTip);
                                mConnect.setVisibility(View.GONE);
                                mLinearTip.setVisibility(View.GONE);
                                mNext.setBackgroundResource(R.drawable.bg_main_button_lg_sprite_2);
                                mNext.setClickable(true);
                                mGunNum = 2;
                                isChoose = false;
                            } else {
                                showGunDisconnected(mGunB);
                            }
                            // A is released the same way, on status 3 or 7, which moves the next
                            // poll to the first branch.
                            if (mGunList.get(0).gunStatus == 3) {//充电枪断开
                                mGunA.setCompoundDrawablesWithIntrinsicBounds(null, null, null, ContextCompat.getDrawable(ActivityDoubleGun.this, R.drawable.ico_charging_gun_disconnect));
                                isGunAOccupy = false;
                            } else if (mGunList.get(0).gunStatus == 7) {
                                mGunA.setCompoundDrawablesWithIntrinsicBounds(null, null, null, ContextCompat.getDrawable(ActivityDoubleGun.this, R.drawable.ico_charging_gun_connected));
                                isGunAOccupy = false;
                            } else {
                                mGunA.setCompoundDrawablesWithIntrinsicBounds(null, null, null, ContextCompat.getDrawable(ActivityDoubleGun.this, R.drawable.ico_charging_gun_disabled));
                            }

                        } else {//即GunA和GunB全禁用了
                            // With both guns busy, Next stays off whatever the statuses are. Each
                            // gun is released on its own, so releasing one sends the next poll
                            // into a one-busy branch.
                            mTip.setVisibility(View.VISIBLE);
                            mTip.setText(mTextTip);
                            mConnect.setVisibility(View.VISIBLE);
                            mLinearTip.setVisibility(View.GONE);
                            mCheckA.setVisibility(View.GONE);
                            mCheckB.setVisibility(View.GONE);
                            mRelateGunA.setClickable(false);
                            mRelateGunB.setClickable(false);
                            mNext.setBackgroundResource(R.drawable.bg_main_button_sm_black);
                            mNext.setClickable(false);
                            isChoose = false;

                            //恢复当前的枪状态
                            if (mGunList.get(0).gunStatus == 3) {
                                mGunA.setCompoundDrawablesWithIntrinsicBounds(null, null, null, ContextCompat.getDrawable(ActivityDoubleGun.this, R.drawable.ico_charging_gun_disconnect));
                                isGunAOccupy = false;
                            } else if (mGunList.get(0).gunStatus == 7) {
                                mGunA.setCompoundDrawablesWithIntrinsicBounds(null, null, null, ContextCompat.getDrawable(ActivityDoubleGun.this, R.drawable.ico_charging_gun_connected));
                                isGunAOccupy = false;
                            } else {
                                mGunA.setCompoundDrawablesWithIntrinsicBounds(null, null, null, ContextCompat.getDrawable(ActivityDoubleGun.this, R.drawable.ico_charging_gun_disabled));
                            }

                            if (mGunList.get(1).gunStatus == 3) {//充电枪断开
                                mGunB.setCompoundDrawablesWithIntrinsicBounds(null, null, null, ContextCompat.getDrawable(ActivityDoubleGun.this, R.drawable.ico_charging_gun_disconnect));
                                isGunBOccupy = false;
                            } else if (mGunList.get(1).gunStatus == 7) {
                                mGunB.setCompoundDrawablesWithIntrinsicBounds(null, null, null, ContextCompat.getDrawable(ActivityDoubleGun.this, R.drawable.ico_charging_gun_connected));
                                isGunBOccupy = false;
                            } else {
                                mGunB.setCompoundDrawablesWithIntrinsicBounds(null, null, null, ContextCompat.getDrawable(ActivityDoubleGun.this, R.drawable.ico_charging_gun_disabled));
                            }
                        }

                        // All four occupancy branches reach this single reschedule.
                        scheduleNextPoll();
                    } else if (result.status == GlobalResult.TOKEN_INVALID.getStatus()) {
                        // There is no reschedule on this path: the queued run is removed, the
                        // login state is cleared and the login screen opens. mPolling stays set
                        // until onStop.
                        handler.removeCallbacks(runnable);
                        AppContext.getInstance().clearLoginState();
                        jumpToLogin(ActivityDoubleGun.this, true);
                    } else {
                        // Any other status shows the server's message and keeps polling.
                        Toast.makeText(ActivityDoubleGun.this, result.message, Toast.LENGTH_SHORT).show();
                        scheduleNextPoll();
                    }
                }

                // This only delegates; rescheduling happens in onError and onResponse.
                @Override
                public void onAfter(int id) {
                    super.onAfter(id);
                }
            });
        }
    };
}
