package com.app.jester.model;

public class Post {
    public static final String OBJECT_NAME = "Post";

    // the facebook user id of who made the post
    public static final String USER_ID = "user_id";
    // the user's name
    public static final String USER_NAME = "user_name";
    // the title
    public static final String TITLE = "title";
    // the text
    public static final String TEXT = "text";
    // the attached link, if any
    public static final String LINK = "link";
    // how many likes this post has
    public static final String LIKES = "likes";
    // how many comments this post has
    public static final String COMMENTS = "comments";
    // the facebook user ids that liked this post
    public static final String LIKE_USER_IDS = "like_user_ids";
}
