/*
 * Drives the community screens under Robolectric against a local test server, then checks what
 * reached the server's data store as well as what the screens show. setUp starts a server seeded
 * with the "community" data set and keeps its Db in a field, and tearDown stops it after every
 * test. Each test logs in, builds real activities or fragments, simulates taps and picker results,
 * and uses TestApp.waitFor to poll until an expected row or view state appears. The helpers at the
 * end fake the image pickers, create photo files, unwrap list adapters, send raw touches and
 * advance the main looper.
 */
package com.ci123.babyweekend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.ci123.babyweekend.home.CommunityFragment;
import com.ci123.babyweekend.home.CommunityMessageActivity;
import com.ci123.babyweekend.newimagepicker.NewImagePicker;
import com.ci123.babyweekend.overrideview.MyDialog;
import com.ci123.babyweekend.serivce.UploadPostService;
import com.ci123.babyweekend.server.Db;
import com.ci123.babyweekend.sign.BallAddActivity;
import com.ci123.babyweekend.util.SPUtils;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.entity.LocalMedia;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;

/** The community: the VIP/community tab, publishing posts and reviews, the city community, mine, timelines, messages. */
@RunWith(RobolectricTestRunner.class)
public class CommunityJobsTest {
    /**
     * Data of the server started in setUp. Tests query it to check what the app sent, and it is
     * replaced for every test.
     */
    private Db db;

    @Before
    public void setUp() throws Exception {
        // Each test gets a server seeded from the named "community" data set, so all ids and texts
        // asserted below come from that set.
        db = TestApp.startServer("community").data();
        TestApp.pickerReady();
    }

    @After
    public void tearDown() {
        // Stopped after every test so that the next setUp starts its own server.
        TestApp.stopServer();
    }

    /** The tab shows the membership page and the post feed; a like reaches the server; "我的" opens my timeline. */
    @Test
    public void communityTabShowsMembershipAndFeed() {
        // The logged-in account is the one the later assertions identify as user 1081.
        TestApp.login("13800000081");
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        CommunityFragment tab = CommunityFragment.newInstance();
        // commitNow attaches the fragment synchronously, so its views and web view exist as soon
        // as this line returns.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, tab).commitNow();
        // The URL assertion that follows expects the page to be loaded once the fragment is marked
        // visible.
        tab.setUserVisibleHint(true);
        assertTrue(tab.getWebView().getUrl().contains("/weekend/view/membership/index.php?origin=91&"));
        RecyclerView feed = host.findViewById(R.id.post_list);
        // The child count is also awaited because findViewHolderForAdapterPosition returns null
        // until the RecyclerView has laid out a row.
        TestApp.waitFor(() -> feed.getAdapter().getItemCount() == 2 && feed.getChildCount() > 0);
        View first = feed.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("周末带娃去哪儿玩", text(first, R.id.post_title));
        assertEquals("豆豆爸", text(first, R.id.user_name));
        first.findViewById(R.id.like_num).performClick();
        // The like counts as reaching the server only when a "likes" row with the liker's id
        // appears.
        TestApp.waitFor(() -> db.count("likes", l -> "1081".equals(l.getString("user_id"))) == 1);
        // The holder is looked up again rather than reusing first, because the row may have been
        // rebound after the like.
        assertEquals("1", text(feed.findViewHolderForAdapterPosition(0).itemView, R.id.like_num));
        // The like also leaves a message of type 2 for user 1082, who is the post's author on the
        // server.
        assertEquals(2, db.first("messages", m -> "1082".equals(m.getString("user_id"))).getIntValue("msg_type"));

        host.findViewById(R.id.my_btn).performClick();
        // getNextStartedActivity removes the intent from the shadow's queue, so each started
        // screen can be read only once.
        Intent mine = shadowOf(host).getNextStartedActivity();
        assertEquals(UserTimeLineActivity.class.getName(), mine.getComponent().getClassName());
        assertEquals(1081, mine.getIntExtra("user_id", 0));

        WebView page = tab.getWebView(); // a post link on the page, its post id after another *id parameter
        // The page's link is handed straight to the WebViewClient, as though it were tapped inside
        // the page. The URL carries city_id=3 before id=55.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "https://www.family-outings.example/weekend/view/post.php?city_id=3&id=55&action=goto_postdetail");
        // The post id must be 55, from the id parameter, not 3 from city_id.
        assertEquals("55", shadowOf(host).getNextStartedActivity().getStringExtra("post_id"));
    }

