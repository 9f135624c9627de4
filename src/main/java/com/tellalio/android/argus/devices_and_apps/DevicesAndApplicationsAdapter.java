/*
 * Binds a list of device and app service definitions to rows, reusing a recycled row when the list
 * view offers one. Each bind sets the texts and the state line. It shows Connect alone for a
 * service that is not connected, or Sync and Settings for one that is. It also attaches new click
 * handlers, which pass the row's definition and position to one optional listener set by the host.
 */
package com.tellalio.android.argus.devices_and_apps;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.api.model.DeviceRemoteServiceDefinition;
import com.tellalio.android.argus.api.model.DeviceRemoteServiceStatus;

import java.util.List;

/**
 * Rows of the devices and apps list: title, details, state; Connect for a service not connected,
 * else Sync and Settings; Info opens its page.
 */
public class DevicesAndApplicationsAdapter extends BaseAdapter {

    /**
     * Every callback gets the adapter, the tapped row's definition and its position, so one
     * listener can serve several adapters.
     */
    public interface OnDevicesAndApplicationsAdapterItemClickListener {
        void onDevicesAndApplicationsAdapterConnectClick(DevicesAndApplicationsAdapter adapter, DeviceRemoteServiceDefinition definition, int position);

        void onDevicesAndApplicationsAdapterInfoClick(DevicesAndApplicationsAdapter adapter, DeviceRemoteServiceDefinition definition, int position);

        void onDevicesAndApplicationsAdapterSyncClick(DevicesAndApplicationsAdapter adapter, DeviceRemoteServiceDefinition definition, int position);

        void onDevicesAndApplicationsAdapterSettingsClick(DevicesAndApplicationsAdapter adapter, DeviceRemoteServiceDefinition definition, int position);
    }

    /**
     * Held as given, not copied, so changes to the list appear once the host notifies the adapter.
     */
    private final List<DeviceRemoteServiceDefinition> definitions;
    /**
     * Read when a button is tapped, not when the row is bound, so setting or clearing it later
     * also applies to rows already shown.
     */
    private OnDevicesAndApplicationsAdapterItemClickListener listener;

    public DevicesAndApplicationsAdapter(List<DeviceRemoteServiceDefinition> definitions) {
        this.definitions = definitions;
    }

    public void setOnDevicesAndApplicationsAdapterItemClickListener(OnDevicesAndApplicationsAdapterItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        // A null list shows as an empty list view.
        return definitions == null ? 0 : definitions.size();
    }

    @Override
    public DeviceRemoteServiceDefinition getItem(int position) {
        return definitions.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions double as ids, so after the list changes an id can name a different service.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row keeps its earlier item's click handlers until they are replaced below.
        View row = convertView != null ? convertView
                : LayoutInflater.from(parent.getContext()).inflate(R.layout.listview_device_remote_service, parent, false);
        DeviceRemoteServiceDefinition definition = getItem(position);
        ((TextView) row.findViewById(R.id.device_title)).setText(definition.getTitle());
        ((TextView) row.findViewById(R.id.device_details)).setText(definition.getDetails());
        DeviceRemoteServiceStatus status = definition.getStatus();
        // Not connected takes priority over any status. A connected service reads as syncing only
        // when its status code is the syncing code; otherwise it reads as connected, including
        // when it has no status.
        int state = !definition.isConnected() ? R.string.device_state_not_connected
                : status != null && status.getCode() == DeviceRemoteServiceStatus.CODE_SYNCING
                ? R.string.device_state_syncing : R.string.device_state_connected;
        ((TextView) row.findViewById(R.id.device_state)).setText(state);
        // Connect and the Sync and Settings pair are never visible together, and Info keeps the
        // visibility the layout gives it.
        row.findViewById(R.id.device_connect).setVisibility(definition.isConnected() ? View.GONE : View.VISIBLE);
        row.findViewById(R.id.device_sync).setVisibility(definition.isConnected() ? View.VISIBLE : View.GONE);
        row.findViewById(R.id.device_settings).setVisibility(definition.isConnected() ? View.VISIBLE : View.GONE);
        // Each handler captures this bind's definition and position, which is why handlers are set
        // again on every bind of a recycled row.
        row.findViewById(R.id.device_connect).setOnClickListener(v -> {
            if (listener != null) listener.onDevicesAndApplicationsAdapterConnectClick(this, definition, position);
        });
        row.findViewById(R.id.device_sync).setOnClickListener(v -> {
            if (listener != null) listener.onDevicesAndApplicationsAdapterSyncClick(this, definition, position);
        });
        row.findViewById(R.id.device_settings).setOnClickListener(v -> {
            if (listener != null) listener.onDevicesAndApplicationsAdapterSettingsClick(this, definition, position);
        });
        row.findViewById(R.id.device_info).setOnClickListener(v -> {
            if (listener != null) listener.onDevicesAndApplicationsAdapterInfoClick(this, definition, position);
        });
        return row;
    }
}
