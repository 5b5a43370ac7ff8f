package belnedex.com.meetingmanager.Activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import belnedex.com.meetingmanager.Fragments.NotifierFragment;

/**
 * The launcher screen: hosts NotifierFragment, the settings screen with its call and message panels.
 */
public class NotifierActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On re-creation the fragment manager restores the fragment itself.
        if (savedInstanceState == null) {
            // android.R.id.content is the window's content container, so the fragment needs no
            // layout of the host's own.
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, new NotifierFragment()).commit();
        }
    }
}
