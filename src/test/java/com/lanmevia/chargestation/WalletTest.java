/*
 * Robolectric tests that drive the wallet, recharge, recharge and refund record, and coupon
 * screens against a backend whose state each test seeds and inspects directly through
 * backend.state(). The tests in the first group walk complete user jobs; those in the second group
 * check refusals and bad input. Most of them log in first, reach a screen by tapping its row on
 * the me tab through open(), and then wait for texts to appear, because the screens load their
 * data asynchronously. Helpers at the end build server records for the same user id, 1001, and
 * find list rows below the pull indicator.
 */
package com.lanmevia.chargestation;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lanmevia.chargestation.activity.pile.ActivityPointDetail;
import com.lanmevia.chargestation.activity.user.ActivityCoupon;
import com.lanmevia.chargestation.activity.user.ActivityCouponDetail;
import com.lanmevia.chargestation.activity.user.ActivityLogin;
import com.lanmevia.chargestation.activity.user.ActivityMyWallet;
import com.lanmevia.chargestation.activity.user.ActivityReceiveCoupon;
import com.lanmevia.chargestation.activity.user.ActivityRechargeRecord;
import com.lanmevia.chargestation.activity.user.ActivityRecordDetail;
import com.lanmevia.chargestation.activity.user.ActivityRefundRecord;
import com.lanmevia.chargestation.adapter.CommonTabAdapter;
import com.lanmevia.chargestation.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

import standin.backend.State;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Wallet, recharge, recharge and refund records, coupons. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1280dp")
public class WalletTest extends OnStandInBackend {

    /**
     * Phone number of the seeded user; user() looks that user up by it, and its password is
     * "123456" throughout.
     */
    private static final String ZHANG = "13800138000";


    // ---- the jobs ----

    @Test
    public void walletShowsTheBalanceTheRecordTabsAppliesForARefundAndOpensTheRecords() {
        // A paid Alipay order of 100 only gives the record tabs an entry: the wallet still shows
        // 86.50, because the balance comes from the user record and not from the orders.
        recharge(100, 1);
        AppRunner.logIn(ZHANG, "123456");
        ActivityMyWallet wallet = open(meTab(), R.id.mywallet, ActivityMyWallet.class).get();
        // This text appears only once the balance request has returned.
        waitFor(wallet, "￥86.50");
        ViewPager pager = (ViewPager) wallet.findViewById(R.id.vp_FindFragment_pager);
        assertEquals(3, pager.getAdapter().getCount());
        for (int i = 0; i < 3; i++) {
            View page = ((CommonTabAdapter) pager.getAdapter()).getItem(i).getView();
            // Each of the three tabs lists the seeded order, so each tab's fragment must have
            // loaded its own data.
            AppRunner.waitUntil("tab " + i, () -> AppRunner.texts(page).containsAll(Arrays.asList("支付宝充值", "+￥ : 100.00")));
        }
        assertTrue(texts(wallet).containsAll(Arrays.asList("全部", "消费记录", "充值记录")));

        wallet.findViewById(R.id.textview_refund).performClick();
        // The refund button opens a confirm dialog, and only its OK button sends the request, so
        // the expected toast wraps that click.
        AppRunner.expectToast("已成功提交退款申请", () -> ok((AlertDialog) ShadowDialog.getLatestDialog()));
        waitFor(wallet, "￥0.00");
        // The refund takes the whole 86.5 and leaves a single record in status 0, the status the
        // next test shows as awaiting review.
        assertEquals(0, user().balance, 0);
        State.Refund refund = backend.state().refunds.get(0);
        assertEquals(86.5, refund.amount, 0);
        assertEquals(0, refund.status);

        // The two record rows only have to start their screens; their contents are tested further
        // down.
        open(wallet, R.id.recharge_record, ActivityRechargeRecord.class);
        open(wallet, R.id.refund_record, ActivityRefundRecord.class);
    }

