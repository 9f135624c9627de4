package com.tellalio.android.common.web;

import android.content.Context;

import com.tellalio.android.common.Log;
import com.tellalio.android.common.util.Device;

import java.net.URI;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URIUtils;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * A shared header set, sent as one JSON string in the _headers query parameter of URLs to trusted
 * hosts.
 */
public class TellalioHeaders {

	private static final String LOG_TAG = "TellalioHeaders";
	
		/*"X-Client-Version":String
		   "X-Client-ID":String
		   "X-Device-UUID":String*/
	public static final String X_CLIENT_VERSION = "X-Client-Version";
	public static final String X_CLIENT_ID 		= "X-Client-ID";
	public static final String X_DEVICE_UUID 	= "X-Device-UUID";
	
	
	
	public static final String AUTHENTICATION = "Authentication";
	
	private HashMap<String, String> pairs = new HashMap<String, String>();
	
	private String compiledHeaders;
	
	private Iterator<String> trustedHostsIterator;
	private HashMap<String, Boolean> trustedHosts;
	
	private static TellalioHeaders headers;
	
	private TellalioHeaders(Context context){
		pairs.put(X_CLIENT_VERSION, Device.version(context));
		pairs.put(X_CLIENT_ID, Device.packageName(context));
		pairs.put(X_DEVICE_UUID, Device.id(context));
		trustedHosts = new HashMap<String, Boolean>();
		trustedHosts.put("vendor.example",    		true);
		trustedHosts.put("vendor-app.example",    		true);
		// Encoded now, so compiledHeaders is set before the first attach.
		encode();
	}
	
	/**
	 * Only the first Context is used; later Contexts are ignored.
	 */
	private static void init(Context context){
		if(headers == null){
			headers = new TellalioHeaders(context);
		}
	}
	
	public static TellalioHeaders get(Context context){
		init(context);
		return headers;
	}
	
	public void addHeader(String header, String value){
		pairs.put(header, value);
		// Re-encoded on every change so the attached JSON matches pairs. An existing key is
		// replaced.
		encode();
	}
	
	public String getHeader(String header){
		return pairs.get(header);
	}
	
	/**
	 * Uses isTrusted(host) method to evaluate whether or not to attach
	 * headers. If the host is not trusted, this method will have no effect.
	 * 
	 * @param url
	 * @return url with the headers attached if host is in trusted hosts list.
	 */
	public String attach(String url){
		return attach(url, false);
	}
	
	/**
	 * 
	 * @param url
	 * @param force if set to true, link will be processed even if host is not in the trusted hosts list.
	 * @return url with the headers attached if host is in trusted hosts list, or as 'force' parameter suggests.
	 */
	public String attach(String url, boolean force){
		try{
			URI uri = null;
			try{
				uri = new URI(url);
			}catch(Exception e){
				// A string that does not parse is encoded whole. The result has no host, so the
				// URL is returned unchanged.
				uri = new URI(URLEncoder.encode(url, "UTF-8"));
			}
			String currentHost = uri.getHost();
			// force skips the trust list, but a host is still required.
			if(currentHost != null && (isTrusted(currentHost) || force))
			{
			
				ArrayList<NameValuePair> currentParameters = null;
				currentParameters = new ArrayList<NameValuePair>();
			
				try{
					ArrayList<NameValuePair> current = new ArrayList<NameValuePair>();
					// Existing query parameters are kept. If parsing fails, they are dropped, but
					// _headers is still attached.
					current.addAll(URLEncodedUtils.parse(uri, "UTF-8"));
					currentParameters.addAll(current);
				}catch(Exception e){
					e.printStackTrace();
				}
			
				// Appended after the existing parameters. A URL that already has _headers ends up
				// with two.
				NameValuePair pair = new BasicNameValuePair("_headers", compiledHeaders);
				currentParameters.add(pair);

				url = URIUtils.createURI(
						uri.getScheme(),
						uri.getHost(),
						uri.getPort(),
						uri.getPath(),
						URLEncodedUtils.format(currentParameters, "UTF-8"),
						uri.getFragment()).toString();
				}
		}catch(Exception e){
			// On any error the original URL is returned.
			Log.i(LOG_TAG, "Nothing to worry about, just some headers functionality");
			e.printStackTrace();
		}

		return url;
	}	
	private void encode(){
		JSONObject jobj = new JSONObject();
		try{
			Iterator<String> keys = pairs.keySet().iterator();
			while(keys.hasNext()){
				String key = keys.next();
				jobj.put(key, pairs.get(key));
			}
			compiledHeaders =  jobj.toString();
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Checks whether or not the given host is within the list of trusted hosts
	 * 
	 * @param host string representing the host to be checked
	 * @return true if the host is in the trusted list
	 */
	public boolean isTrusted(String host){
		// Matches the exact host or a dot-separated subdomain. For example, api.vendor.example
		// matches, but othervendor.example does not. The comparison is case-sensitive.
		trustedHostsIterator = trustedHosts.keySet().iterator();
		while(trustedHostsIterator.hasNext()){
			String trustedHost = trustedHostsIterator.next();
			// match the host itself or one of its subdomains only
			if(host.equals(trustedHost) || host.endsWith("." + trustedHost)) return true;
		}
		return false;
	}

	
}
