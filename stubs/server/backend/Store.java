// Stand-in for the app's backend (the real server can't be had): its data, kept in memory.
package backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.time.Year;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The data file's JSON (settings, users, and what later areas add), the tokens issued, the SMS
 * codes sent and the files stored. Seeded at start; nothing is written back to the file.
 */
public class Store {
    static final long CODE_MILLIS = 5 * 60 * 1000;

    public final JSONObject data;
    private final Map<String, JSONObject> tokens = new ConcurrentHashMap<>();
    private final Map<String, String> codes = new ConcurrentHashMap<>();
    private final Map<String, Long> codeUntil = new ConcurrentHashMap<>();
    private final Map<String, byte[]> files = new ConcurrentHashMap<>();
    private final SecureRandom random = new SecureRandom();

    /** Seeds the data from every *.json file in the folder (one per area), and the files from its files/. */
    Store(String dataDir) throws IOException {
        data = new JSONObject(true);
        File[] parts = new File(dataDir).listFiles((d, name) -> name.endsWith(".json"));
        Arrays.sort(parts);
        for (File part : parts) {
            data.putAll(JSON.parseObject(new String(Files.readAllBytes(part.toPath()), StandardCharsets.UTF_8)));
        }
        shiftFormYears(Year.now().getValue() - data.getIntValue("formsSeedYear"));
        File[] seeded = new File(dataDir, "files").listFiles();
        for (File f : seeded == null ? new File[0] : seeded) {
            files.put(f.getName(), Files.readAllBytes(f.toPath()));
        }
    }

    /** The seeded forms are dated as of formsSeedYear: they move with the calendar, so "this year" keeps its checks. */
    private void shiftFormYears(int years) {
        for (int i = 0; years != 0 && i < list("forms").size(); i++) {
            JSONObject form = list("forms").getJSONObject(i);
            for (String key : new String[]{"createTime", "finishTime"}) {
                String time = form.getString(key);
                if (time != null && time.length() >= 4) {
                    form.put(key, (Integer.parseInt(time.substring(0, 4)) + years) + time.substring(4));
                }
            }
        }
    }

    public JSONObject settings() {
        return data.getJSONObject("settings");
    }

    /** The named top-level list, created empty when the data file has none. */
    public JSONArray list(String name) {
        JSONArray list = data.getJSONArray(name);
        if (list == null) {
            list = new JSONArray();
            data.put(name, list);
        }
        return list;
    }

    /** The first item of the list whose field equals value (compared as text), or null. */
    public JSONObject find(String list, String field, Object value) {
        for (int i = 0; i < list(list).size(); i++) {
            JSONObject item = list(list).getJSONObject(i);
            if (value != null && String.valueOf(value).equals(item.getString(field))) {
                return item;
            }
        }
        return null;
    }

    public String issueToken(JSONObject user) {
        String token = Long.toHexString(random.nextLong()) + Long.toHexString(System.nanoTime());
        tokens.put(token, user);
        return token;
    }

    public JSONObject userOf(String token) {
        return token == null ? null : tokens.get(token);
    }

    public void expireTokens() {
        tokens.clear();
    }

    /** Makes a new 6-digit code for the mobile, valid for 5 minutes. */
    public String newCode(String mobile) {
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(mobile, code);
        codeUntil.put(mobile, System.currentTimeMillis() + CODE_MILLIS);
        return code;
    }

    public String lastCode(String mobile) {
        return codes.get(mobile);
    }

    /** True when code is the mobile's unexpired code; a matching code is used up. */
    public boolean useCode(String mobile, String code) {
        Long until = codeUntil.get(mobile);
        if (code == null || !code.equals(codes.get(mobile)) || until == null || until < System.currentTimeMillis()) {
            return false;
        }
        codeUntil.remove(mobile);
        return true;
    }

    public void putFile(String name, byte[] bytes) {
        files.put(name, bytes);
    }

    public byte[] file(String name) {
        return files.get(name);
    }
}
