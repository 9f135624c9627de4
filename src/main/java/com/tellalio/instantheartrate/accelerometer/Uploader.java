/*
 * Talks to the device statistics server. check asks whether results are wanted for this device,
 * compilePublish packs both phases of the test into one JSON string, and publish posts that string
 * on a new thread. Only a few samples from the middle of each phase are sent, scaled back to their
 * float values.
 */
package com.tellalio.instantheartrate.accelerometer;

import android.os.Build;

import com.tellalio.android.common.web.TellalioJsonConnection;
import com.tellalio.instantheartrate.AppParams;
import com.tellalio.instantheartrate.util.Log;

import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class Uploader {

    private static final String LOG_TAG = "Uploader";

    /**
     * Fills the check URL with device, OS release, manufacturer and package name, then reads the
     * whole body and removes newlines. It returns true only when the result parses as 0, and any
     * I/O or parse error returns false.
     */
    public boolean check() {
        Log.i(LOG_TAG, "check");
        try {
            URL url = new URL(TellalioJsonConnection.rebase(String.format(
                    Config.URL_CHECK,
                    Build.DEVICE,
                    Build.VERSION.RELEASE,
                    Build.MANUFACTURER,
                    AppParams.appPackage)));
            Log.i(LOG_TAG, url.toString());
            URLConnection conn = url.openConnection();
            conn.connect();
            InputStream is = conn.getInputStream();

            try {
                StringBuilder sb = new StringBuilder();
                while (true) {
                    // Casts each byte to a char, so the body is read as single-byte text.
                    int b = is.read();
                    if (b == -1) {
                        return (Integer.parseInt(sb.toString().replaceAll("\\n", "")) == 0);
                    } else {
                        sb.append((char)b);
                    }
                }
            } finally {
                is.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public String compilePublish(ArrayList<long[]> data_on, ArrayList<long[]> data_off) {
        Log.i(LOG_TAG, "compilePublish");
        JSONObject jobj = new JSONObject();
        try {
            jobj.put("manufacturer", Build.MANUFACTURER);
            jobj.put("device", Build.DEVICE);
            jobj.put("model", Build.MODEL);
            jobj.put("os_version", Build.VERSION.RELEASE);
            // The stored list is one shorter than the number of events counted, because the
            // completing event is not stored. Adding 1 restores the count, so 99 samples report
            // 100.
            jobj.put("samples_screen_on", data_on.size()+1);
            jobj.put("sampling_time_on", getSamplingTime(data_on));
            jobj.put("data_screen_on", packToJSONArray(data_on));
            jobj.put("samples_screen_off", data_off.size()+1);
            jobj.put("sampling_time_off", getSamplingTime(data_off));
            jobj.put("data_screen_off", packToJSONArray(data_off));
            jobj.put("client_id", AppParams.appPackage);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jobj.toString();
    }

    /**
     * Returns true as soon as the thread starts, and the response status code is only logged.
     */
    public boolean publish(final String data, final String type) {

        Thread upload = new Thread(new Runnable() {

            @Override
            public void run() {
                Log.i(LOG_TAG, "publish");
                HttpClient httpClient = new DefaultHttpClient();
                try {
                    HttpPost httpPost = new HttpPost(TellalioJsonConnection.rebase(Config.URL_UPLOAD));
                    List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
                    nameValuePairs.add(new BasicNameValuePair("json", data));
                    nameValuePairs.add(new BasicNameValuePair("type", type));
                    // Sent as a form-encoded body, with the JSON in field json and the test kind
                    // in field type.
                    httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                    HttpResponse response = httpClient.execute(httpPost);
                    int statusCode = response.getStatusLine().getStatusCode();
                    Log.i(LOG_TAG, "Status code: " + statusCode);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // Runs whether or not the request failed, so the client's connections are
                    // always shut down.
                    httpClient.getConnectionManager().shutdown();
                }
            }
        });
        upload.start();
        return true;
    }

    /**
     * Returns an empty array unless there are more than SAMPLES_TO_UPLOAD samples.
     */
    private JSONArray packToJSONArray(ArrayList<long[]> data) {
        Log.i(LOG_TAG, "packToJSONArray");
        int requiredElements = Config.SAMPLES_TO_UPLOAD;
        JSONArray jarr = new JSONArray();
        JSONArray field = new JSONArray();
        if (data.size() > requiredElements) {
            // take the samples starting from the middle of the recording
            int startElement = Math.min(data.size() / 2, data.size() - requiredElements);
                for (int index = 0; index < requiredElements; index++) {
                    try {
                        int i = startElement + index;
                        long[] sample = data.get(i);
                        field = new JSONArray();
                        field.put(sample[0]);
                        // Dividing by the float multiplier turns each axis back into a float, so
                        // 50000 becomes 0.5. The timestamp stays in milliseconds.
                        field.put(sample[1] / Config.SAMPLE_MULTIPLIER);
                        field.put(sample[2] / Config.SAMPLE_MULTIPLIER);
                        field.put(sample[3] / Config.SAMPLE_MULTIPLIER);
                        jarr.put(field);
                    } catch (Exception e) {
                        e.printStackTrace();
                        return jarr;
                    }
                }
        }

        return jarr;
    }

    /**
     * Gives the milliseconds between the first and last stored sample, so timestamps 1000 and 1990
     * give 990. The list must not be empty.
     */
    long getSamplingTime(ArrayList<long[]> in) {
        Log.i(LOG_TAG, "getSamplingTime");
        return in.get(in.size() - 1)[0] - in.get(0)[0];
    }
}
