/*
 * Main screen that holds the auto-reply settings in the "Preferences" file and answers incoming
 * messages. ReplyNotificationService stores each caught notification in NotificationStore and
 * sends a local "Msg" broadcast with its title and ticker. NotificationReceiver picks that up,
 * treats a ticker containing "@" as a group, and calls async_send_chat or async_send_chat_group,
 * which send the saved reply through ReplySender once per flag. The switch, checkbox and seek bars
 * write the preferences that gate this path, and updateNotification mirrors the on/off switch as
 * an ongoing notification.
 */
package whatsApp.auto.reply;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.NativeExpressAdView;
import com.michael.easydialog.EasyDialog;

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar;

public class Mimos extends AppCompatActivity
{
    /**
     * Registered in onCreate for local "Msg" broadcasts; onDestroy unregisters this same object.
     */
    private BroadcastReceiver receiver = new NotificationReceiver();
    Toolbar toolbar;
    /**
     * Same getInstance() store that ReplyNotificationService fills; entries are looked up here by
     * the title the broadcast carries.
     */
    private NotificationStore notificationStore = NotificationStore.getInstance();

    TextView replyTextView;

    /**
     * Opened by the same name and mode as in ReplyNotificationService; keys used here are timer,
     * timerGroup, YourReply, GroupChecked, timegroupselected, timeselected, Notification and
     * firstrun.
     */
    SharedPreferences preferences;

    DiscreteSeekBar seekBar;

    DiscreteSeekBar groupSeekBar;

    RelativeLayout infoReplyTextLayout;

    RelativeLayout infoReplyTextLayoutTwo;

    ImageView infoReplyImage;

    ImageView infoTimeImage;

    SwitchCompat toggleSwitch;

    CheckBox groupCheckBox;

    /**
     * Overwritten by each received broadcast, so these hold only the latest message's values.
     */
    String lastTitle;

    String lastTicker;

    String senderName;

    private static String sampleKey = "EXAMPLE";

    NativeExpressAdView adView;

    NotificationManager notificationManager;

    NotificationCompat.Builder notificationBuilder;

    /**
     * Replaced with a new ad object on each switch toggle and on first run; showInterstitial reads
     * whichever ad was assigned last.
     */
    InterstitialAd interstitialAd ;

    private PermissionsChecker permissionsChecker;

    /**
     * Called from each ad's onAdLoaded; the isLoaded check means nothing is shown if the ad now in
     * the field is not ready, for example when a newer ad replaced it before loading.
     */
    private void showInterstitial()
    {
        if (interstitialAd.isLoaded())
        {
            interstitialAd.show();
          }

    }

    /**
     * Sends the saved reply to the chat stored under title, at most once per "timer" flag. The
     * flag defaults to true and is cleared after the attempt whether it worked or not. This class
     * never sets it back to true, so later messages are skipped until something else does.
     * NotificationListenerTimer is started after the flag is cleared.
     */
    public void async_send_chat(String title) 

    {
        if (preferences.getBoolean("timer", true))
        {
            Log.d("Error", title);
            WearableReplyData replyData = notificationStore.getByTitle(title);

            ReplySender replySender = new ReplySender(this);

            // A missing entry short-circuits, so sendReply is not called and only the error is
            // logged; sendReply looks the same title up again itself.
            if (replyData == null || !replySender.sendReply(title,
                    preferences.getString("YourReply", "Hi there, I am busy right now ..."))) {
                Log.d("Error", "Occured");
            }

            // Cleared even when sending failed, so a failed attempt still uses up the turn.
            preferences.edit().putBoolean("timer", false).apply();

            startService(new Intent(Mimos.this, NotificationListenerTimer.class ));

        }
    }

    /**
     * Group counterpart of async_send_chat with its own "timerGroup" flag and TimeServiceGroup
     * service, so a group reply does not use up the single-chat turn or the other way round. In
     * ReplyNotificationService, a group message that has text lines gets the part of the ticker
     * after "@" as its title.
     */
    public void async_send_chat_group(String title)

