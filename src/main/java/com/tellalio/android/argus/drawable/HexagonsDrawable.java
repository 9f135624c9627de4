/*
 * Paints a repeating hexagon background by rendering one tile of three staggered rows into an
 * offscreen bitmap. It then fills the bounds through a shader that clamps horizontally and repeats
 * that tile vertically. The bitmap is redrawn in draw only while mDirty is set. The color, corner,
 * alpha and filter setters and state changes set that flag. A change in bounds size also discards
 * the bitmap, so the next draw allocates one at the new width. The custom setters return this so
 * calls can be chained.
 */
package com.tellalio.android.argus.drawable;

import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.util.Size;

import androidx.annotation.NonNull;

import com.tellalio.android.argus.utils.HexagonHelper;

/**
 * Draws a tile of hexagons which can be used as a background.
 */
public class HexagonsDrawable extends Drawable {

    public static final String TAG = "HexagonDrawable";

    /**
     * A regular hexagon with a vertex at top and bottom is sqrt(3)/2 times as wide as it is tall;
     * the constructor uses this ratio.
     */
    private final static double SQRT_3 = Math.sqrt(3);

    private final static int DEFAULT_BACKGROUND_COLOR = 0x00000000;
    private final static int DEFAULT_FOREGROUND_COLOR = 0xFF000000;

    private ColorStateList mForegroundColor = ColorStateList.valueOf(DEFAULT_FOREGROUND_COLOR);

    private ColorStateList mBackgroundColor = ColorStateList.valueOf(DEFAULT_BACKGROUND_COLOR);
    private int mBackgroundUsedColor;

    private final Rect mPreChangeBounds = new Rect();
    private float mCornerRadius = 0.0f;
    private float mPreChangeCornerRadius = 0.0f;

    private boolean mDirty;

    private Paint mPaint;
    private final Paint mForegroundPaint;
    private Canvas mBitmapCanvas;
    private Bitmap mBitmap;

    private Path mHexagonPath;

    private final Size mHexagonSize;
    private final int mHexagonsSpacing;

    public HexagonsDrawable(Size hexagonSize, int hexagonsSpacing) {
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setFilterBitmap(true);
        mPaint.setDither(false);
        mDirty = true;

        mForegroundPaint = new Paint();
        mForegroundPaint.setAntiAlias(true);
        mForegroundPaint.setColor(mForegroundColor.getColorForState(getState(), DEFAULT_FOREGROUND_COLOR));

        mBackgroundUsedColor = mBackgroundColor.getColorForState(getState(), DEFAULT_BACKGROUND_COLOR);

        // Both candidates keep that ratio; the one that fits in the requested box wins. For
        // 100x100, by width gives 100x115, too tall, so by height gives round(50*1.732)=87 by 100.
        final Size hexagonSizeByWidth = new Size(hexagonSize.getWidth(), (int)Math.round(2 * hexagonSize.getWidth() / SQRT_3));
        final Size hexagonSizeByHeight = new Size((int)Math.round(hexagonSize.getHeight() / 2.0 * SQRT_3), hexagonSize.getHeight());
        if (hexagonSizeByWidth.getWidth() <= hexagonSize.getWidth() &&
                hexagonSizeByWidth.getHeight() <= hexagonSize.getHeight())
            mHexagonSize = hexagonSizeByWidth;
        else
            mHexagonSize = hexagonSizeByHeight;

        // Negative spacing is clamped to zero.
        mHexagonsSpacing = hexagonsSpacing > 0 ? hexagonsSpacing : 0;
    }

    private int getTileHeight() {
        // Adjacent rows overlap by a quarter hexagon height, so two rows span (h + s - h/4) * 2
        // with integer division; for h=100, s=4 that is (100+4-25)*2 = 158.
        return (mHexagonSize.getHeight() + mHexagonsSpacing - mHexagonSize.getHeight() / 4) * 2;
    }

