/*
 * Shows the signed-in user's collected charging points in a pull-to-refresh list, fetched ten at a
 * time through APIForOkhttp.getMyPointCollections. setupData runs the first load behind a progress
 * dialog and hands the result to mCallBack, the only success path that switches between the list,
 * the empty layout and the error layout. Pull-down reloads page 1 through mReloadCallBack, and
 * pull-up asks for the next page through mLoadMoreCallBack. All three callbacks share mData, which
 * the adapter reads directly, and mPageIndex; the first load runs again when the error layout is
 * tapped and whenever the activity restarts.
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
import com.lanmevia.chargestation.adapter.PointListAdapter;
import com.lanmevia.chargestation.api.APIForOkhttp;
import com.lanmevia.chargestation.base.BaseActivity;
import com.lanmevia.chargestation.bean.JsonCollectStation;
import com.lanmevia.chargestation.bean.JsonPointsOverview;
import com.lanmevia.chargestation.util.GsonUtils;
import com.lanmevia.chargestation.util.UIUtil;
import com.zhy.http.okhttp.callback.Callback;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

/**
 * 我的收藏
 *
 */
public class ActivityMyFavorite extends BaseActivity implements View.OnClickListener {

	private final static String TAG = ActivityMyFavorite.class.getSimpleName();

	public static final int PAGE_SIZE = 10;

	private Context mContext;

	private LinearLayout mLayoutEmpty;
	private LinearLayout mLayoutError;
	private PullToRefreshListView mListView;
	private PointListAdapter mAdapter;
	/**
	 * Backing list given to the adapter in setupView; callbacks change it in place and then call
	 * notifyDataSetChanged, so it must not be swapped for a new list.
	 */
	private List<JsonPointsOverview> mData;

	/**
	 * Highest page already merged into mData. Full loads reset it to 1, and load-more raises it
	 * only on a non-empty page: after pages 1 and 2 it is 2, so the next pull-up requests page 3.
	 */
	private int mPageIndex = 1;

	private Callback<String> mCallBack = new StringCallback() {
		@Override
		public void onError(Call call, Exception e, int id) {
			UIUtil.showNetError(mLayoutEmpty, mLayoutError);
			mListView.setVisibility(View.GONE);
		}

		@Override
		public void onResponse(String response, int id) {
			JsonCollectStation result = GsonUtils.toBean(JsonCollectStation.class, response);
			if (handleResponseStatus(result)) {
				mData.clear();
				mPageIndex = 1;
				// A missing or empty point list counts as no favourites and shows the empty layout
				// instead of the list.
				if(result.data.points != null && result.data.points.size()>0){

					mData.addAll(result.data.points);

					UIUtil.hideAll(mLayoutEmpty,mLayoutError);
					mListView.setVisibility(View.VISIBLE);
				}else{
					UIUtil.showEmpty(mLayoutEmpty,mLayoutError);
					mListView.setVisibility(View.GONE);
				}
				mAdapter.notifyDataSetChanged();
			}
		}

		@Override
		public void onAfter(int id) {
			super.onAfter(id);
			// onAfter follows both success and failure, so the dialog opened in setupData closes
			// either way.
			dismissMyProgressDialog();
		}
	};
	
	/**
	 * Pull-down handler: replaces mData with page 1 and leaves the empty and error layouts as they
	 * are.
	 */
	private Callback<String> mReloadCallBack = new StringCallback() {
		@Override
		public void onError(Call call, Exception e, int id) {
			UIUtil.showNetError(mLayoutEmpty,mLayoutError);
			mListView.setVisibility(View.GONE);
		}

		@Override
		public void onResponse(String response, int id) {
			JsonCollectStation result = GsonUtils.toBean(JsonCollectStation.class, response);
			if (handleResponseStatus(result)) {
				mData.clear();
				mPageIndex = 1;
				if(result.data.points != null && result.data.points.size()>0){
					mData.addAll(result.data.points);
				}
				mAdapter.notifyDataSetChanged();
			}
		}

		@Override
		public void onAfter(int id) {
			super.onAfter(id);
			// Ends the pull animation started by the gesture, whatever the outcome.
			mListView.onRefreshComplete();
		}
	};
	
	private Callback<String> mLoadMoreCallBack = new StringCallback() {
		@Override
		public void onError(Call call, Exception e, int id) {
			// A failed page leaves mPageIndex unchanged, so the next pull-up asks for the same
			// page again.
			Toast.makeText(mContext, R.string.common_tip_resultfail, Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onResponse(String response, int id) {
			JsonCollectStation result = GsonUtils.toBean(JsonCollectStation.class, response);
			if (handleResponseStatus(result)) {
				if(result.data.points != null && result.data.points.size()>0){
					mPageIndex++;
					mData.addAll(result.data.points);
					mAdapter.notifyDataSetChanged();
				} else {
					// An empty page means the end was reached; mPageIndex stays where it is and
					// only a toast is shown.
					Toast.makeText(mContext, R.string.common_tip_rusult_nomoredata, Toast.LENGTH_SHORT).show();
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
		if (mLayoutError != null) {
			mLayoutError.setOnClickListener(this);
		}

		mData = new ArrayList<>();
		mAdapter = new PointListAdapter(mContext, mData);
		mAdapter.setLongClickCancelCollection(true);

		mListView = (PullToRefreshListView) findViewById(R.id.pullToRefreshListView);
		if (mListView != null) {
			// BOTH turns on pull-down reload and pull-up paging for the same list.
			mListView.setMode(PullToRefreshBase.Mode.BOTH);
			mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
				@Override
				public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
					mRequest = APIForOkhttp.getMyPointCollections(1, PAGE_SIZE,mReloadCallBack);
				}

				@Override
				public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
					// Requests the page after the last merged one; mPageIndex itself changes only
					// in mLoadMoreCallBack.
					mRequest = APIForOkhttp.getMyPointCollections(mPageIndex + 1, PAGE_SIZE, mLoadMoreCallBack);
				}
			});
			mListView.setAdapter(mAdapter);
		}
	}

	private void setupData() {
		showMyProgressDialog(true, true, "加载中");
		mPageIndex = 1;
		mRequest = APIForOkhttp.getMyPointCollections(mPageIndex, PAGE_SIZE, mCallBack);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tj_error_view:
			setupData();
			break;
		}
	}

    @Override
    protected void onRestart() {
        super.onRestart();

        // Refetches page 1 with the progress dialog each time the screen comes back to the
        // foreground.
        setupData();
    }
}
