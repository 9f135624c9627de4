package com.tellalio.android.argus.utils.picasso;

import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.widget.ImageView;

import androidx.annotation.ColorRes;
import androidx.annotation.DrawableRes;
import androidx.core.content.ContextCompat;

import com.squareup.picasso.Picasso;

/**
 * The image loading of the screens. The shared Picasso client, avatars and food photos are
 * {@link PicassoHttps}'s; this adds loads into recycled views and rounded images.
 */
public final class PicassoImageLoader {

    private PicassoImageLoader() {
    }

    public static Picasso getInstance() {
        return PicassoHttps.getInstance();
    }

    public static void buildAvatarRequest(Uri uri, ImageView target) {
        PicassoHttps.buildAvatarRequest(uri, target);
    }

    public static void loadFoodBackground(Uri imageUrl, ImageView dest) {
        PicassoHttps.loadFoodBackground(imageUrl, dest);
    }

    public static void loadInto(@DrawableRes int drawable, ImageView target) {
        getInstance().load(drawable).into(target);
    }

    public static void loadRoundedImage(String url, ImageView target) {
        getInstance().load(url).fit().centerCrop()
                .transform(new RoundedCournersAndStrokeTransformation(1, target.getContext()))
                .into(target);
    }

    /** For a recycled view: drops the load of its earlier item, shows the colour until the image comes. */
    public static void cancelCurrentLoadInto(String url, ImageView target, @ColorRes int placeholderColor) {
        getInstance().cancelRequest(target);
        getInstance().load(url).fit().centerCrop()
                .placeholder(new ColorDrawable(ContextCompat.getColor(target.getContext(), placeholderColor)))
                .into(target);
    }

    /** For a recycled view: drops the load of its earlier item and loads the image with rounded corners. */
    public static void cancelCurrentLoadNewImage(String url, ImageView target, int cornerRadiusDp) {
        getInstance().cancelRequest(target);
        target.setImageDrawable(null);
        getInstance().load(url).fit().centerCrop()
                .transform(new RoundedCournersAndStrokeTransformation(cornerRadiusDp, 0, target.getContext()))
                .into(target);
    }
}
