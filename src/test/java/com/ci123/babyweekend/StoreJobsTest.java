/*
 * Drives the business and institution screens under Robolectric against a stub HTTP server seeded
 * with the "store" fixtures, checking what the screens show and which Intents their taps start.
 * Each test builds a fresh screen through store or tenant, which wait until the loading layout is
 * gone, then taps views and pops the next started Intent from the activity's shadow. Server-side
 * effects such as claimed coupons, bookings and counted calls are read back from the stub server's
 * data collections. setUp must run first, because the helpers and TestApp.login talk to the server
 * it starts; tearDown closes the screens' windows and ends pending HTTP calls so nothing reaches
 * the next test.
 */
package com.ci123.babyweekend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.ci123.babyweekend.dialogfragment.TeacherInfoDialogFragment;
import com.ci123.babyweekend.tenant.OtherStoreListActivity;
import com.ci123.babyweekend.tenant.TenantAppraiseListActivity;
import com.ci123.babyweekend.tenant.TenantDetailActivity;
import com.ci123.babyweekend.tenant.TenantGalleryActivity;
import com.ci123.babyweekend.tenant.TenantImageActivity;
import com.google.android.material.tabs.TabLayout;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** A business's page and buying from it, an institution's page, bookings, galleries, reviews, calls. */
@RunWith(RobolectricTestRunner.class)
public class StoreJobsTest {
    /**
     * Every test gets a newly started server whose data is the shared sample merged with the store
     * fixtures, so coupons, bookings and call records a test creates never carry into another
     * test.
     */
    @Before
    public void setUp() throws Exception {
        // TestApp.startServer also sets MyApplication.checkVersionLock before the server comes up.
        TestApp.startServer("store");
    }

    /**
     * Runs even when a test fails, so the ports and any leftover windows are released for the next
     * test.
     */
    @After
    public void tearDown() {
        // Besides stopping the server, this removes every window the test's activities opened and
        // cancels the app's HTTP calls, whose answers would otherwise land on a later test's main
        // looper.
        TestApp.stopServer();
    }

    // ---- A business's page ----

    @Test
    public void storePageShowsMediaActivitiesCouponsVouchersCommentsAndRecommendations() {
        // Store 251 is the business page most tests here use; the texts and counts asserted below
        // are what its fixture records produce.
        StoreDetailActivity a = store(251);
        assertEquals("童趣陶艺手工坊", text(a, R.id.new_title));
        assertEquals("4.8", text(a, R.id.grade));
        // The picture/video count label must agree with the media strip's adapter, checked on the
        // next line to hold 3 items.
        assertEquals("3", text(a, R.id.pic_video_num));
        assertEquals(3, ((RecyclerView) a.findViewById(R.id.img_RecyclerView)).getAdapter().getItemCount());
        // texts joins every TextView under the activity list with '|', so contains finds an
        // activity title, its ticket names and the sold-out label however deeply the rows are
        // nested.
        String acts = texts(a.findViewById(R.id.act_list));
        assertTrue(acts, acts.contains("亲子陶艺体验课") && acts.contains("双人票") && acts.contains("家庭票")
                && acts.contains("周末木工小课堂") && acts.contains("已售罄"));
        assertTrue(texts(a.findViewById(R.id.store_coupon)).contains("陶艺课满100减10"));
        assertTrue(texts(a.findViewById(R.id.voucher_list)).contains("陶艺代金券"));
        String replies = texts(a.findViewById(R.id.reply_list));
        // The reply section shows both a reply's content and the "see all" label carrying the
        // total of 2.
        assertTrue(replies, replies.contains("孩子做了一个小碗，很开心") && replies.contains("全部2条"));
        ListView recommend = a.findViewById(R.id.ll_container);
        // The recommendation list has 4 entries; the one at position 3 opens TenantDetailActivity
        // with store_id "261" as a String extra, while store() passes its id as an int, so the two
        // screens take the id in different types.
        assertEquals(4, recommend.getAdapter().getCount());
        // getView builds a fresh row outside the ListView, so the row's own click listener runs
        // without the list having been laid out.
        recommend.getAdapter().getView(3, null, recommend).performClick();
        Intent tenant = shadowOf(a).getNextStartedActivity();
        assertEquals(TenantDetailActivity.class.getName(), tenant.getComponent().getClassName());
        // The id arrives as a String here; getStringExtra would return null for an int extra.
        assertEquals("261", tenant.getStringExtra("store_id"));
    }

