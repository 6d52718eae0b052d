package com.lanmevia.chargestation;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.method.PasswordTransformationMethod;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.lanmevia.chargestation.activity.assist.ActivityLicense;
import com.lanmevia.chargestation.activity.assist.ActivityPrivacy;
import com.lanmevia.chargestation.activity.user.ActivityBusinessLogin;
import com.lanmevia.chargestation.activity.user.ActivityForgetPassword;
import com.lanmevia.chargestation.activity.user.ActivityLogin;
import com.lanmevia.chargestation.activity.user.ActivityMyWallet;
import com.lanmevia.chargestation.activity.user.ActivityPassWordLogin;
import com.lanmevia.chargestation.activity.user.ActivityRegister;
import com.lanmevia.chargestation.activity.user.ActivityResetPassword;
import com.lanmevia.chargestation.activity.user.ActivityUserInfor;
import com.lanmevia.chargestation.api.APIForOkhttp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.net.URL;

import standin.backend.State;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Signing in and passwords: password, SMS and business login, register, forgotten and changed password, a refused token. */
@RunWith(RobolectricTestRunner.class)
public class AuthTest extends OnStandInBackend {

    /** the key every screen loads its captcha image with (and sends with the SMS request). */
    private static final String RANDOM_STR = APIForOkhttp.RANDOM_STR;
    /**
     * Both phones are ones the tests log in with without registering, so the backend must already
     * know them: the common user logs in with 123456 as user 1001, the enterprise account with
     * lvxing2026 as user 2001 with role 1.
     */
    private static final String ZHANG = "13800138000";
    private static final String ENTERPRISE = "13700137000";


    // ---- helpers ----

    private static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    /**
     * Reads a view's current text, for labels such as the countdown on the code button or the
     * phone filled into the reset screen.
     */
    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /**
     * performClick runs the view's click listener at once on the test thread, so a caller must
     * still wait for any network answer the click starts.
     */
    private static void click(Activity screen, int id) {
        screen.findViewById(id).performClick();
    }

    /**
     * Builds a fresh login activity through setup, which takes it through create, start and
     * resume, for tests that begin at the login screen rather than at launch.
     */
    private ActivityLogin loginScreen() {
        return Robolectric.buildActivity(ActivityLogin.class, new Intent(app, ActivityLogin.class)).setup().get();
    }

    /** Taps "get code" and answers the captcha dialog: with the image's text, or with wrong. */
    private void answerCaptcha(Activity screen, String wrong) {
        // The count is taken before the tap so that the wait below ends only on the load this tap
        // causes, not on one from an earlier dialog.
        final int loads = backend.requests("/code");
        click(screen, R.id.button_get_vcode);
        // Waiting on the backend's request count rather than on the dialog means the captcha text
        // already exists on the backend when it is read below.
        AppRunner.waitUntil("the captcha image", () -> backend.requests("/code") > loads);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // With wrong null the answer is the backend's text for RANDOM_STR, the key the screen
        // loads its image with. Passing a string such as abcd submits that instead, so the
        // server's captcha refusal can be tested.
        String answer = wrong != null ? wrong : backend.captcha(RANDOM_STR);
        ((EditText) dialog.findViewById(R.id.edit_vcode)).setText(answer);
        clickOk(dialog);
    }

