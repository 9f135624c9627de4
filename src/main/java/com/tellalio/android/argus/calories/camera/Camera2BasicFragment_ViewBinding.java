/*
 * Binds the fragment's view fields to views found in the inflated layout, and clears them again.
 * The constructor looks up each view by id and casts it to the field's type through ButterKnife's
 * Utils, which fails if a view is absent or of another type. unbind must be called once: it nulls
 * every bound field and the stored target, and a second call throws.
 */
package com.tellalio.android.argus.calories.camera;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.calories.banner.PremiumBannerView;
import com.tellalio.android.argus.view.CenteredCustomFontView;

public final class Camera2BasicFragment_ViewBinding implements Unbinder
{
    /**
     * Set by the constructor and cleared by unbind. A null value here marks the bindings as
     * already released.
     */
    private Camera2BasicFragment target;

    public Camera2BasicFragment_ViewBinding(Camera2BasicFragment target, View source)
    {
        this.target = target;

        // The string names the field for the message raised if the view is missing or has the
        // wrong type.
        target.cameraView = Utils.findRequiredViewAsType(source, R.id.camera_view, "field 'cameraView'", CameraView.class);
        target.flashIcon = Utils.findRequiredViewAsType(source, R.id.camera_flash_icon, "field 'flashIcon'", ImageView.class);
        // This id comes from com.tellalio.instantheartrate.full.R, not from the R imported above, so
        // the layout must contain the view under that id.
        target.magnifyGlass = Utils
                .findRequiredViewAsType(source, com.tellalio.instantheartrate.full.R.id.magnify_glass, "field 'magnifyGlass'", CenteredCustomFontView.class);
        target.bubbleImage = Utils.findRequiredViewAsType(source, R.id.bubbleImage, "field 'bubbleImage'", ImageView.class);
        target.dayStreakView = Utils.findRequiredViewAsType(source, R.id.dayStreakView, "field 'dayStreakView'", RelativeLayout.class);
        target.streakValue = Utils.findRequiredViewAsType(source, R.id.streakValue, "field 'streakValue'", TextView.class);
        target.topLayout = Utils.findRequiredViewAsType(source, R.id.topLayout, "field 'topLayout'", RelativeLayout.class);
        target.bannerView = Utils.findRequiredViewAsType(source, R.id.premium_view, "field 'bannerView'", PremiumBannerView.class);
        target.closeCameraView = Utils.findRequiredViewAsType(source, R.id.closeicon, "field 'closeCameraView'", CenteredCustomFontView.class);
        target.photoGalleryView = Utils
                .findRequiredViewAsType(source, R.id.photoGalleryIcon, "field 'photoGalleryView'", CenteredCustomFontView.class);
    }

    @Override public void unbind()
    {
        // Copied to a local so the fields can still be cleared after this.target is set to null.
        Camera2BasicFragment target = this.target;
        if(target == null)
        {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // Cleared before the fields, so a second unbind hits the check above and throws instead of
        // running again.
        this.target = null;

        // Dropping these references lets the fragment outlive its views without keeping them
        // reachable.
        target.cameraView = null;
        target.flashIcon = null;
        target.magnifyGlass = null;
        target.bubbleImage = null;
        target.dayStreakView = null;
        target.streakValue = null;
        target.topLayout = null;
        target.bannerView = null;
        target.closeCameraView = null;
        target.photoGalleryView = null;
    }
}
