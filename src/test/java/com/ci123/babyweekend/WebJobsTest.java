/*
 * Robolectric tests that drive the app's web screens the way a page would, by calling the
 * JavaScript bridge object each WebView registers under "posts". Each test builds a screen, such
 * as MyBoxActivity through box, DetailActivity, FishballActivity or HomeActivity, then invokes
 * bridge methods through call and runs the main looper with idle. It then checks what came back:
 * the last javascript: URL the app loaded, intents popped with next, toasts, dialogs, SPUtils
 * preferences, records on the TestApp server, and the ShareAction last sent. setUp and tearDown
 * start and stop that server around every test. Some state is static and outlives a single test,
 * namely WeChatProvider.asked, ShareAction.lastShared, and the HomeActivity and CheckInHelper
 * statics that launchHome resets.
 */
package com.ci123.babyweekend;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import com.ci123.babyweekend.application.MyApplication;
import com.ci123.babyweekend.coupon.CouponActivity;
import com.ci123.babyweekend.home.CommunityFragment;
import com.ci123.babyweekend.home.HomeActivity;
import com.ci123.babyweekend.home.OrderActivity;
import com.ci123.babyweekend.home.WelfareFragment;
import com.ci123.babyweekend.overrideview.MyDialog;
import com.ci123.babyweekend.sign.FishballActivity;
import com.ci123.babyweekend.tenant.TenantDetailActivity;
import com.ci123.babyweekend.util.CheckInHelper;
import com.ci123.babyweekend.util.SPUtils;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.entity.LocalMedia;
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
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Web pages in the app, the JS bridge, sharing, other apps, welfare sign-in, the check-in reminder. */
@RunWith(RobolectricTestRunner.class)
public class WebJobsTest {
    /**
     * The page already has a query, so the app adds the user's parameters with "&". The first test
     * relies on this when it checks for PAGE + "&mobile=".
     */
    private static final String PAGE = "http://www.app-host.example/weekend/view/topic.php?id=5";

    @Before
    public void setUp() throws Exception {
        // Each test gets a running server whose data() later holds what the app reported, for
        // example store_calls, page_uploads, album_photos and store_subscribes. Tests read those
        // records to check server-side effects.
        TestApp.startServer("web");
        // Readies the picker so that the first upload call in a test can open it. media() calls
        // this again after it hands back each result.
        TestApp.pickerReady();
    }

    @After
    public void tearDown() {
        // Pairs with startServer in setUp, so every test ends with the server stopped.
        TestApp.stopServer();
    }

    // ---- A web page inside the app ----

