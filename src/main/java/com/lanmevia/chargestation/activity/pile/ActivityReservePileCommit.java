/*
 * Shows the pile and gun chosen on the previous screen, fetches the booking fee rules for them,
 * lets the user set a booking length with a seek bar and submits the booking. setupData reads the
 * pile and gun index from the intent and requests the fee rules. mOrderCallBack stores appTime,
 * appUnitTime and appUnitPrice, which the seek bar listener then uses to recompute time and the
 * fee. Submitting sends gunId, pileId and time. mBespeakCallBack then shows a success dialog that
 * leads back to MainActivity, or a failure dialog, or opens login on a token status.
 */
package com.lanmevia.chargestation.activity.pile;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.lanmevia.chargestation.MainActivity;
import com.lanmevia.chargestation.R;
import com.lanmevia.chargestation.api.APIForOkhttp;
import com.lanmevia.chargestation.base.BaseActivity;
import com.lanmevia.chargestation.bean.JsonBase;
import com.lanmevia.chargestation.bean.JsonOrderFee;
import com.lanmevia.chargestation.bean.JsonPileInfor;
import com.lanmevia.chargestation.bean.JsonPointPile;
import com.lanmevia.chargestation.dialog.DialogResult;
import com.lanmevia.chargestation.util.GlobalResult;
import com.lanmevia.chargestation.util.GsonUtils;
import com.zhy.http.okhttp.callback.Callback;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.Locale;

import okhttp3.Call;

public class ActivityReservePileCommit extends BaseActivity implements View.OnClickListener {
    public static final String TAG = ActivityReservePileCommit.class.getSimpleName();
    public static final String FMT_PILE_NAME = "电桩名称：%s";
    public static final String FMT_PILE_SN = "电桩编号：%s";
    public static final String FMT_GUN_NO = "枪编号：%s";
    public static final String FMT_GUN_TCU = "枪TCU ：%s";
    public static final String FMT_BOOKABLE_TIME = "可预约时长：%s";
    public static final String FMT_UNIT_FEE = "预约费用：%s元/%s分钟";
    public static final String FMT_BOOK_TIME = "预约时间：%s分钟";
    /**
     * The fee is a double printed with two decimals, while FMT_UNIT_FEE prints the price through
     * %s.
     */
    public static final String FMT_BOOK_FEE = "预约费用：%.2f元";
    public Context mContext;

    private ImageView mImageView;
    private SeekBar mSeekBar;
    private LinearLayout mLayoutGunChoose;

    private TextView mTextPileName;
    private TextView mTextPileSn;
    private TextView mTextGunNo;
    private TextView mTextGunTcu;
    private TextView mTextGun;
    private TextView mTextTruePay;
    private TextView mTextTrueTime;
	
	private TextView mTextPileTime;
	private TextView mTextPilePay;
    private TextView mTextCost;
    private TextView mTextBespeakTime;
	

    private DialogResult mDialog;

    private static final int[] BESPEAK_TIMES = new int[]{5, 15, 30};
    private static final String[] BESPEAK_TIMES_INFO = new String[]{"5分钟", "15分钟", "30分钟"};
    private int mBespeakIndex = 1;

    private static final String[] GUN_CHOOSE = new String[]{"01", "02"};
    private static final String[] GUN_INFO = new String[]{"枪号01", "枪号02"};
    private int mGunIndex = 0;
    private String[] GUN_MULTI = new String[8];

	private JsonPileInfor mCurrentPile = null;

