/*
 * Shows one charging point's details and turns taps into follow-up screens. notifyDataCallback
 * fills the views from a JsonPointsOverview and keeps it in mResult, so it must run after
 * onCreateView has set the views up. onClick and the dialog handlers read mResult to open the
 * image viewer, navigation, the dialer, or the complaint and correction screens, passing the point
 * id as "Id". Navigation and calling first check runtime permissions, and
 * onRequestPermissionsResult carries on with the pending action.
 */
package com.lanmevia.chargestation.fragment;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.lanmevia.chargestation.R;
import com.lanmevia.chargestation.activity.charge.ActivityCorrectContact;
import com.lanmevia.chargestation.activity.charge.ActivityCorrectGeography;
import com.lanmevia.chargestation.activity.pile.ActivityComplainInfo;
import com.lanmevia.chargestation.activity.pile.ActivityImageScanner;
import com.lanmevia.chargestation.api.ChargeStationURL;
import com.lanmevia.chargestation.app.MyVersion;
import com.lanmevia.chargestation.base.BaseActivity;
import com.lanmevia.chargestation.bean.JsonPointsOverview;
import com.lanmevia.chargestation.dialog.EAlertDialog;
import com.lanmevia.chargestation.util.MapUtil;
import com.lanmevia.chargestation.util.NetUtil;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class FragmentPointDetail extends Fragment implements View.OnClickListener{

	/**
	 * Both request codes go to requestPermissions and are matched again in
	 * onRequestPermissionsResult.
	 */
	public static final int CALL_PHONE = 11;
	public static final int QEQUEST_NAVI = 20;

	private Context mContext;
	private View mView;

	/**
	 * Null until notifyDataCallback runs.
	 */
	private JsonPointsOverview mResult;
	
	private RatingBar mRatingBar;
	private TextView mTextName;
	private TextView tvAddress;
	private TextView tvMark;
	private TextView tvOperator;
	private TextView tvCompany;
	private TextView mTextPointTag;
	private ImageView mImageVendorLogo;
	private TextView mTextImage;
	private TextView mImageCount;
	private ImageView mImagePoint;
	private ImageView mImageVendor;
	private TextView mTextTel;
	private TextView tvChargePrice;
	private TextView tvServicePrice;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.fragment_point_detail, container, false);
		mContext = getActivity();
		setupView();
		return mView;
	}

	private void setupView() {
		mRatingBar = (RatingBar) mView.findViewById(R.id.point_detail_ratingbar);
		mTextTel = (TextView) mView.findViewById(R.id.textview_tel);
		mTextTel.setOnClickListener(this);
		mView.findViewById(R.id.point_detail_correct_and_complain).setOnClickListener(this);
		mView.findViewById(R.id.textview_correct).setOnClickListener(this);
		mView.findViewById(R.id.textview_navi).setOnClickListener(this);

		mTextName = (TextView) mView.findViewById(R.id.textview_point_name);
		tvAddress = (TextView) mView.findViewById(R.id.fragment_detail_address);
		tvAddress.setOnClickListener(this);
		tvMark = (TextView) mView.findViewById(R.id.point_detail_mark);
		tvChargePrice = (TextView) mView.findViewById(R.id.point_detail_chargeprice);
		tvServicePrice = (TextView) mView.findViewById(R.id.point_detail_serviceprice);
		tvOperator = (TextView) mView.findViewById(R.id.operator_name);
		tvCompany = (TextView) mView.findViewById(R.id.company_name);
		mTextPointTag = (TextView) mView.findViewById(R.id.textview_point_tag);
		mImageVendorLogo = (ImageView) mView.findViewById(R.id.operator_logo);
		mTextImage = (TextView) mView.findViewById(R.id.textview_image);
		mImageCount = (TextView) mView.findViewById(R.id.textview_imagecount);
		mImagePoint = (ImageView) mView.findViewById(R.id.imageview_point);
		mImageVendor = (ImageView) mView.findViewById(R.id.imageview_pile_tag_vendor);
	}

	/**
	 * Expects a non-null result, since operatorId and the other fields are read without checks.
	 */
	public void notifyDataCallback(JsonPointsOverview result) {
		mResult = result;
		String version = MyVersion.getVersion(mContext);
		// The authority tag is shown only in these two builds, for operatorId 0, 2 or 3. In those
		// builds other operators hide it.
		if (version.equals("dg_znyd") || version.equals("hf_hxcd")) {
			if (result.operatorId == 0 || result.operatorId == 2 || result.operatorId == 3) {
				mImageVendor.setVisibility(View.VISIBLE);
				mImageVendor.setImageResource(R.drawable.ico_map_authority_tag);
			} else {
				mImageVendor.setVisibility(View.GONE);
			}
		} else {
			mImageVendor.setVisibility(View.GONE);
		}

		mTextName.setText(result.name);
		tvAddress.setText(result.address);
		// Falls back to 4.5 when mark is null or unparsable. "3.8" shows "(3.8分)", and "abc" is
		// caught and shows "(4.5分)".
		float mark = 4.5f;
		if (result.mark != null) {
			try {
				mark = Float.parseFloat(result.mark);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		tvMark.setText("(" + mark + "分)");
		tvOperator.setText(result.agentName);
		
		// The operator logo always comes from a bundled drawable, whatever the result holds.
		Picasso.with(mContext)
		.load(R.drawable.logo)
		.placeholder(R.drawable.ico_preimg_loading)
		.error(R.drawable.ico_preimg_net_error)
		.into(mImageVendorLogo);
		// A null image list counts as 0 images.
		int count = result.imagelist == null ? 0 : result.imagelist.size();
		if (count > 0) {
			// On Wi-Fi the first image is downloaded as a tappable thumbnail. Otherwise nothing is
			// fetched, and the tappable text entry stands in for it. Both paths show the count,
			// e.g. 3 images give "3张".
			if (NetUtil.isWifi(mContext)) {
				mTextImage.setVisibility(View.GONE);
				mTextImage.setOnClickListener(null);
				
				mImagePoint.setVisibility(View.VISIBLE);
				mImagePoint.setOnClickListener(this);
				
				mImageCount.setVisibility(View.VISIBLE);
				mImageCount.setText(count + "张");
				
				// The first image path is made absolute via ChargeStationURL. fit with centerCrop
				// scales it to the view's laid-out size.
				String url = ChargeStationURL.getAbsoluteApiUrlFromRoot(mResult.imagelist.get(0).imgPath);
				Picasso.with(mContext)
				.load(url)
				.placeholder(R.drawable.ico_preimg_loading)
				.error(R.drawable.ico_preimg_net_error)
				.fit()
				.centerCrop()
				.into(mImagePoint);
			}else {
				mTextImage.setVisibility(View.VISIBLE);
				mTextImage.setOnClickListener(this);
				
				mImagePoint.setVisibility(View.GONE);
				
				mImageCount.setVisibility(View.VISIBLE);
				mImageCount.setText(count + "张");
				
			}
		}else {
			// With no images, the thumbnail stays visible with the layout's placeholder instead of
			// an earlier point's picture, and gets no click listener in this branch.
			mTextImage.setVisibility(View.GONE);
			mTextImage.setOnClickListener(null);
			
			Picasso.with(mContext).cancelRequest(mImagePoint);
			mImagePoint.setImageResource(R.drawable.ico_preimg_loading);
			mImagePoint.setVisibility(View.VISIBLE);
			
			mImageCount.setVisibility(View.GONE);
		}
		// A null or empty phone shows placeholder text, and onClick repeats the same test to show
		// a snackbar instead of dialing.
		if (result.servicePhone != null && !result.servicePhone.equals("")) {
			mTextTel.setText(result.servicePhone);
		}else {
			mTextTel.setText("暂不提供电话");
		}
	}

	@Override
	public void onClick(View v) {
		// Every branch reads mResult, so clicks before notifyDataCallback has run are ignored.
		if (mResult == null) {
			return;
		}
		// This intent is used only by the image branch; the other actions build their own.
		Intent intent = new Intent();
		intent.putExtra("Id", mResult.id);
		
		switch (v.getId()) {
		case R.id.textview_image:
		case R.id.imageview_point:
			// With no images, the tap does nothing.
			if(mResult == null || (mResult.imagelist == null || mResult.imagelist.size() <= 0)) 
				break;
			ArrayList<String> images = new ArrayList<String>();
			for (int i = 0; i < mResult.imagelist.size(); i++) {
				// Sends the raw imgPath values under "key_urls", without the ChargeStationURL
				// conversion used for the thumbnail.
				images.add(mResult.imagelist.get(i).imgPath);
			}
		
			intent.setClass(mContext, ActivityImageScanner.class);
			intent.putStringArrayListExtra("key_urls", new ArrayList<String>(images));
			startActivity(intent);
			break;
		// Tapping the address navigates, just like the navigation button.
		case R.id.fragment_detail_address:
			requestNavi();
			break;
		case R.id.textview_tel:
			if (mResult.servicePhone == null || mResult.servicePhone.equals("")) {
				Snackbar.make(mView, "该充电点暂不提供电话", Snackbar.LENGTH_SHORT).show();
			}else {
				requestCallService();
			}
			break;
		case R.id.point_detail_correct_and_complain:
			complainPointInfo();
			break;
		case R.id.textview_correct:
			correctPointInfo();
			break;
		case R.id.textview_navi:
			requestNavi();
			break;
		}
	}

	private void requestNavi() {
		// Only fine location is checked, but both coarse and fine are requested.
		// Fragment.requestPermissions routes the answer back to this fragment's
		// onRequestPermissionsResult.
		if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION) 
				!= PackageManager.PERMISSION_GRANTED) { // 缺少权限时申请权限
			requestPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION}, QEQUEST_NAVI);
		} else {
			// Opens navigation to the point's lat and lng through MapUtil.
			MapUtil.startNavi(mContext, mResult.lat, mResult.lng);
		}
	}

	private void requestCallService() {
		if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.CALL_PHONE) 
				!= PackageManager.PERMISSION_GRANTED) { // 缺少权限时申请权限
			// Once the result arrives, callService runs whether or not the permission was granted.
			requestPermissions(new String[]{Manifest.permission.CALL_PHONE}, CALL_PHONE);
		} else {
			callService();
		}
	}

	private void callService() {
		Intent intent = new Intent();
		intent.putExtra("Id", mResult.id);
		intent.setAction(Intent.ACTION_DIAL);
		// Builds a "tel:" URI from the stored phone, so the dialer opens with it prefilled and the
		// user still has to place the call.
		Uri data = Uri.parse("tel:" + mResult.servicePhone);
		intent.setData(data);
		startActivity(intent);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions,
										   int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// On a grant the pending action is repeated. On a denial, dialing still goes ahead since
		// ACTION_DIAL needs no permission, and navigation shows the missing-permission dialog.
		if (requestCode == CALL_PHONE) {
			callService();
		} else if (requestCode == QEQUEST_NAVI) {
			// grantResults[0] is the coarse-location answer, the first entry of the array
			// requested in requestNavi.
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				MapUtil.startNavi(mContext, mResult.lat, mResult.lng);
			} else {
				BaseActivity.showMissingPermissionDialog(this.getActivity());
			}
		}
	}

	private void complainPointInfo() {
		// Complaint reasons: pile unusable, false point info, unreasonable fees, charging too
		// slow, other. The array is final so the listener can read it.
		final String[] data = new String[]{"电桩无法正常使用", "充电点信息虚假", "费用不合理", "充电速度过慢", "其他"};
		new EAlertDialog(mContext).setItems(data, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent intent = new Intent();
				intent.putExtra("Id", mResult.id);
				intent.setClass(mContext, ActivityComplainInfo.class);
				intent.putExtra("key_title", data[which]);
				// Complaint types are 1-based, so picking "费用不合理" at index 2 sends type 3, along
				// with its text as the title.
				intent.putExtra("key_complain_type", (which + 1));
				startActivity(intent);
			}
		}).show();
	}
	
	private void correctPointInfo() {
		// Corrections: address, opening mode or time, contact, other. Indexes 0 and 2 open their
		// screens, and 1 and 3 only show a "not supported" snackbar.
		String[] data = new String[]{"地址信息纠错", "开放方式/时间纠错", "联系方式纠错", "其他"};
		new EAlertDialog(mContext).setItems(data, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent intent = new Intent();
				intent.putExtra("Id", mResult.id);
				if (which == 0) {
					intent.setClass(mContext, ActivityCorrectGeography.class);
					startActivity(intent);
				} else if (which == 1) {
					Snackbar.make(mView, "暂不支持", Snackbar.LENGTH_SHORT).show();
				} else if (which == 2) {
					intent.setClass(mContext, ActivityCorrectContact.class);
					startActivity(intent);
				} else if (which == 3) {
					Snackbar.make(mView, "暂不支持", Snackbar.LENGTH_SHORT).show();
				}
			}
		}).show();
	}

}
