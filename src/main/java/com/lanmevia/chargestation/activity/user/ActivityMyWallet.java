/*
 * Shows the user's wallet: the balance from getUserInfo, buttons to top up and to request a
 * refund, links to recharge and refund history, and three tabbed pages of FragmentMyWallet
 * records. A login is required: without one, setupData starts ActivityLogin with request 50001,
 * and onActivityResult loads the data only when that request returns 50002 and otherwise finishes
 * the wallet. Child screens are started with request 50011, the one code that comes back here
 * without finishing. The balance is fetched again on restart when logged in and after a successful
 * refund request, and users whose role is 1 see neither relative_charge nor the tabs.
 */
package com.lanmevia.chargestation.activity.user;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanmevia.chargestation.AppContext;
import com.lanmevia.chargestation.R;
import com.lanmevia.chargestation.adapter.CommonTabAdapter;
import com.lanmevia.chargestation.api.APIForOkhttp;
import com.lanmevia.chargestation.app.MyVersion;
import com.lanmevia.chargestation.base.BaseActivity;
import com.lanmevia.chargestation.bean.JsonBase;
import com.lanmevia.chargestation.bean.JsonUser;
import com.lanmevia.chargestation.fragment.FragmentMyWallet;
import com.lanmevia.chargestation.util.GsonUtils;
import com.lanmevia.chargestation.wxapi.WXPayEntryActivity;
import com.zhy.http.okhttp.callback.Callback;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

/**
 * 我的钱包
 *  1.充值
 *  2.充值记录
 */
public class ActivityMyWallet extends BaseActivity implements View.OnClickListener {

    private final static String TAG = ActivityMyWallet.class.getSimpleName();

    private Context mContext;

    /**
     * Created by loadData and dismissed in mUserCallBack.onAfter; it stays null until loadData has
     * run.
     */
    private ProgressDialog mDialog;

    private TextView mBalance;

    private RelativeLayout mRelativeCharge;

    //充值记录
    private LinearLayout mRechargeRecord;
    //退款记录
    private LinearLayout mRefundRecord;

    /**
     * Read from AppContext; the value 1 hides relative_charge and the tab strip, and any other
     * value shows them.
     */
    private int userRole;

