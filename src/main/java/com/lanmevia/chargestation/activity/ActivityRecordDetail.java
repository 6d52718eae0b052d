/*
 * Shows the details of one wallet transaction. onCreate binds the views and reads a record id and
 * a type code from the launching intent. setupData then uses the type code to pick a heading, one
 * of three ChargeStationAPI calls and one of five response handlers. Each handler parses the reply
 * into JsonMywalletRecord and shows a toast if parsing gives null or the status is not 0.
 * Otherwise it fills the shared label/value TextView pairs, relabelling or hiding rows to suit the
 * record kind. The handlers read detailType again, so it must be set before any request is sent.
 */
package com.lanmevia.chargestation.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.lanmevia.chargestation.R;
import com.lanmevia.chargestation.api.ChargeStationAPI;
import com.lanmevia.chargestation.base.EBaseActivity;
import com.lanmevia.chargestation.bean.JsonMywalletRecord;
import com.lanmevia.chargestation.net.EHttpResponse;
import com.lanmevia.chargestation.util.GsonUtils;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class ActivityRecordDetail extends EBaseActivity {
	
	/**
	 * The TextViews come in pairs: the plain-named view is a row label and its textview_ partner
	 * holds the value. Each handler rewrites the labels for its own record kind, and rows a
	 * handler never touches keep the text from the layout.
	 */
	private TextView detail_type;
	private TextView detail_time;
	private TextView money;
	private TextView textview_money;
	private TextView point;
	private TextView textview_point;
	private TextView booksn;
	private TextView textview_booksn;
	private TextView chargetime;
	private TextView textview_chargetime;
	private TextView electricity;
	private TextView textview_electricity;
	private TextView order_time;
	private TextView textview_time;
	private TextView totalcost;
	private TextView textview_totalcost;
	/**
	 * Set from the "TRADINGLOGID" intent extra and passed unchanged to whichever API call
	 * setupData makes.
	 */
	private int tradingLogId;
	/**
	 * Set from the "DETAILTYPE" intent extra. It selects the request and handler in setupData, and
	 * rechangeResponse and giftResponse read it again to choose their type label.
	 */
	private int detailType;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_record_detail);
        // setupView must run first, because setupData reads detailType and writes to detail_type,
        // and setupView assigns both.
        setupView();
        setupData();
	}
	
	private void setupView() {
		setupToolBar2();
		// getExtras() returns null when the intent carries no extras, which would throw here. A
		// missing key makes getInt return 0, and 0 matches no case in setupData.
		tradingLogId = getIntent().getExtras().getInt("TRADINGLOGID");
		detailType = getIntent().getExtras().getInt("DETAILTYPE");

		detail_type = (TextView) findViewById(R.id.detail_type);
		detail_time = (TextView) findViewById(R.id.detail_time);
		money = (TextView) findViewById(R.id.money);
		textview_money = (TextView) findViewById(R.id.textview_money);
		point = (TextView) findViewById(R.id.point);
		textview_point = (TextView) findViewById(R.id.textview_point);
		booksn = (TextView) findViewById(R.id.booksn);
		textview_booksn = (TextView) findViewById(R.id.textview_booksn);
		chargetime = (TextView) findViewById(R.id.chargetime);
		textview_chargetime = (TextView) findViewById(R.id.textview_chargetime);
		electricity = (TextView) findViewById(R.id.electricity);
		textview_electricity = (TextView) findViewById(R.id.textview_electricity);
		order_time = (TextView) findViewById(R.id.order_time);
		textview_time = (TextView) findViewById(R.id.textview_time);
		totalcost = (TextView) findViewById(R.id.totalcost);
		textview_totalcost = (TextView) findViewById(R.id.textview_totalcost);
	}

	private void setupData() {

		// A value with no case, such as 0 or 9, sends no request and leaves every view with its
		// layout text.
		switch (detailType) {
		case 1://充电消费
			detail_type.setText("充电消费");
			// Types 1, 2 and 10 all go through getConsumptiontRecord with their own code as the
			// second argument. Each gets its own handler, because the rows are laid out
			// differently.
			ChargeStationAPI.getConsumptiontRecord(tradingLogId, 1, chargeResponse);
			break;
			
		case 2://预约消费
			detail_type.setText("预约消费");
			ChargeStationAPI.getConsumptiontRecord(tradingLogId, 2, orderResponse);
			break;
			
		// Types 3 and 4 share one request and one handler, and rechangeResponse tells them apart
		// only by reading detailType.
		case 3://支付宝充值
		case 4://微信充值
			detail_type.setText("充值");
			ChargeStationAPI.getRechargeRecord(tradingLogId, rechangeResponse);
			break;
			
		// Types 5 to 8 share getGiftRecord, and giftResponse picks the type label from detailType.
		case 5://后台赠送
		case 6://充值赠送
		case 7://介绍赠送
		case 8://注册赠送
			detail_type.setText("赠送");
			ChargeStationAPI.getGiftRecord(tradingLogId, giftResponse);
			break;
			
		case 10://停车消费
			detail_type.setText("停车消费");
			ChargeStationAPI.getConsumptiontRecord(tradingLogId, 10, parkResponse);
			break;
		}
	}
	
	
	
	/**
	 * Fills the screen for a type 1 record: amount, site name, pile number, duration, energy,
	 * service fee and electricity fee.
	 */
	private final EHttpResponse chargeResponse = new EHttpResponse() {
		
		@Override
		public void onEResponse(final String json_string) {
			
			// A null result from the parser shows the generic empty-result toast, and nothing is
			// filled in.
			JsonMywalletRecord record = GsonUtils.toBean(JsonMywalletRecord.class, json_string);
			if (null == record) {
				Toast.makeText(
						ActivityRecordDetail.this, R.string.common_tip_resultnull,
						Toast.LENGTH_SHORT).show();
				
			} else {
				
				// A status of 0 is the only case that fills the views. Any other status shows the
				// server's message and leaves the layout text in place.
				if (0 == record.status) {
					
					detail_time.setText(record.recordTime);
					
					money.setText("充电费用 :  ￥");
					// "%.2f" rounds to two decimals in the default locale, so a money of 12.5 is
					// shown as "12.50".
					textview_money.setText(String.format("%.2f", record.money));
					textview_point.setText(record.pointName);
					
					booksn.setText("充电电桩:");
					textview_booksn.setText("#" + record.pileSn);
					
					chargetime.setText("充电时长:");
					// The test is strictly greater than, so a chargeTime of exactly 60 takes the
					// else branch and shows as "60 分钟" rather than being split into hours and
					// minutes.
					if (record.chargeTime > 60) {
						
						textview_chargetime.setText(record.chargeTime / 60 + " 小时 " + record.chargeTime % 60 + " 分钟");
					} else {

						textview_chargetime.setText(record.chargeTime + " 分钟");
					}
					
					electricity.setText("充电电量:");
					// Concatenating with "" uses Java's default number-to-string, so this value is
					// not rounded to two decimals, unlike the money field.
					textview_electricity.setText("" + record.sumQuantity + " 度");							

					order_time.setText("服务费用:");
					textview_time.setText("" + record.serviceMoney + " 元");
					
					totalcost.setText("电费:");
					// When chargeMoneys is null, a fixed "0.00 元" is shown and TotalChargeMoney is
					// never called.
					if (null == record.chargeMoneys) {
					textview_totalcost.setText("0.00 元");
					} else {
					textview_totalcost.setText(record.TotalChargeMoney()+"" + " 元");
					}
					
				} else {
					
					Toast.makeText(ActivityRecordDetail.this, record.message, Toast.LENGTH_SHORT).show();
				}
			}
		}
		
		@Override
		public void onEErrorResponse(final VolleyError error) {
			
			// On a request error, only a toast is shown and the views keep their layout text. The
			// other handlers behave the same way.
			Toast.makeText(
					ActivityRecordDetail.this, R.string.common_tip_resultfail,
					Toast.LENGTH_SHORT).show();
		}
		
		@Override
		public void onEFinish() {
			super.onEFinish();
		}
	};

	

	/**
	 * Fills the screen for a type 2 record. The duration row is relabelled to show the booked time
	 * window.
	 */
	private final EHttpResponse orderResponse = new EHttpResponse() {
		
		@Override
		public void onEResponse(final String json_string) {
			
			JsonMywalletRecord record = GsonUtils.toBean(JsonMywalletRecord.class, json_string);
			if (null == record) {
				Toast.makeText(
						ActivityRecordDetail.this, R.string.common_tip_resultnull,
						Toast.LENGTH_SHORT).show();
				
			} else {
				
				if (0 == record.status) {
					
					detail_time.setText(record.recordTime);
					
					money.setText("预约费用 :  ￥");
					textview_money.setText(String.format("%.2f", record.money));
					textview_point.setText(record.pointName);
					
					booksn.setText("预约电桩:");
					textview_booksn.setText("#" + record.pileSn);
					
					chargetime.setText("预约时间:");
					// SimpleDateFormat.format accepts a Date or a millisecond Number. Only the
					// hour and minute are shown, so a booking across midnight appears as, for
					// example, "23:00 - 01:00" with no date.
					SimpleDateFormat sdf = new SimpleDateFormat("HH:mm",Locale.CHINA );
					String tvStartTime = sdf.format(record.startBookTime);
					String tvStopTime = sdf.format(record.stopBookTime);					
					textview_chargetime.setText(tvStartTime + " - " + tvStopTime);	
					
					// The energy row is hidden. The order_time and totalcost rows are not touched
					// here, so they keep their layout text.
					electricity.setVisibility(View.GONE);
					textview_electricity.setVisibility(View.GONE);
					
				} else {
					
					Toast.makeText(ActivityRecordDetail.this, record.message, Toast.LENGTH_SHORT).show();
				}
			}
		}
		
		@Override
		public void onEErrorResponse(final VolleyError error) {
			
			Toast.makeText(
					ActivityRecordDetail.this, R.string.common_tip_resultfail,
					Toast.LENGTH_SHORT).show();
		}
		
		@Override
		public void onEFinish() {
			super.onEFinish();
		}
	};
	
	

	/**
	 * Fills the screen for a type 3 or 4 record, reusing the rows for trade kind, status, trade
	 * serial number, recharge amount and gift amount.
	 */
	private final EHttpResponse rechangeResponse = new EHttpResponse() {
		
		@Override
		public void onEResponse(final String json_string) {
			
			JsonMywalletRecord record = GsonUtils.toBean(JsonMywalletRecord.class, json_string);
			if (null == record) {
				Toast.makeText(
						ActivityRecordDetail.this, R.string.common_tip_resultnull,
						Toast.LENGTH_SHORT).show();
				
			} else {
				
				if (0 == record.status) {
					
					detail_time.setText(record.recordTime);
					
					money.setText("充值金额 :  ￥");
					textview_money.setText(String.format("%.2f", record.money));
					
					point.setText("交易类型:");
					// Only type 3 gets the first label. Any other value, which from setupData can
					// only be 4, gets the second.
					if (detailType == 3) {
						textview_point.setText("支付宝充值");
					} else {
						textview_point.setText("微信充值");
					}
					
					booksn.setText("交易状态:");
					// rechargeStatus codes 0 to 3 each map to one status label, and any other
					// value shows the data-error label. giftResponse repeats the same mapping.
					if (0 == record.rechargeStatus) {
						textview_booksn.setText("交易完成");
					} else if (1 == record.rechargeStatus) {
						textview_booksn.setText("等待支付");
					} else if (2 == record.rechargeStatus) {
						textview_booksn.setText("取消支付");
					} else if (3 == record.rechargeStatus) {
						textview_booksn.setText("订单失效");
					} else {
						textview_booksn.setText("数据出错");
					}					
					
					chargetime.setText("交易流水号:");
					textview_chargetime.setText(record.tradingNo);
					
					electricity.setVisibility(View.GONE);
					textview_electricity.setVisibility(View.GONE);						

					// The order_time and totalcost rows are reused here for the recharge amount
					// and gift amount. Both are formatted to two decimals, like money.
					order_time.setText("充值金额: ");
					textview_time.setText(String.format("%.2f", record.rechargeMoney) + " 元");
					
					totalcost.setText("赠送金额: ");
					textview_totalcost.setText(String.format("%.2f", record.giftMoney) + " 元");
					
				} else {
					
					Toast.makeText(ActivityRecordDetail.this, record.message, Toast.LENGTH_SHORT).show();
				}
			}
		}
		
		@Override
		public void onEErrorResponse(final VolleyError error) {
			
			Toast.makeText(
					ActivityRecordDetail.this, R.string.common_tip_resultfail,
					Toast.LENGTH_SHORT).show();
		}
		
		@Override
		public void onEFinish() {
			super.onEFinish();
		}
	};
	

	
	/**
	 * Fills the screen for types 5 to 8, using the same row layout and labels as rechangeResponse,
	 * including the recharge-amount heading on the money row.
	 */
	private final EHttpResponse giftResponse = new EHttpResponse() {
		
		@Override
		public void onEResponse(final String json_string) {
			
			JsonMywalletRecord record = GsonUtils.toBean(JsonMywalletRecord.class, json_string);
			if (null == record) {
				Toast.makeText(
						ActivityRecordDetail.this, R.string.common_tip_resultnull,
						Toast.LENGTH_SHORT).show();
				
			} else {
				
				if (0 == record.status) {
					
					detail_time.setText(record.recordTime);
					
					money.setText("充值金额 :  ￥");
					textview_money.setText(String.format("%.2f", record.money));
					
					point.setText("交易类型:");
					// Each gift type from 5 to 8 has its own label. Any other value shows the
					// data-error label.
					if (detailType == 5) {
						textview_point.setText("后台赠送");
					} else if (detailType == 6) {
						textview_point.setText("充值赠送");
					} else if (detailType == 7) {
						textview_point.setText("介绍赠送");
					} else if (detailType == 8) {
						textview_point.setText("注册赠送");
					} else {
						textview_point.setText("数据出错");
					}
					
					booksn.setText("交易状态:");
					if (0 == record.rechargeStatus) {
						textview_booksn.setText("交易完成");
					} else if (1 == record.rechargeStatus) {
						textview_booksn.setText("等待支付");
					} else if (2 == record.rechargeStatus) {
						textview_booksn.setText("取消支付");
					} else if (3 == record.rechargeStatus) {
						textview_booksn.setText("订单失效");
					} else {
						textview_booksn.setText("数据出错");
					}
					
					chargetime.setText("交易流水号:");
					textview_chargetime.setText(record.tradingNo);
					
					electricity.setVisibility(View.GONE);
					textview_electricity.setVisibility(View.GONE);

					order_time.setText("充值金额: ");
					textview_time.setText(String.format("%.2f", record.rechargeMoney) + " 元");
					
					totalcost.setText("赠送金额: ");
					textview_totalcost.setText(String.format("%.2f", record.giftMoney) + " 元");
					
				} else {
					
					Toast.makeText(ActivityRecordDetail.this, record.message, Toast.LENGTH_SHORT).show();
				}
			}
		}
		
		@Override
		public void onEErrorResponse(final VolleyError error) {
			
			Toast.makeText(
					ActivityRecordDetail.this, R.string.common_tip_resultfail,
					Toast.LENGTH_SHORT).show();
		}
		
		@Override
		public void onEFinish() {
			super.onEFinish();
		}
	};


	
	/**
	 * Fills the screen for a type 10 record. The pile row keeps the charging-pile label text, and
	 * the duration row shows the parking start and stop times.
	 */
	private final EHttpResponse parkResponse = new EHttpResponse() {
		
		@Override
		public void onEResponse(final String json_string) {
			
			JsonMywalletRecord record = GsonUtils.toBean(JsonMywalletRecord.class, json_string);
			if (null == record) {
				Toast.makeText(
						ActivityRecordDetail.this, R.string.common_tip_resultnull,
						Toast.LENGTH_SHORT).show();
				
			} else {
				
				if (0 == record.status) {					
					
					detail_time.setText(record.recordTime);
					
					money.setText("停车费用 :  ￥");
					textview_money.setText(String.format("%.2f", record.money));
					textview_point.setText(record.pointName);
					
					booksn.setText("充电电桩:");
					textview_booksn.setText("#" + record.pileSn);
					
					chargetime.setText("停车时长:");
					// Formatted the same way as in orderResponse: hour and minute only, with no
					// date.
					SimpleDateFormat sdf = new SimpleDateFormat("HH:mm",Locale.CHINA );
					String tvStartTime = sdf.format(record.startParkingTime);
					String tvStopTime = sdf.format(record.stopParkingTime);					
					textview_chargetime.setText(tvStartTime + " - " + tvStopTime);

					electricity.setVisibility(View.GONE);
					textview_electricity.setVisibility(View.GONE);	

				} else {
					
					Toast.makeText(ActivityRecordDetail.this, record.message, Toast.LENGTH_SHORT).show();
				}
			}
		}
		
		@Override
		public void onEErrorResponse(final VolleyError error) {
			
			Toast.makeText(
					ActivityRecordDetail.this, R.string.common_tip_resultfail,
					Toast.LENGTH_SHORT).show();
		}
		
		@Override
		public void onEFinish() {
			super.onEFinish();
		}
	};
	
}
