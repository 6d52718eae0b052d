/*
 * Shows a finished charging order as a centered, untitled dialog. onCreate inflates the bill
 * layout, and the nested holder first binds its text views and then fills them from the order
 * passed to the constructor. Tapping anywhere on the content dismisses it. The public static
 * duration formatter turns a count of seconds into an hours, minutes and seconds string.
 */
package com.lanmevia.chargestation.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanmevia.chargestation.R;
import com.lanmevia.chargestation.bean.JsonOrder;

import java.util.Locale;

public class DialogBill extends Dialog implements View.OnClickListener{
    private JsonOrder result;
    /**
     * The order is only stored here and read in onCreate, so it and its data must be non-null by
     * the time the dialog is first shown.
     */
    public DialogBill(Context context, JsonOrder result) {
        super(context);
        this.result=result;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // A throwaway LinearLayout is passed as parent with attachToRoot false, so the root's
        // layout params are resolved without attaching the view anywhere.
        View view = getLayoutInflater().inflate(R.layout.dialog_bill_detail, new LinearLayout(getContext()), false);

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        setContentView(view);

        if (getWindow() != null) {
            getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            getWindow().setGravity(Gravity.CENTER);
        }
        // initView must run before fillData, since fillData writes into the views that initView
        // looks up.
        BillHold billHold = new BillHold();
        billHold.initView(view);
        billHold.fillData(result);
    }
    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.text_ok:
                dismiss();
                break;
        }
    }

    private static class BillHold {

        private TextView  mStartTime;  //充电完成时间
        private TextView mCostMoney;   //充电点消费
        private TextView mPoint;       //充电点
        private TextView mPileSn;    //充电桩编号
        private TextView mChargeTime;           //充电时长
        private TextView mElect;
        private TextView mServiceCost;
        private TextView mChargeMoney;
        private TextView receivablePay;
        private TextView actualpay;

        private void initView(View parent) {
            mStartTime=(TextView) parent.findViewById(R.id.detail_time);
            mCostMoney=(TextView) parent.findViewById(R.id.textview_money);
            mPoint=(TextView)parent.findViewById(R.id.textview_point);
            mPileSn=(TextView)parent.findViewById(R.id.textview_booksn);
            mChargeTime=(TextView) parent.findViewById(R.id.textview_chargetime);
            mElect=(TextView) parent.findViewById(R.id.textview_electricity);
            mServiceCost=(TextView) parent.findViewById(R.id.textview_time);
            mChargeMoney=(TextView) parent.findViewById(R.id.textview_totalcost);
            receivablePay=(TextView) parent.findViewById(R.id.receivable_pay);
            actualpay=(TextView) parent.findViewById(R.id.actual_pay);
        }

        /**
         * Every money and energy value goes through "%.2f" with Locale.CHINA, so 12.5 becomes
         * "12.50". actualAmount is shown twice: bare in the cost field, and with the yuan suffix
         * in the actual-pay field.
         */
        private void fillData(JsonOrder result){
            mStartTime.setText(result.data.createTime);
            mCostMoney.setText(String.format(Locale.CHINA, "%.2f", result.data.actualAmount));
            mPoint.setText(result.data.stationName);
            mPileSn.setText(result.data.pileSn);

            String charge=formatDuration(result.data.totalTime);
            mChargeTime.setText(charge);

            String elect=String.format(Locale.CHINA,"%.2f",result.data.totalElec)+"度";
            mElect.setText(elect);
            String cost=String.format(Locale.CHINA,"%.2f",result.data.serviceFee)+"元";
            mServiceCost.setText(cost);
            String money=String.format(Locale.CHINA,"%.2f",result.data.chargingFee)+"元";
            mChargeMoney.setText(money);

            Log.e("999999999======",money+cost+elect);
            String receivable=String.format(Locale.CHINA,"%.2f",result.data.totalAmount)+"元";
            String actual=String.format(Locale.CHINA,"%.2f",result.data.actualAmount)+"元";
            actualpay.setText(actual);
            receivablePay.setText(receivable);
        }

    }
    /**
     * Treats the argument as seconds. Hours are whole multiples of 3600, minutes come from the
     * remainder, and seconds from what is left. For example, 3725 gives rest 125, so 1 hour, 2
     * minutes and 5 seconds.
     */
    public static String formatDuration(int time){
        int hours=0;
        int minutes=0;
        int seconds=0;
        int rest=time%3600;
        if(time>=3600){
            hours=time/3600;
            // An exact hour such as 7200 leaves rest 0, so minutes and seconds stay 0 and the
            // result is "2时0分0秒".
            if(rest!=0){
                if(rest>=60){
                    minutes=rest/60;
                    if(rest%60!=0){
                        seconds=rest%60;
                    }
                }else{
                    seconds=rest;
                }
            }
        }
        else{
            // Below one hour the precomputed rest is not used and hours stay 0; 125 gives 2
            // minutes and 5 seconds.
            minutes=time/60;
            if(time%60!=0){
                seconds=time%60;
            }
        }
        // All three parts are printed even when zero, so 0 yields "0时0分0秒".
        return hours+"时"+minutes+"分"+seconds+"秒";
    }


}