    /** The centre "+" opens the editor; a photo and a linked store go up with the text; the share screen follows. */
    @Test
    public void publishPostWithPhotoAndStoreThenShare() throws IOException {
        TestApp.login("13800000081");
        // comment_type 4 and the HomeActivity origin are the extras used for a new post; the
        // review test uses 2.
        EditPostV2 editor = Robolectric.buildActivity(EditPostV2.class, new Intent(RuntimeEnvironment.getApplication(), EditPostV2.class)
                .putExtra("from", "HomeActivity").putExtra("comment_type", 4)).setup().get();
        pickPhoto(editor, png(editor, "park.png"));
        editor.findViewById(R.id.store_btn).performClick();
        Intent search = shadowOf(editor).getNextStartedActivity();
        assertEquals(StoreSearchList.class.getName(), search.getComponent().getClassName());
        // Returns the store search with request code 1. Id 201 is the value the stored post is
        // later checked for as store_id.
        shadowOf(editor).receiveResult(search, 1, new Intent().putExtra("id", 201).putExtra("name", "玄武湖亲子乐园")
                .putExtra("area", "玄武区").putExtra("pic", ""));
        assertEquals(View.VISIBLE, editor.findViewById(R.id.store_box).getVisibility());
        ((EditText) editor.findViewById(R.id.content)).setText("很好玩  "); // 5 characters to the app, 3 to the server
        editor.findViewById(R.id.pub_btn).performClick();
        // The first publish is refused, and the test waits for that refusal's toast.
        TestApp.waitFor(() -> "内容不能少于5个字！".equals(ShadowToast.getTextOfLatestToast()));
        ((EditText) editor.findViewById(R.id.content)).setText("今天带孩子去公园玩了");
        editor.findViewById(R.id.pub_btn).performClick(); // publishing again after the server said no
        // Shows the editor is not stuck in a "still submitting" state left over from the refused
        // attempt.
        assertNotEquals("正在提交中！请稍等...", ShadowToast.getTextOfLatestToast());

        TestApp.waitFor(() -> db.first("posts", p -> "今天带孩子去公园玩了".equals(p.getString("content"))) != null);
        JSONObject post = db.first("posts", p -> "今天带孩子去公园玩了".equals(p.getString("content")));
        assertEquals(1081, post.getIntValue("user_id"));
        assertEquals(201, post.getIntValue("store_id"));
        String pic = post.getJSONArray("pics").getString(0);
        // The stored picture URL ends in "/files/<name>", and the name after the 7 characters of
        // "/files/" is the key to its uploaded bytes. For example ".../files/a.png" gives "a.png".
        // A non-empty result means the photo was actually uploaded.
        assertTrue(db.upload(pic.substring(pic.indexOf("/files/") + 7)).length > 0);
        TestApp.settle(editor::isFinishing); // the share card is drawn, then 2.5 s of the fish-ball animation
        // Result code 1 is what the editor sets for its caller when a publish succeeds.
        assertEquals(1, shadowOf(editor).getResultCode());
        // The share card's file path is read back from SPUtils under "share_img".
        assertTrue(new File(SPUtils.getString(editor, "share_img", "")).isFile()); // the share card was saved
        assertNotNull(((BitmapDrawable) ((ImageView) editor.findViewById(R.id.share_img)).getDrawable()).getBitmap()); // with the first photo on it

        // Built with no extras, so the title it shows has to come from what the publish left
        // behind rather than from its intent.
        PostFinishShare share = Robolectric.buildActivity(PostFinishShare.class,
                new Intent(RuntimeEnvironment.getApplication(), PostFinishShare.class)).setup().get();
        assertEquals("今天带孩子去公园玩了", text(share, R.id.left_title));
        share.findViewById(R.id.wx_btn).performClick();
        // Choosing WeChat sharing closes the screen.
        assertTrue(share.isFinishing());
    }

