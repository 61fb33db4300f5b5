package com.apptimize;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.Messenger;

/**
 * The bound service of the process holding the state; the app's other processes bind to it and talk to its Messenger.
 */
public class ApptimizeService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        Messenger messenger = MessageBroadcaster.getSharedMessenger();
        return (messenger == null) ? null : messenger.getBinder();
    }
}
