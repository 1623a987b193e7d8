/*
 * Captures what is needed to answer a conversation later from a notification's wearable extender:
 * the remote inputs, one action to fire them through, and the chat identifier that
 * NotificationStore keys it by. The constructor walks the extender's actions once, merging their
 * inputs in order and keeping the last action that has any. Callers then set the identifier before
 * storing the object. ReplyTest reads the reply action's input, result key text, back through
 * getRemoteInputs.
 */
package whatsApp.auto.reply;

import android.support.v4.app.NotificationCompat;
import android.support.v4.app.RemoteInput;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * This class holds all the data we need later to reply to conversations using the {@link RemoteInput}
 */
public class WearableReplyData implements Serializable {
    /**
     * Holds the inputs of every action with inputs, not only those of the kept action, so it can
     * hold more entries than action.getRemoteInputs().
     */
    private RemoteInput[] remoteInputs;
    private NotificationCompat.Action action;

    private String identifier;

    /*
     * Goes through every action in the extender, collects all of their remote inputs
     * and keeps the last action that has any for later use.
     */
    public WearableReplyData(NotificationCompat.WearableExtender wearableExtender) {
        List<RemoteInput> remoteInputList = new ArrayList<>();

        // No action with remote inputs leaves action null and remoteInputs an empty array.
        for (NotificationCompat.Action action : wearableExtender.getActions()) {
            if (action != null && action.getRemoteInputs() != null) {
                remoteInputList.addAll(Arrays.asList(action.getRemoteInputs()));

                // Only an action with remote inputs is kept, so the last such action is used.
                this.action = action;
            }
        }

        // The inputs from all actions are merged in order into one array.
        remoteInputs = new RemoteInput[remoteInputList.size()];
        remoteInputList.toArray(remoteInputs);
    }

    public RemoteInput[] getRemoteInputs() {
        return remoteInputs;
    }

    public NotificationCompat.Action getAction() {
        return action;
    }

    /**
     * This is null until setIdentifier is called.
     */
    public String getIdentifier() {
        return identifier;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }
}