    @Test
    public void buyingATicketOpensTheOrderFormWithItsTickets() throws Exception {
        // Ordering needs a logged-in user; a guest tapping the same kind of row is sent to
        // LoginActivity, as soldOutTicketsOrderNothingAndGuestsAreSentToLogIn shows.
        TestApp.login("13800000001");
        StoreDetailActivity a = store(251);
        // Row (0, 0) is the first ticket of the first activity, which the extras below tie to act
        // 351 and ticket 3511.
        ticketRow(a, 0, 0).performClick();
        Intent order = shadowOf(a).getNextStartedActivity();
        assertEquals(OrderSubmitActivityV253.class.getName(), order.getComponent().getClassName());
        assertEquals("351", order.getStringExtra("act_id"));
        assertEquals("亲子陶艺体验课", order.getStringExtra("title"));
        assertEquals(0, order.getIntExtra("curType", -1));
        assertEquals(5, order.getIntExtra("limit_num", 0));
        assertEquals("251", order.getStringExtra("store_id"));
        assertEquals("童趣陶艺手工坊", order.getStringExtra("store_name"));
        assertEquals(StoreDetailActivity.TAG_STORE, order.getStringExtra("order_from"));
        assertTrue(order.getBooleanExtra("key_check_traveler", false));
        // The tickets travel as a JSON array string; only the first entry's id and price are
        // checked.
        JSONArray tickets = new JSONArray(order.getStringExtra("ticket"));
        assertEquals("3511", tickets.getJSONObject(0).getString("id"));
        assertEquals("88", tickets.getJSONObject(0).getString("price"));
        // recharge_data is a JSON object string whose rule.limit_low is 50.
        assertEquals(50, new org.json.JSONObject(order.getStringExtra("recharge_data")).getJSONObject("rule").getInt("limit_low"));
        assertEquals("免费停车", new JSONArray(order.getStringExtra("service")).getJSONObject(0).getString("name")); // the activity page's services
        // Building the form from the very Intent the page started proves its extras suffice;
        // limit_num 5 reappears in the form's buy-limit label.
        OrderSubmitActivityV253 form = Robolectric.buildActivity(OrderSubmitActivityV253.class, order).setup().get();
        assertEquals("数量（限购5份）", text(form, R.id.text_buy_limit));
    }

    @Test
    public void aTicketOfAStoreWithoutServicesOpensTheOrderForm() {
        // Deleting the services field of activity 351 in the server's live data, before the page
        // loads, checks that the page still sends an empty JSON array and the form still opens.
        TestApp.server().data().byId("activities", 351).remove("services");
        TestApp.login("13800000001");
        StoreDetailActivity a = store(251);
        ticketRow(a, 0, 0).performClick();
        Intent order = shadowOf(a).getNextStartedActivity();
        assertEquals(OrderSubmitActivityV253.class.getName(), order.getComponent().getClassName());
        // An activity without services yields the literal "[]", not a missing extra.
        assertEquals("[]", order.getStringExtra("service"));
        OrderSubmitActivityV253 form = Robolectric.buildActivity(OrderSubmitActivityV253.class, order).setup().get();
        assertEquals("数量（限购5份）", text(form, R.id.text_buy_limit));
    }

