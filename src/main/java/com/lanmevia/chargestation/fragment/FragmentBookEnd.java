/*
 * Lists the user's finished bookings in a pull-to-refresh list, fetched page by page and filtered
 * to items whose isOver is 1. onCreateView builds the views, then setupData opens a progress
 * dialog and requests page 1 through mCallBack. Pulling down reloads page 1 through
 * mReloadCallBack, and pulling up asks for the page after mPageIndex through mLoadMoreCallBack.
 * All three callbacks write into the shared mData list behind the adapter, and tapping the error
 * view repeats the first load.
 */
package com.lanmevia.chargestation.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.android.volley.toolbox.StringRequest;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lanmevia.chargestation.R;
import com.lanmevia.chargestation.adapter.BookHistoryAdapter;
import com.lanmevia.chargestation.api.APIForOkhttp;
import com.lanmevia.chargestation.base.BaseActivity;
import com.lanmevia.chargestation.bean.JsonMyBooking;
import com.lanmevia.chargestation.bean.JsonMyBookingItem;
import com.lanmevia.chargestation.util.GsonUtils;
import com.lanmevia.chargestation.util.UIUtil;
import com.zhy.http.okhttp.callback.Callback;
import com.zhy.http.okhttp.callback.StringCallback;
import com.zhy.http.okhttp.request.RequestCall;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

public class FragmentBookEnd extends Fragment implements View.OnClickListener {

    /**
     * Items requested per page; fewer rows may appear because entries with isOver other than 1 are
     * dropped.
     */
    public static final int PAGE_SIZE = 10;

    public View mView;
    private Context mContext;
    private StringRequest mRequest;

