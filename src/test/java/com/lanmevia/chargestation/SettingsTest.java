/*
 * Robolectric tests, running with native graphics, drive the settings screen and the pages it
 * opens, the update check and the background download service, the about and QR-code pages with
 * sharing, and the home-charger request form. Each test logs in the same user first, and
 * ChargeStationURL.workNetMode is reset afterwards because the server-picker test changes it.
 * Helpers open screens from the "me" tab, wait for an AlertDialog by its message, collect Snackbar
 * texts by walking the view tree, and trap System.exit through a temporary SecurityManager. Tests
 * change backend state (a newer version, cleared sessions, an unreachable backend) before tapping,
 * then check dialogs, notifications, files and the records the backend holds.
 */
package com.lanmevia.chargestation;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Process;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.lanmevia.chargestation.activity.assist.ActivityAbout;
import com.lanmevia.chargestation.activity.assist.ActivityHelp;
import com.lanmevia.chargestation.activity.assist.ActivityIntroduction;
import com.lanmevia.chargestation.activity.assist.ActivityLicense;
import com.lanmevia.chargestation.activity.assist.ActivityPrivacy;
import com.lanmevia.chargestation.activity.assist.ActivityQrCode;
import com.lanmevia.chargestation.activity.assist.ActivitySetting;
import com.lanmevia.chargestation.activity.user.ActivityBuildPile;
import com.lanmevia.chargestation.activity.user.ActivityLogin;
import com.lanmevia.chargestation.api.ChargeStationURL;
import com.lanmevia.chargestation.service.UpdateService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.security.Permission;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipInputStream;

import standin.backend.State;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Settings, update check and download, about, QR code and share, the home-charger request. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // real pixels: the QR code is decoded from the saved JPEG
public class SettingsTest extends OnStandInBackend {

    /**
     * Phone number of the logged-in user; the request form must prefill it, and the backend must
     * store it with the request.
     */
    private static final String ZHANG = "13800138000";


    @Before
    public void setUp() throws Exception {
        // Each test starts logged in; tests that need a logged-out state clear the server sessions
        // themselves.
        AppRunner.logIn(ZHANG, "123456");
    }

    @After
    public void tearDown() {
        // workNetMode is static and the server-picker test changes it, so it is reset to keep
        // later tests on mode 0.
        ChargeStationURL.workNetMode = 0;
    }

    // ---- helpers ----

    /** MainActivity with the "me" tab shown, as the tab bar shows it. */
    private MainActivity meTab() {
        // Builds MainActivity directly, taps the "me" radio button, and allows 500 ms of queued
        // work so that the tab's rows exist before a caller clicks them.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)).setup().get();
        ((RadioButton) main.findViewById(R.id.radio_main_me)).performClick();
        AppRunner.runFor(500);
        return main;
    }

    private <T extends Activity> T openFromMeTab(int row, Class<T> screen) {
        MainActivity main = meTab();
        main.findViewById(row).performClick();
        return AppRunner.follow(main, screen);
    }

