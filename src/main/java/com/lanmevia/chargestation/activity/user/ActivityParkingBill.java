/*
 * Shows the parking bill records as a paged list with pull-to-refresh at both ends. Page 1 is
 * requested in onStart, on pull-down and on a tap of the error view, and mListCallBack replaces
 * the whole list with it. A pull-up asks for page mPageIndex+1, and mLoadMoreCallBack appends that
 * page to it. Both callbacks change mData, the list the adapter reads, in place and then notify
 * the adapter. Both also end the refresh animation in onAfter.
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
import com.lanmevia.chargestation.adapter.ParkBillAdapter;
import com.lanmevia.chargestation.api.APIForOkhttp;
import com.lanmevia.chargestation.base.BaseActivity;
import com.lanmevia.chargestation.bean.JsonParkList;
import com.lanmevia.chargestation.util.GsonUtils;
import com.lanmevia.chargestation.util.UIUtil;
import com.zhy.http.okhttp.callback.StringCallback;
import com.zhy.http.okhttp.request.RequestCall;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

/**
 *
 * 功能:停车账单页面
 */
public class ActivityParkingBill extends BaseActivity implements View.OnClickListener{
    private Context mContext;

    private LinearLayout mLayoutEmpty;  //空布局,为空时候显示
    private LinearLayout mLayoutError;  //网络错误时候显示
    private PullToRefreshListView mListView;
    private ParkBillAdapter mAdapter;
    /**
     * This is the same list instance that is handed to ParkBillAdapter. The callbacks clear or
     * extend it in place, so assigning a new list here would leave the adapter showing stale rows.
     */
    private List<JsonParkList.parkList.parkRecord> mData;

    protected RequestCall mRequest;
    public static final int  PAGE_SIZE  = 10;
    /**
     * Last page that was loaded successfully. It is reset to 1 by a good first-page load and
     * increased only when a load-more returns records, so an empty or failed page is asked for
     * again with the same number. After page 1 and two good load-mores it is 3, and the next
     * pull-up requests page 4.
     */
    private int mPageIndex;     //当前页码
    private int mRecordType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_park_bill);
        mContext = this;
        setupView();
    }

    private void setupView(){
        setupToolBar2();
        mLayoutEmpty = (LinearLayout)findViewById(R.id.tj_empty_view);
        mLayoutError = (LinearLayout)findViewById(R.id.tj_error_view);
        mLayoutError.setOnClickListener(this);
        mListView = (PullToRefreshListView)findViewById(R.id.pullToRefreshListView);
        mData = new ArrayList<>();

        // BOTH turns on pull-down and pull-up, which reach onPullDownToRefresh and
        // onPullUpToRefresh below.
        mListView.setMode(PullToRefreshBase.Mode.BOTH);
        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                mRequest = APIForOkhttp.getParkList(1,PAGE_SIZE,mListCallBack);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // If no first page has loaded yet, mPageIndex is still 0, so this asks for page 1
                // and appends it.
                mRequest = APIForOkhttp.getParkList((mPageIndex+1),PAGE_SIZE,mLoadMoreCallBack);
            }
        });

        mAdapter = new ParkBillAdapter(mContext,mData,mListView);
        mListView.setAdapter(mAdapter);
    }

    private void setupData(){
        mRequest = APIForOkhttp.getParkList(1,PAGE_SIZE,mListCallBack);
    }

    @Override
    public void onStart() {
        // The list is reloaded from page 1 each time the screen becomes visible. Because
        // mListCallBack clears mData first, returning to the screen never duplicates rows.
        setupData();
        super.onStart();
    }

        // ======================= 回调的请求 ===============================//

        private com.zhy.http.okhttp.callback.Callback<String> mListCallBack = new com.zhy.http.okhttp.callback.StringCallback() {

            @Override
            public void onError(Call call, Exception e, int id) {
                UIUtil.showNetError(mLayoutEmpty, mLayoutError);
                mListView.setVisibility(View.GONE);
            }

            @Override
            public void onResponse(String response, int id) {
                JsonParkList result = GsonUtils.toBean(JsonParkList.class, response);
                if (handleResponseStatus(mContext, result)) {
                    // A missing data object or an empty list hides the list and shows the empty
                    // layout instead.
                    if(result.data != null && result.data.list.size() > 0){
                        UIUtil.hideAll(mLayoutEmpty, mLayoutError);
                        mListView.setVisibility(View.VISIBLE);
                        // Page 1 replaces everything, so counting starts again from 1.
                        mPageIndex = 1;
                        mData.clear();
                        mData.addAll(result.data.list);
                        mAdapter.notifyDataSetChanged();
                    }else{
                        UIUtil.showEmpty(mLayoutEmpty, mLayoutError);
                        mListView.setVisibility(View.GONE);
                    }

                }
            }

            @Override
            public void onAfter(int id) {
                super.onAfter(id);
                // onAfter follows both success and error, so the pull indicator always stops.
                mListView.onRefreshComplete();
            }
        };

        private com.zhy.http.okhttp.callback.Callback<String> mLoadMoreCallBack = new com.zhy.http.okhttp.callback.StringCallback() {

            @Override
            public void onError(Call call, Exception e, int id) {
                Toast.makeText(mContext, "网络错误,加载失败",Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(String response, int id) {
                JsonParkList result = GsonUtils.toBean(JsonParkList.class, response);
                if (handleResponseStatus(mContext, result)) {
                    // An empty page means there are no more records; mPageIndex stays as it is.
                    if(result.data != null && result.data.list.size() >= 1){
                        mPageIndex++;
                        mData.addAll(result.data.list);
                        mAdapter.notifyDataSetChanged();
                    }else{
                            Toast.makeText(mContext, "没有更多数据了",Toast.LENGTH_SHORT).show();
                    }

                }
            }

            @Override
            public void onAfter(int id) {
                super.onAfter(id);
                mListView.onRefreshComplete();
            }
        };
    //=================================================================//

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            // Tapping the network error layout retries the first page.
            case R.id.tj_error_view:
                setupData();
                break;
        }
    }
}
