/*
 * Exercises pile details with their fee dialogs, booking a gun, and the current and finished pages
 * of my bookings against the test backend. setUp logs in before each test. openPile fetches a pile
 * over HTTP and opens its detail screen through the pile list's own adapter, and book places a
 * booking through the app's API call and waits until the backend's order list grows. timePasses
 * moves a booking's start back so it counts as over. dialogWith and shows search the text the
 * screens actually render. After the UI acts, tests check the result in the backend's state,
 * mostly through lastOrder, and clear sessions there to make the server refuse a token.
 */
package com.lanmevia.chargestation;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SeekBar;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lanmevia.chargestation.activity.charge.ActivityGunDetail;
import com.lanmevia.chargestation.activity.pile.ActivityReservePile;
import com.lanmevia.chargestation.activity.pile.ActivityReservePileCommit;
import com.lanmevia.chargestation.activity.charge.ActivitySingleGun;
import com.lanmevia.chargestation.activity.user.ActivityMyBooking;
import com.lanmevia.chargestation.adapter.PileAdapter;
import com.lanmevia.chargestation.api.APIForOkhttp;
import com.lanmevia.chargestation.bean.JsonPileIdInfor;
import com.lanmevia.chargestation.bean.JsonPileInfor;
import com.lanmevia.chargestation.bean.JsonPointPile;
import com.lanmevia.chargestation.fragment.FragmentBookEnd;
import com.lanmevia.chargestation.fragment.FragmentBooking;
import com.lanmevia.chargestation.util.GsonUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import standin.backend.State;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Pile details with their fees, booking a gun, my current and finished bookings. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h760dp")
public class BookingTest extends OnStandInBackend {

    /** the server's times, in China time as its charges. */
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss").withZone(ZoneId.of("Asia/Shanghai"));


    /**
     * Each test starts logged in, so the booking requests carry a session.
     */
    @Before
    public void setUp() throws Exception {
        AppRunner.logIn("13800138000", "123456");
    }

    // ---- helpers ----

    /** Opens a pile's details as a station's piles tab does: PileAdapter's row click with its pile. */
    private ActivityGunDetail openPile(int pileId) throws Exception {
        // POSTs an empty JSON body to the pile info endpoint with a plain OkHttp client and reads
        // the body as text, the same data the station's piles tab gets.
        String json = new OkHttpClient().newCall(new okhttp3.Request.Builder()
                .url(backend.url() + "/app/app/V1.0/pile/info?id=" + pileId)
                .post(RequestBody.create(MediaType.parse("application/json"), "{}")).build()).execute().body().string();
        // Parsed with the app's own GsonUtils and wrapped in a mutable list, the form PileAdapter
        // takes.
        List<JsonPileInfor> piles = new ArrayList<>(Collections.singletonList(GsonUtils.toBean(JsonPileIdInfor.class, json).data));
        // A plain Activity hosts the list, so the adapter's row click can start the detail screen
        // from it.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ListView list = new ListView(host);
        list.setAdapter(new PileAdapter(host, piles, list));
        list.performItemClick(null, 0, 0);
        ActivityGunDetail detail = AppRunner.follow(host, ActivityGunDetail.class);
        // The gun list's adapter is set once the detail screen's gun load has returned.
        AppRunner.waitUntil("the guns", () -> ((ListView) detail.findViewById(R.id.gun_list)).getAdapter() != null);
        return detail;
    }

