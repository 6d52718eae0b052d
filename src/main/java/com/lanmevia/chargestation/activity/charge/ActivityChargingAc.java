/*
 * Runs the charging screen for one gun of a charge pile, entered either idle (waiting for the user
 * to pick a mode) or already charging, as the launch intent's action extra selects. A start
 * request, either charge-until-full or a mode picked in ActivityCustomCharge, returns an order
 * number. The order number drives refreshThread, which polls every five seconds on mHandler and
 * redraws voltage, current, energy and cost. Each poll's order status decides whether to keep
 * polling, fall back to the idle look, or query the finished order. The query ends in a bill
 * dialog or a result dialog, and dismissing either one sets result 3376 and closes the screen.
 * orderNo, mChargeType/mChargeNum, mRequest and the mDestroyed flag are shared by the click
 * handlers and the network callbacks.
 */
package com.lanmevia.chargestation.activity.charge;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.PaintDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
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

import com.lanmevia.chargestation.R;
import com.lanmevia.chargestation.api.APIForOkhttp;
import com.lanmevia.chargestation.base.BaseActivity;
import com.lanmevia.chargestation.bean.JsonBase;
import com.lanmevia.chargestation.bean.JsonChargeRefresh;
import com.lanmevia.chargestation.bean.JsonOrder;
import com.lanmevia.chargestation.bean.JsonPileScan;
import com.lanmevia.chargestation.bean.JsonPileTariff;
import com.lanmevia.chargestation.bean.JsonStartCharge;
import com.lanmevia.chargestation.dialog.DialogBill;
import com.lanmevia.chargestation.dialog.DialogResult;
import com.lanmevia.chargestation.util.CheckUtil;
import com.lanmevia.chargestation.util.GlobalResult;
import com.lanmevia.chargestation.util.GsonUtils;
import com.zhy.http.okhttp.callback.Callback;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Call;

/**
 * @function: 条件充电(直流和交流)
 **/
public class ActivityChargingAc extends BaseActivity implements View.OnClickListener {
    public static final String TAG = ActivityChargingAc.class.getSimpleName();
    /**
     * Values of the KEY_CHARGE_ACTION extra read by judgeChargeState; any other value, including
     * an absent extra (read as -1), closes the screen.
     */
    public static final int CHARGE_ACTION_WAIT = 0;//等待扫码
    public static final int CHARGE_ACTION_CHARGING = 1;//直接进行充电
    /**
     * Sent with startActivityForResult to ActivityCustomCharge and matched again in
     * onActivityResult.
     */
    public static final int REQUEST_CODE = 30376;//条件充电跳转到充电流程
    public static final String KEY_CHARGE_ACTION = "key_charge_action";
    private static final int VOLTAGE_BNS_12 = 0X00000001;
    private TextView mTexTimePrice;//时段电价
    private ImageView mImgInnerRing;//充电内圈
    private TextView mTexTitle;//充电状态显示
    private TextView mTexStopCode;//停止充电码
    private LinearLayout mLinearStopCode;
    private TextView mTexUnit;//单位
    private TextView mTexChargeFull, mTexChargeCustom;//充满为止，自定义
    private TextView mTexPerformance;//充电类型显示
    private TextView mTexVoltage;//电压显示
    private TextView mTexCurrent;//电流显示
    private TextView mTexElectricity;//电量显示
    private TextView mTexCost;//费用显示
    private TextView mTexPrice;//电价
    private TextView mTexService;//服务费
    private TextView mTexChargeModel;//充电模式
    private TextView mTexChargeStop;//停止充电
    private TextView mTexChargeStyleTip;//充电时提示（注意：dawable不能拉伸，不然圆形就变成椭圆形）
    private ImageView mImgOuterRing;//充电外圈
    private ImageView mImgLayer;//充电内层闪烁层
    private ImageView mImgChargeBox;//充电背景

