/*
 * Drives the profile tab: it shows the user's name, avatar, signature, balance and certification
 * icon, and sends taps on menu rows to other screens. Each onResume either fetches user info with
 * the stored token or, when not logged in, tries a silent login with the saved user name and
 * password; that login's callback then fetches user info. A token error from the user-info call
 * loops back to the silent login. Successful data goes through bindView and also sets mUsermobile,
 * which bindPhone and unBindPhone read, while failures go through clearData and usually clear the
 * login state. The app version string and the user role decide which rows and icons appear.
 */
package com.lanmevia.chargestation.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.lanmevia.chargestation.AppContext;
import com.lanmevia.chargestation.R;
import com.lanmevia.chargestation.activity.assist.ActivitySetting;
import com.lanmevia.chargestation.activity.user.ActivityBindPhone;
import com.lanmevia.chargestation.activity.user.ActivityBuildPile;
import com.lanmevia.chargestation.activity.user.ActivityChargeBill;
import com.lanmevia.chargestation.activity.user.ActivityCoupon;
import com.lanmevia.chargestation.activity.user.ActivityLogin;
import com.lanmevia.chargestation.activity.user.ActivityMyBooking;
import com.lanmevia.chargestation.activity.user.ActivityMyFavorite;
import com.lanmevia.chargestation.activity.user.ActivityMyMessage;
import com.lanmevia.chargestation.activity.user.ActivityMyWallet;
import com.lanmevia.chargestation.activity.user.ActivityParkingBill;
import com.lanmevia.chargestation.activity.user.ActivityUnbindPhone;
import com.lanmevia.chargestation.activity.user.ActivityUserInfor;
import com.lanmevia.chargestation.api.APIForOkhttp;
import com.lanmevia.chargestation.api.ChargeStationURL;
import com.lanmevia.chargestation.app.MyVersion;
import com.lanmevia.chargestation.bean.JsonLogin;
import com.lanmevia.chargestation.bean.JsonUser;
import com.lanmevia.chargestation.net.EHttpResponse;
import com.lanmevia.chargestation.util.CheckUtil;
import com.lanmevia.chargestation.util.GlobalResult;
import com.lanmevia.chargestation.util.GsonUtils;
import com.lanmevia.chargestation.view.ToastUtil;
import com.lanmevia.chargestation.wxapi.WXPayEntryActivity;
import com.squareup.picasso.Picasso;
import com.zhy.http.okhttp.callback.Callback;
import com.zhy.http.okhttp.callback.StringCallback;
import com.zhy.http.okhttp.request.RequestCall;

import java.util.Locale;

import okhttp3.Call;

public class FragmentPersonalInfo extends Fragment implements View.OnClickListener {

