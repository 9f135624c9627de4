/*
 * Measures heart rate from camera preview frames. Each frame's luminance sum is negated and stored
 * in a 30-sample ring, where a hysteresis peak detector records the time of each low point as a
 * beat. Beat times go into a 200-entry ring that getRate turns into beats per minute from recent,
 * consistent intervals, reported to the listener on every beat. The camera opens only once start()
 * has been requested and the preview surface exists, so whichever happens second triggers it.
 * Frames arrive through the preview callback, using reflectively found buffered-callback methods
 * when present, and each buffer is handed back after use.
 */
package com.tellalio.instantheartrate;

import android.content.SharedPreferences;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;
import java.lang.reflect.Method;

public class HeartBeatOld implements Camera.PreviewCallback {

	public int minHeartRate = 35;
	public int maxHearRate = 200;
	public int minSignalLevel = 200;
	public int minDiffSignalLevel = 100;
	public int minRedLevel = 0;
	public boolean doLowLightCheck = true;
	public boolean doNoFingerCheck = true;
	
	public boolean useRednesForDetection = false;
	final boolean oldCameraApi = false;
	
	int hPos = 0;
	int oldHPos =0;
	int historyDepth = 30;
	int[] history = new int[historyDepth];
	int[] timeHistory = new int[historyDepth];
	BeatListener listener = null;
	int lightIntensity = 0;
	int redIndex = 0;
	
	int min = 0;
	int max = 1;
	int lastPeakTime = 0;
	int peakDiff = 0;
	int MpeakTime = 0;
	int mpeakTime = 0;
	int mpeak = 0;
	int Mpeak = 0;
	boolean lookForMax = true;
	/**
	 * Hysteresis threshold as a percentage of the current max-min range of the recent history.
	 */
	int requiredPeakDelta = 20;
	/**
	 * 60000/35 = 1714 ms, one period at the slowest accepted rate, so the min/max scan covers
	 * about one beat.
	 */
	private int historyDurationForMinMax = (60000 / minHeartRate);
	private int skipSamples = 12;
	boolean lowSignalReported = false;
	boolean noFingerReported = false;

	int maxVariability = 50;
	int maxTimeVariabilityDef = 200;
	int maxTimeVariability = maxTimeVariabilityDef;
	/**
	 * 200*20/60 = 66 intervals, the capacity of the period arrays used by getRate.
	 */
	int maxCalculationWindow = (maxHearRate * 20 / 60);
	private int peakHistoryDepth = 200;
	int[] peakHistory = new int[peakHistoryDepth];
	int phPos = 0;
	int lookBack = 7;
	int validPeakHistoryValues = 0;
	int[] beatperiodes = new int[maxCalculationWindow];
	int[] beatperiodes2 = new int[maxCalculationWindow];
	int historyMinConfidenceLevel = 70;	
	int minHistorySize = 3;
	boolean disableSmartRecovery = true;
	private int maxBPMCalculationBadLength = 2000;
	private int minBPMCalculationTime = 2000;
	int lastBPM10 = 0;
	int lastBPM = 0;
	boolean bpmUp = false;
	int bpmHysteries = 5;
	private int maxCalculationDuration = (30 * 1000);
	private int maxMedianDepth = 5;
	private int minValidBeats = 4;
	private int lastNumberOfBeats = 0;
	int lastphPos = 0;
	
	boolean startRequest = false;
	boolean running = false;
	boolean previewSurfaceValid = false;
	
	Camera camera = null;
	boolean useCameraLed = true;
	boolean cameraOpen = false;
	private SurfaceHolder previewSurfaceHolder;
	SurfaceView previewSurface;
	
	long lastTime = 0;
	

	

