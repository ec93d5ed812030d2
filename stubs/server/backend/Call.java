// Stand-in for the app's backend (the real server can't be had): one received request.
package backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

/** What a method sees: decoded parameters and headers, the uploaded file, the user, the store. */
public class Call {
    public final Map<String, String> params;
    /** Header names and values URL-decoded; names looked up ignoring case. */
    public final Map<String, String> headers;
    /** The multipart part sent with a filename (the app's `file`), or null. */
    public final byte[] file;
    public final Store store;
    /** Top-level reply fields besides code/msg/result (totalPage, total). */
    final Map<String, Object> extra = new LinkedHashMap<>();
    final String base;
    JSONObject user;

    Call(Map<String, String> params, Map<String, String> headers, byte[] file, Store store, String base) {
        this.params = params;
        this.headers = headers;
        this.file = file;
        this.store = store;
        this.base = base;
    }

    public String param(String name) {
        return params.get(name);
    }

    /** The parameter, or a refusal with msg when it is missing or blank. */
    public String need(String name, String msg) throws Reply {
        String value = params.get(name);
        if (value == null || value.trim().isEmpty()) {
            throw Reply.fail(msg);
        }
        return value.trim();
    }

    /** The JSON object sent under the name (the save and audit methods send "param"), or a refusal. */
    public JSONObject json(String name) throws Reply {
        try {
            JSONObject value = JSON.parseObject(need(name, "参数不能为空"));
            if (value == null) {
                throw Reply.fail("参数格式错误");
            }
            return value;
        } catch (JSONException e) {
            throw Reply.fail("参数格式错误");
        }
    }

    /** The server's time as the app's models carry it. */
    public static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    public int intParam(String name, int otherwise) {
        try {
            return Integer.parseInt(params.get(name).trim());
        } catch (RuntimeException e) {
            return otherwise;
        }
    }

    public String header(String name) {
        return headers.get(name);
    }

    /** The user the loginToken belongs to (null for the open login methods). */
    public JSONObject user() {
        return user;
    }

    /** Adds a top-level field to the reply, e.g. put("totalPage", 3). */
    public void put(String key, Object value) {
        extra.put(key, value);
    }

    /** The URL at which this server serves a stored file; full URLs pass unchanged. */
    public String fileUrl(String name) {
        if (name == null || name.isEmpty() || name.startsWith("http://") || name.startsWith("https://")) {
            return name;
        }
        return base + "/files/" + name;
    }
}
