/*
 * Drives the home screen under Robolectric against a test server loaded with the "home-feed" data
 * set, and feeds the device location through the amap.location system property. Each test builds
 * HomeActivity, reaches the NewHomeFragmentV2 view through fragment(), taps views, and checks
 * either the rendered text or the Intent the tap queued. started() pops queued intents in order
 * and discards ones of other classes, so each check consumes the queue. Taps on the same screen
 * are separated by pass(1100), which waits past the home screen's double-tap guard on both clocks.
 */
package com.ci123.babyweekend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.ci123.babyweekend.home.CityChangeActivity;
import com.ci123.babyweekend.home.HomeActivity;
import com.ci123.babyweekend.home.NewHomeFragmentV2;
import com.ci123.babyweekend.overrideview.MyTimeDialog;
import com.ci123.babyweekend.util.SPUtils;
import com.alibaba.fastjson.JSONObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.mylhyl.zxing.scanner.ScannerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/** The home feed, from HomeActivity's first tab (NewHomeFragmentV2). */
@RunWith(RobolectricTestRunner.class)
public class HomeFeedJobsTest {
    /** Where the location stand-in says the device is: central Nanjing (city 40000 in the data). */
    private static final String NANJING = "118.790,32.050,江苏省南京市玄武区中山路1号";

    /**
     * Prefix that every web page URL asserted below must start with; each test appends the page
     * path it expects.
     */
    private static final String PAGES = "http://www.family-outings.example/weekend/view/";

    /**
     * Kept so a test can pause and resume HomeActivity, which makes the home screen run its
     * resume-time pop-ups again.
     */
    private ActivityController<HomeActivity> controller;
    private HomeActivity home;
    /**
     * The fragment's view, not the activity's, so text(id) and the other lookups search only the
     * home tab.
     */
    private View root;

    @Before
    public void setUp() throws Exception {
        // Each test gets its own server on the named data set, and tearDown stops it; the location
        // and permission are set before any activity is built.
        TestApp.startServer("home-feed");
        // Must be set before the activity is built, so the first location fix reports this place
        // rather than the one from an earlier test.
        System.setProperty("amap.location", NANJING);
        // Granted on the shadow application ahead of time, so the home screen finds location
        // already allowed when it starts.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // A new process: the home screen's pop-up flags start unset.
        HomeActivity.actDialog = true;
        HomeActivity.signinDialog = true;
        // These fields are static and survive from one test to the next in the same JVM, so each
        // test resets all three before building the activity.
        HomeActivity.page = 0;
    }

    @After
    public void tearDown() {
        // Cleared so the override that one test sets does not reach the following tests.
        System.clearProperty("amap.location");
        TestApp.stopServer();
    }

