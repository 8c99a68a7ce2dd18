/*
 * Stand-in for the Facebook SDK (stubs/facebook): a Facebook account as the Graph API gives it.
 */
package com.facebook.model;

public interface GraphUser {
    String getId();

    String getName();
}
