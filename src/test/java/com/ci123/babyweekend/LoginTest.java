package com.ci123.babyweekend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import com.ci123.babyweekend.util.SPUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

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
        TestApp.server().stopHttp();
        String id = TestApp.login("13800000001");
        assertEquals("1001", id);
        assertEquals("小鱼妈妈", SPUtils.getString(RuntimeEnvironment.getApplication(), "nickname", ""));
    }

    @Test
    public void aNewPhoneNumberGetsANewUser() {
        String id = TestApp.login("13900000009");
        assertNotEquals("0", id);
        assertEquals("13900000009", TestApp.server().data().byId("users", id).getString("mobile"));
    }
}
