/*
 * Shows the user's profile summary and routes taps to account screens, requiring login for every
 * screen except settings. On each resume it fetches user info when logged in. A token error, or
 * being logged out with saved credentials, triggers a silent login with the stored username and
 * password followed by one more fetch. The three response callbacks form that chain:
 * mResponseFirst can fall back to login, and mResponseLogin saves the new token and fetches
 * through mResponseLast. mResponseLast ends the chain by either binding the data or clearing both
 * the views and the login state.
 */
package com.lanmevia.chargestation.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.lanmevia.chargestation.AppContext;
import com.lanmevia.chargestation.R;
import com.lanmevia.chargestation.activity.ActivityGetPile;
import com.lanmevia.chargestation.activity.ActivityLogin;
import com.lanmevia.chargestation.activity.ActivityMyBooking;
import com.lanmevia.chargestation.activity.ActivityMyCar;
import com.lanmevia.chargestation.activity.ActivityMyComment;
import com.lanmevia.chargestation.activity.ActivityMyFavorite;
import com.lanmevia.chargestation.activity.ActivityMyMessage;
import com.lanmevia.chargestation.activity.ActivityMyWallet;
import com.lanmevia.chargestation.activity.ActivityPointHistory;
import com.lanmevia.chargestation.activity.ActivitySetting;
import com.lanmevia.chargestation.activity.ActivityUserInfo;
import com.lanmevia.chargestation.api.ChargeStationAPI;
import com.lanmevia.chargestation.api.ChargeStationURL;
import com.lanmevia.chargestation.bean.JsonLogin;
import com.lanmevia.chargestation.bean.JsonUser;
import com.lanmevia.chargestation.net.EHttpResponse;
import com.lanmevia.chargestation.util.GlobalResult;
import com.lanmevia.chargestation.util.GsonUtils;
import com.squareup.picasso.Picasso;

import java.util.Locale;

public class FragmentPersionalInfo extends Fragment implements View.OnClickListener {

	private static final String TAG = "FragmentPersionalInfo";
	/**
	 * Set in onCreateView to the host activity and used for intents, toasts and Picasso.
	 */
	private Context mContext;

	private ImageView ivUserHeader;
	private TextView tvUserName, tvSignature, tvBalance, tvCollections;
	private RelativeLayout  myMessage, myBooking;
	private LinearLayout chargeGather, myCollection, myWallet, myComment, carIdentity;
	private ImageView mImageTipMessage, mImageTipBooking, mImageCarCertification;
	private View mBaseView;

