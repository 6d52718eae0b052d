/*
 * Shows a pull-to-refresh list of recharge records, fetched ten per page through
 * APIForOkhttp.getReChargeList. Pulling down, onStart and a tap on the error view each request
 * page 1 with mReChargeCallBack, which replaces the contents of mData. Pulling up requests the
 * page after mPageIndex with mLoadMoreCallBack, which appends to it. Both callbacks change the
 * same mData list that MywalletAdapter reads, so each change is followed by notifyDataSetChanged.
 * mRequest holds the latest call so that onStop can cancel it.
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
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lanmevia.chargestation.R;
import com.lanmevia.chargestation.adapter.MywalletAdapter;
import com.lanmevia.chargestation.api.APIForOkhttp;
import com.lanmevia.chargestation.base.BaseActivity;
import com.lanmevia.chargestation.bean.JsonReChargeList;
import com.lanmevia.chargestation.util.GsonUtils;
import com.lanmevia.chargestation.util.UIUtil;
import com.zhy.http.okhttp.callback.Callback;
import com.zhy.http.okhttp.callback.StringCallback;
import com.zhy.http.okhttp.request.RequestCall;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

public class FragmentMyWallet extends Fragment implements View.OnClickListener {
    private View mBaseView;
    protected RequestCall mRequest;
    protected static final String TAG = "FragmentWalletRecharge";
    public static final int PAGE_SIZE = 10;
    private PullToRefreshListView mListView;
    private MywalletAdapter mAdapter;
    private List<JsonReChargeList.reChargeList.JsonReChargeInfo> mData;
    private LinearLayout mLayoutEmpty;
    private LinearLayout mLayoutError;
    private Context mContext;
    /**
     * Last page merged into mData. A successful refresh resets it to 1, and each non-empty
     * load-more raises it by one. Example: after a refresh it is 1, so a pull-up asks for page 2,
     * and if that page has rows it becomes 2.
     */
    private int mPageIndex;
    private int mRecordType;
    private Callback<String> mReChargeCallBack = new StringCallback() {
        @Override
        public void onError(Call call, Exception e, int id) {
            // Any network failure on a first-page load swaps the list for the error view, which
            // setupView makes tappable to retry.
            UIUtil.showNetError(mLayoutEmpty, mLayoutError);
            mListView.setVisibility(View.GONE);
        }

        @Override
        public void onResponse(String response, int id) {
            JsonReChargeList result = GsonUtils.toBean(JsonReChargeList.class, response);
            // The list is touched only when BaseActivity.handleResponseStatus accepts the result;
            // otherwise the rows already shown stay as they were.
            if (BaseActivity.handleResponseStatus(getActivity(), result)) {
                // A successful but empty first page shows the empty view instead of an empty list.
                if (result.data!= null &&result.data.list.size() > 0) {
                    UIUtil.hideAll(mLayoutEmpty, mLayoutError);
                    mListView.setVisibility(View.VISIBLE);
                    // Clearing before adding makes a refresh replace the rows rather than append
                    // to them, and paging restarts from page 1.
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
            // Runs after the request finishes, whether it succeeded or failed, so the pull
            // indicator stops in both cases.
            mListView.onRefreshComplete();
        }
    };
    private Callback<String> mLoadMoreCallBack = new StringCallback() {
        @Override
        public void onError(Call call, Exception e, int id) {
            // A load-more network error only shows a toast; the records already loaded stay shown.
            Toast.makeText(mContext, R.string.common_tip_resultfail, Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onResponse(String response, int id) {
            JsonReChargeList result = GsonUtils.toBean(JsonReChargeList.class, response);
            if (BaseActivity.handleResponseStatus(getActivity(), result)) {
                // An empty page leaves mPageIndex unchanged, so the next pull-up asks for the same
                // page again.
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
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mContext = getActivity();
        mBaseView = inflater.inflate(R.layout.fragment_listview, container, false);
        setupView();
        return mBaseView;
    }

    private void setupView() {
        mRecordType = getArguments().getInt("record_type", 0);
        mLayoutEmpty = (LinearLayout) mBaseView.findViewById(R.id.tj_empty_view);
        mLayoutError = (LinearLayout) mBaseView.findViewById(R.id.tj_error_view);
        mLayoutError.setOnClickListener(this);
        mListView = (PullToRefreshListView) mBaseView.findViewById(R.id.pullToRefreshListView);
        mData = new ArrayList<>();
        // BOTH lets the list be pulled down to reload page 1 and pulled up to fetch the next page.
        mListView.setMode(PullToRefreshBase.Mode.BOTH);
        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                mRequest = APIForOkhttp.getReChargeList(1, PAGE_SIZE, mReChargeCallBack);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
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
        // Runs on every start, so coming back to this screen reloads page 1 and drops any extra
        // pages loaded before.
        setupData();
        super.onStart();
    }

    @Override
    public void onStop() {
        // Only the most recently started request is held, and that is the one cancelled when the
        // fragment stops.
        if (mRequest != null) {
            mRequest.cancel();
        }
        super.onStop();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tj_error_view:
                setupData();
                break;
        }
    }
}
