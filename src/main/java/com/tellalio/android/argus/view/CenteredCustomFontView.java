/*
 * Shows one glyph of the app's icon font from the assets, centred in the view. Every constructor
 * ends in the three-argument one, which sets the gravity and the typeface. setArgusIconMapKey then
 * looks the key up in the shared ArgusIconMap and shows what it returns as text.
 */
package com.tellalio.android.argus.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;

import androidx.appcompat.widget.AppCompatTextView;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.main_menu.ArgusIconMap;
import com.tellalio.android.argus.utils.TextUtils;

/** An icon: one glyph of the app's icon font, centred in the view. */
public class CenteredCustomFontView extends AppCompatTextView {

    public CenteredCustomFontView(Context context) {
        this(context, null);
    }

    public CenteredCustomFontView(Context context, AttributeSet attrs) {
        // Passing textViewStyle keeps the theme's default text view style, as a plain TextView
        // would get.
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public CenteredCustomFontView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setGravity(Gravity.CENTER);
        // The layout editor's preview skips loading the font from the assets.
        if (!isInEditMode()) {
            setTypeface(TextUtils.loadTypefaceFromAssets(context, context.getString(R.string.font_path_argus_set)));
        }
    }

    /** Shows the icon of that name. */
    public void setArgusIconMapKey(String key) {
        setText(ArgusIconMap.getInstance().get(key));
    }
}