    @Test
    public void aPageOpensWithTheUsersParamsAndItsCommentBarAndAddressPickerAnswerThePage() throws Exception {
        // Logs in with this number. The tests below expect the logged-in user to be id 1001, and
        // that id shows up in URLs as user_id=1001.
        TestApp.login("13800000001");
        MyBoxActivity a = box(PAGE);
        WebView web = a.findViewById(R.id.webview);
        String loaded = shadowOf(web).getLastLoadedUrl();
        // The user's parameters follow the page's own query, starting with mobile. user_id sits
        // between two other parameters, which is why the check requires "&" on both sides of it.
        assertTrue(loaded, loaded.startsWith(PAGE + "&mobile=") && loaded.contains("&user_id=1001&"));

        // Object arguments reach the bridge URL-encoded, as a page would pass them. sendClick
        // names the page function that the send button calls back.
        call(web, "showInputView", URLEncoder.encode("{\"placeholder\":\"说点什么\",\"button\":\"评论\",\"sendClick\":\"sendClick\"}", "UTF-8"));
        // Runs the main looper so that any view work the bridge method posted has finished before
        // the views are checked.
        idle();
        assertEquals(View.VISIBLE, a.findViewById(R.id.input_box).getVisibility());
        EditText input = a.findViewById(R.id.edt_to_ask);
        assertEquals("说点什么", input.getHint().toString());
        assertEquals("评论", ((TextView) a.findViewById(R.id.send)).getText().toString());
        input.setText("宝宝很喜欢");
        a.findViewById(R.id.send).performClick();
        // The typed text is passed to the named page function as a double-quoted string. The input
        // is emptied afterwards, as the next assertion shows.
        assertEquals("javascript:sendClick(\"宝宝很喜欢\")", shadowOf(web).getLastLoadedUrl());
        assertEquals("", input.getText().toString());

        call(web, "selectAddress");
        idle();
        // The address list is started for a result. Its "from" value is "web_select" here, while
        // openAddress in a later test sends "web_open".
        Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(UserAddressListActivity.class.getName(), pick.getComponent().getClassName());
        assertEquals("web_select", pick.getStringExtra("from"));
        // The address JSON returned by the list is handed to the page unchanged, wrapped in single
        // quotes inside a setAddress call.
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("data", "{\"id\":\"7\"}"));
        assertEquals("javascript:setAddress('{\"id\":\"7\"}')", shadowOf(web).getLastLoadedUrl());
    }

    // ---- The nav bar, page info, the comment bar, media and calls ----

    @Test
    public void thePageSetsTheNavBarsTabsAndRightButtons() throws Exception {
        TestApp.login("13800000001");
        MyBoxActivity a = box(PAGE + "&bwfull=1");
        WebView web = a.findViewById(R.id.webview);
        String other = "http://www.app-host.example/weekend/view/topic.php?id=6";
        // Adds two tabs and selects index 0. The first tab's "url" is a function name, so
        // selecting it loads javascript:switchTab(0). The second tab's url is a full address, and
        // clicking that tab loads the address itself.
        call(web, "addNaviSegment", URLEncoder.encode("[{\"title\":\"全部\",\"url\":\"switchTab\"},{\"title\":\"进行中\",\"url\":\"" + other + "\"}]", "UTF-8"), 0);
        idle();
        assertEquals(View.VISIBLE, a.findViewById(R.id.top_tab_box2).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.top_title2).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.top_tab22).getVisibility());
        assertEquals("javascript:switchTab(0)", shadowOf(web).getLastLoadedUrl());
        TextView second = a.findViewById(R.id.top_tab23);
        assertEquals("进行中", second.getText().toString());
        // Waits before the first click because the nav bar ignores taps that come within a second
        // of the previous one.
        later();
        second.performClick();
        assertEquals(other, shadowOf(web).getLastLoadedUrl());

        call(web, "addNaviRightButton", "规则", "http", "www.app-host.example/weekend/view/rule.php");
        idle();
        TextView right = a.findViewById(R.id.pub_btn2);
        assertEquals(View.VISIBLE, right.getVisibility());
        assertEquals("规则", right.getText().toString());
        later();
        right.performClick();
        Intent rule = shadowOf(a).getNextStartedActivity();
        assertEquals(MyBoxActivity.class.getName(), rule.getComponent().getClassName());
        String url = rule.getStringExtra("url");
        assertTrue(url, url.startsWith("http://www.app-host.example/weekend/view/rule.php?mobile=") && url.contains("&user_id=1001&"));

        // The right-hand click button calls the named page function with no arguments, as
        // javascript:doShare().
        call(web, "addNaviRightClick", URLEncoder.encode("{\"title\":\"分享\",\"click\":\"doShare\"}", "UTF-8"));
        idle();
        TextView share = a.findViewById(R.id.naviRightTextBottom);
        assertEquals(View.VISIBLE, share.getVisibility());
        assertEquals("分享", share.getText().toString());
        share.performClick();
        assertEquals("javascript:doShare()", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void thePageReadsTheBarsDeviceClipboardVersionAndPlace() throws Exception {
        // Fixes ANDROID_ID so that getDeviceInfo has a known value to send back alongside
        // Build.MODEL.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
        TestApp.login("13800000001");
        MyBoxActivity a = box(PAGE);
        WebView web = a.findViewById(R.id.webview);
        call(web, "getNaviHeight");
        idle();
        String bars = shadowOf(web).getLastLoadedUrl();
        assertTrue(bars, bars.startsWith("javascript:setNaviHeight('") && bars.endsWith("')"));
        // Skips the 26 characters of "javascript:setNaviHeight('" (11 + 13 + 2) and drops the
        // closing "')". What remains is URL-encoded JSON.
        org.json.JSONObject h = new org.json.JSONObject(URLDecoder.decode(bars.substring(26, bars.length() - 2), "UTF-8"));
        // Joins the four heights so one assertion covers them all: status 24, navi 44, tabbar 55
        // and bottom 0.
        assertEquals("24|44|55|0", h.getString("status") + "|" + h.getString("navi") + "|" + h.getString("tabbar") + "|" + h.getString("bottom"));

        call(web, "getDeviceInfo");
        idle();
        assertEquals("javascript:setDeviceInfo('a1b2c3','" + Build.MODEL + "')", shadowOf(web).getLastLoadedUrl());
        ((ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText("t", "邀请码 \"AB12\""));
        // Sets the clipboard text first. Its double quotes come back backslash-escaped inside the
        // double-quoted JS string, so the page still receives one valid literal.
        call(web, "getPasteboard");
        idle();
        assertEquals("javascript:setPasteboard(\"邀请码 \\\"AB12\\\"\")", shadowOf(web).getLastLoadedUrl());
        // getVersion returns its value directly to the caller instead of calling back into the
        // page.
        assertEquals("3.1.1", call(web, "getVersion"));

        SPUtils.putString(a, "cur_lat", "32.0740");
        SPUtils.putString(a, "cur_lng", "118.7960");
        call(web, "getLocation");
        idle();
        // The stored coordinates come back unquoted, longitude first and then latitude, as
        // setLocation(lng,lat).
        assertEquals("javascript:setLocation(118.7960,32.0740)", shadowOf(web).getLastLoadedUrl());
        call(web, "setAlertContent", "已复制");
        // The toast is checked without idling, so it is shown during the bridge call itself.
        assertEquals("已复制", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theCommentBarsMoreButtonTextAndVisibilityFollowThePage() throws Exception {
        MyBoxActivity a = box(PAGE);
        WebView web = a.findViewById(R.id.webview);
        // The more button is shown because the page passed functionClick, which names the function
        // the button calls.
        call(web, "showInputView", URLEncoder.encode("{\"placeholder\":\"说点什么\",\"button\":\"发送\",\"sendClick\":\"sendClick\",\"functionClick\":\"openMore\"}", "UTF-8"));
        idle();
        View more = a.findViewById(R.id.more_fun);
        assertEquals(View.VISIBLE, more.getVisibility());
        // An empty function name hides the more button, and a non-empty one shows it again and
        // becomes its click target.
        call(web, "functionClick", "");
        idle();
        assertEquals(View.GONE, more.getVisibility());
        call(web, "functionClick", "openMore");
        idle();
        assertEquals(View.VISIBLE, more.getVisibility());
        more.performClick();
        assertEquals("javascript:openMore()", shadowOf(web).getLastLoadedUrl());

        EditText input = a.findViewById(R.id.edt_to_ask);
        input.setText("草稿");
        // Moves focus to the web view so the test can see clearInputView give focus back to the
        // emptied input. hideInputView(0) then only drops that focus, while hideInputView(1) also
        // hides the bar.
        web.requestFocus();
        call(web, "clearInputView");
        idle();
        assertEquals("", input.getText().toString());
        assertTrue(input.hasFocus());
        call(web, "hideInputView", 0);
        idle();
        assertFalse(input.hasFocus());
        assertEquals(View.VISIBLE, a.findViewById(R.id.input_box).getVisibility());
        call(web, "hideInputView", 1);
        idle();
        assertEquals(View.GONE, a.findViewById(R.id.input_box).getVisibility());
    }

    @Test
    public void thePageOpensImagesTheBrowserSmsAndDialsAStoreWhoseCallIsReported() throws Exception {
        TestApp.login("13800000001");
        MyBoxActivity a = box(PAGE);
        WebView web = a.findViewById(R.id.webview);
        // The two image paths are joined by "!@$" and have no scheme. With the arguments 1 and 1,
        // the screen opened receives https URLs and starts at position 1.
        call(web, "openImageBrowser", "www.app-host.example/files/1.jpg!@$www.app-host.example/files/2.jpg", 1, 1);
        idle();
        Intent images = shadowOf(a).getNextStartedActivity();
        assertEquals(ImageShowActivity.class.getName(), images.getComponent().getClassName());
        assertEquals(Arrays.asList("https://www.app-host.example/files/1.jpg", "https://www.app-host.example/files/2.jpg"), images.getStringArrayListExtra("pathList"));
        assertEquals(1, images.getIntExtra("position", 0));
        assertEquals(770, images.getIntExtra("type", 0));

        String site = "http://www.app-host.example/out.php?a=1&b=2";
        call(web, "openBrowser", URLEncoder.encode(site, "UTF-8"));
        idle();
        // No app handles the view intent yet, so nothing starts and a toast appears. Registering a
        // ResolveInfo for that exact intent lets the second call start it, with the decoded
        // address as its data.
        assertNull(shadowOf(a).getNextStartedActivity());
        assertEquals("无法打开外部浏览器，请检查url", ShadowToast.getTextOfLatestToast());
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(site));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "com.example.browser";
        browser.activityInfo.name = "Browser";
        shadowOf(a.getPackageManager()).addResolveInfoForIntent(view, browser);
        call(web, "openBrowser", URLEncoder.encode(site, "UTF-8"));
        idle();
        assertEquals(Uri.parse(site), shadowOf(a).getNextStartedActivity().getData());

        call(web, "sendMsg", "一起去玩吧");
        Intent sms = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        // The SMS intent has no recipient, only the smsto: scheme, and the text goes in the
        // sms_body extra.
        assertEquals("smsto:", sms.getDataString());
        assertEquals("一起去玩吧", sms.getStringExtra("sms_body"));

        // Dials the number and also reports the call, together with store 201, to the server. The
        // report is asynchronous, so the test waits until a store_calls record for user 1001
        // appears before checking its store_id.
        call(web, "callTelephone", "025-80000001", "201");
        Intent dial = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:025-80000001", dial.getDataString());
        TestApp.waitFor(() -> TestApp.server().data().first("store_calls", c -> "1001".equals(c.getString("user_id"))) != null);
        assertEquals("201", TestApp.server().data().first("store_calls", c -> "1001".equals(c.getString("user_id"))).getString("store_id"));
    }

    /** Past the nav bar's one-second guard against double taps (it reads the wall clock). */
    private static void later() throws InterruptedException {
        Thread.sleep(1100);
    }

    // ---- The page drives the app ----

    @Test
    public void theBridgeOpensItemsAndStoresAndSendsGuestsToLogIn() throws Exception {
        MyBoxActivity a = box(PAGE);
        WebView web = a.findViewById(R.id.webview);
        // Opens the item screen with act_id "351" and an origin of 19.
        call(web, "openItem", "351");
        idle();
        Intent item = shadowOf(a).getNextStartedActivity();
        assertEquals(DetailActivity.class.getName(), item.getComponent().getClassName());
        assertEquals("351", item.getStringExtra("act_id"));
        assertEquals(19, item.getIntExtra("origin", 0));
        // openStore takes the origin as a string, and it arrives on the store screen as the int
        // extra 7.
        call(web, "openStore", "261", "7");
        idle();
        Intent store = shadowOf(a).getNextStartedActivity();
        assertEquals(TenantDetailActivity.class.getName(), store.getComponent().getClassName());
        assertEquals("261", store.getStringExtra("store_id"));
        assertEquals(7, store.getIntExtra("origin", -1));

        // For a guest, checkLogin starts the login screen for a result. It also saves the page's
        // return address under web_back_url in preferences.
        call(web, "checkLogin", "http://www.app-host.example/weekend/view/back.php");
        idle();
        Intent login = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals("http://www.app-host.example/weekend/view/back.php", SPUtils.getString(a, "web_back_url", ""));
    }

    // ---- Screens the page opens ----

    @Test
    public void thePageOpensTheUsersScreensAndRefreshesTheCachedProfile() {
        TestApp.login("13800000001");
        MyBoxActivity a = box(PAGE);
        WebView web = a.findViewById(R.id.webview);
        // All five screens are started before anything is read. Because next pops the newest
        // first, the intents come back in reverse call order: letter, coupon, fishball, wallet,
        // address.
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
        // Starts registration for a result with request code 1003 and the type extra set to 1.
        call(web, "bindPhone");
        idle();
        ShadowActivity.IntentForResult bind = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(RegisterActivity.class.getName(), bind.intent.getComponent().getClassName());
        assertEquals(1003, bind.requestCode);
        assertEquals(1, bind.intent.getIntExtra("type", 0));

        // Changes the user's record on the server, so the values checked below can only have come
        // from the fetch that updateUserInfo makes. mix_id "m1001" and mobile_state "1" are copied
        // from the same reply.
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
        call(web, "openBusiness", ""); // a page without the store's id: nothing opens
        // Of the three calls, this is the only screen started on a later turn of the loop. It is
        // therefore popped first, with the int store_id 201 and origin 17.
        call(web, "openBusiness", "201");
        // The page's order_id becomes the pay_id extra on the order detail screen.
        call(web, "openOrder", URLEncoder.encode("{\"order_id\":\"9001\",\"act_id\":\"301\"}", "UTF-8"));
        String form = "{\"act_id\":\"301\",\"store_id\":\"201\",\"ticket_id\":3,\"date_id\":\"12\"}";
        // The order form JSON is passed through as orderDetailData, with web_strip set to 1.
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
        // None of the three calls closed the page. openItemAndClose, below, both opens the item
        // and finishes the page.
        assertFalse(a.isFinishing());

        call(web, "openItemAndClose", "302");
        idle();
        assertEquals("302", next(a, DetailActivity.class).getStringExtra("act_id"));
        assertTrue(a.isFinishing());
    }

    @Test
    public void bookingACourseAsksGuestsToLogInThenBooksWithThePhoneInTheGiftDialog() {
        String course = "http://www.app-host.example/weekend/view/store/course.php?id=571";
        // The course id, 571, comes from this page's own query and later shows up on the booking
        // as course_id.
        MyBoxActivity guest = box(course);
        call(guest.findViewById(R.id.webview), "bookCourse", "271");
        idle();
        // A guest is sent to the login screen with third_show set to 1 instead of getting the
        // booking dialog.
        assertEquals(1, next(guest, LoginActivity.class).getIntExtra("third_show", 0));

        TestApp.login("13800000001");
        MyBoxActivity a = box(course);
        // Waits until the screen has set prizeObj before asking to book, so the booking dialog is
        // built after that field exists.
        TestApp.waitFor(() -> a.prizeObj != null);
        call(a.findViewById(R.id.webview), "bookCourse", "271");
        idle();
        Dialog d = ShadowDialog.getLatestDialog();
        LinearLayout gifts = d.findViewById(R.id.ll_gift_content);
        assertEquals(1, gifts.getChildCount()); // only the gift for booking
        assertEquals("预约送体验课一节", ((TextView) gifts.getChildAt(0).findViewById(R.id.tv_tenant_gift_dingdan)).getText().toString());
        EditText phone = d.findViewById(R.id.et_phone);
        // The dialog is pre-filled with the logged-in number. The test edits it so it can show
        // that the booking uses the typed number, 13900000009, and not the login number.
        assertEquals("13800000001", phone.getText().toString());
        phone.setText("13900000009");
        d.findViewById(R.id.bt_yuyue).performClick();
        TestApp.waitFor(() -> !d.isShowing());
        JSONObject booked = TestApp.server().data().first("store_subscribes", b -> "271".equals(b.getString("store_id")));
        assertEquals("1001", booked.getString("user_id"));
        assertEquals("13900000009", booked.getString("tel"));
        assertEquals("571", booked.getString("course_id"));
        // After booking, the gift page opens with the new booking's id in its query, followed by
        // the user's parameters.
        String giftPage = next(a, MyBoxActivity.class).getStringExtra("url");
        assertTrue(giftPage, giftPage.contains("/weekend/view/store/subscribe_gift.php?id=" + booked.getString("id") + "&") && giftPage.contains("user_id=1001"));
    }

    @Test
    public void theDetailAndFishballPagesBridgeCallsTheStoreAndReloadsTheFishballs() {
        TestApp.login("13800000001");
        Intent detail = new Intent(RuntimeEnvironment.getApplication(), DetailActivity.class).putExtra("act_id", "301").putExtra("act_type", 3);
        DetailActivity d = Robolectric.buildActivity(DetailActivity.class, detail).setup().get();
        // On the item detail screen, the bridge lives on a web view nested inside content_view.
        WebView content = d.findViewById(R.id.content_view).findViewById(R.id.web_view);
        call(content, "callTelephone", "025-80000001", "201");
        Intent dial = shadowOf(d).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:025-80000001", dial.getDataString());
        TestApp.waitFor(() -> TestApp.server().data().first("store_calls", c -> "201".equals(c.getString("store_id"))) != null);

        // The fish ball count shown, 120, comes from the server. After the server's value is set
        // to 150, reloadFishball has to fetch it again for the label to change.
        FishballActivity f = Robolectric.buildActivity(FishballActivity.class, new Intent(d, FishballActivity.class)).setup().get();
        TextView balls = f.findViewById(R.id.fish_num);
        TestApp.waitFor(() -> "120".equals(balls.getText().toString()));
        TestApp.server().data().user("1001").put("fish_ball", "150");
        call(f.findViewById(R.id.webview).findViewById(R.id.web_view), "reloadFishball");
        TestApp.waitFor(() -> "150".equals(balls.getText().toString()));
    }

    @Test
    public void theDetailAndWelfarePagesLinksCarryTheUsersParamsOnlyToTheAppsOwnHost() {
        TestApp.login("13800000001");
        Intent detail = new Intent(RuntimeEnvironment.getApplication(), DetailActivity.class).putExtra("act_id", "301").putExtra("act_type", 3);
        DetailActivity d = Robolectric.buildActivity(DetailActivity.class, detail).setup().get();
        WebView content = d.findViewById(R.id.content_view).findViewById(R.id.web_view);
        // Links to another host, with or without a query, are taken over by the app (the method
        // returns true) and opened as they are, with no user parameters added.
        for (String link : new String[] {"https://partner.example/page?id=1", "https://partner.example/page"}) {
            assertTrue(shadowOf(content).getWebViewClient().shouldOverrideUrlLoading(content, link));
            assertEquals(link, next(d, MyBoxActivity.class).getStringExtra("url"));
        }
        // A link on the app's own host gains "&qq_id=" and the user's parameters after its
        // existing query.
        shadowOf(content).getWebViewClient().shouldOverrideUrlLoading(content, "https://www.family-outings.example/weekend/view/topic.php?id=5");
        String own = next(d, MyBoxActivity.class).getStringExtra("url");
        assertTrue(own, own.startsWith("https://www.family-outings.example/weekend/view/topic.php?id=5&qq_id=") && own.contains("&user_id=1001&"));

        // The Welfare tab's web view also opens another host's link unchanged in a new page.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        WebView welfare = welfareTab(home);
        shadowOf(welfare).getWebViewClient().shouldOverrideUrlLoading(welfare, "https://partner.example/page?id=1");
        assertEquals("https://partner.example/page?id=1", next(home, MyBoxActivity.class).getStringExtra("url"));
    }

    /** The next screen started, which must be of the given class. */
    private static Intent next(Activity a, Class<?> screen) {
        // Robolectric pops the most recently started intent first. If no screen was started, i is
        // null and the call on it fails the test.
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(screen.getName(), i.getComponent().getClassName());
        return i;
    }

    @Test
    public void logoutFromThePageClearsTheSessionAndGoesHome() {
        TestApp.login("13800000001");
        MyBoxActivity a = box(PAGE);
        WebView web = a.findViewById(R.id.webview);
        // A logged-in user gets a toast from checkLogin and no login screen.
        call(web, "checkLogin", "http://www.app-host.example/weekend/view/back.php");
        idle();
        assertNull(shadowOf(a).getNextStartedActivity());
        assertEquals("您已登录，无需重复操作", ShadowToast.getTextOfLatestToast());
        TestApp.server().stopHttp(); // the session's tokens go over HTTPS only
        // Logging out empties the stored user_id. It also deletes the user's web_sessions record
        // on the server, which happens asynchronously and so is waited for. Finally it starts the
        // home screen and finishes the page.
        call(web, "logout");
        idle();
        assertEquals("", SPUtils.getString(a, "user_id", ""));
        TestApp.waitFor(() -> TestApp.server().data().first("web_sessions", x -> "1001".equals(x.getString("user_id"))) == null);
        Intent home = shadowOf(a).getNextStartedActivity();
        assertEquals("com.ci123.babyweekend.home.HomeActivity", home.getComponent().getClassName());
        assertTrue(a.isFinishing());
    }

    // ---- Uploads, scan and the store picker ----

    private static final String UPLOAD = "www.app-host.example/weekend/api/page_upload.php";

    @Test
    public void aPageUploadsPickedPhotosAndAVideoToItsUrlAndHearsTheStoredFiles() throws Exception {
        TestApp.login("13800000001");
        MyBoxActivity a = box(PAGE);
        WebView web = a.findViewById(R.id.webview);
        File p1 = CommunityJobsTest.png(a, "p1.png"), p2 = CommunityJobsTest.png(a, "p2.png");
        // The last argument caps the number of pictures. With a cap of 1 and two pictures picked,
        // a toast appears and nothing is uploaded. With a cap of 3, both pictures go up.
        call(web, "uploadImage", "http", UPLOAD, 1, 1);
        media(a, "image/png", p1, p2);
        assertEquals("最多上传1张", ShadowToast.getTextOfLatestToast());
        call(web, "uploadImage", "http", UPLOAD, 1, 3);
        media(a, "image/png", p1, p2);
        // Each uploaded entry has a type and a /files/ url, which stored() turns back into the
        // bytes the server kept. The page_uploads record carries the uploader's id.
        JSONArray pics = uploaded(web);
        assertEquals(2, pics.size());
        assertEquals("image", pics.getJSONObject(1).getString("type"));
        assertTrue(stored(pics.getJSONObject(1).getString("url")).length > 0);
        assertEquals("1001", TestApp.server().data().all("page_uploads").get(0).getString("user_id"));

        File clip = new File(a.getFilesDir(), "clip.mp4");
        Files.write(clip.toPath(), "a short clip".getBytes(StandardCharsets.UTF_8));
        // Gives the clip a duration of 61500 ms. The page is told 61 seconds, which is 61500 ms in
        // whole seconds.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(clip.getPath()), new ShadowMediaPlayer.MediaInfo(61500, 0));
        ShadowMediaMetadataRetriever.addMetadata(clip.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "320");
        ShadowMediaMetadataRetriever.addMetadata(clip.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "240");
        ShadowMediaMetadataRetriever.addMetadata(clip.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "61500");
        // Registers a frame at half the duration in microseconds, 61500 × 1000 / 2 = 30,750,000,
        // so a thumbnail taken there has a bitmap. That thumbnail is uploaded as "pic".
        ShadowMediaMetadataRetriever.addFrame(clip.getPath(), 61500L * 1000 / 2, Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888));
        call(web, "uploadVideo", "http", UPLOAD, 1);
        media(a, "video/mp4", clip);
        JSONObject video = uploaded(web).getJSONObject(0);
        assertEquals(61, video.getIntValue("time"));
        assertEquals("a short clip", new String(stored(video.getString("url")), StandardCharsets.UTF_8));
        assertTrue(stored(video.getString("pic")).length > 0);
    }

    @Test
    public void albumPhotosGoUpUnderThePagesMemberAndThePageReloads() throws Exception {
        MyBoxActivity a = box(PAGE);
        WebView web = a.findViewById(R.id.webview);
        // Both the three-argument and the two-argument uploadPic refuse a guest. Each shows the
        // login toast, which makes two toasts in total.
        call(web, "uploadPic", "http://album.family-weekend.example/qq/wap/album/upload.php", "", "3");
        call(web, "uploadPic", "http://album.family-weekend.example/qq/wap/album/upload.php", "");
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());

        // The one-argument form takes the member id and opens a choice dialog. Item 0 is used to
        // pick from the album.
        call(web, "uploadPic", "1001");
        ((MyDialog) ShadowDialog.getLatestDialog()).dialogItems.performItemClick(null, 0, 0); // 从相册选取
        Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        CommunityJobsTest.MediaStoreStandIn.photos.clear();
        CommunityJobsTest.MediaStoreStandIn.photos.add(CommunityJobsTest.png(a, "album.png").getPath());
        Robolectric.setupContentProvider(CommunityJobsTest.MediaStoreStandIn.class, "media");
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/1")));
        CommunityJobsTest.MediaStoreStandIn.photos.clear(); // read at once; the other tests' media store is theirs
        TestApp.waitFor(() -> "上传成功".equals(ShadowToast.getTextOfLatestToast()));
        JSONObject photo = TestApp.server().data().first("album_photos", x -> x.getIntValue("user_id") == 1001);
        assertTrue(stored(photo.getString("url")).length > 0);
        // A successful album upload shows its toast, stores a photo for user 1001, and reloads the
        // page exactly once.
        assertEquals(1, shadowOf(web).getReloadInvocations());
    }

    @Test
    public void scanNeedsTheCameraAndOpensTheScannedPageAndThePickedStoreGoesBackToThePage() throws Exception {
        TestApp.login("13800000001");
        MyBoxActivity a = box(PAGE);
        WebView web = a.findViewById(R.id.webview);
        call(web, "scanCode");
        ShadowActivity.PermissionsRequest ask = shadowOf(a).getLastRequestedPermission(); // the user allows
        // A result array of zeros means every requested permission was granted (PERMISSION_GRANTED
        // is 0), so the scanner opens.
        a.onRequestPermissionsResult(ask.requestCode, ask.requestedPermissions, new int[ask.requestedPermissions.length]);
        Intent scan = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(QrScanActivity.class.getName(), scan.getComponent().getClassName());
        // The scanner answers with result code 1 and a url. The app opens scan.php with that url
        // URL-encoded as its content parameter.
        shadowOf(a).receiveResult(scan, 1, new Intent().putExtra("url", "http://www.app-host.example/t?id=9"));
        String page = shadowOf(a).getNextStartedActivity().getStringExtra("url");
        assertTrue(page, page.startsWith("http://www.app-host.example/weekend/view/scan.php?content="
                + URLEncoder.encode("http://www.app-host.example/t?id=9", "UTF-8") + "&"));
        call(web, "scanCode"); // asked again: refused
        ask = shadowOf(a).getLastRequestedPermission();
        // -1 is PERMISSION_DENIED. Three denials lead to a toast instead of the scanner.
        a.onRequestPermissionsResult(ask.requestCode, ask.requestedPermissions, new int[]{-1, -1, -1});
        assertEquals("授权失败，无法打开二维码扫描器！", ShadowToast.getTextOfLatestToast());

        call(web, "selectStore", URLEncoder.encode("{\"act_id\":\"302\"}", "UTF-8"));
        idle();
        Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
        // Runs the store picker from the intent the bridge sent, then waits for its list to fill
        // with one store.
        StoreSearchList stores = Robolectric.buildActivity(StoreSearchList.class, pick).setup().get();
        RecyclerView list = stores.findViewById(R.id.search_list);
        TestApp.waitFor(() -> list.getAdapter().getItemCount() == 1);
        // Measures and lays out the list, because a RecyclerView has no child views to click until
        // layout has run.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        list.getChildAt(0).performClick();
        // Passes the picker's result back. The app sends the picked store's JSON to the page as
        // setStore('{...}').
        shadowOf(a).receiveResult(pick, shadowOf(stores).getResultCode(), shadowOf(stores).getResultIntent());
        String js = shadowOf(web).getLastLoadedUrl();
        assertTrue(js, js.startsWith("javascript:setStore('{") && js.endsWith("}')"));
        assertEquals("紫金大剧院", JSON.parseObject(js.substring(js.indexOf('{'), js.length() - 2)).getString("name"));

        // The post editor opened from the page gets "web" as its source and store 202 as an int.
        // In that case it shows the store box without its close button.
        call(web, "openPublishView", "202");
        idle();
        Intent publish = shadowOf(a).getNextStartedActivity();
        assertEquals("web", publish.getStringExtra("from"));
        assertEquals(202, publish.getIntExtra("store_id", 0));
        EditPostV2 editor = Robolectric.buildActivity(EditPostV2.class, publish).setup().get();
        assertEquals(View.VISIBLE, editor.findViewById(R.id.store_box).getVisibility());
        assertEquals(View.GONE, editor.findViewById(R.id.store_box_close).getVisibility());
    }

    /** The picker (PictureSelector) the bridge opened returns these files; the next call opens it again. */
    private static void media(MyBoxActivity a, String type, File... files) throws InterruptedException {
        // Builds one LocalMedia per file, using the file's path for both path and real path, and
        // the same MIME type for all.
        ArrayList<LocalMedia> picked = new ArrayList<>();
        for (File f : files) {
            LocalMedia m = new LocalMedia();
            m.setPath(f.getPath());
            m.setRealPath(f.getPath());
            m.setMimeType(type);
            picked.add(m);
        }
        // Answers the picker screen that the bridge most recently started for a result. The upload
        // call must therefore come before this, or there is no such intent.
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, Activity.RESULT_OK, PictureSelector.putIntentResult(picked));
        idle();
        TestApp.pickerReady();
    }

    /** What the app hands the page after an upload: javascript:uploadFinished('[…]'). */
    private static JSONArray uploaded(WebView web) {
        // Waits for the asynchronous upload to finish. The JSON array is read from the first "["
        // up to the closing "')".
        TestApp.waitFor(() -> shadowOf(web).getLastLoadedUrl().startsWith("javascript:uploadFinished('["));
        String js = shadowOf(web).getLastLoadedUrl();
        // Replacing the last URL means a later uploaded() cannot match this upload's result again.
        web.loadUrl("about:blank"); // the page goes on
        return JSON.parseArray(js.substring(js.indexOf('['), js.length() - 2));
    }

    private static byte[] stored(String url) {
        // The server keys a stored file by everything after "/files/" (7 characters). For example,
        // ".../files/abc.png" is looked up as "abc.png".
        return TestApp.server().data().upload(url.substring(url.indexOf("/files/") + 7));
    }

    // ---- Share ----

    @Test
    public void sharesHandTheLinkOrMiniProgramToTheShareSdk() throws Exception {
        MyBoxActivity a = box(PAGE);
        WebView web = a.findViewById(R.id.webview);
        // Sharing to the timeline uses the WEIXIN_CIRCLE platform with a UMWeb link. field reads
        // the link's private url, title and description.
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

    // ---- The share sheet, images, other apps, the home and community bridges ----

    @Test
    public void theShareSheetOpensFromThePageAndSharesWhereTheUserTaps() throws Exception {
        MyBoxActivity a = box(PAGE);
        WebView web = a.findViewById(R.id.webview);
        // The share sheet gets host-only link and image addresses, and with "https" they gain that
        // scheme. With the last argument 1, only the WeChat row (layout2) is visible.
        call(web, "showAllShare", "亲子陶艺", "周末一起玩泥巴", "www.app-host.example/s/1", "www.app-host.example/files/act1.png", "9", "https", 1);
        Intent wechatOnly = shadowOf(a).getNextStartedActivity();
        assertEquals(PostShareActivity.class.getName(), wechatOnly.getComponent().getClassName());
        PostShareActivity sheet = Robolectric.buildActivity(PostShareActivity.class, wechatOnly).setup().get();
        assertEquals(View.VISIBLE, sheet.findViewById(R.id.layout2).getVisibility());
        assertEquals(View.GONE, sheet.findViewById(R.id.layout3).getVisibility());
        sheet.findViewById(R.id.layout2).performClick();
        assertEquals(SHARE_MEDIA.WEIXIN_CIRCLE, ShareAction.lastShared.platform);
        UMWeb link = (UMWeb) ShareAction.lastShared.media;
        assertEquals("https://www.app-host.example/s/1", field(link, "mText"));
        // The thumbnail is itself a media object, so field is applied twice to reach its address.
        assertEquals("https://www.app-host.example/files/act1.png", field(field(link, "mThumb"), "mText"));
        sheet.findViewById(R.id.tv_act_url).performClick();
        assertEquals("https://www.app-host.example/s/1", clip(sheet));

        // A share with no image falls back to the app's launcher icon. This sheet shows the QQ
        // row, layout3.
        call(web, "getShareContent", "亲子陶艺", "", "http://www.app-host.example/s/2", "", "9");
        sheet = Robolectric.buildActivity(PostShareActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
        assertEquals(View.VISIBLE, sheet.findViewById(R.id.layout3).getVisibility());
        sheet.findViewById(R.id.layout3).performClick();
        assertEquals(SHARE_MEDIA.QQ, ShareAction.lastShared.platform);
        link = (UMWeb) ShareAction.lastShared.media;
        assertEquals("http://www.app-host.example/s/2", field(link, "mText"));
        assertEquals("亲子陶艺", field(link, "title"));
        assertEquals(R.drawable.ic_launcher, field(field(link, "mThumb"), "resId")); // no logo: the app's icon
        // Tapping the dimmed background finishes the sheet.
        sheet.findViewById(R.id.share_bg).performClick(); // the dimmed area above the sheet
        assertTrue(sheet.isFinishing());
    }

    @Test
    public void linksAndImagesGoStraightToWechatOrQq() throws Exception {
        MyBoxActivity a = box(PAGE);
        WebView web = a.findViewById(R.id.webview);
        call(web, "shareToWXSession", "亲子陶艺", "周末一起玩泥巴", "http://www.app-host.example/s/1", "http://www.app-host.example/files/act1.png", "");
        idle();
        assertEquals(SHARE_MEDIA.WEIXIN, ShareAction.lastShared.platform);
        assertEquals("周末一起玩泥巴", field(ShareAction.lastShared.media, "description"));
        call(web, "shareToQQ", "亲子陶艺", "", "http://www.app-host.example/s/1", "", "");
        idle();
        assertEquals(SHARE_MEDIA.QQ, ShareAction.lastShared.platform);
        assertEquals("http://www.app-host.example/s/1", field(ShareAction.lastShared.media, "mText"));

        // An image address shared with "1" goes to WEIXIN. A base64 data URI shared with "2" goes
        // to WEIXIN_CIRCLE, carrying the decoded PNG bytes.
        call(web, "shareImageToWechat", "http://www.app-host.example/files/act1.png", "1");
        idle();
        assertEquals(SHARE_MEDIA.WEIXIN, ShareAction.lastShared.platform);
        assertEquals("http://www.app-host.example/files/act1.png", field(ShareAction.lastShared.media, "mText"));
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        call(web, "shareBase64ImageToWechat", "data:image/png;base64," + Base64.encodeToString(png.toByteArray(), Base64.NO_WRAP), "2");
        idle();
        assertEquals(SHARE_MEDIA.WEIXIN_CIRCLE, ShareAction.lastShared.platform);
        assertArrayEquals(png.toByteArray(), (byte[]) field(ShareAction.lastShared.media, "bytes"));
        ShareAction before = ShareAction.lastShared;
        // An empty data URI leads only to a toast. assertSame shows that no new share was created.
        call(web, "shareBase64ImageToWechat", "", "1");
        idle();
        assertEquals("base64编码错误", ShadowToast.getTextOfLatestToast());
        assertSame(before, ShareAction.lastShared);
    }

    @Test
    public void thePageCopiesForWechatAndReachesCustomerServiceAndTaobaoAsFarAsTheyAreThere() throws Exception {
        MyBoxActivity a = box(PAGE);
        WebView web = a.findViewById(R.id.webview);
        // openWechat copies the id to the clipboard before starting WeChat's launcher screen with
        // ACTION_MAIN.
        call(web, "openWechat", "weekend_kefu");
        assertEquals("weekend_kefu", clip(a));
        Intent wx = shadowOf(a).getNextStartedActivity();
        assertEquals(new ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI"), wx.getComponent());
        assertEquals(Intent.ACTION_MAIN, wx.getAction());
        // With activity checking on, starting an intent nothing resolves throws. The id is still
        // copied, and the check is turned off again so later starts are recorded.
        shadowOf(a.getApplication()).checkActivities(true); // a phone without WeChat: the number is still copied
        call(web, "openWechat", "weekend_kf2");
        assertEquals("weekend_kf2", clip(a));
        shadowOf(a.getApplication()).checkActivities(false);

        // wechat returns the same static list on every call. That is why asked also collects the
        // queries made after the second install below.
        List<String> asked = wechat(0x27000000); // a WeChat too old for customer-service chats
        call(web, "ArouseWeChatCustomerService", "{}");
        assertFalse(asked.toString(), asked.stream().anyMatch(q -> q.startsWith("openCustomerServiceChat")));
        wechat(671090490);
        call(web, "ArouseWeChatCustomerService", "{}");
        assertTrue(asked.toString(), asked.contains("openCustomerServiceChat[YOUR_WX_APP_ID, xxxx, https://work.weixin.qq.com/kfid/kfcxxxxx]"));

        ShadowLog.clear();
        // ShadowLog was cleared just before, so only this call's AliBCTrade log lines are
        // examined, and no screen is opened.
        call(web, "openTaobaoDetail", URLEncoder.encode("{\"value\":\"600123\",\"apppreferred\":\"taobao\"}", "UTF-8"));
        idle(); // the trade SDK did not start on this host (its stand-in fails to initialise): the app stops there
        assertTrue(ShadowLog.getLogsForTag("AliBCTrade").stream().anyMatch(l -> l.msg.contains("has not been initialized")));
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void theHomeAndCommunityTabsPagesLaunchMiniProgramsAndTheLittleMarket() throws Exception {
        TestApp.login("13800000001");
        List<String> asked = wechat(671090490);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // The home tab's web view is found by searching inside R.id.browser.
        WebView homePage = webIn(home.findViewById(R.id.browser));
        call(homePage, "openWXMini", URLEncoder.encode("{\"id\":\"gh_home\",\"page\":\"pages/index?id=3\",\"minitype\":2}", "UTF-8"));
        // The same minitype 2 arrives as 0 in the home page's request but as 2 in the community
        // tab's request below.
        assertTrue(asked.toString(), asked.contains("launchWXMiniprogram[YOUR_WECHAT_APP_ID, gh_home, pages/index?id=3, 0, ]"));
        call(homePage, "shareToWXSession", "亲子陶艺", "好玩", "http://www.app-host.example/s/3", "", "");
        idle();
        assertEquals(SHARE_MEDIA.WEIXIN, ShareAction.lastShared.platform);
        assertEquals("http://www.app-host.example/s/3", field(ShareAction.lastShared.media, "mText"));

        home.findViewById(R.id.ll_home2).performClick();
        idle();
        CommunityFragment tab = (CommunityFragment) home.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof CommunityFragment).findFirst().get();
        // The community tab's bridge has its own right-hand button (naviRightText), which calls
        // the named page function.
        WebView community = tab.getWebView();
        call(community, "openWXMini", URLEncoder.encode("{\"id\":\"gh_vip\",\"page\":\"pages/vip\",\"minitype\":2}", "UTF-8"));
        assertTrue(asked.toString(), asked.contains("launchWXMiniprogram[YOUR_WX_APP_ID, gh_vip, pages/vip, 2, ]"));
        call(community, "addNaviRightClick", URLEncoder.encode("{\"title\":\"规则\",\"click\":\"showRule\"}", "UTF-8"));
        idle();
        TextView right = tab.getView().findViewById(R.id.naviRightText);
        assertEquals("规则", right.getText().toString());
        right.performClick();
        assertEquals("javascript:showRule()", shadowOf(community).getLastLoadedUrl());
        PackageInfo market = new PackageInfo();
        market.packageName = "com.ci123.littlemarket";
        shadowOf(home.getPackageManager()).installPackage(market);
        call(community, "openLittleMarket", URLEncoder.encode(URLEncoder.encode("littlemarket://goods?id=3", "UTF-8"), "UTF-8"));
        idle();
        assertEquals("javascript:setLittleMarket('1')", shadowOf(community).getLastLoadedUrl());
        Intent open = shadowOf(home).getNextStartedActivity();
        assertEquals("com.ci123.littlemarket", open.getPackage());
        assertEquals(Uri.parse("littlemarket://goods?id=3"), open.getData());
    }

    private static String clip(Context c) {
        // Reads the text of the first item in the primary clip. An empty clipboard makes this
        // throw.
        return ((ClipboardManager) c.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText().toString();
    }

    /**
     * Searches depth-first and returns the first WebView found, which may be v itself. It returns
     * null when there is none.
     */
    private static WebView webIn(View v) {
        if (v instanceof WebView) {
            return (WebView) v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            WebView w = webIn(((ViewGroup) v).getChildAt(i));
            if (w != null) {
                return w;
            }
        }
        return null;
    }

    /** WeChat as the WeChat SDK finds it on a phone (its package, signing certificate, SDK level, and its provider, which notes what it is asked). */
    private static List<String> wechat(int sdkLevel) throws Exception {
        // Reads the certificate the SDK expects, so the package installed below passes the SDK's
        // signature check.
        Field cert = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm").getDeclaredField("WX_APP_SIGNATURE");
        cert.setAccessible(true);
        PackageInfo wx = new PackageInfo();
        wx.packageName = "com.tencent.mm";
        wx.signatures = new Signature[] {new Signature((String) cert.get(null))};
        wx.applicationInfo = new ApplicationInfo();
        wx.applicationInfo.packageName = wx.packageName;
        wx.applicationInfo.metaData = new Bundle();
        // The SDK level is given through the package's metadata, which is how each test picks an
        // older or newer WeChat.
        wx.applicationInfo.metaData.putInt("com.tencent.mm.BuildInfo.OPEN_SDK_VERSION", sdkLevel);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(wx);
        // Clears the shared list and then registers the provider under the authority the SDK
        // queries, so only this setup's requests are recorded.
        WeChatProvider.asked.clear();
        Robolectric.buildContentProvider(WeChatProvider.class).create("com.tencent.mm.sdk.comm.provider");
        return WeChatProvider.asked;
    }

    /**
     * Records each query as its last path segment followed by its arguments. For example, a query
     * ending in openCustomerServiceChat with arguments a, b and c is recorded as
     * "openCustomerServiceChat[a, b, c]". It returns no cursor.
     */
    public static class WeChatProvider extends TestApp.QueryOnlyProvider {
        static final List<String> asked = new CopyOnWriteArrayList<>();

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            asked.add(uri.getLastPathSegment() + Arrays.toString(args));
            return null;
        }
    }

    // ---- Other apps ----

    @Test
    public void otherAppsAreReachedByTheRequestsTheCodeBuilds() throws Exception {
        MyBoxActivity a = box(PAGE);
        WebView web = a.findViewById(R.id.webview);
        // Without the market package, openLittleMarket starts nothing and answers '-1'. Once the
        // package is installed, it opens the link and answers '1'.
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
        // ShadowLog was cleared just before, so a "sendReq" line can only come from this
        // mini-program request.
        assertTrue(ShadowLog.getLogs().stream().anyMatch(l -> l.msg != null && l.msg.contains("sendReq")));
    }

    // ---- Sign-in and fishball rewards on the Welfare tab ----

    @Test
    public void theWelfareTabLoadsSignInWhoseBridgeSwitchesTheReminderBindsWechatAndOpensReviewsAndTheProfile() {
        TestApp.login("13800000001");
        HomeActivity home = launchHome().get();
        WebView web = welfareTab(home);
        String loaded = shadowOf(web).getLastLoadedUrl();
        // The Welfare tab loads sign-in with bwfull=2 and from=1, followed by the user's
        // parameters.
        assertTrue(loaded, loaded.contains("/weekend/view/fishball/signin_2021_v2.php?bwfull=2&from=1&mobile=") && loaded.contains("&user_id=1001&"));

        call(web, "getSignPushState"); // on by default since the first launch
        idle();
        assertEquals("javascript:setSignPushState('1')", shadowOf(web).getLastLoadedUrl());
        // Turning the reminder off with 0 is read back as '0' by the next getSignPushState.
        call(web, "changeSignPushState", 0);
        call(web, "getSignPushState");
        idle();
        assertEquals("javascript:setSignPushState('0')", shadowOf(web).getLastLoadedUrl());

        call(web, "bindWechat"); // the WeChat stand-in answers "app not installed"
        idle();
        assertEquals("绑定失败！", ShadowToast.getTextOfLatestToast());
        // A failed WeChat bind shows a toast and leaves a progress dialog that is no longer
        // showing.
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog && !ShadowDialog.getLatestDialog().isShowing());

        call(web, "openComment");
        idle();
        Intent reviews = shadowOf(home).getNextStartedActivity();
        assertEquals(OrderActivity.class.getName(), reviews.getComponent().getClassName());
        // The reviews link opens the order screen on key_page 3.
        assertEquals(3, reviews.getIntExtra("key_page", 0));
        call(web, "openUserInfo");
        idle();
        Intent profile = shadowOf(home).getNextStartedActivityForResult().intent;
        assertEquals(UserInfoActivity.class.getName(), profile.getComponent().getClassName());
        // Building the profile screen from the intent the bridge sent shows the birthday picker
        // right away.
        Robolectric.buildActivity(UserInfoActivity.class, profile).setup(); // from baby_birth: the birthday picker
        assertEquals("选择生日", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_title)).getText().toString());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    // ---- The daily check-in reminder ----

    @Test
    public void homeSetsTheElevenOFiveReminderOnlyWhenSwitchedOnAndItsNotificationOpensSignIn() throws Exception {
        TestApp.login("13800000001");
        Context app = RuntimeEnvironment.getApplication();
        // Marks this as a later launch with the reminder switched off, so the first home start
        // sets no alarm.
        SPUtils.putBoolean(app, "default_check_notification_open_one_shot", true); // not the first launch,
        SPUtils.putBoolean(app, "check_in", false); // and the user switched the reminder off
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        ActivityController<HomeActivity> first = launchHome();
        // Waits for CheckInHelper's "Observable" log line, which shows it has finished its work,
        // before checking that no alarm was set.
        TestApp.waitFor(() -> ShadowLog.getLogsForTag("CheckInHelper").stream().anyMatch(l -> l.msg.startsWith("Observable")));
        idle();
        assertNull(shadowOf(alarms).peekNextScheduledAlarm());
        // Switching the reminder on from the page sets no alarm by itself.
        call(welfareTab(first.get()), "changeSignPushState", 1);
        assertNull(shadowOf(alarms).peekNextScheduledAlarm()); // the next start of the home sets it
        first.pause().stop().destroy();

        // The second home screen is built without launchHome, so the statics and the CheckInHelper
        // instance from the first launch are kept.
        Robolectric.buildActivity(HomeActivity.class).setup();
        TestApp.waitFor(() -> shadowOf(alarms).peekNextScheduledAlarm() != null);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).peekNextScheduledAlarm();
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarm.getTriggerAtMs());
        // The alarm fires at 11:05 local time. Only the hour and minute are checked, not the day.
        assertEquals(11, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(5, at.get(Calendar.MINUTE));

        // Firing the alarm's PendingIntent posts notification 1. Its content intent opens sign-in
        // in MyBoxActivity with bwfull=1.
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
        // Resets the statics to the values a fresh process has, so each home launch behaves like a
        // cold start.
        HomeActivity.actDialog = true;
        HomeActivity.signinDialog = true;
        HomeActivity.page = 0;
        MyApplication.checkVersionLock = false;
        WelfareFragment.homeClick = false;
        try {
            // Clears CheckInHelper's static instance field so that the next home launch creates a
            // new one.
            Field one = CheckInHelper.class.getDeclaredField("checkInHelper");
            one.setAccessible(true);
            one.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        // Clears the log so that a wait for the "Observable" line sees only this launch.
        ShadowLog.clear();
        return Robolectric.buildActivity(HomeActivity.class).setup();
    }

    /** Clicks the 福利 tab as a user does; the Welfare fragment's web view. */
    private static WebView welfareTab(HomeActivity home) {
        // Tapping this tab moves the pager to page 2. The web view is then taken from the
        // WelfareFragment's own view.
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
        // setup() runs the activity through create, start and resume, so the page has loaded
        // before the caller looks at the web view.
        Intent i = new Intent(RuntimeEnvironment.getApplication(), MyBoxActivity.class).putExtra("url", url);
        return Robolectric.buildActivity(MyBoxActivity.class, i).setup().get();
    }

    /** Calls the page-facing method of the object the app registered under "posts", as a page does. */
    private static Object call(WebView web, String name, Object... args) {
        // Tries each public method with the given name and argument count that carries
        // @JavascriptInterface. Boxed numbers unbox into int parameters, so call(web,
        // "hideInputView", 0) reaches an int argument.
        Object bridge = shadowOf(web).getJavascriptInterface("posts");
        for (Method m : bridge.getClass().getMethods()) {
            if (m.getName().equals(name) && m.getParameterCount() == args.length && m.isAnnotationPresent(JavascriptInterface.class)) {
                try {
                    m.setAccessible(true); // the web view reaches a private class's methods too
                    return m.invoke(bridge, args);
                } catch (IllegalArgumentException e) {
                    continue;
                } catch (ReflectiveOperationException e) {
                    // An exception thrown by the bridge method arrives wrapped. Its cause is
                    // rethrown so the test reports the method's own failure.
                    throw new AssertionError(e.getCause() != null ? e.getCause() : e);
                }
            }
        }
        throw new AssertionError("no bridge method " + name);
    }

    private static Object field(Object o, String name) throws Exception {
        // Walks from the object's class up through its superclasses, so a private field declared
        // in a parent class is also found.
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
        // Runs every task currently queued on the main looper, including those the bridge posted.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }
}
