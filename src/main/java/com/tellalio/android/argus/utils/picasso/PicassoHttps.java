/*
 * Builds one app-wide Picasso object whose downloads go through a TellalioDownloader wrapping the
 * API client, and offers static helpers that load avatars, blog, check-in and food images into
 * ImageViews. init must run before any other static method, since every helper reads the instance
 * through getInstance. Most helpers pass the URL through GoogleImageResizer.resizeImage with a
 * target size before Picasso loads it, then crop it to fit the view.
 */
package com.tellalio.android.argus.utils.picasso;

import android.content.Context;
import android.net.Uri;
import android.util.Log;
import android.widget.ImageView;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.api.API;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.io.File;
import java.util.Arrays;

public class PicassoHttps {
    private static final String LOG_TAG = "PicassoHttps";
    private static final int LONGEST_IMAGE_DIMENSION_SMALL = 550;

    private Picasso picasso;

    private static PicassoHttps instance;

    /**
     * Only the first call builds the instance; later calls keep it, which also keeps
     * setSingletonInstance from being called twice.
     */
    public static void init(Context context) {
        if(instance == null)
            instance = new PicassoHttps(context.getApplicationContext());
    }

    /**
     * Throws NullPointerException if init has not run yet.
     */
    public static Picasso getInstance(){
        return instance.picasso;
    }

    public static void buildAvatarRequest(String url, ImageView target) {
        getInstance()
                .load(url)
                .priority(Picasso.Priority.HIGH)
                .fit()
                .centerCrop()
                .placeholder(R.drawable.avatar_default_85x98)
                .into(target);
    }

    public static void buildAvatarRequest(Uri uri, ImageView target) {
        getInstance()
                .load(uri)
                .priority(Picasso.Priority.HIGH)
                .fit()
                .centerCrop()
                .placeholder(R.drawable.avatar_default_85x98)
                .into(target);
    }

    /**
     * The rewritten URL is what gets logged and loaded; the caller's original URL is not used
     * after this line.
     */
    public static RequestCreator loadResized(String imageUrl, int longestDimension, boolean centerCrop) {
        imageUrl = GoogleImageResizer.resizeImage(imageUrl,longestDimension, centerCrop);
        PicassoUrlDebugger.logUrl(imageUrl, "PicassoHttps.loadResized");
        return getInstance().load(imageUrl);
    }

    public static RequestCreator loadResized(String imageUrl) {
        return loadResized(imageUrl, LONGEST_IMAGE_DIMENSION_SMALL, false);
    }

    public static RequestCreator loadResized(Uri imageUrl) {
        // A null Uri is passed on as a null string.
        return loadResized(imageUrl != null ? imageUrl.toString() : null);
    }

    public static Uri createUriForResourceId(int resourceId) {
        return Uri.parse("android.resource://com.tellalio.instantheartrate.full/" + resourceId);
    }

    public static void loadBlogImage(String url,ImageView imageView,Context context){
        // Picasso applies the 200x150 centerCrop before the two custom transformations, which run
        // in list order.
        getInstance().load(url).transform(Arrays.asList(new TextSaverTransformation(),new RoundedCournersAndStrokeTransformation(2,context))).centerCrop().resize(200,150).into(imageView);
    }

    private PicassoHttps(Context context) {
        Picasso.Builder builder = new Picasso.Builder(context);
        builder.downloader(new TellalioDownloader(API.getInstance().getClient()));
        // Logs each failed load with its URI and exception, for every request made through this
        // instance.
        builder.listener((picasso, uri, exception) -> Log.w(LOG_TAG, "Could not load image URL \"" + uri + "\"", exception));
        picasso = builder.build();
        // Registers the instance as Picasso's global singleton, so Picasso.get() returns this
        // configured instance.
        Picasso.setSingletonInstance(picasso);
    }

    public static void loadMeassuredImage(String checkInPhoto, ImageView imageView) {
        loadMeassuredImage(checkInPhoto,imageView,null);
    }

    public static void loadMeassuredImage(String checkInPhoto, ImageView imageView, Callback callback) {
        if(imageView != null) {
            // Posted so the view has been measured before its size is read
            imageView.post(() -> {
                // Uses the shorter side of the view; for a 400x300 view this is 300, and 300 times
                // 0.7 gives a requested size of 210 with centerCrop.
                float bundleMinSize = Math.min(imageView.getMeasuredWidth(), imageView.getMeasuredHeight());
                RequestCreator r = PicassoHttps
                        .loadResized(checkInPhoto,
                                (int) (float) (bundleMinSize * 0.7),true)
                        .centerCrop()
                        .fit();
                if (callback == null)
                    r.into(imageView);
                else
                    r.into(imageView, callback);
            });
        }
    }

    public static void loadFoodBackground(Uri imageUrl, ImageView dest) {
        // Nothing is loaded when either argument is null.
        if (imageUrl != null && dest != null) {
            loadResized(imageUrl.toString())
                    .fit()
                    .centerCrop()
                    .into(dest);
        }
    }

    public static void loadFoodBackground(File imageFile, ImageView dest) {
        loadFoodBackground(Uri.fromFile(imageFile), dest);
    }
}