    @Test
    public void rechargeCreatesUnpaidOrdersTheSdksFailCancelsAndTheWalletShowsThePaidBalance() {
        AppRunner.logIn(ZHANG, "123456");
        ActivityController<ActivityMyWallet> wallet = open(meTab(), R.id.mywallet, ActivityMyWallet.class);
        waitFor(wallet.get(), "￥86.50");
        // ours is dg_znyd: this package's screen, not the com.evmeno copy
        ActivityController<WXPayEntryActivity> screen = open(wallet.get(), R.id.textview_paycheck, WXPayEntryActivity.class);
        // Stopping the wallet now means the later restart().resume() runs its resume path, which
        // is where the refreshed balance has to appear.
        wallet.pause().stop();
        WXPayEntryActivity pay = screen.get();

        pay.findViewById(R.id.money_other).performClick();
        ((EditText) pay.findViewById(R.id.money)).setText("88.8");
        pay.findViewById(R.id.activity_money_wechat).performClick();
        pay.findViewById(R.id.submit_recharge).performClick();
        // Without a WeChat client the screen stops before the server, so no order exists yet.
        waitFor(pay, "您还未安装微信客户端");
        assertTrue(backend.state().recharges.isEmpty());

        pay.findViewById(R.id.activity_money_alipay).performClick();
        // With Alipay the order is created first and the payment SDK then fails; the order is
        // stored as 88.8, type 1, status 0.
        AppRunner.expectToast("支付失败", () -> pay.findViewById(R.id.submit_recharge).performClick());
        State.Recharge first = backend.state().recharges.get(0);
        assertEquals(88.8, first.amount, 0);
        assertEquals(1, first.rechargeType);
        assertEquals(0, first.orderStatus);
        assertEquals(50012, shadowOf(pay).getResultCode());

        // the user backs out of the payment: the cancel result comes as WeChat sends it
        AppRunner.expectToast("支付失败", () -> screen.newIntent(weChatResult(-2)));
        // The cancel reaches the server asynchronously, so the test polls the same order object
        // until its status becomes 2.
        AppRunner.waitUntil("the order cancelled", () -> first.orderStatus == 2);

        pay.findViewById(R.id.money_hundred).performClick();
        AppRunner.expectToast("支付失败", () -> pay.findViewById(R.id.submit_recharge).performClick());
        State.Recharge second = backend.state().recharges.get(1);
        assertEquals(100, second.amount, 0);
        // Marking the 100 order paid on the server is what raises the balance: 86.50 + 100 gives
        // the 186.50 checked below.
        assertTrue(backend.markPaid(second.orderNo));
        screen.pause().stop().destroy();
        wallet.restart().resume();
        waitFor(wallet.get(), "￥186.50");
        assertEquals(186.5, user().balance, 0);
    }

