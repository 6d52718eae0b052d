package standin.backend;

import com.lanmevia.chargestation.util.AES;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

/**
 * Stand-in backend routes of signing in and passwords: the image captcha at /code, the SMS codes
 * (login, register, forgotten and reset password; "sent" by recording them in the state, and the
 * log prints them), login with an SMS code, registration, the forgotten password and the password
 * change (old password and code). Passwords come AES-encrypted with the app's own key.
 */
class AuthApi {

    /** how long an SMS code is good for. */
    static final long SMS_VALID_MILLIS = 5 * 60 * 1000L;
    /** the least time between two SMS to one phone (the app counts the same down). */
    static final long SMS_INTERVAL_MILLIS = 120 * 1000L;

    private static final SecureRandom RANDOM = new SecureRandom();

    /** The digits 0-9 in a 3x5 grid, row by row. */
    private static final String[] DIGITS = {
            "111101101101111", "010110010010111", "111001111100111", "111001111001111", "101101111001001",
            "111100111001111", "111100111101111", "111001001001001", "111101111101111", "111101111001111"};

    private final StandInBackend backend;
    private final State state;

    AuthApi(StandInBackend backend) {
        this.backend = backend;
        this.state = backend.data();
    }

    void register() {
        backend.route("/code", this::captcha);
        backend.route("/app/app/sms/sendLoginSms", r -> sendSms(r, "login"));
        backend.route("/app/app/sms/sendWxRegSms", r -> sendSms(r, "register"));
        backend.route("/app/app/sms/forgetPassword", r -> sendSms(r, "forget"));
        backend.route("/app/app/sms/sendResetPasswordSms", r -> sendSms(r, "reset"));
        backend.route("/app/app/V1.0/smsLogin", this::smsLogin);
        backend.route("/app/app/V1.0/appReg", this::appReg);
        backend.route("/app/app/V1.0/forgetPassword", this::forgetPassword);
        backend.route("/app/app/V1.0/resetPassword", this::resetPassword);
    }