    /**
     * Created in initData on the UI thread, so the posted refreshThread and the view updates it
     * triggers run on the main looper.
     */
    private Handler mHandler;
    private ProgressDialog mPDialog;
    private String mPileSn;//充电桩sn
    private int mTcu;//充电桩TCU
    private int mGunNum;//枪号
    private DialogResult mResultDialog;
    private DialogBill mBillDialog;
    /**
     * Taken from the intent in charging() or from a successful start response; polling, the stop
     * request and the order query all use it.
     */
    private String orderNo;//订单号
    /**
     * Set to 4 for charge-until-full, or to the method returned by the custom screen; together
     * with mChargeNum it feeds ActivityChargingDc.getChargeMethodSpan.
     */
    private int mChargeType;//充电方式
    /**
     * -1 means no limit; charge-until-full sends -1 as its limit.
     */
    private int mChargeNum = -1;//充电数值
    /**
     * Replaced on every successful poll; until the first one arrives, showTimePrice does nothing.
     */
    private JsonPileTariff mTariff;
    /**
     * Set to 4 by initLoseConnectionCount, with the counter below starting at 0.
     */
    private int mMaxLoseConnectionCount;//计数最大值
    private int mLoseConnectionCount;//掉线次数
    /**
     * Created only after a stop request succeeds, to delay the order query; onDestroy cancels it.
     */
    private Timer mStopTimer;
    /**
     * Set in onDestroy and checked at the top of refreshThread.
     */
    private boolean mDestroyed;

    @Override
    protected void onDestroy() {
        // A poll already in flight can still call postDelayed after removeCallbacks; the flag
        // makes that late run return without sending another request.
        mDestroyed = true;
        mHandler.removeCallbacks(refreshThread);
        // Cancelling prevents the delayed order query from firing after the screen is gone.
        if (mStopTimer != null) {
            mStopTimer.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_charging_ac);

        // Views must be looked up first, because initData may go straight into charging(), which
        // animates and relabels them.
        initView();

        initData();
    }

    public void initView() {
        initTextView();

        initImageView();

        initButton();

        initOnClickView();
    }

    private void initTextView() {
        mTexStopCode = (TextView) findViewById(R.id.stop_code);
        mLinearStopCode = (LinearLayout) findViewById(R.id.linear_stop_code);
        mTexPerformance = (TextView) findViewById(R.id.performance);
        mTexVoltage = (TextView) findViewById(R.id.voltage);
        mTexCurrent = (TextView) findViewById(R.id.current);
        mTexTitle = (TextView) findViewById(R.id.title);
        mTexChargeStyleTip = (TextView) findViewById(R.id.tip);
        mTexUnit = (TextView) findViewById(R.id.unit);
        mTexElectricity = (TextView) findViewById(R.id.electricity);
        mTexCost = (TextView) findViewById(R.id.cost);
        mTexPrice = (TextView) findViewById(R.id.electricit_price);
        mTexService = (TextView) findViewById(R.id.service_price);
        mTexChargeModel = (TextView) findViewById(R.id.model);
        mTexTimePrice = (TextView) findViewById(R.id.show_price);
        if (mTexTimePrice != null) {
            // The underline marks the tariff label as tappable; a click opens showTimePrice.
            mTexTimePrice.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        }
    }

    private void initImageView() {
        mImgOuterRing = (ImageView) findViewById(R.id.outer_ring);
        mImgInnerRing = (ImageView) findViewById(R.id.inner_ring);
        mImgLayer = (ImageView) findViewById(R.id.layer);
        mImgChargeBox = (ImageView) findViewById(R.id.charge_box);
    }

    private void initButton() {
        mTexChargeFull = (TextView) findViewById(R.id.automatic_full);
        mTexChargeCustom = (TextView) findViewById(R.id.custom_charge);
        mTexChargeStop = (TextView) findViewById(R.id.stop);
    }

    /**
     * Every registered view goes through the single onClick switch below.
     */
    private void initOnClickView() {
        findViewById(R.id.toolbar_back).setOnClickListener(this);
        mTexTimePrice.setOnClickListener(this);
        mTexChargeFull.setOnClickListener(this);
        mTexChargeCustom.setOnClickListener(this);
        mTexChargeStop.setOnClickListener(this);
    }