    @Test
    public void recordsPageTheRechargesOpenADetailAndCancelAPendingRefund() {
        // Ten paid orders of 10 to 100, plus the unpaid one, make 11 records, which is more than
        // the first page holds.
        for (int i = 1; i <= 10; i++) {
            recharge(10 * i, 1);
        }
        State.Recharge unpaid = recharge(20, 0);
        // Type 0 is what the list and the detail show as a WeChat recharge.
        unpaid.rechargeType = 0;
        refund(30, 4);
        refund(86.5, 0);
        // A zero balance matches a pending full refund; cancelling it below must return the 86.5.
        user().balance = 0;
        AppRunner.logIn(ZHANG, "123456");
        ActivityMyWallet wallet = open(meTab(), R.id.mywallet, ActivityMyWallet.class).get();

        ActivityRechargeRecord records = open(wallet, R.id.recharge_record, ActivityRechargeRecord.class).get();
        PullToRefreshListView list = (PullToRefreshListView) records.findViewById(R.id.pullToRefreshListView);
        // The adapter count includes the pull indicator row, so 11 means 10 records on the first
        // page, and 12 after the pull means that the eleventh record arrived.
        AppRunner.waitUntil("the first page", () -> list.getRefreshableView().getAdapter().getCount() == 11);
        // Row 0 is the unpaid order added last, so the newest records come first.
        assertTrue(AppRunner.texts(row(list, 0)).containsAll(Arrays.asList("微信充值", "等待支付")));
        AppRunner.pull(list, -1);
        AppRunner.waitUntil("the second page", () -> list.getRefreshableView().getAdapter().getCount() == 12);
        AppRunner.pull(list, -1);
        // A third pull finds nothing left and reports it with a toast rather than with a row.
        AppRunner.waitUntil("the end", () -> "没有更多数据了".equals(ShadowToast.getTextOfLatestToast()));

        ListView lv = list.getRefreshableView();
        // List position 1 is data row 0, since position 0 is the indicator.
        lv.performItemClick(row(list, 0), 1, 0);
        ActivityRecordDetail detail = AppRunner.follow(records, ActivityRecordDetail.class);
        assertEquals(4, detail.getIntent().getIntExtra("detailType", 0));
        waitFor(detail, "充值", "等待支付", unpaid.orderNo, "微信充值", "20.00 元");

        ActivityRefundRecord refunds = open(wallet, R.id.refund_record, ActivityRefundRecord.class).get();
        PullToRefreshListView refundList = (PullToRefreshListView) refunds.findViewById(R.id.pullToRefreshListView);
        // Two refunds plus the indicator give a count of 3.
        AppRunner.waitUntil("the refunds", () -> refundList.getRefreshableView().getAdapter().getCount() == 3);
        assertTrue(AppRunner.texts(row(refundList, 0)).containsAll(Arrays.asList("待审核", "86.5元", "张伟")));
        assertTrue(AppRunner.texts(row(refundList, 1)).contains("您的退款当前处于退款成功状态，请关注进度"));
        // The cancel link is hidden on the status-4 row and shown only on the pending one.
        assertFalse(row(refundList, 1).findViewById(R.id.tex_detail).isShown());
        AppRunner.expectToast("已成功取消退款申请", () -> row(refundList, 0).findViewById(R.id.tex_detail).performClick());
        AppRunner.waitUntil("the list reloaded", () -> AppRunner.texts(row(refundList, 0)).contains("取消退款"));
        // The cancelled refund is index 1, the second one added, and its status becomes 5.
        assertEquals(5, backend.state().refunds.get(1).status);
        assertEquals(86.5, user().balance, 0);
    }

