/*
 * Lists the bookable piles of one charging point and passes the chosen pile, plus the index of its
 * first free gun, to ActivityReservePileCommit. Each onResume reads the point id from the "Id"
 * extra and requests the point details. mResponse filters the result into mData, which PileAdapter
 * displays. The adapter's checked item reaches mCurrentPile through onItemChecked. The next button
 * needs mCurrentPile to be set, and an OK result from the booking screen closes this screen as
 * well.
 */
package com.lanmevia.chargestation.activity.pile;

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
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import com.lanmevia.chargestation.R;
import com.lanmevia.chargestation.adapter.PileAdapter;
import com.lanmevia.chargestation.api.ChargeStationAPI;
import com.lanmevia.chargestation.base.BaseActivity;
import com.lanmevia.chargestation.bean.JsonPileInfor;
import com.lanmevia.chargestation.bean.JsonPoint;
import com.lanmevia.chargestation.bean.JsonPointPile;
import com.lanmevia.chargestation.net.EHttpResponse;
import com.lanmevia.chargestation.util.GsonUtils;

import java.util.ArrayList;
import java.util.List;

public class ActivityReservePile extends BaseActivity implements View.OnClickListener, PileAdapter.OnItemCheckedListener {
    public static final String TAG = ActivityReservePile.class.getSimpleName();
    /**
     * Request code used to start the booking screen; onActivityResult finishes this screen on
     * RESULT_OK without checking the code.
     */
    public static final int REQUEST_BOOKING = 0x178;
    public Context mContext;

    private ListView mListView;
    private PileAdapter mAdapter;
    /**
     * Shared with mAdapter, so it is cleared and refilled in place and then announced with
     * notifyDataSetChanged rather than replaced.
     */
    private List<JsonPileInfor> mData;

    private LinearLayout mLayoutEmpty;
    private LinearLayout mLayoutError;

    private ProgressDialog mDialog;

    private TextView mNext;
    /**
     * Pile handed to the booking screen. It becomes the first listed pile after each load, then
     * follows the adapter's checked item, and is null when nothing is listed.
     */
    private JsonPileInfor mCurrentPile;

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

        if (mLayoutError != null)
            mLayoutError.setOnClickListener(this);

        mListView = (ListView) findViewById(R.id.listview);
        mData = new ArrayList<>();
        mAdapter = new PileAdapter(this, mData, mListView, true);
        mAdapter.addOnItemCheckedListener(this);
        mListView.setAdapter(mAdapter);

        mNext = (TextView) findViewById(R.id.textview_next);

        if (mNext != null)
            mNext.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Loading here rather than in onCreate refreshes the list each time the screen returns to
        // the foreground, for example after coming back from the booking screen without booking.
        setupData();
    }

    private void setupData() {
        int id = getIntent().getIntExtra("Id", -1);
        // -1 is the getIntExtra fallback, so a missing id closes the screen before any request is
        // made.
        if (id == -1) {
            Toast.makeText(this, "错误：无法获取参数!", Toast.LENGTH_SHORT).show();
            finish();
        } else {
            // The dialog is cancelable: backing out of it cancels the pending request and closes
            // the screen. onEFinish dismisses it once the call ends.
            mDialog = ProgressDialog.show(mContext, null, "加载中...", true, true, new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    cancelCurrentRequest();
                    finish();
                }
            });

            //设定不可点击区域外取消Dialog
            mDialog.setCanceledOnTouchOutside(false);
            mMainRequest = ChargeStationAPI.getPointDetail(id, mResponse);
        }
    }

    private final EHttpResponse mResponse = new EHttpResponse() {
        @Override
        public void onEResponse(String response) {
            JsonPoint result = GsonUtils.toBean(JsonPoint.class, response);
            if (handleResponseStatus(result)) {
                if (result.pointDetails != null) {
                    mData.clear();
                    // The button starts in its active look and switches to the inactive look below
                    // when no bookable pile remains.
                    mNext.setBackgroundResource(R.drawable.bg_main_button_lg_sprite_2);
                    // Each pile also carries the fields of JsonPileInfor, which the list and the
                    // booking screen read.
                    JsonArray piles = new JsonParser().parse(response).getAsJsonObject().getAsJsonArray("pointDetails");
                    // Index i addresses both the typed list and the raw array, which relies on
                    // both holding the piles in the same order. Only piles passing every check are
                    // re-read as JsonPileInfor.
                    for (int i = 0; i < result.pointDetails.size(); i++) {
                        JsonPointPile pile = result.pointDetails.get(i);
                        if (pile.isEnabled && pile.bookAvailable && pile.pileType != 1
                                && pile.pileType != 5 && pile.pileType != 4 && pile.pileStatue == 3)
                            mData.add(new Gson().fromJson(piles.get(i), JsonPileInfor.class));
                    }

                    if (mData.size() == 0) {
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

                mAdapter.notifyDataSetChanged();
                // With no listed piles mCurrentPile becomes null, so the next button shows the
                // choose-a-pile Snackbar; otherwise the first listed pile is taken.
                mCurrentPile = result.pointDetails != null && mData.size() > 0 ? mData.get(0) : null;
            }
        }

        @Override
        public void onEErrorResponse(VolleyError error) {
            // A failed request shows the error view, whose click listener reruns setupData.
            mLayoutEmpty.setVisibility(View.GONE);
            mLayoutError.setVisibility(View.VISIBLE);
            mListView.setVisibility(View.GONE);
            mNext.setBackgroundResource(R.drawable.bg_main_button_sm_black);
        }

        @Override
        public void onEFinish() {
            super.onEFinish();
            mDialog.dismiss();
        }
    };


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tj_error_view:
                setupData();
                break;
            case R.id.textview_next:
                if (mCurrentPile == null) {
                    Snackbar.make(mListView, "必须选择一个电桩", Snackbar.LENGTH_SHORT).show();
                } else {
                    Intent intent = new Intent(this, ActivityReservePileCommit.class);
                    intent.putExtra(JsonPointPile.KEY, mCurrentPile);
                    // the pile's first free gun
                    int position = 0;
                    while (position < mCurrentPile.gunInfos.size() && mCurrentPile.gunInfos.get(position).status != 3) position++;
                    // The loop stops at the first gun whose status is 3. Reaching size means none
                    // matched: gun statuses [2,1] give position 2 == size, so the Snackbar shows
                    // and break leaves the switch without starting the booking screen.
                    if (position == mCurrentPile.gunInfos.size()) {
                        Snackbar.make(mListView, "该电桩没有空闲的充电枪", Snackbar.LENGTH_SHORT).show();
                        break;
                    }
                    // The booking screen reads this index back from the "position" extra to pick
                    // the gun.
                    intent.putExtra("position", position);
                    startActivityForResult(intent, REQUEST_BOOKING);
                }
                break;
        }
    }

    @Override
    public void onItemChecked(JsonPileInfor item) {
        mCurrentPile = item;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // An OK result from the booking screen closes this list too; any other result keeps it
        // open, and onResume reloads it.
        if (resultCode == RESULT_OK)
            finish();
        super.onActivityResult(requestCode, resultCode, data);
    }
}
