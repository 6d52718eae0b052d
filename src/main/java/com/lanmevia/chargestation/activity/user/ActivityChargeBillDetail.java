/*
 * Displays the full detail of one charging bill, which arrives as a Parcelable extra under the key
 * "chargerBill". setupView reads that record, looks up each TextView and fills it from the
 * record's fields. Along the way it turns the numeric codes for protocol, charging mode, merge
 * flag and discount type into fixed labels. The total discount is derived from the total and
 * actual amounts, and the static ms2HMS helper turns the charge duration into an
 * hours:minutes:seconds string.
 */
package com.lanmevia.chargestation.activity.user;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.widget.TextView;

import com.lanmevia.chargestation.R;
import com.lanmevia.chargestation.base.BaseActivity;
import com.lanmevia.chargestation.bean.JsonOrderList;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class ActivityChargeBillDetail extends BaseActivity {
    private JsonOrderList.orderList.records mData;
    private TextView mTexDiscountTotal, mTexDiscountElc, mTexDiscountType,
            mTexDiscountServiceScale, mTexDiscountElcScale, mTexDetailTime,
            mTextOrder, mTexStation, mTexPile, mTexGun, mTexProtrol,
            mTexThird, mTexMode, mTexLong, mTexElectric, mTexPara,
            mTexFinish, mTexService, mTexChargeFee, mTexTotal, mTexTrue;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chargebill_detail);
        setupView();
    }
    private void setupView() {
        setupToolBar2();
        // The launching intent must carry the record under "chargerBill", because every line below
        // reads from mData.
        mData = getIntent().getExtras().getParcelable("chargerBill");
        mTexDiscountTotal = (TextView) findViewById(R.id.discount_service_fee);
        mTexDiscountElc = (TextView) findViewById(R.id.discount_charge_fee);
        mTexDiscountServiceScale = (TextView) findViewById(R.id.discount_total_fee);
        mTexDiscountElcScale = (TextView) findViewById(R.id.discount_true_fee);
        mTexDiscountType = (TextView) findViewById(R.id.discount_cut_type);
        mTexDetailTime = (TextView) findViewById(R.id.detail_time);

        mTextOrder = (TextView) findViewById(R.id.text_order);
        mTexStation = (TextView) findViewById(R.id.textview_point);
        mTexPile = (TextView) findViewById(R.id.textview_booksn);
        mTexGun = (TextView) findViewById(R.id.textview_chargetime);
        mTexProtrol = (TextView) findViewById(R.id.textview_electricity);
        mTexThird = (TextView) findViewById(R.id.textview_stop_charge_time);
        mTexMode = (TextView) findViewById(R.id.charge_mode);
        mTexLong = (TextView) findViewById(R.id.charge_time);
        mTexElectric = (TextView) findViewById(R.id.charge_electric);
        mTexPara = (TextView) findViewById(R.id.charge_para);
        mTexFinish = (TextView) findViewById(R.id.charge_finish_reason);
        mTexService = (TextView) findViewById(R.id.service_fee);
        mTexChargeFee = (TextView) findViewById(R.id.charge_fee);
        mTexTotal = (TextView) findViewById(R.id.total_fee);
        mTexTrue = (TextView) findViewById(R.id.true_fee);

        // Both ends of the charge are printed with this full date-and-time pattern and joined by a
        // tilde; if either end is missing, the text is the literal word null.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
        if(mData.startTime != null && mData.endTime != null) {
            String startTime = format.format(mData.startTime);
            String endTime = format.format(mData.endTime);
            mTexDetailTime.setText(startTime + "~" + endTime);
        }else
            mTexDetailTime.setText("null");
        // Only protocolType 0 gets the new-protocol label; any other value is shown as the old
        // protocol.
        if( mData.protocolType == 0 )
            mTexProtrol.setText("新协议");
        else mTexProtrol.setText("旧协议");
        String tradingType = null;
        // Codes 1 to 6 map to fixed charging-mode labels; any other code gets the unknown-state
        // label, so the text is never left null.
        switch (mData.chargingType) {
            case 1:
                tradingType = "电量控制充电";
                break;
            case 2:
                tradingType = "时间控制充电";
                break;
            case 3:
                tradingType = "金额控制充电";
                break;
            case 4:
                tradingType = "自动充满";
                break;
            case 5:
                tradingType = "定时启动充电";
                break;
            case 6:
                tradingType = "微信小程序充电";
                break;
            default:
                tradingType = "未知状态";
                break;
        }
        mTexMode.setText(tradingType);
        // mergeFlag 0 is labelled as a regular charge, and any non-zero value as a parallel
        // charge.
        if(mData.mergeFlag==0)
            mTexPara.setText("常规充电");
        else mTexPara.setText("并机充电");
        // A missing operator name shows a dash placeholder instead of an empty field.
        if(mData.operatorName != null)
            mTexThird.setText(mData.operatorName);
        else mTexThird.setText(" - -");
        mTextOrder.setText("订单号："+mData.orderNo);
        mTexStation.setText(mData.stationName);
        mTexPile.setText(mData.pileName);
        mTexGun.setText("#"+mData.gunNo);
        // totalTime is treated as seconds: it is scaled to milliseconds here and ms2HMS divides by
        // 1000 again, so 3725 is shown as 01:02:05.
        mTexLong.setText(ms2HMS(mData.totalTime*1000));
        mTexElectric.setText(mData.totalElec+"度");
        mTexFinish.setText(mData.stopStatusDesc);
        mTexService.setText(mData.serviceFee+"元");
        mTexChargeFee.setText(mData.chargingFee+"元");
        mTexTotal.setText(mData.totalAmount+"元");
        mTexTrue.setText(mData.actualAmount+"元");
        // The discount is not read from the record. It is derived as total minus actual amount,
        // then rounded half-up to two decimals through BigDecimal, so floating-point noise such as
        // 2.19999999 prints as 2.2.
        double discount = mData.totalAmount-mData.actualAmount;
        BigDecimal bigDecimal =new BigDecimal(discount);
        double discountTotal= bigDecimal.setScale(2,BigDecimal.ROUND_HALF_UP).doubleValue();
        mTexDiscountTotal.setText(discountTotal+"元");
        mTexDiscountElc.setText(mData.discountChargerAmount + "元");
        mTexDiscountServiceScale.setText(mData.serviceDiscount + "");
        mTexDiscountElcScale.setText(mData.elecDiscount + "");
        String discountType = null;
        // discountFlag values 0 to 5 map to discount-type labels, from no discount through coupon;
        // any other value shows the unknown-state label.
        switch (mData.discountFlag) {
            case 0:
                discountType = "无优惠";
                break;
            case 1:
                discountType = "明细折扣";
                break;
            case 2:
                discountType = "总价折扣";
                break;
            case 3:
                discountType = "满减";
                break;
            case 4:
                discountType = "混合折扣";
                break;
            case 5:
                discountType = "折扣券";
                break;
            default:
                discountType = "未知状态";
                break;
        }
        mTexDiscountType.setText(discountType);
    }
    //订单时间格式转换
    public static String ms2HMS(int _ms) {
        // Milliseconds are first truncated to whole seconds and then split into hours, minutes and
        // seconds; for example, 3725000 gives 1 hour, 2 minutes and 5 seconds.
        int totalSeconds = _ms / 1000;
        int hour = totalSeconds / 3600;
        int minute = totalSeconds % 3600 / 60;
        int second = totalSeconds % 60;
        String sHour = String.valueOf(hour);
        String sMinute = String.valueOf(minute);
        String sSecond = String.valueOf(second);
        // Each part is zero-padded only when it is below 10, so hours of 100 or more print in
        // full; for example, 360000 seconds gives 100:00:00.
        if (hour < 10)
            sHour = "0" + sHour;
        if (minute < 10)
            sMinute = "0" + sMinute;
        if (second < 10)
            sSecond = "0" + sSecond;
        return sHour + ":" + sMinute + ":" + sSecond;
    }
}
