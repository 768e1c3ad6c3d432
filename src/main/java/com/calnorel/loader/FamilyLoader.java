/*
 * Background loader that fetches the class families for one network id and subject id pair through
 * Classes.findClasses. The list is returned unchanged and unsorted, and may be null.
 */
package com.calnorel.loader;

import android.content.Context;

import com.sb.data.client.network.structure.FamilyDisplay;
import com.calnorel.exception.SbException;
import com.calnorel.openapi.Classes;

import java.util.List;

public class FamilyLoader extends SbAsyncTaskLoader<List<FamilyDisplay>> {

    private static final String TAG = FamilyLoader.class.getSimpleName();

    private final String mToken;
    private final int mNetworkId;
    private final int mSubjectId;

    public FamilyLoader(Context context, String token, int networkId, int subjectId) {
        super(context);
        mToken = token;
        mNetworkId = networkId;
        mSubjectId = subjectId;
    }

    @Override
    public List<FamilyDisplay> load() throws SbException {
        return Classes.findClasses(mToken, mNetworkId, mSubjectId);
    }
}
