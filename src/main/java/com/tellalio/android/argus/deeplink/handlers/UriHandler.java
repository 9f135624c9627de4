package com.tellalio.android.argus.deeplink.handlers;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

/** Handles the deep links of one kind; answers whether it took the uri. */
public interface UriHandler {
    boolean handleUri(Context context, Uri uri, Bundle options);
}
