/*
 * Splash screen. It shows either the default welcome image or a welcome ad with a tappable
 * countdown, then opens MainActivity. While it counts down, it tries a background login with the
 * stored credentials and saves the new token. The countdown is a chain of delayed runnables posted
 * on mImageView, each one taking a second off mTime. mAutoJumpToMain is shared by the chain and
 * the click handlers: clearing it makes any queued tick do nothing, so only one screen is opened.
 */
package com.lanmevia.chargestation.activity;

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
import com.lanmevia.chargestation.app.MyVersion;
import com.lanmevia.chargestation.bean.JsonADsWelcome;
import com.lanmevia.chargestation.bean.JsonLogin;
import com.lanmevia.chargestation.net.EHttpResponse;
import com.lanmevia.chargestation.util.GsonUtils;
import com.squareup.picasso.Picasso;

/**
 * 引导页
 */
public class ActivityWelcome extends Activity implements View.OnClickListener {
    public static final String TAG = ActivityWelcome.class.getSimpleName();
    /**
     * Cleared by goToMain and by the ad click, which stops the countdown chain.
     */
    private boolean mAutoJumpToMain = true;
    private ImageView mImageView;
    private TextView mTextTime;
    /**
     * Milliseconds left on the countdown; setupView sets it to 2000 or 3000 before the first tick.
     */
    private int mTime = 3 * 1000;

    private final EHttpResponse mResponse = new EHttpResponse() {

        @Override
        public void onEResponse(String response) {
            JsonLogin login = GsonUtils.toBean(JsonLogin.class, response);
            // Only status 0 saves anything. A failed login is ignored, and the splash still moves
            // on to the main screen.
            if (login != null && login.status == 0) {
                // login成功，保存token
                AppContext ac = AppContext.getInstance();
                // Saves the stored username and password again, together with the new token and
                // its outTime.
                AppContext.getInstance().saveUserInfo(login.token, ac.getLoginUserName(), ac.getLoginPassword(), login.outTime);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);
        setupView();
        setupData();
    }

    private void setupView() {
        mTextTime = (TextView) findViewById(R.id.textview_welcome_time);
        mImageView = (ImageView) findViewById(R.id.imageview_welcome);
        ManagerADs manager = new ManagerADs(getApplicationContext());
        final JsonADsWelcome data = manager.getWelcomeADInfo();
        // The ad is skipped when there is no ad data, isShow is false or id is 0.
        if (data == null || !data.isShow || data.id == 0) {
            // With no ad, the countdown is shorter and its text is hidden, so it can't be skipped.
            mTime = 2 * 1000;
            mTextTime.setVisibility(View.GONE);
            mImageView.setImageResource(MyVersion.getWelcomeImageResId(this));
        } else {
            mTime = 3 * 1000;
            // Shows "3s|跳过" right away; the text also works as the skip button.
            setLastTime(3);
            mTextTime.setOnClickListener(this);
            // Picasso shows the default welcome image while the ad loads and if it fails to load.
            Picasso.with(this).load(manager.getWelcomeADImage()).error(MyVersion.getWelcomeImageResId(this)).placeholder(
                    MyVersion.getWelcomeImageResId(this)).into(mImageView);
            mImageView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Stops the countdown so it can't also open the main screen; the browser is
                    // told to go on to main via key_is_to_main.
                    mAutoJumpToMain = false;
                    goToBrowser(data.linkURL);
                    finish();
                }
            });
        }
    }

    private void setupData() {
        // 尝试自动登录
        AppContext ac = AppContext.getInstance();
        String username = ac.getLoginUserName();
        String password = ac.getLoginPassword();
        // Login is tried only when the session hasn't expired and both credentials exist. The
        // reply is asynchronous and doesn't hold back the countdown.
        if (!ac.isLoginExpired() && username != null && password != null) {
            ChargeStationAPI.login(username, password, ac.getPushClientId(), mResponse);
        }
        // 倒计时后跳转到主页
        init(0);
    }

    private void setLastTime(int time) {
        mTextTime.setText(time + "s|跳过");
    }

    /**
     * Each call posts one tick. setupData starts at delay 0, then each tick reposts itself at 1000
     * ms. With an ad, mTime 3000 shows 2, then 1, then 0 and opens main, about 2 seconds in. With
     * no ad, 2000 gives 1, then 0 after about 1 second.
     */
    private void init(int delay) {
        mImageView.postDelayed(new Runnable() {
            @Override
            public void run() {
                // After back has closed this page, a tick still queued opens nothing.
                if (mAutoJumpToMain && !isFinishing()) {
                    mTime -= 1 * 1000;
                    setLastTime(mTime / 1000);
                    if (mTime <= 0) {
                        goToMain();
                    } else {
                        init(1 * 1000);
                    }
                }
            }
        }, delay);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.textview_welcome_time:
                // goToMain already finishes this activity and clears mAutoJumpToMain, so no tick
                // still queued can run.
                goToMain();
                finish();
                break;
        }
    }

    private void goToBrowser(String url) {
        Intent intent = new Intent(this, ActivityBrowser.class);
        intent.putExtra("key_url", url);
        intent.putExtra("key_is_to_main", true);
        startActivity(intent);
    }

    private void goToMain() {
        // Cleared before leaving, so a tick posted earlier does nothing.
        mAutoJumpToMain = false;
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        finish();
    }
}