    /** The located city's feed: banner, categories, hot sellers, the mall nearby, the list and its tabs; load more, refresh. */
    @Test
    public void browseTheHomeFeed() {
        // Returns only once the feed has rows and the city label reads Nanjing, so the assertions
        // below see loaded data.
        startHome();
        assertEquals("南京", text(R.id.text_city_name));
        assertEquals("亲子乐园", text(R.id.text_home_top_search_hint));
        // The banner's first child is its ViewPager; the adapter is attached only after the banner
        // data arrives, hence the wait.
        ViewPager banner = (ViewPager) ((ViewGroup) root.findViewById(R.id.banner_new)).getChildAt(0);
        TestApp.waitFor(() -> banner.getAdapter() != null);
        assertEquals(2, banner.getAdapter().getCount()); // the city's two home banners, not the institution screen's
        assertEquals(List.of("儿童剧", "美食", "领红包"), texts(((GridView) root.findViewById(R.id.cate_grid)).getAdapter(), R.id.text_cate_title));
        assertEquals(6, ((RecyclerView) root.findViewById(R.id.hot_recycleView)).getAdapter().getItemCount());
        assertEquals("新街口德基广场", text(R.id.title_name));
        View mallStore = ((ViewGroup) root.findViewById(R.id.act_ll)).getChildAt(0);
        assertEquals("德基淘气堡", ((TextView) mallStore.findViewById(R.id.item_name)).getText().toString());

        // Kept so the refresh can be checked to restore exactly the first page: 4 rows, load more
        // appends 4 to make 8, and refresh goes back to the same 4.
        List<String> page1 = names();
        assertEquals(List.of("淘气堡畅玩卡", "亲子乐园通用券", "玄武湖亲子划船半日游", "会员专享"), page1);
        // Called directly on the fragment, the same callbacks the list's pull gestures would
        // trigger.
        fragment().onLoadMore();
        TestApp.waitFor(() -> names().size() == 8);
        assertEquals("星空露营夜", names().get(7));
        fragment().onRefresh();
        TestApp.waitFor(() -> names().equals(page1));

        pass(1100);
        root.findViewById(R.id.list_tab_over2).performClick();
        // The mall tab gives 4 rows: row 0 is the business-area header and rows 1 to 3 are malls.
        // The header text is checked too, so the wait ignores the previous tab's rows.
        TestApp.waitFor(() -> feed().getCount() == 4 && "附近商圈".equals(rowText(0, R.id.text_business_area)));
        assertEquals(List.of("德基淘气堡", "紫金大剧院", "玄武湖亲子乐园"),
                List.of(rowText(1, R.id.text_mall_name), rowText(2, R.id.text_mall_name), rowText(3, R.id.text_mall_name)));
        pass(1100);
        root.findViewById(R.id.list_tab_over3).performClick();
        // The third tab narrows the list to a single activity row.
        TestApp.waitFor(() -> names().equals(List.of("淘气堡畅玩卡")));
    }

    /** The city comes from the location; the user picks another by hand, and the server keeps it. */
    @Test
    public void chooseTheCityByHand() {
        // Logged in so the server can save the chosen city on user 1001's record.
        TestApp.login("13800000001");
        startHome();
        root.findViewById(R.id.text_city_name).performClick();
        Intent pick = started(CityChangeActivity.class);
        // Robolectric only records the intent, so the city picker is built here from that same
        // intent.
        CityChangeActivity cities = Robolectric.buildActivity(CityChangeActivity.class, pick).setup().get();
        assertEquals("南京", ((TextView) cities.findViewById(R.id.current_city)).getText().toString());
        ViewGroup east = cities.findViewById(R.id.ll_city_container);
        ViewGroup tags = east.getChildAt(0).findViewById(R.id.block_tags);
        // Tag 1 of the first city block is the second city listed; it is the one tapped below.
        assertEquals("苏州", ((TextView) tags.getChildAt(1)).getText().toString());
        tags.getChildAt(1).performClick();
        // Picking a city finishes the picker with result code 1, and the test hands that result
        // back to HomeActivity below with the original intent.
        assertEquals(1, shadowOf(cities).getResultCode());
        shadowOf(home).receiveResult(pick, 1, shadowOf(cities).getResultIntent());
        assertEquals("苏州", text(R.id.text_city_name));
        // The save reaches the server asynchronously, so the test polls the user record until
        // city_id matches.
        TestApp.waitFor(() -> "1106".equals(TestApp.server().data().byId("users", 1001).getString("city_id")));
        // The new city has no feed rows in this data set, so the list empties after the switch.
        TestApp.waitFor(() -> feed().getCount() == 0);
        assertEquals("1106", SPUtils.getString(home, "home_city_code", ""));
    }

    /** A home category opens its own list, whose rows open the activity; one with a web link opens that page. */
    @Test
    public void browseAHomeCategory() {
        startHome();
        GridView grid = root.findViewById(R.id.cate_grid);
        // getView with a null convertView builds a fresh cell whose click handler is live; index 1
        // is the food category.
        grid.getAdapter().getView(1, null, grid).performClick();
        Intent food = started(HomeCateActivity.class);
        assertEquals(13, food.getIntExtra("cate_id", 0));
        HomeCateActivity cate = Robolectric.buildActivity(HomeCateActivity.class, food).setup().get();
        ListView rows = cate.findViewById(R.id.list_view);
        // The category list wraps its adapter with a header, so rows are read from the wrapped
        // adapter.
        ListAdapter items = ((HeaderViewListAdapter) rows.getAdapter()).getWrappedAdapter();
        TestApp.waitFor(() -> items.getCount() == 2);
        assertEquals(List.of("亲子烘焙下午茶", "小小披萨师"), texts(items, R.id.tv_item_title));
        // The list position is offset by the header count, so wrapped row 1 is at headers + 1; row
        // 1 maps to activity 313.
        rows.performItemClick(items.getView(1, null, rows), rows.getHeaderViewsCount() + 1, 1);
        assertEquals("313", started(DetailActivity.class).getStringExtra("act_id"));

        pass(1100);
        // The third category has a web link, so it opens MyBoxActivity with a url extra and does
        // not open a category list.
        grid.getAdapter().getView(2, null, grid).performClick();
        assertEquals(PAGES + "redbag.php", started(MyBoxActivity.class).getStringExtra("url"));
    }

