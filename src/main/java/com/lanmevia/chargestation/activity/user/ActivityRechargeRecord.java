/*
 * Lists the user's recharge records, ten per page, with pull-to-refresh in both directions. A full
 * load (onStart, the error layout or pulling down) requests page 1 through mReChargeCallBack,
 * which replaces mData and resets mPageIndex. Pulling up requests page mPageIndex + 1 through
 * mLoadMoreCallBack, which appends to mData and advances the index. MywalletAdapter is built from
 * mData and the list view.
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
import com.lanmevia.chargestation.adapter.MywalletAdapter;
import com.lanmevia.chargestation.api.APIForOkhttp;
import com.lanmevia.chargestation.base.BaseActivity;
import com.lanmevia.chargestation.bean.JsonBase;
import com.lanmevia.chargestation.bean.JsonReChargeList;
import com.lanmevia.chargestation.util.GsonUtils;
import com.lanmevia.chargestation.util.UIUtil;
import com.zhy.http.okhttp.callback.StringCallback;
import com.zhy.http.okhttp.request.RequestCall;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

/**
 * 充值记录
 */
public class ActivityRechargeRecord extends BaseActivity implements View.OnClickListener {

    protected RequestCall mRequest;
    private int mRecordType;
    public static final int PAGE_SIZE = 10;
    /**
     * Number of the last page loaded: 0 until a full load succeeds, 1 after it, then 2, 3 and so
     * on as load-more pages arrive.
     */
    private int mPageIndex;

    private Context mContext;

    private LinearLayout mLayoutEmpty;
    private LinearLayout mLayoutError;
    private PullToRefreshListView mListView;
    private List<JsonReChargeList.reChargeList.JsonReChargeInfo> mData;
    private MywalletAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recharge_record);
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

        mListView.setMode(PullToRefreshBase.Mode.BOTH);
        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pulling down always restarts from page 1 and replaces the whole list.
                mRequest = APIForOkhttp.getReChargeList(1, PAGE_SIZE, mReChargeCallBack);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Example: with pages 1 and 2 loaded, mPageIndex is 2, so this asks for page 3 of
                // PAGE_SIZE 10 records.
                mRequest = APIForOkhttp.getReChargeList(mPageIndex + 1, PAGE_SIZE, mLoadMoreCallBack);
            }
        });

        mAdapter = new MywalletAdapter(mContext, mData, mListView);
        mListView.setAdapter(mAdapter);
    }

    private void setupData() {
        mRequest = APIForOkhttp.getReChargeList(1, PAGE_SIZE, mReChargeCallBack);
    }

    @Override
    public void onStart() {
        setupData();
        super.onStart();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tj_error_view:
                setupData();
                break;
        }
    }

    private com.zhy.http.okhttp.callback.Callback<String> mReChargeCallBack = new StringCallback() {
        @Override
        public void onError(Call call, Exception e, int id) {
            UIUtil.showNetError(mLayoutEmpty, mLayoutError);
            mListView.setVisibility(View.GONE);
        }

        @Override
        public void onResponse(String response, int id) {
            JsonReChargeList result = GsonUtils.toBean(JsonReChargeList.class, response);
            if (handleResponseStatus(mContext, result)) {
                // An empty first page shows the empty layout in place of the list.
                if (result.data != null && result.data.list.size() > 0) {
                    UIUtil.hideAll(mLayoutEmpty, mLayoutError);
                    mListView.setVisibility(View.VISIBLE);
                    // Resetting here means the next pull-up asks for page 2 after any full reload,
                    // however many pages were appended before.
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
            mListView.onRefreshComplete();
        }
    };

    private com.zhy.http.okhttp.callback.Callback<String> mLoadMoreCallBack = new StringCallback() {
        @Override
        public void onError(Call call, Exception e, int id) {
            // A failed load-more only shows a toast; the pages already loaded stay shown.
            Toast.makeText(mContext, R.string.common_tip_resultfail, Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onResponse(String response, int id) {
            JsonReChargeList result = GsonUtils.toBean(JsonReChargeList.class, response);
            if (handleResponseStatus(mContext, result)) {
                if (result.data != null && result.data.list.size() >= 1) {
                    // The index advances only on a non-empty page; an empty page leaves it
                    // unchanged, so the next pull-up asks for the same page again.
                    mPageIndex += 1;
                    mData.addAll(result.data.list);
                    mAdapter.notifyDataSetChanged();
                } else {
                    // An empty page ends loading with a toast and leaves the records already shown
                    // untouched.
                    Toast.makeText(mContext, "没有更多数据了", Toast.LENGTH_SHORT).show();
                }
            }
        }

        @Override
        public void onAfter(int id) {
            super.onAfter(id);
            // Both callbacks stop the refresh indicator here, after either outcome.
            mListView.onRefreshComplete();
        }
    };
}
