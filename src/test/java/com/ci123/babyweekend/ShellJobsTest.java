/*
 * Robolectric tests of the app's shell, run against a TestApp server started in "shell" mode
 * before each test and stopped after it. Each test builds an activity from the intent an outside
 * source would send: the launcher, a push, a link or WeChat. It then checks which activities get
 * started and what their extras carry. Robolectric only records these starts, so poll moves them
 * from the application's shadow into the started queue, oldest first, where next, nextOf,
 * assertNoneOf and drain read them. App time moves only when idle or click runs the main looper,
 * so assertions on delayed work come after an idle call.
 */
package com.ci123.babyweekend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.viewpager.widget.ViewPager;

import com.ci123.babyweekend.adam.DealWithUmengActivity;
import com.ci123.babyweekend.application.GlobalPopActivity;
import com.ci123.babyweekend.application.MyApplication;
import com.ci123.babyweekend.home.HomeActivity;
import com.ci123.babyweekend.login.core.LoginRouterSinceV253;
import com.ci123.babyweekend.notification.ExpansionActivity;
import com.ci123.babyweekend.notification.NotificationActivity;
import com.alibaba.fastjson.JSONObject;
import com.ci123.babyweekend.server.Db;
import com.ci123.babyweekend.tenant.TenantDetailActivity;
import com.ci123.babyweekend.util.SPUtils;
import com.ci123.babyweekend.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.modelmsg.ShowMessageFromWX;
import com.tencent.mm.opensdk.modelmsg.WXAppExtendObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The start (privacy consent, splash ad), the five tabs, the outside entries (push, deep link, WeChat), Home's notices and pop-ups, the version notice. */
@RunWith(RobolectricTestRunner.class)
public class ShellJobsTest {
    /**
     * The application under test; poll reads every recorded activity start from its shadow,
     * including starts made by the activities built here.
     */
    private Application app;
    /**
     * Starts already taken from the shadow but not yet consumed, oldest at index 0; next and
     * nextOf remove from the front and drain empties it.
     */
    private final List<Intent> started = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        // Started before every test and stopped in tearDown, so server data changed by one test is
        // set up again for the next.
        TestApp.startServer("shell");
        app = RuntimeEnvironment.getApplication();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED); // a phone's storage
    }

    @After
    public void tearDown() {
        TestApp.stopServer();
    }

    // ---- The privacy dialog on first run, consent, then Home ----

    @Test
    public void firstRunAsksForConsentThenOpensHome() {
        // No consent() here, so the launch counts as a first run and Splash shows the privacy
        // dialog.
        SplashActivity splash = launch();
        View dialog = privacyDialog(splash);
        assertTrue(text(dialog, R.id.text_brief_policy).contains("《用户协议》和《隐私政策》"));
        // Agreeing before the box is ticked only shows a toast; the open-times count stays at 0.
        click(dialog, R.id.text_agree);
        assertEquals("请先勾选隐私政策~", ShadowToast.getTextOfLatestToast());
        assertEquals(0, SPUtils.getInt(app, "key_privacy_policy_open_times", 0));

        // Tapping the row ticks the box, so the next agree is accepted and the count becomes 1.
        click(dialog, R.id.agree_ll);
        click(dialog, R.id.text_agree);
        assertEquals(1, SPUtils.getInt(app, "key_privacy_policy_open_times", 0));
        // The jump to Home is not immediate, so the looper runs for 100 ms before the queue is
        // read.
        idle(100);
        assertEquals(HomeActivity.class.getName(), next().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void tickingTheBoxItselfThenAgreeingOpensHome() {
        SplashActivity splash = launch();
        View dialog = privacyDialog(splash);
        click(dialog, R.id.agree_icon); // the tick, not the row around it
        click(dialog, R.id.text_agree);
        assertFalse("agreeing was refused", ShadowToast.showedToast("请先勾选隐私政策~"));
        assertEquals(1, SPUtils.getInt(app, "key_privacy_policy_open_times", 0));
        idle(100);
        assertEquals(HomeActivity.class.getName(), next().getComponent().getClassName());
    }

    @Test
    public void refusingShowsTheNoticeAndLaterLaunchesSkipTheDialog() {
        // Refusing swaps the dialog's texts for the refusal notice, and tapping the agree button
        // (now "返回授权") restores the original wording.
        View dialog = privacyDialog(launch());
        click(dialog, R.id.text_disagree);
        assertEquals("您需要同意《用户隐私政策》,才能继续使用我们的服务。", text(dialog, R.id.text_brief_policy));
        assertEquals("返回授权", text(dialog, R.id.text_agree));
        assertEquals("狠心离去", text(dialog, R.id.text_disagree));
        click(dialog, R.id.text_agree);
        assertEquals("同意", text(dialog, R.id.text_agree));
        assertTrue(text(dialog, R.id.text_brief_policy).contains("《隐私政策》"));

        // With consent stored, a second launch finds no dialog fragment by its tag and goes
        // straight on to Home.
        consent();
        SplashActivity again = launch();
        assertNull(again.getSupportFragmentManager().findFragmentByTag("PrivacyPolicyDialogFragment"));
        idle(100);
        assertEquals(HomeActivity.class.getName(), next().getComponent().getClassName());
    }

    // ---- The splash ad from the server ----

    @Test
    public void splashAdCountsDownCanBeSkippedOrTappedToItsActivity() {
        SplashActivity splash = splashWithAd("1501");
        assertEquals(View.VISIBLE, splash.findViewById(R.id.adv_img).getVisibility());
        // substring(3) drops the three-character prefix "跳过 "; for example "跳过 5" gives 5, and
        // after one second the label should read "跳过 4".
        int left = Integer.parseInt(text(splash, R.id.end_time).substring(3)); // "跳过 n", a tick a second
        idle(1000);
        assertEquals("跳过 " + (left - 1), text(splash, R.id.end_time));
        // Tapping the countdown skips the rest of the ad and opens Home.
        click(splash, R.id.end_time);
        idle(10);
        assertEquals(HomeActivity.class.getName(), next().getComponent().getClassName());

        // The ad is still cached and running, so a fresh launch shows it again; this time the
        // image is tapped.
        splash = launch();
        click(splash, R.id.adv_img);
        Intent detail = next();
        assertEquals(DetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("301", detail.getStringExtra("act_id"));
        assertEquals(6, detail.getIntExtra("origin", 0));
        // Four seconds is longer than the countdown; next() returning null proves no Home start
        // was queued after the tap.
        idle(4000);
        assertNull("the tap cancels the jump to Home", next());
    }

    @Test
    public void splashAdOpensItsWebPageOrOutsideLink() {
        SPUtils.putString(app, "home_city_code", "1100");
        // For a guest, the web page URL gets version, mobile and user_id=0 added to the ad's own
        // query.
        click(splashWithAd("1502"), R.id.adv_img);
        Intent page = next();
        assertEquals(MyBoxActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("http://www.family-outings.example/weekend/view/theme/theme.php?id=9&version=311&mobile=105&user_id=0",
                page.getStringExtra("url"));

        // Ad 1511 leaves the app: an ACTION_VIEW intent carrying the ad's custom-scheme link, with
        // no component set.
        click(splashWithAd("1511"), R.id.adv_img);
        Intent outside = next();
        assertEquals(Intent.ACTION_VIEW, outside.getAction());
        assertEquals("openapp.jdmobile://virtual?params=sku-100", outside.getDataString());
    }

    // ---- The five tabs ----

    @Test
    public void tabsTwoToFiveAndPublishSendAGuestToLogin() {
        consent();
        HomeActivity home = home(null);
        // The four tabs after the first, then the publish button; for a guest each one starts
        // LoginActivity for a result with request code 1001.
        for (int tab : new int[]{R.id.ll_home2, R.id.ll_home6, R.id.ll_home5, R.id.ll_home4, R.id.ll_home_add}) {
            click(home, tab);
            ShadowActivity.IntentForResult login = shadowOf(home).getNextStartedActivityForResult();
            assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());
            assertEquals(1001, login.requestCode);
        }
        // No tab switch happens for a guest, so the pager stays on item 0.
        assertEquals(0, ((ViewPager) home.findViewById(R.id.vp_viewpager)).getCurrentItem());
        // All server calls are allowed to finish and their answers delivered before the toast
        // check, so a late error would be seen.
        TestApp.waitFor(TestApp::callsDone);
        idle(0);
        assertFalse(ShadowToast.showedToast("网络错误~")); // the Messages tab asks at Home's start: a guest has no messages
    }

    @Test
    public void aLoggedInUserMovesBetweenTheTabsAndSeesUnreadMessages() {
        consent();
        TestApp.login("13800000001");
        HomeActivity home = home(null);
        ViewPager pager = home.findViewById(R.id.vp_viewpager);
        // Pairs of tab view id and the pager index it should select; the order ends on the first
        // tab, index 0.
        int[][] tabs = {{R.id.ll_home2, 1}, {R.id.ll_home6, 2}, {R.id.ll_home5, 3}, {R.id.ll_home4, 4}, {R.id.ll_home1, 0}};
        for (int[] tab : tabs) {
            click(home, tab[0]);
            assertEquals(tab[1], pager.getCurrentItem());
        }
        // The unread count arrives from the server, so the test waits until the red dot is visible
        // and reads "2".
        TestApp.waitFor(() -> home.findViewById(R.id.red_dot5).getVisibility() == View.VISIBLE && "2".equals(text(home, R.id.red_dot5)));
        assertEquals("2", text(home, R.id.red_dot5));
        // A logged-in user's publish tap opens EditPostV2 for a result with comment_type 4.
        click(home, R.id.ll_home_add);
        Intent publish = shadowOf(home).getNextStartedActivityForResult().intent;
        assertEquals(EditPostV2.class.getName(), publish.getComponent().getClassName());
        assertEquals(4, publish.getIntExtra("comment_type", 0));
    }

    // ---- A push notification's click ----

    @Test
    public void aPushClickOpensHomeThenItsPage() {
        consent();
        // Push type 5 with an id starts Home first and then the activity detail with origin 3, and
        // the push activity finishes itself.
        DealWithUmengActivity push = push("{\"push_type\":\"5\",\"push_id\":\"301\",\"push_url\":\"\"}");
        assertEquals(HomeActivity.class.getName(), next().getComponent().getClassName());
        Intent detail = next();
        assertEquals(DetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("301", detail.getStringExtra("act_id"));
        assertEquals(3, detail.getIntExtra("origin", 0));
        assertTrue(push.isFinishing());
        assertEquals(1, SPUtils.getInt(app, "from_push", 0));

        // Push type 3 carries a URL: the first start (Home) is skipped, and the second carries the
        // URL with the guest's query values added.
        push("{\"push_type\":\"3\",\"push_id\":\"\",\"push_url\":\"http://www.family-outings.example/weekend/view/help.php\"}");
        next();
        assertEquals("http://www.family-outings.example/weekend/view/help.php?mobile=105&city_id=0&user_id=0&qq_id=0&version=311",
                next().getStringExtra("url"));
    }

    // ---- A deep link ----

    @Test
    public void aDeepLinkOpensItsPageThroughHome() {
        consent();
        // The link is resolved through the manifest to DealWithOutsideActivity, which starts Home
        // for a result; Home, built with that intent, starts the detail page and finishes.
        DealWithOutsideActivity outside = outside("babyweekend://open?push_type=5&push_id=301");
        ShadowActivity.IntentForResult toHome = shadowOf(outside).getNextStartedActivityForResult();
        assertEquals(HomeActivity.class.getName(), toHome.intent.getComponent().getClassName());
        HomeActivity home = home(toHome.intent);
        Intent detail = nextOf(DetailActivity.class);
        assertEquals("301", detail.getStringExtra("act_id"));
        assertTrue(home.isFinishing());

        // Feeding the cancelled result back finishes the outside activity; for a guest no new Home
        // start follows.
        shadowOf(outside).receiveResult(toHome.intent, Activity.RESULT_CANCELED, null);
        assertTrue(outside.isFinishing());
        assertNoneOf(HomeActivity.class); // a guest is not sent back to Home
    }

    @Test
    public void otherLinksGoThroughAppActionHelperAndALoggedInUserReturnsHome() {
        consent();
        TestApp.login("13800000001");
        // The target URL is encoded so its own "://" and "/" survive inside the url parameter.
        String link = "babyweekend://open?url=" + Uri.encode("http://www.family-outings.example/weekend/view/help.php");
        DealWithOutsideActivity outside = outside(link);
        ShadowActivity.IntentForResult toHome = shadowOf(outside).getNextStartedActivityForResult();
        home(toHome.intent);
        Intent page = nextOf(MyBoxActivity.class);
        // Logged in, the added query carries the user's id 1001 and city 40000 instead of the
        // guest's zeros.
        assertEquals("http://www.family-outings.example/weekend/view/help.php?mobile=105&city_id=40000&user_id=1001&qq_id=&version=311",
                page.getStringExtra("url"));

        // For a logged-in user the cancelled result from Home leads to Home being started again.
        shadowOf(outside).receiveResult(toHome.intent, Activity.RESULT_CANCELED, null);
        assertNotNull(nextOf(HomeActivity.class));
        assertTrue(outside.isFinishing());
    }

    // ---- WeChat's "open app" from a mini program ----

    @Test
    public void weChatsOpenAppRequestOpensTheAppAndItsPage() {
        // The extInfo query selects the target: type 5 with id 301 opens the activity detail,
        // reached through Splash, with origin 30 and order_from "微信".
        WXEntryActivity entry = fromWeChat("type=5&id=301&url=");
        assertEquals(SplashActivity.class.getName(), next().getComponent().getClassName());
        Intent detail = next();
        assertEquals(DetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("301", detail.getStringExtra("act_id"));
        assertEquals(30, detail.getIntExtra("origin", 0));
        assertEquals("微信", detail.getStringExtra("order_from"));
        assertTrue(entry.isFinishing());

        // a store (type 11) and an institution (type 12), started from the application like the others
        fromWeChat("type=11&id=201&url=");
        assertEquals(SplashActivity.class.getName(), next().getComponent().getClassName());
        // The store screen reads store_id as an int, while the institution screen reads it as a
        // string.
        assertEquals(201, nextOf(StoreDetailActivity.class).getIntExtra("store_id", 0));
        fromWeChat("type=12&id=261&url=");
        assertEquals(SplashActivity.class.getName(), next().getComponent().getClassName());
        assertEquals("261", nextOf(TenantDetailActivity.class).getStringExtra("store_id"));
    }

    /** WeChat's ShowMessageFromWX request with this extInfo, through the SDK's message channel to WXEntryActivity. */
    private WXEntryActivity fromWeChat(String extInfo) {
        ShowMessageFromWX.Req req = new ShowMessageFromWX.Req();
        WXAppExtendObject ext = new WXAppExtendObject();
        ext.extInfo = extInfo;
        req.message = new WXMediaMessage(ext);
        // transaction is set before toBundle so the serialized request carries it.
        req.transaction = "wx1";
        Bundle bundle = new Bundle();
        // toBundle writes the request's fields as extras, which putExtras then copies into the
        // intent.
        req.toBundle(bundle);
        // The content string, SDK version and package name are passed both as their own extras and
        // as the checksum call's arguments, so both places get identical values.
        String content = "weixin://sendreq?appid=";
        int sdk = 0x27000D00;
        Intent intent = new Intent(app, WXEntryActivity.class).putExtras(bundle)
                .putExtra("wx_token_key", "com.tencent.mm.openapi.token")
                .putExtra("_mmessage_content", content)
                .putExtra("_mmessage_sdkVersion", sdk)
                .putExtra("_mmessage_appPackage", "com.tencent.mm")
                .putExtra("_mmessage_checksum", com.tencent.mm.opensdk.channel.a.a.a(content, sdk, "com.tencent.mm"));
        // setup() runs the lifecycle through resume, so the entry activity handles the request
        // before this returns.
        return Robolectric.buildActivity(WXEntryActivity.class, intent).setup().get();
    }

    // ---- Home's notices and pop-ups ----

    @Test
    public void homeShowsTheCitysNoticeOnceAndItsTapOpensThePage() {
        consent();
        // City 40000 is the city whose notice the server holds.
        SPUtils.putString(app, "home_city_code", "40000");
        home(null);
        Intent shown = nextOf(NotificationActivity.class);
        // Robolectric only records the start, so the notice is built from the captured intent to
        // inspect it.
        NotificationActivity notice = Robolectric.buildActivity(NotificationActivity.class, shown).setup().get();
        idle(100);
        assertEquals("玄武湖亲子划船开售啦", text(notice, R.id.text_title));
        View card = notice.findViewById(R.id.content);
        int[] at = new int[2];
        card.getLocationInWindow(at);
        // The touch is 10 px in from the card's left edge and 2 px above its bottom; the notice
        // must stay open.
        long t = SystemClock.uptimeMillis(); // a touch on the card's lower edge is inside it
        notice.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, at[0] + 10, at[1] + card.getHeight() - 2, 0));
        assertFalse(notice.isFinishing());
        assertEquals("去看看", text(notice, R.id.text_button));
        click(notice, R.id.content);
        assertEquals("301", nextOf(DetailActivity.class).getStringExtra("act_id"));
        Db db = TestApp.server().data();
        // The tap is reported to the server asynchronously, so the test waits until a click record
        // for notice 1601 appears.
        TestApp.waitFor(() -> db.first("notify_clicks", c -> "1601".equals(c.getString("target_id"))) != null);

        // A second Home start must not show notice 1601 again; after 500 ms the server still
        // counts one showing.
        home(null);
        idle(500);
        assertEquals("a notice is shown once", 1, db.count("notice_shown", n -> "1601".equals(n.getString("notice_id"))));
    }

    @Test
    public void homeShowsTheRecommendedPopUpAndTheCouponPack() {
        consent();
        SPUtils.putString(app, "home_city_code", "40000");
        HomeActivity home = home(null);
        // The pop-up's fields are filled from a server answer, so the test waits until the box is
        // visible and the sold text is set.
        TestApp.waitFor(() -> home.findViewById(R.id.fast_box).getVisibility() == View.VISIBLE && text(home, R.id.pop_sold).length() > 0);
        assertEquals("儿童剧《小王子》", text(home, R.id.pop_title));
        assertEquals("紫金大剧院", text(home, R.id.pop_store_name));
        assertEquals("120", text(home, R.id.pop_price));
        assertEquals("已售59", text(home, R.id.pop_sold));

        Intent pack = nextOf(ExpansionActivity.class);
        // The coupon pack opens as its own activity, so it too is built from its recorded intent.
        ExpansionActivity expansion = Robolectric.buildActivity(ExpansionActivity.class, pack).setup().get();
        assertEquals("新人券包", text(expansion, R.id.new_coupon_name));
        assertEquals("50", text(expansion, R.id.new_price));
        // The pack's button opens the coupon page in MyBoxActivity and closes the pack.
        click(expansion, R.id.btn);
        assertEquals("http://www.family-outings.example/weekend/view/coupon_pack.php?id=601", nextOf(MyBoxActivity.class).getStringExtra("url"));
        assertTrue(expansion.isFinishing());

        // The pop-up's button opens act 302 with origin 36 and hides the box; a stats record with
        // origin_id 1701 is then awaited on the server.
        click(home, R.id.pop_btn);
        Intent detail = nextOf(DetailActivity.class);
        assertEquals("302", detail.getStringExtra("act_id"));
        assertEquals(36, detail.getIntExtra("origin", 0));
        assertEquals(View.GONE, home.findViewById(R.id.fast_box).getVisibility());
        Db db = TestApp.server().data();
        TestApp.waitFor(() -> db.first("stats", s -> "1701".equals(s.getString("origin_id"))) != null);
    }

    @Test
    public void aPopUpAlreadyShownOnThisPhoneIsNotShownAgainButTheCouponPackStillIs() {
        consent();
        SPUtils.putString(app, "home_city_code", "40000");
        SPUtils.putString(app, "home_recommend_toast_act_id", "302"); // shown here before, e.g. to the guest
        HomeActivity home = home(null);
        Intent pack = nextOf(ExpansionActivity.class);
        // The pack's data travels as a JSON string in the expandData extra, parsed here with
        // fastjson.
        assertEquals("新人券包", JSONObject.parseObject(pack.getStringExtra("expandData")).getString("name"));
        assertEquals(View.GONE, home.findViewById(R.id.fast_box).getVisibility());
        // The stored act id is left as it was after the skipped pop-up.
        assertEquals("302", SPUtils.getString(app, "home_recommend_toast_act_id", ""));
    }

    @Test
    public void aCopiedShareCodeOpensTheGlobalPopUp() {
        consent();
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        // Clipboard text holding a share code between "¥" signs; Home reads it on start and opens
        // the global pop-up.
        clipboard.setPrimaryClip(ClipData.newPlainText("share", "¥WK301¥ 打开亲子周末看看"));
        home(null);
        Intent shown = nextOf(GlobalPopActivity.class);
        GlobalPopActivity pop = Robolectric.buildActivity(GlobalPopActivity.class, shown).setup().get();
        assertEquals("玄武湖亲子划船半日游", text(pop, R.id.pop_title));
        assertEquals("99", text(pop, R.id.pop_price));
        click(pop, R.id.pop_btn);
        assertEquals("301", nextOf(DetailActivity.class).getStringExtra("act_id"));
        assertTrue(pop.isFinishing());
        // After the pop-up's button is used, the application flags the clipboard for clearing.
        assertTrue(MyApplication.scheduleClearPasteboard);
    }

    // ---- The new-version notice ----

    @Test
    public void aNewerVersionIsAnnouncedOnceAndLeadsToTheDownload() {
        MyApplication.checkVersionLock = false; // a new process: the version check is not locked yet
        consent();
        home(null);
        Intent notice = nextOf(AutoUpdateActivity.class);
        AutoUpdateActivity update = Robolectric.buildActivity(AutoUpdateActivity.class, notice).setup().get();
        // Only the text survives once the tip's HTML markup is rendered.
        assertEquals("1. 新增会员专享价 2. 优化下单流程", text(update, R.id.content)); // the tip is HTML
        click(update, R.id.ok_btn);
        Intent download = next();
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        assertEquals("https://www.family-app.example/weekend/cashier/down/babyweekend.php", download.getDataString());
        assertTrue(update.isFinishing());
        // The announced server version, 320, is stored after the user accepts the download.
        assertEquals(320, SPUtils.getInt(app, "server_version", 0));

        // The lock is reset again and earlier starts are drained, so only a second announcement
        // would show up in the queue.
        MyApplication.checkVersionLock = false;
        drain();
        home(null);
        idle(1500);
        assertNoneOf(AutoUpdateActivity.class);
    }

    // ---- helpers ----

    /** Consent given in an earlier run, and what MyApplication.onCreate then sets up at the start of this one. */
    private void consent() {
        // Open times of 1 is what the privacy dialog's agree button stores, and launch() then
        // skips the dialog.
        SPUtils.putInt(app, "key_privacy_policy_open_times", 1);
        ((MyApplication) app).initUmeng(app);
        LoginRouterSinceV253.initialize(app);
    }

    /** The app started as the launcher starts it. */
    private SplashActivity launch() {
        // The launch intent comes from the package manager, so Splash receives the same intent a
        // launcher would send.
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
    }

    private static View privacyDialog(SplashActivity splash) {
        // The dialog is found by the tag Splash gives it; it must exist for the caller to click in
        // it.
        DialogFragment d = (DialogFragment) splash.getSupportFragmentManager().findFragmentByTag("PrivacyPolicyDialogFragment");
        assertNotNull(d);
        // The dialog has its own window, so its views are searched from that window's decor view,
        // not the activity's.
        return d.getDialog().getWindow().getDecorView();
    }

    /** An earlier run's Home cached the server's splash ad (the only one running now), then the app is launched again. */
    private SplashActivity splashWithAd(String id) {
        consent();
        for (JSONObject ad : TestApp.server().data().all("ads")) {
            // The chosen ad gets a large end time and every other ad gets 1, so only the chosen
            // one counts as running.
            ad.put("end_time", id.equals(ad.getString("id")) ? 2082758400L : 1L);
        }
        // An earlier Home run fetches the ad list and downloads the running ad's image into the
        // external files directory.
        ActivityController<HomeActivity> earlier = Robolectric.buildActivity(HomeActivity.class).setup();
        File ad = new File(app.getExternalFilesDir(null), "babyweekend/ad/baby_wel_adv_img_" + id);
        TestApp.waitFor(() -> ad.exists() && TestApp.callsDone()); // all its answers in
        // The earlier Home is torn down, and its starts are drained so the tests see only what the
        // new launch starts.
        earlier.pause().stop().destroy();
        drain();
        SplashActivity splash = launch();
        // idle(0) runs work already posted by the launch without moving the clock, so the ad is on
        // screen on return.
        idle(0);
        return splash;
    }

    /** HomeActivity started with this intent (null: as Splash starts it), its window focused. */
    private HomeActivity home(Intent intent) {
        // A null intent means buildActivity's default intent, the one Splash's plain start would
        // give.
        ActivityController<HomeActivity> c = intent == null ? Robolectric.buildActivity(HomeActivity.class)
                : Robolectric.buildActivity(HomeActivity.class, intent);
        // setup() runs create through resume, and the window is then reported as focused.
        return c.setup().windowFocusChanged(true).get();
    }

    private DealWithUmengActivity push(String extra) {
        // extra is inserted raw as the "extra" member, so it must itself be a JSON object literal.
        String body = "{\"display_type\":\"notification\",\"body\":{\"title\":\"周末去哪儿\",\"text\":\"新活动上线\","
                + "\"after_open\":\"go_custom\"},\"extra\":" + extra + "}";
        Intent click = new Intent(app, DealWithUmengActivity.class).putExtra("body", body);
        DealWithUmengActivity a = Robolectric.buildActivity(DealWithUmengActivity.class, click).setup().get();
        idle(0);
        return a;
    }

    /** A VIEW intent for the link, sent where the manifest's intent filters send it. */
    private DealWithOutsideActivity outside(String link) {
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        // The manifest's filters pick the receiver; it must be DealWithOutsideActivity, and the
        // intent is then made explicit so it is built with that class.
        String target = app.getPackageManager().resolveActivity(view, 0).activityInfo.name;
        assertEquals(DealWithOutsideActivity.class.getName(), target);
        view.setClassName(app, target);
        return Robolectric.buildActivity(DealWithOutsideActivity.class, view).setup().get();
    }

    /** The oldest started activity not looked at yet, or null. */
    private Intent next() {
        poll();
        // Each call consumes one entry; once the queue is empty it returns null instead of
        // failing.
        return started.isEmpty() ? null : started.remove(0);
    }

    /** The next started activity of this class (others started before it are passed over), waiting for the network. */
    private Intent nextOf(Class<? extends Activity> cls) {
        TestApp.waitFor(() -> {
            poll();
            // Entries of other classes at the front are dropped; for example, with [Home, Detail]
            // queued, nextOf(Detail) drops Home and returns Detail.
            while (!started.isEmpty() && !isOf(started.get(0), cls)) {
                started.remove(0);
            }
            return !started.isEmpty();
        });
        // The waitFor condition only passes with a matching entry at the front, so this removal
        // returns it.
        return started.remove(0);
    }

    private void assertNoneOf(Class<? extends Activity> cls) {
        // Only checks the queue and removes nothing, so later reads still see these starts.
        poll();
        for (Intent i : started) {
            assertFalse(isOf(i, cls));
        }
    }

    private void drain() {
        poll();
        started.clear();
    }

    /** Robolectric gives the newest start first: keep them oldest first. */
    private void poll() {
        List<Intent> newest = new ArrayList<>();
        Intent i;
        // Each call returns the newest remaining start. Inserting at index 0 restores the order:
        // starts A then B come back as B, A and end up as [A, B], after the older queue entries.
        while ((i = shadowOf(app).getNextStartedActivity()) != null) {
            newest.add(0, i);
        }
        started.addAll(newest);
    }

    private static boolean isOf(Intent i, Class<?> cls) {
        // Intents without a component, such as outside ACTION_VIEW links, never match a class.
        return i.getComponent() != null && cls.getName().equals(i.getComponent().getClassName());
    }

    /** Runs the main looper for this much of the app's time. */
    private static void idle(long ms) {
        // idleFor moves the looper clock forward and runs every task that falls due within that
        // time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        // Runs work the click posted, without moving the clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void click(View root, int id) {
        root.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(Activity a, int id) {
        // Throws ClassCastException if the view with this id is not a TextView.
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
