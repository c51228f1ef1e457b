/*
 * Stand-in for Firebase's InstanceIdResult (not served).
 */
package com.google.firebase.iid;

public interface InstanceIdResult {
    String getToken();
}
