/*
 * Stand-in for the Facebook SDK (stubs/facebook): the error a dialog or request reports.
 */
package com.facebook;

public class FacebookException extends RuntimeException {
    public FacebookException(String message) {
        super(message);
    }
}
