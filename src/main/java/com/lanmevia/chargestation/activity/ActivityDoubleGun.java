/*
 * Screen shown after scanning a charging pile with two guns. It fills the pile details from the
 * JsonQrScan extra. While the screen is started and the user is logged in, it polls the gun status
 * every five seconds and redraws both gun icons, the tip text and the Next button from each reply.
 * Occupancy flags, seeded from the scan data, pick which redraw branch runs, and a reply can clear
 * a flag once that gun reports 3 or 7. When exactly one usable gun is connected, the poll picks it
 * itself; when both are, the user taps a row to pick one, and Next stops polling and opens the DC
 * or AC charging screen with that gun number and the scan data.
 */
package com.lanmevia.chargestation.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.lanmevia.chargestation.AppContext;
import com.lanmevia.chargestation.R;
import com.lanmevia.chargestation.api.APIForCharge;
import com.lanmevia.chargestation.base.EBaseActivity;
import com.lanmevia.chargestation.bean.JsonGunChargeStatus;
import com.lanmevia.chargestation.bean.JsonQrScan;
import com.lanmevia.chargestation.net.EHttpResponse;
import com.lanmevia.chargestation.util.GlobalResult;
import com.lanmevia.chargestation.util.GsonUtils;
import com.lanmevia.chargestation.view.EToolbar2;

/**
 * Acts as its own click listener, so the toolbar back view, both gun rows, the connect-help text
 * and Next all go through the one onClick switch on view id.
 */
public class ActivityDoubleGun extends EBaseActivity implements View.OnClickListener {

    private TextView mPoint;
    private TextView mSn;
    private TextView mStyle;
    private TextView mCost;
    private TextView mPerformance;
    private TextView mTip;
    private TextView mGuninfor;
    private TextView mGunA;
    private TextView mGunB;
    private TextView mConnect;
    private TextView mNext;
    private ImageView mCheckA;
    private ImageView mCheckB;
    private LinearLayout mLinearTip;
    private RelativeLayout mRelateGunA;
    private RelativeLayout mRelateGunB;

    /**
     * Scan result that arrives under the "JsonQrScan" extra key; setupData reads it, and
     * goToCharging forwards it to the charging screen under the same key.
     */
    private JsonQrScan mQrScanData;
    /**
     * Set in setupData when the scanned status of gun A is 4 or 5. While it is true, the poll runs
     * one of the occupied branches instead of the both-free branch. A reply reporting 3 or 7 for
     * gun A clears it, and nothing sets it again.
     */
    private boolean isAoccupy = false;
    /**
     * Same rule as isAoccupy, applied to gun B.
     */
    private boolean isBoccupy = false;
    /**
     * True only after the user taps a gun row. While it is true, the both-connected branch leaves
     * the screen untouched, so the next poll cannot undo the pick. Every other redraw path resets
     * it to false.
     */
    private boolean isChoose = false;
    /**
     * Pile serial copied from the scan data; it is sent with every status request.
     */
    private String mPilesn;
    /**
     * Gun number, 1 or 2, passed to the charging screen as "gunNum". A row tap sets it, and so
     * does the poll when only one gun is connected.
     */
    private int mGunNum = 1;
    /**
     * Generic connect prompt, shown whenever no selectable gun is connected.
     */
    private String mTexttip;

    /**
     * Main-thread handler created at the end of setupData. onStart posts to it, which works
     * because onCreate always runs before onStart.
     */
    private Handler handler;
    /**
     * Gate for re-posting: scheduleNextPoll does nothing while this is false. A reply that lands
     * after onStop or goToCharging therefore cannot restart the loop.
     */
    private boolean mPolling;

    /**
     * Delay between two status polls, in milliseconds as Handler.postDelayed takes it, so 5000 is
     * five seconds.
     */
    public static final int dOUBLE_GUN_REFRESH = 5000;

