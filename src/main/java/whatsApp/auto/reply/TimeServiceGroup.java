/*
 * Starts a one-shot timer that sets the "timerGroup" flag in the "Preferences" file to true once
 * the number of seconds stored under "timegroupselected" (300 if absent) has passed.
 */
package whatsApp.auto.reply;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.IBinder;

public class TimeServiceGroup extends Service {
    SharedPreferences preferences;
    int timeGroupSelected;
    public TimeServiceGroup() {
    }

    @Override
    public void onCreate() {
        preferences = getSharedPreferences("Preferences", MODE_PRIVATE);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        timeGroupSelected = preferences.getInt("timegroupselected", 300);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                preferences.edit().putBoolean("timerGroup", true).apply();
            }
        }, timeGroupSelected * 1000);
        return START_STICKY;
    }
    @Override
    public IBinder onBind(Intent intent) {
        throw new UnsupportedOperationException("Not yet implemented");
    }
}
