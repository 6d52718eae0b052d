/*
 * Shows the logged-in user's point comments as a paged list, ten items per request, and lets a
 * long press delete one. A first load (setupData) shows a progress dialog and fills the list
 * through mResponse. Pulling down reloads page 1 through mResponseRelaod, and pulling up asks for
 * page mPageIndex + 1 through mResponseMore. All three callbacks write into mData, the list handed
 * to MyCommentAdapter, and then call notifyDataSetChanged. A confirmed delete goes through
 * mResponseDelete, whose success runs the first load again; a tap on the error view also retries
 * it.
 */
package com.lanmevia.chargestation.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lanmevia.chargestation.R;
import com.lanmevia.chargestation.adapter.MyCommentAdapter;
import com.lanmevia.chargestation.api.ChargeStationAPI;
import com.lanmevia.chargestation.base.EBaseActivity;
import com.lanmevia.chargestation.bean.JsonBase;
import com.lanmevia.chargestation.bean.JsonComment;
import com.lanmevia.chargestation.bean.JsonMyCommentList;
import com.lanmevia.chargestation.net.EHttpResponse;
import com.lanmevia.chargestation.util.GsonUtils;
import com.lanmevia.chargestation.util.UIUtil;

import java.util.ArrayList;
import java.util.List;

public class ActivityMyComment extends EBaseActivity implements AdapterView.OnItemLongClickListener, View.OnClickListener {

    private Context mContext;

    /**
     * Number of items asked for in each request, whichever page is fetched.
     */
    public static final int PAGE_SIZE = 10;

    public static final String TAG = ActivityMyComment.class.getSimpleName();


    /**
     * Highest page loaded so far, counting from 1. Every full load or reload sets it back to 1,
     * and only a non-empty next page raises it, so after pages 1 and 2 a pull-up asks for page 3.
     */
    private int mPageIndex = 1;

    private MyCommentAdapter mAdapter;

    private PullToRefreshListView mListView;

    /**
     * List passed to the adapter; the callbacks change it and then call notifyDataSetChanged so
     * the rows follow.
     */
    private List<JsonComment> mData;

