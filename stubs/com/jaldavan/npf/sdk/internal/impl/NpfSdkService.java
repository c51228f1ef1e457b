/*
 * Stand-in for the SDK's sign-in service, which belongs to the SDK's servers and is not rebuilt.
 * Nobody is signed in until a sign-in hands a user over; getCurrentBaasUser gives that user.
 */
package com.jaldavan.npf.sdk.internal.impl;

import com.jaldavan.npf.sdk.user.BaaSUser;

public class NpfSdkService {
    private static BaaSUser currentUser;

    public static synchronized void signIn(BaaSUser user) {
        currentUser = user;
    }

    public synchronized BaaSUser getCurrentBaasUser() {
        return currentUser;
    }
}
