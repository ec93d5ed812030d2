// Stand-in for the app's backend (the real server can't be had): inspection forms.
package backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * org.fda.form.new.typeList / rebuild / create / load / pharRiskGrade.cacl and the four *.save
 * methods, and the form page at /form/<id>.html. The questions of a form come from the template
 * (`formTemplates`) whose formTypes hold its formType; a form (`forms`) keeps its answers by field.
 */
public class FormMethods {
    static final String[] SAVE_METHODS = {"org.fda.form.pharRiskGrade.save", "org.fda.form.pharInspectNew.save",
            "org.fda.form.apparInspectNew.save", "org.fda.form.medicApparNew.save"};
    private static final String[] QUESTION_INTS = {"passed", "check", "checkResult", "cacl", "number", "length",
            "hideQuestionSize", "isLongSign"};

    public static void register(Registry registry) {
        registry.add("org.fda.form.new.typeList", FormMethods::typeList);
        registry.add("org.fda.form.rebuild", FormMethods::rebuild);
        registry.add("org.fda.form.create", FormMethods::create);
        registry.add("org.fda.form.load", FormMethods::load);
        registry.add("org.fda.form.pharRiskGrade.cacl", FormMethods::cacl);
        for (String name : SAVE_METHODS) {
            registry.add(name, FormMethods::save);
        }
    }

    /** The check types in template order, each with the id of the shop's unfinished form (0: none), then the extra entries (9: licence upload). */
    static Object typeList(Call call) throws Reply {
        String pharmacyId = shop(call, call.param("pharmacyId")).getString("id");
        JSONArray types = new JSONArray();
        for (Object item : call.store.list("formTemplates")) {
            JSONObject template = (JSONObject) item;
            JSONObject draft = draft(call.store, pharmacyId, template);
            types.add(typeItem(draft == null ? 0 : draft.getIntValue("id"), template.getIntValue("listType"),
                    template.getString("name"), template.getString("desc"), template.getString("method")));
        }
        for (Object item : call.store.list("formTypeExtras")) {
            JSONObject extra = (JSONObject) item;
            types.add(typeItem(0, extra.getIntValue("type"), extra.getString("name"), extra.getString("desc"), ""));
        }
        return types;
    }

    /** Deletes an unfinished form (clear and answer again). */
    static Object rebuild(Call call) throws Reply {
        JSONObject form = form(call, call.need("id", "表单ID不能为空"));
        if (form.getIntValue("status") != 0) {
            throw Reply.fail("表单已提交，不能清除");
        }
        call.store.list("forms").remove(form);
        return null;
    }

    /** A new unfinished form of that type for the shop, or the shop's unfinished one of that type if it has one. */
    static Object create(Call call) throws Reply {
        String pharmacyId = shop(call, call.param("pharmacyId")).getString("id");
        int formType = call.intParam("formType", 0);
        JSONObject template = template(call.store, formType);
        if (template == null) {
            throw Reply.fail("不支持的表单类型");
        }
        JSONObject form = draft(call.store, pharmacyId, template);
        if (form == null) {
            int id = 5000;
            for (Object item : call.store.list("forms")) {
                id = Math.max(id, ((JSONObject) item).getIntValue("id"));
            }
            form = new JSONObject(true);
            form.put("id", id + 1);
            form.put("pharmacyId", pharmacyId);
            form.put("formType", formType);
            form.put("formName", template.getString("name"));
            form.put("status", 0);
            form.put("createTime", Call.now());
            form.put("finishTime", "");
            form.put("answers", new JSONObject(true));
            form.put("result", "");
            call.store.list("forms").add(form);
        }
        Map<String, Object> model = new LinkedHashMap<>();
        model.put("id", form.getIntValue("id"));
        model.put("questionList", questions(template, form));
        return model;
    }

    /** The questions of an unfinished form with its saved answers. */
    static Object load(Call call) throws Reply {
        JSONObject form = form(call, call.need("id", "表单ID不能为空"));
        if (form.getIntValue("status") != 0) {
            throw Reply.fail("表单已提交，不能修改");
        }
        Map<String, Object> detail = new LinkedHashMap<>();
        detail.put("id", form.getIntValue("id"));
        Map<String, Object> model = new LinkedHashMap<>();
        model.put("questionList", questions(template(call.store, form.getIntValue("formType")), form));
        model.put("detail", detail);
        model.put("method", template(call.store, form.getIntValue("formType")).getString("method"));
        return model;
    }

