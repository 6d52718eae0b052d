/*
 * Recharge screen that collects an amount and a payment channel, then runs either an Alipay or a
 * WeChat Pay flow. The user picks one of four preset amounts or types a custom one, which
 * pointFilter limits. Submit calls checkInput and then asks the server to create an order. For
 * Alipay, the signed order string goes to PayTask on a worker thread and the outcome comes back
 * through AlipayHandle on the main thread. For WeChat, a PayReq built from the server reply is
 * sent, and the outcome arrives in onResp through handleIntent. Both flows store the server trade
 * number in the static tradingNo, so a cancelled payment can be reported back through
 * ChargeStationAPI.cancelRecharge.
 */
package com.lanmevia.chargestation.wxapi;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.text.InputFilter;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.android.volley.VolleyError;
import com.lanmevia.chargestation.AppContext;
import com.lanmevia.chargestation.R;
import com.lanmevia.chargestation.alipay.PayResult;
import com.lanmevia.chargestation.api.APIForOkhttp;
import com.lanmevia.chargestation.api.ChargeStationAPI;
import com.lanmevia.chargestation.base.BaseActivity;
import com.lanmevia.chargestation.bean.JsonAlipay;
import com.lanmevia.chargestation.bean.JsonWxPay;
import com.lanmevia.chargestation.net.EHttpResponse;
import com.lanmevia.chargestation.util.GsonUtils;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.zhy.http.okhttp.callback.StringCallback;

import java.lang.ref.WeakReference;

import okhttp3.Call;

/**
 * Acts as both the recharge form and the WeChat callback receiver. onCreate and onNewIntent hand
 * their intent to IWXAPI.handleIntent, which calls onReq or onResp when the intent carries a
 * WeChat message.
 */
