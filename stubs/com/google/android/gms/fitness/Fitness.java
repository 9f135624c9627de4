package com.google.android.gms.fitness;

import android.content.Context;
import android.os.Looper;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.internal.ClientSettings;

/**
 * Stand-in for Google Fit (play-services-fitness is not served): the API entry and the clients of
 * a small history kept in memory, recording steps from the phone's step counter.
 */
public final class Fitness {
	public static final Api<Api.ApiOptions.NoOptions> API = new Api<>("Fitness.API",
			new Api.AbstractClientBuilder<Api.Client, Api.ApiOptions.NoOptions>() {
				@Override
				public Api.Client buildClient(Context context, Looper looper, ClientSettings settings,
						Api.ApiOptions.NoOptions options, GoogleApiClient.ConnectionCallbacks callbacks,
						GoogleApiClient.OnConnectionFailedListener listener) {
					return new FitnessApiClient(looper, callbacks);
				}
			}, new Api.ClientKey<Api.Client>());

	public static final HistoryApi HistoryApi = new HistoryApi();

	private Fitness() {
	}

	/**
	 * The account is ignored: every client shares one in-memory store whatever account is passed,
	 * unlike Google Fit, whose clients work per account.
	 */
	public static HistoryClient getHistoryClient(Context context, GoogleSignInAccount account) {
		return new HistoryClient(context);
	}

	public static RecordingClient getRecordingClient(Context context, GoogleSignInAccount account) {
		return new RecordingClient(context);
	}

	public static ConfigClient getConfigClient(Context context, GoogleSignInAccount account) {
		return new ConfigClient(context);
	}
}
