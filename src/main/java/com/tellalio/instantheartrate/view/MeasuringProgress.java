/*
 * Draws a fixed-size circular progress ring. The full-ring bitmap is copied into an offscreen
 * bitmap, and a pie wedge covering the unfinished share is erased from it with DST_OUT. onDraw
 * paints a white disc, the offscreen bitmap centred over it, and the background bitmap on top.
 * setProgress rebuilds the offscreen bitmap and invalidates the view. animate passes a target
 * value to a ProgressAnimator built around this view, with progress ranging from 0 to 100.
 */
package com.tellalio.instantheartrate.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;

import com.tellalio.android.common.Log;
import com.tellalio.android.common.animations.ProgressAnimator;
import com.tellalio.android.common.animations.ProgressMeter;
import com.tellalio.instantheartrate.AppParams;
import com.tellalio.instantheartrate.R;

public class MeasuringProgress extends View implements ProgressMeter {
	private Bitmap progressBg;
	private Bitmap progressFull;
	private Bitmap progressBitmap;
	private int progress;
	private int width, height;
	private Paint progressMaskPaint;
	private Canvas progressMaskCanvas;
	private PorterDuffXfermode progressMaskPorter;
	private Path progressMask;
	private RectF progressMaskArea;
	private Handler animationHandler;
	/**
	 * Save count taken right after the offscreen canvas is created; setProgress restores to it so
	 * each rebuild starts from the canvas's initial state.
	 */
	int progressMaskCanvasInitial = 0;
	private ProgressAnimator progressAnimator;
	private Paint paintClear;
	private Paint paintEmpty;
	private boolean changed = true;
	
	public MeasuringProgress(Context context) {
		super(context);
		init();
	}
	
	public MeasuringProgress(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public MeasuringProgress(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The parent's specs are ignored, so the view is always exactly the size of the background
		// bitmap; for example, a 300×300 bitmap gives a 300×300 view whatever the layout params
		// say.
		super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		drawWhite(canvas);
		// The offscreen bitmap has the same size as the background bitmap, so when the view keeps
		// its forced size this offset is 0 on both axes.
		canvas.drawBitmap(progressBitmap, getWidth() / 2 - progressBitmap.getWidth() / 2, getHeight() / 2 - progressBitmap.getHeight() / 2, paintEmpty);
		canvas.drawBitmap(progressBg, 0, 0, paintEmpty);
		
		Log.i("MeasuringProgress.onDraw()");
		// The cache is switched back on after each draw; setProgress turns it off before
		// rebuilding the bitmap, which drops the cached image.
		setDrawingCacheEnabled(true);
	}

	/**
	 * Bitmaps are decoded first because the view size, the mask rectangle and the offscreen bitmap
	 * all take their size from the background bitmap.
	 */
	public void init(){
		animationHandler = new Handler();
		progressAnimator = new ProgressAnimator(this);
		progressFull = BitmapFactory.decodeResource(getResources(), R.drawable.monitor_bg_full);
		progressBg = BitmapFactory.decodeResource(getResources(), R.drawable.monitor_bg);
		progressFull.prepareToDraw();
		progressBg.prepareToDraw();
		width = progressBg.getWidth();
		height = progressBg.getHeight();
		progressMask = new Path();
		progressMaskArea = new RectF(0, 0, width, height);
		progressMaskPaint = new Paint();
		progressMaskPaint.setAntiAlias(true);
		progressBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		progressMaskCanvas = new Canvas(progressBitmap);
		progressMaskCanvasInitial = progressMaskCanvas.save();
		// DST_OUT keeps the destination only where the source is not painted, so filling the wedge
		// path with this mode erases that part of the ring.
		progressMaskPorter = new PorterDuffXfermode(PorterDuff.Mode.DST_OUT);
		paintClear = new Paint();
		paintEmpty = new Paint();
		AppParams.initInstance(getContext());
	}
	
	
	private void drawWhite(Bitmap b){
		Canvas c = new Canvas(b);
		Paint p = new Paint();
		p.setColor(Color.WHITE);
		c.drawCircle(b.getWidth()/2, b.getHeight()/2, (int)((progressFull.getWidth()/2)*0.80), p); 
	}

	private Paint whitePaint;
	private void drawWhite(Canvas c){
		if(whitePaint == null){
			whitePaint = new Paint();
			whitePaint.setColor(Color.WHITE);
		}
		// The radius is 80% of half the background width, with integer halving first; a
		// 201-pixel-wide bitmap gives 100 × 0.8 = 80.
		c.drawCircle(getWidth()/2, getHeight()/2, (int)((progressBg.getWidth()/2)*0.80), whitePaint); 
	}
	
	// Builds the wedge that hides the part of the full ring not yet reached by the progress
	private void generateProgressMask() {
		progressMask.reset();
		// The arc starts at 12 o'clock (-90°) and sweeps clockwise over the unfinished percentage,
		// so the visible ring ends at the top. Integer maths is used: progress 25 gives 75 × 360 /
		// 100 = 270°, and progress 33 gives 241°.
		progressMask.moveTo(width / 2, height / 2);
		progressMask.lineTo(width / 2, 0);
		progressMask.addArc(progressMaskArea, -90, (100 - progress) * 360 / 100);
		// This joins the arc's end to the centre; when filled, the contour closes back to the
		// arc's start at the top, forming a wedge. The earlier moveTo/lineTo contour is a bare
		// line with no area.
		progressMask.lineTo(width / 2, height / 2);
	}	
	
	public int getProgressMax() {
		return 100;
	}

	public int getProgressMin() {
		return 0;
	}

	public int getProgress() {
		return progress;
	}

	public void setProgress(int progress) {
		// A repeated value, or disabled progress animation, leaves the offscreen bitmap untouched.
		if (progress == this.progress || !AppParams.progressAnimationEnabled) return;
		setDrawingCacheEnabled(false);
		this.progress = progress;
		generateProgressMask();
		progressMaskCanvas.restoreToCount(progressMaskCanvasInitial);
		// The previous frame is cleared to transparent before the full ring is drawn again.
		progressMaskCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
		progressMaskCanvas.drawBitmap(progressFull, width / 2 - progressFull.getWidth() / 2, height / 2 - progressFull.getHeight() / 2, progressMaskPaint);
		// The erase mode is set only for the wedge and then removed, so the next setProgress draws
		// the ring bitmap normally.
		progressMaskPaint.setXfermode(progressMaskPorter);
		progressMaskCanvas.drawPath(progressMask, progressMaskPaint);
		progressMaskPaint.setXfermode(null);
		
		invalidate();
	}
	
	public Handler getAnimationHandler() {
		return animationHandler;
	}

	public void setAnimationHandler(Handler animationHandler) {
		this.animationHandler = animationHandler;
	}

	public void animateIncreasingly(int progressChange) {
		
	}

	public void animate(int desiredProgress, boolean fromZero) {
		// The reset to 0 is a no-op if progress is already 0 or animation is disabled. Any running
		// animation is aborted before a restart, so only one runs at a time.
		if (fromZero) setProgress(0);
		progressAnimator.setDesiredProgress(desiredProgress);
		progressAnimator.setAnimationStepDelay(50);
		if (progressAnimator.isRunning()) progressAnimator.abort();
		progressAnimator.start();
	}
	
	public void increaseProgress (int progressChange) {
		
	}

}
