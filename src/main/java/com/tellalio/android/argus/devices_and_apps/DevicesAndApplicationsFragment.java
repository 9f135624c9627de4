/*
 * Loads the remote device and service definitions from the API and shows them in a pull-to-refresh
 * list, with a retry panel when nothing could be loaded. loadData is the single fetch path:
 * onCreate, onStart, pull-to-refresh, the retry button and both sync callbacks all call it, and
 * mDownloadInProgress lets only one definitions request run at a time. Row buttons open a connect
 * or settings page whose JSON result onActivityResult merges into the matching entry, open an info
 * page, or send a sync request. The list survives recreation through the saved-instance bundle,
 * and view fields are nulled in onDestroyView so late callbacks skip the UI.
 */
package com.tellalio.android.argus.devices_and_apps;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.tellalio.android.argus.FullScreenWebViewActivity;
import com.tellalio.android.argus.R;
import com.tellalio.android.argus.api.API;
import com.tellalio.android.argus.api.APIException;
import com.tellalio.android.argus.api.model.DeviceRemoteServiceDefinition;
import com.tellalio.android.argus.api.model.DeviceRemoteServiceStatus;
import com.tellalio.android.argus.api.request.APIRequest;
import com.tellalio.android.argus.api.request.DeviceRemoteServiceSyncRequest;
import com.tellalio.android.argus.api.request.DevicesRemoteServicesDefinitionsRequest;
import com.tellalio.android.argus.secret_settings.SecretSettingsPreferences;
import com.tellalio.android.argus.utils.ApplicationContextProvider;
import com.tellalio.android.argus.utils.ContextUtils;
import com.tellalio.android.argus.utils.Log;
import com.tellalio.android.argus.utils.ObjectMapperProvider;
import com.tellalio.android.argus.utils.ViewUtils;
import com.tellalio.android.argus.utils.exceptions.ExceptionHandlerResolver;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

/**
 * Displays list of remote devices.
 */
public class DevicesAndApplicationsFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {
    private static final String LOG_TAG = "DevicesAndApplicationsFragment";
    private static final String SAVED_INSTANCE_DEVICES_REMOTE_SERVICES_KEY =
            "DeviceRemoteServiceDefinition";

    /**
     * Both request codes fit in 16 bits (0x4EC7 is 20167 and 0x5E79 is 24185, both below 65536),
     * so they survive the & 0xFFFF mask in onActivityResult.
     */
    public static final int ACTIVITY_CONNECT_REQUEST_CODE = 0x4EC7;
    public static final int ACTIVITY_SETTINGS_REQUEST_CODE = 0x5E79;

    /**
     * Null until a load succeeds with a list or a saved list is restored; a failed load or a null
     * response list leaves the previous value in place. Each new adapter is built from this list.
     */
    private ArrayList<DeviceRemoteServiceDefinition> mDeviceRemoteServiceDefinitions;

    /**
     * True from the start of loadData until either API callback runs; while it is set, further
     * loadData calls return at once.
     */
    private boolean mDownloadInProgress;


    /**
     * Root view.
     */
    private ViewGroup mRootView;

    /**
     * Swipe refresh layout.
     */
    private SwipeRefreshLayout mSwipeRefreshLayout;


    /**
     * List view displayed by this fragment.
     */
    private ListView mListView;

    private ViewGroup mRetryViewGroup;
    private View mRetryActionView;

