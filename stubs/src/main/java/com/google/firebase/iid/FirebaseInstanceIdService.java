// Stand-in for Firebase's FirebaseInstanceIdService, which can't be had. A plain service; with no
// push service no token ever refreshes, so nothing calls onTokenRefresh on its own.
package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseInstanceIdService extends Service {

    public void onTokenRefresh() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
