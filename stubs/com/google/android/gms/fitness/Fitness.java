package com.google.android.gms.fitness;

import com.google.android.gms.common.api.Api;

/**
 * Stand-in for Google Fit (play-services-fitness is not served; a Google service, not rebuilt): the
 * API entry and a history that stores nothing.
 */
public final class Fitness {
	public static final Api<Api.ApiOptions.NoOptions> API = new Api<>("Fitness.API",
			new Api.AbstractClientBuilder<Api.Client, Api.ApiOptions.NoOptions>() {
			}, new Api.ClientKey<Api.Client>());

	public static final HistoryApi HistoryApi = new HistoryApi();
}
