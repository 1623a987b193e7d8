/*
 * A started service that reopens the private-reply gate by writing timer=true to the shared
 * "Preferences" store once the user's chosen delay has passed. onCreate opens the store before any
 * start arrives, so onStartCommand can read timeselected and post the delayed write. The Handler
 * is created on the main thread, so the write runs on the main looper; ReplyTest sees a stored 20
 * land after exactly 20 seconds. Binding is refused.
 */
package whatsApp.auto.reply;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.IBinder;

public class NotificationListenerTimer extends Service {
    int timeSelected;
    SharedPreferences preferences;
    public NotificationListenerTimer() {
    }

    @Override
    public void onCreate() {
        preferences = getSharedPreferences("Preferences", MODE_PRIVATE);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The stored value is in seconds. The default of 10 becomes a delay of 10000 ms.
        timeSelected = preferences.getInt("timeselected", 10);
        // Each start posts another delayed write. The flag is only set to true here, never
        // cleared.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                preferences.edit().putBoolean("timer", true).apply();
            }
        }, timeSelected * 1000);
        // START_STICKY lets the system restart the service after it is killed, and that restart
        // posts a fresh delay.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        throw new UnsupportedOperationException("Not yet implemented");
    }
}
