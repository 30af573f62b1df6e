/*
 * Checks the built app under Robolectric: the running application is the app's own MyApplication,
 * SplashActivity is declared in the manifest and is the package's launch target, and two drawable
 * resource ids keep fixed values.
 */
package com.ci123.babyweekend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;

import org.robolectric.RuntimeEnvironment;

import com.ci123.babyweekend.application.MyApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The build: the manifest's application, its launcher, and the app's resources linked by aapt. */
@RunWith(RobolectricTestRunner.class)
public class BuildTest {

    @Test
    public void manifestDeclaresApplicationAndLauncher() throws Exception {
        assertTrue(RuntimeEnvironment.getApplication() instanceof MyApplication);
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        // getActivityInfo throws NameNotFoundException when the manifest lacks the activity, so a
        // missing declaration fails the test here, before the null check.
        ActivityInfo splash = pm.getActivityInfo(new android.content.ComponentName(
                "com.ci123.babyweekend", SplashActivity.class.getName()), 0);
        assertNotNull(splash);
        // The launch intent resolves to the activity holding the MAIN/LAUNCHER filter, so moving
        // that filter to another activity fails this assertion.
        assertEquals(SplashActivity.class.getName(),
                pm.getLaunchIntentForPackage("com.ci123.babyweekend").getComponent().getClassName());
    }

    @Test
    public void pinnedResourceIdsKeepTheirValues() {
        // aapt assigns these ids while linking, so adding or removing drawables can shift them and
        // fail this test.
        assertEquals(2131165359, R.drawable.banner);
        assertEquals(2131165437, R.drawable.detail_adv_default);
    }
}
