/*
 * Shows the charging piles of one point as a list, with a dropdown filter and a reserve button.
 * The point id comes from the fragment argument "Id", and pull-to-refresh fetches the list through
 * APIForOkhttp.getPileList into mStationCallback. notifyDataCallback keeps the full result in
 * mResult and refills mData, the list that PileAdapter reads. doPointFilter rebuilds mData from
 * mResult for the selected filter index. The host must be an ActivityPointDetail, since pile
 * counts are pushed to it by a cast.
 */
package com.lanmevia.chargestation.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.PaintDrawable;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.lanmevia.chargestation.AppContext;
import com.lanmevia.chargestation.R;
import com.lanmevia.chargestation.activity.pile.ActivityPointDetail;
import com.lanmevia.chargestation.activity.pile.ActivityReservePile;
import com.lanmevia.chargestation.adapter.PileAdapter;
import com.lanmevia.chargestation.adapter.TJDropdownAdapter;
import com.lanmevia.chargestation.api.APIForOkhttp;
import com.lanmevia.chargestation.bean.JsonPile;
import com.lanmevia.chargestation.bean.JsonPileInfor;
import com.lanmevia.chargestation.util.GsonUtils;
import com.zhy.http.okhttp.callback.Callback;
import com.zhy.http.okhttp.callback.StringCallback;
import com.zhy.http.okhttp.request.RequestCall;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

public class FragmentPiles extends Fragment implements View.OnClickListener{

	/**
	 * Handle of the latest refresh request; each pull-to-refresh replaces it.
	 */
	protected RequestCall mRequest;

	private Context mContext;
	private View mView;
	
	private LinearLayout mLinearBook;
	private SwipeRefreshLayout mSwipeRL;
	private TextView mTextPileInfor;
	private LinearLayout mLayoutEmpty;
	private TextView mBook;
	private boolean isHavePile = true;//本站点是否有电桩
	private ListView mListView;
	private PileAdapter mAdapter;
	/**
	 * Shared by reference with PileAdapter and only cleared and refilled, never reassigned, so the
	 * adapter sees each change after notifyDataSetChanged.
	 */
	private List<JsonPileInfor> mData;
	private int mPointId;

