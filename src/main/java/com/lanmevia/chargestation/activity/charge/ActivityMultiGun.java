/*
 * Shows a scanned charging pile and its guns, waits until a gun is reported with gunStatus 7, and
 * lets the user pick it before opening the AC or DC charging screen. onCreate reads the scan data
 * from the intent, sorts the guns by gunNo, fills the grid and sets the tip and Next button from
 * how many guns have status 7. onStart then starts a Handler loop that refetches the pile every
 * DOUBLE_GUN_REFRESH ms and reruns that same evaluation through setRefreshData. The fields
 * gunChoose, positionChoose and mGunNum are shared by the initial setup, each refresh and the grid
 * click listener, and mPolling gates rescheduling so that onStop and goToCharging can end the
 * loop.
 */
package com.lanmevia.chargestation.activity.charge;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanmevia.chargestation.AppContext;
import com.lanmevia.chargestation.R;
import com.lanmevia.chargestation.activity.assist.ActivityHelp;
import com.lanmevia.chargestation.adapter.GunGridViewAdapter;
import com.lanmevia.chargestation.api.APIForOkhttp;
import com.lanmevia.chargestation.base.BaseActivity;
import com.lanmevia.chargestation.bean.JsonPileScan;
import com.lanmevia.chargestation.util.GlobalResult;
import com.lanmevia.chargestation.util.GsonUtils;
import com.lanmevia.chargestation.view.EToolbar2;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

public class ActivityMultiGun extends BaseActivity implements View.OnClickListener {

    //充电枪刷新时间
    public static final int DOUBLE_GUN_REFRESH = 5000;

    private Context mContext;

    private TextView mPoint;
    private TextView mSn;
    private TextView mStyle;
    private TextView mCost;
    private TextView mPerformance;

    private TextView mGunInfor;
    private TextView mNext;
    private TextView mTip;
    private TextView mConnect;
    private SpannableString spanATip;

    private String mPileSn;
    private String mTextTip;

    private GunGridViewAdapter mAdapter;
    private GridView mGridView;
    private List<JsonPileScan.pileScan.pileInfor.gunlist> mInforList;

    private JsonPileScan.pileScan mQrScanData;

    private LinearLayout mLinearTip;
    /**
     * Gun count taken at setup; the status loops in setupData and setRefreshData iterate up to it.
     */
    private int gunNum = 0;
    /**
     * Number of guns with gunStatus 7, recomputed on setup and on each refresh; 1 selects that gun
     * automatically, 2 or more needs a tap in the grid.
     */
    private int gunChoose = 0;
    /**
     * Grid index the user tapped, or -1 until a tap; while it is -1 and two or more guns have
     * status 7, the choice layout is shown.
     */
    private int positionChoose = -1;
    private String speed = null;
    /**
     * gunNo of the chosen gun that goToCharging passes on; it stays 1 until a choice is made.
     */
    private int mGunNum = 1;

