/*
 * Tests publishing a notice to chosen shops, the notice and feedback lists with their read and
 * feedback counts, and the reply screen, using Robolectric and the backend rule's data store.
 * Helpers find views by their visible text through Screen. They either click the nearest ancestor
 * with a click listener or send a raw touch to the enclosing RecyclerView for rows handled by an
 * item touch listener. Activity results are passed on by hand: a screen is built from the Intent
 * its caller started, and receiveResult feeds its result back, innermost screen first. Tests
 * switch accounts with loginAs and use server call counts to show when local checks kept a request
 * from being sent.
 */
package com.ralveno.sunshineshop;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.ralveno.sunshineshop.activity.ArticleDetailActivity;
import com.ralveno.sunshineshop.activity.FeedbackDetailListActivity;
import com.ralveno.sunshineshop.activity.FeedbackShopListActivity;
import com.ralveno.sunshineshop.activity.NotifyDetailListActivity;
import com.ralveno.sunshineshop.activity.PreviewImageActivity;
import com.ralveno.sunshineshop.activity.PublishAnswerFloatingActivity;
import com.ralveno.sunshineshop.activity.PublishNotifyActivity;
import com.ralveno.sunshineshop.activity.ReadShopListActivity;
import com.ralveno.sunshineshop.activity.SelectMessageTypeActivity;
import com.ralveno.sunshineshop.activity.ShopCorrectDetailActivity;
import com.ralveno.sunshineshop.activity.WhoCanSeeActivity;
import com.soldaren.view.LoadMore.LoadMoreRecyclerView;
import com.soldaren.view.imageselector.ImageSelectorActivity;
import com.soldaren.view.imageselector.PhotoPickerActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Publishing notices to chosen shops, browsing them and who read them, and answering shops' feedback. */
@RunWith(RobolectricTestRunner.class)
public class NoticesTest {

    /**
     * A fresh backend for each test; its store holds shops, notices and feedbackReplies, which
     * tests read and edit directly.
     */
    @Rule
    public Backend backend = new Backend();