    @Test
    public void soldOutTicketsOrderNothingAndGuestsAreSentToLogIn() {
        // No login here, so this page belongs to a guest.
        StoreDetailActivity a = store(251);
        // Activity 1's first ticket is sold out and starts nothing; this is checked first so that
        // a stray Intent from it cannot be mistaken for the login Intent popped next.
        ticketRow(a, 1, 0).performClick();
        assertNull(shadowOf(a).getNextStartedActivity());
        // A guest tapping an available ticket (activity 0, ticket 1) is sent to log in instead of
        // to the order form.
        ticketRow(a, 0, 1).performClick();
        Intent login = shadowOf(a).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // The login screen is asked to require a phone number through need_phone = 1.
        assertEquals(1, login.getIntExtra("need_phone", 0));
    }

    @Test
    public void aDatedStoreListsItsActivitiesByDate() {
        // Store 252 groups its activities by date: its act_list holds one row per date, and each
        // of those rows has its own nested act_list.
        StoreDetailActivity a = store(252);
        ViewGroup dates = a.findViewById(R.id.act_list);
        assertEquals(2, dates.getChildCount());
        // The first date row's heading gives month, day and weekday.
        assertEquals("05月01日 周三", text(dates.getChildAt(0), R.id.title_date));
        String first = texts(dates.getChildAt(0));
        assertTrue(first, first.contains("儿童剧《三只小猪》") && first.contains("前排票") && first.contains("¥80"));
        assertTrue(texts(dates.getChildAt(1)).contains("通票"));
        ((ViewGroup) dates.getChildAt(0).findViewById(R.id.act_list)).getChildAt(0).performClick();
        Intent detail = shadowOf(a).getNextStartedActivity();
        assertEquals(DetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("353", detail.getStringExtra("act_id"));
    }

    @Test
    public void claimingAVoucherKeepsItForTheUserOnce() {
        StoreDetailActivity guest = store(251);
        // A guest taps the voucher's claim button first, which must store nothing.
        guest.findViewById(R.id.voucher_list).findViewById(R.id.text_get_voucher).performClick();
        String uid = TestApp.login("13800000001");
        // Checked after login only because login waits on the main looper, giving any request from
        // the guest tap time to reach the server.
        assertEquals(0, TestApp.server().data().count("coupons", c -> "452".equals(c.getString("template_id"))));
        // A fresh page is built after login; the guest page would keep its pre-login state.
        StoreDetailActivity a = store(251);
        a.findViewById(R.id.voucher_list).findViewById(R.id.text_get_voucher).performClick();
        // The claim is a network round trip; once the next screen has been started, the server has
        // stored the coupon.
        TestApp.waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        JSONObject mine = TestApp.server().data().first("coupons", c -> "452".equals(c.getString("template_id")));
        assertEquals(uid, mine.getString("user_id"));
        assertEquals("voucher", mine.getString("kind"));
        // The opened page's URL ends with the new coupon's id, tying the screen to the stored
        // record.
        assertTrue(shadowOf(a).getNextStartedActivity().getStringExtra("url").endsWith("?id=" + mine.getString("id")));
        // A third page, built after the claim, shows the claimed label, so the page reads claim
        // state from the server rather than from memory.
        assertEquals("已领取", text(store(251).findViewById(R.id.voucher_list), R.id.text_get_voucher));
    }

    @Test
    public void claimingAStoreCouponKeepsItForTheUserOnce() {
        String uid = TestApp.login("13800000001");
        StoreDetailActivity a = store(251);
        // Loaded before the claim, this page still offers the coupon; tapping it afterwards sends
        // a second claim that the server must refuse.
        StoreDetailActivity before = store(251); // still shows the coupon unclaimed
        ((ViewGroup) a.findViewById(R.id.store_coupon)).getChildAt(0).performClick();
        // The claiming page flips its coupon button label to the claimed text once the server
        // answers.
        TestApp.waitFor(() -> "已领取".equals(text(a.findViewById(R.id.store_coupon), R.id.coupon_btn)));
        // The stored coupon is tied to both the user and store 251.
        JSONObject mine = TestApp.server().data().first("coupons", c -> "451".equals(c.getString("template_id")));
        assertEquals(uid, mine.getString("user_id"));
        assertEquals("251", mine.getString("store_id"));
        ((ViewGroup) before.findViewById(R.id.store_coupon)).getChildAt(0).performClick();
        // The refusal comes back as a toast; the count staying at 1 proves the duplicate claim
        // stored nothing.
        TestApp.waitFor(() -> "您已领取过该优惠券".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, TestApp.server().data().count("coupons", c -> "451".equals(c.getString("template_id"))));
    }

    // ---- An institution's page ----

    @Test
    public void institutionPageShowsItsSectionsAndOtherBranches() {
        // tenant passes the id as a String extra, the form TenantDetailActivity reads.
        TenantDetailActivity a = tenant("261");
        // Section counts (teachers, courses, group buys, sites, works) are rendered in
        // parentheses.
        assertEquals("(2)", text(a, R.id.teacher_num));
        assertEquals("(2)", text(a, R.id.course_num));
        assertEquals("(1)", text(a, R.id.tuan_num));
        assertEquals("(2)", text(a, R.id.text_site_info));
        assertEquals("(1)", text(a, R.id.work_num));
        assertEquals("免费停车", text(a, R.id.text_service_1));
        assertEquals("09:00-20:00", text(a, R.id.text_service_time2));
        // The subtitle combines the founding year with the number of branches.
        assertEquals("2012年创立，2分店", text(a, R.id.text_business_sub_info));
        assertEquals(2, ((ListView) a.findViewById(R.id.lv_course_introduction)).getAdapter().getCount());
        assertEquals("(3)", text(a, R.id.tv_tenant_appraise_num));
        assertEquals("查看其他门店", text(a, R.id.tv_other_store));
        ((ListView) a.findViewById(R.id.lv_tenant_group_buy_list)).performItemClick(null, 0, 0);
        assertEquals("361", shadowOf(a).getNextStartedActivity().getStringExtra("act_id"));
        ((ListView) a.findViewById(R.id.lv_course_introduction)).performItemClick(null, 1, 1);
        assertTrue(shadowOf(a).getNextStartedActivity().getStringExtra("url").contains("course.php?mobile=105&id=512"));

        // The other-branches list is its own activity, built from the Intent the page started; its
        // first row opens branch 262.
        a.findViewById(R.id.ll_other_store_click).performClick();
        Intent others = shadowOf(a).getNextStartedActivity();
        OtherStoreListActivity list = Robolectric.buildActivity(OtherStoreListActivity.class, others).setup().get();
        ListView lv = list.findViewById(R.id.listView);
        lv.performItemClick(null, 0, 0);
        Intent branch = shadowOf(list).getNextStartedActivity();
        assertEquals(TenantDetailActivity.class.getName(), branch.getComponent().getClassName());
        assertEquals("262", branch.getStringExtra("store_id"));
    }

    // ---- Booking a trial ----

    @Test
    public void bookingATrialKeepsThePhoneAndOpensTheGiftPage() {
        // Booking is only offered after login, and the sheet prefills the phone from the logged-in
        // account.
        TestApp.login("13800000001");
        TenantDetailActivity a = tenant("261");
        // For store 261 the floating button offers a trial booking; after booking it reads as
        // booked (checked at the end).
        assertEquals("预约试听", text(a, R.id.bt_float_buy));
        // openBooking taps the floating button and waits until the AppointmentFragment is attached
        // under its canonical-name tag.
        AppointmentFragment sheet = openBooking(a);
        assertTrue(texts(sheet.getView()).contains("到店试听送绘本一本"));
        assertEquals("13800000001", ((EditText) sheet.getView().findViewById(R.id.et_mobile)).getText().toString());
        sheet.getView().findViewById(R.id.appoint).performClick();
        TestApp.waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        // The booking record the server stored for store 261 keeps the phone from the prefilled
        // field and the user id.
        JSONObject booked = TestApp.server().data().first("store_subscribes", b -> "261".equals(b.getString("store_id")));
        assertEquals("13800000001", booked.getString("tel"));
        assertEquals("1001", booked.getString("user_id"));
        // The gift page opened after booking carries the new booking's id.
        assertTrue(shadowOf(a).getNextStartedActivity().getStringExtra("url").contains("subscribe_gift.php?id=" + booked.getString("id")));
        // A freshly built page shows the booked label, so booking state comes from the server.
        assertEquals("已预约", text(tenant("261"), R.id.bt_float_buy));
    }

    @Test
    public void aCallBackNeedsALoginAndAValidPhone() {
        // For store 262 a guest tapping the floating button is sent to LoginActivity rather than
        // shown the sheet.
        TenantDetailActivity guest = tenant("262");
        guest.findViewById(R.id.bt_float_buy).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(guest).getNextStartedActivity().getComponent().getClassName());

        TestApp.login("13800000001");
        TenantDetailActivity a = tenant("262");
        AppointmentFragment sheet = openBooking(a);
        // Store 262's sheet asks for contact details for a call-back rather than advertising a
        // trial.
        assertEquals("留下您的联系方式以便商户尽快联系您", text(sheet.getView(), R.id.text_head));
        EditText phone = sheet.getView().findViewById(R.id.et_mobile);
        // An empty phone is rejected by a toast before any request is sent.
        phone.setText("");
        sheet.getView().findViewById(R.id.appoint).performClick();
        assertEquals("请填写手机号！", ShadowToast.getTextOfLatestToast());
        // A five-digit number fails the format check, again with only a toast.
        phone.setText("12345");
        sheet.getView().findViewById(R.id.appoint).performClick();
        assertEquals("手机号格式错误，请重新填写", ShadowToast.getTextOfLatestToast());
        // Neither rejected attempt reached the server.
        assertEquals(0, TestApp.server().data().count("store_subscribes", b -> true));

        phone.setText("13900000002");
        sheet.getView().findViewById(R.id.appoint).performClick();
        // The record is awaited first, then the success toast, which is shown once the answer is
        // handled on the main looper.
        TestApp.waitFor(() -> TestApp.server().data().count("store_subscribes", b -> "262".equals(b.getString("store_id"))) == 1);
        TestApp.waitFor(() -> "预约成功，商家会尽快与您联系".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("13900000002", TestApp.server().data().first("store_subscribes", b -> true).getString("tel"));
        // Unlike a trial booking, a successful call-back opens no further screen.
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    // ---- Albums, galleries, diaries ----

    @Test
    public void galleriesShowAStoresPicturesVideosAndSiteDiscoveries() {
        StoreDetailActivity store = store(251);
        // The store page's picture/video block opens the gallery for this store.
        store.findViewById(R.id.pic_video_ll).performClick();
        // The local start helper asserts the Intent targets the expected class before building
        // that activity from it.
        TenantGalleryActivity g = start(TenantGalleryActivity.class, shadowOf(store).getNextStartedActivity());
        RecyclerView grid = g.findViewById(R.id.bottom);
        // The gallery loads each tab from the server: the first tab holds 2 items, and selecting
        // tab 1 reloads the grid with 1.
        TestApp.waitFor(() -> grid.getAdapter().getItemCount() == 2);
        ((TabLayout) g.findViewById(R.id.gallery_tab)).getTabAt(1).select();
        TestApp.waitFor(() -> grid.getAdapter().getItemCount() == 1);

        TenantDetailActivity a = tenant("261");
        // The institution page opens the same gallery activity for its pictures.
        a.findViewById(R.id.ll_top_more_pic).performClick();
        TenantGalleryActivity album = start(TenantGalleryActivity.class, shadowOf(a).getNextStartedActivity());
        RecyclerView pics = album.findViewById(R.id.bottom);
        TestApp.waitFor(() -> pics.getAdapter().getItemCount() == 2);
        // A RecyclerView only creates view holders during layout; without it
        // findViewHolderForAdapterPosition returns null.
        layout(pics);
        pics.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.rc_content).performClick();
        Intent show = shadowOf(album).getNextStartedActivity();
        assertEquals(ImageShowActivity.class.getName(), show.getComponent().getClassName());
        // The image viewer receives the tapped position and the paths of both pictures, so it can
        // page between them.
        assertEquals(1, show.getIntExtra("position", -1));
        assertEquals(2, show.getStringArrayListExtra("pathList").size());

        // The site section opens the gallery listing site diaries; tapping the first thumbnail
        // opens diary 531's page.
        a.findViewById(R.id.ll_quick_site_head).performClick();
        TenantGalleryActivity sites = start(TenantGalleryActivity.class, shadowOf(a).getNextStartedActivity());
        RecyclerView list = sites.findViewById(R.id.bottom);
        TestApp.waitFor(() -> list.getAdapter().getItemCount() == 2);
        layout(list);
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.img_thumbnail).performClick();
        assertTrue(shadowOf(sites).getNextStartedActivity().getStringExtra("url").endsWith("diary.php?id=531"));
    }

