// Stand-in for Firebase JobDispatcher's JobParameters, which can't be had.
package com.firebase.jobdispatcher;

public interface JobParameters {
}
