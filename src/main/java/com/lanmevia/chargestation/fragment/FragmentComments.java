/*
 * Lists the comments of one charging point in a pull-to-refresh list, fetched in pages of
 * PAGE_SIZE rows through APIForPoint using the point ID from the "Id" argument. Three response
 * handlers share mData, pageIndex and the visibility of the list, empty and error views. The first
 * load and the pull-down reload clear the rows and reset pageIndex to 1, while pull-up requests
 * pageIndex + 1 and appends to the rows. bindRefreshData adds the rows, stores the server total
 * and passes it to the hosting ActivityPointDetail. A comment written in ActivityComment comes
 * back as an activity result and is placed at the top of the list.
 */
package com.lanmevia.chargestation.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lanmevia.chargestation.AppContext;
import com.lanmevia.chargestation.R;
import com.lanmevia.chargestation.activity.charge.ActivityComment;
import com.lanmevia.chargestation.activity.pile.ActivityPointDetail;
import com.lanmevia.chargestation.activity.user.ActivityLogin;
import com.lanmevia.chargestation.adapter.PointCommentAdapter;
import com.lanmevia.chargestation.api.APIForPoint;
import com.lanmevia.chargestation.bean.JsonComment;
import com.lanmevia.chargestation.bean.JsonCommentList;
import com.lanmevia.chargestation.bean.JsonCommentResult;
import com.lanmevia.chargestation.net.EHttpResponse;
import com.lanmevia.chargestation.util.GsonUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 点详细界面、评论列表片段
 */
public class FragmentComments extends Fragment implements View.OnClickListener {

    private static final String TAG = "FragmentComments";
    /**
     * Rows asked for per call; the first load, the reload and load-more all pass this same size.
     */
    public static final  int    PAGE_SIZE = 10;

    private Context  mContext;
    private View     mView;
    private int      mPointId;                      // 站点ID
    private LinearLayout mLayoutEmpty, mLayoutError;
    private PullToRefreshListView mListView;
    private List<JsonComment>     mData;            // 评论列表
    private PointCommentAdapter   mAdapter;
    /**
     * Last page already added to mData; it starts at 1 because the first load fetches page 1, and
     * pull-up always asks for the page after it.
     */
    private int  pageIndex = 1;
    /**
     * Server total from the last bound response; onActivityResult adds one to it after a local
     * insert.
     */
    private int  mTotal;                            // 服务器评论总数

