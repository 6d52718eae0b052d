/*
 * Shows the user's current open charging reservation and lets them either cancel it or go on to
 * the charging screen for its pile. onCreateView binds the views and then calls setupData, which
 * shows a loading dialog and requests the reservation list. mBespeakCallBack keeps the first item
 * whose isOver is 0, fills the card and builds the serial string mScanData. The right button sends
 * mScanData to the scan endpoint, and mScanCallback opens a charging activity chosen by the pile's
 * gun count. The left button asks for confirmation and cancels by orderNo. mOkRequest always holds
 * the latest request, so cancelling a progress dialog aborts that call.
 */
package com.lanmevia.chargestation.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanmevia.chargestation.R;
import com.lanmevia.chargestation.activity.charge.ActivityChargingAc;
import com.lanmevia.chargestation.activity.charge.ActivityChargingDc;
import com.lanmevia.chargestation.activity.charge.ActivityDoubleGun;
import com.lanmevia.chargestation.activity.charge.ActivityMultiGun;
import com.lanmevia.chargestation.activity.charge.ActivitySingleGun;
import com.lanmevia.chargestation.activity.user.ActivityLogin;
import com.lanmevia.chargestation.api.APIForOkhttp;
import com.lanmevia.chargestation.base.BaseActivity;
import com.lanmevia.chargestation.bean.JsonBase;
import com.lanmevia.chargestation.bean.JsonMyBooking;
import com.lanmevia.chargestation.bean.JsonMyBookingItem;
import com.lanmevia.chargestation.bean.JsonPileScan;
import com.lanmevia.chargestation.dialog.DialogResult;
import com.lanmevia.chargestation.util.GlobalResult;
import com.lanmevia.chargestation.util.GsonUtils;
import com.lanmevia.chargestation.util.UIUtil;
import com.zhy.http.okhttp.callback.Callback;
import com.zhy.http.okhttp.callback.StringCallback;
import com.zhy.http.okhttp.request.RequestCall;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import okhttp3.Call;

public class FragmentBooking extends Fragment implements View.OnClickListener {

    /**
     * Message for the cancel-success dialog: the amount is formatted with two decimals inside a
     * red font tag, so 12.5 becomes 12.50.
     */
    private static final String STR_RESULT_CANCEL_RESPEAK =
            "预约的金额：<font color='#ff0000'>%.2f</font>元.";

    /**
     * Created once on first use by exceptionDialog and reused after that, with only its message
     * replaced.
     */
    private DialogResult mReDialog;

    // UI references.
    public View mView;

    private Context mContext;

    public RelativeLayout mLayoutInf;//总控件隐藏和显示用

    private LinearLayout mLayoutEmpty;//默认控件为空

    private LinearLayout mLayoutError;//断网的情况

    public TextView mResidual;
    public TextView mPile;
    public TextView mEndTime;
    public TextView mCost;
    public TextView mStartTime;
    public TextView mPoint;
    public TextView mCancle;
    public TextView mScan;


    /**
     * The following fields are copied from mBookData when a reservation loads; the cancel request
     * uses orderNo, and mSn, mTcu and gunNo build mScanData.
     */
    public String mSn;
    public int mTcu;
    public int gunNo;
    public String orderNo;
    public int gunType;

    /**
     * The first reservation with isOver == 0, or null while none has been found; the cancel
     * confirmation checks it before sending a request.
     */
    public JsonMyBookingItem mBookData;

    /**
     * Serial string built in mBespeakCallBack and sent by the scan button.
     */
    public String mScanData;

    /**
     * Latest request issued, whether load, scan or cancel; each new request overwrites it, so a
     * dialog's cancel aborts only the most recent call.
     */
    protected RequestCall mOkRequest;

