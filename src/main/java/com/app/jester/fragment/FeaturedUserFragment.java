package com.app.jester.fragment;

import com.app.jester.util.ParseUtil;
import com.parse.ParseObject;

/**
 * Fragment to load featured user and display user's post.
 */
public class FeaturedUserFragment extends UserFragment {

    /**
     * Returns true, unlike UserFragment, so the main options menu is inflated for the featured
     * user view.
     */
    @Override
    protected boolean supportMenu() {
        return true;
    }

    @Override
    protected ParseObject getDisplayUser() {
        return ParseUtil.getFeaturedUser();
    }
}
