/*
 * Shows two charging piles returned for a scanned pile serial number, and lets the user go on to
 * charge on one of them. setupData reads the "pileSn" extra and sends the scan request. The
 * mResponse callback stores the parsed list and fills the views: entry 0 of compares goes to the
 * "book" views and entry 1 to the "current" views. Tapping a panel opens a tariff dialog for that
 * entry. The confirm button copies entry 1 into a new JsonQrScan and opens a single- or double-gun
 * screen. Both the dialog and the confirm button do nothing useful until a successful response has
 * set result.
 */
package com.lanmevia.chargestation.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.lanmevia.chargestation.R;
import com.lanmevia.chargestation.api.ChargeStationAPI;
import com.lanmevia.chargestation.base.EBaseActivity;
import com.lanmevia.chargestation.bean.JsonQrScan;
import com.lanmevia.chargestation.bean.JsonQrScanList;
import com.lanmevia.chargestation.net.EHttpResponse;
import com.lanmevia.chargestation.util.GsonUtils;

public class ActivityCharge extends EBaseActivity implements View.OnClickListener {
    private Context mContext;

    private TextView mPoint;
    private TextView mSn;
    private TextView mStyle;
    private TextView mCost;
    private TextView mPerformance;

    private TextView mBookpoint;
    private TextView mBooksn;
    private TextView mBookstyle;
    private TextView mBookcost;
    private TextView mBookPerformance;

    private RelativeLayout mLayoutCurrent;
    private RelativeLayout mLayoutBook;
    private Button mButton;

