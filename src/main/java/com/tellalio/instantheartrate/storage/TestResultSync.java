/*
 * Sends every stored measurement to a web page, all inside the constructor. It initializes the
 * shared database helper, reads all results, converts each one to JSON, and fires a JavaScript
 * event on the web view that carries the whole list. Nothing is sent if building the array throws.
 */
package com.tellalio.instantheartrate.storage;

import android.content.Context;

import com.tellalio.android.common.web.TellalioWebView;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class TestResultSync {
	 public interface SyncCallback {
		 void onSyncCompleted();
		 void onSyncRequested();
	 }
	 
	 public TestResultSync(Context context, TellalioWebView webView)
	 {
		 // Replaces any existing shared helper with a new one for this context before reading.
		 TestResultDatabaseHelper.initInstance(context);
		 List<TestResult> results = TestResultDatabaseHelper.getTestResults();

         JSONArray jarr = new JSONArray();

         try {
			 for (TestResult res : results) {
				 // Skips a row only when its note is exactly this text and its result is exactly
				 // 69.
				 if (res.note.equals("Tap and hold to delete") && res.result == 69) continue;
				 jarr.put(res.toJSON());
			 }
         } catch(Exception e) {
            e.printStackTrace();
            return;
         }
         // The array is wrapped under "checkins" to give the event payload its expected shape.
         JSONObject res = new JSONObject();
         try {
             res.put("checkins", jarr);

             // The JSON {"checkins":[...]} is placed straight into a javascript: URL that fires
             // the tellalio.history event.
             String syncJS = String.format("javascript:$(window).trigger(\"tellalio.history\", %s)", res.toString());
             webView.loadUrl(syncJS);
         } catch(Exception e) {
             e.printStackTrace();
         }
	 }
	 
}
