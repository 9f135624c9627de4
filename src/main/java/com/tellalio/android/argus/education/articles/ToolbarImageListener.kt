/*
 * Attached to the header image load of EduLibArticleListActivity. It finds the SkeletonLayout by
 * id on each callback rather than holding a reference to it.
 */
package com.tellalio.android.argus.education.articles

import android.graphics.drawable.Drawable
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.faltenreich.skeletonlayout.SkeletonLayout
import com.tellalio.android.argus.core.R

/** Hides the header's skeleton once the header image has loaded or failed. */
class ToolbarImageListener(private val activity: EduLibArticleListActivity) : RequestListener<Drawable> {

    override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>?, isFirstResource: Boolean): Boolean {
        hideSkeleton()
        // Returning false in both callbacks lets Glide still deliver the result to the target, so
        // the image or its error drawable is set as usual.
        return false
    }

    override fun onResourceReady(resource: Drawable?, model: Any?, target: Target<Drawable>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {
        hideSkeleton()
        return false
    }

    private fun hideSkeleton() = activity.findViewById<SkeletonLayout>(R.id.skeletonLayout).showOriginal()
}
