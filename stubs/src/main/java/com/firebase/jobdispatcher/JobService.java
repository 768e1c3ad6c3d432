// Stand-in for Firebase JobDispatcher's JobService, which can't be had. A plain service; no
// dispatcher schedules jobs, so onStartJob/onStopJob are only reached when called directly.
package com.firebase.jobdispatcher;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public abstract class JobService extends Service {

    public abstract boolean onStartJob(JobParameters job);

    public abstract boolean onStopJob(JobParameters job);

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
