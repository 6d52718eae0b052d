/*
 * Shows the details of one charging pile passed in through the Intent, lets the user pick a
 * reservation length and, when allowed, a gun, and sends the reservation request. onCreate binds
 * the views first and then fills them from the pile. The chosen indices mBespeakIndex and
 * mGunIndex are shared by the pickers, the cost display and the submit call. Changing the length
 * recomputes the cost from bookMoney and perMinutes. The server reply goes to mResponse, which
 * shows a success or failure DialogResult, sends expired sessions to login, and closes the
 * progress dialog when the request ends.
 */
package com.lanmevia.chargestation.activity.user;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.lanmevia.chargestation.MainActivity;
import com.lanmevia.chargestation.R;
import com.lanmevia.chargestation.api.ChargeStationAPI;
import com.lanmevia.chargestation.base.EBaseActivity;
import com.lanmevia.chargestation.bean.JsonMyBookResult;
import com.lanmevia.chargestation.bean.JsonPointPile;
import com.lanmevia.chargestation.dialog.DialogResult;
import com.lanmevia.chargestation.net.EHttpResponse;
import com.lanmevia.chargestation.util.GlobalResult;
import com.lanmevia.chargestation.util.GsonUtils;

import java.util.Locale;

/**
 * 预约电桩信息确认
 */
