// Stand-in for the app's backend (the real server can't be had): licence OCR. The recognition is
// the real server's and no served package reads a licence's fields from a photo, so
// org.fda.licence.base64.ocr here is a plain stand-in: it only checks that the image decodes, then
// answers the fields of that licence type that the data holds for the shop (empty where none).
package backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import javax.imageio.ImageIO;
import java.io.ByteArrayInputStream;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * org.fda.licence.count / detail / base64.ocr / save. `licences` holds each shop's licence of each
 * type (business licence 1, drug-trade permit 2, device permit 3), `licenceHistory` the saved ones
 * (newest last), `licenceScans` the recognitions made, whose id a save sends back.
 */
public class OcrMethods {

    static final String[][] FIELDS = {
            {"creditCode", "enterpriseName", "bizMode", "address", "legalPerson", "regFee", "buildDate", "bizScope"},
            {"licenceNo", "enterpriseName", "regAddr", "legalPerson", "leader", "qualityLeader", "bizMode", "validityDate", "issuingDate", "storeAddr", "bizScope"},
            {"licenceNo", "enterpriseName", "legalPerson", "bizMode", "leader", "address", "bizScope", "regAddr", "storeAddr", "issuingOrgan", "validityDate", "issuingDate"}};
    static final String[] TITLES = {"营业执照", "药品经营许可证", "医疗器械经营许可证"};

    public static void register(Registry registry) {
        registry.add("org.fda.licence.count", OcrMethods::count);
        registry.add("org.fda.licence.detail", OcrMethods::detail);
        registry.add("org.fda.licence.base64.ocr", OcrMethods::ocr);
        registry.add("org.fda.licence.save", OcrMethods::save);
    }

    /** How many licences were saved for the shop. */
    static Object count(Call call) throws Reply {
        String pharmacyId = call.need("pharmacyId", "门店ID不能为空");
        JSONArray history = call.store.list("licenceHistory");
        int n = 0;
        for (int i = 0; i < history.size(); i++) {
            n += pharmacyId.equals(history.getJSONObject(i).getString("pharmacyId")) ? 1 : 0;
        }
        return n;
    }

    /** The shop's saved licences, newest first: {type, typeTitle, subTitle, detail}. */
    static Object detail(Call call) throws Reply {
        String pharmacyId = call.need("pharmacyId", "门店ID不能为空");
        JSONArray history = call.store.list("licenceHistory");
        JSONArray result = new JSONArray();
        for (int i = history.size() - 1; i >= 0; i--) {
            JSONObject saved = history.getJSONObject(i);
            if (pharmacyId.equals(saved.getString("pharmacyId"))) {
                int type = saved.getIntValue("ltype");
                JSONObject row = new JSONObject(true);
                row.put("type", type);
                row.put("typeTitle", TITLES[type - 1]);
                row.put("subTitle", saved.getString("enterpriseName") + "  " + saved.getString("time"));
                row.put("detail", model(call, saved, saved.getString("ltype")));
                result.add(row);
            }
        }
        return result;
    }

