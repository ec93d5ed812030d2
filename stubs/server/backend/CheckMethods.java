// Stand-in for the app's backend (the real server can't be had): the check results per check type.
package backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

/**
 * org.fda.inspect.year and org.fda.notice.examine / examineList / examineCount, computed from
 * `shops` and `forms` by the rule in CheckTypes. examType is the check type (1, 6, 5, 4), areaId a
 * street id (blank: all streets), year the year checked (blank: this year).
 */
public class CheckMethods {

    public static void register(Registry registry) {
        registry.add("org.fda.inspect.year", CheckMethods::years);
        registry.add("org.fda.notice.examine", CheckMethods::examine);
        registry.add("org.fda.notice.examineList", CheckMethods::examineList);
        registry.add("org.fda.notice.examineCount", CheckMethods::examineCount);
    }

    /** The years in which forms were finished, newest first, as filter options {id, name, type 0}. */
    static Object years(Call call) {
        TreeSet<String> years = new TreeSet<>(Comparator.reverseOrder());
        for (JSONObject form : ShopMethods.objects(call.store.list("forms"))) {
            String finished = form.getString("finishTime");
            if (form.getIntValue("status") == 1 && finished != null && finished.length() >= 4) {
                years.add(finished.substring(0, 4));
            }
        }
        JSONArray options = new JSONArray();
        for (String year : years) {
            JSONObject option = new JSONObject(true);
            option.put("id", year);
            option.put("name", year);
            option.put("type", 0);
            options.add(option);
        }
        return options;
    }

    /** The counts of the area's shops checked and not checked for the type in the year. */
    static Object examine(Call call) throws Reply {
        int checked = checkedShops(call).size();
        Map<String, Object> model = new LinkedHashMap<>();
        model.put("已检查药店", checked);
        model.put("未检查药店", areaShops(call).size() - checked);
        return model;
    }

    /**
     * type 0: the area's shops not checked (id order); type 1: the checked shops, latest check
     * first, with the last check's grade or result (riskGrade) and their number of checks (sum).
     * Paged by page/rows.
     */
    static Object examineList(Call call) throws Reply {
        int type = call.intParam("type", -1);
        int examType = examType(call);
        String year = year(call);
        JSONArray items = new JSONArray();
        if (type == 0) {
            List<JSONObject> unchecked = new ArrayList<>();
            for (JSONObject shop : areaShops(call)) {
                if (!CheckTypes.checked(call.store, shop.getString("id"), examType, year)) {
                    unchecked.add(shop);
                }
            }
            for (JSONObject shop : ShopMethods.page(call, unchecked)) {
                items.add(item(shop, "", 0));
            }
        } else if (type == 1) {
            final Map<JSONObject, JSONObject> last = checkedShops(call);
            List<JSONObject> checked = new ArrayList<>(last.keySet());
            checked.sort(Comparator.comparing((JSONObject s) -> last.get(s).getString("finishTime")).reversed());
            for (JSONObject shop : ShopMethods.page(call, checked)) {
                JSONObject check = last.get(shop);
                String grade = check.getString("riskGrade");
                items.add(item(shop, grade == null || grade.isEmpty() ? check.getString("result") : grade,
                        checks(call.store, shop.getString("id"), examType, year)));
            }
        } else {
            throw Reply.fail("列表类型错误");
        }
        return items;
    }

    /**
     * The checked shops by their last check's result (grade for a graded form): {inspectResult,
     * count, percentage (of the checked shops, up to 2 decimals)}, most frequent first.
     */
    static Object examineCount(Call call) throws Reply {
        Map<JSONObject, JSONObject> last = checkedShops(call);
        final Map<String, Integer> counts = new LinkedHashMap<>();
        for (JSONObject check : last.values()) {
            String grade = check.getString("riskGrade");
            String result = grade == null || grade.isEmpty() ? check.getString("result") : grade;
            counts.merge(result == null || result.isEmpty() ? "未填写" : result, 1, Integer::sum);
        }
        List<String> results = new ArrayList<>(counts.keySet());
        results.sort(Comparator.comparing((String r) -> -counts.get(r)));
        JSONArray options = new JSONArray();
        for (String result : results) {
            JSONObject option = new JSONObject(true);
            option.put("inspectResult", result);
            option.put("count", counts.get(result));
            option.put("percentage", BigDecimal.valueOf(counts.get(result) * 100L)
                    .divide(BigDecimal.valueOf(last.size()), 2, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString());
            options.add(option);
        }
        return options;
    }

    private static int examType(Call call) throws Reply {
        int examType = call.intParam("examType", 0);
        for (int tile : CheckTypes.TILES) {
            if (tile == examType) {
                return examType;
            }
        }
        throw Reply.fail("不支持的检查类型");
    }

    private static String year(Call call) {
        String year = call.param("year");
        return year == null || year.trim().isEmpty() ? CheckTypes.thisYear() : year.trim();
    }

    /** The shops of the street areaId, or all shops when it is blank. */
    private static List<JSONObject> areaShops(Call call) {
        String areaId = call.param("areaId");
        List<JSONObject> shops = new ArrayList<>();
        for (JSONObject shop : ShopMethods.shops(call)) {
            if (areaId == null || areaId.trim().isEmpty() || areaId.trim().equals(shop.getString("areaId"))) {
                shops.add(shop);
            }
        }
        return shops;
    }

    /** The area's shops checked for the type in the year, each with its last check, in shop order. */
    private static Map<JSONObject, JSONObject> checkedShops(Call call) throws Reply {
        int examType = examType(call);
        String year = year(call);
        Map<JSONObject, JSONObject> checked = new LinkedHashMap<>();
        for (JSONObject shop : areaShops(call)) {
            JSONObject last = CheckTypes.lastCheck(call.store, shop.getString("id"), examType, year);
            if (last != null) {
                checked.put(shop, last);
            }
        }
        return checked;
    }

    /** How many finished forms of the type the shop had finished in the year. */
    private static int checks(Store store, String shopId, int examType, String year) {
        int n = 0;
        for (JSONObject form : ShopMethods.objects(store.list("forms"))) {
            String finished = form.getString("finishTime");
            if (shopId.equals(form.getString("pharmacyId")) && form.getIntValue("status") == 1 && finished != null
                    && finished.startsWith(year) && CheckTypes.counts(examType, form.getIntValue("formType"))) {
                n++;
            }
        }
        return n;
    }

    private static JSONObject item(JSONObject shop, String riskGrade, int sum) {
        JSONObject item = new JSONObject(true);
        item.put("pharmacyId", shop.getString("id"));
        item.put("pharmacyName", shop.getString("name"));
        item.put("riskGrade", riskGrade);
        item.put("sum", sum);
        return item;
    }
}