public class ActivityReservePileCommit extends EBaseActivity implements View.OnClickListener
{
    public static final String TAG=ActivityReservePileCommit.class.getSimpleName();
    public Context mContext;
    public static final String KEY_SERVICE_FEE="key_service_fee";
    /**
     * Display templates for the pile labels. STR_T_4 takes the fee already formatted as a string
     * and the billing interval in minutes as an integer.
     */
    public static final String STR_T_1="编    号：%s", STR_T_2="序列号：%s", STR_T_3="类    型：%s", STR_T_4="收    费：%s元 / %d分钟";
    private TextView mTextPileNum, mTextPileSn, mTextPileType, mTextPileFee;
    private TextView mTextGun, mTextBespeakTime;
    private ImageView mImageView;
    private TextView mTextCost;
    private DialogResult mDialog;
    private LinearLayout mLayoutGunChoose;
    /**
     * BESPEAK_TIMES and BESPEAK_TIMES_INFO are parallel arrays indexed by mBespeakIndex.
     * GUN_CHOOSE, the code sent to the server, and GUN_INFO, the label shown, are likewise indexed
     * by mGunIndex. Keep their lengths and order in step.
     */
    private static final int[] BESPEAK_TIMES={5, 15, 30};
    private static final String[] BESPEAK_TIMES_INFO={"5分钟", "15分钟", "30分钟"};
    private static final String[] GUN_CHOOSE={"01", "02"};
    private static final String[] GUN_INFO={"枪号01", "枪号02"};
    /**
     * Defaults: index 1 is a 15 minute reservation, and gun index 0 is gun 01.
     */
    private int mBespeakIndex=1, mGunIndex=0;
    private JsonPointPile mCurrentPile=null;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reserve_pile_commit);

        // Views must be bound before setupData writes into them.
        setupView();
        setupData();
    }

    private void setupView()
    {
        setupToolBar2();

        // Kept so that the anonymous dismiss listener in successDialog can build an Intent from
        // the activity, since `this` there would be the listener.
        mContext=this;
        mTextPileNum=(TextView) this.findViewById(R.id.textview_pile_num);
        mTextPileSn=(TextView) this.findViewById(R.id.textview_pile_sn);
        mTextPileType=(TextView) this.findViewById(R.id.textview_pile_type);
        mTextPileFee=(TextView) this.findViewById(R.id.textview_pile_fee);
        mTextGun=(TextView) this.findViewById(R.id.textview_gun);
        mTextCost=(TextView) this.findViewById(R.id.textview_bespeak_cost);
        mTextBespeakTime=(TextView) this.findViewById(R.id.textview_bespeak_time);
        mImageView=(ImageView) this.findViewById(R.id.imageview);
        mLayoutGunChoose=(LinearLayout) this.findViewById(R.id.layout_gun_choose);

        this.findViewById(R.id.layout_bespeak_time).setOnClickListener(this);
        this.findViewById(R.id.textview_submit).setOnClickListener(this);
    }

    private void setupData()
    {
        mCurrentPile=getIntent().getParcelableExtra(JsonPointPile.KEY);
        // Without a pile nothing can be shown or submitted, so the activity shows a toast and
        // closes.
        if(mCurrentPile==null)
        {
            Toast.makeText(this, "错误：无法获取参数!", Toast.LENGTH_SHORT).show();
            this.finish();
        }
        else
        {
            // 桩类型为6或7时显示枪号选择
            if(mCurrentPile.pileType==6 || mCurrentPile.pileType==7)
                mLayoutGunChoose.setVisibility(View.VISIBLE);

            // Pile number is padded to two digits, e.g. 3 becomes "#03".
            mTextPileNum.setText(String.format(STR_T_1, String.format(Locale.CHINA, "#%02d", mCurrentPile.pileNum)));
            mTextPileSn.setText(String.format(STR_T_2, mCurrentPile.pileSn));
            mTextPileType.setText(String.format(STR_T_3, JsonPointPile.getPileType(mCurrentPile.pileType)));
            // bookMoney is charged per block of perMinutes, e.g. 2.5 and 10 show as "2.50元 /
            // 10分钟".
            mTextPileFee.setText(String.format(Locale.CHINA, STR_T_4,
                    String.format(Locale.CHINA, "%.2f", mCurrentPile.bookMoney), mCurrentPile.perMinutes));
            mTextBespeakTime.setText(BESPEAK_TIMES_INFO[mBespeakIndex]);

            // 枪口只能选择一个
            if(mCurrentPile.gunA==3 && mCurrentPile.gunB!=3)
            {
                mGunIndex=0;
                mTextGun.setText(GUN_INFO[mBespeakIndex]);
                mImageView.setVisibility(View.GONE);
            }
            else if(mCurrentPile.gunA!=3 && mCurrentPile.gunB==3)
            {
                mGunIndex=1;
                mTextGun.setText(GUN_INFO[mBespeakIndex]);
                mImageView.setVisibility(View.GONE);
            }
            // 两个枪口状态相同，都为3时才可选择
            else
            {
                if(mCurrentPile.gunA==3)
                {
                    mGunIndex=0;
                    mTextGun.setText(GUN_INFO[mBespeakIndex]);
                    // This is the only place the gun row gets a click listener, so the
                    // layout_gun_choose case in onClick can only be reached in this branch.
                    mLayoutGunChoose.setOnClickListener(this);
                }
                else
                {
                    mGunIndex=0;
                    mTextGun.setText(GUN_INFO[mBespeakIndex]);
                }
            }
            // The label shown is taken from the final mGunIndex, after all the branches above.
            mTextGun.setText(GUN_INFO[mGunIndex]);

            refreshBespeakCost();
        }
    }

    @Override
    public void onClick(View v)
    {
        switch(v.getId())
        {
            // 选择预约时长
            case R.id.layout_bespeak_time:
                // The single-choice list preselects the current length. Tapping an item applies it
                // at once and recomputes the cost, while cancel leaves everything unchanged.
                new AlertDialog.Builder(this).setTitle("选择预约时长").setCancelable(true)
                        .setNegativeButton(R.string.common_cancel, null)
                        .setSingleChoiceItems(BESPEAK_TIMES_INFO, mBespeakIndex, new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {
                                dialog.dismiss();
                                mBespeakIndex=which;
                                mTextBespeakTime.setText(BESPEAK_TIMES_INFO[mBespeakIndex]);
                                refreshBespeakCost();
                            }
                        }).create().show();
                break;
            // 选择枪号
            case R.id.layout_gun_choose:
                // Changing the gun only updates the label, because the cost does not depend on the
                // gun.
                new AlertDialog.Builder(this).setTitle("选择预约枪号").setCancelable(true)
                        .setNegativeButton(R.string.common_cancel, null)
                        .setSingleChoiceItems(GUN_INFO, mGunIndex, new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {
                                dialog.dismiss();
                                mGunIndex=which;
                                mTextGun.setText(GUN_INFO[mGunIndex]);
                            }
                        }).create().show();
                break;
            // 预约
            case R.id.textview_submit:
                // The request is kept in the inherited mMainRequest and sends the pile serial, the
                // minutes from BESPEAK_TIMES and the gun code from GUN_CHOOSE. Its reply and its
                // end both go to mResponse, whose onEFinish closes this progress dialog.
                showMyProgressDialog(true, true, "提交中...");
                mMainRequest=ChargeStationAPI.bespeakPile(mCurrentPile.pileSn,
                        BESPEAK_TIMES[mBespeakIndex],
                        GUN_CHOOSE[mGunIndex],
                        mResponse);
                break;
        }
    }

    private void successDialog(String msg)
    {
        mDialog=new DialogResult(this, true, "预约成功", msg);
        mDialog.show();
        // The listener is set after show. Dismissing the success dialog in any way returns to
        // MainActivity, and FLAG_ACTIVITY_CLEAR_TOP removes any activities above an existing
        // MainActivity from the back stack.
        mDialog.setOnDismissListener(new DialogInterface.OnDismissListener()
        {
            @Override
            public void onDismiss(DialogInterface dialog)
            {
                if(mDialog!=null)
                    mDialog.dismiss();
                Intent intent=new Intent(mContext, MainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });
    }

    private void failedDialog(String msg)
    {
        mDialog=new DialogResult(this, false, "预约失败", msg);
        mDialog.show();
    }

    /**
     * 刷新预约费用
     */
    private void refreshBespeakCost()
    {
        if(mCurrentPile == null)
        {
            Log.e(TAG, "当前电桩对象为空，无法更新");
            return;
        }

        String t;
        // A zero interval would divide by zero below, so the cost is shown as 0.00 instead.
        if(mCurrentPile.perMinutes==0)
        {
            t="0.00";
            Log.e(TAG, "当前电桩 有参数为0，无法计算");
        }
        else
        {
            // Integer division counts the whole blocks, and flag adds one more for a partial
            // block, so the count is rounded up. For example, 15 minutes at perMinutes 10 gives
            // 15/10 = 1 plus 1 = 2 blocks, and with bookMoney 1.5 the cost is 3.00. A length of 30
            // minutes at 10 gives exactly 3 blocks.
            boolean flag=BESPEAK_TIMES[mBespeakIndex]%mCurrentPile.perMinutes==0;
            double result=mCurrentPile.bookMoney*((flag ? 0 : 1)+BESPEAK_TIMES[mBespeakIndex]/mCurrentPile.perMinutes);
            t=String.format(Locale.CHINA, "%.2f", result);
        }
        String value=" ￥ "+t;
        mTextCost.setText(value);
    }

    private final EHttpResponse mResponse=new EHttpResponse()
    {
        @Override
        public void onEResponse(String response)
        {
            // A reply that cannot be parsed gives null and is reported as empty server data.
            // Either token status goes to the login screen, and any other status besides OK shows
            // the server's own message.
            JsonMyBookResult result=GsonUtils.toBean(JsonMyBookResult.class, response);
            if(result==null)
                failedDialog("获取服务器数据为空");
            else if(result.status==GlobalResult.OK.getStatus())
                successDialog("你可以在  '我的 -> 我的预约' 查看详情");
            else if(result.status==GlobalResult.TOKEN_INVALID.getStatus()
                    || result.status==GlobalResult.TOKEN_REQUIRED.getStatus())
                EBaseActivity.jumpToLogin(ActivityReservePileCommit.this, false);
            else
                failedDialog(result.message);
        }

        @Override
        public void onEErrorResponse(VolleyError error)
        {
            // Network or HTTP errors show a generic failure text, and the error itself only goes
            // to the log.
            failedDialog("抱歉，当前电桩预约失败，请重新预约");
            Log.d(TAG, error.toString());
        }

        @Override
        public void onEFinish()
        {
            // Closes the progress dialog opened on submit, once the request has ended with either
            // outcome.
            super.onEFinish();
            dismissMyProgressDialog();
        }
    };
}
