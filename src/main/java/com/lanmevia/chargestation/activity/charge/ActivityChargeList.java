/*
 * Lists the company's charging orders and opens the live charging screen for a tapped order.
 * initData shows a progress dialog and requests the list; mChargeCallback fills mData and switches
 * between the list, the empty view and the error view, whose click retries. A row tap stores its
 * position in mSign and requests that order's details. orderCallBack copies chargingType and
 * chargingNumber into fields and passes the stored row to gotoChargeInfo. Coming back from the
 * charging screen with RESPONSE_CODE reloads the list.
 */
package com.lanmevia.chargestation.activity.charge;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.lanmevia.chargestation.R;
import com.lanmevia.chargestation.adapter.ChargeListAdapter;
import com.lanmevia.chargestation.api.APIForOkhttp;
import com.lanmevia.chargestation.base.BaseActivity;
import com.lanmevia.chargestation.bean.JsonCompanyChargeList;
import com.lanmevia.chargestation.bean.JsonOrder;
import com.lanmevia.chargestation.util.GlobalResult;
import com.lanmevia.chargestation.util.GsonUtils;
import com.lanmevia.chargestation.util.UIUtil;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

public class ActivityChargeList extends BaseActivity implements View.OnClickListener {
    /**
     * Request code for the charging screens; onActivityResult checks it together with
     * RESPONSE_CODE before reloading.
     */
    private static final int  REQUEST_CODE = 1255;
    /**
     * Result code that, paired with REQUEST_CODE, makes this list reload in onActivityResult.
     */
    public static final  int  RESPONSE_CODE      = 0x0d30;
    private Context mContext;
    private LinearLayout mLayoutEmpty;
    private LinearLayout mLayoutError;

