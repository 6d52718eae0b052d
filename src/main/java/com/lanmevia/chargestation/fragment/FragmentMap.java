/*
 * Shows charging points on an AMap map fragment. It downloads a points overview, parses it off the
 * main thread, and then draws either one marker per point or clustered markers, depending on the
 * camera zoom. Worker threads report back through TipHandler, whose handleMessage runs on the
 * thread that created it in onCreateView, so progress UI and flag resets happen there.
 * mFlagIsRefreshing stops downloads from overlapping. mClusterLock, together with mPreZoom,
 * mZoomTemp and mFlagIsClustering, lets only one drawing pass run and queues one follow-up when
 * the zoom moves. Location fixes center the camera on the first fix, offer to switch city, and
 * serve the relocate button.
 */
package com.lanmevia.chargestation.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.lanmevia.chargestation.AppContext;
import com.lanmevia.chargestation.R;
import com.lanmevia.chargestation.activity.pile.ActivityKeyWordSearch;
import com.lanmevia.chargestation.activity.pile.ActivityPointList;
import com.lanmevia.chargestation.activity.user.ActivityCoupon;
import com.lanmevia.chargestation.amap.base.BaseMapFragment;
import com.lanmevia.chargestation.api.APIForOkhttp;
import com.lanmevia.chargestation.bean.JsonPointsList;
import com.lanmevia.chargestation.bean.JsonPointsOverview;
import com.lanmevia.chargestation.bll.PointFilter;
import com.lanmevia.chargestation.bll.pile.PileVendors;
import com.lanmevia.chargestation.dialog.DialogPointFilter;
import com.lanmevia.chargestation.dialog.DialogPointInfo;
import com.lanmevia.chargestation.util.CheckUtil;
import com.lanmevia.chargestation.util.GlobalResult;
import com.lanmevia.chargestation.util.GsonUtils;
import com.lanmevia.chargestation.util.MarkerCluster;
import com.lcw.citylist.ActivityCityList;
import com.zhy.http.okhttp.callback.StringCallback;
import com.zhy.http.okhttp.request.RequestCall;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;

import okhttp3.Call;

public class FragmentMap extends BaseMapFragment {
	/**
	 * Zoom 12 is the switch point: below it a drawing pass clusters, and at or above it each point
	 * gets its own marker. The first fix and cluster clicks also use it as a target zoom.
	 */
	public static final float ZOOM_LIMIT = 12.0f;  //地图缩放限制，小于此缩放比实行聚合动作

    /**
     * Codes that TipHandler dispatches on; worker threads send them so that UI work runs on the
     * handler's thread.
     */
    private static final int MSG_CREATE_MARKERS_BEGIN = 7006;
    private static final int MSG_CREATE_MARKERS_FINISH = 7007;
    private static final int MSG_DECODE_DATA_FINISH = 7005;
    private static final int MSG_ERROR_INFO = 7008;
	
	private static final String TAG = FragmentMap.class.getSimpleName();

	private View mBaseView;
	private ImageView mImageCoupon;
	private LinearLayout mLayoutProgress;
	private ImageView mImageRefresh;
	private TextView mTextLoading;
	private TextView mTextCity;
	private TipHandler mTipHandler;
	private TextView mErrorTip;
	private Context mContext;
	//记录是否第一次定位
	private boolean isFirstLocation = true;
	//充电站电站数据
	private JsonPointsList mData;
    //各运营商Marker图标的缓存，key是运营商id
	@SuppressWarnings("unchecked")
	private SparseArray<BitmapDescriptor> mOperatorIcons = new SparseArray(16);
	protected RequestCall mRequest;
	//当前单击的marker保存的点位信息
	private JsonPointsOverview mCurrentPoint;
	//过滤充电站
	private PointFilter.PointFilterModel mPointFilterModel;
	// 记录是否正在刷新
	private boolean mFlagIsRefreshing = false;
    //保存是否是位置刷新
	private boolean isRepeatLocation = false;
    //位置定位的回调
	private AMapLocationListener locationListener = new AMapLocationListener() {
        @Override
        public void onLocationChanged(AMapLocation location) {
            Log.d(TAG, "Location 回调");
            disposeLocationChanged(location);
        }
    };