    @Test
    public void couponTabsClaimAChargingCouponShowItsStationAndARechargeGiftLeadsToRecharge() {
        AppRunner.logIn(ZHANG, "123456");
        ActivityController<ActivityCoupon> coupons = open(meTab(), R.id.my_coupon, ActivityCoupon.class);
        ViewPager pager = (ViewPager) coupons.get().findViewById(R.id.vp_FindFragment_pager);
        assertTrue(texts(coupons.get()).containsAll(Arrays.asList("可使用", "已使用", "已过期")));
        // Page 0 is the usable tab; "共1张" is its count line for the one coupon shown.
        waitForPage(pager, 0, "新用户充电券", "共1张", "充值赠送", "有效期至: 2030-12-31 23:59:59");
        waitForPage(pager, 1, "深圳湾站满100减15", "充电折扣");
        waitForPage(pager, 2, "夏季夜充券");
        // The expired coupon appears only on its own tab.
        assertFalse(AppRunner.texts(page(pager, 0)).contains("夏季夜充券"));

        ActivityReceiveCoupon receive = open(coupons.get(), R.id.coupon_receive, ActivityReceiveCoupon.class).get();
        coupons.pause().stop();
        PullToRefreshListView list = (PullToRefreshListView) receive.findViewById(R.id.pullToRefreshListView);
        // Count 5 is four coupons plus the indicator; the first button being disabled shows that
        // the list has loaded with that coupon already owned.
        AppRunner.waitUntil("the coupons", () -> list.getRefreshableView().getAdapter().getCount() == 5
                && !row(list, 0).findViewById(R.id.button_receive).isEnabled());
        assertTrue(AppRunner.texts(row(list, 2)).containsAll(Arrays.asList("广州塔站开业礼券", "充电折扣")));
        AppRunner.expectToast("领取成功", () -> row(list, 2).findViewById(R.id.button_receive).performClick());
        AppRunner.waitUntil("shown as received", () -> !row(list, 2).findViewById(R.id.button_receive).isEnabled());
        // Claiming adds the logged-in user's id to the coupon's owners on the server.
        assertEquals(1001, backend.state().coupons.get(3).owners.get(0).userId);

        assertTrue(AppRunner.texts(row(list, 3)).containsAll(Arrays.asList("充值满200送20元券", "充值赠券")));
        row(list, 3).findViewById(R.id.button_receive).performClick();
        // A recharge gift coupon cannot be claimed directly; its button starts the recharge screen
        // instead.
        assertEquals(WXPayEntryActivity.class.getName(), AppRunner.nextStarted().getComponent().getClassName());

        // Restarting the coupon screen reloads the usable tab, which now includes the claimed
        // coupon.
        coupons.restart().resume();
        waitForPage(pager, 0, "广州塔站开业礼券");
        PullToRefreshListView usableList = (PullToRefreshListView) page(pager, 0).findViewById(R.id.pullToRefreshListView);
        // Data row 1 sits at list position 2, after the indicator and row 0.
        usableList.getRefreshableView().performItemClick(row(usableList, 1), 2, 0);
        ActivityCouponDetail detail = AppRunner.follow(coupons.get(), ActivityCouponDetail.class);
        waitFor(detail, "20.0", "2030-12-31 23:59:59", "服务费满80.0元使用", "充电抵扣服务费", "广州塔南广场充电站");
        ListView stations = (ListView) detail.findViewById(R.id.list_coupon_detail);
        stations.performItemClick(stations.getChildAt(0), 0, 0);
        Intent station = AppRunner.nextStarted();
        assertEquals(ActivityPointDetail.class.getName(), station.getComponent().getClassName());
        // The station row passes the station's id under "Id" to the station detail screen.
        assertEquals(201, station.getIntExtra("Id", 0));
    }

    // ---- the checks ----

    @Test
    public void walletAsksForTheLoginFirstAndTheServerRefusesARefundItCannotMake() {
        // Not logged in, the wallet starts the login screen at once, and giving up there finishes
        // the wallet.
        ActivityMyWallet closed = Robolectric.buildActivity(ActivityMyWallet.class, new Intent(app, ActivityMyWallet.class)).setup().get();
        shadowOf(closed).receiveResult(AppRunner.nextStarted(), Activity.RESULT_CANCELED, null); // login given up
        assertTrue(closed.isFinishing());

        ActivityMyWallet wallet = Robolectric.buildActivity(ActivityMyWallet.class, new Intent(app, ActivityMyWallet.class)).setup().get();
        Intent toLogin = AppRunner.nextStarted();
        ActivityLogin login = Robolectric.buildActivity(ActivityLogin.class, toLogin).setup().get();
        ((EditText) login.findViewById(R.id.login_username)).setText(ZHANG);
        ((EditText) login.findViewById(R.id.login_password)).setText("123456");
        login.findViewById(R.id.login).performClick();
        AppRunner.waitUntil("the login", login::isFinishing);
        // The login screen's own result code is handed back to the wallet, which then loads the
        // balance.
        shadowOf(wallet).receiveResult(toLogin, shadowOf(login).getResultCode(), null);
        waitFor(wallet, "￥86.50");

        refund(86.5, 0);
        wallet.findViewById(R.id.textview_refund).performClick();
        // A pending refund makes the server refuse a second one without adding a record.
        AppRunner.expectToast("已有退款申请正在处理中", () -> ok((AlertDialog) ShadowDialog.getLatestDialog()));
        // With that refund cancelled and the balance at zero, the refusal changes to the
        // empty-balance message.
        backend.state().refunds.get(0).status = 5;
        user().balance = 0;
        wallet.findViewById(R.id.textview_refund).performClick();
        AppRunner.expectToast("账户余额为0，无可退款金额", () -> ok((AlertDialog) ShadowDialog.getLatestDialog()));
        assertEquals(1, backend.state().refunds.size());
    }