    /** The coupon, VIP and mall cells of the feed, and what each opens. */
    @Test
    public void openTheCouponVipAndMallCells() {
        startHome();
        // Feed row 1 is the coupon cell, and row 3 (tapped below) is the VIP cell; each opens its
        // own web page.
        feed().getView(1, null, list()).findViewById(R.id.coupon_buy_btn).performClick();
        assertEquals(PAGES + "coupon/coupon_center.php", started(MyBoxActivity.class).getStringExtra("url"));
        feed().getView(3, null, list()).findViewById(R.id.upper_box_vip).performClick();
        assertEquals(PAGES + "vip.php", started(MyBoxActivity.class).getStringExtra("url"));
        root.findViewById(R.id.near_mall).findViewById(R.id.more_ll).performClick();
        assertEquals(PAGES + "mall.php?id=801", started(MyBoxActivity.class).getStringExtra("url"));
        // An item click at the header count lands on feed row 0, activity 311.
        list().performItemClick(feed().getView(0, null, list()), list().getHeaderViewsCount(), 0);
        assertEquals("311", started(DetailActivity.class).getStringExtra("act_id"));

        pass(1100);
        root.findViewById(R.id.list_tab_over2).performClick();
        TestApp.waitFor(() -> "附近商圈".equals(rowText(0, R.id.text_business_area)));
        // The business-area row holds its malls in tag_vicinity; child 1 opens mall 802.
        ViewGroup malls = feed().getView(0, null, list()).findViewById(R.id.tag_vicinity);
        malls.getChildAt(1).performClick();
        assertEquals("802", started(MallDetailActivity.class).getStringExtra("mall_id"));

        pass(1100);
        root.findViewById(R.id.list_tab_over4).performClick();
        // The fourth tab lists parking coupons; both the count and row 0's name are checked so the
        // previous tab's rows do not satisfy the wait.
        TestApp.waitFor(() -> feed().getCount() == 2 && "德基停车3小时券".equals(rowText(0, R.id.quan_name)));
        feed().getView(0, null, list()).performClick();
        assertEquals(PAGES + "park.php?id=952", started(MyBoxActivity.class).getStringExtra("url"));
    }

