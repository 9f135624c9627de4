package com.tellalio.android.common.googlefit;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.fitness.Fitness;
import com.google.android.gms.fitness.data.DataSet;
import com.google.android.gms.fitness.data.DataSource;
import com.google.android.gms.fitness.data.DataType;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.TimeUnit;

/**
 * Focus of this class is to integrate with Google Fit for Android.
 * 
 * The class provides a way to save data to Google Fit. It is designed around authorization
 * and writing functionality.
 * 
 * The class has two external integration points: initInstance and onActivityResult. initInstance
 * sets the Activity used for communication with Google Fit. The onActivityResult method 
 * lets the class know to continue the most recent authorization by allowing access
 * to the opened resources in the previous Activity.
 */
public class GoogleFitBridge{
	/**
	 *  Activity used for building the client, resolving connection failures and showing toasts.
	 */
    Activity context;//Context of the current activity
    
	/**
	 * Request code used for the OAuth resolution activity.
	 */
    private static final int REQUEST_OAUTH = 131411444;
    
    /**
     * A client object used to communicate to Google Fit.
     */
    private GoogleApiClient mClient = null;
    
    /**
     * Flag for the OAuth Request
     */
    private static boolean authInProgress = false; 
    
    private static final int RESULT_OK = 0;
    
    private static final String AUTH_PENDING = "auth_state_pending";
    
    /**
     * Authorization Pending variable for oAuth requests.
     */
    static boolean authPending = false;
    
    /**
     * Logging constant for use in the Android Logging System
     */
    protected static final String TAG = "GoogleFitBridge";
    

    
    /**
     * Use instance() to obtain the shared object.
     */
    private GoogleFitBridge() {	
    }
    /**
     * This method should be used in place of a constructor
     * @param ctx the current application Activity
     */
    public void initInstance(Activity ctx){
    	// Stores the Activity used to build the client, start OAuth resolution and show toasts.
    	// Call this before authorize() or writeValue(), because the client builder reads this
    	// field. The client is built only once, so a later call does not change the Activity the
    	// client was built with.
    	this.context  = ctx;
    }
    
	/**
	 * This method manages the client
	 * [start and stop processes], when done with API calls and when not done
     * with API calls.
	 */
	public void onStart() {
	    // Before authorize() or writeValue() has built a client, this does nothing.
	    if (mClient != null) {
	      Log.i(TAG, "Connecting...");
	      mClient.connect();
	    }
	}
	
	/**
	 * This method manages the client
	 * [start and stop processes], when done with API calls and when not done
     * with API calls.
	 */
	public void onStop() {
	    if (mClient != null && mClient.isConnected()) {
	      mClient.disconnect();
	   }
	}
	
	/**
	 * Handles resolution callbacks
	 * @param requestCode the code returned from requesting a given action
	 * @param resultCode the code returned from requesting a given action
	 * @param data the entire update packet to consume as needed
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	    // Only the OAuth resolution started by onConnectionFailed is handled here. The host
	    // Activity must forward its onActivityResult to this method.
	    if (mClient != null && requestCode == REQUEST_OAUTH) {
	        // Cleared whatever the result is, so a later connection failure can open the
	        // resolution dialog again.
	        authInProgress = false;
	        if (resultCode == Activity.RESULT_OK) {
	    	    // Make sure the app is not already connected or attempting to connect
	            if (!mClient.isConnecting() && !mClient.isConnected()) {
	               // A successful connect calls onConnected again, which runs any queued writes.
	               mClient.connect();
	            }
	        }
	    }
	}
    
    static GoogleFitBridge _instance;
    
    /**
     * Lazily creates one shared object. Only creation is synchronized; the queues and the client
     * are not.
     */
    public static synchronized GoogleFitBridge instance() {
    	
    	if (_instance == null)
    		_instance = new GoogleFitBridge();
    	return _instance;
    }
      