    private LinearLayout mLayoutEmpty;
    private LinearLayout mLayoutError;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_comment);
        mContext = this;
        setupView();
        setupData();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The list reloads only when both the request code and the result code match these values;
        // any other result closes this screen.
        if (requestCode == 50001 && resultCode == 50002) {
            setupData();
        } else {
            finish();
        }
    }

    private void setupView() {
        setupToolBar2();
        mLayoutEmpty = (LinearLayout) findViewById(R.id.tj_empty_view);
        mLayoutError = (LinearLayout) findViewById(R.id.tj_error_view);
        mLayoutError.setOnClickListener(this);
        mData = new ArrayList<JsonComment>();
        mAdapter = new MyCommentAdapter(mData, mContext);
        mListView = (PullToRefreshListView) findViewById(R.id.pullToRefreshListView);
        // BOTH turns on pull-down and pull-up, so each gesture reaches one of the two listener
        // methods below.
        mListView.setMode(PullToRefreshBase.Mode.BOTH);
        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> pullToRefreshBase) {
                // Pull-down always asks for page 1 and replaces the list, however many pages are
                // loaded.
                mMainRequest = ChargeStationAPI.getMyPointComments(1, PAGE_SIZE, mResponseRelaod);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> pullToRefreshBase) {
                // Asks for the page after the last loaded one; mPageIndex itself moves only when
                // that page comes back non-empty.
                mMainRequest = ChargeStationAPI.getMyPointComments(mPageIndex + 1, PAGE_SIZE, mResponseMore);
            }
        });
        mListView.setAdapter(mAdapter);
        // The long-press listener is set on the inner ListView, whose positions count the
        // pull-down header row, hence the minus one at delete time.
        mListView.getRefreshableView().setOnItemLongClickListener(this);

    }

    private void setupData() {
        showMyProgressDialog(true, true, "加载中...");
        // Paging is reset before the request so a retry or a reload after a delete starts from the
        // first page.
        mPageIndex = 1;
        mMainRequest = ChargeStationAPI.getMyPointComments(mPageIndex, PAGE_SIZE, mResponse);
    }

    private final EHttpResponse mResponse = new EHttpResponse() {
        @Override
        public void onEResponse(String response) {
            JsonMyCommentList result = GsonUtils.toBean(JsonMyCommentList.class, response);
            // The list changes only when handleResponseStatus accepts the parsed result.
            if (handleResponseStatus(result)) {
                mData.clear();
                mPageIndex = 1;
                // The view is chosen by total rather than by the item list: a total of 0 shows the
                // empty view and hides the list, otherwise the page 1 items are shown.
                if (result.total <= 0) {
                    UIUtil.showEmpty(mLayoutEmpty, mLayoutError);
                    mListView.setVisibility(View.GONE);
                } else {
                    UIUtil.hideAll(mLayoutEmpty, mLayoutError);
                    mListView.setVisibility(View.VISIBLE);
                    mData.addAll(result.commentItems);
                }
                mAdapter.notifyDataSetChanged();
            }
        }

        @Override
        public void onEErrorResponse(VolleyError error) {
            UIUtil.showNetError(mLayoutEmpty, mLayoutError);
            mListView.setVisibility(View.GONE);
        }

        @Override
        public void onEFinish() {
            super.onEFinish();
            // Closes the dialog opened by setupData once the request ends.
            dismissMyProgressDialog();
        }
    };

    private final EHttpResponse mResponseRelaod = new EHttpResponse() {
        @Override
        public void onEResponse(String response) {
            JsonMyCommentList result = GsonUtils.toBean(JsonMyCommentList.class, response);
            if (handleResponseStatus(result)) {
                mData.clear();
                mPageIndex = 1;
                // Unlike the first load, this leaves the empty and error views and the list
                // visibility as they are; an empty answer just leaves the list with no rows.
                if (result.commentItems != null && result.commentItems.size() > 0) {
                    mData.addAll(result.commentItems);
                }
                mAdapter.notifyDataSetChanged();
            }
        }

        @Override
        public void onEErrorResponse(VolleyError error) {
            UIUtil.showNetError(mLayoutEmpty, mLayoutError);
            mListView.setVisibility(View.GONE);
        }

        @Override
        public void onEFinish() {
            super.onEFinish();
            // Ends the pull-down indicator so the list can take another gesture.
            mListView.onRefreshComplete();
        }
    };

    private final EHttpResponse mResponseMore = new EHttpResponse() {
        @Override
        public void onEResponse(String response) {
            JsonMyCommentList result = GsonUtils.toBean(JsonMyCommentList.class, response);
            if (handleResponseStatus(result)) {
                // Example: with page 1 loaded, a pull-up asks for page 2; ten items raise
                // mPageIndex to 2 and are appended, while an empty page keeps it at 1 and only
                // shows the no-more-data toast.
                if (result.commentItems != null && result.commentItems.size() > 0) {
                    mPageIndex += 1;
                    mData.addAll(result.commentItems);
                    mAdapter.notifyDataSetChanged();
                } else {
                    Toast.makeText(mContext, R.string.common_tip_rusult_nomoredata, Toast.LENGTH_SHORT).show();
                }
            }
        }

        @Override
        public void onEErrorResponse(VolleyError error) {
            // A failed page hides the list behind the error view only when nothing is loaded yet;
            // pages already loaded stay and a toast tells of the failure.
            if (mData.isEmpty()) {
                UIUtil.showNetError(mLayoutEmpty, mLayoutError);
                mListView.setVisibility(View.GONE);
            } else {
                Toast.makeText(mContext, R.string.common_tip_resultfail, Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onEFinish() {
            super.onEFinish();
            mListView.onRefreshComplete();
        }
    };

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {

        // Asks for confirmation first; nothing is sent until the positive button is tapped, and
        // the cancel button just closes the dialog.
        new AlertDialog.Builder(mContext)
                .setTitle("提示")
                .setMessage("确定删除该条评论?")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        System.out.println(mData.get(position - 1).id);
                        // position - 1 (the list's pull-down header row comes first) indexes mData
                        // as it stands when the confirm button is tapped, not when the long press
                        // happened.
                        ChargeStationAPI.deleteComment(mData.get(position - 1).id, mResponseDelete);
                    }

                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                })
                .show();


        // Returns false, so the long press is not reported as consumed.
        return false;
    }

    private final EHttpResponse mResponseDelete = new EHttpResponse() {
        @Override
        public void onEResponse(String response) {
            JsonBase result = GsonUtils.toBean(JsonBase.class, response);
            if (handleResponseStatus(result)) {
                Toast.makeText(mContext, "删除成功", Toast.LENGTH_SHORT).show();
                // After a delete the whole list is fetched again from page 1, dropping any later
                // pages already loaded.
                setupData();
            }
        }

        @Override
        public void onEErrorResponse(VolleyError error) {
            // A failed delete leaves the list untouched and only shows a toast.
            Toast.makeText(mContext, R.string.common_tip_resultfail, Toast.LENGTH_SHORT).show();
        }
    };

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // The error view acts as a retry button by running the first load again.
            case R.id.tj_error_view:
                setupData();
                break;
        }
    }
}
