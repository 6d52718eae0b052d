/*
 * Lists charging points, then narrows and sorts them on the device by distance range, sort order
 * and the extra conditions of PointFilter. processIntent picks the request from the intent's
 * KEY_MODEL: the full overview, a keyword search prefixed with the current city name, or the full
 * overview with the 1 km range preselected. Each response fills mData with every returned point.
 * doPointFilter then runs SelectPointsTask over a copy of mData and shows the result through a new
 * adapter, so mData keeps the unfiltered set and each dropdown choice filters it again without a
 * new request. The three header dropdowns share one PopupWindow field and highlight their header
 * while open.
 */
package com.lanmevia.chargestation.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.PaintDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.lanmevia.chargestation.AppContext;
import com.lanmevia.chargestation.R;
import com.lanmevia.chargestation.adapter.PointListAdapter;
import com.lanmevia.chargestation.adapter.TJDropdownAdapter;
import com.lanmevia.chargestation.api.ChargeStationAPI;
import com.lanmevia.chargestation.bean.JsonPointsList;
import com.lanmevia.chargestation.bean.JsonPointsOverview;
import com.lanmevia.chargestation.bll.PointFilter;
import com.lanmevia.chargestation.net.EHttpResponse;
import com.lanmevia.chargestation.util.GsonUtils;
import com.lanmevia.chargestation.util.MapUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 
 * Desc：桩列表
 * 列表显示桩，排序，筛选，点击某条进入详情
 * <br>
 * <p>
 *
 */
public class ActivityPointList extends AppCompatActivity implements View.OnClickListener{

	public static final String TAG = ActivityPointList.class.getSimpleName(); 
	
	//region 常量
	//================================================================
	/**加载模式：0-正常*/
	public static final int MODEL_NORMAL=0;
	/**加载模式：1-关键字搜索*/
	public static final int MODEL_KEYWORD=1;
	/**加载模式：2-附近搜索*/
	public static final int MODEL_NEARBY=2;
	/**意图中加载模式的键*/
	public static final String KEY_MODEL="key_model";
	/**意图中搜索关键字的键*/
	public static final String KEY_KEYWORD="key_keyword";

	/**
	 * Extra conditions edited by the PointFilter panel and checked against every point in
	 * SelectPointsTask; setupData replaces it with a fresh model.
	 */
	private PointFilter.PointFilterModel mPointFilterModel;
	/**
	 * Index into both mAreaInfos and mAreaValues; 0 means no distance limit.
	 */
	private int mIndexArea=0;
	/**
	 * Index into mSortInfos: 0 sorts by distance, 1 puts idle points first, 2 puts high marks
	 * first, matching the comparators picked in SelectPointsTask.
	 */
	private int mIndexOrder=0;
	/**
	 * Labels carry HTML font tags for the grey range hint after each choice.
	 */
	private static final String[] mAreaInfos = { "全部", "附近<font color='#999999'>（1公里以内）</font>", 
		"较近<font color='#999999'>（10公里以内）</font>", "较远<font color='#999999'>（30公里以内）</font>" };
	/**
	 * Maximum distance for each entry of mAreaInfos, paired by index: index 2 gives 10000, the
	 * entry labelled 10 km. The 0 at index 0 is never compared, because index 0 skips the distance
	 * check.
	 */
	private static final int[] mAreaValues = { 0, 1000, 10000, 30000};
	private static final String[] mSortInfos = { "距离远近（默认排序）", "空闲优先", "好评优先" };
	//================================================================
	//endregion

