/*
 * Shows premium feature cards in a RecyclerView, one card per PremiumFeatureItem in the list.
 * onCreateViewHolder inflates the card layout and keeps its parent in the holder. onBindViewHolder
 * fills in the title, the first detail, the plan button colours, the image, either a description
 * or a list of description rows, and an optional banner. Tapping the plan button passes the bound
 * item and its position to the OnClickListener given at construction.
 */
package com.tellalio.android.argus.workoutplan.nonpremium

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.text.style.RelativeSizeSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatButton
import androidx.recyclerview.widget.RecyclerView

import com.tellalio.android.argus.R
import com.tellalio.android.argus.main_menu.ArgusIconMap
import com.tellalio.android.argus.utils.CustomTypefaceSpan
import com.tellalio.android.argus.utils.TextUtils
import com.tellalio.android.argus.utils.picasso.PicassoImageLoader
import com.tellalio.android.argus.view.XMLTypefaceTextView
import com.tellalio.android.argus.workoutplan.model.PremiumFeatureItem

class PremiumFeatureAdapater(
    private val mContext: Context,
    private val mfeatureList: List<PremiumFeatureItem>,
    private val mOnItemClickListener: OnClickListener
) : RecyclerView.Adapter<PremiumFeatureAdapater.PremiumFeatureViewHolder>() {

    /**
     * Looks up the card's child views once per inflation. parent is kept so onBindViewHolder can
     * inflate description rows against the RecyclerView.
     */
    class PremiumFeatureViewHolder(mView: View, parent: ViewGroup): RecyclerView.ViewHolder(mView) {
        var parent: ViewGroup = parent
        var title: TextView = mView.findViewById(R.id.textTitle)
        var image: ImageView = mView.findViewById(R.id.imageFeature)
        var description: XMLTypefaceTextView = mView.findViewById(R.id.textDescription)
        var detail: TextView = mView.findViewById(R.id.textDetail)
        var banner: TextView = mView.findViewById(R.id.textBanner)
        var planButton: AppCompatButton = mView.findViewById(R.id.btnPlanNow)
        var featureContainer: LinearLayout = mView.findViewById(R.id.layoutFeatures)
    }

    override fun getItemCount(): Int {
        return mfeatureList.size
    }

    // Every position gets its own view type
    override fun getItemViewType(position: Int): Int {
        // Since no two positions share a type, the RecyclerView reuses a holder only for the same
        // position it was created for.
        return position
    }

    interface OnClickListener {
        fun setOnClickListener(item: PremiumFeatureItem, position: Int)
    }

    override fun onBindViewHolder(holder: PremiumFeatureViewHolder, position: Int) {
        val feature = mfeatureList[position]
        holder.title.setText(feature.title)
        holder.detail.setText(feature.details.firstOrNull())
        holder.planButton.setText(feature.planButton.text ?: "GET MY PLAN NOW")
        // A colour without a leading "#" gets one, so "2DC17D" becomes "#2DC17D" before
        // Color.parseColor. A missing background falls back to "#2DC17D" and a missing text colour
        // to "#FFFFFF".
        var background = feature.planButton.background ?: "#2DC17D"
        if (!background.contains("#")) background = "#$background"
        holder.planButton.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("$background")))
        var textColor = feature.planButton?.textColor ?: "#FFFFFF"
        if (!textColor.contains("#")) textColor = "#$textColor"
        holder.planButton.setTextColor(Color.parseColor("$textColor"))

        // When the URL is null, the bundled premium_shirtless drawable is set as the image's
        // background and nothing is loaded.
        if (feature.backgroundImageUrl != null) {
            PicassoImageLoader.getInstance().load(feature.backgroundImageUrl).into(holder.image)
        } else {
            holder.image.setBackgroundResource(R.drawable.premium_shirtless)
        }

        // With two or more description lines, each line becomes its own row with an icon inside
        // featureContainer, and the plain description is cleared. With one line or none, only the
        // first entry (or null) goes into description.
        if (feature.description.size > 1) {
            // Clears rows left from an earlier bind, so rebinding this holder does not append a
            // second copy of the list.
            holder.featureContainer.removeAllViews()
            val icon = "argus-selected"
            val iconFont = ArgusIconMap.getInstance().get(icon)
            val typefaceIconSelected =
                TextUtils.loadTypefaceFromAssets(mContext, mContext.getString(R.string.font_path_argus_set))
            // The icon glyph is styled once with the icon typeface, relative size 1 and colour
            // #3B76BC, and the same spanned text is then set on every row.
            val iconPartStr = SpannableString(iconFont)
            iconPartStr.setSpan(
                CustomTypefaceSpan(typefaceIconSelected),
                0,
                iconFont.length,
                Spannable.SPAN_INCLUSIVE_INCLUSIVE
            )
            iconPartStr.setSpan(
                RelativeSizeSpan(1f),
                0,
                iconFont.length,
                0
            )
            iconPartStr.setSpan(
                ForegroundColorSpan(Color.parseColor("#3B76BC")),
                0,
                iconFont.length,
                0
            )
            for (details in feature.description) {
                // Inflated with attachToRoot false so layout params come from the parent, then
                // added to featureContainer by hand.
                val cell = LayoutInflater.from(mContext)
                    .inflate(R.layout.cell_item_premium_feature_child, holder.parent, false)
                val textFeature = cell.findViewById<TextView>(R.id.textFeatureDetail)
                textFeature.setText(details)
                val textIcon = cell.findViewById<XMLTypefaceTextView>(R.id.textIcon)
                textIcon.setText(iconPartStr)
                holder.featureContainer.addView(cell)
            }
            holder.description.setText("")
        } else {
            holder.description.setText(feature.description.firstOrNull())
        }

        // The banner is only changed when the item has one. Missing colours default to "#ffffff",
        // and if either colour fails to parse, the banner falls back to black text on white.
        feature.banner?.run {
            holder.banner.setText(text)
            try {
                holder.banner.setTextColor(Color.parseColor(this.textColor ?: "#ffffff"))
                holder.banner.setBackgroundColor(Color.parseColor(this.background ?: "#ffffff"))
            } catch (e: Exception) {
                holder.banner.setTextColor(Color.BLACK)
                holder.banner.setBackgroundColor(Color.WHITE)
            }
        }

        // The listener captures this bind's feature and position, so a click reports the item
        // shown when the holder was last bound.
        holder.planButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                mOnItemClickListener.setOnClickListener(feature, position)
            }
        })
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): PremiumFeatureAdapater.PremiumFeatureViewHolder {
        val cell = LayoutInflater.from(mContext).inflate(R.layout.cell_item_premium_feature, parent, false)

        return PremiumFeatureViewHolder(cell, parent)
    }
}
