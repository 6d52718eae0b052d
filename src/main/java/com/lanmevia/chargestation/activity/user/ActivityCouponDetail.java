/*
 * Shows the detail of one coupon, identified by an int extra "Id", together with a list of the
 * coupon's station entries. onCreate builds the views and an adapter over the empty mData list,
 * then setupData calls APIForOkhttp.getUnUsedInfo. mListCallBack parses the reply, fills the
 * header text views through bindData and appends the returned entries to mData. Without a valid
 * id, the screen closes before any request is made.
 */
package com.lanmevia.chargestation.activity.user;

import android.content.Context;
import android.os.Bundle;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lanmevia.chargestation.R;
import com.lanmevia.chargestation.adapter.CouponDetailAdapter;
import com.lanmevia.chargestation.api.APIForOkhttp;
import com.lanmevia.chargestation.base.BaseActivity;
import com.lanmevia.chargestation.bean.JsonCouponDetail;
import com.lanmevia.chargestation.util.GsonUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

public class ActivityCouponDetail extends BaseActivity {
    private CouponDetailAdapter mAdapter;
    private TextView mTexTime, mTexLimit, mTexAgent, mTexAmount, mTexType, mTexBind, mTexState;
    private Button mBtnRecvice;
    private ListView mListView;
    private List<JsonCouponDetail.couponDetail.couponStation> mData;
    private Context mContext;
    /**
     * Coupon id from the intent. Inside the callbacks below, the name id refers to the callback's
     * request-id parameter instead.
     */
    private int id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coupon_detail);

        mContext = this;
        setupView();
        setupData();
    }

    private void setupView() {
        mTexState = (TextView) findViewById(R.id.item_state_data);
        mTexAmount = (TextView) findViewById(R.id.textview_coupon_amount);
        mTexType = (TextView) findViewById(R.id.textview_coupon_type);
        mTexBind = (TextView) findViewById(R.id.textview_coupon_bind);
        mTexLimit = (TextView) findViewById(R.id.item_limit_data);
        mTexAgent = (TextView) findViewById(R.id.item_operator_data);
        mTexTime = (TextView) findViewById(R.id.item_deadline_data);
        mBtnRecvice = (Button) findViewById(R.id.btn_receive);
        initListView();
    }

    private void initListView() {
        mListView = (ListView) findViewById(R.id.list_coupon_detail);
        mData = new ArrayList<>();
        mAdapter = new CouponDetailAdapter(mContext, mData, mListView);
        mListView.setAdapter(mAdapter);
    }

    private void setupData() {
        // -1 is the fallback when the extra is absent; that case shows an error toast and
        // finishes, and the return keeps the request from being sent.
        id = getIntent().getIntExtra("Id", -1);
        if (id == -1) {
            Toast.makeText(mContext, "传入参数错误", Toast.LENGTH_LONG).show();
            finish();
            return;
        }
        mRequest = APIForOkhttp.getUnUsedInfo(id, mListCallBack);
    }

    private com.zhy.http.okhttp.callback.Callback<String> mListCallBack = new StringCallback() {
        @Override
        public void onError(Call call, Exception e, int id) {
            Toast.makeText(mContext, R.string.common_tip_resultnull, Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onResponse(String response, int id) {
            JsonCouponDetail result = GsonUtils.toBean(JsonCouponDetail.class, response);
            // On an accepted response, the header is filled before the rows are appended;
            // otherwise the response's own message is shown.
            if (handleResponseStatus(mContext, result)) {
                bindData(result);
                // Rows are appended rather than replaced, since the request is made once per
                // creation of this screen.
                mData.addAll(result.data.list);
                mAdapter.notifyDataSetChanged();
            } else {
                Toast.makeText(mContext, result.message, Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onAfter(int id) {
            super.onAfter(id);
        }
    };

    private void bindData(JsonCouponDetail result) {
        mTexAmount.setText(result.data.couponAmount + "");
        mTexTime.setText(result.data.validEndTime);
        // Only isBind 0 sets this text; for any other value, the view keeps whatever the layout
        // defines.
        if (result.data.isBind == 0)
            mTexBind.setText("不限定站点使用");
        // For isLimit 0 the text names the minimum service-fee amount from initialAmount; any
        // other value shows no restriction.
        if (result.data.isLimit == 0)
            mTexLimit.setText("服务费满" + result.data.initialAmount + "元使用");
        else {
            mTexLimit.setText("无限制");
        }
        // Type 1 is labelled as a charging service-fee deduction, and every other type as a top-up
        // bonus service-fee coupon.
        if (result.data.type == 1)
            mTexState.setText("充电抵扣服务费");
        else mTexState.setText("充值赠送服务费抵扣券");

    }
}
