package com.tellalio.android.argus.newsfeed;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.api.API;
import com.tellalio.android.argus.api.APIException;
import com.tellalio.android.argus.api.model.NewsFeedItem;
import com.tellalio.android.argus.api.request.APIRequest;
import com.tellalio.android.argus.api.request.NewsFeedsRequest;
import com.tellalio.android.argus.utils.exceptions.ExceptionHandlerResolver;

import java.util.ArrayList;
import java.util.List;

/**
 * A news feed page: a header with the page title, then the feed's posts, each expanding to its
 * comments. Subclasses choose the feed.
 */
public abstract class NewsFeedFragmentAbstract extends Fragment {

    protected ExpandableListView expandableListView;
    protected View header;

    private final List<NewsFeedItem> posts = new ArrayList<>();
    private final BaseExpandableListAdapter adapter = new BaseExpandableListAdapter() {
        @Override
        public int getGroupCount() {
            return posts.size();
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            return posts.get(groupPosition).comments.size();
        }

        @Override
        public NewsFeedItem getGroup(int groupPosition) {
            return posts.get(groupPosition);
        }

        @Override
        public String getChild(int groupPosition, int childPosition) {
            return posts.get(groupPosition).comments.get(childPosition);
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            TextView row = row(convertView, parent, R.layout.listview_news_feed_post);
            NewsFeedItem post = getGroup(groupPosition);
            row.setText(getString(R.string.news_feed_post, post.author, post.text));
            return row;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            TextView row = row(convertView, parent, R.layout.listview_news_feed_comment);
            row.setText(getChild(groupPosition, childPosition));
            return row;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return false;
        }
    };

    public abstract void setPageTitle(CharSequence title);

    public abstract String getPageTitle();

    protected abstract NewsFeedsRequest.Builder getBuilder();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        expandableListView = new ExpandableListView(inflater.getContext());
        header = inflater.inflate(R.layout.listview_news_feed_header, expandableListView, false);
        ((TextView) header).setText(getPageTitle());
        expandableListView.addHeaderView(header);
        expandableListView.setAdapter(adapter);
        return expandableListView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        API.getInstance().asyncCallRequest(getBuilder().build(), new API.OnAPIAsyncResponse<List<NewsFeedItem>>() {
            @Override
            public void onAPIRequestSuccess(APIRequest<List<NewsFeedItem>> request, List<NewsFeedItem> response) {
                posts.clear();
                if (response != null) {
                    posts.addAll(response);
                }
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onAPIRequestFailure(APIRequest<List<NewsFeedItem>> request, APIException exception) {
                ExceptionHandlerResolver.resolveApiFailure(getActivity(), request, exception, null);
            }
        });
    }

    private TextView row(View convertView, ViewGroup parent, int layout) {
        return convertView != null ? (TextView) convertView
                : (TextView) LayoutInflater.from(parent.getContext()).inflate(layout, parent, false);
    }
}
