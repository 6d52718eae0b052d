/*
 * Drives one AC charging session screen, entered either already charging (action 1) or waiting to
 * start (action 0), filling the readout from intent extras and starting or stopping charging
 * through APIForCharge. While charging, the refreshThread Runnable polls the pile on the
 * main-thread Handler, normally every 5000 ms. Each reply either rebinds the gauges through
 * bindGunData, which schedules the next poll, or ends the session through StopState and a result
 * or bill dialog whose dismissal finishes the activity. Click handlers and network callbacks share
 * handler, mPileSn, mGunNum and mMainRequest, so setupData must set these before any poll is
 * posted. Each stop path removes pending refreshThread callbacks before acting.
 */
package com.lanmevia.chargestation.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.PaintDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.lanmevia.chargestation.R;
import com.lanmevia.chargestation.api.APIForCharge;
import com.lanmevia.chargestation.base.EBaseActivity;
import com.lanmevia.chargestation.bean.JsonChargeRefresh;
import com.lanmevia.chargestation.bean.JsonPileTariff;
import com.lanmevia.chargestation.bean.JsonQrScan;
import com.lanmevia.chargestation.dialog.DialogBill;
import com.lanmevia.chargestation.dialog.DialogResult;
import com.lanmevia.chargestation.net.EHttpResponse;
import com.lanmevia.chargestation.util.GlobalResult;
import com.lanmevia.chargestation.util.GsonUtils;

import java.util.Locale;

/**
 * Acts as its own click listener for the back, price, stop, full and custom controls, dispatched
 * by view id in onClick.
 */
public class ActivityChargingAC extends EBaseActivity implements View.OnClickListener {

    public static final String TAG = ActivityChargingAC.class.getSimpleName();
    /**
     * Intent extra whose int value picks the entry mode; a missing extra reads as -1, which
     * setupData treats as invalid and finishes.
     */
    public static final String KEY_CHARGE_ACTION = "key_charge_action";

    public static final int CHARGE_ACTION_WAIT = 0;
    public static final int CHARGE_ACTION_CHARGING = 1;
    /**
     * Delay in milliseconds before each repeated poll, used by every postDelayed of refreshThread.
     */
    public static final int ALTERNAT_DATA_REFRESH = 5000;
    private ProgressDialog mPDialog;
    private String mPileSn;
    /**
     * Number of consecutive gun state 10 replies, compared against the retry limit.
     */
    private int mCount = 0;
    private Handler handler;
    /**
     * Set in onDestroy and checked at the top of refreshThread, so a poll posted by a late
     * callback returns without sending a request.
     */
    private boolean mDestroyed;
    private String mGunNum;
    /**
     * Result dialog; once non-null it blocks both chargeStateDialog and showBillDialog from
     * opening another dialog.
     */
    private DialogResult mDialog;
    private DialogBill mBill;
    /**
     * Method and limit returned by ActivityCustomCharge; -1 marks a missing value and blocks the
     * start request.
     */
    private int mIntMethod, mIntLimit;
    /**
     * Request code passed to startActivityForResult and matched again in onActivityResult.
     */
    public static final int REQUEST_CODE = 30376;

    // view
    private ImageView mBack, mOuterRing, mInnerRing, mLayer, mChargeBox;
    private TextView mTip, mTitle, mTimeprice;
    private TextView mPerformance, mVoltage, mCurrent;//桩类型、电压、电流
    private TextView mService, mUnit, mModel;//服务价 单位
    private TextView mElectricity, mCost, mPrice;//电量、费用、电价
    private TextView mFull, mCustom, mStop;

