/*
 * Checks which screen opens first: App.start() gives the newcomer SettingsFragment with the
 * newcomer flag still set, while App.startReturning() opens GameProcessFragment with the flag
 * cleared.
 */
package com.ixrorix;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ixrorix.fragment.GameProcessFragment;
import com.ixrorix.fragment.SettingsFragment;
import com.ixrorix.globals.Globals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void newcomerGetsSettings() {
        // Each test builds its own App because the two start paths differ.
        App app = new App().start();
        assertTrue(app.fragment() instanceof SettingsFragment);
        assertTrue(Globals.userDb.isNewcomer());
    }

    @Test
    public void returningPlayerGetsTheGame() {
        App app = new App().startReturning();
        assertTrue(app.fragment() instanceof GameProcessFragment);
        assertFalse(Globals.userDb.isNewcomer());
    }
}
