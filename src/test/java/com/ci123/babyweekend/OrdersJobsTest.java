/*
 * Exercises the orders screens for logged-in user 1001 against the "orders" data set: the tabbed
 * order list, order detail, ticket checking, use at a branch, paying, cancelling, refunds, the
 * snapshot, sharing and quick evaluation. Activities are built with Robolectric and chained
 * through the Intents each tap queues, using start, detail and orders. Assertions check both the
 * views and the server's Db rows. Lists load asynchronously, so helpers wait for rows; screens
 * that poll need the looper clock moved forward, which waitTicking does. Db records that the app
 * reads while polling are changed and read only while holding the Db's lock.
 */
package com.ci123.babyweekend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.alibaba.fastjson.JSONObject;
import com.ci123.babyweekend.home.HomeOrderListFragment;
import com.ci123.babyweekend.home.OrderActivity;
import com.ci123.babyweekend.home.OrderListFragment;
import com.ci123.babyweekend.overrideview.XListView;
import com.ci123.babyweekend.server.Db;
import com.ci123.babyweekend.util.AppUtils;
import com.ci123.babyweekend.util.HttpUtils;
import com.ci123.babyweekend.util.SPUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** My orders and tickets, against stubs/server on sample.json + orders.json (user 1001). */
@RunWith(RobolectricTestRunner.class)
public class OrdersJobsTest {
    @Before
    public void setUp() throws Exception {
        // The server starts first because login talks to it; every test then runs as user 1001.
        TestApp.startServer("orders");
        TestApp.login("13800000001");
    }

    @After
    public void tearDown() {
        TestApp.stopServer();
    }

    /** The "my orders" page as MyFragment opens it, on tab page (0 all, 1 to pay, 2 to travel, 3 to review). */
    private static OrderActivity orders(int page) {
        // setup() runs the full lifecycle, so the tab fragments exist before list() looks for
        // them.
        return Robolectric.buildActivity(OrderActivity.class,
                new Intent().putExtra("key_page", page)).setup().get();
    }

    /** The list of the order tab of this type (1 all, 3 to pay, 2 to travel, 4 to review), once it has rows. */
    private static XListView list(FragmentActivity a, int type) {
        // Assumes the OrderListFragment is the first fragment; each tab is one of its child
        // fragments, told apart by its "type" argument.
        OrderListFragment tabs = (OrderListFragment) a.getSupportFragmentManager().getFragments().get(0);
        // A one-element array, because the lambda cannot assign a local variable.
        XListView[] found = new XListView[1];
        TestApp.waitFor(() -> {
            for (Fragment f : tabs.getChildFragmentManager().getFragments()) {
                // Tabs whose view is not created yet are skipped until a later poll.
                if (f.getArguments().getInt("type") == type && f.getView() != null) {
                    found[0] = f.getView().findViewById(R.id.list_view);
                }
            }
            // Returns only once the tab has rows, so a tab with no orders never satisfies the
            // wait.
            return found[0] != null && rows(found[0]) > 0;
        });
        return found[0];
    }

    /** Tab i of the order page's tab strip. */
    private static View tab(Activity a, int i) {
        ViewGroup strip = a.findViewById(R.id.pager_tab);
        // The strip's first child holds one view per tab, in tab order.
        return ((ViewGroup) strip.getChildAt(0)).getChildAt(i);
    }

