package com.ixrorix;

import static org.junit.Assert.assertTrue;

import androidx.fragment.app.Fragment;

import com.ixrorix.activity.MainActivity;
import com.ixrorix.fragment.GameProcessFragment;
import com.ixrorix.fragment.SettingsFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void newcomerGetsSettings() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Fragment shown = activity.getSupportFragmentManager().findFragmentById(R.id.nav_main_frame);
        assertTrue(shown instanceof SettingsFragment);
    }
}