	/**
	 * 处理充电点数据
	 */
	private com.zhy.http.okhttp.callback.Callback<String> mStationCallback = new StringCallback() {
		@Override
		public void onError(Call call, Exception e, int id) {
			// errorResponse clears mFlagIsRefreshing, so tapping the error tip can start
			// refreshData again.
			errorResponse();
		}

		@Override
		public void onResponse(final String response, int id) {
			Log.d(TAG, "接收数据成功");
			showProgressBar("正在解析数据");
			// 解析数据
            new Thread(new Runnable() {
                @Override
                public void run() {
                    mData = GsonUtils.toBean(JsonPointsList.class, response);
                    mTipHandler.sendEmptyMessage(MSG_DECODE_DATA_FINISH);
                }
            }).start();
		}

		@Override
		public void onAfter(int id) {
			super.onAfter(id);
		}
	};

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mContext = getActivity();
        mBaseView = inflater.inflate(R.layout.fragment_map, container, false);
        initView(savedInstanceState);
        // Created before initData because refreshData's callback thread posts to mTipHandler. The
        // no-argument Handler binds to the Looper of the thread that builds it, the main thread
        // here.
        mTipHandler = new TipHandler(this);
        initData();
        return mBaseView;
    }

    /**
	 * 处理定位回调
	 */
	private void disposeLocationChanged(AMapLocation location) {
		if (location != null) {
			// An error code of 0 is AMap's success value; any other code only logs and hides the
			// progress bar.
			locationManage(location); // 定位管理
		} else {
			Log.e("AmapErr", "location = null");
		}
	}

	/**
	 * 定位管理
	 */
	private void locationManage(AMapLocation location) {
		// 定位成功回调信息，设置相关消息
		if (location.getErrorCode() == 0) {
			locationSuccess(location);
		} else {
			// 定位失败处理
			locationFailed(location);
		}
	}

	/**
	 * 位置定位失败处理
	 */
	private void locationFailed(AMapLocation location) {
		Log.e("AmapErr", "Location ERR: " + location.getErrorCode());
		hideProgressBar();
	}

	// ////////////////////////////////////////////////////
	// 定位成功处理
	// ////////////////////////////////////////////////////
	private void locationSuccess(AMapLocation location) {
		// 记录应用内的当前位置信息
		double geoLat = location.getLatitude();
		double geoLng = location.getLongitude();
		LatLng currentLatLng = new LatLng(geoLat, geoLng);
		// Stored in AppContext so that relocation can fall back to it when there is no location
		// client.
		AppContext.getInstance().setLocation(geoLat, geoLng);

		locationAddress = "当前位置 : " + location.getAddress();
		// 是第一次定位，设置中心点
		if (isFirstLocation)
			firstLocation(location, currentLatLng);
		// 重新定位
		if (isRepeatLocation)
			repeatLocation(currentLatLng);
	}

    /**
     * Public and static so other screens can read it; initData sets the failure text and each
     * successful fix overwrites it.
     */
    public static String locationAddress;

    /**
     * 重新定位处理
     */
    private void repeatLocation(LatLng currentLatLng) {
        aMap.animateCamera(CameraUpdateFactory.changeLatLng(currentLatLng));
        // Cleared here, so only the first fix after a relocate tap moves the camera.
        isRepeatLocation = false;
        hideProgressBar();
    }

	// ////////////////////////////////////////////////////
	// 第一次定位，设置相应操作信息
	// ////////////////////////////////////////////////////
	private void firstLocation(AMapLocation location, LatLng currentLatLng) {
		// Cleared first, so later fixes skip both centering and the city check.
		isFirstLocation = false;
		animateCamera(currentLatLng);
		// 城市选择处理
		switchCity(location);
	}

	private void animateCamera(LatLng currentLatLng) {
		// The tilt is reset, then the camera centers at ZOOM_LIMIT. At exactly 12 the map is at
		// the threshold, so onCameraChangeFinish will lead to single markers rather than clusters.
		aMap.animateCamera(CameraUpdateFactory.changeTilt(0));
		aMap.animateCamera((CameraUpdateFactory
				.newLatLngZoom(currentLatLng, ZOOM_LIMIT)));
	}

	// ////////////////////////////////////////////////////
	// 检测定位到的城市，进行城市管理操作
	// ////////////////////////////////////////////////////
	private void switchCity(AMapLocation location) {
		String cityNow = location.getCity();
		String cityPre = AppContext.getInstance().getCurrentCityName();
		// 两个城市不一致
		if (whetherDifferentCity(cityNow, cityPre)) {
			showSwitchDialog(cityNow, cityPre);
		}
	}
	
	// 对比定位的城市和选中的城市是否是同一个城市
	private boolean whetherDifferentCity(String cityNow, String cityPre) {
		// Names count as the same city when they are equal or when either contains the other, so
		// 北京 and 北京市 match and no dialog appears.
		return !(cityNow.equals(cityPre) || cityNow.contains(cityPre) || cityPre
				.contains(cityNow));
	}

	// 切换城市对话框
	private void showSwitchDialog(final String cityNow, final String cityPre) {
		String str = String.format("当前定位城市是 <font color='#5dd139'>%s</font>,选择的城市是 <font color='#5dd139'>%s</font>，是否需要切换？" , cityNow, cityPre);
        final AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setMessage(CheckUtil.textFromHtml(str))
				.setCancelable(false)
				.setNegativeButton(R.string.common_cancel, null)
				.setPositiveButton(R.string.common_ok,new DialogInterface.OnClickListener() {
		                   public void onClick(DialogInterface dialog, int id) {
		                       //切城市
		                	   mTextCity.setText(cityNow);
		                	   // Only the positive button updates both the label and AppContext;
		                	   // cancel keeps the previously chosen city.
		                	   AppContext.getInstance().setCurrentCityName(cityNow);
		                   }
		               });
		AlertDialog alert = builder.create();
		alert.show();
	}
	
	/**
	 * 初始化
	 * 
	 * @param savedInstanceState
	 */
	private void initView(Bundle savedInstanceState) {
		initMapView(savedInstanceState, mBaseView);
		initLocation(mContext, locationListener);
		// initWidgetView must run before initOnClickView, which calls setOnClickListener on
		// mErrorTip.
		initWidgetView();
		initOnClickView();
	}

	private void initWidgetView() {
		mImageCoupon = (ImageView) mBaseView.findViewById(R.id.image_coupon);
		mLayoutProgress = (LinearLayout) mBaseView
				.findViewById(R.id.layout_progress);
		mImageRefresh = (ImageView) mBaseView
				.findViewById(R.id.imageview_refresh);
		mTextLoading = (TextView) mBaseView.findViewById(R.id.textview_loading);
		mTextCity = (TextView) mBaseView.findViewById(R.id.textview_city);
		mErrorTip = (TextView)mBaseView.findViewById(R.id.textview_error);
	}

	private void initOnClickView() {
		// Every listener is this fragment; onClick dispatches on the view id.
		mBaseView.findViewById(R.id.image_coupon).setOnClickListener(this);
		mBaseView.findViewById(R.id.layout_city).setOnClickListener(this);
		mBaseView.findViewById(R.id.fragmentmap_textview_search)
				.setOnClickListener(this);
		mBaseView.findViewById(R.id.imageview_list).setOnClickListener(this);
		mBaseView.findViewById(R.id.imagebutton_location).setOnClickListener(this);
		mBaseView.findViewById(R.id.imagebutton_nearby).setOnClickListener(this);
		mBaseView.findViewById(R.id.imagebutton_filter).setOnClickListener(this);
		mBaseView.findViewById(R.id.imageview_zoom_in).setOnClickListener(this);
		mBaseView.findViewById(R.id.imageview_zoom_out).setOnClickListener(this);
		mErrorTip.setOnClickListener(this);
	}
	
	private void initData() {
		locationAddress = "当前位置 ： 定位失败，无法获取";
		mTextCity.setText(AppContext.getInstance().getCurrentCityName());
		mPointFilterModel = new PointFilter.PointFilterModel();
		refreshData();
	}

	private void refreshData() {
		// A tap while a download, parse or drawing pass is pending only shows a snackbar. The flag
		// is cleared by errorResponse, by a failed decode in hFinishDecodeData, or by
		// hFinishAddMarkers.
		if (!mFlagIsRefreshing) {
			mFlagIsRefreshing = true;
			mErrorTip.setVisibility(View.GONE);
			showProgressBar("正在下载充电点数据");
			mRequest = APIForOkhttp.getPointsOverview(mStationCallback);
		} else {
			Snackbar.make(mBaseView, "还在执行中，请稍后再刷新！", Snackbar.LENGTH_SHORT)
					.show();
		}
	}

	private void errorResponse() {
		Log.d(TAG, "接收数据失败");
		mFlagIsRefreshing = false;
		hideProgressBar();
		mErrorTip.setText("数据加载失败，点击重试！");
		mErrorTip.setVisibility(View.VISIBLE);
	}
	
	public void showProgressBar(String msg) {
		// 打开提示
		mLayoutProgress.setVisibility(View.VISIBLE);
		mTextLoading.setText(msg);
		((AnimationDrawable) (mImageRefresh.getDrawable())).start();
	}

	public void hideProgressBar() {
		// 关闭提示
		mLayoutProgress.setVisibility(View.GONE);
		((AnimationDrawable) (mImageRefresh.getDrawable())).stop();
	}

	// 已经展示过的前一次缩放值
	private float mPreZoom = -1;
	//新的Maker缩放值
	private float mZoomTemp = -1;
	//执行缩放处理的过程的状态
	private boolean mFlagIsClustering = false;
	//保护mFlagIsClustering与mZoomTemp的检查和修改
	private final Object mClusterLock = new Object();

	private void resetMarkers(boolean showLoading) {
		synchronized (mClusterLock) {
			// Example: the first pass starts only after a zoom is recorded. A call during a
			// running pass starts no thread; it falls to the else branch instead.
			if (mPreZoom != -1 && !mFlagIsClustering) {
				mFlagIsClustering = true;
				doMarkerCluster(showLoading);
			} else if (mFlagIsClustering) {
				// No recorded camera zoom equals -1, so the end-of-pass check in doMarkerCluster
				// always sees a difference and starts another pass.
				mZoomTemp = -1; // 当前处理结束后再执行一次
			}
		}
	}

	/**
	 * Each pass snapshots mPreZoom into mZoomTemp and draws for that zoom. If the camera settled
	 * at another zoom while the pass ran, a follow-up pass is started so the map ends up matching
	 * the latest zoom. While a pass runs, resetMarkers only marks that a follow-up pass is needed.
	 */
	private void doMarkerCluster(final boolean showLoading) {
		//新建线程执行点聚合，如果当前缩放比小于12，执行点聚合算法，否则按照单个充电点添加
		new Thread(new Runnable() {
			@Override
			public void run() {
				float zoom;
				synchronized (mClusterLock) {
					mFlagIsClustering = true;
					mZoomTemp = zoom = mPreZoom;
				}
				if (showLoading) {
					mTipHandler.sendEmptyMessage(MSG_CREATE_MARKERS_BEGIN);
				}
				// zoom, not mZoomTemp, which resetMarkers may set to -1 while this pass runs
				if (zoom < ZOOM_LIMIT) {
					addMarksWithCluster();  //进行点聚合
				} else {
					addMarkers();
				}
				// Sent even when showLoading is false, so hFinishAddMarkers clears
				// mFlagIsRefreshing after every pass.
				mTipHandler.sendEmptyMessage(MSG_CREATE_MARKERS_FINISH);
				synchronized (mClusterLock) {
					// Example: a pass snapshots 10, and the camera then settles at 11.
					// onCameraChangeFinish sets mPreZoom to 11 and resetMarkers sets mZoomTemp to
					// -1, so 11 != -1 and a new pass draws for 11.
					if (mPreZoom != mZoomTemp) {
						// The new thread blocks on mClusterLock until this block exits.
						// mFlagIsClustering stays true throughout, so resetMarkers cannot start a
						// second parallel pass.
						doMarkerCluster(showLoading);
					} else {
						mFlagIsClustering = false;
					}
				}
			}
		}).start();
	}

	/**
	 * 添加不带聚合点的点位
	 */
	private synchronized void addMarkers() {
		// Synchronized on the fragment, like addMarksWithCluster, so no two passes clear and fill
		// the map at the same time.
		aMap.clear();
		if (mData != null && mData.points != null) {
			for (JsonPointsOverview point : mData.points) { 
				// 过滤数据
				if (PointFilter.isPointFiltered(point, mPointFilterModel)) {
					continue;
				}

				BitmapDescriptor b = getOperatorIcon(point.operatorId);
				MarkerOptions markerOption = new MarkerOptions()
						.position(new LatLng(point.lat, point.lng))
						.draggable(false).title(point.name).icon(b);
				Marker marker = aMap.addMarker(markerOption);
				// The point becomes the marker's object, which onMarkerClick recognizes in order
				// to open the point dialog.
				marker.setObject(point);
			}
		} else {
			// A missing point list is only logged through MSG_ERROR_INFO, and the map stays
			// cleared.
			sendErrorMessage("数据错误！");
		}
	}

	/**
	 * Each operator's icon is decoded once and then reused from mOperatorIcons. Nothing is ever removed
	 * from the cache.
	 */
	private BitmapDescriptor getOperatorIcon(int operatorId) {
		// 获取并记录各运营商Marker
		BitmapDescriptor b = mOperatorIcons.get(operatorId);
		if (b == null) {
			b = getBitmapDescriptor(operatorId);
			mOperatorIcons.put(operatorId, b);
		}
		return b;
	}

	private BitmapDescriptor getBitmapDescriptor(int vendorId) {
		PileVendors vendors = new PileVendors(mContext);
		// PileVendors maps the vendor id to a drawable resource, which is decoded into a bitmap
		// for the marker.
		Bitmap bmp = BitmapFactory.decodeResource(mContext.getResources(), vendors.getMarkerIcon(vendorId));
		return BitmapDescriptorFactory.fromBitmap(bmp);
	}

	/**
	 * Calculate and adds markers to map with cluster.
	 * 点聚合算法实现方法：
	 * 1.判断当前的点位与已保存的聚合对象的半径位置，如果点位与半径内的聚合对象有相交，则将当前位置添加的被碰撞的聚合对象的信息列表中
	 * 2.经过步骤1处理后，若当前位置既不与已保存的聚合对象碰撞，则新建一个聚合对象并添加到Collection中
     */
	private synchronized void addMarksWithCluster() {
		Log.i(TAG,"开始计算点聚合");
		ArrayList<MarkerCluster> clusterMarkers = new ArrayList<MarkerCluster>();
		// Clusters are computed before clear, so the old markers stay on screen during the
		// computation.
		convertPointsToClusterMarkers(clusterMarkers);
		Log.i(TAG, "结束聚合运算，开始生成图标并添加到地图");
		aMap.clear(); // 清空原有的图标
		for (MarkerCluster cluster : clusterMarkers) {
			// finish is called on each cluster before getOptions, then its user data is attached
			// for onMarkerClick.
			cluster.finish();
			Marker marker = aMap.addMarker(cluster.getOptions());
			marker.setObject(cluster.getUserData());
		}
		Log.i(TAG, "结束生成图标和添加到地图");
	}

	/**
	 * 将点位数据转成ClusterMarker
	 */
	private void convertPointsToClusterMarkers(
			ArrayList<MarkerCluster> clusterMarkers) {
		// With no data, no clusters are built and the caller clears the map and adds nothing.
		if (mData == null || mData.points == null) {
			sendErrorMessage("数据错误！");
			return;
		}

		for (JsonPointsOverview point : mData.points) {
			// 过滤数据
			if (PointFilter.isPointFiltered(point, mPointFilterModel)) {
				continue;
			}

			// 如果 Collections为空，新建一个容器并添加到Collection中
			if (clusterMarkers.size() == 0) {
				LatLng latLng = new LatLng(point.lat, point.lng);
				MarkerCluster cluster = new MarkerCluster(mContext, latLng,
						aMap.getProjection());
				clusterMarkers.add(cluster);
				continue;
			}
			// 处理Collections有对象，进行循环遍历，找到一个就跳出循环。
            // 如果遍历完所有的对象，都获取不到符合截点的对象，新建一个ClusterMaker对象进行添加
			LatLng ll = new LatLng(point.lat, point.lng);
			// A point joins the first cluster, in list order, whose containPoint accepts it;
			// otherwise it starts a new cluster. The grouping can therefore depend on the order of
			// the points.
			MarkerCluster cluster = getSameLatLngCluster(ll, clusterMarkers);
			if (cluster != null) {
				cluster.addMarker(new LatLng(point.lat, point.lng));
				continue;
			} else {
				LatLng latLng = new LatLng(point.lat, point.lng);
				MarkerCluster cluster1 = new MarkerCluster(mContext, latLng, aMap.getProjection());
				clusterMarkers.add(cluster1);
			}
		}

	}
	
	/**
	 * 查找包含该点位的聚合对象，找不到时返回null
	 */
	private MarkerCluster getSameLatLngCluster(LatLng ll, ArrayList<MarkerCluster> clusterMarker) {
		MarkerCluster cluster = null;
		// A linear scan, so building clusters costs about points × clusters containment checks.
		for (Iterator iterator = clusterMarker.iterator(); iterator.hasNext();) {
			cluster = (MarkerCluster) iterator.next();
			if (cluster.containPoint(ll)) {
				return cluster;
			}
		}
		return null;
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// This result carries lat and lon extras, and the camera jumps to zoom 16. That is above
		// ZOOM_LIMIT, so single markers are drawn afterwards.
		if(requestCode == 50009 && resultCode == 50010){
			Bundle bundle = data.getExtras();
			double lat = bundle.getDouble("from_search_list_lat");
			double lon = bundle.getDouble("from_search_list_lon");

			aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(lat, lon), 16));
		}else if(requestCode == 60001 && resultCode == -1){
			Log.e(TAG, "onActivityResult: requestCode :" + requestCode);
		}else if(requestCode == 60002 && resultCode == -1){
			// 60002 matches chooseCity's request; the returned key_city becomes both the label and
			// AppContext's current city.
			String city = data.getStringExtra("key_city");
			AppContext.getInstance().setCurrentCityName(city);
			mTextCity.setText(city);
		}
	}

    /**
     * 处理错误信息
     * @param error 错误信息
     */
	private void sendErrorMessage(String error) {
		Message message = mTipHandler.obtainMessage(MSG_ERROR_INFO, error);
		message.sendToTarget();
	}

	public void hFinishDecodeData() {
		hideProgressBar();
		// Only a parse with the OK status starts a drawing pass, which is shown with the loading
		// overlay.
		if (mData != null && mData.status == GlobalResult.OK.getStatus()) {
			resetMarkers(true);
		} else {
			// On failure the refresh flag is cleared here, because no drawing pass will do it. The
			// toast shows the server message, or is empty if mData is null.
			mFlagIsRefreshing = false;
			Toast.makeText(
					mContext,
					(mData == null ? "" : mData.message)
					, Toast.LENGTH_SHORT
					).show();
		}
	}

	public void hFinishAddMarkers() {
		mFlagIsRefreshing = false;
		hideProgressBar();
	}

	/**
	 * 处理marker点击
	 */
	@Override
	public boolean onMarkerClick(Marker marker) {
		// Returning true tells the map that the click was handled here.
		boolean bRet = false;
		Object obj = marker.getObject();
		if (obj instanceof JsonPointsOverview) {	//标识点单击
			mCurrentPoint = (JsonPointsOverview) marker.getObject();
			showInfoWindow();  //显示点位信息
			bRet = true;
		} else if (obj instanceof MarkerCluster) { //点聚合模式点击
			hideInfoWindow();
			float zoom = aMap.getCameraPosition().zoom;
			// Example: at zoom 8 the target becomes 11. At zoom 10 it becomes 13 and is clamped to
			// 12. A zoom of 14 is also clamped to 12.
			if (zoom < ZOOM_LIMIT) { // 当前缩放比例小于限制值时放大3级
				zoom += 3.0f;
			}
			if (zoom > ZOOM_LIMIT) {
				zoom = ZOOM_LIMIT;
			}
			aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(
					marker.getPosition(), zoom));
			bRet = true;
		} else {
			bRet = false;
		}
		return bRet;
	}

	/**
	 * 处理控件点击
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.imagebutton_location: // 重新定位
				relocation();
				break;
			case R.id.layout_city: // 城市列表
				chooseCity();
				break;
			case R.id.fragmentmap_textview_search: // 列表内搜索
				searchPoint();
				break;
			case R.id.imageview_list: // 列表
				pointList();
				break;
			case R.id.textview_error: // 重新加载
				refreshData();
				break;
			case R.id.image_coupon:

				gotoCoupon();
				break;
			case R.id.imagebutton_filter:

				openFilterDialog();
				break;
			case R.id.imagebutton_nearby:

				nearbyPoint();
				break;
			case R.id.imageview_zoom_in:

				// moveCamera applies at once; the following onCameraChangeFinish decides whether
				// the markers are redrawn.
				aMap.moveCamera(CameraUpdateFactory.zoomIn());
				break;
			case R.id.imageview_zoom_out:

				aMap.moveCamera(CameraUpdateFactory.zoomOut());
				break;
			default:
				break;
		}
	}
	
	private void gotoCoupon(){
		Intent intent = new Intent(mContext, ActivityCoupon.class);
		startActivity(intent);
	}

    /**
     * 切换到选择城市界面
     */
    private void chooseCity() {
        Intent intent = new Intent(mContext, ActivityCityList.class);
        intent.putExtra("city", mTextCity.getText());
        startActivityForResult(intent, 60002);
    }

    /**
	 * 跳转到附近充电点
	 */
	private void nearbyPoint() {
		Intent intent = new Intent(mContext, ActivityPointList.class);
		intent.putExtra("key_model", 2);
		startActivity(intent);
	}

	/**
	 * 跳转到关键字搜索充电点
	 */
	private void searchPoint() {
		Intent intent = new Intent(mContext, ActivityKeyWordSearch.class);
		startActivity(intent);
	}
	
	/**
	 * 跳转到点位列表
	 */
	private void pointList() {
		Intent intent = new Intent(mContext, ActivityPointList.class);
		startActivity(intent);
	}

	/**
	 * 重新定位
	 * 有定位客户端时等待新的定位结果，否则移动到已记录的位置
	 */
	private void relocation() {
		// With a location client, the next successful fix animates to the new position through
		// repeatLocation. Without one, the camera moves to the last position stored in AppContext.
		if (mLocationClient != null) {
			isRepeatLocation = true;
			showProgressBar("正在重新定位");
		} else {
			AppContext ac = AppContext.getInstance();
			double lat = ac.getLat();
			double lng = ac.getLng();
			aMap.animateCamera(CameraUpdateFactory
					.changeLatLng(new LatLng(lat, lng)));
		}
	}
	
	/**
	 * 打开过滤菜单
	 */
	private void openFilterDialog() {
        final DialogPointFilter d = new DialogPointFilter(mContext, mPointFilterModel);
        // The dialog receives mPointFilterModel itself, and the redraw filters points through that
        // same object, without the loading overlay.
        d.mFilter.setOnPointFilterListener(new PointFilter.OnPointFilterListener() {
            @Override
            public void onPointFilter() {
                d.dismiss();
                resetMarkers(false);
            }
        });
        d.show();
	}

	@Override
	public void onMapClick(LatLng arg0) {
		hideInfoWindow();
	}

	/**
	 * 关闭点位信息窗口
	 */
	private void hideInfoWindow() {
			
	}

	/**
	 * 移动到点位并显示点位信息对话框
	 */
	private void showInfoWindow() {
		// Exact double comparison: the camera is animated unless it is already centered precisely
		// on the point.
		if (aMap.getCameraPosition().target.latitude == mCurrentPoint.lat
				&& aMap.getCameraPosition().target.longitude == mCurrentPoint.lng) {
			Log.d(TAG, "showInfoWindow: the same location");
		} else {
			aMap.animateCamera(CameraUpdateFactory.changeLatLng(new LatLng(
					mCurrentPoint.lat, mCurrentPoint.lng)));
		}
		if (mCurrentPoint != null) {
            new DialogPointInfo(mContext, mCurrentPoint).show();
		}
	}

	@Override
	public void onCameraChange(CameraPosition arg0) {

	}

	@Override
	public void onCameraChangeFinish(CameraPosition arg0) {
		// Until parsed data with status 0 exists, only the zoom is recorded, so a later pass has a
		// zoom to draw for.
		if (mData == null || mData.status != 0) {
			mPreZoom = arg0.zoom;
		} else if (mPreZoom == -1) { //第一次显示的ＭＡＰ缩放值
			mPreZoom = arg0.zoom;
			resetMarkers(false);
		} else if (mPreZoom != arg0.zoom) {
			// Example: moving from 12 to 14 only records the zoom, since individual markers do not
			// depend on it. Moving from 14 to 10, or from 10 to 13, triggers a redraw. Any change
			// below the limit also redraws, because clusters depend on the current zoom.
			if (mPreZoom >= ZOOM_LIMIT && arg0.zoom >= ZOOM_LIMIT) { //新的缩放比例依旧大于限制比例
				mPreZoom = arg0.zoom;
			} else if (arg0.zoom < ZOOM_LIMIT) {	//新指定的缩放比小于缩放限制 
				mPreZoom = arg0.zoom;
				resetMarkers(false);
			} else if (arg0.zoom >= ZOOM_LIMIT && mPreZoom < ZOOM_LIMIT) {  //前一个缩放比例小于限制值，新的缩放比例大于限制值
				mPreZoom = arg0.zoom;
				resetMarkers(false);
			}
		}
	}

	private static final class TipHandler extends Handler {
		/**
		 * A weak reference, so pending messages do not keep the fragment alive.
		 */
		private WeakReference<FragmentMap> mFrag;

		TipHandler(FragmentMap frag) {
			mFrag = new WeakReference<FragmentMap>(frag);
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_CREATE_MARKERS_BEGIN:
				mFrag.get().showProgressBar("正在生成标注");
				break;
			case MSG_CREATE_MARKERS_FINISH:
				mFrag.get().hFinishAddMarkers();
				break;
			case MSG_DECODE_DATA_FINISH:
				mFrag.get().hFinishDecodeData();
				break;
			case MSG_ERROR_INFO:
				// Error messages from drawing passes are only logged, not shown to the user.
				String error = (String) msg.obj;
				Log.e(TAG, error);
				break;
			default:
				break;
			}
		}
	}
}
