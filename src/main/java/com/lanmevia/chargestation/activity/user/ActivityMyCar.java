/*
 * Shows the user's vehicle certification records in a swipe-to-refresh list and lets the user add,
 * edit or delete them. Both the first load and each swipe call ChargeStationAPI.getCertification
 * with mResponse. mResponse refills the shared mList, notifies MyCarAdapter and switches between
 * the list, the empty view and the network-error view. Adding or editing opens
 * ActivityCertification, and returning from the add flow reloads the list. A delete runs behind a
 * cancellable progress dialog, and a successful delete triggers the same reload. Each request is
 * kept in mMainRequest from BaseActivity.
 */
package com.lanmevia.chargestation.activity.user;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.lanmevia.chargestation.R;
import com.lanmevia.chargestation.adapter.MyCarAdapter;
import com.lanmevia.chargestation.api.ChargeStationAPI;
import com.lanmevia.chargestation.base.BaseActivity;
import com.lanmevia.chargestation.bean.JsonBase;
import com.lanmevia.chargestation.bean.JsonCertification;
import com.lanmevia.chargestation.bean.JsonCertificationList;
import com.lanmevia.chargestation.net.EHttpResponse;
import com.lanmevia.chargestation.util.GlobalResult;
import com.lanmevia.chargestation.util.GsonUtils;
import com.lanmevia.chargestation.util.UIUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的车辆列表
 */