    /**
     * Connect and settings clicks build the same URI and differ only in the request code, so
     * onActivityResult handles both results the same way.
     */
    private final DevicesAndApplicationsAdapter.OnDevicesAndApplicationsAdapterItemClickListener mOnDevicesAndApplicationsAdapterItemClickListener =
            new DevicesAndApplicationsAdapter.OnDevicesAndApplicationsAdapterItemClickListener() {
                @Override
                public void onDevicesAndApplicationsAdapterConnectClick(final DevicesAndApplicationsAdapter devicesAndApplicationsAdapter, final DeviceRemoteServiceDefinition deviceRemoteServiceDefinition, final int position) {
                    final FragmentActivity activity = getActivity();
                    // The page is launched only when ContextUtils.isNotFinishing accepts the
                    // activity, and the activity rather than the fragment is passed as the caller.
                    if (ContextUtils.isNotFinishing(activity)) {
                        final Uri uri = buildConnectAndSettingsUri(deviceRemoteServiceDefinition);
                        FullScreenWebViewActivity.startForJsonResult(activity, ACTIVITY_CONNECT_REQUEST_CODE,
                                uri, false);
                    }
                }

                @Override
                public void onDevicesAndApplicationsAdapterInfoClick(final DevicesAndApplicationsAdapter devicesAndApplicationsAdapter, final DeviceRemoteServiceDefinition deviceRemoteServiceDefinition, final int position) {
                    // Info pages open without waiting for a result, so nothing from them is merged
                    // back into the list.
                    final Uri uri = deviceRemoteServiceDefinition.getDetailsPageUri();
                    if (uri != null) {
                        FullScreenWebViewActivity.start(uri, false);
                    } else {
                        Log.w(LOG_TAG, "Trying to open null URI!");
                    }
                }

                @Override
                public void onDevicesAndApplicationsAdapterSyncClick(final DevicesAndApplicationsAdapter devicesAndApplicationsAdapter, final DeviceRemoteServiceDefinition deviceRemoteServiceDefinition, final int position) {
                    // The application context serves only to check that the fragment still has an
                    // activity; when the fragment is detached the click does nothing.
                    final android.content.Context context = DevicesAndApplicationsFragment.this.getActivity() != null ?
                            DevicesAndApplicationsFragment.this.getActivity().getApplicationContext() : null;
                    if (context != null) {
                        final DeviceRemoteServiceStatus status = deviceRemoteServiceDefinition.getStatus();
                        if (status != null) {
                            // Marks the row with status code 1 and redraws it at once, before the
                            // request is sent; both callbacks below then call loadData to fetch
                            // the list again.
                            status.setCode(1);
                            devicesAndApplicationsAdapter.notifyDataSetChanged();
                        }
                        final DeviceRemoteServiceSyncRequest deviceRemoteServiceSyncRequest = new DeviceRemoteServiceSyncRequest(deviceRemoteServiceDefinition);
                        API.getInstance().asyncCallRequest(deviceRemoteServiceSyncRequest, new API.OnAPIAsyncResponse<Boolean>() {
                            @Override
                            public void onAPIRequestSuccess(APIRequest<Boolean> apiRequest, Boolean aBoolean) {
                                loadData();
                            }

                            @Override
                            public void onAPIRequestFailure(APIRequest<Boolean> apiRequest, APIException ex) {
                                Log.w(LOG_TAG, "API error while attempting to connect with remote devices", ex);
                                ExceptionHandlerResolver.resolveApiFailure(DevicesAndApplicationsFragment.this.getActivity(), apiRequest, ex, null);
                                loadData();
                            }
                        });
                    }
                }

                @Override
                public void onDevicesAndApplicationsAdapterSettingsClick(final DevicesAndApplicationsAdapter devicesAndApplicationsAdapter, final DeviceRemoteServiceDefinition deviceRemoteServiceDefinition, final int position) {
                    final FragmentActivity activity = getActivity();
                    if (ContextUtils.isNotFinishing(activity)) {
                        final Uri uri = buildConnectAndSettingsUri(deviceRemoteServiceDefinition);
                        FullScreenWebViewActivity.startForJsonResult(activity, ACTIVITY_SETTINGS_REQUEST_CODE,
                                uri, false);
                    }
                }
            };

