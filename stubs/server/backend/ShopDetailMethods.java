// Stand-in for the app's backend (the real server can't be had): one shop's detail, its
// qualifications, and putting it online or offline.
package backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** org.fda.pharmacy.Status / maintain / qualification, from `shops` and `forms`. */
public class ShopDetailMethods {

    public static void register(Registry registry) {
        registry.add("org.fda.pharmacy.Status", ShopDetailMethods::status);
        registry.add("org.fda.pharmacy.maintain", ShopDetailMethods::maintain);
        registry.add("org.fda.pharmacy.qualification", ShopDetailMethods::qualification);
    }

    /** ShopDetailModel: the shop's record, its readings, camera, staff, suppliers and function buttons. */
    static Object status(Call call) throws Reply {
        JSONObject shop = shop(call);
        String id = shop.getString("id");

        Map<String, Object> info = new LinkedHashMap<>();
        info.put("id", id);
        info.put("name", shop.getString("name"));
        info.put("address", shop.getString("address"));
        info.put("level", shop.getString("level"));
        info.put("grade", shop.getString("grade"));
        info.put("grade_risk", shop.getString("grade_risk"));
        info.put("risk", shop.getString("risk"));
        info.put("logo", urls(call, shop.getJSONArray("logo")));
        info.put("getCheckTime", CheckTypes.lastCheckTime(call.store, id));
        info.put("mobile", shop.getString("mobile"));
        // The list's scanStatus (1 not scanned, 2 scanned, 3 over two hours) is 0 normal / 1 abnormal here.
        info.put("scanStatus", shop.getIntValue("scanStatus") == 1 ? 1 : 0);
        info.put("shopStatus", shop.getIntValue("shopStatus"));

        Map<String, Object> model = new LinkedHashMap<>();
        model.put("pharmacyStatus", info);

        List<Object> videos = new ArrayList<>();
        String deviceNo = shop.getString("deviceNo");
        if (deviceNo != null && !deviceNo.isEmpty()) {
            Map<String, Object> video = new LinkedHashMap<>();
            video.put("deviceNo", deviceNo);
            video.put("position", shop.getString("areaName"));
            videos.add(video);
        }
        model.put("pharmacyVedio", videos);

        List<Object> readings = new ArrayList<>();
        if (shop.getString("temperature") != null && shop.getString("humidity") != null) {
            Map<String, Object> thc = new LinkedHashMap<>();
            thc.put("temperature", shop.getString("temperature"));
            thc.put("humidity", shop.getString("humidity"));
            thc.put("temperatureStauts", shop.getIntValue("temperatureStauts"));
            thc.put("humidityStauts", shop.getIntValue("humidityStauts"));
            readings.add(thc);
        }
        model.put("pharmacyTHC", readings);

        List<Object> persons = new ArrayList<>();
        JSONArray staff = shop.getJSONArray("persons");
        for (int i = 0; staff != null && i < staff.size(); i++) {
            JSONObject p = staff.getJSONObject(i);
            Map<String, Object> person = new LinkedHashMap<>();
            person.put("name", p.getString("name"));
            person.put("title", p.getString("title"));
            person.put("sex", p.getString("sex"));
            person.put("iconUrl", call.fileUrl(p.getString("iconUrl")));
            persons.add(person);
        }
        model.put("person", persons);
        model.put("Supplier", shop.getJSONArray("suppliers") != null ? shop.getJSONArray("suppliers") : new JSONArray());

        Map<String, Object> buttons = new LinkedHashMap<>();
        buttons.put("first", Arrays.asList(
                button(1, "拨打电话", 0, 0),
                button(2, "发送短信", 0, 0),
                button(3, "发送通知", 0, 0),
                toggle(),
                button(5, "检查记录", 0, 0),
                button(10, "法律法规", 0, 0)));
        buttons.put("second", Arrays.asList(
                button(7, "分类分级检查", 1, draftId(call, id, 1)),
                button(8, "药品监督检查", 6, draftId(call, id, 6)),
                button(11, "医疗器械检查", 5, draftId(call, id, 5)),
                button(12, "市场监督抽查", 4, draftId(call, id, 4)),
                button(4, "全部检查表", 0, 0),
                button(9, "证照识别", 0, 0)));
        model.put("funcNewButtons", buttons);
        return model;
    }

    /** status "1" puts the shop online, "0" offline; only users who may control shops (levels 2 and 3). */
    static Object maintain(Call call) throws Reply {
        int level = call.user().getIntValue("userLevel");
        if (level != 2 && level != 3) {
            throw Reply.fail("您没有该操作的权限");
        }
        String status = call.need("status", "请选择上线或下线");
        if (!"0".equals(status) && !"1".equals(status)) {
            throw Reply.fail("状态参数错误");
        }
        JSONObject shop = shop(call);
        shop.put("shopStatus", Integer.parseInt(status));
        return null;
    }

    /** ShopQualityModel: the licence fields and the qualification pictures (the shop's logo pictures). */
    static Object qualification(Call call) throws Reply {
        JSONObject shop = shop(call);
        Map<String, Object> pharmacy = new LinkedHashMap<>();
        pharmacy.put("id", shop.getString("id"));
        pharmacy.put("name", shop.getString("name"));
        pharmacy.put("address", shop.getString("address"));
        pharmacy.put("legalRepresentative", shop.getString("legalPerson"));
        pharmacy.put("supplyCertificate", shop.getString("permitNo"));
        pharmacy.put("ValidityDate", shop.getString("expiryDate"));
        pharmacy.put("shopStatus", shop.getIntValue("shopStatus"));
        Map<String, Object> model = new LinkedHashMap<>();
        model.put("pharmacy", pharmacy);
        model.put("pharQual", urls(call, shop.getJSONArray("logo")));
        return model;
    }

    private static JSONObject shop(Call call) throws Reply {
        JSONObject shop = call.store.find("shops", "id", call.need("pharmacyId", "药店ID不能为空"));
        if (shop == null) {
            throw Reply.fail("药店不存在");
        }
        return shop;
    }

    private static List<String> urls(Call call, JSONArray names) {
        List<String> urls = new ArrayList<>();
        for (int i = 0; names != null && i < names.size(); i++) {
            urls.add(call.fileUrl(names.getString(i)));
        }
        return urls;
    }

    /** The id of the shop's newest unfinished form of the check type (1, 6 drug, 5 device, 4), or 0. */
    private static int draftId(Call call, String pharmacyId, int formType) {
        int id = 0;
        for (Object o : call.store.list("forms")) {
            JSONObject form = (JSONObject) o;
            if (pharmacyId.equals(form.getString("pharmacyId")) && form.getIntValue("status") == 0
                    && CheckTypes.counts(formType, form.getIntValue("formType"))) {
                id = Math.max(id, form.getIntValue("id"));
            }
        }
        return id;
    }

    private static Map<String, Object> button(int type, String name, int formType, int formId) {
        Map<String, Object> button = new LinkedHashMap<>();
        button.put("type", type);
        button.put("name", name);
        button.put("formType", formType);
        button.put("formId", formId);
        return button;
    }

    /** Type 6 names the step it takes: offline while the shop is online, the grey name while it is offline. */
    private static Map<String, Object> toggle() {
        Map<String, Object> button = button(6, "药店下线", 0, 0);
        button.put("grayName", "药店上线");
        return button;
    }
}