	/**
	 * Last unfiltered server result; every filter pass reads from this, not from mData, so
	 * switching filters never narrows an already filtered list.
	 */
	private JsonPile.PileInfor mResult;
	private PopupWindow mPopWindow;
	/**
	 * Index into PILE_STATE_FILTER; it starts at 0, which shows all piles.
	 */
	private int mIndexFilter;
	private int userRole;
	/**
	 * Labels mean all piles, idle piles and reservable, in the order doPointFilter tests indexes
	 * 0, 1 and 2.
	 */
	private static final String[] PILE_STATE_FILTER = {"全部电桩", "空闲电桩", "可预约"};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.fragment_piles, container, false);
		// mContext must be set before setupView, because the adapter is built with it there.
		mContext = getActivity();
		setupView();
		setupData();
		return mView;
	}

	private void setupView() {
		mLinearBook = (LinearLayout) mView.findViewById(R.id.linear_booked);
		mSwipeRL = (SwipeRefreshLayout) mView.findViewById(R.id.swipeRL);
		mSwipeRL.setColorSchemeResources(R.color.tj_theme);

		mTextPileInfor = (TextView) mView.findViewById(R.id.textview_pile_filter);
		mTextPileInfor.setOnClickListener(this);
		mLayoutEmpty = (LinearLayout) mView.findViewById(R.id.tj_empty_view);

		mListView = (ListView) mView.findViewById(R.id.listview);
		mData = new ArrayList<JsonPileInfor>();
		mAdapter = new PileAdapter(mContext, mData, mListView);
		mListView.setAdapter(mAdapter);
		
		mBook = (TextView) mView.findViewById(R.id.textview_book);
		mBook.setOnClickListener(this);

		mSwipeRL.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			
			@Override
			public void onRefresh() {
				// Uses mPointId, which setupData has already filled by the time the user can pull.
				mRequest = APIForOkhttp.getPileList(mPointId, mStationCallback);
			}
		});
		
		userRole = AppContext.getInstance().getUserRole();
		
		if (userRole == 1) {
			mLinearBook.setVisibility(View.GONE);
		}else {
			mLinearBook.setVisibility(View.GONE);
		}

	}

	/**
	 * Errors show a toast, and a success parses the body with GsonUtils and hands its data to
	 * notifyDataCallback. onAfter stops the refresh spinner after either outcome.
	 */
	private Callback<String> mStationCallback = new StringCallback() {
		@Override
		public void onError(Call call, Exception e, int id) {
			Toast.makeText(mContext, R.string.common_tip_resultfail, Toast.LENGTH_SHORT).show();
		}
		
		@Override
		public void onResponse(String response, int id) {
			JsonPile result = GsonUtils.toBean(JsonPile.class, response);
			notifyDataCallback(result.data);
		}
		
		@Override
		public void onAfter(int id) {
			super.onAfter(id);
			mSwipeRL.setRefreshing(false);
		}
	};

	private void setupData() {
		// Needs the arguments bundle to be present; Bundle.getInt gives 0 if "Id" is absent.
		mPointId = this.getArguments().getInt("Id");
	}

	/**
	 * Counts piles whose pileStatue is 3, the same test the idle filter uses. For example, 5 piles
	 * with two at status 3 give the label "全部电桩（5）" and setPileCount(5, 2).
	 */
	public void notifyDataCallback(JsonPile.PileInfor result) {
		mResult = result;
		int freePile = 0;
		if ((result != null) && (result.pointDetails != null)) {
			mTextPileInfor.setText("全部电桩（" + result.pointDetails.size() + "）");
			// Skipped when the fragment is detached, since getActivity would then be null.
			if (getActivity() != null) {
				for (JsonPileInfor msg : mResult.pointDetails) {
					if (msg.pileStatue == 3) {
						freePile++;
					}
				}
				((ActivityPointDetail) getActivity()).setPileCount(result.pointDetails.size(), freePile);
			}
			mData.clear();
			// An empty list shows the empty view and clears isHavePile, so reservePile shows a
			// snackbar instead of opening the reserve screen.
			if (result.pointDetails.size() == 0) {
				mBook.setBackgroundResource(R.drawable.bg_main_button_sm_black);
				mLayoutEmpty.setVisibility(View.VISIBLE);
				mListView.setVisibility(View.GONE);
				isHavePile = false;
			} else {
				mLayoutEmpty.setVisibility(View.GONE);
				mListView.setVisibility(View.VISIBLE);
				mData.addAll(result.pointDetails);
				isHavePile = true;
			}
		} else {
			// A null result or a null pile list is handled like an empty list, with a count of 0.
			mTextPileInfor.setText("全部电桩（0）");
			mBook.setBackgroundResource(R.drawable.bg_main_button_sm_black);
			mData.clear();
			mLayoutEmpty.setVisibility(View.VISIBLE);
			mListView.setVisibility(View.GONE);
			isHavePile = false;
		}
		mAdapter.notifyDataSetChanged();
		// Reapplies a non-default filter so the list and label match the current selection; index
		// 0 needs nothing, because mData already holds every pile.
		if (mIndexFilter != 0) {
			doPointFilter();
		}
	}
	
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.textview_book) {
			reservePile();
		} else if (v.getId() == R.id.textview_pile_filter) {
			showFilterView();
		}
	}

	private void showFilterView() {
		// The throwaway LinearLayout only serves as a parent for resolving layout params;
		// attachToRoot is false.
		View view = LayoutInflater.from(mContext).inflate(R.layout.listview_for_tj_dropdown,
				new LinearLayout(mContext), false);
		ListView lv = (ListView) view.findViewById(R.id.listview);
		final TJDropdownAdapter adapter = new TJDropdownAdapter(mContext, PILE_STATE_FILTER);
		adapter.setSelectedItemIndex(mIndexFilter);
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Highlights the tapped entry and stores its index before dismissing the popup and
				// filtering.
				adapter.setSelectedItemIndex(position);
				adapter.notifyDataSetChanged();
				mIndexFilter = position;
				if (mPopWindow != null) {
					mPopWindow.dismiss();
				}
				doPointFilter();
			}
		});
		showViewWithPopWindow(view, 0);
	}

	private void showViewWithPopWindow(View view, int index) {
		// The popup is full screen. Tapping its dimmed content, outside it or back dismisses it,
		// because it is focusable, outside-touchable and has a background drawable.
		mPopWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mPopWindow != null) {
					mPopWindow.dismiss();
				}
			}
		});
		mPopWindow.setFocusable(true);
		mPopWindow.setOutsideTouchable(true);
		mPopWindow.setBackgroundDrawable(new PaintDrawable(Color.argb(0x63, 0x63, 0x63, 0x63)));
		// Drops down directly under the filter label, with no offset.
		mPopWindow.showAsDropDown(mTextPileInfor, 0, 0);
	}

	private void doPointFilter() {
		// Label count comes from mResult, so with no data the label keeps its previous text.
		if (mIndexFilter == 0) {// default
			mData.clear();
			if ((mResult != null) && (mResult.pointDetails != null)) {
				mData.addAll(mResult.pointDetails);
				mTextPileInfor.setText("全部电桩（" + mResult.pointDetails.size() + "）");
			}
			if (mData.size() == 0) {
				mLayoutEmpty.setVisibility(View.VISIBLE);
			} else {
				mLayoutEmpty.setVisibility(View.GONE);
			}
			mAdapter.notifyDataSetChanged();
		} else if (mIndexFilter == 1) {// 空闲
			mData.clear();
			if ((mResult != null) && (mResult.pointDetails != null)) {
				// Example: statuses [3, 1, 3] keep two piles, and the label reads "空闲电桩（2）".
				for (JsonPileInfor msg : mResult.pointDetails) {
					if (msg.pileStatue == 3) {
						mData.add(msg);
					}
				}
			}
			if (mData.size() == 0) {
				mLayoutEmpty.setVisibility(View.VISIBLE);
			} else {
				mLayoutEmpty.setVisibility(View.GONE);
			}
			mAdapter.notifyDataSetChanged();
			mTextPileInfor.setText("空闲电桩（" + mData.size() + "）");
		} else if(mIndexFilter == 2) {
			mData.clear();
			if ((mResult != null) && (mResult.pointDetails != null)) {
				for (JsonPileInfor msg : mResult.pointDetails) {
					// Reservable needs appointmentFlag 1 and status 3 together. With flags [1, 0,
					// 0] on statuses [3, 1, 3], one pile remains.
					if (msg.appointmentFlag == 1 && msg.pileStatue == 3) {
						mData.add(msg);
					}
				}
			}
			if (mData.size() == 0) {
				mLayoutEmpty.setVisibility(View.VISIBLE);
			} else {
				mLayoutEmpty.setVisibility(View.GONE);
			}
			mAdapter.notifyDataSetChanged();
			mTextPileInfor.setText("可预约（" + mData.size() + "）");
		}
	}
	
	private void reservePile() {
		// isHavePile starts true, so before any data arrives the reserve screen still opens.
		if (isHavePile) {
			Intent intent = new Intent(mContext, ActivityReservePile.class);
			intent.putExtra("Id", mPointId);
			// Passes the point id under "Id" and uses request code 1000.
			startActivityForResult(intent, 1000);
		} else {
			Snackbar.make(mBook, "当前没有可选择的电桩", Snackbar.LENGTH_LONG).show();
		}
	}

}
