/*
 * Shows the charge points the user has collected as a paged list, ten per request, with the total
 * count in the toolbar title. setupData resets paging and loads page 1 through mResponse behind a
 * progress dialog. Pull-down reloads page 1 through mReloadResponse, and pull-up fetches the page
 * after mPageIndex through mLoadMoreResponse. Each callback fills mData, the list given to
 * PointListAdapter, and then notifies the adapter. Tapping the error view runs the first load
 * again.
 */
package com.lanmevia.chargestation.activity;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lanmevia.chargestation.R;
import com.lanmevia.chargestation.adapter.PointListAdapter;
import com.lanmevia.chargestation.api.ChargeStationAPI;
import com.lanmevia.chargestation.base.EBaseActivity;
import com.lanmevia.chargestation.bean.JsonPointsList;
import com.lanmevia.chargestation.bean.JsonPointsOverview;
import com.lanmevia.chargestation.net.EHttpResponse;
import com.lanmevia.chargestation.util.GsonUtils;
import com.lanmevia.chargestation.util.UIUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 模块说明：我的收藏，充电点列表
 *
 */

public class ActivityMyFavorite extends EBaseActivity implements View.OnClickListener {

    private static final String TAG = ActivityMyFavorite.class.getSimpleName();

    private Context mContext;

    private PointListAdapter mAdapter;

    /**
     * Last page loaded, counting from 1; full loads reset it and it rises only when a later page
     * returns items.
     */
    private int mPageIndex = 1;

    public static final int PAGE_SIZE = 10;

    private PullToRefreshListView mListView;

    /**
     * List handed to the adapter; every callback edits it and then calls notifyDataSetChanged.
     */
    private List<JsonPointsOverview> mData;

    private LinearLayout mLayoutEmpty;
    private LinearLayout mLayoutError;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_myfavorite);
        setupView();
        setupData();

    }


    private void setupView() {
        mContext = this;
        setupToolBar2();
        mLayoutEmpty = (LinearLayout) findViewById(R.id.tj_empty_view);
        mLayoutError = (LinearLayout) findViewById(R.id.tj_error_view);
        mLayoutError.setOnClickListener(this);
        mData = new ArrayList<JsonPointsOverview>();
        mAdapter = new PointListAdapter(mContext, mData);
        // Passes true to the adapter's setLongClickCancelCollection; this activity sets no
        // long-click listener of its own.
        mAdapter.setLongClickCancelCollection(true);
        mListView = (PullToRefreshListView) findViewById(R.id.pullToRefreshListView);
        // BOTH enables pull-down and pull-up, routing each gesture to one of the two listener
        // methods below.
        mListView.setMode(PullToRefreshBase.Mode.BOTH);
        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> pullToRefreshBase) {
                //下拉刷新
                mMainRequest = ChargeStationAPI.getMyPointCollections(1, PAGE_SIZE, mReloadResponse);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> pullToRefreshBase) {
                //上拉刷新
                mMainRequest = ChargeStationAPI.getMyPointCollections(mPageIndex + 1, PAGE_SIZE, mLoadMoreResponse);
            }
        });
        mListView.setAdapter(mAdapter);
    }

    private void setupData() {
        // Paging is reset before the request so a retry from the error view starts again at page
        // 1.
        showMyProgressDialog(true, true, "加载中");
        mPageIndex = 1;
        mMainRequest = ChargeStationAPI.getMyPointCollections(mPageIndex, PAGE_SIZE, mResponse);
    }

    private final EHttpResponse mResponse = new EHttpResponse() {
        @Override
        public void onEResponse(String response) {
            JsonPointsList items = GsonUtils.toBean(JsonPointsList.class, response);
            if (handleResponseStatus(items)) {
                mData.clear();
                mPageIndex = 1;
                // The choice rests on the point list itself: a null or empty list shows the empty
                // view and hides the list, otherwise the list is shown.
                if (items.points != null && items.points.size() > 0) {
                    mData.addAll(items.points);
                    UIUtil.hideAll(mLayoutEmpty, mLayoutError);
                    mListView.setVisibility(View.VISIBLE);
                } else {
                    UIUtil.showEmpty(mLayoutEmpty, mLayoutError);
                    mListView.setVisibility(View.GONE);
                }
                mAdapter.notifyDataSetChanged();
                // Caps the count in the title: a total of 150 gives 我的收藏(99+), a total of 7 gives
                // 我的收藏(7). Only this first-load callback sets the title; pull-down reloads leave
                // it as it was.
                if (items.total > 99) {
                    setToolbar2Title("我的收藏(99+)");
                } else {
                    setToolbar2Title("我的收藏(" + items.total + ")");
                }
            }
        }

        @Override
        public void onEErrorResponse(VolleyError error) {
            // Logs the failure, then swaps the list for the error view, whose tap retries.
            Log.e(TAG, error.getMessage(), error.getCause());
            UIUtil.showNetError(mLayoutEmpty, mLayoutError);
            mListView.setVisibility(View.GONE);
        }

        @Override
        public void onEFinish() {
            super.onEFinish();
            // Closes the dialog opened in setupData once the request ends.
            dismissMyProgressDialog();
        }
    };

    private final EHttpResponse mReloadResponse = new EHttpResponse() {
        @Override
        public void onEResponse(String response) {
            JsonPointsList items = GsonUtils.toBean(JsonPointsList.class, response);
            // A reload replaces all loaded pages with page 1 but leaves the empty and error views,
            // the list visibility and the title unchanged.
            if (handleResponseStatus(items)) {
                mData.clear();
                mPageIndex = 1;
                if (items.points != null && items.points.size() > 0) {
                    mData.addAll(items.points);
                }
                mAdapter.notifyDataSetChanged();
            }
        }

        @Override
        public void onEErrorResponse(VolleyError error) {
            Log.e(TAG, error.getMessage(), error.getCause());
            UIUtil.showNetError(mLayoutEmpty, mLayoutError);
            mListView.setVisibility(View.GONE);
        }

        @Override
        public void onEFinish() {
            super.onEFinish();
            mListView.onRefreshComplete();
        }
    };

    private final EHttpResponse mLoadMoreResponse = new EHttpResponse() {
        @Override
        public void onEResponse(String response) {
            JsonPointsList items = GsonUtils.toBean(JsonPointsList.class, response);
            if (handleResponseStatus(items)) {
                // Example: after page 1, a pull-up asks for page 2; items there raise mPageIndex
                // to 2 and are appended, while an empty answer keeps it at 1 and shows the
                // no-more-data toast.
                if (items.points != null && items.points.size() > 0) {
                    mPageIndex += 1;
                    mData.addAll(items.points);
                    mAdapter.notifyDataSetChanged();
                } else {
                    Toast.makeText(mContext, R.string.common_tip_rusult_nomoredata, Toast.LENGTH_SHORT).show();
                }
            }
        }

        @Override
        public void onEErrorResponse(VolleyError error) {
            Log.e(TAG, error.getMessage(), error.getCause());
            // A failed page only shows a toast; the pages already loaded stay shown.
            Toast.makeText(mContext, R.string.common_tip_resultfail, Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onEFinish() {
            super.onEFinish();
            // Ends the pull indicator when the request finishes, so another pull can start.
            mListView.onRefreshComplete();
        }
    };

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // The error view doubles as a retry button.
            case R.id.tj_error_view:
                setupData();
                break;
        }

    }
}