    private static int rows(XListView list) {
        ListAdapter a = list.getAdapter();
        // Count without header and footer: for example, 5 orders plus one header and one footer
        // gives 7, so 5. A null adapter means 0.
        return a == null ? 0 : a.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    /** Row i of the list as the adapter draws it. */
    private static View row(XListView list, int i) {
        // Offset by the header count, so row 0 is the first order.
        return list.getAdapter().getView(i + list.getHeaderViewsCount(), null, list);
    }

    /** A long press on row i (on screen), as a user asks for the context menu. */
    private static void longPress(XListView list, int i) {
        // Idling lays the list out first; only attached children can take a long press, and
        // getPositionForView maps each child to its adapter position, headers included.
        shadowOf(Looper.getMainLooper()).idle();
        for (int c = 0; c < list.getChildCount(); c++) {
            if (list.getPositionForView(list.getChildAt(c)) == i + list.getHeaderViewsCount()) {
                list.getChildAt(c).performLongClick();
                return;
            }
        }
        throw new AssertionError("row " + i + " is not on screen");
    }

    private static View footer(XListView list) {
        // The last adapter position is the footer, which holds the button for loading more orders.
        return list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    // My orders by state, and deleting one
    @Test
    public void myOrdersByStateAndDeletingOne() {
        OrderActivity a = orders(0);
        XListView all = list(a, 1);
        // The first page holds 5 orders; the footer tap below loads the sixth.
        assertEquals(5, rows(all)); // a page of 5, newest first
        View first = row(all, 0);
        assertEquals("亲子农场采摘", text(first, R.id.tv_comment));
        assertEquals("待出行", text(first, R.id.tv_state));
        footer(all).findViewById(R.id.text_view_more).performClick(); // "查看更多订单"
        TestApp.waitFor(() -> rows(all) == 6);
        assertEquals("春季亲子音乐会", text(row(all, 5), R.id.tv_comment));

        // Tab titles get their counts only after the counts load, so the wait is on the first
        // title and the others are read directly.
        TestApp.waitFor(() -> ((TextView) tab(a, 1)).getText().toString().equals("待支付 (2)"));
        assertEquals("待出行 (2)", ((TextView) tab(a, 2)).getText().toString());
        assertEquals("待评价 (1)", ((TextView) tab(a, 3)).getText().toString());
        // Tab index 1 is the to-pay tab, whose fragment has type 3.
        tab(a, 1).performClick(); // "待支付"
        XListView toPay = list(a, 3);
        assertEquals(2, rows(toPay));
        assertEquals("支付", text(row(toPay, 0), R.id.bt_operat));
        assertEquals("去使用", text(row(toPay, 1), R.id.go_to_yy)); // the 0-yuan reservation

        longPress(toPay, 0); // P5001: "删除订单"
        // Menu item 0 deletes. The row leaves the list at once, while the server deletion is
        // asynchronous and is waited for at the end.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertEquals(1, rows(toPay));
        shadowOf(Looper.getMainLooper()).idle(); // the reservation now shows in the pay order's row
        // The child for the first row is at headers minus the first visible position. After the
        // deletion the reservation is row 0 and reuses the deleted row's view.
        View shown = toPay.getChildAt(toPay.getHeaderViewsCount() - toPay.getFirstVisiblePosition());
        assertEquals("去使用", text(shown, R.id.go_to_yy));
        assertEquals(View.GONE, shown.findViewById(R.id.bt_operat).getVisibility()); // no stale "支付"
        TestApp.waitFor(() -> TestApp.server().data().byId("orders", 5001) == null);
    }

    /** The order detail as the list's row opens it (tab "全部订单", row i). */
    private OrderDetailActivity detailFromList(int i) {
        OrderActivity a = orders(0);
        // The row's ll_active area opens the detail for that order.
        row(list(a, 1), i).findViewById(R.id.ll_active).performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(OrderDetailActivity.class.getName(), next.getComponent().getClassName());
        OrderDetailActivity d = Robolectric.buildActivity(OrderDetailActivity.class, next).setup().get();
        // The detail screen is ready once its loading layout is gone.
        TestApp.waitFor(() -> d.findViewById(R.id.ll_loading_layout).getVisibility() == View.GONE);
        return d;
    }

    // An order's detail: ticket codes, travellers, store, customer service
    @Test
    public void anOrdersDetail() {
        OrderDetailActivity d = detailFromList(0); // P5011: 2 tickets to travel
        LinearLayout codes = d.findViewById(R.id.ll_quan_list);
        assertEquals(2, codes.getChildCount());
        assertEquals("0050110001", text(codes.getChildAt(0), R.id.tv_quan));
        assertEquals("未使用", text(codes.getChildAt(0), R.id.tv_res));
        LinearLayout travellers = d.findViewById(R.id.traveler_box);
        assertEquals(2, travellers.getChildCount());
        assertEquals("王小鱼", text(travellers.getChildAt(0), R.id.text_traveler_name));
        assertEquals("儿童", text(travellers.getChildAt(0), R.id.text_traveler_age));
        // store_name and tv_ticket_num are looked up from the window's decor view, which covers
        // the whole screen.
        assertEquals("玄武湖亲子乐园", text(d.getWindow().getDecorView(), R.id.store_name));
        assertEquals("x2", text(d.getWindow().getDecorView(), R.id.tv_ticket_num));

        d.findViewById(R.id.top_kefu).performClick(); // customer service or call the store
        Dialog sheet = ShadowDialog.getLatestDialog();
        // The sheet's kefu option opens the customer-service page for this order in MyBoxActivity.
        sheet.findViewById(R.id.kefu).performClick();
        Intent web = shadowOf(d).getNextStartedActivity();
        assertEquals(MyBoxActivity.class.getName(), web.getComponent().getClassName());
        assertTrue(web.getStringExtra("url").contains("/ios/weekend/view/service_v2.php?order_id=P5011&"));
    }

    /** The order detail as a row of the list opens it (pay_id). */
    private static OrderDetailActivity detail(String payId) {
        // Opens the detail directly by pay_id, without going through the list.
        OrderDetailActivity d = Robolectric.buildActivity(OrderDetailActivity.class,
                new Intent().putExtra("pay_id", payId)).setup().get();
        TestApp.waitFor(() -> d.findViewById(R.id.ll_loading_layout).getVisibility() == View.GONE);
        return d;
    }

    private static <T extends Activity> T start(Activity from, Class<T> type) {
        // Pops the next intent the activity started, asserts its class and builds that activity
        // from it.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(type, next).setup().get();
    }

    /** Runs the main looper with its clock moving (delayed polls and posts), until the condition holds. */
    private static void waitTicking(java.util.function.BooleanSupplier condition) {
        TestApp.waitFor(() -> {
            // Each poll moves the looper clock 500 ms, so a task due in 3 s runs by the sixth
            // poll; waitFor alone does not move that clock.
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
            return condition.getAsBoolean();
        });
    }

    private static JSONObject code(String code) {
        Db db = TestApp.server().data();
        // Held while the lookup runs, because the app's server thread reads and writes the same
        // Db.
        synchronized (db) {
            return db.by("codes", "code", code);
        }
    }

    // A ticket's QR code shown to be checked (an order near here shows it in the list); the check-in success page
    @Test
    public void showATicketToBeCheckedThenTheCheckInSuccess() {
        // Storing the current position makes nearby orders show their ticket code in the list row;
        // P5011 is the nearby one.
        SPUtils.putString(RuntimeEnvironment.getApplication(), "cur_lat", "32.070");
        SPUtils.putString(RuntimeEnvironment.getApplication(), "cur_lng", "118.790");
        OrderActivity a = orders(2);
        XListView travel = list(a, 2);
        View near = row(travel, 0); // P5011, about 600 m away
        assertEquals("0050110001", text(near, R.id.qr_code_num));
        near.findViewById(R.id.ll_layout4).performClick();
        TicketVerificationActivity t = start(a, TicketVerificationActivity.class);
        View v = t.getWindow().getDecorView();
        TestApp.waitFor(() -> "0050110001".equals(text(v, R.id.text_ticket_code)));
        assertEquals("亲子农场采摘", text(v, R.id.text_ticket_detail));
        assertEquals("出行日期：2030-07-01", text(v, R.id.text_travel_time));

        // The change is made under the Db lock; the verification screen only notices it on its
        // next poll, hence waitTicking.
        synchronized (TestApp.server().data()) { // the store checks the ticket
            code("0050110001").put("use_state", 1);
        }
        waitTicking(() -> shadowOf(t).peekNextStartedActivity() != null);
        Intent page = shadowOf(t).getNextStartedActivity();
        assertEquals(MyBoxActivity.class.getName(), page.getComponent().getClassName());
        assertTrue(page.getStringExtra("url").contains("/ios/weekend/view/use_result.php?order_id=P5011&user_id=1001&code=0050110001"));

        // The travel tab's fragment, which is a HomeOrderListFragment.
        HomeOrderListFragment tab = (HomeOrderListFragment) travelFragment(a);
        tab.onShowSuccess(); // the list's own ticket-checked callback
        CheckSuccessActivity ok = start(a, CheckSuccessActivity.class);
        // After the check-in, red_box is shown and invite_box hidden; commend_box opens the review
        // editor with comment_type 2.
        assertEquals(View.VISIBLE, ok.findViewById(R.id.red_box).getVisibility());
        assertEquals(View.GONE, ok.findViewById(R.id.invite_box).getVisibility());
        ok.findViewById(R.id.commend_box).performClick();
        Intent review = shadowOf(ok).getNextStartedActivity();
        assertEquals(EditPostV2.class.getName(), review.getComponent().getClassName());
        assertEquals("P5011", review.getStringExtra("order_id"));
        assertEquals(2, review.getIntExtra("comment_type", 0));
    }

    // The screen goes off and on while the QR code is shown; the store's check still opens the result page
    @Test
    public void aTicketShownAgainAfterAPauseStillGetsItsCheck() {
        SPUtils.putString(RuntimeEnvironment.getApplication(), "cur_lat", "32.070");
        SPUtils.putString(RuntimeEnvironment.getApplication(), "cur_lng", "118.790");
        OrderActivity a = orders(2);
        row(list(a, 2), 0).findViewById(R.id.ll_layout4).performClick(); // P5011's QR code
        ActivityController<TicketVerificationActivity> c = Robolectric.buildActivity(
                TicketVerificationActivity.class, shadowOf(a).getNextStartedActivity()).setup();
        TicketVerificationActivity t = c.get();
        TestApp.waitFor(() -> "0050110001".equals(text(t.getWindow().getDecorView(), R.id.text_ticket_code)));
        // Pauses and resumes the screen while the code is shown; the check made afterwards must
        // still open the result page.
        c.pause().resume();

        synchronized (TestApp.server().data()) { // the store checks the ticket
            code("0050110001").put("use_state", 1);
        }
        waitTicking(() -> shadowOf(t).peekNextStartedActivity() != null);
        Intent page = shadowOf(t).getNextStartedActivity();
        assertEquals(MyBoxActivity.class.getName(), page.getComponent().getClassName());
        assertTrue(page.getStringExtra("url").contains("/ios/weekend/view/use_result.php?order_id=P5011&"));
    }

    private static Fragment travelFragment(FragmentActivity a) {
        // Unlike list(), this looks up the type-2 tab without waiting for its rows.
        OrderListFragment tabs = (OrderListFragment) a.getSupportFragmentManager().getFragments().get(0);
        for (Fragment f : tabs.getChildFragmentManager().getFragments()) {
            if (f.getArguments().getInt("type") == 2) {
                return f;
            }
        }
        throw new AssertionError("no tab to travel");
    }

    // Using a ticket at a chosen branch, and its result; a used code can't be used again
    @Test
    public void useATicketAtAChosenBranch() {
        OrderDetailActivity d = detail("P5011");
        LinearLayout codes = d.findViewById(R.id.ll_quan_list);
        // Waits until the code rows exist and the first row's use button is visible, since both
        // appear only after loading.
        TestApp.waitFor(() -> codes.getChildCount() > 0 && codes.getChildAt(0).findViewById(R.id.bt_use_type).getVisibility() == View.VISIBLE);
        codes.getChildAt(0).findViewById(R.id.bt_use_type).performClick();
        // The picker intent is kept so a second picker can be opened for the same code below.
        Intent pick = shadowOf(d).getNextStartedActivity();
        SelectShopSortActivity s = Robolectric.buildActivity(SelectShopSortActivity.class, pick).setup().get();
        LinearLayout shops = s.findViewById(R.id.ll_content);
        // The code has two branches; index 1 is the second, shop 203.
        TestApp.waitFor(() -> shops.getChildCount() == 2);
        assertEquals("玄武湖亲子乐园（河西店）", text(shops.getChildAt(1), R.id.tv_shop_name));
        shops.getChildAt(1).findViewById(R.id.bt_select).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok).performClick(); // "确定在…检票消费"
        // Once the result page is queued, the server has recorded the branch and use_state 1 for
        // the code.
        TestApp.waitFor(() -> shadowOf(s).peekNextStartedActivity() != null);
        assertEquals("203", code("0050110001").getString("shop_id"));
        assertEquals(1, code("0050110001").getIntValue("use_state"));

        ConsumeResultActivity r = start(s, ConsumeResultActivity.class);
        View v = r.getWindow().getDecorView();
        TestApp.waitFor(() -> text(v, R.id.tv_consume_state).length() > 0);
        assertEquals("已在玄武湖亲子乐园（河西店）消费成功", text(v, R.id.tv_consume_state));
        assertEquals("券号：0050110001", text(v, R.id.tv_ticket_code));

        // A fresh picker from the same intent; confirming a used code gives only the toast and
        // starts no page.
        SelectShopSortActivity again = Robolectric.buildActivity(SelectShopSortActivity.class, pick).setup().get();
        LinearLayout shops2 = again.findViewById(R.id.ll_content);
        TestApp.waitFor(() -> shops2.getChildCount() == 2);
        shops2.getChildAt(0).findViewById(R.id.bt_select).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok).performClick();
        TestApp.waitFor(() -> "该券码已使用".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(again).getNextStartedActivity());
    }

