/*
 * Drives the checkout screens end to end under Robolectric against a local test server, then reads
 * the server's data store to check what each tap saved. Before each test, setUp starts a fresh
 * server with the checkout data and logs a user in. Each test opens screens with open(), taps
 * their real views, and passes a finished screen's result back to its caller with returnResult,
 * because separately built activities are not linked. Helpers find views by type and predicate,
 * count list rows without headers and footers, and step the main looper or wait for server
 * replies.
 */
package com.ci123.babyweekend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.fastjson.JSONObject;
import com.alipay.sdk.app.PayTask;
import com.ci123.babyweekend.choosedateview.CalendarCellView;
import com.ci123.babyweekend.coupon.BindCouponActivity;
import com.ci123.babyweekend.coupon.CouponActivity;
import com.ci123.babyweekend.server.Db;
import com.ci123.babyweekend.util.SPUtils;
import com.ci123.babyweekend.wxapi.WXPayEntryActivity;
import com.contrarywind.view.WheelView;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

/** Checkout: the order form, travellers, addresses, paying, sharing, coupons. */
@RunWith(RobolectricTestRunner.class)
public class CheckoutJobsTest {
    /**
     * The data store behind the server started in setUp; tests read saved rows (orders,
     * travellers, addresses, coupons, payments) from it after UI actions.
     */
    private Db db;
    /**
     * The logged-in user's id; rows are filtered by it, and the share URL is expected to carry it.
     */
    private String uid;

    @Before
    public void setUp() throws Exception {
        // setUp runs before every test, so each test starts from the same seeded checkout data.
        db = TestApp.startServer("checkout").data();
        // The server handles every later request in the test as coming from this user.
        uid = TestApp.login("13800000001");
    }

    @After
    public void tearDown() {
        // Clears any queued Alipay answer so it cannot reach the next test; with nothing queued, a
        // pay attempt ends in the failure toast, as the unpaid test shows.
        PayTask.setNextResultForTest(null);
        TestApp.stopServer();
    }

    /** The order form as the activity's page opens it: DetailActivity, then the row of its ticket number curType. */
    private static Intent orderForm(int actId, int curType) {
        // act_id goes in as a string. The test waits for the loading view to be gone, which marks
        // the detail data as arrived and the ticket rows as built.
        DetailActivity page = open(DetailActivity.class, new Intent(RuntimeEnvironment.getApplication(), DetailActivity.class)
                .putExtra("act_id", String.valueOf(actId)).putExtra("origin", 3));
        TestApp.waitFor(() -> page.findViewById(R.id.detail_loading).getVisibility() == View.GONE);
        // Only clickable children count as tickets, so other rows in the container are skipped and
        // curType indexes clickable rows: 0 means the first ticket shown.
        ViewGroup rows = page.findViewById(R.id.ll_ticket_sort_content);
        List<View> tickets = new ArrayList<>();
        for (int k = 0; k < rows.getChildCount(); k++) {
            if (rows.getChildAt(k).hasOnClickListeners()) {
                tickets.add(rows.getChildAt(k));
            }
        }
        tickets.get(curType).performClick();
        // The ticket tap starts the order form; the intent is returned unopened so the caller can
        // open and check it.
        return shadowOf(page).getNextStartedActivity();
    }