    // 传过来的实体类
    private JsonQrScan mPointInfor;
    private JsonPileTariff tariff;
    // 电价弹出框
    private PopupWindow pop;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_charging_ac);

        setupView();
        setupData();
    }

    @Override
    protected void onDestroy() {
        mDestroyed = true;
        // Drops any delayed poll still queued; mDestroyed covers one a callback posts afterwards.
        handler.removeCallbacks(refreshThread);
        super.onDestroy();
    }

    public void setupView() {
        mBack = (ImageView) findViewById(R.id.toolbar_back);
        mBack.setOnClickListener(this);

        mTip = (TextView) findViewById(R.id.tip);
        mTitle = (TextView) findViewById(R.id.title);
        mPerformance = (TextView) findViewById(R.id.performance);
        mVoltage = (TextView) findViewById(R.id.voltage);
        mCurrent = (TextView) findViewById(R.id.current);
        mElectricity = (TextView) findViewById(R.id.electricity);
        mCost = (TextView) findViewById(R.id.cost);
        mPrice = (TextView) findViewById(R.id.electricit_price);
        mService = (TextView) findViewById(R.id.service_price);
        mTimeprice = (TextView) findViewById(R.id.show_price);
        mUnit = (TextView) findViewById(R.id.unit);
        // 下划线
        mTimeprice.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        mTimeprice.setOnClickListener(this);

        mOuterRing = (ImageView) findViewById(R.id.outer_ring);
        mInnerRing = (ImageView) findViewById(R.id.inner_ring);
        mLayer = (ImageView) findViewById(R.id.layer);
        mChargeBox = (ImageView) findViewById(R.id.charge_box);
        mFull = (TextView) findViewById(R.id.automatic_full);
        mFull.setOnClickListener(this);
        mCustom = (TextView) findViewById(R.id.custom_charge);
        mCustom.setOnClickListener(this);
        mModel = (TextView) findViewById(R.id.model);
        mStop = (TextView) findViewById(R.id.stop);
        mStop.setOnClickListener(this);
    }

    private void setupData() {
        handler = new Handler();
        // Only 0 and 1 are handled; any other value, including the -1 default, shows a toast and
        // finishes.
        int action = getIntent().getIntExtra(KEY_CHARGE_ACTION, -1);
        if (action == CHARGE_ACTION_CHARGING) {
            //直接进入
            startCharge();

            mPileSn = getIntent().getStringExtra("pileSn");
            tariff = getIntent().getParcelableExtra("tariff");
            // Gun number is zero-padded to two digits, so extra 1 (also the default) becomes "01"
            // and 12 stays "12".
            mGunNum = String.format("%02d", getIntent().getIntExtra("gunNum", 1));

            // First poll runs at once instead of waiting 5000 ms.
            handler.post(refreshThread);
        } else if (action == CHARGE_ACTION_WAIT) {
            mPointInfor = getIntent().getParcelableExtra("JsonQrScan");
            tariff = mPointInfor.tariff;
            mGunNum = String.format("%02d", getIntent().getIntExtra("gunNum", 1));

            // Pile type picks the placeholders: types 2 and 6 show one voltage and current, types
            // 3 and 7 show three slash-joined values, and 6 and 7 add the gun number to the label.
            if (mPointInfor.pileType == 2) {
                mPerformance.setText("单相交流");
                mVoltage.setText("0.0");
                mCurrent.setText("0.00");

            } else if (mPointInfor.pileType == 3) {
                //三相充电桩
                mPerformance.setText("三相交流");
                mVoltage.setText("0.0/0.0/0.0");
                mCurrent.setText("0.00/0.00/0.00");
            } else if (mPointInfor.pileType == 6) {//单相交流桩
                mPerformance.setText("单相交流(枪" + mGunNum + ")");
                mVoltage.setText("0.0");
                mCurrent.setText("0.00");
            } else if (mPointInfor.pileType == 7) {//三相交流桩
                mPerformance.setText("三相交流(枪" + mGunNum + ")");
                mVoltage.setText("0.0/0.0/0.0");
                mCurrent.setText("0.00/0.00/0.00");
            } else {
                mPerformance.setText("未知类型");
                mVoltage.setText("0.0");
                mCurrent.setText("0.00");
            }

            // Energy and cost start at zero; the service price below is held in hundredths and
            // divided by 100.0, so 150 shows as 1.50.
            mElectricity.setText("0.00");
            mCost.setText("0.00");// 实时费用和计算费用

            // 服务费单位：1-元/次 2-元/10分钟 3-元/度
            mService.setText(String.format(Locale.CHINA, "%.2f", mPointInfor.tariff.servicePrice / 100.0));
            // Any serviceTypeEnum other than 2 or 3 falls back to the per-session unit, the same
            // as 1.
            if (mPointInfor.tariff.serviceTypeEnum == 1) {
                mUnit.setText("元/次");
            } else if (mPointInfor.tariff.serviceTypeEnum == 2) {
                mUnit.setText("元/10分钟");
            } else if (mPointInfor.tariff.serviceTypeEnum == 3) {
                mUnit.setText("元/度");
            } else {
                mUnit.setText("元/次");
            }

            // The underlined price link only appears for priceTypeEnum 2, since only then does the
            // price table differ by time.
            if (mPointInfor.priceTypeEnum == 2) {// 2-分时电价(只有分时电价需要显示)
                mTimeprice.setVisibility(View.VISIBLE);
            } else {
                mTimeprice.setVisibility(View.GONE);
            }

            //调用获取当前时刻电价
            String mCurrentPrice = tariff.compareTime();
            // tariff was just taken from mPointInfor, so compareTime reads the same tariff shown
            // in the popup.
            mPrice.setText(mCurrentPrice);
            // Start and stop requests need mPileSn, so waiting mode must set it before any button
            // is used.
            mPileSn = mPointInfor.pileSn;
        } else {
            Toast.makeText(this, "缺少必要的参数！", Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back key stops polling before finishing; the key still goes to the superclass, so its
        // default handling also runs.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            handler.removeCallbacks(refreshThread);
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.toolbar_back://返回
                handler.removeCallbacks(refreshThread);
                finish();
                break;
            case R.id.show_price:// 当前时刻的电价点击
                showTimePrice();
                break;
            case R.id.stop://停止充电
                // Polling is paused while the stop request is pending, so no refresh reply can
                // change the screen or open a dialog in the meantime.
                handler.removeCallbacks(refreshThread);
                mPDialog = new ProgressDialog(this);
                mPDialog.setCancelable(false);
                mPDialog.setMessage("正在请求停止充电...");
                // 点击取消则取消请求并恢复刷新
                mPDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "取消", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancel drops the stop request if one was made and restarts polling,
                        // returning to the charging view.
                        if (mMainRequest != null) {
                            mMainRequest.cancel();
                        }
                        handler.post(refreshThread);
                    }
                });
                mPDialog.show();
                // 点击外部不消失
                mPDialog.setCanceledOnTouchOutside(false);
                // 请求停止充电
                mMainRequest = APIForCharge.stopCharge(mPileSn, mGunNum, mStopResponse);
                break;
            case R.id.automatic_full: // 自动充满
                showMyProgressDialog(true, false, "正在请求......");
                // Sends method "4" with no limit; mResponse handles the reply and the progress
                // dialog is closed in its onEFinish.
                mMainRequest = APIForCharge.startCharge(mPileSn, "4", null, mGunNum, mResponse);
                break;
            case R.id.custom_charge:// 自定义充电
                Intent intent = new Intent(this, ActivityCustomCharge.class);
                intent.putExtra("JsonQrScan", mPointInfor);
                // The chosen method and limit come back through onActivityResult under
                // REQUEST_CODE.
                startActivityForResult(intent, REQUEST_CODE);
                break;
        }
    }

    /**
     * 获取充电阶梯电价的数据
     */

    public void showTimePrice() {
        // With no tariff the click does nothing.
        if (tariff != null) {
            //获取电价阶梯串
            LayoutInflater inflater = getLayoutInflater();
            View view = inflater.inflate(R.layout.pop_pile_time_price, new LinearLayout(this), false);
            TextView textview = (TextView) view.findViewById(R.id.textview_pile_time_price);
            // timePrices returns HTML markup, so it is rendered through Html.fromHtml rather than
            // set as plain text.
            String str = tariff.timePrices();
            textview.setText(Html.fromHtml(str));
            // Measuring with unspecified size gives the popup's natural width, needed to center it
            // before it is shown.
            view.measure(0, 0);
            int popwidth = view.getMeasuredWidth();
            pop = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            pop.setFocusable(true);// 使其聚集
            pop.setOutsideTouchable(true);// 设置允许在外点击消失
            // 透明背景
            pop.setBackgroundDrawable(new PaintDrawable(Color.TRANSPARENT));
            //获取测量点击View的位置
            int[] locations = new int[2];
            mTimeprice.getLocationOnScreen(locations);
            //弹出框居中
            pop.showAtLocation(mTimeprice, Gravity.NO_GRAVITY, locations[0] + mTimeprice.getWidth() / 2 - popwidth / 2, locations[1] + mTimeprice.getHeight());
        }
    }

    //点击开始充电-----充电时
    public void startCharge() {
        // 枪的转圈动画
        Animation mOuter = AnimationUtils.loadAnimation(this, R.anim.alternate_image_clockwise);
        Animation mInner = AnimationUtils.loadAnimation(this, R.anim.alternate_image_anticlockwise);
        Animation mLay = AnimationUtils.loadAnimation(this, R.anim.alternate_image_alpha);
        // A linear interpolator keeps the rings turning at constant speed instead of easing at
        // each cycle.
        LinearInterpolator lin = new LinearInterpolator();
        mOuter.setInterpolator(lin);
        mInner.setInterpolator(lin);
        mLay.setInterpolator(lin);
        // 充电时外圈和背景图片发生改变
        mOuterRing.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ani_charging_box_outer_ring));
        mChargeBox.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.bg_charging_box_ac_background_mask));
        // The rings only animate when all three animations loaded.
        if (mOuter != null && mInner != null && mLay != null) {
            mOuterRing.startAnimation(mOuter);
            mInnerRing.startAnimation(mInner);
            mLayer.startAnimation(mLay);
        }
        // Swaps the controls to the charging set; StopState does the reverse.
        mTitle.setText("充电中");
        mModel.setVisibility(View.VISIBLE);
        mStop.setVisibility(View.VISIBLE);
        mFull.setVisibility(View.GONE);
        mCustom.setVisibility(View.GONE);
    }

    /**
     * 非充电状态  ----点击启动充电-----点击充电
     */
    private final EHttpResponse mResponse = new EHttpResponse() {
        @Override
        public void onEResponse(String jsonResult) {
            // On OK the charging look is applied, the mode label is built by
            // ActivityChargingDC.getChargeMethodSpan from the returned method and limit, and
            // polling starts; a null parse or another status only shows a toast.
            JsonChargeRefresh result = GsonUtils.toBean(JsonChargeRefresh.class, jsonResult);
            if (result == null) {
                Toast.makeText(ActivityChargingAC.this, R.string.common_tip_rusultzero, Toast.LENGTH_SHORT).show();
            } else if (result.status == GlobalResult.OK.getStatus()) {
                // 开始充电动画
                startCharge();
                mModel.setText(ActivityChargingDC.getChargeMethodSpan(result.chargeMethod,result.chargeLimit));
                // Polling starts only after a successful start reply, never on failure.
                handler.post(refreshThread);
            } else {
                Toast.makeText(ActivityChargingAC.this, result.message, Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onEErrorResponse(VolleyError error) {
            Log.d(TAG, error.getMessage(), error.getCause());
            // Network errors only toast; the screen stays in the waiting state.
            Toast.makeText(ActivityChargingAC.this, R.string.common_tip_resultnull, Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onEFinish() {
            // Runs after either callback, closing the progress dialog opened by the click that
            // sent the request.
            dismissMyProgressDialog();
        }
    };
    // 定时刷新数据
    Runnable refreshThread = new Runnable() {

        @Override
        public void run() {
            // Clears any other queued copy of this Runnable, so posts from several paths never
            // build two poll chains.
            handler.removeCallbacks(this);
            if (mDestroyed) {
                return;
            }
            // Each poll is one request; the next poll is scheduled only inside these callbacks, so
            // any branch that does not reschedule ends polling.
            APIForCharge.refreshCharge(mPileSn, new EHttpResponse() {
                @Override
                public void onEResponse(String jsonResult) {
                    JsonChargeRefresh refreshResult = GsonUtils.toBean(JsonChargeRefresh.class, jsonResult);
                    // An unparsable reply keeps the animation, shows a red tip and retries after
                    // 5000 ms.
                    if (refreshResult == null) {
                        mTip.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                        mTip.setText("获取服务器数据为空");
                        mTip.setTextColor(Color.rgb(255, 0, 0));
                        handler.postDelayed(refreshThread, ALTERNAT_DATA_REFRESH);
                    } else if (refreshResult.status == GlobalResult.OK.getStatus()) {//正常刷新
                        //正在充电中
                        if (refreshResult.getGunState() == 4) {
                            // Gun state 4 clears the state-10 counter; bindGunData redraws the
                            // readout and schedules the next poll.
                            mCount = 0;
                            bindGunData(refreshResult);
                        } else if (refreshResult.getGunState() == 7) {
                            // State 7 also clears the counter and keeps polling with only the tip
                            // changed.
                            mCount = 0;
                            mTip.setText("等待充电中");
                            handler.postDelayed(refreshThread, ALTERNAT_DATA_REFRESH);
                        } else if (refreshResult.getGunState() == 10) {
                            // mCount counts consecutive state-10 replies and is reset by state 4
                            // or 7. The first four replies raise it from 0 to 4 and retry
                            // 5000 ms later each time. The fifth reply stops the session and shows
                            // the dialog.
                            if (mCount >= 4) {
                                StopState();
                                chargeStateDialog("充电提示", "桩无法与服务器通信，若要终止停电请按紧急停电按钮");
                            } else {
                                mCount++;
                                handler.postDelayed(refreshThread, ALTERNAT_DATA_REFRESH);
                            }
                        } else {
                            // Any gun state other than 4, 7 and 10 ends the session with a result
                            // dialog and no further polling.
                            StopState();
                            chargeStateDialog("充电结束", "稍后请到->我的钱包 查看账单");
                        }
                    } else if (refreshResult.status == GlobalResult.CHARGE_FINISH_OK.getStatus()) {//充电完成----弹出对话框
                        // Finished-charge status shows the bill built from this reply instead of a
                        // text dialog.
                        StopState();
                        showBillDialog(refreshResult);
                    } else if (refreshResult.status == GlobalResult.CHARGE_FINISH_NETWORK.getStatus()) {
                        StopState();
                        chargeStateDialog("充电结束", "网络延迟。稍后请到->我的钱包 查看账单");
                    } else if (refreshResult.status == GlobalResult.TOKEN_INVALID.getStatus()
                            || refreshResult.status == GlobalResult.TOKEN_REQUIRED.getStatus()) {
                        // Token failures jump to login without rescheduling, so polling stops
                        // here.
                        jumpToLogin(ActivityChargingAC.this, true);
                    } else {
                        // Any other status opens a dialog but leaves the charging view as it is;
                        // polling is not rescheduled.
                        chargeStateDialog("充电提示", refreshResult.message);
                    }
                }

                @Override
                public void onEErrorResponse(VolleyError error) {
                    Log.d(TAG, error.getMessage(), error.getCause());
                    mTip.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                    mTip.setText("无法获取服务器数据，请检查当前网络");
                    mTip.setTextColor(Color.rgb(255, 0, 0));
                    // Network errors keep the session view and retry after 5000 ms, with no retry
                    // limit.
                    handler.postDelayed(refreshThread, ALTERNAT_DATA_REFRESH);
                }

                @Override
                public void onEFinish() {
                    // Called after every poll, it closes the progress dialog left by a start or
                    // custom request.
                    dismissMyProgressDialog();
                }
            });
        }
    };

    // 点击停止充电按钮
    private final EHttpResponse mStopResponse = new EHttpResponse() {

        @Override
        public void onEResponse(String jsonResult) {
            // A null parse leaves the progress dialog to onEFinish and resumes polling, keeping
            // the charging view.
            JsonChargeRefresh stopResult = GsonUtils.toBean(JsonChargeRefresh.class, jsonResult);
            if (stopResult == null) {
                Toast.makeText(ActivityChargingAC.this, R.string.common_tip_rusultzero, Toast.LENGTH_SHORT).show();
                handler.post(refreshThread);
            } else if (stopResult.status == GlobalResult.OK.getStatus()) {// 停止充电成功
                // Success ends the session and shows the bill from the stop reply.
                mPDialog.dismiss();
                StopState();
                showBillDialog(stopResult);
            } else if (stopResult.status == GlobalResult.CHARGE_FINISH_NETWORK.getStatus()) {
                mPDialog.dismiss();
                StopState();
                chargeStateDialog("充电结束", "网络延迟。稍后请到->我的钱包 查看账单");
            } else if (stopResult.status == GlobalResult.CHARGE_FINISH_STOP.getStatus()) {//充电完成-->停止-弹出对话框
                // 从Handler计时器取消掉循环发送的消息
                handler.removeCallbacks(refreshThread);
                // StopState also removes callbacks, so the explicit removal above it is repeated.
                StopState();
                chargeStateDialog("充电结束", "充电已完成,请到->我的钱包 查看账单");
            } else {//其它情况
                Toast.makeText(ActivityChargingAC.this, stopResult.message, Toast.LENGTH_SHORT).show();
                // Other statuses show the server message and resume polling, as if stop had not
                // been pressed.
                handler.post(refreshThread);
            }
        }

        @Override
        public void onEErrorResponse(VolleyError error) {
            Log.d(TAG, error.getMessage(), error.getCause());
            mPDialog.dismiss();
            Toast.makeText(ActivityChargingAC.this, R.string.common_tip_resultnull, Toast.LENGTH_SHORT).show();
            // A failed stop request resumes polling so the screen keeps tracking the session.
            handler.post(refreshThread);
        }

        @Override
        public void onEFinish() {
            // Closes the stop progress dialog after any reply; mPDialog is null when no stop was
            // sent.
            if (mPDialog != null)
                mPDialog.dismiss();
        }

    };


    /**
     * 重新绑定枪口数据 单相交流：type = 2                  三相交流：type = 3
     * 单相交流：type = 6（有枪序）   三相交流：type = 7(有枪序)
     *
     * @param refreshResult
     */
    public void bindGunData(JsonChargeRefresh refreshResult) {
        // 正常充电
        mTip.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        // finishTime is shown as the number of minutes charged so far.
        mTip.setText("正在充电，已充 " + refreshResult.finishTime + " 分钟，充电完成后会通知您");
        mTip.setTextColor(ContextCompat.getColor(this, R.color.tj_text_content_6));

        if (refreshResult.pileType == 2) {
            mPerformance.setText("单相交流");
            // Voltage uses one decimal and current two, with Locale.CHINA, so 220.46 shows as
            // 220.5 and 15.678 as 15.68.
            mVoltage.setText(String.format(Locale.CHINA, "%.1f", refreshResult.voltage));
            mCurrent.setText(String.format(Locale.CHINA, "%.2f", refreshResult.current));
        } else if (refreshResult.pileType == 3) {//三相充电桩
            mPerformance.setText("三相交流");
            // Three-phase piles join phases A, B and C with "/", matching the placeholder layout
            // set in setupData.
            mVoltage.setText(String.format(Locale.CHINA, "%.1f", refreshResult.voltage) + "/" + String.format(Locale.CHINA, "%.1f", refreshResult.voltage_B) + "/" + String.format(Locale.CHINA, "%.1f", refreshResult.voltage_C));
            mCurrent.setText(String.format(Locale.CHINA, "%.2f", refreshResult.current) + "/" + String.format(Locale.CHINA, "%.2f", refreshResult.current_B) + "/" + String.format(Locale.CHINA, "%.2f", refreshResult.current_C));
        } else if (refreshResult.pileType == 6) {//单相交流充电桩
            // Gun-numbered types use gunNun from the reply, not the locally formatted mGunNum.
            mPerformance.setText("单相交流(枪" + refreshResult.gunNun + ")");
            mVoltage.setText(String.format(Locale.CHINA, "%.1f", refreshResult.voltage));
            mCurrent.setText(String.format(Locale.CHINA, "%.2f", refreshResult.current));
        } else if (refreshResult.pileType == 7) {//三相交流充电桩
            mPerformance.setText("三相交流(枪" + refreshResult.gunNun + ")");
            mVoltage.setText(String.format(Locale.CHINA, "%.1f", refreshResult.voltage) + "/" + String.format(Locale.CHINA, "%.1f", refreshResult.voltage_B) + "/" + String.format(Locale.CHINA, "%.1f", refreshResult.voltage_C));
            mCurrent.setText(String.format(Locale.CHINA, "%.2f", refreshResult.current) + "/" + String.format(Locale.CHINA, "%.2f", refreshResult.current_B) + "/" + String.format(Locale.CHINA, "%.2f", refreshResult.current_C));
        } else {//默认-----
            mPerformance.setText("未知");
            mVoltage.setText(String.format(Locale.CHINA, "%.1f", refreshResult.voltage));
            mCurrent.setText(String.format(Locale.CHINA, "%.2f", refreshResult.current));
        }

        // Refreshed again each poll, since the reply's price type can differ from the scanned one.
        if (refreshResult.priceTypeEnum == 2) {// 2-分时电价(只有分时电价需要显示)
            mTimeprice.setVisibility(View.VISIBLE);
        } else {
            mTimeprice.setVisibility(View.GONE);
        }

        // Energy and cost are formatted to two decimals each time.
        mElectricity.setText(String.format(Locale.CHINA, "%.2f", refreshResult.quantity));
        mCost.setText(String.format(Locale.CHINA, "%.2f", refreshResult.chargeMoney));

        // Same hundredths conversion and unit fallback as setupData, now from the reply's tariff.
        mService.setText(String.format(Locale.CHINA, "%.2f", refreshResult.tariff.servicePrice / 100.0));
        if (refreshResult.tariff.serviceTypeEnum == 1) {
            mUnit.setText("元/次");
        } else if (refreshResult.tariff.serviceTypeEnum == 2) {
            mUnit.setText("元/10分钟");
        } else if (refreshResult.tariff.serviceTypeEnum == 3) {
            mUnit.setText("元/度");
        } else {
            mUnit.setText("元/次");
        }
        mModel.setText(ActivityChargingDC.getChargeMethodSpan(refreshResult.chargeMethod,refreshResult.chargeLimit));

        //调用获取当前时刻电价
        String mCurrentPrice = refreshResult.tariff.compareTime();
        mPrice.setText(mCurrentPrice);

        // This is the only place the poll continues for gun state 4; leaving it out would stop
        // updates after one refresh.
        handler.postDelayed(refreshThread, ALTERNAT_DATA_REFRESH);
    }

    /**
     * 恢复未充电状态
     */
    public void StopState() {
        // Stopping the animations first lets the static drawables below show without motion.
        mOuterRing.clearAnimation();
        mInnerRing.clearAnimation();
        mLayer.clearAnimation();
        // 恢复外圈和背景图片
        mOuterRing.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.bg_charging_box_outer_ring));
        mChargeBox.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.bg_charging_box_ac_background));
        mModel.setVisibility(View.GONE);
        mStop.setVisibility(View.GONE);
        mFull.setVisibility(View.VISIBLE);
        mCustom.setVisibility(View.VISIBLE);
        mTitle.setText("启动充电");

        // Labels match by prefix, so a label with a gun suffix, such as "三相交流(枪01)", still
        // selects its own placeholders.
        if (mPerformance.getText().toString().startsWith("单相交流")) {
            // Resets to placeholders with the same shape as the last reading.
            mVoltage.setText("0.0");
            mCurrent.setText("0.00");
        } else if (mPerformance.getText().toString().startsWith("三相交流")) {
            mVoltage.setText("0.0/0.0/0.0");
            mCurrent.setText("0.00/0.00/0.00");
        } else {
            mVoltage.setText("0.0");
            mCurrent.setText("0.00");
        }

        mElectricity.setText("0.00");
        mCost.setText("0.00");
        // Restores the tip icon that the charging paths cleared.
        mTip.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(this, R.drawable.ico_charging_msg_tip), null, null, null);
        mTip.setText("已连接车辆，等待启动充电");

        // Removing the poll here lets every end-of-session path stop polling with one call.
        handler.removeCallbacks(refreshThread);
    }
    //回调代码--- 接收到另一个activity 传过来的结果（模式，限制）
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a RESULT_OK reply for REQUEST_CODE starts charging; cancel leaves the screen
        // unchanged.
        if (requestCode == REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            mIntMethod = data.getIntExtra("mMethod", -1);
            mIntLimit = data.getIntExtra("mSelect", -1);
            // Both values are required; either one missing skips the request with no message.
            if (mIntMethod != -1 && mIntLimit != -1) {
                showMyProgressDialog(true, false, "正在请求中......");
                // Method and limit are sent as decimal strings, so 2 and 30 become "2" and "30".
                mMainRequest = APIForCharge.startCharge(mPileSn, "" + mIntMethod, "" + mIntLimit, mGunNum, mResponse);
            }
        }
    }



    //充电过程中的弹出框
    private void chargeStateDialog(String mTitle, String msg) {

        // Only the first call shows a dialog; later calls while one exists are ignored, so
        // repeated end states give one dialog.
        if (mDialog == null) {
            mDialog = new DialogResult(this, true, mTitle, msg);
            mDialog.show();
            mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    // Dismissing the result dialog also closes any bill and finishes the activity.
                    if (mBill != null) {
                        mBill.dismiss();
                    }
                    finish();
                }
            });
        }
    }

    /**
     * 显示充电账单
     * @param mResult
     */
    public void showBillDialog(final JsonChargeRefresh mResult) {
        // Guarded by mDialog, so a bill is not shown once a result dialog exists.
        if (mDialog == null) {
            mBill = new DialogBill(this, mResult);
            mBill.show();
            mBill.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    // Dismissing the bill closes any result dialog and finishes, so the screen
                    // ends whichever dialog is closed.
                    if (mDialog != null) {
                        mDialog.dismiss();
                    }
                    finish();
                }
            });
        }
    }
}