    /**
     * Holds the parsed scan response. The click paths index compares at 0 and 1 without a size
     * check, so a successful response must carry at least two entries.
     */
    private JsonQrScanList result;
    /**
     * Serial number from the launching intent, sent as the scan request's key.
     */
    private String pileSnCurrent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mContext = this;
        setContentView(R.layout.activity_charge);
        setupView();
        setupData();
    }

    public void setupView() {
        setupToolBar2();

        mPoint = (TextView) findViewById(com.lanmevia.chargestation.R.id.point);
        mSn = (TextView) findViewById(com.lanmevia.chargestation.R.id.sn);
        mStyle = (TextView) findViewById(com.lanmevia.chargestation.R.id.style);
        mCost = (TextView) findViewById(com.lanmevia.chargestation.R.id.cost);
        mPerformance = (TextView) findViewById(com.lanmevia.chargestation.R.id.performance);

        mBookpoint = (TextView) findViewById(com.lanmevia.chargestation.R.id.book_point);
        mBooksn = (TextView) findViewById(com.lanmevia.chargestation.R.id.book_sn);
        mBookstyle = (TextView) findViewById(com.lanmevia.chargestation.R.id.book_style);
        mBookcost = (TextView) findViewById(com.lanmevia.chargestation.R.id.book_cost);
        mBookPerformance = (TextView) findViewById(com.lanmevia.chargestation.R.id.book_performance);
        mLayoutCurrent = (RelativeLayout) findViewById(com.lanmevia.chargestation.R.id.layout_current);
        mLayoutCurrent.setOnClickListener(this);
        mLayoutBook = (RelativeLayout) findViewById(com.lanmevia.chargestation.R.id.layout_book);
        mLayoutBook.setOnClickListener(this);
        mButton = (Button) findViewById(com.lanmevia.chargestation.R.id.btn_sure);
        mButton.setOnClickListener(this);
    }

    private void setupData() {
        Intent intent = this.getIntent();
        Bundle bundle = intent.getExtras();
        // The launching intent must carry extras holding a "pileSn" string, because getExtras
        // returns null when there are no extras.
        pileSnCurrent = bundle.getString("pileSn");

        // The progress dialog opened here is closed by every branch of mResponse: success, error
        // and finish.
        showMyProgressDialog(true, false, "提交中...");
        ChargeStationAPI.qrScan(pileSnCurrent, mResponse);
    }

    @Override
    public void onClick(View v) {
        Intent intent = null;
        switch (v.getId()) {
            // The flag passed to ShowTariff is the index into result.compares: 1 for the current
            // pile and 0 for the booked one.
            case com.lanmevia.chargestation.R.id.layout_current:
                ShowTariff(1);// 当前电桩
                break;
            case com.lanmevia.chargestation.R.id.layout_book:
                ShowTariff(0);// 预约电桩
                break;
            case com.lanmevia.chargestation.R.id.btn_sure:
                if (result == null) {
                    Toast.makeText(mContext, R.string.common_tip_resultfail, Toast.LENGTH_SHORT).show();
                    break;
                }
                // Builds a fresh JsonQrScan field by field from entry 1, so the next screen gets
                // only these ten fields of the current pile.
                JsonQrScan poinpile = new JsonQrScan();
                poinpile.pointName = result.compares.get(1).pointName;
                poinpile.pileSn = result.compares.get(1).pileSn;
                poinpile.performance = result.compares.get(1).performance;
                poinpile.pileType = result.compares.get(1).pileType;
                poinpile.priceTypeEnum = result.compares.get(1).priceTypeEnum;
                poinpile.chargeSpeed = result.compares.get(1).chargeSpeed;
                poinpile.gunA = result.compares.get(1).gunA;
                poinpile.gunB = result.compares.get(1).gunB;
                poinpile.tariff = result.compares.get(1).tariff;
                poinpile.balance = result.compares.get(1).balance;

                intent = new Intent();
                intent.putExtra("JsonQrScan", poinpile);

                // Pile types 1, 2 and 3 go to the single-gun screen, and every other type,
                // including 0 or unknown values, goes to the double-gun screen.
                if (result.compares.get(1).pileType == 1 || result.compares.get(1).pileType == 2 || result.compares.get(1).pileType == 3)
                {
                    intent.setClass(mContext, ActivitySingleGun.class);
                } else {
                    intent.setClass(mContext, ActivityDoubleGun.class);
                }

                startActivity(intent);
                // Finishing here removes this comparison screen from the back stack once the
                // charging screen is started.
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * Builds an HTML message for compares[flag] and shows it in a dialog. A null result shows a
     * toast. A non-null result whose entry has a null tariff shows nothing at all.
     */
    private void ShowTariff(int flag) {
        // The first template ends with the flat rate in red. The second stops at an empty rate
        // line so the time-of-day rows can be appended. Its fifth format argument is ignored by
        // String.format because it has only four placeholders.
        final String STR_PILE_INFO_1 = "序列号：%s<br/>类    型：%s<br/>预    约：%s<br/>收    费：%s<br/>费    率：<font color='red'>%s</font>元/度";
        final String STR_PILE_INFO_2 = "序列号：%s<br/>类    型：%s<br/>预    约：%s<br/>收    费：%s<br/>费    率：<br/>";
        String title = null;
        String msg = null;

        if (result != null) {
            if (result.compares.get(flag).tariff != null) {
                JsonQrScan data = result.compares.get(flag);

                if (result.compares.get(flag).priceTypeEnum == 1) {//普通计费
                    // Flag 1, the current pile, is labelled as not reserved. Flag 0, the booked
                    // pile, is labelled as reserved.
                    if (flag == 1) {
                        msg = String.format(STR_PILE_INFO_1, data.pileSn,
                                data.performance, "未预约", data.getPriceTypeString(),
                                data.tariff.getCommonPriceString());
                    } else {
                        msg = String.format(STR_PILE_INFO_1, data.pileSn,
                                data.performance, "预约中", data.getPriceTypeString(),
                                data.tariff.getCommonPriceString());
                    }
                } else if (result.compares.get(flag).priceTypeEnum == 2) {//分时计费
                    if (flag == 1) {
                        msg = String.format(STR_PILE_INFO_2, data.pileSn,
                                data.performance, "未预约", data.getPriceTypeString(),
                                data.tariff.getCommonPriceString());
                    } else {
                        msg = String.format(STR_PILE_INFO_2, data.pileSn,
                                data.performance, "预约中", data.getPriceTypeString(),
                                data.tariff.getCommonPriceString());
                    }
                    StringBuffer sb = new StringBuffer(msg);
                    // Parallel arrays: the segment starting at timeStartAt[i] is priced with
                    // priceCode[i], and segment slots are filled from the front.
                    final String timeStartAt[] = new String[]{
                            data.tariff.time1StartAt, data.tariff.time2StartAt, data.tariff.time3StartAt,
                            data.tariff.time4StartAt, data.tariff.time5StartAt, data.tariff.time6StartAt,
                            data.tariff.time7StartAt, data.tariff.time8StartAt, data.tariff.time9StartAt,
                            data.tariff.time10StartAt, data.tariff.time11StartAt, data.tariff.time12StartAt
                    };
                    final int priceCode[] = new int[]{
                            data.tariff.time1PriceCode, data.tariff.time2PriceCode, data.tariff.time3PriceCode,
                            data.tariff.time4PriceCode, data.tariff.time5PriceCode, data.tariff.time6PriceCode,
                            data.tariff.time7PriceCode, data.tariff.time8PriceCode, data.tariff.time9PriceCode,
                            data.tariff.time10PriceCode, data.tariff.time11PriceCode, data.tariff.time12PriceCode
                    };

                    String startTimeString;
                    String endTimeString;
                    // Each row runs from start i to start i+1. For example, starts of 00:00, 08:00
                    // and 22:00 with the rest null give three rows: 00:00-08:00, 08:00-22:00 and
                    // 22:00-24:00.
                    for (int i = 0; i < timeStartAt.length; i++) {
                        // With no first start time there are no segments, and the message keeps
                        // only the header ending in the empty rate line.
                        if (timeStartAt[0] == null) {
                            break;
                        }
                        // The twelfth slot has no successor, so its segment closes at 24:00.
                        if (i == timeStartAt.length - 1) {//最后一个时间段
                            startTimeString = getSplitTimeString(timeStartAt[i]);
                            endTimeString = "24:00";
                            appendPriceInfo(sb, data, startTimeString, endTimeString, priceCode[i]);
                            break;
                        } else {
                            // A null next start marks the end of the filled slots, so this segment
                            // closes at 24:00 and the loop stops. Any later non-null slots are
                            // ignored.
                            if (timeStartAt[i + 1] == null) {//最后一个时间段
                                startTimeString = getSplitTimeString(timeStartAt[i]);
                                endTimeString = "24:00";
                                appendPriceInfo(sb, data, startTimeString, endTimeString, priceCode[i]);
                                break;
                            }
                            startTimeString = getSplitTimeString(timeStartAt[i]);
                            endTimeString = getSplitTimeString(timeStartAt[i + 1]);
                            appendPriceInfo(sb, data, startTimeString, endTimeString, priceCode[i]);
                        }
                    }

                    msg = sb.toString();
                } else {
                    // Price types other than 1 and 2 replace the whole message with a fixed notice
                    // instead of pile details.
                    msg = "非官方电桩不支持显示资费信息";
                }

                // Flag 1 (current) is titled "#01" and flag 0 (booked) "#02".
                if (flag == 1) {
                    title = "#01";
                } else {
                    title = "#02";
                }
                // The message is parsed with Html.fromHtml so the font colors and <br/> breaks
                // render. The negative button has a null listener, so it only dismisses the
                // dialog.
                new AlertDialog.Builder(mContext)
                        .setTitle(title)
                        .setMessage(Html.fromHtml(msg))
                        .setCancelable(true)
                        .setNegativeButton(R.string.common_ok, null)
                        .create().show();
            }
        } else {
            Toast.makeText(mContext, R.string.common_tip_resultfail, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Appends one indented HTML row in the form "start-end price元/度", with the price in red. The
     * price text comes from the tariff for the given price code.
     */
    private void appendPriceInfo(StringBuffer sb, JsonQrScan data, String startTimeString,
                                 String endTimeString, int priceCode) {
        sb.append("&emsp;&emsp;&emsp;&emsp;");
        sb.append(startTimeString);
        sb.append("-");
        sb.append(endTimeString);
        sb.append(" <font color='red'>");
        sb.append(data.tariff.getSplitTimePriceInfo(priceCode));
        sb.append("</font>").append("元/度").append("<br/>");
    }

    /**
     * Extracts the HH:mm part of a timestamp shaped like "yyyy-MM-dd HH:mm:ss". For that shape,
     * characters 11 to 15 are the hour and minute. Null or strings shorter than 17 characters
     * yield a fixed error text, which then appears in the dialog row.
     */
    public String getSplitTimeString(String timeStartAt) {
        if (timeStartAt != null && timeStartAt.length() >= 17) {
            return timeStartAt.substring(11, 16);
        } else {
            return "格式错误";
        }
    }

    /**
     * Callback for the single scan request sent in setupData.
     */
    private final EHttpResponse mResponse = new EHttpResponse() {
        @Override
        public void onEResponse(String response) {
            // result is assigned only after the status check passes, so the click handlers see
            // null until a successful response has been parsed.
            JsonQrScanList parsed = GsonUtils.toBean(JsonQrScanList.class, response);
            // The dialog is closed before the status check, so it also goes away when
            // handleResponseStatus rejects the response.
            dismissMyProgressDialog();
            if (handleResponseStatus(parsed)) {
                result = parsed;
                // Entry 0 fills the booked-pile panel.
                mBookpoint.setText(result.compares.get(0).pointName);
                mBooksn.setText(result.compares.get(0).pileSn);
                mBookstyle.setText(result.compares.get(0).performance);
                mBookcost.setText(result.compares.get(0).getPriceTypeString());
                mBookPerformance.setText(result.compares.get(0).chargeSpeed);

                // Entry 1 fills the current-pile panel, which is also the entry the confirm button
                // uses.
                mPoint.setText(result.compares.get(1).pointName);
                mSn.setText(result.compares.get(1).pileSn);
                mStyle.setText(result.compares.get(1).performance);
                mCost.setText(result.compares.get(1).getPriceTypeString());
                mPerformance.setText(result.compares.get(1).chargeSpeed);
            }
        }

        @Override
        public void onEErrorResponse(VolleyError error) {
            // On a network failure, result stays null, so later taps only show the same failure
            // toast.
            dismissMyProgressDialog();
            Toast.makeText(mContext, R.string.common_tip_resultfail, Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onEFinish() {
            super.onEFinish();
            // Dismissing here as well covers any path that reaches finish without passing through
            // the other callbacks.
            dismissMyProgressDialog();
        }
    };
}
