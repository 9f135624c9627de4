/*
 * Reads CSV rows of timestamp and sample value, filters each value, and replaces each timestamp
 * with one on an evenly spaced frame grid that adds or removes whole frame lengths when the
 * recorded spacing drifts. Every row is fed to two HRProcessorRealTime instances: one gets the
 * recorded timestamp and one gets the grid timestamp. Listeners copy their bpm updates into shared
 * fields, so both results appear side by side in a .out.csv file. Given a directory, optimize
 * recurses over its CSV files with bulk set and writes one report row per file.
 */
package com.tellalio.android.test.previewframe;

import com.tellalio.android.test.previewframe.optimization.CompensationTracker;
import com.tellalio.android.test.previewframe.optimization.FrameRateOptimizer;
import com.tellalio.android.test.previewframe.optimization.HrpFilter;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;

public class Optimizer {
	/**
	 * True only while optimize walks a directory; it makes each per-file run add its report to
	 * bulkReport.
	 */
	boolean bulk = false;
	private BulkReport bulkReport = new BulkReport();
	/**
	 * Report for the file being processed, created once the file is opened; both listeners record
	 * into it and skip recording while it is null.
	 */
	private BulkReport.Report report;
	
	
	// frame timing
	double lastTime = 0; // last camera frame
	/**
	 * Default only; optimize overwrites it, and onPreviewFrameOptimized derives frameLength from
	 * it.
	 */
	int frameRate = 30;

    double startTime = 0;
    
    // for the frame rate timing
    double lastFrameRateBoundTimestamp = 0;
    boolean useFrameRateTiming = false;
    
    int cntSamplesThisSession = 0;
    int droppedFrames = 0;
    
    int previewBufferSize = 8;
    
    double timeDiff = 0;
    double prevTimestamp = 0, timestamp = 0;
    double frameLength = 0; // the time between frames, how often the camera fires
    /**
     * Running sum of how far each recorded interval differed from frameLength; whole frame lengths
     * are taken out of it as compensation, so only the remainder below one frame carries on.
     */
    double diffSum = 0;

    CompensationTracker compensationTracker;

    HRProcessorRealTime hrProcessorNewSamples;
    HRProcessorRealTime hrProcessorOldSamples;
    
    /**
     * Latest values copied in by the listeners; each output row writes whatever bpm was last
     * reported, which may come from an earlier row.
     */
    int hrNewBpm,hrNewLength,hrNewBeats;
    int hrOldBpm,hrOldLength,hrOldBeats;
    
    FrameRateOptimizer frameRateOptimizer;
    
    /**
     * Parsed rows in the current file; reset per file and stored in the report when the first
     * reading or first valid reading arrives.
     */
    long frameCounter;

    
    public Optimizer() {
        
        
    }
    
