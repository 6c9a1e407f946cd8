/*
 * Checks under Robolectric that ImageViewAware takes its size from the ImageView's maximum width
 * and height, maps CENTER_CROP to ViewScaleType.CROP and sets bitmaps as a BitmapDrawable, then
 * that ImageLoader.displayImage with a null URI shows the empty-URI drawable on the same view.
 */
package com.nostra13.universalimageloader.core.imageaware;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ViewScaleType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class ImageViewAwareTest {

    @Test
    public void sizeAndScaleComeFromTheViewAndImagesAreSetIntoIt() {
        Application app = RuntimeEnvironment.getApplication();
        ImageView view = new ImageView(app);
        // The view is never laid out, so its width and height are zero; the size asserts below can
        // only pass if the wrapper falls back to these maximums.
        view.setMaxWidth(120);
        view.setMaxHeight(80);
        view.setScaleType(ImageView.ScaleType.CENTER_CROP);
        ImageViewAware aware = new ImageViewAware(view);
        assertEquals(120, aware.getWidth());
        assertEquals(80, aware.getHeight());
        assertEquals(ViewScaleType.CROP, aware.getScaleType());
        Bitmap bitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        assertTrue(aware.setImageBitmap(bitmap));
        // assertSame checks identity: the drawable must wrap the very Bitmap passed in, not a copy
        // of it.
        assertSame(bitmap, ((BitmapDrawable) view.getDrawable()).getBitmap());

        // The loader wraps the view in this class itself: its image for an empty URI is an animation, started.
        AnimationDrawable animation = new AnimationDrawable();
        animation.addFrame(new ColorDrawable(Color.RED), 100);
        animation.addFrame(new ColorDrawable(Color.BLUE), 100);
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(app));
        // getDrawable is checked right after this call, so the empty-URI drawable must be set on
        // this thread before displayImage returns.
        ImageLoader.getInstance().displayImage(null, view, new DisplayImageOptions.Builder().showImageForEmptyUri(animation).build());
        assertSame(animation, view.getDrawable());
        assertTrue(animation.isRunning());
    }
}