    @Test
    public void anAlbumAndTheDiariesOpenTheirItems() {
        TenantDetailActivity a = tenant("261");
        // media2 opens TenantImageActivity titled with the album's name; its one item is a video.
        a.findViewById(R.id.media2).performClick();
        TenantImageActivity album = start(TenantImageActivity.class, shadowOf(a).getNextStartedActivity());
        assertEquals("课堂视频", text(album, R.id.text_title));
        RecyclerView media = album.findViewById(R.id.recycler_media);
        TestApp.waitFor(() -> media.getAdapter().getItemCount() == 1);
        layout(media);
        media.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent video = shadowOf(album).getNextStartedActivity();
        assertEquals(VideoViewActivity.class.getName(), video.getComponent().getClassName());
        // The video player gets the video's URL, which ends with its file name.
        assertTrue(video.getStringExtra("url").endsWith("class.mp4"));

        // DiariesActivity is started directly with the institution's id as a String.
        DiariesActivity diaries = start(DiariesActivity.class, new Intent(a, DiariesActivity.class).putExtra("store_id", "261"));
        ListView lv = diaries.findViewById(R.id.list_view);
        // More than two rows means the diaries have arrived; row 1 holds a diary as a JSONObject,
        // whose first tag is checked before it is tapped.
        TestApp.waitFor(() -> lv.getAdapter().getCount() > 2);
        assertEquals("第一次试听课", ((org.json.JSONObject) lv.getAdapter().getItem(1)).optString("tag1"));
        lv.performItemClick(null, 1, 0);
        // Tapping that row opens the same diary page (id 531) as the site gallery does.
        assertTrue(shadowOf(diaries).getNextStartedActivity().getStringExtra("url").endsWith("diary.php?id=531"));
    }

