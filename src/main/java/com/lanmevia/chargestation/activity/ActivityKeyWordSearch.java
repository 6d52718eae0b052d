/*
 * Lets the user type a keyword, stores it in a local search history and opens a point list for it,
 * while the same screen lists past keywords and a summary of the user's saved collections. The
 * list view carries a header, filled by a network request for the first collection, and a footer
 * with buttons to load another page of history or to clear it. History is paged through
 * SearchHistoryDatabase using mPageIndex and PAGE_SIZE. mSearchData is the list the adapter shows,
 * so paging appends to it in place. The header and footer must be added before the adapter is set,
 * and setupData calls them in that order.
 */
package com.lanmevia.chargestation.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.lanmevia.chargestation.R;
import com.lanmevia.chargestation.api.ChargeStationAPI;
import com.lanmevia.chargestation.bean.JsonPointsList;
import com.lanmevia.chargestation.db.SearchHistoryDatabase;
import com.lanmevia.chargestation.net.EHttpResponse;
import com.lanmevia.chargestation.util.GlobalResult;
import com.lanmevia.chargestation.util.GsonUtils;

import java.util.List;

public class ActivityKeyWordSearch extends Activity implements TextView.OnEditorActionListener, View.OnClickListener {

    /**
     * 每次查询的数量
     */
    public static final int PAGE_SIZE = 5;

    private Context mContext;
    private EditText mEditSearch;
    private ListView mListView;
    private ListViewHeaderHold mHeaderHold;
    private ListViewFooterHold mFooterHold;

    private SearchHistoryDatabase mSearchDb;
    private SearchHistoryAdapter mHistoryAdapter;
    /**
     * Backing list handed to the adapter. The load-more handler appends to this same object, so
     * replacing it also needs a new adapter, as refreshHistoryData does.
     */
    private List<SearchHistoryDatabase.KeywordItem> mSearchData;
    /**
     * 1-based number of the last history page loaded; the next load asks for mPageIndex + 1.
     */
    private int mPageIndex = 1;

    /**
     * View holder for the list header. It has a tip line for errors, the login prompt or the empty
     * message, a collection block for the first saved point, and a progress view shown while
     * loading.
     */
    public static class ListViewHeaderHold {
        public TextView textTip;
        public LinearLayout layoutMyCollection;

        public LinearLayout layoutCollection1;
        public TextView textMyCollection;
        public TextView textMyCollection1Name;
        public TextView textMyCollection1Address;

        public View progress;
    }

    /**
     * View holder for the list footer: t1 is the load-more area and t2 the clear-history text.
     */
    public static class ListViewFooterHold {
        public View t1;
        public TextView t2;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_keyword_search);

