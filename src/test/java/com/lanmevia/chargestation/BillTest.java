/*
 * Drives the app under Robolectric against the test backend to check the me tab's charging-bill
 * list, one bill's detail screen and the parking-bill list. Each test seeds orders into the
 * backend's shared state and moves the server's time through the shift counter from setUp. It then
 * opens screens with tab and open, and reads the lists with count and row. setUp must run first,
 * because it pins the clock and logs in so that every bill request carries a session. The error
 * cases cut the backend with backendUnreachable and restore it through the returned Runnable, or
 * clear the sessions so the server refuses the token.
 */
package com.lanmevia.chargestation;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lanmevia.chargestation.activity.charge.ActivityChargingAc;
import com.lanmevia.chargestation.activity.charge.ActivitySingleGun;
import com.lanmevia.chargestation.activity.user.ActivityChargeBill;
import com.lanmevia.chargestation.activity.user.ActivityChargeBillDetail;
import com.lanmevia.chargestation.activity.user.ActivityLogin;
import com.lanmevia.chargestation.activity.user.ActivityParkingBill;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicLong;

import standin.backend.State;

import static com.lanmevia.chargestation.AppRunner.MORNING;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The charging bills and a bill's detail, the parking bills, from the me tab. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1280dp")
public class BillTest extends OnStandInBackend {

    /**
     * The account setUp logs in with; the parking test also reads its balance back from the
     * backend.
     */
    private static final String PHONE = "13800138000";
    /** station 101 (tariff 11: parking free while charging and 120 min more, then 5 yuan an hour), 7 kW AC. */
    private static final String AC_101 = "440305000103";
    /** station 103 (tariff 13: parking from the charge's start, 30 min free, then 8 yuan an hour), 240 kW DC. */
    private static final String DC_103 = "440306000301";

    /**
     * Milliseconds added to the backend clock set up by morningClock: adding 30 * 60000 moves the
     * server's time on half an hour, which is how the tests age a charge or a parked car without
     * waiting.
     */
    private AtomicLong shift;

    @Before
    public void setUp() throws Exception {
        app.saveVersionCode(app.getApplicationVersionCode());
        // The clock starts at MORNING, so seeded start times can be written relative to that
        // constant.
        shift = AppRunner.morningClock(backend);
        // Logged in after the clock is fixed, so the session is valid on the server's time.
        AppRunner.logIn(PHONE, "123456");
    }

    // ---- the jobs ----

