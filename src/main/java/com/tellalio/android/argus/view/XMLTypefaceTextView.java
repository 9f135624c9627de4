/*
 * Loads its typeface from the asset path in the typefacePath attribute. The attribute is read
 * once, while the view is constructed, and with no path the default typeface stays.
 */
package com.tellalio.android.argus.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.utils.TextUtils;

/** A text view in the font of the assets that its layout names with app:typefacePath. */
public class XMLTypefaceTextView extends AppCompatTextView {

    public XMLTypefaceTextView(Context context) {
        this(context, null);
    }

    public XMLTypefaceTextView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public XMLTypefaceTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Reading with defStyleAttr lets a theme style supply the path too; the TypedArray is
        // recycled right after its one read.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.XMLTypefaceTextView, defStyleAttr, 0);
        String path = a.getString(R.styleable.XMLTypefaceTextView_typefacePath);
        a.recycle();
        // Edit-mode previews skip loading from the assets.
        if (path != null && !isInEditMode()) {
            setTypeface(TextUtils.loadTypefaceFromAssets(context, path));
        }
    }
}
