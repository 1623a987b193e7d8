/*
 * Sends a text reply through the reply action kept in a stored notification. It looks the entry up
 * by title, puts the message into an intent as RemoteInput results and fires the action's
 * PendingIntent, just as if the user had typed the reply inline.
 */
package whatsApp.auto.reply;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.RemoteInput;

public class ReplySender
{
    private Context context;
    private NotificationStore notificationStore;


    public ReplySender(Context context)
    {
        this.context = context;
        notificationStore = NotificationStore.getInstance();
    }

    /**
     * Returns true only when getByTitle gives an entry, that entry has an action, and its
     * PendingIntent was sent. It returns false for no entry, no action or a cancelled intent.
     */
    public boolean sendReply(String title, String message) 

    {
        boolean result = false;
        WearableReplyData replyData = notificationStore.getByTitle(title);

        if (replyData != null)
        {
            Intent localIntent = new Intent();
            localIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Bundle localBundle = new Bundle();
            RemoteInput[] remoteInputs = replyData.getRemoteInputs();

            // Each input of the action gets the same message under its result key;
            // addResultsToIntent then packs that bundle into the intent the receiving app reads.
            for (RemoteInput remoteInput : remoteInputs)
            {
                localBundle.putCharSequence(remoteInput.getResultKey(), message);
            }

            RemoteInput.addResultsToIntent(replyData.getRemoteInputs(), localIntent, localBundle);

            try {

                NotificationCompat.Action action = replyData.getAction();

                if (action != null) {
                    // localIntent is the fill-in merged into the action's own intent when it is
                    // sent.
                    action.actionIntent.send(context, 0, localIntent);
                    result = true;
                }
            }

            catch (PendingIntent.CanceledException localCanceledException) {}
        }

        return result;
    }
}
