package whatsApp.auto.reply;

import android.content.Context;
import android.provider.Settings;

/**
 * Wrapper to check for permissions
 */
public class PermissionsChecker {
    /**
     * This is the application context, so the checker never holds on to an activity.
     */
    private Context context;
    PermissionsChecker(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * is Notification Listener Service enabled.
     * Verify if the notification listener service is enabled.
     *
     * @return True if enabled, false otherwise.
     */
    boolean isNotificationListenerEnabled() {
        String pkgName = context.getPackageName();
        // This is the secure setting listing enabled notification listeners. It is null when none
        // was ever enabled, and that case counts as not granted.
        final String flat = Settings.Secure.getString(context.getContentResolver(),
                "enabled_notification_listeners");
        if (flat != null) {
            return flat.contains(pkgName);
        }
        return false;
    }


}
