package com.tellalio.android.argus.view;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

/**
 * A Picasso target that shows the image (as a circle if asked) in an ImageView, fading it in if
 * asked; the placeholder shows while it loads and stays when it fails.
 */
public class ImageViewTarget implements Target {

    private final ImageView imageView;
    private final boolean circular;
    private final boolean fadeIn;

    public ImageViewTarget(ImageView imageView, boolean circular, boolean fadeIn) {
        this.imageView = imageView;
        this.circular = circular;
        this.fadeIn = fadeIn;
    }

    @Override
    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
        RoundedBitmapDrawable drawable = RoundedBitmapDrawableFactory.create(imageView.getResources(), bitmap);
        drawable.setCircular(circular);
        imageView.setImageDrawable(drawable);
        if (fadeIn) {
            imageView.setAlpha(0f);
            imageView.animate().alpha(1f);
        }
    }

    @Override
    public void onBitmapFailed(Exception e, Drawable errorDrawable) {
        if (errorDrawable != null) {
            imageView.setImageDrawable(errorDrawable);
        }
    }

    @Override
    public void onPrepareLoad(Drawable placeHolderDrawable) {
        imageView.setImageDrawable(placeHolderDrawable);
    }
}
