/*
 * Shows the detail page of one charging pile. The header comes from the intent's JsonPileInfor,
 * while the gun list is filled from a server reload keyed by pointId. setupData starts that reload
 * and initView binds the header and fee links. mPileCallback then swaps mData for the server copy,
 * counts bookable guns into free and attaches the adapter. Each fee link sends its own request,
 * whose callback builds HTML from mData.pileNum plus the response and shows it in an AlertDialog.
 * The booking link uses free and the current mData to open the reservation screen.
 */
package com.lanmevia.chargestation.activity.charge;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lanmevia.chargestation.R;
import com.lanmevia.chargestation.activity.pile.ActivityReservePileCommit;
import com.lanmevia.chargestation.adapter.gunDetailAdapter;
import com.lanmevia.chargestation.api.APIForOkhttp;
import com.lanmevia.chargestation.base.BaseActivity;
import com.lanmevia.chargestation.bean.JsonGunInfor;
import com.lanmevia.chargestation.bean.JsonOrderFee;
import com.lanmevia.chargestation.bean.JsonParkFee;
import com.lanmevia.chargestation.bean.JsonPileIdInfor;
import com.lanmevia.chargestation.bean.JsonPileInfor;
import com.lanmevia.chargestation.bean.JsonPointPile;
import com.lanmevia.chargestation.bean.JsonServiceFee;
import com.lanmevia.chargestation.dialog.DialogResult;
import com.lanmevia.chargestation.util.GsonUtils;

import java.util.List;
import java.util.Locale;

import okhttp3.Call;

public class ActivityGunDetail extends BaseActivity implements View.OnClickListener {
    /**
     * Request code that reservePile passes to startActivityForResult, so a result coming back can
     * be matched to the booking screen.
     */
    public static final int REQUEST_BOOKING = 0x178;

