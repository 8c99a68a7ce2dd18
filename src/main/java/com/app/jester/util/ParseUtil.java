/*
 * Reads and writes the app's Parse data: Post, Comment and JesterUser objects. Every call is
 * synchronous and blocks until the server answers. A ParseException is printed and swallowed, so
 * callers get null, an empty list or an unsaved change instead of an error. Several records hold
 * derived data that the write methods keep in step by hand: each user's post_ids, following and
 * followers lists, and each post's likes and comments counters and like_user_ids. A comment is
 * linked to its post only by its post_id string, which deletePost relies on to find the comments
 * to delete.
 */
package com.app.jester.util;

import com.app.jester.model.Post;
import com.app.jester.model.User;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.regex.Pattern;

public class ParseUtil {
    public static final int DEFAULT_QUERY_LIMIT = 20;
    public static final int USER_QUERY_LIMIT = 25;

    /**
     * Built-in Parse column names used for ordering and id lookups.
     */
    private static final String CREATED_AT = "createdAt";
    private static final String OBJECT_ID = "objectId";

    /**
     * Looks up a post by object id; getFirst throws when nothing matches, so both a missing post
     * and a server error yield null.
     */
    public static ParseObject getPost(String objectId) {
        ParseQuery<ParseObject> query = ParseQuery.getQuery(Post.OBJECT_NAME);
        query.whereEqualTo(OBJECT_ID, objectId);
        try {
            return query.getFirst();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns posts by any of userIds, newest first, capped at limit; an error yields an empty
     * list.
     */
    public static List<ParseObject> loadPosts(List<Object> userIds, int limit) {
        ParseQuery<ParseObject> query = ParseQuery.getQuery(Post.OBJECT_NAME);
        query
                .whereContainedIn(Post.USER_ID, userIds)
                .orderByDescending(CREATED_AT)
                .setLimit(limit);
        try {
            return query.find();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return new ArrayList<>();
    }

    public static List<ParseObject> loadGlobalPosts(int limit, int postFilterDays) {
        ParseQuery<ParseObject> query = ParseQuery.getQuery(Post.OBJECT_NAME);
        // With a positive postFilterDays, only posts created since the same time of day that many
        // days ago are kept; for example, 7 keeps the last week. Zero or a negative value applies
        // no date filter.
        if (postFilterDays > 0) {
            Calendar pastDate = Calendar.getInstance();
            pastDate.add(Calendar.DATE, -postFilterDays);
            query.whereGreaterThanOrEqualTo(CREATED_AT, pastDate.getTime());
        }
        // Most liked first; posts with equal likes fall back to newest first.
        query
                .addDescendingOrder(Post.LIKES)
                .addDescendingOrder(CREATED_AT)
                .setLimit(limit);
        try {
            return query.find();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return new ArrayList<>();
    }

    /**
     * Returns a post's comments, newest first. A limit of zero or less sets no limit of its own
     * and leaves the server default, which is how deletePost asks for them.
     */
    public static List<ParseObject> loadComments(String postId, int limit) {
        ParseQuery<ParseObject> query = ParseQuery.getQuery("Comment");
        query
                .whereEqualTo("post_id", postId)
                .orderByDescending(CREATED_AT);
        if (limit > 0) {
            query.setLimit(limit);
        }
        try {
            List<ParseObject> result = query.find();
            // No comments gives null rather than an empty list, while a query error gives an empty
            // list, so callers must check for both.
            return result != null && result.size() != 0 ? result : null;
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return new ArrayList<>();
    }

    /**
     * Only the first min(limit, size) ids are queried; for example, 30 ids with a limit of 25
     * queries the first 25.
     */
    public static List<ParseObject> loadUsers(List<String> userIds, int limit) {
        ParseQuery<ParseObject> query = ParseQuery.getQuery(User.OBJECT_NAME);
        List<String> subsetUserIds = new ArrayList<>();
        // load a subset list
        for (int i=0; i<Math.min(limit, userIds.size()); i++) {
            subsetUserIds.add(userIds.get(i));
        }
        query.whereContainedIn(User.ID, subsetUserIds);
        try {
            List<ParseObject> result = query.find();
            return result != null ? result : new ArrayList<ParseObject>();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return new ArrayList<>();
    }

    public static List<ParseObject> searchUsers(String searchInput) {
        ParseQuery<ParseObject> query = ParseQuery.getQuery(User.OBJECT_NAME);
        // case-insensitive substring match on the literal input
        query.whereMatches(User.NAME, ".*" + Pattern.quote(searchInput) + ".*", "i");
        try {
            List<ParseObject> result = query.find();
            return result != null ? result : new ArrayList<ParseObject>();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return new ArrayList<>();
    }

    /**
     * Finds a user record by Facebook id, returning null both when no record exists and on error.
     */
    public static ParseObject getUser(String userId) {
        ParseQuery<ParseObject> query = ParseQuery.getQuery(User.OBJECT_NAME);
        query.whereEqualTo(User.ID, userId);
        try {
            return query.getFirst();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Creates the user with empty following, followers and post_ids lists when absent, or saves
     * only when the stored name differs. userName must be non-null for the comparison, and if a
     * save fails the returned object holds the unsaved values.
     */
    public static ParseObject createOrUpdateUser(String userId, String userName) {
        ParseObject result = getUser(userId);
        try {
            if (result == null) {
                // first time seeing user, make an entry for it
                result = new ParseObject(User.OBJECT_NAME);
                result.put(User.ID, userId);
                result.put(User.NAME, userName);
                result.put(User.FOLLOWING, new ArrayList<>());
                result.put(User.POST_IDS, new ArrayList<>());
                result.put(User.FOLLOWERS, new ArrayList<>());
                result.save();
            } else if (!userName.equals(result.getString(User.NAME))) {
                // update name
                result.put(User.NAME, userName);
                result.save();
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Toggles whether currentUser follows id: an id already in following is removed, otherwise it
     * is added. The current user is saved first, and then the followed user's followers list is
     * changed to match, creating that user under name if no record exists.
     */
    public static void updateUserFollowing(ParseObject currentUser, String id, String name) {
        try {
            List<String> following = currentUser.getList(User.FOLLOWING);
            boolean follow;
            if (following.contains(id)) {
                following.remove(id);
                follow = false;
            } else {
                following.add(id);
                follow = true;
            }
            currentUser.put(User.FOLLOWING, following);
            currentUser.save();

            // update whom you follow
            ParseObject user = getUser(id);
            if (user == null) {
                // if it doesn't exist on the parse database, we'll just add it
                user = createOrUpdateUser(id, name);
            }

            List<String> followers = user.getList(User.FOLLOWERS);
            String userId = currentUser.getString(User.ID);
            // Following adds the follower id only once; unfollowing removes one occurrence.
            if (follow && !followers.contains(userId)) {
                followers.add(userId);
            } else if (!follow) {
                followers.remove(userId);
            }
            user.put(User.FOLLOWERS, followers);
            user.save();
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing when userId has no user record. The author name is copied from the stored user
     * record rather than passed in, and both counters start at zero.
     */
    public static void addPost(String userId, String title, String url, String text) {
        ParseObject currentUser = getUser(userId);
        if (currentUser != null) {
            ParseObject post = new ParseObject(Post.OBJECT_NAME);
            post.put(Post.USER_ID, userId);
            post.put(Post.USER_NAME, currentUser.get(User.NAME));
            post.put(Post.LIKES, 0);
            post.put(Post.COMMENTS, 0);
            post.put(Post.LIKE_USER_IDS, new ArrayList<>());
            // Optional fields are left unset rather than stored as null.
            if (url != null) {
                post.put(Post.LINK, url);
            }
            if (title != null) {
                post.put(Post.TITLE, title);
            }
            if (text != null) {
                post.put(Post.TEXT, text);
            }

            try {
                // The post must be saved first, because its object id exists only after the save
                // and is the value appended to the user's post_ids.
                post.save();
                // update user's list of post ids
                List<String> userPostIds = currentUser.getList(User.POST_IDS);
                userPostIds.add(post.getObjectId());
                currentUser.put(User.POST_IDS, userPostIds);
                currentUser.save();
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Removes the post id from the owner's post_ids and saves, then deletes the post's comments,
     * then the post itself; a failure at any step skips the steps after it.
     */
    public static void deletePost(String userId, ParseObject post) {
        ParseObject currentUser = getUser(userId);
        if (currentUser != null) {
            try {
                List<String> postIds = currentUser.getList(User.POST_IDS);
                postIds.remove(post.getObjectId());
                currentUser.put(User.POST_IDS, postIds);
                currentUser.save();

                // delete all comments that came along this post
                List<ParseObject> comments = loadComments(post.getObjectId(), 0);
                // loadComments returns null when there are none, so both null and empty are
                // checked before deleteAll.
                if (comments != null && comments.size() > 0) {
                    ParseObject.deleteAll(comments);
                }
                post.delete();
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
    }

    public static void addComment(String userId, String userName, ParseObject post, String text) {
        ParseObject comment = new ParseObject("Comment");
        comment.put("post_id", post.getObjectId());
        comment.put("user_id", userId);
        comment.put("user_name", userName);
        comment.put("text", text);
        // increment is sent as an atomic add when the post is saved after the comment, so
        // concurrent comments on one post don't overwrite each other's count.
        post.increment(Post.COMMENTS);

        try {
            comment.save();
            post.save();
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    public static void deleteComment(ParseObject post, ParseObject comment) {
        try {
            // The counter is lowered only after the comment is deleted, so a failed delete leaves
            // the count untouched.
            comment.delete();

            post.increment(Post.COMMENTS, -1);
            post.save();
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    /**
     * Liking increments likes and appends userId; unliking decrements likes and removes one
     * occurrence of userId. Both changes go out in the single save below.
     */
    public static void updateLike(String userId, ParseObject post, boolean like) {
        List<String> userLikeIds = post.getList(Post.LIKE_USER_IDS);
        if (like) {
            post.increment(Post.LIKES);
            userLikeIds.add(userId);
        } else {
            post.increment(Post.LIKES, -1);
            userLikeIds.remove(userId);
        }
        post.put(Post.LIKE_USER_IDS, userLikeIds);

        try {
            post.save();
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the first user with featured set to true, or null when none matches or the query
     * fails.
     */
    public static ParseObject getFeaturedUser() {
        ParseQuery<ParseObject> query = ParseQuery.getQuery(User.OBJECT_NAME);
        query.whereEqualTo(User.FEATURED, true);
        try {
            return query.getFirst();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Moves the featured flag to userId. If that user has no record, the method returns before any
     * save, so the previous featured user keeps its flag. Re-featuring the current featured user
     * also works: its first copy is saved as false and then the second copy saves true, leaving it
     * featured.
     */
    public static void featureUser(String userId) {
        ParseObject currentUserFeatured = getFeaturedUser();
        if (currentUserFeatured != null) {
            currentUserFeatured.put(User.FEATURED, false);
        }
        ParseObject user = getUser(userId);
        if (user == null) {
            return;
        }
        user.put(User.FEATURED, true);

        try {
            if (currentUserFeatured != null) {
                currentUserFeatured.save();
            }
            user.save();
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }
}
