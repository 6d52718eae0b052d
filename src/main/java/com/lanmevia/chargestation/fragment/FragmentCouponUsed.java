/*
 * Shows the user's used coupons in a pull-to-refresh list. onStart, pull-down, pull-up and a tap
 * on the error view all request the whole list through APIForOkhttp.getUsedCoupon with a single
 * shared callback. That callback replaces mData in full, so there is no paging. mRequest holds the
 * call started last, and onStop cancels it.
 */
package com.lanmevia.chargestation.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lanmevia.chargestation.R;
import com.lanmevia.chargestation.adapter.CouponUsedAdapter;
import com.lanmevia.chargestation.api.APIForOkhttp;
import com.lanmevia.chargestation.base.BaseActivity;
import com.lanmevia.chargestation.bean.JsonCoupon;
import com.lanmevia.chargestation.util.GsonUtils;
import com.lanmevia.chargestation.util.UIUtil;
import com.zhy.http.okhttp.callback.Callback;
import com.zhy.http.okhttp.callback.StringCallback;
import com.zhy.http.okhttp.request.RequestCall;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

/**
 * 我的优惠券 - 已使用的优惠券
 */

public class FragmentCouponUsed extends Fragment implements View.OnClickListener {

    private View mBaseView;
    private PullToRefreshListView mListView;
    private LinearLayout mLayoutError, mLayoutEmpty ;
    private List<JsonCoupon.couponList> mData;
    private CouponUsedAdapter mAdapter;
    private Context mContext;
    /**
     * Overwritten by each new request, so only the latest call can be cancelled.
     */
    protected RequestCall mRequest;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        mContext = getActivity();
        mBaseView = inflater.inflate(R.layout.fragment_coupon_list, container, false);
        setupView();
        return mBaseView;
    }

    private void setupView() {

        mLayoutEmpty = (LinearLayout) mBaseView.findViewById(R.id.tj_empty_view);
        mLayoutError = (LinearLayout) mBaseView.findViewById(R.id.tj_error_view);
        mLayoutError.setOnClickListener(this);
        mListView = (PullToRefreshListView) mBaseView.findViewById(R.id.pullToRefreshListView);
        mData = new ArrayList<>();

        // Both directions are enabled, but each one simply refetches the full list.
        mListView.setMode(PullToRefreshBase.Mode.BOTH);
        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                mRequest = APIForOkhttp.getUsedCoupon(mReChargeCallBack);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                mRequest = APIForOkhttp.getUsedCoupon(mReChargeCallBack);
            }
        });

        mAdapter = new CouponUsedAdapter(mContext, mData);
        mListView.setAdapter(mAdapter);
    }

    private void setupData() {
        mRequest = APIForOkhttp.getUsedCoupon(mReChargeCallBack);
    }

    @Override
    public void onStart() {
        // By the time onStart runs, onCreateView has built the views and mData the callback
        // touches; the list reloads on every start.
        setupData();
        super.onStart();
    }

    @Override
    public void onStop() {
        // Cancels the call still running when the fragment stops; the next onStart issues a fresh
        // one.
        if (mRequest != null) {
            mRequest.cancel();
        }
        super.onStop();
    }

    /**
     * Shared by all requests here; it decides whether the list, the empty view or the error view
     * is visible.
     */
    private Callback<String> mReChargeCallBack  = new StringCallback() {

        @Override
        public void onError(Call call, final Exception e, int id) {
            // A network failure hides the list behind the error view, and tapping that view
            // retries through setupData.
            UIUtil.showNetError(mLayoutEmpty, mLayoutError);
            mListView.setVisibility(View.GONE);
        }

        @Override
        public void onResponse(String response, int id) {

            JsonCoupon result = GsonUtils.toBean(JsonCoupon.class, response);
            // Nothing below runs when handleResponseStatus returns false.
            if (BaseActivity.handleResponseStatus(getActivity(), result)) {
                if( result.data != null && result.data.size() > 0 ) {
                    // A single null element in data is treated as no coupons, the same as a null
                    // or zero-length array.
                    if(result.data.size() == 1 && result.data.get(0) == null) {
                        UIUtil.showEmpty(mLayoutEmpty, mLayoutError);
                        mListView.setVisibility(View.GONE);
                    } else {
                        UIUtil.hideAll(mLayoutEmpty, mLayoutError);
                        mListView.setVisibility(View.VISIBLE);
                        // Clear-then-add replaces the rows, so repeated pulls show each coupon
                        // once.
                        mData.clear();
                        mData.addAll(result.data);
                        mAdapter.notifyDataSetChanged();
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
            // Closes the refresh indicator opened by a pull gesture.
            mListView.onRefreshComplete();
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tj_error_view:
                setupData();
                break;
        }
    }
}