    @Test
    public void rechargeChecksTheAmountAndTheServerRefusesALockedAccountAndAnEndedLogin() {
        AppRunner.logIn(ZHANG, "123456");
        // the me tab's recharge row
        WXPayEntryActivity pay = open(meTab(), R.id.mycomment, WXPayEntryActivity.class).get();
        pay.findViewById(R.id.money_other).performClick();
        // Each pair is an input and the message expected for it: empty, zero and a lone dot are
        // all rejected before any request.
        for (String[] input : new String[][]{{"", "请输入正确的金额！"}, {"0", "最低充值金额为0.01元"}, {".", "请输入正确的金额！"}}) {
            ((EditText) pay.findViewById(R.id.money)).setText(input[0]);
            pay.findViewById(R.id.submit_recharge).performClick();
            waitFor(pay, input[1]);
            // The snackbar has to be gone, otherwise the next round's wait could match the message
            // already on screen.
            AppRunner.runFor(5000); // the snackbar goes
        }
        // None of the three inputs reached the Alipay order endpoint.
        assertEquals(0, backend.requests("/app/app/recharge/aliAppPay"));
        // typed and pasted digits: two decimals at most, and a pasted long amount takes no more
        EditText money = (EditText) pay.findViewById(R.id.money);
        money.setText("12.3");
        // Inserting "45" would give "12.345", so the input filter keeps only as much as fits two
        // decimals and leaves "12.34".
        money.getText().insert(4, "45");
        assertEquals("12.34", money.getText().toString());
        money.setText("123456789");
        // Appending would make ten digits, and the filter rejects it whole.
        money.getText().append("0");
        assertEquals("123456789", money.getText().toString());

        refund(86.5, 0);
        pay.findViewById(R.id.money_fivty).performClick();
        // A pending refund locks the account, so the server refuses the recharge and no order is
        // stored.
        AppRunner.expectToast("退款处理中，账户已锁定", () -> pay.findViewById(R.id.submit_recharge).performClick());
        assertTrue(backend.state().recharges.isEmpty());

        // Ending the session on the server makes the next request answer with a login timeout,
        // which logs the app out.
        backend.state().sessions.get(app.getToken()).expiresAt = 0;
        pay.findViewById(R.id.submit_recharge).performClick();
        AppRunner.waitUntil("the login dialog", () -> {
            TextView message = (TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
            return message != null && "登录超时，请重新登录！".equals(message.getText().toString());
        });
        assertFalse(app.isLogin());
        assertTrue(backend.state().recharges.isEmpty());
    }

    @Test
    public void recordAndCouponDetailsAnswerWrongIds() {
        AppRunner.logIn(ZHANG, "123456");
        // Order ids start at 7001 and none were added here, so 7999 matches no order.
        AppRunner.expectToast("充值记录不存在", () -> Robolectric.buildActivity(ActivityRecordDetail.class,
                new Intent(app, ActivityRecordDetail.class).putExtra("tradingLogId", 7999).putExtra("detailType", 4)).setup());
        // With no extras the coupon detail shows an error and finishes.
        AppRunner.expectToast("传入参数错误", () -> assertTrue(Robolectric.buildActivity(ActivityCouponDetail.class,
                new Intent(app, ActivityCouponDetail.class)).setup().get().isFinishing()));
        AppRunner.expectToast("优惠券不存在或已使用", () -> Robolectric.buildActivity(ActivityCouponDetail.class,
                new Intent(app, ActivityCouponDetail.class).putExtra("Id", 302)).setup());
    }

    // ---- helpers ----

    private State.User user() {
        return backend.user(ZHANG);
    }

    /** A recharge order of Zhang's in the server's books (orderStatus 1 paid, 0 unpaid). */
    private State.Recharge recharge(double amount, int status) {
        State.Recharge o = new State.Recharge();
        // Ids count up from 7001 in the order added, and the order number ends with the id, so
        // each one is distinct.
        o.id = 7001 + backend.state().recharges.size();
        o.orderNo = "CZ20261201080000" + o.id;
        o.userId = 1001;
        o.rechargeType = 1;
        o.amount = amount;
        o.orderStatus = status;
        o.createTime = "2026-12-01 08:00:00";
        backend.state().recharges.add(o);
        return o;
    }

    private void refund(double amount, int status) {
        State.Refund f = new State.Refund();
        // Refund ids follow the same pattern from 8001.
        f.id = 8001 + backend.state().refunds.size();
        f.refundNo = "TK20261205090000" + f.id;
        f.userId = 1001;
        f.amount = amount;
        f.status = status;
        f.createTime = "2026-12-05 09:00:00";
        backend.state().refunds.add(f);
    }

    private static MainActivity meTab() {
        // setup() runs create, start and resume; the click then shows the me tab, where the
        // wallet, coupon and recharge rows are.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((RadioButton) main.findViewById(R.id.radio_main_me)).performClick();
        return main;
    }

    /** Taps a view that starts a screen and starts that screen as the system would. */
    private static <T extends Activity> ActivityController<T> open(Activity from, int id, Class<T> cls) {
        from.findViewById(id).performClick();
        Intent next = AppRunner.nextStarted();
        // Failing here names the wrong screen started, instead of failing later on a missing view.
        assertEquals(cls.getName(), next.getComponent().getClassName());
        // The screen is built from the exact intent the app sent, so its extras reach it.
        return Robolectric.buildActivity(cls, next).setup();
    }

    /** The pay result as WeChat sends it back to the app's WXPayEntryActivity. */
    private static Intent weChatResult(int errCode) {
        PayResp resp = new PayResp();
        resp.errCode = errCode;
        Bundle extras = new Bundle();
        // The response is written into the extras the way the SDK reads it back.
        resp.toBundle(extras);
        int version = com.tencent.mm.opensdk.constants.Build.SDK_INT;
        // The extras name the WeChat package and the SDK version, with a checksum from the SDK's
        // own routine, so the intent carries what the SDK expects of a result from WeChat.
        return new Intent(RuntimeEnvironment.getApplication(), WXPayEntryActivity.class).putExtras(extras)
                .putExtra("wx_token_key", "com.tencent.mm.openapi.token")
                .putExtra("_mmessage_sdkVersion", version)
                .putExtra("_mmessage_appPackage", "com.tencent.mm")
                // the checksum as the SDK's channel computes it
                .putExtra("_mmessage_checksum", com.tencent.mm.opensdk.channel.a.b.a(null, version, "com.tencent.mm"));
    }

    private static List<String> texts(Activity screen) {
        // Collects texts from the whole window, so dialogs and snackbars attached to it count as
        // well.
        return AppRunner.texts(screen.getWindow().getDecorView());
    }

    private static void waitFor(Activity screen, String... words) {
        // Passes only when every word is present; the word list is the label shown if the wait
        // ends without a match.
        AppRunner.waitUntil(Arrays.toString(words), () -> texts(screen).containsAll(Arrays.asList(words)));
    }

    private static View page(ViewPager pager, int i) {
        // The page is the fragment's view from the adapter, and it holds that page's list.
        return ((CommonTabAdapter) pager.getAdapter()).getItem(i).getView();
    }

    private static void waitForPage(ViewPager pager, int i, String... words) {
        AppRunner.waitUntil("tab " + i + " " + Arrays.toString(words),
                () -> AppRunner.texts(page(pager, i)).containsAll(Arrays.asList(words)));
    }

    private static void ok(AlertDialog dialog) {
        // Clicking the positive button goes through the listener the screen set, just as a tap
        // would.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** The row view of the adapter's item once laid out (the list's first row is the pull indicator). */
    private static View row(PullToRefreshListView list, int item) {
        ListView lv = list.getRefreshableView();
        // The child index subtracts the first visible position and adds one for the indicator, so
        // item 0 with nothing scrolled is child 1; the wait covers rows still being laid out.
        AppRunner.waitUntil("row " + item, () -> lv.getChildAt(item + 1 - lv.getFirstVisiblePosition()) != null);
        return lv.getChildAt(item + 1 - lv.getFirstVisiblePosition());
    }
}
