/*
 * Checks RoboActivity's multi-permission request under Robolectric. ask() builds a set-up activity
 * and requests two permissions with a callback that records every answer it gets in answers. When
 * both permissions are already granted, the callback answers true at once and no system request is
 * recorded. Otherwise a request is recorded, and no answer comes until onRequestPermissionsResult
 * is called.
 */
package com.mivimex.yoquan.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class RoboActivityTest {
    private static final String[] PERMISSIONS = {Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_EXTERNAL_STORAGE};

    /**
     * Collects each boolean the callback receives, in order. JUnit makes a new test instance per
     * method, so every test starts from an empty list.
     */
    private final List<Boolean> answers = new ArrayList<>();

    private RoboActivity ask() {
        RoboActivity activity = Robolectric.buildActivity(RoboActivity.class).setup().get();
        activity.MultPermission(PERMISSIONS, new BooleanConsumer() {
            @Override
            public void accept(boolean v) {
                answers.add(v);
            }
        });
        return activity;
    }

    @Test
    public void answersTrueAtOnceWhenAllAreGranted() {
        // Granting on the application's shadow before the activity asks lets its permission checks
        // pass, so no request is recorded.
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        RoboActivity activity = ask();
        assertNull(shadowOf(activity).getLastRequestedPermission());
        assertEquals(1, answers.size());
        assertTrue(answers.get(0));
    }

    @Test
    public void answersFalseWhenOneIsDenied() {
        RoboActivity activity = ask();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertTrue(answers.isEmpty());
        // Replays the recorded request code and permissions with the second result denied. One
        // denial is enough for the single false answer.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        assertEquals(1, answers.size());
        assertFalse(answers.get(0));
    }
}
