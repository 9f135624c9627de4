package com.google.android.gms.fitness;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.PendingResults;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.fitness.data.DataSet;

/** Stand-in for Google Fit's history (not served): every insert answers that the API is not connected. */
public class HistoryApi {
	public PendingResult<Status> insertData(GoogleApiClient client, DataSet dataSet) {
		return PendingResults.immediatePendingResult(new Status(CommonStatusCodes.API_NOT_CONNECTED, "Google Fit is not available"));
	}
}
