/*
 * Shows a list of map points fetched from the server, either as a full overview, as a keyword
 * search or as a nearby-only view, chosen by the launching intent. processIntent opens a loading
 * dialog and sends one request; its callback replaces mData with the raw points and starts
 * SelectPointsTask. The task works out each point's distance, applies the area radius, the
 * PointFilter model and the chosen sort, then binds the result through a fresh adapter. Three
 * header tabs open popups that change mIndexArea, mIndexOrder or mPointFilterModel and rerun the
 * task on mData without a new request. The empty, error and list views are toggled so only one of
 * them shows at a time.
 */
package com.lanmevia.chargestation.activity.pile;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.PaintDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.lanmevia.chargestation.AppContext;
import com.lanmevia.chargestation.R;
import com.lanmevia.chargestation.adapter.PointListAdapter;
import com.lanmevia.chargestation.adapter.TJDropdownAdapter;
import com.lanmevia.chargestation.api.APIForOkhttp;
import com.lanmevia.chargestation.bean.JsonPointsList;
import com.lanmevia.chargestation.bean.JsonPointsOverview;
import com.lanmevia.chargestation.bean.JsonSearchStation;
import com.lanmevia.chargestation.bll.PointFilter;
import com.lanmevia.chargestation.fragment.FragmentMap;
import com.lanmevia.chargestation.util.GlobalResult;
import com.lanmevia.chargestation.util.GsonUtils;
import com.lanmevia.chargestation.util.MapUtil;
import com.zhy.http.okhttp.callback.Callback;
import com.zhy.http.okhttp.callback.StringCallback;
import com.zhy.http.okhttp.request.RequestCall;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import okhttp3.Call;

public class ActivityPointList extends AppCompatActivity implements View.OnClickListener {
    public static final String TAG = ActivityPointList.class.getSimpleName();
    /**
     * KEY_MODEL holds one of the MODEL_* values and picks the request in processIntent; a missing
     * extra means MODEL_NORMAL. KEY_KEYWORD is read only for MODEL_KEYWORD.
     */
    public static final String KEY_MODEL = "key_model";
    public static final String KEY_KEYWORD = "key_keyword";
    public static final int MODEL_NORMAL = 0;
    public static final int MODEL_KEYWORD = 1;
    public static final int MODEL_NEARBY = 2;

    private Context mContext;
    private LinearLayout mLayoutEmpty, mLayoutError;
    private PopupWindow mPopWindow;
    private View mViewPopParent;
    private TextView mTextSearch;
    private ListView mListView;
    /**
     * Holds every point from the last successful response, unfiltered. The filtered list lives
     * only in SelectPointsTask and the adapter it builds, so any popup change refilters from this
     * list.
     */
    private List<JsonPointsOverview> mData;
    private PointListAdapter mAdapter;
    /**
     * Shared by the filter popup, which edits it, and SelectPointsTask, which reads it. setupData
     * replaces it, which clears earlier choices.
     */
    private PointFilter.PointFilterModel mPointFilterModel;

    private ProgressDialog mDialog;
    protected RequestCall mRequest;