    /**
     * mHandler must exist before judgeChargeState, because the charging path posts refreshThread
     * at once.
     */
    private void initData() {
        initLoseConnectionCount();
        mHandler = new Handler();
        judgeChargeState();
    }

    /**
     * 初始化掉线计数
     */
    private void initLoseConnectionCount() {
        mLoseConnectionCount = 0;
        mMaxLoseConnectionCount = 4;
    }

    /**
     * 判断充电状态
     */
    private void judgeChargeState() {
        // The -1 default sends a missing extra to the else branch, which shows a toast and
        // finishes.
        int action = getIntent().getIntExtra(KEY_CHARGE_ACTION, -1);
        if (action == CHARGE_ACTION_CHARGING) {
            charging();
        } else if (action == CHARGE_ACTION_WAIT) {
            waitCharge();
        } else {
            Toast.makeText(this, "缺少必要的参数！", Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    /**
     * 充电状态2
     */
    private void charging() {
        // Switches the views to the charging look before any data arrive. The extras read next
        // then supply the order, pile and gun used by the first poll.
        startCharge();
        //1,根据跳转获取到充电类型和充电时长
        mChargeType = getIntent().getIntExtra("chargingType", -1);
        mChargeNum = getIntent().getIntExtra("chargingNumber", -1);
        //2,并获取到桩号、订单号
        mPileSn = getIntent().getStringExtra("pileSn");
        orderNo = getIntent().getStringExtra("orderNo");
        // The gun number defaults to 1 when the extra is absent.
        mGunNum = getIntent().getIntExtra("gunNum", 1);
        //3,进行条件充电的数据刷新
        mHandler.post(refreshThread);
    }

    /**
     * 启动充电
     */
    public void startCharge() {
        //动画
        Animation animationOuterRing = AnimationUtils.loadAnimation(this, R.anim.alternate_image_clockwise);
        Animation animationInnerRing = AnimationUtils.loadAnimation(this, R.anim.alternate_image_anticlockwise);
        Animation animationLayer = AnimationUtils.loadAnimation(this, R.anim.alternate_image_alpha);
        // A linear interpolator keeps each looping animation at a constant speed, with no ease-in
        // or ease-out at each repeat.
        LinearInterpolator lin = new LinearInterpolator();
        animationOuterRing.setInterpolator(lin);
        animationInnerRing.setInterpolator(lin);
        animationLayer.setInterpolator(lin);

        // The spinning ring and the masked background mark the active state; stopState puts the
        // static drawables back.
        mImgOuterRing.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ani_charging_box_outer_ring));//外圈旋转
        mImgChargeBox.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.bg_charging_box_ac_background_mask));
        mImgOuterRing.startAnimation(animationOuterRing);
        mImgInnerRing.startAnimation(animationInnerRing);
        mImgLayer.startAnimation(animationLayer);

        mTexTitle.setText("充电中");
        // The mode label and stop button replace the two start buttons; stopState makes the exact
        // opposite swap.
        mTexChargeModel.setVisibility(View.VISIBLE);
        mTexChargeStop.setVisibility(View.VISIBLE);

