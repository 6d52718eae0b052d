/*
 * Shows the coupons that can be claimed, together with those the user already holds. Loading is a
 * chain: getCoupon fills mData through mListCallBack, which on a non-empty list requests the
 * received IDs, and mIdCallBack then fills mIdData. CouponReceiveAdapter is built with both lists.
 * Claiming an item calls bindCoupon with that coupon's id and, on success, reruns the chain. Each
 * request's handle is stored in mRequest, and the empty and error layouts are swapped with the
 * list as results arrive.
 */
package com.lanmevia.chargestation.activity.user;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lanmevia.chargestation.R;
import com.lanmevia.chargestation.adapter.CouponReceiveAdapter;
import com.lanmevia.chargestation.api.APIForOkhttp;
import com.lanmevia.chargestation.base.BaseActivity;
import com.lanmevia.chargestation.bean.JsonBase;
import com.lanmevia.chargestation.bean.JsonCoupon;
import com.lanmevia.chargestation.bean.JsonCouponId;
import com.lanmevia.chargestation.util.GsonUtils;
import com.lanmevia.chargestation.util.UIUtil;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

/**
 * 领取优惠券
 */
public class ActivityReceiveCoupon extends BaseActivity implements View.OnClickListener {
    private Context mContext;

    private LinearLayout mLayoutEmpty;
    private LinearLayout mLayoutError;
    private PullToRefreshListView mListView;
    private CouponReceiveAdapter mAdapter;
    /**
     * Both lists are created once in setupView and afterwards only cleared and refilled, never
     * reassigned; mData holds coupon entries and mIdData the IDs from the received-coupon request.
     */
    private List<JsonCoupon.couponList> mData;
    private List<Integer> mIdData;

    /**
     * Handles the coupon-list request, which every pull and every setupData call sends.
     */
    private com.zhy.http.okhttp.callback.Callback<String> mListCallBack = new StringCallback() {
        @Override
        public void onError(Call call, Exception e, int id) {
            UIUtil.showNetError(mLayoutEmpty, mLayoutError);
            mListView.setVisibility(View.GONE);
        }

        @Override
        public void onResponse(String response, int id) {
            JsonCoupon result = GsonUtils.toBean(JsonCoupon.class, response);
            if (handleResponseStatus(mContext, result)) {
                if (result.data != null && result.data.size() > 0) {
                    // A list holding a single null entry, such as [null], is treated as empty.
                    if (result.data.size() == 1 && result.data.get(0) == null) {
                        UIUtil.showEmpty(mLayoutEmpty, mLayoutError);
                        mListView.setVisibility(View.GONE);
                    } else {
                        UIUtil.hideAll(mLayoutEmpty, mLayoutError);
                        mListView.setVisibility(View.VISIBLE);
                        mData.clear();
                        mData.addAll(result.data);
                        mAdapter.notifyDataSetChanged();
                        // The received-ID request is sent only after a non-empty coupon list
                        // arrives. The adapter is refreshed again once the IDs are up to date.
                        mRequest = APIForOkhttp.getReceivedCoupon(mIdCallBack);
                    }
                } else {
                    UIUtil.showEmpty(mLayoutEmpty, mLayoutError);
                    mListView.setVisibility(View.GONE);
                }
            }
        }

        @Override
        public void onAfter(int id) {
            super.onAfter(id);
            // Called after either outcome, so the pull-to-refresh indicator stops whether the
            // request succeeded or failed.
            mListView.onRefreshComplete();
        }
    };
    private com.zhy.http.okhttp.callback.Callback<String> mIdCallBack = new StringCallback() {
        @Override
        public void onError(Call call, Exception e, int id) {
            // A failure here also hides the list, even though the coupon entries themselves
            // loaded.
            UIUtil.showNetError(mLayoutEmpty, mLayoutError);
            mListView.setVisibility(View.GONE);
        }

        @Override
        public void onResponse(String response, int id) {
            JsonCouponId result = GsonUtils.toBean(JsonCouponId.class, response);
            if (handleResponseStatus(mContext, result)) {
                // The same empty rules as the coupon list apply. With no IDs, mIdData is left
                // empty, and the adapter is still refreshed.
                mIdData.clear();
                if (result.data != null && result.data.size() > 0
                        && (result.data.size() != 1 || result.data.get(0) != null)) {
                    UIUtil.hideAll(mLayoutEmpty, mLayoutError);
                    mListView.setVisibility(View.VISIBLE);
                    mIdData.addAll(result.data);
                }

                mAdapter.notifyDataSetChanged();

            }
        }

        @Override
        public void onAfter(int id) {
            super.onAfter(id);
            mListView.onRefreshComplete();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must provide tj_empty_view, tj_error_view and pullToRefreshListView, which
        // setupView looks up.
        setContentView(R.layout.activity_charge_bill);
        mContext = this;
        setupView();
    }

    @SuppressWarnings("NullableProblems")
    private void setupView() {
        setupToolBar2();

        mLayoutEmpty = (LinearLayout) findViewById(R.id.tj_empty_view);
        mLayoutError = (LinearLayout) findViewById(R.id.tj_error_view);
        mLayoutError.setOnClickListener(this);

        mListView = (PullToRefreshListView) findViewById(R.id.pullToRefreshListView);
        mData = new ArrayList<>();
        mIdData = new ArrayList<>();

        // Both pull directions reload the whole list; nothing is paged on this screen.
        mListView.setMode(PullToRefreshBase.Mode.BOTH);
        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                mRequest = APIForOkhttp.getCoupon(mListCallBack);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                mRequest = APIForOkhttp.getCoupon(mListCallBack);
            }
        });

        mAdapter = new CouponReceiveAdapter(mContext, mData, mIdData);
        mListView.setAdapter(mAdapter);
        mAdapter.setOnItemRecClickListener(new CouponReceiveAdapter.onItemRecListener() {
            @Override
            public void onRecClick(int position) {
                // position indexes mData, the coupon list the adapter was built with.
                mRequest = APIForOkhttp.bindCoupon(mData.get(position).id, mRecCallBack);
            }
        });
    }

    private void setupData() {
        mRequest = APIForOkhttp.getCoupon(mListCallBack);
    }

    @Override
    public void onStart() {
        // Reloads each time the activity starts, so the list is fetched again whenever the screen
        // is shown.
        setupData();
        super.onStart();
    }

    @Override
    protected void onRestart() {
        setupData();
        super.onRestart();
    }

    private com.zhy.http.okhttp.callback.Callback<String> mRecCallBack = new StringCallback() {

        @Override
        public void onResponse(String response, int id) {
            JsonBase result = GsonUtils.toBean(JsonBase.class, response);
            if (handleResponseStatus(mContext, result)) {
                Toast.makeText(mContext, "领取成功", Toast.LENGTH_SHORT).show();
                // After a successful claim the whole chain reruns, so both the coupons and the
                // received IDs are fetched again.
                setupData();
            } else {
                // When the status check fails, the message carried in the response is shown
                // instead.
                Toast.makeText(mContext, result.message, Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onError(Call call, Exception e, int id) {
            // A network failure only shows a toast; the list and layouts stay as they were.
            Toast.makeText(mContext, R.string.common_tip_resultnull, Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onAfter(int id) {
            super.onAfter(id);
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Clicking the error layout retries the full load.
            case R.id.tj_error_view:
                setupData();
                break;
        }
    }
}
