/*
 * Lets the user pick which of up to two locks beside a scanned charging pile to open before
 * choosing a gun. The scan result arrives as a JsonQrScan extra. Its lock1 and lock2 statuses
 * decide whether each row is selectable or disabled, and pileType decides whether one row or both
 * appear. Tapping a row records a lock code in mStrLock. Next either sends an unlock request for
 * that code or, for a lock flagged empty, skips the request. It then forwards the same scan data
 * to the single- or double-gun screen and closes this one.
 */
package com.lanmevia.chargestation.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.lanmevia.chargestation.R;
import com.lanmevia.chargestation.api.APIForCharge;
import com.lanmevia.chargestation.base.EBaseActivity;
import com.lanmevia.chargestation.bean.JsonBase;
import com.lanmevia.chargestation.bean.JsonQrScan;
import com.lanmevia.chargestation.dialog.DialogResult;
import com.lanmevia.chargestation.net.EHttpResponse;
import com.lanmevia.chargestation.util.GsonUtils;

public class ActivityLock extends EBaseActivity implements View.OnClickListener {

    /**
     * Set when that lock's status is 8; choosing such a row skips the unlock request.
     */
    private boolean isAEmpty = false;
    private boolean isBEmpty = false;

    private TextView mPoint;
    private TextView mSn;
    private TextView mStyle;
    private TextView mCost;
    private TextView mPerformance;
    private TextView mLockA;
    private TextView mLockB;
    private ImageView mCheckA;
    private ImageView mCheckB;
    private RelativeLayout mRelateGunA;
    private RelativeLayout mRelateGunB;

    private TextView mNext;