        mContext = this;
        // Views are looked up first because setupData inflates the header and footer into
        // mListView.
        setupView();
        setupData();
    }

    private void setupView() {
        mEditSearch = (EditText) findViewById(R.id.edittext_search);
        mEditSearch.setOnEditorActionListener(this);
        mListView = (ListView) findViewById(R.id.searchlist);

        findViewById(R.id.toolbar_back).setOnClickListener(this);
        findViewById(R.id.imageview_search).setOnClickListener(this);
    }

    private void setupData() {
        mSearchDb = new SearchHistoryDatabase(this);

        // Header and footer are added before refreshHistoryData calls setAdapter, because older
        // Android versions reject addHeaderView after an adapter is set.
        setupListViewHeader();
        setupListViewFooter();
        refreshHeader();
        refreshHistoryData();
    }

    private void setupListViewHeader() {
        mHeaderHold = new ListViewHeaderHold();

        // Inflating with the list as parent but without attaching resolves the header's layout
        // params against the ListView; addHeaderView attaches it afterwards.
        View headerView = LayoutInflater.from(mContext).inflate(R.layout.item_search_collection, mListView, false);
        mHeaderHold.textTip = (TextView) headerView.findViewById(R.id.textview_tip);
        mHeaderHold.layoutMyCollection = (LinearLayout) headerView.findViewById(R.id.layout_collection);
        mHeaderHold.layoutCollection1 = (LinearLayout) headerView.findViewById(R.id.layout_collection_1);
        mHeaderHold.textMyCollection = (TextView) mHeaderHold.layoutMyCollection.findViewById(R.id.textview_my_colletion);
        mHeaderHold.textMyCollection.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 跳到我的收藏
                Intent intent = new Intent(mContext, ActivityMyFavorite.class);
                startActivity(intent);
            }
        });
        mHeaderHold.textMyCollection1Name = (TextView) mHeaderHold.layoutMyCollection.findViewById(R.id.textview_mycollection_1_name);
        mHeaderHold.textMyCollection1Address = (TextView) mHeaderHold.layoutMyCollection.findViewById(R.id.textview_mycollection_1_address);

        mHeaderHold.progress = headerView.findViewById(R.id.layout_progress);

        mListView.addHeaderView(headerView);
    }

    private void setupListViewFooter() {
        mFooterHold = new ListViewFooterHold();

        View bottom = LayoutInflater.from(mContext).inflate(R.layout.item_search_history_bottom, mListView, false);
        mFooterHold.t1 = bottom.findViewById(R.id.layout_search_more);
        mFooterHold.t1.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Asks for the next page. For example, with mPageIndex 1 this reads page 2 with up
                // to 5 rows.
                List<SearchHistoryDatabase.KeywordItem> data = mSearchDb.select((mPageIndex + 1), PAGE_SIZE);
                // A full page means more rows may follow, so the button stays visible and the page
                // counter advances.
                if (data.size() == PAGE_SIZE) {
                    mPageIndex++;

                    mSearchData.addAll(data);
                    mHistoryAdapter.notifyDataSetChanged();
                } else {
                    // A short page is treated as the last one and the button is hidden. For
                    // example, 3 rows are appended and mPageIndex becomes 2, but an empty page
                    // leaves mPageIndex unchanged.
                    mFooterHold.t1.setVisibility(View.GONE);

                    if (data.size() != 0) {
                        mPageIndex++;

                        mSearchData.addAll(data);
                        mHistoryAdapter.notifyDataSetChanged();
                    }
                }
            }
        });

        mFooterHold.t2 = (TextView) bottom.findViewById(R.id.textview_search_clean);
        mFooterHold.t2.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Clears both the stored history and the in-memory list, then hides both buttons
                // because nothing is left to page or clear.
                mSearchDb.deleteAll();
                mSearchData.clear();
                mHistoryAdapter.notifyDataSetChanged();

                mFooterHold.t1.setVisibility(View.GONE);
                mFooterHold.t2.setVisibility(View.GONE);
            }
        });

        mListView.addFooterView(bottom);
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

        boolean handled = false;
        // Only the keyboard's search action starts a search; returning false lets other actions
        // take their default handling.
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {

            searchKeyword();
            handled = true;
        }

        return handled;
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.toolbar_back:
                finish();
                break;

            case R.id.imageview_search:
                searchKeyword();
                break;

            default:
                break;
        }
    }

    /**
     * Shows progress, then asks the server for the user's collections. The reply shows one of four
     * things: a fetch error, a login prompt, the first collection with the total, or an empty
     * message. Each branch hides progress again.
     */
    private void refreshHeader() {
        mHeaderHold.progress.setVisibility(View.VISIBLE);
        mHeaderHold.textTip.setVisibility(View.GONE);
        mHeaderHold.layoutMyCollection.setVisibility(View.GONE);
        ChargeStationAPI.getMyPointCollections(1, 1, new EHttpResponse() {

            @Override
            public void onEResponse(String response) {
                final JsonPointsList result = GsonUtils.toBean(JsonPointsList.class,
                        response);

                // A null result means the response body could not be parsed.
                if (result == null) {
                    mHeaderHold.progress.setVisibility(View.GONE);

                    mHeaderHold.layoutMyCollection.setVisibility(View.GONE);
                    mHeaderHold.textTip.setVisibility(View.VISIBLE);
                    mHeaderHold.textTip.setText("无法获取数据！");
                } else if (result.status == GlobalResult.TOKEN_INVALID.getStatus()
                        || result.status == GlobalResult.TOKEN_REQUIRED.getStatus()) {
                    // For a missing or invalid token, the tip becomes a login link. Login is
                    // started for a result, so onActivityResult can reload this header after
                    // signing in.
                    mHeaderHold.progress.setVisibility(View.GONE);

                    mHeaderHold.layoutMyCollection.setVisibility(View.GONE);
                    mHeaderHold.textTip.setVisibility(View.VISIBLE);
                    mHeaderHold.textTip.setText(Html.fromHtml("还没登录，<font color='#5dd139'>马上登录</font>"));
                    mHeaderHold.textTip.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(mContext, ActivityLogin.class);
                            startActivityForResult(intent, 50001);
                        }
                    });
                } else if (result.status == GlobalResult.OK.getStatus()) {

                    // Only the first returned point is shown, so an OK reply with a missing or
                    // empty list falls through to the empty-collection message.
                    if (result != null && result.points != null && result.points.size() > 0) {
                        mHeaderHold.progress.setVisibility(View.GONE);

                        mHeaderHold.textTip.setVisibility(View.GONE);
                        mHeaderHold.layoutMyCollection.setVisibility(View.VISIBLE);
                        mHeaderHold.textMyCollection.setText("查看全部" + result.total
                                + "个收藏");
                        mHeaderHold.textMyCollection1Name
                                .setText(result.points.get(0).name);
                        mHeaderHold.textMyCollection1Address
                                .setText(result.points.get(0).address);
                        // The listener captures this reply's result, so it opens the detail page
                        // for the point shown now, passing its id under "Id".
                        mHeaderHold.layoutCollection1.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(mContext, ActivityPointDetail.class);
                                intent.putExtra("Id",
                                        result.points.get(0).id);
                                startActivity(intent);
                            }
                        });
                    } else {
                        mHeaderHold.progress.setVisibility(View.GONE);

                        mHeaderHold.layoutMyCollection.setVisibility(View.GONE);
                        mHeaderHold.textTip.setVisibility(View.VISIBLE);
                        mHeaderHold.textTip.setText("当前没有收藏，赶紧去收藏吧！");
                        // Removes any login listener left by an earlier refresh, so the empty
                        // message is not clickable.
                        mHeaderHold.textTip.setOnClickListener(null);
                    }
                } else {
                    // Any other status is shown the same way as a parse failure.
                    mHeaderHold.progress.setVisibility(View.GONE);

                    mHeaderHold.layoutMyCollection.setVisibility(View.GONE);
                    mHeaderHold.textTip.setVisibility(View.VISIBLE);
                    mHeaderHold.textTip.setText("无法获取数据！");
                }
            }

            @Override
            public void onEErrorResponse(VolleyError error) {
                mHeaderHold.progress.setVisibility(View.GONE);
                mHeaderHold.layoutMyCollection.setVisibility(View.GONE);
                mHeaderHold.textTip.setVisibility(View.VISIBLE);
                mHeaderHold.textTip.setText("无法获取数据！");
            }
        });
    }

    /**
     * Reloads history from page 1 into a fresh list and a new adapter, dropping any extra pages
     * the footer had appended.
     */
    private void refreshHistoryData() {
        mPageIndex = 1;

        mSearchData = mSearchDb.select(mPageIndex, PAGE_SIZE);
        mHistoryAdapter = new SearchHistoryAdapter(this, mSearchData, mSearchDb);

        mListView.setAdapter(mHistoryAdapter);

        refreshFooter();
    }

    private void refreshFooter() {
        // Footer state by row count: 0 rows hides both buttons, and 1 to 4 rows hides load-more
        // but keeps clear. 5 or more rows shows load-more; for example, a first page of exactly 5
        // rows shows it, and the next click hides it if the following page is short.
        if (mSearchData.size() == 0) {
            mFooterHold.t1.setVisibility(View.GONE);
            mFooterHold.t2.setVisibility(View.GONE);
        } else if (mSearchData.size() < PAGE_SIZE) {
            mFooterHold.t1.setVisibility(View.GONE);
            mFooterHold.t2.setVisibility(View.VISIBLE);
        } else if (mSearchData.size() >= PAGE_SIZE) {
            mFooterHold.t1.setVisibility(View.VISIBLE);
        }
    }

    private void searchKeyword() {
        String keyword = mEditSearch.getText().toString();

        // Empty input and keywords longer than 20 characters are ignored without feedback. For
        // example, a 21-character string returns here, and nothing is stored or opened.
        if (keyword == null || keyword.equals("") || keyword.length() > 20) {
            return;
        }

        // The keyword is stored before history is reloaded, so the refreshed list already includes
        // it.
        mSearchDb.insert(keyword);

        refreshHistoryData();

        // Opens the point list with key_model 1 and the keyword exactly as typed.
        Intent intent = new Intent(this, ActivityPointList.class);
        intent.putExtra("key_model", 1);
        intent.putExtra("key_keyword", keyword);
        startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Closes the history database opened in setupData.
        if (mSearchDb != null) {
            mSearchDb.close();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 50001 matches the login launch in refreshHeader; the header is reloaded only when that
        // screen returns result code 50002.
        if (requestCode == 50001 && resultCode == 50002) {
            refreshHeader();
        }
    }
}