        mTexChargeFull.setVisibility(View.GONE);
        mTexChargeCustom.setVisibility(View.GONE);
    }

    /**
     * Scan result passed in by the previous page; it is only read in waitCharge.
     */
    private JsonPileScan.pileScan mPointInfor;

    /**
     * 等待充电
     */
    private void waitCharge() {
        //1,根据上一个页面的跳转，获取充电桩信息
        mPointInfor = (JsonPileScan.pileScan) getIntent().getParcelableExtra("JsonQrScan");
        // Defaults to gun 1, and appears in the AC label, e.g. gun 2 gives "交流(枪2)".
        mGunNum = getIntent().getIntExtra("gunNum", 1);
        //2,显示当前的充电类型
        judgePileType(0);
        //3,刷新页面显示
        mTexElectricity.setText(R.string.zero_decimals_two);
        mTexCost.setText(R.string.zero_decimals_two);
        // The pile SN and TCU from the scan are what the start requests send. On the charging()
        // path mTcu keeps its default of 0.
        mPileSn = mPointInfor.pileInfor_2.pileSn;
        mTcu = mPointInfor.pileInfor_2.tcu;
    }

    /**
     * 判断枪类型
     */
    private void judgePileType(int mAcType) {
        // 0 selects AC and 1 selects DC, each with three-phase zero placeholders; any other value
        // shows a single reading.
        switch (mAcType) {
            case 0:
                setPointTypeText("交流(枪" + mGunNum + ")", "0.0/0.0/0.0", "0.00/0.00/0.00");
                break;
            case 1:
                setPointTypeText("直流(枪" + mGunNum + ")", "0.0/0.0/0.0", "0.00/0.00/0.00");
                break;
            default:
                setPointTypeText("未知类型", "0.0", "0.00");
        }
    }

    private void setPointTypeText(String performance, String voltage, String current) {
        mTexPerformance.setText(performance);
        mTexVoltage.setText(voltage);
        mTexCurrent.setText(current);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Polling is removed before finishing so no queued poll runs against a closing screen; the
        // key still goes on to super.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            mHandler.removeCallbacks(refreshThread);
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.toolbar_back:
                mHandler.removeCallbacks(refreshThread);
                finish();
                break;

            case R.id.show_price:
                showTimePrice();
                break;

            case R.id.stop://停止充电
                // Polling pauses while the stop request is pending. If the user presses Cancel,
                // the request is cancelled and polling resumes.
                mHandler.removeCallbacks(refreshThread);
                mPDialog = new ProgressDialog(this);
                // The dialog cannot be dismissed by back or by touching outside, so it closes only
                // through Cancel or the stop and order callbacks.
                mPDialog.setCancelable(false);
                mPDialog.setMessage("正在请求停止充电...");
                mPDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "取消", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (mRequest != null) {
                            mRequest.cancel();
                        }
                        mHandler.post(refreshThread);
                    }
                });
                mPDialog.show();
                mPDialog.setCanceledOnTouchOutside(false);
                mRequest = APIForOkhttp.stopCharge(orderNo, mStopCallBack);
                break;

            case R.id.automatic_full://充满自停
                // Charge-until-full uses type 4 with limit -1 and the pile data stored by
                // waitCharge; mStartCallback handles the reply.
                showMyProgressDialog(true, false, "正在请求......");
                mChargeType = 4;
                mRequest = APIForOkhttp.startCharge(mPileSn, mGunNum, mChargeType, -1, mTcu, mStartCallback);
                break;

            case R.id.custom_charge://定额充电
                // The custom screen returns its choice through onActivityResult, which sends the
                // start request.
                Intent startCustomIntent = new Intent(this, ActivityCustomCharge.class);
                startActivityForResult(startCustomIntent, REQUEST_CODE);
                break;
        }
    }

    /**
     * @function: 时段电价显示
     */
    public void showTimePrice() {
        // Nothing is shown until a successful poll has stored a tariff.
        if (mTariff != null) {
            LinearLayout linear = new LinearLayout(this);
            View view = getLayoutInflater().inflate(R.layout.pop_pile_time_price, linear, false);
            TextView textview = (TextView) view.findViewById(R.id.textview_pile_time_price);
            String str = mTariff.timePrices();
            textview.setText(CheckUtil.textFromHtml(str));

            // Measuring with 0 (UNSPECIFIED) in both directions gives the content's natural width,
            // which is used to center the popup.
            view.measure(0, 0);
            int popupWidth = view.getMeasuredWidth();

            PopupWindow mPop = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // Focusable plus outside-touchable with a non-null background lets a tap outside close
            // the popup.
            mPop.setFocusable(true);
            mPop.setOutsideTouchable(true);
            mPop.setBackgroundDrawable(new PaintDrawable(Color.TRANSPARENT));

            int[] location = new int[2];
            mTexTimePrice.getLocationOnScreen(location);
            // Centers the popup under the label. Example: label at x=100 with width 80 and popup
            // width 200 gives x = 100 + 40 - 100 = 40, and y is the label's bottom edge.
            mPop.showAtLocation(mTexTimePrice, Gravity.NO_GRAVITY, location[0] + mTexTimePrice.getWidth() / 2 - popupWidth / 2, location[1] + mTexTimePrice.getHeight());
        }
    }

    /**
     * Delay in milliseconds between polls.
     */
    public static final int ALTERNATE_DATA_REFRESH = 5000;//5秒更新一次

    /**
     * @function:进行充电
     */
    Runnable refreshThread = new Runnable() {
        @Override
        public void run() {
            // Drops any duplicate queued run, so each poll branch schedules at most one follow-up.
            mHandler.removeCallbacks(this);
            if (mDestroyed) {
                return;
            }
            // Each path below either schedules the next poll itself or ends polling. Network
            // errors and empty replies keep retrying every five seconds without limit.
            APIForOkhttp.refreshCharge(orderNo, new StringCallback() {
                @Override
                public void onError(Call call, Exception e, int id) {
                    // The tip icon is removed and the text turns red; the next poll, if it
                    // succeeds, restores the tip.
                    mTexChargeStyleTip.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                    mTexChargeStyleTip.setText("无法获取服务器数据，请检查当前网络");
                    mTexChargeStyleTip.setTextColor(Color.rgb(255, 0, 0));
                    mHandler.postDelayed(refreshThread, ALTERNATE_DATA_REFRESH);

                }

                @Override
                public void onResponse(String response, int id) {
                    JsonChargeRefresh mBase = GsonUtils.toBean(JsonChargeRefresh.class, response);
                    if (mBase == null) {
                        //1,服务器空数据
                        mTexChargeStyleTip.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                        mTexChargeStyleTip.setText("获取服务器数据为空");
                        mTexChargeStyleTip.setTextColor(Color.rgb(255, 0, 0));
                        mHandler.postDelayed(refreshThread, ALTERNATE_DATA_REFRESH);
                    } else if (mBase.status == GlobalResult.OK.getStatus()) {
                        //2,正常状态,进行充电
                        mTariff = mBase.tariff;
                        // orderStatus 1 means charging (bindGunData reschedules) and 0 means still
                        // starting (reschedule). 4 means start timeout (idle look plus dialog). 2
                        // and every other value give the idle look and query the order for a bill.
                        if (mBase.data.orderStatus == 1) {
                            //2.1,相应的订单信息
                            bindGunData(mBase);
                        } else if (mBase.data.orderStatus == 0) {
                            //2.2.启动充电中
                            mTexChargeStyleTip.setText("启动充电中");
                            mHandler.postDelayed(refreshThread, ALTERNATE_DATA_REFRESH);
                        } else if (mBase.data.orderStatus == 4) {
                            //2.3,启动超时
                            stopState();
                            // No poll is scheduled here; the dialog's dismissal finishes the
                            // screen.
                            chargeStateDialog("充电提示", "启动超时，请重新进行启动操作");
                        } else if (mBase.data.orderStatus == 2) {
                            //2.4,停止充电/子订单状态
                            stopState();
                            // stopState has already removed queued polls, so the order query is
                            // the last request of this flow.
                            mRequest = APIForOkhttp.orderQuery(orderNo, orderCallBack);
                        } else {
                            //2.5,其他异常状态
                            stopState();
                            mRequest = APIForOkhttp.orderQuery(orderNo, orderCallBack);
                        }
                    } else {
                        //3,异常状态提示
                        chargeStateDialog("充电提示", mBase.message);
                    }
                }

                @Override
                public void onAfter(int id) {
                    super.onAfter(id);
                    // Runs after every poll, whatever the outcome, so a progress dialog left by a
                    // start request is closed by the first poll.
                    dismissMyProgressDialog();
                }
            });
        }
    };

    /**
     * @function:充电订单回调
     */
    private Callback<String> orderCallBack = new StringCallback() {
        @Override
        public void onError(Call call, Exception e, int id) {
            // mPDialog is null when the order query came from polling rather than from the stop
            // button.
            if (mPDialog != null) {
                mPDialog.dismiss();
            }
            chargeStateDialog("充电结束", "稍后请到->我的钱包 查看账单");
        }

        @Override
        public void onResponse(String response, int id) {
            // Only an OK status with receiveFlag 1 shows the bill. Every other path, including a
            // parse failure, shows the "check your wallet" result dialog, and both dialogs finish
            // the screen when dismissed.
            JsonOrder mBase = GsonUtils.toBean(JsonOrder.class, response);
            if (mBase == null) {
                chargeStateDialog("充电结束", "稍后请到->我的钱包 查看账单");
            } else if (mBase.status == GlobalResult.OK.getStatus()) {
                //1,进行账单显示
                if (mBase.data.receiveFlag == 1) {
                    Log.e("77777777777777====", mBase.data.chargingFee + "");
                    showBillDialog(mBase);
                } else {
                    chargeStateDialog("充电结束", "稍后请到->我的钱包 查看账单");
                }
            } else {
                //2,进行充电状态显示
                chargeStateDialog("充电结束", "稍后请到->我的钱包 查看账单");
            }
        }

        @Override
        public void onAfter(int id) {
            super.onAfter(id);
            // Closes the stop-request dialog, which stays up through the four-second wait and the
            // order query.
            if (mPDialog != null) {
                mPDialog.dismiss();
            }
        }
    };

    /**
     * 停止充电回调
     */
    private Callback<String> mStopCallBack = new StringCallback() {
        @Override
        public void onError(Call call, Exception e, int id) {
            // The stop failed, so polling resumes and charging stays on screen.
            mPDialog.dismiss();
            Toast.makeText(ActivityChargingAc.this, R.string.common_tip_resultnull, Toast.LENGTH_SHORT).show();
            mHandler.post(refreshThread);
        }

        @Override
        public void onResponse(String response, int id) {
            JsonBase stopResult = GsonUtils.toBean(JsonBase.class, response);
            // An empty parse result is handled the same way as a network error.
            if (stopResult == null) {
                //服务器数据为空
                mPDialog.dismiss();
                Toast.makeText(ActivityChargingAc.this, R.string.common_tip_rusultzero, Toast.LENGTH_SHORT).show();
                mHandler.post(refreshThread);
            } else if (stopResult.status == GlobalResult.OK.getStatus()) {
                //停止充电界面的状态显示
                stopState();
                //4s后进行订单回调
                TimerTask timerTask = new TimerTask() {
                    @Override
                    public void run() {
                        // Cancelling inside the task lets the running query call finish and ends
                        // the timer's thread after this single run.
                        mStopTimer.cancel();
                        mRequest = APIForOkhttp.orderQuery(orderNo, orderCallBack);
                    }
                };
                mStopTimer = new Timer();
                mStopTimer.schedule(timerTask, 4000);
            } else {
                // A server refusal shows its message and puts polling back as it was.
                mPDialog.dismiss();
                Toast.makeText(ActivityChargingAc.this, stopResult.message, Toast.LENGTH_SHORT).show();
                mHandler.post(refreshThread);
            }
        }

        @Override
        public void onAfter(int id) {
            super.onAfter(id);
        }
    };

    /**
     * 充电流程回调
     */
    private Callback<String> mStartCallback = new StringCallback() {

        @Override
        public void onError(Call call, Exception e, int id) {
            // A failed start leaves the idle screen unchanged; the progress dialog is closed in
            // onAfter.
            Toast.makeText(ActivityChargingAc.this, R.string.common_tip_resultnull, Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onResponse(String response, int id) {
            // On OK, the code switches to the charging look, keeps the new order number, shows the
            // chosen mode and starts polling, in that order. The poll needs orderNo already set.
            JsonStartCharge result = GsonUtils.toBean(JsonStartCharge.class, response);
            if (result == null) {
                Toast.makeText(ActivityChargingAc.this, R.string.common_tip_rusultzero, Toast.LENGTH_SHORT).show();
            } else if (result.status == GlobalResult.OK.getStatus()) {
                //1,直接开启充电
                startCharge();
                //2,读取订单号
                orderNo = result.data.orderNo;
                //3,充电方式进行更新
                mTexChargeModel.setText(ActivityChargingDc.getChargeMethodSpan(mChargeType, mChargeNum));
                //4,获取充电状态信息
                mHandler.post(refreshThread);
            } else {
                //充电基本流程出错
                Toast.makeText(ActivityChargingAc.this, result.message, Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onAfter(int id) {
            super.onAfter(id);
            // Runs for success and failure alike, closing the dialog opened by the start button or
            // onActivityResult.
            dismissMyProgressDialog();
        }
    };


    /**
     * @param mBase 充电刷新数据
     */
    @SuppressWarnings("ResourceType")
    public void bindGunData(JsonChargeRefresh mBase) {
        mTexChargeStyleTip.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        // min is the charged duration in minutes shown to the user.
        mTexChargeStyleTip.setText("正在充电，已充 " + mBase.data.min + " 分钟，充电完成后会通知您");
        mTexChargeStyleTip.setTextColor(ContextCompat.getColor(this, R.color.tj_text_content_6));
        // gunType 0 is labelled AC and any other value DC; both branches format the three phase
        // readings the same way.
        if (mBase.data.gunType == 0) {
            mTexPerformance.setText("交流(枪" + mBase.data.gunNo + ")");
            // One decimal per phase with a Locale.CHINA decimal point, e.g. 220.456 becomes
            // "220.5".
            String voltage = String.format(Locale.CHINA, "%.1f", mBase.data.voltageA) + "/" +
                    String.format(Locale.CHINA, "%.1f", mBase.data.voltageB) + "/" +
                    String.format(Locale.CHINA, "%.1f", mBase.data.voltageC);
            mTexVoltage.setText(voltage);

            // Currents use two decimals, e.g. 15.678 becomes "15.68".
            String current = String.format(Locale.CHINA, "%.2f", mBase.data.currentA) + "/" +
                    String.format(Locale.CHINA, "%.2f", mBase.data.currentB) + "/" +
                    String.format(Locale.CHINA, "%.2f", mBase.data.currentC);
            mTexCurrent.setText(current);
        } else {
            mTexPerformance.setText("直流(枪" + mBase.data.gunNo + ")");
            String voltage = String.format(Locale.CHINA, "%.1f", mBase.data.voltageA) + "/" +
                    String.format(Locale.CHINA, "%.1f", mBase.data.voltageB) + "/" +
                    String.format(Locale.CHINA, "%.1f", mBase.data.voltageC);
            mTexVoltage.setText(voltage);

            String current = String.format(Locale.CHINA, "%.2f", mBase.data.currentA) + "/" +
                    String.format(Locale.CHINA, "%.2f", mBase.data.currentB) + "/" +
                    String.format(Locale.CHINA, "%.2f", mBase.data.currentC);
            mTexCurrent.setText(current);
        }

        mTexElectricity.setText(String.format(Locale.CHINA, "%.2f", mBase.data.yiChongDianLiang));
        // The displayed cost is energy fee plus service fee, e.g. 12.3 + 3.456 = 15.756, shown as
        // "15.76".
        mTexCost.setText(String.format(Locale.CHINA, "%.2f", mBase.data.yiChongDianFei + mBase.data.yiChongDianFuWuFei));

        // Keeps the polling loop alive only while the order reports status 1.
        mHandler.postDelayed(refreshThread, ALTERNATE_DATA_REFRESH);

        mTexChargeModel.setText(ActivityChargingDc.getChargeMethodSpan(mChargeType, mChargeNum));

        // The stop code from the server is shown only while charging data are arriving.
        mLinearStopCode.setVisibility(View.VISIBLE);
        mTexStopCode.setText(mBase.data.stopCode);
    }

    /**
     * @function:停止充电
     */
    public void stopState() {
        //1,设置动画不可用
        mImgOuterRing.clearAnimation();
        // Stops all three looping animations before the static ring and plain background are put
        // back.
        mImgInnerRing.clearAnimation();
        mImgLayer.clearAnimation();
        mImgOuterRing.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.bg_charging_box_outer_ring));
        mImgChargeBox.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.bg_charging_box_ac_background));
        //2,按钮状态刷新
        mTexChargeModel.setVisibility(View.GONE);
        mTexChargeStop.setVisibility(View.GONE);
        mTexChargeFull.setVisibility(View.VISIBLE);
        mTexChargeCustom.setVisibility(View.VISIBLE);
        //3,标题和标题显示
        mTexTitle.setText("启动充电");
        // Only an exact label text picks a reset pattern. Any other label, such as "交流(枪n)", gets
        // the three-value reset that waitCharge and bindGunData show.
        if ("单相交流".equals(mTexPerformance.getText().toString())) {
            mTexVoltage.setText("0.0");
            mTexCurrent.setText(R.string.zero_decimals_two);
        } else if ("三相交流".equals(mTexPerformance.getText().toString())) {
            mTexVoltage.setText("0.0/0.0/0.0");
            mTexCurrent.setText(R.string.zero_zero_zero);
        } else {
            mTexVoltage.setText("0.0/0.0/0.0");
            mTexCurrent.setText("0.00/0.00/0.00");
        }
        //4,显示状态
        mTexElectricity.setText(R.string.zero_decimals_two);
        mTexCost.setText(R.string.zero_decimals_two);
        //5,TIP条文本提示
        mTexChargeStyleTip.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(this, R.drawable.ico_charging_msg_tip), null, null, null);
        mTexChargeStyleTip.setText("已连接车辆，等待启动充电");
        // Drops any poll still queued, so the idle look is not overwritten by a late refresh.
        mHandler.removeCallbacks(refreshThread);
    }

    /**
     * 自定义充电
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE) {
            if (resultCode == RESULT_OK) {
                // Both extras default to -1; the request is sent only when the custom screen
                // supplied both.
                int mIntMethod = data.getIntExtra("mMethod", -1);
                int mIntLimit = data.getIntExtra("mSelect", -1);
                if (mIntMethod != -1 && mIntLimit != -1) {
                    showMyProgressDialog(true, false, "正在请求中......");
                    // Stored before the request so that mStartCallback shows the mode and limit
                    // that were actually sent.
                    mChargeType = mIntMethod;
                    mChargeNum = mIntLimit;
                    mRequest = APIForOkhttp.startCharge(mPileSn, mGunNum, mIntMethod, mIntLimit, mTcu, mStartCallback);
                }
            }
        }
    }

    private void chargeStateDialog(String mTexTitle, String msg) {

        // Allows only one end dialog per screen, whichever comes first, and none once the activity
        // is finishing.
        if (isFinishing() || mBillDialog != null || mResultDialog != null)
            return;
        mResultDialog = new DialogResult(this, true, mTexTitle, msg);
        mResultDialog.show();
        // Dismissal hands the launching intent back with result code 3376 and closes the screen.
        mResultDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (mBillDialog != null) {
                    mBillDialog.dismiss();
                }
                Intent intent = getIntent();
                setResult(3376, intent);
                ActivityChargingAc.this.finish();
            }
        });
    }


    public void showBillDialog(JsonOrder mBase) {
        // The same guard as chargeStateDialog, so the bill and the result dialog never both open.
        if (isFinishing() || mResultDialog != null || mBillDialog != null)
            return;
        mBillDialog = new DialogBill(this, mBase);
        mBillDialog.show();
        // Dismissing the bill also returns code 3376 and finishes, matching the result dialog.
        mBillDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (mResultDialog != null) {
                    mResultDialog.dismiss();
                }
                Intent intent = getIntent();
                setResult(3376, intent);
                ActivityChargingAc.this.finish();
            }
        });
    }

}