    // 网络响应 - 首次刷新数据
    private final EHttpResponse mResponse = new EHttpResponse() {

        // Handles the first load and the error-view retry: status 0 shows the list and replaces
        // the rows with page 1, while any other status only toasts the server message and leaves
        // the views as they were.
        @Override
        public void onEResponse(String response) {
            JsonCommentList result = GsonUtils.toBean(JsonCommentList.class, response);
            if (result.status == 0) {
                mLayoutError.setVisibility(View.GONE);
                mLayoutEmpty.setVisibility(View.GONE);
                mListView.setVisibility(View.VISIBLE);
                // Resetting before binding keeps pageIndex and mData in step: after a retry the
                // list holds only page 1, so the next pull-up asks for page 2.
                pageIndex = 1;
                mData.clear();
                bindRefreshData(result);
            } else {
                Toast.makeText(mContext, result.message, Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onEErrorResponse(VolleyError error) {
            Log.e(TAG, error.getMessage(), error.getCause());
            // A failed first load swaps the list for the error view, whose tap runs setupData
            // again.
            mLayoutError.setVisibility(View.VISIBLE);
            mLayoutEmpty.setVisibility(View.GONE);
            mListView.setVisibility(View.GONE);
            Toast.makeText(mContext,R.string.common_tip_resultfail,Toast.LENGTH_SHORT).show();

        }

        @Override
        public void onEFinish() {
            // Nothing more is done here because the first load is not started by a pull gesture,
            // so no refresh header is open.
            super.onEFinish();
        }
    };

    // 网络响应 - 刷新新数据
    private final EHttpResponse mResponseReload = new EHttpResponse() {

        @Override
        public void onEResponse(String response) {
            // Pull-down takes the same replace-with-page-1 path as the first load, but leaves the
            // error and empty views to bindRefreshData.
            JsonCommentList result = GsonUtils.toBean(JsonCommentList.class, response);
            if (result.status == 0) {
                pageIndex = 1;
                mData.clear();
                bindRefreshData(result);
            } else {
                Toast.makeText(mContext, result.message, Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onEErrorResponse(VolleyError error) {
            Log.e(TAG, error.getMessage(), error.getCause());
            // Unlike the first load, a failed reload shows the error view without a toast.
            mLayoutError.setVisibility(View.VISIBLE);
            mLayoutEmpty.setVisibility(View.GONE);
            mListView.setVisibility(View.GONE);
        }

        @Override
        public void onEFinish() {
            super.onEFinish();
            // Closes the pull-down header; without it the refresh indicator stays on screen.
            mListView.onRefreshComplete();
        }
    };

    // 网络响应 - 加载更多
    private final EHttpResponse mResponseMore = new EHttpResponse() {

        @Override
        public void onEResponse(String response) {
            // Pull-up appends rows without clearing, and pageIndex moves forward only when the
            // page actually carries rows.
            JsonCommentList result = GsonUtils.toBean(JsonCommentList.class, response);
            if (result.status == 0) {
                // Example: with pageIndex 2 the request asked for page 3; if it returns items
                // pageIndex becomes 3, but if commentItems is null or total is below 1 pageIndex
                // stays 2 and the next pull-up asks for page 3 again.
                if(result.total >= 1 && result.commentItems != null){
                    pageIndex++;
                    bindRefreshData(result);
                } else {
                    Toast.makeText(mContext,"没有更多数据了",Toast.LENGTH_SHORT).show();
                }
            } else {
                // A non-zero status is only logged; loaded rows and views stay unchanged.
                Log.e(TAG, "onEResponse: mResponseMore error statue:"+ result.status + " msg :" +result.message );
            }
        }

        @Override
        public void onEErrorResponse(VolleyError error) {
            Log.e(TAG, error.getMessage(), error.getCause());
            // A network failure while loading more keeps the earlier rows and only shows a toast.
            Toast.makeText(mContext,R.string.common_tip_resultfail,Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onEFinish() {
            super.onEFinish();
            mListView.onRefreshComplete();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_comments, container, false);
        mContext = getActivity();
        // setupView runs first so the views and mData exist before any response started by
        // setupData reaches the handlers.
        setupView();
        setupData();
        return mView;
    }

    /**
     * 初始化界面
     */
    private void setupView(){
        mView.findViewById(R.id.textview_comment).setOnClickListener(this);  // 马上点评
        mLayoutEmpty = (LinearLayout) mView.findViewById(R.id.tj_empty_view);
        mLayoutError = (LinearLayout) mView.findViewById(R.id.tj_error_view);
        mLayoutError.setOnClickListener(this);
        mListView = (PullToRefreshListView) mView.findViewById(R.id.fragment_comments_list);
        // BOTH turns on pull-down, which reloads page 1, and pull-up, which loads the next page.
        mListView.setMode(PullToRefreshBase.Mode.BOTH);
        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                APIForPoint.getPointComments(mPointId, 1, PAGE_SIZE, mResponseReload);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                APIForPoint.getPointComments(mPointId, pageIndex + 1, PAGE_SIZE, mResponseMore);
            }
        });
        // The handlers change this list in place and then call notifyDataSetChanged on the adapter
        // built from it.
        mData = new ArrayList<>();
        mAdapter = new PointCommentAdapter(mContext, mData);
        mListView.setAdapter(mAdapter);
    }

    /**
     * 读取站点ID, 加载第一页评论 (首次和错误视图的重试)
     */
    private void setupData(){
        // The fragment must be created with an arguments bundle, since getArguments() is used
        // without a null check; a missing "Id" entry gives 0.
        mPointId = this.getArguments().getInt("Id");
        APIForPoint.getPointComments(mPointId, 1, PAGE_SIZE, mResponse);
    }

    /**
     * Appends result.commentItems, or shows the empty view when the page has no item list, then
     * records the total and reports it to the host; the cast requires the host activity to be
     * ActivityPointDetail.
     */
    private void bindRefreshData(JsonCommentList result){

        mListView.setVisibility(View.VISIBLE);
        if (result != null) {
            if(result.commentItems != null){
                mData.addAll(result.commentItems);
            }else{
                // A null item list hides the list that was just made visible and shows the empty
                // view instead.
                mLayoutError.setVisibility(View.GONE);
                mLayoutEmpty.setVisibility(View.VISIBLE);
                mListView.setVisibility(View.GONE);
            }
            // The total is stored even when no rows came back, so the host count follows the
            // server.
            mTotal = result.total;
            mAdapter.notifyDataSetChanged();
            // getActivity() is null once the fragment is detached, so a late response skips the
            // count update.
            if(getActivity() != null) {
                ((ActivityPointDetail)getActivity()).setCommentCount(result.total);
            }
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 1001 matches the request code used when onClick starts ActivityComment; any result other
        // than RESULT_OK changes nothing.
        if (requestCode == 1001 && resultCode == Activity.RESULT_OK) {
            JsonCommentResult.JsonCommentResultInfo jsonCommentResult = data.getParcelableExtra("JsonCommentResult");
            if (jsonCommentResult != null) {
                mLayoutError.setVisibility(View.GONE);
                mLayoutEmpty.setVisibility(View.GONE);
                mListView.setVisibility(View.VISIBLE);
                // The returned comment is converted and inserted at index 0 so it appears on top
                // without a refetch; the views are reset first in case the empty or error view was
                // showing.
                JsonComment item = jsonCommentResult.toJsonComment();
                mData.add(0,item);
                mAdapter.notifyDataSetChanged();
                // After a local insert the count becomes the server total plus one. With 10
                // rows loaded out of 25 on the server, the host shows 26.
                mTotal++;
                if(getActivity() != null) {
                    ((ActivityPointDetail)getActivity()).setCommentCount(mTotal);
                }

            }
        }
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()){
            case R.id.textview_comment:
                // A logged-out user goes to the login screen without a result, so nothing reloads
                // afterwards and the comment button must be tapped again.
                if (AppContext.getInstance().isLogin()) {
                    intent = new Intent(mContext, ActivityComment.class);
                    intent.putExtra("Id",mPointId);
                    startActivityForResult(intent,1001);
                } else {
                    intent = new Intent(mContext, ActivityLogin.class);
                    startActivity(intent);

                }
                break;
            case R.id.tj_error_view:

                // Retry reruns the first load through mResponse, which on success clears the rows
                // and shows the list again.
                setupData();
                break;
        }
    }
}