    /** The header's scan button opens the scanner; the code it reads from the camera's picture opens its page. */
    @Test
    public void scanAQrCodeFromTheHeader() throws Exception {
        TestApp.login("13800000001");
        startHome();
        root.findViewById(R.id.img_home_top_scan).performClick();
        // The first tap asks for the camera; the denial is delivered with the request code
        // Robolectric recorded for that request.
        home.onRequestPermissionsResult(shadowOf(home).getLastRequestedPermission().requestCode,
                new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("授权失败，无法打开二维码扫描器！", ShadowToast.getTextOfLatestToast());
        // wasStarted drains the started-activity queue, so nothing queued before this point is
        // left for later calls.
        assertFalse(wasStarted(QrScanActivity.class));

        // Granted on the shadow application, so the second tap goes straight to the scanner
        // without asking again.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        pass(1100);
        root.findViewById(R.id.img_home_top_scan).performClick();
        Intent scan = started(QrScanActivity.class);
        QrScanActivity scanner = Robolectric.buildActivity(QrScanActivity.class, scan).setup().get();
        ScannerView camera = scanner.findViewById(R.id.scanner_view);
        // A blank 200×200 bitmap contains no code, so decode returns null and the scanner stays
        // open.
        assertNull(camera.decode(Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888)));
        assertFalse(scanner.isFinishing());
        // A real QR encoding finishes the scanner; its result is then passed back to HomeActivity
        // by hand.
        camera.decode(qrCode("WK-TICKET-301"));
        assertTrue(scanner.isFinishing());
        shadowOf(home).receiveResult(scan, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
        String page = started(MyBoxActivity.class).getStringExtra("url");
        // The scanned text must appear as one parameter among others, hence the ampersands on both
        // sides.
        assertTrue(page, page.startsWith(PAGES + "scan.php?") && page.contains("&content=WK-TICKET-301&"));
    }

    /** A place outside the app's cities leaves the home page nationwide, with no city's feed. */
    @Test
    public void aPlaceOutsideTheCitiesStaysNationwide() {
        // A location whose city is not among the app's cities.
        System.setProperty("amap.location", "121.490,31.230,上海市黄浦区人民大道200号");
        // startHome is not used here, because its wait needs feed rows and this case never gets
        // any.
        controller = Robolectric.buildActivity(HomeActivity.class).setup();
        home = controller.get();
        root = fragment().getView();
        TestApp.waitFor(() -> SPUtils.getString(home, "cur_address", "").startsWith("上海市"));
        // Once the address is stored, 300 ms more lets the city label and the list settle before
        // they are checked.
        pass(300);
        assertEquals("全国", text(R.id.text_city_name));
        assertEquals(0, feed().getCount());
        // Read with the same "0" default, so the check passes whether the code is stored as "0" or
        // never stored.
        assertEquals("0", SPUtils.getString(home, "home_city_code", "0"));
    }

    /** A guest's scan button and the guest's tip lead to login. */
    @Test
    public void guestsAreSentToLogIn() {
        startHome();
        assertEquals("点此立即登录，参加优惠活动~", text(R.id.tv_userinfo_tip));
        root.findViewById(R.id.ll_userinfo_tip).performClick();
        // Both guest entry points open login with third_show set to 1.
        assertEquals(1, started(LoginActivity.class).getIntExtra("third_show", 0));
        pass(1100);
        root.findViewById(R.id.img_home_top_scan).performClick();
        assertEquals(1, started(LoginActivity.class).getIntExtra("third_show", 0));
    }

    /** A user whose baby's birthday is unknown is asked for it (again, if the tip is closed); the answer is stored and the age shown. */
    @Test
    public void fillInTheBabysBirthdayAndSex() {
        // This user has no known baby birthday in the data, so the home screen asks for it.
        TestApp.login("13800000021");
        startHome();
        TestApp.waitFor(() -> "豆豆妈".equals(text(R.id.text_user_nick_name)) && HomeActivity.actDialog);
        // A pause and resume reruns the resume-time check, which shows MyTimeDialog once actDialog
        // is set.
        controller.pause().resume();
        Dialog closed = ShadowDialog.getLatestDialog();
        assertTrue(closed instanceof MyTimeDialog && closed.isShowing());
        closed.findViewById(R.id.close_btn).performClick();
        assertFalse(closed.isShowing());
        // After the first tip is closed, a second resume shows a new dialog instance, so tip must
        // differ from closed.
        controller.pause().resume();
        Dialog tip = ShadowDialog.getLatestDialog();
        assertTrue(tip != closed && tip.isShowing());
        tip.findViewById(R.id.sex_0).performClick();
        // The date picker is left untouched, so the submitted birthday is today, stored as
        // yyyy-MM-dd, and the age shown is 0 months.
        tip.findViewById(R.id.ok_btn).performClick();
        JSONObject user = TestApp.server().data().byId("users", 2001);
        TestApp.waitFor(() -> !user.getString("baby_birth").startsWith("0000"));
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()), user.getString("baby_birth"));
        assertEquals(0, user.getIntValue("baby_sex"));
        TestApp.waitFor(() -> "0个月".equals(text(R.id.text_user_age)));
    }

    // ---- helpers ----

    private static Bitmap qrCode(String text) throws Exception {
        // Encodes the text with ZXing at 240×240, then paints set modules black and the rest
        // white, so the scanner decodes a real bitmap.
        BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 240, 240);
        Bitmap b = Bitmap.createBitmap(m.getWidth(), m.getHeight(), Bitmap.Config.ARGB_8888);
        for (int y = 0; y < m.getHeight(); y++) {
            for (int x = 0; x < m.getWidth(); x++) {
                b.setPixel(x, y, m.get(x, y) ? Color.BLACK : Color.WHITE);
            }
        }
        return b;
    }

    private void startHome() {
        controller = Robolectric.buildActivity(HomeActivity.class).setup();
        home = controller.get();
        root = fragment().getView();
        TestApp.waitFor(() -> feed().getCount() > 0 && "南京".equals(text(R.id.text_city_name)));
    }

    private NewHomeFragmentV2 fragment() {
        // Searches the support fragment manager and fails the test with an AssertionError if the
        // home fragment is not attached.
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (f instanceof NewHomeFragmentV2) {
                return (NewHomeFragmentV2) f;
            }
        }
        throw new AssertionError("no home fragment");
    }

    private ListView list() {
        return root.findViewById(R.id.home_list_view);
    }

    /** The feed's own adapter (the list wraps it with its header and footer). */
    private ListAdapter feed() {
        return ((HeaderViewListAdapter) list().getAdapter()).getWrappedAdapter();
    }

    /** The first non-empty text of each feed row, as the list would show it. */
    private List<String> names() {
        List<String> out = new ArrayList<>();
        // Each row is built fresh with a null convertView; a row with no visible text contributes
        // null.
        for (int i = 0; i < feed().getCount(); i++) {
            out.add(firstText(feed().getView(i, null, list())));
        }
        return out;
    }

    /** The text of one view of a feed row ("" while the list doesn't show that row yet, e.g. another tab's rows). */
    private String rowText(int row, int id) {
        // Rows past the adapter's count yield no view, so polling for another tab's rows returns
        // "" instead of throwing.
        View v = row < feed().getCount() ? feed().getView(row, null, list()).findViewById(id) : null;
        return v instanceof TextView ? ((TextView) v).getText().toString() : "";
    }

    private static List<String> texts(ListAdapter a, int id) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < a.getCount(); i++) {
            // Cells are built with a null parent; each must contain a TextView with that id,
            // otherwise the cast fails.
            out.add(((TextView) a.getView(i, null, null).findViewById(id)).getText().toString());
        }
        return out;
    }

    private static String firstText(View v) {
        // Depth-first and visible views only: gone or invisible subtrees are skipped, so the text
        // is what the user sees; null when there is none.
        if (v instanceof TextView && v.getVisibility() == View.VISIBLE && ((TextView) v).getText().length() > 0) {
            return ((TextView) v).getText().toString();
        }
        if (v instanceof ViewGroup && v.getVisibility() == View.VISIBLE) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                String t = firstText(((ViewGroup) v).getChildAt(i));
                if (t != null) {
                    return t;
                }
            }
        }
        return null;
    }

    private String text(int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Lets time pass, on the wall clock too (the home screen ignores a second tap within a second). */
    private static void pass(long ms) {
        try {
            // The sleep moves the wall clock for code that compares system time; idleFor then runs
            // main-looper tasks due within the same span.
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            // An interrupt fails the test rather than letting it go on with less time passed.
            throw new AssertionError(e);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** The next started activity of that class (others, e.g. pop-ups the home screen opens, are passed over). */
    private static Intent started(Class<?> c) {
        Intent i;
        // getNextStartedActivity removes each intent it returns, so non-matching intents are
        // dropped; the test fails if the queue runs out first.
        while ((i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            if (i.getComponent() != null && i.getComponent().getClassName().equals(c.getName())) {
                return i;
            }
        }
        throw new AssertionError("not started: " + c.getSimpleName());
    }

    private static boolean wasStarted(Class<?> c) {
        // Turns started()'s failure into false; either way it has consumed queued intents.
        try {
            started(c);
            return true;
        } catch (AssertionError e) {
            return false;
        }
    }
}
