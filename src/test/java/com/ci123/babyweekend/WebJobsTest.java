package com.ci123.babyweekend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.alibaba.fastjson.JSONObject;
import com.ci123.babyweekend.coupon.CouponActivity;
import com.ci123.babyweekend.home.WelfareFragment;
import com.ci123.babyweekend.sign.FishballActivity;
import com.ci123.babyweekend.tenant.TenantDetailActivity;
import com.ci123.babyweekend.util.CheckInHelper;
import com.ci123.babyweekend.util.SPUtils;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMMin;
import com.umeng.socialize.media.UMWeb;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.URLEncoder;
import java.util.Calendar;

/** P10: web pages in the app, the JS bridge, sharing, other apps, welfare sign-in, the check-in reminder. */
@RunWith(RobolectricTestRunner.class)
public class WebJobsTest {
    private static final String PAGE = "http://www.app-host.example/weekend/view/topic.php?id=5";

    @Before
    public void setUp() throws Exception {
        TestApp.startServer("p10");
    }

    @After
    public void tearDown() {
        TestApp.stopServer();
    }

    // ---- J63: a web page inside the app ----

    @Test
    public void aPageOpensWithTheUsersParamsAndItsCommentBarAndAddressPickerAnswerThePage() throws Exception {
        TestApp.login("13800000001");
        MyBoxActivity a = box(PAGE);
        WebView web = a.findViewById(R.id.webview);
        String loaded = shadowOf(web).getLastLoadedUrl();
        assertTrue(loaded, loaded.startsWith(PAGE + "&mobile=") && loaded.contains("&user_id=1001&"));

        call(web, "showInputView", URLEncoder.encode("{\"placeholder\":\"说点什么\",\"button\":\"评论\",\"sendClick\":\"sendClick\"}", "UTF-8"));
        idle();
        assertEquals(View.VISIBLE, a.findViewById(R.id.input_box).getVisibility());
        EditText input = a.findViewById(R.id.edt_to_ask);
        assertEquals("说点什么", input.getHint().toString());
        assertEquals("评论", ((TextView) a.findViewById(R.id.send)).getText().toString());
        input.setText("宝宝很喜欢");
        a.findViewById(R.id.send).performClick();
        assertEquals("javascript:sendClick(\"宝宝很喜欢\")", shadowOf(web).getLastLoadedUrl());
        assertEquals("", input.getText().toString());

        call(web, "selectAddress");
        idle();
        Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(UserAddressListActivity.class.getName(), pick.getComponent().getClassName());
        assertEquals("web_select", pick.getStringExtra("from"));
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("data", "{\"id\":\"7\"}"));
        assertEquals("javascript:setAddress('{\"id\":\"7\"}')", shadowOf(web).getLastLoadedUrl());
    }

    // ---- J63: the nav bar, page info, the comment bar, media and calls ----

    // ---- J64: the page drives the app ----

    @Test
    public void theBridgeOpensItemsAndStoresAndSendsGuestsToLogIn() throws Exception {
        MyBoxActivity a = box(PAGE);
        WebView web = a.findViewById(R.id.webview);
        call(web, "openItem", "351");
        idle();
        Intent item = shadowOf(a).getNextStartedActivity();
        assertEquals(DetailActivity.class.getName(), item.getComponent().getClassName());
        assertEquals("351", item.getStringExtra("act_id"));
        assertEquals(19, item.getIntExtra("origin", 0));
        call(web, "openStore", "261", "7");
        idle();
        Intent store = shadowOf(a).getNextStartedActivity();
        assertEquals(TenantDetailActivity.class.getName(), store.getComponent().getClassName());
        assertEquals("261", store.getStringExtra("store_id"));

        call(web, "checkLogin", "http://www.app-host.example/weekend/view/back.php");
        idle();
        Intent login = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals("http://www.app-host.example/weekend/view/back.php", SPUtils.getString(a, "web_back_url", ""));
    }

    // ---- J64: screens the page opens ----

    @Test
    public void thePageOpensTheUsersScreensAndRefreshesTheCachedProfile() {
        TestApp.login("13800000001");
        MyBoxActivity a = box(PAGE);
        WebView web = a.findViewById(R.id.webview);
        for (String m : new String[] {"openAddress", "openMyWallet", "openFishball", "openCoupon", "openLetter"}) {
            call(web, m);
        }
        idle(); // the newest screen comes first
        assertEquals(1, next(a, MessageCenterActivity.class).getIntExtra("open_type", 0));
        next(a, CouponActivity.class);
        assertTrue(next(a, MyBoxActivity.class).getStringExtra("url").contains("/weekend/view/fishball/signin_2021_v2.php?bwfull=1&"));
        String wallet = next(a, MyBoxActivity.class).getStringExtra("url");
        assertTrue(wallet, wallet.contains("/weekend/view/babyWallet.php?") && wallet.contains("user_id=1001"));
        assertEquals("web_open", next(a, UserAddressListActivity.class).getStringExtra("from"));
        call(web, "bindPhone");
        idle();
        ShadowActivity.IntentForResult bind = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(RegisterActivity.class.getName(), bind.intent.getComponent().getClassName());
        assertEquals(1003, bind.requestCode);
        assertEquals(1, bind.intent.getIntExtra("type", 0));

        JSONObject me = TestApp.server().data().user("1001");
        me.put("nickname", "小鱼的妈妈");
        me.put("is_vip", 0);
        call(web, "updateUserInfo");
        TestApp.waitFor(() -> SPUtils.getInt(a, "key_is_vip", -1) == 0); // the last value it stores
        assertEquals("小鱼的妈妈", SPUtils.getString(a, "nickname", ""));
        assertEquals("m1001", SPUtils.getString(a, "mix_id", ""));
        assertEquals("1", SPUtils.getString(a, "mobile_state", ""));
    }

    @Test
    public void thePageOpensAStoreAnOrderTheOrderFormAndAnItemInsteadOfItself() throws Exception {
        MyBoxActivity a = box(PAGE);
        WebView web = a.findViewById(R.id.webview);
        call(web, "openBusiness", "201");
        call(web, "openOrder", URLEncoder.encode("{\"order_id\":\"9001\",\"act_id\":\"301\"}", "UTF-8"));
        String form = "{\"act_id\":\"301\",\"store_id\":\"201\",\"ticket_id\":3,\"date_id\":\"12\"}";
        call(web, "openSubmitOrder", URLEncoder.encode(form, "UTF-8"));
        idle(); // the newest screen comes first: the store's (started on the next turn of the loop)
        Intent store = next(a, StoreDetailActivity.class);
        assertEquals(201, store.getIntExtra("store_id", 0));
        assertEquals(17, store.getIntExtra("origin", 0));
        Intent submit = next(a, OrderSubmitActivityV253.class);
        assertEquals(1, submit.getIntExtra("web_strip", 0));
        org.json.JSONObject data = new org.json.JSONObject(submit.getStringExtra("orderDetailData"));
        assertEquals("301", data.getString("act_id"));
        assertEquals(3, data.getInt("ticket_id"));
        Intent order = next(a, OrderDetailActivity.class);
        assertEquals("9001", order.getStringExtra("pay_id"));
        assertEquals("301", order.getStringExtra("act_id"));
        assertFalse(a.isFinishing());

        call(web, "openItemAndClose", "302");
        idle();
        assertEquals("302", next(a, DetailActivity.class).getStringExtra("act_id"));
        assertTrue(a.isFinishing());
    }

    @Test
    public void bookingACourseAsksGuestsToLogInThenBooksWithThePhoneInTheGiftDialog() {
        String course = "http://www.app-host.example/weekend/view/store/course.php?id=571";
        MyBoxActivity guest = box(course);
        call(guest.findViewById(R.id.webview), "bookCourse", "271");
        idle();
        assertEquals(1, next(guest, LoginActivity.class).getIntExtra("third_show", 0));

        TestApp.login("13800000001");
        MyBoxActivity a = box(course);
        TestApp.waitFor(() -> a.prizeObj != null);
        call(a.findViewById(R.id.webview), "bookCourse", "271");
        idle();
        Dialog d = ShadowDialog.getLatestDialog();
        LinearLayout gifts = d.findViewById(R.id.ll_gift_content);
        assertEquals(1, gifts.getChildCount()); // only the gift for booking
        assertEquals("预约送体验课一节", ((TextView) gifts.getChildAt(0).findViewById(R.id.tv_tenant_gift_dingdan)).getText().toString());
        EditText phone = d.findViewById(R.id.et_phone);
        assertEquals("13800000001", phone.getText().toString());
        phone.setText("13900000009");
        d.findViewById(R.id.bt_yuyue).performClick();
        TestApp.waitFor(() -> !d.isShowing());
        JSONObject booked = TestApp.server().data().first("store_subscribes", b -> "271".equals(b.getString("store_id")));
        assertEquals("1001", booked.getString("user_id"));
        assertEquals("13900000009", booked.getString("tel"));
        assertEquals("571", booked.getString("course_id"));
        String giftPage = next(a, MyBoxActivity.class).getStringExtra("url");
        assertTrue(giftPage, giftPage.contains("/weekend/view/store/subscribe_gift.php?id=" + booked.getString("id") + "&") && giftPage.contains("user_id=1001"));
    }

    @Test
    public void theDetailAndFishballPagesBridgeCallsTheStoreAndReloadsTheFishballs() {
        TestApp.login("13800000001");
        Intent detail = new Intent(RuntimeEnvironment.getApplication(), DetailActivity.class).putExtra("act_id", "301").putExtra("act_type", 3);
        DetailActivity d = Robolectric.buildActivity(DetailActivity.class, detail).setup().get();
        WebView content = d.findViewById(R.id.content_view).findViewById(R.id.web_view);
        call(content, "callTelephone", "025-80000001", "201");
        Intent dial = shadowOf(d).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:025-80000001", dial.getDataString());
        TestApp.waitFor(() -> TestApp.server().data().first("store_calls", c -> "201".equals(c.getString("store_id"))) != null);

        FishballActivity f = Robolectric.buildActivity(FishballActivity.class, new Intent(d, FishballActivity.class)).setup().get();
        TextView balls = f.findViewById(R.id.fish_num);
        TestApp.waitFor(() -> "120".equals(balls.getText().toString()));
        TestApp.server().data().user("1001").put("fish_ball", "150");
        call(f.findViewById(R.id.webview).findViewById(R.id.web_view), "reloadFishball");
        TestApp.waitFor(() -> "150".equals(balls.getText().toString()));
    }

    /** The next screen started, which must be of the given class. */
    private static Intent next(Activity a, Class<?> screen) {
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(screen.getName(), i.getComponent().getClassName());
        return i;
    }

    @Test
    public void logoutFromThePageClearsTheSessionAndGoesHome() {
        TestApp.login("13800000001");
        MyBoxActivity a = box(PAGE);
        WebView web = a.findViewById(R.id.webview);
        call(web, "checkLogin", "http://www.app-host.example/weekend/view/back.php");
        idle();
        assertNull(shadowOf(a).getNextStartedActivity());
        assertEquals("您已登录，无需重复操作", ShadowToast.getTextOfLatestToast());
        call(web, "logout");
        idle();
        assertEquals("", SPUtils.getString(a, "user_id", ""));
        TestApp.waitFor(() -> TestApp.server().data().first("web_sessions", x -> "1001".equals(x.getString("user_id"))) == null);
        Intent home = shadowOf(a).getNextStartedActivity();
        assertEquals("com.ci123.babyweekend.home.HomeActivity", home.getComponent().getClassName());
        assertTrue(a.isFinishing());
    }

    // ---- J63/J64: uploads, scan and the store picker ----

    // ---- J65: share ----

    @Test
    public void sharesHandTheLinkOrMiniProgramToTheShareSdk() throws Exception {
        MyBoxActivity a = box(PAGE);
        WebView web = a.findViewById(R.id.webview);
        call(web, "shareToWXTimeLine", "亲子陶艺", "周末一起玩泥巴", "http://www.app-host.example/s/1", "http://www.app-host.example/files/act1.png", "");
        idle();
        assertEquals(SHARE_MEDIA.WEIXIN_CIRCLE, ShareAction.lastShared.platform);
        UMWeb link = (UMWeb) ShareAction.lastShared.media;
        assertEquals("http://www.app-host.example/s/1", field(link, "mText"));
        assertEquals("亲子陶艺", field(link, "title"));
        assertEquals("周末一起玩泥巴", field(link, "description"));
        call(web, "shareToQzone", "亲子陶艺", "", "http://www.app-host.example/s/1", "", "");
        idle();
        assertEquals(SHARE_MEDIA.QZONE, ShareAction.lastShared.platform);

        call(web, "shareMini", URLEncoder.encode("{\"title\":\"小程序\",\"content\":\"看看\",\"click\":\"http://www.app-host.example/m\","
                + "\"image\":\"http://www.app-host.example/files/act1.png\",\"page\":\"pages/act?url=http://a.example/x?id=1\",\"id\":\"gh_123\"}", "UTF-8"));
        idle();
        UMMin mini = (UMMin) ShareAction.lastShared.media;
        assertEquals(SHARE_MEDIA.WEIXIN, ShareAction.lastShared.platform);
        assertEquals("gh_123", field(mini, "userName"));
        assertEquals("pages/act?url=" + URLEncoder.encode("http://a.example/x?id=1", "UTF-8"), field(mini, "path"));
    }

    // ---- J65/J66: the share sheet, images, other apps, the home and community bridges ----

    // ---- J66: other apps ----

    @Test
    public void otherAppsAreReachedByTheRequestsTheCodeBuilds() throws Exception {
        MyBoxActivity a = box(PAGE);
        WebView web = a.findViewById(R.id.webview);
        call(web, "openLittleMarket", URLEncoder.encode("littlemarket://goods?id=3", "UTF-8"));
        idle();
        assertEquals("javascript:setLittleMarket('-1')", shadowOf(web).getLastLoadedUrl());
        PackageInfo market = new PackageInfo();
        market.packageName = "com.ci123.littlemarket";
        shadowOf(a.getPackageManager()).installPackage(market);
        call(web, "openLittleMarket", URLEncoder.encode("littlemarket://goods?id=3", "UTF-8"));
        idle();
        assertEquals("javascript:setLittleMarket('1')", shadowOf(web).getLastLoadedUrl());
        assertEquals(Uri.parse("littlemarket://goods?id=3"), shadowOf(a).getNextStartedActivity().getData());

        call(web, "makeScore");
        assertEquals("market://details?id=com.ci123.babyweekend", shadowOf(a).getNextStartedActivity().getDataString());

        call(web, "authTaobao", URLEncoder.encode("{\"url\":\"https://oauth.taobao.example/\"}", "UTF-8"));
        idle();
        assertEquals("初始化失败，无法进行淘宝授权登录", ShadowToast.getTextOfLatestToast());

        ShadowLog.clear();
        call(web, "openWXMini", URLEncoder.encode("{\"id\":\"gh_123\",\"page\":\"pages/index\",\"minitype\":0}", "UTF-8"));
        assertTrue(ShadowLog.getLogs().stream().anyMatch(l -> l.msg != null && l.msg.contains("sendReq")));
    }

    // ---- J67: sign-in and fishball rewards on the Welfare tab ----

    @Test
    public void welfareTabLoadsTheSignInPageWhoseBridgeSwitchesTheReminderAndBindsWechat() {
        TestApp.login("13800000001");
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        WelfareFragment.homeClick = true; // what HomeActivity's 福利 tab sets before showing it
        WelfareFragment f = WelfareFragment.newInstance();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, f).commitNow();
        WebView web = f.getView().findViewById(R.id.tbs_web_view);
        String loaded = shadowOf(web).getLastLoadedUrl();
        assertTrue(loaded, loaded.contains("/weekend/view/fishball/signin_2021_v2.php?bwfull=2&from=1&mobile=") && loaded.contains("&user_id=1001&"));

        SPUtils.putBoolean(host, "check_in", true);
        call(web, "getSignPushState");
        idle();
        assertEquals("javascript:setSignPushState('1')", shadowOf(web).getLastLoadedUrl());
        call(web, "changeSignPushState", 0);
        assertFalse(SPUtils.getBoolean(host, "check_in", true));
        call(web, "getSignPushState");
        idle();
        assertEquals("javascript:setSignPushState('0')", shadowOf(web).getLastLoadedUrl());

        call(web, "bindWechat");
        idle();
        assertEquals("绑定失败！", ShadowToast.getTextOfLatestToast());
    }

    // ---- J68: the daily check-in reminder ----

    @Test
    public void theReminderIsSetForElevenOFiveOnlyWhenSwitchedOnAndItsNotificationOpensSignIn() throws Exception {
        TestApp.login("13800000001");
        Context app = RuntimeEnvironment.getApplication();
        Field one = CheckInHelper.class.getDeclaredField("checkInHelper"); // a fresh process
        one.setAccessible(true);
        one.set(null, null);
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        SPUtils.putBoolean(app, "default_check_notification_open_one_shot", true);
        SPUtils.putBoolean(app, "check_in", false);
        ShadowLog.clear();
        CheckInHelper.getInstance().startCheckIn(); // as the home tab does when first built
        TestApp.waitFor(() -> ShadowLog.getLogsForTag("CheckInHelper").stream().anyMatch(l -> l.msg.startsWith("Observable")));
        idle();
        assertNull(shadowOf(alarms).peekNextScheduledAlarm());

        SPUtils.putBoolean(app, "check_in", true);
        CheckInHelper.getInstance().startCheckIn();
        TestApp.waitFor(() -> shadowOf(alarms).peekNextScheduledAlarm() != null);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).peekNextScheduledAlarm();
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarm.getTriggerAtMs());
        assertEquals(11, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(5, at.get(Calendar.MINUTE));

        alarm.operation.send();
        idle();
        Notification n = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1);
        assertEquals("每日签到", n.extras.getString(Notification.EXTRA_TITLE));
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(MyBoxActivity.class.getName(), open.getComponent().getClassName());
        assertTrue(open.getStringExtra("url").contains("/weekend/view/fishball/signin_2021_v2.php?bwfull=1&"));
    }

    // ---- helpers ----

    private static MyBoxActivity box(String url) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), MyBoxActivity.class).putExtra("url", url);
        return Robolectric.buildActivity(MyBoxActivity.class, i).setup().get();
    }

    /** Calls the page-facing method of the object the app registered under "posts", as a page does. */
    private static Object call(WebView web, String name, Object... args) {
        Object bridge = shadowOf(web).getJavascriptInterface("posts");
        for (Method m : bridge.getClass().getMethods()) {
            if (m.getName().equals(name) && m.getParameterCount() == args.length && m.isAnnotationPresent(JavascriptInterface.class)) {
                try {
                    m.setAccessible(true); // the web view reaches a private class's methods too
                    return m.invoke(bridge, args);
                } catch (IllegalArgumentException e) {
                    continue;
                } catch (ReflectiveOperationException e) {
                    throw new AssertionError(e.getCause() != null ? e.getCause() : e);
                }
            }
        }
        throw new AssertionError("no bridge method " + name);
    }

    private static Object field(Object o, String name) throws Exception {
        for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(o);
            } catch (NoSuchFieldException e) {
                // look in the super class
            }
        }
        throw new NoSuchFieldException(name);
    }

    private static void idle() {
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }
}
