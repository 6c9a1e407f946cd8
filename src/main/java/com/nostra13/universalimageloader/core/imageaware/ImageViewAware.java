/*
 * Adapts an ImageView for the image loader. Width and height come from the view first. When these
 * are not positive, they fall back to the ImageView's private max width or height, read by
 * reflection, and are 0 if that field is unset or unreadable. The scale type is read from the live
 * view. Drawables that are AnimationDrawable instances start playing when set. The wrapped view is
 * read through viewRef on every call, and each accessor handles it being gone.
 */
package com.nostra13.universalimageloader.core.imageaware;

import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.assist.ViewScaleType;
import com.nostra13.universalimageloader.utils.L;

import java.lang.reflect.Field;

public class ImageViewAware extends ViewAware {

    public ImageViewAware(ImageView imageView) {
        super(imageView);
    }
    
    public ImageViewAware(ImageView imageView, boolean checkActualViewSize) {
        super(imageView, checkActualViewSize);
    }

    /**
     * Reads a private int field of {@link ImageView} by reflection; returns 0 unless the value is positive and
     * below {@link Integer#MAX_VALUE}.
     */
    private static int getImageViewFieldValue(Object instance, String fieldName){
        try {
            // The field is looked up on ImageView.class itself, so subclasses still resolve it.
            // Any failure, such as a missing field or refused access, is logged and yields 0.
            Field f = ImageView.class.getDeclaredField(fieldName);
            f.setAccessible(true);
            int fieldValue = (Integer) f.get(instance);
            if (fieldValue > 0 && fieldValue < Integer.MAX_VALUE) {
                return fieldValue;
            }
        } catch (Exception e) {
            L.e(e);
        }
        return 0;
    }

    @Override
    public int getWidth() {
        int width = super.getWidth();
        // For example, a view measuring 0 wide with mMaxWidth 480 reports 480. With no max width
        // set, the result is 0.
        if (width <= 0) {
            ImageView imageView = (ImageView) viewRef.get();
            // Once the view is gone, the non-positive value from super is returned unchanged.
            if (imageView != null) {
                width = getImageViewFieldValue(imageView, "mMaxWidth");
            }
        }
        return width;
    }

    @Override
    public int getHeight() {
        int height = super.getHeight();
        if (height <= 0) {
            ImageView imageView = (ImageView) viewRef.get();
            if (imageView != null) {
                height = getImageViewFieldValue(imageView, "mMaxHeight");
            }
        }
        return height;
    }

    @Override
    public ViewScaleType getScaleType() {
        ImageView imageView = (ImageView) viewRef.get();
        if (imageView != null) {
            // The live view's scale type takes precedence; super's value is used only after the
            // view is gone.
            return ViewScaleType.fromImageView(imageView);
        }
        return super.getScaleType();
    }

    @Override
    public ImageView getWrappedView() {
        // Both constructors accept only an ImageView, so the wrapped view always has this type.
        return (ImageView) super.getWrappedView();
    }

    @Override
    protected void setImageBitmapInto(Bitmap bitmap, View view) {
        ((ImageView) view).setImageBitmap(bitmap);
    }

    @Override
    protected void setImageDrawableInto(Drawable drawable, View view) {
        ((ImageView) view).setImageDrawable(drawable);
        // Animated drawables are started here so they play as soon as they are displayed.
        if (drawable instanceof AnimationDrawable) {
            AnimationDrawable animationDrawable = (AnimationDrawable) drawable;
            animationDrawable.start();
        }
    }
}
