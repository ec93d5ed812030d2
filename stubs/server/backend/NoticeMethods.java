// Stand-in for the app's backend (the real server can't be had): notices, who read them, and the
// shops' feedback on them.
package backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * org.fda.notice.everyPhar / add / queryNotification / documentView / queryReadDetails /
 * queryFeedback / queryFeedbackDetails / rectificationResults / fdaReply, from `notices` (ntype 1
 * public notice, 2 notification; pharIds the audience, empty for all shops; readBy the shops that
 * read it, marked on the shops' side), `feedbackReplies` (the shops' replies, `read` by the bureau)
 * and `feedbackAnswers` (the bureau's answers to a shop). A user sees the notices of its bureau.
 */
public class NoticeMethods {
    static final int MAX_TITLE = 100;
    static final int MAX_CONTENT = 1000;
    static final int MAX_ANSWER = 20000;

    public static void register(Registry registry) {
        registry.add("org.fda.notice.everyPhar", NoticeMethods::everyPhar);
        registry.add("org.fda.notice.add", NoticeMethods::add);
        registry.add("org.fda.notice.queryNotification", NoticeMethods::queryNotification);
        registry.add("org.fda.notice.documentView", NoticeMethods::documentView);
        registry.add("org.fda.notice.queryReadDetails", NoticeMethods::queryReadDetails);
        registry.add("org.fda.notice.queryFeedback", NoticeMethods::queryFeedback);
        registry.add("org.fda.notice.queryFeedbackDetails", NoticeMethods::queryFeedbackDetails);
        registry.add("org.fda.notice.rectificationResults", NoticeMethods::rectificationResults);
        registry.add("org.fda.notice.fdaReply", NoticeMethods::fdaReply);
    }

    /** Every shop as SimpleShopItemModel. */
    static Object everyPhar(Call call) {
        JSONArray out = new JSONArray();
        for (JSONObject shop : ShopMethods.objects(call.store.list("shops"))) {
            out.add(shopItem(call, shop));
        }
        return out;
    }

    /** attach is the app's List.toString of the uploaded URLs, e.g. "[u1, u2]"; the new id is the result. */
    static Object add(Call call) throws Reply {
        int level = call.user().getIntValue("userLevel");
        if (level != 1 && level != 3) {
            throw Reply.fail("当前账号没有发布权限");
        }
        String ntype = call.param("ntype");
        if (!"1".equals(ntype) && !"2".equals(ntype)) {
            throw Reply.fail("请选择发布类型");
        }
        String title = call.need("title", "请输入标题");
        if (title.length() > MAX_TITLE) {
            throw Reply.fail("标题最多" + MAX_TITLE + "个字");
        }
        String content = call.need("content", "请输入发布内容");
        if (content.length() > MAX_CONTENT) {
            throw Reply.fail("内容最多" + MAX_CONTENT + "个字");
        }
        JSONArray pharIds = new JSONArray();
        for (String id : split(call.param("pharIds"))) {
            if (call.store.find("shops", "id", id) == null) {
                throw Reply.fail("门店不存在：" + id);
            }
            if (!pharIds.contains(id)) {
                pharIds.add(id);
            }
        }
        JSONArray pics = new JSONArray();
        String attach = call.param("attach") == null ? "" : call.param("attach").trim();
        if (attach.startsWith("[") && attach.endsWith("]")) {
            attach = attach.substring(1, attach.length() - 1);
        }
        String own = call.fileUrl("x");
        own = own.substring(0, own.length() - 1);
        for (String url : split(attach)) {
            String name = url.startsWith(own) ? url.substring(own.length()) : url;
            if (url.startsWith(own) && call.store.file(name) == null) {
                throw Reply.fail("图片不存在，请重新上传");
            }
            pics.add(name);
        }
        int id = 0;
        for (JSONObject notice : ShopMethods.objects(call.store.list("notices"))) {
            id = Math.max(id, notice.getIntValue("id"));
        }
        JSONObject notice = new JSONObject(true);
        notice.put("id", String.valueOf(id + 1));
        notice.put("ntype", Integer.parseInt(ntype));
        notice.put("userId", call.user().getIntValue("id"));
        notice.put("title", title);
        notice.put("content", content);
        notice.put("createTime", Call.now());
        notice.put("pics", pics);
        notice.put("pharIds", pharIds);
        notice.put("readBy", new JSONArray());
        call.store.list("notices").add(notice);
        return notice.getString("id");
    }

    /** The bureau's notices of one ntype, newest first, paged by page/rows (NotifyDetailItemModel). */
    static Object queryNotification(Call call) throws Reply {
        String ntype = call.need("ntype", "请选择类型");
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject notice : notices(call)) {
            if (ntype.equals(notice.getString("ntype"))) {
                found.add(notice);
            }
        }
        JSONArray out = new JSONArray();
        for (JSONObject notice : page(call, found)) {
            List<JSONObject> read = new ArrayList<>();
            List<JSONObject> unread = new ArrayList<>();
            splitByRead(call, notice, read, unread);
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("id", notice.getString("id"));
            item.put("title", notice.getString("title"));
            item.put("content", notice.getString("content"));
            item.put("createTime", notice.getString("createTime"));
            item.put("showType", notice.getJSONArray("pharIds").isEmpty() ? 1 : 2);
            item.put("ntype", notice.getIntValue("ntype"));
            item.put("readQuantity", read.size());
            item.put("unReadQuantity", unread.size());
            item.put("readPictures", pictures(call, read));
            item.put("unReadPictures", pictures(call, unread));
            out.add(item);
        }
        return out;
    }

    /** ArticleDetailModel: the notice with its publisher's bureau and picture URLs. */
    static Object documentView(Call call) throws Reply {
        JSONObject notice = notice(call);
        JSONObject publisher = call.store.find("users", "id", notice.getString("userId"));
        Map<String, Object> model = new LinkedHashMap<>();
        model.put("title", notice.getString("title"));
        model.put("createTime", notice.getString("createTime"));
        model.put("bureauName", publisher.getString("bureauName"));
        model.put("bureauLogo", call.fileUrl(publisher.getString("bureauLogo")));
        model.put("content", notice.getString("content"));
        JSONArray pics = new JSONArray();
        for (Object pic : notice.getJSONArray("pics")) {
            pics.add(call.fileUrl(String.valueOf(pic)));
        }
        model.put("imgFiles", pics);
        return model;
    }

    /** ReadShopListModel: the audience split into the shops that read the notice and the others. */
    static Object queryReadDetails(Call call) throws Reply {
        JSONObject notice = notice(call);
        List<JSONObject> read = new ArrayList<>();
        List<JSONObject> unread = new ArrayList<>();
        splitByRead(call, notice, read, unread);
        return shopLists(call, read, unread);
    }

    /** The bureau's notifications (ntype 2), newest first, paged, with replied/not replied counts (FeedBackItemModel). */
    static Object queryFeedback(Call call) {
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject notice : notices(call)) {
            if (notice.getIntValue("ntype") == 2) {
                found.add(notice);
            }
        }
        JSONArray out = new JSONArray();
        for (JSONObject notice : page(call, found)) {
            List<JSONObject> replied = new ArrayList<>();
            List<JSONObject> silent = new ArrayList<>();
            splitByReply(call, notice, replied, silent);
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("id", notice.getString("id"));
            item.put("title", notice.getString("title"));
            item.put("createTime", notice.getString("createTime"));
            item.put("readQuantity", replied.size());
            item.put("unReadQuantity", silent.size());
            item.put("readPictures", pictures(call, replied));
            item.put("unReadPictures", pictures(call, silent));
            out.add(item);
        }
        return out;
    }

    /** FeedbackShopListModel: the audience split into the shops that replied and the others. */
    static Object queryFeedbackDetails(Call call) throws Reply {
        JSONObject notice = notice(call);
        List<JSONObject> replied = new ArrayList<>();
        List<JSONObject> silent = new ArrayList<>();
        splitByReply(call, notice, replied, silent);
        return shopLists(call, replied, silent);
    }

    /**
     * The thread of one shop on one notice, newest first: its replies (type 2) and the bureau's
     * answers (type 1) as ShopCorrectItemModel. The shop's replies count as read from now on.
     */
    static Object rectificationResults(Call call) throws Reply {
        JSONObject notice = notice(call);
        String shopId = audienceShop(call, notice);
        List<JSONObject> thread = new ArrayList<>();
        for (JSONObject reply : ShopMethods.objects(call.store.list("feedbackReplies"))) {
            if (notice.getString("id").equals(reply.getString("noticeId")) && shopId.equals(reply.getString("pharmacyId"))) {
                reply.put("read", true);
                thread.add(threadItem(call, reply, 2));
            }
        }
        for (JSONObject answer : ShopMethods.objects(call.store.list("feedbackAnswers"))) {
            if (notice.getString("id").equals(answer.getString("noticeId")) && shopId.equals(answer.getString("pharmacyId"))) {
                thread.add(threadItem(call, answer, 1));
            }
        }
        thread.sort(Comparator.comparing((JSONObject item) -> item.getString("createTime"))
                .thenComparing(item -> item.getIntValue("type") == 1).reversed());
        return thread;
    }

    /** Appends the bureau's answer to a shop's thread; the shop must have replied to the notice. */
    static Object fdaReply(Call call) throws Reply {
        JSONObject notice = notice(call);
        String shopId = audienceShop(call, notice);
        String content = call.need("replyContent", "请输入回复内容");
        if (content.length() > MAX_ANSWER) {
            throw Reply.fail("回复内容最多" + MAX_ANSWER + "个字");
        }
        boolean replied = false;
        for (JSONObject reply : ShopMethods.objects(call.store.list("feedbackReplies"))) {
            replied |= notice.getString("id").equals(reply.getString("noticeId")) && shopId.equals(reply.getString("pharmacyId"));
        }
        if (!replied) {
            throw Reply.fail("该药店尚未反馈，暂不能回复");
        }
        int id = 0;
        for (JSONObject answer : ShopMethods.objects(call.store.list("feedbackAnswers"))) {
            id = Math.max(id, answer.getIntValue("id"));
        }
        JSONObject answer = new JSONObject(true);
        answer.put("id", id + 1);
        answer.put("noticeId", notice.getString("id"));
        answer.put("pharmacyId", shopId);
        answer.put("userId", call.user().getIntValue("id"));
        answer.put("content", content);
        answer.put("time", Call.now());
        call.store.list("feedbackAnswers").add(answer);
        return String.valueOf(id + 1);
    }

    /** The notices published by the user's bureau, newest first. */
    static List<JSONObject> notices(Call call) {
        String bureau = call.user().getString("bureauId");
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject notice : ShopMethods.objects(call.store.list("notices"))) {
            JSONObject publisher = call.store.find("users", "id", notice.getString("userId"));
            if (publisher != null && bureau.equals(publisher.getString("bureauId"))) {
                found.add(notice);
            }
        }
        found.sort(Comparator.comparing((JSONObject n) -> n.getString("createTime"))
                .thenComparing(n -> n.getIntValue("id")).reversed());
        return found;
    }

    /** The bureau's notice named by noticeId. */
    private static JSONObject notice(Call call) throws Reply {
        String id = call.need("noticeId", "通知公告不存在");
        for (JSONObject notice : notices(call)) {
            if (id.equals(notice.getString("id"))) {
                return notice;
            }
        }
        throw Reply.fail("通知公告不存在");
    }

    /** The pharmacyId parameter, which must be one of the notice's audience. */
    private static String audienceShop(Call call, JSONObject notice) throws Reply {
        String shopId = call.need("pharmacyId", "请选择药店");
        for (JSONObject shop : audience(call, notice)) {
            if (shopId.equals(shop.getString("id"))) {
                return shopId;
            }
        }
        throw Reply.fail("该药店不在通知范围内");
    }

    /** The shops the notice was sent to: its pharIds, or every shop when they are empty. */
    private static List<JSONObject> audience(Call call, JSONObject notice) {
        JSONArray ids = notice.getJSONArray("pharIds");
        if (ids == null || ids.isEmpty()) {
            return ShopMethods.objects(call.store.list("shops"));
        }
        List<JSONObject> shops = new ArrayList<>();
        for (Object id : ids) {
            JSONObject shop = call.store.find("shops", "id", id);
            if (shop != null) {
                shops.add(shop);
            }
        }
        return shops;
    }

    private static void splitByRead(Call call, JSONObject notice, List<JSONObject> read, List<JSONObject> unread) {
        JSONArray readBy = notice.getJSONArray("readBy");
        for (JSONObject shop : audience(call, notice)) {
            (readBy != null && readBy.contains(shop.getString("id")) ? read : unread).add(shop);
        }
    }

    private static void splitByReply(Call call, JSONObject notice, List<JSONObject> replied, List<JSONObject> silent) {
        List<String> repliers = new ArrayList<>();
        for (JSONObject reply : ShopMethods.objects(call.store.list("feedbackReplies"))) {
            if (notice.getString("id").equals(reply.getString("noticeId"))) {
                repliers.add(reply.getString("pharmacyId"));
            }
        }
        for (JSONObject shop : audience(call, notice)) {
            (repliers.contains(shop.getString("id")) ? replied : silent).add(shop);
        }
    }

    /** ReadShopListModel / FeedbackShopListModel. */
    private static Object shopLists(Call call, List<JSONObject> yes, List<JSONObject> no) {
        Map<String, Object> model = new LinkedHashMap<>();
        model.put("readQuantity", yes.size());
        model.put("unReadQuantity", no.size());
        JSONArray yesItems = new JSONArray();
        for (JSONObject shop : yes) {
            yesItems.add(shopItem(call, shop));
        }
        JSONArray noItems = new JSONArray();
        for (JSONObject shop : no) {
            noItems.add(shopItem(call, shop));
        }
        model.put("replyList", yesItems);
        model.put("unReplyList", noItems);
        return model;
    }

    /** SimpleShopItemModel: id, name, imgUrl (the URL of the shop's first picture). */
    private static Map<String, Object> shopItem(Call call, JSONObject shop) {
        Map<String, Object> item = new LinkedHashMap<>();
        item.put("id", shop.getString("id"));
        item.put("name", shop.getString("name"));
        item.put("imgUrl", logo(call, shop));
        return item;
    }

    private static JSONArray pictures(Call call, List<JSONObject> shops) {
        JSONArray out = new JSONArray();
        for (JSONObject shop : shops) {
            out.add(logo(call, shop));
        }
        return out;
    }

    private static String logo(Call call, JSONObject shop) {
        JSONArray logos = shop.getJSONArray("logo");
        return logos == null || logos.isEmpty() ? "" : call.fileUrl(logos.getString(0));
    }

    private static JSONObject threadItem(Call call, JSONObject entry, int type) {
        JSONObject item = new JSONObject(true);
        item.put("id", entry.getString("id"));
        item.put("replyContent", entry.getString("content"));
        JSONArray pics = new JSONArray();
        JSONArray stored = entry.getJSONArray("pics");
        for (Object pic : stored == null ? new JSONArray() : stored) {
            pics.add(call.fileUrl(String.valueOf(pic)));
        }
        item.put("replyPics", pics);
        item.put("createTime", entry.getString("time"));
        item.put("modifyTime", entry.getString("time"));
        item.put("type", type);
        return item;
    }

    private static <T> List<T> page(Call call, List<T> all) {
        int rows = Math.max(1, call.intParam("rows", 20));
        int page = Math.max(1, call.intParam("page", 1));
        int from = Math.min(all.size(), (page - 1) * rows);
        return all.subList(from, Math.min(all.size(), from + rows));
    }

    private static List<String> split(String text) {
        List<String> parts = new ArrayList<>();
        for (String part : (text == null ? "" : text).split(",")) {
            if (!part.trim().isEmpty()) {
                parts.add(part.trim());
            }
        }
        return parts;
    }

}
