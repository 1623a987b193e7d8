/*
 * Shows an intro slide that asks the user to grant notification-listener access, and keeps the
 * user on that slide until access exists. onCreateView builds the checker and wires two controls:
 * the grant button opens the system notification-listener settings, and the info icon opens an
 * anchored tip dialog. Each time the fragment resumes, including on return from settings, it
 * re-checks access and swaps the grant overlay for the already-granted text. The intro host asks
 * isPolicyRespected before moving on and calls onUserIllegallyRequestedNextPage when the check
 * fails.
 */
package whatsApp.auto.reply;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.github.paolorotolo.appintro.ISlidePolicy;
import com.michael.easydialog.EasyDialog;

public class NotificationPermissionsFragment extends Fragment implements ISlidePolicy {
    private TextView alreadyGrantedText; // text to display when parmissions are already granted
    private Button grantButton; // button for granting permissions
    private ImageView infoImage; // image for info alert dialog. Click to see more about the permissions
    /**
     * Created in onCreateView, so onResume and isPolicyRespected rely on the view having been
     * created first.
     */
    private PermissionsChecker permissionsChecker; // checks for read notification access
    private RelativeLayout overlayLayout; // the layout with all the grant stuff on it

    public NotificationPermissionsFragment() {}

    public static NotificationPermissionsFragment newInstance() {
        return new NotificationPermissionsFragment();
    }

    /**
     * open the android settings for granting {@link android.provider.Settings#ACTION_NOTIFICATION_LISTENER_SETTINGS}
     */
    void openNotificationSettings() {
        Intent intent;
        // Both branches start the same settings screen with request code 15; the result is not
        // read, because onResume re-checks access when the user comes back.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            intent = new Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS);
            startActivityForResult(intent, 15);
        } else {
            intent = new Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS);
            startActivityForResult(intent, 15);
        }
    }

    void showInfoDialog() {
        // get the view and assign view stuff
        View view = getActivity().getLayoutInflater().inflate(R.layout.tips_info, null);

        TextView infoText = view.findViewById(R.id.tvInfoText);
        infoText.setText(getString(R.string.permissions_info));


        // Anchored under infoImage, the tip slides and fades in over 1000 ms and out over 500 ms,
        // and a tap outside closes it.
        EasyDialog infoDialog = new EasyDialog(getActivity())
                .setLayout(view)
                .setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.background_color_black))
                .setGravity(EasyDialog.GRAVITY_BOTTOM)
                .setLocationByAttachedView(infoImage)
                .setAnimationTranslationShow(1, 1000, -600f, 100f, -50f, 50f, 0f)
                .setAnimationAlphaShow(1000, 0.3f, 1.0f)
                .setAnimationTranslationDismiss(1, 500, -50f, 800f)
                .setAnimationAlphaDismiss(500, 1.0f, 0f)
                .setMatchParent(false)
                .setTouchOutsideDismiss(true)
                .setMarginLeftAndRight(24, 24);
        infoDialog.show();
    }

    @Override
    public void onUserIllegallyRequestedNextPage() {
        Toast.makeText(getActivity(), "Please you should grant \"Read Notification Permission\"", Toast.LENGTH_LONG).show();
    }

    @Override
    public boolean isPolicyRespected() {
        // Returning false keeps the user on this slide; the check reads the system setting live,
        // so granting in settings and coming back is enough to pass.
        return permissionsChecker.isNotificationListenerEnabled();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.permission_slide, container, false);

        // Built here rather than in the constructor because the fragment has no activity until it
        // is attached.
        permissionsChecker = new PermissionsChecker(getActivity());

        // assign views
        grantButton = view.findViewById(R.id.btGrantReadNotifications);
        infoImage = view.findViewById(R.id.ivReadNotificationsInfo);
        overlayLayout = view.findViewById(R.id.overlayGrantStuff);
        alreadyGrantedText = view.findViewById(R.id.tvAlreadyGranted);

        grantButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openNotificationSettings();
            }
        });

        infoImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showInfoDialog();
            }
        });
        return view;
    }

    /**
     * Change the ui visibility so that the user knows of the status of the permissions
     */
    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so the overlay reflects a grant or revoke made in system settings
        // while the fragment was paused; when access is granted the grant controls are hidden and
        // only the confirmation text shows.
        boolean granted = permissionsChecker.isNotificationListenerEnabled();
        if(granted){
            overlayLayout.setVisibility(View.GONE);
            alreadyGrantedText.setVisibility(View.VISIBLE);
        }else {
            overlayLayout.setVisibility(View.VISIBLE);
            alreadyGrantedText.setVisibility(View.GONE);

        }
    }

}