    private Callback<String> mUserCallBack = new StringCallback() {
        @Override
        public void onError(Call call, Exception e, int id) {
            Toast.makeText(mContext, R.string.common_tip_resultfail, Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onResponse(String response, int id) {
            JsonUser result = GsonUtils.toBean(JsonUser.class, response);
            if (handleResponseStatus(result)) {
                // Puts the currency sign in front of the balance as given, so a balance of 12.5
                // shows as ￥12.5.
                String money = "￥" + result.data.balance;
                mBalance.setText(money);
            }
        }

        @Override
        public void onAfter(int id) {
            super.onAfter(id);
            mDialog.dismiss();
        }
    };

    //退款
    private Callback<String> refundCallback = new StringCallback() {
        @Override
        public void onError(Call call, Exception e, int id) {
            Toast.makeText(mContext, R.string.common_tip_resultfail, Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onResponse(String response, int id) {
            JsonBase result = GsonUtils.toBean(JsonBase.class, response);
            // When the server accepts, the balance is fetched again through loadData, which
            // reopens the progress dialog; when it refuses, its message is shown.
            if (handleResponseStatus(result)) {
                Toast.makeText(mContext, "已成功提交退款申请", Toast.LENGTH_SHORT).show();
                loadData();
            } else {
                Toast.makeText(mContext, result.message, Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onAfter(int id) {
            super.onAfter(id);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_wallet);

        mContext = this;

        setupView();
        // setupView must run before setupData because the balance callback writes into mBalance.
        setupData();
        setupTabs();
    }

    @SuppressWarnings("ConstantConditions")
    private void setupView() {
        userRole = AppContext.getInstance().getUserRole();

        setupToolBar2();

        mBalance = (TextView) findViewById(R.id.activity_mywallet_balance);
        findViewById(R.id.textview_paycheck).setOnClickListener(this);
        findViewById(R.id.textview_refund).setOnClickListener(this);

        mRelativeCharge = (RelativeLayout) findViewById(R.id.relative_charge);
        mRechargeRecord = (LinearLayout) findViewById(R.id.recharge_record);
        mRechargeRecord.setOnClickListener(this);

        mRefundRecord = (LinearLayout) findViewById(R.id.refund_record);
        mRefundRecord.setOnClickListener(this);

        if(userRole == 1){
            mRelativeCharge.setVisibility(View.GONE);
        } else{
            mRelativeCharge.setVisibility(View.VISIBLE);
        }


    }

    private void setupData(){
        AppContext appContext = AppContext.getInstance();
        if (appContext.isLogin()) {
            loadData();
        } else {
            Intent intent = new Intent(mContext, ActivityLogin.class);
            // Request code 50001 is matched in onActivityResult, where only result 50002 leads to
            // loadData.
            startActivityForResult(intent, 50001);
        }
    }

    private void setupTabs(){
        TabLayout mTabLayout = (TabLayout) findViewById(R.id.tablayout);
        userRole = AppContext.getInstance().getUserRole();

        if(userRole == 1){
            mTabLayout.setVisibility(View.GONE);

        } else{
            mTabLayout.setVisibility(View.VISIBLE);
        }
        if (mTabLayout != null) {
            //固定
            mTabLayout.setTabMode(TabLayout.MODE_FIXED);
            mTabLayout.addTab(mTabLayout.newTab().setText("全部"));
            mTabLayout.addTab(mTabLayout.newTab().setText("消费记录"));
            mTabLayout.addTab(mTabLayout.newTab().setText("充值记录"));
            // Titles, tabs and fragments are paired by position, so the three lists must stay in
            // the same order.
            CommonTabAdapter mAdapter = new CommonTabAdapter(getSupportFragmentManager(), new String[]{"全部", "消费记录", "充值记录"}, getFragmentList());
            ViewPager mViewPager = (ViewPager) findViewById(R.id.vp_FindFragment_pager);
            if (mViewPager != null) {
                // With three pages, the offscreen limit of 2 set below keeps every page created:
                // from page 0, pages 1 and 2 both stay alive, so switching tabs does not rebuild
                // them.
                mViewPager.setAdapter(mAdapter);
                mTabLayout.setupWithViewPager(mViewPager);

                //设置可缓存页面数
                mViewPager.setOffscreenPageLimit(2);
            }
        }
    }

    /**
     * Argument key under which each FragmentMyWallet receives its record type.
     */
    public static final String RECORD_TYPE = "record_type";

    private List<Fragment> getFragmentList() {
        List<Fragment> fragmentList = new ArrayList<>();
        FragmentManager manager = getFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        FragmentMyWallet fragmentAll = new FragmentMyWallet();
        FragmentMyWallet fragmentConsume = new FragmentMyWallet();
        FragmentMyWallet fragmentRecharge = new FragmentMyWallet();

        Bundle bundle1 = new Bundle();
        // Record types 0, 16 and 8 go to the 全部, 消费记录 and 充值记录 pages in that order, matching the
        // tab order in setupTabs.
        bundle1.putInt(RECORD_TYPE, 0);

        Bundle bundle2 = new Bundle();
        bundle2.putInt(RECORD_TYPE, 16);

        Bundle bundle3 = new Bundle();
        bundle3.putInt(RECORD_TYPE, 8);

        fragmentAll.setArguments(bundle1);
        fragmentConsume.setArguments(bundle2);
        fragmentRecharge.setArguments(bundle3);
        fragmentList.addAll(java.util.Arrays.asList(fragmentAll, fragmentConsume, fragmentRecharge));

        userRole = AppContext.getInstance().getUserRole();
        if(userRole == 1){

        }
        transaction.commit();
        return fragmentList;
    }

    @Override
    protected void onRestart() {
        if (AppContext.getInstance().isLogin()) {
            // Fetches the balance again on return to this screen without opening a new progress
            // dialog.
            mRequest = APIForOkhttp.getUserInfo(mUserCallBack);
        }
        super.onRestart();
    }

    private void loadData() {
        // The dialog can be cancelled: cancelling aborts the pending request and closes the
        // wallet, but only when mRequest holds a request.
        mDialog = ProgressDialog.show(mContext, null, "加载中...", true, true,
                new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        if (mRequest != null) {
                            mRequest.cancel();
                            finish();
                        }
                    }
                });

            mRequest = APIForOkhttp.getUserInfo(mUserCallBack);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Worked case: coming back from ActivityLogin with 50002 loads the wallet; backing out of
        // login gives another result, falls to the last branch and closes the screen.
        if (requestCode == 50001 && resultCode == 50002) {
            loadData();
        } else if(requestCode == 50011){
            // Child screens opened with 50011 only log here, so returning from them keeps the
            // wallet open.
            Log.d(TAG, "onActivityResult: requestCode : 50011");
        }else {
            finish();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.textview_paycheck:

                // The build's version string picks which package's WXPayEntryActivity handles the
                // top-up; unknown strings fall back to this package's class.
                String villager = MyVersion.getVersion(mContext);
                Intent intent;
                // 按版本选择对应包名下的支付页面
                switch (villager) {
                    case "dg_znyd":
                        intent = new Intent(this, WXPayEntryActivity.class);
                        break;
                    case "nj_njyx":
                        intent = new Intent(this, com.evmeno.chargestation.wxapi.WXPayEntryActivity.class);
                        break;
                    default:
                        intent = new Intent(this, WXPayEntryActivity.class);
                        break;
                }

                // Started with 50011 so onActivityResult does not finish the wallet afterwards.
                startActivityForResult(intent,50011);

                break;

            case R.id.textview_refund:
                new AlertDialog.Builder(ActivityMyWallet.this)
                        .setTitle("退款申请")
                        .setMessage("申请退款后您的账户将被锁定，在退款过程中你余额将被锁定，请确认是否继续申请退款？")
                        .setCancelable(true)
                        .setPositiveButton("确认退款", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Only the confirm button sends the refund request; its outcome is
                                // handled in refundCallback.
                                mRequest = APIForOkhttp.applyRefund(refundCallback);
                            }
                        })
                        .setNegativeButton(R.string.common_cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).create().show();
                break;
            case R.id.recharge_record:
                Intent intent1 = new Intent(this, ActivityRechargeRecord.class);
                // Recharge and refund history use 50011 for the same reason as the top-up screen.
                startActivityForResult(intent1,50011);
                break;
            case R.id.refund_record:
                Intent intent2 = new Intent(this, ActivityRefundRecord.class);
                startActivityForResult(intent2,50011);
                break;
        }
    }


}
