package com.ci123.babyweekend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.ci123.babyweekend.application.MyApplication;
import com.ci123.babyweekend.home.HomeActivity;
import com.ci123.babyweekend.home.OrderActivity;
import com.ci123.babyweekend.home.WelfareFragment;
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
import org.robolectric.android.controller.ActivityController;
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
    public void theWelfareTabLoadsSignInWhoseBridgeSwitchesTheReminderBindsWechatAndOpensReviewsAndTheProfile() {
        TestApp.login("13800000001");
        HomeActivity home = launchHome().get();
        WebView web = welfareTab(home);
        String loaded = shadowOf(web).getLastLoadedUrl();
        assertTrue(loaded, loaded.contains("/weekend/view/fishball/signin_2021_v2.php?bwfull=2&from=1&mobile=") && loaded.contains("&user_id=1001&"));

        call(web, "getSignPushState"); // on by default since the first launch
        idle();
        assertEquals("javascript:setSignPushState('1')", shadowOf(web).getLastLoadedUrl());
        call(web, "changeSignPushState", 0);
        call(web, "getSignPushState");
        idle();
        assertEquals("javascript:setSignPushState('0')", shadowOf(web).getLastLoadedUrl());

        call(web, "bindWechat"); // the WeChat stand-in answers "app not installed"
        idle();
        assertEquals("绑定失败！", ShadowToast.getTextOfLatestToast());
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog && !ShadowDialog.getLatestDialog().isShowing());

        call(web, "openComment");
        idle();
        Intent reviews = shadowOf(home).getNextStartedActivity();
        assertEquals(OrderActivity.class.getName(), reviews.getComponent().getClassName());
        assertEquals(3, reviews.getIntExtra("key_page", 0));
        call(web, "openUserInfo");
        idle();
        Intent profile = shadowOf(home).getNextStartedActivityForResult().intent;
        assertEquals(UserInfoActivity.class.getName(), profile.getComponent().getClassName());
        Robolectric.buildActivity(UserInfoActivity.class, profile).setup(); // from baby_birth: the birthday picker
        assertEquals("选择生日", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_title)).getText().toString());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    // ---- J68: the daily check-in reminder ----

    @Test
    public void homeSetsTheElevenOFiveReminderOnlyWhenSwitchedOnAndItsNotificationOpensSignIn() throws Exception {
        TestApp.login("13800000001");
        Context app = RuntimeEnvironment.getApplication();
        SPUtils.putBoolean(app, "default_check_notification_open_one_shot", true); // not the first launch,
        SPUtils.putBoolean(app, "check_in", false); // and the user switched the reminder off
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        ActivityController<HomeActivity> first = launchHome();
        TestApp.waitFor(() -> ShadowLog.getLogsForTag("CheckInHelper").stream().anyMatch(l -> l.msg.startsWith("Observable")));
        idle();
        assertNull(shadowOf(alarms).peekNextScheduledAlarm());
        call(welfareTab(first.get()), "changeSignPushState", 1);
        assertNull(shadowOf(alarms).peekNextScheduledAlarm()); // the next start of the home sets it
        first.pause().stop().destroy();

        Robolectric.buildActivity(HomeActivity.class).setup();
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
        String url = open.getStringExtra("url");
        assertTrue(url, url.contains("/weekend/view/fishball/signin_2021_v2.php?bwfull=1&mobile=") && url.contains("&user_id=1001&"));
    }

    /** HomeActivity as the launcher path starts it, in a new process (its statics and the check-in helper unset). */
    private static ActivityController<HomeActivity> launchHome() {
        HomeActivity.actDialog = true;
        HomeActivity.signinDialog = true;
        HomeActivity.page = 0;
        MyApplication.checkVersionLock = false;
        WelfareFragment.homeClick = false;
        try {
            Field one = CheckInHelper.class.getDeclaredField("checkInHelper");
            one.setAccessible(true);
            one.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        ShadowLog.clear();
        return Robolectric.buildActivity(HomeActivity.class).setup();
    }

    /** Clicks the 福利 tab as a user does; the Welfare fragment's web view. */
    private static WebView welfareTab(HomeActivity home) {
        home.findViewById(R.id.ll_home6).performClick();
        idle();
        assertEquals(2, ((ViewPager) home.findViewById(R.id.vp_viewpager)).getCurrentItem());
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (f instanceof WelfareFragment) {
                return f.getView().findViewById(R.id.tbs_web_view);
            }
        }
        throw new AssertionError("no Welfare tab");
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