    /** A video picked in the editor goes up with its thumbnail; the server keeps both with the post. */
    @Test
    public void publishPostWithVideo() throws IOException {
        TestApp.login("13800000081");
        EditPostV2 editor = Robolectric.buildActivity(EditPostV2.class, new Intent(RuntimeEnvironment.getApplication(), EditPostV2.class)
                .putExtra("from", "HomeActivity").putExtra("comment_type", 4)).setup().get();
        // A 64 KiB file of zeros stands for the clip, and its exact size is checked after the
        // upload.
        File clip = new File(editor.getFilesDir(), "boat.mp4");
        Files.write(clip.toPath(), new byte[64 * 1024]);
        String path = clip.getPath();
        // The media player shadow reports an 8000 ms duration for this path.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(8000, 0));
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "320");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "240");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, "8000");
        // A frame is registered at 4,000,000 µs, that is 4 s, midway through the 8 s clip, so a
        // thumbnail request at that time gets a 320×240 bitmap.
        ShadowMediaMetadataRetriever.addFrame(path, 4000000, Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888));
        // Without this permission the add button would not go on to the source dialog.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        editor.findViewById(R.id.img_add).performClick();
        ((MyDialog) ShadowDialog.getLatestDialog()).dialogItems.performItemClick(null, 0, 0); // "视频"
        Intent pick = shadowOf(editor).getNextStartedActivity();
        LocalMedia m = new LocalMedia();
        m.setPath(path);
        m.setRealPath(path);
        m.setMimeType("video/mp4");
        // PictureSelector.putIntentResult packs the media list the same way the picker returns it.
        shadowOf(editor).receiveResult(pick, Activity.RESULT_OK, PictureSelector.putIntentResult(new ArrayList<>(Collections.singletonList(m))));
        ((EditText) editor.findViewById(R.id.content)).setText("玄武湖划船的视频");
        // Lets the editor run what it posted to the main looper so the video is listed before
        // publishing.
        idle(10); // the editor lists the video
        editor.findViewById(R.id.pub_btn).performClick();
        TestApp.waitFor(() -> db.first("posts", p -> "玄武湖划船的视频".equals(p.getString("content"))) != null);
        JSONObject video = db.first("posts", p -> "玄武湖划船的视频".equals(p.getString("content"))).getJSONObject("video");
        // The 8000 ms duration is stored in seconds: 8000 / 1000 = 8.
        assertEquals(8, video.getIntValue("time"));
        String url = video.getString("url");
        // Equal lengths mean the whole 64 × 1024 = 65,536-byte clip went up.
        assertEquals(64 * 1024, db.upload(url.substring(url.indexOf("/files/") + 7)).length);
        String pic = video.getString("pic");
        assertTrue(db.upload(pic.substring(pic.indexOf("/files/") + 7)).length > 0);
    }

    /** Publishing while the server can't be reached: the sending dialog goes away, and publishing again works. */
    @Test
    public void publishAgainAfterNoConnection() throws IOException {
        TestApp.login("13800000081");
        EditPostV2 editor = Robolectric.buildActivity(EditPostV2.class, new Intent(RuntimeEnvironment.getApplication(), EditPostV2.class)
                .putExtra("from", "HomeActivity").putExtra("comment_type", 4)).setup().get();
        pickPhoto(editor, png(editor, "lawn.png"));
        ((EditText) editor.findViewById(R.id.content)).setText("湖边的草地很适合野餐");
        // From here until the restart, no request can reach the server.
        TestApp.server().stop();
        editor.findViewById(R.id.pub_btn).performClick();
        // The dialog shown by the publish tap is the sending dialog, which is captured before the
        // failure can close it.
        Dialog sending = ShadowDialog.getLatestDialog();
        assertTrue(sending.isShowing());
        // The failed request must dismiss the dialog, or the user could not try again.
        TestApp.waitFor(() -> !sending.isShowing());

        TestApp.server().start();
        editor.findViewById(R.id.pub_btn).performClick();
        // The second tap must be accepted and not refused as "still submitting".
        assertNotEquals("正在提交中！请稍等...", ShadowToast.getTextOfLatestToast());
        // Data is read through the restarted server instead of the db field.
        TestApp.waitFor(() -> TestApp.server().data().first("posts", p -> "湖边的草地很适合野餐".equals(p.getString("content"))) != null);
    }

    /** Reviewing an order (from the order list): stars, a tag, a photo; the order is done and pays fish balls. */
    @Test
    public void reviewAnOrder() throws IOException {
        // This account is user 1001, whose fish balls are checked after the review.
        TestApp.login("13800000001");
        // Extras as the order list sends them. The order_id "P5003" maps to order 5003 on the
        // server, whose state is checked at the end.
        Intent i = new Intent(RuntimeEnvironment.getApplication(), EditPostV2.class).putExtra("comment_type", 2)
                .putExtra("order_store", true).putExtra("from", "order_cell").putExtra("need_store", false)
                .putExtra("act_id", "302").putExtra("order_id", "P5003").putExtra("act_title", "儿童剧《小王子》");
        // The store name and the review below are still expected to come from the server after
        // this call.
        TestApp.server().stopHttp();
        EditPostV2 editor = Robolectric.buildActivity(EditPostV2.class, i).setup().get();
        TestApp.waitFor(() -> "紫金大剧院".equals(text(editor, R.id.store_name))); // the order's store, from the server
        assertEquals("儿童剧《小王子》", text(editor, R.id.text_item_name));
        // The fourth rating option gives the stored score of 4.
        editor.findViewById(R.id.ll_rate_4).performClick();
        // Picks the location tag, which the stored content then carries as a bracketed prefix
        // before the typed words.
        editor.findViewById(R.id.ll_location).performClick();
        EditText content = editor.findViewById(R.id.content);
        // append keeps any text the tag tap left in the box, unlike setText.
        content.append("座位很舒服，孩子看得很开心");
        pickPhoto(editor, png(editor, "show.png"));
        editor.findViewById(R.id.pub_btn).performClick();

        // Exactly one comment row must exist, so a double submission would fail here.
        TestApp.waitFor(() -> db.count("comments", c -> true) == 1);
        JSONObject review = db.first("comments", c -> true);
        assertEquals("【环境】座位很舒服，孩子看得很开心", review.getString("content"));
        assertEquals(4, review.getIntValue("score"));
        assertEquals(2, review.getIntValue("type"));
        assertEquals(202, review.getIntValue("store_id"));
        // Reviewing moves the order to state 4.
        assertEquals(4, db.byId("orders", 5003).getIntValue("state"));
        // The user's fish-ball balance is stored as the string "125".
        assertEquals("125", db.byId("users", 1001).getString("fish_ball"));
        // the fish balls it paid fly in, in the cw_number font
        TestApp.settle(() -> shadowOf(editor).peekNextStartedActivity() != null);
        BallAddActivity fly = Robolectric.buildActivity(BallAddActivity.class, shadowOf(editor).getNextStartedActivity()).setup().get();
        // The amount shown is the server's comment_fishball setting with a "+" in front.
        assertEquals("+" + db.settings().getIntValue("comment_fishball"), text(fly, R.id.ball_num));
    }

    /** The city list, a post with its floors; a reply, a quoted reply, a report and a collect reach the server. */
    @Test
    public void cityCommunityReadReplyQuoteReport() {
        TestApp.login("13800000081");
        PostListActivity list = Robolectric.buildActivity(PostListActivity.class).setup().get();
        ListView rows = list.findViewById(R.id.post_list);
        // Advances the main looper 700 ms so delayed loading work can run before the rows are
        // polled.
        idle(700);
        // items drops header and footer views, so 3 is the number of posts alone.
        TestApp.waitFor(() -> items(rows).getCount() == 3);
        assertEquals("社区公约", text(items(rows).getView(0, null, rows), R.id.title)); // pinned first
        // ListView positions count header views, so data row 1 is clicked at 1 + header count.
        // With one header the position is 2.
        rows.performItemClick(items(rows).getView(1, null, rows), 1 + rows.getHeaderViewsCount(), 1);
        Intent open = shadowOf(list).getNextStartedActivity();
        assertEquals("781", open.getStringExtra("post_id"));

        PostDetailActivity post = Robolectric.buildActivity(PostDetailActivity.class, open).setup().get();
        ListView floors = post.findViewById(R.id.listview);
        // Four rows: the post itself at row 0 (checked next), then its reply floors.
        TestApp.waitFor(() -> floors.getAdapter() != null && floors.getAdapter().getCount() == 4);
        assertEquals("周末带娃去哪儿玩", text(floors.getAdapter().getView(0, null, floors), R.id.post_title));
        View floor1 = floors.getAdapter().getView(1, null, floors);
        assertEquals("我们上周也去了", text(floor1, R.id.text1));

        post.findViewById(R.id.reply_tip).performClick();
        ((EditText) post.findViewById(R.id.pub_content)).setText("谢谢分享");
        // The send button is driven by a raw touch instead of performClick.
        touch(post.findViewById(R.id.pub_reply));
        TestApp.waitFor(() -> db.first("replies", r -> "谢谢分享".equals(r.getString("content"))) != null);
        // The new reply is stored with step 3.
        assertEquals(3, db.first("replies", r -> "谢谢分享".equals(r.getString("content"))).getIntValue("step"));

        // Replying from a floor aims the input at that floor's author, as the hint shows.
        floor1.findViewById(R.id.btn_reply).performClick();
        assertEquals("回复乐乐妈：", ((EditText) post.findViewById(R.id.pub_content)).getHint().toString());
        ((EditText) post.findViewById(R.id.pub_content)).setText("我也去过");
        touch(post.findViewById(R.id.pub_reply));
        TestApp.waitFor(() -> db.first("replies", r -> "我也去过".equals(r.getString("content"))) != null);
        // The quoted reply records the floor's reply id, 881.
        assertEquals(881, db.first("replies", r -> "我也去过".equals(r.getString("content"))).getIntValue("to_reply_id"));
        // After sending, the hint is cleared back to the empty string.
        TestApp.waitFor(() -> "".equals(((EditText) post.findViewById(R.id.pub_content)).getHint().toString()));
        // Rebuilt from the adapter so the row reflects the reply just added.
        View quoted = floors.getAdapter().getView(1, null, floors); // the floor shows my reply under it, and quotes again
        assertEquals("我也去过", text(quoted, R.id.text3));
        quoted.findViewById(R.id.btn_reply).performClick();
        // Replying from the quoted floor still targets the floor's author.
        assertEquals("回复乐乐妈：", ((EditText) post.findViewById(R.id.pub_content)).getHint().toString());

        post.findViewById(R.id.control_btn).performClick();
        // The popup menu is found through the application shadow's latest popup window.
        View menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // The third menu button files a report against post 781.
        menu.findViewById(R.id.pop_btn3).performClick();
        TestApp.waitFor(() -> db.count("complaints", c -> "781".equals(c.getString("post_id"))) == 1);
        // The report stores the post's author as the string "81082".
        assertEquals("81082", db.first("complaints", c -> true).getString("to_user_id"));

        // collecting: the app hides the menu's collect button (btn1 GONE); its handler stays wired
        menu.findViewById(R.id.pop_btn1).performClick();
        // The label changes at once, before the server has answered.
        assertEquals("已收藏", text(menu, R.id.pop_btn1));
        TestApp.waitFor(() -> db.count("post_collects", c -> "1081".equals(c.getString("user_id")) && "781".equals(c.getString("post_id"))) == 1);
        // new Intent(open) copies the post id and adds iscollect "1", so the menu should start in
        // the collected state.
        PostDetailActivity again = Robolectric.buildActivity(PostDetailActivity.class, new Intent(open).putExtra("iscollect", "1")).setup().get(); // as MyCollectListActivity opens it
        again.findViewById(R.id.control_btn).performClick();
        View menu2 = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        TestApp.waitFor(() -> "已收藏".equals(text(menu2, R.id.pop_btn1)));
        menu2.findViewById(R.id.pop_btn1).performClick(); // takes it back
        // Taking the collect back removes the only collect row and restores the label.
        TestApp.waitFor(() -> db.count("post_collects", c -> true) == 0 && "收藏".equals(text(menu2, R.id.pop_btn1)));
    }

    /** On my own post, a reply and then its deletion (after the app asks) reach the server. */
    @Test
    public void replyToAndDeleteMyPost() {
        TestApp.login("13800000081");
        PostDetailActivity post = Robolectric.buildActivity(PostDetailActivity.class, new Intent().putExtra("post_id", "782")).setup().get();
        ListView floors = post.findViewById(R.id.listview);
        // Loading is finished once the list is shown and the loading view is gone.
        TestApp.waitFor(() -> floors.getVisibility() == View.VISIBLE && post.findViewById(R.id.loading).getVisibility() == View.GONE);
        View delete = floors.getAdapter().getView(0, null, floors).findViewById(R.id.delete);
        // Post 782 belongs to the logged-in user, so its own row offers delete.
        assertEquals(View.VISIBLE, delete.getVisibility());

        // The reply below is still expected to reach the server after this call.
        TestApp.server().stopHttp();
        ((EditText) post.findViewById(R.id.pub_content)).setText("顶一下");
        touch(post.findViewById(R.id.pub_reply));
        TestApp.waitFor(() -> db.first("replies", r -> "顶一下".equals(r.getString("content"))) != null);
        assertEquals(782, db.first("replies", r -> "顶一下".equals(r.getString("content"))).getIntValue("post_id"));

        delete.performClick();
        // Deleting takes effect only after the confirm button in the dialog.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok).performClick();
        // The delete label changes to the done text at once, while the server update is awaited
        // separately.
        assertEquals("已删除", ((TextView) delete).getText().toString());
        TestApp.waitFor(() -> db.byId("posts", 782).getIntValue("deleted") == 1);
    }

    /** My posts and replies; a new post (photos from the picker) uploads in the background and shows in my list. */
    @Test
    public void myPostsAndRepliesWithBackgroundUpload() throws IOException {
        TestApp.login("13800000081");
        PostListActivity list = Robolectric.buildActivity(PostListActivity.class).setup().get();
        list.findViewById(R.id.my_reply_btn).performClick();
        // Built from the intent the list started, so it gets the same extras as in the app.
        MyReplyListActivity replies = Robolectric.buildActivity(MyReplyListActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
        idle(700);
        ListView replied = replies.findViewById(R.id.my_replylist);
        TestApp.waitFor(() -> items(replied).getCount() == 1);
        assertEquals("781", text(items(replied).getView(0, null, replied), R.id.item_post_id));

        list.findViewById(R.id.my_post_btn).performClick();
        MyPostListActivity mine = Robolectric.buildActivity(MyPostListActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
        // The service is built from the intent that MyPostListActivity started on creation.
        ServiceController<UploadPostService> service = Robolectric.buildService(UploadPostService.class, shadowOf(mine).getNextStartedService());
        // flags 0, startId 1; the publish later reuses this controller with startId 2.
        service.create().startCommand(0, 1); // the list asks the upload service for its state
        idle(700);
        ListView posts = mine.findViewById(R.id.my_postlist);
        TestApp.waitFor(() -> items(posts).getCount() == 1);
        assertEquals("782", text(items(posts).getView(0, null, posts), R.id.item_post_id));

        mine.findViewById(R.id.pub_btn).performClick();
        PostPublishActivity publish = Robolectric.buildActivity(PostPublishActivity.class, shadowOf(mine).getNextStartedActivity()).setup().get();
        ((EditText) publish.findViewById(R.id.title)).setText("鼓楼公园亲子活动");
        ((EditText) publish.findViewById(R.id.pub_content)).setText("周六上午有免费的亲子手工活动");
        File photo = png(publish, "craft.png");
        // The static list is what the provider registered next returns to the picker.
        MediaStoreStandIn.photos.add(photo.getPath());
        // Registers MediaStoreStandIn under the "media" authority so the picker's queries reach
        // it.
        Robolectric.setupContentProvider(MediaStoreStandIn.class, "media");
        // A mounted external storage state lets the publish screen go on to the photo picker.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        GridView grid = publish.findViewById(R.id.pic_grid_new);
        // Cell 0 is the "add" cell while no photo is chosen.
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        ((MyDialog) ShadowDialog.getLatestDialog()).dialogItems.performItemClick(null, 1, 1);
        Intent pickIntent = shadowOf(publish).getNextStartedActivity();
        NewImagePicker picker = Robolectric.buildActivity(NewImagePicker.class, pickIntent).setup().get();
        GridView album = picker.findViewById(R.id.gridView);
        // One entry, the single photo added to MediaStoreStandIn.
        TestApp.waitFor(() -> album.getAdapter().getCount() == 1);
        album.getAdapter().getView(0, null, album).findViewById(R.id.isSelected).performClick();
        // The finish label counts the chosen photos against the limit of 6.
        assertEquals("完成1/6", text(picker, R.id.album_finish));
        picker.findViewById(R.id.album_finish).performClick();
        // Robolectric does not pass results between activities, so the picker's result code and
        // intent are handed to the publish screen by hand.
        shadowOf(publish).receiveResult(pickIntent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        assertEquals(2, grid.getAdapter().getCount()); // the photo and the "add" cell

        publish.findViewById(R.id.pub_btn).performClick();
        // Publishing hands the work to the upload service instead of sending the post itself.
        Intent upload = shadowOf(publish).getNextStartedService();
        assertEquals("postpublish", upload.getStringExtra("from"));
        // The second start carries the publish intent into the same service instance.
        service.withIntent(upload).startCommand(0, 2);
        // The success text appears on the list screen, which learns of it through the upload
        // service.
        TestApp.waitFor(() -> "发布成功！".equals(text(mine, R.id.upload_info)));
        JSONObject made = db.first("posts", p -> "鼓楼公园亲子活动".equals(p.getString("title")));
        assertEquals("30416", made.getString("qid"));
        // One stored picture, matching the one photo selected.
        assertEquals(1, made.getJSONArray("pics").size());
        // The success screen is started only after the main looper has run for 1 s.
        idle(1000);
        Intent success = shadowOf(publish).getNextStartedActivity();
        assertEquals("鼓楼公园亲子活动", success.getStringExtra("pub_title"));
        PostSuccessActivity shown = Robolectric.buildActivity(PostSuccessActivity.class, success).setup().get();
        assertEquals("周六上午有免费的亲子手工活动", text(shown, R.id.post_content));
    }

    /** A member's page: profile and timeline. */
    @Test
    public void userTimelineShowsProfileAndPosts() {
        TestApp.login("13800000081");
        UserTimeLineActivity page = Robolectric.buildActivity(UserTimeLineActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), UserTimeLineActivity.class).putExtra("user_id", 1082)).setup().get();
        ListView line = page.findViewById(R.id.listview);
        // The member's two timeline posts, not counting header or footer views.
        TestApp.waitFor(() -> items(line).getCount() == 2);
        assertEquals("豆豆爸", text(page, R.id.user_name));
        // Only the start of the age text is fixed; the rest follows the two spaces.
        assertTrue(text(page, R.id.user_age).startsWith("女孩  "));
        assertEquals("南京", text(page, R.id.user_city));
        // The row text is the post title and body joined by one space.
        assertEquals("周末带娃去哪儿玩 玄武湖划船很好玩，推荐大家去", text(items(line).getView(0, null, line), R.id.content));
    }

    /** Community messages are listed (and read); answering a reply message adds a reply quoting it. */
    @Test
    public void communityMessagesReadAndAnswer() {
        TestApp.login("13800000081");
        CommunityMessageActivity box = Robolectric.buildActivity(CommunityMessageActivity.class).setup().get();
        RecyclerView list = box.findViewById(R.id.recycler_message);
        // Both the adapter and the laid-out children must reach 2 before rows can be read.
        TestApp.waitFor(() -> list.getAdapter().getItemCount() == 2 && list.getChildCount() == 2);
        // Opening the message box marks every one of user 1081's messages as read.
        assertEquals(0, db.count("messages", m -> "1081".equals(m.getString("user_id")) && m.getIntValue("is_read") == 0));
        // Row 1 is the reply message used for answering.
        View reply = list.findViewHolderForAdapterPosition(1).itemView;
        assertEquals("记得带救生衣", text(reply, R.id.text_content));
        reply.findViewById(R.id.ll_reply).performClick();
        // Lets the reply setup run on the main looper before the hint is read.
        idle(10);
        EditText input = box.findViewById(R.id.edt_to_ask);
        assertEquals("回复: 豆豆爸", input.getHint().toString());
        input.setText("好的，谢谢提醒");
        box.findViewById(R.id.send).performClick();
        TestApp.waitFor(() -> db.first("replies", r -> "好的，谢谢提醒".equals(r.getString("content"))) != null);
        JSONObject r = db.first("replies", x -> "好的，谢谢提醒".equals(x.getString("content")));
        assertEquals(781, r.getIntValue("post_id"));
        // The answer quotes reply 882 on post 781, the ones the message refers to.
        assertEquals(882, r.getIntValue("to_reply_id"));
        TestApp.waitFor(() -> "回复成功".equals(ShadowToast.getTextOfLatestToast()));
    }

    // ---- helpers ----

    /** The device's media store as NewImagePicker reads it: the photos a test has taken. */
    public static class MediaStoreStandIn extends TestApp.QueryOnlyProvider {
        /**
         * Static so that the provider instance Robolectric creates sees the paths a test added.
         */
        static final ArrayList<String> photos = new ArrayList<>();

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // Projection, selection and sort are ignored. Every query returns these four columns
            // with one row per path, its size read from the file, and all rows in bucket "1" named
            // "Camera".
            MatrixCursor c = new MatrixCursor(new String[]{"_data", "_size", "bucket_id", "bucket_display_name"});
            for (String p : photos) {
                c.addRow(new Object[]{p, new File(p).length(), "1", "Camera"});
            }
            return c;
        }

        @Override
        public String getType(Uri uri) {
            // Every URI is reported as a PNG image.
            return "image/png";
        }
    }

    /** A photo the user took: a 600×600 PNG in the app's files. */
    static File png(Activity a, String name) throws IOException {
        File f = new File(a.getFilesDir(), name);
        // A 600×600 bitmap filled with one opaque colour.
        Bitmap b = Bitmap.createBitmap(600, 600, Bitmap.Config.ARGB_8888);
        b.eraseColor(0xFF3399CC);
        try (FileOutputStream out = new FileOutputStream(f)) {
            // PNG is lossless, so the quality value of 100 has no effect. try-with-resources
            // closes the stream even if compressing throws.
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return f;
    }

    /** "+" → "照片" → the picker (PictureSelector) returns the photo as it does. */
    static void pickPhoto(EditPostV2 editor, File photo) {
        // The add button needs this permission before it shows the source dialog.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        editor.findViewById(R.id.img_add).performClick();
        ((MyDialog) ShadowDialog.getLatestDialog()).dialogItems.performItemClick(null, 1, 1);
        Intent pick = shadowOf(editor).getNextStartedActivity();
        LocalMedia m = new LocalMedia();
        m.setPath(photo.getPath());
        // Path and real path are both the file itself, so whichever one the editor reads finds the
        // PNG.
        m.setRealPath(photo.getPath());
        m.setMimeType("image/png");
        shadowOf(editor).receiveResult(pick, Activity.RESULT_OK,
                PictureSelector.putIntentResult(new ArrayList<>(Collections.singletonList(m))));
    }

    /** The rows of a list without its header and footer views. */
    static ListAdapter items(ListView list) {
        // The cast holds only for a list whose adapter ListView has wrapped because of header or
        // footer views; otherwise it throws ClassCastException.
        return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
    }

    /**
     * Sends a single ACTION_UP at (0, 0), with no ACTION_DOWN before it, for the views these tests
     * drive by touch.
     */
    static void touch(View v) {
        long t = SystemClock.uptimeMillis();
        // Down time and event time are the same instant, and the meta state is 0.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 0, 0, 0));
    }

    /**
     * Moves the main looper's clock forward by ms and runs the tasks that fall due in that span,
     * including delayed posts.
     */
    static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * Throws ClassCastException if the view is not a TextView, and NullPointerException if the id
     * is not found.
     */
    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Same as the Activity form, but searches below root, such as a list row built from an
     * adapter.
     */
    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