    private ChargeListAdapter             mAdapter;
    /**
     * Backing list shared with mAdapter. It is cleared and refilled in place, so the adapter keeps
     * the same reference.
     */
    private List<JsonCompanyChargeList.chargeRefresh> mData;
    private ListView                      mListView;
    /**
     * Filled by orderCallBack from the order query and read by gotoChargeInfo straight after, so
     * both charging screens get the values from the latest response.
     */
    private int                           chargingType;
    private int                           chargingNumber;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_charge_list);
        initView();
        initData();


    }

    private void initView() {
        mContext = this;
        setupToolBar2();
        mLayoutEmpty = (LinearLayout) findViewById(R.id.tj_empty_view);
        mLayoutError = (LinearLayout) findViewById(R.id.tj_error_view);
        mLayoutError.setOnClickListener(this);
        mListView = (ListView) findViewById(R.id.charge_list);
        mData = new ArrayList<>();
        mAdapter = new ChargeListAdapter(this, mData);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                showMyProgressDialog(false, false, "正在读取...");
                // The order number is read from the tapped row now; the row itself is looked up
                // again by index when the response arrives.
                String orderNo = mData.get(position).orderNo;
                mSign=position;
                mRequest = APIForOkhttp.orderQuery(orderNo, orderCallBack);

            }
        });
    }

    private com.zhy.http.okhttp.callback.Callback<String> orderCallBack = new StringCallback() {

        // A failed order query only shows a toast; onAfter still closes the dialog.
        @Override
        public void onError(Call call, Exception e, int id) {
            Toast.makeText(mContext, "无法读取数据！", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onResponse(String response, int id) {

            JsonOrder result = GsonUtils.toBean(JsonOrder.class, response);
            // A missing body or data object only shows a toast, and no screen is opened.
            if (result == null || result.data == null) {
                Toast.makeText(mContext, "无法读取数据！", Toast.LENGTH_SHORT).show();
                return;
            }
            chargingType = result.data.chargingType;
            chargingNumber = result.data.chargingNumber;
            JsonCompanyChargeList.chargeRefresh info = mData.get(mSign);
            int gunNum = mData.get(mSign).gunNo;
            gotoChargeInfo(info, gunNum);

        }

        @Override
        public void onAfter(int id) {
            super.onAfter(id);
            dismissMyProgressDialog();
        }
    };

    /**
     * gunType 0 opens the AC charging screen and any other value the DC one. Both get the same
     * extras, with pileSn taken from the row's devVirtualNo.
     */
    private void gotoChargeInfo(JsonCompanyChargeList.chargeRefresh result, int gunNum) {
        if (result.gunType == 0) {
            Intent intent = new Intent(mContext, ActivityChargingAc.class);
            intent.putExtra("chargingType", chargingType);
            intent.putExtra("chargingNumber", chargingNumber);
            intent.putExtra("pileSn", result.devVirtualNo);
            intent.putExtra("gunNum", gunNum);
            intent.putExtra("orderNo", result.orderNo);
            // 实时订单
            intent.putExtra("key_charge_action", 1);
            startActivityForResult(intent, REQUEST_CODE);
        } else {
            Intent intent = new Intent(mContext, ActivityChargingDc.class);
            intent.putExtra("chargingType", chargingType);
            intent.putExtra("chargingNumber", chargingNumber);
            intent.putExtra("pileSn", result.devVirtualNo);
            intent.putExtra("gunNum", gunNum);
            intent.putExtra("orderNo", result.orderNo);
            // 实时订单
            intent.putExtra("key_charge_action", 1);
            startActivityForResult(intent, REQUEST_CODE);
        }
    }

    private void initData() {
        showMyProgressDialog(false, false, "正在读取...");
        mRequest = APIForOkhttp.getCompanyCharge(mChargeCallback);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tj_error_view:
                //刷新
                initData();
                break;
            default:
                break;
        }
    }

    /**
     * Position of the last tapped row, written on click and read in orderCallBack to find that row
     * in mData.
     */
    private int mSign;

    private com.zhy.http.okhttp.callback.Callback<String> mChargeCallback = new StringCallback() {
        @Override
        public void onError(Call call, Exception e, int id) {
            Toast.makeText(mContext, "无法读取数据！", Toast.LENGTH_SHORT).show();
            // The error view is clickable and calls initData again, so retry is the way back from
            // this state.
            UIUtil.showNetError(mLayoutEmpty, mLayoutError);
            mListView.setVisibility(View.GONE);
        }

        @Override
        public void onResponse(String response, int id) {
            JsonCompanyChargeList result = GsonUtils.toBeanInt(JsonCompanyChargeList.class, response);
            // handleResponseStatus comes from BaseActivity; on success the list contents are
            // replaced, not appended.
            if (handleResponseStatus(result)) {
                mData.clear();
                // A null or empty data list shows the empty view instead of an empty ListView.
                if (result.data != null && result.data.size() > 0) {
                    UIUtil.hideAll(mLayoutEmpty, mLayoutError);
                    mListView.setVisibility(View.VISIBLE);
                    mData.addAll(result.data);
                    mAdapter.notifyDataSetChanged();
                } else {
                    UIUtil.showEmpty(mLayoutEmpty, mLayoutError);
                    mListView.setVisibility(View.GONE);

                }

            } else {
                // A status equal to CHARGE_FINISH is treated as no running orders and shows the
                // empty view; other failed statuses leave the views as they were.
                if (result.status == GlobalResult.CHARGE_FINISH.getStatus()) {
                    UIUtil.showEmpty(mLayoutEmpty, mLayoutError);
                    mListView.setVisibility(View.GONE);
                }
            }

        }

        @Override
        public void onAfter(int id) {
            // Runs after success and after error, so the dialog from initData is closed in both
            // cases.
            super.onAfter(id);
            dismissMyProgressDialog();
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other result, such as a plain back press, keeps the current list without a new
        // request.
        if (requestCode == REQUEST_CODE && resultCode == RESPONSE_CODE) {
            initData();
        }

    }
}
