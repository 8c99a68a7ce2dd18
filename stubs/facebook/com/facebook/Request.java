/*
 * Stand-in for the Facebook SDK (stubs/facebook): Graph API requests. The signed-in account comes
 * from the system property facebook.user ("id:name"), its friends from facebook.friends
 * ("id:name,id:name"). executeAsync answers on the main thread.
 */
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.facebook.model.GraphUser;

import java.util.ArrayList;
import java.util.List;

/**
 * Unlike the SDK, which sends the request to the Graph API over the network, this stub makes no
 * network call: it applies the limit parameter itself by cutting the friend list, and executeAsync
 * returns nothing rather than the SDK's RequestAsyncTask.
 */
public class Request {

    public interface GraphUserCallback {
        void onCompleted(GraphUser user, Response response);
    }

    public interface GraphUserListCallback {
        void onCompleted(List<GraphUser> users, Response response);
    }

    private final Session session;
    private final GraphUserCallback userCallback;
    private final GraphUserListCallback listCallback;
    private Bundle parameters = new Bundle();

    private Request(Session session, GraphUserCallback userCallback, GraphUserListCallback listCallback) {
        this.session = session;
        this.userCallback = userCallback;
        this.listCallback = listCallback;
    }

    public static Request newMeRequest(Session session, GraphUserCallback callback) {
        return new Request(session, callback, null);
    }

    public static Request newMyFriendsRequest(Session session, GraphUserListCallback callback) {
        return new Request(session, null, callback);
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                boolean open = session != null && session.isOpened();
                if (userCallback != null) {
                    List<GraphUser> me = parseUsers(open ? System.getProperty("facebook.user") : null);
                    userCallback.onCompleted(me.isEmpty() ? null : me.get(0), new Response());
                } else {
                    List<GraphUser> friends = parseUsers(open ? System.getProperty("facebook.friends") : null);
                    String limit = parameters.getString("limit");
                    if (limit != null && friends.size() > Integer.parseInt(limit)) {
                        friends = friends.subList(0, Integer.parseInt(limit));
                    }
                    listCallback.onCompleted(open ? friends : null, new Response());
                }
            }
        });
    }

    static List<GraphUser> parseUsers(String users) {
        List<GraphUser> result = new ArrayList<GraphUser>();
        if (users == null) {
            return result;
        }
        for (String user : users.split(",")) {
            final String[] idAndName = user.trim().split(":", 2);
            if (idAndName.length == 2) {
                result.add(new GraphUser() {
                    @Override
                    public String getId() {
                        return idAndName[0];
                    }

                    @Override
                    public String getName() {
                        return idAndName[1];
                    }
                });
            }
        }
        return result;
    }
}
