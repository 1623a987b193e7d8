/*
 * A process-wide singleton that maps a chat title to its latest reply data. put keys by
 * getIdentifier, so setIdentifier must be called first, and it replaces any earlier entry for that
 * title. getByTitle gives null for an unknown title.
 */
package whatsApp.auto.reply;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps the newest WearableReplyData of each chat, under its title, until a reply needs its action.
 */
public class NotificationStore
{
    private static final NotificationStore instance = new NotificationStore();
    private final Map<String, WearableReplyData> entries = new HashMap<>();

    public static NotificationStore getInstance()
    {
        return instance;
    }

    public void put(WearableReplyData replyData)
    {
        entries.put(replyData.getIdentifier(), replyData);
    }

    public WearableReplyData getByTitle(String title)
    {
        return entries.get(title);
    }
}
