/*
 * Home screen for starting a charge: a short delay after each start it asks the server for
 * unfinished orders and shows a clickable tip, and its buttons lead to the login screen, the
 * current charging session or the scanner. The current session is reached by role: role 1 opens a
 * charge list, and other roles load the charging list and open the AC or DC screen for its first
 * entry. A scan result is stored in mSn and isSame, sent to the server, and the reply picks the
 * pile-choice, AC, DC or gun-count screen. mOkRequest always holds the latest request, so
 * cancelling either progress dialog cancels that request.
 */
package com.lanmevia.chargestation.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.dtr.zxing.activity.CaptureActivity;
import com.lanmevia.chargestation.AppContext;
import com.lanmevia.chargestation.R;
import com.lanmevia.chargestation.activity.charge.ActivityChargeList;
import com.lanmevia.chargestation.activity.charge.ActivityChargingAc;
import com.lanmevia.chargestation.activity.charge.ActivityChargingDc;
import com.lanmevia.chargestation.activity.charge.ActivityChoosePile;
import com.lanmevia.chargestation.activity.charge.ActivityDoubleGun;
import com.lanmevia.chargestation.activity.charge.ActivityLock;
import com.lanmevia.chargestation.activity.charge.ActivityMultiGun;
import com.lanmevia.chargestation.activity.charge.ActivitySingleGun;
import com.lanmevia.chargestation.activity.user.ActivityLogin;
import com.lanmevia.chargestation.activity.user.ActivityMyBooking;
import com.lanmevia.chargestation.api.APIForOkhttp;
import com.lanmevia.chargestation.bean.JsonNoFinishCharge;
import com.lanmevia.chargestation.bean.JsonOrderList;
import com.lanmevia.chargestation.bean.JsonPileScan;
import com.lanmevia.chargestation.bean.JsonQrScan;
import com.lanmevia.chargestation.dialog.DialogResult;
import com.lanmevia.chargestation.util.GlobalResult;
import com.lanmevia.chargestation.util.GsonUtils;
import com.zhy.http.okhttp.callback.Callback;
import com.zhy.http.okhttp.callback.StringCallback;
import com.zhy.http.okhttp.request.RequestCall;

import okhttp3.Call;

public class FragmentCharge extends Fragment implements View.OnClickListener {
    private static final String TAG = FragmentCharge.class.getSimpleName();

    /**
     * Request code for the scanner activity; onActivityResult acts only when it comes back with
     * this code and result code 1221.
     */
    public static final int QR_CODE_REQUEST = 3033;

    private View mBaseView;
    private Context mContext;
    private TextView mTextTip;

    /**
     * Span ranges in showChargingText index into this 12-character text: 0-3, 3-7, 7-8 and the
     * clickable 8-12, so editing the wording means moving those offsets too.
     */
    private static final String TIP_CHARGING = "你当前正在充电，点此查看";
    /**
     * 15 characters, split by showBespeakingText at 0-4, 4-8, 8-11 and the clickable 11-15.
     */
    private static final String TIP_BESPEAKING = "你有一个充电预约订单，点此查看";

    private String mPileSn; //充电桩sn


    /**
     * Shared by the charging-list and scan requests; whichever started last is the one cancelled
     * by either dialog's cancel listener.
     */
    protected RequestCall mOkRequest;
    /**
     * Loading dialog of the charging-list lookup, dismissed in mListCallBack.onAfter.
     */
    private ProgressDialog mProgress;
    /**
     * Loading dialog of the scan lookup, dismissed in mScanCallback.onAfter.
     */
    private ProgressDialog mProgressDialog;

