/*
 * Runs a recharge screen: the user picks one of four fixed amounts or types a custom one, chooses
 * Alipay or WeChat, and submits. submitRecharge validates the choice, asks the server for a signed
 * order, then hands that order to the chosen payment SDK. The Alipay result comes back from a
 * background thread through AlipayHandle on the main thread. The WeChat result arrives through
 * handleIntent, which calls onResp. mIndexPAY and mFlagPay hold the current selection, and the
 * static mTradingNumber keeps the last server order number so that a cancelled payment can be
 * reported back.
 */
package com.evmeno.chargestation.wxapi;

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

public class WXPayEntryActivity extends BaseActivity implements View.OnClickListener, IWXAPIEventHandler {
    private static final String TAG = WXPayEntryActivity.class.getSimpleName();
    /**
     * Message code that marks an Alipay result posted to AlipayHandle.
     */
    private static final int SDK_PAY_FLAG = 1;
    public static final int PAY_WITH_ALIPAY = 0;
    public static final int PAY_WITH_WECHAT = 1;
    /**
     * Indices into mTexMoneyArrays; checkInput treats MONEY_500 through MONEY_CUSTOM as the valid
     * range, so the values must stay contiguous with MONEY_500 lowest and MONEY_CUSTOM highest.
     */
    private static final int MONEY_500 = 0;
    private static final int MONEY_200 = 1;
    private static final int MONEY_100 = 2;
    private static final int MONEY_50 = 3;
    private static final int MONEY_CUSTOM = 4;
    /**
     * Static so the static AlipayHandle can read it, and so it outlives the instance that placed
     * the order; each order response that passes handleResponseStatus overwrites it.
     */
    private static int mTradingNumber;
    /**
     * Ignores both callbacks; used where cancelRecharge is sent without waiting for an answer.
     */
    private static EHttpResponse mEmptyResponse = new EHttpResponse() {
        @Override
        public void onEResponse(String response) {

        }

        @Override
        public void onEErrorResponse(VolleyError error) {

        }
    };
    private Context mContext;
    /**
     * Defaults are Alipay and the 500 box, which setTextStyle un-highlights on the first amount
     * selection.
     */
    private int mFlagPay = PAY_WITH_ALIPAY;
    private int mIndexPAY = MONEY_500;
    private String mAlipaySign;
    /**
     * Created in onCreate and used only to pass intents to handleIntent, so that onResp receives
     * WeChat results.
     */
    private IWXAPI api;
    private AlipayHandle alipayHandle;
    private EditText mEdtInputMoney;
    private TextView mTexMoney_500;
    private TextView mTexMoney_200;
    private TextView mTexMoney_100;
    private TextView mTexMoney_50;
    private TextView mTexMoney_xx;
    private TextView[] mTexMoneyArrays;
    private RelativeLayout mLayoutAlipay;
    private RelativeLayout mLayoutWechat;
    /**
     * Shared WeChat instance used for the install check and for sending the payment request.
     */
    private final IWXAPI msgApi = AppContext.getInstance().getWxApi();

    /**
     * Limits the custom amount to two decimal places and, before a dot is present, to six
     * characters, by trimming the inserted text; returning null keeps the input as typed. It
     * measures the whole existing text, not the cursor position.
     */
    InputFilter pointFilter = new InputFilter() {
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            CharSequence charSequence = null;
            if (!source.toString().equals("")) {
                String dValue = dest.toString();
                String[] splitArray = dValue.split("\\.");
                // Example: with text "12.3", typing "45" gives diff 1+2-2 = 1, so only "4" is kept
                // and the field reads "12.34". Text ending in a dot, such as "12.", splits into
                // one part and falls to the length branch.
                if (splitArray.length > 1) {
                    String dotValue = splitArray[1];
                    int diff = dotValue.length() + (end - start) - 2;
                    if (diff > 0) {
                        charSequence = source.subSequence(start, Math.max(start, end - diff));
                    }
                } else {
                    // Example: with text "123456", typing "7" gives diff 1, so the kept range is
                    // empty and the key is dropped; at five characters one more is still accepted.
                    if (dValue.length() > 5) {
                        int diff = dValue.length() - 5;
                        charSequence = source.subSequence(start, Math.max(start, end - diff));
                    }
                }
            }
            return charSequence;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recharge);
        mContext = this;
        api = WXAPIFactory.createWXAPI(this, getResources().getString(R.string.weixin_app_id));