    /**
     * A depth-first search: it tests the root before its children and walks children in order,
     * returning the first match or null; it is used to reach views that have no usable id.
     */
    private static <T extends View> T find(View root, Class<T> type, Predicate<T> test) {
        if (type.isInstance(root) && test.test(type.cast(root))) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int k = 0; k < ((ViewGroup) root).getChildCount(); k++) {
                T v = find(((ViewGroup) root).getChildAt(k), type, test);
                if (v != null) {
                    return v;
                }
            }
        }
        return null;
    }

    /**
     * Throws if the id is missing or is not a TextView, so a changed layout fails loudly.
     */
    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Runs only the main-looper tasks due now; delayed tasks wait for later().
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A user's pause between taps: the address form ignores a tap within a second of the last one. */
    private static void pause() {
        try {
            // The sleep uses real time, so the form's own clock sees the gap; 1001 rather than
            // 1000 keeps the gap strictly over a second. An interrupt fails the test rather than
            // letting it continue without the pause.
            Thread.sleep(1001);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /** Lets the app's delayed steps run (the coupon list starts its refresh a second later). */
    private static void later() {
        // Moves the paused main looper's clock forward 1.5 s, which runs tasks delayed by up to
        // that much: the 1 s coupon refresh runs with half a second to spare.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
    }

    /** Starts the activity the intent names, as the system would for the caller. */
    private static <T extends Activity> T open(Class<T> type, Intent intent) {
        // The check makes a wrong target screen fail here instead of building a different activity
        // from the intent.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // setup() takes the activity through create, start, resume and visible, as a real launch
        // would.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Hands the finished screen's result back to the screen that started it. */
    private static void returnResult(Activity caller, Intent started, Activity done) {
        // A screen that never called finish() has set no final result, so the hand-back would be
        // meaningless.
        assertTrue(done.isFinishing());
        // receiveResult finds the request code the caller used when it started this intent and
        // calls the caller's onActivityResult with the done screen's code and data.
        shadowOf(caller).receiveResult(started, shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
        idle();
    }

    /**
     * Returns 0 before any adapter is set, so waitFor can poll it until the server's list arrives.
     * Example: an adapter of 4 items with one header and one footer gives 2 rows.
     */
    private static int travellerRows(TravelListActivity a) {
        ListView list = a.findViewById(R.id.slv_list);
        return list.getAdapter() == null ? 0 : list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    /** The list row that shows the text, scrolled into view as a user would. */
    private static View row(ListView list, String text) {
        // Only rows on screen exist as child views, so each position is selected and laid out in
        // turn; the text is matched as a substring.
        for (int pos = 0; pos < list.getCount(); pos++) {
            list.setSelection(pos);
            idle();
            for (int k = 0; k < list.getChildCount(); k++) {
                View r = list.getChildAt(k);
                if (find(r, TextView.class, t -> t.getText().toString().contains(text)) != null) {
                    return r;
                }
            }
        }
        throw new AssertionError("no row shows " + text);
    }

    /**
     * The latest toast text shown in this test; checks wait on it changing to the expected text.
     */
    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    // ---- Fill in an order and submit it ----

    @Test
    public void orderFormPricesTheChosenSlotWithCouponAndWalletAndSubmits() {
        // Activity 371's first ticket is dated, so the form comes up asking for a date.
        OrderSubmitActivityV253 form = open(OrderSubmitActivityV253.class, orderForm(371, 0));
        // a dated ticket shows its date row and opens the calendar first: 2 May, then its 09:00 slot
        assertEquals(View.VISIBLE, form.findViewById(R.id.ll_use_date).getVisibility());
        // The form starts the calendar by itself when it opens, so the next started intent is the
        // calendar's.
        Intent toDates = shadowOf(form).getNextStartedActivity();
        ChooseDateActivity dates = open(ChooseDateActivity.class, toDates);
        idle();
        // Day cells carry a JSON tag whose day field identifies them; the cell tagged day 2 is
        // picked.
        CalendarCellView may2 = find(dates.getWindow().getDecorView(), CalendarCellView.class,
                c -> c.getTag() instanceof org.json.JSONObject && ((org.json.JSONObject) c.getTag()).optInt("day") == 2);
        assertNotNull(may2);
        may2.performClick();
        idle();
        // The first clickable slot row in the time list is the first slot of that day.
        View slot = find(dates.findViewById(R.id.lv_time_listView), View.class, v -> v.getId() == R.id.ll_click && v.hasOnClickListeners());
        slot.performClick();
        // The calendar finishes on the slot tap; its result goes back to the form, which writes
        // the date and slot into its date text.
        returnResult(form, toDates, dates);
        assertTrue(text(form, R.id.text_use_date).contains("09:00-12:00"));

        // travellers: the list picks one child and one adult for one ticket
        form.findViewById(R.id.text_choose_travelers).performClick();
        Intent toTravellers = shadowOf(form).getNextStartedActivity();
        TravelListActivity travellers = open(TravelListActivity.class, toTravellers);
        // Waits until both seeded travellers have loaded before confirming.
        TestApp.waitFor(() -> travellerRows(travellers) == 2);
        // Confirming without tapping any row sends back the list's own preselection.
        travellers.findViewById(R.id.tv_sure_btn).performClick();
        returnResult(form, toTravellers, travellers);

        // VIP price 79, less the 10 coupon the form chose, less the wallet's 36.50
        TestApp.waitFor(() -> text(form, R.id.text_coupon_info).startsWith("省10元"));
        assertEquals("¥32.5", text(form, R.id.text_price));

        form.findViewById(R.id.text_submit_order).performClick();
        // The pay screen starts only after the server answers the submit; peek leaves the intent
        // queued for the get below.
        TestApp.waitFor(() -> shadowOf(form).peekNextStartedActivity() != null);
        Intent toPay = shadowOf(form).getNextStartedActivity();
        assertEquals(OrderPayActivity.class.getName(), toPay.getComponent().getClassName());
        // The order_id extra matches the order's pay_id column, not its row id.
        JSONObject order = db.by("orders", "pay_id", toPay.getStringExtra("order_id"));
        assertEquals("32.50", toPay.getStringExtra("order_price"));
        // money is the price after the coupon (79 - 10 = 69.00), account_money is the wallet's
        // part, and the cash still to pay is 69.00 - 36.50 = 32.50.
        assertEquals("69.00", order.getString("money"));
        assertEquals("36.50", order.getString("account_money"));
        // State 1 is an order still to be paid; the Alipay test shows a paid order moving to 2.
        assertEquals(1, order.getIntValue("state"));
        assertEquals("2030-05-02", order.getString("travel_date"));
        assertEquals(2, order.getJSONArray("people").size());
        // Coupon 405 is the one the form chose; state 1 marks it as used. The wallet balance drops
        // to zero because all of it went to this order.
        assertEquals(1, db.byId("coupons", 405).getIntValue("state"));
        assertEquals("0.00", db.byId("users", uid).getString("money"));
    }

    @Test
    public void aPostedTicketTakesTheDefaultAddressAQuantityAndAValidContactPhone() {
        // Activity 372's first ticket is posted, so the form shows an address and a quantity
        // stepper instead of a date.
        OrderSubmitActivityV253 form = open(OrderSubmitActivityV253.class, orderForm(372, 0));
        // The default address and the coupon arrive in separate replies, so the test waits for
        // both before reading the price.
        TestApp.waitFor(() -> "王女士".equals(text(form, R.id.text_receiver_name)) && text(form, R.id.text_coupon_info).startsWith("省"));
        assertEquals("江苏省南京市玄武区北京东路1号", text(form, R.id.text_text_receiver_address));
        assertEquals("数量", text(form, R.id.text_buy_limit)); // limit_num 0: no limit
        form.findViewById(R.id.img_increase).performClick();
        // 2 x 120, less 20 (coupon), less 36.50 (wallet)
        assertEquals("¥183.5", text(form, R.id.text_price));

        ((TextView) form.findViewById(R.id.edit_phone)).setText("1380013");
        // The 7-digit phone is rejected before any request: the order count stays at the seeded 4.
        form.findViewById(R.id.text_submit_order).performClick();
        assertEquals("请填写11位的联系人号码！", toast());
        assertEquals(4, db.all("orders").size());

        ((TextView) form.findViewById(R.id.edit_phone)).setText("13800138000");
        // If any part of the submit still went over plain HTTP, the wait below would time out.
        TestApp.server().stopHttp(); // the contact's name and phone go out over HTTPS only
        form.findViewById(R.id.text_submit_order).performClick();
        TestApp.waitFor(() -> shadowOf(form).peekNextStartedActivity() != null);
        // num 2 and pay_money 183.50 match the stepper and the price shown; the order also copies
        // the default address's street.
        JSONObject order = db.by("orders", "pay_id", shadowOf(form).getNextStartedActivity().getStringExtra("order_id"));
        assertEquals(2, order.getIntValue("num"));
        assertEquals("183.50", order.getString("pay_money"));
        assertEquals("北京东路1号", order.getJSONObject("address").getString("street"));
        assertEquals("13800138000", order.getString("phone"));
    }

    @Test
    public void theOrderFormAWebPageOpensLoadsItsActivityOverHttps() {
        // as MyBoxActivity's openSubmitOrder starts it: the activity, store and ticket, loaded by the form itself
        Intent fromPage = new Intent(RuntimeEnvironment.getApplication(), OrderSubmitActivityV253.class)
                .putExtra("web_strip", 1).putExtra("orderDetailData", "{\"act_id\":\"372\",\"store_id\":\"202\",\"ticket_id\":3721}");
        // HTTP is off before the form opens, so its own load of activity, store and ticket must go
        // over HTTPS.
        TestApp.server().stopHttp();
        OrderSubmitActivityV253 form = open(OrderSubmitActivityV253.class, fromPage);
        // The loading layout goes away once the form's load has returned.
        TestApp.waitFor(() -> form.findViewById(R.id.ll_loading_layout).getVisibility() == View.GONE);
        // The ticket named in the page data (3721) is the one shown.
        assertEquals("普通座", text(form, R.id.text_item_name));
        TestApp.waitFor(() -> "王女士".equals(text(form, R.id.text_receiver_name))); // the default address
    }

    // ---- Choose a coupon while ordering ----

    @Test
    public void choosingACouponOnTheFormRepricesItAndAFloorAbovePriceBlocksTheOrder() {
        // The same posted ticket: 120 a seat, one seat.
        OrderSubmitActivityV253 form = open(OrderSubmitActivityV253.class, orderForm(372, 0));
        // 120 a seat: the form takes the largest coupon the price reaches (20 off from 100), then the wallet
        TestApp.waitFor(() -> text(form, R.id.text_coupon_info).startsWith("省20元"));
        // 120 - 20 - 36.50 = 63.50, shown as 63.5.
        assertEquals("¥63.5", text(form, R.id.text_price));

        // A coupon with a floor of 200 on a price of 120 is 80 short, which the limit text
        // reports.
        choose(form, "满200减40");
        assertEquals("还需80元才能使用此优惠券", text(form, R.id.text_coupon_using_limit));
        // Submitting is blocked on the device with the same message, so the order count must not
        // change.
        int orders = db.all("orders").size();
        form.findViewById(R.id.text_submit_order).performClick();
        assertEquals("还需80元才能使用此优惠券", toast());
        assertEquals(orders, db.all("orders").size());

        // A coupon with no floor applies at once: 120 - 5 - 36.50 = 78.50, shown as 78.5.
        choose(form, "无门槛5元");
        assertEquals("省5元:无门槛5元", text(form, R.id.text_coupon_info));
        assertEquals("¥78.5", text(form, R.id.text_price));
    }

    /** Opens the form's coupon list, taps the coupon, and hands the choice back. */
    private void choose(OrderSubmitActivityV253 form, String name) {
        // Tapping the coupon text opens the coupon list in choosing mode.
        form.findViewById(R.id.text_coupon_info).performClick();
        Intent toCoupons = shadowOf(form).getNextStartedActivity();
        CouponActivity coupons = open(CouponActivity.class, toCoupons);
        // The list sits in a page of the coupon screen, so it is found by type and id from the
        // window's root.
        ListView list = find(coupons.getWindow().getDecorView(), ListView.class, l -> l.getId() == R.id.xlv_item);
        // The list starts its refresh a second after opening, so the clock must move before
        // waiting for rows.
        later();
        // More than four adapter items is taken as the list having loaded.
        TestApp.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 4);
        View r = row(list, name);
        int pos = list.getPositionForView(r);
        // performItemClick passes position and id to the item listener as a real tap would.
        list.performItemClick(r, pos, list.getItemIdAtPosition(pos));
        returnResult(form, toCoupons, coupons);
    }

    // ---- Add, edit and delete travellers ----

    @Test
    public void travellersAreAddedEditedAndDeleted() {
        // from app_set opens the list for managing travellers rather than for picking them for an
        // order.
        Intent toList = new Intent(RuntimeEnvironment.getApplication(), TravelListActivity.class).putExtra("from", "app_set");
        TravelListActivity list = open(TravelListActivity.class, toList);
        TestApp.waitFor(() -> travellerRows(list) == 2);
        // The header line counts the travellers.
        assertNotNull(find(list.findViewById(R.id.slv_list), TextView.class, t -> "您有2位出行人".contentEquals(t.getText())));

        // add: the ID number fills in child / boy / birthday
        list.findViewById(R.id.add_btn).performClick();
        Intent toAdd = shadowOf(list).getNextStartedActivity();
        // The same add screen serves adding and editing; the extras it is started with decide
        // which.
        TravelAddActivity add = open(TravelAddActivity.class, toAdd);
        ((TextView) add.findViewById(R.id.et_name)).setText("王小虎");
        ((TextView) add.findViewById(R.id.et_id_card)).setText("320104202003150030");
        // Stage and birthday are filled from the 18-character ID number as it is typed: characters
        // 7 to 14 are read as the birth date, and the odd 17th character (3) gives sex 1.
        assertEquals("儿童", text(add, R.id.tv_stage));
        assertEquals("2020-03-15", text(add, R.id.tv_birth));
        add.findViewById(R.id.bt_sure).performClick();
        // The screen finishes only after the server has saved the traveller.
        TestApp.waitFor(add::isFinishing);
        JSONObject tiger = db.by("travellers", "name", "王小虎");
        // Type 2 is the child stage shown above; sex 1 follows from the odd 17th character.
        assertEquals(2, tiger.getIntValue("type"));
        assertEquals(1, tiger.getIntValue("sex"));
        // Passing the result back makes the list reload, so it now shows 3 rows.
        returnResult(list, toAdd, add);
        assertEquals(3, travellerRows(list));

        // edit it
        ListView rows = list.findViewById(R.id.slv_list);
        // Each row has its own edit and delete controls.
        row(rows, "王小虎").findViewById(R.id.ll_edit).performClick();
        Intent toEdit = shadowOf(list).getNextStartedActivity();
        TravelAddActivity edit = open(TravelAddActivity.class, toEdit);
        // Opened from a row, the screen shows the edit title and is prefilled from that traveller.
        assertEquals("修改出行人", text(edit, R.id.tv_title));
        assertEquals("320104202003150030", text(edit, R.id.et_id_card));
        ((TextView) edit.findViewById(R.id.et_name)).setText("王小龙");
        edit.findViewById(R.id.bt_sure).performClick();
        TestApp.waitFor(edit::isFinishing);
        // Editing keeps the same row id and changes only the name.
        assertEquals("王小龙", db.byId("travellers", tiger.get("id")).getString("name"));
        returnResult(list, toEdit, edit);

        // and delete it
        row(rows, "王小龙").findViewById(R.id.ll_delete).performClick();
        // Deleting a traveller goes to the server without a confirm dialog, unlike deleting an
        // address.
        TestApp.waitFor(() -> db.byId("travellers", tiger.get("id")) == null);
        assertEquals(2, travellerRows(list));
    }

    @Test
    public void aTravellerNeedsANameAndAValidIdNumber() {
        // needIdCard makes the ID number required.
        TravelAddActivity add = open(TravelAddActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), TravelAddActivity.class).putExtra("needIdCard", true));
        // Checks run in order, name first, then whether an ID was given, then its format, and the
        // first failure's toast is shown.
        add.findViewById(R.id.bt_sure).performClick();
        assertEquals("姓名不能为空", toast());
        ((TextView) add.findViewById(R.id.et_name)).setText("王小虎");
        add.findViewById(R.id.bt_sure).performClick();
        assertEquals("身份证号码不能为空", toast());
        ((TextView) add.findViewById(R.id.et_id_card)).setText("320104202003150031");
        add.findViewById(R.id.bt_sure).performClick();
        // The number differs from the valid one only in its last character, the check character,
        // which makes the format check fail.
        assertEquals("身份证号码格式不正确", toast());
        // After pending tasks run, the user still has only the 2 seeded travellers, so no failed
        // attempt saved anything.
        idle();
        assertEquals(2, db.where("travellers", t -> uid.equals(t.getString("user_id"))).size());
    }

    // ---- Add, set default, delete and choose postal addresses ----

    @Test
    public void addressesArePickedSavedMadeDefaultAndDeleted() {
        Intent toList = new Intent(RuntimeEnvironment.getApplication(), UserAddressListActivity.class).putExtra("from", "app_set");
        UserAddressListActivity list = open(UserAddressListActivity.class, toList);
        ListView rows = list.findViewById(R.id.listview);
        // One seeded address; header and footer views are left out of the count.
        TestApp.waitFor(() -> rows.getAdapter().getCount() - rows.getHeaderViewsCount() - rows.getFooterViewsCount() == 1);
        // The address text joins region and street with no spaces.
        assertEquals("江苏省南京市玄武区北京东路1号", ((TextView) row(rows, "王女士").findViewById(R.id.text_address)).getText().toString());

        list.findViewById(R.id.add_btn).performClick();
        Intent toAdd = shadowOf(list).getNextStartedActivity();
        UserAddressActivity add = open(UserAddressActivity.class, toAdd);
        ((TextView) add.findViewById(R.id.et_receive_name)).setText("周先生");
        ((TextView) add.findViewById(R.id.et_phone)).setText("13900000002");
        // the region picker: 江苏省 on the first wheel, 梅园新村街道 on the last
        add.findViewById(R.id.tv_address_main).performClick();
        // Lets the dialog fragment's show commit so its dialog can be found by tag.
        idle();
        Dialog picker = ((DialogFragment) add.getSupportFragmentManager()
                .findFragmentByTag("AddressPickerDialogFragment")).getDialog();
        ((WheelView) picker.findViewById(R.id.options1)).setCurrentItem(1);
        ((WheelView) picker.findViewById(R.id.options4)).setCurrentItem(1);
        picker.findViewById(R.id.text_done).performClick();
        idle();
        // The chosen region parts are shown separated by spaces.
        assertEquals("江苏省 南京市 玄武区 梅园新村街道", text(add, R.id.tv_address_main));
        ((TextView) add.findViewById(R.id.et_address_detail)).setText("成贤街10号");
        // The save tap must come over a second after the region tap, or the form ignores it.
        pause();
        add.findViewById(R.id.text_save).performClick();
        TestApp.waitFor(add::isFinishing);
        JSONObject saved = db.by("addresses", "name", "周先生");
        assertEquals("梅园新村街道", saved.getString("town"));
        // A new address is not the default.
        assertEquals(0, saved.getIntValue("is_default"));
        returnResult(list, toAdd, add);

        // make it the default, edit the old one, then delete that
        row(rows, "周先生").findViewById(R.id.ll_default_address).performClick();
        // Making the new address the default clears the flag on the old one (1101), so only one is
        // default.
        TestApp.waitFor(() -> db.by("addresses", "name", "周先生").getIntValue("is_default") == 1);
        assertEquals(0, db.byId("addresses", 1101).getIntValue("is_default"));
        row(rows, "王女士").findViewById(R.id.ll_edit).performClick();
        Intent toEdit = shadowOf(list).getNextStartedActivity();
        UserAddressActivity edit = open(UserAddressActivity.class, toEdit);
        // The seeded address has no town, so the region text ends with a space where the town
        // would be.
        assertEquals("江苏省 南京市 玄武区 ", text(edit, R.id.tv_address_main));
        ((TextView) edit.findViewById(R.id.et_address_detail)).setText("北京东路2号");
        edit.findViewById(R.id.text_save).performClick();
        TestApp.waitFor(edit::isFinishing);
        // The edit keeps id 1101 and changes only the street line.
        assertEquals("北京东路2号", db.byId("addresses", 1101).getString("address"));
        returnResult(list, toEdit, edit);
        row(rows, "王女士").findViewById(R.id.ll_delete).performClick();
        // Deleting an address needs the confirm button in a dialog.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok).performClick();
        TestApp.waitFor(() -> db.byId("addresses", 1101) == null);
    }

    @Test
    public void theOrderFormGetsTheChosenAddress() {
        // user_select opens the list for choosing; id 0 is the currently chosen address id passed
        // in.
        Intent toList = new Intent(RuntimeEnvironment.getApplication(), UserAddressListActivity.class)
                .putExtra("from", "user_select").putExtra("id", 0);
        UserAddressListActivity list = open(UserAddressListActivity.class, toList);
        ListView rows = list.findViewById(R.id.listview);
        TestApp.waitFor(() -> rows.getAdapter().getCount() - rows.getHeaderViewsCount() - rows.getFooterViewsCount() == 1);
        // In choosing mode the row's default mark picks the address and closes the list rather
        // than changing the default.
        row(rows, "王女士").findViewById(R.id.ll_default_address).performClick();
        assertTrue(list.isFinishing());
        Intent result = shadowOf(list).getResultIntent();
        // The result carries the address id and the joined full address for the form.
        assertEquals(1101, result.getIntExtra("id", 0));
        assertEquals("江苏省南京市玄武区北京东路1号", result.getStringExtra("address"));
    }

    @Test
    public void anAddressNeedsItsRegion() {
        // from add opens an empty form for a new address.
        UserAddressActivity add = open(UserAddressActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), UserAddressActivity.class).putExtra("from", "add"));
        ((TextView) add.findViewById(R.id.et_receive_name)).setText("周先生");
        ((TextView) add.findViewById(R.id.et_phone)).setText("13900000002");
        ((TextView) add.findViewById(R.id.et_address_detail)).setText("成贤街10号");
        // Name, phone and street are given, but no region was picked.
        add.findViewById(R.id.text_save).performClick();
        assertEquals("亲，请选择邮寄地址", toast());
        // Only the seeded address remains.
        assertEquals(1, db.all("addresses").size());
    }

    // ---- Pay with Alipay or WeChat Pay ----

    /** The cashier as the order list opens it for sample order P5001 (99 yuan to pay). */
    private OrderPayActivity cashier() {
        // The extras are what the order list passes: pay id, price to pay, title and ticket.
        Intent i = new Intent(RuntimeEnvironment.getApplication(), OrderPayActivity.class)
                .putExtra("order_id", "P5001").putExtra("order_price", "99.00")
                .putExtra("order_title", "玄武湖亲子划船半日游").putExtra("order_ticket", "亲子票（1大1小）");
        OrderPayActivity pay = open(OrderPayActivity.class, i);
        // The quantity text appears once the cashier has loaded the order.
        TestApp.waitFor(() -> "x1".equals(text(pay, R.id.nums)));
        return pay;
    }

    private static String alipayResult(String tradeNo, String amount) {
        // The answer PayTask gives the app; tests vary only the trade number and amount against
        // order P5001's 99.00.
        return "resultStatus={9000};memo={};result={{\"alipay_trade_app_pay_response\":{\"code\":\"10000\",\"msg\":\"Success\","
                + "\"out_trade_no\":\"" + tradeNo + "\",\"total_amount\":\"" + amount + "\",\"trade_no\":\"2030050122001\"},\"sign\":\"s\"}}";
    }

    @Test
    public void payingByAlipayMarksTheOrderPaidAndShowsTheResult() {
        OrderPayActivity pay = cashier();
        // Picks Alipay before paying; the chosen method decides which SDK the pay button uses.
        pay.findViewById(R.id.zfb_pay_btn).performClick();
        // The answer is queued before the pay tap, because the tap starts the pay task.
        PayTask.setNextResultForTest(alipayResult("P5001", "99.00"));
        pay.findViewById(R.id.bt_pay).performClick();
        TestApp.waitFor(() -> shadowOf(pay).peekNextStartedActivity() != null);
        Intent result = shadowOf(pay).getNextStartedActivity();
        assertEquals(MyBoxActivity.class.getName(), result.getComponent().getClassName());
        // Success opens the result web page for this order.
        assertTrue(result.getStringExtra("url").contains("order_result2.php?order_id=P5001"));
        // The server now holds the order as paid (state 2), and the cashier closes.
        assertEquals(2, db.byId("orders", 5001).getIntValue("state"));
        assertTrue(pay.isFinishing());
    }

    @Test
    public void alipayLeftUnpaidOrWithAnotherAmountLeavesTheOrderToPay() {
        OrderPayActivity pay = cashier();
        pay.findViewById(R.id.zfb_pay_btn).performClick();
        // With no answer queued, the attempt fails and the order stays at state 1.
        pay.findViewById(R.id.bt_pay).performClick();
        TestApp.waitFor(() -> "支付失败".equals(toast()));
        assertEquals(1, db.byId("orders", 5001).getIntValue("state"));

        // An answer for 0.01 when 99.00 is due: the result page still opens, but the order stays
        // to be paid.
        PayTask.setNextResultForTest(alipayResult("P5001", "0.01"));
        pay.findViewById(R.id.bt_pay).performClick();
        TestApp.waitFor(() -> shadowOf(pay).peekNextStartedActivity() != null);
        assertEquals(1, db.byId("orders", 5001).getIntValue("state"));
    }

    @Test
    public void wechatPayStopsWhereWechatIsMissingAndAlipayStillPays() {
        OrderPayActivity pay = cashier();
        // Picks WeChat Pay; WeChat is not installed on the test device.
        pay.findViewById(R.id.wx_pay_btn).performClick();
        pay.findViewById(R.id.bt_pay).performClick();
        TestApp.waitFor(() -> toast() != null && toast().contains("未安装微信"));
        // A payment row is still created before the missing app is found: source 1 with state 0,
        // and the order is unchanged.
        JSONObject payment = db.first("payments", p -> "P5001".equals(p.getString("trade_no")));
        assertEquals(1, payment.getIntValue("source"));
        assertEquals(0, payment.getIntValue("state"));
        assertEquals(1, db.byId("orders", 5001).getIntValue("state"));

        // Switching back to Alipay still reaches the pay step and fails only because no answer is
        // queued.
        pay.findViewById(R.id.zfb_pay_btn).performClick();
        pay.findViewById(R.id.bt_pay).performClick();
        TestApp.waitFor(() -> "支付失败".equals(toast())); // the Alipay stand-in's unpaid answer
    }

    /** What WeChat hands the app after a payment: a PayResp, through the SDK's message channel. */
    private static Intent fromWechat(int errCode) {
        // errCode is the only field the entry screen's outcome depends on in these tests; 0
        // succeeds and -2 is the cancel case.
        PayResp resp = new PayResp();
        resp.errCode = errCode;
        resp.prepayId = "wx0123";
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        // The token marks the bundle as an SDK message, which the pay entry screen accepts.
        bundle.putString(ConstantsAPI.Token.WX_TOKEN_KEY,
                ConstantsAPI.Token.WX_TOKEN_VALUE_MSG);
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = RuntimeEnvironment.getApplication().getPackageName();
        args.targetClassName = WXPayEntryActivity.class.getName();
        args.bundle = bundle;
        // The SDK starts the pay entry screen through the application context, so its intent is
        // read from the application's shadow.
        MMessageActV2.send(RuntimeEnvironment.getApplication(), args);
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void wechatPayResultsReachThePayEntry() {
        // what OrderPayActivity keeps before it hands the payment to WeChat
        SPUtils.putString(RuntimeEnvironment.getApplication(), "wx_pay_order_id", "P5001");
        // The entry screen reads the order id stored before WeChat was called, to build the result
        // page URL.
        WXPayEntryActivity paid = open(WXPayEntryActivity.class, fromWechat(0));
        Intent result = shadowOf(paid).getNextStartedActivity();
        assertTrue(result.getStringExtra("url").contains("order_result2.php?order_id=P5001"));
        // A success is also saved as cur_wx_pay_res 1.
        assertEquals(1, SPUtils.getInt(paid, "cur_wx_pay_res", 0));

        // A cancel shows a toast and closes the entry screen without a result page.
        WXPayEntryActivity cancelled = open(WXPayEntryActivity.class, fromWechat(-2));
        assertEquals("用户取消支付", toast());
        assertTrue(cancelled.isFinishing());
    }

    // ---- Share after paying ----

    @Test
    public void theShareAfterPayingOpensTheShareSheetForTheActivity() throws Exception {
        // Without the stored order id the entry screen would have no order to show.
        SPUtils.putString(RuntimeEnvironment.getApplication(), "wx_pay_order_id", "P5001");
        WXPayEntryActivity paid = open(WXPayEntryActivity.class, fromWechat(0));
        // the pay result (message 1) with its share_info: nothing in the app requests it, so it is handed over here
        org.json.JSONObject result = new org.json.JSONObject("{\"ret\":1,\"msg\":\"支付成功\",\"data\":[],\"act_id\":301,"
                + "\"redbag\":{\"show_redbag\":\"0\"},\"share_info\":{\"show\":1,\"type\":1,\"tips\":\"分享给好友，一起去划船\","
                + "\"url\":\"http://www.family-outings.example/weekend/view/share.php?id=301\",\"title\":\"玄武湖亲子划船半日游\","
                + "\"pic\":\"http://www.family-outings.example/files/act1.png\",\"content\":\"周末带娃去划船\"}}");
        // The handler is read by its private field name, so renaming that field breaks this test.
        java.lang.reflect.Field field = WXPayEntryActivity.class.getDeclaredField("handler");
        field.setAccessible(true);
        android.os.Handler handler = (android.os.Handler) field.get(paid);
        // Message 1 carries the pay result as an org.json object, the type the handler receives
        // here.
        handler.sendMessage(handler.obtainMessage(1, result));
        idle();
        Intent toShare;
        // The entry screen starts other screens first, such as the result page, so intents are
        // skipped until the share screen's; the loop throws if none comes.
        do {
            toShare = shadowOf(paid).getNextStartedActivity();
        } while (!PayResultShareActivity.class.getName().equals(toShare.getComponent().getClassName()));
        PayResultShareActivity share = open(PayResultShareActivity.class, toShare);
        assertEquals("分享给好友，一起去划船", text(share, R.id.tv_share));
        share.findViewById(R.id.btn_share).performClick();
        Intent toSheet = shadowOf(share).getNextStartedActivity();
        // The share URL gets the activity id, a fixed mobil value, the user id and the act_id
        // appended.
        assertTrue(toSheet.getStringExtra("url").contains("?id=301&mobil=105&user_id=" + uid + "&act_id=301"));
        PostShareActivity sheet = open(PostShareActivity.class, toSheet);
        // share_info type 1 shows the first share option and hides the third.
        assertEquals(View.VISIBLE, sheet.findViewById(R.id.layout1).getVisibility());
        assertEquals(View.GONE, sheet.findViewById(R.id.layout3).getVisibility());
        sheet.findViewById(R.id.layout1).performClick(); // to WeChat: the share stand-in reports it missing
        // The test ends when the tap's tasks run without throwing.
        idle();
    }

    // ---- My coupons and redeeming a code ----

    @Test
    public void myCouponsAreSplitByStateAndARedeemedCodeJoinsThem() {
        CouponActivity coupons = open(CouponActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), CouponActivity.class));
        ViewPager pager = coupons.findViewById(R.id.view_pager);
        // The coupon list starts loading a second after opening.
        later();
        // The first tab's title counts unused coupons: 4 seeded.
        TestApp.waitFor(() -> "未使用(4)".equals(String.valueOf(pager.getAdapter().getPageTitle(0))));
        // used and expired tabs
        assertEquals(1, couponRows(coupons, 1));
        // The third tab (expired) has one coupon, as does the second (used).
        assertEquals(1, couponRows(coupons, 2));

        // The redeem button opens the code screen.
        coupons.findViewById(R.id.pub_btn).performClick();
        Intent toBind = shadowOf(coupons).getNextStartedActivity();
        BindCouponActivity bind = open(BindCouponActivity.class, toBind);
        ((TextView) bind.findViewById(R.id.et_num)).setText("zhoumo30");
        bind.findViewById(R.id.bt_bind).performClick();
        TestApp.waitFor(bind::isFinishing);
        returnResult(coupons, toBind, bind);
        // Two 1.5 s steps cover the delayed refresh after the result comes back.
        later();
        later();
        TestApp.waitFor(() -> "未使用(5)".equals(String.valueOf(pager.getAdapter().getPageTitle(0))));
        // The lowercase code redeemed code 1, the same code the next test redeems in uppercase, so
        // codes are matched without regard to case.
        assertEquals("周末立减30元", db.first("coupons", c -> c.getIntValue("code_id") == 1).getString("name"));
    }

    private static int couponRows(CouponActivity a, int tab) {
        ViewPager pager = a.findViewById(R.id.view_pager);
        // Takes the tab's fragment from the adapter and finds its list in that fragment's view.
        View page = ((FragmentPagerAdapter) pager.getAdapter()).getItem(tab).getView();
        ListView list = page.findViewById(R.id.xlv_item);
        // Waits until the tab has rows, so an empty tab makes the wait time out rather than return
        // 0.
        TestApp.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() > 0);
        return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    @Test
    public void redeemCodesAreChecked() {
        BindCouponActivity bind = open(BindCouponActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), BindCouponActivity.class));
        TextView code = bind.findViewById(R.id.et_num);
        // An empty code is rejected with a toast before any request.
        bind.findViewById(R.id.bt_bind).performClick();
        assertEquals("请输入优惠券号码", toast());
        // An unknown code and an expired one are each refused by the server with its own message.
        for (String[] c : new String[][]{{"NOSUCH", "兑换码不存在"}, {"SPRING2020", "兑换码已过期"}}) {
            code.setText(c[0]);
            bind.findViewById(R.id.bt_bind).performClick();
            // Each message arrives with the server's reply, so the test waits for it.
            TestApp.waitFor(() -> c[1].equals(toast()));
        }
        code.setText("ZHOUMO30");
        bind.findViewById(R.id.bt_bind).performClick();
        // A valid code closes the screen once redeemed.
        TestApp.waitFor(bind::isFinishing);
        BindCouponActivity again = open(BindCouponActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), BindCouponActivity.class));
        ((TextView) again.findViewById(R.id.et_num)).setText("ZHOUMO30");
        again.findViewById(R.id.bt_bind).performClick();
        // Redeeming the same code again is refused.
        TestApp.waitFor(() -> "您已兑换过该优惠券".equals(toast()));
        // The repeat did not add a second coupon for code 1.
        assertEquals(1, db.where("coupons", c -> c.getIntValue("code_id") == 1).size());
    }
}