public class WXPayEntryActivity extends BaseActivity implements View.OnClickListener,
        IWXAPIEventHandler {

    private static final String TAG = WXPayEntryActivity.class.getSimpleName();
    /**
     * mFlagPay holds one of these two values. setPayWay is called with the literals 0 and 1, which
     * match them.
     */
    public static final int PAY_WITH_ALIPAY = 0x0;
    public static final int PAY_WITH_WECHAT = 0x1;
    /**
     * Value of Message.what for the Alipay result posted from the payment thread to AlipayHandle.
     */
    private static final int SDK_PAY_FLAG = 1;

    private IWXAPI api;
    private Context mContext;

    private EditText edMoneyInput;
    private TextView mTextMoney500, mTextMoney200, mTextMoney100, mTextMoney50, mTextMoneyXX;
    /**
     * Alipay is selected by default, so submitting without touching either channel layout pays
     * with Alipay.
     */
    private int mFlagPay = PAY_WITH_ALIPAY;

    /**
     * Static so the static AlipayHandle can read it, and so another instance of this activity that
     * receives the WeChat result can still cancel the order. It holds only the most recent order's
     * number, overwritten by each successful server reply.
     */
    private static int tradingNo;

    /**
     * Index into mTextMoneyArrays: 0 to 3 are the preset tiles 500, 200, 100 and 50, and 4 means
     * the custom amount in edMoneyInput. It starts at 0, so the 500 amount applies until another
     * tile is chosen.
     */
    private int mIndexPAY = 0;
    /**
     * Order must match mIndexPAY and the if-chains in getMoneyOfWeixin and getMoneyOfAli: 500,
     * 200, 100, 50, then other.
     */
    private TextView[] mTextMoneyArrays = new TextView[5];

    private RelativeLayout mLayoutAlipay, mLayoutWechat;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recharge);
        // Must be set before handleIntent below, because onResp can run during that call and shows
        // its toasts with mContext.
        mContext = this;
        // This instance only dispatches incoming intents to this handler. Outgoing payment
        // requests go through msgApi.
        api = WXAPIFactory.createWXAPI(this, getResources().getString(R.string.weixin_app_id));
        api.handleIntent(getIntent(),this);
        setupView();
        setupData();
    }

    private void setupView() {
        setupToolBar2();

        edMoneyInput = (EditText) findViewById(R.id.money);
        edMoneyInput.setOnClickListener(this);
        mTextMoney500 = (TextView) findViewById(R.id.money_five_hundred);
        mTextMoney200 = (TextView) findViewById(R.id.money_two_hundred);
        mTextMoney100 = (TextView) findViewById(R.id.money_hundred);
        mTextMoney50 = (TextView) findViewById(R.id.money_fivty);
        mTextMoneyXX = (TextView) findViewById(R.id.money_other);

        mTextMoneyArrays[0] = mTextMoney500;
        mTextMoneyArrays[1] = mTextMoney200;
        mTextMoneyArrays[2] = mTextMoney100;
        mTextMoneyArrays[3] = mTextMoney50;
        mTextMoneyArrays[4] = mTextMoneyXX;

        // Every amount tile, including "other", routes to onClick. setMoneySelect then highlights
        // the tapped one by its index.
        for (int i = 0; i < mTextMoneyArrays.length; i++) {
            mTextMoneyArrays[i].setOnClickListener(this);
        }

        findViewById(R.id.submit_recharge).setOnClickListener(this);

        mLayoutAlipay = (RelativeLayout) findViewById(R.id.activity_money_alipay);
        mLayoutWechat = (RelativeLayout) findViewById(R.id.activity_money_wechat);

        mLayoutAlipay.setOnClickListener(this);
        mLayoutWechat.setOnClickListener(this);

        // 金额限定
        edMoneyInput.setFilters(new InputFilter[]{pointFilter});
    }

    private void setupData() {
        // Built here on the UI thread, so the Handler is bound to the main looper and
        // handleMessage can show toasts even though the Alipay result is produced on a worker
        // thread.
        alipayHandle = new AlipayHandle(this);

        // For "500元" the span 0..3 covers the digits at 14dp and 3..4 covers the trailing unit
        // character at 10dp, each with its own colour. The "other" tile gets no text here.
        SpannableString spanFive = new SpannableString("500元");
        spanFive.setSpan(new AbsoluteSizeSpan(14, true), 0, 3, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanFive.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this,
                R.color.tj_text_content_3)), 0, 3, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanFive.setSpan(new AbsoluteSizeSpan(10, true), 3, 4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanFive.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this,
                R.color.tj_text_content_9)), 3, 4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        mTextMoney500.setText(spanFive);

        SpannableString spanTwo = new SpannableString("200元");
        spanTwo.setSpan(new AbsoluteSizeSpan(14, true), 0, 3, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanTwo.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this,
                R.color.tj_text_content_3)), 0, 3, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanTwo.setSpan(new AbsoluteSizeSpan(10, true), 3, 4,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanTwo.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this,
                R.color.tj_text_content_9)), 3, 4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        mTextMoney200.setText(spanTwo);

        SpannableString spanOne = new SpannableString("100元");
        spanOne.setSpan(new AbsoluteSizeSpan(14, true), 0, 3, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanOne.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this,
                R.color.tj_text_content_3)), 0, 3, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanOne.setSpan(new AbsoluteSizeSpan(10, true), 3, 4,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanOne.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this,
                R.color.tj_text_content_9)), 3, 4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        mTextMoney100.setText(spanOne);

        // Only two digits here, so the spans shift to 0..2 for the number and 2..3 for the unit
        // character.
        SpannableString spanFiFty = new SpannableString("50元");
        spanFiFty.setSpan(new AbsoluteSizeSpan(14, true), 0, 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanFiFty.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this,
                R.color.tj_text_content_3)), 0, 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanFiFty.setSpan(new AbsoluteSizeSpan(10, true), 2, 3,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanFiFty.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this,
                R.color.tj_text_content_9)), 2, 3, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        mTextMoney50.setText(spanFiFty);

        // Created once and reused: genPayReq overwrites every field of this same object on each
        // successful order.
        req = new PayReq();
        // Registers the shared WeChat API with the app id from resources. genPayReq registers it
        // again with the app id returned by the server before sending.
        msgApi.registerApp(getResources().getString(R.string.weixin_app_id));
    }

    @Override
    public void onClick(View view) {
        // Preset tiles clear and grey out the custom field so a stale typed amount cannot be
        // mistaken for the selection. Tapping "other" or the field itself selects index 4 and
        // re-enables it.
        switch (view.getId()) {
            case R.id.money_five_hundred:
                setMoneySelect(0);
                edMoneyInput.setText("");
                edMoneyInput.setBackgroundResource(R.drawable.bg_textfield_disabled_sprite);
                break;

            case R.id.money_two_hundred:
                setMoneySelect(1);
                edMoneyInput.setText("");
                edMoneyInput.setBackgroundResource(R.drawable.bg_textfield_disabled_sprite);
                break;

            case R.id.money_hundred:

                setMoneySelect(2);
                edMoneyInput.setText("");
                edMoneyInput.setBackgroundResource(R.drawable.bg_textfield_disabled_sprite);
                break;

            case R.id.money_fivty:

                setMoneySelect(3);
                edMoneyInput.setText("");
                edMoneyInput.setBackgroundResource(R.drawable.bg_textfield_disabled_sprite);
                break;

            case R.id.money_other:
                setMoneySelect(4);
                edMoneyInput.setFocusableInTouchMode(true);
                edMoneyInput.setBackgroundResource(R.drawable.bg_textfield_normal_sprite);
                break;

            case R.id.money:
                setMoneySelect(4);
                edMoneyInput.setFocusableInTouchMode(true);
                edMoneyInput.setBackgroundResource(R.drawable.bg_textfield_normal_sprite);
                break;

            case R.id.activity_money_alipay:
                setPayWay(0);
                break;

            case R.id.activity_money_wechat:
                setPayWay(1);
                break;

            // Nothing is sent unless checkInput passes. The channel is chosen from mFlagPay at the
            // moment of the tap.
            case R.id.submit_recharge:

                if (checkInput()) {
                    if (mFlagPay == PAY_WITH_ALIPAY) {
                        payWithAli();
                    } else if (mFlagPay == PAY_WITH_WECHAT) {
                        payWithWeiXin();
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Returns true only if the channel flag is one of the two known values and the amount is
     * valid. A preset index always passes. For index 4 the trimmed text must parse as a double of
     * at least 0.01: "0.01" passes, "0" shows the minimum-amount message, and "." throws inside
     * Double.valueOf and is caught.
     */
    private boolean checkInput() {
        boolean inputOK = false;
        if (mFlagPay != PAY_WITH_ALIPAY && mFlagPay != PAY_WITH_WECHAT) {
            Snackbar.make(edMoneyInput, "请至少选择一种支付方式！", Snackbar.LENGTH_SHORT).show();
        } else {
            // Any index outside 0..4 shows the "choose an amount" message and returns false.
            if (mIndexPAY >= 0 && mIndexPAY <= 4) {
                if (mIndexPAY == 4) {
                    String money = edMoneyInput.getText().toString().trim();
                    if (money.equals("") || money.equals("")) {
                        Snackbar.make(edMoneyInput, "请输入正确的金额！", Snackbar.LENGTH_SHORT).show();
                    } else {
                        try {
                            if (Double.valueOf(money) >= 0.01) {
                                inputOK = true;
                            } else {
                                Snackbar.make(edMoneyInput, "最低充值金额为0.01元", Snackbar.LENGTH_SHORT).show();
                            }
                        } catch (Exception ex) {
                            Log.e(TAG, ex.getMessage(), ex);
                            Snackbar.make(edMoneyInput, "请输入正确的金额！", Snackbar.LENGTH_SHORT).show();
                        }
                    }
                } else {
                    inputOK = true;
                }
            } else {
                Snackbar.make(edMoneyInput, "请至少选择一种金额！", Snackbar.LENGTH_SHORT).show();
            }
        }
        return inputOK;
    }

    private void payWithAli() {
        genAlipay();
    }

    /**
     * isWXAppInstalled is checked on msgApi, the same instance later used to send the request. If
     * WeChat is absent, no order is created on the server.
     */
    private void payWithWeiXin() {
        if (!msgApi.isWXAppInstalled()) {
            Snackbar.make(edMoneyInput, "您还未安装微信客户端", Snackbar.LENGTH_SHORT).show();
        } else {
            genPayReq();
        }
    }

    /**
     * Any value other than PAY_WITH_WECHAT selects Alipay. The two layouts' backgrounds are always
     * swapped together, so exactly one looks active.
     */
    private void setPayWay(int payWay) {
        if (payWay == PAY_WITH_WECHAT) {
            mLayoutAlipay.setBackgroundResource(R.drawable.bg_select_box_active_disabled);
            mLayoutWechat.setBackgroundResource(R.drawable.bg_select_box_active_sprite);
            mFlagPay = PAY_WITH_WECHAT;
        } else {
            mLayoutAlipay.setBackgroundResource(R.drawable.bg_select_box_active_sprite);
            mLayoutWechat.setBackgroundResource(R.drawable.bg_select_box_active_disabled);
            mFlagPay = PAY_WITH_ALIPAY;
        }
    }

    /**
     * Stores the index and repaints all five tiles, giving only the chosen one the active
     * background. An index outside 0..4 leaves every tile inactive.
     */
    private void setMoneySelect(int index) {
        mIndexPAY = index;
        for (int i = 0; i < mTextMoneyArrays.length; i++) {

            if (i == index) {
                mTextMoneyArrays[i].setBackgroundResource(R.drawable.bg_select_box_active_sprite);
            } else {
                mTextMoneyArrays[i].setBackgroundResource(R.drawable.bg_select_box_active_disabled);
            }
        }
    }

    /**
     * Maps mIndexPAY to yuan: 0 gives 500, 3 gives 50, and 4 parses the custom field, so "12.5"
     * gives 12.5. It relies on checkInput having accepted the text first, because Double.valueOf
     * throws on text it cannot parse. Any other index yields 0.
     */
    private double getMoneyOfWeixin() {
        double moneyOfWeixin = 0;

        if (mIndexPAY == 0)
            moneyOfWeixin = 500;
        else if (mIndexPAY == 1)
            moneyOfWeixin = 200;
        else if (mIndexPAY == 2)
            moneyOfWeixin = 100;
        else if (mIndexPAY == 3)
            moneyOfWeixin = 50;
        else if (mIndexPAY == 4) {
            String money = edMoneyInput.getText().toString().trim();
            moneyOfWeixin = Double.valueOf(money);
        }
        return moneyOfWeixin;
    }

    /**
     * Same mapping as getMoneyOfWeixin, used for the Alipay order request. The custom field must
     * already have passed checkInput.
     */
    private double getMoneyOfAli() {

        double moneyOfALi = 0;

        if (mIndexPAY == 0)
            moneyOfALi = 500;
        else if (mIndexPAY == 1)
            moneyOfALi = 200;
        else if (mIndexPAY == 2)
            moneyOfALi = 100;
        else if (mIndexPAY == 3)
            moneyOfALi = 50;
        else if (mIndexPAY == 4) {
            String money = edMoneyInput.getText().toString().trim();
            moneyOfALi = Double.valueOf(money);
        }
        return moneyOfALi;
    }


//    ====================================================================
//    Alipay

    static class AlipayHandle extends Handler {

        /**
         * The activity is held weakly, so a pending message does not keep a finished activity
         * alive. A result that arrives after it has been collected is silently dropped.
         */
        WeakReference<WXPayEntryActivity> mActivity;

        AlipayHandle(WXPayEntryActivity activity) {
            mActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            // A null referent means the activity is gone, and the result is ignored without any
            // toast or cancel call.
            WXPayEntryActivity theActivity = mActivity.get();
            if (theActivity != null) {
                switch (msg.what) {
                    case SDK_PAY_FLAG: {
                        // msg.obj is the raw string returned by PayTask.pay. PayResult extracts
                        // the status code from it.
                        PayResult payResult = new PayResult((String) msg.obj);
                        String resultStatus = payResult.getResultStatus();

                        System.out.println("resultStatus------------->>" + resultStatus);

                        // 判断resultStatus
                        // 为9000则代表支付成功
                        if (TextUtils.equals(resultStatus, "9000")) {
                            // Only 9000 counts as success. Every other status except 8000,
                            // including 6001, ends with the failure toast below.
                            Toast.makeText(theActivity, "支付成功", Toast.LENGTH_SHORT).show();
                        } else {

                            if (TextUtils.equals(resultStatus, "8000")) {
                                Toast.makeText(theActivity, "支付结果确认中", Toast.LENGTH_SHORT).show();

                            } else if (TextUtils.equals(resultStatus, "6001")) { // 取消支付
                                // On status 6001 the order identified by the static tradingNo, the
                                // latest order created, is reported as cancelled. The reply and
                                // any error are ignored.
                                ChargeStationAPI.cancelRecharge(tradingNo, new EHttpResponse() {
                                    @Override
                                    public void onEResponse(String response) {

                                        // nothing to do

                                    }
                                    @Override
                                    public void onEErrorResponse(VolleyError error) {
                                    }
                                    @Override
                                    public void onEFinish() {
                                    }
                                });
                            }
                            // Covers 6001 and every unrecognised status, so a cancel shows both
                            // the cancel request and the failure toast. 8000 gets only the
                            // "pending confirmation" toast.
                            if (!TextUtils.equals(resultStatus, "8000")) {
                                Toast.makeText(theActivity, "支付失败", Toast.LENGTH_SHORT).show();
                            }

                        }
                        break;
                    }
                    default:
                        break;
                }
            }
        }
    }

    private AlipayHandle alipayHandle;
    /**
     * Signed order string from the server. It is stored in a field so the payment Runnable can
     * read it from its thread.
     */
    private String payInfo;

    /**
     * Step one of the Alipay flow. The server creates an order for the chosen amount, and only
     * after that reply does the SDK payment start.
     */
    private void genAlipay() {

        // The progress dialog is dismissed in onAfter, which runs after either onError or
        // onResponse, so it closes on both success and failure.
        showMyProgressDialog(true, false, "提交中...");

        mRequest = APIForOkhttp.payWithAli(getMoneyOfAli(), new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                Toast.makeText(mContext, R.string.common_tip_resultfail, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(String response, int id) {

                JsonAlipay result = GsonUtils.toBean(JsonAlipay.class, response);

                // handleResponseStatus from the base class decides whether the parsed reply counts
                // as success. Otherwise nothing is paid and tradingNo keeps its old value.
                if (handleResponseStatus(result)) {

                    payInfo = result.sign;
                    // Saved before payment starts so a later 6001 result can cancel this order.
                    tradingNo = result.tradingNo;
                    // The result code is set as soon as the server accepts the order, before the
                    // payment outcome is known.
                    setResult(50012);

                    // PayTask.pay blocks until the Alipay flow finishes, so it runs on a new
                    // thread. Its result is handed back to the main thread only through
                    // alipayHandle.
                    Runnable payRunnable = new Runnable() {

                        @Override
                        public void run() {
                            // 构造PayTask 对象
                            PayTask alipay = new PayTask(WXPayEntryActivity.this);
                            // 调用支付接口，获取支付结果
                            String result = alipay.pay(payInfo, true);

                            // obtainMessage reuses a pooled Message. what marks it as a payment
                            // result, which handleMessage checks before casting obj to String.
                            Message msg = alipayHandle.obtainMessage();
                            msg.what = SDK_PAY_FLAG;
                            msg.obj = result;
                            alipayHandle.sendMessage(msg);
                        }
                    };

                    Thread payThread = new Thread(payRunnable);
                    payThread.start();
                }
            }

            @Override
            public void onAfter(int id) {
                super.onAfter(id);
                dismissMyProgressDialog();
            }
        });
    }

    //    ===========================================================================================
//    WeiXin
    final IWXAPI msgApi = AppContext.getInstance().getWxApi();
    /**
     * Single request object filled by genPayReq and handed to msgApi.sendReq.
     */
    PayReq req;

    /**
     * Step one of the WeChat flow. The server creates the order and returns the signed parameters
     * that PayReq needs. The payment outcome comes back later through onResp, not through this
     * callback.
     */
    private void genPayReq() {

        showMyProgressDialog(true, false, "提交中...");
        mRequest = APIForOkhttp.payWithWeixin(getMoneyOfWeixin(), new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                Toast.makeText(mContext, R.string.common_tip_resultfail, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(String response, int id) {

                JsonWxPay result = GsonUtils.toBean(JsonWxPay.class, response);

                if (handleResponseStatus(result)) {
                    // Every signing field comes from result.data, so data must be present whenever
                    // handleResponseStatus accepts the reply.
                    req.appId = result.data.appid;
                    req.partnerId = result.data.partnerid;
                    req.prepayId = result.data.prepayid;
                    // Fixed package value used with this PayReq. Unlike the other fields, it is
                    // not taken from the server reply.
                    req.packageValue = "Sign=WXPay";
                    req.nonceStr = result.data.noncestr;
                    req.timeStamp = result.data.timestamp;
                    req.sign = result.data.sign;

                    // Overwrites any Alipay trade number, so cancelPay in onResp targets this
                    // WeChat order.
                    tradingNo = result.data.tradingNo;

                    // Registers with the app id the server signed for before sending, in case it
                    // differs from the one registered in setupData.
                    msgApi.registerApp(result.data.appid);
                    msgApi.sendReq(req);
                    setResult(50012);
                }
            }

            @Override
            public void onAfter(int id) {
                super.onAfter(id);
                dismissMyProgressDialog();
            }
        });
    }

    /**
     * When the activity is reused for a new intent, setIntent keeps getIntent current, and
     * handleIntent lets a WeChat result delivered this way still reach onResp.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    /**
     * Requests initiated from WeChat are accepted and ignored.
     */
    @Override
    public void onReq(BaseReq req) {

    }


    /**
     * Only type 5 is acted on. errCode 0 shows success, and -2 cancels the order on the server and
     * shows failure. Any other error code of type 5 is only logged above, with no toast.
     */
    @Override
    public void onResp(BaseResp resp) {
        Log.d(TAG, "onPayFinish, errCode = " + resp.errCode);

        // 5: WeChat pay response
        if (resp.getType() == 5) {

            if (resp.errCode == 0) {

                Toast.makeText(mContext, "支付成功", Toast.LENGTH_SHORT).show();

            } else if (resp.errCode == -2) { // 用户主动取消

                // Uses the static tradingNo, so it works even when this result lands in a
                // different instance from the one that created the order.
                cancelPay();

                Toast.makeText(mContext, "支付失败", Toast.LENGTH_SHORT).show();

            }
        }
    }

    /**
     * Fire-and-forget cancel request for the latest order. Success, error and finish callbacks are
     * all empty, so a failed cancel is not reported to the user.
     */
    private void cancelPay() {
        ChargeStationAPI.cancelRecharge(tradingNo, new EHttpResponse() {
            @Override
            public void onEResponse(String response) {

                // nothing to do

            }
            @Override
            public void onEErrorResponse(VolleyError error) {
            }
            @Override
            public void onEFinish() {
            }
        });
    }

//    ==============================================================================

    InputFilter pointFilter = new InputFilter() {

        // Restricts the amount field using only dest's full text, not dstart or dend. With a dot
        // present, at most two digits may follow it: "12.3" accepts one more typed character, but
        // "12.34" drops it. Without a dot, a dest longer than five characters drops typed input,
        // including a dot: "123456" refuses any key, while "12345" still accepts one more.
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            // Returning null tells the EditText to accept source unchanged. A non-null value
            // replaces the typed text.
            CharSequence sequence = null;

            // An empty source is a deletion, which is always allowed.
            if (!source.toString().equals("")) {
                String dValue = dest.toString();

                // The regex escapes the dot, so the text splits on a literal period. A text ending
                // in "." gives only one element, so it falls to the no-dot branch.
                String[] splitArray = dValue.split("\\.");
                if (splitArray.length > 1) {
                    String dotValue = splitArray[1];
                    // Allows one digit after the dot once a dot is present. With dest "12.3" diff
                    // is 0 for a single typed char, which passes; a longer paste is cut to one
                    // char. With "12.34" diff is 1, so a single typed char is cut to nothing.
                    int diff = dotValue.length() + (end - start) - 2;
                    if (diff > 0) {
                        // Keeps the first (end - start - diff) typed characters. Math.max stops
                        // the end index falling below start when diff exceeds the inserted length,
                        // which yields an empty replacement.
                        sequence = source.subSequence(start, Math.max(start, end - diff));
                    }
                } else {
                    // Example: dest "123456" is 6 long, so diff is 1. A single typed character is
                    // cut to subSequence(start, start), which is empty.
                    if (dValue.length() > 5) {
                        int diff = dValue.length() - 5;
                        sequence = source.subSequence(start, Math.max(start, end - diff));
                    }
                }

            }
            return sequence;
        }
    };
}
