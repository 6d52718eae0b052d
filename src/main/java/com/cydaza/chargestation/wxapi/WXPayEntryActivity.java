/*
 * Runs a recharge screen where the user picks one of four fixed amounts or types a custom one,
 * chooses Alipay or WeChat Pay, and submits. onClick routes every tap: amount tiles go through
 * setMoneySelect into mIndexPAY, the payment rows go through setPayWay into mFlagPay, and submit
 * runs checkInput before branching to the Alipay or WeChat path. Each path asks the server via
 * ChargeStationAPI for a signed order, keeps its tradingNo, then hands off to the payment SDK.
 * Alipay's result comes back through AlipayHandle on the main thread, and WeChat's arrives through
 * handleIntent and onResp. A cancelled payment on either side sends cancelRecharge with the stored
 * tradingNo.
 */
package com.cydaza.chargestation.wxapi;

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

import java.lang.ref.WeakReference;

/**
 * Serves both as the recharge form and as the IWXAPIEventHandler that receives WeChat Pay results,
 * so click handling and the SDK callbacks live in one class.
 */
public class WXPayEntryActivity extends BaseActivity implements
        View.OnClickListener, IWXAPIEventHandler {

    /**
     * Created in onCreate and used only to pass incoming intents to onReq/onResp; outgoing
     * requests go through msgApi instead.
     */
    private IWXAPI api;

    private static final String TAG = WXPayEntryActivity.class.getSimpleName();

    /**
     * Values stored in mFlagPay; setPayWay writes 1 for PAY_WITH_WECHAT and 0 for anything else,
     * matching these constants.
     */
    public static final int PAY_WITH_ALIPAY = 0;
    public static final int PAY_WITH_WECHAT = 1;

    /**
     * Tag put on messages from the Alipay worker thread so AlipayHandle can pick them out in
     * handleMessage.
     */
    private static final int SDK_PAY_FLAG = 1;

    /**
     * Held so the anonymous response callbacks can show toasts without naming the outer class.
     */
    private Context mContext;

    // ////////////////////////////////////////////////////////////////////////////////////////////////////

    // 自定义充值金额输入框
    private EditText edMoneyInput;
    // 固定档位-充值金额
    private TextView mTextMoney500; // 充值500元
    private TextView mTextMoney200; // 充值200元
    private TextView mTextMoney100; // 充值100元
    private TextView mTextMoney50; // 充值50元
    private TextView mTextMoneyXX; // 他档-充值金额

    /**
     * Starts at 0, so Alipay is the chosen method until the user taps the WeChat row.
     */
    private int mFlagPay = 0; // 0-支付宝 or 1-微信
    /**
     * Index into mTextMoneyArrays of the chosen amount: 0 to 3 are the fixed tiles and 4 is the
     * custom input. Starting at 0 means the 500 tile counts as chosen before any tap, though its
     * background only changes once setMoneySelect runs.
     */
    private int mIndexPAY = 0;

    // 有多少种不同的充值档位
    private TextView[] mTextMoneyArrays = new TextView[5];


    // 支付宝充值布局
    private RelativeLayout mLayoutAlipay;
    // 微信充值布局
    private RelativeLayout mLayoutWechat;


    /**
     * 微信api
     */
    final IWXAPI msgApi = AppContext.getInstance().getWxApi();

    /**
     * Created once in setupData, then filled field by field from the server reply in genPayReq
     * before being sent to WeChat.
     */
    PayReq req;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recharge);
        mContext = this;

        // The app id comes from a string resource; handleIntent checks whether the launching
        // intent carries a WeChat response and, if so, calls onResp on this activity.
        api = WXAPIFactory.createWXAPI(this, getResources().getString(R.string.weixin_app_id));
        api.handleIntent(getIntent(), this);
        // 1、初始化UI、赋值请求参数
        setupView();
        // 初始化数据
        setupData();
    }

    /**
     * Binds views, fills mTextMoneyArrays and attaches this activity as click listener to every
     * tile, both payment rows and the submit button, so onClick sees all of them.
     */
    private void setupView() {
        setupToolBar2();
        // 自定义充值金额
        edMoneyInput = (EditText) findViewById(R.id.money);
        mTextMoney500 = (TextView) findViewById(R.id.money_five_hundred); // 充值500元
        mTextMoney200 = (TextView) findViewById(R.id.money_two_hundred); // 充值200元
        mTextMoney100 = (TextView) findViewById(R.id.money_hundred); // 充值100元（一百）
        mTextMoney50 = (TextView) findViewById(R.id.money_fivty); // 充值50元
        mTextMoneyXX = (TextView) findViewById(R.id.money_other); // 他档-充值金额

        // This order (500, 200, 100, 50, custom) must match the index checks in getMoneyOfWeixin
        // and getMoneyOfAli, or the highlighted tile and the charged amount would disagree.
        mTextMoneyArrays[0] = mTextMoney500;
        mTextMoneyArrays[1] = mTextMoney200;
        mTextMoneyArrays[2] = mTextMoney100;
        mTextMoneyArrays[3] = mTextMoney50;
        mTextMoneyArrays[4] = mTextMoneyXX;
        // 给按钮都加上监听器
        for (int i = 0; i < mTextMoneyArrays.length; i++) {
            mTextMoneyArrays[i].setOnClickListener(this);
        }


        // 充值——提交
        findViewById(R.id.submit_recharge).setOnClickListener(this);


        // 支付宝充值布局
        mLayoutAlipay = (RelativeLayout) findViewById(R.id.activity_money_alipay);
        // 微信充值布局
        mLayoutWechat = (RelativeLayout) findViewById(R.id.activity_money_wechat);

        mLayoutAlipay.setOnClickListener(this);
        mLayoutWechat.setOnClickListener(this);

        //输入框
        edMoneyInput.setFilters(new InputFilter[]{pointFilter});

    }

    // 自定义小数点输入位数
    InputFilter pointFilter = new InputFilter() {

        // Returning null keeps the typed text as is; returning a shorter subsequence trims it. The
        // checks look at the whole existing text in dest, not at where the insert lands.
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            CharSequence res = null;
            // 公式：原字符串 + 新输入字符片段
            String nValue = source.toString(); // 新输入字符片段
            String dValue = dest.toString(); // 原字符串
            // split drops trailing empty strings, so "12." yields one element and is still handled
            // by the whole-number branch until a digit follows the dot.
            String[] splitArray = dValue.split("\\.");

            // An empty source is a deletion, which falls through to null and is let through.
            if (!"".equals(nValue)) {

                if (splitArray.length > 1) {// 限制小数位数
                    String dotValue = splitArray[1];
                    // Keeps at most two digits after the dot. Example: dest "12.3" plus one typed
                    // char gives 1 + 1 - 2 = 0, accepted; dest "12.34" plus one gives 1, so the
                    // insert is cut to nothing.
                    int diff = dotValue.length() + (end - start) - 2;
                    if (diff > 0) {
                        return source.subSequence(start, Math.max(start, end - diff));
                    }
                } else {
                    // 限制整数部分长度
                    if (dValue.length() > 5) {
                        // Once the text already holds more than five chars with no dot, new input
                        // is cut by the overflow: dest "123456" plus one char gives diff 1 and an
                        // empty result. Text of exactly five chars still accepts a sixth.
                        int diff = dValue.length() - 5;
                        return source.subSequence(start, Math.max(start, end - diff));
                    }
                }
            }
            return res;
        }
    };

    /**
     * Must run after setupView because it writes into the tile views. AlipayHandle is created here
     * on the main thread, which binds it to the main looper so its toasts run on the UI thread.
     */
    private void setupData() {

        // 创建handle
        alipayHandle = new AlipayHandle(this);

        // 特殊字体样式
        SpannableString spanFive = new SpannableString("500元");
        // For "500元" the range 0..3 covers the three digits at 14dp in one color and 3..4 covers
        // the currency character at 10dp in another.
        spanFive.setSpan(new AbsoluteSizeSpan(14, true), 0, 3, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanFive.setSpan(
                new ForegroundColorSpan(ContextCompat.getColor(this, R.color.tj_text_content_3)),
                0, 3,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanFive.setSpan(new AbsoluteSizeSpan(10, true), 3, 4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanFive.setSpan(
                new ForegroundColorSpan(ContextCompat.getColor(this, R.color.tj_text_content_9)),
                3, 4,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        //设置值
        mTextMoney500.setText(spanFive);

        // 特殊字体样式
        SpannableString spanTwo = new SpannableString("200元");
        spanTwo.setSpan(new AbsoluteSizeSpan(14, true), 0, 3, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanTwo.setSpan(
                new ForegroundColorSpan(ContextCompat.getColor(this, R.color.tj_text_content_3)),
                0, 3,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanTwo.setSpan(new AbsoluteSizeSpan(10, true), 3, 4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanTwo.setSpan(
                new ForegroundColorSpan(ContextCompat.getColor(this, R.color.tj_text_content_9)),
                3, 4,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        //设置值
        mTextMoney200.setText(spanTwo);

        // 特殊字体样式
        SpannableString spanOne = new SpannableString("100元");
        spanOne.setSpan(new AbsoluteSizeSpan(14, true), 0, 3, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanOne.setSpan(
                new ForegroundColorSpan(ContextCompat.getColor(this, R.color.tj_text_content_3)),
                0, 3,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanOne.setSpan(new AbsoluteSizeSpan(10, true), 3, 4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanOne.setSpan(
                new ForegroundColorSpan(ContextCompat.getColor(this, R.color.tj_text_content_9)),
                3, 4,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        //设置值
        mTextMoney100.setText(spanOne);

        // 特殊字体样式
        SpannableString spanFiFty = new SpannableString("50元");
        // The 50 label has only two digits, so the ranges shift to 0..2 and 2..3.
        spanFiFty.setSpan(new AbsoluteSizeSpan(14, true), 0, 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanFiFty.setSpan(
                new ForegroundColorSpan(ContextCompat.getColor(this, R.color.tj_text_content_3)),
                0, 2,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanFiFty.setSpan(new AbsoluteSizeSpan(10, true), 2, 3, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanFiFty.setSpan(
                new ForegroundColorSpan(ContextCompat.getColor(this, R.color.tj_text_content_9)),
                2, 3,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        //设置值
        mTextMoney50.setText(spanFiFty);

        req = new PayReq();
        // Tells the WeChat SDK which app id outgoing requests belong to; genPayReq registers again
        // just before sending.
        msgApi.registerApp(getResources().getString(R.string.weixin_app_id));

    }

    @Override
    public void onClick(View v) {
        // Fixed amount tiles clear and lock the custom field so only one amount source is active;
        // choosing the custom tile makes the field editable again.
        switch (v.getId()) {
            // 充值金额
            case R.id.money_five_hundred:
                // 充值500元
                setMoneySelect(0);
                edMoneyInput.setFocusable(false);
                edMoneyInput.setText("");
                edMoneyInput.setBackgroundResource(R.drawable.bg_textfield_disabled_sprite);
                break;
            case R.id.money_two_hundred:
                // 充值200元
                setMoneySelect(1);
                edMoneyInput.setFocusable(false);
                edMoneyInput.setText("");
                edMoneyInput.setBackgroundResource(R.drawable.bg_textfield_disabled_sprite);
                break;
            case R.id.money_hundred:
                // 充值100元
                setMoneySelect(2);
                edMoneyInput.setFocusable(false);
                edMoneyInput.setText("");
                edMoneyInput.setBackgroundResource(R.drawable.bg_textfield_disabled_sprite);
                break;
            case R.id.money_fivty:
                // 充值50元
                setMoneySelect(3);
                edMoneyInput.setFocusable(false);
                edMoneyInput.setText("");
                edMoneyInput.setBackgroundResource(R.drawable.bg_textfield_disabled_sprite);
                break;
            case R.id.money_other:
                // 他档-充值金额
                setMoneySelect(4);
                // Restores the focus that setFocusable(false) removed when a fixed tile was chosen
                // earlier.
                edMoneyInput.setFocusableInTouchMode(true);
                edMoneyInput.setBackgroundResource(R.drawable.bg_textfield_normal_sprite);
                break;
            // 充值方式
            case R.id.activity_money_alipay:
                setPayWay(PAY_WITH_ALIPAY);
                break;
            case R.id.activity_money_wechat:
                setPayWay(PAY_WITH_WECHAT);
                break;

            // 充值提交
            case R.id.submit_recharge:
                // 判断输入充值金额
                if (checkInput()) {
                    // mFlagPay decides which server endpoint and SDK handle the order; only these
                    // two values are acted on.
                    if (mFlagPay == PAY_WITH_ALIPAY) {//支付宝支付
                        payWithAli();
                    } else if (mFlagPay == PAY_WITH_WECHAT) { //微信订单
                        payWithWeiXin();
                    }
                }
                break;
        }
    }

    /**
     * Returns true only when a payment method and an amount are set. For the custom slot the text
     * must parse as a number of at least 0.01: "0" shows the minimum message, and a parse error is
     * logged and shown instead of being thrown.
     */
    private boolean checkInput() {
        boolean flag = false;

        if ((mFlagPay != PAY_WITH_ALIPAY) && (mFlagPay != PAY_WITH_WECHAT)) {
            Snackbar.make(edMoneyInput, "请至少选择一种支付方式！", Snackbar.LENGTH_SHORT).show();
        } else if ((mIndexPAY < 0) || (mIndexPAY > 4)) {
            Snackbar.make(edMoneyInput, "请至少选择一种金额！", Snackbar.LENGTH_SHORT).show();
        } else if (mIndexPAY == 4) {
            String str = edMoneyInput.getText().toString().trim();
            if ("".equals(str)) {
                Snackbar.make(edMoneyInput, "请输入正确的金额！", Snackbar.LENGTH_SHORT).show();
            } else {
                try {
                    Double money = Double.valueOf(str);
                    if (money < 0.01) {
                        Snackbar.make(edMoneyInput, "最低充值金额为0.01元", Snackbar.LENGTH_SHORT).show();
                    } else {
                        flag = true;
                    }
                } catch (Exception e) {
                    Log.e(TAG, e.getMessage(), e);
                    Snackbar.make(edMoneyInput, "请输入正确的金额！", Snackbar.LENGTH_SHORT).show();
                }

            }
        } else {
            flag = true;
        }
        return flag;
    }

    /**
     * 支付宝支付
     */
    private void payWithAli() {
        genAlipay();
    }

    /**
     * 微信支付
     */
    private void payWithWeiXin() {
        // Checks for the WeChat client before asking the server for an order, so no order is
        // created when the payment screen can't open.
        if (!msgApi.isWXAppInstalled()) {
            Snackbar.make(edMoneyInput, "您还未安装微信客户端", Snackbar.LENGTH_SHORT).show();
        } else {
            genPayReq();
        }
    }


    // 选择充值方式
    private void setPayWay(int payWay) {
        // Highlights the chosen row and dims the other; any value other than PAY_WITH_WECHAT falls
        // back to Alipay.
        if (payWay == PAY_WITH_WECHAT) {
            // 微信
            mLayoutAlipay.setBackgroundResource(R.drawable.bg_select_box_active_disabled);
            mLayoutWechat.setBackgroundResource(R.drawable.bg_select_box_active_sprite);
            mFlagPay = 1;
        } else {
            // 支付宝
            mLayoutAlipay.setBackgroundResource(R.drawable.bg_select_box_active_sprite);
            mLayoutWechat.setBackgroundResource(R.drawable.bg_select_box_active_disabled);
            mFlagPay = 0;
        }
    }

    // 选择充值金额
    private void setMoneySelect(int index) {
        // Stores the index first, then walks all five tiles so exactly one shows the active
        // background.
        mIndexPAY = index;
        for (int i = 0; i < mTextMoneyArrays.length; i++) {
            if (i == index) {
                mTextMoneyArrays[i].setBackgroundResource(R.drawable.bg_select_box_active_sprite);
            } else {
                mTextMoneyArrays[i].setBackgroundResource(R.drawable.bg_select_box_active_disabled);
            }
        }
    }


    // 微信充值金额（单位：分）
    private int getMoneyOfWeixin() {
        // Returns the amount in fen as an integer, by the same index mapping as getMoneyOfAli; an
        // index outside 0..4 gives 0.
        int money = 0;
        if (mIndexPAY == 0) {
            // 充值500元
            money = 50000;
        } else if (mIndexPAY == 1) {
            // 充值200元
            money = 20000;
        } else if (mIndexPAY == 2) {
            // 充值100元
            money = 10000;
        } else if (mIndexPAY == 3) {
            // 充值50元
            money = 5000;
        } else if (mIndexPAY == 4) {
            // 他挡
            String str = edMoneyInput.getText().toString().trim();
            double temp = Double.valueOf(str);
            // Rounding instead of truncating absorbs binary floating error: "0.29" times 100 is
            // 28.999999999999996, which rounds to 29 where a plain cast would give 28.
            money = (int) Math.round(temp * 100);
        }
        return money;
    }

    // 支付宝充值金额
    private double getMoneyOfAli() {
        // Same index mapping as getMoneyOfWeixin but in yuan as a double; the custom amount is
        // passed on without scaling.
        double money = 0;
        if (mIndexPAY == 0) {
            // 充值500元
            money = 500;
        } else if (mIndexPAY == 1) {
            // 充值200元
            money = 200;
        } else if (mIndexPAY == 2) {
            // 充值100元
            money = 100;
        } else if (mIndexPAY == 3) {
            // 充值50元
            money = 50;
        } else if (mIndexPAY == 4) {
            // 他挡
            String str = edMoneyInput.getText().toString().trim();
            money = Double.valueOf(str);
        }
        return money;
    }

    /**
     * 支付宝充值
     */
    private void genAlipay() {
        showMyProgressDialog(true, false, "提交中...");
        // The server builds and signs the Alipay order string; the reply carries it as sign along
        // with the tradingNo later used to cancel. The progress dialog shown above is dismissed in
        // onEFinish.
        mMainRequest = ChargeStationAPI.payWithAli(getMoneyOfAli(), new EHttpResponse() {

            @Override
            public void onEResponse(String jsonStr) {
                JsonAlipay payResp = GsonUtils.toBean(JsonAlipay.class, jsonStr);
                // handleResponseStatus decides whether the reply counts as success; otherwise no
                // payment thread starts.
                if (handleResponseStatus(payResp)) {
                    payInfo = payResp.sign;
                    tradingNo = payResp.tradingNo;
                    //返回值
                    setResult(50012);
                    // PayTask.pay blocks until the user finishes in Alipay, so it runs on a new
                    // thread and posts the raw result string through alipayHandle instead of
                    // touching views there. The result code 50012 is already set above, before the
                    // payment outcome is known.
                    final Runnable payRunnable = new Runnable() {

                        public void run() {
                            PayTask alipay = new PayTask(WXPayEntryActivity.this);
                            String result = alipay.pay(payInfo);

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
            public void onEErrorResponse(VolleyError error) {
                // A network failure only shows a toast; payInfo and tradingNo keep their earlier
                // values.
                Toast.makeText(mContext, R.string.common_tip_resultfail, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onEFinish() {
                super.onEFinish();
                dismissMyProgressDialog();
            }
        });
    }

    // 给支付宝充值
    private AlipayHandle alipayHandle;

    private String payInfo;

    /**
     * Static and holding only a WeakReference, so a pending message does not keep a finished
     * activity alive; if the activity is gone, the result is dropped.
     */
    private static class AlipayHandle extends Handler {
        WeakReference<WXPayEntryActivity> mActivity;

        AlipayHandle(WXPayEntryActivity activity) {
            mActivity = new WeakReference<WXPayEntryActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            final WXPayEntryActivity theActivity = mActivity.get();
            if (theActivity != null) {
                switch (msg.what) {
                    case SDK_PAY_FLAG: {
                        // PayResult parses the raw string returned by PayTask; only its
                        // resultStatus is examined here.
                        PayResult payResult = new PayResult((String) msg.obj);

                        // For 6001 the server order is cancelled with the static tradingNo and the
                        // reply ignored; every status other than the three named ones is reported
                        // as failure without cancelling.
                        String resultStatus = payResult.getResultStatus();
                        System.out.println("resultStatus------------->>" + resultStatus);
                        // 判断resultStatus 为9000则代表支付成功
                        if (TextUtils.equals(resultStatus, "9000")) {
                            Toast.makeText(theActivity, "支付成功", Toast.LENGTH_SHORT).show();
                        } else if (TextUtils.equals(resultStatus, "8000")) {
                            // 判断resultStatus 为8000则代表支付结果确认中
                            Toast.makeText(theActivity, "支付结果确认中", Toast.LENGTH_SHORT).show();
                        } else if (TextUtils.equals(resultStatus, "6001")) {
                            //取消订单
                            ChargeStationAPI.cancelRecharge(tradingNo, new EHttpResponse() {
                                @Override
                                public void onEResponse(String jsonStr) {

                                }

                                @Override
                                public void onEErrorResponse(VolleyError error) {

                                }

                                @Override
                                public void onEFinish() {

                                }
                            });
                            Toast.makeText(theActivity, "支付失败", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(theActivity, "支付失败", Toast.LENGTH_SHORT).show();
                        }
                        break;
                    }
                }
            }
        }
    }


    // 微信支付


    private static int tradingNo; // 订单编号，用来做微信或者支付宝取消订单使用


    /**
     * Mirrors genAlipay: the server creates the WeChat prepay order and returns the signed fields,
     * which are copied into req and handed to the WeChat client; the outcome arrives later in
     * onResp.
     */
    private void genPayReq() {
        showMyProgressDialog(true, false, "提交中...");
        mMainRequest = ChargeStationAPI.payWithWeixin(getMoneyOfWeixin(), new EHttpResponse() {
            @Override
            public void onEResponse(String jsonStr) {
                JsonWxPay payResp = GsonUtils.toBean(JsonWxPay.class, jsonStr);
                if (handleResponseStatus(payResp)) {
                    req.appId = payResp.appid;
                    req.partnerId = payResp.partnerid;
                    req.prepayId = payResp.prepayid;
                    // A fixed literal, not taken from the server reply like the other fields.
                    req.packageValue = "Sign=WXPay";
                    req.nonceStr = payResp.noncestr;
                    req.timeStamp = payResp.timestamp;
                    req.sign = payResp.sign;
                    // Kept in a static field so both cancel paths, including the static
                    // AlipayHandle, can read the latest order number; each new order overwrites
                    // it.
                    tradingNo = payResp.tradingNo;
                    msgApi.registerApp(getResources().getString(R.string.weixin_app_id));
                    // sendReq switches to the WeChat client; the result comes back to this
                    // activity as an intent, not through this callback. The result code 50012 is
                    // set afterwards, before the payment outcome is known.
                    msgApi.sendReq(req);
                    //返回值
                    setResult(50012);
                }
            }

            @Override
            public void onEErrorResponse(VolleyError error) {
                Toast.makeText(mContext, R.string.common_tip_resultfail, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onEFinish() {
                super.onEFinish();
                dismissMyProgressDialog();
            }
        });
    }


    /**
     * The activity may already be running when WeChat returns, so the new intent replaces the
     * stored one and goes to the SDK, which then calls onResp.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    /**
     * Requests started from WeChat are not handled.
     */
    @Override
    public void onReq(BaseReq req) {
    }

    /**
     * Only type 5 responses are acted on: errCode 0 shows success, -2 cancels the server order,
     * and any other code is only logged.
     */
    @Override
    public void onResp(BaseResp resp) {
        Log.d(TAG, "onPayFinish, errCode = " + resp.errCode);

        // 5：微信支付结果
        if (resp.getType() == 5) {

            if (resp.errCode == 0) {
                Toast.makeText(mContext, "支付成功", Toast.LENGTH_SHORT).show();
            } else if (resp.errCode == -2) {
                // 取消订单
                cancelPay();
                Toast.makeText(mContext, "支付失败", Toast.LENGTH_SHORT).show();
            }
        }
    }

    // 取消订单（微信或者支付宝）
    private void cancelPay() {
        // All three callbacks are empty, so neither success nor failure of the cancel reaches the
        // user; it uses whatever tradingNo the latest order stored.
        ChargeStationAPI.cancelRecharge(tradingNo, new EHttpResponse() {
            @Override
            public void onEResponse(String jsonStr) {

            }

            @Override
            public void onEErrorResponse(VolleyError error) {

            }

            @Override
            public void onEFinish() {

            }
        });
    }


}