	private PopupWindow mPopWindow;
	private Context mContext;
	private ListView mListView;
	private PointListAdapter mAdapter;
	private TextView mTextSearch;
	private TextView mTextLocation;
	private LinearLayout mLayoutEmpty;
	private LinearLayout mLayoutError;
	private ProgressDialog mDialog;
	private View mViewAnchor;
	private List<JsonPointsOverview> mData;	/**列表数据源*/

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_pointlist);

		setupView();
		setupData();

	}


	/**
	 * 
	 * 设置界面
	 */
	public void setupView()
	{
		mContext = this;

		mTextSearch = (TextView) findViewById(R.id.textview_search);
		mTextSearch.setOnClickListener(this);
		mLayoutEmpty = (LinearLayout) findViewById(R.id.tj_empty_view);
		mLayoutError = (LinearLayout) findViewById(R.id.tj_error_view);
		mLayoutError.setOnClickListener(this);
		findViewById(R.id.imageview_back).setOnClickListener(this);
		findViewById(R.id.layout_area).setOnClickListener(this);
		findViewById(R.id.layout_order).setOnClickListener(this);
		findViewById(R.id.layout_other).setOnClickListener(this);
		mViewAnchor = findViewById(R.id.view_anchor);

		mListView = (ListView) findViewById(R.id.listview);

		// Inflated against mListView without attaching, so it gets list layout params before being
		// added as the list header.
		mTextLocation = (TextView) LayoutInflater.from(this).
				inflate(R.layout.activity_pointlist_textview_location, mListView, false);
		mListView.addHeaderView(mTextLocation);

		// mData keeps the full response; the adapter built here is replaced in onPostExecute by
		// one over the filtered copy.
		mData=new ArrayList<JsonPointsOverview>();
		mAdapter = new PointListAdapter(mContext, mData);
		mListView.setAdapter(mAdapter);
	}

	/**
	 * 
	 * 初始化数据
	 */
	private void setupData()
	{
		// A new model drops any extra conditions chosen before, so a retry from the error view
		// starts without them; mIndexArea and mIndexOrder are kept.
		mPointFilterModel = new PointFilter.PointFilterModel();
		processIntent();
	}


	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		// setIntent makes getIntent in processIntent read the new extras instead of those that
		// first started the activity.
		setIntent(intent);

		processIntent();
	}


	/**
	 * 
	 * 处理传入的意图
	 */
	private void processIntent() {

		// Cancelling the loading dialog closes the activity.
		mDialog=ProgressDialog.show(mContext, null, "加载中...", true, true, new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				if (mDialog!=null) {
					mDialog.dismiss();
				}
				finish();
			}
		});

		// A missing extra falls back to MODEL_NORMAL.
		int model = getIntent().getIntExtra(KEY_MODEL, MODEL_NORMAL);
		if (model==MODEL_NORMAL) {
			//加载数据
			ChargeStationAPI.getPointsOverview(mResponse);
		}
		else if(model==MODEL_KEYWORD){
			String keyword = getIntent().getStringExtra(KEY_KEYWORD);
			// A null or empty keyword sends no request. Otherwise the search text is the city
			// name, a space, then the keyword: city "C" and keyword "park" give "C park".
			if (keyword!=null&&!keyword.equals("")) {
				mTextSearch.setText(keyword);
				keyword = AppContext.getInstance().getCurrentCityName()+" "+keyword;
				ChargeStationAPI.keywordSearch(keyword,mResponse);
			}
		}else if (model==MODEL_NEARBY) {
			// Preselects the 1 km entry, so the filtering after the response keeps only points
			// within mAreaValues[1] = 1000.
			mIndexArea=1;
			//加载数据
			ChargeStationAPI.getPointsOverview(mResponse);
		}

	}

	@Override
	public void onClick(View v) {
		switch(v.getId())
		{
		case R.id.imageview_back:finish();break;
		case R.id.textview_search:
			Intent intent=new Intent(this,ActivityKeyWordSearch.class);
			startActivity(intent);
			break;
		case R.id.layout_area:
			showPopupWindow1();
			break;
		case R.id.layout_order:
			showPopupWindow2();
			break;
		case R.id.layout_other:
			showPupupWindow3();
			break;
		case R.id.tj_error_view:
			// Retries by rebuilding the filter model and sending the request again for the current
			// intent.
			setupData();
			break;

		}
	}

	/**
	 * 下拉栏三个标题的文字和箭头的id
	 */
	private int[] mTextIds={R.id.textview_t_1,R.id.textview_t_2,R.id.textview_t_3};
	private int[] mImageIds={R.id.imageview_arrow_1,R.id.imageview_arrow_2,R.id.imageview_arrow_3};

	/**
	 * 附近的选择目录
	 */
	private void showPopupWindow1() {

		View view = LayoutInflater.from(this).inflate(R.layout.listview_for_tj_dropdown, new LinearLayout(this), false);
		ListView lv=(ListView) view.findViewById(R.id.listview);

		final TJDropdownAdapter adapter=new TJDropdownAdapter(this, mAreaInfos);
		// The adapter marks the current choice; a click stores the new index, closes the popup and
		// filters mData again.
		adapter.setSelectedItemIndex(mIndexArea);
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int position,
					long id) {

				adapter.setSelectedItemIndex(position);
				adapter.notifyDataSetChanged();

				// SelectPointsTask reads mIndexArea when it runs, so the index must be set before
				// doPointFilter.
				mIndexArea=position;

				if (mPopWindow!=null) {
					mPopWindow.dismiss();
				}

				doPointFilter();
			}
		});


		// Index 0 highlights the area header.
		showViewWithPopWindow(view,0);
	}

	/**
	 * 排序方式的选择目录
	 */
	private void showPopupWindow2() {

		View view = LayoutInflater.from(this).inflate(R.layout.listview_for_tj_dropdown, new LinearLayout(this), false);
		ListView lv=(ListView) view.findViewById(R.id.listview);

		final TJDropdownAdapter adapter=new TJDropdownAdapter(this, mSortInfos);
		// Same flow as the area dropdown, but for mIndexOrder; index 1 highlights the sort header.
		adapter.setSelectedItemIndex(mIndexOrder);
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int position,
					long id) {

				adapter.setSelectedItemIndex(position);
				adapter.notifyDataSetChanged();

				mIndexOrder=position;

				if (mPopWindow!=null) {
					mPopWindow.dismiss();
				}

				doPointFilter();
			}
		});

		showViewWithPopWindow(view,1);
	}

	/**
	 * 更多的筛选按钮
	 */
	private void showPupupWindow3() {

		// The panel edits mPointFilterModel directly; its callback closes the popup and filters
		// again.
		PointFilter pf = new PointFilter(mContext, mPointFilterModel);
		pf.setOnPointFilterLintener(new PointFilter.OnPointFilterLintener() {

			@Override
			public void onPointFilter() {
				if (mPopWindow != null) {
					mPopWindow.dismiss();
				}
				doPointFilter();
			}
		});

		View view = pf.createView(null);
		showViewWithPopWindow(view,2);
	}

	/**
	 * 显示下拉视图
	 * @param view 弹出来的view
	 * @param index 三个text的索引，0-区域，1-排序方式，2-更多筛选
	 */
	private void showViewWithPopWindow(View view,int index) {
		// -1 is the value of ViewGroup.LayoutParams.MATCH_PARENT, so the popup fills the space,
		// and a tap on its root outside the list closes it.
		mPopWindow = new PopupWindow(view, -1, -1);
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View clicked) {
				if (mPopWindow!=null) {
					mPopWindow.dismiss();
				}
			}
		});

		//设置下拉框文字和箭头
		final TextView t = (TextView) findViewById(mTextIds[index]);
		t.setTextColor(ContextCompat.getColor(mContext,R.color.tj_theme));
		final ImageView i = (ImageView) findViewById(mImageIds[index]);
		i.setImageResource(R.drawable.ico_arrow_sm_green_u);

		// Being focusable and outside-touchable with a background set lets back or an outside tap
		// dismiss the popup; the background is a half-transparent grey.
		mPopWindow.setFocusable(true);
		mPopWindow.setOutsideTouchable(true);
		mPopWindow.setBackgroundDrawable(new PaintDrawable(Color.argb(99, 99, 99, 99)));
		// Restores the grey text and the down arrow however the popup is closed.
		mPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				t.setTextColor(Color.rgb(66,66, 66));
				i.setImageResource(R.drawable.ico_arrow_sm_grey_d);
			}
		});

		// Drops down directly below mViewAnchor.
		mPopWindow.showAsDropDown(mViewAnchor, 0, 0);
	}

	/**
	 * 在后台筛选并排序点列表
	 */
	private void doPointFilter() {
		// A new task each time, since an AsyncTask runs only once; the task copies mData when it
		// is built here, on the calling thread.
		SelectPointsTask task = new SelectPointsTask();
		task.execute(new Void[0]);
	}

	/**
	 * 
	 * 网络请求回调
	 */
	private final EHttpResponse mResponse=new EHttpResponse() {

		@Override
		public void onEResponse(String response) {

			JsonPointsList result = GsonUtils.toBean(JsonPointsList.class, response);
			// A null result means the response could not be parsed into JsonPointsList.
			if (result==null) {
				Toast.makeText(mContext, R.string.common_tip_resultnull, Toast.LENGTH_SHORT).show();
			}else if (result.status==0) {

				// mData must be filled before doPointFilter, because SelectPointsTask copies mData
				// in its constructor.
				mData.clear();
				//设置tips
				if (result.points.size()==0) {
					// Zero points shows the empty view in place of the list.
					mLayoutError.setVisibility(View.GONE);
					mLayoutEmpty.setVisibility(View.VISIBLE);
					mListView.setVisibility(View.GONE);
				}else {
					mLayoutError.setVisibility(View.GONE);
					mLayoutEmpty.setVisibility(View.GONE);
					mListView.setVisibility(View.VISIBLE);
				}

				//1-获取所有的点，添加到mData里面
				mData.addAll(result.points);

				//2-过滤点
				doPointFilter();

				//3-刷新adapter
				mAdapter.notifyDataSetChanged();

			}else {
				Toast.makeText(mContext, result.message, Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		public void onEErrorResponse(VolleyError error) {
			Log.e(TAG, error.getMessage(),error.getCause());
			mLayoutError.setVisibility(View.VISIBLE);
			mLayoutEmpty.setVisibility(View.GONE);
			mListView.setVisibility(View.GONE);
		}

		@Override
		public void onEFinish() {
			super.onEFinish();

			// Dismisses whichever dialog mDialog holds at that moment.
			mDialog.dismiss();
		}
	};

	/**
	 * 
	 * 异步任务：
	 * 筛选并显示点列表
	 */
	private class SelectPointsTask extends AsyncTask<Void, Void, Integer>{

		/**
		 * Filtered and sorted result, built off the UI thread and read in onPostExecute.
		 */
		private List<JsonPointsOverview> mDataNew;
		/**
		 * Snapshot of mData taken when the task is built, so the background loop reads a list that
		 * later UI changes to mData do not touch. The point objects are shared, and the loop
		 * writes their distance field.
		 */
		private final List<JsonPointsOverview> mSource = new ArrayList<JsonPointsOverview>(mData);

		@Override
		protected Integer doInBackground(Void... params) {

			mDataNew = new ArrayList<JsonPointsOverview>();

			//1-按区域过滤
			if (mIndexArea==0) {
				for (JsonPointsOverview item : mSource) {
					if (!PointFilter.isPointFiltered(item, mPointFilterModel)) {
						mDataNew.add(item);
					}
				}
			}else{
				for (JsonPointsOverview jsonPointsOverview : mSource) {
					if (!PointFilter.isPointFiltered(jsonPointsOverview, mPointFilterModel)) {
						//未被筛掉的点再判断距离
						float distance = MapUtil.calculateDistanceEx(jsonPointsOverview.lat, jsonPointsOverview.lng);
						jsonPointsOverview.distance=distance;
						if (distance<=mAreaValues[mIndexArea]) {
							mDataNew.add(jsonPointsOverview);
						}
					}
				}
			}

			//2-再按排序方式排序
			if (mIndexOrder==0) {
				//距离远近排序（默认排序）
				Collections.sort(mDataNew,new DistanceComparator());
			}else if (mIndexOrder==1) {
				//空闲优先
				Collections.sort(mDataNew,new IdleComparator());
			}else if (mIndexOrder==2) {
				//好评优先
				Collections.sort(mDataNew,new MarkComparator());
			}

			// Always 0; onPostExecute applies the result only on 0.
			return 0;
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);

			if (mDialog!=null) {
				mDialog.dismiss();
			}
			if (result == 0) {
				if (mDataNew!=null) {
					//设置数据到adapter里
					mAdapter = new PointListAdapter(mContext, mDataNew);
					mListView.setAdapter(mAdapter);
				}
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Reuses the loading dialog if it is still up; otherwise shows a non-cancelable
			// processing dialog that onPostExecute dismisses. Nothing is shown when mDialog was
			// never created.
			if (mDialog!=null) {
				if (!mDialog.isShowing()) {
					mDialog=ProgressDialog.show(mContext, null, "正在处理...", true, false);
				}
			}
		}

	}

	/**距离远近的比较器*/
	static class DistanceComparator implements Comparator<JsonPointsOverview>{

		@Override
		public int compare(JsonPointsOverview lhs, JsonPointsOverview rhs) {
			// Ascending, so the nearest point comes first.
			return Double.valueOf(lhs.distance).compareTo(Double.valueOf(rhs.distance));
		}

	}


	/**
	 * 空闲优先的比较器
	 */
	static class IdleComparator implements Comparator<JsonPointsOverview>{
		@Override
		public int compare(JsonPointsOverview lhs, JsonPointsOverview rhs) {
			// Descending by idleNum: 5 against 2 gives -1, so the point with 5 idle comes first.
			return lhs.idleNum == rhs.idleNum ? 0 : (lhs.idleNum > rhs.idleNum ? -1 : 1); 
		}
	}

	/**
	 * 好评优先的比较器
	 */
	static class MarkComparator implements Comparator<JsonPointsOverview>{
		@Override
		public int compare(JsonPointsOverview lhs, JsonPointsOverview rhs) {
			// A null mark counts as 0. A mark that fails to parse also counts as 0.
			double l=0,r=0;
			try {
				if (lhs.mark!=null) l=Double.parseDouble(lhs.mark);
			} catch (Exception e) {
				Log.e(TAG, e.getMessage());
			}
			try {
				if (rhs.mark!=null) r=Double.parseDouble(rhs.mark);
			} catch (Exception e) {
				Log.e(TAG, e.getMessage());
			}

			// Descending by parsed mark: "4.5" against an unparseable mark (counted as 0) gives
			// -1, so 4.5 sorts first.
			return l == r ? 0 : (l > r ? -1 : 1);
		}
	}
}