    /**
     * Processes one CSV file, or each eligible CSV in a directory, and prints progress to standard
     * output. Fresh trackers and processors are made on every call, including recursive ones, so
     * each file starts with new state.
     */
    public void optimize(String inputFilePath, int frameRate, int previewBufferSize) {
        this.frameRate = frameRate;
        this.previewBufferSize = previewBufferSize;
        
        compensationTracker = new CompensationTracker();
        frameRateOptimizer = new FrameRateOptimizer();
        
        compensationTracker.setBufferSize(previewBufferSize);
        compensationTracker.setFrameRate(frameRate);
        
        
		hrProcessorOldSamples = new HRProcessorRealTime();
		hrProcessorNewSamples = new HRProcessorRealTime();

        File file = new File(inputFilePath);
        
        // For a directory, each file is handled by a recursive call, and then execution continues
        // below; the canRead and isFile check there is false for a directory, so no file is read
        // at that level.
        if (file.isDirectory()) {
        	// process all files in the directory
        	bulkReport = new BulkReport();
        	bulk = true;
      
        	String[] filesInDir = file.list();
        	
        	for (String fileInDir : filesInDir) {
        		File f = new File(file.getAbsolutePath() + "/" + fileInDir);
        		if (f.isFile()) {
        			// Skips this tool's own output files and earlier reports so reruns do not
        			// process them again.
        			if (f.getName().endsWith(".csv") && !f.getName().endsWith(".out.csv") && !f.getName().startsWith("report_")) {
        				System.out.println("Processing file: " + f.getAbsolutePath());
                    	System.out.println("============================================");
        				optimize(f.getAbsolutePath(), frameRate, previewBufferSize);
                    	System.out.println("============================================");
        			}
        		}
        	}

        	bulk = false;
        	
        	// save the report
        	bulkReport.write(file.getAbsolutePath() + "/report_" + System.currentTimeMillis() + ".csv");
        	
        	System.out.println("== BULK OPTIMIZATION COMPLETED ==");
        }
        
        // Must run after the trackers above are created, because reset calls into both of them.
        reset();
        hrProcessorOldSamples.reset();
        hrProcessorOldSamples.setHrListener(new HRListener() {
			
			@Override
			public void onValidRR(long timestamp, int rr) {
				
			}
			
			@Override
			public void onValidatedRR(long timestamp, int rr) {
				
			}
			
			@Override
			public void onHRUpdate(int bpm, int length, int beats) {
				System.out.println(String.format("old bpm: %s (%s : %s)", bpm, length, beats));
				if (report != null) {
					// An update with length above 5000 counts as valid: the first one records the
					// frame count and bpm, and later ones with positive bpm overwrite
					// lastValidBpmOld. Shorter updates only mark the first positive bpm.
					if (length > 5000) {
						if (report.framesBeforeValidReadingOld ==-1) {
							report.framesBeforeValidReadingOld = frameCounter;
							report.firstValidBpmOld = bpm;
						}
						
						if (bpm > 0) {
							report.lastValidBpmOld = bpm;
						}
					} else {
						if (bpm > 0 && report.framesBeforeReadingOld == -1) {
							report.framesBeforeReadingOld = frameCounter;
						}
					}
				}
				
				hrOldBeats = beats;
				hrOldBpm = bpm;
				hrOldLength = length;
				
				
			}
		});
        
        hrProcessorNewSamples.reset();
        hrProcessorNewSamples.setHrListener(new HRListener() {

			
			@Override
			public void onValidRR(long timestamp, int rr) {
				
			}
			
			@Override
			public void onValidatedRR(long timestamp, int rr) {
				
			}
			
			@Override
			public void onHRUpdate(int bpm, int length, int beats) {
				System.out.println(String.format("new bpm: %s (%s : %s)", bpm, length, beats));
				hrNewBeats = beats;
				hrNewBpm = bpm;
				hrNewLength = length;
				if (report != null) {
					if (length > 5000) {
						if (report.framesBeforeValidReadingNew ==-1) {
							report.framesBeforeValidReadingNew = frameCounter;
							report.firstValidBpmNew = bpm;
						}

						if (bpm > 0) {
							report.lastValidBpmNew = bpm;
						}
					} else {
						if (bpm > 0 && report.framesBeforeReadingNew == -1) {
							report.framesBeforeReadingNew = frameCounter;
						}
					}
				}
			}
		});
        
        // try to open the file and start processing
        if (file.canRead()) {
            if (file.isFile()) {
                DataInputStream in = null;
                BufferedWriter writer = null;
                try {
                	// Report start time is taken before reading; the row count and last timestamp
                	// fill in the rest.
                	report = new BulkReport.Report(file.getAbsolutePath());

                	report.startTimeSystem = System.currentTimeMillis();
                	long duration = 0;
                    in = new DataInputStream(new FileInputStream(file));
                    BufferedReader br = new BufferedReader(new InputStreamReader(in));
                    String strLine;
                    
                    // write the output somewhere
                    File outFile = new File(file.getAbsolutePath() + ".out.csv");
                    // An existing output is replaced; if it cannot be deleted, createNewFile fails
                    // and the run ends through the FileNotFoundException handler.
                    if (outFile.exists()) {
                    	if (outFile.delete()) {
                    		System.out.println("File exists. Deleting.");
                    	} else {
                    		System.out.println("Could not delete existing file!");
                    	}
                    }
                    
                    if (!outFile.createNewFile()) {
                    	throw new FileNotFoundException("Could not create out file");
                    }
                    
                    System.out.println("Processing");
                    System.out.println();
                    
                    writer = new BufferedWriter(new FileWriter(outFile));
                    
                    // read line by line, add some output
                    
                    long firstTimestamp = -1;
                    long lastTimestamp = -1;
                    
                    // write header
                    String headers = "old timestamp,old hr,new timestamp,new hr,rr,calculated frame rate,optimizer status";
                    writer.write(headers);
                    writer.newLine();
                    
                    while((strLine = br.readLine()) != null) {
                    	String [] val = strLine.split(",");
                    	// Rows with fewer than two fields, and rows whose first two fields are not
                    	// integers, such as a header, are skipped without counting a frame.
                    	if (val.length >= 2) {
                    		try {
	                    		long ts = Long.parseLong(val[0]);
	                    		long rr = Long.parseLong(val[1]);
	 
	                    		long newTimestamp = -1;
		                    		frameCounter++;
	                    			// Keeps the raw timestamp of the last parsed row, not the time
	                    			// elapsed since the first row.
	                    			duration = ts;
	                    			// The value goes through the DC stage first and then the
	                    			// low-pass stage; both keep static history, so each call
	                    			// advances their state.
	                    			rr = (int)HrpFilter.hrp_filter(HrpFilter._lpFilter, HrpFilter.hrp_filter(HrpFilter._dcFilter, rr));
	    							double realTimestamp = 0;
	    							
	    							if (firstTimestamp == -1) {
	    								firstTimestamp = ts;
	    								
	    							}
	    							
	    							if (firstTimestamp != -1) {
	    								// Every parsed row gets a grid timestamp; the first one is
	    								// frameLength plus any compensation, not the recorded
	    								// first timestamp.
	    								realTimestamp = onPreviewFrameOptimized(ts);
	    								newTimestamp = (long)realTimestamp;
	    								
	    							}
	    							
	    							lastTimestamp = ts;
		    						// Old processor sees recorded timing and new processor sees
		    						// grid timing, so the two bpm columns compare the effect of
		    						// the correction.
		    						hrProcessorOldSamples.addSample(ts, (int)rr);
		    						hrProcessorNewSamples.addSample(newTimestamp, (int)rr);
		    						frameRateOptimizer.addTimestamp(newTimestamp);

		                        
		                    	writer.write(String.format("%s,%s,%s,%s,%s,%s,%s", ts, hrOldBpm, newTimestamp, hrNewBpm, rr, frameRateOptimizer.getFrameRate(), frameRateOptimizer.optimizationEnabled() ? "enabled" : "disabled"));
		                    	writer.newLine();
                    		}
			                catch (NumberFormatException e) {
			                	System.out.println("Number format exception");
			                }
                    	} // 2 values in line
                    } // lines
                    
                    // Only directory runs store reports; a single-file run writes just the
                    // .out.csv.
                    if (bulk) {
                    	// store the result in order to save the report
                    	report.wasOptimized = frameRateOptimizer.optimizationEnabled();
                    	
                    	
                    	report.duration = duration;
                    	report.lostFramesCount = compensationTracker.getLostFrames();
                    	
                    	bulkReport.addReport(report);
                    }
                
                    br.close();
                    writer.close();
                    
                    System.out.println();
                    System.out.println("Completed!");
                    System.out.println("Output:");
                    System.out.println(outFile.getAbsolutePath());
                    System.out.println();
                    
                    
                }
                catch (FileNotFoundException e) {
	                 System.out.println("File not found");
	             }
	             catch (IOException e) {
	                 System.out.println("IO error");
	             }
	             finally {
	                 if (in != null) {
	                     try { in.close(); } catch (IOException e) { }
	                 }
	                 if (writer != null) {
	                     try { writer.close(); } catch (IOException e) { }
	                 }
	             }
            }
        }
        
    }
    