    /**
     * imgBase64 must decode to a picture. The answer is a new recognition: its id, the type as
     * ltype, the picture's URL and the type's fields of the shop's licence ("" when the data holds
     * none). A form's OCR question sends the form's id as pharmacyId: then the form's shop is meant.
     */
    static Object ocr(Call call) throws Reply {
        String pharmacyId = call.need("pharmacyId", "门店ID不能为空");
        JSONObject form = call.store.find("shops", "id", pharmacyId) == null ? call.store.find("forms", "id", pharmacyId) : null;
        pharmacyId = form == null ? pharmacyId : form.getString("pharmacyId");
        String type = call.need("type", "证件类型不能为空");
        if (!type.matches("[123]")) {
            throw Reply.fail("不支持的证件类型");
        }
        String image = call.param("imgBase64");
        byte[] bytes;
        try {
            bytes = Base64.getMimeDecoder().decode(image == null ? "" : image);
            if (ImageIO.read(new ByteArrayInputStream(bytes)) == null) {
                bytes = null;
            }
        } catch (Exception e) {
            bytes = null;
        }
        if (bytes == null) {
            throw Reply.fail("图片无法识别，请重新上传");
        }
        String id = nextId(call.store);
        String name = "licence" + id + (bytes.length > 3 && bytes[1] == 'P' && bytes[2] == 'N' ? ".png" : ".jpg");
        call.store.putFile(name, bytes);
        JSONObject scan = new JSONObject(true);
        scan.put("id", id);
        scan.put("pharmacyId", pharmacyId);
        scan.put("ltype", type);
        scan.put("imgPath", name);
        JSONObject held = call.store.find("shops", "id", pharmacyId) == null ? null : licence(call.store, pharmacyId, type);
        for (String field : FIELDS[Integer.parseInt(type) - 1]) {
            scan.put(field, held == null || held.getString(field) == null ? "" : held.getString(field));
        }
        call.store.list("licenceScans").add(scan);
        return model(call, scan, type);
    }

    /**
     * param is {id (a recognition's id), ltype, the type's fields}; every field must be filled.
     * Adds the licence to the shop's history (a second save of the same id replaces it) and keeps
     * it as the shop's licence of that type.
     */
    static Object save(Call call) throws Reply {
        JSONObject param = call.json("param");
        JSONObject scan = call.store.find("licenceScans", "id", param.getString("id"));
        if (scan == null) {
            throw Reply.fail("识别记录不存在，请重新上传");
        }
        String type = scan.getString("ltype");
        JSONObject saved = new JSONObject(true);
        saved.put("id", scan.getString("id"));
        saved.put("pharmacyId", scan.getString("pharmacyId"));
        saved.put("ltype", type);
        saved.put("time", Call.now());
        saved.put("imgPath", scan.getString("imgPath"));
        for (String field : FIELDS[Integer.parseInt(type) - 1]) {
            String value = param.getString(field);
            if (value == null || value.trim().isEmpty()) {
                throw Reply.fail("请填写完整的证照信息");
            }
            saved.put(field, value.trim());
        }
        JSONArray history = call.store.list("licenceHistory");
        history.remove(call.store.find("licenceHistory", "id", saved.getString("id")));
        history.add(saved);
        JSONArray licences = call.store.list("licences");
        licences.remove(licence(call.store, saved.getString("pharmacyId"), type));
        JSONObject licence = (JSONObject) saved.clone();
        licence.remove("id");
        licence.remove("time");
        licence.remove("imgPath");
        licences.add(licence);
        return null;
    }

    private static JSONObject licence(Store store, String pharmacyId, String type) {
        JSONArray licences = store.list("licences");
        for (int i = 0; i < licences.size(); i++) {
            JSONObject licence = licences.getJSONObject(i);
            if (pharmacyId.equals(licence.getString("pharmacyId")) && type.equals(licence.getString("ltype"))) {
                return licence;
            }
        }
        return null;
    }

    /** The OcrModel fields: id, ltype, imgPath (URL, absent when there is no picture), the type's fields. */
    private static Map<String, Object> model(Call call, JSONObject from, String type) {
        Map<String, Object> model = new LinkedHashMap<>();
        model.put("id", from.getString("id"));
        model.put("ltype", type);
        String img = from.getString("imgPath");
        model.put("imgPath", img == null || img.isEmpty() ? null : call.fileUrl(img));
        for (String field : FIELDS[Integer.parseInt(type) - 1]) {
            model.put(field, from.getString(field));
        }
        return model;
    }

    private static String nextId(Store store) {
        long max = 0;
        for (String list : new String[]{"licenceHistory", "licenceScans"}) {
            for (int i = 0; i < store.list(list).size(); i++) {
                max = Math.max(max, store.list(list).getJSONObject(i).getLongValue("id"));
            }
        }
        return String.valueOf(max + 1);
    }
}