	    /**
	     * Builds a GoogleFitClient which can be used for API Calls
	     */
	    private void buildFitnessClient() {
	    	// The client is built once and keeps the Activity and callbacks it was built with.
	    	if (mClient == null) {
		    	mClient = new GoogleApiClient.Builder(context)
				    .addApi(Fitness.API)
				    .addScope(new Scope("https://www.googleapis.com/auth/fitness.body.write"))
				    .addConnectionCallbacks(
				            new GoogleApiClient.ConnectionCallbacks() {

				                @Override
				                public void onConnected(Bundle bundle) {
				                    Log.i(TAG, "Connected!!!");	
				                    
				                    // Now calls to the Fitness APIs can be made: the queued
				                    // writes run before the report clears the queue.
				                    processQueue();
				                    reportAuthorizationStatus(true);
				                }

				                @Override
				                public void onConnectionSuspended(int i) {
				                    // If the connection gets lost at some point,
				                    // the reason can be determined and reacted to here.
				                	
				                    if (i == GoogleApiClient.ConnectionCallbacks.CAUSE_NETWORK_LOST) {
				                        Log.i(TAG, "Connection lost.  Cause: Network Lost.");
				                        // Only network loss is shown to the user; a disconnected
				                        // service is only logged.
				                        showMessage("Google Fit: Connection lost.  Cause: Network Lost.");
				                    } else if (i == GoogleApiClient.ConnectionCallbacks.CAUSE_SERVICE_DISCONNECTED) {
				                        Log.i(TAG, "Connection lost.  Reason: Service Disconnected");
				                        
				                    }
				                }
				            }
				            )
				    .addOnConnectionFailedListener(
				            new GoogleApiClient.OnConnectionFailedListener() {	
							// Called whenever the API client fails to connect.
				                @Override
				                public void onConnectionFailed(ConnectionResult result) {
				                	// Every failure reports false before any resolution is tried.
				                	// Queued writes are kept so they run once a later connect succeeds.
				                	ArrayList<Runnable> pending = new ArrayList<Runnable>(operationQueue);
				                	reportAuthorizationStatus(false);
				                	operationQueue.addAll(pending);
				                	Log.i(TAG, "Connection failed. Cause: " + result.toString());
				                	// With no resolution there is no retry; the user only sees the
				                	// error dialog.
				                	if (!result.hasResolution()) {
				                		// Show the localized error dialog
				                		GooglePlayServicesUtil.getErrorDialog(result.getErrorCode(), context, 0).show();
				                		return;
				                	}
				                	// The failure has a resolution. Resolve it.
				                	// Called typically when the app is not yet authorized, and an  authorization
				                	// dialog is displayed to the user.
				                	if (!authInProgress) {
				                		try {
				                			Log.i(TAG, "Attempting to resolve failed connection");
				                			// Set before launching, so repeated failure callbacks
				                			// do not stack a second resolution dialog. The flag is
				                			// static, so it is shared with any other bridge
				                			// object.
				                			authInProgress = true;
				                			// The outcome comes back through the Activity's
				                			// onActivityResult with REQUEST_OAUTH.
				                			result.startResolutionForResult(context, REQUEST_OAUTH);
				                		} catch (IntentSender.SendIntentException e) {
				                			Log.e(TAG,
				                                    "Exception while starting resolution activity", e);
				                		}
	                        }
	                    }
	                }
    			)
		    .build();
	    }
    }

	    /**
	     * Builds the client if needed and connects. An unauthorized connect ends in
	     * onConnectionFailed, which opens the OAuth dialog.
	     */
	    public void authorize(AuthorizationCallback authorizationCallback) {
	    	authorizationQueue.add(authorizationCallback);
	    	buildFitnessClient();
	    	mClient.connect();
	    }
	    
	    public void deauthorize() {
	    	
	    }
	    
	    public static interface AuthorizationCallback {
	    	public void authorizationStatusUpdated(boolean isAuthorized);
	    }
	    