    // ---- Reviews ----

    @Test
    public void reviewsFilterToVideosAndLeadToWritingOne() {
        TenantDetailActivity a = tenant("261");
        a.findViewById(R.id.ll_tenant_appraise_click).performClick();
        TenantAppraiseListActivity list = start(TenantAppraiseListActivity.class, shadowOf(a).getNextStartedActivity());
        // This list's adapter is a HeaderViewListAdapter; reviews unwraps it so counts and items
        // exclude header and footer views.
        ListView lv = list.findViewById(R.id.xlv_listview);
        // The filter buttons carry counts; waiting on the "all" label means the counts and first
        // page of reviews have arrived.
        TestApp.waitFor(() -> "全部 3".equals(text(list, R.id.all_btn)));
        assertEquals(3, reviews(lv).getCount());
        assertEquals("视频 1", text(list, R.id.video_btn));
        list.findViewById(R.id.video_btn).performClick();
        // Choosing the video filter reloads the list from the server with the single video review.
        TestApp.waitFor(() -> reviews(lv).getCount() == 1);
        assertEquals("环境干净", ((org.json.JSONObject) reviews(lv).getItem(0)).optString("content"));
        assertEquals("图片 1", text(list, R.id.img_btn));
        // The image filter is visible only when the store has image reviews; here it has 1.
        assertEquals(View.VISIBLE, list.findViewById(R.id.img_btn).getVisibility());
        list.findViewById(R.id.img_btn).performClick();
        TestApp.waitFor(() -> reviews(lv).getCount() == 1
                && "试听课很用心".equals(((org.json.JSONObject) reviews(lv).getItem(0)).optString("content")));

        // A guest tapping the write button is sent to log in.
        list.findViewById(R.id.tv_question).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
        TestApp.login("13800000001");
        // The same list, after login, opens the review editor, so login state is read at tap time.
        list.findViewById(R.id.tv_question).performClick();
        Intent write = shadowOf(list).getNextStartedActivity();
        assertEquals(EditPostV2.class.getName(), write.getComponent().getClassName());
        // The editor takes store_id as an int, plus comment type 3 and the institution's name.
        assertEquals(261, write.getIntExtra("store_id", 0));
        assertEquals(3, write.getIntExtra("comment_type", 0));
        assertEquals("小橡树早教中心（河西店）", write.getStringExtra("store_name"));

        StoreDetailActivity store = store(251);
        // The business page's own write button opens the editor with store_id 251 as an int.
        store.findViewById(R.id.store_commit).performClick();
        assertEquals(251, shadowOf(store).getNextStartedActivity().getIntExtra("store_id", 0));
        // The reply box opens AppraiseListActivity with store_id as the String "251".
        store.findViewById(R.id.commit_box).performClick();
        Intent all = shadowOf(store).getNextStartedActivity();
        assertEquals(AppraiseListActivity.class.getName(), all.getComponent().getClassName());
        assertEquals("251", all.getStringExtra("store_id"));
    }

