/*
 * Shows one charging point, whose id arrives in the "Id" extra, in three tabs (detail, piles,
 * comments) on a ViewPager backed by PointDetailAdapter. Loading runs as a chain: the detail
 * callback starts the pile request, and the pile callback starts the favourites request, but only
 * when a token exists. Each request is stored in mRequest. If the detail request fails, the screen
 * closes. Toolbar menu 1 toggles the favourite state optimistically and menu 2 shares the point.
 * Every favourite change is returned to the caller through setResult under JsonPointsOverview.KEY.
 */
package com.lanmevia.chargestation.activity.pile;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Toast;

import com.lanmevia.chargestation.AppContext;
import com.lanmevia.chargestation.R;
import com.lanmevia.chargestation.adapter.PointDetailAdapter;
import com.lanmevia.chargestation.api.APIForOkhttp;
import com.lanmevia.chargestation.base.BaseActivity;
import com.lanmevia.chargestation.bean.JsonCollectStation;
import com.lanmevia.chargestation.bean.JsonIdPoint;
import com.lanmevia.chargestation.bean.JsonPile;
import com.lanmevia.chargestation.bean.JsonPointsOverview;
import com.lanmevia.chargestation.fragment.FragmentPiles;
import com.lanmevia.chargestation.fragment.FragmentPointDetail;
import com.lanmevia.chargestation.util.GsonUtils;
import com.lanmevia.chargestation.util.OtherUtil;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

public class ActivityPointDetail extends BaseActivity implements View.OnClickListener {
    /**
     * Tab positions; they match the addTab order and are used by setPileCount and setCommentCount
     * to retitle tabs.
     */
    public static final int POINT_DETAIL = 0, POINT_PILES = 1, POINT_COMMENT = 2;

    private Context mContext;

    private PointDetailAdapter mAdapter;
    private TabLayout mTabLayout;
    private int mPointId;