	    void reportAuthorizationStatus(boolean isAuthorized) {
	    	for (AuthorizationCallback callback : authorizationQueue) {
	    		callback.authorizationStatusUpdated(isAuthorized);
	    	}
	    	operationQueue.clear();
	    	
	    }
	    
	    
	    ArrayList<Runnable> operationQueue  = new ArrayList<Runnable>();
	    
	    ArrayList<AuthorizationCallback> authorizationQueue  = new ArrayList<GoogleFitBridge.AuthorizationCallback>();
	    
	    /**
	     * Queued tasks run only while connected. Otherwise a connect is started unless one is
	     * already in flight, and the tasks wait for onConnected.
	     */
	    void processQueue() {
	    	if (mClient != null && mClient.isConnected()) {
	    		// Tasks run on the calling thread. A task must not call runTask itself, because
	    		// adding to the list during this loop throws ConcurrentModificationException.
	    		for (Runnable task : operationQueue)
	    			task.run();
	        	operationQueue.clear();	    		
	    	} else {
	    		if (mClient != null && !mClient.isConnecting()) {
	    			mClient.connect();
	    		}
	    	}
	    }

	    /**
	     * The task is queued before connecting, so it is not lost if the client is not yet
	     * connected.
	     */
	    void runTask(Runnable task) {
	    	operationQueue.add(task);
	    	buildFitnessClient();
	    	processQueue();
	    }
	    


	    /**
	     * Writes one heart-rate reading covering the hour that ends at timestamp. For example, a
	     * timestamp of 10:30 gives an interval of 09:30 to 10:30.
	     */
	    public void writeValue(final Date timestamp, final int value) {
	    	runTask(new Runnable() {
				
				@Override
				public void run() {
		    	    Calendar cal = Calendar.getInstance();
		    		cal.setTime(timestamp);
		    	    long endTime = cal.getTimeInMillis();
		    	    // Calendar handles rollover: a timestamp of 00:20 starts at 23:20 on the
		    	    // previous day.
		    	    cal.add(Calendar.HOUR_OF_DAY, -1);
		    	    long startTime = cal.getTimeInMillis();
		    	    
		    	    DataSource dataSource = new DataSource.Builder()
		    	        .setAppPackageName(context.getApplicationInfo().packageName)
		    	        .setDataType(DataType.TYPE_HEART_RATE_BPM).setName(
		    	            "Instant Heart Rate").setType(DataSource.TYPE_RAW).build();
		    	    // Create a data set
		    	    DataSet dataSet = DataSet.create(dataSource);
		    	    // For each data point, specify a start time, end time, and the data value -- in this case,
		    	    // the heart rate as a float.
		    	    dataSet.add(dataSet.createDataPoint().setTimeInterval(startTime, endTime, TimeUnit.MILLISECONDS).setFloatValues(value));
		 
		    	    Log.i(TAG, "Inserting the dataset in the History API");
		    	    // The insert is asynchronous; the user learns the outcome only through the
		    	    // toast in the callback.
		    	    Fitness.HistoryApi.insertData(mClient, dataSet)
		    	            .setResultCallback(new ResultCallback<Status>() {							
		    				@Override
		    				public void onResult(Status insertStatus) {
			    	    	    if (!insertStatus.isSuccess()) {
			    	    	        Log.i(TAG, "There was a problem inserting the dataset.");
			    	                showMessage("Failed saving to Google Fit: " + insertStatus.getStatusMessage());
			    	    	        return;
			    	    	    }
			    	    	    // At this point, the data has been inserted and can be read.
			    	    	    Log.i(TAG, "Data insert was successful!");
				                showMessage( value + " bpm saved to Google Fit");
			    				
		    				}
		    			});		    	    

		   
				}
			});

	    }
	    
	    /**
		 * This method will show the user a message either indicating success or failure of the request.
		 * The message should be human readable text giving the user some feedback that the request
		 * was handled appropriately.
	     * 
		 * @param message the human-readable text that should be displayed on the screen
		 */
		public void showMessage(String message) {
			Toast t = Toast.makeText(context, message, 10);
			t.setText(message);
			t.show();
			
		}
}
