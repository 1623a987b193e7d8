/*
 * Robolectric tests of the Mimos main screen with notification access granted. They cover the
 * reply dialog, the two delay seek bars, the group checkbox, the on/off switch with its reminder
 * notification, the tip rows, the toolbar menu, the return to the intro when access is lost, the
 * first-run flag and ReplyAdapter's rows. Each test opens a freshly set-up activity and reads the
 * same "Preferences" store that the activity writes. A value saved by one screen is checked for
 * restoring by building a second screen.
 */
package whatsApp.auto.reply;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MimosTest {
    /**
     * Filled before every test; the controller is kept so tests can pause and resume the same
     * activity.
     */
    private ActivityController<Mimos> controller;
    private Mimos mimos;
    private SharedPreferences preferences;

    @Before
    public void openMimos() {
        // Access is granted first, because a Mimos resumed without access leaves for the intro.
        Host.setAccess(true);
        controller = Robolectric.buildActivity(Mimos.class).setup();
        mimos = controller.get();
        preferences = mimos.getSharedPreferences("Preferences", Context.MODE_PRIVATE);
    }

    private static String text(Mimos activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Clicking innerContainer opens the reply dialog, and the latest dialog is taken to be that
     * dialog. Only edit1 is filled, and the caller chooses the button.
     */
    private AlertDialog typeReply(String reply) {
        mimos.findViewById(R.id.innerContainer).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edit1)).setText(reply);
        return dialog;
    }

    @Test
    public void replyDialogCountsAndSetsTheReply() {
        AlertDialog dialog = typeReply("Later");
        // The counter shows typed length over the limit: "Later" has 5 characters, so it reads
        // 5/100.
        assertEquals("5/100", ((TextView) dialog.findViewById(R.id.mTextView)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idle so that work posted by the positive button runs before the label and store are
        // checked.
        ShadowLooper.idleMainLooper();
        assertEquals("Later", text(mimos, R.id.yourReplyText));
        assertEquals("Later", preferences.getString("YourReply", null));
    }

    @Test
    public void emptyReplyIsRefusedAndTheOldOneStays() {
        typeReply("").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("You Cannot send Empty Text", ShadowToast.getTextOfLatestToast());
        // The default reply stays on screen and nothing is written under YourReply, so an empty
        // text never replaces the stored reply.
        assertEquals("Hi there, I am busy right now ...", text(mimos, R.id.yourReplyText));
        assertFalse(preferences.contains("YourReply"));
    }

    @Test
    public void privateDelayIsShownRawSavedAndRestored() {
        // The private bar starts at 10, the same default NotificationListenerTimer uses, and its
        // label shows the raw number of seconds.
        assertEquals("10", text(mimos, R.id.seekBarValue));
        ((DiscreteSeekBar) mimos.findViewById(R.id.seekBar)).setProgress(42);
        assertEquals("42", text(mimos, R.id.seekBarValue));
        // Moving the bar saves at once under timeselected, the key NotificationListenerTimer
        // reads.
        assertEquals(42, preferences.getInt("timeselected", 0));
        // A second activity reads the saved value back into both the label and the bar.
        Mimos again = Robolectric.buildActivity(Mimos.class).setup().get();
        assertEquals("42", text(again, R.id.seekBarValue));
        assertEquals(42, ((DiscreteSeekBar) again.findViewById(R.id.seekBar)).getProgress());
    }

    @Test
    public void groupDelayIsShownAsMinutesAndSecondsSavedAndRestored() {
        // The group label formats seconds as m:ss, so the default 5:00 is 300 seconds.
        assertEquals("5:00", text(mimos, R.id.seekBarValueGroup));
        DiscreteSeekBar bar = (DiscreteSeekBar) mimos.findViewById(R.id.seekBarGroup);
        // 90 s is 1 min 30 s, shown as 1:30, and 125 s becomes 2:05 with the seconds padded to two
        // digits.
        bar.setProgress(90);
        assertEquals("1:30", text(mimos, R.id.seekBarValueGroup));
        bar.setProgress(125);
        assertEquals("2:05", text(mimos, R.id.seekBarValueGroup));
        // The progress is saved under timegroupselected, which TimeServiceGroup reads in
        // ReplyTest.
        assertEquals(125, preferences.getInt("timegroupselected", 0));
        Mimos again = Robolectric.buildActivity(Mimos.class).setup().get();
        assertEquals("2:05", text(again, R.id.seekBarValueGroup));
        assertEquals(125, ((DiscreteSeekBar) again.findViewById(R.id.seekBarGroup)).getProgress());
    }

    @Test
    public void groupCheckboxIsSavedAndRestored() {
        // The checkbox starts checked, and one click unchecks it and stores GroupChecked false.
        assertTrue(((CheckBox) mimos.findViewById(R.id.mySwitchGroup)).isChecked());
        mimos.findViewById(R.id.mySwitchGroup).performClick();
        assertFalse(preferences.getBoolean("GroupChecked", true));
        Mimos again = Robolectric.buildActivity(Mimos.class).setup().get();
        assertFalse(((CheckBox) again.findViewById(R.id.mySwitchGroup)).isChecked());
    }

    @Test
    public void switchSavesItsStateAndTheReminderFollowsIt() {
        NotificationManager manager = (NotificationManager) mimos.getSystemService(Context.NOTIFICATION_SERVICE);
        // The reminder is the notification with id 12, and its content intent opens Mimos.
        Notification reminder = shadowOf(manager).getNotification(12);
        assertEquals(Mimos.class.getName(),
                shadowOf(reminder.contentIntent).getSavedIntent().getComponent().getClassName());

        // Turning the switch off toasts and saves Notification false; after the following pause
        // the reminder is gone.
        mimos.findViewById(R.id.mySwitch).performClick();
        assertEquals("Auto-Reply is currently OFF", ShadowToast.getTextOfLatestToast());
        assertFalse(preferences.getBoolean("Notification", true));
        controller.pause();
        assertNull(shadowOf(manager).getNotification(12));

        // Turning it on again saves true, and the reminder is back after resume.
        mimos.findViewById(R.id.mySwitch).performClick();
        assertEquals("Auto-Reply is currently ON", ShadowToast.getTextOfLatestToast());
        assertTrue(preferences.getBoolean("Notification", false));
        controller.resume();
        assertNotNull(shadowOf(manager).getNotification(12));
    }

    @Test
    public void infoRowsShowTheirTips() {
        // Each info row opens its own tip dialog with a different string.
        mimos.findViewById(R.id.infoReplyTextLayout).performClick();
        assertEquals(mimos.getString(R.string.Reply_text_info), Host.tipText());
        mimos.findViewById(R.id.infoReplyTextLayoutTwo).performClick();
        assertEquals(mimos.getString(R.string.Reply_text_info_two), Host.tipText());
    }

    @Test
    public void menuOpenedTwiceHoldsEachItemOnceAndShareSendsTheStoreLink() {
        Toolbar toolbar = (Toolbar) mimos.findViewById(R.id.toolbar);
        // Opening the overflow twice must not add the items twice, so the toolbar still holds
        // exactly two.
        for (int open = 0; open < 2; open++) {
            toolbar.showOverflowMenu();
            // Idle so the menu is prepared before it is hidden again.
            ShadowLooper.idleMainLooper();
            toolbar.hideOverflowMenu();
        }
        assertEquals(2, toolbar.getMenu().size());
        shadowOf(mimos).clickMenuItem(R.id.action_share);
        Intent chooser = shadowOf(mimos).getNextStartedActivity();
        // The chooser wraps the send intent in EXTRA_INTENT, and that inner intent carries the
        // store link as its text.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=whatsApp.auto.reply",
                send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void rateOpensTheMarketOrElseTheWebListing() {
        // With checkActivities on, starting an intent that nothing resolves throws, so each link
        // opens only once a handler for it is registered.
        shadowOf(mimos.getApplication()).checkActivities(true);
        String web = "http://play.google.com/store/apps/details?id=whatsApp.auto.reply";
        String market = "market://details?id=whatsApp.auto.reply";
        // Only web resolves in the first round, so rate falls back to the web listing. Once market
        // also resolves, market is opened instead.
        for (String link : new String[] {web, market}) {
            ResolveInfo handler = new ResolveInfo();
            handler.activityInfo = new ActivityInfo();
            handler.activityInfo.packageName = "store";
            handler.activityInfo.name = "store.Open";
            shadowOf(mimos.getPackageManager()).addResolveInfoForIntent(
                    new Intent(Intent.ACTION_VIEW, Uri.parse(link)), handler);
            shadowOf(mimos).clickMenuItem(R.id.action_rate);
            assertEquals(link, shadowOf(mimos).getNextStartedActivity().getDataString());
        }
    }

    @Test
    public void resumingWithoutAccessReturnsToTheIntro() {
        // Lost access is noticed on resume, which starts IntroActivity.
        Host.setAccess(false);
        controller.pause().resume();
        assertEquals(IntroActivity.class.getName(),
                shadowOf(mimos).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void launchAdIsTriedOnlyOnTheFirstRun() {
        // The first launch, already run by setup, leaves firstrun false.
        assertFalse(preferences.getBoolean("firstrun", true));
    }

    @Test
    public void adapterBindsNamesIntoRows() {
        // The adapter is built straight from a name list, with a FrameLayout as the parent for
        // inflating one row.
        ReplyAdapter adapter = new ReplyAdapter(mimos, Arrays.asList("Ann", "Bob"));
        ReplyAdapter.ContactViewHolder row = adapter.onCreateViewHolder(new FrameLayout(mimos), 0);
        // Binding position 1 puts the second name, Bob, into the row; every row's button reads
        // Message.
        adapter.onBindViewHolder(row, 1);
        assertEquals(2, adapter.getItemCount());
        assertEquals("Bob", row.nameText.getText().toString());
        assertEquals("Message", row.actionButton.getText().toString());
    }
}
