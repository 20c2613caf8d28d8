/*
 * Checks Genel's static text helpers by comparing exact results for fixed strings. It then opens
 * the logx screen under Robolectric to check that the screen shows Genel.logs and empties it.
 */
package com.velsavan.chess1;

import static org.junit.Assert.*;

import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Genel's text helpers the jobs rest on (clocks, server lines, PGN tags and move text), and J11. */
@RunWith(RobolectricTestRunner.class)
public class GenelTest {
    @Test
    public void zamanFormatsClock() {
        // 3725 s is 1 h, 2 min and 5 s, which gives 01:02:05. Under an hour, as with 59, the hour
        // field is left out.
        assertEquals("01:02:05", Genel.zaman(3725));
        assertEquals("00:59", Genel.zaman(59));
        // 400000 s is over 111 hours, yet the expected text is 99:00:00, so the clock tops out
        // there.
        assertEquals("99:00:00", Genel.zaman(400000));
    }

    @Test
    public void parseTakesWordAfterToken() {
        assertEquals("1500", Genel.parse("rating 1500 games", "rating "));
        // parse returns the word right after the token, up to the next space. An absent token
        // gives an empty string.
        assertEquals("12", Genel.parse("<s> 7 w=Tal rt=12 t=5", " rt="));
        assertEquals("", Genel.parse("rating 1500", "elo "));
    }

    @Test
    public void parcaAlCutsPieces() {
        String tags = "[White \"Tal, M\"]\n[Black \"#2\"]\n";
        // With index 1, parcaAl keeps what follows the first separator; with 0, it keeps what
        // comes before it. A missing separator with index 1 gives an empty string.
        assertEquals("Tal, M", Genel.parcaAl(Genel.parcaAl(tags, "[White \"", 1), "\"", 0));
        assertEquals("b", Genel.parcaAl("a=b;c", "=", ";"));
        assertEquals("a", Genel.parcaAl("a-b", "-"));
        assertEquals("z", Genel.parcaAl("x,y,z", ",", 2));
        assertEquals("", Genel.parcaAl(tags, "[FEN \"", 1));
    }

    @Test
    public void purgeitDropsVariationsCommentsAndNags() {
        // Nesting is counted, so the outer variation goes together with its inner one. The spaces
        // around a removed comment stay.
        assertEquals("ae", Genel.Purgeit("a(b(c)d)e", "(", ")"));
        assertEquals("1.e4  e5", Genel.Purgeit("1.e4 {best} e5", "{", "}"));
        assertEquals("e4 e5", Genel.Purgeit("e4 $1 e5", "$", " "));
        assertEquals("a)b", Genel.Purgeit("a)b", "(", ")"));
    }

    /** J11: nothing in the app starts logx, so it is started directly. */
    @Test
    public void logScreenShowsAndClearsLogs() {
        // Opening logx must put this text in its status view and then empty Genel.logs.
        Genel.logs = "connect\nlogin ok\n";
        logx log = Robolectric.buildActivity(logx.class).setup().get();
        assertEquals("connect\nlogin ok\n", ((TextView) log.findViewById(R.id.status)).getText().toString());
        assertEquals("", Genel.logs);
    }
}
