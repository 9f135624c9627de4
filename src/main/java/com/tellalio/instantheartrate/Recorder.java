/*
 * Buffers up to a fixed number of timestamp/value samples in memory and dumps them as text lines
 * into a timestamped file on external storage. Every method checks the static disabled flag and
 * does nothing while it is set. The flag starts set.
 */
package com.tellalio.instantheartrate;

import android.os.Environment;
import android.text.format.DateFormat;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.util.Calendar;
import java.util.Date;

public class Recorder {
    /**
     * Static and shared by all instances. It is checked at construction to decide allocation and
     * again in each method.
     */
    public static boolean disabled=true;

	long []xpoints;
	float []ypoints;
	int cnt=0;
    /**
     * numpoints fixes the capacity. The arrays are allocated only if disabled is false at this
     * moment.
     */
    public Recorder(int numpoints) {
        if(!disabled) {
            xpoints = new long[numpoints];
            ypoints = new float[numpoints];
        }
    }

    public void addPoint(long x, float y) {
        if(!disabled) {
            // Samples past capacity are dropped rather than overwriting old ones; with capacity 3,
            // a fourth point is ignored.
            if(cnt<xpoints.length) {
                xpoints[cnt] = x;
                ypoints[cnt] = y;
                cnt++;
            }
        }
    }

    public void writeToCard() {
        if(!disabled) {
            if(cnt!=0) {
                try {
                    Calendar c = Calendar.getInstance();
                    // In the pattern, kk is the hour of day from 1 to 24, and the dots replace
                    // colons in the time part.
                    String timeStr = DateFormat.format("yyyy-MM-dd-kk.mm.ss", new Date()).toString();
                    // -- output file
                    File root = Environment.getExternalStorageDirectory();
                    // -- make dir
                    String dirName = root.getAbsolutePath() + "/InstantHeartRate/";
                    File dir = new File(dirName);
                    // mkdir also returns false when the directory already exists, so this logs on
                    // every run after the first. Writing goes on either way.
                    if(!dir.mkdir()) {
                        Log.e("Recorder", "MKDIR failed");
                    }
                    String fileName = dirName + "samples_" + timeStr + ".txt";
                    FileOutputStream fos = new FileOutputStream(fileName);
                    OutputStreamWriter osw = new OutputStreamWriter(fos);
                    try {
                        for(int i=0;i<cnt;i++) {
                            // Each sample becomes one line: a constant 0, then x, then y,
                            // separated by commas.
                            osw.write("0,"+xpoints[i]+","+ypoints[i]+"\n");
                        }
                    } finally {
                        try {
                            osw.close();
                        } finally {
                            fos.close();
                        }
                    }
                } catch(Exception e) {
                    Log.e("Recorder", ""+e);
                }
                // The reset happens even when writing threw, so the buffered samples are discarded
                // and the buffer is reused from index 0.
                cnt=0;
            }
        }

    }
}
