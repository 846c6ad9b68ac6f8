package com.mivimex.yoquan;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.view.View;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start command (see README): starts the backend replacement, points the app at it, starts the app from its
 * launcher and lets the clock run until the welcome screen has moved on; or, given -Dstart.uri (a deep link) or
 * -Dstart.activity with -Dstart.extras (key=value,...), opens that from the same started app. Prints the activity
 * reached, its visible texts and the path of a PNG of its screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {

    @BeforeClass
    public static void startBackend() throws Exception {
        AppHarness.startBackend();
    }

    @AfterClass
    public static void stopBackend() throws Exception {
        AppHarness.stopBackend();
    }

    @Test
    public void start() throws Exception {
        // An empty default means the property was not given.
        String uri = System.getProperty("start.uri", "");
        String name = System.getProperty("start.activity", "");
        Activity activity = AppHarness.launch(uri.isEmpty() ? null : Uri.parse(uri));
        AppHarness.run(2000);
        // Follows every screen the current one asks for until none is asked, giving each one
        // 1500ms.
        for (Activity next; (next = AppHarness.next(activity)) != null; ) {
            System.out.println("OPENED " + next.getClass().getName());
            activity = next;
            AppHarness.run(1500);
        }
        if (!name.isEmpty()) {
            // start.activity must be a full class name. Each pair splits at its first '=' and the
            // value is put as a String: "a=b=c" gives key a and value "b=c". A pair with no '=' is
            // skipped.
            Intent intent = new Intent().setClassName(RuntimeEnvironment.getApplication(), name);
            for (String pair : System.getProperty("start.extras", "").split(",")) {
                if (pair.contains("=")) {
                    intent.putExtra(pair.substring(0, pair.indexOf('=')), pair.substring(pair.indexOf('=') + 1));
                }
            }
            activity = AppHarness.open(intent);
            AppHarness.run(1500);
        }
        View view = activity.getWindow().getDecorView();
        // The qualifiers make the screen 360x640dp at xhdpi, which is 720x1280 pixels.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        // The file is named after the activity, so a later run reaching the same activity
        // overwrites it. The path is relative to the working directory.
        File png = new File("target/screen-" + activity.getClass().getSimpleName() + ".png").getAbsoluteFile();
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality value is ignored.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("ACTIVITY " + activity.getClass().getName());
        System.out.println("TEXTS " + AppHarness.texts(activity));
        System.out.println("SCREEN " + png);
    }
}