    /**
     * mCollectData is this point's entry from the favourites list, or mPointData when none was
     * found before a toggle; mPointData comes from the detail response.
     */
    private JsonPointsOverview mCollectData;
    private JsonPointsOverview mPointData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_point_detail);
        mContext = this;
        setupView();
        setupData();
    }

    private void setupView() {
        // -1 when the extra is missing; it is still passed to the adapter and the requests.
        mPointId = getIntent().getIntExtra("Id", -1);

        setupToolBar2();

        // 收藏
        mToolbar2.getImageMenu1().setVisibility(View.VISIBLE);
        mToolbar2.getImageMenu1().setOnClickListener(this);

        // 分享
        mToolbar2.getImageMenu2().setVisibility(View.VISIBLE);
        mToolbar2.getImageMenu2().setImageResource(R.drawable.btn_map_share_normal);
        mToolbar2.getImageMenu2().setOnClickListener(this);

        mTabLayout = (TabLayout) findViewById(R.id.tablayout);
        ViewPager mViewPager = (ViewPager) findViewById(R.id.charge_point_pager);
        mAdapter = new PointDetailAdapter(getSupportFragmentManager(), mPointId, 0, 0);

        mTabLayout.setTabMode(TabLayout.MODE_FIXED);
        mTabLayout.addTab(mTabLayout.newTab().setText("详情"));
        mTabLayout.addTab(mTabLayout.newTab().setText("电桩"));
        mTabLayout.addTab(mTabLayout.newTab().setText("评论"));
        if (null != mViewPager) {
            mViewPager.setAdapter(mAdapter);
            mTabLayout.setupWithViewPager(mViewPager);
            // A limit of 3 exceeds the two neighbours any of the three pages can have, so no page
            // is destroyed while swiping.
            mViewPager.setOffscreenPageLimit(3);

            // "point_detail_index" picks the opening tab, defaulting to the detail tab.
            int index = getIntent().getIntExtra("point_detail_index", 0);
            mViewPager.setCurrentItem(index);
        }
    }

    private void setupData() {
        // The dialog is dismissed by the pile or favourites callback's onAfter; if the detail
        // request fails, the activity finishes instead.
        showMyProgressDialog(true, true, "加载中...");
        mRequest = APIForOkhttp.getPointDetail(mPointId, mStationCallback);
    }

    private com.zhy.http.okhttp.callback.Callback<String> mStationCallback = new StringCallback() {
        @Override
        public void onError(Call call, Exception e, int id) {
            Toast.makeText(mContext, R.string.common_tip_resultfail, Toast.LENGTH_SHORT).show();
            finish();
        }

        @Override
        public void onResponse(String response, int id) {
            JsonIdPoint result = GsonUtils.toBean(JsonIdPoint.class, response);
            // Only a result accepted by handleResponseStatus fills the pile tab title and detail
            // fragment and moves on to the pile request; otherwise the screen closes.
            if (handleResponseStatus(result)) {
                bindView(result.points);
                // detail fragment
                FragmentPointDetail detailFragment = (FragmentPointDetail) mAdapter.getItem(0);
                detailFragment.notifyDataCallback(result.points);

                mRequest = APIForOkhttp.getPileList(mPointId, mPileCallback);
            } else {
                Toast.makeText(mContext, "数据错误！", Toast.LENGTH_SHORT).show();
                finish();
            }
        }

        @Override
        public void onAfter(int id) {
            super.onAfter(id);
        }
    };

    private com.zhy.http.okhttp.callback.Callback<String> mPileCallback = new StringCallback() {
        @Override
        public void onError(Call call, Exception e, int id) {
            Toast.makeText(mContext, R.string.common_tip_resultfail, Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onResponse(String response, int id) {
            JsonPile result = GsonUtils.toBean(JsonPile.class, response);
            // Position 1 of the adapter is cast to FragmentPiles, matching POINT_PILES.
            FragmentPiles pilesFragment = (FragmentPiles) mAdapter.getItem(1);
            pilesFragment.notifyDataCallback(result.data);

            // 查询收藏
            AppContext appContext = AppContext.getInstance();
            // Without a token mCollectData stays null, so the favourite icon keeps its initial
            // image.
            if (appContext.getToken() != null) {
                mRequest = APIForOkhttp.getPointsCollect(mCollectCallBack);
            }
        }

        @Override
        public void onAfter(int id) {
            super.onAfter(id);
            // Runs after success or error, so the loading dialog from setupData always ends here
            // once the pile request completes.
            dismissMyProgressDialog();
        }
    };

    private com.zhy.http.okhttp.callback.Callback<String> mCollectCallBack = new StringCallback() {
        @Override
        public void onError(Call call, Exception e, int id) {
            Toast.makeText(mContext, R.string.common_tip_resultfail, Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onResponse(String response, int id) {
            JsonCollectStation result = GsonUtils.toBean(JsonCollectStation.class, response);
            // An empty favourites list leaves the icon unchanged and mCollectData null.
            if (result.data.points == null || result.data.points.size() <= 0) {
                return;
            }
            for (int i = 0; i < result.data.points.size(); i++) {
                // Picks the first favourite whose id equals this point's id; only a match updates
                // the icon.
                if (result.data.points.get(i).id == mPointId) {
                    mCollectData = result.data.points.get(i);
                    break;
                }
            }
            if (mCollectData != null) {
                bindCollectView(mCollectData);
            }
        }

        @Override
        public void onAfter(int id) {
            super.onAfter(id);
            dismissMyProgressDialog();
        }
    };

    private void bindCollectView(JsonPointsOverview data) {
        if (data.isCollection) {
            mToolbar2.getImageMenu1().setImageResource(R.drawable.btn_map_favorite_active);
        } else {
            mToolbar2.getImageMenu1().setImageResource(R.drawable.btn_map_favorite_normal);
        }
    }

    private void bindView(JsonPointsOverview data) {
        mPointData = data;
        // The same stationPileNum is passed as both total and idle count, so the tab title gets
        // equal figures.
        setPileCount(data.stationPileNum, data.stationPileNum);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1000 returning RESULT_OK reruns the whole loading chain.
        if (requestCode == 1000 && resultCode == RESULT_OK) {
            setupData();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void collectionPoint() {
        // If favourites were never loaded or did not contain this point, the detail data is used;
        // if that is also absent, the click is ignored.
        if (checkLogin(true)) {
            if (mCollectData == null) mCollectData = mPointData;
            if (mCollectData == null) return;
            // The icon and the flag switch at once; a failed request switches them back.
            final boolean collected = !mCollectData.isCollection;
            // collected is the target state. For example, isCollection false gives collected true,
            // so collectPoint is sent and the icon turns active; an error calls
            // updateCollectState(false).
            StringCallback callback = new StringCallback() {
                @Override
                public void onError(Call call, Exception e, int id) {
                    updateCollectState(!collected);
                    Toast.makeText(mContext, R.string.common_tip_resultfail, Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onResponse(String response, int id) {
                    // The response is parsed as JsonIdPoint only so that handleResponseStatus can
                    // judge its status.
                    if (!handleResponseStatus(GsonUtils.toBean(JsonIdPoint.class, response))) {
                        updateCollectState(!collected);
                    }
                }
            };
            // The request is chosen from the flag before updateCollectState flips it; flipping
            // first would send the opposite request.
            if (mCollectData.isCollection) {
                mRequest = APIForOkhttp.cancelCollectPoint(mPointId, callback);
            } else {
                mRequest = APIForOkhttp.collectPoint(mPointId, callback);
            }
            updateCollectState(collected);
        }
    }

    private void updateCollectState(boolean collected) {
        // mCollectData may be the same object as mPointData, so the detail data changes too. The
        // result is reset on every call, so a revert also reaches the caller.
        mCollectData.isCollection = collected;
        bindCollectView(mCollectData);
        Intent intent = new Intent();
        intent.putExtra(JsonPointsOverview.KEY, mCollectData);
        setResult(RESULT_OK, intent);
    }

    public void setCommentCount(int count) {
        // Public so that other code can retitle the comment tab with a count.
        mTabLayout.getTabAt(POINT_COMMENT).setText(PointDetailAdapter.getCompactNumberTitle("评论", count));
    }

    public void setPileCount(int total, int idleCount) {
        mTabLayout.getTabAt(POINT_PILES).setText(PointDetailAdapter.getCompactNumberTitle("电桩", total, idleCount));
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.imageview_menu_1) {
            collectionPoint();
        } else if (v.getId() == R.id.imageview_menu_2) {
            // Shares using the id and the name from the detail response.
            OtherUtil.share(mContext, mPointId, mPointData.name);
        }
    }
}
