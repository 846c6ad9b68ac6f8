/*
 * Checks that AppInstallChecker reports a package as installed only when the package manager knows
 * it. The test app's own package is found. Another package is not found until Robolectric's shadow
 * package manager installs a PackageInfo for it.
 */
package com.mivimex.yoquan;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** AppInstallChecker tells whether a package is installed (ItemActivity asks it for the PDD app). */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AppInstallCheckerTest {

    @Test
    public void installedPackagesAreFound() {
        Application app = RuntimeEnvironment.getApplication();
        // Robolectric registers the app's own package from its manifest, so this holds with no
        // setup.
        assertTrue(AppInstallChecker.isAppInstalled(app, "com.mivimex.yoquan"));
        assertFalse(AppInstallChecker.isAppInstalled(app, "com.xunmeng.pinduoduo"));
        PackageInfo pdd = new PackageInfo();
        pdd.packageName = "com.xunmeng.pinduoduo";
        // The shadow package manager adds this entry to the packages it answers for, so the same
        // query now succeeds.
        shadowOf(app.getPackageManager()).installPackage(pdd);
        assertTrue(AppInstallChecker.isAppInstalled(app, "com.xunmeng.pinduoduo"));
    }
}
