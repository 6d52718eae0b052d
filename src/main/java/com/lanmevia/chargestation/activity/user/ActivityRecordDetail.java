/*
 * Shows the details of one account record on a single screen whose rows are label/value text
 * pairs, reused for charging, reservation, recharge, gift and parking records. onCreate reads a
 * record id and a numeric type code from the launching intent, binds the views, then setupData
 * picks one request and one response handler by type code. Each handler parses the JSON into a
 * bean, stops early when BaseActivity.handleResponseStatus rejects it, and otherwise rewrites both
 * labels and values of the shared rows. detailType is set in setupView and read again inside the
 * gift handler, so setupView must run before setupData sends any request.
 */
package com.lanmevia.chargestation.activity.user;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.lanmevia.chargestation.R;
import com.lanmevia.chargestation.api.APIForOkhttp;
import com.lanmevia.chargestation.api.ChargeStationAPI;
import com.lanmevia.chargestation.base.BaseActivity;
import com.lanmevia.chargestation.bean.JsonMywalletRecord;
import com.lanmevia.chargestation.bean.JsonReCharge;
import com.lanmevia.chargestation.net.EHttpResponse;
import com.lanmevia.chargestation.util.GsonUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.text.SimpleDateFormat;
import java.util.Locale;

import okhttp3.Call;

public class ActivityRecordDetail extends BaseActivity {

    /**
     * Record id taken from the intent extras; it is the only key sent with each detail request.
     */
    private int tradingLogId;
    /**
     * Type code from the intent extras; it selects the request and handler in setupData, and the
     * gift handler reads it again to pick its transaction-kind text.
     */
    private int detailType;
    /**
     * Header text naming the record kind; only setupData writes it, before the request is sent.
     */
    private TextView mDetailType;
    private TextView mDetailTime;
    /**
     * The views from here down come in label/value pairs; handlers overwrite the label text as
     * well, so one row can mean fee, pile, amount or status depending on the record kind.
     */
    private TextView mMoney;
    private TextView mMoneyValue;
    private TextView mPoint;
    private TextView mPointNum;
    private TextView mBookSn;
    private TextView mBookSnNum;
    private TextView mChargeTime;
    private TextView mChargeTimeValue;
    private TextView mElectricity;
    private TextView mElectricityNum;
    private TextView mOrderTime;
    private TextView mTime;
    private TextView mTotalCost;
    private TextView mTotalCostNum;
    /**
     * Row for the charge stop time; setupView hides it and only the charging handler makes it
     * visible again.
     */
    private LinearLayout mChargeStopTime;
    private TextView mTexChargeStopText;
    private TextView mTexChargeStopTime;

