/*
 * Picks what the launch screen shows and where it goes next, and refreshes an expired login in the
 * background. onCreate binds the views. initData then decides whether the guide should run and
 * shows one of three pages: the welcome image that hands off to ActivityGuidePage, a plain welcome
 * image, or a downloaded ad with a skip counter. Last, it fires autoLogin. The plain and ad pages
 * share a countdown of chained postDelayed ticks that take 1000 from mTime and open MainActivity
 * at zero. mAutoJumpToMain is the shared stop flag: ad clicks, the skip label and the jump itself
 * clear it so later ticks do nothing.
 */
package com.lanmevia.chargestation.activity.assist;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanmevia.chargestation.AppContext;
import com.lanmevia.chargestation.MainActivity;
import com.lanmevia.chargestation.R;
import com.lanmevia.chargestation.api.ChargeStationAPI;
import com.lanmevia.chargestation.app.ManagerADs;
import com.lanmevia.chargestation.bean.JsonADsWelcome;
import com.lanmevia.chargestation.bean.JsonLogin;
import com.lanmevia.chargestation.net.EHttpResponse;
import com.lanmevia.chargestation.util.CheckUtil;
import com.lanmevia.chargestation.util.GsonUtils;
import com.squareup.picasso.Picasso;

/**
 * @function 欢迎页
 */
public class ActivityWelcome extends Activity implements View.OnClickListener {

    public static final String TAG                       = ActivityWelcome.class.getSimpleName();
    public static final String FIRST_TO_LOGIN            = "first_to_login";

