// Stand-in for Firebase's FirebaseMessagingService in this project: a Service whose
// onMessageReceived the app overrides; a test delivers a RemoteMessage by calling it.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    public FirebaseMessagingService() {
    }

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
