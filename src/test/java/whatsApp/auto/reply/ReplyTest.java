/*
 * Robolectric tests of the auto-reply path. A notification from the com.whatsapp package, posted
 * to ReplyNotificationService, is stored in NotificationStore under a chat title, and the title is
 * sent as a local "Msg" broadcast that Mimos answers through the stored remote input. Sent answers
 * are found as broadcasts with action reply. The private and group gates are the timer and
 * timerGroup flags, which close after a reply and which the two timer services set back to true
 * after their delays.
 */
package whatsApp.auto.reply;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Process;
import android.service.notification.StatusBarNotification;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.RemoteInput;
import android.support.v4.content.LocalBroadcastManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ReplyTest {
    /**
     * The reply sent while YourReply has never been saved.
     */
    private static final String REPLY = "Hi there, I am busy right now ...";
    /**
     * Titles from the "Msg" broadcast, in arrival order.
     */
    private final List<String> titles = new ArrayList<>();
    private Mimos mimos;
    private SharedPreferences preferences;
    private ReplyNotificationService service;

    @Before
    public void openMimos() {
        // The manager is a static singleton: drop the receivers of earlier tests' screens.
        ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
        Host.setAccess(true);
        mimos = Robolectric.buildActivity(Mimos.class).setup().get();
        preferences = mimos.getSharedPreferences("Preferences", Context.MODE_PRIVATE);
        // setupService creates the listener so onNotificationPosted can be called directly,
        // without the system binding to it.
        service = Robolectric.setupService(ReplyNotificationService.class);
        // Registered alongside Mimos's own receiver, so it records every title that Mimos is asked
        // to answer.
        LocalBroadcastManager.getInstance(mimos).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                titles.add(intent.getStringExtra("title"));
            }
        }, new IntentFilter("Msg"));
    }

    /** Posts a notification whose wearable extender holds a reply action, then any others, as WhatsApp does. */
    private void post(String app, String ticker, String line, NotificationCompat.Action... others) {
        // The reply action fires a broadcast with action reply, which is how replies() finds each
        // answer sent.
        PendingIntent reply = PendingIntent.getBroadcast(mimos, 0, new Intent("reply"), 0);
        NotificationCompat.Action action = new NotificationCompat.Action.Builder(0, "Reply", reply)
                .addRemoteInput(new RemoteInput.Builder("text").build()).build();
        // The line "name: text" gives the sender and the ticker "name @ group" gives a group; a
        // line without a sender falls back to the content title Chat.
        Notification notification = new NotificationCompat.Builder(mimos)
                .setContentTitle("Chat")
                .setTicker(ticker)
                .setStyle(new NotificationCompat.InboxStyle().addLine(line))
                .extend(new NotificationCompat.WearableExtender().addAction(action).addActions(Arrays.asList(others)))
                .build();
        // The package argument decides whether the service acts: com.whatsapp is handled and
        // com.other is ignored.
        service.onNotificationPosted(new StatusBarNotification(app, app, 1, null, 0, 0, notification,
                Process.myUserHandle(), null, 0));
        // Idle so the local broadcast, and any reply Mimos sends, run before the caller checks.
        ShadowLooper.idleMainLooper();
    }

    private List<String> replies() {
        List<String> texts = new ArrayList<>();
        // Every broadcast sent so far is scanned, so the list grows across a test; each answer is
        // read back from the RemoteInput result under key text.
        for (Intent intent : shadowOf(mimos.getApplication()).getBroadcastIntents()) {
            if ("reply".equals(intent.getAction())) {
                texts.add(RemoteInput.getResultsFromIntent(intent).getCharSequence("text").toString());
            }
        }
        return texts;
    }

    private boolean started(Class<?> service) {
        for (Intent intent : shadowOf(mimos.getApplication()).getAllStartedServices()) {
            if (intent.getComponent().getClassName().equals(service.getName())) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void captureStoresTheChatAndBroadcastsItsTitle() {
        // Ann comes from the "Ann: hello" line, and the stored entry's first input is the reply
        // action's, key text.
        post("com.whatsapp", "Ann: hello", "Ann: hello");
        assertEquals(Collections.singletonList("Ann"), titles);
        assertEquals("text", NotificationStore.getInstance().getByTitle("Ann").getRemoteInputs()[0].getResultKey());
    }

    @Test
    public void titleComesFromTheGroupTheLineOrTheNotification() {
        // "Sam @ Family" gives Family, a line with no sender gives Chat, and com.other gives
        // nothing and stores nothing.
        post("com.whatsapp", "Sam @ Family", "Sam: hi");
        post("com.whatsapp", "Lee: hi", "no sender here");
        post("com.other", "Kim: hi", "Kim: hi");
        assertEquals(Arrays.asList("Family", "Chat"), titles);
        assertNull(NotificationStore.getInstance().getByTitle("Kim"));
    }

    @Test
    public void privateMessageGetsTheReplyOncePerWait() {
        // The extra action has no remote input, so WearableReplyData skips it and the reply still
        // goes through the first action.
        PendingIntent read = PendingIntent.getBroadcast(mimos, 1, new Intent("read"), 0);
        post("com.whatsapp", "Ann: hello", "Ann: hello",
                new NotificationCompat.Action.Builder(0, "Mark as read", read).build());
        assertEquals(Collections.singletonList(REPLY), replies());
        // After one reply the private gate closes and NotificationListenerTimer is started to
        // reopen it.
        assertFalse(preferences.getBoolean("timer", true));
        assertTrue(started(NotificationListenerTimer.class));
        post("com.whatsapp", "Ann: again", "Ann: again");
        // A second message inside the wait gets no answer, so the count stays at 1.
        assertEquals(1, replies().size());
    }

    @Test
    public void timerReopensThePrivateGateAfterItsDelay() {
        // With a 20 s delay the service posts 20 × 1000 ms: nothing has happened at 19 s, and
        // timer is true at 20 s.
        preferences.edit().putInt("timeselected", 20).putBoolean("timer", false).apply();
        Robolectric.buildService(NotificationListenerTimer.class).create().startCommand(0, 1);
        ShadowLooper.idleMainLooper(19, TimeUnit.SECONDS);
        assertFalse(preferences.getBoolean("timer", false));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(preferences.getBoolean("timer", false));
        // With the gate open again, the answer uses the saved YourReply text instead of the
        // default.
        preferences.edit().putString("YourReply", "Back soon").apply();
        post("com.whatsapp", "Ann: hello", "Ann: hello");
        assertEquals(Collections.singletonList("Back soon"), replies());
    }

    @Test
    public void groupMessageUsesTheGroupGateItsTimerAndTheCheckbox() {
        // A group message closes only timerGroup, leaves the private timer true and starts
        // TimeServiceGroup.
        post("com.whatsapp", "Sam @ Family", "Sam: hi");
        assertEquals(Collections.singletonList(REPLY), replies());
        assertFalse(preferences.getBoolean("timerGroup", true));
        assertTrue(preferences.getBoolean("timer", true));
        assertTrue(started(TimeServiceGroup.class));

        // TimeServiceGroup reopens the group gate after timegroupselected seconds, here 60.
        preferences.edit().putInt("timegroupselected", 60).apply();
        Robolectric.buildService(TimeServiceGroup.class).create().startCommand(0, 1);
        ShadowLooper.idleMainLooper(60, TimeUnit.SECONDS);
        assertTrue(preferences.getBoolean("timerGroup", false));
        // With GroupChecked false a group message gets no answer even though the gate is open.
        preferences.edit().putBoolean("GroupChecked", false).apply();
        post("com.whatsapp", "Sam @ Family", "Sam: hi");
        assertEquals(1, replies().size());
    }

    @Test
    public void rotatedScreenLeavesTheRepliesToItsSuccessor() {
        ActivityController<Mimos> screen = Robolectric.buildActivity(Mimos.class).setup();
        Map<?, ?> receivers = ReflectionHelpers.getField(LocalBroadcastManager.getInstance(mimos), "mReceivers");
        // The receiver count must be the same after rotation, so the recreated screen replaces the
        // old one's registration instead of adding to it.
        int before = receivers.size();
        Configuration landscape = new Configuration(mimos.getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        screen.configurationChange(landscape);
        assertEquals(before, receivers.size());
        post("com.whatsapp", "Ann: hello", "Ann: hello");
        assertEquals(Collections.singletonList(REPLY), replies());
    }

    @Test
    public void noReplyWithTheSwitchOffWithoutTickerOrWithoutEntry() {
        // These are three cases with no answer: the switch off, a null ticker, and a title with no
        // stored entry. Only async_send_chat for the missing entry closes the private gate, so
        // timer stays true until then.
        preferences.edit().putBoolean("Notification", false).apply();
        post("com.whatsapp", "Ann: hello", "Ann: hello");
        preferences.edit().putBoolean("Notification", true).apply();
        post("com.whatsapp", null, "Ann: hello");
        assertTrue(preferences.getBoolean("timer", true));
        mimos.async_send_chat("Nobody");
        assertEquals(0, replies().size());
        assertFalse(preferences.getBoolean("timer", true));
    }
}
