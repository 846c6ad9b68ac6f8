/*
 * Draws a 4x4 bitmap through the drawable, recycles the bitmap and draws again. Robolectric's
 * shadow canvas records a text description of the draw calls made on it, so a non-empty
 * description shows drawing happened and an empty one shows it was skipped.
 */
package com.bin.common.imageloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** RecyclableBitmapDrawable draws its bitmap, and nothing (without failing) once the bitmap is recycled. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
public class RecyclableBitmapDrawableTest {

    @Test
    public void recycledBitmapIsSkipped() {
        Bitmap bitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        RecyclableBitmapDrawable drawable = new RecyclableBitmapDrawable(RuntimeEnvironment.getApplication().getResources(), bitmap);
        drawable.setBounds(0, 0, 4, 4);
        // A bare Canvas is enough here because only the shadow's recorded description is checked,
        // not any pixels.
        Canvas drawn = new Canvas();
        drawable.draw(drawn);
        assertTrue(shadowOf(drawn).getDescription().length() > 0);
        bitmap.recycle();
        // A fresh canvas is used so the description from the first draw cannot carry into the
        // second check.
        Canvas skipped = new Canvas();
        drawable.draw(skipped);
        // Reaching this assertion also shows that drawing after recycle did not throw.
        assertEquals("", shadowOf(skipped).getDescription());
    }
}