    // Paying an order to pay, cancelling a 0-yuan order, asking for a refund
    @Test
    public void payCancelAZeroYuanOrderAndAskForARefund() {
        // Page 1 opens the to-pay tab, which is type 3 in list().
        OrderActivity a = orders(1);
        XListView toPay = list(a, 3);
        row(toPay, 0).findViewById(R.id.bt_operat).performClick(); // "支付"
        Intent pay = shadowOf(a).getNextStartedActivity();
        assertEquals(OrderPayActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals("P5001", pay.getStringExtra("order_id"));
        // The price is passed as a string with two decimals.
        assertEquals("99.00", pay.getStringExtra("order_price"));

        row(toPay, 1).findViewById(R.id.go_to_yy).performClick(); // the 0-yuan reservation: "去使用"
        OrderDetailActivity zero = start(a, OrderDetailActivity.class);
        TestApp.waitFor(() -> zero.findViewById(R.id.zero_ll).getVisibility() == View.VISIBLE
                && "取消订单".contentEquals(((TextView) zero.findViewById(R.id.zero_cancel)).getText()));
        assertEquals("取消订单", ((TextView) zero.findViewById(R.id.zero_cancel)).getText().toString());
        zero.findViewById(R.id.zero_cancel).performClick();
        // The positive button confirms the cancel; the detail then finishes, once the clock is
        // moved forward.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick(); // "确认"
        waitTicking(zero::isFinishing);
        assertEquals("订单已取消", ShadowToast.getTextOfLatestToast());
        // A cancelled order has state 5 on the server.
        assertEquals(5, TestApp.server().data().byId("orders", 5012).getIntValue("state"));

        OrderDetailActivity d = detail("P5011");
        TextView refund = d.findViewById(R.id.get_refund);
        assertEquals("申请退款", refund.getText().toString());
        refund.performClick();
        Intent web = shadowOf(d).getNextStartedActivity();
        assertEquals(MyBoxActivity.class.getName(), web.getComponent().getClassName());
        // The refund page's URL ends with the order and user parameters in that order.
        assertTrue(web.getStringExtra("url").endsWith("/ios/weekend/view/refund.php?order_id=P5011&user_id=1001"));
    }

    // The snapshot of what was bought (an ended activity)
    @Test
    public void theSnapshotOfWhatWasBought() {
        OrderDetailActivity d = detail("P5013");
        // For this ended activity the top button reads "再来一单" and opens the snapshot instead of a
        // new order.
        assertEquals("再来一单", ((TextView) d.findViewById(R.id.bug_again_top)).getText().toString());
        d.findViewById(R.id.bug_again_top).performClick();
        ActivitySnapshotActivity snap = start(d, ActivitySnapshotActivity.class);
        XListView stores = snap.findViewById(R.id.listView);
        // The snapshot's store list loads asynchronously; 2 rows is its complete size in this
        // data.
        TestApp.waitFor(() -> rows(stores) == 2);
        View head = snap.getWindow().getDecorView();
        assertEquals("紫金大剧院", text(head, R.id.title_name));
        assertTrue(text(head, R.id.title_hint).contains("春季亲子音乐会"));
        LinearLayout acts = snap.findViewById(R.id.ll_act_list);
        assertEquals(1, acts.getChildCount()); // the store's live activity
        assertEquals("儿童剧《小王子》", text(acts.getChildAt(0), R.id.act_title));
    }

    // An order's red packet to share (money share), and inviting friends
    @Test
    public void shareAnOrdersRedPacketAndInviteFriends() {
        OrderDetailActivity d = detail("P5011");
        assertEquals(View.VISIBLE, d.findViewById(R.id.iv_redbag).getVisibility());
        d.findViewById(R.id.iv_redbag).performClick();
        Intent share = shadowOf(d).getNextStartedActivity();
        // share_type "1" marks the order's money share; the url points at that order's red packet
        // page.
        assertEquals("1", share.getStringExtra("share_type"));
        assertTrue(share.getStringExtra("url").endsWith("/redbag.php?order_id=P5011&user_id=1001"));
        MoneyShareActivity m = Robolectric.buildActivity(MoneyShareActivity.class, share).setup().get();
        m.findViewById(R.id.share_to_wechat).performClick(); // WeChat: a host that can't run here
        // The close button finishes the share screen.
        m.findViewById(R.id.iv_close).performClick();
        assertTrue(m.isFinishing());

        // Page 3 opens the review tab, type 4; its first row is P5003.
        OrderActivity a = orders(3);
        View toReview = row(list(a, 4), 0); // P5003
        TextView invite = toReview.findViewById(R.id.tv_red);
        assertEquals("邀请好友得5元", invite.getText().toString());
        invite.performClick();
        Intent post = shadowOf(a).getNextStartedActivity();
        assertEquals(PostShareActivity.class.getName(), post.getComponent().getClassName());
        assertEquals("儿童剧《小王子》", post.getStringExtra("title"));
        // The invite URL carries the activity id and the inviting user.
        assertTrue(post.getStringExtra("url").endsWith("/invite.php?act_id=302&from_user=1001"));
    }

    // Quick evaluation from "Me", and reviewing an order from the list
    @Test
    public void quickEvaluateOrReviewAFinishedOrder() {
        EvaluationActivity e = evaluation();
        ViewGroup tags = e.findViewById(R.id.flowLayout);
        assertEquals(3, tags.getChildCount());
        tags.getChildAt(2).performClick(); // "环境干净", with the preselected first
        // Submits with the preselected tag and the third tag selected; the screen finishes on
        // success.
        e.findViewById(R.id.submit_evaluation).performClick();
        TestApp.waitFor(e::isFinishing);
        assertEquals("评价成功", ShadowToast.getTextOfLatestToast());
        // The first evaluation row; the data set starts with none, as anEvaluationNeedsATag shows.
        JSONObject ev = TestApp.server().data().first("evaluations", x -> true);
        // The content joins the selected tags in tag order, and no star was touched, giving score
        // 5.
        assertEquals("孩子很喜欢，环境干净", ev.getString("content"));
        assertEquals(5, ev.getIntValue("score"));
        // The review moves order 5003 to state 4 and changes the user's fish_ball total.
        assertEquals(4, TestApp.server().data().byId("orders", 5003).getIntValue("state"));
        assertEquals("125", TestApp.server().data().byId("users", 1001).getString("fish_ball"));

        // Set back to state 3 so the review tab shows its "评价" button again.
        TestApp.server().data().byId("orders", 5003).put("state", 3);
        OrderActivity a = orders(3);
        View row = row(list(a, 4), 0);
        assertEquals("评价", text(row, R.id.bt_operat));
        row.findViewById(R.id.bt_operat).performClick();
        Intent edit = shadowOf(a).getNextStartedActivity();
        assertEquals(EditPostV2.class.getName(), edit.getComponent().getClassName());
        assertEquals("P5003", edit.getStringExtra("order_id"));
        assertEquals("儿童剧《小王子》", edit.getStringExtra("act_title"));
    }

    /** The quick evaluation as "Me" (MyFragment.personalCenter) opens it: get_fast_eval's data. */
    private static EvaluationActivity evaluation() {
        Context app = RuntimeEnvironment.getApplication();
        // Fetches the data synchronously through HttpUtils with the stored user_id, as the "Me"
        // screen would, and passes it on unchanged.
        org.json.JSONObject res = HttpUtils.getInstance(app).doSyncGet("https://www.host.example/ios/weekend/get_fast_eval.php?user_id="
                + SPUtils.getString(app, "user_id", "0") + "&mobile=105&version=" + AppUtils.getIntVersionName(app));
        assertEquals("success", res.optString("msg"));
        // Data with show set to 1 is required before the page is built from it.
        assertEquals(1, res.optJSONObject("data").optInt("show"));
        // The data object goes in as a JSON string extra named "data".
        return Robolectric.buildActivity(EvaluationActivity.class, new Intent(app, EvaluationActivity.class)
                .putExtra("data", res.optJSONObject("data").toString())).setup().get();
    }

    // rules: the quick evaluation needs a tag; an order to travel can't be deleted
    @Test
    public void anEvaluationNeedsATag() {
        EvaluationActivity e = evaluation();
        ((ViewGroup) e.findViewById(R.id.flowLayout)).getChildAt(0).performClick(); // unselect the preselected tag
        e.findViewById(R.id.submit_evaluation).performClick();
        assertEquals("评价至少选中一条", ShadowToast.getTextOfLatestToast());
        assertTrue(!e.isFinishing());
        // Nothing is written to the server when no tag is selected.
        assertNull(TestApp.server().data().first("evaluations", x -> true));
    }

    @Test
    public void anOrderToTravelCannotBeDeleted() {
        // Opened directly with type 2 and a title, as a push would open it.
        OrderListActivity a = Robolectric.buildActivity(OrderListActivity.class, new Intent()
                .putExtra("type", 2).putExtra("title", "待出行")).setup().get(); // a push's "6"
        XListView travel = a.findViewById(R.id.lv_travel);
        // Waits, moving the clock forward, until the list has a row beyond its header and footer.
        waitTicking(() -> travel.getAdapter().getCount() > travel.getHeaderViewsCount() + travel.getFooterViewsCount());
        row(travel, 0).findViewById(R.id.ll_del).performClick();
        assertEquals("待出行订单不可以删除哦~", ShadowToast.getTextOfLatestToast());
        // The tap gives only the toast; order 5011 stays on the server.
        assertNotNull(TestApp.server().data().byId("orders", 5011));
    }
}
