/*
 * Exercises the station detail screen and the favourites and my-comments lists against the
 * inherited backend, whose State each test seeds or edits directly and then checks after the UI
 * acts. openDetail opens ActivityPointDetail through a DialogPointInfo row on a bare host activity
 * and waits until both the station name and its pile count are shown; later steps use helpers that
 * tap dialog or popup list items by their text, read a PullToRefreshListView row by adapter index,
 * and catch each started Intent with nextStarted. AppRunner.waitUntil bridges the asynchronous
 * requests, and AppRunner.logIn comes before any step that needs a user.
 */
package com.lanmevia.chargestation;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Parcel;
import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.design.widget.TabLayout;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RatingBar;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lanmevia.chargestation.activity.charge.ActivityComment;
import com.lanmevia.chargestation.activity.charge.ActivityCorrectContact;
import com.lanmevia.chargestation.activity.charge.ActivityCorrectGeography;
import com.lanmevia.chargestation.activity.charge.ActivityGunDetail;
import com.lanmevia.chargestation.activity.pile.ActivityComplainInfo;
import com.lanmevia.chargestation.activity.pile.ActivityImageScanner;
import com.lanmevia.chargestation.activity.pile.ActivityPointDetail;
import com.lanmevia.chargestation.activity.user.ActivityLogin;
import com.lanmevia.chargestation.activity.user.ActivityMyComment;
import com.lanmevia.chargestation.activity.user.ActivityMyFavorite;
import com.lanmevia.chargestation.amap.activity.GPSNaviActivityMap;
import com.lanmevia.chargestation.bean.JsonPileInfor;
import com.lanmevia.chargestation.bean.JsonPointsOverview;
import com.lanmevia.chargestation.dialog.DialogPointInfo;
import com.lanmevia.component.ui.image.MyImageViewer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import standin.backend.StandInBackend;
import standin.backend.State;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/** Stations: the station detail and its three tabs, my favourites, my comments, photos. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1280dp")
public class StationDetailTest extends OnStandInBackend {


    // ---- the station detail: opened from the map's station popup, as the user taps its rows ----

    @Test
    public void detailTabShowsTheStationAndStartsCallNavigationComplaintCorrectionAndPhotos() {
        // The popup's detail row opens the screen on its detail tab.
        ActivityPointDetail detail = openDetail(201, R.id.layout_detail);
        List<String> texts = texts(detail);
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("广州塔南广场充电站",
                "广东省广州市海珠区阅江西路222号广州塔南广场地下停车场", "(5.0分)", "易电桩", "020-89338001", "2张")));
        // The pile tab title reads idle/total: station 103 below shows 1/2 and its idle filter
        // keeps one pile, so here both of station 201's piles are idle.
        assertEquals("电桩(2/2)", tab(detail, 1));

        // call: the permission is asked first, then the dialer opens with the number
        detail.findViewById(R.id.textview_tel).performClick();
        // The tap only asks for CALL_PHONE; the grant is delivered by hand with result 0, which is
        // PackageManager.PERMISSION_GRANTED, and only then does the dial intent with the station's
        // number appear.
        ShadowActivity.PermissionsRequest asked = Shadows.shadowOf(detail).getLastRequestedPermission();
        assertEquals(Collections.singletonList(Manifest.permission.CALL_PHONE), Arrays.asList(asked.requestedPermissions));
        detail.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{0});
        Intent dial = nextStarted(detail);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals(Uri.parse("tel:020-89338001"), dial.getData());

        // navigate, with the location permission granted
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        detail.findViewById(R.id.textview_navi).performClick();
        Intent navi = nextStarted(detail);
        assertEquals(GPSNaviActivityMap.class.getName(), navi.getComponent().getClassName());
        // The navigation stop is the station's latitude and longitude, compared within 1e-9.
        assertEquals(23.106570, navi.getDoubleExtra("naviStopLat", 0), 1e-9);
        assertEquals(113.324520, navi.getDoubleExtra("naviStopLng", 0), 1e-9);

        detail.findViewById(R.id.point_detail_correct_and_complain).performClick();
        // The complaint reason is chosen by its text in the dialog; that reason travels as
        // complain type 3 with the station id in the Id extra.
        choose("费用不合理");
        Intent complain = nextStarted(detail);
        assertEquals(ActivityComplainInfo.class.getName(), complain.getComponent().getClassName());
        assertEquals(201, complain.getIntExtra("Id", 0));
        assertEquals(3, complain.getIntExtra("key_complain_type", 0));
        // The same correction row opens a different screen for each choice, so the dialog is
        // opened again before the second choice.
        detail.findViewById(R.id.textview_correct).performClick();
        choose("地址信息纠错");
        assertEquals(ActivityCorrectGeography.class.getName(), nextStarted(detail).getComponent().getClassName());
        detail.findViewById(R.id.textview_correct).performClick();
        choose("联系方式纠错");
        assertEquals(ActivityCorrectContact.class.getName(), nextStarted(detail).getComponent().getClassName());

        // photos: off Wi-Fi the link opens the viewer, which loads both files from the server
        detail.findViewById(R.id.textview_image).performClick();
        ActivityImageScanner photos = AppRunner.follow(detail, ActivityImageScanner.class);
        MyImageViewer viewer = (MyImageViewer) photos.findViewById(R.id.activity_pile_banner);
        assertEquals(2, viewer.getAdapter().getCount());
        // Each photo file must have been requested exactly once; a second request for either would
        // fail the wait.
        AppRunner.waitUntil("the photos", () -> backend.requests("/upload/station/201_1.png") == 1
                && backend.requests("/upload/station/201_2.png") == 1);
    }

    @Test
    public void pilesTabFiltersAllIdleAndBookablePilesAndOpensAPile() throws Exception {
        // 04:00 UTC on the server's clock, 12:00 in China: tariff 13's 10:00-24:00 period, as a charge would be billed
        backend.useClock(() -> Instant.parse("2026-06-01T04:00:00Z").toEpochMilli());
        // The popup's pile row opens the screen on its pile tab.
        ActivityPointDetail detail = openDetail(103, R.id.layout_pile);
        TextView filter = (TextView) detail.findViewById(R.id.textview_pile_filter);
        ListView piles = (ListView) detail.findViewById(R.id.listview);
        assertEquals("全部电桩（2）", filter.getText().toString());
        assertEquals("电桩(1/2)", tab(detail, 1));
        assertEquals(2, piles.getAdapter().getCount());
        // The price text depends on the period the fixed clock falls in, so without useClock the
        // expected text would change with the time of day.
        assertTrue(texts(piles.getAdapter().getView(0, null, piles)).contains("电费和服务费 = 1.7元/度"));

        filter(filter, "空闲电桩");
        assertEquals("空闲电桩（1）", filter.getText().toString());
        assertEquals(1, piles.getAdapter().getCount());
        // a pull to refresh keeps the filter
        int loads = backend.requests("/app/app/V1.0/getPileInfo");
        pullToRefresh((SwipeRefreshLayout) detail.findViewById(R.id.swipeRL));
        AppRunner.waitUntil("the piles reloaded", () -> backend.requests("/app/app/V1.0/getPileInfo") > loads
                && !((SwipeRefreshLayout) detail.findViewById(R.id.swipeRL)).isRefreshing());
        // After the reload the idle filter is still applied, in both the label and the list.
        assertEquals("空闲电桩（1）", filter.getText().toString());
        assertEquals(1, piles.getAdapter().getCount());
        filter(filter, "可预约");
        // Station 103 has no bookable pile, so that filter shows zero.
        assertEquals("可预约（0）", filter.getText().toString());
        filter(filter, "全部电桩");
        assertEquals(2, piles.getAdapter().getCount());

        // The row's own view, position 0 and id 0 are passed as a real tap would; the started
        // intent carries the station id as pointId and the pile as a Parcelable.
        piles.performItemClick(piles.getAdapter().getView(0, null, piles), 0, 0);
        Intent gun = nextStarted(detail);
        assertEquals(ActivityGunDetail.class.getName(), gun.getComponent().getClassName());
        assertEquals(1031, gun.getIntExtra("pointId", 0));
        assertEquals("440306000301", ((JsonPileInfor) gun.getParcelableExtra("gunInfor")).pileSn);
    }

    @Test
    public void favouriteIconRemovesAndAddsTheStationAgain() {
        AppRunner.logIn("13800138000", "123456");
        final ActivityPointDetail detail = openDetail(101, R.id.layout_detail);
        // Station 101 starts as one of this user's favourites; the icon is set only after the
        // favourites answer (icon() returns 0 before), so it is awaited.
        AppRunner.waitUntil("the favourite icon", () -> icon(detail) == R.drawable.btn_map_favorite_active);

        detail.findViewById(R.id.imageview_menu_1).performClick();
        // The icon flips at once on tap, before the backend has removed the favourite, which is
        // awaited separately.
        assertEquals(R.drawable.btn_map_favorite_normal, icon(detail));
        AppRunner.waitUntil("the favourite removed", () -> !user().favorites.contains(101));
        detail.findViewById(R.id.imageview_menu_1).performClick();
        AppRunner.waitUntil("the favourite added", () -> user().favorites.contains(101));
        assertEquals(R.drawable.btn_map_favorite_active, icon(detail));
        // The screen sets RESULT_OK with the overview, whose isCollection follows the last tap.
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(detail).getResultCode());
        JsonPointsOverview back = Shadows.shadowOf(detail).getResultIntent().getParcelableExtra(JsonPointsOverview.KEY);
        assertTrue(back.isCollection);
        // Writing the whole result intent to a Parcel throws if any extra, photos included, cannot
        // be written.
        Parcel delivered = Parcel.obtain(); // as the result travels back to the caller, photos included
        Shadows.shadowOf(detail).getResultIntent().writeToParcel(delivered, 0);
        delivered.recycle();
    }

    // ---- the comments tab ----

    @Test
    public void commentsTabListsPraisesUnpraisesAndTakesANewComment() {
        AppRunner.logIn("13800138000", "123456");
        ActivityPointDetail detail = openDetail(101, R.id.layout_comment);
        // Station 101 has two comments; comment 502 sorts first and 501 second.
        PullToRefreshListView list = comments(detail, 2);
        assertEquals("评论(2)", tab(detail, 2));
        assertTrue(texts(row(list, 0)).contains("中午人多，2号枪经常被占。"));
        assertTrue(texts(row(list, 1)).containsAll(Arrays.asList("李娜", "张伟觉得很赞")));

        // User 1001 is the logged-in user; praising 502 must reach the backend and then show the
        // praise row.
        row(list, 0).findViewById(R.id.imageview_comment_like).performClick();
        AppRunner.waitUntil("the praise", () -> comment(502).praisedBy.contains(1001));
        AppRunner.waitUntil("the praise shown", () -> row(list, 0).findViewById(R.id.layout_item_comment_user_like).isShown());
        // Comment 501 is already praised by this user in the seed, so the same tap undoes the
        // praise.
        row(list, 1).findViewById(R.id.imageview_comment_like).performClick();
        AppRunner.waitUntil("the praise undone", () -> comment(501).praisedBy.isEmpty());
        AppRunner.waitUntil("the praise hidden", () -> !row(list, 1).findViewById(R.id.layout_item_comment_user_like).isShown());

        // praised meanwhile elsewhere: 32231, and the row shows it praised
        comment(501).praisedBy.add(1001);
        // The row still shows 501 unpraised, so the tap asks to praise; the backend already holds
        // the praise, keeps a single 1001, and the row shows it praised.
        row(list, 1).findViewById(R.id.imageview_comment_like).performClick();
        AppRunner.waitUntil("the praise shown", () -> row(list, 1).findViewById(R.id.layout_item_comment_user_like).isShown());
        assertEquals(Collections.singletonList(1001), comment(501).praisedBy);

        detail.findViewById(R.id.textview_comment).performClick();
        Intent started = nextStarted(detail);
        // Robolectric does not run a started activity, so the comment screen is built from the
        // captured intent and its result is handed back to the detail with receiveResult.
        ActivityComment write = Robolectric.buildActivity(ActivityComment.class, started).setup().get();
        ((RatingBar) write.findViewById(R.id.ratingbar_comment)).setRating(4);
        ((EditText) write.findViewById(R.id.edittext_comment)).setText("快充桩很稳定，地下停车场入口好找。");
        write.findViewById(R.id.textview_ok).performClick();
        AppRunner.waitUntil("the comment sent", write::isFinishing);
        Shadows.shadowOf(detail).receiveResult(started, Shadows.shadowOf(write).getResultCode(), Shadows.shadowOf(write).getResultIntent());
        AppRunner.runFor(100);
        // One adapter item is the pull indicator, so three comments remain after subtracting it.
        assertEquals(3, list.getRefreshableView().getAdapter().getCount() - 1);
        assertEquals("评论(3)", tab(detail, 2));
        assertTrue(texts(row(list, 0)).contains("快充桩很稳定，地下停车场入口好找。"));
        State.Comment added = state().comments.get(state().comments.size() - 1);
        // The new comment is the last one in the backend, for station 101, by user 1001, with the
        // rating of 4.
        assertEquals(Arrays.asList(101, 1001, 4), Arrays.asList(added.stationId, added.userId, added.mark));
    }

    @Test
    public void commentsTabRepliesLoadsMoreRepliesCopiesAndDeletesOwnOnly() {
        State.Comment c501 = comment(501);
        // Eleven replies by user 1002 are added to comment 501, which already has one of this
        // user's, making twelve.
        for (int i = 1; i <= 11; i++) {
            c501.replies.add(reply(700 + i, 1002, "补充第" + i + "条"));
        }
        AppRunner.logIn("13800138000", "123456");
        ActivityPointDetail detail = openDetail(101, R.id.layout_comment);
        PullToRefreshListView list = comments(detail, 2);
        ListView replies = (ListView) row(list, 1).findViewById(R.id.nestedlistview_replies);
        // The adapter holds one item more than the replies, so the first page shows ten of the
        // twelve; load more brings the other two.
        assertEquals(10, replies.getAdapter().getCount() - 1);
        TextView more = (TextView) row(list, 1).findViewById(R.id.textview_item_comment_reply_foot);
        assertEquals("加载更多", more.getText().toString());
        more.performClick();
        AppRunner.waitUntil("the next replies", () -> "没有更多了".equals(more.getText().toString()));
        assertEquals(12, replies.getAdapter().getCount() - 1);

        // my own reply: copy or delete
        replies.getAdapter().getView(0, null, replies).performClick();
        assertEquals(Arrays.asList("复制", "删除"), choices());
        choose("删除");
        // Eleven replies remain on the backend, shown as eleven plus the extra adapter item.
        AppRunner.waitUntil("the reply deleted", () -> c501.replies.size() == 11 && replies.getAdapter().getCount() == 12);
        // another's reply: answer it
        replies.getAdapter().getView(0, null, replies).performClick();
        send("回复:李娜", "谢谢补充");
        AppRunner.waitUntil("the reply", () -> c501.replies.size() == 12 && replies.getAdapter().getCount() == 13);
        State.Reply answer = c501.replies.get(11);
        // A reply to a reply records the writer, the replied-to author and special false; the
        // answer to a comment below records special true.
        assertEquals(Arrays.asList(1001, 1002, false), Arrays.asList(answer.userId, answer.toUserId, answer.special));

        // answer a comment
        row(list, 0).findViewById(R.id.imageview_replay).performClick();
        send("评论", "12点以后就空了");
        AppRunner.waitUntil("the reply shown", () -> texts(row(list, 0)).toString().contains("12点以后就空了"));
        assertTrue(comment(502).replies.get(0).special);

        // another's comment: copy only
        row(list, 1).findViewById(R.id.item_pilecomment_content).performLongClick();
        assertEquals(Collections.singletonList("复制"), choices());
        choose("复制");
        ClipboardManager clip = (ClipboardManager) detail.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(c501.text, clip.getPrimaryClip().getItemAt(0).getText().toString());
        // my own comment: delete
        row(list, 0).findViewById(R.id.item_pilecomment_content).performLongClick();
        choose("删除");
        AppRunner.waitUntil("the comment deleted", () -> list.getRefreshableView().getAdapter().getCount() == 2);
        assertEquals(1, state().commentsOf(101).size());
    }

    @Test
    public void commentsTabPagesOnPullUpReloadsOnPullDownAndRetriesAfterAnError() throws Exception {
        // Eleven comments for station 104 by user 1002, on eleven consecutive days.
        for (int i = 1; i <= 11; i++) {
            State.Comment c = new State.Comment();
            c.id = 900 + i;
            c.stationId = 104;
            c.userId = 1002;
            c.mark = 3;
            c.time = String.format("2026-12-%02d 10:00:00", i);
            c.text = "第" + i + "条评论：停车场晚上关门。";
            state().comments.add(c);
        }
        ActivityPointDetail detail = openDetail(104, R.id.layout_comment);
        // The first page holds ten comments while the tab title counts all eleven.
        PullToRefreshListView list = comments(detail, 10);
        assertEquals("评论(11)", tab(detail, 2));
        // A pull up loads the next page: eleven comments plus the pull indicator.
        AppRunner.pull(list, -1);
        AppRunner.waitUntil("the second page", () -> list.getRefreshableView().getAdapter().getCount() == 12);
        // Clearing the recorded toasts ensures the no-more toast comes from this pull.
        ShadowToast.reset();
        AppRunner.pull(list, -1);
        AppRunner.waitUntil("no more", () -> ShadowToast.showedToast("没有更多数据了"));
        // A pull down reloads only the first page: ten comments plus the pull indicator.
        AppRunner.pull(list, 1);
        AppRunner.waitUntil("the first page again", () -> list.getRefreshableView().getAdapter().getCount() == 11);

        // the server goes away: a reload shows the error view; back again, a tap on it retries
        int port = backend.port();
        backend.stop();
        AppRunner.pull(list, 1);
        View error = ((View) list.getParent()).findViewById(R.id.tj_error_view);
        AppRunner.waitUntil("the error view", error::isShown);
        // The restarted backend holds only its seed, in which station 104 has no comments (the
        // eleven went to the stopped one), so the retry shows the empty view and a tab title of
        // zero.
        backend = StandInBackend.start(port);
        error.performClick();
        AppRunner.waitUntil("the seed's comments (none)", () -> ((View) list.getParent()).findViewById(R.id.tj_empty_view).isShown());
        assertEquals("评论(0)", tab(detail, 2));
    }

    @Test
    public void commentRulesLoginChecksAndRefusals() {
        // With no one logged in, the favourite, write-comment and praise taps each start the login
        // screen instead.
        ActivityPointDetail detail = openDetail(101, R.id.layout_comment);
        PullToRefreshListView list = comments(detail, 2);
        detail.findViewById(R.id.imageview_menu_1).performClick();
        assertEquals(ActivityLogin.class.getName(), nextStarted(detail).getComponent().getClassName());
        detail.findViewById(R.id.textview_comment).performClick();
        assertEquals(ActivityLogin.class.getName(), nextStarted(detail).getComponent().getClassName());
        row(list, 0).findViewById(R.id.imageview_comment_like).performClick();
        assertEquals(ActivityLogin.class.getName(), nextStarted(detail).getComponent().getClassName());

        AppRunner.logIn("13800138000", "123456");
        detail.findViewById(R.id.textview_comment).performClick();
        ActivityComment write = Robolectric.buildActivity(ActivityComment.class, nextStarted(detail)).setup().get();
        // Sending with no rating shows the missing-rating toast; with a rating, a two-character
        // text is refused as too short, and neither attempt reaches the backend.
        write.findViewById(R.id.textview_ok).performClick();
        assertEquals("你还未进行打分哦", ShadowToast.getTextOfLatestToast());
        ((RatingBar) write.findViewById(R.id.ratingbar_comment)).setRating(5);
        ((EditText) write.findViewById(R.id.edittext_comment)).setText("很好");
        write.findViewById(R.id.textview_ok).performClick();
        assertEquals(write.getString(R.string.activity_comment_tip_comment_length), ShadowToast.getTextOfLatestToast());
        assertEquals(0, backend.requests("/station/comment!add.do"));

        // an expired login: the praise is refused and the user is asked to log in again
        state().sessions.get(AppContext.getInstance().getToken()).expiresAt = 0;
        row(list, 0).findViewById(R.id.imageview_comment_like).performClick();
        AppRunner.waitUntil("the refusal", () -> !AppContext.getInstance().isLogin());
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("登录超时，请重新登录！"));
        assertTrue(comment(502).praisedBy.isEmpty());

        // a station the server does not know
        ActivityPointDetail unknown = Robolectric.buildActivity(ActivityPointDetail.class,
                new Intent(RuntimeEnvironment.getApplication(), ActivityPointDetail.class).putExtra("Id", 999)).setup().get();
        AppRunner.waitUntil("the screen closed", unknown::isFinishing);
        assertTrue(ShadowToast.showedToast("数据错误！"));
    }

    // ---- my favourites (the "me" tab's row) and my comments ----

    @Test
    public void myFavouritesListOpensAStationNavigatesAndRemovesOnLongPress() {
        AppRunner.logIn("13800138000", "123456");
        // MainActivity is built directly, skipping the welcome screen.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((RadioButton) main.findViewById(R.id.radio_main_me)).performClick();
        main.findViewById(R.id.mycollection).performClick();
        ActivityMyFavorite favourites = AppRunner.follow(main, ActivityMyFavorite.class);
        PullToRefreshListView list = (PullToRefreshListView) favourites.findViewById(R.id.pullToRefreshListView);
        // Three children: the pull indicator and the two favourites.
        AppRunner.waitUntil("the favourites", () -> list.getRefreshableView().getChildCount() == 3);
        assertTrue(texts(row(list, 0)).contains("1.深圳湾科技生态园充电站"));
        assertTrue(texts(row(list, 1)).contains("2.广州塔南广场充电站"));

        row(list, 1).findViewById(R.id.layout_detail).performClick();
        Intent open = nextStarted(favourites);
        assertEquals(ActivityPointDetail.class.getName(), open.getComponent().getClassName());
        assertEquals(201, open.getIntExtra("Id", 0));
        row(list, 1).findViewById(R.id.layout_navi).performClick();
        Intent navi = nextStarted(favourites);
        assertEquals(GPSNaviActivityMap.class.getName(), navi.getComponent().getClassName());
        assertEquals(23.106570, navi.getDoubleExtra("naviStopLat", 0), 1e-9);

        // Long-pressing the first favourite, station 101, asks for confirmation; the positive
        // button removes it, leaving only 201, and the list renumbers its rows.
        row(list, 0).performLongClick();
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
        AppRunner.waitUntil("the favourite removed", () -> list.getRefreshableView().getAdapter().getCount() == 2);
        assertEquals(Collections.singletonList(201), user().favorites);
        AppRunner.waitUntil("the list redrawn", () -> texts(row(list, 0)).contains("1.广州塔南广场充电站"));
    }

    @Test
    public void myCommentsListWithRepliesLoadsMoreDeletesAndOpensTheStation() {
        // Eleven replies by user 1002 are added to comment 503, this user's comment on station
        // 201.
        State.Comment c503 = comment(503);
        for (int i = 1; i <= 11; i++) {
            c503.replies.add(reply(800 + i, 1002, "去过" + i + "次了"));
        }
        AppRunner.logIn("13800138000", "123456");
        ActivityMyComment mine = Robolectric.buildActivity(ActivityMyComment.class,
                new Intent(RuntimeEnvironment.getApplication(), ActivityMyComment.class)).setup().get();
        PullToRefreshListView list = (PullToRefreshListView) mine.findViewById(R.id.pullToRefreshListView);
        // Three children: the pull indicator and the user's two comments.
        AppRunner.waitUntil("my comments", () -> list.getRefreshableView().getChildCount() == 3);
        assertTrue(texts(row(list, 0)).containsAll(Arrays.asList("广州塔南广场充电站", c503.text, "李娜：去过1次了")));
        assertTrue(texts(row(list, 1)).containsAll(Arrays.asList("深圳湾科技生态园充电站", "中午人多，2号枪经常被占。")));

        TextView more = (TextView) row(list, 0).findViewById(R.id.textview_item_comment_reply_foot);
        more.performClick();
        AppRunner.waitUntil("the next replies", () -> "没有更多了".equals(more.getText().toString()));
        AppRunner.waitUntil("the 11th reply", () -> texts(row(list, 0)).contains("李娜：去过11次了"));

        // Tapping one's own comment offers copy, delete and opening its station.
        row(list, 1).performClick();
        assertEquals(Arrays.asList("复制", "删除", "进入充电点"), choices());
        choose("进入充电点");
        Intent open = nextStarted(mine);
        assertEquals(ActivityPointDetail.class.getName(), open.getComponent().getClassName());
        assertEquals(101, open.getIntExtra("Id", 0));

        row(list, 0).performClick();
        choose("删除");
        AppRunner.waitUntil("the comment deleted", () -> list.getRefreshableView().getAdapter().getCount() == 2);
        // Comment 503 was the only comment on station 201.
        assertTrue(state().commentsOf(201).isEmpty());
        AppRunner.waitUntil("the list redrawn", () -> texts(row(list, 0)).contains("中午人多，2号枪经常被占。"));
    }

    // ---- helpers ----

    /** Opens the detail as the map's station popup does (a row of DialogPointInfo), and waits for it. */
    private ActivityPointDetail openDetail(int stationId, int popupRow) {
        // A bare Activity hosts the popup, so the detail is started from it and can be caught
        // there.
        Activity map = Robolectric.buildActivity(Activity.class).setup().get();
        JsonPointsOverview point = new JsonPointsOverview();
        point.id = stationId;
        DialogPointInfo popup = new DialogPointInfo(map, point);
        popup.show();
        popup.findViewById(popupRow).performClick();
        ActivityPointDetail detail = AppRunner.follow(map, ActivityPointDetail.class);
        String name = state().station(stationId).name;
        // Both the station name and a pile filter count equal to the backend's pile count must
        // show, so the station and its piles have both loaded before the test goes on.
        AppRunner.waitUntil("the station", () -> texts(detail).contains(name)
                && ((TextView) detail.findViewById(R.id.textview_pile_filter)).getText().toString().startsWith("全部电桩（"
                + state().station(stationId).piles.size()));
        return detail;
    }

    private static PullToRefreshListView comments(Activity detail, int rows) {
        PullToRefreshListView list = (PullToRefreshListView) detail.findViewById(R.id.fragment_comments_list);
        // The adapter is null until the first answer; the count is rows plus one for the pull
        // indicator.
        AppRunner.waitUntil(rows + " comments", () -> list.getRefreshableView().getAdapter() != null
                && list.getRefreshableView().getAdapter().getCount() == rows + 1);
        return list;
    }

    /** The row view of the adapter's item (the list's first row is the pull indicator). */
    private static View row(PullToRefreshListView list, int item) {
        ListView lv = list.getRefreshableView();
        // Child index is the adapter item plus one for the pull indicator, minus the first visible
        // position, because ListView children are only the visible rows: item 1 with position 0
        // first is child 2. A row out of view gives null.
        return lv.getChildAt(item + 1 - lv.getFirstVisiblePosition());
    }

    /**
     * Drags the swipe layout down from its top and lets go. Robolectric runs no view animation, so
     * the end of the spinner's settling animation, which tells the listener, is called here.
     */
    private static void pullToRefresh(SwipeRefreshLayout swipe) throws Exception {
        // The drag starts 10 px from the top and moves 20, 200 and 600 px below, 20 ms apart, then
        // lets go at 610, well past the distance that starts a refresh.
        float x = swipe.getWidth() / 2f;
        long t = SystemClock.uptimeMillis();
        float[] path = {0, 20, 200, 600};
        for (int i = 0; i < path.length; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
            swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, action, x, 10 + path[i], 0));
        }
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x, 610, 0));
        assertTrue("the pull let go past the threshold", swipe.isRefreshing());
        // Calling onAnimationEnd on the private mRefreshListener field does what the finished
        // spinner animation would, which is what tells the refresh listener.
        Field settled = SwipeRefreshLayout.class.getDeclaredField("mRefreshListener");
        settled.setAccessible(true);
        ((Animation.AnimationListener) settled.get(swipe)).onAnimationEnd(null);
    }

    private static void filter(TextView filter, String item) {
        filter.performClick();
        // The filter menu is a popup window, so its list is taken from the latest popup the
        // application showed.
        ListView lv = (ListView) Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.listview);
        click(lv, item);
    }

    /** The items of the dialog shown last. */
    private static List<String> choices() {
        // The first ListView found depth-first in the latest dialog is taken as its item list.
        ListView lv = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class);
        List<String> items = new ArrayList<>();
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            items.add(String.valueOf(lv.getAdapter().getItem(i)));
        }
        return items;
    }

    /** Taps an item of the dialog shown last. */
    private static void choose(String item) {
        click(find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class), item);
    }

    private static void click(ListView lv, String item) {
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            if (item.equals(String.valueOf(lv.getAdapter().getItem(i)))) {
                // Position and id are both the index; runFor(100) lets the work the tap posts run
                // before returning.
                lv.performItemClick(lv.getAdapter().getView(i, null, lv), i, i);
                AppRunner.runFor(100);
                return;
            }
        }
        // Reached only when no item's text matches.
        fail(item + " is not offered");
    }

    /** Types into the reply dialog shown last, after checking its hint, and sends. */
    private static void send(String hint, String text) {
        Dialog reply = ShadowDialog.getLatestDialog();
        EditText input = (EditText) reply.findViewById(R.id.dialog_reply_edit);
        assertEquals(hint, input.getHint().toString());
        input.setText(text);
        reply.findViewById(R.id.textview_send).performClick();
        // Sending must also close the reply dialog.
        assertFalse(reply.isShowing());
    }

    @SuppressWarnings("unchecked")
    private static <T extends View> T find(View root, Class<T> type) {
        // Depth-first and root first: the root itself is returned when it matches; null when
        // nothing in the tree does.
        if (type.isInstance(root)) {
            return (T) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static Intent nextStarted(Activity from) {
        Intent[] next = new Intent[1];
        // getNextStartedActivity removes the intent it returns, so the array keeps the one the
        // passing try found.
        AppRunner.waitUntil("a started screen", () -> (next[0] = Shadows.shadowOf(from).getNextStartedActivity()) != null);
        return next[0];
    }

    private static String tab(Activity detail, int index) {
        // The tab's text as a String; a null text gives "null".
        return String.valueOf(((TabLayout) detail.findViewById(R.id.tablayout)).getTabAt(index).getText());
    }

    private static int icon(Activity detail) {
        android.graphics.drawable.Drawable drawn = ((android.widget.ImageView) detail.findViewById(R.id.imageview_menu_1)).getDrawable();
        return drawn == null ? 0 : Shadows.shadowOf(drawn).getCreatedFromResId(); // none before the favourites answer
    }

    private static List<String> texts(Activity activity) {
        return AppRunner.texts(activity.getWindow().getDecorView());
    }

    private static List<String> texts(View view) {
        return AppRunner.texts(view);
    }

    private State state() {
        return backend.state();
    }

    private State.User user() {
        return backend.user("13800138000");
    }

    /**
     * Returns null when the backend has no comment with that id.
     */
    private State.Comment comment(int id) {
        for (State.Comment c : state().comments) {
            if (c.id == id) {
                return c;
            }
        }
        return null;
    }

    private static State.Reply reply(int id, int userId, String text) {
        State.Reply r = new State.Reply();
        r.id = id;
        r.userId = userId;
        r.text = text;
        // All added replies share one fixed time.
        r.time = "2026-12-14 09:00:00";
        return r;
    }
}