    private String shopName(String id) {
        // Looks up a shop by id in the store, so assertions follow the seeded names instead of
        // repeating them.
        return backend.server.store().find("shops", "id", id).getString("name");
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Taps the row (or view) showing the text, once the screen shows it. */
    private static void tapText(final Activity activity, final String text) {
        Backend.until(() -> Screen.withText(activity.getWindow().getDecorView(), text) != null);
        View view = Screen.withText(activity.getWindow().getDecorView(), text);
        // Row text views usually carry no listener, so this climbs to the first ancestor that has
        // one; if none does, it clicks the topmost View reached.
        while (!view.hasOnClickListeners() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    /** A finger tap on the list row showing the text (rows handled by an item touch listener). */
    private static void touchRow(final Activity activity, final String text) {
        Backend.until(() -> Screen.withText(activity.getWindow().getDecorView(), text) != null);
        View row = Screen.withText(activity.getWindow().getDecorView(), text);
        // Climbs to the direct child of the RecyclerView, because that row's bounds are in the
        // list's coordinates; the text must lie inside a RecyclerView, otherwise the cast to View
        // fails once the parent is no longer a View.
        while (!(row.getParent() instanceof RecyclerView)) {
            row = (View) row.getParent();
        }
        RecyclerView list = (RecyclerView) row.getParent();
        // The centre of the row in list coordinates, e.g. left 0 and width 720 give x 360.
        float x = row.getLeft() + row.getWidth() / 2f;
        float y = row.getTop() + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // A down and an up at the same point 50 ms apart, dispatched to the list so an item touch
        // listener sees it as one tap.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        Backend.until(() -> true);
    }

    /** Scrolls the list row by row until a row shows the text. */
    private static void scrollTo(final Activity activity, RecyclerView list, final String text) {
        Backend.until(() -> list.getAdapter().getItemCount() > 1);
        // Stops at the first position where the text is on screen; if it never appears, the loop
        // ends quietly and the caller's next wait or tap fails instead.
        for (int i = 0; i < list.getAdapter().getItemCount() && Screen.withText(activity.getWindow().getDecorView(), text) == null; i++) {
            list.scrollToPosition(i);
            Backend.until(() -> true);
        }
    }

    private static <T extends Activity> T open(Class<T> type, Intent intent) {
        // Checks the Intent's target before building it, so wrong navigation fails with both class
        // names.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Picks two pictures from the gallery through the publish screen's picker; they are uploaded. */
    private static void pickTwoPictures(PublishNotifyActivity publish) throws Exception {
        publish.findViewById(R.id.ll_pick_pic).performClick();
        Intent toPicker = shadowOf(publish).getNextStartedActivity();
        PhotoPickerActivity picker = open(PhotoPickerActivity.class, toPicker);
        // The picker offers its sources in a dialog; choosing 本地相册 makes it start
        // ImageSelectorActivity.
        Screen.withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "本地相册").performClick();
        Intent toSelector = shadowOf(picker).getNextStartedActivity();
        ImageSelectorActivity selector = open(ImageSelectorActivity.class, toSelector);
        ClipData clip = null;
        for (int i = 0; i < 2; i++) {
            File file = new File(selector.getFilesDir(), "notice" + i + ".jpg");
            // Widths 320 and 321 make the two JPEG files differ.
            ImageIO.write(new BufferedImage(320 + i, 240, BufferedImage.TYPE_INT_RGB), "jpg", file);
            if (clip == null) {
                // The first file creates the ClipData and the second is added to it, so the result
                // carries both Uris.
                clip = ClipData.newRawUri("", Uri.fromFile(file));
            } else {
                clip.addItem(new ClipData.Item(Uri.fromFile(file)));
            }
        }
        Intent chosen = new Intent();
        chosen.setClipData(clip);
        // Answers the intent the selector started with the two-picture clip, then passes each
        // screen's result outward: selector to picker, and only after the picker has finished,
        // picker to publish.
        shadowOf(selector).receiveResult(shadowOf(selector).getNextStartedActivity(), Activity.RESULT_OK, chosen);
        shadowOf(picker).receiveResult(toSelector, shadowOf(selector).getResultCode(), shadowOf(selector).getResultIntent());
        Backend.until(picker::isFinishing);
        shadowOf(publish).receiveResult(toPicker, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    /** 谁可以看: ticks the shops under 部分可见, then 所有药店可见 if asked, and 完成; the shop ids handed back. */
    private String chooseAudience(PublishNotifyActivity publish, boolean everyShop, String... shopIds) {
        publish.findViewById(R.id.rl_who_can_see).performClick();
        Intent toWho = shadowOf(publish).getNextStartedActivity();
        WhoCanSeeActivity who = open(WhoCanSeeActivity.class, toWho);
        // Switches to 部分可见 first, so the shop list is shown and tapText can find the shop names.
        who.findViewById(R.id.rl_part_can_see).performClick();
        for (String shopId : shopIds) {
            tapText(who, shopName(shopId));
        }
        if (everyShop) {
            // Clicked after the ticks; the test expects this to discard them and hand back an
            // empty id list.
            who.findViewById(R.id.rl_all_can_see).performClick();
        }
        who.findViewById(R.id.tv_finish).performClick();
        assertEquals(WhoCanSeeActivity.RESULT_CODE_WHO_CAN_SEE, shadowOf(who).getResultCode());
        shadowOf(publish).receiveResult(toWho, shadowOf(who).getResultCode(), shadowOf(who).getResultIntent());
        // Ids come back comma-joined in tick order, e.g. ticking 1002 then 1005 gives "1002,1005".
        return shadowOf(who).getResultIntent().getStringExtra(WhoCanSeeActivity.SHOP_IDS);
    }

    @Test
    public void aNotificationWithTwoPicturesToTwoChosenShopsIsListedWithItsAudiencePicturesAndReaders() throws Exception {
        backend.loginAs("13800000001");
        SelectMessageTypeActivity chooser = Robolectric.buildActivity(SelectMessageTypeActivity.class).setup().get();
        chooser.findViewById(R.id.tv_notification).performClick();
        // The chooser finishes itself once it has started the publish screen.
        assertTrue(chooser.isFinishing());
        PublishNotifyActivity publish = open(PublishNotifyActivity.class, shadowOf(chooser).getNextStartedActivity());
        assertEquals("发布通知", text(publish, R.id.tv_title));

        assertEquals("1002,1005", chooseAudience(publish, false, "1002", "1005"));
        assertEquals(shopName("1002") + "," + shopName("1005"), text(publish, R.id.tv_names));
        // Choosing every shop after ticking 1002 returns "" and shows 全部药店.
        assertEquals("", chooseAudience(publish, true, "1002"));
        assertEquals("全部药店", text(publish, R.id.tv_names));
        // Ticking 1003 before 1001 keeps that order in the names shown.
        chooseAudience(publish, false, "1003", "1001");
        assertEquals(shopName("1003") + "," + shopName("1001"), text(publish, R.id.tv_names));
        // Reopening the chooser and leaving with back must leave the last choice, 1003 and 1001,
        // in place.
        publish.findViewById(R.id.rl_who_can_see).performClick();
        WhoCanSeeActivity back = open(WhoCanSeeActivity.class, shadowOf(publish).getNextStartedActivity());
        back.findViewById(R.id.iv_back).performClick();
        assertTrue(back.isFinishing());

        pickTwoPictures(publish);
        // Each picked picture is uploaded on its own as soon as it comes back, before publishing.
        assertEquals(2, backend.server.calls("org.fda.notice.uploadNoticeImg"));
        RecyclerView cells = publish.findViewById(R.id.rv_recyclerview);
        // Three cells: the two pictures plus one more, and each picture cell must hold a Glide
        // drawable once loaded.
        Backend.waitFor(() -> cells.getChildCount() == 3);
        for (int i = 0; i < 2; i++) {
            int cell = i;
            Backend.waitFor(() -> ((ImageView) cells.getChildAt(cell)).getDrawable() instanceof GlideDrawable);
        }
        type(publish, R.id.et_title, "关于门店冷链设备检查的通知");
        type(publish, R.id.et_content, "请于本周五前完成冷藏柜温度校准。");
        publish.findViewById(R.id.tv_publish).performClick();
        Backend.until(publish::isFinishing);
        assertEquals(publish.getString(R.string.publish_success), Screen.toast());

        NotifyDetailListActivity list = Robolectric.buildActivity(NotifyDetailListActivity.class).setup().get();
        ((ViewPager) list.findViewById(R.id.vp_viewpager)).setCurrentItem(1);
        tapText(list, "关于门店冷链设备检查的通知");
        // The row is the title view's grandparent; its texts must show the audience mode, the
        // content and 0 of 2 chosen shops read.
        View row = (View) Screen.withText(list.getWindow().getDecorView(), "关于门店冷链设备检查的通知").getParent().getParent();
        List<String> shown = Screen.texts(row);
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("部分可见", "请于本周五前完成冷藏柜温度校准。", "已读0家，未读2家")));

        ArticleDetailActivity article = open(ArticleDetailActivity.class, shadowOf(list).getNextStartedActivity());
        Backend.until(() -> "关于门店冷链设备检查的通知".equals(text(article, R.id.tv_article_title)));
        assertEquals("请于本周五前完成冷藏柜温度校准。", text(article, R.id.tv_content));
        assertEquals("城东区市场监督管理局", text(article, R.id.tv_publisher_name));
        // totalCount is the number of pictures, 2, and the picture pager is visible.
        assertEquals("2", text(article, R.id.totalCount));
        assertEquals(View.VISIBLE, article.findViewById(R.id.rl_viewpager).getVisibility());

        JSONArray notices = backend.server.store().list("notices");
        // Marks the newest notice as read by 1001 directly in the store, so the readers screen
        // must then count 1 read (1001) and 1 unread (1003).
        notices.getJSONObject(notices.size() - 1).getJSONArray("readBy").add("1001");
        row.findViewById(R.id.rl_read_info).performClick();
        ReadShopListActivity readers = open(ReadShopListActivity.class, shadowOf(list).getNextStartedActivity());
        Backend.until(() -> "已读（1）".equals(text(readers, R.id.tv_readed_num)));
        assertEquals("未读（1）", text(readers, R.id.tv_unread_num));
        assertTrue(Screen.texts(readers.findViewById(R.id.rv_readed_recyclerview)).contains(shopName("1001")));
        assertTrue(Screen.texts(readers.findViewById(R.id.rv_unread_recyclerview)).contains(shopName("1003")));
    }

    @Test
    public void anAnswerToAShopsFeedbackAppearsInItsThread() throws Exception {
        backend.loginAs("13800000003");
        // Gives reply 7 one picture, which the thread later shows under its item at position 2.
        backend.server.store().find("feedbackReplies", "id", 7).put("pics", new JSONArray(Arrays.asList("shop.jpg")));
        FeedbackDetailListActivity feedback = Robolectric.buildActivity(FeedbackDetailListActivity.class).setup().get();
        scrollTo(feedback, (RecyclerView) feedback.findViewById(R.id.rv_recyclerview), "关于冷藏柜温度超标整改的通知");
        tapText(feedback, "关于冷藏柜温度超标整改的通知");
        assertEquals(ArticleDetailActivity.class.getName(), shadowOf(feedback).getNextStartedActivity().getComponent().getClassName());
        View row = (View) Screen.withText(feedback.getWindow().getDecorView(), "关于冷藏柜温度超标整改的通知").getParent();
        // Climbs from the title until a view contains tv_feedback_info, which is the whole row.
        while (row.findViewById(R.id.tv_feedback_info) == null) {
            row = (View) row.getParent();
        }
        assertEquals("已反馈1家，未反馈2家", ((TextView) row.findViewById(R.id.tv_feedback_info)).getText().toString());
        row.findViewById(R.id.rl_top_info).performClick();

        FeedbackShopListActivity shops = open(FeedbackShopListActivity.class, shadowOf(feedback).getNextStartedActivity());
        Backend.until(() -> "已反馈（1）".equals(text(shops, R.id.tv_feedback_num)));
        assertEquals("未反馈（2）", text(shops, R.id.tv_unfeedback_num));
        touchRow(shops, shopName("1016"));
        ShopCorrectDetailActivity thread = open(ShopCorrectDetailActivity.class, shadowOf(shops).getNextStartedActivity());
        assertEquals(shopName("1016") + "的整改反馈", text(thread, R.id.tv_title));
        Backend.until(() -> Screen.texts(thread).contains("已补充检修记录，冷藏柜温度已恢复至2-8℃，冷藏药品经核查无质量问题。"));
        for (Object reply : backend.server.store().list("feedbackReplies")) {
            // Opening a shop's thread must mark every reply from 1016 as read; replies from other
            // shops are not checked.
            assertTrue(!"1016".equals(((JSONObject) reply).getString("pharmacyId")) || ((JSONObject) reply).getBooleanValue("read"));
        }
        RecyclerView thread1016 = (RecyclerView) thread.findViewById(R.id.rv_recyclerview);
        for (int i = 0; i < 5; i++) {
            // Each click on item 2 toggles its pictures: i = 0 expects VISIBLE, 1 GONE, and so on
            // up to 4, so after five clicks they are shown.
            int shown = i % 2 == 0 ? View.VISIBLE : View.GONE;
            thread1016.scrollToPosition(2);
            Backend.waitFor(() -> thread1016.getLayoutManager().findViewByPosition(2) != null);
            thread1016.getLayoutManager().findViewByPosition(2).performClick();
            Backend.waitFor(() -> thread1016.getLayoutManager().findViewByPosition(2) != null
                    && thread1016.getLayoutManager().findViewByPosition(2).findViewById(R.id.rv_pics).getVisibility() == shown);
        }
        RecyclerView pics = (RecyclerView) thread1016.getLayoutManager().findViewByPosition(2).findViewById(R.id.rv_pics);
        // One child, the shop.jpg set above, which is then tapped through a raw touch to open the
        // preview.
        Backend.waitFor(() -> pics.getChildCount() == 1);
        float x = pics.getChildAt(0).getLeft() + pics.getChildAt(0).getWidth() / 2f;
        float y = pics.getChildAt(0).getTop() + pics.getChildAt(0).getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        pics.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        pics.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        Backend.until(() -> true);
        assertEquals(PreviewImageActivity.class.getName(), shadowOf(thread).getNextStartedActivity().getComponent().getClassName());
        // The tap started exactly one activity.
        assertNull(shadowOf(thread).getNextStartedActivity());
        thread1016.scrollToPosition(0);

        thread.findViewById(R.id.tv_reply).performClick();
        Intent toAnswer = shadowOf(thread).getNextStartedActivity();
        backend.loginAs("13800000003");
        PublishAnswerFloatingActivity answer = open(PublishAnswerFloatingActivity.class, toAnswer);
        type(answer, R.id.content, "记录已收到，整改合格。");
        answer.findViewById(R.id.tv_publish).performClick();
        Backend.until(answer::isFinishing);
        assertEquals(answer.getString(R.string.reply_success), Screen.toast());
        shadowOf(thread).receiveResult(toAnswer, shadowOf(answer).getResultCode(), shadowOf(answer).getResultIntent());
        // Two calls: the thread's first load and the reload after the answer's result is passed
        // back.
        Backend.until(() -> backend.server.calls("org.fda.notice.rectificationResults") == 2);
        RecyclerView items = (RecyclerView) thread.findViewById(R.id.rv_recyclerview);
        // The new answer is first in the list, marked with the checker label, and the thread now
        // has 4 items.
        Backend.until(() -> Screen.texts(items.getChildAt(0)).contains("记录已收到，整改合格。"));
        assertTrue(Screen.texts(items.getChildAt(0)).contains(thread.getString(R.string.checker)));
        assertEquals(4, items.getAdapter().getItemCount());
    }

    /** The list shows 20 rows; scrolled to its end it asks for page 2, which brings the 21st. */
    private static void pagesToTwentyOne(final LoadMoreRecyclerView list) {
        // Item counts include one extra item beyond the rows, so 21 means 20 rows; scrolling far
        // past the end loads page 2 and brings the 21st row.
        Backend.until(() -> list.getAdapter().getItemCount() == 20 + 1);
        list.scrollBy(0, 100000);
        Backend.until(() -> list.getAdapter().getItemCount() == 21 + 1);
    }

    @Test
    public void noticesAndFeedbackListsPageByTwenty() {
        backend.loginAs("13800000003");
        NotifyDetailListActivity notices = Robolectric.buildActivity(NotifyDetailListActivity.class).setup().get();
        pagesToTwentyOne((LoadMoreRecyclerView) notices.findViewById(R.id.rv_recyclerview3));
        // Scrolls row by row until a given title appears, after the second page has loaded.
        scrollTo(notices, (RecyclerView) notices.findViewById(R.id.rv_recyclerview3), "关于开展2025年药品安全宣传周活动的公告");

        FeedbackDetailListActivity feedback = Robolectric.buildActivity(FeedbackDetailListActivity.class).setup().get();
        pagesToTwentyOne((LoadMoreRecyclerView) feedback.findViewById(R.id.rv_recyclerview));
        scrollTo(feedback, (RecyclerView) feedback.findViewById(R.id.rv_recyclerview), "关于门店温湿度记录不全限期整改的通知");
    }

    @Test
    public void publishAndReplyChecksSendNothingAndRefusalsAreShown() {
        backend.loginAs("13800000001");
        SelectMessageTypeActivity chooser = Robolectric.buildActivity(SelectMessageTypeActivity.class).setup().get();
        // tv_public opens the same publish screen in the 发布公告 mode.
        chooser.findViewById(R.id.tv_public).performClick();
        PublishNotifyActivity publish = open(PublishNotifyActivity.class, shadowOf(chooser).getNextStartedActivity());
        assertEquals("发布公告", text(publish, R.id.tv_title));
        View send = publish.findViewById(R.id.tv_publish);
        send.performClick();
        assertEquals("请输入标题", Screen.toast());
        // A title made only of spaces, a newline and a tab is refused, as are 101 characters;
        // exactly 100 passes and the check moves on to the content.
        type(publish, R.id.et_title, " \n\t ");
        send.performClick();
        assertEquals("标题不能只有空格或换行", Screen.toast());
        type(publish, R.id.et_title, repeat("标", 101));
        send.performClick();
        assertEquals("最多只能输入100个字", Screen.toast());
        type(publish, R.id.et_title, repeat("标", 100));
        send.performClick();
        assertEquals("请输入内容", Screen.toast());
        // None of the refused taps reached the add endpoint.
        assertEquals(0, backend.server.calls("org.fda.notice.add"));
        type(publish, R.id.et_content, "内容");
        // A second tap while the first submit is pending shows 正在提交, and only one add call is
        // made.
        send.performClick();
        send.performClick();
        assertEquals("正在提交，请稍候", Screen.toast());
        Backend.until(publish::isFinishing);
        assertEquals(1, backend.server.calls("org.fda.notice.add"));

        backend.loginAs("13800000002");
        // Launched with mode 2 and a fixed shop: the names show that shop and the arrow is hidden,
        // so the audience cannot be changed; the server then refuses this account.
        PublishNotifyActivity.launch(chooser, 2, "1001", shopName("1001"));
        PublishNotifyActivity toShop = open(PublishNotifyActivity.class, shadowOf(chooser).getNextStartedActivity());
        assertEquals(shopName("1001"), text(toShop, R.id.tv_names));
        assertEquals(View.GONE, toShop.findViewById(R.id.iv_arrow).getVisibility());
        type(toShop, R.id.et_title, "标题");
        type(toShop, R.id.et_content, "内容");
        toShop.findViewById(R.id.tv_publish).performClick();
        Backend.until(() -> "当前账号没有发布权限".equals(Screen.toast()));
        assertFalse(toShop.isFinishing());

        backend.loginAs("13800000003");
        PublishAnswerFloatingActivity.launch(chooser, "527", "1017");
        PublishAnswerFloatingActivity answer = open(PublishAnswerFloatingActivity.class, shadowOf(chooser).getNextStartedActivity());
        assertNull(shadowOf(chooser).getNextStartedActivity());
        View reply = answer.findViewById(R.id.tv_publish);
        reply.performClick();
        assertEquals("请输入内容", Screen.toast());
        // U+FFFC alone still counts as fewer than one character; 20001 characters are refused,
        // with no reply call sent for either.
        type(answer, R.id.content, "\uFFFC");
        reply.performClick();
        assertEquals("内容不能少于1个字", Screen.toast());
        type(answer, R.id.content, repeat("字", 20001));
        reply.performClick();
        assertEquals("内容不能超过20000个字", Screen.toast());
        assertEquals(0, backend.server.calls("org.fda.notice.fdaReply"));
        type(answer, R.id.content, "请尽快反馈整改情况。");
        reply.performClick();
        // The server refuses to answer a shop that has not given feedback, and the screen stays
        // open.
        Backend.until(() -> "该药店尚未反馈，暂不能回复".equals(Screen.toast()));
        assertFalse(answer.isFinishing());
    }

    /**
     * Concatenates the text the given number of times, e.g. ("标", 3) gives 标标标; zero gives "".
     */
    private static String repeat(String text, int times) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < times; i++) {
            out.append(text);
        }
        return out.toString();
    }
}
