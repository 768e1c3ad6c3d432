/*
 * Firebase JobDispatcher service whose jobs only write one log line.
 */
package com.calnorel.firebase;

import android.util.Log;

import com.firebase.jobdispatcher.JobParameters;
import com.firebase.jobdispatcher.JobService;

/**
 * Service to handle Firebase JobDispatcher.
 */

public class SbFirebaseJobService extends JobService {
    private static final String TAG = "MyJobService";

    @Override
    public boolean onStartJob(JobParameters jobParameters) {
        Log.d(TAG, "Logging: Performing long running task in scheduled job");
        // false reports the job finished on return with no work left running; onStopJob's false
        // asks for no reschedule.
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters jobParameters) {
        return false;
    }

}
