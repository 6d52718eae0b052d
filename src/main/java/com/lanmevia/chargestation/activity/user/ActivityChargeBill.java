/*
 * Shows the user's charging bills as a paged list that can be pulled down to reload and pulled up
 * to load more. Every load goes through APIForOkhttp.getCharglist with PAGE_SIZE rows. A
 * first-page load is answered by mListCallBack, which replaces the list contents. A next-page load
 * is answered by mLoadMoreCallBack, which appends. mPageIndex is shared by both callbacks and the
 * pull-up handler, and mData is the list the adapter was built on; the first load starts in
 * onStart, after onCreate has found the views the callbacks touch.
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
import com.lanmevia.chargestation.adapter.ChargeBillAdapter;
import com.lanmevia.chargestation.api.APIForOkhttp;
import com.lanmevia.chargestation.base.BaseActivity;
import com.lanmevia.chargestation.bean.JsonOrderList;
import com.lanmevia.chargestation.util.GsonUtils;
import com.lanmevia.chargestation.util.UIUtil;
import com.zhy.http.okhttp.callback.Callback;
import com.zhy.http.okhttp.callback.StringCallback;
import com.zhy.http.okhttp.request.RequestCall;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

public class ActivityChargeBill extends BaseActivity implements View.OnClickListener {
    private Context mContext;
    private ChargeBillAdapter mAdapter;
    private PullToRefreshListView mListView;
    private List<JsonOrderList.orderList.records> mData;
    protected RequestCall mRequest;
    /**
     * Number of the last page merged into mData. A successful first-page load sets it to 1, and it
     * rises by one only when a next page returns rows, so a failed or empty pull-up asks for the
     * same page again next time.
     */
    private int mPageIndex;
    private int mRecordType;
    private LinearLayout mLayoutEmpty;
    private LinearLayout mLayoutError;
    /**
     * Rows requested per page, both for a first-page load and for each load-more request.
     */
    public static final int PAGE_SIZE = 10;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_charge_bill);
        mContext = this;
        setupView();
    }
    private void setupView() {
        setupToolBar2();
        mLayoutEmpty = (LinearLayout) findViewById(R.id.tj_empty_view);
        mLayoutError = (LinearLayout) findViewById(R.id.tj_error_view);
        mLayoutError.setOnClickListener(this);
        mListView = (PullToRefreshListView) findViewById(R.id.pullToRefreshListView);
        mData = new ArrayList<JsonOrderList.orderList.records>();
        // BOTH enables pull-down and pull-up; each gesture starts a request, and the matching
        // callback's onAfter ends the refresh animation.
        mListView.setMode(PullToRefreshBase.Mode.BOTH);
        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                mRequest = APIForOkhttp.getCharglist(1,PAGE_SIZE, mListCallBack);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Asks for the page after the last one loaded; for example, with mPageIndex at 2
                // this requests page 3 of 10 rows.
                mRequest = APIForOkhttp.getCharglist(mPageIndex + 1,PAGE_SIZE, mLoadMoreCallBack);
            }
        });
        // The adapter is given mData itself, so the callbacks change this one list object in place
        // and then notify the adapter.
        mAdapter = new ChargeBillAdapter(mContext, mData, mListView);
        mListView.setAdapter(mAdapter);
    }
    private void setupData() {
        // Same request as a pull-down: it reloads from page 1 and lets mListCallBack replace
        // whatever is shown.
        mRequest = APIForOkhttp.getCharglist(1,PAGE_SIZE, mListCallBack);
    }
    private Callback<String> mListCallBack = new StringCallback() {
        @Override
        public void onError(Call call, Exception e, int id) {
            // A failed first-page load swaps the list for the error view, and clicking that view
            // retries through setupData.
            UIUtil.showNetError(mLayoutEmpty,mLayoutError);
            mListView.setVisibility(View.GONE);
        }
        @Override
        public void onResponse(String response, int id) {
            JsonOrderList result = GsonUtils.toBean(JsonOrderList.class, response);
            if (handleResponseStatus(mContext, result)) {
                // Any non-empty page counts as data; a null data object or an empty list shows the
                // empty view instead.
                if(result.data!=null && result.data.list.size()>0)
                {
                    UIUtil.hideAll(mLayoutEmpty,mLayoutError);
                    mListView.setVisibility(View.VISIBLE);
                    // The index is reset because the list now holds only page 1, so the next
                    // pull-up requests page 2.
                    mPageIndex = 1;
                    mData.clear();
                    mData.addAll(result.data.list);
                    mAdapter.notifyDataSetChanged();
                }else {
                    UIUtil.showEmpty(mLayoutEmpty,mLayoutError);
                    mListView.setVisibility(View.GONE);
                }
            }
        }

        @Override
        public void onAfter(int id) {
            super.onAfter(id);
            // Runs after success and error alike, so the pull-down indicator does not stay
            // spinning.
            mListView.onRefreshComplete();
        }
    };

    private Callback<String> mLoadMoreCallBack = new StringCallback() {
        @Override
        public void onError(Call call, Exception e, int id) {
            Toast.makeText(mContext,"网络连接失败",Toast.LENGTH_SHORT).show();
        }
        @Override
        public void onResponse(String response, int id) {
            JsonOrderList result = GsonUtils.toBean(JsonOrderList.class, response);
            if (handleResponseStatus(mContext, result)) {
                // Rows are appended and the page counter advanced only when this page is
                // non-empty; otherwise a no-more-data toast is shown and mPageIndex stays put.
                if (result.data!=null && result.data.list.size() >= 1) {
                    mPageIndex++;
                    mData.addAll(result.data.list);
                    mAdapter.notifyDataSetChanged();
                } else {
                    Toast.makeText(mContext,"没有更多数据了",Toast.LENGTH_SHORT).show();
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
        // Runs on every start, including a return from another screen, so the list is reloaded
        // from page 1 each time it becomes visible.
        setupData();
        super.onStart();
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            // Only the error view is registered with this listener in setupView.
            case R.id.tj_error_view:
                setupData();
                break;
        }
    }
}
