/*
 * Shows the user's upload records, loaded through ChargeStationAPI.getMyUploadPoints, as a list of
 * the otherPiles entries from the parsed JsonHistoryList. Loading starts in onResume, so the list
 * reloads each time the screen comes back to the front, for example after returning from
 * ActivityPointCollection. A cancelable progress dialog covers each load, and cancelling it aborts
 * the request and closes the screen. mRequest and mDialog hold the single load in progress, and a
 * new load or onDestroy drops the previous one first.
 */
package com.lanmevia.chargestation.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.lanmevia.chargestation.R;
import com.lanmevia.chargestation.adapter.GatherHistoryAdapter;
import com.lanmevia.chargestation.api.ChargeStationAPI;
import com.lanmevia.chargestation.base.EBaseActivity;
import com.lanmevia.chargestation.bean.JsonHistory;
import com.lanmevia.chargestation.bean.JsonHistoryList;
import com.lanmevia.chargestation.net.EHttpResponse;
import com.lanmevia.chargestation.util.GsonUtils;
import com.lanmevia.chargestation.util.UIUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * Desc：桩近集合记录
 * <br>
 * <p>
 *
 */
public class ActivityPointHistory extends AppCompatActivity implements View.OnClickListener{

	private Context mContext;
	private ListView mListView;
	private LinearLayout mLayoutEmpty;
	private LinearLayout mLayoutError;
	private GatherHistoryAdapter mAdatper;
	private List<JsonHistory> mData;

	private ProgressDialog mDialog;
	private StringRequest mRequest;
	/**
	 * Callback for each load started in setupData; onEFinish dismisses that load's progress
	 * dialog.
	 */
	private final EHttpResponse mResponse=new EHttpResponse() {


		@Override
		public void onEResponse(String response) {
			JsonHistoryList result = GsonUtils.toBean(JsonHistoryList.class, response);
			// The views change only when EBaseActivity.handleResponseStatus accepts the parsed
			// result; otherwise they stay as they were.
			if (EBaseActivity.handleResponseStatus(ActivityPointHistory.this, result)) {

				UIUtil.hideAll(mLayoutEmpty,mLayoutError);
				mListView.setVisibility(View.VISIBLE);

				// mData is the list the adapter was built on in setupView, so it is cleared and
				// refilled in place rather than replaced.
				mData.clear();

				// A null otherPiles switches to the empty view; an empty but non-null list keeps
				// the list visible with no rows.
				if (result.otherPiles != null) {
					mData.addAll(result.otherPiles);
				}else {
					UIUtil.showEmpty(mLayoutEmpty,mLayoutError);
					mListView.setVisibility(View.GONE);
				}

				mAdatper.notifyDataSetChanged();

			}
		}

		@Override
		public void onEErrorResponse(VolleyError error) {
			UIUtil.showNetError(mLayoutEmpty,mLayoutError);
			mListView.setVisibility(View.GONE);
		}

		@Override
		public void onEFinish() {
			super.onEFinish();
			if (mDialog!=null) {
				mDialog.dismiss();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_point_history);

		mContext=this;

		setupView();

	}

	private void setupView() {
		mLayoutEmpty = (LinearLayout) findViewById(R.id.layout_empty);

		mLayoutError = (LinearLayout) findViewById(R.id.tj_error_view);
		mLayoutError.setOnClickListener(this);

		mListView = (ListView) findViewById(R.id.listview);
		mData = new ArrayList<JsonHistory>();
		mAdatper = new GatherHistoryAdapter(mContext,mData);
		mListView.setAdapter(mAdatper);

		findViewById(R.id.toolbar_back).setOnClickListener(this);
		findViewById(R.id.textview_add).setOnClickListener(this);
		findViewById(R.id.textview_new).setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Loading here rather than in onCreate refreshes the records every time the activity
		// resumes.
		setupData();
	}

	@Override
	protected void onDestroy() {
		// A cancelled Volley request does not deliver its response, so the callbacks will not run
		// against the destroyed activity.
		cancelCurrentRequest();
		if (mDialog!=null) {
			mDialog.dismiss();
		}
		super.onDestroy();
	}

	private void setupData(){

		// Any earlier dialog and request are dropped first, so a retry from the error view never
		// leaves two loads or two dialogs running.
		if (mDialog!=null) {
			mDialog.dismiss();
		}
		cancelCurrentRequest();

		// Indeterminate and cancelable with back; an outside touch is turned off just below, so
		// only back cancels it.
		mDialog=ProgressDialog.show(mContext, null, "加载中...", true, true, new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				cancelCurrentRequest();
				finish();
			}
		});
		mDialog.setCanceledOnTouchOutside(false);

		// The returned request is kept only so it can be cancelled later.
		mRequest = ChargeStationAPI.getMyUploadPoints(mResponse);

	}

	private void cancelCurrentRequest() {
		if (mRequest!=null) {
			mRequest.cancel();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.toolbar_back:finish();break;
		// The add and new buttons both open ActivityPointCollection.
		case R.id.textview_add:
		case R.id.textview_new:
			Intent intent = new Intent(this, ActivityPointCollection.class);
			startActivity(intent);
			break;
		// Tapping the error view retries the load.
		case R.id.tj_error_view:
			setupData();
			break;
		}
	}
}