	/*------------------------------------------------------------------------------*/

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	                         Bundle savedInstanceState) {
		// The views must exist before setupView and onResume write to them.
		mBaseView = inflater.inflate(R.layout.fragment_user, container, false);
		mContext = getActivity();
		setupView();
		return mBaseView;
	}

	private void setupView() {
		mBaseView.findViewById(R.id.layout_userinfo).setOnClickListener(this);

		tvUserName = (TextView) mBaseView.findViewById(R.id.fragmentuser_textview_username);
		tvSignature = (TextView) mBaseView.findViewById(R.id.fragmentuser_textview_Personalitysignature);
		tvBalance = (TextView) mBaseView.findViewById(R.id.fragmentuser_textview_balance);
		tvCollections = (TextView) mBaseView.findViewById(R.id.fragmentuser_textview_collections);
		chargeGather = (LinearLayout) mBaseView.findViewById(R.id.gather);
		myCollection = (LinearLayout) mBaseView.findViewById(R.id.mycollection);
		myWallet = (LinearLayout) mBaseView.findViewById(R.id.mywallet);
		myComment = (LinearLayout) mBaseView.findViewById(R.id.mycomment);
		carIdentity = (LinearLayout) mBaseView.findViewById(R.id.certification);
		ivUserHeader = (ImageView) mBaseView.findViewById(R.id.fragment_user_imageview_userimage);
		myMessage = (RelativeLayout) mBaseView.findViewById(R.id.mymessage);
		myBooking = (RelativeLayout) mBaseView.findViewById(R.id.mybooking);

		mBaseView.findViewById(R.id.mymessage).setOnClickListener(this);//我的消息
		mBaseView.findViewById(R.id.layout_get_pile).setOnClickListener(this);//获取电桩
		mBaseView.findViewById(R.id.layout_setting).setOnClickListener(this);//设置

		ivUserHeader.setOnClickListener(this);
		myCollection.setOnClickListener(this);
		myWallet.setOnClickListener(this);
		myBooking.setOnClickListener(this);
		myMessage.setOnClickListener(this);
		myComment.setOnClickListener(this);
		carIdentity.setOnClickListener(this);
		chargeGather.setOnClickListener(this);

		mImageTipMessage = (ImageView) mBaseView.findViewById(R.id.imageview_tip_message);
		mImageTipBooking = (ImageView) mBaseView.findViewById(R.id.imageview_tip_booking);

		mImageCarCertification = (ImageView) mBaseView.findViewById(R.id.imageview_flag_car_certification);
		mImageCarCertification.setOnClickListener(this);//车主认证
	}

	@Override
	public void onClick(View v) {
		// Settings is handled before the login check, so it opens even when the user is logged
		// out.
		if (v.getId() == R.id.layout_setting) {
			Intent intent = new Intent(mContext, ActivitySetting.class);
			startActivity(intent);
			return;
		}

		AppContext appContext = AppContext.getInstance();
		// Every other tap sends a logged-out user to the login screen instead.
		if (!appContext.isLogin()) {
			Intent intent = new Intent(getActivity(), ActivityLogin.class);
			startActivity(intent);
			return;
		}

		switch (v.getId()) {
			case R.id.layout_userinfo:
			case R.id.fragment_user_imageview_userimage: {
				Intent intent = new Intent(mContext, ActivityUserInfo.class);
				// Opened for a result with request code 10001.
				startActivityForResult(intent, 10001);
				break;
			}
			case R.id.imageview_flag_car_certification:
			case R.id.certification: {
				Intent intent = new Intent(mContext, ActivityMyCar.class);
				startActivity(intent);
				break;
			}
			case R.id.mymessage: {
				Intent intent = new Intent(mContext, ActivityMyMessage.class);
				startActivity(intent);
				break;
			}
			case R.id.mybooking: {
				Intent intent = new Intent(mContext, ActivityMyBooking.class);
				startActivity(intent);
				break;
			}
			case R.id.mywallet: {
				Intent intent = new Intent(mContext, ActivityMyWallet.class);
				startActivity(intent);
				break;
			}
			case R.id.mycollection: {
				Intent intent = new Intent(mContext, ActivityMyFavorite.class);
				startActivity(intent);
				break;
			}
			case R.id.mycomment: {
				Intent intent = new Intent(mContext, ActivityMyComment.class);
				startActivity(intent);
				break;
			}
			case R.id.gather: {
				Intent intent = new Intent(mContext, ActivityPointHistory.class);
				startActivity(intent);
				break;
			}
			case R.id.layout_get_pile: {
				Intent intent = new Intent(mContext, ActivityGetPile.class);
				startActivity(intent);
				break;
			}
			case R.id.layout_setting: {
				Intent intent = new Intent(mContext, ActivitySetting.class);
				startActivity(intent);
				break;
			}
		}

	}

	@Override
	public void onResume() {
		super.onResume();
		AppContext appContext = AppContext.getInstance();
		if (appContext.isLogin()) {
			// mResponseFirst may log in again once if the token has expired.
			ChargeStationAPI.getUserInfo(mResponseFirst);
		} else {
			// When logged out, the saved credentials are tried before showing the empty state.
			loginAndGetData();
		}
		// Runs at once from the cached state, not after the request replies.
		updateStatus();
	}

	/**
	 * Handles the first user-info fetch. A null reply clears the views, and a token-invalid or
	 * token-required status starts a silent login. Other statuses show the server message in a
	 * toast. A network error is only logged, which leaves the views unchanged.
	 */
	private final EHttpResponse mResponseFirst = new EHttpResponse() {
		@Override
		public void onEResponse(String response) {
			JsonUser result = GsonUtils.toBean(JsonUser.class, response);
			if (result == null) {
				clearData();
			} else if (result.status == GlobalResult.OK.getStatus()) {
				bindView(result);
			} else if (result.status == GlobalResult.TOKEN_INVALID.getStatus() || result.status == GlobalResult.TOKEN_REQUIRED.getStatus()) {
				loginAndGetData();
			} else {
				Toast.makeText(mContext, result.message, Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		public void onEErrorResponse(VolleyError error) {
			Log.e(TAG, error.getMessage(), error.getCause());
		}
	};

	/**
	 * Last step of the re-login chain: any failure, whether in parsing or on the network, clears
	 * the views and logs the user out, so no further retry follows.
	 */
	private final EHttpResponse mResponseLast = new EHttpResponse() {
		@Override
		public void onEResponse(String response) {
			JsonUser result = GsonUtils.toBean(JsonUser.class, response);
			if (result != null && result.status == GlobalResult.OK.getStatus()) {
				bindView(result);
			} else {
				clearData();
				AppContext.getInstance().clearLoginState();
			}
		}

		@Override
		public void onEErrorResponse(VolleyError error) {
			Log.e(TAG, error.getMessage(), error.getCause());
			clearData();
			AppContext.getInstance().clearLoginState();
		}
	};

	/**
	 * On OK it stores the new token and expiry together with the saved name and password, then
	 * fetches through mResponseLast. A null parse does nothing, while a non-OK status or a network
	 * error clears the views and the login state.
	 */
	private final EHttpResponse mResponseLogin = new EHttpResponse() {
		@Override
		public void onEResponse(String response) {
			JsonLogin result = GsonUtils.toBean(JsonLogin.class, response);
			if (result != null) {
				if (result.status == GlobalResult.OK.getStatus()) {
					AppContext ac = AppContext.getInstance();
					AppContext.getInstance().saveUserInfo(result.token, ac.getLoginUserName(), ac.getLoginPassword(), result.outTime);
					ChargeStationAPI.getUserInfo(mResponseLast);
				} else {
					clearData();
					AppContext.getInstance().clearLoginState();
				}
			}
		}

		@Override
		public void onEErrorResponse(VolleyError error) {
			Log.e(TAG, error.getMessage(), error.getCause());
			clearData();
			AppContext.getInstance().clearLoginState();
		}
	};

	private void loginAndGetData() {
		AppContext ac = AppContext.getInstance();
		String username = ac.getLoginUserName();
		String password = ac.getLoginPassword();
		// Without both saved credentials no login is attempted, and the views fall back to the
		// logged-out state.
		if (username == null || password == null) {
			clearData();
			ac.clearLoginState();
		} else {
			ChargeStationAPI.login(username, password, ac.getPushClientId(), mResponseLogin);
		}
	}

	private void bindView(JsonUser result) {
		// Stores the user ID and name in AppContext before filling the views.
		AppContext.getInstance().setUserInfo(result.userId, result.realName);
		tvUserName.setText(result.realName);
		AppContext.getInstance().setCertification(result.ownerStatus);
		// The icon is shown in both cases; only the drawable shows whether the owner is certified.
		if (result.isCertified) {
			mImageCarCertification.setVisibility(View.VISIBLE);
			mImageCarCertification.setImageResource(R.drawable.ico_me_verify_car_owner_active);
		} else {
			mImageCarCertification.setVisibility(View.VISIBLE);
			mImageCarCertification.setImageResource(R.drawable.ico_me_verify_car_owner_normal);
		}

		//余额
		String balance = String.format(Locale.CHINA, "余额：<font color='#ffbe00'>%s</font>元", result.balance);
		// The balance is wrapped in a font tag and rendered through Html.fromHtml, so a balance of
		// 12.5 shows with only the 12.5 in the highlight color.
		tvBalance.setText(Html.fromHtml(balance));

		// The booking tip shows for any nonzero bespeak value.
		if (result.bespeak == 0) {
			mImageTipBooking.setVisibility(View.INVISIBLE);
		} else {
			mImageTipBooking.setVisibility(View.VISIBLE);
		}

		//已收藏
		String collections = String.format(Locale.CHINA, "已收藏： <font color='#df5a49'>%d</font>", result.collection4Points);
		tvCollections.setText(Html.fromHtml(collections));

		//用户个性签名
		if (result.signature != null && !result.signature.equals("") && result.signature.length() >= 1) {
			// Reached only for a non-empty signature; otherwise a placeholder sentence is shown.
			tvSignature.setText(result.signature);
		} else {
			tvSignature.setText("我很懒，什么都没写");
		}

		//用户头像
		String url = ChargeStationURL.getRootURL()+ result.imageURL;
		// The image path from the server is appended to the root URL, and the default picture
		// shows while loading and on failure.
		Picasso.with(mContext).load(url).placeholder(R.drawable.ico_me_default_user_pic).error(R.drawable.ico_me_default_user_pic).into(ivUserHeader);
	}

	private void clearData() {
		// Resets every bound view to the logged-out look, hiding both the booking tip and the
		// certification icon.
		ivUserHeader.setImageResource(R.drawable.ico_me_default_user_pic);
		tvUserName.setText("未登陆");
		tvBalance.setText("");
		tvCollections.setText("");
		tvSignature.setText(R.string.fragmentuser_textview_Personalitysignature);
		mImageTipBooking.setVisibility(View.INVISIBLE);
		mImageCarCertification.setVisibility(View.INVISIBLE);
	}

	private void updateStatus() {
		AppContext ac = AppContext.getInstance();
		// The message tip shows only when the user is logged in and AppContext reports unread
		// messages.
		if (!ac.isLogin())
			mImageTipMessage.setVisibility(View.GONE);
		else {
			if (ac.isHasUnreadMessage())
				mImageTipMessage.setVisibility(View.VISIBLE);
			else
				mImageTipMessage.setVisibility(View.GONE);
		}
	}
}
