// Stand-in for the app's backend (the real server can't be had): login and app-version methods.
package backend;

import com.alibaba.fastjson.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

/** org.fda.user.loginType / getCode / login / pwd.login and org.fda.version.update. */
public class AccountMethods {

    public static void register(Registry registry) {
        registry.open("org.fda.user.loginType", AccountMethods::loginType);
        registry.open("org.fda.user.getCode", AccountMethods::getCode);
        registry.open("org.fda.user.login", AccountMethods::login);
        registry.open("org.fda.user.pwd.login", AccountMethods::pwdLogin);
        registry.add("org.fda.version.update", AccountMethods::versionUpdate);
    }

    /** "1" SMS-code login, "2" password login (GetLoginTypeResponse reads a String). */
    static Object loginType(Call call) {
        return String.valueOf(call.store.settings().getIntValue("loginType"));
    }

    /** Makes a code for a known user's mobile; the log line stands in for the SMS gateway. */
    static Object getCode(Call call) throws Reply {
        String mobile = call.need("mobile", "请输入手机号");
        if (call.store.find("users", "mobile", mobile) == null) {
            throw Reply.fail("该手机号未注册");
        }
        String code = call.store.newCode(mobile);
        System.out.println("[stub] SMS to " + mobile + ": code " + code + " (valid 5 min)");
        return null;
    }

    static Object login(Call call) throws Reply {
        String mobile = call.need("mobile", "请输入手机号");
        String smsCode = call.need("smsCode", "请输入验证码");
        JSONObject user = call.store.find("users", "mobile", mobile);
        if (user == null || !call.store.useCode(mobile, smsCode)) {
            throw Reply.fail("验证码错误");
        }
        return loggedIn(call, user);
    }

    /** pwd is the lowercase hex MD5 of the password the user typed. */
    static Object pwdLogin(Call call) throws Reply {
        String username = call.need("username", "请输入用户名");
        String pwd = call.need("pwd", "请输入密码");
        JSONObject user = call.store.find("users", "username", username);
        if (user == null || !StubServer.md5(user.getString("password")).equals(pwd.toLowerCase())) {
            throw Reply.fail("用户名或密码错误");
        }
        return loggedIn(call, user);
    }

    /** The UserModel fields, with a new token. */
    private static Object loggedIn(Call call, JSONObject user) {
        Map<String, Object> model = new LinkedHashMap<>();
        model.put("loginToken", call.store.issueToken(user));
        model.put("name", user.getString("name"));
        model.put("mobile", user.getString("mobile"));
        model.put("userLevel", user.getIntValue("userLevel"));
        model.put("bureauId", user.getString("bureauId"));
        model.put("bureauName", user.getString("bureauName"));
        model.put("bureauLogo", call.fileUrl(user.getString("bureauLogo")));
        return model;
    }

    /**
     * Code 0 with mustUpdate/updateUrl/message only when the newest version is newer than the
     * versionName header (the app shows its dialog on code 0); otherwise a non-zero code.
     */
    static Object versionUpdate(Call call) throws Reply {
        JSONObject newest = call.store.settings().getJSONObject("version");
        if (compare(newest.getString("versionName"), call.header("versionName")) <= 0) {
            throw Reply.fail("当前已是最新版本");
        }
        Map<String, Object> model = new LinkedHashMap<>();
        model.put("updateUrl", newest.getString("updateUrl"));
        model.put("message", newest.getString("message"));
        model.put("mustUpdate", newest.getIntValue("mustUpdate"));
        return model;
    }

    /** Dotted numeric comparison: "2.10" > "2.9" > "2"; missing parts and non-numbers count 0. */
    static int compare(String a, String b) {
        String[] x = a == null ? new String[0] : a.trim().split("\\.");
        String[] y = b == null ? new String[0] : b.trim().split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int d = Integer.compare(number(x, i), number(y, i));
            if (d != 0) {
                return d;
            }
        }
        return 0;
    }

    private static int number(String[] parts, int i) {
        try {
            return Integer.parseInt(parts[i].replaceAll("\\D", ""));
        } catch (RuntimeException e) {
            return 0;
        }
    }
}
