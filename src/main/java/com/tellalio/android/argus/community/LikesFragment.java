/*
 * Shows the users who liked one item. create stores the item's id and type as fragment arguments.
 * The list base class later calls getListId and createRequest, and both read those arguments back.
 */
package com.tellalio.android.argus.community;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.tellalio.android.argus.api.model.UserPointer;
import com.tellalio.android.argus.api.request.APIRequest;
import com.tellalio.android.argus.api.request.UserPointersRequest;

import java.util.List;

/** The users who liked an item (parent id and type). */
public class LikesFragment extends UserPointerListFragment {

    private static final String PARENT_ID = "PARENT_ID";
    private static final String PARENT_TYPE = "PARENT_TYPE";

    /**
     * The values travel in the arguments Bundle, so they survive the fragment being recreated.
     * Build this fragment only through create; otherwise requireArguments throws.
     */
    public static Fragment create(String parentId, String parentType) {
        LikesFragment fragment = new LikesFragment();
        Bundle args = new Bundle();
        args.putString(PARENT_ID, parentId);
        args.putString(PARENT_TYPE, parentType);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected String getListId() {
        // The parent id doubles as the list id the host hears in its download callbacks.
        return requireArguments().getString(PARENT_ID);
    }

    @Override
    protected APIRequest<List<UserPointer>> createRequest() {
        // The item's type goes into the request along with its id, so both values are needed.
        return UserPointersRequest.likes(requireArguments().getString(PARENT_ID), requireArguments().getString(PARENT_TYPE));
    }
}