    /**
     * param {"id", <field>: answer for every scored question}: the score is the sum of the chosen
     * options' scores and the numbers filled in; the grade is the first of the template's
     * riskGrades whose min it reaches. The scored answers, score and grade are kept on the form.
     */
    static Object cacl(Call call) throws Reply {
        JSONObject param = call.json("param");
        JSONObject form = form(call, param.getString("id"));
        if (form.getIntValue("status") != 0) {
            throw Reply.fail("表单已提交，不能修改");
        }
        JSONObject template = template(call.store, form.getIntValue("formType"));
        if (template.getJSONArray("riskGrades") == null) {
            throw Reply.fail("该表单不评分");
        }
        JSONObject answers = form.getJSONObject("answers");
        JSONObject scored = new JSONObject(true);
        for (Object item : template.getJSONArray("questions")) {
            JSONObject question = (JSONObject) item;
            if (question.getIntValue("cacl") == 1) {
                String value = param.getString(question.getString("field"));
                if (value == null || value.trim().isEmpty()) {
                    throw Reply.fail("请先完成评分项：" + question.getString("subject"));
                }
                scored.put(question.getString("field"), value.trim());
            }
        }
        int total = score(template, scored);
        answers.putAll(scored);
        answers.put("totalScore", String.valueOf(total));
        answers.put("riskGrade", grade(template, total));
        Map<String, Object> model = new LinkedHashMap<>();
        model.put("totalScore", String.valueOf(total));
        model.put("riskGrade", grade(template, total));
        return model;
    }

    /**
     * param {"id", "status", <field>: answer...}: stores the answers (a blank one clears the
     * field). Status 0 keeps the draft; status 1 (refused while a sign row that can't be skipped is
     * unanswered) marks the form finished now with its result (the grade for a scored form, else
     * the chosen 检查结论). The result is the form's page URL.
     */
    static Object save(Call call) throws Reply {
        JSONObject param = call.json("param");
        JSONObject form = form(call, param.getString("id"));
        if (form.getIntValue("status") != 0) {
            throw Reply.fail("表单已提交，不能修改");
        }
        JSONObject template = template(call.store, form.getIntValue("formType"));
        if (!template.getString("method").equals(call.param("method"))) {
            throw Reply.fail("表单类型不符");
        }
        JSONObject answers = form.getJSONObject("answers");
        for (Map.Entry<String, Object> entry : param.entrySet()) {
            if (!"id".equals(entry.getKey()) && !"status".equals(entry.getKey())) {
                String value = entry.getValue() == null ? "" : String.valueOf(entry.getValue()).trim();
                if (value.isEmpty()) {
                    answers.remove(entry.getKey());
                } else {
                    answers.put(entry.getKey(), value);
                }
            }
        }
        if (param.getIntValue("status") == 1) {
            JSONArray signs = template.getJSONArray("signs");
            for (int i = 0; signs != null && i < signs.size(); i++) {
                if (signs.getJSONObject(i).getIntValue("passed") == 0 && answers.getString(signs.getJSONObject(i).getString("field")) == null) {
                    throw Reply.fail("请完成签字：" + signs.getJSONObject(i).getString("subject"));
                }
            }
            form.put("status", 1);
            form.put("finishTime", Call.now());
            if (template.getJSONArray("riskGrades") != null) {
                String grade = grade(template, score(template, answers));
                form.put("riskGrade", grade);
                form.put("result", grade);
            } else {
                form.put("result", optionName(question(template, "result"), answers.getString("result")));
            }
        }
        return pageUrl(call, form.getIntValue("id"));
    }

    /** Where this server shows the form's page. */
    public static String pageUrl(Call call, int formId) {
        return call.base + "/form/" + formId + ".html";
    }

