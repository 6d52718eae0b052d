/*
 * Lists the piles of one charging point that can be booked and lets the user pick one to carry
 * into ActivityReservePileCommit. Each time the activity resumes, it reads the point id from the
 * launching intent, shows a cancelable loading dialog and requests the point detail. The shared
 * mResponse callback filters the returned piles into mData, which PileAdapter displays, and
 * switches between the list, empty and error views. The selection lives in mCurrentPile, set by
 * the response and by onItemChecked; Next passes it on, and a RESULT_OK from the commit screen
 * closes this one.
 */
package com.lanmevia.chargestation.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.lanmevia.chargestation.R;
import com.lanmevia.chargestation.adapter.PileAdapter;
import com.lanmevia.chargestation.api.ChargeStationAPI;
import com.lanmevia.chargestation.base.EBaseActivity;
import com.lanmevia.chargestation.bean.JsonPoint;
import com.lanmevia.chargestation.bean.JsonPointPile;
import com.lanmevia.chargestation.net.EHttpResponse;
import com.lanmevia.chargestation.util.GsonUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 描述： 预约桩 --> 选择桩
 */
public class ActivityReservePile extends EBaseActivity implements View.OnClickListener, PileAdapter.OnItemCheckedListener {

    public static final String TAG = ActivityReservePile.class.getSimpleName();
    private LinearLayout mLayoutEmpty;
    private LinearLayout mLayoutError;
    private ListView mListView;
    private TextView mNext;
    private List<JsonPointPile> mData;
    private PileAdapter mAdapter;
    public Context mContext;
    private ProgressDialog mDialog;
    /**
     * The pile that Next passes on; while it is null, Next shows a Snackbar instead of opening the
     * commit screen.
     */
    private JsonPointPile mCurrentPile = null;

    /**
     * Request code for the commit screen started from Next.
     */
    public static final int REQUEST_BOOKING = 376;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reserve_pile);
        setupView();
    }

    private void setupView() {
        setupToolBar2();
        mContext = this;
        mLayoutEmpty = (LinearLayout) findViewById(R.id.tj_empty_view);
        mLayoutError = (LinearLayout) findViewById(R.id.tj_error_view);
        mLayoutError.setOnClickListener(this);
        mListView = (ListView) findViewById(R.id.listview);
        mData = new ArrayList<>();
        mAdapter = new PileAdapter(this, mData, mListView, true);
        mAdapter.addOnItemCheckedListener(this);
        mListView.setAdapter(mAdapter);
        mNext = (TextView) findViewById(R.id.textview_next);
        mNext.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Loading here rather than in onCreate fetches the list again each time the user returns,
        // including after backing out of the commit screen.
        setupData();
    }

    private void setupData() {
        // -1 is the default when no "Id" extra was supplied, which ends the activity with a toast
        // before any request.
        int id = getIntent().getIntExtra("Id", -1);
        if (id == -1) {
            Toast.makeText(ActivityReservePile.this, "错误：无法获取参数!", Toast.LENGTH_SHORT).show();
            finish();
        } else {
            // Canceling the dialog aborts the pending request and leaves the screen; only back
            // cancels it, not an outside touch.
            mDialog = ProgressDialog.show(mContext, null, "加载中...", true, true, new DialogInterface.OnCancelListener() {

                @Override
                public void onCancel(DialogInterface dialog) {
                    cancelCurrentRequest();
                    finish();
                }
            });
            mDialog.setCanceledOnTouchOutside(false);
            mMainRequest = ChargeStationAPI.getPointDetail(id, mResponse);
        }
    }

    /**
     * One callback object serves every load, so a retry from the error view reuses the same
     * filtering and view switching.
     */
    private final EHttpResponse mResponse = new EHttpResponse() {

        @Override
        public void onEResponse(String response) {
            JsonPoint result = GsonUtils.toBean(JsonPoint.class, response);
            if (handleResponseStatus(result)) {
                if (result.pointDetails != null) {
                    // Cleared before refilling so repeated loads on resume do not duplicate piles.
                    mData.clear();
                    mNext.setBackgroundResource(R.drawable.bg_main_button_lg_sprite_2);
                    // A pile is kept only if it is enabled, bookable, its pileType is none of 1, 4
                    // or 5, and its pileStatue equals 3. For example, an enabled, bookable pile of
                    // type 2 with status 3 is kept, while the same pile with status 2 is dropped.
                    for (JsonPointPile pile : result.pointDetails) {
                        // 只保留可预约类型的桩
                        if (pile.isEnabled && pile.bookAvailable
                                && pile.pileType != 1
                                && pile.pileType != 5
                                && pile.pileType != 4) {
                            if (pile.pileStatue == 3) {
                                mData.add(pile);
                            }
                        }
                    }
                    // An empty result after filtering gets the same empty view as a missing
                    // pointDetails list, and Next takes the dark background in both cases.
                    if (mData.size() == 0) {// 没有可用的桩
                        mLayoutEmpty.setVisibility(View.VISIBLE);
                        mLayoutError.setVisibility(View.GONE);
                        mListView.setVisibility(View.GONE);
                        mNext.setBackgroundResource(R.drawable.bg_main_button_sm_black);
                    } else {
                        mLayoutEmpty.setVisibility(View.GONE);
                        mLayoutError.setVisibility(View.GONE);
                        mListView.setVisibility(View.VISIBLE);
                    }
                } else {
                    mLayoutEmpty.setVisibility(View.VISIBLE);
                    mLayoutError.setVisibility(View.GONE);
                    mListView.setVisibility(View.GONE);
                    mNext.setBackgroundResource(R.drawable.bg_main_button_sm_black);
                }
                // Runs after either branch, so the list redraws from mData whatever the outcome.
                mAdapter.notifyDataSetChanged();
                // The first kept pile is preselected so Next works without a tap. If none are
                // kept, mCurrentPile is cleared.
                if (result.pointDetails != null && mData.size() > 0) {// 默认选中第一个桩
                    mCurrentPile = mData.get(0);
                } else {
                    mCurrentPile = null;
                }
            }
        }

        @Override
        public void onEErrorResponse(VolleyError error) {
            // On a network error only the error view shows; tapping it calls setupData again.
            mLayoutEmpty.setVisibility(View.GONE);
            mLayoutError.setVisibility(View.VISIBLE);
            mListView.setVisibility(View.GONE);
            mNext.setBackgroundResource(R.drawable.bg_main_button_sm_black);
        }

        @Override
        public void onEFinish() {
            super.onEFinish();
            // The loading dialog from setupData is closed here rather than in the two outcome
            // methods.
            mDialog.dismiss();
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.textview_next: {
                if (mCurrentPile == null) {
                    // 提示
                    Snackbar.make(mListView, "必须选择一个电桩", Snackbar.LENGTH_SHORT).show();
                } else {
                    Intent intent = new Intent(this, ActivityReservePileCommit.class);
                    intent.putExtra(JsonPointPile.KEY, mCurrentPile);
                    startActivityForResult(intent, REQUEST_BOOKING);
                }
                break;
            }
            case R.id.tj_error_view:
                setupData();
                break;
        }
    }

    @Override
    public void onItemChecked(JsonPointPile item) {
        // Called by PileAdapter when the user checks a row, replacing the default first-pile
        // choice.
        mCurrentPile = item;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK closes this screen; any other result leaves it open, and onResume then
        // reloads the list.
        if (resultCode == RESULT_OK) {
            // 操作成功，关闭当前界面
            finish();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