    /**
     * Posted on the tip view so the unfinished-order check runs on the UI thread and can be
     * withdrawn in onStop.
     */
    private Runnable mRefreshMyChargeStateInfo = new Runnable() {
        @Override
        public void run() {
            checkMyCharge();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mBaseView = inflater.inflate(R.layout.fragment_charge, container, false);

        // Kept as the Context for intents, toasts and dialogs; the callbacks below use it after
        // the request returns.
        mContext = getActivity();

        setupView();

        return mBaseView;
    }

    private void setupView() {

        mTextTip = (TextView) mBaseView.findViewById(R.id.textview_charge_state_tip);

        mBaseView.findViewById(R.id.imageview_qrcode).setOnClickListener(this);
        mBaseView.findViewById(R.id.textview_mycharge).setOnClickListener(this);
        mBaseView.findViewById(R.id.imageview_inputsn).setOnClickListener(this);

    }

    @Override
    public void onStart() {
        super.onStart();
        // The check runs once per start, 10 ms later, so returning from a charging or booking
        // screen refreshes the tip.
        mTextTip.postDelayed(mRefreshMyChargeStateInfo, 10);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Withdraws a check that has not fired yet; a request already sent still delivers its
        // response.
        mTextTip.removeCallbacks(mRefreshMyChargeStateInfo);
    }

    /**
     * 查询是否有未完成的充电或预约订单
     */
    private void checkMyCharge() {
        // Errors are ignored, so on a network failure the tip keeps whatever state it last had.
        APIForOkhttp.getNoFinishCharge(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
            }

            @Override
            public void onResponse(String response, int id) {
                JsonNoFinishCharge result = GsonUtils.toBean(JsonNoFinishCharge.class, response);
                // A reply that fails to parse or has no data leaves the tip unchanged.
                if (result != null && result.data != null) {
                    if (result.data.size() > 0 && result.status == GlobalResult.OK.getStatus()) {
                        // Only the first order is inspected: type 1 with receiveFlag 0 shows the
                        // charging tip, type 0 the booking tip, and anything else hides it.
                        if ((result.data.get(0).orderType == 1) && (result.data.get(0).receiveFlag == 0)) {
                            AppContext appContext = AppContext.getInstance();
                            showChargingText(appContext.getUserRole());
                        } else if (result.data.get(0).orderType == 0) {
                            showBespeakingText();
                        } else {
                            mTextTip.setVisibility(View.GONE);
                        }
                    } else {
                        // An empty list or a non-OK status means nothing is pending, so the tip is
                        // hidden.
                        mPileSn = null;
                        mTextTip.setVisibility(View.GONE);
                    }

                }
            }
        });
    }

    private void showChargingText(final int userRole) {

        mTextTip.setVisibility(View.VISIBLE);
        SpannableString span = new SpannableString(TIP_CHARGING);
        // Each range gets a size and a colour; 0-3 and 7-8 share one tint and 3-7 is black.
        span.setSpan(new AbsoluteSizeSpan(14, true), 0, 3, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        span.setSpan(new ForegroundColorSpan(Color.rgb(147, 143, 95)), 0, 3, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        span.setSpan(new AbsoluteSizeSpan(14, true), 3, 7, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        span.setSpan(new ForegroundColorSpan(Color.BLACK), 3, 7, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        span.setSpan(new AbsoluteSizeSpan(14, true), 7, 8, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        span.setSpan(new ForegroundColorSpan(Color.rgb(147, 143, 95)), 7, 8, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        // Characters 8-12 become the link, styled by ChargingClickable and one point smaller than
        // the rest.
        span.setSpan(new ChargingClickable(userRole), 8, 12, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        span.setSpan(new AbsoluteSizeSpan(13, true), 8, 12, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // A transparent highlight hides the press background, and LinkMovementMethod is required
        // or the span's onClick never fires.
        mTextTip.setHighlightColor(Color.TRANSPARENT);
        mTextTip.setMovementMethod(LinkMovementMethod.getInstance());
        mTextTip.setText(span);

    }

    private void showBespeakingText() {
        mTextTip.setVisibility(View.VISIBLE);
        SpannableString span = new SpannableString(TIP_BESPEAKING);
        // Same scheme as the charging tip, with 11-15 as the link to the booking screen.
        span.setSpan(new AbsoluteSizeSpan(14, true), 0, 4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        span.setSpan(new ForegroundColorSpan(Color.rgb(147, 143, 95)), 0, 4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        span.setSpan(new AbsoluteSizeSpan(14, true), 4, 8, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        span.setSpan(new ForegroundColorSpan(Color.BLACK), 4, 8, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        span.setSpan(new AbsoluteSizeSpan(14, true), 8, 11, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        span.setSpan(new ForegroundColorSpan(Color.rgb(147, 143, 95)), 8, 11, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        span.setSpan(new BespeakingClickable(), 11, 15, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        span.setSpan(new AbsoluteSizeSpan(13, true), 11, 15, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        mTextTip.setHighlightColor(Color.TRANSPARENT);
        mTextTip.setMovementMethod(LinkMovementMethod.getInstance());
        mTextTip.setText(span);


    }

    /**
     * Reached from the charging tip's link, using the role captured when the tip was built.
     */
    private void goToCharge(int userRole) {
        gotoChargeByUserRole(userRole);
    }

    private void goToBespeak() {
        Intent intent = new Intent(mContext, ActivityMyBooking.class);
        startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Not logged in leads to the login screen; otherwise the current role picks the
            // charging path.
            case R.id.textview_mycharge:
                AppContext appContext = AppContext.getInstance();
                if (!appContext.isLogin()) {
                    Intent intent = new Intent(getActivity(), ActivityLogin.class);
                    startActivity(intent);
                } else {
                    gotoChargeByUserRole(AppContext.getInstance().getUserRole());
                }
                break;
            case R.id.imageview_qrcode:
                // Both buttons open the same scanner and differ only in the mode value, 0 here and
                // 1 for the serial-number button.
                scanCode(0);
                break;
            case R.id.imageview_inputsn:
                scanCode(1);
                break;
        }
    }

    /**
     * The mode goes to the scanner as "key_input_mode"; without a login the user is sent to login
     * and no scan starts.
     */
    private void scanCode(int mode) {
        AppContext appContext = AppContext.getInstance();
        if (appContext.isLogin()) {
            Intent intent = new Intent(getActivity(), CaptureActivity.class);
            intent.putExtra("key_input_mode", mode);
            startActivityForResult(intent, QR_CODE_REQUEST);

        } else {
            Intent intent = new Intent(mContext, ActivityLogin.class);
            startActivity(intent);
        }
    }

    /**
     * 根据用户角色进行应对动作.
     *
     * @param userRole 用户角色
     */
    private void gotoChargeByUserRole(int userRole) {
        // Role 1 opens the charge list; every other value, including 0 or an unset role, takes the
        // loading path.
        if (userRole == 1) {
            enterpriseCharge();
        } else {
            commonUserCharge();
        }
    }

    /**
     * 企业用户充电流程
     */
    private void enterpriseCharge() {
        Intent intent = new Intent(mContext, ActivityChargeList.class);
        startActivity(intent);
    }

    /**
     * 普通用户充电流程
     */
    private void commonUserCharge() {
        // Cancelable dialog: backing out cancels mOkRequest, which the next line sets to this
        // lookup.
        mProgress = ProgressDialog.show(mContext, null,
                "正在读取...", true, true, new DialogInterface.OnCancelListener() {

                    @Override
                    public void onCancel(DialogInterface dialog) {
                        if (mOkRequest != null) {
                            mOkRequest.cancel();
                        }
                    }
                });
        // The request is stored so the dialog's cancel listener can stop it.
        mOkRequest = APIForOkhttp.getChargingList(mListCallBack);

    }

    /**
     * 充电状态列表回调
     */
    private Callback<String> mListCallBack = new StringCallback() {
        @Override
        public void onError(Call call, Exception e, int id) {
            Toast.makeText(mContext, "无法读取数据！", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onResponse(String response, int id) {

            JsonOrderList result = GsonUtils.toBean(JsonOrderList.class, response);
            // Only an OK status passes; a null parse or an error status has already shown a toast
            // inside handleResult.
            if (handleResult(result)) {
                if (result.data.list.size() > 0) {
                    // Only the first charging order is opened: gunType 0 goes to the AC screen, 1
                    // to the DC screen, and any other value just shows a toast.
                    if (result.data.list.get(0).gunType == 0) {
                        jumpToAcChargingActivity(result);
                    } else if (result.data.list.get(0).gunType == 1) {
                        jumpToDcChargingActivity(result);
                    } else {
                        Toast.makeText(mContext, "无法判断充电桩类型！", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(mContext, "没有充电或充电已完成！", Toast.LENGTH_SHORT).show();
                }
            }

        }

        @Override
        public void onAfter(int id) {
            super.onAfter(id);
            // onAfter follows both success and error, so the loading dialog closes either way.
            if (mProgress != null) {
                mProgress.dismiss();
            }

        }
    };

    /**
     * True only for a parsed reply with OK status; otherwise it toasts a parse error or the
     * server's message and returns false.
     */
    private boolean handleResult(JsonOrderList result) {
        boolean ok = false;
        if (result == null) {
            Toast.makeText(mContext, "无法解析数据！", Toast.LENGTH_SHORT).show();
        } else if (result.status == GlobalResult.OK.getStatus()) {
            ok = true;
        } else {
            Toast.makeText(mContext, result.message, Toast.LENGTH_SHORT).show();
        }
        return ok;
    }

    private void jumpToDcChargingActivity(JsonOrderList result) {

        Intent intent = new Intent(mContext, ActivityChargingDc.class);
        // Extras describe the ongoing order; key_charge_action 1 marks the screen as opened from
        // an existing charge, while scan routing sends 0.
        intent.putExtra("chargingType", result.data.list.get(0).chargingType);
        intent.putExtra("chargingNumber", result.data.list.get(0).chargingNumber);
        intent.putExtra("pileSn", result.data.list.get(0).pileSn);
        // gunNo arrives as text and is converted to the int extra the charging screen receives.
        intent.putExtra("gunNum", Integer.parseInt(result.data.list.get(0).gunNo));
        intent.putExtra("orderNo", result.data.list.get(0).orderNo);
        intent.putExtra("key_charge_action", 1);

        startActivity(intent);
    }

    private void jumpToAcChargingActivity(JsonOrderList result) {
        Intent intent = new Intent(mContext, ActivityChargingAc.class);
        intent.putExtra("chargingType", result.data.list.get(0).chargingType);
        intent.putExtra("chargingNumber", result.data.list.get(0).chargingNumber);
        intent.putExtra("pileSn", result.data.list.get(0).pileSn);
        intent.putExtra("orderNo", result.data.list.get(0).orderNo);
        intent.putExtra("gunNum", Integer.parseInt(result.data.list.get(0).gunNo));
        intent.putExtra("key_charge_action", 1);
        startActivity(intent);
    }

    private void showProgressDialog(String message) {
        // Back-press cancels the dialog and the request in mOkRequest, but touching outside is
        // blocked.
        mProgressDialog = ProgressDialog.show(mContext, null, message,
                true, true, new DialogInterface.OnCancelListener() {

                    @Override
                    public void onCancel(DialogInterface dialog) {
                        cancelRequest();
                    }
                });
        mProgressDialog.setCanceledOnTouchOutside(false);
    }

    private void dismissProgressDialog() {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
    }

    private void cancelRequest() {
        if (mOkRequest != null) {
            mOkRequest.cancel();
        }
    }

    /**
     * Serial number and isSame flag from the last scan, read later by mScanCallback when the reply
     * arrives.
     */
    private String mSn;
    private boolean isSame;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result code 1221 from the scanner is handled; any other result, such as backing
        // out, does nothing.
        if (requestCode == QR_CODE_REQUEST && resultCode == 1221) {

            mSn = data.getStringExtra("sn");
            isSame = data.getBooleanExtra("isSame", false);
            // A null or empty serial is only logged; otherwise the lookup starts behind a progress
            // dialog.
            if (mSn != null && !"".equals(mSn)) {

                showProgressDialog("提交中...");
                mOkRequest = APIForOkhttp.getScanData(mSn, mScanCallback);

            } else {
                Log.e(TAG, "onActivityResult: sn " + data.getStringExtra("sn"));
            }
        }
    }


    /**
     * 充电桩扫码
     */
    private Callback<String> mScanCallback = new StringCallback() {
        @Override
        public void onError(Call call, Exception e, int id) {
            exceptionDialog("抱歉，无法获取服务器数据！");
        }

        @Override
        public void onResponse(String response, int id) {

            // Parsed with toBeanInt, not the toBean used for the other replies.
            JsonPileScan result = GsonUtils.toBeanInt(JsonPileScan.class, response);
            if (result == null) {
                exceptionDialog("请输入正确的序列号");
            } else if (result.status == GlobalResult.TOKEN_INVALID.getStatus()) {
                Intent intent = new Intent(mContext, ActivityLogin.class);
                startActivity(intent);
            } else if (result.status == GlobalResult.OK.getStatus()) {
                // The serial is saved under "pointSn" in the "msn" preferences only when isSame is
                // false, and this happens before routing.
                if (!isSame) {
                    SharedPreferences preferences = getActivity().getSharedPreferences("msn", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putString("pointSn", mSn);
                    editor.apply();
                }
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
            // Runs after success or error, so the scan dialog always closes.
            dismissProgressDialog();
        }
    };

    /**
     * 扫码数据处理
     *
     * @param result 服务器回调数据
     */
    private void handleResult(JsonPileScan.pileScan result) {
        // A non-null orderInfo sends the user to choose a pile, keyed by mSn, instead of opening a
        // charging screen.
        if (result.orderInfo != null) {
            jumpToChoosePileActivity();
        } else {
            Intent intent = new Intent();
            // The whole scan payload travels as "JsonQrScan" with key_charge_action 0 to whichever
            // screen is chosen below.
            intent.putExtra("JsonQrScan", result);
            intent.putExtra("key_charge_action", 0);
            // The gun list size picks the screen: 0 opens the AC or DC screen directly with gunNo,
            // 1 the single-gun, 2 the double-gun, and 3 or more the multi-gun screen; a size of 2,
            // for example, opens ActivityDoubleGun.
            if (result.pileInfor_2.list.size() == 0) {
                intent.putExtra("gunNum", result.pileInfor_2.gunNo);
                // gunType 0 opens the AC screen and any other value the DC screen.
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
    }


    private void jumpToChoosePileActivity() {
        Intent intent = new Intent(mContext, ActivityChoosePile.class);
        Bundle bundle = new Bundle();
        // Passes the scanned serial from mSn, not a value from the reply.
        bundle.putString("pileSn", mSn);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    private void jumpToLockActivity(JsonQrScan result) {
        Intent intent = new Intent(mContext, ActivityLock.class);
        intent.putExtra("JsonQrScan", result);
        startActivity(intent);
    }

    /**
     * One dialog is reused for every scan error so repeated failures do not stack windows.
     */
    private DialogResult mDialog;

    /**
     * 弹出提示框
     *
     * @param msg 提示信息
     */
    private void exceptionDialog(String msg) {
        if (mDialog == null) {
            // Created on first use with a fixed "电桩不可用" title; later calls only replace the
            // message.
            mDialog = new DialogResult(mContext, false, "电桩不可用", msg);
        } else {
            mDialog.setMsgText(msg);
        }
        mDialog.show();
    }

    /**
     * Link on the charging tip; it keeps the role given when the tip was built rather than reading
     * it again on click.
     */
    private class ChargingClickable extends ClickableSpan {
        private int userRole;

        ChargingClickable(int userRole) {
            super();
            this.userRole = userRole;
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            // Replaces the default link colour with the tip's tint and keeps the underline.
            ds.setColor(Color.rgb(147, 143, 95));
            ds.setUnderlineText(true);
        }

        @Override
        public void onClick(View widget) {
            goToCharge(userRole);
        }
    }

    /**
     * Link on the booking tip; clicking opens ActivityMyBooking through goToBespeak.
     */
    private class BespeakingClickable extends ClickableSpan {
        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            ds.setColor(Color.rgb(147, 143, 95));
            ds.setUnderlineText(true);
        }

        @Override
        public void onClick(View widget) {
            goToBespeak();
        }
    }


}