    @Override public void draw(@NonNull Canvas canvas) {
        final Rect rect = getBounds();

        if (mDirty) {
            if (null == mBitmap) {
                // The tile is as wide as the bounds, so bounds must have a positive width by the
                // first draw.
                mBitmap = Bitmap.createBitmap(rect.width(), getTileHeight(), Bitmap.Config.ARGB_8888);
                mBitmapCanvas = new Canvas(mBitmap);

                // CLAMP suffices horizontally because the tile already spans the full width;
                // REPEAT stacks the tile down the height.
                BitmapShader shader = new BitmapShader(mBitmap, Shader.TileMode.CLAMP, Shader.TileMode.REPEAT);
                mPaint.setShader(shader);
            } else {
                // A reused bitmap still holds the previous tile, so it is cleared before
                // redrawing.
                mBitmapCanvas.drawColor(0, PorterDuff.Mode.CLEAR);
            }
            mBitmapCanvas.save();

            // The path depends only on the fixed hexagon size and the radius, so it is rebuilt
            // only on first use or after the radius changes.
            if (null == mHexagonPath || mPreChangeCornerRadius != mCornerRadius) {
                mHexagonPath = HexagonHelper.buildHexagonPath(mHexagonSize.getWidth(), mHexagonSize.getHeight(), mCornerRadius);
                mPreChangeCornerRadius = mCornerRadius;
            }

            final int argb = mBackgroundUsedColor;
            // A background with zero alpha is skipped, leaving the cleared transparent pixels.
            if ((argb & 0xff000000) != 0 ) {
                mBitmapCanvas.drawColor(argb);
            }

            // Whole hexagons that fit after the leading gap: width 400, s=4, w=87 gives 396/91 =
            // 4.
            final int horizontalCount = (getBounds().width() - mHexagonsSpacing) / (mHexagonSize.getWidth() + mHexagonsSpacing);
            final int heightOffset = mHexagonSize.getHeight() / 4;

            // Row 0 starts a hexagon height up plus h/4, partly above the tile. Row 2 then lands
            // exactly one tile height lower, so the vertical repeat joins without a seam.
            mBitmapCanvas.translate(mHexagonsSpacing, heightOffset - mHexagonSize.getHeight());

            for (int y = 0; y < 3; ++y) {
                mBitmapCanvas.save();

                int tiles = horizontalCount;
                // even rows are shifted left by half a hexagon and get one extra tile
                if (0 == y % 2) {
                    // The shift is half a column pitch rounded up: (87+4)/2 = 45.5 gives 46; the
                    // extra tile fills the gap this leaves at the right edge.
                    mBitmapCanvas.translate(- (int) Math.ceil((mHexagonSize.getWidth() + mHexagonsSpacing) / 2.0f), 0);
                    ++tiles;
                }

                for (int x = 0; x < tiles; ++x) {
                    mBitmapCanvas.drawPath(mHexagonPath, mForegroundPaint);
                    mBitmapCanvas.translate(mHexagonSize.getWidth() + mHexagonsSpacing, 0);
                }

                mBitmapCanvas.restore();
                // Moves down by the row pitch, h + s - h/4, so the next row nests into the gaps of
                // this one.
                mBitmapCanvas.translate(0, mHexagonSize.getHeight() + mHexagonsSpacing - heightOffset);
            }

            mBitmapCanvas.restore();
            mDirty = false;
        }

        // mPaint carries the shader, so this one rect fills the bounds with the cached tile.
        canvas.drawRect(rect, mPaint);
    }

    public ColorStateList getBackgroundColor() {
        return mBackgroundColor;
    }

    public float getCornerRadius() {
        return mCornerRadius;
    }

    public ColorStateList getForegroundColor() {
        return mForegroundColor;
    }

    @Override public int getIntrinsicHeight() {
        // -1 reports no intrinsic size, so the drawable takes whatever bounds it is given.
        return -1;
    }

    @Override public int getIntrinsicWidth() {
        return -1;
    }

    @Override public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    @Override public boolean isStateful() {
        return mForegroundColor.isStateful() || mBackgroundColor.isStateful();
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        // Only a size change discards the bitmap; a pure move keeps the cached tile but still
        // invalidates.
        if (bounds.width() != mPreChangeBounds.width() || bounds.height() != mPreChangeBounds.height()) {
            mDirty = true;
            mPaint.setShader(null);
            mBitmapCanvas = null;
            if (mBitmap != null && !mBitmap.isRecycled()) {
                mBitmap.recycle();
            }
            mBitmap = null;
            mPreChangeBounds.set(bounds);
        }
        invalidateSelf();
    }

    /**
     * Returns true whenever a resolved color changed, so the host redraws and the dirty tile is
     * rebuilt with the new color.
     */
    @Override protected boolean onStateChange(int[] state) {
        boolean stateChanged = super.onStateChange(state);

        int newColor = mForegroundColor.getColorForState(state, DEFAULT_FOREGROUND_COLOR);
        if (mForegroundPaint.getColor() != newColor) {
            mForegroundPaint.setColor(newColor);
            mDirty = true;
            stateChanged = true;
        }

        newColor = mBackgroundColor.getColorForState(state, DEFAULT_BACKGROUND_COLOR);
        if (mBackgroundUsedColor != newColor) {
            mBackgroundUsedColor = newColor;
            mDirty = true;
            stateChanged = true;
        }

        return stateChanged;
    }

    @Override public void setAlpha(int alpha) {
        // The alpha acts on mPaint, which blits the cached tile, not on the hexagon paint.
        mPaint.setAlpha(alpha);
        mDirty = true;
        invalidateSelf();
    }

    public HexagonsDrawable setBackgroundColor(int color) {
        return setBackgroundColor(ColorStateList.valueOf(color));
    }

    public HexagonsDrawable setBackgroundColor(ColorStateList color) {
        // Null restores the default transparent background rather than clearing the state list.
        mBackgroundColor = color == null ? ColorStateList.valueOf(DEFAULT_BACKGROUND_COLOR) : color;
        mBackgroundUsedColor = mBackgroundColor.getColorForState(getState(), DEFAULT_BACKGROUND_COLOR);
        mDirty = true;
        invalidateSelf();

        return this;
    }

    @Override public void setColorFilter(ColorFilter cf) {
        mPaint.setColorFilter(cf);
        mDirty = true;
        invalidateSelf();
    }

    public HexagonsDrawable setCornersRadius(float cornersRadius) {
        mCornerRadius = cornersRadius;
        mDirty = true;
        invalidateSelf();

        return this;
    }

    /**
     * Dither and bitmap filtering stay as set on mPaint in the constructor; these overrides ignore
     * requests.
     */
    @Override public void setDither(boolean dither) {
    }

    @Override public void setFilterBitmap(boolean filter) {
    }

    public HexagonsDrawable setForegroundColor(int color) {
        return setForegroundColor(ColorStateList.valueOf(color));
    }

    public HexagonsDrawable setForegroundColor(ColorStateList color) {
        mForegroundColor = color == null ? ColorStateList.valueOf(DEFAULT_FOREGROUND_COLOR) : color;
        mForegroundPaint.setColor(mForegroundColor.getColorForState(getState(), DEFAULT_FOREGROUND_COLOR));
        mDirty = true;
        invalidateSelf();

        return this;
    }
}