    private static final String[] AREA_INFO_ARRAY = {"全部", "附近<font color='#999999'>（1公里以内）</font>", "较近<font color='#999999'>（10公里以内）</font>", "较远<font color='#999999'>（30公里以内）</font>"};
    /**
     * Parallel to AREA_INFO_ARRAY by index. Index 0 applies no radius; the other values are upper
     * bounds compared with item.distance.
     */
    private static final int[] AREA_VALUE_ARRAY = {0, 1000, 10000, 30000};
    private static final String[] SORT_INFO_ARRAY = {"距离远近（默认排序）", "空闲优先", "好评优先"};
    /**
     * mIndexArea indexes both area arrays. mIndexOrder picks the comparator in SelectPointsTask: 0
     * distance, 1 idle count, 2 mark.
     */
    private int mIndexArea = 0, mIndexOrder = 0;
    /**
     * Handles keyword-search responses, whose points sit under result.data rather than at the top
     * level as in mStationCallback.
     */
    private Callback<String> mSearchCallback = new StringCallback() {
        @Override
        public void onError(Call call, Exception e, int id) {
            // A failed call shows only the error view and leaves mData as it was.
            mLayoutError.setVisibility(View.VISIBLE);
            mLayoutEmpty.setVisibility(View.GONE);
            mListView.setVisibility(View.GONE);
        }
        @Override
        public void onResponse(String response, int id) {
            JsonSearchStation result = GsonUtils.toBean(JsonSearchStation.class, response);
            // An unparseable body changes neither mData nor the views; onAfter still closes the
            // dialog.
            if (result == null) {
                Toast.makeText(mContext, R.string.common_tip_resultnull, Toast.LENGTH_SHORT).show();
                return;
            }
            if (result.status == GlobalResult.OK.getStatus()) { //返回成功
                // Clearing first makes mData hold exactly this response's points.
                mData.clear();
                // -- 没有结果
                if (result.data.points.size() == 0) {
                    mLayoutError.setVisibility(View.GONE);
                    mLayoutEmpty.setVisibility(View.VISIBLE);
                    mListView.setVisibility(View.GONE);
                } else {
                    mLayoutError.setVisibility(View.GONE);
                    mLayoutEmpty.setVisibility(View.GONE);
                    mListView.setVisibility(View.VISIBLE);
                }

                mData.addAll(result.data.points);
                // The visibility set above is provisional: onPostExecute sets it again from the
                // filtered count. A non-empty response that filters down to nothing therefore ends
                // on the empty view.
                doPointFilter();
                mAdapter.notifyDataSetChanged();
            } else { //返回失败
                // -- 没有结果
                if (result.status == 33141) {
                    mLayoutError.setVisibility(View.GONE);
                    mLayoutEmpty.setVisibility(View.VISIBLE);
                    mListView.setVisibility(View.GONE);
                } else {
                    mLayoutError.setVisibility(View.GONE);
                    mLayoutEmpty.setVisibility(View.GONE);
                    mListView.setVisibility(View.VISIBLE);
                }
                Toast.makeText(mContext, result.message, Toast.LENGTH_SHORT).show();
            }
        }
        @Override
        public void onAfter(int id) {
            super.onAfter(id);
            // When onResponse started the task, onPreExecute found this loading dialog still
            // showing and opened no second dialog. Closing it here ends the response path with no
            // dialog left.
            mDialog.dismiss();
        }
    };
    /**
     * Serves MODEL_NORMAL and MODEL_NEARBY, with the same view handling as mSearchCallback.
     */
    private Callback<String> mStationCallback = new StringCallback() {
        @Override
        public void onError(Call call, Exception e, int id) {
            // -- 显示 错误信息
            mLayoutError.setVisibility(View.VISIBLE);
            mLayoutEmpty.setVisibility(View.GONE);
            mListView.setVisibility(View.GONE);
        }
        @Override
        public void onResponse(String response, int id) {
            JsonPointsList result = GsonUtils.toBean(JsonPointsList.class, response);
            if (result == null) {
                Toast.makeText(mContext, R.string.common_tip_resultnull, Toast.LENGTH_SHORT).show();
                return;
            }
            if (result.status == GlobalResult.OK.getStatus()) { //返回成功
                mData.clear();
                // -- 没有结果
                if (result.points.size() == 0) {
                    mLayoutError.setVisibility(View.GONE);
                    mLayoutEmpty.setVisibility(View.VISIBLE);
                    mListView.setVisibility(View.GONE);
                } else {
                    mLayoutError.setVisibility(View.GONE);
                    mLayoutEmpty.setVisibility(View.GONE);
                    mListView.setVisibility(View.VISIBLE);
                }

                mData.addAll(result.points);
                doPointFilter();
                mAdapter.notifyDataSetChanged();
            } else {
                // -- 没有结果
                if (result.status == 33141) {
                    mLayoutError.setVisibility(View.GONE);
                    mLayoutEmpty.setVisibility(View.VISIBLE);
                    mListView.setVisibility(View.GONE);
                } else {
                    mLayoutError.setVisibility(View.GONE);
                    mLayoutEmpty.setVisibility(View.GONE);
                    mListView.setVisibility(View.VISIBLE);
                }
                Toast.makeText(mContext, result.message, Toast.LENGTH_SHORT).show();
            }
        }
        @Override
        public void onAfter(int id) {
            super.onAfter(id);
            mDialog.dismiss();
        }
    };

