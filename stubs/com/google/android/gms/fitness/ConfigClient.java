package com.google.android.gms.fitness;

import android.content.Context;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.fitness.data.DataType;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

/** Stand-in for Google Fit's config client (not served): disabling Fit ends recording and revokes access. */
public class ConfigClient {
	private final Context context;

	ConfigClient(Context context) {
		this.context = context;
	}

	public Task<Void> disableFit() {
		new RecordingClient(context).unsubscribe(DataType.TYPE_STEP_COUNT_CUMULATIVE);
		synchronized (FitStore.class) {
			FitStore.SUBSCRIPTIONS.clear();
		}
		GoogleSignIn.revokeAccess(context);
		return Tasks.forResult(null);
	}
}
