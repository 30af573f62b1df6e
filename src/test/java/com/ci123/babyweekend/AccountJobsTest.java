/*
 * Runs Robolectric tests that drive the account screens against a test server started for each
 * test with the "account" data: phone and SMS login, registration, changing the phone and
 * password, the Me tab, profile editing, settings and messages. Helpers read texts out of view
 * trees, follow the intent a screen started into a real activity, and read the SMS codes the
 * server recorded. Waits on asynchronous answers go through TestApp.settle, and the main looper is
 * idled wherever a callback must run before an assertion.
 */
package com.ci123.babyweekend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static com.ci123.babyweekend.TestApp.settle;
import static com.ci123.babyweekend.TestApp.start;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.alibaba.fastjson.JSONObject;
import com.ci123.babyweekend.home.HomeActivity;
import com.ci123.babyweekend.home.MessageFragment;
import com.ci123.babyweekend.home.MyFragment;
import com.ci123.babyweekend.login.TokenFailedLoginActivity;
import com.ci123.babyweekend.login.core.LoginRouterSinceV253;
import com.ci123.babyweekend.overrideview.MyDialog;
import com.ci123.babyweekend.util.SPUtils;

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

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Account, login and "Me", from the screens that open them. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {
    /**
     * The application under test, refreshed before each test.
     */
    private Application app;

    /**
     * Stores a home city code before each test, so screens that read it find a value.
     */
    @Before
    public void setUp() throws Exception {
        TestApp.startServer("account");
        app = RuntimeEnvironment.getApplication();
        SPUtils.putString(app, "home_city_code", "40000");
    }

    /**
     * Stops the server after every test so the next test starts its own.
     */
    @After
    public void tearDown() {
        TestApp.stopServer();
    }


    /** Starts the activity that `from` asked for, with the intent it built. */
    private static <T extends Activity> T next(Activity from, Class<T> c) {
        // getNextStartedActivity removes the intent from the queue, so repeated calls walk the
        // started activities in order. The target is started with the caller's own intent, so its
        // extras arrive as built.
        Intent i = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started", i);
        assertEquals(c.getName(), i.getComponent().getClassName());
        return start(c, i);
    }

    /**
     * Depth first. TextView subclasses (EditText, Switch and the like) give their own text and are
     * not descended into, and leaves of other kinds add nothing.
     */
    private static List<String> texts(View v) {
        List<String> out = new ArrayList<>();
        if (v instanceof TextView) {
            out.add(((TextView) v).getText().toString());
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) v).getChildAt(i)));
            }
        }
        return out;
    }

    /** The texts of a list's rows, as its adapter makes them. */
    private static List<String> rows(ListView list) {
        // Builds each row with getView(i, null, list), so it does not depend on how much of the
        // list is on screen; a null adapter gives an empty list.
        List<String> out = new ArrayList<>();
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            out.addAll(texts(list.getAdapter().getView(i, null, list)));
        }
        return out;
    }

    /**
     * Waits until the server has stored at least one code for the phone, then keeps the last match
     * that where returns.
     */
    private static String smsCode(String phone) {
        TestApp.waitFor(() -> TestApp.server().data().first("sms_codes", c -> phone.equals(c.getString("phone"))) != null);
        String code = null;
        for (JSONObject c : TestApp.server().data().where("sms_codes", c -> phone.equals(c.getString("phone")))) {
            code = c.getString("code");
        }
        return code;
    }

    /**
     * Null when no toast has been shown yet.
     */
    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * The server-side user row, so a test can check what was actually saved.
     */
    private JSONObject user(String id) {
        return TestApp.server().data().byId("users", id);
    }

    // ---- Log in ----

    @Test
    public void logInOnThePhonePageAndByCarrierFallsBackToSms() {
        // the carrier's one-click page ("other phone" opens LoginByPhoneActivityV253)
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // The page is started directly, with the phone-state permission already granted.
        LoginByPhoneActivityV253 page = start(LoginByPhoneActivityV253.class, new Intent(app, LoginByPhoneActivityV253.class));
        ((EditText) page.findViewById(R.id.edt_phone)).setText("13800000001");
        // The code request is sent with the same server call as the other SMS tests.
        TestApp.server().stopHttp();
        page.findViewById(R.id.text_get_verify_code).performClick();
        ((EditText) page.findViewById(R.id.edt_code)).setText("000000");
        page.findViewById(R.id.text_login).performClick();
        // A wrong code, 000000, must produce the error toast and leave the page open.
        settle(() -> "验证码错误".equals(toast()));
        assertFalse(page.isFinishing());

        ((EditText) page.findViewById(R.id.edt_code)).setText(smsCode("13800000001"));
        // The code read back from the server logs in as user 1001. The page finishes with result
        // code 200 and loads an https URL in its cookie WebView.
        page.findViewById(R.id.text_login).performClick();
        settle(page::isFinishing);
        assertEquals(200, shadowOf(page).getResultCode());
        assertEquals("1001", SPUtils.getString(app, "user_id", "0"));
        assertTrue(shadowOf((WebView) page.findViewById(R.id.cookie_web_view)).getLastLoadedUrl().startsWith("https://"));

        // one-click carrier login: no carrier network here, so the normal (SMS / WeChat / QQ) page opens
        LoginRouterSinceV253.initialize(app);
        // Robolectric has no carrier network, so the router must report no one-click environment
        // and start TokenFailedLoginActivity instead.
        assertFalse(LoginRouterSinceV253.getRouter().isEnvAvailable());
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        LoginRouterSinceV253.getRouter().startLogin(home);
        Intent i = shadowOf(home).getNextStartedActivity();
        assertEquals(TokenFailedLoginActivity.class.getName(), i.getComponent().getClassName());
        TokenFailedLoginActivity login = start(TokenFailedLoginActivity.class, i);
        // The fallback page shows the third-party row.
        assertEquals(View.VISIBLE, login.findViewById(R.id.ll_third_login).getVisibility());
        // WeChat sign-in needs the WeChat app, which this device has not got
        login.findViewById(R.id.img_wx).performClick();
        // Without the WeChat app, the click must end in the "not installed" toast with the page
        // still open.
        settle(() -> toast() != null && toast().contains("没有安装应用"));
        assertFalse(login.isFinishing());
    }

    /**
     * With the server stopped, the dialog must show at the click and close once the failed call
     * has been delivered on the main looper, while the page stays open.
     */
    @Test
    public void aLoginTheServerCannotAnswerClosesTheProgressDialog() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        LoginByPhoneActivityV253 page = start(LoginByPhoneActivityV253.class, new Intent(app, LoginByPhoneActivityV253.class));
        ((EditText) page.findViewById(R.id.edt_phone)).setText("13800000001");
        ((EditText) page.findViewById(R.id.edt_code)).setText("123456");
        TestApp.server().stop(); // the server is out of reach
        page.findViewById(R.id.text_login).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing()); // "手机登录中..."
        // Waits for the call to end; the idle that follows runs its callback, which dismisses the
        // dialog.
        settle(TestApp::callsDone);
        shadowOf(Looper.getMainLooper()).idle(); // the answer's callback
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(page.isFinishing());
    }

    /**
     * Both rules are checked before any request: a 7-digit phone is refused at the code button,
     * and a valid phone with an empty code is refused at login. A count of 0 stored codes proves
     * no code request reached the server.
     */
    @Test
    public void smsLoginRulesOnTheLoginPage() {
        LoginActivity login = start(LoginActivity.class, new Intent(app, LoginActivity.class));
        ((EditText) login.findViewById(R.id.edt_phone)).setText("1380000");
        login.findViewById(R.id.text_get_verify_code).performClick();
        assertEquals("手机号码格式不正确！", toast());
        ((EditText) login.findViewById(R.id.edt_phone)).setText("13800000001");
        login.findViewById(R.id.text_login).performClick();
        assertEquals("验证码为空！", toast());
        assertEquals(0, TestApp.server().data().count("sms_codes", c -> true));
    }

    // ---- Register, bind a phone, change the phone / password ----

    @Test
    public void registerANewPhoneBySmsCode() {
        // The extras match those of the phone-binding intent the intent comment names.
        Intent i = new Intent(app, RegisterActivity.class);   // as BabyWeekendJavaScriptInterface builds it
        i.putExtra("type", 1);
        i.putExtra("need_phone", 0);
        i.putExtra("title", "绑定手机");
        RegisterActivity reg = start(RegisterActivity.class, i);
        ((EditText) reg.findViewById(R.id.phone_edit)).setText("13900000077");
        TestApp.server().stopHttp();
        reg.findViewById(R.id.get_code_btn).performClick();
        ((EditText) reg.findViewById(R.id.code_edit)).setText(smsCode("13900000077"));
        // A new number registered by SMS code must finish with result 1 and save the mobile both
        // on the server and in preferences.
        reg.findViewById(R.id.register_btn).performClick();
        settle(reg::isFinishing);
        assertEquals(1, shadowOf(reg).getResultCode());
        String id = SPUtils.getString(app, "user_id", "0");
        assertEquals("13900000077", user(id).getString("mobile"));
        assertEquals("13900000077", SPUtils.getString(app, "mobile", ""));
        assertTrue(shadowOf((WebView) reg.findViewById(R.id.wv_webview)).getLastLoadedUrl().startsWith("https://"));
    }

    /**
     * Logs in as user 1001, then changes the phone from the profile through the intent the profile
     * screen built.
     */
    @Test
    public void changeThePhoneAndThePasswordFromMyProfile() {
        TestApp.login("13800000001");
        UserInfoActivity info = start(UserInfoActivity.class, new Intent(app, UserInfoActivity.class));
        info.findViewById(R.id.phone_btn).performClick();
        ModifyPhoneActivity phone = next(info, ModifyPhoneActivity.class);
        ((EditText) phone.findViewById(R.id.phone_edit)).setText("13800000099");
        TestApp.server().stopHttp();
        phone.findViewById(R.id.get_code_btn).performClick();
        ((EditText) phone.findViewById(R.id.code_edit)).setText(smsCode("13800000099"));
        phone.findViewById(R.id.register_btn).performClick();
        settle(phone::isFinishing);
        // The new number must be saved on the server and in preferences.
        assertEquals(1, shadowOf(phone).getResultCode());
        assertEquals("13800000099", user("1001").getString("mobile"));
        assertEquals("13800000099", SPUtils.getString(app, "mobile", ""));

        // the password screen (UserInfoActivity's password_btn builds a plain intent)
        ModifyPasswordActivity pwd = start(ModifyPasswordActivity.class, new Intent(app, ModifyPasswordActivity.class));
        ((EditText) pwd.findViewById(R.id.et_old_pwd)).setText("111111");
        ((EditText) pwd.findViewById(R.id.et_new_pwd)).setText("654321");
        // The server rejects the wrong old password "111111".
        pwd.findViewById(R.id.register_btn).performClick();
        settle(() -> "修改密码失败：原密码错误".equals(toast()));
        ((EditText) pwd.findViewById(R.id.et_new_pwd)).setText("6543");
        // The length toast is asserted without settle, so the 6-12 rule is checked locally; "6543"
        // has 4 characters.
        pwd.findViewById(R.id.register_btn).performClick();
        assertEquals("新密码6-12位", toast());
        ((EditText) pwd.findViewById(R.id.et_old_pwd)).setText("123456");
        ((EditText) pwd.findViewById(R.id.et_new_pwd)).setText("654321");
        // With the right old password "123456", the new password must reach the user row.
        pwd.findViewById(R.id.register_btn).performClick();
        settle(pwd::isFinishing);
        assertEquals(1, shadowOf(pwd).getResultCode());
        assertEquals("654321", user("1001").getString("password"));
    }

    // ---- The "Me" tab, footprints and help ----

    private HomeActivity home() {
        return Robolectric.buildActivity(HomeActivity.class).setup().get();
    }

    /**
     * Returns null until the fragment has been added, which the settle conditions rely on.
     */
    private static <T extends Fragment> T fragment(HomeActivity home, Class<T> c) {
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (c.isInstance(f)) {
                return c.cast(f);
            }
        }
        return null;
    }

    /**
     * The balance "36.50" appearing shows the user-centre answer has arrived, so the remaining
     * texts can be asserted without waiting.
     */
    @Test
    public void theMeTabShowsMyAccountAndOpensFootprintsAndHelp() {
        TestApp.login("13800000001");
        HomeActivity home = home();
        home.findViewById(R.id.ll_home4).performClick();
        settle(() -> fragment(home, MyFragment.class) != null && fragment(home, MyFragment.class).getView() != null
                && "36.50".equals(((TextView) fragment(home, MyFragment.class).getView().findViewById(R.id.top_txt1)).getText().toString()));
        View me = fragment(home, MyFragment.class).getView();
        assertEquals("小鱼妈妈", ((TextView) me.findViewById(R.id.user_name)).getText().toString());
        assertEquals("2", ((TextView) me.findViewById(R.id.top_txt2)).getText().toString());   // usable coupons
        assertEquals("1", ((TextView) me.findViewById(R.id.text_red_dot_2)).getText().toString()); // an order to pay
        assertEquals("99元/年", ((TextView) me.findViewById(R.id.vip_price)).getText().toString());
        androidx.recyclerview.widget.RecyclerView recommend = me.findViewById(R.id.recommend_recyclerView);
        settle(() -> me.findViewById(R.id.my_recommend).getVisibility() == View.VISIBLE   // activities of my city
                && recommend.getAdapter() != null && recommend.getAdapter().getItemCount() > 0);
        // The recommended list holds 2 activities of the user's city.
        assertEquals(2, recommend.getAdapter().getItemCount());
        // The entry list is laid out first, so its RecyclerView creates the rows whose texts are
        // read.
        List<String> entries = texts(laidOut(me.findViewById(R.id.data_list)));
        assertTrue(entries.toString(), entries.contains("我的足迹") && entries.contains("帮助中心"));

        // footprints
        while (shadowOf(home).getNextStartedActivity() != null) {
            // what the home screen opened by itself (the new version page)
        }
        // The loop above consumed whatever the home screen had started by itself, so next() sees
        // the intent from this click.
        clickEntry(me, "我的足迹");
        UserTrackActivity track = next(home, UserTrackActivity.class);
        ListView list = track.findViewById(R.id.listView);
        settle(() -> rows(list).contains("儿童剧《小王子》"));
        assertTrue(rows(list).contains("玄武湖亲子划船半日游"));
        // Footprints belonging to another user must not appear.
        assertFalse(rows(list).contains("周末手工陶艺课"));   // another user's

        // help: my questions and the ones on what I bought
        clickEntry(me, "我的问答");
        // The help list shows the user's own questions first; the second tab switches to questions
        // about purchased items, which replace them.
        HelpListActivity help = next(home, HelpListActivity.class);
        ListView asks = help.findViewById(R.id.listview);
        settle(() -> rows(asks).contains("剧场有停车位吗？"));
        help.findViewById(R.id.top_title_1).performClick();
        settle(() -> rows(asks).contains("小王子适合3岁孩子看吗？"));
        assertTrue(rows(asks).contains("共1条回答"));
        assertFalse(rows(asks).contains("剧场有停车位吗？"));
    }

    /**
     * Three pause/resume cycles each ask for the user centre again; the member-price label must
     * appear once, so each rebuild replaces the benefits rather than adding to them.
     */
    @Test
    public void aNonMembersBenefitsShowOnceOnEachVisitToMe() {
        TestApp.login("13800000002");
        ActivityController<HomeActivity> c = Robolectric.buildActivity(HomeActivity.class).setup();
        c.get().findViewById(R.id.ll_home4).performClick();
        for (int visit = 0; visit < 3; visit++) {
            c.pause().resume(); // back on Me from another screen: Me asks for the user centre again
            settle(TestApp::callsDone);
        }
        View box = fragment(c.get(), MyFragment.class).getView().findViewById(R.id.vip_no_info_box);
        assertEquals(1, Collections.frequency(texts(box), "会员专享价"));
    }

    /** Lays the view out on a phone-sized area, so that a RecyclerView makes its rows. */
    private static View laidOut(View v) {
        // An exact 1080 x 1920 pass makes a RecyclerView create the children that fit that area.
        v.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 1080, 1920);
        return v;
    }

    /**
     * Clicks the first laid-out row whose texts contain the title, and fails the test when no row
     * within the laid-out area has it.
     */
    private static void clickEntry(View me, String title) {
        ViewGroup rv = (ViewGroup) laidOut(me.findViewById(R.id.data_list));
        for (int i = 0; i < rv.getChildCount(); i++) {
            if (texts(rv.getChildAt(i)).contains(title)) {
                rv.getChildAt(i).performClick();
                return;
            }
        }
        throw new AssertionError("no entry " + title);
    }

    // ---- My profile, binding, account deletion, log out ----

    @Test
    public void editMyProfileBindDeleteAndLogOut() {
        TestApp.login("13800000001");
        UserInfoActivity info = start(UserInfoActivity.class, new Intent(app, UserInfoActivity.class));
        assertEquals("小鱼妈妈", ((TextView) info.findViewById(R.id.user_name)).getText().toString());

        // Eight Chinese characters exceed the 7-character limit and must be refused with the
        // length toast; a valid name must then be saved on the server and in preferences.
        info.findViewById(R.id.name_btn).performClick();
        MyDialog dialog = (MyDialog) ShadowDialog.getLatestDialog();
        dialog.dialogEdit.setText("一二三四五六七八");
        dialog.dialogOk.performClick();
        assertEquals("昵称不能超过7个汉字或14个字母数字", toast());
        dialog.dialogEdit.setText("小鱼爸爸");
        dialog.dialogOk.performClick();
        settle(() -> "小鱼爸爸".equals(user("1001").getString("nickname")));
        settle(() -> "小鱼爸爸".equals(SPUtils.getString(app, "nickname", "")));

        info.findViewById(R.id.sex_btn).performClick();
        MyDialog sex = (MyDialog) ShadowDialog.getLatestDialog();
        // Position 1 is 男, which must be saved as baby_sex 1 and shown on the profile.
        sex.dialogItems.performItemClick(null, 1, 1);   // 男
        settle(() -> user("1001").getIntValue("baby_sex") == 1);
        assertEquals("男", ((TextView) info.findViewById(R.id.user_sex)).getText().toString());

        // bind WeChat: the sign-in stand-in reports that WeChat is not installed, so nothing is bound
        info.findViewById(R.id.binding).performClick();
        // After the click, the do_wx_bind flag is 1 while the WeChat row is not marked as bound.
        AccountBindActivity bind = next(info, AccountBindActivity.class);
        bind.findViewById(R.id.ll_wx_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, SPUtils.getInt(app, "do_wx_bind", 0));
        assertFalse("已绑定".equals(((TextView) bind.findViewById(R.id.tv_wx_type)).getText().toString()));

        // delete the account: a web page for this user
        info.findViewById(R.id.account).performClick();
        // The delete page opens in MyBoxActivity with a URL carrying user_id=1001 and ending in
        // mix_id=m1001.
        AccountActivity account = next(info, AccountActivity.class);
        account.findViewById(R.id.account).performClick();
        Intent web = shadowOf(account).getNextStartedActivity();
        assertEquals(MyBoxActivity.class.getName(), web.getComponent().getClassName());
        assertTrue(web.getStringExtra("url"), web.getStringExtra("url").contains("account_delete.php?")
                && web.getStringExtra("url").contains("user_id=1001") && web.getStringExtra("url").endsWith("mix_id=m1001"));

        // my postal addresses
        TestApp.server().stopHttp();
        // The address list must show the stored address of 王女士.
        info.findViewById(R.id.express_address).performClick();
        UserAddressListActivity addresses = next(info, UserAddressListActivity.class);
        settle(() -> rows(addresses.findViewById(R.id.listview)).contains("王女士"));

        // log out
        info.findViewById(R.id.logout_btn).performClick();
        ((MyDialog) ShadowDialog.getLatestDialog()).dialogOk.performClick();
        // Logging out loads an https URL in the remove_cookie WebView, finishes with result code
        // 10 and resets the stored user_id to "0".
        String cookieUrl = shadowOf((WebView) info.findViewById(R.id.remove_cookie)).getLastLoadedUrl();
        assertTrue(cookieUrl, cookieUrl.startsWith("https://"));
        assertTrue(info.isFinishing());
        assertEquals(10, shadowOf(info).getResultCode());
        assertEquals("0", SPUtils.getString(app, "user_id", "0"));
    }

    // ---- Settings ----

    @Test
    public void settingsSoundPushCacheAboutAndUpdate() {
        // The sound switch starts checked and one click turns its preference off; the push switch,
        // clicked twice, must store true and then false.
        GeneralActivity general = start(GeneralActivity.class, new Intent(app, GeneralActivity.class));
        Switch sound = general.findViewById(R.id.setting_sound);
        assertTrue(sound.isChecked());
        sound.performClick();
        assertFalse(SPUtils.getBoolean(app, "key_tab_bar_sound", true));
        Switch push = general.findViewById(R.id.use_notic_switch);
        push.performClick();
        assertTrue(SPUtils.getBoolean(app, "notifications_on_and_off", false));
        push.performClick();
        assertFalse(SPUtils.getBoolean(app, "notifications_on_and_off", true));

        general.findViewById(R.id.clean_cache).performClick();
        // Either toast is accepted, because the cache may be empty.
        settle(() -> toast() != null && (toast().startsWith("已清理") || toast().equals("当前没有缓存")));

        // The About screen shows the installed version, then the newer version from the server.
        // Its update button passes the server's tip text to AutoUpdateActivity.
        general.findViewById(R.id.about_us).performClick();
        AboutActivity about = next(general, AboutActivity.class);
        assertEquals("v3.1.1", ((TextView) about.findViewById(R.id.text_version_name)).getText().toString());
        TextView newVersion = about.findViewById(R.id.text_new_version);
        settle(() -> "v3.2.0".equals(newVersion.getText().toString()));
        about.findViewById(R.id.check_update).performClick();
        Intent update = shadowOf(about).getNextStartedActivity();
        assertEquals(AutoUpdateActivity.class.getName(), update.getComponent().getClassName());
        assertEquals("1. 新增会员专享价<br/>2. 优化下单流程", update.getStringExtra("tip"));
    }

    // ---- Messages ----

    @Test
    public void theMessagesTabAndTheMessageCenter() {
        // The tab must show 2 unread letters, 1 unread service notice, and the community message
        // once.
        TestApp.login("13800000001");
        HomeActivity home = home();
        home.findViewById(R.id.ll_home5).performClick();
        settle(() -> fragment(home, MessageFragment.class) != null && fragment(home, MessageFragment.class).getView() != null
                && texts(fragment(home, MessageFragment.class).getView()).contains("您的订单已出票，点击查看"));
        View tab = fragment(home, MessageFragment.class).getView();
        assertEquals("2", ((TextView) tab.findViewById(R.id.text_znx_num)).getText().toString());  // unread letters
        assertEquals("1", ((TextView) tab.findViewById(R.id.text_kf_num)).getText().toString());   // unread service notices
        List<String> list = rows(tab.findViewById(R.id.message_list));                            // my community messages
        assertEquals(1, Collections.frequency(list, "周末爸爸回复了你的帖子"));

        // Consumes what the home screen started by itself, so next() gets the intent of the
        // letters click.
        while (shadowOf(home).getNextStartedActivity() != null) {
            // what the home screen opened by itself (the new version page)
        }
        tab.findViewById(R.id.letter_ll).performClick();
        MessageCenterActivity center = next(home, MessageCenterActivity.class);
        ListView letters = center.findViewById(R.id.lv_letter);
        settle(() -> rows(letters).contains("欢迎来到亲子周末，领取你的新人券包吧"));
        // Opening the center must mark every letter of the server's data as read.
        settle(() -> TestApp.server().data().count("messages", m -> "letter".equals(m.getString("kind")) && m.getIntValue("is_read") == 0) == 0);

        // the order letter opens its order
        int row = -1;
        // Finds the index of the letter whose item text mentions P5002; clicking it must open that
        // order's detail.
        for (int p = 0; p < letters.getAdapter().getCount(); p++) {
            Object item = letters.getAdapter().getItem(p);
            if (item != null && item.toString().contains("P5002")) {
                row = p;
            }
        }
        letters.performItemClick(null, row, letters.getAdapter().getItemId(row));
        Intent order = shadowOf(center).getNextStartedActivity();
        assertEquals(OrderDetailActivity.class.getName(), order.getComponent().getClassName());
        assertEquals("P5002", order.getStringExtra("pay_id"));
    }

    /**
     * Ten extra messages plus the one already in the data fill two pages of community messages.
     */
    @Test
    public void loadingMoreMessagesThenComingBackToTheTabShowsEachMessageOnce() {
        for (int i = 1; i <= 10; i++) { // with the one in sample.json, two pages of community messages
            TestApp.server().data().insert("messages", new JSONObject(true).fluentPut("id", 1310 + i).fluentPut("user_id", 1001)
                    .fluentPut("kind", "sns").fluentPut("title", "新回复").fluentPut("content", "回复" + i)
                    .fluentPut("time", 1765200000 + i).fluentPut("is_read", 1));
        }
        TestApp.login("13800000001");
        ActivityController<HomeActivity> c = Robolectric.buildActivity(HomeActivity.class).setup();
        c.get().findViewById(R.id.ll_home5).performClick();
        settle(() -> fragment(c.get(), MessageFragment.class) != null && fragment(c.get(), MessageFragment.class).getView() != null
                && rows(fragment(c.get(), MessageFragment.class).getView().findViewById(R.id.message_list)).contains("回复1"));
        MessageFragment tab = fragment(c.get(), MessageFragment.class);
        ListView list = tab.getView().findViewById(R.id.message_list);
        // Loading the second page and then refreshing on resume must not show any message twice.
        tab.onLoadMore(); // the list pulled up at its end
        settle(() -> rows(list).contains("周末爸爸回复了你的帖子"));
        c.pause().resume(); // back on the tab from another screen
        settle(TestApp::callsDone);
        shadowOf(Looper.getMainLooper()).idle(); // the answer's callback
        List<String> rows = rows(list);
        assertEquals(rows.toString(), 1, Collections.frequency(rows, "回复1"));
        assertTrue(rows.toString(), Collections.frequency(rows, "周末爸爸回复了你的帖子") <= 1);
    }
}
