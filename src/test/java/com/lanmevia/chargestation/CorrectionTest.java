/*
 * Opens the correction, complaint and new charging point screens directly with the intents the app
 * builds, then checks both the screens and the records the backend keeps. Map and geocoder
 * callbacks are invoked by hand through moveMapTo and geocoded, and photo picking goes through the
 * Gallery provider registered under the media authority. Most tests log in first; their assertions
 * on backend records show which user id each phone number has. The refusal tests check that local
 * validation stops a submit before any request by counting requests per backend path.
 */
package com.lanmevia.chargestation;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.support.design.widget.TextInputLayout;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.services.geocoder.RegeocodeAddress;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.amap.api.services.geocoder.StreetNumber;
import com.lanmevia.chargestation.activity.ActivityCorrectTime;
import com.lanmevia.chargestation.activity.charge.ActivityCorrectContact;
import com.lanmevia.chargestation.activity.charge.ActivityCorrectGeography;
import com.lanmevia.chargestation.activity.pile.ActivityComplainInfo;
import com.lanmevia.chargestation.activity.pile.ActivityPointHistory;
import com.lanmevia.chargestation.activity.pile.ActivityPointMsg;
import com.lanmevia.chargestation.activity.user.ActivityPointCollection;
import com.lanmevia.chargestation.amap.base.BaseMapGeographyActivity;
import com.lanmevia.chargestation.api.ChargeStationAPI;
import com.lanmevia.chargestation.bean.JsonHistory;
import com.lanmevia.chargestation.bean.JsonHistoryList;
import com.lanmevia.chargestation.net.EHttpResponse;
import com.lanmevia.chargestation.util.GsonUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import standin.backend.State;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Corrections and complaints about a station (opened as FragmentPointDetail's dialogs open them),
 * the old opening-time screen, and new charging points: my uploads, picking the position, the
 * form with its photos.
 */
@RunWith(RobolectricTestRunner.class)
public class CorrectionTest extends OnStandInBackend {


    /** The intent FragmentPointDetail's 纠错 and 投诉 dialogs build: "Id" is the station. */
    private static Intent fromPointDetail(Class<? extends Activity> screen, int stationId) {
        Intent intent = new Intent();
        intent.putExtra("Id", stationId);
        intent.setClass(RuntimeEnvironment.getApplication(), screen);
        return intent;
    }

    private static Intent complaint(int stationId, String title, int type) {
        // Adds the toolbar title and the complaint type, which the backend stores as the
        // complaint's item: type 3 becomes item 3.
        Intent intent = fromPointDetail(ActivityComplainInfo.class, stationId);
        intent.putExtra("key_title", title);
        intent.putExtra("key_complain_type", type);
        return intent;
    }

    private static <T extends Activity> T open(Class<T> screen, Intent intent) {
        // setup runs create, start, post-create, resume and visible, so views are laid out and any
        // requests the screen sends on start are under way.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Taps the visible view that shows the text, e.g. a radio button. */
    private static void tap(View root, String text) {
        ArrayList<View> found = new ArrayList<>();
        // FIND_VIEWS_WITH_TEXT matches any text that contains the word, ignoring case, so "对外开放"
        // also finds "不对外开放"; the equality check below clicks only the exact label, the first in
        // the order found.
        root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        for (View v : found) {
            if (((TextView) v).getText().toString().equals(text)) {
                v.performClick();
                return;
            }
        }
        // Fails the test rather than tapping nothing.
        throw new AssertionError("no view shows " + text);
    }

    private static List<String> dialogTexts() {
        Dialog d = ShadowDialog.getLatestDialog();
        // Empty when no dialog is up or the latest one was dismissed, so waits keep polling.
        return d == null || !d.isShowing() ? new ArrayList<String>() : AppRunner.texts(d.getWindow().getDecorView());
    }

    /** The map engine reports the camera moved and settled there (it does not run here). */
    private static void moveMapTo(BaseMapGeographyActivity screen, double lat, double lng) {
        // Zoom 16 with no tilt or bearing; both callbacks are sent, change first and then finish.
        CameraPosition position = new CameraPosition(new LatLng(lat, lng), 16, 0, 0);
        screen.onCameraChange(position);
        screen.onCameraChangeFinish(position);
    }

    /** What AMap's reverse geocoder answers for the position, as it calls the screen back. */
    private static void geocoded(BaseMapGeographyActivity screen, String province, String city, String district, String street) {
        RegeocodeAddress address = new RegeocodeAddress();
        // The formatted address is the four parts joined, e.g. "广东省深圳市南山区科技南十二路2号"; the township
        // is fixed and the street number empty.
        address.setFormatAddress(province + city + district + street);
        address.setProvince(province);
        address.setCity(city);
        address.setDistrict(district);
        address.setTownship("粤海街道");
        address.setStreetNumber(new StreetNumber());
        // No query object is passed, only the address.
        screen.onRegeocodeSearched(new RegeocodeResult(null, address), 1000);
    }

    @Test
    public void phoneCorrectionIsSentAndKeptForTheStation() {
        AppRunner.logIn("13800138000", "123456");
        ActivityCorrectContact screen = open(ActivityCorrectContact.class, fromPointDetail(ActivityCorrectContact.class, 101));
        type(screen, R.id.edittext_input, "0755-86001234");
        screen.findViewById(R.id.textview_ok).performClick();
        AppRunner.waitUntil("the answer", screen::isFinishing);

        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
        State.Correction c = backend.state().corrections.get(0);
        // 13800138000 is user 1001, and the number is stored as typed, dash included.
        assertEquals(Arrays.asList(1001, 101, "0755-86001234"), Arrays.asList(c.userId, c.stationId, c.phone));
    }

    @Test
    public void positionCorrectionNeedsTheGeocodedAddressThenSendsThePosition() {
        AppRunner.logIn("13800138000", "123456");
        ActivityCorrectGeography screen = open(ActivityCorrectGeography.class, fromPointDetail(ActivityCorrectGeography.class, 102));
        moveMapTo(screen, 22.531234, 113.943512);
        // Six decimals of the position appear unrounded in the longitude and latitude texts.
        assertEquals("经度：113.943512", text(screen, R.id.textview_lng));
        assertEquals("纬度：22.531234", text(screen, R.id.textview_lat));
        // no network for AMap's geocoder here: its failure leaves the address unknown
        AppRunner.runFor(1000);
        assertEquals("获取当前地址中…", text(screen, R.id.textview_address));
        // Submitting while the address is still unknown shows a failure dialog.
        screen.findViewById(R.id.textview_submit).performClick();
        assertEquals(Arrays.asList("处理失败", "请先获取正确的地理信息！"), dialogTexts());
        ShadowDialog.getLatestDialog().dismiss();

        geocoded(screen, "广东省", "深圳市", "南山区", "科技南十二路2号");
        assertEquals("广东省深圳市南山区科技南十二路2号", text(screen, R.id.textview_address));
        screen.findViewById(R.id.textview_submit).performClick();
        AppRunner.waitUntil("the success dialog", () -> dialogTexts().contains("提交成功"));
        assertEquals(Arrays.asList("提交成功", "感谢你的大力支持！"), dialogTexts());

        State.Correction c = backend.state().corrections.get(0);
        // The record takes district plus street as its address, without province and city, while
        // the screen showed the full formatted text.
        assertEquals(Arrays.asList(102, 22.531234, 113.943512, "广东省", "深圳市", "南山区", "南山区科技南十二路2号"),
                Arrays.asList(c.stationId, c.lat, c.lng, c.province, c.city, c.district, c.address));
        // Dismissing the success dialog closes the screen.
        ShadowDialog.getLatestDialog().dismiss();
        AppRunner.waitUntil("the screen to close with the dialog", screen::isFinishing);
    }

    @Test
    public void complaintIsSentWithItsTypeAndText() {
        AppRunner.logIn("13912345678", "abc12345");
        // 13912345678 is user 1002; the typed text becomes the complaint's info.
        ActivityComplainInfo screen = open(ActivityComplainInfo.class, complaint(201, "费用不合理", 3));
        assertTrue(AppRunner.texts(screen.findViewById(R.id.tj_toolbar2)).contains("费用不合理"));
        type(screen, R.id.edittext_complain_other, "服务费比标价高");
        screen.findViewById(R.id.textview_submit).performClick();
        AppRunner.waitUntil("the answer", screen::isFinishing);

        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
        State.Complaint c = backend.state().complaints.get(0);
        assertEquals(Arrays.asList(1002, 201, 3, "服务费比标价高"), Arrays.asList(c.userId, c.stationId, c.item, c.info));
    }

    @Test
    public void oldOpeningTimeScreenStartsWithItsChoices() {
        ActivityCorrectTime screen = open(ActivityCorrectTime.class, fromPointDetail(ActivityCorrectTime.class, 101));
        List<String> texts = AppRunner.texts(screen.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("营业时间纠错", "当前开放时间：", "对外开放", "内部使用", "其他", "提交")));
        // Choosing an option and typing hours must not change the screen's state on OK.
        tap(screen.getWindow().getDecorView(), "内部使用");
        type(screen, R.id.edittext_point_open_time, "08:00-22:00");
        // its OK has no server call in the code: the screen stays as it is
        screen.findViewById(R.id.textview_ok).performClick();
        assertFalse(screen.isFinishing());
    }

    /** The phone's gallery (a device service): the photos a user can pick, by content URI. */
    public static class Gallery extends ContentProvider {
        /**
         * Filled by pickPhoto and read by the provider below, keyed by content URI.
         */
        static final Map<Uri, File> PHOTOS = new HashMap<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // One row holding the file's path under MediaStore's DATA column; a URI not in PHOTOS
            // fails with NullPointerException.
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            cursor.addRow(new Object[]{PHOTOS.get(uri).getPath()});
            return cursor;
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            // Opens the stored file read only.
            return ParcelFileDescriptor.open(PHOTOS.get(uri), ParcelFileDescriptor.MODE_READ_ONLY);
        }

        @Override
        public String getType(Uri uri) {
            // Every URI reports JPEG.
            return "image/jpeg";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Writes are not supported: insert returns null, and delete and update change zero
            // rows.
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** Taps photo slot n of the form and picks a photo of the given size in the gallery. */
    private static byte[] pickPhoto(ActivityPointMsg form, int slot, int size) throws IOException {
        // The first two bytes are the JPEG start marker FF D8; the rest are i × slot cut to a
        // byte, so each slot's photo differs, e.g. byte 2 of slot 3 is 6.
        byte[] bytes = new byte[size];
        bytes[0] = (byte) 0xff;
        bytes[1] = (byte) 0xd8;
        for (int i = 2; i < size; i++) bytes[i] = (byte) (i * slot);
        // Saved in the form's cache directory as DCIM_<slot>.jpg.
        File file = new File(form.getCacheDir(), "DCIM_" + slot + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(bytes);
        }
        // A media store URI with the slot as its id, which the Gallery provider resolves.
        Uri uri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(slot));
        Gallery.PHOTOS.put(uri, file);
        // slot runs from 1 to 3 and indexes this array from zero.
        int[] slots = {R.id.image_point_pic1, R.id.image_point_pic2, R.id.image_point_pic3};
        form.findViewById(slots[slot - 1]).performClick();
        // The image view starts a chooser for a result; its intent is popped and answered with
        // RESULT_OK and the photo's URI.
        Intent chooser = Shadows.shadowOf(form).getNextStartedActivityForResult().intent;
        Shadows.shadowOf(form).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(uri));
        return bytes;
    }

    @Test
    public void newPointFromMyUploadsIsSentWithItsPhotosAndListed() throws Exception {
        // Registers Gallery under the media authority, the one MediaStore's content URIs use.
        Robolectric.buildContentProvider(Gallery.class).create("media");
        AppRunner.logIn("13800138000", "123456");
        ActivityController<ActivityPointHistory> uploads = Robolectric.buildActivity(ActivityPointHistory.class,
                new Intent(RuntimeEnvironment.getApplication(), ActivityPointHistory.class)).setup();
        final ActivityPointHistory history = uploads.get();
        // A user with no uploads sees the empty layout first.
        AppRunner.waitUntil("the empty list", () -> history.findViewById(R.id.layout_empty).getVisibility() == View.VISIBLE);
        assertTrue(AppRunner.texts(history.findViewById(R.id.layout_empty)).contains("你还没有上传过充电点"));
        history.findViewById(R.id.textview_new).performClick();

        ActivityPointCollection pick = AppRunner.follow(history, ActivityPointCollection.class);
        moveMapTo(pick, 22.540503, 113.934528);
        pick.findViewById(R.id.textview_ok).performClick(); // no address yet: nothing opens
        assertNull(Shadows.shadowOf(pick).getNextStartedActivity());
        geocoded(pick, "广东省", "深圳市", "南山区", "科技南十二路2号");
        pick.findViewById(R.id.textview_ok).performClick();

        ActivityPointMsg form = AppRunner.follow(pick, ActivityPointMsg.class);
        // The form gets the picked position and the geocoded parts from the pick screen; the
        // address field holds the street only.
        assertEquals("纬度：22.540503    经度：113.934528", text(form, R.id.textview_lat_lng));
        assertEquals("广东省  深圳市  南山区", text(form, R.id.textview_province_city_country));
        assertEquals("科技南十二路2号", text(form, R.id.edittext_address));
        View root = form.getWindow().getDecorView();
        type(form, R.id.edittext_point_name, "科技园停车场充电站");
        for (String choice : new String[]{"对外开放", "地下车位", "收费", "按电量", "特来电"}) tap(root, choice);
        // Opening the slow block and adding twice makes two slow guns, and one fast gun is added
        // below, giving counts {2, 1, 0}.
        form.findViewById(R.id.layout_slow_title).performClick();
        form.findViewById(R.id.imageview_slow_add).performClick();
        form.findViewById(R.id.imageview_slow_add).performClick();
        form.findViewById(R.id.radiobutton_slow_ac).performClick();
        // Only the slow price is typed, so the fast price is sent empty.
        type(form, R.id.edittext_slow_priceinfo, "1.2元/度");
        form.findViewById(R.id.layout_fast_title).performClick();
        form.findViewById(R.id.imageview_fast_add).performClick();
        form.findViewById(R.id.radiobutton_fast_dc).performClick();
        type(form, R.id.edittext_phone, "0755-26001234");
        type(form, R.id.edittext_ramark, "B2层电梯口");
        // Photos go in slots 1 and 3, so slot 2 stays empty and images[1] null.
        byte[] photo1 = pickPhoto(form, 1, 3000);
        byte[] photo3 = pickPhoto(form, 3, 5000);
        assertEquals(View.VISIBLE, form.findViewById(R.id.imageview_delete_1).getVisibility());
        form.findViewById(R.id.textview_submit).performClick();
        AppRunner.waitUntil("the success dialog", () -> dialogTexts().contains("提交成功！"));

        State.NewPoint p = backend.state().newPoints.get(0);
        assertEquals(Arrays.asList(1001, "科技园停车场充电站", 22.540503, 113.934528, "广东省", "深圳市", "南山区", "科技南十二路2号"),
                Arrays.asList(p.userId, p.name, p.lat, p.lng, p.province, p.city, p.county, p.address));
        // Open to all gives isOpening true and paid gives isFree false; the other numbers are the
        // values the form sends for the chosen parking type, settlement and operator.
        assertEquals(Arrays.asList(true, 2, false, 1, 6, true, "0755-26001234", "B2层电梯口"),
                Arrays.asList(p.isOpening, p.parkingType, p.isFree, p.chargeMethod, p.operatorId, p.isEnable, p.contactNum, p.notes));
        assertArrayEquals(new int[]{2, 1, 0}, p.counts);
        assertArrayEquals(new int[]{2, 1, 0}, p.chargeModels); // slow AC, fast DC
        assertEquals(Arrays.asList("1.2元/度", ""), Arrays.asList(p.prices[0], p.prices[1]));
        // Each sent image name keys the bytes the backend stored, which must equal the bytes
        // picked.
        assertArrayEquals(photo1, backend.state().uploads.get(p.images[0]));
        assertNull(p.images[1]);
        assertArrayEquals(photo3, backend.state().uploads.get(p.images[2]));

        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
        // The dialog's positive button closes the form.
        AppRunner.waitUntil("the form to close", form::isFinishing);
        // Pausing and resuming the history screen makes it load the list again, now with the new
        // point.
        uploads.pause().resume(); // back on my uploads, which load again
        final ListView list = (ListView) history.findViewById(R.id.listview);
        AppRunner.waitUntil("the row", () -> list.getChildCount() == 1);
        View row = list.getChildAt(0);
        // The row shows the backend's time string, an address of province, city and street without
        // the district, and the in-review icon.
        assertEquals(p.time, ((TextView) row.findViewById(R.id.textview_time)).getText().toString());
        assertEquals("广东省深圳市科技南十二路2号", ((TextView) row.findViewById(R.id.textview_point_address)).getText().toString());
        assertEquals(R.drawable.ico_verify_in, Shadows.shadowOf(((ImageView) row.findViewById(R.id.imageview_status)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void editingASubmittedPointDeletesItsPhotoAtOnce() throws Exception {
        AppRunner.logIn("13800138000", "123456");
        // A point of user 1001 with one slow gun and one stored photo.
        State.NewPoint p = new State.NewPoint();
        p.id = 7;
        p.userId = 1001;
        p.name = "前海停车场";
        p.counts[0] = 1;
        p.images[0] = "upload/otherpile/7/1_a.jpg";
        backend.state().newPoints.add(p);
        backend.state().uploads.put(p.images[0], new byte[]{(byte) 0xff, (byte) 0xd8, 1, 2});
        // the point as the list answer gives it (nothing in the app opens the form to edit)
        final JsonHistory[] mine = new JsonHistory[1];
        // The answer is parsed by the app's own bean classes; the one-slot array carries the
        // parsed point out of the callback.
        ChargeStationAPI.getMyUploadPoints(new EHttpResponse() {
            @Override
            public void onEResponse(String response) {
                mine[0] = GsonUtils.toBean(JsonHistoryList.class, response).otherPiles.get(0);
            }
        });
        AppRunner.waitUntil("my points", () -> mine[0] != null);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityPointMsg.class);
        // key_model 1 opens the form on an existing point; the last test uses 0 for a new one.
        intent.putExtra("key_model", 1);
        intent.putExtra(JsonHistory.KEY, mine[0]);
        ActivityPointMsg form = open(ActivityPointMsg.class, intent);
        assertEquals("前海停车场", text(form, R.id.edittext_point_name));
        // There is no second photo, so its delete button is hidden.
        assertEquals(View.GONE, form.findViewById(R.id.imageview_delete_2).getVisibility());

        // Deleting the first photo and confirming removes it from the backend at once, before any
        // submit.
        form.findViewById(R.id.imageview_delete_1).performClick();
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
        AppRunner.waitUntil("the photo to be deleted", () -> p.images[0] == null);
        assertTrue(backend.state().uploads.isEmpty());
        assertEquals(View.GONE, form.findViewById(R.id.imageview_delete_1).getVisibility());
    }

    @Test
    public void correctionsAndComplaintsRefuseWhatTheyCheck() {
        // not logged in: the server refuses, the screen asks for a login
        ActivityCorrectContact contact = open(ActivityCorrectContact.class, fromPointDetail(ActivityCorrectContact.class, 101));
        type(contact, R.id.edittext_input, "13800138000");
        contact.findViewById(R.id.textview_ok).performClick();
        // Without a login the server refuses and the screen asks to log in again.
        AppRunner.waitUntil("the login dialog", () -> dialogTexts().contains("登录超时，请重新登录！"));

        AppRunner.logIn("13800138000", "123456");
        contact = open(ActivityCorrectContact.class, fromPointDetail(ActivityCorrectContact.class, 101));
        TextInputLayout layout = (TextInputLayout) contact.findViewById(R.id.textInput);
        for (String phone : new String[]{"", "8600123", "0755-860012345"}) { // 0, 7 and 14 characters
            // Clearing the error first means each assertion sees only the error set by this
            // submit.
            layout.setError(null);
            type(contact, R.id.edittext_input, phone);
            contact.findViewById(R.id.textview_ok).performClick();
            assertEquals(phone, "请输入正确的联系方式", String.valueOf(layout.getError()));
        }

        // The other type needs a description and is refused locally with a toast.
        ActivityComplainInfo other = open(ActivityComplainInfo.class, complaint(201, "其他", 5));
        other.findViewById(R.id.textview_submit).performClick();
        assertEquals("此条件下你必须输入描述信息！", ShadowToast.getTextOfLatestToast());

        // Station 999 does not exist, so the server refuses the complaint.
        ActivityComplainInfo unknown = open(ActivityComplainInfo.class, complaint(999, "电桩无法正常使用", 1));
        unknown.findViewById(R.id.textview_submit).performClick();
        AppRunner.waitUntil("the refusal", () -> "充电点不存在".equals(ShadowToast.getTextOfLatestToast()));

        // Only the not-logged-in phone attempt and the unknown-station complaint reached the
        // server; the local refusals sent nothing, and no record was stored.
        assertEquals(1, backend.requests("/other/correct!phone.do"));
        assertEquals(1, backend.requests("/other/correct!complaint.do"));
        assertTrue(backend.state().corrections.isEmpty());
        assertTrue(backend.state().complaints.isEmpty());
    }

    @Test
    public void newPointFormNamesWhatIsMissingAndSendsNothing() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityPointMsg.class);
        intent.putExtra("key_model", 0);
        intent.putExtra(ActivityPointCollection.CHARGE_COLLECTION_ADDRESS, "广东省广州市天河区珠江新城");
        intent.putExtra(ActivityPointCollection.CHARGE_COLLECTION_PROVINCE, "广东省");
        intent.putExtra(ActivityPointCollection.CHARGE_COLLECTION_CITY, "广州市");
        intent.putExtra(ActivityPointCollection.CHARGE_COLLECTION_COUNTRY, "天河区");
        final ActivityPointMsg form = open(ActivityPointMsg.class, intent);
        final View root = form.getWindow().getDecorView();
        // The address field is emptied so the location check follows the name check.
        type(form, R.id.edittext_address, "");
        // Each row pairs the toast the next submit must show with the change that clears it, so
        // the checks are met one by one in the form's order.
        Object[][] steps = {
                {"请填写充电点名称", (Runnable) () -> type(form, R.id.edittext_point_name, "花城汇充电站")},
                {"请填写位置信息", (Runnable) () -> type(form, R.id.edittext_address, "珠江新城")},
                {"请选择开放方式", (Runnable) () -> tap(root, "不对外开放")},
                {"请选择车位类型", (Runnable) () -> tap(root, "地面车位")},
                {"请选择充电结算方式", (Runnable) () -> tap(root, "按次")},
                {"请选择收费方式", (Runnable) () -> tap(root, "免费")},
                {"请选择运营商", (Runnable) () -> tap(root, "个人桩")},
                {"你至少需要填写一项桩位信息", (Runnable) () -> form.findViewById(R.id.imageview_slow_add).performClick()},
                {"慢充信息必须填写完整", (Runnable) () -> {
                    // Choosing the slow gun's type completes the slow block; adding a fast gun
                    // makes that block the next incomplete one.
                    form.findViewById(R.id.radiobutton_slow_dc).performClick();
                    form.findViewById(R.id.imageview_fast_add).performClick();
                }},
                {"快充信息必须填写完整", (Runnable) () -> {
                    // The same for the fast block, after which a super block is added.
                    form.findViewById(R.id.radiobutton_fast_ac).performClick();
                    form.findViewById(R.id.imageview_super_add).performClick();
                }},
                {"超充信息必须填写完整", (Runnable) () -> form.findViewById(R.id.imageview_super_del).performClick()},
        };
        // The loop ends after the last change without submitting again.
        for (Object[] step : steps) {
            form.findViewById(R.id.textview_submit).performClick();
            assertEquals(step[0], ShadowToast.getTextOfLatestToast());
            ((Runnable) step[1]).run();
        }
        // No submit in the loop reached the new point endpoint.
        assertEquals(0, backend.requests("/other/otherpile.do"));
    }
}
