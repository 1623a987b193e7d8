/*
 * The first intro page, which only inflates welcome_slide unattached, because the fragment manager
 * adds the returned view to the container itself.
 */
package whatsApp.auto.reply;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class WelcomeSlide extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.welcome_slide, container, false);
    }
}
