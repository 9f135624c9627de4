/*
 * Loads the blurred onboarding background drawable into the given ImageView through the shared
 * Picasso loader, scaled to fit its bounds.
 */
package com.tellalio.android.argus.onboarding;

import android.widget.ImageView;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.utils.picasso.PicassoImageLoader;

/**
 * Loads the background used by the onboarding screens.
 */

public class BackgroundLoader {
    public static void loadOnboardingBackground(ImageView imageView){
        PicassoImageLoader.getInstance().load(R.drawable.gb_onboarding_bg_blurred).fit().into(imageView);
    }
}
