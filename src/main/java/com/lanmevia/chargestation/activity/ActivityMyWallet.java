/*
 * Shows the wallet balance above a three-tab pager of records and opens the top-up screen.
 * onCreate builds the views, then fetches wallet records if the user is logged in, or else starts
 * the login screen for a result. A fetch with a progress dialog runs only when login returns
 * result code 50002. Any other result, except one from the top-up request 50011, finishes the
 * activity. Every fetch, including the quiet one in onRestart, reports to the shared mResponse,
 * which writes the balance and dismisses mDialog when it finishes.
 */
package com.lanmevia.chargestation.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.lanmevia.chargestation.AppContext;
import com.lanmevia.chargestation.R;
import com.lanmevia.chargestation.adapter.CommonTabAdapter;
import com.lanmevia.chargestation.api.ChargeStationAPI;
import com.lanmevia.chargestation.base.EBaseActivity;
import com.lanmevia.chargestation.bean.JsonMywalletRecordList;
import com.lanmevia.chargestation.net.EHttpResponse;
import com.lanmevia.chargestation.util.GsonUtils;
import com.lanmevia.chargestation.wxapi.WXPayEntryActivity;

public class ActivityMyWallet extends EBaseActivity implements View.OnClickListener {

    private Context mContext;
    private TabLayout mTabLayout;
    private ViewPager mViewPager;
    private CommonTabAdapter mAdapter;
    private TextView mBalance;
    private TextView mPaycheck;
    /**
     * The dialog's cancel handler cancels this request and finishes the activity only when it is
     * non-null.
     */
    private StringRequest mRequest;
    /**
     * Created by loadData and dismissed in mResponse.onEFinish.
     */
    private ProgressDialog mDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mywallet);
        mContext = this;
        setupView();
        // Tabs are set up whether or not the user is logged in.
        setupData();
        setupTabs();
    }

    private void setupView() {
        setupToolBar2();
        mBalance = (TextView) findViewById(R.id.activity_mywallet_balance);
        mPaycheck = (TextView) findViewById(R.id.textview_paycheck);
        mPaycheck.setOnClickListener(this);
    }

    private void setupData() {
        AppContext appContext = AppContext.getInstance();
        if (appContext.isLogin()) {
            loadData();
        } else {
            Intent intent = new Intent(mContext, ActivityLogin.class);
            // onActivityResult matches request code 50001 and loads data only when the login
            // screen returns result code 50002.
            startActivityForResult(intent, 50001);
        }
    }

    @Override
    protected void onRestart() {
        // Coming back from another screen refreshes the balance without opening a new dialog,
        // using the same arguments as loadData.
        if (AppContext.getInstance().isLogin())
            ChargeStationAPI.getWalletRecord(1, 1, 0, mResponse);
        super.onRestart();
    }

    private void loadData() {
        // The dialog is indeterminate and cancelable, so cancelling it runs the listener below.
        mDialog = ProgressDialog.show(
                mContext,
                null,
                "加载中...",
                true,
                true,
                new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        if (mRequest != null) {
                            mRequest.cancel();
                            ActivityMyWallet.this.finish();
                        }
                    }
                });
        // The response only reads the balance from the parsed record list.
        ChargeStationAPI.getWalletRecord(1, 1, 0, mResponse);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any request other than 50011 that did not come back from login with 50002 ends here in
        // finish().
        if (requestCode == 50001 && resultCode == 50002) {
            loadData();
        } else if (requestCode == 50011) {
            // back from the top-up screen: stay here
        } else {
            finish();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void setupTabs() {
        mTabLayout = (TabLayout) findViewById(R.id.tablayout);
        mTabLayout.setTabMode(TabLayout.MODE_FIXED);
        mTabLayout.addTab(mTabLayout.newTab().setText("全部"));
        mTabLayout.addTab(mTabLayout.newTab().setText("消费记录"));
        mTabLayout.addTab(mTabLayout.newTab().setText("充值记录"));
        mViewPager = (ViewPager) findViewById(R.id.vp_FindFragment_pager);
        // setupWithViewPager rebuilds the tabs from the adapter, so the same three titles are
        // passed to it as well.
        mAdapter = new CommonTabAdapter(getSupportFragmentManager(), new String[]{"全部", "消费记录", "充值记录"});
        mViewPager.setAdapter(mAdapter);
        mTabLayout.setupWithViewPager(mViewPager);
        // With a limit of 2, both neighbours of any of the three pages stay alive, so no page is
        // destroyed while swiping.
        mViewPager.setOffscreenPageLimit(2);
    }

    private final EHttpResponse mResponse = new EHttpResponse() {

        @Override
        public void onEResponse(String response) {
            JsonMywalletRecordList result = GsonUtils.toBean(JsonMywalletRecordList.class, response);
            // The balance is written only when handleResponseStatus accepts the parsed result, and
            // it is prefixed with the ￥ sign.
            if (handleResponseStatus(result)) {
                mBalance.setText("￥" + String.valueOf(result.balance));
            }
        }

        @Override
        public void onEErrorResponse(VolleyError error) {
            Toast.makeText(mContext, R.string.common_tip_resultfail, Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onEFinish() {
            super.onEFinish();
            // Runs after either branch above, closing the dialog opened by loadData.
            mDialog.dismiss();
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.textview_paycheck:
                Intent intent = new Intent(this, WXPayEntryActivity.class);
                // Request code 50011 makes onActivityResult keep this screen open on return.
                startActivityForResult(intent, 50011);
                break;
            default:
                break;
        }
    }
}