    // ---- Call, report an error, a teacher ----

    @Test
    public void callingDialsTheStoreAndCountsTheCall() {
        TenantDetailActivity a = tenant("261");
        a.findViewById(R.id.new_call).performClick();
        Intent dial = shadowOf(a).getNextStartedActivity();
        // Calling uses ACTION_DIAL with a tel: URI, so the dialer opens without placing the call.
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:025-80000261", dial.getDataString());
        // The call is also reported to the server, one store_calls record per tap; it arrives
        // asynchronously, hence the wait.
        TestApp.waitFor(() -> TestApp.server().data().count("store_calls", c -> "261".equals(c.getString("store_id"))) == 1);

        StoreDetailActivity store = store(251);
        store.findViewById(R.id.new_phone).performClick();
        // The business page's phone view dials its own number the same way.
        assertEquals("tel:025-80000251", shadowOf(store).getNextStartedActivity().getDataString());
    }

    @Test
    public void reportingAnErrorOpensTheStoresReportPage() {
        TenantDetailActivity a = tenant("261");
        a.findViewById(R.id.ll_error_report).performClick();
        // Both page types open the same error-report page, keyed by their own store_id.
        assertTrue(shadowOf(a).getNextStartedActivity().getStringExtra("url").endsWith("error_report.php?store_id=261"));
        StoreDetailActivity store = store(251);
        store.findViewById(R.id.text_report).performClick();
        assertTrue(shadowOf(store).getNextStartedActivity().getStringExtra("url").endsWith("error_report.php?store_id=251"));
    }