    @Test
    public void chargeOfTheChargingScreenIsTheFirstBillOfThePagedListAndItsDetailShowsItsFees() throws Exception {
        // Ten finished one-hour charges, one per day from ten days back to one day back, land at
        // indices 0 to 9. The charge the app starts becomes the eleventh, one more than a first
        // page holds, so paging can be tested.
        for (int day = 10; day >= 1; day--) {
            State.Order old = order(AC_101, 4, MORNING - day * 86400000L);
            old.over = true;
            old.endStatus = 2;
            old.endedAt = old.startedAt + 3600000;
        }
        MainActivity main = AppRunner.follow(AppRunner.launch(), MainActivity.class);
        tab(main, R.id.radio_main_charge);
        AppRunner.typePileNumber(main, AC_101);
        ActivitySingleGun single = AppRunner.follow(main, ActivitySingleGun.class);
        // Gun 1 has to report a plugged car before the single-gun screen offers the next step.
        backend.plugIn(AC_101, 1);
        waitForText(single, "连接成功，请点击下一步");
        single.findViewById(R.id.textview_next).performClick();
        ActivityChargingAc ac = AppRunner.follow(single, ActivityChargingAc.class);
        // Starts a charge limited to full; the detail screen later shows the matching charging
        // mode text.
        ac.findViewById(R.id.automatic_full).performClick();
        waitForText(ac, "启动充电中");
        // Half an hour passes on the server's clock before the stop, so the bill has a real
        // duration and fees.
        shift.addAndGet(30 * 60000L);
        ac.findViewById(R.id.stop).performClick();
        AppRunner.waitUntil("the bill dialog", () -> dialogWith("深圳湾科技生态园充电站")); // the order query, 4 s after the stop
        ShadowDialog.getLatestDialog().dismiss();
        AppRunner.waitUntil("the charging screen to close", ac::isFinishing);
        // Index 10, because the ten seeded orders were appended first.
        State.Order charge = backend.state().orders.get(10);
        assertTrue(charge.over);

        tab(main, R.id.radio_main_me);
        ActivityChargeBill bills = open(main, R.id.certification, ActivityChargeBill.class);
        PullToRefreshListView list = (PullToRefreshListView) bills.findViewById(R.id.pullToRefreshListView);
        // The first page brings 10 of the 11 bills; count leaves out the pull indicator row.
        AppRunner.waitUntil("the first page", () -> count(list) == 10);
        // Fees rounded to two decimals, then printed as a double, e.g. 3.456 gives 346 / 100.0,
        // shown as "3.46", and 3.5 stays "3.5", as the row shows it.
        String total = String.valueOf(Math.round((charge.elecFee + charge.serviceFee) * 100) / 100.0);
        String start = china(charge.startedAt), end = china(charge.endedAt);
        // The charge just made is the newest, so it is row 0.
        assertTrue(AppRunner.texts(row(list, 0)).containsAll(Arrays.asList(charge.orderNo, "已完成",
                "深圳湾科技生态园充电站", "3号交流桩", "#1", start, end, total)));
        row(list, 0).findViewById(R.id.tex_detail).performClick();
        ActivityChargeBillDetail detail = AppRunner.follow(bills, ActivityChargeBillDetail.class);
        // The shown duration is end minus start less 10 s, in whole seconds: a 30-minute charge
        // gives 1790000 ms, so 1790 s, formatted as "00:29:50".
        long s = (charge.endedAt - charge.startedAt - 10000) / 1000;
        String hms = String.format(Locale.US, "%02d:%02d:%02d", s / 3600, s / 60 % 60, s % 60);
        assertTrue(texts(detail).containsAll(Arrays.asList(start + "~" + end, "订单号：" + charge.orderNo,
                "深圳湾科技生态园充电站", "3号交流桩", "#1", "新协议", "易电桩", "自动充满", "常规充电", hms,
                charge.energy + "度", "充电结束", charge.serviceFee + "元", charge.elecFee + "元", total + "元",
                "0.0元", "1.0", "无优惠")));

        // a next page that fails leaves the loaded bills shown
        Runnable back = backendUnreachable();
        // A pull of -1 pulls up for the next page while the backend is cut off, so that load
        // fails.
        AppRunner.pull(list, -1);
        assertTrue(AppRunner.texts(list).contains("正在加载..."));
        AppRunner.waitUntil("the failed page", () -> !AppRunner.texts(list).contains("正在加载..."));
        // A failed next page must not swap the list for the error view or drop the 10 loaded
        // bills.
        assertFalse(bills.findViewById(R.id.tj_error_view).isShown());
        assertTrue(list.isShown());
        assertEquals(10, count(list));
        back.run();

        // With the backend back, the next page brings the eleventh bill.
        AppRunner.pull(list, -1);
        AppRunner.waitUntil("the second page", () -> count(list) == 11);
        // A third pull finds nothing left and the screen reports that with a toast instead of
        // adding rows.
        AppRunner.pull(list, -1);
        AppRunner.waitUntil("the end", () -> "没有更多数据了".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void parkingBeyondTheFreeTimeIsBilledWhenTheCarLeavesPaidFromTheBalanceOrLeftUnpaid() {
        // Both guns are plugged before the orders exist, so parking for both starts at MORNING.
        backend.plugIn(AC_101, 1);
        backend.plugIn(DC_103, 1);
        State.Order ac = order(AC_101, 2, MORNING), dc = order(DC_103, 2, MORNING);
        // With chargingType 2 these limit each charge; the unplug comment below counts 30 of the
        // AC car's minutes as charging.
        ac.chargingNumber = 30;
        dc.chargingNumber = 10;
        // 230 minutes pass before either car leaves.
        shift.addAndGet(230 * 60000L);
        backend.unplug(AC_101, 1); // 230 min parked, 30 of them charging: 80 beyond the free 120, 2 hours begun
        State.User user = backend.user(PHONE);
        assertEquals(2.02, user.balance, 0.001); // 86.50 - 6.48 and 68.00 for the charges, - 10 parking
        backend.unplug(DC_103, 1); // 230 min parked: 200 beyond the free 30, 4 hours begun
        // The DC parking fee of 32 (4 begun hours at 8 yuan) is more than the 2.02 left, so
        // nothing is taken and that bill stays unpaid.
        assertEquals(2.02, user.balance, 0.001);
        AppRunner.logIn(PHONE, "123456"); // the morning's login has ended on the server's clock

        // Built directly rather than through launch; the user is already logged in again.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        tab(main, R.id.radio_main_me);
        ActivityParkingBill bills = open(main, R.id.gather, ActivityParkingBill.class);
        PullToRefreshListView list = (PullToRefreshListView) bills.findViewById(R.id.pullToRefreshListView);
        // One parking bill for each car that left.
        AppRunner.waitUntil("the parking bills", () -> count(list) == 2);
        String start = china(MORNING);
        // A parking bill's number is its order number with the first two characters replaced by
        // "TC". The DC car left last and is row 0, unpaid at 32.0; the AC car's bill is row 1,
        // paid at 10.0 (2 begun hours at 5 yuan).
        assertTrue(AppRunner.texts(row(list, 0)).containsAll(Arrays.asList("TC" + dc.orderNo.substring(2), "未支付", start, china(dc.leftAt), "32.0")));
        assertTrue(AppRunner.texts(row(list, 1)).containsAll(Arrays.asList("TC" + ac.orderNo.substring(2), "已支付", start, china(ac.leftAt), "10.0")));
    }

    // ---- the error paths ----

    @Test
    public void billsShowTheEmptyViewTheNetworkErrorViewWithItsRetryAndARefusedTokenAsksForTheLogin() throws Exception {
        // Nothing is seeded in this test, so the charging bills come back empty.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        tab(main, R.id.radio_main_me);
        ActivityChargeBill charges = open(main, R.id.certification, ActivityChargeBill.class);
        View empty = charges.findViewById(R.id.tj_empty_view);
        AppRunner.waitUntil("the empty view", empty::isShown);
        assertTrue(texts(charges).contains("暂无数据"));

        // Cut before the parking screen opens, so its first load fails and shows the error view,
        // not an empty list.
        Runnable back = backendUnreachable();
        ActivityParkingBill parking = open(main, R.id.gather, ActivityParkingBill.class);
        View error = parking.findViewById(R.id.tj_error_view);
        AppRunner.waitUntil("the error view", error::isShown);
        assertTrue(texts(parking).contains("加载失败，点击重试"));
        back.run();
        // The retry reaches the backend again; there are no parking bills, so the empty view
        // replaces the error view.
        error.performClick();
        AppRunner.waitUntil("the retry's empty view", () -> parking.findViewById(R.id.tj_empty_view).isShown());
        assertFalse(error.isShown());

        // With no sessions the server refuses the token; the app then shows the login dialog and
        // drops its login.
        backend.state().sessions.clear();
        ActivityChargeBill refused = open(main, R.id.certification, ActivityChargeBill.class);
        AppRunner.waitUntil("the login dialog", () -> dialogWith("登录超时，请重新登录！"));
        assertFalse(AppContext.getInstance().isLogin());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Gives the positive button's click time to start the login screen.
        AppRunner.runFor(100);
        assertEquals(ActivityLogin.class.getName(), AppRunner.nextStarted().getComponent().getClassName());
        // A refused load must not fall through to the empty view.
        assertFalse(refused.findViewById(R.id.tj_empty_view).isShown());
    }

    // ---- helpers ----

    /** A charge of the user on gun 1 of a pile, started at a time, limited by chargingType. */
    private State.Order order(String sn, int chargingType, long startedAt) {
        // Looks up the station and pile holding the serial; if none matches, both ids keep their
        // defaults.
        State.Order o = new State.Order();
        for (State.Station st : backend.state().stations) {
            for (State.Pile p : st.piles) {
                if (p.sn.equals(sn)) {
                    o.stationId = st.id;
                    o.pileId = p.id;
                }
            }
        }
        // The backend's state is also used by the server's threads, so the order is filled and
        // appended under its lock. The number is "CD", the start millis and the list size, so two
        // orders at the same start still differ, e.g. the tenth and eleventh.
        synchronized (backend.state()) {
            o.orderNo = "CD" + startedAt + backend.state().orders.size();
            o.userId = 1001;
            o.orderType = 1;
            o.gunNo = 1;
            o.chargingType = chargingType;
            o.startedAt = startedAt;
            backend.state().orders.add(o);
        }
        return o;
    }

    /**
     * Taps a bottom tab and lets it settle for 500 ms.
     */
    private static void tab(MainActivity main, int radio) {
        ((RadioButton) main.findViewById(radio)).performClick();
        AppRunner.runFor(500);
        // Each call takes one started intent off the queue, so the empty loop drains it and a
        // later nextStarted sees only the screen the test opens.
        while (shadowOf(main).getNextStartedActivity() != null) {
            // the map tab's location permission request
        }
    }

    /** Taps a row of the me tab and starts the screen it starts as the system would. */
    private static <T extends Activity> T open(MainActivity main, int id, Class<T> cls) {
        // Robolectric records the started intent but starts nothing, so open builds the activity
        // itself from that intent after checking its class.
        main.findViewById(id).performClick();
        Intent next = AppRunner.nextStarted();
        assertEquals(cls.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(cls, next).setup().get();
    }

    private static int count(PullToRefreshListView list) {
        return list.getRefreshableView().getAdapter().getCount() - 1; // less the pull indicator
    }

    /** The row view of the adapter's item once laid out (the list's first row is the pull indicator). */
    private static View row(PullToRefreshListView list, int item) {
        ListView lv = list.getRefreshableView();
        // Children exist only for laid-out visible rows, so the child index is the adapter
        // position, item plus 1 for the indicator, less the first visible position: item 0 with
        // position 0 visible is child 1.
        AppRunner.waitUntil("row " + item, () -> lv.getChildAt(item + 1 - lv.getFirstVisiblePosition()) != null);
        return lv.getChildAt(item + 1 - lv.getFirstVisiblePosition());
    }

    /** A time as the backend sends it (China time), which the screens show unchanged. */
    private static String china(long t) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
        // Fixed zone and locale, so the expected text matches whatever zone the test machine runs
        // in.
        f.setTimeZone(TimeZone.getTimeZone("Asia/Shanghai"));
        return f.format(new Date(t));
    }

    private static boolean dialogWith(String text) {
        // Only the latest dialog counts, and only while it is showing; with none shown the check
        // is false.
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() && AppRunner.texts(d.getWindow().getDecorView()).contains(text);
    }

    private static void waitForText(Activity activity, String text) {
        AppRunner.waitUntil("\"" + text + "\"", () -> texts(activity).contains(text));
    }

    private static List<String> texts(Activity activity) {
        return AppRunner.texts(activity.getWindow().getDecorView());
    }
}
