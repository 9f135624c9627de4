package com.google.android.gms.fitness;

import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.Feature;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.internal.BaseGmsClient;
import com.google.android.gms.common.internal.IAccountAccessor;

import java.io.FileDescriptor;
import java.io.PrintWriter;
import java.util.Collections;
import java.util.Set;

/** Part of the Google Fit stand-in: the client of Fitness.API, which connects at once to the local store. */
final class FitnessApiClient implements Api.Client {
	private final Handler handler;
	private final GoogleApiClient.ConnectionCallbacks connectionCallbacks;
	private boolean connected;

	FitnessApiClient(Looper looper, GoogleApiClient.ConnectionCallbacks connectionCallbacks) {
		handler = new Handler(looper);
		this.connectionCallbacks = connectionCallbacks;
	}

	/** Reports the binding on the client's own thread, as the API expects. */
	@Override
	public void connect(final BaseGmsClient.ConnectionProgressReportCallbacks callbacks) {
		// Connecting always succeeds without binding to any service, unlike Google Play services
		// clients, which bind to the Play services app and can fail.
		connected = true;
		handler.post(new Runnable() {
			@Override
			public void run() {
				callbacks.onReportServiceBinding(ConnectionResult.RESULT_SUCCESS);
				connectionCallbacks.onConnected(null);
			}
		});
	}

	@Override
	public void disconnect(String message) {
		connected = false;
	}

	@Override
	public void disconnect() {
		connected = false;
	}

	@Override
	public boolean isConnected() {
		return connected;
	}

	@Override
	public boolean isConnecting() {
		return false;
	}

	@Override
	public void getRemoteService(IAccountAccessor accountAccessor, Set<Scope> scopes) {
	}

	@Override
	public boolean requiresSignIn() {
		return false;
	}

	@Override
	public void onUserSignOut(BaseGmsClient.SignOutCallbacks callbacks) {
		callbacks.onSignOutComplete();
	}

	@Override
	public boolean requiresAccount() {
		return false;
	}

	@Override
	public boolean requiresGooglePlayServices() {
		// This returns false, so nothing checks for the Play services app, which real Google Fit
		// clients require.
		return false;
	}

	@Override
	public boolean providesSignIn() {
		return false;
	}

	@Override
	public Intent getSignInIntent() {
		return null;
	}

	@Override
	public void dump(String prefix, FileDescriptor fd, PrintWriter writer, String[] args) {
	}

	@Override
	public IBinder getServiceBrokerBinder() {
		return null;
	}

	@Override
	public Feature[] getRequiredFeatures() {
		return new Feature[0];
	}

	@Override
	public String getEndpointPackageName() {
		return "com.google.android.gms";
	}

	@Override
	public int getMinApkVersion() {
		return 0;
	}

	@Override
	public Feature[] getAvailableFeatures() {
		return new Feature[0];
	}

	@Override
	public Set<Scope> getScopesForConnectionlessNonSignIn() {
		return Collections.emptySet();
	}

	@Override
	public String getLastDisconnectMessage() {
		return null;
	}
}