    {
        Log.d("Error", title);

        if (preferences.getBoolean("timerGroup", true))
        {

            WearableReplyData replyData = notificationStore.getByTitle(title);

            ReplySender replySender = new ReplySender(this);

            if (replyData == null || !replySender.sendReply(title,
                    preferences.getString("YourReply", "Hi there, I am busy right now ..."))) {
                Log.d("Error", "Occured");
            }

            preferences.edit().putBoolean("timerGroup", false).apply();

            startService(new Intent(Mimos.this, TimeServiceGroup.class));

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Must exist before onResume, which uses it to send the user back to IntroActivity when
        // listener access is gone.
        permissionsChecker = new PermissionsChecker(this);

        preferences = getSharedPreferences("Preferences", MODE_PRIVATE);

        startService(new Intent(this, ReplyNotificationService.class));

        /*
        * Group Checked
        * */

        groupCheckBox  = findViewById(R.id.mySwitchGroup);
        // Group replies default to on while the key has never been written; itemClicked stores the
        // user's later choice.
        boolean result = preferences.getBoolean("GroupChecked", true);

        groupCheckBox.setChecked(result);

        groupSeekBar = findViewById(R.id.seekBarGroup);

        int progressGroup = groupSeekBar.getProgress();

        final TextView groupValueTextView = findViewById(R.id.seekBarValueGroup);

        // The bar's progress from the layout is the default until a value has been saved.
        int progressGroupValueTemp = preferences.getInt("timegroupselected", progressGroup);

        // The label shows the seconds as minutes:seconds. For example, 90 gives "1:30" and 125
        // gives "2:05".
        String progressGroupValueFormated = String.format("%d:%02d", progressGroupValueTemp / 60, progressGroupValueTemp % 60);

        groupValueTextView.setText(progressGroupValueFormated);

        // Restored before the listener is attached, so this does not call onProgressChanged or
        // write the preference back.
        groupSeekBar.setProgress(preferences.getInt("timegroupselected", progressGroup));

        groupSeekBar.setOnProgressChangeListener(new DiscreteSeekBar.OnProgressChangeListener() {

            @Override
            public void onProgressChanged(DiscreteSeekBar dsb, int value, boolean fromUser) {

                String progressGroupValueFormated = String.format("%d:%02d", value / 60, value % 60);
                groupValueTextView.setText(progressGroupValueFormated); //set the text here
                // Saved on every step of a drag, not only when the touch ends, so the stored value
                // matches the label.
                preferences.edit().putInt("timegroupselected", value).apply();
            }

            @Override
            public void onStartTrackingTouch(DiscreteSeekBar dsb) {

            }

            @Override
            public void onStopTrackingTouch(DiscreteSeekBar dsb) {

            }
        });

       /* End of Group Checked */


        seekBar = findViewById(R.id.seekBar);
        int progress = seekBar.getProgress();

        final TextView valueTextView = findViewById(R.id.seekBarValue);
        // Shown as the bare number, unlike the group bar's minutes:seconds label.
        valueTextView.setText(String.valueOf(preferences.getInt("timeselected", progress)));

        seekBar.setProgress(preferences.getInt("timeselected", progress));

        seekBar.setOnProgressChangeListener(new DiscreteSeekBar.OnProgressChangeListener() {
            @Override
            public void onProgressChanged(DiscreteSeekBar dsb, int value, boolean fromUser) {

                valueTextView.setText(String.valueOf(value)); //set the text here
                preferences.edit().putInt("timeselected", value).apply();
            }

            @Override
            public void onStartTrackingTouch(DiscreteSeekBar dsb) {

            }

            @Override
            public void onStopTrackingTouch(DiscreteSeekBar dsb) {

            }
        });

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Same default text the senders use when nothing is saved, so the screen shows what would
        // be sent.
        String reply = preferences.getString("YourReply", "Hi there, I am busy right now ...");
        replyTextView = findViewById(R.id.yourReplyText);

        replyTextView.setText(reply);

        RelativeLayout relative = findViewById(R.id.innerContainer);

        toggleSwitch = findViewById(R.id.mySwitch);


        infoReplyTextLayout = findViewById(R.id.infoReplyTextLayout);

        infoReplyTextLayoutTwo = findViewById(R.id.infoReplyTextLayoutTwo);


        infoReplyImage = findViewById(R.id.infoReplyText);

        infoTimeImage = findViewById(R.id.infoTime);

        // Tip for the second info row; it is anchored to the time info icon, not to this row's own
        // image.
        infoReplyTextLayoutTwo.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                View content = getLayoutInflater().inflate(R.layout.tips_info, null);

                TextView textView = content.findViewById(R.id.tvInfoText);
                textView.setText(getString(R.string.Reply_text_info_two));

                EasyDialog dialog = new EasyDialog(Mimos.this);
                dialog.setLayout(content)
                        .setBackgroundColor(ContextCompat.getColor(Mimos.this, R.color.colorAccent))
                        .setGravity(EasyDialog.GRAVITY_BOTTOM)
                        .setLocationByAttachedView(infoTimeImage)
                        .setAnimationTranslationShow(1, 1000, -600, 100, -50, 50, 0)
                        .setAnimationAlphaShow(1000, 0.3f, 1.0f)
                        .setAnimationTranslationDismiss(1, 500, -50, 800)
                        .setAnimationAlphaDismiss(500, 1.0f, 0.0f)
                        .setMatchParent(false)
                        .setTouchOutsideDismiss(true)
                        .setMarginLeftAndRight(24, 24)
                        .show();
            }
        });
            // Tip for the reply text row, anchored to its info image; layout and animations match
            // the other tip, and only the text and anchor differ.
            infoReplyTextLayout.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    View content = getLayoutInflater().inflate(R.layout.tips_info, null);

                    TextView textView = content.findViewById(R.id.tvInfoText);
                    textView.setText(getString(R.string.Reply_text_info));

                    EasyDialog dialog = new EasyDialog(Mimos.this);
                    dialog.setLayout(content)
                            .setBackgroundColor(ContextCompat.getColor(Mimos.this, R.color.colorAccent))
                            .setGravity(EasyDialog.GRAVITY_BOTTOM)
                            .setLocationByAttachedView(infoReplyImage)
                            .setAnimationTranslationShow(1, 1000, -600, 100, -50, 50, 0)
                            .setAnimationAlphaShow(1000, 0.3f, 1.0f)
                            .setAnimationTranslationDismiss(1, 500, -50, 800)
                            .setAnimationAlphaDismiss(500, 1.0f, 0.0f)
                            .setMatchParent(false)
                            .setTouchOutsideDismiss(true)
                            .setMarginLeftAndRight(24, 24)
                            .show();
                }
            });

        // Tapping the reply area opens the editor that changes YourReply.
        relative.setOnClickListener(new View.OnClickListener() 

        {
            @Override
            public void onClick(View v)
            {
                showDialog();
            }
        });


        // Defaults to on, matching the default that NotificationReceiver and updateNotification
        // use for the same key.
        toggleSwitch.setChecked(preferences.getBoolean("Notification", true));

        toggleSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)

            {
                if (isChecked) {

                    Toast.makeText(Mimos.this, "Auto-Reply is currently ON", Toast.LENGTH_SHORT).show();
                    preferences.edit().putBoolean("Notification", true).apply();
                    // Re-applies the value just saved; it equals isChecked, so the switch state
                    // does not change.
                    toggleSwitch.setChecked(preferences.getBoolean("Notification", true));

                    // Each toggle, on or off, loads a new full-screen ad and shows it once it
                    // arrives.
                    interstitialAd = new InterstitialAd(Mimos.this);
                    interstitialAd.setAdUnitId(getString(R.string.interstitial_full_screen));

                    interstitialAd.loadAd(new AdRequest.Builder().build());

                    interstitialAd.setAdListener(new AdListener() {

                        public void onAdLoaded()

                        {
                                showInterstitial();
                        }
                    });

                }

                else {

                    Toast.makeText(Mimos.this, "Auto-Reply is currently OFF", Toast.LENGTH_SHORT).show();
                    preferences.edit().putBoolean("Notification", false).apply();

                    toggleSwitch.setChecked(preferences.getBoolean("Notification", false));

                    interstitialAd = new InterstitialAd(Mimos.this);
                    interstitialAd.setAdUnitId(getString(R.string.interstitial_full_screen));

                    interstitialAd.loadAd(new AdRequest.Builder().build());

                    interstitialAd.setAdListener(new AdListener() {

                        public void onAdLoaded()

                        {
                            showInterstitial();
                        }
                    });
                }
            }
        });


        adView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        adView.loadAd(adRequest);



        // The flag is cleared right after the ad is queued, so this ad is requested on the first
        // create only, even if it never loads.
        if (preferences.getBoolean("firstrun", true))
        {

            interstitialAd = new InterstitialAd(Mimos.this);
            interstitialAd.setAdUnitId(getString(R.string.interstitial_full_screen));

            interstitialAd.loadAd(new AdRequest.Builder().build());

            interstitialAd.setAdListener(new AdListener() {

                public void onAdLoaded()

                {
                    showInterstitial();
                }
            });

            preferences.edit().putBoolean("firstrun", false).apply();
        }



        // Listens only for the local "Msg" action that ReplyNotificationService sends.
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, new IntentFilter("Msg"));

    }

    /**
     * Copies the checkbox state into GroupChecked, which NotificationReceiver also requires
     * (default true) before any group reply.
     */
    public void itemClicked(View v)
    {

        if(((CheckBox)v).isChecked())
        {
            preferences.edit().putBoolean("GroupChecked", true).apply();

        }

        else {

            preferences.edit().putBoolean("GroupChecked", false).apply();
        }
    }

    /**
     * Dialog with an EditText and a counter label; Set stores non-empty text in YourReply and in
     * the visible reply view.
     */
    public void showDialog()

    {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        LayoutInflater inflater = getLayoutInflater();
        View layout = inflater.inflate(R.layout.custom_dialog, null);
          
        builder.setView(layout);

        final EditText et = layout.findViewById(R.id.edit1);
        final TextView view = layout.findViewById(R.id.mTextView);
        // Read once, before any typing, so each update starts from the layout's original label and
        // not from an already rewritten one.
        final String template = view.getText().toString();

        et.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String temp = template.substring(0, template.indexOf("/") - 1) + String.valueOf(s.length())+ template.substring(1, template.length());
                view.setText(temp);
            }

            @Override
            public void beforeTextChanged(CharSequence s,
                                          int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        builder.setPositiveButton("Set", new DialogInterface.OnClickListener() 
                                      {
            public void onClick(DialogInterface dialog, int whichButton)
            {

                            // Empty input only shows a warning; neither the preference nor the
                            // visible text changes, so the previous reply stays in use.
                            if (et.getText().toString().equals(""))
                            {
                                Toast.makeText(Mimos.this, "You Cannot send Empty Text", Toast.LENGTH_LONG).show();

                            }
                            else
                            {
                         replyTextView.setText(et.getText().toString());

                        /* Saving in Sharedpreferences */

                        preferences.edit().putString("YourReply", et.getText().toString()).apply();

                        dialog.dismiss();
                            }
                        }
                    }
        );

        builder.create().show();
    }


    /**
     * Posts ongoing notification 12 while "Notification" is true and cancels that id otherwise. It
     * is called from onResume, onPause and onDestroy, so the reminder follows the switch each time
     * the screen appears or goes.
     */
    private void updateNotification(Context context)
    {

        if(preferences.getBoolean("Notification", true))
        {
            notificationBuilder =
                    new NotificationCompat.Builder(this)
                            .setSmallIcon(R.mipmap.ic_launcher)
                            .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher))
                            .setContentTitle("WhatReply is On")
                            .setContentText("Just a Reminder")
                            .setAutoCancel(false)
                            .setOngoing(true);

            Intent resultIntent = new Intent(this, Mimos.class);

            // Tapping the reminder opens Mimos, with any parent activities declared for it placed
            // beneath it.
            TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);

            stackBuilder.addParentStack(Mimos.class);
            stackBuilder.addNextIntent(resultIntent);

            PendingIntent resultPendingIntent =
                    stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);

            notificationBuilder.getNotification().flags |= Notification.FLAG_NO_CLEAR | Notification.FLAG_ONGOING_EVENT;

            notificationBuilder.setContentIntent(resultPendingIntent);

            notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

            // Uses the same id 12 as the cancel below, so posting again replaces the reminder
            // instead of adding another.
            notificationManager.notify(12, notificationBuilder.build());
        }

        else
        {
            notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.cancel(12);

        }
    }

    @Override
    public void onResume()
    {
        super.onResume();

        updateNotification(Mimos.this);
        startService(new Intent(this, ReplyNotificationService.class));

        if (adView != null) {
            adView.resume();
        }

        // Access can be revoked in system settings while the app is away, and without it the
        // listener gets no notifications; the intro asks again and hands back to this screen once
        // access is granted.
        if(!permissionsChecker.isNotificationListenerEnabled())
        {
            startActivity(new Intent(Mimos.this, IntroActivity.class));
        }

    }

    @Override
    public void onPause()
    {
        super.onPause();
        // Refreshing on leave means a switch change made on this screen reaches the notification
        // shade right away.
        updateNotification(Mimos.this);

        if (adView != null) {
            adView.pause();
        }
    }


    @Override
    public void onDestroy()
    {
        super.onDestroy();
        updateNotification(Mimos.this);

        // A rotated screen leaves the replies to the one that replaces it. Otherwise the receiver
        // stays, so replies go on after the screen closes, as the reminder says.
        if (isChangingConfigurations()) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
        }

        if (adView != null) {
            adView.destroy();
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        // Runs before each showing of the menu, so it clears first; otherwise the items would be
        // added again each time.
        menu.clear();
        getMenuInflater().inflate(R.menu.option_menu, menu);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())

        {

            case R.id.action_share:

                // Shares a plain-text link to this app's store page, built from the package name.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT,
                        "https://play.google.com/store/apps/details?id="+ getPackageName());
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "WhatReply"));
            break;


            case R.id.action_rate:

                // The market: scheme needs a store app; when none can handle it, the caught
                // ActivityNotFoundException opens the same page over http in a browser instead.
                Uri uri = Uri.parse("market://details?id=" + getPackageName());
                Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                        Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
                        Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                try {
                    startActivity(goToMarket);
                } catch (ActivityNotFoundException e) {
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName())));
                }
               break;

            default:
                // Unknown items go to the base class; the two handled cases break out to return
                // true.
                return super.onOptionsItemSelected(item);
        }
        return true;
    }



    /**
     * Handles each local "Msg" broadcast. The ticker from ReplyNotificationService is never null
     * but is empty when the notification had no ticker text, and an empty ticker triggers no
     * reply. A ticker with "@" counts as a group and also needs GroupChecked; otherwise it is a
     * single chat. Both paths need Notification on.
     */
    class NotificationReceiver extends BroadcastReceiver

    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            lastTitle = intent.getStringExtra("title");
            lastTicker = intent.getStringExtra("ticker");

            // The two conditions exclude each other: for example a ticker "Ann: hi" takes this
            // branch and "Ann @ Team: hi" takes the group branch below.
            if(!lastTicker.equals("") && !lastTicker.contains("@"))
            {
                senderName = lastTitle;

                if(preferences.getBoolean("Notification",true))
                    async_send_chat(senderName);
            }
            if(!lastTicker.equals("") && lastTicker.contains("@"))
            {
                senderName = lastTitle;

                if(preferences.getBoolean("Notification",true) && preferences.getBoolean("GroupChecked", true))
                    async_send_chat_group(senderName);
            }
        }
    }
}
