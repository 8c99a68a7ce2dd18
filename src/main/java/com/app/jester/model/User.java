package com.app.jester.model;

import com.app.jester.util.ParseUtil;
import com.parse.ParseObject;

public class User {
    public static final String OBJECT_NAME = "JesterUser";

    // user's facebook id
    public static final String ID = "facebook_id";
    // user's name
    public static final String NAME = "name";
    // the user ids that this user follows
    public static final String FOLLOWING = "following";
    // the user ids that follows this user
    public static final String FOLLOWERS = "followers";
    // the post ids that this user made
    public static final String POST_IDS = "post_ids";
    // whether this user is featured
    public static final String FEATURED = "featured";

    private static ParseObject currentUser;

    public static ParseObject getCurrentUser() {
        return currentUser;
    }

    public static ParseObject setCurrentUser(String facebookId) {
        currentUser = ParseUtil.getUser(facebookId);
        return currentUser;
    }
}
