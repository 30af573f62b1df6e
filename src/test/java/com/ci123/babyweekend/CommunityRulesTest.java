/*
 * Robolectric tests of what the community refuses: incomplete reviews in the editor, short or
 * empty replies, replies on locked or deleted posts, and publisher titles and texts outside their
 * limits. It reuses CommunityJobsTest's static helpers and the same per-test server with
 * "community" data. Each refusal is checked by its toast, and where it matters, by the server data
 * staying unchanged.
 */
package com.ci123.babyweekend;

import static com.ci123.babyweekend.CommunityJobsTest.idle;
import static com.ci123.babyweekend.CommunityJobsTest.pickPhoto;
import static com.ci123.babyweekend.CommunityJobsTest.png;
import static com.ci123.babyweekend.CommunityJobsTest.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.ci123.babyweekend.home.CommunityMessageActivity;
import com.ci123.babyweekend.serivce.UploadPostService;
import com.ci123.babyweekend.server.Db;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;

/** The community: what the editor, the reply box, the publisher and the server refuse. */
@RunWith(RobolectricTestRunner.class)
public class CommunityRulesTest {
    /**
     * The seeded data of the server started in setUp. It is read to prove that nothing was stored.
     */
    private Db db;

    @Before
    public void setUp() throws Exception {
        // The same server data and picker setup as CommunityJobsTest. tearDown stops the server.
        db = TestApp.startServer("community").data();
        TestApp.pickerReady();
    }

    @After
    public void tearDown() {
        TestApp.stopServer();
    }

    /** A review needs a picture, five characters of its own besides the tags, and (when asked) a linked store. */
    @Test
    public void editorRefusesIncompleteReviews() throws IOException {
        // User 1001, the owner of order 5003 in the seed.
        TestApp.login("13800000001");
        // need_store is true here, unlike in reviewAnOrder, so the third refusal asks for a store.
        EditPostV2 editor = Robolectric.buildActivity(EditPostV2.class, new Intent(RuntimeEnvironment.getApplication(), EditPostV2.class)
                .putExtra("comment_type", 2).putExtra("from", "order_cell").putExtra("need_store", true)
                .putExtra("act_id", "302").putExtra("order_id", "P5003")).setup().get();
        // The tag labels come from the server. Waiting for "价格" ensures the tags exist before they
        // are tapped.
        TestApp.waitFor(() -> "价格".equals(CommunityJobsTest.text(editor, R.id.text_tag2)));
        editor.findViewById(R.id.pub_btn).performClick();
        // The first check is for media: no picture or video yet.
        assertEquals("至少选择1张图片或1个视频", ShadowToast.getTextOfLatestToast());

        pickPhoto(editor, png(editor, "seat.png"));
        // Two tags are chosen, but the field still has no text of its own, so the length rule
        // fires next.
        editor.findViewById(R.id.ll_location).performClick();
        editor.findViewById(R.id.ll_price).performClick();
        editor.findViewById(R.id.pub_btn).performClick();
        assertEquals("内容不能少于5个字！", ShadowToast.getTextOfLatestToast());

        ((EditText) editor.findViewById(R.id.content)).append("演员很投入，值得一看");
        editor.findViewById(R.id.pub_btn).performClick();
        assertEquals("请关联门店！", ShadowToast.getTextOfLatestToast());
        // Gives any stray request time to run before checking that nothing reached the server.
        idle(500);
        assertEquals(0, db.count("comments", c -> true));
        // The order stays in state 3; a stored review would have moved it to 4.
        assertEquals(3, db.byId("orders", 5003).getIntValue("state"));
    }