    @Override
    	protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
           setContentView(R.layout.activity_reserve_pile_commit);
            setupView();
            setupData();
    	}

	private void setupView() {
		setupToolBar2();
		mContext = this;
		
		mSeekBar = (SeekBar) findViewById(R.id.seekBar);
		mTextPileName = (TextView) findViewById(R.id.textview_pile_num);
		mTextPileSn = (TextView) findViewById(R.id.textview_pile_sn);
		mTextGunNo = (TextView) findViewById(R.id.textview_pile_type);
		mTextGunTcu = (TextView) findViewById(R.id.textview_pile_fee);
		mTextGun = (TextView) findViewById(R.id.textview_gun);
		mTextTruePay = (TextView) findViewById(R.id.textview_true_pay);
		mTextTrueTime = (TextView) findViewById(R.id.textview_true_time);
		
		mTextPileTime = (TextView) findViewById(R.id.textview_pile_time);
		mTextPilePay = (TextView) findViewById(R.id.textview_pile_pay);
        mTextCost = (TextView) findViewById(R.id.textview_bespeak_cost);
        mTextBespeakTime = (TextView) findViewById(R.id.textview_bespeak_time);

        mImageView = (ImageView) findViewById(R.id.imageview);
        mLayoutGunChoose = (LinearLayout) findViewById(R.id.layout_gun_choose);

       
		findViewById(R.id.layout_bespeak_time).setOnClickListener(this);
		findViewById(R.id.textview_submit).setOnClickListener(this);
		
		//设置监听事件
		mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener(){
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			}
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				
				// Divides by 100, treating progress as a percentage of appTime; integer division
				// truncates, so appTime 60 and progress 33 give 1980/100 = 19 minutes. Nothing is
				// recomputed until the drag ends.
				time = (appTime * seekBar.getProgress()) / 100;
				
				mTextTrueTime.setText(String.format(FMT_BOOK_TIME, time));
				
				
				// The fee is charged per started unit: 19 minutes at appUnitTime 15 is 1.27 units,
				// rounded up to 2, so the price shown is 2 × appUnitPrice.
				double tpay = (double)time / (double)appUnitTime;
				
				int result = (int)Math.ceil(tpay);
				
				mTextTruePay.setText(String.format(FMT_BOOK_FEE, result*appUnitPrice));
				
				Log.e("qqqqqqqqqqqqqqq=======",time+" "+tpay+result);
				
				
			}
			
		});
	}

    /**
     * Fee rules filled in by mOrderCallBack; until a response with data arrives they stay 0, and
     * so does time.
     */
    private int appTime;
    private double appUnitPrice;
    private int appUnitTime;

    //预约的实际时间
    private int time;
    /**
     * Index into mCurrentPile.gunInfos passed by the list screen; -1 when the extra is absent.
     */
    private int position;

    /**
     * Both are taken from the selected gun and sent with the booking request.
     */
    private int pileId;
    private int gunId;

    private void setupData() {
        mCurrentPile = getIntent().getParcelableExtra(JsonPointPile.KEY);
        position = getIntent().getIntExtra("position",-1);

        // A missing pile or missing index closes the screen. Otherwise the gun at position
        // supplies the numbers shown and the ids sent on submit.
        if (mCurrentPile != null && position!=-1) {
            // %02d pads to two digits, so gun 1 is shown as #01.
            String gunNo = String.format(Locale.CHINA, "%02d", mCurrentPile.gunInfos.get(position).gunNum);
            String tcuSn = String.format(Locale.CHINA, "%02d", mCurrentPile.gunInfos.get(position).TCUSn);
            pileId = mCurrentPile.gunInfos.get(position).pileId;
            gunId = mCurrentPile.gunInfos.get(position).id;

            mTextPileName.setText(String.format(FMT_PILE_NAME, mCurrentPile.name));
            mTextPileSn.setText(String.format(FMT_PILE_SN, mCurrentPile.pileSn));
            mTextGunNo.setText(String.format(FMT_GUN_NO, "#" + gunNo));
            mTextGunTcu.setText(String.format(Locale.CHINA, FMT_GUN_TCU, "#" + tcuSn));

            showMyProgressDialog(true, true, "加载中...");

            // The call is kept in the inherited mRequest field; the fee rules are looked up by the
            // pile's appointment and agent ids.
            mRequest = APIForOkhttp.getUnitFee(mCurrentPile.appointmentId, mCurrentPile.agentId, mOrderCallBack);
            
        } else {
            Toast.makeText(this, "错误：无法获取参数!", Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    private Callback<String> mOrderCallBack = new StringCallback() {
        @Override
        public void onError(Call call, Exception e, int id) {
            Toast.makeText(mContext, R.string.common_tip_resultfail, Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onResponse(String response, int id) {
            JsonOrderFee result = GsonUtils.toBean(JsonOrderFee.class, response);
            // An unparsable body gives the generic failure toast; a body without data shows the
            // server's message instead.
            if (result == null) {
                Toast.makeText(mContext, R.string.common_tip_resultfail, Toast.LENGTH_SHORT).show();
            } else if (result.data != null) {

                appTime = result.data.appTime;
                appUnitPrice = result.data.appUnitPrice;
                appUnitTime = result.data.appUnitTime;
                // Starts at half the bookable time, rounded down, so an appTime of 61 gives 30.
                time = appTime /2;

                mTextPileTime.setText(String.format(FMT_BOOKABLE_TIME, appTime));
                mTextPilePay.setText(String.format(FMT_UNIT_FEE, appUnitPrice, appUnitTime));
                mTextTrueTime.setText(String.format(FMT_BOOK_TIME, time));
                
                
                //获得预计结算费用
                double units = (double)time / (double)appUnitTime;
                // Same rounding as the seek bar listener: 30 minutes at appUnitTime 15 gives
                // exactly 2 units, while 31 minutes gives 3.
                int unitCount = (int)Math.ceil(units);
                mTextTruePay.setText(String.format(FMT_BOOK_FEE, unitCount*appUnitPrice));
                

            } else {
                Toast.makeText(mContext, result.message, Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onAfter(int id) {
            super.onAfter(id);
			// Runs after both the success and the error path, so the loading dialog closes either
			// way.
			dismissMyProgressDialog();
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.textview_submit:
                showMyProgressDialog(true, true, "提交中...");
                // Sends whatever time currently holds: either the half-length default or the value
                // set when the last seek drag ended.
                mRequest = APIForOkhttp.bespeakPile(gunId, pileId, time, mBespeakCallBack);
                break;
        }
    }

    private Callback<String> mBespeakCallBack = new StringCallback() {
        @Override
        public void onError(Call call, Exception e, int id) {
            failedDialog("抱歉，当前电桩预约失败，请重新预约");
        }

        @Override
        public void onResponse(String response, int id) {
            JsonBase result = GsonUtils.toBean(JsonBase.class, response);
            if (result == null)
                failedDialog("获取服务器数据为空");
            else if (result.status == GlobalResult.OK.getStatus()) {
                successDialog("你可以在  '我的 -> 我的预约' 查看详情");
            } else if (result.status == GlobalResult.TOKEN_INVALID.getStatus()
                    || result.status == GlobalResult.TOKEN_REQUIRED.getStatus()) {
                BaseActivity.jumpToLogin(ActivityReservePileCommit.this, false);
            } else {
                failedDialog(result.message);
            }
        }

        @Override
        public void onAfter(int id) {
            super.onAfter(id);
			dismissMyProgressDialog();
        }
    };

    private void successDialog(String msg) {
        mDialog = new DialogResult(this, true, "预约成功", msg);
        mDialog.show();
        // Closing the success dialog brings MainActivity forward; FLAG_ACTIVITY_CLEAR_TOP finishes
        // the activities stacked above an existing MainActivity instance.
        mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (mDialog != null)
                    mDialog.dismiss();
                Intent intent = new Intent(mContext, MainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });
    }

    /**
     * A failure leaves the user on this screen with the same pile, gun and time, so submit can be
     * pressed again.
     */
    private void failedDialog(String msg) {
        mDialog = new DialogResult(this, false, "预约失败", msg);
        mDialog.show();
    }


    
}
