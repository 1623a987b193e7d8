/*
 * Decides the first screen: when notification-listener access is already granted it goes straight
 * to Mimos, otherwise it shows a welcome slide, a permission slide and a finish slide, and
 * pressing Done opens Mimos. Either path calls finish() so Back does not return here.
 */
package whatsApp.auto.reply;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.github.paolorotolo.appintro.AppIntro;

public class IntroActivity extends AppIntro
{
    @Override
    public void onDonePressed(Fragment currentFragment)
    {
        super.onDonePressed(currentFragment);
        startActivity(new Intent(this, Mimos.class));
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        PermissionsChecker checker = new PermissionsChecker(this);
        
        if(checker.isNotificationListenerEnabled())
        {
            // Skips the slides entirely, because access is already granted.
            startActivity(new Intent(IntroActivity.this, Mimos.class));
            finish();
        }

        else {

            // Set a transformer
            setFlowAnimation();

            setGoBackLock(false);

            // Hide Skip button.
            showSkipButton(false);

            addSlide(new WelcomeSlide());
            if(!checker.isNotificationListenerEnabled())
                addSlide(new NotificationPermissionsFragment());
            addSlide(new FinishSlide());

        }
    }
}
