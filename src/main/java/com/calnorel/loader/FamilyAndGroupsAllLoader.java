/*
 * Background loader that lists every group and family of one network, given its network id,
 * through Classes.listAllGroupsAndFamilies, and returns the NetworkInfo unchanged.
 */
package com.calnorel.loader;

import android.content.Context;

import com.sb.data.client.network.NetworkInfo;
import com.calnorel.exception.SbException;
import com.calnorel.openapi.Classes;

public class FamilyAndGroupsAllLoader extends SbAsyncTaskLoader<NetworkInfo> {
    private final String mToken;
    private final int mNetworkId;

    public FamilyAndGroupsAllLoader(Context context, final String token, final int networkId) {
        super(context);
        mToken = token;
        mNetworkId = networkId;
    }

    @Override
    public NetworkInfo load() throws SbException {
        return Classes.listAllGroupsAndFamilies(mToken, mNetworkId);
    }

}
