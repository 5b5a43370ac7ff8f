package belnedex.com.meetingmanager.Activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import belnedex.com.meetingmanager.Fragments.ApksFragment;

/**
 * Lists the installed apps through ApksFragment, so the user picks which ones flash the torch.
 */
public class AppstoNotifyActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only on a fresh start; after re-creation the fragment manager restores ApksFragment
        // itself, and adding again would stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, new ApksFragment()).commit();
        }
    }
}