    /**
     * Scan data from the launching intent, passed on unchanged to the gun-choice screen.
     */
    private JsonQrScan mQrScanData;
    /**
     * Null until a row is tapped, then "01" for A, "02" for B, or "empty" when the chosen row's
     * status was 8.
     */
    private String mStrLock;//锁状态

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lock);
        setupView();
        setupData();

    }

    private void setupView() {
        setupToolBar2();
        mPoint = (TextView) findViewById(R.id.point);
        mSn = (TextView) findViewById(R.id.sn);
        mStyle = (TextView) findViewById(R.id.style);
        mCost = (TextView) findViewById(R.id.cost);
        mPerformance = (TextView) findViewById(R.id.performance);
        mLockA = (TextView) findViewById(R.id.gunA);
        mLockB = (TextView) findViewById(R.id.gunB);
        mCheckA = (ImageView) findViewById(R.id.checkA);
        mCheckB = (ImageView) findViewById(R.id.checkB);
        mRelateGunA = (RelativeLayout) findViewById(R.id.layout_gunA);
        mRelateGunB = (RelativeLayout) findViewById(R.id.layout_gunB);
        mNext = (TextView) findViewById(R.id.textview_next);
        mNext.setOnClickListener(this);
    }

    private void setupData() {
        mQrScanData = getIntent().getParcelableExtra("JsonQrScan");
        // Without scan data the rows get no listeners, because pileChoose is never reached.
        if (mQrScanData == null) {
            Toast.makeText(this, "数据传输错误", Toast.LENGTH_SHORT).show();
            return;
        }
        mPoint.setText(mQrScanData.pointName);
        mSn.setText(mQrScanData.pileSn);
        mStyle.setText(mQrScanData.performance);
        mCost.setText(mQrScanData.getPriceTypeString());
        mPerformance.setText(mQrScanData.chargeSpeed);
        pileChoose(mQrScanData);
    }

    private void pileChoose(JsonQrScan mQrScanData) {
        // Pile types 4 to 7 show both rows, each styled by its own status.
        if (mQrScanData.pileType == 5 || mQrScanData.pileType == 4 || mQrScanData.pileType == 6 || mQrScanData.pileType == 7) {
            showLockAStatue(mQrScanData.lock1);
            showLockBStatue(mQrScanData.lock2);
        } else if (mQrScanData.pileType == 1 || mQrScanData.pileType == 2 || mQrScanData.pileType == 3) {
            if (mQrScanData.lock1 == 1) {

                mLockA.setCompoundDrawablesWithIntrinsicBounds(null, null, null, ContextCompat.getDrawable(this, R.drawable.ico_charging_packing_lock_up));
                mRelateGunA.setOnClickListener(this);
                mRelateGunB.setVisibility(View.GONE);
            } else {

                mLockB.setCompoundDrawablesWithIntrinsicBounds(null, null, null, ContextCompat.getDrawable(this, R.drawable.ico_charging_packing_lock_up));
                mRelateGunB.setOnClickListener(this);
                mRelateGunA.setVisibility(View.GONE);
            }
        } else {
            // Other types also show both rows; jumpToGunChoose later stops them with an error
            // dialog.
            showLockAStatue(mQrScanData.lock1);
            showLockBStatue(mQrScanData.lock2);
        }
    }

    /**
     * Status 1 shows a raised lock and status 8 an empty one, and both rows are selectable. Any
     * other status shows a disabled lock, hides the checkbox and sets no listener, so the row
     * cannot be chosen.
     */
    private void showLockAStatue(int statueNum) {
        if (statueNum == 1) {

            mLockA.setCompoundDrawablesWithIntrinsicBounds(null, null, null, ContextCompat.getDrawable(this, R.drawable.ico_charging_packing_lock_up));
            mRelateGunA.setOnClickListener(this);
        } else if (statueNum == 8) {

            mLockA.setCompoundDrawablesWithIntrinsicBounds(null, null, null, ContextCompat.getDrawable(this, R.drawable.ico_charging_packing_lock_none));
            mRelateGunA.setOnClickListener(this);
            isAEmpty = true;
        } else {

            mLockA.setCompoundDrawablesWithIntrinsicBounds(null, null, null, ContextCompat.getDrawable(this, R.drawable.ico_charging_packing_lock_disabled));
            mCheckA.setVisibility(View.GONE);
        }
    }

    /**
     * Same as showLockAStatue for row B, setting isBEmpty instead.
     */
    private void showLockBStatue(int statueNum) {
        if (statueNum == 1) {

            mLockB.setCompoundDrawablesWithIntrinsicBounds(null, null, null, ContextCompat.getDrawable(this, R.drawable.ico_charging_packing_lock_up));
            mRelateGunB.setOnClickListener(this);
        } else if (statueNum == 8) {

            mLockB.setCompoundDrawablesWithIntrinsicBounds(null, null, null, ContextCompat.getDrawable(this, R.drawable.ico_charging_packing_lock_none));
            mRelateGunB.setOnClickListener(this);
            isBEmpty = true;
        } else {

            mLockB.setCompoundDrawablesWithIntrinsicBounds(null, null, null, ContextCompat.getDrawable(this, R.drawable.ico_charging_packing_lock_disabled));
            mCheckB.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_gunA:
                // Choosing one row unchecks the other, so at most one lock is chosen, and the Next
                // button switches to its active background.
                mCheckA.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.btn_checkbox_active));
                mCheckB.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.btn_checkbox_normal));
                mNext.setBackgroundResource(R.drawable.bg_main_button_lg_sprite_2);
                // An empty lock has nothing to unlock, so it gets the marker value instead of a
                // lock number.
                if (isAEmpty) {
                    mStrLock = "empty";
                } else {
                    mStrLock = "01";
                }
                break;
            case R.id.layout_gunB:
                mCheckB.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.btn_checkbox_active));
                mCheckA.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.btn_checkbox_normal));
                mNext.setBackgroundResource(R.drawable.bg_main_button_lg_sprite_2);
                if (isBEmpty) {
                    mStrLock = "empty";
                } else {
                    mStrLock = "02";
                }
                break;
            case R.id.textview_next:
                sumbitNext();
                break;
            default:
                break;
        }
    }

    public void sumbitNext() {
        System.out.println("mStrLock---->" + mStrLock);
        // Next only shows a warning until a row has been tapped.
        if (mStrLock == null) {
            Toast.makeText(this, "请选择要解开的地锁", Toast.LENGTH_SHORT).show();
        } else if (mStrLock.equals("empty")) {
            jumpToGunChoose();
        } else {
            showMyProgressDialog(true, false, "正在请求中......");
            // Sends the pile serial and the lock code. The request is kept in mMainRequest, a
            // field inherited from the base activity.
            mMainRequest = APIForCharge.lockRequest(mQrScanData.pileSn, mStrLock, new EHttpResponse() {
                @Override
                public void onEResponse(String response) {
                    JsonBase result = GsonUtils.toBean(JsonBase.class, response);
                    // handleResponseStatus gets the parsed result, which may be null for an
                    // unreadable body; the screen moves on only when it returns true.
                    if (handleResponseStatus(result)) {
                        jumpToGunChoose();
                    }
                }

                @Override
                public void onEErrorResponse(VolleyError error) {
                    Toast.makeText(ActivityLock.this, R.string.common_tip_resultfail, Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onEFinish() {
                    // The progress dialog is dismissed here rather than in onEResponse or
                    // onEErrorResponse.
                    dismissMyProgressDialog();
                    super.onEFinish();
                }
            });
        }
    }

    public void jumpToGunChoose() {
        // Routes by the same pileType groups as pileChoose. finish() removes this screen, so Back
        // from the gun screen does not return here.
        if (mQrScanData.pileType == 5 || mQrScanData.pileType == 4 || mQrScanData.pileType == 6 || mQrScanData.pileType == 7) {
            Intent intent = new Intent(this, ActivityDoubleGun.class);
            intent.putExtra("JsonQrScan", mQrScanData);
            startActivity(intent);
            finish();
        } else if (mQrScanData.pileType == 1 || mQrScanData.pileType == 2 || mQrScanData.pileType == 3) {
            Intent intent = new Intent(this, ActivitySingleGun.class);
            intent.putExtra("JsonQrScan", mQrScanData);
            startActivity(intent);
            finish();
        } else {
            // Unknown pile types show an error dialog and keep this screen open.
            DialogResult gunDialog = new DialogResult(this, false, "电桩不可用", "错误:未知的充电桩类型！");
            gunDialog.show();
        }
    }

}
