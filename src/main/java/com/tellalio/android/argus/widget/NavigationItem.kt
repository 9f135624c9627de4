/*
 * A bottom-bar navigation entry that shows either a font glyph or a drawable as its icon, with an
 * optional label, and switches icon and colours between a normal and a selected state. Every
 * constructor runs init, which inflates the item layout, reads the XML attributes into fields,
 * binds the views and applies those fields before attaching the inflated view. Callers then change
 * the item through the public setters, which store normal and selected values in shared fields.
 * setActive reads those fields to redraw, and which icon path it takes depends only on whether a
 * normal drawable has been stored.
 */
package com.tellalio.android.argus.widget

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.ColorInt
import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.annotation.Nullable
import androidx.core.content.ContextCompat
import butterknife.BindView
import butterknife.ButterKnife
import com.tellalio.android.argus.R
import com.tellalio.android.argus.main_menu.ArgusIconMap
import com.tellalio.android.argus.utils.TextUtils
import com.tellalio.android.argus.utils.picasso.PicassoImageLoader
import com.tellalio.android.argus.view.CenteredCustomFontView

class NavigationItem : FrameLayout {

    @BindView(R.id.navigation_item_text)
    lateinit var textView: TextView
    @BindView(R.id.navigation_item_icon)
    lateinit var textIconView: CenteredCustomFontView


    @BindView(R.id.navigationItemIconDrawable)
    lateinit var iconDrawableImageView: ImageView

    /**
     * Glyph text size, applied to the glyph view by initTextSize through TextView.textSize, which
     * treats the value as sp.
     */
    private var iconSize: Int = 0

    private var normalTextIcon: String? = null
    /**
     * When non-null, setActive uses the drawable path instead of the glyph path.
     */
    private var normalDrawable: Drawable? = null
    private var selectedDrawableIcon: Drawable? = null

    private var selectedTextIcon: String? = null
    private var normalTextColor = 0
    private var selectedTextColor = 0

    private var normalIconColor = 0
    private var selectedIconColor = 0

    private var text: String? = ""
    /**
     * -1 means no gravity attribute was given, and setupLayout then centres the inner view.
     */
    private var gravity = -1

    /**
     * When false, the label view is hidden at the end of setup.
     */
    private var hasText = true

    private var mContext: Context? = null

    constructor(context: Context) : super(context) {
        mContext = context
        init(null)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init(attrs)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        init(attrs)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) : super(context, attrs, defStyleAttr, defStyleRes) {
        init(attrs)
    }

    /**
     * Stores the same name for both states, so setActive shows the same glyph whether selected or
     * not.
     */
    fun setTextIcon(iconName: String?) {
        normalTextIcon = iconName
        selectedTextIcon = iconName

        textIconView.visibility = View.VISIBLE
        iconDrawableImageView.visibility = View.GONE
        setIconText(ArgusIconMap.getInstance().get(iconName))
    }

    /**
     * Keeps the drawable for later setActive calls, but displays the resource now through
     * PicassoImageLoader rather than the stored drawable.
     */
    fun setIconDrawable(@DrawableRes icon: Int) {
        normalDrawable = getDrawable(icon)

        textIconView.visibility = View.GONE
        iconDrawableImageView.visibility = View.VISIBLE
        PicassoImageLoader.loadInto(
                icon,
                iconDrawableImageView
        )
    }

    /**
     * Only stored here; it is shown when setActive(true) runs after a normal drawable has been
     * set.
     */
    fun setSelectedIconDrawable(@DrawableRes icon: Int) {
        selectedDrawableIcon = getDrawable(icon)
    }

    private fun setIconDrawable(icon: Drawable?) {
        textIconView.visibility = View.GONE
        iconDrawableImageView.visibility = View.VISIBLE

        iconDrawableImageView.setImageDrawable(icon)
    }

    fun setText(text: String?) {
        this.text = text
        textView.text = text
    }

    fun setTextSize(size: Int) {
        iconSize = size
        initTextSize()
    }

    private fun initTextSize() {
        textIconView.textSize = iconSize.toFloat()
    }

    /**
     * Label and icon share one normal colour; the resource id is passed on to setIconColor, which
     * resolves it again and tints both icon views.
     */
    fun setColor(@ColorRes color: Int) {
        normalTextColor = getColor(color)
        normalIconColor = normalTextColor

        setIconColor(color)
        textView.setTextColor(normalTextColor)
    }

    fun setIconColor(@ColorRes color: Int) {
        normalIconColor = getColor(color)
        setTextIconColor(normalIconColor)
        setDrawableIconColor(normalIconColor)
    }

    fun setIconTintColor(@ColorRes color: Int) {
        normalIconColor = getColor(color)
        setTextIconColor(normalIconColor)
        setDrawableIconColor(normalIconColor)
    }

    private fun setTextIconColor(color: Int) {
        textIconView.setTextColor(color)
    }

    private fun setDrawableIconColor(iconColor: Int) {
        iconDrawableImageView.setColorFilter(iconColor)
    }