    private Handler handler;
    /**
     * Set from onStart (when logged in) until onStop or goToCharging; scheduleNextPoll only
     * reposts while it is true, so a response arriving after a stop does not restart the loop.
     */
    private boolean mPolling;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_multi_gun);
        // setupView must run before setupData, which writes into the views it looks up and creates
        // the handler that onStart posts to.
        mContext = this;
        setupView();
        setupData();
    }

    private void setupView() {

        mToolbar2 = (EToolbar2) findViewById(R.id.tj_toolbar2);
        mToolbar2.setTitle(getToolBarTitle());
        mToolbar2.getBackView().setOnClickListener(this);

        mPoint = (TextView) findViewById(R.id.point);
        mSn = (TextView) findViewById(R.id.sn);
        mStyle = (TextView) findViewById(R.id.style);
        mCost = (TextView) findViewById(R.id.cost);
        mPerformance = (TextView) findViewById(R.id.performance);

        mGunInfor = (TextView) findViewById(R.id.gun_inf);
        mConnect = (TextView) findViewById(R.id.activity_connect);
        mNext = (TextView) findViewById(R.id.textview_next);
        mTip = (TextView) findViewById(R.id.activity_tip);
        mLinearTip = (LinearLayout) findViewById(R.id.layout_double);

        // setOnClickListener makes a view clickable, so Next is made unclickable only after its
        // listener is attached; it stays inert until a status-7 gun is chosen.
        if (mConnect != null && mNext != null) {
            mConnect.setOnClickListener(this);
            mNext.setOnClickListener(this);
            mNext.setClickable(false);
        }
    }

    private void setupData() {

        // Expects the scan result under "JsonQrScan"; the guns are copied into a new list, so
        // later refreshes can clear and refill it without emptying the parcel's own list.
        mQrScanData = this.getIntent().getParcelableExtra("JsonQrScan");
        gunChoose = 0;
        mInforList = new ArrayList<JsonPileScan.pileScan.pileInfor.gunlist>();
        mInforList.addAll(mQrScanData.pileInfor_2.list);
        setGunSort(mInforList);
        setGridView();
        mPoint.setText(mQrScanData.pileInfor_2.stationName);
        mSn.setText(mQrScanData.pileInfor_2.pileSn);
        mStyle.setText(mQrScanData.pileInfor_2.pileName);
        mCost.setText(mQrScanData.pileInfor_2.stationAddress);

        mPileSn = mQrScanData.pileInfor_2.pileSn;
        mTextTip = "请将充电枪与车辆充电口正确连接";

        gunNum = mInforList.size();
        // The count follows the eight-character lead, so offsets 8 to 9 style a one-digit count at
        // 14sp in tj_theme, while the text around it stays 12sp in tj_text_content_3.
        SpannableString spanTip = new SpannableString("该类型电桩自带 " + gunNum + " 把充电枪可供使用:");
        spanTip.setSpan(new AbsoluteSizeSpan(12, true), 0, 8, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanTip.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this,R.color.tj_text_content_3)), 0, 8, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanTip.setSpan(new AbsoluteSizeSpan(14, true), 8, 9, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanTip.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this,R.color.tj_theme)), 8, 9, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanTip.setSpan(new AbsoluteSizeSpan(12, true), 9, 18, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanTip.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this,R.color.tj_text_content_3)), 9, 18, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        mGunInfor.setText(spanTip);

        // Counts guns whose gunStatus is 7, the only status that brings up the connected message
        // and enables Next.
        for(int i = 0; i<gunNum;i++){
            if (mInforList.get(i).gunStatus == 7)
                gunChoose ++;
        }
        // With a single status-7 gun the choice is made for the user: mGunNum takes its gunNo and
        // Next is enabled straight away.
        if (gunChoose == 1) {
            for(int i = 0; i<gunNum;i++){
                if (mInforList.get(i).gunStatus == 7) {
                    mGunNum = mInforList.get(i).gunNo;
                    spanATip = spanGun("车辆与 枪"+mGunNum +" 连接成功，请点击下一步");
                }
            }

            mNext.setBackgroundResource(R.drawable.bg_main_button_lg_sprite_2);
            mNext.setClickable(true);
            mConnect.setVisibility(View.GONE);
            mLinearTip.setVisibility(View.GONE);
            mTip.setVisibility(View.VISIBLE);
            mTip.setText(spanATip);
        } else if (gunChoose >= 2&&positionChoose == -1){
            mTip.setVisibility(View.GONE);
            mConnect.setVisibility(View.GONE);
            mLinearTip.setVisibility(View.VISIBLE);
        }

        // A tap only counts when at least two guns have status 7 and the tapped one is among them;
        // e.g. with guns 1 and 2 both at status 7, tapping the second sets mGunNum to 2 and
        // positionChoose to 1 and highlights it through the adapter.
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                if ((gunChoose >= 2) && (mInforList.get(position).gunStatus == 7)) {
                    mGunNum = mInforList.get(position).gunNo;
                    spanATip = spanGun("车辆与 枪"+mGunNum +" 连接成功，请点击下一步");
                    positionChoose = position;
                    mAdapter.setSeclection(position);
                    mAdapter.notifyDataSetChanged();
                    mNext.setBackgroundResource(R.drawable.bg_main_button_lg_sprite_2);
                    mNext.setClickable(true);
                    mConnect.setVisibility(View.GONE);
                    mLinearTip.setVisibility(View.GONE);
                    mTip.setVisibility(View.VISIBLE);
                    mTip.setText(spanATip);
                }
            }
        });

        // Created here, before onStart first posts the poll runnable to it.
        handler = new Handler();
    }

    private void setGridView() {
        mGridView = (GridView) findViewById(R.id.gridView);
        // The adapter is given mInforList itself, so clearing and refilling that list and then
        // calling notifyDataSetChanged is enough to redraw the grid.
        mAdapter = new GunGridViewAdapter(mContext,mInforList,speed);
        mGridView.setAdapter(mAdapter);
    }

    /**
     * Sorts in place by ascending gunNo: each slot i is swapped with any later entry holding a
     * smaller number. E.g. [3,1,2] becomes [1,3,2] after i=0 and [1,2,3] after i=1. Equal numbers
     * are never swapped, and lists of zero or one entries are left as they are.
     */
    private void setGunSort(List<JsonPileScan.pileScan.pileInfor.gunlist> list) {
        for (int i = 0; i < list.size() - 1; i++) {
            for (int j = i + 1; j < list.size(); j++) {
                int num1 = list.get(i).gunNo;
                int num2 = list.get(j).gunNo;
                if (num2 < num1) {
                    JsonPileScan.pileScan.pileInfor.gunlist sign = list.get(i);
                    list.set(i, list.get(j));
                    list.set(j, sign);
                }
            }
        }
    }

    /**
     * Reruns the status evaluation after a poll has replaced mInforList. Unlike setupData, it also
     * handles zero status-7 guns by disabling Next and bringing back the connection tip and guide
     * link. When two or more are ready and a gun was already tapped, it changes nothing, so the
     * earlier selection and the enabled Next remain.
     */
    private void setRefreshData() {

        gunChoose = 0;
        for(int i = 0; i<gunNum;i++){
            if (mInforList.get(i).gunStatus == 7)
                gunChoose ++;
        }
        if (gunChoose == 1) {
            for(int i = 0; i<gunNum;i++){
                if (mInforList.get(i).gunStatus == 7) {
                    mGunNum = mInforList.get(i).gunNo;
                    spanATip = spanGun("车辆与 枪"+mGunNum +" 连接成功，请点击下一步");
                }
            }
            mNext.setBackgroundResource(R.drawable.bg_main_button_lg_sprite_2);
            mNext.setClickable(true);
            mConnect.setVisibility(View.GONE);
            mLinearTip.setVisibility(View.GONE);
            mTip.setVisibility(View.VISIBLE);
            mTip.setText(spanATip);
        } else if (gunChoose >= 2&&positionChoose == -1){
            mTip.setVisibility(View.GONE);
            mConnect.setVisibility(View.GONE);
            mLinearTip.setVisibility(View.VISIBLE);
        } else if (gunChoose == 0) {
            mNext.setBackgroundResource(R.drawable.bg_main_button_sm_black);
            mNext.setClickable(false);
            mTip.setVisibility(View.VISIBLE);
            mTip.setText(mTextTip);
            mLinearTip.setVisibility(View.GONE);
            mConnect.setVisibility(View.VISIBLE);
        }

        // Replaces the listener from setupData with one that applies the same rules; a new one is
        // set on every refresh.
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                if ((gunChoose >= 2) && (mInforList.get(position).gunStatus == 7)) {
                    mGunNum = mInforList.get(position).gunNo;
                    spanATip = spanGun("车辆与 枪"+mGunNum +" 连接成功，请点击下一步");
                    positionChoose = position;
                    mAdapter.setSeclection(position);
                    mAdapter.notifyDataSetChanged();
                    mNext.setBackgroundResource(R.drawable.bg_main_button_lg_sprite_2);
                    mNext.setClickable(true);
                    mConnect.setVisibility(View.GONE);
                    mLinearTip.setVisibility(View.GONE);
                    mTip.setVisibility(View.VISIBLE);
                    mTip.setText(spanATip);
                }
            }
        });

    }

    /**
     * 充电枪持续刷新
     */
    Runnable runnable = new Runnable() {
        // Each call reschedules itself, giving a poll loop that only ends on the token-invalid
        // branch, onStop or goToCharging.
        public void run() {

            // Refetches the pile by the serial number saved in setupData.
            mRequest = APIForOkhttp.getScanData(mPileSn, new StringCallback() {
                @Override
                public void onError(Call call, Exception e, int id) {

                    // A network failure keeps the loop going at the normal interval, with a toast
                    // each time.
                    scheduleNextPoll();
                    Toast.makeText(ActivityMultiGun.this, R.string.common_tip_resultfail, Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onResponse(String response, int id) {

                    JsonPileScan result = GsonUtils.toBeanInt(JsonPileScan.class, response);
                    if (result == null) {
                        Toast.makeText(ActivityMultiGun.this, R.string.common_tip_resultnull, Toast.LENGTH_SHORT).show();
                        scheduleNextPoll();
                    } else if (result.status == GlobalResult.OK.getStatus() || result.status == 4026) {

                        Log.d("dededede=====", "1212121");
                        // Status OK or 4026 both count as usable data: the guns are replaced,
                        // re-sorted and re-evaluated before the grid is told to redraw.
                        mInforList.clear();
                        mInforList.addAll(result.data.pileInfor_2.list);
                        setGunSort(mInforList);
                        setRefreshData();
                        mAdapter.notifyDataSetChanged();
                        scheduleNextPoll();


                    } else if (result.status == GlobalResult.TOKEN_INVALID.getStatus()) {
                        ActivityMultiGun.this.handler.removeCallbacks(runnable);
                        AppContext.getInstance().clearLoginState();
                        BaseActivity.jumpToLogin(ActivityMultiGun.this, true);
                    } else {

                        // Any other status shows the server's message and keeps polling.
                        Toast.makeText(ActivityMultiGun.this, result.message, Toast.LENGTH_SHORT).show();
                        scheduleNextPoll();

                    }
                }

                @Override
                public void onAfter(int id) {
                    super.onAfter(id);
                }
            });
        }
    };


    @Override
    protected void onStart() {
        // Polling starts only for a logged-in user, and each return to the foreground runs it at
        // once with post rather than waiting a full interval.
        if (AppContext.getInstance().isLogin()) {
            mPolling = true;
            handler.post(runnable);
        }
        super.onStart();
    }

    @Override
    protected void onStop() {
        // Clearing mPolling first means a request already in flight cannot reschedule when its
        // callback arrives after this point.
        mPolling = false;
        handler.removeCallbacks(runnable);
        super.onStop();
    }

    private void scheduleNextPoll() {
        if (mPolling) {
            // removeCallbacks drops every pending post of the runnable, so after postDelayed
            // exactly one run is queued even if another was already waiting.
            handler.removeCallbacks(runnable);
            handler.postDelayed(runnable, DOUBLE_GUN_REFRESH);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.toolbar_back:                                //返回键
                dialogTip();
                break;
            case R.id.activity_connect:                             //进入指引页面
                Intent intent = new Intent(this, ActivityHelp.class);
                startActivity(intent);
                break;
            case R.id.textview_next:                                //跳转进下个页面
                goToCharging();
                break;
            default:
                break;
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is intercepted to ask for confirmation instead of leaving directly; other keys get
        // the default handling.
        if (keyCode != KeyEvent.KEYCODE_BACK) return super.onKeyDown(keyCode, event);
        dialogTip();
        return true;
    }

    /**
     * Styles the text built as "车辆与 枪" + gunNo + the rest: the first four characters at 12sp,
     * offsets 4 to 6 covering 枪 and a one-digit gun number at 14sp in tj_theme, and offsets 6 to
     * 18 covering the remaining twelve characters at 12sp.
     */
    public SpannableString spanGun(String str){
        SpannableString span = new SpannableString(str);
        span.setSpan(new AbsoluteSizeSpan(12, true), 0, 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        span.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this,R.color.tj_text_content_3)), 0, 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        span.setSpan(new AbsoluteSizeSpan(14, true), 4, 6, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        span.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this,R.color.tj_theme)), 4, 6, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        span.setSpan(new AbsoluteSizeSpan(12, true), 6, 18, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        span.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this,R.color.tj_text_content_3)), 6, 18, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return  span;
    }

    private void dialogTip() {

        // The dialog cannot be cancelled by tapping outside it, so the user must choose; only the
        // positive button finishes the screen, while cancel just closes the dialog and polling
        // carries on.
        new AlertDialog.Builder(this)
                .setTitle(R.string.common_dialog_tip)
                .setMessage("是否确定退出当前的操作？")
                .setCancelable(false)
                .setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        ActivityMultiGun.this.finish();

                    }
                })
                .setNegativeButton(R.string.common_cancel, null)
                .create()
                .show();

    }

    /**
     * 进入充电页面
     */
    private void goToCharging() {
        // Polling stops before leaving, so no refresh touches this screen's views after it
        // finishes; if the data check below fails, it stays stopped.
        mPolling = false;
        handler.removeCallbacks(runnable);
        if (mQrScanData == null) {
            Toast.makeText(this, "参数错误，请返回重新连接！", Toast.LENGTH_SHORT).show();
        } else {
            // Looks up the gun by gunNo minus one, so gunNo is taken as its 1-based position in
            // the list sorted by gunNo, where the choice was made; gunType 0 opens the AC screen,
            // anything else the DC one.
            if (mInforList.get(mGunNum-1).gunType == 0) {
                // Both charging screens receive the chosen gunNo, the scan data read at setup and
                // charge action 0, and this screen finishes so that Back does not return to it.
                Intent intent = new Intent(this, ActivityChargingAc.class);
                intent.putExtra("gunNum",mGunNum);
                intent.putExtra("JsonQrScan", mQrScanData);
                intent.putExtra("key_charge_action", 0);
                startActivity(intent);
                this.finish();
            } else {
                Intent intent = new Intent(this, ActivityChargingDc.class);
                intent.putExtra("gunNum",mGunNum);
                intent.putExtra("JsonQrScan", mQrScanData);
                intent.putExtra("key_charge_action", 0);
                startActivity(intent);
                this.finish();

            }
        }
    }
}
