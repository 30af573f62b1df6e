/*
 * Drives the activity detail screen end to end under Robolectric against a per-test local server,
 * then follows each flow it starts into the next screens: ticket list, order form, store chooser,
 * comments, questions, media viewers, share sheet, map navigation and WeChat mini program
 * launches. Each test builds screens from the intents the previous screen started, read through
 * Robolectric shadows, so the chain checks the extras every caller passes as well as what each
 * screen shows. Most tests open the detail through the open helper, which also checks the load did
 * not fail. After a tap, tests either read the started intent or check the server's data tables.
 * The server is started before and stopped after every test, and the static click record on the
 * detail activity is cleared first because it persists across tests.
 */
package com.ci123.babyweekend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.alibaba.fastjson.JSONObject;
import com.ci123.babyweekend.ask.AskDetailActivity;
import com.ci123.babyweekend.ask.AskListActivity;
import com.ci123.babyweekend.video.SmallVideoPlayer;
import com.ci123.babyweekend.video.VideoPlayer;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** An activity's detail, from the intent its callers build, against stubs/server. */
@RunWith(RobolectricTestRunner.class)
public class DetailJobsTest {

    @Before
    public void setUp() throws Exception {
        // Starts a fresh server before every test, so rows inserted or changed by one test, such
        // as claimed coupons, orders or edited end times, are not seen by the next.
        TestApp.startServer("detail");
        DetailActivity.clickData.clear(); // claims noted by an earlier test's page (emptied when a page is destroyed)
    }

    @After
    public void tearDown() {
        // Stopping the server after each test lets the next setUp start its own.
        TestApp.stopServer();
    }

    /** DetailActivity as HomeActivity opens it for a push or deep link (push_type 5), once the page has loaded. */
    private static DetailActivity open(String actId) {
        // The three extras mirror what the push or deep link path passes; the error-path test at
        // the end omits act_type and origin.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DetailActivity.class);
        intent.putExtra("act_type", "3");
        intent.putExtra("act_id", actId);
        intent.putExtra("origin", 3);
        // setup() runs the create, start and resume steps, so the page has already sent its detail
        // request when this returns.
        DetailActivity a = Robolectric.buildActivity(DetailActivity.class, intent).setup().get();
        // The detail loads asynchronously, so the test waits until the loading view is hidden
        // before reading any field.
        TestApp.waitFor(() -> a.findViewById(R.id.detail_loading).getVisibility() == View.GONE);
        // A visible reload button means the load failed; asserting it is gone here makes a failed
        // load fail in this helper rather than in a later text check.
        assertEquals(View.GONE, a.findViewById(R.id.reload).getVisibility());
        return a;
    }

