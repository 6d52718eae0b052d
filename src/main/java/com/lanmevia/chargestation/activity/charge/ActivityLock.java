/*
 * Lets the user pick which parking lock of a scanned pile to open before choosing a gun. setupData
 * reads the JsonQrScan extra, fills the labels and hands off to pileChoose. pileChoose sets each
 * lock's icon and click listener from lock1, lock2 and pileType. A tap on a lock records the
 * choice in mStrLock. The next button then either jumps straight to gun selection for an empty
 * lock or sends lockRequest first. jumpToGunChoose routes by pileType: 4 to 7 go to the double-gun
 * screen and 1 to 3 to the single-gun screen.
 */
package com.lanmevia.chargestation.activity.charge;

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
import com.lanmevia.chargestation.base.BaseActivity;
import com.lanmevia.chargestation.bean.JsonBase;
import com.lanmevia.chargestation.bean.JsonQrScan;
import com.lanmevia.chargestation.dialog.DialogResult;
import com.lanmevia.chargestation.net.EHttpResponse;
import com.lanmevia.chargestation.util.GsonUtils;

public class ActivityLock extends BaseActivity implements View.OnClickListener {

    private TextView mPoint, mSn, mStyle, mCost, mPerformance, mLockA, mLockB, mNext;
    /**
     * Null until a lock is tapped. It then holds "01" or "02" for lock A or B, or "empty" when
     * that slot reported status 8 and needs no request.
     */
    private String mStrLock;
    private ImageView mCheckA, mCheckB;
    /**
     * Set by the show methods when a lock reports status 8; onClick reads them to choose between a
     * lock request and a direct jump.
     */
    private boolean isAEmpty = false;
    private boolean isBEmpty = false;
    private RelativeLayout mRelateGunA, mRelateGunB;
    private JsonQrScan mQrScanData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lock);
        // setupView must come first, since setupData and pileChoose write into the views it binds.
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
        if (mNext != null) {
            mNext.setOnClickListener(this);
        }
    }

    private void setupData() {
        mQrScanData = this.getIntent().getParcelableExtra("JsonQrScan");
        if (mQrScanData == null) {
            Toast.makeText(this, "数据传输错误", Toast.LENGTH_SHORT).show();
            // Returning here leaves the lock rows without listeners, so only the next button
            // reacts. It then only shows the choose-a-lock toast, because mStrLock stays null.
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
        if (mQrScanData.pileType == 5 || mQrScanData.pileType == 4 ||
            mQrScanData.pileType == 6 || mQrScanData.pileType == 7) {
            //双枪桩
            showLockAStatue(mQrScanData.lock1);
            showLockBStatue(mQrScanData.lock2);
        }else if (mQrScanData.pileType == 1 || mQrScanData.pileType == 2 || mQrScanData.pileType == 3) {
            //单枪桩

            if (mQrScanData.lock1 == 1) {
                // Single-gun piles show one row. It is lock A when lock1 is 1; otherwise it is
                // lock B, given the raised icon and a listener whatever lock2 holds. isAEmpty and
                // isBEmpty stay false here, so a tap always leads to a lock request.
                mLockA.setCompoundDrawablesWithIntrinsicBounds(null, null, null, ContextCompat.getDrawable(this, R.drawable.ico_charging_packing_lock_up));
                mRelateGunA.setOnClickListener(this);
                mRelateGunB.setVisibility(View.GONE);
            } else {
                mLockB.setCompoundDrawablesWithIntrinsicBounds(null, null, null, ContextCompat.getDrawable(this, R.drawable.ico_charging_packing_lock_up));
                mRelateGunB.setOnClickListener(this);
                mRelateGunA.setVisibility(View.GONE);
            }
        } else {
            // Unknown pile types still display both locks; jumpToGunChoose turns them away later.
            showLockAStatue(mQrScanData.lock1);
            showLockBStatue(mQrScanData.lock2);
        }
    }

    /**
     * Status 1 (raised) and 8 (no lock) make the row tappable, and 8 also marks it empty. Any
     * other status shows the disabled icon, hides the checkbox and adds no listener, so the row
     * can never be selected.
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
     * Same rules as showLockAStatue, applied to lock B and isBEmpty.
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
                // Selecting one lock unchecks the other, so only the latest tap counts.
                mCheckA.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.btn_checkbox_active));
                mCheckB.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.btn_checkbox_normal));
                mNext.setBackgroundResource(R.drawable.bg_main_button_lg_sprite_2);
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
                submitNext();
                break;
        }
    }

    public void submitNext() {
        System.out.println("mStrLock---->" + mStrLock);
        if (mStrLock == null) {
            Toast.makeText(this, "请选择要解开的地锁", Toast.LENGTH_SHORT).show();
        } else if (mStrLock.equals("empty")) {
            jumpToGunChoose();
        } else {
            showMyProgressDialog(true, false, "正在请求中......");
            // Sends the pile serial number and the lock code "01" or "02"; the jump happens only
            // when handleResponseStatus accepts the reply.
            mMainRequest = APIForCharge.lockRequest(mQrScanData.pileSn, mStrLock, new EHttpResponse() {
                @Override
                public void onEResponse(String response) {
                    JsonBase result = GsonUtils.toBean(JsonBase.class, response);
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
                    // The progress dialog is closed here rather than in each branch.
                    dismissMyProgressDialog();
                    super.onEFinish();
                }
            });
        }
    }

    /**
     * Each known type finishes this activity after starting the next one, so going back does not
     * return here. An unknown type stays on this screen and shows an error dialog.
     */
    public void jumpToGunChoose() {
        if (mQrScanData.pileType == 5 || mQrScanData.pileType == 4 ||
            mQrScanData.pileType == 6 || mQrScanData.pileType == 7) {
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
            DialogResult gunDialog= new DialogResult(this, false, "电桩不可用", "错误:未知的充电桩类型！");
            gunDialog.show();
        }
    }
}