    /** The shown dialog that holds the text, once it is there. */
    private static Dialog dialogWith(String text) {
        // An array holds the match because the lambda cannot assign a local variable.
        Dialog[] found = new Dialog[1];
        AppRunner.waitUntil("a dialog with " + text, () -> {
            // Scans every dialog shown so far and keeps the last one that is still showing the
            // text; earlier dismissed dialogs are skipped.
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                if (d.isShowing() && shows(d.getWindow().getDecorView(), text)) found[0] = d;
            }
            return found[0] != null;
        });
        return found[0];
    }

    private static boolean shows(View root, String text) {
        // Texts are joined with newlines, so one check can span neighbouring views, e.g.
        // "喷涂编号：1\n直流" matches a label and the text right after it.
        return String.join("\n", AppRunner.texts(root)).contains(text);
    }

    /**
     * Clicks the first view in the dialog's content, which is how the submit test goes on from the
     * result dialog.
     */
    private static void tap(Dialog result) {
        ((ViewGroup) result.findViewById(android.R.id.content)).getChildAt(0).performClick();
    }

    private static ActivityReservePileCommit loaded(ActivityReservePileCommit commit) {
        // The booking terms appear only after the commit screen's own load, so checks on it wait
        // for them first.
        AppRunner.waitUntil("the booking terms", () -> shows(commit.getWindow().getDecorView(), "可预约时长："));
        return commit;
    }

    /** Books through the app's own call, as the submit does. */
    private void book(int pileId, int gunNo, int minutes) {
        int before = backend.state().orders.size();
        // The gun id is the pile id times 10 plus the gun number: pile 1013, gun 1 gives 10131.
        // The callbacks are empty; success is read from the backend's order list instead.
        APIForOkhttp.bespeakPile(pileId * 10 + gunNo, pileId, minutes, new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
            }

            @Override
            public void onResponse(String response, int id) {
            }
        });
        AppRunner.waitUntil("the booking", () -> backend.state().orders.size() > before);
    }

    /** Lets a booking's time pass: it started its minutes (and a second) ago. */
    private void timePasses(State.Order o) {
        // Under the state lock, the start is moved back by the booking's minutes plus one second:
        // a 15-minute booking starts 901000 ms before the server's now, so it ended a second ago.
        synchronized (backend.state()) {
            o.startedAt = backend.state().clock.getAsLong() - o.minutes * 60000L - 1000;
        }
    }

    private State.Order lastOrder() {
        List<State.Order> orders = backend.state().orders;
        // The most recently appended order; with no orders this throws.
        return orders.get(orders.size() - 1);
    }

    private static Fragment page(ActivityMyBooking my, Class<? extends Fragment> type) {
        // Finds the page of my bookings by fragment type, failing with the type's name if it is
        // not there.
        for (Fragment f : my.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) return f;
        }
        throw new AssertionError(type.getSimpleName());
    }

    // ---- jobs ----

    @Test
    public void pileDetailsShowGunsAndFeesAndBookAFreeGun() throws Exception {
        // Pile 2011 has two DC guns and three rows in the gun list.
        ActivityGunDetail detail = openPile(2011);
        View screen = detail.getWindow().getDecorView();
        assertTrue(AppRunner.texts(screen).toString(), shows(screen, "440105000101") && shows(screen, "广州塔南广场充电站")
                && shows(screen, "喷涂编号：1\n直流") && shows(screen, "喷涂编号：2\n直流"));
        ListView guns = (ListView) detail.findViewById(R.id.gun_list);
        assertEquals(3, guns.getCount());

        // Each fee label opens its own dialog; the first one is dismissed before the next tap.
        detail.findViewById(R.id.textview_gun_charge_name).performClick();
        Dialog fees = dialogWith("费用明细");
        assertTrue(shows(fees.getWindow().getDecorView(), "00:00-08:00 电费: 0.32元/度"));
        assertTrue(shows(fees.getWindow().getDecorView(), "19:00-24:00 电费: 1.05元/度"));
        fees.dismiss();
        detail.findViewById(R.id.textview_gun_charge_order).performClick();
        assertTrue(shows(dialogWith("预约费用").getWindow().getDecorView(), "可预约时长：60\n预约费用：1.0元/15分钟"));
        detail.findViewById(R.id.textview_gun_charge_park).performClick();
        assertTrue(shows(dialogWith("停车费用").getWindow().getDecorView(), "免费停车时间：120分钟\n停车费用：5元/60分钟"));

        // the bar's button takes the first free gun
        detail.findViewById(R.id.textview_book).performClick();
        // Waits for the terms so the gun number is shown before it is read.
        ActivityReservePileCommit commit = loaded(AppRunner.follow(detail, ActivityReservePileCommit.class));
        assertTrue(shows(commit.getWindow().getDecorView(), "枪编号：#01"));

        // a gun's own booking tag takes that gun
        View row2 = guns.getAdapter().getView(1, null, guns);
        // Gun 2 shows a booking tag and gun 3 does not, so only bookable guns can be booked from
        // their row.
        assertEquals(View.VISIBLE, row2.findViewById(R.id.imageview_gun_tag).getVisibility());
        assertEquals(View.GONE, guns.getAdapter().getView(2, null, guns).findViewById(R.id.imageview_gun_tag).getVisibility());
        row2.findViewById(R.id.imageview_gun_tag).performClick();
        commit = loaded(AppRunner.follow(detail, ActivityReservePileCommit.class));
        assertTrue(shows(commit.getWindow().getDecorView(), "枪编号：#02"));
        // Submitted without touching the bar, so the default of 30 minutes is booked.
        commit.findViewById(R.id.textview_submit).performClick();
        dialogWith("预约成功");
        State.Order o = lastOrder();
        assertEquals(2011, o.pileId);
        assertEquals(2, o.gunNo);
        assertEquals(30, o.minutes);
    }

    @Test
    public void stationBookingListHandsTheChosenPileOnAndSubmitReturnsToMain() {
        // The station id goes in the "Id" extra; without it the screen closes, as the last test
        // checks.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityReservePile.class);
        intent.putExtra("Id", 201);
        ActivityReservePile reserve = Robolectric.buildActivity(ActivityReservePile.class, intent).setup().get();
        ListView list = (ListView) reserve.findViewById(R.id.listview);
        AppRunner.waitUntil("the bookable piles", () -> list.getAdapter().getCount() == 2);
        // Row 1 is the second bookable pile, which the order shows to be pile 2012.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        reserve.findViewById(R.id.textview_next).performClick();
        ActivityReservePileCommit commit = loaded(AppRunner.follow(reserve, ActivityReservePileCommit.class));
        View screen = commit.getWindow().getDecorView();
        // The default 30 minutes at 1.0 yuan per 15 minutes is 2 blocks, so 2.00 yuan.
        assertTrue(AppRunner.texts(screen).toString(), shows(screen, "电桩名称：2号交流桩") && shows(screen, "电桩编号：440105000102")
                && shows(screen, "可预约时长：60") && shows(screen, "预约费用：1.0元/15分钟")
                && shows(screen, "预约时间：30分钟") && shows(screen, "预约费用：2.00元"));

        SeekBar bar = (SeekBar) commit.findViewById(R.id.seekBar);
        // The bar runs over the 60-minute maximum: progress 40 gives 24 minutes, and the fee stays
        // 2.00 because 24 minutes begins a second 15-minute block.
        bar.setProgress(40);
        // Setting the progress alone fires no touch end, so the listener's onStopTrackingTouch is
        // called by hand, as a finger lifting would.
        Shadows.shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        assertTrue(shows(screen, "预约时间：24分钟") && shows(screen, "预约费用：2.00元"));
        // Progress 25 gives 15 minutes, exactly one block, so 1.00 yuan.
        bar.setProgress(25);
        Shadows.shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        assertTrue(shows(screen, "预约时间：15分钟") && shows(screen, "预约费用：1.00元"));

        commit.findViewById(R.id.textview_submit).performClick();
        tap(dialogWith("预约成功"));
        AppRunner.runFor(100);
        Intent main = Shadows.shadowOf(commit).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // Main is started with FLAG_ACTIVITY_CLEAR_TOP, so the booking screens above it close.
        assertTrue((main.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        State.Order o = lastOrder();
        assertEquals(1001, o.userId);
        // The booking is stored as order type 0, with the 15 minutes and 1.0 yuan chosen on the
        // bar.
        assertEquals(0, o.orderType);
        assertEquals(2012, o.pileId);
        assertEquals(15, o.minutes);
        assertEquals(1.0, o.amount, 0.001);
        // The booked gun is no longer idle on the backend for others.
        assertFalse(backend.state().gunIdle(backend.state().station(201).piles.get(1), backend.state().station(201).piles.get(1).guns.get(0)));
    }

    @Test
    public void myBookingShowsTheCurrentOneScansAtItsPileAndCancelsIt() {
        // 01:30 UTC on the server's clock (a past day, so the login holds), 09:30 in China, whatever this machine's zone
        backend.useClock(() -> Instant.parse("2026-06-01T01:30:00Z").toEpochMilli());
        // A 30-minute booking on pile 1013, gun 1, starting 09:30 China time.
        book(1013, 1, 30);
        State.Order o = lastOrder();
        ActivityMyBooking my = Robolectric.buildActivity(ActivityMyBooking.class,
                new Intent(RuntimeEnvironment.getApplication(), ActivityMyBooking.class)).setup().get();
        View current = page(my, FragmentBooking.class).getView();
        AppRunner.waitUntil("the current booking", () -> current.findViewById(R.id.layout_inf).isShown());
        String start = "2026-06-01 09:30:00", end = "2026-06-01 10:00:00";
        // The first eight texts of the page, in order; the failure message prints them all.
        assertEquals(AppRunner.texts(current).subList(0, 8).toString(), Arrays.asList(start + " 预约成功", "深圳湾科技生态园充电站",
                "预约时长", "30", "分钟", "预约电桩: #01", "预约时间: " + end, "预约费用:  2.0元"), AppRunner.texts(current).subList(0, 8));

        // charging at the booked pile looks it up and opens its gun screen, the booker's gun free to them
        current.findViewById(R.id.textview_action_right).performClick();
        // The gun screen shows the connect prompt instead of a booked state, so the booker's own
        // booking does not block them.
        ActivitySingleGun gun = AppRunner.follow(my, ActivitySingleGun.class);
        AppRunner.waitUntil("the gun's state", () -> AppRunner.texts(gun.getWindow().getDecorView()).contains("请将充电枪与车辆充电口正确连接"));

        current.findViewById(R.id.textview_action_left).performClick();
        Dialog confirm = dialogWith("你确定要取消当前预约吗？");
        ((AlertDialog) confirm).getButton(Dialog.BUTTON_POSITIVE).performClick();
        // The cancel result shows the booking's 2.00 yuan amount.
        dialogWith("预约的金额：2.00元.");
        // After the cancel the page falls back to its empty view.
        assertTrue(current.findViewById(R.id.tj_empty_view).isShown());
        assertFalse(current.findViewById(R.id.layout_inf).isShown());
        // The backend order is closed and stamped with a cancel time.
        assertTrue(o.over && o.cancelledAt > 0);
        assertTrue(backend.state().gunIdle(backend.state().station(101).piles.get(2), backend.state().station(101).piles.get(2).guns.get(0)));
    }

    @Test
    public void finishedBookingsPageOnPullUpAndReloadOnPullDown() {
        // Twelve bookings of 15 to 26 minutes, each ended by timePasses before the next, because a
        // second open booking would be refused.
        for (int i = 0; i < 12; i++) {
            book(1013, 1, 15 + i);
            timePasses(lastOrder());
        }
        book(2012, 1, 20); // the open one shows on the other page
        ActivityMyBooking my = Robolectric.buildActivity(ActivityMyBooking.class,
                new Intent(RuntimeEnvironment.getApplication(), ActivityMyBooking.class)).setup().get();
        my.findViewById(R.id.tab_item_right).performClick();
        View ended = page(my, FragmentBookEnd.class).getView();
        PullToRefreshListView ptr = (PullToRefreshListView) ended.findViewById(R.id.pullToRefreshListView);
        ListView list = ptr.getRefreshableView();
        // The first page shows 9 finished bookings plus the pull indicator row.
        AppRunner.waitUntil("the first page", () -> list.getCount() == 1 + 9);
        // Index 11 is the twelfth and newest finished booking, so it is the first row.
        State.Order newest = backend.state().orders.get(11);
        // A finished booking is shown at its end time, start plus its minutes.
        String end = TIME.format(Instant.ofEpochMilli(newest.startedAt + newest.minutes * 60000L));
        View row = list.getAdapter().getView(1, null, list);
        assertEquals(Arrays.asList(end + " 预约完成", "深圳湾科技生态园充电站", "预约电桩: #01", "预约时间: " + end, "预约费用:  2.0元"),
                AppRunner.texts(row));

        AppRunner.pull(ptr, -1);
        // The second page adds the last 3, for 12.
        AppRunner.waitUntil("the second page appended", () -> list.getCount() == 1 + 12);
        AppRunner.pull(ptr, -1);
        AppRunner.waitUntil("no more", () -> "没有更多数据了".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        // The empty page leaves the list at 12.
        assertEquals(1 + 12, list.getCount());

        // A pull down reloads from page one and replaces the 12 rows with 9, and paging starts
        // over.
        AppRunner.pull(ptr, 1);
        AppRunner.waitUntil("page one again", () -> list.getCount() == 1 + 9);
        AppRunner.pull(ptr, -1);
        AppRunner.waitUntil("the second page after the reload", () -> list.getCount() == 1 + 12);
    }

    // ---- rules and error paths ----

    @Test
    public void aSecondBookingIsRefusedAndABookedGunIsNotFreeToOthers() throws Exception {
        // The first user already holds an open booking.
        book(1013, 1, 30);
        ActivityGunDetail detail = openPile(2011);
        detail.findViewById(R.id.textview_book).performClick();
        ActivityReservePileCommit commit = loaded(AppRunner.follow(detail, ActivityReservePileCommit.class));
        commit.findViewById(R.id.textview_submit).performClick();
        // The refusal comes from the server, and no second order is stored.
        assertTrue(shows(dialogWith("预约失败").getWindow().getDecorView(), "您已有一个进行中的预约"));
        assertEquals(1, backend.state().orders.size());

        // Switches to a second account.
        AppRunner.logIn("13912345678", "abc12345");
        ActivityGunDetail other = openPile(1013);
        ListView guns = (ListView) other.findViewById(R.id.gun_list);
        // Gun 1 of pile 1013 is booked by the first user, so its tag is hidden for the second.
        assertEquals(View.GONE, guns.getAdapter().getView(0, null, guns).findViewById(R.id.imageview_gun_tag).getVisibility());
        other.findViewById(R.id.textview_book).performClick();
        // With no bookable gun, the book button shows a snackbar instead of opening the commit
        // screen.
        AppRunner.waitUntil("the snackbar", () -> shows(other.getWindow().getDecorView(), "当前没有可预约的电桩"));
        assertNull(Shadows.shadowOf(other).getNextStartedActivity());
    }

    @Test
    public void missingExtrasCloseTheScreensAndARefusedTokenAsksForLogin() throws Exception {
        // Without the "Id" extra the screen shows an error toast and finishes.
        ActivityReservePile reserve = Robolectric.buildActivity(ActivityReservePile.class,
                new Intent(RuntimeEnvironment.getApplication(), ActivityReservePile.class)).setup().get();
        assertEquals("错误：无法获取参数!", ShadowToast.getTextOfLatestToast());
        assertTrue(reserve.isFinishing());
        Intent noGun = new Intent(RuntimeEnvironment.getApplication(), ActivityReservePileCommit.class);
        // A pile with no gun data also closes the commit screen at once.
        noGun.putExtra(JsonPointPile.KEY, new JsonPileInfor());
        assertTrue(Robolectric.buildActivity(ActivityReservePileCommit.class, noGun).setup().get().isFinishing());

        ActivityGunDetail detail = openPile(1013);
        detail.findViewById(R.id.textview_book).performClick();
        ActivityReservePileCommit commit = loaded(AppRunner.follow(detail, ActivityReservePileCommit.class));
        // Cleared after the terms loaded, so only the submit is refused.
        synchronized (backend.state()) {
            backend.state().sessions.clear();
        }
        commit.findViewById(R.id.textview_submit).performClick();
        dialogWith("登录超时，请重新登录！").dismiss();
        // The refused submit stores no order and logs the app out.
        assertTrue(backend.state().orders.isEmpty());
        assertFalse(AppContext.getInstance().isLogin());

        // Logs in again, then clears the sessions, so the first load of my bookings is refused and
        // asks for the login.
        AppRunner.logIn("13800138000", "123456");
        synchronized (backend.state()) {
            backend.state().sessions.clear();
        }
        Robolectric.buildActivity(ActivityMyBooking.class,
                new Intent(RuntimeEnvironment.getApplication(), ActivityMyBooking.class)).setup();
        dialogWith("登录超时，请重新登录！");
        assertFalse(AppContext.getInstance().isLogin());
    }
}
