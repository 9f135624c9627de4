/*
 * A TextureView that shrinks its measured size to keep the width:height ratio set through
 * setAspectRatio. That method stores the ratio and requests a new layout, so onMeasure applies it.
 */
package com.tellalio.android.argus.calories.camera;

import android.content.Context;
import android.util.AttributeSet;
import android.view.TextureView;
import android.view.View;

public class AutoFitTextureView extends TextureView
{

    /**
     * Zero in either field means no ratio, and the view takes the full size it is offered.
     */
    private int mRatioWidth = 0;
    private int mRatioHeight = 0;

    public AutoFitTextureView(Context context)
    {
        this(context, null);
    }

    public AutoFitTextureView(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public AutoFitTextureView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        final int width = View.MeasureSpec.getSize(widthMeasureSpec);
        final int height = View.MeasureSpec.getSize(heightMeasureSpec);
        if(0 == mRatioWidth || 0 == mRatioHeight)
        {
            setMeasuredDimension(width, height);
        } else
        {
            // Fits the ratio inside the offered box. For example, a 4:3 ratio offered 1080x1920
            // gives 1920*4/3 = 2560, which exceeds 1080, so the result is 1080 x 810. Integer
            // division rounds down.
            if(width < height * mRatioWidth / mRatioHeight)
            {
                setMeasuredDimension(width, width * mRatioHeight / mRatioWidth);
            } else
            {
                setMeasuredDimension(height * mRatioWidth / mRatioHeight, height);
            }
        }
    }

    public void setAspectRatio(int width, int height)
    {
        // Zero is allowed and clears the ratio, so onMeasure falls back to the full offered size.
        if(width < 0 || height < 0)
        {
            throw new IllegalArgumentException("Size cannot be negative.");
        }
        mRatioWidth = width;
        mRatioHeight = height;
        requestLayout();
    }
}