    /**
     * Styled texts built once in setupData; the two gun tips are reused on every poll instead of
     * being rebuilt.
     */
    private SpannableString spanTip;
    private SpannableString spanATip;
    private SpannableString spanBTip;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_double_gun);
        // setupView must run first, because setupData writes into the views it looks up.
        setupView();
        setupData();
    }

    private void setupView() {
        mToolbar2 = (EToolbar2) findViewById(R.id.tj_toolbar2);
        mToolbar2.setTitle(getToolBarTitle());
        // The back view's clicks reach onClick, where the toolbar_back case opens the same exit
        // dialog as the hardware back key.
        mToolbar2.getBackView().setOnClickListener(this);
        mPoint = (TextView) findViewById(R.id.point);
        mSn = (TextView) findViewById(R.id.sn);
        mStyle = (TextView) findViewById(R.id.style);
        mCost = (TextView) findViewById(R.id.cost);
        mPerformance = (TextView) findViewById(R.id.performance);
        mTip = (TextView) findViewById(R.id.activity_tip);
        mGuninfor = (TextView) findViewById(R.id.gun_inf);
        mGunA = (TextView) findViewById(R.id.gunA);
        mGunB = (TextView) findViewById(R.id.gunB);
        mLinearTip = (LinearLayout) findViewById(R.id.layout_double);
        mRelateGunA = (RelativeLayout) findViewById(R.id.layout_gunA);
        mRelateGunA.setOnClickListener(this);
        // This must come after setOnClickListener, because setting a listener makes a View
        // clickable. The rows stay inert until a poll finds both guns connected.
        mRelateGunA.setClickable(false);
        mRelateGunB = (RelativeLayout) findViewById(R.id.layout_gunB);
        mRelateGunB.setOnClickListener(this);
        mRelateGunB.setClickable(false);
        mCheckA = (ImageView) findViewById(R.id.checkA);
        mCheckB = (ImageView) findViewById(R.id.checkB);
        mConnect = (TextView) findViewById(R.id.activity_connect);
        mConnect.setOnClickListener(this);
        mNext = (TextView) findViewById(R.id.textview_next);
        mNext.setOnClickListener(this);
        // Same ordering for Next: it stays inert until a poll or a row tap enables it.
        mNext.setClickable(false);
    }

    private void setupData() {
        // Every field read below dereferences this extra, so the screen relies on the caller
        // always supplying it.
        mQrScanData = getIntent().getParcelableExtra("JsonQrScan");
        mPoint.setText(mQrScanData.pointName);
        mSn.setText(mQrScanData.pileSn);
        mStyle.setText(mQrScanData.performance);
        mCost.setText(mQrScanData.getPriceTypeString());
        mPerformance.setText(mQrScanData.chargeSpeed);
        mPilesn = mQrScanData.pileSn;
        mTexttip = "请将充电枪与车辆充电口正确连接";

        ////////////////////////////设置部分显示字体格式////////////////////////////////////////////
        spanTip = new SpannableString("该类型电桩自带 2 把充电枪可供使用（枪1、枪2）:");
        // The offsets index the literal above, which is 26 characters long. Range 0–8 covers the
        // text up to and including the space before the digit. Range 8–9 is the single digit "2",
        // drawn at 14dp in the theme colour. Range 9–26 is the rest. Both outer ranges get 12dp in
        // the content colour.
        spanTip.setSpan(new AbsoluteSizeSpan(12, true), 0, 8, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanTip.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this, R.color.tj_text_content_3)), 0, 8,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanTip.setSpan(new AbsoluteSizeSpan(14, true), 8, 9, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanTip.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this, R.color.tj_theme)), 8, 9,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanTip.setSpan(new AbsoluteSizeSpan(12, true), 9, 26, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanTip.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this, R.color.tj_text_content_3)), 9, 26,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        mGuninfor.setText(spanTip);

         ////////////////////////////设置部分显示字体格式////////////////////////////////////////////
        spanATip = SpanGun("车辆与 枪1 连接成功，请点击下一步");
        spanBTip = SpanGun("车辆与 枪2 连接成功，请点击下一步");

        //设置枪A被占用的状态
        if ( mQrScanData.gunA == 4 ||  mQrScanData.gunA == 5){
            mGunA.setCompoundDrawablesWithIntrinsicBounds(null,null,null,
                    ContextCompat.getDrawable(this ,R.drawable.ico_charging_gun_disabled));
            isAoccupy = true;
        }
        //同上，充电枪B
        if (mQrScanData.gunB == 4 ||  mQrScanData.gunB == 5) {
            mGunB.setCompoundDrawablesWithIntrinsicBounds(null, null, null,
                    ContextCompat.getDrawable(this, R.drawable.ico_charging_gun_disabled));
            isBoccupy = true;
        }

        // Created last; onStart posts the first status request to it.
        handler = new Handler();

    }

    /**
     * Splits a gun tip into three styled runs. Indices 0–4 are the leading words plus the space
     * and get 12dp in the content colour. Indices 4–6 are the gun label, such as "枪1", and get
     * 14dp in the theme colour. Indices 6–18 are the remainder at 12dp. The end value 18 is the
     * length of both tip strings; a shorter input would make setSpan throw
     * IndexOutOfBoundsException.
     */
    public SpannableString SpanGun(String span) {
        SpannableString spanLast = new SpannableString(span);
        spanLast.setSpan(new AbsoluteSizeSpan(12, true), 0, 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanLast.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this, R.color.tj_text_content_3)), 0, 4,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanLast.setSpan(new AbsoluteSizeSpan(14, true), 4, 6, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanLast.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this, R.color.tj_theme)), 4, 6,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanLast.setSpan(new AbsoluteSizeSpan(12, true), 6, 18, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanLast.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this, R.color.tj_text_content_3)), 6, 18,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spanLast;
    }

    @Override
    protected void onStart() {
        // Polling starts only for a logged-in user. post runs the first request at once rather
        // than after the delay, so the screen refreshes as soon as it becomes visible.
        if (AppContext.getInstance().isLogin()) {
            mPolling = true;
            handler.post(runnable);
        }
        super.onStart();
    }

    @Override
    protected void onStop() {
        // The flag is cleared before the callbacks are removed. A request already in flight then
        // cannot queue another run when its reply arrives.
        mPolling = false;
        handler.removeCallbacks(runnable);
        super.onStop();
    }

    private void scheduleNextPoll() {
        if (mPolling) {
            // Removing before posting keeps at most one delayed run queued at any time.
            handler.removeCallbacks(runnable);
            handler.postDelayed(runnable, dOUBLE_GUN_REFRESH);
        }
    }

    /**
     * Shows the given gun as not connected and disables Next, with the connect tip.
     */
    private void showGunDisconnected(TextView gun) {
        gun.setCompoundDrawablesWithIntrinsicBounds(null, null, null,
                ContextCompat.getDrawable(this, R.drawable.ico_charging_gun_disconnect));
        // Besides the gun icon, this shows the help link and hides the two-gun hint. It leaves the
        // other gun's icon and the checkboxes alone, which is why the occupied branches that call
        // it hide the checkboxes first.
        mTip.setVisibility(View.VISIBLE);
        mTip.setText(mTexttip);
        mConnect.setVisibility(View.VISIBLE);
        mLinearTip.setVisibility(View.GONE);
        mNext.setBackgroundResource(R.drawable.bg_main_button_sm_black);
        mNext.setClickable(false);
        isChoose = false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 返回键先弹出确认框
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            DialogTip();
            // Returning true consumes the back key, so the activity does not finish on its own;
            // the dialog decides.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void DialogTip() {
        // Not cancelable, so only its buttons close it. OK finishes the screen, and onStop then
        // halts polling. Cancel has no listener and only dismisses the dialog.
        new AlertDialog.Builder(this).setTitle(R.string.common_dialog_tip).setMessage("是否确定退出当前的操作？")
                .setCancelable(false).setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // 结束当前界面
                        finish();
                    }
                }).setNegativeButton(R.string.common_cancel, null).create().show();
    }

    @Override
    public void onClick(View view) {
        // The gun rows only get here after the both-connected branch has made them clickable;
        // otherwise they are set non-clickable.
        switch (view.getId()) {
            case R.id.toolbar_back:
                DialogTip();
                break;
            case R.id.layout_gunA:
                // Marks this row's checkbox and clears the other one. It then records gun 1 and
                // sets isChoose, so later both-connected replies keep this pick, and enables Next.
                mCheckA.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.btn_checkbox_active));
                mCheckB.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.btn_checkbox_normal));
                mGunNum = 1;
                isChoose = true;
                //按钮置绿色
                mNext.setBackgroundResource(R.drawable.bg_main_button_lg_sprite_2);
                //点击按钮使能
                mNext.setClickable(true);
                break;
            case R.id.layout_gunB:
                // Mirror of the gun A row: records gun 2 and enables Next.
                mCheckB.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.btn_checkbox_active));
                mCheckA.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.btn_checkbox_normal));
                mGunNum = 2;
                isChoose = true;
                //按钮置绿色
                mNext.setBackgroundResource(R.drawable.bg_main_button_lg_sprite_2);
                //点击按钮使能
                mNext.setClickable(true);
                break;
            case R.id.activity_connect:
                // Opens the help screen. When it hides this one, onStop pauses polling, and
                // onStart resumes it on return for a logged-in user.
                Intent intent = new Intent(this, ActivityHelp.class);
                startActivity(intent);
                break;
            case R.id.textview_next:
                goToCharging();
                break;
        }
    }

    /**
     * 根据返回的枪状态刷新界面，gunA/B 为 3 时显示断开连接，为 4、5、7 时显示已连接
     */
    Runnable runnable = new Runnable() {
        // Each run sends one status request for mPilesn. The next run is queued only from the
        // callbacks through scheduleNextPoll, so polling is paced by replies: a slow reply delays
        // the next poll instead of stacking requests.
        public void run() {
            APIForCharge.getChargeGunStatus(mPilesn, new EHttpResponse() {
                @Override
                public void onEResponse(String json) {
                    // A reply that yields no bean shows a toast and keeps polling.
                    JsonGunChargeStatus result = GsonUtils.toBean(JsonGunChargeStatus.class, json);
                    if (result == null) {
                        Toast.makeText(ActivityDoubleGun.this, R.string.common_tip_resultnull, Toast.LENGTH_SHORT).show();
                        scheduleNextPoll();
                    } else if (result.status == 0) {
                        // Neither gun was occupied on entry. The reply then decides between three
                        // cases: both connected (the user picks), exactly one connected (that gun
                        // is picked automatically), or none connected.
                        if (!isAoccupy && !isBoccupy) {    //两把枪口都闲置
                            //枪A/B都已连接
                            if (((result.gunA == 4) || (result.gunA == 5) || (result.gunA == 7))
                                    && ((result.gunB == 4) || (result.gunB == 5) || (result.gunB == 7))) {
                                // Redraws only before the user has picked. For example, both guns
                                // report 4 and the user taps gun B, giving mGunNum 2 and isChoose
                                // true. The next reply still shows both at 4, so nothing is
                                // changed and Next stays enabled for gun B.
                                if (!isChoose) {
                                    mGunA.setCompoundDrawablesWithIntrinsicBounds(null, null, null,
                                            ContextCompat.getDrawable(ActivityDoubleGun.this, R.drawable.ico_charging_gun_connected));
                                    mGunB.setCompoundDrawablesWithIntrinsicBounds(null, null, null,
                                            ContextCompat.getDrawable(ActivityDoubleGun.this, R.drawable.ico_charging_gun_connected));
                                    mTip.setVisibility(View.GONE);
                                    mConnect.setVisibility(View.GONE);
                                    mLinearTip.setVisibility(View.VISIBLE);
                                    mCheckA.setVisibility(View.VISIBLE);
                                    mCheckB.setVisibility(View.VISIBLE);
                                    //使两个按钮可以点击
                                    mRelateGunA.setClickable(true);
                                    mRelateGunB.setClickable(true);
                                    //按钮置黑
                                    mNext.setBackgroundResource(R.drawable.bg_main_button_sm_black);
                                    //点击按钮不使能
                                    mNext.setClickable(false);
                                }
                            } else if (((result.gunA == 4) || (result.gunA == 5) || (result.gunA == 7))
                                    || ((result.gunB == 4) || (result.gunB == 5) || (result.gunB == 7))) {
                                // The both-connected case was handled above, so exactly one gun is
                                // connected here. Gun A is tested first, and the B branch runs
                                // only when B alone is connected. The rows go inert and Next is
                                // enabled with mGunNum fixed to the connected gun; for example,
                                // gunA 7 with gunB 3 gives mGunNum 1.
                                if (result.gunA == 4 || result.gunA == 5 || result.gunA == 7) {
                                    mGunA.setCompoundDrawablesWithIntrinsicBounds(null, null, null,
                                            ContextCompat.getDrawable(ActivityDoubleGun.this, R.drawable.ico_charging_gun_connected));
                                    mGunB.setCompoundDrawablesWithIntrinsicBounds(null, null, null,
                                            ContextCompat.getDrawable(ActivityDoubleGun.this, R.drawable.ico_charging_gun_disconnect));
                                    //提示连接相关枪
                                    mTip.setVisibility(View.VISIBLE);
                                    mTip.setText(spanATip);
                                    mConnect.setVisibility(View.GONE);
                                    mLinearTip.setVisibility(View.GONE);
                                    //隐藏选择框
                                    mCheckA.setVisibility(View.GONE);
                                    mCheckB.setVisibility(View.GONE);
                                    //使两个按钮不可以点击
                                    mRelateGunA.setClickable(false);
                                    mRelateGunB.setClickable(false);
                                    //按钮置绿色
                                    mNext.setBackgroundResource(R.drawable.bg_main_button_lg_sprite_2);
                                    //点击按钮使能
                                    mNext.setClickable(true);
                                    mGunNum = 1;
                                    isChoose = false;
                                } else if (result.gunB == 4 || result.gunB == 5 || result.gunB == 7) {
                                    mGunA.setCompoundDrawablesWithIntrinsicBounds(null, null, null,
                                            ContextCompat.getDrawable(ActivityDoubleGun.this, R.drawable.ico_charging_gun_disconnect));
                                    mGunB.setCompoundDrawablesWithIntrinsicBounds(null, null, null,
                                            ContextCompat.getDrawable(ActivityDoubleGun.this, R.drawable.ico_charging_gun_connected));
                                    //提示连接相关枪
                                    mTip.setVisibility(View.VISIBLE);
                                    mTip.setText(spanBTip);
                                    mConnect.setVisibility(View.GONE);
                                    mLinearTip.setVisibility(View.GONE);
                                    //隐藏选择框
                                    mCheckA.setVisibility(View.GONE);
                                    mCheckB.setVisibility(View.GONE);
                                    //使两个按钮不可以点击
                                    mRelateGunA.setClickable(false);
                                    mRelateGunB.setClickable(false);
                                    //按钮置绿色
                                    mNext.setBackgroundResource(R.drawable.bg_main_button_lg_sprite_2);
                                    //点击按钮使能
                                    mNext.setClickable(true);
                                    mGunNum = 2;
                                    isChoose = false;
                                }
                            } else {
                                // Neither gun reports 4, 5 or 7: both icons show disconnected, the
                                // generic tip and help link appear, and Next is disabled.
                                mGunA.setCompoundDrawablesWithIntrinsicBounds(null, null, null,
                                        ContextCompat.getDrawable(ActivityDoubleGun.this, R.drawable.ico_charging_gun_disconnect));
                                mGunB.setCompoundDrawablesWithIntrinsicBounds(null, null, null,
                                        ContextCompat.getDrawable(ActivityDoubleGun.this, R.drawable.ico_charging_gun_disconnect));
                                //提示连接枪文案显示
                                mTip.setVisibility(View.VISIBLE);
                                mTip.setText(mTexttip);
                                mConnect.setVisibility(View.VISIBLE);
                                mLinearTip.setVisibility(View.GONE);
                                mCheckA.setVisibility(View.GONE);
                                mCheckB.setVisibility(View.GONE);
                                //使两个按钮不可以点击
                                mRelateGunA.setClickable(false);
                                mRelateGunB.setClickable(false);
                                //按钮置黑
                                mNext.setBackgroundResource(R.drawable.bg_main_button_sm_black);
                                //点击按钮不使能
                                mNext.setClickable(false);
                                isChoose = false;
                            }
                        } else if (isAoccupy == false && isBoccupy == true) {    //枪A闲置，枪B被占用
                            //把所有枪点击失效，使两个按钮不可以点击
                            mCheckA.setVisibility(View.GONE);
                            mCheckB.setVisibility(View.GONE);
                            mRelateGunA.setClickable(false);
                            mRelateGunB.setClickable(false);
                            if (result.gunA == 4 || result.gunA == 5 || result.gunA == 7) {    //枪A连接好了
                                mGunA.setCompoundDrawablesWithIntrinsicBounds(null, null, null,
                                        ContextCompat.getDrawable(ActivityDoubleGun.this, R.drawable.ico_charging_gun_connected));
                                //提示连接相关枪
                                mTip.setVisibility(View.VISIBLE);
                                mTip.setText(spanATip);
                                mConnect.setVisibility(View.GONE);
                                mLinearTip.setVisibility(View.GONE);
                                //按钮置绿色
                                mNext.setBackgroundResource(R.drawable.bg_main_button_lg_sprite_2);
                                //点击按钮使能
                                mNext.setClickable(true);
                                mGunNum = 1;
                                isChoose = false;
                            } else {
                                // A reports a code other than 4, 5 or 7: Next is disabled again
                                // and the generic tip returns, even if it was enabled on an
                                // earlier reply.
                                showGunDisconnected(mGunA);
                            }

                            // B's icon is set independently of A. A reply of 3 or 7 clears
                            // isBoccupy, so from the next reply on the both-free branch handles
                            // this pile. Any other code keeps B greyed.
                            if (result.gunB == 3) {    //枪B断开连接
                                //置换成断开连接图标
                                mGunB.setCompoundDrawablesWithIntrinsicBounds(null, null, null,
                                        ContextCompat.getDrawable(ActivityDoubleGun.this, R.drawable.ico_charging_gun_disconnect));
                                isBoccupy = false;
                            } else if (result.gunB == 7) {
                                mGunB.setCompoundDrawablesWithIntrinsicBounds(null, null, null,
                                        ContextCompat.getDrawable(ActivityDoubleGun.this, R.drawable.ico_charging_gun_connected));
                                isBoccupy = false;
                            } else {   //枪B置灰
                                mGunB.setCompoundDrawablesWithIntrinsicBounds(null, null, null,
                                        ContextCompat.getDrawable(ActivityDoubleGun.this, R.drawable.ico_charging_gun_disabled));
                            }
                        } else if (isBoccupy == false && isAoccupy == true) {    //枪B闲置，枪A被占用
                            //把所有枪点击失效，使两个按钮不可以点击
                            mCheckA.setVisibility(View.GONE);
                            mCheckB.setVisibility(View.GONE);
                            mRelateGunA.setClickable(false);
                            mRelateGunB.setClickable(false);
                            if (result.gunB == 4 || result.gunB == 5 || result.gunB == 7) {    //枪B连接好了
                                mGunB.setCompoundDrawablesWithIntrinsicBounds(null, null, null,
                                        ContextCompat.getDrawable(ActivityDoubleGun.this, R.drawable.ico_charging_gun_connected));
                                //提示连接相关枪
                                mTip.setVisibility(View.VISIBLE);
                                mTip.setText(spanBTip);
                                mConnect.setVisibility(View.GONE);
                                mLinearTip.setVisibility(View.GONE);
                                //按钮置绿色
                                mNext.setBackgroundResource(R.drawable.bg_main_button_lg_sprite_2);
                                //点击按钮使能
                                mNext.setClickable(true);
                                mGunNum = 2;
                                isChoose = false;
                            } else {
                                showGunDisconnected(mGunB);
                            }

                            // A reply of 3 or 7 clears isAoccupy, which moves the next reply into
                            // the both-free branch; any other code keeps A greyed.
                            if (result.gunA == 3) {    //枪A断开连接
                                //置换成断开连接图标
                                mGunA.setCompoundDrawablesWithIntrinsicBounds(null, null, null,
                                        ContextCompat.getDrawable(ActivityDoubleGun.this, R.drawable.ico_charging_gun_disconnect));
                                isAoccupy = false;
                            } else if (result.gunA == 7) {
                                mGunA.setCompoundDrawablesWithIntrinsicBounds(null, null, null,
                                        ContextCompat.getDrawable(ActivityDoubleGun.this, R.drawable.ico_charging_gun_connected));
                                isAoccupy = false;
                            } else {   //枪A置灰
                                mGunA.setCompoundDrawablesWithIntrinsicBounds(null, null, null,
                                        ContextCompat.getDrawable(ActivityDoubleGun.this, R.drawable.ico_charging_gun_disabled));
                            }
                        } else {    //枪A/B全部被占用
                            //提示连接枪文案显示
                            mTip.setVisibility(View.VISIBLE);
                            mTip.setText(mTexttip);
                            mConnect.setVisibility(View.VISIBLE);
                            mLinearTip.setVisibility(View.GONE);
                            mCheckA.setVisibility(View.GONE);
                            mCheckB.setVisibility(View.GONE);
                            mRelateGunA.setClickable(false);
                            mRelateGunB.setClickable(false);
                            mNext.setBackgroundResource(R.drawable.bg_main_button_sm_black);
                            mNext.setClickable(false);
                            isChoose = false;
                            if (result.gunA == 3) {    //枪A断开连接
                                //置换成断开连接图标
                                mGunA.setCompoundDrawablesWithIntrinsicBounds(null, null, null,
                                        ContextCompat.getDrawable(ActivityDoubleGun.this, R.drawable.ico_charging_gun_disconnect));
                                isAoccupy = false;
                            } else if (result.gunA == 7) {
                                mGunA.setCompoundDrawablesWithIntrinsicBounds(null, null, null,
                                        ContextCompat.getDrawable(ActivityDoubleGun.this, R.drawable.ico_charging_gun_connected));
                                isAoccupy = false;
                            } else {   //枪A置灰
                                mGunA.setCompoundDrawablesWithIntrinsicBounds(null, null, null,
                                        ContextCompat.getDrawable(ActivityDoubleGun.this, R.drawable.ico_charging_gun_disabled));
                            }

                            if (result.gunB == 3) {    //枪B断开连接
                                //图标置断开
                                mGunB.setCompoundDrawablesWithIntrinsicBounds(null, null, null,
                                        ContextCompat.getDrawable(ActivityDoubleGun.this, R.drawable.ico_charging_gun_disconnect));
                                isBoccupy = false;
                            } else if (result.gunB == 7) {
                                mGunB.setCompoundDrawablesWithIntrinsicBounds(null, null, null,
                                        ContextCompat.getDrawable(ActivityDoubleGun.this, R.drawable.ico_charging_gun_connected));
                                isBoccupy = false;
                            } else {   //枪B置灰
                                mGunB.setCompoundDrawablesWithIntrinsicBounds(null, null, null,
                                        ContextCompat.getDrawable(ActivityDoubleGun.this, R.drawable.ico_charging_gun_disabled));
                            }
                        }
                        // Every status-0 reply queues the next poll, whichever branch ran.
                        scheduleNextPoll();
                    } else if (result.status == GlobalResult.TOKEN_INVALID.getStatus()) {
                        // Invalid token: the loop ends here because scheduleNextPoll is not
                        // called. The login state is cleared and the login screen is opened.
                        handler.removeCallbacks(runnable);
                        AppContext.getInstance().clearLoginState();
                        jumpToLogin(ActivityDoubleGun.this, true);
                    } else {
                        // Any other status shows the server's message and keeps polling.
                        Toast.makeText(ActivityDoubleGun.this, result.message, Toast.LENGTH_SHORT).show();
                        scheduleNextPoll();
                    }
                }

                @Override
                public void onEErrorResponse(VolleyError error) {
                    // 发生错误，延时重试
                    scheduleNextPoll();
                    // The retry goes through the same mPolling gate, so an error after onStop does
                    // not restart polling.
                    Toast.makeText(ActivityDoubleGun.this, R.string.common_tip_resultfail, Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onEFinish() {
                    super.onEFinish();
                }
            });
        }
    };

    /**
     * 前往充电界面
     */
    private void goToCharging() {
        // Polling stops first, so no reply can redraw the screen or reschedule during navigation.
        // On the two toast paths below, it stays stopped until onStart runs again.
        mPolling = false;
        handler.removeCallbacks(runnable);
        if (mQrScanData == null) {
            Toast.makeText(ActivityDoubleGun.this, "参数错误，请返回重新连接！",
                    Toast.LENGTH_SHORT).show();
        } else if (mQrScanData.pileType == 1 || mQrScanData.pileType == 5 || mQrScanData.pileType == 4) {// 直流电桩
            // Pile types 1, 4 and 5 go to the DC screen; the AC branch below takes 2, 3, 6 and 7.
            // Both intents carry the same three extras, and finish() removes this screen so that
            // backing out of charging does not return here.
            Intent dcIntent = new Intent(this, ActivityChargingDC.class);
            dcIntent.putExtra("gunNum", mGunNum);
            dcIntent.putExtra("JsonQrScan", mQrScanData);
            dcIntent.putExtra("key_charge_action", 0);
            startActivity(dcIntent);
            finish();
        } else if (mQrScanData.pileType == 2 || mQrScanData.pileType == 3 || mQrScanData.pileType == 6 || mQrScanData.pileType == 7) {// 交流电桩
            Intent acIntent = new Intent(this, ActivityChargingAC.class);
            acIntent.putExtra("gunNum", mGunNum);
            acIntent.putExtra("JsonQrScan", mQrScanData);
            acIntent.putExtra("key_charge_action", 0);
            startActivity(acIntent);
            finish();
        } else {
            // Any other pile type, or an unset one, only shows this toast and leaves polling
            // stopped.
            Toast.makeText(ActivityDoubleGun.this, "无法判断充电桩类型！", Toast.LENGTH_SHORT).show();
        }
    }
}