public class ActivityMyCar extends BaseActivity implements AdapterView.OnItemClickListener,
        AdapterView.OnItemLongClickListener, View.OnClickListener {
    private Context mContext;

    private LinearLayout mLayoutEmpty;
    private LinearLayout mLayoutError;
    private ListView mListView;
    private ProgressDialog mDialog;

    private List<JsonCertification> mList;
    private MyCarAdapter mAdapter;

    /**
     * Handles list loads from setupData and from swipe refresh. The not-found status is checked
     * before handleResponseStatus, so it is shown as an empty list instead of going through the
     * generic status handling.
     */
    private final EHttpResponse mResponse = new EHttpResponse() {
        @Override
        public void onEResponse(String response) {
            // Any reply from the server hides the error view and shows the ListView before the
            // body is checked.
            mLayoutError.setVisibility(View.GONE);
            mListView.setVisibility(View.VISIBLE);

            JsonCertificationList result = GsonUtils.toBean(JsonCertificationList.class, response);
            if (result != null && result.status == GlobalResult.OBJECT_NOT_FOUND.getStatus()) {
                mList.clear();
                UIUtil.showEmpty(mLayoutEmpty, mLayoutError);
                mSwipeRL.setVisibility(View.GONE);

                mAdapter.notifyDataSetChanged();
            } else if (BaseActivity.handleResponseStatus(ActivityMyCar.this, result)) {
                mList.clear();
                // A non-empty list shows the swipe layout; zero entries show the empty view, the
                // same as the not-found case.
                if (result.owenerInfos.size() > 0) {
                    mList.addAll(result.owenerInfos);
                    UIUtil.hideAll(mLayoutEmpty, mLayoutError);
                    mSwipeRL.setVisibility(View.VISIBLE);
                } else {
                    UIUtil.showEmpty(mLayoutEmpty, mLayoutError);
                    mSwipeRL.setVisibility(View.GONE);
                }
                mAdapter.notifyDataSetChanged();
            }
        }

        @Override
        public void onEErrorResponse(VolleyError error) {
            // The swipe layout is hidden so the error view shows through; tapping the error view
            // retries via setupData.
            UIUtil.showNetError(mLayoutEmpty, mLayoutError);
            mSwipeRL.setVisibility(View.GONE);
        }

        @Override
        public void onEFinish() {
            super.onEFinish();
            // Stops the spinner, whether it was started by setupData or by the user's pull.
            mSwipeRL.setRefreshing(false);
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_car);
        mContext = this;
        // setupView must run first, because setupData posts to mSwipeRL, which is only looked up
        // in setupView.
        setupView();
        setupData();
    }

    private SwipeRefreshLayout mSwipeRL;

    private void setupView() {
        mSwipeRL = (SwipeRefreshLayout) findViewById(R.id.swipeRL);
        if (mSwipeRL != null) {
            mSwipeRL.setColorSchemeResources(R.color.tj_theme);
        }

        mList = new ArrayList<>();
        mListView = (ListView) findViewById(R.id.my_car_listview);
        mLayoutEmpty = (LinearLayout) findViewById(R.id.layout_empty);
        mLayoutError = (LinearLayout) findViewById(R.id.tj_error_view);
        if (mLayoutError != null) {
            mLayoutError.setOnClickListener(this);
        }

        mAdapter = new MyCarAdapter(mList, mContext);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(this);
        mListView.setOnItemLongClickListener(this);

        findViewById(R.id.toolbar_back).setOnClickListener(this);
        findViewById(R.id.textview_add).setOnClickListener(this);
        findViewById(R.id.textview_new).setOnClickListener(this);

        // A user pull reissues the same load; SwipeRefreshLayout already shows its own spinner, so
        // setRefreshing is not called here.
        mSwipeRL.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                mMainRequest = ChargeStationAPI.getCertification(mResponse);
            }
        });
    }

    private void setupData() {
        // Posting defers the call to the UI thread's queue after the view is attached, where
        // setRefreshing(true) takes effect. setupData is also the reload path for the error view,
        // the add flow and deletions.
        mSwipeRL.post(new Runnable() {
            @Override
            public void run() {
                mSwipeRL.setRefreshing(true);
                mMainRequest = ChargeStationAPI.getCertification(mResponse);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.toolbar_back:
                finish();
                break;
            case R.id.textview_add:
            case R.id.textview_new:
                addCarCertification();
                break;
            case R.id.tj_error_view:
                setupData();
                break;
            default:
                break;
        }
    }

    private void addCarCertification() {
        // The limit of 20 is checked against the records currently loaded in mList.
        if (mList.size() == 20) {
            Toast.makeText(mContext, "最多只能上传20条认证信息", Toast.LENGTH_SHORT).show();
            return;
        }

        Intent intent = new Intent(mContext, ActivityCertification.class);
        // For adding, "modify" is passed as the string "false"; editing instead passes
        // "key_action" 2 together with the record (see onItemClick).
        intent.putExtra("modify", "false");
        startActivityForResult(intent, 9527);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Reloads for request 9527 whatever the resultCode is, so a cancelled add also refreshes
        // the list.
        if (requestCode == 9527) {
            setupData();
        }
    }

    private void showProgressDialog() {
        // A new dialog is created only when none is showing, so repeated deletes do not stack
        // dialogs. It is cancelable, and cancelling it calls cancelCurrentRequest and closes this
        // screen.
        if (mDialog == null || !mDialog.isShowing()) {
            mDialog = ProgressDialog.show(mContext, null, "加载中...", true, true, new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    cancelCurrentRequest();
                    finish();
                }
            });
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        JsonCertification msg = mList.get(position);
        if (msg.checkStatus == 1) { //只能修改 审核失败 的数据
            Intent intent = new Intent(mContext, ActivityCertification.class);
            intent.putExtra("key_action", 2);
            // The whole record bean travels in the intent, so the edit screen starts from the
            // loaded values.
            intent.putExtra("JsonCertification", msg);
            startActivity(intent);
        } else {
            Snackbar.make(view, "只能修改 审核失败 的数据！", Snackbar.LENGTH_SHORT).show();
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> adapterView, final View view, final int position, long l) {
        final JsonCertification msg = mList.get(position);

        new AlertDialog.Builder(mContext).setMessage("你确定要删除该数据吗？").setNegativeButton(R.string.common_cancel, null)
                .setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog1, int which) {
                        if (msg.checkStatus == 3 || msg.checkStatus == 1) {
                            deleteCertification(msg.id);
                        } else {
                            Snackbar.make(view, "审核中的数据不能删除！", Snackbar.LENGTH_SHORT).show();
                        }
                    }
                }).create().show();
        return true;
    }

    private void deleteCertification(int id) {
        // The dialog opened here is dismissed in mResponseDelete.onEFinish.
        showProgressDialog();
        mMainRequest = ChargeStationAPI.deleteCertification(id, mResponseDelete);
    }

    /**
     * On success, the list is reloaded from the server instead of removing the row locally.
     */
    private final EHttpResponse mResponseDelete = new EHttpResponse() {
        @Override
        public void onEResponse(String response) {
            JsonBase result = GsonUtils.toBean(JsonBase.class, response);
            if (handleResponseStatus(result)) {
                setupData();
                Toast.makeText(mContext, "删除成功", Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onEErrorResponse(VolleyError error) {
            Snackbar.make(mListView, "删除失败：网络错误或服务器无响应！", Snackbar.LENGTH_SHORT).show();
        }

        @Override
        public void onEFinish() {
            // Null-checked because mDialog exists only after showProgressDialog has run; it is
            // dismissed before the base finish handling.
            if (mDialog != null) {
                mDialog.dismiss();
            }
            super.onEFinish();
        }
    };
}
