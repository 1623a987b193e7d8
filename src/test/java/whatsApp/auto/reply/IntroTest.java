/*
 * Robolectric tests of IntroActivity. A first launch without notification access shows the
 * welcome, permission and finish slides, and a launch with access goes straight to Mimos. The
 * permission slide blocks the AppIntro next button until access is granted, and it notices a grant
 * only on resume. Each test drives the lifecycle of the controller in the field itself.
 */
package whatsApp.auto.reply;

import android.provider.Settings;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class IntroTest {
    /**
     * The activity is built but not created, so one test can stop after create while the others
     * run the full setup.
     */
    private final ActivityController<IntroActivity> controller = Robolectric.buildActivity(IntroActivity.class);

    /**
     * Moves to the permission page and returns its live view; the tests rely on getItem(1) handing
     * back the fragment that the pager displays.
     */
    private View permissionSlide() {
        IntroActivity intro = controller.setup().get();
        intro.getPager().setCurrentItem(1);
        // Idling runs the pager's pending work, so the second page's view exists before it is
        // read.
        ShadowLooper.idleMainLooper();
        return ((FragmentPagerAdapter) intro.getPager().getAdapter()).getItem(1).getView();
    }

    @Test
    public void firstLaunchWithoutAccessShowsThreeSlides() {
        FragmentPagerAdapter slides = (FragmentPagerAdapter) controller.setup().get().getPager().getAdapter();
        assertEquals(3, slides.getCount());
        assertTrue(slides.getItem(0) instanceof WelcomeSlide);
        assertTrue(slides.getItem(1) instanceof NotificationPermissionsFragment);
        assertTrue(slides.getItem(2) instanceof FinishSlide);
    }

    @Test
    public void launchWithAccessGoesStraightToMimos() {
        // Access is set before create, so the activity sees it while it is being created and
        // finishes there.
        Host.setAccess(true);
        IntroActivity intro = controller.create().get();
        assertTrue(intro.isFinishing());
        assertEquals(Mimos.class.getName(), shadowOf(intro).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void permissionSlideRefusesNextWithoutAccess() {
        View slide = permissionSlide();
        assertEquals(View.VISIBLE, slide.findViewById(R.id.overlayGrantStuff).getVisibility());
        assertEquals(View.GONE, slide.findViewById(R.id.tvAlreadyGranted).getVisibility());
        // The next button lives in the AppIntro library's layout, so its id comes from that
        // library's R class.
        controller.get().findViewById(com.github.paolorotolo.appintro.R.id.next).performClick();
        assertEquals("Please you should grant \"Read Notification Permission\"", ShadowToast.getTextOfLatestToast());
        // The pager stays at index 1 after the refusal toast.
        assertEquals(1, controller.get().getPager().getCurrentItem());
    }

    @Test
    public void permissionSlideOpensSettingsShowsItsTipAndLetsGoOnceGranted() {
        View slide = permissionSlide();
        slide.findViewById(R.id.btGrantReadNotifications).performClick();
        assertEquals(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS,
                shadowOf(controller.get()).getNextStartedActivity().getAction());
        slide.findViewById(R.id.ivReadNotificationsInfo).performClick();
        assertEquals(controller.get().getString(R.string.permissions_info), Host.tipText());

        // A grant made while away from the app takes effect only after the pause and resume that
        // follow.
        Host.setAccess(true);
        controller.pause().resume();
        assertEquals(View.GONE, slide.findViewById(R.id.overlayGrantStuff).getVisibility());
        assertEquals(View.VISIBLE, slide.findViewById(R.id.tvAlreadyGranted).getVisibility());
        controller.get().findViewById(com.github.paolorotolo.appintro.R.id.next).performClick();
        assertEquals(2, controller.get().getPager().getCurrentItem());
    }

    @Test
    public void doneOpensMimos() {
        IntroActivity intro = controller.setup().get();
        // Access is granted after setup, so it is on when done is pressed on the last page.
        Host.setAccess(true);
        intro.getPager().setCurrentItem(2);
        intro.findViewById(com.github.paolorotolo.appintro.R.id.done).performClick();
        assertEquals(Mimos.class.getName(), shadowOf(intro).getNextStartedActivity().getComponent().getClassName());
        assertTrue(intro.isFinishing());
    }
}
