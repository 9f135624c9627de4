/*
 * Binds the check-in sync service and passes the bound service to whichever listener was set last.
 * bindService starts the bind with auto-create. When the system connects, the binder is cast to
 * the service's own binder type to reach the running service, and the listener also gets the
 * connection object. The bound flag guards unbindService, so a second call, or a call after a
 * failed bind, does nothing.
 */
package com.tellalio.android.argus.check_ins.sync;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

/** Binds {@link CheckInsSyncService} and hands the service to a listener once it is connected. */
public class CheckinsSyncServiceConnectionHelper {

    public interface OnServiceReadyListener {
        void onServiceReady(CheckInsSyncService service, ServiceConnection connection);
    }

    public interface OnServiceReadySingleListener {
        void onServiceReady(CheckInsSyncService service);
    }

    private final Context context;
    private OnServiceReadyListener listener;
    private boolean bound;

    private final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            // With no listener set, the connected service goes unused, so the listener has to be
            // set before bindService is called.
            if (listener != null) {
                listener.onServiceReady(((CheckInsSyncServiceBinder) binder).getService(), this);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    };

    public CheckinsSyncServiceConnectionHelper(Context context) {
        this.context = context;
    }

    public void setOnServiceReadyListener(OnServiceReadyListener listener) {
        this.listener = listener;
    }

    public void setOnServiceReadyListener(OnServiceReadySingleListener listener) {
        this.listener = (service, connection) -> listener.onServiceReady(service);
    }

    public void bindService() {
        bound = context.bindService(new Intent(context, CheckInsSyncService.class), connection, Context.BIND_AUTO_CREATE);
    }

    public void unbindService() {
        if (bound) {
            bound = false;
            context.unbindService(connection);
        }
    }
}
