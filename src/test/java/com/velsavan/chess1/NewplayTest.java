/*
 * Builds the newplay menu and presses each button, checking which activity the button starts. Each
 * started activity is then built from that same intent to check that it does not finish right
 * away.
 */
package com.velsavan.chess1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/** J1: the main menu opens behind the purchase check and each button opens its screen. */
@RunWith(RobolectricTestRunner.class)
public class NewplayTest {
    /**
     * Lets the main looper run 500 ms of queued and delayed work, so a start posted after the
     * click still happens. Returns the next intent the menu started.
     */
    static Intent press(newplay menu, int id) {
        menu.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        return shadowOf(menu).getNextStartedActivity();
    }

    @Test
    public void eachButtonOpensItsScreen() {
        newplay menu = Robolectric.buildActivity(newplay.class).setup().get();
        // With no purchase recorded, the purchase check has run and premium stays off.
        assertTrue(Genel.ifBuyChecked);
        assertFalse(Genel.mPremium);
        int[] ids = {R.id.new_o, R.id.new_c, R.id.new_h, R.id.new_g, R.id.setx, R.id.statx};
        Class<?>[] screens = {login.class, Chess.class, Chess.class, pgnscr.class, sets.class, stats.class};
        for (int i = 0; i < ids.length; i++) {
            Intent in = press(menu, ids[i]);
            assertEquals(screens[i].getName(), in.getComponent().getClassName());
            // new_c and new_h both open Chess and are told apart by the play extra: 0 for new_c
            // and 1 for new_h.
            if (i == 1 || i == 2) assertEquals(i - 1, in.getIntExtra("play", -1));
            @SuppressWarnings("unchecked")
            Activity screen = Robolectric.buildActivity((Class<Activity>) screens[i], in).setup().get();
            assertFalse(screen.isFinishing());
        }
    }
}
