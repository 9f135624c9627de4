/*
 * Sends HTTP GET and POST requests through one shared Apache HttpClient and returns the response
 * body as a string or as parsed JSON. init must run before instance(), because it creates the
 * singleton and loads the "server_uri" preference into server; before that, instance() returns
 * null. Each request URL is first passed to rebase, which swaps in the configured server, and then
 * to attach, which adds the parameters. The last request, response and body are kept in instance
 * fields.
 */
package com.tellalio.android.common.web;

import android.content.Context;

import com.tellalio.android.common.Log;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.utils.URIUtils;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class TellalioJsonConnection {
	
	public static final String ENCODING_UTF_8 = "UTF-8";
	
	private static TellalioJsonConnection tellalioJsonConnection;
	
	private DefaultHttpClient httpClient;
	private HttpGet httpGet;
	private HttpPost httpPost;
	private HttpContext httpContext;
	private HttpResponse httpResponse;
	
	private String ret;
	
	public static final int EMAIL_INVALID = 0;
	public static final int EMAIL_EXISTS = 1;
	public static final int EMAIL_NEW = 2;
	public static final int EMAIL_ERROR = 3;
	
	private TellalioJsonConnection(Context context){
		//use Android.Net.Uri.encode(String s) to make a valid argument
		HttpParams httpParams = new BasicHttpParams();
		// The connect and read timeouts are both 10000 ms, so a stalled server makes a request
		// fail after about ten seconds, and it returns null.
		HttpConnectionParams.setConnectionTimeout(httpParams, 10000);
		HttpConnectionParams.setSoTimeout(httpParams, 10000);
		httpClient = new DefaultHttpClient(httpParams);
		httpContext = new BasicHttpContext();
	}
	
	public static void init(Context context){
		tellalioJsonConnection = new TellalioJsonConnection(context);
		// The current value of server is the fallback, so an earlier value survives when no
		// preference is stored. Calling init again replaces the singleton.
		server = android.preference.PreferenceManager.getDefaultSharedPreferences(context).getString("server_uri", server);
	}

	/** The setting "server_uri": base URL of the server that takes the app's calls; null keeps the URLs as written. */
	public static String server;

	/** The url on the server of the setting: its scheme, host and port are replaced. */
	public static String rebase(String url){
		if(server == null || server.isEmpty()) return url;
		URI uri = URI.create(url);
		String rest = uri.getRawPath() + (uri.getRawQuery() != null ? "?" + uri.getRawQuery() : "");
		return server.replaceAll("/+$", "") + rest;
	}
	
	public static TellalioJsonConnection instance(){
		return tellalioJsonConnection;
	}
	
	
	
	public JSONObject get(String url, List<NameValuePair> parameters){
		String result = httpGet(url, parameters);
		JSONObject json = null;
		try{
			// A failed request (null result) or a body that is not JSON ends in the catch, and the
			// method returns null.
			json = new JSONObject(result);
		}catch(Exception e){
			e.printStackTrace();
		}
		return json;
	}
	
	public int emailExists(String email){
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("emailExists", email));
		JSONObject json = get("https://api.vendor.example/v1/utils", params);
		if(json != null){
			try{
				// Code 200 maps the "exists" flag to EMAIL_EXISTS or EMAIL_NEW, and code 401 maps
				// to EMAIL_INVALID. Any other code, a missing key or a null response gives
				// EMAIL_ERROR.
				if(json.getJSONObject("meta").getInt("code") == 200){
					return json.getBoolean("exists") ? EMAIL_EXISTS : EMAIL_NEW;
				}else if(json.getJSONObject("meta").getInt("code") == 401){		//bad argument
					return EMAIL_INVALID;
				}
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		return EMAIL_ERROR;
	}
	
	
	
	public String httpGet(String url, List<NameValuePair> parameters){
		// rebase runs before attach, so the parameters land on the rebased URL. A non-empty
		// parameter list replaces any query the URL already had.
		httpGet = new HttpGet(attach(rebase(url), parameters));
		ret = null;
		try{
			httpResponse = httpClient.execute(httpGet);
		    ret = EntityUtils.toString(httpResponse.getEntity());
		}catch(Exception e){
		    e.printStackTrace();
		}
		return ret;
	}
	
	public String httpPost(String url, List<NameValuePair> parameters){
		// No entity is set, so the parameters travel in the URL query, not in the request body.
		httpPost = new HttpPost(attach(rebase(url), parameters));
		ret = null;
		try{
			httpResponse = httpClient.execute(httpPost);
		    ret = EntityUtils.toString(httpResponse.getEntity());
		}catch(Exception e){
		    e.printStackTrace();
		}
		return ret;
	}
	
	public String attach(String url, List<NameValuePair> parameters){

		if(parameters != null && !parameters.isEmpty()){
			try{
				URI uri = new URI(url);
				url = URIUtils.createURI(
						uri.getScheme(),
						uri.getHost(),
						uri.getPort(),
						uri.getPath(),
						URLEncodedUtils.format(parameters, ENCODING_UTF_8),
						uri.getFragment()).toASCIIString();
				Log.e(url);
				
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		return url;
	}	
	
}