    /**
     * Fills the screen for charging records (type 1): fee, station name, pile, energy, start and
     * stop times, service fee and electricity fee.
     */
    private final EHttpResponse chargeResponse = new EHttpResponse() {
        @Override
        public void onEResponse(String result) {
            JsonMywalletRecord resultBean = GsonUtils.toBean(JsonMywalletRecord.class, result);
            // On a rejected status the method returns before touching any view, so the rows keep
            // the text from the layout.
            if (!BaseActivity.handleResponseStatus(ActivityRecordDetail.this, resultBean))
                return;

            ActivityRecordDetail.this.mDetailTime.setText(resultBean.recordTime);
            ActivityRecordDetail.this.mMoney.setText("充电费用 :  ￥");
            // Two-decimal format with Locale.CHINA, e.g. money 12.5 becomes "12.50" after the "￥"
            // label set just above.
            ActivityRecordDetail.this.mMoneyValue.setText(String.format(Locale.CHINA, "%.2f", resultBean.money));
            ActivityRecordDetail.this.mPointNum.setText(resultBean.pointName);
            ActivityRecordDetail.this.mBookSn.setText("充电电桩:");
            ActivityRecordDetail.this.mBookSnNum.setText("#" + resultBean.pileSn);
            ActivityRecordDetail.this.mChargeTime.setText("充电电量:");
            ActivityRecordDetail.this.mChargeTimeValue.setText(resultBean.sumQuantity + " 度");
            ActivityRecordDetail.this.mElectricity.setText("开始充电时间:");
            ActivityRecordDetail.this.mElectricityNum.setText(resultBean.getStartChargeTime());
            // Reveals the stop-time row hidden in setupView; the other handlers leave it hidden.
            ActivityRecordDetail.this.mChargeStopTime.setVisibility(View.VISIBLE);
            ActivityRecordDetail.this.mTexChargeStopText.setText("结束充电时间:");
            ActivityRecordDetail.this.mTexChargeStopTime.setText(resultBean.getStopChargeTime());
            ActivityRecordDetail.this.mOrderTime.setText("服务费用:");
            ActivityRecordDetail.this.mTime.setText(resultBean.serviceMoney + " 元");
            ActivityRecordDetail.this.mTotalCost.setText("电费:");

            // When chargeMoneys is null the fee shows a fixed "0.00 元" and totalChargeMoney() is
            // not called; otherwise its result is shown with the unit appended.
            if (resultBean.chargeMoneys == null) {
                ActivityRecordDetail.this.mTotalCostNum.setText("0.00 元");
            } else {
                ActivityRecordDetail.this.mTotalCostNum.setText(resultBean.totalChargeMoney() + " 元");
            }
        }

        @Override
        public void onEErrorResponse(VolleyError error) {
            // A failed request only shows a short toast; views keep their layout text.
            Toast.makeText(ActivityRecordDetail.this, R.string.common_tip_resultfail, Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onEFinish() {
            // No work of its own beyond the base class behaviour.
            super.onEFinish();
        }
    };

    /**
     * Fills the screen for reservation records (type 2): fee, station, pile and the booked time
     * window.
     */
    private final EHttpResponse orderResponse = new EHttpResponse() {
        @Override
        public void onEResponse(String result) {
            JsonMywalletRecord resultBean = GsonUtils.toBean(JsonMywalletRecord.class, result);
            if (!BaseActivity.handleResponseStatus(ActivityRecordDetail.this, resultBean))
                return;

            ActivityRecordDetail.this.mDetailTime.setText(resultBean.recordTime);
            ActivityRecordDetail.this.mMoney.setText("预约费用 :  ￥");
            ActivityRecordDetail.this.mMoneyValue.setText(String.format(Locale.CHINA, "%.2f", resultBean.money));
            ActivityRecordDetail.this.mPointNum.setText(resultBean.pointName);
            ActivityRecordDetail.this.mBookSn.setText("预约电桩:");
            ActivityRecordDetail.this.mBookSnNum.setText("#" + resultBean.pileSn);
            ActivityRecordDetail.this.mChargeTime.setText("预约时间:");

            // Only hour and minute are kept, so a booking from 09:00 to 10:30 shows "09:00 -
            // 10:30" and its date is dropped.
            SimpleDateFormat format = new SimpleDateFormat("HH:mm", Locale.CHINA);
            String startOrderTime = format.format(resultBean.startBookTime);
            String stopOrderTime = format.format(resultBean.stopBookTime);
            ActivityRecordDetail.this.mChargeTimeValue.setText(startOrderTime + " - " + stopOrderTime);
            // Reservations have no energy value, so that label/value pair is hidden; the
            // service-fee and cost rows are not written here and keep their layout text.
            ActivityRecordDetail.this.mElectricity.setVisibility(View.GONE);
            ActivityRecordDetail.this.mElectricityNum.setVisibility(View.GONE);
        }

        @Override
        public void onEErrorResponse(VolleyError error) {
            Toast.makeText(ActivityRecordDetail.this, R.string.common_tip_resultfail, Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onEFinish() {
            super.onEFinish();
        }
    };

    /**
     * Fills the screen for gift records (types 5 to 8): amount, gift kind, payment status, trading
     * number, recharge amount and gift amount.
     */
    private final EHttpResponse giftResponse = new EHttpResponse() {
        @Override
        public void onEResponse(String result) {
            JsonMywalletRecord resultBean = GsonUtils.toBean(JsonMywalletRecord.class, result);
            if (!BaseActivity.handleResponseStatus(ActivityRecordDetail.this, resultBean))
                return;

            ActivityRecordDetail.this.mDetailTime.setText(resultBean.recordTime);
            ActivityRecordDetail.this.mMoney.setText("充值金额 :  ￥");
            ActivityRecordDetail.this.mMoneyValue.setText(String.format(Locale.CHINA, "%.2f", resultBean.money));
            ActivityRecordDetail.this.mPoint.setText("交易类型:");
            // Reads the activity's detailType, so the kind shown depends on the type code from the
            // intent, not on the response; codes 5 to 8 each map to one gift kind and any other
            // value gives the data-error text.
            if (detailType == 5) {
                ActivityRecordDetail.this.mPointNum.setText("后台赠送");
            } else if (detailType == 6) {
                ActivityRecordDetail.this.mPointNum.setText("充值赠送");
            } else if (detailType == 7) {
                ActivityRecordDetail.this.mPointNum.setText("介绍赠送");
            } else if (detailType == 8) {
                ActivityRecordDetail.this.mPointNum.setText("注册赠送");
            } else {
                ActivityRecordDetail.this.mPointNum.setText("数据出错");
            }

            ActivityRecordDetail.this.mBookSn.setText("交易状态:");
            // rechargeStatus 0 means completed, 1 waiting for payment, 2 payment cancelled, 3
            // order expired; any other value shows the data-error text.
            if (resultBean.rechargeStatus == 0) {
                ActivityRecordDetail.this.mBookSnNum.setText("交易完成");
            } else if (resultBean.rechargeStatus == 1) {
                ActivityRecordDetail.this.mBookSnNum.setText("等待支付");
            } else if (resultBean.rechargeStatus == 2) {
                ActivityRecordDetail.this.mBookSnNum.setText("取消支付");
            } else if (resultBean.rechargeStatus == 3) {
                ActivityRecordDetail.this.mBookSnNum.setText("订单失效");
            } else {
                ActivityRecordDetail.this.mBookSnNum.setText("数据出错");
            }
            ActivityRecordDetail.this.mChargeTime.setText("交易流水号:");
            ActivityRecordDetail.this.mChargeTimeValue.setText(resultBean.tradingNo);
            // The energy row is hidden because gift records carry no energy value.
            ActivityRecordDetail.this.mElectricity.setVisibility(View.GONE);
            ActivityRecordDetail.this.mElectricityNum.setVisibility(View.GONE);
            ActivityRecordDetail.this.mOrderTime.setText("充值金额: ");
            // Recharge and gift amounts are shown separately, each rounded to two decimals, e.g.
            // 100 and 20 give "100.00 元" and "20.00 元".
            ActivityRecordDetail.this.mTime.setText(String.format(Locale.CHINA, "%.2f", resultBean.rechargeMoney) + " 元");
            ActivityRecordDetail.this.mTotalCost.setText("赠送金额: ");
            ActivityRecordDetail.this.mTotalCostNum.setText(String.format(Locale.CHINA, "%.2f", resultBean.giftMoney) + " 元");
        }

        @Override
        public void onEErrorResponse(VolleyError error) {
            Toast.makeText(ActivityRecordDetail.this, R.string.common_tip_resultfail, Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onEFinish() {
            super.onEFinish();
        }
    };

    /**
     * Fills the screen for parking records (type 10): fee, station, pile and the parking time
     * window.
     */
    private final EHttpResponse parkResponse = new EHttpResponse() {
        @Override
        public void onEResponse(String result) {
            JsonMywalletRecord resultBean = GsonUtils.toBean(JsonMywalletRecord.class, result);
            if (!BaseActivity.handleResponseStatus(ActivityRecordDetail.this, resultBean))
                return;

            ActivityRecordDetail.this.mDetailTime.setText(resultBean.recordTime);
            ActivityRecordDetail.this.mMoney.setText("停车费用 :  ￥");
            ActivityRecordDetail.this.mMoneyValue.setText(String.format(Locale.CHINA, "%.2f", resultBean.money));
            ActivityRecordDetail.this.mPointNum.setText(resultBean.pointName);
            // Reuses the charging-pile label, because parking records carry a pileSn value too.
            ActivityRecordDetail.this.mBookSn.setText("充电电桩:");
            ActivityRecordDetail.this.mBookSnNum.setText("#" + resultBean.pileSn);
            ActivityRecordDetail.this.mChargeTime.setText("停车时长:");

            // As with reservations, only HH:mm of the start and stop times is shown, so a stay
            // crossing midnight shows e.g. "22:10 - 01:05".
            SimpleDateFormat format = new SimpleDateFormat("HH:mm", Locale.CHINA);
            String startOrderTime = format.format(resultBean.startParkingTime);
            String stopOrderTime = format.format(resultBean.stopParkingTime);
            ActivityRecordDetail.this.mChargeTimeValue.setText(startOrderTime + " - " + stopOrderTime);
            ActivityRecordDetail.this.mElectricity.setVisibility(View.GONE);
            ActivityRecordDetail.this.mElectricityNum.setVisibility(View.GONE);
        }

        @Override
        public void onEErrorResponse(VolleyError error) {
            Toast.makeText(ActivityRecordDetail.this, R.string.common_tip_resultfail, Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onEFinish() {
            super.onEFinish();
        }
    };

    /**
     * Callback for recharge records (types 3 and 4), which go through the OkHttp client instead of
     * ChargeStationAPI; it has no finish hook, only error and response.
     */
    private com.zhy.http.okhttp.callback.Callback<String> mReChargeCallBack = new StringCallback() {
        @Override
        public void onError(Call call, Exception e, int id) {
            Toast.makeText(ActivityRecordDetail.this, R.string.common_tip_resultfail, Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onResponse(String response, int id) {
            // Unlike the other handlers, the recharge bean keeps its fields under data.
            JsonReCharge resultBean = GsonUtils.toBean(JsonReCharge.class, response);
            if (!BaseActivity.handleResponseStatus(ActivityRecordDetail.this, resultBean))
                return;

            String pattern = "yyyy-MM-dd HH:mm:ss";
            SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.CHINA);
            // createTime is formatted with full date and seconds; when absent the literal text
            // "null" is shown.
            if (resultBean.data.createTime != null) {
                String startOrderTime = format.format(resultBean.data.createTime);
                ActivityRecordDetail.this.mDetailTime.setText(startOrderTime);
            } else {
                ActivityRecordDetail.this.mDetailTime.setText("null");
            }

            ActivityRecordDetail.this.mBookSn.setText("交易状态:");
            // Here orderStatus 1 means completed and 0 waiting for payment, the reverse of the
            // gift handler's rechargeStatus codes; any other value gives the data-error text.
            if (resultBean.data.orderStatus == 1) {
                ActivityRecordDetail.this.mBookSnNum.setText("交易完成");
            } else if (resultBean.data.orderStatus == 0) {
                ActivityRecordDetail.this.mBookSnNum.setText("等待支付");
            } else {
                ActivityRecordDetail.this.mBookSnNum.setText("数据出错");
            }
            ActivityRecordDetail.this.mChargeTime.setText("充值订单号:");
            ActivityRecordDetail.this.mChargeTimeValue.setText(resultBean.data.orderNo);
            ActivityRecordDetail.this.mElectricity.setVisibility(View.GONE);
            ActivityRecordDetail.this.mElectricityNum.setVisibility(View.GONE);
            ActivityRecordDetail.this.mMoney.setText("充值金额 :  ￥");
            ActivityRecordDetail.this.mMoneyValue.setText(String.format(Locale.CHINA, "%.2f", resultBean.data.rechargeAmount));
            ActivityRecordDetail.this.mPoint.setText("交易类型:");
            // rechargeType 1 selects the first payment-channel label; every other value, including
            // unknown ones, selects the second.
            if (resultBean.data.rechargeType == 1) {
                ActivityRecordDetail.this.mPointNum.setText("支付宝充值");
            } else {
                ActivityRecordDetail.this.mPointNum.setText("微信充值");
            }
            // The amount row repeats rechargeAmount; the total-cost row is not written and keeps
            // its layout text.
            ActivityRecordDetail.this.mOrderTime.setText("充值金额: ");
            String pay = String.format(Locale.CHINA, "%.2f", resultBean.data.rechargeAmount) + " 元";
            ActivityRecordDetail.this.mTime.setText(pay);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before setupView looks up views, and setupView must finish before
        // setupData, which writes to those views and reads detailType.
        setContentView(R.layout.activity_record_detail);
        setupView();
        setupData();
    }

    /**
     * Binds the toolbar and all views and reads the two intent extras.
     */
    private void setupView() {
        setupToolBar2();

        // Requires the launching intent to carry extras; a missing key makes getInt return 0,
        // which setupData treats as an unknown type and sends no request.
        Bundle mBundle = getIntent().getExtras();
        tradingLogId = mBundle.getInt("tradingLogId");
        detailType = mBundle.getInt("detailType");

        mDetailType = (TextView) findViewById(R.id.detail_type);

        mDetailTime = (TextView) findViewById(R.id.detail_time);

        mMoney = (TextView) findViewById(R.id.money);

        mMoneyValue = (TextView) findViewById(R.id.textview_money);

        mPoint = (TextView) findViewById(R.id.point);

        mPointNum = (TextView) findViewById(R.id.textview_point);

        mBookSn = (TextView) findViewById(R.id.booksn);

        mBookSnNum = (TextView) findViewById(R.id.textview_booksn);

        mChargeTime = (TextView) findViewById(R.id.chargetime);

        mChargeTimeValue = (TextView) findViewById(R.id.textview_chargetime);

        mElectricity = (TextView) findViewById(R.id.electricity);

        mElectricityNum = (TextView) findViewById(R.id.textview_electricity);

        mOrderTime = (TextView) findViewById(R.id.order_time);

        mTime = (TextView) findViewById(R.id.textview_time);

        mTotalCost = (TextView) findViewById(R.id.totalcost);

        mTotalCostNum = (TextView) findViewById(R.id.textview_totalcost);

        mChargeStopTime = (LinearLayout) findViewById(R.id.charge_stop_time);
        // Hidden by default so only charging records show a stop time.
        mChargeStopTime.setVisibility(View.GONE);
        mTexChargeStopText = (TextView) findViewById(R.id.stop_time);
        mTexChargeStopTime = (TextView) findViewById(R.id.textview_stop_charge_time);
    }

    /**
     * Maps the type code to a header text and exactly one request; each request's handler fills
     * the rows when the response arrives.
     */
    private void setupData() {
        switch (detailType) {
            // charging consumption
            case 1:
                mDetailType.setText("充电消费");
                // The type code is passed along, so one endpoint serves charging (1), reservation
                // (2) and parking (10) records, each with its own handler.
                ChargeStationAPI.getConsumptiontRecord(tradingLogId, 1, chargeResponse);
                break;

            // reservation consumption
            case 2:
                mDetailType.setText("预约消费");
                ChargeStationAPI.getConsumptiontRecord(tradingLogId, 2, orderResponse);
                break;

            // recharge
            case 3:
            case 4:
                mDetailType.setText("充值");
                // The returned request handle is kept in mRequest, a field inherited from
                // BaseActivity.
                mRequest = APIForOkhttp.getReChargeInfo(tradingLogId, mReChargeCallBack);
                break;

            // gifts
            case 5:
            case 6:
            case 7:
            case 8:
                mDetailType.setText("赠送");
                // All four gift codes share one request; the gift handler tells them apart by
                // detailType.
                ChargeStationAPI.getGiftRecord(tradingLogId, giftResponse);
                break;
            // parking consumption
            case 10:
                mDetailType.setText("停车消费");
                ChargeStationAPI.getConsumptiontRecord(tradingLogId, 10, parkResponse);
                break;
            // refund
            case 16:
                // Refunds only get a header; no request is sent, so every row keeps its layout
                // text.
                mDetailType.setText("退款");
                break;
            // Any other code, including 0 from a missing extra, sets no header and sends no
            // request.
            default:
                break;
        }
    }

}
