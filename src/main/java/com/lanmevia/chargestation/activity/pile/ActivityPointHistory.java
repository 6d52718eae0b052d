/*
 * Shows the user's uploaded charging points in a list, loaded from the server each time the screen
 * resumes. setupData shows a cancelable progress dialog and starts the request, and the shared
 * mResponse callback fills mData, which the adapter reads. A parse that
 * BaseActivity.handleResponseStatus accepts refreshes the list or shows the empty layout, and a
 * network error shows the error layout. Tapping the error layout retries. Cancelling the dialog
 * aborts the request and closes the screen.
 */
package com.lanmevia.chargestation.activity.pile;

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
import com.lanmevia.chargestation.activity.user.ActivityPointCollection;
import com.lanmevia.chargestation.adapter.GatherHistoryAdapter;
import com.lanmevia.chargestation.api.ChargeStationAPI;
import com.lanmevia.chargestation.base.BaseActivity;
import com.lanmevia.chargestation.bean.JsonHistory;
import com.lanmevia.chargestation.bean.JsonHistoryList;
import com.lanmevia.chargestation.net.EHttpResponse;
import com.lanmevia.chargestation.util.GsonUtils;
import com.lanmevia.chargestation.util.UIUtil;

import java.util.ArrayList;
import java.util.List;

public class ActivityPointHistory extends AppCompatActivity implements View.OnClickListener {
    private Context mContext;
    private ListView mListView;
    private LinearLayout mLayoutEmpty, mLayoutError;
    /**
     * The adapter holds this same list, so responses clear and refill it in place and then notify
     * the adapter; replacing the object would detach it from the adapter.
     */
    private List<JsonHistory> mData;
    private GatherHistoryAdapter mAdapter;
    /**
     * Holds only the latest request, so only that one can be cancelled.
     */
    private StringRequest mRequest;
    private ProgressDialog mDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_point_history);
        mContext = this;
        setupView();
    }

    private void setupView() {
        mLayoutEmpty = (LinearLayout) findViewById(R.id.layout_empty);
        mLayoutError = (LinearLayout) findViewById(R.id.tj_error_view);
        // With no error view in the layout, the screen has no tap-to-retry.
        if (mLayoutError != null) {
            mLayoutError.setOnClickListener(this);
        }
        mListView = (ListView) findViewById(R.id.listview);
        mData = new ArrayList<>();
        mAdapter = new GatherHistoryAdapter(mContext, mData);
        mListView.setAdapter(mAdapter);
        findViewById(R.id.toolbar_back).setOnClickListener(this);
        findViewById(R.id.textview_add).setOnClickListener(this);
        findViewById(R.id.textview_new).setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads on every resume, so coming back from the collection screen shows new points.
        setupData();
    }

    @Override
    protected void onDestroy() {
        // Cancelling the Volley request here keeps a late response from being delivered to views
        // after destruction.
        cancelCurrentRequest();
        if (mDialog != null) {
            mDialog.dismiss();
        }
        super.onDestroy();
    }

    private void setupData() {
        // Dismissing and cancelling first leaves one dialog and one request in flight after a
        // retry or a repeat resume.
        if (mDialog != null) {
            mDialog.dismiss();
        }
        cancelCurrentRequest();
        // The dialog is indeterminate and cancelable; cancelling it with back aborts the load and
        // leaves the screen.
        mDialog = ProgressDialog.show(mContext, null, "加载中...", true, true, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                cancelCurrentRequest();
                finish();
            }
        });
        // Only the back key cancels; a touch outside the dialog does not.
        mDialog.setCanceledOnTouchOutside(false);
        mRequest = ChargeStationAPI.getMyUploadPoints(mResponse);
    }

    private void cancelCurrentRequest() {
        if (mRequest != null) {
            mRequest.cancel();
        }
    }

    private final EHttpResponse mResponse = new EHttpResponse() {
        @Override
        public void onEResponse(String response) {
            JsonHistoryList result = GsonUtils.toBean(JsonHistoryList.class, response);
            // The list changes only when handleResponseStatus returns true.
            if (BaseActivity.handleResponseStatus(ActivityPointHistory.this, result)) {
                UIUtil.hideAll(mLayoutEmpty, mLayoutError);
                mListView.setVisibility(View.VISIBLE);
                // Clearing first stops repeated loads from duplicating rows.
                mData.clear();
                if (result.otherPiles != null) {
                    mData.addAll(result.otherPiles);
                } else {
                    // A null otherPiles shows the empty layout, but a non-null empty list keeps
                    // the list visible with no rows.
                    UIUtil.showEmpty(mLayoutEmpty, mLayoutError);
                    mListView.setVisibility(View.GONE);
                }
                // Notified in both branches because the data was cleared either way.
                mAdapter.notifyDataSetChanged();
            }
        }

        @Override
        public void onEErrorResponse(VolleyError error) {
            // The error layout is clickable and retries via onClick.
            UIUtil.showNetError(mLayoutEmpty, mLayoutError);
            mListView.setVisibility(View.GONE);
        }

        @Override
        public void onEFinish() {
            super.onEFinish();
            // The dialog is closed when the request finishes.
            if (mDialog != null) {
                mDialog.dismiss();
            }
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.toolbar_back:
                finish();
                break;
            case R.id.textview_add:
            // Both buttons open the same point-collection screen.
            case R.id.textview_new:
                // 跳转到采点界面
                Intent intent = new Intent(this, ActivityPointCollection.class);
                startActivity(intent);
                break;
            case R.id.tj_error_view:
                setupData();
                break;
        }
    }
}