    /** GET /form/<id>.html: the form's questions and sign rows with their answers, as the preview screens show them. */
    static void page(HttpExchange ex, Store store) throws IOException {
        String name = ex.getRequestURI().getPath().substring("/form/".length());
        JSONObject form = name.endsWith(".html") ? store.find("forms", "id", name.substring(0, name.length() - 5)) : null;
        byte[] body;
        if (form == null) {
            body = "<html><body>表单不存在</body></html>".getBytes(StandardCharsets.UTF_8);
        } else {
            body = html(store, form).getBytes(StandardCharsets.UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", "text/html;charset=utf-8");
        ex.sendResponseHeaders(form == null ? 404 : 200, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private static String html(Store store, JSONObject form) {
        JSONObject template = template(store, form.getIntValue("formType"));
        JSONObject answers = form.getJSONObject("answers");
        JSONObject shop = store.find("shops", "id", form.getString("pharmacyId"));
        StringBuilder out = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width\"><title>")
                .append(escape(form.getString("formName"))).append("</title></head><body><h3>")
                .append(escape(form.getString("formName"))).append("</h3><p>")
                .append(escape(shop == null ? form.getString("pharmacyId") : shop.getString("name"))).append("</p><p>")
                .append(form.getIntValue("status") == 1 ? "已完成 " + escape(form.getString("finishTime")) + " " + escape(form.getString("result"))
                        : "草稿 " + escape(form.getString("createTime"))).append("</p><ol>");
        JSONArray questions = template.getJSONArray("questions");
        for (int i = 0; i < questions.size(); i++) {
            JSONObject question = questions.getJSONObject(i);
            out.append("<li><b>").append(escape(question.getString("subject"))).append("</b><br>")
                    .append(answerHtml(question, answers)).append("</li>");
            if ("否".equals(optionName(question, answers.getString(question.getString("field"))))) {
                i += question.getIntValue("hideQuestionSize");
            }
        }
        JSONArray signs = template.getJSONArray("signs");
        for (int i = 0; signs != null && i < signs.size(); i++) {
            out.append("<li><b>").append(escape(signs.getJSONObject(i).getString("subject"))).append("</b><br>")
                    .append(answerHtml(signs.getJSONObject(i), answers)).append("</li>");
        }
        return out.append("</ol></body></html>").toString();
    }

    private static String answerHtml(JSONObject question, JSONObject answers) {
        String value = answers.getString(question.getString("field"));
        String pics = question.getString("imgField") == null ? null : answers.getString(question.getString("imgField"));
        int type = question.getIntValue("type");
        StringBuilder out = new StringBuilder();
        if (type == 2 || type == 3) {
            out.append(escape(optionName(question, value)));
        } else if (type == 4 || type == 5) {
            pics = value;
        } else if (value != null) {
            out.append(escape(value).replace("\n", "<br>"));
            if (type == 6) {
                out.append("分");
            }
        }
        if (pics != null) {
            for (String url : pics.split(",")) {
                out.append("<img src=\"").append(escape(url.trim())).append("\" width=\"120\">");
            }
        }
        return out.length() == 0 ? "未填写" : out.toString();
    }

    private static String escape(String text) {
        return text == null ? "" : text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static JSONObject typeItem(int formId, int type, String name, String desc, String method) {
        JSONObject item = new JSONObject(true);
        item.put("formId", formId);
        item.put("type", type);
        item.put("name", name);
        item.put("desc", desc);
        item.put("method", method);
        return item;
    }

    /** The template's questions as FormItemQueModel reads them, each with the form's answer. */
    private static JSONArray questions(JSONObject template, JSONObject form) {
        JSONObject answers = form.getJSONObject("answers");
        JSONArray list = new JSONArray();
        for (Object item : template.getJSONArray("questions")) {
            JSONObject question = (JSONObject) item;
            JSONObject out = new JSONObject(true);
            out.put("id", question.getString("id"));
            out.put("type", question.getIntValue("type"));
            out.put("subject", question.getString("subject"));
            out.put("remark", question.getString("remark"));
            out.put("suffix", question.getString("suffix"));
            if (question.getJSONArray("items") != null) {
                JSONArray items = new JSONArray();
                for (Object option : question.getJSONArray("items")) {
                    JSONObject o = new JSONObject(true);
                    o.put("id", ((JSONObject) option).getString("id"));
                    o.put("name", ((JSONObject) option).getString("name"));
                    items.add(o);
                }
                out.put("items", items);
            }
            out.put("field", question.getString("field"));
            String value = answers.getString(question.getString("field"));
            out.put("value", value == null ? "" : value);
            if (question.getString("imgField") != null) {
                String imgValue = answers.getString(question.getString("imgField"));
                out.put("imgField", question.getString("imgField"));
                out.put("imgValue", imgValue == null ? "" : imgValue);
            }
            out.put("hide", false);
            for (String name : QUESTION_INTS) {
                out.put(name, question.getIntValue(name));
            }
            list.add(out);
        }
        return list;
    }

    private static int score(JSONObject template, JSONObject answers) throws Reply {
        int total = 0;
        for (Object item : template.getJSONArray("questions")) {
            JSONObject question = (JSONObject) item;
            if (question.getIntValue("cacl") != 1) {
                continue;
            }
            String value = answers.getString(question.getString("field"));
            if (value == null) {
                throw Reply.fail("请先完成评分项：" + question.getString("subject"));
            }
            if (question.getJSONArray("items") != null) {
                JSONObject option = option(question, value);
                if (option == null) {
                    throw Reply.fail("评分项答案无效：" + question.getString("subject"));
                }
                total += option.getIntValue("score");
            } else {
                try {
                    total += Integer.parseInt(value);
                } catch (NumberFormatException e) {
                    throw Reply.fail("请输入数字：" + question.getString("subject"));
                }
            }
        }
        return total;
    }

    private static String grade(JSONObject template, int total) {
        for (Object item : template.getJSONArray("riskGrades")) {
            if (total >= ((JSONObject) item).getIntValue("min")) {
                return ((JSONObject) item).getString("grade");
            }
        }
        return "";
    }

    private static JSONObject option(JSONObject question, String id) {
        for (Object item : question.getJSONArray("items")) {
            if (((JSONObject) item).getString("id").equals(id)) {
                return (JSONObject) item;
            }
        }
        return null;
    }

    /** The names of the chosen options (ids comma-joined), joined with "、". */
    private static String optionName(JSONObject question, String ids) {
        if (question == null || ids == null || question.getJSONArray("items") == null) {
            return "";
        }
        List<String> names = new ArrayList<>();
        for (String id : ids.split(",")) {
            JSONObject option = option(question, id.trim());
            if (option != null) {
                names.add(option.getString("name"));
            }
        }
        return String.join("、", names);
    }

    private static JSONObject question(JSONObject template, String field) {
        for (Object item : template.getJSONArray("questions")) {
            if (field.equals(((JSONObject) item).getString("field"))) {
                return (JSONObject) item;
            }
        }
        return null;
    }

    static JSONObject template(Store store, int formType) {
        for (Object item : store.list("formTemplates")) {
            if (((JSONObject) item).getJSONArray("formTypes").contains(formType)) {
                return (JSONObject) item;
            }
        }
        return null;
    }

    /** The shop's unfinished form of one of the template's types, or null. */
    private static JSONObject draft(Store store, String pharmacyId, JSONObject template) {
        for (Object item : store.list("forms")) {
            JSONObject form = (JSONObject) item;
            if (pharmacyId.equals(form.getString("pharmacyId")) && form.getIntValue("status") == 0
                    && template.getJSONArray("formTypes").contains(form.getIntValue("formType"))) {
                return form;
            }
        }
        return null;
    }

    private static JSONObject shop(Call call, String pharmacyId) throws Reply {
        JSONObject shop = pharmacyId == null ? null : call.store.find("shops", "id", pharmacyId.trim());
        if (shop == null) {
            throw Reply.fail("门店不存在");
        }
        return shop;
    }

    private static JSONObject form(Call call, String id) throws Reply {
        JSONObject form = id == null ? null : call.store.find("forms", "id", id.trim());
        if (form == null) {
            throw Reply.fail("表单不存在");
        }
        return form;
    }
}
