/*
 * After a normal launch, starts every activity the package manager lists for the app and checks
 * that each one reaches RESUMED. A lifecycle callback keeps the set of currently resumed
 * activities. Activities that need a starter model get the first matching backend record. Failures
 * are collected, not thrown, so a single run reports all of them.
 */
package com.mivimex.yoquan;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.bin.common.utils.JsonUtils;
import com.mivimex.yoquan.api.ApiUrls;
import com.mivimex.yoquan.model.CommonWebModel;
import com.mivimex.yoquan.model.Items;
import com.mivimex.yoquan.model.JDItems;
import com.mivimex.yoquan.model.Subject;
import com.mivimex.yoquan.model.TalentArticle;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** Issue 6: after the app's start every activity the manifest declares starts and reaches RESUMED. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ManifestActivitiesTest {
    /**
     * The backend is started before the Application is created, so the app talks to it from the
     * start.
     */
    @BeforeClass public static void up() throws Exception { AppHarness.startBackend(); }
    @AfterClass public static void down() throws Exception { AppHarness.stopBackend(); }

    /** The first record of a backend list as the app reads it. */
    private static <T> T first(String key, Class<T> cls) {
        // Rewrites the "{base}" placeholder to the app's base URL before parsing, as the app would
        // see the record.
        return JsonUtils.parse(AppHarness.backend.data.getAsJsonArray(key).get(0).toString().replace("{base}", ApiUrls.baseUrl), cls);
    }

    /** The model its starter passes under AppConstants.SERIALIZABLE_MODEL_KEY, where it needs one. */
    private static Serializable model(String activity) {
        // Matches on the simple class name, the part after the last dot.
        switch (activity.substring(activity.lastIndexOf('.') + 1)) {
            // These three screens all take an Items record from the "goods" list.
            case "GoodsDetailedActivity": case "SmsItemActivity": case "ImagesBrowseActivity": return first("goods", Items.class);
            case "ItemActivity": return first("jdItems", JDItems.class);
            case "PlateItemsActivity": return first("plates", CommonWebModel.class);
            case "GoodsFromSubjectActivity": return first("subjects", Subject.class);
            case "TalentArticleActivity": return first("talents", TalentArticle.class);
            // Every other activity starts with no model extra.
            default: return null;
        }
    }

    @Test
    public void everyManifestActivityReachesResumed() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        final Set<Activity> resumed = new HashSet<>();
        // Registered before launch, so every activity started in this test is tracked.
        app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            public void onActivityCreated(Activity a, Bundle b) { }
            public void onActivityStarted(Activity a) { }
            public void onActivityResumed(Activity a) { resumed.add(a); }
            // Removed on pause, so the set holds only activities resumed right now.
            public void onActivityPaused(Activity a) { resumed.remove(a); }
            public void onActivityStopped(Activity a) { }
            public void onActivitySaveInstanceState(Activity a, Bundle b) { }
            public void onActivityDestroyed(Activity a) { }
        });
        // The app is started once from its launcher first, so later activities find the state a
        // real start leaves.
        AppHarness.launch(null);
        AppHarness.run(2000);
        List<String> failed = new ArrayList<>();
        // GET_ACTIVITIES fills activities with every activity entry of the app's manifest.
        ActivityInfo[] activities = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_ACTIVITIES).activities;
        for (ActivityInfo info : activities) {
            Intent intent = new Intent().setClassName(app, info.name);
            // model is called twice, which parses the record twice and gives two separate objects.
            if (model(info.name) != null) intent.putExtra(AppConstants.SERIALIZABLE_MODEL_KEY, model(info.name));
            // GoodsFromClassActivity needs a category name under this extra key.
            if (info.name.endsWith("GoodsFromClassActivity")) intent.putExtra("extra_key_category", "上新");
            try {
                // setup drives create, start and resume.
                ActivityController<? extends Activity> controller = Robolectric.buildActivity(Class.forName(info.name).asSubclass(Activity.class), intent).setup();
                // Lets 300 ms of clock and real time pass, so startup requests and posted work run
                // before the check.
                AppHarness.run(300);
                if (!resumed.contains(controller.get())) failed.add(info.name + ": not resumed");
                // Each activity is torn down before the next one, so the resumed set holds at most
                // the current one.
                controller.pause().stop().destroy();
            } catch (Throwable e) {
                // Any throwable, including errors, is recorded under the activity's name, and the
                // loop moves on.
                failed.add(info.name + ": " + e);
            }
        }
        // Compared with an empty list, so a failure message shows every failing activity.
        assertEquals(new ArrayList<String>(), failed);
    }
}
