/*
 * Builds a plain ListView backed by an in-memory list of users and fills it from one server
 * request each time the view is created. Subclasses supply the request and the id. onViewCreated
 * first tells an activity that implements OnDataDownloaded that loading started. On success it
 * replaces the list contents, refreshes the adapter and reports the new count. A failure goes to
 * the shared API error handler, and the host is not told.
 */
package com.tellalio.android.argus.community;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.tellalio.android.argus.api.API;
import com.tellalio.android.argus.api.APIException;
import com.tellalio.android.argus.api.model.UserPointer;
import com.tellalio.android.argus.api.request.APIRequest;
import com.tellalio.android.argus.community.oneline.UserPointerOneLineHolder;
import com.tellalio.android.argus.utils.exceptions.ExceptionHandlerResolver;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of users, one avatar-and-name row each, loaded from the server. A host that implements
 * {@link OnDataDownloaded} hears when loading starts and ends.
 */
public abstract class UserPointerListFragment extends Fragment {

    /**
     * Both callbacks carry getListId(), so one host can tell which list is reporting.
     */
    public interface OnDataDownloaded {
        void onDataDownloadedSuccess(String id, int currentCount);

        void onStartDownload(String id);
    }

    /**
     * The fragment owns this list and changes it only in the success callback; the adapter reads
     * it directly, so each change must be followed by notifyDataSetChanged.
     */
    private final List<UserPointer> users = new ArrayList<>();
    private final BaseAdapter adapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return users.size();
        }

        @Override
        public UserPointer getItem(int position) {
            return users.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Rows have no stable id; the position serves as one.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row gets back the holder stored in its tag, and a new row gets a fresh
            // holder. Setting the tag on every call means every row handed out carries its holder
            // for later reuse.
            UserPointerOneLineHolder holder = convertView != null ? (UserPointerOneLineHolder) convertView.getTag()
                    : new UserPointerOneLineHolder(requireActivity(), parent);
            holder.getRoot().setTag(holder);
            holder.fillData(getItem(position));
            return holder.getRoot();
        }
    };

    /** The id the host hears in the download callbacks. */
    protected abstract String getListId();

    protected abstract APIRequest<List<UserPointer>> createRequest();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView list = new ListView(inflater.getContext());
        list.setAdapter(adapter);
        return list;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The host is looked up once and captured by the callback below. If the activity does not
        // implement OnDataDownloaded, loading still runs but nobody hears about it.
        OnDataDownloaded host = getActivity() instanceof OnDataDownloaded ? (OnDataDownloaded) getActivity() : null;
        if (host != null) {
            host.onStartDownload(getListId());
        }
        API.getInstance().asyncCallRequest(createRequest(), new API.OnAPIAsyncResponse<List<UserPointer>>() {
            @Override
            public void onAPIRequestSuccess(APIRequest<List<UserPointer>> request, List<UserPointer> response) {
                // Clearing first makes each response replace the old rows rather than add to them.
                // A null response leaves an empty list, and the host hears a count of 0; a
                // response of 3 users reports 3.
                users.clear();
                if (response != null) {
                    users.addAll(response);
                }
                adapter.notifyDataSetChanged();
                if (host != null) {
                    host.onDataDownloadedSuccess(getListId(), users.size());
                }
            }

            @Override
            public void onAPIRequestFailure(APIRequest<List<UserPointer>> request, APIException exception) {
                // The users list and the adapter are left untouched on failure, so rows from an
                // earlier load stay on screen.
                ExceptionHandlerResolver.resolveApiFailure(getActivity(), request, exception, null);
            }
        });
    }
}
