/*
 * Drives the charging screens of the app under Robolectric against a backend whose state each test
 * seeds and inspects directly. setUp logs a driver in and pins the backend's clock to a morning,
 * keeping the returned offset so advance can move pile time while the screens poll through
 * AppRunner until their text changes. Tests reach a screen by typing a pile number on the charge
 * tab and following each started activity. They plug and unplug guns or add orders in the backend,
 * then assert both on what the screens show and on the orders, balances and gun states the backend
 * records.
 */
package com.lanmevia.chargestation;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.lanmevia.chargestation.activity.assist.ActivityHelp;
import com.lanmevia.chargestation.activity.charge.ActivityChargeList;
import com.lanmevia.chargestation.activity.charge.ActivityChargingAc;
import com.lanmevia.chargestation.activity.charge.ActivityChargingDc;
import com.lanmevia.chargestation.activity.charge.ActivityChoosePile;
import com.lanmevia.chargestation.activity.charge.ActivityCustomCharge;
import com.lanmevia.chargestation.activity.charge.ActivityDoubleGun;
import com.lanmevia.chargestation.activity.charge.ActivityLock;
import com.lanmevia.chargestation.activity.charge.ActivityMultiGun;
import com.lanmevia.chargestation.activity.charge.ActivitySingleGun;
import com.lanmevia.chargestation.activity.user.ActivityBusinessLogin;
import com.lanmevia.chargestation.activity.user.ActivityLogin;
import com.lanmevia.chargestation.activity.user.ActivityMyBooking;
import com.lanmevia.chargestation.bean.JsonQrScan;
import com.lanmevia.chargestation.fragment.FragmentChargeByTime;

import com.zhy.http.okhttp.OkHttpUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import standin.backend.State;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Charging: the charge tab, the gun screens, charging with its bill, the parking lock. */
@RunWith(RobolectricTestRunner.class)
public class ChargeTest extends OnStandInBackend {

    /**
     * The driver logged in by setUp; backend.user(PHONE) reads its balance, which the bills below
     * take from 86.50. Orders made for this driver use user id 1001, the id CorrectionTest's phone
     * correction records for the same number.
     */
    private static final String PHONE = "13800138000";
    /** station 101 (tariff 11), 7 kW AC, one gun. */
    private static final String AC_101 = "440305000103";
    /** station 102, 60 kW DC, guns 1 and 2 free. */
    private static final String DC_TWO_GUNS = "440304000203";

    /**
     * Milliseconds the backend clock adds to its morning time; advance grows it, and the screens'
     * own polling runs on the looper's clock instead.
     */
    private AtomicLong shift;

    @Before
    public void setUp() throws Exception {
        // Stores the running version code as the saved one before any screen starts.
        app.saveVersionCode(app.getApplicationVersionCode());
        // Keeps the counter morningClock hands back, so advance can move pile time without
        // touching the looper.
        shift = AppRunner.morningClock(backend);
        AppRunner.logIn(PHONE, "123456");
    }

    // ---- 1. the charge tab ----

    @Test
    public void typedPileNumberIsLookedUpAndOpensTheScreenOfItsGunCount() {
        MainActivity main = chargeTab();
        AppRunner.typePileNumber(main, AC_101);
        // The AC pile has one gun, so the look-up opens the single gun screen, which must show the
        // station name, the number and the pile label.
        ActivitySingleGun single = AppRunner.follow(main, ActivitySingleGun.class);
        assertTrue(texts(single).containsAll(Arrays.asList("深圳湾科技生态园充电站", AC_101, "3号交流桩")));
        // The typed number is also remembered in the "msn" preferences under pointSn.
        assertEquals(AC_101, app.getSharedPreferences("msn", 0).getString("pointSn", null));
    }

