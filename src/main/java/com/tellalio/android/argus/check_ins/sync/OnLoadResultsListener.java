package com.tellalio.android.argus.check_ins.sync;

import com.tellalio.android.argus.api.APIException;
import com.tellalio.android.argus.api.model.CheckIns;
import com.tellalio.android.argus.api.request.CheckInsRequest;

/** Told on the main thread how a load of check-ins from the server went. */
public interface OnLoadResultsListener {
    void onLoadResultsSuccess(CheckInsRequest request, CheckIns result);

    void onLoadResultsFailure(CheckInsRequest request, APIException error);
}