    @Test
    public void aTeacherShowsHisDetailsOrHisPage() {
        TenantDetailActivity a = tenant("261");
        // The teacher carousel fills after a network answer, so layout is repeated inside the wait
        // until a holder exists at position 1.
        RecyclerView teachers = a.findViewById(R.id.teachers_cabinet);
        TestApp.waitFor(() -> {
            layout(teachers);
            return teachers.findViewHolderForAdapterPosition(1) != null;
        });
        // The first teacher opens an in-page TeacherInfoDialogFragment with the teacher's name,
        // teaching years and description.
        teachers.findViewHolderForAdapterPosition(0).itemView.performClick();
        TestApp.waitFor(() -> a.getSupportFragmentManager().findFragmentByTag(TeacherInfoDialogFragment.class.getCanonicalName()) != null);
        View info = a.getSupportFragmentManager().findFragmentByTag(TeacherInfoDialogFragment.class.getCanonicalName()).getView();
        assertEquals("王老师", text(info, R.id.text_teacher_name));
        assertEquals("教龄8年", text(info, R.id.text_teacher_info));
        assertEquals("蒙氏认证教师，擅长感统训练", text(info, R.id.text_teacher_detail));
        // The second teacher opens a web page for teacher 502 instead of the dialog.
        teachers.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertTrue(shadowOf(a).getNextStartedActivity().getStringExtra("url").endsWith("teacher.php?id=502"));
    }