    @Test
    public void openBookingShowsItsTipAndAScannedPileIsComparedWithItFirst() {
        // A booking (order type 0) of the driver on gun 1 of another pile: the tab must show the
        // booking tip, and a later scan of AC_101 goes through the choose-pile screen, which lists
        // both piles, before the single gun screen.
        order(1001, 0, "440105000102", 1);
        MainActivity main = chargeTab();
        TextView tip = (TextView) main.findViewById(R.id.textview_charge_state_tip);
        AppRunner.waitUntil("the booking tip", () -> "你有一个充电预约订单，点此查看".equals(tip.getText().toString()));
        assertEquals(View.VISIBLE, tip.getVisibility());
        // The tip is Spanned text; clicking its first ClickableSpan must open the bookings screen.
        link(tip).onClick(tip);
        // getNextStartedActivity removes the intent it returns, so later calls only see activities
        // started after this one.
        assertEquals(ActivityMyBooking.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        AppRunner.typePileNumber(main, AC_101);
        ActivityChoosePile choose = AppRunner.follow(main, ActivityChoosePile.class);
        waitForText(choose, "深圳湾科技生态园充电站");
        assertTrue(texts(choose).containsAll(Arrays.asList("广州塔南广场充电站", "2号交流桩", "3号交流桩")));
        // Confirming the choice must lead on to the single gun screen.
        choose.findViewById(R.id.btn_sure).performClick();
        AppRunner.follow(choose, ActivitySingleGun.class);
    }

    @Test
    public void runningChargeTipAndMyChargingReopenTheChargeOnItsGun() {
        // Gun 2 is plugged in before the order is added, so the running charge sits on a connected
        // gun.
        backend.plugIn(DC_TWO_GUNS, 2);
        // Charge order (type 1) on gun 2; its stopCode, "800203" from the number's last five
        // digits, must appear on the DC screen.
        State.Order charge = order(1001, 1, DC_TWO_GUNS, 2);
        MainActivity main = chargeTab();
        TextView tip = (TextView) main.findViewById(R.id.textview_charge_state_tip);
        AppRunner.waitUntil("the charging tip", () -> "你当前正在充电，点此查看".equals(tip.getText().toString()));
        link(tip).onClick(tip);
        ActivityChargingDc dc = AppRunner.follow(main, ActivityChargingDc.class);
        assertTrue(texts(dc).contains("直流(枪2)"));
        waitForText(dc, charge.stopCode);

        // The my-charging entry must reopen the same DC screen for gun 2.
        main.findViewById(R.id.textview_mycharge).performClick();
        assertTrue(texts(AppRunner.follow(main, ActivityChargingDc.class)).contains("直流(枪2)"));
    }

    @Test
    public void enterpriseListsItsRunningChargesAndReopensOne() {
        // the enterprise's own login screen, after the driver's login of setUp
        ActivityBusinessLogin login = Robolectric.buildActivity(ActivityBusinessLogin.class).setup().get();
        ((EditText) login.findViewById(R.id.login_username)).setText("13700137000");
        ((EditText) login.findViewById(R.id.login_password)).setText("lvxing2026");
        // Once the enterprise login closes, a running charge of user 2001 on gun 2 of another pile
        // is added; the my-charging entry then opens a list of charges instead of a single one.
        login.findViewById(R.id.login).performClick();
        AppRunner.waitUntil("the enterprise login", login::isFinishing);
        backend.plugIn("440105000101", 2);
        order(2001, 1, "440105000101", 2);

        MainActivity main = chargeTab();
        main.findViewById(R.id.textview_mycharge).performClick();
        ActivityChargeList list = AppRunner.follow(main, ActivityChargeList.class);
        ListView rows = (ListView) list.findViewById(R.id.charge_list);
        AppRunner.waitUntil("the running charge", () -> rows.getAdapter().getCount() == 1);
        // getView builds row 0 straight from the adapter so its texts can be read; the same view
        // is passed to performItemClick to open that charge.
        View row = rows.getAdapter().getView(0, null, rows);
        assertTrue(AppRunner.texts(row).containsAll(Arrays.asList("#02", "充电枪编号：2")));
        rows.performItemClick(row, 0, 0);
        assertTrue(texts(AppRunner.follow(list, ActivityChargingDc.class)).contains("直流(枪2)"));
    }

    // ---- 2. the gun screens ----

    @Test
    public void singleGunScreenWaitsForThePlugOffersHelpAndBackAsksBeforeLeaving() {
        ActivitySingleGun single = gunScreen(AC_101, ActivitySingleGun.class);
        View next = single.findViewById(R.id.textview_next);
        // Until the backend reports a plug, next must not be clickable.
        AppRunner.waitUntil("next disabled", () -> !next.isClickable());
        assertTrue(texts(single).contains("请将充电枪与车辆充电口正确连接"));
        // The connect area opens the help screen.
        single.findViewById(R.id.activity_connect).performClick();
        AppRunner.follow(single, ActivityHelp.class);

        // Plugging gun 1 in changes the tip and makes next clickable.
        backend.plugIn(AC_101, 1);
        waitForText(single, "连接成功，请点击下一步");
        assertTrue(next.isClickable());
        // Back is sent as a down and an up event, as the hardware key would; the screen must ask
        // in a dialog and stay open until the positive button is pressed.
        single.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        single.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        AlertDialog confirm = (AlertDialog) dialogWith("是否确定退出当前的操作？");
        assertFalse(single.isFinishing());
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppRunner.waitUntil("the screen to close", single::isFinishing);
    }

    @Test
    public void doubleGunScreenChoosesThePluggedGun() {
        ActivityDoubleGun two = gunScreen(DC_TWO_GUNS, ActivityDoubleGun.class);
        // Only gun 2 is plugged, so the screen picks it, and next opens the DC screen labelled gun
        // 2.
        backend.plugIn(DC_TWO_GUNS, 2);
        waitForText(two, "车辆与 枪2 连接成功，请点击下一步");
        two.findViewById(R.id.textview_next).performClick();
        assertTrue(texts(AppRunner.follow(two, ActivityChargingDc.class)).contains("直流(枪2)"));
    }

    @Test
    public void doubleGunScreenWithTheOtherGunBusyTakesNextBackWhenItsGunIsUnplugged() {
        String sn = "440305000101"; // gun 1 free, gun 2 in use
        ActivityDoubleGun two = gunScreen(sn, ActivityDoubleGun.class);
        View next = two.findViewById(R.id.textview_next);
        backend.plugIn(sn, 1);
        waitForText(two, "车辆与 枪1 连接成功，请点击下一步");
        assertTrue(next.isClickable());
        // Unplugging the chosen gun must take next away again and bring back the connect tip.
        backend.unplug(sn, 1);
        AppRunner.waitUntil("next disabled after the unplug", () -> !next.isClickable());
        assertTrue(texts(two).contains("请将充电枪与车辆充电口正确连接"));
    }

    @Test
    public void multiGunScreenShowsEachGunAndLetsThePluggedOnesBeChosen() {
        String sn = "440306000301"; // guns 1 free, 2 in use, 3 free, 4 out of order
        ActivityMultiGun multi = gunScreen(sn, ActivityMultiGun.class);
        GridView grid = (GridView) multi.findViewById(R.id.gridView);
        // gunCell positions are zero based: position 1 is gun 2, shown in use, and position 3 is
        // gun 4, shown as faulty.
        assertEquals("被占用", gunCell(grid, 1));
        assertEquals("故障", gunCell(grid, 3));
        View next = multi.findViewById(R.id.textview_next);
        backend.plugIn(sn, 1);
        waitForText(multi, "车辆与 枪1 连接成功，请点击下一步");
        assertTrue(next.isClickable());
        backend.unplug(sn, 1); // the car leaves: next and the connect tip come back as before
        // Waits until gun 1's cell no longer reads as connected before checking next.
        AppRunner.waitUntil("gun 1 unplugged", () -> !"已连接".equals(gunCell(grid, 0)));
        assertFalse("next after the unplug", next.isClickable());
        assertTrue(texts(multi).contains("请将充电枪与车辆充电口正确连接"));
        // With guns 1 and 3 plugged there are two candidates; clicking grid position 2 picks gun
        // 3, and the DC screen must be labelled gun 3.
        backend.plugIn(sn, 1);
        backend.plugIn(sn, 3);
        AppRunner.waitUntil("two plugged guns", () -> "已连接".equals(gunCell(grid, 0)) && "已连接".equals(gunCell(grid, 2)));
        grid.performItemClick(null, 2, 2);
        waitForText(multi, "车辆与 枪3 连接成功，请点击下一步");
        multi.findViewById(R.id.textview_next).performClick();
        assertTrue(texts(AppRunner.follow(multi, ActivityChargingDc.class)).contains("直流(枪3)"));
    }

    // ---- 3. charging ----

    @Test
    public void chargeUntilFullShowsTheLiveMeterAndTariffAndStopsWithABill() {
        ActivityChargingAc ac = chargingScreen(AC_101, ActivityChargingAc.class);
        assertTrue(texts(ac).contains("交流(枪1)"));
        // The until-full choice starts the charge; the new order is the backend's last and carries
        // charging type 4, the same value order() writes.
        ac.findViewById(R.id.automatic_full).performClick();
        waitForText(ac, "启动充电中");
        State.Order charge = lastOrder();
        assertEquals(4, charge.chargingType);
        // Once the charge starts, the gun no longer counts as idle.
        assertFalse(acGunIdle());

        // 30 minutes of backend time; the screen's elapsed minutes are read back from its tip.
        advance(30);
        AppRunner.waitUntil("30 minutes of charge", () -> minutesCharged(ac) >= 30);
        // Three phase readings split by slashes, only the first live: 220 V and 31.82 A give about
        // 7000 W (220 × 31.82 = 7000.4), the pile's 7 kW.
        assertEquals("220.0/0.0/0.0", text(ac, R.id.voltage));
        assertEquals("31.82/0.00/0.00", text(ac, R.id.current));
        double kwh = Double.parseDouble(text(ac, R.id.electricity));
        // Energy is 7 kW times the minutes read from the tip, e.g. 30 minutes gives 3.5 kWh; the
        // tolerance of 7/60 kWh is one minute's energy.
        assertEquals(7 * minutesCharged(ac) / 60.0, kwh, 7 / 60.0);
        // The cost uses 1.85 yuan a kWh, the 1.05 energy price of the morning period plus the 0.80
        // service price the time-limit bill below works out to; 3.5 kWh gives about 6.48.
        assertEquals(kwh * 1.85, Double.parseDouble(text(ac, R.id.cost)), 0.02);
        // The price popup lists each period; both the 08:00-14:00 and the 19:00-24:00 period must
        // show 1.05.
        ac.findViewById(R.id.show_price).performClick();
        View popup = shadowOf(app).getLatestPopupWindow().getContentView();
        String prices = ((TextView) popup.findViewById(R.id.textview_pile_time_price)).getText().toString();
        assertTrue(prices, prices.contains("08:00-14:00 1.05元/度") && prices.contains("19:00-24:00 1.05元/度"));

        // Stopping closes the order at once; the bill dialog carries the station name, the energy
        // and the sum of energy and service fees, each to two places.
        ac.findViewById(R.id.stop).performClick();
        Dialog bill = dialogWith("深圳湾科技生态园充电站");
        assertTrue(charge.over);
        double total = charge.elecFee + charge.serviceFee;
        assertTrue(texts(bill).containsAll(Arrays.asList(money(charge.energy) + "度", money(total) + "元")));
        // The whole bill comes out of the 86.50 balance, and the gun is idle again.
        assertEquals(86.50 - total, backend.user(PHONE).balance, 0.001);
        assertTrue(acGunIdle());
        // Dismissing the bill finishes the screen with the result code asserted below.
        bill.dismiss();
        AppRunner.waitUntil("the screen to close", ac::isFinishing);
        assertEquals(3376, shadowOf(ac).getResultCode());
    }

    @Test
    public void chargeWithATimeLimitStopsByItselfAndIsBilled() {
        ActivityChargingAc ac = chargingScreen(AC_101, ActivityChargingAc.class);
        ac.findViewById(R.id.custom_charge).performClick();
        ActivityCustomCharge custom = AppRunner.follow(ac, ActivityCustomCharge.class);
        // The middle tab holds the charge-by-time page.
        custom.findViewById(R.id.tab_item_middle).performClick();
        View byTime = page(custom, FragmentChargeByTime.class);
        byTime.findViewById(R.id.fivty).performClick(); // 1小时
        byTime.findViewById(R.id.start).performClick();
        // Robolectric does not hand the custom screen's result back on its own, so its result code
        // and intent are passed to the charging screen, which then starts the charge.
        shadowOf(ac).receiveResult(custom.getIntent(), shadowOf(custom).getResultCode(), shadowOf(custom).getResultIntent());
        waitForText(ac, "启动充电中");
        // The one hour choice becomes a limit of 60 minutes on the order.
        assertEquals(60, lastOrder().chargingNumber);

        // 70 minutes passes the 60 minute limit, so the charge stops by itself: 7 kW for one hour
        // is 7.00 kWh, billed 7.35 energy (1.05 a kWh) plus 5.60 service (0.80 a kWh) = 12.95,
        // leaving 86.50 − 12.95 = 73.55.
        advance(70);
        Dialog bill = dialogWith("7.00度");
        assertTrue(texts(bill).toString(), texts(bill).containsAll(Arrays.asList("1时0分0秒", "7.35元", "5.60元", "12.95元")));
        assertEquals(73.55, backend.user(PHONE).balance, 0.001);
    }

    @Test
    public void dcChargeUntilFullShowsTheStateOfChargeAndEndsWhenTheBatteryIsFull() {
        String sn = "440106000202"; // station 202, 60 kW, 0.68 + 0.80 yuan a kWh all day
        ActivityChargingDc dc = chargingScreen(sn, ActivityChargingDc.class);
        dc.findViewById(R.id.textview_charge_auto_full).performClick();
        waitForText(dc, "启动充电中");
        // After 24 minutes the shown state of charge must lie between 50% and 69%.
        advance(24);
        AppRunner.waitUntil("the state of charge", () -> text(dc, R.id.textview_charge_value).matches("(5\\d|6\\d)%"));

        // 40 more minutes, 64 in all, would give 64 kWh at 60 kW, yet the bill shows 48.00 kWh, so
        // the battery filled first and the order ends with endStatus 2; 48 × (0.68 + 0.80) = 71.04
        // yuan and 86.50 − 71.04 = 15.46.
        advance(40);
        Dialog bill = dialogWith("48.00度");
        assertTrue(texts(bill).contains("71.04元"));
        assertEquals(15.46, backend.user(PHONE).balance, 0.001);
        assertEquals(2, lastOrder().endStatus);
    }

    @Test
    public void startWithoutACarPluggedInTimesOut() {
        ActivityChargingAc ac = chargingScreen(AC_101, ActivityChargingAc.class);
        ac.findViewById(R.id.automatic_full).performClick();
        waitForText(ac, "启动充电中");
        // Unplugging right after the start leaves no car, so the start times out: endStatus 4,
        // nothing billed, and the gun idle again.
        backend.unplug(AC_101, 1);
        Dialog timeout = dialogWith("启动超时，请重新进行启动操作");
        assertTrue(texts(timeout).contains("充电提示"));
        assertEquals(4, lastOrder().endStatus);
        assertEquals(86.50, backend.user(PHONE).balance, 0.001);
        assertTrue(acGunIdle());
    }

    @Test
    public void refusedTokenWhileChargingShowsTheServersMessage() {
        ActivityChargingAc ac = chargingScreen(AC_101, ActivityChargingAc.class);
        ac.findViewById(R.id.automatic_full).performClick();
        waitForText(ac, "启动充电中");
        // Clearing the sessions voids the driver's token while the screen polls; the dialog must
        // show the server's refusal text.
        backend.state().sessions.clear();
        assertTrue(texts(dialogWith("不合法的token，请确认token的有效性或未超时")).contains("充电提示"));
    }

    // ---- 6. the parking lock ----

    @Test
    public void lockScreenLowersTheChosenLockThenOpensTheGunScreen() throws Exception {
        // getActivityInfo throws when ActivityLock is not in the manifest, so the test fails here
        // before the screen is built.
        app.getPackageManager().getActivityInfo(new ComponentName(app, ActivityLock.class), 0); // registered
        JsonQrScan scan = new JsonQrScan(); // as FragmentCharge.jumpToLockActivity hands it on
        scan.pileSn = DC_TWO_GUNS;
        scan.pointName = "福田会展中心停车场充电站";
        scan.pileType = 5;
        scan.lock1 = 1;
        scan.lock2 = 2;
        ActivityLock lock = Robolectric.buildActivity(ActivityLock.class,
                new Intent(app, ActivityLock.class).putExtra("JsonQrScan", scan)).setup().get();
        // Next without a chosen lock only shows a toast; choosing gun A's lock then lowers it in
        // the backend and opens the double gun screen.
        assertTrue(texts(lock).containsAll(Arrays.asList(scan.pointName, DC_TWO_GUNS)));
        lock.findViewById(R.id.textview_next).performClick();
        assertEquals("请选择要解开的地锁", ShadowToast.getTextOfLatestToast());

        lock.findViewById(R.id.layout_gunA).performClick();
        lock.findViewById(R.id.textview_next).performClick();
        AppRunner.waitUntil("the gun screen", lock::isFinishing);
        Intent next = shadowOf(lock).getNextStartedActivity();
        assertEquals(ActivityDoubleGun.class.getName(), next.getComponent().getClassName());
        // Pile index 2 of station 102 is DC_TWO_GUNS; only its first gun's lock may be down.
        List<State.Gun> guns = backend.state().station(102).piles.get(2).guns; // DC_TWO_GUNS
        assertTrue(guns.get(0).lockDown);
        assertFalse(guns.get(1).lockDown);
    }

    // ---- refusals ----

    @Test
    public void scanRefusesAWrongNumberAClosedStationAndARefusedTokenAndCanBeCancelled() {
        MainActivity main = chargeTab();
        // Each look-up is refused in turn: an unknown number, a pile of a closed station, then a
        // cancelled request and a refused token.
        AppRunner.typePileNumber(main, "440305999999");
        dialogWith("抱歉，电桩不存在，请输入正确的序列号");
        AppRunner.typePileNumber(main, "440307000402");
        dialogWith("抱歉，该电站暂停营业");
        AppRunner.typePileNumber(main, AC_101);
        ShadowDialog.getLatestDialog().cancel(); // "提交中..." cancelled before the answer comes
        // Waits until OkHttp has no running call, so the cancelled request cannot answer into the
        // next step.
        AppRunner.waitUntil("the cancelled look-up to end",
                () -> OkHttpUtils.getInstance().getOkHttpClient().dispatcher().runningCallsCount() == 0);
        // With the sessions gone the next look-up leads to the login screen; after following it,
        // no further start may remain from the cancelled look-up.
        backend.state().sessions.clear();
        AppRunner.typePileNumber(main, AC_101);
        AppRunner.follow(main, ActivityLogin.class);
        assertNull("the cancelled look-up opened nothing", shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void busyGunIsRefusedAndACustomLimitNeedsAValue() {
        String busy = "440304000201"; // station 102, its one gun in use by another driver
        ActivitySingleGun single = gunScreen(busy, ActivitySingleGun.class);
        waitForText(single, "连接成功，请点击下一步"); // the code counts a gun in use as connected
        single.findViewById(R.id.textview_next).performClick();
        ActivityChargingAc ac = AppRunner.follow(single, ActivityChargingAc.class);
        // Starting on the busy gun is refused with a toast and creates no order.
        ac.findViewById(R.id.automatic_full).performClick();
        AppRunner.waitUntil("the refusal", () -> "充电枪正在使用中".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(backend.state().orders.isEmpty());

        ac.findViewById(R.id.custom_charge).performClick();
        ActivityCustomCharge custom = AppRunner.follow(ac, ActivityCustomCharge.class);
        View byTime = page(custom, FragmentChargeByTime.class);
        // The other-amount choice with nothing typed shows a snackbar and keeps the custom screen
        // open.
        byTime.findViewById(R.id.other).performClick();
        byTime.findViewById(R.id.start).performClick();
        AppRunner.waitUntil("the snackbar", () -> texts(custom).contains("请输入正确的数值！"));
        assertFalse(custom.isFinishing());
    }

    // ---- helpers ----

    /** Time passes at the piles: the backend's clock moves on; the screens poll on the looper's. */
    private void advance(int minutes) {
        // minutes * 60000L multiplies as long, so large spans cannot overflow int; 30 minutes adds
        // 1 800 000 ms.
        shift.addAndGet(minutes * 60000L);
    }

    private MainActivity chargeTab() {
        // Launches the app, follows it to the main screen and switches to the charge tab, then
        // runs the looper for 500 ms so the tab can load.
        MainActivity main = AppRunner.follow(AppRunner.launch(), MainActivity.class);
        ((RadioButton) main.findViewById(R.id.radio_main_charge)).performClick();
        AppRunner.runFor(500);
        // Each getNextStartedActivity call removes one intent, so this empty loop drains every
        // start made so far and later checks only see new ones.
        while (shadowOf(main).getNextStartedActivity() != null) {
            // the map tab's location permission request
        }
        return main;
    }

    private <T extends Activity> T gunScreen(String sn, Class<T> type) {
        // Opens a fresh charge tab, types the number and follows to the screen that the pile's gun
        // count opens.
        MainActivity main = chargeTab();
        AppRunner.typePileNumber(main, sn);
        return AppRunner.follow(main, type);
    }

    /** The single gun screen of the pile, its gun plugged in, then "next". */
    private <T extends Activity> T chargingScreen(String sn, Class<T> type) {
        // Goes through the single gun screen and plugs gun 1, so only one-gun piles can be used
        // here.
        ActivitySingleGun single = gunScreen(sn, ActivitySingleGun.class);
        backend.plugIn(sn, 1);
        waitForText(single, "连接成功，请点击下一步");
        single.findViewById(R.id.textview_next).performClick();
        return AppRunner.follow(single, type);
    }

    /** An open order of the user (charge 1 or booking 0) on a gun, as the backend keeps it. */
    private State.Order order(int userId, int orderType, String sn, int gunNo) {
        // If no pile has the number, stationId and pileId keep their defaults.
        State.Order o = new State.Order();
        for (State.Station s : backend.state().stations) {
            for (State.Pile p : s.piles) {
                if (p.sn.equals(sn)) {
                    o.stationId = s.id;
                    o.pileId = p.id;
                }
            }
        }
        // For example order(1001, 1, DC_TWO_GUNS, 2) gives orderNo "T14403040002032" and stopCode
        // "800203".
        o.orderNo = "T" + orderType + sn + gunNo;
        o.userId = userId;
        o.orderType = orderType;
        o.gunNo = gunNo;
        o.chargingType = 4;
        o.minutes = 30;
        o.stopCode = "8" + sn.substring(7);
        // The order starts at the backend's current time, the pinned morning plus any shift.
        o.startedAt = backend.state().clock.getAsLong();
        // Adds under the state's monitor, the same lock acGunIdle takes.
        synchronized (backend.state()) {
            backend.state().orders.add(o);
        }
        return o;
    }

    /** The gun of AC_101 is free, as the station list counts it. */
    private boolean acGunIdle() {
        synchronized (backend.state()) {
            // Pile index 2 of station 101 is AC_101; its first gun is the one charged.
            State.Pile pile = backend.state().station(101).piles.get(2);
            return backend.state().gunIdle(pile, pile.guns.get(0));
        }
    }

    private State.Order lastOrder() {
        // Throws when there is no order; callers use it only after a start.
        List<State.Order> orders = backend.state().orders;
        return orders.get(orders.size() - 1);
    }

    private static ClickableSpan link(TextView tip) {
        Spanned text = (Spanned) tip.getText();
        // Takes the first clickable span; a tip without one fails with an index error.
        return text.getSpans(0, text.length(), ClickableSpan.class)[0];
    }

    private static View page(ActivityCustomCharge custom, Class<? extends Fragment> type) {
        for (Fragment f : custom.getSupportFragmentManager().getFragments()) {
            // Returns the view of the first attached fragment of that class, or fails with its
            // simple name.
            if (type.isInstance(f)) return f.getView();
        }
        throw new AssertionError(type.getSimpleName());
    }

    private static String gunCell(GridView grid, int position) {
        // Builds the cell for the zero-based position from the adapter and reads its status text.
        View cell = grid.getAdapter().getView(position, null, grid);
        return ((TextView) cell.findViewById(R.id.textview_gun_status)).getText().toString();
    }

    private static int minutesCharged(ActivityChargingAc ac) {
        Matcher m = Pattern.compile("已充 (\\d+) 分钟").matcher(text(ac, R.id.tip));
        // Gives -1 while the tip shows no minutes, so a wait for at least 30 keeps polling.
        return m.find() ? Integer.parseInt(m.group(1)) : -1;
    }

    private static Dialog dialogWith(String text) {
        // Only the newest dialog counts, and it must still be showing; an older one with the text
        // does not satisfy the wait.
        AppRunner.waitUntil("a dialog with " + text, () -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d != null && d.isShowing() && texts(d).contains(text);
        });
        return ShadowDialog.getLatestDialog();
    }

    private static void waitForText(Activity activity, String text) {
        AppRunner.waitUntil("\"" + text + "\"", () -> texts(activity).contains(text));
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String money(double x) {
        // Locale.CHINA keeps '.' as the decimal separator whatever the default locale; 12.946
        // becomes "12.95".
        return String.format(Locale.CHINA, "%.2f", x);
    }

    private static List<String> texts(Activity activity) {
        return AppRunner.texts(activity.getWindow().getDecorView());
    }

    private static List<String> texts(Dialog dialog) {
        return AppRunner.texts(dialog.getWindow().getDecorView());
    }
}
