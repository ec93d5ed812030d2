// Stand-in for the app's backend (the real server can't be had): laws, year reports and device sale records.
package backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.time.YearMonth;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.function.Function;

/**
 * org.fda.statute.search / detail, org.fda.gov.yearlyReport.list / display / audit and
 * org.fda.apparSale.save / detail / list / search, over `statutes`, `yearReportForm`,
 * `yearReports` and `saleRecords`.
 */
public class RecordMethods {

    /** Statute fields searched by type: 0 title (cause, illegal acts), 1 file no. (laws and articles), 2 content. */
    static final String[][] STATUTE_FIELDS = {
            {"cause", "illegalActivities"},
            {"fileNo", "violationLaw", "violationStatute", "punishBasisLaw", "punishBasisStatute"},
            {"violationRules", "punishBasisRules", "punishContent"}};
    static final String[] SALE_FIELDS = {"checkCompany", "qualProdName", "manufacturer", "qualRegNo", "purchase"};
    static final String[] SALE_MISSING = {"请输入被检查企业", "请输入器械名称", "请输入生产厂家", "请输入产品注册证号", "请输入采购单位"};

    public static void register(Registry registry) {
        registry.add("org.fda.statute.search", RecordMethods::statuteSearch);
        registry.add("org.fda.statute.detail", RecordMethods::statuteDetail);
        registry.add("org.fda.gov.yearlyReport.list", RecordMethods::yearReportList);
        registry.add("org.fda.gov.yearlyReport.display", RecordMethods::yearReportDisplay);
        registry.add("org.fda.gov.yearlyReport.audit", RecordMethods::yearReportAudit);
        registry.add("org.fda.apparSale.save", RecordMethods::saleSave);
        registry.add("org.fda.apparSale.detail", RecordMethods::saleDetail);
        registry.add("org.fda.apparSale.list", RecordMethods::saleList);
        registry.add("org.fda.apparSale.search", RecordMethods::saleSearch);
    }