    // ---- helpers ----

    private static <T extends Activity> T start(Class<T> c, Intent i) {
        // Fails with a clear class-name mismatch instead of building an activity from an Intent
        // aimed at another screen.
        assertEquals(c.getName(), i.getComponent().getClassName());
        return Robolectric.buildActivity(c, i).setup().get();
    }

    /** Lays a list out at a fixed size, so that its rows exist to be tapped. */
    private static void layout(View v) {
        // An exact 1080×4000 size is tall enough that every row the tests tap is laid out and gets
        // a view holder.
        v.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 1080, 4000);
    }

    private static ListAdapter reviews(ListView lv) {
        // The cast fails with ClassCastException for a list without header or footer views.
        return ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter();
    }

    private static StoreDetailActivity store(int id) {
        // StoreDetailActivity takes its id as an int extra.
        Intent i = new Intent(RuntimeEnvironment.getApplication(), StoreDetailActivity.class).putExtra("store_id", id);
        StoreDetailActivity a = Robolectric.buildActivity(StoreDetailActivity.class, i).setup().get();
        // The loading layout becomes GONE once the page's data has been shown; waiting for that
        // means the assertions see loaded content.
        TestApp.waitFor(() -> a.findViewById(R.id.ll_loading_layout).getVisibility() == View.GONE);
        return a;
    }

    private static TenantDetailActivity tenant(String id) {
        // TenantDetailActivity takes its id as a String extra.
        Intent i = new Intent(RuntimeEnvironment.getApplication(), TenantDetailActivity.class).putExtra("store_id", id);
        TenantDetailActivity a = Robolectric.buildActivity(TenantDetailActivity.class, i).setup().get();
        TestApp.waitFor(() -> a.findViewById(R.id.ll_loading_layout).getVisibility() == View.GONE);
        return a;
    }

    private static AppointmentFragment openBooking(TenantDetailActivity a) {
        a.findViewById(R.id.bt_float_buy).performClick();
        // The sheet is attached through the fragment manager after the click, so the wait gives it
        // time to show.
        TestApp.waitFor(() -> a.getSupportFragmentManager().findFragmentByTag(AppointmentFragment.class.getCanonicalName()) != null);
        return (AppointmentFragment) a.getSupportFragmentManager().findFragmentByTag(AppointmentFragment.class.getCanonicalName());
    }

    /** The ticket row of an activity on a business page (activities in their order). */
    private static View ticketRow(Activity a, int act, int ticket) {
        // act indexes the children of the activity list and ticket indexes the rows of that
        // activity's ticket list; it suits undated pages, where each child is one activity.
        View item = ((ViewGroup) a.findViewById(R.id.act_list)).getChildAt(act);
        return ((LinearLayout) item.findViewById(R.id.ticket_list)).getChildAt(ticket);
    }

    private static String text(Activity a, int id) {
        // Throws ClassCastException when the id belongs to a view that is not a TextView.
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** Every text under a view, joined by "|". */
    private static String texts(View v) {
        // Example: a group with a title "A" and a child group holding "B" yields "A|B|", with a
        // trailing '|' after every text.
        StringBuilder b = new StringBuilder();
        collect(v, b);
        return b.toString();
    }

    private static void collect(View v, StringBuilder b) {
        // EditTexts and buttons are TextViews too, so their text is collected as well.
        if (v instanceof TextView) {
            b.append(((TextView) v).getText()).append('|');
        }
        // Depth-first: a parent's text, if any, comes before its children's, in child order.
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), b);
            }
        }
    }
}
