/*
 * Lists the user's comments with paging and lets a long press delete one. Three callbacks share
 * mData and mPageIndex. mResponse serves the initial or retried load behind a progress dialog,
 * mResponseReload serves pull-down, and mResponseMore appends the next page on pull-up. mPageIndex
 * holds the last page merged into mData: full loads reset it to 1, and only a non-empty next page
 * advances it. A successful delete reloads page 1 through setupData.
 */
package com.lanmevia.chargestation.activity.user;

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
import com.lanmevia.chargestation.base.BaseActivity;
import com.lanmevia.chargestation.bean.JsonBase;
import com.lanmevia.chargestation.bean.JsonComment;
import com.lanmevia.chargestation.bean.JsonMyCommentList;
import com.lanmevia.chargestation.net.EHttpResponse;
import com.lanmevia.chargestation.util.GsonUtils;
import com.lanmevia.chargestation.util.UIUtil;

import java.util.ArrayList;
import java.util.List;

public class ActivityMyComment extends BaseActivity implements AdapterView.OnItemLongClickListener,
        View.OnClickListener {
    public static final String TAG = ActivityMyComment.class.getSimpleName();

    private Context mContext;

    private LinearLayout mLayoutEmpty;
    private LinearLayout mLayoutError;
    private PullToRefreshListView mListView;

    private List<JsonComment> mData;
    private MyCommentAdapter mAdapter;
    /**
     * 1-based number of the last page merged into mData. For example, after page 1 a pull-up asks
     * for page 2; if that returns 10 items the index becomes 2 and mData holds 20. If page 3 then
     * comes back empty, the index stays at 2.
     */
    private int mPageIndex = 1;
    /**
     * Page size used by every list request in this class.
     */
    public static final int PAGE_SIZE = 10;

    /**
     * Emptiness is decided by result.total rather than by the list size; when total is above 0,
     * commentItems is appended after the clear.
     */
    private final EHttpResponse mResponse = new EHttpResponse() {
        @Override
        public void onEResponse(String response) {
            JsonMyCommentList result = GsonUtils.toBean(JsonMyCommentList.class, response);
            if (handleResponseStatus(result)) {
                mData.clear();
                mPageIndex = 1;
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
            // Closes the dialog opened in setupData, whichever way the request ended.
            dismissMyProgressDialog();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_comment);
        mContext = this;
        setupView();
        setupData();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Only request 50001 with result 50002 reloads; any other pair closes this screen.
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
        if (mLayoutError != null) {
            mLayoutError.setOnClickListener(this);
        }

        mData = new ArrayList<>();
        mAdapter = new MyCommentAdapter(mData, mContext);
        mListView = (PullToRefreshListView) findViewById(R.id.pullToRefreshListView);
        if (mListView != null) {
            // BOTH enables pull-down and pull-up, and each direction is routed to its own callback
            // below.
            mListView.setMode(PullToRefreshBase.Mode.BOTH);
            mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
                @Override
                public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                    // Pull-down always restarts from page 1.
                    mMainRequest = ChargeStationAPI.getMyPointComments(1, PAGE_SIZE, mResponseReload);
                }

                @Override
                public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                    // mPageIndex is not advanced here. mResponseMore advances it only on a
                    // non-empty page, so after an empty or failed reply the next pull asks for the
                    // same page again.
                    mMainRequest = ChargeStationAPI.getMyPointComments(mPageIndex + 1, PAGE_SIZE, mResponseMore);
                }
            });
            mListView.setAdapter(mAdapter);
            // The listener goes on the inner ListView that PullToRefreshListView wraps, so
            // positions include its header row.
            mListView.getRefreshableView().setOnItemLongClickListener(this);
        }
    }

    private final EHttpResponse mResponseReload = new EHttpResponse() { //刷新
        @Override
        public void onEResponse(String response) {
            JsonMyCommentList result = GsonUtils.toBean(JsonMyCommentList.class, response);
            if (handleResponseStatus(result)) {
                mData.clear();
                mPageIndex = 1;
                // Here emptiness is judged by commentItems itself, with a null check, rather than
                // by total as in mResponse.
                if (result.commentItems != null && result.commentItems.size() > 0) {
                    UIUtil.hideAll(mLayoutEmpty, mLayoutError);
                    mListView.setVisibility(View.VISIBLE);
                    mData.addAll(result.commentItems);
                } else {
                    UIUtil.showEmpty(mLayoutEmpty, mLayoutError);
                    mListView.setVisibility(View.GONE);
                }
                mAdapter.notifyDataSetChanged();
            }
        }

        @Override
        public void onEErrorResponse(VolleyError error) {
            UIUtil.showNetError(mLayoutEmpty, mLayoutError);
            mListView.setVisibility(View.GONE);
        }

        public void onEFinish() {
            super.onEFinish();
            // Releases the pull indicator after either outcome, so the list can be pulled again.
            mListView.onRefreshComplete();
        }
    };

    private final EHttpResponse mResponseMore = new EHttpResponse() { //加载更多
        @Override
        public void onEResponse(String response) {
            JsonMyCommentList result = GsonUtils.toBean(JsonMyCommentList.class, response);
            if (handleResponseStatus(result)) {
                // Nothing is cleared on this path; new items are appended after the pages already
                // loaded.
                if (result.commentItems != null && result.commentItems.size() > 0) {
                    UIUtil.hideAll(mLayoutEmpty, mLayoutError);
                    mListView.setVisibility(View.VISIBLE);
                    mPageIndex = mPageIndex + 1;
                    mData.addAll(result.commentItems);
                    mAdapter.notifyDataSetChanged();
                } else {
                    if (mData.isEmpty()) {
                        UIUtil.showEmpty(mLayoutEmpty, mLayoutError);
                        mListView.setVisibility(View.GONE);
                    }
                    // The no-more-data toast appears whether or not the list is empty.
                    Toast.makeText(mContext, R.string.common_tip_rusult_nomoredata, Toast.LENGTH_SHORT).show();
                }
            }
        }

        @Override
        public void onEErrorResponse(VolleyError error) {
            // Pages already loaded stay on screen after a failure; the error view appears only
            // when nothing has loaded yet.
            if (mData.isEmpty()) {
                UIUtil.showNetError(mLayoutEmpty, mLayoutError);
                mListView.setVisibility(View.GONE);
            } else {
                Toast.makeText(mContext, R.string.common_tip_resultfail, Toast.LENGTH_SHORT).show();
            }
        }

        public void onEFinish() {
            super.onEFinish();
            mListView.onRefreshComplete();
        }
    };

    private void setupData() {
        // The dialog is dismissed in mResponse.onEFinish; its message matches the one in
        // ActivityMyCar.
        showMyProgressDialog(true, true, "加载中...");
        mMainRequest = ChargeStationAPI.getMyPointComments(1, PAGE_SIZE, mResponse);
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
        // The delete request is sent only from the positive button, after the user confirms.
        new AlertDialog.Builder(mContext).setTitle("提示").setMessage("确定删除该条评论?").setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                System.out.println(mData.get(position - 1).id);
                // Not stored in mMainRequest, unlike the list loads. position counts the list's
                // pull-down header row, so the comment is at position - 1.
                ChargeStationAPI.deleteComment(mData.get(position - 1).id, mResponseDelete);
            }
        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        }).show();

        // Returning false leaves the long press unconsumed.
        return false;
    }

    /**
     * There is no progress dialog or onEFinish here. On success, setupData reloads from page 1,
     * which resets paging and shows its own dialog.
     */
    private final EHttpResponse mResponseDelete = new EHttpResponse() {
        @Override
        public void onEResponse(String response) {
            JsonBase result = GsonUtils.toBean(JsonBase.class, response);
            if (handleResponseStatus(result)) {
                Toast.makeText(mContext, "删除成功", Toast.LENGTH_SHORT).show();
                setupData();
            }
        }

        @Override
        public void onEErrorResponse(VolleyError error) {
            // On failure only a toast appears, and the list stays as it was.
            Toast.makeText(mContext, R.string.common_tip_resultfail, Toast.LENGTH_SHORT).show();
        }
    };

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tj_error_view:
                // Tapping the error view retries the full first-page load.
                setupData();
                break;
            default:
                break;
        }
    }
}
