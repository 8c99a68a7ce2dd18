/*
 * Stand-in for the Facebook SDK (stubs/facebook): the answer to a Request; the app reads nothing
 * from it beyond what the callbacks hand over.
 */
package com.facebook;

public class Response {
}