    /**
     * Checked by every countdown tick; once false, the tick chain stops and no automatic jump to
     * MainActivity follows.
     */
    private       boolean    mAutoJumpToMain   = true;
    private       TextView   mTextTime;
    private       ImageView  mImageView;
    // 欢迎页面显示时间(毫秒)
    private       int        mTime;
    private boolean isShowGuidePage = false;
    /**
     * 自动登陆
     */
    private final EHttpResponse  mResponse = new EHttpResponse() {
        // On status 0 the new token and expiry time are saved along with the stored user name,
        // password and role. A null parse result or any other status leaves the saved login
        // untouched.
        @Override
        public void onEResponse(String response) {
            JsonLogin result = GsonUtils.toBean(JsonLogin.class, response);
            if (result != null && result.status == 0) {
                AppContext ac = AppContext.getInstance();
                AppContext.getInstance().saveUserInfo(result.data.token, ac.getLoginUserName(),
                        ac.getLoginPassword(), result.data.outTime, ac.getUserRole());
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);
        initView();
        initData();
    }

    private void initView() {
        mTextTime = (TextView) findViewById(R.id.textview_welcome_time);
        mImageView = (ImageView) findViewById(R.id.imageiew_welcome);
    }

    /**
     * Order matters: checkGuidePage must set isShowGuidePage before showPage branches on it, and
     * autoLogin is started only after the page choice is made.
     */
    private void initData() {
        checkGuidePage();
        showPage();
        autoLogin();
    }

    /**
     * 判断是否显示引导页
     */
    private void checkGuidePage() {
        if (CheckUtil.isShowGuidePage()) {
            isShowGuidePage = true;
        }
    }

    /**
     * 显示欢迎或者引导页面
     */
    private void showPage() {
        if (isShowGuidePage) {
            showWelcomeAndGuidePage();
        } else {
            showWelcomeOrAdvertisementPage();
        }
    }

    /**
     * 显示引导页
     */
    private void showWelcomeAndGuidePage() {
        //隐藏这个时间显示
        mTextTime.setVisibility(View.GONE);
        mImageView.setImageResource(R.drawable.welcome);
        // Guide path: no countdown runs here, so the welcome image stays for 800 ms and then the
        // guide page replaces this one.
        mImageView.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Back may have closed this page in the meantime.
                if (isFinishing()) {
                    return;
                }
                Intent intent = new Intent(ActivityWelcome.this, ActivityGuidePage.class);
                startActivity(intent);
                finish();
            }
        }, 800);
    }

    /**
     * 判断显示欢迎页面还是广告页面
     */
    private void showWelcomeOrAdvertisementPage() {
        ManagerADs manager = new ManagerADs(getApplicationContext());
        // The ad manager's isShow decides whether the stored welcome ad is displayed; otherwise
        // the plain welcome image is used.
        final JsonADsWelcome data = manager.getWelcomeADInfo();
        if (data.isShow) {
            showAdvertisementPage(manager, data);
        } else {
            showWelcomePage();
        }
    }

    /**
     * 显示欢迎页面
     */
    private void showWelcomePage() {
        // 欢迎页面显示2秒
        mTime = 2000;
        mTextTime.setVisibility(View.GONE);
        mImageView.setImageResource(R.drawable.welcome);
        // With mTime 2000, the first tick at 0 ms leaves 1000 and the next at 1000 ms reaches 0,
        // so MainActivity opens after about one second while the counter text stays hidden.
        startDelayCountDown(0);
    }

    /**
     * 显示广告页面
     */
    private void showAdvertisementPage(final ManagerADs manager, final JsonADsWelcome data) {
        mTime = 3000;
        // Shows "3s|跳过" before any tick. Ticks at 0, 1000 and 2000 ms show 2s, then 1s, then jump,
        // so the ad stays about two seconds unless skipped.
        setLastTimeText(mTime / 1000);
        mTextTime.setOnClickListener(this);
        // Placeholder and error both use the welcome drawable, so a missing or failed ad image
        // still shows the normal splash.
        Picasso.with(this).load(manager.getWelcomeADImage())
                .error(R.drawable.welcome)
                .placeholder(R.drawable.welcome).into(mImageView);
        // 点击图片进行跳转
        mImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 不用跳转到
                mAutoJumpToMain = false;
                goToBrowser(data.linkURL);
            }
        });
        startDelayCountDown(0);
    }

    /**
     * Opens the ad link in the in-app browser and closes this page. The caller has already cleared
     * mAutoJumpToMain, so a pending tick cannot also open MainActivity.
     */
    private void goToBrowser(String url) {
        Intent intent = new Intent(this, ActivityBrowser.class);
        intent.putExtra("key_url", url);
        intent.putExtra("key_is_to_main", true);
        startActivity(intent);
        finish();
    }

    /**
     * Whole seconds only: mTime 2000 gives 2000 / 1000 = 2, shown as "2s|跳过".
     */
    private void setLastTimeText(int time) {
        String lastTime = time + "s|跳过";
        mTextTime.setText(lastTime);
    }

    /**
     * 延时倒计时
     */
    private void startDelayCountDown(int delay) {
        mImageView.postDelayed(new Runnable() {
            @Override
            public void run() {
                // A false flag ends the tick chain. Clicking the ad or jumping to main clears it,
                // so a tick still queued cannot open MainActivity a second time; after back has
                // closed this page, none opens it at all.
                if (mAutoJumpToMain && !isFinishing()) {
                    mTime -= 1000;
                    setLastTimeText(mTime / 1000);
                    if (mTime <= 0) {
                        jumpToMainActivity();
                    } else {
                        startDelayCountDown(1000);
                    }
                }
            }
        }, delay);
    }

    /**
     * 自动登录
     */
    private void autoLogin() {
        // Credentials come from the stored login. The request is sent only when the saved login
        // has expired and both user name and password are non-null, and mResponse handles the
        // reply.
        AppContext ac = AppContext.getInstance();
        String username = ac.getLoginUserName();
        String password = ac.getLoginPassword();
        if (ac.isLoginExpired()) {
            if (username != null && password != null) {
                ChargeStationAPI.login(username, password, ac.getPushClientId(), ac.getUserRole(), mResponse);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.textview_welcome_time:
                jumpToMainActivity();
                finish();
                break;
            default:
                break;
        }
    }

    private void jumpToMainActivity() {
        // Cleared before MainActivity starts so that a tick already queued on the image view
        // returns without a second start.
        mAutoJumpToMain = false;
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        finish();
    }
}
