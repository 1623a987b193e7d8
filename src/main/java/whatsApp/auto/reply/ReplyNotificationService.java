/*
 * Watches posted notifications, keeps only those from the one package it checks, and turns each
 * into a reply target for Mimos. It derives a title, stores the notification's wearable reply data
 * under that title in the NotificationStore.getInstance() store, and then sends a local "Msg"
 * broadcast with the title and ticker. Mimos.NotificationReceiver uses those extras to find the
 * entry again. It also sets the "isGroup" preference when the ticker marks a group.
 */
package whatsApp.auto.reply;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.IBinder;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;

public class ReplyNotificationService extends NotificationListenerService
{
    private NotificationStore notificationStore = NotificationStore.getInstance();
    private NotificationStore notificationCache = NotificationStore.getInstance();
    Context context;
    SharedPreferences preferences;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();

        preferences = getSharedPreferences("Preferences", MODE_PRIVATE);

    }

    @Override
    public void onNotificationPosted(StatusBarNotification sbn)
    {

        if (sbn.getPackageName().equals("com.whatsapp")) {

            Bundle extras = sbn.getNotification().extras;
            String title = extras.getString(Notification.EXTRA_TITLE);
            // Stacked message lines; only the last entry is parsed below.
            CharSequence[] res = extras.getCharSequenceArray("android.textLines");
            Intent msgrcv = new Intent("Msg");
            String data = "";

            if (!data.equals("") && data.contains("@")) {
                int position = data.indexOf("@");
                title = data.substring(position + 2, data.length());
            }

            String ticker = "";

            if (sbn.getNotification().tickerText != null)
                ticker = sbn.getNotification().tickerText.toString();


            if(res != null && res.length > 0)
            {
                String groupname = "";
                String temp = res[res.length - 1].toString();

                // A "sender: text" line makes the sender the title, so "Ann: hi" gives "Ann". If
                // the ticker also has "@", the title becomes what follows "@" and one more
                // character, so "Ann @ Team" gives "Team".
                if(temp.contains(": "))
                {
                    int position = temp.indexOf(":");
                    title = temp.substring(0, position);

                    if (ticker.contains("@")) {

                        int position1 = ticker.indexOf("@");
                        groupname = ticker.substring(position1 + 2);
                        title = groupname;

                        preferences.edit().putBoolean("isGroup", true).apply();
                    }
                }

                    else
                    {
                        title = extras.getString(Notification.EXTRA_TITLE);
                }
            }

            else {

                 if(ticker.contains("@"))
                   preferences.edit().putBoolean("isGroup", true).apply();
            }

            // Stored before broadcasting, so the entry already exists when the receiver looks it
            // up by this same title.
            WearableReplyData replyData = wrapNotification(sbn);
            replyData.setIdentifier(title);
            notificationStore.put(replyData);
            msgrcv.putExtra("ticker", ticker);
            msgrcv.putExtra("title", title);
            LocalBroadcastManager.getInstance(context).sendBroadcast(msgrcv);


        }
    }

    @Override
    public void onNotificationRemoved(StatusBarNotification sbn)
    {

    }

    private WearableReplyData wrapNotification(StatusBarNotification notification)
    {
        return new WearableReplyData(new NotificationCompat.WearableExtender(notification.getNotification()));
    }

    @Override
    public IBinder onBind(Intent mIntent)
    {
        return super.onBind(mIntent);
    }
}
