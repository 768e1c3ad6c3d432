package com.calnorel.exception;

import android.content.Context;

import com.calnorel.ui.mainactivity.SbMainActivity;

public class SBUncaughtExceptionHandler implements Thread.UncaughtExceptionHandler {
  private final Context myContext;
  private final Class<?> myActivityClass;
  private final Thread.UncaughtExceptionHandler myDefaultHandler =
      Thread.getDefaultUncaughtExceptionHandler();

  /**
   * activityClass must not be null, because uncaughtException calls isAssignableFrom on it.
   */
  public SBUncaughtExceptionHandler(Context context,Class<?> activityClass) {
    myContext = context;      
    myActivityClass = activityClass;
  } 
  
  @Override
  public void uncaughtException(Thread thread, Throwable exception) {
    // kill the process when the handler belongs to the main activity
    if(SbMainActivity.class.isAssignableFrom(myActivityClass)){
         // Subclasses of SbMainActivity also match. For any other activity class the exception
         // is logged and passed to the previous default handler.
         android.os.Process.killProcess(android.os.Process.myPid());
         System.exit(1); 
    }
    android.util.Log.e("SBUncaughtException", "Uncaught exception in " + thread.getName(), exception);
    if (myDefaultHandler != null) {
      myDefaultHandler.uncaughtException(thread, exception);
    } else {
      android.os.Process.killProcess(android.os.Process.myPid());
      System.exit(1);
    }
  }
}
