/*
 * Opens DevicesAndApplicationsActivity for any app-scheme URI whose authority is "devices",
 * ignoring case, path and query, and returns true only in that case.
 */
package com.tellalio.android.argus.deeplink.handlers.handlers;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.tellalio.android.argus.deeplink.DeepLinkUtils;
import com.tellalio.android.argus.deeplink.handlers.UriHandler;
import com.tellalio.android.argus.devices_and_apps.DevicesAndApplicationsActivity;
import com.tellalio.android.argus.utils.ContextUtils;

public class DevicesUriHandler implements UriHandler {
    @Override
    public boolean handleUri(Context context, Uri uri, Bundle options) {
        boolean handled = false;
        if (DeepLinkUtils.isAppScheme(uri)) {
            if ("devices".equalsIgnoreCase(uri.getAuthority())) {
                handled = true;

                final Intent devicesAndApplicationsActivityIntent = new Intent(
                        context, DevicesAndApplicationsActivity.class);
                // NEW_TASK lets the screen start even when the given context is not an Activity,
                // such as an application or service context.
                devicesAndApplicationsActivityIntent
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                ContextUtils.startActivity(context, devicesAndApplicationsActivityIntent,
                        options);
            }
        }
        return handled;
    }
}
