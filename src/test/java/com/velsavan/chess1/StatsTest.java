package com.velsavan.chess1;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/**
 * J7: games against the computer at level 4 end as the engine reports a result (setStatusString "E_code"),
 * which Veri.chgSet counts; the statistics screen from newplay shows them on that level and colour.
 */
@RunWith(RobolectricTestRunner.class)
public class StatsTest {
    @Test
    public void localTableShowsCountedGames() {
        newplay menu = Robolectric.buildActivity(newplay.class).setup().get();
        Chess chess = Robolectric.buildActivity(Chess.class, NewplayTest.press(menu, R.id.new_c)).setup().get();
        // colour 0 (white): win, loss, stalemate; colour 1 (black): white wins = a loss
        int[][] games = {{0, 3}, {0, 2}, {0, 4}, {1, 3}};
        for (int[] g : games) {
            if (chess.new_dia == null || !chess.new_dia.isShowing()) chess.findViewById(R.id.newx).performClick();
            chess.cLevel.setLevel(1);
            View up = chess.new_dia.findViewById(R.id.snext); // held: clicks at once, at 400 ms, then every 100 ms
            up.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(550));
            up.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
            assertEquals(4, chess.cLevel.getLevel());
            chess.new_dia.findViewById(g[0] == 0 ? R.id.renk1 : R.id.renk2).performClick();
            chess.new_dia.findViewById(R.id.playx).performClick();
            for (int i = 0; i < 200 && (chess.ctrl == null || !chess.ctrl.humansTurn()); i++)
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            chess.setStatusString("E_" + g[1], null);
            chess.setStatusString("E_" + g[1], null); // one game counts once
            shadowOf(Looper.getMainLooper()).idle();
        }
        Intent in = NewplayTest.press(menu, R.id.statx);
        stats st = Robolectric.buildActivity(stats.class, in).setup().get();
        String t = shadowOf(st.metin).getLastLoadDataWithBaseURL().data;
        t = t.substring(t.indexOf("(ELO:1700)")).replaceAll("<[^>]*>", " ").replaceAll("\\s+", " ");
        // win, draw, loss for white, then for black
        assertTrue(t, t.startsWith("(ELO:1700) &#9898; 1 1 1 &#9899; 0 0 1 5 (ELO:1800) &#9898; &#9899; 6"));
    }
}