    private LinearLayout mLayoutEmpty;
    private LinearLayout mLayoutError;
    private PullToRefreshListView mListView;
    private BookHistoryAdapter mAdapter;
    private List<JsonMyBookingItem> mData;
    private ProgressDialog mDialog;
    /**
     * Last server page that added rows; it starts at 1 and only the load-more path moves it
     * forward.
     */
    private int mPageIndex = 1;
    protected RequestCall mOkRequest;

    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState ) {
        mView = inflater.inflate(R.layout.fragment_book_end, container, false);

        // setupView must run first because it creates mData, the adapter and the list that the
        // callbacks started by setupData write to.
        setupView();
        setupData();

        return mView;
    }


    public void setupView() {
        mContext = getActivity();

        mLayoutEmpty = (LinearLayout) mView.findViewById(R.id.tj_empty_view);

        mLayoutError = (LinearLayout) mView.findViewById(R.id.tj_error_view);
        mLayoutError.setOnClickListener(this);

        // The adapter holds this same list object, so the callbacks mutate it in place and call
        // notifyDataSetChanged rather than replacing it.
        mData = new ArrayList<>();
        mAdapter = new BookHistoryAdapter(mContext, mData);
        mListView = (PullToRefreshListView) mView.findViewById(R.id.pullToRefreshListView);
        // BOTH enables pull-down reload and pull-up paging, handled by the two listener methods
        // below.
        mListView.setMode(PullToRefreshBase.Mode.BOTH);
        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh( PullToRefreshBase<ListView> refreshView ) {
                mPageIndex = 1;
                mOkRequest= APIForOkhttp.getMyBespeak(1, PAGE_SIZE, mReloadCallBack);
            }


            @Override
            public void onPullUpToRefresh( PullToRefreshBase<ListView> refreshView ) {
                // mPageIndex is not bumped here: with mPageIndex 2 this requests page 3, and only
                // a response that adds rows sets it to 3.
                mOkRequest= APIForOkhttp.getMyBespeak(mPageIndex + 1, PAGE_SIZE, mLoadMoreCallBack);
            }
        });

        mListView.setAdapter(mAdapter);
    }


    public void setupData() {

        //显示等待对话框
        mDialog = ProgressDialog.show(mContext, null, "加载中...", true, true,
                new DialogInterface.OnCancelListener() {

                    @Override
                    public void onCancel( DialogInterface dialog ) {
                        if (mRequest != null)
                            mRequest.cancel();

                    }
                });
        // Back-press can still cancel the dialog because cancelable is true, but touches outside
        // it cannot.
        mDialog.setCanceledOnTouchOutside(false);

        //加载第一页数据
        mPageIndex = 1;
        mOkRequest=APIForOkhttp.getMyBespeak(mPageIndex, PAGE_SIZE, mCallBack);

    }


    private Callback<String> mCallBack = new StringCallback() {

        @Override
        public void onError(Call call, Exception e, int id) {
            // A failed first load hides the list and shows the error view, whose click runs
            // setupData again.
            UIUtil.showNetError(mLayoutEmpty, mLayoutError);
            mListView.setVisibility(View.GONE);
        }


        @Override
        public void onResponse(String response, int id) {
            JsonMyBooking mResults = GsonUtils.toBean(JsonMyBooking.class, response);
            if (BaseActivity.handleResponseStatus(getActivity(), mResults)) {
                // Clears before filtering so a retried first load replaces rows instead of
                // appending them; for a page of 10 where 4 have isOver 1, the list shows 4 rows.
                mData.clear();
                for (int i = 0; i < mResults.data.items.size(); i++) {
                    if (mResults.data.items.get(i).isOver == 1)
                        mData.add(mResults.data.items.get(i));
                }
                //没有历史记录
                if (mData.size() <= 0) {
                    // When page 1 holds no finished bookings, the empty view replaces the list.
                    UIUtil.showEmpty(mLayoutEmpty, mLayoutError);
                    mListView.setVisibility(View.GONE);
                } else {
                    //隐藏提示view
                    UIUtil.hideAll(mLayoutEmpty, mLayoutError);
                    mListView.setVisibility(View.VISIBLE);

                    mAdapter.notifyDataSetChanged();
                }
            }
        }


        @Override
        public void onAfter(int id) {
            super.onAfter(id);
            // Runs after either outcome, stopping the pull indicator and closing the progress
            // dialog.
            mListView.onRefreshComplete();
            mDialog.dismiss();
        }
    };


    private Callback<String> mReloadCallBack = new StringCallback() {

        @Override
        public void onError(Call call, Exception e, int id) {
            UIUtil.showNetError(mLayoutEmpty, mLayoutError);
            mListView.setVisibility(View.GONE);
        }


        @Override
        public void onResponse(String response, int id) {
            JsonMyBooking mResults = GsonUtils.toBean(JsonMyBooking.class, response);
            if (BaseActivity.handleResponseStatus(getActivity(), mResults)) {
                // Pull-down discards all loaded pages and starts again from page 1, matching the
                // mPageIndex reset in onPullDownToRefresh.
                mData.clear();
                for (int i = 0; i < mResults.data.items.size(); i++) {
                    if (mResults.data.items.get(i).isOver == 1)
                        mData.add(mResults.data.items.get(i));
                }
                if (mData != null && mData.size() > 0) {
                    mListView.setVisibility(View.VISIBLE);
                    UIUtil.hideAll(mLayoutEmpty, mLayoutError);
                    mAdapter.notifyDataSetChanged();
                } else {
                    // Notified even when the list is empty so rows from earlier pages disappear;
                    // the list stays visible and a toast reports no data instead of the empty
                    // view.
                    mAdapter.notifyDataSetChanged();
                    Toast.makeText(mContext, R.string.common_tip_rusult_nomoredata, Toast.LENGTH_SHORT).show();
                }
            }

            mDialog.dismiss();
        }


        @Override
        public void onAfter(int id) {
            super.onAfter(id);
            mListView.onRefreshComplete();
            mDialog.dismiss();
        }
    };


    private Callback<String> mLoadMoreCallBack = new StringCallback() {

        @Override
        public void onError(Call call, Exception e, int id) {
            // A failed page fetch only shows a toast; loaded rows and mPageIndex stay as they
            // were.
            Toast.makeText(mContext, R.string.common_tip_resultfail, Toast.LENGTH_SHORT).show();
        }


        @Override
        public void onResponse(String response, int id) {
            JsonMyBooking mResults = GsonUtils.toBean(JsonMyBooking.class, response);
            if (BaseActivity.handleResponseStatus(getActivity(), mResults)) {
                // The row count before appending decides whether this page added anything.
                int before = mData.size();
                for (int i = 0; i < mResults.data.items.size(); i++) {
                    if (mResults.data.items.get(i).isOver == 1)
                        mData.add(mResults.data.items.get(i));
                }
                if (mData.size() > before) {
                    // Advances only when at least one finished booking was appended. If every item
                    // on a page has isOver other than 1, mPageIndex stays the same, so the next
                    // pull-up requests that page number again.
                    mPageIndex++;
                    mListView.setVisibility(View.VISIBLE);
                    UIUtil.hideAll(mLayoutEmpty, mLayoutError);
                    mAdapter.notifyDataSetChanged();
                } else {
                    Toast.makeText(mContext, R.string.common_tip_rusult_nomoredata, Toast.LENGTH_SHORT).show();
                }

            }
            mDialog.dismiss();
        }


        @Override
        public void onAfter(int id) {
            super.onAfter(id);
            mListView.onRefreshComplete();
            mDialog.dismiss();
        }
    };


    // 重新加载
    @Override
    public void onClick( View v ) {
        // Only the error view is registered with this listener; a click there re-runs the whole
        // first load with a new progress dialog.
        switch (v.getId()) {
            case R.id.tj_error_view:
                setupData();
                break;
            default:
                break;
        }
    }
}
