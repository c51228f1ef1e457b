/*
 * Stand-in for the SDK's account service, which belongs to the SDK's servers and is not rebuilt.
 * A user counts as authorized when there is one and it has an account id.
 */
package com.jaldavan.npf.sdk.internal.impl;

import com.jaldavan.npf.sdk.user.BaaSUser;

public class AccountStore {
    public boolean isAuthorized(BaaSUser user) {
        return user != null && !user.getId().isEmpty();
    }
}
