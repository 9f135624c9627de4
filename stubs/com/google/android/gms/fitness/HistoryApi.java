package com.google.android.gms.fitness;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.PendingResults;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.fitness.data.DataSet;

/** Stand-in for Google Fit's older history API (not served): inserts go to the stand-in's store. */
public class HistoryApi {
	public PendingResult<Status> insertData(GoogleApiClient client, DataSet dataSet) {
		FitStore.insert(dataSet);
		return PendingResults.immediatePendingResult(new Status(CommonStatusCodes.SUCCESS));
	}
}