    /**
     * Only stored here; it takes effect on the next setActive(true).
     */
    fun setSelectedColor(@ColorRes color: Int) {
        selectedTextColor = getColor(color)
        selectedIconColor = selectedTextColor
    }

    /**
     * Redraws the icon and colours from the stored fields; for example, setActive(true) after
     * setSelectedColor puts the selected colour on the glyph, the image tint and the label.
     */
    fun setActive(selected: Boolean) {
        if (normalDrawable != null) {
            setIconDrawable(if (selected) selectedDrawableIcon else normalDrawable)
        } else {
            textIconView.visibility = View.VISIBLE
            iconDrawableImageView.visibility = View.GONE
            setIconText(ArgusIconMap.getInstance().get(if (selected) selectedTextIcon else normalTextIcon))
        }

        val colorIcon = if (selected) selectedIconColor else normalIconColor
        setTextIconColor(colorIcon)
        setDrawableIconColor(colorIcon)
        textView.setTextColor(if (selected) selectedTextColor else normalTextColor)

        if (!"ihr".equals("GB", ignoreCase = true) &&
                !"ihr".equals("ihr", ignoreCase = true) &&
                !"ihr".equals("sleep", ignoreCase = true))
            setIconText(selected, selectedTextIcon)
    }

    private fun setIconText(selected: Boolean, selectedIconName: String?) {
        setIconText(if (!selected) normalTextIcon else selectedIconName)
    }

    private fun setIconText(text: String?) {
        textIconView.text = text
    }

    /**
     * Order matters: attributes must be read before setupValuesFromAttrs uses the fields, and the
     * views must be bound before any setter touches the lateinit view properties, which would
     * otherwise throw.
     */
    private fun init(attrs: AttributeSet?) {

        // Load our interface.
        val mainView = LayoutInflater.from(context).inflate(R.layout.view_navigation_item, this, false)

        readValuesFromAttributes(attrs)

        // Bind Items in the layout.
        ButterKnife.bind(this, mainView)

        // Set values from attributes.
        setupValuesFromAttrs(text)

        setupLayout(mainView, gravity)
    }

    private fun readValuesFromAttributes(attrs: AttributeSet?) {
        if (attrs != null) {
            // The indices passed to the getters are positions in the NavigationItem styleable
            // array, and the finally block recycles the typed array even if a read throws.
            val a = context.theme.obtainStyledAttributes(attrs, R.styleable.NavigationItem, 0, 0)
            try {
                normalTextColor = a.getColor(4, getColor(R.color.bottom_bar_normal_icon_color))
                selectedTextColor = a.getInteger(2, getColor(R.color.bottom_bar_selected_icon_color))
                normalTextIcon = a.getString(3)
                iconSize = a.getDimension(5, resources.getDimension(R.dimen.bottom_navigation_item_icon_height)).toInt()
                text = a.getString(7)
                val selectedIcon = a.getString(6)

                // An empty selected-icon attribute falls back to the normal icon, so both states
                // then share one glyph.
                selectedTextIcon = if (TextUtils.isEmpty(selectedIcon)) normalTextIcon else selectedIcon
                gravity = a.getInteger(0, -1)

                hasText = a.getBoolean(1, hasText)
            } finally {
                a.recycle()
            }
        } else {
            // Without attributes only the colours get defaults; icon names stay null and gravity
            // stays -1.
            normalTextColor = getColor(R.color.bottom_bar_normal_icon_color)
            selectedTextColor = getColor(R.color.activity_select_icon_color)
        }
        // Icons start with the same normal and selected colours as the label.
        normalIconColor = normalTextColor
        selectedIconColor = selectedTextColor
    }

    /**
     * Applies the attribute-derived fields to the bound views, and setActive(false) leaves the
     * item in its unselected state.
     */
    private fun setupValuesFromAttrs(text: String?) {
        val iconForText = ArgusIconMap.getInstance().get (normalTextIcon)
        // The text icon view is shown only when the mapping yields non-empty text; otherwise both
        // icon views keep their layout visibility.
        if (!TextUtils.isEmpty(iconForText)) {
            textIconView.visibility = View.VISIBLE
            iconDrawableImageView.visibility = View.GONE
        }
        initTextSize()
        textView.setTextColor(selectedTextColor)
        setActive(false)
        setText(text)
        textView.visibility = if (!hasText) View.GONE else View.VISIBLE
    }

    /**
     * The item fills its parent, while the inflated content wraps its width and takes the full
     * height, placed by the gravity attribute or centred when gravity is -1.
     */
    private fun setupLayout(mainView: View, gravity: Int) {
        layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        )

        // Set parent-dependent layout params and add view to container.
        val params = LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.MATCH_PARENT
        )

        params.gravity = if (gravity == -1) Gravity.CENTER else gravity
        mainView.layoutParams = params
        addView(mainView)
    }

    /**
     * Resolves a colour resource against this view's context.
     */
    @ColorInt
    private fun getColor(@ColorRes color: Int): Int {
        return ContextCompat.getColor(context, color)
    }

    @Nullable
    private fun getDrawable(@DrawableRes drawableRes: Int): Drawable? {
        return ContextCompat.getDrawable(context, drawableRes)
    }
}
