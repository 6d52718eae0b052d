/*
 * Lets the user type a keyword, saves it to the local search history and opens ActivityPointList
 * in keyword mode. The list shows that history one page of PAGE_SIZE rows at a time from
 * SearchHistoryDatabase. Above it, a header shows the user's first favourite point fetched from
 * the server, and below it a footer offers "more" and "clear". onCreate builds the views first and
 * the data second. Returning from the login screen with result 50002 reloads the header.
 */
package com.lanmevia.chargestation.activity.pile;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lanmevia.chargestation.R;
import com.lanmevia.chargestation.activity.user.ActivityLogin;
import com.lanmevia.chargestation.activity.user.ActivityMyFavorite;
import com.lanmevia.chargestation.adapter.SearchHistoryAdapter;
import com.lanmevia.chargestation.api.APIForOkhttp;
import com.lanmevia.chargestation.bean.JsonCollectStation;
import com.lanmevia.chargestation.db.SearchHistoryDatabase;
import com.lanmevia.chargestation.util.CheckUtil;
import com.lanmevia.chargestation.util.GlobalResult;
import com.lanmevia.chargestation.util.GsonUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.List;

import okhttp3.Call;

public class ActivityKeyWordSearch extends Activity implements View.OnClickListener,
                                          TextView.OnEditorActionListener {
	/**
	 * Rows per history page; it is also the threshold refreshFooter and the "more" click use to
	 * decide whether another page may exist.
	 */
	public static final int PAGE_SIZE = 5;
	/**
	 * One-based number of the last history page loaded into mSearchData; refreshHistoryData resets
	 * it to 1 and the "more" click advances it.
	 */
	private int mPageIndex = 1;

	private SearchHistoryDatabase mSearchDb;
	/**
	 * The same list object is handed to SearchHistoryAdapter, so appending or clearing it in place
	 * followed by notifyDataSetChanged updates the rows; refreshHistoryData replaces both list and
	 * adapter.
	 */
	private List<SearchHistoryDatabase.KeywordItem> mSearchData;
	private Context mContext;

	private EditText mEditSearch;
	private SearchHistoryAdapter mHistoryAdapter;
	private ListView mListView;
	private ListViewHeaderHold mHeaderHold;
	private ListViewFooterHold mFooterHold;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_keyword_search);
		mContext = this;
		// setupView must run first because setupData inflates into and attaches to mListView.
		setupView();
		setupData();
	}

	private void setupView() {
		mEditSearch = (EditText) findViewById(R.id.edittext_search);
		if (mEditSearch != null) {
			mEditSearch.setOnEditorActionListener(this);
		}
		mListView = (ListView) findViewById(R.id.searchlist);
		findViewById(R.id.toolbar_back).setOnClickListener(this);
		findViewById(R.id.imageview_search).setOnClickListener(this);
	}

	private void setupData() {
		mSearchDb = new SearchHistoryDatabase(this);
		// Header and footer are added before refreshHistoryData calls setAdapter, and
		// refreshFooter reads mFooterHold, so this order is required.
		setupListViewHeader();
		setupListViewFooter();
		refreshHeader();
		refreshHistoryData();
	}

	private void setupListViewHeader() {
		mHeaderHold = new ListViewHeaderHold();
		// Inflating against mListView with attach=false gives the view list layout params without
		// adding it; addHeaderView attaches it.
		View headerView = LayoutInflater.from(mContext).inflate(R.layout.item_search_collection, mListView, false);
		mHeaderHold.textTip = (TextView) headerView.findViewById(R.id.textview_tip);
		mHeaderHold.layoutMyCollection = (LinearLayout) headerView.findViewById(R.id.layout_collection);
		mHeaderHold.layoutCollection1 = (LinearLayout) headerView.findViewById(R.id.layout_collection_1);
		mHeaderHold.textMyCollection = (TextView) mHeaderHold.layoutMyCollection.findViewById(R.id.textview_my_colletion);
		mHeaderHold.textMyCollection.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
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
		View bottomView = LayoutInflater.from(mContext).inflate(R.layout.item_search_history_bottom, mListView, false);
		mFooterHold.layoutMore = bottomView.findViewById(R.id.layout_search_more);
		mFooterHold.layoutMore.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Asks for the next page; a full page keeps "more" visible, a short page hides it.
				// Example with 12 stored rows: page 2 returns 5 (index becomes 2), page 3 returns
				// 2, so "more" hides, the 2 rows are appended and the index becomes 3. With
				// exactly 10 rows the third request returns 0, which only hides the button.
				List<SearchHistoryDatabase.KeywordItem> list = mSearchDb.select(mPageIndex + 1, PAGE_SIZE);
				if (list.size() == PAGE_SIZE) {
					mPageIndex++;
					mSearchData.addAll(list);
					mHistoryAdapter.notifyDataSetChanged();
				} else {
					mFooterHold.layoutMore.setVisibility(View.GONE);
					if (list.size() != 0) {
						mPageIndex++;
						mSearchData.addAll(list);
						mHistoryAdapter.notifyDataSetChanged();
					}
				}
			}
		});
		mFooterHold.textClean = (TextView) bottomView.findViewById(R.id.textview_search_clean);
		mFooterHold.textClean.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clears the list in place rather than replacing it, so the existing adapter sees
				// it empty.
				mSearchDb.deleteAll();

				mSearchData.clear();
				mHistoryAdapter.notifyDataSetChanged();

				mFooterHold.layoutMore.setVisibility(View.GONE);
				mFooterHold.textClean.setVisibility(View.GONE);
			}
		});
		mListView.addFooterView(bottomView);
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// Only the keyboard's search action starts a search; returning false for other actions
		// leaves them to the default handling.
		switch (actionId) {
			case EditorInfo.IME_ACTION_SEARCH:
				searchKeyword();
				return true;
			default:
				return false;
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.toolbar_back:
				this.finish();
				break;
			case R.id.imageview_search:
				searchKeyword();
				break;
		}
	}

	/**
	 * Holds the header's views so refreshHeader and its callbacks can switch between progress, tip
	 * text and favourite card.
	 */
	private static class ListViewHeaderHold {
		private TextView textTip;
		private LinearLayout layoutMyCollection;
		private LinearLayout layoutCollection1;
		private TextView textMyCollection;
		private TextView textMyCollection1Name;
		private TextView textMyCollection1Address;
		private View progress;
	}

	private static class ListViewFooterHold {
		private View layoutMore;
		private TextView textClean;
	}

	private void refreshHeader() {
		// Progress shows until a callback picks one of the three states. Only the first returned
		// point is displayed, with data.total in the "view all" text.
		mHeaderHold.progress.setVisibility(View.VISIBLE);
		mHeaderHold.textTip.setVisibility(View.GONE);
		mHeaderHold.layoutMyCollection.setVisibility(View.GONE);
		APIForOkhttp.getMyPointCollections(1, 1, new StringCallback() {

			@Override
			public void onError(Call call, Exception e, int id) {
				mHeaderHold.progress.setVisibility(View.GONE);
				mHeaderHold.layoutMyCollection.setVisibility(View.GONE);
				mHeaderHold.textTip.setVisibility(View.VISIBLE);
				mHeaderHold.textTip.setText("无法获取数据！");
			}

			@Override
			public void onResponse(String response, int id) {
				final JsonCollectStation result = GsonUtils.toBean(JsonCollectStation.class, response);
				if (result == null) {
					mHeaderHold.progress.setVisibility(View.GONE);
					mHeaderHold.layoutMyCollection.setVisibility(View.GONE);
					mHeaderHold.textTip.setVisibility(View.VISIBLE);
					mHeaderHold.textTip.setText("无法获取数据！");
				} else {
					// Both token statuses show a login link; its request code 50001 is the one
					// onActivityResult checks before reloading the header.
					if (result.status == GlobalResult.TOKEN_INVALID.getStatus() || result.status == GlobalResult.TOKEN_REQUIRED.getStatus()) {
						mHeaderHold.progress.setVisibility(View.GONE);
						mHeaderHold.layoutMyCollection.setVisibility(View.GONE);
						mHeaderHold.textTip.setVisibility(View.VISIBLE);
						mHeaderHold.textTip.setText(CheckUtil.textFromHtml("还没登录，<font color='#5dd139'>马上登录</font>"));
						mHeaderHold.textTip.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								Intent intent = new Intent(mContext, ActivityLogin.class);
								startActivityForResult(intent, 50001);
							}
						});
					} else if (result.status == GlobalResult.OK.getStatus()) {
						// result is final so the card's click listener can read the first point's
						// id later.
						if (result.data.points != null && result.data.points.size() > 0) {
							mHeaderHold.progress.setVisibility(View.GONE);
							mHeaderHold.textTip.setVisibility(View.GONE);
							mHeaderHold.layoutMyCollection.setVisibility(View.VISIBLE);
							mHeaderHold.textMyCollection.setText("查看全部" + result.data.total + "个收藏");
							mHeaderHold.textMyCollection1Name.setText(result.data.points.get(0).name);
							mHeaderHold.textMyCollection1Address.setText(result.data.points.get(0).address);
							mHeaderHold.layoutCollection1.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									Intent intent = new Intent(mContext, ActivityPointDetail.class);
									intent.putExtra("Id", result.data.points.get(0).id);
									startActivity(intent);
								}
							});
						} else {
							mHeaderHold.progress.setVisibility(View.GONE);
							mHeaderHold.layoutMyCollection.setVisibility(View.GONE);
							mHeaderHold.textTip.setVisibility(View.VISIBLE);
							mHeaderHold.textTip.setText("当前没有收藏，赶紧去收藏吧！");
							// Removes a login listener left on the tip by an earlier response, so
							// this tip text is not clickable.
							mHeaderHold.textTip.setOnClickListener(null);
						}
					} else {
						mHeaderHold.progress.setVisibility(View.GONE);
						mHeaderHold.layoutMyCollection.setVisibility(View.GONE);
						mHeaderHold.textTip.setVisibility(View.VISIBLE);
						mHeaderHold.textTip.setText("无法获取数据！");
					}
				}
			}
		});
	}

	private void refreshHistoryData() {
		// Resets paging to page 1 and rebuilds the adapter; each search calls this, so the keyword
		// just inserted is reloaded from the database.
		mPageIndex = 1;
		mSearchData = mSearchDb.select(mPageIndex, PAGE_SIZE);
		mHistoryAdapter = new SearchHistoryAdapter(this, mSearchData, mSearchDb);
		mListView.setAdapter(mHistoryAdapter);
		refreshFooter();
	}

	private void refreshFooter() {
		// Footer states: no rows hides both controls, 1 to 4 rows shows only "clear", and 5 or
		// more shows "more".
		if (mSearchData.size() == 0) {
			mFooterHold.layoutMore.setVisibility(View.GONE);
			mFooterHold.textClean.setVisibility(View.GONE);
		} else if (mSearchData.size() < PAGE_SIZE) {
			mFooterHold.layoutMore.setVisibility(View.GONE);
			mFooterHold.textClean.setVisibility(View.VISIBLE);
		} else if (mSearchData.size() >= PAGE_SIZE) {
			mFooterHold.layoutMore.setVisibility(View.VISIBLE);
		}
	}

	private void searchKeyword() {
		String keyword = mEditSearch.getText().toString();
		// An empty keyword does nothing, and one longer than 20 characters is dropped with no
		// feedback and not stored.
		if (!"".equals(keyword)) {

			if (keyword.length() > 20) {
				return;
			}

			mSearchDb.insert(keyword);
			refreshHistoryData();

			Intent intent = new Intent(this, ActivityPointList.class);
			// key_model 1 together with key_keyword tells ActivityPointList to list points for
			// this keyword.
			intent.putExtra("key_model", 1);
			intent.putExtra("key_keyword", keyword);
			startActivity(intent);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// mSearchDb is only created in setupData, hence the null check before closing.
		if (mSearchDb != null) {
			mSearchDb.close();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The header is reloaded only when the login screen started from the tip returns result
		// code 50002.
		if (requestCode == 50001 && resultCode == 50002) {
			refreshHeader();
		}
	}
}