    /**
     * Starts as the pile from the intent and is replaced by the server's copy in mPileCallback;
     * the click handlers and formatters read whichever is current at that moment.
     */
    private JsonPileInfor mData;
    private JsonPileInfor mIdData;
    private LinearLayout mLinearBook;
    private TextView mBook;
    private TextView mTextPileName;
    private TextView mTextPileId;
    private TextView mTextType;
    private TextView mTextV;
    private TextView mTextStation;
    private ListView mListView;
    private gunDetailAdapter mAdapter;
    private TextView mTextCharge;
    private TextView mTextOrder;
    private TextView mTextPark;
    private DialogResult mDialog;
    private Context mContext;
    private int userRole;
    private int pointId;
    private int num = 0;
    /**
     * Incremented once for each gun with status 3 whenever mPileCallback gets data; reservePile
     * allows booking only while it is above zero.
     */
    private int free = 0;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gun_detail);

        // setupData must run first because initView reads mData. The reload it starts uses
        // mContext and mListView, which initView sets, so initView has to have run before that
        // response is handled.
        setupData();
        initView();
    }

    private void setupData() {
        Bundle bundle = getIntent().getExtras();
        // getExtras is used directly, so the starting intent has to carry both the gunInfor
        // parcelable and pointId.
        mData = (JsonPileInfor) bundle.getParcelable("gunInfor");
        pointId = bundle.getInt("pointId");
        num = mData.gunInfos.size();
        // This dialog stays up until mPileCallback.onAfter dismisses it.
        showMyProgressDialog(true, true, "加载中...");
        mRequest = APIForOkhttp.getPileIdInfor(pointId, mPileCallback);
    }

    private void initView() {
        mContext = this;
        setupToolBar2();
        mLinearBook = (LinearLayout) findViewById(R.id.linear_book);
        mBook = (TextView) findViewById(R.id.textview_book);
        mBook.setOnClickListener(this);
        mTextPileName = (TextView) findViewById(R.id.textview_gun_pile_name);
        mTextPileId = (TextView) findViewById(R.id.textview_gun_sign_name);
        mTextType = (TextView) findViewById(R.id.textview_gun_type_name);
        mTextV = (TextView) findViewById(R.id.textview_gun_v_name);
        mTextStation = (TextView) findViewById(R.id.textview_gun_station_name);
        String pType;
        // Any pileType other than 0 or 1 gets the third label, so unknown codes display as the
        // combined type.
        if (mData.pileType == 0) {
            pType = "交流桩";
        } else if (mData.pileType == 1) {
            pType = "直流桩";
        } else {
            pType = "交直流一体桩";
        }
        mTextPileName.setText(mData.name);
        mTextPileId.setText(mData.pileSn);
        // Example: pileType 1, current 250 and power 60 give the second label followed by |250A
        // |60KW.
        mTextType.setText(pType + "|" + mData.current + "A |" + mData.power + "KW");
        mTextV.setText(mData.minVoltage + "V~" + mData.maxVoltage + "V");
        mTextStation.setText(mData.stationName);

        mListView = (ListView) findViewById(R.id.gun_list);
        // Sorts the intent-supplied gun list in place; the adapter itself is built later, in
        // mPileCallback, from the server data.
        setGunSort(mData.gunInfos);

        mTextCharge = (TextView) findViewById(R.id.textview_gun_charge_name);
        mTextOrder = (TextView) findViewById(R.id.textview_gun_charge_order);
        mTextPark = (TextView) findViewById(R.id.textview_gun_charge_park);
        mTextCharge.setOnClickListener(this);
        mTextOrder.setOnClickListener(this);
        mTextPark.setOnClickListener(this);

    }


    /**
     * Exchange sort, ascending by gunNum, O(n²) and not stable. Example [3,1,2]: i=0 swaps with
     * j=1, giving [1,3,2]; i=1 swaps with j=2, giving [1,2,3]. An empty or one-element list skips
     * the outer loop because size()-1 is at most 0.
     */
    private void setGunSort(List<JsonGunInfor> list) {
        for (int i = 0; i < list.size() - 1; i++) {
            for (int j = i + 1; j < list.size(); j++) {
                int num1 = list.get(i).gunNum;
                int num2 = list.get(j).gunNum;
                if (num2 < num1) {
                    JsonGunInfor temp = list.get(i);
                    list.set(i, list.get(j));
                    list.set(j, temp);
                }
            }
        }
    }

    private com.zhy.http.okhttp.callback.Callback<String> mPileCallback = new com.zhy.http.okhttp.callback.StringCallback() {
        @Override
        public void onError(Call call, Exception e, int id) {
            Toast.makeText(mContext, R.string.common_tip_resultfail, Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onResponse(String response, int id) {
            JsonPileIdInfor result = GsonUtils.toBean(JsonPileIdInfor.class, response);
            // Only a non-null data block updates the screen; otherwise mData and the list stay as
            // the intent left them.
            if (result.data != null) {
                mData = result.data;
                for (JsonGunInfor gun : mData.gunInfos) {
                    // Status 3 is what counts as bookable here, the same test reservePile uses to
                    // find the gun it passes on.
                    if (gun.status == 3) free++;
                }
                mAdapter = new gunDetailAdapter(mContext, mData);
                mListView.setAdapter(mAdapter);
            }
        }

        @Override
        public void onAfter(int id) {
            super.onAfter(id);
            // Closes the loading dialog that setupData opened for this reload.
            dismissMyProgressDialog();
        }

    };


    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.textview_book) {
            reservePile();
        } else if (v.getId() == R.id.textview_gun_charge_name) {
            // Fee requests show no progress dialog; each one stores its handle in mRequest,
            // replacing the previous one.
            mRequest = APIForOkhttp.getServiceFee(mData.feeId, mServiceCallback);
        } else if (v.getId() == R.id.textview_gun_charge_order) {
            // The booking and parking fee lookups both key on appointmentId and agentId rather
            // than on the pile itself.
            mRequest = APIForOkhttp.getUnitFee(mData.appointmentId, mData.agentId, mOrderCallBack);
        } else if (v.getId() == R.id.textview_gun_charge_park) {
            mRequest = APIForOkhttp.getParkFee(mData.appointmentId, mData.agentId, mParkCallBack);
        }
    }

    private com.zhy.http.okhttp.callback.Callback<String> mServiceCallback = new com.zhy.http.okhttp.callback.StringCallback() {

        @Override
        public void onError(Call call, Exception e, int id) {
            Toast.makeText(mContext, R.string.common_tip_resultfail, Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onResponse(String response, int id) {
            JsonServiceFee result = GsonUtils.toBean(JsonServiceFee.class, response);
            if (result.data != null) {
                String info = serviceFeeInfor(result);
                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                builder.setTitle("费用明细")
                    .setMessage(Html.fromHtml(info))
                    .setCancelable(true)
                    .setNegativeButton(R.string.common_ok, null)
                    .create().show();
            } else {
                // A missing data block shows the shared notice dialog instead of an empty fee
                // list.
                failedDialog("暂无信息");
            }
        }

        @Override
        public void onAfter(int id) {
            super.onAfter(id);
        }
    };

    private void failedDialog(String msg) {
        // Each call creates a new DialogResult and overwrites mDialog.
        mDialog = new DialogResult(this, true, "温馨提示", msg);
        mDialog.show();
    }

    /**
     * Builds the HTML header with the pile number zero-padded to two digits (pileNum 5 gives #05,
     * 12 gives #12). It then appends one price row per FeeDetail in list order; an empty list
     * leaves only the header.
     */
    public String serviceFeeInfor(JsonServiceFee result) {
        final String template = "<font color='#000000'>" +
            "<big>#%02d</big><br/><br/>" +
            "<small>电费和服务费分时电价：<br/></small>" +
            "</font>";
        String infor = String.format(Locale.CHINA, template,
            mData.pileNum);

        StringBuffer sb = new StringBuffer(infor);
        List<JsonServiceFee.ServiceFee.FeeDetail> list = result.data.list;
        for (int i = 0; i < list.size(); i++) {
            appendPriceInfo(sb, list.get(i).start_time, list.get(i).end_time,
                list.get(i).elec_price, list.get(i).service_price);
        }

        return sb.toString();
    }

    /**
     * Writes one time period as start-end, followed by the electricity price and the service
     * price, each price in the highlight colour and followed by its unit text. Example: 08:00,
     * 12:00, 0.8, 0.4 gives 08:00-12:00 with 0.8 and then 0.4. The doubles are concatenated with
     * Java's default formatting, so 1 prints as 1.0.
     */
    private void appendPriceInfo(StringBuffer sb,
                                 String start, String end, double elecPrice, double servicePrice) {

        sb.append("<font color='#000000'><small>" + start + "</small>");
        sb.append("-");
        sb.append("<small>" + end + "</small>");

        sb.append("<small> 电费:</small>");
        sb.append(" </font><font color='#f1a225'>");
        sb.append("<small>" + elecPrice + "</small></font>");
        sb.append("<font color='#000000'><small>元/度<br/></small>");

        sb.append("<small> 服务费:</small>");
        sb.append(" </font><font color='#f1a225'>");
        sb.append("<small>" + servicePrice + "</small>");
        sb.append("<small></font><font color='#000000'>元/度<br/></small></font>");
    }

    private com.zhy.http.okhttp.callback.Callback<String> mOrderCallBack = new com.zhy.http.okhttp.callback.StringCallback() {
        @Override
        public void onError(Call call, Exception e, int id) {
            Toast.makeText(mContext, R.string.common_tip_resultfail, Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onResponse(String response, int id) {
            JsonOrderFee result = GsonUtils.toBean(JsonOrderFee.class, response);
            if (result.data != null) {
                String info = oredrFeeInfor(result);
                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                builder.setTitle("预约费用")
                    .setMessage(Html.fromHtml(info))
                    .setCancelable(true)
                    .setNegativeButton(R.string.common_ok, null)
                    .create().show();
            } else {
                failedDialog("暂无信息");
            }
        }

        @Override
        public void onAfter(int id) {
            super.onAfter(id);
        }
    };


    private com.zhy.http.okhttp.callback.Callback<String> mParkCallBack = new com.zhy.http.okhttp.callback.StringCallback() {
        @Override
        public void onError(Call call, Exception e, int id) {
            Toast.makeText(mContext, R.string.common_tip_resultfail, Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onResponse(String response, int id) {
            JsonParkFee result = GsonUtils.toBean(JsonParkFee.class, response);
            if (result.data != null) {
                String info = parkFeeInfor(result);
                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                builder.setTitle("停车费用")
                    .setMessage(Html.fromHtml(info))
                    .setCancelable(true)
                    .setNegativeButton(R.string.common_ok, null)
                    .create().show();
            } else {
                failedDialog("暂无信息");
            }
        }

        @Override
        public void onAfter(int id) {
            super.onAfter(id);
        }
    };

    /**
     * Fills in the pile number and the response's bookable duration, unit price and unit time. %s
     * accepts any field type, so each value is printed through its string form.
     */
    public String oredrFeeInfor(JsonOrderFee result) {
        final String template = "<font color='#000000'>" +
            "<big>#%02d</big><br/><br/>" +
            "<small>可预约时长：%s<br/>预约费用：</font>" +
            "<font color='#f1a225'>%s元/%s分钟</small></font>";
        String infor = String.format(Locale.CHINA, template,
            mData.pileNum, result.data.appTime,
            result.data.appUnitPrice, result.data.appUnitTime);
        return infor;
    }

    public String parkFeeInfor(JsonParkFee result) {
        final String template = "<font color='#000000'>" +
            "<big>#%02d</big><br/><br/>" +
            "<small>充电中收费情况：%s<br/>免费停车时间：%s分钟<br/>停车费用：</font>" +
            "<font color='#f1a225'>%s元/%s分钟</small></font>";
        // The charging-status slot is always filled with the same fixed literal, not with a
        // response field.
        String infor = String.format(Locale.CHINA, template,
            mData.pileNum, "收费", result.data.freeTime,
            result.data.parkingFeeUnitPrice, result.data.parkingFeeUnitTime);
        return infor;
    }

    private void reservePile() {
        // Booking needs at least one status-3 gun and appointmentFlag 1 on the current mData;
        // otherwise only a Snackbar is shown.
        if (free > 0 && mData.appointmentFlag == 1) {
            Intent intent = new Intent(this, ActivityReservePileCommit.class);
            // Passes the whole current mData, so the next screen gets the server copy once the
            // reload has succeeded.
            intent.putExtra(JsonPointPile.KEY, mData);
            // the first free gun, as an index into the pile's own gun list
            int position = 0;
            while (mData.gunInfos.get(position).status != 3) position++;
            intent.putExtra("position", position);
            startActivityForResult(intent, REQUEST_BOOKING);
        } else {
            Snackbar.make(mBook, "当前没有可预约的电桩", Snackbar.LENGTH_LONG).show();
        }
    }

}