    /**
     * Tab label and arrow ids, indexed by the index passed to showViewWithPopWindow: 0 area, 1
     * sort, 2 other filters.
     */
    private int[] mTextIds = {R.id.textview_t_1, R.id.textview_t_2, R.id.textview_t_3};
    private int[] mImageIds = {R.id.imageview_arrow_1, R.id.imageview_arrow_2, R.id.imageview_arrow_3};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_point_list);
        setupView();
        // setupData must follow setupView: processIntent writes mTextSearch, and the callbacks it
        // triggers use mData, mAdapter and the layouts.
        setupData();
    }

    public void setupView() {
        mContext = this;

        mTextSearch = (TextView) findViewById(R.id.textview_search);
        mLayoutEmpty = (LinearLayout) findViewById(R.id.tj_data_view);
        mLayoutError = (LinearLayout) findViewById(R.id.tj_error_view);
        // Both views are looked up by id and may be absent. Both must be found for either to get
        // the click listener.
        if (mTextSearch != null && mLayoutError != null) {
            mTextSearch.setOnClickListener(this);
            mLayoutError.setOnClickListener(this);
        }
        findViewById(R.id.imageview_back).setOnClickListener(this);
        findViewById(R.id.layout_area).setOnClickListener(this);
        findViewById(R.id.layout_order).setOnClickListener(this);
        findViewById(R.id.layout_other).setOnClickListener(this);
        mViewPopParent = findViewById(R.id.layout_pop_parent);

        mListView = (ListView) findViewById(R.id.listview);
        // The header is added before setAdapter below, because older ListView versions reject a
        // header added once an adapter is set.
        setCurrentLocation();

        mData = new ArrayList<>();
        mAdapter = new PointListAdapter(mContext, mData);
        mListView.setAdapter(mAdapter);
    }

    private void setCurrentLocation() {
        final TextView mTextLocation = (TextView) LayoutInflater.from(this).inflate(R.layout.activity_pointlist_textview_location, mListView, false);
        // The address is read once, at creation. Later intents and refilters do not update it.
        mTextLocation.setText(FragmentMap.locationAddress);
        mListView.addHeaderView(mTextLocation);
    }

    private void setupData() {
        // A fresh model resets the other-filter choices. The error view's retry also comes through
        // here, but mIndexArea and mIndexOrder keep their values.
        mPointFilterModel = new PointFilter.PointFilterModel();
        processIntent();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes getIntent in processIntent return the new extras. The filter model and
        // both indexes carry over from the previous intent.
        this.setIntent(intent);
        processIntent();
    }

    private void processIntent() {
        // -- 显示加载
        mDialog = ProgressDialog.show(
                mContext,
                null,
                "加载中...",
                true, true,
                new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        if (mDialog != null) {
                            mDialog.dismiss();
                        }

                        ActivityPointList.this.finish();
                    }
                }
        );

        // -- 获取 MODEL 类型
        int model = getIntent().getIntExtra(KEY_MODEL, MODEL_NORMAL);
        // A model value outside 0 to 2 sends no request, so this dialog stays open until the user
        // cancels it.
        if (model == MODEL_NORMAL) {
            mRequest = APIForOkhttp.getPointsOverview(mStationCallback);
        } else if (model == MODEL_KEYWORD) {
            // -- 根据 关键词搜索
            String keyword = getIntent().getStringExtra(KEY_KEYWORD);
            // A missing or empty keyword sends no request and closes the loading dialog.
            if (keyword == null || "".equals(keyword)) {// -- 为空的话，不做搜索
                mDialog.dismiss();
                return;
            }
            mTextSearch.setText(keyword);
            // The search box shows the bare keyword, but the request sends the current city name,
            // a space, then the keyword.
            keyword = AppContext.getInstance().getCurrentCityName() + " " + keyword;
            mRequest = APIForOkhttp.keywordSearch(keyword, mSearchCallback);

        } else if (model == MODEL_NEARBY ) {
            // -- 获取 附近 充电桩
            mIndexArea = 1;
            mRequest = APIForOkhttp.getPointsOverview(mStationCallback);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imageview_back:
                finish();
                break;
            case R.id.textview_search:
                Intent intent = new Intent(this, ActivityKeyWordSearch.class);
                startActivity(intent);
                break;
            case R.id.layout_area:
                showAreaPopup();
                break;
            case R.id.layout_order:
                showSortPopup();
                break;
            case R.id.layout_other:
                showFilterPopup();
                break;
            case R.id.tj_error_view:
                // Retry: resets the filter model and repeats the request for the current intent.
                setupData(); // -- 重新获取
                break;
        }
    }

    private void showAreaPopup() {
        // The throwaway LinearLayout lets the inflater resolve the root's layout params without
        // attaching the view.
        View view = LayoutInflater.from(this).inflate(R.layout.listview_for_tj_dropdown, new LinearLayout(this), false);
        ListView lv = (ListView) view.findViewById(R.id.listview);
        final TJDropdownAdapter adapter = new TJDropdownAdapter(this, AREA_INFO_ARRAY);
        adapter.setSelectedItemIndex(mIndexArea);
        lv.setAdapter(adapter);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                adapter.setSelectedItemIndex(position);
                adapter.notifyDataSetChanged();
                // The choice is stored before doPointFilter, because the task reads mIndexArea on
                // its background thread.
                mIndexArea = position;
                if (mPopWindow != null) {
                    mPopWindow.dismiss();
                }
                // -- 执行筛选动作
                doPointFilter();
            }
        });
        showViewWithPopWindow(view, 0);
    }

    private void showSortPopup() {
        View view = LayoutInflater.from(this).inflate(R.layout.listview_for_tj_dropdown, new LinearLayout(this), false);
        ListView lv = (ListView) view.findViewById(R.id.listview);
        final TJDropdownAdapter adapter = new TJDropdownAdapter(this, SORT_INFO_ARRAY);
        adapter.setSelectedItemIndex(mIndexOrder);
        lv.setAdapter(adapter);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                adapter.setSelectedItemIndex(position);
                adapter.notifyDataSetChanged();
                mIndexOrder = position;
                if (mPopWindow != null) {
                    mPopWindow.dismiss();
                }
                // -- 执行筛选动作
                doPointFilter();
            }
        });
        showViewWithPopWindow(view, 1);
    }

    private void showFilterPopup() {
        // A new PointFilter is built on each open, but it shares mPointFilterModel, so earlier
        // selections show again.
        final PointFilter pf = new PointFilter(mContext, mPointFilterModel);
        pf.setOnPointFilterListener(new PointFilter.OnPointFilterListener() {
            @Override
            public void onPointFilter() {
                if (mPopWindow != null) {
                    mPopWindow.dismiss();
                }
                // -- 执行筛选动作
                doPointFilter();
            }
        });
        View view = pf.createView(null);
        showViewWithPopWindow(view, 2);
    }

    private void showViewWithPopWindow(View view, int index) {
        // The popup fills the whole area, so a tap on the root view outside the inner content
        // dismisses it.
        mPopWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mPopWindow != null) {
                    mPopWindow.dismiss();
                }
            }
        });
        // Highlights the tab that opened this popup. The dismiss listener below restores the grey
        // label and the down arrow.
        final TextView t = (TextView) findViewById(mTextIds[index]);
        if (t != null) {
            t.setTextColor(ContextCompat.getColor(mContext, R.color.tj_theme));
        }
        final ImageView i = (ImageView) findViewById(mImageIds[index]);
        if (i != null) {
            i.setImageResource(R.drawable.ico_arrow_sm_green_u);
        }
        mPopWindow.setFocusable(true);
        mPopWindow.setOutsideTouchable(true);
        // The background drawable, together with setOutsideTouchable, lets a touch outside the
        // popup dismiss it.
        mPopWindow.setBackgroundDrawable(new PaintDrawable(Color.argb(99, 99, 99, 99)));
        mPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // The look is restored only when both the label and the arrow were found.
                if (t != null && i != null) {
                    t.setTextColor(Color.rgb(66, 66, 66));
                    i.setImageResource(R.drawable.ico_arrow_sm_grey_d);
                }
            }
        });
        // On API 24 and up, the popup top is computed from the anchor's screen position. For
        // example, an anchor at y 200 with height 96 places the popup at y 296, just below it.
        if (Build.VERSION.SDK_INT < 24) {
            mPopWindow.showAsDropDown(mViewPopParent, 0, 0);
        } else {
            int[] location = new int[2];
            mViewPopParent.getLocationOnScreen(location);
            int y = location[1];
            Log.d(TAG, "y:" + y + ",h:" + mViewPopParent.getHeight());
            mPopWindow.showAtLocation(mViewPopParent, Gravity.NO_GRAVITY, 0, (mViewPopParent.getHeight() + y));
        }
    }

    /**
     * Each call starts a separate task, so several can overlap. Whichever finishes last sets the
     * adapter.
     */
    private void doPointFilter() {
        SelectPointsTask task = new SelectPointsTask();
        task.execute();
    }

    /**
     * Sorts by mark, highest first, and treats a null mark as 0. A mark that fails to parse also
     * counts as 0.
     */
    private static class MarkComparator implements Comparator<JsonPointsOverview> {

        @Override
        public int compare(JsonPointsOverview lhs, JsonPointsOverview rhs) {
            double l = 0, r = 0;
            try {
                if (lhs.mark != null) {
                    l = Double.parseDouble(lhs.mark);
                }
            } catch (Exception e) {
                Log.e(TAG, e.getMessage());
            }
            try {
                if (rhs.mark != null) {
                    r = Double.parseDouble(rhs.mark);
                }
            } catch (Exception e) {
                Log.e(TAG, e.getMessage());
            }
            // Example: marks "4.5" and "3.0" give -1, so the 4.5 point sorts first.
            return l == r ? 0 : l > r ? -1 : 1;
        }
    }

    private static class IdleComparator implements Comparator<JsonPointsOverview> {

        @Override
        public int compare(JsonPointsOverview lhs, JsonPointsOverview rhs) {
            // Descending by idle count. For example, idleNum 5 against 2 returns -1, so the point
            // with more idle units comes first.
            return lhs.idleNum == rhs.idleNum ? 0 : lhs.idleNum > rhs.idleNum ? -1 : 1;
        }
    }

    private static class DistanceComparator implements Comparator<JsonPointsOverview> {
        @Override
        public int compare(JsonPointsOverview lhs, JsonPointsOverview rhs) {
            // Ascending by distance. It relies on the distance values that doInBackground wrote
            // before sorting.
            return Double.valueOf(lhs.distance).compareTo(Double.valueOf(rhs.distance));
        }
    }

    /**
     * Runs on a background thread. It reads a copy of mData taken when the task is created, and
     * the selection fields, and writes each item's distance, so a new response may refill mData
     * while it runs.
     */
    private class SelectPointsTask extends AsyncTask<Void, Void, Integer> {
        private List<JsonPointsOverview> mDataNew;
        /**
         * Copied on the main thread when the task is constructed, before execute.
         */
        private final List<JsonPointsOverview> mSource = new ArrayList<JsonPointsOverview>(mData);
        @Override
        protected Integer doInBackground(Void... params) {
            mDataNew = new ArrayList<JsonPointsOverview>();
            // With no radius, every point gets a distance before filtering so the distance sort
            // has values. Otherwise only points that pass PointFilter get a distance.
            if (mIndexArea == 0) {
                for (JsonPointsOverview item : mSource) {
                    float distance = MapUtil.calculateDistanceEx(item.lat, item.lng);
                    item.distance = (distance);
                    if (!PointFilter.isPointFiltered(item, mPointFilterModel)) {
                        mDataNew.add(item);
                    }
                }
            } else {
                for (JsonPointsOverview item : mSource) {
                    if (!PointFilter.isPointFiltered(item, mPointFilterModel)) {
                        float distance = MapUtil.calculateDistanceEx(item.lat, item.lng);
                        item.distance = distance;
                        // Example: at mIndexArea 2 the bound is 10000. A point at 8500 is kept and
                        // one at 12000 is dropped.
                        if(distance <= AREA_VALUE_ARRAY[mIndexArea]) {
                            mDataNew.add(item);
                        }
                    }
                }
            }

            // Collections.sort is stable, so ties keep their order from the response. Any other
            // index leaves that order as is.
            if (mIndexOrder == 0) {
                Collections.sort(mDataNew, new DistanceComparator());
            } else if (mIndexOrder == 1) {
                Collections.sort(mDataNew, new IdleComparator());
            } else if (mIndexOrder == 2) {
                Collections.sort(mDataNew, new MarkComparator());
            }
            // The result is always 0, so onPostExecute's check passes whenever mDataNew was built.
            return 0;
        }
        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            if (mDialog !=  null) {
                mDialog.dismiss();
            }
            if (result == 0 && mDataNew != null) {
                // A new adapter over the filtered list leaves mData untouched for later refilters.
                // The location header stays across setAdapter.
                mAdapter = new PointListAdapter(mContext, mDataNew);
                mListView.setAdapter(mAdapter);
                if (mDataNew.size() == 0) {
                    mLayoutError.setVisibility(View.GONE);
                    mLayoutEmpty.setVisibility(View.VISIBLE);
                    mListView.setVisibility(View.GONE);
                } else {
                    mLayoutError.setVisibility(View.GONE);
                    mLayoutEmpty.setVisibility(View.GONE);
                    mListView.setVisibility(View.VISIBLE);
                }
            }
        }
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // A dialog opens only when mDialog exists but is hidden, as on refilters from a popup
            // after loading. That dialog cannot be cancelled, and onPostExecute closes it.
            if (mDialog != null && !mDialog.isShowing()) {
                mDialog = ProgressDialog.show(mContext, null, "正在处理...", true, false);
            }
        }
    }
}
