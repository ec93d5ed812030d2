// Stand-in for the app's backend (the real server can't be had): the shop lists and the home counts.
package backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * org.fda.pharmacy.List / Screening / search / DeviceStatus / strutsList / checkList and
 * org.fda.notice.homeTopPage, computed from `shops` (and `forms`, `yearReports`, `feedbackReplies`).
 */
public class ShopMethods {

    public static void register(Registry registry) {
        registry.add("org.fda.pharmacy.List", ShopMethods::list);
        registry.add("org.fda.pharmacy.Screening", ShopMethods::screening);
        registry.add("org.fda.pharmacy.search", ShopMethods::search);
        registry.add("org.fda.pharmacy.DeviceStatus", ShopMethods::deviceStatus);
        registry.add("org.fda.pharmacy.strutsList", ShopMethods::strutsList);
        registry.add("org.fda.pharmacy.checkList", ShopMethods::checkList);
        registry.add("org.fda.notice.homeTopPage", ShopMethods::homeTopPage);
    }

    /**
     * Street (areaIds, comma-separated ids) and risk grade (grade_risk) filters; sortCode 1 newest
     * check first, 2 oldest (unchecked first); without sortCode nearest to latitude/longitude first.
     */
    static Object list(Call call) {
        List<String> areas = blank(call.param("areaIds")) ? null : Arrays.asList(call.param("areaIds").split(","));
        String grade = call.param("grade_risk");
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject shop : shops(call)) {
            if ((areas == null || areas.contains(shop.getString("areaId")))
                    && (blank(grade) || grade.equals(shop.getString("grade_risk")))) {
                found.add(shop);
            }
        }
        String sort = call.param("sortCode");
        if ("1".equals(sort) || "2".equals(sort)) {
            final Map<String, String> times = new LinkedHashMap<>();
            for (JSONObject shop : found) {
                times.put(shop.getString("id"), CheckTypes.lastCheckTime(call.store, shop.getString("id")));
            }
            Comparator<JSONObject> byTime = Comparator.comparing(s -> times.get(s.getString("id")));
            found.sort("1".equals(sort) ? byTime.reversed() : byTime);
        } else {
            byDistance(call, found);
        }
        return items(call, page(call, found));
    }

    /** The filter options: risk grades (type 1), streets (type 2), check-time orders (type 3). */
    static Object screening(Call call) {
        JSONArray options = new JSONArray();
        addOptions(options, call.store.list("shopGrades"), 1);
        addOptions(options, call.store.list("streets"), 2);
        addOptions(options, call.store.list("shopSorts"), 3);
        return options;
    }

    /** Shops whose name contains `name` (all shops for an empty name), in id order. */
    static Object search(Call call) {
        String name = call.param("name") == null ? "" : call.param("name").trim();
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject shop : shops(call)) {
            if (shop.getString("name").contains(name)) {
                found.add(shop);
            }
        }
        return items(call, page(call, found));
    }

    /** The shops' camera devices by status: 1 normal, 0 abnormal. */
    static Object deviceStatus(Call call) {
        int normal = 0;
        int abnormal = 0;
        for (JSONObject shop : shops(call)) {
            if (!blank(shop.getString("deviceNo"))) {
                if (shop.getIntValue("deviceStatus") == 1) {
                    normal++;
                } else {
                    abnormal++;
                }
            }
        }
        Map<String, Object> model = new LinkedHashMap<>();
        model.put("normalStatusNum", String.valueOf(normal));
        model.put("excepStatusNum", String.valueOf(abnormal));
        return model;
    }

    /** The shops with a camera device whose status is `type` (1 normal, 0 abnormal). */
    static Object strutsList(Call call) throws Reply {
        String type = call.need("type", "请选择设备状态");
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject shop : shops(call)) {
            if (!blank(shop.getString("deviceNo")) && type.equals(shop.getString("deviceStatus"))) {
                found.add(shop);
            }
        }
        byDistance(call, found);
        return items(call, page(call, found));
    }

    /** Shops whose name or address contains the keyword (all for none), nearest first. */
    static Object checkList(Call call) {
        String keyword = call.param("keyword") == null ? "" : call.param("keyword").trim();
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject shop : shops(call)) {
            if (shop.getString("name").contains(keyword) || shop.getString("address").contains(keyword)) {
                found.add(shop);
            }
        }
        byDistance(call, found);
        return items(call, page(call, found));
    }

    /**
     * Per tile type the shops checked and not yet checked this year, the year reports waiting for
     * review and the shops' feedback on the user's bureau's notices that the bureau has not read.
     */
    static Object homeTopPage(Call call) {
        String[] names = {"shop", "drug", "device", "medicAppar"};
        String year = CheckTypes.thisYear();
        Map<String, Object> model = new LinkedHashMap<>();
        List<JSONObject> shops = shops(call);
        for (int t = 0; t < CheckTypes.TILES.length; t++) {
            int checked = 0;
            for (JSONObject shop : shops) {
                if (CheckTypes.checked(call.store, shop.getString("id"), CheckTypes.TILES[t], year)) {
                    checked++;
                }
            }
            String prefix = t == 3 ? "medicApparNew" : names[t];
            model.put(prefix + "CheckedNum", checked);
            model.put(prefix + "UncheckNum", shops.size() - checked);
        }
        int reports = 0;
        for (JSONObject report : objects(call.store.list("yearReports"))) {
            if (report.getIntValue("reportStatus") == 0) {
                reports++;
            }
        }
        List<String> own = new ArrayList<>();
        for (JSONObject notice : NoticeMethods.notices(call)) {
            own.add(notice.getString("id"));
        }
        int unread = 0;
        for (JSONObject reply : objects(call.store.list("feedbackReplies"))) {
            if (!reply.getBooleanValue("read") && own.contains(reply.getString("noticeId"))) {
                unread++;
            }
        }
        model.put("feedbackUnreadNum", unread);
        model.put("yearlyReportNum", reports);
        return model;
    }

    static List<JSONObject> shops(Call call) {
        return objects(call.store.list("shops"));
    }

    static List<JSONObject> objects(JSONArray array) {
        List<JSONObject> out = new ArrayList<>();
        for (int i = 0; i < array.size(); i++) {
            out.add(array.getJSONObject(i));
        }
        return out;
    }

    /** Nearest first when the call carries latitude and longitude; otherwise left in id order. */
    static void byDistance(Call call, List<JSONObject> shops) {
        final double lat;
        final double lng;
        try {
            lat = Double.parseDouble(call.param("latitude"));
            lng = Double.parseDouble(call.param("longitude"));
        } catch (RuntimeException e) {
            return;
        }
        shops.sort(Comparator.comparingDouble(s -> distance(lat, lng, s.getDoubleValue("latitude"), s.getDoubleValue("longitude"))));
    }

    /** Metres along the earth's surface. */
    static double distance(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    /** The 1-based `page` of `rows` (default 20) items; puts totalPage and total in the reply. */
    static <T> List<T> page(Call call, List<T> all) {
        int rows = Math.max(1, call.intParam("rows", 20));
        int page = Math.max(1, call.intParam("page", 1));
        call.put("totalPage", (all.size() + rows - 1) / rows);
        call.put("total", all.size());
        int from = Math.min(all.size(), (page - 1) * rows);
        return new ArrayList<>(all.subList(from, Math.min(all.size(), from + rows)));
    }

    /** The ShopItemModel fields of each shop; logo is the URL of its first picture. */
    static JSONArray items(Call call, List<JSONObject> shops) {
        JSONArray out = new JSONArray();
        for (JSONObject shop : shops) {
            JSONObject item = new JSONObject(true);
            for (String key : new String[]{"id", "name", "address", "latitude", "longitude", "grade", "grade_risk",
                    "level", "risk", "temperature", "humidity"}) {
                item.put(key, shop.getString(key));
            }
            for (String key : new String[]{"temperatureStauts", "humidityStauts", "scanStatus", "shopStatus"}) {
                item.put(key, shop.getIntValue(key));
            }
            JSONArray logos = shop.getJSONArray("logo");
            item.put("logo", logos == null || logos.isEmpty() ? "" : call.fileUrl(logos.getString(0)));
            item.put("getCheckTime", CheckTypes.lastCheckTime(call.store, shop.getString("id")));
            out.add(item);
        }
        return out;
    }

    private static void addOptions(JSONArray options, JSONArray list, int type) {
        for (JSONObject entry : objects(list)) {
            JSONObject option = new JSONObject(true);
            option.put("id", entry.getString("id"));
            option.put("name", entry.getString("name"));
            option.put("type", type);
            options.add(option);
        }
    }

    private static boolean blank(String s) {
        return s == null || s.trim().isEmpty();
    }
}