    /** Replies: too short is refused; a locked post offers no reply box; a deleted post says so; an empty answer to a message is refused by the server. */
    @Test
    public void replyRules() {
        TestApp.login("13800000081");
        PostDetailActivity post = Robolectric.buildActivity(PostDetailActivity.class,
                new Intent().putExtra("post_id", "781")).setup().get();
        TestApp.waitFor(() -> post.findViewById(R.id.listview).getVisibility() == View.VISIBLE
                && post.findViewById(R.id.loading).getVisibility() == View.GONE);
        ((EditText) post.findViewById(R.id.pub_content)).setText("好");
        touch(post.findViewById(R.id.pub_reply));
        assertEquals("回复内容不能少于2个字", ShadowToast.getTextOfLatestToast());
        idle(500);
        // 781 still has only its two seeded replies.
        assertEquals(2, db.count("replies", r -> "781".equals(r.getString("post_id"))));

        PostDetailActivity locked = Robolectric.buildActivity(PostDetailActivity.class,
                new Intent().putExtra("post_id", "783")).setup().get();
        // For post 783, the shown detail swaps reply_box for reply_box2 once loaded.
        TestApp.waitFor(() -> locked.findViewById(R.id.reply_box2).getVisibility() == View.VISIBLE
                && locked.findViewById(R.id.reply_box).getVisibility() == View.GONE);

        // Marks the post deleted directly in the server data before its detail is opened.
        db.byId("posts", 782).put("deleted", 1);
        Robolectric.buildActivity(PostDetailActivity.class, new Intent().putExtra("post_id", "782")).setup();
        TestApp.waitFor(() -> "此帖已删除".equals(ShadowToast.getTextOfLatestToast()));

        CommunityMessageActivity box = Robolectric.buildActivity(CommunityMessageActivity.class).setup().get();
        androidx.recyclerview.widget.RecyclerView list = box.findViewById(R.id.recycler_message);
        TestApp.waitFor(() -> list.getChildCount() == 2);
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.ll_reply).performClick();
        // Lets the reply box open before send is tapped with nothing typed.
        idle(1000);
        box.findViewById(R.id.send).performClick();
        TestApp.waitFor(() -> "回复内容不能为空".equals(ShadowToast.getTextOfLatestToast()));
    }

    /** The publisher wants a 5–24 character title and ten characters of text; the server refuses the same title twice. */
    @Test
    public void publisherRules() {
        TestApp.login("13800000081");
        PostPublishActivity publish = Robolectric.buildActivity(PostPublishActivity.class).setup().get();
        EditText title = publish.findViewById(R.id.title);
        EditText content = publish.findViewById(R.id.pub_content);
        // Three characters are under the five-character minimum.
        title.setText("求推荐");
        publish.findViewById(R.id.pub_btn).performClick();
        assertEquals("标题至少五个字", ShadowToast.getTextOfLatestToast());
        // 25 characters, one over the limit.
        title.setText("求推荐新街口附近适合两岁宝宝吃饭的亲子餐厅谢谢大家");
        publish.findViewById(R.id.pub_btn).performClick();
        assertEquals("标题不能超过24个字", ShadowToast.getTextOfLatestToast());
        title.setText("求推荐亲子餐厅");
        // A valid title of 7 characters, with text of 5 characters, short of ten.
        content.setText("有推荐的吗");
        publish.findViewById(R.id.pub_btn).performClick();
        assertEquals("内容至少十个字", ShadowToast.getTextOfLatestToast());
        // No refusal may start the upload service.
        assertNull(shadowOf(publish).getNextStartedService());

        // 16 characters, so every local check passes.
        content.setText("新街口附近有适合两岁宝宝的餐厅吗");
        publish.findViewById(R.id.pub_btn).performClick();
        // Runs the started upload once. The title already exists in the seed, so the server
        // refuses it.
        Robolectric.buildService(UploadPostService.class, shadowOf(publish).getNextStartedService()).create().startCommand(0, 1);
        TestApp.waitFor(() -> "发布失败，重复提交".equals(ShadowToast.getTextOfLatestToast()));
        // Still the single seeded post with this title.
        assertEquals(1, db.count("posts", p -> "求推荐亲子餐厅".equals(p.getString("title"))));
    }
}