    private static <T extends Activity> T tap(Activity from, int id, Class<T> screen) {
        // Clicks a view and follows into the screen it opens, typed to the class the caller
        // expects.
        from.findViewById(id).performClick();
        return AppRunner.follow(from, screen);
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** The message of the latest dialog, once one with a message is up. */
    private static AlertDialog waitForDialog(String message) {
        // Only a showing AlertDialog whose message matches exactly counts. Earlier dialogs remain
        // known to ShadowDialog, so the latest one is checked again on every poll.
        AppRunner.waitUntil("the dialog " + message, () -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d instanceof AlertDialog && d.isShowing()
                    && message.equals(((TextView) d.findViewById(android.R.id.message)).getText().toString());
        });
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static void press(AlertDialog dialog, int which) {
        // The 100 ms run lets the button's handler and any dialog it posts take effect before the
        // next assertion.
        dialog.getButton(which).performClick();
        AppRunner.runFor(100);
    }

    /** The texts of the Snackbars on the screen. */
    private static List<String> snackbars(Activity screen) {
        // The 500 ms delay lets a Snackbar posted by the last tap attach. Texts are returned in
        // tree order, and callers that want the newest take the last one.
        AppRunner.runFor(500);
        List<String> out = new ArrayList<>();
        for (View v : views(screen.getWindow().getDecorView())) {
            if (v.getId() == android.support.design.R.id.snackbar_text) out.add(((TextView) v).getText().toString());
        }
        return out;
    }

    private static List<View> views(View root) {
        // Depth-first, root first, so every descendant of the decor view is visited once.
        List<View> out = new ArrayList<>();
        out.add(root);
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) out.addAll(views(((ViewGroup) root).getChildAt(i)));
        }
        return out;
    }

    private static String loadedPage(Activity screen, int webview) {
        return shadowOf((WebView) screen.findViewById(webview)).getLastLoadedUrl();
    }

    /** The page is one of the app's assets. */
    private void assertAsset(String url) throws Exception {
        assertTrue(url, url.startsWith("file:///android_asset/"));
        // Opening the asset throws if the file is absent, failing the test. The stream is closed
        // at once because only its existence matters.
        app.getAssets().open(url.substring("file:///android_asset/".length())).close();
    }

    /** What System.exit was called with while the action ran (the looper included), null if not. */
    private static Integer exitStatus(Runnable action) {
        // The exit status travels as a SecurityException, which is a RuntimeException. It can
        // therefore pass through code that does not declare checked exceptions, and it is found
        // later by walking the causes.
        class Exit extends SecurityException {
            final int status;

            Exit(int status) {
                this.status = status;
            }
        }
        SecurityManager before = System.getSecurityManager();
        // Every permission check is allowed, so this manager only intercepts exit. checkExit
        // throws instead of letting the JVM stop.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkPermission(Permission perm, Object context) {
            }

            @Override
            public void checkExit(int status) {
                throw new Exit(status);
            }
        });
        try {
            action.run();
            // The 200 ms run catches an exit that is posted to the looper rather than made inside
            // the click.
            AppRunner.runFor(200);
            return null;
        } catch (RuntimeException e) {
            // The Exit may be wrapped by the code that ran the action, so the whole cause chain is
            // searched. Any other exception is rethrown unchanged.
            for (Throwable t = e; t != null; t = t.getCause()) {
                if (t instanceof Exit) return ((Exit) t).status;
            }
            throw e;
        } finally {
            // The previous manager is restored even on failure, so later code is not left unable
            // to exit.
            System.setSecurityManager(before);
        }
    }

    private void newVersion(int forceFlag) {
        State.Version v = backend.state().version;
        // One above the running code, for example 450 becomes 451. That value reappears in the
        // downloaded file's version.properties.
        v.code = app.getApplicationVersionCode() + 1;
        v.name = "2.6.4";
        v.path = "/download/chargestation-2.6.4.apk";
        // forceFlag 0 offers an optional update and 1 a forced one, as the two update tests show.
        v.forceFlag = forceFlag;
    }

    // ---- the jobs ----

    @Test
    public void settingsShowsVersionClearsCacheOpensHelpLicenceAboutAndExits() throws Exception {
        File tile = new File(app.getExternalCacheDir(), "map/tile.bin");
        tile.getParentFile().mkdirs();
        // 1,500,000 bytes shows as "1.50MB" below, so a megabyte here is 1,000,000 bytes; dividing
        // by 1,048,576 would give 1.43.
        Files.write(tile.toPath(), new byte[1_500_000]);
        ActivitySetting settings = openFromMeTab(R.id.layout_setting, ActivitySetting.class);
        assertEquals("当前版本：V2.6.3", text(settings, R.id.activity_setting_textview_version));
        assertEquals("1.50MB", text(settings, R.id.activity_setting_textview_cache_size));
        assertEquals(View.GONE, settings.findViewById(R.id.layout_share).getVisibility());

        settings.findViewById(R.id.layout_cache).performClick();
        press(waitForDialog("你确定要删除缓存吗？"), DialogInterface.BUTTON_POSITIVE);
        waitForDialog("操作完成！");
        AppRunner.runFor(1000);
        // The "done" dialog is gone after a second, without any press.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(tile.exists());
        assertEquals("0.00MB", text(settings, R.id.activity_setting_textview_cache_size));

        String help = loadedPage(tap(settings, R.id.layout_operation, ActivityHelp.class), R.id.webview);
        assertEquals("file:///android_asset/help/index.html", help);
        assertAsset(help);
        String licence = loadedPage(tap(settings, R.id.layout_license, ActivityLicense.class), R.id.mywebview);
        assertEquals("file:///android_asset/license/main.html", licence);
        assertAsset(licence);
        tap(settings, R.id.layout_about, ActivityAbout.class); // dg_znyd: the about page, not the introduction

        shadowOf(app).clearNextStartedActivities(); // the map's permission request
        settings.findViewById(R.id.activity_setting_textview_exit).performClick();
        AlertDialog exit = waitForDialog("你确定要退出应用？");
        press(exit, DialogInterface.BUTTON_NEGATIVE);
        assertFalse(exit.isShowing());
        // Cancelling the exit dialog dismisses it and starts nothing.
        assertNull(shadowOf(settings).getNextStartedActivity());
        settings.findViewById(R.id.activity_setting_textview_exit).performClick();
        AlertDialog sure = waitForDialog("你确定要退出应用？");
        assertEquals(Integer.valueOf(0), exitStatus(() -> sure.getButton(DialogInterface.BUTTON_POSITIVE).performClick()));
        Intent home = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_MAIN, home.getAction());
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
        // Confirming calls System.exit(0), starts the home screen, and kills the app's own
        // process.
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void hiddenServerPickerStoresTheChoiceAndLogsOutWhileRequestsStayOnTheStandIn() {
        ActivitySetting settings = openFromMeTab(R.id.layout_setting, ActivitySetting.class);
        assertEquals(View.GONE, settings.findViewById(R.id.layout_server).getVisibility());
        settings.findViewById(R.id.layout_server).performClick(); // the row is kept hidden: only its listener reaches the dialog
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        // The picker offers 8 servers. Choosing index 2 stores mode 2 and logs the user out.
        assertEquals(8, picker.getListView().getAdapter().getCount());
        picker.getListView().performItemClick(null, 2, 2);
        waitForDialog("服务器已更改，请退出APP重新进入刷新数据");
        assertEquals(2, app.getWorkNetMode());
        assertFalse(app.isLogin());

        int asked = backend.requests("/app/app/V1.0/getVersion");
        settings.findViewById(R.id.layout_version).performClick();
        waitForDialog("已经是最新版本了");
        // Although mode 2 is stored, the root URL still resolves to the test backend, and the
        // version request is counted there.
        assertEquals(backend.url(), ChargeStationURL.getRootURL());
        assertEquals(asked + 1, backend.requests("/app/app/V1.0/getVersion"));
    }

    @Test
    public void newerVersionIsDownloadedInTheBackgroundWithItsNotification() throws Exception {
        newVersion(0);
        ActivitySetting settings = openFromMeTab(R.id.layout_setting, ActivitySetting.class);
        shadowOf(app).clearStartedServices(); // the map's location service
        settings.findViewById(R.id.layout_version).performClick();
        AlertDialog offer = waitForDialog("发现新版本V2.6.4,你现在要更新新版本吗?");
        press(offer, DialogInterface.BUTTON_NEUTRAL); // 后台更新

        Intent start = shadowOf(settings).getNextStartedService();
        assertEquals(UpdateService.class.getName(), start.getComponent().getClassName());
        // The download URL is the backend root followed by the version's path.
        assertEquals(backend.url() + "/download/chargestation-2.6.4.apk", start.getStringExtra("apk_url"));
        // The test creates and starts the service itself from the captured intent, with flags 0
        // and start id 1.
        Robolectric.buildService(UpdateService.class, start).create().startCommand(0, 1);
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        AppRunner.waitUntil("the download to finish", () -> {
            // Notification 124 is polled until its title reports completion. The text then reports
            // 100%.
            Notification n = shadowOf(nm).getNotification(124);
            return n != null && "下载完成".equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE)));
        });
        assertEquals("下载完成,已下载100%", shadowOf(nm).getNotification(124).extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        File apk = new File(app.getExternalFilesDir(null), "ChargeStation.apk");
        // The downloaded file is a zip whose first entry holds the version data that newVersion
        // set.
        try (ZipInputStream zip = new ZipInputStream(new FileInputStream(apk))) {
            assertEquals("version.properties", zip.getNextEntry().getName());
            String props = new java.util.Scanner(zip, "UTF-8").useDelimiter("\\A").next();
            assertEquals("versionCode=451\nversionName=2.6.4\n", props);
        }
        Intent install = shadowOf(app).getNextStartedActivity();
        // Completion opens the downloaded file with the package-archive MIME type.
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
    }

    @Test
    public void updateCheckSaysNewestEndsTheAppOnACancelledForcedUpdateAndReportsANetworkError() throws Exception {
        ActivitySetting settings = openFromMeTab(R.id.layout_setting, ActivitySetting.class);
        settings.findViewById(R.id.layout_version).performClick();
        press(waitForDialog("已经是最新版本了"), DialogInterface.BUTTON_POSITIVE);

        newVersion(1);
        settings.findViewById(R.id.layout_version).performClick();
        AlertDialog forced = waitForDialog("发现新版本V2.6.4,为了不影响你的正常使用,请立即更新.");
        // Cancelling a forced update ends the app with status 0.
        assertEquals(Integer.valueOf(0), exitStatus(() -> forced.getButton(DialogInterface.BUTTON_NEGATIVE).performClick()));

        // The returned Runnable restores the backend and is run once the network error has been
        // seen.
        Runnable back = backendUnreachable();
        settings.findViewById(R.id.layout_version).performClick();
        waitForDialog("网络异常，无法获取新版本信息");
        back.run();
    }

    @Test
    public void aboutOpensLicencePrivacyAndIntroductionAndShowsTheVersionOnTheSeventhTap() throws Exception {
        ActivitySetting settings = openFromMeTab(R.id.layout_setting, ActivitySetting.class);
        ActivityAbout about = tap(settings, R.id.layout_about, ActivityAbout.class);
        String licence = loadedPage(tap(about, R.id.textview_license, ActivityLicense.class), R.id.mywebview);
        assertEquals("file:///android_asset/license/main.html", licence);
        String privacy = loadedPage(tap(about, R.id.textview_pravicy, ActivityPrivacy.class), R.id.mywebview);
        assertEquals("file:///android_asset/license/userPrivacy.html", privacy);
        String intro = loadedPage(tap(about, R.id.textview_introduction, ActivityIntroduction.class), R.id.webview);
        assertEquals("file:///android_asset/about/index.html", intro);
        assertAsset(privacy);
        assertAsset(intro);

        int toasts = ShadowToast.shownToastCount();
        // Six taps show no toast, only a Snackbar. The seventh shows the full version with its
        // code, 450.
        for (int i = 0; i < 6; i++) {
            about.findViewById(R.id.textview_help).performClick();
        }
        assertEquals(toasts, ShadowToast.shownToastCount());
        assertTrue(snackbars(about).contains("暂不支持"));
        AppRunner.expectToast("当前版本：V2.6.3.450", () -> about.findViewById(R.id.textview_help).performClick());
    }

    @Test
    public void qrCodePageShowsAndSavesTheAppLinkAndSharesToWeChatAndQq() throws Exception {
        ActivityAbout about = tap(openFromMeTab(R.id.layout_setting, ActivitySetting.class), R.id.layout_about, ActivityAbout.class);
        ActivityQrCode qr = tap(about, R.id.textview_share, ActivityQrCode.class);

        Bitmap shown = ((BitmapDrawable) ((ImageView) qr.findViewById(R.id.qr_code_image)).getDrawable()).getBitmap();
        assertEquals(800, shown.getWidth());
        int[] pixels = new int[800 * 800];
        shown.getPixels(pixels, 0, 800, 0, 0, 800, 800);
        // The 800×800 bitmap is decoded with ZXing, which needs real pixels and so the native
        // graphics mode.
        String link = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(800, 800, pixels)))).getText();
        assertEquals(ActivityQrCode.QR_CODE, link);
        assertTrue(link, link.matches("http://127\\.0\\.0\\.1:\\d+/appinfos\\.do\\?sn=0"));
        byte[] saved = Files.readAllBytes(new File(app.getFilesDir(), "qr_for_server.jpg") /* no external storage is mounted here */.toPath());
        // A JPEG file begins with the bytes 0xFF 0xD8.
        assertArrayEquals(new byte[]{(byte) 0xff, (byte) 0xd8}, new byte[]{saved[0], saved[1]}); // a JPEG

        qr.findViewById(R.id.imageview_menu_2).performClick();
        Dialog share = ShadowDialog.getLatestDialog();
        assertTrue(share.isShowing());
        // With neither WeChat nor QQ installed, each share target answers with a toast.
        AppRunner.expectToast("您还未安装微信客户端", () -> share.findViewById(R.id.share_wechat).performClick());
        AppRunner.expectToast("您还未安装微信客户端", () -> share.findViewById(R.id.share_friends).performClick());
        AppRunner.expectToast("onError: 您还未安装QQ客户端，无法分享", () -> share.findViewById(R.id.share_qq).performClick());
    }

    @Test
    public void homeChargerRequestIsRetriedAfterAFailureAndHeldByTheBackend() throws Exception {
        ActivityBuildPile form = openFromMeTab(R.id.layout_get_pile, ActivityBuildPile.class);
        // The phone field is prefilled with the logged-in user's number.
        assertEquals(ZHANG, text(form, R.id.edittext_gp_phone));
        ((EditText) form.findViewById(R.id.edittext_gp_name)).setText("张伟");
        ((EditText) form.findViewById(R.id.edittext_gp_email)).setText("zhangwei@example.com");
        ((EditText) form.findViewById(R.id.edittext_gp_remark)).setText("小区地下车库B2-117，有固定车位和220V电源");

        Runnable back = backendUnreachable();
        form.findViewById(R.id.textview_submit).performClick();
        AppRunner.waitUntil("the failure", () -> snackbars(form).contains("提交失败！"));
        back.run();
        View retry = null;
        // Retry is the Snackbar's action view; the last match in tree order is kept.
        for (View v : views(form.getWindow().getDecorView())) {
            if (v.getId() == android.support.design.R.id.snackbar_action) retry = v;
        }
        assertEquals("重试", ((TextView) retry).getText().toString());
        retry.performClick();
        press(waitForDialog("提交成功！"), DialogInterface.BUTTON_POSITIVE);
        assertTrue(form.isFinishing());

        // Only one request is held, so the failed attempt stored nothing.
        assertEquals(1, backend.state().pileRequests.size());
        State.PileRequest held = backend.state().pileRequests.get(0);
        assertEquals(1001, held.userId);
        assertEquals("张伟", held.name);
        assertEquals("zhangwei@example.com", held.email);
        assertEquals(ZHANG, held.phone);
        assertEquals("小区地下车库B2-117，有固定车位和220V电源", held.remark);
    }

    @Test
    public void homeChargerRequestRefusesEmptyOrBadFieldsAndAnExpiredLogin() {
        ActivityBuildPile form = openFromMeTab(R.id.layout_get_pile, ActivityBuildPile.class);
        // Each case sets all four fields, submits, and expects the newest Snackbar text. The phone
        // case has 10 digits, and the remark cases cover empty and 301 characters.
        String[][] cases = {
                // name, email, phone, remark, the Snackbar
                {"", "a@b.cn", ZHANG, "车位", "请输入正确的名称！"},
                {"张伟", "", ZHANG, "车位", "请输入正确的邮箱！"},
                {"张伟", "a@b.cn", "1380013800", "车位", "请输入正确的手机号码！"},
                {"张伟", "a@b.cn", ZHANG, "", "附加信息不能为空且长度不能超过300！"},
                {"张伟", "a@b.cn", ZHANG, new String(new char[301]).replace('\0', '车'), "附加信息不能为空且长度不能超过300！"},
        };
        int[] fields = {R.id.edittext_gp_name, R.id.edittext_gp_email, R.id.edittext_gp_phone, R.id.edittext_gp_remark};
        for (String[] c : cases) {
            for (int i = 0; i < fields.length; i++) ((EditText) form.findViewById(fields[i])).setText(c[i]);
            form.findViewById(R.id.textview_submit).performClick();
            List<String> shown = snackbars(form);
            assertEquals(c[4], shown.get(shown.size() - 1));
        }
        // None of the rejected forms reached the server.
        assertEquals(0, backend.requests("/other/buildpile.do"));

        ((EditText) form.findViewById(R.id.edittext_gp_remark)).setText(new String(new char[300]).replace('\0', '车'));
        // A 300-character remark is valid, so the only failure left is the refused session.
        backend.state().sessions.clear(); // the login has run out on the server
        form.findViewById(R.id.textview_submit).performClick();
        press(waitForDialog("登录超时，请重新登录！"), DialogInterface.BUTTON_POSITIVE);
        assertFalse(app.isLogin());
        assertTrue(form.isFinishing());
        assertNotNull(AppRunner.follow(form, ActivityLogin.class));
        // The timeout dialog logs the user out, closes the form, and opens login, and no request
        // is stored.
        assertTrue(backend.state().pileRequests.isEmpty());
    }
}