	public HeartBeatOld(SurfaceView previewSurface)
	{
		preinit();
		this.previewSurface = previewSurface;
		previewSurface.setDrawingCacheEnabled(true);
		previewSurface.getRootView().setDrawingCacheEnabled(true);
		previewSurfaceHolder = previewSurface.getHolder();
		previewSurfaceHolder.addCallback(getPreviewSurfaceCallback());
	}
    
	
    public void setBPMListener(BeatListener listener)
    {
    	this.listener  = listener;	
    }
    
    public void loadSettings(SharedPreferences settingsObj) {
		doLowLightCheck=settingsObj.getBoolean("doLowLightCheck", doLowLightCheck);
		doNoFingerCheck=settingsObj.getBoolean("doNoFingerCheck", doNoFingerCheck);
    }
    
    public void saveSettings(SharedPreferences settingsObj) {
    	SharedPreferences.Editor e = settingsObj.edit();
    	e.putBoolean("doLowLightCheck", doLowLightCheck);
    	e.putBoolean("doNoFingerCheck", doNoFingerCheck);
		e.commit();
	}
	

	
	///////////////////
	//   Detection  processing

	public int analyze(byte[] pixels, int skip) {
		int sum = 0;
		
		// For a 176x144 frame of 38016 bytes, ylen is 25344, and stepping by 12 sums 2112 bytes,
		// at most 538560, well inside int range.
		int numpixels = pixels.length;
		int ylen = (numpixels * 2) / 3;
		int vlen = numpixels / 3/2;
		int ulen = vlen;
		int numPixelsYUV = ylen + ulen;
		if (useRednesForDetection ) {
		}
		// sum the luminance (Y) plane
		for (int i = 0; i < ylen; i += skip)
		{
			sum += (pixels[i]&0xff);
		}
		return sum;
		
	}

	public int addSample(byte[]data, int time)
	{
		synchronized(this){
			int val = analyze(data, skipSamples);
			val = -val; // max is a min
			if (listener!=null)
				listener.onSample(time, val);
			// The listener sees the negated value before peak detection runs on it.
			return addSample(val, time);
		}
	}
	public synchronized int addSample(int val,int time) {
				
		// history and timeHistory are parallel rings indexed by hPos, which wraps from 29 back to
		// 0 after the write.
		history[hPos] = val;
		timeHistory[hPos] = time;
		
		int lookbackPos = hPos-lookBack;
		if (lookbackPos<0) lookbackPos += historyDepth; 
		int lasthSample = hPos;
		oldHPos = hPos;
		if (hPos >= history.length-1)
			hPos = 0;
		else 
			hPos++;

		
		// Walks backwards from the newest sample and stops after the first sample older than
		// historyDurationForMinMax, which is still included in max and min.
		max = min = history[lasthSample];
		int starttime = timeHistory[lasthSample];
		int timediff = 0;
		for (int i = 1; i < historyDepth; i++)
		{
			lasthSample = lasthSample>0?lasthSample-1:historyDepth-1;
			max = history[lasthSample]>max?history[lasthSample]:max;
			min = history[lasthSample]<min?history[lasthSample]:min;
			timediff = starttime - timeHistory[lasthSample];
			if (timediff>historyDurationForMinMax)
				break; // analyze only the recent part of the history
		}
		
		
		
		// Zero stands for "unset" here, so the first sample after a transition always seeds the
		// running extreme.
		if (val > Mpeak || Mpeak==0) {
			Mpeak = val;
			MpeakTime = time;
		}
		
		if (val < mpeak || mpeak==0 ) {
			mpeak = val;
			mpeakTime = time;
		}
		
		// Example: with max-min = 1000, the threshold is 200, so a drop of more than 200 below
		// Mpeak switches to tracking the low point, and a later rise of more than 200 above mpeak
		// closes one beat.
		if (lookForMax) {
			if (val < (Mpeak - ((max-min)*requiredPeakDelta/100)  ))
			{ //  min = mpeak
				mpeak = val;
				mpeakTime = time;
				lookForMax = false;
			}
		}
		else
		{
			if (val > (mpeak + ((max-min)*requiredPeakDelta/100) ))
			{ //  max = Mpeak
				// The beat is timed at the low point, not at the sample that confirmed it.
				addToPeakHistory(mpeakTime);
				int bpm2 = getRate();
				if (listener!=null) 
					listener.onBeat(bpm2,lastNumberOfBeats);
				Mpeak = val;
				MpeakTime = time;
				lookForMax = true;
			}
		}
		
		// reset algo if there is no data for long enough
		if (time - lastPeakTime > 1000/(minHeartRate/2) *60 )
		{
			// The limit is 1000/(35/2)*60 = 1000/17*60 = 3480 ms in integer arithmetic. Clearing
			// validPeakHistoryValues makes getRate start again from the next beats only.
			if (listener!=null) 
				listener.onBeat(0,0);
			lastPeakTime = time;
			validPeakHistoryValues = 0;
		}
		
		return val;

	}