    /** GET /code?randomStr=...: a new 4-digit captcha for that randomStr, drawn in a PNG. */
    private Reply captcha(Request r) throws IOException {
        String key = r.param("randomStr");
        if (key == null || key.isEmpty()) {
            return Reply.fail(40003, "缺少参数randomStr");
        }
        String text = digits(4);
        state.captchas.put(key, text);
        r.note = "captcha " + text;
        BufferedImage image = new BufferedImage(100, 40, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < 40; y++) {
            for (int x = 0; x < 100; x++) {
                image.setRGB(x, y, 0xf2f2e6);
            }
        }
        for (int i = 0; i < 4; i++) {
            String glyph = DIGITS[text.charAt(i) - '0'];
            for (int cell = 0; cell < 15; cell++) {
                if (glyph.charAt(cell) != '1') continue;
                int left = 14 + i * 19 + cell % 3 * 5;
                int top = 7 + cell / 3 * 5;
                for (int y = top; y < top + 5; y++) {
                    for (int x = left; x < left + 5; x++) {
                        image.setRGB(x, y, 0x1f4e9c);
                    }
                }
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return Reply.png(out.toByteArray());
    }

    /**
     * The four SMS paths: JSON {phone, code (the captcha), randomStr, companyFlag (not on
     * register)}. Login, forget and reset need an account of that phone and kind; register needs
     * a free phone. JsonBase.
     */
    private Reply sendSms(Request r, String purpose) {
        String phone = r.param("phone");
        if (!isPhone(phone)) {
            return Reply.fail(40003, "请输入正确的手机号码");
        }
        String key = r.param("randomStr");
        String expected = key == null ? null : state.captchas.remove(key); // a captcha is checked once
        String typed = r.param("code");
        if (expected == null || typed == null || !expected.equalsIgnoreCase(typed.trim())) {
            return Reply.fail(40003, "图形验证码错误");
        }
        if (purpose.equals("register")) {
            if (state.userByPhone(phone) != null) {
                return Reply.fail(44002, "该手机号已注册");
            }
        } else if (account(phone, r.param("companyFlag")) == null) {
            return Reply.fail(44001, "该手机号未注册");
        }
        State.SmsCode last = state.smsCodes.get(phone);
        long now = state.clock.getAsLong();
        if (last != null && now - last.sentAt < SMS_INTERVAL_MILLIS) {
            return Reply.fail(42002, "短信请求间隔小于120秒");
        }
        State.SmsCode sms = new State.SmsCode();
        sms.code = digits(4);
        sms.purpose = purpose;
        sms.sentAt = now;
        state.smsCodes.put(phone, sms);
        r.note = "SMS " + purpose + " code " + sms.code + " to " + phone;
        return Reply.ok(null);
    }

    /** JSON {userName, phoneSms, companyFlag}: logs in with the code sent for login. JsonLogin. */
    private Reply smsLogin(Request r) {
        String phone = r.param("userName");
        State.User u = account(phone, r.param("companyFlag"));
        if (u == null) {
            return Reply.fail(44001, "该手机号未注册");
        }
        Reply refused = useCode(phone, "login", r.param("phoneSms"));
        if (refused != null) return refused;
        r.note = "SMS login " + phone + " ok";
        return Reply.ok(AccountApi.openSession(state, u));
    }

    /**
     * JSON {userName, validCode, password, confirmPassword} (AES): a new common user, logged in at
     * once. JsonLogin.
     */
    private Reply appReg(Request r) {
        String phone = r.param("userName");
        if (!isPhone(phone)) {
            return Reply.fail(40003, "请输入正确的手机号码");
        }
        if (state.userByPhone(phone) != null) {
            return Reply.fail(44002, "该手机号已注册");
        }
        String password = decrypt(r.param("password"));
        Reply refused = checkPassword(password);
        if (refused != null) return refused;
        if (!password.equals(decrypt(r.param("confirmPassword")))) {
            return Reply.fail(40003, "两次输入的密码不一致");
        }
        refused = useCode(phone, "register", r.param("validCode"));
        if (refused != null) return refused;

        State.User u = new State.User();
        for (State.User other : state.users) {
            u.id = Math.max(u.id, other.id + 1);
        }
        u.phone = phone;
        u.password = password;
        u.realName = phone.substring(0, 3) + "****" + phone.substring(7);
        u.email = "";
        u.signature = "";
        u.headImg = "upload/head/" + u.id + ".png";
        state.users.add(u);
        r.note = "registered " + phone + " as user " + u.id;
        return Reply.ok(AccountApi.openSession(state, u));
    }

    /** JSON {phone, newPassword (AES), code, companyFlag}: sets a new password with the code. */
    private Reply forgetPassword(Request r) {
        String phone = r.param("phone");
        State.User u = account(phone, r.param("companyFlag"));
        if (u == null) {
            return Reply.fail(44001, "该手机号未注册");
        }
        String password = decrypt(r.param("newPassword"));
        Reply refused = checkPassword(password);
        if (refused != null) return refused;
        refused = useCode(phone, "forget", r.param("code"));
        if (refused != null) return refused;
        u.password = password;
        r.note = "new password for " + phone;
        return Reply.ok(null);
    }

    /**
     * JSON {phone, code, oldPassword, newPassword (AES), companyFlag} (the app sends no token
     * here): changes the password, given the old one and the code sent for it. JsonBase.
     */
    private Reply resetPassword(Request r) {
        String phone = r.param("phone");
        State.User u = account(phone, r.param("companyFlag"));
        if (u == null) {
            return Reply.fail(44001, "该手机号未注册");
        }
        String old = decrypt(r.param("oldPassword"));
        if (old == null || old.isEmpty()) {
            return Reply.fail(40003, "请输入原密码");
        }
        String password = decrypt(r.param("newPassword"));
        Reply refused = checkPassword(password);
        if (refused != null) return refused;
        if (!u.password.equals(old)) {
            return Reply.fail(40002, "原密码错误");
        }
        refused = useCode(phone, "reset", r.param("code"));
        if (refused != null) return refused;
        u.password = password;
        r.note = "password of " + phone + " changed";
        return Reply.ok(null);
    }

    /** The user of that phone whose kind (0 common, 1 enterprise) is the companyFlag sent (0 when none). */
    private State.User account(String phone, String companyFlag) {
        State.User u = phone == null ? null : state.userByPhone(phone);
        int flag;
        try {
            flag = companyFlag == null || companyFlag.isEmpty() ? 0 : Integer.parseInt(companyFlag.trim());
        } catch (NumberFormatException e) {
            return null;
        }
        return u != null && u.role == flag ? u : null;
    }

    /** Checks the SMS code sent to the phone for that purpose and uses it up; null when it is right. */
    private Reply useCode(String phone, String purpose, String typed) {
        State.SmsCode sms = state.smsCodes.get(phone);
        if (typed == null || typed.isEmpty()) {
            return Reply.fail(40003, "请输入短信验证码");
        }
        if (sms == null || !sms.purpose.equals(purpose) || !typed.trim().equals(sms.code)) {
            return Reply.fail(40003, "短信验证码错误");
        }
        if (state.clock.getAsLong() - sms.sentAt > SMS_VALID_MILLIS) {
            return Reply.fail(42001, "短信验证超时");
        }
        sms.code = null; // used once; the entry stays to keep the interval between two SMS
        return null;
    }

    private static Reply checkPassword(String password) {
        if (password == null || password.isEmpty()) {
            return Reply.fail(40003, "请输入密码");
        }
        if (password.length() < 6 || password.length() > 20) {
            return Reply.fail(40003, "密码长度应为6-20位");
        }
        return null;
    }

    /** The plain text of a password the app encrypted, null when absent or not of the app's key. */
    private static String decrypt(String cipher) {
        if (cipher == null) return null;
        try {
            return AES.getInstance().decrypt(cipher);
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static boolean isPhone(String phone) {
        return phone != null && phone.matches("1\\d{10}");
    }

    private static String digits(int n) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++) {
            sb.append((char) ('0' + RANDOM.nextInt(10)));
        }
        return sb.toString();
    }
}
