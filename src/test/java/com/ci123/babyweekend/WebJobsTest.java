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
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import com.ci123.babyweekend.home.WelfareFragment;
import com.ci123.babyweekend.overrideview.MyDialog;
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
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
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

    private static final String UPLOAD = "www.app-host.example/weekend/api/page_upload.php";

    @Test
    public void aPageUploadsPickedPhotosAndAVideoToItsUrlAndHearsTheStoredFiles() throws Exception {
        TestApp.login("13800000001");
        MyBoxActivity a = box(PAGE);
        WebView web = a.findViewById(R.id.webview);
        File p1 = CommunityJobsTest.png(a, "p1.png"), p2 = CommunityJobsTest.png(a, "p2.png");
        call(web, "uploadImage", "http", UPLOAD, 1, 1);
        media(a, "image/png", p1, p2);
        assertEquals("最多上传1张", ShadowToast.getTextOfLatestToast());
        call(web, "uploadImage", "http", UPLOAD, 1, 3);
        media(a, "image/png", p1, p2);
        JSONArray pics = uploaded(web);
        assertEquals(2, pics.size());
        assertEquals("image", pics.getJSONObject(1).getString("type"));
        assertTrue(stored(pics.getJSONObject(1).getString("url")).length > 0);
        assertEquals("1001", TestApp.server().data().all("page_uploads").get(0).getString("user_id"));

        File clip = new File(a.getFilesDir(), "clip.mp4");
        Files.write(clip.toPath(), "a short clip".getBytes(StandardCharsets.UTF_8));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(clip.getPath()), new ShadowMediaPlayer.MediaInfo(61500, 0));
        ShadowMediaMetadataRetriever.addMetadata(clip.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "320");
        ShadowMediaMetadataRetriever.addMetadata(clip.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "240");
        ShadowMediaMetadataRetriever.addMetadata(clip.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "61500");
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
        call(web, "uploadPic", "http://album.family-weekend.example/qq/wap/album/upload.php", "", "3");
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());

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
        assertEquals(1, shadowOf(web).getReloadInvocations());
    }

    @Test
    public void scanNeedsTheCameraAndOpensTheScannedPageAndThePickedStoreGoesBackToThePage() throws Exception {
        TestApp.login("13800000001");
        MyBoxActivity a = box(PAGE);
        WebView web = a.findViewById(R.id.webview);
        call(web, "scanCode");
        ShadowActivity.PermissionsRequest ask = shadowOf(a).getLastRequestedPermission(); // the user allows
        a.onRequestPermissionsResult(ask.requestCode, ask.requestedPermissions, new int[ask.requestedPermissions.length]);
        Intent scan = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(QrScanActivity.class.getName(), scan.getComponent().getClassName());
        shadowOf(a).receiveResult(scan, 1, new Intent().putExtra("url", "http://www.app-host.example/t?id=9"));
        String page = shadowOf(a).getNextStartedActivity().getStringExtra("url");
        assertTrue(page, page.startsWith("http://www.app-host.example/weekend/view/scan.php?content="
                + URLEncoder.encode("http://www.app-host.example/t?id=9", "UTF-8") + "&"));
        call(web, "scanCode"); // asked again: refused
        ask = shadowOf(a).getLastRequestedPermission();
        a.onRequestPermissionsResult(ask.requestCode, ask.requestedPermissions, new int[]{-1, -1, -1});
        assertEquals("授权失败，无法打开二维码扫描器！", ShadowToast.getTextOfLatestToast());

        call(web, "selectStore", URLEncoder.encode("{\"act_id\":\"302\"}", "UTF-8"));
        idle();
        Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
        StoreSearchList stores = Robolectric.buildActivity(StoreSearchList.class, pick).setup().get();
        RecyclerView list = stores.findViewById(R.id.search_list);
        TestApp.waitFor(() -> list.getAdapter().getItemCount() == 1);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        list.getChildAt(0).performClick();
        shadowOf(a).receiveResult(pick, shadowOf(stores).getResultCode(), shadowOf(stores).getResultIntent());
        String js = shadowOf(web).getLastLoadedUrl();
        assertTrue(js, js.startsWith("javascript:setStore('{") && js.endsWith("}')"));
        assertEquals("紫金大剧院", JSON.parseObject(js.substring(js.indexOf('{'), js.length() - 2)).getString("name"));

        call(web, "openPublishView", "202");
        idle();
        Intent publish = shadowOf(a).getNextStartedActivity();
        assertEquals("web", publish.getStringExtra("from"));
        assertEquals(202, publish.getIntExtra("store_id", 0));
        EditPostV2 editor = Robolectric.buildActivity(EditPostV2.class, publish).setup().get();
        assertEquals(View.VISIBLE, editor.findViewById(R.id.store_box).getVisibility());
        assertEquals(View.GONE, editor.findViewById(R.id.store_box_close).getVisibility());
    }

    /** The picker (PictureSelector) the bridge opened returns these files; it opens once in 0.8 s (real time). */
    private static void media(MyBoxActivity a, String type, File... files) throws InterruptedException {
        ArrayList<LocalMedia> picked = new ArrayList<>();
        for (File f : files) {
            LocalMedia m = new LocalMedia();
            m.setPath(f.getPath());
            m.setRealPath(f.getPath());
            m.setMimeType(type);
            picked.add(m);
        }
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, Activity.RESULT_OK, PictureSelector.putIntentResult(picked));
        idle();
        Thread.sleep(800);
    }

    /** What the app hands the page after an upload: javascript:uploadFinished('[…]'). */
    private static JSONArray uploaded(WebView web) {
        TestApp.waitFor(() -> shadowOf(web).getLastLoadedUrl().startsWith("javascript:uploadFinished('["));
        String js = shadowOf(web).getLastLoadedUrl();
        web.loadUrl("about:blank"); // the page goes on
        return JSON.parseArray(js.substring(js.indexOf('['), js.length() - 2));
    }

    private static byte[] stored(String url) {
        return TestApp.server().data().upload(url.substring(url.indexOf("/files/") + 7));
    }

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