    /**
     * Builds <server URI>/v2/connect/<service>/authorize from the server URI in
     * SecretSettingsPreferences. Example: service "my app" is encoded by URLEncoder to "my+app",
     * and appendEncodedPath adds that text without encoding it again, giving
     * .../v2/connect/my+app/authorize.
     */
    private static Uri buildConnectAndSettingsUri(DeviceRemoteServiceDefinition deviceRemoteServiceDefinition) {
        final Uri serverUri = SecretSettingsPreferences.getInstance(ApplicationContextProvider.getApplicationContext()).getServerUri();
        final Uri.Builder connectUriBuilder = serverUri.buildUpon();
        String serviceEncoded;
        try {
            serviceEncoded = URLEncoder.encode(deviceRemoteServiceDefinition.getService(), "UTF-8");
        } catch (Throwable ex) {
            Log.e(LOG_TAG, "Could url encode device service!", ex);
            serviceEncoded = "unknown";
        }
        connectUriBuilder.appendEncodedPath(String.format("v2/connect/%s/authorize", serviceEncoded));
        final Uri uri = connectUriBuilder.build();
        return uri;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Refreshes on every start; if the load begun in onCreate is still running, the
        // in-progress guard makes this call return early.
        loadData();
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey(SAVED_INSTANCE_DEVICES_REMOTE_SERVICES_KEY)) {
                // A restored list is shown right away by onCreateView, while the loadData call
                // below still fetches fresh data.
                mDeviceRemoteServiceDefinitions = savedInstanceState.getParcelableArrayList(SAVED_INSTANCE_DEVICES_REMOTE_SERVICES_KEY);
                savedInstanceState.clear();
            }
        }

        loadData();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.fragment_devices_and_applications, container, false);

        mSwipeRefreshLayout =
                (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_container);
        // Reflects a load that may have started in onCreate before this view existed.
        mSwipeRefreshLayout.setRefreshing(mDownloadInProgress);
        mSwipeRefreshLayout.setOnRefreshListener(this);

        mListView =
                (ListView) rootView.findViewById(R.id.list_view_devices);

        // Without data the list gets no adapter here; the first successful load sets one.
        if (mDeviceRemoteServiceDefinitions != null) {
            final DevicesAndApplicationsAdapter devicesAndApplicationsAdapter = new DevicesAndApplicationsAdapter(mDeviceRemoteServiceDefinitions);
            devicesAndApplicationsAdapter.setOnDevicesAndApplicationsAdapterItemClickListener(mOnDevicesAndApplicationsAdapterItemClickListener);
            mListView.setAdapter(devicesAndApplicationsAdapter);
        }

        mRetryViewGroup =
                (ViewGroup) rootView.findViewById(R.id.container_retry_initial_loading_data);
        mRetryActionView =
                rootView.findViewById(R.id.action_retry_initial_loading_data);
        // The retry button runs the same path as a pull-to-refresh.
        mRetryActionView.setOnClickListener(v -> onRefresh());

        // Needed because the view may be created after a load has already finished or failed, so
        // the list or retry panel must match the current state.
        updateViewsVisibilityDependingOnDataAvailability();

        ViewUtils.setLayoutTransitionToAnimateAll(rootView, false);
        return rootView;
    }

    private void loadData() {
        // Example: onCreate starts a load, a pull-to-refresh arrives before it answers, hits this
        // check and is dropped, and the spinner keeps showing the first load.
        if (mDownloadInProgress) {
            return;
        }
        mDownloadInProgress = true;
        if (mSwipeRefreshLayout != null) {
            mSwipeRefreshLayout.setRefreshing(mDownloadInProgress);
        }

        final DevicesRemoteServicesDefinitionsRequest devicesRemoteServicesDefinitionsRequest =
                new DevicesRemoteServicesDefinitionsRequest();
        final API.OnAPIAsyncResponse<List<DeviceRemoteServiceDefinition>> onAPIAsyncResponse =
                new API.OnAPIAsyncResponse<List<DeviceRemoteServiceDefinition>>() {
                    // Clears the flag before any view update, so
                    // updateViewsVisibilityDependingOnDataAvailability sees the load as finished.
                    private void updateDownloadInProgressState() {
                        mDownloadInProgress = false;
                        if (mSwipeRefreshLayout != null) {
                            mSwipeRefreshLayout.setRefreshing(
                                    mDownloadInProgress);
                        }
                    }

                    @Override
                    public void onAPIRequestSuccess(final APIRequest<List<DeviceRemoteServiceDefinition>> apiRequest, final List<DeviceRemoteServiceDefinition> deviceRemoteServiceDefinitions) {
                        updateDownloadInProgressState();

                        // A null result keeps the previous list instead of blanking the screen.
                        if (deviceRemoteServiceDefinitions != null) {
                            mDeviceRemoteServiceDefinitions = new ArrayList<>(deviceRemoteServiceDefinitions);
                        }

                        updateViewsVisibilityDependingOnDataAvailability();

                        // A fresh adapter replaces the old one on every success; if the view is
                        // gone the data is only stored and is shown by the next onCreateView.
                        if (mListView != null) {
                            final DevicesAndApplicationsAdapter devicesAndApplicationsAdapter = new DevicesAndApplicationsAdapter(mDeviceRemoteServiceDefinitions);
                            devicesAndApplicationsAdapter.setOnDevicesAndApplicationsAdapterItemClickListener(mOnDevicesAndApplicationsAdapterItemClickListener);
                            mListView.setAdapter(devicesAndApplicationsAdapter);
                        }
                    }

                    @Override
                    public void onAPIRequestFailure(final APIRequest<List<DeviceRemoteServiceDefinition>> devicesRemoteServicesDefinitionsRequest, final APIException apiException) {
                        Log.w(LOG_TAG, "Error while attempting to fetch data of remote devices", apiException);

                        updateDownloadInProgressState();

                        // On failure any old list stays visible; the retry panel appears only when
                        // no list was ever loaded.
                        updateViewsVisibilityDependingOnDataAvailability();

                        ExceptionHandlerResolver.resolveApiFailure(getActivity(), devicesRemoteServicesDefinitionsRequest, apiException, null);
                    }
                };

        API.getInstance().asyncCallRequest(devicesRemoteServicesDefinitionsRequest, onAPIAsyncResponse);
    }

    @Override
    public void onDestroyView() {
        // With these references null, API callbacks that arrive after the view is gone skip their
        // UI work instead of touching detached views.
        mRootView = null;
        mSwipeRefreshLayout = null;
        mListView = null;
        mRetryViewGroup = null;
        mRetryActionView = null;
        super.onDestroyView();
    }

    private void updateViewsVisibilityDependingOnDataAvailability() {
        // The retry panel shows only when there is no list and no load running. Example: the first
        // load fails, leaving the list null and the flag false, so the retry panel appears; during
        // a load the list view stays visible with the spinner, even if empty.
        if (mDeviceRemoteServiceDefinitions == null && !mDownloadInProgress) {
            if (mListView != null) {
                mListView.setVisibility(View.GONE);
            }
            if (mRetryViewGroup != null) {
                mRetryViewGroup.setVisibility(View.VISIBLE);
            }
        } else {
            if (mListView != null) {
                mListView.setVisibility(View.VISIBLE);
            }
            if (mRetryViewGroup != null) {
                mRetryViewGroup.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // Keeps the low 16 bits, so a code with extra high bits such as 0x10004EC7 still compares
        // equal to 0x4EC7.
        final int requestCodeLessGuid = requestCode & 0xFFFF;
        if (requestCodeLessGuid == ACTIVITY_CONNECT_REQUEST_CODE ||
                requestCodeLessGuid == ACTIVITY_SETTINGS_REQUEST_CODE) {
            // Only an OK result with a non-empty RAW_JSON extra is used; a cancelled page or
            // missing JSON leaves the list untouched.
            final String rawJson = data != null ? data.getStringExtra("RAW_JSON") : null;
            if (resultCode == Activity.RESULT_OK && !TextUtils.isEmpty(rawJson)) {
                try {
                    final DeviceRemoteServiceDefinition deviceRemoteServiceDefinition =
                            ObjectMapperProvider.getSharedJsonInstance().readValue(rawJson, DeviceRemoteServiceDefinition.class);
                    // Entries are matched by service name and only the first match is replaced; if
                    // none matches, the list stays the same but the adapter is still rebuilt
                    // below.
                    if (mDeviceRemoteServiceDefinitions != null) {
                        final ListIterator<DeviceRemoteServiceDefinition> listIterator =
                                mDeviceRemoteServiceDefinitions.listIterator();
                        DeviceRemoteServiceDefinition loadedDeviceRemoteServiceDefinition;
                        while (listIterator.hasNext()) {
                            loadedDeviceRemoteServiceDefinition = listIterator.next();
                            if (loadedDeviceRemoteServiceDefinition.getService().equals(deviceRemoteServiceDefinition.getService())) {
                                // Keep the loaded metadata, but take the connection state and
                                // status from the response.
                                listIterator.set(new DeviceRemoteServiceDefinition(
                                        loadedDeviceRemoteServiceDefinition.getTitle(),
                                        loadedDeviceRemoteServiceDefinition.getDetails(),
                                        loadedDeviceRemoteServiceDefinition.getService(),
                                        deviceRemoteServiceDefinition.isConnected(),
                                        deviceRemoteServiceDefinition.getStatus(),
                                        loadedDeviceRemoteServiceDefinition.getIconUri(),
                                        loadedDeviceRemoteServiceDefinition.getDetailsPageUri()
                                ));
                                break;
                            }
                        }
                    }

                    // A new adapter is set so the replaced entry is redrawn; when the view is gone
                    // the updated list is still kept for the next onCreateView.
                    if (mListView != null) {
                        final DevicesAndApplicationsAdapter devicesAndApplicationsAdapter = new DevicesAndApplicationsAdapter(mDeviceRemoteServiceDefinitions);
                        devicesAndApplicationsAdapter.setOnDevicesAndApplicationsAdapterItemClickListener(mOnDevicesAndApplicationsAdapterItemClickListener);
                        mListView.setAdapter(devicesAndApplicationsAdapter);
                    }
                } catch (Throwable ex) {
                    // Parse errors and any exception thrown during the merge are only logged.
                    Log.e(LOG_TAG, "Could not parse response!", ex);
                }
            }
        }
    }

    @Override
    public void onRefresh() {
        loadData();
    }

    @Override
    public void onSaveInstanceState(final Bundle outBundle) {
        super.onSaveInstanceState(outBundle);

        // Saved only when a list exists; putParcelableArrayList requires the entries to be
        // Parcelable, and onCreate reads the list back under the same key.
        if (mDeviceRemoteServiceDefinitions != null) {
            outBundle.putParcelableArrayList(
                    SAVED_INSTANCE_DEVICES_REMOTE_SERVICES_KEY,
                    mDeviceRemoteServiceDefinitions);
        }
    }
}