    private JsonMyBooking mResults;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_booking, container, false);
        setupView();
        setupData();

        return mView;
    }

    @SuppressWarnings("deprecation")
    public void setupView() {
        mContext = getActivity();
        mLayoutEmpty = (LinearLayout) mView.findViewById(R.id.tj_empty_view);
        mLayoutError = (LinearLayout) mView.findViewById(R.id.tj_error_view);
        mLayoutError.setOnClickListener(this);

        mLayoutInf = (RelativeLayout) mView.findViewById(R.id.layout_inf);
        mResidual = (TextView) mView.findViewById(R.id.residual_time);
        mPile = (TextView) mView.findViewById(R.id.textview_pile);
        mEndTime = (TextView) mView.findViewById(R.id.textview_endtime);
        mCost = (TextView) mView.findViewById(R.id.textview_cost);
        mStartTime = (TextView) mView.findViewById(R.id.textview_starttime);
        mPoint = (TextView) mView.findViewById(R.id.textview_east);

        mCancle = (TextView) mView.findViewById(R.id.textview_action_left);
        mCancle.setOnClickListener(this);

        mScan = (TextView) mView.findViewById(R.id.textview_action_right);
        mScan.setOnClickListener(this);
    }

    /**
     * Also runs again when the network-error view is tapped, so one tap retries the whole load.
     */
    public void setupData() {
        // 显示动画进度
        mDialog = ProgressDialog.show(mContext, null, "加载中...",
                true, true, new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        if (mOkRequest != null) {
                            mOkRequest.cancel();
                        }
                    }
                });

        // Back still cancels the dialog (and the request), but a touch outside it does not.
        mDialog.setCanceledOnTouchOutside(false);

        // The reply goes to mBespeakCallBack; keeping the RequestCall lets the loading dialog's
        // cancel listener abort it.
        mOkRequest = APIForOkhttp.getMyBespeak(1, 10, mBespeakCallBack);
    }

    private Callback<String> mBespeakCallBack = new StringCallback() {
        @Override
        public void onError(Call call, Exception e, int id) {
            // On failure the card is hidden and the error view is shown; tapping the error view
            // calls setupData again.
            UIUtil.showNetError(mLayoutEmpty, mLayoutError);
            mLayoutInf.setVisibility(View.GONE);
        }

        @Override
        public void onResponse(String response, int id) {
            mResults = GsonUtils.toBean(JsonMyBooking.class, response);
            // Items are read only when handleResponseStatus returns true.
            if (BaseActivity.handleResponseStatus(getActivity(), mResults)) {
                // The first item with isOver == 0 wins; the break means any later open items are
                // ignored.
                for (int i = 0; i < mResults.data.items.size(); i++) {
                    if (mResults.data.items.get(i).isOver == 0) {
                        mBookData = mResults.data.items.get(i);
                        break;
                    }
                }

                // With no open reservation the empty view replaces the card.
                if (mBookData == null) {
                    UIUtil.showEmpty(mLayoutEmpty, mLayoutError);
                    mLayoutInf.setVisibility(View.GONE);

                    return;
                }

                UIUtil.hideAll(mLayoutEmpty, mLayoutError);
                mLayoutInf.setVisibility(View.VISIBLE);

                mSn = mBookData.pileSn;
                mTcu = mBookData.tcuSn;

                gunNo = mBookData.gunNo;
                orderNo = mBookData.orderNo;
                gunType = mBookData.gunType;
                bindData(mBookData.pointName, mBookData.getBookRemainMinutes(),
                        mBookData.gunNo, mBookData.getSimpleEndTime(),
                        mBookData.actualAmount, mBookData.startTime);

                // tcuSn and gunNo are left-padded to two digits, so 3 becomes "03", while 12 stays
                // "12".
                String tcnStr = String.valueOf(mTcu);
                if (mTcu < 10) {
                    tcnStr = "0" + tcnStr;
                }

                String gunNoStr = String.valueOf(gunNo);
                if (gunNo < 10) {
                    gunNoStr = "0" + gunNoStr;
                }

                // A 12-character pile serial is used as it is; otherwise the padded parts are
                // appended. For example, tcuSn 3 and gunNo 1 add "0301" after the serial.
                if (mSn.length() == 12) {
                    mScanData = mSn;
                } else {
                    mScanData = mSn + tcnStr + gunNoStr;
                }

                Log.e("拼接序列号========", mScanData);
            }
        }

        @Override
        public void onAfter(int id) {
            super.onAfter(id);
            // onAfter runs after either the response or the error, so the loading dialog closes in
            // both cases.
            mDialog.dismiss();
        }
    };

    /**
     * pileNum is printed as "#%02d", so the gunNo 5 passed here shows as "#05"; startTime is shown
     * as yyyy-MM-dd HH:mm:ss.
     */
    private void bindData(String pointName,int remainMinutes, int pileNum, String endTime, double actualAmount, Date startTime) {

        mPoint.setText(pointName);
        String residual = "" + remainMinutes;
        mResidual.setText(residual);
        String pile = "预约电桩: " + String.format(Locale.CHINA, "#%02d", pileNum);
        mPile.setText(pile);
        String end = "预约时间: " + endTime;
        mEndTime.setText(end);
        mCost.setText("预约费用:  " + actualAmount + "元");

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);

        String strStart = sdf.format(startTime)+" 预约成功";
        mStartTime.setText(strStart);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.textview_action_left:
                cancleMyBook();
                break;

            case R.id.textview_action_right:
                showMainProgressDialog(true);
                // Depends on mScanData, which is filled only after a reservation has loaded.
                mOkRequest = APIForOkhttp.getScanData(mScanData, mScanCallback);
                break;
            case R.id.tj_error_view:
                setupData();
                break;
            default:
                break;
        }
    }

    /**
     * 取消对应的预约
     */
    private void cancleMyBook() {

        new AlertDialog.Builder(mContext)
                .setMessage("你确定要取消当前预约吗？")
                .setNegativeButton(R.string.common_cancel, null)
                .setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // mBookData is non-null only after mBespeakCallBack found an open
                        // reservation.
                        if (mBookData != null) {

                            showMainProgressDialog(true);
                            // Cancels by the orderNo copied from mBookData; the result goes to
                            // mCancelCallBack.
                            mOkRequest = APIForOkhttp.cancelOrder(orderNo, mCancelCallBack);

                        } else {
                            Toast.makeText(mContext, "参数错误", Toast.LENGTH_SHORT).show();
                        }
                    }
                })
                .create()
                .show();
    }

    private Callback<String> mCancelCallBack = new StringCallback() {
        @Override
        public void onError(Call call, Exception e, int id) {
            if (mMainProgressDialog != null) {
                mMainProgressDialog.dismiss();
            }

            DialogResult mErrorDialog = new DialogResult(getContext(), false,
                    "取消失败", "请检查网络后重新取消");
            mErrorDialog.show();
        }

        @Override
        public void onResponse(String response, int id) {
            // On success the card is hidden and the empty view shown, because no open reservation
            // remains.
            mMainProgressDialog.dismiss();

            JsonBase result = GsonUtils.toBean(JsonBase.class, response);
            if (BaseActivity.handleResponseStatus(getActivity(), result)) {

                //不管原来什么预约时间，都显示取消成功
                String mBill = String.format(Locale.CHINA, STR_RESULT_CANCEL_RESPEAK, mBookData.actualAmount);
                DialogResult dialog = new DialogResult(getContext(), true, "取消成功", mBill);
                dialog.show();
                UIUtil.showEmpty(mLayoutEmpty, mLayoutError);
                mLayoutInf.setVisibility(View.GONE);
            }
        }

        @Override
        public void onAfter(int id) {
            super.onAfter(id);
            mMainProgressDialog.dismiss();
        }
    };

    /**
     * Progress dialog for scan and cancel requests; a new one is created and this field is
     * replaced on every call.
     */
    private ProgressDialog mMainProgressDialog;

    /**
     * When canCancel is true, dismissing the dialog cancels mOkRequest. Both calls in this class
     * pass true.
     */
    public void showMainProgressDialog(final boolean canCancel) {
        mMainProgressDialog = ProgressDialog.show(mContext, null, "提交中...",
                true, true, new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        if (canCancel) {
                            if (mOkRequest != null) {
                                mOkRequest.cancel();
                            }
                        }
                    }
                });
    }

    private ProgressDialog mDialog;

    private JsonPileScan.pileScan mPointInfor;

    private Callback<String> mScanCallback = new StringCallback() {
        @Override
        public void onError(Call call, Exception e, int id) {
            exceptionDialog("抱歉，无法获取服务器数据！");
        }

        @Override
        public void onResponse(String response, int id) {
            // A null result is taken as a response that could not be parsed into a pile, and the
            // user is asked for a correct serial.
            JsonPileScan result = GsonUtils.toBeanInt(JsonPileScan.class, response);
            if (result == null) {
                exceptionDialog("请输入正确的序列号");
            } else if (result.status == GlobalResult.TOKEN_INVALID.getStatus()) {
                Intent intent = new Intent(mContext, ActivityLogin.class);
                startActivity(intent);
            } else if (result.status == GlobalResult.OK.getStatus()) {
                handleResult(result.data);
            } else if (result.status == 4026) {
                handleResult(result.data);
            } else {
                exceptionDialog("抱歉，" + result.message);
            }
        }

        @Override
        public void onAfter(int id) {
            super.onAfter(id);
            dismissProgressDialog();
        }
    };

    /**
     * An empty gun list means a single pile: the gun number is passed along, and gunType 0 opens
     * the AC screen while any other value opens the DC screen. A list of 1, 2 or more than 2 guns
     * opens the single, double or multi-gun screen. key_charge_action is always 0 here.
     */
    private void handleResult(JsonPileScan.pileScan result) {
        Intent intent = new Intent();
        intent.putExtra("JsonQrScan", result);
        intent.putExtra("key_charge_action", 0);

        if (result.pileInfor_2.list.size() == 0) {
            intent.putExtra("gunNum", result.pileInfor_2.gunNo);
            if (result.pileInfor_2.gunType == 0) {
                intent.setClass(mContext, ActivityChargingAc.class);
            } else {
                intent.setClass(mContext, ActivityChargingDc.class);
            }
        } else if (result.pileInfor_2.list.size() == 1) {
            intent.setClass(mContext, ActivitySingleGun.class);
        } else if (result.pileInfor_2.list.size() == 2) {
            intent.setClass(mContext, ActivityDoubleGun.class);
        } else if (result.pileInfor_2.list.size() > 2) {
            intent.setClass(mContext, ActivityMultiGun.class);
        }

        startActivity(intent);
    }


    /**
     * The dialog title is fixed and only the message changes between calls.
     */
    private void exceptionDialog(String msg) {
        if (mReDialog == null) {
            mReDialog = new DialogResult(mContext, false, "电桩不可用", msg);
        } else {
            mReDialog.setMsgText(msg);
        }
        mReDialog.show();
    }

    private void dismissProgressDialog() {
        if (mMainProgressDialog != null) {
            mMainProgressDialog.dismiss();
        }
    }
}
