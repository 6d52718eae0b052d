/*
 * Drives the account screens under Robolectric against the backend each test starts, and checks
 * both what the screens show and what the backend ends up holding. Each test logs in through
 * AppRunner, builds or follows screens, taps views, answers dialogs and waits for texts or toasts.
 * It then reads the backend's state and request counts. Robolectric does not hand a finished
 * child's result back by itself, so backTo delivers it to the parent. pickPhoto plays the gallery
 * and crop round trip by answering the intents the screen starts. The refusal tests pair each bad
 * input with the message it must raise, then check how many requests reached the matching
 * endpoint.
 */
package com.lanmevia.chargestation;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lanmevia.chargestation.activity.user.ActivityBindPhone;
import com.lanmevia.chargestation.activity.user.ActivityCertification;
import com.lanmevia.chargestation.activity.user.ActivityMyCar;
import com.lanmevia.chargestation.activity.user.ActivityMyComment;
import com.lanmevia.chargestation.activity.user.ActivityMyMessage;
import com.lanmevia.chargestation.activity.user.ActivityMyMessageDetail;
import com.lanmevia.chargestation.activity.user.ActivityUnbindPhone;
import com.lanmevia.chargestation.activity.user.ActivityUserInfor;
import com.lanmevia.chargestation.activity.user.ActivityUserInforSet;
import com.lanmevia.chargestation.db.MessageDatabase;
import com.lanmevia.chargestation.fragment.FragmentCarBrands;
import com.lanmevia.chargestation.fragment.FragmentCarTypes;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.backend.Png;
import standin.backend.State;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The account's own screens: the profile from the "me" tab (fields, avatar, logout), vehicle
 * certifications, the phone binding of an enterprise sub-account, the local messages.
 */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest extends OnStandInBackend {


    // ---- helpers ----

    private static <T extends Activity> ActivityController<T> start(Class<T> screen) {
        // The explicit intent names the screen itself. setup() takes the activity through create,
        // start and resume, so its views and first loads exist on return.
        return Robolectric.buildActivity(screen, new Intent(RuntimeEnvironment.getApplication(), screen)).setup();
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * The looper runs for 100 ms first, so queued callbacks and posted UI updates land before the
     * view tree is read.
     */
    private static List<String> texts(Activity a) {
        AppRunner.runFor(100);
        return AppRunner.texts(a.getWindow().getDecorView());
    }

    private static List<String> dialogTexts() {
        Dialog d = ShadowDialog.getLatestDialog();
        // Gives an empty list instead of failing when no dialog was ever shown or the latest one
        // is dismissed. That lets waitUntil keep polling until the expected dialog appears.
        return d == null || !d.isShowing() ? Arrays.<String>asList() : AppRunner.texts(d.getWindow().getDecorView());
    }

    /** Waits for the dialog that shows the text and taps its positive button. */
    private static void confirm(final String text) {
        // Waits on the text, not just on any dialog, so an older dialog still on screen is not
        // confirmed by mistake.
        AppRunner.waitUntil("the dialog " + text, () -> dialogTexts().contains(text));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
        // Lets the click's follow-up work, such as a request or a finish, run before the caller
        // asserts.
        AppRunner.runFor(100);
    }

    /** Taps an entry of the list in the latest dialog (items or single choice). */
    private static void pickInDialog(int position) {
        ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // No row view is passed, and the position doubles as the id; the dialog's click listener
        // reacts to the position.
        list.performItemClick(null, position, position);
    }

    private static void waitToast(final String text) {
        AppRunner.waitUntil("the toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** The screen closed: its result goes back to the screen that started it for one. */
    private static void backTo(Activity from, Activity child) {
        // A screen that has not finished has no result yet, so this check catches a submit that
        // did not close it.
        assertTrue(child.isFinishing());
        // Passing the child's own start intent lets Robolectric match it to the request code the
        // parent used. The parent's onActivityResult then runs with the child's code and data, as
        // on a device.
        Shadows.shadowOf(from).receiveResult(child.getIntent(), Shadows.shadowOf(child).getResultCode(),
                Shadows.shadowOf(child).getResultIntent());
    }

    /** Picks "相册" in the screen's photo dialog, a gallery file, then crops it as the crop app does. */
    private static byte[] pickPhoto(Activity screen, int button, String name) {
        // Mounted storage comes first; with it removed the screen refuses the photo dialog, as the
        // refusal test shows.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The start colour comes from the file name masked to its low 24 bits, which drops any
        // sign bit. Different names thus give different images, and the bytes later compared with
        // the upload are distinct per call.
        byte[] png = Png.gradient(60, 40, name.hashCode() & 0xffffff, 0xffffff);
        screen.findViewById(button).performClick();
        pickInDialog(0);
        // Answering the gallery chooser with a file uri is what makes the screen go on to start
        // the crop.
        Intent chooser = Shadows.shadowOf(screen).getNextStartedActivityForResult().intent;
        Shadows.shadowOf(screen).receiveResult(chooser, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("file:///sdcard/DCIM/" + name)));
        Intent crop = Shadows.shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        // The crop request names its output file in the "output" extra. Writing the PNG there
        // stands for what a crop app would leave.
        Uri out = crop.getParcelableExtra("output");
        try {
            Files.write(new File(out.getPath()).toPath(), png);
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
        // The crop result carries no data; the screen is expected to read the file it named. The
        // returned bytes let callers compare the upload byte for byte.
        Shadows.shadowOf(screen).receiveResult(crop, Activity.RESULT_OK, null);
        return png;
    }

    private static byte[] get(String url) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream in = new URL(url).openStream()) {
            // Reads one byte at a time until read() returns -1, so the whole body is collected
            // whatever its length.
            for (int b = in.read(); b >= 0; b = in.read()) out.write(b);
        }
        return out.toByteArray();
    }

    private static ActivityController<MainActivity> meTab(final String name) {
        // Builds MainActivity with no intent and switches to the me tab by tapping its radio
        // button.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        ((RadioButton) main.get().findViewById(R.id.radio_main_me)).performClick();
        // The tab fills in after a profile request, so the caller's name in its texts marks the
        // profile as loaded.
        AppRunner.waitUntil(name + " on the me tab", () -> texts(main.get()).contains(name));
        return main;
    }

    // ---- 6. profile ----

    @Test
    public void profileFromTheMeTabEditsFieldsChangesTheAvatarAndLogsOut() throws Exception {
        AppRunner.logIn("13800138000", "123456");
        ActivityController<MainActivity> main = meTab("张伟");
        main.get().findViewById(R.id.layout_userinfo).performClick();
        final ActivityUserInfor info = AppRunner.follow(main.get(), ActivityUserInfor.class);
        // The nickname view is filled asynchronously; waiting on it keeps the login-name assertion
        // from reading an empty field.
        AppRunner.waitUntil("the profile", () -> "张伟".equals(text(info, R.id.textview_userNickName)));
        assertEquals("13800138000", text(info, R.id.textview_loginName));

        // Each row holds the profile row to tap, the title the edit screen must show, the new
        // value, and the profile view that must show it afterwards.
        Object[][] edits = {
                {R.id.layout_userNickName, "昵称", "张伟Wei", R.id.textview_userNickName},
                {R.id.layout_userPhone, "移动电话", "13600001111", R.id.textview_userPhone},
                {R.id.layout_userZip, "邮编", "518057", R.id.activity_userinfo_zip},
                {R.id.layout_userSignature, "个性签名", "夜里充电更便宜", R.id.activity_userinfo_changesignature},
        };
        for (final Object[] edit : edits) {
            info.findViewById((Integer) edit[0]).performClick();
            ActivityUserInforSet set = AppRunner.follow(info, ActivityUserInforSet.class);
            assertTrue(texts(set).contains(edit[1]));
            type(set, R.id.edittext_input, (String) edit[2]);
            set.findViewById(R.id.textview_submit).performClick();
            confirm("提交成功!");
            // The edit screen closes itself after the success dialog. Its result is passed back so
            // the profile view can show the new value.
            backTo(info, set);
            AppRunner.waitUntil("the new " + edit[1], () -> edit[2].equals(text(info, (Integer) edit[3])));
        }
        // The backend's record is checked after all four edits, so each submit must have reached
        // it, in the field order listed below.
        State.User u = backend.user("13800138000");
        assertEquals(Arrays.asList("张伟Wei", "13600001111", "518057", "夜里充电更便宜"),
                Arrays.asList(u.realName, u.mobile, u.email, u.signature));

        byte[] png = pickPhoto(info, R.id.layout_headerImage, "me.png");
        waitToast("更换头像成功");
        // The assert message is the stored path itself, so a failure shows what was saved. The
        // path must sit under the avatar folder with this user's id prefix and end in .png.
        assertTrue(u.headImg, u.headImg.startsWith("upload/avatar/1001_") && u.headImg.endsWith(".png"));
        // Fetching the stored path from the backend proves the uploaded bytes are exactly the
        // picked image.
        assertArrayEquals(png, get(backend.url() + "/" + u.headImg));

        info.findViewById(R.id.toolbar_back).performClick();
        backTo(main.get(), info);
        main.pause().resume(); // back on the tab, which loads the profile again
        AppRunner.waitUntil("the changes on the tab", () -> texts(main.get()).containsAll(Arrays.asList("张伟Wei", "夜里充电更便宜")));
        // More than one request for the avatar path means the tab fetched the image again after
        // the change, not only the profile screen before it.
        AppRunner.waitUntil("the new avatar to be fetched", () -> backend.requests("/" + u.headImg) > 1);

        main.get().findViewById(R.id.layout_userinfo).performClick();
        ActivityUserInfor again = AppRunner.follow(main.get(), ActivityUserInfor.class);
        again.findViewById(R.id.textview_logout).performClick();
        // Logging out closes the profile screen at once, before the toast is checked.
        assertTrue(again.isFinishing());
        waitToast("已退出登录");
        // After logout the backend holds no token for the user and no session at all. The resumed
        // tab then shows the login prompt.
        assertNull(u.token);
        assertTrue(backend.state().sessions.isEmpty());
        main.pause().resume();
        AppRunner.waitUntil("the login prompt", () -> texts(main.get()).contains("登录/注册"));
        assertFalse(app.isLogin());
    }

    // ---- 7. vehicle certification ----

    /** Opens the brand drawer, waits for the brands, picks the brand and then the type at those positions. */
    private static void pickCar(ActivityCertification screen, int brand, int type, List<String> types) {
        // Tapping the brand row opens the drawer that holds the brand fragment.
        screen.findViewById(R.id.linear_brand).performClick();
        final FragmentCarBrands brands = (FragmentCarBrands) screen.getSupportFragmentManager().findFragmentById(R.id.fragment_car_brand);
        // The brand list is loaded from the backend; four entries mark it as complete.
        AppRunner.waitUntil("the brands", () -> brands.mListView.getAdapter().getCount() == 4);
        brands.mListView.performItemClick(null, brand, brand);
        AppRunner.runFor(100);
        FragmentCarTypes carTypes = (FragmentCarTypes) screen.getSupportFragmentManager().findFragmentById(R.id.fragment_car_type);
        // A brand tap swaps the brand fragment out for the type fragment, so both visibility
        // states are checked together.
        assertTrue(carTypes.isVisible() && brands.isHidden());
        AdapterView<?> list = carTypes.mListView;
        // The type list must hold exactly the given names, in order, with nothing after them.
        for (int i = 0; i < types.size(); i++) assertEquals(types.get(i), list.getAdapter().getItem(i));
        assertEquals(types.size(), list.getAdapter().getCount());
        list.performItemClick(null, type, type);
    }

    @Test
    public void certificationIsAddedWithPlateBrandTypePortAndPhotoAndListed() throws Exception {
        AppRunner.logIn("13912345678", "abc12345");
        final ActivityMyCar myCar = start(ActivityMyCar.class).get();
        // The empty view appears only once the list request has come back with no rows for this
        // user.
        AppRunner.waitUntil("the empty list", () -> myCar.findViewById(R.id.layout_empty).getVisibility() == View.VISIBLE);
        assertTrue(texts(myCar).contains("暂无认证信息"));
        myCar.findViewById(R.id.textview_new).performClick();
        ActivityCertification add = AppRunner.follow(myCar, ActivityCertification.class);

        add.findViewById(R.id.number_chose).performClick();
        AppRunner.runFor(100);
        AdapterView<?> provinces = (AdapterView<?>) ShadowDialog.getLatestDialog().findViewById(R.id.gridview_car_num);
        // split("") turns the province string into one-character entries, and the index of 粤 is
        // looked up in it. The next assert checks that the dialog's grid holds the same character
        // at that position.
        int guangdong = Arrays.asList("京津沪渝冀豫云辽黑湘皖鲁新苏浙赣鄂桂甘晋蒙陕吉闽贵粤青藏川宁琼".split("")).indexOf("粤");
        assertEquals("粤", provinces.getAdapter().getItem(guangdong));
        provinces.performItemClick(null, guangdong, guangdong);
        assertEquals("粤", text(add, R.id.license_car_city));
        type(add, R.id.edit_car_number, "B12345");
        pickCar(add, 0, 1, Arrays.asList("汉EV", "秦PLUS EV", "元PLUS"));
        assertEquals(Arrays.asList("比亚迪", "秦PLUS EV"), Arrays.asList(text(add, R.id.certification_brand), text(add, R.id.certification_car_type)));
        // Reopening the drawer and tapping the second brand without picking a type must leave the
        // earlier brand and type on screen.
        add.findViewById(R.id.linear_brand).performClick(); // another brand tapped, the drawer left with no type
        FragmentCarBrands brands = (FragmentCarBrands) add.getSupportFragmentManager().findFragmentById(R.id.fragment_car_brand);
        brands.mListView.performItemClick(null, 1, 1);
        AppRunner.runFor(100);
        assertEquals(Arrays.asList("比亚迪", "秦PLUS EV"), Arrays.asList(text(add, R.id.certification_brand), text(add, R.id.certification_car_type)));
        add.findViewById(R.id.linear_type).performClick();
        // The second entry of the port-type dialog is the one shown as 直流.
        pickInDialog(1);
        assertEquals("直流", text(add, R.id.certification_type));
        type(add, R.id.edit_motor, "BYD4Y20A01");
        type(add, R.id.edit_carriage, "LC0C74C40N1234567");
        pickPhoto(add, R.id.certification_upload, "licence.png");
        add.findViewById(R.id.certification_commit).performClick();
        waitToast("提交成功");
        assertTrue(add.isFinishing());

        // Index 2 is the new row, because the seeded state already holds two certifications before
        // it.
        State.Certification c = backend.state().certifications.get(2);
        // The stored row carries the user, the brand and type ids behind the picks, the province
        // plus plate, the typed numbers, the chosen port type and check status 2. The list later
        // shows that status with the in-review icon.
        assertEquals(Arrays.asList(1002, 1, 12, "粤B12345", "BYD4Y20A01", "LC0C74C40N1234567", 1, 2),
                Arrays.asList(c.userId, c.brandId, c.typeId, c.vehicleNum, c.engineNum, c.chassisNum, c.chargePortType, c.checkStatus));
        // The cropped file kept in the app's external files dir is what was sent, so it is
        // compared with the photo the backend serves.
        File sent = new File(add.getExternalFilesDir(null), ActivityCertification.CROPED_FILE_NAME);
        assertArrayEquals(Files.readAllBytes(sent.toPath()), get(backend.url() + "/" + c.photo));

        backTo(myCar, add);
        final ListView list = (ListView) myCar.findViewById(R.id.my_car_listview);
        AppRunner.waitUntil("the new row", () -> list.getChildCount() == 1);
        // A row shows brand and type together, the plate line, and the time string the backend
        // stored.
        assertEquals(Arrays.asList("比亚迪 秦PLUS EV", "车牌号: 粤B12345", c.time), AppRunner.texts(list.getChildAt(0)));
        ImageView status = (ImageView) list.getChildAt(0).findViewById(R.id.imageview_car_certification_state);
        // The row's status icon is identified by the drawable resource it was created from.
        assertEquals(R.drawable.ico_verify_in, Shadows.shadowOf(status.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void myCarsEditsOnlyARefusedOneAndDeletesOnlyOneNotInReview() {
        AppRunner.logIn("13800138000", "123456");
        final ActivityMyCar myCar = start(ActivityMyCar.class).get();
        final ListView list = (ListView) myCar.findViewById(R.id.my_car_listview);
        // Two rows mark the seeded certifications as loaded; the newer one is listed first.
        AppRunner.waitUntil("the two rows", () -> list.getChildCount() == 2);
        assertEquals(Arrays.asList("特斯拉 Model Y", "车牌号: 粤BF67890", "2026-12-01 18:40:12"), AppRunner.texts(list.getChildAt(0)));
        assertEquals(Arrays.asList("比亚迪 汉EV", "车牌号: 粤BD12345", "2026-10-08 10:21:05"), AppRunner.texts(list.getChildAt(1)));

        // Tapping a certified row only shows a message, so no activity may have been started.
        list.performItemClick(list.getChildAt(1), 1, 1); // certified: no edit
        assertTrue(texts(myCar).contains("只能修改 审核失败 的数据！"));
        // getNextStartedActivity returns null here because nothing at all was started by the tap.
        assertNull(Shadows.shadowOf(myCar).getNextStartedActivity());
        list.performItemClick(list.getChildAt(0), 0, 0); // refused: edit
        ActivityCertification edit = AppRunner.follow(myCar, ActivityCertification.class);
        // The edit screen opens prefilled with every field of the refused row.
        assertEquals(Arrays.asList("粤", "BF67890", "特斯拉", "Model Y", "3D7A0021", "LRWYGCEK8PC654321", "通用"),
                Arrays.asList(text(edit, R.id.license_car_city), text(edit, R.id.edit_car_number), text(edit, R.id.certification_brand),
                        text(edit, R.id.certification_car_type), text(edit, R.id.edit_motor), text(edit, R.id.edit_carriage), text(edit, R.id.certification_type)));
        type(edit, R.id.edit_motor, "3D7A0021B");
        edit.findViewById(R.id.certification_commit).performClick();
        waitToast("提交成功");
        State.Certification c = backend.state().certifications.get(1);
        // The row keeps its id and photo, since no new photo was picked. The changed engine number
        // is saved and the status becomes 2.
        assertEquals(Arrays.asList(2, "3D7A0021B", 2, "upload/vehicle/2.png"), Arrays.asList(c.id, c.engineNum, c.checkStatus, c.photo));

        // The long-press listener is called directly with the certified row. Unlike the refused
        // one, it may be deleted.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(1), 1, 1);
        confirm("你确定要删除该数据吗？");
        waitToast("删除成功");
        AppRunner.waitUntil("the list without it", () -> list.getChildCount() == 1);
        assertEquals(1, backend.state().certifications.size());
        // The row just resubmitted is now in review, so deleting it must be refused in the app.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0); // now in review
        confirm("你确定要删除该数据吗？");
        assertTrue(texts(myCar).contains("审核中的数据不能删除！"));
        // Only the earlier delete reached the backend; the refused one sent no request.
        assertEquals(0, backend.requests("/user/vehicleowner!delete.do") - 1);
    }

    // ---- my comments ----

    @Test
    public void myCommentIsDeletedOnLongPressAndStaysListedAfterTheLastPage() {
        AppRunner.logIn("13800138000", "123456");
        ActivityMyComment mine = start(ActivityMyComment.class).get();
        PullToRefreshListView pull = (PullToRefreshListView) mine.findViewById(R.id.pullToRefreshListView);
        final ListView list = pull.getRefreshableView(); // row 0 is the pull indicator
        // Three children are the pull indicator plus this user's two comments.
        AppRunner.waitUntil("my two comments", () -> list.getChildCount() == 3);
        assertTrue(AppRunner.texts(list.getChildAt(1)).contains("看完广州塔顺便充电，停车充电期间免费。"));
        list.getChildAt(1).performLongClick();
        confirm("确定删除该条评论?");
        waitToast("删除成功");
        List<Integer> left = new ArrayList<>();
        for (State.Comment c : backend.state().comments) left.add(c.id);
        // The backend's remaining comment ids show that exactly the tapped comment went and the
        // others stayed.
        assertEquals(Arrays.asList(501, 502, 504), left);
        // The list reloads with the indicator and one row, and that row must be the user's other
        // comment.
        AppRunner.waitUntil("the other one listed", () -> list.getChildCount() == 2
                && AppRunner.texts(list.getChildAt(1)).contains("中午人多，2号枪经常被占。"));

        // After the last page, an empty next page must only raise a toast. The list stays visible
        // and the empty view hidden.
        AppRunner.pull(pull, -1); // the next page is empty
        waitToast("没有更多数据了");
        assertEquals(View.VISIBLE, pull.getVisibility());
        assertEquals(View.GONE, mine.findViewById(R.id.tj_empty_view).getVisibility());
    }

    // ---- 8. phone binding (enterprise sub-account, role 2) ----

    /**
     * The me tab of a sub-account: nothing in the app sets role 2 (the logins save 0 or 1), so the
     * stored login is given that role; the tab logs in again with it (companyFlag 2).
     */
    private ActivityController<MainActivity> subAccountOnMeTab() {
        app.getSharedPreferences("ChargeStation", Context.MODE_PRIVATE).edit()
                .putString("loginUser", "lvxing-sz01").putString("loginPassword", "sz01pass").apply();
        // The role is set on the app before MainActivity is built, so the tab reads it when it
        // logs in again.
        app.userRole = 2;
        return meTab("绿行物流深圳车队01");
    }

    @Test
    public void subAccountBindsAPhoneAndUnbindsIt() {
        final MainActivity main = subAccountOnMeTab().get();
        main.findViewById(R.id.layout_unbind).performClick();
        // Before any binding, the unbind row raises a toast instead of opening a screen.
        assertEquals("企业号账户尚未绑定手机号", ShadowToast.getTextOfLatestToast());
        main.findViewById(R.id.layout_bind).performClick();
        ActivityBindPhone bind = AppRunner.follow(main, ActivityBindPhone.class);
        type(bind, R.id.bindphone_phone, "13500135000");
        type(bind, R.id.bindphone_password, "sz01pass");
        bind.findViewById(R.id.bind).performClick();
        confirm("绑定成功!");
        // The binding is checked on the backend's own record for the sub-account.
        assertEquals("13500135000", backend.user("lvxing-sz01").mobile);

        // The profile request count is taken before the result goes back, so the wait below can
        // only pass on a fresh load.
        final int loads = backend.requests("/app/app/V1.0/userInfo");
        backTo(main, bind); // the tab loads the profile again
        AppRunner.waitUntil("the profile", () -> backend.requests("/app/app/V1.0/userInfo") > loads);
        // The reloaded profile needs time to reach the views before the bind row is tapped again.
        AppRunner.runFor(100);
        main.findViewById(R.id.layout_bind).performClick();
        // Once bound, the bind row raises a toast instead of opening a screen.
        assertEquals("企业号账户已绑定手机号", ShadowToast.getTextOfLatestToast());
        main.findViewById(R.id.layout_unbind).performClick();
        ActivityUnbindPhone unbind = AppRunner.follow(main, ActivityUnbindPhone.class);
        type(unbind, R.id.unbindphone_password, "sz01pass");
        unbind.findViewById(R.id.unbind).performClick();
        confirm("解绑成功!");
        assertTrue(unbind.isFinishing());
        // Unbinding leaves an empty mobile on the backend, not a missing one.
        assertEquals("", backend.user("lvxing-sz01").mobile);
    }

    // ---- 9. messages ----

    @Test
    public void storedMessagesNotifyListAsUnreadOpenDeleteAndClear() {
        AppContext.sendMessage(Message.obtain(null, 0, "未登录时的推送"));
        AppRunner.runFor(100);
        // A push while logged out is not kept, so the store is empty when queried with an empty
        // user.
        assertTrue(new MessageDatabase(app).selectMessage("").isEmpty()); // only a logged-in user keeps them

        AppRunner.logIn("13800138000", "123456");
        AppContext.sendMessage(Message.obtain(null, 0, "您预约的深圳湾科技生态园充电站1号桩即将到时"));
        AppContext.sendMessage(Message.obtain(null, 0, "充电已完成，本次消费32.50元"));
        AppRunner.runFor(100);
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> shown = Shadows.shadowOf(nm).getAllNotifications();
        // Two messages leave only one notification, and it carries the later text.
        assertEquals(1, shown.size()); // one at a time, the latest
        assertEquals("充电已完成，本次消费32.50元", Shadows.shadowOf(shown.get(0)).getContentText().toString());
        Intent[] stack = Shadows.shadowOf(shown.get(0).contentIntent).getSavedIntents();
        // The last of the pending intent's saved intents is the screen a tap opens, and it must be
        // the message list.
        Intent open = stack[stack.length - 1]; // tapping it opens the list
        assertEquals(ActivityMyMessage.class.getName(), open.getComponent().getClassName());
        ActivityController<MainActivity> main = meTab("张伟");
        View dot = main.get().findViewById(R.id.imageview_tip_message);
        assertEquals(View.VISIBLE, dot.getVisibility()); // the me tab's unread dot

        // The message list is built from the notification's own intent, as a tap would open it.
        final ActivityMyMessage messages = Robolectric.buildActivity(ActivityMyMessage.class, open).setup().get();
        main.pause().resume();
        // Resuming the tab after the list was opened must hide its unread dot.
        assertEquals(View.GONE, dot.getVisibility()); // gone once my messages was opened
        final ListView list = (ListView) messages.findViewById(R.id.fragment_listview_message_all);
        AppRunner.runFor(100);
        // Both stored messages are listed, newest first.
        assertEquals(2, list.getChildCount());
        TextView newest = (TextView) list.getChildAt(0).findViewById(R.id.item_message_title);
        assertEquals("充电已完成，本次消费32.50元", newest.getText().toString());
        int unread = ContextCompat.getColor(app, R.color.tj_text_title);
        // Both rows start in the unread colour; opening one switches only that row to the read
        // colour.
        assertEquals(unread, newest.getCurrentTextColor());
        assertEquals(unread, ((TextView) list.getChildAt(1).findViewById(R.id.item_message_title)).getCurrentTextColor());

        // The real item id from the adapter is passed, as the click handler may look the message
        // up by it.
        list.performItemClick(list.getChildAt(0), 0, list.getAdapter().getItemId(0));
        assertEquals(ContextCompat.getColor(app, R.color.tj_text_content_9), newest.getCurrentTextColor());
        // The first entry this query returns for the user with true must be the message just
        // opened.
        assertTrue(new MessageDatabase(app).selectMessage("13800138000", true).get(0).content.startsWith("充电已完成"));
        ActivityMyMessageDetail detail = AppRunner.follow(messages, ActivityMyMessageDetail.class);
        // A message with no tag shows its content in the tag view and hides the content view.
        assertEquals("充电已完成，本次消费32.50元", text(detail, R.id.message_detail_tag)); // no tag: the content is the title
        assertEquals(View.GONE, detail.findViewById(R.id.message_detail_content).getVisibility());

        // Deleting the second row after confirming leaves one entry, both in the adapter and in
        // the database.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(1), 1, 0);
        confirm("确定删除该条消息？");
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(1, new MessageDatabase(app).selectMessage("13800138000").size());
        // Clearing all messages empties the store, and the list's empty view shows.
        messages.findViewById(R.id.textview_empty).performClick();
        confirm("你确定要删除所有消息？");
        assertEquals(View.VISIBLE, messages.findViewById(R.id.tj_empty_view).getVisibility());
        assertTrue(new MessageDatabase(app).selectMessage("13800138000").isEmpty());
    }

    // ---- refusals ----

    @Test
    public void profileScreensRefuseWhatTheyCheck() {
        AppRunner.logIn("13800138000", "123456");
        final ActivityUserInfor info = start(ActivityUserInfor.class).get();
        AppRunner.waitUntil("the profile", () -> "张伟".equals(text(info, R.id.textview_userNickName)));
        // Each row holds the profile row to tap, the input, and the message the edit screen must
        // raise. The input covers a too-short nickname, one with an emoji surrogate pair, a short
        // phone, a short zip and a too-short id number.
        Object[][] refusals = {
                {R.id.layout_userNickName, "张", "昵称长度必须为2个字符以上"},
                {R.id.layout_userNickName, "张伟\uD83D\uDE97", "昵称不可含有表情符号"},
                {R.id.layout_userPhone, "13600", "手机号码必须为11位数字"},
                {R.id.layout_userZip, "5180", "邮政编码必须为6位数字"},
                {R.id.layout_userCardNo, "44030519900101", "请输入正确的身份证号"},
        };
        for (Object[] refusal : refusals) {
            info.findViewById((Integer) refusal[0]).performClick();
            ActivityUserInforSet set = AppRunner.follow(info, ActivityUserInforSet.class);
            type(set, R.id.edittext_input, (String) refusal[1]);
            set.findViewById(R.id.textview_submit).performClick();
            assertTrue((String) refusal[2], texts(set).contains(refusal[2]));
            // A refused value keeps the edit screen open, and no update request reaches the
            // backend.
            assertFalse(set.isFinishing());
        }
        assertEquals(0, backend.requests("/app/app/V1.0/user/update"));

        // With storage removed, tapping the avatar row shows an error instead of the photo dialog.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        info.findViewById(R.id.layout_headerImage).performClick();
        assertTrue(texts(info).contains("错误，无法找到SD卡！"));

        // Clearing every session makes the backend refuse the app's token, so a fresh profile
        // screen must show the token error toast.
        backend.state().sessions.clear(); // the token is refused from now on
        start(ActivityUserInfor.class);
        waitToast("不合法的token，请确认token的有效性或未超时");
    }

    @Test
    public void certificationScreensRefuseWhatTheyCheck() {
        AppRunner.logIn("13800138000", "123456");
        // Eighteen extra rows for this user, with the two seeded ones, make twenty in all. Their
        // ids start at 10 so they stay apart from the seeded ids.
        for (int i = 0; i < 18; i++) { // with the seed's 2, the most a user may have
            State.Certification c = new State.Certification();
            c.id = 10 + i;
            c.userId = 1001;
            c.brandId = 3;
            c.typeId = 31;
            c.vehicleNum = "粤B0000" + i;
            c.checkStatus = 3;
            backend.state().certifications.add(c);
        }
        final ActivityMyCar myCar = start(ActivityMyCar.class).get();
        AppRunner.waitUntil("the list", () -> ((ListView) myCar.findViewById(R.id.my_car_listview)).getAdapter().getCount() == 20);
        myCar.findViewById(R.id.textview_add).performClick();
        // At twenty rows the add button only raises this toast and starts no screen.
        assertEquals("最多只能上传20条认证信息", ShadowToast.getTextOfLatestToast());
        assertNull(Shadows.shadowOf(myCar).getNextStartedActivity());

        // The add screen is built directly, because the list would not start it. The extra is the
        // one that marks it as a new entry, not an edit.
        Intent intent = new Intent(myCar, ActivityCertification.class).putExtra("modify", "false");
        final ActivityCertification add = Robolectric.buildActivity(ActivityCertification.class, intent).setup().get();
        // Each commit must raise the toast for the first field still wrong, and the step after it
        // fixes that field. The chassis number is refused twice, empty and too short, before a
        // full one is typed. After the loop the form passes every check.
        Object[][] steps = {
                {"请选择你的汽车品牌和车型", (Runnable) () -> pickCar(add, 1, 0, Arrays.asList("Model 3", "Model Y"))},
                {"请上传行驶证照片", (Runnable) () -> pickPhoto(add, R.id.certification_upload, "licence.png")},
                {"请输入车牌号码", (Runnable) () -> type(add, R.id.edit_car_number, "A88888")},
                {"请输入正确的车辆发动机编码", (Runnable) () -> type(add, R.id.edit_motor, "TM3210")},
                {"请输入正确的车架号", (Runnable) () -> type(add, R.id.edit_carriage, "ABCDE")},
                {"请输入正确的车架号", (Runnable) () -> type(add, R.id.edit_carriage, "LRW3E7EA1NC000001")},
        };
        for (Object[] step : steps) {
            add.findViewById(R.id.certification_commit).performClick();
            assertEquals(step[0], ShadowToast.getTextOfLatestToast());
            ((Runnable) step[1]).run();
        }
        // No commit in the loop reached the add endpoint.
        assertEquals(0, backend.requests("/user/vehicleowner!addInfo.do"));

        backend.state().sessions.clear(); // the token is refused from now on
        // The now complete form goes out with a token the backend refuses. The app must ask for a
        // new login, and no row is added.
        add.findViewById(R.id.certification_commit).performClick();
        AppRunner.waitUntil("the login dialog", () -> dialogTexts().contains("登录超时，请重新登录！"));
        assertEquals(20, backend.state().certifications.size());
    }

    @Test
    public void phoneBindingRefusesWhatItChecks() {
        final MainActivity main = subAccountOnMeTab().get();
        main.findViewById(R.id.layout_bind).performClick();
        ActivityBindPhone bind = AppRunner.follow(main, ActivityBindPhone.class);
        // Each try holds a phone, a password and the toast it must raise, from a short phone
        // number to a number already in use by another account.
        String[][] tries = {
                {"1350013500", "sz01pass", "请正确输入手机号码！"},
                {"13500135000", "sz01", "请正确输入密码！"},
                {"13500135000", "", "请输入密码"},
                {"13500135000", "wrong-pass", "密码错误"},
                {"13800138000", "sz01pass", "该手机号已被其他账户使用"},
        };
        for (String[] t : tries) {
            type(bind, R.id.bindphone_phone, t[0]);
            type(bind, R.id.bindphone_password, t[1]);
            bind.findViewById(R.id.bind).performClick();
            waitToast(t[2]);
        }
        // Three of the five tries reached the bind endpoint, so the other two were refused in the
        // app. The account stays unbound.
        assertEquals(3, backend.requests("/user/subenterprise!bind.do"));
        assertEquals("", backend.user("lvxing-sz01").mobile);

        // The backend now holds a mobile, but the tab has not reloaded, so it still treats the
        // account as unbound.
        backend.user("lvxing-sz01").mobile = "13500135000";
        // Clearing the started activities first keeps the one started at launch from being taken
        // for a screen opened by the tap.
        Shadows.shadowOf(main).clearNextStartedActivities(); // the location permission asked at the start
        main.findViewById(R.id.layout_unbind).performClick(); // the tab still holds no mobile
        assertNull(Shadows.shadowOf(main).getNextStartedActivity());
        // The unbind screen is built directly, since the tab would not open it. Its refusals must
        // leave the backend's mobile as it is.
        ActivityUnbindPhone unbind = Robolectric.buildActivity(ActivityUnbindPhone.class, new Intent(main, ActivityUnbindPhone.class)).setup().get();
        for (String[] t : new String[][]{{"sz01", "请输入6到20位密码"}, {"wrong-pass", "密码错误"}}) {
            type(unbind, R.id.unbindphone_password, t[0]);
            unbind.findViewById(R.id.unbind).performClick();
            waitToast(t[1]);
        }
        assertEquals("13500135000", backend.user("lvxing-sz01").mobile);

        // Logging in as an ordinary user makes both phone rows do nothing, so no screen is started
        // after the taps.
        AppRunner.logIn("13912345678", "abc12345"); // a common user: the rows open nothing
        MainActivity common = meTab("李娜").get();
        Shadows.shadowOf(common).clearNextStartedActivities();
        common.findViewById(R.id.layout_bind).performClick();
        common.findViewById(R.id.layout_unbind).performClick();
        assertNull(Shadows.shadowOf(common).getNextStartedActivity());
    }
}
