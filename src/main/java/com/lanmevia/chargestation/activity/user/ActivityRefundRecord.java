/*
 * Shows the user's refund requests as a paged list that can be pulled down to reload and pulled up
 * to append, and lets a pending request be cancelled. Each pull, the first start and the error
 * view's retry send a request, and one of three callbacks handles the reply. The refresh callback
 * replaces the list and resets the page counter, while the load-more callback appends and advances
 * it. mData is the list the adapter draws, so the callbacks change it in place and then notify the
 * adapter.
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
import com.lanmevia.chargestation.adapter.RefundAdapter;
import com.lanmevia.chargestation.api.APIForOkhttp;
import com.lanmevia.chargestation.base.BaseActivity;
import com.lanmevia.chargestation.bean.JsonBase;
import com.lanmevia.chargestation.bean.JsonRefundRecord;
import com.lanmevia.chargestation.util.GsonUtils;
import com.lanmevia.chargestation.util.UIUtil;
import com.zhy.http.okhttp.callback.Callback;
import com.zhy.http.okhttp.callback.StringCallback;
import com.zhy.http.okhttp.request.RequestCall;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

public class ActivityRefundRecord extends BaseActivity implements View.OnClickListener {

    /**
     * Rows asked for per request, used both for reloads and for appended pages.
     */
    public static final int PAGE_SIZE = 10;
    private Context mContext;
    private LinearLayout mLayoutEmpty;
    private LinearLayout mLayoutError;
    private PullToRefreshListView mListView;
    private RefundAdapter mAdapter;
    /**
     * Same list instance handed to the adapter, so it must be cleared or extended in place, never
     * reassigned, or the adapter would keep showing the old rows.
     */
    private List<JsonRefundRecord.refundRecord.JsonRefund> mData;
    /**
     * Number of the last page merged into mData; pull-up asks for the page after it.
     */
    private int mPageIndex;
    /**
     * Holds only the most recent call; each new request overwrites it.
     */
    protected RequestCall mRequest;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_refund_record);
        mContext=ActivityRefundRecord.this;
        setupView();
    }

    private void setupView() {
        setupToolBar2();
        mLayoutEmpty = (LinearLayout) findViewById(R.id.tj_empty_view);
        mLayoutError = (LinearLayout) findViewById(R.id.tj_error_view);
        mLayoutError.setOnClickListener(this);

        mListView = (PullToRefreshListView) findViewById(R.id.pullToRefreshListView);
        mData = new ArrayList<>();
        // BOTH enables the pull-down reload and the pull-up append handled below.
        mListView.setMode(PullToRefreshBase.Mode.BOTH);
        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                mRequest = APIForOkhttp.getRefundList(1, PAGE_SIZE, mReChargeCallBack);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Example: after a reload mPageIndex is 1, so this asks for page 2; only a
                // non-empty reply advances the counter.
                mRequest = APIForOkhttp.getRefundList(mPageIndex + 1, PAGE_SIZE, mLoadMoreCallBack);
            }
        });
        mAdapter = new RefundAdapter(mContext, mData, mListView);
        mListView.setAdapter(mAdapter);
        mAdapter.setOnItemCancelClickListener(new RefundAdapter.onItemCancelListener() {
            @Override
            public void onCancelClick(int position) {
                // The position indexes mData, the same list the adapter draws, so it maps to the
                // tapped row.
                mRequest = APIForOkhttp.cancelRefund(mData.get(position).id, cancelRefundCallback);
            }
        });
    }

    private void setupData() {
        mRequest = APIForOkhttp.getRefundList(1, PAGE_SIZE, mReChargeCallBack);
    }

    private Callback<String> cancelRefundCallback = new StringCallback() {
        @Override
        public void onError(Call call, Exception e, int id) {
            Toast.makeText(mContext, R.string.common_tip_resultfail, Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onResponse(String response, int id) {
            JsonBase result = GsonUtils.toBean(JsonBase.class, response);
            if (handleResponseStatus(result)) {
                Toast.makeText(mContext, "已成功取消退款申请", Toast.LENGTH_SHORT).show();
                // A successful cancel reloads from page 1 so the changed request shows its new
                // state.
                setupData();
            } else {
                Toast.makeText(mContext, result.message, Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onAfter(int id) {
            super.onAfter(id);
        }
    };

    private Callback<String> mReChargeCallBack = new StringCallback() {
        @Override
        public void onError(Call call, Exception e, int id) {
            UIUtil.showNetError(mLayoutEmpty, mLayoutError);
            mListView.setVisibility(View.GONE);
        }

        @Override
        public void onResponse(String response, int id) {
            JsonRefundRecord result = GsonUtils.toBean(JsonRefundRecord.class, response);
            // A failed status changes neither the list nor the empty and error views.
            if (handleResponseStatus(mContext, result)) {
                // A null data block or an empty list both show the empty view and hide the list.
                if (result.data != null && result.data.list.size() > 0) {
                    UIUtil.hideAll(mLayoutEmpty, mLayoutError);
                    mListView.setVisibility(View.VISIBLE);
                    // A reload always restarts paging, so the next pull-up asks for page 2.
                    mPageIndex = 1;
                    mData.clear();
                    mData.addAll(result.data.list);
                    mAdapter.notifyDataSetChanged();
                } else {
                    UIUtil.showEmpty(mLayoutEmpty, mLayoutError);
                    mListView.setVisibility(View.GONE);
                }
            }
        }

        @Override
        public void onAfter(int id) {
            super.onAfter(id);
            // Runs after success or error, ending the pull indicator in either case.
            mListView.onRefreshComplete();
        }

    };

    private Callback<String> mLoadMoreCallBack = new StringCallback() {
        @Override
        public void onError(Call call, Exception e, int id) {
            // A failed load-more only shows a toast; the pages already loaded stay shown.
            Toast.makeText(mContext, R.string.common_tip_resultfail, Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onResponse(String response, int id) {
            JsonRefundRecord result = GsonUtils.toBean(JsonRefundRecord.class, response);
            if (handleResponseStatus(mContext, result)) {
                // On an empty page the counter stays the same, so the next pull-up asks for the
                // same page again.
                if (result.data != null && result.data.list.size() >= 1) {
                    mPageIndex++;
                    mData.addAll(result.data.list);
                    mAdapter.notifyDataSetChanged();
                } else {
                    Toast.makeText(mContext, "没有更多数据了", Toast.LENGTH_SHORT).show();
                }
            }
        }

        @Override
        public void onAfter(int id) {
            super.onAfter(id);
            mListView.onRefreshComplete();
        }
    };

    @Override
    public void onStart() {
        // Reloads page 1 each time the screen starts, including on return from another screen.
        setupData();
        super.onStart();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The error view is the retry target after a failed reload.
            case R.id.tj_error_view:
                setupData();
                break;
        }
    }
}