	int getRate() {
		try {
			
			// One fewer interval than stored beats, capped at 66; the walk also stops once the
			// intervals add up to more than 30 s.
			int cw = Math.min(validPeakHistoryValues - 1, maxCalculationWindow);
			int pos = lastphPos;
			int old = peakHistory[pos];
			int maxcw = 0;
			int dur = 0;
			for (int i=0;i<cw;i++)
			{
				// Intervals are filled newest first: beatperiodes[0] is the gap between the two
				// latest beats.
				pos = pos>0?pos-1:peakHistoryDepth-1;
				beatperiodes[i] = old-peakHistory[pos];
				dur += beatperiodes[i];
				maxcw++;
				if (dur>maxCalculationDuration)
					break;
				old = peakHistory[pos]; 
			}
			
			
			cw = maxcw;
			
			int beatAvgSize = 1;
			
			// sum of neighboring periods
			for (int i=beatAvgSize;i<cw;i++) {
				// Each entry is the length of two adjacent intervals, which smooths a single early
				// or late peak.
				beatperiodes2[i-beatAvgSize] = beatperiodes[i-beatAvgSize] + beatperiodes[i];
			}

			
			// count the recent beats whose periods stay within the allowed variability
			int levelBest = beatperiodes2[0];
			int levelWorst = beatperiodes2[0];
			int lenLastPeriod = beatAvgSize+1;
			// Accepts pairs until their spread exceeds 2*maxTimeVariability (400 ms, or 600 ms
			// with looser rules); lenLastPeriod starts at 2 because the first pair already covers
			// two intervals.
			for (int i=1;i<cw-beatAvgSize;i++) {
				int value = beatperiodes2[i];
				levelBest = Math.min(levelBest, value);
				levelWorst = Math.max(levelWorst, value);
				
				if ((levelWorst> levelBest + maxTimeVariability *2) )
					break;

				lenLastPeriod++;
			}
			
			// use at most about 12 seconds of those beats
			int checkedTime = 0;
			int usePeriod = 0;
			// Adds intervals until about 12 s are covered; the last one added can push it past
			// 12000.
			for (int i=0;i<lenLastPeriod && checkedTime<12000;i++) {
				checkedTime += beatperiodes[i];
				usePeriod++;
			}
			
			
			// Example: five intervals of 800 ms give checkedTime 4000 and 60000*5/4000 = 75 bpm.
			// If checkedTime is zero the division throws and the catch returns 0.
			int bpm1 = 1000*usePeriod*60 / checkedTime;
			// Counts whole seconds covered, so 4000 ms gives 4, which just meets minValidBeats;
			// lastNumberOfBeats receives this seconds value.
			int quality1 = checkedTime/1000;
			lastNumberOfBeats = quality1;
			if (quality1<minValidBeats) return 0;
			if (bpm1 <= maxHearRate && bpm1 >= minHeartRate) return bpm1;
			lastNumberOfBeats = 0;
			return 0;
				
		}
		catch (Exception e) {
			Log.e("bpm", (new StringBuilder()).append(e).toString());
			return 0;
		}
		
	}

