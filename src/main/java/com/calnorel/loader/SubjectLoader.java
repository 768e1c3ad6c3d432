/*
 * Loads the SubjectDisplay entries of one network, identified by its numeric id, through
 * Departments.findDepartments with the given token. The call runs on the loader's background
 * thread, and errors reach callers as the SbException in the result.
 */
package com.calnorel.loader;

import android.content.Context;

import com.sb.data.client.network.structure.SubjectDisplay;
import com.calnorel.exception.SbException;
import com.calnorel.openapi.Departments;

import java.util.List;

public class SubjectLoader extends SbAsyncTaskLoader<List<SubjectDisplay>>
{
    @SuppressWarnings("unused")
    private static final String TAG = SubjectLoader.class.getSimpleName();
    private final String mToken;
    private final int mNetworkId;

    public SubjectLoader(Context context, String token, int networkId) {
        super(context);
        mToken = token;
        mNetworkId = networkId;
    }
    
    @Override
    public List<SubjectDisplay> load() throws SbException {
        return Departments.findDepartments(mToken, mNetworkId);
    }
}
