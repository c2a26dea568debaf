/*
 * Hosts one audio player fragment that fills the content view and takes the launching intent's
 * extras as its arguments. On recreation the restored fragment is kept. commitNow attaches it at
 * once, before it is marked visible to the user.
 */
package com.branelor;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.branelor.modules.scaudioplayer.AudioPlayerFragment;

/**
 * Opens the player for the item in the intent's extras.
 */
public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            AudioPlayerFragment fragment = new AudioPlayerFragment();
            fragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
            fragment.setUserVisibleHint(true);
        }
    }
}
