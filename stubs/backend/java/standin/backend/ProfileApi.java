/*
 * Stand-in backend routes of the user's own profile: the update of its fields
 * (APIForOkhttp.setUserInfo), the avatar upload (APIForFile.uploadHeaderImage, multipart) and the
 * avatars themselves, the logout (ChargeStationAPI.logout) and the binding of a mobile to an
 * enterprise sub-account (role 2; ChargeStationAPI.bindPhone/unBindPhone). The profile is answered
 * by AccountApi.userData; everything is kept in State under the user of the token.
 */
package standin.backend;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.URLConnection;
import java.util.LinkedHashMap;
import java.util.Map;

class ProfileApi {

    private static final String AVATARS = "upload/avatar/";

    private final StandInBackend backend;
    private final State state;

    ProfileApi(StandInBackend backend) {
        this.backend = backend;
        this.state = backend.data();
    }

    void register() {
        backend.route("/app/app/V1.0/user/update", this::update);
        backend.route("/app/app/V1.0/user/uploadUserImg", this::uploadAvatar);
        backend.prefix("/" + AVATARS, this::avatar);
        backend.route("/user/user!logout.do", this::logout);
        backend.route("/user/subenterprise!bind.do", this::bind);
        backend.route("/user/subenterprise!unbind.do", this::unbind);
    }

    /**
     * APIForOkhttp.setUserInfo: JSON {id, nickname, remark, phone, email} with the token header;
     * a field left out stays as it is. JsonUser (the profile as userInfo gives it).
     */
    private Reply update(Request r) {
        State.User u = r.requireUser();
        String id = r.param("id");
        if (id == null || !id.trim().equals(String.valueOf(u.id))) {
            return Reply.fail(44001, "用户不存在");
        }
        String nickname = r.param("nickname");
        String phone = r.param("phone");
        if (nickname != null && nickname.trim().isEmpty()) {
            return Reply.fail(40003, "昵称不能为空");
        }
        if (phone != null && !phone.isEmpty() && !phone.matches("1[0-9]{10}")) {
            return Reply.fail(40003, "手机号码必须为11位数字");
        }
        if (nickname != null) u.realName = nickname.trim();
        if (r.param("remark") != null) u.signature = r.param("remark");
        if (phone != null) u.mobile = phone;
        if (r.param("email") != null) u.email = r.param("email");
        r.note = "profile of " + u.id;
        return Reply.ok(AccountApi.userData(u));
    }

    /** APIForFile.uploadHeaderImage: multipart with the file "file", token header. JsonBase; data.headImg. */
    private Reply uploadAvatar(Request r) {
        State.User u = r.requireUser();
        Request.FilePart f = r.files.get("file");
        if (f == null || f.bytes.length == 0) {
            return Reply.fail(40003, "缺少参数file");
        }
        String name = f.filename == null ? "" : f.filename;
        String ext = name.lastIndexOf('.') < 0 ? "jpg" : name.substring(name.lastIndexOf('.') + 1);
        if (u.headImg != null && u.headImg.startsWith(AVATARS)) state.uploads.remove(u.headImg);
        u.headImg = AVATARS + u.id + "_" + System.currentTimeMillis() + "." + ext;
        state.uploads.put(u.headImg, f.bytes);
        r.note = "avatar of " + u.id + ", " + f.bytes.length + " bytes";
        Map<String, Object> data = new LinkedHashMap<String, Object>();
        data.put("headImg", "/" + u.headImg);
        return Reply.ok(data);
    }

    /** The avatars as they were uploaded. */
    private Reply avatar(Request r) throws IOException {
        byte[] bytes = state.uploads.get(AVATARS + r.tail);
        if (bytes == null) {
            return Reply.notFound();
        }
        String type = URLConnection.guessContentTypeFromStream(new ByteArrayInputStream(bytes));
        return new Reply(200, type != null ? type : "application/octet-stream", bytes, null);
    }

    /** ChargeStationAPI.logout: GET with the token header; the token ends. JsonBase. */
    private Reply logout(Request r) {
        State.User u = r.requireUser();
        state.sessions.remove(r.token);
        if (r.token.equals(u.token)) u.token = null;
        r.note = "logout " + u.id;
        return Reply.json(Reply.base(0, "退出成功"));
    }

    /** ChargeStationAPI.bindPhone: form {model.mobile, model.password, token}. JsonLogin, status only. */
    private Reply bind(Request r) {
        State.User u = subAccount(r);
        String mobile = r.param("model.mobile");
        if (mobile == null || !mobile.matches("1[0-9]{10}")) {
            return Reply.fail(40003, "请正确输入手机号码");
        }
        if (u.mobile != null && !u.mobile.isEmpty()) {
            return Reply.fail(44002, "该账户已绑定手机号");
        }
        for (State.User other : state.users) {
            if (other != u && (mobile.equals(other.phone) || mobile.equals(other.mobile))) {
                return Reply.fail(44002, "该手机号已被其他账户使用");
            }
        }
        u.mobile = mobile;
        r.note = "bind " + mobile + " to " + u.id;
        return Reply.json(Reply.base(0, "绑定成功"));
    }

    /** ChargeStationAPI.unBindPhone: form {model.password, token}. JsonLogin, status only. */
    private Reply unbind(Request r) {
        State.User u = subAccount(r);
        if (u.mobile == null || u.mobile.isEmpty()) {
            return Reply.fail(44001, "该账户尚未绑定手机号");
        }
        r.note = "unbind " + u.mobile + " from " + u.id;
        u.mobile = "";
        return Reply.json(Reply.base(0, "解绑成功"));
    }

    /** The user of the token, when a sub-account (role 2) that confirms with its password. */
    private static State.User subAccount(Request r) {
        State.User u = r.requireUser();
        if (u.role != 2) {
            throw new Request.Refusal(40003, "只有企业子账户可以绑定手机号");
        }
        String password = r.param("model.password");
        if (password == null || password.isEmpty()) {
            throw new Request.Refusal(40003, "请输入密码");
        }
        if (!password.equals(u.password)) {
            throw new Request.Refusal(40002, "密码错误");
        }
        return u;
    }
}