    private View mBaseView;
    private LinearLayout mLinnerMywallet;
    private LinearLayout mLinnerMycomment;
    private Context mContext;
    /**
     * Label of the wallet row, switched by role in onResume between the wallet text and the pay
     * text.
     */
    private TextView tvMywallet;
    private TextView tvUserName;
    private TextView tvSignature;
    private TextView tvBalance;
    private TextView tvCollections;
    private ImageView ivUserHeader;
    private ImageView mImageTipMessage;
    private ImageView mImageTipBooking;
    private LinearLayout mLinearBind;
    private LinearLayout mLinesrUnbind;
    private LinearLayout mLinearCertification;
    private LinearLayout mLinearGather;
    private LinearLayout mLinearLayout_get_pile;
    private LinearLayout mLinnerMycoupon;
    private ImageView mImageCarCertification;
    /**
     * Cached copy of AppContext.getUserRole(), read again before each use. Role 1 hides the
     * wallet, comment and pile rows and blocks bookings, and role 2 is the only role that
     * bindPhone and unBindPhone act on.
     */
    private int userRole;
    /**
     * Mobile number from the last successful user-info response; null or empty means no phone is
     * bound, and that decides between the bind and unbind screens.
     */
    private String mUsermobile;
    private static final String TAG = "FragmentPersonalInfo";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mBaseView = inflater.inflate(R.layout.fragment_user, container, false);
        mContext = getActivity();
        setupView();
        return mBaseView;
    }

    private void setupView() {
        // Every clickable row is routed to onClick, which checks the login state before
        // dispatching on the view id.
        mBaseView.findViewById(R.id.layout_userinfo).setOnClickListener(this);
        tvMywallet = (TextView) mBaseView.findViewById(R.id.fragmentuser_textview_mywallet);
        tvUserName = (TextView) mBaseView.findViewById(R.id.fragmentuser_textview_username);
        tvSignature = (TextView) mBaseView.findViewById(R.id.fragmentuser_textview_Personalitysignature);
        tvBalance = (TextView) mBaseView.findViewById(R.id.fragmentuser_textview_balance);
        tvCollections = (TextView) mBaseView.findViewById(R.id.fragmentuser_textview_collections);
        ivUserHeader = (ImageView) mBaseView.findViewById(R.id.fragment_user_imageview_userimage);
        mLinearBind = (LinearLayout) mBaseView.findViewById(R.id.layout_bind);
        mLinesrUnbind = (LinearLayout) mBaseView.findViewById(R.id.layout_unbind);


        mLinearCertification = (LinearLayout) mBaseView.findViewById(R.id.certification);
        mLinearGather = (LinearLayout) mBaseView.findViewById(R.id.gather);
        mLinearLayout_get_pile = (LinearLayout) mBaseView.findViewById(R.id.layout_get_pile);


        mLinnerMycomment = (LinearLayout) mBaseView.findViewById(R.id.mycomment);
        mLinnerMywallet = (LinearLayout) mBaseView.findViewById(R.id.mywallet);
        mLinnerMycoupon = (LinearLayout) mBaseView.findViewById(R.id.my_coupon);

        // 消息
        mBaseView.findViewById(R.id.mymessage).setOnClickListener(this);
        // 设置
        mBaseView.findViewById(R.id.layout_get_pile).setOnClickListener(this);
        mBaseView.findViewById(R.id.layout_setting).setOnClickListener(this);
        // 收藏
        mBaseView.findViewById(R.id.mycollection).setOnClickListener(this);
        // 钱包
        mBaseView.findViewById(R.id.mywallet).setOnClickListener(this);
        // 我的预定
        mBaseView.findViewById(R.id.my_coupon).setOnClickListener(this);
        mBaseView.findViewById(R.id.mybooking).setOnClickListener(this);
        // 消息
        mBaseView.findViewById(R.id.mymessage).setOnClickListener(this);
        // 我的评论
        mBaseView.findViewById(R.id.mycomment).setOnClickListener(this);
        // 充电认证
        mBaseView.findViewById(R.id.certification).setOnClickListener(this);
        // 停车收费
        mBaseView.findViewById(R.id.gather).setOnClickListener(this);
        // 绑定手机
        mBaseView.findViewById(R.id.layout_bind).setOnClickListener(this);
        // 解绑手机
        mBaseView.findViewById(R.id.layout_unbind).setOnClickListener(this);


        // 小红点
        mImageTipMessage = (ImageView) mBaseView.findViewById(R.id.imageview_tip_message);
        mImageTipBooking = (ImageView) mBaseView.findViewById(R.id.imageview_tip_booking);

        // The car-certification icon is looked up only for these two versions, so
        // mImageCarCertification is assigned only there; bindView repeats the same version check
        // before touching it.
        if (MyVersion.getVersion(mContext).equals("dg_znyd") || MyVersion.getVersion(mContext).equals("hf_hxcd")) {
            mImageCarCertification = (ImageView) mBaseView.findViewById(R.id.imageview_flag_car_certification);
            mImageCarCertification.setOnClickListener(this);
        }
    }

    /**
     * Latest network call started by this fragment; each new request replaces the reference.
     */
    protected RequestCall mRequest;


    private void jumpToActivity(Class<?> cls) {
        Intent intent = new Intent(mContext, cls);
        startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        AppContext appContext = AppContext.getInstance();
        // When no one is logged in, a tap on any registered view opens the login screen instead of
        // its own target.
        if (!appContext.isLogin()) {
            Intent intent = new Intent(getActivity(), ActivityLogin.class);
            startActivity(intent);
        } else {
            switch (v.getId()) {

                case R.id.layout_userinfo:
                    Intent intent = new Intent(mContext, ActivityUserInfor.class);
                    // The user-info screen is opened for a result; the profile is fetched again in
                    // onResume when this fragment returns.
                    startActivityForResult(intent, 10001);
                    break;
                case R.id.imageview_flag_car_certification: // 车主
                case R.id.certification: // 车主认证
                    jumpToActivity(ActivityChargeBill.class);
                    break;
                case R.id.mymessage:
                    jumpToActivity(ActivityMyMessage.class);
                    break;
                case R.id.mybooking:
                    userRole = AppContext.getInstance().getUserRole();
                    // Users with role 1 get a toast showing the business title instead of the
                    // booking list.
                    if (userRole == 1) {
                        Toast.makeText(mContext, R.string.activity_business_title, Toast.LENGTH_SHORT).show();
                    } else {
                        jumpToActivity(ActivityMyBooking.class);
                    }
                    break;
                case R.id.mywallet:
                    jumpToActivity(ActivityMyWallet.class);
                    break;
                case R.id.my_coupon:
                    jumpToActivity(ActivityCoupon.class);
                    break;
                case R.id.mycollection:
                    jumpToActivity(ActivityMyFavorite.class);
                    break;
                case R.id.mycomment:
                    Intent intent1;
                    // The version string is first mapped to an index. dg_znyd and any unlisted
                    // version open this package's WXPayEntryActivity, while nj_njyx opens the one
                    // in the com.evmeno package.
                    String version = MyVersion.getVersion(mContext);
                    int index2 = -1;
                    switch (version) {
                        case "dg_znyd":
                            index2 = 0;
                            break;
                        case "nj_njyx":
                            index2 = 1;
                            break;
                    }
                    switch (index2) {
                        case 0:
                            intent1 = new Intent(mContext, WXPayEntryActivity.class);
                            break;
                        case 1:
                            intent1 = new Intent(mContext, com.evmeno.chargestation.wxapi.WXPayEntryActivity.class);
                            break;
                        default:
                            intent1 = new Intent(mContext, WXPayEntryActivity.class);
                    }
                    startActivityForResult(intent1, 50011);
                    break;
                case R.id.gather:
                    jumpToActivity(ActivityParkingBill.class);
                    break;
                case R.id.layout_get_pile:
                    jumpToActivity(ActivityBuildPile.class);
                    break;
                case R.id.layout_bind:// 绑定手机号
                    bindPhone();
                    break;
                case R.id.layout_unbind://解绑手机号
                    unBindPhone();
                    break;
                case R.id.layout_setting:
                    jumpToActivity(ActivitySetting.class);
                    break;
            }
        }
    }

    /**
     * Acts only for role 2 accounts: with no mobile on record it opens the bind screen, and
     * otherwise a toast says the company account already has a phone bound. Other roles get no
     * response.
     */
    private void bindPhone() {
        userRole = AppContext.getInstance().getUserRole();
        if (userRole == 2 && (mUsermobile == null || mUsermobile.equals(""))) {
            Intent intent1 = new Intent(mContext, ActivityBindPhone.class);
            startActivityForResult(intent1, 50004);
        } else if (userRole == 2 && (mUsermobile != null && !mUsermobile.equals(""))) {
            Toast.makeText(mContext, "企业号账户已绑定手机号", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Mirror of bindPhone for role 2: with no mobile on record a toast says none is bound, and
     * otherwise the unbind screen opens. Both screens use request code 50004.
     */
    private void unBindPhone() {
        userRole = AppContext.getInstance().getUserRole();
        if (userRole == 2 && (mUsermobile == null || mUsermobile.equals(""))) {
            Toast.makeText(mContext, "企业号账户尚未绑定手机号", Toast.LENGTH_SHORT).show();
        } else if (userRole == 2 && (mUsermobile != null && !mUsermobile.equals(""))) {
            Intent intent1 = new Intent(mContext, ActivityUnbindPhone.class);
            startActivityForResult(intent1,50004);
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful bind or unbind (code 50004 with RESULT_OK) triggers a refresh; calling
        // onResume reruns the user-info request so that mUsermobile picks up the change.
        if (requestCode == 50004 && resultCode == Activity.RESULT_OK) {
        //绑定手机号后 更新 mUsermobile
           onResume();
        }
    }

    @Override
    public void onResume() {

        super.onResume();
        AppContext appContext = AppContext.getInstance();
        if (appContext.isLogin()) {
            // When a login state exists, the stored token is used directly; a token error is
            // handled in mUserCallBack by logging in again.
            mRequest = APIForOkhttp.getUserInfo(mUserCallBack);
        } else {
            loginAndGetData();
        }

        // The message dot and the role-based rows are set right away from AppContext, without
        // waiting for the network reply.
        updateStatus();
        userRole = AppContext.getInstance().getUserRole();
        // Role 1 hides the pile, wallet and comment rows and switches the wallet label to the pay
        // text. Other roles show both rows again, and the hf_hxcd version also hides the parking
        // row.
        if (userRole == 1) {
            mLinearLayout_get_pile.setVisibility(View.GONE);
            tvMywallet.setText(R.string.fragmentuser_textview_pay);
            mLinnerMywallet.setVisibility(View.GONE);
            mLinnerMycomment.setVisibility(View.GONE);

        } else {
            if (MyVersion.getVersion(mContext).equals("hf_hxcd")) {
                mLinearGather.setVisibility(View.GONE);
            }
            tvMywallet.setText(R.string.fragmentuser_textview_mywallet);
            mLinnerMywallet.setVisibility(View.VISIBLE);
            mLinnerMycomment.setVisibility(View.VISIBLE);
        }

    }

    /**
     * With no saved user name, or a null or empty password, the profile falls back to the
     * logged-out look and the login state is cleared. Otherwise a login request runs with "0" and
     * the stored role, and mCallBack continues from its reply.
     */
    private void loginAndGetData() {
        AppContext ac = AppContext.getInstance();
        String username = ac.getLoginUserName();
        String password = ac.getLoginPassword();
        if (username == null || password == null || password.equals("")) {
            clearData();
            ac.clearLoginState();
        } else {
            mRequest = APIForOkhttp.login(username, password, "0",ac.getUserRole(),  mCallBack);
        }
    }

    private Callback<String> mCallBack = new StringCallback() {
        @Override
        public void onError(Call call, Exception e, int id) {
            ToastUtil.showToast(mContext, "无法获取服务器数据", Toast.LENGTH_SHORT);
            clearData();
            AppContext.getInstance().clearLoginState();
        }

        @Override
        public void onResponse(String response, int id) {
            JsonLogin result = GsonUtils.toBean(JsonLogin.class, response);
            // A response that cannot be parsed is ignored here, leaving the views and the login
            // state untouched.
            if (result != null) {
                if (result.status == GlobalResult.OK.getStatus()) {
                    AppContext ac = AppContext.getInstance();
                    // The new token and its expiry come from the server, while the saved user name
                    // and password are passed back in unchanged.
                    AppContext.getInstance().saveUserInfo(
                            result.data.token, ac.getLoginUserName(),
                            ac.getLoginPassword(), result.data.outTime);
                    // Chains straight into the user-info request after the new token is saved.
                    mRequest = APIForOkhttp.getUserInfo(mUserCallBack);
                } else {
                    clearData();
                    AppContext.getInstance().clearLoginState();
                }
            }
        }

        @Override
        public void onAfter(int id) {
            super.onAfter(id);
        }
    };
    private Callback<String> mUserCallBack = new StringCallback() {

        @Override
        public void onError(Call call, Exception e, int id) {
            // A network failure only shows a toast; the profile on screen and the login state are
            // kept.
            Toast.makeText(mContext, R.string.common_tip_resultnull, Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onResponse(String response, int id) {
            JsonUser result = GsonUtils.toBean(JsonUser.class, response);
            // An unparseable body resets the views but, unlike a failed login, keeps the login
            // state.
            if (result == null) {
                clearData();
                return;
            }
            if (result.status == GlobalResult.OK.getStatus()) {
                bindView(result);
                mUsermobile = result.data.mobile;
            } else if (result.status == GlobalResult.TOKEN_INVALID.getStatus() ||
                    result.status == GlobalResult.TOKEN_REQUIRED.getStatus()) {
                // An expired or missing token starts a silent re-login, and a successful login
                // calls getUserInfo again.
                loginAndGetData();
            } else {
                Toast.makeText(mContext, result.message, Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onAfter(int id) {
            super.onAfter(id);
        }
    };

    /**
     * Volley-style handler for the same user-info reply. Unlike mUserCallBack, any error or non-OK
     * status clears both the views and the login state instead of retrying the login.
     */
    private final EHttpResponse mResponseLast = new EHttpResponse() {

        @Override
        public void onEErrorResponse(VolleyError error) {
            Log.e(TAG, error.getMessage(), error.getCause());
            clearData();
            AppContext.getInstance().clearLoginState();
        }

        @Override
        public void onEResponse(String string) {

            JsonUser result = GsonUtils.toBean(JsonUser.class, string);
            if (result != null && result.status == GlobalResult.OK.getStatus()) {
                bindView(result);
                mUsermobile = result.data.mobile;
            } else {
                clearData();
                AppContext.getInstance().clearLoginState();
            }
        }
    };

    private void bindView(JsonUser result) {
        // Stores the user id and real name in AppContext before updating the views.
        AppContext.getInstance().setUserInfo(result.data.userId, result.data.realName);
        tvUserName.setText(result.data.realName);
        if (MyVersion.getVersion(mContext).equals("dg_znyd") || MyVersion.getVersion(mContext).equals("hf_hxcd")) {
            // An isCertified value of 1 shows the active owner icon; any other value hides the
            // icon and sets the normal image.
            if (result.data.isCertified == 1) {
                mImageCarCertification.setVisibility(View.VISIBLE);
                mImageCarCertification.setImageResource(R.drawable.ico_me_verify_car_owner_active);
            } else {
                mImageCarCertification.setVisibility(View.GONE);
                mImageCarCertification.setImageResource(R.drawable.ico_me_verify_car_owner_normal);
            }
        }
        // The amount is wrapped in an HTML font tag so that, after CheckUtil.textFromHtml, only
        // the number is shown in the highlight color.
        String balance = String.format(Locale.CHINA, "余额：<font color='#ffbe00'>%s</font>元", result.data.balance);
        tvBalance.setText(CheckUtil.textFromHtml(balance));
        // A null or empty signature falls back to the fixed default text.
        if (result.data.signature == null || "".equals(result.data.signature) || result.data.signature.length() < 1) {
            tvSignature.setText("我很懒，什么都没写");
        } else {
            tvSignature.setText(result.data.signature);
        }
        // The avatar path from the server is joined to the root URL with a slash. Picasso shows
        // the default picture while loading and also when loading fails.
        String url = ChargeStationURL.getRootURL() + "/" + result.data.imageURL;
        Picasso.with(mContext).
                load(url).
                placeholder(R.drawable.ico_me_default_user_pic).
                error(R.drawable.ico_me_default_user_pic).
                into(ivUserHeader);
    }

    /**
     * Resets the header to the logged-out look: default avatar, the login/register label, empty
     * balance and collections, the default signature and a hidden booking dot.
     */
    private void clearData() {
        ivUserHeader.setImageResource(R.drawable.ico_me_default_user_pic);
        tvUserName.setText("登录/注册");

        tvBalance.setText("");
        tvCollections.setText("");
        tvSignature.setText(R.string.fragmentuser_textview_Personalitysignature);
        mImageTipBooking.setVisibility(View.INVISIBLE);
        //dg
        if (MyVersion.getVersion(mContext).equals("dg_znyd")) {
            mImageCarCertification.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Shows the message dot only when a user is logged in and AppContext reports unread messages;
     * when logged out the dot is always hidden.
     */
    private void updateStatus() {
        AppContext ac = AppContext.getInstance();
        if (!ac.isLogin()) {
            mImageTipMessage.setVisibility(View.GONE);
            return;
        }
        if (ac.isHasUnreadMessage()) {
            mImageTipMessage.setVisibility(View.VISIBLE);
        } else {
            mImageTipMessage.setVisibility(View.GONE);
        }
    }


}