        // Decodes the launch intent, which calls onResp when WeChat starts this activity with a
        // payment result.
        api.handleIntent(getIntent(), this);
        // initView must run before initData, because setTextViewData writes into the text views
        // found there.
        initView();
        initData();
    }

    private void initView() {
        setupToolBar2();
        initEditText();
        initTextView();
        // Must follow initTextView, since it copies those references, and precede initOnClickView,
        // which loops over the array.
        initTextViewArray();
        initLayout();
        initOnClickView();
    }

    private void initEditText() {
        mEdtInputMoney = (EditText) findViewById(R.id.money);
        if (mEdtInputMoney != null) {
            mEdtInputMoney.setFilters(new InputFilter[]{pointFilter});
        }
    }

    private void initTextView() {
        mTexMoney_500 = (TextView) findViewById(R.id.money_five_hundred);
        mTexMoney_200 = (TextView) findViewById(R.id.money_two_hundred);
        mTexMoney_100 = (TextView) findViewById(R.id.money_hundred);
        mTexMoney_50 = (TextView) findViewById(R.id.money_fivty);
        mTexMoney_xx = (TextView) findViewById(R.id.money_other);
    }

    private void initTextViewArray() {
        mTexMoneyArrays = new TextView[5];
        mTexMoneyArrays[MONEY_500] = mTexMoney_500;
        mTexMoneyArrays[MONEY_200] = mTexMoney_200;
        mTexMoneyArrays[MONEY_100] = mTexMoney_100;
        mTexMoneyArrays[MONEY_50] = mTexMoney_50;
        mTexMoneyArrays[MONEY_CUSTOM] = mTexMoney_xx;
    }

    private void initLayout() {
        mLayoutAlipay = (RelativeLayout) findViewById(R.id.activity_money_alipay);
        mLayoutWechat = (RelativeLayout) findViewById(R.id.activity_money_wechat);
    }

    private void initOnClickView() {
        for (int i = 0; i < mTexMoneyArrays.length; i++) {
            mTexMoneyArrays[i].setOnClickListener(this);
        }
        this.findViewById(R.id.submit_recharge).setOnClickListener(this);
        mLayoutAlipay.setOnClickListener(this);
        mLayoutWechat.setOnClickListener(this);
    }

    private void initData() {
        setTextViewData();
        alipayHandle = new AlipayHandle(this);
        msgApi.registerApp(getResources().getString(R.string.weixin_app_id));
    }

    private void setTextViewData() {
        mTexMoney_500.setText(getSpannableString("500元", 3, 4));
        mTexMoney_200.setText(getSpannableString("200元", 3, 4));
        mTexMoney_100.setText(getSpannableString("100元", 3, 4));
        mTexMoney_50.setText(getSpannableString("50元", 2, 3));
    }

    /**
     * Styles characters [0, nIndex) at 14sp in one colour and [nIndex, eIndex) at 10sp in another;
     * for "500元" with 3 and 4, the digits are large and the currency sign is small.
     */
    private SpannableString getSpannableString(String text, int nIndex, int eIndex) {
        SpannableString span = new SpannableString(text);
        span.setSpan(new AbsoluteSizeSpan(14, true), 0, nIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        span.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this, R.color.tj_text_content_3)), 0, nIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        span.setSpan(new AbsoluteSizeSpan(10, true), nIndex, eIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        span.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this, R.color.tj_text_content_9)), nIndex, eIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return span;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.money_five_hundred:
                selectMoneyText(MONEY_500);
                break;
            case R.id.money_two_hundred:
                selectMoneyText(MONEY_200);
                break;
            case R.id.money_hundred:
                selectMoneyText(MONEY_100);
                break;
            case R.id.money_fivty:
                selectMoneyText(MONEY_50);
                break;
            case R.id.money_other:
                selectCustomMoney();
                break;
            case R.id.activity_money_alipay:
                setPayWay(PAY_WITH_ALIPAY);
                break;
            case R.id.activity_money_wechat:
                setPayWay(PAY_WITH_WECHAT);
                break;
            case R.id.submit_recharge:
                submitRecharge();
                break;
        }
    }

    /**
     * Choosing a fixed amount empties the custom field and greys it out, so the typed amount
     * visibly no longer applies.
     */
    private void selectMoneyText(int type) {
        setTextStyle(type);
        mEdtInputMoney.setFocusable(false);
        mEdtInputMoney.setText("");
        mEdtInputMoney.setBackgroundResource(R.drawable.bg_textfield_disabled_sprite);
    }

    private void selectCustomMoney() {
        setTextStyle(MONEY_CUSTOM);
        // setFocusableInTouchMode(true) also makes the view focusable again, undoing
        // selectMoneyText.
        mEdtInputMoney.setFocusableInTouchMode(true);
        mEdtInputMoney.setBackgroundResource(R.drawable.bg_textfield_normal_sprite);
    }

    private void submitRecharge() {
        if (checkInput()) {
            if (mFlagPay == PAY_WITH_ALIPAY) {
                payWithAli();
            } else if (mFlagPay == PAY_WITH_WECHAT) {
                payWithWeiXin();
            }
        }
    }

    /**
     * Returns true only when the payment method and amount index are in range and, for a custom
     * amount, the text parses as a number of at least 0.01; each failure shows a Snackbar and
     * returns false. The getMoney methods parse the text without catching errors, so they rely on
     * this check running first.
     */
    private boolean checkInput() {
        boolean boo = false;
        if (mFlagPay != PAY_WITH_ALIPAY && mFlagPay != PAY_WITH_WECHAT) {
            Snackbar.make(mEdtInputMoney, "请至少选择一种支付方式！", Snackbar.LENGTH_SHORT).show();
        } else if (mIndexPAY < MONEY_500 || mIndexPAY > MONEY_CUSTOM) {
            Snackbar.make(mEdtInputMoney, "请至少选择一种金额！", Snackbar.LENGTH_SHORT).show();
        } else {
            if (mIndexPAY == MONEY_CUSTOM) {
                String money = mEdtInputMoney.getText().toString().trim();
                if (money.equals("") || money.equals("")) {
                    Snackbar.make(mEdtInputMoney, "请输入正确的金额！", Snackbar.LENGTH_SHORT).show();
                    return boo;
                }
                // Double.valueOf throws on text such as "." that the filter lets through; the
                // catch turns that into the same error message.
                try {
                    if (Double.valueOf(money) < 0.01) {
                        Snackbar.make(mEdtInputMoney, "最低充值金额为0.01元", Snackbar.LENGTH_SHORT).show();
                        return boo;
                    }
                } catch (Exception e) {
                    Log.e(TAG, e.getMessage(), e);
                    Snackbar.make(mEdtInputMoney, "请输入正确的金额！", Snackbar.LENGTH_SHORT).show();
                    return boo;
                }
            }
            boo = true;
        }
        return boo;
    }

    private void payWithAli() {
        showMyProgressDialog(true, false, "提交中...");
        // The amount goes to the server in yuan as a double, while the WeChat path sends cents as
        // an int.
        mMainRequest = ChargeStationAPI.payWithAli(getMoneyOfAli(), new EHttpResponse() {
            @Override
            public void onEResponse(String response) {
                JsonAlipay result = GsonUtils.toBean(JsonAlipay.class, response);
                // Only a result accepted by handleResponseStatus starts the payment; the sign and
                // trading number come from that response.
                if (handleResponseStatus(result)) {
                    mAlipaySign = result.sign;
                    mTradingNumber = result.tradingNo;
                    setResult(50012);
                    // PayTask.pay blocks until the user finishes in Alipay, so it runs on a new
                    // thread and posts its raw result string to alipayHandle, whose handleMessage
                    // runs on the main thread.
                    Runnable payRunnable = new Runnable() {
                        @Override
                        public void run() {
                            PayTask alipay = new PayTask(WXPayEntryActivity.this);
                            String result = alipay.pay(mAlipaySign, true);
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
     * Returns yuan for the selected box, or the custom text parsed as a double, and 0.0 if the
     * index matches none.
     */
    private double getMoneyOfAli() {
        double money = 0.0;
        if (mIndexPAY == MONEY_500) {
            money = 500.0;
        } else if (mIndexPAY == MONEY_200) {
            money = 200.0;
        } else if (mIndexPAY == MONEY_100) {
            money = 100.0;
        } else if (mIndexPAY == MONEY_50) {
            money = 50.0;
        } else if (mIndexPAY == MONEY_CUSTOM) {
            String money_other = mEdtInputMoney.getText().toString().trim();
            money = Double.valueOf(money_other);
        }
        return money;
    }

    /**
     * Checks that the WeChat client is installed before asking the server for an order, so no
     * order is created when WeChat is absent.
     */
    private void payWithWeiXin() {
        if (!msgApi.isWXAppInstalled()) {
            Snackbar.make(mEdtInputMoney, "您还未安装微信客户端", Snackbar.LENGTH_SHORT).show();
        } else {
            genPayReq();
        }
    }

    private void genPayReq() {
        showMyProgressDialog(true, false, "提交中...");
        mMainRequest = ChargeStationAPI.payWithWeixin(getMoneyOfWeiXin(), new EHttpResponse() {

            @Override
            public void onEResponse(String response) {
                JsonWxPay result = GsonUtils.toBean(JsonWxPay.class, response);
                if (handleResponseStatus(result)) {
                    PayReq req = new PayReq();
                    req.appId = result.appid;
                    req.partnerId = result.partnerid;
                    req.prepayId = result.prepayid;
                    // Fixed package value for WeChat app payment; the other fields are copied as
                    // the server signed them, so altering any of them breaks the signature.
                    req.packageValue = "Sign=WXPay";
                    req.nonceStr = result.noncestr;
                    req.timeStamp = result.timestamp;
                    req.sign = result.sign;
                    // Stored before sending, so onResp can cancel this order if the user backs
                    // out.
                    mTradingNumber = result.tradingNo;
                    msgApi.registerApp(getResources().getString(R.string.weixin_app_id));
                    msgApi.sendReq(req);
                    setResult(50012);
                }
            }

            @Override
            public void onEErrorResponse(VolleyError error) {
                Toast.makeText(mContext, R.string.common_tip_resultfail, Toast.LENGTH_LONG).show();
            }

            @Override
            public void onEFinish() {
                super.onEFinish();
                dismissMyProgressDialog();
            }
        });
    }

    // amount in cents
    private int getMoneyOfWeiXin() {
        int money = 0;
        if (mIndexPAY == MONEY_500) {
            money = 50000;
        } else if (mIndexPAY == MONEY_200) {
            money = 20000;
        } else if (mIndexPAY == MONEY_100) {
            money = 10000;
        } else if (mIndexPAY == MONEY_50) {
            money = 5000;
        } else if (mIndexPAY == MONEY_CUSTOM) {
            String money_other = mEdtInputMoney.getText().toString().trim();
            double money_dou = Double.valueOf(money_other);
            // Rounding instead of a plain cast keeps binary error from losing a cent: "0.29" times
            // 100 is 28.999999999999996, which a cast would make 28 and Math.round makes 29.
            money = (int) Math.round(money_dou * 100);
        }
        return money;
    }

    /**
     * Any value other than PAY_WITH_WECHAT selects Alipay; the backgrounds of the two layouts show
     * which one is active.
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
     * Clears the previous box before highlighting the new one; when the same box is chosen again,
     * the second call restores its highlight.
     */
    private void setTextStyle(int index) {
        mTexMoneyArrays[mIndexPAY].setBackgroundResource(R.drawable.bg_select_box_active_disabled);
        mTexMoneyArrays[index].setBackgroundResource(R.drawable.bg_select_box_active_sprite);
        mIndexPAY = index;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        // setIntent keeps getIntent current, and handleIntent passes the new WeChat result to
        // onResp when this activity is reused instead of recreated.
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq baseReq) {

    }

    @Override
    public void onResp(BaseResp resp) {
        Log.d(TAG, "onPayFinish, errCode = " + resp.errCode);
        // 5: pay response
        if (resp.getType() == 5) {
            // errCode 0 is success, and -2 is a user cancel, which also cancels the stored order
            // on the server; any other code is only logged.
            if (resp.errCode == 0) {
                Toast.makeText(mContext, "支付成功", Toast.LENGTH_LONG).show();
            } else if (resp.errCode == -2) {
                cancelPay();
                Toast.makeText(mContext, "支付失败", Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void cancelPay() {
        ChargeStationAPI.cancelRecharge(mTradingNumber, mEmptyResponse);
    }

    /**
     * Static, with a weak reference, so a queued result does not hold on to a finished activity;
     * if the activity is gone, the result is dropped. Built in onCreate with the default
     * constructor, it runs on the main thread's looper.
     */
    private static class AlipayHandle extends Handler {
        WeakReference<WXPayEntryActivity> mActivity;

        AlipayHandle(WXPayEntryActivity activity) {
            mActivity = new WeakReference<WXPayEntryActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            WXPayEntryActivity theActivity = mActivity.get();
            if (theActivity == null) {
                return;
            }
            switch (msg.what) {
                case SDK_PAY_FLAG:
                    PayResult payResult = new PayResult((String) msg.obj);
                    String resultStatus = payResult.getResultStatus();
                    System.out.println("resultStatus------------->>" + resultStatus);
                    if (TextUtils.equals(resultStatus, "9000")) {// 判断resultStatus 为“9000”则代表支付成功
                        Toast.makeText(theActivity, "支付成功", Toast.LENGTH_SHORT).show();
                    } else if (TextUtils.equals(resultStatus, "8000")) {
                        Toast.makeText(theActivity, "支付结果确认中", Toast.LENGTH_SHORT).show();
                    } else {
                        // Only status 6001 also cancels the stored order; every status other than
                        // 9000 and 8000 shows the failure toast.
                        if (TextUtils.equals(resultStatus, "6001")) {
                            ChargeStationAPI.cancelRecharge(mTradingNumber, mEmptyResponse);
                        }
                        Toast.makeText(theActivity, "支付失败", Toast.LENGTH_SHORT).show();
                    }
                    break;
            }
        }
    }
}
