/*
 * Helpers shared by the Robolectric tests. setAccess stands in for the user toggling the app in
 * the system settings. tipText reads the message of the most recent tip dialog.
 */
package whatsApp.auto.reply;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.provider.Settings;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertTrue;

/** Test helper: notification access as the system settings keep it, and the tip on screen. */
final class Host {
    static void setAccess(boolean granted) {
        Context context = RuntimeEnvironment.getApplication();
        // Granting stores the flattened ReplyNotificationService component under
        // enabled_notification_listeners, and refusing stores null, which removes every listener
        // from that setting.
        Settings.Secure.putString(context.getContentResolver(), "enabled_notification_listeners",
                granted ? new ComponentName(context, ReplyNotificationService.class).flattenToString() : null);
    }

    static String tipText() {
        Dialog tip = ShadowDialog.getLatestDialog();
        // Fails the test unless the latest dialog is still showing, so a tip that closed at once
        // cannot pass.
        assertTrue(tip.isShowing());
        return ((TextView) tip.findViewById(R.id.tvInfoText)).getText().toString();
    }
}
