/*
 * Robolectric tests of logging in. The first two log in by phone number through TestApp, against a
 * server that is started before each test and stopped after it. They check the returned user id,
 * the nickname read back through SPUtils, and the user record the server holds. The third checks
 * that the login router, given a request code, starts TokenFailedLoginActivity for a result.
 */
package com.ci123.babyweekend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.ci123.babyweekend.login.TokenFailedLoginActivity;
import com.ci123.babyweekend.login.core.LoginRouterSinceV253;
import com.ci123.babyweekend.util.SPUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    @Before
    public void setUp() throws Exception {
        TestApp.startServer();
    }

    @After
    public void tearDown() {
        TestApp.stopServer();
    }

    @Test
    public void logInBySmsCodeStoresTheUser() {
        // HTTP on the server is stopped before the login call, and the known number still yields
        // user 1001.
        TestApp.server().stopHttp();
        String id = TestApp.login("13800000001");
        assertEquals("1001", id);
        assertEquals("小鱼妈妈", SPUtils.getString(RuntimeEnvironment.getApplication(), "nickname", ""));
    }

    @Test
    public void aNewPhoneNumberGetsANewUser() {
        // An unknown number gets an id other than "0", and the server's users table holds that
        // number under the new id.
        String id = TestApp.login("13900000009");
        assertNotEquals("0", id);
        assertEquals("13900000009", TestApp.server().data().byId("users", id).getString("mobile"));
    }

    @Test
    public void startingLoginWithARequestCodeAwaitsItsResult() {
        // The router is initialized with the application before getRouter() is used, which is also
        // what the shell tests' consent helper does.
        LoginRouterSinceV253.initialize(RuntimeEnvironment.getApplication());
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        LoginRouterSinceV253.getRouter().startLogin(caller, 7);
        ShadowActivity.IntentForResult started = shadowOf(caller).getNextStartedActivityForResult();
        assertNotNull(started);
        assertEquals(TokenFailedLoginActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(7, started.requestCode);
    }
}
