/*
 * Base for the app's Robolectric tests. Before each test it makes background tasks run inline and
 * replaces the image loader with one whose downloads all fail. It also clears the Facebook
 * session, the sign-in system properties and the cached current user. Helpers make users and posts
 * on the server under ids that carry a random prefix per test; every id handed out is recorded,
 * and after the test the Post, Comment and user rows tied to those ids are deleted. Other helpers
 * start screens, drain the main looper, read bound list rows and started intents, and shift a
 * post's age in the database.
 */
package com.app.jester;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.app.jester.activity.PostActivity;
import com.app.jester.model.Post;
import com.app.jester.model.User;
import com.app.jester.util.ParseUtil;
import com.facebook.Session;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.squareup.picasso.Downloader;
import com.squareup.picasso.Picasso;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

/**
 * Runs the app under Robolectric against the Parse server from stubs/parse-server. Each test gets
 * its own user ids, and everything stored under them is deleted afterwards.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class JesterTestCase {
    /**
     * Eight characters of a random UUID plus a dash, so id("ann") gives something like
     * "3f9c0a1e-ann". Tests sharing one server then do not reuse each other's ids.
     */
    private final String prefix = UUID.randomUUID().toString().substring(0, 8) + "-";
    /**
     * Holds every id made by id(), duplicates included; deleteData matches server rows against
     * this list.
     */
    private final List<String> userIds = new ArrayList<>();

    @Before
    public void setUpApp() {
        // AsyncTasks run their background part at once; onPostExecute waits for the main looper
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // avatars are not fetched: this machine has no way out
        ReflectionHelpers.setStaticField(Picasso.class, "singleton", new Picasso.Builder(RuntimeEnvironment.getApplication())
                .downloader(new Downloader() {
                    @Override
                    public Response load(Uri uri, int networkPolicy) throws IOException {
                        // Every image request fails at once, so no test waits on a network fetch.
                        throw new IOException("no network");
                    }

                    @Override
                    public void shutdown() {
                    }
                }).build());
        // Resets the static state that one test's sign-in leaves for the next: the open session,
        // the facebook.user and facebook.friends properties, and the cached current user.
        Session.setActiveSession(null);
        System.clearProperty("facebook.user");
        System.clearProperty("facebook.friends");
        ReflectionHelpers.setStaticField(User.class, "currentUser", null);
    }

    @After
    public void deleteData() throws ParseException {
        // Each query matches only ids that this test registered, so rows made by other tests on
        // the same server are left alone.
        ParseObject.deleteAll(ParseQuery.getQuery(Post.OBJECT_NAME).whereContainedIn(Post.USER_ID, userIds).find());
        ParseObject.deleteAll(ParseQuery.getQuery("Comment").whereContainedIn("user_id", userIds).find());
        ParseObject.deleteAll(ParseQuery.getQuery(User.OBJECT_NAME).whereContainedIn(User.ID, userIds).find());
    }

    /** A Facebook id of this test's own. */
    protected String id(String name) {
        // Registers the id even when the name was already used, so calling id("ann") twice puts
        // the same id in the list twice.
        userIds.add(prefix + name);
        return prefix + name;
    }

    /** A JesterUser on the server, made as sign-in makes it. */
    protected ParseObject user(String name) {
        return ParseUtil.createOrUpdateUser(id(name), name);
    }

    /** Opens the Facebook session for this account, as the stand-in's sign-in screen does. */
    protected void signIn(ParseObject user) {
        // The value has the form id:name, for example "3f9c0a1e-ann:ann"; the Facebook session
        // reads it when it opens.
        System.setProperty("facebook.user", user.getString(User.ID) + ":" + user.getString(User.NAME));
        // A bare host activity is enough to open the session. Feeding RESULT_OK for the default
        // authorize request code completes the open as a successful authorization.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Session.openActiveSession(activity, true, null, null)
                .onActivityResult(activity, Session.DEFAULT_AUTHORIZE_ACTIVITY_CODE, Activity.RESULT_OK, null);
        // Drops any activity starts queued while the session opened, so nextStarted() later sees
        // only what the app itself starts.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
    }

    /**
     * Saves a post by the given user, setting only the non-null fields. The like count equals the
     * number of likers and comments start at zero; for example post(ann, null, null, "joke", "a",
     * "b") stores the text only, LIKES 2 and LIKE_USER_IDS [a, b].
     */
    protected ParseObject post(ParseObject user, String title, String link, String text, String... likers) throws ParseException {
        ParseObject post = new ParseObject(Post.OBJECT_NAME);
        post.put(Post.USER_ID, user.getString(User.ID));
        post.put(Post.USER_NAME, user.getString(User.NAME));
        if (title != null) post.put(Post.TITLE, title);
        if (link != null) post.put(Post.LINK, link);
        if (text != null) post.put(Post.TEXT, text);
        post.put(Post.LIKES, likers.length);
        post.put(Post.COMMENTS, 0);
        post.put(Post.LIKE_USER_IDS, new ArrayList<>(Arrays.asList(likers)));
        post.save();
        return post;
    }

    /** Moves a post's creation date back by days, straight in the server's database. */
    protected static void age(ParseObject post, int days) throws Exception {
        // Runs psql against the local database and passes the object id and day count as psql
        // variables. -q silences its output, and ON_ERROR_STOP makes a failed statement end with a
        // nonzero exit code.
        ProcessBuilder builder = new ProcessBuilder("psql", "-q", "-v", "ON_ERROR_STOP=1", "-h", "127.0.0.1", "-U", "jester", "-d", "jester",
                "-v", "id=" + post.getObjectId(), "-v", "days=" + days);
        builder.environment().put("PGPASSWORD", "jester");
        Process psql = builder.redirectErrorStream(true).start();
        // psql quotes :'id' as a string literal and substitutes :days as is, so age(post, 3) moves
        // createdAt three days earlier.
        psql.getOutputStream().write("UPDATE \"Post\" SET \"createdAt\" = \"createdAt\" - make_interval(days => :days) WHERE \"objectId\" = :'id';\n".getBytes());
        // Closing stdin ends psql's input, so it exits after the one statement.
        psql.getOutputStream().close();
        // Stdout and stderr are merged, so the exception carries psql's error text.
        if (psql.waitFor() != 0) throw new IOException(new String(psql.getInputStream().readAllBytes()));
    }

    protected static ParseObject fetch(ParseObject object) throws ParseException {
        // Reads a fresh copy from the server instead of the local object, so counters the app
        // changed are seen.
        return ParseQuery.getQuery(object.getClassName()).get(object.getObjectId());
    }

    protected static void idle() {
        // Runs everything queued on the main looper, including onPostExecute of tasks whose
        // background part already ran inline.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The screen that a signed-in user lands on. */
    protected static PostActivity startPosts(ParseObject user) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PostActivity.class);
        intent.putExtra("user_id", user.getString(User.ID));
        intent.putExtra("user_name", user.getString(User.NAME));
        // setup() takes the screen through create, start, resume and visible; the idle() that
        // follows delivers the results of loads started on the way.
        PostActivity activity = Robolectric.buildActivity(PostActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    protected static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** The row at position, bound as the list binds it. */
    protected static View row(ListView list, int position) {
        // Passing null as convertView makes the adapter inflate a new row on every call.
        return list.getAdapter().getView(position, null, list);
    }

    protected static ParseObject item(ListView list, int position) {
        return (ParseObject) list.getAdapter().getItem(position);
    }

    /** Turns is_admin on for this activity alone; the shipped resources keep it false. */
    protected static void makeAdmin(Activity activity) {
        // This Resources subclass reports true for is_admin and leaves every other boolean to the
        // real values; setImpl gives it the activity's own resource data.
        Resources admin = new Resources(activity.getClassLoader()) {
            @Override
            public boolean getBoolean(int id) {
                return id == R.bool.is_admin || super.getBoolean(id);
            }
        };
        admin.setImpl(activity.getResources().getImpl());
        // Replaces the activity's private resources field, so getResources() on this activity
        // returns the wrapper. CommentsActivityTest calls it between create() and start().
        ReflectionHelpers.setField(activity, "mResources", admin);
    }
}