	void addToPeakHistory(int mpeakTime2) {
		// lastphPos keeps the slot just written, which getRate reads as its newest beat.
		lastphPos = phPos;
		peakHistory[phPos] = mpeakTime2;
		phPos = phPos<peakHistoryDepth-1?phPos+1:0;
		validPeakHistoryValues++;
		lastPeakTime = mpeakTime2;
	}   
	
	public int max() {
		return max;
	}
	public int min() {
		return min;
	}

	public void setLooserRules(boolean looseRules) {
		if (looseRules) {
			// Widens the pair spread accepted by getRate from 400 to 600 ms.
			maxTimeVariability = 300;
		}
		else {
			maxTimeVariability = maxTimeVariabilityDef;
		}
	}

	
	
	///////////////////
	//   View/preview and camera actions
	//

	SurfaceHolder.Callback getPreviewSurfaceCallback() {
		SurfaceHolder.Callback surfaceCallback = new SurfaceHolder.Callback() {
			@Override
			public void surfaceCreated(SurfaceHolder holder) {
				// Opens the camera only if start() asked for it before the surface was ready.
				previewSurfaceValid = true;
				try {
					if (startRequest)
						startCamera();
				} catch (Exception ex) {
					Log.e("exception",ex.toString());
				}

			}

			@Override
			public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
			}

			@Override
			public void surfaceDestroyed(SurfaceHolder holder) {
				try {
					// Marked invalid first, so a concurrent startCamera refuses to open on a
					// vanished surface.
					previewSurfaceValid = false;
					stopCamera();
				} catch (Exception ex) {
					Log.e("exception",ex.toString());
				}
			}            
		};
		return surfaceCallback;
	}
	
	boolean startCamera()
	// returns true if camera is succesfully started, false on error
	{
		// Preview needs a surface, so opening is deferred to surfaceCreated.
		if (!previewSurfaceValid)
			return false;
		if (camera!=null)
		{
			return true;
		}
		
		// A small preview keeps the per-frame luminance sum cheap.
		int previewWidth = 176;
		int previewHeight=144;
		
		try {
			camera = Camera.open();
			Camera.Parameters params = camera.getParameters();
			try {
				camera.setPreviewDisplay(previewSurfaceHolder);
			} catch (IOException e) {
				e.printStackTrace();
			}
			
			params.setPreviewSize(previewWidth, previewHeight);
			
			camera.setParameters(params);
			try {
				if (useCameraLed) {
					// The torch lights the fingertip so brightness changes with blood volume.
					params.set("flash-mode", "torch");
					camera.setParameters(params);
				}
			} catch (Exception ex) {
				// Re-reading the parameters drops the setting the camera rejected, so the later
				// setParameters calls don't repeat it.
				params  = camera.getParameters();
			}
			try {
				params.set("focus-mode", "infinity");
				camera.setParameters(params);
			} catch (Exception ex) {
				params  = camera.getParameters();
			}
			
			
	        camera.setParameters(params);
			// The callback and buffers must be in place before startPreview, or early frames would
			// have nowhere to go.
			setPreviewCallback();
			allocatePreviewBuffers();
			camera.startPreview();
			camera.setErrorCallback(new Camera.ErrorCallback() {
				
				@Override
				public void onError(int error, Camera camera) {
					Log.e("Error","Error callback" + error );
				}
			});
			cameraOpen = true;
		}
		catch (Exception ease)
		{
			try
			{ camera.release(); }catch (Exception ex) {}
			camera = null;
			return false;
		}
		running = true;
		return true;
	}
	
	Method setPreviewCallbackWithBuffer;
	Method addCallbackBuffer;
	private void preinit() {
		if (!oldCameraApi)
		{ 
			try {
				// If either lookup fails the field stays null and the unbuffered callback path is
				// used instead.
				setPreviewCallbackWithBuffer = Camera.class.getMethod("setPreviewCallbackWithBuffer", new Class[] {Camera.PreviewCallback.class});
				addCallbackBuffer = Camera.class.getMethod("addCallbackBuffer", new Class[] {byte[].class});
			} catch (SecurityException e) {
			} catch (NoSuchMethodException e) {
			}
		}
		
	}
	void allocatePreviewBuffers() {
		
		if (addCallbackBuffer != null)
		{ 
			
			Camera.Parameters p = camera.getParameters();
			Camera.Size ps = p.getPreviewSize();
			// Buffers match the exact frame length, so the luminance plane is the first two thirds.
			int bufSize =  ps.height * ps.width * ImageFormat.getBitsPerPixel(p.getPreviewFormat()) / 8;
			// Four frame-sized buffers let the camera keep filling frames while one is being
			// analyzed.
			for (int i=0; i<4; i++) {
				try {
					addCallbackBuffer.invoke(camera, new Object[]{new byte[bufSize]});
				} catch (Exception e) {
					Log.e("camera", e.toString(), e);
				} 
			}
		}
	}
	
	void returnBuffer(byte[] buffer) {
		if (addCallbackBuffer != null)
		{ 
			try {
				// Gives the frame buffer back so the camera can reuse it; without this the camera
				// runs out of the four buffers.
				addCallbackBuffer.invoke(camera, new Object[]{buffer});
			} catch (Exception e) {
				Log.e("camera", e.toString(), e);
			} 
		}
	}
	
	private void setPreviewCallback() {
		if (setPreviewCallbackWithBuffer != null)
		{ 
			try {
				// Reflection calls the buffered variant on the camera, with this object receiving
				// frames.
				setPreviewCallbackWithBuffer.invoke(camera,new Object[]{this});
			} catch (Exception e) {
				Log.e("camera", e.toString(), e);
			} 
		} else camera.setPreviewCallback(this);
	}

	public boolean start() {
		
		
		try {
			// Set before opening so surfaceCreated will open the camera if the surface isn't ready
			// yet.
			startRequest = true;
			if (!startCamera()) return false;
			setFlash(true);
			// Preview is restarted after the torch setting changes the parameters.
			camera.startPreview();
			running = true;
			if (listener!=null) listener.onHBStart();
			return true;
			
		}catch (Exception e) {
			e.printStackTrace();
			return false;
		}

		
	}


	private void setFlash(boolean b) {
		if (oldCameraApi) return;
		try {
			  Camera.Parameters p = camera.getParameters();
			  if (b)
			      p.set("flash-mode", "torch");
			  else
			      p.set("flash-mode", "off");
			  
			  camera.setParameters(p);
			  
		} catch (Exception e) {
			// ignore if the flash mode can't be set
		}
	}

	public void stop() {
		// Cleared first so a later surfaceCreated won't reopen the camera.
		startRequest = false;
		try {
			camera.stopPreview();
			setFlash(false);
			running = false;
			stopCamera();
			if (listener!=null) listener.onHBStop();
		}catch (Exception e) {
			e.printStackTrace();
		}
		
	}

	public void stopCamera() {
		running = false;
		try {
			if (camera != null) {
				camera.setOneShotPreviewCallback(null);
				camera.stopPreview();
				camera.release();
				camera = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("Error","Stap camera error " + e );
		} finally {
			// Runs even when release throws, so the camera field never points at a released camera
			// afterwards.
			cameraOpen = false;
			camera = null;
		}
 	}

	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		long time = System.nanoTime();
		// Nanoseconds become milliseconds for the int time values compared throughout peak
		// detection.
		long itime = time / 1000000l;
		lastTime = time;
		addSample(data, (int) itime);
		returnBuffer(data);
	}


	public boolean isRunning() {
		// running alone isn't enough, since stopCamera can null the camera from the surface
		// callback.
		return (camera!=null) && running;
		
		
		
	}


	
}
