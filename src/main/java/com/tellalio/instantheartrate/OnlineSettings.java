/*
 * Fetches a settings text on a background thread and stores each key=value line as a string in the
 * shared preferences. The edits are committed once, only after the whole stream has been read. Any
 * connection or read error is logged, and nothing is committed.
 */
package com.tellalio.instantheartrate;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URI;
import java.net.URL;
import java.net.URLConnection;

public class OnlineSettings {
	public static void loadSettings(final Context context) {
		Thread t = new Thread(new Runnable() {
			
			@Override
			public void run() {
				try {
					URI uri = new URI(AppParams.getSettingURL(context));
					URL url = uri.toURL();
					URLConnection conn = url.openConnection();
					conn.connect();
					
					
					InputStream is = conn.getInputStream();
					BufferedReader br = new BufferedReader(new InputStreamReader(is));
					try {
					
					SharedPreferences.Editor e = AppParams.preferences.edit();
					
					String line;
					while((line = br.readLine()) != null) {
						try {
							// With limit 2, any further '=' stays in the value. A line without '='
							// throws on parts[1] and is skipped.
							String[] parts = line.split("=", 2);
							e.putString(parts[0], parts[1]);
						} catch (Exception ex) {
							ex.printStackTrace();
						}
					}
					
					e.commit();
					} finally {
					
					br.close();					
					is.close();
					}

				} catch (Exception e) {
					Log.e("setting", "Unable to load", e);
				}
			}
		});
		
		t.start();
	}
}