    /**
     * Clears the frame-timing state so a new file does not inherit the previous file's drift or
     * grid position.
     */
    public void reset() {
        // frame timing
    	lastTime = 0; // last camera frame

        startTime = 0;
        
        // for the frame rate timing
        lastFrameRateBoundTimestamp = 0;
        cntSamplesThisSession = 0;
        droppedFrames = 0;
        
        timeDiff = 0;
        prevTimestamp = 0;
        timestamp = 0;
        frameLength = 0; // the time between frames, how often the camera fires
        diffSum = 0;
        frameCounter = 0;
        
        compensationTracker.reset();
        frameRateOptimizer.reset();
    }

	/**
	 * Maps a recorded timestamp to the next grid slot and returns it. Example with frameRate 25
	 * (frameLength 40): with diffSum at 0, an interval of 130 gives diffSum 90. That makes
	 * compensation 2 and leaves diffSum at 10, so the grid advances 40 + 2 * 40 = 120.
	 */
	public double onPreviewFrameOptimized(long ts) {
    	cntSamplesThisSession++;
    	
    	long now = System.nanoTime();
    	
    	if (lastTime == 0) {
    		lastTime = now;
    	}
    	
    	timestamp = ts;
    	compensationTracker.next();
    	
    	// Derived once per run, in milliseconds when frameRate is per second; 30 gives about 33.3.
    	if (frameLength == 0) {
    		frameLength = 1000.0/frameRate;
    	}
    	
    	// No interval exists before the first nonzero timestamp, so compensation is not set for
    	// that frame.
    	if (prevTimestamp > 0) {
	    	double diff = timestamp-prevTimestamp;
	    	diffSum += diff - frameLength;
	    	
	    	System.out.println("d: " + diffSum);
	    	
	    	// Lag of more than one frame is turned into whole extra frames, and only the fraction
	    	// is kept.
	    	if (diffSum > frameLength) {
	    		// we lost frame(s)
	    		int frameDropCompensation = (int)(diffSum/frameLength);
	    		
	    		compensationTracker.setCompensation(frameDropCompensation);
	    		
	    		diffSum -= frameDropCompensation * frameLength;
	    	
	    	} else if (diffSum < -frameLength) {
	    		
	    		// Early arrival can only remove frames while the tracker's buffer holds some;
	    		// otherwise diffSum is set to +frameLength instead of being allowed to build up a
	    		// negative backlog.
	    		if (!compensationTracker.isBufferEmpty()) {
		    		int excess = (int)(Math.abs(diffSum) / frameLength);
		    		compensationTracker.setCompensation(-excess);
		    		diffSum += excess * frameLength;
	    		} else {
	    			diffSum = frameLength;
	    			compensationTracker.setCompensation(0);
	    		}
	    		
	    	} else {
	    		compensationTracker.setCompensation(0);
	    	}

    	}
    	
    	prevTimestamp = timestamp;

    	// The grid step is frameLength times (1 + compensation), taken from the tracker, so a
    	// value of -1 leaves the grid where it is.
    	int compensation = compensationTracker.getCompensation();
    	
    	System.out.println("c: " + compensation);
    	
    	
    	// next frame-rate bound timestamp, shifted by the compensated frames
    	timestamp = lastFrameRateBoundTimestamp + frameLength + compensation * frameLength;
    	
    	// Makes the result non-negative when compensation is -2 or less would otherwise move it
    	// below zero.
    	timestamp = Math.abs(timestamp);
    	
    	lastFrameRateBoundTimestamp = timestamp;

    	
    	return timestamp;
	}
	

}
