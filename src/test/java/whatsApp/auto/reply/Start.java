/*
 * A runner, not a check. It follows the chain of activities that starts from the launcher intent,
 * creating each one and running the rest of its lifecycle only if it did not finish during create.
 * It idles the main looper and reads the next started intent, and stops when an activity starts
 * nothing more. It then walks the last screen's view tree and prints the visible texts depth
 * first.
 */
package whatsApp.auto.reply;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start, not a test: `mvn -q test -Dtest=Start` launches the app's launcher activity as a phone
 * does, follows the activities it starts and prints the screen it ends on. With -Dgranted=true the
 * app's listener is first enabled in the secure settings, as the user does in the system settings.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Boolean.getBoolean reads the granted system property and is false when the property is
        // unset.
        Host.setAccess(Boolean.getBoolean("granted"));
        // Null when the package declares no launcher activity, in which case the loop does not
        // run.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Activity activity = null;
        while (intent != null) {
            // asSubclass throws ClassCastException if the started component is not an Activity.
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).create();
            // As on a phone, an activity that finishes in onCreate goes no further.
            if (!controller.get().isFinishing()) {
                controller.start().postCreate(null).resume().visible();
            }
            activity = controller.get();
            // Idling runs posted work, such as a start delayed by a handler, so it is recorded
            // before the next intent is read.
            shadowOf(activity.getMainLooper()).idle();
            // getNextStartedActivity removes the intent it returns; null ends the loop and leaves
            // the last activity as the final screen.
            intent = shadowOf(activity).getNextStartedActivity();
        }
        System.out.println("Screen: " + activity.getClass().getName());
        print(activity.getWindow().getDecorView());
    }

    private static void print(View view) {
        // A view that is hidden or has no area on screen is skipped together with all its
        // children.
        if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) {
            return;
        }
        // Only non-empty texts are printed, each indented by two spaces.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
