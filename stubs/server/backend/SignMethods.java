// Stand-in for the app's backend (the real server can't be had): signing and form history.
package backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * org.fda.form.signList (the sign rows of the form's template, `signs`), org.fda.phar.form.list
 * (a shop's forms by year, one row per form kind) and org.fda.form.new.list (a shop's forms of a
 * kind and year, paged). The kinds are the history filter's: 1 grading, 2 drug (form types 2, 6),
 * 3 device (3, 5), 4 market. A form's time is its finishTime, or its createTime while a draft.
 */
public class SignMethods {
    private static final int[][] KINDS = {{}, {1}, {2, 6}, {3, 5}, {4}};
    private static final String[] SIGN_INTS = {"passed", "maxTimes", "length", "number", "isLongSign"};

    public static void register(Registry registry) {
        registry.add("org.fda.form.signList", SignMethods::signList);
        registry.add("org.fda.phar.form.list", SignMethods::yearList);
        registry.add("org.fda.form.new.list", SignMethods::formList);
    }

    /** The sign rows (type 1 fill-in, type 5 signature) of an unfinished form, with any stored answers. */
    static Object signList(Call call) throws Reply {
        JSONObject form = call.store.find("forms", "id", call.need("id", "表单ID不能为空"));
        if (form == null) {
            throw Reply.fail("表单不存在");
        }
        if (form.getIntValue("status") != 0) {
            throw Reply.fail("表单已提交，不能签字");
        }
        JSONArray signs = FormMethods.template(call.store, form.getIntValue("formType")).getJSONArray("signs");
        JSONObject answers = form.getJSONObject("answers");
        JSONArray list = new JSONArray();
        for (Object item : signs == null ? new JSONArray() : signs) {
            JSONObject sign = (JSONObject) item;
            JSONObject out = new JSONObject(true);
            out.put("id", sign.getString("id"));
            out.put("type", sign.getIntValue("type"));
            out.put("subject", sign.getString("subject"));
            out.put("remark", sign.getString("remark"));
            out.put("field", sign.getString("field"));
            String value = answers.getString(sign.getString("field"));
            out.put("value", value == null ? "" : value);
            for (String name : SIGN_INTS) {
                out.put(name, sign.getIntValue(name));
            }
            list.add(out);
        }
        return list;
    }

    /** pharmacyId, formType (a check type 1/6/5/4; blank: all): per year, newest first, one row per kind with the count and latest time. */
    static Object yearList(Call call) throws Reply {
        int checkType = call.intParam("formType", 0);
        Map<String, Map<Integer, List<JSONObject>>> years = new TreeMap<>(Comparator.reverseOrder());
        for (JSONObject form : forms(call)) {
            if (kind(form.getIntValue("formType")) > 0
                    && (checkType == 0 || CheckTypes.counts(checkType, form.getIntValue("formType")))) {
                years.computeIfAbsent(time(form).substring(0, 4), y -> new TreeMap<>())
                        .computeIfAbsent(kind(form.getIntValue("formType")), k -> new ArrayList<>()).add(form);
            }
        }
        JSONArray result = new JSONArray();
        for (Map.Entry<String, Map<Integer, List<JSONObject>>> year : years.entrySet()) {
            JSONArray rows = new JSONArray();
            for (Map.Entry<Integer, List<JSONObject>> kind : year.getValue().entrySet()) {
                JSONObject row = new JSONObject(true);
                row.put("formType", kind.getKey());
                row.put("formName", FormMethods.template(call.store, KINDS[kind.getKey()][0]).getString("name"));
                row.put("count", kind.getValue().size() + "份");
                row.put("finishTime", time(kind.getValue().get(0)));
                rows.add(row);
            }
            JSONObject group = new JSONObject(true);
            group.put("year", year.getKey());
            group.put("formList", rows);
            result.add(group);
        }
        return result;
    }

    /** pharmacyId, formType (a kind, 0: all), year (blank or 全部: all), page, rows: newest first, with totalPage. */
    static Object formList(Call call) throws Reply {
        int kind = call.intParam("formType", 0);
        String year = call.param("year");
        boolean allYears = year == null || year.trim().isEmpty() || "全部".equals(year.trim());
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject form : forms(call)) {
            if ((kind <= 0 || kind >= KINDS.length || kind(form.getIntValue("formType")) == kind)
                    && (allYears || time(form).startsWith(year.trim()))) {
                found.add(form);
            }
        }
        int rows = Math.max(1, call.intParam("rows", 20));
        int page = Math.max(1, call.intParam("page", 1));
        call.put("totalPage", (found.size() + rows - 1) / rows);
        JSONArray result = new JSONArray();
        for (JSONObject form : found.subList(Math.min(found.size(), (page - 1) * rows), Math.min(found.size(), page * rows))) {
            JSONObject item = new JSONObject(true);
            item.put("id", form.getIntValue("id"));
            item.put("formName", form.getString("formName"));
            item.put("formType", form.getIntValue("formType"));
            item.put("status", form.getIntValue("status"));
            item.put("createTime", form.getString("createTime"));
            item.put("finishTime", form.getString("finishTime"));
            item.put("detailUrl", FormMethods.pageUrl(call, form.getIntValue("id")));
            result.add(item);
        }
        return result;
    }

    /** The shop's forms, newest time first. */
    private static List<JSONObject> forms(Call call) throws Reply {
        String pharmacyId = call.param("pharmacyId");
        if (pharmacyId == null || call.store.find("shops", "id", pharmacyId.trim()) == null) {
            throw Reply.fail("门店不存在");
        }
        List<JSONObject> forms = new ArrayList<>();
        for (Object item : call.store.list("forms")) {
            JSONObject form = (JSONObject) item;
            if (pharmacyId.trim().equals(form.getString("pharmacyId")) && time(form).length() >= 4) {
                forms.add(form);
            }
        }
        forms.sort(Comparator.comparing(SignMethods::time).reversed());
        return forms;
    }

    private static String time(JSONObject form) {
        String time = form.getIntValue("status") == 1 ? form.getString("finishTime") : form.getString("createTime");
        return time == null ? "" : time;
    }

    private static int kind(int formType) {
        for (int k = 1; k < KINDS.length; k++) {
            for (int type : KINDS[k]) {
                if (type == formType) {
                    return k;
                }
            }
        }
        return 0;
    }
}