    /** keyword (blank: all) in the fields of `type`; page from 1, rows; totalPage alongside. */
    static Object statuteSearch(Call call) {
        String keyword = text(call.param("keyword"));
        String[] fields = STATUTE_FIELDS[Math.max(0, Math.min(2, call.intParam("type", 0)))];
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject statute : ShopMethods.objects(call.store.list("statutes"))) {
            StringBuilder text = new StringBuilder();
            for (String field : fields) {
                text.append(text(statute.getString(field))).append('\n');
            }
            if (text.indexOf(keyword) >= 0) {
                found.add(statute);
            }
        }
        return page(call, found, 10, RecordMethods::statuteBean);
    }

    private static Object statuteBean(JSONObject statute) {
        JSONObject bean = new JSONObject(true);
        bean.put("id", statute.getString("id"));
        bean.put("cause", statute.getString("cause"));
        bean.put("illegalActivities", statute.getString("illegalActivities"));
        return bean;
    }

    static Object statuteDetail(Call call) throws Reply {
        JSONObject statute = call.store.find("statutes", "id", call.need("id", "ID获取错误"));
        if (statute == null) {
            throw Reply.fail("未找到该法规");
        }
        JSONObject detail = new JSONObject(true);
        for (String field : new String[]{"cause", "illegalActivities", "violationLaw", "violationStatute", "violationRules",
                "punishBasisLaw", "punishBasisStatute", "punishBasisRules", "punishContent", "basisGrade", "statuteSubs"}) {
            detail.put(field, statute.get(field));
        }
        return detail;
    }

    /** All reports, newest first, as YearReportBean. */
    static Object yearReportList(Call call) {
        List<JSONObject> reports = ShopMethods.objects(call.store.list("yearReports"));
        reports.sort(Comparator.comparing((JSONObject r) -> r.getString("time")).reversed());
        List<Object> result = new ArrayList<>();
        for (JSONObject report : reports) {
            JSONObject bean = new JSONObject(true);
            bean.put("id", report.getIntValue("id"));
            bean.put("reportYear", report.getString("reportYear"));
            bean.put("dr", 0);
            bean.put("reportStatus", report.getIntValue("reportStatus"));
            bean.put("creator", report.getString("creator"));
            bean.put("createTime", report.getString("time"));
            bean.put("pharName", report.getString("pharmacyName"));
            bean.put("pharId", report.getIntValue("pharmacyId"));
            bean.put("comment", report.getString("comment"));
            result.add(bean);
        }
        return result;
    }

    /**
     * The year report form (`yearReportForm`) filled with the report's answers. passed is 0 when a
     * number is below the item's min or a choice is outside its pass list.
     */
    static Object yearReportDisplay(Call call) throws Reply {
        JSONObject report = yearReport(call, call.json("param"));
        JSONObject answers = report.getJSONObject("answers");
        List<JSONObject> form = ShopMethods.objects(call.store.list("yearReportForm"));
        List<Object> result = new ArrayList<>();
        for (int i = 0; i < form.size(); i++) {
            JSONObject item = form.get(i);
            String value = answers == null ? null : answers.getString(item.getString("field"));
            JSONObject info = new JSONObject(true);
            info.put("id", i + 1);
            info.put("field", item.getString("field"));
            info.put("subject", item.getString("subject"));
            info.put("remark", "");
            info.put("type", item.getIntValue("type"));
            info.put("value", value);
            info.put("hide", false);
            info.put("passed", passed(item, value) ? 1 : 0);
            info.put("cacl", 0);
            info.put("number", item.getIntValue("number"));
            info.put("length", item.getIntValue("length"));
            JSONArray options = new JSONArray();
            JSONArray names = item.getJSONArray("items");
            for (int j = 0; names != null && j < names.size(); j++) {
                JSONObject option = new JSONObject(true);
                option.put("id", String.valueOf(j + 1));
                option.put("name", names.getString(j));
                option.put("check", false);
                options.add(option);
            }
            info.put("items", options);
            result.add(info);
        }
        return result;
    }

    private static boolean passed(JSONObject item, String value) {
        if (item.containsKey("min")) {
            try {
                return Double.parseDouble(text(value)) >= item.getDoubleValue("min");
            } catch (NumberFormatException e) {
                return false;
            }
        }
        JSONArray pass = item.getJSONArray("pass");
        if (pass != null) {
            for (String chosen : text(value).split(",")) {
                if (!pass.contains(chosen)) {
                    return false;
                }
            }
        }
        return true;
    }

    /** A pending report passed (1) or rejected (2, comment required); the result is the new status. */
    static Object yearReportAudit(Call call) throws Reply {
        JSONObject param = call.json("param");
        JSONObject report = yearReport(call, param);
        int status = param.getIntValue("reportStatus");
        String comment = text(param.getString("comment"));
        if (status != 1 && status != 2) {
            throw Reply.fail("审核状态错误");
        }
        if (report.getIntValue("reportStatus") != 0) {
            throw Reply.fail("该年报已审核");
        }
        if (status == 2 && comment.isEmpty()) {
            throw Reply.fail("请输入审核不通过说明");
        }
        report.put("reportStatus", status);
        report.put("comment", status == 2 ? comment : "");
        report.put("auditor", call.user().getString("name"));
        report.put("auditTime", Call.now());
        return status;
    }

    private static JSONObject yearReport(Call call, JSONObject param) throws Reply {
        JSONObject report = call.store.find("yearReports", "id", text(param.getString("id")));
        if (report == null) {
            throw Reply.fail("年报不存在");
        }
        return report;
    }

    /** param: the five fields, each required; stored with the time and the user. */
    static Object saleSave(Call call) throws Reply {
        JSONObject param = call.json("param");
        JSONArray records = saleRecords(call);
        JSONObject record = new JSONObject(true);
        int id = 0;
        for (JSONObject r : ShopMethods.objects(records)) {
            id = Math.max(id, r.getIntValue("id"));
        }
        record.put("id", id + 1);
        for (int i = 0; i < SALE_FIELDS.length; i++) {
            String value = text(param.getString(SALE_FIELDS[i]));
            if (value.isEmpty()) {
                throw Reply.fail(SALE_MISSING[i]);
            }
            record.put(SALE_FIELDS[i], value);
        }
        record.put("time", Call.now());
        record.put("userId", call.user().getIntValue("id"));
        record.put("creator", call.user().getString("name"));
        records.add(record);
        call.put("msg", "保存成功");
        return id + 1;
    }

    static Object saleDetail(Call call) throws Reply {
        saleRecords(call);
        JSONObject record = call.store.find("saleRecords", "id", call.need("id", "记录ID不能为空"));
        if (record == null) {
            throw Reply.fail("记录不存在");
        }
        return sale(record);
    }

    /** yearMonth (yyyy-MM, blank: all), newest first, page from 1, rows (20). */
    static Object saleList(Call call) {
        String yearMonth = text(call.param("yearMonth"));
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject record : newestFirst(saleRecords(call))) {
            if (record.getString("time").startsWith(yearMonth)) {
                found.add(record);
            }
        }
        return page(call, found, 20, RecordMethods::sale);
    }

    /**
     * searchContent (blank: all) in the five fields; the page of matches, newest first, grouped as
     * {"yyyy-MM": [Record...]} with months and their records oldest first (the app reverses the list).
     */
    static Object saleSearch(Call call) {
        String content = text(call.param("searchContent"));
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject record : newestFirst(saleRecords(call))) {
            for (String field : SALE_FIELDS) {
                if (text(record.getString(field)).contains(content)) {
                    found.add(record);
                    break;
                }
            }
        }
        List<Object> page = page(call, found, 10, RecordMethods::sale);
        Collections.reverse(page);
        JSONObject months = new JSONObject(true);
        for (Object sale : page) {
            String month = ((JSONObject) sale).getString("createTime").substring(0, 7);
            if (!months.containsKey(month)) {
                months.put(month, new JSONArray());
            }
            months.getJSONArray(month).add(sale);
        }
        return months;
    }

    /**
     * The sale records; a seeded one given as monthsAgo + at ("dd HH:mm:ss") gets its time now,
     * in that month counted back from the current one (never later than now).
     */
    private static JSONArray saleRecords(Call call) {
        JSONArray records = call.store.list("saleRecords");
        for (JSONObject record : ShopMethods.objects(records)) {
            if (!record.containsKey("time")) {
                YearMonth month = YearMonth.now().minusMonths(record.getIntValue("monthsAgo"));
                String[] at = record.getString("at").split(" ");
                String time = month.atDay(Math.min(Integer.parseInt(at[0]), month.lengthOfMonth())) + " " + at[1];
                String now = Call.now();
                record.put("time", time.compareTo(now) > 0 ? now : time);
                record.remove("monthsAgo");
                record.remove("at");
            }
        }
        return records;
    }

    private static List<JSONObject> newestFirst(JSONArray records) {
        List<JSONObject> list = ShopMethods.objects(records);
        list.sort(Comparator.comparing((JSONObject r) -> r.getString("time"))
                .thenComparing(r -> r.getIntValue("id")).reversed());
        return list;
    }

    /** A Record as the app reads it. */
    private static Object sale(JSONObject record) {
        JSONObject sale = new JSONObject(true);
        sale.put("id", record.getIntValue("id"));
        for (String field : SALE_FIELDS) {
            sale.put(field, record.getString(field));
        }
        sale.put("userId", record.getIntValue("userId"));
        sale.put("creator", record.getString("creator"));
        sale.put("createTime", record.getString("time"));
        sale.put("dr", 0);
        return sale;
    }

    /** Page `page` (from 1; 0 or less is 1) of `rows` (the request's, else the default); puts totalPage. */
    private static List<Object> page(Call call, List<JSONObject> items, int defaultRows, Function<JSONObject, Object> view) {
        int rows = call.intParam("rows", defaultRows) > 0 ? call.intParam("rows", defaultRows) : defaultRows;
        int page = Math.max(1, call.intParam("page", 1));
        call.put("totalPage", (items.size() + rows - 1) / rows);
        List<Object> result = new ArrayList<>();
        for (int i = (page - 1) * rows; i < Math.min(items.size(), page * rows); i++) {
            result.add(view.apply(items.get(i)));
        }
        return result;
    }

    private static String text(String value) {
        return value == null ? "" : value.trim();
    }
}
