/*
 * Fetches the billing details of the user behind the given token through
 * Users.findUserBillingDetail on a background thread. The details, or the SbException raised, are
 * delivered inside an SbLoaderResult.
 */
package com.calnorel.loader;

import android.content.Context;

import com.sb.data.client.user.billing.UserBillingInfo;
import com.calnorel.exception.SbException;
import com.calnorel.openapi.Users;

public class UserBillingInfoLoader extends SbAsyncTaskLoader<UserBillingInfo>
{
    private String token;
    
    public UserBillingInfoLoader(Context context, String token) {
        super(context);
        this.token = token;
    }
    
    @Override
    public UserBillingInfo load() throws SbException {
        return Users.findUserBillingDetail(token);
    }
}