    /** Taps the positive button of a dialog of either AlertDialog class. */
    private static void clickOk(Dialog dialog) {
        // The two AlertDialog classes share no supertype that declares getButton, so each must be
        // cast on its own before its positive button can be tapped.
        if (dialog instanceof android.support.v7.app.AlertDialog) {
            ((android.support.v7.app.AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        } else {
            ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        }
    }

    /** Gets an SMS code through the captcha; the button counts down from 120 s. */
    private void sendCode(Activity screen) {
        // The toast is awaited around the whole captcha exchange, because the SMS request goes out
        // only after the dialog's OK. The button must show the 120-second label as soon as the
        // toast has appeared.
        AppRunner.expectToast("验证码已发送", () -> answerCaptcha(screen, null));
        assertEquals("120秒后重发", text(screen, R.id.button_get_vcode));
    }

    /**
     * Completion is judged only by the business screen finishing; callers check the result code,
     * role or token afterwards.
     */
    private void logInAsEnterprise(ActivityBusinessLogin business) {
        type(business, R.id.login_username, ENTERPRISE);
        type(business, R.id.login_password, "lvxing2026");
        click(business, R.id.login);
        AppRunner.waitUntil("the enterprise login", business::isFinishing);
    }

    /** Opens the profile as the me tab does and taps its password row. */
    private ActivityResetPassword openResetFromProfile() {
        // The profile is built directly, as the me tab would open it, and the password row is
        // tapped only once the phone label has text, which shows the profile's data has arrived.
        ActivityUserInfor profile = Robolectric.buildActivity(ActivityUserInfor.class,
                new Intent(app, ActivityUserInfor.class)).setup().get();
        AppRunner.waitUntil("the profile", () -> text(profile, R.id.textview_userPhone).length() > 0);
        click(profile, R.id.change_passwork);
        return AppRunner.follow(profile, ActivityResetPassword.class);
    }

    /** Types the old and new passwords and the code sent, and submits. */
    private static void submitReset(ActivityResetPassword reset, String old, String password, String code) {
        // All three fields are typed before the single click, so a test can change one input per
        // submit and read the toast that input causes.
        type(reset, R.id.edittext_oldpassword, old);
        type(reset, R.id.edittext_password, password);
        type(reset, R.id.edittext_vcode, code);
        click(reset, R.id.button_submit);
    }

    /** The field starts masked, and the first tap on its eye shows the password. */
    private static void assertEyeShows(Activity screen, int eye, int field) {
        // instanceof is false for null as well as for any other method, so the check after the tap
        // passes whether the eye removes the transformation or swaps it for another.
        EditText password = (EditText) screen.findViewById(field);
        assertTrue(password.getTransformationMethod() instanceof PasswordTransformationMethod);
        click(screen, eye);
        assertFalse(password.getTransformationMethod() instanceof PasswordTransformationMethod);
    }

    // ---- the jobs ----

    @Test
    public void passwordLoginFromTheMeTabSavesTheTokenAndProfileAndAnswers50002() {
        // Saving the current version code sets the launch up to start MainActivity directly;
        // follow fails if the welcome screen starts any other activity instead.
        app.saveVersionCode(app.getApplicationVersionCode());
        MainActivity main = AppRunner.follow(AppRunner.launch(), MainActivity.class);
        ((RadioButton) main.findViewById(R.id.radio_main_me)).performClick();
        // Lets the tab switch run on the looper before the user row of the me tab is tapped.
        AppRunner.runFor(500);
        main.findViewById(R.id.layout_userinfo).performClick();
        ActivityLogin login = AppRunner.follow(main, ActivityLogin.class);

        type(login, R.id.login_username, ZHANG);
        type(login, R.id.login_password, "123456");
        // After the success toast the login screen must be finishing with result 50002, and the
        // app must hold the backend's token, user id 1001, the nickname and the phone typed.
        AppRunner.expectToast("登录成功", () -> click(login, R.id.login));
        assertTrue(login.isFinishing());
        assertEquals(50002, shadowOf(login).getResultCode());
        assertEquals(backend.user(ZHANG).token, app.getToken());
        assertEquals(1001, app.getMyUserId());
        assertEquals("张伟", app.getUserNickName());
        assertEquals(ZHANG, app.getLoginUserName());
    }

    @Test
    public void smsLoginSendsACodeAfterTheCaptchaCountsDownAndLogsIn() throws Exception {
        ActivityLogin login = loginScreen();
        click(login, R.id.textview_intent_login);
        ActivityPassWordLogin sms = AppRunner.follow(login, ActivityPassWordLogin.class);
        type(sms, R.id.login_username, ZHANG);
        // another phone has loaded its captcha under the key this app once fixed for every phone
        String otherKey = "123456789987456321";
        // Loads a captcha under another key straight over HTTP, so the check after sendCode can
        // show that the app's own load, under RANDOM_STR, leaves that captcha as it was.
        new URL(backend.url() + "/code?randomStr=" + otherKey).openStream().close();
        String others = backend.captcha(otherKey);
        sendCode(sms);
        assertEquals("this phone's load leaves the other's captcha", others, backend.captcha(otherKey));
        // One second after sending, the label reads 119. The loop then runs the remaining 119
        // seconds one at a time, 120 in all, after which the button must show its first label and
        // be clickable again.
        AppRunner.runFor(1000);
        assertEquals("119秒后重发", text(sms, R.id.button_get_vcode));
        for (int s = 119; s > 0; s--) {
            AppRunner.runFor(1000);
        }
        Button again = (Button) sms.findViewById(R.id.button_get_vcode);
        assertEquals("获取验证码", again.getText().toString());
        assertTrue(again.isClickable());

        // The code is read from the backend's record for the phone. After a successful login that
        // record is gone, so the same code cannot log in twice.
        String code = backend.smsCode(ZHANG);
        type(sms, R.id.login_password, code);
        AppRunner.expectToast("登录成功", () -> click(sms, R.id.login));
        assertTrue(sms.isFinishing());
        assertEquals(20001, shadowOf(sms).getResultCode());
        assertEquals(backend.user(ZHANG).token, app.getToken());
        assertEquals(1001, app.getMyUserId());
        assertNull("the code is used up", backend.smsCode(ZHANG));

        // Hands the SMS screen's result 20001 back to the login screen that opened it, as the
        // system would; the login screen then finishes with 50002, as after a password login.
        shadowOf(login).receiveResult(sms.getIntent(), 20001, null);
        assertTrue(login.isFinishing());
        assertEquals(50002, shadowOf(login).getResultCode());
    }

    @Test
    public void businessLoginLogsTheEnterpriseInWithRole1() {
        ActivityLogin login = loginScreen();
        // The business row on the login screen is the only way into the enterprise login here;
        // follow checks that it starts ActivityBusinessLogin.
        click(login, R.id.relative_buisuness);
        ActivityBusinessLogin business = AppRunner.follow(login, ActivityBusinessLogin.class);
        logInAsEnterprise(business);
        // An enterprise login finishes with 20001 and must leave role 1, user id 2001 and the
        // enterprise account's token in the app.
        assertEquals(20001, shadowOf(business).getResultCode());
        assertEquals(1, app.getUserRole());
        assertEquals(2001, app.getMyUserId());
        assertEquals(backend.user(ENTERPRISE).token, app.getToken());
    }

    @Test
    public void registerShowsTheAgreementPagesThenRegistersAndLogsIn() throws Exception {
        ActivityLogin login = loginScreen();
        click(login, R.id.textview_register);
        ActivityRegister register = AppRunner.follow(login, ActivityRegister.class);

        // Each agreement link must open its own page; assertShowsAsset then checks the page's URL
        // and that the HTML asset behind it exists.
        click(register, R.id.textview_license);
        assertShowsAsset(AppRunner.follow(register, ActivityLicense.class), "license/main.html");
        click(register, R.id.textview_pravicy);
        assertShowsAsset(AppRunner.follow(register, ActivityPrivacy.class), "license/userPrivacy.html");

        // Both the password and its confirmation start masked, each with its own eye button.
        assertEyeShows(register, R.id.button_showpassword, R.id.edittext_password);
        assertEyeShows(register, R.id.button_confirm_showpassword, R.id.confirm_password);
        String phone = "13600136000";
        type(register, R.id.edittext_username, phone);
        sendCode(register);
        type(register, R.id.edittext_password, "green2026");
        type(register, R.id.confirm_password, "green2026");
        type(register, R.id.edittext_vcode, backend.smsCode(phone));
        ((CheckBox) register.findViewById(R.id.box_register)).setChecked(true);
        AppRunner.expectToast("注册成功", () -> click(register, R.id.button_submit));
        assertTrue(register.isFinishing());
        assertEquals(20001, shadowOf(register).getResultCode());

        // The backend now holds the new user with the typed password and role 0, and the app must
        // be signed in with that user's token.
        State.User user = backend.user(phone);
        assertNotNull(user);
        assertEquals("green2026", user.password);
        assertEquals(0, user.role);
        assertEquals(user.token, app.getToken());
        assertTrue(app.isLogin());
    }

    /**
     * Compares against the last URL the shadow WebView recorded. read returns -1 on an empty
     * stream, so a result of 0 or more proves the asset has at least one byte.
     */
    private static void assertShowsAsset(Activity page, String asset) throws Exception {
        WebView web = (WebView) page.findViewById(R.id.mywebview);
        assertEquals("file:///android_asset/" + asset, shadowOf(web).getLastLoadedUrl());
        try (InputStream in = page.getAssets().open(asset)) {
            assertTrue(in.read() >= 0);
        }
    }

    @Test
    public void forgottenPasswordSetsANewOneAndOnlyItLogsIn() {
        // The forget screen refuses unregistered phones (see
        // passwordScreensRefuseBadInputAndWrongCodes), so this phone must already be known to the
        // backend.
        String phone = "13912345678";
        ActivityLogin login = loginScreen();
        click(login, R.id.login_forget_password);
        ActivityForgetPassword forget = AppRunner.follow(login, ActivityForgetPassword.class);
        assertEyeShows(forget, R.id.button_showpassword, R.id.edittext_password);
        type(forget, R.id.edittext_username, phone);
        sendCode(forget);
        type(forget, R.id.edittext_password, "newpass99");
        type(forget, R.id.edittext_vcode, backend.smsCode(phone));
        AppRunner.expectToast("修改成功", () -> click(forget, R.id.button_submit));
        assertTrue(forget.isFinishing());

        // Back on the login screen that opened the forget screen, a password other than the new
        // one is refused and the app stays signed out; AppRunner.logIn then succeeds with the new
        // one.
        type(login, R.id.login_username, phone);
        type(login, R.id.login_password, "abc12345");
        AppRunner.expectToast("用户名或密码错误", () -> click(login, R.id.login));
        assertFalse(app.isLogin());
        AppRunner.logIn(phone, "newpass99");
        assertEquals(backend.user(phone).token, app.getToken());
    }

    @Test
    public void changePasswordFromTheProfileForACommonAndAnEnterpriseUser() {
        // The reset screen is reached the way a user reaches it, from the profile, and must show
        // the signed-in phone.
        AppRunner.logIn(ZHANG, "123456");
        ActivityResetPassword reset = openResetFromProfile();
        assertEquals(ZHANG, text(reset, R.id.edittext_phone));
        assertEyeShows(reset, R.id.button_showpassword_old, R.id.edittext_oldpassword);
        assertEyeShows(reset, R.id.button_showpassword, R.id.edittext_password);
        sendCode(reset);
        AppRunner.expectToast("修改成功", () -> submitReset(reset, "123456", "zw654321", backend.smsCode(ZHANG)));
        assertTrue(reset.isFinishing());
        // After the change the backend and the app's stored login password must both hold the new
        // password.
        assertEquals("zw654321", backend.user(ZHANG).password);
        assertEquals("zw654321", app.getLoginPassword());

        // Signing in as the enterprise user on a fresh business screen makes the next profile and
        // reset screen belong to that account.
        logInAsEnterprise(Robolectric.buildActivity(ActivityBusinessLogin.class,
                new Intent(app, ActivityBusinessLogin.class)).setup().get());
        ActivityResetPassword enterprise = openResetFromProfile();
        assertEquals(ENTERPRISE, text(enterprise, R.id.edittext_phone)); // from the userMobile extra
        sendCode(enterprise);
        AppRunner.expectToast("修改成功", () -> submitReset(enterprise, "lvxing2026", "lvxing2027", backend.smsCode(ENTERPRISE)));
        assertEquals("lvxing2027", backend.user(ENTERPRISE).password);
    }

    @Test
    public void refusedTokenShowsTheDialogThatLeadsToTheLogin() {
        AppRunner.logIn(ZHANG, "123456");
        // Holding the state's monitor keeps this edit from interleaving with any backend code that
        // synchronizes on the same object.
        synchronized (backend.state()) {
            backend.state().sessions.get(app.getToken()).expiresAt = 0; // the server has ended the login
        }
        // the me tab's wallet row, which asks for the balance with the token
        ActivityMyWallet wallet = Robolectric.buildActivity(ActivityMyWallet.class,
                new Intent(app, ActivityMyWallet.class)).setup().get();
        // getLatestDialog may still be null early on; the NullPointerException that causes is
        // caught by waitUntil, which runs the looper and asks again.
        AppRunner.waitUntil("the dialog", () -> {
            TextView message = (TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
            return message != null && "登录超时，请重新登录！".equals(message.getText().toString());
        });
        // The app has already dropped the login by the time the dialog shows; its OK must make the
        // wallet start the login screen and finish.
        assertFalse(app.isLogin());
        clickOk(ShadowDialog.getLatestDialog());
        AppRunner.follow(wallet, ActivityLogin.class);
        assertTrue(wallet.isFinishing());
    }

    // ---- the checks ----

    @Test
    public void loginScreensRefuseBadInputAndShowTheServersRefusals() {
        // The phone check refuses both an empty field and ten digits; the password check refuses 5
        // and 21 characters, so 6 to 20 are accepted.
        ActivityLogin login = loginScreen();
        AppRunner.expectToast("请输入正确的手机号", () -> click(login, R.id.login));
        type(login, R.id.login_username, "1380013800");
        AppRunner.expectToast("请输入正确的手机号", () -> click(login, R.id.login));
        type(login, R.id.login_username, ZHANG);
        type(login, R.id.login_password, "12345");
        AppRunner.expectToast("请输入6到20位密码", () -> click(login, R.id.login));
        type(login, R.id.login_password, "123456789012345678901");
        AppRunner.expectToast("请输入6到20位密码", () -> click(login, R.id.login));
        // None of the refusals above reached the server: the login endpoint has no requests yet.
        assertEquals(0, backend.requests("/app/app/V1.0/login"));
        // A seven-character wrong password passes the local checks, so this refusal comes from the
        // server, and the screen stays open.
        type(login, R.id.login_password, "1234567");
        AppRunner.expectToast("用户名或密码错误", () -> click(login, R.id.login));
        assertFalse(login.isFinishing());
        assertFalse(app.isLogin());

        click(login, R.id.relative_buisuness);
        ActivityBusinessLogin business = AppRunner.follow(login, ActivityBusinessLogin.class);
        AppRunner.expectToast("请输入企业账号", () -> click(business, R.id.login));
        TextView password = (TextView) business.findViewById(R.id.login_password);
        // The account check runs both on the button and on the keyboard's done action from the
        // password field.
        AppRunner.expectToast("请输入企业账号", () -> business.onEditorAction(password, EditorInfo.IME_ACTION_DONE, null));
        type(business, R.id.login_username, ZHANG);
        type(business, R.id.login_password, "123456");
        // A registered common phone with its right password is still refused by the enterprise
        // login.
        AppRunner.expectToast("该账号不是企业账号", () -> click(business, R.id.login));

        // The SMS screen is opened from the same login screen, which is still open.
        click(login, R.id.textview_intent_login);
        ActivityPassWordLogin sms = AppRunner.follow(login, ActivityPassWordLogin.class);
        // Three digits are refused before any captcha appears. An unregistered phone is refused
        // only after the captcha, and a wrong captcha answer leaves no SMS code on the backend.
        type(sms, R.id.login_username, "138");
        AppRunner.expectToast("请输入正确的手机号", () -> click(sms, R.id.button_get_vcode));
        type(sms, R.id.login_username, "13500135000");
        AppRunner.expectToast("该手机号未注册", () -> answerCaptcha(sms, null));
        type(sms, R.id.login_username, ZHANG);
        AppRunner.expectToast("图形验证码错误", () -> answerCaptcha(sms, "abcd"));
        assertNull(backend.smsCode(ZHANG));
        sendCode(sms);
        type(sms, R.id.login_password, "123");
        // Three digits fail the local length check, while a four-digit code reaches the server.
        AppRunner.expectToast("请输入正确的验证码", () -> click(sms, R.id.login));
        // Picks a four-digit code that differs from the one sent: 1111 when the real code is 0000,
        // otherwise 0000.
        String wrong = backend.smsCode(ZHANG).equals("0000") ? "1111" : "0000";
        type(sms, R.id.login_password, wrong);
        AppRunner.expectToast("短信验证码错误", () -> click(sms, R.id.login));
        assertFalse(app.isLogin());

        // its password-login link goes back to the password login that opened it
        click(sms, R.id.textview_intent_login);
        // The link finishes the SMS screen and starts nothing, so the login screen below it shows
        // again.
        assertTrue(sms.isFinishing());
        assertNull(shadowOf(sms).getNextStartedActivity());
    }

    @Test
    public void passwordScreensRefuseBadInputAndWrongCodes() {
        ActivityRegister register = Robolectric.buildActivity(ActivityRegister.class,
                new Intent(app, ActivityRegister.class)).setup().get();
        // Each tap shows only the first rule that fails, so the fields are filled one at a time:
        // phone, password length, code length, confirmation length, then the agreement box.
        AppRunner.expectToast("请输入正确的手机号", () -> click(register, R.id.button_submit));
        type(register, R.id.edittext_username, "13600136000");
        AppRunner.expectToast("请输入6到20位密码", () -> click(register, R.id.button_submit));
        type(register, R.id.edittext_password, "green2026");
        type(register, R.id.edittext_vcode, "12");
        AppRunner.expectToast("请输入正确的验证码", () -> click(register, R.id.button_submit));
        type(register, R.id.edittext_vcode, "1234");
        type(register, R.id.confirm_password, "green");
        AppRunner.expectToast("请输入6到20位密码", () -> click(register, R.id.button_submit));
        type(register, R.id.confirm_password, "green2027");
        AppRunner.expectToast("请先阅读并同意用户协议", () -> click(register, R.id.button_submit));
        // Every refusal so far was local; no registration request has reached the backend.
        assertEquals(0, backend.requests("/app/app/V1.0/appReg"));
        ((CheckBox) register.findViewById(R.id.box_register)).setChecked(true);
        AppRunner.expectToast("两次输入的密码不一致", () -> click(register, R.id.button_submit));
        type(register, R.id.confirm_password, "green2026");
        // With the confirmation matching and the box ticked, the request reaches the server, which
        // refuses the code 1234 because none was sent; no user is created.
        AppRunner.expectToast("短信验证码错误", () -> click(register, R.id.button_submit));
        assertNull(backend.user("13600136000"));
        type(register, R.id.edittext_username, ZHANG);
        // A registered phone is refused at the captcha step, before any SMS code is sent.
        AppRunner.expectToast("该手机号已注册", () -> answerCaptcha(register, null));

        ActivityForgetPassword forget = Robolectric.buildActivity(ActivityForgetPassword.class,
                new Intent(app, ActivityForgetPassword.class)).setup().get();
        type(forget, R.id.edittext_username, "13500135000");
        AppRunner.expectToast("该手机号未注册", () -> answerCaptcha(forget, null));
        type(forget, R.id.edittext_username, ZHANG);
        type(forget, R.id.edittext_password, "newpass99");
        type(forget, R.id.edittext_vcode, "1234");
        // No code has been sent to this phone from the forget screen, so 1234 is refused and the
        // stored password stays 123456.
        AppRunner.expectToast("短信验证码错误", () -> click(forget, R.id.button_submit));
        assertEquals("123456", backend.user(ZHANG).password);

        AppRunner.logIn(ZHANG, "123456");
        ActivityResetPassword reset = openResetFromProfile();
        sendCode(reset);
        String code = backend.smsCode(ZHANG);
        // An empty new password is refused locally, and a wrong old password is refused by the
        // server; the same code is kept for the last submit.
        AppRunner.expectToast("请输入6到20位密码", () -> submitReset(reset, "123456", "", code));
        AppRunner.expectToast("原密码错误", () -> submitReset(reset, "654321", "zw654321", code));
        synchronized (backend.state()) {
            backend.state().smsCodes.get(ZHANG).sentAt -= 6 * 60 * 1000L; // five minutes have passed
        }
        // With the right old password and code, the submit is now refused only for the code's age,
        // and the backend keeps the old password.
        AppRunner.expectToast("短信验证超时", () -> submitReset(reset, "123456", "zw654321", code));
        assertEquals("123456", backend.user(ZHANG).password);
    }
}
