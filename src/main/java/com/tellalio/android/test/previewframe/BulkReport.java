/*
 * Collects one Report per replayed file in memory and writes them all as a CSV file with a header
 * line. Fields are filled by the replay code. Those left unset keep -1, or 0 and false for the
 * fields without a default.
 */
package com.tellalio.android.test.previewframe;

import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

/**
 * The summary of a folder replay: one CSV line per recorded file.
 */
public class BulkReport {
	private final List<Report> reports = new ArrayList<Report>();

	public static class Report {
		public final String path;
		/**
		 * -1 marks a value that was never measured, and it is written to the CSV as -1.
		 */
		public long startTimeSystem = -1;
		public long duration = -1;
		public long framesBeforeValidReadingOld = -1;
		public long framesBeforeValidReadingNew = -1;
		public long framesBeforeReadingOld = -1;
		public long framesBeforeReadingNew = -1;
		public int firstValidBpmOld, firstValidBpmNew;
		public int lastValidBpmOld, lastValidBpmNew;
		public boolean wasOptimized;
		public long lostFramesCount;

		public Report(String path) {
			this.path = path;
		}
	}

	public void addReport(Report report) {
		reports.add(report);
	}

	public void write(String path) {
		try (PrintWriter out = new PrintWriter(new FileWriter(path))) {
			// Each header column must stay in the same order as the values below. In both, the
			// reading columns come before the valid-reading ones.
			out.println("file,start,duration,frames before reading old,frames before reading new,"
					+ "frames before valid reading old,frames before valid reading new,first valid bpm old,"
					+ "first valid bpm new,last valid bpm old,last valid bpm new,optimized,lost frames");
			for (Report r : reports) {
				out.println(String.join(",", r.path, "" + r.startTimeSystem, "" + r.duration,
						"" + r.framesBeforeReadingOld, "" + r.framesBeforeReadingNew,
						"" + r.framesBeforeValidReadingOld, "" + r.framesBeforeValidReadingNew,
						"" + r.firstValidBpmOld, "" + r.firstValidBpmNew, "" + r.lastValidBpmOld,
						"" + r.lastValidBpmNew, "" + r.wasOptimized, "" + r.lostFramesCount));
			}
		} catch (IOException e) {
			// The failure is printed and not thrown, so a replay run goes on without its report.
			// The try-with-resources block still closes the writer.
			System.out.println("Could not write report " + path);
		}
	}
}