    /**
     * Throws ClassCastException if the id names a view that is not a TextView, and
     * NullPointerException if the id is absent from the layout.
     */
    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The texts of every TextView with this id under the root (item layouts repeat ids). */
    private static List<String> texts(View root, int id) {
        // Walks the tree depth first in pre-order, so texts come back in layout order: with two
        // ticket rows, both tv_name texts appear in row order. An id found nowhere gives an empty
        // list.
        List<String> out = new ArrayList<>();
        // The root is checked before its children, so a matching ViewGroup subclass of TextView
        // would also be searched below.
        if (root.getId() == id && root instanceof TextView) {
            out.add(((TextView) root).getText().toString());
        }
        if (root instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) root;
            for (int i = 0; i < g.getChildCount(); i++) {
                out.addAll(texts(g.getChildAt(i), id));
            }
        }
        return out;
    }

    @Test
    public void detailShowsPricesTicketsServicesClausesAndStores() {
        DetailActivity a = open("341");
        assertEquals("红山动物园亲子夜游", text(a, R.id.tv_detail_title));
        assertEquals("手电筒探秘夜行动物", text(a, R.id.tv_detail_comment));
        assertEquals("适合3-12岁", text(a, R.id.age_str));
        // vip_info recurs in every ticket row, so findViewById would return only the first;
        // searching all of them finds the row that shows the member price.
        assertTrue(texts(a.getWindow().getDecorView(), R.id.vip_info).contains("会员价￥68，本单省￥20"));
        // The service and notice boxes are filled with one TextView per entry, and only the first
        // child of each is checked.
        assertEquals("随时退 · 免预约", ((TextView) ((LinearLayout) a.findViewById(R.id.ll_detail_service)).getChildAt(0)).getText().toString());
        assertEquals("不可改期", ((TextView) ((LinearLayout) a.findViewById(R.id.ll_detail_notice)).getChildAt(0)).getText().toString());
        assertTrue(text(a, R.id.tv_clause_content).contains("雨天照常开放"));
        assertEquals("门店·2家", text(a, R.id.as_num));
        assertEquals("红山森林动物园", text(a, R.id.sf_name));
        assertEquals("立即购买", text(a, R.id.bt_float_buy));
        // banner: the video page, then the two pictures (one dot each)
        assertEquals(3, ((LinearLayout) a.findViewById(R.id.main_linear)).getChildCount());
        // The ticket rows repeat ids, so they are read through texts over the whole window rather
        // than findViewById.
        View page = a.getWindow().getDecorView();
        assertTrue(texts(page, R.id.tv_name).containsAll(Arrays.asList("亲子票（1大1小）", "家庭票（2大1小）")));
        // One of the two tickets is sold out, so its purchase button carries the sold-out label
        // instead of a buy label.
        assertTrue(texts(page, R.id.bt_purchase).contains("已售罄"));
        // recommendations: the city's best seller
        TestApp.waitFor(() -> "玄武湖亲子划船半日游".equals(text(a, R.id.act_title_1)));
    }

    @Test
    public void aSignedInUsersDetailLoadsOverHttps() {
        TestApp.login("13800000001");
        // With plain HTTP stopped, the page can only load if a signed-in user's request goes over
        // HTTPS.
        TestApp.server().stopHttp();
        DetailActivity a = open("341");
        assertEquals("红山动物园亲子夜游", text(a, R.id.tv_detail_title));
    }

    /** The coupon sheet's row whose name is given. */
    private static View couponRow(DetailActivity a, String name) {
        // The sheet is found by its fragment tag; if the sheet has not been shown yet, f is null
        // and the next line throws NullPointerException.
        DialogFragment f = (DialogFragment) a.getSupportFragmentManager()
                .findFragmentByTag("DetailCouponDialogFragment");
        androidx.recyclerview.widget.RecyclerView list = f.getDialog().findViewById(R.id.coupon_box);
        // Only rows the RecyclerView has laid out are its children, so a coupon scrolled out of
        // view would not be found.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (name.equals(((TextView) row.findViewById(R.id.coupon_info)).getText().toString())) {
                return row;
            }
        }
        // couponRow never returns null: it returns a row or throws, so callers that compare it
        // with null only pass once the row exists.
        throw new AssertionError("no coupon " + name);
    }

    @Test
    public void claimTheActivitysCoupon() {
        String uid = TestApp.login("13800000001");
        DetailActivity a = open("341");
        // Tapping the coupon box opens the coupon sheet as a dialog fragment; the sheet is shown
        // asynchronously, hence the waits below.
        a.findViewById(R.id.coupon_box).performClick();
        TestApp.waitFor(() -> a.getSupportFragmentManager().findFragmentByTag("DetailCouponDialogFragment") != null);
        TestApp.waitFor(() -> couponRow(a, "夜游满80减10") != null);
        // The button view is kept and read again after the tap, so the later check sees the same
        // view change its label.
        TextView claim = couponRow(a, "夜游满80减10").findViewById(R.id.coupon_btn);
        assertEquals("领取", claim.getText().toString());
        // The second coupon has none left, so its button shows the sold-out label and cannot be
        // claimed.
        assertEquals("已领完", ((TextView) couponRow(a, "夜游无门槛5元").findViewById(R.id.coupon_btn)).getText().toString());
        claim.performClick();
        // The claim request is asynchronous; the label changes only after the server answers.
        TestApp.waitFor(() -> "已领取".equals(claim.getText().toString()));
        assertEquals("领取成功", ShadowToast.getTextOfLatestToast());
        // Confirms the claim on the server side: a coupons row for this user with template 3501,
        // named after the claimed coupon.
        assertEquals("夜游满80减10", TestApp.server().data().first("coupons",
                c -> uid.equals(c.getString("user_id")) && "3501".equals(c.getString("template_id"))).getString("name"));
    }

    @Test
    public void buyChoosesATicketTypeThenOpensTheOrderForm() throws Exception {
        TestApp.login("13800000001");
        DetailActivity a = open("341");
        // For a signed-in user with no pending order, the floating buy button goes to the ticket
        // list rather than straight to the order form.
        a.findViewById(R.id.bt_float_buy).performClick();
        Intent toList = shadowOf(a).getNextStartedActivity();
        assertEquals(TicketListActivity.class.getName(), toList.getComponent().getClassName());
        assertEquals("341", toList.getStringExtra("act_id"));
        // need_store is 1 for this activity, which has two stores; the order form later reads it
        // to decide whether to ask for a store.
        assertEquals(1, toList.getIntExtra("need_store", 0));

        // The ticket list is built from the exact intent the detail started, so its extras are
        // what the detail really passes.
        TicketListActivity list = Robolectric.buildActivity(TicketListActivity.class, toList).setup().get();
        LinearLayout rows = list.findViewById(R.id.ll_ticket_box);
        // Both ticket types are listed, including the sold-out one, which stays visible but does
        // nothing when tapped.
        assertEquals(2, rows.getChildCount());
        rows.getChildAt(1).performClick(); // sold out: nothing opens
        assertEquals(null, shadowOf(list).getNextStartedActivity());
        // Row 0 is the ticket that is on sale; curType 0 below is its index in the list.
        rows.getChildAt(0).performClick();
        Intent form = shadowOf(list).getNextStartedActivity();
        assertEquals(OrderSubmitActivityV253.class.getName(), form.getComponent().getClassName());
        assertEquals("341", form.getStringExtra("act_id"));
        assertEquals("红山动物园亲子夜游", form.getStringExtra("title"));
        assertEquals("2030-05-01 18:00", form.getStringExtra("time"));
        assertEquals(0, form.getIntExtra("curType", -1));
        // limit_num 5 is the per-order purchase limit, shown later on the form as the quantity
        // label.
        assertEquals(5, form.getIntExtra("limit_num", 0));
        assertEquals(1, form.getIntExtra("is_pay", 0));
        assertEquals("13800000001", form.getStringExtra("mobile"));
        // The ticket and store lists travel as JSON array strings, two entries each.
        assertEquals(2, new org.json.JSONArray(form.getStringExtra("ticket")).length());
        assertEquals(2, new org.json.JSONArray(form.getStringExtra("stores")).length());
        // the form opens (recharge_data carries its rule) and, for two stores, asks for one first
        OrderSubmitActivityV253 order = Robolectric.buildActivity(OrderSubmitActivityV253.class, form).setup().get();
        assertEquals("数量（限购5份）", text(order, R.id.text_buy_limit));
        assertEquals(StoreListChooseActivity.class.getName(), shadowOf(order).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void ticketRowOnTheDetailOpensTheOrderFormForThatTicket() throws Exception {
        TestApp.login("13800000001");
        DetailActivity a = open("341");
        // Some children of the ticket box have no click listener (the sold-out ticket, for one),
        // so only clickable rows are candidates.
        LinearLayout tickets = a.findViewById(R.id.ll_ticket_sort_content);
        View row = null;
        // The loop keeps the last clickable child it sees; if none has a listener, row stays null
        // and the click below throws NullPointerException.
        for (int i = 0; i < tickets.getChildCount(); i++) {
            if (tickets.getChildAt(i).hasOnClickListeners()) {
                row = tickets.getChildAt(i);
            }
        }
        // A row tap on the detail skips the ticket list and opens the order form directly,
        // carrying the services as JSON.
        row.performClick();
        Intent form = shadowOf(a).getNextStartedActivity();
        assertEquals(OrderSubmitActivityV253.class.getName(), form.getComponent().getClassName());
        assertEquals(0, form.getIntExtra("curType", -1));
        assertEquals(1, form.getIntExtra("need_store", 0));
        assertEquals("随时退", new org.json.JSONArray(form.getStringExtra("service")).getJSONObject(0).getString("name"));
    }

    @Test
    public void zeroYuanBookingBooksTheTicketAtNoCost() {
        String uid = TestApp.login("13800000001");
        DetailActivity a = open("342");
        // Activity 342 offers zero-yuan booking, which shows its own button box.
        assertEquals(View.VISIBLE, a.findViewById(R.id.zero_btn_box).getVisibility());
        assertEquals("0元囤", text(a, R.id.zero_btn));
        // Tapping the button's parent opens an in-page dialog (a view made visible), not a dialog
        // fragment.
        a.findViewById(R.id.zero_btn_parent).performClick();
        assertEquals(View.VISIBLE, a.findViewById(R.id.zero_dialog).getVisibility());
        a.findViewById(R.id.zero_choose_btn).performClick();
        Intent toList = shadowOf(a).getNextStartedActivity();
        // is_zero tells the ticket list to book instead of opening the order form.
        assertTrue(toList.getBooleanExtra("is_zero", false));

        TicketListActivity list = Robolectric.buildActivity(TicketListActivity.class, toList).setup().get();
        ((LinearLayout) list.findViewById(R.id.ll_ticket_box)).getChildAt(0).performClick();
        // The booking request is asynchronous; the list finishes itself once the server answers.
        TestApp.waitFor(list::isFinishing);
        Intent result = shadowOf(list).getNextStartedActivity();
        assertEquals(MyBoxActivity.class.getName(), result.getComponent().getClassName());
        JSONObject order = TestApp.server().data().first("orders",
                o -> uid.equals(o.getString("user_id")) && "342".equals(o.getString("act_id")));
        // The stored order for this user and activity has money "0.00".
        assertEquals("0.00", order.getString("money"));
        // The box screen is opened on a URL ending with that order's pay_id, so the link points at
        // the order just created.
        assertTrue(result.getStringExtra("url").endsWith("pay_id=" + order.getString("pay_id") + "&bwfull=1"));
    }

    @Test
    public void pendingOrderIsPaidDirectly() {
        TestApp.login("13800000001");
        // Activity 301 already has an unpaid order for this user, so the floating button changes
        // its label to pay and skips ticket selection.
        DetailActivity a = open("301");
        // Tapping it goes straight to payment with the existing order's id, price and ticket name.
        assertEquals("去支付", text(a, R.id.bt_float_buy));
        a.findViewById(R.id.bt_float_buy).performClick();
        Intent pay = shadowOf(a).getNextStartedActivity();
        assertEquals(OrderPayActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals("P5001", pay.getStringExtra("order_id"));
        assertEquals("99.00", pay.getStringExtra("order_price"));
        assertEquals("亲子票（1大1小）", pay.getStringExtra("order_ticket"));
    }

    @Test
    public void orderFormPicksAStore() {
        Intent pick = new Intent(RuntimeEnvironment.getApplication(), StoreListChooseActivity.class);
        pick.putExtra("stores", "[{\"id\":241,\"name\":\"红山森林动物园\",\"address\":\"玄武区和燕路168号\",\"lon\":\"118.809\",\"lat\":\"32.096\"},"
                + "{\"id\":242,\"name\":\"红山动物园儿童区\",\"address\":\"玄武区和燕路170号\",\"lon\":\"118.812\",\"lat\":\"32.101\"}]");
        // from=submit makes the chooser return the picked store as a result; without it, as in the
        // store test below, a tap opens the store's detail instead.
        pick.putExtra("from", "submit");
        StoreListChooseActivity choose = Robolectric.buildActivity(StoreListChooseActivity.class, pick).setup().get();
        assertEquals("2家门店", text(choose, R.id.store_num));
        ((LinearLayout) choose.findViewById(R.id.ll_store_box)).getChildAt(1).performClick();
        assertTrue(choose.isFinishing());
        // Result code 292 carries the store id as a string extra together with the store's name.
        assertEquals(292, shadowOf(choose).getResultCode());
        assertEquals("242", shadowOf(choose).getResultIntent().getStringExtra("store_id"));
        assertEquals("红山动物园儿童区", shadowOf(choose).getResultIntent().getStringExtra("store_name"));
    }

    /** Lets delayed work of the main looper run (list screens load 1 s after a pull), then waits. */
    private static void later(java.util.function.BooleanSupplier condition) {
        // Advancing the clock by 2 s runs main looper work posted with up to that delay, such as
        // the 1 s post-pull load, before waiting on the condition.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        TestApp.waitFor(condition);
    }

    @Test
    public void readCommentsAllAndWithVideoThenGoWriteOne() {
        TestApp.login("13800000001");
        DetailActivity a = open("341");
        // Activity 341 has three comments; the count is shown in parentheses.
        assertEquals("(3)", text(a, R.id.tv_comment_num));
        assertTrue(texts(a.findViewById(R.id.ll_comment_list), R.id.tv_comment_cont).contains("讲解员很专业，推荐。"));
        // The like control of the first comment in the list is tapped; findViewById returns the
        // first match among repeated ids.
        a.findViewById(R.id.ll_comment_list).findViewById(R.id.like_box).performClick(); // like it
        TestApp.waitFor(() -> "1".equals(((TextView) a.findViewById(R.id.ll_comment_list).findViewById(R.id.text_love_num)).getText().toString()));
        // The like is stored on comment 3602 as a JSON array of user ids.
        assertEquals("[\"1001\"]", TestApp.server().data().byId("comments", 3602).getString("loves"));
        // Tapping the comment header opens the full comment list for this activity.
        a.findViewById(R.id.ll_comment_top).performClick();
        Intent toList = shadowOf(a).getNextStartedActivity();
        assertEquals(AppraiseListActivity.class.getName(), toList.getComponent().getClassName());

        AppraiseListActivity list = Robolectric.buildActivity(AppraiseListActivity.class, toList).setup().get();
        android.widget.ListView lv = list.findViewById(R.id.xlv_listview);
        // The list loads after a delayed post, so later advances the looper before waiting for the
        // tab count.
        later(() -> text(list, R.id.all_btn).equals("全部 3"));
        assertEquals("视频 1", text(list, R.id.video_btn));
        // The adapter count includes the list's header and footer views, so both are subtracted to
        // count comment rows.
        assertEquals(3, lv.getAdapter().getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount());
        // The video tab filters the list to comments with a video: one of the three.
        list.findViewById(R.id.video_btn).performClick();
        later(() -> lv.getAdapter().getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount() == 1);
        assertEquals(View.VISIBLE, list.findViewById(R.id.img_btn).getVisibility()); // 3601 has pictures
        assertEquals("图片 1", text(list, R.id.img_btn));
        // The picture tab switches the filter; its first row is expected to be comment 3601.
        list.findViewById(R.id.img_btn).performClick();
        // The first data row sits after the headers, so the item at getHeaderViewsCount() is the
        // first comment.
        later(() -> "3601".equals(((org.json.JSONObject) lv.getAdapter().getItem(lv.getHeaderViewsCount())).optString("id")));
        assertEquals(1, lv.getAdapter().getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount());

        assertEquals("写评价", text(list, R.id.tv_question));
        // Writing a review opens the post editor with comment type 2, the activity id and the
        // user's order for it.
        list.findViewById(R.id.tv_question).performClick();
        Intent write = shadowOf(list).getNextStartedActivity();
        assertEquals(EditPostV2.class.getName(), write.getComponent().getClassName());
        assertEquals(2, write.getIntExtra("comment_type", 0));
        assertEquals("341", write.getStringExtra("act_id"));
        assertEquals("P5401", write.getStringExtra("order_id"));
    }

    @Test
    public void moreVideoCommentsAreVideoCommentsAndAFailedLoadSkipsNoPage() throws Exception {
        Runnable addComments = () -> { // 11 more with a video (12 in all: two pages), 3 more without
            // Fourteen rows are inserted: i from 0 to 10 (11 rows) carry a video and i from 11 to
            // 13 do not, giving 17 comments in all with the three seeded ones.
            for (int i = 0; i < 14; i++) {
                TestApp.server().data().insert("comments", JSONObject.parseObject("{\"act_id\":341,\"store_id\":241,"
                        + "\"user_id\":1002,\"content\":\"评论" + i + "\",\"score\":5,\"create_time\":" + (1766000000 + i)
                        + (i < 11 ? ",\"video\":{\"url\":\"http://www.family-outings.example/files/review.mp4\"}}" : "}")));
            }
        };
        // The comments are inserted before the list is built, so the first load already sees them.
        addComments.run();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AppraiseListActivity.class);
        intent.putExtra("act_id", "341");
        AppraiseListActivity list = Robolectric.buildActivity(AppraiseListActivity.class, intent).setup().get();
        android.widget.ListView lv = list.findViewById(R.id.xlv_listview);
        // Rows exclude the header and footer views the ListView adapter wraps around the data.
        java.util.function.IntSupplier rows = () -> lv.getAdapter().getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount();
        // 17 is the three seeded comments plus the 14 inserted.
        later(() -> text(list, R.id.all_btn).equals("全部 17"));
        list.findViewById(R.id.video_btn).performClick();
        // The video filter shows a first page of 10, and the first row must have a video, proving
        // the filter is applied.
        later(() -> rows.getAsInt() == 10 && ((org.json.JSONObject) lv.getAdapter().getItem(lv.getHeaderViewsCount())).has("video"));
        // The load-more footer is the adapter's last position; its view is taken here and tapped
        // later.
        View footer = lv.getAdapter().getView(lv.getAdapter().getCount() - 1, null, lv);

        TestApp.server().stop(); // the network drops during a load-more
        footer.performClick();
        // The failed load is reported by a toast; the test waits for it before bringing the server
        // back.
        TestApp.waitFor(() -> "连接网络失败".equals(ShadowToast.getTextOfLatestToast()));
        // The server is started again before the retry.
        TestApp.server().start();
        // The comments are inserted again after the restart.
        addComments.run();

        // Tapping the footer again retries the same next page.
        footer.performClick();
        // Stops waiting once the row count changes or the no-more toast appears, so a load that
        // adds nothing does not hang the test.
        TestApp.waitFor(() -> rows.getAsInt() != 10 || "暂无更多".equals(ShadowToast.getTextOfLatestToast()));
        // 12 rows is 10 from the first page plus the two remaining video comments from the second:
        // the failed load neither advanced the page nor left a gap.
        assertEquals(12, rows.getAsInt());
        // Every loaded row, from both pages, must be a video comment; the 3 without video must not
        // leak in.
        for (int i = 0; i < 12; i++) {
            assertTrue(((org.json.JSONObject) lv.getAdapter().getItem(lv.getHeaderViewsCount() + i)).has("video"));
        }
    }

    @Test
    public void askAQuestionThenReadAndAnswerOne() {
        String uid = TestApp.login("13800000001");
        DetailActivity a = open("341");
        // The question count on the detail is shown in parentheses.
        assertEquals("(2)", text(a, R.id.tv_ask_num));
        a.findViewById(R.id.text_ask).performClick();
        Intent toAsks = shadowOf(a).getNextStartedActivity();
        assertEquals(AskListActivity.class.getName(), toAsks.getComponent().getClassName());

        // The question list is built from the detail's intent and loads its count asynchronously.
        AskListActivity asks = Robolectric.buildActivity(AskListActivity.class, toAsks).setup().get();
        android.widget.ListView lv = asks.findViewById(R.id.listview);
        TestApp.waitFor(() -> "2".equals(text(asks, R.id.num_of_questions)));
        ((EditText) asks.findViewById(R.id.edit)).setText("可以带宠物吗？？");
        // Submitting a question of at least five characters raises the count to 3 and is stored on
        // the server under this user.
        asks.findViewById(R.id.submit).performClick();
        TestApp.waitFor(() -> "3".equals(text(asks, R.id.num_of_questions)));
        assertEquals("提问成功", ShadowToast.getTextOfLatestToast());
        assertEquals(uid, TestApp.server().data().first("asks", q -> "可以带宠物吗？？".equals(q.getString("content"))).getString("user_id"));

        // populateItems makes the ListView create its item views, so an item can be found by its
        // text.
        shadowOf(lv).populateItems();
        shadowOf(lv).findItemContainingText("夜游几点开始入园？").performClick();
        Intent toDetail = shadowOf(asks).getNextStartedActivity();
        assertEquals(AskDetailActivity.class.getName(), toDetail.getComponent().getClassName());
        AskDetailActivity detail = Robolectric.buildActivity(AskDetailActivity.class, toDetail).setup().get();
        // The answer page loads asynchronously; its answer-count label shows when the question has
        // loaded.
        TestApp.waitFor(() -> "共1条回答".equals(text(detail, R.id.question_num)));
        assertEquals("夜游几点开始入园？", text(detail, R.id.question_name));
        ((EditText) detail.findViewById(R.id.edit)).setText("晚上六点就可以入园了");
        // The reply is stored on the server under this user.
        detail.findViewById(R.id.submit).performClick();
        TestApp.waitFor(() -> "回答成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(uid, TestApp.server().data().first("ask_replies",
                r -> "晚上六点就可以入园了".equals(r.getString("content"))).getString("user_id"));
    }

    /** Where the app's location helper put the user (Xinjiekou, Nanjing). */
    private static void locateUser() {
        // The location is stored as strings in shared preferences under cur_lat and cur_lng, the
        // keys the distance and navigation code is expected to read.
        com.ci123.babyweekend.util.SPUtils.putString(RuntimeEnvironment.getApplication(), "cur_lat", "32.0603");
        com.ci123.babyweekend.util.SPUtils.putString(RuntimeEnvironment.getApplication(), "cur_lng", "118.7969");
    }

    @Test
    public void storesWithTheirDistanceAndTheWayThere() {
        locateUser();
        DetailActivity a = open("341");
        // The detail prefixes the store's address with its distance from the stored location, to
        // one decimal.
        assertEquals("4.1km 玄武区和燕路168号", text(a, R.id.sf_address));
        a.findViewById(R.id.all_store_info).performClick();
        Intent toStores = shadowOf(a).getNextStartedActivity();
        StoreListChooseActivity stores = Robolectric.buildActivity(StoreListChooseActivity.class, toStores).setup().get();
        assertEquals("2家门店", text(stores, R.id.store_num));
        // The store list shows the same distances rounded to whole kilometres, with two spaces
        // before the address: 4.1 km becomes 4km.
        assertEquals(Arrays.asList("4km  玄武区和燕路168号", "5km  玄武区和燕路170号"),
                texts(stores.findViewById(R.id.ll_store_box), R.id.address));
        ((LinearLayout) stores.findViewById(R.id.ll_store_box)).getChildAt(0).performClick();
        // Without from=submit, a store tap opens that store's detail with the numeric store_id
        // 241.
        Intent toStore = shadowOf(stores).getNextStartedActivity();
        assertEquals(StoreDetailActivity.class.getName(), toStore.getComponent().getClassName());
        assertEquals(241, toStore.getIntExtra("store_id", 0));

        // The navigation box opens the map screen for the first store.
        a.findViewById(R.id.nav_box).performClick();
        Intent toMap = shadowOf(a).getNextStartedActivity();
        assertEquals(AmapActivity.class.getName(), toMap.getComponent().getClassName());
        // Installing these two package names makes the app see both map apps as installed, so the
        // menu offers both.
        org.robolectric.shadows.ShadowPackageManager pm = shadowOf(a.getPackageManager());
        for (String app : new String[]{"com.autonavi.minimap", "com.baidu.BaiduMap"}) {
            android.content.pm.PackageInfo info = new android.content.pm.PackageInfo();
            info.packageName = app;
            pm.installPackage(info);
        }
        // The map screen's navigation button shows a menu dialog fragment, found by the menu
        // class's canonical name.
        AmapActivity map = Robolectric.buildActivity(AmapActivity.class, toMap).setup().get();
        map.findViewById(R.id.nav).performClick();
        TestApp.waitFor(() -> navMenu(map) != null);
        navMenu(map).getDialog().findViewById(R.id.text_auto_navi_map).performClick();
        Intent amap = shadowOf(map).getNextStartedActivity();
        // The route URI starts at the stored user location and ends at store 241's coordinates and
        // address, with the start name as its label.
        assertEquals("amapuri://route/plan/?slat=32.0603&slon=118.7969&sname=起点&dlat=32.096&dlon=118.809"
                + "&dname=玄武区和燕路168号&dev=0&t=0", amap.getData().toString());

        // The menu is opened again for the second app; the wait also requires its dialog, since
        // the fragment may exist before the dialog does.
        map.findViewById(R.id.nav).performClick();
        TestApp.waitFor(() -> navMenu(map) != null && navMenu(map).getDialog() != null);
        navMenu(map).getDialog().findViewById(R.id.text_baidu_map).performClick();
        String baidu = shadowOf(map).getNextStartedActivity().getData().toString();
        // Only the first two decimals of each coordinate are checked, so later digits of the
        // values sent are not fixed by the test.
        assertTrue(baidu, baidu.startsWith("baidumap://map/direction?origin=name:起点|latlng:32.06"));
        assertTrue(baidu, baidu.contains("&destination=name:玄武区和燕路168号|latlng:32.10"));
    }

    /**
     * Returns null until the menu has been shown, which the waits above depend on.
     */
    private static DialogFragment navMenu(AmapActivity map) {
        return (DialogFragment) map.getSupportFragmentManager()
                .findFragmentByTag(com.ci123.babyweekend.dialogfragment.NavMenuFragment.class.getCanonicalName());
    }

    /** A PNG of a QR code holding text, made with zxing, put on the server; returns its URL. */
    private static String qrImage(String text) throws Exception {
        // zxing encodes the text into a 240 by 240 module matrix, sized to the image.
        com.google.zxing.common.BitMatrix m = new com.google.zxing.qrcode.QRCodeWriter()
                .encode(text, com.google.zxing.BarcodeFormat.QR_CODE, 240, 240);
        // The image is built with java.awt on the JVM that runs the tests, not with Android
        // bitmaps.
        java.awt.image.BufferedImage img = new java.awt.image.BufferedImage(240, 240, java.awt.image.BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 240; x++) {
            for (int y = 0; y < 240; y++) {
                // Set modules become black pixels and unset ones white, so the code stays readable
                // after scaling.
                img.setRGB(x, y, m.get(x, y) ? 0x000000 : 0xFFFFFF);
            }
        }
        java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
        // ImageIO writes the PNG bytes into memory.
        javax.imageio.ImageIO.write(img, "png", png);
        // The stored path is appended to the server's host to form the URL the app will load.
        return "http://www.family-outings.example" + TestApp.server().data().storeUpload("qr.png", png.toByteArray());
    }

    @Test
    public void commentMediaOpenFullScreenAndAQrCodeInAnImageIsRead() throws Exception {
        String qr = qrImage("http://www.family-outings.example/weekend/view/theme/theme.php?id=9");
        // Comment 3602 gets the QR image as its only picture, so its media row holds its video and
        // this picture.
        TestApp.server().data().byId("comments", 3602).put("pics", com.alibaba.fastjson.JSONArray.parseArray("[\"" + qr + "\"]"));
        DetailActivity a = open("341");
        LinearLayout media = a.findViewById(R.id.ll_comment_list).findViewById(R.id.photos_1);
        // The video comes first in the media row, then the picture.
        assertEquals(2, media.getChildCount());
        // Tapping the video opens the full-screen player with the video URL as key_video_source.
        media.getChildAt(0).performClick();
        Intent video = shadowOf(a).getNextStartedActivity();
        assertEquals(VideoPlayer.class.getName(), video.getComponent().getClassName());
        assertEquals("http://www.family-outings.example/files/review.mp4", video.getStringExtra("key_video_source"));
        // The player hands that URL to its VideoView, read back through the shadow.
        VideoPlayer player = Robolectric.buildActivity(
                VideoPlayer.class, video).setup().get();
        assertEquals("http://www.family-outings.example/files/review.mp4",
                shadowOf((android.widget.VideoView) player.findViewById(R.id.video_view)).getVideoURIString());
        // Tapping the picture opens the image viewer with a list holding only this picture's URL.
        media.getChildAt(1).performClick();
        Intent image = shadowOf(a).getNextStartedActivity();
        assertEquals(ImageShowActivity.class.getName(), image.getComponent().getClassName());
        assertEquals(java.util.Collections.singletonList(qr), image.getStringArrayListExtra("pathList"));

        // The viewer loads the picture asynchronously; the long press only makes sense once a
        // drawable is set.
        ImageShowActivity show = Robolectric.buildActivity(ImageShowActivity.class, image).setup().get();
        View photo = show.findViewById(R.id.image);
        TestApp.waitFor(() -> ((android.widget.ImageView) photo).getDrawable() != null);
        // A long press is simulated: down, a second of looper time for the long-press timeout,
        // then up at the same point.
        long t = android.os.SystemClock.uptimeMillis();
        photo.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 100, 100, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        photo.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 1000, android.view.MotionEvent.ACTION_UP, 100, 100, 0));
        DialogFragment actions = (DialogFragment) show.getSupportFragmentManager()
                .findFragmentByTag("ImageActionDialogFragment");
        // The identify option in the action sheet appears only after the picture has been scanned
        // and a code found.
        View identify = actions.getDialog().findViewById(R.id.text_identify);
        TestApp.waitFor(() -> identify.getVisibility() == View.VISIBLE);
        identify.performClick();
        // Decoding and opening run asynchronously; peek waits without consuming the intent read
        // next.
        TestApp.waitFor(() -> shadowOf(show).peekNextStartedActivity() != null);
        Intent open = shadowOf(show).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("http://www.family-outings.example/weekend/view/theme/theme.php?id=9", open.getDataString());

        show.findViewById(R.id.fl_save_image).performClick(); // the save button under the picture
        TestApp.waitFor(() -> "图片已保存至相册".equals(ShadowToast.getTextOfLatestToast()));
        // The saved picture lands in the first folder under DCIM on external storage, and exactly
        // one file is expected there.
        java.io.File[] saved = new java.io.File(android.os.Environment.getExternalStorageDirectory(), "DCIM")
                .listFiles()[0].listFiles();
        assertEquals(1, saved.length);
    }

    @Test
    public void smallVideosPlayInTheirOwnScreenAndItsBuyButtonBuys() {
        TestApp.login("13800000001");
        DetailActivity a = open("341");
        // The counter shows the current video over the total number of small videos, starting at 1
        // of 2.
        assertEquals("1/2", text(a, R.id.small_video_num));
        a.findViewById(R.id.small_vide_box).performClick();
        // The player is started for a result with request code 309, which the detail uses to
        // recognise the buy request coming back.
        IntentForResult toVideos = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(309, toVideos.requestCode);
        assertEquals("http://www.family-outings.example/files/small1.mp4", toVideos.intent.getStringExtra("key_video_source"));

        SmallVideoPlayer videos = Robolectric.buildActivity(
                SmallVideoPlayer.class, toVideos.intent).setup().get();
        assertEquals("红山动物园亲子夜游", text(videos, R.id.name));
        assertEquals("1/2", text(videos, R.id.video_num));
        assertEquals(2, ((androidx.viewpager.widget.ViewPager) videos.findViewById(R.id.video_item_pager)).getAdapter().getCount());
        assertEquals("立即购买", text(videos, R.id.video_btn));
        // Both pages get ready; only the one on screen plays, and the seek bar moves it.
        androidx.viewpager.widget.ViewPager pager = videos.findViewById(R.id.video_item_pager);
        // Pager children are the two page views, each with its own VideoView.
        android.widget.VideoView first = pager.getChildAt(0).findViewById(R.id.video_player);
        android.widget.VideoView second = pager.getChildAt(1).findViewById(R.id.video_player);
        // The subclass reports a 720 by 1280 video size to the prepared callbacks, which use it
        // for the player's size.
        android.media.MediaPlayer sized = new android.media.MediaPlayer() {
            @Override public int getVideoWidth() { return 720; }
            @Override public int getVideoHeight() { return 1280; }
        };
        // Both players are prepared by hand through their listeners, since no media actually loads
        // here.
        shadowOf(first).getOnPreparedListener().onPrepared(sized);
        shadowOf(second).getOnPreparedListener().onPrepared(sized);
        // Only the page on screen starts playing after preparing.
        assertTrue(first.isPlaying());
        assertFalse(second.isPlaying());
        android.widget.SeekBar bar = videos.findViewById(R.id.seekbar);
        // Seeking follows the real gesture order: start tracking, change progress, stop tracking,
        // and the position is applied to the playing video.
        shadowOf(bar).getOnSeekBarChangeListener().onStartTrackingTouch(bar);
        shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, 4000, true);
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        assertEquals(4000, first.getCurrentPosition());
        // Switching pages starts the second video and stops the first.
        pager.setCurrentItem(1);
        assertTrue(second.isPlaying());
        assertFalse(first.isPlaying());
        // The buy button finishes the player with result 309.
        videos.findViewById(R.id.video_btn).performClick();
        assertTrue(videos.isFinishing());
        assertEquals(309, shadowOf(videos).getResultCode());
        // Feeding result 309 back to the detail makes it run its buy flow, opening the ticket
        // list.
        shadowOf(a).receiveResult(toVideos.intent, 309, null);
        assertEquals(TicketListActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void shareTheActivity() {
        String uid = TestApp.login("13800000001");
        DetailActivity a = open("341");
        // The share button starts the share sheet for a result, request code 87.
        a.findViewById(R.id.ll_bottom_share).performClick();
        IntentForResult toShare = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(87, toShare.requestCode);
        android.os.Bundle share = toShare.intent.getExtras();
        assertEquals("红山动物园亲子夜游", share.getString("title"));
        assertEquals("手电筒探秘夜行动物", share.getString("msg"));
        // The shared link carries the activity id, the signed-in user's id and a city id, and the
        // mini program page carries the same query.
        assertEquals("https://www.weekend-app.example/weekend/view_new.php?act_id=341&mobile=105&version=311&user_id=" + uid
                + "&city_id=40000", share.getString("url"));
        // types lists the share targets the sheet offers; is_mini 1 with mini_id makes the WeChat
        // target send a mini program card.
        assertEquals("1,2,3,4", share.getString("types"));
        assertEquals(1, share.getInt("is_mini"));
        assertEquals("gh_share01", share.getString("mini_id"));
        assertEquals("pages/detail?act_id=341&mobile=105&version=311&user_id=" + uid + "&city_id=40000", share.getString("mini_page"));

        // The sheet is built from the same intent to tap its WeChat target, then cancelled.
        PostShareActivity sheet = Robolectric.buildActivity(PostShareActivity.class, toShare.intent).setup().get();
        sheet.findViewById(R.id.layout1).performClick(); // WeChat: the mini program card
        sheet.findViewById(R.id.bt_cancel).performClick();
        assertTrue(sheet.isFinishing());
        // The detail treats result 0 for request 87 as a finished share: it shows a toast and
        // records a share row on the server.
        shadowOf(a).receiveResult(toShare.intent, 0, null);
        assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
        // The stats row is written asynchronously, so the test waits for it rather than asserting
        // at once.
        TestApp.waitFor(() -> TestApp.server().data().first("share_stats",
                st -> "341".equals(st.getString("act_id")) && uid.equals(st.getString("user_id"))) != null);
    }

    /** WeChat is not on this host: its SDK's factory hands out an IWXAPI that keeps the requests sent. */
    @Implements(WXAPIFactory.class)
    public static class ShadowWXAPIFactory {
        /**
         * Static, so requests from every API object handed out in a test collect in one list; the
         * test clears it before use.
         */
        static final List<BaseReq> sent = new ArrayList<>();

        @Implementation
        public static IWXAPI createWXAPI(android.content.Context context, String appId) {
            // A dynamic proxy implements every IWXAPI method without a real WeChat client.
            return (IWXAPI) java.lang.reflect.Proxy.newProxyInstance(IWXAPI.class.getClassLoader(), new Class<?>[]{IWXAPI.class},
                    (proxy, m, args) -> {
                        // sendReq keeps the request for the test to inspect and reports success.
                        if (m.getName().equals("sendReq")) {
                            sent.add((BaseReq) args[0]);
                            return true;
                        }
                        // Other calls return false for boolean, 0 for int and null for all other
                        // return types, so checks such as whether the app is installed get false.
                        return m.getReturnType() == boolean.class ? Boolean.FALSE : m.getReturnType() == int.class ? 0 : null;
                    });
        }
    }

    /**
     * instrumentedPackages makes Robolectric instrument the SDK package so the factory shadow
     * replaces createWXAPI.
     */
    @Test
    @Config(shadows = ShadowWXAPIFactory.class, instrumentedPackages = "com.tencent.mm.opensdk.openapi")
    public void joinTheWeChatGroupOrCustomerService() {
        // The list is static, so entries from earlier tests are cleared first.
        ShadowWXAPIFactory.sent.clear();
        DetailActivity a = open("341");
        assertEquals("夜游家长群", text(a, R.id.group_title));
        // 341 has a group chat; tapping it sends a mini program launch request.
        a.findViewById(R.id.groupChat).performClick();
        // 342 has no group but a customer-service entry; its tap sends the second request.
        DetailActivity b = open("342");
        assertEquals(View.GONE, b.findViewById(R.id.groupChat).getVisibility());
        assertEquals("专属客服", text(b, R.id.wx_name));
        b.findViewById(R.id.wxService).performClick();
        // Exactly two requests, in tap order: the group one, then the service one.
        assertEquals(2, ShadowWXAPIFactory.sent.size());
        WXLaunchMiniProgram.Req group = (WXLaunchMiniProgram.Req) ShadowWXAPIFactory.sent.get(0);
        assertEquals("gh_group01", group.userName);
        assertEquals("pages/group?id=341", group.path);
        assertEquals(WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE, group.miniprogramType);
        WXLaunchMiniProgram.Req service = (WXLaunchMiniProgram.Req) ShadowWXAPIFactory.sent.get(1);
        assertEquals("gh_kefu01", service.userName);
        assertEquals("pages/kefu?act_id=342", service.path);
        // The service request opens the test build of the mini program, while the group request
        // opens the release build.
        assertEquals(WXLaunchMiniProgram.Req.MINIPROGRAM_TYPE_TEST, service.miniprogramType);
    }

    @Test
    public void countdownsToTheSaleAndToItsEnd() {
        // Activity 343's sale has not started, so a countdown to it replaces the buy button.
        DetailActivity a = open("343");
        assertEquals(View.VISIBLE, a.findViewById(R.id.end_buy).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.bt_float_buy).getVisibility());
        // The days field of the countdown to the sale start is over 300.
        assertTrue(Integer.parseInt(text(a, R.id.day_294)) > 300);

        // Sets 341's end two days and an hour ahead, in seconds: 2 × 86400 + 3600 = 176400 s past
        // now.
        TestApp.server().data().byId("activities", 341).put("end_time", System.currentTimeMillis() / 1000 + 2 * 86400 + 3600);
        DetailActivity ending = open("341");
        assertEquals(View.VISIBLE, ending.findViewById(R.id.deadTimeLin).getVisibility());
        // 176400 s is 2 days and 1 hour, so the days field of the end countdown reads 2.
        assertEquals("2", text(ending, R.id.day));
    }

    // ---- rules and error paths ----

    @Test
    public void aGuestIsSentToLoginToBuyAndCannotClaimACoupon() {
        // No login here: the user is a guest.
        DetailActivity a = open("341");
        a.findViewById(R.id.bt_float_buy).performClick();
        // A guest's buy tap starts login for a result with request code 1001, to return to buying
        // afterwards.
        IntentForResult login = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());
        assertEquals(1001, login.requestCode);

        a.findViewById(R.id.coupon_box).performClick();
        TestApp.waitFor(() -> a.getSupportFragmentManager().findFragmentByTag("DetailCouponDialogFragment") != null);
        // A guest's claim goes no further than a toast asking them to sign in.
        couponRow(a, "夜游满80减10").findViewById(R.id.coupon_btn).performClick();
        TestApp.waitFor(() -> "请先登录".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("领取", ((TextView) couponRow(a, "夜游满80减10").findViewById(R.id.coupon_btn)).getText().toString());
        // No coupon row for template 3501 exists on the server, so nothing was claimed.
        assertEquals(null, TestApp.server().data().first("coupons", c -> "3501".equals(c.getString("template_id"))));
    }

    @Test
    public void aClaimedCouponOrABookedZeroYuanTicketIsNotHadTwice() {
        TestApp.login("13800000001");
        // Inserts an already claimed coupon for user 1001 with template 3501.
        TestApp.server().data().insert("coupons", JSONObject.parseObject(
                "{\"user_id\":1001,\"kind\":\"coupon\",\"name\":\"夜游满80减10\",\"money\":\"10\",\"state\":0,\"template_id\":3501}"));
        DetailActivity a = open("341");
        a.findViewById(R.id.coupon_box).performClick();
        TestApp.waitFor(() -> a.getSupportFragmentManager().findFragmentByTag("DetailCouponDialogFragment") != null);
        // The sheet marks that coupon as claimed instead of offering it again.
        assertEquals("已领取", ((TextView) couponRow(a, "夜游满80减10").findViewById(R.id.coupon_btn)).getText().toString());

        // Inserts a zero-yuan order for activity 342 with is_free 1 and state 2.
        TestApp.server().data().insert("orders", JSONObject.parseObject(
                "{\"user_id\":1001,\"act_id\":342,\"ticket_id\":3421,\"money\":\"0.00\",\"state\":2,\"is_free\":1}"));
        DetailActivity zero = open("342");
        // The zero-yuan choose button is tapped without first opening the dialog, which is enough
        // to start the ticket list.
        zero.findViewById(R.id.zero_choose_btn).performClick();
        TicketListActivity list = Robolectric.buildActivity(TicketListActivity.class, shadowOf(zero).getNextStartedActivity()).setup().get();
        ((LinearLayout) list.findViewById(R.id.ll_ticket_box)).getChildAt(0).performClick();
        TestApp.waitFor(() -> "您已预约过该活动".equals(ShadowToast.getTextOfLatestToast()));
        // A second booking is refused with a toast, and the orders table still holds one order for
        // 342.
        assertEquals(1, TestApp.server().data().count("orders", o -> "342".equals(o.getString("act_id"))));
    }

    @Test
    public void aQuestionOrAnswerUnderFiveCharactersIsRefused() {
        TestApp.login("13800000001");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AskListActivity.class);
        intent.putExtra("act_id", "341");
        AskListActivity asks = Robolectric.buildActivity(AskListActivity.class, intent).setup().get();
        ((EditText) asks.findViewById(R.id.edit)).setText("几点？");
        // The question has three characters, under the five-character minimum, so it is refused
        // with a toast.
        asks.findViewById(R.id.submit).performClick();
        assertEquals("提问不能少于5个字", ShadowToast.getTextOfLatestToast());

        Intent ask = new Intent(RuntimeEnvironment.getApplication(), AskDetailActivity.class);
        ask.putExtra("ask_id", "3701");
        AskDetailActivity detail = Robolectric.buildActivity(AskDetailActivity.class, ask).setup().get();
        ((EditText) detail.findViewById(R.id.edit)).setText("18点");
        // The three-character answer is refused with the same toast.
        detail.findViewById(R.id.submit).performClick();
        assertEquals("提问不能少于5个字", ShadowToast.getTextOfLatestToast());
        // Runs a second of pending looper work, so any delayed submission would have reached the
        // server before the counts below.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The counts are unchanged: two questions for 341 and one reply to 3701, so neither
        // refused text was stored.
        assertEquals(2, TestApp.server().data().count("asks", q -> "341".equals(q.getString("act_id"))));
        assertEquals(1, TestApp.server().data().count("ask_replies", r -> "3701".equals(r.getString("ask_id"))));
    }

    @Test
    public void anActivityTheServerDoesNotHaveShowsTheReloadButton() {
        // Only act_id is set, with an id the server does not have.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DetailActivity.class);
        intent.putExtra("act_id", "9999");
        // open is not used, because it asserts the reload button is hidden.
        DetailActivity a = Robolectric.buildActivity(DetailActivity.class, intent).setup().get();
        TestApp.waitFor(() -> a.findViewById(R.id.detail_loading).getVisibility() == View.GONE);
        // A failed load hides the loading view and shows the reload button.
        assertEquals(View.VISIBLE, a.findViewById(R.id.reload).getVisibility());
    }
}
